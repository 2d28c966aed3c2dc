/*
 * Reads the response body's whole text as JSON into SystemFolderResponse, using one shared Gson
 * instance.
 */
package com.adobe.fas.extensions

import com.adobe.fas.model.SystemFolderResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody

private val gson: Gson = GsonBuilder().create()

fun ResponseBody.toSystemFolder(): SystemFolderResponse? {
    return gson.fromJson(string(), SystemFolderResponse::class.java)
}
