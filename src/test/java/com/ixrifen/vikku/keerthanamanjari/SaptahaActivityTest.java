/*
 * Robolectric tests for the Saptaha screen and its data sync. Each test seeds days and palis,
 * either straight into the local database through store() or onto the Firebase tree under
 * Constants paths. It then starts SaptahaActivity and polls with StartApp.runUntil until the
 * expected rows appear. After that it checks row texts, icons, progress bars, search results,
 * reminder jobs or the bottom tabs. Most times come from now() or at() in epoch milliseconds, so
 * most expectations are relative to the moment the test runs. The package-visible helpers day(),
 * pali(), store(), days() and searchView() are also called from TransliterationTest.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.database.FirebaseDatabase;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.FirebaseSaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaActivity;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaSearchResultsAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SaptahaActivityTest extends AppTestBase {

    /**
     * Durations in milliseconds: MINUTE is 60,000 and HOUR is 3,600,000, matching the
     * epoch-millisecond times stored for days and palis.
     */
    private static final long MINUTE = 60_000;
    private static final long HOUR = 60 * MINUTE;

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Builds an epoch-millisecond time in the default time zone. clear() first zeroes seconds and
     * milliseconds, so two calls with the same arguments compare equal. The month is taken
     * 1-based: at(2030, 1, 10, 12, 0) sets Calendar month 0, which is January, at 12:00.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * The content is the name plus a fixed suffix, which is why a day row's text ends with the
     * name twice and then that suffix.
     */
    static SaptahaDay day(String id, String name, long date) {
        SaptahaDay day = new SaptahaDay();
        day.dayId = id;
        day.dayName = name;
        day.content = name + " ಭಜನೆ";
        day.date = date;
        return day;
    }

    /**
     * Builds a locally stored pali whose from and to are already epoch milliseconds, unlike
     * putServerPali, which sends clock times as text.
     */
    static SaptahaPaliEvent pali(String id, String dayId, String title, String content, long from, long to) {
        SaptahaPaliEvent pali = new SaptahaPaliEvent();
        pali.paliId = id;
        pali.sdId = dayId;
        pali.title = title;
        pali.content = content;
        pali.from = from;
        pali.to = to;
        return pali;
    }

    /**
     * Writes the days and then the palis inside one query call; the lambda returns null because
     * nothing is read back.
     */
    static void store(List<SaptahaDay> days, SaptahaPaliEvent... palis) throws Exception {
        query(dao -> {
            dao.addSaptahaDays(days);
            dao.addSaptahaPalis(Arrays.asList(palis));
            return null;
        });
    }

    /**
     * Puts a pali on the Firebase tree under its id, with from and to as "HH:mm" text and no
     * paliId field. The sync test then looks the local copy up by that key and checks that its
     * times land on the date of the day it names.
     */
    private static void putServerPali(String id, String dayId, String title, String from, String to) {
        FirebaseSaptahaPaliEvent pali = new FirebaseSaptahaPaliEvent();
        pali.sdId = dayId;
        pali.title = title;
        pali.from = from;
        pali.to = to;
        FirebaseDatabase.getInstance().getReference(Constants.PATH_SAPTAHA_PALIS).child(id).setValue(pali);
    }

    static RecyclerView days(SaptahaActivity saptaha) {
        return saptaha.findViewById(R.id.dayListRecyclerview);
    }

    private static RecyclerView palis(SaptahaActivity saptaha) {
        return saptaha.findViewById(R.id.paliListRecyclerview);
    }

    /**
     * Returns the resource id that the completion image's drawable was created from, read through
     * its Robolectric shadow, so rows can be compared with R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.completion_pic)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The search field is the action view of the app_bar_search item in the toolbar's menu.
     */
    static SearchView searchView(SaptahaActivity saptaha) {
        return (SearchView) ((Toolbar) saptaha.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
    }

    @Test
    public void syncStoresDaysAtNoonAndPalisOnTheirDay_deletesMarkedOnes_asksOnlyForNewerOnes() throws Exception {
        // First round: two days at 08:30 and three palis with clock times; p2 runs from 23:00 to
        // 01:30, crossing midnight.
        FirebaseDatabase.getInstance().getReference(Constants.PATH_SAPTAHA_DAYS).child("d1").setValue(day("d1", "ಮೊದಲ ದಿನ", at(2030, 1, 10, 8, 30)));
        FirebaseDatabase.getInstance().getReference(Constants.PATH_SAPTAHA_DAYS).child("d2").setValue(day("d2", "ಎರಡನೆಯ ದಿನ", at(2030, 1, 11, 8, 30)));
        putServerPali("p1", "d1", "ಉದಯ ಪಾಲಿ", "07:00", "09:30");
        putServerPali("p2", "d1", "ರಾತ್ರಿ ಪಾಲಿ", "23:00", "01:30");
        putServerPali("p3", "d2", "ಉದಯ ಪಾಲಿ", "07:00", "09:30");
        start(SaptahaActivity.class, null);
        // p3 is the last pali written, so its appearance locally is taken as the end of the first
        // sync.
        StartApp.runUntil(() -> query(dao -> dao.getSaptahaPaliEvent("p3")) != null);
        // Each day's date is expected at noon of its calendar day: 08:30 on the 10th becomes 12:00
        // on the 10th.
        assertEquals(at(2030, 1, 10, 12, 0), (long) query(dao -> dao.getSaptahaDateOfDay("d1")));
        SaptahaPaliEvent evening = query(dao -> dao.getSaptahaPaliEvent("p2"));
        // A pali's clock times are expected on its day's date, and an end earlier than the start
        // rolls to the next day: 01:30 after 23:00 on the 10th lands on the 11th.
        assertEquals(at(2030, 1, 10, 23, 0), evening.from);
        assertEquals(at(2030, 1, 11, 1, 30), evening.to);
        assertEquals(at(2030, 1, 10, 7, 0), query(dao -> dao.getSaptahaPaliEvent("p1")).from);

        // newestPali is the latest modification time among the synced palis; the "older" entry
        // below gets a z value one less than it.
        long newestPali = query(dao -> dao.lastModifiedSaptahaPali());
        SaptahaPaliEvent reminded = query(dao -> dao.getSaptahaPaliEvent("p1"));
        // The reminder flag is set only locally, so the test can check that a later server update
        // of p1 keeps it.
        reminded.reminderEnabled = true;
        query(dao -> {
            dao.updateSaptahaPaliEvent(reminded);
            return null;
        });
        android.os.SystemClock.sleep(5);
        // Second round: rewriting d2 with name "d" and p2 with title "d" marks them, and the test
        // expects both to be deleted locally. p1 only gets a later end time.
        FirebaseDatabase.getInstance().getReference(Constants.PATH_SAPTAHA_DAYS).child("d2").setValue(day("d2", "d", at(2030, 1, 11, 8, 30)));
        putServerPali("p2", "d1", "d", "23:00", "01:30");
        putServerPali("p1", "d1", "ಉದಯ ಪಾಲಿ", "07:00", "10:00");
        Map<String, Object> older = new HashMap<>();
        older.put("sdId", "d1");
        older.put("title", "ಹಳೆಯ ಪಾಲಿ");
        older.put("from", "10:00");
        older.put("to", "11:00");
        older.put("z", newestPali - 1);
        // This entry's z is older than anything already synced, so a sync that asks only for newer
        // palis never stores it.
        FirebaseDatabase.getInstance().getReference(Constants.PATH_SAPTAHA_PALIS + "/older").setValue(older);
        start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> query(dao -> dao.getSaptahaDay("d2")) == null && query(dao -> dao.getSaptahaPaliEvent("p2")) == null);
        StartApp.runUntil(() -> query(dao -> dao.getSaptahaPaliEvent("p1")).to == at(2030, 1, 10, 10, 0));
        assertTrue(query(dao -> dao.getSaptahaPaliEvent("p1")).reminderEnabled);
        assertNull(query(dao -> dao.getSaptahaPaliEvent("older")));
        // Expected: d1 alone in the day list and p1 alone among d1's palis, so 1 + 1 = 2.
        assertEquals(2, query(dao -> dao.getSaptahaPalisListOfDay("d1")).size() + query(dao -> dao.getSaptahaDaysList()).size());
    }

    @Test
    public void dayListShowsDaysInDateOrderWithUpcomingOngoingAndCompletedApart() throws Exception {
        // Three days starting one minute ahead, one minute ago, and 24 hours plus a minute ago are
        // stored out of order. The list must sort them by date and show them as upcoming, ongoing
        // and completed.
        long now = now();
        store(Arrays.asList(day("up", "ಮುಂದಿನ ದಿನ", now + MINUTE), day("done", "ಮುಗಿದ ದಿನ", now - 24 * HOUR - MINUTE),
                day("now", "ಇಂದಿನ ದಿನ", now - MINUTE)));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 3);
        assertEquals("Bhajana Saptaha", saptaha.getTitle().toString());
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, EEE", Locale.getDefault());
        // A row's text is the formatted date, then the day name, then the content, which day()
        // sets to the name plus a suffix.
        assertEquals(format.format(now - 24 * HOUR - MINUTE) + " ಮುಗಿದ ದಿನ ಮುಗಿದ ದಿನ ಭಜನೆ", rowTexts(days(saptaha)).get(0));
        assertTrue(rowTexts(days(saptaha)).get(1).contains("ಇಂದಿನ ದಿನ"));
        assertTrue(rowTexts(days(saptaha)).get(2).contains("ಮುಂದಿನ ದಿನ"));
        assertEquals(R.drawable.ic_day_completed, icon(days(saptaha).getChildAt(0)));
        // The ongoing day gets the record icon and a visible pulse, while the upcoming one has its
        // pulse hidden.
        assertEquals(R.drawable.ic_baseline_fiber_manual_record_24, icon(days(saptaha).getChildAt(1)));
        assertTrue(days(saptaha).getChildAt(1).findViewById(R.id.layout_ripple_pulse).isShown());
        assertFalse(days(saptaha).getChildAt(2).findViewById(R.id.layout_ripple_pulse).isShown());
    }

    @Test
    public void aDaysPalisShowInTimeOrderWithTheirTimes_anOngoingOneWithItsProgress() throws Exception {
        long now = now();
        // A long day before it: rows scrolled away from upcoming palis come back to show completed ones.
        List<SaptahaPaliEvent> longDay = new ArrayList<>();
        // Twelve finished hour-long palis fill the span from 30 to 18 hours ago (i = 0 runs from
        // now - 30 h to now - 29 h). Twelve upcoming ones follow from 1 to 13 hours ahead, 24 in
        // all.
        for (int i = 0; i < 12; i++) longDay.add(pali("done" + i, "d0", "ಪಾಲಿ " + i, "", now - (30 - i) * HOUR, now - (29 - i) * HOUR));
        for (int i = 0; i < 12; i++) longDay.add(pali("next" + i, "d0", "ಪಾಲಿ " + (12 + i), "", now + (i + 1) * HOUR, now + (i + 2) * HOUR));
        store(Collections.singletonList(day("d0", "ಹಿಂದಿನ ದಿನ", now - 30 * HOUR)), longDay.toArray(new SaptahaPaliEvent[0]));
        // Today's palis are stored latest first, so the list has to sort them by start time.
        store(Collections.singletonList(day("d1", "ಇಂದಿನ ದಿನ", now - HOUR)),
                pali("later", "d1", "ಸಂಜೆ ಪಾಲಿ", "ಗುರು ಭಜನ ಮಂಡಳಿ", now + 2 * HOUR, now + 3 * HOUR),
                pali("current", "d1", "ಉದಯ ಪಾಲಿ", "ಹರಿ ಭಜನ ಮಂಡಳಿ", now - 15 * MINUTE, now + 45 * MINUTE));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        // Days sort by date, so d0, 30 hours back, is row 0 and today's d1 is row 1.
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 2);
        clickRow(days(saptaha), 1);
        StartApp.runUntil(() -> rowTexts(palis(saptaha)).size() == 2);
        assertEquals("ಇಂದಿನ ದಿನ", saptaha.getTitle().toString());
        // The expected time text comes from Constants.convertToViewEvents applied to a copy of the
        // pali, rather than being formatted here.
        SaptahaViewPaliEvent current = Constants.convertToViewEvents(
                Collections.singletonList(pali("current", "d1", "ಉದಯ ಪಾಲಿ", "", now - 15 * MINUTE, now + 45 * MINUTE)), null).get(0);
        assertEquals("ಉದಯ ಪಾಲಿ ಹರಿ ಭಜನ ಮಂಡಳಿ " + current.time, rowTexts(palis(saptaha)).get(0));
        assertTrue(rowTexts(palis(saptaha)).get(1).startsWith("ಸಂಜೆ ಪಾಲಿ"));
        android.widget.ProgressBar progress = palis(saptaha).getChildAt(0).findViewById(R.id.progressBar);
        assertTrue(progress.isShown());
        // 15 of the pali's 60 minutes have passed, so progress is 15 / 60 = 25 percent.
        assertEquals(25, progress.getProgress());
        assertFalse(palis(saptaha).getChildAt(1).findViewById(R.id.progressBar).isShown());

        saptaha.onBackPressed();
        StartApp.runUntil(() -> days(saptaha) != null && rowTexts(days(saptaha)).size() == 2);
        clickRow(days(saptaha), 0);
        StartApp.runUntil(() -> palis(saptaha) != null && palis(saptaha).getAdapter().getItemCount() == 24);
        // Scrolling 4,000 pixels down and back recycles the top rows through upcoming palis. Each
        // row shown afterwards must again carry the completed icon and a visible pulse.
        for (int i = 0; i < 40; i++) palis(saptaha).scrollBy(0, 100);
        for (int i = 0; i < 40; i++) palis(saptaha).scrollBy(0, -100);
        assertTrue(rowTexts(palis(saptaha)).get(0).startsWith("ಪಾಲಿ 0 "));
        for (int i = 0; i < palis(saptaha).getChildCount(); i++) {
            assertTrue(palis(saptaha).getChildAt(i).findViewById(R.id.layout_ripple_pulse).isShown());
            assertEquals(R.drawable.ic_day_completed, icon(palis(saptaha).getChildAt(i)));
        }
    }

    @Test
    public void searchFindsPalisByTitleOrContent_withinTheSelectedDay_aResultOpensItsDayHighlighted() throws Exception {
        long now = now();
        // Two future days hold two palis each, plus p10 on d1, which ended an hour ago. Titles and
        // contents overlap so that each query picks a known subset.
        store(Arrays.asList(day("d1", "ಮೊದಲ ದಿನ", now + 24 * HOUR), day("d2", "ಎರಡನೆಯ ದಿನ", now + 48 * HOUR)),
                pali("p11", "d1", "ಉದಯ ಪಾಲಿ", "ಹರಿ ಭಜನ ಮಂಡಳಿ", now + 25 * HOUR, now + 26 * HOUR),
                pali("p12", "d1", "ರಾತ್ರಿ ಪಾಲಿ", "ಗುರು ಭಜನ ಮಂಡಳಿ", now + 33 * HOUR, now + 34 * HOUR),
                pali("p21", "d2", "ಉದಯ ಪಾಲಿ", "ರಾಮ ಭಜನ ಮಂಡಳಿ", now + 49 * HOUR, now + 50 * HOUR),
                pali("p22", "d2", "ರಾತ್ರಿ ಪಾಲಿ", "ಶಿವ ಭಜನ ಮಂಡಳಿ", now + 57 * HOUR, now + 58 * HOUR),
                pali("p10", "d1", "ಮುಗಿದ ಪಾಲಿ", "", now - 2 * HOUR, now - HOUR));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 2);
        // From the day list the search covers every day: "ಉದಯ" matches the titles of p11 and p21
        // and swaps in SaptahaSearchResultsAdapter.
        searchView(saptaha).setQuery("ಉದಯ", true);
        StartApp.runUntil(() -> days(saptaha).getAdapter() instanceof SaptahaSearchResultsAdapter && rowTexts(days(saptaha)).size() == 2);
        assertFalse(days(saptaha).getChildAt(0).findViewById(R.id.layout_ripple_pulse).isShown());
        // A completed match shows the completed icon and, unlike the upcoming match above, a
        // visible pulse.
        searchView(saptaha).setQuery("ಮುಗಿದ", true);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 1 && icon(days(saptaha).getChildAt(0)) == R.drawable.ic_day_completed);
        assertTrue(days(saptaha).getChildAt(0).findViewById(R.id.layout_ripple_pulse).isShown());
        ((BottomNavigationView) saptaha.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_more);
        StartApp.runUntil(() -> saptaha.findViewById(R.id.lin_about) != null);
        saptaha.onBackPressed();
        searchView(saptaha).setQuery("ಉದಯ", true);
        StartApp.runUntil(() -> days(saptaha) != null && days(saptaha).getAdapter() instanceof SaptahaSearchResultsAdapter && rowTexts(days(saptaha)).size() == 2);
        // Clearing the query without submitting brings back the plain day adapter.
        searchView(saptaha).setQuery("", false);
        StartApp.runUntil(() -> !(days(saptaha).getAdapter() instanceof SaptahaSearchResultsAdapter) && rowTexts(days(saptaha)).size() == 2);
        // "ಶಿವ" appears only in p22's content, so this match is by content, and the row starts
        // with the title, then the content.
        searchView(saptaha).setQuery("ಶಿವ", true);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 1 && rowTexts(days(saptaha)).get(0).startsWith("ರಾತ್ರಿ ಪಾಲಿ ಶಿವ"));

        // Opening the result shows its day, d2, with the matched pali highlighted; as d2's later
        // pali it sits at row 1.
        clickRow(days(saptaha), 0);
        StartApp.runUntil(() -> palis(saptaha) != null && rowTexts(palis(saptaha)).size() == 2);
        assertEquals("ಎರಡನೆಯ ದಿನ", saptaha.getTitle().toString());
        StartApp.runUntil(() -> highlighted(palis(saptaha), 1));

        // Inside a day the search is limited to that day: "ಉದಯ" now finds only p21, not p11 of d1.
        searchView(saptaha).setQuery("ಉದಯ", true);
        StartApp.runUntil(() -> palis(saptaha).getAdapter() instanceof SaptahaSearchResultsAdapter && rowTexts(palis(saptaha)).size() == 1);
        assertTrue(rowTexts(palis(saptaha)).get(0).startsWith("ಉದಯ ಪಾಲಿ ರಾಮ"));
        clickRow(palis(saptaha), 0);
        // Picking a result inside a day returns to that day's full list of two palis, with the
        // chosen one, at row 0, highlighted.
        StartApp.runUntil(() -> !(palis(saptaha).getAdapter() instanceof SaptahaSearchResultsAdapter) && highlighted(palis(saptaha), 0));
        assertEquals(2, rowTexts(palis(saptaha)).size());
    }

    /**
     * Returns false while the row is not yet laid out, so runUntil keeps polling. A highlight
     * means exactly one BackgroundColorSpan on the row's title.
     */
    private static boolean highlighted(RecyclerView list, int row) {
        if (list.getChildCount() <= row) return false;
        CharSequence title = ((TextView) list.getChildAt(row).findViewById(R.id.day_title)).getText();
        return title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class).length == 1;
    }

    /**
     * The reminders screen reuses the dayListRecyclerview id, so its rows are looked up the same
     * way as days.
     */
    private static SwitchMaterial reminderSwitch(SaptahaActivity saptaha, int row) {
        return ((RecyclerView) saptaha.findViewById(R.id.dayListRecyclerview)).getChildAt(row).findViewById(R.id.switch1);
    }

    /**
     * Lists the states of every WorkManager job tagged with the pali id, in the order WorkManager
     * returns them; an empty list means no job has that tag.
     */
    private static List<WorkInfo.State> work(String paliId) {
        List<WorkInfo.State> states = new ArrayList<>();
        for (WorkInfo info : offMainThread(() -> WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(paliId).get()))
            states.add(info.getState());
        return states;
    }

    /**
     * Reads the WorkSpec of the first job with the tag from WorkManagerImpl's database, which
     * holds the initial delay, input data and worker class name. It fails with an index error if
     * no job has the tag.
     */
    private static WorkSpec enqueued(String tag) {
        String id = offMainThread(() -> WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get()).get(0).getId().toString();
        return offMainThread(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().workSpecDao().getWorkSpec(id));
    }

    @Test
    public void remindersOfAPaliTitle_onEnqueuesTheNotification30MinutesAhead_offCancels_soonAllowsNone() throws Exception {
        long now = now();
        // soon starts 20 minutes ahead, inside the 30-minute reminder lead. next starts a day
        // ahead with the same title, and other has a different title and must not be listed.
        store(Arrays.asList(day("d1", "ಮೊದಲ ದಿನ", now - HOUR), day("d2", "ಎರಡನೆಯ ದಿನ", now + 23 * HOUR)),
                pali("soon", "d1", "ಉದಯ ಪಾಲಿ", "", now + 20 * MINUTE, now + 2 * HOUR),
                pali("next", "d2", "ಉದಯ ಪಾಲಿ", "", now + 24 * HOUR, now + 26 * HOUR),
                pali("other", "d2", "ರಾತ್ರಿ ಪಾಲಿ", "", now + 30 * HOUR, now + 31 * HOUR));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 2);
        clickRow(days(saptaha), 0);
        StartApp.runUntil(() -> rowTexts(palis(saptaha)).size() == 1);
        // Clicking a pali opens a reminders list of the palis sharing its title, here soon and
        // next.
        clickRow(palis(saptaha), 0);
        StartApp.runUntil(() -> rowTexts(saptaha.findViewById(R.id.dayListRecyclerview)).size() == 2);
        assertEquals("Reminders", saptaha.getTitle().toString());
        assertEquals("ಉದಯ ಪಾಲಿ", ((TextView) saptaha.findViewById(R.id.day_title)).getText().toString());
        // A pali starting within 30 minutes cannot get a reminder, so its switch is disabled.
        assertFalse(reminderSwitch(saptaha, 0).isEnabled());
        assertTrue(reminderSwitch(saptaha, 1).isEnabled());

        reminderSwitch(saptaha, 1).performClick();
        StartApp.runUntil(() -> work("next").equals(Collections.singletonList(WorkInfo.State.ENQUEUED)));
        assertTrue(query(dao -> dao.getSaptahaPaliEvent("next")).reminderEnabled);
        WorkSpec spec = enqueued("next");
        // The notification is expected 30 minutes before the start: 24 h - 30 min = 84,600,000 ms,
        // allowing one minute of drift since now() was taken.
        assertTrue(Math.abs(spec.initialDelay - (24 * HOUR - 30 * MINUTE)) <= MINUTE);
        assertEquals("next", spec.input.getString("id"));
        // WorkManager waits on the real clock, which a test can't move, so the enqueued work is run as it stands.
        java.util.concurrent.Executor direct = Runnable::run;
        // Using Runnable::run for both executors keeps everything on the test thread, so doWork
        // returns its result at once.
        WorkerParameters parameters = new WorkerParameters(UUID.fromString(spec.id), spec.input, Collections.singletonList("next"),
                new WorkerParameters.RuntimeExtras(), 0, direct, new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(), spec.workerClassName, parameters);
        // Running the worker must post exactly one notification, carrying the pali's title, on the
        // Constants channel.
        assertTrue(((Worker) worker).doWork() instanceof ListenableWorker.Result.Success);
        NotificationManager notifications = (NotificationManager) saptaha.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("ಉದಯ ಪಾಲಿ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, notification.getChannelId());

        // Switching off again must cancel the job and clear the stored flag.
        reminderSwitch(saptaha, 1).performClick();
        StartApp.runUntil(() -> work("next").equals(Collections.singletonList(WorkInfo.State.CANCELLED)));
        assertFalse(query(dao -> dao.getSaptahaPaliEvent("next")).reminderEnabled);
    }

    @Test
    public void moreTabOpensMore_saptahaTabGoesBack_bhajansTabClosesTheScreen() throws Exception {
        // One upcoming day is enough for the list to show and for a row to open before going back.
        store(Collections.singletonList(day("d1", "ಮೊದಲ ದಿನ", now() + HOUR)));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> rowTexts(days(saptaha)).size() == 1);
        clickRow(days(saptaha), 0);
        saptaha.onBackPressed();
        BottomNavigationView tabs = saptaha.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(R.id.bottom_more);
        StartApp.runUntil(() -> saptaha.findViewById(R.id.lin_about) != null);
        // The About view must still be there after StartApp.runFor(300), not only when it first
        // appears.
        StartApp.runFor(300);
        assertNotNull(saptaha.findViewById(R.id.lin_about));
        tabs.setSelectedItemId(R.id.bottom_saptaha);
        StartApp.runUntil(() -> saptaha.findViewById(R.id.lin_about) == null && days(saptaha) != null);
        tabs.setSelectedItemId(R.id.bottom_bhajans);
        // Selecting the bhajans tab finishes the activity instead of swapping content.
        assertTrue(saptaha.isFinishing());
    }

    @Test
    public void convertToViewEventsGivesStatusProgressTimeTextAndTheReminderCutOff() {
        long now = now();
        SimpleDateFormat full = new SimpleDateFormat("MMM dd, EEE, hh:mm a", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        long oneDayNoon = at(2030, 1, 10, 12, 0);
        // minuteStart is now rounded down to the whole minute, so 12:34:56.789 becomes
        // 12:34:00.000 and the reminder cut-off cases sit on exact minute offsets.
        long minuteStart = now / MINUTE * MINUTE;
        List<SaptahaViewPaliEvent> events = Constants.convertToViewEvents(new ArrayList<>(Arrays.asList(
                pali("past", "d", "A", "", now - 2 * HOUR, now - HOUR),
                pali("now", "d", "B", "", now - 15 * MINUTE, now + 45 * MINUTE),
                pali("oneDay", "d", "C", "", oneDayNoon, oneDayNoon + HOUR),
                pali("overnight", "d", "D", "", oneDayNoon + 11 * HOUR, oneDayNoon + 14 * HOUR),
                pali("cutOff", "d", "E", "", minuteStart + 30 * MINUTE, minuteStart + HOUR),
                pali("allowed", "d", "F", "", minuteStart + 32 * MINUTE, minuteStart + HOUR))), null);
        Map<String, SaptahaViewPaliEvent> byId = new HashMap<>();
        for (SaptahaViewPaliEvent e : events) byId.put(e.paliId, e);
        assertEquals(Constants.STATUS_COMPLETED, byId.get("past").status);
        assertEquals(Constants.STATUS_NOW, byId.get("now").status);
        assertEquals(25, byId.get("now").progress);
        // oneDay runs from 12:00 to 13:00 on one date, so its end is printed in the time-only
        // format after the two-space colon separator.
        assertEquals(Constants.STATUS_UP_NEXT, byId.get("oneDay").status);
        assertEquals(full.format(oneDayNoon) + "  :  " + time.format(oneDayNoon + HOUR), byId.get("oneDay").time);
        // overnight runs from 23:00 to 02:00 the next day, so both ends use the full date format.
        assertEquals(full.format(oneDayNoon + 11 * HOUR) + "  :  " + full.format(oneDayNoon + 14 * HOUR), byId.get("overnight").time);
        // A start exactly 30 minutes past minuteStart allows no reminder, while a start at 32
        // minutes does.
        assertFalse(byId.get("cutOff").allowReminder);
        assertTrue(byId.get("allowed").allowReminder);
        // past, the earliest entry and the first one given, comes back first.
        assertEquals("A", events.get(0).title);
    }
}
