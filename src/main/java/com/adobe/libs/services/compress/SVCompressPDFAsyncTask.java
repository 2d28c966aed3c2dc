/*
 * Compresses one PDF by sending a single synchronous PDF-actions request to the document service,
 * with the output named after the source file plus a localized suffix. The constructors derive
 * that output name. executeTask runs compressPDFFile, which picks the asset URI, wraps it as the
 * only asset with a single optimize action whose compress flag is set, and passes the call's
 * result to the inherited handleResponse. onPreExecute and onPostExecute add log lines around the
 * inherited task lifecycle.
 */
package com.adobe.libs.services.compress;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCAsset;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCOptimize;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfAction;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfActionsParametersV1;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPDFActionsInitBuilder;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.cpdf.SVCPDFBaseAsyncTask;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SVCompressPDFAsyncTask extends SVCPDFBaseAsyncTask
{
    
    /**
     * Sent as the name of the produced file; it is protected, so a subclass can read it or replace
     * it before executeTask runs.
     */
    protected String mCompressedFileName;
    
    public SVCompressPDFAsyncTask( Application application, String fileAbsolutePath, String fdID,
            boolean isEditable, String fileUri, long cloudCacheSizeLimit )
    {
        super( application, fileAbsolutePath, fdID, isEditable, fileUri, cloudCacheSizeLimit );

        mFileName = BBFileUtils.getFileNameFromPath( fileAbsolutePath );
        // If the helper returns report for report.pdf, the name becomes report, then an
        // underscore, then the localized suffix, then .pdf.
        mCompressedFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName( mFileName );
        mCompressedFileName += "_" + application.getString( R.string.IDS_COMPRESS_FILE_NAME_SUFFIX ) + ".pdf";
    }

    public SVCompressPDFAsyncTask(Application application, String absolutePath, String fdID, String uri, String accessToken, boolean isFileInCloud, SVCPDFOptions mCPDFOptions, long cloudCacheSizeLimit)
    {
        super( application, absolutePath, fdID, uri, accessToken, isFileInCloud, mCPDFOptions, cloudCacheSizeLimit );

        mFileName = BBFileUtils.getFileNameFromPath( absolutePath );
        mCompressedFileName = BBFileUtils.getFileNameWithoutExtensionFromFileName( mFileName );
        mCompressedFileName += "_" + application.getString( R.string.IDS_COMPRESS_FILE_NAME_SUFFIX ) + ".pdf";
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        SVUtils.logit( mFilePathAbsolute + " " + "transfer started : " + "Compress " );
    }

    @Override
    public void executeTask( ) throws IOException, ServiceThrottledException{
        compressPDFFile();
    }

    private void compressPDFFile() throws IOException, ServiceThrottledException{
        DCPdfActionsParametersV1 dcPdfActionsParametersV1 = new DCPdfActionsParametersV1();
        dcPdfActionsParametersV1.setName(mCompressedFileName);

        List<DCAsset> assetList = new ArrayList<>();
        String assetId;
        // A non-empty mFileUri wins, and an empty string falls through to the ID lookup. With
        // neither value, the request is still built, with a null asset URI.
        if (mFileUri != null && !mFileUri.isEmpty()) {
            assetId = mFileUri;
        } else if (mFileID != null) {
            assetId = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(mFileID);
        } else {
            assetId = null;
        }
        DCAsset dcAsset = new DCAsset();
        dcAsset.setAssetUri(assetId);

        assetList.add(dcAsset);

        List<DCPdfAction> dcPdfActions = new ArrayList<>();
        DCPdfAction dcPdfAction = new DCPdfAction();
        DCOptimize dcOptimize = new DCOptimize();
        dcOptimize.setCompress(true);
        dcPdfAction.setOptimize(dcOptimize);

        dcPdfActions.add(dcPdfAction);

        dcPdfActionsParametersV1.setAssets(assetList);
        dcPdfActionsParametersV1.setPdfActions(dcPdfActions);
        // PERMANENT persistence is set only when no CPDF options were given; otherwise persistence
        // stays unset on the parameters.
        if(mCPDFOptions == null ) {
            dcPdfActionsParametersV1.setPersistence(DCPdfActionsParametersV1.Persistence.PERMANENT.value());
        }

        // callSync blocks the calling thread until the service answers, so this must run off the
        // main thread.
        handleResponse(SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().postPDFActions().callSync(new DCAssetPDFActionsInitBuilder(dcPdfActionsParametersV1), null));
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        // The log names the local path when there is one, else the file ID; if both are null,
        // nothing is logged.
        if (mFilePathAbsolute != null)
        {
            SVUtils.logit( mFilePathAbsolute + " " + "transfer ended : " +  "Compress" );
        }
        else
        {
            if (mFileID != null)
            {
                SVUtils.logit(mFileID + " " + "transfer ended : " + "Compress");
            }
        }
    }

}
