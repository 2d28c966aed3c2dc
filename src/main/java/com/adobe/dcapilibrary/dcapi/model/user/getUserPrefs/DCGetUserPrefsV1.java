package com.adobe.dcapilibrary.dcapi.model.user.getUserPrefs;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's preferences. */
public class DCGetUserPrefsV1 extends DCAPIBaseResponse {
}
