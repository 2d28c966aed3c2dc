/*
 * Converts a saved integer back into the crash report option carrying that value.
 */
package com.adobe.fas.appcenter

fun Int.toCrashReportEnum(): ESCrashManager.CrashReportOption? {
    val crashReports = ESCrashManager.CrashReportOption.values()

    for (option in crashReports) {
        if (option.value == this) {
            return option
        }
    }

    // Unmatched values such as 5 give null, which init replaces with ASK.
    return null // Not Found.
}
