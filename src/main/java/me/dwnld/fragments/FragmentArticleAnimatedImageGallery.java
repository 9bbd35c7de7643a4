/*
 * Full-screen, swipeable gallery that opens and closes with the same thumbnail animation as a
 * single image. The parent classes animate the clicked image (activeImageBlock) into place. Once
 * that ends, ivImage is hidden and a ViewPager of all gallery images at the same fitted size
 * replaces it. On back, the current page's image is loaded into ivImage, and only then does the
 * inherited closing animation run, so the picture that shrinks back is the one on screen. The
 * current index is also reported to the owning activity.
 */
package me.dwnld.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import me.dwnld.ActivityArticleOwner;
import me.dwnld.R;
import me.dwnld.core.view.article.ImageBlock;
import me.dwnld.core.view.article.ImageGalleryBlock;

public class FragmentArticleAnimatedImageGallery extends FragmentArticleAnimatedImage {

    @Bind(R.id.vp_gallery)
    ViewPager vpGallery;

    @Bind(R.id.tv_indicator)
    TextView cpGalleryPagerIndicator;

    private ImageGalleryBlock imageGalleryBlock;

    /**
     * Kept in a field so onDestroyView can unregister the same instance; it only keeps the page
     * indicator text current.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so the third of five images gives the format arguments 3
            // and 5.
            cpGalleryPagerIndicator.setText(getString(R.string.page_index_count, position + 1, imageGalleryBlock.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Private and distinct from the parent's ConcreteArguments and Arguments names, so all keys
     * can live in one Bundle without overwriting each other.
     */
    private enum ConcreteArguments {
        IMAGE_GALLERY_BLOCK, CURRENT_POSITION
    }

    public static NavFragment instance(ImageGalleryBlock imageGalleryBlock, ImageBlock activeImageBlock, int currentItem,
                                       int width, int height, int recommendedWidth, int recommendedHeight, int clickedImageLeft, int clickedImageTop) {
        Bundle args = initImageGalleryArguments(imageGalleryBlock, activeImageBlock, currentItem, width, height,
                recommendedWidth, recommendedHeight, clickedImageLeft, clickedImageTop);

        NavFragment fragment = new FragmentArticleAnimatedImageGallery();
        fragment.setArguments(args);

        return fragment;
    }

    protected static Bundle initImageGalleryArguments(ImageGalleryBlock imageGalleryBlock, ImageBlock activeImageBlock, int currentItem,
                                                      int width, int height, int recommendedWidth, int recommendedHeight,
                                                      int clickedImageLeft, int clickedImageTop) {
        // The active block goes through the parent path, so the opening animation shows that
        // image; the whole gallery and the start index are added beside it.
        Bundle args = initImageBlockArguments(activeImageBlock, width, height, recommendedWidth, recommendedHeight, clickedImageLeft, clickedImageTop);
        args.putSerializable(ConcreteArguments.IMAGE_GALLERY_BLOCK.toString(), imageGalleryBlock);
        args.putInt(ConcreteArguments.CURRENT_POSITION.toString(), currentItem);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent onCreate has already set imageBlock, imageUrl and title from the active
        // block.
        imageGalleryBlock = (ImageGalleryBlock) getArguments().getSerializable(ConcreteArguments.IMAGE_GALLERY_BLOCK.toString());
    }

    @Override
    protected void initOnCreateView(View view) {
        super.initOnCreateView(view);

        // The adapter reads factWidth and factHeight, which the super call has just computed in
        // initImageWithFactSize.
        vpGallery.setAdapter(new GalleryAdapter());
        vpGallery.addOnPageChangeListener(onPageChangeListener);
        vpGallery.setCurrentItem(getArguments().getInt(ConcreteArguments.CURRENT_POSITION.toString()));
        // Selecting the page already current reports nothing, so the indicator is set here too.
        onPageChangeListener.onPageSelected(vpGallery.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        // Runs before super, because the base onDestroyView unbinds the ButterKnife fields, after
        // which vpGallery can no longer be reached.
        if (vpGallery != null) {
            vpGallery.removeOnPageChangeListener(onPageChangeListener);
        }

        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fragment_article_image_gallery;
    }

    /**
     * Swaps the animated ivImage for the pager at the moment the zoom-in ends. Until then the
     * pager stays hidden, so the user can only swipe after appearing.
     */
    @Override
    protected void onAppearingFinished() {
        super.onAppearingFinished();

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.width = factWidth;
        lp.height = factHeight;

        cpGalleryPagerIndicator.setVisibility(View.VISIBLE);
        vpGallery.setVisibility(View.VISIBLE);
        ivImage.setVisibility(View.INVISIBLE);

        // Registered only after appearing. Before the first swipe, imageBlock is still the
        // activeImageBlock given to instance. After a swipe, it follows the page, so onBackPressed
        // loads the right image and the caption matches.
        vpGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                imageBlock = imageGalleryBlock.get(position);
                tvTitle.setText(imageGalleryBlock.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        ((ActivityArticleOwner) getActivity()).onGalleryFullScreenFragmentClosed(vpGallery.getCurrentItem());

        // Returns true at once. The close animation starts only after Glide has put the current
        // page's image into ivImage, or has failed to load it.
        cpGalleryPagerIndicator.setVisibility(View.INVISIBLE);

        // The same recommended size is used as in the pager pages, so the image loaded here
        // matches what is on screen before the pager is hidden.
        Glide.with(this).
                load(imageBlock.getImageUrl())
                .override(imageBlock.getRecommendedWidth(), imageBlock.getRecommendedHeight())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Without the image the gallery still closes.
                        FragmentArticleAnimatedImageGallery.super.onBackPressed();
                        // Returning false lets Glide still deliver the result to ivImage.
                        // super.onBackPressed runs animateContainerWithImageDisappearing, which
                        // dispatches to the caption fade-out and then the base zoom-out.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        FragmentArticleAnimatedImageGallery.super.onBackPressed();

                        return false;
                    }
                })
                .into(ivImage);

        return true;
    }

    @Override
    protected void onDisappearingStarted() {
        super.onDisappearingStarted();

        vpGallery.setVisibility(View.INVISIBLE);
        ivImage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds pages on demand; each page's View is itself the key object, which isViewFromObject
     * relies on.
     */
    class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageGalleryBlock.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewPager, int pos) {
            View articleImageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_block_gallery_item, viewPager, false);

            final ImageBlock imageBlock = imageGalleryBlock.get(pos);

            final ImageView img = (ImageView) articleImageView.findViewById(R.id.iv_pager_image);

            // Both the pager and each page image take the fitted size, so swiping shows every
            // image in the same box as the opening animation.
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();

            params.width = factWidth;
            params.height = factHeight;

            ViewGroup.LayoutParams lp = img.getLayoutParams();
            lp.width = factWidth;
            lp.height = factHeight;

            Glide.with(getActivity())
                    .load(imageBlock.getImageUrl())
                    .crossFade()
                    .override(imageBlock.getRecommendedWidth(), imageBlock.getRecommendedHeight())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);

            viewPager.addView(articleImageView);

            return articleImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

    }
}
