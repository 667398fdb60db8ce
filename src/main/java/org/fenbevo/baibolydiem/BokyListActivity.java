/*
 * Lists the books under testament headings and opens the chapter list for a tapped book. The
 * AsyncTask shows a progress dialog and then posts the book query and adapter setup to the UI
 * thread. The tap handler stores the chosen book's id and name in the "baiboly" preferences before
 * starting TokoListActivity; AndininyActivity later reads b_id from the same preferences.
 */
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

public class BokyListActivity extends BaseActivity  {
	
	private ProgressDialog pDialog;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boky_list);
				
		// The task's runnable is posted to the main thread, which cannot run it until onCreate
		// returns, so lv is assigned before the adapter is set.
		new loadBokyList().execute();
				
		lv = (ListView) findViewById(R.id.lstBoky);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        String b_id = ((TextView) view.findViewById(R.id.b_id)).getText().toString();
		        String b_sname = ((TextView) view.findViewById(R.id.b_sname)).getText().toString();

		        // Header rows hold only b_test, and SimpleAdapter writes empty text for a missing
		        // key, so tapping a header does nothing.
		        if (!b_id.isEmpty()) {
		            Intent in = new Intent(getApplicationContext(), TokoListActivity.class);
		            SharedPreferences prefs = getApplicationContext().getSharedPreferences("baiboly", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = prefs.edit();
		            editor.putString("b_id", b_id);
		            editor.putString("b_sname", b_sname);
		            // commit writes synchronously, so the choice is stored before the next screen
		            // starts.
		            editor.commit();

		            startActivity(in);
		        }
	        }
        });

	}
	

	class loadBokyList extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BokyListActivity.this);
			pDialog.setMessage("Mandahatra ny boky ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			
			// The query and the adapter build run on the main thread; the background thread only
			// posts them.
			runOnUiThread(new Runnable() {
				public void run() {
					DatabaseHelper db = new DatabaseHelper(BokyListActivity.this);
					ArrayList<HashMap<String, Object>> bokyList = db.getBookArrayList();
					db.close();
					
					ListAdapter adapter = new SimpleAdapter(
							BokyListActivity.this, bokyList,
							R.layout.row_boky,
							new String[] { "b_num", "b_id","b_sname","b_test"},
							new int[] { R.id.b_num, R.id.b_id, R.id.b_sname, R.id.b_test});
					
					lv.setAdapter(adapter);
				}
			});
			
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			pDialog.dismiss();
		}
		
	}

}
