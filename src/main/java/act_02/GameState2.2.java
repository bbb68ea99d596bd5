package act_02;

import java.util.Vector;

import organ.ButtonSwitch;
import organ.LeverSwitch;
import app.organ.OrganSwitch;
import organ.PressSwitch;
import organ.SimpleSwitch;
import app.organ.SwitchInfo;
import organ.TimedSwitch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameState2 extends Canvas implements Runnable {
	public static int sceneCounter;
	public static int bonusCount;
	private int savedCursorIndex;
	private int mapWidth;
	private int cursorX;
	private int cursorY;
	private int actionStep;
	private int actionTimer;
	private int charIndex;
	private int blinkFrame;
	public int cameraX;
	public int cameraY;
	public int animTick;
	private int cursorX2;
	private int cursorIndex;
	private int actionState;
	static int[] scores = { 0, 0, 0, 0, 0 };
	private short dialogIndex;
	private short lastMapCode = -1;
	private short nextMapCode = -1;
	private short battleSpeed;
	private short canvasWidth = 320;
	private short scaleFactor = 2;
	static short lastSceneId = -1;
	static short pendingAction = -1;
	short[] itemLevels;
	short[] coords;
	short[] mapData;
	byte direction;
	short[] cooldowns2;
	short[] enemyLevels;
	byte[] tileData;
	byte[] collisionData;
	private short battleTurn;
	short mapHeight2;
	short mapWidth2;
	private byte colorIndex;
	private byte textMode;
	private String currentText = null;
	private byte bossPoolSize = 8;
	private byte actionPhase;
	private byte nextPhase;
	private static byte currentIndex;
	byte[] collisionMap;
	byte[] colData;
	byte[] byteBuffer;
	byte[] counters = new byte[4];
	byte currentAnim = -1;
	public static byte currentPage = -1;
	private byte inputMode = -1;
	byte dialogState;
	byte hintC;
	private boolean paused3 = false;
	private boolean dirty;
	static boolean dataLoaded = false;
	static boolean flagJ;
	boolean paused = false;
	private boolean battleOver = false;
	boolean actorBusy;
	boolean hintVisible = false;
	private boolean hasSave2 = false;
	private static GameState2 instance;
	Actor[] actors;
	public Actor player;
	Actor lastPlayer;
	public PlayerActor controller;
	Walker assetLoader = new Walker();
	private Walker backupInventory = new Walker();
	Walker npc_ = new Walker();
	Walker[] dialogs = new Walker[5];
	private Boss[] enemies;
	public Monster[] npcs;
	Dialog dialog;
	private Dialog pendingDialog;
	DataTables recordStore;
	Inventory background = null;
	Effect2[] effects = new Effect2[20];
	Effect[] bullets = new Effect[60];
	Effect[] effects2 = new Effect[40];
	Hotspot[] animations;
	private Hotspot[] animList;
	GameState[] passiveSkills;
	GameState[] mapCache;
	public SwitchInfo[] switches;
	private GameData[] hitBoxPool = new GameData[20];
	GameData[] hitBoxes;
	Image[] dialogImages = new Image[2];
	Image[] backgrounds = new Image[1];
	Image[] tileImages = new Image[123];
	Image[] bgImages2;
	private static int sceneCounter2 = 0;
	private TicketGame ticketGame;
	private short[] expTable;
	static String[] labels;
	private static String saveFileName = null;
	// Pairs of first/last npc index per level
	private static byte[] actionFrames = { 0, 6, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0,
			5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5 };
	private byte shakeTimer;
	private byte scrollOffset;
	private byte questStage;
	private boolean dialogBusy;
	private boolean textDone;
	private boolean sceneFlag;
	private static byte cageIndex;
	private int[] cageCoords;
	private static byte selectIndex;
	static boolean eventFlag = false;
	private int sceneTimer;
	private static int lastSaveSlot;
	private int comboTimer;
	static boolean bonusFlag = false;
	private static int coinTimer;
	static boolean isDebug;
	private static int coinTotal;
	static int levelCounter;
	private static byte armPhase;
	private boolean busyFlag;
	private static int dropX;
	private static int dropY;
	static boolean isAutoBattle;
	static boolean isGodMode;
	static boolean hasSave;
	private static boolean dropFlag;
	static int goldReward;
	private int hitA;
	private int hitB;
	private int hitC;
	private int fleeCount;
	int battleResult;
	private int energy;
	private byte facing;
	private static int eventTimer;
	private int effectTimer;
	static boolean bossActive;
	private boolean checkpointHit;
	private static int[] markers;
	boolean bonusReady;
	private int nextScore;

	static GameState2 getInstance() {
		return instance;
	}

	/**
	 * Returns the first sprite whose alive flag is false, or null when every slot is in use. A
	 * null entry in the array throws.
	 */
	static Sprite findIdle(Sprite[] sprites) {
		for (int idx = 0; idx < sprites.length; idx++) {
			if (!sprites[idx].alive) {
				return sprites[idx];
			}
		}
		return null;
	}

	/**
	 * Rectangles are {x, y, w, h}. Edges only touching do not count as overlap, and a null
	 * rectangle never intersects.
	 */
	public static boolean intersects(int[] a, int[] b) {
		if (a != null && b != null) {
			if (a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1]) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final int[] getViewRect() {
		return new int[] { cameraX, cameraY, 240, 320 };
	}

	public final int[] getCameraRect() {
		// The view grown by 100 on every side: 240 + 2*100 = 440 wide and 320 + 2*100 = 520 high.
		return new int[] { cameraX - 100, cameraY - 100, 440, 520 };
	}

	static int[] makeRect(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}

	/**
	 * Every state change clears the text and action timers first. The new state is stored in
	 * dialogState only after the state's own setup has run.
	 */
	final void setState(byte state) {
		this.charIndex = 0;
		this.actionTimer = 0;
		switch (state) {
		case 0:
			this.lastMapCode = (short) -1;
			this.nextMapCode = (short) -1;
			break;
		case 1:
			this.canvasWidth = (short) 245;
			this.scaleFactor = (short) 1;
			break;
		case 2:
			this.cursorIndex = 0;
			DataTables.setFlag(2, true);
			break;
		case 3:
			this.player.setAction((byte) 0);
			DataTables.setFlag(3, true);
			break;
		case 4:
			if (this.dialog != null) {
				// The open dialog is parked in pendingDialog rather than dropped.
				this.pendingDialog = this.dialog;
				this.dialog = null;
			}
			this.player.setLook(currentAnim);
			break;
		case 5:
			DataTables.setFlag(5, true);
			break;
		case 7:
			DataTables.setFlag(7, true);
			this.actionPhase = (byte) 0;
			sceneCounter2 = 0;
			this.cursorIndex = 0;
			this.cursorX2 = 0;
			break;
		case 8:
			this.actionState = 0;
			this.cursorY = 0;
			this.player.setAction((byte) 0);
			break;
		case 14:
			this.player.setAction((byte) 0);
			DataTables.setFlag(14, true);
			this.ticketGame.init();
			break;
		case 15:
			this.blinkFrame = 0;
			break;
		case 18:
			// cageCoords holds x,y pairs, so cage n reads entries 2n and 2n+1.
			this.backupInventory.spawn(this.cageCoords[cageIndex << 1] + 10, this.cageCoords[(cageIndex << 1) + 1] - 10);
			setPlayerPos((byte) 18, (byte) 15);
			try {
				selectIndex = 0;
				this.cursorIndex = 0;
				this.cursorX2 = 0;
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("initSceneSelect error = ").append(e).toString());
			}
			break;
		case 19:
			DataTables.setFlag(19, true);
			break;
		case 20:
		case 21:
			this.cursorX2 = 0;
			levelCounter = 0;
			Draw.resetDisplay();
			armPhase = (byte) 0;
			System.out.println("升级");
			break;
		case 22:
			for (int idx = 0; idx < this.dialogs.length; idx++) {
				this.dialogs[idx] = new Walker();
			}
			for (int idx = 0; idx < this.dialogs.length; idx++) {
				// expTable holds one x,y pair per walker and needs at least dialogs.length * 2
				// entries.
				this.dialogs[idx].spawnRight(this.expTable[idx << 1], this.expTable[(idx << 1) + 1], 21, idx + 12, 1, 37);
			}
			this.cursorIndex = 0;
			this.cursorX2 = 0;
			armPhase = (byte) 0;
			Draw.resetDisplay();
			DataTables.setFlag(22, true);
			break;
		case 23:
			Effect2.spawnEffect(this.controller.x, this.controller.y, 1, 12, 12, 0, 0, 38);
			this.player.setAnimState(7, 1);
			System.out.println(new StringBuffer().append("Actor.tempBlood  ").append(PlayerActor.fallLimit).toString());
			// A value at or above 107 is pinned to 107. Anything lower grows by 4.
			if (PlayerActor.fallLimit >= 107) {
				PlayerActor.fallLimit = 107;
			} else {
				PlayerActor.fallLimit += 4;
			}
			this.player.setAnimTimer(0, 20);
			this.player.setAnim(0, this.player.getAnimFrame(0), 4);
			coinTimer = 0;
			bonusFlag = false;
			break;
		case 24:
			isDebug = false;
			coinTotal = 0;
			break;
		case 25:
			flagJ = false;
			break;
		default:
			break;
		}
		this.dialogState = state;
	}

	/**
	 * The first two characters of a label are letters read as numbers from 'a': "ca..." gives
	 * textMode 2 and colorIndex 0. A label starting with 'z' keeps the previous mode and colour.
	 * The two prefix characters are always cut from the returned text, so a label shorter than two
	 * characters throws.
	 */
	final String loadText(int index) {
		if ((saveFileName = labels[index]).charAt(0) != 'z') {
			this.textMode = (byte) (saveFileName.charAt(0) - 97);
			this.colorIndex = (byte) (saveFileName.charAt(1) - 97);
		}
		return saveFileName.substring(2);
	}

	/**
	 * Restarts the text display from its first character with no scroll.
	 */
	final void setSceneText(int index) {
		this.dialogIndex = (short) index;
		this.currentText = loadText(index);
		this.dialogBusy = true;
		this.shakeTimer = (byte) 0;
		this.textDone = false;
		this.blinkFrame = 0;
		this.charIndex = 0;
		this.scrollOffset = (byte) 0;
		this.questStage = (byte) 0;
	}

	final void resetAction() {
		this.actionState = 0;
	}

	/**
	 * Current and next positions are both set, so the pending position matches the new one.
	 */
	final void setPlayerPos(int x, int y) {
		Sprite sprite = this.player;
		this.player.nextX = x;
		sprite.x = x;
		Sprite sprite2 = this.player;
		this.player.nextY = y;
		sprite2.y = y;
	}

	final void setPetPos(int x, int y) {
		// The pet is drawn 20 left of and 30 above the given point.
		this.assetLoader.x = x - 20;
		this.assetLoader.y = y - 30;
		this.assetLoader.visible = true;
		System.out.println("    initPetXY..............................");
	}

	private void checkTrigger() {
		if (sceneCounter != 0 && this.blinkFrame >= 5) {
			setState((byte) 18);
			this.player.setAnim(0, this.player.getAnimFrame(0), 5);
		}
	}

	/**
	 * Rebuilds the level's switches, traps and skills, then the actors and object pools. Any
	 * exception ends the remaining steps, and the stage or step value is logged to show where.
	 */
	private void initGameplay(byte state) {
		int step = 0;
		try {
			GameState2 self = this;
			int stage = 0;
			try {
				if (self.switches != null) {
					// Switches of mode 2 from the previous level get their flag cleared before the
					// array is replaced.
					for (int k = 0; k < self.switches.length; k++) {
						if (self.switches[k].getMode() == 2) {
							self.switches[k].setFlagReady(false);
						}
					}
				}
				if (DataTables.spawnTable != null) {
					self.switches = new SwitchInfo[DataTables.spawnTable.length];
					stage = 3;
					for (int k = 0; k < DataTables.spawnTable.length; k++) {
						short kind = DataTables.spawnTable[k][3];
						stage = 4;
						switch (kind) {
						case 4:
							self.switches[k] = new TimedSwitch();
							break;
						case 8:
							self.switches[k] = new PressSwitch();
							break;
						case 9:
							self.switches[k] = new ButtonSwitch();
							break;
						case 10:
							stage = 5;
							self.switches[k] = new LeverSwitch();
							break;
						case 12:
						case 14:
						case 15:
						case 16:
						case 17:
							self.switches[k] = new SimpleSwitch();
							break;
						case 13:
							self.switches[k] = new OrganSwitch();
							break;
						// A kind not listed leaves the slot null. loadConfig then throws, and the
						// catch skips the rest of this block, including the trigger and skill
						// tables.
						default:
							break;
						}
						stage = 6;
						self.switches[k].loadConfig(k);
						stage = 7;
					}
				} else {
					self.switches = null;
				}
				stage = 1;
				GameState2 target = self;
				if (DataTables.triggerTable != null) {
					target.mapCache = new GameState[DataTables.triggerTable.length];
					for (int k = 0; k < target.mapCache.length; k++) {
						target.mapCache[k] = new GameState(k, 0);
					}
				} else {
					target.mapCache = null;
				}
				stage = 2;
				GameState2 owner = self;
				if (DataTables.skillTable != null) {
					owner.passiveSkills = new GameState[DataTables.skillTable.length];
					for (int k = 0; k < owner.passiveSkills.length; k++) {
						owner.passiveSkills[k] = new GameState(k, 100);
					}
				} else {
					owner.passiveSkills = null;
				}
			} catch (Exception e1) {
				System.out.println(new StringBuffer().append("initTrap  ex = ").append(e1).append(" bug = ").append(stage).toString());
			}
			initActors(state);
			step = 1;
			initSprites();
			int phaseIndex = 2;
			step = 3;
			initFrames();
			initObjects();
			initHelpers();
			step = 4;
			initOtherInfo(state);
			DataTables.resetTables();
			step = 5;
			DataTables.bindPlayer(this.player);
			step = 6;
			DataTables.bindNpc(this.player);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initGameing error =  ").append(e).append(" debug = ").append(step).toString());
		}
	}

	final void reloadInfo() {
		int step = 0;
		try {
			step = 1;
			this.battleTurn = 0;
			this.blinkFrame = 0;
			this.cursorX = 0;
			if (this.enemies != null) {
				// Bosses killed in this attempt come back to life.
				for (int idx = 0; idx < this.enemies.length; idx++) {
					if (this.enemies[idx] != null) {
						if (this.enemies[idx].dead) {
							this.enemies[idx].dead = false;
						}
					}
				}
			}
			this.hintVisible = false;
			// A flag value of 2 is kept; any other value is reset to -1.
			if (Draw.flags[currentIndex] != 2) {
				Draw.flags[currentIndex] = -1;
			}
			return;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("afreshInfor error  = ").append(e).append(" debug =  ").append(step).toString());
		}
	}

	private void initOtherInfo(int sceneId) {
		int step = 0;
		try {
			this.paused3 = false;
			// Only scene 3 marks the data as loaded.
			dataLoaded = sceneId == 3;
			GameState.hasEvent = false;
			eventFlag = false;
			this.paused = false;
			this.battleOver = false;
			this.checkpointHit = false;
			PlayerActor.demoScript = null;
			isGodMode = false;
			isAutoBattle = false;
			hasSave = false;
			dropFlag = false;
			this.busyFlag = false;
			Draw.shakeOn = false;
			bossActive = false;
			Draw.shakeAmount = 20;
			dropX = 0;
			dropY = 0;
			goldReward = 0;
			this.lastMapCode = -1;
			this.nextMapCode = -1;
			lastSceneId = -1;
			pendingAction = -1;
			this.battleTurn = 0;
			currentIndex = 0;
			this.effectTimer = 0;
			this.comboTimer = 0;
			this.actionState = 0;
			coinTimer = 0;
			coinTotal = 0;
			this.battleResult = 0;
			this.hitA = 0;
			this.sceneTimer = 0;
			this.hitA = 0;
			this.hitB = 0;
			this.hitC = 0;
			this.fleeCount = 0;
			this.battleResult = 0;
			Draw.fadeLevel = 0;
			this.mapWidth = 0;
			this.cursorX = 0;
			this.player.setSwitchInfo((SwitchInfo) null);
			step = 1;
			if (Draw.flags[currentIndex] != 2) {
				Draw.flags[currentIndex] = -1;
			}
			step = 2;
			if (this.cooldowns2 != null) {
				for (int idx = 0; idx < this.cooldowns2.length; idx++) {
					this.cooldowns2[idx] = 0;
				}
			}
			step = 3;
			for (int idx = 0; idx < this.counters.length; idx++) {
				this.counters[idx] = 0;
			}
			GameState2 self = this;
			for (int idx = 0; idx < markers.length; idx++) {
				markers[idx] = 0;
			}
			self.bonusReady = false;
			lastSaveSlot = 0;
			self.nextScore = 0;
			// This clears the target of the previous player before lastPlayer is pointed at the
			// current one, so lastPlayer must already be set.
			this.lastPlayer.targetIndex = -1;
			step = 4;
			this.lastPlayer = self.player;
			try {
				// The camera leads the player by battleSpeed. Facing 1 puts the camera at x + 160
				// - 240 = x - 80, so the player shows 80 px from the left edge. Otherwise the
				// camera is at x - 160.
				self.battleSpeed = (short) 160;
				if (self.lastPlayer.dir == 1) {
					self.cameraX = self.lastPlayer.x + self.battleSpeed - 240;
				} else {
					self.cameraX = self.lastPlayer.x - self.battleSpeed;
				}
				if (self.cameraX < 0) {
					self.cameraX = 0;
				}
				// Map sizes are in 16-pixel tiles: a 30-tile-wide map is 480 px, so cameraX stops
				// at 240.
				if (self.cameraX + 240 > self.mapWidth2 << 4) {
					self.cameraX = (self.mapWidth2 << 4) - 240;
				}
				self.cameraY = self.lastPlayer.y - 120;
				if (self.cameraY < 0) {
					self.cameraY = 0;
				}
				if (self.cameraY > (self.mapHeight2 << 4) - 320) {
					self.cameraY = (self.mapHeight2 << 4) - 320;
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("get poss ex ").append(e).toString());
			}
			step = 5;
			int sceneKind = sceneId;
			if (self.npc_.visible) {
				self.npc_.visible = false;
			}
			self.counters[3] = 1;
			// This overrides the zero set above, so the scene always starts at fade level 255.
			Draw.fadeLevel = 255;
			System.out.println(new StringBuffer().append("=================================>newSp  ").append(sceneKind).toString());
			switch (sceneKind) {
			case 0:
				if (!self.background.hasEntry(Inventory.currentLevel())) {
					self.currentAnim = Draw.lookupA[Inventory.currentLevel()];
				}
				if (!self.background.hasFlag(0)) {
					self.currentAnim = (byte) 11;
				}
				if (self.background.hasFlag(4)) {
					self.npcs[1].visible = true;
				} else {
					self.npcs[1].visible = false;
				}
				if (self.background.hasFlag(2)) {
					self.npcs[0].x = 645;
					self.npcs[0].y = 240;
				}
				if (Inventory.layoutFlags[13] == 1 && Inventory.layoutFlags[14] != 1) {
					self.npcs[1].alive = false;
				}
				if (Inventory.layoutFlags[14] == 1) {
					self.npcs[1].alive = true;
				}
				if (!self.background.hasFlag(0)) {
				}
				break;
			case 1:
				// Falls through to default and also takes currentAnim from lookupB.
				self.dirty = false;
			default:
				self.currentAnim = Draw.lookupB[sceneKind];
				break;
			case 2:
				Draw.counterTable[14] = 0;
				break;
			case 3:
				self.currentAnim = Draw.lookupB[sceneKind];
				self.cameraX = self.player.x + 160 - 240;
				break;
			case 12:
				switch (Inventory.currentLevel()) {
				case 11:
					self.currentAnim = (byte) 8;
					break;
				default:
					break;
				}
				break;
			case 20:
				switch (Inventory.currentLevel()) {
				case 6:
					self.currentAnim = (byte) 5;
					break;
				case 9:
					self.currentAnim = (byte) 7;
					break;
				default:
					break;
				}
				break;
			case 25:
				switch (Inventory.currentLevel()) {
				case 4:
					self.currentAnim = (byte) 3;
					break;
				default:
					break;
				}
				break;
			}
			// This checks currentPage, not the sceneId passed in.
			if (currentPage == 25 || currentPage == 20 || currentPage == 12 || currentPage == 16) {
				bossActive = true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initotherinfo  e  = ").append(e).append(" bug = ").append(step).toString());
		}
	}

	final void initRollMap(int index) {
		int step = 0;
		try {
			step = 1;
			// Each mapProperties row holds groups of 7 columns: 0-6 mapData, 7-13 byteBuffer,
			// 14-20 coords, 21-27 enemyLevels, 28-34 tileData. More than 7 background layers would
			// read into the next group.
			for (int idx = 0; idx < this.bgImages2.length; idx++) {
				step = 1;
				this.byteBuffer[idx] = (byte) mapProperties[index][idx + 7];
				step = 2;
				this.coords[idx] = mapProperties[index][idx + 14];
				step = 3;
				this.enemyLevels[idx] = mapProperties[index][idx + 21];
				step = 4;
				this.tileData[idx] = (byte) mapProperties[index][idx + 28];
				step = 5;
				this.mapData[idx] = mapProperties[index][idx];
				step = 6;
				this.itemLevels[idx] = (short) this.bgImages2[idx].getWidth();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initRollMap error  ").append(e).append(" debug ").append(step).toString());
		}
	}

	/**
	 * Builds the actor list in order: the level's route boss if any, then one boss per pet entry,
	 * then the controller last.
	 */
	private void initActors(int mode) {
		Vector actorList = new Vector();
		int step = 0;
		try {
			step = 1;
			GameState2 self = this;
			int innerStep = 0;
			try {
				innerStep = 1;
				self.resetFocus();
				innerStep = 2;
				// Spawn point is packed: x in bits 21-31, y in bits 10-20, direction in bit 0
				self.player.x = self.player.nextX = (DataTables.petCodes[self.inputMode] >> 21) & 2047;
				self.player.y = self.player.nextY = (DataTables.petCodes[self.inputMode] >> 10) & 2047;
				self.player.setActionDir((byte) 0, (byte) (DataTables.petCodes[self.inputMode] & 1));
				innerStep = 3;
				if (currentPage == 3) {
					innerStep = 6;
					self.player.stage = 18;
					self.player.setAction((byte) 0);
				} else {
					self.player.stage = 0;
					innerStep = 5;
					self.player.setAction((byte) 0);
				}
				innerStep = 4;
				System.out.println(new StringBuffer().append("----------------->pet.isLive=  ").append(self.assetLoader.active).toString());
				if (self.hasSave2 && self.assetLoader.active) {
					// Mode 1 puts the pet 20 left of the player, any other mode 20 right.
					// setPetPos then shifts it another 20 left and 30 up, so with mode 1 and the
					// player at (200, 100) the pet ends at (160, 40).
					self.assetLoader.spawnRight(self.player.x - (self.player.mode == 1 ? 20 : -20), self.player.y - 30, 21, self.assetLoader.frameDir, 1, 37);
				}
				if (self.assetLoader.active) {
					self.setPetPos(self.player.x - (self.player.mode == 1 ? 20 : -20), self.player.y - 30);
				}
				innerStep = 5;
				self.player.visible = true;
				self.actorBusy = false;
				self.player.hitFlag = 0;
				self.actionStep = 0;
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("initPlayer = ").append(e).append(",debug  = ").append(innerStep).toString());
			}
			step = 2;
			if (DataTables.routeTable != null) {
				Boss.activeCount = 0;
				int levelId = Inventory.currentLevel();
				if (self.switches != null) {
					for (int idx = 0; idx < self.switches.length; idx++) {
						// Switches at offset 14, layer 12 stay hidden unless the route boss below
						// is spawned for this mode.
						if (self.switches[idx].getOffset() == 14 && self.switches[idx].getLayer() == 12) {
							self.switches[idx].setHidden(true);
						}
					}
				}
				// A route row of length 1 means the level has no boss.
				if (self.background.hasEntry(levelId) && DataTables.routeTable[levelId].length != 1 && mode == DataTables.routeTable[levelId][5]) {
					actorList.addElement(new Boss(1, levelId, 0));
					if (self.switches != null) {
						for (int idx = 0; idx < self.switches.length; idx++) {
							System.out.println(new StringBuffer().append("     j  = ").append(idx).toString());
							if (self.switches[idx].getOffset() == 14 && self.switches[idx].getLayer() == 12) {
								self.switches[idx].setHidden(false);
							}
						}
					}
				}
			}
			step = 3;
			if (DataTables.petTable != null) {
				for (int idx = 0; idx < DataTables.petTable.length; idx++) {
					actorList.addElement(new Boss(2, idx, 0));
				}
			}
			if (mode == 0) {
				if (DataTables.npcTable != null) {
					// Levels of type 1 use the next level's npc range. actionFrames holds 19
					// pairs, so the level index used must stay at or below 18.
					if (Inventory.levelType(Inventory.currentLevel()) == 1) {
						initWindow(actionFrames[(Inventory.currentLevel() + 1) << 1], actionFrames[((Inventory.currentLevel() + 1) << 1) + 1]);
					} else {
						initWindow(actionFrames[Inventory.currentLevel() << 1], actionFrames[(Inventory.currentLevel() << 1) + 1]);
					}
				}
			} else if (DataTables.npcTable != null) {
				self.npcs = new Monster[DataTables.npcTable.length];
				for (int idx = 0; idx < self.npcs.length; idx++) {
					self.npcs[idx] = new Monster(idx);
				}
			} else {
				self.npcs = null;
			}
			step = 4;
			short[][][] shopData;
			if ((shopData = DataTables.shopTable) != null) {
				// The boss pool is rebuilt only when the shop table exists, always with
				// bossPoolSize (8) empty slots.
				self.enemies = new Boss[self.bossPoolSize];
				for (int idx = 0; idx < self.enemies.length; idx++) {
					if (self.enemies[idx] == null) {
						self.enemies[idx] = new Boss();
					}
				}
			}
			step = 5;
			actorList.addElement(self.controller);
			step = 6;
			self.actors = new Actor[actorList.size()];
			for (int idx = 0; idx < self.actors.length; idx++) {
				self.actors[idx] = (Actor) actorList.elementAt(idx);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" init actor ex = ").append(e).append(" bug = ").append(step).toString());
		}
	}

	/**
	 * The range is inclusive: from 0 to 5 gives 6 monsters with ids 0 to 5. A range with to < from
	 * - 1 throws on the negative array size.
	 */
	public final void initWindow(int from, int to) {
		this.npcs = new Monster[(to - from) + 1];
		for (int idx = from; idx < to + 1; idx++) {
			this.npcs[idx - from] = new Monster(idx);
		}
	}

	private void initSprites() {
		if (DataTables.objectTable != null) {
			this.animations = new Hotspot[DataTables.objectTable.length];
			for (int idx = 0; idx < this.animations.length; idx++) {
				this.animations[idx] = new Hotspot(idx, 2);
			}
		} else {
			this.animations = null;
		}
		if (DataTables.effectTable != null) {
			this.animList = new Hotspot[DataTables.effectTable.length];
			for (int idx = 0; idx < this.animList.length; idx++) {
				this.animList[idx] = new Hotspot(idx, 3);
			}
		} else {
			this.animList = null;
		}
		if (DataTables.hitTable != null) {
			this.hitBoxes = new GameData[DataTables.hitTable.length];
			for (int idx = 0; idx < this.hitBoxes.length; idx++) {
				this.hitBoxes[idx] = new GameData();
				// Each hit box takes the first three columns of its hitTable row.
				this.hitBoxes[idx].setBounds(DataTables.hitTable[idx][0], DataTables.hitTable[idx][1], DataTables.hitTable[idx][2], 2);
			}
		} else {
			this.hitBoxes = null;
		}
	}

	private void initFrames() {
		for (int idx = 0; idx < this.bullets.length; idx++) {
			this.bullets[idx] = new Effect();
		}
		for (int idx = 0; idx < this.effects2.length; idx++) {
			this.effects2[idx] = new Effect();
		}
		for (int idx = 0; idx < this.effects.length; idx++) {
			// This uses the existing Effect2 objects; initObjects replaces them right after.
			this.effects[idx].alive = false;
		}
	}

	private void initObjects() {
		for (int idx = 0; idx < this.effects.length; idx++) {
			this.effects[idx] = new Effect2();
		}
	}

	private void initHelpers() {
		for (int idx = 0; idx < this.hitBoxPool.length; idx++) {
			this.hitBoxPool[idx] = new GameData();
		}
	}

	private void onStateChange(byte state, byte phase) {
		// State 16 keeps the running text and action timers.
		if (state != 16) {
			this.blinkFrame = 0;
			this.charIndex = 0;
			this.actionTimer = 0;
		}
		eventTimer = 0;
		switch (state) {
		case 0:
			recordStore.toggleFlag(0, true);
			DataTables.clearFlags();
			break;
		case 2:
			recordStore.toggleFlag(2, true);
			this.counters[0] = (byte) 1;
			Draw.fadeLevel = 255;
			break;
		case 3:
			this.cursorIndex = 0;
			this.sceneFlag = false;
			this.cameraX = 0;
			recordStore.toggleFlag(3, true);
			// This restores the cursor saved when entering states 4 to 7.
			this.cursorIndex = this.savedCursorIndex;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			this.savedCursorIndex = this.cursorIndex;
			this.cursorX2 = 0;
			this.cursorIndex = 0;
			this.canvasWidth = (short) 320;
			break;
		case 10:
			this.canvasWidth = (short) 260;
			this.scaleFactor = (short) 1;
			recordStore.toggleFlag(10, true);
			break;
		case 15:
			this.actionTimer = 9;
			this.energy = 0;
			this.facing = (byte) Draw.randomInt(DataTables.rewardTable.length);
			recordStore.toggleFlag(15, true);
			break;
		case 18:
			this.nextPhase = phase;
			break;
		default:
			break;
		}
		this.hintC = state;
	}

	/**
	 * MIDP calls this when the canvas leaves the screen; input is reset here.
	 */
	public final void hideNotify() {
		resetInput();
	}
}
