/*
 * Wraps two Retrofit service interfaces in suspend calls and in callback or LiveData helpers that
 * fetch, download, rename, delete and upload form files. Construction fills the two lateinit
 * service fields from FileClient and File2Client, and each field is replaced when its client
 * publishes a new Retrofit instance, so calls go through the service built last. The thumbnail and
 * rename helpers start requests on GlobalScope and handle the results in a MainScope coroutine.
 * The upload flow chains a PDF upload task, signature creation, a form-data post and a commit,
 * then reports the new asset id, or null, through LiveData.
 */
package com.adobe.fas.network.repository

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.adobe.fas.DataStorage.FASDocMetaData
import com.adobe.fas.DataStorage.FASDocument
import com.adobe.fas.Document.FasUploadCallback
import com.adobe.fas.Document.FasUploadPdfAsyncTask
import com.adobe.fas.model.CreateFormResponse
import com.adobe.fas.model.Form
import com.adobe.fas.model.FormRequest
import com.adobe.fas.network.client.File2Client
import com.adobe.fas.network.client.FileClient
import com.adobe.fas.network.service.File2Service
import com.adobe.fas.network.service.FileService
import com.adobe.fas.network.service.RenameBody
import com.adobe.libs.services.utils.SVConstants

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit

class FileRepository {

    /**
     * Used by get, downloadFile, rename, delete and getBaseUris, so all of them follow the latest
     * FileClient Retrofit.
     */
    private lateinit var fileService: FileService
    /**
     * Only upload goes through this V2 service.
     */
    private lateinit var file2Service: File2Service

    init {
        // Services are rebuilt whenever a client publishes a new Retrofit instance
        createServices(FileClient.retrofit)
        FileClient.onNewRetrofit.add { createServices(it) }
        createV2Services(File2Client.retrofit)
        File2Client.onNewRetrofit.add { createV2Services(it) }
    }

    private fun createServices(retrofit: Retrofit) {
        fileService = retrofit.create<FileService>(FileService::class.java)
    }

    private fun createV2Services(retrofit: Retrofit) {
        file2Service = retrofit.create<File2Service>(File2Service::class.java)
    }

    suspend fun get(assetId: String) = fileService.get(assetId)

    suspend fun downloadFile(url: String): ResponseBody = fileService.downloadFile(url)

    suspend fun rename(assetId: String, body: RenameBody) = fileService.rename(assetId, body)

    suspend fun delete(assetId: String) = fileService.delete(assetId)

    suspend fun upload(metadata: RequestBody, file: MultipartBody.Part) = file2Service.uploadNewDoc(metadata, file)

    suspend fun getBaseUris() = fileService.getBaseUris()

    /**
     * When the LiveData becomes active, it emits the single response from get on the IO
     * dispatcher.
     */
    fun getLiveData(assetId: String) = liveData(Dispatchers.IO) {
        emit(get(assetId))
    }

    fun getThumbnails(
        forms: List<Form>,
        onNewResponse: (form: Form, body: Bitmap) -> Unit,
        onNewException: (Exception) -> Unit,
        onCompleted: () -> Unit
    ) {
        // All fetches start at once, before any is awaited, but results are read in list order: a
        // slow first form holds back callbacks for later forms that have already finished.
        val requests = forms.map { GlobalScope.async { Pair(it, get(it.assetID)) } }
        MainScope().launch {
            for (request in requests) {
                try {
                    val (form, body) = request.await()
                    val decodedBitmap = BitmapFactory.decodeStream(body.byteStream())
                    onNewResponse(form, decodedBitmap)
                } catch (e: Exception) {
                    // A failure on one form is reported and the loop moves to the next form.
                    // onCompleted therefore runs once after every request has settled, and at once
                    // for an empty list.
                    onNewException(e)
                }
            }
            onCompleted()
        }
    }

    fun downloadFileLiveData(url: String) = liveData(Dispatchers.IO) {
        emit(downloadFile(url))
    }

    fun renameAsync(assetId: String, body: RenameBody, onCompleted: (() -> Unit)?) {
        val request = GlobalScope.async { rename(assetId, body) }

        MainScope().launch {
            // If rename throws, await rethrows here; the failure is caught and onCompleted is not invoked.
            try {
                request.await()
                onCompleted?.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun uploadDocAndElementsLiveDataNoTransient(
        file: File,
        application: Application,
        meta: FASDocMetaData,
        doc: FASDocument
    ): LiveData<String?> {
        // Gets one value per upload: the new asset id if every step succeeds, otherwise null from
        // the first step that fails.
        val data = MutableLiveData<String?>()
        FasUploadPdfAsyncTask(application, file, object: FasUploadCallback {
            override fun onSuccess(response: Response<CreateFormResponse>) {
                // onSuccess is called with the raw HTTP response, so an error status or a missing
                // body still has to be checked here.
                GlobalScope.launch {
                    if (!response.isSuccessful || response.body() == null) {
                        data.postValue(null)
                        return@launch
                    }

                    val assetId = response.body()!!.formId

                    // The id is stored in meta before signatures and form data are built, because
                    // both steps receive meta.
                    meta.assetId = assetId

                    // An empty element list becomes null, so the signature repository is not
                    // called and signatureData falls back to an empty map.
                    val elements = doc.signatureAndInitialElements.takeIf { it.isNotEmpty() }
                    val signatureData =
                        elements?.let {
                            val deferredSignatures = RepoManager.signatureRepo.createMultipleSignatures(application, meta, it)
                            // Null deferreds and results whose first value is null are dropped. If
                            // two results share a key, associate keeps the later one.
                            deferredSignatures.mapNotNull { it?.await() }
                                .filter { it.first != null }
                                .associate { it.first to it.second }
                        } ?: emptyMap()

                    val postDataResponse = RepoManager.formRepo.postFormData(
                        assetId,
                        FormRequest.fromFasDoc(application, signatureData, meta, doc)
                    )
                    // A failed form-data post stops the flow here, so the commit below is never
                    // requested.
                    if (!postDataResponse.isSuccessful) {
                        data.postValue(null)
                        return@launch
                    }

                    // The commit runs on the Default dispatcher. Its response alone decides
                    // whether the id or null is posted.
                    val commitChangesResponse = withContext(Dispatchers.Default) {
                        RepoManager.formRepo.commitFormChanges(assetId)
                    }

                    if (commitChangesResponse.isSuccessful) {
                        data.postValue(assetId)
                    } else {
                        data.postValue(null)
                    }
                }
            }

            // Upload failure and cancellation also post null, so observers get an answer on every
            // path.
            override fun onFailure(result: SVConstants.CLOUD_TASK_RESULT?) {
                data.postValue(null)
            }

            override fun onCancel() {
                data.postValue(null)
            }
        }).taskExecute()
        return data
    }
}
