package me.dwnld.toc.views;

import android.view.View;

import java.util.ArrayList;

import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

/**
 * Holds the main view of a table of contents. Subclasses choose the header type, the adapter and
 * how a header is attached.
 */
public abstract class BaseTocView<T extends View> {
	public enum Type {
		Simple,
		//Custom header without parallax
		Header,
		//Custom header with parallax
		ParallaxHeader}

	protected T mainView;


	public BaseTocView(T mainView) {
		this.mainView = mainView;
	}

	public BaseTocView.Type getType() {
		return BaseTocView.Type.Simple;
	}

	public T getMainView() {
		return mainView;
	}

	/**
	 * Returns null unless overridden. ArticleCardsView's four-argument initAdapter is an overload
	 * and does not replace this method.
	 */
	public TOCAdapter initAdapter(FragmentTableOfContent fragmentTableOfContent, ArrayList<Article> articles) {
		return null;
	}

	//does nothing by default; subclasses with a header view attach it here
	public void setHeaderView(View headerView, boolean brandedHeader) {

	}

}
