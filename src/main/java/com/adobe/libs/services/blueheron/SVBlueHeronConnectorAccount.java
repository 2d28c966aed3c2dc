/*
 * Describes a connector account (name, account ID, label, managed flag) that Android components
 * can pass to each other as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * four fields in the same order, and CREATOR is what Android uses to rebuild instances. Equality
 * and hashing cover all four fields.
 */
package com.adobe.libs.services.blueheron;

import android.os.Parcel;
import android.os.Parcelable;

import com.adobe.libs.buildingblocks.utils.BBUtils;

public class SVBlueHeronConnectorAccount implements Parcelable
{
    private final String mName;
    /**
     * The only mutable field. setConnectorAccountID and setRootFolderID both write it, and
     * getRootFolderID and getConnectorAccountID both read it.
     */
    private String mConnectorAccountID;
    private final boolean mIsManaged;
    private final String mLabel;

    public static final String CONNECTOR_ACCOUNT_ID = "connector_account_id";

    public SVBlueHeronConnectorAccount(String name, String connectorAccountID, String label, boolean isManaged)
    {
        mName = name;
        mConnectorAccountID = connectorAccountID;
        mIsManaged = isManaged;
        mLabel = label;
    }

    public String getName()
    {
        return mName;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setConnectorAccountID(String connectorAccountID)
    {
        mConnectorAccountID = connectorAccountID;
    }

    public void setRootFolderID(String rootFolderID)
    {
        mConnectorAccountID = rootFolderID;
    }

    public String getRootFolderID()
    {
        return mConnectorAccountID;
    }

    public String getConnectorAccountID()
    {
        return mConnectorAccountID;
    }

    public boolean isManaged()
    {
        return mIsManaged;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if ((object == null) || !(object instanceof SVBlueHeronConnectorAccount))
        {
            return false;
        }
        else
        {
            SVBlueHeronConnectorAccount connectorAccount = (SVBlueHeronConnectorAccount) object;

            if (BBUtils.compareStrings(mLabel, connectorAccount.getLabel()) && BBUtils.compareStrings(mName, connectorAccount.getName())
                    && BBUtils.compareStrings(mConnectorAccountID, connectorAccount.mConnectorAccountID)
                    && (mIsManaged == connectorAccount.isManaged()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Includes the mutable account ID, so changing it after the object is stored in a hash-based
     * collection changes its hash code, and the collection may no longer find it.
     */
    @Override
    public int hashCode()
    {
        int result = (mName != null) ? mName.hashCode() : 0;
        result = 31 * result + ((mConnectorAccountID != null) ? mConnectorAccountID.hashCode() : 0);
        result = 31 * result + ((mLabel != null) ? mLabel.hashCode() : 0);
        result = 31 * result + (mIsManaged ? 1 : 0);
        return result;
    }

    public static final Parcelable.Creator<SVBlueHeronConnectorAccount> CREATOR
            = new Parcelable.Creator<SVBlueHeronConnectorAccount>()
    {
        @Override
        public SVBlueHeronConnectorAccount createFromParcel(Parcel in)
        {
            return new SVBlueHeronConnectorAccount(in);
        }

        @Override
        public SVBlueHeronConnectorAccount[] newArray(int size)
        {
            return new SVBlueHeronConnectorAccount[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The boolean is written as a byte, 1 or 0. The order name, ID, label, managed must match the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mName);
        out.writeString(mConnectorAccountID);
        out.writeString(mLabel);
        out.writeByte((byte) (mIsManaged ? 1 : 0));
    }

    /**
     * Any nonzero byte is read as true.
     */
    protected SVBlueHeronConnectorAccount(Parcel in)
    {
        mName = in.readString();
        mConnectorAccountID = in.readString();
        mLabel = in.readString();
        mIsManaged = in.readByte() != 0;
    }
}
