package com.adobe.dcmscan.document

import android.content.Intent
import android.graphics.Bitmap

import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.adobe.dcmscan.ScanContext
import com.adobe.dcmscan.util.AsyncTaskEx

/**
 * This class is used to invoke a callback passed to getDownsampledProcessedBitmapAsync
 */
internal class DownsampledBitmapCallback(
    private val outer: ProcessedScreenResBitmapCallback,
    private val bitmap: Bitmap
) : AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>> {
    /**
     * Invoke the processing callback and broadcast EDGE_DETECTED_FOR_PREVIEW with the page id.
     */
    override fun onTaskCompleted(pair: Pair<Int, Bitmap?>?) {
        // A null pair or a null downsampled bitmap suppresses both the callback and the broadcast.
        if (pair?.second != null) {
            // The caller gets the screen-res bitmap held from earlier, not pair.second.
            outer.callback?.apply { onProcessingCompleted(bitmap) }
            val intent = Intent(Page.EDGE_DETECTED_FOR_PREVIEW)
            intent.putExtra(Page.EDGE_DETECTED_PAGE_ID, outer.page.identifier)
            // LocalBroadcastManager delivers only within this app's process.
            LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(intent)
        }
    }
}
