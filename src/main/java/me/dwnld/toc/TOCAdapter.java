/*
 * Declares what a TOCAdapter offers: its Article list, list-view updating, showing all articles,
 * clearing.
 */
package me.dwnld.toc;

import android.widget.AbsListView;

import java.util.ArrayList;

import me.dwnld.core.models.Article;

public interface TOCAdapter {

	public ArrayList<Article> getData();

	public void updateListView(AbsListView v);

	public void showAllArticles();

	public void clear();
}
