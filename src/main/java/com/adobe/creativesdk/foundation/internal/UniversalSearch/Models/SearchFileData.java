/*
 * Wraps a storage file as a search result of type SEARCH_DATA_TYPE_FILE, and the wrapped file
 * supplies the name and href. Search metadata JSON is turned into a file asset in three steps: the
 * file href and its parent collection href are built from the JSON path, the file resource is
 * filled from the same JSON, and the two are joined into an AdobeAssetFileInternal. JSON or URI
 * failures that stop the hrefs from being built end in null, while a failure to fill the resource
 * is only logged.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Models;

import android.net.Uri;
import android.util.Log;

import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchMetaDataResultType;
import com.adobe.creativesdk.foundation.internal.storage.AdobeAssetFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageLastPathComponentUtil;
import com.adobe.creativesdk.foundation.internal.storage.model.util.ParsingDataException;
import com.adobe.creativesdk.foundation.internal.utils.AdobeJSONObject;
import com.adobe.creativesdk.foundation.storage.AdobeAsset;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFileData extends SearchData {
    private static final String T = SearchFileData.class.getSimpleName();

    public SearchFileData(final AdobeAssetFile file) {
        super(file, SearchDataType.SEARCH_DATA_TYPE_FILE);
    }

    @Override
    public String getName() {
        return ((AdobeAssetFile) mAsset).getName();
    }

    @Override
    public URI getHref() {
        return ((AdobeAssetFile) mAsset).getHref();
    }

    @Override
    public Object getParentAsset() {
        return null;
    }

    @Override
    protected Object createMetaDataResult(String metaDataString, SearchMetaDataResultType type) {

        // The result type is ignored, so every metadata string is parsed as a file.
        return createAdobeAssetFile(metaDataString);
    }

    private String getFormattedHref(String href) {
        return href.substring(0, href.indexOf('?'));
    }

    /**
     * Percent-encodes the path but keeps the '/' separators, so "a b/c" becomes "a%20b/c".
     */
    private String constructFormattedHref(String nonEncodedHref) {
        return Uri.encode(nonEncodedHref, "/");
    }

    /*
    *PRIVATE | Create file asset
     */
    private AdobeAsset createAdobeAssetFile(String metaDataString) {
        try {
            AdobeJSONObject jsonDict = null;
            try {
                jsonDict  = new AdobeJSONObject(metaDataString);
            } catch (JSONException e) {
                Log.e(T, "createAdobeAssetFile" + e.getMessage());
            }
            // Malformed JSON leaves jsonDict null, which yields null with no asset built.
            if (jsonDict == null) {
                return null;
            }

            String path = jsonDict.getString("path");
            String displayPath = jsonDict.getString("name");
            String name = AdobeStorageResourceItem.escapeAssetName(displayPath);

            String fileLocation = AdobeStorageLastPathComponentUtil.stringByDeletingLastPathComponent(path);
            String encodedStringPath = constructFormattedHref(fileLocation);

            // Use the raw path first and fall back to the encoded one if it is not a valid URI
            URI fileAssetHref = null;
            try {
                // A raw path with an illegal URI character, such as a space in "a b.png", makes
                // this throw. The href is then rebuilt from the encoded parent path plus the
                // escaped name.
                fileAssetHref = new URI("/" + path);
            } catch (URISyntaxException e) {
                Log.e(T, "createAdobeAssetFile" + e.getMessage());
                // This fallback URI can itself throw, and the outer catch then logs the error and
                // returns null.
                fileAssetHref = new URI("/" + encodedStringPath.concat(name));
            }
            AdobeStorageResourceItem fileResource = AdobeStorageResourceItem.resourceFromHref(fileAssetHref);

            URI collectionHref = null;
            try {
                collectionHref = new URI("/" + fileLocation);
            } catch (URISyntaxException e) {
                Log.e(T, "createAdobeAssetFile" + e.getMessage());
                // The parent href follows the same rule: use the raw parent path, or fall back to
                // its percent-encoded form.
                collectionHref = new URI("/" + encodedStringPath);
            }
            AdobeStorageResourceCollection parent = AdobeStorageResourceCollection.collectionFromHref(collectionHref);
            try {
                // Errors while filling the resource from the metadata are logged but not fatal, so
                // the asset is still returned, built from its href.
                fileResource.updateFromCollectionDictionary(new JSONObject(metaDataString));
            } catch (ParsingDataException e) {
                Log.e(T, "createAdobeAssetFile" + e.getMessage());
            } catch (JSONException e) {
                Log.e(T, "createAdobeAssetFile" + e.getMessage());
            }

            return new AdobeAssetFileInternal(fileResource, parent);

        } catch (Exception e) {
            // Any other exception, including one from a fallback URI, is logged and turned into a
            // null result instead of propagating.
            Log.e(T, "createAdobeAssetFile" + e.getMessage());
        }
        return null;
    }
}
