/*
 * Builds AlertDialog instances through AlertDialog.Builder and returns them unshown, so callers
 * must call show() themselves. The overloads cover titled message dialogs with one or two buttons,
 * given either as strings or as resource ids, a dialog with two coloured centred lines in a custom
 * layout, and list dialogs. Each optional part is left out when its argument holds the marker the
 * overload checks for.
 */
package com.dorrorel.kc.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComponentUtils {

	public static AlertDialog createAlertDialog(Context context,
			String title,String msg, String positiveText,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positiveText, onClickListener);
		return builder.create();
	}

	public static AlertDialog createAlertDialog(Context context,
                                                int titleResId, int msgResId, int positiveTextResId,
                                                DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setMessage(msgResId);
		builder.setPositiveButton(positiveTextResId, onClickListener);
		return builder.create();
	}
	public static AlertDialog createAlertDialog(Context context,
                                                String title,String msg, String positiveText, String negativeText,
                                                DialogInterface.OnClickListener positiveOnCLickListener, DialogInterface.OnClickListener negativeOnCLickListener,
                                                DialogInterface.OnCancelListener cancelListener) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    // A null argument leaves that part out, so passing null for negativeText gives a dialog
	    // with only a positive button.
	    if (title != null)
	        builder.setTitle(title);
	    if (msg != null)
	        builder.setMessage(msg);
	    if (positiveText != null)
	        builder.setPositiveButton(positiveText, positiveOnCLickListener);
	    if (negativeText != null)
	        builder.setNegativeButton(negativeText, negativeOnCLickListener);
	    builder.setOnCancelListener(cancelListener);
	    return builder.create();
	}
	
	public static AlertDialog createAlertDialog(Context context,
            int titleResId, int msgResId, int positiveTextResId, int negativeTextResId,
            DialogInterface.OnClickListener positiveOnCLickListener, DialogInterface.OnClickListener negativeOnCLickListener,
            DialogInterface.OnCancelListener cancelListener) {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	// -1 marks a resource id to leave out; a button also needs a non-null listener, so a valid
	// negativeTextResId with a null listener still adds no negative button.
	if (-1 != titleResId)
	builder.setTitle(titleResId);
	if (-1 != msgResId)
	builder.setMessage(msgResId);
	if (-1 != positiveTextResId && null != positiveOnCLickListener)
	builder.setPositiveButton(positiveTextResId, positiveOnCLickListener);
	if (-1 != negativeTextResId && null != negativeOnCLickListener)
	builder.setNegativeButton(negativeTextResId, negativeOnCLickListener);
	// Set even when null, in which case cancelling runs no callback.
	builder.setOnCancelListener(cancelListener);
	return builder.create();
	}

	@Deprecated
	public static void showToast(Context context, String content,
                                 int time) {
		WidgetUtils.toast(context, content, time);
	}

	// 弹出对话框
	public static AlertDialog createAlertDialog(Context context,
                                                String msg1, int color1, String msg2, int color2,
                                                String positiveText, String negativeText,
                                                DialogInterface.OnClickListener positiveOnCLickListener, DialogInterface.OnClickListener negativeOnCLickListener,
                                                DialogInterface.OnCancelListener cancelListener) {
		// color1 and color2 are colour resource ids resolved through getColorStateList, not packed
		// colour values; an int that is not a resource id makes the lookup throw
		// Resources.NotFoundException.
		ColorStateList msg1Colors = context.getResources().getColorStateList(color1);
		ColorStateList msg2Colors = context.getResources().getColorStateList(color2);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in raw pixels, so its visible size changes with screen density.
		layout.setPadding(20, 20, 20, 20);
		TextView tv = new TextView(context);
		tv.setText(msg1);
		tv.setTextColor(msg1Colors);
		tv.setGravity(Gravity.CENTER);
		TextView tv1 = new TextView(context);
		tv1.setText(msg2);
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(msg2Colors);
		// One LayoutParams object is shared by both TextViews, so both wrap their content.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.addView(tv1, pm);
		layout.setGravity(Gravity.CENTER);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		// Both null and empty button text leave the button out here, while the other String
		// overloads only check for null.
		if (positiveText != null && !positiveText.equals("")) {
			builder.setPositiveButton(positiveText, positiveOnCLickListener);
		}
		if (negativeText != null && !negativeText.equals("")) {
			builder.setNegativeButton(negativeText, negativeOnCLickListener);
		}
		builder.setOnCancelListener(cancelListener);
		return builder.create();
	}
	
	public static AlertDialog createAlertDialog(Context context, String[] items,
            DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The click listener receives the index of the tapped item in items.
        builder.setItems(items, onClickListener);
        return builder.create();
    }
	
	/**
	 * cancelListener runs when the list is dismissed by back or a touch outside it.
	 */
	public static AlertDialog getListDialog(Context context,String title, String[] strings,
			String negativeButton,
			DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(strings, onClickListener);
		// A null negativeButton text produces no button.
		builder.setNegativeButton(negativeButton, negativeListener);
		builder.setOnCancelListener(cancelListener);
		return builder.create();
	}

}
