/*
 * Base for an in-app store that keeps features by name and answers sku or product-name lookups
 * across all of them. init creates the single shared instance as a PlayFeatureShop, and
 * getInstance returns null until init has run. Subclasses provide support checks, connection and
 * purchase. The features map starts empty, and base methods only read it and the items in it.
 * Store prices flow back into items through updateItem and updatePrice. A pending-purchase flag
 * per feature lives in the app SharedPreferences under that feature's prefPendingKey, and purchase
 * outcomes go to the registered OnPurchaseDoneListener.
 */
package com.galsario.remote.iap.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.galsario.remote.utils.Common;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FeatureShop
{
	protected static final Logger log = LoggerFactory.getLogger("ST-FeatureShop");

	public final static class PendingPrefKeys
	{
		public final static String proPendingKey = "SP_KEY_PENDING_PP1";
		public final static String anywhereAccessPendingKey = "SP_KEY_PENDING_AAP";
	}

	public final static class FeatureNames
	{
		public final static String xpadFeature = "xpad";
		public final static String tpFeature = "tp";
		public final static String tpJoinedFeature = "tp_joined";
		public final static String anywhereAccessFeature = "anywhere_access";
	}

	/**
	 * Fixed product definitions. Each pairs a period with a subscription key, so
	 * Feature.getMonthSubsItem and getYearSubsItem can find the matching item.
	 */
	protected static class ProductCatalog
	{
		// product must be defined with sku and Period here
		public static class PpSubscriptionProducts
		{
			public final static Feature.ProductDefinition monthly = new Feature.ProductDefinition("4h0U43RCBAPgt8sdbb3X").setPeriod(Feature.Period.SUBS_MONTHLY).setSubsKey("PP_SUBS_MONTHLY");
			public final static Feature.ProductDefinition yearly = new Feature.ProductDefinition("HFDPjQC8BxQyeRFMp3j0").setPeriod(Feature.Period.SUBS_YEARLY).setSubsKey("PP_SUBS_YEARLY");
		}

		public static class AnywhereAccessSubscriptionProducts
		{
			public final static Feature.ProductDefinition monthly = new Feature.ProductDefinition("nhYRCpgxVFMLsXOAPa2T").setPeriod(Feature.Period.SUBS_MONTHLY).setSubsKey("ANYWHERE_ACCESS_SUBS_MONTHLY");
			public final static Feature.ProductDefinition yearly = new Feature.ProductDefinition("3YpdqnyoXKYAdrTOVSMB").setPeriod(Feature.Period.SUBS_YEARLY).setSubsKey("ANYWHERE_ACCESS_SUBS_YEARLY");
		}
	}

	public interface OnPurchaseDoneListener
	{
		public void onPurchaseSucceeded();

		public void onPurchaseCancelled();

		public void onPurchaseFailed();
	}

	/**
	 * Replaced by each init call, so earlier references keep pointing at the old shop.
	 */
	protected static FeatureShop instance = null;
	protected Context context;
	protected HashMap<String, Feature> features;
	protected List<String> skus;
	protected String storeName;
	protected Handler handler;
	protected OnPurchaseDoneListener purchaseListener;

	public static FeatureShop getInstance()
	{
		return instance;
	}

	public static synchronized void init(Context context)
	{
		instance = new PlayFeatureShop(context);
	}

	public FeatureShop(Context context)
	{
		this.context = context;
		// Handler() binds to the constructing thread's Looper and throws if that thread has none,
		// so construction must happen on a Looper thread.
		this.handler = new Handler();

		this.storeName = "gp";
		this.features = new HashMap<String, Feature>();
	}

	public Context getContext()
	{
		return context;
	}

	public abstract boolean isSupported();
	
	public abstract boolean isConnected();
	
	public abstract void connect();

	public abstract void disconnect();

	public String getStoreName()
	{
		return this.storeName;
	}
	
	public abstract void purchase(Activity activity, String productName);

	/**
	 * Collects each item's productName, not its ProductDefinition sku. Names shared by several
	 * features appear once in the set.
	 */
	public Set<String> getAllSkus()
	{
		Set<String> result = new HashSet<String>();
		Iterator<Feature> itftr = features.values().iterator();
		while (itftr.hasNext())
		{
			Iterator<Feature.FeatureItem> itite = itftr.next().getAllItems().iterator();
			while (itite.hasNext())
			{
				Feature.FeatureItem item = itite.next();
				result.add(item.productName);
			}
		}
		return result;
	}

	public Feature getFeature(String featureName)
	{
		return features.get(featureName);
	}

	public Set<String> getFeatureKeys()
	{
		return features.keySet();
	}

	public Collection<Feature> getFeatures()
	{
		return features.values();
	}

	/**
	 * HashMap order is unspecified, so if two features hold the same product name, which one is
	 * returned is not fixed.
	 */
	public Feature getFeatureByProductName(String productName)
	{
		Iterator<Feature> itftr = features.values().iterator();
		while (itftr.hasNext())
		{
			Feature f = itftr.next();
			if (f.getItemByProductName(productName) != null)
				return f;
		}

		return null;
	}

	public Feature.FeatureItem getItemByProductName(String productName)
	{
		Feature f = getFeatureByProductName(productName);
		if (f != null)
			return f.getItemByProductName(productName);
		else
			return null;
	}

	/**
	 * Stops at the first feature holding the sku, in the map's unspecified order.
	 */
	public Feature.FeatureItem getItemBySku(String sku)
	{
		Feature.FeatureItem item = null;
		Iterator<Feature> it = features.values().iterator();
		while (it.hasNext())
		{
			Feature f = it.next();
			item = f.getItemBySku(sku);
			if (item != null)
				break;
		}
		return item;
	}

	/**
	 * Joins every item's sku with commas and cuts the trailing comma, e.g. "a,b," becomes "a,b".
	 * With no items, substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public String getSkuList()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<Feature> itftr = features.values().iterator();
		while (itftr.hasNext())
		{
			Feature f = itftr.next();
			Iterator<Feature.FeatureItem> itite = f.getAllItems().iterator();
			while (itite.hasNext())
			{
				Feature.FeatureItem item = itite.next();
				sb.append(item.product.sku + ",");
			}
		}

		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * The price is always overwritten. Currency and price text change only when non-empty, so
	 * blank store values keep the old ones. Returns null when no item has that product name.
	 */
	public Feature.FeatureItem updateItem(String productName, float price,
			String currencyCode, String priceText)
	{
		Feature.FeatureItem item = this.getItemByProductName(productName);

		if (item != null)
		{
			item.setPrice(price);
			if (!TextUtils.isEmpty(currencyCode))
				item.setCurrencyCode(currencyCode);

			if (!TextUtils.isEmpty(priceText))
				item.setPriceText(priceText);
		}

		return item;
	}

	public Feature.FeatureItem updatePrice(String sku, float price)
	{
		Feature.FeatureItem item = this.getItemBySku(sku);
		if (item != null)
		{
			item.setPrice(price);
		}

		return item;
	}

	/**
	 * Looks up the feature by product name. Features without a pending key are skipped silently.
	 * commit writes the preference synchronously.
	 */
	public void setPending(String productName, boolean pending)
	{
		SharedPreferences sp = Common.getAppPreferences(getContext());
		Feature f = this.getFeatureByProductName(productName);

		if (f != null)
		{
			String pendingKey = f.getPrefPendingKey();
			if (!TextUtils.isEmpty(pendingKey))
			{
				sp.edit().putBoolean(pendingKey, pending).commit();
			}
		}
	}

	/**
	 * Unlike setPending, this takes a feature name. It is false for unknown features or ones
	 * without a pending key.
	 */
	public boolean isPending(Context context, String featureName)
	{
		SharedPreferences sp = Common.getAppPreferences(context);

		boolean status = false;
		Feature f = this.getFeature(featureName);
		if (f != null)
		{
			String pendingKey = f.getPrefPendingKey();
			if (!TextUtils.isEmpty(pendingKey))
			{
				status = sp.getBoolean(pendingKey, false);
			}
		}

		return status;
	}

	public void release()
	{
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The default reports the result as not handled.
		return false;
	}

	public void setPurchaseDoneListener(OnPurchaseDoneListener listener)
	{
		this.purchaseListener = listener;
	}
}
