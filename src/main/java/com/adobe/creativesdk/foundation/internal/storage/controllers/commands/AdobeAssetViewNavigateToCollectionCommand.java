package com.adobe.creativesdk.foundation.internal.storage.controllers.commands;

import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDataSourceType;

/**
 *
 *
 * AdobeAssetViewNavigateToCollectionCommand extends AdobeAssetViewCommandData
 * to support the NAVIGATE_TO_COLLECTION command.
 *
 * The AdobeAssetViewNavigateToCollectionCommand supplies the specific data fields
 * required to issue the NAVIGATE_TO_COLLECTION command including the collection to
 * which to navigate, its data source type and a flag indicating whether the collection is read only
 *
 */

public class AdobeAssetViewNavigateToCollectionCommand extends AdobeAssetViewCommandData {

    /**
     * All three fields start unset. The collection and data source type are null and isReadOnly is
     * false, so a command built without calling setReadOnly reports not read-only.
     */
    private AdobeStorageResourceCollection collection;
    private AdobeAssetDataSourceType dataSourceType;
    private boolean isReadOnly;

    /**
     * Returns the stored reference itself, so changes made to the collection after setCollection
     * are visible here.
     */
    public AdobeStorageResourceCollection getCollection() {
        return collection;
    }

    public void setCollection(AdobeStorageResourceCollection collection) {
        this.collection = collection;
    }

    public AdobeAssetDataSourceType getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(AdobeAssetDataSourceType dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }
}
