/*
 * Checks the favourites screen. An empty store hides the list and shows the empty text. With 21
 * saved verses the screen pages 20 and then 1, and shares a row from its context menu. Deleting a
 * row refreshes the count and the list, and the screen goes back a page when a delete empties the
 * last page.
 */
package org.fenbevo.baibolydiem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 8: the favourites. */
@RunWith(RobolectricTestRunner.class)
public class TahiryTest extends AppTest {

    private static String count(TahiryActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtResult)).getText().toString();
    }

    @Test
    public void noFavouritesSaysSo() {
        TahiryActivity screen = open(TahiryActivity.class);
        assertEquals("Tsy nisy andininy voatahiry.", count(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.lstResult).getVisibility());
    }

    @Test
    public void favouritesArePagedSharedAndDeleted() {
        FavoriteDb fdb = new FavoriteDb(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 21; i++) {
            // 21 rows is one more than a page of 20, so page two holds a single row.
            fdb.saveFavorite("" + i, "Jenezy", "1", "" + i, "Andininy " + i, "1");
        }
        fdb.close();

        TahiryActivity screen = open(TahiryActivity.class);
        ListView list = screen.findViewById(R.id.lstResult);
        assertEquals("Andininy voatahiry : 21", count(screen));
        assertEquals(20, list.getCount() - 2);
        assertEquals(View.GONE, screen.btnPrev.getVisibility());
        screen.btnNext.performClick();
        settle();
        assertEquals(1, list.getCount() - 2);
        assertEquals(View.VISIBLE, screen.btnPrev.getVisibility());
        assertEquals(View.GONE, screen.btnNext.getVisibility());
        screen.btnPrev.performClick();
        settle();

        // Position 2 is favourite 2; context item 0 shares and item 1 deletes.
        shadowOf(longPress(list, 2)).clickOnItem(0);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Jenezy 1, 2: Andininy 2 \nhttp://verses.example/boky/Jenezy/1/2", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting the only row of the last page goes back a page.
        screen.btnNext.performClick();
        settle();
        // Position 1 is the only row on page two; deleting it must land on page one with 20 rows
        // and no Prev.
        shadowOf(longPress(list, 1)).clickOnItem(1);
        settle();
        assertEquals("Andininy voatahiry : 20", count(screen));
        assertEquals(20, list.getCount() - 2);
        assertEquals(View.GONE, screen.btnPrev.getVisibility());

        shadowOf(longPress(list, 2)).clickOnItem(1);
        assertEquals("Voafafa tao anaty tahiry ny Jenezy 1, 2", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("Andininy voatahiry : 19", count(screen));
        // After favourite 2 is deleted, favourite 3 moves into its position, and 19 rows fit on
        // one page, so Next hides.
        assertEquals("3", ((Map<?, ?>) list.getItemAtPosition(2)).get("a_id"));
        assertEquals(View.GONE, screen.btnNext.getVisibility());
    }
}
