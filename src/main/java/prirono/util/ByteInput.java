package prirono.util;

import java.io.IOException;

/**
 * A source read one byte at a time.
 */
public interface ByteInput {
    /** The next byte, 0 to 255, or -1 at the end. */
    int read() throws IOException;
}
