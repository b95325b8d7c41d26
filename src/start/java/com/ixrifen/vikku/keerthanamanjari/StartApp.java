/*
 * Finds the launcher activity through the manifest's launch intent instead of naming it. The
 * splash is driven by stepping the main looper against wall time until it starts another activity.
 * Robolectric only records started activities, so that activity is then built by hand from the
 * recorded intent. After three more seconds of stepping, the code prints the title and visible
 * texts and draws the decor view into a bitmap. A TransliterationServer is created first, on the
 * port from the translate.port property, and stopped after the image is saved.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import transliteration.TransliterationServer;

/**
 * Starts the app as a launcher would, with Robolectric as its host: opens the manifest's launcher
 * activity on the sample data, runs the main looper through the splash, follows the activity that
 * it starts, prints that screen and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before any activity is built, so code that reads this property during start-up gets
        // the sample file path.
        System.setProperty("firebase.data", "stubs/sample-data.json");
        // Integer.getInteger returns null when the property is missing or is not a number.
        TransliterationServer server = new TransliterationServer(Integer.getInteger("translate.port"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // peek leaves the recorded intent in place. The get on the next line removes it.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The recorded intent is passed in, so the new activity gets the same extras the splash
        // put in it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits for a fixed time rather than a condition, so work started by the screen has three
        // seconds to post its results.
        runFor(3000);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        View root = screen.getWindow().getDecorView();
        // setup() has already laid out the decor view. createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist for
        // the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
        server.stop();
    }

    /** Runs the main looper in step with the clock until the condition holds, 20 s at most. */
    public static void runUntil(BooleanSupplier done) {
        // The condition is checked before each step, so a condition that already holds runs no
        // step. After 20000 ms of wall time it fails.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            step();
        }
    }

    public static void runFor(long millis) {
        // Example: runFor(3000) makes about 300 steps of 10 ms, or fewer when steps take longer
        // than their sleep.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) step();
    }

    private static void step() {
        // idleFor moves the looper's clock ahead by 10 ms and runs tasks that are due. The real
        // sleep gives work on other threads time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return texts;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth first, with children in index order, so a group's own text comes before its
            // children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
