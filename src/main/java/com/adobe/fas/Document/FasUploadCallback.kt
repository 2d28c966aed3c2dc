package com.adobe.fas.Document

import com.adobe.fas.model.CreateFormResponse
import com.adobe.libs.services.utils.SVConstants
import retrofit2.Response

/**
 * Outcome of a pdf upload; onSuccess arrives only after a form has been created from the uploaded
 * asset.
 */
interface FasUploadCallback {
    /**
     * Called with the create-form response after the pdf was uploaded
     */
    fun onSuccess(fasResponse: Response<CreateFormResponse>)

    /**
     * Error uploading pdf
     */
    fun onFailure(error: SVConstants.CLOUD_TASK_RESULT?)

    /**
     * The upload was cancelled
     */
    fun onCancel()
}
