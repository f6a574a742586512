/*
 * About screen, opened from the settings' about row: shows the app name and version, and replays
 * the introduction pages. ActivityIntroduce started with "isAboutStart" only finishes at its end,
 * which returns here.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;

public class ActivityConfigAbout extends BasicSwipeBackActionBarActivity implements View.OnClickListener {

    /**
     * Boolean extra read by ActivityIntroduce.
     */
    private static final String ARGS_ABOUT_START = "isAboutStart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_about);
        setTitle(R.string.text_config_about);

        TextView textVersion = (TextView) findViewById(R.id.text_about_version);
        textVersion.setText(getString(R.string.text_about_version_mask, KCApplication.getVersionName()));
        findViewById(R.id.view_about_introduce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_about_introduce) {
            Intent intent = new Intent(this, ActivityIntroduce.class);
            intent.putExtra(ARGS_ABOUT_START, true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
