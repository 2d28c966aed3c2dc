package com.adobe.fas.appcenter

import android.app.AlertDialog
import android.content.Context
import com.adobe.fas.R
import com.adobe.fas.extensions.getUsageInt
import com.adobe.fas.extensions.saveUsageInt
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.model.ErrorReport

/**
 * ESCrashManager class extends [AbstractCrashesListener] to customize the handling of crash
 * report.
 *
 * ESCrashManager will override [shouldProcess] and [shouldAwaitUserConfirmation] to
 * implement custom crash reporting logic.
 *
 * @param context
 *  An instance of [Context] class to be used to implement
 *  [shouldAwaitUserConfirmation].
 *
 * @param listener
 *  [CrashDialogListener] is responsible for starting the crash dialog
 *  in the main thread.
 */
class ESCrashManager private constructor(
    private val context: Context,
    private val listener: CrashDialogListener?
) : AbstractCrashesListener() {
    companion object {
        @JvmField
        var KEY_CRASH_PREF = "CRASH_PREFERENCE"
        @Volatile
        var instance: ESCrashManager? = null
            private set

        /**
         * Only the first call builds the instance; later calls return it and ignore their context
         * and listener.
         */
        fun init(context: Context, listener: CrashDialogListener? = null): ESCrashManager{
            var localInstance = instance

            if (localInstance == null) {
                synchronized(this) {
                    // Read user preference.
                    val crashReportOption = context.getUsageInt(
                        KEY_CRASH_PREF
                    ).toCrashReportEnum() ?: CrashReportOption.ASK // Default is ASK.

                    // Checked again under the lock so two racing callers never create two
                    // instances or register two listeners.
                    localInstance = instance
                    if (localInstance == null) {
                        localInstance = ESCrashManager(context, listener)
                        Crashes.setListener(localInstance)
                        // The property starts as ASK without running its setter, so this
                        // assignment is what enables or disables Crashes and rewrites the stored
                        // value; an unknown stored Int such as 7 is saved back as 1.
                        localInstance!!.crashReportOption =
                            crashReportOption // Apply the user's preference.
                        // Published last, so a thread that sees a non-null instance finds it
                        // already registered and configured.
                        instance = localInstance
                    }
                }
            }
            return localInstance!!
        }
    }

    /**
     * Simple CrashReport option Enum to help manage the different
     * types of crash report behavior.
     *
     * @property value
     *  an Int value associated with this enum item.
     */
    enum class CrashReportOption(val value: Int) {
        /**
         *  When CrashReportOption is NEVER, Crash module will be disabled and no crash report
         *  will be sent.
         */
        NEVER(0),

        /**
         *  When CrashReportOption is ASK, no crash report will be sent without user confirmation.
         */
        ASK(1),

        /**
         *  When CrashReportOption is ALWAYS, by default, process any crash report unconditionally.
         */
        ALWAYS(2)
    }

    /**
     * The current crash report option.
     */
    var crashReportOption = CrashReportOption.ASK
        set(option) {
            // Runs on every assignment, even of the same value, and always saves the option
            // afterwards.
            field = option
            val sharedPreferences =
                context.getSharedPreferences("AppCenter", Context.MODE_PRIVATE)

            // NEVER and ASK both clear the AppCenter "always send" key; ALWAYS leaves it in place.
            when (field) {
                CrashReportOption.NEVER -> {
                    // Disable crash module.
                    sharedPreferences
                        .edit()
                        .remove("com.microsoft.appcenter.crashes.always.send")
                        .apply()

                    Crashes.setEnabled(false)
                }
                CrashReportOption.ASK -> {
                    // Enable crash module but reset the preference.
                    sharedPreferences
                        .edit()
                        .remove("com.microsoft.appcenter.crashes.always.send")
                        .apply()

                    Crashes.setEnabled(true)
                }
                CrashReportOption.ALWAYS -> {
                    // Enable crash module.
                    Crashes.setEnabled(true)
                }
            }

            // Write to user preference.
            context.saveUsageInt(KEY_CRASH_PREF, field.value)
        }

    override fun shouldAwaitUserConfirmation(): Boolean {
        val result = (crashReportOption == CrashReportOption.ASK)

        // With a null listener this still returns true, but no dialog is built or shown here.
        if (result) {
            listener?.let {
                val dialog = AlertDialog.Builder(context)
                    .setTitle(R.string.IDS_SEND_CRASH_DIALOGUE_HEADING)
                    .setMessage(R.string.IDS_SEND_CRASH_DIALOGUE_BODY)
                    .setPositiveButton(R.string.IDS_CRASH_REPORT_SEND) { _, _ ->
                        Crashes.notifyUserConfirmation(Crashes.SEND)
                        // Sending once keeps ASK, so the next crash prompts again.
                        crashReportOption = CrashReportOption.ASK
                    }
                    .setNegativeButton(R.string.IDS_CRASH_REPORT_DONT_SEND) { _, _ ->
                        Crashes.notifyUserConfirmation(Crashes.DONT_SEND)
                        // Declining is saved as NEVER, so init disables Crashes on later launches
                        // too.
                        crashReportOption = CrashReportOption.NEVER
                    }
                    .setNeutralButton(R.string.IDS_CRASH_REPORT_ALWAYS_SEND) { _, _ ->
                        Crashes.notifyUserConfirmation(Crashes.ALWAYS_SEND)
                        crashReportOption = CrashReportOption.ALWAYS
                    }
                    .create()

                // Ask the listener to start this dialog.
                listener.onNewCrashDialogCreated(dialog)
            }
        }

        return result
    }

    /**
     * NEVER yields false, so no report is processed even if Crashes were still enabled.
     */
    override fun shouldProcess(report: ErrorReport): Boolean {
        return (crashReportOption == CrashReportOption.ALWAYS) ||
                (crashReportOption == CrashReportOption.ASK)
    }


}
