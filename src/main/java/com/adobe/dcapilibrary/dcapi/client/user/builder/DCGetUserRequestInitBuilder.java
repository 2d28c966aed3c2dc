package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GET request builder for the user.
 * This is used to build a request for the GET user API call.
 */
public class DCGetUserRequestInitBuilder extends DCUserRequestInitBuilder<DCGetUserRequestInitBuilder> {

    private static final String FIELDS_STR = "fields";

    @Override
    public DCGetUserRequestInitBuilder getThis(){
        return this;
    }

    /**
     * fields reaches the URL only when the discovery URI template has a fields variable; otherwise
     * expansion drops it.
     */
    public DCGetUserRequestInitBuilder(String fields){
        addQueryParameters(FIELDS_STR, fields);
        // A key that is replaced by the discovery response's matching Accept value.
        addAcceptHeader(GET_USER_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @StringDef({GET_USER_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_USER_ACCEPT_HEADER {
        String VERSION_1_KEY = "user_v1.json";
    }
}
