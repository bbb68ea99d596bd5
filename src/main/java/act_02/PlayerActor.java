/*
 * Runs the player actor each frame. update() finishes an animation sequence and chains the next
 * action, runs per-state frame effects, builds nextX/nextY with gravity and tile collision, then
 * does pickups, carriers, grabs, hazards and zones before committing x and y. Held keys go through
 * handleInput() and key events through handleKeyAction(); both lead to setAction(), which sets
 * velocities and flags for an action before calling setFrame. advanceScript() and
 * isAnimationDone() step through DataTables.demoScripts one command at a time, with
 * waitCount/waitLimit timing the waits. Many fields are static and shared across instances,
 * including ammo, bonus tables and the restart flag.
 */
package act_02;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * update(), handleKeyAction() and isAnimationDone() branch on dir, the action now playing, and on
 * subState, which selects the DataTables.actionTable row that setAction passes to setFrame.
 */
public final class PlayerActor extends Actor
{
	/**
	 * Builds one Meter per Actor.propTable entry, so stats must have at least that many slots, and
	 * then initialises their values.
	 */
	public PlayerActor()
	{
		variant = 0;
		stage = 0;
		subState = 0;
		// fallLimit is static, so each new player sets the shared value back to 75.
		fallLimit = 75;
		blocked = false;

		for (int i = 0; i < Actor.propTable.length; i++)
		{
			stats[i] = new Meter();
		}
		initStats();
		// Must follow initStats() so it copies the initialised value of stats[4].
		defenceBonus = stats[4].value;
		// Replacing the static attackBonus array drops any increments that applyStateBonus code 12
		// made to an earlier player.
		attackBonus = (new byte[]
		{
		10, 20, 30
		});
		// bonusCounts and comboHits are shared statics, and starting them at 1 restarts both
		// progressions. The first code 13 bonus then raises comboHits to 2 and adds a defence step
		// of 2.
		for (int i = 0; i < bonusCounts.length; i++)
			bonusCounts[i] = 1;

		for (int i = 0; i < comboHits.length; i++)
			comboHits[i] = 1;

		currentArm = 0;
	}

	public final void update()
	{
		// One-shot trigger on page 22 in mission 13 once x reaches 2788. Setting dataLoaded stops
		// it firing again and also turns on the 2750..2970 x clamp further down in update().
		if (GameState2.currentPage == 22 && Inventory.getCurrentMission() == 13 && x >= 2788 && !GameState2.dataLoaded)
		{
			GameState2.dataLoaded = true;
			Sprite.game.actors[0].setAnimation(12);
		}
		/**
		 * update frame animation
		 */
		try
		{
			// A sequence that has run out wraps to frame 0, and dir picks the next action. States
			// with no case here loop their animation.
			if (frameIndex >= sequence.length)
			{
				frameIndex = 0;
				switch (dir)
				{
				case 8:
					switch (subState)
					{
					case 0:
					case 1:
					case 18:
						// attackQueued is set when key 16 arrives during action 8, so a press
						// during the first attack chains into action 9 instead of returning to
						// idle.
						if (attackQueued)
						{
							setAction((byte)9);
							attackQueued = false;
							break;
						}
						setAction((byte)0);
						break;

					case 2:
						setAction((byte)0);
						break;

					default:
						break;
					}
					break;

				case 9:
					switch (subState)
					{
					case 0:
					case 1:
						setAction((byte)0);
						break;

					case 2:
						setAction((byte)0);
						break;

					default:
						break;
					}
					break;

				case 10:
					switch (subState)
					{
					case 0:
					case 1:
						// Same chaining for action 10, whose queued press leads into action 52.
						if (attackQueued)
						{
							setAction((byte)52);
							attackQueued = false;
							break;
						}
						setAction((byte)0);
						break;

					case 2:
						setAction((byte)0);
						break;

					default:
						break;
					}
					break;

				case 11:
					if (subState == 18)
					{
						setAction((byte)0);
					}
					break;

				// The special sequence hides and moves the actor mid-animation, so at its end the
				// position saved by setAction(13) is restored and the actor made visible again.
				case 13:
					visible = true;
					setPosition(savedX, savedY);
					setAction((byte)0);
					break;

				case 14:
					if (subState == 18)
					{
						setAction((byte)22);
					}
					break;

				case 17:
					setAction((byte)0);
					// counters[1] is also set to 1 and 2 during action 13, and it is cleared here
					// and by setAction(0).
					Sprite.game.counters[1] = 0;
					break;

				case 20:
				// Actions 20, 25 and 29 all end by looping into 25, which handleKeyAction only
				// leaves when key 2 is no longer held.
				case 25:
				case 29:
					setAction((byte)25);
					break;

				case 21:
					setAction((byte)3);
					break;

				case 22:
					// The end of action 22 starts the life loss in resetToDefault(), which runs
					// only once because it first hides the actor.
					resetToDefault();
					break;

				case 24:
					// moveMode picks the follow-up: 0 gives action 5, 1 gives action 4 (set by
					// keys 64/128) and 2 gives action 12 (set when landing on a mode 1 carrier).
					switch (moveMode)
					{
					case 0:
						setAction((byte)5);
						break;

					case 1:
						setAction((byte)4);
						break;

					case 2:
						setAction((byte)12);
						break;

					default:
						break;
					}
					break;

				case 44:
					setAction((byte)0);
					break;

				case 50:
					// In subState 18 the end of action 50 puts the actor back at the fixed point
					// 200,152 with no speed.
					if (subState == 18)
					{
						velX = 0;
						velY = 0;
						nextX = 200;
						x = 200;
						nextY = 152;
						y = 152;
						setAction((byte)0);
					}
					break;

				case 52:
					setAction((byte)0);
					break;

				case 53:
					specialActive = false;
					setAction((byte)0);
					break;

				default:
					break;
				}
			}

			// This is read after the wrap above, so frameIndex is back at 0 when the sequence has
			// just ended.
			currentFrame = sequence[frameIndex];

			switch (dir)
			{
			case 8:
			case 9:
			case 10:
			case 21:
				// Only subStates 0 to 2 test the attack box against actors and blocks during these
				// attack frames.
				switch (subState)
				{
				case 0:
				case 1:
				case 2:
					updateCollisionBox();
					break;

				default:
					break;
				}
				break;

			// Timeline of action 13 in subState 0. The actor vanishes at frame 2 and reappears
			// near the camera at frame 8; frame 14 starts a scroll, 21 starts bullet emission and
			// 70 stops it. The last frames, counted back from the sequence end, set the fade,
			// spawn an effect and hide the actor.
			case 13:
				switch (subState)
				{
				case 0:
					if (frameIndex == 1)
					{
						Effect2.spawnEffect(x, y, 1, 13, 3, 0, 0, 7);
					}
					else if (frameIndex == 2)
					{
						visible = false;
					}
					else if (frameIndex == 8)
					{
						setPosition(Sprite.game.cameraX2 + 120, Sprite.game.cameraY2 + 160);
						Effect2.spawnEffect(x, y, 1, 13, 3, 0, 0, 7);
					}
					else if (frameIndex == 9)
					{
						visible = true;
					}
					else if (frameIndex == 14)
					{
						Sprite.game.counters[1] = 1;
						Sprite.game.setScrollSteps(-1, 0, -1, 7);
					}
					else if (frameIndex == 21)
					{
						effectIndex = 0;
						effectId = 0;
					}
					else if (frameIndex == 29)
					{
						Sprite.game.counters[1] = 2;
					}
					else if (frameIndex == 70)
					{
						effectId = -1;
						effectIndex = 0;
					}
					else if (frameIndex == sequence.length - 8)
					{
						Sprite.game.counters[1] = 0;
						Sprite.game.counters[0] = 1;
						Draw.fadeLevel = 255;
					}
					else if (frameIndex == sequence.length - 7)
					{
						Effect2.spawnEffect(x, y, 1, 13, 3, 0, 0, 7);
					}
					else if (frameIndex == sequence.length - 4)
					{
						visible = false;
					}
					// While effectId is not -1, each update spawns one row of Effect.offsets and
					// moves to the next row. When the rows run out effectIndex restarts at 0, so
					// the pattern repeats until frame 70. The break skips that reset but still
					// reaches updateCollisionBox().
					if (effectId != -1)
					{
						if (effectIndex < Effect.offsets.length)
						{
							for (int i = 0; i < Effect.offsets[effectIndex].length; i++)
								Effect.spawn(0, facedValue(10), 15 + stats[18].value, x + facedValue(20), y, 2,
										Effect.offsets[effectIndex][i], Sprite.game.bullets, 7, facing);

							effectIndex++;
							break;
						}
						effectIndex = 0;
					}
					break;

				default:
					break;
				}
				updateCollisionBox();
				break;

			case 44:
				{
					// Shots start 20 pixels ahead of the actor on its facing side. Arm 0 fires at
					// frame 2 with damage 25 + stats[17], arm 1 at frame 4 and arm 2 at frame 2,
					// both with 9 + stats[17].
					int xOffset = facing == 1 ? 20 : -20;
					switch (currentArm)
					{
					case 0:
						if (frameIndex == 2)
						{
							Effect.spawn(0, facedValue(armOffsets[currentArm]), -15, 25 + stats[17].value,
									x + xOffset, y - 33, 1, 8, Sprite.game.bullets, 2);
						}
						break;

					case 1:
						if (frameIndex == 4)
						{
							Effect.spawn(0, facedValue(armOffsets[currentArm]), 9 + stats[17].value,
									x + xOffset, y - 22, 1, 7, Sprite.game.bullets, 4, facing);
						}
						break;

					case 2:
						if (frameIndex == 2)
						{
							Effect.spawn(0, facedValue(armOffsets[currentArm]), 9 + stats[17].value,
									x + xOffset, y - 22, 1, 9, Sprite.game.bullets, 0, facing);
						}
						break;

					default:
						break;
					}
					break;
				}

			case 52:
				updateCollisionBox();
				// While rising, frame 57 is held and frameIndex is pinned at 0, so the sequence
				// only plays once velY is no longer negative.
				if (velY < 0)
				{
					currentFrame = 57;
					frameIndex = 0;
				}
				switch (frameIndex)
				{
				case 5:
					Sprite.game.setScrollSteps(-1, 0, -1, 7);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		catch (Exception e1)
		{
			// Errors are only logged, and update() carries on with movement using whatever state
			// was reached.
			System.out.println((new StringBuffer()).append("actionUpdate error ").append(e1).append(" actionState = ").append(dir).append(" debug = ").append(0).toString());
		}
		int debug = 0;
		/**
		 * assign next and previous positions
		 * and check next step
		 */
		try
		{
			// nextX/nextY are the proposed position that the collision code edits; x and y take
			// them only at the end of the physics block. prevX is kept for the overshoot test in
			// isAnimationDone().
			nextX = x + velX;
			nextY = y + velY;
			debug = 1;
			prevX = x;
			prevY = y;
			debug = 2;
			// findPlatform() of 0 means standing. Landing states 3, 4, 5 and 21 return to idle only
			// when not moving up. Snapping nextY to floorY is skipped for state 4.
			if (findPlatform() == 0)
			{
				if ((dir == 3 || dir == 4 || dir == 5 || dir == 21) && velY >= 0)
					setAction((byte)0);

				if (dir != 4 && velY >= 0)//check falling to ground
				{
					nextY = floorY;
					lastGroundY = nextY;
				}
			}
			else
			{
				// Not standing on anything clears the platform link, so the landing snap does not
				// apply on the next update.
				platformIndex = -1;
				onPlatform = false;
			}
			debug = 3;
			// Death and restart states (14, 22, restarting) skip every interaction check, so no
			// pickups, hits or zone changes happen while dying.
			if (dir != 14 && dir != 22 && !restarting)
			{
				if (Sprite.game.dialogState == 0 && Sprite.game.enterZone(getHitBox(true)))
					Sprite.game.tipShowing = true;
				debug = 6;
				updateMonsterAggro();
				checkItemPickup();
				debug = 7;
				checkGenerator();
				debug = 9;
				checkCarriers();
				debug = 101;
				if (Sprite.game.buildings != null)
				{
					// Grabbing needs the full hit box over a building and y at or above its top.
					// The link drops once the narrower hit box stops intersecting that building's
					// box, and then the listener is cleared too.
					if (!isGrabbing())
					{
						Platform target;
						if ((target = (Platform)GameState2.findActorAt(getHitBox(true), Sprite.game.buildings)) != null && y <= target.y)
						{
							grabbedActor = target;
							target.setListener(this);
							// Grabbing a building in mid-air ends landing states 3, 4 and 5 at
							// once.
							if (dir == 3 || dir == 4 || dir == 5)
								setAction((byte)0);
						}
					}
					else if (!Sprite.intersects(getHitBox(false), grabbedActor.getBox()))
					{
						grabbedActor.setListener((Actor)null);
						grabbedActor = null;
					}
				}
				debug = 102;
				checkEffectHits();
				debug = 11;

				// Pass points are only tested in dialogState 0 or 4.
				if (Sprite.game.dialogState == 0 || Sprite.game.dialogState == 4)
					Sprite.game.checkPassPoints(getHitBox(true));
				debug = 13;

				Hotspot.findZone();
			}
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("checkother erro =  ").append(e1).append(" debug =  ").append(debug).toString());
		}
		if (Sprite.game.dialogState == 4 || Sprite.game.dialogState == 16)
			tick();

		// Gravity and movement run only when hintC is 9. On page 3 they are skipped, x and y take
		// nextX/nextY unchecked, and only the vertical clamp to 156..306 applies.
		if (Sprite.game.hintC == 9)
		{
			if (GameState2.currentPage != 3)
			{
				switch (dir)
				{
				case 3:
				case 14:
					velY += 3;
					capFallSpeed();
					break;

				// Before doubleJumpReady, gravity is a flat 3 and bounceCounter is reset to 2.
				// Once ready, the added values cycle 2, 1, 2: counter 2 gives 2 (counter 1), then
				// 1 (counter 0), then 0 + 2 gives 2 (counter 2). The fall averages 5/3 per update.
				case 4:
				case 5:
					if (!doubleJumpReady)
					{
						velY += 3;
						bounceCounter = 2;
					}
					else
					{
						int g;
						if (bounceCounter > 0)
							g = bounceCounter--;
						else
							g = bounceCounter += 2;
						velY += g;
					}
					capFallSpeed();
					break;

				case 8:
				case 9:
				case 10:
				case 21:
					// Upward speed is cut by 8 per update, so a rise ends fast. Downward speed
					// grows by 1 and anything above 18 is set back to 18, so it settles between 18
					// and 19. A velY of 0 stays 0.
					if (velY < 0)
						velY += 8;
					else if (velY > 0)
					{
						if (velY > 18)
							velY = 18;
						else
							velY++;
					}
					break;

				case 11:
					velY += 2;
					capFallSpeed();
					break;

				case 12:
					// Action 12 rises under the actor's own gravity and falls with a fixed 6 per
					// update.
					if (velY < 0)
						velY += getGravity();
					else
						velY += 6;
					capFallSpeed();
					break;

				case 52:
					velY += getGravity();
					capFallSpeed();
					break;

				default:
					break;
				}
				isWallAhead();
			}

			if (GameState2.currentPage != 3)
			{
				switch (dir)
				{
				// These states resolve vertical movement first, so landing is settled before
				// sideways tile checks.
				case 3:
				case 5:
				case 14:
				case 20:
					moveVertical();
					moveHorizontal();
					break;

				case 4:
				{
					// In action 4, when the tile at point 6 blocks at the current vertical speed,
					// the vertical step runs first so the landing wins over sideways blocking.
					// Otherwise horizontal goes first.
					int[] checkBox = getPoint(6);
					int tileType = Sprite.game.tileAt(checkBox[0], checkBox[1]);
					if (Actor.blocksVertically(tileType, velY))
					{
						moveVertical();
						moveHorizontal();
					}
					else
					{
						moveHorizontal();
						moveVertical();
					}
				}
				break;

				default:
					moveHorizontal();
					moveVertical();
					break;
				}
			}
			x = nextX;
			y = nextY;
			// lastSceneId and pendingAction act as left and right x bounds when not -1, set in
			// from the bound by the hit width for this stage and dir. For example pendingAction
			// 1000 and width 30 cap x at 970.
			if (GameState2.lastSceneId != -1 || GameState2.pendingAction != -1)
			{
				int width = DataTables.hitSize[stage][dir << 1] + DataTables.hitOffset[stage][dir << 1];
				if (GameState2.pendingAction != -1 && x >= GameState2.pendingAction - width)
				{
					x = nextX = GameState2.pendingAction - width;
				}
				else if (GameState2.lastSceneId != -1 && x <= GameState2.lastSceneId + width)
				{
					x = nextX = GameState2.lastSceneId + width;
				}
			}
			if (GameState2.currentPage == 3)
			{
				if (y <= 156)
				{
					nextY = 156;
					y = 156;
				}
				else if (y >= 306)
				{
					nextY = 306;
					y = 306;
				}
			}
			// This range stays in force from the trigger at the top of update() until dataLoaded
			// is cleared, for example by onActionEvent.
			if (GameState2.currentPage == 22 && GameState2.dataLoaded)
			{
				if (x <= 2750)
				{
					nextX = 2750;
					x = 2750;
				}
				else if (x >= 2970)
				{
					nextX = 2970;
					x = 2970;
				}
			}
		}
		// animTick counts from 1 up to animLength (30) and then goes back to 0. checkEffectHits
		// only applies damage when it is 0, so a hit or a restart gives 29 updates without further
		// damage.
		if (animTick != 0)
		{
			animTick++;
			if (animTick >= animLength)
				animTick = 0;
		}
		// The post-increment means the restart runs when resetCounter reaches 11, on the twelfth
		// update after restarting was set, since the counter starts at 0.
		if (restarting && resetCounter++ > 10)
		{
			Sprite.game.clearEffects2();
			resetCounter = 0;
			setAction((byte)0);
			GameState2.lastSceneId = -1;
			GameState2.pendingAction = -1;
			// The position comes from the save point before the pet is placed, so the pet follows
			// the restored x and y.
			DataTables.loadSavePoint(this);
			Sprite.game.setPetPos(x, y);
			visible = true;
			comboCount = 0;
			onPlatform = false;
			restarting = false;
			animTick = 1;
			// Refills stats[0] by its maximum through applyEffect after the restart.
			applyEffect(0, stats[0].max);
			Sprite.game.reloadInfo();
		}
		advanceFrame();

		// mapHeight2 is in 16-pixel tiles, and the extra 48 pixels is a margin below the map. A
		// level 20 tiles high kills at y >= 368.
		if (y >= (Sprite.game.mapHeight2 << 4) + 48)
		{
			velY = 0;
			velX = 0;
			if (getStatValue(0) > 0)
			{
				// Leaving through the bottom removes getFirstValue(0) via applyEffect and starts
				// the life loss, but only while stats[0] is still positive.
				applyEffect(0, -getFirstValue(0));
				resetToDefault();
			}
		}
		// fireCooldown is counted down once per update. Firing arm 1 sets it to 20 from
		// armCooldowns, so that arm waits 20 updates between shots.
		if (fireCooldown != 0)
			if (--fireCooldown <= 0)
				fireCooldown = 0;
	}
	/**
	 * Building that the actor is holding on to; update() registers the actor as its listener when
	 * grabbing and clears it on release.
	 */
	private Platform grabbedActor = null;
	private int resetCounter;
	private byte variant;
	private boolean blocked;
	private int dashCount;
	private short holdTime;
	private boolean turning;
	/**
	 * Once set to 1 by the key 2 drop, handleKeyAction counts it up on each key event and clears
	 * it on the third event (1, 2, 3, then 4 is reset to 0).
	 */
	static int comboCount = 0;
	/**
	 * Set by keys 64/128 in state 18. While set, each key event uses one of the 4 cooldownFrames
	 * before the flag clears.
	 */
	static boolean cooldownActive;
	private static int cooldownFrames = 4;
	private byte jumpCount = 0;
	private boolean glideActive = false;
	private boolean attackQueued = false;
	/**
	 * Ammo for each of the three arms, filled by pickup codes 9 to 11 and spent one per shot with
	 * key 32.
	 */
	public static byte armAmmo[] = new byte[3];
	public static byte ammoPerPickup[] = {50,50,50};
	private static byte fireCooldown = 0;

	private byte moveMode;
	/**
	 * Limit on mid-air key 16 jumps (action 21) in airborne states and state 12; jumpCount is
	 * reset by setAction(0) and setAction(12).
	 */
	private byte maxJumps = 3;
	private byte repeatCount;
	/**
	 * Set to 20 by actions 8 and 10 and counted down per key event while glideActive. When it
	 * drops below 0, gliding ends and the value becomes 15.
	 */
	private byte glideFrames = 20;
	private byte turnCounter = 1;
	private byte animLength = 30;
	public boolean specialActive;
	private byte sceneFlag;
	private static boolean restarting = false;
	/**
	 * Indexed by subState in getAttackPower, so subState must stay within 0..2 there.
	 * applyStateBonus code 12 grows entry 0.
	 */
	static byte[] attackBonus = {10, 20, 30};
	static short[] stepSpeeds = {100, 200, 300};
	static byte[] extraStats = new byte[4];
	static byte bonusCounts[] = new byte[3];
	static byte bonusCharge[] = {5};
	static short bonusLimits[] = {100};
	static byte comboHits[] = new byte[1];
	/**
	 * getAttackPower adds entry 0 for actions 8 and 9, entry 2 for 10, entry 3 for 52 and entry 4
	 * for 21.
	 */
	static final byte actionOffsets[] = {1,1,4,10,8};
	/**
	 * Per-arm value passed through facedValue as the first motion argument of Effect.spawn when
	 * action 44 fires.
	 */
	private static byte armOffsets[] = {3,15,23};
	private static byte armCooldowns[] = {0,20,0};
	static byte currentArm = 0;
	/**
	 * Arm taken at the last weapon pickup; picking up a different arm clears that arm's ammo
	 * before adding to it.
	 */
	static byte lastArm = -1;
	static short[] demoScript;
	static short fallLimit;
	static short defenceBonus;
	private int pressCountX = -1;
	private int pressCountY = -1;
	private int jumpTapCount;
	/**
	 * Set after two counted direction key holds in the airborne states of handleKeyAction; it
	 * switches the falling gravity of actions 4 and 5 to the 2, 1, 2 cycle. setAction(0) clears
	 * it.
	 */
	private boolean doubleJumpReady;
	private int savedX;
	private int savedY;
	private int effectIndex;
	private int effectId = -1;
	private int bounceCounter = 2;
	private int shadowWidth;
	/**
	 * Floor y taken when the actor lands on the ground; paint() draws the shadow there.
	 */
	static int lastGroundY;
	/**
	 * Bonus scripts for applyStateBonus, read as (code, amount) pairs; entries 0 to 3 are empty
	 * and are skipped there anyway.
	 */
	private static short[][] stateScripts = {new short[0], new short[0], new short[0], new short[0], {6, 100, 20, 30},
			{6, 200, 20, 40}, {7, 1, 6, 200, 20, 60}, {0, 5, 6, 150, 20, 40}, {12, 1, 6, 200, 20, 40}, {6, 200, 20, 80},
			{6, 160, 20, 80}, {6, 200, 20, 70}, {13, 1, 6, 300, 20, 50}, {7, 1, 6, 200, 20, 90}, {6, 200, 20, 90},
			{12, 1, 6, 200}, {13, 1, 6, 150, 20, 100}};

	/**
	 * Starts losing a life. Only a visible actor is handled, so later calls during the same death
	 * do nothing. If applyEffect(2, -1) leaves nothing, the game goes to state 2; otherwise
	 * restarting lets update() respawn the actor after its delay.
	 */
	private void resetToDefault()
	{
		if (visible)
		{
			visible = false;
			Sprite.game.assetLoader.visible = false;
			if (applyEffect(2, -1) <= 0)
			{
				Sprite.game.setState((byte)2);
				return;
			}
			restarting = true;
			Sprite.game.hintVisible = true;
			Sprite.game.counters[3] = 1;
		}
	}
	/**
	 * While turning, one frame is held: turnCounter goes from 1 to 0 and returns, then to -1,
	 * which ends the turn, resets the counter to 1 and advances.
	 */
	public final void advanceFrame()
	{
		if (turning)
		{
			turnCounter--;
			if (turnCounter >= 0)
				return;
			turning = false;
			turnCounter = 1;
		}
		frameIndex++;
	}

	/**
	 * Polls held keys. In idle any of keys 1, 2, 4 and 8 starts action 1. In action 1, vertical
	 * keys return at once, so the horizontal branches always see pressCountX at -1 and zero velY.
	 * For flySpeed 8: up gives -12, down 12, left -4 and right 12.
	 */
	final void handleInput()
	{
		if (restarting)
			return;
		switch (dir)
		{
		case 0:
			if (GameState2.isKeyDown(1))
			{
				setAction((byte)1);
				return;
			}
			if (GameState2.isKeyDown(2))
			{
				setAction((byte)1);
				return;
			}
			if (GameState2.isKeyDown(4))
			{
				setAction((byte)1);
				return;
			}
			if (GameState2.isKeyDown(8))
			{
				setAction((byte)1);
				return;
			}
			break;

		case 1:				//run
			pressCountX = -1;
			if (GameState2.isKeyDown(1))
			{
				velY = -GameState2.flySpeed - 4;
				pressCountX++;
				pressCountY = -1;
				return;
			}
			if (GameState2.isKeyDown(2))
			{
				velY = GameState2.flySpeed + 4;
				pressCountX++;
				pressCountY = -1;
				return;
			}
			if (GameState2.isKeyDown(4))
			{
				velX = -GameState2.flySpeed / 2;
				pressCountY++;
				if (pressCountX == -1)
				{
					velY = 0;
					return;
				}
				break;
			}
			if (GameState2.isKeyDown(8))
			{
				velX = GameState2.flySpeed + 4;
				pressCountY++;
				if (pressCountX == -1)
				{
					velY = 0;
					return;
				}
				break;
			}
			setAction((byte)0);
			break;

		default:
			break;
		}
	}

	final void handleKeyAction(int key)
	{
		if (restarting)
			return;
		// comboCount is only counted here while nonzero, so a count started by the key 2 drop runs
		// out after three more key events.
		if (comboCount != 0 && comboCount++ >= 3)
			comboCount = 0;
		// The label lets the guarded idle keys (16, 32, 256, 512) leave the whole switch when
		// their guard fails, which skips the held-direction run check after the inner switch.
		inputSwitch:
		switch (dir)
		{
		case 0:
			switch (key)
			{
			case 1:
				setAction((byte)5);
				break;

			case 2:
			{
				// Key 2 in idle drops to action 3 only over tile type 5 at point 5, off page 2,
				// and while carried; comboCount starts at 1.
				int checkBox[] = getPoint(5);
				if (Sprite.game.tileAt(checkBox[0], checkBox[1]) == 5 &&
						GameState2.currentPage != 2 && isCarried())
				{
					setAction((byte)3);
					comboCount = 1;
				}
				break;
			}

			case 16:
				// A hotspot trigger takes precedence over attacking, and page 0 does not allow
				// attacks. During a glide with frames left, the press goes straight to action 9.
				if (!Hotspot.checkTrigger() && GameState2.currentPage != 0)
				{
					if (glideActive)
					{
						if (glideFrames > 0)
						{
							setAction((byte)9);
							glideActive = false;
						}
						break;
					}
					if (GameState2.currentPage != 0)
					{
						setAction((byte)8);
					}
					break;
				}
				break inputSwitch;

			case 32:
				if (GameState2.currentPage != 0 && currentArm != -1)
				{
					// A shot needs ammo for the current arm and fireCooldown at 0; it spends one
					// unit and starts that arm's cooldown.
					if (armAmmo[currentArm] > 0 && currentArm != -1 && fireCooldown == 0)
					{
						setAction((byte)44);
						armAmmo[currentArm]--;
						if (currentArm != -1)
							fireCooldown = armCooldowns[currentArm];
					}
					break;
				}
				break inputSwitch;

			case 64:
				// Key 64 turns to facing 0 and key 128 to facing 1 before the action 4 jump, and
				// moveMode 1 makes action 24 lead into action 4 as well.
				if (facing == 1)
					setActionDir((byte)0, (byte)0);
				moveMode = 1;
				setAction((byte)4);
				break;

			case 128:
				if (facing == 0)
					setActionDir((byte)0, (byte)1);
				moveMode = 1;
				setAction((byte)4);
				break;

			case 256:
				if (GameState2.currentPage != 0)
				{
					// Action 13 is only allowed when stats[1] is at its maximum, and the same
					// holds for 53 below.
					if (stats[1].value >= stats[1].max)
					{
						setAction((byte)13);
						Sprite.game.clearFlag();
					}
					break;
				}
				break inputSwitch;

			case 512:
				if (GameState2.currentPage != 0)
				{
					if (stats[1].value >= stats[1].max)
						setAction((byte)53);
					break;
				}
				break inputSwitch;

			default:
				break;
			}
			// Reached when the key case did not leave the switch: a held direction turns the actor
			// if needed and starts running.
			if (GameState2.isKeyDown(4))
			{
				if (facing == 1)
					setActionDir((byte)0, (byte)0);
				setAction((byte)1);
				break;
			}
			if (GameState2.isKeyDown(8))
			{
				if (facing == 0)
					setActionDir((byte)0, (byte)1);
				setAction((byte)1);
			}
			break;

		case 1:
			if (GameState2.isKeyDown(4))
			{
				if (facing == 1)
					setActionDir((byte)0, (byte)0);
				velX = -6;
			}
			else if (GameState2.isKeyDown(8))
			{
				// In subState 3 key 8 leaves the whole switch at once, so neither that step nor
				// the key actions below happen.
				if (subState == 3)
					break;
				if (facing == 0)
					setActionDir((byte)0, (byte)1);
				velX = 6;
			}
			else
			{
				setAction((byte)0);
			}

			switch (key)
			{
			case 1:
				repeatCount = 0;
				setAction((byte)5);
				break;

			case 16:
				if (glideActive)
				{
					if (glideFrames > 0)
					{
						setAction((byte)9);
						glideActive = false;
					}
					break;
				}
				if (GameState2.currentPage != 0)
				{
					setAction((byte)8);
				}
				break;

			case 64:
				if (facing == 1)
					setActionDir((byte)0, (byte)0);
				moveMode = 1;
				setAction((byte)4);
				break;

			case 128:
				if (facing == 0)
					setActionDir((byte)0, (byte)1);
				moveMode = 1;
				setAction((byte)4);
				break;

			default:
				break;
			}
			break;

		case 3:
		case 4:
		case 5:
		case 24:
		{
			// Airborne steering sets velX to 6 toward the held side, or 0 against a wall; with no
			// horizontal key velX is left as it is.
			if (GameState2.isKeyDown(4))
			{
				if (facing == 1)
					setActionDir((byte)0, (byte)0);
				velX = isWallAhead() ? 0 : -6;
			}
			else if (GameState2.isKeyDown(8))
			{
				if (facing == 0)
					setActionDir((byte)0, (byte)1);
				velX = isWallAhead() ? 0 : 6;
			}

			int direction = 0;
			// Each held key among 64, 128 and 1 counts as a tap, so holding two of them counts 2
			// in one event and readies the double jump at once. An event with none of them held
			// resets the count.
			if (GameState2.isKeyDown(64))
			{
				if (!doubleJumpReady)
				{
					jumpTapCount++;
					if (jumpTapCount >= 2)
					{
						doubleJumpReady = true;
						jumpTapCount = 0;
					}
				}
				direction = 1;
			}
			if (GameState2.isKeyDown(128))
			{
				if (!doubleJumpReady)
				{
					jumpTapCount++;
					if (jumpTapCount >= 2)
					{
						doubleJumpReady = true;
						jumpTapCount = 0;
					}
				}
				direction = 2;
			}
			if (GameState2.isKeyDown(1))
			{
				if (!doubleJumpReady)
				{
					jumpTapCount++;
					if (jumpTapCount >= 2)
					{
						doubleJumpReady = true;
						jumpTapCount = 0;
					}
				}
				direction = 3;
			}
			if (direction == 0)
				jumpTapCount = 0;
			switch (key)
			{
			case 16:
				// Key 16 in the air starts action 21 while jumpCount is below maxJumps and the
				// page is not 0.
				if (GameState2.currentPage != 0 && jumpCount < maxJumps)
				{
					setAction((byte)21);
					jumpCount++;
				}
				break;

			default:
				break;
			}
			break;
		}

		case 8:
			switch (key)
			{
			case 16:
				glideActive = false;
				attackQueued = true;
				break;

			default:
				break;
			}
			break;

		case 10:
			switch (key)
			{
			case 16:
				attackQueued = true;
				break;

			default:
				break;
			}
			break;

		case 12:
			if (GameState2.isKeyDown(4))
			{
				if (getDirection(0) == 1)
					setActionDir((byte)0, (byte)0);
				// dashCount grows while a direction is held, capped at 4, and clears when no
				// direction is held or a jump starts.
				dashCount++;
				if (dashCount >= 4)
					dashCount = 4;
				velX = isWallAhead() ? 0 : -5;
			}
			else if (GameState2.isKeyDown(8))
			{
				if (getDirection(0) == 0)
					setActionDir((byte)0, (byte)1);
				dashCount++;
				if (dashCount >= 4)
					dashCount = 4;
				velX = isWallAhead() ? 0 : 5;
			}
			else
			{
				velX = 0;
				dashCount = 0;
			}
			switch (key)
			{
			case 16:
				if (jumpCount < maxJumps)//maxJumps = 3,最多跳3次
				{
					setAction((byte)21);
					jumpCount++;
					dashCount = 0;
				}
				break;

			default:
				break;
			}
			break;

		case 18:
			// In state 18 keys 2 or 1 switch to state 19. Keys 64/128 set facing directly and
			// start action 4 with the key cooldown active.
			if (GameState2.isKeyDown(2) || GameState2.isKeyDown(1))
			{
				setAction((byte)19);
			}
			switch (key)
			{
			case 64:
				facing = 0;
				cooldownActive = true;
				setAction((byte)4);
				break;

			case 128:
				cooldownActive = true;
				facing = 1;
				setAction((byte)4);
				break;

			default:
				break;
			}
			break;

		case 19:
			// In state 19, key 1 climbs 3 per update unless canStep(2) holds, which stops the
			// actor. Key 2 descends 3 and drops to action 3 when canStep(3) holds. With neither
			// key, it drops when only downward stepping is possible and otherwise returns to state
			// 18.
			if (GameState2.isKeyDown(1))
			{
				if (canStep(2))
				{
					velX = 0;
					velY = 0;
					break;
				}
				velY = -3;
				velX = 0;
				break;
			}
			if (GameState2.isKeyDown(2))
			{
				if (canStep(3))
					setAction((byte)3);
				velY = 3;
				velX = 0;
				break;
			}
			if (!canStep(2) && canStep(3))
			{
				setAction((byte)3);
				break;
			}
			setAction((byte)18);
			break;

		case 25:
			if (GameState2.isKeyDown(2))
			{
				setAction((byte)25);
				break;
			}
			setAction((byte)0);
			break;

		case 42:
			// State 42 moves to 43 while a horizontal key is held; without one, key 2 drops to
			// action 3.
			if (!GameState2.isKeyDown(4) && !GameState2.isKeyDown(8))
			{
				if (GameState2.isKeyDown(2))
					setAction((byte)3);
				break;
			}
			setAction((byte)43);
			break;

		case 43:
			if (GameState2.isKeyDown(4))
			{
				if (getDirection(0) == 1)
					setActionDir((byte)0, (byte)0);
				// In 43 the actor falls (action 3) whenever canStep in its facing direction holds,
				// and otherwise moves 3 per update toward the held side.
				if (canStep(getDirection(0)))
					setAction((byte)3);
				velX = -3;
				break;
			}
			if (GameState2.isKeyDown(8))
			{
				if (getDirection(0) == 0)
					setActionDir((byte)0, (byte)1);
				if (canStep(getDirection(0)))
					setAction((byte)3);
				velX = 3;
				break;
			}
			if (canStep(getDirection(0)))
			{
				setAction((byte)3);
				break;
			}
			setAction((byte)42);
			break;

		default:
			break;
		}

		// These countdowns run once per key event, not per update, so glide and cooldown length
		// depend on how often events arrive.
		if (glideActive)
		{
			glideFrames--;
			if (glideFrames < 0)
			{
				glideActive = false;
				glideFrames = 15;
			}
		}
		if (cooldownActive)
		{
			if (cooldownFrames > 0)
			{
				cooldownFrames--;
				// This return only skips the reset below while the cooldown runs.
				return;
			}
			cooldownActive = false;
			cooldownFrames = 4;
		}
	}

	/**
	 * Sets the velocities and flags an action needs, then calls setFrame with the action and the
	 * actionTable row for subState. Errors are logged with the last debug marker, so a failure
	 * before setFrame leaves the old animation.
	 */
	final void setAction(byte action)
	{
		int debug = 0;
		try
		{
			switch (action)
			{
			case 0:
				// Idle in subState 18 keeps drifting at flySpeed, except in dialogState 4. Idle
				// also clears the double jump, the jump counts and counters[1].
				if (subState == 18)
				{
					if (Sprite.game.dialogState != 4)
						velX = GameState2.flySpeed;
					else
						velX = 0;
					velY = 0;
				}
				else
				{
					velY = 0;
					velX = 0;
				}
				doubleJumpReady = false;
				Sprite.game.counters[1] = 0;
				repeatCount = 0;
				jumpCount = 0;
				break;

			case 1: 				//run
				if (subState != 18)
				{
					velX = facedValue(6);
					velY = 0;
				}
				break;

			case 3:
				Sprite.game.resetAction();
				break;

			case 4:
				// The jump of action 4 uses gravity 4 with 80 as the second jumpVelocity argument
				// in dialogState 16 and 60 otherwise.
				if (Sprite.game.dialogState == 16)
				{
					velX = facedValue(8);
					setGravity(4);
					velY = jumpVelocity(getGravity(), 80);
				}
				else
				{
					velX = facedValue(6);
					setGravity(4);
					velY = jumpVelocity(getGravity(), 60);
				}
				Sprite.game.actionLocked = false;
				break;

			case 5:
				// repeatCount is pre-incremented, so only the first request after a reset
				// (repeatCount 0) starts a jump. Later requests return early, and so skip
				// setFrame, leaving dir and the animation unchanged. setAction(0) and key 1
				// while running reset the count.
				if (++repeatCount > 2)
					return;
				if (repeatCount == 2)
					return;
				if (repeatCount == 1)
				{
					setGravity(4);
					velY = jumpVelocity(getGravity(), 60);
				}
				else
				{
					velY = -8;
				}
				dir = action;
				Sprite.game.actionLocked = false;
				break;

			case 8:
				velY = 0;
				velX = 0;
				glideFrames = 20;
				glideActive = true;
				break;

			case 9:
				velY = 0;
				velX = 0;
				break;

			case 10:
				velY = 0;
				velX = 0;
				glideFrames = 20;
				break;

			case 11:
				// Hit reaction: animTick 1 starts the damage-free window, and the actor is pushed
				// 5 away from its facing. A small hop follows unless subState is 18.
				animTick = 1;
				Sprite.game.comboCount = 0;
				Sprite.game.resetAction();
				velX = -facedValue(5);
				if (subState != 18)
				{
					setGravity(2);
					velY = jumpVelocity(getGravity(), 25);
					break;
				}
				velY = 0;
				break;

			case 12:
				jumpCount = 0;
				if (Sprite.game.dialogState == 4)
					velX = 8;
				setGravity(2);
				// Page 23 passes 160 to jumpVelocity for the action 12 bounce instead of 120.
				if (GameState2.currentPage == 23)
					velY = jumpVelocity(getGravity(), 160);
				else
					velY = jumpVelocity(getGravity(), 120);
				Sprite.game.actionLocked = false;
				break;

			case 13:
				// The saved point is restored by update() when the action 13 sequence ends.
				savedX = x;
				savedY = y;
				velY = 0;
				velX = 0;
				setStatValue(1, 0, 2);
				break;

			case 14:
				debug = 1;
				Sprite.game.resetAction();
				debug = 2;
				// Death knockback pushes 4 away from the facing unless a wall is ahead; any
				// carrier is released through drop() so the body does not ride it.
				velX = isWallAhead() ? 0 : -facedValue(4);
				debug = 3;
				if (subState != 18)
				{
					debug = 4;
					setGravity(2);
					debug = 5;
					velY = jumpVelocity(getGravity(), 40);
					debug = 6;
				}
				else
				{
					debug = 7;
					velY = 8;
					debug = 9;
				}
				debug = 11;
				if (controller != null)
				{
					debug = 12;
					drop();
					debug = 13;
				}
				break;

			case 21:
				break;

			case 22:
				velY = 0;
				velX = 0;
				break;

			case 43:
				velX = facedValue(3);
				velY = 0;
				break;

			case 52:
				velY = 0;
				velX = 0;
				setGravity(2);
				break;

			case 53:
				if (Sprite.game.assetLoader != null && Sprite.game.assetLoader.visible)
					Effect2.spawnEffect(Sprite.game.assetLoader.x, Sprite.game.assetLoader.y, 1, 12, 11,
							0, 0, 37);
				velY = 0;
				velX = 0;
				setStatValue(1, 0, 1);
				break;

			default:
				velY = 0;
				velX = 0;
				break;
			}
			debug = 14;
			setFrame(action, DataTables.actionTable[subState]);
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("changeAction----------------------e===").append(e1).append("   ").append("debug====").append(debug).toString());
		}
	}

	final boolean isBusy()
	{
		if (dir == 13)
			return true;
		return false;
	}
	private void setPosition(int px, int py)
	{
		nextX = px;
		x = px;
		nextY = py;
		y = py;
	}

	/**
	 * A sideways move into a blocked tile resolves the vertical step first, then corrects nextX.
	 * In that case moveVertical runs twice in one update.
	 */
	private void moveHorizontal()
	{
		if (velX != 0 && isBlocked(0))
		{
			moveVertical();
		}
		resolveCollision(0);
	}

	private void moveVertical()
	{
		if (velY < 0)
		{
			// Hitting a ceiling in actions 4 or 5 sets velY to 1, so the next update falls at
			// once.
			if (isBlocked(1))//go up
			{
				switch (dir)
				{
				case 4:
				case 5:
					velY = 1;
					break;

				default:
					break;
				}
				return;
			}
		}
		else if (velY > 0)
		{
			if (isBlocked(1))//go down
			{
				// Landing ends falls and jumps (3, 4, 5, 11, 12) in idle and turns death knockback
				// (14) into 22. Action 21 returns to idle except in dialogState 16, where it only
				// stops.
				switch (dir)
				{
				case 3:
				case 4:
				case 5:
				case 11:
				case 12:
					setAction((byte)0);
					return;

				case 14:
					setAction((byte)22);
					break;

				case 21:
					if (Sprite.game.dialogState != 16)
					{
						setAction((byte)0);
						return;
					}
					velX = 0;
					velY = 0;
					return;

				default:
					break;
				}
				return;
			}
		}
		else if (subState != 18)
		{
			resolveCollision(1);
		}
	}

	private void resolveCollision(int axis)
	{
		if (onPlatform)
			return;
		if (axis == 0)
		{
			// getPoint values are used as 16-pixel tile indices here. Facing 1 tests the right
			// edge column and sets nextX = column * 16 - width, so column 20 with width 12 gives
			// 308. The other side uses (column + 1) * 16 + width, so column 10 gives 188.
			int width = DataTables.hitSize[stage][dir << 1] + DataTables.hitOffset[stage][dir << 1];
			int top = getPoint(2)[1];
			int bot = getPoint(3)[1];
			int xRight = getPoint(2)[0];
			if (facing != 1)
			{
				int yTop = getPoint(0)[1];
				int yBot = getPoint(1)[1];
				int xLeft = getPoint(0)[0];
				for (int row = yTop; row <= yBot; row++)
				{
					int tileType = Sprite.game.tileAt(xLeft, row);
					if (Actor.blocksSideways(tileType, this))
						nextX = (xLeft + 1 << 4) + width;
				}
				return;
			}
			for (int row = top; row <= bot; row++)
			{
				int tileType = Sprite.game.tileAt(xRight, row);
				if (Actor.blocksSideways(tileType, this))
					nextX = (xRight << 4) - width;
			}
		}
		else if (axis == 1)
		{
			switch (dir)
			{
			case 0:
			case 1:
			case 22:
			case 48:
			{
				// In ground states, nothing below and no climb, carrier, platform or grab, over a
				// tile that is neither 5 nor -5, starts the fall action 3.
				int checkBox[] = getPoint(5);
				if (!isBlocked(1) && !isClimbing() && !isCarried() && !onPlatform && !isGrabbing()
						&& Sprite.game.tileAt(checkBox[0], checkBox[1]) != 5
						&& Sprite.game.tileAt(checkBox[0], checkBox[1]) != -5)
				{
					setAction((byte)3);
				}
				break;
			}

			default:
				break;
			}

			switch (dir)
			{
			case 0:
			{
				// Idle while carried also falls when the tile at point 6 blocks vertically and is
				// neither 5 nor -5.
				int checkBox[] = getPoint(6);
				int tileType;
				if ((tileType = Sprite.game.tileAt(checkBox[0], checkBox[1])) != 5 && tileType != -5 && Actor.blocksVertically(tileType, velY) && isCarried())
				{
					setAction((byte)3);
				}
				break;
			}

			default:
				break;
			}
		}
	}

	private void capFallSpeed()
	{
		if (velY > 20)
			velY = 20;
	}

	/**
	 * Moves to the next step of script scriptIndex. Past the end, the current page decides how the
	 * script finishes; otherwise the step's command starts. Commands that set waitCount/waitLimit
	 * return at once and isAnimationDone() decides when they end.
	 */
	final void advanceScript()
	{
		int debug = 0;
		try
		{
			scriptStep++;
			if (scriptStep >= DataTables.demoScripts[scriptIndex].length)
			{
				switch (GameState2.currentPage)
				{
				case 0:
					// Finishing script 1 on page 0 spawns an effect beside the actor, adds
					// buttonLayout[0][2] to the stat indexed by buttonLayout[0][1] and sets the
					// matching cooldown.
					if (scriptIndex == 1)
					{
						Sprite.game.frameReady = true;
						Sprite.game.assetLoader.spawnRight(x - (mode == 1 ? 20 : -20), y - 30,
								21, 12, 1, 37);
						Sprite.game.player.stats[GameState2.buttonLayout[0][1]].value += GameState2.buttonLayout[0][2];
						GameState2.cooldowns[0] = GameState2.buttonLayout[0][2];
						DataTables.loadGroupTiles(GameState2.currentPage);
						GameState2.tipTimer = 0;
						break;
					}
					// Finishing script 23 resets mission 0, restarts npc 0 on script 16 and opens
					// dialog text 115.
					if (scriptIndex == 23)
					{
						Inventory.resetMission(0, (byte)0);
						Sprite.game.npcs[0].scriptIndex = 16;
						Sprite.game.npcs[0].scriptStep = -1;
						Sprite.game.npcs[0].advanceScript();
						Sprite.game.dialog = new Dialog(Dialog.wrap(Sprite.game.loadText(115), GameState2.font, Dialog.displayWidth), Sprite.game);
						Sprite.game.setState((byte)0);
						break;
					}
					return;

				case 2:
				case 12:
				case 20:
				case 25:
					Sprite.game.frameReady = true;
					break;

				case 21:
					Sprite.game.assetLoader.active = false;
					Sprite.game.assetLoader.visible = false;
					Sprite.game.frameReady = true;
					GameState2.currentPage = 0;
					Sprite.game.loadScene((byte)0, (byte)15);
					return;

				case 22:
					GameState2.dataLoaded = true;
					Sprite.game.frameReady = true;
					break;

				default:
					return;
				}
			}
			else
			{
				// The first value of a command selects the step, and the rest are its arguments.
				command = DataTables.demoScripts[scriptIndex][scriptStep];
				switch (command[0])
				{
				case 4:
					setAction((byte)command[0]);
					// Action 4 with a second value also waits command[1] ticks. isAnimationDone
					// then ends it either on return to idle or when the wait runs out.
					if (command.length > 1)
					{
						waitCount = 1;
						waitLimit = command[1];
						return;
					}
					break;

				case 13:
				case 53:
					setAction((byte)command[0]);
					return;

				case 100:
					waitCount = 1;
					waitLimit = command[1];
					return;

				case 101:
					setActionDir((byte)0, (byte)command[1]);
					waitCount = 1;
					waitLimit = command[2];
					return;

				case 104:
					Draw.fadeLevel = 0;
					waitCount = 1;
					waitLimit = command[1];
					return;

				case 105:
					waitCount = 1;
					waitLimit = command[1];
					return;

				case 106:
					// Stores camera crossing points for isAnimationDone(); scrollDX/scrollDY keep
					// the scroll values.
					triggerX = command[1];
					triggerY = command[2];
					scrollDX = command[3];
					scrollDY = command[4];
					GameState2.dataLoaded = true;
					return;

				case 107:
					waitCount = 1;
					waitLimit = command[1];
					GameState2.dataLoaded = true;
					return;

				case 108:
					demoScript = command;
					return;

				case 109:
					waitCount = 1;
					waitLimit = command[1];
					Sprite.game.setScrollSteps(-1, 0, -1, 7);
					return;

				case 110:
					holdTime = command[1];
					return;

				case 111:
					// Flag 0 turns dataLoaded on when waitLimit is nonzero, flag 2 opens the gate
					// of the boss in actors[1], and flag 3 allows skipping and returns before
					// anything else.
					sceneFlag = (byte)command[1];
					waitCount = 1;
					waitLimit = command[2];
					switch (sceneFlag)
					{
					case 0:
						GameState2.dataLoaded = waitLimit != 0;
						break;

					case 1:
						break;

					case 2:
						((Boss)Sprite.game.actors[1]).gateOpen = true;
						break;

					case 3:
						GameState2.allowSkip = true;
						return;

					default:
						return;
					}
					break;

				case 112:
					Sprite.game.sprites[2].setShown(true);
					Sprite.game.sprites[2].setActivated(true);
					Sprite.game.sprites[2].setParam(1);
					return;

				case 113:
					// Only a sprite of type 4 reacts: it takes command[2] as its parameter and npc
					// 0 restarts on script command[2].
					switch (Sprite.game.sprites[command[1]].getType())
					{
					case 4:
						Sprite.game.sprites[command[1]].setParam(command[2]);
						Sprite.game.npcs[0].scriptIndex = (byte)command[2];
						Sprite.game.npcs[0].scriptStep = -1;
						Sprite.game.npcs[0].advanceScript();
						return;

					default:
						return;
					}

				case 114:
					// Restarts script number command[1] on npc 0 for values 2, 13 and 17, and on
					// the last npc for 12.
					switch (command[1])
					{
					case 2:
						Sprite.game.npcs[0].scriptIndex = (byte)command[1];
						Sprite.game.npcs[0].scriptStep = -1;
						Sprite.game.npcs[0].advanceScript();
						break;

					case 12:
					{
						int last = Sprite.game.npcs.length - 1;
						Sprite.game.npcs[last].scriptIndex = (byte)command[1];
						Sprite.game.npcs[last].scriptStep = -1;
						Sprite.game.npcs[last].advanceScript();
						break;
					}

					case 13:
						Sprite.game.npcs[0].scriptIndex = (byte)command[1];
						Sprite.game.npcs[0].scriptStep = -1;
						Sprite.game.npcs[0].advanceScript();
						break;

					case 17:
						Sprite.game.npcs[0].scriptIndex = (byte)command[1];
						Sprite.game.npcs[0].scriptStep = -1;
						Sprite.game.npcs[0].advanceScript();
						return;

					default:
						return;
					}
					break;

				case 115:
					return;

				case 118:
					Sprite.game.dialog = new Dialog(Dialog.wrap(
							Sprite.game.loadText(command[1]), Font.getFont(0, 0, 8),
							Dialog.displayWidth), Sprite.game);
					return;

				default:
					// Any other non-negative value is a plain action id. A negative value -n runs
					// script n - 1 (-3 runs script 2) after switching to state 19 in dialogState
					// 16 or to state 5 otherwise.
					if (command[0] >= 0)
					{
						setAction((byte)command[0]);
						return;
					}
					debug = 1;
					int demo = Math.abs(command[0]) - 1;
					debug = 3;
					if (Sprite.game.dialogState == 16)
					{
						debug = 4;
						Sprite.game.setState((byte)19);
					}
					else
					{
						debug = 5;
						Sprite.game.setState((byte)5);
					}
					debug = 6;
					Sprite.game.runScript(demo);
					break;
				}
			}
			return;
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("nextdemoAction error = ").append(e1).append("  ap  = ").append(scriptStep).append(" dp = ").append(scriptIndex).append(",debug ").append(debug).toString());
		}
	}

	public final void respawn(int px, int py, int stage, int frame, int face)
	{
		Sprite.game.player.visible = true;
		Sprite.game.setPlayerPos(250, 512);
		facing = 1;
		subState = 0;
		setAnimation(6);
	}

	private void updateCollisionBox()
	{
		// The sprite rectangle for subState goes both to the game's actor triggers and to block
		// hits, which makes it the attack box of the current frame.
		int checkBox[] = getSpriteRect(subState);
		Sprite.game.triggerActorsAt(checkBox);
		Sprite.game.handleBlockHit(checkBox);
	}

	/**
	 * Marks active NPCs whose box meets the full hit box as hovered and copies their subState into
	 * game.dialogMode, except for subState 8. Any NPC not touched is unmarked.
	 */
	private void updateMonsterAggro()
	{
		if (Sprite.game.npcs == null)
			return;
		for (int i = 0; i < Sprite.game.npcs.length; i++)
		{
			if (Sprite.game.npcs[i].active && Sprite.intersects(getHitBox(true), Sprite.game.npcs[i].getBox()))
			{
				if (Sprite.game.npcs[i].subState != 8)
				{
					byte state = Sprite.game.npcs[i].subState;
					Sprite.game.dialogMode = Sprite.game.npcs[i].subState = state;
					Sprite.game.npcs[i].hovered = true;
				}
			}
			else
			{
				Sprite.game.npcs[i].hovered = false;
			}
		}
	}

	final void takeDamage(int damage)
	{
		// No damage is taken on page 21 or during action 53. In dialogState 16 any hit goes
		// straight to action 14 without applying the loss.
		if (damage != 0 && GameState2.currentPage != 21 && dir != 53)
		{
			Draw.hurtFlash = true;
			int loss;
			// Damage is reduced by stats[4]. For example, 30 against 12 loses 18, and 10
			// against 12 loses the minimum of 1. Damage exactly equal to stats[4] loses 0.
			if (damage - stats[4].value >= 0)
				loss = Math.abs(damage - stats[4].value);
			else
				loss = 1;
			if (Sprite.game.dialogState == 16)
			{
				setAction((byte)14);
				return;
			}
			setAction((byte)11);
			// A hit plays the reaction action 11. When applyEffect shows nothing is left, it
			// switches to death action 14 and clears animTick.
			if (applyEffect(0, -loss) <= 0)
			{
				setAction((byte)14);
				animTick = 0;
			}
		}
	}

	// box under the feet used to find a carrier to stand on
	private int[] getFootBox(boolean full)
	{
		int left = nextX;
		int top = nextY;
		// The foot box lies under the hit box on the facing side and is 14 high. Its top is the
		// hit box top plus depth: nextY 200 with hit height 40 gives 185 normally, 190 in action 3
		// and 200 in action 4.
		int offset = facing == 1 ? DataTables.hitOffset[animSet][dir << 1] : -(DataTables.hitSize[animSet][dir << 1] + DataTables.hitOffset[animSet][dir << 1]);
		int depth = 25;
		if (dir == 3)
			depth = 30;
		else if (dir == 4)
			depth = 40;
		return new int[]{left + offset, top - DataTables.hitSize[animSet][(dir << 1) + 1] + depth, DataTables.hitSize[animSet][dir << 1], 14};
	}

	private boolean checkCarriers()
	{
		int debug = 0;
		try
		{
			debug = 1;
			// Carriers are only checked when game.passiveSkills exists.
			if (Sprite.game.passiveSkills == null)
				return false;
			if (!isCarried())
			{
				debug = 2;
				Platform found = Sprite.game.findPlatformAt(getFootBox(true));
				debug = 3;
				if (found != null)
				{
					boolean falling = velY >= 0;
					debug = 4;
					// The actor attaches only while not rising, with the narrow hit box clear of
					// the carrier box moved down 5, and with y no lower than 5 below the carrier
					// top.
					boolean outside = !Sprite.overlaps(found.getBox()[0], found.getBox()[1] + 5, found.getBox()[2], found.getBox()[3], getHitBox(false));
					debug = 5;
					boolean above = y <= found.getBox()[1] + 5;
					if (falling && outside && above)
					{
						debug = 6;
						attachCarrier(found);
						debug = 7;
						switch (found.mode)
						{
						// Mode 1 carriers bounce the actor into action 12 with moveMode 2. Every
						// attach case that sets nextY puts the actor 1 pixel below the carrier
						// top.
						case 1:
							debug = 8;
							nextY = found.getBox()[1] + 1;
							repeatCount = 0;
							moveMode = 2;
							setAction((byte)12);
							found.setAnimation(found.dir + 1);
							debug = 9;
							break;

						case 10:
							// Mode 10 carriers take the actor only while their dir is 46, and move
							// to triggerState 2 and their next animation.
							if (found.dir == 46)
							{
								found.triggerState = 2;
								found.setAnimation(found.dir + 1);
								setAction(landingAction((byte)0));
								nextY = found.getBox()[1] + 1;
							}
							break;

						case 11:
							debug = 10;
							if (found.dir != 18)
							{
								if (found.triggerState == 1)
								{
									found.triggerState = 2;
									if (found.dir != 18 && found.dir != 41 && found.dir != 53)
										found.setAnimation(found.dir + 1);
								}
								if (found.dir == 1)
									Sprite.game.setScrollSteps(-1, 4, -1, 11);
								setAction(landingAction((byte)0));
								nextY = found.getBox()[1] + 1;
								debug = 13;
							}
							break;

						default:
							setAction(landingAction((byte)0));
							debug = 14;
							nextY = found.getBox()[1] + 1;
							break;
						}
						debug = 15;
						return true;
					}
				}
			}
			else if (dir == 1)
			{
				debug = 16;
				// While running on a carrier, any passive skill under the foot box takes the
				// actor. One the feet have left, or are more than 5 below the top of, releases it.
				for (int i = 0; i < Sprite.game.passiveSkills.length; i++)
				{
					if (Sprite.intersects(Sprite.game.passiveSkills[i].getBox(), getFootBox(true)))
					{
						Sprite.game.passiveSkills[i].startIdx = (byte)i;
						Sprite.game.passiveSkills[i].triggerState = 2;
						attachCarrier(Sprite.game.passiveSkills[i]);
						debug = 17;
					}
					else if (controller != null && (!Sprite.intersects(getFootBox(true), controller.getBox()) || y > controller.getBox()[1] + 5))
					{
						drop();
						debug = 18;
					}
				}
			}
			else if (controller != null)
			{
				if (!Sprite.intersects(getFootBox(true), controller.getBox()) || y > controller.getBox()[1] + 5)
				{
					drop();
					debug = 19;
				}
				return false;
			}
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("get trans =  ").append(e1).append("    debug  = ").append(debug).toString());
			return false;
		}
		return false;
	}

	private void checkEffectHits()
	{
		// Knockback, restart and special states (14, 22, 13) take no damage and touch nothing.
		if (dir != 14 && dir != 22 && dir != 13)
		{
			int debug = 0;
			try
			{
				debug = 1;
				int[] box = getHitBox(true);
				// Damage is only checked outside the animTick window. Effects, hazards and the
				// three effect types are tested apart, so several can hit in one update.
				if (animTick == 0)
				{
					debug = 2;
					Effect pt;
					if ((pt = (Effect)GameState2.findActorAt(box, Sprite.game.effects2)) != null)
					{
						debug = 3;
						takeDamage(pt.spawnDelay);
					}
					debug = 4;
					if (Sprite.game.hazards != null)
					{
						debug = 5;
						Hotspot ht;
						// Hazards do no damage during the hit reaction 11, and their variant value
						// is the damage.
						if ((ht = (Hotspot)GameState2.findActorAt(box, Sprite.game.hazards)) != null && dir != 11)
						{
							debug = 7;
							takeDamage(ht.variant);
						}
					}
					debug = 8;
					int debug1 = 0;
					try
					{
						debug1 = 1;
						Effect2 pti = Sprite.game.findEffectAt(box, 24);
						Effect2 pti2 = Sprite.game.findEffectAt(box, 26);
						Effect2 pti3 = Sprite.game.findEffectAt(box, 31);
						debug1 = 2;
						if (pti != null)
						{
							debug1 = 3;
							takeDamage(30);
						}
						if (pti2 != null)
							takeDamage(45);
						if (pti3 != null)
							takeDamage(50);
					}
					catch (Exception e1)
					{
						System.out.println((new StringBuffer()).append(" checkEffectHurt ex = ").append(e1).append(" bug = ").append(debug1).toString());
					}
				}
				debug = 9;
				// Object touching runs every update, in or out of the damage-free window.
				Sprite.game.handleObjectTouch(box);
			}
			catch (Exception e1)
			{
				System.out.println((new StringBuffer()).append(" actor checkOther = ").append(e1).append("  bug = ").append(debug).toString());
			}
		}
	}

	final void onTick()
	{
	}

	public final void paint(Graphics g)
	{
		// A shadow is drawn only on pages 0, 4, 21 and 2, with no vertical speed and outside the
		// listed states and carriers. It is a 40 by 4 ellipse centred on x at lastGroundY - 3, in
		// screen space.
		if ((GameState2.currentPage == 0 || GameState2.currentPage == 4 || GameState2.currentPage == 21 || GameState2.currentPage == 2) &&
				velY == 0 &&
				dir != 18 &&
				dir != 19 &&
				dir != 13 &&
				dir != 43 &&
				dir != 43 &&
				dir != 42 &&
				!isCarried() &&
				dir != 48)
		{
			Draw.resetClip(g);
			g.setColor(0x404040);
			if (velY < 0)
			{
				if (velY > 0)
				{
					shadowWidth++;
					if (shadowWidth > 20)
						shadowWidth = 20;
				} else
				{
					shadowWidth--;
					if (shadowWidth < 5)
						shadowWidth = 5;
				}
				g.fillArc(x - Sprite.game.cameraX2 - shadowWidth, lastGroundY - 3
						- Sprite.game.cameraY2, shadowWidth << 1, 4, 0, 360);
			} else
			{
				g.fillArc(x - 20 - Sprite.game.cameraX2, lastGroundY - 3 - Sprite.game.cameraY2, 40, 4, 0, 360);
			}
		}
		/**
		 *   ------------------draw actor-------------------------
		 */
		super.paint(g);
		// The debug view outlines the full hit box in red, prints position and camera, and
		// outlines the frame rectangle from frameMap in green, mirrored about x when facing
		// direction 0.
		if (GameState2.debugView)
		{
			g.setClip(0, 0, 240, 320);
			int box[] = getHitBox(true);
			g.setColor(0xff, 0, 0);
			g.drawRect(box[0] - Sprite.game.cameraX2, box[1] - Sprite.game.cameraY2,
					box[2], box[3]);
			g.drawString((new StringBuffer()).append("x").append(x).append(",y").append(y).append(",scene= ").append(GameState2.currentPage).toString(), 20, 80, 20);
			g.drawString((new StringBuffer()).append("ga.scx").append(Sprite.game.cameraX2).append(",ga.scy").append(Sprite.game.cameraY2).toString(), 20, 40, 20);
			byte aSet;
			if (DataTables.animTable != null &&
					(aSet = DataTables.animTable[Sprite.game.player.subState][dir]) != -1 &&
					DataTables.frameMap[Sprite.game.player.subState][aSet][frameIndex] != -1)
			{
				byte fId = DataTables.frameMap[Sprite.game.player.subState][aSet][frameIndex];
				int fRect[] = new int[4];
				fRect[0] = x + DataTables.frameRects[Sprite.game.player.subState][fId][0];
				fRect[1] = y + DataTables.frameRects[Sprite.game.player.subState][fId][1];
				fRect[2] = DataTables.frameRects[Sprite.game.player.subState][fId][2];
				fRect[3] = DataTables.frameRects[Sprite.game.player.subState][fId][3];
				if (getDirection(0) == 0)
					fRect[0] = x - DataTables.frameRects[Sprite.game.player.subState][fId][0] - fRect[2];
				g.setColor(0x18ec22);
				g.drawRect(fRect[0] - Sprite.game.cameraX2, fRect[1] - Sprite.game.cameraY2,
						fRect[2], fRect[3]);
			}
		}
	}

	private boolean isGrabbing()
	{
		if (grabbedActor != null)
			return true;
		return false;
	}
	/**
	 * Walks the living items touched by the narrow hit box. Each item kind picks a row of
	 * DataTables.scripts whose last three values choose the pickup effect; the values before them
	 * are (code, amount) pairs. A row of 7 values gives 2 pairs.
	 */
	private void checkItemPickup()
	{
		/**
		 * check for goods package
		 */
		int debug = 0;
		try
		{
			debug = 1;
			if (Sprite.game.items != null)
			{
				for (int i = 0; i < Sprite.game.items.length; i++)
				{
					if (Sprite.game.items[i].alive && Sprite.intersects(getHitBox(false), Sprite.game.items[i].getBox())
							&& Sprite.game.items != null && Sprite.game.items[i].flyState != 3)
					{
						debug = 2;
						short eData[] = DataTables.scripts[Sprite.game.items[i].kind];
						debug = 3;
						int last = eData.length - 3;
						debug = 4;
						short effectPack = eData[last];
						debug = 5;
						short effectModule = eData[last + 1];
						debug = 6;
						short subModule = eData[last + 2];
						debug = 7;
						for (int jk = 0; jk < last >> 1; jk++)
						{
							debug = 7;
							switch (eData[jk << 1])
							{
							case 0:
								// Code 0 starts the auto battle with the pair's amount as the bar
								// target and stats[0] recorded as the starting value.
								GameState2.attackBonus = stats[0].value;
								GameState2.barTarget = eData[(jk << 1) + 1];
								GameState2.barPending = 0;
								GameState2.isAutoBattle = true;
								GameState2.resetPopup();
								break;

							case 6:
								debug = 8;
								applyEffect(eData[jk << 1], eData[(jk << 1) + 1]);
								break;

							case 8:
								break;

							/**
							 * 9 is the first secondary weapon
							 */
							case 9:
							case 10:
							case 11:
								// Codes 9, 10 and 11 select arms 0, 1 and 2. A different arm than
								// last time starts from 0 ammo, and taking the same arm again adds
								// 50 more each time.
								if ((currentArm = (byte)(eData[jk << 1] - 9)) != lastArm)
									armAmmo[currentArm] = 0;
								armAmmo[currentArm] += ammoPerPickup[currentArm];
								lastArm = currentArm;
								System.out.println((new StringBuffer()).append("-------------------------------->sec_arm_point = ").append(currentArm).toString());
								fireCooldown = 0;
								GameState2.armPopup = true;
								GameState2.resetPopup();
								break;

							case 14:
								GameState2.itemCounts[2]++;
								break;

							case 15:
								Sprite.game.eventState = 24;
								Sprite.game.missions.onEvent(1, Sprite.game.items[i].kind);
								break;

							case 16:
								GameState2.ticketPending = true;
								GameState2.ticketDelay = 0;
								applyEffect(eData[jk << 1], eData[(jk << 1) + 1]);
								break;

							default:
								applyEffect(eData[jk << 1], eData[(jk << 1) + 1]);
								break;
							}
						}

						// Kinds 7, 8 and 9 show a fixed effect, and every other kind shows the
						// effect named by the row's last three values, 10 pixels below the item.
						if (Sprite.game.items[i].kind != 7 &&
								Sprite.game.items[i].kind != 8 &&
								Sprite.game.items[i].kind != 9)
						{
							Effect2.spawnEffect(Sprite.game.items[i].x + Sprite.game.items[i].width / 2,
									Sprite.game.items[i].y + Sprite.game.items[i].height + 10,
									1, effectPack, effectModule, 0, 0, subModule);
						}
						else
						{
							Effect2.spawnFixed(Sprite.game.items[i].x + Sprite.game.items[i].width / 2,
									Sprite.game.items[i].y + Sprite.game.items[i].height + 10, 30, true);
						}
						Sprite.game.items[i].consume();
					}
				}
			}
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("check goods ex= ").append(e1).append("").append(debug).toString());
		}
	}

	static void spawnIntro()
	{
		// The effect is placed at 120, 320 relative to the camera, with its frame taken from
		// levelTable for the current row and level.
		Effect2.spawnEffect(120 + Sprite.game.cameraX2,
				320 + Sprite.game.cameraY2, 1, 22, 0, Sprite.game.levelTable[Sprite.game.curRow][Sprite.game.levels[Sprite.game.curRow]], 0,
				33);
	}

	private void checkGenerator()
	{
		// Touch checks run only in dialogState 0 or 16, and on page 2 only when slotIds[1] is 1.
		if (Sprite.game.dialogState == 0 || Sprite.game.dialogState == 16)
		{
			try
			{
				if (GameState2.currentPage == 2)
				{
					if (GameState2.slotIds[1] == 1)
					{
						Sprite.game.checkHit(getHitBox(true));
					}
				}
				else
					Sprite.game.checkHit(getHitBox(true));
			}
			catch (Exception e1)
			{
				System.out.println((new StringBuffer()).append("checkGene error =  ").append(e1).append(" debug = ").append(0).toString());
			}
		}
	}

	/**
	 * Returns true once the current script command has finished, so the caller can advance. Errors
	 * count as not finished. Cases that fall out of the switch end up returning true.
	 */
	final boolean isAnimationDone()
	{
		int debug = 0;
		try
		{
			debug = 10;
			switch (command[0])
			{
			case 1:
			case 43:
			{
				short targetX = command[1];
				if (x == targetX)
				{
					setAction((byte)0);
					return true;
				}
				// Walking to command[1] turns toward the target, starts running from idle and ends
				// on reaching it, or snaps onto it when this step would pass it.
				if (prevX < targetX && facing != 1)
				{
					setActionDir((byte)0, (byte)1);
				} else
				if (prevX > targetX && facing != 0)
				{
					setActionDir((byte)0, (byte)0);
				}

				velX = facedValue(velX);

				if (dir == 0)
				{
					setAction((byte)1);
				}
				// The product is negative only when targetX lies strictly between the previous and
				// next x, meaning this step would pass the target. For example prevX 96, nextX 104
				// and targetX 100 give 4 * -4 < 0, so x snaps to the target instead of overshooting.
				if ((nextX - targetX) * (prevX - targetX) < 0)
				{
					x = command[1];
					setAction((byte)0);
					return true;
				}
				return false;
			}

			case 3:
			case 4:
			case 5:
				// A jump step ends on return to idle, or, when it carries a wait, once waitCount
				// passes waitLimit.
				if (dir == 0)
					return true;
				if (command.length > 1 && waitCount > waitLimit)
					return true;
				return false;

			case 100:
			case 101:
			case 107:
			case 109:
			case 111:
				// These steps finish once waitCount exceeds waitLimit. Step 104 already
				// finishes when they are equal.
				if (waitCount > waitLimit)
					return true;
				return false;

			case 104:
				if (waitCount >= waitLimit)
					return true;
				return false;

			case 105:
				if (Draw.fadeLevel <= 0)
					return true;
				return false;

			case 106:
				// The product is zero or negative when the camera reached or crossed the trigger
				// this frame. For example prevCameraX 440, cameraX2 452 and trigger 448 give -8 *
				// 4. The camera is then snapped onto the trigger.
				if (triggerX > 0 && (Sprite.game.prevCameraX - triggerX) * (Sprite.game.cameraX2 - triggerX) <= 0)
				{
					Sprite.game.cameraX2 = triggerX;
					triggerX = -1;
					triggerY = -1;
					return true;
				}
				if (triggerY > 0 && (Sprite.game.prevCameraY - triggerY) * (Sprite.game.cameraY2 - triggerY) <= 0)
				{
					Sprite.game.cameraY2 = triggerY;
					triggerX = -1;
					triggerY = -1;
					return true;
				}
				return false;

			case 108:
			{
				// Values 50, 52, 54 and 56 map through % 50 / 2 to indexes 0 to 3 of keys, so 52
				// expects -3. Any other value must equal lastKey itself. A match clears lastKey
				// and the waiting script.
				byte keys[] = {
						-1, -3, -4, -2
				};
				if (demoScript[1] != 50 && demoScript[1] != 52 && demoScript[1] != 54 && demoScript[1] != 56
						|| GameState2.lastKey != keys[demoScript[1] % 50 / 2])
				{
					if (demoScript[1] == GameState2.lastKey)
					{
						GameState2.lastKey = 0;
						demoScript = null;
						return true;
					}
					return false;
				}
				GameState2.lastKey = 0;
				demoScript = null;
				return true;
			}

			case 110:
				// Command 110 never finishes here.
				return false;

			case 115:
				// Command 115 ends at once: an argument of 0 hides the actor, and any other value
				// shows it.
				if (command[1] == 0)
				{
					visible = false;
					return true;
				}
				visible = true;
				return true;

			default:
				if (command[0] < 0)
					return true;
				debug = 111;
				// Plain actions end on their last frame, and negative commands end at once.
				if (frameIndex >= sequence.length - 1)
					break;
				return false;
			}
		}
		catch (Exception e1)
		{
			System.out.println((new StringBuffer()).append("demoActionFinish error = ").append(e1).append("debug= ").append(debug).toString());
			return false;
		}
		debug = 21;
		return true;
	}

	final void onActionEvent(int step)
	{
		// Script 18 is the only script with events. At step 1 the camera position sets the timing:
		// 448 spawns effects on actors 4 to 7 and 538 shows them. At step 5, waitCount 56 and 66
		// time an effect and then the actor's return.
		switch (scriptIndex)
		{
		case 18:
			if (step == 1)
			{
				if (Sprite.game.cameraX2 == 448)
				{
					for (int i = 4; i < 8; i++)
						Effect2.spawnEffect(((Boss)Sprite.game.actors[i]).x,
								((Boss)Sprite.game.actors[i]).y, 1, 13, 2, 0, 0, 20);
				}
				if (Sprite.game.cameraX2 == 538)
				{
					for (int i = 4; i < 8; i++)
						((Boss)Sprite.game.actors[i]).visible = true;
					return;
				}
				break;
			}
			if (step == 5)
			{
				switch (waitCount)
				{
				case 56:
					Effect2.spawnEffect(Sprite.game.animList[0].x + 10, Sprite.game.animList[0].y + 30, 1, 13, 1, 0, 0, 7);
					return;

				case 66:
					for (int i = 0; i < Sprite.game.animList.length; i++)
						Sprite.game.animList[i].visible = false;
					// The player replaces the hidden animList figures at their first entry's
					// position, and clearing dataLoaded lifts the page 22 x clamp.
					visible = true;
					GameState2.dataLoaded = false;
					setPosition(Sprite.game.animList[0].x + 10, Sprite.game.animList[0].y + 35);
					Sprite.game.assetLoader.spawnRight(x - (mode == 1 ? 20 : -20), y - 30, 21, 12, 1, 37);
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

	final void applyStateBonus(int eIndex)
	{
		if (eIndex >= 4)
		{
			// Entries are read as (code, amount) pairs, and indexes below 4 are ignored. Code 0
			// raises the maximum of stats[0]. Codes without their own case add to
			// stats[code].value. {6, 100, 20, 30} adds 100 to stat 6 and 30 to stat 20.
			for (int i = 0; i < stateScripts[eIndex].length / 2; i++)
				switch (stateScripts[eIndex][i << 1])
				{
				case 0:
					// Code 0 is itself the stat index, so this raises stats[0].max.
					stats[stateScripts[eIndex][i << 1]].max += stateScripts[eIndex][(i << 1) + 1];
					break;

				case 7:
					// Adds stats[19] through applyEffect(5, ...) and flags a level up when the
					// result reaches (500 * stats[7]) * 2; stats[7] = 3 needs 3000.
					if (Sprite.game.player.applyEffect(5, Sprite.game.player.stats[19].value) >= 500 * Sprite.game.player.stats[7].value << 1)
					{
						GameState2.levelUpPending = true;
					}
					break;

				case 12:
					// Each code 12 raises bonusCounts[0] and adds five times it to attackBonus[0]:
					// 2 adds 10, then 3 adds 15.
					bonusCounts[0]++;
					attackBonus[0] += bonusCounts[0] * 5;
					break;

				case 13:
					comboHits[0]++;
					// (comboHits - 1) * 2. defenceBonus holds only the latest step, while
					// stats[4] accumulates 2, then 4, then 6.
					defenceBonus = (short)(comboHits[0] - 1 << 1);
					bonusCharge[0] += comboHits[0] - 1 << 1;
					stats[4].value += defenceBonus;
					break;

				default:
					stats[stateScripts[eIndex][i << 1]].value += stateScripts[eIndex][(i << 1) + 1];
					break;
				}
		}
	}

	final int getAttackPower(int state)
	{
		// Attack power is stats[3] plus attackBonus for subState plus an extra for the action.
		// With stats[3] 20 and subState 0, action 10 gives 20 + 10 + 4 = 34, and action 13 adds 15
		// + stats[18].
		switch (state)
		{
		case 8:
		case 9:
			return stats[3].value + attackBonus[subState] + actionOffsets[0];

		case 10:
			return stats[3].value + attackBonus[subState] + actionOffsets[2];

		case 13:
			return stats[3].value + attackBonus[subState] + 15 + stats[18].value;

		case 21:
			return stats[3].value + attackBonus[subState] + actionOffsets[4];

		case 52:
			return stats[3].value + attackBonus[subState] + actionOffsets[3];

		default:
			return stats[3].value + attackBonus[subState];
		}
	}
}
