package me.dwnld.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import me.dwnld.core.OnAnimationEnd;

/**
 * View animations shared by the screens. Fades end in a visibility: fadeIn makes the view
 * VISIBLE, fadeOut leaves it INVISIBLE and fadeOutGone leaves it GONE. A new fade of a view
 * replaces the one still running on it.
 */
public class AnimationHelper {

    public static final long DEFAULT_DURATION = 300;
    private static final long CLICK_DURATION = 150;
    private static final float CLICK_SCALE = 0.9f;

    /**
     * The fade running on each view, so a later fade can stop it before its end changes the
     * visibility back.
     */
    private static final Map<View, Animator> sFades = new WeakHashMap<>();

    /**
     * No-argument end callback.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public static void fadeIn(View view) {
        fadeIn(view, DEFAULT_DURATION, null);
    }

    public static void fadeIn(View view, long duration, OnAnimationEnd listener) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        fade(view, 1f, duration, View.VISIBLE, listener);
    }

    public static void fadeOut(View view) {
        fadeOut(view, DEFAULT_DURATION, null);
    }

    public static void fadeOut(View view, long duration, OnAnimationEnd listener) {
        fade(view, 0f, duration, View.INVISIBLE, listener);
    }

    public static void fadeOutGone(View view) {
        fade(view, 0f, DEFAULT_DURATION, View.GONE, null);
    }

    public static void fadeOutGone(View view, long duration, final AnimationEndListener listener) {
        fade(view, 0f, duration, View.GONE, listener == null ? null : new OnAnimationEnd() {
            @Override
            public void onAnimationEnd(Animator animator) {
                listener.onAnimationEnd();
            }
        });
    }

    private static void fade(final View view, float toAlpha, long duration, final int endVisibility,
                             final OnAnimationEnd listener) {
        Animator running = sFades.remove(view);
        if (running != null) {
            running.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, toAlpha);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (sFades.get(view) == animation) {
                    sFades.remove(view);
                }
                if (!mCancelled) {
                    view.setVisibility(endVisibility);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        sFades.put(view, animator);
        animator.start();
    }

    /**
     * A short press feedback: the view shrinks a little and springs back.
     */
    public static void viewClickedAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, CLICK_SCALE, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, CLICK_SCALE, 1f));
        animator.setDuration(CLICK_DURATION);
        animator.start();
    }

    /**
     * Blends the background colour of the view from one colour to another.
     */
    public static void animateBackground(final View view, long duration, int fromColor, int toColor,
                                         OnAnimationEnd listener) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        start(animator, duration, listener);
    }

    public static void animateBackgroundFromTransparentToBlack(ViewGroup view, long duration, OnAnimationEnd listener) {
        animateBackground(view, duration, Color.TRANSPARENT, Color.BLACK, listener);
    }

    public static void animateBackgroundFromBlackToTransparent(ViewGroup view, long duration, OnAnimationEnd listener) {
        animateBackground(view, duration, Color.BLACK, Color.TRANSPARENT, listener);
    }

    public static void animateToBaseSize(ImageView view, long duration, OnAnimationEnd listener) {
        animateToSize(view, duration, 1f, 1f, listener);
    }

    public static void animateToSize(ImageView view, long duration, float scaleX, float scaleY, OnAnimationEnd listener) {
        start(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY)), duration, listener);
    }

    public static void animateToBasePosition(ImageView view, long duration, OnAnimationEnd listener) {
        start(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f)), duration, listener);
    }

    /**
     * Moves the view down by dy pixels (up for a negative dy) from where it is now.
     */
    public static void moveByY(View view, int dy, long duration) {
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY() + dy), duration, null);
    }

    /**
     * Slides the view down out of sight, then makes it GONE.
     */
    public static void animateHideViewToBottom(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, slideDistance(view));
        start(animator, DEFAULT_DURATION, new OnAnimationEnd() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                view.setTranslationY(0f);
            }
        });
    }

    /**
     * Makes the view VISIBLE and slides it up into place from below.
     */
    public static void animateShowViewFromBottom(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideDistance(view), 0f);
        start(animator, DEFAULT_DURATION, null);
    }

    private static float slideDistance(View view) {
        ViewParent parent = view.getParent();
        if (view.getHeight() == 0 && parent instanceof View) {
            return ((View) parent).getHeight();
        }
        return view.getHeight();
    }

    private static void start(Animator animator, long duration, final OnAnimationEnd listener) {
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }
            });
        }
        animator.start();
    }

    /**
     * Changes the height of a view between two values. Expanding from 0 makes the view VISIBLE
     * first; collapsing to 0 makes it GONE at the end. The animation may run on another view (a
     * parent list) and still drives this one.
     */
    public static class HeightAnimation extends Animation {
        private final View mView;
        private final int mFromHeight;
        private final int mToHeight;

        public HeightAnimation(View view, int fromHeight, int toHeight) {
            mView = view;
            mFromHeight = fromHeight;
            mToHeight = toHeight;
            if (fromHeight == 0 && toHeight > 0) {
                // A GONE view is not drawn, so an animation started on it would never run: it is
                // shown at height 0 right away.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = 0;
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
            mView.setLayoutParams(params);
            if (interpolatedTime >= 1f && mToHeight == 0) {
                mView.setVisibility(View.GONE);
            } else if (mView.getVisibility() != View.VISIBLE && mToHeight > 0) {
                mView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Turns a view between two angles; the angle stays on the view (getRotation) afterwards.
     */
    public static class RotateAnim extends Animation {
        private final View mView;
        private final float mFromDegrees;
        private final float mToDegrees;

        public RotateAnim(View view, float fromDegrees, float toDegrees) {
            mView = view;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.setRotation(mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime);
        }
    }
}
