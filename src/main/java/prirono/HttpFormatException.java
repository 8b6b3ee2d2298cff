/*
 * A checked exception for malformed HTTP headers whose message can carry the text read so far.
 */
package prirono;

import prirono.util.TextBuilder;

/**
 * Thrown when bytes do not form a valid HTTP header.
 */
public final class HttpFormatException extends Exception {
    public HttpFormatException(final String message) {
        super(message);
    }

    /** partial holds what was read of the line before the error. */
    public HttpFormatException(final String message, final TextBuilder partial) {
        // Example: message "Bad header" with partial "Host" gives "Bad header [Host]".
        super(message + " [" + partial + "]");
    }
}
