/*
 * Runs each request as a task on a shared daemon thread pool. schedule wraps the blocking send,
 * turns its outcome into a response or an AdobeNetworkException, and deliver passes that to the
 * completion handler. send opens an HttpURLConnection with the query joined onto the URL, the
 * identity service's token and client id, the caller's headers and a body from bytes or a file,
 * then reads the status, headers and body back. The three public entry points differ only in
 * whether a path is given and whether it is read for an upload or written for a download.
 */
package com.adobe.creativesdk.foundation.internal.net;

import android.os.Handler;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a service's requests on background threads with the signed-in user's bearer token (and
 * the app's client id as x-api-key unless the request says not to), and
 * tells the completion handler on the given Handler's thread (or the request's thread without
 * one). A 2xx answer is a success; any other status, or no answer, an AdobeNetworkException.
 */
public class AdobeNetworkHttpService {
    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones. Daemon
     * threads do not keep the process alive at exit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AdobeNetworkHttpService");
        t.setDaemon(true);
        return t;
    });

    private final URL baseURL;
    private final String serviceName;

    public AdobeNetworkHttpService(URL baseURL, String serviceName) {
        this.baseURL = baseURL;
        this.serviceName = serviceName;
    }

    public URL baseURL() {
        return baseURL;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getServiceName() {
        return serviceName;
    }

    public AdobeNetworkHttpTaskHandle getResponseForDataRequest(AdobeNetworkHttpRequest request, AdobeNetworkRequestPriority priority, IAdobeNetworkCompletionHandler handler, Handler callbackHandler) {
        return schedule(request, null, false, handler, callbackHandler);
    }

    /** Writes the answer's body to the file at path. */
    public AdobeNetworkHttpTaskHandle getResponseForDownloadRequest(AdobeNetworkHttpRequest request, String path, AdobeNetworkRequestPriority priority, IAdobeNetworkCompletionHandler handler, Handler callbackHandler) {
        return schedule(request, path, false, handler, callbackHandler);
    }

    /** Sends the file at path as the request body. */
    public AdobeNetworkHttpTaskHandle getResponseForUploadRequest(AdobeNetworkHttpRequest request, String path, AdobeNetworkRequestPriority priority, IAdobeNetworkCompletionHandler handler, Handler callbackHandler) {
        return schedule(request, path, true, handler, callbackHandler);
    }

    private AdobeNetworkHttpTaskHandle schedule(final AdobeNetworkHttpRequest request, final String path, final boolean upload,
                                                final IAdobeNetworkCompletionHandler handler, final Handler callbackHandler) {
        final AdobeNetworkHttpTaskHandle taskHandle = new AdobeNetworkHttpTaskHandle();
        // The future is attached only after submit returns, so a very early cancel can find no
        // future to stop. The isCancelled check below still turns that result into a cancellation
        // error.
        taskHandle.setFuture(executor.submit(() -> {
            AdobeNetworkHttpResponse response = null;
            AdobeNetworkException error = null;
            try {
                response = send(request, path, upload);
                // Any status outside 200–299 becomes a BadRequest error that carries the status in
                // its data map and the response. For example, a 304 and a 404 both reach onError.
                if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put(AdobeNetworkException.AdobeNetworkHTTPStatus, response.getStatusCode());
                    error = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorBadRequest, data, null);
                    error.setResponse(response);
                    response.setNetworkException(error);
                }
            } catch (IOException | RuntimeException e) {
                // Connection failures, timeouts and unexpected runtime errors all become
                // NetworkFailure, with the cause kept and no response.
                error = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorNetworkFailure, null, e);
            }
            // Checked after send, so a request cancelled while it runs still ends in onError with
            // Cancelled, replacing a success or a status error. A task cancelled before it starts
            // never runs, and its handler is never told.
            if (taskHandle.isCancelled()) {
                error = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorCancelled);
            }
            deliver(handler, callbackHandler, response, error);
        }));
        return taskHandle;
    }

    private static void deliver(final IAdobeNetworkCompletionHandler handler, Handler callbackHandler,
                                final AdobeNetworkHttpResponse response, final AdobeNetworkException error) {
        if (handler == null) {
            return;
        }
        Runnable call = () -> {
            if (error != null) {
                handler.onError(error);
            } else {
                handler.onSuccess(response);
            }
        };
        // Without a callback Handler, the completion handler runs on the pool thread that did the
        // work, not the main thread.
        if (callbackHandler != null) {
            callbackHandler.post(call);
        } else {
            call.run();
        }
    }

    private AdobeNetworkHttpResponse send(AdobeNetworkHttpRequest request, String path, boolean upload) throws IOException {
        URL url = withQuery(request.getUrl(), request.getQueryParams());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(request.getRequestMethod().getMethod());
            // The connect waits up to 30 s and each read up to 60 s. A timeout throws an
            // IOException, which schedule reports as NetworkFailure.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            String accessToken = ims.getAccessToken();
            // An Authorization header set by the caller wins. Otherwise the stored token goes out
            // as a bearer token, and with no token none is sent.
            if (accessToken != null && !request.getRequestProperties().containsKey("Authorization")) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (request.shouldAddClientId() && ims.getClientID() != null) {
                connection.setRequestProperty("x-api-key", ims.getClientID());
            }
            // These are applied after the defaults, so a caller's own x-api-key replaces the
            // client id.
            for (Map.Entry<String, String> header : request.getRequestProperties().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            // An upload file takes precedence over any byte body. The file is streamed in
            // 8192-byte chunks without a declared length.
            if (upload && path != null) {
                connection.setDoOutput(true);
                try (InputStream in = new FileInputStream(path); OutputStream out = connection.getOutputStream()) {
                    copy(in, out);
                }
            } else if (body != null) {
                connection.setDoOutput(true);
                // A fixed length lets the connection stream the bytes instead of buffering them
                // first.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            AdobeNetworkHttpResponse response = new AdobeNetworkHttpResponse();
            response.setStatusCode(connection.getResponseCode());
            response.setURL(url);
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is dropped. Names are
                // lower-cased so lookups such as x-request-id match however the server spelled
                // them; if two spellings differ only in case, the last one seen is kept.
                if (header.getKey() != null) {
                    headers.put(header.getKey().toLowerCase(), header.getValue());
                }
            }
            response.setHeaders(headers);
            // From 400 up the body is on the error stream, which can be null when the server sent
            // none; data then stays null.
            InputStream in = response.getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    // Only a download with a status below 300 writes to the file, replacing its
                    // contents. Error and 3xx bodies go into data instead, so the error can carry
                    // them.
                    if (!upload && path != null && response.getStatusCode() < 300) {
                        File file = new File(path);
                        try (OutputStream out = new FileOutputStream(file)) {
                            copy(stream, out);
                        }
                    } else {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(stream, out);
                        response.setData(ByteBuffer.wrap(out.toByteArray()));
                    }
                }
            }
            return response;
        } finally {
            // Runs on every path, including exceptions thrown while writing or reading.
            connection.disconnect();
        }
    }

    private static URL withQuery(URL url, Map<String, String> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Keeps any query already on the URL and appends encoded pairs, skipping null values. For
        // example, a URL ending /p?a=1 with {b: "x y"} becomes one ending /p?a=1&b=x+y, because
        // URLEncoder writes a space as +.
        StringBuilder query = new StringBuilder(url.getQuery() == null ? "" : url.getQuery());
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        String base = url.toString();
        int q = base.indexOf('?');
        // Rebuilds the URL from everything before the first '?', so the old query is not written
        // twice.
        return new URL((q < 0 ? base : base.substring(0, q)) + "?" + query);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops at the end of the stream; the caller closes both streams.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
