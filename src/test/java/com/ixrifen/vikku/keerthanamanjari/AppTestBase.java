/*
 * Shared base for the Robolectric tests. Before each test it clears three static singletons by
 * reflection and deletes the whole Firebase tree. After each test it tears down Glide. Subclasses
 * drive activities through the helpers, and each helper pairs an action (starting an activity,
 * clicking a view, a row or a menu item) with a StartApp wait, so the screen catches up before
 * assertions read it. query and offMainThread move local-store reads onto a new single-thread
 * executor and block until they finish. server reads one Firebase node through a single-value
 * listener and waits until the callback has run.
 */
package com.ixrifen.vikku.keerthanamanjari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixrifen.vikku.keerthanamanjari.database.DataBase;
import com.ixrifen.vikku.keerthanamanjari.database.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Each test gets an empty local store and an empty server tree, which it fills itself. Singletons
 * keep the application of the test that made them, so each test starts without them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Before
    public void emptyStores() throws Exception {
        // Each field name must match a static field declared on that class exactly, since
        // getDeclaredField throws NoSuchFieldException otherwise and every test would then fail in
        // setup.
        resetSingleton(DataBase.class, "instance");
        // The ViewModel factory and WorkManager fields are internal to the androidx libraries and
        // are looked up by the names given here.
        resetSingleton(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        resetSingleton(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        // Writing null at the root reference deletes every node, so server data written by one
        // test cannot show up in the next.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // The short run after the wipe gives the delete a chance to take effect before the test
        // writes its own data.
        StartApp.runFor(50);
    }

    @After
    public void tearDownGlide() {
        // Glide keeps a process-wide instance; tearing it down after each test makes the next
        // test's activities build a fresh one.
        Glide.tearDown();
    }

    /**
     * Writes null into a static field. The null target passed to set works only because the field
     * is static, and setAccessible lets it write fields that are not public.
     */
    private static void resetSingleton(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs a query of the local store off the main thread, as Room requires. */
    protected static <T> T query(Function<UserDao, T> query) {
        // Only query.apply runs on the worker thread; getting the DAO itself is allowed on the
        // calling thread.
        UserDao dao = DataBase.getDatabase(RuntimeEnvironment.getApplication()).userDao();
        return offMainThread(() -> query.apply(dao));
    }

    /**
     * Submits the task to a new single-thread executor and blocks on get. Any failure, including
     * the task's own exception wrapped in an ExecutionException, becomes an AssertionError that
     * carries the cause.
     */
    protected static <T> T offMainThread(Callable<T> task) {
        try {
            return Executors.newSingleThreadExecutor().submit(task).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a node of the server tree as the given type. */
    protected static <T> T server(String path, Class<T> type) {
        // One-element arrays let the anonymous listener hand back results, since captured locals
        // must be effectively final.
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node gives a null value, which server then returns as null instead of
                // failing.
                value[0] = snapshot.getValue(type);
                read[0] = true;
            }

            // A cancelled read leaves read[0] false, so the wait below never succeeds and the test
            // fails there.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback runs later, so the method must wait for the flag before it reads value[0].
        StartApp.runUntil(() -> read[0]);
        // A null value passes through type.cast as null.
        return type.cast(value[0]);
    }

    /**
     * setup takes the activity through create, start and resume; the following run lets work begun
     * in those callbacks proceed before the caller inspects the screen.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.runFor(300);
        return activity;
    }

    protected static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text, and fails after 20 s if it never does. */
    protected static void waitForText(Activity activity, String text) {
        StartApp.runUntil(() -> texts(activity).contains(text));
    }

    protected static void clickRow(RecyclerView list, int position) {
        // A row has a view holder only after the list has laid it out. Without this wait,
        // findViewHolderForAdapterPosition could return null and the next line would throw.
        StartApp.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        StartApp.runFor(300);
    }

    protected static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are not included. Each
        // row's visible texts are joined with one space; for example, a number "1" and a title
        // "ಹರಿ" give "1 ಹರಿ". A null list gives an empty result, which lets callers poll before
        // the list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) rows.add(String.join(" ", StartApp.visibleTexts(list.getChildAt(i))));
        return rows;
    }

    protected static void clickMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        StartApp.runFor(300);
    }

    protected static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following one, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        // findViewById returns null for an id that is not in the current layout, and performClick
        // would then throw a NullPointerException.
        View view = activity.findViewById(id);
        view.performClick();
        StartApp.runFor(300);
    }
}
