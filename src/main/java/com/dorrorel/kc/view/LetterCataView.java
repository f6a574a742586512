/*
 * Draws a vertical strip of letters in equal-height rows and turns a touch into a letter index by
 * dividing the touch y by the row height. The view stays invisible until setCataLetter fills the
 * rows and shows it. A touch down reports a click, each move reports a scroll, and lifting the
 * finger reports the end, each through its own optional listener.
 */
package com.dorrorel.kc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;

import java.util.List;

public class LetterCataView extends LinearLayout {

	private Context context;
	private List<String> letters = null;
	/**
	 * 每个文字的高度
	 */
	private int letterHeight = 0;
	private OnClickCata onClickCata;
	private OnScrollCata onScrollCata;
	private OnFingerUp onFingerUp;

	public interface OnClickCata {
		public void onLetterClick(int position, String letter);
	}

	public interface OnScrollCata {
		public void onLetterScroll(int position, String letter);
	}

	public interface OnFingerUp {
		public void onFingerUp();
	}

	public LetterCataView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LetterCataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * INVISIBLE keeps the view's layout space while it has no letters.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setPadding(5, 0, 5, 0);
		setClickable(true);
		setVisibility(INVISIBLE);

	}

	public void setCataLetter(List<String> letters, int height,
			int cataPosition, int pointSize) {
		this.letters = letters;
		if (this.letters != null) {
			// Integer division: height 500 with 26 letters gives 19 px rows, 494 px in all.
			// Touches in the last 6 px map to index 26 and are dropped by the range check in
			// onTouchEvent.
			letterHeight = height / letters.size();
			int cataLetterHeight = height / this.letters.size();
			// Children are added without removing earlier ones, so a second call adds a second set
			// of rows.
			for (int i = 0; i < this.letters.size(); i++) {
				// 新建一个文字显示子view
				TextView child = new TextView(context);
				// 设置布局参数
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, cataLetterHeight);
				child.setText(this.letters.get(i));// 显示内容
				// The text fills three quarters of the row, e.g. 15px in a 20px row.
				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, (cataLetterHeight * 3) / 4);
				child.setGravity(Gravity.CENTER);
				Context context = getContext();
				// Falls back to the application context to resolve the colour.
				if (context == null) {
					context = KCApplication.getContext();
				}
				child.setTextColor(context.getResources().getColor(R.color.color_a6a6a6));

				addView(child, layoutParams);
				if (i == cataPosition) {// 如果是选中，特殊显示
					// setTextSize(float) uses sp, unlike the pixel size set above.
					child.setTextSize(pointSize);
				}
			}
			setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float y = event.getY();
			// Before setCataLetter runs, letterHeight is 0 and the float division gives infinity or
			// NaN. The range check below then blocks any callback.
			int cur = (int) (y / letterHeight);
			// A scroll is reported only when both a listener and letters exist; an out-of-range
			// index ends the event with no callback.
			if (this.onScrollCata != null && letters != null) {
				if (cur < 0 || cur >= letters.size())
					return true;
				this.onScrollCata.onLetterScroll(cur, letters.get(cur).trim());
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (onFingerUp != null)
				this.onFingerUp.onFingerUp();

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.onClickCata != null) {
				float y = event.getY();
				// Same y-to-index mapping as for moves: y 45 with 19 px rows gives index 2.
				int cur = (int) (y / letterHeight);
				if (letters != null) {
					if (cur < 0 || cur >= letters.size())
						return true;
					this.onClickCata
							.onLetterClick(cur, letters.get(cur).trim());
				}
			}
		}
		// Returning true for every event keeps the whole gesture in this view, so it receives each
		// move and the final up.
		return true;
	}

	public void addOnClickCata(OnClickCata onClickCata) {
		this.onClickCata = onClickCata;
	}

	public void addOnScrollCata(OnScrollCata onScrollCata) {
		this.onScrollCata = onScrollCata;
	}

	public void addOnFingerUp(OnFingerUp onFingerUp) {
		this.onFingerUp = onFingerUp;
	}
}
