package com.solsatra.android.GAND.GloftFIEF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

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

import stubs.WelcomeServer;

/**
 * The splash screen, started as Android starts it after Start, with the welcome page from the
 * stand-in server at k_welcome_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

	private WelcomeServer server;

	@Before
	public void start() throws Exception {
		Robolectric.buildActivity(Start.class).setup();
		// The server listens on the port of k_welcome_url, so the request that the app builds
		// reaches it unchanged.
		server = new WelcomeServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.k_welcome_url)).getPort());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Starts the splash screen and runs it until its page is loaded, or not.
	 */
	private static LinearLayout splash() throws InterruptedException {
		// The flag is static and survives the previous test, so it is reset to let only this run
		// end the wait below.
		SplashScreenActivity.welcomeDownloadFailed = false;
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Waits in real time, up to 100 × 50 ms = 5 s, for the download thread. Then the main
		// looper idles 200 ms so the posts that show the page run.
		for (int i = 0; i < 100 && !SplashScreenActivity.welcomePageReady && !SplashScreenActivity.welcomeDownloadFailed; i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The splash's root layout is the first child of the content view.
		return (LinearLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theSplashShowsTheDownloadedPageWithItsImageAndATappedLinkOpens() throws Exception {
		LinearLayout layout = splash();
		Map<String, String> query = server.requests.get(0);
		assertEquals("31000", query.get("version"));
		assertEquals("FIEF", query.get("from"));
		assertEquals("EN", query.get("lang"));
		// The page is requested at the web view's own width.
		assertEquals("" + SplashScreenActivity.webViewWidth, query.get("width"));
		assertEquals("0", query.get("is_pau"));

		WebView page = (WebView) layout.getChildAt(0);
		// The page is shown from the downloaded file, not from the server.
		assertEquals("file://" + SplashScreenActivity.welcomePagePath, shadowOf(page).getLastLoadedUrl());
		assertEquals(SplashScreenActivity.webViewHeight, page.getLayoutParams().height);
		File html = new File(SplashScreenActivity.welcomePagePath);
		// The image source is rewritten to the file saved beside the page.
		assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("<img src=\"news.png\""));
		assertArrayEquals(WelcomeServer.image(), Files.readAllBytes(new File(html.getParentFile(), "news.png").toPath()));

		String link = "link:http://localhost:18092/news?lang=EN";
		// A "link:" URL is taken by the client (true), and the rest is opened with ACTION_VIEW.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost:18092/news?lang=EN", opened.getDataString());
	}

	@Test
	public void anImageLinkThatRunsToTheLineEndIsSavedWithTheWholePage() throws Exception {
		// The src value breaks the line before its closing quote. The saved page must equal this
		// one with only the image's host prefix removed and the newline kept.
		server.page = "<html><body>\n<img usemap=\"#news\" src=\"http://localhost:18092/images/news.png\n\">\n</body></html>\n";
		splash();
		assertTrue(SplashScreenActivity.welcomePageReady);
		File html = new File(SplashScreenActivity.welcomePagePath);
		assertEquals(server.page.replace("http://localhost:18092/images/", ""), new String(Files.readAllBytes(html.toPath()), "UTF-8"));
		assertArrayEquals(WelcomeServer.image(), Files.readAllBytes(new File(html.getParentFile(), "news.png").toPath()));
	}

	@Test
	public void aGameWithNoPageShowsNothing() throws Exception {
		// With no game listed the server offers no page, and the layout keeps its single child,
		// without a web view.
		server.games.clear();
		LinearLayout layout = splash();
		assertFalse(SplashScreenActivity.welcomePageExists);
		assertFalse(SplashScreenActivity.welcomePageReady);
		assertEquals(1, layout.getChildCount());
	}
}
