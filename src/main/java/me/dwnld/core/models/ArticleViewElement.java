package me.dwnld.core.models;

/**
 * Base of the deprecated article view elements.
 */
public abstract class ArticleViewElement {
}
