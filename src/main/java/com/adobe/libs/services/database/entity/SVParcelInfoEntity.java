/*
 * Mutable holder that ties an invitation id and a review id to resource, parcel and review
 * participant data, each kept as a plain String with a bare getter and setter and no validation.
 */
package com.adobe.libs.services.database.entity;

public class SVParcelInfoEntity {
    private String invitationId;
    private String reviewId;
    private String resource;
    private String parcel;
    /**
     * All participants sit in this one String; any inner structure is built and read by callers,
     * not by this class.
     */
    private String reviewParticipants;

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getParcel() {
        return parcel;
    }

    public void setParcel(String parcel) {
        this.parcel = parcel;
    }

    public String getReviewParticipants() {
        return reviewParticipants;
    }

    public void setReviewParticipants(String reviewParticipants) {
        this.reviewParticipants = reviewParticipants;
    }
}
