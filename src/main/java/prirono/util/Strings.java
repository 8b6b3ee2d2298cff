/*
 * Splits a string at a single separator char.
 */
package prirono.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /** Splits text at each sep; empty parts are kept only when keepEmpty is set. */
    public static String[] split(final String text, final char sep, final boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        // Using <= makes the text after the last separator a part too. With ',', "a,,b" gives a
        // and b, or a, "" and b when keepEmpty is set. "" gives nothing, or one empty part when
        // keepEmpty is set.
        while (start <= text.length()) {
            int end = text.indexOf(sep, start);
            if (end < 0) {
                end = text.length();
            }
            final String part = text.substring(start, end);
            if (keepEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            start = end + 1;
        }
        return parts.toArray(new String[0]);
    }
}
