/*
 * Runs the in-app billing flow from one static instance that holds the catalog loader, the
 * purchase state and the chosen item, with static methods for all callers. init must run first. It
 * sets the activity, decrypts the IAP keys asset into iapKeys, reads the locale, subscriber,
 * carrier and device key, and builds the FeedLoader whose itemStore every catalog getter reads by
 * variant and index. startSession loads the catalog on a background thread. startPurchase either
 * calls beginBilling, which runs a BillingRunnable on a new thread, or first shows confirmation on
 * the UI thread. Progress is an integer state set through setResult and acknowledged by
 * completeState, while pending SMS and WAP purchases are mirrored in PrefsStore so later sessions
 * can resume or retry them.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.sms.SmsBilling;
import com.solsatra.android2d.iap.carrier.ItemData;
import com.solsatra.android2d.iap.carrier.ProfileManager;
import com.solsatra.android2d.iap.carrier.PurchaseManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.FeedLoader;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.ItemStore;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.CatalogItem;
import com.solsatra.android2d.iap.utils.RequestQueue;
import com.solsatra.android2d.iap.utils.TeaCipher;
import engine.core.settings.AppSettings;
import engine.core.ui.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point of the in-app billing: catalog access, purchase flow
 * and purchase state.
 */
public final class IapManager implements BillingBase
{
	// Decrypted key/value pairs read from the IAP keys asset
	private static JSONObject iapKeys;

	/**
	 * The single shared instance behind every static method; the private constructor keeps it the
	 * only one, so all callers read and write the same state, item selection and storage.
	 */
	static final IapManager instance = new IapManager();
	private static String version = "IAP.Version: 1.2.0";
	public static String userAgent = null;
	public static boolean useSandbox = false;
	public static String storePlatform = null;
	/**
	 * Both flags are set from init's arguments. forceLegacy is forced to true when the credit-card
	 * JAD property is not "1".
	 */
	public static boolean useDriveFiles = false, forceLegacy = false;
	/**
	 * pending makes startSession take the resume path. resumeBilling sets it, and init,
	 * setLanguage and clearPending clear it. inProgress stops beginBilling from starting a second
	 * billing thread. setResult clears it on states 2 and 10, and completeState and
	 * resetPurchaseState also clear it.
	 */
	private static boolean pending = false, inProgress = false;
	/**
	 * unregisterSmsReceiver sets paused to true and registerSmsReceiver sets it back to false;
	 * receiverUnregistered is raised when the SMS receiver was actually unregistered.
	 */
	public static boolean paused = false, receiverUnregistered = false;
	private static String accountName = null;
	/**
	 * init copies these from its arguments, then clears all three when the credit-card JAD
	 * property is not "1".
	 */
	public static boolean creditCardFlag = false, umpFlag = false, shenzhoufuFlag = false;
	private static AppSettings callback = null;
	private static int flavor = 0;
	/**
	 * Copied from init's refresh argument. When true and busy is false, startSession also starts a
	 * TimerThread on a fresh load.
	 */
	private static boolean retryEnabled = false;
	public static boolean busy = false;
	static boolean debugEnabled = false;
	/**
	 * Set to System.currentTimeMillis() by startSession when it starts a fresh catalog load.
	 */
	public static long startTime = 0L;
	public static boolean pendingRestore = false;
	/**
	 * Emptied by updateBuffer, startSession, clearPending and setResult(11), so the next catalog
	 * request does not reuse a cached ETag.
	 */
	public static String feedEtag = "";
	private static String serverMessage = "";
	/**
	 * init replaces both content types with the CRM JSON and form-urlencoded types when its crm
	 * argument is true.
	 */
	public static String contentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
	public static String formContentType = "text/html";

	public static boolean crmMode = false; // switches the content types to the CRM formats
	public static boolean defaultEnabled = true;
	/** The feed's further check (AndroidHelper.runExtraCheck) is asked for. */
	public static boolean extraCheckEnabled = false;
	/** When the catalog was last asked for (elapsed real time). */
	public static long lastReachTime = 0L;
	/** The carrier profile of the item being bought, once the catalog is in. */
	public static ItemData currentItem = null;
	private static boolean betaFlag = false;
	/**
	 * loadHostList sends its host request only while this list is empty.
	 */
	public static ArrayList<String> pendingHosts = new ArrayList<>();
	public static String currentUser = null;
	public static boolean dialogShowing = false;
	/**
	 * Carrier ids for price tiers one to four, matched in that order by getItemCategory.
	 */
	private static String[] tierOneIds = new String[] { "2545", "2547", "2549" };
	private static String[] tierTwoIds = new String[] { "3625", "4494", "4495", "3631", "3633" };
	private static String[] tierThreeIds = new String[] { "4496", "4497", "4498", "3428", "3430" };
	private static String[] tierFourIds = new String[] { "3432", "4492", "4493", "3438", "3440" };

	/**
	 * Built by init. Every catalog getter dereferences storage.itemStore inside a try, so calls
	 * made before init return the getter's fallback value instead of throwing.
	 */
	FeedLoader storage;
	Activity activity;
	LoadingDialog progressDialog;
	private boolean enabled = true;
	private String carrierId = "";
	/**
	 * The current flow state code, written through setResult and reset to 0 by completeState.
	 * Other code reacts to particular values, for example 12 in the SMS receiver methods and 7 in
	 * completeState.
	 */
	int state = 0;
	private String subscriberId = "";
	/**
	 * -1 means no index has been chosen in this process; getItemIndex then reads the stored one
	 * from PrefsStore.
	 */
	int itemIndex = -1;
	/**
	 * Holds the catalog variant string passed to startPurchase; getItemId falls back to the stored
	 * value when this is empty.
	 */
	String itemId = "";
	/**
	 * In-memory copy of the stored device key. getDeviceKey reloads it from PrefsStore on every
	 * call, and resetPurchaseState replaces it with a new generated id.
	 */
	private String deviceKey = "";
	/**
	 * A detail code that goes with state. startSession sets -8 when init has not run and -9 when
	 * the game code is empty. sendValidation sets -1 on an unexpected HTTP status, and
	 * completeState then keeps the cached data.
	 */
	private int resultCode = 0;

	private boolean initialized = false;
	String dynamicFeedUrl = "";
	/**
	 * Set from init's arguments and exposed by isTncEnabled, isLegalEnabled and isConfirmEnabled.
	 */
	private boolean tncEnabled = false, legalEnabled = false,confirmEnabled = false;
	String language = "";
	private String locale = "";
	/**
	 * In-memory mirrors of the stored pending flags; refreshPendingState reloads both from
	 * PrefsStore.
	 */
	private boolean smsPending = false, wapPending = false;

	private IapManager()
	{
	}

	/**
	 * Lower-cases the variant and looks up the item by index. A missing item or an empty price
	 * string gives -1, and so does any exception, for example a catalog that is not loaded yet or
	 * a null variant.
	 */
	public static float getPriceValue(int itemIndex, String catalogVariant) {
		float price = -1;
		try {
			CatalogItem item = instance.storage.itemStore.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			if (item != null) {
				String priceStr = item.getPriceString();
				if (priceStr != null && !priceStr.equals("")) {
					price = AndroidHelper.parseFloat(priceStr);
				} else {
					price = -1.0F;
				}
			} else {
				price = -1.0F;
			}
		} catch (Exception localException) {}
		return price;
	}

	/**
	 * Returns the item's display text, or null when the item is missing or the lookup throws.
	 */
	public static String getPriceText(int itemIndex, String catalogVariant) {
		String text = null;
		try {
			CatalogItem item = instance.storage.itemStore.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			text = item == null ? null : item.getDisplayText();
		} catch (Exception localException) {}
		return text;
	}

	/**
	 * When encoding throws, the input is returned unchanged.
	 */
	private static String urlEncode(String s)
	{
		try { s = URLEncoder.encode(s, "UTF-8"); } catch (Exception e) {}
		return s;
	}

	public static void setBoolSlot(boolean value) {}

	/**
	 * A store platform's catalog is fetched whole: the cached ETag is dropped.
	 */
	static void updateBuffer()
	{
		feedEtag = "";
	}

	/**
	 * The carrier profiles that fit the device.
	 */
	static ArrayList<ItemData> getItemList()
	{
		return ProfileManager.getInstance().getFilteredProfiles();
	}

	/**
	 * Posts the item's price data to the limit validation server.
	 *
	 * @param item
	 *            The CatalogItem to validate.
	 *
	 * @return 0 on success, the HTTP status for 403 and 429, or -1000 on other errors.
	 */
	public static int sendValidation(CatalogItem item)
	{
		// The normal URL comes from the loaded catalog's limitUrl. In beta mode it is replaced by
		// the beta URL plus a timestamp parameter and the URL-encoded subscriber id.
		String url = instance.storage.itemStore.limitUrl;
		if (betaFlag)
		{
			url = AndroidHelper.getString(R.string.k_limitValidation_betaurl) + AndroidHelper.getTimestampParam() + "&" + AndroidHelper.getString(R.string.k_getParamD) + "=" + urlEncode(instance.subscriberId);
		}
		PurchaseProfile profile = item.getProfile();
		// Arabic is sent as "EN" and other languages go lower-case; for example "ar" becomes "EN"
		// and "fr" stays "fr".
		String lang = instance.language.toLowerCase(Locale.US);
		if (lang.equalsIgnoreCase("AR")) {
			lang = "EN";
		}
		// Every field is preceded by a pipe, so the body reads
		// "|id|price|currency|lang|deviceKey", with no trailing separator.
		StringBuilder postData = new StringBuilder();
		postData.append("|").append(item.getId()).append("|").append(profile.price);
		postData.append("|").append(profile.currency).append("|").append(lang);
		postData.append("|").append(getDeviceKey());

		DeviceInfo info = new DeviceInfo(profile.proxyServer, profile.proxyPort);
		HttpRequest request = new HttpRequest(info, true);
		String dataStr = postData.toString();

		// Polls isDone every 50 ms, so the calling thread is blocked until the request finishes;
		// an interrupted sleep just continues the loop.
		request.post(url, dataStr);
		while (!request.isDone()) {
			try {
				Thread.sleep(50L);
			} catch (Exception localException2) {}
		}
		int retCode = 0;
		// On 403 or 429 the response's code becomes the screen name and its message is kept for
		// getServerMessage, and the status itself is returned.
		if ((request.getStatus() == 403) || (request.getStatus() == 429))
		{
			ScreenFacade.setScreenName(request.getField("code"));
			serverMessage = request.getField("message");
			request.getField("next_transaction_time");
			request.getField("seconds_before_next_transaction");

			retCode = request.getStatus();
		}
		else if (request.getStatus() != 0)
		{
			setResult(3);
			instance.resultCode = -1;
			retCode = -1000;
		}
		return retCode;
	}

	/**
	 * Returns the localized disclaimer and purchase confirmation texts
	 * that are used in dialogs.
	 * @param type 0 terms title, 5 legal text, 1 purchase confirmation, 2 ok label, 3 later label
	 */
	public static String getDialogText(int itemIndex, String catalogVariant, int type) {
		// Types 0 and 5 read catalog-wide texts and need no item. Types 1 to 3 read the item's
		// purchase profile, and any other type returns null.
		String text = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			if (catalog == null) {
				return null;
			}
			if (type == 0) {
				// For Arabic the shop title is preferred, falling back to the plain title when it
				// is null or empty.
				if (!instance.language.equalsIgnoreCase("ar")) {
					text = catalog.getText("tnc_title");
				} else {
					text = catalog.getText("tnc_title_shop");
					if ((text == null) || (text.equals(""))) {
						text = catalog.getText("tnc_title");
					}
				}
				return text;
			}
			if (type == 5) {
				text = catalog.getText("legal");
				return text;
			}
			// A missing item makes getProfile throw; the catch turns that into null.
			PurchaseProfile profile = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex).getProfile();
			if (profile == null) {
				return null;
			}
			if (type == 1) {
				text = profile.getText("purchase_confirm");
			} else if (type == 2) {
				text = profile.getText("ok");
			} else if (type == 3) {
				text = profile.getText("later");
			}
		} catch (Exception e) {
			text = null;
		}
		return text;
	}

	/**
	 * Starts a purchase of the item at itemIndex in catalogVariant, either directly
	 * or through the confirmation dialogs.
	 *
	 * @param itemIndex
	 *            The index of the desired item in the catalogVariant collection.
	 * @param catalogVariant
	 *            The ID associated with the catalog variant that should be used.
	 * @param startTime
	 *            Passed on to the billing request.
	 */
	public static void startPurchase(int itemIndex, String catalogVariant, long startTime)
	{
		// State 1 is set first, so any failure below overwrites it with 3. A null billing type,
		// for example from a missing item, throws inside isWapBilling and ends here too.
		try {
			setResult(1);
			// Both values are stored before billing so getItemIndex, getItemId and the billing
			// thread see this selection.
			instance.itemIndex = itemIndex;
			instance.itemId = catalogVariant;
			CatalogItem item = instance.storage.itemStore.getItems(instance.itemId.toLowerCase()).get(instance.itemIndex);
			int profileId = AndroidHelper.toInt(item.getProfile().profileId);
			String billingType = getBillingType(itemIndex, catalogVariant);
			// Billing starts at once in four cases: the type is none of HTTP, SMS or WAP; the
			// profile id is 255 and the type is not WAP; a WAP result is already pending; or the
			// type is WAP with payment mode 1. For example, SMS with profile 255 starts directly,
			// while SMS with profile 17 and nothing pending goes to the dialogs.
			if (((!AndroidHelper.getString(R.string.k_HTTPBilling).equals(billingType)) && (!AndroidHelper.getString(R.string.k_SMSBilling).equals(billingType)) && (!isWapBilling(billingType))) || ((profileId == 255) && (!isWapBilling(billingType))) || (PrefsStore.isWapPending()) || ((isWapBilling(billingType)) && (item.getPaymentMode() == 1)))
			{
				beginBilling(instance.itemIndex, instance.itemId, startTime);
			} else {
				// The confirmation runnable and the toast runnable are queued on the UI thread in
				// this order.
				instance.activity.runOnUiThread(new PurchaseRunnable(itemIndex, catalogVariant, startTime));
				instance.activity.runOnUiThread(new ToastRunnable());
			}
		} catch (Exception e) {
			setResult(3);
		}
	}

	/**
	 * Initialises the billing manager: loads the decrypted IAP keys, reads the
	 * locale and device data and stores the given options.
	 */
	public static void init(Activity activity, boolean enableTnc, String agent, boolean legal, boolean confirm, int version, boolean legacy, String platform,
			boolean driveBased, boolean rcOnly, boolean creditCard, boolean useIcon, int defaultFlavor, boolean debug, boolean ump, boolean shenzhoufu, boolean beta, boolean refresh,
			AppSettings wrapper, boolean crm)
	{
		IapManager.flavor = defaultFlavor;

		// The context must be set first, because the activity and the later AndroidHelper calls
		// read it back.
		AndroidHelper.setContext(activity);
		instance.activity = ((Activity)AndroidHelper.getContext());

		instance.tncEnabled = enableTnc;
		instance.legalEnabled = legal;
		instance.confirmEnabled = confirm;

		callback = wrapper;
		try
		{
			// iapKeys is reset to an empty object, so if decoding fails getJadValue returns null.
			// Keys already decoded before a failure stay. The asset is decrypted with key variant
			// 2 into a JSON object, and each value is decrypted again with variant 1.
			iapKeys = new JSONObject();
			String filename = AndroidHelper.getString(R.string.k_IAPKeysFile);
			String data = new String(AndroidHelper.readAsset(filename, true));
			String key = AndroidHelper.selectKey(AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameProductId)), 2);
			String decrypt = TeaCipher.decryptHex(data, key);
			JSONObject volume = new JSONObject(decrypt);
			for (Iterator<?> ki = volume.keys(); ki.hasNext();)
			{
				String k = ki.next().toString();
				String value = TeaCipher.decryptHex(volume.getString(k), AndroidHelper.selectKey(AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameProductId)), 1));
				iapKeys.put(k, value);
			}
		}
		catch (Exception localException) {}

		// Loads the pending SMS and WAP flags from PrefsStore before anything reads them.
		refreshPendingState();

		Locale loc = Locale.getDefault();
		instance.language = loc.getLanguage().toLowerCase(Locale.US);
		instance.locale = loc.toString().toLowerCase(Locale.US);
		instance.dynamicFeedUrl = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADDynamicFeedURL));
		instance.subscriberId = AndroidHelper.getSubscriber();
		instance.carrierId = AndroidHelper.getCarrier();
		// If no device key is stored, a new id is generated and saved, so later getDeviceKey calls
		// return it.
		instance.deviceKey = getDeviceKey();
		if (instance.deviceKey.equals(""))
		{
			instance.deviceKey = AndroidHelper.generateId();
			PrefsStore.putPref(keyNames[1], instance.deviceKey);
		}
		userAgent = agent;
		retryEnabled = refresh;
		busy = false;
		useSandbox = legacy;
		storePlatform = platform;
		useDriveFiles = driveBased;
		forceLegacy = rcOnly;
		creditCardFlag = creditCard;
		umpFlag = ump;
		shenzhoufuFlag = shenzhoufu;
		// The JAD property decides: unless it is "1", the arguments are overridden to legacy mode
		// with every card-style flag off.
		if (!isCreditCardEnabled())
		{
			forceLegacy = true;
			creditCardFlag = false;
			umpFlag = false;
			shenzhoufuFlag = false;
		}
		String beta1 = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_Legacy_Beta_Flag));
		betaFlag = (beta1 != null) && (beta1.equals("1"));
		// Only ever turns debug on; a later init with debug false leaves an earlier true in place.
		if (debug) {
			debugEnabled = true;
		}
		instance.initialized = true;
		pending = false;
		if (IapManager.version != null) {
			IapManager.version = "" + IapManager.version;
		}
		crmMode = crm;

		// Each init builds a new FeedLoader and replaces the catalog that earlier calls loaded.
		instance.storage = new FeedLoader();
		if (crmMode)
		{
			contentType = "application/com.solsatra.ecomm.crm-v1.1+json";
			formContentType = "application/x-www-form-urlencoded";
		}
		DeviceInfo.initialize();

		paused = false;
	}

	/**
	 * Posts the given parameters as a JSON body through the request queue.
	 *
	 * @param spec The server URL.
	 * @param props The set of requested parameters.
	 */
	public static void postParams(String spec, HashMap<String, String> props)
	{
		// Serialises the map to a JSON object, or sends an empty string if that fails, and queues
		// the request; HashCallback receives the result.
		RequestQueue queue = RequestQueue.getInstance();
		String params = "";

		try {
			params = new JSONObject(props).toString();
		} catch (Exception localException) {}
		HashCallback callback = new HashCallback();
		queue.enqueue(spec, "", params, callback);
	}

	/**
	 * Blanks the stored purchase slots, the transaction key and the device token. completeState
	 * calls it after states 3 and 7, except after a failed limit validation.
	 */
	public static void clearCachedData()
	{
		PrefsStore.putPref(PrefsStore.keyNames[10], "");
		PrefsStore.setTransactionKey("");
		PrefsStore.putPref(PrefsStore.keyNames[15], "");
		PrefsStore.putPref(PrefsStore.keyNames[14], "");
		PrefsStore.putPref(PrefsStore.keyNames[45], "");
		PrefsStore.putPref(PrefsStore.keyNames[16], "");
		PrefsStore.setDeviceToken("");
	}

	public static void setFlagStub(boolean flag) {}

	/**
	 * Marks a purchase as under way (or not), as beginBilling does.
	 */
	public static void setBillingActive(boolean active)
	{
		inProgress = active;
	}

	/**
	 * Set the flag that indicates an SMS purchase is pending.
	 *
	 * @param flag
	 *            If true, a purchase is pending.
	 */
	public static void setSmsPending(boolean flag)
	{
		instance.smsPending = flag;
	}

	/**
	 * Picks the confirmation layout that fits the item's billing profile.
	 */
	static int getConfirmationLayout(CatalogItem item)
	{
		int layout = R.layout.layout_osconfirmation;
		if (item != null) {
			PurchaseProfile profile = item.getProfile();
			int profileId = AndroidHelper.toInt(profile.profileId);
			String directId = item.getDirectIapValue();
			if (directId != null && !directId.equals("0")) {
				layout = R.layout.layout_osconfirmation_directiap;
			}
			if (profileId != 2 && profileId != 5) {
				if (profileId == 17 && AndroidHelper.isNotEmpty(profile.getText("purchase_confirm_below_buttons"))) {
					layout = R.layout.layout_osconfirmation_sp;
				}
			} else {
				layout = R.layout.osconfirmation_germany;
			}
		}
		return layout;
	}

	/**
	 * Initiates the purchase procedure.
	 *
	 * @param itemIndex
	 *            The index of the desired item in the catalogVariant collection.
	 * @param catalogVariant
	 *            The ID associated with the catalog variant that should be used.
	 * @param startTime
	 *            Passed on to the billing request.
	 */
	public static void beginBilling(int itemIndex, String catalogVariant, long startTime)
	{
		try {
			// Does nothing while a billing is already under way, so repeated taps start only one
			// thread.
			if (!inProgress)
			{
				// For resolution folders containing "800x480", the display is prepared unless a
				// WAP result is pending; resumeBilling undoes it later through pendingRestore.
				if ((!PrefsStore.isWapPending()) && (WrapperState.resolutionFolder.indexOf("800x480") >= 0)) {
					DisplayBridge.prepareForBilling();
				}
				inProgress = true;
				if ((AndroidHelper.getString(R.string.k_SMSBilling).equals(getBillingType(itemIndex, catalogVariant))) || (AndroidHelper.getString(R.string.k_HTTPBilling).equals(getBillingType(itemIndex, catalogVariant)))) {
					// For SMS and HTTP billing, slot 44 stores "2" when PurchaseManager is
					// purchasing and done, "1" when purchasing only, and "0" otherwise.
					PrefsStore.saveIndexed(PurchaseManager.isPurchasing() ? PurchaseManager.isPurchaseDone() ? "2" : "1" : "0", 44);
				}
				setResult(1);
				Thread thread = new Thread(new BillingRunnable(catalogVariant, itemIndex, startTime));
				thread.start();
			}
		} catch (Exception e) {
			setResult(3);
		}
	}

	/**
	 * Stores the account name.
	 * @param acctId Account name to keep.
	 */
	public static void setAccountName(String acctId)
	{
		accountName = acctId;
		if (acctId != null) {
			acctId.indexOf("anonymous");
		}
	}

	/**
	 * Returns true if the input is a WAP billing type, false otherwise.
	 *
	 * @param billingType
	 *            The billing type to check.
	 */
	public static boolean isWapBilling(String billingType)
	{
		// Matches the three WAP billing type strings. A null billingType throws
		// NullPointerException, which the callers in this class catch.
		return (billingType.equals(AndroidHelper.getString(R.string.k_WAPCCBilling))) || (billingType.equals(AndroidHelper.getString(R.string.k_WAPPayPalBilling))) || (billingType.equals(AndroidHelper.getString(R.string.k_WAPAmazonBilling)));
	}

	/*
	 * Checks the value against the stored device key. On success the purchase
	 * state is reset.
	 */
	public static boolean verifyMsisdn(String msisdn)
	{
		boolean verified = false;

		// The key is reloaded from PrefsStore, and an empty key means nothing can verify.
		instance.deviceKey = getDeviceKey();

		if ((instance.deviceKey != null) && (instance.deviceKey.length() > 0)) {
			verified = AndroidHelper.verifyHash(msisdn, instance.deviceKey);
		}
		if (verified)
		{
			// In state 2 with stored SMS billing, the encrypted value goes to slot 39.
			// setResult(7) then keeps it, since only leaving state 7 blanks that slot.
			if ((instance.state == 2) && (AndroidHelper.getString(R.string.k_SMSBilling).equals(PrefsStore.getSlot(20)))) {
				PrefsStore.saveIndexed(AndroidHelper.encryptReceipt("" + msisdn), 39);
			}
			setResult(7);

			// resetPurchaseState generates a new device key, so the same value cannot verify a
			// second time.
			resetPurchaseState();
		}
		return verified;
	}

	/**
	 * Returns the size of the product collection of which itemId is the key.
	 *
	 * @param catalogVariant
	 *            The ID associated with the catalog variant that should be used.
	 */
	public static int getItemCount(String catalogVariant)
	{
		// Returns 0 when the catalog is not loaded, the variant is unknown or the lookup throws.
		try {
			ItemStore catalog = instance.storage.itemStore;
			return catalog.getItems(catalogVariant.toLowerCase()).size();
		} catch (Exception localException) {}
		return 0;
	}

	/**
	 * Override the current default language with the input code.
	 *
	 * @param code
	 *            The ISO language code to use.
	 */
	public static void setLanguage(String code)
	{
		// A real change of language, compared without case, drops the pending flag and sets state
		// 0, so the next startSession loads a fresh catalog instead of resuming.
		if ((instance.language != null) && (!instance.language.equalsIgnoreCase(code)))
		{
			pending = false;
			setResult(0);
		}
		instance.language = code;
	}

	/**
	 * Appends the encrypted total money and either the profile id or the
	 * encrypted currency to the URL.
	 *
	 * @param url
	 *            The URL being appended
	 */
	public static String appendCreditCardParams(String url)
	{
		// A null or empty URL returns null. If the stored total is null, the URL comes back
		// unchanged. Any exception returns the URL with whatever parameters were already added.
		if ((url == null) || (url.equals(""))) {
			return null;
		}
		try
		{
			String totalMoney = PrefsStore.getSlot7Prefix();
			if (totalMoney != null)
			{
				byte[] buf = totalMoney.getBytes();
				String key = getJadValue(AndroidHelper.getString(R.string.k_kcc));
				buf = TeaCipher.encryptWithKey(buf, key);
				totalMoney = TeaCipher.bytesToHex(buf);
				url = url + "&" + AndroidHelper.getString(R.string.k_kCCTotalMoneyParamName) + totalMoney;

				String profileId = PrefsStore.getPref(PrefsStore.keyNames[7]);
				String profileIdSuffix = null;
				if (profileId != null)
				{
					// The profile id suffix is the text after the first underscore, so a stored
					// "12.5_34" gives "34". With no underscore, a leading underscore or an empty
					// suffix, the encrypted currency from slot 13 is sent instead.
					int i = profileId.indexOf('_');
					if (i > 0) {
						profileIdSuffix = profileId.substring(i + 1);
					}
				}
				if ((profileIdSuffix == null) || (profileIdSuffix.equals("")))
				{
					String currency = PrefsStore.getSlot13OrEmpty();
					buf = currency.getBytes();
					buf = TeaCipher.encryptWithKey(buf, getJadValue(AndroidHelper.getString(R.string.k_kcc)));
					currency = TeaCipher.bytesToHex(buf);
					url = url + "&" + AndroidHelper.getString(R.string.k_kCCCurrencyParamName) + currency;
				}
				else
				{
					url = url + "&" + AndroidHelper.getString(R.string.k_kCCProfileIdParamName) + profileIdSuffix;
				}
			}
		}
		catch (Exception localException) {}
		return url;
	}

	/**
	 * Shows a message to the user on the UI thread.
	 *
	 * @param text
	 *            The message to display.
	 */
	public static void showToast(String text)
	{
		// Needs init to have set the activity; the message dialog runs later on the UI thread.
		Activity activity = instance.activity;
		MessageDialogThread showText = new MessageDialogThread(text);
		activity.runOnUiThread(showText);
	}

	/**
	 * Returns the decrypted IAP key stored under the input name.
	 *
	 * @param key
	 *            The key being queried
	 */
	public static String getJadValue(String key)
	{
		// Returns null when the key is absent, and also before init, when iapKeys is still null.
		String value = null;
		try
		{
			value = iapKeys.getString(key);
		}
		catch (Exception localException) {}
		return value;
	}

	public static void setResultCode(int code)
	{
		instance.resultCode = code;
	}

	/**
	 * Checks the code against the stored device key. On success the purchase
	 * state is reset.
	 * @param code The code to verify.
	 */
	public static boolean verifyCode(int code)
	{
		// Same check as verifyMsisdn, using the decimal string of the code; success stores the
		// receipt, sets state 7 and resets the purchase state.
		boolean verified = false;

		instance.deviceKey = getDeviceKey();

		if ((instance.deviceKey != null) && (instance.deviceKey.length() > 0)) {
			verified = AndroidHelper.verifyHash(String.valueOf(code), instance.deviceKey);
		}
		if (verified)
		{
			if ((instance.state == 2) && (AndroidHelper.getString(R.string.k_SMSBilling).equals(PrefsStore.getSlot(20)))) {
				PrefsStore.saveIndexed(AndroidHelper.encryptReceipt("" + code), 39);
			}
			setResult(7);

			resetPurchaseState();
		}
		return verified;
	}

	/**
	 * Get the current language.
	 *
	 * @return The current ISO language code being used for this session.
	 */
	public static String getLanguage() {
		return instance.language;
	}

	/**
	 * Get the current locale.
	 *
	 * @return The current locale being used for this application instance.
	 */
	public static String getLocale() {
		return instance.locale;
	}

	public static void showAlertDialog(String title, String text, String btnText)
	{
		// A null text only clears dialogShowing, and no dialog is shown. Otherwise title and
		// btnText must be non-null.
		if (text == null)
		{
			dialogShowing = false;
		}
		else
		{
			String titleText = title.replace("|", "");
			String btnMsg = btnText.replace("|", "");
			// Pipes are removed and each literal backslash-n pair becomes a line separator; for
			// example "A|B\nC" becomes "AB", a line break, then "C".
			String message = text.replace("|", "").replace("\\n", System.getProperty("line.separator"));
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidHelper.getContext());
			builder.setTitle(titleText);
			builder.setMessage(message);
			builder.setPositiveButton(btnMsg, new OkClickListener());
			builder.setOnKeyListener(new KeyListener());
			AlertDialog localAlertDialog = builder.create();
			// The window attributes are copied before show and applied after it, so the dialog
			// fills the screen in full-screen mode.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(localAlertDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			localAlertDialog.show();
			AppSettings.dialogMode = 1;
			localAlertDialog.getWindow().setAttributes(layoutParams);
			localAlertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static int completeState()
	{
		// Returns the state as it was, after acting on it. States 3 and 7 go back to 0 and clear
		// inProgress, and state 11 goes to 0. A state of 0 rewrites the stored flag, and any other
		// state is left as it is.
		int previousState = instance.state;
		refreshPendingState();
		if ((previousState == 3) || (previousState == 7)) {
			instance.state = 0;
			PrefsStore.putPref(keyNames[5], "0");
			inProgress = false;
			if (previousState == 7) {
				try {
					String price = PrefsStore.getPriceOrEmpty();
					// After a completed non-credit-card purchase, the price is added to the stored
					// total and saved as total, an underscore, then profile id. For example, total
					// "10" and price "2.5" with profile "p" store "12.5_p".
					if ((price != null) && (!price.equals("")) && (!PrefsStore.getSlot(20).equals(AndroidHelper.getString(R.string.k_CCBilling))))
					{
						float currentBalance = AndroidHelper.parseFloat(price);
						String totalMoney = PrefsStore.getSlot7Prefix();
						float balance = ((totalMoney == null) ? 0.0F : AndroidHelper.parseFloat(totalMoney)) + currentBalance;
						price = String.valueOf(balance);
						String profileId = PrefsStore.getPref(PrefsStore.keyNames[9]);
						String storedProfileId = (profileId == null) ? "" : profileId;
						PrefsStore.putPref(PrefsStore.keyNames[7], price + "_" + storedProfileId);
					}
				} catch (Exception localException1) {}
				try {
					String billingType = PrefsStore.getSlot(20);
					if (!TextUtils.isEmpty(billingType)) {
						android.support.v4.a.Connector.createPurchaseProfile(billingType);
					}
				} catch (Exception localException2) {}
			}
			// The cached data is kept only after state 3 with resultCode -1, the validation
			// failure from sendValidation.
			if ((previousState != 3) || (instance.resultCode != -1))
				clearCachedData();
		}
		else if (previousState == 11) {
			instance.state = 0;
		} else if (previousState == 0) {
			PrefsStore.putPref(keyNames[5], "0");
		}
		return previousState;
	}

	/**
	 * Marks the session as pending and retries a stored SMS purchase.
	 */
	public static void resumeBilling()
	{
		// Sets pending so startSession resumes rather than reloading. State 10 also clears
		// inProgress, and a purchase still pending in PrefsStore moves the state on to 2.
		pending = true;
		setResult(10);
		instance.resultCode = 0;
		if (pendingRestore)
		{
			if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
				DisplayBridge.restoreAfterBilling();
			}
			pendingRestore = false;
		}
		if (refreshPendingState()) {
			setResult(2);
		}
		retryPendingSms();
	}

	public static Activity getActivity()
	{
		return instance.activity;
	}

	public static AppSettings getCallback()
	{
		return callback;
	}

	/**
	 * Returns the current state.
	 */
	public static int getState()
	{
		return instance.state;
	}

	public static ItemStore getItemStore()
	{
		return instance.storage.itemStore;
	}

	public static FeedLoader getStorage()
	{
		return instance.storage;
	}

	/**
	 * Reads from PrefsStore on every call and returns an empty string when no key is stored; init
	 * relies on that to generate one.
	 */
	public static String getDeviceKey()
	{
		instance.deviceKey = PrefsStore.getDeviceKeyOrEmpty();
		return instance.deviceKey;
	}

	public static String getGameCodeIgp()
	{
		return AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameCodeIGP));
	}

	public static String getSubscriberId()
	{
		return instance.subscriberId;
	}

	public static String getCarrierId()
	{
		return instance.carrierId;
	}

	public static boolean isCreditCardEnabled()
	{
		// True only when the JAD property is exactly "1"; a missing property gives false.
		return (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableCreditCard)) != null) && (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableCreditCard)).equals("1"));
	}

	public static boolean isUmpBillingEnabled()
	{
		return (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableUmpBilling)) != null) && (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableUmpBilling)).equals("1"));
	}

	public static boolean isShenzhoufuEnabled()
	{
		return (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableShenzhoufu)) != null) && (AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADEnableShenzhoufu)).equals("1"));
	}

	public static boolean isTncEnabled()
	{
		return instance.tncEnabled;
	}

	public static boolean isLegalEnabled()
	{
		return instance.legalEnabled;
	}

	public static String getUserToken()
	{
		String token = PrefsStore.getSlot(39);
		return token == "" ? null : token;
	}

	/**
	 * Retrieve the CRM key from the IAP key store.
	 *
	 * @return The CRM key.
	 */
	public static String getCrmKey()
	{
		return getJadValue(AndroidHelper.getString(R.string.k_CRMKey));
	}

	/**
	 * Retrieve the latest server message string.
	 *
	 * @return Message string.
	 */
	public static String getServerMessage()
	{
		return serverMessage;
	}

	/**
	 * Query the server for purchase limit information.
	 */
	public static void checkLimit()
	{
		// Picks the beta or normal URL and appends the limit parameter. The request has an empty
		// body and a header object holding the game code; it is queued and LimitCheckCallback
		// handles the reply. If the put throws, an empty header object is sent.
		String url = (betaFlag ? AndroidHelper.getString(R.string.k_checklimit_betaurl) : AndroidHelper.getString(R.string.k_checklimit_url)) + AndroidHelper.getLimitParam();
		String body = new StringBuffer().toString();
		JSONObject headers = new JSONObject();
		try {
			headers.put(AndroidHelper.getString(R.string.k_headerXApp), getGameCodeIgp());
		} catch (JSONException localJSONException) {}
		RequestQueue.getInstance().enqueue(url, body, headers.toString(), new LimitCheckCallback());
	}

	public static void unregisterSmsReceiver()
	{
		try
		{
			// paused is always set. The receiver is unregistered only in state 12 while it exists,
			// and an exception from unregistering is ignored.
			paused = true;
			if ((instance.state == 12) && (SmsBilling.smsReceiver != null))
			{
				receiverUnregistered = true;
				AndroidHelper.getContext().unregisterReceiver(SmsBilling.smsReceiver);
			}
		}
		catch (Exception localException) {}
	}

	public static void registerSmsReceiver()
	{
		try
		{
			paused = false;
			// Registers the SMS receiver for the SMS_RECEIVED action again, but only in state 12.
			if ((instance.state == 12) && (SmsBilling.smsReceiver != null))
			{
				IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				AndroidHelper.getContext().registerReceiver(SmsBilling.smsReceiver, filter);
			}
		}
		catch (Exception localException) {}
	}

	public static void onSessionStart() {}

	public static void onSessionEnd() {}

	public static void onSessionTick() {}

	/**
	 * Returns the price tier (1-4) of the first cash or coin item whose tier id
	 * is known, or 0.
	 */
	public static int getItemCategory()
	{
		// Scans cash items first, then coin items, checking tiers one to four for each item. The
		// first item whose carrier matches decides the result; for example, a first cash item with
		// carrier "4494" gives 2. With no match or no catalog it returns 0.
		ItemStore catalog = getItemStore();
		if (catalog != null)
		{
			String type = AndroidHelper.getString(R.string.k_ItemCash);
			int count = getItemCount(type);
			for (int i = 0; i < count; i++)
			{
				CatalogItem item = catalog.getItem(type, i);
				if (item != null)
				{
					for (int t1 = 0; t1 < tierOneIds.length; t1++) {
						if (tierOneIds[t1].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 1;
						}
					}
					for (int t2 = 0; t2 < tierTwoIds.length; t2++) {
						if (tierTwoIds[t2].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 2;
						}
					}
					for (int t3 = 0; t3 < tierThreeIds.length; t3++) {
						if (tierThreeIds[t3].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 3;
						}
					}
					for (int t4 = 0; t4 < tierFourIds.length; t4++) {
						if (tierFourIds[t4].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 4;
						}
					}
				}
			}
			type = AndroidHelper.getString(R.string.k_ItemCoin);
			count = getItemCount(type);
			for (int i = 0; i < count; i++)
			{
				CatalogItem item = catalog.getItem(type, i);
				if (item != null)
				{
					for (int t1 = 0; t1 < tierOneIds.length; t1++) {
						if (tierOneIds[t1].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 1;
						}
					}
					for (int t2 = 0; t2 < tierTwoIds.length; t2++) {
						if (tierTwoIds[t2].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 2;
						}
					}
					for (int t3 = 0; t3 < tierThreeIds.length; t3++) {
						if (tierThreeIds[t3].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 3;
						}
					}
					for (int t4 = 0; t4 < tierFourIds.length; t4++) {
						if (tierFourIds[t4].equalsIgnoreCase(item.getProfile().getCarrier())) {
							return 4;
						}
					}
				}
			}
		}
		return 0;
	}

	public static void dismissProgress()
	{
		// Only a dialog that is showing is cancelled, and cancelling it also sets state 10.
		if ((instance.progressDialog != null) && (instance.progressDialog.isShowing()))
		{
			instance.progressDialog.cancel();
			setResult(10);
		}
	}

	public static boolean isConfirmEnabled()
	{
		return instance.confirmEnabled;
	}

	public static String getAccountName()
	{
		return accountName;
	}

	private static void resetPurchaseState()
	{
		// A fresh device key invalidates codes made for the old one. Both pending flags and their
		// stored copies go to "0" along with keyNames[5], and inProgress is cleared.
		instance.deviceKey = AndroidHelper.generateId();
		PrefsStore.putPref(keyNames[1], instance.deviceKey);

		instance.smsPending = false;
		PrefsStore.putPref(keyNames[0], "0");

		instance.wapPending = false;
		PrefsStore.putPref(keyNames[4], "0");
		PrefsStore.putPref(keyNames[5], "0");
		inProgress = false;
	}

	public static boolean isBillingAvailable()
	{
		// enabled is never changed in this class, so the result depends only on
		// PrefsStore.isDemoAvailable.
		boolean blocked = PrefsStore.isDemoAvailable();
		return (instance.enabled) && (!blocked);
	}

	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	public static int getFlavor()
	{
		return instance != null ? flavor : 0;
	}

	public static void startSession()
	{
		// The checks run in order: not initialised gives state 11 with -8, an empty game code
		// gives 11 with -9, and a pending session resumes on a SessionRunnable thread. Any other
		// case starts a fresh load.
		if (!instance.initialized)
		{
			setResult(11);
			instance.resultCode = -8;
		}
		else if ((getGameCodeIgp() == null) || (getGameCodeIgp().equals("")))
		{
			setResult(11);
			instance.resultCode = -9;
		}
		else if (pending)
		{
			setResult(10);
			instance.resultCode = 0;
			if (refreshPendingState()) {
				setResult(2);
			}
			Thread thread = new Thread(new SessionRunnable());
			thread.start();
		}
		else
		{
			feedEtag = "";
			startTime = System.currentTimeMillis();
			// Loading (9) is set before the loader starts, which may be done (10) at once.
			setResult(9);
			Thread thread = new Thread(new BillingRunnable2(instance, (byte) 0));
			thread.start();
			if ((retryEnabled) && (!busy))
			{
				TimerThread timer = new TimerThread();
				timer.start();
			}
		}
	}

	public static int getItemIndex()
	{
		if (instance.itemIndex == -1) {
			// Falls back to the index in stored slot 2, so the selection survives a restart; the
			// result is cached afterwards.
			instance.itemIndex = PrefsStore.getSlot2AsInt();
		}
		return instance.itemIndex;
	}

	public static long getLastPurchaseTime()
	{
		return PrefsStore.getEncryptedSlot18AsLong();
	}

	public static String getItemId()
	{
		// An empty in-memory id is replaced by the stored one, or an empty string when none is
		// stored.
		if (instance.itemId.equals("")) {
			String storedId = PrefsStore.getPref(PrefsStore.keyNames[6]);
			instance.itemId = ((storedId == null) ? "" : storedId);
		}
		return instance.itemId;
	}

	public static void onSessionReset() {}

	public static void confirmSms()
	{
		// Marks WAP pending in memory and in PrefsStore before executing, so refreshPendingState
		// finds it after a restart.
		instance.wapPending = true;
		PrefsStore.putPref(keyNames[4], "1");
		String billingType = PrefsStore.getSlot(20);
		PurchaseProfile profile = android.support.v4.a.Connector.createPurchaseProfile(billingType);
		String storedFlowCode = PrefsStore.getSlot(40);
		int flowCode = storedFlowCode != "" ? Integer.parseInt(storedFlowCode) : 0;
		// Flow code 7 confirms through UI-thread dialogs in state 1; any other code, including an
		// empty slot read as 0, executes the profile at once with its extra parameter.
		if (flowCode != 7)
		{
			profile.execute(profile.getExtraParam());
		}
		else
		{
			setResult(1);
			Activity activity = instance.activity;
			ConfirmRunnable confirm = new ConfirmRunnable(profile);
			activity.runOnUiThread(confirm);
			activity.runOnUiThread(new DialogShowThread());
		}
	}

	public static void clearPending()
	{
		// Makes the next startSession do a fresh, full catalog load.
		pending = false;
		feedEtag = "";
	}

	public static boolean refreshPendingState()
	{
		// Reloads both pending flags from PrefsStore and returns true when either is set.
		instance.smsPending = PrefsStore.isSlot0Set();
		instance.wapPending = PrefsStore.isWapPending();
		return (instance.smsPending) || (instance.wapPending);
	}

	public static void onDestroy() {
		try {
			if (!debugEnabled) {
				boolean crm = crmMode;
			}
		} catch (Exception e) {}
	}

	public static int getResultCode()
	{
		return instance.resultCode;
	}

	public static String getFirstProductId()
	{
		String productId = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			// Hashtable enumeration order is not defined, so the first product is whichever
			// non-empty variant and item the table happens to yield first. Any exception gives
			// null.
			Hashtable<String, Hashtable<Integer, CatalogItem>> tree = catalog.catalogTable;
			Enumeration<String> catalogKeys = tree.keys();
			if (catalogKeys != null) {
				while (catalogKeys.hasMoreElements()) {
					String catalogKey = catalogKeys.nextElement();
					if ((catalogKey != null) && (!catalogKey.equals("")))
					{
						Hashtable<Integer, CatalogItem> store = tree.get(catalogKey);
						Enumeration<CatalogItem> itemEnumerator = store.elements();
						if (itemEnumerator.hasMoreElements())
						{
							CatalogItem item = itemEnumerator.nextElement();
							if (item != null)
							{
								productId = item.getProfile().alias;
								break;
							}
						}
					}
				}
			}
		} catch (Exception localException) {
			productId = null;
		}
		return productId;
	}

	/**
	 * Checks if a pending WAP result is present and, if so, resets the purchase state.
	 *
	 * @return True if a result was found, false otherwise.
	 */
	public static boolean checkWapResult()
	{
		// The local pending hides the static field of the same name, which this method leaves
		// unchanged.
		boolean pending = PrefsStore.isSlot5Set();
		if (pending)
		{
			setResult(7);
			resetPurchaseState();
		}
		return pending;
	}

	public static int getPaymentType()
	{
		try {
			// Only flow codes 7, 16 and 17 are passed through; other codes, or a catalog that is
			// not loaded, give 0.
			int code = instance.storage.itemStore.flowCode;
			if ((code == 7) || (code == 17) || (code == 16)) {
				return code;
			}
		} catch (Exception localException) {}
		return 0;
	}

	public static String getServerUrl()
	{
		return instance.storage.itemStore.primaryUrl;
	}

	public static String getSecondaryUrl()
	{
		return instance.storage.itemStore.secondaryUrl;
	}

	public static void retryPendingSms()
	{
		try
		{
			int index = getItemIndex();
			String id = getItemId();
			// Retries only with a known item and a stored billing type. onPrepare runs when the
			// profile does not handle the response code, has a pending purchase and CRM mode is
			// off. Errors are ignored.
			if ((index >= 0) && (id != null))
			{
				String billingType = PrefsStore.getSlot(20);
				if (AndroidHelper.isNotEmpty(billingType))
				{
					PurchaseProfile profile = android.support.v4.a.Connector.createPurchaseProfile(billingType);
					if ((!profile.handleResponseCode()) && (profile.hasPendingPurchase()) && (!crmMode)) {
						profile.onPrepare();
					}
				}
			}
		}
		catch (Exception localException) {}
	}

	public static boolean isBillingBlocked()
	{
		try
		{
			if (!debugEnabled) {
				boolean crm = crmMode;
			}
		}
		catch (Exception localException) {}
		// Always returns false.
		return false;
	}

	static void loadHostList()
	{
		try {
			getJadValue(AndroidHelper.getString(R.string.k_SaltKey));
			// The host list is requested only while pendingHosts is empty, and the calling thread
			// waits, polling every 20 ms.
			if (pendingHosts.isEmpty())
			{
				DeviceInfo info = new DeviceInfo();
				HttpRequest request = new HttpRequest(info, true);
				String url = AndroidHelper.getString(R.string.k_HKURL);

				request.request(url);
				while (!request.isDone()) {
					try {
						Thread.sleep(20L);
					} catch (Exception localException2) {}
				}
			}
		} catch (Exception localException1) {}
	}

	public static String getTransactionId()
	{
		return PrefsStore.getSlot13OrEmpty();
	}

	public static float getBalance()
	{
		// Parses the stored price; the float conversion is done by AndroidHelper.parseFloat.
		return AndroidHelper.parseFloat(PrefsStore.getPriceOrEmpty());
	}

	public static void openGateway()
	{
		PurchaseManager.showDialog();
	}

	public static void reset()
	{
		// Clears the stored item selection. The state becomes 10 when a session is pending and 0
		// otherwise, and then the purchase state is reset, including a new device key.
		PrefsStore.putPref(keyNames[2], "");
		PrefsStore.putPref(keyNames[6], "");
		PrefsStore.putPref(keyNames[3], "");

		if (pending) {
			setResult(10);
		} else {
			setResult(0);
		}
		resetPurchaseState();
	}

	public static String getDisplayPrice(int itemIndex, String catalogVariant)
	{
		String displayPrice = null;
		try {
			CatalogItem item = instance.storage.itemStore.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			if (item != null) {
				// While PurchaseManager is purchasing, a space and the profile's second button
				// label are appended after the formatted price.
				displayPrice = item.getProfile().formattedPrice;
				if (PurchaseManager.isPurchasing()) {
					displayPrice = displayPrice + " " + item.getProfile().buttonLabelB;
				}
			}
		} catch (Exception localException) {}
		return displayPrice;
	}

	/**
	 * Sets the current state.
	 * @param result
	 *            The new state.
	 */
	public static void setResult(int result)
	{
		int previousState = instance.state;

		// Side effects depend on the transition. Entering 2 or 10 ends inProgress, and entering 11
		// drops the ETag and any pending display restore. Leaving 7, even for 7 again, blanks slot
		// 39, so a receipt stored there lasts only until the next call.
		instance.state = result;

		if ((instance.state == 2) || (instance.state == 10)) {
			inProgress = false;
		}
		if (instance.state == 11)
		{
			feedEtag = "";
			pendingRestore = false;
		}
		if (previousState == 7) {
			PrefsStore.saveIndexed("", 39);
		}
	}

	public static String getBillingType(int itemIndex, String catalogVariant)
	{
		String billingType = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// Null when the item is missing or the lookup throws; startPurchase and beginBilling
			// compare this against the billing type strings.
			billingType = item == null ? null : item.getProfile().billingType;
		} catch (Exception localException) {}
		return billingType;
	}

	public static String getItemPriceText(int itemIndex, String catalogVariant)
	{
		String value = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// Returns the profile's catalogId, or null when the item is missing or the lookup
			// throws.
			value = item == null ? null : item.getProfile().catalogId;
		} catch (Exception localException) {}
		return value;
	}

	public static String getItemSkuId(int itemIndex, String catalogVariant)
	{
		String sku = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// Returns the profile's alias, the same field getFirstProductId reports.
			sku = item == null ? null : item.getProfile().alias;
		} catch (Exception localException) {}
		return sku;
	}

	public static long getItemAmount(int itemIndex, String catalogVariant)
	{
		long amount = -1L;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// A missing item gives 0, while an exception such as an unloaded catalog leaves -1, so
			// callers can tell the two apart.
			amount = item == null ? 0L : item.getAmount();
		} catch (Exception localException) {}
		return amount;
	}

	public static long getItemExpiry(int itemIndex, String catalogVariant)
	{
		long expiry = -1L;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// Follows the same rule as getItemAmount: 0 for a missing item, -1 when the lookup
			// throws.
			expiry = item == null ? 0L : item.getExpiry();
		} catch (Exception localException) {}
		return expiry;
	}

	public static String[] getItemTags(int itemIndex, String catalogVariant)
	{
		String[] tags = null;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			tags = item == null ? null : item.getTags();
		} catch (Exception localException) {}
		return tags;
	}

	public static float getItemNumericPrice(int itemIndex, String catalogVariant)
	{
		float price = -1;
		try {
			ItemStore catalog = instance.storage.itemStore;
			CatalogItem item = catalog.getItems(catalogVariant.toLowerCase()).get(itemIndex);
			// Parses the profile's price field rather than the item's price string that
			// getPriceValue uses; a missing item or a failure gives -1.
			price = item == null ? -1.0F : AndroidHelper.parseFloat(item.getProfile().price);
		} catch (Exception localException) {}
		return price;
	}
}
