package com.solsatra.android.GAND.GloftFIEF.crm;

import app.view.DrawTarget;
import app.view.GameScaler;
import com.solsatra.android.wrapper.WrapperState;
import platform.compat.app.AppSettings;
import platform.compat.ui.Display;

/**
 * The game's canvas, and the loop that runs the game and repaints it.
 *
 * The map is a grid of diamond cells (2:1 isometric): cell gx, gy has its top corner at
 * gridToPixelX/Y and its walk point half a cell lower. A tap on an object activates it; a tap on a
 * free cell walks the player there, the camera following.
 */
public class DisplayBridge extends GameScaler implements Runnable
{
	/**
	 * Milliseconds per frame.
	 */
	static final int FRAME_TIME = 50;

	private Display display;
	/**
	 * Volatile so that the loop thread sees pause's null, or resume's new thread, and ends.
	 */
	private volatile Thread loop = null;

	/**
	 * The key held down as the canvas got it: -7 and -8 for the soft keys, the Android key code for
	 * others; 0 when none is.
	 */
	int keyCode = 0;

	/**
	 * The last touch in canvas pixels. A tap sets tapped, and the loop takes it.
	 */
	int touchX = -1, touchY = -1;
	/**
	 * Set on the input thread and taken in onRender. A second tap before the next frame replaces
	 * the first.
	 */
	boolean tapped = false;

	/**
	 * Sprites by sheet index: the level's packs fill the ones it uses. 59 holds the ground marker,
	 * 176 the overlay above the player.
	 */
	static SpriteSheet[] sheets;
	static final int SHEET_TILES = 0;
	static final int SHEET_FONT = 5;
	/**
	 * Indexes run 0 to 176, so sheet 176 is the last.
	 */
	static final int SHEET_COUNT = 177;

	static final int CELL_HALF_WIDTH = 64;
	/**
	 * Cells are 128 by 64 pixels, the 2:1 ratio.
	 */
	static final int CELL_HALF_HEIGHT = 32;

	/**
	 * Path grid bits: a wall of the level, and a cell that a blocking entity takes.
	 */
	static final int PATH_WALL = 1;
	static final int PATH_TAKEN = 2;

	static int gridWidth;
	static int gridHeight;
	static byte[] pathGrid;
	private static MapEntity[] gridEntities;
	static PathFinder pathFinder;

	/**
	 * The camera's top left corner in map pixels. cameraBounds holds its limits: [0] to [3] min x,
	 * max x, min y, max y; [4], [5] the camera at the map's centre; [6], [7] the map's half width
	 * and height; [14] the x where the left and right slanted limits meet.
	 */
	static int cameraX;
	static int cameraY;
	static boolean cameraFollow;
	/**
	 * 15 slots; only 0 to 7 and 14 are set here.
	 */
	static int[] cameraBounds = new int[15];
	private static int scrollFromX, scrollFromY, scrollToX, scrollToY, scrollTime, scrollDuration;

	static int[] tempRect = new int[4];
	static int[] baseRect = new int[4];
	static int scrollLayerCount;

	/**
	 * Starts at 12 and doubles in registerEntity as it fills.
	 */
	static MapEntity[] extraEntities = new MapEntity[12];
	static int extraEntityCount;
	static MapEntity[][] mapEntities = new MapEntity[1][12];
	static int[][] mapEntityIds = new int[1][12];
	static int[] mapEntityCounts = new int[1];
	static int mapIndex;
	static int primarySpawnCount;
	static int secondarySpawnCount;

	/**
	 * The level names no special types.
	 */
	static int[][] specialTypes = new int[14][1];
	static boolean selectionActive;
	static MapEntity selectedEntity;

	static int gameMode;
	static int stageIndex;
	static final int OBJECTIVE_READY = 7;
	static final int OBJECTIVE_DONE = 8;
	/**
	 * One stage with no objectives: stageIndex must stay 0, and the objective checks find nothing.
	 */
	static int[] objectiveCounts = {0};
	static int[][] objectiveStates = {{}};
	static MapEntity[] objectiveEntities = {};

	/**
	 * 1 leaves the characters out of the drawing.
	 */
	static int renderMode;
	static boolean markerVisible;

	private long lastFrame = 0;

	/**
	 * The wrapper keeps a state for the game (StatusChecker sets hasPending when it sees one), and
	 * retryCount counts the tries to take it up; retry takes it and starts the count again.
	 */
	public static boolean hasPending;
	public static int retryCount;

	public static void retry()
	{
		// The state is taken before the flag and the count are cleared.
		WrapperState.readState(true);
		hasPending = false;
		retryCount = 0;
	}

	/**
	 * The billing's hooks: whether the server asks for the limit check (ScreenFacade's flag C),
	 * whether the game's config with its catalog is in (flag D), and the code of the last limit
	 * refusal.
	 */
	public static boolean limitCheckEnabled;
	public static boolean feedReady;
	public static String refusalCode;

	/**
	 * The federation's data centre and client id: none, as no federated sign-in runs here.
	 */
	public static String getScreenValueX()
	{
		return null;
	}

	public static String getScreenValueY()
	{
		return null;
	}

	public static void setScreenFlagC(boolean enabled)
	{
		limitCheckEnabled = enabled;
	}

	public static void setScreenFlagD(boolean enabled)
	{
		feedReady = enabled;
	}

	public static void setScreenName(String code)
	{
		refusalCode = code;
	}

	/**
	 * The game pauses while the billing's dialogs show, and goes on after.
	 */
	public static void prepareForBilling()
	{
		if (GloftFIEF.engine != null)
			GloftFIEF.engine.pause();
	}

	public static void restoreAfterBilling()
	{
		if (GloftFIEF.engine != null)
			GloftFIEF.engine.resume();
	}

	/**
	 * Whether the CRM's IAP part has reached the state (2: the game's config is in).
	 */
	public static boolean isStateReached(int state)
	{
		// Compared with >=, so any later state also counts as reaching it.
		return IapManager.getInstance().getState() >= state;
	}

	/**
	 * The catalog that the game's config holds.
	 */
	public static String getFeedContent()
	{
		return IapManager.getInstance().getIapJson();
	}

	public DisplayBridge(AppSettings midlet, Display display)
	{
		this.display = display;
		// Makes this canvas the engine that the shared AppSettings holds. This happens in the
		// constructor, before initialize loads anything.
		app.core.AppSettings.engine = this;
	}

	public void initialize()
	{
		loadLevel();
		display.setCurrent(this);
	}

	/**
	 * Loads the sounds (until one is missing), the sprites, then the level: its tile layer, path
	 * grid, entities and the font's char map. Entity records are a factory number (u8), a count
	 * (u8) and that many shorts.
	 */
	void loadLevel()
	{
		TileLayerPlayer.initChannels(0);
		// Each index is loaded, then checked, and the first one missing ends the loop. With sounds
		// 0 to 4, indexes 0 to 5 are tried.
		int sound = 0;
		do
			TileLayerPlayer.loadSound("sounds", sound, false, 0);
		while (TileLayerPlayer.hasSound(sound++));
		GLLib.openPack("sprites");
		sheets = new SpriteSheet[SHEET_COUNT];
		for (int i = 0; i < SHEET_COUNT; i++) {
			byte[] data = GLLib.loadPackData(i);
			// A missing pack leaves its sheet null. Sheets 0 (tiles) and 5 (font) must be present,
			// as both are used unchecked.
			if (data != null) {
				sheets[i] = new SpriteSheet();
				sheets[i].loadSprite(data, 0);
			}
		}
		GLLib.openPack("level");
		byte[] header = GLLib.loadPackData(0);
		TileLayerPlayer.initLayers(getWidth(), getHeight(), 2 * CELL_HALF_WIDTH, 2 * CELL_HALF_HEIGHT);
		TileLayerPlayer.loadTileLayer(0, header, GLLib.loadPackData(1), GLLib.loadPackData(2), sheets[SHEET_TILES], 0, 0,
				GLLib.readShort(header, 0), GLLib.readShort(header, 2));
		scrollLayerCount = 1;
		byte[] grid = GLLib.loadPackData(3);
		// Width and height are one signed byte each, so each must be at most 127. The cells follow
		// from byte 2, row by row: cell gx, gy is at gy * gridWidth + gx.
		gridWidth = grid[0];
		gridHeight = grid[1];
		pathGrid = new byte[gridWidth * gridHeight];
		System.arraycopy(grid, 2, pathGrid, 0, pathGrid.length);
		gridEntities = new MapEntity[pathGrid.length];
		// Dropped so that the next createPathFinder builds on this level's grid.
		pathFinder = null;
		// Needs gridWidth and gridHeight, which are set just above.
		setCameraBounds();

		// Cleared first, so nothing from an earlier level stays.
		MapEntity.removeAll();
		extraEntityCount = 0;
		mapEntityCounts[mapIndex] = 0;
		byte[] records = GLLib.loadPackData(4);
		for (int pos = 0; pos < records.length;) {
			// The factory and count bytes are signed: a factory above 127 reads negative and
			// becomes a link, and the count must be at most 127. A record of 3 shorts takes 2 + 6
			// = 8 bytes.
			int factory = records[pos];
			short[] record = new short[records[pos + 1]];
			for (int i = 0; i < record.length; i++)
				record[i] = (short) GLLib.readShort(records, pos + 2 + 2 * i);
			pos += 2 + 2 * record.length;
			MapEntity entity = null;
			switch (factory) {
			case 0: entity = MapEntity.createBasic(record); break;
			case 1: entity = MapEntity.createSimple(record); break;
			case 2: entity = MapEntity.createWithAnim(record); break;
			case 3: entity = MapEntity.createFull(record); break;
			case 4: entity = MapEntity.createFromSpawn(record); break;
			case 5: entity = MapEntity.createFromTrigger(record); break;
			case 6: entity = MapEntity.createSimpleType(record); break;
			case 7: entity = MapEntity.createBlocker(record); break;
			case 8: entity = MapEntity.createWithLevel(record); break;
			// A link makes no entity, so nothing is placed on the grid for it.
			default: MapEntity.registerLink(record);
			}
			if (entity != null) {
				entity.setGridPosition(pixelToGridX(entity.posX, entity.posY), pixelToGridY(entity.posX, entity.posY));
				addToGrid(entity);
			}
		}
		byte[] charMap = GLLib.loadPackData(5);
		// An odd last byte is ignored.
		short[] map = new short[charMap.length / 2];
		for (int i = 0; i < map.length; i++)
			map[i] = (short) GLLib.readShort(charMap, 2 * i);
		sheets[SHEET_FONT].setCharMap(map);

		// The level must hold an entity of type 1, or this throws. The camera centres on it
		// without being clamped to the bounds.
		MapEntity player = MapEntity.findByType(1);
		cameraX = player.posX - getWidth() / 2;
		cameraY = player.posY - getHeight() / 2;
		// Ends any scroll left from before.
		scrollDuration = 0;
	}

	/**
	 * The view's centre may go anywhere on the map's diamond.
	 */
	private void setCameraBounds()
	{
		// With a 10 by 10 grid on an 800 by 480 screen, the half sizes are 640 and 320 and the
		// centre camera is 240, 80. So x runs from -400 to 880 and y from -240 to 400.
		cameraBounds[6] = (gridWidth + gridHeight) * CELL_HALF_WIDTH / 2;
		cameraBounds[7] = (gridWidth + gridHeight) * CELL_HALF_HEIGHT / 2;
		cameraBounds[4] = gridHeight * CELL_HALF_WIDTH + (gridWidth - gridHeight) * CELL_HALF_WIDTH / 2 - getWidth() / 2;
		cameraBounds[5] = cameraBounds[7] - getHeight() / 2;
		cameraBounds[0] = cameraBounds[4] - cameraBounds[6];
		cameraBounds[1] = cameraBounds[4] + cameraBounds[6];
		cameraBounds[2] = cameraBounds[5] - cameraBounds[7];
		cameraBounds[3] = cameraBounds[5] + cameraBounds[7];
		cameraBounds[14] = cameraBounds[4];
	}

	static int getMinCameraX()
	{
		return cameraBounds[0];
	}

	static int getMaxCameraX()
	{
		return cameraBounds[1];
	}

	static int getMinCameraY()
	{
		return cameraBounds[2];
	}

	static int getMaxCameraY()
	{
		return cameraBounds[3];
	}

	private static int halfWidthAt(int y)
	{
		// The half width narrows linearly, from [6] at the centre row to 0 at [5] ± [7]. A grid of
		// no cells divides by zero here.
		return cameraBounds[6] - Math.abs(y - cameraBounds[5]) * cameraBounds[6] / cameraBounds[7];
	}

	static int minCameraXAt(int y)
	{
		return cameraBounds[4] - halfWidthAt(y);
	}

	static int maxCameraXAt(int y)
	{
		return cameraBounds[4] + halfWidthAt(y);
	}

	/**
	 * The lowest camera y at a camera x.
	 */
	static int cameraYAt(int x)
	{
		// At x = [4] this is [3]; at [4] ± [6] it falls to [5].
		return cameraBounds[5] + cameraBounds[7] - Math.abs(x - cameraBounds[4]) * cameraBounds[7] / cameraBounds[6];
	}

	/**
	 * Moves the camera to x, y over the given milliseconds, from where it is now.
	 */
	static void scrollCameraTo(int time, int x, int y)
	{
		scrollFromX = cameraX;
		scrollFromY = cameraY;
		scrollToX = x;
		scrollToY = y;
		scrollTime = 0;
		scrollDuration = time;
	}

	static void stopCameraFollow()
	{
		// Ends the scroll where the camera is now.
		scrollDuration = scrollTime;
	}

	private static void updateCamera()
	{
		// scrollDuration equal to scrollTime means no scroll, which also keeps the divisions off
		// zero. scrollTime is clamped so that the last step lands exactly on the target.
		if (scrollTime < scrollDuration) {
			scrollTime = Math.min(scrollTime + GLLib.frameTime, scrollDuration);
			cameraX = scrollFromX + (scrollToX - scrollFromX) * scrollTime / scrollDuration;
			cameraY = scrollFromY + (scrollToY - scrollFromY) * scrollTime / scrollDuration;
		}
	}

	static int gridToPixelX(int gx, int gy)
	{
		// Cell 0, 0 has its top corner at x = gridHeight * 64, the map's top. Each gx step goes 64
		// right and 32 down; each gy step goes 64 left and 32 down.
		return gridHeight * CELL_HALF_WIDTH + (gx - gy) * CELL_HALF_WIDTH;
	}

	static int gridToPixelY(int gx, int gy)
	{
		return (gx + gy) * CELL_HALF_HEIGHT;
	}

	static int cellTargetX(int gx, int gy)
	{
		return gridToPixelX(gx, gy);
	}

	static int cellTargetY(int gx, int gy)
	{
		return gridToPixelY(gx, gy) + CELL_HALF_HEIGHT;
	}

	static int pixelToGridX(int px, int py)
	{
		// The inverse of gridToPixelX/Y. floorDiv makes points left of or above the map negative
		// instead of rounding them to 0. With gridHeight 10, the walk point 704, 64 gives cell 1,
		// 0.
		return Math.floorDiv((px - gridHeight * CELL_HALF_WIDTH) * CELL_HALF_HEIGHT + py * CELL_HALF_WIDTH,
				2 * CELL_HALF_WIDTH * CELL_HALF_HEIGHT);
	}

	static int pixelToGridY(int px, int py)
	{
		return Math.floorDiv(py * CELL_HALF_WIDTH - (px - gridHeight * CELL_HALF_WIDTH) * CELL_HALF_HEIGHT,
				2 * CELL_HALF_WIDTH * CELL_HALF_HEIGHT);
	}

	private static boolean isInGrid(int gx, int gy)
	{
		return gx >= 0 && gx < gridWidth && gy >= 0 && gy < gridHeight;
	}

	/**
	 * An entity that blocks the path takes its cell from others.
	 */
	static void addToGrid(MapEntity entity)
	{
		if (isInGrid(entity.gridX, entity.gridY)) {
			// One entity per cell: a later one in the same cell replaces the earlier one here.
			gridEntities[entity.gridY * gridWidth + entity.gridX] = entity;
			if (entity.blocksPath)
				pathGrid[entity.gridY * gridWidth + entity.gridX] |= PATH_TAKEN;
		}
	}

	static void removeFromGrid(MapEntity entity)
	{
		for (int i = 0; i < gridEntities.length; i++) {
			// Scans every cell; the wall bit stays.
			if (gridEntities[i] == entity) {
				gridEntities[i] = null;
				pathGrid[i] &= ~PATH_TAKEN;
			}
		}
	}

	/**
	 * Cells outside the grid are blocked.
	 */
	static boolean isCellBlocked(int gx, int gy, int mask)
	{
		return !isInGrid(gx, gy) || (pathGrid[gy * gridWidth + gx] & mask) != 0;
	}

	/**
	 * The player walks through others; everyone else keeps out of cells that a blocking entity
	 * takes.
	 */
	static int getPathMask(int kind)
	{
		// Kind 124 walks through taken cells, and tap uses its mask for the player.
		return kind == 124 ? PATH_WALL : PATH_WALL | PATH_TAKEN;
	}

	static void createPathFinder()
	{
		pathFinder = new PathFinder();
		pathFinder.init(gridWidth, gridHeight, pathGrid, 0, 0, gridWidth - 1, gridHeight - 1);
	}

	static void unionRect(int[] dst, int[] src)
	{
		GLLib.addToBounds(dst, src[0], src[1], src[2], src[3]);
	}

	static boolean pointInRect(int x, int y, int[] rect)
	{
		// rect is left, top, right, bottom, with the edges included.
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	/**
	 * Scales a rectangle around its centre, in percent.
	 */
	static void scaleRect(int[] rect, int percentX, int percentY)
	{
		int centreX = (rect[0] + rect[2]) / 2;
		int centreY = (rect[1] + rect[3]) / 2;
		// For example, 0 to 100 at 50 percent becomes 25 to 75.
		int halfWidth = (rect[2] - rect[0]) * percentX / 200;
		int halfHeight = (rect[3] - rect[1]) * percentY / 200;
		rect[0] = centreX - halfWidth;
		rect[2] = centreX + halfWidth;
		rect[1] = centreY - halfHeight;
		rect[3] = centreY + halfHeight;
	}

	static boolean isRectVisible(int[] rect)
	{
		// rect is in map pixels; it counts as visible if it overlaps the screen at the camera.
		return rect[0] <= cameraX + GLLib.getScreenWidth() && rect[2] >= cameraX
				&& rect[1] <= cameraY + GLLib.getScreenHeight() && rect[3] >= cameraY;
	}

	static void registerEntity(MapEntity entity)
	{
		if (extraEntityCount == extraEntities.length)
			extraEntities = java.util.Arrays.copyOf(extraEntities, extraEntityCount * 2);
		extraEntities[extraEntityCount++] = entity;
	}

	/**
	 * Spawn type 99 is a primary spawn, 100 a secondary one; other types are neither.
	 */
	static int getTypeCategory(int type)
	{
		return type == 99 ? 0 : type == 100 ? 1 : -1;
	}

	static void completeObjective(int objective)
	{
		// objective must be below objectiveCounts[stageIndex].
		objectiveStates[stageIndex][objective] = OBJECTIVE_DONE;
	}

	private static int getObjectiveState(MapEntity entity)
	{
		for (int i = 0; i < objectiveCounts[stageIndex]; i++)
			if (objectiveEntities[i] == entity)
				return objectiveStates[stageIndex][i];
		return -1;
	}

	/**
	 * An objective's entity shows its alternate frame once the objective is done, and its action
	 * frame while it is ready; the global forms ask the same of the whole stage.
	 */
	static boolean useAltFrame(MapEntity entity)
	{
		return getObjectiveState(entity) == OBJECTIVE_DONE;
	}

	static boolean useActionFrame(MapEntity entity)
	{
		return getObjectiveState(entity) == OBJECTIVE_READY;
	}

	static boolean useAltFrameGlobal()
	{
		for (int i = 0; i < objectiveCounts[stageIndex]; i++)
			if (objectiveStates[stageIndex][i] != OBJECTIVE_DONE)
				return false;
		// No objectives gives false, not a vacuous true.
		return objectiveCounts[stageIndex] > 0;
	}

	static boolean useActionFrameGlobal()
	{
		for (int i = 0; i < objectiveCounts[stageIndex]; i++)
			if (objectiveStates[stageIndex][i] == OBJECTIVE_READY)
				return true;
		return false;
	}

	static void placeSprite(TileLayerPlayer sprite, int x, int y)
	{
		sprite.positionX = x;
		sprite.positionY = y;
	}

	/**
	 * Repaints the tile layer under a frame drawn at x, y.
	 */
	static void refreshTile(SpriteSheet sheet, int frame, int x, int y)
	{
		sheet.getFrameRect(tempRect, frame, x, y, 0, false, false);
		TileLayerPlayer.clipLayer(0, tempRect[0], tempRect[1], tempRect[2] - tempRect[0], tempRect[3] - tempRect[1]);
	}

	/**
	 * The sheet draws in palette to where it drew in palette from.
	 */
	static void swapPalette(SpriteSheet sheet, int animation, int from, int to)
	{
		if (sheet.getActivePalette() == from)
			sheet.selectPalette(to);
	}

	static void handleDrawError()
	{
		GLLib.debugLog("an entity failed to draw");
	}

	/**
	 * A tap on an entity selects and activates it; a tap on a free cell walks the player there.
	 */
	static void tap(int x, int y)
	{
		MapEntity entity = MapEntity.findAt(x, y);
		// Any tap replaces the selection; a tap on an empty spot clears it.
		selectionActive = entity != null;
		selectedEntity = entity;
		if (entity != null) {
			entity.activate();
			return;
		}
		int gx = pixelToGridX(x, y);
		int gy = pixelToGridY(x, y);
		// Blocked or off-grid cells are ignored, so the player does not move.
		if (!isCellBlocked(gx, gy, getPathMask(124))) {
			cameraFollow = true;
			MapEntity.findByType(1).startPathTo(gx, gy);
		}
	}

	/**
	 * Called once by the GloftFIEP edition after its first initialize. The tree holds no setting
	 * in which that edition differs, so it changes nothing.
	 */
	public static void applyEditionSettings()
	{
	}

	/**
	 * Starts the loop unless it runs already.
	 */
	public synchronized void resume()
	{
		// Synchronized with pause so that a new thread is not started while loop is being cleared.
		GLLib.soundPaused = false;
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	/**
	 * Stops the loop and the sounds; none starts until the game resumes.
	 */
	public synchronized void pause()
	{
		// Clearing loop makes run end after its current frame.
		loop = null;
		GLLib.soundPaused = true;
		TileLayerPlayer.stopAll();
	}

	@Override
	public void run()
	{
		// A loop thread ends once pause or a later resume has replaced it.
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			requestRedraw();
			// A frame that took 50 ms or more gets no sleep.
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * One frame: the sounds, the tap, the camera, the entities, then the tile layer, the entities
	 * and the stage's title are drawn.
	 */
	@Override
	protected void onRender(DrawTarget g)
	{
		long now = GLLib.getTime();
		// The first frame counts 0 ms, as there is no earlier one to measure from.
		GLLib.frameTime = lastFrame == 0 ? 0 : (int) (now - lastFrame);
		lastFrame = now;
		GLLib.graphics = g;
		TileLayerPlayer.updateChannels();
		if (tapped) {
			tapped = false;
			// Converts screen pixels to map pixels.
			tap(touchX + cameraX, touchY + cameraY);
		}
		// The camera moves before the layer offset is set, so the frame draws with this frame's
		// camera.
		updateCamera();
		MapEntity.updateAll();
		TileLayerPlayer.setLayerOffset(0, cameraX, cameraY);
		TileLayerPlayer.drawLayers(g, 0, 0, -1);
		MapEntity.resetIteration();
		// Type -1 walks every entity, starting from where resetIteration set it.
		for (MapEntity entity = MapEntity.nextByType(-1); entity != null; entity = MapEntity.nextByType(-1))
			entity.tick();
		sheets[SHEET_FONT].drawStringAt(g, "STAGE " + (stageIndex + 1), 10, 10, 0);
	}

	@Override
	protected void onKeyDown(int key)
	{
		keyCode = key;
	}

	@Override
	protected void onKeyUp(int key)
	{
		// Releasing a different key leaves the held one in place.
		if (keyCode == key)
			keyCode = 0;
	}

	@Override
	protected void onTouchDown(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	@Override
	protected void onTouchMove(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	/**
	 * Without window focus the canvas gets -1, -1: that is no tap.
	 */
	@Override
	protected void onTouchUp(int x, int y)
	{
		touchX = x;
		touchY = y;
		tapped = x != -1;
	}
}
