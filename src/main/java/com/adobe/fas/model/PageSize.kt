package com.adobe.fas.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A class to store pageSize height and pageSize width
 * @property h - Height of the page
 * @property w - Width of the page
 */
data class PageSize(
        var h: Int,
        var w: Int): Parcelable {
    /**
     * Reads h then w, the order writeToParcel writes them; changing either side alone swaps height
     * and width.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(h)
        parcel.writeInt(w)
    }

    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageSize> {
        override fun createFromParcel(parcel: Parcel): PageSize {
            return PageSize(parcel)
        }

        override fun newArray(size: Int): Array<PageSize?> {
            return arrayOfNulls(size)
        }
    }
}
