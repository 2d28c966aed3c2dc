/*
 * Returns the user's chosen action to whoever started the picker activity, detouring through the
 * app store when the action's app is not installed. A static field carries the pending action from
 * monitorAction to checkPendingInstallation, which the activity calls on resume.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class AppInstallUtil {
    /**
     * Holds the action awaiting install. monitorAction sets it, and it is cleared once it is
     * checked, so only one action is pending at a time.
     */
    private static Adobe360WorkflowAction sAction;

    public static void monitorAction(Adobe360WorkflowAction action, Activity activity) {
        sAction = action;

        String packageName = sAction.getApplicationPackageName();

        if (activity.getPackageManager()
                    .getLaunchIntentForPackage(sAction.getApplicationPackageName()) != null) {
            AdobeLogger.log(Level.DEBUG, "", "package already installed, " + packageName);
            setSelectedAction(sAction, activity);
            sAction = null;
            return;
        }

        // Opens the store details page for the package through a market URI. The flags start it in
        // its own new task and keep it out of the history stack.
        Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        );
        activity.startActivity(intent);
    }

    public static void checkPendingInstallation(Activity activity) {
        if (sAction == null) {
            return;
        }

        String packageName = sAction.getApplicationPackageName();


        Intent intent =
                activity.getPackageManager().getLaunchIntentForPackage(packageName);

        // The pending action is cleared whether or not the app got installed, so a later resume
        // without a new pick does nothing.
        if (intent == null) {
            AdobeLogger.log(Level.DEBUG, "", "!installed : " + packageName);
            sAction = null;
            return;
        }

        AdobeLogger.log(Level.DEBUG, "", "installed " + packageName);
        setSelectedAction(sAction, activity);
        sAction = null;
    }

    public static void setSelectedAction(Adobe360WorkflowAction action, Activity activity) {
        Bundle b = new Bundle();
        // The caller reads the chosen action from the ActionID extra of a RESULT_OK result. finish
        // then closes the picker immediately.
        b.putString("ActionID", action.getActionId());
        Intent intent = new Intent();
        intent.putExtras(b);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
