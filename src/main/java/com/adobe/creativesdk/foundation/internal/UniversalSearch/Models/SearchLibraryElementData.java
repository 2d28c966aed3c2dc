/*
 * Wraps one library element and its parent library composite as a search result, exposing the
 * element's name, its element id and an href taken from its DCX node path. The result type passed
 * to the base class comes from SearchLibraryUtil rather than being fixed here. loadImageRendition
 * picks a PNG, then a JPEG, representation for animation elements, and otherwise asks for any
 * image representation. The downloaded file path is checked for existence before being handed back
 * as an image-file rendition.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Models;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.util.ACLibraryAssetRenditionUtils;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.ISearchRenditionCallback;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchAssetRenditionType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchMetaDataResultType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils.SearchLibraryUtil;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryRepresentation;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class SearchLibraryElementData extends SearchData {
    private static final String T = SearchLibraryElementData.class.getSimpleName();

    /**
     * Library composite that owns the element; it is handed to every rendition fetch and returned
     * unchanged by getParentAsset.
     */
    private AdobeLibraryComposite mParentAsset;

    public SearchLibraryElementData(final AdobeLibraryElement libElementAsset, final AdobeLibraryComposite parentAsset) {
        // The search data type is derived from the element itself, so the same class serves every
        // kind of library element.
        super(libElementAsset, SearchLibraryUtil.getLibraryElementDataType(libElementAsset));
        mParentAsset = parentAsset;
    }

    @Override
    protected Object createMetaDataResult(String metadataType, SearchMetaDataResultType resultType) {
        // Library elements provide no metadata result here, so every metadata type and result type
        // yields null.
        return null;
    }

    @Override
    public Object getParentAsset() {
        return mParentAsset;
    }

    @Override
    public String getName() {
        return ((AdobeLibraryElement) mAsset).getName();
    }

    @Override
    protected URI getHref() {
        URI result = null;
        try {
            // The DCX node path becomes the href; a path that is not valid URI syntax is logged
            // and getHref returns null.
            result = new URI(((AdobeLibraryElement) mAsset).getDCXNode().getPath());
        } catch (URISyntaxException ex) {
            Log.d(T, "" + ex.getMessage());
        }
        return result;
    }

    @Override
    public String getRenditionElementId() {
        return ((AdobeLibraryElement) mAsset).getElementId();
    }

    /**
     * Resolves a local image file for the element and reports it through renditionCallback, either
     * as an IMAGE_FILE_PATH rendition or as a bare error.
     */
    private void loadImageRendition(final ISearchRenditionCallback renditionCallback) {
        final AdobeLibraryElement libElement = (AdobeLibraryElement) mAsset;
        final IAdobeGenericRequestCallback<String, AdobeLibraryException> libCallback = new IAdobeGenericRequestCallback<String, AdobeLibraryException>() {
            @Override
            public void onCompletion(String imagePath) {
                // Success needs a non-empty path to a file that is present on disk; a null path,
                // an empty path or a path whose file is gone all become onError.
                if (null != imagePath && !imagePath.isEmpty()) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        SearchRenditionData renditionData = new SearchRenditionData(imagePath, SearchAssetRenditionType.IMAGE_FILE_PATH);
                        renditionCallback.onSuccess(renditionData);
                    } else {
                        renditionCallback.onError();
                    }
                } else {
                    renditionCallback.onError();
                }
            }

            @Override
            public void onError(AdobeLibraryException exception) {
                renditionCallback.onError();
            }

            // Download progress is ignored, so the caller only ever sees the final outcome.
            @Override
            public void onProgress(double v) {
            }

            @Override
            public void onCancellation() {
                // The rendition callback has no cancel path, so a cancelled fetch is reported as
                // an error.
                renditionCallback.onError();
            }
        };

        Handler fileDownloadHandler = new Handler(Looper.getMainLooper());
        // The type is compared as an exact string, so only animation elements try the
        // PNG-then-JPEG order.
        if (libElement.getType().equals("application/vnd.adobe.element.animation+dcx")) {
            // For animations, explicitly fetch a PNG representation, else a JPEG one
            AdobeLibraryRepresentation image = libElement.getFirstRepresentationOfType("image/png");
            if (image != null) {
                // The same 270 value is passed in all three fetch calls, and each branch returns
                // so that only one fetch starts.
                ACLibraryAssetRenditionUtils.fetchRenditionForRepresentation(270, mParentAsset, image, libElement, libCallback, fileDownloadHandler);
                return;
            }
            image = libElement.getFirstRepresentationOfType("image/jpeg");
            if (image != null) {
                ACLibraryAssetRenditionUtils.fetchRenditionForRepresentation(270, mParentAsset, image, libElement, libCallback, fileDownloadHandler);
                return;
            }
        }
        // fetch a generic rendition
        ACLibraryAssetRenditionUtils.fetchAnyImageRepresentation(270, mParentAsset, libElement, libCallback, fileDownloadHandler);
    }
}
