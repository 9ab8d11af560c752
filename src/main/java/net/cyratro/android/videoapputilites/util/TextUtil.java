package net.cyratro.android.videoapputilites.util;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Unescaping of text taken from pages and scripts.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** Replaces HTML entities; null stays null. */
    public static String unescapeHtml(String text) {
        return text == null ? null : StringEscapeUtils.unescapeHtml4(text);
    }

    /** Replaces JavaScript escapes (\u0041, \/, \") and then HTML entities; null stays null. */
    public static String unescape(String text) {
        return text == null ? null : StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeEcmaScript(text));
    }
}
