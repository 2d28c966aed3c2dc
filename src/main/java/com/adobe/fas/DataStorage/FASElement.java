/*
 * Holds one placed item on a form page as a record Gson can save: its kind, rectangle, content and
 * layout measures. Each field has a fixed JSON key and a @Since version; flattened was added at
 * version 2.0, and everything else at 1.0. The enum turns each kind into the id string used by the
 * server.
 */
package com.adobe.fas.DataStorage;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Set;
import java.util.UUID;

import kotlin.collections.SetsKt;

public class FASElement {

    //ROUNDRECT and LINE elements are not supported
    public static Set<FASElementType> unsupportedElementType = SetsKt.hashSetOf(
            FASElementType.FASElementTypeLine,
            FASElementType.FASElementTypeRoundRect
    );

    public enum FASElementType {
        FASElementTypeText,
        FASElementTypeSignature,
        FASElementTypeInitials,
        FASElementTypeCheckmark,
        FASElementTypeCross,
        FASElementTypeDisc,
        FASElementTypeCombField,
        FASElementTypeLine,
        FASElementTypeRoundRect;

        /**
         * generate fasServer element type id's for an element type
         * @return id as a string representation for an element type
         */
        public String toFasServerId() {
            // Text and comb fields share "textfield". Signature and Initials fall to default and
            // get a new random UUID on every call, so two calls return different strings.
            switch (this) {
                case FASElementTypeText:
                case FASElementTypeCombField:
                    return "textfield";
                case FASElementTypeCheckmark:
                    return "check";
                case FASElementTypeCross:
                    return "x";
                case FASElementTypeDisc:
                    return "dot";
                case FASElementTypeRoundRect:
                    return "roundrect";
                case FASElementTypeLine:
                    return "line";
                default:
                    return UUID.randomUUID().toString();
            }
        }
    }

    /**
     * Defaults to Text when no kind is given.
     */
    @SerializedName("type")
    @Since(1.0)
    private FASElementType mType = FASElementType.FASElementTypeText;

    /**
     * isDirty has no annotations; Gson still writes it under its own name, since only transient
     * fields are skipped.
     */
    public boolean isDirty;

    /**
     * Null until assigned, for example by FASDocument.assignUuidToAllElementsIfNull. Gson writes
     * it as "uuid".
     */
    public String uuid;

    @SerializedName("rect")
    @Since(1.0)
    private RectF mRect = null;

    @SerializedName("font_size")
    @Since(1.0)
    private float mSize = 0;

    @SerializedName("content")
    @Since(1.0)
    private FASElementContent mContent = null;

    @SerializedName("max_width")
    @Since(1.0)
    private float mMaxWidth = 0;

    @SerializedName("min_width")
    @Since(1.0)
    private float mMinWidth = 0;

    @SerializedName("horizontal_padding")
    @Since(1.0)
    private float mHorizontalPadding = 0;

    @SerializedName("vertical_padding")
    @Since(1.0)
    private float mVerticalPadding = 0;

    @SerializedName("stroke_width")
    @Since(1.0)
    private float mStrokeWidth = 0;

    @SerializedName("letter_space")
    @Since(1.0)
    private float mLetterSpace = 0;

    /**
     * Read and written only when Gson runs at version 2.0 or higher. JSON without this key leaves
     * it false.
     */
    @SerializedName("flattened")
    @Since(2.0)
    private boolean flattened;

    public FASElement(FASElementType type) {
        mType = type;
    }

    public FASElementType getType() {
        return mType;
    }

    public void setRect(RectF rect) {
        mRect = rect;
    }

    public RectF getRect() {
        return mRect;
    }

    public void setContent(FASElementContent content) {
        mContent = content;
    }

    public FASElementContent getContent() {
        return mContent;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }

    public void setMaxWidth(float width) {
        mMaxWidth = width;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }

    public void setMinWidth(float width) {
        mMinWidth = width;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    public void setHorizontalPadding(float padding) {
        mHorizontalPadding = padding;
    }

    public float getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public void setVerticalPadding(float padding) {
        mVerticalPadding = padding;
    }

    public float getVerticalPadding() {
        return mVerticalPadding;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setLetterSpace(float space) {
        mLetterSpace = space;
    }

    public float getLetterSpace() {
        return mLetterSpace;
    }

    public boolean isFlattened() {
        return flattened;
    }

    public void setFlattened(boolean flattened) {
        this.flattened = flattened;
    }
}
