/*
 * Writes one LogEntry into out; any other kind of record writes nothing.
 */
package prirono;

import prirono.util.TextBuilder;

/**
 * Formats a log entry as one plain line: milliseconds since the log's base time, level,
 * subsystem, message and value.
 */
public class LogFormatter {
    public void format(final LogFormatState state, final TextBuilder out, final LogRecord rec,
                       final long base) {
        if (rec instanceof LogEntry) {
            final LogEntry entry = (LogEntry) rec;
            // Example: level 12, subsystem "example", an empty description and payload "hi" give
            // "<ms> INFO example: hi". A description adds "description: " before the payload.
            out.append(entry.timestamp - entry.adjustedTime(base)).put(' ')
                    .append(LogLevels.toText(entry.level)).put(' ').append(entry.subsystem)
                    .append(": ");
            final String description = entry.describe();
            if (!description.isEmpty()) {
                out.append(description).append(": ");
            }
            out.append(entry.payload);
        }
    }
}
