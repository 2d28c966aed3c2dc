/*
 * Picks a File for a new scan in a Scan folder under the app's internal files directory, named by
 * the scan filename pattern and renamed with a rising counter until no existing file has that
 * path; the file itself is not created.
 */
package com.adobe.libs.scan.extensions

import android.content.Context

import com.adobe.dcmscan.ScanWorkflow
import com.adobe.libs.buildingblocks.utils.BBFileUtils
import com.adobe.libs.scan.R

import java.io.File

class FileExt {

    companion object {

        val SCANNED_FILES_DIR_NAME = "Scan"

        @JvmStatic
        fun getUniqueFile(context: Context): File {
            val filename = ScanWorkflow.generateFileName(context, R.string.scan_filename_pattern)
            // put in the scan directory in the app's private internal storage
            val scanDir = File(context.filesDir, SCANNED_FILES_DIR_NAME)
            if (!scanDir.exists()) {
                scanDir.mkdir()
            }

            var file = File(scanDir, filename)
            // Every rename starts from this first path with counts 1, 2 and so on, so suffixes
            // don't pile onto earlier candidates.
            val filePath = file.path
            var fileCount = 1
            while (file.exists()) {
                file = File(BBFileUtils.getRenamedFilePath(filePath, fileCount))
                fileCount++
            }

            return file
        }
    }
}
