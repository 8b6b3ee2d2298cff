/*
 * Adapts an InputStream's read, which already returns 0 to 255 or -1, to ByteInput.
 */
package prirono.util;

import java.io.InputStream;

/**
 * Makes ByteInputs of other sources.
 */
public final class ByteInputs {
    private ByteInputs() {
    }

    public static ByteInput wrap(final InputStream in) {
        return in::read;
    }
}
