/*
 * Inspects design library contents to build search result renditions. It decides which kind of
 * element should represent a library, finds the alphabetically first element of a given asset
 * type, and turns a color theme's swatches into packed Android color ints.
 * getLibraryRenditionAssetType probes asset types one at a time through getElementOfAssetType,
 * which asks the provider manager for that type's elements. getRGBColors reads the theme JSON for
 * one element. No state is kept between calls.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import android.graphics.Color;
import android.util.Log;

import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.core.ACLMAssetsListProviderMgr;
import com.adobe.creativesdk.foundation.adobeinternal.storage.aclibmanager.core.ACUserAssetType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLibraryRenditionUtil
{
    /**
     * Returns kImage whenever the library holds at least one image element, and probes the other
     * types only when it holds none. Each probe fetches and sorts that type's element list, so a
     * library with no images can cause up to thirteen getElementOfAssetType calls.
     */
    public static ACUserAssetType getLibraryRenditionAssetType(AdobeLibraryComposite adobeLibrary)
{
    // Pick the first asset type present, in priority order; falls back to kAnimation.
    ACUserAssetType rendition = ACUserAssetType.kImage;

    // For example, a library holding only brushes and patterns fails the image, color theme and
    // color checks and stops at kBrush, because brushes are probed before patterns.
    if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kImage) == null)
    {
        if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kColorTheme) != null)
        {
            rendition = ACUserAssetType.kColorTheme;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kColor) != null)
        {
            rendition = ACUserAssetType.kColor;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kBrush) != null)
        {
            rendition = ACUserAssetType.kBrush;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kCharStyle) != null)
        {
            rendition = ACUserAssetType.kCharStyle;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kLayerStyle) != null)
        {
            rendition = ACUserAssetType.kLayerStyle;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kLooks) != null)
        {
            rendition = ACUserAssetType.kLooks;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.KPattern) != null)
        {
            rendition = ACUserAssetType.KPattern;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.kTemplate) != null)
        {
            rendition = ACUserAssetType.kTemplate;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.k3DMaterial) != null)
        {
            rendition = ACUserAssetType.k3DMaterial;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.k3DLight) != null)
        {
            rendition = ACUserAssetType.k3DLight;
        }
        else if (getElementOfAssetType(adobeLibrary, ACUserAssetType.k3DModel) != null)
        {
            rendition = ACUserAssetType.k3DModel;
        }
        else
        {
            getElementOfAssetType(adobeLibrary, ACUserAssetType.kAnimation);
            rendition = ACUserAssetType.kAnimation;
        }
    }
    return rendition;
}
    /**
     * Returns the element of the given type whose display name (or id, when it has no name) sorts
     * first ignoring case. Returns null when the provider has no elements of that type for this
     * library.
     */
    public static AdobeLibraryElement getElementOfAssetType(final AdobeLibraryComposite adobeLibrary, ACUserAssetType type) {

        // The provider for the type is used without a null check, so every type passed in must
        // have one.
        List<AdobeLibraryElement> list = ACLMAssetsListProviderMgr.getInstance().getProviderForUserAssetType(type).getElements(adobeLibrary);
        AdobeLibraryElement first = null;

        Comparator<AdobeLibraryElement> fileNameComparator = new Comparator<AdobeLibraryElement>() {
            @Override
            public int compare(AdobeLibraryElement leftElem, AdobeLibraryElement rightElem) {
                // Compares display strings without regard to case; for example, "apple" sorts
                // before "Banner".
                String lhs = AdobeDesignLibraryUtilsInternal.getNameOrIdForDisplay(leftElem);
                String rhs = AdobeDesignLibraryUtilsInternal.getNameOrIdForDisplay(rightElem);
                int res = lhs.compareToIgnoreCase(rhs);
                return res;
            }
        };

        if (null != list && !list.isEmpty()) {
            // Collections.sort is stable, so elements with equal names keep the order in which the
            // provider listed them, and the first of them is returned.
            Collections.sort(list,fileNameComparator);
            first = list.get(0);
        }
        return first;
    }

    /**
     * Get RGB colors from a library element.
     *
     * @param element library element
     * @param adobeLibrary the library containing the element
     * @return the array of RGB colors
     */
    public static List<Integer> getRGBColors(final AdobeLibraryElement element, AdobeLibraryComposite adobeLibrary)
    {

        // Returns an empty list, never null, in three cases: the element has no color theme data,
        // there is no swatches entry, or every swatch is unreadable.
        JSONObject cacheData = AdobeDesignLibraryUtilsInternal.getColorThemeDataForElement(element, adobeLibrary);

        final ArrayList<Integer> rgb = new ArrayList<Integer>();
        if (cacheData != null)
        {
            final JSONArray themes = (JSONArray)cacheData.opt("swatches");

            if (themes == null)
            {
                return rgb;
            }

            final int length = themes.length();
            // Capacity is reserved for one color per swatch, but skipped swatches leave the list
            // shorter than length.
            rgb.ensureCapacity(length);
            for (int i = 0; i < length; i++)
            {
                // Each swatches entry may be the swatch object itself or an array whose first item
                // is the swatch object; anything else is logged and skipped.
                Object obj = themes.opt(i);

                JSONObject swatch = null;
                if (obj instanceof JSONArray)
                {
                    final JSONArray swatchArray = (JSONArray)obj;
                    swatch = swatchArray.optJSONObject(0);
                }
                else if (obj instanceof JSONObject)
                {
                    swatch = (JSONObject) obj;
                }

                if (swatch != null)
                {
                    // The color is stored under "value" or, failing that, "values".
                    Object value = swatch.opt("value");
                    if (value == null) {
                        value = swatch.opt("values");
                    }

                    if (value instanceof JSONObject)
                    {
                        // r, g, b fields read as ints, e.g.
                        // "values": { "b": "214.000000", "g": "225.000000", "r": "205.000000"
                        JSONObject colorRGB = (JSONObject)value;
                        // optInt converts numeric strings, so "214.000000" becomes 214. A missing
                        // component reads as 0, so a swatch with only r=205 gives the color (205,
                        // 0, 0).
                        final int c = Color.rgb(colorRGB.optInt("r"), colorRGB.optInt("g"), colorRGB.optInt("b"));
                        rgb.add(c);
                    }
                    else if (value instanceof JSONArray)
                    {
                        // r, g, b as doubles (0-1), scaled to ints (0-255)
                        final JSONArray rgbArray = (JSONArray)value;
                        // Each fraction is multiplied by 255 and truncated, so 0.5 gives 127 and
                        // 1.0 gives 255. A missing entry reads as NaN, which the int cast turns
                        // into 0.
                        final int r = (int)(rgbArray.optDouble(0) * 255);
                        final int g = (int)(rgbArray.optDouble(1) * 255);
                        final int b = (int)(rgbArray.optDouble(2) * 255);
                        rgb.add(Color.rgb(r, g, b));
                    }
                    else
                    {
                        // A swatch whose value or values entry is neither an object nor an array
                        // is logged and adds no color.
                        Log.d("AdobeLibraryColorTheme", "Invalid Color Theme Format");
                    }
                }
                else
                {
                    Log.d("AdobeLibraryColorTheme", "Invalid Color Theme Format");
                }
            }
        }
        return rgb;
    }
}
