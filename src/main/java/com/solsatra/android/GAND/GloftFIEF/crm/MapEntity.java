/*
 * Holds the placed map objects of a scene in four static doubly linked lists, and builds each
 * object from a short[] record through one of several factory methods. It also runs the per-frame
 * update, hit testing and drawing over those lists. Factories pick a list from the record's
 * category (14 goes to list 0, 15 to list 3, anything else to list 1), though some factories
 * always use one fixed list. updateAll advances animations, grid path walking, random wandering
 * and idle animations, and caches screen positions that tick then uses for direct drawing; render
 * paints static kinds onto tile layer 0 in world coordinates. Shared static state includes the
 * list heads and tails, a single iteration cursor, the link tables filled by registerLink, and one
 * bounds buffer that computeBounds hands back to callers.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

/**
 * Each instance sits in at most one list at a time. listSlot names that list and is -1 while the
 * entity is detached, and the next and previous links only mean something while it is attached.
 */
public final class MapEntity
{
  /**
   * Scratch rectangle laid out as left, top, right, bottom, the order isRectOnScreen and
   * isOnScreen compare in. computeBounds returns this same array and hitTest overwrites it, so a
   * caller that needs a rectangle to survive another bounds query must copy it first.
   */
  private static int[] boundsBuffer = new int[4];

  /**
   * Indexed by list slot 0 to 3; every lookup and update loop walks forward from these heads
   * through nextInList. None of the factories in this class adds to slot 2, though findAt still
   * searches it.
   */
  public static MapEntity[] listHeads = new MapEntity[4];

  /**
   * Tails make appending constant time and let findHitInList walk each list backwards, so within a
   * list the entity added last is hit-tested first.
   */
  private static MapEntity[] listTails = new MapEntity[4];
  /**
   * Read from record field 0 by every factory. It selects the branch taken in updateAll, tick,
   * render, isPassthrough and computeBounds, with 124 treated as the character and 105 or 123 as
   * moving kinds.
   */
  private int kind;
  public int entityId;
  /**
   * Its source field differs per factory (field 6 or 7), and createBasic forces it to 1 while
   * createFromTrigger forces it to -1. The values 12, 13, 15, 16, 17 and 401 to 411 trigger
   * special handling below.
   */
  public int type;
  /**
   * Frame drawn when the entity has no sprite, or when it is painted onto the tile layer; -1 means
   * nothing is drawn. activate replaces it with the active draw index and deactivate puts
   * defaultDrawIndex back.
   */
  public int drawIndex;
  private int defaultDrawIndex;
  /**
   * Set only by createWithAnim, from field 20. tick and render switch to it when
   * DisplayBridge.useAltFrame or useAltFrameGlobal returns true.
   */
  private int altDrawIndex;
  public int posX;
  public int posY;
  public int offsetX;
  public int offsetY;
  public int width;
  public int height;
  public boolean interactive;
  /**
   * Null when the record's frame index is negative; drawIndex is then used for drawing and bounds
   * instead.
   */
  public TileLayerPlayer sprite;
  /**
   * Only createBasic fills this, with a single player on sheet 176. Its rectangles join the entity
   * bounds, and kind 124 paints them beneath the main sprite.
   */
  private TileLayerPlayer[] subSprites;
  public int sheetIndex;
  public int frameIndex;
  public int category;
  /**
   * Chooses how hitTest works: true tests each module of the current frame, false uses the whole
   * rectangle from computeBounds.
   */
  private boolean animated;
  public boolean hidden;
  /**
   * Layout: [0] enabled flag, [1] active flag set by activate and cleared by deactivate, [2] value
   * returned by getActionValue, [3] draw index used while active or -1, [4] the stored argument,
   * [5] palette selected while active or -1. A null array means the entity is never enabled, so
   * hitTest always fails for it.
   */
  private int[] actionData;
  public int direction;
  /**
   * For kinds 105 and 123, updateAll treats 0 as idle, 1 as walking a wander path, 2 as playing a
   * one-shot idle animation, 3 as holding until setState changes it, and 4 as following a path
   * with no return to 0. Kinds 1 and 124 only act in state 0.
   */
  private int state;
  /**
   * Size and meaning depend on the factory: 9 slots from createFromSpawn, 8 from createFull, 6
   * from createFromTrigger, null elsewhere. Kind 118 reads [0] as rows, [1] as columns, [2],[3] as
   * the per-row step and [4],[5] as the per-column step; walkers read [1] to pick a frame set.
   */
  public int[] attributes;
  private int variant;
  public int level;
  /**
   * Allocated only by createFromSpawn, as 17 entries all set to -1.
   */
  public int[] slotTable;
  /**
   * Layout: [0] mode (0 idle, 1 walking, 2 arrived and awaiting cleanup); [1] 1 when walking is
   * allowed; [2],[3] values from the record; [4] current facing and [5] the facing last used to
   * pick a frame (-1 for none); [6],[7] pixel target; [8] 1 while pathNodes is held; [9],[10]
   * target cell; [11] node count; [12] index of the next node. Null unless created by createBasic
   * or createFromSpawn.
   */
  public int[] pathState;
  /**
   * Each node packs a cell as y * gridWidth + x, which moveAlongPath unpacks with % and /. The
   * array is walked from index length - 2 down to 0.
   */
  private short[] pathNodes;
  public boolean blocksPath;
  /**
   * Cell the entity occupies. moveAlongPath updates it from the pixel position, and
   * notifyPositionChanged keeps the grid registry in step.
   */
  public int gridX;
  public int gridY;
  /**
   * Milliseconds a moving kind has spent idle in state 0. An idle animation may only start once
   * this reaches 2000, and starting one resets it.
   */
  private int idleTimer;
  /**
   * The cursor pair is shared by resetIteration, nextByType, findNextTypeId123 and
   * isIterationDone, so only one iteration can run at a time. Unlinking the entity the cursor
   * points at clears its nextInList, which ends the walk of that list early.
   */
  private static int currentListIndex;
  private static MapEntity currentEntity;
  public MapEntity nextInList;
  private MapEntity prevInList;
  /**
   * -1 marks a detached entity. removeFromList indexes the list arrays with this value, so it must
   * only be called on an attached entity.
   */
  private int listSlot = -1;
  /**
   * Parallel arrays of link records, of which linkCount entries are used; registerLink grows the
   * capacity in steps of 10.
   */
  private static int[] linkKinds;
  private static int[] linkFirst;
  private static int[] linkSecond;
  private static int linkCount;
  /**
   * Last cell reported to the DisplayBridge grid, starting at 0,0. notifyPositionChanged compares
   * against it to skip redundant re-registration.
   */
  private int lastGridX;
  private int lastGridY;
  /**
   * Screen position with the camera subtracted, refreshed at the end of each entity's pass in
   * updateAll. tick draws most kinds here, so a tick before the first updateAll draws them at
   * screen 0,0.
   */
  private int drawX;
  private int drawY;
  /**
   * Never assigned in this class, so getRenderSheet returns sheets[0] until a caller sets it.
   */
  public int renderSheetIndex;

  /**
   * Returns false for disabled or hidden entities. Animated entities are tested module by module
   * against the frame the sprite is playing (or drawIndex when no sequence runs), returning on the
   * first module that contains the point; other entities use computeBounds.
   */
  private boolean hitTest(int x, int y)
  {
    boolean hit = false;
    if ((isEnabled()) && (!this.hidden))
    {
      if (this.animated)
      {
        int i = this.drawIndex;
        if ((this.sprite != null) && (this.sprite.sequenceIndex >= 0))
          i = this.sprite.getFrameId();
        // A negative frame leaves nothing to test, so control falls through and the method returns
        // false.
        if (i >= 0)
        {
          int j = getSheet().getFrameModuleCount(i);
          for (int k = 0; k < j; k++)
          {
            getSheet().getPartBounds(boundsBuffer, i, k, this.posX, this.posY, 0);
            // shrink the module rectangle towards the entity position
            if ((isMovingKind()) || (this.type == 1))
            {
              // Each edge keeps 38% of its distance from the position. For posX 100 and a module
              // left edge of 50, the new edge is 100 + (-50) * 38 / 100 = 81, with integer
              // division truncating toward zero.
              boundsBuffer[0] = (this.posX + (boundsBuffer[0] - this.posX) * 38 / 100);
              boundsBuffer[1] = (this.posY + (boundsBuffer[1] - this.posY) * 38 / 100);
              boundsBuffer[2] = (this.posX + (boundsBuffer[2] - this.posX) * 38 / 100);
              boundsBuffer[3] = (this.posY + (boundsBuffer[3] - this.posY) * 38 / 100);
            }
            if (DisplayBridge.pointInRect(x, y, boundsBuffer))
              return true;
          }
          return hit;
        }
      }
      else
      {
        int[] bounds = computeBounds();
        // Type 12 rectangles are passed to scaleRect with 50 and 50 before the test. computeBounds
        // can return null, for example for a sprite with no running sequence, and that counts as a
        // miss.
        if ((this.type == 12) && (bounds != null))
          DisplayBridge.scaleRect(bounds, 50, 50);
        if ((bounds != null) && (DisplayBridge.pointInRect(x, y, bounds)))
          hit = true;
      }
    }
    return hit;
  }

  /**
   * Walks from the tail toward the head via prevInList and returns the first entity whose hitTest
   * accepts the point, or null.
   */
  private static MapEntity findHitInList(int x, int y, int list)
  {
    MapEntity entity = listTails[list];
    while (entity != null)
    {
      if (entity.hitTest(x, y))
        return entity;
      entity = entity.prevInList;
    }
    return null;
  }

  /**
   * Lists are probed in priority order and the first hit wins. List 1, where most factories put
   * entities, is not searched, so entities there are never returned here.
   */
  public static MapEntity findAt(int x, int y)
  {
    MapEntity hit = findHitInList(x, y, 3);
    if (hit == null)
    {
      hit = findHitInList(x, y, 2);
      if (hit == null)
      {
        // DisplayBridge.extraEntities is scanned from extraEntityCount - 1 down to 0, skipping
        // null slots, after list 2 and before list 0.
        int i = DisplayBridge.extraEntityCount - 1;
        while ((i >= 0 ? 1 : 0) != 0)
        {
          if ((DisplayBridge.extraEntities[i] != null) && (DisplayBridge.extraEntities[i].hitTest(x, y)))
            return DisplayBridge.extraEntities[i];
          i--;
        }
        hit = findHitInList(x, y, 0);
      }
    }
    return hit;
  }

  /**
   * Draws frame 1 of sheet 59 at a screen point. drawBounds measures the same frame, so the marker
   * is included in a mover's bounds.
   */
  private static void drawMarker(int x, int y)
  {
    DisplayBridge.sheets[59].drawFrame(GLLib.graphics, 1, x, y, 0);
  }

  /**
   * Replaces any previous path state with a fresh 13-slot array: mode idle, walking allowed, no
   * facing, and the two record values in slots 2 and 3. All other slots start at 0.
   */
  private void initPathState(int firstPathValue, int secondPathValue)
  {
    this.pathState = new int[13];
    this.pathState[0] = 0;
    this.pathState[1] = 1;
    this.pathState[4] = -1;
    this.pathState[5] = this.pathState[4];
    this.pathState[2] = firstPathValue;
    this.pathState[3] = secondPathValue;
  }

  /**
   * Appends at the tail and records the slot. It does not unlink the entity from a list it is
   * already in, so an attached entity must first be removed with removeFromList.
   */
  private static void addToList(MapEntity entity, int slot)
  {
    entity.listSlot = slot;
    MapEntity tail = listTails[slot];
    if (tail == null)
    {
      listTails[slot] = entity;
      listHeads[slot] = entity;
      entity.nextInList = null;
      entity.prevInList = null;
    }
    else
    {
      tail.nextInList = entity;
      entity.prevInList = tail;
      entity.nextInList = null;
      listTails[slot] = entity;
    }
  }

  /**
   * Always allocates a new array, so any earlier active state is lost. The argument order differs
   * from the slot order: activeDrawIndex goes to slot 3, argument to slot 4 and value to slot 2.
   */
  private void setActionData(boolean enabled, int argument, int activeDrawIndex, int value)
  {
    this.actionData = new int[6];
    this.actionData[0] = (enabled ? 1 : 0);
    this.actionData[1] = 0;
    this.actionData[2] = value;
    this.actionData[4] = argument;
    this.actionData[3] = activeDrawIndex;
    this.actionData[5] = -1;
  }

  /**
   * Returns the code for a step from the current cell toward the given cell: 0 or 1 for smaller or
   * larger y with equal x, and 2 or 3 for smaller or larger x with equal y. 4 and 5 mean smaller y
   * with smaller or larger x, 6 and 7 mean larger y with smaller or larger x, and -1 means the
   * same cell. From (2,2) to (3,1) gives 5.
   */
  private int directionTo(int cellX, int cellY)
  {
    if (this.gridX < cellX)
    {
      if (this.gridY < cellY)
        return 7;
      if (this.gridY == cellY)
        return 3;
      return 5;
    }
    if (this.gridX > cellX)
    {
      if (this.gridY < cellY)
        return 6;
      if (this.gridY == cellY)
        return 2;
      return 4;
    }
    if (this.gridY < cellY)
      return 1;
    if (this.gridY > cellY)
      return 0;
    return -1;
  }

  /**
   * Scans link records of kind 19 in insertion order and returns the other id of the first record
   * holding id on either side. It returns 0 when nothing matches, so a partner id of 0 cannot be
   * told apart from no partner.
   */
  public static int findLinkedPartner(int linkKind, int id)
  {
    int i = 0;
    for (int j = 0; j < linkCount; j++)
      if (linkKinds[j] == 19)
      {
        if (linkFirst[j] == id)
          return linkSecond[j];
        if (linkSecond[j] == id)
          return linkFirst[j];
      }
    return i;
  }

  /**
   * Record layout: [0] kind, [1] id, [2],[3] position, [4] sheet, [5] frame, [6] category (-1
   * becomes 5), [7],[8] path values. The type is forced to 1 and the size to 1 by 1 with no draw
   * index. Sprites are built here from the sheet at index [4] and from sheet 176.
   */
  public static MapEntity createBasic(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.type = 1;
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.offsetX = 0;
    localMapEntity.offsetY = 0;
    localMapEntity.width = 1;
    localMapEntity.height = 1;
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.defaultDrawIndex = -1;
    localMapEntity.drawIndex = -1;
    if (paramArrayOfShort[6] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[6];
    localMapEntity.initPathState(paramArrayOfShort[7], paramArrayOfShort[8]);
    // selectDirectionSet in primary mode gives 6 for frames 8 or 1 and 5 otherwise.
    localMapEntity.direction = selectDirectionSet(localMapEntity.frameIndex, true);
    localMapEntity.sprite = new TileLayerPlayer();
    localMapEntity.sprite.setSource(DisplayBridge.sheets[localMapEntity.sheetIndex]);
    localMapEntity.sprite.setFrame(localMapEntity.frameIndex, -1);
    localMapEntity.subSprites = new TileLayerPlayer[1];
    localMapEntity.subSprites[0] = new TileLayerPlayer(DisplayBridge.sheets[176], 0, 0);
    localMapEntity.subSprites[0].setFrame(0, -1);
    localMapEntity.state = 0;
    // Linked into list 1, then enabled with value 16 so hitTest can accept it.
    addToList(localMapEntity, 1);
    localMapEntity.setActionData(true, -1, -1, 16);
    return localMapEntity;
  }

  /**
   * Scans lists 0 to 3, each from head to tail, and returns the first entity of that type or null.
   * findKind22 and findById follow the same order.
   */
  public static MapEntity findByType(int type)
  {
    for (int i = 0; i < 4; i++)
    {
      MapEntity entity = listHeads[i];
      while ((entity != null) && (entity.type != type))
        entity = entity.nextInList;
      if (entity != null)
        return entity;
    }
    return null;
  }

  public static MapEntity findKind22(int unused)
  {
    for (int i = 0; i < 4; i++)
    {
      MapEntity entity = listHeads[i];
      while ((entity != null) && (entity.kind != 22))
        entity = entity.nextInList;
      if (entity != null)
        return entity;
    }
    return null;
  }

  public static MapEntity findById(int id)
  {
    for (int i = 0; i < 4; i++)
    {
      MapEntity entity = listHeads[i];
      while ((entity != null) && (entity.entityId != id))
        entity = entity.nextInList;
      if (entity != null)
        return entity;
    }
    return null;
  }

  /**
   * Requires resetIteration first. Returns the entity under the cursor if its type matches (-1
   * matches any), advancing the cursor past every entity it inspects. Example: list 0 holds types
   * 3 then 5 and list 1 holds 5; the first call with 5 returns list 0's second entity, the next
   * returns list 1's entity, and the third returns null.
   */
  public static MapEntity nextByType(int type)
  {
    if ((currentListIndex < 0) || (currentEntity == null))
      return null;
    while (currentEntity != null)
    {
      // The entity is saved before advancing, because advanceIteration moves currentEntity.
      MapEntity entity = currentEntity;
      if ((type == -1) || (currentEntity.type == type))
      {
        advanceIteration();
        return entity;
      }
      advanceIteration();
    }
    return null;
  }

  /**
   * Same cursor walk as nextByType, matching kind 123 instead of a type.
   */
  public static MapEntity findNextTypeId123(int unused)
  {
    if ((currentListIndex < 0) || (currentEntity == null))
      return null;
    while (currentEntity != null)
    {
      MapEntity entity = currentEntity;
      if (currentEntity.kind == 123)
      {
        advanceIteration();
        return entity;
      }
      advanceIteration();
    }
    return null;
  }

  /**
   * Only frames above 0 are applied; a -1 from getFrameForDirection leaves the current frame
   * running.
   */
  private void setFrameFromAction(int direction)
  {
    int frame = getFrameForDirection(direction);
    if (frame > 0)
      this.sprite.setFrame(frame, -1);
  }

  /**
   * Tests a left, top, right, bottom rectangle against the view. With scroll layers the view
   * starts at layerAttributes[0][13] horizontally and at getLayerY(0) vertically and spans one
   * screen; otherwise it is the screen itself from 0,0. Edges are inclusive, so a rectangle that
   * only touches the view counts as visible, and null gives false.
   */
  public static boolean isRectOnScreen(int[] rect)
  {
    boolean onScreen = false;
    if (rect != null)
    {
      int left;
      int top;
      int right;
      int bottom;
      if (DisplayBridge.scrollLayerCount > 0)
      {
        left = TileLayerPlayer.layerAttributes[0][13];
        top = TileLayerPlayer.getLayerY(0);
        right = GLLib.getScreenWidth() + TileLayerPlayer.layerAttributes[0][13];
        bottom = TileLayerPlayer.getLayerY(0) + GLLib.getScreenHeight();
      }
      else
      {
        right = GLLib.getScreenWidth();
        bottom = GLLib.getScreenHeight();
        top = 0;
        left = 0;
      }
      if ((rect[0] <= right) && (rect[1] <= bottom) && (rect[2] >= left) && (rect[3] >= top))
        onScreen = true;
    }
    return onScreen;
  }

  /**
   * Record layout: [0] kind, [1] id, [2],[3] position, [4] sheet, [5] frame (negative means no
   * sprite), [6] draw index, [7] type, [8],[9] size, [10],[11] offset, [12] category (-1 becomes
   * 5), and [13] interactive, [14] animated, [15] hidden, each set when equal to 1. Only type 16
   * gets action data, so other types are never enabled.
   */
  public static MapEntity createSimple(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[7];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.drawIndex = paramArrayOfShort[6];
    localMapEntity.defaultDrawIndex = localMapEntity.drawIndex;
    localMapEntity.offsetX = paramArrayOfShort[10];
    localMapEntity.offsetY = paramArrayOfShort[11];
    localMapEntity.width = paramArrayOfShort[8];
    localMapEntity.height = paramArrayOfShort[9];
    if (paramArrayOfShort[12] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[12];
    if (paramArrayOfShort[7] == 16)
      localMapEntity.setActionData(true, -1, -1, 23);
    if (localMapEntity.frameIndex >= 0)
    {
      localMapEntity.sprite = new TileLayerPlayer();
      localMapEntity.sprite.setSource(DisplayBridge.sheets[localMapEntity.sheetIndex]);
      localMapEntity.sprite.setFrame(localMapEntity.frameIndex, -1);
    }
    localMapEntity.interactive = (paramArrayOfShort[13] == 1);
    localMapEntity.animated = (paramArrayOfShort[14] == 1);
    localMapEntity.hidden = (paramArrayOfShort[15] == 1);
    localMapEntity.direction = 3;
    if (localMapEntity.category == 14)
      addToList(localMapEntity, 0);
    else if (localMapEntity.category == 15)
      addToList(localMapEntity, 3);
    else
      addToList(localMapEntity, 1);
    return localMapEntity;
  }

  /**
   * False when pathState was never allocated, which covers every factory except createBasic and
   * createFromSpawn, or when the record turned walking off.
   */
  private boolean hasPath()
  {
    return (this.pathState != null) && (this.pathState[1] == 1);
  }

  /**
   * In mode 1 with nodes held, it advances one frame of movement and may scroll the camera. In
   * mode 2 it releases the path and returns the entity to mode 0; mode 0 does nothing.
   */
  private void followPath()
  {
    if (!hasPath())
      return;
    if (this.pathState[0] == 1)
    {
      int oldX = this.posX;
      int oldY = this.posY;
      if (this.pathState[8] == 1)
      {
        moveAlongPath(GLLib.frameTime);
        // scroll the camera when the character walks close to the screen border
        if ((this.kind == 124) && (DisplayBridge.cameraFollow) && ((oldX != this.posX) || (oldY != this.posY)) && ((this.posX <= DisplayBridge.cameraX + 300) || (this.posX >= DisplayBridge.cameraX + GLLib.getScreenWidth() - 300) || (this.posY <= DisplayBridge.cameraY + 250) || (this.posY >= DisplayBridge.cameraY + GLLib.getScreenHeight() - 150)))
        {
          // The four limits are sampled once, before any scroll is chosen: the horizontal ones for
          // the current cameraY and the vertical ones for the current cameraX.
          int limitXRight = DisplayBridge.maxCameraXAt(DisplayBridge.cameraY);
          int limitXLeft = DisplayBridge.minCameraXAt(DisplayBridge.cameraY);
          int limitYDown = DisplayBridge.cameraYAt(DisplayBridge.cameraX);
          int limitYUp = DisplayBridge.cameraYAt(DisplayBridge.cameraX);
          int scrollX = 0;
          int overshootX = 0;
          int scrollY = 0;
          int overshootY = 0;
          // Horizontal scroll puts the character exactly 300 pixels inside the edge it approached.
          // Example: with screen width 800, cameraX 0 and posX 560, 560 exceeds 500, so scrollX =
          // 560 + 300 - 800 - 0 = 60 and the character ends at screen x 500. The result is then
          // clamped to the camera range.
          if (this.posX > DisplayBridge.cameraX + GLLib.getScreenWidth() - 300)
          {
            scrollX = this.posX + 300 - GLLib.getScreenWidth() - DisplayBridge.cameraX;
            if (DisplayBridge.cameraX + scrollX > DisplayBridge.getMaxCameraX())
              scrollX = DisplayBridge.getMaxCameraX() - DisplayBridge.cameraX;
            // overshootX is the distance past the slanted x limit for the current camera y. It is kept at
            // zero or above when moving right.
            overshootX = DisplayBridge.cameraX + scrollX - limitXRight;
            if (overshootX < 0)
              overshootX = 0;
          }
          else if (this.posX < DisplayBridge.cameraX + 300)
          {
            // Leftward scroll is negative, and its overshoot is kept at zero or below, mirroring
            // the rightward case.
            scrollX = this.posX - 300 - DisplayBridge.cameraX;
            if (DisplayBridge.cameraX + scrollX < DisplayBridge.getMinCameraX())
              scrollX = DisplayBridge.getMinCameraX() - DisplayBridge.cameraX;
            overshootX = DisplayBridge.cameraX + scrollX - limitXLeft;
            if (overshootX > 0)
              overshootX = 0;
          }
          // Vertical scroll uses a 150-pixel bottom margin and a 250-pixel top margin, with the
          // same clamping and overshoot rules as the horizontal case.
          if (this.posY > DisplayBridge.cameraY + GLLib.getScreenHeight() - 150)
          {
            scrollY = this.posY + 150 - GLLib.getScreenHeight() - DisplayBridge.cameraY;
            if (DisplayBridge.cameraY + scrollY > DisplayBridge.getMaxCameraY())
              scrollY = DisplayBridge.getMaxCameraY() - DisplayBridge.cameraY;
            overshootY = DisplayBridge.cameraY + scrollY - limitYDown;
            if (overshootY < 0)
              overshootY = 0;
          }
          else if (this.posY < DisplayBridge.cameraY + 250)
          {
            scrollY = this.posY - 250 - DisplayBridge.cameraY;
            if (DisplayBridge.cameraY + scrollY < DisplayBridge.getMinCameraY())
              scrollY = DisplayBridge.getMinCameraY() - DisplayBridge.cameraY;
            overshootY = DisplayBridge.cameraY + scrollY - limitYUp;
            if (overshootY > 0)
              overshootY = 0;
          }
          // When only a downward scroll past limitYDown is pending, cameraX moves to the limit for
          // the new y; which limit depends on whether cameraX is at or left of cameraBounds[14].
          // If that would put the character within 300 pixels of the screen edge, the target x is
          // taken from the character instead and scrollY is recomputed with cameraYAt for that x.
          if (scrollX == 0)
          {
            if ((scrollY > 0) && (overshootY > 0))
            {
              if (DisplayBridge.cameraX <= DisplayBridge.cameraBounds[14])
              {
                int edgeX = DisplayBridge.minCameraXAt(DisplayBridge.cameraY + scrollY);
                int targetX = edgeX;
                if (this.posX < targetX + 300)
                {
                  targetX = this.posX - 300;
                  scrollY = DisplayBridge.cameraYAt(targetX) - DisplayBridge.cameraY;
                }
                scrollX = targetX - DisplayBridge.cameraX;
              }
              else
              {
                int edgeX = DisplayBridge.maxCameraXAt(DisplayBridge.cameraY + scrollY);
                int targetX = edgeX;
                if (this.posX > GLLib.getScreenWidth() + targetX - 300)
                {
                  targetX = this.posX + 300 - GLLib.getScreenWidth();
                  scrollY = DisplayBridge.cameraYAt(targetX) - DisplayBridge.cameraY;
                }
                scrollX = targetX - DisplayBridge.cameraX;
              }
            }
          }
          else if ((scrollX <= 0) && (scrollY > 0))
          {
            DisplayBridge.cameraYAt(DisplayBridge.cameraX + scrollX - overshootX);
          }
          // Passes the absolute camera target, the current position plus both offsets, to
          // scrollCameraTo.
          DisplayBridge.scrollCameraTo(500, scrollX + DisplayBridge.cameraX, scrollY + DisplayBridge.cameraY);
        }
      }
    }
    else if (this.pathState[0] == 2)
    {
      // Cleanup for an arrived path; for type 1 it also ends camera following.
      this.pathState[8] = 0;
      this.pathNodes = null;
      if (this.type == 1)
      {
        DisplayBridge.cameraFollow = false;
        DisplayBridge.stopCameraFollow();
      }
      this.pathState[0] = 0;
    }
  }

  /**
   * Re-registers with the grid only when the cell differs from the last reported one, so calling
   * it every step costs nothing while the entity stays in one cell.
   */
  private void notifyPositionChanged()
  {
    if ((this.lastGridX != this.gridX) || (this.lastGridY != this.gridY))
    {
      this.lastGridX = this.gridX;
      this.lastGridY = this.gridY;
      DisplayBridge.removeFromGrid(this);
      DisplayBridge.addToGrid(this);
    }
  }

  /**
   * Primary mode maps frames 8 and 1 to 6, and secondary mode maps 1 and 3 to 6; every other frame
   * gives 5.
   */
  private static int selectDirectionSet(int frame, boolean primary)
  {
    if (primary)
    {
      if ((frame == 8) || (frame == 1))
        return 6;
    }
    else if ((frame == 1) || (frame == 3))
      return 6;
    return 5;
  }

  /**
   * Returns null and links nothing for type 201, or when a type 99 or 100 roll fails. Type 99, or
   * a type whose DisplayBridge category is 0, counts as a primary spawn; type 100, or category 1,
   * counts as secondary; others count as neither. Record: [6] type, [7] spawn chance, [8]
   * category, [9] walking allowed, [10],[11] path values, [12] hidden, [13] blocksPath.
   */
  public static MapEntity createFromSpawn(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    boolean primary = false;
    localMapEntity.type = paramArrayOfShort[6];
    if (localMapEntity.type == 201)
      return null;
    short chance = paramArrayOfShort[7];
    // Types 99 and 100 are kept only when GLLib.random(0, 100) does not exceed field 7; with a
    // chance of 30, a roll of 31 discards the entity. The spawn counters are untouched on
    // rejection.
    if ((localMapEntity.type == 99) || (localMapEntity.type == 100))
      if (GLLib.random(0, 100) > chance)
        return null;
    if ((localMapEntity.type != 99) && (DisplayBridge.getTypeCategory(localMapEntity.type) != 0))
      if ((localMapEntity.type != 100) && (DisplayBridge.getTypeCategory(localMapEntity.type) != 1))
      {
        if (localMapEntity.type == 201)
          DisplayBridge.secondarySpawnCount += 1;
        primary = false;
      }
      else
      {
        DisplayBridge.secondarySpawnCount += 1;
        primary = false;
      }
    else
    {
      DisplayBridge.primarySpawnCount += 1;
      primary = true;
    }
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.offsetX = 0;
    localMapEntity.offsetY = 0;
    localMapEntity.width = 1;
    localMapEntity.height = 1;
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.defaultDrawIndex = -1;
    localMapEntity.drawIndex = -1;
    localMapEntity.idleTimer = 0;
    if (paramArrayOfShort[8] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[8];
    localMapEntity.direction = selectDirectionSet(localMapEntity.frameIndex, primary);
    // Attribute 0 starts at -1 and the rest at 0. An attribute 1 of 0 selects the default frame
    // set in getFrameForDirection.
    localMapEntity.attributes = new int[9];
    localMapEntity.attributes[0] = -1;
    localMapEntity.slotTable = new int[17];
    int i;
    if (localMapEntity.slotTable != null)
      for (i = 0; i < localMapEntity.slotTable.length; i++)
        localMapEntity.slotTable[i] = -1;
    localMapEntity.initPathState(paramArrayOfShort[10], paramArrayOfShort[11]);
    // Overrides the walking-allowed slot set by initPathState, so hasPath is true only when field
    // 9 is 1.
    i = paramArrayOfShort[9] == 1 ? 1 : 0;
    if (localMapEntity.pathState != null)
      localMapEntity.pathState[1] = (i != 0 ? 1 : 0);
    localMapEntity.blocksPath = (paramArrayOfShort[13] == 1);
    localMapEntity.setActionData(true, -1, -1, 16);
    localMapEntity.hidden = (paramArrayOfShort[12] == 1);
    // Spawned entities are never animated, so hitTest uses computeBounds for them.
    localMapEntity.animated = false;
    localMapEntity.sprite = new TileLayerPlayer();
    localMapEntity.sprite.setSource(DisplayBridge.sheets[localMapEntity.sheetIndex]);
    localMapEntity.sprite.setFrame(localMapEntity.frameIndex, -1);
    localMapEntity.state = 0;
    addToList(localMapEntity, 1);
    return localMapEntity;
  }

  /**
   * Record as for createSimple through field 13, then [14] enabled, [15] animated, [16] argument,
   * [17] active draw index, [18] action value, [19] hidden, [20] alternate draw index.
   */
  public static MapEntity createWithAnim(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[7];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.drawIndex = paramArrayOfShort[6];
    localMapEntity.defaultDrawIndex = localMapEntity.drawIndex;
    localMapEntity.altDrawIndex = paramArrayOfShort[20];
    localMapEntity.offsetX = paramArrayOfShort[10];
    localMapEntity.offsetY = paramArrayOfShort[11];
    localMapEntity.width = paramArrayOfShort[8];
    localMapEntity.height = paramArrayOfShort[9];
    if (paramArrayOfShort[12] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[12];
    if (localMapEntity.frameIndex >= 0)
    {
      localMapEntity.sprite = new TileLayerPlayer();
      localMapEntity.sprite.setSource(DisplayBridge.sheets[localMapEntity.sheetIndex]);
      localMapEntity.sprite.setFrame(localMapEntity.frameIndex, -1);
    }
    localMapEntity.interactive = (paramArrayOfShort[13] == 1);
    localMapEntity.animated = (paramArrayOfShort[15] == 1);
    localMapEntity.setActionData(paramArrayOfShort[14] == 1, paramArrayOfShort[16], paramArrayOfShort[17], paramArrayOfShort[18]);
    localMapEntity.hidden = (paramArrayOfShort[19] == 1);
    localMapEntity.direction = 3;
    if (localMapEntity.category == 14)
      addToList(localMapEntity, 0);
    else if (localMapEntity.category == 15)
      addToList(localMapEntity, 3);
    else
      addToList(localMapEntity, 1);
    // Types 401 to 411 are registered with DisplayBridge and, while the current map holds fewer
    // than 12, appended with their id to that map's tables. Past 12 entries only registerEntity
    // runs.
    if ((localMapEntity.type >= 401) && (localMapEntity.type <= 411))
    {
      DisplayBridge.registerEntity(localMapEntity);
      if (DisplayBridge.mapEntityCounts[DisplayBridge.mapIndex] < 12)
      {
        DisplayBridge.mapEntities[DisplayBridge.mapIndex][DisplayBridge.mapEntityCounts[DisplayBridge.mapIndex]] = localMapEntity;
        // The post-increment stores the id at the same index as the entity and then bumps the
        // count.
        DisplayBridge.mapEntityIds[DisplayBridge.mapIndex][(DisplayBridge.mapEntityCounts[DisplayBridge.mapIndex]++)] = localMapEntity.entityId;
      }
    }
    return localMapEntity;
  }

  /**
   * Record: [0] kind, [1] id, [2],[3] position, [4] sheet, [5] draw index,
   * [6],[7],[9],[10],[11],[12] attributes 0 to 5, [8] category (-1 becomes 14), [14] hidden. It
   * has no sprite, zero size and no action data, so hitTest never accepts it; it lands in list 3
   * for category 15 and in list 0 otherwise.
   */
  public static MapEntity createFromTrigger(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = -1;
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = -1;
    localMapEntity.drawIndex = paramArrayOfShort[5];
    localMapEntity.defaultDrawIndex = localMapEntity.drawIndex;
    localMapEntity.width = 0;
    localMapEntity.height = 0;
    if (paramArrayOfShort[8] == -1)
      localMapEntity.category = 14;
    else
      localMapEntity.category = paramArrayOfShort[8];
    localMapEntity.hidden = (paramArrayOfShort[14] == 1);
    localMapEntity.direction = 3;
    localMapEntity.attributes = new int[6];
    localMapEntity.attributes[0] = paramArrayOfShort[6];
    localMapEntity.attributes[1] = paramArrayOfShort[7];
    localMapEntity.attributes[2] = paramArrayOfShort[9];
    localMapEntity.attributes[3] = paramArrayOfShort[10];
    localMapEntity.attributes[4] = paramArrayOfShort[11];
    localMapEntity.attributes[5] = paramArrayOfShort[12];
    if (localMapEntity.category == 15)
      addToList(localMapEntity, 3);
    else
      addToList(localMapEntity, 0);
    return localMapEntity;
  }

  /**
   * Minimal record: [0] kind, [1] id, [2],[3] position, [4] sheet, [5] draw index, [6] type, [7]
   * hidden. Category and defaultDrawIndex stay 0, and the entity always goes to list 0;
   * createBlocker reads the same layout but uses list 3.
   */
  public static MapEntity createSimpleType(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[6];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = -1;
    localMapEntity.drawIndex = paramArrayOfShort[5];
    localMapEntity.hidden = (paramArrayOfShort[7] == 1);
    addToList(localMapEntity, 0);
    return localMapEntity;
  }

  public static MapEntity createBlocker(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[6];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = -1;
    localMapEntity.drawIndex = paramArrayOfShort[5];
    localMapEntity.hidden = (paramArrayOfShort[7] == 1);
    addToList(localMapEntity, 3);
    return localMapEntity;
  }

  /**
   * Same fields as createWithAnim up to field 19, plus attributes 0 to 7 from fields 20 to 27. No
   * sprite is built even for a non-negative frame, so drawing and bounds rely on drawIndex; every
   * entity built here is passed to registerEntity.
   */
  public static MapEntity createFull(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[7];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.drawIndex = paramArrayOfShort[6];
    localMapEntity.defaultDrawIndex = localMapEntity.drawIndex;
    localMapEntity.offsetX = paramArrayOfShort[10];
    localMapEntity.offsetY = paramArrayOfShort[11];
    localMapEntity.width = paramArrayOfShort[8];
    localMapEntity.height = paramArrayOfShort[9];
    if (paramArrayOfShort[12] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[12];
    localMapEntity.interactive = (paramArrayOfShort[13] == 1);
    localMapEntity.animated = (paramArrayOfShort[15] == 1);
    localMapEntity.setActionData(paramArrayOfShort[14] == 1, paramArrayOfShort[16], paramArrayOfShort[17], paramArrayOfShort[18]);
    localMapEntity.hidden = (paramArrayOfShort[19] == 1);
    localMapEntity.attributes = new int[8];
    localMapEntity.attributes[0] = paramArrayOfShort[20];
    localMapEntity.attributes[1] = paramArrayOfShort[21];
    localMapEntity.attributes[2] = paramArrayOfShort[22];
    localMapEntity.attributes[3] = paramArrayOfShort[23];
    localMapEntity.attributes[4] = paramArrayOfShort[24];
    localMapEntity.attributes[5] = paramArrayOfShort[25];
    localMapEntity.attributes[6] = paramArrayOfShort[26];
    localMapEntity.attributes[7] = paramArrayOfShort[27];
    localMapEntity.direction = 3;
    if (localMapEntity.category == 14)
      addToList(localMapEntity, 0);
    else if (localMapEntity.category == 15)
      addToList(localMapEntity, 3);
    else
      addToList(localMapEntity, 1);
    DisplayBridge.registerEntity(localMapEntity);
    return localMapEntity;
  }

  /**
   * Record: [0] kind, [1] id, [2],[3] position, [4] sheet, [5] frame, [6] draw index, [7] type,
   * [8] category (-1 becomes 5), [9] hidden, [10] level. There is no action data or size, so the
   * entity is never enabled.
   */
  public static MapEntity createWithLevel(short[] paramArrayOfShort)
  {
    MapEntity localMapEntity = new MapEntity();
    localMapEntity.entityId = paramArrayOfShort[1];
    localMapEntity.kind = paramArrayOfShort[0];
    localMapEntity.type = paramArrayOfShort[7];
    localMapEntity.posX = paramArrayOfShort[2];
    localMapEntity.posY = paramArrayOfShort[3];
    localMapEntity.sheetIndex = paramArrayOfShort[4];
    localMapEntity.frameIndex = paramArrayOfShort[5];
    localMapEntity.drawIndex = paramArrayOfShort[6];
    localMapEntity.defaultDrawIndex = localMapEntity.drawIndex;
    localMapEntity.level = paramArrayOfShort[10];
    if (paramArrayOfShort[8] == -1)
      localMapEntity.category = 5;
    else
      localMapEntity.category = paramArrayOfShort[8];
    if (localMapEntity.frameIndex >= 0)
    {
      localMapEntity.sprite = new TileLayerPlayer();
      localMapEntity.sprite.setSource(DisplayBridge.sheets[localMapEntity.sheetIndex]);
      localMapEntity.sprite.setFrame(localMapEntity.frameIndex, -1);
    }
    localMapEntity.hidden = (paramArrayOfShort[9] == 1);
    if (localMapEntity.category == 14)
      addToList(localMapEntity, 0);
    else if (localMapEntity.category == 15)
      addToList(localMapEntity, 3);
    else
      addToList(localMapEntity, 1);
    return localMapEntity;
  }

  /**
   * Replaces all three arrays with zeroed ones of the given capacity; registerLink copies the old
   * contents over afterwards.
   */
  private static void allocateLinks(int capacity)
  {
    linkKinds = new int[capacity];
    linkFirst = new int[capacity];
    linkSecond = new int[capacity];
  }

  /**
   * Stores record fields 4, 5 and 6 as the kind and the two linked ids. The arrays are created
   * with room for 10 on first use and grow by 10 when full, so the 11th link grows them to 20 and
   * copies the first 10.
   */
  public static void registerLink(short[] paramArrayOfShort)
  {
    if (linkKinds == null)
    {
      linkCount = 0;
      allocateLinks(10);
    }
    if (linkCount >= linkKinds.length)
    {
      int[] oldKinds = linkKinds;
      int[] oldFirst = linkFirst;
      int[] oldSecond = linkSecond;
      linkCount = linkKinds.length;
      allocateLinks(linkKinds.length + 10);
      System.arraycopy(oldKinds, 0, linkKinds, 0, linkCount);
      System.arraycopy(oldFirst, 0, linkFirst, 0, linkCount);
      System.arraycopy(oldSecond, 0, linkSecond, 0, linkCount);
    }
    linkKinds[linkCount] = paramArrayOfShort[4];
    linkFirst[linkCount] = paramArrayOfShort[5];
    linkSecond[linkCount] = paramArrayOfShort[6];
    linkCount += 1;
  }

  public final void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }

  /**
   * Moves toward the node at pathState[12], stopping when it reaches that node, then steps the
   * index down. Reaching the target cell or running out of nodes restores the idle frame, clears
   * the facing and sets mode 2 for followPath to clean up.
   */
  private void moveAlongPath(int elapsed)
  {
    if ((this.pathState[12] < 0) || ((this.gridX == this.pathState[9]) && (this.gridY == this.pathState[10])))
    {
      this.pathNodes = null;
      this.pathState[8] = 0;
      setFrameFromAction(this.direction);
      this.pathState[4] = -1;
      this.pathState[5] = this.pathState[4];
      this.pathState[0] = 2;
      return;
    }
    // long frames are split into smaller steps
    while (elapsed > 120)
    {
      // Frames over 120 ms are consumed as 80 ms steps, because each step stops at its node. A 250
      // ms frame becomes steps of 80 and 80, then a final 90. The check after each step stops
      // early once the path has ended.
      moveAlongPath(80);
      elapsed -= 80;
      if ((this.pathState[12] < 0) || ((this.gridX == this.pathState[9]) && (this.gridY == this.pathState[10])) || (this.pathNodes == null) || (this.pathState[8] == 0) || (this.pathState[0] == 2))
        return;
    }
    int walkFrame = 1;
    // With gridWidth 10, node value 23 unpacks to cell x 3, y 2.
    int nodeX = this.pathNodes[this.pathState[12]] % DisplayBridge.gridWidth;
    int nodeY = this.pathNodes[this.pathState[12]] / DisplayBridge.gridWidth;
    // The pixel target comes from cellTargetX and cellTargetY. moveDirection compares pixels while
    // facing compares cells, so the two can differ near a node.
    int targetX = DisplayBridge.cellTargetX(nodeX, nodeY);
    int targetY = DisplayBridge.cellTargetY(nodeX, nodeY);
    int newX = this.posX;
    int newY = this.posY;
    int moveDirection;
    if (this.posX < targetX)
      if (this.posY < targetY)
        moveDirection = 7;
      else if (this.posY == targetY)
        moveDirection = 3;
      else
        moveDirection = 5;
    else if (this.posX > targetX)
      if (this.posY < targetY)
        moveDirection = 6;
      else if (this.posY == targetY)
        moveDirection = 2;
      else
        moveDirection = 4;
    else if (this.posY < targetY)
      moveDirection = 1;
    else if (this.posY > targetY)
      moveDirection = 0;
    else
      moveDirection = -1;
    // Facing changes only when the cell direction is defined and new. The previous value moves to
    // slot 5 so the frame block below notices the change.
    int facing = directionTo(nodeX, nodeY);
    if ((facing != -1) && (facing != this.pathState[4]))
    {
      this.pathState[5] = this.pathState[4];
      this.pathState[4] = facing;
      this.direction = facing;
    }
    // Speeds in pixels per second: 110 horizontal, 80 for the horizontal part of a diagonal, 60
    // vertical, 40 for the vertical part of a diagonal. Integer division drops fractions, so a 50
    // ms step moves 5 pixels horizontally. Steps under 10 ms move nothing horizontally, and steps
    // under 25 ms move nothing on the vertical part of a diagonal.
    switch (moveDirection)
    {
    case 2:
      newX -= elapsed * 110 / 1000;
      if (newX < targetX)
        newX = targetX;
      break;
    case 3:
      newX += elapsed * 110 / 1000;
      if (newX > targetX)
        newX = targetX;
      break;
    case 4:
    case 6:
      newX -= elapsed * 80 / 1000;
      if (newX < targetX)
        newX = targetX;
      break;
    case 5:
    case 7:
      newX += elapsed * 80 / 1000;
      if (newX > targetX)
        newX = targetX;
      break;
    }
    switch (moveDirection)
    {
    case 0:
      newY -= elapsed * 60 / 1000;
      if (newY < targetY)
        newY = targetY;
      break;
    case 1:
      newY += elapsed * 60 / 1000;
      if (newY > targetY)
        newY = targetY;
      break;
    case 4:
    case 5:
      newY -= elapsed * 40 / 1000;
      if (newY < targetY)
        newY = targetY;
      break;
    case 6:
    case 7:
      newY += elapsed * 40 / 1000;
      if (newY > targetY)
        newY = targetY;
      break;
    }
    this.posX = newX;
    this.posY = newY;
    // The grid cell is derived from the new pixel position, and a changed cell is re-registered at
    // once.
    int newGridX = DisplayBridge.pixelToGridX(newX, newY);
    int newGridY = DisplayBridge.pixelToGridY(newX, newY);
    if ((newGridX != this.gridX) || (newGridY != this.gridY))
    {
      this.gridX = newGridX;
      this.gridY = newGridY;
      notifyPositionChanged();
    }
    // A node counts as reached only when both coordinates match exactly; the clamping above
    // guarantees this on the step that would pass it.
    if ((targetX == newX) && (targetY == newY))
      this.pathState[12] -= 1;
    // Runs once per facing change. Default grouping puts headings 0, 3, 5 and 7 in the first
    // group; in game mode 15 stage 2 the first group is 0, 3, 4 and 5. For characters, or
    // attribute 1 of 0 or 1, the first group picks frame 0 and the second keeps frame 1; any other
    // attribute value leaves the frame untouched.
    if ((this.pathState[4] != -1) && (this.pathState[4] != this.pathState[5]))
    {
      int heading = this.pathState[4];
      int altGrouping = ((DisplayBridge.gameMode == 15) && (DisplayBridge.stageIndex == 2)) ? 1 : 0;
      int secondGroup;
      if (altGrouping != 0)
        switch (heading)
        {
        case 0:
        case 3:
        case 4:
        case 5:
          secondGroup = 0;
          break;
        default:
          secondGroup = 1;
        }
      else
        switch (heading)
        {
        case 0:
        case 3:
        case 5:
        case 7:
          secondGroup = 0;
          break;
        default:
          secondGroup = 1;
        }
      if (secondGroup != 0)
      {
        // Characters skip the attributes read, so other kinds walking here need attributes
        // allocated.
        if ((!isCharacter()) && (this.attributes[1] != 0) && (this.attributes[1] != 1))
          walkFrame = -1;
      }
      else if ((isCharacter()) || (this.attributes[1] == 0))
        walkFrame = 0;
      else if (this.attributes[1] == 1)
        walkFrame = 0;
      else
        walkFrame = -1;
      if (walkFrame >= 0)
        this.sprite.setFrame(walkFrame, -1);
      this.pathState[5] = this.pathState[4];
    }
  }

  /**
   * Sets the cell without touching the grid registry. The next notifyPositionChanged call
   * re-registers if the cell differs from the last reported one.
   */
  public final void setGridPosition(int gridX, int gridY)
  {
    this.gridX = gridX;
    this.gridY = gridY;
  }

  /**
   * The attribute accessors index attributes directly, so the array must be allocated and long
   * enough. Index 8 exists only in the 9-slot array from createFromSpawn.
   */
  public final void setAttribute6(int value)
  {
    this.attributes[6] = value;
  }

  public final void setAttribute0(int value)
  {
    this.attributes[0] = value;
  }

  public final void setAttribute5(int value)
  {
    this.attributes[5] = value;
  }

  public final void setAttribute1(int value)
  {
    this.attributes[1] = value;
  }

  public final void setAttribute2(int value)
  {
    this.attributes[2] = value;
  }

  public final void setAttribute3(int value)
  {
    this.attributes[3] = value;
  }

  public final void setVariant(int variant)
  {
    this.variant = variant;
  }

  public final void setAttribute4(int value)
  {
    this.attributes[4] = value;
  }

  public final void setAttribute7(int value)
  {
    this.attributes[7] = value;
  }

  public final void setAttribute8(int value)
  {
    this.attributes[8] = value;
  }

  /**
   * Requires pathState. followPath acts on 1 and 2, and stopPath ignores 0.
   */
  public final void setPathMode(int mode)
  {
    this.pathState[0] = mode;
  }

  /**
   * If the current cell lies outside the grid, the entity is snapped to that cell's pixel position
   * and the request ends with mode 2. Requesting the current cell also ends in mode 2, as does a
   * path of fewer than 2 nodes. Otherwise the path finder, created on first need, searches from
   * the current cell with the blocking mask for this kind and the initial direction toward the
   * target.
   */
  public final void startPathTo(int cellX, int cellY)
  {
    if ((this.gridX < 0) || (this.gridX >= DisplayBridge.gridWidth) || (this.gridY < 0) || (this.gridY >= DisplayBridge.gridHeight))
    {
      this.posX = DisplayBridge.gridToPixelX(this.gridX, this.gridY);
      this.posY = DisplayBridge.gridToPixelY(this.gridX, this.gridY);
      notifyPositionChanged();
      this.pathState[0] = 2;
      return;
    }
    this.pathState[9] = cellX;
    this.pathState[10] = cellY;
    if (DisplayBridge.pathFinder == null)
      DisplayBridge.createPathFinder();
    if ((cellX == this.gridX) && (cellY == this.gridY))
    {
      this.pathState[0] = 2;
      return;
    }
    DisplayBridge.pathFinder.blockedFlag = DisplayBridge.getPathMask(this.kind);
    DisplayBridge.pathFinder.findPath(this.gridX, this.gridY, directionTo(cellX, cellY), cellX, cellY);
    short[] nodes = DisplayBridge.pathFinder.pathNodes;
    this.pathState[11] = DisplayBridge.pathFinder.getPathLength();
    if ((nodes == null) || (this.pathState[11] <= 1))
    {
      this.pathState[0] = 2;
      return;
    }
    // The finder's nodes are copied into an array sized to the reported length.
    this.pathNodes = new short[this.pathState[11]];
    for (int i = 0; i < this.pathState[11]; i++)
      this.pathNodes[i] = nodes[i];
    // Walking starts at index length - 2, so the node at the last index is never moved to; with 5
    // nodes the entity visits indices 3, 2, 1 and 0. Both facings are reset so the first step
    // picks a walk frame.
    this.pathState[12] = (this.pathState[11] - 2);
    this.pathState[4] = -1;
    this.pathState[5] = -1;
    this.pathState[8] = 1;
    this.pathState[0] = 1;
    this.pathState[6] = DisplayBridge.gridToPixelX(cellX, cellY);
    this.pathState[7] = DisplayBridge.gridToPixelY(cellX, cellY);
  }

  public final void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public final int getId()
  {
    return this.entityId;
  }

  public final int getType()
  {
    return this.type;
  }

  public final int getLevel()
  {
    return this.level;
  }

  /**
   * Returns whatever is loaded at sheetIndex, without a range or null check.
   */
  public final SpriteSheet getSheet()
  {
    return DisplayBridge.sheets[this.sheetIndex];
  }

  public final int getPosX()
  {
    return this.posX;
  }

  public final int getPosY()
  {
    return this.posY;
  }

  public final SpriteSheet getRenderSheet()
  {
    return DisplayBridge.sheets[this.renderSheetIndex];
  }

  public final int getPivotX()
  {
    return 0;
  }

  public final int getPivotY()
  {
    return 0;
  }

  public final TileLayerPlayer getSprite()
  {
    return this.sprite;
  }

  public final boolean hasSize()
  {
    return (this.width > 0) && (this.height > 0);
  }

  public final boolean isInteractable()
  {
    return false;
  }

  /**
   * True for kinds 2, 118 and 119; for kinds 3 (outside types 12 to 15), 21 and 120 when they have
   * no sprite; and for kinds 121 and 122 without a sprite or with category 14 or 15. It is false
   * otherwise. isOnScreen hands passthrough entities to DisplayBridge.isRectVisible.
   */
  public final boolean isPassthrough()
  {
    boolean passthrough = true;
    switch (this.kind)
    {
    case 1:
      passthrough = false;
      break;
    case 2:
    case 118:
    case 119:
      break;
    case 3:
      if ((this.type != 13) && (this.type != 12) && (this.type != 14) && (this.type != 15))
      {
        if (this.sprite != null)
          passthrough = false;
        break;
      }
      passthrough = false;
      break;
    case 21:
      if (this.sprite != null)
        passthrough = false;
      break;
    case 22:
      passthrough = false;
      break;
    case 29:
      passthrough = false;
      break;
    case 105:
      passthrough = false;
      break;
    case 120:
      if (this.sprite != null)
        passthrough = false;
      break;
    case 121:
    case 122:
      if ((this.sprite != null) && (this.category != 14) && (this.category != 15))
        passthrough = false;
      break;
    case 125:
      passthrough = false;
      break;
    default:
      passthrough = false;
      break;
    }
    return passthrough;
  }

  private boolean hasActionData()
  {
    return this.actionData != null;
  }

  /**
   * Null action data counts as disabled.
   */
  public final boolean isEnabled()
  {
    return (this.actionData != null) && (this.actionData[0] == 1);
  }

  /**
   * Does nothing unless enabled. Otherwise it refreshes tiles for types 13, 401 to 411 and 17, and
   * switches to the active draw index when one is set. For type 12 it marks palette 2 and swaps
   * palette 0 to 2 on the sprite's sequence, which needs a sprite. It does not check the active
   * flag, so a second call repeats the refreshes and the swap.
   */
  public final void activate()
  {
    if (!isEnabled())
      return;
    if (this.type == 13)
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    if (this.actionData[3] >= 0)
    {
      this.drawIndex = this.actionData[3];
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    }
    if (((this.type >= 401) && (this.type <= 411)) || (this.type == 17))
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    if (this.type == 12)
    {
      this.actionData[5] = 2;
      DisplayBridge.swapPalette(getSheet(), this.sprite.sequenceIndex, 0, 2);
    }
    this.actionData[1] = 1;
  }

  /**
   * Undoes activate only when the active flag is set, and works even if the entity was disabled in
   * between. The draw index returns to defaultDrawIndex only when an active draw index exists.
   */
  public final void deactivate()
  {
    if (!hasActionData())
      return;
    if (this.actionData[1] != 1)
      return;
    if (this.type == 13)
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    if (this.actionData[3] >= 0)
    {
      this.drawIndex = this.defaultDrawIndex;
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    }
    if (((this.type >= 401) && (this.type <= 411)) || (this.type == 17))
      DisplayBridge.refreshTile(getSheet(), this.drawIndex, this.posX, this.posY);
    if (this.type == 12)
    {
      this.actionData[5] = -1;
      DisplayBridge.swapPalette(getSheet(), this.sprite.sequenceIndex, 2, 0);
    }
    this.actionData[1] = 0;
  }

  /**
   * Returns -1 when there is no action data.
   */
  public final int getActionValue()
  {
    return hasActionData() ? this.actionData[2] : -1;
  }

  public final int getLinkIndex()
  {
    return -1;
  }

  public final int getAltLinkIndex()
  {
    return -1;
  }

  public final int getAttribute6()
  {
    return this.attributes[6];
  }

  public final int getAttribute0()
  {
    return this.attributes[0];
  }

  public final int getAttribute5()
  {
    return this.attributes[5];
  }

  public final int getAttribute1()
  {
    return this.attributes[1];
  }

  public final int getAttribute2()
  {
    return this.attributes[2];
  }

  public final int getAttribute3()
  {
    return this.attributes[3];
  }

  public final int getVariant()
  {
    return this.variant;
  }

  public final int getAttribute4()
  {
    return this.attributes[4];
  }

  public final int getAttribute7()
  {
    return this.attributes[7];
  }

  public final int getAttribute8()
  {
    return this.attributes[8];
  }

  /**
   * Adds 1199, five for each full hundred of attribute 8, and its remainder below 100. Attribute 8
   * = 203 gives 1199 + 10 + 3 = 1212.
   */
  public final int getComputedSprite()
  {
    int i = this.attributes[8];
    return 1199 + i / 100 * 5 + i % 100;
  }

  /**
   * Compares the type with the first column of specialTypes rows 4 to 13.
   */
  public final boolean isSpecialType()
  {
    return (this.type == DisplayBridge.specialTypes[4][0]) || (this.type == DisplayBridge.specialTypes[5][0]) || (this.type == DisplayBridge.specialTypes[6][0]) || (this.type == DisplayBridge.specialTypes[7][0]) || (this.type == DisplayBridge.specialTypes[8][0]) || (this.type == DisplayBridge.specialTypes[8][0]) || (this.type == DisplayBridge.specialTypes[9][0]) || (this.type == DisplayBridge.specialTypes[10][0]) || (this.type == DisplayBridge.specialTypes[11][0]) || (this.type == DisplayBridge.specialTypes[12][0]) || (this.type == DisplayBridge.specialTypes[13][0]);
  }

  /**
   * Needs pathState, because stopPath reads it. It leaves the entity in mode 0 and state 0;
   * clearPathState does the same.
   */
  public final void resetState()
  {
    stopPath();
    this.state = 0;
  }

  public final boolean isCharacter()
  {
    return this.kind == 124;
  }

  public final boolean isMovingKind()
  {
    return (this.kind == 105) || (this.kind == 123);
  }

  /**
   * Active means enabled and switched on by activate; drawing code uses it to pick frames and
   * palettes.
   */
  private boolean isActive()
  {
    return (isEnabled()) && (this.actionData[1] == 1);
  }

  public final void clearPathState()
  {
    stopPath();
    this.state = 0;
  }

  /**
   * Ends any path at once: the idle frame is restored, facings are cleared, nodes are released
   * when held and the mode is set to 0. Unlike the mode 2 route through followPath, this does not
   * turn camera following off for type 1.
   */
  public final void stopPath()
  {
    if (this.pathState[0] == 0)
      return;
    setFrameFromAction(this.direction);
    this.pathState[4] = -1;
    this.pathState[5] = this.pathState[4];
    if (this.pathState[8] == 1)
    {
      this.pathState[8] = 0;
      this.pathNodes = null;
    }
    this.pathState[0] = 0;
  }

  /**
   * Picks the idle frame for a facing, using the same two heading groups as moveAlongPath. The
   * second group gives 8 for characters or attribute 1 of 0, and 3 for attribute 1 of 1; the first
   * group gives 9 and 2 in the same cases; other values give -1. Example: outside game mode 15
   * stage 2, a character facing 3 gets 9 and facing 2 gets 8.
   */
  public final int getFrameForDirection(int direction)
  {
    int altGrouping = 0;
    if (DisplayBridge.gameMode == 15)
    {
      if (DisplayBridge.stageIndex == 2)
        altGrouping = 1;
      else
        altGrouping = 0;
    }
    else
      altGrouping = 0;
    int secondGroup;
    if (altGrouping != 0)
      switch (direction)
      {
      case 0:
      case 3:
      case 4:
      case 5:
        secondGroup = 0;
        break;
      default:
        secondGroup = 1;
      }
    else
      switch (direction)
      {
      case 0:
      case 3:
      case 5:
      case 7:
        secondGroup = 0;
        break;
      default:
        secondGroup = 1;
      }
    if (secondGroup != 0)
    {
      if ((!isCharacter()) && (this.attributes[1] != 0))
      {
        if (this.attributes[1] == 1)
          return 3;
      }
      else
        return 8;
    }
    else if ((!isCharacter()) && (this.attributes[1] != 0))
    {
      if (this.attributes[1] == 1)
        return 2;
    }
    else
      return 9;
    return -1;
  }

  /**
   * Fills and returns boundsBuffer in world coordinates. A sprite without a running sequence
   * yields null even if drawIndex is set, as does having neither a sprite nor a draw index. Moving
   * kinds and the character use the raw part bounds and add the marker rectangle from drawBounds;
   * sub-sprites with a running sequence are merged in too.
   */
  public final int[] computeBounds()
  {
    if (this.sprite != null)
    {
      if (this.sprite.sequenceIndex >= 0)
      {
        if ((!isMovingKind()) && (this.kind != 124))
          this.sprite.source.getAnimFrameRect(boundsBuffer, this.sprite.sequenceIndex, this.sprite.frameIndex, this.posX, this.posY, 0);
        else
          this.sprite.source.getPartBoundsRaw(boundsBuffer, this.sprite.sequenceIndex, this.sprite.frameIndex, this.posX, this.posY, 0);
        if (this.subSprites != null)
          for (int i = 0; i < this.subSprites.length; i++)
            if ((this.subSprites[i] != null) && (this.subSprites[i].sequenceIndex >= 0))
            {
              this.subSprites[i].source.getAnimFrameRect(DisplayBridge.tempRect, this.subSprites[i].sequenceIndex, this.subSprites[i].frameIndex, this.posX, this.posY, 0);
              DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
            }
        if ((isMovingKind()) || (this.kind == 124))
        {
          drawBounds(DisplayBridge.tempRect);
          DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
        }
        return boundsBuffer;
      }
    }
    else if (this.drawIndex >= 0)
    {
      // The two boolean flags passed to getFrameRect are false for static kinds and true for
      // movers.
      if ((!isMovingKind()) && (this.kind != 124))
        getSheet().getFrameRect(boundsBuffer, this.drawIndex, this.posX, this.posY, 0, false, false);
      else
        getSheet().getFrameRect(boundsBuffer, this.drawIndex, this.posX, this.posY, 0, true, true);
      if ((!isMovingKind()) && (this.kind != 124))
      {
        // tiled entities cover the whole repeated area
        if ((this.kind == 118) && ((this.attributes[0] > 1) || (this.attributes[1] > 1)))
        {
          // The first copy's rectangle is saved in baseRect, then the copies at the last row, the
          // last column and both are merged; those corners bound the whole grid. Example: 3 rows
          // stepping (0,16) and 2 columns stepping (32,0) add offsets (0,32), (32,0) and (32,32).
          DisplayBridge.baseRect[0] = boundsBuffer[0];
          DisplayBridge.baseRect[1] = boundsBuffer[1];
          DisplayBridge.baseRect[2] = boundsBuffer[2];
          DisplayBridge.baseRect[3] = boundsBuffer[3];
          DisplayBridge.tempRect[0] = (DisplayBridge.baseRect[0] + (this.attributes[0] - 1) * this.attributes[2]);
          DisplayBridge.tempRect[1] = (DisplayBridge.baseRect[1] + (this.attributes[0] - 1) * this.attributes[3]);
          DisplayBridge.tempRect[2] = (DisplayBridge.baseRect[2] + (this.attributes[0] - 1) * this.attributes[2]);
          DisplayBridge.tempRect[3] = (DisplayBridge.baseRect[3] + (this.attributes[0] - 1) * this.attributes[3]);
          DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
          DisplayBridge.tempRect[0] = (DisplayBridge.baseRect[0] + (this.attributes[1] - 1) * this.attributes[4]);
          DisplayBridge.tempRect[1] = (DisplayBridge.baseRect[1] + (this.attributes[1] - 1) * this.attributes[5]);
          DisplayBridge.tempRect[2] = (DisplayBridge.baseRect[2] + (this.attributes[1] - 1) * this.attributes[4]);
          DisplayBridge.tempRect[3] = (DisplayBridge.baseRect[3] + (this.attributes[1] - 1) * this.attributes[5]);
          DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
          DisplayBridge.tempRect[0] = (DisplayBridge.baseRect[0] + (this.attributes[0] - 1) * this.attributes[2] + (this.attributes[1] - 1) * this.attributes[4]);
          DisplayBridge.tempRect[1] = (DisplayBridge.baseRect[1] + (this.attributes[0] - 1) * this.attributes[3] + (this.attributes[1] - 1) * this.attributes[5]);
          DisplayBridge.tempRect[2] = (DisplayBridge.baseRect[2] + (this.attributes[0] - 1) * this.attributes[2] + (this.attributes[1] - 1) * this.attributes[4]);
          DisplayBridge.tempRect[3] = (DisplayBridge.baseRect[3] + (this.attributes[0] - 1) * this.attributes[3] + (this.attributes[1] - 1) * this.attributes[5]);
          DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
        }
      }
      else
      {
        drawBounds(DisplayBridge.tempRect);
        DisplayBridge.unionRect(boundsBuffer, DisplayBridge.tempRect);
      }
      return boundsBuffer;
    }
    return null;
  }

  /**
   * Uses the same frame that drawMarker paints, at the entity's world position.
   */
  private void drawBounds(int[] rect)
  {
    DisplayBridge.sheets[59].getFrameRect(rect, 1, this.posX, this.posY, 0, false, false);
  }

  /**
   * Walks each list from head to tail, reading the successor first so the walk continues if the
   * current entity is unlinked while being processed. Sprites and sub-sprites advance by
   * GLLib.frameTime before the kind logic runs.
   */
  public static void updateAll()
  {
    for (int i = 0; i < 4; i++)
    {
      MapEntity next;
      for (MapEntity localMapEntity = listHeads[i]; localMapEntity != null; localMapEntity = next)
      {
        next = localMapEntity.nextInList;
        if (localMapEntity.sprite != null)
          localMapEntity.sprite.advanceFrame(GLLib.frameTime);
        if (localMapEntity.subSprites != null)
          for (int m = 0; m < localMapEntity.subSprites.length; m++)
            if (localMapEntity.subSprites[m] != null)
              localMapEntity.subSprites[m].advanceFrame(GLLib.frameTime);
        switch (localMapEntity.kind)
        {
        case 1:
        case 124:
          // Kinds 1 and 124 walk and restore an idle frame only in state 0. They need a sprite,
          // because isSequenceDone is called on it.
          if (localMapEntity.state == 0)
          {
            localMapEntity.followPath();
            if (localMapEntity.sprite.isSequenceDone())
            {
              int n = localMapEntity.getFrameForDirection(localMapEntity.direction);
              if (n >= 0)
                localMapEntity.sprite.setFrame(n, -1);
            }
          }
          break;
        case 105:
        case 123:
          if (localMapEntity.state == 0)
          {
            localMapEntity.idleTimer += GLLib.frameTime;
            // The selected entity, while a selection is active, neither wanders nor starts idle
            // animations.
            if ((!DisplayBridge.selectionActive) || (DisplayBridge.selectedEntity != localMapEntity))
            {
              // The roll is out of 1000. Below 30, or below 50 when attribute 1 is 1, it starts a
              // wander attempt, which is tried only by walkers that hasPath allows.
              int roll = GLLib.random(0, 1000);
              int chance = 30;
              if (localMapEntity.attributes[1] == 1)
                chance = 50;
              if (roll < chance)
              {
                // wander to a random free cell
                if (localMapEntity.hasPath())
                {
                  boolean started = false;
                  if ((DisplayBridge.gridWidth > 0) && (DisplayBridge.gridHeight > 0))
                  {
                    // The target cell is random within the grid and must not be blocked under kind
                    // 123's mask. State 1 is set only if startPathTo actually began moving.
                    int cellX = GLLib.random(0, DisplayBridge.gridWidth);
                    int cellY = GLLib.random(0, DisplayBridge.gridHeight);
                    if (!DisplayBridge.isCellBlocked(cellX, cellY, DisplayBridge.getPathMask(123)))
                    {
                      localMapEntity.startPathTo(cellX, cellY);
                      started = localMapEntity.pathState[0] == 1;
                    }
                  }
                  if (started)
                    localMapEntity.state = 1;
                }
              }
              else if ((localMapEntity.idleTimer >= 2000) && (roll < 300) && (localMapEntity.attributes[1] == 0))
              {
                // play an idle animation
                int n;
                // Reached only for attribute 1 of 0, after 2000 ms idle, and for rolls from the
                // wander threshold up to 299. Facings 0, 3, 5 and 7 pick 15 or 17 evenly, and
                // facings 1, 2, 4 and 6 pick 14 or 16.
                switch (localMapEntity.direction)
                {
                case 0:
                case 3:
                case 5:
                case 7:
                  if ((localMapEntity.isCharacter()) || (localMapEntity.attributes[1] == 0))
                  {
                    if (GLLib.random(0, 100) < 50)
                      n = 15;
                    else
                      n = 17;
                  }
                  else if (localMapEntity.attributes[1] == 1)
                    n = 2;
                  else
                    n = -1;
                  break;
                case 1:
                case 2:
                case 4:
                case 6:
                  if ((localMapEntity.isCharacter()) || (localMapEntity.attributes[1] == 0))
                  {
                    if (GLLib.random(0, 100) < 50)
                      n = 14;
                    else
                      n = 16;
                  }
                  else if (localMapEntity.attributes[1] == 1)
                    n = 3;
                  else
                    n = -1;
                  break;
                default:
                  n = -1;
                  break;
                }
                if (n >= 0)
                {
                  // The frame is set with second argument 1, and state 2 then waits for
                  // isSequenceDone before returning to idle.
                  localMapEntity.sprite.setFrame(n, 1);
                  localMapEntity.state = 2;
                  localMapEntity.idleTimer = 0;
                }
              }
            }
            // In state 0, a finished sequence is replaced by the idle frame for the current
            // facing.
            if ((localMapEntity.state == 0) && (localMapEntity.sprite.isSequenceDone()))
            {
              int n = localMapEntity.getFrameForDirection(localMapEntity.direction);
              if (n >= 0)
                localMapEntity.sprite.setFrame(n, -1);
            }
            break;
          }
          if (localMapEntity.state == 1)
          {
            // Wandering ends when moveAlongPath reports mode 2.
            localMapEntity.followPath();
            if (localMapEntity.pathState[0] == 2)
              localMapEntity.state = 0;
            break;
          }
          if (localMapEntity.state == 2)
          {
            if (localMapEntity.sprite.isSequenceDone())
            {
              localMapEntity.state = 0;
              int n = localMapEntity.getFrameForDirection(localMapEntity.direction);
              if (n >= 0)
                localMapEntity.sprite.setFrame(n, -1);
            }
            break;
          }
          // State 3 restores the idle frame after each finished sequence but never leaves state 3
          // by itself.
          if (localMapEntity.state == 3)
          {
            if (localMapEntity.sprite.isSequenceDone())
            {
              int n = localMapEntity.getFrameForDirection(localMapEntity.direction);
              if (n >= 0)
                localMapEntity.sprite.setFrame(n, -1);
            }
            break;
          }
          // State 4 keeps following the path with no transition here.
          if (localMapEntity.state == 4)
            localMapEntity.followPath();
          break;
        default:
          break;
        }
        // Screen coordinates are computed after movement, so tick draws this frame's position.
        localMapEntity.drawX = (localMapEntity.posX - DisplayBridge.cameraX);
        localMapEntity.drawY = (localMapEntity.posY - DisplayBridge.cameraY);
      }
    }
  }

  /**
   * Unlinks each head until every list is empty; the entities themselves are not otherwise reset.
   */
  public static void removeAll()
  {
    for (int i = 0; i < 4; i++)
      while (listHeads[i] != null)
        listHeads[i].removeFromList();
  }

  /**
   * Places the cursor on the head of the first non-empty list. With all lists empty the index
   * stays -1 and isIterationDone reports true.
   */
  public static void resetIteration()
  {
    currentListIndex = -1;
    currentEntity = null;
    for (int i = 0; i < listHeads.length; i++)
      if (listHeads[i] != null)
      {
        currentListIndex = i;
        currentEntity = listHeads[i];
        return;
      }
  }

  /**
   * True when the cursor index is out of range or no entity remains.
   */
  public static boolean isIterationDone()
  {
    return (currentListIndex < 0) || (currentListIndex >= listHeads.length) || (currentEntity == null);
  }

  /**
   * Precondition: currentEntity is non-null. At the end of a list it moves to the head of the next
   * non-empty list; when none remains, currentEntity stays null and the iteration ends.
   */
  private static void advanceIteration()
  {
    currentEntity = currentEntity.nextInList;
    if (currentEntity == null)
    {
      int i = currentListIndex + 1;
      currentListIndex = i;
      for (; i < listHeads.length; i++)
      {
        if (listHeads[i] != null)
        {
          currentListIndex = i;
          currentEntity = listHeads[i];
          return;
        }
      }
    }
  }

  /**
   * The list's head or tail pointer is updated when the entity is at either end, and its own links
   * and slot are cleared afterward.
   */
  public final void removeFromList()
  {
    if (this.prevInList != null)
      this.prevInList.nextInList = this.nextInList;
    else
      listHeads[this.listSlot] = this.nextInList;
    if (this.nextInList != null)
      this.nextInList.prevInList = this.prevInList;
    else
      listTails[this.listSlot] = this.prevInList;
    this.listSlot = -1;
    this.nextInList = null;
    this.prevInList = null;
  }

  /**
   * Draws to GLLib.graphics at drawX and drawY, except kind 118, which subtracts the camera
   * itself. A hidden entity draws nothing unless it is type 15 with id 0 and some objective of the
   * current stage is in state 7, which also unhides it for good.
   */
  public final void tick()
  {
    if (this.hidden)
    {
      boolean revealed = false;
      if (this.type == 15)
        for (int objective = 0; objective < DisplayBridge.objectiveCounts[DisplayBridge.stageIndex]; objective++)
        {
          if ((this.entityId == 0) && (DisplayBridge.objectiveStates[DisplayBridge.stageIndex][objective] == 7))
          {
            revealed = true;
            this.hidden = false;
          }
        }
      if (!revealed)
        return;
    }
    switch (this.kind)
    {
    case 22:
      if (!this.hidden)
      {
        if (this.sprite != null)
        {
          DisplayBridge.placeSprite(this.sprite, this.drawX, this.drawY);
          this.sprite.paint();
          break;
        }
        // Exceptions from drawFrame are caught and passed to handleDrawError, so they do not
        // propagate out of tick.
        if (this.drawIndex >= 0)
          try
          {
            getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
          }
          catch (Exception e)
          {
            DisplayBridge.handleDrawError();
          }
      }
      break;
    case 118:
      if (this.drawIndex >= 0)
      {
        // Tiles cover attributes[0] rows by attributes[1] columns. Row r, column c is drawn at the
        // position plus r * (attr2, attr3) plus c * (attr4, attr5).
        int rowX = this.posX;
        int rowY = this.posY;
        for (int row = 0; row < this.attributes[0]; row++)
        {
          int tileY = rowY;
          int tileX = rowX;
          for (int column = 0; column < this.attributes[1]; column++)
          {
            getSheet().drawFrame(GLLib.graphics, this.drawIndex, tileX - DisplayBridge.cameraX, tileY - DisplayBridge.cameraY, 0);
            tileX += this.attributes[4];
            tileY += this.attributes[5];
          }
          rowX += this.attributes[2];
          rowY += this.attributes[3];
        }
      }
      break;
    case 119:
    case 120:
      if (this.drawIndex >= 0)
        getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
      break;
    case 121:
      boolean visible = true;
      // A type 13 entity that is enabled but not active is not drawn.
      if ((this.type == 13) && (isEnabled()) && (!isActive()))
        visible = false;
      // For types 401 to 411 and type 17, the draw index is re-chosen each frame: first the
      // alternate index, then the active index, then the default when enabled but inactive;
      // otherwise it keeps its value.
      if ((this.type >= 401) && (this.type <= 411))
        if (DisplayBridge.useAltFrame(this))
          this.drawIndex = this.altDrawIndex;
        else if (DisplayBridge.useActionFrame(this))
          this.drawIndex = this.actionData[3];
        else if ((isEnabled()) && (!isActive()))
          this.drawIndex = this.defaultDrawIndex;
      if (this.type == 17)
        if (DisplayBridge.useAltFrameGlobal())
          this.drawIndex = this.altDrawIndex;
        else if (DisplayBridge.useActionFrameGlobal())
          this.drawIndex = this.actionData[3];
        else if ((isEnabled()) && (!isActive()))
          this.drawIndex = this.defaultDrawIndex;
      int savedPalette;
      if (this.sprite != null)
      {
        if (visible)
        {
          savedPalette = -1;
          // The active palette is selected only around this draw and the previous one is restored
          // after, since the sheet object can be drawn by other entities too.
          if ((isActive()) && (this.actionData[5] >= 0))
          {
            savedPalette = this.sprite.source.getActivePalette();
            this.sprite.source.selectPalette(this.actionData[5]);
          }
          this.sprite.positionX = this.drawX;
          this.sprite.positionY = this.drawY;
          this.sprite.paint();
          if ((isActive()) && (this.actionData[5] >= 0))
            this.sprite.source.selectPalette(savedPalette);
        }
      }
      else if ((this.drawIndex >= 0) && (visible))
      {
        savedPalette = -1;
        if ((isActive()) && (this.actionData[5] >= 0))
        {
          savedPalette = getSheet().getActivePalette();
          getSheet().selectPalette(this.actionData[5]);
        }
        getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
        if ((isActive()) && (this.actionData[5] >= 0))
          getSheet().selectPalette(savedPalette);
      }
      break;
    case 122:
      boolean shown = true;
      if ((this.type == 13) && (isEnabled()) && (!isActive()))
        shown = false;
      if (this.sprite != null)
      {
        if (shown)
        {
          this.sprite.positionX = this.drawX;
          this.sprite.positionY = this.drawY;
          this.sprite.paint();
        }
      }
      else if ((this.drawIndex >= 0) && (shown))
        getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
      break;
    case 129:
      boolean drawable = true;
      if ((this.type == 13) && (isEnabled()) && (!isActive()))
        drawable = false;
      if (this.sprite != null)
      {
        if (drawable)
        {
          this.sprite.positionX = this.drawX;
          this.sprite.positionY = this.drawY;
          this.sprite.paint();
        }
      }
      else if ((this.drawIndex >= 0) && (drawable))
        getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
      break;
    case 123:
      if ((DisplayBridge.renderMode == 1) || (this.sprite == null))
        break;
      // In game mode 16, an entity with attribute 1 of 1 is skipped entirely, sprite included,
      // unless markerVisible is set; when drawn, its marker sits 10 pixels higher.
      if (this.attributes[1] == 1)
      {
        if ((DisplayBridge.gameMode == 16) && (!DisplayBridge.markerVisible))
          break;
        drawMarker(this.drawX, this.drawY - 10);
      }
      else
      {
        drawMarker(this.drawX, this.drawY);
      }
      DisplayBridge.placeSprite(this.sprite, this.drawX, this.drawY);
      this.sprite.paint();
      break;
    case 124:
      if ((DisplayBridge.renderMode == 1) || (this.sprite == null))
        break;
      // Painted bottom to top: the marker, then the sub-sprites, then the main sprite.
      drawMarker(this.drawX, this.drawY);
      if (this.subSprites != null)
        for (int j = 0; j < this.subSprites.length; j++)
          if (this.subSprites[j] != null)
          {
            this.subSprites[j].positionX = this.drawX;
            this.subSprites[j].positionY = this.drawY;
            this.subSprites[j].paint();
          }
      DisplayBridge.placeSprite(this.sprite, this.drawX, this.drawY);
      this.sprite.paint();
      break;
    case 125:
      // Only on-screen entities draw. In game mode 16, each stage objective whose entity type
      // equals attribute 0 and whose state is 7 is completed, so drawing acts as the trigger.
      if (!isOnScreen())
        break;
      if (this.drawIndex >= 0)
        getSheet().drawFrame(GLLib.graphics, this.drawIndex, this.drawX, this.drawY, 0);
      if (DisplayBridge.gameMode == 16)
        for (int j = 0; j < DisplayBridge.objectiveCounts[DisplayBridge.stageIndex]; j++)
          if ((DisplayBridge.objectiveEntities[j].type == this.attributes[0]) && (DisplayBridge.objectiveStates[DisplayBridge.stageIndex][j] == 7))
            DisplayBridge.completeObjective(j);
      break;
    }
  }

  /**
   * Paints static kinds onto tile layer 0 at world coordinates rather than screen coordinates.
   * Hidden entities are skipped with no reveal check, and kinds 123, 124 and 129 are not drawn
   * here.
   */
  public final void render()
  {
    if (this.hidden)
      return;
    switch (this.kind)
    {
    case 22:
      if (this.drawIndex >= 0)
        TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, this.posX, this.posY, 0, false);
      break;
    case 119:
    case 120:
      if (this.drawIndex >= 0)
        TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, this.posX, this.posY, 0, false);
      break;
    case 118:
      if (this.drawIndex >= 0)
      {
        int rowX = this.posX;
        int rowY = this.posY;
        for (int row = 0; row < this.attributes[0]; row++)
        {
          int tileX = rowX;
          int tileY = rowY;
          for (int column = 0; column < this.attributes[1]; column++)
          {
            TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, tileX, tileY, 0, false);
            tileX += this.attributes[4];
            tileY += this.attributes[5];
          }
          rowX += this.attributes[2];
          rowY += this.attributes[3];
        }
      }
      break;
    case 121:
      boolean visible = true;
      if ((this.type == 13) && (isEnabled()) && (!isActive()))
        visible = false;
      if ((this.type >= 401) && (this.type <= 411))
        if (DisplayBridge.useAltFrame(this))
          this.drawIndex = this.altDrawIndex;
        else if (DisplayBridge.useActionFrame(this))
          this.drawIndex = this.actionData[3];
        else if ((isEnabled()) && (!isActive()))
          this.drawIndex = this.defaultDrawIndex;
      if (this.type == 17)
        if (DisplayBridge.useAltFrameGlobal())
          this.drawIndex = this.altDrawIndex;
        else if (DisplayBridge.useActionFrameGlobal())
          this.drawIndex = this.actionData[3];
        else if ((isEnabled()) && (!isActive()))
          this.drawIndex = this.defaultDrawIndex;
      // Same palette save and restore as tick, around the layer draw.
      if ((visible) && (this.drawIndex >= 0))
      {
        int i = -1;
        if ((isActive()) && (this.actionData[5] >= 0))
        {
          i = getSheet().getActivePalette();
          getSheet().selectPalette(this.actionData[5]);
        }
        TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, this.posX, this.posY, 0, false);
        if ((isActive()) && (this.actionData[5] >= 0))
          getSheet().selectPalette(i);
      }
      break;
    case 122:
      if (this.drawIndex >= 0)
        TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, this.posX, this.posY, 0, false);
      break;
    case 125:
      // Runs the same objective completion as tick when the entity is on screen.
      if (!isOnScreen())
        break;
      if (this.drawIndex >= 0)
        TileLayerPlayer.drawSpriteOnLayer(0, getSheet(), this.drawIndex, this.posX, this.posY, 0, false);
      if (DisplayBridge.gameMode == 16)
        for (int j = 0; j < DisplayBridge.objectiveCounts[DisplayBridge.stageIndex]; j++)
          if ((DisplayBridge.objectiveEntities[j].type == this.attributes[0]) && (DisplayBridge.objectiveStates[DisplayBridge.stageIndex][j] == 7))
            DisplayBridge.completeObjective(j);
      break;
    }
  }

  /**
   * Applies the same view test as isRectOnScreen to computeBounds, except that with scroll layers
   * passthrough entities defer to DisplayBridge.isRectVisible. No bounds means not visible.
   */
  public final boolean isOnScreen()
  {
    int[] bounds = computeBounds();
    if (bounds != null)
    {
      int left;
      int top;
      int bottom;
      int right;
      if (DisplayBridge.scrollLayerCount > 0)
      {
        if (isPassthrough())
          return DisplayBridge.isRectVisible(bounds);
        left = TileLayerPlayer.layerAttributes[0][13];
        top = TileLayerPlayer.getLayerY(0);
        right = GLLib.getScreenWidth() + TileLayerPlayer.layerAttributes[0][13];
        bottom = TileLayerPlayer.getLayerY(0) + GLLib.getScreenHeight();
      }
      else
      {
        right = GLLib.getScreenWidth();
        bottom = GLLib.getScreenHeight();
        left = 0;
        top = 0;
      }
      if ((bounds[0] <= right) && (bounds[1] <= bottom) && (bounds[2] >= left) && (bounds[3] >= top))
        return true;
    }
    return false;
  }

  /**
   * Reapplies fields 0 and 2 to 7 of a createSimple-style record; the id and list membership stay
   * as they were. A new sprite is built only when the frame is not -1 and the sheet index is valid
   * and loaded; otherwise the old sprite is kept.
   */
  public final void restore(short[] paramArrayOfShort)
  {
    if (paramArrayOfShort == null)
      return;
    this.kind = paramArrayOfShort[0];
    this.posX = paramArrayOfShort[2];
    this.posY = paramArrayOfShort[3];
    this.sheetIndex = paramArrayOfShort[4];
    this.drawIndex = paramArrayOfShort[6];
    this.frameIndex = paramArrayOfShort[5];
    this.type = paramArrayOfShort[7];
    if ((this.frameIndex == -1) || (DisplayBridge.sheets == null) || (this.sheetIndex < 0) || (this.sheetIndex >= DisplayBridge.sheets.length))
      return;
    SpriteSheet sheet = DisplayBridge.sheets[this.sheetIndex];
    if (sheet == null)
      return;
    this.sprite = new TileLayerPlayer(sheet, this.posX, this.posY);
    if (this.sprite == null)
      return;
    // The frame is set with second argument 1, unlike the -1 the factories pass.
    this.sprite.setFrame(this.frameIndex, 1);
  }

  /**
   * updateAll interprets the value as described at the state field; unknown values leave kinds 105
   * and 123 untouched.
   */
  public final void setState(int state)
  {
    this.state = state;
  }
}
