package com.adobe.dcmscan.document

import android.graphics.Bitmap

import com.adobe.dcmscan.util.AsyncTaskEx

/**
 * This class is used to invoke a callback passed to [getProcessedScreenResBitmapAsync].
 */
internal class ProcessedBitmapCallback(private val callback: Page.IProcessingCompleted?) :
    AsyncTaskEx.ITaskCompleted<Bitmap> {
    /**
     * Invoke the callback with the resulting bitmap.
     */
    override fun onTaskCompleted(bitmap: Bitmap?) {
        // A null bitmap is passed through as is; nothing happens without a callback.
        callback?.apply { onProcessingCompleted(bitmap) }
    }
}
