/*
 * Renders a Throwable and its whole chain of causes as one line of text.
 */
package prirono;

/**
 * Text for Throwables.
 */
public final class Throwables {
    private Throwables() {
    }

    /** The Throwable and each of its causes, joined with "; caused by ". */
    public static String describe(final Throwable thrown) {
        final StringBuilder text = new StringBuilder(thrown.toString());
        // Example: an IOException "read failed" caused by an EOFException gives
        // "java.io.IOException: read failed; caused by java.io.EOFException".
        for (Throwable cause = thrown.getCause(); cause != null; cause = cause.getCause()) {
            text.append("; caused by ").append(cause);
        }
        return text.toString();
    }
}
