/*
 * A log record whose kind, flags, count and size all read as zero.
 */
package prirono;

public final class ZeroLogRecord implements LogRecord {
    @Override
    public final short getKind() {
        return 0;
    }

    @Override
    public final int getFlags() {
        return 0;
    }


    public final int getCount() {
        return 0;
    }

    public final long getSize() {
        return 0;
    }

}
