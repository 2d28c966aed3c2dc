package com.adobe.libs.services.exportAsset;

import com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset.DCAssetExportBody;
import com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset.DCExportAssetData;
import com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset.DCExportExternalAssetData;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCExportAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCSourceOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.utils.SVDCApiClientHelper;

import java.io.IOException;

/**
 * Exports one DC asset to an external cloud. Both the source-options lookup and the export itself
 * are synchronous calls, so this blocks until both return.
 */
public class SVExportAssetOperation
{
    /**
     * This API is responsible for exporting an asset to third party cloud
     *
     * @param dcAssetID    Asset ID of DC asset
     * @param cloudPath    Path of the third party asset
     * @param cloudType    Type of third party cloud
     * @param cloudPathType Nature of the third party cloud asset
     * @param accessToken  Access token for third party cloud
     * @return The asset export API json response
     * @throws IOException IO Exception whilst reading or connecting to the network
     * @throws ServiceThrottledException
     */

    public static DCAPIGetStatusResponse exportAsset(final String dcAssetID, final String cloudPath, final String cloudType, final String cloudPathType, final String accessToken) throws IOException, ServiceThrottledException
    {
        // The asset is sent by URI, so the ID is resolved to a URI through the shared API client
        // first.
        String DCAssetUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(dcAssetID);

        DCExportAssetData dcExportAssetData = new DCExportAssetData().withAssetUri(DCAssetUri);

        // Setting the access token with type bearer
        String updatedAccessToken = "Bearer ".concat(accessToken);

        // The export endpoint always comes from the Dropbox entry of the source options, whatever
        // cloudType is passed. It is fetched again on every export.
        String exportUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDiscoveryOperations().getSourceOptions()
                .callSync(new DCSourceOptionsInitBuilder(), null).getDropboxOptions()
                .get("vnd-adobe-sharedcloud.x-dropbox").getExportUri();

        // For GDRIVE only the text before the first '&' is kept. For example, "u?a=1&b=2" becomes
        // "u?a=1". Other cloud types use the URI unchanged.
        if ("GDRIVE".equals(cloudType)) {
            String[] uriArray = exportUri.split("&");
            if (exportUri.length() > 0) {
                exportUri = uriArray[0];
            }
        }

        // Call the export asset API SDK to export to third party cloud
        DCExportExternalAssetData dcExportExternalAssetData = new DCExportExternalAssetData()
                .withAsset(cloudPath)
                .withAccessToken(updatedAccessToken)
                .withCloudType(cloudType)
                .withPathType(cloudPathType);

        DCAssetExportBody dcAssetExportBody = new DCAssetExportBody()
                .withAssetData(dcExportAssetData)
                .withExternalAssetData(dcExportExternalAssetData);

        // The returned status describes the export job created for the asset and external target
        // in the body.
        return SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().export()
                .callSync(new DCExportAssetInitBuilder(dcAssetExportBody, exportUri), null);
    }
}
