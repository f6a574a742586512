/*
 * Animates views: cross-fades a content view and a loading view, fades one view in or out, slides
 * a view off the top or bottom, and builds translate, scale and rotate animations. The fades and
 * slides use the nineoldandroids property animator and the system short animation time as their
 * duration. crossFadeLow and the two listener classes use the older view Animation API, where
 * listeners change visibility at the start or end. crossFadeCompat, fadeFromTop and fadeFromBottom
 * return without animating when the context is null; crossFade first falls back to the application
 * context.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dorrorel.kc.KCApplication;

public class AnimationUtils {

    /**
     * A null context is replaced by the application context; if that is also null, crossFadeCompat
     * does nothing.
     */
    public static void crossFade(Context context, final View contentView, final View loadingView, boolean contentLoaded) {
        context = context == null ? KCApplication.getContext() : context;

        crossFadeCompat(context, contentView, loadingView, contentLoaded);
    }

    /**
     * Either view may be null: the fade for that side is skipped and the other side still runs.
     */
    private static void crossFadeCompat(Context context, final View contentView, final View loadingView, boolean contentLoaded) {
        if (context == null){
            return;
        }

        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // contentLoaded true fades content in and loading out; false does the reverse.
        final View shownView = contentLoaded ? contentView : loadingView;
        final View hiddenView = contentLoaded ? loadingView : contentView;

        if (shownView != null) {
            // Alpha is set to 0 before the view becomes visible, so it doesn't show at full
            // opacity for a frame before the fade starts.
            ViewHelper.setAlpha(shownView, 0f);
            shownView.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(shownView)
                    .alpha(1f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the animator ends, alpha is set to 1 and visibility to VISIBLE
                            // again, which leaves the view fully shown.
                            ViewHelper.setAlpha(shownView, 1f);
                            shownView.setVisibility(View.VISIBLE);
                        }
                    });
        }

        if (hiddenView != null) {
            // The hidden view fades from its current alpha and turns GONE only when the fade ends,
            // so it keeps its layout space during the fade.
            ViewPropertyAnimator.animate(hiddenView)
                    .alpha(0f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hiddenView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Fades one view in when show is true and out when it is false; a null context or view returns
     * at once.
     */
    public static void crossFadeCompat(Context context, final View view, boolean show) {
        if (context == null || view == null){
            return;
        }

        final int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (show) {
            ViewHelper.setAlpha(view, 0f);
            view.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(view)
                    .alpha(1f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewHelper.setAlpha(view, 1f);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            ViewPropertyAnimator.animate(view)
                    .alpha(0f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the fade-out, alpha goes back to 1 while the view turns GONE,
                            // so a later plain setVisibility(VISIBLE) shows it opaque.
                            ViewHelper.setAlpha(view, 1f);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }


    /**
     * Moves the view between its resting place and a spot above it. With screenHeight 1920, a view
     * at 0 moves to -1920; the next call reads -1920, which is negative, and brings it back to 0.
     */
    public static void fadeFromTop(Context context, final View view, float screenHeight) {
        if (context == null)
            return;

        // 获取系统的动画执行时间
        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Translation以父容器为参考, 所以此处取得是偏移值
        float translationY = ViewHelper.getTranslationY(view);
        // Zero is not negative, so a view at rest is sent up.
        if (translationY < 0) { // 说明view部分位于屏幕上方
            ViewPropertyAnimator.animate(view)
                    .translationY(0f)
                    .setDuration(shortAnimTime)
                    .setListener(null);
        } else {
            ViewPropertyAnimator.animate(view)
                    .translationY(-screenHeight)
                    .setDuration(shortAnimTime)
                    .setListener(null);
        }

    }

    /**
     * Unlike fadeFromTop this does not toggle: every call moves the view to +screenHeight, so a
     * second call leaves it where it is.
     */
    public static void fadeFromBottom(Context context, final View view, float screenHeight) {
        if (context == null)
            return;

        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        ViewPropertyAnimator.animate(view)
                .translationY(screenHeight)
                .setDuration(shortAnimTime)
                .setListener(null);
    }

    /**
     * Makes the same show and hide choice as crossFadeCompat with the older Animation API; both
     * views must be non-null here.
     */
    private static void crossFadeLow(Context context, final View contentView, final View loadingView, boolean contentLoaded) {

        // Clearing first drops any animation still attached to the views before the new ones
        // start.
        contentView.clearAnimation();
        loadingView.clearAnimation();

        // Get the short animation duration from system property.
        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Animate the loading view to 0% opacity. After the animation ends,
        // set its visibility to GONE.
        View showView = contentLoaded ? contentView : loadingView;
        View hideView = contentLoaded ? loadingView : contentView;

        AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0f);
        AlphaAnimation ariseAnim = new AlphaAnimation(0f, 1f);

        fadeAnim.setDuration(shortAnimTime);
        ariseAnim.setDuration(shortAnimTime);

        showView.startAnimation(ariseAnim);
        hideView.startAnimation(fadeAnim);

        ariseAnim.setAnimationListener(new SimpleAnimationListener(showView, true));
        fadeAnim.setAnimationListener(new SimpleAnimationListener(hideView, false));
    }

    /**
     * With show true, makes its view VISIBLE when the animation starts; with show false, sets it
     * GONE when the animation ends. At the end it also clears the view's animation and detaches
     * itself from the Animation.
     */
    private static class SimpleAnimationListener implements Animation.AnimationListener {

        private View    mAnimView;
        private boolean show;

        public SimpleAnimationListener(View animView, boolean show) {
            mAnimView = animView;
            this.show = show;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (show)
                mAnimView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!show)
                mAnimView.setVisibility(View.GONE);
            mAnimView.clearAnimation();
            animation.setAnimationListener(null);
        }
    }

    /**
     * One listener serves both animations and tells them apart by identity. The fade ends with the
     * loading view INVISIBLE, so it keeps its space. The arise animation sets the content view
     * GONE at start and VISIBLE at end. Each branch detaches the listener from its own animation.
     */
    @Deprecated
    private static class AriseAnimationListener implements Animation.AnimationListener {

        private View        mContentView;
        private View        mLoadingView;
        private AlphaAnimation mAriseAnim;
        private AlphaAnimation mFadeAnim;

        public AriseAnimationListener(View contentView, View loadingView, AlphaAnimation ariseAnim, AlphaAnimation fadeAnim) {
            mContentView = contentView;
            mLoadingView = loadingView;
            mAriseAnim = ariseAnim;
            mFadeAnim = fadeAnim;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == mAriseAnim)
                mContentView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == mFadeAnim) {
                mLoadingView.setVisibility(View.INVISIBLE);
                mLoadingView.clearAnimation();
                mFadeAnim.setAnimationListener(null);
            } else if (animation == mAriseAnim) {
                mContentView.clearAnimation();
                mContentView.setVisibility(View.VISIBLE);
                mAriseAnim.setAnimationListener(null);
            }
        }
    }

    /**
     * 平移动画 参数：开始，结束的x，y坐标
     */
    public static void translaAnim(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long offset) {
        // The four-argument TranslateAnimation takes pixel offsets from the view's own position;
        // fill-after keeps only the drawn image at the end, while the view's bounds and touch area
        // stay where they started.
        TranslateAnimation mTranslateAnim = new TranslateAnimation(
                // x轴初始值
                fromXDelta,
                // x轴结束值
                toXDelta,
                // y轴初始值
                fromYDelta,
                // y轴结束值（绝对值）
                toYDelta);
        // A fixed 500 ms, not the system short time the fades use; the given offset delays the
        // start.
        mTranslateAnim.setDuration(500);
        // 完成后停住播放的位置
        mTranslateAnim.setFillAfter(true);
        // 延迟
        mTranslateAnim.setStartOffset(offset);
        v.startAnimation(mTranslateAnim);
    }

    /**
     * 缩放动画
     */
    public static void scaleAnim(View v, float fromX, float toX, float fromY, float toY, long offset) {

        ScaleAnimation mScaleAnim = new ScaleAnimation(
        // x轴初始值,变化值
                fromX, toX,
                // y轴初始值，变化值
                fromY, toY,
                // 确定x轴坐标
                0.5f,
                // 确定y轴坐标
                0.5f);
        // Runs for 100 ms after the offset, then holds the final scale because of fill-after.
        mScaleAnim.setDuration(100);
        // 延迟
        mScaleAnim.setStartOffset(offset);
        // 完成后停住播放的位置
        mScaleAnim.setFillAfter(true);
        v.startAnimation(mScaleAnim);
    }

    /**
     * 旋转动画
     */

    public static Animation rotateAnim(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        // Unlike the other two builders, this returns the animation without starting it, so the
        // caller chooses the view and can add listeners; each pivot type is an Animation constant
        // such as ABSOLUTE or RELATIVE_TO_SELF.
        RotateAnimation mRotateAnim = new RotateAnimation(
                // 旋转变化参数
                fromDegrees, toDegrees,
                // 确定x轴坐标
                pivotXType, pivotXValue,
                // 确定y轴坐标
                pivotYType, pivotYValue);
        // 执行时间 1000表示1秒
        mRotateAnim.setDuration(500);
        // 完成后停住播放的位置
        mRotateAnim.setFillAfter(true);
        return mRotateAnim;
    }

}
