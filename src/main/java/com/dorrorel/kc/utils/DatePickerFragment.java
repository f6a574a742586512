/*
 * Builds a DatePickerDialog in onCreateDialog from three date fields, which a constructor fills
 * with either today or a given date. onSaveInstanceState writes those fields to the bundle, so a
 * recreated fragment reopens on the same date. The listener is a plain field and is not saved, so
 * after recreation onCreateDialog looks it up again in the target fragment, the parent fragment
 * and the activity.
 */
package com.dorrorel.kc.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Shows a DatePickerDialog, opened on today or on the given date, and reports the chosen date to
 * the listener set with setOnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    public static String TAG = DatePickerFragment.class.getSimpleName();

    private int mYear;
    /** Zero-based, as in Calendar and DatePickerDialog. */
    private int mMonth;
    private int mDay;

    private DatePickerDialog.OnDateSetListener mListener;

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    /**
     * Opens on today.
     */
    public DatePickerFragment() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Opens on the given date; month is zero-based.
     */
    public DatePickerFragment(int year, int month, int day) {
        // The values go to the dialog unchecked, and the month counts from zero, so March is
        // passed as 2.
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        // False before onCreateDialog has run and after the dialog is dismissed.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, mYear);
        outState.putInt(KEY_MONTH, mMonth);
        outState.putInt(KEY_DAY, mDay);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current field is the default, so a bundle without the key keeps the
            // constructor's value. After recreation the framework has used the no-argument
            // constructor, so that value is today.
            mYear = savedInstanceState.getInt(KEY_YEAR, mYear);
            mMonth = savedInstanceState.getInt(KEY_MONTH, mMonth);
            mDay = savedInstanceState.getInt(KEY_DAY, mDay);
            // A listener that the host sets again before the dialog is built takes precedence over
            // the lookup.
            if (mListener == null) {
                mListener = findHostListener();
            }
        }
        return new DatePickerDialog(getActivity(), mListener, mYear, mMonth, mDay);
    }

    private DatePickerDialog.OnDateSetListener findHostListener() {
        // The first host that implements OnDateSetListener wins, in the order target fragment,
        // parent fragment, activity; with none, the dialog gets a null listener and the picked
        // date goes nowhere.
        if (getTargetFragment() instanceof DatePickerDialog.OnDateSetListener) {
            return (DatePickerDialog.OnDateSetListener) getTargetFragment();
        }
        if (getParentFragment() instanceof DatePickerDialog.OnDateSetListener) {
            return (DatePickerDialog.OnDateSetListener) getParentFragment();
        }
        if (getActivity() instanceof DatePickerDialog.OnDateSetListener) {
            return (DatePickerDialog.OnDateSetListener) getActivity();
        }
        return null;
    }
}
