/*
 * A log record with kind 0, flags 0 and a data array that is always null.
 */
package prirono;

public final class NullLogRecord implements LogRecord {
    public final byte[] data = null;

    @Override
    public final short getKind() {
        return 0;
    }


    @Override
    public final int getFlags() {
        return 0;
    }

}
