package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;
import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.crm.ConfigManager;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
		for (String name : new String[] {"pending", "inProgress"})
			set(name, false);
		IapManager.instance.state = 0;
		IapManager.contentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
		controller = GameTest.launchGame();
		crm = CrmTest.startServer();
		billing = new IapServer(18093);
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
		IapManager.init(controller.get(), true, "", true, true, 1, false, "", false, false, false, false, 0, false, false, false, false, false, null, crmMode);
		IapManager.startSession();
		CrmTest.waitFor(() -> IapManager.getState() != 9);
	}

	private static void loadConfig() {
		ConfigManager config = ConfigManager.getInstance();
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
		assertEquals(32, IapManager.getDeviceKey().length());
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

	@Test
	public void cancelReturnsToReadyAndOkBillsThroughTheItemsProfileWhichStaysUnpaid() throws Exception {
		loadConfig();
		start(true);
		IapManager.startPurchase(0, "cash", 0);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Buy 100 cash for 0.99 EUR?", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
		((Button) dialog.findViewById(R.id.button1)).performClick();
		assertEquals(10, IapManager.getState());

		IapManager.startPurchase(0, "cash", 0);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button2)).performClick();
		CrmTest.waitFor(() -> IapManager.getState() != 1);
		Thread.sleep(500);
		assertNotEquals(7, IapManager.getState());
		assertEquals("sms", com.solsatra.android2d.iap.utils.PrefsStore.getSlot(20));
		// Only the billing server's proof, made with a key of the hidden keys asset, marks it paid.
		assertFalse(IapManager.verifyMsisdn("12345"));
		assertNotEquals(7, IapManager.completeState());
	}

	@Test
	public void aPurchaseAboveTheLimitIsRefusedWithTheServersMessage() {
		loadConfig();
		start(true);
		billing.limit = 0.5;
		assertEquals(403, IapManager.sendValidation(IapManager.getItemStore().getItem("cash", 0)));
		IapManager.showToast(IapManager.getServerMessage());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This purchase of 0.99 EUR is above your limit of 0.5 EUR.", shadowOf(alert).getMessage().toString());
	}
}
