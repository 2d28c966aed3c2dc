/*
 * Wraps a library composite as a search result of type SEARCH_DATA_TYPE_LIBRARY. The name comes
 * from the composite, the href from its getDcxComposite() result, and the rendition element id
 * from an image-type element found by SearchLibraryRenditionUtil. No parent asset is reported, and
 * metadata strings produce no result object.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Models;

import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.core.ACUserAssetType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.internal.providers.colortheme.helper.ACColorThemeAssetHelper;
import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.internal.providers.colortheme.model.ACAdobeColor;
import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.internal.providers.colortheme.model.ACAdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeLibraryCompositeInternal;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchMetaDataResultType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils.SearchLibraryRenditionUtil;
import com.adobe.creativesdk.foundation.storage.AdobeDesignLibraryUtils;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;

import java.net.URI;
import java.util.ArrayList;

public class SearchLibraryData extends SearchData {

    private static final String T = SearchLibraryData.class.getSimpleName();

    public SearchLibraryData(final AdobeLibraryComposite composite) {
        super(composite, SearchDataType.SEARCH_DATA_TYPE_LIBRARY);
    }

    @Override
    public String getName() {
        return ((AdobeLibraryComposite) mAsset).getName();
    }

    @Override
    public URI getHref() {
        // The cast requires mAsset to be an AdobeLibraryCompositeInternal; any other composite
        // class throws ClassCastException here.
        return ((AdobeLibraryCompositeInternal) mAsset).getDcxComposite().getHref();
    }

    @Override
    public Object getParentAsset() {
        return null;
    }

    @Override
    public String getRenditionElementId() {
        // A library's rendition is taken from one of its elements of type ACUserAssetType.kImage
        // and identified by that element's id.
        AdobeLibraryComposite composite = ((AdobeLibraryComposite) mAsset);
        AdobeLibraryElement element = SearchLibraryRenditionUtil.getElementOfAssetType(composite, ACUserAssetType.kImage);
        return element.getElementId();
    }

    @Override
    protected Object createMetaDataResult(String metaDataString, SearchMetaDataResultType type) {
        // Libraries parse no metadata, so every string and type give null.
        return null;
    }

    private int getColor() {
        AdobeLibraryComposite composite = ((AdobeLibraryComposite) mAsset);
        AdobeLibraryElement element = SearchLibraryRenditionUtil.getElementOfAssetType(composite, ACUserAssetType.kColor);
        return AdobeDesignLibraryUtils.getRGBColorForElement(element, composite);
    }

    private ArrayList<Integer> getColorTheme() {
        AdobeLibraryComposite composite = ((AdobeLibraryComposite) mAsset);
        AdobeLibraryElement element = SearchLibraryRenditionUtil.getElementOfAssetType(composite, ACUserAssetType.kColorTheme);
        ACAdobeColorTheme colorTheme =  ACColorThemeAssetHelper.getColorThemeFromElement(composite, element);
        ArrayList <Integer> results = new ArrayList<>();
        for (ACAdobeColor acAdobeColor: colorTheme._colors) {
            results.add(acAdobeColor.getColor());
        }
        return results;
    }

}
