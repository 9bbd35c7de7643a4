/*
 * Turns a list of article blocks into RecyclerView rows, with one holder subclass for each block
 * type, picked in onCreateViewHolder from the type that getItemViewType reports. Each bind calls
 * the holder's setupViewsWith with the position; the holder casts the block at that position and
 * fills its views. When a row is recycled, its translation is reset and onRecycle runs, so holders
 * can drop the click and page listeners they set. Holders read the adapter's shared fields (the
 * block list, the article and the constructed article), and constructedArticle is set only by
 * setData. Row 0 is the header: it can get top padding for the action bar and is moved at half the
 * scroll offset by vParallaxItem.
 */
package me.dwnld.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.controllers.AudioWidgetController;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.view.article.ArticleBlock;
import me.dwnld.core.view.article.AudioBlock;
import me.dwnld.core.view.article.BlockTypes;
import me.dwnld.core.view.article.HeadImageBlock;
import me.dwnld.core.view.article.HeadImageWithTextBlock;
import me.dwnld.core.view.article.HeadTextBlock;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.core.view.article.ImageGalleryBlock;
import me.dwnld.core.view.article.RelatedListBlock;
import me.dwnld.core.view.article.TextBlock;
import me.dwnld.core.view.article.VideoBlock;
import me.dwnld.fragments.FragmentArticle;
import me.dwnld.utils.UIHelper;
import me.dwnld.utils.Utils;
import me.dwnld.view.ParallaxRecyclerView;

public class ArticleBlocksAdapter extends RecyclerView.Adapter<ArticleBlocksAdapter.CommonHolder>
        implements ParallaxRecyclerView.ParallaxableRecyclerViewAdapter {

    /**
     * Handed to the audio controller on every audio bind.
     */
    Article article;
    /**
     * Blocks in display order; every holder indexes this list directly with its adapter position,
     * and a null list yields zero rows.
     */
    List<ArticleBlock> articleBlockList;
    /**
     * Stays null until setData is called, and AudioHolder reads its audio elements, so setData
     * must run before any audio block is bound.
     */
    ConstructedArticle constructedArticle;
    private static final String TAG = "ParallaxableAdapter";
    /**
     * Receives taps from image, video and gallery rows and is called without a null check, so it
     * must be non-null whenever such rows are shown.
     */
    private FragmentArticle.OnImageClickListener onImageClickListener;

    public ArticleBlocksAdapter(Article article, List<ArticleBlock> articleBlocks, FragmentArticle.OnImageClickListener onImageClickListener) {
        this.article = article;
        this.articleBlockList = articleBlocks;
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Replaces both references and makes no notify call itself, so the RecyclerView picks up the
     * new list only when it is next told to refresh.
     */
    public void setData(List<ArticleBlock> articleBlocks, ConstructedArticle constructedArticle) {
        this.articleBlockList = articleBlocks;
        this.constructedArticle = constructedArticle;
    }

    /**
     * Each layout is inflated with attachToRoot false because the RecyclerView attaches rows
     * itself; the parent is passed only so that layout params are resolved.
     */
    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CommonHolder holder = null;

        // viewType is the block type returned by ArticleBlock.getType()
        switch (viewType) {
            // A type that is none of the BlockTypes matches no case, and null is returned.
            case BlockTypes.HEAD_IMAGE:
                holder = new HeadImageHolder(inflater.inflate(R.layout.layout_article_block_head_image, parent, false));
                break;
            case BlockTypes.HEAD_TEXT:
                holder = new HeadTextHolder(inflater.inflate(R.layout.layout_article_block_head_text, parent, false));
                break;
            case BlockTypes.TEXT:
                holder = new TextHolder(inflater.inflate(R.layout.layout_article_block_text, parent, false));
                break;
            case BlockTypes.IMAGE:
                holder = new ImageHolder(inflater.inflate(R.layout.layout_article_block_image, parent, false));
                break;
            case BlockTypes.RELATED:
                holder = new HorizontalListHolder(inflater.inflate(R.layout.layout_article_block_related, parent, false));
                break;
            case BlockTypes.VIDEO:
                holder = new VideoHolder(inflater.inflate(R.layout.layout_article_block_video, parent, false));
                break;
            case BlockTypes.IMAGE_GALLERY:
                holder = new ImageGalleryHolder(inflater.inflate(R.layout.layout_article_block_gallery, parent, false));
                break;
            case BlockTypes.AUDIO:
                holder = new AudioHolder(inflater.inflate(R.layout.audio_widget, parent, false));
                break;
            case BlockTypes.HEAD_IMAGE_WITH_TEXT:
                holder = new HeadTextWithImageHolder(inflater.inflate(R.layout.layout_article_block_head_image_text, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Padding is set on both branches because holders are reused: a view that got the action-bar
     * top padding as row 0 would otherwise keep that gap when rebound at a later position.
     */
    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        holder.setupViewsWith(position);
        View itemView = holder.itemView;

        if (position == 0) {
            // With a non-static action bar, the bar overlays the list, so the first row is pushed
            // down by the bar height (for example 56dp converted to pixels) to keep its content
            // visible.
            if (!StyleInfo.isDefaultActionBarStatic()) {
                itemView.setPadding(itemView.getPaddingLeft(),
                        App.getInstance().getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height),
                        itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            }
        } else {
            itemView.setPadding(itemView.getPaddingLeft(),
                    0,
                    itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing while no block list has been supplied.
        return articleBlockList != null ? articleBlockList.size() : 0;
    }

    /**
     * Only the header row is moved: when position 0 is the first visible item, it is shifted by
     * half the offset. The division is an integer division, so a yOffset of 101 gives 50, and the
     * header appears to scroll at half speed.
     */
    @Override
    public void vParallaxItem(int yOffset, LinearLayoutManager layoutManager) {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (firstVisible == 0) {
            View parallaxableView = layoutManager.findViewByPosition(firstVisible);
            // findViewByPosition returns the laid-out view for position 0, which exists because
            // findFirstVisibleItemPosition just reported it.
            parallaxableView.setTranslationY(yOffset / 2);
        }
    }

    /**
     * Horizontal offsets have no effect on this list.
     */
    @Override
    public void hParallaxItem(int xOffset, RecyclerView.LayoutManager layoutManager) {
    }

    /**
     * The parallax translation applied to row 0 lives on the view itself, so it is cleared here;
     * otherwise a reused view would appear shifted at another position.
     */
    @Override
    public void onViewRecycled(CommonHolder holder) {
        if (holder.itemView.getTranslationY() != 0) {
            holder.itemView.setTranslationY(0);
        }
        holder.onRecycle();
    }

    /**
     * The block type returned here becomes the viewType that onCreateViewHolder switches on, so
     * each block's type must be one of the BlockTypes cases handled there.
     */
    @Override
    public int getItemViewType(int position) {
        return articleBlockList.get(position).getType();
    }

    /**
     * Plain body text, styled entirely from the block's own size, font and colours.
     */
    class TextHolder extends CommonHolder {

        private TextView tvBody;

        public TextHolder(View itemView) {
            super(itemView);
            tvBody = ButterKnife.findById(itemView, R.id.tv_body);
        }

        @Override
        void setupViewsWith(int position) {
            TextBlock articleBlock = (TextBlock) articleBlockList.get(position);
            tvBody.setText(articleBlock.getBody());

            // LinkMovementMethod makes link spans in the body respond to taps; without it they are
            // drawn but not clickable.
            tvBody.setMovementMethod(LinkMovementMethod.getInstance());
            tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleBlock.getTextSize());
            tvBody.setTypeface(articleBlock.getTextFont());
            tvBody.setLinkTextColor(articleBlock.getLinkColor());
            tvBody.setTextColor(articleBlock.getTextColor());
        }
    }

    /**
     * Title and author header drawn in the block's text colour on the article background.
     */
    class HeadTextHolder extends CommonHolder {
        private TextView tvTitle, tvAuthor;

        public HeadTextHolder(View itemView) {
            super(itemView);
            tvTitle = ButterKnife.findById(itemView, R.id.tv_title);
            tvAuthor = ButterKnife.findById(itemView, R.id.tv_author);
        }

        @Override
        void setupViewsWith(int position) {

            HeadTextBlock headTextBlock = (HeadTextBlock) articleBlockList.get(position);

            // The title is parsed as HTML so that markup in it becomes styled text instead of
            // showing raw tags.
            tvTitle.setText(Html.fromHtml(headTextBlock.getTitle()));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, headTextBlock.getTitleTextSize());
            tvTitle.setTypeface(headTextBlock.getTitleFont());

            if (headTextBlock.isAuthorPresent()) {
                tvAuthor.setText(headTextBlock.getAuthor());
                tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, headTextBlock.getAuthorTextSize());
                tvAuthor.setTypeface(headTextBlock.getAuthorFont());
                tvAuthor.setTextColor(headTextBlock.getTextColor());
            } else {
                // The text is cleared when the author is absent so that a reused view never shows
                // the author of a previously bound header.
                tvAuthor.setText("");
            }
            tvTitle.setTextColor(headTextBlock.getTextColor());
        }
    }

    /**
     * Header whose title and author are drawn in white over a full-height image.
     */
    class HeadTextWithImageHolder extends CommonHolderWithImage {
        TextView tvTitle, tvAuthor;

        public HeadTextWithImageHolder(View itemView) {
            super(itemView);
            tvTitle = ButterKnife.findById(itemView, R.id.tv_title);
            tvAuthor = ButterKnife.findById(itemView, R.id.tv_author);
        }

        @Override
        void setupViewsWith(int position) {
            HeadImageWithTextBlock headTextBlock = (HeadImageWithTextBlock) articleBlockList.get(position);

            tvTitle.setText(Html.fromHtml(headTextBlock.getTitle()));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, headTextBlock.getTitleTextSize());
            tvTitle.setTypeface(headTextBlock.getTitleFont());

            if (headTextBlock.isAuthorPresent()) {
                tvAuthor.setText(headTextBlock.getAuthor());
                tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, headTextBlock.getAuthorTextSize());
                tvAuthor.setTypeface(headTextBlock.getAuthorFont());
                tvAuthor.setTextColor(Color.WHITE);
            } else {
                tvAuthor.setText("");
            }

            tvTitle.setTextColor(Color.WHITE);

            Glide.with(itemView.getContext())
                    .load(headTextBlock.getImageUrl())
                    .crossFade()
                    .placeholder(android.R.color.white)
                    .into(ivImage);

            // A freshly inflated view may not have layout params yet, so new ones are created in
            // that case instead of dereferencing null.
            ViewGroup.LayoutParams layoutParams;
            if (itemView.getLayoutParams() != null) {
                layoutParams = itemView.getLayoutParams();
            } else {
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The row fills the visible area below the status and action bars: for example, 1920 −
            // 72 − 168 gives 1680 pixels.
            layoutParams.height = App.getInstance().getScreenHeight() -
                    UIHelper.getStatusBarHeight() -
                    UIHelper.getActionBarHeight();
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Base class for rows that show an image; it looks up iv_image once when the view is created.
     */
    abstract class CommonHolderWithImage extends CommonHolder {
        protected ImageView ivImage;

        public CommonHolderWithImage(View itemView) {
            super(itemView);
            ivImage = ButterKnife.findById(itemView, R.id.iv_image);
        }

        @Override void onRecycle() {
        }
    }

    /**
     * Article image row that reserves its aspect-correct height before loading and reports taps
     * with its geometry.
     */
    class ImageHolder extends CommonHolderWithImage {

        private String imageUrl;
        private String imageTitle;
        private ImageBlock imageBlock;

        /**
         * The listener is built once per holder and reads imageBlock at click time, so it always
         * reports the block bound most recently.
         */
        private final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Passes the recommended image size, the view's current size, its left padding,
                // and its top edge on screen (location[1]).
                onImageClickListener.onClick(imageBlock,
                        imageBlock.getRecommendedWidth(),
                        imageBlock.getRecommendedHeight(),
                        ivImage.getWidth(),
                        ivImage.getHeight(),
                        v.getPaddingLeft(),
                        location[1]);
            }
        };

        public ImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setupViewsWith(int position) {

            imageBlock = (ImageBlock) articleBlockList.get(position);
            int screenWidth = App.getInstance().getScreenWidth();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) ivImage.getLayoutParams();
            int totalWidthMargin = lp.leftMargin + lp.rightMargin;
            // Scales the recommended size to the available width: with a 1080 px screen and 32 px
            // margins on each side, 1016 / 800 gives about 1.27, so a 600 px recommended height
            // becomes 762 px.
            float scaleFactor = (float) (screenWidth - totalWidthMargin) / imageBlock.getRecommendedWidth();
            int heightForCurrentPhotoWithAspectRatio = Math.round(imageBlock.getRecommendedHeight() * scaleFactor);
            // The minimum height reserves the row's final height before the image arrives, so the
            // list does not jump when it loads.
            ivImage.setMinimumHeight(heightForCurrentPhotoWithAspectRatio);
            // The image is decoded at the recommended size, and RESULT disk caching stores that
            // resized result rather than the source.
            Glide.with(itemView.getContext())
                    .load(imageBlock.getImageUrl())
                    .crossFade()
                    .override(imageBlock.getRecommendedWidth(), imageBlock.getRecommendedHeight())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(android.R.color.white)
                    .into(ivImage);

            imageUrl = imageBlock.getImageUrl();
            imageTitle = imageBlock.getTitle();

            ivImage.setOnClickListener(onClickListener);
        }

        /**
         * Clears the tap handler so that a recycled view does nothing on tap until setupViewsWith
         * sets it again.
         */
        @Override
        void onRecycle() {
            super.onRecycle();
            ivImage.setOnClickListener(null);
        }
    }

    /**
     * Video row that shows a thumbnail sized to the screen width and reports taps on it.
     */
    class VideoHolder extends CommonHolderWithImage {

        private VideoBlock videoBlock;
        private String imageUrl;
        private String videoUrl;

        private final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                onImageClickListener.onClick(videoBlock,
                        ivImage.getWidth(),
                        ivImage.getHeight(),
                        v.getPaddingLeft(),
                        location[1]);
            }
        };

        public VideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setupViewsWith(int position) {
            videoBlock = (VideoBlock) articleBlockList.get(position);
            imageUrl = videoBlock.getImageUrl();
            videoUrl = videoBlock.getVideoUrl();

            // When the block has no image, a YouTube thumbnail URL derived from the video URL is
            // used instead.
            if (imageUrl == null) {
                imageUrl = Utils.getYoutubeVideoThumbnailUrl(videoUrl);
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) ivImage.getLayoutParams();
            ivImage.requestLayout();

            // The width is the screen minus the image's side margins and the height is a fixed
            // dimension, so every thumbnail is requested at the same height.
            int thumbnailWidth = App.getInstance().getScreenWidth() - lp.leftMargin - lp.rightMargin;
            int thumbnailHeight = (int) itemView.getResources().getDimension(R.dimen.layout_article_video_thumbnail_height);

            Glide.with(itemView.getContext())
                    .load(imageUrl)
                    .crossFade()
                    .override(thumbnailWidth, thumbnailHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(android.R.color.white)
                    .into(ivImage);
            ivImage.setOnClickListener(onClickListener);
        }

        /**
         * Drops the tap handler, matching what ImageHolder does.
         */
        @Override
        void onRecycle() {
            super.onRecycle();
            ivImage.setOnClickListener(null);
        }
    }

    /**
     * Header image loaded without a size override, so Glide fits it to the view's own measured
     * size.
     */
    class HeadImageHolder extends CommonHolderWithImage {

        public HeadImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setupViewsWith(int position) {

            HeadImageBlock articleBlock = (HeadImageBlock) articleBlockList.get(position);
            Glide.with(itemView.getContext())
                    .load(articleBlock.getImageUrl())
                    .crossFade()
                    .placeholder(android.R.color.white)
                    .into(ivImage);
        }
    }

    /**
     * Paged image gallery with a "current of total" indicator and taps forwarded together with the
     * current page.
     */
    class ImageGalleryHolder extends CommonHolderWithImage {

        private ArticleImageGalleryAdapter adapter;
        private ViewPager viewPager;
        private TextView pageIndicator;
        private ImageGalleryBlock imageGalleryBlock;

        /**
         * Given to the click listener along with the gallery, so that whoever opens it can later
         * push a page index back and move this pager to that page.
         */
        private final FragmentArticle.ArticleGalleryBlockObserver articleGalleryBlockObserver
                = new FragmentArticle.ArticleGalleryBlockObserver() {
            @Override
            public void onChanged(int currentPosition) {
                viewPager.setCurrentItem(currentPosition);
            }
        };

        private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is 1-based: selecting page index 2 of a 5-image gallery formats
                // page_index_count with 3 and 5.
                pageIndicator.setText(pageIndicator.getResources()
                        .getString(R.string.page_index_count, position + 1,
                                imageGalleryBlock.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        public ImageGalleryHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setupViewsWith(int position) {
            imageGalleryBlock = (ImageGalleryBlock) articleBlockList.get(position);
            // A new pager adapter is made on every bind. Its click callback adds the observer and
            // the pager's current page before calling the outer listener.
            adapter = new ArticleImageGalleryAdapter(imageGalleryBlock, new OnImageGalleryClick() {
                @Override
                public void onClick(ImageGalleryBlock imageGalleryBlock, ImageBlock imageBlock, int imageWidth,
                                    int imageHeight, int viewWidth, int viewHeight, int currentLeft, int currentTop) {
                    onImageClickListener.onClick(articleGalleryBlockObserver, imageGalleryBlock, imageBlock,
                            viewPager.getCurrentItem(), imageWidth, imageHeight, viewWidth, viewHeight, currentLeft, currentTop);
                }
            });
            viewPager = (ViewPager) itemView.findViewById(R.id.vp_gallery);
            viewPager.setAdapter(adapter);

            pageIndicator = (TextView) itemView.findViewById(R.id.tv_indicator);
            pageIndicator.setTextColor(StyleInfo.getTextColor());
            // It starts at 1 because a newly set adapter shows its first page.
            pageIndicator.setText(pageIndicator.getResources()
                    .getString(R.string.page_index_count, 1, imageGalleryBlock.size()));
            // Added on each bind and removed in onRecycle, so each bind and recycle pair leaves
            // the pager with no leftover listener.
            viewPager.addOnPageChangeListener(onPageChangeListener);
        }

        @Override
        void onRecycle() {
            super.onRecycle();
            // The adapter and pager here are the ones set in setupViewsWith, so this relies on the
            // holder having been bound before it is recycled.
            adapter.recycle();
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }
    }

    /**
     * Audio player row driven by an AudioWidgetController that is created once per holder and
     * re-initialised on each bind.
     */
    class AudioHolder extends CommonHolder {

        private AudioWidgetController audioWidgetController;

        public AudioHolder(View itemView) {
            super(itemView);
            audioWidgetController = new AudioWidgetController(itemView);
        }

        @Override
        void setupViewsWith(int position) {
            // The view's context is cast to Activity, so this row must be inflated from an
            // Activity context. The controller also receives a fresh copy of all the article's
            // audio elements.
            audioWidgetController.init(((AudioBlock) articleBlockList.get(position)).getAudioElement(),
                    article,
                    (Activity) itemView.getContext(),
                    new ArrayList<>(constructedArticle.getAudioElements())
            );
        }
    }

    /**
     * Horizontally scrolling list of related items nested inside one row.
     */
    class HorizontalListHolder extends CommonHolder {

        private RecyclerView rvRelated;

        public HorizontalListHolder(View itemView) {
            super(itemView);
            rvRelated = ButterKnife.findById(itemView, R.id.rv_related);
            rvRelated.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The empty adapter gives the inner list zero items until the first bind replaces it.
            rvRelated.setAdapter(new ArticleRelatedItemsAdapter());
        }

        @Override
        void setupViewsWith(int position) {
            rvRelated.setAdapter(new ArticleRelatedItemsAdapter(((RelatedListBlock) articleBlockList.get(position))));
        }
    }

    /**
     * Base holder; it paints the row with the article background colour once, when the view is
     * created, not on each bind.
     */
    abstract class CommonHolder extends RecyclerView.ViewHolder {

        public CommonHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(StyleInfo.getArticleBackgroundColor(itemView.getContext()));
        }

        /**
         * Must fill every view from the block at the given position, because views are reused
         * across blocks.
         */
        abstract void setupViewsWith(int position);

        void onRecycle() {

        }
    }

    /**
     * Raised by the gallery's pager adapter with the tapped image and its geometry;
     * ImageGalleryHolder adds its observer and current page when passing it on.
     */
    public interface OnImageGalleryClick {
        void onClick(ImageGalleryBlock imageGalleryBlock, ImageBlock imageBlock,
                     int imageWidth, int imageHeight, int viewWidth, int viewHeight, int currentLeft, int currentTop);
    }
}
