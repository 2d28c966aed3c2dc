/*
 * Holds the options sent with an asset upload: a name, the ignore_content_type flag, a
 * duplicate-name policy, a persistence setting and a parent URI. Every field is a plain String or
 * Boolean that Gson writes under its snake_case key, so values are sent as given with no checking
 * here. Each field has a getter, a setter and a with-method returning this for chaining. The
 * nested enums list persistence and duplicate-name strings, which callers can pass in through
 * value() and turn back into constants with fromValue.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCOptions {
    
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boxed Boolean: null leaves the key out of the JSON under Gson's default, which differs from
     * sending false.
     */
    @SerializedName("ignore_content_type")
    @Expose
    private Boolean ignoreContentType;
    /**
     * Plain String rather than the OnDupName enum, so passing OnDupName.AUTO_RENAME.value() yields
     * a string from the enum, while any other text is sent unchanged.
     */
    @SerializedName("on_dup_name")
    @Expose
    private String onDupName;
    @SerializedName("persistence")
    @Expose
    private String persistence;
    /**
     * Stored as a String here, unlike the URI-typed parent_uri in the pdf actions body, so no URI
     * syntax check happens when it is set.
     */
    @SerializedName("parent_uri")
    @Expose
    private String parentUri;

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public DCOptions withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 
     * @return
     *     The ignoreContentType
     */
    public Boolean getIgnoreContentType() {
        return ignoreContentType;
    }

    /**
     * 
     * @param ignoreContentType
     *     The ignore_content_type
     */
    public void setIgnoreContentType(Boolean ignoreContentType) {
        this.ignoreContentType = ignoreContentType;
    }

    public DCOptions withIgnoreContentType(Boolean ignoreContentType) {
        this.ignoreContentType = ignoreContentType;
        return this;
    }

    /**
     * 
     * @return
     *     The onDupName
     */
    public String getOnDupName() {
        return onDupName;
    }

    /**
     * 
     * @param onDupName
     *     The on_dup_name
     */
    public void setOnDupName(String onDupName) {
        this.onDupName = onDupName;
    }

    public DCOptions withOnDupName(String onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    public String getPersistence() {
        return persistence;
    }

    public void setPersistence(String persistence) {
        this.persistence = persistence;
    }

    public DCOptions withPersistence(String persistence) {
        this.persistence = persistence;
        return this;
    }

    /**
     * 
     * @return
     *     The parent_uri
     */
    public String getParentUri() {
        return parentUri;
    }

    /**
     * 
     * @param parentUri
     *     The parent_uri
     */
    public void setParentUri(String parentUri) {
        this.parentUri = parentUri;
    }

    public DCOptions withParentUri(String parentUri) {
        this.parentUri = parentUri;
        return this;
    }
    
    public enum Persistence {

        @SerializedName("transient")
        TRANSIENT("transient"),
        @SerializedName("permanent")
        PERMANENT("permanent");
        private final String value;
        /**
         * Filled in the static block because enum constructors cannot touch static fields; all
         * constants exist when values() runs there.
         */
        private final static Map<String, Persistence> CONSTANTS = new HashMap<String, Persistence>();

        static {
            for (Persistence c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Persistence(String value) {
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
         * Exact, case-sensitive lookup: "transient" gives TRANSIENT, and any other string or null
         * throws IllegalArgumentException with the argument as its message.
         */
        public static Persistence fromValue(String value) {
            Persistence constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Only two duplicate-name policies here; there is no overwrite constant, so
     * fromValue("overwrite") throws.
     */
    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename");
        private final String value;
        private final static Map<String, OnDupName> CONSTANTS = new HashMap<String, OnDupName>();

        static {
            for (OnDupName c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private OnDupName(String value) {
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
         * Exact-match lookup: "error" gives ERROR. For an unknown string the message is that
         * string, but a null argument fails on value.toString() with NullPointerException instead
         * of IllegalArgumentException.
         */
        public static OnDupName fromValue(String value) {
            OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value.toString());
            } else {
                return constant;
            }
        }

    }

}
