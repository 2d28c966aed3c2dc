/*
 * Supplies a new ImageRendition built with true on every invocation.
 */
package com.adobe.dcmscan.document

object AutoThumbImageRenditionInitializer : () -> ImageRendition {
    override fun invoke() = ImageRendition(true)
}
