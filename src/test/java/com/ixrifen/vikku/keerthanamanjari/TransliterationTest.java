/*
 * Tests that a Latin-letter search is turned into Kannada through a local TransliterationServer
 * before the bhajan or Saptaha lists are filtered. The server listens on the port named by the
 * translate.port system property, and stopService() stops it after each test that started one. The
 * suggestion view is expected to show the text actually searched, and with no server the raw query
 * is used. Bhajan data and list helpers come from HomeActivityTest, and the Saptaha ones from
 * SaptahaActivityTest.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeActivity;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;

import transliteration.TransliterationServer;

public class TransliterationTest extends AppTestBase {

    private TransliterationServer service;

    /**
     * Runs after every test; tests that never start a server leave the field null, so nothing is
     * stopped.
     */
    @After
    public void stopService() {
        if (service != null) service.stop();
    }

    private void startService() throws Exception {
        service = new TransliterationServer(Integer.getInteger("translate.port"));
    }

    private static String suggestion(Activity activity) {
        return ((TextView) activity.findViewById(R.id.suggestion)).getText().toString();
    }

    /**
     * Waits for the three seeded categories, submits the query, and returns once exactly one row
     * remains, for category CAT_A.
     */
    private static HomeActivity searchBhajans(String query) {
        HomeActivity home = start(HomeActivity.class, null);
        StartApp.runUntil(() -> HomeActivityTest.categories(home).getAdapter().getItemCount() == 3);
        HomeActivityTest.searchView(home).setQuery(query, true);
        StartApp.runUntil(() -> rowTexts(HomeActivityTest.categories(home)).size() == 1
                && rowTexts(HomeActivityTest.categories(home)).get(0).startsWith(HomeActivityTest.CAT_A + "  |  "));
        return home;
    }

    @Test
    public void latinQueryFindsAKannadaBhajanThroughTheService() throws Exception {
        startService();
        HomeActivityTest.putBhajan("a1", HomeActivityTest.CAT_A, 1, "ಹರಿ", "ಹರಿ ನಾಮವ ನೆನೆ ಮನವೆ");
        HomeActivity home = searchBhajans("nene");
        assertEquals("Searching for : ನೆನೆ", suggestion(home));
    }

    @Test
    public void latinQueryFindsAPaliThroughTheService() throws Exception {
        startService();
        long now = Calendar.getInstance().getTimeInMillis();
        SaptahaActivityTest.store(Collections.singletonList(SaptahaActivityTest.day("d1", "ಮೊದಲ ದಿನ", now)),
                SaptahaActivityTest.pali("p1", "d1", "ಉದಯ ಪಾಲಿ", "ಹರಿ ಭಜನ ಮಂಡಳಿ", now + 3_600_000, now + 7_200_000),
                SaptahaActivityTest.pali("p2", "d1", "ರಾತ್ರಿ ಪಾಲಿ", "ಗುರು ಭಜನ ಮಂಡಳಿ", now + 9_000_000, now + 10_000_000));
        SaptahaActivity saptaha = start(SaptahaActivity.class, null);
        StartApp.runUntil(() -> rowTexts(SaptahaActivityTest.days(saptaha)).size() == 1);
        SaptahaActivityTest.searchView(saptaha).setQuery("udaya", true);
        StartApp.runUntil(() -> rowTexts(SaptahaActivityTest.days(saptaha)).size() == 1
                && rowTexts(SaptahaActivityTest.days(saptaha)).get(0).startsWith("ಉದಯ ಪಾಲಿ"));
        // The suggestion shows the Kannada text the search used, not the typed Latin.
        assertEquals("Searching for : ಉದಯ", suggestion(saptaha));
    }

    @Test
    public void withTheServiceDownTheBhajanSearchUsesTheRawQuery() {
        // Without a server, the Latin query must match the Latin bhajan text directly.
        HomeActivityTest.putBhajan("a1", HomeActivityTest.CAT_A, 1, "Hari", "Hari naamava nene manave");
        HomeActivity home = searchBhajans("nene");
        assertEquals("Searching for : nene", suggestion(home));
    }
}
