/*
 * Shows one image gallery element as a full image with an optional caption holding its title.
 * setImage and setTitleVisible must be called before onCreateView, because onCreateView reads the
 * element's title and image URL and the visibility flag at that point. showTitle and hideTitle
 * then fade the caption in or out, and they work only once the views exist.
 */
package me.dwnld.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.dwnld.R;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.deprecated.ImageGalleryElement;
import me.dwnld.utils.AnimationHelper;

public class FragmentImage extends BaseFragment {

    /**
     * Supplied through setImage; onCreateView dereferences it, so it must be set before the view
     * is created.
     */
    ImageGalleryElement mImage;

    View rootView;

    private ImageView mIvImage;
    private TextView mTvSummary;
    private boolean mIsTitleVisible;


    public void setImage(ImageGalleryElement image) {
        mImage = image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image, null);

        mIvImage = (ImageView) rootView.findViewById(R.id.iv_issue_image);
        mTvSummary = (TextView) rootView.findViewById(R.id.tv_summary);

        mTvSummary.setText(mImage.getTitle());
        // article background color with a semi-transparent alpha
        int color = (StyleInfo.getArticleBackgroundColor(getActivity()) & 0xffffff) | 0x88000000;
        // Masking with 0xffffff keeps only the RGB part and ORing 0x88000000 sets the alpha to
        // 0x88 (136 of 255); e.g. opaque white 0xFFFFFFFF becomes 0x88FFFFFF.
        mTvSummary.setBackgroundColor(color);
        mTvSummary.setTextColor(StyleInfo.getTextColor());
        // GONE, not INVISIBLE, so a hidden caption takes no layout space.
        if (mIsTitleVisible)
            mTvSummary.setVisibility(View.VISIBLE);
        else
            mTvSummary.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(mImage.getImageUrl(), mIvImage);


        return rootView;
    }

    public void showTitle() {
        AnimationHelper.fadeIn(mTvSummary);
    }

    public void hideTitle() {
        AnimationHelper.fadeOutGone(mTvSummary);
        // Hiding the caption also clears any padding on the image.
        mIvImage.setPadding(0, 0, 0, 0);

    }

    public void setTitleVisible(boolean isTitleVisible) {
        mIsTitleVisible = isTitleVisible;
    }

    public ImageGalleryElement getImage() {
        return mImage;
    }

    public ImageView getImageView() {
        return mIvImage;
    }
}
