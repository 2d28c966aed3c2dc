/*
 * When get returns null, Retrofit tries the next registered factory, so every call type passes on
 * to the adapters added later.
 */
package com.adobe.fas.network.adapter

import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Call adapter factory the IMS client registers ahead of the RxJava one. The IMS service only has
 * suspend calls answering a Response, which Retrofit adapts itself, so it declines every type.
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null
}
