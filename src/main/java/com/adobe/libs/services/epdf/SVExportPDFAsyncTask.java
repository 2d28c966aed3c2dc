/*
 * Builds and sends a synchronous export-PDF request for one asset, and leaves reading the response
 * to the inherited handleResponse. executeTask delegates to exportPDFFile. That method takes the
 * format and OCR settings from SVEPDFOptions when they are present; otherwise it uses the
 * subclass's getFormat and getLocale with permanent persistence. The asset is addressed by
 * mFileUri when it is set, or else by a URI built from mFileID. onPreExecute and onPostExecute
 * only add start and end log lines around the inherited behavior.
 */
package com.adobe.libs.services.epdf;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.client.assets.body.exportPdf.DCExportPdfBody;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetExportPdfInitBuilder;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.cpdf.SVCPDFBaseAsyncTask;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;

public abstract class SVExportPDFAsyncTask extends SVCPDFBaseAsyncTask
{
    public SVExportPDFAsyncTask(final Application app, final String sourcePath, final String assetID, final boolean isCloud, final String fileUri, final String externalProviderName, final String externalFilePath, final long timeOut)
    {
        super(app, sourcePath, assetID, isCloud, fileUri, externalProviderName, externalFilePath, timeOut);
        // mFileName becomes the base of the exported file's name in exportPDFFile.
        mFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName(BBFileUtils.getFileNameFromPath(sourcePath));
    }

    public SVExportPDFAsyncTask(final Application app, final String sourcePath, final String assetID, final String assetName, final String extension, final boolean renameReplaceExisting, final SVCPDFOptions options, final long timeOut)
    {
        super(app, sourcePath, assetID, assetName, extension, renameReplaceExisting, options, timeOut);
        mFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName(BBFileUtils.getFileNameFromPath(sourcePath));
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        SVUtils.logit(mFilePathAbsolute + " transfer started : " + "Export ");
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException
    {
        exportPDFFile();
    }

    private void exportPDFFile() throws IOException, ServiceThrottledException
    {
        SVEPDFOptions epdfOptions = null;
        // Only options of the SVEPDFOptions subtype carry format and OCR settings; plain
        // SVCPDFOptions fall through to the getter-based values below.
        if ((mCPDFOptions != null) && (mCPDFOptions instanceof SVEPDFOptions))
        {
            epdfOptions = (SVEPDFOptions) mCPDFOptions;
        }

        String format = null;
        // OCR defaults to on. Persistence stays null on the options path and is set only on the
        // getter path below.
        Boolean doOCR = Boolean.TRUE;
        String OCRLang = null;
        String persistence = null;

        if (epdfOptions != null)
        {
            format = epdfOptions.mFormat;
            doOCR = epdfOptions.mDoOCR;
            OCRLang = epdfOptions.mOCRLang;
        }
        else
        {
            format = getFormat();
            OCRLang = getLocale();
            persistence = DCExportPdfBody.Persistence.PERMANENT.value();
        }

        // doOCR: for image format it should be null
        // OCRLang: for image format it should be null
        // name: <filename>.<format>

        final String name = mFileName + "." + format;

        if (format.equals(DCExportPdfBody.Format.IMAGE.value()))
        {
            doOCR = null;
            OCRLang = null;
        }

        String assetUri = null;
        // A non-empty mFileUri wins over mFileID. If both are absent, assetUri stays null and the
        // body carries a null asset URI.
        if (mFileUri != null && !mFileUri.isEmpty())
        {
            assetUri = mFileUri;
        }
        else if (mFileID != null)
        {
            assetUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(mFileID);
        }

        final DCExportPdfBody body = new DCExportPdfBody().withFormat(format)
                .withDoOcr(doOCR)
                .withOcrLang(OCRLang)
                .withName(name)
                .withPersistence(persistence)
                .withAssetUri(assetUri);

        final DCAssetExportPdfInitBuilder dexep = new DCAssetExportPdfInitBuilder(body);

        // callSync blocks this background thread until the service answers. IOException and
        // ServiceThrottledException propagate out of executeTask.
        handleResponse(SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().postExportPdf().callSync(dexep, null));
    }

    @Override
    protected void onPostExecute(final Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Logs by local path when there is one, otherwise by asset ID; with neither, nothing is
        // logged.
        if (mFilePathAbsolute != null)
        {
            SVUtils.logit(mFilePathAbsolute + " transfer ended : " + "Export");
        }
        else if (mFileID != null)
        {
            SVUtils.logit(mFileID + " transfer ended : " + "Export");
        }
    }
}
