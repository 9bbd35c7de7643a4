package me.dwnld.core.models.article_elements.deprecated;

/**
 * Base of the deprecated related items.
 */
public abstract class RelatedItem {

    public abstract String getTitle();

    public abstract String getImageUrl();
}
