/*
 * A log record holding time, source names, a payload and a level, which it hands to sinks through
 * getFlags. The constructor turns null strings into empty ones and a null payload into the text
 * (null). A Throwable payload is also stored as the cause that describe reports.
 */
package prirono;

public final class LogEntry implements LogRecord {
    /**
     * Copied from the parent context at construction; absolute decides whether it is used alone or
     * as an offset.
     */
    private final long baseTime;
    private final boolean absolute;
    public final long timestamp;
    public final String component;
    public final String subsystem;
    public final Object payload;
    public final String file;
    public final String function;
    public final int level;
    public final String context;
    public Throwable cause = null;
    public String overrideMessage = null;


    /**
     * Absolute entries return the stored base time; otherwise the argument is added, so base time
     * 500 with argument 1000 gives 1500.
     */
    public long adjustedTime(final long base) {
        return this.absolute ?
                this.baseTime : this.baseTime + base;
    }

    /**
     * An override message wins; next comes a Throwable payload, then a separately set cause, and
     * otherwise the empty string.
     */
    public String describe() {
        String desc;
        if (this.overrideMessage != null) {
            desc = this.overrideMessage;
        } else if (this.payload instanceof Throwable) {
            desc = Throwables.describe((Throwable) this.payload);
        } else {
            desc = (this.cause != null) ? Throwables.describe(
                    this.cause) : "";
        }
        return desc;
    }

    public LogEntry(final LogContext parent, final long time,
                    final String component,
                    final String subsystem,
                    final Object payload,
                    final String file, final String function,
                    final int level) {
        this(parent, time, component, subsystem, payload, file,
                function, level, null);
    }

    public LogEntry(final LogContext parent, final long time,
                    final String component,
                    final String subsystem,
                    final Object payload,
                    final String file, final String function,
                    final int level, final String ctx) {
        this.baseTime = parent.getBaseTime();
        this.absolute = parent.isAbsoluteTime();
        this.timestamp = time;
        this.component = orEmpty(component);
        this.subsystem = orEmpty(subsystem);
        // Never stores null, so toString can print the payload directly.
        this.payload = (payload == null) ?
                "(null)" : payload;
        this.file = orEmpty(file);
        this.function = orEmpty(function);
        this.level = level;
        this.context = ctx;
        if (payload instanceof Throwable) {
            this.cause = (Throwable) payload;
        }
    }

    @Override
    public final short getKind() {
        // Kind 3 marks this record type, while NullLogRecord and ZeroLogRecord report 0.
        return 3;
    }


    @Override
    public final int getFlags() {
        // Returns the level unchanged; ConsoleLogger reads its low seven bits as the level and bit
        // 0x400 to route output.
        return this.level;
    }


    private static String orEmpty(final String value) {
        return (value == null) ? "" : value;
    }

    @Override
    public String toString() {
        // Comma-separated fields, followed by a new line and the describe text, which is empty
        // when there is nothing to describe.
        return "Entry=" + this.timestamp + "," + LogLevels.toText(this
                .level) + "," + this.component + "," + this.subsystem +
                "," +
                this.file + "," + this.function + "," + this
                .payload + '\n' + this.describe();
    }


}
