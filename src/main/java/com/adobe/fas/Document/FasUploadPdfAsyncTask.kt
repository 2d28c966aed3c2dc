/*
 * Uploads a local PDF as a permanent cloud asset through the block-upload API, then creates a form
 * from the returned asset ID and passes the create-form response to the optional
 * FasUploadCallback. The task registers itself as the base task's upload listener, so upload
 * results come back through this class before they reach the caller.
 */
package com.adobe.fas.Document

import android.app.Application
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCOptions
import com.adobe.fas.model.AssetId
import com.adobe.fas.network.repository.RepoManager
import com.adobe.fas.network.service.FasUploadAssetAsync
import com.adobe.fas.network.service.blockupload.FasBlockUploadApi
import com.adobe.libs.services.asynctask.SVBlueHeronFileEntry
import com.adobe.libs.services.asynctask.SVBlueHeronUploadAssetAsyncTask
import com.adobe.libs.services.blockUpload.SVBlockUploadAPI
import com.adobe.libs.services.utils.SVConstants
import java.io.File

class FasUploadPdfAsyncTask(application: Application, fileToUpload: File, val callback: FasUploadCallback?) :
  FasUploadAssetAsync(
    application, fileToUpload.absolutePath, false, DCOptions.Persistence.PERMANENT, null, null,
    FasBlockUploadApi() as SVBlockUploadAPI
  ), SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback {

  init {
    // Without this assignment the base task has no listener, and the upload callbacks below are
    // never reached.
    mUploadAssetCallback = this
  }

  override fun onProgressUpdate(progress: Int) {

  }

  override fun onSuccess(blueHeronFileEntry: SVBlueHeronFileEntry?) {
    // A null entry, a null asset ID or an empty ID stops here: no form is created and the caller's
    // callback is not invoked.
    blueHeronFileEntry?.assetID?.takeIf { it.isNotEmpty() }?.let {
      RepoManager.formRepo.createFormAsync(AssetId(it)) {
        callback?.onSuccess(it)
      }
    }
  }

  override fun onFailure(errorEnum: SVConstants.CLOUD_TASK_RESULT?, errorCode: Int, errorMessage: String?) {
    // Only the result enum is passed on; the numeric code and the message go no further.
    callback?.onFailure(errorEnum)

  }

  override fun onCancelled() {
    super.onCancelled()
    callback?.onCancel()
  }

  override fun onAutoUploadComplete(
    fileName: String,
    filePath: String,
    entryResult: SVConstants.CLOUD_TASK_RESULT,
    errorCode: Int,
    errorMessage: String
  ) {

  }

  override fun onPreExecute() {
    super.onPreExecute()
  }
}
