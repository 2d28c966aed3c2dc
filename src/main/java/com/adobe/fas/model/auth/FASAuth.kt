/*
 * Pairs mutable access and refresh token strings.
 */
package com.adobe.fas.model.auth

data class FASAuth (
    var accessToken: String,
    var refreshToken: String
)
