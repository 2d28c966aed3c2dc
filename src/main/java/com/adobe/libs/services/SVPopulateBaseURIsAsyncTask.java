/*
 * doInBackground fetches the base URIs through the SVBlueHeronAPI singleton and keeps nothing it
 * returns. onPostExecute then reads mTaskFailed to choose which handler callback runs.
 */
package com.adobe.libs.services;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.services.blueheron.SVBlueHeronAPI;

public class SVPopulateBaseURIsAsyncTask extends BBAsyncTask<Void, Void, Void>
{
    public interface PopulateBaseURIsInterface
    {
        void onPopulateBaseURIsSuccess();

        void onPopuplateBaseURIsFailure();
    }

    private PopulateBaseURIsInterface mHandler;
    private boolean mTaskFailed = false;

    public SVPopulateBaseURIsAsyncTask(final PopulateBaseURIsInterface handler)
    {
        mHandler = handler;
    }


    @Override
    protected Void doInBackground(final Void... inParameters)
    {
        try
        {
            SVBlueHeronAPI.getInstance().getBaseURIs();
        }
        catch (Exception e)
        {
            // Any exception at all counts as a failure.
            mTaskFailed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void inParam)
    {
        if (mTaskFailed)
        {
            mHandler.onPopuplateBaseURIsFailure();
        }
        else
        {
            mHandler.onPopulateBaseURIsSuccess();
        }
    }
}
