package com.adobe.creativesdk.foundation.paywall.ais.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-bound offer group. The JSON keys come from the annotations, and a key missing from the
 * response leaves its field null.
 */
public class OfferGroup {

    @SerializedName("offer_group_id")
    private String offerGroupID;
    @SerializedName("offer_group_name")
    private String offerGroupName;
    @SerializedName("group_store_ref")
    private String groupStoreRef;
    @SerializedName("products")
    private List<Product> products;


    /**
     * Returns OfferGroup id .
     *
     * @return offerGroup id.
     */

    public String getOfferGroupID() {
        return offerGroupID;
    }

    /**
     * Sets offerGroup id.
     */
    public void setOfferGroupID(String offerGroupID) {
        this.offerGroupID = offerGroupID;
    }

    /**
     * Returns offerGroup name.
     * @return offerGroup name.
     */
    public String getOfferGroupName() {
        return offerGroupName;
    }

    /**
     * Sets offerGroup name.
     */
    public void setOfferGroupName(String offerGroupName) {
        this.offerGroupName = offerGroupName;
    }

    /**
     * Returns groupStoreRef Id.
     * @return groupStoreRef id.
     */
    public String getGroupStoreRef() {
        return groupStoreRef;
    }

    /**
     * Sets Group Store ref.
     */
    public void setGroupStoreRef(String groupStoreRef) {
        this.groupStoreRef = groupStoreRef;
    }

    /**
     * Returns products.
     * @return productList.
     */
    public List<Product> getProducts() {
        // Returned as held, not copied. AISProductCatalogResponse.getProductList iterates this
        // list directly, so it must not be null there.
        return products;
    }

    /**
     * Sets Products.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }


}
