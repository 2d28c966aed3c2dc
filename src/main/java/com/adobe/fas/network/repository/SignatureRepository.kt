/*
 * Sends signature and initials elements to the signature service and reports the results.
 * Construction builds the service from the current Retrofit and registers a listener, so a newly
 * built Retrofit replaces it. createMultipleSignatures turns each signature or initials element
 * into a Signature and starts one async create request for each one it can build. String content
 * is passed through, while ink content is scaled and rendered to a Base64 PNG.
 * createMultipleSignaturesAsync awaits those requests on the main thread and passes a map of
 * element uuid to response to its callback. The LiveData methods run single requests on the IO
 * dispatcher and emit the response.
 */
package com.adobe.fas.network.repository

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.liveData
import com.adobe.fas.DataStorage.FASDocMetaData
import com.adobe.fas.DataStorage.FASElement
import com.adobe.fas.DataStorage.FASElement.FASElementType
import com.adobe.fas.Util.ViewUtils
import com.adobe.fas.model.CreateSignatureResponse
import com.adobe.fas.model.GetSignatureResponse
import com.adobe.fas.model.Signature
import com.adobe.fas.model.SignatureBuilder
import com.adobe.fas.network.client.ApiClientV1
import com.adobe.fas.network.service.SignatureService
import com.adobe.signature.SignatureUtils
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

class SignatureRepository {
    init {
        createServices(ApiClientV1.retrofit)
        // Every new instance adds another listener, so signatureService follows whichever Retrofit
        // ApiClientV1 most recently built.
        ApiClientV1.onNewRetrofit.add { createServices(it) }
    }

    /**
     * Set by createServices from the init block; it has no initializer, so that earlier assignment
     * stands.
     */
    private lateinit var signatureService: SignatureService
    private fun createServices(retrofit: Retrofit) {
        signatureService = retrofit.create(SignatureService::class.java)
    }

    suspend fun create(signature: Signature): Response<CreateSignatureResponse> =
        signatureService.create(signature)

    suspend fun createMultipleSignatures(
        ctx: Context,
        metaData: FASDocMetaData,
        signatureAndInitials: List<FASElement>,
    ): List<Deferred<Pair<String, Response<CreateSignatureResponse>>>?> {
        // The returned list has one entry per kept element, in input order; the entry is null
        // where no Signature was built.
        return signatureAndInitials.filter { it.type == FASElementType.FASElementTypeSignature || it.type == FASElementType.FASElementTypeInitials  }.map { element ->
            val (data, ink) = (element.content.data).let { value ->
                when (value) {
                    is String -> value to null
                    is ArrayList<*> -> {
                        // The scale comes from the element width, so a rect 250 wide gives 0.25
                        // for scaleInkList.
                        var scale = element.rect.width() / 1000.0f
                        @Suppress("UNCHECKED_CAST")
                        var scaledInk = ViewUtils.scaleInkList(
                            value as ArrayList<ArrayList<Float>>,
                            scale
                        )
                        var bitmap = SignatureUtils
                            .createFreeHandView(
                                scaledInk,
                                element.rect.width().toInt(),
                                element.rect.height().toInt(),
                                element.strokeWidth,
                                ctx
                            )
                            .createBitmap(
                                element.rect.width().toInt(),
                                element.rect.height().toInt()
                            )
                        ByteArrayOutputStream().let { stream ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            // The rendered PNG becomes Base64 data with no line breaks, and the
                            // unscaled input ink list is kept alongside it as the ink.
                            Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP) to value as List<List<Float>>
                        }
                    }
                    else -> null
                }
            } ?: (null to null)
            // Content that is neither a String nor an ArrayList reaches here as (null, null).
            // formID is set only on a built Signature.
            SignatureBuilder.build(data, ink)?.apply {
                formID = metaData.assetId
            }?.let { signature ->
                GlobalScope.async {
                    // The uuid is paired with its response so the results can be matched back to
                    // elements.
                    element.uuid to create(signature)
                }
            }



        }

    }

    /**
     * Emits exactly one response per LiveData activation.
     */
    fun createLiveData(signature: Signature) = liveData(Dispatchers.IO) {
        val response = create(signature)
        emit(response)
    }

    suspend fun get(assetId : String) = signatureService.get(assetId)
    fun getLiveData(assetId : String) = liveData(Dispatchers.IO) {
       emit(get(assetId)) 
    }

    fun createMultipleSignaturesAsync(
        ctx: Context,
        metaData: FASDocMetaData,
        signatureAndInitials: List<FASElement>,
        onCompleted: (Map<String, Response<CreateSignatureResponse>>) -> Unit
    ) {
        // A fresh MainScope is made on each call, so the awaits and onCompleted run on the main
        // dispatcher.
        MainScope().launch{
            val returnMap = mutableMapOf<String, Response<CreateSignatureResponse>>()

            createMultipleSignatures(
                ctx,
                metaData,
                signatureAndInitials
            ).apply {
                // An empty list means no signature or initials elements were given. A list holding
                // only nulls still ends with an empty map.
                if(this.isEmpty()) {
                    onCompleted(emptyMap())
                    return@launch
                }
            }.forEach { job ->
                if(job == null) {
                    // A null entry has no request to await.
                }
                else {
                    // Results are awaited one at a time, in list order. A failed request adds no entry.
                    val result = try { job.await() } catch (e: Exception) { null }
                    // Results without an element id are not added to the map
                    result?.takeIf { it.first != null }?.let {
                        // If two elements share a uuid, the later response overwrites the earlier
                        // one.
                        returnMap[it.first] = it.second
                    }
                }

            }
            // onCompleted runs once, after every entry has been awaited.
            onCompleted(returnMap)

        }

    }
}
