/*
 * Base activity of the app. The action bar's home shows as a button (the up arrow, or on the main
 * screen the drawer's icon, AppTheme.Main). Like BasicFragment, it adds the shared enter and exit
 * transition to every activity launch it makes.
 */
package com.dorrorel.kc.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dorrorel.kc.R;

public class BasicActionBarActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setAnim();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        setAnim();
    }

    protected void setAnim() {
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

}
