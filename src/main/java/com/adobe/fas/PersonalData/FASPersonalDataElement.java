/*
 * Holds a type fixed at construction, with a label and a value that can change. getKey and
 * contains both go by the label, so renaming an element changes its key.
 */
package com.adobe.fas.PersonalData;

import java.io.Serializable;

/**
 * One labelled value of the personal data. The label is also the element's key in the stored
 * profile.
 */
public class FASPersonalDataElement implements Serializable {

    public enum FASPersonalDataType {
        FASString, FASNumber, FASPhoneNumber, FASDate
    }

    private final FASPersonalDataType mType;
    private String mLabel;
    /**
     * Typed Object: the constructor stores a String, but setElementValue takes any value, and
     * readers call toString on it.
     */
    private Object mValue;
    private int mViewId;

    public FASPersonalDataElement(FASPersonalDataType type, String label, String value) {
        mType = type;
        mLabel = label;
        mValue = value;
    }

    public String getElementLabel() {
        return mLabel;
    }

    public void setElementLabel(String label) {
        mLabel = label;
    }

    public Object getElementValue() {
        return mValue;
    }

    public void setElementValue(Object value) {
        mValue = value;
    }

    public FASPersonalDataType getElementType() {
        return mType;
    }

    public String getKey() {
        return mLabel;
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    public boolean contains(String label) {
        // False for a null label, even when the query is null.
        return mLabel != null && mLabel.equals(label);
    }
}
