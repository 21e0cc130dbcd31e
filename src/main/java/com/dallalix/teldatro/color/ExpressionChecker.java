package com.dallalix.teldatro.color;

/**
 * Finds and removes expressions (emoji) in typed text, which the backend does not store.
 */
public class ExpressionChecker {

    /**
     * Emoji and pictographs: every code point outside the Basic Multilingual Plane, the
     * symbol and dingbat blocks, and the joiner and variation selector that glue emoji together.
     */
    private static boolean isExpression(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D
                || codePoint == 0xFE0F;
    }

    public static boolean containsExpression(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isExpression(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * The text without its expressions; null gives "".
     */
    public static String filterExpression(CharSequence text) {
        if (text == null) {
            return "";
        }
        String source = text.toString();
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (!isExpression(codePoint)) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    public static String filter(CharSequence text) {
        return filterExpression(text);
    }

    public static String filterText(CharSequence text) {
        return filterExpression(text);
    }

    public static String filterEmoji(CharSequence text) {
        return filterExpression(text);
    }

    public static String checkExpression(CharSequence text) {
        return filterExpression(text);
    }
}
