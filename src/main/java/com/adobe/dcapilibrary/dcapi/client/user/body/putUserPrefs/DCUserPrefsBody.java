package com.adobe.dcapilibrary.dcapi.client.user.body.putUserPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of put_prefs. */
public class DCUserPrefsBody {
}
