package prirono;

public interface LogRecord {
    /* kind of record */
    public short getKind();
    /**
     * ConsoleLogger filters on the low seven bits and routes on bit 0x400.
     */
    public int getFlags();

}
