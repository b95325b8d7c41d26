/*
 * Holds app-wide integer codes, database path strings and feedback labels, plus two static helpers
 * that keep no state between calls. languageSelection counts Kannada and Devanagari characters in
 * a text. Depending on the chosen medium, it then shifts the whole text into the other script by a
 * fixed code point offset. convertToViewEvents sorts stored pali events by start time and turns
 * each into a display event. Each display event gets a status relative to the current clock, a
 * progress percentage, a formatted time range and a reminder flag.
 */
package com.ixrifen.vikku.keerthanamanjari.constants;

import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Constants {

    /**
     * Medium codes compared against the medium argument of languageSelection; only LANGUAGE_HINDI
     * is tested there, so Kannada and English behave the same.
     */
    public static final int LANGUAGE_KANNADA = 0;
    public static final int LANGUAGE_HINDI = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    /**
     * Read from the translate.url system property when it is set, otherwise the given default; the
     * text to transliterate goes after the trailing text=.
     */
    public static final String TRANSLATE_URL_KN = System.getProperty("translate.url", "https://www.google.com/transliterate/indic?tlqt=1&langpair=en|kn&tl_app=1&text=");

    public static final int UPDATE_TYPE_SAPTAHA_DAYS = 0;
    public static final int UPDATE_TYPE_SAPTAHA_PALIS = 1;
    public static final int UPDATE_TYPE_SAPTAHA_BHAJANS = 2;

    public static final int VIEW_DAY_LIST = 0;
    public static final int VIEW_PALI_LIST = 1;
    public static final int VIEW_REMINDERS = 2;
    public static final int VIEW_FAVORITE = 3;
    public static final int VIEW_MORE = 9;

    public static final String PATH_BHAJAN = "bhajans";
    public static final String PATH_SAPTAHA_PALIS = "saptaha2/saptaha2/pali";
    public static final String PATH_SAPTAHA_BHAJANS = "saptaha/bhajans";
    public static final String PATH_SAPTAHA_DAYS = "saptaha2/saptaha2/days";
    public static final String PATH_NOW_PLAYING = "nowPlaying";

    public static final int VIEW_LIST_CATEGORY = 0;
    public static final int VIEW_LIST_BHAJAN = 1;
    public static final int VIEW_BHAJAN = 2;

    public static final int TYPE_BHAJAN = 0;

    public static final int MENU_IDX_SEARCH = 0;
    public static final int MENU_IDX_TRANSLITERATE = 1;
    public static final int MENU_IDX_FEEDBACK = 2;
    public static final int MENU_IDX_ABOUT = 3;

    public static final String FEEDBACK_TYPE_NEW_BHAJAN = "New Bhajan Request";
    public static final String FEEDBACK_TYPE_BHAJAN_CORRECTION = "Bhajan Lyrics Correction";
    public static final String FEEDBACK_TYPE_BUGS = "Bugs";
    public static final String FEEDBACK_TYPE_IMPROVEMENTS = "Improvements";
    public static final String FEEDBACK_TYPE_NEW_FEATURE = "New Feature suggestion";

    /**
     * Values written to SaptahaViewPaliEvent.status by convertToViewEvents.
     */
    public static final int STATUS_UP_NEXT = 0;
    public static final int STATUS_NOW = 1;
    public static final int STATUS_COMPLETED = 2;

    public static final String TITLE_MAX = "max_bhajans";
    public static final String TITLE_FAV = "My Bhajans";

    public static final String NOTIFICATION_CHANNEL_ID = "Keerthana manjari notification channel";

    /**
     * Kept in the same order as the five label constants above, so an index into this array picks
     * the matching label.
     */
    public static final String[] FEEDBACK_TYPES = {
            FEEDBACK_TYPE_NEW_BHAJAN,
            FEEDBACK_TYPE_BHAJAN_CORRECTION,
            FEEDBACK_TYPE_BUGS,
            FEEDBACK_TYPE_IMPROVEMENTS,
            FEEDBACK_TYPE_NEW_FEATURE
    };

    /**
     * Returns content in the script that matches medium. Content must not be null, since
     * toCharArray is called on it. Empty content, equal counts, or text already in the right
     * script comes back unchanged.
     */
    public static String languageSelection(String content, int medium) {
        char chars[] = content.toCharArray();
        int kannadaCount = 0;
        int hindiCount = 0;
        for(char ch: chars) {
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KANNADA)
                kannadaCount++;
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.DEVANAGARI) {
                hindiCount++;
            }
            // Counting stops once one script leads by more than 30, so only a prefix of long text
            // decides; for example, 31 Kannada and no Devanagari characters end the loop after the
            // 31st character.
            if (Math.abs(kannadaCount - hindiCount) > 30)
                break;
        }

        // If selected Hindi and selection is Kannada
        if (medium == LANGUAGE_HINDI && kannadaCount > hindiCount) {
            return transliterateKanToHin(content);
        } else if ((medium != LANGUAGE_HINDI && hindiCount > kannadaCount)) {
            // Kannada or English is chosen and Devanagari characters are the majority, so the text
            // is moved into Kannada.
            return transliterateHinToKan(content);
        }

        return content;
    }

    // Kannada and Devanagari Unicode blocks are 0x380 apart
    private static String transliterateKanToHin(String content) {
        StringBuilder builder = new StringBuilder();
        char chars[] = content.toCharArray();
        for(char ch: chars) {
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KANNADA) {
                // Example: Kannada ka U+0C95 minus 896 gives Devanagari ka U+0915.
                ch = (char)(ch - 896);
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    private static String transliterateHinToKan(String content) {
        StringBuilder builder = new StringBuilder();
        char chars[] = content.toCharArray();
        for(char ch: chars) {
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.DEVANAGARI) {
                // Inverse of the Kannada shift: U+0915 plus 896 gives U+0C95.
                ch = (char) (ch + 896);
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Sorts the caller's list in place, then builds one view event per input in that order. A
     * failure part way prints the stack trace and returns the events built so far.
     */
    public static List<SaptahaViewPaliEvent> convertToViewEvents(List<SaptahaPaliEvent> saptahaPaliEvents, String selDay) {
        List<SaptahaViewPaliEvent> viewPaliEvents = new ArrayList<>();
        // Compares the decimal text of from rather than the numbers, ignoring case.
        Collections.sort(saptahaPaliEvents, (lhs, rhs) -> ("" + lhs.from).compareToIgnoreCase(""+rhs.from));
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        // Whole minutes since the epoch, used only for the reminder cut-off below.
        long nowMins = now.getTime() / (1000 * 60);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, EEE, hh:mm a", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            for (SaptahaPaliEvent spe : saptahaPaliEvents) {
                SaptahaViewPaliEvent vE = new SaptahaViewPaliEvent();
                Date fr = new Date(spe.from);
                Date to = new Date(spe.to);
                // A start equal to now counts as up next, and an end equal to now counts as
                // completed.
                if (now.after(fr)) {
                    if (now.before(to)) {
                        vE.status = STATUS_NOW;
                        long total = to.getTime() - fr.getTime();
                        // Percent of the interval elapsed, truncated; a one-hour pali with 15
                        // minutes gone gives 900000 * 100 / 3600000 = 25. total is positive here
                        // because now lies strictly between from and to. Events that are not
                        // running keep progress 0.
                        vE.progress = (int) ((now.getTime() - fr.getTime()) * 100. / total);
                    } else {
                        vE.status = STATUS_COMPLETED;
                    }
                } else {
                    vE.status = STATUS_UP_NEXT;
                }
                vE.title = spe.title;
                vE.paliId = spe.paliId;
                vE.sdId = spe.sdId;
                vE.reminderEnabled = spe.reminderEnabled;
                vE.content = spe.content;
                String str = "";
                // When both ends fall on the same calendar day in the default time zone, the end
                // shows only its clock time; otherwise both ends carry month, day and weekday.
                if (sdfDate.format(fr).equals(sdfDate.format(to))) {
                    str = sdf.format(fr) + "  :  " + sdfTime.format(to);
                } else {
                    str = sdf.format(fr) + "  :  " + sdf.format(to);
                }
                vE.time = str;
                // True only when the start is more than 30 whole minutes away; a start exactly 30
                // minutes ahead, or one already passed, gives false.
                vE.allowReminder = (spe.from / (1000 * 60)) - nowMins > 30;

                viewPaliEvents.add(vE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewPaliEvents;
    }
}
