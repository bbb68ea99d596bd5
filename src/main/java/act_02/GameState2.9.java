package act_02;

import app.organ.SwitchInfo;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas that holds the tile map, actors, touch and hit handling, and the HUD. Map tiles
 * are 16 px square.
 */
public final class GameState2 extends Canvas implements Runnable {
   public static int sceneCounter;
   private int actionStep;
   public int animTick3;
   static int[] slotCounts = {0, 0, 0, 0, 0};
   static short selectedSlot = -1;
   short[] tileLayer;
   short[] tileLayer2;
   byte[] tileFlags;
   byte[] collisionData;
   short mapHeight2;
   short mapWidth2;
   private byte nextPhase;
   byte[] collisionMap;
   byte[] colData;
   byte attackerIndex = -1;
   public static byte currentPage = -1;
   private byte inputMode = -1;
   byte dialogState;
   byte critCount;
   public boolean enabled = true;
   boolean paused = false;
   Actor[] actors;
   public Actor player;
   public PlayerActor controller;
   private Boss[] enemies;
   public Monster[] npcs;
   Inventory background = null;
   Effect2[] effects = new Effect2[20];
   Particle[] effects2 = new Particle[40];
   Platform[] platforms;
   Platform[] passiveSkills;
   public SwitchInfo[] sprites;
   private Shot[] hitBoxPool = new Shot[20];
   Image[] images = new Image[22];
   Image background2;
   /**
    * A red ramp up and back down that ends in black (0). drawHud steps through it to color the
    * empty part of the health bar.
    */
   private static int[] barColors = {3080192, 4653056, 6225920, 7798784, 11468800, 13041664, 14614528, 16187392, 16711680,
         16187392, 16187392, 14614528, 13041664, 11468800, 7798784, 6225920, 4653056, 3080192, 0};
   static byte[] dialogResult;
   static int barIndex;
   static short barTarget;
   static short barPending;
   static short attackBonus;
   private static int mapIndexPrev;
   static byte iconX;
   static byte iconY;
   private short[] barThresholds;
   static boolean bossActive;
   private boolean checkpointHit;
   boolean actionLocked;
   private int autoDirection;
   private int hitCount;
   private static int[] colorStops;
   static byte[] cooldownFlags;
   private int extraTimer;
   private static int lastSlot;

   /**
    * Draws one 16 px tile from background2, which holds critCount tiles per row. The cell value is
    * 1-based: value 7 with critCount 5 picks tile 6, which is column 1, row 1, source (16, 16).
    * Index 0 also takes the mirrored branch.
    */
   private void drawTile(Graphics g, int idx, int x, int y) {
      // a negative tile index draws the tile mirrored
      if(idx > 0) {
         Draw.drawClipped(g, (this.collisionMap[idx] - 1) % this.critCount << 4, (this.collisionMap[idx] - 1) / this.critCount << 4, 16, 16, x, y, 0, this.background2);
      } else {
         Draw.drawClipped(g, (this.collisionMap[Math.abs(idx)] - 1) % this.critCount << 4, (this.collisionMap[Math.abs(idx)] - 1) / this.critCount << 4, 16, 16, x, y, 1, this.background2);
      }

   }

   private void drawHud(Graphics g) {
      // debug records the last step reached, so the catch message shows where drawing stopped.
      int debug = 0;

      try {
         Draw.resetClip(g);
         if(this.background.isUnlocked(1)) {
            g.drawImage(this.images[0], 0, 0, 20);
            g.drawImage(this.images[5], PlayerActor.fallLimit - 21, 6, 20);
            g.drawImage(this.images[10], 0, 0, 20);
         }

         g.drawImage(this.images[14], (240 - this.images[14].getWidth() >> 1) + 1, 294, 20);
         g.drawImage(this.images[16], 0, 320 - this.images[16].getHeight(), 20);
         if(this.background.isUnlocked(1)) {
            if(PlayerActor.currentArm != -1) {
               g.drawRegion(this.images[3], 0 + (PlayerActor.currentArm << 4), 0, 16, 16, 0, 193, 3, 20);
               g.drawImage(this.images[11], 213, 8, 20);
               Draw.drawNumber(g, this.images[8], 233, 9, this.images[8].getWidth() / 10, this.images[8].getHeight(), PlayerActor.armAmmo[PlayerActor.currentArm], 3);
            }

            short offset = 0;
            iconX = 33;

            // barThresholds is read as three rows of three: thresholds at 0-2, distances from the
            // right edge at 3-5, number offsets at 6-8. The last threshold the value reaches wins.
            // If none is reached, iconX stays 33 and offset stays 0.
            for(int i = 0; i < this.barThresholds.length / 3; ++i) {
               if(this.player.stats[6].value >= this.barThresholds[i]) {
                  iconX = (byte)this.barThresholds[i + 3];
                  offset = this.barThresholds[i + 6];
               }
            }

            iconY = 23;
            g.drawImage(this.images[4], 240 - iconX, iconY, 20);
            Draw.drawNumber(g, this.images[2], 233 - offset, 25, this.images[2].getWidth() / 10, this.images[2].getHeight(), this.player.stats[6].value, 1);
            Draw.drawNumber(g, this.images[13], 67, 24, this.images[13].getWidth() / 10, this.images[13].getHeight(), this.player.stats[7].value, 1);
            Draw.resetClip(g);
            debug = 3;
            g.setColor(10747904);
            // The health bar width scales to fallLimit pixels: 50 of 100 with fallLimit 80 gives
            // 40 px. The three rects draw a 1 px dark edge above and below a 2 px red core.
            g.fillRect(57, 9, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 1);
            g.setColor(16711680);
            g.fillRect(57, 10, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 2);
            g.setColor(10747904);
            g.fillRect(57, 11, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 1);
            int barWidth;
            // The stamina strip is 76 px at full, so 30 of 60 gives 38. Nothing is drawn when the
            // width rounds down to 0.
            if((barWidth = this.player.stats[1].value * 76 / this.player.stats[1].max) > 0) {
               if(this.player.stats[1].value >= this.player.stats[1].max) {
                  // While stamina is full, the strip frame alternates 0, 1, 0 on each frame. Below
                  // full it stays at frame 0.
                  mapIndexPrev = mapIndexPrev > 0?0:mapIndexPrev + 1;
                  debug = 30;
                  Draw.drawStrip(g, 58, 17, barWidth, this.images[7].getHeight(), mapIndexPrev, this.images[7]);
               } else {
                  debug = 32;
                  Draw.drawStrip(g, 58, 17, barWidth, this.images[7].getHeight(), 0, this.images[7]);
               }
            }

            // barIndex moves one color per frame and then holds the last entry, 0, so the pulse
            // through barColors plays once.
            if(barIndex >= barColors.length - 1) {
               barIndex = barColors.length - 1;
            } else {
               ++barIndex;
            }

            debug = 13;
            g.setColor(barColors[barIndex]);
            debug = 10;
            // the health bar refills in steps of two until the target is reached
            if(barPending != -1) {
               // barPending of -1 means no refill. Each frame adds 2 to both barPending and
               // health. Once barPending reaches barTarget, health becomes attackBonus + barTarget
               // and the refill ends.
               if((barPending += 2) < barTarget) {
                  this.player.stats[0].value += 2;
               } else {
                  debug = 11;
                  this.player.stats[0].value = (short)(attackBonus + barTarget);
                  barPending = -1;
               }

               debug = 12;
               // The clamp runs on stepping frames and on the final frame, so a refill never
               // leaves health above max.
               if(this.player.stats[0].value >= this.player.stats[0].max) {
                  this.player.stats[0].value = this.player.stats[0].max;
               }
            }

            // Fills the empty part of the health bar with the pulsing color. With fallLimit 80 and
            // health 50 of 100, the filled part is 40 px, so this rect starts at x 97 and is 40 px
            // wide.
            g.fillRect(57 + this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 9, PlayerActor.fallLimit - this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 4);
            Graphics hudGraphics = g;
            GameState2 state = this;
            // Boss bars appear only on the pages in isSpecialState and only while bossActive is
            // set. The last actor slot is not checked. Bars stack 30 px apart by actor index and
            // sit 208 px higher on page 20. The fill is 144 px at full health.
            if(isSpecialState() && bossActive) {
               for(int i = 0; i < state.actors.length - 1; ++i) {
                  if(((Boss)state.actors[i]).hudMode == 1 && state.actors[i] instanceof Boss && state.actors[i].stats[0].value > 0) {
                     if(currentPage == 20) {
                        Draw.resetClip(hudGraphics);
                        hudGraphics.drawRegion(state.images[12], 0, 0, 192, 16, 0, 24, 268 + i * 30 - 208, 20);
                        hudGraphics.drawRegion(state.images[12], 0, 16, state.actors[i].stats[0].value * 144 / state.actors[i].stats[0].max, 10, 0, 48, 270 + i * 30 - 208, 20);
                     } else {
                        Draw.resetClip(hudGraphics);
                        hudGraphics.drawRegion(state.images[12], 0, 0, 192, 16, 0, 24, 268 + i * 30, 20);
                        hudGraphics.drawRegion(state.images[12], 0, 16, state.actors[i].stats[0].value * 144 / state.actors[i].stats[0].max, 10, 0, 48, 270 + i * 30, 20);
                     }
                  }
               }
            }
         }

      } catch (Exception e) {
         System.out.println("------------->ex1=  " + e + " debug= " + debug);
      }
   }

   /**
    * True for pages 2, 8, 12, 16, 20, 22 and 25.
    */
   static boolean isSpecialState() {
      byte[] states;
      int count = (states = new byte[]{2, 8, 12, 16, 20, 22, 25}).length;

      for(int i = 0; i < count; ++i) {
         byte state = states[i];
         if(state == currentPage) {
            return true;
         }
      }

      return false;
   }

   public static int toTileX(int pixelX) {
      // Java division truncates toward zero, so a negative pixel is moved one tile further left:
      // -5 gives -1 instead of 0.
      return pixelX < 0?pixelX / 16 - 1:pixelX / 16;
   }

   public static int toTileY(int pixelY) {
      return pixelY < 0?pixelY / 16 - 1:pixelY / 16;
   }

   /**
    * Looks up a tile's collision value. The sign of the stored cell is dropped, and each tile type
    * has two colData entries, of which the second is returned: a cell of -3 reads colData[5].
    * Cells outside the map give 0.
    */
   public final int getTileValue(int tileX, int tileY) {
      // on pages 4 and 22 everything above the map counts as blocked
      return currentPage != 4 && currentPage != 22 || tileY >= 0?(tileX >= 0 && tileX < this.mapWidth2 && tileY >= 0 && tileY < this.mapHeight2?this.colData[(Math.abs(this.collisionData[tileY * this.mapWidth2 + tileX]) - 1 << 1) + 1]:0):1000;
   }

   /**
    * Every overlapping active target is hit, not just the first, and the result is true if any
    * was. Enemies are checked only while DataTables.enemyData is loaded.
    */
   final boolean triggerActorsAt(int[] bounds) {
      boolean triggered = false;
      if(this.actors != null) {
         for(int i = 0; i < this.actors.length; ++i) {
            if(this.actors[i] != null && this.actors[i].active && this.actors[i] instanceof Boss && Sprite.intersects(this.actors[i].getBox(true), bounds) && ((Boss)this.actors[i]).isActive()) {
               System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa  " + i);
               triggered = true;
               this.player.hitFlag = true;
               ((Boss)this.actors[i]).drawShadow();
            }
         }
      }

      int index;
      if(DataTables.enemyData != null && this.enemies != null) {
         for(index = 0; index < this.enemies.length; ++index) {
            if(this.enemies[index] != null && this.enemies[index].active && this.enemies[index].alive && Sprite.intersects(this.enemies[index].getBox(true), bounds) && this.enemies[index].isActive()) {
               triggered = true;
               this.player.hitFlag = true;
               this.enemies[index].drawShadow();
            }
         }
      }

      return triggered;
   }

   /**
    * Damage applies only when the player can be hit and its box overlaps bounds.
    */
   final void onTouch(int[] bounds, int damage) {
      if(this.player.canBeHit() && Sprite.intersects(this.player.getBox(true), bounds)) {
         this.controller.takeDamage(damage);
      }

   }

   /**
    * Works only on pages 0 and 21. An NPC already in action 3 is skipped, so each one reacts once
    * until its action changes.
    */
   final void interactNpc(int[] bounds, int duration) {
      if(this.npcs != null && (currentPage == 0 || currentPage == 21)) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i].action != 3 && Sprite.intersects(this.npcs[i].getBox(true), bounds)) {
               Monster npc = this.npcs[i];
               Effect2.spawnEffect(npc.x, npc.y + 30, 1, 17, 0, 0, 1, 12);
               Effect2.spawnEffect(npc.x, npc.y + 30, 1, 15, 2, 0, 1, 12);
               npc.setAction((byte)3);
            }
         }
      }

   }

   public final void setScreenMode(byte mode, byte subMode) {
      this.onStateChange((byte)15, (byte)15);
      DataTables.loadMode(mode);
      this.nextPhase = mode;
   }

   /**
    * Each pass point row holds a box in 0-3, the target page in 4 and the input mode in 5. Only
    * the first overlapping point is acted on.
    */
   final void checkPassPoints(int[] bounds) {
      try {
         if(DataTables.passPoints != null) {
            for(int i = 0; i < DataTables.passPoints.length; ++i) {
               int[] passPoint = new int[4];

               for(int k = 0; k < 4; ++k) {
                  passPoint[k] = DataTables.passPoints[i][k];
               }

               if(Sprite.intersects(bounds, passPoint)) {
                  // On page 0 a pass point never changes page. It only sets checkpointHit once
                  // isCompleted(3) holds, and in scene 16 it also switches to state 18.
                  if(currentPage == 0) {
                     if(this.background.isCompleted(3)) {
                        this.checkpointHit = true;
                        if(sceneCounter == 16) {
                           this.setState((byte)18);
                           dialogResult[2] = 2;
                        }
                     }
                  } else {
                     // In chapter 5, leaving page 7 with isCompleted(5) goes to page 0 and
                     // advances the chapter instead of following the row's target.
                     if(Inventory.getChapter() == 5 && this.background.isCompleted(5) && currentPage == 7) {
                        this.attackerIndex = 0;
                        currentPage = 0;
                        this.inputMode = 0;
                        ++this.background.chapter;
                        this.background.applyChapter();
                     } else {
                        currentPage = this.attackerIndex = (byte)DataTables.passPoints[i][4];
                        this.inputMode = (byte)DataTables.passPoints[i][5];
                     }

                     // Every page change here detaches the player from its switch object.
                     this.player.setSwitch((SwitchInfo)null);
                  }
                  break;
               }

               // checkpointHit is cleared for each point passed over before a match, so it ends
               // false when no point overlaps.
               this.checkpointHit = false;
            }
         }

      } catch (Exception e) {
         System.out.println("checkGamePassPoint e " + e);
         e.printStackTrace();
      }
   }

   final void handleObjectTouch(int[] bounds) {
      if(this.sprites != null) {
         for(int i = 0; i < this.sprites.length; ++i) {
            if(this.sprites[i].isEnabled()) {
               if(Sprite.intersects(this.sprites[i].getBox(), bounds)) {
                  switch(this.sprites[i].getType()) {
                  case 8:
                     // Fires once per sprite. It needs a target id and needs the player's own box
                     // to overlap as well.
                     if(Sprite.intersects(this.sprites[i].getBox(), this.player.getBox(true)) && this.sprites[i].getTargetId() != -1 && !this.sprites[i].isTriggered()) {
                        this.sprites[i].setTriggered(true);
                        this.setState((byte)14);
                     }
                     break;
                  case 9:
                     if(this.player.getSwitch() == null) {
                        this.player.setSwitch(this.sprites[i]);
                     }

                     this.player.standOn(this.sprites[i].getX(), this.sprites[i].getY(), this.sprites[i].getWidth(), this.sprites[i].getParam());
                     break;
                  // Types 10 and 13 are blocks. They react to hits in handleBlockHit, not to
                  // touch.
                  case 10:
                  case 13:
                     break;
                  case 12:
                     if(this.controller.invincibleTime == 0 && this.sprites[i].getSubType() != 12 && this.sprites[i].getSubType() != 14) {
                        this.controller.takeDamage(this.sprites[i].getDamage());
                     } else if(!this.actionLocked && this.sprites[i].getSubType() == 12) {
                        // heightOffsets holds two values per action for each actor kind, and the
                        // second is used here: action 3 reads index 7.
                        byte offset = DataTables.heightOffsets[this.player.kind][1 + (this.player.action << 1)];

                        // Landing puts the foot at sprite top + offset + 14, and 3 px lower for
                        // actions 5 and 12. Action 21 also switches to 42 but keeps its landY.
                        if(this.controller.action == 4) {
                           this.controller.landY = this.controller.footY = this.sprites[i].getY() + offset + 14;
                        } else if(this.controller.action == 5 || this.controller.action == 12) {
                           this.controller.landY = this.controller.footY = this.sprites[i].getY() + offset + 3 + 14;
                        }

                        if(this.controller.action == 4 || this.controller.action == 5 || this.controller.action == 12 || this.controller.action == 21) {
                           this.controller.setAction((byte)42);
                           this.actionLocked = true;
                        }
                     } else if(this.sprites[i].getSubType() == 14) {
                        // Subtype 14 sends page 2 to page 3 and any other page to 0, before the
                        // mode reload.
                        if(currentPage == 2) {
                           currentPage = 3;
                        } else {
                           currentPage = 0;
                        }

                        this.setScreenMode((byte)0, (byte)15);
                     }
                     break;
                  case 14:
                     // With rideState 0 the player attaches to the previous sprite. The first
                     // sprite has no previous one, so nothing is attached.
                     if(this.player.rideState == 1) {
                        if(this.player.getSwitch() == null) {
                           this.player.setSwitch(this.sprites[i]);
                        }
                     } else if(this.player.rideState == 0 && i > 0) {
                        this.player.setSwitch(this.sprites[i - 1]);
                     }

                     if(currentPage == 0) {
                        this.player.hangOn(this.sprites[i].getX(), this.sprites[i].getY(), this.sprites[i].getWidth(), this.sprites[i].getHeight());
                     } else {
                        this.player.climbOn(this.sprites[i].getX(), this.sprites[i].getY(), this.sprites[i].getWidth(), this.sprites[i].getHeight());
                     }

                     if(this.player.invincibleTime == 0) {
                        this.controller.takeDamage(this.sprites[i].getDamage());
                     }
                     break;
                  case 15: {
                     this.player.setSwitch(this.sprites[i]);
                     // A param of 45 or more selects directions 2 and 3, lower values select 0 and
                     // 1. The controller's facing picks between the two.
                     if(this.sprites[i].getParam() >= 45) {
                        if(this.controller.getDirection(0) == 0) {
                           this.autoDirection = 2;
                        } else {
                           this.autoDirection = 3;
                        }
                     } else if(this.controller.getDirection(0) == 1) {
                        this.autoDirection = 0;
                     } else {
                        this.autoDirection = 1;
                     }

                     byte offset = DataTables.heightOffsets[this.player.kind][1 + (this.player.action << 1)];
                     int delta;
                     // place the controller on the slope depending on its direction
                     switch(this.autoDirection) {
                     case 0:
                        // Height changes one pixel per pixel of run. Example for direction 0:
                        // sprite at (100, 200), footX 110 and offset -5 give y 205.
                        delta = this.controller.footX - this.sprites[i].getX();
                        this.controller.y = this.controller.footY = this.sprites[i].getY() + delta + offset;
                        break;
                     case 1:
                        delta = this.sprites[i].getX() + this.sprites[i].getWidth() - this.controller.footX;
                        this.controller.y = this.controller.footY = this.sprites[i].getY() + this.sprites[i].getHeight() - delta + offset;
                        break;
                     case 2:
                        delta = this.sprites[i].getX() + this.sprites[i].getWidth() - this.controller.footX;
                        this.controller.y = this.controller.footY = this.sprites[i].getY() + delta + offset;
                        break;
                     case 3:
                        delta = this.controller.footX - this.sprites[i].getX();
                        this.controller.y = this.controller.footY = this.sprites[i].getY() + this.sprites[i].getHeight() - delta + offset;
                        break;
                     default:
                        break;
                     }

                     if(this.controller.action == 4 || this.controller.action == 5 || this.controller.action == 12 || this.controller.action == 1) {
                        this.controller.setAction((byte)48);
                        // Only direction 0 slides at +8; directions 1 to 3 all get -8.
                        this.controller.velocityX = this.autoDirection == 0?8:-8;
                        this.actionLocked = true;
                     }
                     break;
                  }
                  case 17:
                     this.player.setSwitch(this.sprites[i]);
                     // Snaps the controller to the sprite's x and stops it, unless the shared
                     // cooldown is active.
                     if(!PlayerActor.cooldownActive && (this.controller.action == 4 || this.controller.action == 5 || this.controller.action == 12)) {
                        this.controller.x = this.controller.footX = this.sprites[i].getX();
                        this.controller.setAction((byte)18);
                        this.controller.velocityX = 0;
                        this.actionLocked = true;
                     }
                     break;
                  default:
                     if(this.player.invincibleTime == 0) {
                        this.controller.takeDamage(this.sprites[i].getDamage());
                     }
                  }
               } else if(this.player.getSwitch() != null && this.player.getSwitch() == this.sprites[i]) {
                  this.player.setSwitch((SwitchInfo)null);
               }
            }
         }
      }

   }

   final void handleBlockHit(int[] bounds) {
      if(this.sprites != null) {
         for(int i = 0; i < this.sprites.length; ++i) {
            if(this.sprites[i].isEnabled() && Sprite.intersects(this.sprites[i].getBox(), bounds)) {
               boolean hit = false;
               if(this.sprites[i].getType() == 10 || this.sprites[i].getType() == 13) {
                  if(this.sprites[i].getBlockType() == 0) {
                     // hitCount is shared by all blocks, so the third hit counted raises the level
                     // of whichever block takes it. The level never goes above 4.
                     ++this.hitCount;
                     if(this.sprites[i].getParam() != 2) {
                        Effect2.spawnEffect(this.sprites[i].getX(), this.sprites[i].getY() + this.sprites[i].getHeight() / 4, 1, 15, 1, 0, 0, 3);
                     }

                     this.sprites[i].setTimer(20);
                     // every third hit raises the block's level
                     if(this.hitCount == 3) {
                        int level = this.sprites[i].getLevel();
                        ++level;
                        this.sprites[i].setLevel(level);
                        this.hitCount = 0;
                     }

                     if(this.sprites[i].getLevel() >= 4) {
                        this.sprites[i].setLevel(4);
                     }

                     hit = true;
                  } else if(this.sprites[i].getBlockType() == 2) {
                     this.sprites[i].setBroken(true);
                     hit = true;
                     if(this.sprites[i].getParam() != 4) {
                        Effect2.spawnEffect(this.sprites[i].getX(), this.sprites[i].getY() + this.sprites[i].getHeight() / 2 + 5, 1, 15, 2, 0, 0, 4);
                     }
                  } else if(this.sprites[i].getBlockType() == 1) {
                     // Type 1 blocks gain a level on every hit, also capped at 4.
                     int level = this.sprites[i].getLevel();
                     ++level;
                     this.sprites[i].setLevel(level);
                     if(this.sprites[i].getLevel() >= 4) {
                        this.sprites[i].setLevel(4);
                     }

                     if(this.sprites[i].getParam() != 7) {
                        Effect2.spawnEffect(this.sprites[i].getX(), this.sprites[i].getY() + this.sprites[i].getHeight() / 4, 1, 15, 3, 0, 0, 3);
                     }

                     hit = true;
                  }
               }

               if(hit) {
                  this.sprites[i].setTriggered(true);
               }
            }
         }
      }

   }

   /**
    * Returns the first live overlapping sprite, or null when none overlaps or the list is null.
    */
   static Sprite findActorAt(int[] bounds, Sprite[] list) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            if(list[i] != null && list[i].alive && Sprite.intersects(bounds, list[i].getBox())) {
               return list[i];
            }
         }
      }

      return null;
   }

   final Effect2 findEffectAt(int[] bounds, int type) {
      for(int i = 0; i < this.effects.length; ++i) {
         if(this.effects[i] != null && this.effects[i].alive && this.effects[i].type == type && Sprite.intersects(bounds, this.effects[i].getBox())) {
            return this.effects[i];
         }
      }

      return null;
   }

   /**
    * Searches passiveSkills, not platforms. Entries without a box are skipped.
    */
   final Platform findPlatformAt(int[] bounds) {
      if(this.passiveSkills != null) {
         for(int i = 0; i < this.passiveSkills.length; ++i) {
            int[] box;
            if(this.passiveSkills[i] != null && (box = this.passiveSkills[i].getBox()) != null && this.passiveSkills[i].alive) {
               int x = box[0];
               int y = box[1];
               int w = box[2];
               int h = box[3];
               if(Sprite.overlaps(x, y, w, h, bounds)) {
                  return this.passiveSkills[i];
               }
            }
         }
      }

      return null;
   }

   /**
    * A zone row holds its box in 0-3 and its page in 5. Entries 4 and 6-8 are copied into
    * colorStops on entry, so colorStops needs at least nine slots; colorStops[5] is left as it
    * was. A zone with its cooldownFlags entry set cannot be entered.
    */
   final boolean enterZone(int[] bounds) {
      for(int idx = 0; idx < DataTables.zones.length; ++idx) {
         if(currentPage == DataTables.zones[idx][5]) {
            colorStops[0] = DataTables.zones[idx][0];
            colorStops[1] = DataTables.zones[idx][1];
            colorStops[2] = DataTables.zones[idx][2];
            colorStops[3] = DataTables.zones[idx][3];
            if(Sprite.intersects(bounds, colorStops) && cooldownFlags[idx] == 0) {
               colorStops[4] = DataTables.zones[idx][4];
               colorStops[6] = DataTables.zones[idx][6];
               colorStops[7] = DataTables.zones[idx][7];
               colorStops[8] = DataTables.zones[idx][8];
               // While extraTimer runs, entering a zone marks the previously entered zone as used.
               if(this.extraTimer != 0) {
                  cooldownFlags[lastSlot] = 1;
               }

               lastSlot = idx;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * No shot starts while dialogState is 16, for a hitID of -1, or when findIdle finds no free
    * slot among the 20.
    */
   final void spawnShot(int screenX, int screenY, byte hitID) {
      if(this.dialogState == 16) {
         return;
      }

      Shot shot;
      if(hitID != -1 && (shot = (Shot)findIdle(this.hitBoxPool)) != null) {
         shot.start(screenX, screenY, hitID, 1);
      }

   }

   public final void applyAutoState(int type, int targetIndex) {
      try {
         // A target of -1 does nothing. Any exception, such as an index outside the arrays, is
         // printed and swallowed.
         if(targetIndex == -1) {
            return;
         }

         switch(type) {
         case 0:
            this.sprites[targetIndex].setTriggered(!this.sprites[targetIndex].isTriggered());
            this.sprites[targetIndex].getBox();
            break;
         case 1:
            // Only turns toggled off; a false flag stays false.
            if(this.passiveSkills[targetIndex].toggled) {
               this.passiveSkills[targetIndex].toggled = !this.passiveSkills[targetIndex].toggled;
            }

            this.passiveSkills[targetIndex].getBox();
            break;
         case 2: {
            Platform platform = this.platforms[targetIndex];
            // Any state other than 0 becomes 0.
            platform.state = (byte)(platform.state == 0 ? 1 : 0);
            break;
         }
         // Type 4 and any unlisted type do nothing.
         default:
            return;
         case 3:
         case 6:
         case 12:
            this.sprites[targetIndex].setActivated(true);
            break;
         case 5:
            this.sprites[targetIndex].setParam(5);
            break;
         case 7:
            this.sprites[targetIndex].setParam(1);
            break;
         case 8:
            this.sprites[targetIndex].setParam(this.sprites[targetIndex].getDefaultParam());
            break;
         case 9:
            // high nibble is the first index, low nibble the last
            int startIndex = targetIndex >> 4;
            int endIndex = targetIndex & 15;

            // Example: 0x25 (37) moves sprites 2 through 5, each target 100 px lower per index, so
            // sprite 2 by 200 and sprite 5 by 500. Only indexes up to 15 can be reached.
            for(int i = startIndex; i <= endIndex; ++i) {
               this.sprites[i].setTargetY(this.sprites[i].getY() + i * 100);
            }
            break;
         case 10:
            // Steps action through frameRange[0] to frameRange[1] and wraps back to the start.
            if(this.passiveSkills[targetIndex].action >= this.passiveSkills[targetIndex].frameRange[1]) {
               this.passiveSkills[targetIndex].action = this.passiveSkills[targetIndex].frameRange[0];
            } else {
               ++this.passiveSkills[targetIndex].action;
            }
            break;
         case 11:
            // Sprite 5 on page 1 is also locked.
            if(targetIndex == 5 && currentPage == 1) {
               this.sprites[targetIndex].setLocked(true);
            }

            this.sprites[targetIndex].setActivated(true);
         }

      } catch (Exception e) {
         System.out.println("    updateAutoState er  = " + e + " autoType   == " + type + "    autoId =" + targetIndex);
      }
   }

   /**
    * Every effects2 slot must be filled, or this throws.
    */
   final void clearSlotFlags() {
      for(int i = 0; i < this.effects2.length; ++i) {
         this.effects2[i].alive = false;
      }

   }
}
