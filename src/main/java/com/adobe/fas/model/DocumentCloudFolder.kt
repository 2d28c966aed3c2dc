package com.adobe.fas.model

/**
 * The Document Cloud root is a folder like the system folders.
 */
typealias DocumentCloudFolder = Folder
