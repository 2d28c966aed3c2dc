/*
 * Short model-package names for the search library's Range, CreateDate and Container request
 * types.
 */
package com.adobe.fas.model

import com.adobe.libs.SearchLibrary.uss.request.USSSearchRequest

/** Parts of a search request, shared with the search library's request. */
typealias Range = USSSearchRequest.Range
typealias CreateDate = USSSearchRequest.CreateDate
typealias Container = USSSearchRequest.Container
