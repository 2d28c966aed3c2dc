/*
 * Fetches a JSON host policy from a remote endpoint, caches the last successful response in
 * SharedPreferences, and uses the parsed host sets to decide in shouldAppendToken whether an
 * access token may be attached to a URL. initSession schedules a periodic WorkManager job whose
 * PeriodicFilteringWorker posts fetchIncludedDomains to the main looper. The network completion
 * handler routes 200/202 bodies to the cache and then to writeToAllFieldsThreadSafely, and routes
 * 304 to the previously parsed policy. Parsed fields are written under a static write lock and
 * read under its read lock, and a clamped change in the server's refresh interval reschedules the
 * job. One shared session lives in a static AtomicReference.
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak;

import static com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams.Type.ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR;
import static com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams.Type.ADOBE_EVENT_TYPE_TOKEN_LEAK_INFO;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudEndpoint;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceSession;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.analytics.AdobeAnalyticsETSTokenLeakEvent;
import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.dao.AdobeFilteredDomains;
import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.error.AdobeTokenLeakPreventionErrorCode;
import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.error.AdobeTokenLeakPreventionException;
import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed policy state for one endpoint: included, excluded and ignored-app sets, the
 * filtering flag, the last-modified stamp and the refresh interval.
 */
public class AdobeTokenLeakPreventionSession extends AdobeCloudServiceSession {

    private static final String TAG = AdobeTokenLeakPreventionSession.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file. The keys below store the parts of the last
     * 200/202 response so that getCachedResponseThreadSafely can rebuild it as an
     * AdobeNetworkHttpResponse.
     */
    private static final String TOKEN_LEAK_CACHE_SESSION_ID = "com.adobe.cc.csdkapi.policy";
    private static final String TOKEN_LEAK_STATUS_CODE_CACHE_KEY = "csdkapi_policy_status_code";
    private static final String TOKEN_LEAK_RESPONSE_BODY_CACHE_KEY = "csdkapi_policy_response_body";
    private static final String TOKEN_LEAK_HEADERS_CACHE_KEY = "csdkapi_policy_headers";
    private static final String TOKEN_LEAK_URL_CACHE_KEY = "csdkapi_policy_url";
    private static final String TOKEN_LEAK_RECORD_TIME_CACHE_KEY = "csdkapi_policy_record_time";

    /**
     * Instance returned by getSharedSession and used by the worker. It is set by the service
     * constructor and by getSharedSession, and setTestingInProgressByCSDK clears it.
     */
    private final static AtomicReference<AdobeTokenLeakPreventionSession> tokenLeakPreventionSession = new AtomicReference<>();
    /**
     * One lock for all instances. It guards the host sets, lastModified, cachedResponse and the
     * SharedPreferences cache. Only shouldAppendToken takes the read lock; every other access
     * takes the write lock.
     */
    private final static AtomicReference<ReentrantReadWriteLock> readWriteInstance = new AtomicReference<>(new ReentrantReadWriteLock());

    /**
     * Last periodic request enqueued by startTimer; it stays null when startTimer returns early.
     */
    private PeriodicWorkRequest currentWorkManagerRequest;
    private final SharedPreferences sharedPrefs;
    private AdobeFilteredDomains filteredDomains;
    private CopyOnWriteArraySet<String> includedHosts;
    private CopyOnWriteArraySet<String> excludedHosts;
    private final AtomicBoolean enableFilteringServerResponse = new AtomicBoolean(false);
    private CopyOnWriteArraySet<String> ignoredApps;
    /**
     * Value of the last-modified response header, sent back as If-Modified-Since so that the
     * server can answer 304.
     */
    private String lastModified;
    /**
     * Period in seconds, starting at 600. It changes only in
     * checkRefreshIntervalAndStartTimerIfApplicable, which keeps it within 600 to 3600.
     */
    private final AtomicLong refreshInterval = new AtomicLong((long)MIN_INTERVAL_TEN_MINUTES);
    /**
     * Rebuilt from SharedPreferences each time isCacheValid runs. fetchIncludedDomains reparses it
     * instead of calling the network while the cache is still fresh.
     */
    private AdobeNetworkHttpResponse cachedResponse;
    /**
     * Static so that the static getServiceEndpoint can read it; when true, all three endpoint URLs
     * switch to the testing stage URL.
     */
    private static boolean testingInProgressByCSDK = false;
    private static final String INCLUDE_KEY = "includeList";
    private static final String EXCLUDE_KEY = "excludeList";
    private static final String ENABLE_FILTERING_KEY = "enableFiltering";
    private static final String IGNORE_APPS_KEY = "ignoreApps";
    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";
    /**
     * Both bounds are in seconds: 600 and 3600.
     */
    private static final int MIN_INTERVAL_TEN_MINUTES = 60 * 10;
    private static final int MAX_INTERVAL_ONE_HOUR = 60 * 60;

    /**
     * Default sink for errors that have no caller callback, used by initSession, the worker and
     * timer rescheduling; it only logs the description.
     */
    private final IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> internalErrorCallback = new IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException>() {
        @Override
        public void onError(AdobeTokenLeakPreventionException error) {
            AdobeLogger.log(Level.ERROR, TAG, error.getDescription());
        }
    };
    private final AdobeCloudEndpoint serviceEndpoint;

    /**
     * setUpService configures the session with the result of getServiceEndpoint, while
     * serviceEndpoint stores the argument. initSession runs last so that the fields are reset and
     * the job is scheduled once sharedPrefs and the endpoint are set.
     */
    private AdobeTokenLeakPreventionSession(AdobeCloudEndpoint endpoint) {
        super(endpoint);
        this.setUpService();
        this.setDisconnectionNotifier(AdobeInternalNotificationID.AdobeTokenLeakPreventionServiceDisconnectedNotification);
        this.setupOngoingConnectionTimer(15, false);
        serviceEndpoint = endpoint;
        sharedPrefs = AdobeCommonApplicationContextHolder
                .getSharedApplicationContextHolder()
                .getApplicationContext()
                .getSharedPreferences(TOKEN_LEAK_CACHE_SESSION_ID, Context.MODE_PRIVATE);
        this.initSession();
    }

    /**
     * Registers itself as the shared session immediately, so that later getSharedSession calls
     * return this instance instead of building one from the default endpoint.
     */
    AdobeTokenLeakPreventionSession(AdobeNetworkHttpService service) {
        super(service, AdobeCloudServiceType.AdobeCloudServiceTypeTokenLeakPrevention.name());
        tokenLeakPreventionSession.set(this);
        serviceEndpoint = getServiceEndpoint();
        sharedPrefs = AdobeCommonApplicationContextHolder
                .getSharedApplicationContextHolder()
                .getApplicationContext()
                .getSharedPreferences(TOKEN_LEAK_CACHE_SESSION_ID, Context.MODE_PRIVATE);
        this.initSession();
    }

    /**
     * Double-checked creation: the second null check under the class lock stops two racing threads
     * from each building a session, and each build would also schedule work.
     */
    public static AdobeTokenLeakPreventionSession getSharedSession() {
        if(tokenLeakPreventionSession.get() == null) {
            synchronized (AdobeTokenLeakPreventionSession.class) {
                if(tokenLeakPreventionSession.get() == null) {
                    tokenLeakPreventionSession.set(getSessionForCloudEndpoint(getServiceEndpoint()));
                }
            }
        }
        return tokenLeakPreventionSession.get();
    }

    /**
     * Selects the production, custom-stage and staging URLs. The testing flag replaces all three
     * with the same testing URL before the base class builds the endpoint.
     */
    public static AdobeCloudEndpoint getServiceEndpoint() {
        String prodAPI = "https://csdkapi-policy.adobe.com/v2/policy.json";
        String stageCustomEndPointAPI = "https://csdkapi-policy.stage.adobe.com/v2/policy.json";
        String stagingAPI = "https://csdkapi-policy.stage.adobe.com/v2/policy.json";

        if(testingInProgressByCSDK) {
            prodAPI = "https://csdkapi-stage-va6.stage.cloud.adobe.io/v2/policy.json";
            stageCustomEndPointAPI = "https://csdkapi-stage-va6.stage.cloud.adobe.io/v2/policy.json";
            stagingAPI = "https://csdkapi-stage-va6.stage.cloud.adobe.io/v2/policy.json";
        }

        return getServiceEndpoint(
              AdobeCloudServiceType.AdobeCloudServiceTypeTokenLeakPrevention.name()
            , prodAPI
            , stageCustomEndPointAPI
            , stagingAPI
            , null
            , null
            , AdobeCloudServiceType.AdobeCloudServiceTypeTokenLeakPrevention);
    }

    /**
     * A null endpoint falls back to the default one. Every call builds a new session whose
     * initSession enqueues unique work under TAG with REPLACE, so any earlier job of that name is
     * replaced.
     */
    public static AdobeTokenLeakPreventionSession getSessionForCloudEndpoint(AdobeCloudEndpoint endpoint) {
        if (endpoint == null) {
            endpoint = getServiceEndpoint();
        }

        return new AdobeTokenLeakPreventionSession(endpoint);
    }

    @Override
    public void setUpService() {
        AdobeCloudEndpoint endpoint = getServiceEndpoint();
        this.configureEndpoint(endpoint);

    }

    public AdobeFilteredDomains getFilteredDomains() {
        return filteredDomains;
    }

    /**
     * Checks run in this order: the app's resource flag (no lock), then, under the read lock,
     * whether filtering is really enabled, and only then membership of the host. Matching is an
     * exact host string: with includedHosts {a.com}, host a.com passes, but api.a.com and c.com do
     * not.
     */
    public boolean shouldAppendToken(URL url) {
        if(isFilteringForceDisabledByClientApp()) {
            // Filtering disabled by developer, always append token
            return true;
        }

        // The read lock stops writeToAllFieldsThreadSafely from swapping the sets between the
        // enabled check and the contains call; the lock is released on both return paths.
        readWriteInstance.get().readLock().lock();
        if(isFilteringReallyEnabled()) {
            boolean shouldAppend = includedHosts == null || includedHosts.contains(url.getHost());
            readWriteInstance.get().readLock().unlock();
            if(!shouldAppend) {
                AdobeLogger.log(Level.DEBUG, TAG, "Access token not included for domain: " + url.getHost());
            }
            return shouldAppend;
        }
        readWriteInstance.get().readLock().unlock();
        // if filtering not really enabled append anyway
        return true;
    }

    /**
     * Tells if testing is in progress by CSDK.
     * When it is, the testing stage endpoint is used for the policy request.
     *
     * @return true if testing is in progress by CSDK
     */
    public boolean isTestingInProgressByCSDK() { return testingInProgressByCSDK; }

    /**
     * Sets whether testing is in progress by CSDK, tears down the current shared session and creates a new one.
     *
     * @param testingInProgressByCSDK: boolean value which tells if the session is being used in testing by CSDK developer or not
     * @return the new shared AdobeTokenLeakPreventionSession
     * If it is true, Endpoint for {@link AdobeCloudServiceType#AdobeCloudServiceTypeTokenLeakPrevention} is set to https://csdkapi-stage-va6.stage.cloud.adobe.io/v2/policy.json.
     * If it is false, the default production and stage endpoints are used.
     */

    public static AdobeTokenLeakPreventionSession setTestingInProgressByCSDK(boolean testingInProgressByCSDK) {
        // Expects a shared session to exist already. It is torn down and cleared before the flag
        // changes, so that getSharedSession builds a fresh session whose endpoint reflects the new
        // flag value.
        tokenLeakPreventionSession.get().tearDownService();
        tokenLeakPreventionSession.set(null);
        AdobeTokenLeakPreventionSession.testingInProgressByCSDK = testingInProgressByCSDK;
        return AdobeTokenLeakPreventionSession.getSharedSession();
    }

    /**
     * With no endpoint, filtering is switched off and an error is reported. With a fresh cache,
     * the cached body is reparsed with no network call and no success analytics event. Otherwise a
     * conditional GET is sent, and its completion handler runs on the main looper.
     */
    void fetchIncludedDomains(IAdobeGenericCompletionCallback<AdobeFilteredDomains> successCallback,
                              IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        if(serviceEndpoint == null) {
            this.enableFilteringServerResponse.getAndSet(false);
            this.reportErrorToClientAndAnalytics(
                    errorCallback,
                    AdobeTokenLeakPreventionErrorCode.INVALID_ENDPOINT,
                    "CSDK TLP policy endpoint is invalid, disable filtering.",
                    ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                    "Endpoint is set to null for csdkapi-policy.adobe.com service, disable filtering.",
                    null);
            return;
        }

        // isCacheValid must run first: it rebuilds cachedResponse from SharedPreferences, so the
        // null check tests the response it has just rebuilt.
        if(isCacheValid() && (cachedResponse != null)) {
            writeToAllFieldsThreadSafely(cachedResponse, successCallback, errorCallback, false);
            return;
        }

        URL url = serviceEndpoint.getServiceURLs().get(AdobeCloudServiceType.AdobeCloudServiceTypeTokenLeakPrevention.name());
        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        request.setUrl(url);
        request.setRequestProperty("Content-Type", "application/json");
        request.setShouldAddClientId(false);
        request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);
        // lastModified is null after initSession and after a 304 that arrives with no prior
        // policy, so those requests are unconditional.
        if(this.lastModified != null) {
            // Add If-Modified-Since to request-header if lastModified is available.
            request.setRequestProperty("If-Modified-Since", this.lastModified);
        }

        final AdobeNetworkHttpService service = getService();
        // This path reaches only the client callback; unlike reportErrorToClientAndAnalytics, it
        // sends no analytics event and writes no log.
        if (service == null) {
            errorCallback.onError(new AdobeTokenLeakPreventionException(AdobeTokenLeakPreventionErrorCode.NO_CLOUD_SPECIFIED, "Adobe cloud not specified."));
        } else {
            service.getResponseForDataRequest(request,
                    AdobeNetworkRequestPriority.NORMAL,
                    getCompletionHandler(successCallback, errorCallback),
                    new Handler(Looper.getMainLooper()));
        }
    }

    PeriodicWorkRequest getCurrentWorkManagerRequest() {
        return currentWorkManagerRequest;
    }

    private void setFilteredDomains(AdobeFilteredDomains filteredDomains) {
        this.filteredDomains = filteredDomains;
    }

    private IAdobeNetworkCompletionHandler getCompletionHandler(
            IAdobeGenericCompletionCallback<AdobeFilteredDomains> successCallback,
            IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        // Dispatches on status: 304 reuses the parsed policy, 200 and 202 are parsed and cached,
        // and any other success-path status (for example 404) is reported as
        // REQUEST_FAILED_BY_SERVER with the INFO event type, so analytics records it through
        // trackInfo.
        return new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                int statusCode = response.getStatusCode();
                // The URL carries a trailing space, so the message reads as the URL, then
                // "Responded with statusCode = 404 in request ID :" and the id.
                String domainAndCode = response.getUrl() != null ? response.getUrl().toString().concat(" ") : "";
                String errorOrResponseBodyStr = response.getDataString() != null ? response.getDataString() : "No response string";

                switch(statusCode) {
                    case 304:
                        handleIncludedListRemainingSame(response, successCallback, errorCallback);
                        break;

                    case 200:
                    case 202:
                        handleIncludedListModification(response, successCallback, errorCallback);
                        break;

                    default:
                        reportErrorToClientAndAnalytics(
                                errorCallback,
                                AdobeTokenLeakPreventionErrorCode.REQUEST_FAILED_BY_SERVER,
                                domainAndCode.concat("Responded with statusCode = ").concat(String.valueOf(statusCode).concat(" in request ID :" + response.getRequestId()) ),
                                ADOBE_EVENT_TYPE_TOKEN_LEAK_INFO,
                                errorOrResponseBodyStr,
                                response);
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {

                int statusCode = error.getStatusCode();
                // The trailing space after the URL keeps the concatenated messages below readable;
                // with no response, the domain part is empty.
                String domain = error.getResponse() != null ? error.getResponse().getUrl().toString().concat(" ") :  "";

                // 503 gets its own SERVICE_NOT_RESPONDING code; every other network error is
                // REQUEST_FAILED_BY_SERVER. Both use the ERROR event type, so analytics receives
                // the code through trackError.
                if(statusCode == 503) {
                    reportErrorToClientAndAnalytics(
                            errorCallback,
                            AdobeTokenLeakPreventionErrorCode.SERVICE_NOT_RESPONDING,
                            "Failed to retrieve CSDK TLP policy because endpoint ".concat(domain).concat("is unavailable."),
                            ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                            error.getDescription(),
                            error.getResponse());
                } else {
                    reportErrorToClientAndAnalytics(
                            errorCallback,
                            AdobeTokenLeakPreventionErrorCode.REQUEST_FAILED_BY_SERVER,
                            "Failed to retrieve CSDK TLP policy with error domain = ".concat(domain).concat("and code = ").concat(String.valueOf(statusCode)),
                            ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                            error.getDescription(),
                            error.getResponse());
                }
            }
        };
    }

    private void handleIncludedListModification(
            AdobeNetworkHttpResponse response,
            IAdobeGenericCompletionCallback<AdobeFilteredDomains> successCallback,
            IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {

        // Rejecting a null body before caching keeps an empty body out of SharedPreferences. A
        // body that later fails JSON parsing is still cached, but isCacheValid rejects it on its
        // own parse.
        if(response.getDataString() == null) {
            this.reportErrorToClientAndAnalytics(
                    errorCallback,
                    AdobeTokenLeakPreventionErrorCode.EMPTY_RESPONSE,
                    "Response body is null",
                    ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                    "Server did not send includeList or sent empty includeList in request-id : " + response.getRequestId(),
                    response);
            return;
        }

        putCacheResponseThreadSafely(response);
        writeToAllFieldsThreadSafely(response, successCallback, errorCallback, true);
    }

    /**
     * The write lock is held across parsing, the interval check, the snapshot, the success
     * callback and analytics. ReentrantReadWriteLock lets this thread also take the read lock, so
     * a callback calling shouldAppendToken does not block on itself.
     */
    private void writeToAllFieldsThreadSafely(AdobeNetworkHttpResponse response,
                                              IAdobeGenericCompletionCallback<AdobeFilteredDomains> successCallback,
                                              IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback,
                                              boolean eventRequired) {
        try {
            readWriteInstance.get().writeLock().lock();
            String dataStr = response.getDataString();
            if(dataStr == null) {
                throw new JSONException("Response body absent");
            }
            JSONObject data = Util.JSONObjectWithData(dataStr);
            populateFieldsFromServerResponse(response, data, errorCallback);
            // A missing refreshInterval counts as 3600. The value is then clamped: 120 becomes
            // 600, 7200 becomes 3600, and 1800 stays.
            int refreshTime = data.optInt(REFRESH_INTERVAL_KEY, MAX_INTERVAL_ONE_HOUR);
            checkRefreshIntervalAndStartTimerIfApplicable(refreshTime, errorCallback);
            // The snapshot is built after the interval check, so it carries the clamped period and
            // the sets just parsed.
            setFilteredDomains(new AdobeFilteredDomains(includedHosts, excludedHosts, ignoredApps, lastModified, enableFilteringServerResponse.get(), refreshInterval.get()));
            successCallback.onCompletion(getFilteredDomains());
            if (eventRequired) {
                this.reportThisToAnalyticsServer(ADOBE_EVENT_TYPE_TOKEN_LEAK_INFO, null, "Successfully received CSDK TLP policy from ".concat(response.getUrl().toString()).concat(". Filtering is ".concat(isFilteringReallyEnabled() ? "enabled" : "disabled")));
            }
        } catch (JSONException e) {
            AdobeLogger.log(Level.ERROR, TAG, e.getMessage());
            this.reportErrorToClientAndAnalytics(
                    errorCallback,
                    AdobeTokenLeakPreventionErrorCode.INVALID_JSON,
                    "Failed to parse CSDK TLP policy.",
                    ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                    "Failed to parse JSON",
                    response);
        }
        finally {
            // The finally block releases the write lock on both the success and the parse-failure
            // paths.
            readWriteInstance.get().writeLock().unlock();
        }
    }

    /**
     * A 304 with a parsed policy in memory returns it and renews the cache timestamp. Without one,
     * the 304 body itself is parsed, and lastModified is then cleared so that the server sends a
     * full body next time.
     */
    private void handleIncludedListRemainingSame(AdobeNetworkHttpResponse response,
                                                 IAdobeGenericCompletionCallback<AdobeFilteredDomains> successCallback,
                                                 IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {


        if(getFilteredDomains() != null) {
            successCallback.onCompletion(getFilteredDomains());

            reportThisToAnalyticsServer(
                    ADOBE_EVENT_TYPE_TOKEN_LEAK_INFO,
                    null,
                    "CSDK TLP policy was not modified since ".concat(this.lastModified != null ? this.lastModified : "previous transmission"));
            // A newer record time extends how long isCacheValid accepts the stored body.
            updateCacheRecordTimeThreadSafely();
        } else {
            handleIncludedListModification(response, successCallback, errorCallback);
            // Clear lastModified so the next request is sent without If-Modified-Since
            readWriteInstance.get().writeLock().lock();
            this.lastModified = null;
            readWriteInstance.get().writeLock().unlock();
        }
    }

    /**
     * trackError is used only for the ERROR type with a non-null code; every other combination,
     * including success messages, goes to trackInfo.
     */
    private void reportThisToAnalyticsServer(AdobeAnalyticsEventParams.Type type, String errorCode, String errorOrStatusStr) {
        AdobeAnalyticsETSTokenLeakEvent eventTracker = new AdobeAnalyticsETSTokenLeakEvent(type);
        if(type == ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR && errorCode != null) {
            eventTracker.trackError(errorCode, errorOrStatusStr);
        } else {
            eventTracker.trackInfo(errorOrStatusStr);
        }
        eventTracker.endAndTrackEvent();
    }

    /**
     * A missing or empty array yields null. Only includeList reports EMPTY_DOMAIN_LIST, and only
     * when a callback is given. A non-empty array's JSON text is parsed by Gson into a set, so
     * duplicates collapse: ["a.com","a.com"] becomes {a.com}.
     */
    private CopyOnWriteArraySet<String> convertJSONArrayToStringSet(AdobeNetworkHttpResponse response,
                                                                    JSONObject data,
                                                                    String key,
                                                                    IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        JSONArray jsonArray = data.optJSONArray(key);

        if(jsonArray == null || jsonArray.length() == 0) {
            if(errorCallback != null && key.equals(INCLUDE_KEY)) {
                reportErrorToClientAndAnalytics(
                        errorCallback,
                        AdobeTokenLeakPreventionErrorCode.EMPTY_DOMAIN_LIST,
                        "CSDK TLP policy's \"includeList\" is invalid",
                        ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR,
                        "Server did not send includeList or sent empty includeList",
                        response);
            }
            return null;
        }


        Type type = new TypeToken<CopyOnWriteArraySet<String>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(data.optString(key), type);
    }

    /**
     * Rescheduling happens only when the clamped value differs from the stored one. A server value
     * of 600 on first response therefore keeps the job that initSession enqueued, while 1800
     * stores 1800 and re-enqueues the job.
     */
    private void checkRefreshIntervalAndStartTimerIfApplicable(int refreshInterval, IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        if(refreshInterval < MIN_INTERVAL_TEN_MINUTES) {
            refreshInterval = MIN_INTERVAL_TEN_MINUTES;
        } else if(refreshInterval > MAX_INTERVAL_ONE_HOUR) {
            refreshInterval = MAX_INTERVAL_ONE_HOUR;
        }

        if((long) refreshInterval != this.refreshInterval.get()) {
            this.refreshInterval.set(refreshInterval);
            startTimer(errorCallback);
        }

    }

    /**
     * Excluded hosts are removed from the included set: include {a,b,c} with exclude {b} leaves
     * {a,c}. A response without a last-modified header keeps the previous stamp, and a missing
     * enableFiltering counts as false.
     */
    private void populateFieldsFromServerResponse(AdobeNetworkHttpResponse response,
                                                  JSONObject data,
                                                  IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        includedHosts = convertJSONArrayToStringSet(response, data, INCLUDE_KEY, errorCallback);
        excludedHosts = convertJSONArrayToStringSet(response, data, EXCLUDE_KEY, null);
        ignoredApps = convertJSONArrayToStringSet(response, data, IGNORE_APPS_KEY, null);
        // Remove excludedHosts from includedHosts.
        if(includedHosts != null && excludedHosts != null) {
            includedHosts.removeAll(excludedHosts);
        }

        String headerValue = response.getHeaderValueForKey("last-modified");
        lastModified = headerValue == null ? lastModified : headerValue;

        enableFilteringServerResponse.set(data.optBoolean(ENABLE_FILTERING_KEY, false));
    }



    /**
     * A missing context is reported and nothing is scheduled. If the app has forced filtering off,
     * the unique work named TAG is cancelled. Otherwise a network-constrained periodic job with no
     * initial delay replaces the existing one, and WorkManager raises any period below its own
     * 15-minute minimum to that minimum.
     */
    private void startTimer(IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback) {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        if(context == null) {
            errorCallback.onError(new AdobeTokenLeakPreventionException(AdobeTokenLeakPreventionErrorCode.APPLICATION_CONTEXT_MISSING, "Please pass application context in CSDK initialization"));
            return;
        }

        if(isFilteringForceDisabledByClientApp()) {
            // Cancel work if filtering is disabled by client app
            WorkManager.getInstance(context).cancelUniqueWork(TAG);
            return;
        }

        //  Define the parameters of the work: The job runs every refreshInterval seconds while connected
        currentWorkManagerRequest = new PeriodicWorkRequest.Builder(PeriodicFilteringWorker.class, refreshInterval.get(), TimeUnit.SECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(0, TimeUnit.SECONDS)
                .build();

        //  Schedule the job
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, currentWorkManagerRequest);
    }

    /**
     * All three conditions must hold. For example, with enableFiltering true and includes {a.com},
     * filtering is still off if ignoreApps contains this client ID, and then every URL gets the
     * token.
     */
    private boolean isFilteringReallyEnabled() {
        boolean enableFiltering = enableFilteringServerResponse.get();
        boolean includedHostsPresent = includedHosts != null && !includedHosts.isEmpty();
        boolean appNotIgnoredByServer = ignoredApps == null || !ignoredApps.contains(AdobeAuthManager.sharedAuthManager().getClientID());
        return enableFiltering && includedHostsPresent && appNotIgnoredByServer;
    }

    /**
     * Reads a boolean resource that an app can override to turn filtering off entirely; it reads
     * resources from the shared application context.
     */
    private boolean isFilteringForceDisabledByClientApp() {
        return AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder()
                .getApplicationContext().getResources().getBoolean(R.bool.ignore_token_leak_prevention);
    }

    /**
     * The message is logged and sent to analytics, while the exception given to the client carries
     * responseDescription and, when available, the response. The client and analytics therefore
     * see different texts.
     */
    private void reportErrorToClientAndAnalytics(IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException> errorCallback,
                                                 AdobeTokenLeakPreventionErrorCode errorCode,
                                                 String errorMessage,
                                                 AdobeAnalyticsEventParams.Type eventTypeForAnalytics,
                                                 String responseDescription,
                                                 AdobeNetworkHttpResponse response) {
        AdobeLogger.log(Level.ERROR, TAG, errorMessage);
        AdobeTokenLeakPreventionException error = new AdobeTokenLeakPreventionException(
                errorCode,
                responseDescription);
        if(response != null) {
            error.setResponse(response);
        }
        errorCallback.onError(error);
        reportThisToAnalyticsServer(eventTypeForAnalytics, errorCode.name(), errorMessage);
    }

    /**
     * Starts with no policy, so filtering is off until the first successful parse. Timer errors go
     * to internalErrorCallback because there is no caller here.
     */
    private void initSession() {
        includedHosts = null;
        excludedHosts = null;
        enableFilteringServerResponse.set(false);
        ignoredApps = null;
        lastModified = null;

        startTimer(internalErrorCallback);
    }

    /**
     * A null body is skipped, so the cache holds only complete entries. Headers are stored as Gson
     * JSON, and apply writes to disk asynchronously while the in-memory values update at once.
     */
    private void putCacheResponseThreadSafely(AdobeNetworkHttpResponse response) {
        String responseBody = response.getDataString();
        if(responseBody == null) {
            return;
        }
        readWriteInstance.get().writeLock().lock();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(TOKEN_LEAK_STATUS_CODE_CACHE_KEY, response.getStatusCode());
        editor.putString(TOKEN_LEAK_RESPONSE_BODY_CACHE_KEY, responseBody);
        editor.putString(TOKEN_LEAK_URL_CACHE_KEY, response.getUrl().toString());
        editor.putLong(TOKEN_LEAK_RECORD_TIME_CACHE_KEY, System.currentTimeMillis());
        Map<String, List<String>> headers = response.getHeaders();
        Gson gson = new Gson();
        String headersJsonString = gson.toJson(headers);
        editor.putString(TOKEN_LEAK_HEADERS_CACHE_KEY, headersJsonString);
        editor.apply();
        readWriteInstance.get().writeLock().unlock();
    }

    /**
     * The write lock is taken rather than the read lock because this method assigns
     * cachedResponse. Any missing key, a -1 sentinel, a malformed URL or unparseable headers
     * returns null, and every return path releases the lock first.
     */
    private  AdobeNetworkHttpResponse getCachedResponseThreadSafely() {
        readWriteInstance.get().writeLock().lock();
        String responseBody = sharedPrefs.getString(TOKEN_LEAK_RESPONSE_BODY_CACHE_KEY, null);
        String headersJsonString = sharedPrefs.getString(TOKEN_LEAK_HEADERS_CACHE_KEY, null);
        int statusCode = sharedPrefs.getInt(TOKEN_LEAK_STATUS_CODE_CACHE_KEY, -1);
        long recordTime = sharedPrefs.getLong(TOKEN_LEAK_RECORD_TIME_CACHE_KEY, -1L);
        String url = sharedPrefs.getString(TOKEN_LEAK_URL_CACHE_KEY, null);

        // return null if error
        if(responseBody == null
                || headersJsonString == null
                || statusCode == -1
                || recordTime == -1
                || url == null) {
            readWriteInstance.get().writeLock().unlock();
            return null;
        }

        cachedResponse = new AdobeNetworkHttpResponse();

        // Set URL
        try {
            cachedResponse.setURL(new URL(url));
        } catch (MalformedURLException e) {
            readWriteInstance.get().writeLock().unlock();
            return null;
        }

        // Set data
        cachedResponse.setData(ByteBuffer.wrap(responseBody.getBytes()));

        // Set Headers
        Gson gson = new Gson();
        // The TypeToken keeps the generic Map<String, List<String>> type, so Gson rebuilds the
        // same shape that putCacheResponseThreadSafely wrote.
        Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
        Map<String, List<String>> headers = null;
        try {
            headers = gson.fromJson(headersJsonString, type);
        } catch (JsonParseException e) {
            AdobeLogger.log(Level.ERROR, TAG, headersJsonString.concat(" NOT forming correct JSON"));
            readWriteInstance.get().writeLock().unlock();
            return null;
        }
        cachedResponse.setHeaders(headers);

        // Set status code
        cachedResponse.setStatusCode(statusCode);

        readWriteInstance.get().writeLock().unlock();
        return cachedResponse;
    }

    /**
     * With no rebuilt cache there is nothing to renew, so lastModified is cleared instead and the
     * next request goes out without If-Modified-Since.
     */
    private void updateCacheRecordTimeThreadSafely() {
        readWriteInstance.get().writeLock().lock();
        if(cachedResponse != null) {
            sharedPrefs.edit().putLong(TOKEN_LEAK_RECORD_TIME_CACHE_KEY, System.currentTimeMillis()).apply();
        } else {
            lastModified = null;
        }
        readWriteInstance.get().writeLock().unlock();
    }

    /**
     * Freshness uses the raw refreshInterval from the cached body, not the clamped field. A body
     * recorded at time T with 1800 stays valid until T plus 1,800,000 ms, while 120 keeps it for
     * two minutes and a missing value gives zero length.
     */
    private boolean isCacheValid() {
        AdobeNetworkHttpResponse cached = getCachedResponseThreadSafely();
        if(cached == null) {
            return false;
        }

        // get data from cached response
        String cachedStr = cached.getDataString();

        if(cachedStr == null) {
            return false;
        }

        // parse cached data in JSON
        JSONObject cachedJSON;
        try {
            cachedJSON = Util.JSONObjectWithData(cachedStr);
        } catch (JSONException e) {
            AdobeLogger.log(Level.ERROR, TAG,cachedStr.concat(" INVALID JSON"));
            return false;
        }

        // get record time in cache
        long recordTime = sharedPrefs.getLong(TOKEN_LEAK_RECORD_TIME_CACHE_KEY, 0L);

        // get refresh interval in milliseconds
        long refreshTime = 1000L * cachedJSON.optInt(REFRESH_INTERVAL_KEY, 0);

        return System.currentTimeMillis() <= (recordTime + refreshTime);
    }

    /**
     * Worker run by WorkManager under the unique name TAG; it reuses or creates the shared
     * session.
     */
    public static class PeriodicFilteringWorker extends  Worker {
        private final AdobeTokenLeakPreventionSession tokenLeakPreventionSession;
        /**
         * Set by either fetch callback; onStopped reads it to decide whether to reschedule.
         */
        private boolean done = false;

        public PeriodicFilteringWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
            // Sets the application context before getSharedSession, because creating a session
            // reads SharedPreferences and resources through that holder, for example when
            // WorkManager starts the process itself.
            AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(context);
            tokenLeakPreventionSession = AdobeTokenLeakPreventionSession.getSharedSession();
        }

        @Override
        public Result doWork() {
            // The fetch is posted to the main looper and doWork returns success at once, so done
            // becomes true only later, when a callback fires.
            AdobeLogger.log(Level.DEBUG, TAG, "Worker's doWork() called at " + System.currentTimeMillis());
            // perform request on main thread so that work is done by completion handlers.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tokenLeakPreventionSession.fetchIncludedDomains(new IAdobeGenericCompletionCallback<AdobeFilteredDomains>() {
                        @Override
                        public void onCompletion(AdobeFilteredDomains domains) {
                            done = true;
                        }
                    }, new IAdobeGenericErrorCallback<AdobeTokenLeakPreventionException>() {
                        @Override
                        public void onError(AdobeTokenLeakPreventionException error) {
                            done = true;
                            tokenLeakPreventionSession.internalErrorCallback.onError(error);
                        }
                    });
                }
            });

            return Result.success();
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // If no callback has arrived when WorkManager stops the worker, startTimer enqueues
            // the periodic job again with the current interval.
            if(!done) {
                tokenLeakPreventionSession.startTimer(tokenLeakPreventionSession.internalErrorCallback);
            }
        }
    }
}
