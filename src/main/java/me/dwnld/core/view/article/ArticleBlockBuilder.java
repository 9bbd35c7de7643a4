/*
 * Turns a ConstructedArticle into the ordered list of ArticleBlock objects that a view renders.
 * Separate helpers build text, image or gallery, video and audio blocks, plus one related-items
 * block, and each takes its priority from the element's parent order. The list is then sorted, and
 * head blocks are inserted at the front. Text bodies go through a small markup conversion: bracket
 * tags become HTML, which Html.fromHtml turns into styled spans. Styling comes from the article's
 * own StyleInfo when it is set, otherwise from the global style returned by Gateway.content().
 */
package me.dwnld.core.view.article;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ArticleRelatedItem;
import me.dwnld.core.models.article_elements.AudioElement;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.models.article_elements.ImageGalleryBlockElement;
import me.dwnld.core.models.article_elements.ImageGalleryElement;
import me.dwnld.core.models.article_elements.InlineLink;
import me.dwnld.core.models.article_elements.TextElement;
import me.dwnld.core.models.article_elements.VideoElement;
import me.dwnld.core.models.article_elements.WebRelatedItem;
import me.dwnld.utils.TextSizeCalculator;
import me.dwnld.utils.TypefaceHelper;

/**
 * Declared abstract and holds only static helpers, so it is used without creating an instance.
 */
public abstract class ArticleBlockBuilder {

    public static final String TAG = "ArticleBlockBuilder";

    /**
     * Text bodies mark a link as [link]text[/link:ID], where ID is the InlineLink ref id; the
     * third constant is the anchor that each such pair is rewritten into.
     */
    private static final String TEXT_BLOCK_INLINE_LINK_START = "[link]" ;
    private static final String TEXT_BLOCK_INLINE_LINK_END = "[/link:%d]";
    private static final String TEXT_BLOCK_INLINE_LINK_FOR_INSERT = "<a href=\"%s\">%s</a>";

    /**
     * Builds all body blocks, sorts them by ArticleBlock's natural ordering, then adds head blocks
     * chosen by the global article view style.
     */
    public static List<ArticleBlock> buildFromConstructedArticle(Context context, ConstructedArticle constructedArticle) {

        // The head layout is read from the global style, not the article's own style: HEAD_IMAGE
        // gives image then text, HEAD_TEXT gives text then image, and any other value gives one
        // combined block.
        int articleStyle = Gateway.content().styleInfoGet().getArticleViewStyleType();

        List<ArticleBlock> articleBlocks = new ArrayList<>();

        articleBlocks.addAll(createTextBlocks(constructedArticle));
        articleBlocks.addAll(createImageAndImageGalleryBlocks(constructedArticle));
        articleBlocks.addAll(createVideoBlocks(constructedArticle));
        articleBlocks.addAll(createAudioBlocks(constructedArticle));
        // Added unconditionally, even when the article has no related items.
        articleBlocks.add(createRelatedListItem(constructedArticle));

        // Sort list
        Collections.sort(articleBlocks);

        // On an empty list, appending gives the same head order as the inserts at index 0 and 1 in
        // the other branch.
        if ( articleBlocks.isEmpty()) {

            if (articleStyle == BlockTypes.HEAD_IMAGE) {
                // set head image
                articleBlocks.add(createHeadImageBlock(constructedArticle));

                // set head text
                articleBlocks.add(createHeadTextBlock(context, constructedArticle));
            } else if (articleStyle == BlockTypes.HEAD_TEXT) {
                // set head text
                articleBlocks.add(createHeadTextBlock(context, constructedArticle));

                // set head image
                articleBlocks.add(createHeadImageBlock(constructedArticle));
            } else {
                articleBlocks.add(createHeadImageWithTextBlock(constructedArticle));
            }
        } else {

            // Add headImage and titleText at the beginning of the list

            if (articleStyle == BlockTypes.HEAD_IMAGE) {
                //set head image
                articleBlocks.add(0, createHeadImageBlock(constructedArticle));

                //set head text
                articleBlocks.add(1, createHeadTextBlock(context, constructedArticle));
            } else if (articleStyle == BlockTypes.HEAD_TEXT) {
                //set head text
                articleBlocks.add(0, createHeadTextBlock(context, constructedArticle));

                //set head image
                articleBlocks.add(1, createHeadImageBlock(constructedArticle));
            } else {
                // Inserting after the sort keeps the head blocks first, whatever priority the body
                // blocks carry.
                articleBlocks.add(0, createHeadImageWithTextBlock(constructedArticle));
            }
        }

        // For HEAD_TEXT, for example, the result is head text, head image, then the sorted body
        // blocks.
        return articleBlocks;
    }

    private static ArticleBlock createHeadImageBlock(ConstructedArticle constructedArticle) {
        // The article thumbnail URL is used as the head image.
        return new HeadImageBlock(constructedArticle.getThumbnailUrl());
    }

    private static ArticleBlock createHeadImageWithTextBlock(ConstructedArticle constructedArticle) {
        String title = constructedArticle.getTitle();
        String author = constructedArticle.getAuthor();

        // Falls back to the global style when the article has none; the other head builder and the
        // text builder use the same rule.
        StyleInfo style = constructedArticle.getStyle() != null ? constructedArticle.getStyle() : Gateway.content().styleInfoGet();

        // The tablet flag is read through the application instance's resources, because this
        // method receives no Context.
        float titleTextSize = TextSizeCalculator.getArticleTitleTextSize(style, App.getInstance().getResources().getBoolean(R.bool.isTablet));
        float authorTextSize = TextSizeCalculator.getArticleAuthorTextSize(style);

        String titleTextFont = style.getTextStyles().getHeadline().getFontName();
        String authorTextFont = style.getTextStyles().getSubheadline().getFontName();

        Typeface titleTypeface = TypefaceHelper.getFontByName(titleTextFont);
        Typeface authorTypeFace = TypefaceHelper.getFontByName(authorTextFont);

        // Text color comes from a static on StyleInfo, so it does not depend on which style was
        // picked above.
        int textColor = StyleInfo.getTextColor();

        // The title is wrapped in bold HTML tags here, while the author is passed unchanged.
        return new HeadImageWithTextBlock("<b>"+ title + "</b>", author, titleTextSize, authorTextSize, titleTypeface, authorTypeFace, textColor, constructedArticle.getThumbnailUrl());
    }

    private static ArticleBlock createHeadTextBlock(Context context, ConstructedArticle constructedArticle) {
        String title = constructedArticle.getTitle();
        String author = constructedArticle.getAuthor();

        StyleInfo style = constructedArticle.getStyle() != null ? constructedArticle.getStyle() : Gateway.content().styleInfoGet();

        // Same as the combined head builder, except that the tablet flag comes from the given
        // context and no thumbnail is passed.
        float titleTextSize = TextSizeCalculator.getArticleTitleTextSize(style, context.getResources().getBoolean(R.bool.isTablet));
        float authorTextSize = TextSizeCalculator.getArticleAuthorTextSize(style);

        String titleTextFont = style.getTextStyles().getHeadline().getFontName();
        String authorTextFont = style.getTextStyles().getSubheadline().getFontName();

        Typeface titleTypeface = TypefaceHelper.getFontByName(titleTextFont);
        Typeface authorTypeFace = TypefaceHelper.getFontByName(authorTextFont);

        int textColor = StyleInfo.getTextColor();

        return new HeadTextBlock("<b>"+ title + "</b>", author, titleTextSize, authorTextSize, titleTypeface, authorTypeFace, textColor);
    }

    /**
     * Makes one TextBlock per text element: it expands inline links, converts bracket tags to
     * HTML, parses the result into spans and adjusts link styling.
     */
    private static List<ArticleBlock> createTextBlocks(ConstructedArticle constructedArticle) {

        // Only the link color is taken from this resolved style; body text size and font below are
        // always read from the global style.
        StyleInfo styleInfo = constructedArticle.getStyle() != null ? constructedArticle.getStyle() : Gateway.content().styleInfoGet();

        List<ArticleBlock> articleBlocks = new ArrayList<>();

        List<TextElement> textElements = constructedArticle.getTextElements();
        for (TextElement textElement : textElements) {

            String body = textElement.getBody();
            float textSize = TextSizeCalculator.getArticleBodyTextSize(Gateway.content().styleInfoGet());

            String fontName = Gateway.content().styleInfoGet().getTextStyles().getBody().getFontName();
            Typeface typeface = TypefaceHelper.getFontByName(fontName);

            // Making inline links
            List<InlineLink> links = textElement.getInlineLinks();

            // Each link rewrites every [link]...[/link:ID] pair carrying its ref id; if its close
            // tag never appears, the body is left as it is.
            for (InlineLink link : links) {

                String inlineCloseTag = String.format(TEXT_BLOCK_INLINE_LINK_END, link.getRefId());

                // Iteration for all link ends
                while (body.contains(inlineCloseTag)) {

                    // Getting link start and link end positions
                    int end = body.indexOf(inlineCloseTag);
                    // The start marker is searched backwards from the close tag, so the nearest
                    // preceding [link] opens it. Example: "see [link]docs[/link:3] now" with ref
                    // id 3 gives content "docs" and becomes "see <a href='URL'>docs</a> now".
                    int start = body.substring(0, end).lastIndexOf(TEXT_BLOCK_INLINE_LINK_START);

                    // The break is needed when no [link] precedes the close tag: the tag would
                    // stay and the while test would repeat forever. When a start is found, replace
                    // swaps every identical occurrence, so each pass removes at least one close
                    // tag.
                    if (start > -1 && end > -1) {

                        // Substring CONTENT between link start and link end
                        String content = body.substring(start + TEXT_BLOCK_INLINE_LINK_START.length(), end);
                        // replace "[link]CONTENT[/link:ID]" with "<a href=URL>CONTENT</a>"
                        body = body.replace(TEXT_BLOCK_INLINE_LINK_START + content + inlineCloseTag, String.format(TEXT_BLOCK_INLINE_LINK_FOR_INSERT, link.getTargetUrl(), content));
                    } else {
                        // No matching link start, leave the rest untouched
                        break;
                    }
                }
            }

            // replace all tags
            body = body.replace("[bold]", "<b>")
                    .replace("[/bold]", "</b>")
                    .replace("[italic]", "<i>")
                    .replace("[/italic]", "</i>")
                    .replace("[underline]", "<u>")
                    .replace("[/underline]", "</u>")
                    .replace(System.getProperty("line.separator"),"<br>");


            // Headings are bolded and followed by a line break. Newlines were turned into <br>
            // above because Html.fromHtml treats raw line breaks as plain whitespace.
            if(textElement.isHeading())
                body = "<b>"+body+"</b><br>";

            // Cast to Spannable so that extra spans can be attached to the parsed text; the bold,
            // italic and underline tags converted above become spans here.
            Spannable spannedBody = (Spannable) Html.fromHtml(body);

            // Each link range gets an extra span that clears the underline flag when the paint is
            // updated, so link text is drawn without the underline that URLSpan applies; its color
            // comes from linkColor below.
            for (URLSpan u: spannedBody.getSpans(0, spannedBody.length(), URLSpan.class)) {
                spannedBody.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                }, spannedBody.getSpanStart(u), spannedBody.getSpanEnd(u), 0);
            }

            // Every body builder takes its priority from getParentOrder, which gives all element
            // kinds one shared ordering value.
            int positionPriority = textElement.getParentOrder();

            int textColor = StyleInfo.getTextColor();

            int linkColor = styleInfo.getAppColors().getArticleLinkColor();

            articleBlocks.add(new TextBlock(spannedBody, textSize, textColor, linkColor, typeface, positionPriority));
        }

        return articleBlocks;
    }

    /**
     * An element with more than one image becomes a single ImageGalleryBlock, and one with a
     * single image becomes a plain ImageBlock. An element with no images adds nothing.
     */
    private static List<ArticleBlock> createImageAndImageGalleryBlocks(ConstructedArticle constructedArticle) {
        List<ArticleBlock> imageArticleBlocks = new ArrayList<>();
        List<ImageGalleryElement> imageGalleryElements = constructedArticle.getImageGalleryElements();
        for ( ImageGalleryElement imageGalleryElement : imageGalleryElements) {

            List<ImageGalleryBlockElement> blockElements = imageGalleryElement.getImageGalleryBlockElements();

            int positionPriority = imageGalleryElement.getParentOrder();
            boolean isGallery = blockElements.size() > 1;

            ImageGalleryBlock imageGalleryBlock = new ImageGalleryBlock();

            for (ImageGalleryBlockElement imageGalleryBlockElement : imageGalleryElement.getImageGalleryBlockElements()) {

                String url = imageGalleryBlockElement.getImageUrl();
                String title = imageGalleryBlockElement.getTitle();
                int recommendedWidth = imageGalleryBlockElement.getImageWidth();
                int recommendedHeight = imageGalleryBlockElement.getImageHeight();

                // Every image of an element shares that element's priority.
                ImageBlock imageBlock = new ImageBlock(url, title, recommendedWidth, recommendedHeight, positionPriority);

                if ( isGallery ) {
                    imageGalleryBlock.add(imageBlock);
                } else {
                    imageArticleBlocks.add(imageBlock);
                }
            }

            // The gallery is added only after all its images are in it; add copied their priority
            // into the gallery.
            if ( isGallery ) imageArticleBlocks.add(imageGalleryBlock);
        }

        return imageArticleBlocks;
    }

    private static List<ArticleBlock> createVideoBlocks(ConstructedArticle constructedArticle) {
        List<ArticleBlock> videoArticleBlocks = new ArrayList<>();
        List<VideoElement> videoElements = constructedArticle.getVideoElements();

        for ( VideoElement videoElement : videoElements ){
            String posterImageUrl = videoElement.getThumbnailUrl();
            // Prefers the embeddable URL and falls back to the plain video URL only when it is
            // null.
            String videoUrl = videoElement.getEmbeddableVideoUrl() != null ? videoElement.getEmbeddableVideoUrl() : videoElement.getVideoUrl();
            // The aspect ratio is taken from the thumbnail, not from the video itself.
            double aspectRatio = videoElement.getThumbnailAspectRatio();

            int positionPriority = videoElement.getParentOrder();

            videoArticleBlocks.add(new VideoBlock(posterImageUrl, videoUrl, aspectRatio, positionPriority));
        }

        return videoArticleBlocks;
    }

    private static List<ArticleBlock> createAudioBlocks(ConstructedArticle constructedArticle) {
        List<ArticleBlock> audioArticleBlocks= new ArrayList<>();
        List<AudioElement> audioElements = constructedArticle.getAudioElements();

        for(AudioElement element: audioElements){
            int positionPriority=element.getParentOrder();
            // The audio block receives the whole element rather than extracted fields.
            audioArticleBlocks.add(new AudioBlock(element, positionPriority));
        }
        return audioArticleBlocks;
    }

    /**
     * Web and article related items go into two separate lists, and the block is built even when
     * both are empty.
     */
    private static RelatedListBlock createRelatedListItem(ConstructedArticle constructedArticle) {
        List<RelativeToWebSubBlock> relativeToWebSubBlocks = new ArrayList<>();
        List<RelativeToArticleSubBlock> relativeToArticleSubBlocks = new ArrayList<>();

        List<WebRelatedItem> webRelatedItems = constructedArticle.getWebRelatedItems();
        for ( WebRelatedItem webRelatedItem : webRelatedItems) {
            relativeToWebSubBlocks.add(new RelativeToWebSubBlock(webRelatedItem));
        }

        List<ArticleRelatedItem> articleRelatedItems = constructedArticle.getArticleRelatedItems();
        for ( ArticleRelatedItem articleRelatedItem : articleRelatedItems) {
            relativeToArticleSubBlocks.add(new RelativeToArticleSubBlock(articleRelatedItem));
        }

        return new RelatedListBlock(relativeToWebSubBlocks, relativeToArticleSubBlocks);
    }
}
