/*
 * Fetches the signed-in user's RFE preferences from the Create PDF service as a background task
 * and copies them into the shared SVServicesAccount singleton. onPreExecute records whether the
 * network is reachable. doInBackground calls the GET_USERS_ME_PREFS_RFE API and reads three
 * booleans into an SVRFEUserStatus. onPostExecute then uses two flags to decide whether to apply
 * those values. The flags are instance fields written during the background step and read
 * afterwards. The handler's success() runs only after all three account settings have been
 * written.
 */
package com.adobe.libs.services.rfe;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.cpdf.SVCreatePDFAPI;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class SVFetchUsersRFEPreferences extends BBAsyncTask<Void, Void, SVRFEUserStatus>
{
    public interface SVFetchUsersRFEPrefsHandler
    {
        public void success();
    }

    private SVFetchUsersRFEPrefsHandler mRFEPrefsHandler;
    /**
     * Set when there is no network or a socket timeout; onPostExecute then returns before writing
     * any account setting.
     */
    private boolean mIsOfflineOrTimeOutError;
    /**
     * Starts true, so the signed-out and null-response paths still count as success and apply the
     * all-false defaults.
     */
    private boolean mSuccess = true;
    private boolean mCloudAvailable;

    public SVFetchUsersRFEPreferences( SVFetchUsersRFEPrefsHandler mRFEPrefsHandler )
    {
        this.mRFEPrefsHandler = mRFEPrefsHandler;
    }

    @Override
    protected void onPreExecute()
    {
        mCloudAvailable = BBNetworkUtils.isNetworkAvailable( SVContext.getInstance().getAppContext() );
    }

    @Override
    protected SVRFEUserStatus doInBackground( Void... params )
    {
        SVRFEUserStatus svrfeUserStatus = new SVRFEUserStatus();

        // When offline, the API call is skipped and the run is marked as a network failure; when
        // online but signed out, the defaults come back with neither flag changed.
        if ( mCloudAvailable )
        {
            if ( SVServicesAccount.getInstance().isSignedIn() )
            {
                try
                {
                    JSONObject jsonObject = SVCreatePDFAPI.getInstance().executeAPI( SVCreatePDFAPI.CPDF_API_LIST.GET_USERS_ME_PREFS_RFE );
                    if ( jsonObject != null )
                    {
                        // getBoolean throws if a key is absent or not a boolean; the generic catch
                        // then clears mSuccess, so a partly filled status is never applied.
                        svrfeUserStatus.mEnabled = jsonObject.getBoolean( "enabled" );
                        svrfeUserStatus.mAutoUploadAllowed = jsonObject.getBoolean( "autoupload_allowed" );
                        svrfeUserStatus.mUIVisible = jsonObject.getBoolean( "ui_visible" );
                    }
                }
                catch
                        ( SocketTimeoutException exception )
                {
                    BBLogUtils.logException( "users api for rfe failed", exception );
                    // Auto-upload is turned off here on either failure, even though a timeout
                    // makes onPostExecute return early.
                    SVServicesAccount.getInstance().setAutoUploadAllowed( false );
                    mIsOfflineOrTimeOutError = true;
                }
                catch
                        ( Exception exception )
                {
                    BBLogUtils.logException( "users api for rfe failed", exception );
                    SVServicesAccount.getInstance().setAutoUploadAllowed( false );
                    mSuccess = false;
                }
            }
        }
        else
        {
            mIsOfflineOrTimeOutError = true;
        }

        return svrfeUserStatus;
    }

    @Override
    protected void onPostExecute( SVRFEUserStatus svrfeUserStatus )
    {
        super.onPostExecute( svrfeUserStatus );

        if ( mIsOfflineOrTimeOutError )
        {
            BBLogUtils.logError( "users api for rfe failed due to network connection" );
            return;
        }

        if ( mSuccess )
        {
            SVServicesAccount.getInstance().setMobileLinkOn( svrfeUserStatus.mEnabled );
            SVServicesAccount.getInstance().setMobileLinkUIVisible( svrfeUserStatus.mUIVisible );
            SVServicesAccount.getInstance().setAutoUploadAllowed( svrfeUserStatus.mAutoUploadAllowed );

            if ( mRFEPrefsHandler != null )
            {
                mRFEPrefsHandler.success();
            }
        }
        else
        {
            BBLogUtils.logError( "users api for rfe failed" );
        }
    }
}
