package com.adobe.creativesdk.foundation.internal.storage.controllers.commands;

/**
 * <h1>AdobeAssetViewNavigateToPhotoCollectionCommand</h1>
 *
 * AdobeAssetViewNavigateToPhotoCollectionCommand extends AdobeAssetViewCommandData
 * to support the NAVIGATE_TO_PHOTO_COLLECTION command.
 *
 * The AdobeAssetViewNavigateToPhotoCollectionCommand supplies the specific data fields
 * required to issue the NAVIGATE_TO_PHOTO_COLLECTION command: the GUID and name of the
 * collection to which to navigate and of its catalog
 *
 */

public class AdobeAssetViewNavigateToPhotoCollectionCommand extends AdobeAssetViewCommandData {

    /**
     * All four strings start null. The setters accept any value, including null or empty, without
     * checks, and nothing ties a collection GUID to its name or to the catalog fields.
     */
    private String collectionGUID;
    private String collectionName;
    private String catalogGUID;
    private String catalogName;

    /**
     * Returned as stored, so a GUID that was never set comes back null.
     */
    public String getCollectionGUID() {
        return collectionGUID;
    }

    public void setCollectionGUID(String collectionGUID) {
        this.collectionGUID = collectionGUID;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCatalogGUID() {
        return catalogGUID;
    }

    public void setCatalogGUID(String catalogGUID) {
        this.catalogGUID = catalogGUID;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }
}
