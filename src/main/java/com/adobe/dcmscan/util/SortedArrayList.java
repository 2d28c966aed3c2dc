package com.adobe.dcmscan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An auto-sorting array that supports incremental updates while ignoring unchanged items.
 *
 * It notifies a DataObserver of data changes.
 *
 * @param <E> The item type
 */
public class SortedArrayList<E extends Comparable<? super E>> implements Iterable<E> {

    /**
     * A class that is used to observe changes to the list's underlying data, and implement behavior
     * to accommodate said changes.
     *
     * @param <E> The item type
     */
    public static abstract class DataObserver<E> {

        /**
         * Informs the observer that items were removed from the underlying list.
         * This method is called before actually removing items from the list in order to give
         * observers a chance to receive data from the items before they are removed.
         * @param items A sub-list view of the items to be removed
         */
        public void onItemsWillBeRemoved(List<E> items) {
            // default is a no-op
        }

        /**
         * Informs the observer that items have been removed from the list.
         * The sub-list view from onItemsWillBeRemoved() is no longer valid.
         * @param positionStart The position item at which items were removed
         * @param itemCount Number of items removed
         */
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // default is a no-op
        }

        /**
         * Informs the observer that items have been inserted into the list.
         * @param positionStart The position at which items were inserted
         * @param itemCount Number of items inserted
         */
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // default is a no-op
        }

        /**
         * Informs the observer that the entire underlying data set's contents have changed.
         */
        public void onChanged() {
            // default is a no-op
        }

    }

    /**
     * This list is kept sorted by compareTo at all times, and every binarySearch below relies on
     * that. Items that compare equal are treated as the same item, so add() never stores a
     * duplicate.
     */
    private final ArrayList<E> mSortedList = new ArrayList<E>();
    /**
     * -1 means no update is in progress. During an update the value is the next position to match,
     * from 0 to size().
     */
    private int mInsertionPoint = -1;
    private DataObserver<E> mDataObserver;
    private static final String LOG_TAG = SortedArrayList.class.getName();

    public SortedArrayList() {
        // A no-op observer is installed so notifications never need a null check.
        setDataObserver(null);
    }

    /**
     * Sets the observer that will be notified of data updates in this list.
     *
     * @param observer The data observer (null is acceptable)
     */
    public void setDataObserver(DataObserver<E> observer) {
        if (observer == null) {
            observer = new DataObserver<E>() {};
        }

        mDataObserver = observer;
    }

    /**
     * Get the number of items in this list.
     *
     * @return The item count
     */
    public int size() {
        return mSortedList.size();
    }

    /**
     * Get the item at the given position.
     *
     * @return The item
     */
    public E get(int position) {
        return mSortedList.get(position);
    }

    /**
     * Find the list index for an item.
     *
     * @param item The item to find
     * @return The index of the item if found, or -1
     */
    public int indexOf(E item) {
        // binarySearch returns -(insertion point) - 1 for a missing item, which is always
        // negative, so clamping maps every miss to -1.
        return Math.max(-1, Collections.binarySearch(mSortedList, item));
    }

    /**
     * Returns a reference to the underlying ArrayList<> of items.
     *
     * @return The list
     */
    public ArrayList<E> getList() {
        // Changes made through this reference bypass sorting and observer notifications.
        return mSortedList;
    }

    /**
     * Copies the given list into the underlying list and sort the contents.
     *
     * @param list The list to set
     */
    public void setList(Collection<? extends E> list) {
        mSortedList.clear();
        mSortedList.addAll(list);
        // sort the newly set list so that it is ordered for successive update operations
        Collections.sort(mSortedList);
        mDataObserver.onChanged();
        // Replacing the list also ends any update in progress.
        mInsertionPoint = -1;
    }

    private void onItemInserted(int position) {
        mDataObserver.onItemRangeInserted(position, 1);
    }

    private void onItemsWillBeRemoved(List<E> items) {
        mDataObserver.onItemsWillBeRemoved(items);
    }

    private void onItemRangeRemoved(int positionStart, int positionEnd) {
        if (positionEnd > positionStart) {
            mDataObserver.onItemRangeRemoved(positionStart, positionEnd - positionStart);
        }
    }

    // Get rid of unwanted items once the entry point in the resulting list is found for an update
    private void removeRange(int start, int end) {
        // An empty range (start == end) is allowed, but start must still be a valid index, so it
        // can never equal size().
        if (start < 0 || end < 0 || start >= mSortedList.size() || end > mSortedList.size() || start > end) {
            throw new IllegalStateException(LOG_TAG + ": Range to remove is invalid.");
        }
        if (end > start) {
            // Get sub-list view to remove from
            List<E> subList = mSortedList.subList(start, end);
            // Notify the observer so it can perform necessary actions before removal
            onItemsWillBeRemoved(subList);
            // Now remove the items from the subList (and the underlying list at the same time)
            subList.clear();
            onItemRangeRemoved(start, end);
        }
    }

    /**
     * Prepares the list as the starting point for additions/deletions/moves required to reach
     * a new state.  Finish the changes with endUpdate().
     */
    public void startUpdate() {
        // Matching restarts from the beginning of the current list.
        mInsertionPoint = 0;
    }

    /**
     * Submit the next item in the new list to update.  Used in conjunction with startUpdate()
     * and endUpdate().  It is important that the state of the internal list is already sorted,
     * and this method must be called in sorted order of the new items used in the update.  In this
     * manner, unchanged and similar items can be preserved in the resulting list as a result of
     * the update.
     *
     * @param item The next sequential item in the update
     */
    public void sendUpdateItem(E item) {
        if (mInsertionPoint < 0) {
            throw new IllegalStateException(LOG_TAG + ": Must be in an update in order to send an update item.");
        }
        if (mInsertionPoint > mSortedList.size()) {
            throw new IllegalStateException(LOG_TAG + ": Insertion point outside of allowed range.");
        }
        boolean insertAtCurrentLocation = false;
        if (mInsertionPoint == mSortedList.size()) {
            // Reached the end of the list - append the item
            insertAtCurrentLocation = true;
        } else {
            E currentItem = mSortedList.get(mInsertionPoint);
            // Example: list [A, C, D], insertion point 0, item C. A < C, so A is removed and C,
            // now at index 0, is kept. The next position is 1.
            int compareResult = currentItem.compareTo(item);
            if (compareResult < 0) {
                // Remove anything from the insertion point up to the found item, excluding the item
                int foundIndex = Collections.binarySearch(mSortedList, item);
                if (foundIndex < 0) {
                    // If a negative index was returned, retrieve the insertion index
                    foundIndex = -foundIndex - 1;
                    insertAtCurrentLocation = true;
                }
                removeRange(mInsertionPoint, foundIndex);
            } else if (compareResult > 0) {
                // Insert before the current location
                insertAtCurrentLocation = true;
            }
            // else - the current item already matches - keep it
        }
        // Inserting pushes the current item after the new one, so it is still compared against the
        // next update item.
        if (insertAtCurrentLocation) {
            // Item does not exist - insert item at the current insertion index
            mSortedList.add(mInsertionPoint, item);
            onItemInserted(mInsertionPoint);
        }
        // let the next update cycle be based on the current position, since the
        // previous items should be kept.
        mInsertionPoint++;
    }

    /**
     * Notifies the SortedList that the most-recent series of updates are complete and any
     * unmatched items should be removed.
     */
    public void endUpdate() {
        int remainingIndex = mSortedList.size();
        // Everything past the last matched position had no counterpart in the update and is
        // removed. Without a prior startUpdate(), this only resets the state.
        if (mInsertionPoint >= 0 && mInsertionPoint < remainingIndex) {
            removeRange(mInsertionPoint, remainingIndex);
        }
        mInsertionPoint = -1;
    }

    /**
     * Adds a new item to the underlying ArrayList and invokes necessary notifications.
     * This cannot be called while inside an update (between startUpdate() and endUpdate())
     *
     * @param item The item to add
     */
    public void add(E item) {
        if (mInsertionPoint != -1) {
            throw new IllegalStateException(LOG_TAG + ": Can't insert an item while an update is in progress.");
        }

        int foundIndex = Collections.binarySearch(mSortedList, item);
        // An item that is already present (compareTo == 0) is ignored, and no notification is
        // sent.
        if (foundIndex < 0) {
            // If a negative index was returned, retrieve the insertion index
            foundIndex = -foundIndex - 1;
            mSortedList.add(foundIndex, item);
            onItemInserted(foundIndex);
        }
    }

    /**
     * Implements iteration functionality, which just iterates the internal list. A remove
     * operation, if implemented by the inner-iterator WILL NOT invoke the onItem*Removed
     * callbacks.
     *
     * @return A normal iterator of the internal list
     */
    @Override
    public Iterator<E> iterator() {
        return mSortedList.iterator();
    }
}
