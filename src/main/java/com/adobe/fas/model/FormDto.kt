/*
 * Holds a form's page list with optional metadata; only pages and version have no defaults.
 */
package com.adobe.fas.model

data class FormDto (
    val id:String?=null,
    val scanID:String?=null,
    val assetID:String?=null,
    val collectionID:String?=null,
    val pages: List<Pages>,
    val sample:Boolean?=null,
    val cacheVersion:String?=null,
    val sourceParentID:String?=null,
    val cacheModified:Boolean?=null,
    val source:String?=null,
    val version:Int){
    /**
     * Calls each page's own assignElementUuidIfNotSet in list order; an empty list does nothing.
     */
    fun assignElementUuidIfNotSet(){
        pages.forEach {
            it.assignElementUuidIfNotSet()
        }
    }
}
