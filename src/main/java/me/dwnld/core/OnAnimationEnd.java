package me.dwnld.core;

import android.animation.Animator;

/**
 * Called when an AnimationHelper animation has finished.
 */
public interface OnAnimationEnd {

    void onAnimationEnd(Animator animator);
}
