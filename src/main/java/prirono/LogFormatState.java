/*
 * One shared INITIAL state holding no data for each record. finish trims line breaks off a
 * formatted record.
 */
package prirono;

import prirono.util.TextBuilder;

/**
 * The line state of a log formatter's output.
 */
public final class LogFormatState {
    /** The state before anything is written. */
    public static final LogFormatState INITIAL = new LogFormatState();
    /** Whether a formatted record leaves its line open; records here end their lines. */
    public static final boolean PENDING_LINE = false;

    private LogFormatState() {
    }

    /** Ends a formatted record: its trailing line breaks are cut, the logger adds one. */
    public void finish(final TextBuilder buffer) {
        int end = buffer.length();
        // Example: "abc\r\n" has length 5, and the loop drops both breaks, leaving "abc". An empty
        // buffer is left as it is.
        while ((end > 0) && ((buffer.charAt(end - 1) == '\n') || (buffer.charAt(end - 1) == '\r'))) {
            end--;
        }
        buffer.setLength(end);
    }
}
