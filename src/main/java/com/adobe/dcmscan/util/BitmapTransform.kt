/*
 * Maps an optional bitmap to an optional bitmap, which may be a different instance.
 */
package com.adobe.dcmscan.util

import android.graphics.Bitmap

interface BitmapTransform {
    fun transform(bitmap: Bitmap?): Bitmap?
}
