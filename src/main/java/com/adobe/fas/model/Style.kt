/*
 * Text styling values whose Gson names use hyphenated JSON keys, and which can also pass through
 * an Android Parcel. The secondary constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.adobe.fas.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Style(
    @SerializedName("font-family")
    val fontFamily: String? = "helvetica",
    @SerializedName("font-weight")
    val fontWeight: Double? = null,
    @SerializedName("font-size")
    val fontSize: String,
    @SerializedName("letter-spacing")
    val letterSpacing: String?,
    val width: String? = null) : Parcelable {
    /**
     * Arguments are passed explicitly, so a null font family read from the Parcel stays null
     * instead of becoming helvetica. A null fontSize makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fontFamily)
        // writeValue keeps a null weight distinct from a number, which writeDouble could not do.
        parcel.writeValue(fontWeight)
        parcel.writeString(fontSize)
        parcel.writeString(letterSpacing)
        parcel.writeString(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Style> {
        override fun createFromParcel(parcel: Parcel): Style {
            return Style(parcel)
        }

        override fun newArray(size: Int): Array<Style?> {
            return arrayOfNulls(size)
        }
    }
}
