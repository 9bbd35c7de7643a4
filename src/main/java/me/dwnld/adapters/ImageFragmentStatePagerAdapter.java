/*
 * Builds one FragmentImage per element of the given list. Each fragment is created on request and
 * handed its element, and the page count follows the list size.
 */
package me.dwnld.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

import me.dwnld.core.models.article_elements.deprecated.ImageGalleryElement;
import me.dwnld.fragments.FragmentImage;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;

/**
 * One FragmentImage page per image of a (deprecated) image gallery.
 */
public class ImageFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<ImageGalleryElement> images;

    public ImageFragmentStatePagerAdapter(FragmentManager fm, List<ImageGalleryElement> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call; the state pager base decides when to ask for one
        // and keeps its saved state.
        FragmentImage fragmentImage = new FragmentImage();
        fragmentImage.setImage(images.get(position));
        return fragmentImage;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
