/*
 * Holds a connector's label, name and tracked-send flag, with value equality on label and name
 * only.
 */
package com.adobe.libs.services.blueheron;

import com.adobe.libs.buildingblocks.utils.BBUtils;

public class SVBlueHeronConnector
{
    private String mLabel;
    private String mName;
    private boolean mIsTrackedSendSupported;

    public static final String CONNECTOR_NAME = "connector_name";

    public SVBlueHeronConnector(String label, String name, boolean isTrackedSendSupported)
    {
        mLabel = label;
        mName = name;
        mIsTrackedSendSupported = isTrackedSendSupported;

    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isTrackedSendSupported()
    {
        return mIsTrackedSendSupported;
    }

    /**
     * Two connectors with equal label and name are equal even when their tracked-send flags
     * differ; BBUtils.compareStrings compares the strings.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if ((object == null) || !(object instanceof SVBlueHeronConnector))
        {
            return false;
        }
        else
        {
            SVBlueHeronConnector connector = (SVBlueHeronConnector) object;

            if (BBUtils.compareStrings(mLabel, connector.getLabel()) && BBUtils.compareStrings(mName, connector.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same two fields as equals, counting null as 0, so equal connectors hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = (mLabel != null) ? mLabel.hashCode() : 0;
        result = 31 * result + ((mName != null) ? mName.hashCode() : 0);
        return result;
    }
}
