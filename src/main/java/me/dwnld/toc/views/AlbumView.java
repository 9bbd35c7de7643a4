/*
 * Wraps any view as a simple table-of-contents view with no header.
 */
package me.dwnld.toc.views;

import android.view.View;

public class AlbumView extends BaseTocView<View> {

	public AlbumView(View mainView) {
		super(mainView);
	}

	@Override
	public Type getType() {
		return BaseTocView.Type.Simple;
	}
}
