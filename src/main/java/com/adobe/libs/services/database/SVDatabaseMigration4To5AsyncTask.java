/*
 * Rewrites each cached Blue Heron entry's asset id to the id the DC API now returns for it, and
 * moves the downloaded file to a path built from that new id. The work runs in the background
 * against the database passed to the constructor. That database is closed in onPostExecute, once
 * the pass is finished.
 */
package com.adobe.libs.services.database;

import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.database.entity.SVBlueHeronEntity;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SVDatabaseMigration4To5AsyncTask extends BBAsyncTask<Void, Void, Void> {

    SVDatabase mDatabase;

    public SVDatabaseMigration4To5AsyncTask(SVDatabase database)
    {
        mDatabase = database;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        try {
            List<SVBlueHeronEntity> allEntities = mDatabase.blueHeronDao().fetchEntity();
            for (SVBlueHeronEntity entity : allEntities) {
                String oldAssetId = entity.getAssetId();
                String oldFilePath = entity.getFilePath();

                // Each entity has its own try block, so a network or throttling failure on one
                // asset is logged and the loop goes on with the next one.
                try
                {
                    String uri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(oldAssetId);
                    DCAssetMetadataBasicV1Response response = SVDCApiClientHelper.getInstance().getDCAPIClient().
                            getAssetOperations().
                            getMetadata().
                            callSync(new DCAssetGetMetaDataInitBuilder(uri), null);

                    // An unsuccessful response leaves the entity and its file untouched.
                    if (response.isSuccessful())
                    {
                        String newAssetId = response.getAssetId();
                        String fileName = BBFileUtils.getFileNameFromPath(oldFilePath);
                        // The new path keeps the old file name but is built from the new id in
                        // lower case; when it equals the old path, nothing is moved or rewritten.
                        String newFilePath = SVUtils.getFilePathWithLowerCaseAssetId(newAssetId, fileName);
                        if (!newFilePath.equals(oldFilePath))
                        {
                            File newFile = new File(newFilePath);
                            File oldFile = new File(oldFilePath);
                            // Missing parent folders for the new path are created first, since
                            // renameTo needs the target directory to exist.
                            if(!newFile.getParentFile().exists())
                            {
                                newFile.getParentFile().mkdirs();
                            }
                            oldFile.renameTo(newFile);
                            entity.setAssetId(newAssetId);
                            entity.setFilePath(newFilePath);
                            // assetId is the row key, so the row is deleted under the old id and
                            // inserted again under the new one rather than updated in place.
                            mDatabase.blueHeronDao().deleteAssetId(oldAssetId);
                            mDatabase.blueHeronDao().insertEntity(entity);
                        }
                    }
                }
                catch (IOException | ServiceThrottledException e)
                {
                    BBLogUtils.logException("Error while updating asset id with urn", e);
                }
            }
        } catch (Exception e)
        {
            // Any other exception, whether from reading the entity list or from inside the loop,
            // ends the pass for the remaining entities and is only logged.
            BBLogUtils.logException("Error while updating asset id with urn", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // onPostExecute runs after doInBackground returns, so the database is closed only once the
        // whole pass has ended.
        mDatabase.close();
    }
}
