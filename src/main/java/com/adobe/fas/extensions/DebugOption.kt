/*
 * Lists the debug dialog choices, each with the label the spinner shows.
 */
package com.adobe.fas.extensions

enum class DebugOption(val text: String) {
    SWITCH_SERVER("Switch Server"),
    OPTIONAL_SIGN_IN_CONFIG("Config optional Sign in")
}
