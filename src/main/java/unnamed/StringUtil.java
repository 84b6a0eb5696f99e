/*
 * Small text helpers: stripping spaces and line breaks, pulling the text between the first
 * matching XML-style tags, and splitting on one delimiter character.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {

    /**
     * Shared token list used by split and emptied before it returns, so concurrent calls to split
     * would mix their tokens.
     */
    private static Vector tokens = new Vector();

    public static String removeWhitespace(String text) {

        final StringBuffer buffer = new StringBuffer(text);

        int i = 0;
        // i only advances when nothing was deleted, because deleting shifts the next character
        // into position i. Tabs are kept.
        while (i < buffer.length()) {

            char c = buffer.charAt(i);
            if (c == '\r' || c == '\n' || c == ' ')
                buffer.deleteCharAt(i);
            else i = i + 1;
        }
        return buffer.toString();
    }

    public static String extractTag(String text, String tag) {

        String open = new StringBuffer().append("<").append(tag).append(">").toString();
        String close = new StringBuffer().append("</").append(tag).append(">").toString();

        // Uses the first open tag and the first close tag; if the close tag comes first, substring
        // throws.
        final int openIndex = text.indexOf(open);
        final int closeIndex = text.indexOf(close);

        if (openIndex == -1 || closeIndex == -1)
            return null;
        return text.substring(openIndex + open.length(), closeIndex);
    }

    public static String[] split(String string, char del) {

        int i = 0;

        while (i < string.length()) {

            // Runs of the delimiter are skipped, so no empty tokens appear: "a,,b," split on ','
            // gives {"a", "b"}, and an empty string gives an empty array.
            while ((i < string.length()) && (string.charAt(i) == del))
                i = i + 1;
            final int j = i;

            while ((i < string.length()) && (string.charAt(i) != del))
                i = i + 1;
            final int k = i;

            if (j < k) {

                final String token = string.substring(j, k);
                tokens.addElement(token);
            }
        }

        final String[] split = new String[tokens.size()];
        tokens.copyInto(split);
        tokens.removeAllElements();

        return split;
    }
}
