package com.dorrorel.kc.utils.anim;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener whose methods do nothing, so subclasses override only what they
 * need.
 */
public class SimpleAnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
