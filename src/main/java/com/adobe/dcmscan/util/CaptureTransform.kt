/*
 * Prepares a captured camera bitmap. It rotates the bitmap, keeps a mutable RGB_565 copy in
 * animationBitmap for the capture animation, and frames the result in black with a width scaled
 * against the preview size.
 */
package com.adobe.dcmscan.util

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.util.Size

/**
 * Specialized transform object used to handle the camera animation
 */
class CaptureTransform(val rotation: Int, val previewSize: Size) :
    BitmapTransform {
    val LOG_TAG = "CaptureTransform"

    var animationBitmap: Bitmap? = null

    /**
     * Rotates the bitmap if needed, keeps a copy for the animation and frames it.
     */
    override fun transform(bitmap: Bitmap?): Bitmap? {
        var ret: Bitmap? = bitmap
        // A null input is returned as null, and animationBitmap keeps its previous value.
        if (bitmap != null) {
            // Ratio of the preview's short side to the bitmap's short side. For example, 1080 /
            // 3024 gives about 0.357, so the frame uses its inverse, 2.8. Rotation does not change
            // the short side.
            val previewScale =
                Math.min(previewSize.width, previewSize.height).toFloat() / Math.min(
                    bitmap.width,
                    bitmap.height
                )

            if (rotation != 0) {
                ret = Helper.rotateBitmap(bitmap, rotation)
            }

            try {
                // The copy is taken before framing, so it has no frame. If the copy throws, even
                // with out of memory, the failure is logged and animationBitmap keeps its previous
                // value.
                animationBitmap = ret?.copy(Bitmap.Config.RGB_565, true)
            } catch (e: Exception) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
            } catch (e: OutOfMemoryError) {
                ScanLog.e(LOG_TAG, "animationBitmap out of memory", e)
            }
            ret?.let { Helper.frameBitmap(it, Color.BLACK, 1 / previewScale) }
        }

        return ret
    }
}
