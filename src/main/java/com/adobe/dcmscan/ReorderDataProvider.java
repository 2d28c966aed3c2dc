/*
 * Holds the pages being reordered as a position-ordered list of ConcreteData, each pairing a page
 * with a fixed id and its cached thumbnail. Ids are assigned in input order starting at 0 and stay
 * with their items as they move, which gives ReorderAdapter stable ids. moveItem rearranges the
 * list when a cell is dragged.
 */
package com.adobe.dcmscan;

import android.graphics.Bitmap;

import com.adobe.dcmscan.document.Page;

import java.util.ArrayList;

public class ReorderDataProvider {
    private ArrayList<ConcreteData> mData = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it change what the adapter shows.
     */
    public ArrayList<ConcreteData> getData() { return mData; }

    public ReorderDataProvider (ArrayList<Page> pages) {
        for (int i = 0; i < pages.size(); i++) {
            int id = mData.size();
            mData.add(new ConcreteData(id, pages.get(i)));
        }
    }

    public int getCount() {
        return mData.size();
    }

    public ConcreteData getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    /**
     * Removes the item, then reinserts it, shifting the items between. Example: [A, B, C, D]
     * moving 0 to 2 becomes [B, C, A, D]. An unchanged position returns false, so no move is
     * recorded.
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return false;
        }

        final ConcreteData item = mData.remove(fromPosition);
        mData.add(toPosition, item);
        return true;
    }

    public static final class ConcreteData {
        private final long mId;
        private Page mPage;
        // Reorder needs an image to display, and it needs the height and width of that image
        private Bitmap mBitmap;
        /**
         * Last stored bitmap size, kept when the bitmap is cleared so a placeholder of that size
         * can be drawn.
         */
        private int mBitmapWidth;
        private int mBitmapHeight;
        private boolean mFinalImage;

        ConcreteData(long id, Page page) {
            mId = id;
            mPage = page;
            mBitmap = null;
            mFinalImage = false;
        }

        public long getId() {
            return mId;
        }
        public Page getPage() { return mPage; }
        public Bitmap getBitmap() { return mBitmap; }
        public void setBitmap(Bitmap bitmap, boolean isFinal) {
            mBitmap = bitmap;
            if (mBitmap == null) {
                // Bitmap cleared - data is no longer final
                mFinalImage = false;
            }
            else {
                // New bitmap replaces the previous one; its size is remembered
                mFinalImage = isFinal;
                mBitmapWidth = mBitmap.getWidth();
                mBitmapHeight = mBitmap.getHeight();
            }
        }
        public int getBitmapWidth() { return mBitmapWidth; }
        public int getBitmapHeight() { return mBitmapHeight; }
        public boolean isFinalImage() { return mFinalImage; }
    }
}
