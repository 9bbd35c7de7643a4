/*
 * Wraps a content view and only reports the Simple table-of-contents type.
 */
package me.dwnld.toc.views;

import android.view.View;

public class ListByChannelsView extends BaseTocView {

    public ListByChannelsView(View contentView) {
        super(contentView);
    }

    @Override
    public Type getType() {
        return Type.Simple;
    }
}
