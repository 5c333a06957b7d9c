package com.solsatra.android.GAND.GloftFIEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The running-app monitor, started in the running app as the game starts it, on a German device.
 * Its list download goes through Java's proxy settings to a port of this machine where nothing
 * answers; the list's further entries come from the file that the download would have saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorTest {

	@After
	public void stop() {
		// The proxy properties are JVM-wide, so they are cleared for later tests.
		for (String scheme : new String[] {"http", "https"}) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
	}

	private static ActivityManager.RunningAppProcessInfo process(String name) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		return info;
	}

	@Test
	public void aListedProcessShowsTheWarningInTheDevicesLanguageAndOkQuitsTheGame() throws Exception {
		int closed;
		// Binding to port 0 and closing leaves a free port with no listener, so the list download
		// fails fast.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "localhost");
			System.setProperty(scheme + ".proxyPort", "" + closed);
		}
		ActivityController<GloftFIEF> game = GameTest.launchGame();
		Context app = RuntimeEnvironment.getApplication();
		StringBuilder hash = new StringBuilder();
		// The list holds the SHA-256 hex of the package name plus the salt string, not the plain
		// name.
		for (byte b : MessageDigest.getInstance("SHA-256").digest("com.example.cheat".concat("HASH_SALT_PLACEHOLDER").getBytes("UTF-8")))
			hash.append(String.format("%02x", b & 0xFF));
		// This is the file name the list download saves to.
		try (OutputStream out = app.openFileOutput("ghqis10k", Context.MODE_PRIVATE)) {
			out.write(("[{\"name\":\"Cheat\",\"packages\":[\"" + hash + "\"]}]").getBytes("UTF-8"));
		}
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		// At first only this app runs, so nothing may be flagged.
		processes.add(process(app.getPackageName()));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

		RunningAppMonitor.startMonitoring();
		// Six seconds gives the monitor time to scan while no listed process runs.
		Thread.sleep(6000);
		assertNull(shadowOf(game.get()).getNextStartedActivity());

		processes.add(process("com.example.cheat"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		// The monitor first flags the process, then starts the warning screen.
		CrmTest.waitFor(() -> RunningAppMonitor.detected);
		CrmTest.waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
		Intent warning = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(ActivityMessage.class.getName(), warning.getComponent().getClassName());

		ActivityController<ActivityMessage> screen = Robolectric.buildActivity(ActivityMessage.class, warning).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.DECTECT_RUNNING_APP_WARNING_DE), shadowOf(dialog).getMessage().toString());
		// Back does not dismiss the warning.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finishes are posted, so the main looper must run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void aSecondDownloadReplacesTheListFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		int[] requests = {0};
		server.createContext("/", exchange -> {
			// Each reply counts the requests: "[1]", then "[2]".
			byte[] body = ("[" + ++requests[0] + "]").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		GameTest.launchGame();
		FileDownloader downloader = new FileDownloader();
		FileDownloader.setOutputFileName("ghqis10k");
		String url = "http://localhost:" + server.getAddress().getPort() + "/list";
		// Downloads are started until the server has seen two requests.
		CrmTest.waitFor(() -> {
			if (requests[0] < 2)
				downloader.startDownload(url);
			return requests[0] == 2;
		});
		CrmTest.waitFor(() -> new String(FileDownloader.readFileBytes("ghqis10k")).endsWith("2]"));
		server.stop(0);
		// The file holds only the second reply, so a download replaces the file rather than
		// appending.
		assertEquals("[2]", new String(FileDownloader.readFileBytes("ghqis10k")));
	}
}
