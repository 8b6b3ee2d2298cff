/*
 * Pins how HttpRequestHeader reads a request header from raw bytes, lets headers be read, changed
 * and removed, and writes the result back as text or bytes. Further cases cover the default
 * request line and the lines and inputs the parser drops or refuses. Others cover how
 * Content-Length values combine, when a body is sent plain or as one chunk, and how trailers are
 * read from a stream. Every test builds its own header, so no state passes between tests.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import prirono.util.ByteChunk;
import prirono.util.ByteInputs;
import prirono.util.OutputBuffer;

public class HttpRequestHeaderTest {
    /**
     * ISO-8859-1 maps each char to one byte, so the text reaches the parser byte for byte.
     */
    private static HttpRequestHeader parse(final String text) throws HttpFormatException {
        return new HttpRequestHeader(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static HttpHeaderKey key(final String name) {
        return HttpHeaderKey.forName(name);
    }

    @Test
    public void parsesEditsAndWritesBack() throws Exception {
        // A blank line before the request line is skipped, and names match regardless of case
        // (host here, accept below).
        final HttpRequestHeader header = parse("\r\nGET /a b HTTP/1.1\r\nhost: one\r\n"
                + "Accept: text/html\r\nAccept: text/plain\r\nX-Long: first\r\n  second\r\n"
                + "Pragma: no-cache, a=\"x,y\", b=2\r\n\r\n");
        assertEquals("HTTP/1.1", header.getProtocol());
        // The no-argument getHeaderByKey answers with the Host value.
        assertEquals("one", header.getHeaderByKey());
        // Repeated headers are joined with a comma and no space.
        assertEquals("text/html,text/plain", header.getHeader(key("accept")));
        // A continuation line that starts with spaces is joined to the previous value with a
        // single space.
        assertEquals("first second", header.getHeader(key("X-Long")));
        assertEquals("no-cache, a=\"x,y\", b=2", header.getHeader(HttpHeaderKey.PRAGMA));

        // Host ends with the one value two, written under the name Host although the request
        // spelled it host.
        header.addHeader(key("Host"), "two");
        header.setHeader(key("Accept"), " */* ");
        assertEquals("*/*", header.removeHeader(key("ACCEPT")));
        header.setPath(() -> () -> "/video/1.ts");
        final String expected = "GET /video/1.ts HTTP/1.1\r\nHost: two\r\nX-Long: first second\r\n"
                + "Pragma: no-cache\r\nPragma: a=\"x,y\"\r\nPragma: b=2\r\n\r\n";
        assertEquals(expected, header.toString());
        assertEquals(expected, new String(header.toByteArray(), StandardCharsets.ISO_8859_1));
        assertEquals("no-cache, a=\"x,y\", b=2", header.removeHeader(HttpHeaderKey.PRAGMA));
        assertEquals("", header.pragmaString());
    }

    @Test
    public void emptyHeaderWritesDefaultRequestLine() {
        assertEquals("GET / HTTP/1.0\r\n\r\n", new HttpRequestHeader().toString());
    }

    @Test
    public void badLinesAreDroppedAndBadInputRefused() throws Exception {
        // A bare LF ends lines as well as CRLF; a line without a colon is dropped, and output
        // always uses CRLF.
        final HttpRequestHeader header = parse("GET / HTTP/1.0\nno colon here\nA: 1\n\n");
        assertEquals("GET / HTTP/1.0\r\nA: 1\r\n\r\n", header.toString());

        final StringBuilder many = new StringBuilder("GET / HTTP/1.0\r\n");
        // 127 header lines, H0 to H126, are accepted; the first bad input below adds a 128th to
        // show that one more is refused.
        for (int i = 0; i < 127; i++) {
            many.append("H").append(i).append(": v\r\n");
        }
        assertEquals("v", parse(many + "\r\n").getHeader(key("H126")));
        for (String bad : new String[] {many + "H127: v\r\n\r\n", "GET / HTTP/1.0\r\nA: 1\r\n",
                "GET\r\n\r\n", "GET /\r\n\r\n", ""}) {
            try {
                parse(bad);
                fail("accepted " + bad);
            } catch (HttpFormatException expectedFailure) {
                // refused
            }
        }
    }

    @Test
    public void contentLengthCases() throws Exception {
        final HttpRequestHeader header = new HttpRequestHeader();
        // A header built without input and with no Content-Length gives -1; a parsed RTSP request
        // with none gives 0.
        assertEquals(-1, header.getContentLength());
        assertEquals(0, parse("DESCRIBE / RTSP/1.0\r\n\r\n").getContentLength());
        // Equal values collapse to one, a zero beside a value yields that value, and differing or
        // non-numeric values give -1; for example 0,10 gives 10 and 10,12 gives -1.
        final String[][] cases = {{"26", "26"}, {"10,10", "10"}, {"0,10", "10"}, {"10,0", "10"},
            {"10,12", "-1"}, {"10,x", "-1"}, {"x", "-1"}};
        for (String[] c : cases) {
            header.setHeader(HttpHeaderKey.CONTENT_LENGTH, c[0]);
            // The input row is the assertion message, so a failing row names itself.
            assertEquals(c[0], Long.parseLong(c[1]), header.getContentLength());
        }
        // A negative length removes the header instead of writing it.
        header.setContentLength(-5);
        assertNull(header.getHeader(HttpHeaderKey.CONTENT_LENGTH));
        header.setContentLength(7);
        assertTrue(header.toString().contains("\r\nContent-Length: 7\r\n"));
        // A comma list in Content-Length is not written out, though getContentLength can read it.
        header.setHeader(HttpHeaderKey.CONTENT_LENGTH, "10,10");
        assertEquals("GET / HTTP/1.0\r\n\r\n", header.toString());
    }

    @Test
    public void bodyIsWrittenPlainOrAsOneChunk() {
        final HttpRequestHeader header = new HttpRequestHeader();
        header.body = new ByteChunk("abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII));
        header.setHeader(HttpHeaderKey.CONTENT_LENGTH, "26");
        // toString shows the body only as a byte count after the blank line.
        assertEquals("GET / HTTP/1.0\r\nContent-Length: 26\r\n\r\n+ Data: 26 bytes.",
                header.toString());
        // When Transfer-Encoding is chunked, in any letter case, writeTo sends the body as one
        // chunk: its size in hex (26 is 1a), the data, then the closing 0 chunk, and
        // Content-Length is left out.
        header.setHeader(HttpHeaderKey.TRANSFER_ENCODING, "Chunked");
        final OutputBuffer out = new OutputBuffer(0);
        header.writeTo(out);
        assertEquals("GET / HTTP/1.0\r\nTransfer-Encoding: Chunked\r\n\r\n"
                + "1a\r\nabcdefghijklmnopqrstuvwxyz\r\n0\r\n\r\n", out.toString());
        // gzip,chunked is not framed here: Content-Length stays and the body follows unchanged.
        header.setHeader(HttpHeaderKey.TRANSFER_ENCODING, "gzip,chunked");
        assertTrue(new String(header.toByteArray(), StandardCharsets.US_ASCII)
                .endsWith("Content-Length: 26\r\nTransfer-Encoding: gzip,chunked\r\n\r\n"
                        + "abcdefghijklmnopqrstuvwxyz"));
    }

    @Test
    public void trailersAreParsedUpToAnError() {
        final HttpRequestHeader header = new HttpRequestHeader();
        // The input stops without the blank line that closes the trailers; Expires is kept, Etag
        // is not, and no exception reaches the test.
        header.parseTrailers(() -> ByteInputs.wrap(new ByteArrayInputStream(
                "Expires: never\r\nEtag: 1\r\n".getBytes(StandardCharsets.ISO_8859_1))));
        assertEquals("never", header.getHeader(key("expires")));
        assertNull(header.getHeader(key("Etag")));
    }
}
