/*
 * The root of the binder chain. It binds an article fragment's container and image views from a
 * view source and clears both fields on unbind.
 */
package me.dwnld.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

/**
 * Binds vgContainer and ivImage; the video preview, which binds nothing of its own, uses this one.
 */
public class FragmentArticleAnimatedThumbnail$$ViewBinder<T extends me.dwnld.fragments.FragmentArticleAnimatedThumbnail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required: a missing id makes bind throw instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.vg_container, "field 'vgContainer'");
    target.vgContainer = finder.castView(view, R.id.vg_container, "field 'vgContainer'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
  }

  @Override public void unbind(T target) {
    target.vgContainer = null;
    target.ivImage = null;
  }
}
