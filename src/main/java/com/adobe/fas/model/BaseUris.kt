package com.adobe.fas.model

/**
 * The same base_uris answer as the file service's.
 */
typealias BaseUris = UriResponse
