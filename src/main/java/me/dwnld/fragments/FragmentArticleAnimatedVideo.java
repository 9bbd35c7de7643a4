/*
 * Shows a video block by first zooming its preview image in, as any thumbnail does. Once appearing
 * ends, it adds a video widget built from the video and image URLs to the root view. The preview's
 * width and height serve as both the load size and the recommended size. No title is set.
 */
package me.dwnld.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.dwnld.R;
import me.dwnld.controllers.VideoWidgetController;
import me.dwnld.core.view.article.VideoBlock;

public class FragmentArticleAnimatedVideo extends FragmentArticleAnimatedThumbnail {

    String videoUrl;

    protected enum ConcreteArguments {
        IMAGE_URL, VIDEO_URL
    }

    public static NavFragment instance(VideoBlock videoBlock, int width, int height, int clickedLeft, int clickedTop) {
        // Passing width and height twice makes the recommended size equal the load size, so the
        // fitted scale is computed from the preview's own size.
        Bundle args = initCommonArguments(new Bundle(), width, height, width, height, clickedLeft, clickedTop);

        args.putString(ConcreteArguments.IMAGE_URL.toString(), videoBlock.getImageUrl());
        args.putString(ConcreteArguments.VIDEO_URL.toString(), videoBlock.getVideoUrl());

        NavFragment fragment = new FragmentArticleAnimatedVideo();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fragment_article_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrl = getArguments().getString(ConcreteArguments.IMAGE_URL.toString());
        videoUrl = getArguments().getString(ConcreteArguments.VIDEO_URL.toString());
    }

    /**
     * Runs only after the zoom-in has finished, so the video widget never appears over an image
     * that is still moving.
     */
    @Override
    protected void onAppearingFinished() {
        super.onAppearingFinished();

        final VideoWidgetController videoWidgetController = new VideoWidgetController(videoUrl, imageUrl, LayoutInflater.from(getActivity()),
                getActivity());

        ((ViewGroup) getView()).addView(videoWidgetController.getMainView());
    }
}
