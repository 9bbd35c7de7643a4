package me.dwnld.core.models.article_elements.deprecated;

import me.dwnld.core.models.article_elements.TextElement;

/**
 * Deprecated name of a text block; the model is TextElement.
 */
public class TextBlock extends TextElement {
}
