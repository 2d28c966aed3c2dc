/*
 * Wraps two Retrofit-backed FormService instances, one from each API client, and forwards each
 * form or document request to one of them. Suspend methods return the raw Retrofit Response.
 * Wrappers expose the same calls as LiveData, callbacks or a blocking pair. The services are
 * rebuilt whenever a client announces a new Retrofit, so calls after that go through the new
 * instance. Document deletion and download also go through RepoManager.fileRepo.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.adobe.fas.model.AssetId
import com.adobe.fas.model.CreateFormResponse
import com.adobe.fas.model.DocumentDownloadUrl
import com.adobe.fas.model.FormPageBody
import com.adobe.fas.model.FormRequest
import com.adobe.fas.model.FormResponse
import com.adobe.fas.model.GetFormdataResponse
import com.adobe.fas.network.client.ApiClientV1
import com.adobe.fas.network.client.ApiClientV2
import com.adobe.fas.network.service.FormService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

class FormRepository {
    /**
     * Assigned in init before any request can run, and reassigned by the listeners registered
     * there.
     */
    private lateinit var formServiceV1:FormService
    private lateinit var formServiceV2:FormService

    init{
        createV1Services(ApiClientV1.retrofit)
        // Each client keeps this lambda, which holds a reference to the repository, so later
        // Retrofit changes reach this instance.
        ApiClientV1.onNewRetrofit.add {createV1Services(it)}
        createV2Services(ApiClientV2.retrofit)
        ApiClientV2.onNewRetrofit.add {createV2Services(it)}
    }

    private fun createV1Services(retrofit: Retrofit){
        formServiceV1 = retrofit.create(FormService::class.java)
    }
    private fun createV2Services(retrofit: Retrofit){
        formServiceV2 = retrofit.create(FormService::class.java)
    }
    /**
     * With no argument the page body asks for MAX_PAGE_SIZE, which is 200, not DEFAULT_PAGE_SIZE.
     */
    suspend fun getListOfMetaData(page:FormPageBody = FormPageBody(MAX_PAGE_SIZE)): Response<FormResponse> =
        formServiceV2.getListOfMetaData(page)

    suspend fun getDocumentDownloadUrl(assetId:String): Response<DocumentDownloadUrl> =
        formServiceV1.getDocumentDownloadUrl(assetId)

    /**
     * flattened defaults to 1, and getFormDataLiveData always uses that default.
     */
    suspend fun getFormData(assetId: String, flattened: Int = 1): Response<GetFormdataResponse> =
        formServiceV1.getFormData(assetId, flattened)

    suspend fun createForm(assetId: AssetId): Response<CreateFormResponse> =
        formServiceV2.createForm(assetId)

    suspend fun postFormData(assetId: String, body: FormRequest): Response<Void> =
        formServiceV1.postFormData(assetId,body)

    suspend fun commitFormChanges(assetId: String): Response<Void> =
        formServiceV1.commitFormChanges(assetId)

    /**
     * The remote call runs first and its response is not inspected. If it throws, the local file
     * delete never runs.
     */
    suspend fun deleteDocument(assetId:String){
        formServiceV1.delete(assetId)
        RepoManager.fileRepo.delete(assetId)
    }

    /**
     * The liveData block runs on the IO dispatcher once observed and emits exactly one response.
     */
    fun getListOfMetaDataLiveData(): LiveData<Response<FormResponse>> = liveData(
        Dispatchers.IO
    ) {
        emit(getListOfMetaData())
    }

    fun getDocumentDownloadUrlLiveData(assetId: String): LiveData<Response<DocumentDownloadUrl>> = liveData(
        Dispatchers.IO
    ) {
        emit(getDocumentDownloadUrl(assetId))
    }

    fun getFormDataLiveData(assetId: String): LiveData<Response<GetFormdataResponse>> = liveData(
        Dispatchers.IO
    ) {
        emit(getFormData(assetId))
    }


    @Suppress("DeferredResultUnused")
    fun getCompleteDocument(
        assetId: String,
        onNewFormData:((Response<GetFormdataResponse>)->Unit)?,
        onNewDocument:((ResponseBody?)->Unit)?,
        onCompleted:((ResponseBody?, Response<GetFormdataResponse>)->Unit)?,
        onException:((Exception)->Unit)?
    ) {
        // Both requests start right away and run concurrently on the global scope, not tied to any
        // caller lifecycle.
        val file = GlobalScope.async {
            val docURLResponse = getDocumentDownloadUrl(assetId)
            // The document is null when the URL request fails or has an empty body. A download
            // error instead surfaces from await.
            if(docURLResponse.isSuccessful && docURLResponse.body() != null) {
                RepoManager.fileRepo.downloadFile(docURLResponse.body()!!.uri)
            } else {
                null
            }
        }
        val formData = GlobalScope.async {
            getFormData(assetId)
        }

        // Callbacks run on the main thread once both requests have finished
        MainScope().launch {
            // If either await throws, no success callbacks run and only onException is called.
            // Otherwise they fire in order: document, form data, completed.
            try {
                val document = file.await()
                val formDataResponse = formData.await()
                onNewDocument?.invoke(document)
                onNewFormData?.invoke(formDataResponse)
                onCompleted?.invoke(document,formDataResponse)
            } catch (e: Exception){
                onException?.invoke(e)
            }
        }
    }

    /**
     * Blocks the calling thread until both requests finish. A document error becomes null, but a
     * form data error propagates to the caller.
     */
    fun getCompleteDocumentBlocking(assetId: String): Pair<ResponseBody?, Response<GetFormdataResponse>> {
        val file = GlobalScope.async {
            val docURLResponse = getDocumentDownloadUrl(assetId)
            if(docURLResponse.isSuccessful && docURLResponse.body() != null) {
                RepoManager.fileRepo.downloadFile(docURLResponse.body()!!.uri)
            } else {
                null
            }
        }
        val formData = GlobalScope.async {
            getFormData(assetId)
        }
        return runBlocking {
            // A failed document download yields a null document; form data errors propagate
            val document:ResponseBody? = try {
                file.await()
            } catch(e:Exception){
                null
            }
            // Awaited after the document, so its exception is thrown only after the document step
            // has settled.
            val formDataResponse:Response<GetFormdataResponse> = formData.await()
            Pair(document, formDataResponse)
        }
    }


    @Suppress("DeferredResultUnused")
    fun createFormAsync(
        assetId:AssetId,
        onCompleted: ((Response<CreateFormResponse>) -> Unit)?
    ){
        // The request runs on the global scope while the callback is delivered on the main thread.
        val deferred = GlobalScope.async {
            createForm(assetId)
        }
        MainScope().launch {
            // onCompleted runs only when the request returns a response. An exception is swallowed
            // and the callback is never called.
            runCatching { deferred.await() }.onSuccess { response -> onCompleted?.let { it(response) } }
        }
    }

    fun createFormLiveData(assetId: AssetId): LiveData<Response<CreateFormResponse>> = liveData(
        Dispatchers.IO
    ) {
        emit(createForm(assetId))
    }

    @Suppress("DeferredResultUnused")
    fun postFormDataAsync(assetId:String, body: FormRequest, onCompleted:(()->Unit)?){
        val deferred = GlobalScope.async {
            postFormData(assetId,body)
        }

        // onCompleted runs whether the post succeeds, returns an error status or throws, so
        // callers cannot tell the outcome.
        MainScope().launch {
            runCatching { deferred.await() }
            onCompleted?.invoke()
        }
    }

    @Suppress("DeferredResultUnused")
    fun commitFormChangesAsync(assetId: String, onCompleted: (() -> Unit)?){
        val deferred = GlobalScope.async {
            commitFormChanges(assetId)
        }

        MainScope().launch {
            // As with posting, the result is discarded and onCompleted always runs afterwards.
            runCatching { deferred.await() }
            onCompleted?.invoke()
        }
    }

    @Suppress("DeferredResultUnused")
    fun deleteDocumentAsync(assetId:String){
        // Fire and forget: no callback, and any exception stays inside the discarded Deferred.
        GlobalScope.async {
            deleteDocument(assetId)
        }
    }


    companion object {
        /**
         * Page sizes for FormPageBody. Only MAX_PAGE_SIZE is used by default.
         */
        const val DEFAULT_PAGE_SIZE = 10
        const val MAX_PAGE_SIZE = 200
    }


}
