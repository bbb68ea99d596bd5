package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import world.Region;

public abstract class Actor extends Sprite {

  short delay;
  short delayLimit;
  short prevStance;

  short stance;

  PathActor controller;
  short[] frameData;
  short pendingX;
  short pendingY;
  short scrollDX;
  short scrollDY;
  static boolean paused;
  public byte facing2;
  byte phase;
  byte kind;
  boolean active2;
  boolean flagged;
  boolean frozen = false;
  byte stunned;

  @Override
  public abstract void update();

  @Override
  public void draw(Graphics g) {
    // Shadows are drawn first so the sprite covers them, and never in stance 0.
    if (keepHistory && state != 0) {
      paintShadows(g);
    }
    paintSprite(g);
  }

  abstract void advance();

  abstract void setAction(int trueActionList);

  abstract boolean isAnimationDone();

  abstract void setState(byte newState);

  @Override
  public final int[] getBounds() {
    return null;
  }

  Meter[] props;
  // Each row: {id, value, max}
  static final short[][] propTable = {
    {0, 500, 500}, {1, 100, 100}, {2, 1, 11}, {3, 4, 50}, {4, 4, 100}, {5, 0, 9999}, {6, 0, 9999}, {7, 1, 100}, {8, 0, 4}, {9, 0, 0}, {10, 0, 0}, {11, 0, 0}, {12, 0, 0}, {13, 0, 0}, {14, 0, 0}, {15, 0, 0}, {16, 0, 0}, {17, 0, 0}, {18, 0, 0}, {19, 20, 20}, {20, 0, 9999}};

  Actor() {
    controller = null;

    frameData = null;
    // A value of -1 in both means no camera target, and tick does not scroll.
    pendingX = -1;
    pendingY = -1;

    // Only the array is created. Every entry must be set before applyProperties or any property
    // call, or those calls fail on null.
    props = new Meter[21];

    prevStance = -1;

    frameIndex = 0;
    active2 = true;
    visible = true;
    active = true;
  }

  @Override
  final void tick() {
    // Stance -1 stops all per-tick processing.
    if (stance == -1) {
      return;
    }

    boolean animDone = isAnimationDone();
    if (animDone) {
      advance();
    }
    setAction(moveStep);

    // Once a delay is started, it counts up each tick and clears together with its limit after
    // passing the limit.
    if (delay != 0 && (delay++) > delayLimit) {
      delay = 0;
      delayLimit = 0;
    }

    // Scroll the camera while a pending target is set
    if (pendingX != -1 || pendingY != -1) {
      // The camera position before the scroll is kept in prevCamera.
      Sprite.game.prevCameraX = Sprite.game.cameraX;
      Sprite.game.prevCameraY = Sprite.game.cameraY;
      Sprite.game.cameraX += scrollDX;
      Sprite.game.cameraY += scrollDY;
    }
  }

  final void applyProperties() {
    for (int i = 0; i < propTable.length; i++) {
      Meter meter = props[i];
      // Column 0 of propTable goes into limit, and adjustProperty's default case looks meters up
      // by it.
      meter.limit = propTable[i][0];
      meter.value = propTable[i][1];
      meter.max = propTable[i][2];
    }
  }

  static boolean accepts(int tile, Sprite s) {
    if (s instanceof BossEnemy) {
      // Tiles -1, -2 and 0 block sideways movement for every sprite.
      return tile == -1 || tile == -2 || tile == 0;
    }
    return tile == -1 || tile == -2 || tile == 0;
  }

  // Looks for a platform under the next position and sets groundY from its slope
  final int findPlatform() {
    int platformIndex = -1;
    // Without platform data, groundY keeps its previous value and -1 is returned.
    if (SceneLoader.objectTilesI == null) {
      return -1;
    }
    groundY = 0;
    for (int j = 0; j < SceneLoader.objectTilesI.length; j++) {
      int pX = SceneLoader.objectTilesI[j][0];
      int pY = SceneLoader.objectTilesI[j][1];
      int pWidth = SceneLoader.objectTilesI[j][2];
      int pHeight = SceneLoader.objectTilesI[j][3];
      int pSlope = SceneLoader.objectTilesI[j][4];
      int pCurve = SceneLoader.objectTilesI[j][5];

      boolean inBounds = !(nextX < pX || nextX > pX + pWidth || nextY < pY || nextY > pY + pHeight);
      if (inBounds) {
        int rowOffset;
        // A square platform is a 45-degree slope, so the height gained equals the column offset.
        // Other shapes read the height from the curve table row pCurve.
        if (pWidth == pHeight) {
          rowOffset = nextX - pX;
        } else {
          int col = nextX - pX <= 0 ? 0 : nextX - pX;
          rowOffset = SceneLoader.otherShortC[pCurve][col];
        }
        // With pSlope 0 the surface is measured up from the platform bottom, otherwise down from
        // its top. For example, pX=100, pY=200, 32x32, nextX=110 gives rowOffset 10, so groundY is
        // 222 for slope 0 and 210 otherwise.
        groundY = pSlope == 0 ? (pY + pHeight) - rowOffset : pY + rowOffset;

        boolean onLand = false;
        // The sprite counts as landed within 5 px of the surface when falling or standing. While
        // moving sideways it is 13 px, so it stays on a slope it walks down.
        if (velY > 0) {
          if (nextY >= groundY - 5) {
            onLand = true;
          }
        } else if (velX != 0) {
          if (nextY >= groundY - 13) {
            onLand = true;
          }
        } else if (nextY >= groundY - 5) {
          onLand = true;
        }
        if (onLand) {
          platformIndex = j;
          platformIndex2 = (byte) platformIndex;
          onPlatform = true;
        }
        // Only the first platform containing the point is used, whether or not the sprite landed
        // on it.
        break;
      }
      // For platforms scanned before the containing one, a sprite still marked on that platform
      // that has walked past one end is snapped to that end's edge height.
      if (velY >= 0 && onPlatform && platformIndex2 == j) {
        if (nextX > pX + pWidth) {
          if (pSlope != 1) {
            nextY = pY;
          } else {
            nextY = pY + pHeight;
          }
        } else if (nextX < pX) {
          if (pSlope == 1) {
            nextY = pY;
          } else {
            nextY = pY + pHeight;
          }
        }
      }
    }

    if (platformIndex != -1) {
      return 0;
    }
    return -1;
  }

  final byte getPhase(byte lasState) {
    // Phases 0 and 1 give 0, and any other phase gives -1.
    switch (phase) {
      case 0:
        return 0;
      case 1:
        return 0;
    }
    return -1;
  }

  final boolean isBlocked(byte LastState) {
    byte roleHeight;
    byte hitBoxWidth;
    hitBoxWidth = SceneLoader.personBytes[pose][state << 1];
    roleHeight = SceneLoader.personBytes[pose][(state << 1) + 1];
    if (Sprite.game.objects != null) {
      for (int j = 0; j < Sprite.game.objects.length; j++) {
        if (Sprite.game.objects[j].getKind() != 12 && Sprite.game.objects[j].getKind() != 17) {
          continue;
        }
        switch (LastState) {
          case 0:
            // Objects of kinds 12 and 17 are the only ones tested. The first one the chosen edge
            // crosses returns true.
            if (prevX - hitBoxWidth <= Sprite.game.objects[j].getX()) {
              return true;
            }
            break;
          case 1:
            if (prevX + hitBoxWidth > Sprite.game.objects[j].getX() + Sprite.game.objects[j].getWidth()) {
              return true;
            }
            break;
          case 2:
            if (prevY - roleHeight <= Sprite.game.objects[j].getY()) {
              return true;
            }
            break;
          case 3:
            if (prevY - roleHeight >= Sprite.game.objects[j].getY() + Sprite.game.objects[j].getHeight()) {
              return true;
            }
        }
      }
    }
    return false;
  }

  final void shift(int dx, int dy) {
    x += dx;
    y += dy;
  }

  public int[] getBox(boolean flag) {
    int width = flag ? nextX : x;
    int height = flag ? nextY : y;
    // Bit 0 of facing2 selects the side. With width 20 and drawBytesB -10, the left edge is x-10
    // either way, so the box stays centred on x.
    int axisDx = (facing2 & 1) == 1
        ? SceneLoader.drawBytesB[type][state << 1]
        : -(SceneLoader.personBytes[type][state << 1] + SceneLoader.drawBytesB[type][state << 1]);
    // The result is {left, top, width, height}. y is the feet, so top is y minus the stance
    // height. personBytes rows hold a width and height pair per stance at [stance*2] and
    // [stance*2+1].
    int[] tempInt = new int[]{width + axisDx, height - SceneLoader.personBytes[type][(state << 1) + 1],
        SceneLoader.personBytes[type][state << 1], SceneLoader.personBytes[type][(state << 1) + 1]};
    return tempInt;
  }

  public final void handleWall(int wallX, int wallY, int wallWidth, int wallHeight) {
    // This is the distance from x to the right edge of the box when facing right, so nextX = wallX
    // - offset puts that edge exactly on wallX.
    int offset = SceneLoader.personBytes[type][state << 1] + SceneLoader.drawBytesB[type][state << 1];
    if (wallHeight == 1) {
      if (y - 2 < wallY && y + 2 > wallY) {
        if (nextX < wallX) {
          nextX = x = nextX - offset;
          setState((byte) 3);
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
          if (state == 3) {
            setState((byte) 0);
          }
        }
      }
    } else {
      if (velY > 0 && y <= wallY) {
        nextY = y = wallY + 1;
        setState((byte) 0);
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

  public final void handleCollisionA(int wallX, int wallY, int wallWidth, int wallHeight) {
    int offset = SceneLoader.personBytes[pose][state << 1] + SceneLoader.drawBytesB[pose][state << 1];
    switch (state) {
      case 1: {
        if (prevX > wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX + wallWidth + offset;
          velX = 0;
        } else if (prevX < wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX - offset - wallWidth;
          velX = 0;
        }
        break;
      }
      case 3: {
        // Here wallY is the wall's bottom, so this puts the feet one pixel below its top.
        nextY = y = (wallY - wallHeight) + 1;
        velY = 0;
        setState((byte) 0);
        break;
      }
      default:
        break;
    }
  }

  public final void handleCollisionB(int wallX, int wallY, int wallWidth, int wallHeight) {
    int offset = SceneLoader.personBytes[pose][state << 1] + SceneLoader.drawBytesB[pose][state << 1];
    switch (state) {
      case 1: {
        if (prevX > wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX + wallWidth + offset;
          velX = 0;
        } else if (prevX < wallX && (prevY > wallY - wallHeight / 2)) {
          nextX = x = wallX - offset - wallWidth;
          velX = 0;
        }
        break;
      }
      case 3:
      case 4:
      case 11: {
        // This lands 5 px lower than handleCollisionA and also for states 4 and 11.
        nextY = y = (wallY - wallHeight + 5);
        velY = 0;
        setState((byte) 0);
        break;
      }
      default:
        break;
    }
  }

  final int[] getSpriteRect(int mapX) {
    if (SceneLoader.drawBytesC == null || frozen) {
      return null;
    }
    byte actListIndex = SceneLoader.drawBytesC[mapX][state];
    if (actListIndex != -1 && SceneLoader.drawBytes3[mapX][actListIndex][frameIndex] != -1) {
      int[] tempInt = new int[4];
      byte framesListIndex = SceneLoader.drawBytes3[mapX][actListIndex][frameIndex];
      tempInt[0] = x + SceneLoader.drawShorts3[mapX][framesListIndex][0];
      tempInt[1] = y + SceneLoader.drawShorts3[mapX][framesListIndex][1];
      tempInt[2] = SceneLoader.drawShorts3[mapX][framesListIndex][2];
      tempInt[3] = SceneLoader.drawShorts3[mapX][framesListIndex][3];
      if ((facing2 & 1) == 0) {
        // Facing bit 0 mirrors the rectangle around x. With dx=10, w=30, x=100, it spans 110..140
        // facing one way and 60..90 the other.
        tempInt[0] = x - SceneLoader.drawShorts3[mapX][framesListIndex][0] - tempInt[2];
      }
      return tempInt;
    }
    return null;
  }

  final int[] getAttackRect() {
    if (SceneLoader.drawBytesC == null) {
      return null;
    }
    byte actListIndex = SceneLoader.drawBytesC[type][state];
    if (actListIndex != -1 && SceneLoader.drawBytes3[type][actListIndex][frameIndex] != -1) {
      int[] tempInt = new int[4];
      byte framesListIndex = SceneLoader.drawBytes3[type][actListIndex][frameIndex];
      tempInt[0] = x + SceneLoader.drawShorts3[type][framesListIndex][0];
      tempInt[1] = y + SceneLoader.drawShorts3[type][framesListIndex][1];
      tempInt[2] = SceneLoader.drawShorts3[type][framesListIndex][2];
      tempInt[3] = SceneLoader.drawShorts3[type][framesListIndex][3];
      int effectX = x - 15;
      if ((facing2 & 1) == 0) {
        tempInt[0] = x - SceneLoader.drawShorts3[type][framesListIndex][0] - tempInt[2];
        effectX = x - 205;
      }
      // Type 23 adds an extra hit area in front of itself on its first attack box
      if (type == 23 && actListIndex == 0) {
        // The rectangle is given to the game in world coordinates: it sits 140 px above y, is
        // 80x60, and is valued at property 3.
        Sprite.game.addHitArea(new int[]{effectX + Sprite.game.cameraX, y - 140 + Sprite.game.cameraY, 80, 60},
            getProperty(3));
      }
      return tempInt;
    }
    return null;
  }

  // Tile coordinates of a corner or reference point of the bounding box
  final int[] getPoint(int corner) {
    // Stage 3 measures from the current position. Every other stage measures from the next
    // position.
    int[] box = GameState.stageId == 3 ? getBox(false) : getBox(true);
    int px = 0;
    int py = 0;
    switch (corner) {
      case 0:
        px = box[0];
        py = box[1];
        break;
      case 1:
        px = box[0];
        // Bottom corners use the last pixel row inside the box. Right corners use left plus width
        // with no -1.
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
      case 4:
        px = nextX;
        py = nextY - SceneLoader.personBytes[type][(state << 1) + 1] - 16;
        break;
      case 5:
        px = nextX;
        py = nextY;
        break;
      case 6:
        px = nextX;
        py = nextY - SceneLoader.personBytes[type][(state << 1) + 1];
        break;
      case 7:
        px = nextX;
        py = nextY - 16;
        break;
      default:
        break;
    }
    return new int[]{GameState.toColumn(px), GameState.toRow(py)};
  }

  final void attach(PathActor controller) {
    this.controller = controller;
    controller.setListener(this);
  }

  final void detach() {
    // Calling this without a controller attached fails on null.
    controller.setListener((Character) null);
    controller = null;
  }

  final boolean isAttached() {
    if (controller != null) {
      return true;
    }
    return false;
  }

  final byte getFacing(byte flag) {
    return (byte) (facing2 & 1);
  }

  final void setFacing(byte LastFacing, byte orient) {
    // Bit 1 is kept and orient is ORed into bit 0, so orient must be 0 or 1.
    facing2 = (byte) (facing2 & 2);
    facing2 = (byte) (facing2 | orient);
    if (equals(Sprite.game.player)) {
      Sprite.game.refreshView();
    }
  }

  boolean tryMove(int direction) {
    int offset;
    int top;
    int row;

    if (direction != 0) {
      if (direction == 1) {
        if (velY >= 0) {
          boolean flag1 = false;
          int point2[] = getPoint(5);
          row = point2[1] + 1;
          int startRow = GameState.toRow(y);
          int col = point2[0];
          if (velY >= 20) {
            row = point2[1] + 1;
          }
          for (int i2 = startRow; i2 <= row; i2++) {
            int myTile = Sprite.game.tileAt(col, i2);
            if (matchesAction(myTile, velY)) {
              if (this instanceof PlayerActor) {
                // While the player's combo counter is nonzero, it passes through landing tiles.
                if (PlayerActor.comboCount == 0) {
                  // Rows are 16 px, so this puts the feet on the top of the tile.
                  nextY = i2 << 4;
                  flag1 = true;
                  PlayerActor.shadowY = nextY;
                  break;
                }
                flag1 = false;
              } else {
                nextY = i2 << 4;
                flag1 = true;
              }
              break;
            }
          }
          return flag1;
        } else {
          boolean flag1 = false;
          int point2[] = getPoint(6);
          int lastState = SceneLoader.personBytes[type][(state << 1) + 1];
          top = point2[1];
          row = GameState.toRow(y - lastState);
          int col = point2[0];
          // The scan runs upward from one row below the current head row to the head row at the
          // next position.
          for (int i2 = row + 1; i2 >= top; i2--) {
            int myTile = Sprite.game.tileAt(col, i2);
            if (matchesAction(myTile, velY)) {
              flag1 = true;
              // The head is placed just under the tile. Row 5 and a stance height of 40 give nextY
              // 136.
              nextY = (i2 + 1 << 4) + SceneLoader.personBytes[type][(state << 1) + 1];
              break;
            }
          }

          return flag1;
        }
      }
      return false;
    }

    // Horizontal tile checks are skipped while standing on a platform.
    if (onPlatform) {
      return false;
    }

    boolean flag = false;
    offset = SceneLoader.personBytes[type][state << 1] + SceneLoader.drawBytesB[type][state << 1];

    if (velX > 0) {
      top = getPoint(2)[1];
      row = getPoint(3)[1];
      int lastCol = GameState.toColumn(nextX + offset);
      // Every column crossed between the current and next leading edge is checked, across all rows
      // the box covers, and the scan stops at the first blocking tile.
      for (int col = GameState.toColumn(x + offset); col <= lastCol && !flag; col++) {
        for (int i = top; i <= row && !flag; i++) {
          int myTile = Sprite.game.tileAt(col, i);
          if (accepts(myTile, this)) {
            nextX = (col << 4) - offset;
            flag = true;
          }
        }

      }
    } else if (velX < 0) {
      top = getPoint(0)[1];
      row = getPoint(1)[1];
      int lastCol = GameState.toColumn(nextX - offset);
      for (int col = GameState.toColumn(x - offset); col >= lastCol && !flag; col--) {
        for (int i = top; i <= row && !flag; i++) {
          int myTile = Sprite.game.tileAt(col, i);
          if (accepts(myTile, this)) {
            nextX = (col + 1 << 4) + offset;
            flag = true;
          }
        }
      }
    }
    return flag;
  }

  final void setFrame(int actIndex, byte frmIndex[]) {
    int trueActionList = 0;
    int debug = 0;
    try {
      state = (byte) actIndex;
      debug = 1;
      trueActionList = frmIndex[actIndex];
      // An entry of -1 means the action uses its own frame list.
      if (trueActionList == -1) {
        trueActionList = actIndex;
      }
      debug = 2;
      frames = SceneLoader.otherLayerA[pose][trueActionList];
      frameIndex = 0;
      debug = 3;
      frame = frames[frameIndex];
    } catch (Exception exception) {
      System.out.println(" changeFrame = " + exception + " trueActionList = " + trueActionList + " debug = " + debug
          + " ac = " + actIndex + "trueActionList= " + trueActionList + " pic = " + pose);
    }
  }

  final boolean canInteract() {
    // States 11, 13, 14 and 22, or any nonzero stun, block interaction.
    boolean result = state != 14 && state != 22 && state != 13 && state != 11;
    return stunned == 0 && result;
  }

  int imageId;
  private short[] frameBox = new short[4];
  int[] clipRect;

  static final byte[] skipIds = {2, 3};
  public static boolean keepHistory = false;

  public boolean drawBox = false;

  private byte shadowCount = 0;
  int[][] frameHistory = new int[5][5];
  static Image[][] shadowImages;
  int[][] historyBuf = new int[6][5];

  void paintSprite(Graphics g) {
    short drawBytesGr[];
    try {
      if (pose == 0) {
        drawBytesGr = SceneLoader.drawActorB[pose][frame];
      } else {
        drawBytesGr = SceneLoader.drawActorA[pose][frame];
      }
      int offsetX = Sprite.game.cameraX;
      int offsetY = Sprite.game.cameraY;
      int minX = 240;
      int minY = 320;
      int maxX = 0;
      int maxY = 0;
      for (int j = 0; j < drawBytesGr.length / 4; j++) {
        int offset = j << 2;
        // The second short of each 4-short part is a 1-based sub-image index, and each sub-image
        // takes 4 shorts in the clip table: index 3 starts at 8.
        int imageIndex = Math.abs(drawBytesGr[offset + 1]) - 1 << 2;
        for (int l = 0; l < 4; l++) {
          if (pose == 0) {
            frameBox[l] = SceneLoader.otherShortB[pose][imageIndex + l];
            continue;
          }
          frameBox[l] = SceneLoader.otherShortA[pose][imageIndex + l];
        }

        if ((facing2 & 1) == 1) {
          screenX = x + drawBytesGr[offset + 2] - offsetX;
          screenY = y + drawBytesGr[offset + 3] - offsetY;
        } else {
          screenX = x - drawBytesGr[offset + 2] - frameBox[2] - offsetX;
          screenY = y + drawBytesGr[offset + 3] - offsetY;
        }
        // In box mode nothing is drawn. The parts' screen extent is collected into clipRect
        // instead.
        if (drawBox) {
          if (minX > screenX) {
            minX = screenX;
          }
          if (minY > screenY) {
            minY = screenY;
          }
          if (screenX + frameBox[2] > maxX) {
            maxX = screenX + frameBox[2];
          }
          if (screenY + frameBox[3] > maxY) {
            maxY = screenY + frameBox[3];
          }
        }
        byte flipIndex = Sprite.transformOf(drawBytesGr[offset], drawBytesGr[offset + 1]);
        Image image;
        imageId = Math.abs(drawBytesGr[offset]);
        image = Sprite.game.images[imageId];
        // Images 2, 3 and 25 are drawn only on stage 21 or when setting 0 is on. All other images
        // are always drawn.
        boolean flag = GameState.stageId == 21 || Sprite.game.settings.isEnabled(0);
        flag = flag || imageId != 2 && imageId != 3 && imageId != 25;
        if (flag && !drawBox) {
          prepareDraw();
          if ((facing2 & 1) == 1) {
            Renderer.drawFrame(g, frameBox, screenX, screenY, flipIndex, image);
          } else {
            Renderer.drawFrameMirrored(g, frameBox, screenX, screenY, flipIndex, image);
          }
        }
      }

      historyBuf[0][0] = frameHistory[0][0] = x;
      historyBuf[0][1] = frameHistory[0][1] = y;
      historyBuf[0][2] = frameHistory[0][2] = frame;
      historyBuf[0][3] = frameHistory[0][3] = facing2;
      historyBuf[0][4] = frameHistory[0][4] = state;

      // Shift the recorded states one slot back for the trailing shadows
      if (keepHistory) {
        // Copy from the back so no row is overwritten before it has been moved. Row 0 ends up
        // duplicated into row 1, and the oldest row, 5, is dropped.
        for (int t = historyBuf.length - 1; t > 0; t--) {
          for (int tt = 0; tt < historyBuf[t].length; tt++) {
            historyBuf[t][tt] = historyBuf[t - 1][tt];
          }
        }
        for (int tt = 0; tt < frameHistory.length; tt++) {
          // After this loop each frameHistory row is the same array as the historyBuf row after
          // it, so frameHistory[0] is historyBuf[1]. A write to either shows in both. Slot 0 is
          // still written with the current position, frame, facing and stance every paint.
          frameHistory[tt] = historyBuf[tt + 1];
        }
      }
      if (drawBox) {
        clipRect = new int[]{minX, minY, maxX - minX, maxY - minY};
      }

    } catch (Exception exceptione) {
      System.out
          .println("   Person    pain error  " + exceptione + "  , pic  =" + pose + "   ,   imageIndex =" + imageId);
    }
  }

  final byte getHistoryFacing(byte lastFacing, int pre) {
    return (byte) (frameHistory[pre][3] & 1);
  }

  void paintHistory(Graphics g, int ii) {
    short drawBytesGr[];
    if (pose == 0) {
      drawBytesGr = SceneLoader.drawActorB[pose][frameHistory[ii][2]];
    } else {
      drawBytesGr = SceneLoader.drawActorA[pose][frameHistory[ii][2]];
    }
    int offsetX = Sprite.game.cameraX;
    int offsetY = Sprite.game.cameraY;
    for (int j = 0; j < drawBytesGr.length / 4; j++) {
      int offset = j << 2;
      int imageIndex = Math.abs(drawBytesGr[offset + 1]) - 1 << 2;
      for (int l = 0; l < 4; l++) {
        if (pose == 0) {
          frameBox[l] = SceneLoader.otherShortB[pose][imageIndex + l];
          continue;
        }
        frameBox[l] = SceneLoader.otherShortA[pose][imageIndex + l];
      }

      if (getHistoryFacing((byte) 0, ii) == 1) {
        screenX = frameHistory[ii][0] + drawBytesGr[offset + 2] - offsetX;
        screenY = frameHistory[ii][1] + drawBytesGr[offset + 3] - offsetY;
      } else {
        screenX = frameHistory[ii][0] - drawBytesGr[offset + 2] - frameBox[2] - offsetX;
        screenY = frameHistory[ii][1] + drawBytesGr[offset + 3] - offsetY;
      }

      byte flipIndex = Sprite.transformOf(drawBytesGr[offset], drawBytesGr[offset + 1]);
      Image image;
      imageId = Math.abs(drawBytesGr[offset]);
      boolean canPaint = true;
      // With history on, only the images listed in skipIds are drawn, using their shadow copies
      if (keepHistory) {
        // Any image id not in skipIds is skipped. A listed id with no shadow image for this slot
        // is skipped too.
        int skip = imageId;
        for (int s = 0; s < skipIds.length; s++) {
          if (skip == skipIds[s]) {
            canPaint = true;
            break;
          }
          canPaint = false;
        }
        if (canPaint) {
          image = shadowImages[imageId][ii];
          if (image == null) {
            continue;
          }
        } else {
          continue;
        }
      } else {
        image = Sprite.game.images[imageId];
      }
      prepareDraw();

      if (getHistoryFacing((byte) 0, ii) == 1) {
        Renderer.drawFrame(g, frameBox, screenX, screenY, flipIndex, image);
      } else {
        Renderer.drawFrameMirrored(g, frameBox, screenX, screenY, flipIndex, image);
      }
    }
  }

  // Recurses until the counter passes 5, then paints the history slots on the way back
  private void paintShadows(Graphics g) {
    try {
      shadowCount++;
      int ii = shadowCount - 1;
      if (shadowCount <= 5) {
        paintShadows(g);
        // The recursion bottoms out at count 6, resets the counter, and then paints slots 4, 3, 2,
        // 1, 0 as it unwinds. The oldest shadow is drawn first and the newest ends on top.
        paintHistory(g, ii);
        return;
      }
      shadowCount = 0;
    } catch (Exception e) {
      System.out.println("shadowsPaint errro " + e);
    }
  }

  final void paintSnapshot(Graphics g, int box[], int w, int h) {
    Image snapshot;
    snapshot = Image.createImage(box[2], box[3]);
    // Slot 0 is shifted into box-local coordinates for painting into the snapshot and restored
    // right after.
    frameHistory[0][0] -= box[0];
    frameHistory[0][1] -= box[1];
    Graphics snapShotGr = snapshot.getGraphics();
    snapShotGr.setColor(0xffffff);
    snapShotGr.fillRect(0, 0, box[2], box[3]);
    paintHistory(snapShotGr, 0);
    frameHistory[0][0] += box[0];
    frameHistory[0][1] += box[1];
    snapshot = Renderer.resize(snapshot, 0, w, h);
    // The scaled image is centred horizontally on the box and bottom-aligned with it. For a box
    // width of 40 and w 60, it starts 10 px left of the box. The clip set here is left in place.
    g.setClip(box[0] - ((w - box[2]) >> 1), box[1] - (h - box[3]), w, h);
    g.drawImage(snapshot, box[0] - ((w - box[2]) >> 1), box[1] - (h - box[3]), 20);
  }

  boolean tryStep() {
    int offsetX = SceneLoader.personBytes[type][state << 1] + SceneLoader.drawBytesB[type][state << 1];

    // Moving right as kind 18 also sets GameState.wallBlocked for the checked rows.
    if (kind == 18) {
      int top = getPoint(2)[1];
      int row = getPoint(3)[1];
      int lastCol = getPoint(2)[0];
      if (velX > 0 && (facing2 & 1) == 1) {
        for (int i = top; i <= row; i++) {
          int myTile = Sprite.game.tileAt(lastCol, i);
          if (accepts(myTile, this)) {
            nextX = (lastCol << 4) - offsetX;
            GameState.wallBlocked = true;
            return true;
          }
          GameState.wallBlocked = false;
        }
      }
      if (velX < 0) {
        top = getPoint(0)[1];
        row = getPoint(1)[1];
        lastCol = getPoint(0)[0];
        for (int i = top; i <= row; i++) {
          int myTile = Sprite.game.tileAt(lastCol, i);
          if (accepts(myTile, this)) {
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
      // Outside kind 18, a wall blocks only when the velocity matches the facing. Only the one
      // column at the leading edge is checked. leftCol and rightCol hold the top and bottom rows.
      if (velX > 0 && (facing2 & 1) == 1) {
        for (int i = leftCol; i <= rightCol; i++) {
          int newTile = Sprite.game.tileAt(lastCol, i);
          if (accepts(newTile, this)) {
            nextX = (lastCol << 4) - offsetX;
            return true;
          }
        }
      }
      if (velX < 0 && (facing2 & 1) == 0) {
        leftCol = getPoint(0)[1];
        rightCol = getPoint(1)[1];
        lastCol = getPoint(0)[0];
        for (int i = leftCol; i <= rightCol; i++) {
          int newTile = Sprite.game.tileAt(lastCol, i);
          if (accepts(newTile, this)) {
            nextX = (lastCol + 1 << 4) + offsetX;
            return true;
          }
        }
      }
    }
    return false;
  }

  final int directional(int tempInt) {
    tempInt = Math.abs(tempInt);
    if ((facing2 & 1) == 1) {
      return tempInt;
    }
    return -tempInt;
  }

  short[][] defaultRects = {{-120, 20, 75, 50}, {58, 20, 75, 50}};

  protected int computeDelay(int speed, int distance) {
    int d = 0;
    int s = 0;
    jumpSteps = 0;
    // Speed grows by speed every step until the distance is covered. Speed 2 and distance 10 gives
    // steps of 2, 4, 6, returns -6 and sets jumpSteps to 6. Zero speed with a positive distance
    // never ends.
    while (d < distance) {
      s += speed;
      d += s;
      jumpSteps += 2;
    }
    return -s;
  }

  private int priority;
  private int jumpSteps = 0;

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getPriority() {
    return priority;
  }

  final int adjustProperty(int propType, int amount) {
    try {
      switch (propType) {
        case 0:
          int i = props[propType].add(amount);
          // Properties 0 and 2 report -1 once they reach zero or less.
          if (i <= 0) {
            return -1;
          }
          return i;
        case 1:
          return props[propType].adjust(amount);
        case 2:
          int j = props[propType].add(amount);
          if (j <= 0) {
            return -1;
          }
          return j;
        default:
          for (int k = 3; k < propTable.length; k++) {
            if (props[k].limit == propType) {
              // Ids in propTable equal their row, so indexing by propType reaches the same meter
              // that matched.
              int l = props[propType].adjust(amount);
              return l;
            }
          }
          return -1;
      }
    } catch (Exception e) {
      System.out.println("changeProperty =  " + e);
      return 0;
    }
  }

  final void resetTo(int tStance) {
    moveStep = -1;
    stance = (byte) tStance;
    advance();
  }

  public final Region getRegion() {
    return region;
  }

  public final void setRegion(Region team) {
    region = team;
  }

  private Region region;

  final int getProperty(int propType) {
    try {
      // A missing meter or bad index yields 0.
      return props[propType].value;
    } catch (Exception e) {
      System.out.println("getProValue error ex = " + e);
    }
    return 0;
  }

  final int getFirstValue(int propType) {
    // This always reads property 0, whatever propType is.
    return props[0].max;
  }

  final void setProValue(int type, int amount) {
    // The amount is cut to a short, so values above 32767 wrap.
    props[type].value = (short) amount;
  }

  final void addProValue(int type, int amount) {
    props[type].max += amount;
  }

  public static boolean matchesAction(int Tile, int StandStatus) {
    if (StandStatus >= 0) {
      // Tiles 5 and -5 stop a sprite only when falling or standing, so it can pass them from
      // below.
      return Tile == -2 || Tile == 2 || Tile == 5 || Tile == -5;
    } else {
      return Tile == -2 || Tile == 2;
    }
  }

  final boolean hasRegion() {
    if (region != null) {
      return true;
    }
    return false;
  }

  short moveStep;
  int jumpCost1;
}
