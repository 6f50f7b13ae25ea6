/*
 * Builds alpha ObjectAnimators that start from the view's alpha at the time of the call, so a fade
 * begun midway carries on from where the view is instead of jumping. fadeIn starts its animator
 * itself.
 */
package com.alvavex.svenbenny.applib.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Alpha animations of a view.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    /**
     * Starts fading the view in from its current alpha to 1. The listener may be null.
     */
    public static ObjectAnimator fadeIn(View view, int duration, Animator.AnimatorListener listener) {
        // The start value is read now, not on the first frame; with an alpha of 0.4 the fade runs
        // from 0.4 to 1 over the full duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1f).setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    /**
     * A fade from the view's current alpha to 0, not started: the caller starts it or plays it in
     * a set.
     */
    public static ObjectAnimator fadeOut(View view, int duration) {
        return ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f).setDuration(duration);
    }
}
