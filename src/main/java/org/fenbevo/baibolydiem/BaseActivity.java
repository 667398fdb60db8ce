/*
 * Gives every subclass an action-bar up arrow and makes that arrow finish the screen, so the user
 * returns to whatever activity started it rather than to a declared parent; subclasses must call
 * super.onCreate before using the bar.
 */
package org.fenbevo.baibolydiem;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Every screen extends it: the action bar shows a back arrow that returns to the screen before.
 * MainActivity turns the arrow off.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish pops this activity off the back stack, which is why the arrow never builds a
            // new intent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
