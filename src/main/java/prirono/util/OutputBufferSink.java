/*
 * Lets header text be written straight into an OutputBuffer; append returns this, so writes can be
 * chained.
 */
package prirono.util;

/**
 * A TextSink that writes into an OutputBuffer.
 */
public final class OutputBufferSink implements TextSink {
    private final OutputBuffer into;

    public OutputBufferSink(final OutputBuffer into) {
        this.into = into;
    }

    @Override
    public OutputBufferSink append(final String text) {
        this.into.write(text);
        return this;
    }

    @Override
    public OutputBufferSink put(final char ch) {
        // write(int) keeps only the low eight bits of the char.
        this.into.write(ch);
        return this;
    }
}
