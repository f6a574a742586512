/*
 * Binds the activity's view fields from a layout source and attaches two click handlers. inject
 * looks up each id through the finder, casts the view to its field's type and stores it. The
 * text_city_picker and iv_refresh views also get listeners that forward clicks to chooseCity and
 * refresh. reset clears the same eight fields.
 */
package com.dorrorel.kc.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrorel.kc.R;

public class MaintenanceReserveActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dorrorel.kc.ui.MaintenanceReserveActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted text names the
    // field or method in that failure.
    view = finder.findRequiredView(source, R.id.spinner_sort, "field 'mSpinnerSort'");
    target.mSpinnerSort = (Spinner) view;
    view = finder.findRequiredView(source, R.id.text_city_picker, "field 'mTextCityPicker' and method 'chooseCity'");
    target.mTextCityPicker = (TextView) view;
    // The anonymous listener captures target, which is why the parameter is declared final.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.chooseCity();
        }
      });
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'mViewRefresh'");
    target.mViewRefresh = view;
    view = finder.findRequiredView(source, R.id.view_content, "field 'mViewContent'");
    target.mViewContent = view;
    target.mTextLocationFailed = (TextView) finder.findRequiredView(source, R.id.text_location_failed, "field 'mTextLocationFailed'");
    target.mTextNoServiceProvider = (TextView) finder.findRequiredView(source, R.id.text_no_service_provider, "field 'mTextNoServiceProvider'");
    // The refresh image is looked up only to attach its listener and no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_refresh, "method 'refresh'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.refresh();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners set in inject stay on their views.
   */
  public static void reset(com.dorrorel.kc.ui.MaintenanceReserveActivity target) {
    target.mSpinnerSort = null;
    target.mTextCityPicker = null;
    target.mListView = null;
    target.mProgress = null;
    target.mViewRefresh = null;
    target.mViewContent = null;
    target.mTextLocationFailed = null;
    target.mTextNoServiceProvider = null;
  }
}
