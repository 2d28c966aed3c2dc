/*
 * Gson model of the storage state, held as a raw string, with an enum of the two known values for
 * callers to compare against; the field itself is never converted to the enum here.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's cloud storage state. */
public class DCStorageDocumentCloud {
    @Expose
    @SerializedName("encryption_key_status")
    private String encryptionKeyStatus;

    public String getEncryptionKeyStatus() {
        return encryptionKeyStatus;
    }

    /**
     * value() returns the wire string; for example, ENABLED.value() is "enabled", so compare it
     * with equals against getEncryptionKeyStatus().
     */
    public enum EncryptionKeyStatus {
        ENABLED("enabled"), DISABLED("disabled");

        private final String value;

        EncryptionKeyStatus(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
