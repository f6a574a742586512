/*
 * Binds CarInfoCompleteActivity's layout views to its fields and wires their listeners. inject
 * looks up each view by id through the finder, casts it and stores it on the target. It attaches
 * text watchers that pass each edited Editable to the activity's handlers, and click listeners
 * that call chooseCity, chooseShortName, showDatePicker and save. reset nulls the same nine fields
 * again. inject needs the views to exist in source already, so it must run after the layout is
 * set.
 */
package com.dorrorel.kc.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrorel.kc.R;

public class CarInfoCompleteActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can call it after inject returns. The last
   * argument of each findRequiredView call names the field or method, and it only appears in the
   * failure raised when an id is not found in source.
   */
  public static void inject(ButterKnife.Finder finder, final com.dorrorel.kc.ui.CarInfoCompleteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_city, "field 'mTextCity'");
    target.mTextCity = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_short_name, "field 'mTextShortName'");
    target.mTextShortName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_date_picker, "field 'mTextDatePicker'");
    target.mTextDatePicker = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_car_num, "field 'mEditCarNum' and method 'afterCarNumberChanged'");
    // The cast to EditText assumes the layout declares this id as an EditText; the watcher is
    // added through TextView because that is where addTextChangedListener is declared.
    target.mEditCarNum = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        // Only afterTextChanged forwards; the two other callbacks are empty. The handler may call
        // setText on the same field, which runs this watcher again with the new text.
        @Override public void afterTextChanged(Editable s) {
          target.afterCarNumberChanged(s);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_car_frame_num, "field 'mEditCarFrameNum' and method 'afterCarFrameNumChanged'");
    target.mEditCarFrameNum = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override public void afterTextChanged(Editable s) {
          target.afterCarFrameNumChanged(s);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_car_engine_num, "field 'mEditCarEngineNum' and method 'afterCarEngineChanged'");
    target.mEditCarEngineNum = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override public void afterTextChanged(Editable s) {
          target.afterCarEngineChanged(s);
        }
      });
    // These two rows are stored without listeners so the activity can show or hide them.
    view = finder.findRequiredView(source, R.id.view_car_engine, "field 'mViewCarEngine'");
    target.mViewCarEngine = view;
    view = finder.findRequiredView(source, R.id.view_car_frame, "field 'mViewCarFrame'");
    target.mViewCarFrame = view;
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker' and method 'showDatePicker'");
    target.mViewDatePicker = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showDatePicker();
        }
      });
    // The city row is looked up only to take its click; no field keeps it.
    view = finder.findRequiredView(source, R.id.view_choose_city, "method 'chooseCity'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.chooseCity();
        }
      });
    view = finder.findRequiredView(source, R.id.view_choose_short_name, "method 'chooseShortName'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.chooseShortName();
        }
      });
    // A tap on the save button runs the activity's whole validate-and-store path in save.
    view = finder.findRequiredView(source, R.id.btn_save, "method 'save'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.save();
        }
      });
  }

  /**
   * Clears only the stored references; the listeners stay attached to the views themselves.
   */
  public static void reset(com.dorrorel.kc.ui.CarInfoCompleteActivity target) {
    target.mTextCity = null;
    target.mTextShortName = null;
    target.mTextDatePicker = null;
    target.mEditCarNum = null;
    target.mEditCarFrameNum = null;
    target.mEditCarEngineNum = null;
    target.mViewCarEngine = null;
    target.mViewCarFrame = null;
    target.mViewDatePicker = null;
  }
}
