/*
 * Slides views sideways by one parent width, or the screen width, and fades them, all with one
 * duration, through each view's ViewPropertyAnimator. Sliding a view in cancels any animation it
 * is still running. The slide-out listener records that cancel, so a view pulled back in before
 * its slide-out ends stays on its parent.
 */
package me.dwnld.fragments.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slide and fade animations of the welcome wizard. A step slides in from one side while the
 * previous one slides out to the other; a view that has slid out is taken off its parent.
 */
public class WelcomeAnimationHelper {
    /**
     * Milliseconds for every slide and fade.
     */
    private static final long DURATION = 300;

    public static void moveToLeft(View view) {
        moveOut(view, -width(view));
    }

    public static void moveToRight(View view) {
        moveOut(view, width(view));
    }

    public static void moveFromLeft(View view) {
        moveIn(view, -width(view), null);
    }

    /**
     * The listener, which may be null, hears the end of the slide.
     */
    public static void moveFromRight(View view, Animator.AnimatorListener listener) {
        moveIn(view, width(view), listener);
    }

    public static void fadeIn(View view) {
        view.setAlpha(0f);
        // The null listener clears one a slide left on the view's animator; otherwise a slide-out
        // listener could remove the view when the fade ends.
        view.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    public static void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(DURATION).setListener(null);
    }

    private static void moveIn(View view, float from, final Animator.AnimatorListener listener) {
        // Cancelling first stops any pending slide-out, whose listener then skips removing the
        // view.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setTranslationX(from);
        view.animate().translationX(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    private static void moveOut(final View view, float to) {
        view.animate().cancel();
        view.animate().translationX(to).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd still runs after a cancel, so the flag is what keeps a cancelled
                // slide-out from removing the view.
                if (!cancelled && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }

    private static float width(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Before layout a parent reports width 0, so the screen width is used instead; with a
        // parent 1080 px wide, moveToLeft slides the view to -1080.
        if (parent != null && parent.getWidth() > 0) {
            return parent.getWidth();
        }
        return view.getResources().getDisplayMetrics().widthPixels;
    }
}
