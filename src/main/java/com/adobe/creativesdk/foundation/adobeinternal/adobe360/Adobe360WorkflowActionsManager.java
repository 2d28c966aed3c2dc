/*
 * Fetches the action list over HTTP and keeps it for the process. fetchActions runs download and
 * then parse on one background thread, stores the result in mActions and posts the outcome to the
 * caller's handler. getActions can be called at any time and returns null until the first
 * successful fetch.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.os.Handler;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.applibrary.internal.AppLibraryJSONManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The workflow actions that apps offer, fetched from the apps service's action list and kept for the session. */
public class Adobe360WorkflowActionsManager {
    private static Adobe360WorkflowActionsManager sInstance;
    /**
     * One worker thread, so overlapping fetchActions calls run one after another and the last to
     * finish sets the list.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that a list written by the worker thread is seen by readers on other threads;
     * each successful fetch replaces it whole.
     */
    private volatile List<Adobe360WorkflowAction> mActions;

    /** The action list could not be had. */
    public static class ActionsException extends AdobeCSDKException {
        private final String mDescription;

        ActionsException(String description) {
            super(null);
            mDescription = description;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }
    }

    public static synchronized Adobe360WorkflowActionsManager getSharedInstance() {
        if (sInstance == null) {
            sInstance = new Adobe360WorkflowActionsManager();
        }
        return sInstance;
    }

    /** Every known action, or null before a fetch succeeded. */
    public List<Adobe360WorkflowAction> getActions() {
        return mActions;
    }

    /** The known actions that the filter accepts (all of them without a filter). */
    public List<Adobe360WorkflowAction> getActions(Adobe360WorkflowActionFilter filter) {
        // Before any fetch there is nothing to filter, so null comes back instead of an empty
        // list, letting callers tell the two apart.
        if (mActions == null) return null;
        List<Adobe360WorkflowAction> accepted = new ArrayList<>();
        for (Adobe360WorkflowAction action : mActions) {
            if (filter == null || filter.accepts(action)) accepted.add(action);
        }
        return accepted;
    }

    /** Downloads the action list; the callbacks run on the handler's thread. */
    public void fetchActions(final IAdobeGenericCompletionCallback<Void> completion,
                             final IAdobeGenericErrorCallback<AdobeCSDKException> error, final Handler handler) {
        mExecutor.execute(() -> {
            try {
                // mActions is assigned only after both download and parse succeed, so a failed
                // fetch leaves the previous list in place.
                mActions = parse(download(AppLibraryJSONManager.getBaseURL() + "actions/android"));
                handler.post(() -> completion.onCompletion(null));
            } catch (IOException | JSONException e) {
                // Network and JSON failures both reach the caller as an ActionsException carrying
                // the exception's text.
                handler.post(() -> error.onError(new ActionsException(e.toString())));
            }
        });
    }

    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200, such as 204 or 404, fails the fetch; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // The body is decoded as UTF-8 only after all of it is read, so a multi-byte
                // character split across two reads stays whole.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<Adobe360WorkflowAction> parse(String json) throws JSONException {
        // An object whose "actions" array holds items with required "action_id" and
        // "package_name"; a missing required key throws JSONException and fails the whole fetch.
        JSONArray array = new JSONObject(json).getJSONArray("actions");
        List<Adobe360WorkflowAction> actions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            List<String> inputs = new ArrayList<>();
            JSONArray in = item.optJSONArray("inputs");
            // A missing "inputs" array gives an empty list, which only a filter without inputs
            // accepts.
            for (int j = 0; in != null && j < in.length(); j++) inputs.add(in.getString(j));
            // optString gives "" for a missing type or description, so fromName returns null for
            // the type; image_url has a null fallback, so a missing icon stays null rather than
            // "".
            actions.add(new Adobe360WorkflowAction(item.getString("action_id"),
                    Adobe360WorkflowActionType.fromName(item.optString("type")), item.optString("description"),
                    item.getString("package_name"), item.optString("image_url", null), inputs));
        }
        return actions;
    }
}
