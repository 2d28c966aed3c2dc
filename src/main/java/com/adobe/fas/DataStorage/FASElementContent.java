package com.adobe.fas.DataStorage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

/**
 * This class represents data unit for a single Element. It stores the data as a member of a generic type "ContentType".
 *
 */

@SuppressWarnings ("unused")
public class FASElementContent<ContentType>
{
    @SerializedName("data")
    @Since (1.0)
    private ContentType mData = null;

    public FASElementContent(ContentType data)
    {
        mData = data;
    }

    /**
     * Get the data contained in the element content
     * @return data attached with element content
     */
    public ContentType getData()
    {
        return mData;
    }

    // Equality is checked against the wrapped value itself, not against another wrapper. A null
    // argument matches only when the data is null; otherwise the argument's own equals decides.
    @Override
    public boolean equals (Object object)
    {
        boolean equal = false;
        try
        {
            if ((object == null && mData == null) || (object != null && object.equals(mData)))
            {
                equal = true;
            }
        }
        catch (ClassCastException exception)
        {
            equal = false;
        }
        return equal;
    }
}
