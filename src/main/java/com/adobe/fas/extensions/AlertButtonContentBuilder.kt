/*
 * Collects button labels and click handlers as the receiver of a DSL block;
 * AlertDialogContentBuilder runs the caller's setup on it and then reads the internal fields to
 * add buttons. Resource-id overloads resolve text through ctx immediately. Repeating a setter
 * keeps only the last label and handler.
 */
package com.adobe.fas.extensions

import android.content.Context

class AlertButtonContentBuilder(val ctx: Context) {
    /**
     * Has no text field; the dialog builder labels it with its own ok string as a positive button.
     */
    internal var ok: (() -> Unit)? = null
    internal var positive: (() -> Unit)? = null
    internal var positiveText: String? = null
    internal var negative: (() -> Unit)? = null
    internal var negativeText: String? = null
    internal var neutral: (() -> Unit)? = null
    internal var neutralText: String? = null

    fun ok(clicked: () -> Unit) {
        ok = clicked
    }

    /**
     * getString runs at call time, so an unknown resource id throws here rather than when the
     * dialog is built.
     */
    fun positive(textRes: Int, clicked: () -> Unit) {
        positiveText = ctx.getString(textRes)
        positive = clicked
    }

    fun positive(text: String, clicked: () -> Unit) {
        positiveText = text
        positive = clicked
    }

    fun negative(textRes: Int, clicked: () -> Unit) {
        negativeText = ctx.getString(textRes)
        negative = clicked
    }

    fun negative(text: String, clicked: () -> Unit) {
        negativeText = text
        negative = clicked
    }

    fun neutral(textRes: Int, clicked: () -> Unit) {
        neutralText = ctx.getString(textRes)
        neutral = clicked
    }

    fun neutral(text: String, clicked: () -> Unit) {
        neutralText = text
        neutral = clicked
    }
}
