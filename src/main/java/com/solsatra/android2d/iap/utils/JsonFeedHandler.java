package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.PurchaseProfile;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the catalog from its JSON:
 * {"limit_url", "primary_url", "secondary_url", "flow", "platform_id", "generate_date",
 *  "texts":{key:text},
 *  "items":[{"item", "type" (cash by default), "quantity", "name", "tags":[..], "expiry",
 *            "billing_methods":[{"type", "price", "currency", "profile_id", "url", "proxy",
 *                                "port", "number", "texts":{key:text}, and for UMP and Shenzhoufu
 *                                "vendor", "game_name", "footer", "device_id", "session_key",
 *                                "sms_text", "sms_number", "notify_text"}]}]}.
 * A billing method of a type that the build has no payment profile for is left out, and so is an
 * item left with none.
 */
public final class JsonFeedHandler
{
	public ItemStore itemStore;

	public final void parse(JSONObject feed) throws JSONException
	{
		// itemStore is set only at the end, so a JSONException leaves the previous catalog in
		// place.
		ItemStore store = new ItemStore();
		store.limitUrl = feed.optString("limit_url", null);
		store.primaryUrl = feed.optString("primary_url", null);
		store.secondaryUrl = feed.optString("secondary_url", null);
		// A missing flow gives 0.
		store.flowCode = feed.optInt("flow");
		store.platformId = feed.optString("platform_id", null);
		store.generateDate = feed.optString("generate_date", null);
		addTexts(feed.optJSONObject("texts"), store, null);
		JSONArray items = feed.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject entry = items.getJSONObject(i);
			CatalogItem item = new CatalogItem();
			// A missing "item" throws and fails the whole feed.
			item.setId(entry.getString("item"));
			item.setType(entry.optString("type", "cash"));
			item.putExtra("name", entry.optString("name", null));
			item.putExtra("amount", entry.optString("quantity", null));
			item.putExtra("expiry", entry.optString("expiry", null));
			JSONArray tags = entry.optJSONArray("tags");
			// join quotes each string, so the quotes are removed: ["new","sale"] gives new,sale.
			// Quotes inside a tag go too.
			item.putExtra("tags", tags == null ? null : tags.join(",").replace("\"", ""));
			JSONArray methods = entry.optJSONArray("billing_methods");
			for (int m = 0; methods != null && m < methods.length(); m++) {
				JSONObject method = methods.getJSONObject(m);
				// Null for a billing type without a payment profile: that method is skipped.
				PurchaseProfile profile = android.support.v4.a.Connector.createPurchaseProfile(method.getString("type"));
				if (profile == null)
					continue;
				profile.setPrice(method.optString("price", null));
				profile.setCurrency(method.optString("currency", null));
				// E.g. "0.99 USD"; with neither price nor currency it is a single space.
				profile.setFormattedPrice(method.optString("price", "") + " " + method.optString("currency", ""));
				profile.setProfileId(method.optString("profile_id", "0"));
				profile.setUrl(method.optString("url", null));
				profile.setProxyServer(method.optString("proxy", null));
				profile.setProxyPort(method.optString("port", null));
				profile.setServerNumber(method.optString("number", null));
				profile.setVendor(method.optString("vendor", null));
				profile.setGameName(method.optString("game_name", null));
				profile.setFooter(method.optString("footer", null));
				profile.setDeviceId(method.optString("device_id", null));
				profile.setSessionKey(method.optString("session_key", null));
				profile.setSmsText(method.optString("sms_text", null));
				profile.setSmsNumber(method.optString("sms_number", null));
				profile.setNotifyText(method.optString("notify_text", null));
				profile.setCatalogId(entry.getString("item"));
				profile.setAlias(entry.getString("item"));
				addTexts(method.optJSONObject("texts"), null, profile);
				item.setProfile(profile);
			}
			// An item left with no profile is not added.
			if (item.getProfile() != null)
				store.add(item);
		}
		itemStore = store;
	}

	private static void addTexts(JSONObject texts, ItemStore store, PurchaseProfile profile) throws JSONException
	{
		// A null texts object adds nothing. The texts go to the store when one is given, else to
		// the profile.
		for (Iterator<String> keys = texts == null ? null : texts.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			if (store != null)
				store.addText(key, texts.getString(key));
			else
				profile.addText(key, texts.getString(key));
		}
	}
}
