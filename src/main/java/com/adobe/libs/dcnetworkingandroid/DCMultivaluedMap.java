package com.adobe.libs.dcnetworkingandroid;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to return the key -> List of values
 *
 *         Purpose of this class is to provide the capability of having multiple values per key and
 *         also to return the List of Values in case of multiple request.
 */

public class DCMultivaluedMap<T, S>
{
    // Initializing multiValued map

    private List<T> keys = new ArrayList<>();
    /**
     * values.get(i) belongs to keys.get(i). Both lists are always added to and removed from
     * together, so the indexes stay aligned.
     */
    private List<List<S>> values = new ArrayList<>();

    /**
     * Package-private, so only this package creates instances.
     */
    DCMultivaluedMap() {
    }

    /*
     * This will only add non duplicates values
     */
    public boolean add(T key, S value) {

        // Checking if Key Exists, if exists add the new value
        if (keys.contains(key)) {
            // A value already present for the key, by equals, is not added again and false is
            // returned.
            if (!values.get(keys.indexOf(key)).contains(value)) {
                return values.get(keys.indexOf(key)).add(value);
            } else {
                return false;
            }
        } else {
            List<S> temp = new ArrayList<>();
            if (keys.add(key) && temp.add(value)) {
                return values.add(temp);
            } else {
                keys.remove(key);
                return false;
            }
        }
    }

    /**
     * A missing key yields a new empty list that is not linked to the map. A present key returns
     * the live list, so editing it changes the map.
     */
    public List<S> get(T key) {
        return (keys.contains(key)) ? values.get(keys.indexOf(key)) : new ArrayList<S>();
    }

    public S getFirst(T key) {
        // Null for a missing key. Stored lists are never empty, since each starts with one value
        // and values are never removed singly.
        return (keys.contains(key)) ? values.get(keys.indexOf(key)).get(0) : null;
    }

    // This will remove an entire key value pair
    public boolean remove(T key) {
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            values.remove(index);
            keys.remove(index);
            return true;
        } else {
            return false;
        }
    }
}
