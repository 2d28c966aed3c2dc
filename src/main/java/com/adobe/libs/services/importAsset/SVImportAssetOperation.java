package com.adobe.libs.services.importAsset;

import com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset.DCAssetImportBody;
import com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset.DCImportAssetData;
import com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset.DCImportExternalAssetData;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCImportAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.utils.SVDCApiClientHelper;

import java.io.IOException;

/**
 * Imports a file from an external cloud into DC with a single synchronous API call.
 */
public class SVImportAssetOperation
{
    /**
     * class to handle import operation from third party source
     *
     * @param cloudPath             Path of the third party asset
     * @param cloudType             Type of third party cloud
     * @param cloudAssetType        Nature of the third party cloud asset
     * @param accessToken           Access token for third party cloud
     * @return The asset import API json response
     * @throws IOException IO Exception whilst reading or connecting to the network
     * @throws ServiceThrottledException
     */

    public static DCAPIGetStatusResponse importAsset(final String cloudPath, final String cloudType, final String cloudAssetType, final String accessToken) throws IOException, ServiceThrottledException
    {
        // This short form attaches no asset data, so the request names no parent, persistence or
        // file name.
        return importAsset(cloudPath, cloudType, cloudAssetType, accessToken, null, null, null);
    }

    /**
     * persistence, pushAssetUri and pushAssetName only take effect together. Passing some but not
     * all of them is the same as passing none.
     */
    public static DCAPIGetStatusResponse importAsset(final String cloudPath, final String cloudType, final String cloudAssetType, final String accessToken,
                                                     final String persistence, final String pushAssetUri, final String pushAssetName) throws IOException, ServiceThrottledException
    {
        // Setting the access token with type bearer
        String updatedAccessToken = "Bearer ".concat(accessToken);

        // Call the import asset API SDK to import from the third party cloud
        DCImportExternalAssetData externalAssetData = new DCImportExternalAssetData()
                .withCloudType(cloudType)
                .withPathType(cloudAssetType)
                .withAsset(cloudPath)
                .withAccessToken(updatedAccessToken);

        DCAssetImportBody importBody = new DCAssetImportBody()
                .withExternalAssetData(externalAssetData);

        // Asset data is attached only when all three values are non-null. If any one is null, the
        // other two are dropped without notice.
        if (pushAssetUri != null && persistence != null && pushAssetName != null) {
            DCImportAssetData dcImportAssetData = new DCImportAssetData().withParentUri(pushAssetUri).withPersistence(persistence).withName(pushAssetName);
            importBody.withAssetData(dcImportAssetData);
        }

        // The body always carries the external source and the bearer token. The returned status
        // describes the import job.
        return SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().importAsset()
                .callSync(new DCImportAssetInitBuilder(importBody), null);
    }
}
