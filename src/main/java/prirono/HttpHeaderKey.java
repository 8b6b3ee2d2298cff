/*
 * Wraps a header name so keys compare and hash without regard to case, making "content-length" and
 * "Content-Length" the same map key. The constants are shared instances, and SINGLE and PRIMARY
 * are one object naming Host. forName makes a new key on each call, equal to any other key with
 * the same name in any case.
 */
package prirono;

/**
 * The name of an HTTP header, compared without regard to case.
 */
public final class HttpHeaderKey {
    public static final HttpHeaderKey PRAGMA = new HttpHeaderKey("Pragma");
    public static final HttpHeaderKey TRANSFER_ENCODING = new HttpHeaderKey("Transfer-Encoding");
    public static final HttpHeaderKey CONTENT_LENGTH = new HttpHeaderKey("Content-Length");
    /** The header that setHeaderValue replaces. */
    public static final HttpHeaderKey SINGLE = new HttpHeaderKey("Host");
    /** The header that getHeaderByKey reads. */
    public static final HttpHeaderKey PRIMARY = SINGLE;

    public final String name;

    private HttpHeaderKey(final String name) {
        this.name = name;
    }

    public static HttpHeaderKey forName(final String name) {
        return new HttpHeaderKey(name);
    }

    public boolean matches(final HttpHeaderKey other) {
        return this.name.equalsIgnoreCase(other.name);
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof HttpHeaderKey) && this.matches((HttpHeaderKey) other);
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT gives the same hash for names that are equal ignoring
        // case, whatever the device locale, which keeps hashCode in step with equals.
        return this.name.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
