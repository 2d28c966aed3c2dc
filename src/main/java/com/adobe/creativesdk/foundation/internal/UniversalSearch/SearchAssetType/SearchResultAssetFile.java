/*
 * Adapts a search result into an asset file by copying a storage resource item's fields and fixing
 * up its GUID, name and type. The constructor must run first, since loadAssetRendition reads
 * asrItem. loadAssetRendition chooses a thumbnail size, asks for a JPEG rendition, and decodes the
 * returned bytes into a Bitmap on a background task. The overridden getRenditionWithTypeForData
 * looks in the shared cache before going to the server.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.SearchAssetType;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule.SearchResultItem;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCache;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCacheHandler;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCacheHitLocation;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCacheOptions;
import com.adobe.creativesdk.foundation.internal.storage.AdobeAssetFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageAssetFileUtils;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageUtils;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFileRenditionType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetImageDimensions;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;

import java.util.EnumSet;

import org.json.JSONException;

public class SearchResultAssetFile extends AdobeAssetFileInternal {

    /**
     * Marks a suffix on resource names that getFormattedResourceName strips.
     */
    private final static String resourceNameSeparator = "^";
    private final static String ASSET_TYPE_FILE = "application/vnd.adobe.file+json";
    private final static String CONTENT_TYPE = "content-type";
    private final static String T = SearchResultAssetFile.class.getSimpleName();

    protected SearchResultAssetFile(){}

    /**
     * The greedy pattern removes everything up to the last colon, but only when the id holds at
     * least four colons; otherwise the id is left as is. Example: assetId "urn:x:y:z:abc" with
     * region "va6" gives "VA6/abc".
     */
    private String getCompatibleGuidFrom(String assetId, String region) {
        String id = assetId.replaceFirst("(.*):(.*):(.*):(.*):","");
        String compatibleGUID = region.toUpperCase() + "/" + id;
        return compatibleGUID;
    }

    /**
     * Cuts at the last "^": "a^b^c" gives "a^b", and a name without "^" comes back unchanged.
     */
    public static String getFormattedResourceName(String rawResourceName) {
        String formattedResourceName = rawResourceName;
        if(rawResourceName.contains(resourceNameSeparator)) {
            formattedResourceName = rawResourceName.substring(0, rawResourceName.lastIndexOf(resourceNameSeparator));
        }
        return formattedResourceName;
    }

    public SearchResultAssetFile(AdobeStorageResourceItem asrItem, AdobeStorageResourceCollection parentCollection, SearchResultItem searchResultItem) {

        // Only with a region is the GUID rebuilt, and the passed item's internalID is overwritten
        // in place, so the caller's item changes too.
        if(searchResultItem.getRegion() != null) {
            asrItem.internalID = getCompatibleGuidFrom(searchResultItem.getAssetId(), searchResultItem.getRegion());
        }
        this.asrItem = asrItem;

        this.href = asrItem.href;
        this.GUID = asrItem.internalID;
        this.etag = asrItem.etag;
        this.name = getFormattedResourceName(asrItem.name);
        this.mCloud = asrItem.getCloud();
        // parentCollection must be non-null, as its href is read directly.
        this.parentHref = parentCollection.href;

        this.creationDate = AdobeStorageUtils.convertStringToDate(asrItem.created);
        this.modificationDate = AdobeStorageUtils.convertStringToDate(asrItem.modified);

        this.type = asrItem.type;
        this.pendingRendRequestCancellation = false;

        // A generic Adobe file type is swapped for the service's content-type metadata. For
        // example "application/vnd.adobe.file+json;x" logs a warning and then takes the
        // content-type value. If reading that value fails, the copied type stays.
        if(type!=null && type.startsWith(ASSET_TYPE_FILE) && asrItem.getOptionalMetadata().has(CONTENT_TYPE) )
        {
            // Only the raw content type passed in from the service is returned.
            if ( !type.equals(ASSET_TYPE_FILE) ) {
                AdobeLogger.log(Level.WARN, "AdobeAssetFile", "Ignoring additional information in type: " + type);
            }

            try {
                this.type = asrItem.getOptionalMetadata().getString(CONTENT_TYPE);
            } catch (JSONException e) {
                Log.e(T,"SearchResultAssetFile" + e.getMessage());
            }

        }

        // A missing length leaves fileSize at its default. intValue keeps only the low 32 bits of
        // a length beyond int range.
        if ( asrItem.getLength() != null )
            this.fileSize = asrItem.getLength().intValue();
        this.md5Hash = asrItem.getMd5();
        this.optionalMetadata = asrItem.getOptionalMetadata();
    }

    /**
     * Does nothing when asrItem is null, so the callback is then never called.
     */
    public void loadAssetRendition(final IAdobeGenericRequestCallback<Bitmap, AdobeCSDKException> callback) {
        if (asrItem != null) {
            int width = 270;

            if (asrItem.getOptionalMetadata() != null) {
                // optInt also falls back to 270 when "width" is missing or not a number.
                width = asrItem.getOptionalMetadata().optInt("width", 270);
            }
            AdobeAssetImageDimensions thumbDimensions = AdobeStorageAssetFileUtils.getAdjustedThumbnailSize(width);
            // Adapts the byte-level rendition callback to the Bitmap callback. Cancellation and
            // progress are ignored, so a cancelled request never reaches the caller's callback.
            IAdobeGenericRequestCallback delegate = new IAdobeGenericRequestCallback<byte[], AdobeAssetException>() {
                @Override
                public void onCompletion(byte[] data) {
                    Log.i("ArhiveFileRendition", "successfully loaded from server");
                    // Decoding runs on an AsyncTask rather than in this callback; each completed
                    // download starts its own task.
                    new DecodeImageInBackgroundTask().execute(data);
                }

                @Override
                public void onError(AdobeAssetException error) {
                    Log.e("ArhiveFileRendition", "error in loading from server" + error.getMessage());
                    callback.onError(error);
                }

                @Override
                public void onCancellation() {

                }

                @Override
                public void onProgress(double value) {

                }

                class DecodeImageInBackgroundTask extends AsyncTask<byte[], Integer, Bitmap> {

                    @Override
                    protected android.graphics.Bitmap doInBackground(byte[]... params) {

                        byte[] fileData = params[0];
                        Bitmap bitmap = null;
                        if (fileData != null) {
                            // Null data gives a null bitmap, and BitmapFactory also returns null
                            // for bytes it can't decode, so the caller can receive null as a
                            // result.
                            bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(android.graphics.Bitmap bitmap) {
                        // onPostExecute runs on the main thread, so the caller's onCompletion is
                        // delivered there.
                        callback.onCompletion(bitmap);
                    }
                }
            };

            Handler uiHandler = new Handler();

            float maxDimension;
            if (thumbDimensions.height > thumbDimensions.width) {
                maxDimension = thumbDimensions.height;
            } else {
                maxDimension = thumbDimensions.width;
            }
            // The JPEG rendition is requested at the adjusted thumbnail dimensions, with results
            // routed through the delegate above.
            getRenditionWithType(AdobeAssetFileRenditionType.ADOBE_ASSET_FILE_RENDITION_TYPE_JPEG, thumbDimensions, delegate);
        }
    }

    @Override
    protected void getRenditionWithTypeForData(final AdobeAssetFileRenditionType type, final AdobeAssetImageDimensions dimensions, final int page, final IAdobeGenericRequestCallback<byte[], AdobeAssetException> delegate) {
        // A local holder lets the handler be assigned inside the try block while the reference
        // stays final for the anonymous cache handler.
        class outerClass
        {
            Handler uiHandler = null;
        }
        final outerClass oc = new outerClass();

        try {
            // new Handler() throws on a thread without a Looper; catching it leaves uiHandler null
            // instead of aborting the request.
            oc.uiHandler = new Handler();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A cache hit hands the cached bytes straight to the delegate; a miss falls through to a
        // server request with the same type, dimensions and page.
        AdobeCommonCacheHandler cacheHandler = new AdobeCommonCacheHandler<byte[]>() {
            @Override
            public void onHit(byte[] result, AdobeCommonCacheHitLocation cacheHitLocation) {
                delegate.onCompletion(result);
            }

            @Override
            public void onMiss() {
                getRenditionFromServerWithType(type, dimensions, page, delegate);
            }
        };
        // The entry is keyed by this file's cacheGUID and a key built from type, dimensions and
        // page, in the "com.adobe.cc.storage" cache, with the keep-in-memory option.
        if (!AdobeCommonCache.getSharedInstance().getDataFromGUID(cacheGUID(), cacheKey(type, dimensions, page),
                EnumSet.of(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache), "com.adobe.cc.storage",
                cacheHandler, oc.uiHandler)) {
            AdobeLogger.log(Level.ERROR, "AdobeAssetFile:GetRenditionFromCache", String.format("Rendition request for %s ended in error.",
                    this.href));
            // When the cache lookup can't be started, the rendition is requested from the server
            // directly.
            getRenditionFromServerWithType(type, dimensions, page, delegate);
        }

    }

}
