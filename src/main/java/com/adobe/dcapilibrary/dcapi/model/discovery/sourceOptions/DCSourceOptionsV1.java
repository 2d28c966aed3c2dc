/*
 * Gson model of the source options response; only the dropbox key is read, and other keys are
 * skipped.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.sourceOptions;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Map;

/** The outside clouds assets can be imported from or exported to. */
public class DCSourceOptionsV1 extends DCAPIBaseResponse {
    /**
     * Keyed by the names inside the dropbox object; null when that key is absent.
     */
    @Expose
    @SerializedName("dropbox")
    private Map<String, DCSourceOption> dropboxOptions;

    public Map<String, DCSourceOption> getDropboxOptions() {
        return dropboxOptions;
    }
}
