/*
 * Extends the asset library with two ways to build one: from a pair of storage resource
 * collections, or from a DCX manifest whose name, composite id, href and etag become the library's
 * own. It also exposes metadata loading as a public no-result call, and finds a single item by id
 * within the per-type maps the superclass keeps. The media type string chooses which map is
 * searched. When the type is not known, the chosen map is null, or the id is absent, the caller
 * gets null.
 */
package com.adobe.creativesdk.foundation.internal.storage.asset;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXManifest;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.storage.AdobeAssetLibrary;
import com.adobe.creativesdk.foundation.storage.AdobeAssetLibraryItem;

public class AdobeAssetLibraryInternal extends AdobeAssetLibrary {

    /**
     * Hands both collections unchanged to the superclass constructor, which does all of the setup
     * for this path.
     */
    public AdobeAssetLibraryInternal(AdobeStorageResourceCollection assetCollection, AdobeStorageResourceCollection houseHoldCollection) {
        super(assetCollection, houseHoldCollection);
    }

    /**
     * The manifest must be non-null, because its getters are called right after it is stored and a
     * null manifest would throw a NullPointerException there.
     */
    public AdobeAssetLibraryInternal(AdobeDCXManifest manifest) {
        setManifest(manifest);
        setName(manifest.getName());
        setGUID(manifest.getCompositeId());
        setHref(manifest.getCompositeHref());
        setEtag(manifest.getEtag());
    }

    /**
     * Load the metadata for the Library.
     */
     public void loadMetadataForLibrary() {
      // Discards the boolean that loadLibraryMetadata returns, so callers that need to know
      // whether loading succeeded should call that method instead.
      super.loadLibraryMetadata();
     }
    
    
    /**
     * Load the metadata for the Library.
     */
    @Override
    public boolean loadLibraryMetadata() {
        // Only delegates, so the result and behaviour are exactly those of the superclass.
        return super.loadLibraryMetadata();
    }

    /**
     * Exact, case-sensitive string matching picks the map for the type, and a null type throws a
     * NullPointerException from the switch. For example, type
     * "application/vnd.adobe.element.color+dcx" with id "c1" returns the getColors() entry for
     * "c1" when that map holds it, and null otherwise.
     */
    public AdobeAssetLibraryItem getItemFromId(String Id, String type) {
        switch (type) {
            case "application/vnd.adobe.element.image+dcx":
                // The null check runs before containsKey, so a type whose map has not been filled
                // yields null instead of throwing.
                if (getImages() != null && getImages().containsKey(Id))
                    return getImages().get(Id);
                return null;
            case "application/vnd.adobe.element.color+dcx":
                if (getColors() != null && getColors().containsKey(Id))
                    return getColors().get(Id);
                return null;
            case "application/vnd.adobe.element.colortheme+dcx":
                if (getColorThemes() != null && getColorThemes().containsKey(Id))
                    return getColorThemes().get(Id);
                return null;
            case "application/vnd.adobe.element.brush+dcx":
                if (getBrushes() != null && getBrushes().containsKey(Id))
                    return getBrushes().get(Id);
                return null;
            case "application/vnd.adobe.element.characterstyle+dcx":
                if (getCharacterStyles() != null && getCharacterStyles().containsKey(Id))
                    return getCharacterStyles().get(Id);
                return null;
            case "application/vnd.adobe.element.layerstyle+dcx":
                if (getLayoutStyles() != null && getLayoutStyles().containsKey(Id))
                    return getLayoutStyles().get(Id);
                return null;
            case "application/vnd.adobe.element.look+dcx":
                if (getLooks() != null && getLooks().containsKey(Id))
                    return getLooks().get(Id);
                return null;
            case "application/vnd.adobe.element.pattern+dcx":
                if (getPatterns() != null && getPatterns().containsKey(Id))
                    return getPatterns().get(Id);
                return null;
            case "application/vnd.adobe.element.template+dcx":
                if (getTemplates() != null && getTemplates().containsKey(Id))
                    return getTemplates().get(Id);
                return null;
            case "application/vnd.adobe.element.material+dcx":
                if (get3DMaterials() != null && get3DMaterials().containsKey(Id))
                    return get3DMaterials().get(Id);
                return null;
            case "application/vnd.adobe.element.light+dcx":
                if (get3DLight() != null && get3DLight().containsKey(Id))
                    return get3DLight().get(Id);
                return null;
            case "application/vnd.adobe.element.3d+dcx":
                if (get3DModels() != null && get3DModels().containsKey(Id))
                    return get3DModels().get(Id);
                return null;
            case "application/vnd.adobe.element.animation+dcx":
                if (getAnimations() != null && getAnimations().containsKey(Id))
                    return getAnimations().get(Id);
                return null;
            // Falls through to the final return, so any unlisted media type gives null.
            default:
                break;
        }

        return null;
    }

    /**
    * Set the cloud for the Libraries
     */
    @Override
    public void setCloud (AdobeCloud cloud){
        // Only delegates, leaving cloud handling to the superclass.
        super.setCloud(cloud);
    }


}
