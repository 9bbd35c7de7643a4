package me.dwnld.utils;

import android.graphics.drawable.TransitionDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import me.dwnld.CustomViewPager;

/**
 * Receives the views of an inflated image gallery (ArticleInflater.inflateImageGalleryBlock) so
 * that the caller can run their scale-in transition, fading the background drawable in.
 */
public interface ScaleInListener {
    void setScaleInListener(LinearLayout viewPagerWithOther, CustomViewPager viewPager, FrameLayout frame,
                            TransitionDrawable transitionDrawable);
}
