/*
 * Reads typed settings from an options node's attributes, and falls back to a default when the
 * node or the attribute is missing.
 */
package prirono.util;

import prirono.util.xml.XmlNodeView;

/**
 * Reads settings from the attributes of an options node, and parses values.
 */
public final class ConfigValues {
    private ConfigValues() {
    }

    public static long parseLong(final String value) throws ParseException {
        try {
            // Trims first, so " 42 " gives 42, while "4x" throws ParseException with the message
            // "Not a number: '4x'".
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number: '" + value + "'");
        }
    }

    public static boolean getBoolean(final XmlNodeView options, final String name,
                                     final boolean fallback) {
        final String value = (options == null) ? null : options.getAttribute(name);
        // parseBoolean is true only for "true" in any case, so "yes" gives false rather than the
        // fallback.
        return (value == null) ? fallback : Boolean.parseBoolean(value.trim());
    }

    /** The attribute as a number, or fallback when it is missing or not a number. */
    public static int getInt(final XmlNodeView options, final String name, final int fallback) {
        final String value = (options == null) ? null : options.getAttribute(name);
        try {
            // The long is cast to int, which keeps its low 32 bits: "4294967297" gives 1.
            return (value == null) ? fallback : (int) parseLong(value);
        } catch (ParseException e) {
            return fallback;
        }
    }
}
