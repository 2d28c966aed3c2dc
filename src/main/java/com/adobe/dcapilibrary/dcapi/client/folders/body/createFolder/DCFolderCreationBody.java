/*
 * Holds the JSON body for a create-folder request: a name, a parent URI and a rule for name
 * clashes, each mapped by Gson's @SerializedName to a snake_case key. The setters and the chaining
 * with* methods write the same fields, so the two styles can be mixed. The with* methods return
 * this, so a body can be built in one expression.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.body.createFolder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCFolderCreationBody {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;
    @SerializedName("parent_uri")
    @Expose
    private String parentUri;

    public String getParentUri() {
        return parentUri;
    }

    public void setParentUri(String parentUri) {
        this.parentUri = parentUri;
    }

    public DCFolderCreationBody withParentUri(String parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DCFolderCreationBody withName(String name) {
        this.name = name;
        return this;
    }

    public OnDupName getOnDupName() {
        return onDupName;
    }

    public void setOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCFolderCreationBody withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename");
        /**
         * Filled by the static block below once all constants exist. It is keyed by wire string,
         * so "auto_rename" maps to AUTO_RENAME.
         */
        private static final Map<String, DCFolderCreationBody.OnDupName> CONSTANTS = new HashMap<String, DCFolderCreationBody.OnDupName>();

        static {
            for (DCFolderCreationBody.OnDupName c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private final String value;

        OnDupName(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * The match is exact and case-sensitive. "AUTO_RENAME", "" or null finds nothing and
         * throws IllegalArgumentException with the given value as its message.
         */
        public static DCFolderCreationBody.OnDupName fromValue(String value) {
            DCFolderCreationBody.OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }
}
