// Stand-in for cropper's CropImageView: the served 1.0.1 lacks members the project calls.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the cropper library's CropImageView: the served 1.0.1 lacks
 * setCropImageEnableShow and getRawBitmap, and is not on the class path. An ImageView that shows
 * its bitmap fitted in the centre, with a crop rectangle over it the user can move (drag inside)
 * or resize (drag a corner), keeping a fixed aspect ratio when asked. getCroppedImage returns the
 * bitmap region under the rectangle; getRawBitmap returns the whole bitmap as shown (rotated).
 * With setCropImageEnableShow(false) the rectangle is neither drawn nor dragged.
 */
public class CropImageView extends ImageView {

    private static final float INITIAL_INSET = 0.1f;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mDensity;

    private Bitmap mBitmap;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mCropShow = true;

    /** The crop rectangle in view coordinates; empty until the view is laid out with a bitmap. */
    private final RectF mCropRect = new RectF();

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_CORNER = 2;
    private int mDragMode = DRAG_NONE;
    private float mAnchorX;
    private float mAnchorY;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mShadePaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetCropRect();
    }

    /**
     * Rotates the bitmap shown by the given degrees (clockwise) and resets the crop rectangle.
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        resetCropRect();
    }

    /**
     * Shows or hides the crop rectangle; hidden, it can not be dragged either.
     */
    public void setCropImageEnableShow(boolean show) {
        mCropShow = show;
        invalidate();
    }

    /**
     * @return the whole bitmap as shown, rotations included, or null when there is none
     */
    public Bitmap getRawBitmap() {
        return mBitmap;
    }

    /**
     * @return a new bitmap of the region under the crop rectangle (the whole bitmap before the
     * view is laid out), or null when there is no bitmap
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) return null;
        ensureCropRect();
        if (mCropRect.isEmpty()) {
            return Bitmap.createBitmap(mBitmap);
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF region = new RectF(mCropRect);
        region.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(region);
        int left = clamp(Math.round(region.left), 0, mBitmap.getWidth() - 1);
        int top = clamp(Math.round(region.top), 0, mBitmap.getHeight() - 1);
        int right = clamp(Math.round(region.right), left + 1, mBitmap.getWidth());
        int bottom = clamp(Math.round(region.bottom), top + 1, mBitmap.getHeight());
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCropShow || mBitmap == null) return;
        ensureCropRect();
        if (mCropRect.isEmpty()) return;
        RectF image = getImageBounds();
        canvas.drawRect(image.left, image.top, image.right, mCropRect.top, mShadePaint);
        canvas.drawRect(image.left, mCropRect.bottom, image.right, image.bottom, mShadePaint);
        canvas.drawRect(image.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, image.right, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect, mBorderPaint);
        float handle = 6 * mDensity;
        float[] xs = {mCropRect.left, mCropRect.right};
        float[] ys = {mCropRect.top, mCropRect.bottom};
        for (float x : xs) {
            for (float y : ys) {
                canvas.drawRect(x - handle / 2, y - handle / 2, x + handle / 2, y + handle / 2, mBorderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropShow || !isEnabled() || mBitmap == null) return super.onTouchEvent(event);
        ensureCropRect();
        if (mCropRect.isEmpty()) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(x, y);
                if (mDragMode != DRAG_NONE) {
                    // The parent must not take the drag (a scroll or a pager).
                    disallowParentIntercept(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_MOVE) {
                    moveBy(x - mLastX, y - mLastY);
                } else if (mDragMode == DRAG_CORNER) {
                    resizeTo(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragMode = DRAG_NONE;
                disallowParentIntercept(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void startDrag(float x, float y) {
        mDragMode = DRAG_NONE;
        mLastX = x;
        mLastY = y;
        float radius = 24 * mDensity;
        float[] xs = {mCropRect.left, mCropRect.right};
        float[] ys = {mCropRect.top, mCropRect.bottom};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                if (Math.abs(x - xs[i]) <= radius && Math.abs(y - ys[j]) <= radius) {
                    mDragMode = DRAG_CORNER;
                    // The opposite corner stays where it is.
                    mAnchorX = xs[1 - i];
                    mAnchorY = ys[1 - j];
                    return;
                }
            }
        }
        if (mCropRect.contains(x, y)) {
            mDragMode = DRAG_MOVE;
        }
    }

    private void moveBy(float dx, float dy) {
        RectF image = getImageBounds();
        dx = Math.max(image.left - mCropRect.left, Math.min(dx, image.right - mCropRect.right));
        dy = Math.max(image.top - mCropRect.top, Math.min(dy, image.bottom - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    private void resizeTo(float x, float y) {
        RectF image = getImageBounds();
        float minSize = 32 * mDensity;
        float dirX = x >= mAnchorX ? 1 : -1;
        float dirY = y >= mAnchorY ? 1 : -1;
        float maxW = dirX > 0 ? image.right - mAnchorX : mAnchorX - image.left;
        float maxH = dirY > 0 ? image.bottom - mAnchorY : mAnchorY - image.top;
        float w = Math.min(Math.abs(x - mAnchorX), maxW);
        float h = Math.min(Math.abs(y - mAnchorY), maxH);
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            w = Math.max(w, h * ratio);
            h = w / ratio;
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
            if (w < minSize || h < minSize) return;
        } else {
            w = Math.max(w, Math.min(minSize, maxW));
            h = Math.max(h, Math.min(minSize, maxH));
        }
        float otherX = mAnchorX + dirX * w;
        float otherY = mAnchorY + dirY * h;
        mCropRect.set(Math.min(mAnchorX, otherX), Math.min(mAnchorY, otherY),
                Math.max(mAnchorX, otherX), Math.max(mAnchorY, otherY));
    }

    /**
     * Where the bitmap is drawn, in view coordinates.
     */
    private RectF getImageBounds() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private void resetCropRect() {
        mCropRect.setEmpty();
        invalidate();
    }

    /**
     * Places the initial crop rectangle, inset from the image bounds and centred, once the view
     * is laid out.
     */
    private void ensureCropRect() {
        if (!mCropRect.isEmpty() || mBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF image = getImageBounds();
        float w = image.width() * (1 - 2 * INITIAL_INSET);
        float h = image.height() * (1 - 2 * INITIAL_INSET);
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        mCropRect.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
