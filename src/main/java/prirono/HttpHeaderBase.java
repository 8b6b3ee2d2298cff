package prirono;

import java.io.EOFException;
import java.io.IOException;

import prirono.j.util.HashMap;
import prirono.j.util.IMapIterator;
import prirono.util.ByteChunk;
import prirono.util.ByteInput;
import prirono.util.ConfigValues;
import prirono.util.DataSource;
import prirono.util.OutputBuffer;
import prirono.util.OutputBufferSink;
import prirono.util.ParseException;
import prirono.util.Strings;
import prirono.util.TextBuilder;
import prirono.util.TextSink;

/**
 * Base class implementing basic operations related to http
 * headers.
 */
public abstract class HttpHeaderBase {
    
    /**
     * Header key to trimmed value; a key added again through addHeader keeps one comma-joined
     * value.
     */
    protected final HashMap headers = new HashMap(7);
    /**
     * Directive name to its trimmed value, or to null for a bare flag such as no-cache.
     */
    protected final HashMap pragmas = new HashMap(7);
    /**
     * Raw body bytes; null counts as an empty body when measuring and writing.
     */
    protected ByteChunk body = null;

    public final String removeHeader(final HttpHeaderKey key) {
        String s;
        if (key.matches(HttpHeaderKey.PRAGMA)) {
            s = this.drainPragmas();
        } else {
            s = (String) this.headers.remove(key);
        }
        return s;
    }

    protected HttpHeaderBase() {
    }

    protected abstract void writeFirstLine(TextSink writer);

    /**
     * Stores a directive with no value, which is later written as just its name.
     */
    public final void addPragmaFlag(final String str) {
        this.pragmas.put(str.trim(), null);
    }

    public final int getBodyLength() {
        int len;
        if (this.body == null) {
            len = 0;
        } else {
            len = this.body.length();
        }
        return len;
    }

    public final void setHeader(final HttpHeaderKey key,
                                final String value) {
        if (value == null) {
            Assert.check(
                    false,
                    "prirono.http.HttpHeader.java(HttpHeader" +
                            ".java:354)");
        }
        if (HttpHeaderKey.PRAGMA.matches(key)) {
            this.addHeaderList(value);
        } else {
            this.headers.put(key, value.trim());
        }
    }

    public final String getHeader(final HttpHeaderKey key) {
        String value;
        if (key.matches(HttpHeaderKey.PRAGMA)) {
            value = this.pragmaString();
        } else {
            value = (String) this.headers.get(key);
        }
        return value;
    }

    /**
     * Stored under the SINGLE key, replacing rather than joining any previous value.
     */
    public final void setHeaderValue(final String value) {
        this.headers.put(HttpHeaderKey.SINGLE, value.trim());
    }

    public final String getHeaderByKey() {
        return this.getHeader(HttpHeaderKey.PRIMARY);
    }

    public final void setPragma(final String key,
                                final String value)
    {
        if ((key == null) || (value == null)) {
            Assert.that(false,
                    "SetPragmaOption got nullpointer arguments.");
        }
        this.pragmas.put(key.trim(), value.trim());
    }

    public final boolean isChunked() {
        final String transEnc =
                this.getHeader(HttpHeaderKey.TRANSFER_ENCODING);
        // Only a value equal to chunked, ignoring case, counts; a list such as gzip, chunked does
        // not.
        return (transEnc != null) && transEnc.equalsIgnoreCase(
                "chunked");
    }

    public final byte[] toByteArray() {
        return this.toBuffer().toByteArray();
    }

    public abstract String getProtocol();

    public final void writeHeaders(final TextSink writer) {
        this.writeFirstLine(writer);
        IMapIterator iterator = this.headers.mapIterator();
        while (iterator.hasNext()) {
            final HttpHeaderKey tempKey = (HttpHeaderKey) iterator.nextKey();
            // Content-Length is written through contentLengthLine, which leaves the line out for
            // chunked messages or an unusable stored value.
            if (HttpHeaderKey.CONTENT_LENGTH.matches(tempKey)) {
                writer.append(this.contentLengthLine());
            } else {
                final String tempValue = (String) iterator.currentValue();
                writer.append(tempKey.name).append(": ").append(tempValue)
                        .append("\r\n");
            }
        }
        IMapIterator iterator2 = this.pragmas.mapIterator();
        while (iterator2.hasNext()) {
            final String tempKey = (String) iterator2.nextKey();
            final String tempValue = (String) iterator2.currentValue();
            // A null value marks a bare flag, written without an equals sign.
            if (tempValue != null) {
                writer.append("Pragma: ").append(tempKey).put('=').append(
                        tempValue).append("\r\n");
            } else {
                writer.append("Pragma: ").append(tempKey).append("\r\n");
            }
        }
        // The empty line that ends the header block.
        writer.append("\r\n");
    }

    public final String drainPragmas() {
        final String ret = this.pragmaString();
        this.pragmas.clear();
        return ret;
    }

    /**
     * Joins directives as name=value or bare name, separated by a comma and a space, in map
     * iteration order, for example no-cache, max=5. An empty map gives an empty string.
     */
    public final String pragmaString() {
        // Capacity is a guess of 15 characters per directive.
        final TextBuilder flags = new TextBuilder(this.pragmas.size() *
                15);
        IMapIterator iterator = this.pragmas.mapIterator();
        while (iterator.hasNext()) {
            final String t_key = (String) iterator.nextKey();
            final String t_val = (String) iterator.currentValue();
            if (t_val != null) {
                flags.append(t_key).put('=')
                        .append(t_val);
            } else {
                flags.append(t_key);
            }
            // Puts the separator only between entries, never after the last one.
            if (iterator.hasNext()) {
                flags.append(", ");
            }
        }
        return flags.toString();
    }

    /**
     * Sets the Content-Length header to the given length, or removes it
     * if the length is negative.
     */
    public final void setContentLength(final long length) {
        if (length < 0)
        {
            this.removeHeader(HttpHeaderKey.CONTENT_LENGTH);
        } else {
            this.setHeader(HttpHeaderKey.CONTENT_LENGTH, String.valueOf(length));
        }
    }

    @Override
    public final String toString() {
        final TextBuilder buf = new TextBuilder(120 + this.pragmas.size() *
                20 + this.headers.size() * 30);
        this.writeHeaders(buf); // Includes two newlines at the end
        // Only the body size is shown, never its bytes.
        if (this.getBodyLength() > 0) {
            buf.append("+ Data: " + this.getBodyLength() +
                    " bytes.");
        }
        return buf.toString();
    }

    public final void addHeaderList(final String hdrval) {
        int startpos = 0;
        while (startpos < hdrval.length()) {
            //find , between elements
            int endpos = hdrval.indexOf(',',
                    startpos);
            if (endpos < 0) {
                endpos = hdrval.length();
            }
            //find = between element key/value pair
            int eqpos = hdrval.indexOf('=',
                    startpos);
            //If we find a = before the first , check for quotes;
            // a , inside quotes is part of the value, so move past the quotes
            if ((eqpos >= 0) &&
                    (endpos >= eqpos)) {
                // The quote is searched from the equals sign onward; a quote found at or past the
                // element's comma belongs to a later element and is ignored.
                final int quotepos = hdrval.indexOf('\"',
                        eqpos);
                //there is an opening quote in the value part
                if ((quotepos >= 0) &&
                        (quotepos < endpos)) {
                    //find the closing quote
                    int closequotepos =
                            hdrval.indexOf('\"',
                                    quotepos + 1);
                    // Without a closing quote, the element ends at its first comma as before.
                    if (closequotepos >= 0) {
                        endpos = hdrval.indexOf(',',
                                closequotepos + 1);
                        if (endpos < 0) {
                            endpos = hdrval.length();
                        }
                    }
                }
                //the value runs up to the , after the quoted part
                final String string_val =
                        hdrval.substring(eqpos + 1,
                                endpos);
                // setPragma trims both key and value, so spaces after commas do not reach the map.
                this.setPragma(hdrval
                        .substring(startpos, eqpos), string_val);
            } else {
                this
                        .addPragmaFlag(hdrval.substring(startpos,
                                endpos));
            }
            // Skips the comma; an empty element between two commas becomes an empty flag, and a
            // trailing comma ends the loop.
            startpos = endpos + 1;
        }
    }

    /**
     * Sized with the same estimate as toString plus the body length, then filled by writeTo.
     */
    public final OutputBuffer toBuffer() {
        final OutputBuffer into = new OutputBuffer(120 +
                this.pragmas.size() * 20 + this.headers.size() *
                30 + this.getBodyLength());
        this.writeTo(into);
        return into;
    }

    public final void writeTo(final OutputBuffer into) {
        into.ensureCapacity(120 + this.pragmas.size() * 20 +
                this.headers.size() * 30 + this.getBodyLength());
        this.writeHeaders(new OutputBufferSink(into));
        // An empty or absent body writes nothing after the headers, even when chunked.
        if ((this.body != null) && !this.body.isEmpty()) {
            if (this.isChunked()) {
                // The whole body goes out as one chunk: hex size, CRLF, the bytes, CRLF, then the
                // zero-size last chunk and a final CRLF. A 26-byte body starts with 1a.
                into.write(Integer
                        .toHexString(this.body.length()));
                into.writeCrlf();
                into.write(this.body);
                into.writeCrlf();
                into.write("0");
                into.writeCrlf();
                into.writeCrlf();
            } else {
                into.write(this.body);
            }
        }
    }

    /**
     * Skips lines that are blank after trimming and returns the first other line with its line
     * ending. Before returning, it parses the header fields that follow up to the blank line,
     * numbering them from 2.
     */
    protected final String readStatusLine(final ByteInput instr) throws HttpFormatException, EOFException, IOException {
        final TextBuilder linebuf = new TextBuilder(64);
        String ret;
        do {
            ret = HttpHeaderBase.readLine(instr, linebuf);
        } while (ret.trim().length() == 0);
        this.parseHeaderLines(instr, linebuf, 2);
        return ret;
    }

    /**
     * Reads trailer fields from the source into the same header map; a format or read error is
     * only logged, and fields stored before the error stay.
     */
    public final void parseTrailers(final DataSource source) {
        final TextBuilder linebuf = new TextBuilder(64);
        try {
            this.parseHeaderLines(source.getInput(), linebuf, 1);
        } catch (HttpFormatException | IOException e) {
            Log.write("Error parsing HTTP trailers", 12, "HttpHeader");
        }
    }

    /** Parse header lines until a blank line is seen. Lines starting
     * with a space or tab are folded into the line before them.
     */

    private void parseHeaderLines(final ByteInput instr,
                                  final TextBuilder linebuf,
                                  int linenum) throws HttpFormatException, IOException {
        boolean errs = false;
        // Lines keep their line ending, so a blank CRLF line has length 2 and stops the loop, as
        // does a bare LF line.
        String line = HttpHeaderBase.readLine(instr, linebuf);
        while (line.length() > 2) {
            while (true) {
                // One line of look-ahead: the next line is read before the current one is parsed,
                // so continuation lines are joined first.
                final String foldNext = HttpHeaderBase.readLine(instr, linebuf);
                // readLine always returns at least the line feed, so charAt(0) always has a
                // character.
                final boolean foldline =
                        (foldNext.charAt(0) == ' ') ||
                                (foldNext.charAt(0) == '\t');
                if (foldline) {
                    //It starts with a space or tab. So the next line
                    // is merged into this one
                    line = line.trim() + ' ' + foldNext.trim();
                    // Loops again to check whether a further continuation line follows.
                    continue;
                }
                //The next line then does not start with with whitespace,
                // so parse the current one; the next goes into "line".
                final int headerDelimiterIndex =
                        line.indexOf(':');
                // A line with no colon is logged and skipped instead of failing the whole header.
                if (headerDelimiterIndex < 0) {
                    errs = true;
                    Log
                            .write("Dropping strange" +
                                    " http line " +
                                    linenum + ": " +
                                    line, 12,
                                    "HttpHeader");
                } else {
                    final String key =
                            line.substring(0,
                                    headerDelimiterIndex)
                                    .trim();
                    final String value =
                            line.substring(headerDelimiterIndex +
                                    1).trim();
                    // Key and value are trimmed, and repeated keys are combined by addHeader.
                    this
                            .addHeader(HttpHeaderKey
                                    .forName(key),
                                    value);
                }
                // Throws once more than 128 lines have been counted, so a header made of endless
                // lines cannot keep the loop running.
                if (linenum > 128) {
                    throw new HttpFormatException("Too many lines in the" +
                            " http header.");
                }
                linenum++;
                // The look-ahead line becomes the current one; if it is the blank end line, the
                // outer loop stops with that line already consumed from the stream.
                line = foldNext;
                break;
            }
        }
        // After parsing, the whole header as it now stands is logged once if any line was dropped.
        if (errs) {
            Log
                    .write("An error was seen; the modified http " +
                            "header (Note: The first line is a default " +
                            "value):" + '\n' +
                            this, 12, "HttpHeader");
        }
    }

    /**
     * Adds a header value; a repeated header is joined to the old value
     * with a comma.
     **/
    public final void addHeader(final HttpHeaderKey key,
                                final String value)
    {
        if (HttpHeaderKey.PRAGMA.matches(key)) {
            this.addHeaderList(value);
        } else if (HttpHeaderKey.SINGLE.matches(key)) {
            this.setHeaderValue(value);
        } else {
            final String oldItem = (String) this.headers.get(
                    key);
            if (oldItem == null) {
                this.headers.put(key,
                        value.trim());
            } else {
                this.headers.put(key,
                        oldItem + "," + value.trim());
            }
        }
    }

    /**
     * Without the header, a protocol starting with RTSP/ means an empty body and gives 0, while
     * other protocols give -1 for unknown.
     */
    public final long getContentLength() {
        final String cLen = this.getHeader(HttpHeaderKey.CONTENT_LENGTH);
        long length;
        if (cLen == null) {
            if ((this.getProtocol() != null) &&
                    this.getProtocol().startsWith("RTSP/")) {
                // RTSP messages without content-length have zero-length
                // body.
                length = 0;
            } else {
                length = -1;
            }
        } else {
            try {
                length = ConfigValues.parseLong(cLen);
            } catch (ParseException numException) {
                // When the value does not parse and holds a comma, the parts are compared: 10,10
                // gives 10, both 0,10 and 10,0 give 10, and 10,20 is logged and gives -1. A part
                // that does not parse falls through to -1.
                ParseException lastException = numException;
                length = -1;           //in case of , in the number we
                // return the first value if all other are 0 or the same
                if (cLen.indexOf(',') >= 0) {
                    final String[] parts =
                            Strings.split(cLen, ',', false);
                    if (parts.length > 0) {
                        try {
                            //get the first number then check for other
                            // numbers
                            long trylength =
                                    ConfigValues
                                            .parseLong(parts[0]);
                            for (int idx = 1;
                                 idx <
                                         parts.length;
                                 idx++) {
                                final long trylength2 =
                                        ConfigValues.parseLong(parts[idx]);
                                if ((trylength != trylength2) &&
                                        (trylength2 != 0)) {
                                    //if trylength = 0, set the length to
                                    // the new one, as 0 can be in
                                    // the list
                                    if (trylength != 0) {
                                        //If this length is not 0 and not
                                        // the same as the one before stop
                                        Log
                                                .write("Content-Length not valid: '" +
                                                        cLen + "'. Multple different values" +
                                                        "\n" +
                                                        this, 5, "HttpHeader"
                                        );
                                        return -1;
                                    }
                                    // A zero first value is replaced by the first non-zero one,
                                    // and later parts are compared with that.
                                    trylength = trylength2; //set the old
                                    // length to the new
                                }
                            }
                            //all values were 0 or the same
                            Log.write("Content-Length not valid: '" +
                                    cLen +
                                    "'. Returns the value before ','" +
                                    '\n' +
                                    this, 12, "HttpHeader");
                            return trylength;

                        } catch (ParseException numException1) {
                            lastException = numException1;
                        }
                    }
                }
                // Reached when the value fails to parse without a comma, or when a comma-separated
                // part fails; the last parse error is logged and -1 is returned.
                Log.writeValue(lastException,
                        "Content-Length not valid: '" + cLen +
                                "'. Returns -1." + '\n' +
                                this, 5, "HttpHeader");
            }
        }
        return length;
    }

    /**
     * Builds the Content-Length line for writing. Chunked messages get none. Without a stored
     * value, there is no line if there is no body, else one from the body length, where an empty
     * non-null body gives 0. A stored value is echoed only if it parses as a non-negative long, so
     * abc or -5 produce no line.
     */
    protected final String contentLengthLine() {

        String clenLine;
        if (this.isChunked()) {
            clenLine = "";
        } else {
            final String cLen = this.getHeader(HttpHeaderKey.CONTENT_LENGTH);
            if ((cLen == null) && (this.body == null)) {
                clenLine = "";       //No content length, return
            } else if (cLen ==
                    null)   //some content length
            {
                clenLine = "Content-Length: " + this.body.length() + "\r\n";
            } else {
                long parsedContentLen;
                try {
                    // Long.parseLong accepts only one plain number, so a comma-separated value
                    // such as 10,10 lands in the catch and writes no line.
                    parsedContentLen = Long.parseLong(cLen); //check if we
                    // can parse content length
                } catch (NumberFormatException numException) {
                    parsedContentLen = -1;
                    Log
                            .write("Content-Length could" +
                                    " not parse '" + cLen +
                                    "', setting it to -1",
                                    12, "HttpHeader");
                }
                if (parsedContentLen <
                        0)              //if content length < 0 set it
                // to nothing
                {
                    Log
                            .write("Content-Length is < 0, setting it to nothing.",
                                    15,
                                    "HttpHeader");
                    clenLine = "";
                } else {
                    clenLine = "Content-Length: " + cLen + "\r\n";
                }
            }
        }
        return clenLine;
    }

    /** Read and return the next line from the stream, including its
     * line feed. The line is collected in linebuf.
     * Throws if the stream ends before a full line is read or if the
     * line is longer than 8192 bytes.
     */
    protected static String readLine(final ByteInput instr,
                                     final TextBuilder linebuf)
            throws HttpFormatException, IOException {
        String ret;
        // The caller's buffer is reused, so its earlier contents are discarded on every call.
        linebuf.clear();
        do {
            // Each value read is cast straight to a char, with no charset decoding.
            final int nextch = instr.read();
            if (nextch < 0) {
                //EOF reached; log how much was read
                // and then throw an exception.
                if (linebuf.length() == 0) {
                    Log
                            .write("Stream closed before reading" +
                                    " any bytes of http header",
                                    12,
                                    "HttpHeader"
                            );
                } else {
                    // ConsoleLogger treats level 138 as level 10, since only the low seven bits
                    // count there.
                    Log
                            .write("Reading next http line " +
                                    "failed after " + linebuf.length() +
                                    " bytes: [" + '\n' + linebuf
                                    .toString() + ']', 138,
                                    "HttpHeader"
                            );
                }
                throw new HttpFormatException("EOF reached: not a" +
                        " full http line.", linebuf);
            } else {
                linebuf.append((char) nextch);
                // The line feed stays in the returned text, and so does a carriage return before
                // it; callers test for length 2 or trim with that in mind.
                if (nextch == '\n') {
                    ret = linebuf.toString();
                    break;
                }
                // At most 8192 characters can come before the line feed; the next character that
                // is not a line feed throws.
                if (linebuf.length() > 8 * 1024) {   //prevent needless
                    // long lines
                    throw new HttpFormatException("Http line is longer than" +
                            " allowed (" + (8 * 1024) + " bytes): " +
                            linebuf.toString());
                }
            }
        } while (true);
        return ret;
    }
}
