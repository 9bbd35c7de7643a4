package me.dwnld.core.view.article;

import java.io.Serializable;

/**
 * Base of every block the article view shows. Blocks sort by position priority, ascending; the
 * builder gives body blocks their element's parent order.
 */
public abstract class ArticleBlock implements Comparable<ArticleBlock>, Serializable {

    protected int positionPriority;

    public ArticleBlock() {
    }

    protected ArticleBlock(int positionPriority) {
        this.positionPriority = positionPriority;
    }

    /**
     * One of the BlockTypes constants; the adapter uses it as the view type.
     */
    public abstract int getType();

    public int getPositionPriority() {
        return positionPriority;
    }

    @Override
    public int compareTo(ArticleBlock another) {
        return Integer.compare(getPositionPriority(), another.getPositionPriority());
    }
}
