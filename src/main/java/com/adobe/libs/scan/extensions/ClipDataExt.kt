/*
 * Collects a file path for each ClipData item's URI, keeping the items' order and dropping items
 * whose path comes back null or empty.
 */
package com.adobe.libs.scan.extensions

import android.content.ClipData
import android.text.TextUtils

import com.adobe.dcmscan.util.PhotoLibraryHelper

fun ClipData.getImagePaths(): List<String> {
    val list = ArrayList<String>()

    for (i in 0 until this@getImagePaths.itemCount) {
        val path = this@getImagePaths.getItemAt(i)?.let {
            PhotoLibraryHelper.getFilePath(
                it.uri,
                24000000
            )
        }
        // Null and empty results are skipped here, so the non-null assertion below cannot throw.
        if (!TextUtils.isEmpty(path)) {
            list.add(path!!)
        }
    }

    return list
}
