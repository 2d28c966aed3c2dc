/*
 * Holds one licensing-service profile response: the profile status and the raw profile JSON passed
 * in by the package-private constructor, plus a Workflow derived from that JSON at construction.
 * getUserType reads the account type from the nested mobileProfile.userProfile.accountType entry
 * and reports any parsing problem as a licensing exception.
 */
package com.adobe.creativesdk.foundation.adobeinternal.ngl;

import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.AdobeUserType;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates the result fetched from NGL service.
 */
public class AdobeNGLProfileResult {

    protected Workflow workflow;
    private AdobeNextGenerationLicensingManager.ProfileStatus profileStatus;
    private JSONObject profileJSONObject;

    AdobeNGLProfileResult(AdobeNextGenerationLicensingManager.ProfileStatus profileStatus, JSONObject profileJSONObject) {
        this.profileStatus = profileStatus;
        this.profileJSONObject = profileJSONObject;
        // Workflow is computed only here; setProfileJSONObject later leaves it unchanged, so
        // setWorkFlow must be called to keep the two in step.
        this.workflow = Workflow.getWorkflowFromProfileJSON(this.profileJSONObject);
    }


    /**
     * Leaves every field null until the setters fill them in.
     */
    protected AdobeNGLProfileResult() {

    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public AdobeNextGenerationLicensingManager.ProfileStatus getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(AdobeNextGenerationLicensingManager.ProfileStatus profileStatus) {
        this.profileStatus = profileStatus;
    }

    public JSONObject getProfileJSONObject() {
        return profileJSONObject;
    }

    public void setProfileJSONObject(JSONObject profileJSONObject) {
        this.profileJSONObject = profileJSONObject;
    }

    void setWorkFlow(Workflow workflow) {
        this.workflow = workflow;
    }

    public AdobeUserType getUserType() throws AdobeNextGenerationLicensingException {
        JSONObject profile;
        JSONObject mobileProfile;
        JSONObject userProfile;
        profile = this.profileJSONObject;
        try {
            // Each level is re-parsed from its string form; a missing key makes get throw
            // JSONException, which is caught below and rethrown as ResponseJSONParsingFailed.
            mobileProfile = new JSONObject(profile.get("mobileProfile").toString());

            userProfile = new JSONObject(mobileProfile.get("userProfile").toString());
            AdobeUserType userType = AdobeUserType.fromString(userProfile.get("accountType").toString());
            // An accountType text that fromString does not map yields null, reported with the same
            // error code as a parse failure.
            if (userType == null) {
                throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed, "user type not present in NGL profile");
            }
            return userType;
        } catch (JSONException e) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed, "Error in parsing NGL profile : " + e.getMessage());
        }
    }
}
