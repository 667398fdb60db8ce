/*
 * Shows one page of verse search results at a time: a loader reads the search text, book and
 * chapter from the "baiboly" shared preferences, counts the matches and fills the list with
 * `limit` rows starting at offset `start`. The Prev and Next buttons sit in the list's header and
 * footer; they move `start` by one page and run the loader again. Long-pressing a row opens a menu
 * that can open the whole chapter, save the verse as a favorite or share it as text. Both database
 * helpers are held in fields so onDestroy can close them.
 */
package org.fenbevo.baibolydiem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class VokanyActivity extends BaseActivity {

	TextView tv;
	Button btnPrev;
	Button btnNext;
	ListView lv;
	LinearLayout layPrev, layNext;
	DatabaseHelper db;
	private ProgressDialog pDialog;
	String searchText;
	String searchBoky;
	String searchToko;
	View selectedView;
	/**
	 * `start` is the offset of the first row on the current page and changes only in steps of
	 * `limit`. `total` is the match count from the last load, and it decides whether Next is
	 * shown.
	 */
	int start = 0;
	int limit = 20;
	int total = 0;
	
	FavoriteDb fdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vokany);
		setTitle("Fitadiavana");
		tv = (TextView) findViewById(R.id.txtResult);
		// The loader posts its work to the UI thread, so that work runs only after onCreate
		// returns, by which time `lv` and both buttons exist.
		new loadVokanyList().execute();
		lv = (ListView) findViewById(R.id.lstResult);
		btnPrev = new Button(this);
		btnPrev.setGravity(Gravity.CENTER);
		btnPrev.setText("< Mialoha");
		btnPrev.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnPrev.setTextAppearance(this, R.style.nav_button);
		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Prev is visible only when start >= limit, so `start` never drops below zero; for
				// example, 20 becomes 0.
				start -= limit;
				new loadVokanyList().execute();
			}

		});
		layPrev = new LinearLayout(this);
		layPrev.setOrientation(LinearLayout.VERTICAL);
		layPrev.addView(btnPrev);

		btnNext = new Button(this);
		btnNext.setGravity(Gravity.CENTER);
		btnNext.setText("Manaraka >");
		btnNext.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnNext.setTextAppearance(this, R.style.nav_button);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Next is visible only when start + limit < total; with 45 matches the pages start
				// at 0, 20 and 40, and at 40 the check 60 < 45 fails, so Next is hidden.
				start += limit;
				new loadVokanyList().execute();
			}

		});
		layNext = new LinearLayout(this);
		layNext.setOrientation(LinearLayout.VERTICAL);
		layNext.addView(btnNext);

		// The header takes list position 0, so row positions are shifted by one; getItemAtPosition
		// accounts for this when it maps a position back to a row map.
		lv.addHeaderView(layPrev);
		lv.addFooterView(layNext);

		registerForContextMenu(lv);

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
			
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The row is the map the loader built, and it is keyed by the names used in the
	    // SimpleAdapter.
	    AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	    
	    @SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) lv.getItemAtPosition(info.position);
	    
	    menu.setHeaderTitle(row.get("a_boky") + " " + row.get("a_toko") + ", " + row.get("a_and"));
	    // Item ids 1 to 3 are handled in onContextItemSelected; id 4 falls through to the default
	    // case and does nothing.
	    menu.add(Menu.NONE, 1, 0, "Vakio manontolo ny toko: " + row.get("a_toko"));
	    menu.add(Menu.NONE, 2, 0, "Tehirizina");
	    menu.add(Menu.NONE, 3, 1, "Zaraina");
	    menu.add(Menu.NONE, 4, 2, "Aoka ihany");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    @SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) lv.getItemAtPosition(info.position);
	    String a_id = row.get("a_id");
	    String a_boky = row.get("a_boky");
	    String a_toko = row.get("a_toko");
	    String a_and  = row.get("a_and");
	    String a_text = row.get("a_text");
	    String a_bid  = row.get("b_id");
	    
	    String a_title = a_boky + " " + a_toko + ", " + a_and;
	    // Spaces in the book name become '+' in the link path.
	    String a_link = "http://verses.example/boky/" +	a_boky.replace(" ", "+") + "/" + a_toko + "/" + a_and;
	    
	    Intent in;
	    
		switch(item.getItemId()){
		case 1: //vakio manontolo					
			// The intent carries no extras; the chapter id and its book id are passed only through
			// the preferences written below.
			HashMap<String, String> toko = db.getTokoByAid(a_id);
			in = new Intent(getApplicationContext(), AndininyActivity.class);
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("t_id", toko.get("t_id"));
			editor.putString("b_id", toko.get("t_b_id"));
			// commit writes synchronously, so the values are stored before the next activity
			// starts.
			editor.commit();
			startActivity(in);
			break;
		case 2: // tehirizina tsiroaroa
			// Kept in a field so that onDestroy can close it.
			fdb = new FavoriteDb(this);
			// A result of 0 means the verse is not saved yet; any other value shows the "already
			// stored" toast, so a verse is never saved twice.
			if(fdb.isFavorite(a_id) == 0){
				fdb.saveFavorite(a_id, a_boky, a_toko, a_and, a_text, a_bid);
				Toast.makeText(getApplicationContext(), "Voatahiry ny " + a_title, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Efa ao anaty tahiry ny " + a_title, Toast.LENGTH_LONG).show();
			}			
			break;
		case 3:				
			Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text has the form "title: verse text", then a line break and the link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, a_title + ": " + a_text + " \n" + a_link);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
			break;
		default:
				
		}	
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // `db` stays null if no load has run yet; each successful load has already closed it once.
	  if(db != null){
		  db.close();
	  }
	  
	  if(fdb != null){
		  fdb.close();
	  }
	}

	/**
	 * onPreExecute shows a dialog that cannot be cancelled; doInBackground only posts the database
	 * and view work to the UI thread and returns.
	 */
	class loadVokanyList extends AsyncTask<String, String, String> {

		/**
		 * Affichage de la progress dialog avant de commencer
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mettre en place la progress dialog
			pDialog = new ProgressDialog(VokanyActivity.this);
			pDialog.setMessage("Mandahatra ny andininy ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false); // ne pas fermer la fenetre
			pDialog.show();
		}

		/**
		 * Demarrer le traitement
		 * */
		protected String doInBackground(String... args) {
			// le chargement se fait sur le thread de l'interface
			runOnUiThread(new Runnable() {
				public void run() {

					// Each load creates a new helper and replaces the field.
					db = new DatabaseHelper(VokanyActivity.this);
					HashMap<String, String> row;
					Cursor c;

					SharedPreferences prefs = getApplicationContext()
							.getSharedPreferences("baiboly", Context.MODE_PRIVATE);
					// A missing key becomes an empty string, which is passed unchanged to both the
					// count and the page query.
					searchText = prefs.getString("searchText", "");
					searchBoky = prefs.getString("searchBoky", "");
					searchToko = prefs.getString("searchToko", "");

					total = db.getAndininyCount(searchText, searchBoky,
							searchToko);
					// With no matches, the list is hidden and a message is shown; the old adapter
					// is left in place.
					if (total > 0) {
						try {
							c = db.getAndininy(searchText, searchBoky,
									searchToko, limit, start);
							// An empty page leaves the previous adapter unchanged, but the count
							// text below is still updated.
							if (c.moveToFirst()) {
								String a_id;
								String b_id;
								String a_boky;
								String a_toko;
								String a_and;
								String a_text;

								ArrayList<HashMap<String, String>> rList = new ArrayList<HashMap<String, String>>();
								do {
									row = new HashMap<String, String>();
									a_id = c.getString(c
											.getColumnIndexOrThrow("a_id"));
									// The column "a_bid" is stored under the key "b_id", and the
									// columns "b_sname", "b_toko", "b_and" and "b_text" go to the
									// "a_" keys; the context menu reads these keys.
									b_id = c.getString(c
											.getColumnIndexOrThrow("a_bid"));
									a_boky = c
											.getString(c
													.getColumnIndexOrThrow("b_sname"));
									a_toko = c.getString(c
											.getColumnIndexOrThrow("b_toko"));
									a_and = c.getString(c
											.getColumnIndexOrThrow("b_and"));
									a_text = c
											.getString(c
													.getColumnIndexOrThrow("b_text"));

									row.put("a_id", a_id);
									row.put("b_id", b_id);
									row.put("a_boky", a_boky);
									row.put("a_toko", a_toko);
									row.put("a_and", a_and);
									row.put("a_text", a_text);
									rList.add(row);
								} while (c.moveToNext());
								lv.setVisibility(View.VISIBLE);
								// The key array and the view id array are paired by position, so
								// their order must match.
								ListAdapter adapter = new SimpleAdapter(
										VokanyActivity.this,
										rList,
										R.layout.row_andininy,
										new String[] { "a_id", "a_boky",
												"a_toko", "a_and", "a_text",
												"b_id" }, new int[] {
												R.id.a_id, R.id.a_boky,
												R.id.a_toko, R.id.a_and,
												R.id.a_text, R.id.b_id });
								lv.setAdapter(adapter);

							}
							c.close();
							db.close();
							tv.setText("Andininy hita : " + total);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						tv.setText("Tsy nisy andininy hita.");
						lv.setVisibility(View.GONE);
					}
					// This runs even when total is 0; with start at 0, both buttons are hidden.
					if (start >= limit) {
						btnPrev.setVisibility(View.VISIBLE);
					} else {
						btnPrev.setVisibility(View.GONE);
					}

					if (start + limit < total) {
						btnNext.setVisibility(View.VISIBLE);
					} else {
						btnNext.setVisibility(View.GONE);
					}
				}
			});

			return null;
		}

		/**
		 * Fermeture de la progress dialog
		 * **/
		protected void onPostExecute(String args) {
			// Called on the UI thread once doInBackground has returned.
			pDialog.dismiss();
		}

	}
}
