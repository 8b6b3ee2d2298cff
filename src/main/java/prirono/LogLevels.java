/*
 * Maps a numeric level to one of four names by range.
 */
package prirono;

/**
 * Names of log levels; the lower the level, the graver the record.
 */
public final class LogLevels {
    private LogLevels() {
    }

    /** The level's name; flags above the low seven bits are ignored. */
    public static String toText(final int level) {
        // Example: 0x85 masks to 5, giving ERROR; 11 and 12 give INFO; -1 masks to 127, giving
        // DEBUG.
        final int value = level & 0x7f;
        String text;
        if (value <= 5) {
            text = "ERROR";
        } else if (value <= 10) {
            text = "WARN";
        } else if (value <= 12) {
            text = "INFO";
        } else {
            text = "DEBUG";
        }
        return text;
    }
}
