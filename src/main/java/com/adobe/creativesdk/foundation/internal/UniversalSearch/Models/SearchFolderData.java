/*
 * Wraps a storage folder as a search result of type SEARCH_DATA_TYPE_FOLDER. Search metadata JSON
 * becomes either a folder asset or a bare resource collection, depending on the requested result
 * type. Both builders read the JSON path, escape spaces as %20, build collection hrefs rooted at
 * '/', and fill the collection from the same metadata string. The folder builder also makes a
 * parent collection from the path minus its last component and pairs the two in an
 * AdobeAssetFolderInternal.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Models;

import android.util.Log;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.ISearchRenditionCallback;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchMetaDataResultType;
import com.adobe.creativesdk.foundation.internal.storage.AdobeAssetFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.AdobeAssetFolderInternal;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageLastPathComponentUtil;
import com.adobe.creativesdk.foundation.internal.storage.model.util.ParsingDataException;
import com.adobe.creativesdk.foundation.internal.utils.AdobeJSONObject;
import com.adobe.creativesdk.foundation.storage.AdobeAsset;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFolder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFolderData extends SearchData{
    private static final String T = SearchFolderData.class.getSimpleName();

    public SearchFolderData(final AdobeAssetFolder folder) {
        super(folder, SearchDataType.SEARCH_DATA_TYPE_FOLDER);
    }

    @Override
    public String getName() {
        return ((AdobeAssetFolder) mAsset).getName();
    }

    @Override
    public URI getHref() {
        return ((AdobeAssetFolder) mAsset).getHref();
    }

    @Override
    public Object getParentAsset() {
        // No parent is reported here. The parent built from metadata lives only inside the created
        // folder asset.
        return null;
    }

    @Override
    protected Object createMetaDataResult(String metaDataString, SearchMetaDataResultType type) {
        // Folder results become a folder asset that carries its parent. Resource-collection
        // results become a collection alone, and any other type yields null.
        switch (type) {
            case SearchMetaDataResultTypeFolder:
                return createAdobeAssetFolder(metaDataString);
            case SearchMetaDataResultTypeResourceCollection:
                return createResource(metaDataString);
            default:
                return null;
        }
    }

    /*
    * PRIVATE : fetch rendition for folder
     */
    private void fetchRenditionForFolder(final AdobeAssetFolder folder, final ISearchRenditionCallback renditionCallback) {

        folder.getPageData(new IAdobeGenericCompletionCallback<JSONObject>() {
            @Override
            public void onCompletion(JSONObject jsonObject) {
                String instanceId;
                String folderHref = ((AdobeAssetFolder) mAsset).getHref().toString();

                AdobeStorageResourceItem libaryResourceItem = null;
                AdobeStorageResourceCollection parentCollection = null;
                String name = null;

                try {
                    name = jsonObject.getString("name");
                } catch (JSONException e) {
                    Log.e(T, "fetchRenditionForFolder" + e.getMessage());
                }

                instanceId = name;
                try {
                    libaryResourceItem = AdobeStorageResourceItem.resourceFromHref((URLDecoder.decode(folderHref, "UTF-8")+instanceId).replace("%20"," "));
                    libaryResourceItem.updateFromCollectionDictionary(jsonObject);
                } catch (UnsupportedEncodingException | ParsingDataException e) {
                    Log.e(T, "fetchRenditionForFolder" + e.getMessage());
                }


                try {
                    parentCollection = AdobeStorageResourceCollection.collectionFromHref((URLDecoder.decode(folderHref, "UTF-8")).replace("%20"," "));
                } catch (UnsupportedEncodingException e) {
                    Log.e(T, "fetchRenditionForFolder" + e.getMessage());
                }
                new AdobeAssetFileInternal(libaryResourceItem, parentCollection);
            }
        }, new IAdobeGenericErrorCallback<AdobeAssetException>() {
            @Override
            public void onError(AdobeAssetException e) {
                renditionCallback.onError();
            }
        });
    }

    /*
     *PRIVATE | Create folder asset
     */
    private AdobeAsset createAdobeAssetFolder(String metaDataString) {
        AdobeJSONObject jsonDict = null;
        try {
            jsonDict  = new AdobeJSONObject(metaDataString);
        } catch (JSONException e) {
            Log.e(T, "createAdobeAssetFolder" + e.getMessage());
        }
        // Malformed JSON is logged and gives null.
        if (jsonDict == null) {
            return null;
        }

        String path = jsonDict.getString("path");
        // encodedStringPath holds the parent of path with spaces still unescaped; they are
        // replaced when the parent href is built below.
        String encodedStringPath = AdobeStorageLastPathComponentUtil.stringByDeletingLastPathComponent(path);
        AdobeStorageResourceCollection parent = null;
        AdobeStorageResourceCollection resource = null;
        try {
            // Spaces are escaped as in createResource, so only other illegal characters still throw.
            resource = AdobeStorageResourceCollection.collectionFromHref(new URI("/" + path.replace(" ", "%20")));
            parent = AdobeStorageResourceCollection.collectionFromHref(new URI("/" + encodedStringPath.replace(" ", "%20")));
            resource.updateFromData(metaDataString, false);

        } catch (URISyntaxException e) {
            Log.e(T, "createAdobeAssetFolder" + e.getMessage());
            return null;
        } catch (ParsingDataException e) {
            // A parsing failure is only logged, so a folder asset is still returned, built from
            // the href-derived collections.
            Log.e(T, "createAdobeAssetFolder" + e.getMessage());
        }
        return new AdobeAssetFolderInternal(resource, parent);
    }

    /*
     *PRIVATE | Create Resource asset
     */
    private AdobeStorageResourceCollection createResource(String metaDataString) {
        AdobeJSONObject jsonDict = null;
        AdobeStorageResourceCollection collection = null;
        try {
            jsonDict  = new AdobeJSONObject(metaDataString);
        } catch (JSONException e) {
            Log.e(T, "createResource" + e.getMessage());
        }
        if (jsonDict == null) {
            return null;
        }
        String path = jsonDict.getString("path");
        try {
            String stringPath = path.replace(" ", "%20");
            // Unlike the folder builder, this adds a trailing slash, so "Shared/My Folder" becomes
            // "/Shared/My%20Folder/".
            collection = AdobeStorageResourceCollection.collectionFromHref(new URI("/" + stringPath + "/"));
            collection.updateFromData(metaDataString, false);
        } catch (URISyntaxException e) {
            Log.e(T, "createResource" + e.getMessage());
        } catch (ParsingDataException e) {
            Log.e(T, "createResource" + e.getMessage());
        }
        // Null comes back after a URI error, because collection was never assigned. After a
        // parsing error the collection is returned without the metadata applied.
        return collection;
    }
}
