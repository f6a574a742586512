/*
 * Connects a MaintenanceProviderAdapter.ViewHolder to the views of one row. inject looks up six
 * views by ID and stores them in the holder's fields. It also routes clicks on the map image and
 * on the telephone reservation view to the holder's map and reserveByTelephone methods. reset
 * clears the same six fields.
 */
package com.dorrorel.kc.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.dorrorel.kc.R;

public class MaintenanceProviderAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.dorrorel.kc.ui.adapter.MaintenanceProviderAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the ID is missing from the source, and the text names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.text_name, "field 'textName'");
    target.textName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_address, "field 'textAddress'");
    target.textAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_telephone, "field 'textTelephone'");
    target.textTelephone = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_distance, "field 'textDistance'");
    target.textDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_map, "field 'imageMap' and method 'map'");
    target.imageMap = (ImageView) view;
    // The listener calls back into target, so clicks reach the holder this row was injected into.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.map(view);
        }
      });
    view = finder.findRequiredView(source, R.id.view_reserve_by_telephone, "field 'viewReserveByTelephone' and method 'reserveByTelephone'");
    target.viewReserveByTelephone = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.reserveByTelephone(view);
        }
      });
  }

  public static void reset(com.dorrorel.kc.ui.adapter.MaintenanceProviderAdapter.ViewHolder target) {
    target.textName = null;
    target.textAddress = null;
    target.textTelephone = null;
    target.textDistance = null;
    target.imageMap = null;
    target.viewReserveByTelephone = null;
  }
}
