package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GET request builder for the recent searches state.
 * This is used to build a request for the GET recent searches API call.
 */
public class DCGetStateRecentSearchesInitBuilder extends DCUserRequestInitBuilder<DCGetStateRecentSearchesInitBuilder> {

    /**
     * Returns this so chained setters inherited from the generic base builder keep yielding this
     * subclass type.
     */
    @Override
    public DCGetStateRecentSearchesInitBuilder getThis(){
        return this;
    }

    /**
     * Sets only an accept header key, which DCAPI looks up in the discovery response's accept map
     * when the request is built.
     */
    public DCGetStateRecentSearchesInitBuilder() {
        addAcceptHeader(GET_STATE_RECENT_SEARCHES_ACCEPT_HEADER.VERSION_1);
    }

    /**
     * SOURCE retention means lint alone checks the allowed values; nothing is checked at runtime.
     */
    @StringDef({GET_STATE_RECENT_SEARCHES_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_STATE_RECENT_SEARCHES_ACCEPT_HEADER {
        String VERSION_1 = "recent_searches_v1.json";
    }
}
