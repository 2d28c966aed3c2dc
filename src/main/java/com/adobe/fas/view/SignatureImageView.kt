/*
 * Image view whose measured size comes from the caller and not from its layout: setLayoutParams
 * stores a width and height, and onMeasure turns them into EXACTLY specs, so the view measures 0
 * by 0 until that method runs.
 */
package com.adobe.fas.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class SignatureImageView : ImageView {

    /**
     * Width and height in pixels used by onMeasure, in place of the parent's specs.
     */
    private var mWidth = 0
    private var mHeight = 0


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY)
        )
    }

    fun setLayoutParams(width: Int, height: Int) {
        mWidth = width
        mHeight = height
        // Requesting layout makes onMeasure run again with the new size, and invalidate redraws
        // the image.
        requestLayout()
        invalidate()
    }

}
