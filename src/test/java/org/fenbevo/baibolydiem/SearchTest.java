/*
 * Covers searching. The form lists the books after an all-books entry, saves the text, book and
 * chapter to shared preferences, and refills them on reopening. The results screen reads those
 * preferences, shows a count, and pages twenty rows at a time with Prev and Next. DatabaseHelper's
 * count and paging queries are checked directly. Finally, a long-pressed result can open its own
 * chapter, be saved once, or be shared.
 */
package org.fenbevo.baibolydiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 6 and 7: the search form and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    private static String startedScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void formListsBooksKeepsTheLastSearchAndStartsIt() {
        FitadiavanaActivity form = open(FitadiavanaActivity.class);
        Spinner books = form.findViewById(R.id.spinner);
        // Entry 0 is the all-books choice, so spinner position 3 is Matio and the saved searchBoky
        // is "3".
        String[] entries = {"[Boky rehetra]", "Jenezy", "Eksodosy", "Matio", "Jaona"};
        assertEquals(entries.length, books.getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], books.getItemAtPosition(i).toString());
        }

        ((EditText) form.findViewById(R.id.txtSearch)).setText("Andriamanitra");
        books.setSelection(3);
        // Idling the main looper lets the spinner deliver its posted selection before the search
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.txtToko)).setText("2");
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals(VokanyActivity.class.getName(), startedScreen(form));
        assertEquals("Andriamanitra", prefs().getString("searchText", null));
        assertEquals("3", prefs().getString("searchBoky", null));
        assertEquals("2", prefs().getString("searchToko", null));

        // A new form must restore all three fields from the last search.
        FitadiavanaActivity again = open(FitadiavanaActivity.class);
        EditText text = again.findViewById(R.id.txtSearch);
        assertEquals("Andriamanitra", text.getText().toString());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("2", ((EditText) again.findViewById(R.id.txtToko)).getText().toString());

        text.setText("lanitra");
        // The keyboard's search action must start the search like the button and save the new
        // text.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(VokanyActivity.class.getName(), startedScreen(again));
        assertEquals("lanitra", prefs().getString("searchText", null));
    }

    @Test
    public void resultsComeTwentyAPageWithPrevAndNext() {
        prefs().edit().putString("searchText", "Andriamanitra").commit();
        VokanyActivity results = open(VokanyActivity.class);
        ListView list = results.findViewById(R.id.lstResult);
        // 23 matches give a first page of 20 and a second page of 3.
        assertEquals("Andininy hita : 23", ((TextView) results.findViewById(R.id.txtResult)).getText().toString());
        // The list always holds two rows that are not results, hence the minus 2.
        assertEquals(20, list.getCount() - 2);
        assertEquals(View.GONE, results.btnPrev.getVisibility());
        assertEquals(View.VISIBLE, results.btnNext.getVisibility());

        // Paging reloads on a background task, so the test settles before it checks.
        results.btnNext.performClick();
        settle();
        assertEquals(3, list.getCount() - 2);
        assertEquals(View.VISIBLE, results.btnPrev.getVisibility());
        assertEquals(View.GONE, results.btnNext.getVisibility());

        results.btnPrev.performClick();
        settle();
        assertEquals(20, list.getCount() - 2);
        assertEquals(View.GONE, results.btnPrev.getVisibility());

        prefs().edit().putString("searchText", "tsy misy izany").commit();
        VokanyActivity none = open(VokanyActivity.class);
        assertEquals("Tsy nisy andininy hita.", ((TextView) none.findViewById(R.id.txtResult)).getText().toString());
        // With no matches the list itself is hidden, and Next too.
        assertEquals(View.GONE, none.findViewById(R.id.lstResult).getVisibility());
        assertEquals(View.GONE, none.btnNext.getVisibility());
    }

    @Test
    public void everyWordMustMatchWithinTheChosenBookAndChapter() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Every space-separated word must match the same verse; the two words together match one
        // verse only.
        assertEquals(1, db.getAndininyCount("Andriamanitra lanitra", "", ""));
        // Book "3" narrows the search to 4 verses, and chapter "2" within it to 2. Empty strings
        // apply no filter, so empty text counts every verse of the book (10).
        assertEquals(4, db.getAndininyCount("Andriamanitra", "3", ""));
        assertEquals(2, db.getAndininyCount("Andriamanitra", "3", "2"));
        assertEquals(10, db.getAndininyCount("", "3", ""));

        // The last two arguments are page size and offset: offset 20 of 23 leaves 3 rows, and the
        // last of them comes from Jaona.
        Cursor lastPage = db.getAndininy("Andriamanitra", "", "", 20, 20);
        assertEquals(3, lastPage.getCount());
        lastPage.moveToLast();
        assertEquals("Jaona", lastPage.getString(lastPage.getColumnIndexOrThrow("b_sname")));
        lastPage.close();
        Cursor both = db.getAndininy("Andriamanitra lanitra", "", "", 20, 0);
        both.moveToFirst();
        // The one verse with both words has a_id 1.
        assertEquals("1", both.getString(both.getColumnIndexOrThrow("a_id")));
        both.close();
        db.close();
    }

    @Test
    public void longPressReadsTheVersesOwnChapterSavesAndShares() {
        // b_id is seeded as "1" so the test can show that opening the result overwrites it with
        // the verse's own book and chapter.
        prefs().edit().putString("searchText", "Betlehema").putString("b_id", "1").commit();
        VokanyActivity results = open(VokanyActivity.class);
        ListView list = results.findViewById(R.id.lstResult);
        assertEquals("25", ((Map<?, ?>) list.getItemAtPosition(1)).get("a_id"));

        // Context menu items: 0 reads the verse's chapter, 1 saves, 2 shares.
        shadowOf(longPress(list, 1)).clickOnItem(0);
        assertEquals(AndininyActivity.class.getName(), startedScreen(results));
        assertEquals("3", prefs().getString("b_id", null));
        assertEquals("2", prefs().getString("t_id", null));

        shadowOf(longPress(list, 1)).clickOnItem(1);
        assertEquals("Voatahiry ny Matio 2, 1", ShadowToast.getTextOfLatestToast());
        // A repeat save from the results meets the same already-saved check as the reading screen.
        shadowOf(longPress(list, 1)).clickOnItem(1);
        assertEquals("Efa ao anaty tahiry ny Matio 2, 1", ShadowToast.getTextOfLatestToast());

        shadowOf(longPress(list, 1)).clickOnItem(2);
        Intent chooser = shadowOf(results).getNextStartedActivity();
        // Sharing goes through a chooser, and the send intent sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(" \nhttp://verses.example/boky/Matio/2/1"));
    }
}
