/*
 * Covers the reading path. The book list saves b_id and b_sname and opens the chapter list. A
 * chapter tap saves t_id and opens the verse screen, which loads a built HTML page into a WebView.
 * The screens pass choices through shared preferences, so each test seeds them before open. A
 * verse is tapped by sending its id to the page's WebChromeClient as a console message, which
 * raises the save and share dialog.
 */
package org.fenbevo.baibolydiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 2 to 5: book list, chapter list, reading a chapter, verse actions. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTest {

    @Test
    public void bookListHasTestamentHeadersAndNumberedBooks() {
        BokyListActivity screen = open(BokyListActivity.class);
        ListView list = screen.findViewById(R.id.lstBoky);
        String[] rows = {"Testamenta Taloha", "1. Jenezy", "2. Eksodosy", "Testamenta Vaovao", "3. Matio", "4. Jaona"};
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
            // Header rows carry b_test and book rows carry b_num and b_sname, so the key decides
            // which text a row shows; b_num already ends with its dot.
            String shown = row.containsKey("b_num") ? row.get("b_num") + " " + row.get("b_sname") : (String) row.get("b_test");
            assertEquals(rows[i], shown);
        }

        // Position 4 is "3. Matio", after two books and two headers, so the saved b_id is the
        // book's value and not its list position.
        tap(list, 4);
        assertEquals("3", prefs().getString("b_id", null));
        assertEquals("Matio", prefs().getString("b_sname", null));
        assertEquals(TokoListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chapterListShowsEachChapterAndOpensIt() {
        prefs().edit().putString("b_id", "3").putString("b_sname", "Matio").commit();
        TokoListActivity screen = open(TokoListActivity.class);
        assertEquals("Matio", screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.lstToko);
        assertEquals(2, list.getCount());
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("1", first.get("t_toko"));
        assertEquals("Ny bokin'ny firazanan'i Jesosy Kristy....", first.get("t_intro"));

        // Row 1 stores "2", so t_id holds the chapter's value and not the row index.
        tap(list, 1);
        assertEquals("2", prefs().getString("t_id", null));
        assertEquals(AndininyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chapterIsAnHtmlPageWithItsVersesAndParagraphs() throws Exception {
        // Only the ids are seeded, yet the title must be Matio, so this screen is expected to find
        // the book name from b_id itself.
        prefs().edit().putString("b_id", "3").putString("t_id", "2").commit();
        AndininyActivity screen = open(AndininyActivity.class);
        assertEquals("Matio", screen.getTitle().toString());
        WebView page = screen.findViewById(R.id.webView);
        // With the asset folder as the base URL, the page's relative links to the stylesheet and
        // scripts resolve.
        assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3 class='toko'>Matio 2</h3>"));
        // A verse span's id is its database id (25), not its number (1); that id is what a verse
        // tap sends back.
        assertTrue(html.contains("<sup>1</sup><span id='25' class='and'>Ary rehefa teraka tany Betlehema"));
        // A paragraph break closes the open p element before the next verse number.
        assertTrue(html.contains("</p><p> <sup>4</sup><span id='28' class='and'>"));
        for (String asset : new String[] {"baiboly.css", "js/jquery.js", "js/app.js"}) {
            assertTrue(html.contains(asset));
            // AssetManager.open throws when a file is absent, so this proves every asset the page
            // links to exists.
            screen.getAssets().open(asset).close();
        }

        // A chapter with no verses still loads a page, and that page carries the not-found text.
        prefs().edit().putString("t_id", "99").commit();
        String empty = shadowOf((WebView) open(AndininyActivity.class).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(empty.contains("Tsy hita ny lahatsoratra"));
    }

    @Test
    public void tappedVerseCanBeSavedOnceAndShared() {
        prefs().edit().putString("b_id", "3").putString("t_id", "2").commit();
        AndininyActivity screen = open(AndininyActivity.class);
        WebChromeClient page = shadowOf((WebView) screen.findViewById(R.id.webView)).getWebChromeClient();

        // The message text is the verse id; from it the dialog title is built as book, chapter,
        // comma, verse number.
        page.onConsoleMessage(new ConsoleMessage("25", "", 0, ConsoleMessage.MessageLevel.LOG));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Matio 2, 1", shadowOf(dialog).getTitle().toString());
        // Item 0 saves the verse; the toast and isFavorite returning 1 both confirm the save.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("Voatahiry ny Matio 2, 1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new FavoriteDb(screen).isFavorite("25"));

        // Saving the same id a second time must show the already-saved toast instead of the saved
        // one.
        page.onConsoleMessage(new ConsoleMessage("25", "", 0, ConsoleMessage.MessageLevel.LOG));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Efa ao anaty tahiry ny Matio 2, 1", ShadowToast.getTextOfLatestToast());

        page.onConsoleMessage(new ConsoleMessage("25", "", 0, ConsoleMessage.MessageLevel.LOG));
        // Item 1 shares. The started intent wraps the send intent, whose text is the reference,
        // the verse text, a space and a newline, then the verse's web link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Matio 2, 1: Ary rehefa teraka tany Betlehema Jesosy, dia, indro, nisy Magy avy tany atsinanana. \n"
                + "http://verses.example/boky/Matio/2/1", shared.getStringExtra(Intent.EXTRA_TEXT));

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Text that is not a verse id is ignored: no new dialog opens and nothing is started.
        page.onConsoleMessage(new ConsoleMessage("no verse", "", 0, ConsoleMessage.MessageLevel.LOG));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
