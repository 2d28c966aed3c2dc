/*
 * Mutable holder for a send-and-track item with invitation, parcel and asset ids, a name, a file
 * path and a review type. It has the same String fields as SVReviewEntity minus the review id,
 * with parcelID in place of parcerID, and plain getters and setters with no checks.
 */
package com.adobe.libs.services.database.entity;

public class SVSendAndTrackEntity {
    private String invitationID;
    private String parcelID;
    private String name;
    private String filePath;
    private String assetID;
    /**
     * Any String is accepted, including null, since the setter stores it unchanged.
     */
    private String reviewType;

    public String getAssetID() {
        return assetID;
    }

    public String getParcelID() {
        return parcelID;
    }

    public String getName() {
        return name;
    }

    public String getInvitationID() {
        return invitationID;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public void setParcelID(String parcelID) {
        this.parcelID = parcelID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInvitationID(String invitationID) {
        this.invitationID = invitationID;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }


}
