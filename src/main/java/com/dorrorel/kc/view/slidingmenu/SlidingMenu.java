package com.dorrorel.kc.view.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two-panel container: its first child is the "behind" panel, filling the view, and its second
 * child the "above" panel, which slides in from the right over the behind panel and leaves
 * aboveOffset pixels of it uncovered on the left. The behind panel shows first.
 */
public class SlidingMenu extends ViewGroup {
	private static final long DURATION = 250L;

	private int mAboveOffset;
	private boolean mFadeEnabled;
	private boolean isBehindShowing = true;
	private boolean isAnimating;

	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called when the behind panel has become fully shown.
	 */
	public interface OnOpenedListener {
		void onOpened();
	}

	/**
	 * Called when the above panel has slid in.
	 */
	public interface OnClosedListener {
		void onClosed();
	}

	public void setAboveOffset(int offset) {
		mAboveOffset = offset;
		requestLayout();
	}

	/**
	 * When enabled, the behind panel fades while the above panel covers it.
	 */
	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isBehindShowing() {
		return isBehindShowing;
	}

	private View getBehind() {
		return getChildAt(0);
	}

	private View getAbove() {
		return getChildAt(1);
	}

	/**
	 * Slides the above panel in.
	 */
	public void showAbove() {
		isBehindShowing = false;
		slide(0, mFadeEnabled ? 0.5f : 1f, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
				if (mClosedListener != null) {
					mClosedListener.onClosed();
				}
			}
		});
	}

	/**
	 * Slides the above panel out, showing the whole behind panel.
	 */
	public void showBehind() {
		isBehindShowing = true;
		slide(getHiddenTranslation(), 1f, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
				if (mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		});
	}

	private void slide(float translationX, float behindAlpha, AnimatorListenerAdapter listener) {
		View above = getAbove();
		if (above == null) {
			return;
		}
		isAnimating = true;
		above.setVisibility(View.VISIBLE);
		above.animate().setListener(null).cancel();
		above.animate().translationX(translationX).setDuration(DURATION).setListener(listener).start();
		getBehind().animate().alpha(behindAlpha).setDuration(DURATION).start();
	}

	private int getHiddenTranslation() {
		return Math.max(getWidth() - mAboveOffset, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View behind = getBehind();
		if (behind != null) {
			behind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		View above = getAbove();
		if (above != null) {
			above.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mAboveOffset, 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View behind = getBehind();
		if (behind != null) {
			behind.layout(0, 0, width, height);
		}
		View above = getAbove();
		if (above != null) {
			above.layout(mAboveOffset, 0, width, height);
			if (!isAnimating) {
				// Hidden means moved out past the right edge.
				above.setTranslationX(isBehindShowing ? getHiddenTranslation() : 0);
				above.setVisibility(isBehindShowing ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
}
