package act_02;

import app.organ.SwitchInfo;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState2 extends Canvas implements Runnable {
   private byte frameDelay = 5;
   public static int sceneCounter;
   private static int heldKeys;
   public static int lastRawKey;
   public static int battleIndex;
   private int cameraX;
   private int cameraY;
   private int mapWidth;
   private int mapHeight;
   private int cursorX;
   private int cursorY;
   private int actionStep;
   private int actionTimer;
   private int charIndex;
   private int heroMp;
   private int blinkFrame;
   public int cameraX2;
   public int cameraY2;
   public int animTick3;
   public int exp;
   private int cursorX2;
   private int cursorIndex;
   private int actionTimer2;
   private int actionState;
   /**
    * Five slots, like levels, slotIds, dialogs, dialogResult and doorOpen.
    */
   static int[] scores = new int[]{0, 0, 0, 0, 0};
   private short dialogIndex;
   /**
    * lastMapCode, nextMapCode, currentAnim, attackerIndex, currentPage and inputMode start at -1,
    * which is outside any array index.
    */
   private short lastMapCode = -1;
   private short nextMapCode = -1;
   private short battleSpeed;
   private short canvasWidth = 320;
   private short scaleFactor = 2;
   private short shakeOffset;
   static short lastSceneId = -1;
   static short pendingAction = -1;
   short[] itemLevels;
   short[] coords;
   short[] mapData;
   private int scrollX = 0;
   private int bgOffsetA;
   private int bgOffsetB = 240;
   private int frameIndex = 0;
   byte direction;
   short[] cooldowns2;
   short[] enemyLevels;
   byte[] tileData;
   byte[] collisionData;
   private short battleTurn;
   short mapHeight2;
   short mapWidth2;
   private byte colorIndex;
   private byte subCursor;
   private String currentText = null;
   private byte messageTimer;
   private byte fadeLevel;
   private byte lastInput = -1;
   private byte weather;
   private byte chapter;
   private byte saveSlot = 0;
   private byte difficulty = 0;
   private byte fontSize = 8;
   private byte actionPhase;
   private byte nextPhase;
   private static byte menuMode;
   static byte flagByte;
   private static byte currentIndex;
   byte[][] tileMap;
   byte[] collisionMap;
   byte[] colData;
   byte[] byteBuffer;
   byte[] counters = new byte[4];
   byte currentAnim = -1;
   byte attackerIndex = -1;
   public static byte currentPage = -1;
   private byte inputMode = -1;
   byte dialogState;
   byte critCount;
   byte hintCount;
   private boolean paused2 = false;
   private boolean paused3 = false;
   private boolean keyPending = true;
   public boolean active = true;
   private boolean dirty;
   static boolean dataLoaded = false;
   static boolean fastLoading = false;
   static boolean globalFlag;
   boolean paused = false;
   private boolean battleOver = false;
   boolean canEscape = false;
   boolean actorBusy;
   boolean hintVisible = false;
   private boolean hasSave2 = false;
   static Font font;
   private static GameState2 instance;
   Actor[] actors;
   public Actor player;
   Actor secondaryActor;
   public PlayerActor controller;
   Walker assetLoader = new Walker();
   private Walker backupInventory = new Walker();
   Walker helper = new Walker();
   Walker[] dialogs = new Walker[5];
   private Monster[] enemies;
   public Npc[] npcs;
   Draw painter;
   Dialog dialog;
   private Dialog pendingDialog;
   DataTables recordStore;
   Inventory background = null;
   /**
    * The effect, bullet, effect2 and hit-box pools have a fixed size set here. Their slots start
    * as null.
    */
   Effect2[] effects = new Effect2[20];
   Effect[] bullets = new Effect[60];
   Effect[] effects2 = new Effect[40];
   Hotspot[] animations;
   private Hotspot[] animList;
   GameState[] buildings;
   GameState[] passiveSkills;
   public SwitchInfo[] sprites;
   private GameData[] hitBoxPool = new GameData[20];
   GameData[] hitBoxes;
   Image[] dialogImages = new Image[2];
   Image[] backgrounds = new Image[1];
   Image[] buttonImages = new Image[8];
   Image[] cursorImages = new Image[1];
   Image[] bgImages = new Image[1];
   Image[] tileImages = new Image[123];
   Image[] frameImages = new Image[9];
   Image[] monsterImages = new Image[50];
   Image[] images = new Image[22];
   Image[] imgStage = new Image[7];
   Image[] effectImages = new Image[15];
   Image[] imgButton = new Image[14];
   Image[] bgImages2;
   Image[] gemImages = new Image[3];
   Image[] buffImages = new Image[9];
   Image[] imgSlot = new Image[10];
   Image background2;
   private static int sceneCounter2 = 0;
   private boolean isPlayingBgm;
   private boolean isFighting;
   public byte[][] levelTable;
   /**
    * All fourteen values fit in 24 bits. For example 16711680 is 0xFF0000. Indexes 4–5 and 11–13
    * repeat the same values.
    */
   private static int[] colorPalette = new int[]{10079487, 16737792, 8421376, 13434828, 16751052, 16751052, 16711680, 14588035, 3368703, 8388608, 16777011, 14060376, 14060376, 14060376};
   /**
    * Only the top byte of each 24-bit value is non-zero. It climbs from 0x2F0000 to 0xFF0000 at
    * index 8, falls back to 0x2F0000, and the last entry is 0.
    */
   private static int[] barColors = new int[]{3080192, 4653056, 6225920, 7798784, 11468800, 13041664, 14614528, 16187392, 16711680, 16187392, 16187392, 14614528, 13041664, 11468800, 7798784, 6225920, 4653056, 3080192, 0};
   private static String[] roleNames = new String[]{"\u6d85\u666e\u58a8\u62c9\uff1a", "\u8bfa\u745e\u65af\uff1a", "\u6b66\u5668\u5e08\uff1a", "\u94e0\u7532\u5e08\uff1a", "\u6d77\u795e\u517d\uff1a", "\u6811\u67af\u517d\uff1a", "\u5fd2\u7ef4\u7eb3\uff1a", "\u7231\u795e\u517d\uff1a", "\u592a\u9633\u795e\u517d\uff1a", "\u7761\u795e\u517d\uff1a", "\u51a5\u540e\uff1a", "\u6b27\u82e5\u62c9\uff1a", "\u6e38\u620f\u738b\uff1a", "\u88c5\u5907\u5546\u4eba\uff1a", "\u5ba0\u7269\u5546\u4eba\uff1a"};
   private boolean initialized;
   private InputHandler hud;
   private short[] expTable;
   static String[] labels;
   private static String saveFileName = null;
   /**
    * Ten rows of 35 shorts, where -1 appears only at certain columns. Rows 0, 5 and 7 are
    * identical.
    */
   private static short[][] mapProperties = new short[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 128, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 138, 0, 50, 0, 0, 70, 2, 4, 0, 2, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0, -1, 0, 0, 0}, {0, 55, -1, -1, -1, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0}};
   /**
    * The 38 entries alternate 0 with a count. Only the first pair uses 6; every other pair uses 5.
    */
   private static byte[] actionFrames = new byte[]{0, 6, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5};
   private int chosenIndex;
   public static boolean debugView = false;
   private int commandIndex;
   private byte shakeTimer;
   private byte scrollOffset;
   private byte questStage;
   private boolean dialogBusy;
   private boolean textDone;
   byte dialogMode;
   private boolean confirmPending;
   private byte fadeStep;
   /**
    * Five rows of three, where the first value of each row equals its row index, 0 to 4.
    */
   static byte[][] buttonLayout = new byte[][]{{0, 4, 5}, {1, 3, 5}, {2, 1, 80}, {3, 0, 30}, {4, 19, 1}};
   public byte[] levels;
   private boolean fightMode;
   static short[] cooldowns = new short[6];
   private static byte cageIndex;
   private int elapsedTicks;
   private byte[][] pathTable;
   private int[] cageCoords;
   private byte[][] cageData;
   private static byte dialogKind;
   private static byte lastNode = 0;
   private static int subSceneIndex;
   private int[] levelStars;
   private byte blinkCounter;
   boolean blinking;
   private byte animTick;
   private int fallTick;
   private int killCount;
   static byte musicIndex;
   static boolean isSoundEnabled = false;
   private static short[] panelSizes = new short[]{432, 1744};
   private int sceneTimer;
   static int[] slotIds = new int[5];
   private static int lastSaveSlot;
   private int nextScore;
   private int dropChance;
   private int dropItemId;
   private int animTick2;
   static boolean bonusFlag = false;
   private static int coinTimer;
   static byte[] doorOpen;
   private static int attackTimer;
   static boolean isDebug;
   private static int coinTotal;
   private String[] hintTexts;
   private String[][] petNames;
   private short[] monsterHp;
   private short[] monsterAttack;
   private short[][] iconRects;
   private int barHeight;
   static int[] itemCounts;
   static boolean[] armFlags;
   static int levelCounter;
   private static int armBarWidth;
   private static int armValue;
   private static int bossAttack;
   private static int armTarget;
   private static short armThreshold;
   private static byte armPhase;
   private static String[] messages;
   private static String[] armTexts;
   static int[] pixelBuffer;
   static boolean allowSkip;
   private long[] frameTimes;
   private static String[] musicNames;
   private boolean bossReady;
   private int frameTick;
   private int[] hitTimers;
   private int cooldown;
   private static int lastTickMs;
   private static byte[] waveOffsets;
   private static byte[] waveSteps;
   private static String[] bonusTexts;
   private static String[] tipTexts;
   private static int dropX;
   private static int dropY;
   static boolean isAutoBattle;
   static boolean isGodMode;
   static boolean hasSave;
   private static boolean dropFlag;
   static byte[] dialogResult;
   static int goldReward;
   private int hitA;
   private int hitB;
   private int hitC;
   private int fleeCount;
   int battleResult;
   private static int menuSelection;
   private static String[] mainMenuItems;
   private int lastSkillIndex;
   private int[][] damageTable;
   private int[] stageProgress;
   private static String[] statNames;
   static final byte[] levelUpThresholds;
   private int lastFrameTick;
   private int energy;
   private byte facing;
   private int columnsPerPage;
   private static int eventTimer;
   private final byte[] jumpTable;
   private final short[][] mapAnimations;
   private final short[][] hitBoxes2;
   private int idleTicks;
   private static final String[] menuTitles;
   private static final byte[] bonusTable;
   private static short[][] bgFrames;
   private int effectTimer;
   static int mapIndexPrev;
   static short barStart;
   static short barPending;
   static short barEnd;
   private static int barTick;
   static byte state;
   static byte subState;
   private short[] barThresholds;
   static boolean bossActive;
   private boolean checkpointHit;
   boolean autoMoved;
   private int autoDirection;
   private int hitCount;
   private static int[] colorStops;
   static byte[] cooldownFlags;
   boolean isRunning;
   private int extraTimer;
   private static int lastSlot;
   private long[] frameTimes2;

   GameState2() {
      short[] bounds = new short[]{0, 320};
      // Five rows of three, each row ascending.
      this.levelTable = new byte[][]{{5, 12, 18}, {10, 18, 25}, {15, 23, 30}, {20, 30, 40}, {25, 40, 50}};
      this.expTable = new short[]{78, 98, 129, 132, 111, 183, 55, 186, 29, 137};
      this.commandIndex = -1;
      this.scrollOffset = 0;
      this.dialogBusy = false;
      this.textDone = false;
      this.levels = new byte[]{0, 0, 0, 0, 0};
      // Both the first and second columns are permutations of 0 to 9. Every row repeats its first
      // two values as its last two.
      this.pathTable = new byte[][]{{4, 1, 4, 1}, {0, 8, 0, 8}, {7, 3, 7, 3}, {2, 4, 2, 4}, {3, 0, 3, 0}, {8, 9, 8, 9}, {9, 7, 9, 7}, {6, 2, 6, 2}, {1, 5, 1, 5}, {5, 6, 5, 6}};
      // This holds 20 values, twice the ten rows of cageData and pathTable.
      this.cageCoords = new int[]{106, 106, 157, 220, 66, 100, 27, 168, 41, 228, 203, 109, 56, 44, 10, 68, 209, 183, 142, 82};
      this.cageData = new byte[][]{{0}, {1, 2, 3, 4}, {24, 25}, {5, 6, 7, 8}, {17, 18, 19, 20}, {7, 23, 22}, {8, 9, 10, 11, 12}, {11, 9, 10, 11, 12}, {13, 23, 22}, {13, 14, 15, 16}};
      this.levelStars = new int[]{0, 0, 0, 0};
      this.blinkCounter = 0;
      this.blinking = false;
      this.fallTick = 0;
      this.killCount = 0;
      this.dropChance = 0;
      this.dropItemId = 0;
      this.animTick2 = 0;
      this.hintTexts = new String[]{"\u795e\u517d", "\u6309\u201c5\u201d\u952e", "\u7b49  \u7ea7 :", "\u9b42:"};
      this.petNames = new String[][]{{"\u795e\u4f7f\u517d", "\u589e\u52a0\u9632\u5fa1\u529b"}, {"\u795e\u5b65\u517d", "\u589e\u52a0\u4e3b\u89d2\u653b\u51fb\u529b"}, {"\u795e\u6218\u517d", "\u589e\u52a0\u4e3b\u89d2\u56de\u9b54\u901f\u5ea6"}, {"\u795e\u9aa8\u517d", "\u589e\u52a0\u4e3b\u89d2\u751f\u547d\u503c"}, {"\u795e\u51cc\u517d", "\u589e\u52a0\u654c\u4eba\u6389\u9b42\u6570\u91cf"}};
      this.monsterHp = new short[]{60, 66, 106, 100, 88, 153, 32, 154, 14, 100};
      this.monsterAttack = new short[]{70, 111, 81, 123, 76, 133, 58, 134, 61, 123};
      // Read as x, y, width, height, the five rects tile one strip with no gaps in the order 0, 4,
      // 1, 3, 2. For example 0+23=23, 23+21=44, 44+20=64, 64+22=86, and 86+26=112.
      this.iconRects = new short[][]{{0, 0, 23, 21}, {44, 0, 20, 21}, {86, 0, 26, 21}, {64, 0, 22, 21}, {23, 0, 21, 21}};
      this.barHeight = 0;
      new Effect2();
      this.frameTimes = new long[10];
      this.frameTick = 0;
      this.hitA = 0;
      this.hitB = 0;
      this.hitC = 0;
      this.battleResult = 0;
      this.lastSkillIndex = 0;
      // Rows 1 and 2 are identical, and each is ten times row 0.
      this.damageTable = new int[][]{{100, 160, 240, 320, 400}, {1000, 1600, 2400, 3200, 4000}, {1000, 1600, 2400, 3200, 4000}};
      this.stageProgress = new int[]{0, 0, 0};
      this.columnsPerPage = 8;
      // Entry i equals min(max(i - 10, 0), 33). Indexes 0 to 10 give 0, index 11 gives 1, and
      // every index from 43 to 53 gives 33.
      this.jumpTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
      // Every row's length is a multiple of four, so rows are read in groups of four values. Rows
      // 4 and 8 use 300 in place of coordinates.
      this.mapAnimations = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91}, {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73}, {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73}, {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70}, {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79}, {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70}, {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80}, {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70}, {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88}};
      // All eight boxes start at 0, 0. The first and last entries are equal.
      this.hitBoxes2 = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46}, {0, 0, 46, 46}, {0, 0, 47, 30}, {0, 0, 48, 72}, {0, 0, 51, 60}};
      String[] aboutLines = new String[]{"\u6e38\u620f\u540d\u79f0\uff1a", "\u6218\u795e\u5951\u7ea6-\u5b87\u77f3\u4e4b\u4e89", "\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8", "\u63d0\u4f9b\u5546\uff1a\u6837\u672c\u4f01\u4e1a", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000", "\u5ba2\u670d\u4fe1\u7bb1\uff1a", "service@publisher.example", "\u516c\u53f8\u7f51\u7ad9\uff1a", "\n\nwap.publisher.example"};
      // Nine values in three groups, each group ascending: 10/100/1000, 42/60/72, and 5/15/21.
      this.barThresholds = new short[]{10, 100, 1000, 42, 60, 72, 5, 15, 21};
      this.checkpointHit = false;
      this.autoMoved = false;
      this.hitCount = 0;
      this.isRunning = false;
      this.frameTimes2 = new long[10];
      // Full-screen mode is set first, so Inventory and InputHandler are built against the whole
      // drawable area. In MIDP the canvas size can change when this mode is switched.
      this.setFullScreenMode(true);
      // instance is assigned before any collaborator is created. A second construction would
      // replace the object this static refers to.
      instance = this;
      this.painter = new Draw();
      this.recordStore = new DataTables();
      this.background = new Inventory(this);
      this.hud = new InputHandler(this);
      GameState2 self = instance;
      Draw drawer = this.painter;
      DataTables tables = this.recordStore;
      Draw drawerRef = drawer;
      GameState2 selfRef = self;
      // Sprite's static fields take this instance, painter and tables here, before onStateChange
      // and before the thread starts, so the first frame never sees them unset.
      Sprite.gameState = self;
      Sprite.draw = drawerRef;
      Sprite.tables = tables;
      // In MIDP, 0, 0 and 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
      font = Font.getFont(0, 0, 8);
      sceneCounter = 0;
      this.onStateChange((byte)0, (byte)0);
      (new Thread(this)).start();
      DataTables.init();
      this.recordStore.load(true);
      this.initialized = true;
   }

   static {
      String[] petList = new String[]{"\u767d\u9e3d", "\u5927\u9ec4\u8702", "\u7ae0\u9c7c", "\u8759\u8760", "\u5929\u4f7f", "\u7c89\u8272\u8089\u4e38"};
      String[] petDescriptions = new String[]{"\u8c61\u5f81\u7740\u548c\u5e73\u7684\u767d\u9e3d&\u589e\u52a0\u9632\u5fa1\u529b&", "\u5e76\u80a9\u4f5c\u6218\u7684\u597d\u5e2e\u624b&\u589e\u52a0\u653b\u51fb\u529b&", "\u751f\u5728\u6df1\u6d77\u7684\u9ec4\u8272\u602a\u7269&\u589e\u52a0\u9b54\u6cd5\u7684\u589e\u957f\u901f\u5ea6&", "\u5438\u8840\u7684\u5b9e\u4e60\u9b54\u6cd5\u5e08&\u589e\u52a0\u751f\u547d\u503c&", "\u8bef\u5165\u51e1\u5c18\u7684\u5c0f\u5929\u4f7f&\u589e\u52a0\u654c\u4eba\u6389\u843d\u7ecf\u9a8c\u503c&", "\u4f34\u968f\u5947\u5f02\u5149\u8292\u7684\u751f\u7269&\u589e\u52a0\u526f\u6b66\u5668\u653b\u51fb\u529b&"};
      // Only the first of the five entries starts as 1.
      doorOpen = new byte[]{1, 0, 0, 0, 0};
      itemCounts = new int[4];
      armFlags = new boolean[4];
      armThreshold = 170;
      messages = new String[]{"\u6218\u573a\u4e4b\u5203"};
      armTexts = new String[]{"\u6731\u96c0\u94e0\u7532"};
      // 76800 = 320 × 240, matching canvasWidth and the 240 that bgOffsetB starts at.
      pixelBuffer = new int[76800];
      musicNames = new String[]{"\u97f3\u4e50\u5f00\u542f", "\u97f3\u4e50\u5173\u95ed"};
      // Nine steps rising from -2 to 2 and back. Both ends are -2, so -2 appears twice in a row
      // when the table wraps.
      waveOffsets = new byte[]{-2, -1, 0, 1, 2, 1, 0, -1, -2};
      // Goes 0, 1, 2, 1, so a wrap back to 0 repeats no endpoint.
      waveSteps = new byte[]{0, 1, 2, 1};
      bonusTexts = new String[]{"\u624b\u96f7+50", "\u56de\u65cb\u9556+50", "\u98de\u5200+50", "\u8840\u503c+50"};
      tipTexts = new String[]{"\u8bf7\u4e0e\u6d85\u666e\u58a8\u62c9\u5bf9\u8bdd\u5b8c\u6210\u4efb\u52a1", "\u8bf7\u4e0e\u53f3\u4e0a\u89d2\u7684\u5ba0\u7269\u5e08\u5bf9\u8bdd", "\u8bf7\u5728\u5730\u56fe\u53f3\u8fb9\u7684\u4f20\u9001\u95e8\u51fa\u57ce", "\u8bf7\u4e0e\u6d85\u666e\u58a8\u62c9\u5bf9\u8bdd\u63a5\u53d7\u4efb\u52a1", "\u56de\u590d\u8840\u503c\u548c\u9b54\u6cd5\u6210\u529f\uff01", "\u5ba0\u7269\u529f\u80fd\u6ca1\u6709\u5f00\u542f\uff01", "\u8be5\u573a\u666f\u6ca1\u6709\u5f00\u542f\uff01"};
      dialogResult = new byte[5];
      menuSelection = 0;
      mainMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u57ce", "\u7ed3\u675f\u6e38\u620f"};
      statNames = new String[]{"\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u9b54\u6cd5", "\u653b\u51fb", "\u9632\u5fa1"};
      // Six ascending values from 8 to 25.
      levelUpThresholds = new byte[]{8, 12, 16, 20, 22, 25};
      byte[] thresholdSteps = new byte[]{12, 16, 20, 22, 25};
      byte[] indexOffsets = new byte[]{0, 1, 11, 18, 25, 34, 42, 50};
      eventTimer = 0;
      menuTitles = new String[]{"\u6e38\u620f\u63cf\u8ff0", "\u64cd\u4f5c\u8bf4\u660e", "\u4eba\u7269\u4ecb\u7ecd", "\u5173\u4e8e\u5185\u5bb9"};
      // Indexes 0 to 3 give 0, and indexes 4 to 8 give 1.
      bonusTable = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 1};
      // Six strips of equal size, each 62 wide and 196 high, with x = 62 × i. Together they cover
      // 372 × 196, so the last strip starts at 310.
      bgFrames = new short[][]{{0, 0, 62, 196}, {62, 0, 62, 196}, {124, 0, 62, 196}, {186, 0, 62, 196}, {248, 0, 62, 196}, {310, 0, 62, 196}};
      barPending = -1;
      colorStops = new int[9];
      // Sized to match cooldowns, which also has six entries.
      cooldownFlags = new byte[6];
   }
}
