package com.solsatra.android.GAND.GloftFIEF.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF;
import com.solsatra.android.wrapper.WrapperState;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.CrmServer;

/**
 * The player profile on the stand-in server, and the wrapper's pending state, in the app that
 * Start launches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	private ActivityController<GloftFIEF> controller;
	private CrmServer server;

	@Before
	public void launch() throws Exception {
		// The online statics are reset before launch, so a profile from an earlier test is not
		// reused.
		CrmTest.newProcess();
		controller = GameTest.launchGame();
		server = CrmTest.startServer();
	}

	@After
	public void stop() {
		// Things are stopped in the reverse order of setup.
		server.stop();
		controller.pause();
	}

	/**
	 * Runs a profile request (its type, then its arguments) and gives its status.
	 */
	private static int run(Object... request) {
		// The request has to be accepted. Its status is read only after busy clears, since the
		// answer comes later.
		assertTrue(ProfileClient.getInstance().start(request));
		CrmTest.waitFor(() -> !ProfileClient.busy);
		return ProfileClient.getLastStatus();
	}

	@Test
	public void theProfileIsMadeOnTheServerThenReadSetMergedAndDeleted() {
		ProfileClient profile = ProfileClient.getInstance();
		// setup only starts the work, so readiness is checked once busy clears.
		assertTrue(profile.setup("me", null));
		CrmTest.waitFor(() -> !ProfileClient.busy);
		assertTrue(profile.isReady());
		// stored is the server's live map for this credential, so later asserts see each change
		// the client makes.
		Map<String, String> stored = server.profiles.get(ScreenInfo.getCredential());
		assertEquals("0", stored.get("total_playtime"));
		ProductInfo field = new ProductInfo();
		assertEquals(0, profile.getField("total_playtime", field));
		// The server holds "0" as text, and getField gives it back as the number 0.
		assertEquals(0, field.get("total_playtime"));

		ProductInfo level = new ProductInfo();
		level.putInt("level", 5);
		// Status 0 and "5" in the server's map show that type 6 wrote the field.
		assertEquals(0, run(6, level, null));
		assertEquals("5", stored.get("level"));
		// A field typed unlike the profile's template is left out, one starting with "_" kept.
		assertEquals(0, run(5, new ProductInfo("{\"xp\":10,\"_note\":\"hi\",\"country\":7}"), null));
		assertEquals("10", stored.get("xp"));
		// Values are kept as JSON text: the number as 10, the string with its quotes.
		assertEquals("\"hi\"", stored.get("_note"));
		assertFalse(stored.containsKey("country"));
		// A field that the filter removes is rejected, and the client takes the next request.
		assertEquals(-31, run(6, new ProductInfo("{\"rank\":\"gold\"}"), null));
		assertFalse(stored.containsKey("rank"));

		// The value is changed on the server only, so reading 6 back shows that type 1 fetched the
		// profile.
		stored.put("level", "6");
		assertEquals(0, run(1));
		assertEquals(0, profile.getField("level", field));
		assertEquals(6, field.get("level"));

		// Deleted, the profile is made again with only the play time.
		assertEquals(0, run(3));
		// After the delete the field is gone, and getField gives -27.
		assertEquals(-27, profile.getField("level", new ProductInfo()));
		assertEquals("{\"credential\":\"" + ScreenInfo.getCredential() + "\",\"total_playtime\":0}",
				CrmServer.object(server.profiles.get(ScreenInfo.getCredential())));
	}

	@Test
	public void aStateThatTheWrapperKeepsIsPendingUntilMoreThanFiveTriesTakeItUp() {
		// commit makes the state readable at once by StatusChecker.
		WrapperState.getContext().getSharedPreferences("wrapper", Context.MODE_PRIVATE).edit().putString("state", "resume").commit();
		// With 5 tries the state stays pending and kept. The run at 6 takes it up, clears it and
		// resets the count to 0.
		DisplayBridge.retryCount = 5;
		new StatusChecker().run();
		assertTrue(DisplayBridge.hasPending);
		assertEquals("resume", WrapperState.readState(false));
		DisplayBridge.retryCount = 6;
		new StatusChecker().run();
		assertFalse(DisplayBridge.hasPending);
		assertEquals(0, DisplayBridge.retryCount);
		assertNull(WrapperState.readState(false));
	}
}
