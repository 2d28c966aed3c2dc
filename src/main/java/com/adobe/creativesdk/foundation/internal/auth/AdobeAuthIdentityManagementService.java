/*
 * Process-wide singleton that sends form-encoded HTTP requests to the IMS host of the current
 * environment. Every request body starts from clientParams, which adds the credentials, scopes,
 * device data and state. Successful token responses go through takeTokens, which stores the
 * tokens, fetches the profile with the new access token, stores the profile fields in the keychain
 * and returns the profile. Error responses become AdobeAuthExceptions in errorFor, which also
 * remembers any continuation token. State set through the setters must be in place before the
 * requests that need it.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's client of the IMS sign-in server: token requests (password, sign-up, social provider token, refresh,
 * continuation after a terms/age/email step), the user profile, sign-out and the social-provider switch. Tokens and
 * profile are kept in AdobeAuthKeychain. Requests block: callers run them off the main thread.
 */
public class AdobeAuthIdentityManagementService {
    /**
     * One name serves as the form parameter, the response field and the exception info key.
     */
    static final String CONTINUATION_TOKEN = "continuation_token";
    private static final AdobeAuthIdentityManagementService sInstance = new AdobeAuthIdentityManagementService();

    /**
     * The environment is production until setEnvironment changes it; request reads it on every
     * call.
     */
    private AdobeAuthIMSEnvironment mEnvironment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;
    private IAdobeAuthClientCredentials mCredentials;
    private String[] mScopes;
    private String mDeviceId;
    private String mDeviceName;
    private String mRedirectState;
    /**
     * Written only by errorFor when an error response carries a continuation token. Successful
     * requests and signOut leave it unchanged.
     */
    private String mContinuationToken;

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return sInstance;
    }

    public AdobeAuthIMSEnvironment getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(AdobeAuthIMSEnvironment environment) {
        mEnvironment = environment;
    }

    public void setClientCredentials(IAdobeAuthClientCredentials credentials) {
        mCredentials = credentials;
    }

    public String getClientID() {
        return mCredentials == null ? null : mCredentials.getClientID();
    }

    /**
     * All four values go into every request body through clientParams; a null value is simply left
     * out.
     */
    public void setAdditionalParameters(String redirectState, String deviceId, String deviceName, String[] scopes) {
        mRedirectState = redirectState;
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mScopes = scopes;
    }

    public void setScopes(String[] scopes) {
        mScopes = scopes;
    }

    private AdobeAuthKeychain keychain() {
        return AdobeAuthKeychain.getSharedKeychain();
    }

    public String getAccessToken() {
        return keychain().findKey(AdobeAuthKeychain.ACCESS_TOKEN);
    }

    public String getRefreshToken() {
        return keychain().findKey(AdobeAuthKeychain.REFRESH_TOKEN);
    }

    public String getDeviceToken() {
        return keychain().findKey(AdobeAuthKeychain.DEVICE_TOKEN);
    }

    /**
     * The expiry is stored as epoch milliseconds in text form. takeTokens always writes a number
     * there, so parseLong does not fail on values it stored.
     */
    public boolean hasValidAccessToken() {
        String expiry = keychain().findKey(AdobeAuthKeychain.ACCESS_TOKEN_EXPIRATION);
        return getAccessToken() != null && expiry != null && Long.parseLong(expiry) > System.currentTimeMillis();
    }

    /**
     * The stored Adobe ID alone decides whether there is a user; the other fields may be null.
     */
    public AdobeAuthUserProfile getUserProfile() {
        String id = keychain().getAdobeID();
        if (id == null) return null;
        return new AdobeAuthUserProfile(id, keychain().findKey(AdobeAuthKeychain.EMAIL),
                keychain().findKey(AdobeAuthKeychain.DISPLAY_NAME), keychain().findKey(AdobeAuthKeychain.COUNTRY_CODE),
                keychain().findKey(AdobeAuthKeychain.ACCOUNT_TYPE));
    }

    /** The step IMS asked for on the last token request (terms, age or email), to continue it later. */
    public String getContinuationToken() {
        return mContinuationToken;
    }

    // ---- requests ----

    /** Signs in with an Adobe ID (provider null) or with a provider account that IMS signs in itself (Apple). */
    public AdobeAuthUserProfile signIn(String provider, String email, String password) throws AdobeAuthException {
        // The grant is "password" for an Adobe ID, or "social" with a provider parameter.
        Map<String, String> p = clientParams(provider == null ? "password" : "social");
        if (provider != null) p.put("provider", provider);
        p.put("username", email);
        p.put("password", password);
        return takeTokens(post("/ims/token/v1", p));
    }

    /**
     * No grant type is sent; the path alone selects sign-up.
     */
    public AdobeAuthUserProfile signUp(String email, String password, String firstName, String lastName) throws AdobeAuthException {
        Map<String, String> p = clientParams(null);
        p.put("email", email);
        p.put("password", password);
        p.put("first_name", firstName);
        p.put("last_name", lastName);
        return takeTokens(post("/ims/signup/v1", p));
    }

    public AdobeAuthUserProfile socialSignIn(String provider, String idpToken) throws AdobeAuthException {
        Map<String, String> p = clientParams("social");
        p.put("provider", provider);
        p.put("idp_token", idpToken);
        return takeTokens(post("/ims/token/v1", p));
    }

    /**
     * Takes the token from getContinuationToken or from the exception's info map after the user
     * completes the step.
     */
    public AdobeAuthUserProfile continueSignIn(String continuationToken) throws AdobeAuthException {
        Map<String, String> p = clientParams("continuation");
        p.put(CONTINUATION_TOKEN, continuationToken);
        return takeTokens(post("/ims/token/v1", p));
    }

    /** A new access token from the stored refresh token. */
    public String refreshAccessToken() throws AdobeAuthException {
        String refresh = getRefreshToken();
        // Fails before any network call when no refresh token is stored.
        if (refresh == null) throw new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED);
        Map<String, String> p = clientParams("refresh_token");
        p.put("refresh_token", refresh);
        // takeTokens also refetches the profile, so a refresh costs two requests.
        takeTokens(post("/ims/token/v1", p));
        return getAccessToken();
    }

    /** Ends the session on the server (best effort) and forgets it here. */
    public void signOut() {
        // The server logout is attempted only when an access token exists; its failures are
        // ignored.
        String access = getAccessToken();
        try {
            if (access != null) {
                Map<String, String> p = clientParams(null);
                p.put("access_token", access);
                post("/ims/logout/v1", p);
            }
        } catch (AdobeAuthException ignored) {
            // the local session ends either way
        }
        // The keychain is cleared in every case, so the local session always ends.
        keychain().clear();
    }

    public boolean isSocialProviderEnabled(String provider) throws AdobeAuthException {
        Map<String, String> p = clientParams(null);
        p.put("provider", provider);
        // A missing "enabled" field counts as false; error statuses throw from request.
        return post("/ims/social_providers/v1", p).optBoolean("enabled", false);
    }

    /**
     * adobeId wins over userId when both are given; the access token is left untouched.
     */
    public void saveRefreshToken(String refreshToken, String userId, String adobeId) {
        keychain().updateOrAddKey(AdobeAuthKeychain.REFRESH_TOKEN, refreshToken);
        keychain().updateOrAddKey(AdobeAuthKeychain.ADOBE_ID, adobeId != null ? adobeId : userId);
    }

    /**
     * The LinkedHashMap keeps the body in insertion order, with grant_type first. Scopes are
     * joined by commas, so {"a","b"} becomes scope=a,b. Null credential values are skipped later
     * in request.
     */
    private Map<String, String> clientParams(String grantType) {
        Map<String, String> p = new LinkedHashMap<>();
        if (grantType != null) p.put("grant_type", grantType);
        if (mCredentials != null) {
            p.put("client_id", mCredentials.getClientID());
            p.put("client_secret", mCredentials.getClientSecret());
            p.put("redirect_uri", mCredentials.getRedirectURI());
        }
        if (mScopes != null) p.put("scope", String.join(",", mScopes));
        if (mDeviceId != null) p.put("device_id", mDeviceId);
        if (mDeviceName != null) p.put("device_name", mDeviceName);
        if (mRedirectState != null) p.put("state", mRedirectState);
        return p;
    }

    /**
     * The access token and expiry are always written, and optString yields "" for a missing token.
     * The expiry is now plus expires_in: with now=1000 and expires_in=500 it stores "1500". A
     * missing expires_in stores now, so hasValidAccessToken is false almost at once.
     */
    private AdobeAuthUserProfile takeTokens(JSONObject tokens) throws AdobeAuthException {
        AdobeAuthKeychain k = keychain();
        k.updateOrAddKey(AdobeAuthKeychain.ACCESS_TOKEN, tokens.optString("access_token"));
        k.updateOrAddKey(AdobeAuthKeychain.ACCESS_TOKEN_EXPIRATION,
                String.valueOf(System.currentTimeMillis() + tokens.optLong("expires_in", 0)));
        // Refresh and device tokens are replaced only when the response includes them; otherwise
        // the earlier ones stay.
        if (tokens.has("refresh_token")) k.updateOrAddKey(AdobeAuthKeychain.REFRESH_TOKEN, tokens.optString("refresh_token"));
        if (tokens.has("device_token")) k.updateOrAddKey(AdobeAuthKeychain.DEVICE_TOKEN, tokens.optString("device_token"));
        // Uses the token just stored. If this profile request fails, it throws after the new
        // tokens are already saved.
        JSONObject profile = request("GET", "/ims/profile/v1", null, getAccessToken());
        k.updateOrAddKey(AdobeAuthKeychain.ADOBE_ID, profile.optString("userId"));
        k.updateOrAddKey(AdobeAuthKeychain.EMAIL, profile.optString("email"));
        k.updateOrAddKey(AdobeAuthKeychain.DISPLAY_NAME, profile.optString("displayName"));
        k.updateOrAddKey(AdobeAuthKeychain.COUNTRY_CODE, profile.optString("countryCode"));
        k.updateOrAddKey(AdobeAuthKeychain.ACCOUNT_TYPE, profile.optString("account_type"));
        return getUserProfile();
    }

    private JSONObject post(String path, Map<String, String> params) throws AdobeAuthException {
        return request("POST", path, params, null);
    }

    private JSONObject request(String method, String path, Map<String, String> params, String bearer) throws AdobeAuthException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(mEnvironment.getHost() + path).openConnection();
            c.setRequestMethod(method);
            // Connect and read each time out after 30000 ms, which surfaces as an IOException
            // wrapped below.
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are skipped. For example, {grant_type=password, client_id=null,
                    // username=a b} gives "grant_type=password&username=a+b".
                    if (e.getValue() == null) continue;
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                // A body is sent only when params exist; the profile GET sends only the bearer
                // header.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // Statuses of 400 and above read the error stream, which may be null; the text then
            // stays empty.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream s = in) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    // The loop stops when read returns 0 or -1.
                    for (int n; (n = s.read(b)) > 0; ) buf.write(b, 0, n);
                    text = buf.toString("UTF-8");
                }
            }
            // An empty body becomes an empty object. A non-JSON body raises JSONException, which
            // is wrapped below.
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status < 400) return json;
            // The exception from errorFor is an AdobeAuthException, not an IOException, so the
            // catch below passes it through unchanged.
            throw errorFor(status, json, c.getHeaderField("Retry-After"));
        } catch (IOException | JSONException e) {
            // Network and parse failures become UNKNOWN_ERROR, with the cause's message as the
            // description.
            throw new AdobeAuthException(e);
        }
    }

    private static AdobeAuthException errorFor(int status, JSONObject json, String retryAfter) {
        // A missing "error" field yields "", which falls through to the default branch.
        String error = json.optString("error");
        HashMap<String, Object> info = new HashMap<>();
        // The token is kept both on the shared instance and in the exception's info map, so
        // callers can take it from either.
        if (json.has(CONTINUATION_TOKEN)) {
            info.put(CONTINUATION_TOKEN, json.optString(CONTINUATION_TOKEN));
            sInstance.mContinuationToken = json.optString(CONTINUATION_TOKEN);
        }
        switch (error) {
            case "tou_required":
                return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU, info);
            case "age_verification_required":
                return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION, info);
            case "email_verification_required":
                return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION, info);
            case "invalid_grant":
                // This branch uses the message constructor, so the exception carries the server's
                // message but not the info map.
                return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED, json.optString("message", null));
            default:
                // A 429 with an unknown error code becomes SERVICE_DOWN; retryAfter may be null
                // when the header is absent.
                if (status == 429) {
                    info.put("retry_interval", retryAfter);
                    return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN, info);
                }
                // Any other error keeps the HTTP status and uses the server message, or the error
                // text when there is no message. For example, 401 with error "x" and no message
                // gives status 401 and description "x".
                return new AdobeAuthException(status, json.optString("message", error));
        }
    }
}
