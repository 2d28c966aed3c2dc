/*
 * Same two first-run fields as the DCFte in the getUser package, parsed here into the getUserPrefs
 * model: launch_count as a Double and welcome_dialog_dismissed as a Boolean, each with unchecked
 * accessors.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUserPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DCFte {

    @SerializedName("launch_count")
    @Expose
    private Double launchCount=0.0;
    @SerializedName("welcome_dialog_dismissed")
    @Expose
    private Boolean welcomeDialogDismissed=false;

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
