/*
 * Reads the MaintenanceProvider that MaintenanceReserveActivity passes under its ARGS_DEALER key,
 * and fills the title and three TextViews from it once, in onCreate. Nothing is refreshed
 * afterwards. The coordinates are turned into strings with String.valueOf before they go into the
 * location mask.
 */
package com.dorrorel.kc.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.MaintenanceProviderSet.MaintenanceProvider;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;

/**
 * Shows where a dealer is: its name, address and coordinates, from the "dealer" extra.
 */
public class MapActivity extends BasicSwipeBackActionBarActivity {

	public static final String TAG = MapActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// The extra is required: getSerializableExtra returns null when it is absent, and
		// dealer.getName() on the next line then throws.
		MaintenanceProvider dealer = (MaintenanceProvider) getIntent().getSerializableExtra(MaintenanceReserveActivity.ARGS_DEALER);
		setTitle(dealer.getName());
		((TextView) findViewById(R.id.text_map_name)).setText(dealer.getName());
		((TextView) findViewById(R.id.text_map_address)).setText(getString(R.string.label_address_mask, dealer.getAddress()));
		((TextView) findViewById(R.id.text_map_location)).setText(getString(R.string.label_location_mask,
				String.valueOf(dealer.getLatitude()), String.valueOf(dealer.getLongitude())));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Returning true marks the up press as handled, so the superclass never sees it;
				// other items go on to the superclass.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
