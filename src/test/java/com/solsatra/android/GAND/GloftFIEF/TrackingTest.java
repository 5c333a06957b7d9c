package com.solsatra.android.GAND.GloftFIEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF;
import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.engine.Engine;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.TrackingServer;

/**
 * Game events sent through Engine, as the game sends them in the app that Start launches, to the
 * stand-in tracking server; the config server's fixed host is reached through Java's proxy
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {

	/** 51: a level's score; 52: spending on an item, in batches of 3. */
	private static final String EVENTS = "{\"51\":{\"params\":[{\"p\":\"level\"},{\"p\":\"score\"}]},"
			+ "\"52\":{\"batch_size\":3,\"params\":[{\"p\":\"item\"},{\"p\":\"spent\",\"batching\":true}]}}";

	private ActivityController<GloftFIEF> controller;
	private TrackingServer server;

	@Before
	public void launch() throws Exception {
		controller = GameTest.launchGame();
		server = new TrackingServer(0);
		// These JVM-wide proxy settings send every plain HTTP request to this server, the config
		// server's fixed host included. They are cleared after each test so no later test inherits
		// them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@After
	public void stop() throws Exception {
		// The engine is released while the server still runs, and only then does the server stop.
		newProcess();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		controller.pause();
	}

	/**
	 * Ends the session; its statics as a new process finds them. The app's files stay.
	 */
	private static void newProcess() throws Exception {
		// release is called only when a service exists. The private statics are then cleared by
		// reflection, as a new process would find them.
		if (get(Engine.class, "service") != null)
			Engine.release();
		set(Engine.class, "instance", null);
		set(Engine.class, "service", null);
		set(GlobalDeviceIdManager.class, "started", false);
		set(GlobalDeviceIdManager.class, "starting", false);
	}

	/**
	 * Reads a private static field; null stands for the missing instance.
	 */
	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Writes a private static field; null stands for the missing instance.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void startSession() {
		// Every test dispatches only once queryStatus reaches 2.
		Engine.getInstance("1234", "1.0.2", "1234:56789:1.0.2:android", EVENTS);
		CrmTest.waitFor(() -> Engine.queryStatus() == 2);
	}

	/**
	 * The events of the package that the server took n-th (from 1), waiting for it.
	 */
	private JSONArray events(int n) throws Exception {
		// Packages count from 1, so n = 1 reads received().get(0).
		CrmTest.waitFor(() -> server.received().size() >= n);
		return new JSONObject(server.received().get(n - 1)).getJSONArray("events");
	}

	private static String score(JSONArray events, int i) throws Exception {
		JSONObject data = events.getJSONObject(i).getJSONObject("data");
		// Event data arrives as strings, e.g. "3:1200" for level 3 and score 1200.
		return data.getString("level") + ":" + data.getString("score");
	}

	@Test
	public void anEventReachesTheServerInAPackageWithTheDeviceIdItAssigned() throws Exception {
		startSession();
		Engine.dispatchCommand(51, new String[] {"3", "1200"});
		Engine.flush();

		JSONArray events = events(1);
		JSONObject pack = new JSONObject(server.received().get(0));
		// The server's ids map the device's hdidfv to the gdid it assigned, and both the package
		// and the engine must carry that gdid.
		String gdid = server.ids.get(WrapperState.getHdidfv());
		assertEquals(gdid, pack.getString("gdid"));
		assertEquals(gdid, Engine.resolveString("gdid", null));
		assertEquals(1234, pack.getInt("ggid"));
		assertEquals("1234:56789:1.0.2:android", pack.getString("client_id"));
		assertEquals("1.0.2", pack.getString("ver"));
		assertEquals("3", pack.getString("proto_ver"));
		assertEquals(1, events.length());
		assertEquals(51, events.getJSONObject(0).getInt("type"));
		assertEquals("3:1200", score(events, 0));
		assertEquals("1.0.2", events.getJSONObject(0).getJSONObject("data").getString("ver"));
	}

	@Test
	public void batchedEventsAreMergedByTheirParamsAndSentOnceTheBatchIsFull() throws Exception {
		startSession();
		// Type 52 batches by item. The two sword events merge into spent 10 + 5 = 15 with count_sb
		// 2, and shield stays a batch of its own.
		Engine.dispatchCommand(52, new String[] {"sword", "10"});
		Engine.dispatchCommand(52, new String[] {"shield", "7"});
		Engine.dispatchCommand(52, new String[] {"sword", "5"});
		Engine.refresh();
		// The first pass sends the batches that the last session left, full or not.
		JSONArray events = events(1);
		assertEquals(2, events.length());
		JSONObject sword = events.getJSONObject(0).getJSONObject("data");
		assertEquals("sword", sword.getString("item"));
		assertEquals(15, sword.getInt("spent"));
		assertEquals(2, sword.getInt("count_sb"));
		assertEquals(7, events.getJSONObject(1).getJSONObject("data").getInt("spent"));

		// 1 + 2 merge into one batch of 2 events, short of batch_size 3, so nothing is sent yet.
		Engine.dispatchCommand(52, new String[] {"sword", "1"});
		Engine.dispatchCommand(52, new String[] {"sword", "2"});
		Engine.refresh();
		// merged, not full: kept as one batch
		Thread.sleep(1000);
		// The one-second sleep lets any early send reach the server before the count is checked.
		assertEquals(1, StreamStore.getInstance().load(2).getEventCount());
		assertEquals(1, server.received().size());
		// The third sword fills the batch (spent 1 + 2 + 3 = 6, count_sb 3), so it is sent.
		Engine.dispatchCommand(52, new String[] {"sword", "3"});
		Engine.refresh();
		events = events(2);
		assertEquals(1, events.length());
		assertEquals(6, events.getJSONObject(0).getJSONObject("data").getInt("spent"));
		assertEquals(3, events.getJSONObject(0).getJSONObject("data").getInt("count_sb"));
	}

	@Test
	public void eventsStoredWhileTheServerIsDownAreSentWhenItIsBackEvenAfterARestart() throws Exception {
		startSession();
		// The restarted server takes the same port, which the proxy settings still point at.
		int port = server.getPort();
		server.stop();
		Engine.dispatchCommand(51, new String[] {"1", "100"});
		Engine.flush();
		// hasAsync(0) shows the package was copied for sending, and the 500 ms let that attempt
		// fail against the stopped server.
		CrmTest.waitFor(() -> StreamStore.getInstance().hasAsync(0));
		Thread.sleep(500);
		server = new TrackingServer(port);
		assertEquals("1:100", score(events(1), 0));

		server.stop();
		Engine.dispatchCommand(51, new String[] {"2", "200"});
		Engine.flush();
		CrmTest.waitFor(() -> StreamStore.getInstance().hasAsync(0));
		// a later event waits in the stored message
		Engine.dispatchCommand(51, new String[] {"2", "250"});
		// Waits until the later event is in the stored message before the process ends.
		CrmTest.waitFor(() -> StreamStore.getInstance().load(0) != null);
		// The session ends with a package in flight and an event stored, as a killed process would
		// leave them.
		newProcess();
		// a request of the ended session that is still on its way fails, as it would with its process
		Thread.sleep(500);
		server = new TrackingServer(port);
		startSession();
		Engine.dispatchCommand(51, new String[] {"3", "300"});
		Engine.flush();
		// The package left in flight goes first, then the stored event, whether they are sent alone
		// or with the new event.
		CrmTest.waitFor(() -> server.received().toString().contains("\"300\""));
		// Packages may be split in any way, so their events are flattened in arrival order before
		// the order is checked.
		JSONArray sent = new JSONArray();
		for (String pack : server.received())
			for (int i = 0, events = new JSONObject(pack).getJSONArray("events").length(); i < events; i++)
				sent.put(new JSONObject(pack).getJSONArray("events").get(i));
		assertEquals(3, sent.length());
		assertEquals("2:200", score(sent, 0));
		assertEquals("2:250", score(sent, 1));
		assertEquals("3:300", score(sent, 2));
	}

	@Test
	public void eventsOutlastStoredFilesThatCannotBeReadOrWritten() throws Exception {
		startSession();
		Context app = RuntimeEnvironment.getApplication();
		// a stored message that is not JSON gives way to a new one
		StorageUtils.writeInternalFile("GLOT_Stream", "{".getBytes("UTF-8"));
		Engine.dispatchCommand(51, new String[] {"1", "1"});
		Engine.flush();
		assertEquals("1:1", score(events(1), 0));

		// while the in-flight copy cannot be written, the stored message stays
		CrmTest.waitFor(() -> !StreamStore.getInstance().hasAsync(0));
		Path async = app.getFileStreamPath("GLOT_Stream_Async").toPath();
		// A link into a missing directory makes every write of the in-flight copy fail.
		Files.createSymbolicLink(async, app.getFilesDir().toPath().resolve("gone/GLOT_Stream_Async"));
		Engine.dispatchCommand(51, new String[] {"2", "2"});
		Engine.flush();
		Thread.sleep(500);
		// The event stays in the stored message, unsent.
		assertEquals(1, StreamStore.getInstance().load(0).getEventCount());
		// Removing the link lets the copy be written again.
		Files.delete(async);
		Engine.flush();
		assertEquals("2:2", score(events(2), 0));

		// while the stored message cannot be written, the event waits, and the session still ends
		File stream = app.getFileStreamPath("GLOT_Stream");
		// A directory in the file's place makes every write to it fail.
		assertTrue(stream.mkdir());
		Engine.dispatchCommand(51, new String[] {"3", "3"});
		Thread.sleep(500);
		// Once the directory is removed, the waiting event can be stored and sent.
		assertTrue(stream.delete());
		Engine.flush();
		assertEquals("3:3", score(events(3), 0));
		assertTrue(stream.mkdir());
		Engine.dispatchCommand(51, new String[] {"4", "4"});
		// Release runs on its own thread with a 2 s limit. ended is read before the directory
		// goes, so a release that finishes only after the delete still fails the test. The delete
		// lets a blocked release end, so the final join returns.
		Thread release = new Thread(Engine::release);
		release.start();
		release.join(2000);
		boolean ended = !release.isAlive();
		stream.delete();
		release.join();
		assertTrue(ended);
	}

	@Test
	public void theServersAnswersDelayKeepDropOrBlockTheEvents() throws Exception {
		startSession();
		// The server asks for a 2 s delay, so the next event is held although the server answers
		// at once.
		server.delay = 2;
		Engine.dispatchCommand(51, new String[] {"1", "1"});
		Engine.flush();
		events(1);
		server.delay = 0;
		Engine.dispatchCommand(51, new String[] {"2", "2"});
		Engine.flush();
		Thread.sleep(1000);
		assertEquals(1, server.received().size());
		// the device's clock passes the delay
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		assertEquals("2:2", score(events(2), 0));

		// 990: three failures, then the events are kept and sent again
		server.code = 990;
		Engine.dispatchCommand(51, new String[] {"3", "3"});
		Engine.flush();
		int posts = server.posts;
		// Waits for four posts beyond the earlier count, past the three failures.
		CrmTest.waitFor(() -> server.posts >= posts + 4);
		server.code = 200;
		assertEquals("3:3", score(events(3), 0));

		// 997: the package is rejected and its events dropped
		server.code = 997;
		int rejected = server.posts;
		Engine.dispatchCommand(51, new String[] {"4", "4"});
		Engine.flush();
		// Three posts are answered 997 and no in-flight copy is left. The next package must then
		// hold only event 5.
		CrmTest.waitFor(() -> server.posts >= rejected + 3 && !StreamStore.getInstance().hasAsync(0));
		server.code = 200;
		Engine.dispatchCommand(51, new String[] {"5", "5"});
		Engine.flush();
		JSONArray events = events(4);
		assertEquals(1, events.length());
		assertEquals("5:5", score(events, 0));

		// 991: sending stops, the events stay
		server.code = 991;
		Engine.dispatchCommand(51, new String[] {"6", "6"});
		Engine.flush();
		// Waits for status -1. A later flush then posts nothing, and the in-flight copy stays.
		CrmTest.waitFor(() -> Engine.queryStatus() == -1);
		int blocked = server.posts;
		server.code = 200;
		Engine.flush();
		Thread.sleep(500);
		assertEquals(blocked, server.posts);
		assertTrue(StreamStore.getInstance().hasAsync(0));
	}
}
