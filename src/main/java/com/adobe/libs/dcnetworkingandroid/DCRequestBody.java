/*
 * Builds OkHttp request bodies that report upload progress to a DCProgressCallbacks listener on
 * the Android main thread. String and ByteString inputs turn into byte arrays and reach the
 * offset-and-count variant, which writes the array in 8192-byte slices. A file is streamed through
 * an Okio source in reads of up to 8192 bytes. Before each write, a ProgressUpdater carrying the
 * bytes sent so far and the total is posted to the main looper, so the listener sees counts from
 * before that write. Every variant that checks its input throws NullPointerException on null
 * content or a null listener.
 */
package com.adobe.libs.dcnetworkingandroid;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public abstract class DCRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 8192;


    public static RequestBody createWithProgressListener(final MediaType contentType, String content,
                                                         DCProgressCallbacks listener)
    {
        // Default to UTF-8 when the media type has no charset
        Charset charset = StandardCharsets.UTF_8;
        // A local copy is needed because the parameter is final and may be replaced below by a
        // type that carries a charset.
        MediaType contentTypeCopy = contentType;

        if (contentTypeCopy != null) {
            charset = contentTypeCopy.charset();

            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                // Naming the charset keeps the header in line with the encoding used by getBytes;
                // for example "text/plain" becomes "text/plain; charset=utf-8". A null content
                // type keeps UTF-8 bytes and a null media type.
                contentTypeCopy = MediaType.parse(contentTypeCopy + "; charset=utf-8");
            }
        }

        return createWithProgressListener(contentTypeCopy, content.getBytes(charset), listener);
    }

    public static RequestBody createWithProgressListener(final MediaType contentType, ByteString content,
                                                         DCProgressCallbacks listener)
    {
        return createWithProgressListener(contentType, content.toByteArray(), 0, content.size(), listener);
    }

    public static RequestBody createWithProgressListener(final MediaType contentType, byte[] content,
                                                         DCProgressCallbacks listener)
    {
        return createWithProgressListener(contentType, content, 0, content.length, listener);
    }

    public static RequestBody createWithProgressListener(final MediaType contentType, final byte[] content,
                                                         final int offset, final int byteCount,
                                                         final DCProgressCallbacks listener)
    {
        if (content == null) {
            throw new NullPointerException("content == null");
        } else if (listener == null) {
            throw new NullPointerException("listener == null, use create method of Request class");
        }

        // Rejects an offset and count that fall outside the array, before any body is built.
        Util.checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody()
        {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            // Override to provide content length
            @Override
            public long contentLength() {
                // Reports the slice length, not the array length, so only byteCount bytes are
                // declared and sent.
                return byteCount;
            }

            // Override to provide progress updates.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long uploaded = 0;
                int originalOffset = offset;

                // Posting to the main looper runs the listener on the UI thread, whichever thread
                // OkHttp writes on.
                Handler handler = new Handler(Looper.getMainLooper());
                // Example with offset 0 and byteCount 20000: posts 0 and writes 8192, then posts
                // 8192 and writes 8192, then the loop stops because 24576 is not below 20000.
                while ((originalOffset + DEFAULT_BUFFER_SIZE) < byteCount) {
                    handler.post(new ProgressUpdater(uploaded, total, listener));

                    sink.write(content, originalOffset, DEFAULT_BUFFER_SIZE);
                    uploaded += DEFAULT_BUFFER_SIZE;
                    originalOffset += DEFAULT_BUFFER_SIZE;
                }
                // Writes what is left; in the example that is 20000 - 16384 = 3616 bytes from
                // offset 16384, followed by a post of 16384 of 20000.
                sink.write(content, originalOffset, (int) (byteCount - uploaded));
                handler.post(new ProgressUpdater(uploaded, total, listener));
            }
        };
    }

    public static RequestBody createWithProgressListener(final MediaType contentType, final File file,
                                                         final DCProgressCallbacks listener)
    {
        // file.length() is read once, when the body is created, and that value is then reported as
        // the content length.
        return createWithProgressListener(contentType, file.length(), file, listener);
    }

    /**
     * The given contentLength is reported as is, without checking it against the bytes the file
     * actually yields.
     */
    public static RequestBody createWithProgressListener(final MediaType contentType, final long contentLength,
                                                         final File file, final DCProgressCallbacks listener)
    {
        if (file == null) {
            throw new NullPointerException("content == null");
        } else if (listener == null) {
            throw new NullPointerException("listener == null, use create method of Request class");
        }
        return new RequestBody()
        {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            // Override to provide content length
            @Override
            public long contentLength() {
                return contentLength;
            }

            // Override to provide progress updates.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                long total = contentLength();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    source = Okio.source(file);
                    Buffer buffer = new Buffer();
                    long uploaded = 0;
                    // Each read appends up to 8192 bytes to the buffer, and sink.write(buffer,
                    // read) moves exactly those bytes out; the loop ends when read returns -1 at
                    // end of file.
                    for (long read = 0; (buffer != null && (read = source.read(buffer, DEFAULT_BUFFER_SIZE)) != -1);) {
                        handler.post(new ProgressUpdater(uploaded, total, listener));
                        uploaded += read;
                        sink.write(buffer, read);
                    }
                } finally {
                    // The finally block closes the source even when a read or write throws.
                    if (source != null) {
                        Util.closeQuietly(source);
                    }
                }
            }
        };
    }

    /**
     * Holds a copy of the counts at the moment of posting, so the main thread sees those values
     * even while writing goes on.
     */
    private static class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private DCProgressCallbacks mProgressCallback;

        public ProgressUpdater(long uploaded, long total, DCProgressCallbacks listener) {
            mUploaded = uploaded;
            mTotal = total;
            mProgressCallback = listener;
        }

        public void run() {
            mProgressCallback.onProgressUpdate(mUploaded, mTotal);
        }
    }

    /**
     * Called on the main thread with the bytes sent so far and the declared total.
     */
    public interface DCProgressCallbacks {
        void onProgressUpdate(long uploaded, long total);
    }
}
