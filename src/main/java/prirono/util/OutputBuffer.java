/*
 * A ByteArrayOutputStream that writes text as ISO-8859-1 bytes and can grow before a write.
 */
package prirono.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Bytes being written out. Text is written one byte a char, as header lines are read.
 */
public final class OutputBuffer extends ByteArrayOutputStream {
    public OutputBuffer(final int capacity) {
        super(capacity);
    }

    /** Makes room for size more bytes. */
    public void ensureCapacity(final int size) {
        if (this.buf.length - this.count < size) {
            // Grows to exactly what is needed: a 16-byte buffer with 10 bytes used and size 8
            // becomes 18 bytes.
            this.buf = java.util.Arrays.copyOf(this.buf, this.count + size);
        }
    }

    public void write(final String text) {
        // Chars above 255 cannot be encoded in ISO-8859-1 and are written as '?'.
        this.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void write(final ByteChunk chunk) {
        this.writeBytes(chunk.bytes);
    }

    public void writeCrlf() {
        this.write("\r\n");
    }
}
