/*
 * Mutable holder for a review item: parcel, asset, review and invitation ids, a display name, a
 * local file path and a review type, all Strings. Each field is read and written only through its
 * own getter and setter, with no validation.
 */
package com.adobe.libs.services.database.entity;

public class SVReviewEntity {
    /**
     * Accessed as getParcerID and setParcerID, with the spelling exactly as the field has it.
     */
    private String parcerID;
    private String name;
    private String assetID;
    private String reviewID;
    private String invitationID;
    private String filePath;
    /**
     * Kept as a free String; this class does not restrict which values are stored.
     */
    private String reviewType;

    public String getAssetID() {
        return assetID;
    }

    public String getParcerID() {
        return parcerID;
    }

    public String getName() {
        return name;
    }

    public String getReviewID() {
        return reviewID;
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

    public void setParcerID(String parcerID) {
        this.parcerID = parcerID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReviewID(String reviewID) {
        this.reviewID = reviewID;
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
