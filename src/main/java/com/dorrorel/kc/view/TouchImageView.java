/*
 * Lets the user zoom and pan an image by combining two matrices: a base matrix that fits the
 * drawable inside the padded view, and a user matrix holding the zoom and pan. Each gesture
 * changes the user matrix and then calls applyMatrix, which multiplies the two matrices, pushes
 * the result back inside the view and sets it as the image matrix. The user matrix is cleared when
 * a new drawable is set, and the base matrix is rebuilt when the drawable or the view size
 * changes.
 */
package com.dorrorel.kc.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (or a double tap) and moved with one
 * while zoomed. A single tap still goes to the click listener.
 */
public class TouchImageView extends ImageView {

	/**
	 * Zoom limits measured against the user matrix alone, so 1 means the picture is just fitted
	 * and 3 means three times the fitted size.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Matrix that fits the drawable into the view (centre inside) */
	private Matrix mBaseMatrix = new Matrix();
	/** Zoom and move made by the user on top of the base matrix */
	private Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch matrix holding the user matrix applied after the base matrix; only mSuppMatrix keeps
	 * state between calls.
	 */
	private Matrix mDrawMatrix = new Matrix();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The matrix scale type is needed for setImageMatrix to take effect; this calls super, so
		// it does not go through any override.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles between the fitted size and twice that size, centred on the
				// tap point.
				if (getScale() > MIN_SCALE) {
					mSuppMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > MIN_SCALE) {
					// The gesture distances are the previous point minus the current one, so they
					// are negated to make the picture follow the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call setImageDrawable before this class's field initializers
		// run, so mSuppMatrix may still be null here.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
		}
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a two-finger zoom, taps and drags are all recognised
		// from one stream.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed the parent (a ViewPager) must not take the drag away.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// The view claims every touch, including ACTION_DOWN, so the rest of the gesture is
		// delivered to it.
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// The zoom is read from the X scale entry of the user matrix, which is valid because that
		// matrix only ever scales evenly and translates.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The target is clamped before scaling: at 2.5 with a factor of 1.5 the target is min(3,
		// 3.75) = 3, so the matrix is scaled by 3 / 2.5 = 1.2.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// This returns early until the view has been laid out and the drawable has a size;
		// onSizeChanged then builds the base matrix.
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/**
	 * Keeps the zoomed picture covering the view: it is centred where smaller than the view and
	 * may not leave a gap at an edge where larger.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0;
			float dy = 0;
			if (rect.width() <= viewWidth) {
				// When the picture is narrower than the view it is centred: with a view 400 wide,
				// a picture 300 wide and left at 20, dx = 50 - 20 = 30.
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			// The correction goes into the user matrix so later gestures start from the corrected
			// position, and into the draw matrix so this frame uses it too.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}
}
