package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.PurchaseProfile;

import java.util.Hashtable;

/**
 * An item of the catalog: its id and type, one payment profile per billing type (one of them
 * chosen), and its details (name, amount, expiry, tags, payment_mode, direct_iap...).
 */
public final class CatalogItem
{
	/**
	 * Where the purchase of the item is kept.
	 */
	public static final class Record
	{
		public String recordKey;

		public final void setRecordKey(String key)
		{
			recordKey = key;
		}
	}

	private String id;
	private String type;
	private String billingType;
	private final Hashtable<String, PurchaseProfile> profiles = new Hashtable<String, PurchaseProfile>();
	private final Hashtable<String, String> extras = new Hashtable<String, String>();
	private final Record record = new Record();

	public final String getId()
	{
		return id;
	}

	public final void setId(String id)
	{
		this.id = id;
	}

	public final String getType()
	{
		return type;
	}

	public final void setType(String type)
	{
		// Types are kept lower-case, which ItemStore.getItem's lookup relies on. A null type
		// throws.
		this.type = type.toLowerCase();
	}

	/**
	 * Adds the profile of its billing type; the first one is the chosen one.
	 */
	public final void setProfile(PurchaseProfile profile)
	{
		// A second profile of the same billing type replaces the first; the chosen type stays the
		// first added.
		profiles.put(profile.billingType, profile);
		if (billingType == null)
			billingType = profile.billingType;
	}

	public final PurchaseProfile getProfile()
	{
		// Null until a profile has been added.
		return billingType == null ? null : profiles.get(billingType);
	}

	public final void setBillingType(String type)
	{
		// Unlike selectBillingType, this sets a type that has no profile; getProfile then gives
		// null.
		billingType = type;
	}

	public final boolean supportsBilling(String type)
	{
		return profiles.containsKey(type);
	}

	/**
	 * Chooses the profile of the billing type, if the item has one.
	 */
	public final void selectBillingType(String type)
	{
		if (supportsBilling(type))
			billingType = type;
	}

	public final void putExtra(String key, String value)
	{
		// A null value is skipped, as a Hashtable takes no null.
		if (value != null)
			extras.put(key, value);
	}

	public final Record getRecord()
	{
		return record;
	}

	public final String getDetails()
	{
		return extras.get("name");
	}

	public final String getDirectIapValue()
	{
		String value = extras.get("direct_iap");
		return value == null ? "0" : value;
	}

	public final int getPaymentMode()
	{
		// A missing payment_mode gives -1.
		return AndroidHelper.toInt(extras.get("payment_mode"));
	}

	public final long getAmount()
	{
		// A missing or unparsable amount gives 0.
		return AndroidHelper.parseLongSafe(extras.get("amount"));
	}

	public final long getExpiry()
	{
		return AndroidHelper.parseLongSafe(extras.get("expiry"));
	}

	public final String[] getTags()
	{
		String tags = extras.get("tags");
		return tags == null ? new String[0] : tags.split(",");
	}

	public final String getPriceString()
	{
		// Throws NullPointerException when no profile is chosen.
		return getProfile().price;
	}

	public final String getDisplayText()
	{
		return getProfile().formattedPrice;
	}
}
