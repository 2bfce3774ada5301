/*
 * Describes a purchasable feature as a name plus a list of items, each tying a product name to a
 * ProductDefinition (sku, subscription key, period) and holding price and currency data. Items are
 * created only by addItem, which returns the new item for further setup. Lookups walk the list in
 * insertion order and return the first match by sku, product name or period. The optional
 * prefPendingKey names the preference flag FeatureShop uses to mark a purchase as pending.
 */
package com.galsario.remote.iap.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feature implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected enum Period
	{
		MONTHLY, YEARLY, SUBS_MONTHLY, SUBS_YEARLY;
	}

	/**
	 * Setters return this, so a definition can be built in one chained expression, as in
	 * FeatureShop's catalog.
	 */
	public static class ProductDefinition
	{
		public String sku;
		public String subsKey;
		public Period period;

		public ProductDefinition(String sku)
		{
			this.sku = sku;
		}

		public ProductDefinition setSubsKey(String key)
		{
			this.subsKey = key;
			return this;
		}

		public ProductDefinition setPeriod(Period p)
		{
			this.period = p;
			return this;
		}
	}

	public static class FeatureItem
	{
		public String productName;
		private float price;
		public String displayNameUnused;
		public ProductDefinition product;
		private String currencyCode;
		private String priceText;

		/**
		 * Private, so items exist only through addItem. Price starts at 0 and currency at "USD"
		 * until the store reports real values.
		 */
		private FeatureItem(String productName, ProductDefinition product)
		{
			this.productName = productName;
			this.price = 0.0f;
			this.product = product;
			this.currencyCode = "USD";
		}

		public void setCurrencyCode(String code)
		{
			this.currencyCode = code;
		}

		public String getCurrencyCode()
		{
			return currencyCode;
		}

		public void setPrice(float price)
		{
			this.price = price;
		}

		public float getPrice()
		{
			return this.price;
		}

		public FeatureItem setTitle(String title)
		{
			this.displayNameUnused = title;
			return this;
		}

		public void setPriceText(String text) {
			priceText = text;
		}

		/**
		 * Builds and caches a label when none was set, writing "USD" or an empty code as "$". For
		 * example, price 4.99 with "USD" gives "$4.99", and with "EUR" gives "EUR4.99". Once
		 * cached, later setPrice calls do not change the label.
		 */
		public String getPriceText() {
			if (TextUtils.isEmpty(priceText)) {
				String cc = TextUtils.isEmpty(currencyCode) ? "$" : currencyCode;
				if (cc.equalsIgnoreCase("USD"))
					cc = "$";
				priceText = cc + String.valueOf(price);
			}

			return priceText;
		}
	}

	public String getName()
	{
		return name;
	}

	private String name;
	private String prefPendingKey = null;
	private boolean disable;
	private List<FeatureItem> items;

	public Feature(String name)
	{
		this.name = name;
		this.disable = false;
		this.items = new ArrayList<FeatureItem>();
	}

	public Feature(String name, String prefPendingKey)
	{
		this.name = name;
		this.prefPendingKey = prefPendingKey;
		this.disable = false;
		this.items = new ArrayList<FeatureItem>();
	}

	public void setDisable(boolean b)
	{
		this.disable = b;
	}

	public String getPrefPendingKey()
	{
		return prefPendingKey;
	}

	public boolean isDisable()
	{
		return disable;
	}

	public FeatureItem addItem(String productName, ProductDefinition product)
	{
		FeatureItem item = new FeatureItem(productName, product);
		items.add(item);
		return item;
	}

	public List<FeatureItem> getAllItems()
	{
		// Returns the live list, so changes made through it change this feature.
		return items;
	}

	public FeatureItem getItemBySku(String sku)
	{
		return this.findItem(sku, null);
	}

	public FeatureItem getItemByProductName(String prod)
	{
		return this.findItem(null, prod);
	}

	public FeatureItem getMonthSubsItem()
	{
		return findItemByPeriod(Period.SUBS_MONTHLY);
	}

	public FeatureItem getYearSubsItem()
	{
		return findItemByPeriod(Period.SUBS_YEARLY);
	}

	private FeatureItem findItemByPeriod(Period period)
	{
		FeatureItem fi = null;
		for (FeatureItem i : items)
		{
			// Items whose product has no period never match, because null differs from any Period
			// constant.
			if (i.product.period == period)
			{
				fi = i;
				break;
			}
		}
		return fi;
	}

	/**
	 * The sku is tried first. If the sku is empty or matches nothing, the product name is tried.
	 * With both empty, or no match, the result is null.
	 */
	private FeatureItem findItem(String sku, String productName)
	{
		if (!TextUtils.isEmpty(sku))
		{
			for (FeatureItem i : items)
			{
				if (i.product.sku.equals(sku))
				{
					return i;
				}
			}
		}

		if (!TextUtils.isEmpty(productName))
		{
			for (FeatureItem i : items)
			{
				if (i.productName.equals(productName))
				{
					return i;
				}
			}
		}

		return null;
	}
}
