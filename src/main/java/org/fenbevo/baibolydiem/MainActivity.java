/*
 * Home screen whose handlers each open one other screen with a plain Intent that carries no
 * extras.
 */
package org.fenbevo.baibolydiem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Disable back arrow from actionbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    /**
     * The handlers are public and take a View, the signature Android needs for methods named in a
     * layout's onClick attribute; nothing in this class calls them.
     */
    public void displayBokyListActivity(View view) {
        Intent intent = new Intent(this, BokyListActivity.class);
        startActivity(intent);
    }

    public void displayFitadiavanaActivity(View view) {
        Intent intent = new Intent(this, FitadiavanaActivity.class);
        startActivity(intent);
    }

    public void displayTahiryActivity(View view) {
        Intent intent = new Intent(this, TahiryActivity.class);
        startActivity(intent);
    }

    public void displayInfoActivity(View view) {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

}
