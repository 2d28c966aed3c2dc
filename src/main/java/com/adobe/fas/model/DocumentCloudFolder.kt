package com.adobe.fas.model

/**
 * The cloud storage root is a folder like the system folders.
 */
typealias DocumentCloudFolder = Folder
