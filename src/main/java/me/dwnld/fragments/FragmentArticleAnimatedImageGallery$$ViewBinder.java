/*
 * The third step of the binder chain. After the thumbnail and image views are bound, it binds the
 * gallery pager and its indicator. Unbinding clears these two fields after the parents have
 * cleared theirs.
 */
package me.dwnld.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

/**
 * Binds vpGallery and cpGalleryPagerIndicator on top of the image bindings.
 */
public class FragmentArticleAnimatedImageGallery$$ViewBinder<T extends me.dwnld.fragments.FragmentArticleAnimatedImageGallery> extends FragmentArticleAnimatedImage$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.vp_gallery, "field 'vpGallery'");
    target.vpGallery = finder.castView(view, R.id.vp_gallery, "field 'vpGallery'");
    // The indicator field is bound to the view with id tv_indicator. castView fails if that view
    // does not match the field's type.
    view = finder.findRequiredView(source, R.id.tv_indicator, "field 'cpGalleryPagerIndicator'");
    target.cpGalleryPagerIndicator = finder.castView(view, R.id.tv_indicator, "field 'cpGalleryPagerIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.vpGallery = null;
    target.cpGalleryPagerIndicator = null;
  }
}
