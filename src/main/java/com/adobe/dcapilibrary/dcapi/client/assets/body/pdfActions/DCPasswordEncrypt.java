/*
 * Carries one password, written under the JSON key password. withPassword returns this so it
 * chains, and the value goes into the serialized JSON unchanged.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The password a protect action sets. */
public class DCPasswordEncrypt {
    @Expose
    @SerializedName("password")
    private String password;

    public String getPassword() {
        return password;
    }

    public DCPasswordEncrypt withPassword(String password) {
        this.password = password;
        return this;
    }
}
