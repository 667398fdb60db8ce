/*
 * Shows one chapter of verses in a WebView and acts on a verse the reader taps. onCreate reads the
 * book and chapter ids from the "baiboly" preferences and gets that chapter's verses from
 * DatabaseHelper. It builds an HTML page with one span per verse and loads it against the asset
 * folder. The page script writes a tapped verse's id to the console. The Chrome client takes that
 * id, looks the verse up and opens a dialog that saves it through FavoriteDb or shares it as text.
 */
package org.fenbevo.baibolydiem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AndininyActivity  extends BaseActivity {

    /**
     * Shared by the page build and each verse lookup; the console callback replaces it with a new
     * helper, so onDestroy closes whichever one was set last.
     */
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_andininy);
        // Keeps the screen awake while the chapter is being read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("Ny Baiboly Masina");

        WebView wv = (WebView) findViewById(R.id.webView);
        wv.getSettings().setSupportZoom(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.getSettings().setBuiltInZoomControls(true);

        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);


        wv.getSettings().setJavaScriptEnabled(true);

        // This title stays only when the chapter has no verses; otherwise the book name set after
        // the loop replaces it.
        setTitle("Baiboly");
        // The page's script reports the id of a tapped verse through the console
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Every console message is taken as a verse id; a message that matches no row only
                // logs "no data" below.
                final String a_id = cm.message();
                final FavoriteDb fdb = new FavoriteDb(AndininyActivity.this);
                final Context context = AndininyActivity.this;
                // Choices by index: 0 saves, 1 shares, and 2 has no case in the switch, so picking
                // it only closes the list.
                final  String items[]= {"Tehirizina","Zaraina...","Aoka ihany"};

                try {
                    db = new DatabaseHelper(context);

                    Cursor c = db.getAndininyById(a_id);
                    if (c.moveToFirst()) {
                        final String a_boky = c.getString(c.getColumnIndexOrThrow("b_sname"));
                        final String a_toko = c.getString(c.getColumnIndexOrThrow("b_toko"));
                        final String a_and = c.getString(c.getColumnIndexOrThrow("b_and"));
                        final String a_bid = c.getString(c.getColumnIndexOrThrow("a_bid"));
                        // For example, book "Jaona", chapter 3 and verse 16 give the title "Jaona
                        // 3, 16", and the link replaces spaces in the book name with "+", so "1
                        // Jaona" becomes "1+Jaona".
                        final String a_title = a_boky + " " + a_toko + ", " + a_and;
                        final String a_text = c.getString(c.getColumnIndexOrThrow("b_text"));
                        final String a_link = "http://verses.example/boky/" + a_boky.replace(" ", "+")  + "/" + a_toko + "/" + a_and;

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(a_title)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        switch (item) {
                                            case 0:
                                                // isFavorite returns how many saved rows have this
                                                // id, so 0 means not yet saved; FavoriteDb uses the
                                                // verse id as the row key, so saving twice would
                                                // fail on that key.
                                                if (fdb.isFavorite(a_id) == 0) {
                                                    fdb.saveFavorite(a_id,a_boky,a_toko,a_and,a_text,a_bid);
                                                    Toast.makeText(AndininyActivity.this, "Voatahiry ny " + a_title, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(AndininyActivity.this, "Efa ao anaty tahiry ny " + a_title, Toast.LENGTH_LONG).show();
                                                }

                                                break;
                                            case 1:
                                                Intent sendIntent = new Intent();
                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, a_title + ": " + a_text + " \n" + a_link);
                                                sendIntent.setType("text/plain");
                                                // The chooser lists every app that accepts plain
                                                // text, under the send_to title.
                                                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                                                break;

                                        }
                                    }
                                });

                        alert.show();

                    } else {
                        Log.e("DATA", "no data");
                    }
                    // The cursor is closed before the finally block closes its helper, because the
                    // cursor reads through that helper's open database.
                    c.close();

                } catch (Exception e) {
                    // Any failure in the lookup or the dialog setup becomes a toast, and finally
                    // still closes both helpers.
                    Toast.makeText(AndininyActivity.this, "Nisy olana: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                    if (fdb != null) {
                        fdb.close();
                    }

                }
                // Returning true marks the message as handled by this client.
                return true;
            }
        });

        // BokyListActivity writes b_id when a book is tapped; both keys fall back to "1" when
        // nothing is stored yet.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
        String t_id = prefs.getString("t_id", "1");
        String b_id = prefs.getString("b_id", "1");

        db = new DatabaseHelper(this);

        String content = "<html><head>";
        // These relative script and stylesheet paths resolve against the asset base URL given at
        // load time.
        content += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><script src=\"js/jquery.js\"></script><script src=\"js/app.js\"></script><link rel='stylesheet' type='text/css' href='baiboly.css' />";

        content += "</head><body>";

        ArrayList<HashMap<String, String>> l = db.getAndininyByTid(b_id, t_id);
        String b_sname, b_toko, b_and, t_intro, b_text, b_break, a_id;

        if (!l.isEmpty()) {
            // Holds the last row's book name, which becomes the title after the loop.
            String bokyfarany = "";
            String tokofarany = "";
            for (HashMap<String, String> map : l) {
                a_id = map.get("a_id");
                b_sname = map.get("b_sname");
                b_toko = map.get("b_toko");
                b_and = map.get("b_and");
                t_intro = map.get("t_intro");
                b_break = map.get("b_break");
                b_text = map.get("b_text");
                bokyfarany = b_sname;
                // A heading is written whenever the chapter number changes; the query returns a
                // single chapter, so it appears once, before the first verse.
                if (!tokofarany.equals(b_toko)) {
                    content += "<h3 class='toko'>" + b_sname + " " + b_toko + "</h3>";
                    tokofarany = b_toko;
                    // The intro goes only before verse 1; the query returns t_intro as an empty
                    // string, so the div is empty.
                    if (b_and.equals("1")) {
                        content += "<div class='votoatiny'>" + t_intro + "</div>";
                    }
                }
                // A break flag of "1" closes the current paragraph and starts a new one before
                // this verse.
                if (b_break.equals("1")) {
                    content += "</p><p>";
                }
                // The span id carries the verse id that the page script reports back on a tap.
                content += " <sup>" + b_and + "</sup><span id='" + a_id + "' class='and'>" + b_text + "</span>";
            }
            setTitle(bokyfarany);
        } else {
            content += "Tsy hita ny lahatsoratra";
        }
        content += "</body></html>";

        try {
            // The asset base URL lets the relative paths above load; if loading throws, a plain
            // message is shown instead.
            wv.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
        } catch (Exception ex) {
            wv.loadData("Tsy hita ny hira, miala tsiny.", null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper last stored in db.
        if (db!=null) {
            db.close();
        }
    }

}
