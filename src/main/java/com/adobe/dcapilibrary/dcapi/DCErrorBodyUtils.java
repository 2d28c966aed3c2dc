/*
 * Turns an error body into DCErrorV1 with a fresh Gson, so callers get null rather than an
 * exception whenever nothing usable arrives.
 */
package com.adobe.dcapilibrary.dcapi;

import com.adobe.dcapilibrary.dcapi.model.error.DCErrorV1;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Reads the JSON error body of a failed DC API call. */
public class DCErrorBodyUtils {
    public static DCErrorV1 convertToDCError(String errorBody) {
        if (errorBody == null || errorBody.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody, DCErrorV1.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
