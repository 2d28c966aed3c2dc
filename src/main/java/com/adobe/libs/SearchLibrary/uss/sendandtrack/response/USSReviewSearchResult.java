/*
 * Adds a review id and an ownership type to the shared search result, read from the review_id and
 * ownership_types keys, and lets the object pass through a Parcel. Writing lets the superclass go
 * first and then appends reviewId followed by ownershipType. The Parcel constructor reads the same
 * three parts in the same order. Adding a field means adding it at the same position on both
 * sides. The copy constructor copies the same two fields after the superclass copy.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class USSReviewSearchResult extends USSSharedSearchResult
{
    /**
     * Parcelable needs a public static field named CREATOR. This one rebuilds reviews through the
     * protected Parcel constructor and creates typed arrays.
     */
    public static final Parcelable.Creator<USSReviewSearchResult> CREATOR = new Parcelable.Creator<USSReviewSearchResult>()
    {
        @Override
        public USSReviewSearchResult createFromParcel( Parcel in )
        {
            return new USSReviewSearchResult( in );
        }

        @Override
        public USSReviewSearchResult[] newArray( int size )
        {
            return new USSReviewSearchResult[size];
        }
    };
    /**
     * Stays null when the JSON has no review_id key.
     */
    @SerializedName( "review_id" )
    @Expose
    private String reviewId;
    @SerializedName( "ownership_types" )
    @Expose
    private String ownershipType;

    public String getReviewId()
    {
        return reviewId;
    }

    public void setReviewId( String reviewId )
    {
        this.reviewId = reviewId;
    }

    @Override
    public String getOwnershipType()
    {
        return ownershipType;
    }

    public void setOwnershipType( String ownershipType )
    {
        this.ownershipType = ownershipType;
    }

    public USSReviewSearchResult()
    {
        super();
    }

    public USSReviewSearchResult( USSReviewSearchResult src )
    {
        super( src );
        // Both added fields are strings, which cannot change, so sharing the references gives the
        // copy the same values as the source.
        reviewId = src.reviewId;
        ownershipType = src.ownershipType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        // The order is reviewId and then ownershipType; the Parcel constructor below relies on
        // this exact sequence.
        dest.writeString( reviewId );
        dest.writeString( ownershipType );
    }

    protected USSReviewSearchResult( Parcel in )
    {
        super( in );
        // Must mirror writeToParcel. Swapping these two reads would put the ownership value into
        // reviewId.
        reviewId = in.readString();
        ownershipType = in.readString();
    }

    /**
     * A source-only annotation listing the ownership strings a review result may carry. Nothing
     * enforces it at runtime.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface ReviewOwnershipTypes
    {
        String RECEIVER = "receiver";
        String REVIEWER = "reviewer";
        String SENDER = "sender";
    }
}
