/*
 * Gson model of one sign search hit. SASDatabaseCreator also rebuilds it from the agreements table
 * through the five-argument constructor. The fields have getters but no setters, so the object is
 * read-only once built or parsed. The nested Participant comes from participant_list and is stored
 * in the table as text through SASTypeConverter.
 */
package com.adobe.libs.SearchLibrary.signSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One agreement a sign search found. */
public class SASSignAgreement {
    @Expose
    @SerializedName("agreement_id")
    private String agreementId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Kept as the server's text; the table sorts on it as text.
     */
    @Expose
    @SerializedName("modify_date")
    private String modifyDate;

    /**
     * Null when the key is absent, and passed to SASTypeConverter as is when stored.
     */
    @Expose
    @SerializedName("participant_list")
    private List<Participant> participantList;

    /**
     * Gson can use this no-argument constructor, leaving absent keys null.
     */
    public SASSignAgreement() {
    }

    /**
     * The argument order matches the table's column order, which getAllSignAgreements relies on
     * when it reads columns by index.
     */
    public SASSignAgreement(String agreementId, String name, String status, String modifyDate, List<Participant> participantList) {
        this.agreementId = agreementId;
        this.name = name;
        this.status = status;
        this.modifyDate = modifyDate;
        this.participantList = participantList;
    }

    public String getAgreementId() {
        return agreementId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public List<Participant> getParticipantList() {
        return participantList;
    }

    /** Someone who signs or sends an agreement. */
    public static class Participant {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("email")
        private String email;

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }
}
