/*
 * A checked exception whose message says why parsing failed.
 */
package prirono.util;

/**
 * Thrown when a value cannot be parsed.
 */
public final class ParseException extends Exception {
    public ParseException(final String message) {
        super(message);
    }
}
