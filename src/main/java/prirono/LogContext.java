/*
 * Gives log entries the base time their offsets are counted from.
 */
package prirono;

/**
 * Where a LogEntry takes its base time from.
 */
public interface LogContext {
    long getBaseTime();

    /** True when getBaseTime is a point in time rather than an offset. */
    boolean isAbsoluteTime();
}
