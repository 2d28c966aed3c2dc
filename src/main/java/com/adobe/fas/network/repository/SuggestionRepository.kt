/*
 * Wraps a Retrofit-built AutoCompleteService to fetch, add, delete and clear autocomplete
 * suggestions, each exposed as a suspend call. The service is built in init from
 * ApiClientV2.retrofit and rebuilt whenever a new Retrofit is published through onNewRetrofit, so
 * later calls use the latest client. Callers get results as suspend values, as LiveData, or
 * through callback methods that run the request in GlobalScope and pass the Response back on the
 * main thread.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.adobe.fas.model.FasAutoComplete
import com.adobe.fas.model.FasAutoCompleteAddBody
import com.adobe.fas.model.FasAutoCompleteDeleteBody
import com.adobe.fas.network.client.ApiClientV2
import com.adobe.fas.network.service.AutoCompleteService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

class SuggestionRepository() {
    /**
     * Set in init before any method can run, and reassigned by createServices each time a new
     * Retrofit arrives.
     */
    private lateinit var autoCompleteService: AutoCompleteService

    init {
        createServices(ApiClientV2.retrofit)
        // Registering here lets each instance swap in a fresh service whenever ApiClientV2
        // publishes a new Retrofit.
        ApiClientV2.onNewRetrofit.add {
            createServices(it)
        }
    }

    private fun createServices(retrofit: Retrofit) {
        autoCompleteService = retrofit.create(AutoCompleteService::class.java)
    }

    suspend fun getListOfSuggestions() = autoCompleteService.get()

    suspend fun addSuggestions(body: FasAutoCompleteAddBody) =
        autoCompleteService.add(body)

    suspend fun deleteSuggestion(body: FasAutoCompleteDeleteBody) =
        autoCompleteService.delete(body)

    suspend fun deleteAllSuggestion() = autoCompleteService.deleteAll()

    fun getListOfMetaDataLiveData(): LiveData<Response<FasAutoComplete>> {
        // The request starts on the IO dispatcher once the LiveData gains an active observer, and
        // the LiveData emits a single Response.
        return liveData(Dispatchers.IO) {
            emit(getListOfSuggestions())
        }
    }

    fun getSuggestionsWithCallback(onCompleted: (Response<FasAutoComplete>) -> Unit) {
        val scope = GlobalScope
        // The request runs on GlobalScope's default dispatcher, outliving any caller; MainScope
        // delivers the result on the main thread. If the call throws, the exception is caught in
        // that main-thread coroutine and onCompleted is not called.
        val asyncFetchData = scope.async {
            getListOfSuggestions()
        }
        MainScope().launch {
            val response = try {
                asyncFetchData.await()
            } catch (e: Exception) {
                return@launch
            }
            onCompleted.invoke(response)
        }
    }

    fun addSuggestionsWithCallback(
        body: FasAutoCompleteAddBody,
        onCompleted: ((Response<ResponseBody>) -> Unit)? = null
    ) {
        val scope = GlobalScope
        val asyncFetchData = scope.async {
            addSuggestions(body)
        }
        // This await has no catch, so a failed request throws inside this main-thread coroutine;
        // with a null callback the request still runs.
        MainScope().launch {
            onCompleted?.invoke(asyncFetchData.await())
        }
    }

    fun deleteSuggestionWithCallback(
        body: FasAutoCompleteDeleteBody,
        onCompleted: ((Response<ResponseBody>) -> Unit)? = null
    ) {
        val scope = GlobalScope
        val asyncFetchData = scope.async {
            deleteSuggestion(body)
        }
        MainScope().launch {
            onCompleted?.invoke(asyncFetchData.await())
        }
    }

    /**
     * Uses the same pattern as the add and delete callbacks: request in GlobalScope, result on the
     * main thread.
     */
    fun deleteAllSuggestionsWithCallback(
        onCompleted: ((Response<ResponseBody>) -> Unit)? = null
    ) {
        val scope = GlobalScope
        val asyncFetchData = scope.async {
            deleteAllSuggestion()
        }
        MainScope().launch {
            onCompleted?.invoke(asyncFetchData.await())
        }
    }

}
