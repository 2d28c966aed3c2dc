/*
 * Converts a file to PDF through the DC API's create-PDF operation, as the background step of the
 * transfer task. executeTask calls createPDFFile with OCR turned on. That method builds the
 * request body (name, optional tagging, OCR, persistence, source URI), posts it with a blocking
 * call and passes the job status to the inherited handleResponse. The source URI comes from
 * mFileUri when it is set, otherwise from the asset ID, so a subclass that fills mFileUri first
 * redirects the conversion.
 */
package com.adobe.libs.services.cpdf;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.client.assets.body.createPdf.DCAssetCreatePdfBody;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetCreatePdfInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVAppFTPDFPreference;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.net.URI;

/**
 * A base class for a cPDF services that converts a file to cPDF format. It extends SVCPDFBaseAsyncTask
 * which is used for cPDF services in general
 */
public abstract class SVCreatePDFAsyncTask extends SVCPDFBaseAsyncTask implements SVAppFTPDFPreference {

    /**
     * Persistence requested for the output; null falls back to the rule in createPDFFile.
     */
    protected DCAssetCreatePdfBody.Persistence mPersistence;

    /**
     * Local-file form: the output name defaults to the source file's name taken from its path.
     */
    public SVCreatePDFAsyncTask(Application application, String filePath, String assetId, boolean backgroundTransfer,
                                String cloudSource, DCAssetCreatePdfBody.Persistence paramPersistence, long cloudTransferId) {
        super(application, filePath, assetId, backgroundTransfer, cloudSource, cloudTransferId);
        mFileName = BBFileUtils.getFileNameFromPath(filePath);
        mPersistence = paramPersistence;
    }

    /**
     * Connector form: mPersistence stays null, so with non-null options createPDFFile passes a
     * null persistence.
     */
    public SVCreatePDFAsyncTask(Application application, String filePath, String assetId, String externalCloudUserID,
                                String externalCloudConnectorAccessToken, boolean backgroundTransfer, SVCPDFOptions cPDFOptions,
                                long cloudTransferId) {
        super(application, filePath, assetId, externalCloudUserID, externalCloudConnectorAccessToken, backgroundTransfer, cPDFOptions, cloudTransferId);
        mFileName = BBFileUtils.getFileNameFromPath(filePath);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        SVUtils.logit(mFilePathAbsolute + " transfer started : Create");
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException {
        createPDFFile(true);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // fall back to the asset ID when there is no local file path
        if (mFilePathAbsolute != null) {
            SVUtils.logit(mFilePathAbsolute + " transfer ended : Create");
        } else if (mFileID != null) {
            SVUtils.logit(mFileID + " transfer ended : Create");
        }
    }

    /**
     * A true doOcr adds OCR to the body; false leaves the body's default.
     */
    protected void createPDFFile(boolean doOcr) throws IOException, ServiceThrottledException {
        DCAssetCreatePdfBody dcAssetCreatePdfBody = new DCAssetCreatePdfBody();
        if (shouldSendFTPDFParam()) {
            dcAssetCreatePdfBody.setTaggedPdfFormat(DCAssetCreatePdfBody.TaggedPdfFormat.FULLY_TAGGED_PDF);
        }
        dcAssetCreatePdfBody.setName(mFileName);
        if (doOcr) {
            // withDoOcr returns a body, so the result is assigned back to keep the setting.
            dcAssetCreatePdfBody = dcAssetCreatePdfBody.withDoOcr(true);
        }

        String dcAPIFileUri = null;
        // A non-empty mFileUri takes priority; an empty string counts as unset, and then the URI
        // is derived from the asset ID.
        if (mFileUri != null && !mFileUri.isEmpty()) {
            dcAPIFileUri = mFileUri;
        } else if (mFileID != null) {
            dcAPIFileUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(mFileID);
        }
        DCAssetCreatePdfBody.Persistence persistence = mPersistence;
        // Without an explicit persistence, plain conversions are permanent and connector conversions send none
        if (mPersistence == null) {
            if (mCPDFOptions == null) {
                persistence = DCAssetCreatePdfBody.Persistence.PERMANENT;
            } else {
                persistence = null;
            }
        }
        dcAssetCreatePdfBody.withPersistence(persistence);
        dcAssetCreatePdfBody.setAssetUri(URI.create(dcAPIFileUri));
        // Blocking call. The returned job status goes to handleResponse, which sets mResult and
        // throws IOException when no output asset ID can be found.
        DCAPIGetStatusResponse dcAPIGetStatusResponse =
                SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().postCreatePdf().
                        callSync(new DCAssetCreatePdfInitBuilder(dcAssetCreatePdfBody), null);
        handleResponse(dcAPIGetStatusResponse);
    }

    @Override
    public boolean shouldSendFTPDFParam() {
        return false;
    }
}
