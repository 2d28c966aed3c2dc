/*
 * Holds the USS fields shared by parcel and review results. Gson fills them from JSON, and the
 * object travels between Android components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 * Subclasses supply getOwnershipType, describeContents and a CREATOR. The lists start empty so
 * that reading a parcel can fill them in place.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** What a shared (send-and-track) parcel and a review have in common: the USS fields and their table columns. */
public abstract class USSSharedSearchResult implements Parcelable {
    @Expose
    @SerializedName("parcel_id")
    private String parcelId;

    @Expose
    @SerializedName("user_status")
    private String userStatus;

    @Expose
    @SerializedName("close_date")
    private String closeDate;

    @Expose
    @SerializedName("user_last_access_date")
    private String userLastAccessDate;

    @Expose
    @SerializedName("subscope")
    private String subscope;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("expire_date")
    private String expireDate;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("user_start_date")
    private String userStartDate;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("create_date")
    private String createDate;

    @Expose
    @SerializedName("modify_date")
    private String modifyDate;

    /**
     * Starts as an empty list, not null, so the Parcel constructor has a list to fill. Gson
     * replaces it when asset_list is present, and sets it to null when that value is JSON null.
     */
    @Expose
    @SerializedName("asset_list")
    private List<Asset> assetList = new ArrayList<>();

    /**
     * Same empty start as assetList, for the same reason.
     */
    @Expose
    @SerializedName("participant_list")
    private List<Participant> participantList = new ArrayList<>();

    /**
     * Named favorite in JSON; a missing key leaves false.
     */
    @Expose
    @SerializedName("favorite")
    private boolean favourite;

    public USSSharedSearchResult() {
    }

    /**
     * The strings and the flag are copied, but assetList and participantList are shared with src.
     * Changing one object's list therefore changes the other's.
     */
    public USSSharedSearchResult(USSSharedSearchResult src) {
        parcelId = src.parcelId;
        userStatus = src.userStatus;
        closeDate = src.closeDate;
        userLastAccessDate = src.userLastAccessDate;
        subscope = src.subscope;
        message = src.message;
        expireDate = src.expireDate;
        userId = src.userId;
        userStartDate = src.userStartDate;
        name = src.name;
        state = src.state;
        createDate = src.createDate;
        modifyDate = src.modifyDate;
        assetList = src.assetList;
        participantList = src.participantList;
        favourite = src.favourite;
    }

    /**
     * Field initializers run before this body, so both lists exist and are empty here. A field
     * read out of order would take another field's value.
     */
    protected USSSharedSearchResult(Parcel in) {
        parcelId = in.readString();
        userStatus = in.readString();
        closeDate = in.readString();
        userLastAccessDate = in.readString();
        subscope = in.readString();
        message = in.readString();
        expireDate = in.readString();
        userId = in.readString();
        userStartDate = in.readString();
        name = in.readString();
        state = in.readString();
        createDate = in.readString();
        modifyDate = in.readString();
        // Appends the parcelled items into the empty list from the field initializer.
        in.readTypedList(assetList, Asset.CREATOR);
        in.readTypedList(participantList, Participant.CREATOR);
        // The boolean travels as an int, 1 for true and 0 for false, to match writeToParcel.
        favourite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parcelId);
        dest.writeString(userStatus);
        dest.writeString(closeDate);
        dest.writeString(userLastAccessDate);
        dest.writeString(subscope);
        dest.writeString(message);
        dest.writeString(expireDate);
        dest.writeString(userId);
        dest.writeString(userStartDate);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(createDate);
        dest.writeString(modifyDate);
        // A null list is written with length -1. readTypedList then adds nothing, so a null list
        // comes back empty.
        dest.writeTypedList(assetList);
        dest.writeTypedList(participantList);
        dest.writeInt(favourite ? 1 : 0);
    }

    /**
     * Each subclass names its kind of ownership; the base class keeps no field for it.
     */
    public abstract String getOwnershipType();

    public String getParcelId() {
        return parcelId;
    }

    public void setParcelId(String parcelId) {
        this.parcelId = parcelId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getUserLastAccessDate() {
        return userLastAccessDate;
    }

    public void setUserLastAccessDate(String userLastAccessDate) {
        this.userLastAccessDate = userLastAccessDate;
    }

    public String getSubscope() {
        return subscope;
    }

    public void setSubscope(String subscope) {
        this.subscope = subscope;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserStartDate() {
        return userStartDate;
    }

    public void setUserStartDate(String userStartDate) {
        this.userStartDate = userStartDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in this object.
     */
    public List<Asset> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Participant> getParticipantList() {
        return participantList;
    }

    public void setParticipantList(List<Participant> participantList) {
        this.participantList = participantList;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /** Someone a parcel is shared with or by. */
    public static class Participant implements Parcelable {
        /**
         * Used by readTypedList in the outer class's Parcel constructor. newArray only sizes an
         * array.
         */
        public static final Creator<Participant> CREATOR = new Creator<Participant>() {
            @Override
            public Participant createFromParcel(Parcel in) {
                return new Participant(in);
            }

            @Override
            public Participant[] newArray(int size) {
                return new Participant[size];
            }
        };

        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("role")
        private String role;

        /**
         * Reads id, email and role, in the order writeToParcel writes them.
         */
        protected Participant(Parcel in) {
            id = in.readString();
            email = in.readString();
            role = in.readString();
        }

        @Override
        public int describeContents() {
            // 0, since no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(email);
            dest.writeString(role);
        }
    }

    /** A document of a parcel. */
    public static class Asset implements Parcelable {
        /**
         * Used by readTypedList for asset_list entries.
         */
        public static final Creator<Asset> CREATOR = new Creator<Asset>() {
            @Override
            public Asset createFromParcel(Parcel in) {
                return new Asset(in);
            }

            @Override
            public Asset[] newArray(int size) {
                return new Asset[size];
            }
        };

        @Expose
        @SerializedName("asset_id")
        private String assetId;

        @Expose
        @SerializedName("name")
        private String name;

        /**
         * Reads assetId and then name, in the order writeToParcel writes them.
         */
        protected Asset(Parcel in) {
            assetId = in.readString();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            // 0, since no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(assetId);
            dest.writeString(name);
        }
    }
}
