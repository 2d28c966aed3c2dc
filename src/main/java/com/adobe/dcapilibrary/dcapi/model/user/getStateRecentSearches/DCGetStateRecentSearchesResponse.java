package com.adobe.dcapilibrary.dcapi.model.user.getStateRecentSearches;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's recent searches; callers read them through their own model. */
public class DCGetStateRecentSearchesResponse extends DCAPIBaseResponse {
}
