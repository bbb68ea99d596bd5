/*
 * Drives scripted enemies of two actor types. Type 1 runs command scripts from
 * DataTables.scriptTable, chosen per stage. Type 2 follows numbered routes from DataTables.routes
 * or its own moveScript, and switches routes on touching or losing the player. Each update first
 * ends the current animation and spawns frame-timed effects, then applies damage from items,
 * hazards, sprites and bullets, then works out movement in nextX and nextY, and only then does
 * updateAi read the current command. advanceScript fetches the next command, setAction turns it
 * into velocity and an animation sequence, and isAnimationDone reports whether the command has
 * finished; the static activeCount, shotInFlight, windUpEndCount and lastChoice are shared by
 * every instance.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Actor {
   /**
    * Point taken from the player by commands 55, 56 and 57; command 57 reads only anchorX, to pick
    * a zone.
    */
   private int anchorX;
   /**
    * Set to the spawn y in applyStats and to the player's y by commands 55 and 56. Action 13
    * steers vertically toward it, and a type-2 actor on route 1 or 3 that sinks below it switches
    * to route 5.
    */
   private int anchorY;
   /**
    * Route and step a type-2 actor was on when it touched the player; advanceScript restores them
    * when route 2 ends.
    */
   private int savedScript;
   private int savedStep;
   /**
    * Damage number that paint draws above the actor; 0 means nothing is drawn. takeDamage sets it
    * and tickFrame clears it once effectCountdown runs out.
    */
   private int effectId;
   /**
    * Speeds copied from move commands and command 7. Type-1 setAction reads them when it starts
    * actions 1, 2, 3, 7, 8, 9 and 19.
    */
   private short speedX;
   private short speedY;
   /**
    * Target coordinate of the current command: an x for horizontal moves and command 57, a y for
    * commands 3, 8 and 26. In command 57, 0 means no destination has been picked yet.
    */
   private short boundary;
   /**
    * Gravity step set by command 7. In action 7 under hintC 9, velY grows by this much per tick up
    * to 16.
    */
   private short moveSpeed = 3;
   /**
    * Set by command 7. When kind 25 lands from action 4 or 7, phase 0 makes it bounce, and any
    * other phase advances the script at once.
    */
   private short phase;
   /**
    * Ticks left before effectId is cleared. paint also uses it to lift the number: it starts 50 px
    * above y at 5 and ends 70 px above at 0.
    */
   private byte effectCountdown = 5;
   /**
    * Set to 20 when a bullet hurts the actor; tickFrame counts it down to 0 and then leaves it at
    * -1.
    */
   private byte flashTimer = -1;
   /**
    * Row index passed to the type-1 constructor. It sets the starting facing, picks the drop
    * pattern at death, and chooses columns, heights and delays for kind 22 attacks.
    */
   private byte variant;
   /**
    * Row into Draw.statTable and DataTables.actionTable, taken from column 4 of the stats row.
    * Most per-enemy differences below branch on it.
    */
   private byte kind;
   /**
    * Written only by command 26 and read only for kind 19.
    */
   private byte direction;
   /**
    * X positions for command 57. Entries 0 and 2 are the destinations for the left and right
    * zones, and also the lines at which the move stops.
    */
   private short[] waypoints = new short[]{50, 175, 290};
   /**
    * Contact limit from statTable column 3. A route-5 actor idles on the first maxHits contact
    * ticks and switches to route 2 on the next one; action 38 uses the same counter.
    */
   private byte maxHits;
   private byte hitCounter;
   /**
    * 1 when built by the constructor, 2 when placed by activate. A type-2 actor leaving route 1, 2
    * or 3 goes to route 3 or 6 when this is 1, and to route 5 otherwise.
    */
   byte routeId;
   /**
    * Script restarted by resetToDefault, and by advanceScript when a type-1 script ends on stages
    * 8, 12, 16, 20 and 25, or on stage 2 or 22 under their conditions. The type-1 constructor
    * reads it from stats column 6.
    */
   private byte defaultScriptIndex;
   boolean gateOpen;
   boolean dead;
   /**
    * Horizontal speed from statTable column 5, used for type-2 walking in actions 1 and 36.
    */
   private byte walkSpeed;
   /**
    * Zone edges for command 57: [0, 96) sends the actor left, [96, 255) skips the move, and [255,
    * 352] sends it right.
    */
   private short[] zoneBounds = new short[]{0, 96, 255, 352};
   /**
    * Type-2 flag set when route 2 finishes or when action 38 ends on route 2. While it is set,
    * coming within 10 px of the player on route 1 or 3, or losing contact on route 2, switches
    * routes.
    */
   private boolean chasing = false;
   static boolean shotInFlight = false;
   /**
    * Horizontal clamp for type 2, taken from stats columns 5 and 6 or from route entry columns 6
    * and 7; -1 turns a side off. Type 1 is never clamped.
    */
   private int minX;
   private int maxX;
   /**
    * Number of items dropped when a type-2 actor enters action 14, from statTable column 6.
    */
   private byte burstCount;
   /**
    * Row into Draw.hitBoxTable and first index into DataTables.routes, from stats column 3. For
    * type 1 the same column also gives the script index, unless column 7 is chosen.
    */
   byte hitboxIndex;
   /**
    * Index into dropOffsets for kind 24 in action 15; it is reset to 0 when that action ends.
    */
   private byte dropIndex = 0;
   /**
    * Y shifts applied on the five firing frames of kind 24's action 15: 0, then four steps of -30,
    * so y ends the attack 120 lower.
    */
   private byte[] dropOffsets = new byte[]{0, -30, -30, -30, -30};
   /**
    * Script that type 2 reads while scriptIndex is 3: one row of DataTables.bossMoveScripts from
    * the constructor, or defaultScript after activate.
    */
   private short[][] moveScript = null;
   /**
    * Action 36, then command 100 with a limit of 10.
    */
   private static final short[][] defaultScript = new short[][]{{36}, {100, 10}};
   /**
    * Count of type-1 actors built and not yet removed. The constructor raises it; it drops when
    * one finishes dying or falls below the map. A death that leaves it at 0 or below reports the
    * mission event.
    */
   static byte activeCount;
   /**
    * Command 56 flag. It is set after one approach decision, so that decision is made at most once
    * per command, and cleared when the command's wait ends. Kind 26 also clears it when action 15
    * ends.
    */
   private boolean busy = false;
   /**
    * Set when command 56 moves away, and by update when most kinds finish a dash. While it is set,
    * command 56 skips its first two branches.
    */
   private boolean retreating = false;
   // pairs of (frame index, horizontal offset)
   private static byte[] pairTable = new byte[]{4, 60, 10, 40, 16, 20, 22, 0, 25, -30};
   /**
    * X positions of the four marker effects spawned near the end of actions 10 and 11.
    */
   private static short[] pillarX = new short[]{306, 226, 146, 76};
   private static short windUpEndCount = -1;
   private static short lastChoice = 0;
   /**
    * Landings counted for kind 25 in phase 0; the script advances on the landing where the count
    * exceeds 1.
    */
   private byte bounceCount;
   /**
    * Copy of the last hit box that kind 19 processes in action 6.
    */
   private int[] bodyBox = new int[4];
   /**
    * Scratch source rectangle, refilled for each sprite piece in drawSprite.
    */
   private short[] spriteRect = new short[4];

   public final byte getKind() {
      return this.kind;
   }

   /**
    * Builds an inactive actor with no stats and no script.
    */
   public Boss() {
      this.active = false;
   }

   /**
    * Searches GameState2.levelUpThresholds for the current stage number and returns the first
    * matching index, or -1. Example: thresholds {3, 7, 12} with currentPage 7 give 1.
    */
   private static int findCurrentLevelIndex() {
      for (int index = 0; index < GameState2.levelUpThresholds.length; index++) {
         if (GameState2.levelUpThresholds[index] == GameState2.currentPage) {
            return index;
         }
      }
      return -1;
   }

   public Boss(int type, int index, int table) {
      // Progress marker printed by the catch block: 1 to 3 mark the type-2 table lookups, 4 the
      // step before applyStats and 5 the step after it.
      int debug = 0;
      // Any exception while reading the tables is printed and swallowed. The actor keeps whatever
      // fields were set before the failure.
      try {
         short[] stats = null;
         this.actorType = (byte)type;
         switch (type) {
            case 1:
               this.variant = (byte)index;
               // table 0 reads stageStatsA and any other value reads stageStatsB; both rows use
               // the same column layout.
               stats = table == 0
                  ? DataTables.stageStatsA[index]
                  : DataTables.stageStatsB[index];
               // A stage missing from levelUpThresholds gives -1 and uses column 3. For a listed stage,
               // Inventory.getMissionState 1 picks the script in column 7.
               if (findCurrentLevelIndex() != -1) {
                  if (Inventory.getMissionState(findCurrentLevelIndex()) == 1) {
                     this.scriptIndex = stats[7];
                  } else {
                     this.scriptIndex = stats[3];
                  }
               } else {
                  this.scriptIndex = stats[3];
               }
               this.defaultScriptIndex = (byte)stats[6];
               // Variant 0 starts with facing 0; every other variant starts with facing 1.
               this.facing = this.variant == 0 ? 0 : 1;
               activeCount++;
               break;
            case 2:
               debug = 1;
               // For type 2, bossStats and bossMoveScripts share the index, and stats columns 5
               // and 6 give the x limits.
               stats = DataTables.bossStats[index];
               debug = 2;
               this.moveScript = DataTables.bossMoveScripts[index];
               debug = 3;
               // Script 3 makes advanceScript read moveScript in place of DataTables.routes.
               this.scriptIndex = 3;
               this.minX = stats[5];
               this.maxX = stats[6];
               break;
            default:
               break;
         }

         // nextX and nextY are set equal to x and y, so the first update does not start from a
         // stale move.
         this.x = stats[0];
         this.nextX = stats[0];
         this.y = stats[1];
         this.nextY = stats[1];
         debug = 4;
         this.applyStats(stats);
         debug = 5;
         this.routeId = 1;
         this.gateOpen = true;
         // setAction(0) gives the actor a valid sequence first. scriptStep -1 then lets
         // advanceScript step to entry 0 and issue the first command, which may replace the idle
         // action.
         this.setAction((byte)0);
         this.scriptStep = -1;
         this.advanceScript();
      } catch (Exception e) {
         System.out.println(
            "boss init error = "
               + e
               + " type = "
               + type
               + " debug = "
               + debug
               + "index = "
               + index
         );
      }
   }

   /**
    * Column 2 fills stats[0] value and max, 3 is hitboxIndex and 4 is kind. kind picks the
    * Draw.statTable row the rest come from, so it must be written before lookupStat.
    */
   private void applyStats(short[] stats) {
      // The parameter shadows the field. this.stats is the superclass Meter array, refilled with
      // fresh Meters so no value carries over from an earlier spawn.
      for (int i = 0; i < this.stats.length; i++) {
         this.stats[i] = new Meter();
      }

      // y must already be set, since anchorY is copied from it; the constructor and activate both
      // place the actor before calling this.
      this.anchorY = this.y;
      this.stats[0].value = stats[2];
      this.stats[0].max = stats[2];
      this.hitboxIndex = (byte)stats[3];
      this.kind = (byte)stats[4];
      // Columns 0 to 6 of the kind's statTable row fill meters 3 and 4, stage, maxHits, animSet,
      // walkSpeed and burstCount, in that order.
      this.stats[3].value = this.lookupStat(0);
      this.stats[4].value = this.lookupStat(1);
      this.stage = this.lookupStat(2);
      this.maxHits = (byte)this.lookupStat(3);
      this.animSet = (byte)this.lookupStat(4);
      this.walkSpeed = (byte)this.lookupStat(5);
      this.burstCount = (byte)this.lookupStat(6);
      // Actor.frozen is static, so setting up any Boss clears it for every actor.
      Actor.frozen = false;
      this.active = true;
   }

   /**
    * A kind or column outside Draw.statTable throws ArrayIndexOutOfBoundsException; inside the
    * constructor the catch block logs it.
    */
   private short lookupStat(int column) {
      return Draw.statTable[this.kind][column];
   }

   /**
    * Places a type-2 actor from a route entry, then starts route 5. entry[0] picks placement: 1
    * puts it left of cameraX2 by 5 px plus 5 per index; 2 puts it right of cameraX2 by 245 px plus
    * 10 per index; 3 puts it at x entry[1] on cameraY2; any other value is the x itself, with y
    * entry[1]. Example: mode 1, index 2 and cameraX2 400 give x 385.
    */
   final void activate(short[][] route, int index) {
      short[] entry = route[index];
      switch (entry[0]) {
         case 1:
            this.x = game.cameraX2 - 5 - index * 5;
            this.y = entry[1];
            break;
         case 2:
            this.x = game.cameraX2 + 240 + 5 + index * 10;
            this.y = entry[1];
            break;
         case 3:
            this.x = entry[1];
            this.y = game.cameraY2;
            break;
         default:
            this.x = entry[0];
            this.y = entry[1];
            break;
      }

      // moveScript is set here, but scriptIndex 5 makes advanceScript read DataTables.routes.
      // moveScript is read only after a later switch to route 3.
      this.moveScript = defaultScript;
      this.scriptIndex = 5;
      this.minX = entry[6];
      this.maxX = entry[7];
      // applyStats must run before advanceScript, which reads hitboxIndex and kind. The route
      // entry supplies meter 0 in column 2, hitboxIndex in column 3 and kind in column 4.
      this.applyStats(entry);
      this.routeId = 2;
      // actorType is forced to 2, so advanceScript and setAction take their type-2 branches
      // whatever type the actor had.
      this.actorType = 2;
      this.scriptStep = -1;
      this.effectId = 0;
      this.advanceScript();
      // Resets the actor to idle after the first command was issued. The command stays in
      // this.command, so isAnimationDone can restart walking for a move command.
      this.setAction((byte)0);
   }

   /**
    * Places the actor as activate does but only spawns the effect for GameState2.flagByte 17 to
    * 19. Stats and script are untouched.
    */
   final void respawn(short[][] route, int index) {
      // Placement uses the same formulas as activate, so the two must be changed together.
      short[] entry = route[index];
      switch (entry[0]) {
         case 1:
            this.x = game.cameraX2 - 5 - index * 5;
            this.y = entry[1];
            break;
         case 2:
            this.x = game.cameraX2 + 240 + 5 + index * 10;
            this.y = entry[1];
            break;
         case 3:
            this.x = entry[1];
            this.y = game.cameraY2;
            break;
         default:
            this.x = entry[0];
            this.y = entry[1];
            break;
      }

      // Flags 17 to 19 each spawn one effect, 32, 20 or 0 px below y, and pass the flag as the
      // effect's last argument. Flag 17 also calls setScrollSteps on row 1.
      switch (GameState2.flagByte) {
         case 17:
            game.setScrollSteps(
               1, 1, Draw.scrollStepsX[1].length - 1, Draw.scrollStepsY[1].length - 1
            );
            Effect2.spawnEffect(this.x, this.y + 32, 1, 13, 0, 0, 0, 17);
            break;
         case 18:
            Effect2.spawnEffect(this.x, this.y + 20, 1, 13, 1, 0, 0, 18);
            break;
         case 19:
            Effect2.spawnEffect(this.x, this.y, 1, 13, 2, 0, 0, 19);
            break;
         default:
            break;
      }
   }

   /**
    * Sets velocity for the new action by actor type. setFrame then runs for every type and action,
    * loading the animation from the kind's row of DataTables.actionTable.
    */
   final void setAction(byte action) {
      switch (this.actorType) {
         case 1:
            switch (action) {
               case 1:
               case 9:
                  // Kind 24 keeps its current velocity when it starts a dash.
                  if (this.kind != 24) {
                     this.velX = this.facedValue(this.speedX);
                     this.velY = this.speedY;
                  }
                  break;
               case 2:
               case 3:
               case 7:
               case 8:
               case 19:
                  this.velX = this.facedValue(this.speedX);
                  this.velY = this.speedY;
                  break;
               case 4:
               case 18:
                  // Actions 4 and 18 start a fall at 2 px per tick; under hintC 9, update adds 2
                  // per tick up to 24.
                  this.velX = 0;
                  this.velY = 2;
                  break;
               case 13:
                  switch (this.kind) {
                     case 22:
                        // Kind 22 charges at speed 5, except in variants 4, 0, 6 and 13, which
                        // stand still.
                        if (this.variant != 4
                           && this.variant != 0
                           && this.variant != 6
                           && this.variant != 13) {
                           this.velX = this.facedValue(5);
                        } else {
                           this.velX = 0;
                        }
                        break;
                     case 26:
                        this.velX = 0;
                        break;
                     default:
                        this.velX = this.facedValue(3);
                        // Other kinds move toward anchorY: up 1 px per tick when below it, down 4
                        // px when above it. Example: anchorY 300 with y 340 gives velY -1; with y
                        // 260 it gives 4.
                        if (this.y > this.anchorY) {
                           this.velY = -1;
                        } else {
                           this.velY = 4;
                        }
                        break;
                  }
                  break;
               default:
                  // Any other type-1 action stops the actor.
                  this.velY = 0;
                  this.velX = 0;
                  break;
            }
            break;
         case 2:
            switch (action) {
               case 0:
                  this.velX = 0;
                  this.velY = 0;
                  break;
               case 1:
                  this.velX = this.facedValue(this.walkSpeed);
                  this.velY = 0;
                  break;
               case 3:
                  this.velX = 0;
                  // Action 3 starts a fall at 1 px per tick; under hintC 9, update adds 6 per tick
                  // up to 28.
                  this.velY = 1;
                  break;
               case 4:
                  // Action 4 is a hop: gravity 3, horizontal facedValue(3), and a vertical speed
                  // from jumpVelocity(getGravity(), 60). handleFall advances the script when the
                  // hop lands.
                  this.setGravity(3);
                  this.velX = this.facedValue(3);
                  this.velY = (short)this.jumpVelocity(this.getGravity(), 60);
                  this.dir = 4;
                  break;
               case 11:
                  // In the hurt action, the facing is flipped when the actor faces the same way as
                  // the player, except in dialogState 16. hitByPlayer applies the same rule.
                  if (game.dialogState != 16 && this.facing == game.player.facing) {
                     if (this.facing == 1) {
                        this.setActionDir((byte)0, (byte)0);
                     } else {
                        this.setActionDir((byte)0, (byte)1);
                     }
                  }
                  this.velX = 0;
                  break;
               case 14:
                  this.velY = 0;
                  this.velX = 0;
                  // Action 14 removes a type-2 actor at once. The drops below spread out from its
                  // position.
                  this.active = false;

                  for (int i = 0; i < this.burstCount; i++) {
                     // Each drop gets its own random steps, so item i lands i steps left and i
                     // steps down. Example: item 2 with steps 15 and 20 lands at x - 30, y + 40.
                     // The first four items are type 2; later ones come from Draw.dropTypes.
                     int stepX = Draw.randomRange(10, 20);
                     int stepY = Draw.randomRange(10, 30);
                     byte itemType;
                     if (i > 3) {
                        itemType = Draw.dropTypes[Draw.randomIndex(3)];
                     } else {
                        itemType = 2;
                     }

                     game.spawnShot(this.x - i * stepX, this.y + i * stepY, itemType);
                  }
                  break;
               case 36:
                  // Kind 0 walks 5 faster than walkSpeed, kind 20 stands still, and other kinds
                  // walk at walkSpeed.
                  switch (this.kind) {
                     case 0:
                        this.velX = this.facedValue(this.walkSpeed + 5);
                        this.velY = 0;
                        break;
                     case 20:
                        this.velX = 0;
                        this.velY = 0;
                        break;
                     default:
                        this.velX = this.facedValue(this.walkSpeed);
                        this.velY = 0;
                        break;
                  }
                  break;
               case 37:
                  // Kind 20 keeps its velocity; other kinds get -facedValue(4).
                  if (this.kind != 20) {
                     this.velX = -this.facedValue(4);
                     this.velY = 0;
                  }
                  break;
               case 38:
                  // Entering action 38 restarts the count that update compares with maxHits when
                  // the action ends.
                  this.hitCounter = 0;
                  this.velY = 0;
                  this.velX = 0;
                  break;
               default:
                  this.velY = 0;
                  this.velX = 0;
                  break;
            }
            break;
         default:
            break;
      }

      this.setFrame(action, DataTables.actionTable[this.kind]);
   }

   /**
    * Type 1 is not hittable in actions 14 and 24, type 2 in 14, 22 and 9, and any other type always.
    */
   final boolean isHittable() {
      switch (this.actorType) {
         case 1:
            if (this.dir != 14 && this.dir != 24) {
               return true;
            }

            return false;
         case 2:
            if (this.dir != 14 && this.dir != 22 && this.dir != 9) {
               return true;
            }

            return false;
         default:
            return false;
      }
   }

   /**
    * True only for an inactive kind 3 actor.
    */
   final boolean isDormant() {
      if (this.kind == 3 && !this.active) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reacts to a player attack. A type-2 actor turns as in action 11 and, if it was on its own
    * moveScript (script 3), switches to route 1. Then, unless kind 19 is in one of its guarded
    * actions, a hit effect and melee damage follow.
    */
   final void hitByPlayer() {
      // getDirection(0), not this.facing, is compared with the player's facing.
      int side = this.getDirection(0);
      switch (this.actorType) {
         case 2:
            if (game.dialogState != 16 && side == game.player.facing) {
               if (side == 1) {
                  this.setActionDir((byte)0, (byte)0);
               } else {
                  this.setActionDir((byte)0, (byte)1);
               }
            }

            if (this.scriptIndex == 3) {
               this.setState(1);
            }
            break;
         default:
            break;
      }

      if (this.kind != 19
         || this.dir != 15 && this.dir != 26 && this.dir != 12 && this.dir != 57 && this.dir != 2) {
         int offsetX = Draw.randomRange(-5, 5);
         int offsetY = Draw.randomRange(-5, 5);
         // The effect is placed within 5 px either way of a point 30 px below y. Its direction
         // argument is 1 when the player is to the right.
         Effect2.spawnEffect(this.x + offsetX, this.y + 30 + offsetY, 1, 15, 2, 0, game.player.x - this.x > 0 ? 1 : 0, 12);
         // Source 1 marks player melee: takeDamage counts a combo, shows the number and may call
         // applyEffect on the player.
         this.takeDamage(game.controller.getAttackPower(game.player.dir), 1);
      }
   }

   /**
    * Reads this.command each tick and steers the actor; it runs after movement in update. Type 1
    * handles script commands 50 to 57, which isAnimationDone never finishes. Type 2 switches
    * routes based on distance and contact with the player.
    */
   private void updateAi() {
      if (this.actorType == 2) {
         // Type 2 runs no AI in actions 22, 11, 3 or 14, nor while shotInFlight is set.
         if (this.dir == 22 || this.dir == 11 || this.dir == 3 || this.dir == 14) {
            return;
         }

         if (shotInFlight) {
            return;
         }
      } else if (this.actorType == 1
         && (this.dir == 17 || this.dir == 14 || this.dir == 24 || this.dir == 14)) {
         return;
      }

      // tick runs before the dialogState check below, so it still runs in dialogState 19 while the
      // command logic does not.
      this.tick();
      if (game.dialogState == 19) {
         return;
      }

      switch (this.actorType) {
         case 1:
            switch (this.command[0]) {
               case 50:
                  // At waitCount 2, one of wind-up actions 10 and 11 is picked at random and
                  // stored in lastChoice.
                  if (this.waitCount == 2) {
                     switch (lastChoice = (byte)Draw.randomIndex(2)) {
                        case 0:
                           this.setAction((byte)10);
                           return;
                        case 1:
                           this.setAction((byte)11);
                           return;
                        default:
                           return;
                     }
                  }

                  // windUpEndCount is the waitCount stored in update when wind-up action 10 or 11
                  // finished. This branch therefore fires on the following count and turns the
                  // earlier choice into dash 1 or 9. windUpEndCount and lastChoice are static, so all
                  // instances share them.
                  if (this.waitCount == windUpEndCount + 1) {
                     this.velX = this.facedValue(10);
                     switch (lastChoice) {
                        case 0:
                           this.setAction((byte)1);
                           return;
                        case 1:
                           this.setAction((byte)9);
                           return;
                        default:
                           return;
                     }
                  }

                  // While dashing, each frame index listed in pairTable spawns an effect offset by
                  // its paired value. Action 9 spawns at the actor's height, action 1 from
                  // cameraY2. Frame 25 uses the raw offset, plus 28 when facing 1: its pair value
                  // -30 gives x + 2 facing 1 and x + 30 facing 0.
                  if (this.dir == 9 || this.dir == 1) {
                     for (int pair = 0; pair < pairTable.length >> 1; pair++) {
                        if (this.frameIndex == pairTable[pair << 1]) {
                           if (this.frameIndex == 25) {
                              int offset = this.facing == 1
                                 ? pairTable[(pair << 1) + 1] + 28
                                 : pairTable[(pair << 1) + 1];

                              if (this.dir == 9) {
                                 Effect2.spawnEffect(
                                    this.x - offset, this.y, 1, 20, 0, 0, 0, 24
                                 );
                              } else {
                                 Effect.spawn(
                                    30,
                                    18,
                                    34,
                                    this.x - offset,
                                    game.cameraY2,
                                    1,
                                    14,
                                    game.effects2,
                                    3,
                                    0
                                 );
                              }
                           } else if (this.dir == 9) {
                              // In action 9 with facing 1, the effect is shifted a further 20 px
                              // right.
                              if (this.facing == 0) {
                                 Effect2.spawnEffect(
                                    this.x - this.facedValue(pairTable[(pair << 1) + 1]),
                                    this.y,
                                    1,
                                    20,
                                    0,
                                    0,
                                    0,
                                    24
                                 );
                              } else {
                                 Effect2.spawnEffect(
                                    this.x - this.facedValue(pairTable[(pair << 1) + 1]) + 20,
                                    this.y,
                                    1,
                                    20,
                                    0,
                                    0,
                                    0,
                                    24
                                 );
                              }
                           } else if (this.facing == 0) {
                              Effect.spawn(
                                 30,
                                 18,
                                 34,
                                 this.x - this.facedValue(pairTable[(pair << 1) + 1]),
                                 game.cameraY2,
                                 1,
                                 14,
                                 game.effects2,
                                 3,
                                 0
                              );
                           } else {
                              Effect.spawn(
                                 30,
                                 18,
                                 34,
                                 this.x - this.facedValue(pairTable[(pair << 1) + 1]),
                                 game.cameraY2,
                                 1,
                                 14,
                                 game.effects2,
                                 3,
                                 0
                              );
                           }
                        }
                     }
                  }

                  // After the dash, x is clamped to 75..290, and the command ends at the edge the
                  // dash is heading for. While windUpEndCount is still -1 this check stays off.
                  if (windUpEndCount != -1 && this.waitCount > windUpEndCount + 1) {
                     if (this.x < 75 && this.facing == 0) {
                        this.x = 75;
                        this.advanceScript();
                     }

                     if (this.x >= 290 && this.facing == 1) {
                        this.x = 290;
                        this.advanceScript();
                     }
                  }
                  return;
               case 51:
                  // Command 51 only turns toward the player and moves on at once.
                  this.faceTarget(game.player.x);
                  this.advanceScript();
                  return;
               case 53:
                  // At waitCount 2, an actor right of x 125 starts action 15; otherwise it skips
                  // the command. The command ends once waitCount passes waitLimit (60), or, for
                  // most kinds, when update advances at the end of action 15, whichever comes
                  // first.
                  switch (this.waitCount) {
                     case 2:
                        if (this.x > 125) {
                           this.setAction((byte)15);
                        } else {
                           this.advanceScript();
                        }
                        break;
                     default:
                        if (this.waitCount > this.waitLimit) {
                           this.advanceScript();
                        }
                        break;
                  }
                  return;
               case 54:
                  switch (this.waitCount) {
                     case 2:
                        // Command 54 runs action 16 at waitCount 2. It ends after waitLimit (60)
                        // or when update advances at the end of action 16.
                        this.setAction((byte)16);
                        break;
                     default:
                        if (this.waitCount > this.waitLimit) {
                           this.advanceScript();
                        }
                        break;
                  }
                  return;
               case 55:
                  switch (this.waitCount) {
                     case 2:
                        // The player's position is fixed at waitCount 2. Action 13 then steers
                        // toward it, and the command ends as soon as y is within 25 px of anchorY.
                        // Example: anchorY 300 with y 340 rises 1 px per move and ends at y 325.
                        this.anchorX = game.player.x;
                        this.anchorY = game.player.y;
                        this.faceTarget(this.anchorX);
                        this.setAction((byte)13);
                        break;
                     default:
                        if (Math.abs(this.y - this.anchorY) <= 25) {
                           this.advanceScript();
                        }
                        break;
                  }
                  return;
               case 56:
                  switch (this.waitCount) {
                     case 2:
                        // At waitCount 2, boundary and anchorY both take the player's y, and
                        // anchorX takes the player's x.
                        this.boundary = (short)(this.anchorY = game.player.y);
                        this.anchorX = game.player.x;
                        break;
                     default:
                        // After count 2, three checks run each tick. Being more than 25 px off
                        // anchorY starts action 2 and sets retreating. Being more than 180 px off
                        // anchorX turns toward the player and starts action 2; these first two
                        // need retreating false. Otherwise, once per command, the actor stops,
                        // then dashes within 60 px or attacks with action 15 within 180 px.
                        // Example: anchorX 200 with x 150 dashes; x 50 attacks.
                        if (Math.abs(this.y - this.anchorY) > 25 && !this.retreating) {
                           if (this.x < 60) {
                              this.velX = 5;
                           } else if (this.x > 400) {
                              this.velX = -5;
                           } else {
                              this.velX = this.facedValue(5);
                              this.velY = 0;
                           }

                           this.setAction((byte)2);
                           this.retreating = true;
                        } else if (Math.abs(this.x - this.anchorX) > 180 && !this.retreating) {
                           this.faceTarget(game.player.x);
                           this.velX = this.facedValue(5);
                           this.setAction((byte)2);
                           this.retreating = true;
                        } else if (!this.busy) {
                           this.retreating = false;
                           this.setAction((byte)0);
                           this.velX = 0;
                           if (Math.abs(this.x - this.anchorX) < 60) {
                              this.faceTarget(game.player.x);
                              // speedX must be set before setAction(1), which reads it for the
                              // dash velocity.
                              this.speedX = 5;
                              this.velX = this.facedValue(5);
                              this.setAction((byte)1);
                           } else if (Math.abs(this.x - this.anchorX) < 180) {
                              this.faceTarget(game.player.x);
                              this.setAction((byte)15);
                           }

                           this.busy = true;
                        }
                        break;
                  }

                  // The wait limit of 30 ends the command whichever branch ran, and clears busy
                  // for the next command 56.
                  if (this.waitCount > this.waitLimit) {
                     this.advanceScript();
                     this.busy = false;
                  }
                  return;
               case 57:
                  switch (this.waitCount) {
                     case 10:
                        // Command 57 samples the player's x at waitCount 10 and acts on it at
                        // waitCount 20.
                        this.anchorX = game.player.x;
                        break;
                     case 20:
                        // Example: anchorX 40 is in the left zone, so boundary becomes
                        // waypoints[0] (50) at speed 10. anchorX 300 picks waypoints[2] (290), and
                        // anchorX 150 skips the move.
                        if (this.anchorX >= 0 && this.anchorX < this.zoneBounds[1]) {
                           this.boundary = this.waypoints[0];
                           this.speedX = 10;
                           this.speedY = 0;
                        } else {
                           if (this.anchorX >= this.zoneBounds[1]
                              && this.anchorX < this.zoneBounds[2]) {
                              this.advanceScript();
                              return;
                           }

                           if (this.anchorX >= this.zoneBounds[2]
                              && this.anchorX <= this.zoneBounds[3]) {
                              this.boundary = this.waypoints[2];
                              this.speedX = 10;
                              this.speedY = 0;
                           }
                        }

                        this.faceTarget(this.boundary);
                        this.setAction((byte)2);
                        break;
                     default:
                        break;
                  }

                  // The move stops at either outer waypoint, not only the chosen one. Boundary 0
                  // keeps this check off until count 20 picks a destination.
                  if (this.boundary != 0
                     && (this.x <= this.waypoints[0] || this.x >= this.waypoints[2])) {
                     this.setAction((byte)0);
                     this.advanceScript();
                  }
                  return;
               default:
                  return;
            }
         case 2:
            // Type-2 route logic. Routes 1 and 3 share checks, route 2 is the contact route, and
            // route 5 faces the player and counts contacts.
            switch (this.scriptIndex) {
               case 1:
               case 3:
                  // Route 1 keeps facing the player and leaves once 100 px or more away. It goes
                  // to route 3 when routeId is 1 (set by the constructor) and to route 5 otherwise
                  // (activate).
                  if (this.scriptIndex == 1) {
                     this.faceTarget(game.player.x);
                     if (Math.abs(this.x - game.player.x) >= 100) {
                        if (this.routeId == 1) {
                           this.setState(3);
                        } else {
                           System.out.println(" find_way_demo to Free_demo ");
                           this.setState(5);
                        }
                     }
                  }

                  // Sinking below anchorY, the spawn height from applyStats, moves the actor to
                  // route 5.
                  if (this.y > this.anchorY) {
                     this.setState(5);
                  }

                  // A chasing actor within 10 px of the player leaves for route 6 if built by the
                  // constructor, or route 5 otherwise.
                  if (this.chasing && Math.abs(game.player.x - this.x) <= 10) {
                     if (this.routeId == 1) {
                        this.setState(6);
                     } else {
                        this.setState(5);
                     }
                  }

                  // Contact with a visible player saves the current route and step, then switches
                  // to route 2. advanceScript returns to the saved step when route 2 ends.
                  // getHitBox is null when Draw.hitBoxTable has no row, and then no contact is
                  // checked.
                  if (this.getHitBox() != null
                     && Sprite.intersects(this.getHitBox(), game.player.getHitBox(true))
                     && game.player.visible) {
                     this.faceTarget(game.player.x);
                     this.chasing = false;
                     this.savedScript = this.scriptIndex;
                     this.savedStep = this.scriptStep;
                     this.setState(2);
                     return;
                  }
                  break;
               case 2:
                  switch (this.kind) {
                     case 18:
                        // Kind 18 leaves route 2 for route 6 when within 50 px of the player, but
                        // only if built by the constructor.
                        if (Math.abs(game.player.x - this.x) <= 50 && this.routeId == 1) {
                           this.setState(6);
                        }
                        break;
                     default:
                        break;
                  }

                  // Once chasing, losing contact ends route 2: route 3 for constructor-built
                  // actors, route 5 otherwise.
                  if (this.getHitBox() != null
                     && this.chasing
                     && !Sprite.intersects(this.getHitBox(), game.player.getHitBox(true))) {
                     if (this.routeId == 1) {
                        this.setState(3);
                        return;
                     }

                     this.setState(5);
                     return;
                  }
                  break;
               case 5:
                  // The 30 px dead zone keeps the actor from turning back and forth while it
                  // overlaps the player.
                  if (Math.abs(this.x - game.player.x) >= 30) {
                     this.faceTarget(game.player.x);
                  }

                  if (this.getHitBox() != null
                     && Sprite.intersects(this.getHitBox(), game.player.getHitBox(true))
                     && game.player.visible) {
                     // The post-increment compares the old count. With maxHits 2, the actor idles
                     // on two contact ticks and switches to route 2 on the third, with the counter
                     // reset.
                     if (this.hitCounter++ >= this.maxHits) {
                        this.hitCounter = 0;
                        this.faceTarget(game.player.x);
                        this.chasing = false;
                        this.savedScript = this.scriptIndex;
                        this.savedStep = this.scriptStep;
                        this.setState(2);
                        return;
                     }

                     // Below the limit, contact only stops the actor.
                     this.setAction((byte)0);
                  }
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Calls setActionDir with 1 when targetX is at or right of x, and 0 otherwise; a tie gives 1.
    */
   private void faceTarget(int targetX) {
      if (this.x <= targetX) {
         this.setActionDir((byte)0, (byte)1);
      } else {
         this.setActionDir((byte)0, (byte)0);
      }
   }

   /**
    * Runs one tick. An active actor first handles the end of its animation and its frame-timed
    * events. Then, unless dialogState is 3 or 5, it takes damage, moves and runs its AI; tickFrame
    * and the below-map check run last. An inactive actor returns at once and skips tickFrame too.
    */
   public final void update() {
      try {
         if (!this.active) {
            return;
         }

         byType:
         switch (this.actorType) {
            case 1: {
               // tickFrame raises frameIndex at the end of each update, so an overrun is seen on
               // the next update. frameIndex is wrapped to 0 and the finished action is handled by
               // dir.
               int lastFrame = this.sequence.length - 1;
               if (this.frameIndex > lastFrame) {
                  this.frameIndex = 0;
                  switch (this.dir) {
                     case 1:
                     case 9:
                        // On stage 21 a finished dash does nothing. break byType also skips the
                        // frame events and the currentFrame update below for this tick.
                        if (GameState2.currentPage == 21) {
                           break byType;
                        }

                        // Kinds 22 and 25 advance, kinds 24 and 26 repeat the dash, and other
                        // kinds set retreating before advancing.
                        switch (this.kind) {
                           case 22:
                           case 25:
                              this.advanceScript();
                              break;
                           case 24:
                           case 26:
                              break;
                           default:
                              this.retreating = true;
                              this.advanceScript();
                              break;
                        }
                        break;
                     case 6:
                        this.setAction((byte)0);
                        break;
                     case 10:
                     case 11:
                        // Stores the count at which the wind-up ended; command 50 in updateAi
                        // starts the dash on the next count.
                        windUpEndCount = this.waitCount;
                        break;
                     case 13:
                        if (this.kind == 22) {
                           this.advanceScript();
                        }
                        break;
                     case 14: {
                        // End of the death animation. Game flags are set, the actor leaves
                        // activeCount, and per-kind rewards are given before the drops.
                        game.bossDead = true;
                        game.eventPending = false;
                        activeCount--;
                        switch (this.kind) {
                           case 19:
                              // doorOpen[1] makes the helper spawn happen only once. On mission 16
                              // the kill changes game state to 1 instead of counting goods.
                              if (GameState2.doorOpen[1] == 0) {
                                 game.helper.spawnRight(this.x, this.y - 60, 21, 13, 1, 37);
                                 GameState2.newPetPending = true;
                                 GameState2.doorOpen[1] = 1;
                              }

                              if (Inventory.getCurrentMission() != 16) {
                                 game.missions.goodsCount++;
                                 game.missions.checkProgress();
                                 game.sprites[2].setActivated(true);
                              }

                              if (Inventory.getCurrentMission() == 16) {
                                 game.setState((byte)1);
                              }
                              break;
                           case 20:
                           case 23:
                           case 24:
                           case 25:
                              game.sprites[0].setActivated(true);
                              game.missions.goodsCount++;
                              game.missions.checkProgress();
                              break;
                           case 22:
                              // Kind 22's reward depends on the stage. Stage 12 may spawn a helper
                              // on mission 8, stage 22 only counts goods, and stage 25 spawns a
                              // helper once and shows npc 0 without counting goods.
                              switch (GameState2.currentPage) {
                                 case 12:
                                    if (Inventory.getCurrentMission() == 8 && GameState2.doorOpen[3] == 0) {
                                       game.helper.spawnRight(this.x, this.y - 60, 21, 15, 1, 37);
                                       GameState2.newPetPending = true;
                                       GameState2.doorOpen[3] = 1;
                                    }

                                    game.sprites[0].setActivated(true);
                                    game.missions.goodsCount++;
                                    game.missions.checkProgress();
                                    break;
                                 case 22:
                                    game.sprites[0].setActivated(true);
                                    game.missions.goodsCount++;
                                    game.missions.checkProgress();
                                    break;
                                 case 25:
                                    if (GameState2.doorOpen[2] == 0) {
                                       game.helper.spawnRight(this.x, this.y - 60, 21, 14, 1, 37);
                                       GameState2.newPetPending = true;
                                       GameState2.doorOpen[2] = 1;
                                    }

                                    game.sprites[0].setActivated(true);
                                    game.npcs[0].visible = true;
                                    break;
                                 default:
                                    break;
                              }
                              break;
                           default:
                              break;
                        }

                        // Clearing active makes update return at once on later ticks; the rest of
                        // this tick still runs.
                        this.active = false;
                        this.alive = false;
                        int spawnSet;
                        // Reward drops use dropPatterns row variant - 1, or a random row from
                        // Draw.randomIndex(7) when no such row exists. Stage 21 always uses
                        // row 0. Rows hold (dx, dy, item type) triples, and each item is placed 20
                        // px above its offset.
                        if (this.variant == 0 || this.variant - 1 >= Draw.dropPatterns.length) {
                           // Example: variant 3 uses row 2 when Draw.dropPatterns has at least 3
                           // rows.
                           spawnSet = Draw.randomIndex(7);
                        } else {
                           spawnSet = this.variant - 1;
                        }

                        if (GameState2.currentPage == 21) {
                           spawnSet = 0;
                        }

                        for (int i = 0; i < Draw.dropPatterns[spawnSet].length / 3; i++) {
                           game.spawnShot(
                              this.x + Draw.dropPatterns[spawnSet][i * 3],
                              this.y + Draw.dropPatterns[spawnSet][i * 3 + 1] - 20,
                              Draw.dropPatterns[spawnSet][i * 3 + 2]
                           );
                        }

                        // Only the death that takes activeCount to 0 or below reports mission
                        // event 2 and calls onEnemyDead.
                        if (activeCount <= 0) {
                           game.missions.onEvent(2, this.kind);
                           game.onEnemyDead();
                           if (GameState2.currentPage == 21) {
                           }
                        }
                        break;
                     }
                     case 15:
                        // When action 15 ends, kind 23 goes idle and advances, kind 24 falls with
                        // action 4 after its rise, kind 26 clears busy and advances, and other
                        // kinds advance.
                        switch (this.kind) {
                           case 23:
                              this.setAction((byte)0);
                              this.advanceScript();
                              break;
                           case 24:
                              this.dropIndex = 0;
                              this.setAction((byte)4);
                              break;
                           case 26:
                              this.busy = false;
                              this.advanceScript();
                              break;
                           default:
                              this.advanceScript();
                              break;
                        }
                        break;
                     case 16:
                        this.advanceScript();
                        break;
                     case 17:
                        this.setAction((byte)0);
                        break;
                     case 24:
                        // Action 24 ends in death (action 14) when meter 0 is at or below 0, and
                        // in idle otherwise.
                        if (this.stats[0].value <= 0) {
                           this.setAction((byte)14);
                           break;
                        }

                        this.setAction((byte)0);
                        break;
                     default:
                        break;
                  }
               }

               // After the wrap, currentFrame is read from the sequence. The frame events below
               // compare both frameIndex and currentFrame.
               this.currentFrame = this.sequence[this.frameIndex];
               switch (this.dir) {
                  case 1:
                  case 9:
                     switch (this.kind) {
                        case 22: {
                           short[] columns = new short[0];
                           int groundY = 0;
                           short[] wideColumns = new short[]{112, 160, 208, 320, 272, 224};
                           short[] narrowColumns = new short[]{64, 112, 160, 304, 256, 208};
                           short[] farColumns = new short[]{2762, 2812, 2862};
                           int height = 0;
                           // Variants 2, 4, 8 and 13 use wide columns at groundY 352 and height
                           // 50. Variants 0 and 6 use narrow columns at 288 and height 70.
                           // Variants 7 and 11 set height 70 and keep groundY 0, and other variants
                           // have no columns. Facing 0 uses the first half of the columns; facing 1
                           // uses the last half (an odd middle column is unused).
                           if (this.variant != 4
                              && this.variant != 2
                              && this.variant != 8
                              && this.variant != 13) {
                              if (this.variant != 6 && this.variant != 0) {
                                 if (this.variant == 7) {
                                    height = 70;
                                    columns = farColumns;
                                 } else if (this.variant == 11) {
                                    height = 70;
                                    columns = narrowColumns;
                                 }
                              } else {
                                 columns = narrowColumns;
                                 groundY = 288;
                                 height = 70;
                              }
                           } else {
                              columns = wideColumns;
                              groundY = 352;
                              height = 50;
                           }

                           // Markers appear at frame 23 and strikes at frame 26. Example: variant
                           // 2 facing 1 uses wideColumns entries 3 to 5 (320, 272, 224), marked at
                           // column - 11 and y 330 (352 - 22). Facing 0 uses 112, 160 and 208.
                           if (this.frameIndex == 23) {
                              for (int i = 0; i < columns.length / 2; i++) {
                                 if (this.facing == 0) {
                                    Effect2.spawnEffect(
                                       columns[i] - 11, groundY - 22, 7, 20, 2, 0, 0, 23
                                    );
                                 } else {
                                    Effect2.spawnEffect(
                                       columns[i + (columns.length + 1) / 2] - 11,
                                       groundY - 22,
                                       7,
                                       20,
                                       2,
                                       0,
                                       0,
                                       23
                                    );
                                 }
                              }
                              // The break leaves the kind 22 case once the markers are spawned.
                              break;
                           }

                           // Strikes are spawned from cameraY2 at each chosen column with the
                           // variant's height. setScrollSteps is then called on row 1 of the
                           // scroll tables.
                           if (this.frameIndex == 26) {
                              for (int i = 0; i < columns.length / 2; i++) {
                                 if (this.facing == 0) {
                                    Effect.spawnAt(
                                       30,
                                       18,
                                       height,
                                       columns[i],
                                       game.cameraY2,
                                       1,
                                       14,
                                       game.effects2,
                                       3
                                    );
                                 } else {
                                    Effect.spawnAt(
                                       30,
                                       18,
                                       height,
                                       columns[i + (columns.length + 1) / 2],
                                       game.cameraY2,
                                       1,
                                       14,
                                       game.effects2,
                                       3
                                    );
                                 }
                              }

                              game.setScrollSteps(1, 1, Draw.scrollStepsX[1].length - 1, Draw.scrollStepsY[1].length - 1);
                           }
                           break;
                        }
                        case 23:
                           // Kind 23's dash is timed by frames, each step only when currentFrame
                           // matches. It stops at frame 1 and speeds up to 10 at frame 20. At
                           // frame 44 it reverses with a 10 px step back and a scroll call, and it
                           // stops at frame 68.
                           if (this.currentFrame == 3 && this.frameIndex == 1) {
                              this.velX = 0;
                           } else if (this.currentFrame == 4 && this.frameIndex == 20) {
                              this.velX = 10;
                           } else if (this.currentFrame == 4 && this.frameIndex == 44) {
                              game.setScrollSteps(-1, 0, -1, 7);
                              this.velX = -10;
                              this.x -= 10;
                           } else if (this.currentFrame == 4 && this.frameIndex == 68) {
                              game.setScrollSteps(-1, 0, -1, 7);
                              this.velX = 0;
                           }
                           break;
                        case 25: {
                           // Kind 25 uses three fixed columns: markers at frame 8 at y 266, and
                           // strikes at frame 12 with height 45.
                           short[] columns = new short[]{80, 176, 256};
                           if (this.frameIndex == 8) {
                              for (int i = 0; i < columns.length; i++) {
                                 Effect2.spawnEffect(
                                    columns[i] - 11, 266, 7, 20, 2, 0, 0, 23
                                 );
                              }
                              break;
                           }

                           if (this.frameIndex == 12) {
                              for (int i = 0; i < columns.length; i++) {
                                 Effect.spawnAt(
                                    30,
                                    18,
                                    45,
                                    columns[i],
                                    game.cameraY2,
                                    1,
                                    14,
                                    game.effects2,
                                    3
                                 );
                              }

                              game.setScrollSteps(1, 1, Draw.scrollStepsX[1].length - 1, Draw.scrollStepsY[1].length - 1);
                           }
                           break;
                        }
                        default:
                           break;
                     }
                     break;
                  case 6:
                     switch (this.kind) {
                        case 19:
                           // Kind 19's action 6 calls setScrollSteps on row 4 at frame 22, the
                           // frame from which hurtOnContact starts using its boxes.
                           if (this.frameIndex == 22) {
                              game.setScrollSteps(-1, 4, -1, Draw.scrollStepsY[4].length - 1);
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 10:
                  case 11:
                     // Markers appear at the four pillarX columns five frames before the end of a
                     // wind-up. Example: a 30-frame sequence fires at frame 25.
                     if (this.frameIndex == this.sequence.length - 5) {
                        for (int i = 0; i < pillarX.length; i++) {
                           Effect2.spawnEffect(
                              pillarX[i] - 11, 266, 7, 20, 2, 0, 0, 23
                           );
                        }
                     }
                     break;
                  case 14:
                     // eventPending is raised at the start of the death animation, except on stage
                     // 21, and cleared when the animation ends.
                     if (this.frameIndex == 1 && GameState2.currentPage != 21) {
                        game.eventPending = true;
                     }
                     break;
                  case 15:
                     switch (this.kind) {
                        case 19:
                           if (this.frameIndex == 22 && this.currentFrame == 23) {
                              Effect2.spawnEffect(
                                 this.x, this.y - 10, 1, 12, 10, 0, 0, 31
                              );
                           }
                           break;
                        case 22:
                           // Kind 22 fires five shots, one every 10 frames from 11 to 51, from x +
                           // facedValue(60) at 8 px above y.
                           if (this.frameIndex == 11) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 50,
                                 this.x + this.facedValue(60),
                                 this.y - 8,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }

                           if (this.frameIndex == 21) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 50,
                                 this.x + this.facedValue(60),
                                 this.y - 8,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }

                           if (this.frameIndex == 31) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 50,
                                 this.x + this.facedValue(60),
                                 this.y - 8,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }

                           if (this.frameIndex == 41) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 50,
                                 this.x + this.facedValue(60),
                                 this.y - 8,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }

                           if (this.frameIndex == 51) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 50,
                                 this.x + this.facedValue(60),
                                 this.y - 8,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }
                           break;
                        case 23:
                           // Kind 23 fires every 9 frames from 28 to 64 while currentFrame is 12.
                           if (this.currentFrame == 12 && this.frameIndex == 28
                              || this.currentFrame == 12 && this.frameIndex == 37
                              || this.currentFrame == 12 && this.frameIndex == 46
                              || this.currentFrame == 12 && this.frameIndex == 55
                              || this.currentFrame == 12 && this.frameIndex == 64) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 20,
                                 24,
                                 this.x + this.facedValue(21),
                                 this.y - 23,
                                 1,
                                 13,
                                 game.effects2,
                                 0
                              );
                           }
                           break;
                        case 24:
                           // Kind 24 fires on five frames, 6 apart from 18 to 42. Before each shot
                           // it shifts y by the next dropOffsets entry, so dropIndex reaches 5
                           // after the last one.
                           if (this.currentFrame == 44 && this.frameIndex == 18
                              || this.currentFrame == 44 && this.frameIndex == 24
                              || this.currentFrame == 44 && this.frameIndex == 30
                              || this.currentFrame == 44 && this.frameIndex == 36
                              || this.currentFrame == 44 && this.frameIndex == 42) {
                              this.y += this.dropOffsets[this.dropIndex];
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 15,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 10,
                                 game.effects2,
                                 0
                              );
                              this.dropIndex++;
                           }
                           break;
                        case 25:
                           // Kind 25 fires three shots at frames 5, 16 and 27, with facedValue
                           // arguments 10, 18 and 26, from 17, 34 and 51 px above y.
                           if (this.currentFrame == 11 && this.frameIndex == 5) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 0,
                                 16,
                                 this.x + this.facedValue(37),
                                 this.y - 17,
                                 1,
                                 5,
                                 game.effects2,
                                 2
                              );
                           }

                           if (this.currentFrame == 11 && this.frameIndex == 16) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(18),
                                 0,
                                 16,
                                 this.x + this.facedValue(37),
                                 this.y - 34,
                                 1,
                                 5,
                                 game.effects2,
                                 2
                              );
                           }

                           if (this.currentFrame == 11 && this.frameIndex == 27) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(26),
                                 0,
                                 10,
                                 this.x + this.facedValue(37),
                                 this.y - 51,
                                 1,
                                 5,
                                 game.effects2,
                                 2
                              );
                           }
                           break;
                        case 26:
                           if (this.currentFrame == 9 && this.frameIndex == 12) {
                              Effect.spawn(
                                 0,
                                 this.facedValue(10),
                                 this.facedValue(6),
                                 20,
                                 this.x + this.facedValue(43),
                                 this.y - 12,
                                 1,
                                 3,
                                 game.effects2,
                                 0
                              );
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 16:
                     switch (this.kind) {
                        case 22:
                           if (this.currentFrame == 40 && this.frameIndex == 11) {
                              // Five strikes share one spot, x + facedValue(55) and 13 px above y,
                              // with delays 2 apart. Example: variant 1 gives delays 20 to 28 with
                              // height 45. Variants 4 and 8 use height 30, variant 13 uses 60, and
                              // others use 0; variant 0 starts from 30.
                              int baseDelay = this.variant == 0 ? 30 : 20;
                              int height = 0;
                              if (this.variant != 4 && this.variant != 8) {
                                 if (this.variant == 1) {
                                    height = 45;
                                 } else if (this.variant == 13) {
                                    height = 60;
                                 }
                              } else {
                                 height = 30;
                              }

                              Effect.spawnAt(
                                 baseDelay + 0,
                                 10,
                                 height,
                                 this.x + this.facedValue(55),
                                 this.y - 23 + 10,
                                 1,
                                 12,
                                 game.effects2,
                                 3
                              );
                              Effect.spawnAt(
                                 baseDelay + 2,
                                 10,
                                 height,
                                 this.x + this.facedValue(55),
                                 this.y - 23 + 10,
                                 1,
                                 12,
                                 game.effects2,
                                 3
                              );
                              Effect.spawnAt(
                                 baseDelay + 4,
                                 10,
                                 height,
                                 this.x + this.facedValue(55),
                                 this.y - 23 + 10,
                                 1,
                                 12,
                                 game.effects2,
                                 3
                              );
                              Effect.spawnAt(
                                 baseDelay + 6,
                                 10,
                                 height,
                                 this.x + this.facedValue(55),
                                 this.y - 23 + 10,
                                 1,
                                 12,
                                 game.effects2,
                                 3
                              );
                              Effect.spawnAt(
                                 baseDelay + 8,
                                 10,
                                 height,
                                 this.x + this.facedValue(55),
                                 this.y - 23 + 10,
                                 1,
                                 12,
                                 game.effects2,
                                 3
                              );
                           }
                           break;
                        case 24:
                           // Kind 24's action 16 fires five shots 10 frames apart, from frame 16
                           // to frame 56.
                           if (this.currentFrame == 33 && this.frameIndex == 16) {
                              Effect.spawn(
                                 0,
                                 -1,
                                 12,
                                 20,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 15,
                                 game.effects2,
                                 6
                              );
                           }

                           if (this.currentFrame == 33 && this.frameIndex == 26) {
                              Effect.spawn(
                                 0,
                                 -1,
                                 12,
                                 20,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 15,
                                 game.effects2,
                                 6
                              );
                           }

                           if (this.currentFrame == 33 && this.frameIndex == 36) {
                              Effect.spawn(
                                 0,
                                 -1,
                                 12,
                                 20,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 15,
                                 game.effects2,
                                 6
                              );
                           }

                           if (this.currentFrame == 33 && this.frameIndex == 46) {
                              Effect.spawn(
                                 0,
                                 -1,
                                 12,
                                 20,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 15,
                                 game.effects2,
                                 6
                              );
                           }

                           if (this.currentFrame == 33 && this.frameIndex == 56) {
                              Effect.spawn(
                                 0,
                                 -1,
                                 12,
                                 20,
                                 this.x + this.facedValue(45),
                                 this.y - 28,
                                 1,
                                 15,
                                 game.effects2,
                                 6
                              );
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 26:
                     if (this.kind == 19) {
                        switch (this.direction) {
                           case 0:
                              // Moves 10 px per tick toward boundary; isAnimationDone stops it there.
                              if (this.y > this.boundary) {
                                 this.velY = -10;
                                 this.velX = 0;
                              }
                              break;
                           case 1:
                              if (this.y < this.boundary) {
                                 this.velY = 10;
                                 this.velX = 0;
                              }
                              break;
                           default:
                              break;
                        }
                     }
                     break;
                  default:
                     break;
               }
               break;
            }
            case 2: {
               int lastFrame = this.sequence.length - 1;
               // Same wrap as type 1, with its own end-of-action rules.
               if (this.frameIndex > lastFrame) {
                  this.frameIndex = 0;
                  switch (this.dir) {
                     case 8:
                     case 11:
                     case 13:
                        this.setAction((byte)0);
                        break;
                     case 38:
                        // Each end of action 38 raises hitCounter. Once the old value reaches
                        // maxHits the actor idles and, on route 2, starts chasing; route 1
                        // restarts either way.
                        if (this.hitCounter++ >= this.maxHits) {
                           this.setAction((byte)0);
                           if (this.scriptIndex == 2) {
                              this.chasing = true;
                           }
                        }

                        this.setState(1);
                        break;
                     default:
                        break;
                  }
               }

               this.currentFrame = this.sequence[this.frameIndex];
               switch (this.dir) {
                  case 8:
                     switch (this.kind) {
                        case 1:
                           // Kind 1 drops 8 px per tick in action 8 until isBlocked(1) reports a
                           // block.
                           if (!this.isBlocked(1)) {
                              this.velX = 0;
                              this.velY = 8;
                              break;
                           }

                           this.velX = 0;
                           this.velY = 0;
                           break;
                        case 12:
                           if (this.frameIndex == 6) {
                              game.setScrollSteps(-1, 5, -1, Draw.scrollStepsY[5].length - 1);
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 9:
                     // The actor is removed on its second-to-last frame, with an effect 20 px
                     // below y.
                     if (this.frameIndex == lastFrame - 1) {
                        this.active = false;
                        Effect2.spawnEffect(this.x, this.y + 20, 1, 12, 8, 0, 0, 26);
                     }
                     break;
                  case 13:
                     // Each kind fires one shot in action 13, on one matching pair of currentFrame
                     // and frameIndex, from its own offset relative to x.
                     switch (this.kind) {
                        case 2:
                           if (this.currentFrame == 7 && this.frameIndex == 3) {
                              Effect.spawn(0, this.facedValue(10), this.facedValue(6), 28, this.x + this.facedValue(21), this.y - 5, 1, 2, game.effects2, 0);
                           }
                           break;
                        case 6:
                           if (this.currentFrame == 9 && this.frameIndex == 12) {
                              Effect.spawn(0, this.facedValue(10), this.facedValue(6), 28, this.x + this.facedValue(43), this.y - 12, 1, 3, game.effects2, 0);
                           }
                           break;
                        case 9:
                           if (this.currentFrame == 12 && this.frameIndex == 7) {
                              Effect.spawn(0, this.facedValue(10), 0, 28, this.x + this.facedValue(37), this.y - 17, 1, 6, game.effects2, 2);
                           }
                           break;
                        case 14:
                           if (this.currentFrame == 24 && this.frameIndex == 9) {
                              Effect.spawn(0, this.facedValue(10), this.facedValue(6), 28, this.x + this.facedValue(15), this.y, 1, 1, game.effects2, 0);
                           }
                           break;
                        case 18:
                           if (this.currentFrame == 11 && this.frameIndex == 5) {
                              Effect.spawn(0, this.facedValue(10), 0, 8, this.x + this.facedValue(37), this.y - 17, 1, 5, game.effects2, 2);
                           }
                           break;
                        case 21:
                           if (this.currentFrame == 13 && this.frameIndex == 6) {
                              Effect.spawn(0, this.facedValue(10), this.facedValue(6), 28, this.x + this.facedValue(37), this.y - 24, 1, 4, game.effects2, 5);
                              // shotInFlight is static. Once any kind 21 actor reaches this frame,
                              // updateAi returns early for every type-2 actor for as long as the
                              // flag stays true.
                              shotInFlight = true;
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  default:
                     break;
               }

               // Type 2 calls hurtOnContact here and again below when the game mode allows
               // movement, so it runs twice on those ticks.
               this.hurtOnContact();
               break;
            }
            default:
               break;
         }

         // In dialogState 3 and 5 no damage, movement or AI runs, though tickFrame still advances
         // the animation.
         if (game.dialogState != 3 && game.dialogState != 5) {
            this.hurtOnContact();
            // Movement is worked out in nextX and nextY. These are copied to x and y only in the
            // hintC 9 branch or by the minX/maxX clamp.
            this.nextX = this.x + this.velX;
            this.nextY = this.y + this.velY;
            // prevX keeps the position from before this tick's move; isAnimationDone uses it to
            // detect passing a route target.
            this.prevX = this.x;
            // Items, hazards and sprites deal no damage in actions 14 and 9.
            if (this.dir != 14 && this.dir != 9) {
               int[] bounds = this.getHitBox(true);
               Effect2 item25 = game.findEffectAt(bounds, 25);
               Effect2 item30 = game.findEffectAt(bounds, 30);
               Effect2 item32 = game.findEffectAt(bounds, 32);
               Effect2 item33 = game.findEffectAt(bounds, 33);
               if (item25 != null) {
                  // Item 25 deals 10 plus stats[18].value; items 30, 32 and 33 deal their subtype.
                  // Source 2 (item 30, hotspots, enemy contact) skips the shake and effectId
                  // display in takeDamage.
                  this.takeDamage(10 + this.stats[18].value, 3);
               }

               if (item30 != null) {
                  this.takeDamage(item30.subtype, 2);
               }

               if (item32 != null) {
                  this.takeDamage(item32.subtype, 3);
               }

               if (item33 != null) {
                  this.takeDamage(item33.subtype, 3);
               }

               // Hotspots deal damage equal to their variant with source 2, so they add no combo
               // and show no number.
               if (game.hazards != null) {
                  Hotspot hotspot = (Hotspot)GameState2.findActorAt(this.getHitBox(false), game.hazards);
                  if (hotspot != null) {
                     this.takeDamage(hotspot.variant, 2);
                  }
               }

               // Sprites of type 8 are ignored. Type 9 carries the actor through standOn. Others
               // hurt by their damage value when it is nonzero.
               int[] box = this.getHitBox(true);
               if (game.sprites != null) {
                  for (int i = 0; i < game.sprites.length; i++) {
                     if (game.sprites[i].isEnabled()
                        && Sprite.intersects(game.sprites[i].getBox(), box)) {
                        switch (game.sprites[i].getType()) {
                           case 8:
                              break;
                           case 9:
                              this.standOn(
                                 game.sprites[i].getX(),
                                 game.sprites[i].getY(),
                                 game.sprites[i].getWidth(),
                                 game.sprites[i].getParam()
                              );
                              break;
                           default:
                              if (game.sprites[i].getDamage() != 0) {
                                 this.takeDamage(game.sprites[i].getDamage(), 2);
                              }
                              break;
                        }
                     }
                  }
               }
            }

            // At most one bullet is handled per tick.
            Effect projectile = (Effect)GameState2.findActorAt(this.getHitBox(true), game.bullets);
            if (projectile != null) {
               boolean hurt;
               switch (this.actorType) {
                  case 1:
                     // Type 1 ignores bullets in actions 14 and 24, and while the bullet's
                     // cooldown is above 0.
                     hurt = this.dir != 14 && this.dir != 24 && projectile.cooldown <= 0;
                     break;
                  case 2:
                     // For type 2, stage 1 and 3 bullets ignore cooldown; other stages need
                     // cooldown 0 or below. All bullets are ignored in actions 14, 3 and 11, and
                     // stage 1 and 3 bullets also in action 22.
                     switch (projectile.stage) {
                        case 1:
                        case 3:
                           hurt = this.dir != 14
                              && this.dir != 3
                              && this.dir != 11
                              && this.dir != 22;
                           break;
                        default:
                           hurt = this.dir != 14
                              && this.dir != 3
                              && projectile.cooldown <= 0
                              && this.dir != 11;
                           break;
                     }
                     break;
                  default:
                     hurt = false;
                     break;
               }

               if (hurt) {
                  this.flashTimer = 20;
                  game.player.hitFlag = true;
                  // Kind 0 bullets of stage 1 are removed unless in dir 7. Kind 2 bullets spawn an
                  // effect and are removed. Other bullets keep going.
                  switch (projectile.kind) {
                     case 0:
                        if (projectile.stage == 1 && projectile.dir != 7) {
                           projectile.alive = false;
                        }
                        break;
                     case 2:
                        Effect2.spawnEffect(
                           this.x, this.y + 32, 1, 13, 4, 0, 0, 15
                        );
                        projectile.alive = false;
                        break;
                     default:
                        break;
                  }

                  switch (this.actorType) {
                     case 1:
                        if (this.dir != 4) {
                           // Damage is the bullet's spawnDelay and the source is its dir, so a
                           // bullet with dir 2 adds no combo and shows no number.
                           this.takeDamage(projectile.spawnDelay, projectile.dir);
                        }
                        break;
                     case 2:
                        // setAction(11) runs before takeDamage, so the hurt turn happens even when
                        // damage is 0.
                        this.setAction((byte)11);
                        this.takeDamage(projectile.spawnDelay, projectile.dir);
                        break;
                     default:
                        break;
                  }
               }
            }

            // When findPlatform returns 0, an actor in action 3 with velY 0 or more goes idle, and
            // every action except 4 has nextY set to floorY. Otherwise the platform link is
            // cleared.
            if (this.findPlatform() == 0) {
               if (this.dir == 3 && this.velY >= 0) {
                  this.setAction((byte)0);
               }

               if (this.dir != 4 && this.velY >= 0) {
                  this.nextY = this.floorY;
               }
            } else {
               this.platformIndex = -1;
               this.onPlatform = false;
            }

            if (this.actorType != 1) {
               // Example: minX 40 with nextX 35 sets both x and nextX to 40.
               if (this.minX != -1 && this.nextX <= this.minX) {
                  this.x = this.nextX = this.minX;
               }

               if (this.maxX != -1 && this.nextX >= this.maxX) {
                  this.x = this.nextX = this.maxX;
               }
            }

            // Gravity, wall and floor handling, and the move into x and y, happen only when hintC
            // is 9.
            if (game.hintC == 9) {
               switch (this.actorType) {
                  case 1:
                     switch (this.dir) {
                        case 4:
                        case 18:
                           this.velY += 2;
                           if (this.velY >= 24) {
                              this.velY = 24;
                           }
                           break;
                        case 7:
                           // Action 7 falls by moveSpeed per tick, so command 7's third entry sets
                           // both the jump arc and the fall rate.
                           this.velY += this.moveSpeed;
                           if (this.velY >= 16) {
                              this.velY = 16;
                           }
                           break;
                        default:
                           break;
                     }

                     // Kinds 20 and 19 skip the wall stop. Together with kind 1, they also skip
                     // the ground and fall steps below.
                     if (this.kind != 20 && this.kind != 19) {
                        this.stopAtWall();
                     }
                     break;
                  case 2:
                     switch (this.dir) {
                        case 3:
                           this.velY += 6;
                           if (this.velY >= 28) {
                              this.velY = 28;
                           }
                           break;
                        case 4:
                           this.velY += 4;
                           if (this.velY >= 20) {
                              this.velY = 20;
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  default:
                     break;
               }

               switch (this.actorType) {
                  case 1:
                     // Falling actions run the vertical check before the horizontal one; other
                     // actions run them in the reverse order.
                     if (this.kind != 20 && this.kind != 19 && this.kind != 1) {
                        switch (this.dir) {
                           case 4:
                           case 18:
                              this.handleFall();
                              this.applyVelocity();
                              break;
                           default:
                              this.applyVelocity();
                              this.handleFall();
                              break;
                        }
                     }
                     break;
                  case 2:
                     if (this.kind != 1) {
                        switch (this.dir) {
                           case 3:
                           case 4:
                              this.handleFall();
                              this.applyVelocity();
                              break;
                           default:
                              this.applyVelocity();
                              this.handleFall();
                              break;
                        }
                     }
                     break;
                  default:
                     break;
               }

               this.x = this.nextX;
               this.y = this.nextY;
            }

            // updateAi sees the position after this tick's move.
            this.updateAi();
         }

         // tickFrame runs for every active actor, even in dialogState 3 and 5.
         this.tickFrame();
         // Tiles are 16 px, so with mapHeight2 30 an actor at y 480 or more has left the map. Only
         // type 1 reports this through onEnemyDead.
         if (this.y >= game.mapHeight2 << 4) {
            this.active = false;
            // Only type 1 is counted in activeCount, so only it lowers the count and reports the
            // loss.
            if (this.actorType == 1) {
               activeCount--;
               game.onEnemyDead();
            }

            System.out.println("====================EnemyDead");
         }

         return;
      } catch (Exception e) {
         System.out.println(
            "update error  enemey =  "
               + e
               + "  debug ="
               + 0
               + " actionState = "
               + this.dir
               + " frameCounter = "
               + this.frameIndex
               + " t.stat "
               + (this.sequence.length - 1)
         );
         return;
      }
   }

   /**
    * Advances the animation and both timers. With effectCountdown at 5, the number stays set for
    * five more calls and is cleared on the sixth, which also resets the countdown to 5.
    */
   public final void tickFrame() {
      this.frameIndex++;
      if (this.effectId != 0) {
         if (this.effectCountdown > 0) {
            this.effectCountdown--;
         } else {
            this.effectCountdown = 5;
            this.effectId = 0;
         }
      }

      if (this.flashTimer > 0) {
         this.flashTimer--;
      } else {
         this.flashTimer = -1;
      }
   }

   /**
    * The position is already in nextX. This only runs stepOnGround's wall and ground checks when
    * moving sideways and isBlocked(0) reports no block.
    */
   private void applyVelocity() {
      switch (this.actorType) {
         case 1:
         case 2:
            if (this.velX != 0 && !this.isBlocked(0)) {
               this.stepOnGround();
            }
            break;
         default:
            break;
      }
   }

   /**
    * Resolves vertical movement after update set nextY. Rising calls isBlocked(1) for its effect
    * and ignores the result. Falling into a block lands the actor. With velY 0, stepOnGround
    * checks the ground.
    */
   private void handleFall() {
      switch (this.actorType) {
         case 1:
            if (this.velY < 0) {
               this.isBlocked(1);
               return;
            }

            if (this.velY > 0) {
               if (this.isBlocked(1)) {
                  switch (this.dir) {
                     case 4:
                     case 7:
                        // Variant 0 and action 7 each call setScrollSteps on landing, so a variant
                        // 0 landing from action 7 calls it twice.
                        if (this.variant == 0) {
                           game.setScrollSteps(-1, 1, -1, 5);
                        }

                        if (this.dir == 7) {
                           game.setScrollSteps(-1, 1, -1, 5);
                        }

                        if (this.kind == 25) {
                           // In phase 0, kind 25 bounces back up when landing within 20 px of y
                           // 288, and advances on the landing where bounceCount exceeds 1. In any
                           // other phase it advances at once.
                           switch (this.phase) {
                              case 0:
                                 if (Math.abs(288 - this.y) < 20) {
                                    if (this.facing == 0) {
                                       this.velX = -4;
                                       this.velY = -2;
                                       this.bounceCount++;
                                    } else {
                                       this.velX = 4;
                                       this.velY = -2;
                                       this.bounceCount++;
                                    }
                                 }

                                 if (this.bounceCount > 1) {
                                    this.advanceScript();
                                 }
                                 return;
                              default:
                                 this.advanceScript();
                                 return;
                           }
                        }

                        if (this.kind == 22) {
                           this.advanceScript();
                        }
                        return;
                     default:
                        // Any other falling action, including 18, ends in idle on landing.
                        this.setAction((byte)0);
                        return;
                  }
               }
            } else {
               this.stepOnGround();
            }
            return;
         case 2:
            if (this.velY < 0) {
               this.isBlocked(1);
            }

            if (this.velY > 0) {
               // A type-2 landing from action 3 goes idle with velY 0; a landing from action 4,
               // the hop, advances the script.
               if (this.isBlocked(1)) {
                  switch (this.dir) {
                     case 3:
                        this.setAction((byte)0);
                        this.velY = 0;
                        break;
                     case 4:
                        this.advanceScript();
                        break;
                     default:
                        break;
                  }

                  return;
               }

               // Falling without support switches to fall action 3, unless the actor is already
               // falling or hopping.
               if (this.dir != 3 && this.dir != 4) {
                  this.setAction((byte)3);
               }
               return;
            }

            this.stepOnGround();
            break;
         default:
            break;
      }
   }

   /**
    * Keeps the actor out of solid tiles. In mode 0 it pushes nextX back from a wall in front. In
    * mode 1 it makes an unsupported actor in certain actions start falling.
    */
   private void stepOnGround() {
      switch (this.actorType) {
         case 1:
            if (this.mode == 0) {
               // inset is the hit size plus the hit offset for this action, read from the dir-th
               // pair of the animSet tables.
               int inset = DataTables.hitSize[this.animSet][this.dir << 1] + DataTables.hitOffset[this.animSet][this.dir << 1];
               int[] top;
               int[] bottom;
               if (this.facing == 1) {
                  top = this.getPoint(2);
                  bottom = this.getPoint(3);
               } else {
                  top = this.getPoint(0);
                  bottom = this.getPoint(1);
               }

               // The top row itself is not checked. Example: a wall in column 20 with inset 12
               // gives nextX 309 when facing 1 and 346 when facing 0.
               for (int row = top[1] + 1; row <= bottom[1]; row++) {
                  if (blocksSideways(game.tileAt(top[0], row), this)) {
                     if (this.facing == 1) {
                        this.nextX = (top[0] << 4) - inset + 1;
                     } else {
                        this.nextX = (top[0] << 4) + 16 + inset - 2;
                     }
                  }
               }
               break;
            }

            if (this.mode == 1) {
               switch (this.dir) {
                  case 0:
                     // Type 1 starts falling with action 4 only from idle; kind 22 never does.
                     if (!this.isBlocked(1) && !this.onPlatform && !this.isCarried()) {
                        switch (this.kind) {
                           case 22:
                              return;
                           default:
                              this.setAction((byte)4);
                              break;
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
            return;
         case 2:
            if (this.mode == 0) {
               int inset = DataTables.hitSize[this.animSet][this.dir << 1] + DataTables.hitOffset[this.animSet][this.dir << 1];
               int[] top;
               int[] bottom;
               if (this.facing == 1) {
                  top = this.getPoint(2);
                  bottom = this.getPoint(3);
               } else {
                  top = this.getPoint(0);
                  bottom = this.getPoint(1);
               }

               for (int row = top[1] + 1; row <= bottom[1]; row++) {
                  if (blocksSideways(game.tileAt(top[0], row), this)) {
                     if (this.facing == 1) {
                        this.nextX = (top[0] << 4) - inset + 1;
                     } else {
                        this.nextX = (top[0] << 4) + 16 + inset - 2;
                     }
                  }
               }
               return;
            }

            if (this.mode == 1) {
               switch (this.dir) {
                  case 0:
                  case 1:
                  case 11:
                  case 30:
                  case 36:
                     // Type 2 starts fall action 3 from actions 0, 1, 11, 30 and 36; kinds 2 to 6,
                     // 20 and 21 never fall this way.
                     if (!this.isBlocked(1) && !this.onPlatform && !this.isCarried()) {
                        switch (this.kind) {
                           case 2:
                           case 3:
                           case 4:
                           case 5:
                           case 6:
                           case 20:
                           case 21:
                              return;
                           default:
                              if (!this.isBlocked(1) && !this.onPlatform && !this.isCarried()) {
                                 this.setAction((byte)3);
                              }
                              break;
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Jitters a type-2 actor by 1 px while hurt: +1 on even frame indexes and -1 on odd ones.
    * drawSprite calls it after each piece's drawX is computed, so every piece shifts the same way.
    */
   final void shakeWhenHurt() {
      switch (this.actorType) {
         case 2:
            switch (this.dir) {
               case 11:
                  if (this.frameIndex % 2 == 0) {
                     this.drawX++;
                     return;
                  }

                  this.drawX--;
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * dataLoaded is set before the script restarts; setState then issues the first command of
    * defaultScriptIndex.
    */
   public final void resetToDefault() {
      GameState2.dataLoaded = true;
      this.setState(this.defaultScriptIndex);
   }

   /**
    * Returns the first type-1 actor of kind 20 in game.actors, or null. Every slot read before a
    * match must be non-null, and any type-1 actor must be a Boss, or the read or the cast throws.
    */
   static Boss findBoss(int unused) {
      for (int i = 0; i < game.actors.length; i++) {
         Boss boss;
         if (game.actors[i].actorType == 1 && (boss = (Boss)game.actors[i]).kind == 20) {
            return boss;
         }
      }

      return null;
   }

   /**
    * Moves to the next command of the current script and sets it up. Type 1 reads
    * DataTables.scriptTable. Type 2 reads DataTables.routes or moveScript and chains to another
    * route at the end.
    */
   final void advanceScript() {
      switch (this.actorType) {
         case 1:
            this.scriptStep++;
            // At the end of a type-1 script, scriptStep becomes -1 and command keeps the last
            // entry. Only the stages handled below start the defaultScriptIndex script again.
            if (this.scriptStep >= DataTables.scriptTable[this.scriptIndex].length) {
               this.scriptStep = -1;
               switch (GameState2.currentPage) {
                  case 2:
                     // On stage 2 the default script repeats only when the matching Draw.flags
                     // entry is already set. Otherwise nextStage is requested for
                     // Inventory.getCurrentMission() 3, 10 or 16.
                     if (Draw.flags[14] == 1 && game.dialogState == 0 || Draw.flags[21] == 1) {
                        // On mission 3, 10 or 16, bgRequest is raised. The default script restarts
                        // only if flag 19, 20 or 21 is set; otherwise attackerIndex is set to that
                        // flag number.
                        switch (Inventory.getCurrentMission()) {
                           case 3:
                              GameState2.bgRequest = true;
                              if (Draw.flags[19] == 1) {
                                 this.setState(this.defaultScriptIndex);
                              } else {
                                 game.attackerIndex = 19;
                              }
                              break;
                           case 10:
                              GameState2.bgRequest = true;
                              if (Draw.flags[20] == 1) {
                                 this.setState(this.defaultScriptIndex);
                              } else {
                                 game.attackerIndex = 20;
                              }
                              break;
                           case 16:
                              GameState2.bgRequest = true;
                              if (Draw.flags[21] == 1) {
                                 this.setState(this.defaultScriptIndex);
                                 break;
                              }

                              game.attackerIndex = 21;
                              return;
                           default:
                              return;
                        }
                     }
                     return;
                  case 8:
                     // Stage 8 raises bgRequest, then restarts the default script like stages 12,
                     // 16, 20 and 25.
                     GameState2.bgRequest = true;
                     break;
                  case 12:
                  case 16:
                  case 20:
                  case 25:
                     break;
                  case 22:
                     // Moves the camera to 2738 once, when the player reaches x 2788 with
                     // Inventory.getCurrentMission() 7 and dataLoaded still false.
                     if (game.player.x >= 2788
                        && !GameState2.dataLoaded
                        && Inventory.getCurrentMission() == 7) {
                        game.cameraX2 = 2738;
                        GameState2.dataLoaded = true;
                     }

                     // scheduleState is used here in place of setState.
                     if (GameState2.bgRequest && Inventory.getCurrentMission() == 7) {
                        this.scheduleState(this.defaultScriptIndex);
                     }

                     if (game.player.x >= 2788 && Inventory.getCurrentMission() == 13) {
                        this.scheduleState(this.defaultScriptIndex);
                        return;
                     }
                     return;
                  default:
                     return;
               }

               this.setState(this.defaultScriptIndex);
               return;
            }

            // Each command row starts with the command number; the remaining entries are its
            // arguments.
            this.command = DataTables.scriptTable[this.scriptIndex][this.scriptStep];
            if (this.command[0] >= 0) {
               switch (this.command[0]) {
                  case 50:
                     // Wait counters start at 1, and the command ends once waitCount passes
                     // waitLimit. Command 50 also sets a limit, but it ends through the edge check
                     // in updateAi.
                     this.waitCount = 1;
                     this.waitLimit = 100;
                     break;
                  case 51:
                     break;
                  case 53:
                     this.waitCount = 1;
                     this.waitLimit = 60;
                     break;
                  case 54:
                     this.waitCount = 1;
                     this.waitLimit = 60;
                     break;
                  case 55:
                  case 56:
                     this.waitCount = 1;
                     this.waitLimit = 30;
                     break;
                  case 57:
                     // Command 57 starts action 12 and clears boundary, so updateAi can pick a
                     // destination later.
                     this.boundary = 0;
                     this.waitCount = 1;
                     this.waitLimit = 100;
                     this.setAction((byte)12);
                     break;
                  case 100:
                     this.waitCount = 1;
                     this.waitLimit = this.command[1];
                     break;
                  case 101:
                     // Turns to command[1] through setActionDir without starting a new action.
                     this.setActionDir((byte)0, (byte)this.command[1]);
                     break;
                  case 104:
                     // Command 104 waits like command 100, and also sets Draw.fadeLevel to 0 and
                     // dataLoaded to true.
                     Draw.fadeLevel = 0;
                     this.waitCount = 1;
                     this.waitLimit = this.command[1];
                     GameState2.dataLoaded = true;
                     break;
                  case 105:
                     switch (this.scriptIndex) {
                        case 1:
                           // On script 1, command 105 respawns the controller and rebuilds npcs
                           // through initNpcRange, which must fill npcs because npcs[0] is read
                           // next. It then spawns an effect there and focuses the camera on that
                           // npc.
                           game.controller.respawn(0, 250, 512, 1, 6);
                           game.npcs = null;
                           game.initNpcRange(3, 3);
                           Effect2.spawnEffect(
                              game.npcs[0].x + 8,
                              game.npcs[0].y + 35,
                              1,
                              12,
                              7,
                              0,
                              0,
                              14
                           );
                           game.focusActor = game.npcs[0];
                           GameState2.dataLoaded = false;
                           break;
                        default:
                           break;
                     }

                     this.waitCount = 1;
                     this.waitLimit = this.command[1];
                     break;
                  case 109:
                     this.waitCount = 1;
                     this.waitLimit = this.command[1];
                     // Command 109 waits and calls setScrollSteps; isAnimationDone also requires
                     // game.isIdle.
                     game.setScrollSteps(-1, 0, -1, 7);
                     break;
                  case 110:
                     // Command 110 stores its argument in mark and starts no action.
                     this.mark = this.command[1];
                     break;
                  default:
                     switch (this.command[0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 8:
                        case 9:
                        case 19:
                           // Move commands carry (action, boundary, speedX, speedY). The actor turns
                           // toward the boundary first, and setAction below turns speedX and speedY
                           // into velocity.
                           this.boundary = this.command[1];
                           // Example: {2, 300, 4, 0} faces x 300 and walks at speed 4;
                           // isAnimationDone snaps x to 300 once it is reached.
                           this.speedX = this.command[2];
                           this.speedY = this.command[3];
                           this.faceTarget(this.boundary);
                           break;
                        case 5:
                           // Command 5 waits command[1] ticks in action 5.
                           this.waitCount = 1;
                           this.waitLimit = this.command[1];
                           break;
                        case 7: {
                           // Command 7 carries speedX, spread, moveSpeed and phase; moveSpeed is
                           // also the gravity step in action 7.
                           this.speedX = this.command[1];
                           short spread = this.command[2];
                           this.moveSpeed = this.command[3];
                           this.setGravity(this.moveSpeed);
                           this.speedY = (short)this.jumpVelocity(
                              this.getGravity(), spread
                           );
                           this.velY = this.speedY;
                           this.phase = this.command[4];
                           break;
                        }
                        case 26:
                           // Command 26 carries velY, boundary and direction (0 up, 1 down).
                           // isAnimationDone ends it when y passes the boundary.
                           this.velY = this.command[1];
                           this.boundary = this.command[2];
                           this.direction = (byte)this.command[3];
                           this.faceTarget(this.boundary);
                           break;
                        default:
                           break;
                     }

                     // Commands below 100 that are not handled above start the action with their
                     // own number.
                     this.setAction((byte)this.command[0]);
                     break;
               }
               return;
            }

            // negative commands trigger a scripted event
            int event = Math.abs(this.command[0]) - 1;
            game.setState((byte)5);
            game.runScript(event);
            return;
         case 2:
            this.scriptStep++;
            // The script has ended once the step passes the last row: of moveScript for route 3,
            // of the routes table otherwise.
            if (this.scriptIndex != 3
                  && this.scriptStep >= DataTables.routes[this.hitboxIndex][this.scriptIndex].length
               || this.scriptIndex == 3 && this.scriptStep >= this.moveScript.length) {
               // Route 0 leads to route 3, 3 to 0, 4 to 5 and 6 to 3. Route 2 resumes the
               // interrupted route. Routes 1 and 5, and any other route, loop from their first
               // step.
               switch (this.scriptIndex) {
                  case 0:
                     this.setState(3);
                     return;
                  case 2:
                     this.chasing = true;
                     // Resumes the route that was interrupted by contact. updateAi stores that
                     // route and step in savedScript and savedStep before it switches to route 2.
                     this.scriptIndex = (byte)this.savedScript;
                     // Sets the step one below the saved one because the advanceScript call below
                     // increments it first. With savedStep 4 the step becomes 3, so the
                     // interrupted command 4 is issued again.
                     this.scriptStep = (byte)(this.savedStep - 1);
                     this.advanceScript();
                     return;
                  case 3:
                     this.setState(0);
                     return;
                  case 4:
                     this.setState(5);
                     return;
                  case 6:
                     this.setState(3);
                     return;
                  default:
                     this.scriptStep = -1;
                     this.advanceScript();
                     return;
               }
            }

            this.command = this.scriptIndex == 3
               ? this.moveScript[this.scriptStep]
               : DataTables.routes[this.hitboxIndex][this.scriptIndex][this.scriptStep];
            switch (this.command[0]) {
               case 100:
                  this.waitCount = 1;
                  this.waitLimit = this.command[1];
                  return;
               case 101:
                  this.setActionDir((byte)0, (byte)this.command[1]);
                  return;
               case 111:
                  // Command 111 sets gateOpen. isAnimationDone ends a 111 step only while gateOpen is
                  // true.
                  this.gateOpen = this.command[1] != 0;
                  return;
               default:
                  // A nonnegative command starts the action of that number; a negative one runs
                  // script event |command| - 1, as for type 1.
                  if (this.command[0] >= 0) {
                     this.setAction((byte)this.command[0]);
                     return;
                  }

                  int eventIndex = Math.abs(this.command[0]) - 1;
                  game.setState((byte)5);
                  game.runScript(eventIndex);
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Type 1 in moving actions passes getAttackRect() to onTouch with frame value 3 (70 for variant 6)
    * and to interactNpc.
    */
   private void hurtOnContact() {
      switch (this.actorType) {
         case 1:
            switch (this.dir) {
               case 1:
               case 4:
               case 7:
               case 9:
               case 13:
               case 15:
               case 16:
               case 18:
                  if (this.variant == 6) {
                     game.onTouch(this.getAttackRect(), 70);
                     game.interactNpc(this.getAttackRect(), 5);
                     return;
                  }

                  game.onTouch(this.getAttackRect(), this.getStatValue(3));
                  game.interactNpc(this.getAttackRect(), 5);
                  return;
               case 6:
                  // Kind 19 in action 6 touches with each of its hit boxes for the current frame,
                  // from frame 22 on, with value 50. It has boxes only where DataTables.frameMap
                  // holds an entry other than -1.
                  if (this.kind == 19) {
                     byte link;
                     if (DataTables.animTable != null
                        && (link = DataTables.animTable[this.animSet][this.dir]) != -1
                        && DataTables.frameMap[this.animSet][link][this.frameIndex] != -1) {
                        int[] box = new int[4];

                        for (int i = 0; i < this.hitBoxes.length; i++) {
                           box[0] = this.x + this.hitBoxes[i][0];
                           box[1] = this.y + this.hitBoxes[i][1];
                           box[2] = this.hitBoxes[i][2];
                           box[3] = this.hitBoxes[i][3];
                           this.bodyBox[0] = box[0];
                           this.bodyBox[1] = box[1];
                           this.bodyBox[2] = box[2];
                           this.bodyBox[3] = box[3];
                           if (this.frameIndex >= 22) {
                              game.onTouch(box, 50);
                           }
                        }
                     }
                     return;
                  }

                  if (this.kind == 20) {
                     // Kind 20 is pushed at facedValue(8) on every tick it spends in action 6.
                     this.velX = this.facedValue(8);
                  }

                  if (this.variant == 6) {
                     game.onTouch(this.getAttackRect(), 70);
                     game.interactNpc(this.getAttackRect(), 5);
                     return;
                  }

                  game.onTouch(this.getAttackRect(), this.getStatValue(3));
                  game.interactNpc(this.getAttackRect(), 5);
                  return;
               default:
                  return;
            }
         case 2:
            switch (this.dir) {
               // Type 2 touches with getStatValue(3) in actions 4, 8, 13 and 36.
               case 4:
               case 8:
               case 13:
               case 36:
                  game.onTouch(this.getAttackRect(), this.getStatValue(3));
                  game.interactNpc(this.getAttackRect(), 5);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Builds a body box relative to x and y from Draw.hitBoxTable, mirrored for facing 0, or
    * returns null when the row is missing. Example: x 100 with offset 10 and width 30 covers 110
    * to 140 facing 1 and 60 to 90 facing 0.
    */
   final int[] getHitBox() {
      int[] box = new int[4];
      if (Draw.hitBoxTable[this.hitboxIndex] != null) {
         box[0] = this.x + Draw.hitBoxTable[this.hitboxIndex][0];
         box[1] = this.y + Draw.hitBoxTable[this.hitboxIndex][1];
         box[2] = Draw.hitBoxTable[this.hitboxIndex][2];
         box[3] = Draw.hitBoxTable[this.hitboxIndex][3];
         if (this.facing == 0) {
            box[0] = this.x - Draw.hitBoxTable[this.hitboxIndex][0] - box[2];
         }

         return box;
      } else {
         return null;
      }
   }

   /**
    * Draws the current frame piece by piece from the stage's parts table. Each piece is placed
    * relative to x and y minus the camera, and mirrored when facing 0.
    */
   final void drawSprite(Graphics graphics) {
      short[] pieces;
      // Stages 3, 4, 7, 9 and 10 read partsA, stage 5 reads partsB, and the rest read
      // partsC. otherShortA is indexed by the same stage.
      if (this.stage != 3 && this.stage != 4 && this.stage != 9 && this.stage != 10 && this.stage != 7) {
         if (this.stage == 5) {
            pieces = DataTables.partsB[this.stage][this.currentFrame];
         } else {
            pieces = DataTables.partsC[this.stage][this.currentFrame];
         }
      } else {
         pieces = DataTables.partsA[this.stage][this.currentFrame];
      }

      int cameraX = game.cameraX2;
      int cameraY = game.cameraY2;

      // each piece is (image, rect index, offset x, offset y)
      for (int piece = 0; piece < pieces.length / 4; piece++) {
         int base = piece << 2;
         // Shift binds looser than minus, so this is (|index| - 1) * 4. Rect index 3 reads
         // otherShortA entries 8..11. The signs of both entries are passed to Sprite.quadrant.
         int rectBase = Math.abs(pieces[base + 1]) - 1 << 2;

         for (int i = 0; i < 4; i++) {
            this.spriteRect[i] = DataTables.otherShortA[this.stage][rectBase + i];
         }

         // Facing 0 mirrors the offset and subtracts the piece width, so the piece ends where it
         // would start when facing 1. Example: x 100, offset 10, width 30 and cameraX2 0 give
         // drawX 110 facing 1 and 60 facing 0.
         if (this.facing == 1) {
            this.drawX = this.x + pieces[base + 2] - cameraX;
         } else {
            this.drawX = this.x - pieces[base + 2] - this.spriteRect[2] - cameraX;
         }

         this.drawY = this.y + pieces[base + 3] - cameraY;
         byte transform = Sprite.quadrant(pieces[base], pieces[base + 1]);
         int imageIndex = Math.abs(pieces[base]);
         Image image;
         // Variant 2 in action 11 draws tileImages[10] in place of image 33.
         if (this.variant == 2) {
            if (this.dir == 11) {
               if (imageIndex == 33) {
                  image = game.tileImages[10];
               } else {
                  image = game.tileImages[imageIndex];
               }
            } else {
               image = game.tileImages[imageIndex];
            }
         } else {
            image = game.tileImages[imageIndex];
         }

         this.shakeWhenHurt();
         if (this.facing == 1) {
            Draw.drawFrame(graphics, this.spriteRect, this.drawX, this.drawY, transform, image);
         } else {
            Draw.drawMirrored(graphics, this.spriteRect, this.drawX, this.drawY, transform, image);
         }
      }
   }

   /**
    * Draws the sprite, then, outside dialogState 16, the last damage number centred on x above the
    * actor.
    */
   public final void paint(Graphics graphics) {
      this.drawSprite(graphics);
      if (game.dialogState != 16) {
         if (this.effectId != 0) {
            // effectId selects one of 10 equal-width frames in images[9].
            Draw.drawNumber(
               graphics,
               game.images[9],
               this.x - game.cameraX2,
               this.y
                  - game.cameraY2
                  - 70
                  + (this.effectCountdown << 2),
               Draw.imageWidth(game.images[9]) / 10,
               Draw.imageHeight(game.images[9]),
               this.effectId,
               Graphics.HCENTER | Graphics.TOP
            );
         }
      }
   }

   /**
    * Reports whether the current command has finished, and may snap the actor to its target or
    * change its action while checking. Type 1 reads this.command. Type 2 does so too, except
    * during action 38, when it returns false.
    */
   final boolean isAnimationDone() {
      switch (this.actorType) {
         case 1:
            switch (this.command[0]) {
               case 1:
               case 9:
                  // On stage 21 any kind finishes a dash at the boundary. Elsewhere, kinds 22 to
                  // 25 do not finish it here.
                  if (GameState2.currentPage == 21
                     && (this.facing == 1 && this.x >= this.boundary
                        || this.facing == 0 && this.x <= this.boundary)) {
                     this.x = this.boundary;
                     this.setAction((byte)0);
                     return true;
                  }

                  if (this.kind != 22
                     && this.kind != 23
                     && this.kind != 24
                     && this.kind != 25
                     && (this.facing == 1 && this.x >= this.boundary
                        || this.facing == 0 && this.x <= this.boundary)) {
                     this.x = this.boundary;
                     this.setAction((byte)0);
                     return true;
                  }
                  break;
               case 2:
               case 19:
                  // The command is done once x reaches boundary in the facing direction, and x is
                  // snapped to it. Example: boundary 300 facing 1 with x 303 sets x to 300.
                  if (this.facing == 1 && this.x >= this.boundary
                     || this.facing == 0 && this.x <= this.boundary) {
                     this.x = this.boundary;
                     this.setAction((byte)0);
                     return true;
                  }
                  break;
               case 3:
                  // Command 3 rises until y reaches boundary, then holds in action 5.
                  if (this.y <= this.boundary) {
                     this.setAction((byte)5);
                     return true;
                  }
                  break;
               case 4:
               case 18:
                  // A fall is done when a tile in point 5's column, in its row or the row above,
                  // blocks vertically, or when the actor is on a platform or carried.
                  if (this.velY >= 0) {
                     int[] corner = this.getPoint(5);
                     int fromRow = corner[1] - 1;
                     int toRow = corner[1];
                     int column = corner[0];

                     for (int row = fromRow; row <= toRow; row++) {
                        if (blocksVertically(game.tileAt(column, row), this.velY)
                           || this.onPlatform
                           || this.isCarried()) {
                           return true;
                        }
                     }
                  }
                  break;
               case 5:
               case 100:
               case 104:
               case 105:
                  if (this.waitCount > this.waitLimit) {
                     return true;
                  }
                  break;
               case 7:
                  // Command 7 is ended by handleFall on landing, never here.
                  return false;
               case 8:
                  switch (this.kind) {
                     case 22:
                        if (this.y <= this.boundary) {
                           this.velY = 0;
                        }

                        // Kinds 22 and 23 stop rising at the boundary and advance the script
                        // themselves, so this still returns false. Kind 23 then walks at 8 px
                        // toward game.controller.x, turning at x 50 and 340, and advances within 20 px
                        // of it.
                        if (this.velY == 0 && this.y <= this.boundary) {
                           this.advanceScript();
                        }
                        break;
                     case 23:
                        if (this.y <= this.boundary) {
                           this.velY = 0;
                        }

                        if (this.velY == 0 && this.y <= this.boundary) {
                           if (this.x <= 50) {
                              this.velX = 8;
                           } else if (this.x >= 340) {
                              this.velX = -8;
                           } else {
                              this.velX = this.x - game.controller.x >= 0 ? -8 : 8;
                              if (Math.abs(this.x - game.controller.x) <= 20) {
                                 this.advanceScript();
                              }
                           }
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Commands 10, 11 and 110 never finish here.
               case 10:
               case 11:
               case 110:
                  break;
               case 26:
                  if (this.kind == 19) {
                     switch (this.direction) {
                        case 0:
                           if (this.y <= this.boundary) {
                              this.velX = 0;
                              this.velY = 0;
                              this.advanceScript();
                           }
                           break;
                        case 1:
                           if (this.y >= this.boundary) {
                              this.velX = 0;
                              this.velY = 0;
                              this.advanceScript();
                           }
                           break;
                        default:
                           break;
                     }
                  }
                  break;
               case 50:
               // These commands are ended from updateAi.
               case 51:
               case 53:
               case 54:
               case 55:
               case 56:
               case 57:
                  return false;
               case 109:
                  // Command 109 also waits for game.isIdle().
                  if (game.isIdle() && this.waitCount > this.waitLimit) {
                     return true;
                  }
                  break;
               default:
                  // Other commands finish on the last frame of their animation.
                  if (this.frameIndex >= this.sequence.length - 1) {
                     return true;
                  }
                  break;
            }

            // An actor that has dropped back to idle while its command still names an action
            // restarts that action. Commands 100, 101 and 110 are excluded.
            if (this.dir == 0
               && this.dir != this.command[0]
               && this.command[0] != 100
               && this.command[0] != 101
               && this.command[0] != 110) {
               this.setAction((byte)this.command[0]);
            }

            return false;
         case 2:
            if (this.dir != 38) {
               switch (this.command[0]) {
                  case 1: {
                     // Route command 1 walks to x command[1], turning toward it by comparing prevX
                     // with the target.
                     short targetX = this.command[1];
                     if (this.x == targetX) {
                        this.setAction((byte)0);
                        return true;
                     }

                     if (this.prevX <= targetX && this.facing == 0) {
                        this.setActionDir((byte)0, (byte)1);
                     } else if (this.prevX >= targetX && this.facing == 1) {
                        this.setActionDir((byte)0, (byte)0);
                     }

                     this.velX = this.facedValue(this.velX);
                     if (this.dir == 0) {
                        this.setAction((byte)1);
                     }

                     // passed the target between the previous and current position
                     if ((this.prevX - targetX) * (this.x - targetX) < 0) {
                        // Example: prevX 98, x 103 and target 100 give -2 × 3 < 0, so x snaps to
                        // 100.
                        this.x = this.command[1];
                        this.setAction((byte)0);
                        return true;
                     }
                     break;
                  }
                  case 100:
                     if (this.waitCount > this.waitLimit) {
                        return true;
                     }
                     break;
                  case 111:
                     if (this.gateOpen) {
                        return true;
                     }
                     break;
                  default:
                     if (this.frameIndex >= this.sequence.length - 1) {
                        return true;
                     }
                     break;
               }
            }

            return false;
         default:
            return false;
      }
   }

   /**
    * Starts a script or route from its first step. Type 2 also goes idle first, which clears
    * velocity left over from the old action.
    */
   private void setState(int state) {
      switch (this.actorType) {
         case 1:
            this.scriptStep = -1;
            this.scriptIndex = (short)state;
            this.advanceScript();
            return;
         case 2:
            this.scriptStep = -1;
            this.scriptIndex = (short)state;
            this.setAction((byte)0);
            this.advanceScript();
            break;
         default:
            break;
      }
   }

   /**
    * Applies damage from a source. Source 1 is player melee and source 2 adds no combo and shows
    * no number; other values come from items and bullet dir.
    */
   private void takeDamage(int damage, int source) {
      // Kind 19 ignores all but source-2 damage during actions 15, 26, 12, 57 and 2.
      // hitByPlayer checks the same list.
      if (this.kind == 19
         && source != 2
         && (this.dir == 15 || this.dir == 26 || this.dir == 12 || this.dir == 57 || this.dir == 2)) {
         return;
      }

      if (source != 2) {
         // Every source except 2 adds to comboCount and shows the damage as the number for
         // effectCountdown ticks.
         game.comboCount++;
         this.effectId = damage;
         this.effectCountdown = 5;
      }

      if (damage > 0) {
         // Player melee with damage above 0 calls player.applyEffect(1, 6), unless the player is
         // in action 13.
         if (source == 1 && game.player.dir != 13) {
            game.player.applyEffect(1, 6);
         }

         switch (this.actorType) {
            case 2:
               // Type 2 enters hurt action 11 on any positive damage.
               this.setAction((byte)11);
               break;
            default:
               break;
         }
      }

      // An applyEffect result of 0 or less sends either type into action 14. For type 2 that deactivates
      // it and drops burstCount items.
      if (this.applyEffect(0, -damage) <= 0) {
         switch (this.actorType) {
            case 1:
               this.setAction((byte)14);
               break;
            case 2:
               this.setAction((byte)14);
               return;
            default:
               break;
         }
      }
   }

   /**
    * Pushes nextX back out of a solid tile in the direction of velX and reports whether it did.
    * Moving right checks point 2's column from point 2's row to point 3's; moving left checks
    * point 0's column from point 0's row to point 1's. An idle actor stops a further 7 px off the
    * wall. Example: a wall in column 20 with inset 12 gives nextX 301 moving right while idle; a
    * wall in column 5 gives 108 moving left while walking.
    */
   final boolean stopAtWall() {
      int inset = DataTables.hitSize[this.animSet][this.dir << 1] + DataTables.hitOffset[this.animSet][this.dir << 1];
      int fromRow = this.getPoint(2)[1];
      int toRow = this.getPoint(3)[1];
      int column = this.getPoint(2)[0];
      int extra = 0;
      if (this.velX > 0) {
         for (int row = fromRow; row <= toRow; row++) {
            if (blocksSideways(game.tileAt(column, row), this)) {
               if (this.dir == 0) {
                  extra = 7;
               }

               this.nextX = (column << 4) - inset - extra;
               return true;
            }
         }
      }

      if (this.velX < 0) {
         int leftFromRow = this.getPoint(0)[1];
         int leftToRow = this.getPoint(1)[1];
         int leftColumn = this.getPoint(0)[0];

         for (int row = leftFromRow; row <= leftToRow; row++) {
            int tile = game.tileAt(leftColumn, row);
            if (this.dir == 0) {
               extra = 7;
            }

            if (blocksSideways(tile, this)) {
               this.nextX = (leftColumn + 1 << 4) + inset + extra;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * For a type-1 actor on script 1, event 33 hides it when y is 452 or less. Other events and
    * scripts do nothing.
    */
   final void onActionEvent(int event) {
      switch (this.actorType) {
         case 1:
            switch (this.scriptIndex) {
               case 1:
                  switch (event) {
                     case 33:
                        if (this.y <= 452) {
                           this.visible = false;
                        }
                        return;
                     default:
                        return;
                  }
               default:
                  return;
            }
         default:
            break;
      }
   }
}
