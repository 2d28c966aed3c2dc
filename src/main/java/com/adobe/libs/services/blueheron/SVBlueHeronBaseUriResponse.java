/*
 * Holds the set of service base URLs read from a JSON response and picks one by endpoint category.
 * Gson fills the annotated fields from the keys named in @SerializedName, the getters and setters
 * expose them, and getURLForAPI switches on an SVBlueHeronAPI.BASE_URI_TYPE to return the matching
 * URL, which SVBlueHeronAPICall uses as its request address.
 */
package com.adobe.libs.services.blueheron;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for base URI response
 */

public class SVBlueHeronBaseUriResponse
{
    @SerializedName("ims")
    @Expose
    private String ims;
    @SerializedName("api")
    @Expose
    private String api;
    @SerializedName("ui_helpers")
    @Expose
    private String uiHelpers;
    @SerializedName("users")
    @Expose
    private String users;
    @SerializedName("download")
    @Expose
    private String download;
    @SerializedName("send_api")
    @Expose
    private String sendApi;
    @SerializedName("rendition")
    @Expose
    private String rendition;
    @SerializedName("prefs")
    @Expose
    private String prefs;
    @SerializedName("upload")
    @Expose
    private String upload;
    /**
     * cloudDoNotUse and prefs are stored and reachable through their getters, but getURLForAPI has
     * no case that returns either of them.
     */
    @SerializedName("cloud_do_not_use")
    @Expose
    private String cloudDoNotUse;
    private String coloradoDiscovery;

    /**
     *
     * @return
     * The ims
     */
    public String getIms() {
        return ims;
    }

    /**
     *
     * @param ims
     * The ims
     */
    public void setIms(String ims) {
        this.ims = ims;
    }

    /**
     *
     * @return
     * The api
     */
    public String getApi() {
        return api;
    }

    /**
     *
     * @param api
     * The api
     */
    public void setApi(String api) {
        this.api = api;
    }

    /**
     *
     * @return
     * The uiHelpers
     */
    public String getUiHelpers() {
        return uiHelpers;
    }

    /**
     *
     * @param uiHelpers
     * The ui_helpers
     */
    public void setUiHelpers(String uiHelpers) {
        this.uiHelpers = uiHelpers;
    }

    /**
     *
     * @return
     * The users
     */
    public String getUsers() {
        return users;
    }

    /**
     *
     * @param users
     * The users
     */
    public void setUsers(String users) {
        this.users = users;
    }

    /**
     *
     * @return
     * The download
     */
    public String getDownload() {
        return download;
    }

    /**
     *
     * @param download
     * The download
     */
    public void setDownload(String download) {
        this.download = download;
    }

    /**
     *
     * @return
     * The rendition
     */
    public String getRendition() {
        return rendition;
    }

    /**
     *
     * @param rendition
     * The rendition
     */
    public void setRendition(String rendition) {
        this.rendition = rendition;
    }

    /**
     *
     * @return
     * The sendApi
     */
    public String getSendApi() {
        return sendApi;
    }

    /**
     *
     * @param sendApi
     * The sendApi
     */
    public void setSendApi(String sendApi) {
        this.sendApi = sendApi;
    }

    /**
     *
     * @return
     * The prefs
     */
    public String getPrefs() {
        return prefs;
    }

    /**
     *
     * @param prefs
     * The prefs
     */
    public void setPrefs(String prefs) {
        this.prefs = prefs;
    }

    /**
     *
     * @return
     * The upload
     */
    public String getUpload() {
        return upload;
    }

    /**
     *
     * @param upload
     * The upload
     */
    public void setUpload(String upload) {
        this.upload = upload;
    }

    /**
     *
     * @return
     * The cloudDoNotUse
     */
    public String getCloudDoNotUse() {
        return cloudDoNotUse;
    }

    /**
     *
     * @param cloudDoNotUse
     * The cloud_do_not_use
     */
    public void setCloudDoNotUse(String cloudDoNotUse) {
        this.cloudDoNotUse = cloudDoNotUse;
    }

    /**
     *
     * @return
     * The coloradoDiscovery
     */
    public String getColoradoDiscovery() {
        return coloradoDiscovery;
    }

    /**
     *
     * @param coloradoDiscovery
     * The coloradoDiscovery
     */
    public void setColoradoDiscovery(String coloradoDiscovery) {
        this.coloradoDiscovery = coloradoDiscovery;
    }


    /**
     * Maps the category to one stored URL: for example API returns the api field and
     * CONNECTORS_UI_HELPERS returns uiHelpers. A null baseUriType makes the switch throw
     * NullPointerException.
     */
    public String getURLForAPI(SVBlueHeronAPI.BASE_URI_TYPE baseUriType)
    {
        String url = null;

        switch (baseUriType)
        {
            case API:
                url = getApi();
                break;
            case IMS:
                url = getIms();
                break;
            case SEND:
                url = getSendApi();
                break;
            case USERS:
                url = getUsers();
                break;
            case UPLOAD:
                url = getUpload();
                break;
            case DOWNLOAD:
                url = getDownload();
                break;
            case RENDITION:
                url = getRendition();
                break;
            case COLORADO_DISCOVERY:
                url = getColoradoDiscovery();
                break;
            case CONNECTORS_UI_HELPERS:
                url = getUiHelpers();
                break;
        }

        // url stays null when the chosen field was never set or the constant matched no case,
        // since the switch has no default branch.
        return url;
    }
}
