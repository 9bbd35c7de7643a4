/*
 * Merges related web items and related articles into one indexed list. Indices below the web count
 * address web items; the rest address articles, offset by that count.
 */
package me.dwnld.core.view.article;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal "related" list closing the article: web items first, then related articles.
 * Positions run over both lists as one.
 */
public class RelatedListBlock extends ArticleBlock {

    private final List<RelativeToWebSubBlock> webSubBlocks;
    private final List<RelativeToArticleSubBlock> articleSubBlocks;

    public RelatedListBlock(List<RelativeToWebSubBlock> webSubBlocks, List<RelativeToArticleSubBlock> articleSubBlocks) {
        // Both lists are copied, so later changes to the caller's lists cannot shift positions
        // here.
        this.webSubBlocks = new ArrayList<>(webSubBlocks);
        this.articleSubBlocks = new ArrayList<>(articleSubBlocks);
    }

    public int size() {
        return webSubBlocks.size() + articleSubBlocks.size();
    }

    public boolean isArticle(int position) {
        // Example: with 3 web items, positions 0–2 are web and 3 onward are articles.
        return position >= webSubBlocks.size();
    }

    /**
     * The item's image URL.
     */
    public String getImageUrl(int position) {
        return isArticle(position) ? article(position).getImageUrl() : webSubBlocks.get(position).getImageUrl();
    }

    public String getTitle(int position) {
        return isArticle(position) ? article(position).getTitle() : webSubBlocks.get(position).getTitle();
    }

    public String getArticleId(int position) {
        // Only meaningful for article positions; check isArticle first.
        return article(position).getArticleId();
    }

    public String getWebContentUrl(int position) {
        // Only meaningful for web positions, that is, where isArticle is false.
        return webSubBlocks.get(position).getWebUrl();
    }

    private RelativeToArticleSubBlock article(int position) {
        // Example: position 4 with 3 web items reads article index 1.
        return articleSubBlocks.get(position - webSubBlocks.size());
    }

    @Override
    public int getType() {
        return BlockTypes.RELATED;
    }

    /**
     * Always after the body blocks.
     */
    @Override
    public int getPositionPriority() {
        return Integer.MAX_VALUE;
    }
}
