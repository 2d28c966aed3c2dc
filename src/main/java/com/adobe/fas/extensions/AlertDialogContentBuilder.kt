/*
 * Wraps an AlertDialog.Builder so callers set title, message and buttons, then call create().
 * button() applies buttons to the shared builder at once, while title and message are applied only
 * inside create().
 */
package com.adobe.fas.extensions

import android.app.AlertDialog
import android.content.Context
import com.adobe.fas.R

class AlertDialogContentBuilder(val ctx: Context) {
    var show = false
    var titleRes: Int? = null
    var title: String? = null
    var messageRes: Int? = null
    var message: String? = null
    val builder = AlertDialog.Builder(ctx)

    fun button(setup: AlertButtonContentBuilder.() -> Unit) {
        with(AlertButtonContentBuilder(ctx)) {
            setup()
            ok?.let { builder.setPositiveButton(R.string.ok_str) { _, _ -> it() } }
            // Both ok and positive set the positive button; positive is applied second, so it
            // replaces ok when both are given.
            positive?.let { builder.setPositiveButton(positiveText) { _, _ -> it() } }
            negative?.let { builder.setNegativeButton(negativeText) { _, _ -> it() } }
            neutral?.let { builder.setNeutralButton(neutralText) { _, _ -> it() } }
        }
    }

    fun create(): AlertDialog {
        // A resource id wins over a directly set string: with titleRes set and title "X", the
        // resource text is used.
        titleRes?.let { title = ctx.getString(it) }
        messageRes?.let { message = ctx.getString(it) }
        builder.setTitle(title).setMessage(message)
        val dialog = builder.create()
        // show defaults to false, so create only builds the dialog.
        if (show) dialog.show()
        return dialog
    }
}
