/*
 * Gson mapping of an article text block. It holds the marked-up body, the inline links its link
 * tags refer to, a heading flag and parent_order.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Text block of an article; the body may hold [link]..[/link:ID], [bold], [italic], [underline].
 */
public class TextElement {
    @SerializedName("body")
    private String body;
    /**
     * Starts as an empty list, so a block without inline_links yields an empty list, not null.
     * Each InlineLink's refId is matched against the ID in a [/link:ID] tag.
     */
    @SerializedName("inline_links")
    private List<InlineLink> inlineLinks = new ArrayList<>();
    @SerializedName("is_heading")
    private boolean isHeading;
    @SerializedName("parent_order")
    private int parentOrder;

    public String getBody() {
        return body;
    }

    public List<InlineLink> getInlineLinks() {
        return inlineLinks;
    }

    public boolean isHeading() {
        return isHeading;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
