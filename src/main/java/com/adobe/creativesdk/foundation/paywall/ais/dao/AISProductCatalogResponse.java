package com.adobe.creativesdk.foundation.paywall.ais.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-bound catalog response. JSON keys come from the SerializedName annotations, so renaming a
 * field leaves the wire format unchanged. Keys missing from the JSON leave their fields null.
 */
public class AISProductCatalogResponse {

    @SerializedName("app_id")
    private String appID;
    @SerializedName("offer_groups")
    private List<OfferGroup> offerGroups;

    /**
     * Returns application ID.
     * @return app Id.
     */
    public String getAppID() {
        return this.appID;
    }

    /**
     * Sets application ID.
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * Returns list of offer groups.
     * @return offergroups.
     */
    public List<OfferGroup> getOfferGroups() {
        return offerGroups;
    }

    /**
     * Sets offergroups .
     */
    public void setOfferGroups(List<OfferGroup> offerGroups) {
        this.offerGroups = offerGroups;
    }
    /**
     * Parses a product catalog json response and creates an object of AISProductCatalogResponse .
     *
     * @param value raw JSON response holding product information.
     * @return AISProductCatalogResponse object.
     */
    public static AISProductCatalogResponse parseJSON(String value) {
        Gson response = new GsonBuilder().create();
        // A null or empty input makes Gson return null. Malformed JSON throws JsonSyntaxException.
        return response.fromJson(value, AISProductCatalogResponse.class);
    }

    /**
     * Returns list of all products with a non-empty product ID.
     * @return productList
     */
    public List<Product> getProductList() {
        List<Product> productList = new ArrayList<>();
        // Requires offerGroups, each group's product list and every product ID to be non-null. A
        // product with an empty ID is skipped, not treated as an error.
        for (OfferGroup offerGroup : offerGroups) {
            for (Product product : offerGroup.getProducts()) {
                if (!product.getProductID().isEmpty()) {
                    productList.add(product);
                }
            }
        }
        return productList;

    }

}
