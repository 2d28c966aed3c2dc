/*
 * Adds an ownership type string, read from the ownership_types key, to the shared search result
 * and lets the object pass through a Parcel. writeToParcel lets the superclass write its fields
 * first and then appends ownershipType. The Parcel constructor reads them back in the same order.
 * If the order of either side changes, the other side must change with it, or fields will be read
 * into the wrong slots.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class USSParcelSearchResult extends USSSharedSearchResult
{
    /**
     * Parcelable needs a public static field named CREATOR. This one rebuilds instances through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<USSParcelSearchResult> CREATOR = new Parcelable.Creator<USSParcelSearchResult>()
    {
        @Override
        public USSParcelSearchResult createFromParcel( Parcel in )
        {
            return new USSParcelSearchResult( in );
        }

        @Override
        public USSParcelSearchResult[] newArray( int size )
        {
            return new USSParcelSearchResult[size];
        }
    };
    @SerializedName( "ownership_types" )
    @Expose
    private String ownershipType;

    public USSParcelSearchResult()
    {
        super();
    }

    public USSParcelSearchResult( USSParcelSearchResult src )
    {
        super( src );
        // The copy constructor lets the superclass copy its own fields and then takes the
        // ownership string from the source object.
        ownershipType = src.ownershipType;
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

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        // Written last, after every superclass field, so it must also be read last.
        dest.writeString( ownershipType );
    }

    protected USSParcelSearchResult( Parcel in )
    {
        super( in );
        // Reads the value in the same position writeToParcel wrote it, after super has consumed
        // its own fields.
        ownershipType = in.readString();
    }

    /**
     * A source-only annotation that groups the string values ownershipType is expected to hold. It
     * is not kept at runtime, so the values are not checked.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface SendAndTrackOwnershipTypes
    {
        String RECEIVER = "receiver";
        String SENDER = "sender";
    }
}
