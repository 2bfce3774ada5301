/*
 * Stand-in for the bridge to the store's billing service, which cannot be had here. It registers
 * the catalogue (the pro pack, read as the xpad feature, and anywhere access, each with its
 * monthly and yearly subscription named by its subscription key), reports the store as not
 * supported and not connected, and answers every purchase as failed. It grants nothing: the
 * entitlements come from the cloud's features answer alone.
 */
package com.galsario.remote.iap.common;

import android.app.Activity;
import android.content.Context;

public class PlayFeatureShop extends FeatureShop {

	public PlayFeatureShop(Context context) {
		super(context);
		register(new Feature(FeatureNames.xpadFeature, PendingPrefKeys.proPendingKey),
				ProductCatalog.PpSubscriptionProducts.monthly, ProductCatalog.PpSubscriptionProducts.yearly);
		register(new Feature(FeatureNames.anywhereAccessFeature, PendingPrefKeys.anywhereAccessPendingKey),
				ProductCatalog.AnywhereAccessSubscriptionProducts.monthly,
				ProductCatalog.AnywhereAccessSubscriptionProducts.yearly);
	}

	private void register(Feature feature, Feature.ProductDefinition... products) {
		for (Feature.ProductDefinition product : products) {
			feature.addItem(product.subsKey, product);
		}
		features.put(feature.getName(), feature);
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	/**
	 * No store is reachable: the listener hears onPurchaseFailed on the shop's handler.
	 */
	@Override
	public void purchase(Activity activity, String productName) {
		log.info("purchase of {} failed: no billing service", productName);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (purchaseListener != null) {
					purchaseListener.onPurchaseFailed();
				}
			}
		});
	}
}
