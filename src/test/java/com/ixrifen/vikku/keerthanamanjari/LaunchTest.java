/*
 * Tests the splash screen, LoginActivity. It must start HomeActivity and finish, empty the local
 * store on the first launch only, and start nothing while it is stopped. launchAndFollow builds
 * the splash, waits for its start request and returns the target class name.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeActivity;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.database.UserDao;
import com.ixrifen.vikku.keerthanamanjari.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class LaunchTest extends AppTestBase {

    private static String launchAndFollow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so nextStarted below can still take
        // it.
        StartApp.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return nextStarted(login).getComponent().getClassName();
    }

    private static void storeOneBhajan() throws Exception {
        Bhajan bhajan = new Bhajan();
        bhajan.bhajanId = "kept";
        query(dao -> {
            dao.addBhajans(Collections.singletonList(bhajan));
            return null;
        });
    }

    @Test
    public void firstLaunchWipesTheStoreThenOpensHome_laterLaunchOpensHomeDirectly() throws Exception {
        storeOneBhajan();
        assertEquals(HomeActivity.class.getName(), launchAndFollow());
        // The first launch empties the store, removing the bhajan stored before it.
        assertEquals(0, (int) query(UserDao::getTotalCount));

        storeOneBhajan();
        assertEquals(HomeActivity.class.getName(), launchAndFollow());
        // The second launch keeps the bhajan stored just before it, so the count is 1.
        assertEquals(1, (int) query(UserDao::getTotalCount));
    }

    @Test
    public void leavingTheSplashStopsItsWait_comingBackOpensHomeOnce() {
        ActivityController<LoginActivity> splash = Robolectric.buildActivity(LoginActivity.class).setup();
        // While the splash is stopped, 2.5 s pass without it starting anything or finishing.
        splash.pause().stop();
        StartApp.runFor(2500);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        splash.restart().resume();
        StartApp.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        // Another 2.5 s after the first start brings no second one, so the second nextStarted
        // gives null.
        StartApp.runFor(2500);
        assertEquals(HomeActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
        assertNull(nextStarted(splash.get()));
    }
}
