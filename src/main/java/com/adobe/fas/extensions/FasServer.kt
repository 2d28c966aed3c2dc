/*
 * Lists the servers offered by the switch-server dialog, shown by constant name.
 */
package com.adobe.fas.extensions

enum class FasServer {
    PRODUCTION, STAGE
}
