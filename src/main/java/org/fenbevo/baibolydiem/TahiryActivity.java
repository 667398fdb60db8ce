/*
 * Lists saved verses from FavoriteDb one page of limit rows at a time, with Prev and Next buttons
 * added as the list's header and footer. Each loadTahiryList run rereads the total, pulls start
 * back if it points past the end, fills the list from that page's cursor and shows or hides both
 * buttons. The button handlers only move start by limit and leave every check to the next load. A
 * long press opens a context menu to share the verse as text with a link, or to delete it and
 * reload.
 */
package org.fenbevo.baibolydiem;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class TahiryActivity extends BaseActivity {

	DatabaseHelper db;
	FavoriteDb fdb;
	TextView tv;
	Button btnNext;
	Button btnPrev;
	LinearLayout layPrev;
	LinearLayout layNext;
	View selectedView;

	String searchText;
	String searchBoky;
	String searchToko;

	private ProgressDialog pDialog;
	ListView lv;

	/**
	 * Offset of the first row on the current page; it only moves by limit, so it stays a multiple
	 * of limit.
	 */
	int start = 0;
	int limit = 20;
	/**
	 * Row count from the last load; it is 0 until the first load runs.
	 */
	int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tahiry);

		//Text view
		tv = (TextView) findViewById(R.id.txtResult);

		//Fetch records
		fdb = new FavoriteDb(this);

		// The rows are filled by a Runnable posted to the UI thread, which runs only after
		// onCreate returns, so lv and both buttons assigned below are set by then.
		new loadTahiryList().execute();

		//Results list view
		lv = (ListView) findViewById(R.id.lstResult);

		//Prev Button
		btnPrev = new Button(this);
		btnPrev.setGravity(Gravity.CENTER);
		btnPrev.setText("< Mialoha");
		btnPrev.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnPrev.setTextAppearance(this, R.style.nav_button);

		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Load the previous page
				start = start - limit;
				// A load leaves Prev visible only when start is at least limit, so a click after a
				// load keeps start at 0 or above.
				new loadTahiryList().execute();
			}
		});

		layPrev = new LinearLayout(this);
		layPrev.setOrientation(LinearLayout.VERTICAL);
		layPrev.addView(btnPrev);

		//Next Button
		btnNext = new Button(this);
		btnNext.setGravity(Gravity.CENTER);
		btnNext.setText("Manaraka >");
		btnNext.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnNext.setTextAppearance(this, R.style.nav_button);

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Load the next page
				start = start + limit;
				// start may pass the end here; the load steps it back one page if it reaches
				// total.
				new loadTahiryList().execute();
			}
		});

		layNext = new LinearLayout(this);
		layNext.setOrientation(LinearLayout.VERTICAL);
		layNext.addView(btnNext);

		//Listview setup
		lv.addHeaderView(layPrev);
		// The header and footer are added before any adapter is set, as older Android versions
		// require, and they count as list positions, so position 0 is the Prev row.
		lv.addFooterView(layNext);

		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// info.position and getItemAtPosition both count the header row, so the returned map is
		// the pressed row's own data.
		HashMap<String, String> row = (HashMap<String, String>) lv.getItemAtPosition(info.position);
		menu.setHeaderTitle(row.get("a_boky") + " " + row.get("a_toko") + ", " + row.get("a_and"));
		// onContextItemSelected handles item ids 1 and 2; id 3 matches no case and only closes the
		// menu.
		menu.add(Menu.NONE, 1, 0, "Zaraina");
		menu.add(Menu.NONE, 2, 1, "Fafaina");
		menu.add(Menu.NONE, 3, 2, "Aoka ihany");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final HashMap<String, String> row = (HashMap<String, String>) lv.getItemAtPosition(menuInfo.position);
		String a_id = row.get("a_id");
		String a_boky = row.get("a_boky");
		String a_toko = row.get("a_toko");
		String a_and = row.get("a_and");
		String a_text = row.get("a_text");
		String a_title = a_boky + " " + a_toko + ", " + a_and;
		// Spaces in the book name become plus signs so the name fits one URL path segment; for
		// example, a book "A B" with chapter 3 and verse 16 gives .../boky/A+B/3/16.
		String a_link = "http://verses.example/boky/" + a_boky.replace(" ", "+") + "/" + a_toko + "/" + a_and;

		switch (item.getItemId()) {
			case 1:
				// The shared text is the title, a colon and the verse text, with the link on its
				// own line.
				String textToSend = a_title + ": " + a_text + " \n" + a_link;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
				sendIntent.setType("text/plain");
				// createChooser always asks which app to use and shows the send_to string as its
				// title.
				startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
				break;
			case 2:
				//Remove from DB
				fdb.removeFavorite(a_id);
				Toast.makeText(getApplicationContext(), "Voafafa tao anaty tahiry ny " + a_title, Toast.LENGTH_LONG).show();
				// The reload reads total again, which updates the count text and the Next button,
				// and steps back a page that the delete left empty.
				new loadTahiryList().execute();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	class loadTahiryList extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 **/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TahiryActivity.this);
			pDialog.setMessage("Mandahatra ny andininy ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Array from Database
		 **/
		protected String doInBackground(String... args) {
			TahiryActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					total = fdb.getAndininyCount();
					// Pulls start back one page when it sits at or past the end, which a delete
					// can cause: with total 21 and start 20, deleting the only row on that page
					// leaves total 20, so start becomes 0. While start is below limit it is never
					// changed.
					if (start >= limit && start >= total) {
						start = start - limit;
					}
					if (total > 0) {
						// Getting list from database
						try {
							Cursor c = fdb.getFavoriteList(limit, start);
							// looping through all rows and adding to list
							if (c.moveToFirst()) {
								ArrayList<HashMap<String, String>> rList = new ArrayList<HashMap<String, String>>();
								do {
									// creating new HashMap
									HashMap<String, String> map = new HashMap<String, String>();
									// adding each child node to HashMap key => value
									map.put("a_id", c.getString(c.getColumnIndexOrThrow("a_id")));
									// The cursor column a_bid is stored under the key b_id, which
									// the adapter below maps to R.id.b_id.
									map.put("b_id", c.getString(c.getColumnIndexOrThrow("a_bid")));
									map.put("a_boky", c.getString(c.getColumnIndexOrThrow("a_boky")));
									map.put("a_toko", c.getString(c.getColumnIndexOrThrow("a_toko")));
									map.put("a_and", c.getString(c.getColumnIndexOrThrow("a_and")));
									map.put("a_text", c.getString(c.getColumnIndexOrThrow("a_text")));
									// adding HashList to ArrayList
									rList.add(map);
								} while (c.moveToNext());

								// Shown again because an earlier load with no saved verses may
								// have hidden it.
								lv.setVisibility(View.VISIBLE);
								ListAdapter adapter = new SimpleAdapter(TahiryActivity.this, rList,
										R.layout.row_andininy, new String[]{"a_id", "a_boky", "a_toko",
										"a_and", "a_text", "b_id"}, new int[]{R.id.a_id,
										R.id.a_boky, R.id.a_toko,
										R.id.a_and, R.id.a_text, R.id.b_id});
								// Setting result list adapter
								lv.setAdapter(adapter);
							}

							//close the cursor
							c.close();
							fdb.close();

							tv.setText("Andininy voatahiry : " + total);
						} catch (Throwable e) {
							// A failure is only printed; the list and count text keep their
							// previous content, but the button checks below still run.
							e.printStackTrace();
						}
					} else {
						tv.setText("Tsy nisy andininy voatahiry.");
						// Hiding the list also hides its Prev and Next rows.
						lv.setVisibility(View.GONE);
					}

					//Show or hide prev / next button
					if (start >= limit) {
						// Prev shows from the second page on, that is once start reaches limit.
						btnPrev.setVisibility(View.VISIBLE);
					} else {
						btnPrev.setVisibility(View.GONE);
					}
					// Next shows only if rows remain past this page: with total 45, start 20 gives
					// 40, below 45, so it shows, while start 40 gives 60, so it hides.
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
		 * After completing background task, disable progress dialog
		 **/
		protected void onPostExecute(String args) {
			// This and the Runnable both run through the main thread's queue, and the Runnable is
			// queued first, so the list is filled before the dialog closes.
			pDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
		if (fdb != null)
			fdb.close();
	}


}
