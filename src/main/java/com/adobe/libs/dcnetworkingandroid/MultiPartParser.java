/*
 * Parses a multipart body from a stream one part at a time, holding each part's whole body in
 * memory. The first nextPart call skips everything before the first boundary. Each call then reads
 * the rest of the boundary line, the header lines up to a blank line, and the body bytes up to the
 * next delimiter. The latest part's headers and body stay readable until the next call. Once the
 * closing boundary or the end of the stream is seen, the stream is closed and every later call
 * returns false.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a multipart body (RFC 2046) part by part: nextPart() moves to the next part, whose headers and body are then
 * read with getPartHeaders() and getPartBodyStream().
 */
public class MultiPartParser {
    private final InputStream mStream;
    private final byte[] mDelimiter;
    private boolean mStarted;
    private boolean mFinished;
    private DCMultivaluedMap<String, String> mPartHeaders = new DCMultivaluedMap<>();
    private byte[] mPartBody = new byte[0];

    public MultiPartParser(InputStream stream, String boundary) {
        mStream = new BufferedInputStream(stream);
        // The delimiter is CRLF, two dashes and the boundary. For example, boundary "xyz" gives
        // the 7 bytes \r\n--xyz, so the CRLF before a boundary never becomes part of the preceding
        // body.
        mDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Moves to the next part; false once the closing boundary (or the end of the stream) is reached. */
    public boolean nextPart() throws IOException {
        if (mFinished) {
            return false;
        }
        // Only the first call scans for the opening boundary; later calls start just after the
        // delimiter that the previous body read consumed.
        if (!mStarted) {
            mStarted = true;
            // the first boundary may open the body without a preceding CRLF
            if (readUntilDelimiter(true) == null) {
                return finish();
            }
        }
        // Holds the rest of the boundary's line with CR dropped: empty after an ordinary boundary,
        // and starting with "--" after the closing one.
        String rest = readLine();
        if (rest == null || rest.startsWith("--")) {
            return finish();
        }
        DCMultivaluedMap<String, String> headers = new DCMultivaluedMap<>();
        String line;
        // Header lines run until the first empty line; if the stream ends first, the body read
        // below returns null and parsing ends.
        while ((line = readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            // Lines with no colon, or with the colon first, are skipped; the name and the value
            // are trimmed.
            if (colon > 0) {
                headers.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        byte[] body = readUntilDelimiter(false);
        // A body with no delimiter after it means the stream was cut short, so the partly read
        // part is dropped.
        if (body == null) {
            return finish();
        }
        // The fields change only after a whole part has been read, so a call that ends parsing
        // leaves the previous part's headers and body in place.
        mPartHeaders = headers;
        mPartBody = body;
        return true;
    }

    public DCMultivaluedMap<String, String> getPartHeaders() {
        return mPartHeaders;
    }

    public InputStream getPartBodyStream() {
        // Each call returns a new stream over the same bytes, so the body can be read more than
        // once.
        return new ByteArrayInputStream(mPartBody);
    }

    private boolean finish() throws IOException {
        mFinished = true;
        // Closing the buffered wrapper also closes the stream given to the constructor.
        mStream.close();
        return false;
    }

    /** Bytes up to the next delimiter (which is consumed), or null when the stream ends first. */
    private byte[] readUntilDelimiter(boolean atStart) throws IOException {
        byte[] buf = new byte[1024];
        int size = 0;
        // These two bytes count as already read, so a body that opens directly with "--boundary"
        // matches the delimiter at once; the returned preamble is discarded by nextPart.
        if (atStart) {
            buf[size++] = '\r';
            buf[size++] = '\n';
        }
        int b;
        while ((b = mStream.read()) != -1) {
            // The buffer doubles when it is full (1024, 2048, 4096 bytes and so on), so memory
            // grows with the size of the part.
            if (size == buf.length) {
                buf = Arrays.copyOf(buf, size * 2);
            }
            buf[size++] = (byte) b;
            // Checked after every byte. For a delimiter of length 7 found when size is 20, the
            // returned body is the first 13 bytes.
            if (size >= mDelimiter.length && endsWithDelimiter(buf, size)) {
                return Arrays.copyOf(buf, size - mDelimiter.length);
            }
        }
        return null;
    }

    private boolean endsWithDelimiter(byte[] data, int size) {
        int offset = size - mDelimiter.length;
        // Compares backwards from the byte just read.
        for (int i = mDelimiter.length - 1; i >= 0; i--) {
            if (data[offset + i] != mDelimiter[i]) {
                return false;
            }
        }
        return true;
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads up to LF and drops every CR anywhere in the line, not only the trailing one.
        while ((b = mStream.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        // Returns null only when the stream ends before any byte is read; a final line without LF
        // is still returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        // Line bytes are decoded as UTF-8, while the delimiter was encoded as ISO-8859-1.
        return line.toString(StandardCharsets.UTF_8.name());
    }
}
