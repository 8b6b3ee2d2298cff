/*
 * Opens a ByteInput on its data; opening it may throw IOException.
 */
package prirono.util;

import java.io.IOException;

/**
 * Something that can be read, such as the rest of a message after a chunked body.
 */
public interface DataSource {
    ByteInput getInput() throws IOException;
}
