package com.solsatra.android2d.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import com.facebook.Request;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's Facebook requests against the SDK's stand-in, and the files' offsets and lengths, in
 * the app that Start launches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

	/**
	 * Each test starts from a fresh game, with the Facebook wrapper bound to the app id "app-1".
	 */
	@Before
	public void launch() {
		SocialNetwork_Facebook.init(GameTest.launchGame().get(), "app-1");
		// The graph is static and shared by all tests. Clearing it keeps one test's posts from
		// counting in the next; aWallPostReportsItsAnswer expects exactly one "me/feed" entry.
		Request.graph.clear();
	}

	private static JSONObject achievement(String appId, String id) throws Exception {
		return new JSONObject().put("application", new JSONObject().put("id", appId))
				.put("data", new JSONObject().put("achievement", new JSONObject().put("id", id).put("title", "T" + id).put("url", "http://a/" + id)));
	}

	@Test
	public void onlyTheAchievementsOfThisGameReachTheListener() throws Exception {
		// Entry "7" belongs to "app-2", so only "8" matches the "app-1" given to init.
		Request.graph.put("me/achievements", new JSONArray().put(achievement("app-2", "7")).put(achievement("app-1", "8")));
		List<Achievement> received = new ArrayList<>();
		SocialNetwork_Facebook.requestAchievements(achievements -> received.addAll(List.of(achievements)));
		// Runs what the request posted to the main looper, so the listener has been called before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("8", received.get(0).id);
		assertEquals("T8", received.get(0).title);
		assertEquals("http://a/8", received.get(0).url);
	}

	@Test
	public void aWallPostReportsItsAnswer() {
		SocialNetwork_Facebook.postToWall("Level 3 done");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Request.graph.get("me/feed").length());
		assertTrue(ShadowLog.getLogsForTag("Wrapper").stream().anyMatch(log -> log.msg.contains("POST WALL") && log.msg.contains("post-1")));
	}

	@Test
	public void theFilesOffsetsAndLengthsAreSavedWhenTheirLengthIsAbove0() {
		SocialNetwork_Facebook.fileOffsets.put("level1", 128);
		SocialNetwork_Facebook.fileLengths.put("level1", 4096);
		SocialNetwork_Facebook.fileOffsets.put("empty", 0);
		SocialNetwork_Facebook.fileLengths.put("empty", 0);
		SocialNetwork_Facebook.saveFileInfo();
		// Waits until the save has finished before reading the preferences.
		CrmTest.waitFor(() -> !SocialNetwork_Facebook.isSavingFileInfo);
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences offsets = context.getSharedPreferences("FileOfOffsets", 0);
		assertEquals(128, offsets.getInt("level1", -1));
		assertEquals(4096, context.getSharedPreferences("FileOfLengths", 0).getInt("level1", -1));
		// A length of 0 is not saved, so the offset of "empty" is left out as well.
		assertFalse(offsets.contains("empty"));
	}
}
