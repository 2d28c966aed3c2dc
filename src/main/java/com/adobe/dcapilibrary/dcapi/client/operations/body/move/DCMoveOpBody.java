/*
 * Builds the JSON request body for a move operation, which Gson serializes. The body holds a
 * source, a target and a policy for duplicate names, and each field is written under the
 * snake_case key in its @SerializedName. A field's setter and its with-method assign the same
 * value, and the with-method returns this so calls can be chained. The nested OnDupName enum pairs
 * each constant with its wire string.
 */
package com.adobe.dcapilibrary.dcapi.client.operations.body.move;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCMoveOpBody {
    @SerializedName("source")
    @Expose
    private DCSource source;
    @SerializedName("target")
    @Expose
    private DCTarget target;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;

    public DCSource getSource() {
        return source;
    }

    public void setSource(DCSource source) {
        this.source = source;
    }

    public DCMoveOpBody withSource(DCSource source) {
        this.source = source;
        return this;
    }

    public DCTarget getTarget() {
        return target;
    }

    public void setTarget(DCTarget target) {
        this.target = target;
    }

    public DCMoveOpBody withTarget(DCTarget target) {
        this.target = target;
        return this;
    }

    public OnDupName getOnDupName() {
        return onDupName;
    }

    public void setOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCMoveOpBody withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename");
        private final String value;
        /**
         * Reverse index from wire string to constant. The static block fills it once at class
         * load, so it holds one entry per constant.
         */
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
         * Looks up a constant by its exact wire string. For example, "auto_rename" gives
         * AUTO_RENAME, while any unknown string, or null, finds no entry and throws
         * IllegalArgumentException with that value as the message.
         */
        public static OnDupName fromValue(String value) {
            OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
