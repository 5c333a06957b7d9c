/*
 * Loads an encrypted key:value item table from an app asset into static maps, then answers lookups
 * of item ids, names, tiers, currency labels and display prices from it. load must run before any
 * lookup. It decrypts and parses the asset into values and collects managed item types. It then
 * fills baseAmounts for the cash and coin types, letting a saved JSON preference override them,
 * and calls loadUpdates to layer a saved update table on top. getValue reads updateValues first
 * and falls back to values, and getPrice prefers updateBaseAmounts over baseAmounts in the same
 * way; all of this state is static, shared by every caller, and rebuilt by load.
 */
package com.solsatra.android2d.iap.carrier;

import android.text.TextUtils;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public final class ItemCatalog
{
	/**
	 * Pairs parsed from the decrypted asset. Keys are type_tier_key for cash/coin items and
	 * type_key for real money items.
	 */
	private static Hashtable<String, String> values;
	/**
	 * Base amount per lower-cased cash/coin type name; getPrice uses it to scale a profile's game
	 * price.
	 */
	private static Hashtable<String, Long> baseAmounts;
	/**
	 * Pairs from the saved update text; getValue uses a non-empty entry here in place of the one
	 * in values.
	 */
	private static Hashtable<String, String> updateValues;
	/**
	 * Positive base amounts from the update text; getPrice uses them before baseAmounts.
	 */
	private static Hashtable<String, Long> updateBaseAmounts;
	/**
	 * Type prefixes of keys containing "managed" whose value is not "0", for example "gems" from
	 * "gems_managed:1". A type appears once per such line, so duplicates are possible.
	 */
	private static ArrayList<String> managedItems;
	
	static
	{
		// The maps start empty, so lookups made before load give empty strings, and getPrice falls
		// back to returnAmount.
		values = new Hashtable<String, String>();
		baseAmounts = new Hashtable<String, Long>();
		updateValues = new Hashtable<String, String>();
		updateBaseAmounts = new Hashtable<String, Long>();
		managedItems = new ArrayList<String>();
	}
	
	// Find a suitable item for a given bundle (package);
	public static ItemData findItem(String itemType, ArrayList<ItemData> packages)
	{
		// Searches for the exact tier first, then tiers above it up to 10, then tiers below it
		// down to 1. Example: tier 3 with price points "5" and "2" returns the "5" profile,
		// because 4..10 is scanned before 2..1. If nothing matches, retItem is left on the last
		// package in the list, or null when the list is empty.
		ItemData retItem = null;
		int itemTier = getTier(itemType);
		for (int i = 0; i < packages.size(); i++)
		{
			retItem = (ItemData)packages.get(i);
			// Price points are compared as decimal strings, so "03" would not match tier 3.
			if (retItem.pricePoint.equals(""+itemTier))
			{
				return retItem;
			}
		}
		// return one from a higher tier
		for (int i = itemTier + 1; i <= 10; i++)
		{
			for (int j = 0; j < packages.size(); j++)
			{
				retItem = (ItemData)packages.get(j);
				if (retItem.pricePoint.equals(""+i))
				{
					return retItem;
				}
			}
		}
		// return one from a lower tier
		for (int i = itemTier - 1; i > 0; i--)
		{
			for (int j = 0; j < packages.size(); j++)
			{
				retItem = (ItemData)packages.get(j);
				if (retItem.pricePoint.equals(""+i))
				{
					return retItem;
				}
			}
		}
		return retItem;
	}
	
	// Return currency name based on item type.
	public static String getCurrencyValue(ItemData pack, String itemType)
	{
		itemType = itemType.toLowerCase();
		String lang = IapManager.getLanguage().toLowerCase(Locale.US);
		// Example: type "Cash" with language "FR" gives key "cash_currency_fr". Arabic is looked
		// up under English.
		String key = itemType + "_currency_" + (lang.equals("ar")? "en":lang);
		// Operator 11, or a language with no entry, falls back to the English key. The result is
		// null if that key is missing too.
		key = (pack.operatorId != 11)&&values.containsKey(key)? key : (itemType + "_currency_en");
		return (String)values.get(key);
	}
	
	// Get item price to display.
	public static long getPrice(ItemData item, String itemType)
	{
		// Cash/coin types are priced from their own base amount. A real money item returns 0
		// without an id. It returns its plain "amount" when hard_currency_type, volume_calculate
		// or a non-"0" ideal_tier is missing, and returns 1 when volume_calculate is "No".
		// Otherwise it is priced in its hard currency type with no bonus and then divided by
		// hard_currency_price.
		long returnAmount = 0L;
		String bonusPercentage = item.bonus;
		String amountType = itemType;
		// Real money items: prepare price calculation data
		if (isRealMoneyItem(itemType))
		{
			String item_id = getValue("id", itemType, 0);
			if(TextUtils.isEmpty(item_id)) 
				return 0;
			//ideal tier handling
			returnAmount = AndroidHelper.parseLongSafe(getValue("amount", itemType, 0));
			String tieredVolumeCalc = getValue("volume_calculate", itemType, 0);
			String itemToBeUsed = getValue("hard_currency_type", itemType, 0);
			//return the amount even if we cant use tvc
			if (TextUtils.isEmpty(itemToBeUsed) || TextUtils.isEmpty(tieredVolumeCalc) || TextUtils.isEmpty(getValue("ideal_tier", itemType, 0)) || getValue("ideal_tier", itemType, 0).equals("0"))
				return returnAmount;
			else 
			{
				if(tieredVolumeCalc.equalsIgnoreCase("No"))
                    return 1;

				amountType = itemToBeUsed;
				bonusPercentage = "0";
			}
		}

		amountType = amountType.toLowerCase();
		// An update base amount is used only when it is positive. Otherwise the loaded one is
		// used, and 0 when neither exists.
		long baseAmount = (updateBaseAmounts.containsKey(amountType) && updateBaseAmounts.get(amountType) > 0) ? updateBaseAmounts.get(amountType) : ((baseAmounts.containsKey(amountType)) ? baseAmounts.get(amountType) : 0);
		if (baseAmount == 0L)
		{
			// With no base amount, cash/coin return 0 and real money items return their "amount".
			return returnAmount;
		}
		// Example: gamePrice 199, baseAmount 100, basePrice 99 gives 201.01, and bonus "10" makes
		// it 221.11.
		double result = (((double)item.gamePrice * baseAmount) / item.basePrice);
		// The bonus must be an integer string, otherwise Integer.parseInt throws.
		double percentage = (double)(100 + Integer.parseInt(bonusPercentage));
		result = result * percentage / 100.0D;
		// round up to a multiple of 2, 5, 50, 500... depending on the number of digits
		int divisor = 1;
		String resultString = (long)result + "";
		// Divisor by digit count of the whole part: 1 digit gives 1, 2 digits give 2, 3 give 5, 4
		// give 50, 5 give 500. In the example, "221" has 3 digits, so the divisor is 5.
		if (resultString.length() == 2)
			divisor = 2;
		else if (resultString.length() > 2)
		{
			divisor = 5;
			for (int j = 0; j < resultString.length() - 3; j++)
				divisor *= 10;
		}
		// Any remainder, including a fractional one, rounds up to the next multiple. 221.11
		// becomes (44+1)*5 = 225, while an exact 220.0 stays 220.
		if(result % divisor != 0)
			returnAmount = ((long)result / divisor + 1) * divisor;
		else
			returnAmount = (long)result;
		if(isRealMoneyItem(itemType))
		{
			// Converts the rounded amount into units of the real money item, for example 225 / 45
			// = 5. It is floored at 1, and hard_currency_price must parse as a number.
			returnAmount = Math.round(returnAmount / Double.parseDouble(getValue("hard_currency_price", itemType, 0)));
			returnAmount = returnAmount < 1 ? 1 : returnAmount;
		}    
		return returnAmount;
	}

	// Lookup translated name of an item
    public static String getNameForLang(String itemType, int itemTier, String lang)
    {
		// The language code is lower-cased and English is the fallback when the translated name is
		// empty.
		String key = "name_" + lang.toLowerCase();
		String name = getValue(key, itemType, itemTier);
		if(TextUtils.isEmpty(name))
			name = getValue("name_en", itemType, itemTier);
		return name;
    }

	// Item type is neither coin nor cash (real money item)
	public static boolean isRealMoneyItem(String itemType)
	{
		// Any type that does not match the cash or coin resource string, ignoring case, counts as
		// a real money item, including unknown types.
		return ! itemType.equalsIgnoreCase(AndroidHelper.getString(R.string.k_ItemCoin)) && ! itemType.equalsIgnoreCase(AndroidHelper.getString(R.string.k_ItemCash));
	}
	
	// Get an item's tier... or if we're dealing with real money item, get the ideal tier
	public static int getTier(String itemType)
	{
		if(!isRealMoneyItem(itemType)) // coin/cash
		{
			// For cash/coin, the tier is the lowest one from 1 to 10 that has a non-empty id; it
			// is -1 when none has an id.
			for (int i=1; i<=10; i++)
			{
				String id = getItemId(itemType, i);
				if(!TextUtils.isEmpty(id))
					return i;
			}
			return -1;
		}
		else
		{
			String t = getValue("ideal_tier", itemType, 0);
			// For real money items, an empty or "0" ideal_tier falls back to the plain tier entry.
			t = TextUtils.isEmpty(t) || t.equals("0") ? getValue("tier", itemType, 0) : t;
			int tier = AndroidHelper.toInt(t);
			return tier;
		}
	}
	
	// Get item's value by type and key and tier level
	private static String getValue(String key, String itemType, int tier)
	{
		String value = "";
		// Example: ("id", "cash", 3) looks up "cash_3_id". For a real money type the tier is
		// ignored, so ("id", "gems", 3) looks up "gems_id".
		String itemKey = itemType + "_" + tier + "_" + key;
		if(isRealMoneyItem(itemType))
			itemKey = itemType + "_" + key;
		// An update entry wins only when it is non-empty. A key found in neither map yields "".
		if(updateValues.containsKey(itemKey) && !TextUtils.isEmpty((String)updateValues.get(itemKey)))
			value = (String) updateValues.get(itemKey);
		else if(values.containsKey(itemKey))
			value = (String) values.get(itemKey);
		return (value != null) ? value.trim() : value;
	}

	// Load the item data from the embedded encrypted content
	public static boolean load()
	{
		// Each failed step (missing asset, failed decryption, empty text, no pairs, no base
		// amount) leaves the result false. Exceptions are swallowed, so callers only see false.
		boolean loadingSuccess = false;
		try 
		{
			String path = IapManager.getJadValue(AndroidHelper.getString(R.string.k_EmbeddedContentPath));
			byte[] data = AndroidHelper.readAsset(path, false);
			
			if(data == null)
			{
				loadingSuccess = false;
			}
			else
			{										
				String key = IapManager.getJadValue(AndroidHelper.getString(R.string.k_kdefaultKey));
				// The decryption key also comes from a jad value named by a string resource.
				data = TeaCipher.decryptWithKey(data, key);
				if(data == null)
				{
					loadingSuccess = false;
				}
				else
				{
					String content = new String(data, "UTF-8");
					if(content.equals(""))
					{
						loadingSuccess = false;
					}
					else
					{
						// One entry per line, split on ":". Only the first two parts are kept,
						// lines without a colon are skipped, and a later duplicate key overwrites
						// an earlier one.
						String strings[] = content.split("\n");
						
						// Load current database
						values.clear();
						managedItems.clear();
						for(int i=0; i<strings.length; i++)
						{
							String[] temp = strings[i].split(":");
							if(temp.length >= 2) // X:Y
							{
								values.put(temp[0], temp[1]);
								// Now also add managed items.
								String str = strings[i];
								if(str != null)
								{
									String[] t = str.split(":");
									if(t != null)
									{
										if(t.length > 1)
										{
											if(t[0].indexOf("managed") != -1)
												if(!t[1].equals("0"))
												{
													// Keeps the key up to its last underscore as the
													// managed type name.
													t[0] = t[0].substring(0, t[0].lastIndexOf("_"));
													managedItems.add(t[0]);
												}
										}
									}
								}
							}
						}
						
						if(values.isEmpty())
						{
							loadingSuccess = false;
						}
						else
						{
							// Base amounts, overridden by saved values where present
							baseAmounts.clear();
							String updated_data = PrefsStore.getPref(AndroidHelper.getString(R.string.k_IAPSaveUpdateBaseAmountRMSName));
							
							JSONObject jo = null;
							try{
								if(AndroidHelper.isNotEmpty(updated_data))
									jo = new JSONObject(updated_data);
							}catch (Exception e) {
							}
							
							{
								String item_name = AndroidHelper.getString(R.string.k_ItemCash).toLowerCase();
								String value = values.get(item_name+"_base_amount");
								if(value != null)
								{
									// The asset's base amount must be a plain long; otherwise the
									// exception ends the load with false.
									long new_amount = Long.parseLong(value);
									// check if we have an updated value:
									if(jo != null)
									{
										long temp_amount = AndroidHelper.parseLongSafe(jo.optString(item_name));
										if(temp_amount > 0)
											new_amount = temp_amount;
									}
									baseAmounts.put(item_name, new_amount);
								}
							}
							{
								String item_name = AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase();
								String value = values.get(item_name+"_base_amount");
								if(value != null)
								{
									long new_amount = Long.parseLong(value);
									// check if we have an updated value:
									if(jo != null)
									{
										long temp_amount = AndroidHelper.parseLongSafe(jo.optString(item_name));
										if(temp_amount > 0)
											new_amount = temp_amount;
									}
									baseAmounts.put(item_name, new_amount);
								}
							}
							
							// At least one of cash or coin needs a base amount. The result of
							// loadUpdates does not change the outcome.
							if(baseAmounts.isEmpty())
							{
								loadingSuccess = false;
							}
							else
							{
								// load update values
								loadUpdates();
								loadingSuccess = true;
							}
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}

		return loadingSuccess;
	}
	
	// Get an item's ID
	public static String getItemId(String itemType, int itemTier)
	{
		return getValue("id", itemType, itemTier);
	}
	
	// Get an item's managed value
	public static String getManaged(String itemType, int tier)
	{
		return getValue("managed", itemType, tier);
	}
	
	// Get item's tracking uid
	public static String getTrackingUid(String itemType, int itemTier)
	{
		return getValue("tracking_uid", itemType, itemTier);
	}
	
	// Load updated values from rms
	private static boolean loadUpdates()
	{
		// Reads the saved update text in the same line format as load. The update maps are cleared
		// only when that text is non-empty, so earlier update data survives when nothing is saved.
		boolean loadingSuccess = false;
		try 
		{
			String content = PrefsStore.getPref(AndroidHelper.getString(R.string.k_IAPSaveUpdateUpdateContent));
			if(content != null && !content.equals(""))
			{
				String strings[] = content.split("\n");
				
				// Load current database
				updateValues.clear();
				updateBaseAmounts.clear();
				for(int i=0; i<strings.length; i++)
				{
					String[] temp = strings[i].split(":");
					if(temp.length >= 2) // X:Y
					{
						updateValues.put(temp[0], temp[1]);
					}
				}
				
				// Returns true only if some pairs were read and at least one of cash or coin has a
				// positive updated base amount.
				loadingSuccess = !updateValues.isEmpty();
				if (loadingSuccess) 
				{
					updateBaseAmounts.clear();
					String item_name = AndroidHelper.getString(R.string.k_ItemCash).toLowerCase();
					long value = AndroidHelper.parseLongSafe(updateValues.get(item_name+"_base_amount"));
					if(value > 0)
						updateBaseAmounts.put(item_name, value);
					item_name = AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase();
					value = AndroidHelper.parseLongSafe(updateValues.get(item_name+"_base_amount"));
					if(value > 0)
						updateBaseAmounts.put(item_name, value);
					
					loadingSuccess = !updateBaseAmounts.isEmpty();
				}
			}	
		} 
		catch (Exception e) 
		{
		}

		return loadingSuccess;
	}
	
	public static ArrayList<String> getManagedItems()
	{
		// Returns the live shared list, which the next load clears and refills.
		return managedItems;
	}
	
	// Get the given item name in the current language
	public static String getLocalizedName(String itemType, int tier)
	{
		// Same fallback as getNameForLang, but uses the current language lower-cased with
		// Locale.US.
		String lang = IapManager.getLanguage().toLowerCase(Locale.US);
		String value = getValue("name_" + lang, itemType, tier);
		if(TextUtils.isEmpty(value))
			value = getValue("name_en", itemType, tier);
		return value;

	}
}
