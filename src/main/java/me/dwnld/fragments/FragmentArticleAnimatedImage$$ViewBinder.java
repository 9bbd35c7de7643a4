/*
 * Extends the thumbnail binder: it binds the parent's views first, then finds tv_title in the same
 * source and stores it on the fragment.
 */
package me.dwnld.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

/**
 * Binds tvTitle on top of the thumbnail bindings.
 */
public class FragmentArticleAnimatedImage$$ViewBinder<T extends me.dwnld.fragments.FragmentArticleAnimatedImage> extends FragmentArticleAnimatedThumbnail$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when tv_title is absent from the layout, rather than leaving the
    // field null.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tvTitle = null;
  }
}
