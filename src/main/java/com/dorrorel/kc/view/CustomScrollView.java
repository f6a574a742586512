package com.dorrorel.kc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports a downward pull made while it is scrolled to the top, so the page can
 * stretch its header, and the release of that pull.
 */
public class CustomScrollView extends ScrollView {

	private PullListener mPullListener;
	private float mLastY;
	private boolean isPulling;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPullListener(PullListener pullListener) {
		mPullListener = pullListener;
	}

	/**
	 * Sees every event until the view starts dragging, also those a child goes on to handle, so
	 * the first move after the interception has a starting point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastY = ev.getY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (ev.getY() - mLastY);
				mLastY = ev.getY();
				// Only a finger moving down while the content is at its top counts as a pull.
				if (getScrollY() == 0 && (delta > 0 || isPulling)) {
					isPulling = true;
					if (mPullListener != null) {
						mPullListener.onPull(delta);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isPulling) {
					isPulling = false;
					if (mPullListener != null) {
						mPullListener.onRelease();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	public interface PullListener {
		/**
		 * @param scrollDelta how far the finger moved down since the last move, in pixels
		 */
		void onPull(int scrollDelta);

		void onRelease();
	}
}
