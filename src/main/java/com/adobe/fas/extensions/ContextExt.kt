/*
 * Builds dialogs and alerts on a Context. The three spinner dialogs fill an adapter from an enum's
 * values(), and on Submit they read the spinner's selectedItemPosition back into that same
 * values() array and hand the constant to a callback. Cancel has an empty handler, so no callback
 * runs. The server dialog also calls setServerEnvironment and returns the dialog it creates. The
 * two alert helpers go through alert, which runs a setup lambda on an AlertDialogContentBuilder
 * and returns what its create() gives.
 */
package com.adobe.fas.extensions

import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import com.adobe.fas.R

/**
 * Spinner positions follow DebugOption.values() order because the adapter is built from that array
 * mapped to text. For example, picking "Config optional Sign in" gives position 1, which Submit
 * turns into OPTIONAL_SIGN_IN_CONFIG.
 */
fun Context.showDebugDialog(onOptionSelected: (DebugOption) -> Unit) {
    val spinner = Spinner(this)
    val spinnerArrayAdapter =
        ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            DebugOption.values().map { it.text })
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    spinner.adapter = spinnerArrayAdapter

    AlertDialog.Builder(this).setMessage("Select debug option")
        .setView(spinner)
        .setPositiveButton(
            "Submit"
        ) { _, _ -> onOptionSelected(DebugOption.values()[spinner.selectedItemPosition]) }
        .setNegativeButton("Cancel") {
                // The handler is empty, so Cancel only closes the dialog and onOptionSelected is
                // never called.
                dialogInterface, i ->
        }
        .create()
        .show()
}

/**
 * The same position-to-enum mapping applies here through OptionalSigninFreqOption.values(). The
 * message text spells out the timing each choice stands for.
 */
fun Context.showOptionalSigninConfig(optionSelected:(OptionalSigninFreqOption) -> Unit,
                                     onResetClicked:()->Unit)
{
    val spinner = Spinner(this)
    val spinnerArrayAdapter =
        ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            OptionalSigninFreqOption.values().map { it.text })
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    spinner.adapter = spinnerArrayAdapter

    AlertDialog.Builder(this).setTitle("Config optional sign in")
        .setMessage("\nproduction = one time every 5 days for a maximum 3 times in 90 days\n\n debug = one time every 5 minutes for a maximum 3 times in 15 minutes\n\n")
        .setView(spinner)
        .setPositiveButton(
            "Submit"
        ) { _, _ ->
            optionSelected(OptionalSigninFreqOption.values()[spinner.selectedItemPosition])
        }
        .setNeutralButton("Reset") {
                // Reset calls onResetClicked without reading the spinner, so the current selection
                // is ignored.
                _, _->
            onResetClicked()
        }
        .setNegativeButton("Cancel") {
                dialogInterface, i ->
        }
        .create()
        .show()
}

fun Context.showSwitchServerDialog(show: Boolean = true, onServerChanged: (FasServer) -> Unit): AlertDialog {
    val items = FasServer.values()
    val currentServerEnvironment = "Currently on ${getCurrentServerEnvironment()}"
    val spinner = Spinner(this)
    val spinnerArrayAdapter =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    spinner.adapter = spinnerArrayAdapter

    val alertDialog = AlertDialog.Builder(this).setTitle("Switch Server").setMessage(currentServerEnvironment)
        .setView(spinner)
        .setPositiveButton(
            "Submit"
        ) { _, _ ->
            val selected = items[spinner.selectedItemPosition]
            // The chosen server is passed to setServerEnvironment first, and only then to
            // onServerChanged.
            setServerEnvironment(selected)
            onServerChanged(selected)
        }
        .setNegativeButton("Cancel") {
                dialogInterface, i ->
        }
        .create()
    // With show = false the dialog is built but not displayed, and the caller must show the
    // returned instance.
    if (show) {
        alertDialog.show()
    }
    return alertDialog
}

typealias Builder = AlertDialogContentBuilder

/**
 * The setup lambda runs against the builder before create() is called. The result of create() is
 * returned to the caller.
 */
fun Context.alert(setup: Builder.() -> Unit): AlertDialog {
    val builder = Builder(this)
    setup.invoke(builder)
    return builder.create()
}

fun Context.showNoInternetConnectionAlert() {
    alert {
        show = true
        titleRes = R.string.adobe_csdk_common_error_view_no_internet_connection
        messageRes = R.string.adobe_csdk_common_error_view_unknown_authenticate_error
        button {
            ok {}
        }
    }
}

fun Context.showFormCantBeUploadedAlert(form: String) {
    alert {
        show = true
        // The form name fills the format argument of the form_could_not_be_uploaded string.
        message = ctx.getString(R.string.form_could_not_be_uploaded, form)
        button {
            ok {}
        }
    }

}
