/*
 * Base for activities that show articles: it owns the action bar controller and an interstitial ad
 * controller, and stacks full-screen image, gallery and video fragments over content_frame. Every
 * setContentView overload rebuilds the action bar controller against the new layout, so a subclass
 * must set its layout before using actionBarController. The ad controller is created in onCreate
 * and then driven by onStart, onStop and onNewArticleShown. Opening full-screen media pushes a
 * back-stack fragment and fades the bar out, and exitFromArticleFragment fades it in and calls the
 * subclass's popFragment.
 */
package me.dwnld;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.dwnld.controllers.ActionBarController;
import me.dwnld.controllers.InterstitialAdController;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.core.view.article.ImageGalleryBlock;
import me.dwnld.core.view.article.VideoBlock;
import me.dwnld.fragments.BaseFragment;
import me.dwnld.fragments.FragmentArticle;
import me.dwnld.fragments.FragmentArticleAnimatedImage;
import me.dwnld.fragments.FragmentArticleAnimatedImageGallery;
import me.dwnld.fragments.FragmentArticleAnimatedVideo;
import me.dwnld.fragments.NavFragment;
import me.dwnld.settingsmenu.analytics.FragmentBaseAnalytics;
import me.dwnld.utils.UIHelper;

public abstract class ActivityArticleOwner extends ActivityForViewPager implements IMenuHandler {

    protected ActionBarController actionBarController;
    protected InterstitialAdController interstitialAdController;
    /**
     * Set by onGalleryFullScreen and cleared once the gallery closes; it is told which gallery
     * position was last shown.
     */
    FragmentArticle.ArticleGalleryBlockObserver articleGalleryBlockObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that the ad controller already exists when onStart calls it.
        interstitialAdController = new InterstitialAdController(this);
    }

    @Override
    protected synchronized void onStart() {
        super.onStart();
        interstitialAdController.onStartAdController();
    }

    @Override
    protected synchronized void onStop() {
        super.onStop();
        interstitialAdController.onStopAdController();
    }

    public void onNewArticleShown(){
        interstitialAdController.onNewArticleShown();
    }

    /**
     * The fragment's class name is used both as its tag and as its back stack entry name, and each
     * push adds exactly one entry, so one pop undoes it.
     */
    protected void pushFragment(NavFragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName()).commit();
    }

    protected boolean tryPopFragment() {
        // True means the back press was consumed here and the caller must not run the default
        // handling.
        boolean handled = true;
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        int backstackCount = getFragmentManager().getBackStackEntryCount();
        // By Java precedence this reads (count >= 1 and NavFragment) or FragmentBaseAnalytics, so
        // an analytics fragment is handled even with an empty back stack. A fragment whose
        // onBackPressed returns true consumes the press and stays; if content_frame holds no
        // fragment, both checks fail and false is returned.
        if (backstackCount >= 1 && fragment instanceof NavFragment || fragment instanceof FragmentBaseAnalytics) {
            if (!fragment.onBackPressed()) {
                popFragment();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void createActionBarController() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar_layout));
        // Needs both views to exist, which is why it only runs from the setContentView overloads
        // after the layout is set.
        actionBarController.setContentView(findViewById(R.id.content_frame));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Replaces any controller built for an earlier layout.
        createActionBarController();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        createActionBarController();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        createActionBarController();
    }

    @Override
    public ActionBarController getActionBarController() {
        return actionBarController;
    }

    public void onGalleryFullScreen(FragmentArticle.ArticleGalleryBlockObserver articleGalleryBlockObserver, ImageGalleryBlock imageGalleryBlock, ImageBlock imageBlock, int currentPosition, int width, int height, int viewWidth, int viewHeight, int left, int top) {
        this.articleGalleryBlockObserver = articleGalleryBlockObserver;
        // Only top is corrected, by the status bar height: for example top 300 with a 72-pixel
        // status bar is passed on as 228, while left passes unchanged.
        NavFragment fragment = FragmentArticleAnimatedImageGallery.instance(imageGalleryBlock, imageBlock, currentPosition, width, height, viewWidth, viewHeight, left, top - UIHelper.getStatusBarHeight(this));
        pushFragment(fragment);
        // The bar fades over the same duration as the fragment's appear animation, so the two move
        // together.
        actionBarController.fadeOut(FragmentArticleAnimatedImage.getBaseAppearAnimationDuration());
    }

    public void onImageFullScreen(ImageBlock imageBlock, int width, int height, int viewWidth, int viewHeight, int left, int top) {
        NavFragment fragment = FragmentArticleAnimatedImage.instance(imageBlock, width, height, viewWidth, viewHeight, left, top - UIHelper.getStatusBarHeight(this));
        pushFragment(fragment);
        actionBarController.fadeOut(FragmentArticleAnimatedImage.getBaseAppearAnimationDuration());
    }

    public void onVideoFullScreen(VideoBlock videoBlock, int videoWidth, int videoHeight, int left, int top) {
        // Unlike the image variants, top is passed without the status bar correction.
        NavFragment fragment = FragmentArticleAnimatedVideo.instance(videoBlock, videoWidth, videoHeight, left, top);
        pushFragment(fragment);
        actionBarController.fadeOut(FragmentArticleAnimatedImage.getBaseAppearAnimationDuration());
    }

    public void exitFromArticleFragment() {
        // Reverses the fadeOut from opening media and shows the right button again before the
        // media fragment is popped.
        actionBarController.fadeIn(FragmentArticleAnimatedImage.getBaseAppearAnimationDuration());
        actionBarController.getRightButton().setVisibility(View.VISIBLE);
        popFragment();
    }

    /**
     * Delivers the position to the observer onGalleryFullScreen stored. The field is cleared once
     * the position has been delivered, so a second back press while the gallery closes delivers
     * nothing.
     */
    public void onGalleryFullScreenFragmentClosed(int currentItem) {
        if (articleGalleryBlockObserver != null) {
            articleGalleryBlockObserver.onChanged(currentItem);
        }
        articleGalleryBlockObserver = null;
    }

    public void initActionBarForArticle() {
        actionBarController.initArticleActionBar();
    }

    public ImageView getRightButtonFromActionBar() {
        return actionBarController.getRightButton();
    }

    public ImageView getShareButtonFromActionBar() {
        return actionBarController.getShareButton();
    }

    public ImageView getCommentsButtonFromActionBar() {
        return actionBarController.getCommentsButton();
    }

    public ImageView getLeftButtonFromActionBar() {
        return actionBarController.getLeftButton();
    }

    /**
     * Subclasses supply the bar height and how the top fragment is popped; tryPopFragment and
     * exitFromArticleFragment both rely on popFragment.
     */
    public abstract int getActionBarHeight();
    protected abstract void popFragment();
}
