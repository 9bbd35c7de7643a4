/*
 * Zooms an article thumbnail up from its place in the article to a fitted full-screen size on a
 * darkening background, and shrinks it back on close. The arguments carry the load size, the
 * recommended size and the top of the clicked thumbnail. From these, initImageWithFactSize works
 * out a scale factor, and the appearing animation starts from the inverse of that factor.
 * Appearing waits for both the first layout and the Glide image load, through tryStartAppearing.
 * The isAppearing and isDisappearing flags keep the two animations apart. Subclasses supply the
 * layout and can hook onAppearingFinished, onDisappearingStarted and the animation listeners.
 */
package me.dwnld.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import me.dwnld.ActivityArticleOwner;
import me.dwnld.R;
import me.dwnld.core.OnAnimationEnd;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.UIHelper;

public abstract class FragmentArticleAnimatedThumbnail extends NavFragment {

    /**
     * BASE_FADE_DURATION is used by subclasses for caption fades, and
     * BASE_APPEAR_ANIMATION_DURATION is used here for both the zoom-in and the zoom-out, in
     * milliseconds.
     */
    protected static final long BASE_FADE_DURATION = 300;
    protected static final long BASE_APPEAR_ANIMATION_DURATION = 500;

    /**
     * Constant names are the Bundle keys; CURRENT_RIGHT holds the clicked thumbnail's top, as
     * written by initCommonArguments and read in onCreate.
     */
    protected enum Arguments {
        IMAGE_WIDTH, IMAGE_HEIGHT, RECOMMENDED_WIDTH, RECOMMENDED_HEIGHT, CURRENT_LEFT, CURRENT_RIGHT;
    }

    @Bind(R.id.vg_container)
    ViewGroup vgContainer;

    @Bind(R.id.iv_image)
    ImageView ivImage;

    protected String title;

    protected String imageUrl;
    /**
     * Size the image is laid out at on screen, equal to the recommended size times
     * factScaleCoefficient, rounded.
     */
    protected int factWidth;
    protected int factHeight;
    protected int imageWidth;
    protected int imageHeight;
    protected int recommendedWidth;
    protected int recommendedHeight;
    protected int currentLeft;
    protected int currentTop;
    protected float factScaleCoefficient;
    protected boolean isDisappearing;
    /**
     * Vertical distance between the thumbnail's original top and the image's laid-out position;
     * used as the starting translation when appearing and as the move distance when disappearing.
     */
    protected int animationTranslateOffsets;

    /**
     * Set by whichever of the two appearing triggers comes first; see tryStartAppearing.
     */
    protected boolean imageIsReady = false;
    protected boolean isAppearing;

    /**
     * Writes into the Bundle passed in and returns it, so subclasses can chain their own keys onto
     * the same instance.
     */
    protected static Bundle initCommonArguments(Bundle args, int width, int height, int recommendedWidth, int recommendedHeight, int left, int top) {
        args.putInt(Arguments.IMAGE_WIDTH.toString(), width);
        args.putInt(Arguments.IMAGE_HEIGHT.toString(), height);
        args.putInt(Arguments.RECOMMENDED_WIDTH.toString(), recommendedWidth);
        args.putInt(Arguments.RECOMMENDED_HEIGHT.toString(), recommendedHeight);
        args.putInt(Arguments.CURRENT_LEFT.toString(), left);
        args.putInt(Arguments.CURRENT_RIGHT.toString(), top);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageWidth = getArguments().getInt(Arguments.IMAGE_WIDTH.toString());
        imageHeight = getArguments().getInt(Arguments.IMAGE_HEIGHT.toString());
        recommendedWidth = getArguments().getInt(Arguments.RECOMMENDED_WIDTH.toString());
        recommendedHeight = getArguments().getInt(Arguments.RECOMMENDED_HEIGHT.toString());

        currentLeft = getArguments().getInt(Arguments.CURRENT_LEFT.toString());
        currentTop = getArguments().getInt(Arguments.CURRENT_RIGHT.toString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initOnCreateView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        animateContainerWithImageDisappearing();

        return true;
    }

    public static long getBaseAppearAnimationDuration() {
        return BASE_APPEAR_ANIMATION_DURATION;
    }

    /**
     * Binding must come first, because initImageWithFactSize and the Glide target use the bound
     * ivImage.
     */
    protected void initOnCreateView(View view) {
        ButterKnife.bind(this, view);
        initImageWithFactSize();

        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(onGlobalLayoutListener);

        // The image is fetched at imageWidth by imageHeight and then laid out at the fitted size;
        // appearing cannot start until onResourceReady has run.
        Glide.with(this).
                load(imageUrl).override(imageWidth, imageHeight)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        DLog.d(TAG, "onException in fetching image: " + imageUrl, e);

                        Activity activity = getActivity();

                        if (activity != null) {
                            // A failed load hands over to the activity's back handling, with no
                            // animation, since there is no image to animate.
                            activity.onBackPressed();
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        tryStartAppearing();
                        return false;
                    }
                })
                .into(ivImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateContainerWithImageDisappearing();
            }
        });
    }

    protected void onAppearingFinished() {

    }

    protected void onDisappearingStarted() {

    }

    /**
     * Needs two calls, one from the first global layout and one from the image being ready, in
     * either order. The first call only sets the flag, and the second starts the animation and
     * clears the flag.
     */
    protected void tryStartAppearing() {
        if (imageIsReady) {
            imageIsReady = false;

            animateAppearingContainerWithImage();
        } else {
            imageIsReady = true;
        }
    }

    protected Point getScreenSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    protected void initImageWithFactSize() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivImage.getLayoutParams();

        final int heightMargin = lp.bottomMargin + lp.topMargin;
        final int locationOnScreenStatusOffset = UIHelper.getStatusBarHeight(getActivity());
        final int actionBarOffset = ((ActivityArticleOwner) getActivity()).getActionBarHeight();

        // Space left for the image is the screen height minus the action bar, the status bar and
        // the image's vertical margins; the width uses the full screen width.
        final float maxHeight = getScreenSize().y - actionBarOffset - heightMargin - locationOnScreenStatusOffset;
        final float maxWidth = getScreenSize().x;

        float heightCoefficient = maxHeight / recommendedHeight;
        float widthCoefficient = maxWidth / recommendedWidth;

        // The smaller factor is taken so the image fits both ways. For example, on a 1080×1920
        // screen with a 75 status bar, a 168 action bar and no margins, maxHeight is 1677. A
        // 800×600 image then gives factors 2.795 and 1.35, so 1.35 is taken, and the result is
        // 1080×810.
        factScaleCoefficient = heightCoefficient < widthCoefficient ? heightCoefficient : widthCoefficient;

        factWidth = Math.round(recommendedWidth * factScaleCoefficient);
        factHeight = Math.round(recommendedHeight * factScaleCoefficient);

        lp.height = factHeight;
        lp.width = factWidth;
    }

    protected void initAnimationTranslationOffsets() {
        int imageLocationOnScreen[] = new int[2];

        ivImage.getLocationOnScreen(imageLocationOnScreen);

        // For example, a thumbnail top of 400, an image on-screen y of 600 and a status bar of 75
        // give −125, so the image starts 125 px higher than its layout position.
        animationTranslateOffsets = Math.round(currentTop - imageLocationOnScreen[1] + UIHelper.getStatusBarHeight(getActivity()));
    }

    protected boolean isAppearingAvailable() {
        return !isAppearing && !isDisappearing;
    }

    /**
     * Identical to isAppearingAvailable: neither animation may start while either one is running.
     */
    protected boolean isDisappearingAvailable() {
        return !isAppearing && !isDisappearing;
    }

    protected void animateAppearingContainerWithImage() {
        if (isAppearingAvailable()) {
            isAppearing = true;

            // Scaling by the inverse factor makes the image first appear at its recommended size,
            // so it grows from thumbnail size to the fitted size.
            ivImage.setScaleX(1.0f / factScaleCoefficient);
            ivImage.setScaleY(1.0f / factScaleCoefficient);

            // Measured after layout, which the global-layout trigger of tryStartAppearing ensures
            // has happened.
            initAnimationTranslationOffsets();
            ivImage.setTranslationY(animationTranslateOffsets);
            ivImage.setVisibility(View.VISIBLE);

            vgContainer.setVisibility(View.VISIBLE);

            AnimationHelper.animateToBaseSize(ivImage, getBaseAppearAnimationDuration(), null);
            AnimationHelper.animateToBasePosition(ivImage, getBaseAppearAnimationDuration(), null);
            AnimationHelper.animateBackgroundFromTransparentToBlack(vgContainer, getBaseAppearAnimationDuration(), getContainerAppearingListener());
        }
    }

    protected void animateContainerWithImageDisappearing() {
        if (isDisappearingAvailable()) {
            isDisappearing = true;

            // Reverses appearing: it moves back by the stored offset and scales down to the
            // inverse factor, while the background fades out.
            AnimationHelper.moveByY(ivImage, animationTranslateOffsets, getBaseAppearAnimationDuration());
            AnimationHelper.animateToSize(ivImage, getBaseAppearAnimationDuration(), 1.0f / factScaleCoefficient, 1.0f / factScaleCoefficient, null);
            AnimationHelper.animateBackgroundFromBlackToTransparent(vgContainer, getBaseAppearAnimationDuration(), getContainerDisappearingListener());
        }
    }

    protected OnAnimationEnd getContainerAppearingListener() {
        return new OnAnimationEnd() {
            @Override
            public void onAnimationEnd(Animator animator) {
                onAppearingFinished();
                isAppearing = false;
            }
        };
    }

    protected OnAnimationEnd getContainerDisappearingListener() {
        return new OnAnimationEnd() {
            @Override
            public void onAnimationEnd(Animator animator) {
                isDisappearing = false;

                // The animation can end after the fragment is detached; exit is only asked of an
                // attached activity.
                if (isAdded() && getActivity() != null) {
                    ((ActivityArticleOwner) getActivity()).exitFromArticleFragment();
                }
            }
        };
    }

    protected abstract int getLayoutResId();

    protected final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            tryStartAppearing();

            // removeOnGlobalLayoutListener exists from API 16; older versions only have
            // removeGlobalOnLayoutListener. Removing it here means only the first layout counts as
            // a trigger.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };


}
