/*
 * Binds the layout's vp_articles view to the pager fragment's vpArticles field, failing through
 * the finder if the view is absent. On unbind it clears that field so the fragment no longer holds
 * the view.
 */
package me.dwnld.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

public class FragmentArticlesPager$$ViewBinder<T extends me.dwnld.fragments.FragmentArticlesPager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_articles, "field 'vpArticles'");
    target.vpArticles = finder.castView(view, R.id.vp_articles, "field 'vpArticles'");
  }

  @Override public void unbind(T target) {
    target.vpArticles = null;
  }
}
