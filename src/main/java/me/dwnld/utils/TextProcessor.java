package me.dwnld.utils;

import java.util.List;

import me.dwnld.core.models.article_elements.InlineLink;
import me.dwnld.core.models.article_elements.deprecated.TextBlock;

/**
 * Turns the markup of a text body into HTML for Html.fromHtml.
 */
public class TextProcessor {

    private static final String LINK_START = "[link]";
    private static final String LINK_END = "[/link:%d]";
    private static final String LINK_HTML = "<a href=\"%s\">%s</a>";

    /**
     * "[link]text[/link:N]" becomes an anchor to the target URL of the inline link with ref id N
     * (a close tag without a link or without a start stays as text); [bold], [italic] and
     * [underline] become b, i and u tags, and line breaks become br.
     */
    public static String processInlineLinks(TextBlock textBlock) {
        String body = textBlock.getBody() != null ? textBlock.getBody() : "";
        List<InlineLink> links = textBlock.getInlineLinks();
        if (links != null) {
            for (InlineLink link : links) {
                String closeTag = String.format(LINK_END, link.getRefId());
                int end = body.indexOf(closeTag);
                while (end > -1) {
                    int start = body.substring(0, end).lastIndexOf(LINK_START);
                    if (start < 0) {
                        break;
                    }
                    String content = body.substring(start + LINK_START.length(), end);
                    body = body.substring(0, start) + String.format(LINK_HTML, link.getTargetUrl(), content)
                            + body.substring(end + closeTag.length());
                    end = body.indexOf(closeTag);
                }
            }
        }
        return body.replace("[bold]", "<b>")
                .replace("[/bold]", "</b>")
                .replace("[italic]", "<i>")
                .replace("[/italic]", "</i>")
                .replace("[underline]", "<u>")
                .replace("[/underline]", "</u>")
                .replace("\r\n", "<br>")
                .replace("\n", "<br>");
    }
}
