package com.pelverix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View animations: fades of a backdrop and slides of a bottom panel, on property animators.
 */
public class AnimationUtil {

    private static final long DURATION = 300L;

    /** Fades the view in from transparent over the given time (used for the splash image). */
    public static void animateView(View view, Animator.AnimatorListener listener, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        start(animator, listener);
    }

    /** Shows the view and fades it in. */
    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(DURATION);
        start(animator, listener);
    }

    /** Fades the view out; hiding it afterwards is left to the listener. */
    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(DURATION);
        start(animator, listener);
    }

    /** Shows the view and slides it up into place from height pixels below. */
    public static void slideIn(View view, int height, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height, 0f);
        animator.setDuration(DURATION);
        start(animator, listener);
    }

    /** Slides the view down by height pixels, out of sight. */
    public static void slideOut(View view, int height, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, height);
        animator.setDuration(DURATION);
        start(animator, listener);
    }

    private static void start(Animator animator, Animator.AnimatorListener listener) {
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
