/*
 * Holds a named group of personal-data elements in insertion order and finds them by label. Every
 * lookup, update and removal scans from the front and acts only on the first element whose
 * contains(label) is true, so when two elements match the same label, the later ones are never
 * reached by label. Callers can also walk the elements by position with getDataElement and
 * getSize.
 */
package com.adobe.fas.PersonalData;

import java.io.Serializable;
import java.util.ArrayList;

public class FASPersonalDataSection implements Serializable {

    /**
     * Duplicates are allowed. Order is the order of addDataElement calls, less any removals.
     */
    private ArrayList<FASPersonalDataElement> mElement = new ArrayList<>();
    private String mGroupName;

    public FASPersonalDataSection(String groupName) {
        mGroupName = groupName;
    }

    public FASPersonalDataElement getDataElement(int index) {
        return mElement.get(index);
    }

    public void addDataElement(FASPersonalDataElement element) {
        mElement.add(element);
    }

    /**
     * Removes at most one element, the first match, and ignores a null label. The break matters:
     * remove(i) shifts the next element into slot i, so going on would skip it.
     */
    public void removeElement(String elementLabel) {
        if (elementLabel == null)
            return;
        for (int i = 0; i < mElement.size(); i++) {
            if (mElement.get(i).contains(elementLabel)) {
                mElement.remove(i);
                break;
            }
        }
    }

    public int getSize() {
        return mElement.size();
    }

    /**
     * Null means no element matched. Unlike contains, a null label is not screened here and is
     * passed on to each element's contains.
     */
    public Object getValue(String labelName) {
        for (int i = 0; i < mElement.size(); i++) {
            if (mElement.get(i).contains(labelName)) {
                return mElement.get(i).getElementValue();
            }
        }
        return null;
    }

    public boolean contains(String labelName) {
        if (labelName == null)
            return false;
        for (int i = 0; i < mElement.size(); i++) {
            if (mElement.get(i).contains(labelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False means nothing matched and nothing was changed; no element is added.
     */
    public boolean setValue(String labelName, Object value) {
        for (int i = 0; i < mElement.size(); i++) {
            if (mElement.get(i).contains(labelName)) {
                mElement.get(i).setElementValue(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first element matching oldLabelName gets the new label and value, both in one step.
     */
    public boolean setLabelAndValue(String oldLabelName, String newLabelName, Object value) {
        for (FASPersonalDataElement e : mElement) {
            if (e.contains(oldLabelName)) {
                e.setElementLabel(newLabelName);
                e.setElementValue(value);
                return true;
            }
        }
        return false;
    }

    public String getGroupName() {
        return mGroupName;
    }
}
