/*
 * Fetches the licensing user profile for the signed-in user from a cloud licensing service and
 * caches it. Callers go through getNGLUserProfile, which first checks a two-tier cache: the shared
 * common cache keyed by the user's ID, then a shared-preferences copy. A usable cached profile is
 * posted to the success callback. Unless that profile is fully valid and network isn't forced, the
 * method then POSTs a JSON body describing the app and device. The network completion handler
 * parses the reply, writes it to both cache tiers and reports it, using the
 * cacheAlreadyReportedToCaller flag to keep a caller who already got the cache from a second
 * answer. The cacheValidity field is set as a side effect of isCacheValid and is read by
 * getNGLUserProfile right after the cache lookup.
 */
package com.adobe.creativesdk.foundation.internal.ngl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.adobe.DeviceInfo.DeviceInfoProvider;
import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudEndpoint;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceSession;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachabilityUtil;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthKeychain;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCache;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCacheOptions;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCachePolicies;
import com.adobe.creativesdk.foundation.internal.cache.AdobeInvalidCacheSettingsException;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeNextGenerationLicensingSession extends AdobeCloudServiceSession {
	private static final String TAG = AdobeNextGenerationLicensingSession.class.getSimpleName();
	
	/**
	 * Names both the common-cache partition and the shared-preferences file; the profile sits
	 * under ADOBE_NGL_SESSION_CACHE_KEY in each.
	 */
	private static final String ADOBE_NGL_SESSION_CACHE_ID = "com.adobe.cc.ngl";
	private static final String ADOBE_NGL_SESSION_CACHE_KEY ="profile";
	/**
	 * Second cache tier holding the last profile JSON as one string under a single key, not per
	 * user; it is read only when the common cache has nothing usable.
	 */
	private final SharedPreferences sharedPrefs;
	private static AdobeNextGenerationLicensingSession sharedSession = null;
	/**
	 * Result of the most recent isCacheValid call; getNGLUserProfile reads it to decide whether a
	 * profile already reported from the cache still needs a network fetch.
	 */
	private CacheValidity cacheValidity = CacheValidity.INVALID;
	private boolean cacheConfigured;

	/**
	 * VALID means within the refresh interval; VALID_BUT_NEEDS_REFRESH means the interval has
	 * passed but the license hasn't expired, so the cache is returned and a fetch follows; INVALID
	 * means the profile must not be used.
	 */
	enum CacheValidity {
		VALID_BUT_NEEDS_REFRESH, INVALID, VALID
	};

	private AdobeNextGenerationLicensingSession(AdobeCloudEndpoint endpoint) {
        super(endpoint);
        // Runs before sharedPrefs is assigned, which works only as long as setUpService doesn't
        // touch sharedPrefs.
        setUpService();
        setDisconnectionNotifier(AdobeInternalNotificationID.AdobeEntitlementServiceDisconnectedNotification);
        
        setupOngoingConnectionTimer(15L, false);

        cacheConfigured = false;
		
		sharedPrefs = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext().getSharedPreferences(ADOBE_NGL_SESSION_CACHE_ID, Context.MODE_PRIVATE);
    }

	/**
	 * Lazily creates one shared instance under the class lock, so concurrent first calls don't
	 * build two sessions.
	 */
	public static AdobeNextGenerationLicensingSession getSharedSession() {
        synchronized (AdobeNextGenerationLicensingSession.class) {
            if (sharedSession == null) {
                sharedSession = AdobeNextGenerationLicensingSession.getSessionForCloudEndpoint(AdobeNextGenerationLicensingSession.getServiceEndpoint());
            }
        }
        return sharedSession;
    }

	/**
	 * Builds a new, uncached session on every call; a null endpoint falls back to the default
	 * service endpoint.
	 */
	public static AdobeNextGenerationLicensingSession getSessionForCloudEndpoint(AdobeCloudEndpoint endpoint) {
        AdobeCloudEndpoint ep = (null == endpoint) ? AdobeNextGenerationLicensingSession.getServiceEndpoint() : endpoint;
        return new AdobeNextGenerationLicensingSession(ep);
    }

	private static AdobeCloudEndpoint getServiceEndpoint() {
		// Delegates to the inherited getServiceEndpoint with this service's production and stage
		// base URLs and the NGL service type.
		return getServiceEndpoint(
				null, 
				"https://lcs-mobile-cops.adobe.io", 
				"https://lcs-mobile-cops-stage.adobe.io", 
				"https://lcs-mobile-cops-stage.adobe.io", 
				null, 
				null, 
				AdobeCloudServiceType.AdobeCloudServiceTypeNGL);
	}
	
	/**
     * Refreshes the service endpoint.
     */
    public void refreshEndpoint() {
        AdobeCloudEndpoint newEndpoint = AdobeNextGenerationLicensingSession.getServiceEndpoint();
        configureEndpoint(newEndpoint);
    }
	
	@Override
	public void setUpService() {
		String adobeID = AdobeAuthKeychain.getSharedKeychain().getAdobeID();
		
		// The cache is configured at most once while cacheConfigured stays true, and only when a
		// user ID is present; a configuration failure leaves the flag false, so the next call
		// retries.
		if (!isCacheConfigured() && adobeID != null && adobeID.length() > 0) {
			EnumSet<AdobeCommonCachePolicies> cacheOptions = EnumSet.of(AdobeCommonCachePolicies.AdobeCommonCacheEvictionLRU);
			
			try {
				AdobeCommonCache.getSharedInstance().configureCache(ADOBE_NGL_SESSION_CACHE_ID, 100, 128 * 1024 * 1024, cacheOptions);
				cacheConfigured = true;
			} catch (AdobeInvalidCacheSettingsException e) {
				cacheConfigured = false;
				AdobeLogger.log(Level.ERROR, TAG , null, e);
			}
			
		}
		// The endpoint is refreshed on every call, even when the cache step is skipped.
		refreshEndpoint();
	}


	@Override
	public void tearDownService() {
		// Removing the partition drops every stored profile; the shared-preferences copy is
		// cleared too and the flag reset, so the next setUpService configures the cache again.
		if (AdobeCommonCache.getSharedInstance().doesCacheExist(ADOBE_NGL_SESSION_CACHE_ID)) {
			AdobeCommonCache.getSharedInstance().printStatistics(ADOBE_NGL_SESSION_CACHE_ID);

			if (!AdobeCommonCache.getSharedInstance().removeCache(ADOBE_NGL_SESSION_CACHE_ID)) {
				AdobeLogger.log(Level.ERROR, TAG, "Removal of cache failed");
			}
		}
		sharedPrefs.edit().remove(ADOBE_NGL_SESSION_CACHE_KEY).apply();
		cacheConfigured = false;
	}
	
	private boolean isCacheConfigured() {
		return cacheConfigured;
	}
		
	
	/**
	 * Joins the parts with exactly one slash: base "a/b/" and path "/c" are trimmed to "a/b" and
	 * "c", giving "a/b/c". With or without those slashes, the result is the same; only one slash
	 * is trimmed from each side.
	 */
	private static String getRelativeTo(String relativePath, String basePath) {
		String trimmedPath = null;
		if (relativePath.startsWith("/") == true) {
			trimmedPath = relativePath.substring(1);//drop the leading slash, it is added when joining
		} else {
			trimmedPath = relativePath;
		}
		String trimmedBasePath = null;
		if (basePath.endsWith("/") == true) {
			trimmedBasePath = basePath.substring(0, basePath.lastIndexOf('/'));//drop the trailing slash, it is added when joining
		} else {
			trimmedBasePath = basePath;
		}
		
		return trimmedBasePath + "/" + trimmedPath;
    }
	
	/**
	 * Returns the cached profile only if isCacheValid rates it VALID or VALID_BUT_NEEDS_REFRESH,
	 * otherwise deletes both cache copies and returns null. Throws JSONException when the profile
	 * lacks mobileProfile.controlProfile.cacheRefreshControl.appRefreshInterval.
	 */
	public JSONObject getUserProfileFromCache() throws JSONException {
		JSONObject userProfile = null;
		String adobeID = AdobeAuthKeychain.getSharedKeychain().getAdobeID();
		// Without a signed-in user there is no cache key, so nothing can be looked up.
		if(adobeID == null){
			AdobeLogger.log(Level.DEBUG, TAG , "Error in fetching User Profile");
			return null;
		}

		userProfile = fetchCachedProfileFromAdobeCommonCache();
		// Shared preferences are consulted only when the common cache misses or holds unparsable
		// data.
		if (userProfile == null) {
			userProfile = fetchCachedProfileFromSharedPref();
		}
		if (userProfile == null) {
			AdobeLogger.log(Level.INFO, TAG , "NGL profile not available in cache");
			return null;
		}
		// Also updates the cacheValidity field. A profile found only in shared preferences has no
		// common-cache timestamp, so it rates INVALID and both copies are removed below.
		CacheValidity cacheValidity = isCacheValid(userProfile);
		boolean useCache = cacheValidity != CacheValidity.INVALID;
		if (useCache) {
			return userProfile;
		} else {
			AdobeCommonCache.getSharedInstance().removeItemWithGUID(adobeID,
					ADOBE_NGL_SESSION_CACHE_KEY, ADOBE_NGL_SESSION_CACHE_ID);
			sharedPrefs.edit().remove(ADOBE_NGL_SESSION_CACHE_KEY).apply();
			return null;
		}
	}

	/**
	 * Reads the profile string stored under the user ID; returns null when the entry has no
	 * timestamp, isn't a non-empty String, or fails to parse.
	 */
	private JSONObject fetchCachedProfileFromAdobeCommonCache() {
		JSONObject userProfile = null;
		String adobeID = AdobeAuthKeychain.getSharedKeychain().getAdobeID();
		if (adobeID == null) {
			return userProfile;
		}
		Date timeStampForGUID = AdobeCommonCache.getSharedInstance()
				.getTimestampForGUID(adobeID, ADOBE_NGL_SESSION_CACHE_KEY, ADOBE_NGL_SESSION_CACHE_ID);
		if (timeStampForGUID != null) {

			EnumSet<AdobeCommonCacheOptions> cacheOptions = EnumSet
					.of(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache);

			Object objectFromSharedInstance = AdobeCommonCache.getSharedInstance()
					.getDataFromGUID(adobeID, ADOBE_NGL_SESSION_CACHE_KEY, cacheOptions, ADOBE_NGL_SESSION_CACHE_ID);

			if (objectFromSharedInstance != null) {
				try {
					if (objectFromSharedInstance instanceof String
							&& TextUtils.isEmpty((String) objectFromSharedInstance) == false) {
						userProfile = new JSONObject((String) objectFromSharedInstance);
					}
				} catch (JSONException e) {
					AdobeLogger.log(Level.DEBUG, TAG, "Error in parsing JSON object from commonCache", e);
				}
			}
		}
		return userProfile;
	}

	/**
	 * Returns null when the key is absent or its string isn't valid JSON.
	 */
	private JSONObject fetchCachedProfileFromSharedPref() {
		JSONObject userProfile = null;
		String userInfoJStr = sharedPrefs.getString(ADOBE_NGL_SESSION_CACHE_KEY, null);

		try {
			if (userInfoJStr != null) {
				userProfile = new JSONObject(userInfoJStr);
			}
		} catch (JSONException e) {
			AdobeLogger.log(Level.DEBUG, TAG, "Error in parsing JSON object from shared Preferences", e);
		}
		return userProfile;
	}

	/**
	 * Compares now with two values read as milliseconds since the epoch: the cache write time plus
	 * appRefreshInterval, and the first relationshipProfile entry's licenseExpiryTimestamp.
	 * Example: stored at 1000 with interval 500; at now 1400 it is VALID, at 1600 INVALID. At 1600
	 * it becomes VALID_BUT_NEEDS_REFRESH instead if profileStatus is PROFILE_AVAILABLE and the
	 * license expires at 1600 or later. An expired license makes it INVALID even within the
	 * interval.
	 */
	private CacheValidity isCacheValid(JSONObject userProfile) throws JSONException {
		// Read first, so a profile missing this path throws JSONException before any other check.
		long refreshInterval = userProfile.getJSONObject("mobileProfile").getJSONObject("controlProfile")
				.getJSONObject("cacheRefreshControl").getLong("appRefreshInterval");

		String adobeID = AdobeAuthKeychain.getSharedKeychain().getAdobeID();
		if(adobeID == null){
			cacheValidity=CacheValidity.INVALID;
			return cacheValidity;
		} else {
			Date timeStampForGUID = AdobeCommonCache.getSharedInstance().getTimestampForGUID(adobeID,
					ADOBE_NGL_SESSION_CACHE_KEY, ADOBE_NGL_SESSION_CACHE_ID);
			if(timeStampForGUID == null){
				cacheValidity=CacheValidity.INVALID;
				return cacheValidity;
			}
			long cacheTimeStamp = timeStampForGUID.getTime();

			long currentTS = new Date().getTime();

			boolean isAppRefreshIntervalValid = currentTS <= (cacheTimeStamp + refreshInterval);

			cacheValidity = isAppRefreshIntervalValid ? CacheValidity.VALID : CacheValidity.INVALID;

			JSONObject mobileProfile = userProfile.getJSONObject("mobileProfile");
			// A missing status counts as "unknown", so the license check is skipped and only the
			// refresh interval decides.
			boolean isProfileStatus = mobileProfile.optString("profileStatus", "unknown").equals("PROFILE_AVAILABLE");
			if (isProfileStatus && mobileProfile.has("relationshipProfile")
					&& new JSONArray(mobileProfile.optString("relationshipProfile")).length() > 0) {
				long licenseExpire = new JSONObject(
						new JSONArray(mobileProfile.optString("relationshipProfile")).get(0).toString())
								.getLong("licenseExpiryTimestamp");
				boolean isLicenseValid = currentTS <= licenseExpire;
				cacheValidity = isAppRefreshIntervalValid ? CacheValidity.VALID : CacheValidity.VALID_BUT_NEEDS_REFRESH;
				cacheValidity = isLicenseValid ? cacheValidity : CacheValidity.INVALID;
			}

			return cacheValidity;
		}
	}
		
	/**
	 * Builds the UTF-8 JSON POST body: an optional SHA-512 hash of the device token, appDetails,
	 * deviceDetails, and workflowResult and appStoreParams when given.
	 */
	private byte[] createNGLRequestBody(String appID, JSONObject workflowResult, JSONObject appStoreParams, String mobileProfileID) throws JSONException {
		JSONObject bodyDict = new JSONObject();
		String deviceToken = AdobeAuthIdentityManagementService.getSharedInstance().getDeviceToken();
		if(deviceToken != null) {
			String deviceTokenHash = Util.getSHA512Hash(deviceToken);
			bodyDict.put("deviceTokenHash", deviceTokenHash);
		}
		
		JSONObject appDetails = new JSONObject();
		appDetails.put("appId", appID);
		String appVersion = null;
		// The version falls back from the product version to the host application version and then
		// to "0", so appVersion is never absent.
		appVersion = Util.getProductVersion();
		if (appVersion == null) {
			appVersion = AdobeCSDKFoundation.getApplicationVersion();
		}
		if (appVersion == null) {
			appVersion = "0";
		}
		
		appDetails.put("appVersion", appVersion);
		
		// Left out when no cached profile id is known.
		if (mobileProfileID != null) {
			appDetails.put("currentMobileProfileId", mobileProfileID);
		}
		appDetails.put("locale", Util.getLocale());
		bodyDict.put("appDetails", appDetails);
		
		JSONObject deviceDetails = new JSONObject();
		deviceDetails.put("deviceId", DeviceInfoProvider.getUniqueDeviceID((ContextWrapper) AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext()));
		
		deviceDetails.put("deviceName", Util.getDeviceName());
		
		deviceDetails.put("osName", "ANDROID");
			
		deviceDetails.put("osVersion", Build.VERSION.RELEASE.toLowerCase());
		
		deviceDetails.put("currentDate", Util.getDateTimeForNGL());
		
		bodyDict.put("deviceDetails", deviceDetails);
		if (workflowResult != null) {
		    bodyDict.put("workflowResult", workflowResult);
		}
		
		if (appStoreParams != null) {
		    bodyDict.put("appStoreParams", appStoreParams);
		}
		
		byte[] postPayloadData = bodyDict.toString().getBytes(Charsets.UTF_8);
		return postPayloadData;
	}
	
	
	/**
	 * Asynchronous entry point. A null appID fails at once without a request. A cached profile is
	 * posted to successCallback unless forceNetwork is set, and a fully VALID one ends the call
	 * there. Otherwise the method returns the network task handle, or null when offline, when
	 * there is no service, or when the request body could not be built.
	 */
	public AdobeNetworkHttpTaskHandle getNGLUserProfile(final String appID, final JSONObject workflowResult, final JSONObject appStoreParams, boolean forceNetwork, final IAdobeGenericCompletionCallback<JSONObject> successCallback, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, Handler handler) {
		//If AppID is null, throw error. Don't go for network
		if(appID == null) {
			AdobeNextGenerationLicensingException e = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "AppID shouldn't be nil");
			postResponseToErrorBlock(e, errorCallback, handler);
			return null;
		}
		
		final JSONObject cachedProfile = null;
		//If a cached profile is available and network fetch is not requested, return cached profile 
		boolean cacheAlreadyReportedToCaller = checkCacheValidityAndPassItToCaller(cachedProfile, forceNetwork, successCallback, errorCallback, handler);
		
		//If Cache has been reported to the caller, no need of going to network as cache is valid
		if(cacheAlreadyReportedToCaller && cacheValidity == CacheValidity.VALID) {
			return null;
		}
		
		//Cache has not been reported either as it is not available or it needs to be refreshed. Following code is to handle the latter cases
		if(getService() == null) { 
			// setUpService may still leave the service null; the next check reports that case as
			// NetworkOffline.
			setUpService(); 
		}
		
		if (!AdobeNetworkReachabilityUtil.isOnline() || getService() == null) {
			AdobeNextGenerationLicensingException marketCloudException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.NetworkOffline, "getNGLUserProfile : network online = " + AdobeNetworkReachabilityUtil.isOnline() + " service null = " + (getService()==null));
			// Dropped if the caller already got the cached profile.
			postResponseToErrorBlock(cacheAlreadyReportedToCaller, marketCloudException, errorCallback, handler);
		} else {
			final AdobeNetworkHttpRequest request = getUserProfileFetchRequest(appID, workflowResult, appStoreParams, cachedProfile, cacheAlreadyReportedToCaller, errorCallback, handler);
			if(request == null) {
				return null;
			}
			// A banner workflow result does not overwrite the cache; any other or missing workflow
			// type does.
			IAdobeNetworkCompletionHandler completionHandlerInner = getCompletionHandler(cacheAlreadyReportedToCaller, (workflowResult == null || !workflowResult.optString("type", "UNKNOWN").equals(NGLWorkflowType.BANNER_WORKFLOW.name())), cachedProfile, successCallback, errorCallback, handler);
            return this.getResponseFor(request, null/*downloadPath*/, completionHandlerInner, handler);
		}
		
		return null;
	}

	/**
	 * Returns null for no profile, or for a profile without mobileProfile.id; the parse error is
	 * printed, not thrown.
	 */
	private String getMobileProfileIdFromCache(JSONObject cachedProfile) {
		String mobileProfileId = null;
		if (cachedProfile != null) {
			try {
				mobileProfileId = cachedProfile.getJSONObject("mobileProfile").getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mobileProfileId;
	}

	/**
	 * Blocking wrapper: it runs the asynchronous call with a null handler and no appStoreParams,
	 * then waits on the lock and condition until either callback sets done. It rethrows the error
	 * or returns the profile. Only the first callback before the wait ends decides the result.
	 */
	public JSONObject getNGLUserProfile(final String appID, final JSONObject workflowResult, Boolean forceNetwork) throws AdobeCSDKException {
		final Lock lock = new ReentrantLock();
		final Condition condition = lock.newCondition();

		// Local holder, because the anonymous callbacks can only capture final variables and must
		// still write results back.
		class EnclosingClassForOutput {
			boolean done = false;
			JSONObject userProfileJSON = null;
			AdobeCSDKException userProfileError = null;
		}
		
		final EnclosingClassForOutput outPut = new EnclosingClassForOutput();
		
		getNGLUserProfile(appID, workflowResult, null , forceNetwork, new IAdobeGenericCompletionCallback<JSONObject>() {
			@Override
			public void onCompletion(JSONObject profile) {
				// The fields are written under the lock, so the waiting thread sees them once it
				// is signalled.
				lock.lock();
				outPut.userProfileJSON = profile;
				outPut.done = true;
				condition.signal();
				lock.unlock();
			}
		}, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
			@Override
			public void onError(AdobeCSDKException error) {
				lock.lock();
				outPut.userProfileError = error;
				outPut.done = true;
				condition.signal();
				lock.unlock();
			}
		}, null);
		
		lock.lock();
		try {
			// Re-checking done covers spurious wakeups and a callback that fires before the wait
			// starts, when no await happens at all.
			while (!outPut.done) {
				try {
					condition.await();
				} catch (InterruptedException e) {
					AdobeLogger.log(Level.DEBUG, TAG, e.getMessage(), e);
					// Restores the thread's interrupt status after logging.
					Thread.currentThread().interrupt();
				}
			}
		} finally {
			lock.unlock();
		}
		
		if(outPut.userProfileError != null) {
			throw outPut.userProfileError;
		}
		
		return outPut.userProfileJSON;
	}

	/**
	 * Chooses the transfer type: no path means an in-memory data request, a GET with a path
	 * downloads to it, and any other method uploads from it.
	 */
	protected AdobeNetworkHttpTaskHandle getResponseFor(AdobeNetworkHttpRequest request, String downloadPath, final IAdobeNetworkCompletionHandler completionHandler, final Handler handler) {
		if(downloadPath == null) {
			return getService().getResponseForDataRequest(request, AdobeNetworkRequestPriority.NORMAL, completionHandler, handler);
		}
		else if(request.getRequestMethod() == AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET) {
			return getService().getResponseForDownloadRequest(request, downloadPath, AdobeNetworkRequestPriority.NORMAL, completionHandler, handler);
		}
		else {
			return getService().getResponseForUploadRequest(request, downloadPath, AdobeNetworkRequestPriority.NORMAL, completionHandler, handler);
		}
	}

	/**
	 * These overloads drop the callback when the cache was already reported, so that caller isn't
	 * sent a second, conflicting answer.
	 */
	private void postResponseToErrorBlock(boolean cacheAlreadyReportedToCaller,
			AdobeNextGenerationLicensingException e, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, Handler handler) {
		if(!cacheAlreadyReportedToCaller) {
			postResponseToErrorBlock(e, errorCallback, handler);
		}
	}
	
	private void postResponseToSuccessBlock(boolean cacheAlreadyReportedToCaller,
			JSONObject successResult, IAdobeGenericCompletionCallback<JSONObject> successCallback, Handler handler) {
		if(!cacheAlreadyReportedToCaller) {
			postResponseToSuccessBlock(successResult, successCallback, handler);
		}
	}

	/**
	 * Looks up the cache and, unless forceNetwork is set, posts the profile to successCallback;
	 * returns whether it did. A JSONException from the cache check is posted as
	 * ResponseJSONParsingFailed, and execution goes on with no cached profile, so a network fetch
	 * still follows.
	 */
	private boolean checkCacheValidityAndPassItToCaller(JSONObject cachedProfile,
			boolean forceNetwork, IAdobeGenericCompletionCallback<JSONObject> successCallback, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, Handler handler) {
		boolean cacheAlreadyReportedToCaller = false;
		try {
			cachedProfile = getUserProfileFromCache();
		} catch (JSONException e) {
			AdobeNextGenerationLicensingException marketCloudException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed, "getNGLUserProfile : " + e.getMessage());
			postResponseToErrorBlock(marketCloudException, errorCallback, handler);
		}
		
		if(!forceNetwork && cachedProfile != null) {
			AdobeLogger.log(Level.DEBUG, TAG , "PayWall NGL [from cache] END Time : "+ String.valueOf(System.currentTimeMillis()));
			postResponseToSuccessBlock(cachedProfile, successCallback, handler);
			cacheAlreadyReportedToCaller = true;
		} 
		return cacheAlreadyReportedToCaller;
	}
	
	/**
	 * Builds a POST to the service base URL joined with the profile path, with a JSON content
	 * type. If the body fails to build, the error is posted unless the cache was reported, and
	 * null is returned.
	 */
	private AdobeNetworkHttpRequest getUserProfileFetchRequest(String appID, JSONObject workflowResult, JSONObject appStoreParams, JSONObject cachedProfile, boolean cacheAlreadyReportedToCaller, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, Handler handler) {
		
		URL requestURL = null;

		try {
			String path = "/mobile_profile/nul/v2";
			path = getRelativeTo(path, getService().baseURL().toString());
			requestURL = new URL(path);
		} catch (MalformedURLException urlException) {
			AdobeLogger.log(Level.DEBUG, TAG , null, urlException);
		}
		
		final AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
		request.setUrl(requestURL);
		request.setRequestProperty("Content-Type", "application/json");
		request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST);
		
		byte[] bodyData;
		try {
			bodyData = createNGLRequestBody(appID, workflowResult, appStoreParams, getMobileProfileIdFromCache(cachedProfile));
			request.setBody(bodyData);
		} catch (JSONException e) {
			AdobeNextGenerationLicensingException marketCloudException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.RequestJSONCreationFailed, "createNGLRequestBody : " + e.getMessage());
			postResponseToErrorBlock(cacheAlreadyReportedToCaller, marketCloudException, errorCallback, handler);
			e.printStackTrace();
			return null;
		}
		return request;
	}

	/**
	 * Writes the same JSON string to both tiers: the common cache under the user ID, in memory and
	 * on disk, and shared preferences under the single key. Skipped when no user is signed in or
	 * updateCacheOnSuccess is false.
	 */
	private void updateUserProfileCache(boolean updateCacheOnSuccess, JSONObject responseJson) {
		String adobeID = AdobeAuthKeychain.getSharedKeychain().getAdobeID();
		if(updateCacheOnSuccess && adobeID != null) {
			EnumSet<AdobeCommonCacheOptions> options = EnumSet.of(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache,
					AdobeCommonCacheOptions.AdobeCommonCacheKeepOnDiskCache);
			AdobeCommonCache.getSharedInstance().addObject(responseJson.toString(), adobeID, ADOBE_NGL_SESSION_CACHE_KEY, options, ADOBE_NGL_SESSION_CACHE_ID);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(ADOBE_NGL_SESSION_CACHE_KEY, responseJson.toString());
			editor.apply();
		}
	}

	/**
	 * Adds the response's request id to the profile as "x-request-id", so it is stored in the
	 * cache as well; a null body raises ResponseJSONParsingFailed.
	 */
	private JSONObject getParsedResponseForUserProfile(String data, String requestId) throws AdobeNextGenerationLicensingException,JSONException {
		if(data != null) {
			JSONObject jsonObj = Util.JSONObjectWithData(data);
			jsonObj.put("x-request-id", requestId);
			return jsonObj;
		}
		AdobeNextGenerationLicensingException e = 
				new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed, "getNGLUserProfile : response body is null");
		throw e;
	}

	private IAdobeNetworkCompletionHandler getCompletionHandler(final boolean cacheAlreadyReportedToCaller, final boolean updateCache, final JSONObject cachedUserProfile, final IAdobeGenericCompletionCallback<JSONObject> successCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, final Handler handler) {
		return new IAdobeNetworkCompletionHandler() {
			@Override
			public void onSuccess(AdobeNetworkHttpResponse response) {
				AdobeLogger.log(Level.DEBUG, TAG , "PayWall NGL " + response.getRequestId() + " END Time : "+ String.valueOf(System.currentTimeMillis()));
				// The body is parsed, cached and reported only for status 200.
				if(response.getStatusCode() == 200) {
					String data = response.getDataString();
					JSONObject userProfile = null;
					AdobeNextGenerationLicensingException marketCloudException = null;
					try {
						userProfile = getParsedResponseForUserProfile(data, response.getRequestId());
					} catch (JSONException e) {
						marketCloudException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed, "getNGLUserProfile : " + e.getMessage());
						postResponseToErrorBlock(cacheAlreadyReportedToCaller, marketCloudException, errorCallback, handler);
						return;
					} catch (AdobeNextGenerationLicensingException e) {
						postResponseToErrorBlock(cacheAlreadyReportedToCaller, e, errorCallback, handler);
						return;
					}
					
					// The cache is written before the callback, so a caller that reads the cache
					// from inside the callback sees the new profile.
					updateUserProfileCache(updateCache, userProfile);
					postResponseToSuccessBlock(cacheAlreadyReportedToCaller, userProfile, successCallback, handler);
				}
			}

			@Override
			public void onError(AdobeNetworkException exception) {
				// For status 404, 600 or 400, a cached profile held here is posted as success
				// instead of an error; every other failure is wrapped with its error code,
				// description and data.
				if ((exception.getStatusCode().intValue() == 404 || exception.getStatusCode().intValue() == 600 || exception.getStatusCode().intValue() == 400 ) && cachedUserProfile != null) {
					postResponseToSuccessBlock(cachedUserProfile, successCallback, handler);
				} else {
					AdobeLogger.log(Level.ERROR, TAG , "PayWall ERROR OCCURRED!! " + exception.getDescription());
					AdobeNextGenerationLicensingException marketCloudException = new AdobeNextGenerationLicensingException(exception, exception.getErrorCode().name() + " " + exception.getDescription(), exception.getData());
					postResponseToErrorBlock(marketCloudException, errorCallback, handler);
				}
			}
		};
	}
}
