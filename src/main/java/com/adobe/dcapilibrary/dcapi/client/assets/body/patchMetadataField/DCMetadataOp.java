/*
 * Describes one metadata patch operation as a Gson-mapped pair of an op and a string value; the op
 * is written as "insert" or "delete". The nested Op enum carries its wire string and a reverse
 * lookup. The fluent with* methods mutate and return the same instance.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.patchMetadataField;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCMetadataOp {

    @Expose
    @SerializedName("op")
    private Op op;
    @Expose
    @SerializedName("value")
    private String value;

    /**
     * 
     * @return
     *     The op
     */
    public Op getOp() {
        return op;
    }

    /**
     * 
     * @param op
     *     The op
     */
    public void setOp(Op op) {
        this.op = op;
    }

    public DCMetadataOp withOp(Op op) {
        this.op = op;
        return this;
    }

    /**
     * 
     * @return
     *     The value
     */
    public String getValue() {
        return value;
    }

    /**
     * 
     * @param value
     *     The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    public DCMetadataOp withValue(String value) {
        this.value = value;
        return this;
    }

    public enum Op {

        @SerializedName("insert")
        INSERT("insert"),
        @SerializedName("delete")
        DELETE("delete");
        private final String value;
        /**
         * Filled in the static block rather than in the constructor, because enum constants are
         * built before this field is initialized, so it would still be null there.
         */
        private final static Map<String, Op> CONSTANTS = new HashMap<String, Op>();

        static {
            for (Op c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Op(String value) {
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
         * Exact, case-sensitive lookup: fromValue("delete") returns DELETE, while "DELETE" or null
         * finds no entry and throws IllegalArgumentException carrying that text.
         */
        public static Op fromValue(String value) {
            Op constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
