/*
 * Finds the required rv_article_blocks view in the inflated layout, binds it to FragmentArticle's
 * rvArticleBlocks field, and sets the field back to null on unbind.
 */
package me.dwnld.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;
import me.dwnld.view.ParallaxRecyclerView;

public class FragmentArticle$$ViewBinder<T extends me.dwnld.fragments.FragmentArticle> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.rv_article_blocks, "field 'rvArticleBlocks'");
    target.rvArticleBlocks = finder.castView(view, R.id.rv_article_blocks, "field 'rvArticleBlocks'");
  }

  @Override public void unbind(T target) {
    target.rvArticleBlocks = null;
  }
}
