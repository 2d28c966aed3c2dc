/*
 * Holds one nullable flag marking whether the user is new.
 */
package com.adobe.fas.model.auth

data class User(
    val new_user : Boolean?
)
