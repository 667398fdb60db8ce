/*
 * Shows a search form whose query text, chapter field and book choice are restored from the
 * "baiboly" shared preferences when the screen opens. The book spinner is filled from
 * DatabaseHelper.getBookList by the loadSpinnerData task, and the spinner's listener keeps
 * searchBoky and searchPosition current. The keyboard's search key and the search button both run
 * doSearch. doSearch writes all four values back to the same preferences and then opens
 * VokanyActivity with an Intent that carries no extras.
 */
package org.fenbevo.baibolydiem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Fitadiavana
 *
 */
public class FitadiavanaActivity extends BaseActivity {

	/**
	 * Created anew on each loadSpinnerData run and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	/**
	 * Kept as a field rather than a local so onDestroy can close it; it stays null until the
	 * spinner load has run.
	 */
	private DatabaseHelper db;
	private String searchText;
	private String searchBoky;
	private String searchToko;
	/**
	 * Index of the chosen spinner entry, where 0 is the all-books entry, so the default of 0
	 * selects all books on a first visit.
	 */
	private Integer searchPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitadiavana);

		//Get shared preferences
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly",Context.MODE_PRIVATE);
		searchText = prefs.getString("searchText", "");
		searchBoky = prefs.getString("searchBoky", "");
		searchToko = prefs.getString("searchToko", "");
		searchPosition = prefs.getInt("searchPosition", 0);

		// The task shows its dialog at once, but the spinner work is posted to the UI thread, so
		// it runs only after onCreate returns.
		new loadSpinnerData().execute();

		//Set search text from shared pref
		EditText et = (EditText) findViewById(R.id.txtSearch);
		et.setText(searchText);

		//Listen to keypress enter
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; any other action returns false so the system
				// handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(v);
					handled = true;
				}
				return handled;
			}
		});

		EditText edtToko = (EditText) findViewById(R.id.txtToko);
		edtToko.setText(searchToko);

		//Listen when click button search
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSearch(v);
			}
		});
	}

	private void doSearch(View view) {
		//Get toko value
		EditText edtToko = (EditText) findViewById(R.id.txtToko);
		searchToko = edtToko.getText().toString();

		//Get txtSearch value
		EditText edtSearch = (EditText) findViewById(R.id.txtSearch);
		searchText = edtSearch.getText().toString();

		// searchBoky and searchPosition are not read from the form here; they hold whatever the
		// spinner listener last set, or the restored values if the book was never changed.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("searchText", searchText);
		editor.putString("searchBoky", searchBoky);
		editor.putString("searchToko", searchToko);
		editor.putInt("searchPosition", searchPosition);
		// commit writes synchronously, so the preferences already hold the new values when
		// VokanyActivity starts.
		editor.commit();

		Intent intent = new Intent (this, VokanyActivity.class);
		startActivity(intent);
	}


	class loadSpinnerData extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 **/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FitadiavanaActivity.this);
			pDialog.setMessage("Andraso kely ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Array from Database
		 **/
		protected String doInBackground(String... args) {
			// The Runnable sets up the Spinner, which may only be changed on the UI thread, so the
			// database query also runs there; the background thread only posts it and returns
			// null.
			FitadiavanaActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						db = new DatabaseHelper(FitadiavanaActivity.this);
						Cursor c = db.getBookList();
						int i = 1;
						Spinner s = (Spinner) findViewById(R.id.spinner);
						// One slot more than the cursor has rows, because slot 0 holds the "[Boky
						// rehetra]" entry with an empty value; with 3 books the array has 4
						// entries and the books fill indexes 1 to 3.
						SpinnerData[] datas = new SpinnerData[c.getCount() + 1];
						datas[0] = new SpinnerData("[Boky rehetra]", "");

						final SpinnerData items[] = datas;

						// loop through all books and add to array
						if (c.moveToFirst()) {
							do {
								datas[i++] = new SpinnerData(c.getString(c.getColumnIndexOrThrow("b_sname")), c.getString(c.getColumnIndexOrThrow("b_id")));
							} while (c.moveToNext());
						}

						//close the cursor
						c.close();

						ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(FitadiavanaActivity.this, android.R.layout.simple_spinner_item, items);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						s.setAdapter(adapter);
						// onclick spinner
						s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
								// The spinner position indexes straight into items because the
								// adapter was built from the same array.
								SpinnerData d = items[i];
								searchBoky = d.getValue();
								searchPosition = i;
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {
							}
						});
						//Set position from shared pref
						s.setSelection(searchPosition);

				} catch (Exception e) {
						// Any failure while loading, such as a missing column, is only logged, and
						// the screen stays open with whatever spinner setup was reached.
						Log.e("SearchForm l.160", e.toString());
					}
				}
			});

			return null;
		}

		/**
		 * After completing background task, disable progress dialog
		 **/
		protected void onPostExecute(String args) {
			// The dialog is dismissed through the main thread's queue after the Runnable posted
			// above, so the spinner is filled before it closes.
			pDialog.dismiss();
		}
	}

	/**
	 * Spinner Data Model
	 */
	class SpinnerData {
		String value;
		String spinnerText;

		public SpinnerData(String spinnerText, String value) {
			this.spinnerText = spinnerText;
			this.value = value;
		}

		public String getSpinnerText() {
			return spinnerText;
		}

		public String getValue() {
			return value;
		}

		/**
		 * ArrayAdapter shows each item through toString, so the spinner lists spinnerText while
		 * value stays hidden.
		 */
		@Override
		public String toString() {
			// What to display in the Spinner list.
			return this.spinnerText;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// db stays null if the spinner load never created it.
		if (db != null)
			db.close();
	}
}
