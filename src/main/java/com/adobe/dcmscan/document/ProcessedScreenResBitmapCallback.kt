package com.adobe.dcmscan.document

import android.graphics.Bitmap

import com.adobe.dcmscan.util.AsyncTaskEx

/**
 * This class is used to invoke a callback passed to [getProcessedScreenResBitmapAsync].
 */
internal class ProcessedScreenResBitmapCallback(
    val page: Page,
    val callback: Page.IProcessingCompleted?
) : AsyncTaskEx.ITaskCompleted<Bitmap> {
    /**
     * Reset mProcessedScreenResImageRendition if no bitmap was produced, otherwise set up the
     * callback for when the downsample completes.
     */
    override fun onTaskCompleted(processedScreenResBitmap: Bitmap?) {
        if (processedScreenResBitmap != null) {
            // The caller's callback runs only after the downsample finishes, and it receives this
            // screen-res bitmap, not the downsampled one.
            page.getDownsampledProcessedBitmapAsync(
                DownsampledBitmapCallback(
                    this,
                    processedScreenResBitmap
                )
            )
        } else {
            // On a null result no downsample starts and the caller's callback is never invoked.
            page.mProcessedScreenResImageRendition.reset()
        }
    }
}
