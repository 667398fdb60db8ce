/*
 * Checks the app's entry point. It launches whatever activity the manifest marks as the launcher,
 * asserts that it is MainActivity with no back arrow, and clicks each of its four buttons to match
 * the started screen by class name. It then checks that InfoActivity shows the arrow, finishes
 * when the arrow is used, and shows the app name and the info text in its first two views.
 */
package org.fenbevo.baibolydiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 (start and main menu) and job 9 (Info). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher activity that the manifest names, as the device's launcher would. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Taking the class from the launch intent tests the manifest entry itself instead of
        // assuming MainActivity; this raw cast is the reason for the unchecked suppression.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    private static boolean showsBackArrow(AppCompatActivity activity) {
        // DISPLAY_HOME_AS_UP is one bit in the display-options mask, so other options set on the
        // bar don't change the result.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void mainMenuOpensEachScreenAndBackArrowReturns() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertFalse(showsBackArrow((AppCompatActivity) main));

        // The two arrays run in parallel: the click on buttons[i] must start screens[i].
        int[] buttons = {R.id.btnBoky, R.id.btnFitadiavana, R.id.btnTahiry, R.id.btnInfo};
        Class<?>[] screens = {BokyListActivity.class, FitadiavanaActivity.class, TahiryActivity.class, InfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(showsBackArrow(info));
        // clickMenuItem goes through onOptionsItemSelected, so this exercises BaseActivity's
        // home-item branch.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void infoShowsTheAppNameAndWhatItDoes() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewGroup content = (ViewGroup) shadowOf(info).getContentView();
        // This depends on the layout order: child 0 holds the name and child 1 the description.
        assertEquals(info.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(info.getString(R.string.info_text), ((TextView) content.getChildAt(1)).getText().toString());
    }
}
