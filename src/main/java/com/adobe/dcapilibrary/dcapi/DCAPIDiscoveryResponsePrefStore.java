/*
 * Caches one discovery response as a Gson JSON string in a private SharedPreferences file, next to
 * an integer format version. Writing stores the JSON and then stamps version 2. Reading compares
 * the stored version, which defaults to 1 when the key is absent, with 2 and returns null on a
 * mismatch, so unversioned data is never parsed. Clearing wipes the whole preferences file, so the
 * JSON and the version go together.
 */
package com.adobe.dcapilibrary.dcapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DCAPIDiscoveryResponsePrefStore {
    private static final String DC_API_DISCOVERY_RESPONSE_PREFERENCES = "DCAPIDiscoveryResponsePreferences";
    private static final String DC_DISCOVERY_RESPONSE_KEY = "DCAPIDiscoveryResponseKey";

    private static final String DCAPI_DATABASE_VERSION = "DCAPI_DATABASE_VERSION";
    private static final Integer DCAPI_CURRENT_DB_VERSION = 2;
    private static final Integer DCAPI_DEFAULT_DB_VERSION = 1;

    private DCAPIDiscoveryResponsePrefStore() {
    }

    /**
     * Cache the DCAPI Discovery response in Shared Preferences
     */
    public static void putDiscoveryResponseInPrefs(Context context, DCAPIDiscoveryResponse discoverResponse) {
        //Put Discovery response
        SharedPreferences preferences = getSharedPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Complex map key serialization writes maps whose keys are not plain strings as arrays of
        // key-value pairs. The read side enables the same option so that such maps come back
        // intact.
        GsonBuilder gsonBuilder = new GsonBuilder();
        //Create new Gson
        gsonBuilder.enableComplexMapKeySerialization();
        Gson gson = gsonBuilder.setLenient().create();
        String discoveryResponseString = gson.toJson(discoverResponse);

        editor.putString(DC_DISCOVERY_RESPONSE_KEY, discoveryResponseString);
        // apply() updates the in-memory preferences at once and persists in the background. The
        // version is stamped afterwards through a second editor.
        editor.apply();

        //Put Version of Discovery response
        putDiscoveryResponseVersionInPrefs(context);
    }

    /**
     * Add a version field to DCAPI DB
     */

    private static void putDiscoveryResponseVersionInPrefs(Context context) {
        //Store version of DB
        SharedPreferences versionPreferences = getSharedPrefs(context);
        SharedPreferences.Editor versionEditor = versionPreferences.edit();
        // Stamping version 2 here is what allows getDiscoveryResponseFromPrefs to accept the JSON
        // written just above.
        versionEditor.putInt(DCAPI_DATABASE_VERSION, DCAPI_CURRENT_DB_VERSION);
        versionEditor.apply();
    }

    /**
     * Fetch DCAPIDiscoveryResponse from Shared Preferences using Gson
     */

    public static DCAPIDiscoveryResponse getDiscoveryResponseFromPrefs(Context context) {

        //Check version of DB
        Boolean isOK = getDiscoveryResponseVersionInPrefs(context).equals(DCAPI_CURRENT_DB_VERSION);
        // A file with no version key reads as 1, which does not equal 2, so any cached JSON is
        // skipped and null is returned.
        if (!isOK) return null;

        SharedPreferences preferences = getSharedPrefs(context);
        String discoveryResponseString = preferences.getString(DC_DISCOVERY_RESPONSE_KEY, null);

        //Create new Gson
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        Gson gson = gsonBuilder.setLenient().create();

        DCAPIDiscoveryResponse response = null;
        // A missing string means nothing was cached or the store was cleared, and the method
        // returns null rather than calling Gson.
        if (discoveryResponseString != null) {
            response = gson.fromJson(discoveryResponseString, DCAPIDiscoveryResponse.class);
        }
        return response;
    }

    /**
     * Fetch version of DCAPI DB
     */

    private static Integer getDiscoveryResponseVersionInPrefs(Context context) {
        //Fetch version
        SharedPreferences versionPreferences = getSharedPrefs(context);
        return versionPreferences.getInt(DCAPI_DATABASE_VERSION, DCAPI_DEFAULT_DB_VERSION);
    }

    /**
     * Clear DCAPIDiscoveryResponse
     */
    public static void clearDiscoveryResponseFromSharedPrefs(Context context) {
        // clear() removes every key in this preferences file, including the version, so reads
        // return null until the next put.
        getSharedPrefs(context).edit().clear().apply();
    }

    /**
     * Returns DCAPI PrefStore SharedPreferences
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(DC_API_DISCOVERY_RESPONSE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
