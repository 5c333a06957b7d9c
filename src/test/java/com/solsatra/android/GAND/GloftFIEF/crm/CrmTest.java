package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.S800x480.OfflineStore;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ProfileClient;
import com.solsatra.android.GAND.GloftFIEF.S800x480.RequestIds;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ScreenInfo;
import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.online.OfflineWebServices;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.CrmServer;

/**
 * The game's config, offline prices, CRM actions and player profile, called as the game calls them
 * in the app that Start launches, against the stand-in server at k_crm_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrmTest {

	private ActivityController<GloftFIEF> controller;
	private CrmServer server;

	@Before
	public void launch() throws Exception {
		// Statics are reset before launch, so each test starts as a new process would.
		newProcess();
		controller = GameTest.launchGame();
		server = startServer();
	}

	@After
	public void stop() {
		// server stays null when launch threw before startServer.
		if (server != null)
			server.stop();
		controller.pause();
	}

	public static CrmServer startServer() throws Exception {
		// The server listens on the port of k_crm_url, so the app's own URL reaches it.
		return new CrmServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.k_crm_url)).getPort());
	}

	/**
	 * The online parts' statics as a new process finds them; the app's files stay.
	 */
	public static void newProcess() throws Exception {
		set(ConfigManager.class, "instance", null);
		set(ConfigManager.class, "cacheLoaded", false);
		set(ConfigManager.class, "configReady", true);
		set(CrmPopupManager.class, "instance", null);
		set(CrmPopupManager.class, "loaded", false);
		set(IapManager.class, "instance", null);
		set(OfflineStore.class, "instance", null);
		set(ProfileClient.class, "instance", null);
		set(ProfileClient.class, "busy", false);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		// Reflection reaches the private statics, and null stands for the missing instance.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms, at most 500 times, about 10 s. The last check fails the test if the
		// condition never held. An interrupt only cuts one sleep short.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	public static ConfigManager refresh() {
		ConfigManager config = ConfigManager.getInstance();
		// The refresh must be accepted, and busy clears when it ends.
		assertTrue(config.startRefresh(0));
		waitFor(() -> !config.busy);
		return config;
	}

	@Test
	public void theFirstStartMakesTheProfileARefreshFetchesTheConfigTheNextStartTakesItFromTheCacheAnd304KeepsIt() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		// The first start gives 0, and the same call makes the profile and sends the device id.
		assertEquals(0, config.initFromResource("/config", "device-1"));
		String credential = ScreenInfo.getCredential();
		assertEquals("0", server.profiles.get(credential).get("total_playtime"));
		assertEquals("device-1", server.devices.get(credential).get("id"));
		assertTrue(ProfileClient.getInstance().isReady());

		refresh();
		assertTrue(config.success);
		assertFalse(config.errorLog, config.hasError);
		// IAP reaches state 2 with the fetched item list.
		assertEquals(2, IapManager.getInstance().getState());
		assertTrue(IapManager.getInstance().getIapJson().contains("\"item\":\"cash_small\""));
		// Both popups of the config are downloaded, so each gives 1.
		assertEquals(1, OfflineWebServices.isOfflineWSAvailable("p1", 0));
		assertEquals(1, OfflineWebServices.isOfflineWSAvailable("p2", 0));

		// The files stay, so the second start reads the cached config instead of asking the
		// server.
		newProcess();
		config = ConfigManager.getInstance();
		assertEquals(0, config.initFromResource("/config", "device-1"));
		assertTrue(config.errorLog, config.errorLog.contains("OfflineItems initialized with the cached game config,IAP initialized with the cached game config,"));
		// The cached config must not make the CRM part fail.
		assertFalse(config.errorLog, config.errorLog.contains("CrmManager failed"));
		// The offline store holds the cached prices: it is initialised once.
		assertEquals(-2147483645, OfflineStore.getInstance().init(server.config()));

		// Answered 304: nothing new is stored.
		refresh();
		// On 304, success stays false while hasError also stays false, and the cache still equals
		// the server's config.
		assertFalse(config.success);
		assertFalse(config.errorLog, config.hasError);
		assertEquals(server.config(), config.readCachedConfig());
		assertEquals(2, IapManager.getInstance().getState());
	}

	@Test
	public void aPopupDroppedFromTheConfigIsDeletedAndOneAddedIsDownloaded() {
		refresh();
		// The next config lists p1 and p3.
		server.popups.remove("p2");
		server.popups.add("p3");
		refresh();
		assertTrue(ConfigManager.getInstance().success);
		assertEquals(1, OfflineWebServices.isOfflineWSAvailable("p1", 0));
		assertEquals(0, OfflineWebServices.isOfflineWSAvailable("p2", 0));
		assertEquals(1, OfflineWebServices.isOfflineWSAvailable("p3", 0));
		// The popup record keeps only the listed popups, in their order.
		assertEquals("{\"data\":[{\"json\":\"p1\"},{\"json\":\"p3\"}]}", new String(GLLib.loadRecord("CRMPopup")));
	}

	@Test
	public void anActionsImpressionsAreRestoredFromItsRecordAndSavedAgain() throws Exception {
		// The record holds impressions for p2. After refresh and saveAndReset it must be written
		// back unchanged.
		GLLib.saveRecord("CRMActionData", "{\"tags\":\"spring\",\"data\":[{\"id\":\"p2\",\"impressions\":[5,7]}]}".getBytes());
		refresh();
		CrmPopupManager.getInstance().saveAndReset();
		assertEquals("{\"tags\":\"spring\",\"data\":[{\"id\":\"p2\",\"impressions\":[5,7]}]}", new String(GLLib.loadRecord("CRMActionData")));
	}

	@Test
	public void theAssetUrlComesFromTheServer() {
		assertEquals("http://localhost:18090/files/logo.png", ConfigManager.getInstance().getAssetUrl("logo.png"));
	}

	@Test
	public void withTheServerDownStartAndRefreshReportTheErrorAndALaterRefreshSucceeds() throws Exception {
		// With the server stopped, the start still gives 0 and logs the profile error -1.
		server.stop();
		ConfigManager config = ConfigManager.getInstance();
		assertEquals(0, config.initFromResource("/config", "device-1"));
		assertTrue(config.errorLog, config.errorLog.contains("UserProfile failed to initialize with error -1,"));
		refresh();
		assertTrue(config.hasError);
		assertTrue(config.errorLog, config.errorLog.contains("Failed to download config, error: -1"));
		// IAP still reaches state 2, but with no item list.
		assertEquals(2, IapManager.getInstance().getState());
		assertNull(IapManager.getInstance().getIapJson());

		// A new server takes the same port, and the next refresh succeeds without a new process.
		server = startServer();
		refresh();
		assertTrue(config.errorLog, config.success);
		assertTrue(IapManager.getInstance().getIapJson().contains("cash_small"));
	}

	@Test
	public void aRecordWhoseChecksumDoesNotMatchIsRefused() throws Exception {
		refresh();
		ConfigManager config = ConfigManager.getInstance();
		// The name of the first cached record.
		String record = (String) ((java.util.Vector) ConfigManager.cacheEntries.elementAt(0)).elementAt(1);
		byte[] payload = server.config().getBytes();
		// The layout is a 4-byte length, the payload, then 8 checksum bytes; a 100-byte payload
		// gives 112 bytes. "00000000" as checksum does not match.
		byte[] data = new byte[4 + payload.length + 8];
		GLLib.writeInt(data, 0, payload.length);
		GLLib.writeBytes(data, 4, payload);
		GLLib.writeBytes(data, 4 + payload.length, "00000000".getBytes());
		// The data is ciphered as the cache expects, so only the checksum is wrong.
		GLLib.saveRecord(record, GLLib.encrypt(data, null, true));
		assertNull(config.readCachedConfig());
		// Bytes that are not ciphered are refused too, and leave status -3.
		GLLib.saveRecord(record, "not ciphered".getBytes());
		assertNull(config.readCachedConfig());
		assertEquals(-3, ConfigManager.lastStatus);
	}

	@Test
	public void anAnswerThatComesBeforeItsWaitBeginsEndsTheWait() throws Exception {
		// An instant connection error, or a fast server, answers before the requester waits.
		ConfigManager config = ConfigManager.getInstance();
		// Both answers come before anyone waits, so the waits below must return at once.
		ConfigManager.onResult(HestiaRequest.GET_ASSET_URL, "http://localhost/a.png", "hestiaGetAssetUrl", 200, null);
		ProfileClient.onResult(RequestIds.GET, null, "stdRefreshGetProfile", 0, new java.net.ConnectException());
		java.lang.reflect.Method profileWait = ProfileClient.class.getDeclaredMethod("awaitResponse", int.class, String.class);
		profileWait.setAccessible(true);
		Thread waits = new Thread(() -> {
			config.awaitResponse(HestiaRequest.GET_ASSET_URL, "hestiaGetAssetUrl");
			try {
				profileWait.invoke(ProfileClient.getInstance(), RequestIds.GET, "stdRefreshGetProfile");
			} catch (Exception e) {
			}
		});
		// The thread is a daemon so a wait that never ends cannot keep the JVM alive, and waitFor
		// fails after 10 s.
		waits.setDaemon(true);
		waits.start();
		waitFor(() -> !waits.isAlive());
		assertEquals("http://localhost/a.png", config.result);
		// The connection error becomes status -1.
		assertEquals(-1, ProfileClient.getLastStatus());
	}

	@Test
	public void aCachedConfigWhosePricesAreNotAListIsReportedAndTheDefaultTaken() {
		ConfigManager config = ConfigManager.getInstance();
		// prices is a string here. The start still gives 0 but logs the error and takes the
		// default.
		assertEquals(0, config.storeConfig("{\"expiry\":\"2099-01-01 00:00:00Z\",\"offline_store\":{\"prices\":\"none\"}}", "null"));
		assertEquals(0, config.initFromResource("/config", "device-1"));
		assertTrue(config.errorLog, config.errorLog.contains("OfflineItems failed to initialize with the cached game config, err: -2147483646,"));
	}

	@Test
	public void offlineTheStartNeedsNoServer() {
		// The device is left with no active network.
		org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) WrapperState.getContext()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ConfigManager config = ConfigManager.getInstance();
		assertEquals(0, config.initFromResource("/config", "device-1"));
		// Without a network the start gives 0, and the server receives no profile.
		assertTrue(server.profiles.isEmpty());
		assertFalse(ProfileClient.getInstance().isReady());
	}
}
