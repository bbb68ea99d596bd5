/*
 * Base behaviour for an animated game character: per-actor state, 21 stat meters, script stepping,
 * collision against the tile map and wall rectangles, and drawing from frame tables with optional
 * trailing shadows. Each frame, tick calls the subclass hooks isAnimationDone, advanceScript and
 * onActionEvent, then scrolls the camera while a trigger point is set. Movement code proposes
 * nextX/nextY, and isBlocked, isWallAhead, standOn, hangOn and climbOn clamp them against tiles
 * from Sprite.game.tileAt, using hit box sizes from DataTables indexed by the current action dir.
 * paint draws recorded history shadows before the live sprite, and paintSprite records each drawn
 * state into the history buffers that paintHistory reads.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.organ.SwitchInfo;

public abstract class Actor extends Sprite {

  /**
   * tick counts this up each call while it is nonzero and zeroes it and waitLimit once it passes
   * waitLimit.
   */
  short waitCount;
  short waitLimit;
  short prevStance;

  /**
   * While this is -1, tick does nothing; scheduleState sets it.
   */
  short scriptIndex;

  /**
   * The platform carrying this actor; attachCarrier and drop keep it and the platform's listener
   * in step.
   */
  Platform controller;
  short[] command;
  /**
   * While either trigger coordinate differs from -1, every tick adds scrollDX and scrollDY to the
   * camera.
   */
  short triggerX;
  short triggerY;
  short scrollDX;
  short scrollDY;
  static boolean paused;
  /**
   * Bit 0 picks the drawing side (facedValue gives +amount when it is 1); setActionDir keeps bit 1
   * and replaces bit 0.
   */
  public int facing;
  byte phase;
  byte subState;
  boolean active;
  boolean flagged;
  /**
   * When true, getSpriteRect returns null for every actor.
   */
  static boolean frozen = false;
  byte stunned;
  byte actorType;
  short mark;
  int animTick;
  boolean hitFlag;
  boolean enabled;

  @Override
  public abstract void update();

  @Override
  public void paint(Graphics g) {
    // Shadows are painted first so the live sprite covers them.
    if (keepHistory && dir != 0) {
      paintShadows(g);
    }
    paintSprite(g);
  }

  abstract void advanceScript();

  abstract void onActionEvent(int step);

  abstract boolean isAnimationDone();

  abstract void setAction(byte newState);

  public final int[] getBounds() {
    return null;
  }

  /**
   * One meter per propTable row; the array starts with null slots, so each Meter must be stored
   * before initStats or any stat call reads it.
   */
  Meter[] stats;
  // Each row: {id, value, max}
  static final short[][] propTable = {
    {0, 500, 500}, {1, 100, 100}, {2, 1, 11}, {3, 4, 50}, {4, 4, 100}, {5, 0, 9999}, {6, 0, 9999}, {7, 1, 100}, {8, 0, 4}, {9, 0, 0}, {10, 0, 0}, {11, 0, 0}, {12, 0, 0}, {13, 0, 0}, {14, 0, 0}, {15, 0, 0}, {16, 0, 0}, {17, 0, 0}, {18, 0, 0}, {19, 20, 20}, {20, 0, 9999}};

  /**
   * The -1 trigger values keep tick from scrolling the camera until a target is set.
   */
  Actor() {
    controller = null;

    command = null;
    triggerX = -1;
    triggerY = -1;

    stats = new Meter[21];

    prevStance = -1;

    frameIndex = 0;
    active = true;
    visible = true;
    alive = true;
  }

  /**
   * The hooks run in order, so onActionEvent sees the step that advanceScript may just have moved
   * to. For the wait counter, with waitLimit 3 and waitCount 1 the comparisons see 1, 2 and 3, and
   * the fourth call (4 > 3) zeroes both fields.
   */
  final void tick() {
    if (scriptIndex == -1) {
      return;
    }

    boolean animDone = isAnimationDone();
    if (animDone) {
      advanceScript();
    }
    onActionEvent(scriptStep);

    if (waitCount != 0 && (waitCount++) > waitLimit) {
      waitCount = 0;
      waitLimit = 0;
    }

    // Scroll the camera while a pending target is set
    if (triggerX != -1 || triggerY != -1) {
      // The previous camera position is saved before the deltas are added, so readers can tell how
      // far the camera moved this tick.
      Sprite.game.prevCameraX = Sprite.game.cameraX2;
      Sprite.game.prevCameraY = Sprite.game.cameraY2;
      Sprite.game.cameraX2 += scrollDX;
      Sprite.game.cameraY2 += scrollDY;
    }
  }

  /**
   * Copies row i into meter i: column 0 goes into limit, which the default case of applyEffect
   * matches, and columns 1 and 2 into value and max. For example, row {0, 500, 500} gives meter 0
   * the value 500 and the max 500.
   */
  final void initStats() {
    for (int i = 0; i < propTable.length; i++) {
      Meter meter = stats[i];
      meter.limit = propTable[i][0];
      meter.value = propTable[i][1];
      meter.max = propTable[i][2];
    }
  }

  /**
   * Tile values -1, -2 and 0 stop horizontal movement, and both branches give the same answer for
   * any sprite.
   */
  static boolean blocksSideways(int tile, Sprite s) {
    if (s instanceof Boss) {
      return tile == -1 || tile == -2 || tile == 0;
    }
    return tile == -1 || tile == -2 || tile == 0;
  }

  /**
   * Phase 0 or 1 maps to action 0; any other phase gives -1.
   */
  final byte landingAction(byte lastState) {
    switch (phase) {
      case 0:
        return 0;
      case 1:
        return 0;
    }
    return -1;
  }

  /**
   * Only sprites of type 12 or 17 are tested, and the first one that passes the edge test returns
   * true. Edges 0 and 1 compare the previous x, less or plus the hit width, with the sprite's left
   * and right sides. Edges 2 and 3 compare the actor's previous top (prevY minus height) with the
   * sprite's top (getY minus getHeight) and with its getY. A null sprite list gives false.
   */
  final boolean canStep(int edge) {
    byte roleHeight;
    byte hitBoxWidth;
    hitBoxWidth = DataTables.hitSize[stage][dir << 1];
    roleHeight = DataTables.hitSize[stage][(dir << 1) + 1];
    if (Sprite.game.sprites != null) {
      for (int j = 0; j < Sprite.game.sprites.length; j++) {
        if (Sprite.game.sprites[j].getType() != 12 && Sprite.game.sprites[j].getType() != 17) {
          continue;
        }
        switch (edge) {
          case 0:
            if (prevX - hitBoxWidth <= Sprite.game.sprites[j].getX()) {
              return true;
            }
            break;
          case 1:
            if (prevX + hitBoxWidth > Sprite.game.sprites[j].getX() + Sprite.game.sprites[j].getWidth()) {
              return true;
            }
            break;
          case 2:
            if (prevY - roleHeight <= Sprite.game.sprites[j].getY() - Sprite.game.sprites[j].getHeight()) {
              return true;
            }
            break;
          case 3:
            if (prevY - roleHeight >= Sprite.game.sprites[j].getY()) {
              return true;
            }
        }
      }
    }
    return false;
  }

  /**
   * Only the current position moves; nextX and nextY keep their values.
   */
  final void shift(int dx, int dy) {
    x += dx;
    y += dy;
  }

  public int[] getHitBox(boolean flag) {
    // A true flag measures the proposed next position, and false measures the current one.
    int px = flag ? nextX : x;
    int py = flag ? nextY : y;
    // Bit 0 of facing selects the side. With width 20 and hitOffset -10, the left edge is x-10
    // either way, so the box stays centred on x.
    int axisDx = (facing & 1) == 1
        ? DataTables.hitOffset[animSet][dir << 1]
        : -(DataTables.hitSize[animSet][dir << 1] + DataTables.hitOffset[animSet][dir << 1]);
    // The result is {left, top, width, height}. y is the feet, so top is y minus the stance
    // height. hitSize rows hold a width and height pair per stance at [stance*2] and
    // [stance*2+1].
    return new int[]{px + axisDx, py - DataTables.hitSize[animSet][(dir << 1) + 1],
        DataTables.hitSize[animSet][dir << 1], DataTables.hitSize[animSet][(dir << 1) + 1]};
  }

  public final void standOn(int wallX, int wallY, int wallWidth, int wallHeight) {
    // Width plus hit offset is the distance from x to the box edge on that side, e.g. 20 + (-10) =
    // 10, so snapping places x that far from the wall side.
    int offset = DataTables.hitSize[animSet][dir << 1] + DataTables.hitOffset[animSet][dir << 1];
    // A wall one pixel tall is handled by where the feet are: within one pixel of wallY, more than
    // three below it, or else above it. With wallY 100, y 101 takes the first band, y 105 the side
    // push, and y 90 with nextY 104 lands at nextY = y = 101.
    if (wallHeight == 1) {
      if (y - 2 < wallY && y + 2 > wallY) {
        if (nextX < wallX) {
          nextX = x = nextX - offset;
          setAction((byte) 3);
        }
      } else if (y - 3 > wallY) {
        if (prevX <= wallX) {
          nextX = x = wallX - offset;
          velX = 0;
        }
      } else {
        if (nextY > wallY) {
          nextY = y = wallY + 1;
          velY = 0;
          if (dir == 3) {
            setAction((byte) 0);
          }
        }
      }
    } else {
      // Taller walls: a falling actor whose feet are at or above wallY lands just under it. One
      // whose feet are at least 2 px below it and who is moving sideways is pushed out on the side
      // that prevX came from.
      if (velY > 0 && y <= wallY) {
        nextY = y = wallY + 1;
        setAction((byte) 0);
      }
      if (y >= wallY + 2 && velX != 0) {
        if (prevX <= wallX) {
          nextX = x = wallX - offset;
          velX = 0;
        } else {
          nextX = x = wallX + wallWidth + offset;
          velX = 0;
        }
      }
    }
  }

  /**
   * In action 1 the actor is pushed out sideways only when prevY is below the wall's vertical
   * midpoint; if prevX equals wallX it stays put. In action 3 the feet snap onto the top, e.g.
   * wallY 200 and height 40 give y 161, with action 0.
   */
  public final void hangOn(int wallX, int wallY, int wallWidth, int wallHeight) {
    int offset = DataTables.hitSize[stage][dir << 1] + DataTables.hitOffset[stage][dir << 1];
    switch (dir) {
      case 1: {
        if (prevX > wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX + wallWidth + offset;
          velX = 0;
        } else if (prevX < wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX - offset;
          velX = 0;
        }
        break;
      }
      case 3: {
        nextY = y = (wallY - wallHeight) + 1;
        velY = 0;
        setAction((byte) 0);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Same side push as hangOn; landing here with wallY 200 and height 40 gives y 165.
   */
  public final void climbOn(int wallX, int wallY, int wallWidth, int wallHeight) {
    int offset = DataTables.hitSize[stage][dir << 1] + DataTables.hitOffset[stage][dir << 1];
    switch (dir) {
      case 1: {
        if (prevX > wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX + wallWidth + offset;
          velX = 0;
        } else if (prevX < wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX - offset;
          velX = 0;
        }
        break;
      }
      case 3:
      case 4:
      case 11: {
        // This lands 5 px lower than hangOn and also for states 4 and 11.
        nextY = y = (wallY - wallHeight + 5);
        velY = 0;
        setAction((byte) 0);
        break;
      }
      default:
        break;
    }
  }

  /**
   * animTable maps the action to an action list, and frameMap maps frameIndex to a frame rectangle
   * whose offsets are relative to x and y. Facing left mirrors the rectangle about x: offset 5 and
   * width 10 at x 100 give left 105 facing right and 85 (100-5-10) facing left. Missing tables,
   * frozen, or a -1 entry give null.
   */
  final int[] getSpriteRect(int set) {
    if (DataTables.animTable == null || frozen) {
      return null;
    }
    byte actListIndex = DataTables.animTable[set][dir];
    if (actListIndex != -1 && DataTables.frameMap[set][actListIndex][frameIndex] != -1) {
      int[] rect = new int[4];
      byte framesListIndex = DataTables.frameMap[set][actListIndex][frameIndex];
      rect[0] = x + DataTables.frameRects[set][framesListIndex][0];
      rect[1] = y + DataTables.frameRects[set][framesListIndex][1];
      rect[2] = DataTables.frameRects[set][framesListIndex][2];
      rect[3] = DataTables.frameRects[set][framesListIndex][3];
      if ((facing & 1) == 0) {
        rect[0] = x - DataTables.frameRects[set][framesListIndex][0] - rect[2];
      }
      return rect;
    }
    return null;
  }

  /**
   * Same lookup as getSpriteRect, but keyed by animSet and not affected by frozen.
   */
  final int[] getAttackRect() {
    if (DataTables.animTable == null) {
      return null;
    }
    byte actListIndex = DataTables.animTable[animSet][dir];
    if (actListIndex != -1 && DataTables.frameMap[animSet][actListIndex][frameIndex] != -1) {
      int[] rect = new int[4];
      byte framesListIndex = DataTables.frameMap[animSet][actListIndex][frameIndex];
      rect[0] = x + DataTables.frameRects[animSet][framesListIndex][0];
      rect[1] = y + DataTables.frameRects[animSet][framesListIndex][1];
      rect[2] = DataTables.frameRects[animSet][framesListIndex][2];
      rect[3] = DataTables.frameRects[animSet][framesListIndex][3];
      int effectX = x - 15;
      if ((facing & 1) == 0) {
        rect[0] = x - DataTables.frameRects[animSet][framesListIndex][0] - rect[2];
        effectX = x - 205;
      }
      // Type 23 adds an extra hit area in front of itself on its first attack box
      if (animSet == 23 && actListIndex == 0) {
        // The extra 80x60 area is moved from screen to world coordinates by adding the camera
        // offsets and is passed with the value of stat 3.
        Sprite.game.onTouch(new int[]{effectX + Sprite.game.cameraX2, y - 140 + Sprite.game.cameraY2, 80, 60},
            getStatValue(3));
      }
      return rect;
    }
    return null;
  }

  // Tile coordinates of a corner or reference point of the bounding box
  final int[] getPoint(int corner) {
    // On page 3 the current position is used; elsewhere the proposed next position is used.
    int[] box = GameState2.currentPage == 3 ? getHitBox(false) : getHitBox(true);
    int px = 0;
    int py = 0;
    switch (corner) {
      // Corners 0 to 3 are the box's top-left, bottom-left, top-right and bottom-right. The right
      // ones use left+width, one past the box, and the bottom ones use top+height-1, the last row
      // inside.
      case 0:
        px = box[0];
        py = box[1];
        break;
      case 1:
        px = box[0];
        py = box[1] + box[3] - 1;
        break;
      case 2:
        px = box[0] + box[2];
        py = box[1];
        break;
      case 3:
        px = box[0] + box[2];
        py = box[1] + box[3] - 1;
        break;
      // Cases 4 to 7 are points on the x = nextX line: 16 px above the head, the feet, the head,
      // and 16 px above the feet. Any other value converts pixel (0, 0).
      case 4:
        px = nextX;
        py = nextY - DataTables.hitSize[animSet][(dir << 1) + 1] - 16;
        break;
      case 5:
        px = nextX;
        py = nextY;
        break;
      case 6:
        px = nextX;
        py = nextY - DataTables.hitSize[animSet][(dir << 1) + 1];
        break;
      case 7:
        px = nextX;
        py = nextY - 16;
        break;
      default:
        break;
    }
    return new int[]{GameState2.toTileX(px), GameState2.toTileY(py)};
  }

  /**
   * The actor and the platform refer to each other; drop clears both sides and needs a carrier to
   * be attached first.
   */
  final void attachCarrier(Platform controller) {
    this.controller = controller;
    controller.setListener(this);
  }

  final void drop() {
    controller.setListener((Actor) null);
    controller = null;
  }

  final boolean isCarried() {
    if (controller != null) {
      return true;
    }
    return false;
  }

  final byte getDirection(int flag) {
    return (byte) (facing & 1);
  }

  /**
   * orient is ORed into bit 0, so only 0 or 1 leaves the other bits as they were. For the player
   * actor, the game's mirrorX runs after the change.
   */
  final void setActionDir(byte lastFacing, byte orient) {
    facing = (byte) (facing & 2);
    facing = (byte) (facing | orient);
    if (equals(Sprite.game.player)) {
      Sprite.game.mirrorX();
    }
  }

  /**
   * Direction 0 checks sideways movement and 1 checks vertical; anything else gives false. Each
   * check clamps nextX or nextY against the first blocking tile found.
   */
  boolean isBlocked(int direction) {
    int offset;
    int top;
    int row;

    if (direction != 0) {
      if (direction == 1) {
        // Falling or resting scans tile rows from the current feet row to the row below the next
        // feet. A blocking tile puts the feet on its top, e.g. row 7 gives nextY 112.
        if (velY >= 0) {
          boolean blocked = false;
          int point[] = getPoint(5);
          row = point[1] + 1;
          int startRow = GameState2.toTileY(y);
          int col = point[0];
          if (velY >= 20) {
            row = point[1] + 1;
          }
          for (int tileRow = startRow; tileRow <= row; tileRow++) {
            int myTile = Sprite.game.tileAt(col, tileRow);
            if (blocksVertically(myTile, velY)) {
              // For the player, landing only happens while comboCount is 0, and then lastGroundY
              // is recorded; otherwise the tile is passed through.
              if (this instanceof PlayerActor) {
                if (PlayerActor.comboCount == 0) {
                  nextY = tileRow << 4;
                  blocked = true;
                  PlayerActor.lastGroundY = nextY;
                  break;
                }
                blocked = false;
              } else {
                nextY = tileRow << 4;
                blocked = true;
              }
              break;
            }
          }
          return blocked;
        } else {
          boolean blocked = false;
          int point[] = getPoint(6);
          int height = DataTables.hitSize[animSet][(dir << 1) + 1];
          top = point[1];
          row = GameState2.toTileY(y - height);
          int col = point[0];
          // Rising scans from just below the current head row up to the next head row. A hit puts
          // the head under the tile; precedence makes tileRow + 1 << 4 equal (tileRow+1)*16, so
          // row 4 with height 30 gives 110.
          for (int tileRow = row + 1; tileRow >= top; tileRow--) {
            int myTile = Sprite.game.tileAt(col, tileRow);
            if (blocksVertically(myTile, velY)) {
              blocked = true;
              nextY = (tileRow + 1 << 4) + DataTables.hitSize[animSet][(dir << 1) + 1];
              break;
            }
          }

          return blocked;
        }
      }
      return false;
    }

    // An actor standing on a platform is never blocked sideways.
    if (onPlatform) {
      return false;
    }

    boolean blocked = false;
    offset = DataTables.hitSize[animSet][dir << 1] + DataTables.hitOffset[animSet][dir << 1];

    // Moving right scans every column from the current right edge to the next one over the box's
    // rows. A blocking column 10 with offset 10 sets nextX to 150, so the edge meets the tile's
    // left side. Moving left sets (col+1)*16 + offset, e.g. column 9 gives 170. Zero velX gives
    // false.
    if (velX > 0) {
      top = getPoint(2)[1];
      row = getPoint(3)[1];
      int lastCol = GameState2.toTileX(nextX + offset);
      for (int col = GameState2.toTileX(x + offset); col <= lastCol && !blocked; col++) {
        for (int i = top; i <= row && !blocked; i++) {
          int myTile = Sprite.game.tileAt(col, i);
          if (blocksSideways(myTile, this)) {
            nextX = (col << 4) - offset;
            blocked = true;
          }
        }

      }
    } else if (velX < 0) {
      top = getPoint(0)[1];
      row = getPoint(1)[1];
      int lastCol = GameState2.toTileX(nextX - offset);
      for (int col = GameState2.toTileX(x - offset); col >= lastCol && !blocked; col--) {
        for (int i = top; i <= row && !blocked; i++) {
          int myTile = Sprite.game.tileAt(col, i);
          if (blocksSideways(myTile, this)) {
            nextX = (col + 1 << 4) + offset;
            blocked = true;
          }
        }
      }
    }
    return blocked;
  }

  /**
   * A -1 entry in frmIndex means the action's own index picks the sequence. dir is set before
   * anything can fail, so a caught exception leaves dir changed, and debug shows how far the steps
   * got (0 to 3).
   */
  final void setFrame(int actIndex, byte frmIndex[]) {
    int trueActionList = 0;
    int debug = 0;
    try {
      dir = (byte) actIndex;
      debug = 1;
      trueActionList = frmIndex[actIndex];
      if (trueActionList == -1) {
        trueActionList = actIndex;
      }
      debug = 2;
      sequence = DataTables.frameSeq[stage][trueActionList];
      frameIndex = 0;
      debug = 3;
      currentFrame = sequence[frameIndex];
    } catch (Exception exception) {
      System.out.println(" changeFrame = " + exception + " trueActionList = " + trueActionList + " debug = " + debug
          + " ac = " + actIndex + "trueActionList= " + trueActionList + " pic = " + stage);
    }
  }

  final boolean canBeHit() {
    // Actions 11, 13, 14 and 22, or any nonzero stun, make the actor unhittable.
    boolean result = dir != 14 && dir != 22 && dir != 13 && dir != 11;
    return stunned == 0 && result;
  }

  int imageId;
  private short[] frameBox = new short[4];
  int[] clipRect;

  static final byte[] skipIds = {2, 3};
  public static boolean keepHistory = false;

  public boolean drawBox = false;

  private byte shadowCount = 0;
  /**
   * Five slots of {x, y, frame, facing, dir}, with slot 0 the newest. Once shifting runs, each
   * slot is the same array as historyBuf row slot+1.
   */
  int[][] frameHistory = new int[5][5];
  static Image[][] shadowImages;
  int[][] historyBuf = new int[6][5];

  /**
   * Each frame part is four shorts: an image id, a one-based index of a four-short clip box in the
   * otherShort table, and x and y offsets. The signs of the first two pick the flip through
   * Sprite.quadrant. Stage 0 reads the B tables and other stages the A tables. Positions are made
   * screen-relative by subtracting the camera.
   */
  void paintSprite(Graphics g) {
    short drawBytesGr[];
    try {
      if (stage == 0) {
        drawBytesGr = DataTables.drawActorB[stage][currentFrame];
      } else {
        drawBytesGr = DataTables.drawActorA[stage][currentFrame];
      }
      int offsetX = Sprite.game.cameraX2;
      int offsetY = Sprite.game.cameraY2;
      int minX = 240;
      int minY = 320;
      int maxX = 0;
      int maxY = 0;
      for (int j = 0; j < drawBytesGr.length / 4; j++) {
        int offset = j << 2;
        int imageIndex = Math.abs(drawBytesGr[offset + 1]) - 1 << 2;
        for (int l = 0; l < 4; l++) {
          if (stage == 0) {
            frameBox[l] = DataTables.otherShortB[stage][imageIndex + l];
            continue;
          }
          frameBox[l] = DataTables.otherShortA[stage][imageIndex + l];
        }

        if ((facing & 1) == 1) {
          drawX = x + drawBytesGr[offset + 2] - offsetX;
          drawY = y + drawBytesGr[offset + 3] - offsetY;
        } else {
          drawX = x - drawBytesGr[offset + 2] - frameBox[2] - offsetX;
          drawY = y + drawBytesGr[offset + 3] - offsetY;
        }
        // In drawBox mode nothing is drawn; the parts' extent is only collected into clipRect.
        if (drawBox) {
          if (minX > drawX) {
            minX = drawX;
          }
          if (minY > drawY) {
            minY = drawY;
          }
          if (drawX + frameBox[2] > maxX) {
            maxX = drawX + frameBox[2];
          }
          if (drawY + frameBox[3] > maxY) {
            maxY = drawY + frameBox[3];
          }
        }
        byte flipIndex = Sprite.quadrant(drawBytesGr[offset], drawBytesGr[offset + 1]);
        Image image;
        imageId = Math.abs(drawBytesGr[offset]);
        image = Sprite.game.tileImages[imageId];
        // Images 2, 3 and 25 are drawn only on page 21 or after mission 0 starts; other ids are
        // always drawn.
        boolean flag = GameState2.currentPage == 21 || Sprite.game.missions.isStarted(0);
        flag = flag || imageId != 2 && imageId != 3 && imageId != 25;
        if (flag && !drawBox) {
          prepare();
          if ((facing & 1) == 1) {
            Draw.drawFrame(g, frameBox, drawX, drawY, flipIndex, image);
          } else {
            Draw.drawMirrored(g, frameBox, drawX, drawY, flipIndex, image);
          }
        }
      }

      // The drawn state goes into slot 0 of both buffers before the shift below moves it back one
      // place.
      historyBuf[0][0] = frameHistory[0][0] = x;
      historyBuf[0][1] = frameHistory[0][1] = y;
      historyBuf[0][2] = frameHistory[0][2] = currentFrame;
      historyBuf[0][3] = frameHistory[0][3] = facing;
      historyBuf[0][4] = frameHistory[0][4] = dir;

      // Shift the recorded states one slot back for the trailing shadows
      if (keepHistory) {
        for (int t = historyBuf.length - 1; t > 0; t--) {
          for (int tt = 0; tt < historyBuf[t].length; tt++) {
            historyBuf[t][tt] = historyBuf[t - 1][tt];
          }
        }
        for (int tt = 0; tt < frameHistory.length; tt++) {
          // Row references are copied, not values, so frameHistory shares its rows with historyBuf
          // rows 1 to 5.
          frameHistory[tt] = historyBuf[tt + 1];
        }
      }
      if (drawBox) {
        clipRect = new int[]{minX, minY, maxX - minX, maxY - minY};
      }

    } catch (Exception e) {
      System.out
          .println("   Person    pain error  " + e + "  , pic  =" + stage + "   ,   imageIndex =" + imageId);
    }
  }

  final byte getHistoryFacing(byte lastFacing, int slot) {
    return (byte) (frameHistory[slot][3] & 1);
  }

  /**
   * Redraws a recorded slot with the same part layout as paintSprite.
   */
  void paintHistory(Graphics g, int slot) {
    short drawBytesGr[];
    if (stage == 0) {
      drawBytesGr = DataTables.drawActorB[stage][frameHistory[slot][2]];
    } else {
      drawBytesGr = DataTables.drawActorA[stage][frameHistory[slot][2]];
    }
    int offsetX = Sprite.game.cameraX2;
    int offsetY = Sprite.game.cameraY2;
    for (int j = 0; j < drawBytesGr.length / 4; j++) {
      int offset = j << 2;
      int imageIndex = Math.abs(drawBytesGr[offset + 1]) - 1 << 2;
      for (int l = 0; l < 4; l++) {
        if (stage == 0) {
          frameBox[l] = DataTables.otherShortB[stage][imageIndex + l];
          continue;
        }
        frameBox[l] = DataTables.otherShortA[stage][imageIndex + l];
      }

      if (getHistoryFacing((byte) 0, slot) == 1) {
        drawX = frameHistory[slot][0] + drawBytesGr[offset + 2] - offsetX;
        drawY = frameHistory[slot][1] + drawBytesGr[offset + 3] - offsetY;
      } else {
        drawX = frameHistory[slot][0] - drawBytesGr[offset + 2] - frameBox[2] - offsetX;
        drawY = frameHistory[slot][1] + drawBytesGr[offset + 3] - offsetY;
      }

      byte flipIndex = Sprite.quadrant(drawBytesGr[offset], drawBytesGr[offset + 1]);
      Image image;
      imageId = Math.abs(drawBytesGr[offset]);
      boolean canPaint = true;
      // With history on, only the images listed in skipIds are drawn, using their shadow copies
      if (keepHistory) {
        // The loop leaves canPaint true only when imageId matches some entry, e.g. 3 fails on 2,
        // then matches 3.
        int skip = imageId;
        for (int s = 0; s < skipIds.length; s++) {
          if (skip == skipIds[s]) {
            canPaint = true;
            break;
          }
          canPaint = false;
        }
        if (canPaint) {
          image = shadowImages[imageId][slot];
          if (image == null) {
            continue;
          }
        } else {
          continue;
        }
      } else {
        image = Sprite.game.tileImages[imageId];
      }
      prepare();

      if (getHistoryFacing((byte) 0, slot) == 1) {
        Draw.drawFrame(g, frameBox, drawX, drawY, flipIndex, image);
      } else {
        Draw.drawMirrored(g, frameBox, drawX, drawY, flipIndex, image);
      }
    }
  }

  // Recurses until the counter passes 5, then paints the history slots on the way back
  private void paintShadows(Graphics g) {
    // The deepest call, slot 4 (the oldest), paints first and slot 0 paints last, so newer shadows
    // lie on top. The sixth increment resets the counter for the next paint.
    try {
      shadowCount++;
      int slot = shadowCount - 1;
      if (shadowCount <= 5) {
        paintShadows(g);
        paintHistory(g, slot);
        return;
      }
      shadowCount = 0;
    } catch (Exception e) {
      System.out.println("shadowsPaint errro " + e);
    }
  }

  /**
   * The recorded x and y are shifted by the box origin only while slot 0 is drawn into the white
   * offscreen image, then restored. The resized image is centred over the box and bottom-aligned:
   * a box 40 wide drawn at w 60 starts 10 px further left. Anchor 20 is the MIDP TOP|LEFT anchor.
   * The clip set on g stays in place after the call.
   */
  final void paintSnapshot(Graphics g, int box[], int w, int h) {
    Image snapshot;
    snapshot = Image.createImage(box[2], box[3]);
    frameHistory[0][0] -= box[0];
    frameHistory[0][1] -= box[1];
    Graphics snapShotGr = snapshot.getGraphics();
    snapShotGr.setColor(0xffffff);
    snapShotGr.fillRect(0, 0, box[2], box[3]);
    paintHistory(snapShotGr, 0);
    frameHistory[0][0] += box[0];
    frameHistory[0][1] += box[1];
    snapshot = Draw.resize(snapshot, 0, w, h);
    g.setClip(box[0] - ((w - box[2]) >> 1), box[1] - (h - box[3]), w, h);
    g.drawImage(snapshot, box[0] - ((w - box[2]) >> 1), box[1] - (h - box[3]), 20);
  }

  /**
   * Only the single tile column at the box edge is checked. Moving right requires facing right,
   * and moving left requires facing left unless subState is 18. Snapping matches isBlocked.
   */
  boolean isWallAhead() {
    int offsetX = DataTables.hitSize[animSet][dir << 1] + DataTables.hitOffset[animSet][dir << 1];

    // Moving right as kind 18 also sets GameState2.wallBlocked for the checked rows.
    if (subState == 18) {
      int top = getPoint(2)[1];
      int row = getPoint(3)[1];
      int lastCol = getPoint(2)[0];
      if (velX > 0 && (facing & 1) == 1) {
        for (int i = top; i <= row; i++) {
          int myTile = Sprite.game.tileAt(lastCol, i);
          if (blocksSideways(myTile, this)) {
            nextX = (lastCol << 4) - offsetX;
            GameState2.wallBlocked = true;
            return true;
          }
          GameState2.wallBlocked = false;
        }
      }
      if (velX < 0) {
        top = getPoint(0)[1];
        row = getPoint(1)[1];
        lastCol = getPoint(0)[0];
        for (int i = top; i <= row; i++) {
          int myTile = Sprite.game.tileAt(lastCol, i);
          if (blocksSideways(myTile, this)) {
            nextX = (lastCol + 1 << 4) + offsetX;
            return true;
          }
        }
      }
    } else {
      int leftCol;
      int rightCol;
      int lastCol;
      leftCol = getPoint(2)[1];
      rightCol = getPoint(3)[1];
      lastCol = getPoint(2)[0];
      if (velX > 0 && (facing & 1) == 1) {
        for (int i = leftCol; i <= rightCol; i++) {
          int newTile = Sprite.game.tileAt(lastCol, i);
          if (blocksSideways(newTile, this)) {
            nextX = (lastCol << 4) - offsetX;
            return true;
          }
        }
      }
      if (velX < 0 && (facing & 1) == 0) {
        leftCol = getPoint(0)[1];
        rightCol = getPoint(1)[1];
        lastCol = getPoint(0)[0];
        for (int i = leftCol; i <= rightCol; i++) {
          int newTile = Sprite.game.tileAt(lastCol, i);
          if (blocksSideways(newTile, this)) {
            nextX = (lastCol + 1 << 4) + offsetX;
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * With amount -7, facing bit 0 set gives 7 and clear gives -7.
   */
  final int facedValue(int amount) {
    amount = Math.abs(amount);
    if ((facing & 1) == 1) {
      return amount;
    }
    return -amount;
  }

  short[][] hitBoxes = {{-120, 20, 75, 50}, {58, 20, 75, 50}};

  /**
   * Each step adds speed to the velocity and the velocity to the distance until the distance is
   * reached. Speed 2 over 10 gives steps of 2, 6 and 12, returns -6 and sets jumpSteps to 6. A
   * positive distance needs a positive speed, or the loop never ends.
   */
  protected int jumpVelocity(int speed, int distance) {
    int d = 0;
    int s = 0;
    jumpSteps = 0;
    while (d < distance) {
      s += speed;
      d += s;
      jumpSteps += 2;
    }
    return -s;
  }

  private int gravity;
  int jumpSteps = 0;

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public int getGravity() {
    return gravity;
  }

  /**
   * Results of 0 or less from add on meters 0 and 2 become -1. Other types are adjusted only when
   * a meter from index 3 up has that limit, which after initStats is the meter at that index;
   * unknown types give -1. An exception, such as a negative index, prints and gives 0.
   */
  final int applyEffect(int propType, int amount) {
    try {
      switch (propType) {
        case 0:
          int i = stats[propType].add(amount);
          if (i <= 0) {
            return -1;
          }
          return i;
        case 1:
          return stats[propType].adjust(amount);
        case 2:
          int j = stats[propType].add(amount);
          if (j <= 0) {
            return -1;
          }
          return j;
        default:
          for (int k = 3; k < propTable.length; k++) {
            if (stats[k].limit == propType) {
              return stats[propType].adjust(amount);
            }
          }
          return -1;
      }
    } catch (Exception e) {
      System.out.println("changeProperty =  " + e);
      return 0;
    }
  }

  /**
   * Clearing scriptStep to -1 happens before advanceScript runs at once. The byte cast wraps
   * values above 127, e.g. 200 becomes -56.
   */
  final void scheduleState(int script) {
    scriptStep = -1;
    scriptIndex = (byte) script;
    advanceScript();
  }

  public final SwitchInfo getSwitch() {
    return region;
  }

  public final void setSwitch(SwitchInfo info) {
    region = info;
  }

  private SwitchInfo region;

  /**
   * A bad index or an empty slot prints the error and gives 0.
   */
  final int getStatValue(int propType) {
    try {
      return stats[propType].value;
    } catch (Exception e) {
      System.out.println("getProValue error ex = " + e);
    }
    return 0;
  }

  /**
   * Meter 0's max is returned for any propType, which is 500 after initStats.
   */
  final int getFirstValue(int propType) {
    return stats[0].max;
  }

  final void setStatValue(int type, int amount, int mode) {
    // mode (1 to 5 at the callers) is not read.
    // The amount is cut to a short, so values above 32767 wrap.
    stats[type].value = (short) amount;
  }

  final void addStatMax(int type, int amount) {
    stats[type].max += amount;
  }

  /**
   * Going down, tiles -2, 2, 5 and -5 stop the actor; going up, only -2 and 2 do, so 5 and -5 can
   * be passed from below and landed on from above.
   */
  public static boolean blocksVertically(int tile, int vy) {
    if (vy >= 0) {
      return tile == -2 || tile == 2 || tile == 5 || tile == -5;
    } else {
      return tile == -2 || tile == 2;
    }
  }

  /**
   * Any SwitchInfo stored through setSwitch counts as climbing until it is set back to null.
   */
  final boolean isClimbing() {
    if (region != null) {
      return true;
    }
    return false;
  }

  /**
   * tick passes this to onActionEvent each call; scheduleState resets it to -1.
   */
  short scriptStep;
  int rideState;
}
