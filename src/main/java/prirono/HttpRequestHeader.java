/*
 * Models an HTTP request header: the method, path and protocol of the request line, plus the
 * fields handled by HttpHeaderBase. The byte-array constructor parses the whole header and then
 * splits the request line. The empty constructor keeps the defaults GET, / and HTTP/1.0.
 */
package prirono;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import prirono.util.ByteInput;
import prirono.util.ByteInputs;
import prirono.util.TextSink;

/* *
 * <h1>This header contains fields needed for HTTP requests</h1>
 */
public final class HttpRequestHeader extends HttpHeaderBase {
    private String method = "GET";
    private String path = "/";
    private String protocol = "HTTP/1.0";

    /**
     * The method ends at the first space and the protocol starts after the last one, so everything
     * between, spaces included, is the path: GET /a b HTTP/1.1 gives path /a b.
     */
    private void parseRequestLine(final String line) throws HttpFormatException {
        final String statusstr = line.trim();
        final int methodEnd = statusstr.indexOf(' ');
        if (methodEnd < 0) {
            throw new HttpFormatException("The first http line is not valid: odd method: " +
                    "'" + line + "'");
        }
        // Interned so that equal method strings share one instance.
        this.method = statusstr.substring(0, methodEnd).trim().intern();
        final String pathname = statusstr.substring(methodEnd).trim();
        final int protocolStart = pathname.lastIndexOf(' ');
        if (protocolStart < 0) {
            throw new HttpFormatException("The first http line is not valid: Missing protocol" +
                    ": '" + line + "'");
        }

        this.path = pathname.substring(0, protocolStart).trim();
        this.protocol = pathname.substring(protocolStart).trim();
    }

    /* *
     * Create an empty HttpRequestHeader object
     */
    public HttpRequestHeader() {
    }

    @Override
    protected void writeFirstLine(final TextSink writer) {
        writer.append(this.method).put(' ').append(this.path).put(' ').append(this.protocol)
           .append("\r\n");
    }

    /**
     * Creates a HttpRequestHeader from an array of bytes holding the
     * request line and the headers.
     **/
    public HttpRequestHeader(final byte[] initial) throws HttpFormatException {
        final ByteInput instr = ByteInputs.wrap(new ByteArrayInputStream(initial));
        try {
            // readStatusLine parses all header fields before it returns the request line, so the
            // fields are already stored when a bad request line throws.
            this.parseRequestLine(this.readStatusLine(instr));
        } catch (IOException initException) {
            // I/O failures, including running out of bytes, become a format error carrying the
            // original message.
            throw new HttpFormatException("Not a correct HttpRequestHeader: " +
                    initException.getMessage());
        }
    }

    /** Set the path field to be the string form of the given request's target.
     */
    public void setPath(final StreamRequest req) {
        // Replaces the path with the string form of the request target; method and protocol are
        // untouched.
        this.path = req.getTarget().toPathString();
    }

    @Override
    public String getProtocol() {
        return this.protocol;
    }
}
