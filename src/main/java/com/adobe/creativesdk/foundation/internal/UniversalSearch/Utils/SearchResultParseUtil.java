/*
 * Turns raw universal-search result items into typed SearchData models, and adds helpers that read
 * errors from a response, trim archive names and sort result lists. parseData reads each item's
 * result type and hands it to one parser per source. Files and dcx items are rebuilt as storage
 * resources from their hrefs plus a rewritten copy of the item JSON. Library items are looked up
 * in the shared library manager, Lightroom items get a photo-asset dictionary built from scratch,
 * and mobile creations are matched to a package class by href substrings. Most parsers log
 * failures and return null or a partly filled model instead of throwing.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import android.net.Uri;
import android.util.Log;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudException;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeAssetProductFolder;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataSource;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchSortOrder;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Errors.AdobeSearchCallException;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchCompData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchFileData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchFolderData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchLRData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchLibraryData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchLibraryElementData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchMCData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchPhotoCatalog;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule.SearchResultItem;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.SearchAssetType.SearchResultAssetFile;
import com.adobe.creativesdk.foundation.internal.storage.AdobeAssetFolderInternal;
import com.adobe.creativesdk.foundation.internal.storage.asset.AdobeAssetCompFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.asset.AdobeAssetDrawFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.asset.AdobeAssetPSFixFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.asset.AdobeAssetPSMixFileInternal;
import com.adobe.creativesdk.foundation.internal.storage.asset.AdobeAssetSketchbookInternal;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageLastPathComponentUtil;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageUtils;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoAssetInternal;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoCollectionInternal;
import com.adobe.creativesdk.foundation.internal.util.AdobePhotoUtils;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeAssetCompFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDataSourceType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDrawFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetPSFixFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetPSMixFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetPackagePages;
import com.adobe.creativesdk.foundation.storage.AdobeAssetSketchbook;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobePhotoException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and none of them writes a field, so calls can come in any order.
 */
public class SearchResultParseUtil {
    /**
     * Log tag shared by every Log.e call in this class.
     */
    private static final String TAG = SearchResultParseUtil.class.getSimpleName();

    /**
     * Separator whose last occurrence marks the suffix that getFormattedResourceName cuts off.
     */
    private static final String ArchiveResourceNameSeparator = "^";
    private static List<AdobeAssetProductFolder> rootFolders;

    /**
     * Returns null when the item has no result type. Any type that no case matches falls through
     * to the files parser, so an unknown source still yields a file or folder model when its
     * Creative Cloud asset type is asset or collection.
     */
    public static SearchData parseData(SearchResultItem itemSearchData) {
        SearchData searchFileData = null;
        if (itemSearchData.getSearchResultType() != null) {
            switch (itemSearchData.getSearchResultType()) {
                case "files": {
                    searchFileData = parseSearchFileData(itemSearchData);
                    break;
                }
                case "dcx": {
                    searchFileData = parseSearchDcxData(itemSearchData);
                    break;
                }
                case "library": {
                    searchFileData = parseSearchLibraryData(itemSearchData);
                    break;
                }
                case "stock": {
                    searchFileData = parseSearchStockData(itemSearchData);
                    break;
                }
                case "lightroom": {
                    searchFileData = parseSearchLRData(itemSearchData);
                    break;
                }
                case "mobile_creations": {
                    searchFileData = parseSearchMcData(itemSearchData);
                    break;
                }
                default: {
                    // Unknown result types are treated as files
                    searchFileData = parseSearchFileData(itemSearchData);
                    break;
                }
            }
        }
        return searchFileData;
    }

    /**
     * Builds a file model for Creative Cloud asset type asset and a folder model for type
     * collection, and returns null for any other type. Both branches resolve the resource from the
     * original href and copy search field names onto the names the storage model is updated from.
     * They then build the parent collection from the original href with its last path component
     * removed and the parent id appended.
     */
    private static SearchData parseSearchFileData(SearchResultItem itemSearchData) {
        SearchData searchFileData = null;

        if("asset".equals(itemSearchData.getCreativeCloudAssetType())) {
            AdobeStorageResourceItem adobeStorageResourceItem = null;
            AdobeStorageResourceCollection parentResourceCollection = null;
            try {
                // A malformed href is only logged; the resource item stays null and the method
                // carries on.
                adobeStorageResourceItem = (AdobeStorageResourceItem.resourceFromHref(new URI(itemSearchData.getOriginalHref())));
            } catch (URISyntaxException e) {
                Log.e(TAG, "loadCreativeCloudData" + e.getMessage());
            }

            try {

                // JSONObject.get throws when a key is missing, so a result without modify_date,
                // create_date or asset_name stops the rest of this block. The catch below logs it,
                // and the model is still built from the item as it stands.
                JSONObject resourceDictionary = AdobeStorageUtils.JSONObjectWithData(itemSearchData.getItemJsonString());


                // The modified value takes sync_updated_date when present and falls back to
                // modify_date.
                if(resourceDictionary.has("sync_updated_date")) {
                    resourceDictionary.put("modified", resourceDictionary.get("sync_updated_date"));
                } else {
                    resourceDictionary.put("modified", resourceDictionary.get("modify_date"));
                }
                resourceDictionary.put("created",resourceDictionary.get("create_date"));
                resourceDictionary.put("name",resourceDictionary.get("asset_name"));

                /*modifying the href to map with the AdobeStorageResource schema*/
                JSONObject linksDict = resourceDictionary.getJSONObject("_links");
                // Search returns rendition links as an array. Only the first entry is kept, and it
                // replaces the array as a single object with its query string removed, e.g.
                // r/img?size=200 becomes r/img. An empty array leaves the links as they are.
                JSONArray renditionDict = linksDict.getJSONArray("rendition");
                if (renditionDict.length() > 0) {
                    JSONObject rendition = renditionDict.getJSONObject(0);
                    String href = rendition.getString("href");
                    rendition.remove("href");
                    String fileFormattedHref = getFileFormattedHref(href);
                    rendition.put("href", fileFormattedHref);
                    linksDict.remove("rendition");
                    linksDict.put("rendition",rendition);
                }
                // The id is overwritten with the search asset id, so the updated item carries the
                // same id as the search result.
                resourceDictionary.put("id",itemSearchData.getAssetId());

                adobeStorageResourceItem.updateFromCollectionDictionary(resourceDictionary);
            }catch (Exception e) {
                Log.e(TAG, "loadCreativeCloudData" + e.getMessage());
            }

            // When removing the last path component gives null, the asset file is built with a
            // null parent collection.
            String parentCCHref = AdobeStorageLastPathComponentUtil.stringByDeletingLastPathComponent(itemSearchData.getOriginalHref());
            if(parentCCHref != null){
                parentResourceCollection = AdobeStorageResourceCollection.collectionFromHref(parentCCHref.concat(itemSearchData.getParentId()));
            }

            // The file model is created whether or not the resolve and update steps above
            // succeeded.
            SearchResultAssetFile searchResultAssetFile = new SearchResultAssetFile(adobeStorageResourceItem, parentResourceCollection, itemSearchData);
            searchFileData = new SearchFileData(searchResultAssetFile);

        } else if("collection".equals(itemSearchData.getCreativeCloudAssetType())) {

            AdobeStorageResourceCollection adobeStorageResourceCollection = null;

            try {
                // Collections are resolved with collectionFromHref rather than resourceFromHref; a
                // malformed href again only logs and leaves the value null.
                adobeStorageResourceCollection = (AdobeStorageResourceCollection.collectionFromHref(new URI(itemSearchData.getOriginalHref())));
            } catch (URISyntaxException e) {
                Log.e(TAG, "loadCreativeCloudData" + e.getMessage());
            }

            try {
                // Only modified and name are rewritten here. Unlike the asset branch, created, id
                // and the rendition links are left alone, and the dictionary is passed on as a
                // string through updateFromData.
                JSONObject resourceDictionary = AdobeStorageUtils.JSONObjectWithData(itemSearchData.getItemJsonString());

                if(resourceDictionary.has("sync_updated_date")) {
                    resourceDictionary.put("modified", resourceDictionary.get("sync_updated_date"));
                } else {
                    resourceDictionary.put("modified", resourceDictionary.get("modify_date"));
                }
                resourceDictionary.put("name",resourceDictionary.get("asset_name"));
                adobeStorageResourceCollection.updateFromData(resourceDictionary.toString(), false);
            }catch(Exception e) {
                Log.e(TAG, "loadCreativeCloudData" + e.getMessage());
            }
            String parentCCHref = AdobeStorageLastPathComponentUtil.stringByDeletingLastPathComponent(itemSearchData.getOriginalHref());
            AdobeStorageResourceCollection parentResourceCollection = null;
            if(parentCCHref != null) {
                parentResourceCollection = AdobeStorageResourceCollection.collectionFromHref(parentCCHref.concat(itemSearchData.getParentId()));
            }

            AdobeAssetFolderInternal adobeAssetFolder = new AdobeAssetFolderInternal(adobeStorageResourceCollection ,parentResourceCollection);
            searchFileData = new SearchFolderData(adobeAssetFolder);
        }
        return searchFileData;
    }

    /**
     * Gets the library id for a composite result: the last path component of the href under the
     * path relation in the item's links. It falls back to the asset id when there are no links or
     * that lookup gives null.
     */
    private static String getRequiredAssetID(SearchResultItem searchResultItem) {
        String parentId = null;
        JsonObject links = searchResultItem.getLinks();
        if (links != null) {
            JsonObject pathJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/path");
            if (pathJson != null)
                parentId = pathJson.get("href").getAsString();
            parentId = AdobeStorageLastPathComponentUtil.getLastPathComponent(parentId);
        }
        if(parentId == null){
            parentId = searchResultItem.getAssetId();
        }
        return parentId;
    }

    private static String getFileFormattedHref(String href) {
        // Drops everything from the last question mark on, e.g. a/b?x=1&y=2 gives a/b. The href
        // must contain a question mark, because otherwise lastIndexOf returns -1, substring(0, -1)
        // throws, and the caller's catch logs it.
        String fileFormattedHref =  href.substring(0, href.lastIndexOf('?'));
        return  fileFormattedHref;
    }

    private static String constructFormattedHref(String href) {
        // Percent-encodes every character except letters, digits, the marks Uri.encode leaves
        // alone, and slash, e.g. a b/c#d becomes a%20b/c%23d. A colon is encoded too. Used as the
        // retry form for hrefs that java.net.URI rejects.
        return Uri.encode(href,"/");
    }

    /**
     * Builds a file model for a dcx result from two links. The item href comes from the path
     * relation, or from the id relation when path is absent, and the parent comes from the
     * directory relation. Returns null unless both the item and its directory resolve.
     */
    private static SearchData parseSearchDcxData(SearchResultItem searchResultItem) {
        String href = null;
        String directoryHref = null;

        AdobeStorageResourceItem adobeStorageResourceItem = null;
        AdobeStorageResourceCollection adobeStorageResourceCollection = null;

        JsonObject links = searchResultItem.getLinks();
        if (links != null) {

            JsonObject directoryJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/directory");
            JsonObject pathJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/path");
            if (directoryJson != null) {
                directoryHref = directoryJson.get("href").getAsString();
            }

            if (pathJson != null) {
                href = pathJson.get("href").getAsString();
            }
            if (href == null) {
                JsonObject idJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/id");
                if (idJson != null) {
                    href = idJson.get("href").getAsString();
                }
            }

            try {

                // Resources are resolved only when both hrefs are known; the dictionary is parsed either way
                if ((href != null) && (directoryHref != null)) {
                    // The directory href gets a trailing slash before it is resolved as a
                    // collection, e.g. x/dir becomes x/dir/.
                    directoryHref = directoryHref + "/";

                    try {
                        adobeStorageResourceItem = (AdobeStorageResourceItem.resourceFromHref(new URI(href)));
                        adobeStorageResourceCollection = (AdobeStorageResourceCollection.collectionFromHref(new URI(directoryHref)));
                    } catch (URISyntaxException e) {
                        adobeStorageResourceItem = (AdobeStorageResourceItem.resourceFromHref(new URI(constructFormattedHref(href))));
                        adobeStorageResourceCollection = (AdobeStorageResourceCollection.collectionFromHref(new URI(constructFormattedHref(directoryHref))));
                    }
                }

                // The dictionary is rewritten as in parseSearchFileData, except that here the
                // rendition link is already a single object and its href goes back unchanged, with
                // no query stripping.
                JSONObject resourceDictionary = AdobeStorageUtils.JSONObjectWithData(searchResultItem.getItemJsonString());

                if (resourceDictionary.has("sync_updated_date")) {
                    resourceDictionary.put("modified", resourceDictionary.get("sync_updated_date"));
                } else {
                    resourceDictionary.put("modified", resourceDictionary.get("modify_date"));
                }
                resourceDictionary.put("created", resourceDictionary.get("create_date"));
                resourceDictionary.put("name", resourceDictionary.get("asset_name"));

                /*modifying the href to map the AdobeStorageResource schema*/
                JSONObject linksDict = resourceDictionary.getJSONObject("_links");
                JSONObject rednitionLink = linksDict.getJSONObject("rendition");
                String renditionHref = rednitionLink.getString("href");
                rednitionLink.remove("href");
                rednitionLink.put("href", renditionHref);
                linksDict.remove("rendition");
                linksDict.put("rendition", rednitionLink);
                resourceDictionary.put("id", searchResultItem.getAssetId());

                // The item is updated only when it resolved. A missing key above skips this update
                // but does not stop the model being built from the two resources.
                if(adobeStorageResourceItem != null) {
                    adobeStorageResourceItem.updateFromCollectionDictionary(resourceDictionary);
                }

            } catch (Exception e) {
                Log.e(TAG, "createAdobeAssetFile" + e.getMessage());
            }
        }

        SearchResultAssetFile searchResultAssetFile = null;
        if(adobeStorageResourceItem != null && adobeStorageResourceCollection != null) {
            searchResultAssetFile = new SearchResultAssetFile(adobeStorageResourceItem, adobeStorageResourceCollection, searchResultItem);
        }
        SearchFileData searchFileData = null;
        if( searchResultAssetFile != null) {
            searchFileData =  new SearchFileData(searchResultAssetFile);
        }

        return searchFileData;
    }


    /**
     * Library results are matched by sub type. Composite maps to a whole library, looked up by the
     * id from getRequiredAssetID. Element maps to one element inside the library named by the
     * parent id. Any other sub type, or a library or element the shared AdobeLibraryManager does
     * not return, gives null.
     */
    private static SearchData parseSearchLibraryData(SearchResultItem searchResultItem) {
        SearchData searchData = null;

        if (searchResultItem.getAssetSubType().equals("composite")) {
            String parentId = getRequiredAssetID(searchResultItem);
            AdobeLibraryManager libraryManager = AdobeLibraryManager.getSharedInstance();
            AdobeLibraryComposite libraryComposite = libraryManager.getLibraryWithId(parentId);
            if (libraryComposite != null) {
                searchData = new SearchLibraryData(libraryComposite);
            }
        } else if (searchResultItem.getAssetSubType().equals("element")) {
            String assetId = searchResultItem.getAssetId();
            // For elements, the parent id is the library id and the asset id is the element id
            // inside that library.
            String parentId = searchResultItem.getParentId();
            AdobeLibraryManager libraryManager = AdobeLibraryManager.getSharedInstance();
            AdobeLibraryComposite libraryComposite = libraryManager.getLibraryWithId(parentId);
            if (libraryComposite != null) {
                AdobeLibraryElement libraryElement = libraryComposite.getElementWithId(assetId);
                if (libraryElement != null) {
                    searchData = new SearchLibraryElementData(libraryElement, libraryComposite);
                }
            }
        }
        return searchData;
    }

    /**
     * Builds the dictionary a Lightroom photo asset is updated from, using ids and dates from the
     * item JSON, hrefs cut from the source href, and a links object keyed by rel paths. Returns
     * null when there is no album id, when there is no source href, or when an AdobePhotoException
     * or JSONException is thrown; other exceptions are not caught here.
     */
    private static SearchData parseSearchLRData(SearchResultItem itemSearchData) {
        // Parse
        try {
            JSONObject resourceDictionary = AdobePhotoUtils.JSONObjectWithData(itemSearchData.getItemJsonString());
            AdobePhotoAssetInternal adobePhotoAssetInternal = null;
            AdobePhotoCollectionInternal adobePhotoCollectionInternalcoll = null;

            JSONArray lrAlbumIdStringArray = resourceDictionary.getJSONArray("lightroom_album_id");
            // Only the first album id is used, and only to build the self link.
            if (lrAlbumIdStringArray.length() == 0){
                return null;
            }
            String assetHref = itemSearchData.getSourceHrefForLR();
            if (assetHref == null) {
                return null;
            }

            //construct links
            String lr_parent_collection_href = getLRParentCollectionHref(assetHref);
            String lr_asset_href = getLRAssetHref(assetHref);
            String lr_self_href = getLRSelfHref(assetHref, lrAlbumIdStringArray.getString(0));
            String lr_sub_asset_href = getLRSubAssetHref(assetHref);
            String lr_master_href = getLRMasterHref(assetHref);

            // Only the first rendition link of the search item is read, and its converted href
            // serves every rendition size below.
            JsonArray renditionJsonArray = itemSearchData.getLinks().getAsJsonArray("rendition");
            JsonObject rednitionJson = renditionJsonArray.get(0).getAsJsonObject();
            String href = rednitionJson.get("href").getAsString();
            String lr_rendition_href = getLRRenditionHref(href);

            // create assetData JSON to populate assetData attribute of AdobePhotoAssetInternal
            JSONObject assetDataDict = new JSONObject();
            assetDataDict.put("id", itemSearchData.getAssetId());
            assetDataDict.put("_id", itemSearchData.getAssetId());
            assetDataDict.put("created", resourceDictionary.get("repository_created_date"));
            assetDataDict.put("updated", resourceDictionary.get("repository_last_modified_date"));
            // Subtype is always jpeg; the item's own type goes only into the master link's
            // content_type.
            assetDataDict.put("subtype", "jpeg");
            assetDataDict.put("base", lr_parent_collection_href);

            JSONObject selfDict = new JSONObject();
            selfDict.put("href", lr_self_href);
            JSONObject assetDict = new JSONObject();
            assetDict.put("href", lr_sub_asset_href);
            JSONObject rendition2048Dict = new JSONObject();
            rendition2048Dict.put("href", lr_rendition_href);
            JSONObject rendition1280Dict = new JSONObject();
            rendition1280Dict.put("href", lr_rendition_href);
            JSONObject rendition640Dict = new JSONObject();
            rendition640Dict.put("href", lr_rendition_href);
            JSONObject thumb2XDict = new JSONObject();
            thumb2XDict.put("href", lr_rendition_href);
            JSONObject viewDict = new JSONObject();
            viewDict.put("href", lr_rendition_href);
            JSONObject masterDict = new JSONObject();
            masterDict.put("href", lr_master_href);
            masterDict.put("content_type", itemSearchData.getType());


            JSONObject linksDict = new JSONObject();
            linksDict.put("self", selfDict);
            linksDict.put("/rels/asset", assetDict);
            linksDict.put("/rels/rendition_type/2048", rendition2048Dict);
            linksDict.put("/rels/rendition_type/1280", rendition1280Dict);
            linksDict.put("/rels/rendition_type/640", rendition640Dict);
            linksDict.put("/rels/rendition_type/thumbnail2x",thumb2XDict);
            linksDict.put("/rels/master",masterDict);

            assetDataDict.put("links", linksDict);

            // A failed cloud lookup is only logged. The collection and catalog then get a null
            // cloud, and parsing continues.
            adobePhotoCollectionInternalcoll = new AdobePhotoCollectionInternal();
            AdobeCloud cloud;
            try {
                cloud = AdobeCloudManager.getSharedCloudManager().getDefaultCloudWithError();
            } catch (AdobeCloudException err) {
                cloud= null;
                AdobeLogger.log(Level.ERROR, TAG, err.getErrorCode().name() + " : " + err.getDescription());
            }
            adobePhotoCollectionInternalcoll.setCloud(cloud);
            adobePhotoCollectionInternalcoll.setBaseHref(lr_parent_collection_href);

            // The asset is created on the collection after the collection's base href is set. The
            // asset's own base href is the source href up to, but not including, master.
            adobePhotoAssetInternal = new AdobePhotoAssetInternal(adobePhotoCollectionInternalcoll);
            adobePhotoCollectionInternalcoll.setCloud(cloud);
            adobePhotoAssetInternal.setBaseHref(lr_asset_href);

            // Each result gets a new SearchPhotoCatalog holding only the cloud, which is passed
            // with the assembled dictionary to updateFromDictionary.
            SearchPhotoCatalog adobePhotoCatalog = new SearchPhotoCatalog();
            adobePhotoCatalog.setCloud(cloud);

            // The asset name is stored as payload.importSource.fileName.
            JSONObject payload = new JSONObject();
            JSONObject importSource = new JSONObject();
            importSource.put("fileName", itemSearchData.getAssetName());
            payload.put("importSource", importSource);
            assetDataDict.put("payload",payload);
            adobePhotoAssetInternal.updateFromDictionary(assetDataDict, adobePhotoCatalog); // Update Photo asset based on JSON
            return new SearchLRData(adobePhotoAssetInternal); // add to searchresult object
        } catch (AdobePhotoException e) {
            Log.e(TAG, "Error in SearchItem Json of Lightroom");
            return null;
        } catch (JSONException e) {
            Log.e(TAG, "Error in Creating SearchItem Json of Lightroom");
            return null;
        }
    }

    /**
     * Returns the href from the first assets onward, e.g. x/catalogs/C/assets/A/revisions/R/master
     * gives assets/A/revisions/R/master.
     */
    private static String getLRMasterHref(String assetHref) {
        int assetIndex = assetHref.indexOf("assets");
        String master = assetHref.substring(assetIndex);
        return master;
    }

    /**
     * Returns the text from assets up to, but not including, the slash before revisions, e.g.
     * x/catalogs/C/assets/A/revisions/R/master gives assets/A. Revisions must come after assets,
     * or substring throws.
     */
    private static String getLRSubAssetHref(String assetHref) {
        int assetIndex = assetHref.indexOf("assets");
        int revisionsIndex = assetHref.indexOf("revisions");
        String sub_assets = assetHref.substring(assetIndex, revisionsIndex - 1); // Removing "/" at the end
        return sub_assets;
    }

    /**
     * Builds the self link from the catalog part of the href, the album id and the asset segment,
     * e.g. x/catalogs/C/assets/A/revisions/R/master with album L gives
     * /v1.0/catalogs/C/albums/L/assets/A.
     */
    public static String getLRSelfHref(String assetHref, String albumId) {
        // need to prepend "/v1.0"
        int catalogIndex = assetHref.indexOf("/catalogs/");
        String links_href = assetHref.substring(catalogIndex);

        int assetIndex = assetHref.indexOf("assets");
        int revisionsIndex = assetHref.indexOf("revisions");
        String assets_href = links_href.substring(0, links_href.indexOf("assets"));

        String links = "/v1.0" + assets_href + "albums/" + (albumId) + "/" + assetHref.substring(assetIndex, revisionsIndex - 1); // Removing "/" at the end
        return links;
    }

    /**
     * Returns the href up to, but not including, master, e.g.
     * x/catalogs/C/assets/A/revisions/R/master gives x/catalogs/C/assets/A/revisions/R/. With no
     * master, indexOf gives -1 and substring throws.
     */
    private static String getLRAssetHref(String assetHref) {
        int masterIndex = assetHref.indexOf("master");
        String links_href = assetHref.substring(0, masterIndex);
        return links_href;
    }

    /**
     * Returns the href up to the first assets, e.g. x/catalogs/C/assets/A/revisions/R/master gives
     * x/catalogs/C/. This serves as the base of both the collection and the dictionary.
     */
    private static String getLRParentCollectionHref(String assetHref) {
        int assetsIndex = assetHref.indexOf("assets");
        String links_href = assetHref.substring(0, assetsIndex);
        return links_href;
    }

    /**
     * Keeps the rendition href from catalogs onward and prefixes v1.0/, e.g.
     * x/catalogs/C/assets/A/renditions/640 gives v1.0/catalogs/C/assets/A/renditions/640. Unlike
     * the self link, the result has no leading slash.
     */
    private static String getLRRenditionHref(String assetHref) {
        int catalogIndex = assetHref.indexOf("catalogs");
        String links_href = assetHref.substring(catalogIndex);
        return "v1.0/" + links_href;
    }

    /**
     * Builds a model for a mobile creation from the same path, id and directory relations that
     * parseSearchDcxData reads. The item itself is resolved as a collection, so both hrefs get a
     * trailing slash. Returns null when the links or either href are missing.
     */
    private static SearchData parseSearchMcData(SearchResultItem searchResultItem) {
        SearchData searchFileData = null;
        JsonObject links = searchResultItem.getLinks();
        String hrefResourceItem = null;
        String hrefParentResourceItem = null;

        if (links != null) {

            JsonObject directoryJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/directory");
            JsonObject pathJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/path");
            if (directoryJson != null) {
                hrefParentResourceItem = directoryJson.get("href").getAsString();
            }

            if (pathJson != null) {
                hrefResourceItem = pathJson.get("href").getAsString();
            }

            if (hrefResourceItem == null) {
                JsonObject idJson = links.getAsJsonObject("http://ns.adobe.com/ccapi/id");
                if (idJson != null) {
                    hrefResourceItem = idJson.get("href").getAsString();
                }
            }

            if (hrefResourceItem != null && hrefParentResourceItem != null) {
                hrefParentResourceItem = hrefParentResourceItem + "/";
                hrefResourceItem = hrefResourceItem + "/";
                AdobeAssetPackagePages adobeAssetPackagePages = getPackagePagesFromHref(hrefResourceItem, hrefParentResourceItem);
                // Composition types become SearchCompData and every other type becomes
                // SearchMCData. A null package, from an unmatched or malformed href, is typed as
                // files by getAssetDataSourceTypeFor before this check.
                if(SearchResultTypeUtil.isSearchDataTypeComposition(getAssetDataSourceTypeFor(adobeAssetPackagePages))){
                    searchFileData = new SearchCompData(adobeAssetPackagePages);
                } else {
                    searchFileData = new SearchMCData(adobeAssetPackagePages);
                }
            }
        }
        return searchFileData;
    }

    private static SearchData parseSearchStockData(SearchResultItem searchResultItem) {
        return null;
    }

    /**
     * Picks the package class by app folder names found in the item href, testing draw, sketch, PS
     * mix, comp and PS fix in that order, so the first match wins; e.g. a/adobesketch/b/ gives a
     * sketchbook. Returns null when no name matches or when either href is not a valid URI.
     */
    public static AdobeAssetPackagePages getPackagePagesFromHref(String hrefResourceItem, String hrefParentResourceItem) {
        AdobeAssetPackagePages adobeAssetPackagePages= null;
        try {
            AdobeStorageResourceCollection adobeStorageResourceCollection = AdobeStorageResourceCollection.collectionFromHref(new URI(hrefResourceItem));
            AdobeStorageResourceCollection parentResourceCollection = AdobeStorageResourceCollection.collectionFromHref(new URI(hrefParentResourceItem));

            if (hrefResourceItem.contains("/adobedraw/") || hrefResourceItem.contains("/adobedrawandroid/")) {
                adobeAssetPackagePages = new AdobeAssetDrawFileInternal(adobeStorageResourceCollection, parentResourceCollection);
            } else if (hrefResourceItem.contains("/adobesketch/") || hrefResourceItem.contains("/adobesketch-android/")) {
                adobeAssetPackagePages = new AdobeAssetSketchbookInternal(adobeStorageResourceCollection, parentResourceCollection);
            } else if (hrefResourceItem.contains("/adobe-psmix/") || hrefResourceItem.contains("/adobeclsmix/")) {
                adobeAssetPackagePages = new AdobeAssetPSMixFileInternal(adobeStorageResourceCollection, parentResourceCollection);
            } else if (hrefResourceItem.contains("/adobe-layup/") || hrefResourceItem.contains("/adobecompandroid/")) {
                adobeAssetPackagePages = new AdobeAssetCompFileInternal(adobeStorageResourceCollection, parentResourceCollection);
            } else if (hrefResourceItem.contains("/adobe-psfix/") || hrefResourceItem.contains("/adobefixandroid/") ||  hrefResourceItem.contains("/adobe-psfix-cls/")) {
                adobeAssetPackagePages = new AdobeAssetPSFixFileInternal(adobeStorageResourceCollection, parentResourceCollection);
            }
        } catch (URISyntaxException e) {
            // an invalid href yields no package pages
        }
        return adobeAssetPackagePages;
    }

    /**
     * Maps a package instance to its data source type with instanceof checks. A null argument or
     * an unmatched class gives files.
     */
    public static AdobeAssetDataSourceType getAssetDataSourceTypeFor(AdobeAssetPackagePages adobeAssetDataSourcePages) {
        AdobeAssetDataSourceType adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourceFiles;
        if (adobeAssetDataSourcePages instanceof AdobeAssetSketchbook) {
            adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourceSketches;
        } else if (adobeAssetDataSourcePages instanceof AdobeAssetDrawFile) {
            adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourceDraw;
        } else if (adobeAssetDataSourcePages instanceof AdobeAssetPSMixFile) {
            adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourcePSMix;
        } else if (adobeAssetDataSourcePages instanceof AdobeAssetCompFile) {
            adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourceCompositions;
        } else if (adobeAssetDataSourcePages instanceof AdobeAssetPSFixFile) {
            adobeAssetDataSourceType = AdobeAssetDataSourceType.AdobeAssetDataSourcePSFix;
        }

        return adobeAssetDataSourceType;
    }

    /**
     * Cuts the name at the last separator, e.g. a^b^c gives a^b; a name without the separator
     * comes back unchanged. A null name throws.
     */
    public static String getFormattedResourceName(String assetName) {
        String formattedName = assetName;
        if (assetName.contains(ArchiveResourceNameSeparator)) {
            formattedName = assetName.substring(0, assetName.lastIndexOf(ArchiveResourceNameSeparator));
        }

        return formattedName;
    }

    /**
     * Parses a search response and returns each result set's errors keyed by data source. A set
     * whose status has no errors array maps to an empty list, and a later set with the same source
     * replaces an earlier one. A response without result_sets is read as one top-level error
     * stored under CreativeCloud. Any parse failure is logged and the map built so far is
     * returned.
     */
    public static Map<SearchDataSource, ArrayList<AdobeSearchCallException>> getListOfErrors(String strResponse) {
        Map<SearchDataSource, ArrayList<AdobeSearchCallException>> errors = new HashMap<>();
        try {
            JsonObject searchResultJsonObject = new JsonParser().parse(strResponse).getAsJsonObject();
            ArrayList<AdobeSearchCallException> list = new ArrayList<>();
            JsonArray resultSets = searchResultJsonObject.getAsJsonArray("result_sets");
            if( resultSets != null) {
                AdobeSearchCallException adobeSearchCallException = null;
                for(int i = 0; i < resultSets.size(); i++) {
                    // A new list for each set keeps one source's errors out of another's entry.
                    list = new ArrayList<>();
                    JsonObject resultSetJsonObject = resultSets.get(i).getAsJsonObject();
                    SearchDataSource searchDataSource = SearchDataSource.fromString((resultSetJsonObject.get("name").getAsString()));
                    JsonObject resultSetsStatusJsonObject = resultSetJsonObject.getAsJsonObject("status");
                    JsonArray resultSetsErrorJsonArray = resultSetsStatusJsonObject.getAsJsonArray("errors");
                    // E.g. a set named n whose status holds an error with message m and
                    // reason_code 404 gives an entry for SearchDataSource.fromString(n) holding
                    // one exception built from 404 and m.
                    for(int j = 0; resultSetsErrorJsonArray != null && j < resultSetsErrorJsonArray.size(); j++) {
                        JsonObject resultSetsError = resultSetsErrorJsonArray.get(j).getAsJsonObject();
                        String message = resultSetsError.get("message").getAsString();
                        int statusCode = resultSetsError.get("reason_code").getAsInt();
                        adobeSearchCallException = new AdobeSearchCallException(statusCode, message);
                        list.add(adobeSearchCallException);
                    }
                    errors.put(searchDataSource,list);
                }
            } else {
                String error_code = searchResultJsonObject.get("error_code").getAsString();
                String message = searchResultJsonObject.get("message").getAsString();
                // error_code arrives as a string and must be numeric; otherwise Integer.valueOf
                // throws, the catch logs it, and the map comes back empty.
                AdobeSearchCallException adobeSearchCallException = new AdobeSearchCallException(Integer.valueOf(error_code), message);
                list.add(adobeSearchCallException);

                errors.put(SearchDataSource.CreativeCloud,list);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return errors;
    }

    /**
     * Sorts each non-empty list in the map in place by lower-cased name, ascending or, by negating
     * the comparison, descending; e.g. Beta, alpha, Gamma sorted ascending gives alpha, Beta,
     * Gamma. Returns the same map, and a null map comes back as null.
     */
    public static Map<SearchDataSource, ArrayList<SearchData>> sortByName(Map<SearchDataSource, ArrayList<SearchData>> reOrderedSearchDataListMap,
                                                                    final SearchSortOrder searchSortOrder) {
        if(reOrderedSearchDataListMap != null) {
            for (Map.Entry<SearchDataSource, ArrayList<SearchData>> entry : reOrderedSearchDataListMap.entrySet()) {

                ArrayList<SearchData> sortedSearchDataArrayList =  reOrderedSearchDataListMap.get(entry.getKey());

                if(sortedSearchDataArrayList.size() > 0) {
                    Collections.sort(sortedSearchDataArrayList, new Comparator<SearchData>() {
                        @Override
                        public int compare(SearchData o1, SearchData o2) {
                            // Lower-casing both names makes the order ignore case; a null name
                            // would throw here.
                            if(searchSortOrder.equals(SearchSortOrder.ASCENDING)) {
                                return (o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                            } else {
                                return -(o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                            }
                        }
                    });

                    reOrderedSearchDataListMap.remove(entry.getKey());
                    reOrderedSearchDataListMap.put(entry.getKey(), sortedSearchDataArrayList);
                }
            }
        }
        return reOrderedSearchDataListMap;
    }
}
