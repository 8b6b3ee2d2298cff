/*
 * Sends every record through one ConsoleLogger built with a LogFormatter and a console options
 * node. write logs a message, and writeValue logs an object with a description. Both stamp the
 * current time and pass the shared Log as the entry's context, and its base time is fixed when the
 * class loads.
 */
package prirono;

import prirono.util.xml.XmlNode;

/**
 * The library's log: each record goes as a LogEntry to one ConsoleLogger, which filters and
 * prints it. Times are given from the moment the log was loaded.
 */
public final class Log implements LogContext {
    /**
     * The base time is read once, at class load; getBaseTime returns it for every entry.
     */
    private static final Log CONTEXT = new Log(System.currentTimeMillis());
    private static final ConsoleLogger CONSOLE =
            new ConsoleLogger(new LogFormatter(), new XmlNode("console"));

    private final long baseTime;

    private Log(final long baseTime) {
        this.baseTime = baseTime;
    }

    public static void write(final String message, final int level, final String subsystem) {
        CONSOLE.log(new LogEntry(CONTEXT, System.currentTimeMillis(), null, subsystem, message,
                null, null, level));
    }

    /** Logs value with message as its description. */
    public static void writeValue(final Object value, final String message, final int level,
                                  final String subsystem) {
        final LogEntry entry = new LogEntry(CONTEXT, System.currentTimeMillis(), null, subsystem,
                value, null, null, level);
        // Set before CONSOLE.log sees the entry.
        entry.overrideMessage = message;
        CONSOLE.log(entry);
    }

    @Override
    public long getBaseTime() {
        return this.baseTime;
    }

    @Override
    public boolean isAbsoluteTime() {
        // True because the base is a currentTimeMillis reading.
        return true;
    }
}
