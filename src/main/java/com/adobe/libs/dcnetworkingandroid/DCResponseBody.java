/*
 * Wraps an OkHttp response body so that each read from its stream reports the running byte count
 * to a progress callback tagged with a call id. source() builds a buffered stream over a
 * forwarding source once and then reuses it. Each read adds the bytes returned to a running total.
 * It then calls back with that total, the wrapped body's content length and a finished flag.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DCResponseBody extends ResponseBody {

    public interface DCProgressCallbacks {
        void onProgressUpdate(long callId, long downloadedSize, long currentRead, boolean hasProgressFinished);
    }

    private final ResponseBody mResponseBody;
    private final DCProgressCallbacks mProgressCallback;
    private final long mCallId;
    private BufferedSource mBufferedSource;

    public DCResponseBody(ResponseBody responseBody, DCProgressCallbacks progressCallback, long callId) {
        this.mResponseBody = responseBody;
        this.mProgressCallback = progressCallback;
        this.mCallId = callId;
    }

    @Override
    public MediaType contentType() {
        return this.mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return this.mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The forwarding source is built only once, so the running total covers every read made
        // through this body.
        if (this.mBufferedSource == null) {
            this.mBufferedSource = Okio.buffer(readSource(this.mResponseBody.source()));
        }

        return this.mBufferedSource;
    }

    private Source readSource(Source source) {

        return new ForwardingSource(source) {

            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);
                // A return of -1 marks end of stream and adds nothing, so the final callback
                // repeats the last total with the finished flag set.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                if(mProgressCallback != null) {
                    // The third argument is the wrapped body's content length, which OkHttp
                    // reports as -1 when it is unknown.
                    mProgressCallback.onProgressUpdate(mCallId, totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                }

                return bytesRead;
            }
        };
    }

}
