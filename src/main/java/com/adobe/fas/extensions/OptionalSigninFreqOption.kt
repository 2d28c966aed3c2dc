/*
 * Lists the optional sign-in frequency choices and the text each one shows.
 */
package com.adobe.fas.extensions

enum class OptionalSigninFreqOption(val text: String) {
    PRODUCTION("production"), DEBUG("debug")
}
