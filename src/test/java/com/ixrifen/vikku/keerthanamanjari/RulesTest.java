/*
 * Tests rules that sit beneath the screens: script conversion in Constants.languageSelection, the
 * search snippet and its highlight offsets, and the DAO queries behind the two fixed categories.
 * Snippet tests seed the server, wait for the home list to sync, submit a search and read the
 * BackgroundColorSpan in the first result row. The DAO test writes straight into the local store
 * through query and reads the rows back by category.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeActivity;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTestBase {

    @Test
    public void languageSelectionTurnsTheMajorityScriptIntoTheChosenOne() {
        // Kannada becomes Devanagari for Hindi. Devanagari asked for Kannada or for English comes
        // out in Kannada, so English yields Kannada script here.
        assertEquals("हरि नाम", Constants.languageSelection("ಹರಿ ನಾಮ", Constants.LANGUAGE_HINDI));
        assertEquals("ಹರಿ ನಾಮ", Constants.languageSelection("ಹರಿ ನಾಮ", Constants.LANGUAGE_KANNADA));
        assertEquals("ಗೋವಿಂದ", Constants.languageSelection("गोविंद", Constants.LANGUAGE_KANNADA));
        assertEquals("ಗೋವಿಂದ", Constants.languageSelection("गोविंद", Constants.LANGUAGE_ENGLISH));
        assertEquals("गोविंद", Constants.languageSelection("गोविंद", Constants.LANGUAGE_HINDI));
        // With Latin letters leading, the string comes back unchanged, its single Kannada and
        // Devanagari letters included.
        assertEquals("Hari ಹ ह", Constants.languageSelection("Hari ಹ ह", Constants.LANGUAGE_HINDI));
        // Counting stops once one script leads by more than 30, so a long Kannada start decides.
        String kannadaFirst = "ಹ".repeat(31) + "ह".repeat(40);
        // The first 31 letters are Kannada, a lead over 30, so Kannada decides despite the 40
        // Devanagari letters after them. Asked for Kannada, nothing changes; asked for Hindi, all
        // 71 letters come out as ह.
        assertEquals(kannadaFirst, Constants.languageSelection(kannadaFirst, Constants.LANGUAGE_KANNADA));
        assertEquals("ह".repeat(71), Constants.languageSelection(kannadaFirst, Constants.LANGUAGE_HINDI));
    }

    @Test
    public void searchSnippetStopsSixtyCharactersBeforeTheMatchAndHighlightsIt() {
        // Seventy letters with no space put the match far from the start, so the snippet has to be
        // cut inside this word.
        String longWord = "ಅ".repeat(70);
        HomeActivityTest.putBhajan("a1", HomeActivityTest.CAT_A, 1, "ಹರಿ", "ಒಂದು " + longWord + " ನೆನೆ ಆರು");
        HomeActivity home = start(HomeActivity.class, null);
        // Three rows: the two fixed ones and CAT_A.
        StartApp.runUntil(() -> HomeActivityTest.categories(home).getAdapter().getItemCount() == 3);
        HomeActivityTest.searchView(home).setQuery("ನೆನೆ", true);
        StartApp.runUntil(() -> rowTexts(HomeActivityTest.categories(home)).size() == 1
                && rowTexts(HomeActivityTest.categories(home)).get(0).startsWith(HomeActivityTest.CAT_A + "  |  "));
        Spanned snippet = (Spanned) ((TextView) HomeActivityTest.categories(home).getChildAt(0).findViewById(R.id.text2)).getText();
        // The snippet keeps the last 60 ಅ, then the space, the match and the rest, so the
        // highlight spans 61 to 65, the four characters of ನೆನೆ.
        assertEquals("ಅ".repeat(60) + " ನೆನೆ ಆರು", snippet.toString());
        BackgroundColorSpan span = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class)[0];
        assertEquals(61, snippet.getSpanStart(span));
        assertEquals(65, snippet.getSpanEnd(span));
    }

    private static Spanned firstSnippet(HomeActivity home) {
        return (Spanned) ((TextView) HomeActivityTest.categories(home).getChildAt(0).findViewById(R.id.text2)).getText();
    }

    /** Searches the home list for a word that one bhajan holds and gives where its highlight starts. */
    private static int searchFor(HomeActivity home, String word, String row) {
        HomeActivityTest.searchView(home).setQuery(word, true);
        StartApp.runUntil(() -> {
            // Checking both the row text and the highlighted word makes the offset returned come
            // from this query's row, not from a row left by the previous one.
            if (!rowTexts(HomeActivityTest.categories(home)).equals(Arrays.asList(row))) return false;
            BackgroundColorSpan span = firstSnippet(home).getSpans(0, row.length(), BackgroundColorSpan.class)[0];
            return firstSnippet(home).subSequence(firstSnippet(home).getSpanStart(span), firstSnippet(home).getSpanEnd(span)).toString().equals(word);
        });
        return firstSnippet(home).getSpanStart(firstSnippet(home).getSpans(0, row.length(), BackgroundColorSpan.class)[0]);
    }

    @Test
    public void searchFindsAWordThatBeginsOrEndsTheLyrics() {
        HomeActivityTest.putBhajan("a1", HomeActivityTest.CAT_A, 1, "ಗೋವಿಂದ", "ಗೋವಿಂದ ಹರಿ ಗೋವಿಂದ");
        HomeActivityTest.putBhajan("a2", HomeActivityTest.CAT_A, 2, "ಮಾಧವ", "ಮಾಧವ ಕೇಶವ\\r\\nಗೋಪಾಲ");
        HomeActivityTest.putBhajan("a3", HomeActivityTest.CAT_A, 3, "ರಾಮ", "ರಾಮ ರಾಮ ಎನ್ನಿರೋ ");
        HomeActivityTest.putBhajan("a4", HomeActivityTest.CAT_A, 4, "ಶಿವ", " ಶಂಕರ ನಾಮ");
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> HomeActivityTest.categories(home).getAdapter().getItemCount() == 3);
        // A match at the very start of the lyrics is highlighted from 0, because the title sits in
        // a separate view and is not part of the snippet.
        assertEquals(0, searchFor(home, "ಗೋವಿಂದ", HomeActivityTest.CAT_A + "  |  ಗೋವಿಂದ ಗೋವಿಂದ ಹರಿ ಗೋವಿಂದ"));
        String madhava = HomeActivityTest.CAT_A + "  |  ಮಾಧವ ಮಾಧವ ಕೇಶವ\r\n\r\nಗೋಪಾಲ";
        // In the snippet the stored \\r\\n became two line breaks, so ಗೋಪಾಲ starts at 13: ಮಾಧವ
        // takes 4 characters, a space 1, ಕೇಶವ 4 and the breaks 4.
        assertEquals(13, searchFor(home, "ಗೋಪಾಲ", madhava));
        // A one-letter query, as the first letter typed, that ends the lyrics.
        assertEquals(17, searchFor(home, "ಲ", madhava));
        // Lyrics that end or begin with a space.
        assertEquals(8, searchFor(home, "ಎನ್ನಿರೋ", HomeActivityTest.CAT_A + "  |  ರಾಮ ರಾಮ ರಾಮ ಎನ್ನಿರೋ "));
        // The leading space is kept, so ಶಂಕರ starts at 1; the snippet stops after the space that
        // follows the word and leaves out ನಾಮ.
        assertEquals(1, searchFor(home, "ಶಂಕರ", HomeActivityTest.CAT_A + "  |  ಶಿವ  ಶಂಕರ "));
    }

    /**
     * Builds a row for the local store directly; every content contains ನಾಮ, so each %ನಾಮ% search
     * below matches every row it is allowed to.
     */
    private static Bhajan stored(String id, String category, int seq, boolean liked) {
        Bhajan bhajan = new Bhajan();
        bhajan.bhajanId = id;
        bhajan.category = category;
        bhajan.seq = seq;
        bhajan.title = id;
        bhajan.content = "ಹರಿ ನಾಮ " + id;
        bhajan.isLiked = liked;
        return bhajan;
    }

    private static List<String> ids(List<?> rows) {
        List<String> ids = new ArrayList<>();
        // DAO lists hold Bhajan or BhajanWID rows; both carry bhajanId, and any other type would
        // throw ClassCastException.
        for (Object row : rows) ids.add(row instanceof Bhajan ? ((Bhajan) row).bhajanId : ((BhajanWID) row).bhajanId);
        return ids;
    }

    @Test
    public void myBhajansMeansTheLikedOnesAndMaxBhajansEveryBhajan() {
        query(dao -> {
            dao.addBhajans(Arrays.asList(stored("a1", "A", 1, false), stored("a2", "A", 2, true), stored("b1", "B", 1, true)));
            return null;
        });
        // TITLE_FAV selects only liked rows, here a2 and b1 from two different categories.
        assertEquals(Arrays.asList("a2", "b1"), ids(query(dao -> dao.getBhajanListOfCategory(Constants.TITLE_FAV))));
        assertEquals(Arrays.asList("a2", "b1"), ids(query(dao -> dao.searchBhajanExcerptInCategory("%ನಾಮ%", Constants.TITLE_FAV))));
        // TITLE_MAX selects every row, whatever its like or category.
        assertEquals(Arrays.asList("a1", "a2", "b1"), ids(query(dao -> dao.getBhajanListOfCategory(Constants.TITLE_MAX))));
        assertEquals(3, query(dao -> dao.searchBhajanExcerptInCategory("%ನಾಮ%", Constants.TITLE_MAX)).size());
        // A plain category name filters on category alone: a1 and a2, liked or not.
        assertEquals(Arrays.asList("a1", "a2"), ids(query(dao -> dao.searchBhajanExcerptInCategory("%ನಾಮ%", "A"))));
        assertEquals(2, (int) query(dao -> dao.getFavouritesCount()));
    }
}
