/*
 * Classifies universal search results from their source, kind and MIME type strings, all compared
 * case-insensitively. The source picks the service (creative_cloud, lightroom or stock). For
 * creative_cloud, the kind separates assets and collections from dcx results, and the type then
 * narrows dcx results to libraries, library elements or mobile creations by lookup in the static
 * tables. A separate helper groups the asset data sources treated as compositions.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import com.adobe.creativesdk.foundation.storage.AdobeAssetDataSourceType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetMimeTypes;

public class SearchResultTypeUtil {
    /**
     * This constant is the receiver of equalsIgnoreCase, so isTypeLibrary returns false rather
     * than throwing for a null type.
     */
    private static String sLibraryType = "application/vnd.adobe.library+dcx";
    private static String sMobileCreationClsType = "image/vnd.adobe.cls+dcx";
    private static String sMobileCreationDrawType = "application/vnd.adobe.draw.project+dcx";
    private static String sMobileCreationSketchType = "application/vnd.adobe.sketch.project+dcx";

    /**
     * Types counted by isTypeLibraryElement, covering both dcx element types and several json
     * types.
     */
    private static String[] sLibraryElementTypes = new String[] {
            "application/vnd.adobe.element.color+dcx",
            "application/vnd.adobe.element.colortheme+dcx",
            "application/vnd.adobe.element.characterstyle+dcx",
            "application/vnd.adobe.element.brush+dcx",
            "application/vnd.adobe.element.image+dcx",
            "application/vnd.adobe.element.layerstyle+dcx",
            "application/vnd.adobe.element.look+dcx",
            "application/vnd.adobe.element.video+dcx",
            "application/vnd.adobe.element.3d+dcx",
            "data", // also counted as a library element type
            "application/vnd.adobe.color+json",
            "application/vnd.adobe.colortheme+json",
            "application/vnd.adobe.characterstyle+json",
            "application/vnd.adobe.element.pattern+dcx",
            "application/vnd.adobe.element.template+dcx",
            "application/vnd.adobe.element.material+dcx",
            "application/vnd.adobe.element.light+dcx",
            "application/vnd.adobe.element.animation+dcx"
    };


    /**
     * Built from AdobeAssetMimeTypes when the class initializes; the octet-stream entry means a
     * generic binary type also counts as a dcx asset.
     */
    private static String[] sDcxAssetTypes = new String[] {
            AdobeAssetMimeTypes.MIMETYPE_OCTETSTREAM.getMimeType(),
            AdobeAssetMimeTypes.MIMETYPE_SPARKLER.getMimeType(),
            AdobeAssetMimeTypes.MIMETYPE_SPARKLER_DCXUCF.getMimeType(),
            AdobeAssetMimeTypes.MIMETYPE_XD_CLOUDPROJECT.getMimeType(),
            AdobeAssetMimeTypes.MIMETYPE_UXDESIGN_PROTOTYPE.getMimeType(),
            AdobeAssetMimeTypes.MIMETYPE_UXDESIGN_DESIGNSPEC.getMimeType()
    };

    private static String[] sMobileCreationTypes = new String[] {
            sMobileCreationClsType,
            sMobileCreationDrawType,
            sMobileCreationSketchType
    };

    /**
     * source and kind are dereferenced, so neither may be null; ("Creative_Cloud", "Collection")
     * is a file result because matching ignores case.
     */
    public static boolean isSearchResultFile(String source, String kind) {
        return (source.equalsIgnoreCase("creative_cloud") && (kind.equalsIgnoreCase("asset") || kind.equalsIgnoreCase("collection")));
    }

    public static boolean isSearchResultLibrary(String source, String kind, String type) {
        // Both library and library element types count. type is examined only once source and kind
        // match, and a null type then throws inside isTypeLibraryElement.
        return (source.equalsIgnoreCase("creative_cloud") && (kind.equalsIgnoreCase("dcx") && (isTypeLibrary(type) || isTypeLibraryElement(type))));
    }

    /**
     * Every creative_cloud dcx result passes, so any result accepted by isSearchResultLibrary or
     * isSearchResultMobileCreation also passes this broader check.
     */
    public static boolean isSearchResultDcx(String source, String kind) {
        return (source.equalsIgnoreCase("creative_cloud") && kind.equalsIgnoreCase("dcx"));
    }

    public static boolean isSearchResultLR(String source) {
        return source.equalsIgnoreCase("lightroom");
    }

    public static boolean isSearchResultStock(String source) {
        return source.equalsIgnoreCase("stock");
    }

    public static boolean isSearchResultMobileCreation(String source, String kind, String type) {
        return (source.equalsIgnoreCase("creative_cloud") && (kind.equalsIgnoreCase("dcx")) && isTypeMobileCreation(type));
    }

    public static boolean isTypeLibrary(String type) {
        return (sLibraryType.equalsIgnoreCase(type));
    }

    /**
     * Returns at the first table match; type must be non-null because it is the receiver of
     * equalsIgnoreCase.
     */
    public static boolean isDcxAsset(String type)
    {
      boolean result = false;
      for (String assetType : sDcxAssetTypes)
      {
          if (type.equalsIgnoreCase(assetType))
          {
            return true;
          }
      }
        return result;
    }

    public static boolean isTypeLibraryElement(String type) {
        boolean result = false;
        // Scans the eighteen entries in order and stops at the first case-insensitive match.
        for (String elementType : sLibraryElementTypes) {
            if (type.equalsIgnoreCase(elementType)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static boolean isTypeMobileCreation(String type) {
        boolean result = false;
        for(String mobileCreationType : sMobileCreationTypes) {
            if (type.equalsIgnoreCase(mobileCreationType)) {
                result = true;
                break;
            }
        }
        return result;
    }


    public static boolean isSearchDataTypeComposition(AdobeAssetDataSourceType searchType)
    {
        // True only for the PSFix, PSMix and Sketches sources; a null searchType compares unequal
        // to each and yields false.
        return   searchType == AdobeAssetDataSourceType.AdobeAssetDataSourcePSFix ||
                 searchType == AdobeAssetDataSourceType.AdobeAssetDataSourcePSMix ||
                 searchType == AdobeAssetDataSourceType.AdobeAssetDataSourceSketches;
    }
}
