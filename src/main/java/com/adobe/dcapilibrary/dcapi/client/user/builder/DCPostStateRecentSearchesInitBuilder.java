package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;

/**
 * POST request builder for the recent searches state.
 * This is used to build a request for the POST recent searches API call.
 */
public class DCPostStateRecentSearchesInitBuilder extends DCUserRequestInitBuilder<DCPostStateRecentSearchesInitBuilder> {

    @Override
    public DCPostStateRecentSearchesInitBuilder getThis(){
        return this;
    }

    /**
     * recentSearch is sent verbatim as the body; DCAPI sets no body when it is null or empty.
     */
    public DCPostStateRecentSearchesInitBuilder(String recentSearch,
                                                @POST_STATE_RECENT_SEARCHES_CONTENT_TYPE_HEADER  String contentType) throws JSONException {
        setBody(recentSearch);
        // contentType is a key: DCAPI replaces it with the discovery content type value, or logs
        // and sends it unchanged if the key is unknown.
        addHeader("Content-Type", contentType);
    }

    @StringDef({POST_STATE_RECENT_SEARCHES_CONTENT_TYPE_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_STATE_RECENT_SEARCHES_CONTENT_TYPE_HEADER {
        String VERSION_1 = "recent_search_v1.json";
    }
}
