/*
 * Shows one article image full screen with its caption, on top of the zoom-in and zoom-out
 * animation of the thumbnail base class. The image URL and title come from a serialized ImageBlock
 * in the arguments. The caption is faded in only after the container has finished appearing, and
 * it is faded out before the base closing animation may start. Both paths keep the base
 * isAppearing and isDisappearing flags set for their whole length, so taps and back presses are
 * ignored meanwhile.
 */
package me.dwnld.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import me.dwnld.R;
import me.dwnld.core.OnAnimationEnd;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.utils.AnimationHelper;

public class FragmentArticleAnimatedImage extends FragmentArticleAnimatedThumbnail {

    /**
     * Set from the arguments in onCreate; subclasses may replace it later to change which image
     * the fragment stands for.
     */
    protected ImageBlock imageBlock;

    @Bind(R.id.tv_title)
    TextView tvTitle;

    /**
     * Each constant's name is used as a Bundle key; these names must differ from the base
     * Arguments and any subclass keys, because all of them share one Bundle.
     */
    protected enum ConcreteArguments {
        IMAGE_BLOCK,
    }

    public static NavFragment instance(ImageBlock imageBlock, int width, int height, int recommendedWidth, int recommendedHeight, int clickedImageLeft, int clickedImageTop) {
        Bundle args = initImageBlockArguments(imageBlock, width, height, recommendedWidth, recommendedHeight, clickedImageLeft, clickedImageTop);

        NavFragment fragment = new FragmentArticleAnimatedImage();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    protected static Bundle initImageBlockArguments(ImageBlock imageBlock, int width, int height, int recommendedWidth, int recommendedHeight,
                                                    int clickedImageLeft, int clickedImageTop) {
        // Common sizes and position go in first, then the block, so one Bundle carries both sets
        // of keys.
        Bundle args = initCommonArguments(new Bundle(), width, height, recommendedWidth, recommendedHeight, clickedImageLeft, clickedImageTop);
        args.putSerializable(ConcreteArguments.IMAGE_BLOCK.toString(), imageBlock);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate has read the common sizes; imageUrl must be set here, before
        // onCreateView, because the base view setup loads imageUrl with Glide.
        imageBlock = (ImageBlock) getArguments().getSerializable(ConcreteArguments.IMAGE_BLOCK.toString());
        imageUrl = imageBlock.getImageUrl();
        title = imageBlock.getTitle();
    }

    @Override
    protected void initOnCreateView(View view) {
        super.initOnCreateView(view);

        tvTitle.setText(title);
        // Laid out at alpha 0 and VISIBLE so the appearing listener can fade it in rather than pop
        // it on.
        tvTitle.setAlpha(0);
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fragment_article_image;
    }

    @Override
    protected void animateContainerWithImageDisappearing() {
        // Setting isDisappearing while the caption fades makes further taps and back presses fail
        // this same check, so the fade cannot start twice.
        if (isDisappearingAvailable()) {
            onDisappearingStarted();
            isDisappearing = true;

            AnimationHelper.fadeOut(tvTitle, FragmentArticleAnimatedThumbnail.BASE_FADE_DURATION, new OnAnimationEnd() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    tvTitle.setVisibility(View.INVISIBLE);

                    // Must be cleared before calling super, since the base method repeats the
                    // isDisappearingAvailable check and would otherwise do nothing, leaving the
                    // fragment stuck with the caption hidden.
                    isDisappearing = false;

                    FragmentArticleAnimatedImage.super.animateContainerWithImageDisappearing();
                }
            });
        }
    }

    @Override
    protected OnAnimationEnd getContainerAppearingListener() {
        // Replaces the base listener rather than wrapping it, so isAppearing stays true until the
        // caption fade ends; a close request before that is ignored.
        return new OnAnimationEnd() {
            @Override
            public void onAnimationEnd(Animator animator) {
                AnimationHelper.fadeIn(tvTitle, FragmentArticleAnimatedThumbnail.BASE_FADE_DURATION, new OnAnimationEnd() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onAppearingFinished();
                        isAppearing = false;
                    }
                });
            }
        };
    }
}
