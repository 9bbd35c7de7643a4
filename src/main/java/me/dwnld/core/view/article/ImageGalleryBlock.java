/*
 * Collects several ImageBlocks into one gallery block. Adding an image copies its priority, so the
 * last image added sets the gallery's position.
 */
package me.dwnld.core.view.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryBlock extends ArticleBlock implements Serializable {

    List<ImageBlock> imageBlocks = new ArrayList<>();

    public List<ImageBlock> get() {
        return imageBlocks;
    }

    public ImageBlock get( int position ) {
        return imageBlocks.get(position);
    }

    public void add ( ImageBlock imageBlock ) {
        imageBlocks.add(imageBlock);
        // The builder gives all images of one element the same priority, so this value does not
        // change between adds.
        positionPriority = imageBlock.getPositionPriority();
    }

    public int size () {
        return imageBlocks.size();
    }

    @Override
    public int getType() {
        return BlockTypes.IMAGE_GALLERY;
    }
}
