/*
 * Extends the Apache HttpMime multipart entity so that, while the body is written, a listener
 * receives upload progress as a whole-number percentage. writeTo wraps the destination stream in
 * CountingOutputStream, which counts each byte passed through and calls the listener only when the
 * integer percentage changes. The listener defaults to a no-op, so an entity built without one, or
 * used before setProgressListener, reports nothing.
 */
package com.adobe.libs.services.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class SVCustomMultiPartEntity extends MultipartEntity {

    /**
     * The no-op default keeps the listener non-null unless a caller explicitly passes null.
     */
    private ProgressListener listener = new ProgressListener() {
        @Override
        public void transferred(final int num) { }
    };

    public SVCustomMultiPartEntity() {
    }

    public SVCustomMultiPartEntity(final ProgressListener listener) {
        this.listener = listener;
    }

    public SVCustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public SVCustomMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
            final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    public void setProgressListener(final ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The content length is read at write time, so the total includes every part added before
        // writeTo is called.
        super.writeTo(new CountingOutputStream(outstream, this.listener, getContentLength()));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;
        private long totalSize;
        /**
         * Starting at 0 means a 0% report is never sent; the first callback comes when progress
         * reaches 1%.
         */
        private int currentProgress;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener, final long totalSize) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalSize = totalSize;
            this.currentProgress = 0;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            // Counts len rather than b.length, so only the bytes actually forwarded are counted.
            this.transferred += len;
            handleProgress(this.transferred, totalSize);
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            this.transferred++;
            handleProgress(this.transferred, totalSize);
        }

        public void handleProgress(final long transferredBytes, final long totalBytes) {
            // Multiplies before dividing, in long arithmetic, and truncates the result. 512 of
            // 2048 bytes gives 51,200 / 2048 = 25. 2047 of 2048 gives 99, so 100 appears only once
            // every byte is written.
            final int progress = (int) (transferredBytes * 100 / totalBytes);
            // Repeated writes within the same percentage are dropped, so the listener sees each
            // value at most once in a row.
            if (progress != currentProgress) {
                this.listener.transferred(progress);
                currentProgress = progress;
            }
        }
    }

    public interface ProgressListener {
        void transferred(int num);
    }

}
