/*
 * Declares how one store's own product type T and purchase type P become the shared
 * AppStoreProductDetails and AppStorePurchase, one at a time or as lists, with the product type
 * passed in for purchases.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import java.util.List;

public abstract class AppStoreObjectConverter<T, P> {

	public abstract AppStoreProductDetails<T> toAppStoreProductDetails(T skuDetails);

	public abstract List<AppStoreProductDetails> toAppStoreProductDetailsList(
			List<T> skuDetailsList);

	public abstract AppStorePurchase toAppStorePurchase(
			P purchase, String productType);

	public abstract List<AppStorePurchase> toAppStorePurchaseList(
			List<P> purchases, String productType);

}
