/*
 * Integer codes that identify block kinds through getType(); HEAD_IMAGE and HEAD_TEXT also serve
 * as head layout styles.
 */
package me.dwnld.core.view.article;

public interface BlockTypes {
    int HEAD_IMAGE = 0;
    int HEAD_TEXT = 1;
    int TEXT = 2;
    int IMAGE = 3;
    int RELATED = 4;
    int VIDEO = 5;
    int IMAGE_GALLERY = 6;
    int AUDIO = 7;
    int HEAD_IMAGE_WITH_TEXT = 8;

    interface SubBlock {
        int RELATED_ARTICLE = 0;
        int RELATED_WEB = 1;
    }
}
