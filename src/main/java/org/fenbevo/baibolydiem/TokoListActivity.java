package org.fenbevo.baibolydiem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists all Toko
 *
 */
public class TokoListActivity extends BaseActivity {

	String b_sname;
	String b_id;
	private ProgressDialog pDialog;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toko_list);

		//Read the selected book from shared preferences
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
		// The book comes from preferences. "1" and "Jenezy" are used when nothing was stored.
		b_id = prefs.getString("b_id", "1");
		b_sname = prefs.getString("b_sname", "Jenezy");
		setTitle(b_sname);

		// Listview Data
		new loadTokoList().execute();

		//Results list view
		lv = (ListView) findViewById(R.id.lstToko);

		/**
		 * Listening to single item
		 */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// So after finding that we are going to access the currently touched element
				TextView t = (TextView) view.findViewById(R.id.t_id);
				//Grab the selected ID
				String t_id = t.getText().toString();
				//Start the activity
				Intent in = new Intent(getApplicationContext(), AndininyActivity.class);
				 /*Shared Preferences*/
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
				// The chapter id comes from the row's t_id view, not the position. It reaches
				// AndininyActivity through the "t_id" preference, which commit() writes before
				// startActivity.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("t_id", t_id); //Add each variable that we need
				editor.commit();
				//Start activity
				startActivity(in);

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);

		state.putString("b_id", b_id);
	}


	/**
	 * Background Async Task to Load all Toko List under BackGround Thread
	 * */
	class loadTokoList extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TokoListActivity.this);
			pDialog.setMessage("Mandahatra ny boky ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Array from Database
		 * */
		protected String doInBackground(String... args) {
			// This runs on the UI thread after onCreate returns, so lv is assigned. The adapter
			// must bind "t_id" to R.id.t_id because the click handler reads the id from that view.
			TokoListActivity.this.runOnUiThread(new Runnable() {
				public void run() {

					//Activate database
					DatabaseHelper db = new DatabaseHelper(TokoListActivity.this);

					// getting the toko list of the book from the database
					ArrayList<HashMap<String, String>> tokoList = db.getTokoList(b_id);

					//close database
					db.close();

					/**
					 * Updating toko data into ListView
					 * */
					ListAdapter adapter = new SimpleAdapter(
							TokoListActivity.this, tokoList,
							R.layout.row_toko, new String[] { "t_toko", "t_id", "t_intro"}, new int[] {
									R.id.t_toko, R.id.t_id,  R.id.t_intro });

					// updating listview
					lv.setAdapter(adapter);
				}
			});
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String args) {
			// dismiss the dialog after getting all toko
			pDialog.dismiss();
		}
	}

}
