package me.dwnld.fragments.customizeDialog.data;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * CustomizeScreen that slides: a screen opened from another comes in from the right while the
 * other leaves to the left, and going back runs the other way. A screen that has left is taken
 * out of the container, so it can be shown again later.
 */
public abstract class CustomizeAnimatedScreen extends CustomizeScreen {
    private static final long DURATION = 250;

    public CustomizeAnimatedScreen(Context context) {
        super(context);
    }

    @Override
    public void showFromRight(ViewGroup container) {
        detach();
        super.showFromRight(container);
        slide(container, container.getWidth(), 0, false);
    }

    @Override
    public void showFromLeft(ViewGroup container) {
        detach();
        super.showFromLeft(container);
        slide(container, -container.getWidth(), 0, false);
    }

    @Override
    public void hideToLeft(ViewGroup container) {
        slide(container, mView.getTranslationX(), -container.getWidth(), true);
    }

    @Override
    public void hideToRight(ViewGroup container) {
        slide(container, mView.getTranslationX(), container.getWidth(), true);
    }

    private void detach() {
        mView.animate().cancel();
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    private void slide(final ViewGroup container, float from, float to, final boolean remove) {
        mView.animate().cancel();
        mView.setTranslationX(from);
        mView.animate().translationX(to).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (remove && !cancelled) {
                    container.removeView(mView);
                }
            }
        });
    }
}
