/*
 * End-to-end tests of the home screen and the screens it opens. Each test seeds the Firebase tree
 * with putBhajan, starts HomeActivity and waits for the local store to sync. It then drives
 * categories, bhajan lists, the lyrics view, search, likes, transliteration, the live entry,
 * feedback and the bottom tabs. Views are found by id at each use, because lists and the lyrics
 * view come and go inside the same activity as the user navigates. Assertions read visible row
 * texts, the activity title, drawables and the local store, and every step waits through StartApp
 * before checking.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeActivity;
import com.ixrifen.vikku.keerthanamanjari.bhajans.SearchResultsAdapter;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.LiveAction;
import com.ixrifen.vikku.keerthanamanjari.database.UserDao;
import com.ixrifen.vikku.keerthanamanjari.others.AboutActivity;
import com.ixrifen.vikku.keerthanamanjari.others.FeedbackActivity;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeActivityTest extends AppTestBase {

    /**
     * Category names in Kannada script; the transliteration test expects CAT_A to show as "दासर
     * पदगळು" once the script is switched.
     */
    static final String CAT_A = "ದಾಸರ ಪದಗಳು";
    static final String CAT_B = "ನಾಮಾವಳಿ";

    /**
     * Writes a bhajan under bhajans/<id> on the server, and writing an existing id replaces that
     * node whole. The sync test relies on this to change a bhajan and to move one out of its
     * category. Fields not set here keep their defaults.
     */
    static void putBhajan(String id, String category, int seq, String title, String content) {
        Bhajan bhajan = new Bhajan();
        bhajan.category = category;
        bhajan.seq = seq;
        bhajan.title = title;
        bhajan.content = content;
        FirebaseDatabase.getInstance().getReference("bhajans").child(id).setValue(bhajan);
    }

    /** Three bhajans of CAT_A, written out of their order, and one of CAT_B. */
    private static void putFourBhajans() {
        putBhajan("a2", CAT_A, 2, "ಗುರು", "ಗುರುವಿನ ಸೇವೆ ಮಾಡು");
        // The content holds a literal backslash-r-backslash-n (the Java escape \\r\\n), not a line
        // break. The lyrics assertions expect it to be shown as a blank line, \r\n\r\n.
        putBhajan("a1", CAT_A, 1, "ಹರಿ", "ಹರಿ ನಾಮವ ನೆನೆ\\r\\nಮನವೆ");
        putBhajan("a3", CAT_A, 3, "ರಾಮ", "ರಾಮ ರಾಮ ಎನ್ನಿರೋ");
        putBhajan("b1", CAT_B, 1, "ಶಿವ", "ಓಂ ನಮಃ ಶಿವಾಯ");
    }

    static RecyclerView categories(HomeActivity home) {
        return home.findViewById(R.id.categoryRecyclerview);
    }

    private static TextView lyrics(HomeActivity home) {
        return home.findViewById(R.id.bhajanTextView);
    }

    /**
     * Rows 0 and 1 are the fixed My Bhajans and max_bhajans rows, so category row 2 is CAT_A, and
     * four rows means both synced categories are present. The last wait checks for null because
     * the lyrics view exists only once a bhajan is open.
     */
    private static HomeActivity openBhajan(int categoryRow, int bhajanRow) {
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> categories(home).getAdapter().getItemCount() == 4);
        clickRow(categories(home), categoryRow);
        clickRow(home.findViewById(R.id.bhajanListRecyclerview), bhajanRow);
        StartApp.runUntil(() -> lyrics(home) != null && lyrics(home).length() > 0);
        return home;
    }

    private static void waitForTitle(HomeActivity home, String title) {
        // The title follows the open category or bhajan, so matching it shows that navigation has
        // finished.
        StartApp.runUntil(() -> title.equals(home.getTitle().toString()));
    }

    @Test
    public void syncStoresNewChangedAndDeletedBhajans_andAsksOnlyForNewerOnes() throws Exception {
        putFourBhajans();
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> rowTexts(categories(home)).size() == 4);
        // The first two rows are fixed. My Bhajans counts liked bhajans, none yet, and max_bhajans
        // counts every stored bhajan (4). The synced categories follow.
        assertEquals(Arrays.asList("My Bhajans 0 bhajans", "max_bhajans 4 bhajans", CAT_A + " 3 bhajans", CAT_B + " 1 bhajans"),
                rowTexts(categories(home)));

        // newest is read after the first sync; newest - 1 is written into the older node below.
        long newest = query(UserDao::lastModifiedBhajan);
        Bhajan liked = query(dao -> dao.getBhajan("a1"));
        // The like is set only in the local store; the server copy of a1 never has it, yet the
        // resync must keep it.
        liked.isLiked = true;
        query(dao -> {
            dao.updateBhajan(liked);
            return null;
        });
        SystemClock.sleep(5);
        putBhajan("a1", CAT_A, 1, "ಹರಿ ನಾಮ", "ಹರಿ ನಾಮವ ನೆನೆ");
        // Rewriting a2 into category "d" with seq 0 removes it: afterwards a2 is absent from the
        // store and CAT_A drops to 2.
        putBhajan("a2", "d", 0, "d", "d");
        putBhajan("b2", CAT_B, 2, "ವಿಠಲ", "ಪಾಂಡುರಂಗ ವಿಠಲ");
        // older is written as a raw map so it can carry z set to newest - 1; the null check at the
        // end shows the store never picks it up.
        Map<String, Object> older = new HashMap<>();
        older.put("title", "ಹಳೆಯ");
        older.put("category", CAT_B);
        older.put("content", "ಹಳೆಯ ಪದ");
        older.put("z", newest - 1);
        FirebaseDatabase.getInstance().getReference("bhajans/older").setValue(older);

        HomeActivity again = start(HomeActivity.class, null);
        StartApp.runUntil(() -> rowTexts(categories(again)).contains(CAT_B + " 2 bhajans"));
        // After the resync: My Bhajans 1 (a1 still liked), max_bhajans 4 (a1, a3, b1, b2), CAT_A 2
        // (a1, a3) and CAT_B 2 (b1, b2).
        assertEquals(Arrays.asList("My Bhajans 1 bhajans", "max_bhajans 4 bhajans", CAT_A + " 2 bhajans", CAT_B + " 2 bhajans"),
                rowTexts(categories(again)));
        assertEquals("ಹರಿ ನಾಮ", query(dao -> dao.getBhajan("a1")).title);
        assertTrue(query(dao -> dao.getBhajan("a1")).isLiked);
        assertNull(query(dao -> dao.getBhajan("a2")));
        assertNull(query(dao -> dao.getBhajan("older")));
    }

    @Test
    public void browseOpensACategoryInSeqOrderAndABhajansLyrics() {
        putFourBhajans();
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> categories(home).getAdapter().getItemCount() == 4);
        // Row 2 is CAT_A, after the two fixed rows.
        clickRow(categories(home), 2);
        RecyclerView bhajans = home.findViewById(R.id.bhajanListRecyclerview);
        StartApp.runUntil(() -> rowTexts(bhajans).size() == 3);
        assertEquals(CAT_A, home.getTitle().toString());
        // Rows show seq and title in seq order, although a2 was written to the server before a1.
        assertEquals(Arrays.asList("1 ಹರಿ", "2 ಗುರು", "3 ರಾಮ"), rowTexts(bhajans));

        clickRow(bhajans, 0);
        waitForTitle(home, "ಹರಿ");
        // The stored literal \\r\\n comes back as a blank line between the two lines of the
        // lyrics.
        assertEquals("ಹರಿ ನಾಮವ ನೆನೆ\r\n\r\nಮನವೆ", lyrics(home).getText().toString());
    }

    /**
     * Sends a one-finger drag at y=300: a down event, five evenly spaced moves and an up event
     * over 60 ms. For a drag from 500 to 100, the moves land at 420, 340, 260, 180 and 100.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
        StartApp.runFor(300);
    }

    @Test
    public void previousAndNextByButtonAndSwipe_stopAtTheEnds() {
        putFourBhajans();
        HomeActivity home = openBhajan(2, 0);
        ImageButton prev = home.findViewById(R.id.ib_prev);
        ImageButton next = home.findViewById(R.id.ib_next);
        waitForTitle(home, "ಹರಿ");
        // On the first bhajan of the category, prev is disabled and next is enabled.
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        waitForTitle(home, "ಗುರು");
        // A right-to-left swipe moves to the next bhajan, as the next button does.
        swipe(home.findViewById(R.id.bhajanScrollView), 500, 100);
        waitForTitle(home, "ರಾಮ");
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());
        // On the last bhajan, next is disabled, so the click does nothing and the title stays ರಾಮ.
        next.performClick();
        StartApp.runFor(300);
        assertEquals("ರಾಮ", home.getTitle().toString());

        // A left-to-right swipe goes back one bhajan.
        swipe(home.findViewById(R.id.bhajanScrollView), 100, 500);
        waitForTitle(home, "ಗುರು");
        prev.performClick();
        waitForTitle(home, "ಹರಿ");
        assertFalse(prev.isEnabled());

        // Brought back after the system closed the app: the bhajan screen returns before any list.
        Bundle state = new Bundle();
        // The state is saved from the live activity and fed to a new one, as the system does when
        // it recreates a screen.
        new Instrumentation().callActivityOnSaveInstanceState(home, state);
        HomeActivity restored = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        // click throws if ib_next is missing, so it also shows that the restored activity has the
        // bhajan screen's buttons.
        click(restored, R.id.ib_next);
        assertNotNull(restored.findViewById(R.id.bhajanTextView));
    }

    /**
     * Builds one event with a pointer per x value, with ids 0 to n-1, all at y=300 and full
     * pressure. For POINTER_DOWN and POINTER_UP, the caller puts the pointer index into action.
     */
    private static MotionEvent touch(long downTime, long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void textSizeButtonsStopAtTheirBoundsAndAreRemembered_pinchEnlarges() {
        putFourBhajans();
        HomeActivity home = openBhajan(2, 0);
        // Sizes are checked in pixels, so sp values are multiplied by scaledDensity.
        float sp = home.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(14 * sp, lyrics(home).getTextSize(), 0.01);
        // Fifteen clicks run past each bound: the size rises to 26 sp and stops, then falls to
        // 13.1 sp and stops.
        for (int i = 0; i < 15; i++) home.findViewById(R.id.ib_next2).performClick();
        assertEquals(26 * sp, lyrics(home).getTextSize(), 0.01);
        for (int i = 0; i < 15; i++) home.findViewById(R.id.ib_prev2).performClick();
        assertEquals(13.1f * sp, lyrics(home).getTextSize(), 0.01);

        // A new activity that opens the same bhajan still shows 13.1 sp, so the size is kept
        // beyond one activity.
        HomeActivity again = openBhajan(2, 0);
        assertEquals(13.1f * sp, lyrics(again).getTextSize(), 0.01);

        View scroll = again.findViewById(R.id.bhajanScrollView);
        long t = SystemClock.uptimeMillis();
        // pointer1 puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        scroll.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100));
        scroll.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | pointer1, 100, 300));
        // The first finger stays at x=100 while the second moves 380, 460, 540, 620, 700, widening
        // the gap from 200 to 600: a pinch outward.
        for (int i = 1; i <= 5; i++) scroll.dispatchTouchEvent(touch(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + i * 80));
        scroll.dispatchTouchEvent(touch(t, t + 70, MotionEvent.ACTION_POINTER_UP | pointer1, 100, 700));
        scroll.dispatchTouchEvent(touch(t, t + 80, MotionEvent.ACTION_UP, 100));
        // The title check shows that the two-finger gesture did not also count as a swipe to
        // another bhajan.
        assertTrue(lyrics(again).getTextSize() > 15 * sp);
        assertEquals("ಹರಿ", again.getTitle().toString());
    }

    /**
     * Reads the resource the like button's drawable was made from, which tells the filled heart
     * from the outline heart.
     */
    private static int likeIcon(HomeActivity home) {
        return shadowOf(((ImageButton) home.findViewById(R.id.ib_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeShowsInMyBhajans_unlikeTakesItBack() {
        putFourBhajans();
        // Row 1 of CAT_A is ಗುರು, the bhajan with seq 2.
        HomeActivity home = openBhajan(2, 1);
        assertEquals(R.drawable.ic_baseline_favorite_border_24, likeIcon(home));
        click(home, R.id.ib_like);
        StartApp.runUntil(() -> likeIcon(home) == R.drawable.ic_baseline_favorite_24);
        click(home, R.id.ib_next);
        waitForTitle(home, "ರಾಮ");
        click(home, R.id.ib_like);
        StartApp.runUntil(() -> likeIcon(home) == R.drawable.ic_baseline_favorite_24);
        // The first back press leaves the lyrics and the second leaves the bhajan list, returning
        // to the categories.
        home.onBackPressed();
        home.onBackPressed();
        StartApp.runUntil(() -> rowTexts(categories(home)).contains("My Bhajans 2 bhajans"));
        clickRow(categories(home), 0);
        // My Bhajans numbers its rows by list position, so ಗುರು (seq 2) and ರಾಮ (seq 3) appear as
        // 1 and 2.
        StartApp.runUntil(() -> rowTexts(home.findViewById(R.id.bhajanListRecyclerview)).equals(Arrays.asList("1 ಗುರು", "2 ರಾಮ")));

        clickRow(home.findViewById(R.id.bhajanListRecyclerview), 0);
        StartApp.runUntil(() -> likeIcon(home) == R.drawable.ic_baseline_favorite_24);
        click(home, R.id.ib_like);
        StartApp.runUntil(() -> likeIcon(home) == R.drawable.ic_baseline_favorite_border_24);
        // After the unlike, going back shows My Bhajans without ಗುರು.
        home.onBackPressed();
        StartApp.runUntil(() -> rowTexts(home.findViewById(R.id.bhajanListRecyclerview)).equals(Arrays.asList("1 ರಾಮ")));
        home.onBackPressed();
        StartApp.runUntil(() -> rowTexts(categories(home)).contains("My Bhajans 1 bhajans"));
    }

    @Test
    public void transliterateSwitchesScriptBothWaysAndIsRememberedForTheNextStart() {
        putFourBhajans();
        HomeActivity home = openBhajan(2, 0);
        clickMenu(home, R.id.app_bar_transliterate);
        // One menu click turns the Kannada text into Devanagari and the next turns it back, so the
        // item toggles.
        waitForTitle(home, "हरि");
        assertEquals("हरि नामव नॆनॆ\r\n\r\nमनवॆ", lyrics(home).getText().toString());
        clickMenu(home, R.id.app_bar_transliterate);
        waitForTitle(home, "ಹರಿ");
        clickMenu(home, R.id.app_bar_transliterate);
        waitForTitle(home, "हरि");
        // The choice is kept in the km_data preferences under default_lang, which holds 1 after
        // these three toggles.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("km_data", Context.MODE_PRIVATE).getInt("default_lang", 0));
        click(home, R.id.ib_like);
        StartApp.runUntil(() -> likeIcon(home) == R.drawable.ic_baseline_favorite_24);
        // Liking while Devanagari is shown leaves the screen as it is, and the store keeps the
        // Kannada content, so the switch changes only what is displayed.
        assertEquals("हरि नामव नॆनॆ\r\n\r\nमनवॆ", lyrics(home).getText().toString());
        assertEquals("ಹರಿ ನಾಮವ ನೆನೆ\r\n\r\nಮನವೆ", query(dao -> dao.getBhajan("a1")).content);
        home.onBackPressed();
        StartApp.runUntil(() -> rowTexts(home.findViewById(R.id.bhajanListRecyclerview)).equals(Arrays.asList("1 हरि", "2 गुरु", "3 राम")));
        home.onBackPressed();
        // Category names are converted as well, and the count stays 3.
        StartApp.runUntil(() -> rowTexts(categories(home)).contains("दासर पदगळु 3 bhajans"));

        HomeActivity again = openBhajan(2, 0);
        // A new activity opens directly in Devanagari, since the choice was stored.
        waitForTitle(again, "हरि");
    }

    /**
     * The search box is the action view of the toolbar's search item, so setQuery on it drives the
     * activity's search.
     */
    static SearchView searchView(HomeActivity home) {
        return (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
    }

    @Test
    public void searchFindsLyricsWithTheMatchHighlighted_aResultOpensThatBhajan_emptyQueryClears() {
        putFourBhajans();
        // b2 has ನೆನೆ sixth of twelve words, and the row asserted below shows only three words on
        // each side of it.
        putBhajan("b2", CAT_B, 2, "ವಿಠಲ", "ಒಂದು ಎರಡು ಮೂರು ನಾಲ್ಕು ಐದು ನೆನೆ ಆರು ಏಳು ಎಂಟು ಒಂಬತ್ತು ಹತ್ತು ಹನ್ನೊಂದು");
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> categories(home).getAdapter().getItemCount() == 4);
        // Submitting the query puts a SearchResultsAdapter into the same RecyclerView that held
        // the categories.
        searchView(home).setQuery("ನೆನೆ", true);
        StartApp.runUntil(() -> categories(home).getAdapter() instanceof SearchResultsAdapter && rowTexts(categories(home)).size() == 2);
        // Each result row is the category, "  |  ", the title and the snippet; for b2, the snippet
        // keeps the words near the match and a trailing space.
        assertEquals(Arrays.asList(CAT_A + "  |  ಹರಿ ಹರಿ ನಾಮವ ನೆನೆ\r\n\r\nಮನವೆ",
                CAT_B + "  |  ವಿಠಲ  ಮೂರು ನಾಲ್ಕು ಐದು ನೆನೆ ಆರು ಏಳು ಎಂಟು "), rowTexts(categories(home)));
        Spanned snippet = (Spanned) ((TextView) categories(home).getChildAt(1).findViewById(R.id.text2)).getText();
        // The first background span of the second row covers exactly the matched word.
        BackgroundColorSpan span = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class)[0];
        assertEquals("ನೆನೆ", snippet.subSequence(snippet.getSpanStart(span), snippet.getSpanEnd(span)).toString());
        assertTrue(home.findViewById(R.id.suggestion_card_view).isShown());
        assertEquals("Searching for : ನೆನೆ", ((TextView) home.findViewById(R.id.suggestion)).getText().toString());

        clickRow(categories(home), 1);
        StartApp.runUntil(() -> {
            RecyclerView bhajans = home.findViewById(R.id.bhajanListRecyclerview);
            // Opening a result shows that category's list with the hit's row, index 1 (b2),
            // colored #FFCA28.
            return bhajans != null && bhajans.getChildCount() == 2 && bhajans.getChildAt(1).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) bhajans.getChildAt(1).getBackground()).getColor() == Color.parseColor("#FFCA28");
        });
        waitForTitle(home, "ವಿಠಲ");
        StartApp.runFor(500);
        // Back leaves the lyrics for CAT_B's list; the next back returns to the home lists.
        home.onBackPressed();
        waitForTitle(home, CAT_B);
        home.onBackPressed();
        StartApp.runFor(300);
        searchView(home).setQuery("ಶಿವಾಯ", true);
        StartApp.runUntil(() -> rowTexts(categories(home)).equals(Arrays.asList(CAT_B + "  |  ಶಿವ ಓಂ ನಮಃ ಶಿವಾಯ")));
        // An empty query without submit brings the category rows back and hides the "Searching
        // for" card.
        searchView(home).setQuery("", false);
        StartApp.runUntil(() -> rowTexts(categories(home)).contains(CAT_B + " 2 bhajans"));
        StartApp.runUntil(() -> !home.findViewById(R.id.suggestion_card_view).isShown());
    }

    @Test
    public void searchInACategoryListsOnlyItsHits_emptyQueryBringsItsBhajansBack_aHitOpensItsBhajan() {
        putFourBhajans();
        putBhajan("b2", CAT_B, 2, "ವಿಠಲ", "ಪಾಂಡುರಂಗ ನಾಮವ ನೆನೆ");
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> categories(home).getAdapter().getItemCount() == 4);
        clickRow(categories(home), 2);
        RecyclerView bhajans = home.findViewById(R.id.bhajanListRecyclerview);
        StartApp.runUntil(() -> rowTexts(bhajans).size() == 3);
        searchView(home).setQuery("ನಾಮವ", true);
        // Within CAT_A, ನಾಮವ matches only a1; b2 holds it too but belongs to CAT_B, so it is left
        // out.
        StartApp.runUntil(() -> bhajans.getAdapter() instanceof SearchResultsAdapter && rowTexts(bhajans).size() == 1);
        assertEquals(Arrays.asList(CAT_A + "  |  ಹರಿ ಹರಿ ನಾಮವ ನೆನೆ\r\n\r\nಮನವೆ"), rowTexts(bhajans));
        searchView(home).setQuery("", false);
        // Clearing the query brings back CAT_A's list in seq order, not the home categories.
        StartApp.runUntil(() -> rowTexts(bhajans).equals(Arrays.asList("1 ಹರಿ", "2 ಗುರು", "3 ರಾಮ")));

        searchView(home).setQuery("ಸೇವೆ", true);
        StartApp.runUntil(() -> rowTexts(bhajans).equals(Arrays.asList(CAT_A + "  |  ಗುರು ಗುರುವಿನ ಸೇವೆ ಮಾಡು")));
        // A hit from the in-category search opens that bhajan directly.
        clickRow(bhajans, 0);
        waitForTitle(home, "ಗುರು");
        assertEquals("ಗುರುವಿನ ಸೇವೆ ಮಾಡು", lyrics(home).getText().toString());
    }

    @Test
    public void liveEntryShowsAboveTheCategoriesAndFollowsTheServerAfterTheScreenComesBack() {
        LiveAction live = new LiveAction();
        live.content = "ಈಗ: ಹರಿ ನಾಮವ ನೆನೆ";
        // A node under nowPlaying shows the live entry in the top slot, and the bottom slot stays
        // hidden.
        FirebaseDatabase.getInstance().getReference("nowPlaying/live1").setValue(live);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitForText(home, "ಈಗ: ಹರಿ ನಾಮವ ನೆನೆ");
        assertTrue(home.findViewById(R.id.live_top).isShown());
        assertFalse(home.findViewById(R.id.live_bottom).isShown());
        // Pausing, stopping and resuming the activity must leave the server listener working, so
        // the later change still reaches the screen.
        controller.pause().stop().restart().start().resume();

        // Only the content child changes, so the entry is updated in place rather than added.
        FirebaseDatabase.getInstance().getReference("nowPlaying/live1/content").setValue("ಈಗ: ರಾಮ ರಾಮ");
        waitForText(home, "ಈಗ: ರಾಮ ರಾಮ");
    }

    /**
     * Sets the text through the EditText inside the TextInputLayout with the given id.
     */
    private static void fillFeedback(FeedbackActivity feedback, int field, String text) {
        ((com.google.android.material.textfield.TextInputLayout) feedback.findViewById(field)).getEditText().setText(text);
    }

    @Test
    public void feedbackNeedsValidInput_isStoredUnderItsType_suggestAnEditFillsTheBhajan() {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        fillFeedback(feedback, R.id.feedback_type, "Bug");
        fillFeedback(feedback, R.id.feedback_content, "The search misses words");
        clickMenu(feedback, R.id.app_bar_submit_feedback);
        // With "Bug" as the type, submitting shows this toast and writes nothing; "Bugs" below is
        // accepted.
        assertEquals("Please provide valid feedback", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(server("feedback", Map.class));

        fillFeedback(feedback, R.id.feedback_type, "Bugs");
        // An accepted submit asks for confirmation, and the positive button of the latest dialog
        // confirms it.
        clickMenu(feedback, R.id.app_bar_submit_feedback);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runFor(300);
        // The entry sits under a child key of feedback/Bugs that the test does not know, so the
        // first value is taken.
        Map<?, ?> stored = (Map<?, ?>) server("feedback/Bugs", Map.class).values().iterator().next();
        // The stored content is the typed text, a blank line and "nill".
        assertEquals("The search misses words\n\nnill", stored.get("content"));
        assertTrue(feedback.isFinishing());

        putFourBhajans();
        HomeActivity home = openBhajan(2, 0);
        clickMenu(home, R.id.app_bar_feedback);
        // The intent the bhajan screen started is fed to a real FeedbackActivity, which opens as a
        // correction form for ಹರಿ in CAT_A.
        FeedbackActivity suggestion = start(FeedbackActivity.class, nextStarted(home));
        TextView type = suggestion.findViewById(R.id.filled_exposed_dropdown);
        assertEquals("Bhajan Lyrics Correction", type.getText().toString());
        // The type field is disabled, so the correction type cannot be changed.
        assertFalse(type.isEnabled());
        assertEquals(CAT_A, ((TextView) suggestion.findViewById(R.id.title_category)).getText().toString());
        assertEquals("ಹರಿ", ((TextView) suggestion.findViewById(R.id.text2_category)).getText().toString());
    }

    @Test
    public void moreTabOpensFeedbackAndAbout_bhajansTabGoesBack_saptahaTabOpensSaptaha() {
        HomeActivity home = start(HomeActivity.class, null);
        BottomNavigationView tabs = home.findViewById(R.id.bottomtab);
        tabs.setSelectedItemId(R.id.bottom_more);
        // The More tab's views exist only after the tab is selected, so the test waits for
        // lin_feedback.
        StartApp.runUntil(() -> home.findViewById(R.id.lin_feedback) != null);
        click(home, R.id.lin_feedback);
        assertEquals(FeedbackActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        click(home, R.id.lin_about);
        android.content.Intent about = nextStarted(home);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(texts(start(AboutActivity.class, about)).contains("Version 1.0"));

        tabs.setSelectedItemId(R.id.bottom_bhajans);
        // Going back to the Bhajans tab restores the category list and removes the More views.
        StartApp.runUntil(() -> home.findViewById(R.id.categoryRecyclerview) != null && home.findViewById(R.id.lin_feedback) == null);
        tabs.setSelectedItemId(R.id.bottom_saptaha);
        // The Saptaha tab starts another activity instead of swapping content in place.
        assertEquals(SaptahaActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
