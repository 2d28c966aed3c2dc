/*
 * Password-protects a PDF through the DC API's PDF-actions endpoint, as an abstract async task
 * that subclasses complete. The constructors record the cache directory, derive the output name
 * and keep the password, and onPreExecute stamps the start time that the protect log later
 * measures against. executeTask builds a request with one asset and one action, sends it
 * synchronously, hands the response to handleResponse and closes the service. It then deletes a
 * cached local copy of the source depending on mResult and mStatusCode, so deletion must come
 * after the request.
 */
package com.adobe.libs.services.protect;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCAsset;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPasswordEncrypt;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfAction;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfActionsParametersV1;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPDFActionsInitBuilder;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.cpdf.SVCPDFBaseAsyncTask;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SVProtectPDFAsyncTask extends SVCPDFBaseAsyncTask
{
    final public static String PROTECT_TAG = "protectTime";
    protected String mProtectedFileName = null;
    protected String mSrcFilePath = null;
    /**
     * Kept because deleteCachedFile only removes the source when it lies inside this directory.
     */
    protected String mCacheDirectoryPath = null;
    protected String mPassword;
    /**
     * Wall-clock start in milliseconds, set in onPreExecute and read after the request to log
     * elapsed time.
     */
    private long mStartProtectTime;

    /**
     * This constructor should be used when we need to protect a file present on local drive
     *
     * @param contextApp         : The application context provided to this class
     * @param filePathAbsolute   : the absolute file path of the file present on local drive
     * @param cacheDirectoryPath : the directory on local drive used by the library when providing the option to cache files
     * @param isCloudItem        : True if the file path provided is for a cloud item
     *                           False if it's a file present in local drive
     * @param serverVersion      : The version of the file on the server
     */
    public SVProtectPDFAsyncTask(Application contextApp, String filePathAbsolute,
                                 String cacheDirectoryPath, boolean isCloudItem, String serverVersion,
                                 long fileSize, String password)
    {
        super(contextApp, filePathAbsolute, cacheDirectoryPath, isCloudItem, serverVersion, fileSize);
        mCacheDirectoryPath = cacheDirectoryPath;

        mFileName = BBFileUtils.getFileNameFromPath(filePathAbsolute);

        // Built from the base name returned by BBFileUtils, an underscore, the localized suffix
        // string and ".pdf"; for source "report.pdf" the result has the form
        // "report_<suffix>.pdf", and ".pdf" is appended whatever the source's own extension.
        mProtectedFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName(mFileName) +
                "_" + contextApp.getString(R.string.IDS_PROTECT_FILE_NAME_SUFFIX) +
                ".pdf";

        mPassword = password;
    }

    /**
     * Variant for sources given by URI or cloud asset ID, with optional CPDF options; the output
     * name and password are set the same way as in the other constructor.
     */
    public SVProtectPDFAsyncTask(Application contextApp, String filePathAbsolute, String cacheDirectoryPath,
                               String fileUri, String cloudAssetId, boolean isCloudItem,
                               SVCPDFOptions cpdfOptions,
                               long fileSize, String password)
    {
        super(contextApp, filePathAbsolute, cacheDirectoryPath, fileUri, cloudAssetId, isCloudItem,
                cpdfOptions, fileSize);
        mCacheDirectoryPath = cacheDirectoryPath;

        mFileName = BBFileUtils.getFileNameFromPath(filePathAbsolute);

        mProtectedFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName(mFileName) +
                "_" + contextApp.getString(R.string.IDS_PROTECT_FILE_NAME_SUFFIX) +
                ".pdf";

        mPassword = password;
    }

    @Override
    public void onPreExecute()
    {
        // Stamped before the parent's setup, so the logged protect time includes that setup too.
        mStartProtectTime = System.currentTimeMillis();
        super.onPreExecute();
        SVUtils.logit(mFilePathAbsolute + " transfer started : Protect ");
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException
    {
        // deleteCachedFile decides from mResult and mStatusCode, so it runs only after the request
        // has been handled.
        protectPDFFile();

        deleteCachedFile();
    }

    private void protectPDFFile() throws IOException, ServiceThrottledException
    {
        DCPdfActionsParametersV1 dcPdfActionsParameters = new DCPdfActionsParametersV1();
        dcPdfActionsParameters.setName(mProtectedFileName);
        List<DCAsset> dcAssets = new ArrayList<>();
        String assetUri = null;

        // A non-empty URI wins; otherwise a URI is built from the cloud asset ID; with neither,
        // the asset goes out with a null URI.
        if (mFileUri != null && !mFileUri.isEmpty())
        {
            assetUri = mFileUri;
        }
        else if (mFileID != null)
        {
            assetUri = (SVDCApiClientHelper.getInstance().getDCAPIClient()).getDCAssetUri(mFileID);
        }

        DCAsset asset = new DCAsset();
        asset.setAssetUri(assetUri);

        dcAssets.add(asset);

        List<DCPdfAction> dcPdfActions = new ArrayList<>();

        DCPdfAction dcPdfAction = new DCPdfAction();
        // The request carries exactly one action, password encryption with mPassword.
        DCPasswordEncrypt dcPasswordEncrypt = new DCPasswordEncrypt().withPassword(mPassword);

        dcPdfAction.setPasswordEncrypt(dcPasswordEncrypt);

        dcPdfActions.add(dcPdfAction);

        dcPdfActionsParameters.setAssets(dcAssets);
        dcPdfActionsParameters.setPdfActions(dcPdfActions);

        // Without CPDF options the result is requested as permanent; with options the persistence
        // field stays unset.
        if (mCPDFOptions == null)
        {
            dcPdfActionsParameters.setPersistence(DCPdfActionsParametersV1.Persistence.PERMANENT.value());
        }

        // Blocks on the task's thread with null as the second argument; handleResponse interprets
        // the outcome.
        handleResponse((SVDCApiClientHelper.getInstance().getDCAPIClient())
                .getAssetOperations()
                .postPDFActions()
                .callSync(new DCAssetPDFActionsInitBuilder(dcPdfActionsParameters), null));

        // Elapsed milliseconds since onPreExecute, covering both the request and its response
        // handling.
        BBLogUtils.logWithTag(PROTECT_TAG, "only protect time = " + (System.currentTimeMillis() - mStartProtectTime));

        // Reached only when the call returns; an IOException or ServiceThrottledException skips
        // this and the cache deletion in executeTask.
        closeService();
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Logs by local path when there is one, else by cloud file ID; with neither, nothing is
        // logged.
        if (mFilePathAbsolute != null)
        {
            SVUtils.logit(mFilePathAbsolute + " transfer ended : Protect");
        }
        else if (mFileID != null)
        {
            SVUtils.logit(mFileID + " transfer ended : Protect");
        }
    }

    protected void deleteCachedFile()
    {
        // Deletes on success, on a failure with status 400 through 503, on quota exceeded and on a
        // revoked encryption key; e.g. a failure with 503 deletes, while 504 or any other failure
        // keeps the copy.
        if (mResult == SVConstants.CLOUD_TASK_RESULT.SUCCESS ||
                (mResult == SVConstants.CLOUD_TASK_RESULT.FAILURE && mStatusCode >= 400 && mStatusCode < 504) ||
                mResult == SVConstants.CLOUD_TASK_RESULT.QUOTA_EXCEEDED ||
                mResult == SVConstants.CLOUD_TASK_RESULT.ENCRYPTION_KEY_REVOKED)
        {
            // Only a copy inside the cache directory is removed; a file outside it is never
            // deleted here.
            if (BBFileUtils.isFilePresentInsideDirectory(mFilePathAbsolute, mCacheDirectoryPath))
            {
                boolean status = BBFileUtils.deleteFile(mFilePathAbsolute);
                BBLogUtils.logFlow(mFilePathAbsolute + " deleted: " + status);
            }
        }
    }
}
