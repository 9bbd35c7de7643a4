/*
 * A pager page that shows one article as a list of blocks. The Article comes from the arguments.
 * onResume registers for style-change broadcasts and asks Gateway for the constructed article;
 * onPause unregisters and cancels that request. onReceive stores the result in
 * ConstructedArticleBin and rebuilds the adapter's blocks. When the page becomes visible it takes
 * over the activity's share button and reports an analytics view. Sharing sends the loaded share
 * image as a PNG file, or the image URL if loading fails. Scrolling shows or hides the parent's
 * controls, and image, gallery and video taps are forwarded to ActivityArticleOwner for
 * full-screen display.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.dwnld.ActivityArticleOwner;
import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.adapters.ArticleBlocksAdapter;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.articles.ConstructedArticleBin;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.gateway.content.callback.IArticleContent;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.models.article_elements.Sharing;
import me.dwnld.core.view.article.ArticleBlockBuilder;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.core.view.article.ImageGalleryBlock;
import me.dwnld.core.view.article.VideoBlock;
import me.dwnld.utils.DialogUtil;
import me.dwnld.utils.ImageLoadingSimpleListener;
import me.dwnld.view.ParallaxRecyclerView;

public class FragmentArticle extends NavFragment implements IArticleContent.GetConstructedArticleCallback {

    /**
     * Broadcast action that makes each resumed article page re-read the style and rebuild its
     * blocks.
     */
    public static final String ARTICLE_STYLE_FILTER = "com.dwnld.me.customize.article.style";

    private static final String ARTICLE_KEY = "article";
    private static final String IS_FROM_PUSH = "is from push";

    /**
     * Set by the ViewBinder in onCreateView and cleared by ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.rv_article_blocks) ParallaxRecyclerView rvArticleBlocks;

    private ArticleBlocksAdapter articleBlocksAdapter;

    /**
     * Set in onAttach from the parent fragment or from the pager found by tag, and set to null in
     * onDetach. The scroll listener checks it for null before use.
     */
    private IControlsHandler controlsHandler;
    private Article article;
    /**
     * Null until the first onReceive, so sharing does nothing before the article has arrived.
     */
    private ConstructedArticle constructedArticle;

    /**
     * Passed unchanged to each constructedArticleGet request.
     */
    private boolean isFromPush;

    public static FragmentArticle newInstance(Article article, boolean isFromPush) {
        final FragmentArticle articleFragment = new FragmentArticle();

        final Bundle args = new Bundle();
        args.putSerializable(ARTICLE_KEY, article);
        args.putBoolean(IS_FROM_PUSH, isFromPush);

        articleFragment.setArguments(args);
        return articleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        article = (Article) getArguments().getSerializable(ARTICLE_KEY);
        isFromPush = getArguments().getBoolean(IS_FROM_PUSH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_article_constructed, container, false);

        ButterKnife.bind(this, view);
        // Parallax is on only for the large image style. refreshArticle re-reads this so that style
        // changes apply.
        rvArticleBlocks.setParallaxScrollEnabled(Gateway.content().styleInfoGet().getArticleViewStyleType() == StyleInfo.ARTICLE_STYLE_LARGE_IMAGE);

        // The adapter starts with the bare Article and no constructed data; refreshArticle fills
        // it once onReceive has run.
        articleBlocksAdapter = new ArticleBlocksAdapter(article, null, onImageClickListener);
        rvArticleBlocks.setAdapter(articleBlocksAdapter);
        rvArticleBlocks.addOnScrollListener(new ArticleScrollListener());

        // The pager marks its current page visible before attaching it; that page is bound here.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return view;
    }

    @Override
    public void onReceive(ConstructedArticle constructedArticle, boolean isImagePresent) {
        // A null adapter means no view was ever created, and the result is then dropped.
        if (articleBlocksAdapter != null) {
            this.constructedArticle = constructedArticle;
            // Stored in the shared ConstructedArticleBin under the article's entity id.
            ConstructedArticleBin.getInstance().put(article.getEntityId(), constructedArticle);
            refreshArticle();
        }
    }

    /**
     * Rebuilds every block from the last constructed article under the current style, then redraws
     * the whole list.
     */
    private void refreshArticle() {
        rvArticleBlocks.setParallaxScrollEnabled(Gateway.content().styleInfoGet().getArticleViewStyleType() == StyleInfo.ARTICLE_STYLE_LARGE_IMAGE);
        articleBlocksAdapter.setData(ArticleBlockBuilder.buildFromConstructedArticle(App.getInstance(), constructedArticle), constructedArticle);
        articleBlocksAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPresent()) {
            final ActivityArticleOwner activity = (ActivityArticleOwner) getActivity();
            activity.getShareButtonFromActionBar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPresent()) {
                        shareClick();
                    }
                }
            });
            activity.onNewArticleShown();
            AnalyticsApp.getInstance().articleView(article);
        }
    }

    /**
     * Does nothing until a constructed article has arrived. The progress dialog is dismissed in
     * both image callbacks, except when the page has been left first.
     */
    private void shareClick() {
        if (constructedArticle != null) {
            AnalyticsApp.getInstance().articleShare(article);
            final ProgressDialog progressDialog = DialogUtil.showProgressDialog(getString(R.string.loading), getActivity());
            final Sharing sharing = constructedArticle.getSharing();
            ImageLoader.getInstance().loadImage(sharing.getSharingImageUrl(), new ImageLoadingSimpleListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // The page may have been left while the image loaded.
                    if (!isPresent()) {
                        return;
                    }
                    // Without a loaded image, the share points its stream at the image URL and
                    // declares a JPEG type.
                    final Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    final Uri streamUri;
                    share.putExtra(Intent.EXTRA_EMAIL, new String[] {});
                    share.putExtra(Intent.EXTRA_SUBJECT, sharing.getSharingEmailSubject());
                    share.putExtra(Intent.EXTRA_TEXT, sharing.getSharingEmailContent());
                    streamUri = Uri.parse(sharing.getSharingImageUrl());
                    share.putExtra(Intent.EXTRA_STREAM, streamUri);
                    progressDialog.dismiss();
                    startActivity(Intent.createChooser(share, sharing.getSharingMessageContent()));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (!isPresent()) {
                        return;
                    }
                    final Intent share = new Intent(Intent.ACTION_SEND);
                    // The image is shared as the PNG file written below.
                    share.setType("image/png");

                    Uri streamUri;
                    share.putExtra(Intent.EXTRA_EMAIL, new String[] {});
                    share.putExtra(Intent.EXTRA_SUBJECT, sharing.getSharingEmailSubject());
                    share.putExtra(Intent.EXTRA_TEXT, sharing.getSharingEmailContent());

                    FileOutputStream out = null;
                    try {
                        // The file goes to Pictures/DWNLD_SHARE/ and is named after the entity id;
                        // for example, an id of 42 writes 42.png. Sharing the same article again
                        // overwrites that file.
                        String imageFileDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "DWNLD_SHARE";
                        File imageFileDir = new File(imageFileDirPath);
                        // The result of mkdirs is ignored; if the folder can't be made, opening
                        // the stream throws and the catch below handles it.
                        imageFileDir.mkdirs();
                        File imageFile = new File(imageFileDirPath + "/" + article.getEntityId() + ".png");
                        out = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value of 100 has no effect here.
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        streamUri = Uri.fromFile(imageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (sharing.getSharingImageUrl() != null) {
                            streamUri = Uri.parse(sharing.getSharingImageUrl());
                        } else {
                            streamUri = null;
                        }
                    } finally {
                        // The stream is closed whether the write succeeded or failed.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    progressDialog.dismiss();
                    if (streamUri != null) {
                        share.putExtra(Intent.EXTRA_STREAM, streamUri);
                    }
                    startActivity(Intent.createChooser(share, sharing.getSharingMessageContent()));
                }
            });

        }
    }

    /**
     * Errors are ignored, so the page keeps whatever blocks it already shows.
     */
    @Override
    public void onError(String errorMessage) {

    }

    /**
     * Requests the article again, as onResume does; the result arrives through onReceive. Nothing
     * happens while the page is not present.
     */
    public void updateContent() {
        if (isPresent()) {
            Gateway.content().constructedArticleGet(isFromPush, getActivity().getApplicationContext(), article, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter(ARTICLE_STYLE_FILTER);

        // Registered on the application context and paired with the unregister in onPause. This
        // works because mArticleStyleReceiver is one final instance, so the same object is
        // removed.
        App.getInstance().registerReceiver(mArticleStyleReceiver, intentFilter);
        // The article is requested on every resume, so a page that comes back refreshes its
        // content; onPause asks Gateway to cancel the pending request for this article.
        Gateway.content().constructedArticleGet(isFromPush, getActivity().getApplicationContext(), article, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().unregisterReceiver(mArticleStyleReceiver);
        Gateway.content().constructedArticleCancel(article);
    }

    @Override
    public void onDestroy() {
        // Unbinding happens in onDestroy, not onDestroyView, so rvArticleBlocks stays set between
        // those two callbacks.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Fragment fragment;
        // getParentFragment() exists only from API 17. Older versions look the pager up by its
        // class name, so the pager must be added with that tag. In both cases the cast throws if
        // the fragment is not an IControlsHandler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragment = getParentFragment();
            controlsHandler = (IControlsHandler) fragment;
        } else {
            fragment = activity.getFragmentManager().findFragmentByTag(FragmentArticlesPager.class.getName());
            controlsHandler = (IControlsHandler) fragment;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        controlsHandler = null;
    }

    private class ArticleStyleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, even though the filter already limits delivery to it.
            if (intent != null && ARTICLE_STYLE_FILTER.equals(intent.getAction())) {
                refreshArticle();
            }
        }
    }

    private class ArticleScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts at 0, so the first scroll is compared with the top of the list.
         */
        private int oldFirstVisibleItem = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // Moving down the list hides the controls, and moving up shows them. For example, a
            // first visible item going from 3 to 5 hides them, 5 to 4 shows them, and an unchanged
            // item does nothing. The old value is updated even when there is no handler.
            if (controlsHandler != null && oldFirstVisibleItem != firstVisibleItem) {
                if (firstVisibleItem > oldFirstVisibleItem) {
                    controlsHandler.hideControls();
                } else {
                    controlsHandler.showControls();
                }
            }

            oldFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * One final instance, so onResume and onPause register and unregister the same receiver.
     */
    private final ArticleStyleReceiver mArticleStyleReceiver = new ArticleStyleReceiver();

    /**
     * Lets the adapter report taps on image, gallery and video blocks, with the sizes and
     * positions used for the full-screen transition.
     */
    public interface OnImageClickListener {
        void onClick(ImageBlock imageBlock, int originWidth, int originHeight, int targetWidth, int targetHeight, int currentLeft, int currentTop);
        void onClick(ArticleGalleryBlockObserver galleryBlockObserver, ImageGalleryBlock imageGalleryBlock, ImageBlock imageBlock,
                     int currentPosition, int originWidth, int originHeight, int targetWidth, int targetHeight, int newLeft, int newTop);
        void onClick(VideoBlock videoBlock, int targetWidth, int targetHeight, int newLeft, int newTop);
    }

    /**
     * Each tap is passed unchanged to the owning activity, and only while the page is present.
     */
    private final OnImageClickListener onImageClickListener = new OnImageClickListener() {

        @Override
        public void onClick(ImageBlock imageBlock, int originWidth, int originHeight, int targetWidth, int targetHeight, int currentLeft, int currentTop) {
            if (isPresent()) {
                final ActivityArticleOwner articleOwner = (ActivityArticleOwner) getActivity();
                articleOwner.onImageFullScreen(imageBlock, originWidth, originHeight, targetWidth, targetHeight, currentLeft, currentTop);
            }
        }

        @Override
        public void onClick(ArticleGalleryBlockObserver galleryBlockObserver, ImageGalleryBlock imageGalleryBlock, ImageBlock imageBlock,
                            int currentPosition, int originWidth, int originHeight, int targetWidth, int targetHeight, int newLeft, int newTop) {
            if (isPresent()) {
                final ActivityArticleOwner articleOwner = (ActivityArticleOwner) getActivity();
                articleOwner.onGalleryFullScreen(galleryBlockObserver, imageGalleryBlock, imageBlock, currentPosition,
                        originWidth, originHeight, targetWidth, targetHeight, newLeft, newTop);
            }
        }

        @Override
        public void onClick(VideoBlock videoBlock, int targetWidth, int targetHeight, int newLeft, int newTop) {
            if (isPresent()) {
                final ActivityArticleOwner articleOwner = (ActivityArticleOwner) getActivity();
                articleOwner.onVideoFullScreen(videoBlock, targetWidth, targetHeight, newLeft, newTop);
            }
        }
    };

    /**
     * Passed on to onGalleryFullScreen with the gallery tap; onChanged receives the current item.
     */
    public interface ArticleGalleryBlockObserver {
        void onChanged(int currentItem);
    }

    /**
     * Returns the Article read from the arguments in onCreate; it is null before then.
     */
    public Article getArticle() {
        return article;
    }
}
