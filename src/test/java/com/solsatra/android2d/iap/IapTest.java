package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;
import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.crm.ConfigManager;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF;
import com.solsatra.android2d.iap.carrier.ItemCatalog;
import com.solsatra.android2d.iap.carrier.ItemData;
import com.solsatra.android2d.iap.carrier.OfflineCheck;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.TeaCipher;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import stubs.CrmServer;
import stubs.IapServer;

/**
 * The billing as the game's shop runs it in the app that Start launches: the catalog from the
 * CRM's config or from the feed of the billing stand-in, the shop's queries, the confirmation and
 * the purchase, which the stand-in leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IapTest {

	private ActivityController<GloftFIEF> controller;
	private CrmServer crm;
	private IapServer billing;

	@Before
	public void launch() throws Exception {
		CrmTest.newProcess();
		// These statics outlive each test in the JVM, so they are reset through reflection before
		// every launch.
		for (String name : new String[] {"pending", "inProgress"})
			set(name, false);
		IapManager.instance.state = 0;
		// Sent as the feed's Accept header, which the feed test asserts.
		IapManager.contentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
		controller = GameTest.launchGame();
		crm = CrmTest.startServer();
		// Port 18093 is the host and port in every payment URL asserted below.
		billing = new IapServer(18093);
		// Cleared so smsTo waits for this test's own message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void stop() {
		crm.stop();
		billing.stop();
		controller.pause();
	}

	private static void set(String name, Object value) throws Exception {
		Field field = IapManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * init as the game calls it (crm: the catalog comes with the game's config), then startSession.
	 */
	private void start(boolean crmMode) {
		start(crmMode, "");
	}

	private void start(boolean crmMode, String shop) {
		// The shop name and crmMode are the only arguments the tests vary.
		IapManager.init(controller.get(), true, "", true, true, 1, false, shop, false, false, false, false, 0, false, false, false, false, false, null, crmMode);
		IapManager.startSession();
		// The session starts off the test thread; wait until the state leaves 9.
		CrmTest.waitFor(() -> IapManager.getState() != 9);
	}

	private static void loadConfig() {
		ConfigManager config = ConfigManager.getInstance();
		// 0 is the success result that the config load must give.
		assertEquals(0, config.initFromResource("/config", "device-1"));
		CrmTest.refresh();
	}

	@Test
	public void inCrmModeTheCatalogComesFromTheGamesConfigAndTheShopReadsIt() {
		loadConfig();
		start(true);
		assertEquals(10, IapManager.getState());
		assertEquals(1, IapManager.getItemCount("cash"));
		assertEquals(0.99f, IapManager.getPriceValue(0, "cash"), 0.001f);
		assertEquals("0.99 EUR", IapManager.getDisplayPrice(0, "cash"));
		assertEquals(100, IapManager.getItemAmount(0, "cash"));
		assertEquals("sms", IapManager.getBillingType(0, "cash"));
		assertEquals("Buy 100 cash for 0.99 EUR?", IapManager.getDialogText(0, "cash", 1));
		assertEquals("Terms", IapManager.getDialogText(0, "cash", 0));
		assertEquals(0, IapManager.getItemCount("coin"));
		// the device key, kept ciphered in the billing's preferences
		assertEquals(4, IapManager.getDeviceKey().length());
	}

	@Test
	public void inFeedModeTheUnsignedFeedIsFetchedWithTheCodesHeadersAndRefused() {
		start(false);
		assertEquals("application/com.solsatra.ecomm.android.iap-v1.1+plain", billing.feedHeaders.get("Accept").get(0));
		assertEquals("gzip", billing.feedHeaders.get("Accept-encoding").get(0));
		assertTrue(billing.feedHeaders.containsKey("X-app-nounce"));
		assertNotEquals(10, IapManager.getState());
		assertEquals(0, IapManager.getItemCount("cash"));
	}

	private void buy() {
		// button2 confirms the purchase; button1 cancels it and returns to state 10.
		IapManager.startPurchase(0, "cash", 0);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button2)).performClick();
	}

	/** The SMS last sent, once it is sent to the number. */
	private static ShadowSmsManager.TextSmsParams smsTo(String number) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Waits for the destination too, because a message to another number can still be the last
		// one sent.
		CrmTest.waitFor(() -> sms.getLastSentTextMessageParams() != null && sms.getLastSentTextMessageParams().getDestinationAddress().equals(number));
		return sms.getLastSentTextMessageParams();
	}

	/** The device reports the SMS sent (or not). */
	private static void sent(ShadowSmsManager.TextSmsParams sms, int result) throws Exception {
		// Firing the sent intent with a result code reports the send outcome; the idle then
		// delivers it.
		sms.getSentIntent().send(RuntimeEnvironment.getApplication(), result, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS from 84000 arrives: a GSM deliver PDU, its text in UCS-2. */
	private static void reply(String text) throws Exception {
		byte[] body = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is the body's length in bytes. Text longer than 127 UCS-2
		// characters needs more than 255 bytes and would not fit it.
		pdu.write(new byte[] {0, 4, 5, (byte) 0x81, 0x48, 0x00, (byte) 0xF0, 0, 8, 0x62, 0x21, 0x21, 0x21, 0, 0, 0, (byte) body.length});
		pdu.write(body);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog with the message that the billing shows from its threads, once it shows. */
	private static AlertDialog showing(String message) {
		CrmTest.waitFor(() -> {
			// Dialogs shown from the billing's threads are posted to the main looper, so it is
			// idled on each check.
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(String message, int button) {
		showing(message).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String bits(String value, int radix, int width) {
		// Left-pads the binary form to width, e.g. bits("1", 10, 14) is 13 zeros then 1.
		return String.format("%" + width + "s", Long.toBinaryString(Long.parseLong(value, radix))).replace(' ', '0');
	}

	@Test
	public void cancelReturnsToReadyAndOkSendsTheOrderSmsTheCodeBuildsWhichWithNoReplyEndsPending() throws Exception {
		loadConfig();
		start(true);
		IapManager.startPurchase(0, "cash", 0);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Buy 100 cash for 0.99 EUR?", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
		((Button) dialog.findViewById(R.id.button1)).performClick();
		assertEquals(10, IapManager.getState());

		buy();
		ShadowSmsManager.TextSmsParams sms = smsTo("84000");
		String[] words = sms.getText().split(" ");
		assertEquals("cash_small", words[0]);
		// The order: Base32 of the XXTEA-ciphered bits, here with the build's key (the hidden one is absent).
		ByteArrayOutputStream cipher = new ByteArrayOutputStream();
		int buffer = 0, count = 0;
		for (char c : words[1].toCharArray()) {
			// Base32 decoding: each character adds 5 bits and every full 8 bits make one byte. A
			// final group under 8 bits is dropped, and write keeps only the low 8 bits of the
			// buffer.
			buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
			if ((count += 5) >= 8)
				cipher.write(buffer >>> (count -= 8));
		}
		StringBuilder order = new StringBuilder();
		for (byte b : TeaCipher.decryptWithKey(cipher.toByteArray(), null))
			order.append(bits(Integer.toString(b & 0xFF), 10, 8));
		// Each field follows a 6-bit tag from 000000 to 000100; the fields are 21, 14, 15, 14 and
		// 11 bits wide.
		assertTrue(order.toString().startsWith("10000001" + "000000" + bits("FIEF", 36, 21) + "000001" + bits(IapManager.getDeviceKey(), 10, 14)
				+ "000010" + bits("6686", 10, 15) + "000011" + bits("1", 10, 14) + "000100" + bits("EN", 36, 11)));
		assertEquals("sms", PrefsStore.getSlot(20));

		sent(sms, Activity.RESULT_OK);
		assertEquals(12, IapManager.getState());
		// The 30 s reply time-out runs on real time, so the test sleeps past it.
		Thread.sleep(30500);
		assertEquals(2, IapManager.getState());
	}

	@Test
	public void anSmsThatFailsToSendFailsAReplyWithAnUnverifiedCodeChangesNothingAndAnErrorReplyDeclinesUnlessTheGameIsPaused() throws Exception {
		loadConfig();
		start(true);
		buy();
		sent(smsTo("84000"), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(3, IapManager.getState());
		assertEquals(-1, IapManager.getResultCode());
		IapManager.completeState();

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		buy();
		sent(smsTo("84000"), Activity.RESULT_OK);
		// A reply whose code is not verified leaves the purchase waiting in state 12.
		reply("Your code: 12345.");
		assertEquals(12, IapManager.getState());
		// While the game is paused the reply goes unread.
		controller.pause();
		// The error reply carries the device key reversed.
		reply("Refused #E-1-" + new StringBuilder(IapManager.getDeviceKey()).reverse());
		assertEquals(12, IapManager.getState());
		controller.resume();
		reply("Refused #E-1-" + new StringBuilder(IapManager.getDeviceKey()).reverse());
		assertEquals(3, IapManager.getState());
		assertEquals(-14, IapManager.getResultCode());
	}

	@Test
	public void umpSendsBothSmsFromItsDialogsAndUnpaidFailsAfterSixVerifications() throws Exception {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "ump"});
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+8613800000000");
		loadConfig();
		start(true);
		IapManager.startPurchase(0, "cash", 0);
		press("Send the order SMS?", DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams first = smsTo("84001");
		assertTrue(billing.calls.get(0).startsWith("/ump/token FIEF|cash_small|0.99|7|0|0|+8613800000000|R3|"));
		// The token is everything after "BUY ".
		String token = first.getText().substring(4);
		assertEquals("BUY " + token, first.getText());
		sent(first, Activity.RESULT_OK);
		press("Send the confirmation SMS?", DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams second = smsTo("84002");
		assertEquals("CONFIRM " + token, second.getText());
		sent(second, Activity.RESULT_OK);
		CrmTest.waitFor(() -> IapManager.getState() == 3);
		// The unpaid purchase fails only after exactly six verify calls with this token.
		assertEquals(6, billing.calls.stream().filter(call -> call.startsWith("/ump/verify " + token + "|")).count());
		// Once acknowledged, the code SMS's time-out (30 s after the second SMS) changes nothing.
		IapManager.completeState();
		Thread.sleep(30500);
		assertEquals(0, IapManager.getState());
	}

	@Test
	public void shenzhoufuAsksFirstAndOncePaidThePollSaysSo() throws Exception {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "shenzhoufu"});
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+8613800000000");
		loadConfig();
		start(true);
		IapManager.startPurchase(0, "cash", 0);
		// Declining fails the purchase with state 3; completeState acknowledges it before the
		// retry.
		press("Pay with your phone's account?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, IapManager.getState());
		IapManager.completeState();

		billing.paid = true;
		IapManager.startPurchase(0, "cash", 0);
		press("Pay with your phone's account?", DialogInterface.BUTTON_POSITIVE);
		CrmTest.waitFor(() -> IapManager.getState() == 7);
		assertTrue(billing.calls.get(0).startsWith("/szf/order FIEF|cash_small|0.99|7|0|0|+8613800000000|"));
		// Once paid, the first status poll ends it, so there are only two calls.
		assertEquals(2, billing.calls.size());
		assertTrue(billing.calls.get(1).startsWith("/szf/status "));
	}

	/** The web payment page that the purchase opened, once it asks for it. */
	private static ActivityController<MyWebView> paymentPage() {
		CrmTest.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			// The purchase starts the page through the main looper, so it is idled until the
			// intent is queued.
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return Robolectric.buildActivity(MyWebView.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	/** The page goes to the URL (as its links do), and the next check of it runs. */
	private static void pageGoesTo(ActivityController<MyWebView> page, String url) {
		((WebView) page.get().findViewById(R.id.webview)).loadUrl(url);
		// Half a second of main looper time lets the page's next check of its URL run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void eachWebPaymentOpensItsPageWithTheSignedHeadersAndAnErrorPageFailsIt() throws Exception {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "wapcc,wappaypal,wapamazon"});
		loadConfig();
		start(true);
		String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		for (String method : new String[] {"cc", "paypal", "amazon"}) {
			IapManager.startPurchase(0, "cash", 0);
			android.app.Dialog chooser = ShadowDialog.getLatestDialog();
			((RadioButton) chooser.findViewById(method.equals("cc") ? R.id.RadioButton1 : method.equals("paypal") ? R.id.RadioButton2 : R.id.RadioButton3)).setChecked(true);
			((Button) chooser.findViewById(R.id.button2)).performClick();
			ActivityController<MyWebView> page = paymentPage();
			ShadowWebView web = shadowOf((WebView) page.get().findViewById(R.id.webview));
			// The verification code is a hash of the purchase fields, the device's IMEI and a
			// salt.
			String verify = AndroidHelper.hash("0_0_cash_small_" + DeviceInfo.getImei() + "_ccwv_salt_1");
			assertEquals("http://localhost:18093/wap/pay?m=" + method + "&ggi=0&gliveid=0&content_id=cash_small&verify=" + verify + "&game=FIEF&d=&v=1.3",
					web.getLastLoadedUrl());
			// U-Android: the salted device id, ciphered with keys from the verification code.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key: the first 16 characters of the hash of verify. IV: characters 6 to 21 of
			// verify.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AndroidHelper.hash(verify).substring(0, 16).getBytes(), "AES"),
					new IvParameterSpec(verify.substring(6, 22).getBytes()));
			String signature = web.getLastAdditionalHttpHeaders().get("X-UAndroid");
			byte[] signed = new byte[signature.length() / 2];
			// The header is hex, two characters to a byte.
			for (int i = 0; i < signed.length; i++)
				signed[i] = (byte) Integer.parseInt(signature.substring(2 * i, 2 * i + 2), 16);
			assertEquals("ccwv_salt_2" + androidId, new String(cipher.doFinal(signed)));
			assertEquals("0", web.getLastAdditionalHttpHeaders().get("X-GGI"));
			pageGoesTo(page, "http://localhost:18093/wap/pay?error=declined");
			assertEquals(3, IapManager.getState());
			assertEquals(-5, IapManager.getResultCode());
			assertTrue(page.get().isFinishing());
			IapManager.completeState();
		}
	}

	@Test
	public void aWebPaymentsSuccessPageIsVerifiedAndUnpaidFailsKeepingThePurchaseForARetryAndALimitPageShowsTheServersMessage() throws Exception {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "wapcc"});
		loadConfig();
		start(true);
		buy();
		ActivityController<MyWebView> page = paymentPage();
		pageGoesTo(page, "http://localhost:18093/success?&id=P1");
		assertTrue(billing.calls.contains("/verify purchase_id=P1"));
		assertEquals(3, IapManager.getState());
		assertEquals(-1, IapManager.getResultCode());
		// The purchase id is kept so that a later retry can verify it again.
		assertEquals("P1", PrefsStore.getPurchaseIdOrNull());
		assertTrue(page.get().isFinishing());
		IapManager.completeState();

		buy();
		pageGoesTo(paymentPage(), "http://localhost:18093/limits?error=daily");
		showing("Your spending limit is reached.");
	}

	@Test
	public void aCardPurchaseOpensTheStampedUrlInTheBrowserAndIsPending() {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "cc"});
		loadConfig();
		start(true);
		IapManager.startPurchase(0, "cash", 0);
		CrmTest.waitFor(() -> IapManager.getState() == 2);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().matches("http://localhost:18093/cc/pay\\?igp=FIEF&content_id=cash_small&tier=0&stamp=[\\w=-]+&d=0"));
	}

	@Test
	public void anHttpPurchaseOnWifiGoesOverMobileDataAndUnpaidFails() {
		crm.items.set(0, new String[] {"cash_small", "100", "0.99", "http"});
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Wifi is made the active network so the purchase has to request mobile data.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		loadConfig();
		start(true);
		buy();
		CrmTest.waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
		// The purchase goes on only once the requested network is reported available.
		shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
		CrmTest.waitFor(() -> IapManager.getState() == 3);
		assertEquals(-100, IapManager.getResultCode());
		assertTrue(billing.calls.get(0).startsWith("/http/purchase cash_small|0|FIEF|" + IapManager.getDeviceKey() + "|"));
		// Afterwards the process is unbound from that network and its callback is removed.
		assertEquals(null, connectivity.getBoundNetworkForProcess());
		assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void afterTheShopsCatalogTheCarrierProfilesOfTheSimAndTheContentAreSavedWhichTheFallbackReadsButWithoutTheHiddenItemTablesItFails() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("26201");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("262010000004242");
		loadConfig();
		start(true, "shop");
		assertEquals(10, IapManager.getState());
		CrmTest.waitFor(() -> !PrefsStore.getPref("iap_update_content").isEmpty());
		// a price under 1 (0.99) is left out
		assertEquals("cash_base_amount:100\ncash_small_id:cash_small\ncash_small_tier:1\ncash_small_hard_currency_type:cash\n",
				PrefsStore.getPref("iap_update_content"));
		// saved under the subscriber's id, where the fallback looks
		String saved = PrefsStore.getPref("iap_profiles_262010000004242");
		// The saved value is the assertion message, so a failure shows what was stored.
		assertTrue(saved, saved.startsWith("101;Telekom SMS;Germany(49:DE:"));
		assertFalse(saved.contains("Orange"));

		// The feed fails (unsigned): the saved profiles are read, but the item tables they are
		// priced with are the embedded ones, ciphered with a key of the hidden keys asset.
		start(false);
		assertEquals(11, IapManager.getState());
		assertEquals(-6, IapManager.getResultCode());
		assertEquals("Telekom SMS", OfflineCheck.getProfile(0).toString().split(";")[1]);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theItemTablesNameACoinItemOfItsTierAndPriceARealMoneyItemWithNoAmountAt0() throws Exception {
		AndroidHelper.setContext(controller.get());
		// The tables are the embedded ones (hidden); two lines of them here.
		Field field = ItemCatalog.class.getDeclaredField("values");
		field.setAccessible(true);
		Hashtable<String, String> values = (Hashtable<String, String>) field.get(null);
		values.put("coin_3_name_en", "Bag of coins");
		values.put("sword_id", "sword");
		assertEquals("Bag of coins", ItemCatalog.getNameForLang("coin", 3, "EN"));
		assertEquals(0, ItemCatalog.getPrice(new ItemData(), "sword"));
		values.clear();
	}

	@Test
	public void aPurchaseAboveTheLimitIsRefusedWithTheServersMessage() {
		loadConfig();
		start(true);
		// 0.5 is below the item's price of 0.99, so the validation gets 403.
		billing.limit = 0.5;
		assertEquals(403, IapManager.sendValidation(IapManager.getItemStore().getItem("cash", 0)));
		IapManager.showToast(IapManager.getServerMessage());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This purchase of 0.99 EUR is above your limit of 0.5 EUR.", shadowOf(alert).getMessage().toString());
	}
}
