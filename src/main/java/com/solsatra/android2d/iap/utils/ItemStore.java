package com.solsatra.android2d.iap.utils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The catalog: the items by type (cash, coin...) and index, the catalog's texts (tnc_title,
 * legal...) and the servers' URLs that the feed gives.
 */
public final class ItemStore
{
	public final Hashtable<String, Hashtable<Integer, CatalogItem>> catalogTable = new Hashtable<String, Hashtable<Integer, CatalogItem>>();
	public final ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
	private final Hashtable<String, String> texts = new Hashtable<String, String>();
	/** The limit validation server. */
	public String limitUrl;
	public String primaryUrl;
	public String secondaryUrl;
	/** The purchase flow's code (7, 16 or 17 for the flows that show more texts). */
	public int flowCode;
	public String pageId;
	public String platformId;
	/** When the catalog was made, which an HTTP purchase sends. */
	public String generateDate;
	public String sessionToken;

	public final Hashtable<Integer, CatalogItem> getItems(String type)
	{
		return catalogTable.get(type);
	}

	public final CatalogItem getItem(String type, int index)
	{
		// Lower-cased here, as CatalogItem keeps its types; getItems takes the type as given.
		Hashtable<Integer, CatalogItem> typed = catalogTable.get(type.toLowerCase());
		return typed == null ? null : typed.get(index);
	}

	/**
	 * Adds the item after the others of its type.
	 */
	public final void add(CatalogItem item)
	{
		Hashtable<Integer, CatalogItem> typed = catalogTable.get(item.getType());
		if (typed == null) {
			typed = new Hashtable<Integer, CatalogItem>();
			catalogTable.put(item.getType(), typed);
		}
		// Indices follow the order of adding from 0, so the third item of a type gets 2.
		typed.put(typed.size(), item);
		items.add(item);
	}

	public final String getText(String key)
	{
		return texts.get(key);
	}

	public final void addText(String key, String value)
	{
		// A null text is skipped, as a Hashtable takes no null.
		if (value != null)
			texts.put(key, value);
	}

	/**
	 * The two currencies' types are in the catalog, if empty.
	 */
	public final void setCurrencyItems(String cash, String coin)
	{
		// A type already there keeps its items.
		for (String type : new String[] { cash, coin })
			if (!catalogTable.containsKey(type))
				catalogTable.put(type, new Hashtable<Integer, CatalogItem>());
	}
}
