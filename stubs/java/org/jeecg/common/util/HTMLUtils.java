package org.jeecg.common.util;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Stand-in for the platform's HTML helper: markdown to HTML through commonmark.
 */
public class HTMLUtils {
    public static String parseMarkdown(String markdown) {
        return HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown == null ? "" : markdown));
    }
}
