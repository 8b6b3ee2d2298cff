/*
 * Holds the byte array as given, without copying it; OutputBuffer reads the package-private field
 * directly.
 */
package prirono.util;

/**
 * A run of bytes, such as a message body.
 */
public final class ByteChunk {
    final byte[] bytes;

    public ByteChunk(final byte[] bytes) {
        this.bytes = bytes;
    }

    public int length() {
        return this.bytes.length;
    }

    public boolean isEmpty() {
        return this.bytes.length == 0;
    }
}
