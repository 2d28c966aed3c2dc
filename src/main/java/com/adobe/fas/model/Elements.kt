/*
 * Describes one placed form element (size, position, kind, styling and identifiers) and carries it
 * between Android components through Parcel. writeToParcel and the Parcel constructor must stay in
 * lockstep: they write and read the same seventeen values in the same order, with booleans as
 * single bytes and the Type enum as its ordinal. Type groups the finer FASElementType kinds into
 * four coarse kinds. toElementType goes back the other way using the element id or the text letter
 * spacing, so the round trip is not one-to-one.
 */
package com.adobe.fas.model

import android.os.Parcel
import android.os.Parcelable
import com.adobe.fas.DataStorage.FASElement.FASElementType
import java.util.UUID

data class Elements(
        val height: Double,
        val width: Double,
        val isComb: Boolean,
        val isFixedSize: Boolean,
        val hasNonRoman: Boolean? = null,
        val language: String? = null,
        val position: Position,
        val type: Type,
        val id: String,
        val fid: String? = null,
        val candidateId: String? = null,
        val styles: String? = null,
        val ui: String? = null,
        val lastLetterSpacing: String? = null,
        val style: Style? = null,
        val flattened: Boolean? = false,
        @Transient
        var uuid: String? = null
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. hasNonRoman and flattened come back as
     * false, never null, when they were null on write.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readParcelable<Position>(Position::class.java.classLoader)!!,
            Type.values()[parcel.readInt()],
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable<Style>(Style::class.java.classLoader),
            parcel.readByte() != 0.toByte(),
            parcel.readString()
    )

    enum class Type {
        annotationImage,
        textfield,
        signature,
        initials;

        companion object {
            /**
             * Comb and plain text both collapse to textfield, and five shapes collapse to
             * annotationImage, so the exact kind can only be recovered through toElementType.
             */
            fun fromElementType(type: FASElementType): Type {
                return when (type) {
                    FASElementType.FASElementTypeDisc,
                    FASElementType.FASElementTypeCross,
                    FASElementType.FASElementTypeCheckmark,
                    FASElementType.FASElementTypeRoundRect,
                    FASElementType.FASElementTypeLine -> annotationImage

                    FASElementType.FASElementTypeSignature -> signature
                    FASElementType.FASElementTypeInitials -> initials
                    FASElementType.FASElementTypeCombField,
                    FASElementType.FASElementTypeText -> textfield
                }
            }
        }
    }

    /**
     * Keeps an existing uuid, so repeated calls leave the element's identifier stable.
     */
    fun assignUuidIfNotSet() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
        }
    }

    fun toElementType(): FASElementType? {
        var elementType: FASElementType? = null
        when (this.type) {
            Type.annotationImage -> {
                // For images the id names the shape; an id outside these five leaves the result
                // null.
                when (this.id) {
                    "roundrect" -> elementType = FASElementType.FASElementTypeRoundRect
                    "x" -> elementType = FASElementType.FASElementTypeCross
                    "dot" -> elementType = FASElementType.FASElementTypeDisc
                    "line" -> elementType = FASElementType.FASElementTypeLine
                    "check" -> elementType = FASElementType.FASElementTypeCheckmark
                }
            }
            Type.textfield -> {
                //when the textfield has no letterSpacing or a letterSpacing of 0px, we can asumme this is just a "normal" textfield
                //any other letterspacing is treated as a FASElementTypeCombField
                elementType = if (this.style?.letterSpacing != null && this.style.letterSpacing?.substringBefore("px")?.toFloatOrNull() != 0f) {
                    FASElementType.FASElementTypeCombField
                } else {
                    FASElementType.FASElementTypeText
                }
            }
            Type.signature -> elementType = FASElementType.FASElementTypeSignature
            Type.initials -> elementType = FASElementType.FASElementTypeInitials
        }

        return elementType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(height)
        parcel.writeDouble(width)
        parcel.writeByte(if (isComb) 1 else 0)
        parcel.writeByte(if (isFixedSize) 1 else 0)
        // nullable flags are stored as a single byte, null is written as false
        parcel.writeByte(if (hasNonRoman == true) 1 else 0)
        parcel.writeString(language)
        parcel.writeParcelable(position, flags)
        // Stored as an ordinal and read back by indexing Type.values(), so reordering or inserting
        // enum constants changes what existing parcels decode to.
        parcel.writeInt(type.ordinal)
        parcel.writeString(id)
        parcel.writeString(fid)
        parcel.writeString(candidateId)
        parcel.writeString(styles)
        parcel.writeString(ui)
        parcel.writeString(lastLetterSpacing)
        parcel.writeParcelable(style, flags)
        parcel.writeByte(if (flattened == true) 1 else 0)
        // Written explicitly, so uuid survives a Parcel round trip even though it is marked
        // @Transient.
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Elements> {
        override fun createFromParcel(parcel: Parcel): Elements {
            return Elements(parcel)
        }

        override fun newArray(size: Int): Array<Elements?> {
            return arrayOfNulls(size)
        }
    }

}
