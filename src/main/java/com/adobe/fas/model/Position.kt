package com.adobe.fas.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A class that stores a position
 * @property top - top position
 * @property left - left position
 * @property baseline - baseline position
 * @constructor Creates Position object
 */
data class Position(
    var top: Double,
    var left: Double,
    var baseline: Double?
) : Parcelable {

    /**
     * Reads top, left, baseline in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()) {
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(top)
        parcel.writeDouble(left)
        // A null baseline is written as 0.0, so after parceling it reads back as 0.0, never null.
        parcel.writeDouble(baseline ?: 0.0)
    }

    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position {
            return Position(parcel)
        }

        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }
}
