/*
 * BossEnemy runs a scripted enemy in one of two categories. Category 1 steps through
 * SceneLoader.bossScripts commands such as rushes, homing charges, projectile volleys and
 * scene-specific rewards on death. Category 2 follows SceneLoader.demoScripts, or its own
 * currentFrames list, and switches between seek, attack and free scripts by its distance to the
 * hero. Each update runs end-of-animation transitions, frame-timed spawns and hitboxes, damage
 * from effects, hazards, traps and monsters, then gravity and tile collision, then think, which
 * acts on the current command, and finally step. advance loads the next command, setState turns an
 * action into velocities and a frame set, and isAnimationDone reports whether the current command
 * has finished. The static bossActiveCount, specialActive, lastSeq and choice are shared by every
 * instance.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy extends Character
{
  /**
   * Hero x captured when commands 55, 56 and 57 start; it is the goal for facing and distance
   * checks until the command ends.
   */
  private int targetX;
  /**
   * Starts as the spawn y (set in initStats). Commands 55 and 56 overwrite it with the hero's y,
   * and setState action 13 steers vertically toward it. In category 2, passing below it sends the
   * boss to script 5.
   */
  private int anchorY;
  /**
   * Script index saved before switching to attack script 2; when script 2 runs out, advance
   * restores it.
   */
  private int savedState;
  /**
   * Script position saved with savedState. On restore it is stepped back by one so that advance
   * re-runs the same command.
   */
  private int savedFrame;
  /**
   * Damage amount drawn above the boss; 0 hides the number. step clears it once flashTimer has
   * counted down.
   */
  private int damageShown;
  /**
   * Horizontal speed loaded from movement commands, or set by command 57 and 56; setState applies
   * it through directional for actions 1, 2, 3, 7, 8, 9 and 19.
   */
  private short speedX;
  private short speedY;
  /**
   * Target coordinate from movement commands. For vertical commands (3, 8, 26) and command 56 it
   * holds a y value, not an x.
   */
  private short aimX;
  /**
   * Per-tick vy increase while falling in action 7, capped at 16. Command 7 loads it from its
   * fourth entry and also passes it to setPriority.
   */
  private short dropStep;
  /**
   * Fifth entry of command 7. For enemyType 25 a value of 0 makes the landing bounce before the
   * script advances; any other value advances at once.
   */
  private short phase2;
  /**
   * Counts down from 5 while a damage number shows. draw also shifts the number by 4 px per count,
   * so it rises 20 px as the count reaches 0.
   */
  private byte flashTimer;
  /**
   * Set to 20 when an overlapping monster hits the boss; step counts it down to 0 and then parks
   * it at -1.
   */
  private byte cooldown;
  /**
   * Index passed to the constructor for type 1. It selects the placement row and the starting
   * facing (0 faces 0, others 1), and chooses per-variant attack layouts, damage and reward
   * patterns.
   */
  private byte variant;
  /**
   * Row into stateTable and SceneLoader.otherBytesB, read from placement column 4. It selects
   * per-boss behaviour throughout update, setState and think.
   */
  private byte enemyType;
  /**
   * Set by command 26: 0 moves up until y reaches aimX, 1 moves down until y reaches aimX.
   */
  private byte direction;
  /**
   * Three x stops used by command 57 (left, centre, right); reaching the left or right stop ends
   * the move.
   */
  private short[] aimPoints;
  /**
   * Read from stateTable column 3. It is the number of extra ticks holdCounter must count before a
   * category-2 boss attacks from script 5 or leaves the action-38 hold.
   */
  private byte holdLimit;
  private byte holdCounter;
  /**
   * 1 for constructor-built bosses, 2 for startSequence. When the hero is lost, mode 1 returns to
   * script 3 and mode 2 goes to free script 5.
   */
  private byte attackMode;
  /**
   * Script index from placement column 6. It is entered through setDemoState when scripts end in
   * certain scenes and when startFinalAttack runs.
   */
  private byte idleAction;
  /**
   * Set by command 111 from its second entry; isAnimationDone returns it while that command is
   * current, so the script waits until it is true.
   */
  boolean scriptFlag;
  /**
   * stateTable column 5. It is the horizontal speed for category-2 actions 1 and 36 (plus 5 for
   * enemyType 0 in action 36).
   */
  private byte attackPower;
  /**
   * Four x bounds that split hero x into three zones for command 57: [0,96) left, [96,255) centre,
   * [255,352] right.
   */
  private short[] aimZones;
  /**
   * Set when attack script 2 runs out or the action-38 hold ends in script 2. While set, category
   * 2 reacts to closing distance or to losing overlap with the hero.
   */
  private boolean chasing;
  /**
   * Static, shared by all instances. Set when enemyType 21 fires its frame-13 shot. While true,
   * think returns early for every category-2 boss.
   */
  static boolean specialActive = false;
  /**
   * Left clamp for bosses other than category 1; -1 disables it. It comes from trackTiles column 5
   * in the constructor or spawn column 6 in startSequence.
   */
  private int minX;
  /**
   * Right clamp, paired with minX; -1 disables it. It comes from column 6 or column 7.
   */
  private int maxX;
  /**
   * Number of smoke puffs spawned when a category-2 boss enters action 14 (stateTable column 6).
   */
  private byte effectCount;
  /**
   * Placement column 3. It selects the SceneLoader.demoScripts row and the hitBoxes row.
   */
  byte demoType;
  /**
   * Shot index into effectOffsets for the enemyType 24 volley; reset to 0 when action 15 ends.
   */
  private byte effectIndex;
  /**
   * y shift applied before each of the five volley shots: 0, then -30 four times, so after the
   * fifth shot the boss sits 120 px higher than at the start.
   */
  private byte[] effectOffsets;
  // hitBoxes, stateTable and patterns moved to Draw (hitBoxTable, statTable, dropPatterns), where Boss reads them
  private short currentFrames[][];
  /**
   * Two commands for script 3 after startSequence: action 36, then a wait command 100 with limit
   * 10 ticks.
   */
  private static final short[][] specialData = {
    {36}, {100, 10}
  };
  /**
   * Static count of live category-1 bosses. Each type-1 constructor adds one; the end of the death
   * animation and a fall off the map each subtract one. spawnWaves gives the reward only when the
   * count is 0 or less.
   */
  static byte bossActiveCount;
  /**
   * Makes command 56 choose its close-range reaction only once; cleared when the command times out
   * or when action 15 ends for enemyType 26.
   */
  private boolean fireDone;
  /**
   * Marks the moving-away phase of command 56, so the boss keeps acting even when not level with
   * anchorY. update also sets it when a rush animation ends.
   */
  private boolean retreating;
  // Pairs of (frame, x offset) at which the rush attack spawns hazards
  private static byte gapTable[] = {
    4, 60, 10, 40, 16, 20, 22, 0, 25, -30
  };
  /**
   * Four x positions where warning effects appear five frames before wind-up actions 10 and 11
   * end.
   */
  private static short rushX[] = {
    306, 226, 146, 76
  };
  /**
   * Static timer value recorded when wind-up action 10 or 11 ends; command 50 launches the rush on
   * the following tick. -1 means no wind-up has ended yet.
   */
  private static short lastSeq = -1;
  /**
   * Static random pick for command 50: 0 winds up with action 10 and rushes with action 1, 1 uses
   * actions 11 and 9.
   */
  private static short choice = 0;
  /**
   * Counts the enemyType 25 landing bounces; the script advances once it passes 1.
   */
  private byte hitCounter;
  /**
   * Last attack box built for enemyType 19 action 6.
   */
  private int hitbox[];
  /**
   * Last image id taken from frame data, printed if painting fails.
   */
  private int imageIndex;
  /**
   * Scratch source rectangle (x, y, width, height) of one sprite part. It is reused for each part,
   * so it only holds the part being drawn.
   */
  private short frameRect[];
  /**
   * Index into positions for the trail ghost while enemyType 19 moves in action 26; it goes up
   * while rising and down while falling. The ghost is drawn only while the index is below 9.
   */
  private int bobIndex;
  /**
   * Nine ghost draw positions; each step moves 9 px left and 6 px up from the previous one.
   */
  private int positions[][];

  /**
   * Returns the stateTable row chosen from placement column 4.
   */
  public final byte getEnemyType()
  {
    return enemyType;
  }

  /**
   * Builds the same defaults as the full constructor but loads no placement and leaves alive
   * false, so the instance stays inert until startSequence fills it in through initStats.
   */
  public BossEnemy()
  {
    super();
    flashTimer = 5;
    cooldown = -1;
    aimPoints = new short[] {
      50, 175, 290
    };
    aimZones = new short[] {
      0, 96, 255, 352
    };
    chasing = false;
    fireDone = false;
    retreating = false;
    hitbox = new int[4];
    frameRect = new short[4];
    bobIndex = 0;
    dropStep = 3;
    effectIndex = 0;
    effectOffsets = new byte[] {
      0, -30, -30, -30, -30
    };
    positions = new int[][] {
      {207, 154}, {198, 148}, {189, 142}, {180, 136}, {171, 130},
      {162, 124}, {153, 118}, {144, 112}, {135, 106}
    };
    alive = false;
  }

  /**
   * Linear search of GameState.stages for the current scene. The index is used to look up that
   * stage's mission state; -1 when the scene is not listed.
   */
  private static int findMyIndex()
  {
    for(int stageCursor = 0; stageCursor < GameState.stages.length; stageCursor++)
      if(GameState.stages[stageCursor] == GameState.currentScene)
        return stageCursor;

    return -1;
  }

  /**
   * myType 1 builds a category-1 boss from row myIndex of personTilesB (mode 0) or personTilesC;
   * myType 2 builds a category-2 boss from trackTiles with its own trackLayerC script. step
   * records progress for the error message. Other types leave placeAt null, so reading its
   * position throws and the exception is only printed.
   */
  public BossEnemy(int myType, int myIndex, int mode)
  {
    super();
    flashTimer = 5;
    cooldown = -1;
    aimPoints = new short[] {
      50, 175, 290
    };
    aimZones = new short[] {
      0, 96, 255, 352
    };
    chasing = false;
    fireDone = false;
    retreating = false;
    hitbox = new int[4];
    frameRect = new short[4];
    bobIndex = 0;
    dropStep = 3;
    effectIndex = 0;
    effectOffsets = new byte[] {
      0, -30, -30, -30, -30
    };
    positions = new int[][] {
      {207, 154}, {198, 148}, {189, 142}, {180, 136}, {171, 130},
      {162, 124}, {153, 118}, {144, 112}, {135, 106}
    };
    int step = 0;
    try
    {
      short placeAt[] = null;
      category = (byte)myType;
      switch(myType)
      {
      case 1:
        variant = (byte)myIndex;
        placeAt = mode == 0 ? SceneLoader.personTilesB[myIndex]
                            : SceneLoader.personTilesC[myIndex];
        // When the stage's mission state is 1, column 7 replaces column 3 as the starting script,
        // so a replayed stage can run a different script.
        if(findMyIndex() != -1)
        {
          if(MissionManager.getMissionState(findMyIndex()) == 1)
            scriptIndex = placeAt[7];
          else
            scriptIndex = placeAt[3];
        }
        else
        {
          scriptIndex = placeAt[3];
        }
        idleAction = (byte)placeAt[6];
        if(variant == 0)
          facing = 0;
        else
          facing = 1;
        // Counted only for category 1; the reward in spawnWaves waits until every such boss has
        // died.
        bossActiveCount++;
        break;

      case 2:
        step = 1;
        placeAt = SceneLoader.trackTiles[myIndex];
        step = 2;
        currentFrames = SceneLoader.trackLayerC[myIndex];
        step = 3;
        // Script 3 reads currentFrames, the track layer row loaded above, instead of demoScripts.
        scriptIndex = 3;
        minX = placeAt[5];
        maxX = placeAt[6];
        break;

      default:
        break;
      }
      // nextX and nextY start equal to the position, so the first physics tick does not move the
      // boss.
      nextX = x = placeAt[0];
      nextY = y = placeAt[1];
      step = 4;
      // Must run before setState, because setState reads enemyType, which initStats sets.
      initStats(placeAt);
      step = 5;
      attackMode = 1;
      scriptFlag = true;
      // setState(0) runs before advance, so the first command starts from idle with zero velocity.
      // scriptPos -1 makes advance load command 0.
      setState((byte)0);
      scriptPos = -1;
      advance();
    }
    catch(Exception ex)
    {
      System.out.println((new StringBuffer()).append("boss init error = ").append(ex).append(" type = ").append(myType).append(" debug = ").append(step).append("index = ").append(myIndex).toString());
    }
  }

  /**
   * Replaces every stats meter. The placement row layout is 0 x, 1 y, 2 hit points, 3 demoType, 4
   * enemyType; remaining stats come from the stateTable row.
   */
  private void initStats(short cursor[])
  {
    for(int i = 0; i < stats.length; i++)
      stats[i] = new Meter();

    anchorY = y;
    stats[0].value = cursor[2];
    stats[0].max = cursor[2];
    demoType = (byte)cursor[3];
    // Must be set before the getStateParam calls below, which index stateTable by enemyType.
    enemyType = (byte)cursor[4];
    stats[3].value = getStateParam(0);
    stats[4].value = getStateParam(1);
    picIndex = getStateParam(2);
    holdLimit = (byte)getStateParam(3);
    bodyIndex = (byte)getStateParam(4);
    attackPower = (byte)getStateParam(5);
    effectCount = (byte)getStateParam(6);
    globalFlag = false;
    alive = true;
  }

  /**
   * Reads one column of the stateTable row for this enemyType.
   */
  private short getStateParam(int column)
  {
    return stateTable[enemyType][column];
  }

  /**
   * Places a boss from a spawn-list row and starts category-2 script 5. Column 0 selects the
   * placement: 1 just left of the camera, 2 just right of the 240 px view, 3 at x column 1 and the
   * camera's top, otherwise absolute x and y. Example: code 2, index 2, cameraX 100 gives x = 100
   * + 240 + 5 + 20 = 365.
   */
  final void startSequence(short spawnList[][], int index)
  {
    short cursor[] = spawnList[index];
    switch(cursor[0])
    {
    case 1:
      // Staggers multiple spawns 5 px apart off the left edge; index 2 with cameraX 100 gives x =
      // 85.
      x = Sprite.game.cameraX - 5 - index * 5;
      y = cursor[1];
      break;

    case 2:
      x = Sprite.game.cameraX + 240 + 5 + index * 10;
      y = cursor[1];
      break;

    case 3:
      x = cursor[1];
      y = Sprite.game.cameraY;
      break;

    default:
      x = cursor[0];
      y = cursor[1];
      break;
    }
    // currentFrames is read only while scriptIndex is 3; the starting script here is 5.
    currentFrames = specialData;
    scriptIndex = 5;
    minX = cursor[6];
    maxX = cursor[7];
    initStats(cursor);
    attackMode = 2;
    category = 2;
    scriptPos = -1;
    // Clears any damage number left from an earlier life of this instance.
    damageShown = 0;
    advance();
    // Runs after advance, so whatever action the first command chose is replaced by idle action 0
    // with zero velocity.
    setState((byte)0);
  }

  /**
   * Uses the same placement codes as startSequence but only shows a warning effect for the current
   * subState: 17 draws 32 px below the point and resets tile range 1, 18 draws 20 px below, 19
   * draws at the point. Other subStates show nothing.
   */
  final void showWarning(short spawnList[][], int index)
  {
    short cursor[] = spawnList[index];
    switch(cursor[0])
    {
    case 1:
      x = Sprite.game.cameraX - 5 - index * 5;
      y = cursor[1];
      break;

    case 2:
      x = Sprite.game.cameraX + 240 + 5 + index * 10;
      y = cursor[1];
      break;

    case 3:
      x = cursor[1];
      y = Sprite.game.cameraY;
      break;

    default:
      x = cursor[0];
      y = cursor[1];
      break;
    }
    switch(GameState.subState)
    {
    case 17:
      Sprite.game.setTileRange(1, 1, Renderer.tileRows[1].length - 1,
          Renderer.tileCols[1].length - 1);
      Effect.spawnEffect(x, y + 32, 1, 13, 0, 0, 0, 17);
      return;

    case 18:
      Effect.spawnEffect(x, y + 20, 1, 13, 1, 0, 0, 18);
      return;

    case 19:
      Effect.spawnEffect(x, y, 1, 13, 2, 0, 0, 19);
      break;

    default:
      break;
    }
  }

  /**
   * Sets velocities for the new action, then loads its frames from the otherBytesB row of this
   * enemyType. Actions that are not listed stop the boss. The action number is also the script
   * command number, because advance calls this method with command[0].
   */
  final void setState(byte newAction)
  {
    switch(category)
    {
    case 1:
      switch(newAction)
      {
      case 1:
      case 9:
        // enemyType 24 keeps whatever velocity it had when entering actions 1 and 9.
        if(enemyType != 24)
        {
          vx = directional(speedX);
          vy = speedY;
        }
        break;

      case 2:
      case 3:
      case 7:
      case 8:
      case 19:
        vx = directional(speedX);
        vy = speedY;
        break;

      case 4:
      // Falling actions drop straight down at vy 2; update adds gravity each tick up to 24.
      case 18:
        vx = 0;
        vy = 2;
        break;

      case 13:
        switch(enemyType)
        {
        // For enemyType 22, only variants 0, 4, 6 and 13 stay in place in action 13; other
        // variants slide at speed 5.
        case 22:
          if(variant != 4 && variant != 0 && variant != 6 && variant != 13)
          {
            vx = directional(5);
            break;
          }
          vx = 0;
          break;

        case 26:
          vx = 0;
          break;

        default:
          // Homing charge: y is compared with anchorY, which command 55 set to the hero's y. The
          // boss climbs at 1 px per tick while below it and drops at 4 while at or above it.
          vx = directional(3);
          if(y > anchorY)
            vy = -1;
          else
            vy = 4;
          break;
        }
        break;

      default:
        vy = 0;
        vx = 0;
        break;
      }
      break;

    case 2:
      switch(newAction)
      {
      case 0:
        vx = 0;
        vy = 0;
        break;

      case 1:
        vx = directional(attackPower);
        vy = 0;
        break;

      case 3:
        vx = 0;
        vy = 1;
        break;

      case 4:
        // Priority 3 feeds computeDelay with 60 to get the initial vy; action is set here directly
        // as well as by setFrame below.
        setPriority(3);
        vx = directional(3);
        vy = (short)computeDelay(getPriority(), 60);
        action = 4;
        break;

      case 11:
        // Hit reaction: if the boss faces the same way as the hero, it turns around to face him
        // (skipped in game state 16) and stops moving horizontally.
        if(Sprite.game.state != 16 && getFacing((byte)0) == Sprite.game.hero.facing)
        {
          if(getFacing((byte)0) == 1)
            setFacing((byte)0, (byte)0);
          else
            setFacing((byte)0, (byte)1);
        }
        vx = 0;
        break;

      // Death of a category-2 boss: stops and plays the death effect. It spreads effectCount puffs
      // down and to the left, scaled by random steps; puffs 0 to 3 use type 2 and later ones a
      // random puffIds entry. Example: puff 2 with steps 15 and 20 lands at (x - 30, y + 40).
      case 14:
        vy = 0;
        vx = 0;
        alive = false;
        Effect.spawnEffect(x, y + 30, 1, 15, 6, 0, 0, 13);
        for(int iCount = 0; iCount < effectCount; iCount++)
        {
          int randomPoolH = Renderer.randomRange(10, 20);
          int randomPoolV = Renderer.randomRange(10, 30);
          byte etype;
          if(iCount > 3)
            etype = Renderer.puffIds[Renderer.randomInt(3)];
          else
            etype = 2;
          Sprite.game.spawnSmoke(x - iCount * randomPoolH, y + iCount * randomPoolV, etype);
        }
        break;

      case 36:
        switch(enemyType)
        {
        case 0:
          vx = directional(attackPower + 5);
          vy = 0;
          break;

        case 20:
          vx = 0;
          vy = 0;
          break;

        default:
          vx = directional(attackPower);
          vy = 0;
          break;
        }
        break;

      case 37:
        // enemyType 20 keeps its velocity in action 37; others back away at speed 4, opposite to
        // their facing.
        if(enemyType != 20)
        {
          vx = -directional(4);
          vy = 0;
        }
        break;

      case 38:
        // Restarts the hold count that update checks each time the action-38 animation wraps.
        holdCounter = 0;
        vy = 0;
        vx = 0;
        break;

      default:
        vy = 0;
        vx = 0;
        break;
      }
      break;

    default:
      break;
    }
    try
    {
      setFrame(newAction, SceneLoader.otherBytesB[enemyType]);
    }
    catch(Exception e1)
    {
      System.out.println((new StringBuffer()).append("changeFrame =  ").append(e1).append(" enemyType = ").append(enemyType).append(" action = ").append(newAction).toString());
    }
  }

  /**
   * Tells whether the boss can still be engaged: category 1 is out during actions 14 and 24,
   * category 2 during 14, 22 and 9.
   */
  final boolean isActive()
  {
    switch(category)
    {
    case 1:
      return action != 14 && action != 24;

    case 2:
      return action != 14 && action != 22 && action != 9;

    default:
      return false;
    }
  }

  /**
   * true only for enemyType 3 after it has stopped being alive.
   */
  final boolean isDormant()
  {
    return enemyType == 3 && !alive;
  }

  /**
   * Reaction to a hero strike: category 2 turns to face the hero and leaves seek script 3 for
   * script 1. A hit effect is chosen by hero kind, then damage from the hero's action phase is
   * applied with attackState 1. enemyType 19 ignores the whole strike during actions 2, 12, 15, 26
   * and 57.
   */
  final void performAttack()
  {
    try
    {
      switch(category)
      {
      case 2:
        if(Sprite.game.state != 16 && getFacing((byte)0) == Sprite.game.hero.facing)
        {
          if(getFacing((byte)0) == 1)
            setFacing((byte)0, (byte)0);
          else
            setFacing((byte)0, (byte)1);
        }
        if(scriptIndex == 3)
          setDemoState(1);
        break;

      default:
        break;
      }
      switch(Sprite.game.hero.kind)
      {
      case 0:
        {
          if(enemyType == 19 && (action == 15 || action == 26 || action == 12 || action == 57 || action == 2))
            return;
          // Kind 0 jitters the spark by up to 5 px each way and points it toward the hero's side.
          int iOffsetH = Renderer.randomOffset(-5, 5);
          int iOffsetV = Renderer.randomOffset(-5, 5);
          Effect.spawnEffect(x + iOffsetH, y + 30 + iOffsetV, 1, 17, 1, 0, Sprite.game.hero.x - x > 0 ? 1 : 0, 12);
          break;
        }

      case 1:
        Effect.spawnEffect(x, y, 1, 18, 0, 0, Sprite.game.hero.facing, 12);
        break;

      case 2:
        Effect.spawnEffect(x, y, 1, 19, 0, 0, Sprite.game.hero.facing, 12);
        break;

      default:
        break;
      }
      takeDamage(Sprite.game.camera.getPhase(Sprite.game.hero.action), 1);
    }
    catch(Exception ex)
    {
      System.out.println((new StringBuffer()).append("attack err-r ").append(ex).append(" bug = ").append(0).toString());
    }
  }

  /**
   * Per-tick decision logic, run after movement. Category 1 acts on the current script command
   * (command[0]); category 2 acts on the current script index. Busy or dying actions return before
   * tick, so their timers do not advance.
   */
  private void think()
  {
    int iPos = 0;
    try
    {
      if(category == 2)
      {
        if(action == 22 || action == 11 || action == 3 || action == 14)
          return;
        if(specialActive)
          return;
      } else
      if(category == 1 && (action == 17 || action == 14 || action == 24 || action == 14))
        return;
      iPos = 1;
      // Advances the command timer; nothing below runs in game state 19.
      tick();
      if(Sprite.game.state == 19)
        return;
      iPos = 2;
      switch(category)
      {
      case 1:
        switch(command[0])
        {
        // Rush attack. On timer 2 it randomly picks a wind-up; when the wind-up animation ends,
        // update stores the timer in lastSeq; on the next tick the rush starts at speed 10.
        // Example: wind-up ends at timer 30, so the rush launches at timer 31.
        case 50:
          if(timer == 2)
          {
            choice = (byte)Renderer.randomInt(2);
            switch(choice)
            {
            case 0:
              setState((byte)10);
              break;

            case 1:
              setState((byte)11);
              break;

            default:
              break;
            }
            return;
          }
          if(timer == lastSeq + 1)
          {
            vx = directional(10);
            switch(choice)
            {
            case 0:
              setState((byte)1);
              break;

            case 1:
              setState((byte)9);
              break;

            default:
              break;
            }
            return;
          }
          System.out.println((new StringBuffer()).append("----------------------actionState").append(action).toString());
          // During the rush, each gapTable pair (frame, offset) spawns hazards when frameCounter
          // hits that frame: effects for action 9 and falling monsters at the camera top for
          // action 1. gapTable has five pairs, so the loop runs five times.
          if(action == 9 || action == 1)
          {
            for(int iCount = 0; iCount < gapTable.length >> 1; iCount++)
            {
              if(frameCounter != gapTable[iCount << 1])
                continue;
              // The last pair (frame 25, offset -30) is not mirrored by directional: facing 0
              // gives iDis -30 and spawns at x + 30; facing 1 adds 28 for iDis -2 and spawns at x
              // + 2.
              if(frameCounter == 25)
              {
                int iDis = facing != 1 ? gapTable[(iCount << 1) + 1] : 28 + gapTable[(iCount << 1) + 1];
                if(action == 9)
                {
                  Effect.spawnEffect(x - iDis, y, 1, 20, 0, 0, 0, 24);
                  continue;
                }
                Monster.spawn(30, 18, 34, x - iDis, Sprite.game.cameraY, 1, 14,
                    Sprite.game.monsterLayer, 3, 0);
                continue;
              }
              if(action == 9)
              {
                if(facing == 0)
                {
                  // Facing 1 adds 20 px to the mirrored effect position to match the flipped
                  // sprite.
                  Effect.spawnEffect(x - directional(gapTable[(iCount << 1) + 1]), y, 1, 20, 0, 0, 0, 24);
                  continue;
                }
                Effect.spawnEffect(x - directional(gapTable[(iCount << 1) + 1]) + 20, y, 1, 20, 0, 0, 0, 24);
                continue;
              }
              if(facing == 0)
              {
                Monster.spawn(30, 18, 34, x - directional(gapTable[(iCount << 1) + 1]), Sprite.game.cameraY, 1, 14,
                    Sprite.game.monsterLayer, 3, 0);
                continue;
              }
              Monster.spawn(30, 18, 34, x - directional(gapTable[(iCount << 1) + 1]), Sprite.game.cameraY, 1, 14,
                  Sprite.game.monsterLayer, 3, 0);
            }
          }
          // After launch, the rush ends at the arena edges: facing 0 below x 75 snaps to 75 and
          // facing 1 at 290 or more snaps to 290, then the next command loads.
          if(lastSeq != -1 && timer > lastSeq + 1)
          {
            if(x < 75 && facing == 0)
            {
              x = 75;
              advance();
            }
            if(x >= 290 && facing == 1)
            {
              x = 290;
              advance();
              return;
            }
          }
          break;

        case 51:
          // Turns toward the hero and moves on in the same tick.
          faceTarget(Sprite.game.hero.x);
          advance();
          break;

        case 53:
          switch(timer)
          {
          case 2:
            // On tick 2 the boss fires action 15 only when x is beyond 125; otherwise it skips the
            // attack at once. It also advances once the timer passes timerLimit (60, set by
            // advance).
            if(x > 125)
            {
              setState((byte)15);
              break;
            }
            advance();
            break;

          default:
            if(timer > timerLimit)
              advance();
            break;
          }
          break;

        case 54:
          switch(timer)
          {
          case 2:
            setState((byte)16);
            break;

          default:
            if(timer > timerLimit)
              advance();
            break;
          }
          break;

        case 55:
          switch(timer)
          {
          case 2:
            // Locks the hero position, turns toward it and starts homing action 13. The command
            // ends once the boss is within 25 px of that y.
            targetX = Sprite.game.hero.x;
            anchorY = Sprite.game.hero.y;
            faceTarget(targetX);
            setState((byte)13);
            break;

          default:
            if(Math.abs(y - anchorY) <= 25)
              advance();
            break;
          }
          break;

        // Captures the hero position on tick 2. Once level with it (within 25 px), a boss more
        // than 180 px away walks back toward the hero and marks itself as retreating. Otherwise,
        // once per command, it dashes when within 60 px or fires action 15 when within 180 px.
        // When not level, it walks at speed 5, pushed right below x 60 and left beyond x 400.
        case 56:
          switch(timer)
          {
          case 2:
            anchorY = Sprite.game.hero.y;
            aimX = (short)anchorY;
            targetX = Sprite.game.hero.x;
            break;

          default:
            if(Math.abs(y - anchorY) <= 25 || retreating)
            {
              if(Math.abs(x - targetX) > 180 && !retreating)
              {
                faceTarget(Sprite.game.hero.x);
                vx = directional(5);
                setState((byte)2);
                retreating = true;
              } else
              {
                if(!fireDone)
                {
                  retreating = false;
                  setState((byte)0);
                  vx = 0;
                  if(Math.abs(x - targetX) < 60)
                  {
                    faceTarget(Sprite.game.hero.x);
                    speedX = 5;
                    vx = directional(5);
                    setState((byte)1);
                  } else if(Math.abs(x - targetX) < 180)
                  {
                    faceTarget(Sprite.game.hero.x);
                    setState((byte)15);
                  }
                  fireDone = true;
                }
              }
            }
            else
            {
              if(x < 60)
              {
                vx = 5;
              }
              else
              if(x > 400)
              {
                vx = -5;
              }
              else
              {
                vx = directional(5);
                vy = 0;
              }
              setState((byte)2);
              retreating = true;
            }
            break;
          }
          // Command 56 always ends at timerLimit (30), which also re-arms fireDone for the next
          // use.
          if(timer > timerLimit)
          {
            advance();
            fireDone = false;
          }
          break;

        case 57:
          switch(timer)
          {
          // Samples hero x on tick 10 and picks a destination on tick 20. A hero in the centre
          // zone ends the command at once; an outer zone sends the boss to that side's aim point
          // at speed 10. Example: hero x 300 lies in [255,352], so aimX is 290 and the boss walks
          // right.
          case 10:
            targetX = Sprite.game.hero.x;
            break;

          case 20:
            if(targetX >= 0 && targetX < aimZones[1])
            {
              aimX = aimPoints[0];
              speedX = 10;
              speedY = 0;
            } else
            if(targetX >= aimZones[1] && targetX < aimZones[2])
            {
              advance();
              return;
            }
            if(targetX >= aimZones[2] && targetX <= aimZones[3])
            {
              aimX = aimPoints[2];
              speedX = 10;
              speedY = 0;
            }
            faceTarget(aimX);
            System.out.println((new StringBuffer()).append("     ++++++++++++++++++++++>>> bossAimPoint  = ").append(aimX).toString());
            setState((byte)2);
            break;

          default:
            break;
          }
          // The move ends when the boss reaches or passes either outer aim point (x 50 or less, or
          // 290 or more); aimX 0 means no destination was picked yet.
          if(aimX != 0 && (x <= aimPoints[0] || x >= aimPoints[2]))
          {
            setState((byte)0);
            advance();
          }
          break;

        default:
          break;
        }
        break;

      case 2:
        switch(scriptIndex)
        {
        case 1:
        case 3:
          // Seek scripts: script 1 faces the hero and, when 100 px or more away, falls back to
          // script 3 or 5 by attackMode. Any script drops to free script 5 when the boss is below
          // anchorY.
          if(scriptIndex == 1)
          {
            faceTarget(Sprite.game.hero.x);
            if(Math.abs(x - Sprite.game.hero.x) >= 100)
              if(attackMode == 1)
                setDemoState(3);
              else
              {
                System.out.println(" find_way_demo to Free_demo ");
                setDemoState(5);
              }
          }
          if(y > anchorY)
            setDemoState(5);
          // A chasing boss within 10 px of the hero enters script 6 (mode 1) or 5 (mode 2).
          if(chasing && Math.abs(Sprite.game.hero.x - x) <= 10)
          {
            if(attackMode == 1)
              setDemoState(6);
            else
              setDemoState(5);
          }
          // If the attack box overlaps a visible hero, the current script and position are saved
          // and attack script 2 starts; advance restores them when script 2 runs out.
          if(getAttackBox() != null)
          {
            iPos = 4;
            if(Sprite.intersects(getAttackBox(), Sprite.game.hero.getBox(true)) && Sprite.game.hero.visible)
            {
              faceTarget(Sprite.game.hero.x);
              chasing = false;
              savedState = scriptIndex;
              savedFrame = scriptPos;
              setDemoState(2);
              return;
            }
          }
          break;

        case 2:
          switch(enemyType)
          {
          case 18:
            // enemyType 18 switches to script 6 when the hero comes within 50 px in mode 1.
            if(Math.abs(Sprite.game.hero.x - x) <= 50 && attackMode == 1)
              setDemoState(6);
            break;

          default:
            break;
          }
          if(getAttackBox() != null)
          {
            iPos = 5;
            // A chasing boss whose attack box no longer overlaps the hero leaves the attack
            // script.
            if(chasing && !Sprite.intersects(getAttackBox(), Sprite.game.hero.getBox(true)))
            {
              if(attackMode == 1)
                setDemoState(3);
              else
                setDemoState(5);
              return;
            }
          }
          break;

        case 5:
          // Turns to face the hero only when 30 px or more away, so the boss does not flip back
          // and forth when the hero is right on top of it.
          if(Math.abs(x - Sprite.game.hero.x) >= 30)
            faceTarget(Sprite.game.hero.x);
          iPos = 6;
          if(getAttackBox() != null && Sprite.intersects(getAttackBox(), Sprite.game.hero.getBox(true)) && Sprite.game.hero.visible)
          {
            // Post-increment: with holdLimit 2 the boss attacks on the third overlapping tick; on
            // earlier ticks it stands idle in action 0.
            if(holdCounter++ >= holdLimit)
            {
              holdCounter = 0;
              faceTarget(Sprite.game.hero.x);
              chasing = false;
              savedState = scriptIndex;
              savedFrame = scriptPos;
              setDemoState(2);
              return;
            }
            setState((byte)0);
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
    catch(Exception ex)
    {
      System.out.println((new StringBuffer()).append(" thinking ex = ").append(ex).append(" debug = ").append(iPos).toString());
    }
  }

  /**
   * Facing 1 when the target is at or right of x, otherwise facing 0.
   */
  private void faceTarget(int targetX)
  {
    if(x <= targetX)
      setFacing((byte)0, (byte)1);
    else
      setFacing((byte)0, (byte)0);
  }

  /**
   * One game tick. A dead boss does nothing. Otherwise it handles the wrap of the current
   * animation, fires frame-timed attacks, takes damage, and applies gravity and collision in phase
   * 9 before think. step always runs afterward, and a boss that falls below the map is removed.
   */
  public final void update()
  {
    int iPos = 0;
    try
    {
      if(!alive)
        return;
      // Index of the last frame; frameCounter beyond it means the animation just wrapped.
      int iFinal = frames.length - 1;
      switch(category)
      {
      case 1:
        if(frameCounter > iFinal)
        {
          frameCounter = 0;
          switch(action)
          {
          case 1:
          case 9:
            // In scene 21 the end of a rush stops the whole update for this tick, so no movement,
            // think or step runs.
            if(GameState.currentScene == 21)
              return;
            switch(enemyType)
            {
            case 22:
            case 25:
              advance();
              break;

            case 24:
            case 26:
              break;

            default:
              // The default rush end marks the boss as retreating so command 56 keeps moving it.
              retreating = true;
              advance();
              break;
            }
            break;

          case 6:
            setState((byte)0);
            break;

          case 10:
          case 11:
            // Records when the wind-up ended; command 50 launches the rush when the timer reaches
            // this value plus one.
            lastSeq = timer;
            break;

          case 13:
            if(enemyType == 22)
              advance();
            break;

          case 14:
            // End of the death animation: clears boss flags, lowers the live count and gives
            // per-type rewards. Flags 1 to 4 make each item pickup drop only once; flagDirty marks
            // them for saving. Mission 10, 14 and 16 checks add scene-specific progress.
            Sprite.game.bossDefeated = true;
            Sprite.game.bossFlag = false;
            bossActiveCount--;
            switch(enemyType)
            {
            case 19:
              if(GameState.flags[1] == 0)
              {
                Sprite.game.pickups.spawn(x, y - 60, 21, 13, 1, 37);
                GameState.flagDirty = true;
                GameState.flags[1] = 1;
              }
              System.out.println((new StringBuffer()).append("  ...........  >>> ga.task.getNewTaskId()  =  ").append(MissionManager.getCurrentMission()).toString());
              if(MissionManager.getCurrentMission() == 10)
              {
                Sprite.game.missionMgr.goodsCount++;
                Sprite.game.missionMgr.advance();
              }
              if(MissionManager.getCurrentMission() != 16)
                Sprite.game.traps[2].setEnabled(true);
              if(MissionManager.getCurrentMission() == 16)
                Sprite.game.setGameState((byte)1);
              break;

            case 20:
            case 23:
            case 24:
            case 25:
              if(MissionManager.getCurrentMission() == 14)
              {
                System.out.println("   11111111111111111111111111");
                Sprite.game.npcs[0].active = true;
              }
              Sprite.game.traps[0].setEnabled(true);
              Sprite.game.missionMgr.goodsCount++;
              Sprite.game.missionMgr.advance();
              break;

            case 22:
              switch(GameState.currentScene)
              {
              case 12:
                if(GameState.flags[3] == 0)
                {
                  Sprite.game.pickups.spawn(x, y - 60, 21, 15, 1, 37);
                  GameState.flagDirty = true;
                  GameState.flags[3] = 1;
                }
                Sprite.game.traps[0].setEnabled(true);
                Sprite.game.missionMgr.goodsCount++;
                Sprite.game.missionMgr.advance();
                break;

              case 22:
                if(GameState.flags[4] == 0)
                {
                  Sprite.game.pickups.spawn(x, y - 60, 21, 16, 1, 37);
                  GameState.flagDirty = true;
                  GameState.flags[4] = 1;
                }
                Sprite.game.traps[0].setEnabled(true);
                Sprite.game.missionMgr.goodsCount++;
                Sprite.game.missionMgr.advance();
                break;

              case 25:
                if(GameState.flags[2] == 0)
                {
                  Sprite.game.pickups.spawn(x, y - 60, 21, 14, 1, 37);
                  GameState.flagDirty = true;
                  GameState.flags[2] = 1;
                }
                Sprite.game.traps[0].setEnabled(true);
                Sprite.game.npcs[0].visible = true;
                Sprite.game.nextScene = 24;
                break;

              default:
                break;
              }
              break;

            default:
              break;
            }
            // Marks the boss dead before spawnWaves, which decides whether the room reward is due.
            alive = false;
            active = false;
            spawnWaves();
            break;

          case 15:
            switch(enemyType)
            {
            case 23:
              setState((byte)0);
              advance();
              break;

            case 24:
              // enemyType 24 restarts its volley offsets and falls (action 4) after firing,
              // instead of advancing.
              effectIndex = 0;
              setState((byte)4);
              break;

            case 26:
              fireDone = false;
              advance();
              break;

            default:
              advance();
              break;
            }
            break;

          case 16:
            advance();
            break;

          case 17:
            setState((byte)0);
            break;

          case 24:
            // Action 24 ends in death if hit points are gone, otherwise back to idle.
            if(stats[0].value <= 0)
              setState((byte)14);
            else
              setState((byte)0);
            break;

          default:
            break;
          }
        }
        iPos = 3;
        // Maps the animation step to a sprite frame.
        frame = frames[frameCounter];
        iPos = 4;
        // Cleared every tick; only action 26 for enemyType 19 turns it back on, so ghost drawing
        // lasts only while that move is under way.
        trailMode = false;
        switch(action)
        {
        case 1:
        case 9:
          switch(enemyType)
          {
          // enemyType 22 rush: the variant picks the column set (small: row y 352 and spawn value
          // 50; big: row y 288 and spawn value 70). Facing 0 uses the first three columns, facing
          // 1 the last three. Warnings appear on frame 23 and falling monsters on frame 26;
          // variants not listed leave the set empty, so nothing spawns.
          case 22:
            try
            {
              short xCursor[] = {};
              int iY = 0;
              short xSmallArray[] = {
                112, 160, 208, 320, 272, 224
              };
              short xBigArray[] = {
                64, 112, 160, 304, 256, 208
              };
              int iSkewY = 0;
              if(variant == 4 || variant == 2 || variant == 8 || variant == 13)
              {
                xCursor = xSmallArray;
                iY = 352;
                iSkewY = 50;
              } else
              if(variant == 6 || variant == 0)
              {
                xCursor = xBigArray;
                iY = 288;
                iSkewY = 70;
              }
              if(frameCounter == 23)
              {
                for(int iCount1 = 0; iCount1 < xCursor.length / 2; iCount1++)
                  if(facing == 0)
                  {
                    iPos = 1;
                    Effect.spawnEffect(xCursor[iCount1] - 11, iY - 22, 7, 20, 2, 0, 0, 23);
                  } else
                  {
                    iPos = 2;
                    Effect.spawnEffect(xCursor[iCount1 + 3] - 11, iY - 22, 7, 20, 2, 0, 0, 23);
                  }
                break;
              }
              if(frameCounter == 26)
              {
                for(int iCount2 = 0; iCount2 < xCursor.length / 2; iCount2++)
                  if(facing == 0)
                  {
                    iPos = 3;
                    Monster.spawnAt(30, 18, iSkewY, xCursor[iCount2], Sprite.game.cameraY, 1, 14,
                        Sprite.game.monsterLayer, 3);
                  } else
                  {
                    iPos = 4;
                    Monster.spawnAt(30, 18, iSkewY, xCursor[iCount2 + 3], Sprite.game.cameraY, 1, 14,
                        Sprite.game.monsterLayer, 3);
                  }
                iPos = 5;
                Sprite.game.setTileRange(1, 1, Renderer.tileRows[1].length - 1, Renderer.tileCols[1].length - 1);
              }
              break;
            }
            catch(Exception e1)
            {
              System.out.println((new StringBuffer()).append("b1 rush error ex1 = ").append(e1).append(" debug = ").append(iPos).toString());
              break;
            }

          case 23:
            // enemyType 23 charge, keyed by sprite frame and step: it stops on step 1, runs right
            // at 10 on step 20, turns left at step 44 and stops at step 68. Steps 44 and 68 reset
            // tile range 0 to 7.
            if(frame == 3 && frameCounter == 1)
            {
              vx = 0;
              break;
            }
            if(frame == 4 && frameCounter == 20)
            {
              vx = 10;
              break;
            }
            if(frame == 4 && frameCounter == 44)
            {
              Sprite.game.setTileRange(-1, 0, -1, 7);
              vx = -10;
              x -= 10;
              break;
            }
            if(frame == 4 && frameCounter == 68)
            {
              Sprite.game.setTileRange(-1, 0, -1, 7);
              vx = 0;
            }
            break;

          case 25:
            {
              // enemyType 25 always drops on the same three columns: warnings on step 8, monsters
              // on step 12.
              short iNofire[] = {
                80, 176, 256
              };
              if(frameCounter == 8)
              {
                for(int iCount3 = 0; iCount3 < iNofire.length; iCount3++)
                  Effect.spawnEffect(iNofire[iCount3] - 11, 266, 7, 20, 2, 0, 0, 23);
                break;
              }
              if(frameCounter == 12)
              {
                for(int iCount4 = 0; iCount4 < iNofire.length; iCount4++)
                  Monster.spawnAt(30, 18, 45, iNofire[iCount4], Sprite.game.cameraY, 1, 14,
                      Sprite.game.monsterLayer, 3);
                Sprite.game.setTileRange(1, 1, Renderer.tileRows[1].length - 1, Renderer.tileCols[1].length - 1);
              }
              break;
            }

          default:
            break;
          }
          break;

        case 6:
          switch(enemyType)
          {
          case 19:
            if(frameCounter == 22)
              Sprite.game.setTileRange(-1, 4, -1, Renderer.tileCols[4].length - 1);
            break;

          default:
            break;
          }
          break;

        case 10:
        case 11:
          // Warnings appear five steps before the wind-up animation wraps.
          if(frameCounter == frames.length - 5)
          {
            for(int iCount = 0; iCount < rushX.length; iCount++)
              Effect.spawnEffect(rushX[iCount] - 11, 266, 7, 20, 2, 0, 0, 23);
          }
          break;

        case 14:
          // Raises bossFlag on the first death frame, except in scene 21.
          if(frameCounter == 1 && GameState.currentScene != 21)
            Sprite.game.bossFlag = true;
          break;

        case 15:
          switch(enemyType)
          {
          case 19:
            if(frameCounter == 22 && frame == 23)
              Effect.spawnEffect(x, y - 10, 1, 12, 10, 0, 0, 31);
            break;

          case 22:
            // enemyType 22 fires five shots ten steps apart (steps 11 to 51), each from 60 px in
            // front of the boss.
            if(frameCounter == 11)
              Monster.spawn(0, directional(10), directional(6), 50, x + directional(60), y - 8, 1, 13,
                  Sprite.game.monsterLayer, 0);
            if(frameCounter == 21)
              Monster.spawn(0, directional(10), directional(6), 50, x + directional(60), y - 8, 1, 13,
                  Sprite.game.monsterLayer, 0);
            if(frameCounter == 31)
              Monster.spawn(0, directional(10), directional(6), 50, x + directional(60), y - 8, 1, 13,
                  Sprite.game.monsterLayer, 0);
            if(frameCounter == 41)
              Monster.spawn(0, directional(10), directional(6), 50, x + directional(60), y - 8, 1, 13,
                  Sprite.game.monsterLayer, 0);
            if(frameCounter == 51)
              Monster.spawn(0, directional(10), directional(6), 50, x + directional(60), y - 8, 1, 13,
                  Sprite.game.monsterLayer, 0);
            break;

          case 23:
            // enemyType 23 fires five shots nine steps apart (steps 28 to 64) while frame 12
            // shows.
            if(frame == 12 && frameCounter == 28 || frame == 12 && frameCounter == 37 || frame == 12 && frameCounter == 46
                || frame == 12 && frameCounter == 55 || frame == 12 && frameCounter == 64)
              Monster.spawn(0, directional(10), 20, 24, x + directional(21), y - 23, 1, 13,
                  Sprite.game.monsterLayer, 0);
            break;

          case 24:
            // enemyType 24 fires five shots six steps apart. Before each shot the boss moves by
            // the next effectOffsets entry, so it climbs while firing.
            if(frame == 44 && frameCounter == 18 || frame == 44 && frameCounter == 24 || frame == 44 && frameCounter == 30
                || frame == 44 && frameCounter == 36 || frame == 44 && frameCounter == 42)
            {
              y += effectOffsets[effectIndex];
              Monster.spawn(0, directional(10), directional(6), 15, x + directional(45), y - 28, 1, 10,
                  Sprite.game.monsterLayer, 0);
              effectIndex++;
            }
            break;

          case 25:
            // enemyType 25 fires three shots, each 17 px higher and faster than the last: speeds
            // 10, 18 and 26 at heights y-17, y-34 and y-51.
            if(frame == 11 && frameCounter == 5)
              Monster.spawn(0, directional(10), 0, 16, x + directional(37), y - 17, 1, 5,
                  Sprite.game.monsterLayer, 2);
            if(frame == 11 && frameCounter == 16)
              Monster.spawn(0, directional(18), 0, 16, x + directional(37), y - 34, 1, 5,
                  Sprite.game.monsterLayer, 2);
            if(frame == 11 && frameCounter == 27)
              Monster.spawn(0, directional(26), 0, 10, x + directional(37), y - 51, 1, 5,
                  Sprite.game.monsterLayer, 2);
            break;

          case 26:
            if(frame == 9 && frameCounter == 12)
              Monster.spawn(0, directional(10), directional(6), 20, x + directional(43), y - 12, 1, 3,
                  Sprite.game.monsterLayer, 0);
            break;

          default:
            break;
          }
          break;

        case 16:
          iPos = 10;
          switch(enemyType)
          {
          case 22:
            iPos = 11;
            if(frame == 40 && frameCounter == 11)
            {
              // enemyType 22 spread: five monsters from one point, with first spawn values iMon to
              // iMon+8 in steps of 2. Variant 0 starts at 30, others at 20; variants 4 and 8 pass
              // 30, 1 passes 45, 13 passes 60, and the rest pass 0.
              int iMon = variant == 0 ? 30 : 20;
              int iMonType = 0;
              if(variant == 4 || variant == 8)
                iMonType = 30;
              else
              if(variant == 1)
                iMonType = 45;
              else
              if(variant == 13)
                iMonType = 60;
              iPos = 12;
              Monster.spawnAt(iMon + 0, 10, iMonType, x + directional(55), y - 23 + 10, 1, 12,
                  Sprite.game.monsterLayer, 3);
              Monster.spawnAt(iMon + 2, 10, iMonType, x + directional(55), y - 23 + 10, 1, 12,
                  Sprite.game.monsterLayer, 3);
              Monster.spawnAt(iMon + 4, 10, iMonType, x + directional(55), y - 23 + 10, 1, 12,
                  Sprite.game.monsterLayer, 3);
              Monster.spawnAt(iMon + 6, 10, iMonType, x + directional(55), y - 23 + 10, 1, 12,
                  Sprite.game.monsterLayer, 3);
              Monster.spawnAt(iMon + 8, 10, iMonType, x + directional(55), y - 23 + 10, 1, 12,
                  Sprite.game.monsterLayer, 3);
            }
            iPos = 13;
            break;

          case 24:
            // enemyType 24 drops five shots ten steps apart (steps 16 to 56).
            if(frame == 33 && frameCounter == 16)
              Monster.spawn(0, -1, 12, 20, x + directional(45), y - 28, 1, 15,
                  Sprite.game.monsterLayer, 6);
            if(frame == 33 && frameCounter == 26)
              Monster.spawn(0, -1, 12, 20, x + directional(45), y - 28, 1, 15,
                  Sprite.game.monsterLayer, 6);
            if(frame == 33 && frameCounter == 36)
              Monster.spawn(0, -1, 12, 20, x + directional(45), y - 28, 1, 15,
                  Sprite.game.monsterLayer, 6);
            if(frame == 33 && frameCounter == 46)
              Monster.spawn(0, -1, 12, 20, x + directional(45), y - 28, 1, 15,
                  Sprite.game.monsterLayer, 6);
            if(frame == 33 && frameCounter == 56)
              Monster.spawn(0, -1, 12, 20, x + directional(45), y - 28, 1, 15,
                  Sprite.game.monsterLayer, 6);
            break;

          default:
            break;
          }
          break;

        case 26:
          // enemyType 19 vertical move: direction 0 rises at 10 while above aimX, direction 1
          // falls at 10 while below it. Each moving tick turns trail mode on and shifts the ghost
          // index.
          if(enemyType == 19)
            switch(direction)
            {
            case 0:
              if(y > aimX)
              {
                trailMode = true;
                bobIndex++;
                vy = -10;
                vx = 0;
              }
              break;

            case 1:
              if(y < aimX)
              {
                trailMode = true;
                bobIndex--;
                vy = 10;
                vx = 0;
              }
              break;

            default:
              break;
            }
          break;

        default:
          break;
        }
        break;

      case 2:
        if(frameCounter > iFinal)
        {
          frameCounter = 0;
          switch(action)
          {
          case 8:
          case 11:
          case 13:
            // Attacks and hit reactions end back in idle.
            setState((byte)0);
            break;

          case 38:
            // Hold loop: after holdLimit extra wraps the boss goes idle, and in attack script 2 it
            // starts chasing. Every wrap also restarts script 1.
            if(holdCounter++ >= holdLimit)
            {
              setState((byte)0);
              if(scriptIndex == 2)
                chasing = true;
            }
            setDemoState(1);
            break;

          default:
            break;
          }
        }
        iPos = 10;
        frame = frames[frameCounter];
        switch(action)
        {
        case 8:
          switch(enemyType)
          {
          case 1:
            // enemyType 1 in action 8 drops at 8 per tick until tryMove(1) reports contact, then
            // stops.
            if(!tryMove(1))
            {
              vx = 0;
              vy = 8;
            } else
            {
              vx = 0;
              vy = 0;
            }
            break;

          case 12:
            if(frameCounter == 6)
              Sprite.game.setTileRange(-1, 5, -1, Renderer.tileCols[5].length - 1);
            break;

          default:
            break;
          }
          break;

        case 9:
          // Vanish action: one step before the end the boss stops being alive and leaves an effect
          // 20 px lower.
          if(frameCounter == iFinal - 1)
          {
            alive = false;
            Effect.spawnEffect(x, y + 20, 1, 12, 8, 0, 0, 26);
          }
          break;

        case 13:
          switch(enemyType)
          {
          case 2:
            // Each ranged type fires one shot at a fixed frame and step; offsets place the shot at
            // the weapon in front of the boss.
            if(frame == 7 && frameCounter == 3)
              Monster.spawn(0, directional(10), directional(6), 28, x + directional(21), y - 5, 1, 2,
                  Sprite.game.monsterLayer, 0);
            break;

          case 6:
            if(frame == 9 && frameCounter == 12)
              Monster.spawn(0, directional(10), directional(6), 28, x + directional(43), y - 12, 1, 3,
                  Sprite.game.monsterLayer, 0);
            break;

          case 9:
            if(frame == 12 && frameCounter == 7)
              Monster.spawn(0, directional(10), 0, 28, x + directional(37), y - 17, 1, 6,
                  Sprite.game.monsterLayer, 2);
            break;

          case 14:
            if(frame == 24 && frameCounter == 9)
              Monster.spawn(0, directional(10), directional(6), 28, x + directional(15), y, 1, 1,
                  Sprite.game.monsterLayer, 0);
            break;

          case 18:
            if(frame == 11 && frameCounter == 5)
              Monster.spawn(0, directional(10), 0, 8, x + directional(37), y - 17, 1, 5,
                  Sprite.game.monsterLayer, 2);
            break;

          case 21:
            if(frame == 13 && frameCounter == 6)
            {
              Monster.spawn(0, directional(10), directional(6), 28, x + directional(37), y - 24, 1, 4,
                  Sprite.game.monsterLayer, 5);
              // This shot also freezes the think logic of every category-2 boss through the static
              // flag.
              specialActive = true;
            }
            break;

          default:
            break;
          }
          break;

        default:
          break;
        }
        iPos = 20;
        spawnAttackHitboxes();
        break;

      default:
        break;
      }

      iPos = 1;
      // Game states 3 and 5 skip damage, physics and think; step below still runs.
      if(Sprite.game.state != 3 && Sprite.game.state != 5)
      {
        spawnAttackHitboxes();
        // Predicted position; tryMove and the clamps adjust it before it is committed. prevX keeps
        // the old x for the crossing test in isAnimationDone.
        nextX = x + vx;
        nextY = y + vy;
        prevX = x;
        // Dying (14) and vanishing (9) bosses take no further damage.
        if(action != 14 && action != 9)
        {
          Effect t1 = Sprite.game.findEffect(getBox(true), 25);
          Effect t2 = Sprite.game.findEffect(getBox(true), 30);
          Effect t3 = Sprite.game.findEffect(getBox(true), 32);
          Effect t4 = Sprite.game.findEffect(getBox(true), 33);
          Effect t5 = Sprite.game.findEffect(getBox(true), 34);
          Effect t6 = Sprite.game.findEffect(getBox(true), 35);
          Effect t7 = Sprite.game.findEffect(getBox(true), 36);
          // Effect type 25 deals 10 plus stats[18]; the others deal the effect's own damage.
          // attackState 2 hits do not count toward hitCount and show no number.
          if(t1 != null)
            takeDamage(10 + stats[18].value, 3);
          if(t2 != null)
            takeDamage(t2.damage, 2);
          if(t3 != null)
            takeDamage(t3.damage, 3);
          if(t4 != null)
            takeDamage(t4.damage, 3);
          if(t5 != null)
            takeDamage(t5.damage, 3);
          if(t6 != null)
            takeDamage(t6.damage, 3);
          if(t7 != null)
            takeDamage(t7.damage, 3);
          if(Sprite.game.hazards != null)
          {
            Hazard fx = (Hazard)GameState.findOverlap(getBox(false), Sprite.game.hazards);
            if(fx != null)
              takeDamage(fx.damage, 2);
          }
          checkHitByPlayers(getBox(true));
        }
        // Overlap with an enemy-list monster. Whether it counts depends on category and action,
        // and for most monsters also on hitDelay.
        Monster monster = (Monster)GameState.findOverlap(getBox(true), Sprite.game.enemies);
        if(monster != null)
        {
          int iTest2;
          switch(category)
          {
          case 1:
            iTest2 = action != 14 && action != 24 && monster.hitDelay <= 0 ? 1 : 0;
            break;

          case 2:
            switch(monster.picIndex)
            {
            case 1:
            case 3:
              // Category-2 monsters with picIndex 1 or 3 hit regardless of hitDelay.
              iTest2 = action != 14 && action != 3 && action != 11 && action != 22 ? 1 : 0;
              break;

            default:
              iTest2 = action != 14 && action != 3 && monster.hitDelay <= 0 && action != 11 ? 1 : 0;
              break;
            }
            break;

          default:
            iTest2 = 0;
            break;
          }
          if(iTest2 != 0)
          {
            // A counted hit starts the 20-tick cooldown and sets hero.hitFlag.
            cooldown = 20;
            Sprite.game.hero.hitFlag = true;
            switch(monster.kind)
            {
            case 0:
              // Kind 0 monsters with picIndex 1 are removed unless in action 7; kind 2 monsters
              // are always removed with a burst effect.
              if(monster.picIndex == 1 && monster.action != 7)
                monster.active = false;
              break;

            case 2:
              Effect.spawnEffect(x, y + 32, 1, 13, 4, 0, 0, 15);
              monster.active = false;
              break;

            default:
              break;
            }
            switch(category)
            {
            case 1:
              // Category 1 takes no monster damage while falling in action 4; category 2 always
              // flinches.
              if(action != 4)
                takeDamage(monster.damage, monster.action);
              break;

            case 2:
              setState((byte)11);
              takeDamage(monster.damage, monster.action);
              break;

            default:
              break;
            }
          }
        }
        // When groundState returns 0 the boss is grounded: a falling category-2 boss (action 3)
        // lands idle, and downward motion snaps to groundY except in action 4. Otherwise standTile
        // and onPlatform are cleared.
        if(groundState() == 0)
        {
          if(action == 3 && vy >= 0)
            setState((byte)0);
          if(action != 4 && vy >= 0)
            nextY = groundY;
        } else
        {
          standTile = -1;
          onPlatform = false;
        }
        if(category != 1)
        {
          // -1 disables a side; a boss pushed past a bound is held on it.
          if(minX != -1 && nextX <= minX)
            x = nextX = minX;
          if(maxX != -1 && nextX >= maxX)
            x = nextX = maxX;
        }
        iPos = 3;
        // Gravity and tile movement run only in phase 9. Caps: category-1 falls 24 (step 2) and
        // action 7 16 (step dropStep); category-2 action 3 28 (step 6) and action 4 20 (step 4).
        if(Sprite.game.phase == 9)
        {
          switch(category)
          {
          case 1:
            switch(action)
            {
            case 4:
            case 18:
              vy += 2;
              if(vy >= 24)
                vy = 24;
              break;

            case 7:
              vy += dropStep;
              if(vy >= 16)
                vy = 16;
              break;

            default:
              break;
            }
            // Wall snapping for category 1, skipped for enemyType 19 and 20.
            if(enemyType != 20 && enemyType != 19)
              tryStep();
            break;

          case 2:
            switch(action)
            {
            case 3:
              vy += 6;
              if(vy >= 28)
                vy = 28;
              break;

            case 4:
              vy += 4;
              if(vy >= 20)
                vy = 20;
              break;

            default:
              break;
            }
            break;

          default:
            break;
          }
          switch(category)
          {
          case 1:
            // Falling actions move vertically first so the landing is resolved before any
            // horizontal wall test. enemyType 1, 19 and 20 in category 1, and enemyType 1 in
            // category 2, skip tile movement entirely.
            if(enemyType != 20 && enemyType != 19 && enemyType != 1)
            {
              switch(action)
              {
              case 4:
              case 18:
                moveVertical();
                moveHorizontal();
                break;

              default:
                moveHorizontal();
                moveVertical();
                break;
              }
            }
            break;

          case 2:
            if(enemyType != 1)
            {
              switch(action)
              {
              case 3:
              case 4:
                moveVertical();
                moveHorizontal();
                break;

              default:
                moveHorizontal();
                moveVertical();
                break;
              }
            }
            break;

          default:
            break;
          }
          // Commits the position after collision has adjusted nextX and nextY.
          x = nextX;
          y = nextY;
        }
        iPos = 4000;
        // think runs after movement, so its decisions use this tick's position.
        think();
      }
      iPos = 5;
      step();
      iPos = 6;
      // Rows are 16 px, so mapRows 20 means y 320 or more is off the map. A category-1 boss lost
      // this way also lowers the live count and rechecks the room.
      if(y >= Sprite.game.mapRows << 4)
      {
        alive = false;
        if(category == 1)
        {
          bossActiveCount--;
          Sprite.game.checkRoomClear();
        }
        System.out.println("====================EnemyDead");
      }
    }
    catch(Exception e)
    {
      System.out.println((new StringBuffer()).append("update error  enemey =  ").append(e).append("  debug =").append(iPos).append(" actionState = ").append(action).append(" frameCounter = ").append(frameCounter).append(" t.stat ").append(frames.length - 1).toString());
    }
  }

  /**
   * Death puffs, then the reward. The pattern is variant-1; variant 0 or a variant past the eight
   * patterns picks a random 0..6, and scene 21 always uses 0. Puffs sit 20 px higher than listed.
   */
  private void spawnWaves()
  {
    try
    {
      int iPat;
      if(variant == 0 || variant - 1 >= patterns.length)
        iPat = Renderer.randomInt(7);
      else
        iPat = variant - 1;
      if(GameState.currentScene == 21)
        iPat = 0;
      // Each pattern entry is a triple: x offset, y offset and smoke type.
      for(int iCount = 0; iCount < patterns[iPat].length / 3; iCount++)
        Sprite.game.spawnSmoke(x + patterns[iPat][iCount * 3], y + patterns[iPat][iCount * 3 + 1] - 20,
            patterns[iPat][iCount * 3 + 2]);

      // The reward and room check wait for the last live category-1 boss.
      if(bossActiveCount > 0)
        return;
      Sprite.game.missionMgr.reward(2, (int)enemyType);
      Sprite.game.checkRoomClear();
      if(GameState.currentScene != 21)
        return;
    }
    catch(Exception e)
    {
      System.out.println((new StringBuffer()).append("update boss ex = ").append(e).toString());
    }
  }

  /**
   * Advances the animation step and the damage-number and cooldown timers once per tick. The
   * number stays for six ticks: five decrements of flashTimer, then a reset that clears
   * damageShown.
   */
  public final void step()
  {
    frameCounter++;
    if(damageShown != 0)
    {
      if(flashTimer > 0)
      {
        flashTimer--;
      } else
      {
        flashTimer = 5;
        damageShown = 0;
      }
    }
    if(cooldown > 0)
    {
      cooldown--;
      return;
    }
    // -1 marks the cooldown as finished; it is 0 for one tick before that.
    cooldown = -1;
  }

  /**
   * Checks every armed trap overlapping the box: hit code 8 does nothing, 9 applies the trap's
   * damage table through applySpecialHit, and any other applies its flat damage as attackState 2
   * when non-zero.
   */
  private void checkHitByPlayers(int box[])
  {
    if(Sprite.game.traps != null)
      for(int iCount = 0; iCount < Sprite.game.traps.length; iCount++)
        if(Sprite.game.traps[iCount].isArmed() && Sprite.intersects(Sprite.game.traps[iCount].getArea(), box))
          switch(Sprite.game.traps[iCount].getHitCode())
          {
          case 8:
            break;

          case 9:
            applySpecialHit(Sprite.game.traps[iCount].getDamageTable(), Sprite.game.traps[iCount].getDamageIndex(), Sprite.game.traps[iCount].getDamageCount(), Sprite.game.traps[iCount].getDamageTime());
            break;

          default:
            if(Sprite.game.traps[iCount].getDamage() != 0)
              takeDamage(Sprite.game.traps[iCount].getDamage(), 2);
            break;
          }
  }

  /**
   * When horizontal motion is blocked, handleIdle(0) pulls the boss flush against the wall.
   */
  private void moveHorizontal()
  {
    switch(category)
    {
    case 1:
    case 2:
      if(vx != 0 && !tryMove(0))
        handleIdle(0);
      break;

    default:
      break;
    }
  }

  /**
   * Moving up ignores the result of tryMove. Landing from a downward move runs action-specific
   * follow-ups, and with vy 0 handleIdle(1) checks for a floor.
   */
  private void moveVertical()
  {
    switch(category)
    {
    case 1:
      if(vy < 0)
      {
        tryMove(1);
        return;
      }
      if(vy > 0)
      {
        if(tryMove(1))
        {
          switch(action)
          {
          case 4:
          case 7:
            // Landing from a drop resets tile range 1 to 5, for variant 0 or any action-7 drop.
            if(variant == 0)
              Sprite.game.setTileRange(-1, 1, -1, 5);
            if(action == 7)
              Sprite.game.setTileRange(-1, 1, -1, 5);
            if(enemyType == 25)
            {
              // enemyType 25 with phase2 0 bounces when landing within 20 px of y 288 (vx ±4 by
              // facing, vy -2). After the second counted bounce the script advances; other phase2
              // values advance at once.
              switch(phase2)
              {
              case 0:
                if(Math.abs(288 - y) < 20)
                {
                  if(facing == 0)
                  {
                    vx = -4;
                    vy = -2;
                    hitCounter++;
                  } else
                  {
                    vx = 4;
                    vy = -2;
                    hitCounter++;
                  }
                }
                if(hitCounter > 1)
                  advance();
                return;

              default:
                advance();
                return;
              }
            }
            if(enemyType == 22)
            {
              advance();
              return;
            }
            break;

          default:
            // Any other action that lands returns to idle.
            setState((byte)0);
            return;
          }
        }
        break;
      }
      handleIdle(1);
      return;

    case 2:
      if(vy < 0)
        tryMove(1);
      if(vy > 0)
      {
        if(tryMove(1))
        {
          switch(action)
          {
          // Category 2 landing: falling action 3 goes idle, action 4 advances the script. Walking
          // off an edge starts action 3 unless the boss is already falling.
          case 3:
            setState((byte)0);
            vy = 0;
            return;

          case 4:
            advance();
            break;

          default:
            break;
          }
          return;
        }
        if(action != 3 && action != 4)
        {
          setState((byte)3);
          return;
        }
        break;
      }
      handleIdle(1);
      break;

    default:
      break;
    }
  }

  /**
   * type 0 snaps the boss against a wall after a blocked horizontal move. type 1 starts a fall
   * when an idle boss has no floor, platform or attachment.
   */
  private void handleIdle(int type)
  {
    switch(category)
    {
    case 1:
      if(type == 0)
      {
        // iX is the half-width used for snapping: the sum of personBytes and drawBytesB for this
        // body and action.
        int iX = SceneLoader.personBytes[bodyIndex][action << 1] + SceneLoader.drawBytesB[bodyIndex][action << 1];
        int noGo[];
        int noFall[];
        if(getFacing((byte)0) == 1)
        {
          noGo = getPoint(2);
          noFall = getPoint(3);
        } else
        {
          noGo = getPoint(0);
          noFall = getPoint(1);
        }
        // Scans the front tile column from just below the top point down to the bottom point.
        // Facing 1 puts the boss iX-1 px left of that column; facing 0 puts it iX-2 px right of
        // its right edge. Example: column 10, iX 12 gives 149 for facing 1 and 186 for facing 0.
        for(int iY = noGo[1] + 1; iY <= noFall[1]; iY++)
          if(accepts(Sprite.game.tileAt(noGo[0], iY), this))
          {
            if(getFacing((byte)0) == 1)
              nextX = (noGo[0] << 4) - iX + 1;
            else
              nextX = (noGo[0] << 4) + 16 + iX - 2;
          }
        return;
      }
      if(type == 1)
      {
        switch(action)
        {
        case 0:
          if(!tryMove(1) && !onPlatform && !isAttached())
          {
            switch(enemyType)
            {
            // enemyType 22 never falls from idle.
            case 22:
              return;

            default:
              setState((byte)4);
              break;
            }
          }
          break;

        default:
          break;
        }
        return;
      }
      break;

    case 2:
      if(type == 0)
      {
        int iX = SceneLoader.personBytes[bodyIndex][action << 1] + SceneLoader.drawBytesB[bodyIndex][action << 1];
        int noGo[];
        int noFall[];
        if(getFacing((byte)0) == 1)
        {
          noGo = getPoint(2);
          noFall = getPoint(3);
        } else
        {
          noGo = getPoint(0);
          noFall = getPoint(1);
        }
        for(int iY = noGo[1] + 1; iY <= noFall[1]; iY++)
          if(accepts(Sprite.game.tileAt(noGo[0], iY), this))
          {
            if(getFacing((byte)0) == 1)
              nextX = (noGo[0] << 4) - iX + 1;
            else
              nextX = (noGo[0] << 4) + 16 + iX - 2;
          }
        return;
      }
      if(type == 1)
      {
        switch(action)
        {
        case 0:
        case 1:
        case 11:
        case 30:
        case 36:
          if(!tryMove(1) && !onPlatform && !isAttached())
          {
            switch(enemyType)
            {
            // These enemy types stay put when they lose their floor.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 20:
            case 21:
              return;

            default:
              if(!tryMove(1) && !onPlatform && !isAttached())
                setState((byte)3);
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
   * Shakes category-2 action 11 (hit reaction) by 1 px left and right on alternate steps. It runs
   * once per drawn part and changes drawX before that part is drawn.
   */
  final void prepareDraw()
  {
    switch(category)
    {
    case 2:
      switch(action)
      {
      case 11:
        if(frameCounter % 2 == 0)
          drawX++;
        else
          drawX--;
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
   * Marks the intro as done and jumps to the idleAction script.
   */
  public final void startFinalAttack()
  {
    GameState.introDone = true;
    setDemoState(idleAction);
  }

  /**
   * Returns the first category-1 actor with enemyType 20, or null if none; every category-1 actor
   * is treated as a BossEnemy.
   */
  static BossEnemy findActiveBoss(int i)
  {
    for(int iCount = 0; iCount < Sprite.game.actors.length; iCount++)
    {
      BossEnemy boss;
      if(Sprite.game.actors[iCount].category == 1 && (boss = (BossEnemy)Sprite.game.actors[iCount]).enemyType == 20)
        return boss;
    }
    return null;
  }

  /**
   * Loads the next command of the current script and primes it: timers and limits, aim targets and
   * speeds, then setState with the command number for action commands. Running off the end of a
   * category-1 script triggers scene-specific follow-ups; category 2 moves to the next script. A
   * negative command loads stage |command|-1.
   */
  final void advance()
  {
    switch(category)
    {
    case 1:
      scriptPos++;
      if(scriptPos >= SceneLoader.bossScripts[scriptIndex].length)
      {
        scriptPos = -1;
        switch(GameState.currentScene)
        {
        case 2:
          // In scene 2, while the listed flags are set, mission 3, 10 or 16 either re-enters
          // idleAction (if the matching flag is set) or queues scene 19, 20 or 21.
          if(Renderer.flags[14] == 1 && Sprite.game.state == 0 || Renderer.flags[21] == 1)
          {
            switch(MissionManager.getCurrentMission())
            {
            case 3:
              GameState.pendingTransition = true;
              if(Renderer.flags[19] == 1)
                setDemoState(idleAction);
              else
                Sprite.game.nextScene = 19;
              break;

            case 10:
              GameState.pendingTransition = true;
              if(Renderer.flags[20] == 1)
                setDemoState(idleAction);
              else
                Sprite.game.nextScene = 20;
              break;

            case 16:
              GameState.pendingTransition = true;
              if(Renderer.flags[21] == 1)
                setDemoState(idleAction);
              else
                Sprite.game.nextScene = 21;
              break;

            default:
              break;
            }
          }
          break;

        case 8:
        case 12:
        case 16:
        case 20:
        case 25:
          setDemoState(idleAction);
          break;

        case 22:
          // Scene 22 sends the hero to scene 6 once he is at x 2788 or beyond during mission 7.
          if(Sprite.game.hero.x >= 2788 && !GameState.introDone && MissionManager.getCurrentMission() == 7)
          {
            Sprite.game.nextScene = 6;
            GameState.introDone = true;
          }
          break;

        default:
          break;
        }
        return;
      }

      // Commands 50 and above mostly just start a timer; think or isAnimationDone then drive them.
      command = SceneLoader.bossScripts[scriptIndex][scriptPos];
      if(command[0] >= 0)
      {
        switch(command[0])
        {
        case 50:
          this.timer = 1;
          timerLimit = 100;
          return;

        case 51:
          return;

        case 53:
          this.timer = 1;
          timerLimit = 60;
          return;

        case 54:
          this.timer = 1;
          timerLimit = 60;
          return;

        case 55:
        case 56:
          this.timer = 1;
          timerLimit = 30;
          return;

        case 57:
          aimX = 0;
          this.timer = 1;
          timerLimit = 100;
          setState((byte)12);
          return;

        // Plain wait: isAnimationDone finishes it once timer passes command[1].
        case 100:
          this.timer = 1;
          timerLimit = command[1];
          return;

        case 101:
          setFacing((byte)0, (byte)command[1]);
          return;

        case 104:
          Renderer.shakeTimer = 0;
          this.timer = 1;
          timerLimit = command[1];
          GameState.introDone = true;
          return;

        case 105:
          switch(scriptIndex)
          {
          case 1:
            // In script 1 this reloads the NPC list and hands camera focus to the first NPC, with
            // an effect at its feet.
            Sprite.game.camera.setViewport(0, 250, 512, 1, 6);
            Sprite.game.npcs = null;
            Sprite.game.loadActors(3, 3);
            Effect.spawnEffect(Sprite.game.npcs[0].x + 8, Sprite.game.npcs[0].y + 35, 1, 12, 7, 0, 0, 14);
            Sprite.game.focus = Sprite.game.npcs[0];
            GameState.introDone = false;
            break;

          default:
            break;
          }
          this.timer = 1;
          timerLimit = command[1];
          return;

        case 109:
          this.timer = 1;
          timerLimit = command[1];
          Sprite.game.setTileRange(-1, 0, -1, 7);
          return;

        case 110:
          waitParam = command[1];
          return;

        default:
          trailMode = false;
          switch(command[0])
          {
          case 1:
          case 2:
          case 3:
          case 8:
          case 9:
          case 19:
            // Movement commands: command[1] is the target coordinate (a y for vertical command 3),
            // command[2] and command[3] the speeds.
            aimX = command[1];
            speedX = command[2];
            speedY = command[3];
            faceTarget(aimX);
            break;

          case 5:
            this.timer = 1;
            timerLimit = command[1];
            break;

          case 7:
            {
              // Drop command: [1] horizontal speed, [2] input to computeDelay for the starting vy,
              // [3] gravity step, [4] phase2.
              speedX = command[1];
              short moveSpeed = command[2];
              dropStep = command[3];
              setPriority(dropStep);
              speedY = (short)computeDelay(getPriority(), moveSpeed);
              vy = speedY;
              phase2 = command[4];
              break;
            }

          case 26:
            // Vertical move: [1] vy, [2] target y, [3] direction; enemyType 19 also turns on trail
            // drawing.
            if(enemyType == 19)
              trailMode = true;
            vy = command[1];
            aimX = command[2];
            direction = (byte)command[3];
            faceTarget(aimX);
            break;

          default:
            break;
          }
          // The command number doubles as the action number.
          setState((byte)command[0]);
          return;
        }
      }
      // Stage jump: -3 loads stage 2, and command[1] becomes the stage argument.
      int stage = Math.abs(command[0]) - 1;
      Sprite.game.stageArg = (byte)command[1];
      Sprite.game.setGameState((byte)5);
      Sprite.game.loadStage(stage);
      return;

    case 2:
      {
        scriptPos++;
        int iPos = 0;
        try
        {
          // Script 3 runs out at the end of currentFrames; the others at the end of their
          // demoScripts row.
          if(scriptIndex != 3 && scriptPos >= SceneLoader.demoScripts[demoType][scriptIndex].length || scriptIndex == 3 && scriptPos >= currentFrames.length)
          {
            switch(scriptIndex)
            {
            case 0:
              setDemoState(3);
              break;

            case 2:
              // Leaving attack script 2 resumes the saved script one position back, so advance
              // replays the interrupted command. Example: saved position 4 becomes 3 and advance
              // loads 4 again.
              chasing = true;
              scriptIndex = (byte)savedState;
              scriptPos = (byte)(savedFrame - 1);
              advance();
              break;

            case 3:
              setDemoState(0);
              break;

            case 4:
              setDemoState(5);
              break;

            case 6:
              setDemoState(3);
              break;

            default:
              // Scripts without a listed follow-up loop from their first command.
              scriptPos = -1;
              iPos = 4;
              advance();
              break;
            }
            break;
          }
          try
          {
            command = scriptIndex == 3 ? currentFrames[scriptPos] : SceneLoader.demoScripts[demoType][scriptIndex][scriptPos];
            switch(command[0])
            {
            case 100:
              this.timer = 1;
              timerLimit = command[1];
              break;

            case 101:
              setFacing((byte)0, (byte)command[1]);
              break;

            case 111:
              scriptFlag = command[1] != 0;
              break;

            default:
              iPos = 11;
              if(command[0] >= 0)
              {
                setState((byte)command[0]);
                break;
              }
              // Negative command: -3 loads stage 2.
              int iStage = Math.abs(command[0]) - 1;
              Sprite.game.setGameState((byte)5);
              Sprite.game.loadStage(iStage);
              return;
            }
          }
          catch(Exception e1)
          {
            System.out.println((new StringBuffer()).append("  FIND_WAY_DEMO ex ").append(e1).append(" ap = ").append(scriptPos).toString());
          }
          return;
        }
        catch(Exception e)
        {
          System.out.println((new StringBuffer()).append(" ex1 = ").append(e).append(" dp ").append(scriptIndex).append(" demoType = ").append(demoType).append("  bug = ").append(iPos).append(" ap = ").append(scriptPos).toString());
          break;
        }
      }

    default:
      break;
    }
  }

  /**
   * Spawns the boss's damaging box for attacking actions. Category 1 uses rollAttack(3) as the
   * hitbox value, or 70 for variant 6, with a spark. enemyType 19 action 6 builds boxes from the
   * frame data instead, and enemyType 20 action 6 moves forward at 8.
   */
  private void spawnAttackHitboxes()
  {
    switch(category)
    {
    case 1:
      switch(action)
      {
      case 1:
      case 4:
      case 7:
      case 9:
      case 13:
      case 15:
      case 16:
      case 18:
        if(variant == 6)
        {
          Sprite.game.spawnHitBox(getHitBox(), 70);
          Sprite.game.spawnHitSpark(getHitBox(), 5);
          return;
        }
        Sprite.game.spawnHitBox(getHitBox(), rollAttack(3));
        Sprite.game.spawnHitSpark(getHitBox(), 5);
        break;

      case 6:
        if(enemyType == 19)
        {
          try
          {
            byte zone;
            // A box exists only when this body and action map to a zone with an entry for the
            // current step. Each entry of boxes is offset by the position, and boxes become active
            // only from step 22.
            if(SceneLoader.drawBytesC != null && (zone = SceneLoader.drawBytesC[bodyIndex][action]) != -1 && SceneLoader.drawBytes3[bodyIndex][zone][frameCounter] != -1)
            {
              int box[] = new int[4];
              for(int iCount1 = 0; iCount1 < boxes.length; iCount1++)
              {
                box[0] = x + boxes[iCount1][0];
                box[1] = y + boxes[iCount1][1];
                box[2] = boxes[iCount1][2];
                box[3] = boxes[iCount1][3];
                hitbox[0] = box[0];
                hitbox[1] = box[1];
                hitbox[2] = box[2];
                hitbox[3] = box[3];
                if(frameCounter >= 22)
                  Sprite.game.spawnHitBox(box, 50);
              }
            }
            break;
          }
          catch(Exception e1)
          {
            System.out.println((new StringBuffer()).append("LightAttackPlayer error  ").append(e1).toString());
            return;
          }
        }
        if(enemyType == 20)
          vx = directional(8);
        if(variant == 6)
        {
          Sprite.game.spawnHitBox(getHitBox(), 70);
          Sprite.game.spawnHitSpark(getHitBox(), 5);
          return;
        }
        Sprite.game.spawnHitBox(getHitBox(), rollAttack(3));
        Sprite.game.spawnHitSpark(getHitBox(), 5);
        return;

      default:
        break;
      }
      return;

    case 2:
      try
      {
        switch(action)
        {
        case 4:
        case 8:
        case 13:
        case 36:
          Sprite.game.spawnHitBox(getHitBox(), rollAttack(3));
          Sprite.game.spawnHitSpark(getHitBox(), 5);
          break;

        default:
          break;
        }
        return;
      }
      catch(Exception e1)
      {
        System.out.println((new StringBuffer()).append("attack   ex = ").append(e1).append("   bug= ").append(0).toString());
        break;
      }

    default:
      break;
    }
  }

  /**
   * Detection box from the hitBoxes row for demoType, relative to the boss and mirrored when
   * facing 0. Example: offset 10, width 40, x 200 gives left edge 210 facing 1 or 150 facing 0.
   * Returns null when the row is empty.
   */
  private int[] getAttackBox()
  {
    int bx[] = new int[4];
    if(hitBoxes[demoType] != null)
    {
      bx[0] = x + hitBoxes[demoType][0];
      bx[1] = y + hitBoxes[demoType][1];
      bx[2] = hitBoxes[demoType][2];
      bx[3] = hitBoxes[demoType][3];
      if(getFacing((byte)0) == 0)
        bx[0] = x - hitBoxes[demoType][0] - bx[2];
      return bx;
    }
    return null;
  }

  /**
   * Draws every part of the current frame. picIndex selects the table: C for 3, 4, 7, 9 and 10, E
   * for 5, D otherwise. Each part is four shorts: image id, 1-based sub-rectangle, x offset, y
   * offset; the signs of the first two feed Sprite.imageFlags.
   */
  final void paintSprite(Graphics g)
  {
    try
    {
      short frameData[];
      if(picIndex != 3 && picIndex != 4 && picIndex != 9 && picIndex != 10 && picIndex != 7)
      {
        if(picIndex == 5)
          frameData = SceneLoader.drawActorE[picIndex][frame];
        else
          frameData = SceneLoader.drawActorD[picIndex][frame];
      } else
      {
        frameData = SceneLoader.drawActorC[picIndex][frame];
      }
      int cX = Sprite.game.cameraX;
      int cY = Sprite.game.cameraY;
      // Start values for the bounding box: the 240x320 view size for the minimums and 0 for the
      // maximums.
      int minX = 240;
      int minY = 320;
      int maxX = 0;
      int maxY = 0;
      for(int iCount = 0; iCount < frameData.length / 4; iCount++)
      {
        int iFrameIndex = iCount << 2;
        // 1-based index into otherShortA groups of four; a value of -3 or 3 selects entries 8 to
        // 11.
        int iSubRect = Math.abs(frameData[iFrameIndex + 1]) - 1 << 2;
        for(int iRect = 0; iRect < 4; iRect++)
          frameRect[iRect] = SceneLoader.otherShortA[picIndex][iSubRect + iRect];

        // Facing 0 mirrors the part: its x offset is subtracted and its width taken off, so the
        // part stays flush on the other side.
        drawX = getFacing((byte)0) == 1 ? x + frameData[iFrameIndex + 2] - cX : x - frameData[iFrameIndex + 2] - frameRect[2] - cX;
        drawY = y + frameData[iFrameIndex + 3] - cY;
        // In trail mode only the bounding box of all parts is collected
        if(trailMode)
        {
          if(minX > drawX)
            minX = drawX;
          if(minY > drawY)
            minY = drawY;
          if(drawX + frameRect[2] > maxX)
            maxX = drawX + frameRect[2];
          if(drawY + frameRect[3] > maxY)
            maxY = drawY + frameRect[3];
        }
        byte flip = Sprite.imageFlags(frameData[iFrameIndex], frameData[iFrameIndex + 1]);
        imageIndex = Math.abs(frameData[iFrameIndex]);
        Image partImage;
        int iImage = Math.abs(frameData[iFrameIndex]);
        // Variant 2 shows image 10 instead of image 33 during its hit reaction.
        if(variant == 2)
        {
          if(action == 11)
          {
            if(iImage == 33)
              partImage = Sprite.game.images[10];
            else
              partImage = Sprite.game.images[iImage];
          } else
          {
            partImage = Sprite.game.images[iImage];
          }
        } else
        {
          partImage = Sprite.game.images[iImage];
        }
        prepareDraw();
        if(!trailMode)
          if(getFacing((byte)0) == 1)
            Renderer.drawFrame(g, frameRect, drawX, drawY, flip, partImage);
          else
            Renderer.drawFrameFlipped(g, frameRect, drawX, drawY, flip, partImage);
      }
      // Slot 0 of both histories always holds the pose just drawn.
      lastHistory[0][0] = history[0][0] = x;
      lastHistory[0][1] = history[0][1] = y;
      lastHistory[0][2] = history[0][2] = frame;
      lastHistory[0][3] = history[0][3] = facing;
      lastHistory[0][4] = history[0][4] = action;
      // In trail mode no part is drawn; only their bounding box is kept for the ghost.
      if(trailMode)
        bounds = new int[] {
          minX, minY, maxX - minX, maxY - minY
        };
    }
    catch(Exception e)
    {
      System.out.println((new StringBuffer()).append("super pain error = ").append(e).append(" pic = ").append(picIndex).append("imageIndex=  ").append(imageIndex).toString());
    }
  }

  /**
   * Redraws a past pose from history[slot] (x, y, frame), with its facing taken from getFacingAt.
   */
  final void paintHistory(Graphics g, int slot)
  {
    short frameData[];
    if(picIndex != 3 && picIndex != 4 && picIndex != 9 && picIndex != 10 && picIndex != 7)
    {
      if(picIndex == 5)
        frameData = SceneLoader.drawActorE[picIndex][history[slot][2]];
      else
        frameData = SceneLoader.drawActorD[picIndex][history[slot][2]];
    } else
    {
      frameData = SceneLoader.drawActorC[picIndex][history[slot][2]];
    }
    int cX = Sprite.game.cameraX;
    int cY = Sprite.game.cameraY;
    for(int iCount = 0; iCount < frameData.length / 4; iCount++)
    {
      int iFrameIndex = iCount << 2;
      int iSubRect = Math.abs(frameData[iFrameIndex + 1]) - 1 << 2;
      for(int iRect = 0; iRect < 4; iRect++)
        frameRect[iRect] = SceneLoader.otherShortA[picIndex][iSubRect + iRect];

      drawX = getFacingAt((byte)0, slot) == 1 ? history[slot][0] + frameData[iFrameIndex + 2] - cX : history[slot][0] - frameData[iFrameIndex + 2] - frameRect[2] - cX;
      drawY = history[slot][1] + frameData[iFrameIndex + 3] - cY;
      byte flip = Sprite.imageFlags(frameData[iFrameIndex], frameData[iFrameIndex + 1]);
      imageId = Math.abs(frameData[iFrameIndex]);
      Image partImage = Sprite.game.images[imageId];
      prepareDraw();
      if(getFacingAt((byte)0, slot) == 1)
        Renderer.drawFrame(g, frameRect, drawX, drawY, flip, partImage);
      else
        Renderer.drawFrameFlipped(g, frameRect, drawX, drawY, flip, partImage);
    }
  }

  public final void draw(Graphics g)
  {
    paintSprite(g);
    // The ghost is drawn at the positions entry for bobIndex only while trail mode is on and the
    // index is below its nine entries.
    if(bounds != null && bobIndex < positions.length && trailMode)
      drawGhost(g, bounds, positions[bobIndex][0], positions[bobIndex][1]);
    if(Sprite.game.state != 16)
    {
      // Damage number floating above the boss
      if(damageShown != 0)
        Renderer.drawNumber(g, Sprite.game.icons[9], x - Sprite.game.cameraX, y - Sprite.game.cameraY - 70 + (flashTimer << 2),
            Renderer.imageWidth(Sprite.game.icons[9]) / 10, Renderer.imageHeight(Sprite.game.icons[9]), damageShown, 17);
    }
  }

  /**
   * Tells whether the current command has finished, so the script can move on. It also snaps the
   * boss onto targets it reaches. Commands handled in think return false here because think calls
   * advance itself.
   */
  final boolean isAnimationDone()
  {
    try
    {
      switch(category)
      {
      case 1:
        switch(command[0])
        {
        case 1:
        case 9:
          // Horizontal moves finish when the boss reaches or passes aimX in its facing direction,
          // and x snaps to aimX. For commands 1 and 9, enemyTypes 22 to 25 finish only in scene
          // 21.
          if(GameState.currentScene == 21 && (getFacing((byte)0) == 1 && x >= aimX || getFacing((byte)0) == 0 && x <= aimX))
          {
            x = aimX;
            setState((byte)0);
            return true;
          }
          if(enemyType != 22 && enemyType != 23 && enemyType != 24 && enemyType != 25
              && (getFacing((byte)0) == 1 && x >= aimX || getFacing((byte)0) == 0 && x <= aimX))
          {
            x = aimX;
            setState((byte)0);
            return true;
          }
          break;

        case 2:
        case 19:
          if(getFacing((byte)0) == 1 && x >= aimX || getFacing((byte)0) == 0 && x <= aimX)
          {
            x = aimX;
            setState((byte)0);
            return true;
          }
          break;

        case 3:
          // Rising command 3 ends at target y and switches to action 5.
          if(y <= aimX)
          {
            setState((byte)5);
            return true;
          }
          break;

        case 4:
        case 18:
          // A fall finishes once moving down and either of the two tile rows at getPoint(5)
          // matches, or the boss is on a platform or attached.
          if(vy >= 0)
          {
            int noGo[] = getPoint(5);
            for(int iY = noGo[1] - 1; iY <= noGo[1]; iY++)
              if(matchesAction(Sprite.game.tileAt(noGo[0], iY), vy) || onPlatform || isAttached())
                return true;
          }
          break;

        case 5:
        case 100:
        case 104:
        case 105:
          if(this.timer > timerLimit)
            return true;
          break;

        case 7:
          return false;

        case 8:
          // enemyType 22 stops rising at target y and advances. enemyType 23 then walks toward
          // camera.x, pushed inward at x 50 or less and 340 or more, and advances within 20 px of
          // it.
          switch(enemyType)
          {
          case 22:
            if(y <= aimX)
              vy = 0;
            if(vy == 0 && y <= aimX)
              advance();
            break;

          case 23:
            if(y <= aimX)
              vy = 0;
            if(vy == 0 && y <= aimX)
            {
              if(x <= 50)
                vx = 8;
              else
              if(x >= 340)
                vx = -8;
              else
              {
                vx = x - Sprite.game.camera.x >= 0 ? -8 : 8;
                if(Math.abs(x - Sprite.game.camera.x) <= 20)
                  advance();
              }
            }
            break;

          default:
            break;
          }
          break;

        case 10:
        case 11:
        case 110:
          break;

        case 26:
          if(enemyType == 19)
            switch(direction)
            {
            case 0:
              if(y <= aimX)
              {
                vx = 0;
                vy = 0;
                advance();
              }
              break;

            case 1:
              if(y >= aimX)
              {
                vx = 0;
                vy = 0;
                advance();
              }
              break;

            default:
              break;
            }
          break;

        case 50:
        case 51:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
          return false;

        case 109:
          // Waits for the timer and for the game to be in its boss phase.
          if(Sprite.game.isBossPhase() && this.timer > timerLimit)
            return true;
          break;

        default:
          if(frameCounter >= frames.length - 1)
            return true;
          break;
        }
        // If the boss dropped to idle while an action command is current, the command's action is
        // started again.
        if(action == 0 && action != command[0] && command[0] != 100 && command[0] != 101 && command[0] != 110)
          setState((byte)command[0]);
        return false;

      case 2:
        // The action-38 hold never finishes a command; update ends it.
        if(action != 38)
        {
          switch(command[0])
          {
          case 1:
            {
              // Walk to x command[1]. A sign change of (prevX - target) * (x - target) means the
              // target was passed between ticks. Example: prevX 98, x 104, target 100 gives -8, so
              // x snaps to 100.
              short xTarget = command[1];
              if(x == xTarget)
              {
                setState((byte)0);
                return true;
              }
              if(prevX <= xTarget && getFacing((byte)0) == 0)
                setFacing((byte)0, (byte)1);
              else
              if(prevX >= xTarget && getFacing((byte)0) == 1)
                setFacing((byte)0, (byte)0);
              vx = directional(vx);
              if(action == 0)
                setState((byte)1);
              if((prevX - xTarget) * (x - xTarget) < 0)
              {
                x = command[1];
                setState((byte)0);
                return true;
              }
              return false;
            }

          case 100:
            return this.timer > timerLimit;

          case 111:
            return scriptFlag;

          default:
            return frameCounter >= frames.length - 1;
          }
        }
        return false;

      default:
        return false;
      }
    }
    catch(Exception e)
    {
      System.out.println((new StringBuffer()).append("enemy demofinish ex = ").append(e).append(" enemytype = ").append(enemyType).toString());
      return false;
    }
  }

  /**
   * Starts script continuationId from its first command; category 2 also resets to idle before
   * loading it.
   */
  private void setDemoState(int continuationId)
  {
    switch(category)
    {
    case 1:
      scriptPos = -1;
      scriptIndex = (short)continuationId;
      advance();
      return;

    case 2:
      scriptPos = -1;
      scriptIndex = (short)continuationId;
      setState((byte)0);
      advance();
      break;

    default:
      break;
    }
  }

  /**
   * Applies damage and its side effects. attackState 2 (traps, hazards and some effects) does not
   * count in hitCount or show a number. attackState 1 also gives the hero adjustProperty(1, 6)
   * unless the hero is in action 13. Hit points at or below 0 start death action 14.
   */
  private void takeDamage(int damage, int attackState)
  {
    // enemyType 19 ignores all but attackState 2 during actions 2, 12, 15, 26 and 57.
    if(enemyType == 19 && attackState != 2 && (action == 15 || action == 26 || action == 12 || action == 57 || action == 2))
      return;
    if(attackState != 2)
      Sprite.game.hitCount++;
    if(damage > 0)
    {
      if(attackState == 1 && Sprite.game.hero.action != 13)
        Sprite.game.hero.adjustProperty(1, 6);
      switch(category)
      {
      case 2:
        setState((byte)11);
        break;

      default:
        break;
      }
    }
    if(adjustProperty(0, -damage) <= 0)
    {
      switch(category)
      {
      case 1:
        setState((byte)14);
        Effect.spawnEffect(x, y + 30, 1, 15, 6, 0, 0, 13);
        break;

      case 2:
        setState((byte)14);
        break;

      default:
        break;
      }
    }
    // A 0-damage hit still counts, but damageShown 0 shows no number.
    if(attackState != 2)
    {
      damageShown = damage;
      flashTimer = 5;
    }
  }

  /**
   * Snaps the boss against a wall ahead of its motion and returns true when it did. Moving right
   * tests the column at getPoint(2) and left the column at getPoint(0), each across its
   * top-to-bottom rows. Idle bosses stop 7 px short. Example: right, column 12, iWalk 10, idle:
   * 192 - 10 - 7 = 175.
   */
  final boolean tryStep()
  {
    int iWalk = SceneLoader.personBytes[bodyIndex][action << 1] + SceneLoader.drawBytesB[bodyIndex][action << 1];
    int noGoTop = getPoint(2)[1];
    int noGoBottom = getPoint(3)[1];
    int noGoX = getPoint(2)[0];
    int iMinus = 0;
    if(vx > 0)
    {
      for(int iY = noGoTop; iY <= noGoBottom; iY++)
        if(accepts(Sprite.game.tileAt(noGoX, iY), this))
        {
          if(action == 0)
            iMinus = 7;
          nextX = (noGoX << 4) - iWalk - iMinus;
          return true;
        }
    }
    if(vx < 0)
    {
      int noFallTop = getPoint(0)[1];
      int noFallBottom = getPoint(1)[1];
      int noFallX = getPoint(0)[0];
      for(int iY = noFallTop; iY <= noFallBottom; iY++)
      {
        int iTile = Sprite.game.tileAt(noFallX, iY);
        if(action == 0)
          iMinus = 7;
        if(accepts(iTile, this))
        {
          // Places the boss right of the blocking column: column 5 with iWalk 10, moving gives (6
          // << 4) + 10 = 106.
          nextX = (noFallX + 1 << 4) + iWalk + iMinus;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only category 1 in script 1 responds: action 33 hides the boss when y is 452 or less.
   */
  final void setAction(int newAction)
  {
    switch(category)
    {
    case 1:
      switch(scriptIndex)
      {
      case 1:
        switch(newAction)
        {
        case 33:
          if(y <= 452)
            visible = false;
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
