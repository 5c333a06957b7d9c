package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.view.DrawTarget;
import app.view.GameScaler;
import com.solsatra.android.GAND.GloftFIEF.Start;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game as Start launches it on an 800x480 screen: the level's tile layer, entities and title,
 * walking the player and tapping objects, and its sounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private static final int PLAYER_BLUE = 0xFF1E63D6;
	private static final int OBJECT_GREY = 0xFF8E8E8E;
	private static final int OBJECT_YELLOW = 0xFFFFD54F;
	private static final int WALL_BROWN = 0xFF5D4037;
	private static final int TEXT_DARK = 0xFF212121;

	private ActivityController<GloftFIEF> controller;
	private View view;
	private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	/**
	 * The player of sound 0, the tone, the only one in the pack.
	 */
	private MediaPlayer tone;

	/**
	 * Launches Start, then the game activity that it starts, with window focus. The engine
	 * outlives the activity in the process, so each launch starts a fresh one.
	 */
	public static ActivityController<GloftFIEF> launchGame() {
		// The engine is static and outlives each test in the process; clearing it makes this
		// launch build a new one.
		GloftFIEF.engine = null;
		// Robolectric decodes no sound: each plays for 200 ms, as long as the tone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Robolectric.buildActivity(Start.class).setup();
		// Start's setup only queues the game's intent; it is read here and used to build the game
		// activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Focus is given because the game draws and takes taps only while it has window focus.
		return Robolectric.buildActivity(GloftFIEF.class, intent).setup().windowFocusChanged(true);
	}

	static void waitForDrawState(int state) {
		// Polls every 20 ms, up to 100 times (2 s). An interrupt just ends that sleep early. The
		// assert then reports the state that was actually reached.
		for (int i = 0; i < 100 && GameScaler.drawState != state; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		assertEquals(state, GameScaler.drawState);
	}

	@Before
	public void launch() {
		// Registered before the launch so the player created for the pack's one sound is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tone = player);
		controller = launchGame();
		view = controller.get().getWindow().getDecorView().findFocus();
		waitForDrawState(1);
		// The first frame after focus is skipped.
		frame();
		// Two frames: the first after focus is skipped and the second draws into screen.
		frame();
	}

	@After
	public void pause() {
		controller.pause();
	}

	/**
	 * One 50 ms frame of the game, drawn into screen.
	 */
	private void frame() {
		// Moves the main looper's clock on by 50 ms so the game's timed work runs before the draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		view.draw(new Canvas(screen));
	}

	private void tap(int x, int y) {
		// Down and up at the same point make one tap; the frame after it lets the game act on it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	/**
	 * The colour on screen a given height above an entity's position.
	 */
	private int pixelAbove(MapEntity entity, int height) {
		// Screen position is world position minus the camera.
		return screen.getPixel(entity.posX - DisplayBridge.cameraX, entity.posY - DisplayBridge.cameraY - height);
	}

	@Test
	public void theLevelShowsItsEntitiesOnTheTileLayerUnderTheTitle() {
		assertEquals(PLAYER_BLUE, pixelAbove(MapEntity.findByType(1), 40));
		assertEquals(OBJECT_GREY, pixelAbove(MapEntity.findById(3), 25));
		assertEquals(WALL_BROWN, pixelAbove(MapEntity.findById(12), 20));
		// The ground tiles come in two greens, so either counts.
		int ground = screen.getPixel(790, 470);
		assertTrue(ground == 0xFF9CCC65 || ground == 0xFF7CB342);
		int dark = 0;
		// The title area is 110x30 pixels at the top left, and over 100 of them must be text-dark.
		for (int x = 10; x < 120; x++)
			for (int y = 10; y < 40; y++)
				dark += screen.getPixel(x, y) == TEXT_DARK ? 1 : 0;
		assertTrue(dark > 100);
	}

	@Test
	public void aTapOnAFreeCellBeyondTheWallWalksThePlayerAroundItAndTheCameraFollows() {
		MapEntity player = MapEntity.findByType(1);
		int cameraX = DisplayBridge.cameraX;
		// Taps the screen position of cell 6, 4, which lies beyond the wall from the player's
		// start.
		tap(DisplayBridge.cellTargetX(6, 4) - DisplayBridge.cameraX, DisplayBridge.cellTargetY(6, 4) - DisplayBridge.cameraY);
		// pathState[0] is 1 while walking and 0 once the walk ends.
		assertEquals(1, player.pathState[0]);
		// Up to 400 frames (20 s of game time). Each step must keep the player off wall cells.
		for (int i = 0; i < 400 && player.pathState[0] != 0; i++) {
			frame();
			assertFalse(DisplayBridge.isCellBlocked(player.gridX, player.gridY, DisplayBridge.PATH_WALL));
		}
		assertEquals(6, player.gridX);
		assertEquals(4, player.gridY);
		// The target is to the right, so the camera must have scrolled right.
		assertTrue(DisplayBridge.cameraX > cameraX);
		int x = player.posX - DisplayBridge.cameraX;
		int y = player.posY - DisplayBridge.cameraY;
		assertTrue(x > 0 && x < 800 && y > 0 && y < 480);
	}

	@Test
	public void aTapOnTheObjectActivatesItAndChangesHowItIsDrawn() {
		MapEntity object = MapEntity.findById(3);
		// 25 px above the position is where the object is drawn grey, so the tap hits its body.
		tap(object.posX - DisplayBridge.cameraX, object.posY - DisplayBridge.cameraY - 25);
		assertTrue(DisplayBridge.selectionActive);
		assertEquals(object, DisplayBridge.selectedEntity);
		assertEquals(1, object.drawIndex);
		// A tap on the object must not start a walk.
		assertEquals(0, MapEntity.findByType(1).pathState[0]);
		frame();
		assertEquals(OBJECT_YELLOW, pixelAbove(object, 25));
	}

	@Test
	public void aTapOnAWallOrOffTheMapLeavesThePlayerStanding() {
		MapEntity player = MapEntity.findByType(1);
		MapEntity wall = MapEntity.findById(12);
		tap(wall.posX - DisplayBridge.cameraX, wall.posY - DisplayBridge.cameraY);
		assertFalse(DisplayBridge.selectionActive);
		// Near the bottom left corner, which lies off the map.
		tap(5, 470);
		assertEquals(0, player.pathState[0]);
		// The player is still in column 2, where it starts.
		assertEquals(2, player.gridX);
	}

	@Test
	public void theNpcWandersToFreeCells() {
		MapEntity npc = MapEntity.findById(2);
		int x = npc.posX;
		int y = npc.posY;
		// Up to 1000 frames (50 s of game time) for the NPC to start moving.
		for (int i = 0; i < 1000 && npc.posX == x && npc.posY == y; i++)
			frame();
		assertTrue(npc.posX != x || npc.posY != y);
		assertFalse(DisplayBridge.isCellBlocked(npc.pathState[9], npc.pathState[10], DisplayBridge.getPathMask(123)));
	}

	@Test
	public void cellsAndPixelsConvertBothWays() {
		// Every cell's target pixel must map back to that same cell.
		for (int gx = 0; gx < DisplayBridge.gridWidth; gx++) {
			for (int gy = 0; gy < DisplayBridge.gridHeight; gy++) {
				assertEquals(gx, DisplayBridge.pixelToGridX(DisplayBridge.cellTargetX(gx, gy), DisplayBridge.cellTargetY(gx, gy)));
				assertEquals(gy, DisplayBridge.pixelToGridY(DisplayBridge.cellTargetX(gx, gy), DisplayBridge.cellTargetY(gx, gy)));
			}
		}
		// Just above a cell's top corner lies the cell up and left of it, even left of the map.
		int x = DisplayBridge.gridToPixelX(0, 3);
		int y = DisplayBridge.gridToPixelY(0, 3) - 1;
		assertEquals(-1, DisplayBridge.pixelToGridX(x, y));
		assertEquals(2, DisplayBridge.pixelToGridY(x, y));
		// Cells off the map count as blocked walls.
		assertTrue(DisplayBridge.isCellBlocked(-1, 2, DisplayBridge.PATH_WALL));
	}

	@Test
	public void anAnimationPlaysItsLoopsAndAnEndlessOneNeverEnds() {
		TileLayerPlayer idle = new TileLayerPlayer(DisplayBridge.sheets[2], 0, 0);
		// The second argument is the loop count; with 1, two steps of 300 ms then 0 end the
		// sequence.
		idle.setFrame(14, 1);
		assertEquals(1, idle.getFrameId());
		idle.advanceFrame(300);
		idle.advanceFrame(0);
		assertEquals(0, idle.getFrameId());
		assertFalse(idle.isSequenceDone());
		idle.advanceFrame(300);
		idle.advanceFrame(0);
		assertTrue(idle.isSequenceDone());

		TileLayerPlayer walk = new TileLayerPlayer(DisplayBridge.sheets[2], 0, 0);
		// With -1 the sequence never reports done, however long it runs.
		walk.setFrame(0, -1);
		for (int i = 0; i < 10; i++)
			walk.advanceFrame(300);
		assertFalse(walk.isSequenceDone());
	}

	@Test
	public void spritesDrawFlippedScaledAndTextInItsPalettes() {
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		DrawTarget g = new DrawTarget(new Canvas(bitmap));
		// The 128x64 tile, flipped, lies left of where it is drawn.
		DisplayBridge.sheets[0].drawFrame(g, 0, 200, 0, 1);
		assertNotEquals(0, bitmap.getPixel(73, 1));
		assertEquals(0, bitmap.getPixel(201, 1));
		// The 40x80 player at half size.
		DisplayBridge.sheets[1].drawFrameScaled(g, 0, 300, 100, 0, 50);
		assertEquals(PLAYER_BLUE, bitmap.getPixel(300, 61));
		assertEquals(0, bitmap.getPixel(300, 59));
		assertEquals(0, bitmap.getPixel(311, 99));

		SpriteSheet font = DisplayBridge.sheets[DisplayBridge.SHEET_FONT];
		font.drawStringAt(g, "I", 10, 100, 0);
		// The backslash-1 escape switches to palette 1 for the rest of the string. The active
		// palette is 0 again afterwards.
		font.drawStringAt(g, "\\1I", 50, 100, 0);
		assertEquals(0, font.getActivePalette());
		assertEquals(TEXT_DARK, bitmap.getPixel(14, 110));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(54, 110));
		// Frame 24 is the glyph L; flipped, it is its mirror image left of x.
		font.drawFrame(g, 24, 100, 150, 0);
		font.drawFrame(g, 24, 200, 150, 1);
		int ink = 0;
		for (int x = 0; x < 16; x++) {
			for (int y = 150; y < 175; y++) {
				// Pixel 100 + x must equal pixel 199 - x, because the flipped glyph ends just left
				// of 200.
				assertEquals(bitmap.getPixel(100 + x, y), bitmap.getPixel(199 - x, y));
				ink += bitmap.getPixel(100 + x, y) == TEXT_DARK ? 1 : 0;
			}
		}
		assertTrue(ink > 20);
		// Palette 1's cache over the font's first module, no image, leaves palette 0 selected.
		font.buildCacheRange(1, 0, 0, -1);
		assertEquals(0, font.getActivePalette());
	}

	@Test
	public void aSoundLoopsUntilTheGamePausesAndPlaysAgainOnceItResumes() {
		// Arguments: sound, loop count (0 loops forever), volume percent, priority.
		TileLayerPlayer.playSound(0, 0, 100, 5);
		frame();
		assertTrue(tone.isPlaying());
		assertTrue(tone.isLooping());
		frame();
		controller.pause();
		assertFalse(tone.isPlaying());
		assertFalse(TileLayerPlayer.isPlaying(0));

		controller.resume();
		// A resume does not restart the sound, so it is played again.
		TileLayerPlayer.playSound(0, 0, 100, 5);
		frame();
		assertTrue(tone.isPlaying());
		assertTrue(TileLayerPlayer.isPlaying(0));
	}

	/**
	 * A wav stopped with a fade goes down 2 volume steps a frame before it stops.
	 */
	@Test
	public void aSoundStoppedWithAFadeGoesQuietThenStops() {
		TileLayerPlayer.playSound(0, 0, 100, 5);
		frame();
		// Stops channel 0 with a 500 ms fade instead of at once.
		TileLayerPlayer.onChannelStopped(0, 500);
		frame();
		frame();
		assertTrue(tone.isPlaying());
		assertTrue(shadowOf(tone).getLeftVolume() < 1);
		// 50 frames (2.5 s) are enough for the fade to reach silence.
		for (int i = 0; i < 50; i++) {
			frame();
		}
		assertFalse(tone.isPlaying());
		assertFalse(TileLayerPlayer.isPlaying(0));
	}

	@Test
	public void aSoundPlaysItsLoopsAtItsVolumeAndTheLessImportantWaitsForAChannel() {
		// Two loops at 50 percent volume, so the player neither loops nor plays at full volume.
		TileLayerPlayer.playSound(0, 2, 50, 5);
		frame();
		assertFalse(tone.isLooping());
		assertEquals(0.5f, shadowOf(tone).getLeftVolume(), 0.01f);
		TileLayerPlayer.setVolumeScale(50);
		// The scale multiplies the sound's own volume: 0.5 * 50 % = 0.25.
		assertEquals(0.25f, shadowOf(tone).getLeftVolume(), 0.01f);
		TileLayerPlayer.setVolumeScale(100);
		// 200 ms a loop: playing on into the second, then done.
		for (int i = 0; i < 4; i++) {
			frame();
		}
		assertTrue(tone.isPlaying());
		for (int i = 0; i < 4; i++) {
			frame();
		}
		assertFalse(tone.isPlaying());
		assertFalse(TileLayerPlayer.isPlaying(0));

		// Seven more: all seven channels are taken. A larger priority number gets none, a smaller
		// one takes a channel.
		for (int i = 0; i < 7; i++) {
			assertNotEquals(-1, TileLayerPlayer.playSound(0, 0, 100, 5));
		}
		// With every channel taken, a priority of 9 is refused with -1, while a priority of 1
		// takes a channel.
		assertEquals(-1, TileLayerPlayer.playSound(0, 0, 100, 9));
		assertNotEquals(-1, TileLayerPlayer.playSound(0, 0, 100, 1));
		// Stopped, the seven free their channels (for the next test too: the clock starts again).
		frame();
		TileLayerPlayer.onChannelStopped(0, 0);
		frame();
		assertFalse(TileLayerPlayer.isPlaying(0));
	}
}
