/*
 * Base class for the Robolectric screen tests. Every AsyncTask goes to a paused executor that the
 * test drains on demand. open builds a screen and then settles its loading. The other helpers read
 * the shared preferences the screens write, tap a list row and long-press a row to get its context
 * menu. open and settle only work once the @Before method has installed the executor.
 */
package org.fenbevo.baibolydiem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the screens' AsyncTasks on a background thread that the test drives. */
abstract class AppTest {

    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void driveAsyncTasks() {
        // This must run before any screen is built, or that screen's tasks would not land on this
        // executor and settle would find nothing queued.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Lets the loading tasks run, then the UI thread work they post. */
    void settle() {
        // The loop repeats because main-thread work posted by one task may queue another task, and
        // a single pass would leave that one unrun.
        while (background.hasQueuedTasks()) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    SharedPreferences prefs() {
        // The tests read and seed this same store, so its file name and mode must match what the
        // screens use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
    }

    /** A tap on a list row, with the row's view as the adapter makes it. */
    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A long press on a shown list row; gives the context menu's dialog. */
    static AlertDialog longPress(ListView list, int position) {
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible position; the row must be visible.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
