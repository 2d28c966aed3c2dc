/*
 * Holds two first-run values that Gson reads from a user response: a launch count typed as Double
 * and a welcome-dialog-dismissed flag, each with plain accessors that do no checks.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DCFte {

    @SerializedName("launch_count")
    @Expose
    private Double launchCount = 0.0;
    @SerializedName("welcome_dialog_dismissed")
    @Expose
    private Boolean welcomeDialogDismissed = false;

    /**
     *
     * @return
     *     The launchCount
     */
    public Double getLaunchCount() {
        return launchCount;
    }

    /**
     *
     * @param launchCount
     *     The launch_count
     */
    public void setLaunchCount(Double launchCount) {
        this.launchCount = launchCount;
    }

    /**
     *
     * @return
     *     The welcomeDialogDismissed
     */
    public Boolean getWelcomeDialogDismissed() {
        return welcomeDialogDismissed;
    }

    /**
     *
     * @param welcomeDialogDismissed
     *     The welcome_dialog_dismissed
     */
    public void setWelcomeDialogDismissed(Boolean welcomeDialogDismissed) {
        this.welcomeDialogDismissed = welcomeDialogDismissed;
    }

}
