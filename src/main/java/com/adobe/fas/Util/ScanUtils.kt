/*
 * Starts a document scan configured with this app's label, and turns a workflow's output into an
 * intent that asks for the PDF to be displayed. startScan returns the started workflow, or null on
 * failure. createOpenPdfIntent reads the output URI and file name from such a workflow.
 */
package com.adobe.fas.Util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.adobe.dcmscan.ScanConfiguration
import com.adobe.dcmscan.ScanWorkflow
import com.adobe.fas.DocumentBrowser.FASOpenFileDialog

import java.io.File
import java.util.ArrayList
import java.util.Objects

class ScanUtils {
    companion object {
        fun startScan(
            parentActivity: Activity, outputFile: File,
            paths: ArrayList<String>?, landingScreen: ScanConfiguration.ScanComponentLandingScreen
        ): ScanWorkflow? {
            Objects.requireNonNull(parentActivity)
            Objects.requireNonNull(outputFile)
            Objects.requireNonNull(landingScreen)
            var scanWorkFlow: ScanWorkflow? = null
            val pm: PackageManager = parentActivity.packageManager
            // This stays empty if the package lookup fails, and the scan still starts with a blank
            // product name.
            var productName = ""
            try {
                val applicationInfo = pm.getApplicationInfo(parentActivity.packageName, 0)
                productName = pm.getApplicationLabel(applicationInfo).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val builder: ScanConfiguration.Builder = ScanConfiguration.defaultConfig()
                .setProductName(productName)
                .setProductVersion("1.9.3-regular")
                .scanComponentLandingScreen(landingScreen)
                .reviewScreenActionButtonType(ScanConfiguration.ReviewScreenActionButtonType.ATTACH)
            try {
                val scanWorkFlowBundle = ScanWorkflow.createWorkflowAndSetupDocument(
                    -1,
                    false,
                    outputFile,
                    null,
                    builder.build(),
                    paths
                )
                scanWorkFlow = ScanWorkflow.startWorkflow(scanWorkFlowBundle, parentActivity, false)
                // The activity is told about the new scan only when it implements the callback and
                // the workflow started without throwing.
                if (parentActivity is FASOpenFileDialog.ScanWorkFlowCreation) {
                    parentActivity.onNewScan(scanWorkFlow, outputFile)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                scanWorkFlow = null
            }
            return scanWorkFlow
        }

        fun createOpenPdfIntent(workFlow: ScanWorkflow, context: Context): Intent {
            val intent = Intent()
            val pdfFileUri = workFlow.getOutputUri(context)
            // The same URI goes out three ways: as a file path built from its path part, as the
            // intent data and as the document_uri extra.
            intent.putExtra("PDF_FILE_PATH", File(pdfFileUri.path).absolutePath)
            intent.data = pdfFileUri
            intent.putExtra("document_title", workFlow.outputFilename)
            intent.putExtra("document_uri", pdfFileUri)
            intent.action = "com.adobe.scan.ACTION_DISPLAY_PDF"
            return intent
        }
    }
}
