/*
 * Supplies ViewPager pages for an image gallery block. Each page inflates a layout, starts a Glide
 * load of one image, and wires a tap to the OnImageGalleryClick callback. The pages map keeps the
 * ImageView of each live position. destroyItem uses it to cancel one page's load, and recycle uses
 * it to cancel every page's load and detach their listeners.
 */
package me.dwnld.adapters;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.dwnld.R;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.core.view.article.ImageGalleryBlock;

/**
 * Pages of the inline gallery of an article: one image per page, loaded at its recommended size.
 * A tap reports the image with its view's size and on-screen position, for the full-screen view.
 */
public class ArticleImageGalleryAdapter extends PagerAdapter {

    private final ImageGalleryBlock imageGalleryBlock;
    private final ArticleBlocksAdapter.OnImageGalleryClick onImageGalleryClick;
    /**
     * Maps a position to the ImageView of a page that has been instantiated and not yet destroyed.
     * instantiateItem fills it; destroyItem and recycle empty it.
     */
    private final SparseArray<ImageView> pages = new SparseArray<>();

    public ArticleImageGalleryAdapter(ImageGalleryBlock imageGalleryBlock, ArticleBlocksAdapter.OnImageGalleryClick onImageGalleryClick) {
        this.imageGalleryBlock = imageGalleryBlock;
        this.onImageGalleryClick = onImageGalleryClick;
    }

    @Override
    public int getCount() {
        return imageGalleryBlock.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageBlock imageBlock = imageGalleryBlock.get(position);
        final View page = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_article_block_gallery_item, container, false);
        final ImageView imageView = (ImageView) page.findViewById(R.id.iv_pager_image);

        // override makes Glide decode at the block's recommended size instead of the view's size.
        // RESULT keeps that resized result in the disk cache.
        Glide.with(container.getContext())
                .load(imageBlock.getImageUrl())
                .crossFade()
                .override(imageBlock.getRecommendedWidth(), imageBlock.getRecommendedHeight())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(android.R.color.white)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the recommended image size, the view's size and left padding, and the
                // view's top edge on screen (location[1]). The x coordinate is not passed on.
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                onImageGalleryClick.onClick(imageGalleryBlock, imageBlock,
                        imageBlock.getRecommendedWidth(),
                        imageBlock.getRecommendedHeight(),
                        v.getWidth(),
                        v.getHeight(),
                        v.getPaddingLeft(),
                        location[1]);
            }
        });

        container.addView(page);
        // Recording the ImageView lets destroyItem clear this page's Glide request when the pager
        // drops the position.
        pages.put(position, imageView);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = pages.get(position);
        if (imageView != null) {
            // Clearing cancels a pending load for this view before the page leaves the container.
            Glide.clear(imageView);
            pages.remove(position);
        }
        // The page is removed even when no ImageView was recorded for the position.
        container.removeView((View) object);
    }

    /**
     * Called when the list recycles the gallery: pending loads stop, and the pages stop reporting
     * taps.
     */
    public void recycle() {
        // Only the recorded ImageViews are touched; their pages stay in the container.
        for (int i = 0; i < pages.size(); i++) {
            ImageView imageView = pages.valueAt(i);
            Glide.clear(imageView);
            imageView.setOnClickListener(null);
        }
        pages.clear();
    }
}
