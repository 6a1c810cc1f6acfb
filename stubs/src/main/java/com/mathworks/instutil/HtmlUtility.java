package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: turns plain text into the HTML that a
 * label shows.
 */
public final class HtmlUtility {

    private HtmlUtility() {
    }

    /**
     * Escapes the HTML special characters, turns line breaks into br tags and wraps the text in
     * html tags.
     */
    public static String htmlize(final String text) {
        final String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "\n").replace("\n", "<br>");
        return "<html>" + escaped + "</html>";
    }
}
