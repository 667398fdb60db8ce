/*
 * A static about screen that takes the back arrow from BaseActivity and only inflates its layout.
 */
package org.fenbevo.baibolydiem;

import android.os.Bundle;

/**
 * Shows the app's name and a line about it.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
