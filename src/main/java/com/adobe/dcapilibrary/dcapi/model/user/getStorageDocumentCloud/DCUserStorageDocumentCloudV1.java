/*
 * Gson model of the storage state response that reads only encryption_key_status, kept as a raw
 * string rather than an enum, so compare it with the EncryptionKeyStatus values.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getStorageDocumentCloud;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The state of the user's cloud storage. */
public class DCUserStorageDocumentCloudV1 extends DCAPIBaseResponse {
    @Expose
    @SerializedName("encryption_key_status")
    private String encryptionKeyStatus;

    public String getEncryptionKeyStatus() {
        return encryptionKeyStatus;
    }
}
