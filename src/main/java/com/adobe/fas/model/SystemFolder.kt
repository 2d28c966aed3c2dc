/*
 * Three optional system folders; any of them may be null.
 */
package com.adobe.fas.model

data class SystemFolder(
    val acroprefs: Folder?,
    val branding: Folder?,
    val forms: Folder?
)
