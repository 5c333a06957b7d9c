/*
 * Starts a carrier purchase and builds the shop catalog for it. startPurchaseFlow either takes the
 * offline-check path or calls tryLoadCatalog, which loads item data, terms text and device
 * profiles and rebuilds the item store when a filtered profile exists. The static flags purchasing
 * and purchaseDone are shared by these methods: purchasing decides whether billing resumes or
 * result 4 is reported. buildPageData turns each filtered profile into cash and coin items at its
 * price point, plus one item per managed type, and gives each a PurchaseProfile from
 * buildBillingHandler. The rest are thin ProfileManager wrappers and UI helpers for spinners and
 * the autodetect dialog.
 */
package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.CatalogItem;
import com.solsatra.android2d.iap.utils.ItemStore;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseManager
{
	static Spinner countrySpinner;
	static Spinner operatorSpinner;
	static Dialog dialog;
	
	private static boolean purchasing = false;
	private static boolean purchaseDone = false;
	/**
	 * Only set to true in this class, so showDialog opens the dialog at most once unless other
	 * code clears it.
	 */
	public static boolean dialogOpen = false;
	
	public PurchaseManager()
	{
	}
	
	public static void fillSpinner(Spinner spinner, List<String> list)
	{
		// Binds the list to the spinner with the platform's simple spinner layouts.
		ArrayAdapter adapter = new ArrayAdapter(AndroidHelper.getContext(), android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	public static void setPurchasing(boolean purchasing)
	{
		PurchaseManager.purchasing = purchasing;
	}
	
	public static ArrayList<String> getOperatorNames()
	{
		return ProfileManager.getInstance().getOperatorNames();
	}
	
	public static String getSelectedCarrier()
	{
		return ProfileManager.getInstance().getSelectedCarrier();
	}
	
	public static boolean isPurchasing()
	{
		return purchasing;
	}
	
	public static boolean isPurchaseDone()
	{
		return purchaseDone;
	}
	
	private static boolean tryLoadCatalog()
	{
		// Returns true in two cases. One is when a filtered profile exists: purchasing is then
		// true and the catalog is rebuilt. The other is when only unfiltered profiles exist and
		// the network is not flagged missing: purchasing then stays false. A failed catalog load
		// or any exception gives false.
		boolean loaded = false;
		try
		{	
			purchasing = false;
			if(ItemCatalog.load())
			{
				TncText.loadTncText();
				ProfileManager.getInstance().loadForDevice();
				if(ProfileManager.getFirstFilteredProfile() == null)
				{
					if(!ProfileManager.noNetwork && ProfileManager.getInstance().getProfiles().size() != 0)
						loaded = true;
				}
				else
				{
					purchasing = true;
					refreshCatalog(); // refresh the catalog
					loaded = true;
				}
			}
		}
		catch(Exception e)
		{
		}
				
		return loaded;
	}
	
	public static void refreshCatalog()
	{
		// Load text
		FlowMessages.loadFlowText(true);
		
		// Build the page data from the filtered profiles
		IapManager.getStorage().itemStore = buildPageData(ProfileManager.getInstance().getFilteredProfiles());
		
		IapManager.getItemStore().setCurrencyItems(AndroidHelper.getString(R.string.k_ItemCash).toLowerCase(), AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase());
	}

	static ItemStore buildPageData(ArrayList<ItemData> arrayList)
	{
		int i = 0;
		ItemStore coll = new ItemStore();
		// The list must be non-empty, since get(0) throws otherwise. The first profile supplies
		// the page texts and flow code.
		ItemData helper = arrayList.get(0);
		
		if(helper != null)
		{
			coll.pageId = "99999";
			// Set TNC
			coll.addText("tnc_title", FlowMessages.formatMessage(helper, 0)); // full tnc
			coll.addText("tnc_title_shop", FlowMessages.formatMessageForLanguage(helper, 0, AndroidHelper.getString(R.string.k_ItemCash), "ARM")); // tnc for arm
			coll.addText("legal", FlowMessages.formatMessage(helper, 5)); // legal
			coll.addText("direct_iap_tnc_title", FlowMessages.formatMessage(helper, 7)); // direct iap tnc
			coll.flowCode = helper.operatorId;
			
			String pid = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADPhoneModel));
			// a saved platform id overrides the one from the jad
			String new_pid = PrefsStore.getPref(AndroidHelper.getString(R.string.k_IAPSaveUpdatePlatformIdRMSName));
			// The platform id comes from the saved preference if present, else from the jad
			// property, else the fixed default below.
			pid = AndroidHelper.isNotEmpty(new_pid) ? new_pid : pid;
			
			coll.platformId = pid != null ? pid : "6686";
			for(i = 0; i < arrayList.size(); i++)
			{
				ItemData pack = (ItemData)arrayList.get(i);
				// add Cash (if applicable to this tier)
				String currType = AndroidHelper.getString(R.string.k_ItemCash).toLowerCase();
				// The price point is parsed as an int tier. A cash item is added only when the
				// catalog has a cash id at that tier; coins are handled the same way below.
				if(AndroidHelper.isNotEmpty(ItemCatalog.getItemId(currType, Integer.parseInt(pack.pricePoint))))
				{
					CatalogItem item = buildCatalogItem(pack, currType);
					if (item != null)
						coll.add(item);
				}
				// add Coins (if applicable to this tier)
				currType = AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase();
				if (AndroidHelper.isNotEmpty(ItemCatalog.getItemId(currType, Integer.parseInt(pack.pricePoint))))
				{
					CatalogItem item = buildCatalogItem(pack, currType);
					if (item != null)
						coll.add(item);
				}
			}
			
			ArrayList rm_items = ItemCatalog.getManagedItems();
			for(i=0; i<rm_items.size(); i++)
			{
				String itemType = (String)rm_items.get(i);
				//get tier
				int it_tier = ItemCatalog.getTier(itemType);
				ItemData coin = ItemCatalog.findItem(itemType, arrayList);
				// build item
				CatalogItem item = new CatalogItem();
				item.setId(ItemCatalog.getItemId(itemType, it_tier));
				item.setProfile(buildBillingHandler(coin, itemType));
				item.setType(itemType);
				item.setBillingType(coin.getBillingName());
				item.putExtra("name", ItemCatalog.getLocalizedName(itemType, it_tier));
				item.putExtra("amount", ItemCatalog.getPrice(coin, itemType)+"");
				item.putExtra("managed", ItemCatalog.getManaged(itemType, it_tier));
				item.putExtra("tracking_uid", ItemCatalog.getTrackingUid(itemType, it_tier));
				item.getRecord().setRecordKey(item.getId());
				
				coll.add(item);
			}
		}
		
		return coll;
	}
	
	public static ArrayList<String> getCarrierNames()
	{
		return ProfileManager.getInstance().getCarrierNames();
	}
	
	public static void selectOperator(String operatorName)
	{
		ProfileManager.getInstance().selectOperator(operatorName);
	}
	
	public static void selectCarrier(String carrierName)
	{
		ProfileManager.getInstance().selectCarrier(carrierName);
	}
	
	public static void resetState()
	{
		purchaseDone = false;
		purchasing = false;
	}
	
	public static void startPurchaseFlow()
	{
		// Both flags are reset so a previous flow's state is not reused.
		purchasing = false;
		purchaseDone = false;
		
		// When the offline check initializes, both flags become true, the catalog load is skipped
		// and billing resumes directly.
		if(OfflineCheck.initialize())
		{
			purchasing = true;
			purchaseDone = true;
		}
		else
		{
			if (!tryLoadCatalog())
			{
				// A failed catalog load reports result 11 with code -6 and stops.
				IapManager.setResult(11);
				IapManager.setResultCode(-6);
				return;
			}
		}
		
		// Loaded, but with no filtered profile: reports result 4 with code 0 instead of billing.
		if (!purchasing)
		{
			IapManager.setResult(4);
			IapManager.setResultCode(0);
		}
		else
		{
			purchasing = true;
			IapManager.resumeBilling();
		}
	}
	
	private static CatalogItem buildCatalogItem(ItemData r, String currType)
	{
		CatalogItem item = new CatalogItem();
		currType = currType.toLowerCase();
		// The tier is the profile's price point, and the item id doubles as the record key.
		item.setId(ItemCatalog.getItemId(currType, Integer.parseInt(r.pricePoint)));
		item.setProfile(buildBillingHandler(r, currType));
		item.setType(currType);
		item.setBillingType(r.getBillingName());
		item.putExtra("name", ItemCatalog.getLocalizedName(currType, Integer.parseInt(r.pricePoint)));
		item.putExtra("amount", ItemCatalog.getPrice(r, currType)+"");
		item.putExtra("managed", ItemCatalog.getManaged(currType, Integer.parseInt(r.pricePoint)));
		item.putExtra("tracking_uid", ItemCatalog.getTrackingUid(currType, Integer.parseInt(r.pricePoint)));
		item.getRecord().setRecordKey(item.getId());
		return item;
	}
	
	// Create the billing handler based on the purchase method (WAP, SMS...)
	private static PurchaseProfile buildBillingHandler(ItemData data, String currType)
	{
		// The concrete profile type is chosen by the billing name, then filled from the profile
		// data. The texts use message indexes 1, 6, 2, 3 and 4, with currType as the default.
		PurchaseProfile profile = android.support.v4.a.Connector.createPurchaseProfile(data.getBillingName());
		profile.applyResponse(data);
		profile.setAlias(data.alias);
		profile.setCurrency(data.currencyIso);
		profile.setFormattedPrice(data.formattedPrice);
		profile.setPrice(data.gamePrice+"");	
		profile.setCarrier(data.pricePoint);
		profile.setProfileId(data.id);
		profile.setServerNumber(data.serverNumber);
		profile.setUrl(data.billingUrl);
		profile.setProxyServer(data.proxy);
		profile.setProxyPort(data.port);
		profile.setCatalogId(data.type);
		profile.setConfirmText(FlowMessages.formatMessageWithDefault(data, 1, currType));
		profile.setDirectConfirmText(FlowMessages.formatMessageWithDefault(data, 6, currType));
		profile.setOkText(FlowMessages.formatMessageWithDefault(data, 2, currType));
		profile.setLaterText(FlowMessages.formatMessageWithDefault(data, 3, currType));
		profile.setTnc(TncText.getTncText(data));
		profile.setButtonLabelB(FlowMessages.formatMessageWithDefault(data, 4, currType));
		profile.setFlowCode(data.operatorId);
		// split the confirm text into the texts above and below the buttons
		if(data.operatorId == 17)
		{
			// Replaces the literal two-character sequence backslash-n with "@" and splits there,
			// so an "@" already in the text also splits. Example: "Buy?\nTerms" gives above "Buy?"
			// and below "Terms". Parts after the second are dropped.
			String str = FlowMessages.formatMessageWithDefault(data, 1, currType).replace("\\n", "@");
			String[] splt = str.split("@");
			profile.setAboveButtonsText(splt[0]);
			String finalStr = "";
			if(splt.length >= 2)
				finalStr = splt[1];
			profile.setBelowButtonsText(finalStr);
		}
		return profile;
	}
	
	// Shows the autodetect dialog once and starts the dialog thread
	public static void showDialog() 
	{
		// The dialog opens only when it is not already showing and the manager state is 4.
		if((dialog == null || !dialog.isShowing()) && (IapManager.getState() == 4))
		{
			if(!dialogOpen)
			{
				dialogOpen = true;
				//open dialog in UI thread.
				try 
				{
					// The dialog is built on the UI thread while ShowDialogThread runs separately.
					// If this throws, dialogOpen stays true.
					IapManager.getActivity().runOnUiThread(new AutodetectDialog());
					Thread dtct = new ShowDialogThread();
					dtct.start();
				} 
				catch (Exception e3) 
				{
				}
			}
		}
	}
}
