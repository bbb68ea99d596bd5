/*
 * Runs the whole game on one full-screen MIDP Canvas that also acts as the game-loop thread. run()
 * handles one frame at a time: it reads the latest key bit, passes it to a handler chosen by hintC
 * (the top-level screen) and, during play, by dialogState (the in-game sub-state). It then calls
 * updateState, repaints, waits for paint to finish and sleeps to hold about 50 ms per frame. Scene
 * changes go through loadScene, which opens the loading screen (hintC 15); when the bar fills and
 * the loader reports done, updateState builds actors, switches, platforms and camera for the new
 * page. Other classes reach this object through the static instance and the shared static fields,
 * such as currentPage, the key bits and the tip and arm counters.
 */
package act_02;

import app.organ.SwitchInfo;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import java.util.Vector;
import app.organ.ButtonSwitch;
import app.organ.LeverSwitch;
import app.organ.OrganSwitch;
import app.organ.PressSwitch;
import app.organ.SimpleSwitch;
import app.organ.TimedSwitch;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameState2 extends Canvas implements Runnable {

   /**
    * Selected system-menu entry inside the game menu (dialogState 7, actionPhase 0). 5 shows the
    * menu list, 1 the music setting, 2 help, 6 the return-to-main-menu confirmation. The run
    * handler copies cursorIndex into it on confirm, and every back key resets it to 5.
    */
   private byte frameDelay = 5;
   /**
    * Bit from getKeyCode for the most recent press, or 0. keyReleased clears it, and run calls
    * keyReleased(0) at the end of each handled frame, so one press normally acts for only one
    * frame.
    */
   public static int pressedKey;
   /**
    * OR of the bits of all keys still held down. isKeyDown reads it for actions that repeat while
    * a key is held, such as feeding a pet or filling an upgrade bar.
    */
   private static int heldKeys;
   /**
    * Raw device code of the last press. keyReleased clears it only once keyHoldCount has gone
    * below zero.
    */
   public static int lastKey;
   /**
    * Frames counted in updateGaming while ticketPending is set; state 25 opens once it passes 5.
    * setState does not clear it.
    */
   public static int ticketDelay;
   /**
    * Multi-use value. The menus keep the main-menu cursor in it between switchMenu calls. During
    * play it is the camera x that easing and the zone lock start from. In states 8 and 9,
    * drawGaming steps it up to 32 and back to 0 as a fade counter.
    */
   private int cameraX;
   /**
    * Number of active entries in enemies, recounted from zero on every updateGene call.
    */
   private int liveEnemies;
   private int mapWidth;
   /**
    * Distance added to cameraX while the camera eases back to its follow target after a zone lock;
    * it moves 4 px per frame.
    */
   private int easeOffset;
   /**
    * Count of extra waves already spawned in the current trigger zone. updateGene compares it with
    * geneTable column 7.
    */
   private int cursorX;
   private int cursorY;
   /**
    * Set to 10 by drawLoading when the loading bar is full. The loading branch of updateState
    * starts the next scene only when this is 10 and fastLoading is also set.
    */
   private int actionStep;
   /**
    * General frame counter that setState and switchMenu reset. It is the loading-bar length during
    * hintC 15, the blink index on page 21, the wait before a finished dialog closes in state 3,
    * and the two-call timer behind frameReady in updateAll.
    */
   private int actionTimer;
   /**
    * Also multi-use: the number of typed characters in drawIntroduce, the half-width of the
    * opening game-menu panel, the half-size of the squares in the hintC 18 grid transition, and
    * the blink index of the credits prompt.
    */
   private int charIndex;
   /**
    * Ticks on the flying page 3; every tenth tick may raise flySpeed by one.
    */
   private int flyTicks;
   /**
    * Arrow animation counter that cycles 0-2 in the paged screens and the carousel. checkTrigger
    * waits for it to reach 5.
    */
   private int blinkFrame;
   /**
    * Top-left corner of the 240x320 view in map pixels. Every draw subtracts cameraX2 and cameraY2
    * from world positions to get screen positions.
    */
   public int cameraX2;
   public int cameraY2;
   public int prevCameraX;
   public int prevCameraY;
   /**
    * Horizontal cursor. It is the main-menu entry (0-6), the page in help screens, the pet slot in
    * state 22, the upgrade item and the game-menu carousel page.
    */
   private int cursorX2;
   /**
    * Vertical cursor used by moveCursor codes 1 and 2. It is the row in dialogs, settings and
    * system menus.
    */
   private int cursorIndex;
   private int actionTimer2;
   /**
    * Index into Draw.fadeColors for the flashing backdrop in drawBackdrop; it restarts at 0 after
    * the last colour.
    */
   private int actionState;
   /**
    * Five slots, like levels, slotIds, petWalkers, dialogResult and doorOpen.
    */
   static int[] scores = new int[]{0, 0, 0, 0, 0};
   /**
    * Index into labels of the script line being typed. In dialogMode 6 it steps through the
    * current mission's script range from Inventory.missionTable.
    */
   short dialogIndex;
   /**
    * scrollStepX, scrollStepY, currentAnim, attackerIndex, currentPage and spawnIndex start at -1,
    * which is outside any array index.
    */
   private short scrollStepX = -1;
   private short scrollStepY = -1;
   /**
    * Horizontal distance that places the camera relative to the focus actor: the camera is at x +
    * lookAhead - 240 when facing right and at x - lookAhead otherwise. mirrorX flips it;
    * updateScreen raises it back to 160 by 8 per frame.
    */
   private short lookAhead;
   /**
    * Reused as the y of the first credit line. State 1 lowers it by creditsStep each frame and
    * opens the main menu once it is below -50.
    */
   private short canvasWidth = 320;
   /**
    * Pixels per frame that the credits scroll up.
    */
   private short creditsStep = 2;
   /**
    * Last character index of the page being typed, kept between frames so a finished page stays
    * whole.
    */
   private short shownEnd;
   /**
    * Left camera lock. checkHit sets it to the camera x when a trigger zone fires; -1 means no
    * lock. updateScreen keeps the camera at least 16 px right of it.
    */
   static short lastSceneId = -1;
   /**
    * Right camera lock, set to the view's right edge when the zone fires; -1 means none. The
    * camera's right edge is held at this value.
    */
   static short pendingAction = -1;
   /**
    * Width of each background layer image, the step at which drawBackground repeats the layer and
    * the wrap point for self-scrolling layers.
    */
   short[] layerWidths;
   short[] layerX;
   short[] layerY;
   /**
    * Moves 4 px per frame on page 3 and wraps from above 240 back to -200.
    */
   private int scrollX = 0;
   /**
    * x of one of two copies of the scrolling background. The copies start 240 apart, each moves 10
    * px left per frame and jumps to 240 after reaching -240, so one always covers the screen.
    */
   private int bgOffsetA;
   private int bgOffsetB = 240;
   /**
    * Frame of bgFrames shown on page 3; advances one per frame and wraps after the sixth.
    */
   private int frameIndex = 0;
   /**
    * Pet slot last chosen in the pet screen; resetGameState sets it back to 0.
    */
   byte curRow;
   /**
    * Per-layer scroll offset. updateOffsets fills it from the camera or advances it, and
    * drawBackground turns it into a start x.
    */
   short[] layerScroll;
   /**
    * Per-layer flag: -1 draws the layer at x 0, so it does not scroll.
    */
   short[] layerFixed;
   /**
    * Per-layer flag: nonzero layers scroll on their own by layerSpeeds each frame instead of
    * following the camera.
    */
   byte[] layerAutoScroll;
   /**
    * Tile map in row-major order, mapWidth2 cells per row. Each signed value is a 1-based index
    * into the cellDefs pairs; a negative value mirrors the tile.
    */
   byte[] mapCells;
   /**
    * Number of enemies activated in the current wave. updateGene only checks for a cleared wave
    * while it is above zero.
    */
   private short activatedEnemies;
   /**
    * Map height and width in 16-pixel tiles; shifting left by 4 gives pixels for the camera
    * clamps.
    */
   short mapHeight2;
   short mapWidth2;
   /**
    * Index into colorPalette for the speaker's name, read from the second letter of a label.
    */
   private byte colorIndex;
   /**
    * Index into roleNames for the speaker, read from the first letter of a label.
    */
   private byte speaker;
   private String currentText = null;
   /**
    * Rows of Draw.scrollStepsX and Draw.scrollStepsY that applyScroll reads; setScrollSteps sets
    * them.
    */
   private byte scrollRowX;
   private byte scrollRowY;
   /**
    * Queued automatic action from a cleared zone or a script; -1 when nothing is queued. autoType
    * and autoTarget hold its arguments.
    */
   private byte autoEvent = -1;
   private byte autoType;
   private byte autoTarget;
   /**
    * dialogState saved by resetInput when the game pauses; the hintC 16 handler puts it back.
    */
   private byte saveSlot = 0;
   /**
    * hintC saved by resetInput when the game pauses, restored when a key ends the pause.
    */
   private byte difficulty = 0;
   /**
    * Size of the enemies pool built per scene. A wave can use at most this many enemies, because
    * updateGene indexes enemies by team row.
    */
   private byte bossPoolSize = 8;
   /**
    * Game-menu page chosen from the carousel: 0 system menu, 3 quest list, 5 stats, 7 armament.
    */
   private byte actionPhase;
   /**
    * Where a transition leads. For switchMenu 18 it is the screen that opens after the grid
    * animation; for loadScene it is the mode that picks the setup once loading ends.
    */
   private byte nextPhase;
   /**
    * Row of DataTables.enemyWaves for the zone that fired; each entry of that row is one enemy's
    * team data.
    */
   private static byte waveRow;
   static byte flagByte;
   /**
    * geneTable row of the zone that last fired. It also indexes Draw.flags, where -1 means armed,
    * 0 fired and 2 cleared.
    */
   private static byte zoneRow;
   /**
    * Pairs of tile ids drawn on top of each other for cells whose tile value is at or below
    * -tileFrames.length.
    */
   byte[][] layeredTiles;
   /**
    * Maps a tile id to its 1-based position in tileSheet; drawTile turns that position into a
    * 16x16 source rectangle.
    */
   byte[] tileFrames;
   /**
    * Two bytes per tile type: the tile id to draw, then a collision value that tileAt returns and
    * the debug view colours.
    */
   byte[] cellDefs;
   byte[] layerSpeeds;
   /**
    * Small per-scene switches: [0] a fade drawn under the scene, [1] the backdrop mode (1 flashing
    * colours, 2 black), [2] the scrolling background, [3] a fade drawn above everything.
    * initOtherInfo clears them and then sets [3] to 1.
    */
   byte[] counters = new byte[4];
   /**
    * Id of the story sequence to play; -1 when none. updateGaming enters state 4 for an id whose
    * Draw.storyShown flag is still 0, then marks it.
    */
   byte currentAnim = -1;
   /**
    * Page of a pending scene change; -1 when none. updateDelayed calls loadScene while it is set,
    * and the loader resets it after building the scene.
    */
   byte attackerIndex = -1;
   /**
    * Current map page. It picks the background style, NPC and zone tables, camera rules and boss
    * HUD.
    */
   public static byte currentPage = -1;
   /**
    * Index into DataTables.entryPoints for the player's start position on the next page.
    */
   private byte spawnIndex = -1;
   /**
    * In-game sub-state while hintC is 9; setState stores it after running the state's setup.
    */
   byte dialogState;
   int eventState;
   byte tilesPerRow;
   /**
    * Top-level screen: 0 splash, 2 music prompt, 3 main menu, 4-8 menu subpages, 9 gameplay, 15
    * loading, 16 pause, 18 grid transition, 19 logo, 20-21 exit prompts.
    */
   byte hintC;
   /**
    * Set to true to end the run loop; after the loop the MIDlet is destroyed.
    */
   private boolean paused2 = false;
   private boolean easing = false;
   /**
    * Set by keyPressed so the next loop pass handles the frame even while blinking has turned
    * active off.
    */
   private boolean keyPending = true;
   public boolean active = true;
   /**
    * Set by resetGameState and cleared when scene 1 initializes. While it is false, a world-map
    * node that points to page 1 sends the player to page 2.
    */
   private boolean dirty;
   /**
    * True on page 3 and during the intro; updateScreen then skips the normal follow camera.
    */
   static boolean dataLoaded = false;
   /**
    * Set by the loader through finishLoading. It makes the loading bar jump 10 px per frame and
    * lets the loading screen hand over to the scene.
    */
   static boolean fastLoading = false;
   static boolean ticketPending;
   boolean activateWave = false;
   private boolean spawnWave = false;
   /**
    * Gates the music calls: a pause stops music and a resume restarts it only while it is true,
    * and the settings screens highlight their entry from it.
    */
   boolean canEscape = false;
   /**
    * Goes true when updateAll has run twice since the last reset. drawGaming then starts fading
    * out of a demo or transition state.
    */
   boolean frameReady;
   /**
    * Passed to Draw.drawFade when counters[0] or counters[3] is 1.
    */
   boolean hintVisible = false;
   /**
    * True while continuing from a saved game. loadData then loads the player from storage, and
    * initActors respawns the pet.
    */
   private boolean hasSave2 = false;
   static Font font;
   /**
    * The single canvas object. It is set in the constructor before Sprite's static references, so
    * other classes can call back through getInstance.
    */
   private static GameState2 instance;
   /**
    * Actors of the current page, rebuilt by each initActors. The normal overload puts the
    * controller last, and drawHud's boss loop stops one short of the end for that reason.
    */
   Actor[] actors;
   /**
    * Both point to the controller once resetFocus runs. The camera follows focusActor and most
    * game rules read player.
    */
   public Actor player;
   Actor focusActor;
   public PlayerActor controller;
   /**
    * Pet that follows the player during play; active is set once a pet is owned.
    */
   Walker assetLoader = new Walker();
   /**
    * Marker that moves between nodes on the world map.
    */
   private Walker mapWalker = new Walker();
   Walker helper = new Walker();
   /**
    * The five pets shown walking in the pet-selection screen and in the intro.
    */
   Walker[] petWalkers = new Walker[5];
   private Boss[] enemies;
   public Npc[] npcs;
   Draw painter;
   Dialog dialog;
   private Dialog pendingDialog;
   DataTables tables;
   Inventory missions = null;
   /**
    * Fixed pools reused each frame: Effect2 visual effects (20), projectiles (60) and secondary
    * effects (40). Slots are refilled with fresh objects when a scene loads.
    */
   Effect2[] effects = new Effect2[20];
   Effect[] bullets = new Effect[60];
   Effect[] effects2 = new Effect[40];
   Hotspot[] hazards;
   Hotspot[] animList;
   /**
    * Platforms built from DataTables.skillTable; each comes alive when its box enters the view.
    */
   Platform[] buildings;
   /**
    * Platforms built from DataTables.triggerTable. Mode-11 platforms are rebuilt 36 frames after
    * they die.
    */
   Platform[] passiveSkills;
   /**
    * Interactive switches of the page. The subclass comes from column 3 of DataTables.switchTable,
    * and each is enabled once it is shown on screen.
    */
   public SwitchInfo[] sprites;
   /**
    * Pool of 20 GameData shots; spawnShot takes the first idle one through findIdle.
    */
   private GameData[] hitBoxPool = new GameData[20];
   /**
    * Pickups built from DataTables.pickupTable rows.
    */
   GameData[] items;
   Image[] borderImages = new Image[2];
   Image[] backgrounds = new Image[1];
   Image[] buttonImages = new Image[8];
   Image[] airCImages = new Image[1];
   Image[] bgImages = new Image[1];
   Image[] tileImages = new Image[123];
   Image[] frameImages = new Image[9];
   Image[] headImages = new Image[50];
   Image[] images = new Image[22];
   Image[] imgStage = new Image[7];
   Image[] effectImages = new Image[15];
   Image[] imgButton = new Image[14];
   Image[] bgImages2;
   Image[] gemImages = new Image[3];
   Image[] buffImages = new Image[9];
   Image[] imgSlot = new Image[10];
   Image tileSheet;
   /**
    * Carousel entry shown in the centre of the game menu; drawCarousel moves it once a slide
    * animation ends.
    */
   private static int carouselIndex = 0;
   /**
    * Carousel slide in progress, started by the left and right keys and ended by drawCarousel
    * after 60 px.
    */
   private boolean slidingNext;
   private boolean slidingPrev;
   public byte[][] levelTable;
   /**
    * Name colours for the dialog speaker, indexed by colorIndex.
    */
   private static int[] colorPalette = new int[]{10079487, 16737792, 8421376, 13434828, 16751052, 16751052, 16711680, 14588035, 3368703, 8388608, 16777011, 14060376, 14060376, 14060376};
   /**
    * Red ramp that the empty part of the HP bar steps through once, one entry per frame, ending on
    * the last entry, 0.
    */
   private static int[] barColors = new int[]{3080192, 4653056, 6225920, 7798784, 11468800, 13041664, 14614528, 16187392, 16711680, 16187392, 16187392, 14614528, 13041664, 11468800, 7798784, 6225920, 4653056, 3080192, 0};
   /**
    * Speaker names drawn before the first line of dialog, indexed by speaker. Their width shortens
    * the first line.
    */
   private static String[] roleNames = new String[]{"\u6d85\u666e\u58a8\u62c9\uff1a", "\u8bfa\u745e\u65af\uff1a", "\u6b66\u5668\u5e08\uff1a", "\u94e0\u7532\u5e08\uff1a", "\u6d77\u795e\u517d\uff1a", "\u6811\u67af\u517d\uff1a", "\u5fd2\u7ef4\u7eb3\uff1a", "\u7231\u795e\u517d\uff1a", "\u592a\u9633\u795e\u517d\uff1a", "\u7761\u795e\u517d\uff1a", "\u51a5\u540e\uff1a", "\u6b27\u82e5\u62c9\uff1a", "\u6e38\u620f\u738b\uff1a", "\u88c5\u5907\u5546\u4eba\uff1a", "\u5ba0\u7269\u5546\u4eba\uff1a"};
   /**
    * True once the constructor has loaded its data. loadData then loads the rest of the tables
    * only the first time.
    */
   private boolean initialized;
   /**
    * Mini-game shown in state 14; it takes key input and paints over the scene.
    */
   private TicketGame hud;
   /**
    * x,y start positions of the five pet walkers in the selection screen.
    */
   private short[] petWalkerXY;
   /**
    * Dialog and script strings decoded in loadData; loadText reads them by index.
    */
   static String[] labels;
   private static String currentLabel = null;
   private static short[][] mapProperties = new short[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 128, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 55, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0}, {0, 138, 0, 50, 0, 0, 70, 2, 4, 0, 2, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0, -1, 0, 0, 0}, {0, 55, -1, -1, -1, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0}};
   /**
    * Pairs of first and last NPC index per mission; initActors builds the town's NPC list from the
    * pair of the current mission.
    */
   private static byte[] npcRanges = new byte[]{0, 6, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5};
   /**
    * Set to 1 on each press and lowered on each keyReleased call, including the run loop's
    * keyReleased(0); lastKey is cleared once it is below zero.
    */
   private int keyHoldCount;
   /**
    * Toggled by the '#' key (code 35); drawMap then colours each tile by its collision value.
    */
   public static boolean debugView = false;
   /**
    * Mission whose extra dialog was already opened, so the extra text shows once per mission; -1
    * at start.
    */
   private int extraTextStage;
   /**
    * Index of the last wrapped line of the current dialog text, recomputed by drawWrappedText on
    * every paint.
    */
   private byte lastLine;
   private byte scrollOffset;
   /**
    * First of the two dialog lines on screen; each page-down press raises it by one.
    */
   private byte firstLine;
   /**
    * True while a dialog text is being typed or waits to be dismissed. State 3 waits for it to
    * clear.
    */
   private boolean dialogBusy;
   private boolean textDone;
   /**
    * Selects what closing a dialog does in state 3: 6 continues the mission script, 7 offers the
    * mini-game, 9 and 10 open the upgrade screens, others return to play.
    */
   byte dialogMode;
   /**
    * True while the main menu shows the overwrite-save confirmation.
    */
   private boolean confirmPending;
   /**
    * Counts 0 to 4 after each world-map move. The title and preview boxes show black at 0-1, white
    * at 2-3 and the node's image from 4 on.
    */
   private byte fadeStep;
   /**
    * One row per pet slot: slot, stat index, bonus amount. handlePetKey applies the chosen slot's
    * bonus.
    */
   static byte[][] buttonLayout = new byte[][]{{0, 4, 5}, {1, 3, 5}, {2, 1, 80}, {3, 0, 30}, {4, 19, 1}};
   /**
    * Level of each pet slot, 0 to 2; feeding stops at level 2.
    */
   public byte[] levels;
   /**
    * True while the fire key is held and food is being given; drawSelectPet then shows the feeding
    * images.
    */
   private boolean feeding;
   /**
    * Bonus currently applied from each buttonLayout row, kept so switching pets can take it off
    * again.
    */
   static short[] cooldowns = new short[6];
   /**
    * World-map node the player stands on; it indexes cageCoords, cageData and the node images.
    */
   private static byte cageIndex;
   private int pathColumn;
   /**
    * Neighbour node for each world-map node, one column per direction key: up (1), down (2), left
    * (4), right (8).
    */
   private byte[][] pathTable;
   /**
    * x,y screen position of each world-map node, two values per node.
    */
   private int[] cageCoords;
   /**
    * Pages that belong to each world-map node. The first entry is the node's page, except on nodes
    * 5-8, where the second is.
    */
   private byte[][] cageData;
   /**
    * World-map overlay: 0 the map itself, 1 the return-to-main-menu question, 2 the tutorial
    * question.
    */
   private static byte dialogKind;
   /**
    * Node the next map move starts from; each move stores the new node here and in cageIndex.
    */
   private static byte lastNode = 0;
   private static int subSceneIndex;
   /**
    * Armament upgrade level per row (0-4) and the progress spent toward the next level;
    * damageTable holds the progress each level needs.
    */
   private int[] levelStars;
   /**
    * While blinking is true, the run loop counts blinkCounter 0-15 and only handles frames whose
    * counter is a multiple of 3.
    */
   private byte blinkCounter;
   boolean blinking;
   /**
    * Cycles 0-10 through advanceTick.
    */
   private byte animTick;
   private int fallTick;
   private int fadeTick;
   /**
    * Scroll speed of the flying page in px per frame: 2 at the start, then up to 6 and later up to
    * 10.
    */
   static byte flySpeed;
   /**
    * When true on the flying page, the left screen edge no longer pushes the player along, and
    * falling 16 px behind it kills the player.
    */
   static boolean wallBlocked = false;
   /**
    * Camera x values at which the flying page's speed limit rises from 2 to 6 and then to 10.
    */
   private static short[] flySpeedUpX = new short[]{432, 1744};
   private int autoStateDelay;
   /**
    * Tip progress for page 2: [0] becomes 1 when a dormant boss is found and 2 once the tip has
    * been handled; [1] is set at that moment.
    */
   static int[] slotIds = new int[5];
   private static int tipDelay;
   private int waveDelay;
   private int keyFrameIndex;
   private int keyFrameId;
   private int animTick2;
   static boolean levelUpPending = false;
   private static int levelUpDelay;
   /**
    * 1 for each pet slot that is unlocked. Entries 1 and 2 also drive mission progress in
    * updateGaming.
    */
   static byte[] doorOpen;
   static int tipTimer;
   static boolean newPetPending;
   private static int newPetDelay;
   private String[] hintTexts;
   private String[][] petNames;
   private short[] petFrameXY;
   private short[] petIconXY;
   private short[][] iconRects;
   private int barHeight;
   /**
    * Progress spent into the upgrade bars: [0] for the weapon, [3] for the armour.
    */
   static int[] itemCounts;
   /**
    * Set once the weapon ([0]) or armour ([3]) upgrade reaches its last level, so the level-up
    * notice stops appearing.
    */
   static boolean[] armFlags;
   static int levelCounter;
   private static int armBarWidth;
   private static int armValue;
   /**
    * Souls moved into an upgrade bar per frame while fire is held: one fiftieth of progressMax, so
    * a full bar takes about 50 frames.
    */
   private static int bossAttack;
   /**
    * Progress needed for the next upgrade level, recomputed each frame from the current level.
    */
   private static int progressMax;
   /**
    * Full width of the upgrade bar in pixels; a bar at this width means the level is complete.
    */
   private static short armThreshold;
   /**
    * Upgrade screen phase: 0 filling the bar, 1 level-up notice, 2 maximum-level notice.
    */
   private static byte armPhase;
   private static String[] itemNames;
   private static String[] armTexts;
   /**
    * Screen-sized ARGB buffer (240 x 320) filled with translucent black and drawn with alpha to
    * darken areas behind panels.
    */
   static int[] pixelBuffer;
   static boolean allowSkip;
   /**
    * Timestamps taken between the drawing stages of the intro, to measure each stage.
    */
   private long[] frameTimes;
   private static String[] musicNames;
   private boolean bossReady;
   private int frameTick;
   private int[] viewRect;
   private int markerFrame;
   /**
    * Steps through bounceOffsets so the checkpoint marker bobs 2 px up and down.
    */
   private static int bounceIndex;
   private static byte[] bounceOffsets;
   private static byte[] markerFrames;
   private static String[] popupTexts;
   private static String[] noticeTexts;
   /**
    * Pixels the floating popup text has risen; the popup ends at 50.
    */
   private static int popupRise;
   /**
    * Shared frame counter for the popup blink and for the timed notices that close after 21
    * frames.
    */
   private static int blinkTimer;
   static boolean isAutoBattle;
   static boolean armPopup;
   static boolean restoreNotice;
   private static boolean petLockedNotice;
   /**
    * Tip and notice flags per town event; resetGameState clears them.
    */
   static byte[] dialogResult;
   static int hintTimer;
   /**
    * lastCombo, shownCombo, comboShake and comboIdle track the combo counter so it flashes when it
    * changes and clears after 15 unchanged frames.
    */
   private int lastCombo;
   private int shownCombo;
   private int comboShake;
   private int comboIdle;
   int comboCount;
   /**
    * Horizontal slide of the carousel labels, moved 20 px per frame until it reaches a multiple of
    * 60.
    */
   private static int carouselOffset;
   private static String[] menuItems;
   private int arrowOffset;
   /**
    * Progress needed per level for each armament row; all entries are multiples of 10, so the
    * 10-per-frame spend meets them exactly.
    */
   private int[][] damageTable;
   private int[] stageProgress;
   private static String[] statLabels;
   /**
    * Player levels at which something is unlocked; initialized in the static block.
    */
   static final byte[] levelUpThresholds;
   /**
    * Half-width of the game-menu panel that has opened so far; the menu content appears once it
    * equals the frame image width.
    */
   private int menuReveal;
   /**
    * Fade amount for the end of a demo: it rises by 6 to 30 and, once frameReady is set, falls by
    * 10 to 0.
    */
   private int demoFade;
   /**
    * Index of the loading-screen tip, picked at random from DataTables.loadingTexts when the
    * loading screen opens.
    */
   private byte facing;
   /**
    * Lines per page in the paged text screens; the page counters divide by it.
    */
   private int rowsPerPage;
   /**
    * Frames since the last switchMenu; paint raises it on the splash and logo screens, and
    * updateState reads it.
    */
   private static int eventTimer;
   /**
    * Logo animation: logoSequence picks a frame each tick, each logoFrames entry lists parts as
    * groups of four, and logoPartRects gives the source boxes.
    */
   private final byte[] logoSequence;
   private final short[][] logoFrames;
   private final short[][] logoPartRects;
   private int logoTick;
   private static final String[] menuTitles;
   private static final byte[] blinkPattern;
   private static short[][] bgFrames;
   private int effectTimer;
   /**
    * Index into barColors for the HP bar background; it rises by one per frame up to the last
    * entry.
    */
   static int barIndex;
   static short barTarget;
   static short barPending;
   static short attackBonus;
   /**
    * Toggles between frames 0 and 1 while the MP bar is full, so the full bar flickers.
    */
   private static int mpFlashFrame;
   static byte iconX;
   static byte iconY;
   /**
    * Three stat thresholds (10, 100, 1000), then three icon x values, then three number offsets.
    * drawHud moves the soul icon left as the number grows digits.
    */
   private short[] barThresholds;
   /**
    * Turns on the boss health bars in drawHud. initOtherInfo sets it on pages 12, 16, 20 and 25,
    * and onEnemyDead turns it off.
    */
   static boolean bossActive;
   static boolean bgRequest;
   boolean bossDead;
   boolean eventPending;
   /**
    * True while the player overlaps a pass point on page 0 after mission 3 starts; drawNotice case
    * 0 then shows a bouncing marker.
    */
   private boolean checkpointHit;
   /**
    * Set when a slope, pole or landing switch takes over the player's action, so the same switch
    * does not restart it every frame.
    */
   boolean actionLocked;
   /**
    * Slope direction picked in handleObjectTouch: 0 and 1 for slopes with param under 45, 2 and 3
    * for steeper ones, chosen by the player's direction.
    */
   private int autoDirection;
   /**
    * Hits on breakable blocks, counted across all blocks; every third hit raises the level of the
    * block being hit.
    */
   private int hitCount;
   /**
    * Data of the current tip zone: box in 0-3, key to show in 4, position mode in 6 (-1 above the
    * player) and fixed x,y in 7-8.
    */
   private static int[] tipParams;
   /**
    * 1 for each tip zone already shown, so enterZone skips it.
    */
   static byte[] tipShown;
   boolean tipShowing;
   private int tipTicks;
   private static int tipZone;
   private long[] frameTimes2;

   GameState2() {
      short[] bounds = new short[]{0, 320};
      this.levelTable = new byte[][]{{5, 12, 18}, {10, 18, 25}, {15, 23, 30}, {20, 30, 40}, {25, 40, 50}};
      this.petWalkerXY = new short[]{78, 98, 129, 132, 111, 183, 55, 186, 29, 137};
      this.extraTextStage = -1;
      this.scrollOffset = 0;
      this.dialogBusy = false;
      this.textDone = false;
      this.levels = new byte[]{0, 0, 0, 0, 0};
      this.pathTable = new byte[][]{{4, 1, 4, 1}, {0, 8, 0, 8}, {7, 3, 7, 3}, {2, 4, 2, 4}, {3, 0, 3, 0}, {8, 9, 8, 9}, {9, 7, 9, 7}, {6, 2, 6, 2}, {1, 5, 1, 5}, {5, 6, 5, 6}};
      this.cageCoords = new int[]{106, 106, 157, 220, 66, 100, 27, 168, 41, 228, 203, 109, 56, 44, 10, 68, 209, 183, 142, 82};
      this.cageData = new byte[][]{{0}, {1, 2, 3, 4}, {24, 25}, {5, 6, 7, 8}, {17, 18, 19, 20}, {7, 23, 22}, {8, 9, 10, 11, 12}, {11, 9, 10, 11, 12}, {13, 23, 22}, {13, 14, 15, 16}};
      this.levelStars = new int[]{0, 0, 0, 0};
      this.blinkCounter = 0;
      this.blinking = false;
      this.fallTick = 0;
      this.fadeTick = 0;
      this.keyFrameIndex = 0;
      this.keyFrameId = 0;
      this.animTick2 = 0;
      this.hintTexts = new String[]{"\u795e\u517d", "\u6309\u201c5\u201d\u952e", "\u7b49  \u7ea7 :", "\u9b42:"};
      this.petNames = new String[][]{{"\u795e\u4f7f\u517d", "\u589e\u52a0\u9632\u5fa1\u529b"}, {"\u795e\u5b65\u517d", "\u589e\u52a0\u4e3b\u89d2\u653b\u51fb\u529b"}, {"\u795e\u6218\u517d", "\u589e\u52a0\u4e3b\u89d2\u56de\u9b54\u901f\u5ea6"}, {"\u795e\u9aa8\u517d", "\u589e\u52a0\u4e3b\u89d2\u751f\u547d\u503c"}, {"\u795e\u51cc\u517d", "\u589e\u52a0\u654c\u4eba\u6389\u9b42\u6570\u91cf"}};
      this.petFrameXY = new short[]{60, 66, 106, 100, 88, 153, 32, 154, 14, 100};
      this.petIconXY = new short[]{70, 111, 81, 123, 76, 133, 58, 134, 61, 123};
      this.iconRects = new short[][]{{0, 0, 23, 21}, {44, 0, 20, 21}, {86, 0, 26, 21}, {64, 0, 22, 21}, {23, 0, 21, 21}};
      this.barHeight = 0;
      new Effect2();
      this.frameTimes = new long[10];
      this.frameTick = 0;
      this.lastCombo = 0;
      this.shownCombo = 0;
      this.comboShake = 0;
      this.comboCount = 0;
      this.arrowOffset = 0;
      this.damageTable = new int[][]{{100, 160, 240, 320, 400}, {1000, 1600, 2400, 3200, 4000}, {1000, 1600, 2400, 3200, 4000}};
      this.stageProgress = new int[]{0, 0, 0};
      this.rowsPerPage = 8;
      this.logoSequence = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
      this.logoFrames = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91}, {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73}, {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73}, {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70}, {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79}, {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70}, {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80}, {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70}, {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88}};
      this.logoPartRects = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46}, {0, 0, 46, 46}, {0, 0, 47, 30}, {0, 0, 48, 72}, {0, 0, 51, 60}};
      DataTables.aboutPages = new String[]{"\u6e38\u620f\u540d\u79f0\uff1a", "\u6218\u795e\u5951\u7ea6-\u5b87\u77f3\u4e4b\u4e89", "\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8", "\u63d0\u4f9b\u5546\uff1a\u6837\u672c\u4f01\u4e1a", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000", "\u5ba2\u670d\u4fe1\u7bb1\uff1a", "service@publisher.example", "\u516c\u53f8\u7f51\u7ad9\uff1a", "\n\nwap.publisher.example"};
      this.barThresholds = new short[]{10, 100, 1000, 42, 60, 72, 5, 15, 21};
      this.checkpointHit = false;
      this.actionLocked = false;
      this.hitCount = 0;
      this.tipShowing = false;
      this.frameTimes2 = new long[10];
      // Full-screen mode is set before anything is drawn, so getWidth and getHeight report the
      // whole display for the centred text.
      this.setFullScreenMode(true);
      // instance and the Sprite statics are set before the thread starts, because Sprite code and
      // the first frame reach the game through them.
      instance = this;
      this.painter = new Draw();
      this.tables = new DataTables();
      this.missions = new Inventory(this);
      this.hud = new TicketGame(this);
      Sprite.game = instance;
      Sprite.draw = this.painter;
      Sprite.tables = this.tables;
      // Font.getFont(0, 0, 8) is the system face, plain style, small size from MIDP.
      font = Font.getFont(0, 0, 8);
      pressedKey = 0;
      // The splash (hintC 0) is set up before the thread starts, so the first frame has a screen
      // to draw.
      this.switchMenu((byte)0, (byte)0);
      (new Thread(this)).start();
      // String and table loading runs after the thread has started, so the splash animates while
      // it loads. updateState leaves the splash only after more than 10 painted frames.
      DataTables.loadStringData();
      this.tables.loadOtherData(true);
      // Tells loadData that the constructor's loading is done, so the first loadData call loads
      // the remaining tables once.
      this.initialized = true;
   }

   static {
      String[] petList = new String[]{"\u767d\u9e3d", "\u5927\u9ec4\u8702", "\u7ae0\u9c7c", "\u8759\u8760", "\u5929\u4f7f", "\u7c89\u8272\u8089\u4e38"};
      String[] petDescriptions = new String[]{"\u8c61\u5f81\u7740\u548c\u5e73\u7684\u767d\u9e3d&\u589e\u52a0\u9632\u5fa1\u529b&", "\u5e76\u80a9\u4f5c\u6218\u7684\u597d\u5e2e\u624b&\u589e\u52a0\u653b\u51fb\u529b&", "\u751f\u5728\u6df1\u6d77\u7684\u9ec4\u8272\u602a\u7269&\u589e\u52a0\u9b54\u6cd5\u7684\u589e\u957f\u901f\u5ea6&", "\u5438\u8840\u7684\u5b9e\u4e60\u9b54\u6cd5\u5e08&\u589e\u52a0\u751f\u547d\u503c&", "\u8bef\u5165\u51e1\u5c18\u7684\u5c0f\u5929\u4f7f&\u589e\u52a0\u654c\u4eba\u6389\u843d\u7ecf\u9a8c\u503c&", "\u4f34\u968f\u5947\u5f02\u5149\u8292\u7684\u751f\u7269&\u589e\u52a0\u526f\u6b66\u5668\u653b\u51fb\u529b&"};
      // Only pet slot 0 starts unlocked; resetGameState builds the same array again for a new
      // game.
      doorOpen = new byte[]{1, 0, 0, 0, 0};
      itemCounts = new int[4];
      armFlags = new boolean[4];
      armThreshold = 170;
      itemNames = new String[]{"\u6218\u573a\u4e4b\u5203"};
      armTexts = new String[]{"\u6731\u96c0\u94e0\u7532"};
      // 76800 is 240 x 320, one int per screen pixel for the translucent overlays.
      pixelBuffer = new int[76800];
      musicNames = new String[]{"\u97f3\u4e50\u5f00\u542f", "\u97f3\u4e50\u5173\u95ed"};
      // Vertical bob of the checkpoint marker, one entry per frame: up 2, back, down 2, back.
      bounceOffsets = new byte[]{-2, -1, 0, 1, 2, 1, 0, -1, -2};
      markerFrames = new byte[]{0, 1, 2, 1};
      popupTexts = new String[]{"\u624b\u96f7+50", "\u56de\u65cb\u9556+50", "\u98de\u5200+50", "\u8840\u503c+50"};
      noticeTexts = new String[]{"\u8bf7\u4e0e\u6d85\u666e\u58a8\u62c9\u5bf9\u8bdd\u5b8c\u6210\u4efb\u52a1", "\u8bf7\u4e0e\u53f3\u4e0a\u89d2\u7684\u5ba0\u7269\u5e08\u5bf9\u8bdd", "\u8bf7\u5728\u5730\u56fe\u53f3\u8fb9\u7684\u4f20\u9001\u95e8\u51fa\u57ce", "\u8bf7\u4e0e\u6d85\u666e\u58a8\u62c9\u5bf9\u8bdd\u63a5\u53d7\u4efb\u52a1", "\u56de\u590d\u8840\u503c\u548c\u9b54\u6cd5\u6210\u529f\uff01", "\u5ba0\u7269\u529f\u80fd\u6ca1\u6709\u5f00\u542f\uff01", "\u8be5\u573a\u666f\u6ca1\u6709\u5f00\u542f\uff01"};
      dialogResult = new byte[5];
      carouselOffset = 0;
      menuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u57ce", "\u7ed3\u675f\u6e38\u620f"};
      statLabels = new String[]{"\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u9b54\u6cd5", "\u653b\u51fb", "\u9632\u5fa1"};
      levelUpThresholds = new byte[]{8, 12, 16, 20, 22, 25};
      byte[] thresholdSteps = new byte[]{12, 16, 20, 22, 25};
      byte[] indexOffsets = new byte[]{0, 1, 11, 18, 25, 34, 42, 50};
      eventTimer = 0;
      menuTitles = new String[]{"\u6e38\u620f\u63cf\u8ff0", "\u64cd\u4f5c\u8bf4\u660e", "\u4eba\u7269\u4ecb\u7ecd", "\u5173\u4e8e\u5185\u5bb9"};
      blinkPattern = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 1};
      bgFrames = new short[][]{{0, 0, 62, 196}, {62, 0, 62, 196}, {124, 0, 62, 196}, {186, 0, 62, 196}, {248, 0, 62, 196}, {310, 0, 62, 196}};
      // -1 means no HP refill is running; drawHud steps the refill only while it holds another
      // value.
      barPending = -1;
      tipParams = new int[9];
      tipShown = new byte[6];
   }


	/**
	 * Returns the canvas set by the constructor; it is null until the constructor has run.
	 */
	static GameState2 getInstance() {
		return instance;
	}

	/**
	 * Returns the first sprite whose alive flag is false, or null when every slot is busy.
	 * spawnShot then skips the shot.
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
	 * Rectangles are {x, y, width, height}. Edges that only touch do not count: {0,0,10,10} and
	 * {10,0,5,5} give 10 > 10 false, so the result is false. A null rectangle gives false.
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

	/**
	 * The visible area in map pixels, 240 wide and 320 tall from the camera corner. A new array is
	 * made each call.
	 */
	public final int[] getViewRect() {
		return new int[] { cameraX2, cameraY2, 240, 320 };
	}

	/**
	 * The view grown by 100 px on every side, 440 x 520, for checks that must include objects just
	 * off screen.
	 */
	public final int[] getCameraRect() {
		return new int[] { cameraX2 - 100, cameraY2 - 100, 440, 520 };
	}

	static int[] makeRect(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}

	/**
	 * Switches the in-game sub-state. charIndex and actionTimer are cleared first because many
	 * states use them as frame counters. The new value is written to dialogState only after the
	 * case has run its setup. Unlisted states just reset the counters.
	 */
	final void setState(byte state) {
		this.charIndex = 0;
		this.actionTimer = 0;
		switch (state) {
		case 0:
			this.scrollStepX = -1;
			this.scrollStepY = -1;
			break;
		case 1:
			this.canvasWidth = 245;
			this.creditsStep = 1;
			break;
		case 2:
			this.cursorIndex = 0;
			DataTables.loadImageSet(2, true);
			break;
		case 3:
			this.player.setAction((byte) 0);
			DataTables.loadImageSet(3, true);
			break;
		case 4:
			// The open dialog is put aside while the demo plays; endTransition puts it back.
			if (this.dialog != null) {
				this.pendingDialog = this.dialog;
				this.dialog = null;
			}
			// Starts the story sequence chosen before this call; updateGaming sets currentAnim
			// before entering state 4.
			this.player.scheduleState(currentAnim);
			break;
		case 5:
			DataTables.loadImageSet(5, true);
			break;
		case 7:
			DataTables.loadImageSet(7, true);
			this.actionPhase = 0;
			carouselIndex = 0;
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
			DataTables.loadImageSet(14, true);
			this.hud.init();
			break;
		case 15:
			this.blinkFrame = 0;
			break;
		case 18:
			// Puts the map marker 10 px right of and 10 px above the node, before loading the
			// world-map screen.
			this.mapWalker.spawn(this.cageCoords[cageIndex << 1] + 10, this.cageCoords[(cageIndex << 1) + 1] - 10);
			// The world map is entered through the loading screen. Mode 18 needs no extra setup
			// there, so the map shows as soon as the bar fills.
			loadScene((byte) 18, (byte) 15);
			try {
				dialogKind = 0;
				this.cursorIndex = 0;
				this.cursorX2 = 0;
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("initSceneSelect error = ").append(e).toString());
			}
			break;
		case 19:
			DataTables.loadImageSet(19, true);
			break;
		case 20:
		case 21:
			this.cursorX2 = 0;
			levelCounter = 0;
			Draw.resetCycles();
			armPhase = 0;
			System.out.println("升级");
			break;
		case 22:
			// The five pets are rebuilt each time the screen opens, so their animation starts
			// over.
			for (int idx = 0; idx < this.petWalkers.length; idx++) {
				this.petWalkers[idx] = new Walker();
			}
			for (int idx = 0; idx < this.petWalkers.length; idx++) {
				// petWalkerXY holds one x,y pair per walker and needs at least petWalkers.length * 2
				// entries.
				this.petWalkers[idx].spawnRight(this.petWalkerXY[idx << 1], this.petWalkerXY[(idx << 1) + 1], 21, idx + 12, 1, 37);
			}
			this.cursorIndex = 0;
			this.cursorX2 = 0;
			armPhase = 0;
			Draw.resetCycles();
			DataTables.loadImageSet(22, true);
			break;
		case 23:
			// Level-up: an effect at the controller, then the HP bar grows and the HP maximum
			// rises by 20.
			Effect2.spawnEffect(this.controller.x, this.controller.y, 1, 12, 12, 0, 0, 38);
			this.player.applyEffect(7, 1);
			System.out.println(new StringBuffer().append("Actor.tempBlood  ").append(PlayerActor.fallLimit).toString());
			// fallLimit is the HP bar length in pixels. Below 107 it grows by 4 per level; at 107
			// or more it is set to 107.
			if (PlayerActor.fallLimit >= 107) {
				PlayerActor.fallLimit = 107;
			} else {
				PlayerActor.fallLimit += 4;
			}
			this.player.addStatMax(0, 20);
			this.player.setStatValue(0, this.player.getFirstValue(0), 4);
			levelUpDelay = 0;
			levelUpPending = false;
			break;
		case 24:
			// Clearing the pending flag and delay here stops updateGaming from opening the notice
			// again next frame.
			newPetPending = false;
			newPetDelay = 0;
			break;
		case 25:
			ticketPending = false;
			break;
		default:
			break;
		}
		this.dialogState = state;
	}

	/**
	 * The first two characters of a label are letters read as numbers from 'a': "ca..." gives
	 * speaker 2 and colorIndex 0. A label starting with 'z' keeps the previous speaker and colour.
	 * The two prefix characters are always cut from the returned text, so a label shorter than two
	 * characters throws.
	 */
	final String loadText(int index) {
		if ((currentLabel = labels[index]).charAt(0) != 'z') {
			this.speaker = (byte) (currentLabel.charAt(0) - 97);
			this.colorIndex = (byte) (currentLabel.charAt(1) - 97);
		}
		return currentLabel.substring(2);
	}

	/**
	 * Starts typing a script line: loads its text and speaker, then resets typing and paging.
	 * drawIntroduce shows it while dialogBusy is set.
	 */
	final void runScript(int index) {
		this.dialogIndex = (short) index;
		this.currentText = loadText(index);
		this.dialogBusy = true;
		this.lastLine = 0;
		this.textDone = false;
		this.blinkFrame = 0;
		this.charIndex = 0;
		this.scrollOffset = 0;
		this.firstLine = 0;
	}

	final void resetAction() {
		this.actionState = 0;
	}

	/**
	 * nextX and nextY are set too, so the next movement step starts from the new spot and not from
	 * the old target.
	 */
	final void setPlayerPos(int x, int y) {
		this.player.x = this.player.nextX = x;
		this.player.y = this.player.nextY = y;
	}

	/**
	 * The pet is placed 20 px left of and 30 px above the given point and made visible.
	 */
	final void setPetPos(int x, int y) {
		this.assetLoader.x = x - 20;
		this.assetLoader.y = y - 30;
		this.assetLoader.visible = true;
		System.out.println("    initPetXY..............................");
	}

	/**
	 * Used in dialogState 12: any key once blinkFrame reaches 5 opens the world map and sets the
	 * player's HP through setStatValue.
	 */
	private void checkTrigger() {
		if (pressedKey != 0 && this.blinkFrame >= 5) {
			setState((byte) 18);
			this.player.setStatValue(0, this.player.getFirstValue(0), 5);
		}
	}

	/**
	 * Builds a page after loading. It rebuilds switches and platforms from the loaded tables, then
	 * actors, sprites, pools, hit boxes and per-scene state, and saves scene, position and player.
	 * Actors come first because initOtherInfo reads the player and focusActor that initActors
	 * sets. stage and step are written into the log when something throws.
	 */
	private void initGameplay(byte state) {
		int step = 0;
		try {
			int stage = 0;
			try {
				if (this.sprites != null) {
					for (int k = 0; k < this.sprites.length; k++) {
						// Block switches of type 2 from the previous page have their flag cleared
						// before the array is replaced.
						if (this.sprites[k].getBlockType() == 2) {
							this.sprites[k].setFlagReady(false);
						}
					}
				}
				if (DataTables.switchTable != null) {
					this.sprites = new SwitchInfo[DataTables.switchTable.length];
					stage = 3;
					for (int k = 0; k < DataTables.switchTable.length; k++) {
						short kind = DataTables.switchTable[k][3];
						stage = 4;
						// Column 3 of a switchTable row picks the subclass: 4 timed, 8 press, 9
						// button, 10 lever, 12 and 14-17 simple, 13 organ. loadConfig then reads
						// the rest of row k.
						switch (kind) {
						case 4:
							this.sprites[k] = new TimedSwitch();
							break;
						case 8:
							this.sprites[k] = new PressSwitch();
							break;
						case 9:
							this.sprites[k] = new ButtonSwitch();
							break;
						case 10:
							stage = 5;
							this.sprites[k] = new LeverSwitch();
							break;
						case 12:
						case 14:
						case 15:
						case 16:
						case 17:
							this.sprites[k] = new SimpleSwitch();
							break;
						case 13:
							this.sprites[k] = new OrganSwitch();
							break;
						default:
							break;
						}
						stage = 6;
						this.sprites[k].loadConfig(k);
						stage = 7;
					}
				} else {
					this.sprites = null;
				}
				stage = 1;
				if (DataTables.triggerTable != null) {
					// A table that is not loaded leaves its array null; the update and draw loops
					// accept null arrays.
					this.passiveSkills = new Platform[DataTables.triggerTable.length];
					for (int k = 0; k < this.passiveSkills.length; k++) {
						this.passiveSkills[k] = new Platform(k, 0);
					}
				} else {
					this.passiveSkills = null;
				}
				stage = 2;
				if (DataTables.skillTable != null) {
					this.buildings = new Platform[DataTables.skillTable.length];
					for (int k = 0; k < this.buildings.length; k++) {
						this.buildings[k] = new Platform(k, 100);
					}
				} else {
					this.buildings = null;
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("initTrap  ex = ").append(e).append(" bug = ").append(stage).toString());
			}
			// The scene id passed here is currentPage, which initActors and initOtherInfo use as
			// the mode.
			initActors(state);
			step = 1;
			initSprites();
			step = 3;
			initFrames();
			initObjects();
			initHelpers();
			step = 4;
			initOtherInfo(state);
			// The scene, player position and player data are saved every time a page is built.
			DataTables.saveScene();
			step = 5;
			DataTables.savePoint(this.player);
			step = 6;
			DataTables.savePerson(this.player);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initGameing error =  ").append(e).append(" debug = ").append(step).toString());
		}
	}

	/**
	 * Resets a page after the player returns to it: dead enemies are revived and the camera lock
	 * count cleared. The current zone flag goes back to -1 (armed) unless it is 2 (cleared), so an
	 * unfinished zone fires again.
	 */
	final void reloadInfo() {
		int step = 0;
		try {
			step = 1;
			this.activatedEnemies = 0;
			this.blinkFrame = 0;
			this.cursorX = 0;
			if (this.enemies != null) {
				for (int idx = 0; idx < this.enemies.length; idx++) {
					if (this.enemies[idx] != null) {
						if (this.enemies[idx].dead) {
							this.enemies[idx].dead = false;
						}
					}
				}
			}
			this.hintVisible = false;
			if (Draw.flags[zoneRow] != 2) {
				Draw.flags[zoneRow] = -1;
			}
			return;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("afreshInfor error  = ").append(e).append(" debug =  ").append(step).toString());
		}
	}

	/**
	 * Resets all per-scene flags, timers and counters, places the camera on the player, and picks
	 * the story sequence for the scene. counters[3] and Draw.fadeLevel 255 start the fade that
	 * opens the page.
	 */
	private void initOtherInfo(int sceneId) {
		int step = 0;
		try {
			this.easing = false;
			dataLoaded = sceneId == 3;
			Platform.reverse = false;
			wallBlocked = false;
			this.activateWave = false;
			this.spawnWave = false;
			this.checkpointHit = false;
			PlayerActor.demoScript = null;
			armPopup = false;
			isAutoBattle = false;
			restoreNotice = false;
			petLockedNotice = false;
			this.bossReady = false;
			Draw.shakeOn = false;
			bossActive = false;
			Draw.shakeAmount = 20;
			popupRise = 0;
			blinkTimer = 0;
			hintTimer = 0;
			this.scrollStepX = -1;
			this.scrollStepY = -1;
			lastSceneId = -1;
			pendingAction = -1;
			this.activatedEnemies = 0;
			zoneRow = 0;
			this.effectTimer = 0;
			this.waveDelay = 0;
			this.actionState = 0;
			levelUpDelay = 0;
			newPetDelay = 0;
			this.comboCount = 0;
			this.lastCombo = 0;
			this.autoStateDelay = 0;
			this.lastCombo = 0;
			this.shownCombo = 0;
			this.comboShake = 0;
			this.comboIdle = 0;
			this.comboCount = 0;
			Draw.fadeLevel = 0;
			this.mapWidth = 0;
			this.cursorX = 0;
			this.player.setSwitch((SwitchInfo) null);
			step = 1;
			// An unfinished zone (any flag but 2) is set back to -1 so it can fire again.
			if (Draw.flags[zoneRow] != 2) {
				Draw.flags[zoneRow] = -1;
			}
			step = 2;
			if (this.layerScroll != null) {
				for (int idx = 0; idx < this.layerScroll.length; idx++) {
					this.layerScroll[idx] = 0;
				}
			}
			step = 3;
			for (int idx = 0; idx < this.counters.length; idx++) {
				this.counters[idx] = 0;
			}
			for (int idx = 0; idx < tipParams.length; idx++) {
				tipParams[idx] = 0;
			}
			this.tipShowing = false;
			tipDelay = 0;
			this.tipTicks = 0;
			// prevStance is cleared on the old focus actor before focus moves back to the player.
			this.focusActor.prevStance = -1;
			step = 4;
			this.focusActor = this.player;
			try {
				// The camera leads the player by lookAhead. Facing 1 puts the camera at x + 160
				// - 240 = x - 80, so the player shows 80 px from the left edge. Otherwise the
				// camera is at x - 160.
				this.lookAhead = 160;
				if (this.focusActor.dir == 1) {
					this.cameraX2 = this.focusActor.x + this.lookAhead - 240;
				} else {
					this.cameraX2 = this.focusActor.x - this.lookAhead;
				}
				if (this.cameraX2 < 0) {
					this.cameraX2 = 0;
				}
				if (this.cameraX2 + 240 > this.mapWidth2 << 4) {
					this.cameraX2 = (this.mapWidth2 << 4) - 240;
				}
				this.cameraY2 = this.focusActor.y - 120;
				if (this.cameraY2 < 0) {
					this.cameraY2 = 0;
				}
				if (this.cameraY2 > (this.mapHeight2 << 4) - 320) {
					this.cameraY2 = (this.mapHeight2 << 4) - 320;
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("get poss ex ").append(e).toString());
			}
			step = 5;
			if (this.helper.visible) {
				this.helper.visible = false;
			}
			this.counters[3] = 1;
			Draw.fadeLevel = 255;
			System.out.println(new StringBuffer().append("=================================>newSp  ").append(sceneId).toString());
			// Pages without a case take their story from Draw.storyByScene. Page 0 picks the
			// current mission's story only while that mission has not started.
			switch (sceneId) {
			case 0:
				if (!this.missions.isStarted(Inventory.getCurrentMission())) {
					this.currentAnim = Draw.storyByMission[Inventory.getCurrentMission()];
				}
				if (!this.missions.isStarted(0)) {
					this.currentAnim = 11;
				}
				if (this.missions.isStarted(4)) {
					this.npcs[1].visible = true;
				} else {
					this.npcs[1].visible = false;
				}
				if (this.missions.isStarted(2)) {
					// Once mission 2 has started, NPC 0 stands at a fixed spot (645, 240).
					this.npcs[0].x = 645;
					this.npcs[0].y = 240;
				}
				// NPC 1 is removed while mission 13 is done and mission 14 is not; it returns once
				// mission 14 is done.
				if (Inventory.missionStates[13] == 1 && Inventory.missionStates[14] != 1) {
					this.npcs[1].alive = false;
				}
				if (Inventory.missionStates[14] == 1) {
					this.npcs[1].alive = true;
				}
				if (!this.missions.isStarted(0)) {
				}
				break;
			case 1:
				// Falls through to default and also takes currentAnim from storyByScene.
				this.dirty = false;
			default:
				this.currentAnim = Draw.storyByScene[sceneId];
				break;
			case 2:
				Draw.counterTable[14] = 0;
				break;
			case 3:
				this.currentAnim = Draw.storyByScene[sceneId];
				this.cameraX2 = this.player.x + 160 - 240;
				break;
			case 12:
				switch (Inventory.getCurrentMission()) {
				case 11:
					this.currentAnim = 8;
					break;
				default:
					break;
				}
				break;
			case 20:
				switch (Inventory.getCurrentMission()) {
				case 6:
					this.currentAnim = 5;
					break;
				case 9:
					this.currentAnim = 7;
					break;
				default:
					break;
				}
				break;
			case 25:
				switch (Inventory.getCurrentMission()) {
				case 4:
					this.currentAnim = 3;
					break;
				default:
					break;
				}
				break;
			}
			// currentPage is read here, not sceneId; both are the page when called from
			// initGameplay.
			if (currentPage == 25 || currentPage == 20 || currentPage == 12 || currentPage == 16) {
				bossActive = true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initotherinfo  e  = ").append(e).append(" bug = ").append(step).toString());
		}
	}

	/**
	 * Copies one mapProperties row into the per-layer arrays for the loaded background images.
	 */
	final void initRollMap(int index) {
		int step = 0;
		try {
			step = 1;
			// Each mapProperties row holds groups of 7 columns: 0-6 layerY, 7-13 layerSpeeds,
			// 14-20 layerX, 21-27 layerFixed, 28-34 layerAutoScroll. More than 7 background layers would
			// read into the next group.
			for (int idx = 0; idx < this.bgImages2.length; idx++) {
				step = 1;
				this.layerSpeeds[idx] = (byte) mapProperties[index][idx + 7];
				step = 2;
				this.layerX[idx] = mapProperties[index][idx + 14];
				step = 3;
				this.layerFixed[idx] = mapProperties[index][idx + 21];
				step = 4;
				this.layerAutoScroll[idx] = (byte) mapProperties[index][idx + 28];
				step = 5;
				this.layerY[idx] = mapProperties[index][idx];
				step = 6;
				// The layer width comes from the image, so drawBackground repeats it exactly and
				// auto-scrolling layers wrap at it.
				this.layerWidths[idx] = (short) this.bgImages2[idx].getWidth();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("initRollMap error  ").append(e).append(" debug ").append(step).toString());
		}
	}

	/**
	 * Builds the actor list for a page and places the player at its entry point. mode is the page:
	 * page 0 gets the mission's NPC range, other pages get every NPC in the table. The controller
	 * is added last.
	 */
	private void initActors(int mode) {
		Vector actorList = new Vector();
		int step = 0;
		try {
			step = 1;
			int innerStep = 0;
			try {
				innerStep = 1;
				// Makes player and focusActor refer to the controller before the spawn point is
				// read.
				this.resetFocus();
				innerStep = 2;
				// Spawn point is packed: x in bits 21-31, y in bits 10-20, direction in bit 0
				this.player.x = this.player.nextX = (DataTables.entryPoints[this.spawnIndex] >> 21) & 2047;
				this.player.y = this.player.nextY = (DataTables.entryPoints[this.spawnIndex] >> 10) & 2047;
				this.player.setActionDir((byte) 0, (byte) (DataTables.entryPoints[this.spawnIndex] & 1));
				innerStep = 3;
				// Page 3 starts the player in stage 18; other pages use stage 0.
				if (currentPage == 3) {
					innerStep = 6;
					this.player.stage = 18;
					this.player.setAction((byte) 0);
				} else {
					this.player.stage = 0;
					innerStep = 5;
					this.player.setAction((byte) 0);
				}
				innerStep = 4;
				System.out.println(new StringBuffer().append("----------------->pet.isLive=  ").append(this.assetLoader.active).toString());
				// When continuing from a save, the pet is respawned beside the player: 20 px
				// behind, on the side that depends on player.mode, and 30 px above.
				if (this.hasSave2 && this.assetLoader.active) {
					this.assetLoader.spawnRight(this.player.x - (this.player.mode == 1 ? 20 : -20), this.player.y - 30, 21, this.assetLoader.pose + 12, 1, 37);
				}
				if (this.assetLoader.active) {
					this.setPetPos(this.player.x - (this.player.mode == 1 ? 20 : -20), this.player.y - 30);
				}
				innerStep = 5;
				this.player.visible = true;
				this.frameReady = false;
				this.player.hitFlag = false;
				this.actionStep = 0;
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("initPlayer = ").append(e).append(",debug  = ").append(innerStep).toString());
			}
			step = 2;
			if (DataTables.routeTable != null) {
				// Boss.activeCount is reset before the route boss for this page is created.
				Boss.activeCount = 0;
				int levelId = Inventory.getCurrentMission();
				if (this.sprites != null) {
					for (int idx = 0; idx < this.sprites.length; idx++) {
						// Type-12 switches of subtype 14 are hidden by default and shown again
						// only when the route boss is added.
						if (this.sprites[idx].getSubType() == 14 && this.sprites[idx].getType() == 12) {
							this.sprites[idx].setHidden(true);
						}
					}
				}
				// The route boss appears only if the current mission has started, its routeTable
				// row has more than one entry, and column 5 of that row is this page.
				if (this.missions.isStarted(levelId) && DataTables.routeTable[levelId].length != 1 && mode == DataTables.routeTable[levelId][5]) {
					actorList.addElement(new Boss(1, levelId, 0));
					if (this.sprites != null) {
						for (int idx = 0; idx < this.sprites.length; idx++) {
							System.out.println(new StringBuffer().append("     j  = ").append(idx).toString());
							if (this.sprites[idx].getSubType() == 14 && this.sprites[idx].getType() == 12) {
								this.sprites[idx].setHidden(false);
							}
						}
					}
				}
			}
			step = 3;
			if (DataTables.bossStats != null) {
				for (int idx = 0; idx < DataTables.bossStats.length; idx++) {
					// Every bossStats row becomes a Boss of kind 2, on every page.
					actorList.addElement(new Boss(2, idx, 0));
				}
			}
			if (mode == 0) {
				if (DataTables.npcTable != null) {
					// Levels of type 1 use the next level's npc range. npcRanges holds 19
					// pairs, so the level index used must stay at or below 18.
					if (Inventory.getMissionState(Inventory.getCurrentMission()) == 1) {
						initNpcRange(npcRanges[(Inventory.getCurrentMission() + 1) << 1], npcRanges[((Inventory.getCurrentMission() + 1) << 1) + 1]);
					} else {
						initNpcRange(npcRanges[Inventory.getCurrentMission() << 1], npcRanges[(Inventory.getCurrentMission() << 1) + 1]);
					}
				}
			} else if (DataTables.npcTable != null) {
				this.npcs = new Npc[DataTables.npcTable.length];
				for (int idx = 0; idx < this.npcs.length; idx++) {
					this.npcs[idx] = new Npc(idx);
				}
			} else {
				this.npcs = null;
			}
			step = 4;
			if (DataTables.enemyWaves != null) {
				// The enemy pool is built only for pages with wave data; updateGene fills its
				// slots from the wave rows.
				this.enemies = new Boss[this.bossPoolSize];
				for (int idx = 0; idx < this.enemies.length; idx++) {
					if (this.enemies[idx] == null) {
						this.enemies[idx] = new Boss();
					}
				}
			}
			step = 5;
			// The controller goes last, so loops that treat all but the last actor as bosses skip
			// it.
			actorList.addElement(this.controller);
			step = 6;
			this.actors = new Actor[actorList.size()];
			for (int idx = 0; idx < this.actors.length; idx++) {
				this.actors[idx] = (Actor) actorList.elementAt(idx);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" init actor ex = ").append(e).append(" bug = ").append(step).toString());
		}
	}

	/**
	 * Builds NPCs for an inclusive index range: from 0 to 5 gives six NPCs with table ids 0 to 5.
	 */
	public final void initNpcRange(int from, int to) {
		this.npcs = new Npc[(to - from) + 1];
		for (int idx = from; idx < to + 1; idx++) {
			this.npcs[idx - from] = new Npc(idx);
		}
	}

	/**
	 * Builds the page's hotspots (kind 2 from objectTable, kind 3 from effectTable) and pickups.
	 */
	private void initSprites() {
		if (DataTables.objectTable != null) {
			this.hazards = new Hotspot[DataTables.objectTable.length];
			for (int idx = 0; idx < this.hazards.length; idx++) {
				this.hazards[idx] = new Hotspot(idx, 2);
			}
		} else {
			this.hazards = null;
		}
		if (DataTables.effectTable != null) {
			this.animList = new Hotspot[DataTables.effectTable.length];
			for (int idx = 0; idx < this.animList.length; idx++) {
				this.animList[idx] = new Hotspot(idx, 3);
			}
		} else {
			this.animList = null;
		}
		if (DataTables.pickupTable != null) {
			this.items = new GameData[DataTables.pickupTable.length];
			for (int idx = 0; idx < this.items.length; idx++) {
				this.items[idx] = new GameData();
				// Each hit box takes the first three columns of its pickupTable row.
				this.items[idx].start(DataTables.pickupTable[idx][0], DataTables.pickupTable[idx][1], DataTables.pickupTable[idx][2], 2);
			}
		} else {
			this.items = null;
		}
	}

	/**
	 * Fills the bullet and secondary effect pools with fresh objects and marks the Effect2 pool
	 * dead.
	 */
	private void initFrames() {
		for (int idx = 0; idx < this.bullets.length; idx++) {
			this.bullets[idx] = new Effect();
		}
		for (int idx = 0; idx < this.effects2.length; idx++) {
			this.effects2[idx] = new Effect();
		}
		for (int idx = 0; idx < this.effects.length; idx++) {
			this.effects[idx].alive = false;
		}
	}

	/**
	 * Replaces every Effect2 slot with a new object.
	 */
	private void initObjects() {
		for (int idx = 0; idx < this.effects.length; idx++) {
			this.effects[idx] = new Effect2();
		}
	}

	/**
	 * Fills the shot pool with fresh GameData objects.
	 */
	private void initHelpers() {
		for (int idx = 0; idx < this.hitBoxPool.length; idx++) {
			this.hitBoxPool[idx] = new GameData();
		}
	}

	/**
	 * Changes the top-level screen. Leaving for any screen except the pause (16) resets the blink
	 * and frame counters, so resuming from pause keeps them. Some screens load their images or
	 * save and restore the menu cursor in cameraX.
	 */
	private void switchMenu(byte state, byte phase) {
		if (state != 16) {
			this.blinkFrame = 0;
			this.charIndex = 0;
			this.actionTimer = 0;
		}
		eventTimer = 0;
		switch (state) {
		case 0:
			// The splash loads its own images and frees the other groups.
			tables.loadStateImages(0, true);
			DataTables.clearOtherGroups();
			break;
		case 2:
			tables.loadStateImages(2, true);
			this.counters[0] = 1;
			Draw.fadeLevel = 255;
			break;
		case 3:
			this.cursorIndex = 0;
			this.confirmPending = false;
			this.cameraX2 = 0;
			tables.loadStateImages(3, true);
			// Restores the cursor that the menu subpages (cases 4-7) saved in cameraX.
			this.cursorIndex = this.cameraX;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			// Saves the main-menu cursor in cameraX before the subpage reuses cursorIndex and
			// cursorX2.
			this.cameraX = this.cursorIndex;
			this.cursorX2 = 0;
			this.cursorIndex = 0;
			this.canvasWidth = 320;
			break;
		case 10:
			this.canvasWidth = 260;
			this.creditsStep = 1;
			tables.loadStateImages(10, true);
			break;
		case 15:
			this.actionTimer = 9;
			this.demoFade = 0;
			// A random tip is chosen for the loading screen each time it opens.
			this.facing = (byte) Draw.randomIndex(DataTables.loadingTexts.length);
			tables.loadStateImages(15, true);
			break;
		case 18:
			// Only the target is stored; the grid animation in hintC 18 opens it after 9 frames.
			this.nextPhase = phase;
			break;
		default:
			break;
		}
		this.hintC = state;
	}

	/**
	 * MIDP calls this when the canvas is hidden, for example by an incoming call; the game pauses.
	 */
	public final void hideNotify() {
		resetInput();
	}


    /**
     * Pauses the game: stops music if it plays, saves both state values, clears every key bit and
     * opens the pause screen (hintC 16). A second call while paused keeps the first saved states.
     */
    final void resetInput() {
        if (this.canEscape) {
            DataTables.stopMusic(false);
        }

        if (this.hintC != 16) {
            saveSlot = dialogState;
            difficulty = hintC;
            heldKeys = 0;
            lastKey = 0;
            pressedKey = 0;
            this.switchMenu((byte) 16, (byte) 16);
        }
    }

    /**
     * True while any bit of key is among the keys held down.
     */
    static boolean isKeyDown(int key) {
        return (heldKeys & key) != 0;
    }

    public final void keyPressed(int key) {
        // '#' toggles the tile debug view.
        if (key == 35) {
            debugView = !debugView;
        }

        // '*' jumps to the page of the first pass point, as if the player had walked through it.
        if (key == 42) {
            currentPage = this.attackerIndex = (byte) DataTables.passPoints[0][4];
            this.spawnIndex = (byte) DataTables.passPoints[0][5];
        }

        lastKey = key;
        // heldKeys gathers the bit of every key still down, while pressedKey keeps only the bit
        // of the latest press.
        heldKeys |= pressedKey = this.getKeyCode(key);
        this.keyHoldCount = 1;
        this.keyPending = true;
    }

    /**
     * Clears the key's bit from the held set and drops the latest press. run also calls
     * keyReleased(0) each frame; code 0 maps to no bit, so only pressedKey and keyHoldCount
     * change. After a press sets keyHoldCount to 1, lastKey is cleared on the third call.
     */
    public final void keyReleased(int key) {
        int keyBit = this.getKeyCode(key);
        heldKeys &= ~keyBit;
        pressedKey = 0;
        if (this.keyHoldCount < 0) {
            lastKey = 0;
        }

        --this.keyHoldCount;
    }

    // Maps device key codes to the internal key bit flags.
    public final int getKeyCode(int key) {
        switch (key) {
            // Soft-key codes: -6, -21 and 21 give 4096, which the menus use to confirm; -7, -22
            // and 22 give 8192, used to go back.
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
            // Codes -1 to -5 give the same bits as digits 2, 8, 4, 6 and 5: up 1, down 2, left 4,
            // right 8, fire 16.
            case -5:
            case 53:
                return 16;
            case -4:
            case 54:
                return 8;
            case -3:
            case 52:
                return 4;
            case -2:
            case 56:
                return 2;
            case -1:
            case 50:
                return 1;
            // '#', '*' and digits 0, 1, 3, 7 and 9 get their own bits from 32 to 2048.
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 32;
            case 49:
                return 64;
            case 51:
                return 128;
            case 55:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    /**
     * Resets everything a new game needs: mission 0, fresh pet and map walkers, no pet owned,
     * cleared tips and bonuses, every mission not started (-1), full arm ammo, only pet slot 0
     * open, all stories unseen and no upgrade progress.
     */
    private void resetGameState() {
        Inventory.currentMission = 0;
        this.extraTextStage = -1;
        this.curRow = 0;
        this.dirty = true;
        this.assetLoader = new Walker();
        this.mapWalker = new Walker();
        this.assetLoader.active = false;

        int i;
        for (i = 0; i < dialogResult.length; ++i) {
            dialogResult[i] = 0;
        }

        for (i = 0; i < slotIds.length; ++i) {
            slotIds[i] = 0;
        }

        for (i = 0; i < tipShown.length; ++i) {
            tipShown[i] = 0;
        }

        for (i = 0; i < cooldowns.length; ++i) {
            cooldowns[i] = 0;
        }

        for (i = 0; i < Inventory.missionStates.length; ++i) {
            // -1 marks a mission not started; the quest list and world map read it.
            Inventory.missionStates[i] = -1;
        }

        for (i = 0; i < PlayerActor.armAmmo.length; ++i) {
            PlayerActor.armAmmo[i] = PlayerActor.ammoPerPickup[2];
        }

        for (i = 0; i < armFlags.length; ++i) {
            armFlags[i] = false;
        }

        doorOpen = new byte[]{1, 0, 0, 0, 0};

        for (i = 0; i < Draw.storyShown.length; ++i) {
            Draw.storyShown[i] = 0;
        }

        for (i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
        }
    }

    /**
     * Input for the pet screen (state 22) while no notice is shown. Holding fire feeds the
     * selected pet, left and right move between the five slots, confirm picks an unlocked pet,
     * back closes the screen.
     */
    private void handlePetKey(int key) {
        switch (armPhase) {
            case 0:
                if (isKeyDown(16)) {
                    // Feeding needs food (stat 20) and a pet below level 2. Two points move per
                    // frame, or one if only one is left; updateState turns the score into levels.
                    if (this.player.stats[20].value > 0 && this.levels[this.cursorX2] < 2) {
                        this.feeding = true;
                        if (this.player.stats[20].value - 2 >= 0) {
                            scores[this.cursorX2] += 2;
                            this.player.stats[20].value -= 2;
                        } else {
                            scores[this.cursorX2]++;
                            this.player.stats[20].value--;
                        }
                    }
                } else {
                    this.feeding = false;
                }

                switch (key) {
                    case 4:
                    case 8:
                        this.moveCursor(0, 4, key);
                        return;
                    case 4096:
                        try {
                            // cursorIndex is set to 0 by setState 22, so the slot is cursorX2.
                            int slot = this.cursorX2 + this.cursorIndex;
                            if (doorOpen[slot] == 1) {
                                tipTimer = 0;
                                armPhase = 1;
                                dialogResult[1] = 2;
                                int triggerIdx = -1;
                                // Bonuses change only when a different pet is chosen; choosing the
                                // current pet just shows the notice.
                                if (this.assetLoader.pose != slot) {
                                    // apply the bonus of the chosen slot
                                    int c = 0;
                                    while (c < buttonLayout.length) {
                                        if (buttonLayout[c][0] != slot) {
                                            ++c;
                                            continue;
                                        }
                                        // Row 2 sets its stat limit to the bonus, row 3 adds to
                                        // the limit, the other rows add to the stat's value. The
                                        // applied amount stays in cooldowns so it can be taken off
                                        // later.
                                        cooldowns[c] = buttonLayout[c][2];
                                        triggerIdx = c;
                                        switch (c) {
                                            case 2:
                                                this.player.stats[buttonLayout[c][1]].limit = cooldowns[c];
                                                break;
                                            case 3:
                                                this.player.stats[buttonLayout[c][1]].limit += cooldowns[c];
                                                break;
                                            default:
                                                this.player.stats[buttonLayout[c][1]].value += cooldowns[c];
                                                break;
                                        }
                                        break;
                                    }

                                    // revert the bonuses of the other slots
                                    for (c = 0; c < buttonLayout.length; ++c) {
                                        // Every row's first column equals its own index, so this
                                        // takes the bonus off every row except the chosen one and
                                        // clears its cooldown. Row 2 resets its limit to 100.
                                        if (buttonLayout[c][0] != triggerIdx) {
                                            switch (c) {
                                                case 2:
                                                    this.player.stats[buttonLayout[c][1]].limit = 100;
                                                    cooldowns[c] = 0;
                                                    break;
                                                case 3:
                                                    this.player.stats[buttonLayout[c][1]].limit -= cooldowns[c];
                                                    cooldowns[c] = 0;
                                                    break;
                                                default:
                                                    this.player.stats[buttonLayout[c][1]].value -= cooldowns[c];
                                                    cooldowns[c] = 0;
                                                    break;
                                            }
                                        }
                                    }

                                    this.curRow = (byte) slot;
                                    // Pet poses start at 12, so slot 3 becomes pose 15.
                                    this.assetLoader.respawnAt(slot + 12, (byte) 2);
                                    return;
                                }
                            }
                            return;
                        } catch (Exception e) {
                            System.out.println("ex = " + e);
                            return;
                        }
                    case 8192:
                        // Frees the pet screen images before returning to play.
                        DataTables.loadImageSet(22, false);
                        this.setState((byte) 0);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Arms every trigger zone again (-1), so each fires anew on the next visit.
     */
    private static void resetSlots() {
        for (int i = 0; i < Draw.flags.length; ++i) {
            Draw.flags[i] = -1;
        }
    }

    /**
     * True if any started mission has missionTypes equal to id. The world map uses it to unlock a
     * node.
     */
    private boolean isUnlocked(int id) {
        for (int i = 0; i < Inventory.missionTypes.length; ++i) {
            if (this.missions.isStarted(i) && Inventory.missionTypes[i] == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the world-map node whose cageData holds id. When the current node is one of 5-8, only
     * each row's first entry is compared. Returns -1 when none matches.
     */
    private int findGroup(int id) {
        for (int i = 0; i < cageData.length; ++i) {
            if (isSpecialScene()) {
                if (id == cageData[i][0]) {
                    return i;
                }
            } else {
                for (int j = 0; j < cageData[i].length; ++j) {
                    if (id == cageData[i][j]) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Nodes 5 to 8 hold two pages; for them the page comes from cageData column 1 and the
     * sub-scene id from column 0.
     */
    private static boolean isSpecialScene() {
        return cageIndex == 5 || cageIndex == 6 || cageIndex == 7 || cageIndex == 8;
    }

    /**
     * Drops the button images before a large load, then asks the VM to collect garbage.
     */
    private void clearImageCache() {
        for (int i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = null;
        }

        System.gc();
    }

    private void openMainMenu() {
        // The store is reset before page 4's backdrop (the menu's) loads and slot 3 is marked, then the scene goes
        // to 18 with phase 3.
        this.tables.reset();
        this.tables.loadMapResources(4);
        this.tables.loadStateImages(3, true);
        this.switchMenu((byte) 18, (byte) 3);
    }

    /**
     * Ends a demo or transition state (4, 5, 8, 9) and returns to play. The player is freed, the
     * focus goes back to the player, bosses with hitboxIndex 3 are turned off, and the dialog
     * parked by setState 4 is restored.
     */
    private void endTransition(byte mode) {
        switch (this.dialogState) {
            case 4:
            case 5:
            case 8:
            case 9:
                this.frameReady = false;
                this.setState((byte) 0);
                this.player.stunned = 0;
                this.cameraX = 0;
                this.dialogBusy = false;
                this.frameReady = false;
                dataLoaded = false;
                if (currentPage == 22) {
                    Boss boss = Boss.findBoss(20);
                    boss.resetToDefault();
                }

                this.focusActor = this.player;
                this.currentAnim = -1;

                for (int i = 0; i < this.actors.length; ++i) {
                    if (this.actors[i] instanceof Boss && ((Boss) this.actors[i]).hitboxIndex == 3) {
                        this.actors[i].active = false;
                    }
                }

                if (this.pendingDialog != null) {
                    this.dialog = this.pendingDialog;
                    this.pendingDialog = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the game menu to its top level with the cursor on the second row.
     */
    private void resetCursor(int key, int offset) {
        actionPhase = 0;
        cursorIndex = 1;
        cursorX2 = 0;
        blinkFrame = 0;
    }

    /**
     * Codes 1 and 2 move cursorIndex and stop at 0 and maxOffset. Codes 4 and 8 move cursorX2 and
     * wrap: with maxOffset 4, left from 0 gives 4 and right from 4 gives 0. Other codes do
     * nothing.
     */
    private void moveCursor(int off, int maxOffset, int keyCode) {
        switch (keyCode) {
            case 1:
                cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 0;
                break;
            case 2:
                cursorIndex = cursorIndex < maxOffset ? cursorIndex + 1 : maxOffset;
                break;
            case 4:
                cursorX2 = cursorX2 > 0 ? cursorX2 - 1 : maxOffset;
                break;
            case 8:
                cursorX2 = cursorX2 < maxOffset ? cursorX2 + 1 : 0;
                break;
            default:
                break;
        }
    }

    /**
     * Creates the player controller, from storage when continuing, and arms all zones. The first
     * call after the constructor also loads the actor, draw, person and script tables and clears
     * initialized, so they load only once.
     */
    public final void loadData() {
        try {
            if (!this.hasSave2) {
                this.controller = new PlayerActor();
            } else {
                this.controller = new PlayerActor();
                DataTables.loadPerson(this.controller);
            }

            resetSlots();
            if (this.initialized) {
                this.tables.loadDrawActorData();
                this.tables.loadDrawOtherData();
                this.tables.loadOtherData(false);
                this.tables.loadPersonData();
                labels = DataTables.decodeStrings(DataTables.readResource("string"), 0);
                this.tables.loadCgInfo();
                this.initialized = false;
            }
        } catch (Exception e) {
            System.out.println("createData error = " + e);
        }
    }

    /**
     * Update used in state 9: platforms, actors, effects and switches. frameReady turns true after
     * the second call since actionTimer was last reset.
     */
    private void updateAll() {
        updateSprites(this.passiveSkills);
        updateSprites(this.buildings);
        updateSprites(this.actors);
        updateSprites(this.effects);
        this.updateInterface();
        if (this.actionTimer++ > 0) {
            this.frameReady = true;
            this.actionTimer = 0;
        }
    }

    /**
     * Runs one frame of logic for the current hintC; run calls it after input and before repaint.
     * Any exception is logged with both state values, and the frame goes on to paint.
     */
    private void updateState() {
        try {
            switch (this.hintC) {
                case 0:
                    // The splash stays for 11 painted frames, then the map resources load and the
                    // music prompt (hintC 2) opens.
                    if (eventTimer > 10) {
                        currentPage = 0;
                        this.tables.loadMapResources(4);
                        this.spawnIndex = 0;
                        this.switchMenu((byte) 2, (byte) 2);
                    }
                    break;
                case 9:
                    switch (this.dialogState) {
                        case 0:
                            this.updateGaming();
                            break;
                        case 1:
                            if (this.canvasWidth < -50) {
                                this.openMainMenu();
                            } else {
                                this.canvasWidth -= this.creditsStep;
                            }
                            break;
                        case 3:
                            // A finished dialog waits 11 more frames before dialogMode decides
                            // what follows.
                            if (!this.dialogBusy && this.actionTimer++ >= 10) {
                                switch (this.dialogMode) {
                                    case 6:
                                        System.out.println("dialogIndex  " + this.dialogIndex);
                                        switch (this.dialogIndex) {
                                            case 2:
                                                this.dialog = new Dialog(Dialog.wrap(this.loadText(115), font, Dialog.displayWidth), this);
                                                this.setState((byte) 0);
                                                break;
                                            case 4:
                                                this.dialog = new Dialog(Dialog.wrap(this.loadText(116), font, Dialog.displayWidth), this);
                                                this.setState((byte) 0);
                                                break;
                                            case 5:
                                                this.dialog = new Dialog(Dialog.wrap(this.loadText(117), font, Dialog.displayWidth), this);
                                                this.setState((byte) 0);
                                                break;
                                            case 7:
                                                this.currentAnim = 1;
                                                this.setState((byte) 4);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 7:
                                        System.out.println("perObj.pro[PRO_TICKET_GOODS].proBaseValue=  " + this.player.stats[16].value);
                                        // Stat 16 counts mini-game tickets; with at least one the
                                        // mini-game (state 14) opens, otherwise play resumes.
                                        if (this.player.stats[16].value > 0) {
                                            System.out.println("enter small  Game!!!!");
                                            this.setState((byte) 14);
                                            break;
                                        }
                                        this.setState((byte) 0);
                                        break;
                                    case 8:
                                        this.setState((byte) 0);
                                        break;
                                    case 9:
                                        this.setState((byte) 20);
                                        break;
                                    case 10:
                                        this.setState((byte) 21);
                                        break;
                                    case 11:
                                        this.setState((byte) 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            updateSprites(this.npcs);
                            updateSprites(this.actors);
                            updateSprites(this.animList);
                            break;
                        // State 4 plays a story sequence with most of the gameplay update running.
                        // On page 2, during controller direction 14, the full game update also
                        // runs.
                        case 4: {
                            int debugStep = 0;
                            try {
                                debugStep = 1;
                                updateSprites(this.actors);
                                debugStep = 3;
                                this.updateScreen();
                                debugStep = 5;
                                this.updatePet();
                                updateSprites(this.bullets);
                                updateSprites(this.effects);
                                debugStep = 6;
                                this.advanceTick();
                                updateSprites(this.npcs);
                                updateSprites(this.hitBoxPool);
                                this.updateInterface();
                                this.updateDelayed();
                                updateSprites(this.animList);
                                if (currentPage == 2 && this.controller.dir == 14) {
                                    this.updateGaming();
                                }
                            } catch (Exception e) {
                                System.out.println("updatedemoex " + e + " debug " + debugStep);
                            }
                            break;
                        }
                        case 5:
                            updateSprites(this.npcs);
                            updateSprites(this.actors);
                            this.updatePet();
                            updateSprites(this.animList);
                            break;
                        case 7:
                            switch (this.actionPhase) {
                                case 7:
                                    // On the armament page the game menu waits 6 frames between
                                    // updates.
                                    if (this.fallTick < 6) {
                                        ++this.fallTick;
                                        return;
                                    }
                                    this.fallTick = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            updateSprites(this.effects);
                            break;
                        case 9:
                            this.updateAll();
                            updateSprites(this.effects);
                            updateSprites(this.hitBoxPool);
                            break;
                        case 12:
                            this.player.update();
                            updateSprites(this.effects);
                            break;
                        case 14:
                            this.hud.update();
                            break;
                        case 16:
                            this.updateGene();
                            updateSprites(this.actors);
                            updateSprites(this.enemies);
                            this.updatePetWalkers();
                            this.updateScreen();
                            updateSprites(this.bullets);
                            updateSprites(this.effects2);
                            updateSprites(this.npcs);
                            updateSprites(this.passiveSkills);
                            updateSprites(this.effects);
                            this.updatePet();
                            break;
                        case 18:
                            this.fadeTick += 10;
                            // fadeTick cycles 0, 10, ..., 50 and back to 0.
                            if (this.fadeTick >= 60) {
                                this.fadeTick = 0;
                            }
                            break;
                        case 20:
                            if (armPhase == 0) {
                                // Weapon upgrade: progressMax is the progress the current level
                                // needs, and one fiftieth of it moves per frame while fire is
                                // held. At level 6 the bar is filled completely.
                                bossAttack = (progressMax = PlayerActor.bonusCounts[0] * PlayerActor.stepSpeeds[0]) / 50;
                                if (PlayerActor.bonusCounts[0] >= 6) {
                                    itemCounts[0] = progressMax;
                                }

                                // Bar width in pixels is 170 x progress / needed; 250 of 500 gives
                                // 85. A full bar raises the level (up to 6) and adds 5 x the new
                                // level to the attack bonus.
                                if ((armBarWidth = armThreshold * itemCounts[0] / progressMax) >= armThreshold) {
                                    if (PlayerActor.bonusCounts[0] >= 6) {
                                        PlayerActor.bonusCounts[0] = 6;
                                        return;
                                    }

                                    PlayerActor.bonusCounts[0]++;
                                    PlayerActor.attackBonus[0] += PlayerActor.bonusCounts[0] * 5;
                                }
                            }
                            break;
                        case 21:
                            if (armPhase == 0) {
                                // Armour upgrade, with the same bar as the weapon but a cap of 10.
                                bossAttack = (progressMax = PlayerActor.comboHits[0] * PlayerActor.bonusLimits[0]) / 50;
                                if (PlayerActor.comboHits[0] >= 10) {
                                    itemCounts[3] = progressMax;
                                }

                                if ((armValue = armThreshold * itemCounts[3] / progressMax) >= armThreshold) {
                                    if (PlayerActor.comboHits[0] >= 10) {
                                        PlayerActor.comboHits[0] = 10;
                                        return;
                                    }

                                    PlayerActor.comboHits[0]++;
                                    // defenceBonus is twice the previous level (level 4 gives 6).
                                    // It is added both to bonusCharge and to the player's defence
                                    // stat 4.
                                    PlayerActor.defenceBonus = (short) ((PlayerActor.comboHits[0] - 1) << 1);
                                    PlayerActor.bonusCharge[0] += (PlayerActor.comboHits[0] - 1) << 1;
                                    this.player.stats[4].value += PlayerActor.defenceBonus;
                                    System.out.println("Actor.tempDefence=  " + PlayerActor.defenceBonus + ",perObj.pro[PRO_DEFENCE].proBaseValue" + this.player.stats[4].value);
                                }
                            }
                            break;
                        case 22:
                            // A pet levels up when its score passes (level + 1) x 70: 71 or more
                            // at level 0, 141 or more at level 1. The score then restarts at 0.
                            if (scores[this.cursorX2] > (this.levels[this.cursorX2] + 1) * 70) {
                                this.levels[this.cursorX2]++;
                                scores[this.cursorX2] = 0;
                            }

                            // The bar shrinks as the level grows: score 70 at level 0 gives 70 px,
                            // at level 1 it gives 35 px.
                            this.barHeight = scores[this.cursorX2] / (this.levels[this.cursorX2] + 1);
                            break;
                        case 23:
                        case 24:
                        case 25:
                            // The level-up, new-pet and ticket notices stay for 19 frames, then
                            // play resumes.
                            if (this.actionTimer++ >= 18) {
                                this.actionTimer = 0;
                                this.setState((byte) 0);
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                case 15: {
                    int debugStep = 0;
                    try {
                        debugStep = 1;
                        updateSprites(this.effects);
                        debugStep = 2;
                        if (fastLoading) {
                            debugStep = 3;
                            // Loading ends only when the bar is full (actionStep 10) and the
                            // loader has reported done (fastLoading). nextPhase then picks the
                            // setup for the new screen.
                            if (this.actionStep == 10) {
                                fastLoading = false;
                                this.switchMenu((byte) 9, (byte) 9);
                                switch (this.nextPhase) {
                                    case 0:
                                        // Mode 0 builds the page in currentPage and clears the
                                        // pending scene change, so updateDelayed stops requesting
                                        // it.
                                        this.initGameplay(currentPage);
                                        this.setState((byte) 0);
                                        this.attackerIndex = -1;
                                        break;
                                    case 16:
                                        // Mode 16 builds the intro: the intro actor set, fresh
                                        // pools and hotspots, a fixed camera, the player hidden,
                                        // and page 21.
                                        this.initActors();
                                        this.initObjects();
                                        this.initFrames();
                                        if (DataTables.effectTable != null) {
                                            this.animList = new Hotspot[DataTables.effectTable.length];

                                            for (int k = 0; k < this.animList.length; ++k) {
                                                this.animList[k] = new Hotspot(k, 3);
                                            }
                                        } else {
                                            this.animList = null;
                                        }

                                        dataLoaded = true;
                                        this.cameraX2 = 288;
                                        this.cameraY2 = 32;

                                        // Actors 4-7 of the intro list are hidden at the start.
                                        for (int i = 4; i < 8; ++i) {
                                            ((Boss) this.actors[i]).visible = false;
                                        }

                                        this.player.visible = false;
                                        allowSkip = false;
                                        this.curRow = 0;
                                        this.counters[3] = 1;
                                        Draw.fadeLevel = 255;
                                        currentPage = 21;
                                        this.setState((byte) 16);
                                        break;
                                    default:
                                        break;
                                }

                                this.actionStep = 0;
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        System.out.println("updateLoading ex=  " + e + ", debug  " + debugStep);
                        break;
                    }
                }
                case 18: {
                    // The grid transition runs for 9 frames, with charIndex as the square
                    // half-size, before the target opens.
                    if (this.charIndex < 8) {
                        this.charIndex++;
                        return;
                    }

                    int debugStep = 0;
                    try {
                        debugStep = 1;
                        // Target 4 continues a saved game when there is one: the player is loaded
                        // and page 0 is loaded; otherwise menu 4 opens.
                        if (this.nextPhase == 4) {
                            if (this.hasSave2) {
                                debugStep = 2;
                                this.initObjects();
                                this.loadData();
                                debugStep = 4;
                                this.spawnIndex = 0;
                                debugStep = 5;
                                this.loadScene((byte) 0, (byte) 15);
                                debugStep = 6;
                                break;
                            }
                            this.switchMenu(this.nextPhase, this.nextPhase);
                            break;
                        }
                        if (this.nextPhase == 16) {
                            // Target 16 starts the intro through the loading screen.
                            this.loadScene((byte) 16, (byte) 15);
                            break;
                        }
                        this.switchMenu(this.nextPhase, this.nextPhase);
                        return;
                    } catch (Exception e) {
                        System.out.println("updateEffect error =  " + e + " debug = " + debugStep);
                        break;
                    }
                }
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("update error = " + e + "state " + this.hintC + "gameState= " + this.dialogState);
        }
    }

    private void advanceTick() {
        // Cycles animTick from 0 to 10 and back to 0.
        if (this.animTick++ >= 10) {
            this.animTick = 0;
        }
    }

    // Follows the focus vertically, then applies the remaining screen shake offset.
    public final boolean updateCamera() {
        // The view top is 120 px above the focus actor's y.
        this.cameraY2 = this.focusActor.y - 120;
        if (this.cameraY2 < 0) {
            this.cameraY2 = 0;
        }

        // mapHeight2 << 4 is the map height in pixels at 16 per tile, and the view is 320 pixels
        // tall. For example, mapHeight2 40 gives 640, so cameraY2 stops at 320. Because this clamp
        // runs after the zero clamp, a map shorter than 320 pixels leaves cameraY2 negative.
        if (this.cameraY2 > (this.mapHeight2 << 4) - 320) {
            this.cameraY2 = (this.mapHeight2 << 4) - 320;
        }

        // While scrollStepY is 0 or more, each call takes one Draw.scrollStepsY entry of row
        // scrollRowY off both cameraY2 and player.x, counting the index down to -1. The offset is
        // applied after the clamps, so it can push the view past the map edge. The method returns
        // false until the countdown ends.
        if (this.scrollStepY >= 0) {
            this.cameraY2 -= Draw.scrollStepsY[this.scrollRowY][this.scrollStepY];
            this.player.x -= Draw.scrollStepsY[this.scrollRowY][this.scrollStepY];
            --this.scrollStepY;
            return false;
        } else {
            return true;
        }
    }

	
	
	/**
	 * One frame of play. It turns on switches and platforms that come into view, runs zone waves
	 * and queued automatic actions, starts unseen stories and the delayed notices, then updates
	 * every pool, the camera and any pending scene change in a fixed order. Each stage is in its
	 * own try, so a failure in the first part still lets the pools update.
	 */
	private void updateGaming(){
		int debugLine=0;
		try{
			debugLine = 1;
			updateSprites(effects);
			debugLine = 2;
			int step = 0;
			try{
				step = 1; 
				if (this.sprites != null){
					for(int k =0;k<this.sprites.length;k++){
						if(this.sprites[k].isShown() == false){
							// A switch is shown once its box enters the view and then stays shown,
							// so it keeps updating off screen.
							if(intersects(this.sprites[k].getBox(), this.getViewRect()))//判定范围
								this.sprites[k].setShown(true);
						}
					}
				}
				if (this.passiveSkills != null) {
					for (int i = 0; i < this.passiveSkills.length; i++) {

						if (this.passiveSkills[i].alive == false) {

							if (intersects(this.passiveSkills[i].getBox(), this
									.getViewRect())) {

								this.passiveSkills[i].alive = true;
							}
						}
					}
				}
				if (this.passiveSkills!=null)
				{
					for (int i = 0; i < this.passiveSkills.length; i++)
					{

						if (!this.passiveSkills[i].alive )
						{
							if(this.passiveSkills[i].mode==11 )
							{
								// A dead mode-11 platform is rebuilt from its table row on the
								// 36th frame after it died.
								if(this.passiveSkills[i].timer++>=35)
								{
									this.passiveSkills[i]= new Platform(i,0);
								}
							}
							
						}
					}
				}
				if (this.buildings != null) {
					for (int i = 0; i < this.buildings.length; i++) {

						if (this.buildings[i].alive == false) {
							int[] rect = this.buildings[i].getBox();
							// Buildings use their box against the 240x320 view in
							// Sprite.intersectsRect.
							if (Sprite.intersectsRect(rect[0], rect[1],rect[2], rect[3], this.cameraX2, this.cameraY2, 240, 320))
							{

								this.buildings[i].alive = true;
							}
						}
					}
				}
				step = 2;
				this.updateGene();
				step = 3;
				if (this.autoEvent != -1){
					// A queued automatic action waits until the player's phase is 0. On page 2 it
					// also waits 26 frames.
					if (this.player.phase == 0){
						if(currentPage==2)//第二页
						{
							if(this.autoStateDelay++>=25)
							{
								this.applyAutoState(this.autoType,this.autoTarget);
								this.autoEvent = -1;
								this.autoStateDelay=0;
								
							}
						}
						else//不是第二页
						{
							this.applyAutoState(this.autoType,this.autoTarget);
							this.autoEvent = -1;
						}
					}
				}
				
					// A story id plays once per game: its Draw.storyShown flag is set before state
					// 4 opens.
					if(this.currentAnim != -1)
					{
			        	if(Draw.storyShown[this.currentAnim] == 0){
							System.out.println("changeGameState<Demo>"); 
							Draw.storyShown[this.currentAnim] = 1;//不重复显示的标志位，防止显示多次的动画剧情
							this.setState((byte)4);
							this.currentAnim = -1;
						}
					}

				
				
				
				if (this.dialogState == 0) 
				{
					// The notices open after short delays: level-up on the 6th frame, new pet on
					// the 7th, ticket on the 6th. Each setState clears its own pending flag.
					if (levelUpPending)
					{

						if(levelUpDelay++>=5)
						{
							this.setState((byte)23);

							System.out.println("升级了!!!!!!!!!!!!!!!!!!!!!!!!!!");

						}
					}
					if (newPetPending)
					{
						if(newPetDelay++>=6)
						{
							this.setState((byte)24);

							System.out.println("获得宠物!!!!!!!!!!!!!!!!!!!!!!!!!!");

						}
					}
					if(ticketPending)
					{
						if(ticketDelay++>=5)
						{
							this.setState((byte)25);
						}
					}
					// slotIds[0] becomes 1 when a dormant Boss is found on page 2 and 2 after
					// about 21 ticks. tipParams[4] = 55 marks the full-stat case that clearFlag
					// checks.
					if (slotIds[0]==1) 
					{
						if(tipDelay++>=20)
						{
							if(this.player.stats[1].value>=this.player.stats[1].max)
							{
								slotIds[1]=1;
								this.tipShowing=true;
								tipParams[4]=55;
								this.tipTicks=0;
								tipDelay=0;
								slotIds[0]=2;
							}else
							{
								slotIds[1]=1;
								slotIds[0]=2;
								this.tipTicks=0;
								tipDelay=0;
							}
						}				
					}
					// Once pet slot 1 is open during mission 3, while the player's dir is 0, story
					// 22 is scheduled and the mission's goods count advances.
					if (doorOpen[1] == 1) 
					{
						if(this.player.dir==0)
						{
							switch(Inventory.getCurrentMission()){
							
							case 3:
								this.currentAnim = 22;
						        this.player.scheduleState(this.currentAnim);
								this.missions.goodsCount++;
								this.missions.checkProgress();
								break;
								
							}
							
						}
					}
					// The same for slot 2 in mission 4, with story 4.
					if (doorOpen[2] == 1) 
					{
						if(this.player.dir==0)
						{
							if(Inventory.getCurrentMission()==4)
							{
								this.currentAnim = 4;
								this.missions.goodsCount++;
								this.missions.checkProgress();
							}
						}
					}
				}
				} 
			catch (Exception ex) {
				 
				System.out.println("gameControlUpdate error ex = " + ex + " debug = "+step);
			}
            debugLine = 3;
            // Pools update in a fixed order: effects, NPCs, actors and pet, shots, enemies,
            // switches, hotspots, pickups, helper, platforms, then the camera. A scene change
            // requested by any of them is acted on last, in updateDelayed.
            updateSprites(bullets);
            updateSprites(effects2);
            updateSprites(npcs);
            debugLine = 4;
            updateSprites(actors);
            updatePet();
            debugLine = 5;
            updateSprites(hitBoxPool);
            debugLine = 6;
            updateSprites(enemies);
            debugLine = 7;
            updateInterface();
            debugLine = 8;
            updateSprites(animList);
            debugLine = 9;
            updateSprites(items);
            debugLine = 10;
            if (helper != null && helper.active){
            	
            	helper.update();
            }
            advanceTick();
            debugLine = 11;
            updateSprites(passiveSkills);
            debugLine = 12;
            updateSprites(buildings);
            debugLine = 13;
            updateScreen();
            debugLine = 14;
            updateDelayed();
		}catch (Exception ex) {
			 
			System.out.println("updateGaming error " + ex + "   debug   = " + debugLine);
        }
	}
	private void updatePet(){
		// The pet follows the player except while its special (player action 53) runs.
		if(assetLoader != null && assetLoader.active && !controller.specialActive){
			assetLoader.update();
		}
	}
	/**
	 * While a page change is pending, each call opens the loading screen for mode 0. Since that
	 * switches hintC to 15, the gameplay update stops until the new page is built.
	 */
	private void updateDelayed(){
		if(attackerIndex != -1){
			loadScene((byte)0x0,(byte)15);
		}
		return;
	}
	/**
	 * Updates every non-null live sprite in the array. The try is outside the loop, so an
	 * exception stops the rest of the array for this frame.
	 */
	private static void updateSprites(Sprite[] objs){
		try{
			if (objs != null){
				for (int i = 0;i < objs.length;i++){
					if (objs[i] != null &&  objs[i].alive){ 
						objs[i].update();
					}
				}
			}
		} catch (Exception ex) {
			 
			ex.printStackTrace();
		}
	}
	/**
	 * Only shown switches update.
	 */
	private void updateInterface(){

		try{
			if (this.sprites != null){
				for (int k = 0;k < this.sprites.length;k++){
					if (this.sprites[k].isShown()){ 
						this.sprites[k].update();
					}
				}
			}
		} catch (Exception ex) {
			 
			System.out.println("      updateInterFace er = " + ex);
        }
	}

	/**
	 * lookAhead 160 becomes 80, so the camera jumps to the other side of the player. updateScreen
	 * then raises it by 8 per frame, back to 160 in 10 frames.
	 */
	final void mirrorX(){ 
        lookAhead =(short) (240 - lookAhead);
	}
	/**
	 * Finds the first geneTable row for the current page whose rectangle (columns 1-4) contains
	 * the point. A row triggers only while its Draw.flags entry is -1; it is then set to 0,
	 * so each trigger fires once.
	 */
	final void checkHit(int[] point){
		byte hitRow = -1;
		int row = 0;
		while(true){ 
			if(row >= DataTables.geneTable.length){
				break;
			}else if(DataTables.geneTable[row][0] == currentPage){
				int[] zone = new int[] {
					DataTables.geneTable[row][1],
					DataTables.geneTable[row][2], 
					DataTables.geneTable[row][3], 
					DataTables.geneTable[row][4] 
				};
				if (Sprite.intersects(point, zone)){ 
					hitRow = (byte)row;
					break;
				}
			}
			row++;
		}
		if (hitRow != -1 && Draw.flags[hitRow] == -1){
			// Column 6 picks the wave row and column 9 a flag byte.
			waveRow = (byte)DataTables.geneTable[hitRow][6];
			flagByte = (byte)DataTables.geneTable[hitRow][9];
			zoneRow = hitRow;
			Draw.flags[hitRow] = 0;
			// The camera is locked to the view at the moment the zone fires; updateScreen keeps it
			// there until the zone is cleared.
			lastSceneId=(short)this.cameraX2;
			pendingAction=(short)(this.cameraX2+240);
			// The wave spawns on the next updateGene call.
			spawnWave = true;
		}
	}
	/**
	 * Moves the camera each frame. Page 3 scrolls by itself and pushes the player along; other
	 * pages follow the focus actor, ease back after a zone lock, respect the zone lock and clamp
	 * to the map. dataLoaded pages skip the follow camera.
	 */
	private void updateScreen(){
		 
		try{
			if(currentPage==3){ 
				int step = 0;
				try {
					if(currentPage == 3){
						if(this.dialogState != 4)
						{
							if(this.player.dir==14||this.player.dir==22)//水面 飞天横移
							{  
								return;
							}
							step = 1;
							// The scroll speed is 2 px/tick before flySpeedUpX[0]. Between the two
							// thresholds it rises by 1 every 10 ticks up to 6, and past the second
							// threshold up to 10.
							if(this.cameraX2<flySpeedUpX[0]){
								step = 2;
								flySpeed=2;
							}
							else if(this.cameraX2<flySpeedUpX[1])
							{
								step = 3;
								if(this.flyTicks++%10==0 && flySpeed<6)
								{
									step = 4;
									flySpeed++;
								}
								step = 5;
							}
							else if(this.flyTicks++%10==0 && flySpeed<10)
							{
								step = 6;
								flySpeed++;
							}
					        // The camera moves right by flySpeed each frame, whatever the player
					        // does.
					        this.cameraX2+=flySpeed;

					        // The player is kept at least 16 px inside the left edge. Once
					        // wallBlocked is set, falling behind the edge by 16 px sets HP to 0
					        // and starts action 14.
					        if(this.player.x-16<=this.cameraX2){
					        	if(wallBlocked==false){
					        		step = 7;
					        		this.controller.x=this.cameraX2+16;
					        	}
					        	else if(this.cameraX2>=this.player.x+16){
					        		step = 8;
					        		this.player.setStatValue(0,0,3);
					        		step = 9;
					        		this.player.setAction((byte)14);
					        	}
					        }else if(this.player.x+16>=this.cameraX2+240){
					        	step = 10;
					        	this.controller.x=this.cameraX2+240-16;
					        }
						}
				        if(this.cameraX2 < 0){
					        this.cameraX2 = 0;
				        }
				        if(this.cameraX2 + 240 > this.mapWidth2<< 4){
				        	step = 11;
					        this.cameraX2 = (this.mapWidth2<< 4) - 240;
				        }
				        // Vertical follow on the flying page runs only while the player's phase is
				        // not 0, with the view top 100 px above the focus.
				        if(this.player.phase!=0)
				        {
				        	step = 12;
				        	this.cameraY2=this.focusActor.y-100;
				        }
				        if(this.cameraY2<0)
				        	this.cameraY2=0;
				        if(this.cameraY2 + 320 > this.mapHeight2<< 4){
				        	step = 13;
					        this.cameraY2 = (this.mapHeight2<< 4) - 320;
				        }
				        step = 14;
						this.applyScroll();
					}
				} catch (Exception ex) {
					System.out.println("    updateFlyLevel = " + ex + "   debug = " + step);
					return;
				}
			}else if(dataLoaded!=true){ 
				// No camera move while the controller is busy.
				if(controller.isBusy()) 
					return;
				
				lookAhead += 8;
				if (lookAhead >= 160){
					lookAhead = 160;
				}
				int followX = 0;
				// While easing, the camera slides 4 px per frame from the old locked cameraX
				// toward the follow target: a gap of 80 px takes 20 frames.
				if (easing){
					int move;
					if (focusActor.facing == 1){
						move = focusActor.x + lookAhead - 240 - cameraX;
					}else{
						move = focusActor.x - lookAhead - cameraX;
					}
					if (move > 0){
						if (easeOffset < move){
							easeOffset += 4;
							
						}else{
							easing = false;
							easeOffset = move;
						}
					}else if (easeOffset > move){
						easeOffset -= 4;//移动速度
						
					}else{
						easing = false;
						easeOffset = move;
					}
					cameraX2  = cameraX + easeOffset;
				} else{ 
					if (focusActor.facing == 1 ){
						followX = focusActor.x + lookAhead - 240;
					}else{ 
						followX = focusActor.x - lookAhead  ;
					}
					cameraX2 = followX;
				}
				 //左边界
				 
				if(lastSceneId != -1 || pendingAction != -1){
					if(lastSceneId != -1 && cameraX2 < lastSceneId + 16){
						cameraX = lastSceneId + 16;
						cameraX2 = lastSceneId + 16;
					}else{
						cameraX = cameraX2; 
					}
					if(pendingAction != -1 && cameraX2 + 240 >= pendingAction){
						cameraX = pendingAction - 240;
						cameraX2 = pendingAction - 240;
					}else{
						cameraX = cameraX2; 
					}
				}

				if (cameraX2 < 0){ 
					cameraX2 = 0;
				}
				if (cameraX2 + 240 > mapWidth2 << 4){ 
					cameraX2 = (mapWidth2 << 4) - 240;
				}
				// Page 2 keeps the player lower on screen: the view top is 260 px above it instead
				// of 120.
				if(currentPage==2){//第二页
					this.cameraY2 =this.focusActor.y - 260;
				}else{	
                    this.cameraY2 =this.focusActor.y - 120;
				}
				if (this.cameraY2 < 0){
					this.cameraY2 = 0;
				}
				
				if (this.cameraY2 + 320 > this.mapHeight2 << 4){
					this.cameraY2 = (this.mapHeight2 << 4) - 320;
				}
				// Scroll steps are applied after the clamps, so they can move the view past the
				// map edge.
				applyScroll();
			}
		} catch (Exception ex) {
			 
			System.out.println("     screenUpdate er = " + ex);
        }
		return;
	}final void resetScreen()//摄像机重置
	{
		if(currentPage==3){
			cameraX2 =0;
			flySpeed=2;
			wallBlocked=false;
		}
	}
	/**
	 * Layers with a nonzero layerAutoScroll entry scroll by themselves and wrap to 0 at layerWidths.
	 * Other layers use parallax: with a speed of 2, cameraX2 400 gives an offset of 100.
	 */
	private void updateOffsets(){
		if (bgImages2 != null){ 
			for(int i = 0;i < bgImages2.length;i++){
				if (layerAutoScroll[i] != 0){
					layerScroll[i] += layerSpeeds[i];
					if (layerScroll[i] >= layerWidths[i]){
						layerScroll[i] = 0;
					}
				}else{
					layerScroll[i] = (short)(cameraX2 >> layerSpeeds[i]);
				}
			}
		}else{
			return;
		}
	}
	
	// Boss script command 109 waits until no vertical scroll step is left.
	final boolean isIdle() {
		return scrollStepY < 0;
	}

	// The last boss is gone: its HUD bars end.
	final void onEnemyDead() {
		bossActive = false;
	}

	// The loader is done with the intro (load 16): the loading screen may end.
	final void finishLoading() {
		fastLoading = true;
	}

	/**
	 * stepX and stepY are the first indexes used; applyScroll counts them down to 0. stepY 3
	 * applies entries 3, 2, 1 and 0 over four frames, and -1 skips the axis.
	 */
	public final void setScrollSteps(int rowX, int rowY, int stepX, int stepY){
		scrollRowX  = (byte)rowX;
		scrollRowY  = (byte)rowY;
		scrollStepX = (short)stepX;
		scrollStepY = (short)stepY;
	}
	
	/**
	 * Shifts camera and player by the same amount, so the player keeps its screen position while
	 * the scene moves.
	 */
	private void applyScroll(){
		if (scrollStepY >= 0){
			cameraY2         -= Draw.scrollStepsY[scrollRowY][scrollStepY];
			player.y -= Draw.scrollStepsY[scrollRowY][scrollStepY];
			scrollStepY--;
		}
		if (scrollStepX >= 0){
			cameraX2 -= Draw.scrollStepsX[scrollRowX][scrollStepX];
			player.x -= Draw.scrollStepsX[scrollRowX][scrollStepX];
			scrollStepX--;
		}
	}
	
	/**
	 * The action runs later, in updateGaming, once the player's phase is 0.
	 */
	public final void queueAutoState(int event, int type, int target){
		autoEvent = (byte)event;
		autoType  = (byte)type; 
		autoTarget = (byte)target;
	}

	/**
	 * Hides the tip only when it is the one updateGaming raised for a full stat (key value 55).
	 */
	final void clearFlag()
	{
		if(tipParams[4]==55)
		{
			tipShowing=false;
		    tipTicks=0;
		}

	}
	/**
	 * Wave handling: spawnWave spawns the wave in waveRow's row, and activateWave activates it.
	 * liveEnemies holds the count of living enemies.
	 */
	private void updateGene(){
		int debugLine = 0;
		try{
			debugLine = 1;
			if(this.spawnWave==true){
				short[][][] waves = DataTables.enemyWaves;
				debugLine = 2;
				short[][] teamIds = waves[waveRow];
				debugLine = 20;
				// Enemy z takes team entry z of the wave row, so a row longer than the pool
				// reaches past its end.
				for(int z = 0;z < teamIds.length;z++){
					if(enemies[z] != null){
					debugLine = 3;
					enemies[z].respawn(teamIds,z);
					
				    }
				}
				this.spawnWave = false;
			}
			debugLine = 4;
			if (DataTables.enemyWaves != null){
				if (activateWave == true){
					short[][] teamIds = DataTables.enemyWaves[waveRow];
					for(int z = 0;z < teamIds.length;z++){
						if(enemies[z] != null){
						enemies[z].activate(teamIds,z);
						activatedEnemies++;
					    }
					}
					activateWave = false;
				}
			
			}else{ 
				enemies = null;
			}
			debugLine = 5;
			// The count is rebuilt each call from the active flags.
			liveEnemies = 0;
			if(enemies != null){
				for (int i = 0;i < enemies.length;i++){   
					if(enemies[i] != null && enemies[i].active){
						liveEnemies ++;
					}
				}
			}
			debugLine = 6;//战斗的开始

			try{
				if(this.activatedEnemies > 0){ 
					if(this.liveEnemies <= 0){
						// Column 7 is the number of extra waves. After the last one, the gene is
						// marked 2, the camera lock is lifted and easing eases the camera back to
						// the actor.
						if(this.cursorX >= DataTables.geneTable[zoneRow][7]){
							 this.cursorX = 0;
							 this.activatedEnemies = 0;
							 Draw.flags[zoneRow] = 2;
							 pendingAction=-1;
							 lastSceneId=-1;
							 this.easing = true;
							 this.easeOffset = 0;
							if(DataTables.geneTable[zoneRow][10] != -1){
								 this.queueAutoState(DataTables.geneTable[zoneRow][10],DataTables.geneTable[zoneRow][11], DataTables.geneTable[zoneRow][12]);
							}
						}else if(this.waveDelay++ >= 20){
							 this.cursorX++;
							 this.waveDelay = 0;
	                         this.spawnWave=true;//出下一波敌人
							 this.activatedEnemies  = 0; 
							
						}
					
				    }
				}else{
					// A zone without activated enemies cannot clear, so the counter is kept at
					// zero.
					this.activatedEnemies = 0;
				}
			} catch (Exception ex) {
				 
				System.out.println("judgeGeneEnemy  errro =  " + ex );
	        }
			// On page 2, a dormant boss starts the tip sequence that updateGaming runs through
			// slotIds.
			if(currentPage==2){
				if(slotIds[0]!=2){
					for (int j = 0; j < actors.length; j++) {
						if (actors[j] != null) {
						    if (actors[j] instanceof Boss) {
								Boss boss=(Boss) actors[j];
								if (boss.isDormant()) {
									slotIds[0]=1;
								}
							}
						}
						}
					}
				}
		} catch (Exception ex) {
			 
			System.out.println("generror=   " + ex  +"debug  " + debugLine) ;
        }
	}

	/**
	 * Draws the next animation frame of an on-screen key hint at a world position. keycode - 0x30
	 * turns the digit code into a row of Draw.keyFrames; each call advances one frame and wraps.
	 * Each frame part is four values: image id, clip id, x and y offset.
	 */
	void drawKey(Graphics g,int x,int y,int keycode){
		short[] clip;
		int offset;

		if(keyFrameIndex > Draw.keyFrames[keycode - 0x30].length - 1){
				 this.keyFrameIndex = 0;
		}
		 this.keyFrameId = Draw.keyFrames[keycode - 0x30][ this.keyFrameIndex];
		try{
				short[] parts = Draw.frameParts[ this.keyFrameId]; 
			for(int z = 0;z < parts.length/4;z++){
				offset = z << 2;
				clip = Draw.clipData[Math.abs(parts[offset + 1]) - 1]; 
				byte drawType = Sprite.quadrant(parts[offset],parts[offset + 1]);
				// The clip's sign and part id give the draw transform through Sprite.quadrant;
				// every part comes from tileImages[28].
				Draw.drawFrame(g,clip,x - this.cameraX2 + parts[offset + 2],y + parts[offset + 3] - this.cameraY2,drawType,this.tileImages[28]);
			}
		}catch (Exception ex) {
			 
			System.out.println(" drawKey paint = " + ex + " pic = " + 0);
        }
		 this.keyFrameIndex++;
		return;
	}


    /**
     * Draws the current screen. The anchors used are 20 (TOP|LEFT) and 17 (TOP|HCENTER). Some
     * screens also advance their own counters here, so paint is part of their timing. Exceptions
     * are logged and the frame is skipped.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            switch (hintC) {
                case 0:
                    try {
                        // The splash length is counted in painted frames; updateState reads
                        // eventTimer.
                        eventTimer++;
                        drawSplash(g);
                    } catch (Exception e) {
                        System.out.println("draw logo ex=  " + e);
                    }
                    return;
                case 2:
                    drawSplash(g);
                    g.drawImage(DataTables.logoImages[1], 120,
                            320 - DataTables.logoImages[1].getHeight(), Graphics.HCENTER
                                    | Graphics.TOP);

                    break;
                case 3:
                    if (!confirmPending) {
                        drawMainMenu(g);
                    } else {
                        drawMainMenu(g);
                        Draw.resetClip(g);
                        drawPromptPanel(g, 0, 105);
                        Draw.resetClip(g);

                        g.drawImage(backgrounds[0], 0, 320
                                - backgrounds[0].getHeight(), Graphics.LEFT
                                | Graphics.TOP);
                        g.setColor(15067600);
                        g.drawString("重新开始游戏会覆盖原有记录", getWidth() / 2, 125,
                                Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0xffffff);
                        g.drawString("确定", 5, 320 - font.getHeight() - 5,
                                Graphics.LEFT | Graphics.TOP);
                        // The cancel label sits two glyph widths plus 5 px from the right edge,
                        // measured with one wide character.
                        g.drawString("取消", 240 - (font.stringWidth("刘") << 1)
                                - 5, 320 - font.getHeight() - 5, Graphics.LEFT
                                | Graphics.TOP);
                    }
                    break;
                case 4:
                    drawSceneBackground(g);
                    g.setColor(0x7a7a7a);
                    g.drawString(DataTables.texts[30], (this.getWidth() / 2), this.getHeight()
                            / 2, Graphics.HCENTER | Graphics.TOP);
                    drawCornerImage(g);
                    break;
                case 5:
                    drawSceneBackground(g);
                    drawSettings(g);
                    break;
                case 6:
                    String[] pages = DataTables.helpPages;
                    switch (hintC) {
                        case 6: {
                            drawSceneBackground(g);
                            drawPagedText(g, pages, cursorX2);
                            g.setColor(0xffffff);
                            // The page label reads "current / total". Current is the zero-based
                            // cursorX2 plus one; total is pages.length divided by
                            // rowsPerPage, rounded up, so 7 entries at 3 per page give 3.
                            // rowsPerPage must be nonzero, or the division throws and the outer
                            // catch ends the frame.
                            g.drawString(String.valueOf(this.cursorX2 + 1), 108,
                                    287, Graphics.LEFT | Graphics.TOP);
                            g.drawString("/", 120, 287, Graphics.LEFT
                                    | Graphics.TOP);

                            // total page count
                            g.drawString(
                                    pages.length % this.rowsPerPage != 0 ? String
                                            .valueOf((pages.length / this.rowsPerPage) + 1)
                                            : String
                                            .valueOf((pages.length / this.rowsPerPage)),
                                    130, 287, Graphics.LEFT | Graphics.TOP);

                            // the arrows are drawn with the offset before the increment
                            int blinkOffset;
                            // The paging arrows step outward 0, 1, 2 px and rest one frame, then
                            // repeat.
                            if (blinkFrame <= 2) {
                                blinkOffset = blinkFrame++;
                            } else {
                                blinkOffset = 0;
                                blinkFrame = 0;
                            }

                            // Left arrow at 66 minus the offset, right arrow mirrored (transform
                            // 1) at 156 plus it.
                            Draw.drawRegion(g, 0, 0, 9, 13, (66 - blinkOffset), 287,
                                    0, buttonImages[0]);
                            g.setClip(0, 0, 240, 320);
                            Draw.drawRegion(g, 0, 0, 9, 13, blinkOffset + 156,
                                    287, 1, buttonImages[0]);
                            drawCornerImage(g);
                            break;
                        }
                        case 9: {
                            Draw.resetClip(g);
                            drawSceneBackground(g);
                            drawPagedText(g, pages, 0);
                            g.setColor(0xffffff);
                            g.drawString(String.valueOf(1), 108, 287,
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawString("/", 120, 287, Graphics.LEFT
                                    | Graphics.TOP);

                            // total page count
                            g.drawString(
                                    pages.length % this.rowsPerPage != 0 ? String
                                            .valueOf((pages.length / this.rowsPerPage) + 1)
                                            : String
                                            .valueOf((pages.length / this.rowsPerPage)),
                                    130, 287, Graphics.LEFT | Graphics.TOP);

                            int blinkOffset;
                            if (blinkFrame <= 2) {
                                blinkOffset = blinkFrame++;
                            } else {
                                blinkOffset = 0;
                                blinkFrame = 0;
                            }

                            Draw.drawRegion(g, 0, 0, 9, 13, (66 - blinkOffset), 287,
                                    0, buttonImages[0]);
                            g.setClip(0, 0, 240, 320);
                            Draw.drawRegion(g, 0, 0, 9, 13, blinkOffset + 156,
                                    287, 1, buttonImages[0]);
                            drawCornerImage(g);
                            break;
                        }
                    }
                    break;
                case 7:
                    // pages was declared under case 6. All cases of a switch share one scope, so
                    // case 7 can assign it without declaring it.
                    pages = DataTables.aboutPages;
                    drawSceneBackground(g);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x3a28ec);
                    g.setColor(0xffffff);
                    drawPagedText(g, pages, cursorX2);
                    drawCornerImage(g);
                    break;
                case 8:
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString("确定退出", 120, 106,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是", 10, 300,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawString("否", 240 - font.stringWidth("王") - 10, 300,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 9:
                    switch (dialogState) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                            drawGaming(g);
                            // Demo script command 108 with a nonzero key shows that key's hint at
                            // the script's x and y.
                            if (PlayerActor.demoScript != null
                                    && PlayerActor.demoScript[0] == 108
                                    && PlayerActor.demoScript[1] != 0) {
                                drawKey(g, PlayerActor.demoScript[2],
                                        PlayerActor.demoScript[3],
                                        PlayerActor.demoScript[1]);
                            }
                            break;
                        case 1:
                            drawScrollingCredits(g);
                            break;
                        case 2:
                            drawGaming(g);
                            Draw.resetClip(g);

                            g.drawImage(borderImages[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.VCENTER | Graphics.HCENTER);
                            g.setColor(0xffffff);
                            g.drawString("再次挑战",
                                    getWidth() / 2, getHeight() / 2 - 15, Graphics.HCENTER
                                            | Graphics.TOP);
                            g.drawString("退出游戏",
                                    getWidth() / 2, getHeight() / 2 + 15, Graphics.HCENTER
                                            | Graphics.TOP);
                            // The marker moves 30 px per option.
                            g.drawImage(borderImages[1], 57, 145 + cursorIndex
                                    * 30, Graphics.LEFT | Graphics.TOP);
                            return;
                        case 7:
                            // -1442840576 is 0xAA000000, a translucent black
                            fillScreenBuffer(-1442840576);
                            drawGaming(g);

                            g.setClip(0, 0, 240, 320);

                            // the panel opens a little wider each frame
                            menuReveal = charIndex >= frameImages[0]
                                    .getWidth() - 8 ? frameImages[0].getWidth()
                                    : (charIndex += 8);

                            // The clip opens a window 2 x menuReveal wide around x 120. (320 - h
                            // >> 1) is (320 - h) / 2, because minus binds tighter than the shift.
                            g.setClip(120 - menuReveal,
                                    320 - this.frameImages[0].getHeight() >> 1,
                                    menuReveal << 1,
                                    this.frameImages[0].getHeight());
                            // drawRGB with alpha blends the translucent buffer behind the two
                            // frame halves, darkening the scene there.
                            g.drawRGB(pixelBuffer, 0, frameImages[0]
                                    .getWidth() << 1, (240 - (frameImages[0]
                                    .getWidth() << 1)) / 2, (320 - frameImages[0]
                                    .getHeight()) / 2, frameImages[0].getWidth() << 1, frameImages[0]
                                    .getHeight(), true);
                            g
                                    .drawImage(frameImages[0], (240 - (frameImages[0]
                                            .getWidth() << 1)) / 2, (320 - frameImages[0]
                                            .getHeight()) / 2, Graphics.LEFT
                                            | Graphics.TOP);
                            // The right half of the panel is the left frame mirrored.
                            g.drawRegion(frameImages[0], 0, 0, frameImages[0]
                                    .getWidth(), frameImages[0].getHeight(),
                                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (240 - (frameImages[0]
                                            .getWidth() << 1)) / 2
                                            + frameImages[0].getWidth(), (320 - frameImages[0]
                                            .getHeight()) / 2, Graphics.LEFT
                                            | Graphics.TOP);
                            drawCarousel(g, Draw.labels.length);
                            // Border strips 9 pixels wide follow the current opening edges. The
                            // left one starts at 120 - menuReveal and the right one ends at 120
                            // + menuReveal.
                            Draw.drawRegion(g, 0, 0,

                                    9,

                                    frameImages[0].getHeight(),

                                    120 - menuReveal,
                                    320 - this.frameImages[0].getHeight() >> 1,

                                    0, this.frameImages[0]);

                            Draw.drawRegion(g, 0, 0,

                                    9,
                                    this.frameImages[0].getHeight(),
                                    120 + menuReveal - 9,
                                    320 - this.frameImages[0].getHeight() >> 1,

                                    1, this.frameImages[0]);

                            // The page body under the carousel comes from actionPhase.
                            switch (actionPhase) {
                                case 3:
                                    drawQuestList(g);
                                    break;
                                case 5:
                                    drawStats(g);
                                    break;
                                case 0:
                                    switch (frameDelay) {
                                        case 5:
                                            drawSystemMenu(g);
                                            break;
                                        case 6:
                                            drawSceneBackground(g);
                                            g.drawString("确定要返回到主菜单吗？",
                                                    120, 40, Graphics.HCENTER
                                                            | Graphics.TOP);
                                            g.drawString("确定", 10, 290,
                                                    Graphics.LEFT
                                                            | Graphics.TOP);
                                            g.drawString("取消", 196, 290,
                                                    Graphics.LEFT
                                                            | Graphics.TOP);
                                            break;
                                        case 2:
                                            String[] helpPages = DataTables.helpPages;
                                            drawSceneBackground(g);
                                            drawPagedText(g, helpPages,
                                                    actionTimer2);
                                            g.setColor(0xffffff);
                                            g
                                                    .drawString(
                                                            String
                                                                    .valueOf((actionTimer2 + 1)),
                                                            107, 287,
                                                            Graphics.HCENTER
                                                                    | Graphics.TOP);
                                            g.drawString("/", 120, 287,
                                                    Graphics.HCENTER
                                                            | Graphics.TOP);

                                            // total page count
                                            g
                                                    .drawString(
                                                            helpPages.length % rowsPerPage != 0 ? String
                                                                    .valueOf((helpPages.length / rowsPerPage) + 1)
                                                                    : String
                                                                    .valueOf((helpPages.length / rowsPerPage)),
                                                            133, 287,
                                                            Graphics.HCENTER
                                                                    | Graphics.TOP);

                                            int blinkOffset;
                                            if (blinkFrame <= 2) {
                                                blinkOffset = blinkFrame++;
                                            } else {
                                                blinkOffset = 0;
                                                blinkFrame = 0;
                                            }

                                            Draw
                                                    .drawRegion(
                                                            g,
                                                            0,
                                                            0,
                                                            9,
                                                            13,
                                                            (66 - blinkOffset),
                                                            287,
                                                            0,
                                                            buttonImages[0]);
                                            g.setClip(0, 0, 240, 320);
                                            Draw
                                                    .drawRegion(
                                                            g,
                                                            0,
                                                            0,
                                                            9,
                                                            13,
                                                            blinkOffset + 156,
                                                            287,
                                                            1,
                                                            buttonImages[0]);
                                            drawCornerImage(g);
                                            g.setClip(0, 0, 240, 320);
                                            g.setColor(0xffffff);
                                            g.drawString("返回", 196, 297,
                                                    Graphics.LEFT
                                                            | Graphics.TOP);
                                            g.setClip(0, 0, 240, 320);
                                            break;
                                        case 1:
                                            drawSettingList(g);
                                            break;
                                    }
                                    break;
                                case 7:
                                    drawGameArmament(g);
                                    break;
                            }
                            // The corner button is left off the help and confirmation pages.
                            if (this.frameDelay != 2 && this.frameDelay != 6) {
                                Draw.resetClip(g);
                                g.drawImage(this.buttonImages[6], 178,
                                        248, Graphics.LEFT | Graphics.TOP);
                            }
                            break;
                        case 13:
                            break;
                        case 14:
                            drawGaming(g);
                            hud.paint(g);
                            break;
                        case 15:
                            drawGaming(g);
                            break;
                        case 16:
                        case 19:
                            try {
                                // Timestamps after each drawing stage measure where intro frames
                                // spend their time.
                                frameTimes[0] = System.currentTimeMillis();
                                viewRect = getViewRect();
                                drawScene(g);
                                frameTimes[1] = System.currentTimeMillis();
                                drawHotspots(g, animList);
                                frameTimes[2] = System.currentTimeMillis();
                                drawBackdrop(g);
                                drawHint(g, this.counters[0], 0x19);
                                drawScrollingBackground(g);
                                frameTimes[3] = System.currentTimeMillis();
                                drawTopObjects(g, effects);
                                drawEffects(g, effects);
                                drawEntities(g);
                                frameTimes[4] = System.currentTimeMillis();
                                drawEnemies(g);
                                drawPetWalkers(g);
                                drawWalkerLayer(g);
                                frameTimes[5] = System.currentTimeMillis();
                                drawNearby(g, effects2);
                                frameTimes[6] = System.currentTimeMillis();
                                drawSprites(g, bullets);
                                drawReverse(g, npcs);
                                frameTimes[7] = System.currentTimeMillis();
                                drawObjects(g, effects);
                                Draw.drawOverlay(g);
                                Draw.resetClip(g);
                                // Drawn after Draw.resetClip, unlike counters[0] earlier, so this
                                // counter sits above the whole scene.
                                drawHint(g, this.counters[3], 0x19);
                                frameTimes[8] = System.currentTimeMillis();
                                drawIntroduce(g);
                                frameTimes[9] = System.currentTimeMillis();
                                return;
                            } catch (Exception e) {
                                System.out.println("draw  " + e);
                            }
                            break;
                        case 18:
                            switch (dialogKind) {
                                case 0: {
                                    drawSelectScene(g);
                                    Draw.resetClip(g);
                                    String leftLabel = DataTables.texts[9];
                                    String rightLabel = DataTables.texts[11];
                                    g.setColor(0);
                                    // Each label is drawn first in black offset by 1 px as a
                                    // shadow, then in colour.
                                    g.drawString(leftLabel, 11, 300, Graphics.LEFT | Graphics.TOP);
                                    g.setColor(14733480);
                                    g.drawString(leftLabel, 10, 299, Graphics.LEFT | Graphics.TOP);
                                    g.setColor(0);
                                    g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10 + 1, 299,
                                            Graphics.LEFT | Graphics.TOP);
                                    g.setColor(14733480);
                                    g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10 + 2, 299,
                                            Graphics.LEFT | Graphics.TOP);
                                    return;
                                }
                                case 1:
                                    drawSelectScene(g);
                                    Draw.resetClip(g);
                                    drawPromptPanel(g, 0, 30);
                                    Draw.resetClip(g);
                                    g.drawImage(backgrounds[0], 0, 320 - backgrounds[0].getHeight(),
                                            Graphics.LEFT | Graphics.TOP);
                                    g.setColor(15067600);
                                    g.drawString("是否返回主界面？", getWidth() / 2, 50,
                                            Graphics.HCENTER | Graphics.TOP);
                                    g.setColor(0xffffff);
                                    g.drawString("是", 5, 320 - font.getHeight() - 5,
                                            Graphics.LEFT | Graphics.TOP);
                                    g.drawString("否", 240 - font.stringWidth("刘") - 5,
                                            320 - font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
                                    return;
                                case 2:
                                    drawSelectScene(g);
                                    Draw.resetClip(g);
                                    drawPromptPanel(g, 0, 30);
                                    Draw.resetClip(g);
                                    g.drawImage(backgrounds[0], 0, 320 - backgrounds[0].getHeight(),
                                            Graphics.LEFT | Graphics.TOP);
                                    g.setColor(15067600);
                                    g.drawString("是否进入教学关？", getWidth() / 2, 50,
                                            Graphics.HCENTER | Graphics.TOP);
                                    g.setColor(0xffffff);
                                    g.drawString("是", 5, 320 - font.getHeight() - 5,
                                            Graphics.LEFT | Graphics.TOP);
                                    g.drawString("否", 240 - font.stringWidth("刘") - 5,
                                            320 - font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
                                    break;
                            }
                            break;
                        case 20:
                            fillScreenBuffer(-1442840576);
                            drawGaming(g);
                            Draw.resetClip(g);
                            // The upgrade screen draws the stats, then adds the level-up or
                            // maximum notice for phases 1 and 2.
                            switch (armPhase) {
                                case 0:
                                    drawUpgradeBanner(g, itemNames);
                                    drawWeaponStats(g);
                                    return;
                                case 1:
                                    drawUpgradeBanner(g, itemNames);
                                    drawWeaponStats(g);
                                    drawLevelUpNotice(g, itemNames[0], PlayerActor.bonusCounts[0]);
                                    return;
                                case 2:
                                    drawUpgradeBanner(g, itemNames);
                                    drawWeaponStats(g);
                                    drawLevelMaxNotice(g);
                                    break;
                            }
                            break;
                        case 21:
                            fillScreenBuffer(-1442840576);
                            drawGaming(g);
                            Draw.resetClip(g);
                            switch (armPhase) {
                                case 0:
                                    drawArmourStats(g);
                                    return;
                                case 1:
                                    drawArmourStats(g);
                                    drawLevelUpNotice(g, armTexts[0], PlayerActor.comboHits[0]);
                                    return;
                                case 2:
                                    drawArmourStats(g);
                                    drawLevelMaxNotice(g);
                                    break;
                            }
                            break;
                        case 22:
                            drawGaming(g);
                            Draw.resetClip(g);
                            switch (armPhase) {
                                case 0:
                                    drawSelectPet(g);
                                    return;
                                case 1:
                                    drawSelectPet(g);
                                    Draw.resetClip(g);
                                    g.drawImage(backgrounds[0], getWidth() / 2,
                                            getHeight() / 2 + 36 - 15, Graphics.HCENTER | Graphics.TOP);
                                    g.setColor(0xffffff);
                                    g.drawString("选择了该宠物", getWidth() / 2,
                                            getHeight() / 2 - 7 + 36, Graphics.HCENTER | Graphics.TOP);
                                    // close the notice after about 20 frames
                                    if (tipTimer++ >= 20) {
                                        tipTimer = 0;
                                        setState((byte) 0);
                                    }
                                    break;
                            }
                            break;
                        case 23:
                            drawGaming(g);
                            Draw.resetClip(g);
                            g.drawImage(backgrounds[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.TOP);
                            g.setColor(0xffffff);
                            g.drawString("人物等级提升至" + player.stats[7].value + "级",
                                    getWidth() / 2, getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
                            break;
                        case 24:
                            drawGaming(g);
                            Draw.resetClip(g);
                            g.drawImage(backgrounds[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.TOP);
                            g.setColor(0xffffff);
                            g.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8,
                                    Graphics.HCENTER | Graphics.TOP);
                            break;
                        case 25:
                            drawGaming(g);
                            Draw.resetClip(g);
                            g.drawImage(backgrounds[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.TOP);
                            g.setColor(0xffffff);
                            g.drawString("获得小游戏的入场票", getWidth() / 2, getHeight() / 2 + 8,
                                    Graphics.HCENTER | Graphics.TOP);
                            break;
                        default:
                            return;
                    }
                    break;
                case 15:
                    drawLoading(g);
                    break;
                case 16:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString("按任意键继续", getWidth() / 2,
                            getHeight() / 2, Graphics.HCENTER
                                    | Graphics.TOP);
                    break;
                case 17:
                    break;
                case 18:
                    drawGrid(g);
                    break;
                case 19:
                    // play the logo sequence until every frame is shown
                    if (++eventTimer <= logoSequence.length - 1) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(DataTables.logoImages[2], 120, 40,
                                Graphics.HCENTER | Graphics.TOP);
                        drawRollLogo(g);
                        return;
                    }

                    // After the logo the main menu opens. Resources flagged for reload are loaded
                    // once and sound is stopped.
                    switchMenu((byte) 3, (byte) 3);
                    // needsReload is cleared only after initializeAssets and stopSound both
                    // return. If either throws, control jumps to the outer catch, the flag stays
                    // set and eventTimer is not reset.
                    if (DataTables.needsReload) {
                        DataTables.initializeAssets();
                        DataTables.stopSound();
                        DataTables.needsReload = false;
                    }

                    eventTimer = 0;
                    break;
                case 20:
                    g.drawImage(DataTables.logoImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString("你确定要访问游戏", 120, 117,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("频道并退出游戏吗？", 120, 137,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("确定", 10, 300,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawString("返回", 240 - (font.stringWidth("王") << 1) - 10,
                            300, Graphics.LEFT
                                    | Graphics.TOP);

                    break;
                case 21:
                    g.drawImage(DataTables.logoImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString("更多精彩游戏", 120, 117,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("尽在游戏频道", 120, 137,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("\n\nwap.games.example", 120, 157,
                            Graphics.HCENTER | Graphics.TOP);
                    g.drawString("确定", 10, 300,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawString("退出", 240 - (font.stringWidth("王") << 1) - 10,
                            300, Graphics.LEFT
                                    | Graphics.TOP);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("paint error " + e + " state = " + hintC
                    + ",gameState = " + dialogState);
        }
    }


  /**
   * Draws a darkened 50 px strip with borders of gem tiles above and below it and mirrored corner
   * pieces. Outside the main menu, a two-frame arrow blinks above it. y is the strip's top edge.
   */
  private void drawPromptPanel(Graphics g, int x, int y) {
    Draw.resetClip(g);
    
    fillScreenBuffer(-1442840576);
    // drawRGB with alpha blends the translucent buffer over the 50 px strip.
    g.drawRGB(pixelBuffer, 0, 240, 0, y + 8, 240, 50, true);

    for (int i = 0; i < 210 / this.gemImages[1].getWidth(); ++i) {
      g.drawImage(this.gemImages[1],  16 - 1 + i * this.gemImages[1].getWidth(), y + 12 - 9, 20);
    }

    g.drawImage(this.gemImages[1], 240 - 15 - this.gemImages[1].getWidth(), y + 12 - 9, 20);

    for (int i = 0; i < 240 / this.gemImages[1].getWidth(); ++i) {
      g.drawImage(this.gemImages[1],  0 + i * this.gemImages[1].getWidth(), y + 12 - 10 + 55, 20);
    }

    g.drawImage(this.gemImages[1], 240 - this.gemImages[1].getWidth(), y + 12 - 10 + 55, 20);
    g.drawImage(this.gemImages[0], 0, y - 10, 20);
    Draw.drawRegion(g, 0, 0, this.gemImages[0].getWidth(), this.gemImages[0].getHeight(), 240 - this.gemImages[0].getWidth(), y - 10, 1, this.gemImages[0]);
    Draw.resetClip(g);
    if(hintC != 3) {
      // 闪烁的提示箭头
      g.drawRegion(this.gemImages[2], this.gemImages[2].getWidth() / 2 * (this.animTick2++ / 5 % 2),
        0, this.gemImages[2].getWidth() / 2, this.gemImages[2].getHeight(),
        0,  ((240 - this.gemImages[2].getWidth() / 2 >> 1)), y - 8, 20);
      if(this.animTick2 > 100) {
        this.animTick2 = 0;
      }
    }
  }

/**
 * Draws the pet screen: background, titles, bobbing arrows, a highlight on the selected slot,
 * icons and walking pets for unlocked slots, and the selected pet's name, level, food bar and food
 * count. debug marks the stage reached in the exception log.
 */
private void drawSelectPet(Graphics g) {
    byte debug = 0;

    try {

      Draw.resetClip(g);
      this.drawSceneBackground(g);
      
      g.drawImage(this.imgButton[12], 3, 224, 20);
      g.drawImage(this.imgButton[11], 158, 38, 20);
      g.drawImage(this.imgButton[10], 0, 0, 20);
      
      Draw.drawRegion(g, 0, 0, this.imgButton[10].getWidth(), this.imgButton[10].getHeight(),
        this.imgButton[10].getWidth(),
        0, 1, this.imgButton[10]);
      debug = 1;
      
      Draw.resetClip(g);
      g.setColor(15589444);
      g.drawString(this.hintTexts[0], 120, 10, 17);
      
      g.drawImage(this.imgButton[0], 14, 66, 20);

      debug = 2;
      
      byte offsets[] = {-2, -2, 2, 2};
      g.drawImage(this.imgButton[4], 120 + offsets[Draw.cycle(7, 10)], 55, 20);
      debug = 3;
      
      Draw.drawRegion(g, 0, 0, this.imgButton[4].getWidth(), this.imgButton[4].getHeight(),
        24 - offsets[Draw.cycle(8, 10)], 54, 1, this.imgButton[4]);
      
      // The highlight is column cursorX2 of a five-column strip, placed at petFrameXY for the
      // slot. `+` binds before `<<`, so the index is (cursorX2 + cursorIndex) x 2.
      Draw.drawRegion(g, this.imgButton[1].getWidth() / 5 * this.cursorX2, 0,
        this.imgButton[1].getWidth() / 5, this.imgButton[1].getHeight(),
        this.petFrameXY[this.cursorX2 + this.cursorIndex << 1], this.petFrameXY[(this.cursorX2 + this.cursorIndex << 1) + 1],
        0, this.imgButton[1]);
        
      debug = 5;
      
      // doorOpen is also indexed by the petWalkers loop below, so it needs at least 5 entries.
      // iconRects and petIconXY must cover every doorOpen index.
      for(int i = 0; i < doorOpen.length; ++i) {
        if(doorOpen[i] == 1) {
          Draw.drawRegion(g, this.iconRects[i][0], this.iconRects[i][1], this.iconRects[i][2], this.iconRects[i][3],
            this.petIconXY[i << 1],  this.petIconXY[(i << 1) + 1], 0, this.imgButton[2]);
        }
      }
      
      // The camera is zeroed before the walkers are painted, as on the world map.
      this.cameraX2 = 0;
      this.cameraY2 = 0;
      
      for(int i = 0; i < this.petWalkers.length; ++i) {
        if(doorOpen[i] == 1) {
          this.petWalkers[i].paint(g);
        }
      }
      
      debug = 6;
      // Only the selected pet animates.
      this.petWalkers[this.cursorX2].advanceFrame();
      
      debug = 7;
      Draw.resetClip(g);
     
      if(doorOpen[this.cursorX2] == 1) {
        g.drawString(this.petNames[this.cursorX2][0] + " :", 19, 230, 20);
        g.drawString(this.petNames[this.cursorX2][1], 80, 230, 20);
        debug = 8;
        
        g.drawString(this.hintTexts[2], 19, 250, 20);
        g.drawString("(" + (this.levels[this.cursorX2] + 1) + "/3)", 90, 250, 20);
        Draw.resetClip(g);
        debug = 9;
        g.drawString(this.hintTexts[1], 200, 44, 17);
        g.drawImage(this.imgButton[8], 182, 61, 20);
        
        // While feeding, the food image shows and the drop flickers on even scores.
        if(this.feeding) {
          g.drawImage(this.imgButton[5], 187, 157, 20);
          
          if(scores[this.cursorX2] % 2 == 0) {
            g.drawImage(this.imgButton[6], 195, 72, 20);
          }
        }
        
        // The clip top at 158 - barHeight makes the bar image grow upward as the score rises.
        g.setClip(190, 158 - this.barHeight, 20, 82);
        g.drawImage(this.imgButton[7], 195, 86, 20);
        Draw.resetClip(g);
        
        g.drawString(this.hintTexts[3], 169, 202, 20);
        g.drawString("" + this.player.stats[20].value, 192, 203, 20);
      }
      debug = 10;
      Draw.resetClip(g);
      // Bottom corner buttons: the left one as is, the right one mirrored through transform i.
      for(int i = 0; i < 2; i++) {
        Draw.drawRegion(g, 0, 0, this.imgButton[13].getWidth(), this.imgButton[13].getHeight(), i * 200, 320 - this.imgButton[13].getHeight() - 1, i, this.imgButton[13]);
      }
      
      for(int i = 0; i < 2; i++) {
        Draw.drawRegion(g, this.imgButton[9].getWidth() / 2 * i, 0, this.imgButton[9].getWidth() / 2, this.imgButton[9].getHeight(), i * 203 + 5, 320 - this.imgButton[9].getHeight() - 8, 0, this.imgButton[9]);
      }
      return;
    } catch (Exception e) {
      System.out.println("    drawSelectPet ex  = " + e + "  debug = " + debug);
    }
  }
  
/**
 * Fills the shared buffer with translucent black (0xAA000000) only when its first pixel is not
 * that colour yet, so the 76800-entry fill happens once.
 */
static void fillScreenBuffer(int val) {
  if (pixelBuffer[0] != -1442840576) {
    for (int i = 0; i < pixelBuffer.length; i++) {
      pixelBuffer[i]  = -1442840576;
    }
  }
}

private void drawUpgradeBanner(Graphics g, String[] names) {
  
  // 背景
  int w = this.frameImages[0].getWidth();
  int h = this.frameImages[0].getHeight();
  // Centres two frame copies side by side: (240 - 2w) >> 1, since - binds tighter than >>. For w =
  // 60 this gives 60. frameY always works out to 56.
  int frameX = 240 - (w << 1) >> 1;
  int frameY = 56 / 4 * 4 * 5 / 5;
  g.drawRGB(pixelBuffer, 0, w << 1, frameX, frameY, w << 1, h, true);

  g.drawImage(this.frameImages[0], frameX, frameY, 20);
  g.drawRegion(this.frameImages[0], 0, 0, w, h, 2, frameX + w, frameY, 20);
  g.drawImage(this.effectImages[0], frameX + 2, 96, 20);
  
  int soulX = (240 - this.images[4].getWidth()  >> 1) - 1 - 1 - 4;
  int soulY = 60 + this.effectImages[0].getHeight() + 6 + 36;
  g.drawImage(this.images[4], soulX, soulY, 20);

  // 0x06 << 1 >> 1 is 6, the soul count the HUD shows and the upgrades spend.
  int souls = this.player.stats[0x06 << 1 >> 1].value;
  Draw.drawNumber(g, this.images[2], soulX + this.images[4].getWidth() + 10, soulY + 2, this.images[2].getWidth() / 10, this.images[2].getHeight(), souls, 3 - 1);

  Draw.resetClip(g);
  // - binds before >>, so this is (240 - width) / 2, the x that centres the name.
  int nameX = 240 - font.stringWidth(names[this.cursorX2]) >> 1;
  font.stringWidth(names[this.cursorX2]);

  g.setColor(16777215);
  g.drawString(names[this.cursorX2], nameX, 63, 20);
}

    /**
     * Draws the weapon's level, attack bonus, progress needed and next bonus as a column of
     * numbers, plus the progress bar. It raises the level-up notice once the bar is full.
     */
    private void drawWeaponStats(Graphics g) {
      int debug = 0;
    try {
        this.frameImages[0].getWidth();
        Draw.cycle(1, 0);
        debug = 1;
        g.drawImage(this.effectImages[9], 169, 139, 20);

        Draw.resetClip(g);

        debug = 6;
        int levelValue = PlayerActor.bonusCounts[0];
        int attack = PlayerActor.attackBonus[0];
        int maxXp = progressMax;
        int nextXp = PlayerActor.bonusCounts[0] * 5;
        
        int[] args = new int[] {levelValue, attack, maxXp, nextXp};
        
        debug = 2;
        for(int i = 0; i < args.length; ++i) {
          // 等级达到上限时不显示第三项
          if(PlayerActor.bonusCounts[0]  >= 6) {
            if(i != 2) {
              // Rows 0-2 sit at x 113, y 156, 176 and 196; row 3 moves to x 133, y 211. At the
              // maximum level the progress value (row 2) is left out.
              Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
                  Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
            }
          } else {
            debug = 4;
            Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
                Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
          }
        } 
        
        debug = 5;
        Draw.resetClip(g);

        g.setColor(43705);
        // The bar's width is armBarWidth, up to 170 px.
        g.fillRect(34, 226, armBarWidth, 6);

        // A full bar opens the level-up notice unless the weapon is already at its maximum.
        if (armPhase == 0 && armBarWidth >= armThreshold && !armFlags[0]) {
          armPhase = 1;
        }
    } catch (Exception e) {
      System.out.println("draw arm ex " + e + " debug  " + debug);
    }
}

private void drawLevelMaxNotice(Graphics g) {
  g.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 + 36 - 15, 0x11);
  g.setColor(16777215);
  g.drawString("级别已升满", this.getWidth() / 2, this.getHeight() / 2 - 10 + 36, 0x11);
}

/**
 * 级别提升提示
 * 
 * @param g
 */
private void drawLevelUpNotice(Graphics g, String name, byte level) {
  // The banner image is centred at x and 21 px below the screen centre, with the text 36 px lower.
  g.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 + 36 - 15, 0x11);
  g.setColor(16777215);
  g.drawString(name + "已升至" + level + "级", this.getWidth() / 2, this.getHeight() / 2 - 10 + 60 * 3 / 5 + 3, 0x11);
}

/**
 * Armour version of the weapon stats: level, defence bonus, progress needed and next bonus (twice
 * the level), with its bar and notices.
 */
private void drawArmourStats(Graphics g) {
  this.drawUpgradeBanner(g, armTexts);
  g.drawImage(this.effectImages[12], 33, 154, 0x14);
  g.drawImage(this.effectImages[11], 92, 208, 20);
  this.frameImages[0].getWidth();

    int level = PlayerActor.comboHits[0];
    int defence = PlayerActor.bonusCharge[0];
    int maxXp = progressMax;
    int nextDefence = PlayerActor.comboHits[0] << 1;
    
    int[] args = new int[] {level, defence, maxXp, nextDefence};
    for (int i = 0; i < args.length; ++i) {
      if(PlayerActor.comboHits[0]  >= 10) {
        if(i != 2) {
           Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
               Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
         }
      } else {
        Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
            Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
      }
    }
    Draw.resetClip(g);
    
    g.setColor(43705);
    g.fillRect(34, 226, armValue, 3 << 1);
    
    // A full armour bar opens the level-up notice unless the armour is at its maximum.
    if (armPhase == 0 && armValue >= armThreshold && !armFlags[3]) {
      armPhase = 1;
    }
}

/**
 * 初始化主角与场景中的角色
 */
private void initActors() {
  try {
    Vector actorList = new Vector();

    actorList.addElement(controller);

    try {
      this.resetFocus();

      this.player.x = this.player.nextX = (DataTables.entryPoints[this.spawnIndex] >> 21 & 2047);
      this.player.y = this.player.nextY = (DataTables.entryPoints[this.spawnIndex] >> 10 & 2047);
      this.player.setActionDir((byte) 0, (byte) (DataTables.entryPoints[this.spawnIndex] & 1));
      this.player.setAction((byte) 0);
      this.currentAnim = 18;
      this.player.scheduleState(currentAnim);
      this.player.visible = true;
      this.player.jumpSteps = 0;
      this.actionStep = 1 - 1;
    } catch (Exception e) {
      System.out.println("initCgPlayer ex =" + e);
    }

    for (int i = 0; i < DataTables.stageStatsB.length; i++) {
      // Column 5 of stageStatsB is the page; 21 is the intro page.
      if (21 == DataTables.stageStatsB[i][5]) {
        actorList.addElement(new Boss(1, i, 1));
      }
    }

    if (DataTables.bossStats != null) {
      for (int i = 0; i < DataTables.bossStats.length; ++i) {
        actorList.addElement(new Boss(2, i, 0));
      }
    }

    if (DataTables.enemyWaves != null) {
      // Sized by bossPoolSize (8). Every slot is filled, so no entry stays null.
      this.enemies = new Boss[this.bossPoolSize];

      for (int i = 0; i < this.enemies.length; ++i) {
        if (this.enemies[i] == null) {
          this.enemies[i] = new Boss();
        }
      }
    }

    for (int i = 0; i < this.petWalkers.length; i++) {
      petWalkers[i] = new Walker();
    }

    for (int i = 0; i < this.petWalkers.length; i++) {
      petWalkers[i].spawnRight(-160 + i * 40, 80, 21, 12 + i, 1, 37);
    }

    this.actors = new Actor[actorList.size()];

    for (int i = 0; i < this.actors.length; ++i) {
      this.actors[i] = (Actor) actorList.elementAt(i);
    }
  } catch (Exception e) {
    System.out.println("initCgActor error =  " + e);
  }
}

// 重置焦点 主角
private void resetFocus() {
  // player and focusActor both point to the controller after this.
  focusActor = this.controller;
  this.player = controller;
}

/**
 * Advances the animation of each selection-screen pet and steers it right.
 */
private void updatePetWalkers() {
  for (int i = 0; i < petWalkers.length; i++) {
    petWalkers[i].advanceFrame();
    petWalkers[i].steerRight();
  }
}

/**
 * Paints the living and visible pets.
 */
private void drawPetWalkers(Graphics graphics) {

  for (int i = 0; i < petWalkers.length; i++) {
    if (petWalkers[i].alive && petWalkers[i].visible) {
      petWalkers[i].paint(graphics);
    }
  }
}

/**
 * Transition grid: squares centred 16 px apart at (8 + 16r, 8 + 16c), 2 x charIndex wide. r << 8
 * >> 4 is r x 16. As charIndex reaches 8 the squares meet and cover 240 x 320.
 */
private void drawGrid(Graphics graphics) {
  for (int r = 0; r <= 15; r++) {
    for (int c = 0; c <= 20; c++) {
      graphics.fillRect(8 + (r << 8 >> 4) - this.charIndex,
        8 + (c << 8 >> 4) - this.charIndex, this.charIndex << 1, charIndex
          << 1);
    }
  }
}

/**
 * The menu background is symmetric: the left 120 px image and its mirror (transform 1) at x 120.
 */
private void drawSceneBackground(Graphics graphics) {
  
  Draw.resetClip(graphics);
  
  graphics.drawImage(this.imgStage[0], 0, 0, 20);
  Draw.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, this.imgStage[0]);
  
  Draw.resetClip(graphics);
}

/**
 * The highlighted entry shows the current music state: cursorIndex is set from canEscape on each
 * paint, 0 when true and 1 when false.
 */
private void drawSettings(Graphics graphics) {
   try {
     Draw.resetClip(graphics);

       if(canEscape) {
         cursorIndex = 0;  
       } else {
         cursorIndex = 1;  
       }
     
     for(int i = 0; i < musicNames.length; i++) {
       int color = 6316341;
       
       if(i == cursorIndex) {
         color = 15725445;
       }

       this.drawOutlinedString(graphics, musicNames[i], this.getWidth() / 2,
         (320 - frameImages[0].getHeight() >> 1) + 76 + i * 36, 17, 0, color);
     }
     // The marker moves 36 px per row, matching the text spacing.
     graphics.drawImage(buttonImages[4], 60, 138 + 36 * cursorIndex, 20);
     drawCornerImage(graphics);
  } catch(Exception e) {
    System.out.println("drawSetting =  " + e);
  }
}

/**
 * Game-menu version of the music setting; here the highlight follows cursorIndex.
 */
private void drawSettingList(Graphics graphics) {
  try {
    Draw.resetClip(graphics);
      
      for(int i = 0; i < musicNames.length; i++) {
        int color = 0;

        if(i == cursorIndex) {
            color = 15725445;
        } else {
            color = 6316341;
        }

        this.drawOutlinedString(graphics, musicNames[i], this.getWidth() / 2, (320 - this.frameImages[0].getHeight() >> 1) + 34 + 42 + 36 * i, 0x11, 0, color);
      }
      
      graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * cursorIndex, 0x14);
  } catch(Exception e) {
    System.out.println("drawSetting =  " + e);
  }
}

/**
 * 绘制主菜单
 * @param g
 */
private void drawMainMenu(Graphics g) {
    int calling = 0;
    try {
        calling = 1;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    
        drawSpecGate(g);
        
        calling = 3;
        Draw.resetClip(g);
        
        g.drawImage(this.buttonImages[2], (240 - this.buttonImages[2].getWidth()) / 2, 20, 20);
        g.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth(), 1 + this.buttonImages[2].getHeight(), 20);
        g.drawImage(this.buttonImages[7], 0, 320 - this.buttonImages[7].getHeight(), 20);
    
        Draw.resetClip(g);
        
        calling = 4;
        g.drawImage(this.buttonImages[5], 240 - this.buttonImages[5].getWidth(), 320 - this.buttonImages[5].getHeight() - 23 + 7, 20);
        
        // The strip has seven stacked frames, so each is a seventh of the image height.
        Draw.drawFrame(g, 240 - this.buttonImages[5].getWidth() + 5, 320 - this.buttonImages[5].getHeight() - 20 + 7,
            this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight() / 7, cursorX2, this.buttonImages[3]);
        
        // 闪烁的左右箭头
        if(Draw.cycle(0, 12) == 1) {
          Draw.drawRegion(g, 0, 0, 9, 13, 232, 320 - this.buttonImages[5].getHeight() - 18 + 7, 1, this.buttonImages[0]);
          Draw.drawRegion(g, 0, 0, 9, 13, 240 - this.buttonImages[5].getWidth() - 5, 320 - this.buttonImages[5].getHeight() - 18 + 7, 0, this.buttonImages[0]);
        }
        
        calling = 5;

      drawHint(g, this.counters[0], 25);
  } catch (Exception e) {
      System.out.println("draw main menu ex=  "  + e + ",debug " + calling);
  }
}

/**
 * 绘制场景选择
 * 
 * @param graphics
 */
private void drawSelectScene(Graphics graphics) {

  int debug = 0;

  try {
    if (this.fadeStep < 4) {
      ++this.fadeStep;
    }

    Draw.resetClip(graphics);

    graphics.drawImage(this.buffImages[0], 0, 0, 20);

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[2],
      buffImages[2].getWidth(), 0, 20);

    Draw.drawRegion(graphics, 0, 0, 120, 36, 0, 0, 1, this.buffImages[2]);

    Draw.resetClip(graphics);

    // 标题框：先黑后白，然后显示场景名
    if (this.fadeStep < 2) {
      graphics.setColor(0);
      graphics.fillRect(87, 9, 65, 19);
    } else if (this.fadeStep <= 3) {
      graphics.setColor(16777215);
      graphics.fillRect(87, 9, 65, 19);
    } else {
      // The title is row cageIndex of a ten-row strip.
      Draw.drawRegion(graphics, 0, this.buffImages[8].getHeight() / 10 * cageIndex,
          this.buffImages[8].getWidth(), this.buffImages[8].getHeight() / 10,
          120 - this.buffImages[8].getWidth() / 2,
          11, 0, this.buffImages[8]);
    }

    byte offsets[] = {-2, -2, 2, 2};

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[1], 80 + 3 + 3, 101 + offsets[Draw.cycle(0, 0 + 1)], 20);
    graphics.drawImage(this.buffImages[7], 112, 115 + offsets[Draw.cycle(9, 1)], 20);
    Draw.resetClip(graphics);
    // Every mission from index 3 with a state other than -1 puts a marker on its node from
    // missionTypes; missions in state 0 also get an animated four-frame icon above it.
    for (int i = 3; i < Inventory.missionStates.length; i++) {
      if (Inventory.missionStates[i] != -1 && i != 0) {
        graphics.drawImage(
            this.buffImages[7],
            cageCoords[Inventory.missionTypes[i] << 1], cageCoords[(Inventory.missionTypes[i] << 1) + 1],
            20);
      }

      if(Inventory.missionStates[i] == 0) {
        Draw.drawRegion(graphics, (this.buffImages[6].getWidth() / 4) * Draw.cycle(1, 8), 0,
            this.buffImages[6].getWidth() / 4, this.buffImages[6].getHeight(), this.cageCoords[Inventory.missionTypes[i] << 1] - 7,
            this.cageCoords[(Inventory.missionTypes[i] << 1) + 1] + offsets[Draw.cycle(2, 1)] - 8, 0, this.buffImages[6]);
      }

    }

    Draw.resetClip(graphics);

    this.cameraX2 = 0;
    this.cameraY2 = 0;

    this.mapWalker.advanceFrame();

    // The walker is placed exactly on the node each frame.
    this.mapWalker.x  = this.cageCoords[cageIndex << 1];
    this.mapWalker.y = this.cageCoords[(cageIndex << 1) + 1];

    this.mapWalker.paint(graphics);

    Draw.resetClip(graphics);
    if (this.fadeStep < 2) {
      graphics.setColor(0);
      graphics.fillRect(71, 266, 98, 48);
    } else if (this.fadeStep <= 3) {
      graphics.setColor(0x00ffffff);
      graphics.fillRect(71, 266, 98, 48);
    } else {
      graphics.drawImage(this.imgSlot[cageIndex], 70, 266, 20);
    }

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[3], this.buffImages[3].getWidth(),
      320 - this.buffImages[3].getHeight() << 0, 0x14);

    Draw.drawRegion(graphics, 0, 0, this.buffImages[3].getWidth(),
      this.buffImages[3].getHeight(), 0,
      320 - this.buffImages[3].getHeight() << 0, 1, this.buffImages[3]);

    isSpecialScene();
    // 场景未解锁时显示锁
    if(!isUnlocked(this.findGroup(cageData[cageIndex][0]))) {
        Draw.resetClip(graphics);
        graphics.drawImage(this.buffImages[4], 85, 259, 20);
    }

    this.drawNotice(graphics, 8);
    ++this.frameTick;
  } catch (Exception e) {
    System.out.println("drawSelectScene errror  " + e + ",debug " + debug);
  }
}

/**
 * &分解数组
 * 
 * @param str
 * @return
 */
private static String[] splitAmpersand(String str) {
  try {

    Vector parts = new Vector();

    int start = 0;

    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '&') {
        String part = str.substring(start, i);
        parts.addElement(part);

        start = i + 1;
      }
    }
    String[] result = new String[parts.size()];

    parts.copyInto(result);
    return result;
  } catch (Exception e) {
    System.out.println("retunStr error  = " + e);
    return null;
  }
}

/**
 * 绘制滚动的片尾字幕
 */
private void drawScrollingCredits(Graphics g) {

  if (this.canvasWidth <= 220) {
    if(this.actionTimer++ >= 56) {
      this.actionTimer = 56;
    }
  }

  g.setColor(0);
  g.fillRect(0, 0, 240, 320);

  Draw.resetClip(g);

  g.setColor(16777215);

  // 绘制显示的字符串
  for (int i = 0; i < DataTables.creditLines.length; i++) {
    g.drawString(DataTables.creditLines[i], getWidth() / 2, i * 20 + canvasWidth,
      17);
  }

  g.setColor(0);
  g.fillRect(0, 0, 240, 80);

  g.setColor(0);
  g.fillRect(0, 240, 240, 80);

  g.setColor(16711680);
  g.fillRect(0, 240 - 1, 240, 1);
  g.fillRect(0, 80, 240, 1);

  g.setColor(0x00ffffff);

  // charIndex cycles through blinkPattern and wraps to 0 after the last entry. The prompt text shows
  // on frames whose entry is 1.
  if(this.charIndex < blinkPattern.length - 1) {
    ++this.charIndex;
  } else {
    this.charIndex = 0;
  }
  
  if(GameState2.blinkPattern[this.charIndex] == 1) {
    g.drawString(DataTables.texts[25], 240 - GameState2.font.stringWidth(DataTables.texts[25]) - 10, 320 - 23, 20);
  }
  
}


   /**
    * Draws one play frame from back to front: tile scene, hotspots, pickups, platforms, NPCs,
    * switches, doors, actors and enemies, effects, backdrops, pet and helper, notices, shots, HUD,
    * tips, demo fades, story text, overlays, combo and dialog. debugStep names the stage in the
    * exception log.
    */
   private void drawGaming(Graphics graphics) {
      int debugStep = 0;

      try {
         debugStep = 2000;
         this.viewRect = this.getViewRect();
         debugStep = 2001;
         this.drawScene(graphics);
         debugStep = 1;
         this.drawHotspots(graphics, this.animList);
         debugStep = 2;
         this.drawSprites(graphics, this.items);
         debugStep = 3;
         this.drawSprites(graphics, this.buildings);
         debugStep = 3334;
         this.drawSprites(graphics, this.passiveSkills);
         debugStep = 4;
         this.drawReverse(graphics, this.npcs);
         debugStep = 61;
         if (this.sprites != null) {
            try {
               for (int index = 0; index < this.sprites.length; ++index) {
                  // A switch is drawn only while enabled and in view.
                  if (this.sprites[index].isEnabled() && intersects(this.sprites[index].getBox(), this.getViewRect())) {
                     this.sprites[index].paint(graphics);
                  }
               }
            } catch (Exception e) {
               System.out.println(" ex = " + e + "  harmCut.length = " + this.sprites.length);
            }
         }

         debugStep = 62;
         this.drawDoors(graphics, this.animList);
         debugStep = 63;
         this.drawEntities(graphics);
         this.drawEnemies(graphics);
         this.drawHint(graphics, this.counters[0], 25);
         this.drawBottomObjects(graphics, this.effects);
         this.drawTopObjects(graphics, this.effects);
         debugStep = 11;
         drawEffects(graphics, this.effects);
         this.drawBackdrop(graphics);
         debugStep = 12;
         this.drawScrollingBackground(graphics);
         debugStep = 120;
         this.drawWalkerLayer(graphics);
         debugStep = 121;
         if (this.helper != null && this.helper.visible) {
            this.helper.paint(graphics);
         }

         debugStep = 123;
         this.drawNotice(graphics, 7);
         this.drawNotice(graphics, 0);
         this.drawNotice(graphics, 6);
         this.drawNotice(graphics, 1);
         this.drawNotice(graphics, 5);
         debugStep = 13;
         this.drawNearby(graphics, this.effects2);
         debugStep = 14;
         this.drawSprites(graphics, this.bullets);
         debugStep = 15;
         this.drawSprites(graphics, this.hitBoxPool);
         debugStep = 9;
         this.drawObjects(graphics, this.effects);
         this.drawPickups(graphics, this.animList);
         this.drawHud(graphics);
         debugStep = 17;
         // scene fade for stages 8 and 9
         if (this.dialogState == 8 || this.dialogState == 9) {
            if (this.frameReady) {
               if (this.cameraX == 0) {
                  this.endTransition((byte)0);
               } else {
                  this.cameraX -= 8;
               }
            } else if (this.cameraX != 32) {
               this.cameraX += 4;
            }
         }

         debugStep = 21;
         // Tips are not shown during missions 10 and 16. Position mode -1 puts the key hint 60 px
         // above the player; otherwise it uses the zone's fixed x and y.
         if (this.tipShowing && Inventory.getCurrentMission() != 10 && Inventory.getCurrentMission() != 16) {
            if (tipParams[6] == -1) {
               this.drawKey(graphics, this.player.x, this.player.y - 60, tipParams[4]);
            } else {
               this.drawKey(graphics, tipParams[7], tipParams[8], tipParams[4]);
            }

            // A tip shows for 51 frames, then its zone is marked shown.
            if (this.tipTicks++ >= 50) {
               tipShown[tipZone] = 1;
               this.tipShowing = false;
               this.tipTicks = 0;
            }
         }

         debugStep = 20;
         int demoStep = 0;

         try {
            if (currentPage != 1) {
               // Page 3 only runs the demo fade counter; other pages (not 1) do the same in states
               // 4 and 5. 30 is reached from 0 in five steps of 6, and 0 from 30 in three steps of
               // 10.
               if (currentPage == 3) {
                  demoStep = 1;
                  if (this.dialogState == 4) {
                     demoStep = 2;
                     if (this.frameReady) {
                        demoStep = 3;
                        if (this.demoFade == 0) {
                           demoStep = 4;
                           this.endTransition((byte)0);
                        } else {
                           demoStep = 5;
                           this.demoFade -= 10;
                        }
                     } else if (this.demoFade != 30) {
                        demoStep = 6;
                        this.demoFade += 6;
                     }
                  }
               } else if (this.dialogState == 4 || this.dialogState == 5) {
                  graphics.setColor(16777215);
                  graphics.setClip(0, 0, 240, 320);
                  if (this.frameReady) {
                     if (this.demoFade == 0) {
                        demoStep = 7;
                        this.endTransition((byte)0);
                     } else {
                        this.demoFade -= 10;
                     }
                  } else if (this.demoFade != 30) {
                     this.demoFade += 6;
                  }
               }
            }
         } catch (Exception e) {
            System.out.println("drawDemoEffect error =  " + e + "debug = " + demoStep);
         }

         this.drawIntroduce(graphics);
         Draw.drawOverlay(graphics);
         debugStep = 24;
         this.drawHint(graphics, this.counters[3], 25);
         debugStep = 27;
         // Focus commands 104 and 105 draw a fade; 104 passes true.
         if (this.focusActor.command != null && (this.focusActor.command[0] == 104 || this.focusActor.command[0] == 105)) {
            Draw.drawFade(graphics, this.focusActor.command[0] == 104, 25);
         }

         this.drawCombo(graphics);
         this.drawNotice(graphics, 2);
         this.drawNotice(graphics, 4);
         if (this.dialog != null) {
            this.dialog.paint(graphics);
            // A dialog is painted until it reports inactive, then dropped.
            if (!this.dialog.active) {
               this.dialog = null;
            }
         }
      } catch (Exception e) {
         System.out.println("drawGaming error = " + e + " debug =  " + debugStep);
      }
   }

   /**
    * Draws one kind of notice when its flag is set: 0 checkpoint marker, 1 ammo popup, 2 and 4
    * town mission hints, 5 HP popup, 6 restore message, 7 pet locked, 8 scene locked. Types 6-8
    * share blinkTimer and close after 21 frames.
    */
   private void drawNotice(Graphics graphics, int type) {
      switch (type) {
      case 0:
         if (this.checkpointHit) {
            Draw.resetClip(graphics);
            if (bounceIndex++ >= bounceOffsets.length - 1) {
               bounceIndex = 0;
            }

            // The marker is a 29-px frame from markerFrames, 85 px above the player, bobbing by
            // bounceOffsets.
            graphics.drawRegion(this.tileImages[66], markerFrames[this.markerFrame] * 29, 0, 29, 29, 0, this.player.x - this.cameraX2 - 15, this.player.y - this.cameraY2 - 85 + bounceOffsets[bounceIndex], 20);
            // markerFrame cycles 0-3, the indexes of markerFrames.
            this.markerFrame = this.markerFrame > 2 ? 0 : this.markerFrame + 1;
            return;
         }
         break;
      case 1:
         if (armPopup) {
            this.drawPopup(graphics, popupTexts[PlayerActor.currentArm], this.player.x - 30, this.player.y - 70 - popupRise, 1);
            return;
         }
         break;
      case 2:
         if (currentPage == 0 && this.dialogState == 0 && this.demoFade != 0) {
            if (!this.missions.isStarted(Inventory.getCurrentMission())) {
               Draw.resetClip(graphics);
               graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
               graphics.setColor(16777215);
               graphics.drawString(noticeTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
            }
            return;
         }
         break;
      case 4:
         if (currentPage == 0 && this.dialogState == 0) {
            // The three hints share hintTimer. The first two only set their flags after 51 frames.
            // The third shows from frame 81 and keeps the timer between 80 and 100.
            if (Inventory.getMissionState(0) == 0 && dialogResult[3] == 0 && hintTimer++ >= 50) {
               dialogResult[3] = 1;
               hintTimer = 0;
            }

            if (Inventory.getMissionState(1) == 0 && dialogResult[4] == 0 && hintTimer++ >= 50) {
               hintTimer = 0;
               dialogResult[4] = 1;
            }

            if (Inventory.getMissionState(3) == 0 && dialogResult[2] == 0 && hintTimer++ >= 80) {
               graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
               graphics.setColor(16777215);
               graphics.drawString(noticeTexts[2], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
               if (hintTimer >= 100) {
                  hintTimer = 80;
               }
            }

            // From mission 4 on, the hint shows while the current mission has not started (state
            // -1).
            if (Inventory.getCurrentMission() >= 4) {
               Draw.resetClip(graphics);
               if (Inventory.getMissionState(Inventory.getCurrentMission()) == -1) {
                  graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88, 17);
                  graphics.setColor(16777215);
                  graphics.drawString(noticeTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88, 17);
                  return;
               }
            }
         }
         break;
      case 5:
         if (isAutoBattle) {
            this.drawPopup(graphics, popupTexts[3], this.player.x - 30, this.player.y - 70 - popupRise, 5);
            return;
         }
         break;
      case 6:
         if (restoreNotice) {
            Draw.resetClip(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
            graphics.setColor(16777215);
            graphics.drawString(noticeTexts[4], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
            if (blinkTimer++ >= 20) {
               blinkTimer = 0;
               restoreNotice = false;
            }
            return;
         }
         break;
      case 7:
         if (petLockedNotice) {
            Draw.resetClip(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
            graphics.setColor(16711680);
            graphics.drawString(noticeTexts[5], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
            if (blinkTimer++ >= 20) {
               petLockedNotice = false;
               blinkTimer = 0;
               return;
            }
         }
         break;
      case 8:
         if (this.bossReady) {
            Draw.resetClip(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
            graphics.setColor(16711680);
            graphics.drawString(noticeTexts[6], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
            if (blinkTimer++ >= 20) {
               this.bossReady = false;
               blinkTimer = 0;
            }
         }
         break;
      default:
         break;
      }
   }

   // rising, blinking text; type selects which popup flag is cleared when done
   private void drawPopup(Graphics graphics, String text, int x, int y, int type) {
      Draw.resetClip(graphics);
      if (blinkTimer++ % 2 == 0) {
         graphics.setColor(16711680);
      } else {
         graphics.setColor(16777215);
      }

      graphics.drawString(text, x - this.cameraX2, y - this.cameraY2, 20);
      if (popupRise >= 50) {
         switch (type) {
         case 1:
            armPopup = false;
            break;
         case 5:
            isAutoBattle = false;
            break;
         default:
            break;
         }

         blinkTimer = 0;
         popupRise = 0;
         return;
      }

      popupRise += 2;
   }

   /**
    * Restarts the popup rise and blink, for example before a new popup.
    */
   static void resetPopup() {
      popupRise = 0;
      blinkTimer = 0;
   }

   private void drawWalkerLayer(Graphics graphics) {
      if (this.assetLoader.visible) {
         this.assetLoader.paint(graphics);
      }
   }

   /**
    * Draws the combo counter: the frame after a change uses the small images, steady counts the
    * large ones, with three-digit counts 30 px further left. It clears the counter after 15
    * unchanged frames.
    */
   private void drawCombo(Graphics graphics) {
      Draw.resetClip(graphics);
      if (this.comboCount != 0) {
         if (this.shownCombo != this.comboCount) {
            this.shownCombo = this.comboCount;
            graphics.drawImage(this.images[20], 140, 90, 20);
            Draw.drawNumber(graphics, this.images[21], 200, 80, 18, 25, this.comboCount, 1);
            this.comboShake = 0;
         } else if (this.comboCount < 100) {
            graphics.drawImage(this.images[18], 90, 40, 20);
            Draw.drawNumber(graphics, this.images[19], 215, 35, 33, 42, this.comboCount, 1);
         } else {
            graphics.drawImage(this.images[18], 60, 40, 20);
            Draw.drawNumber(graphics, this.images[19], 185, 25, 33, 42, this.comboCount, 1);
         }

         if (this.comboShake <= this.comboCount) {
            Draw.randomRange(-10, 10);
            Draw.randomRange(-10, 10);
            ++this.comboShake;
         }
      }

      // clear the counter after it has stayed unchanged for 15 frames
      if (this.comboCount != 0) {
         if (this.lastCombo == this.comboCount) {
            ++this.comboIdle;
            if (this.comboIdle >= 15) {
               this.comboIdle = 0;
               this.comboCount = 0;
               this.shownCombo = 0;
               this.comboShake = 0;
            }
         } else {
            this.comboIdle = 0;
         }
      }

      this.lastCombo = this.comboCount;
   }

   /**
    * Slides the labels 20 px per frame. After three frames (60 px) the slide ends and the index
    * moves, wrapping at both ends. Labels are 60 px apart from 104 + (slot - 2) x 60, so slot 2
    * sits at 104.
    */
   private void drawCarousel(Graphics graphics, int count) {
      if (this.slidingNext && (carouselOffset -= 20) % 60 == 0) {
         this.slidingNext = false;
         carouselOffset = 0;
         carouselIndex = carouselIndex != count - 1 ? carouselIndex + 1 : 0;
      }

      if (this.slidingPrev && (carouselOffset += 20) % 60 == 0) {
         this.slidingPrev = false;
         carouselOffset = 0;
         carouselIndex = carouselIndex != 0 ? carouselIndex - 1 : count - 1;
      }

      // With shift count - 2, slot 2 gets label (count + carouselIndex) % count, the current
      // entry, which is then redrawn highlighted.
      int shift = count - 2;

      for (int slot = 0; slot < count; ++slot) {
         graphics.setColor(6316341);
         graphics.drawString(Draw.labels[(slot + shift + carouselIndex) % count], 104 + (slot - 2) * 60 + carouselOffset, 64, 20);
      }

      graphics.setColor(15725445);
      graphics.drawString(Draw.labels[carouselIndex], 104 + carouselOffset, 64, 20);
      // The selection arrows show only while no slide is running.
      if (carouselOffset == 0) {
         int frame;
         if (this.blinkFrame <= 2) {
            frame = this.blinkFrame;
            this.blinkFrame = frame + 1;
         } else {
            frame = 0;
            this.blinkFrame = 0;
         }

         Draw.drawArrow(graphics, frame + 104 - 10, 74, 2, 15725445);
         Draw.drawArrow(graphics, 148 - frame, 74, 3, 15725445);
      }
   }

   /**
    * Draws the system menu once the panel is fully open: a highlight bar and arrows on the cursor
    * row, then the entries 24 px apart.
    */
   private void drawSystemMenu(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      if (this.menuReveal >= this.frameImages[0].getWidth()) {
         if (this.arrowOffset <= 2) {
            ++this.arrowOffset;
         } else {
            this.arrowOffset = 0;
         }

         graphics.drawImage(this.imgStage[1], 33, 111 + this.cursorIndex * 24, 20);
         Draw.drawRegion(graphics, 0, 0, this.imgStage[1].getWidth(), this.imgStage[1].getHeight(), 120, 111 + this.cursorIndex * 24, 1, this.imgStage[1]);
         Draw.drawRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 37 - this.arrowOffset, 120 + this.cursorIndex * 24, 1, this.buttonImages[0]);
         Draw.drawRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 194 + this.arrowOffset, 120 + this.cursorIndex * 24, 0, this.buttonImages[0]);
         graphics.setClip(0, 0, 240, 320);

         for (int item = 0; item < menuItems.length; ++item) {
            int color = item == this.cursorIndex ? 15725445 : 6316341;
            this.drawOutlinedString(graphics, menuItems[item], this.getWidth() / 2, (320 - this.frameImages[0].getHeight() >> 1) + 61 + item * 24, 17, 0, color);
         }
      }
   }

   /**
    * Draws the quest list: six row backgrounds, a divider, and the titles of the visible missions.
    * Missions in state 0 are drawn normally, those in state 1 grey and struck through. The right
    * column shows the current mission's text split on '&', or a locked text in red if it has not
    * started.
    */
   private void drawQuestList(Graphics graphics) {
      Draw.resetClip(graphics);

      for (int row = 0; row < 6; ++row) {
         graphics.drawImage(this.frameImages[3], 35, 118 + row * 24, 20);
      }

      graphics.setColor(15589446);
      graphics.fillRect(110, 92, 1, 170);
      graphics.setColor(4325377);
      graphics.fillRect(111, 92, 95, 168);
      graphics.drawImage(this.frameImages[2], 198, 253, 20);
      graphics.setColor(15720008);
      int first = 0;
      // The list starts at mission 7 or 14 once the story has moved past those points; otherwise
      // at 0.
      if (Inventory.getCurrentMission() >= 7 && (Inventory.getMissionState(6) != 1 || Inventory.getMissionState(7) != -1)) {
         if (Inventory.getCurrentMission() >= 7 && Inventory.getCurrentMission() < 14 || Inventory.getMissionState(13) == 1 && Inventory.getMissionState(14) == -1) {
            first = 7;
         } else if (Inventory.getCurrentMission() >= 14) {
            first = 14;
         }
      } else {
         first = 0;
      }

      for (int quest = first; quest < Inventory.missionStates.length; ++quest) {
         graphics.setColor(15720008);
         if (Inventory.missionStates[quest] == 0) {
            graphics.drawString(DataTables.texts[quest], 37, 95 + (quest - first) * 24, 20);
         }

         if (Inventory.missionStates[quest] == 1) {
            graphics.setColor(8550184);
            graphics.drawString(DataTables.texts[quest], 37, 97 + (quest - first) * 24, 20);
            graphics.drawLine(35, 104 + (quest - first) * 24, 98, 104 + (quest - first) * 24);
         }
      }

      // Mission descriptions are texts 17 onward, one per mission.
      String[] lines = this.splitAmpersand(DataTables.texts[Inventory.getCurrentMission() + 17]);
      graphics.setColor(13103107);
      if (this.missions.isStarted(Inventory.getCurrentMission())) {
         for (int line = 0; line < lines.length; ++line) {
            graphics.drawString(lines[line], 113, 97 + line * 20, 20);
         }
         return;
      }

      String[] lockedLines = this.splitAmpersand(DataTables.texts[34]);
      graphics.setColor(16711680);

      for (int line = 0; line < lockedLines.length; ++line) {
         graphics.drawString(lockedLines[line], 113, 97 + line * 20, 20);
      }
   }

   /**
    * Draws the armament page: labels from an 8-row strip in frameImages[7], numbers from an
    * 11-glyph strip in frameImages[8] (ten digits plus a separator at index 10).
    */
   private void drawGameArmament(Graphics graphics) {
      int debugStep = 0;

      try {
         Draw.resetClip(graphics);
         debugStep = 8;
         graphics.drawImage(this.frameImages[4], 20, 20, 20);
         graphics.drawImage(this.frameImages[6], 93, 94, 20);
         graphics.drawImage(this.frameImages[5], 34, 149, 20);
         debugStep = 1;
         int labelHeight = this.frameImages[7].getHeight() / 8;
         int labelWidth = this.frameImages[7].getWidth();
         int digitWidth = this.frameImages[8].getWidth() / 11;
         int digitHeight = this.frameImages[8].getHeight();
         debugStep = 2;
         graphics.drawRegion(this.frameImages[7], 0, 0, labelWidth, labelHeight, 0, 110, 110, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 160, 113, digitWidth, digitHeight, PlayerActor.bonusCounts[0], 2);
         debugStep = 3;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight << 2, labelWidth, labelHeight, 0, 110, 130, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 160, 133, digitWidth, digitHeight, PlayerActor.attackBonus[0], 2);
         debugStep = 4;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight * 7, labelWidth, labelHeight, 0, 50, 170, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 100, 173, digitWidth, digitHeight, itemCounts[0], 2);
         debugStep = 5;
         // Glyph 10 separates the spent progress from the bar width.
         graphics.drawRegion(this.frameImages[8], digitWidth * 10, 0, digitWidth, digitHeight, 0, 140, 173, 20);
         debugStep = 6;
         Draw.drawNumber(graphics, this.frameImages[8], 160, 173, digitWidth, digitHeight, armBarWidth, 2);
         debugStep = 7;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight * 7, labelWidth, labelHeight, 0, 110, 210, 20);
         debugStep = 8;
         Draw.drawNumber(graphics, this.frameImages[8], 160, 213, digitWidth, digitHeight, this.player.stats[6].value, 2);
      } catch (Exception e) {
         System.out.println("drawGameArmament error  " + e + ",debug " + debugStep);
      }
   }

   /**
    * Draws six labelled stats. Attack adds the weapon bonus and extra stat 3 to the base value.
    */
   private void drawStats(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(15654726);
      int[] values = new int[]{this.player.stats[7].value, this.player.stats[5].value, this.player.stats[0].value, this.player.stats[1].value, this.player.stats[3].value + PlayerActor.attackBonus[0] + PlayerActor.extraStats[3], this.player.stats[4].value};

      for (int row = 0; row < 6; ++row) {
         graphics.drawString(statLabels[row] + "\uff1a" + values[row], 42, 106 + row * 24, 20);
      }

      for (int row = 0; row < 5; ++row) {
         graphics.drawImage(this.frameImages[1], 35, 126 + row * 24, 20);
      }
   }

   // types the intro text out a character per frame, one page at a time
   private void drawIntroduce(Graphics graphics) {
      if (this.dialogBusy && this.dialogIndex != -1) {
         String text = this.currentText;
         int debugStep = 0;

         try {
            if (this.textDone) {
               // Once a page is complete, charIndex is pinned to end + 1, so the whole page
               // through index end stays shown. shownEnd carries that end between frames.
               this.charIndex = this.shownEnd + 1;
            } else {
               int end;
               // A page types up to index 26 plus 13 per wrapped line past the first: with
               // lastLine 2 typing stops at 52, or at the end of a shorter text.
               if ((end = 26 + this.lastLine * 13) >= text.length()) {
                  end = text.length() - 1;
               }

               if (this.charIndex <= end) {
                  ++this.charIndex;
               } else {
                  this.textDone = true;
               }

               this.shownEnd = (short)end;
            }

            debugStep = 1;
            String shown = text.substring(0, this.charIndex);
            debugStep = 2;
            this.drawWrappedText(graphics, 2, 268, shown, 2, 21);
         } catch (Exception e) {
            System.out.println("drawIntroduce error = " + e + " debug = " + debugStep + " count = " + this.charIndex + " legth = " + text.length() + "beginKey = " + this.textDone + "temp_key " + this.lastLine + "saveFontNum = " + this.shownEnd);
         }
      }
   }


    private void drawWrappedText(Graphics graphics, int startX, int startY, String text, int lines, int lineHeight) {
        // 多行文本显示，第一行前面带名字
        int debug = 0;
        try {
            graphics.setClip(0, 0, 240, 320);
            String[] lineTexts = new String[30];
            int show_line_flag = 1;
            debug = 3;
            graphics.setClip(0, 0, 240, 320);
            drawPromptPanel(graphics, 0, 258);
            debug = 4;
            Draw.resetClip(graphics);
            // 多少行
            lastLine = 0;
            // 每行字数
            int lineLength = 0;
            // 当前行在句子中的起始位置
            int start = 0;
            debug = 5;
            for (int text_i = 0; text_i < text.length(); text_i++) {
                // 第一行前面有名字
                if (lastLine == 0) {
                    // With a name 4 glyphs wide, the first line holds 9 characters.
                    if (lineLength == 13 - font.stringWidth(roleNames[speaker]) / font.stringWidth("任")) {
                        if (show_line_flag != 0) {
                            lastLine = (byte) (lastLine + show_line_flag);
                        }
                        start = text_i;
                        lineLength = 0;
                    }
                } else if (lineLength == 13) {
                    if (show_line_flag != 0) {
                        lastLine = (byte) (lastLine + show_line_flag);
                    }
                    start = text_i;
                    lineLength = 0;
                }
                // The current line is rewritten with a longer substring on each character, so the
                // last write holds the whole line. At most 30 lines fit in lineTexts.
                lineTexts[lastLine] = text.substring(start, text_i + 1);
                lineLength++;
            }
            debug = 7;
            int name_len_pixels = font.stringWidth(roleNames[speaker]);
            for (int posY_index = 0; posY_index < lines; posY_index++) {
                if (lineTexts[firstLine + posY_index] != null) {
                    if ((firstLine + posY_index) == 0) {
                        // name
                        graphics.setColor(0);
                        graphics.drawString(roleNames[speaker], startX + 1, startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(colorPalette[colorIndex]);
                        graphics.drawString(roleNames[speaker], startX, startY + (posY_index * lineHeight), 20);
                        graphics.setColor(0);
                        graphics.drawString(lineTexts[firstLine + posY_index], startX + 1 + name_len_pixels,
                                startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(lineTexts[firstLine + posY_index], startX + name_len_pixels, startY + (posY_index * lineHeight), 20);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(lineTexts[firstLine + posY_index], startX + 1, startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(lineTexts[firstLine + posY_index], startX, startY + (posY_index * lineHeight), 20);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("draw leni " + ex + ",debug = " + debug);
        }
    }

    /**
     * Draws the loading screen and grows the bar. Before the last 80 px it grows 2 px per frame;
     * after that, only every tenth frame until the loader reports done; once done, 10 px per
     * frame. A full bar sets actionStep to 10.
     */
    private void drawLoading(Graphics graphics) {
        int debug = 0;
        try {
            debug = 1;
            drawSceneBackground(graphics);
            debug = 3;
            Draw.resetClip(graphics);
            graphics.setColor(16777215);
            if (actionTimer >= imgStage[2].getWidth()) {
                actionTimer = imgStage[2].getWidth();
                actionStep = 10;

            } else if (!fastLoading) {
                if (actionTimer >= imgStage[2].getWidth() - 80) {
                    if (demoFade++ % 10 == 0) {
                        actionTimer += 2;
                    }
                } else {
                    actionTimer += 2;
                }
            } else {
                actionTimer += 10;
                if (actionTimer >= imgStage[2].getWidth()) {
                    actionTimer = imgStage[2].getWidth();
                }
            }

            Draw.resetClip(graphics);
            graphics.setColor(16776960);
            String[] textLines = splitAmpersand(DataTables.loadingTexts[facing]);
            for (int row = 0; row < textLines.length; row++) {
                graphics.drawString(textLines[row], getWidth() / 2, 40 + (row * 20), 17);
            }
            // The bar frame is the top 12 px of imgStage[2]; the fill is the 6-px row below it,
            // actionTimer + 18 px wide.
            Draw.drawRegion(graphics, 0, 0, imgStage[2].getWidth(), 12, (240 - imgStage[2].getWidth()) / 2, 290, 0, imgStage[2]);
            Draw.drawRegion(graphics, 0, 12, actionTimer + 18, 6, (240 - imgStage[2].getWidth()) / 2, 293, 0, imgStage[2]);
            Draw.resetClip(graphics);
            // A three-frame runner rides the front of the bar, its frame from actionTimer % 3.
            graphics.drawRegion(imgStage[6], imgStage[6].getWidth() / 3 * (actionTimer % 3), 0, imgStage[6].getWidth() / 3, imgStage[6].getHeight(), 0,
                    actionTimer + 17 + 3, 292, 20);
        } catch (Exception ex) {
            System.out.println("drawLoading  error =  " + ex + ",debug " + debug);
        }
    }

    private void drawCornerImage(Graphics graphics) {
        if (buttonImages[6] != null) {
            graphics.drawImage(buttonImages[6], 240 - buttonImages[6].getWidth() - 4, 320 - buttonImages[6].getHeight() - 5, 20);
        }
    }

    /**
     * Black screen with the main logo and a second logo part 20 px below it.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(DataTables.logoImages[0], 120, 60, 17);
        graphics.drawImage(DataTables.logoParts[3], 120, 80 + DataTables.logoImages[0].getHeight(), 17);
    }

    /**
     * Draws one step of the logo animation at an offset of (32, 39). Each part gives an image
     * (first value - 1) and a box (absolute second value - 1) from logoPartRects.
     */
    private void drawRollLogo(Graphics graphics) {
        try {
            this.logoTick++;
            // logoTick loops over logoSequence, one entry per frame.
            if (this.logoTick > this.logoSequence.length - 1) {
                this.logoTick = 0;
            }

            byte frame;
            // A negative logoSequence entry draws nothing that frame.
            if ((frame = this.logoSequence[this.logoTick]) >= 0) {
                short[] parts = this.logoFrames[frame];
                // 每个部件4个值：图片号、区域号、x偏移、y偏移
                for (int part = 0; part < parts.length / 4; ++part) {
                    short boxId = parts[(part << 2) + 1];
                    short[] box = this.logoPartRects[Math.abs(boxId) - 1];
                    short offsetX = parts[(part << 2) + 2];
                    short offsetY = parts[(part << 2) + 3];
                    int imageId = parts[part << 2] - 1;
                    if (DataTables.logoParts[imageId] != null) {
                        Draw.drawRegion(graphics, box[0], box[1], box[2], box[3], offsetX + 32, offsetY + 39, 0,
                                DataTables.logoParts[imageId]);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawRollLogo er: " + ex);
        }
    }

    /**
     * Draws the text at the eight neighbouring pixel offsets in the last argument's colour, then
     * in black on top: black text with a coloured rim. The anchor is 17 (TOP|HCENTER).
     */
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int width, int height, int outlineColor) {
        byte[] offsets = new byte[]{-1, -1, -1, 0, -1, 1, 0, 1, 1, 1, 1, 0, 1, -1, 0, -1};

        graphics.setColor(outlineColor);
        for (int n = 0; n < offsets.length >> 1; n++) {
            graphics.drawString(text, x + offsets[n << 1], y + offsets[(n << 1) + 1], 17);
        }

        graphics.setColor(0);
        graphics.drawString(text, x, y, 17);
    }

    private void drawPagedText(Graphics graphics, String[] texts, int page) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        // Each page shows rowsPerPage rows, 30 pixels apart, with the last page cut at the
        // array end. With 5 per page and 12 texts, page 2 shows rows 10 and 11.
        int end = (page + 1) * this.rowsPerPage > texts.length ? texts.length : (page + 1) * this.rowsPerPage;

        for (int row = page * this.rowsPerPage; row < end; ++row) {
            graphics.setColor(0);
            graphics.drawString(texts[row], getWidth() / 2 + 1, 41 + (row - page * this.rowsPerPage) * 30, 17);
            graphics.setColor(16777215);
            graphics.drawString(texts[row], getWidth() / 2, 40 + (row - page * this.rowsPerPage) * 30, 17);
        }

        // 高亮文字中的关键词
        for (int row = page * this.rowsPerPage; row < end; ++row) {
            for (int title = 0; title < menuTitles.length; ++title) {
                for (int pos = 0; pos <= texts[row].length() - menuTitles[title].length(); ++pos) {
                    String prefix = texts[row].substring(0, pos);
                    if (texts[row].substring(pos, pos + menuTitles[title].length()).equals(menuTitles[title])) {
                        graphics.setColor(0);
                        graphics.drawString(texts[row].substring(pos, pos + menuTitles[title].length()),
                                (240 - font.stringWidth(texts[row])) / 2 + font.stringWidth(prefix) + 1, 41 + (row - page * this.rowsPerPage) * 30,
                                20);
                        graphics.setColor(5350142);
                        graphics.drawString(texts[row].substring(pos, pos + menuTitles[title].length()),
                                (240 - font.stringWidth(texts[row])) / 2 + font.stringWidth(prefix), 40 + (row - page * this.rowsPerPage) * 30, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws the page's world layer: background, then hotspot items, then the tile map. Page 0 has
     * no items, page 3 no tile map, and page 21 adds a blinking skip label. Other pages take the
     * default path.
     */
    private void drawScene(Graphics graphics) {
        switch (currentPage) {
            default:
            case 1:
                updateOffsets();
                drawBackground(graphics);
                drawItems(graphics, animList);
                drawMap(graphics);
                return;
            case 0:
                updateOffsets();
                drawBackground(graphics);
                drawMap(graphics);
                return;
            case 2:
                updateOffsets();
                drawBackground(graphics);
                drawItems(graphics, animList);
                drawMap(graphics);
                return;
            case 3:
                updateOffsets();
                drawBackground(graphics);
                drawItems(graphics, animList);
                return;
            case 21:
                updateOffsets();
                drawBackground(graphics);
                drawItems(graphics, animList);
                drawMap(graphics);
                String skipLabel = "跳过";
                Draw.resetClip(graphics);
                // 闪烁显示
                if (actionTimer < blinkPattern.length - 1) {
                    actionTimer++;
                } else {
                    actionTimer = 0;
                }
                if (blinkPattern[actionTimer] == 1) {
                    graphics.setColor(16777215);
                    graphics.drawString(skipLabel, 200, 300, 20);
                }
                return;
        }
    }

    /**
     * Paints live sprites whose box meets viewRect; drawGaming sets viewRect at the start of each
     * frame.
     */
    private void drawSprites(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && intersects(sprites[idx].getBox(), viewRect)) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * Types 27, 8 and 32 are skipped here because drawBottomObjects, drawTopObjects and
     * drawEffects draw them at other depths.
     */
    private void drawObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].alive && effects[idx].type != 27 && effects[idx].type != 8 && effects[idx].type != 32
                        && intersects(effects[idx].getBox(), viewRect)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private void drawTopObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].alive && effects[idx].type == 8 && intersects(effects[idx].getBox(), viewRect)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * Type-32 effects are painted without an alive or view check.
     */
    private static void drawEffects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].type == 32) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private void drawBottomObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].alive && effects[idx].type == 27 && intersects(effects[idx].getBox(), viewRect)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * Skips the dir codes that the other hotspot passes draw (doors 26, 27, 46, 55; items 16, 17,
     * 20-25; pickups 15), and also 7, 9 and 10, which none of the passes in this class draws.
     */
    private void drawHotspots(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), viewRect)
                        && sprites[idx].dir != 55 && sprites[idx].dir != 46 && sprites[idx].dir != 9
                        && sprites[idx].dir != 27 && sprites[idx].dir != 26
                        && sprites[idx].dir != 7 && sprites[idx].dir != 10
                        && sprites[idx].dir != 16 && sprites[idx].dir != 17
                        && sprites[idx].dir != 20 && sprites[idx].dir != 21
                        && sprites[idx].dir != 22 && sprites[idx].dir != 23
                        && sprites[idx].dir != 24 && sprites[idx].dir != 25) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawDoors(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), viewRect)
                        && (sprites[idx].dir == 26 || sprites[idx].dir == 27 || sprites[idx].dir == 46 || sprites[idx].dir == 55)
                        && (missions.isStarted(3) || sprites[idx].dir != 55)) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawItems(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), viewRect)
                        && (sprites[idx].dir == 16 || sprites[idx].dir == 17 || sprites[idx].dir == 20
                        || sprites[idx].dir == 21 || sprites[idx].dir == 22 || sprites[idx].dir == 23
                        || sprites[idx].dir == 24 || sprites[idx].dir == 25)) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawPickups(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), viewRect)
                        && sprites[idx].dir == 15) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * Walks the NPCs from last to first, so lower indexes paint on top.
     */
    private void drawReverse(Graphics graphics, Npc[] monsters) {
        if (monsters != null) {
            for (int idx = monsters.length - 1; idx >= 0; --idx) {
                if (monsters[idx].alive && intersects(monsters[idx].getHitBox(false), viewRect)) {
                    monsters[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * The test area reaches 100 px past the left and top edges and ends at the view's right and
     * bottom edges.
     */
    private void drawNearby(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive
                        && intersects(sprites[idx].getBox(), makeRect(this.cameraX2 - 100, this.cameraY2 - 100, 340, 420))) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawEntities(Graphics graphics) {
        for (int idx = 0; idx < this.actors.length; ++idx) {
            if (this.actors[idx] != null && this.actors[idx].active && this.actors[idx].visible) {
                // A boss is drawn if either of its two hit boxes is in view.
                if (this.actors[idx] instanceof Boss) {
                    if (intersects(this.actors[idx].getHitBox(false), viewRect)
                            || intersects(((Boss) this.actors[idx]).getHitBox(), viewRect)) {
                        this.actors[idx].paint(graphics);
                    }
                } else if (intersects(this.actors[idx].getHitBox(false), viewRect)) {
                    this.actors[idx].paint(graphics);
                }
            }
        }

    }

    private void drawEnemies(Graphics graphics) {
        if (this.enemies != null) {
            for (int idx = 0; idx < this.enemies.length; ++idx) {
                if (this.enemies[idx] != null && this.enemies[idx].active && this.enemies[idx].visible
                        && intersects(this.enemies[idx].getHitBox(true), viewRect)) {
                    this.enemies[idx].paint(graphics);
                }
            }
        }

    }

    /**
     * Mode 1 shows Draw.fadeColors one per frame and starts over; mode 2 covers the screen in
     * black.
     */
    private void drawBackdrop(Graphics graphics) {
        if (this.counters[1] == 1 || this.counters[1] == 2) {
            graphics.setClip(0, 0, 240, 320);
            if (this.counters[1] == 1) {
                if (this.actionState <= Draw.fadeColors.length - 1) {
                    graphics.setColor(Draw.fadeColors[this.actionState]);
                    graphics.fillRect(0, 0, 240, 320);
                    ++this.actionState;
                } else {
                    this.actionState = 0;
                }
            } else if (this.counters[1] == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            }
        }

    }

    /**
     * While counters[2] is 1, two copies of a 2 x 3 tiled image scroll left 10 px per frame over a
     * solid fill.
     */
    private void drawScrollingBackground(Graphics graphics) {
        if (this.counters[2] == 1) {
            Draw.resetClip(graphics);
            if (this.bgOffsetA <= -240) {
                this.bgOffsetA = 240;
            } else {
                this.bgOffsetA -= 10;
            }

            if (this.bgOffsetB <= -240) {
                this.bgOffsetB = 240;
            } else {
                this.bgOffsetB -= 10;
            }

            graphics.setColor(1581176);
            graphics.fillRect(0, 0, 240, 320);

            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 2; ++col) {
                    graphics.drawImage(this.bgImages[0], col * this.bgImages[0].getWidth() + this.bgOffsetA,
                            row * this.bgImages[0].getHeight(), 20);
                }
            }

            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 2; ++col) {
                    graphics.drawImage(this.bgImages[0], col * this.bgImages[0].getWidth() + this.bgOffsetB,
                            row * this.bgImages[0].getHeight(), 20);
                }
            }
        }

    }

    /**
     * Only mode 1 draws the fade, with hintVisible as its direction.
     */
    private void drawHint(Graphics graphics, int mode, int value) {
        if (mode == 1) {
            Draw.drawFade(graphics, this.hintVisible, 25);
        }

    }

    /**
     * Draws the page background. Page 0 uses one image, pages 2 and 23 a solid colour, pages 4 and
     * 21 the gate, page 3 two layers plus an animated strip. Every other page repeats each loaded
     * layer across 240 px.
     */
    private void drawBackground(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (currentPage) {
            case 0:
                Draw.resetClip(graphics);
                graphics.drawImage(this.bgImages2[0], 0, 0, 20);
                return;
            case 2:
                graphics.setColor(131457);
                graphics.fillRect(0, 0, 240, 320);
                return;
            case 3:
                for (int layer = 0; layer < 2; ++layer) {
                    // Layer start x is minus the scroll position modulo the layer step, and copies
                    // repeat by that step until x passes 240. With layerScroll = 500 and layerWidths
                    // = 240 the copies land at -20 and 220. layerWidths must be nonzero.
                    this.layerX[layer] = (short) (-(this.layerScroll[layer] % this.layerWidths[layer]));
                    while (this.layerX[layer] < 240) {
                        // layerFixed of -1 pins the layer at x = 0, so the loop only repeats it
                        // in place.
                        if (this.layerFixed[layer] == -1) {
                            graphics.drawImage(this.bgImages2[layer], 0, this.layerY[layer], 20);
                        } else {
                            graphics.drawImage(this.bgImages2[layer], this.layerX[layer], this.layerY[layer], 20);
                        }
                        this.layerX[layer] += this.layerWidths[layer];
                    }
                }

                if (this.scrollX > 240) {
                    this.scrollX = -200;
                } else {
                    this.scrollX += 4;
                }
                frameIndex++;
                if (frameIndex >= bgFrames.length) {
                    frameIndex = 0;
                }
                graphics.setClip(0, 0, 240, 320);
                // Four copies of a 62-px frame from bgImages2[2] cover 248 px at y 150.
                for (int col = 0; col < 4; ++col) {
                    Draw.drawRegion(graphics, bgFrames[frameIndex][0], bgFrames[frameIndex][1], bgFrames[frameIndex][2],
                            bgFrames[frameIndex][3], col * 62, 150, 0, bgImages2[2]);
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 4:
            case 21:
                this.drawSpecGate(graphics);
                return;
            case 23:
                Draw.resetClip(graphics);
                graphics.setColor(3180792);
                graphics.fillRect(0, 0, 240, 320);
                return;
            default:
                for (int layer = 0; layer < this.bgImages2.length; ++layer) {
                    this.layerX[layer] = (short) (-(this.layerScroll[layer] % this.layerWidths[layer]));
                    while (this.layerX[layer] < 240) {
                        if (this.layerFixed[layer] == -1) {
                            graphics.drawImage(this.bgImages2[layer], 0, this.layerY[layer], 20);
                        } else {
                            graphics.drawImage(this.bgImages2[layer], this.layerX[layer], this.layerY[layer], 20);
                        }
                        this.layerX[layer] += this.layerWidths[layer];
                    }
                }
                return;
        }
    }

    /**
     * Parallax gate: the image shifts left at 1/18 of the camera x, with its mirror right after
     * it. A solid band covers y 290-320.
     */
    private void drawSpecGate(Graphics graphics) {
        int debug = 0;

        try {
            debug = 1;
            int offset = this.cameraX2 / 18;
            debug = 2;
            Draw.resetClip(graphics);
            debug = 3;
            graphics.drawImage(this.bgImages2[0], 0 - offset, 0, 20);
            debug = 4;
            Draw.drawRegion(graphics, 0, 0, this.bgImages2[0].getWidth(), this.bgImages2[0].getHeight(),
                    this.bgImages2[0].getWidth() - offset, 0, 1, this.bgImages2[0]);
            debug = 5;
            Draw.resetClip(graphics);
            debug = 6;
            graphics.setColor(2125928);
            debug = 7;
            graphics.fillRect(0, 290, 240, 30);
        } catch (Exception ex) {
            System.out.println("drawSpecGate-------------ex==" + ex + "  " + "debug====" + debug);
        }
    }

    /**
     * Draws the visible tiles. The column and row range are the cells under the view plus one,
     * clipped to the map; the guard skips the map if the range falls outside it.
     */
    private void drawMap(Graphics graphics) {
        int startCol = this.cameraX2 / 16 < 0 ? 0 : this.cameraX2 / 16;
        int startRow = this.cameraY2 / 16 < 0 ? 0 : this.cameraY2 / 16;
        int endCol = (this.cameraX2 + 240) / 16 + 1 > this.mapWidth2 ? this.mapWidth2
                : (this.cameraX2 + 240) / 16 + 1;
        int endRow = (this.cameraY2 + 320) / 16 + 1 > this.mapHeight2 ? this.mapHeight2
                : (this.cameraY2 + 320) / 16 + 1;
        if (startCol >= 0 && endCol <= this.mapWidth2 && startRow >= 0 && endRow <= this.mapHeight2) {
            for (int row = startRow; row < endRow; row++) {
                int tileY = (row << 4) - this.cameraY2;
                for (int col = startCol; col < endCol; col++) {
                    int tileX = (col << 4) - this.cameraX2;
                    byte cell;
                    int tile;
                    // Cells in mapCells are 1-based indexes into cellDefs pairs; the shift
                    // binds after the subtraction, so cell 3 reads cellDefs[4]. A negative cell
                    // reads the same pair through its absolute value and negates the tile, and
                    // that sign is what reaches the layered branch below.
                    if ((cell = this.mapCells[row * this.mapWidth2 + col]) >= 0) {
                        tile = this.cellDefs[cell - 1 << 1];
                    } else {
                        tile = -this.cellDefs[Math.abs(cell) - 1 << 1];
                    }

                    // Tile 0 is empty and draws nothing. A positive tile at or above
                    // tileFrames.length matches neither branch and is skipped.
                    if (Math.abs(tile) < this.tileFrames.length & tile != 0) {
                        this.drawTile(graphics, tile, tileX, tileY);
                    } else if (tile <= -this.tileFrames.length) {
                        // 两层叠加的图块
                        int layered = 127 - Math.abs(tile);
                        this.drawTile(graphics, this.layeredTiles[layered][0], tileX, tileY);
                        this.drawTile(graphics, this.layeredTiles[layered][1], tileX, tileY);
                    }

                    // Debug overlay: the second value of each cellDefs pair picks a fill colour for
                    // the cell; values without a case leave the tile as drawn.
                    if (debugView) {
                        byte debugCell = this.mapCells[row * this.mapWidth2 + col];
                        switch (this.cellDefs[(Math.abs(debugCell) - 1 << 1) + 1]) {
                            case -6:
                                graphics.setColor(12740535);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case -5:
                                graphics.setColor(255, 0, 255);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case -2:
                                graphics.setColor(0, 255, 0);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case -1:
                                graphics.setColor(255, 0, 0);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case 1:
                                graphics.setColor(0, 255, 255);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case 2:
                                graphics.setColor(0, 0, 255);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case 4:
                                graphics.setColor(3189808);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            case 5:
                                graphics.setColor(255, 255, 255);
                                graphics.fillRect(tileX, tileY, 16, 16);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }


   /**
    * Draws one 16 px tile from tileSheet, which holds tilesPerRow tiles per row. The cell value is
    * 1-based: value 7 with tilesPerRow 5 picks tile 6, which is column 1, row 1, source (16, 16).
    * Index 0 also takes the mirrored branch.
    */
   private void drawTile(Graphics g, int idx, int x, int y) {
      // a negative tile index draws the tile mirrored
      if(idx > 0) {
         Draw.drawRegion(g, (this.tileFrames[idx] - 1) % this.tilesPerRow << 4, (this.tileFrames[idx] - 1) / this.tilesPerRow << 4, 16, 16, x, y, 0, this.tileSheet);
      } else {
         Draw.drawRegion(g, (this.tileFrames[Math.abs(idx)] - 1) % this.tilesPerRow << 4, (this.tileFrames[Math.abs(idx)] - 1) / this.tilesPerRow << 4, 16, 16, x, y, 1, this.tileSheet);
      }

   }

   /**
    * Draws the HUD: frame images, and, once mission 1 has started, the arm icon and ammo, the soul
    * count, the player level, the HP and MP bars, the refill and the boss bars.
    */
   private void drawHud(Graphics g) {
      int debug = 0;

      try {
         Draw.resetClip(g);
         if(this.missions.isStarted(1)) {
            g.drawImage(this.images[0], 0, 0, 20);
            g.drawImage(this.images[5], PlayerActor.fallLimit - 21, 6, 20);
            g.drawImage(this.images[10], 0, 0, 20);
         }

         g.drawImage(this.images[14], (240 - this.images[14].getWidth() >> 1) + 1, 294, 20);
         g.drawImage(this.images[16], 0, 320 - this.images[16].getHeight(), 20);
         if(this.missions.isStarted(1)) {
            if(PlayerActor.currentArm != -1) {
               g.drawRegion(this.images[3], 0 + (PlayerActor.currentArm << 4), 0, 16, 16, 0, 193, 3, 20);
               g.drawImage(this.images[11], 213, 8, 20);
               Draw.drawNumber(g, this.images[8], 233, 9, this.images[8].getWidth() / 10, this.images[8].getHeight(), PlayerActor.armAmmo[PlayerActor.currentArm], 3);
            }

            short offset = 0;
            iconX = 33;

            // The soul icon shifts left as the count grows: with 250 souls the thresholds 10 and
            // 100 pass, so the icon is at 240 - 60 and the number 15 px further left.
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
            // The HP bar is value / max x fallLimit pixels, drawn as a red line between two dark
            // ones: 50 of 100 with fallLimit 80 gives 40 px.
            g.fillRect(57, 9, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 1);
            g.setColor(16711680);
            g.fillRect(57, 10, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 2);
            g.setColor(10747904);
            g.fillRect(57, 12, this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 1);
            int barWidth;
            // The MP bar is 76 px at full; when full it flickers between frames 0 and 1.
            if((barWidth = this.player.stats[1].value * 76 / this.player.stats[1].max) > 0) {
               if(this.player.stats[1].value >= this.player.stats[1].max) {
                  mpFlashFrame = mpFlashFrame > 0?0:mpFlashFrame + 1;
                  debug = 30;
                  Draw.drawFrame(g, 58, 17, barWidth, this.images[7].getHeight(), mpFlashFrame, this.images[7]);
               } else {
                  debug = 32;
                  Draw.drawFrame(g, 58, 17, barWidth, this.images[7].getHeight(), 0, this.images[7]);
               }
            }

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
               // Each frame adds 2 HP while the refill is short of its target, then sets HP to
               // attackBonus + barTarget and ends it. HP is clamped to its maximum.
               if((barPending += 2) < barTarget) {
                  this.player.stats[0].value += 2;
               } else {
                  debug = 11;
                  this.player.stats[0].value = (short)(attackBonus + barTarget);
                  barPending = -1;
               }

               debug = 12;
               if(this.player.stats[0].value >= this.player.stats[0].max) {
                  this.player.stats[0].value = this.player.stats[0].max;
               }
            }

            // The empty part of the HP bar, from the end of the filled part to fallLimit, is
            // filled with the current barColors entry.
            g.fillRect(57 + this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 9, PlayerActor.fallLimit - this.player.stats[0].value * PlayerActor.fallLimit / this.player.stats[0].max, 4);
            // Boss bars show on boss pages while bossActive is set, one per living route boss
            // (routeId 1), 30 px apart; the fill is 144 px at full health. Page 20 draws them 208
            // px higher.
            if(isSpecialState() && bossActive) {
               for(int i = 0; i < this.actors.length - 1; ++i) {
                  if(((Boss)this.actors[i]).routeId == 1 && this.actors[i] instanceof Boss && this.actors[i].stats[0].value > 0) {
                     if(currentPage == 20) {
                        Draw.resetClip(g);
                        g.drawRegion(this.images[12], 0, 0, 192, 16, 0, 24, 268 + i * 30 - 208, 20);
                        g.drawRegion(this.images[12], 0, 16, this.actors[i].stats[0].value * 144 / this.actors[i].stats[0].max, 10, 0, 48, 270 + i * 30 - 208, 20);
                     } else {
                        Draw.resetClip(g);
                        g.drawRegion(this.images[12], 0, 0, 192, 16, 0, 24, 268 + i * 30, 20);
                        g.drawRegion(this.images[12], 0, 16, this.actors[i].stats[0].value * 144 / this.actors[i].stats[0].max, 10, 0, 48, 270 + i * 30, 20);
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
    * True on the pages that show boss bars: 2, 8, 12, 16, 20, 22 and 25.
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

   /**
    * Pixel to tile column; negative values take one more step down: -5 gives -1, and -16 gives -2.
    */
   public static int toTileX(int pixelX) {
      return pixelX < 0?pixelX / 16 - 1:pixelX / 16;
   }

   public static int toTileY(int pixelY) {
      return pixelY < 0?pixelY / 16 - 1:pixelY / 16;
   }

   /**
    * Looks up a tile's collision value. The sign of the stored cell is dropped, and each tile type
    * has two cellDefs entries, of which the second is returned: a cell of -3 reads cellDefs[5].
    * Cells outside the map give 0.
    */
   public final int tileAt(int tileX, int tileY) {
      // on pages 4 and 22 everything above the map counts as blocked
      return currentPage != 4 && currentPage != 22 || tileY >= 0?(tileX >= 0 && tileX < this.mapWidth2 && tileY >= 0 && tileY < this.mapHeight2?this.cellDefs[(Math.abs(this.mapCells[tileY * this.mapWidth2 + tileX]) - 1 << 1) + 1]:0):1000;
   }

   /**
    * Every overlapping active target is hit, not just the first, and the result is true if any
    * was. Enemies are checked only while DataTables.enemyWaves is loaded.
    */
   final boolean triggerActorsAt(int[] bounds) {
      boolean triggered = false;
      if(this.actors != null) {
         for(int i = 0; i < this.actors.length; ++i) {
            if(this.actors[i] != null && this.actors[i].active && this.actors[i] instanceof Boss && Sprite.intersects(this.actors[i].getHitBox(true), bounds) && ((Boss)this.actors[i]).isHittable()) {
               System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa  " + i);
               triggered = true;
               // A hit on any boss marks the player's attack as landed.
               this.player.hitFlag = true;
               ((Boss)this.actors[i]).hitByPlayer();
            }
         }
      }

      int index;
      if(DataTables.enemyWaves != null && this.enemies != null) {
         for(index = 0; index < this.enemies.length; ++index) {
            if(this.enemies[index] != null && this.enemies[index].active && this.enemies[index].alive && Sprite.intersects(this.enemies[index].getHitBox(true), bounds) && this.enemies[index].isHittable()) {
               triggered = true;
               this.player.hitFlag = true;
               this.enemies[index].hitByPlayer();
            }
         }
      }

      return triggered;
   }

   /**
    * Damages the controller when its hit box meets bounds and it can be hit.
    */
   final void onTouch(int[] bounds, int damage) {
      if(this.player.canBeHit() && Sprite.intersects(this.player.getHitBox(true), bounds)) {
         this.controller.takeDamage(damage);
      }

   }

   /**
    * On pages 0 and 21, every NPC in bounds that is not already in action 3 gets two effects 30 px
    * below it and starts action 3.
    */
   final void interactNpc(int[] bounds, int duration) {
      if(this.npcs != null && (currentPage == 0 || currentPage == 21)) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i].dir != 3 && Sprite.intersects(this.npcs[i].getHitBox(true), bounds)) {
               Npc npc = this.npcs[i];
               Effect2.spawnEffect(npc.x, npc.y + 30, 1, 17, 0, 0, 1, 12);
               Effect2.spawnEffect(npc.x, npc.y + 30, 1, 15, 2, 0, 1, 12);
               npc.setAction((byte)3);
            }
         }
      }

   }

   /**
    * Opens the loading screen and starts the loader for mode. nextPhase records the mode, so the
    * loading screen knows which setup to run once loading ends.
    */
   public final void loadScene(byte mode, byte subMode) {
      this.switchMenu((byte)15, (byte)15);
      DataTables.loadMode(mode);
      this.nextPhase = mode;
   }

   /**
    * Each pass point row holds a box in 0-3, the target page in 4 and the spawn index in 5. Only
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
                  // isStarted(3) holds, and with key 16 pressed it also switches to state 18.
                  if(currentPage == 0) {
                     if(this.missions.isStarted(3)) {
                        this.checkpointHit = true;
                        if(pressedKey == 16) {
                           this.setState((byte)18);
                           dialogResult[2] = 2;
                        }
                     }
                  } else {
                     // In chapter 5, leaving page 7 with isStarted(5) goes to page 0 and
                     // advances the chapter instead of following the row's target.
                     if(Inventory.getCurrentMission() == 5 && this.missions.isStarted(5) && currentPage == 7) {
                        this.attackerIndex = 0;
                        currentPage = 0;
                        this.spawnIndex = 0;
                        ++this.missions.goodsCount;
                        this.missions.checkProgress();
                     } else {
                        currentPage = this.attackerIndex = (byte)DataTables.passPoints[i][4];
                        this.spawnIndex = (byte)DataTables.passPoints[i][5];
                     }

                     this.player.setSwitch((SwitchInfo)null);
                  }
                  break;
               }

               // Each point checked without overlap clears the flag, so the marker lasts only
               // while the player stays on a pass point.
               this.checkpointHit = false;
            }
         }

      } catch (Exception e) {
         System.out.println("checkGamePassPoint e " + e);
         e.printStackTrace();
      }
   }

   /**
    * Handles switches that overlap bounds, by type: 8 starts the mini-game once, 9 is a platform
    * to stand on, 12 hurts or lands the player, 14 is hung from or climbed, 15 is a slope, 17 a
    * pole, and others hurt. A switch the player rides is let go once it no longer overlaps.
    */
   final void handleObjectTouch(int[] bounds) {
      if(this.sprites != null) {
         for(int i = 0; i < this.sprites.length; ++i) {
            if(this.sprites[i].isEnabled()) {
               if(Sprite.intersects(this.sprites[i].getBox(), bounds)) {
                  switch(this.sprites[i].getType()) {
                  case 8:
                     // Type 8 fires only when the player's own hit box touches it, it has a target
                     // and it has not fired yet.
                     if(Sprite.intersects(this.sprites[i].getBox(), this.player.getHitBox(true)) && this.sprites[i].getTargetId() != -1 && !this.sprites[i].isTriggered()) {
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
                  case 10:
                  case 13:
                     break;
                  case 12:
                     // Damage applies only on frames where the controller's animTick is 0.
                     // Subtypes 12 and 14 never hurt.
                     if(this.controller.animTick == 0 && this.sprites[i].getSubType() != 12 && this.sprites[i].getSubType() != 14) {
                        this.controller.takeDamage(this.sprites[i].getDamage());
                     } else if(!this.actionLocked && this.sprites[i].getSubType() == 12) {
                        // hitOffset holds two values per action for each actor kind, and the
                        // second is used here: action 3 reads index 7.
                        byte offset = DataTables.hitOffset[this.player.subState][1 + (this.player.dir << 1)];

                        // Landing puts the foot at sprite bottom + offset + 14, and 3 px lower for
                        // actions 5 and 12. Action 21 also switches to 42 but keeps its landY.
                        if(this.controller.dir == 4) {
                           this.controller.nextY = this.controller.y = this.sprites[i].getY() + offset + 14;
                        } else if(this.controller.dir == 5 || this.controller.dir == 12) {
                           this.controller.nextY = this.controller.y = this.sprites[i].getY() + offset + 3 + 14;
                        }

                        if(this.controller.dir == 4 || this.controller.dir == 5 || this.controller.dir == 12 || this.controller.dir == 21) {
                           this.controller.setAction((byte)42);
                           this.actionLocked = true;
                        }
                     } else if(this.sprites[i].getSubType() == 14) {
                        // Subtype 14 leaves the page: page 2 leads to page 3, every other page to
                        // page 0.
                        if(currentPage == 2) {
                           currentPage = 3;
                        } else {
                           currentPage = 0;
                        }

                        this.loadScene((byte)0, (byte)15);
                     }
                     break;
                  case 14:
                     // While riding (rideState 1) the player takes this switch. In rideState 0 the
                     // previous switch is taken instead.
                     if(this.player.rideState == 1) {
                        if(this.player.getSwitch() == null) {
                           this.player.setSwitch(this.sprites[i]);
                        }
                     } else if(this.player.rideState == 0 && i > 0) {
                        this.player.setSwitch(this.sprites[i - 1]);
                     }

                     // Page 0 uses hangOn and other pages climbOn, with the same box.
                     if(currentPage == 0) {
                        this.player.hangOn(this.sprites[i].getX(), this.sprites[i].getY(), this.sprites[i].getWidth(), this.sprites[i].getHeight());
                     } else {
                        this.player.climbOn(this.sprites[i].getX(), this.sprites[i].getY(), this.sprites[i].getWidth(), this.sprites[i].getHeight());
                     }

                     if(this.player.animTick == 0) {
                        this.controller.takeDamage(this.sprites[i].getDamage());
                     }
                     break;
                  case 15: {
                     this.player.setSwitch(this.sprites[i]);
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

                     byte offset = DataTables.hitOffset[this.player.subState][1 + (this.player.dir << 1)];
                     int delta;
                     // place the controller on the slope depending on its direction
                     switch(this.autoDirection) {
                     case 0:
                        delta = this.controller.x - this.sprites[i].getX();
                        this.controller.y = this.controller.nextY = this.sprites[i].getY() + delta + offset;
                        break;
                     case 1:
                        delta = this.sprites[i].getX() + this.sprites[i].getWidth() - this.controller.x;
                        this.controller.y = this.controller.nextY = this.sprites[i].getY() + this.sprites[i].getHeight() - delta + offset;
                        break;
                     case 2:
                        delta = this.sprites[i].getX() + this.sprites[i].getWidth() - this.controller.x;
                        this.controller.y = this.controller.nextY = this.sprites[i].getY() + delta + offset;
                        break;
                     case 3:
                        delta = this.controller.x - this.sprites[i].getX();
                        this.controller.y = this.controller.nextY = this.sprites[i].getY() + this.sprites[i].getHeight() - delta + offset;
                        break;
                     default:
                        break;
                     }

                     // Walking, jumping or falling onto the slope starts the slide action 48 at 8
                     // px per frame along it.
                     if(this.controller.dir == 4 || this.controller.dir == 5 || this.controller.dir == 12 || this.controller.dir == 1) {
                        this.controller.setAction((byte)48);
                        this.controller.velX = this.autoDirection == 0?8:-8;
                        this.actionLocked = true;
                     }
                     break;
                  }
                  case 17:
                     this.player.setSwitch(this.sprites[i]);
                     // A pole catches a jumping or falling player while the cooldown is off, puts
                     // it on the pole's x and stops it.
                     if(!PlayerActor.cooldownActive && (this.controller.dir == 4 || this.controller.dir == 5 || this.controller.dir == 12)) {
                        this.controller.x = this.controller.nextX = this.sprites[i].getX();
                        this.controller.setAction((byte)18);
                        this.controller.velX = 0;
                        this.actionLocked = true;
                     }
                     break;
                  default:
                     if(this.player.animTick == 0) {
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

   /**
    * Handles attacks on blocks (switch types 10 and 13). Type-0 blocks show an effect, restart
    * their timer and gain a level every third hit. Type-2 blocks set their flag. Type-1 blocks
    * gain a level per hit. Levels stop at 4, and any hit block is marked triggered.
    */
   final void handleBlockHit(int[] bounds) {
      if(this.sprites != null) {
         for(int i = 0; i < this.sprites.length; ++i) {
            if(this.sprites[i].isEnabled() && Sprite.intersects(this.sprites[i].getBox(), bounds)) {
               boolean hit = false;
               if(this.sprites[i].getType() == 10 || this.sprites[i].getType() == 13) {
                  if(this.sprites[i].getBlockType() == 0) {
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
                     this.sprites[i].setFlagReady(true);
                     hit = true;
                     if(this.sprites[i].getParam() != 4) {
                        Effect2.spawnEffect(this.sprites[i].getX(), this.sprites[i].getY() + this.sprites[i].getHeight() / 2 + 5, 1, 15, 2, 0, 0, 4);
                     }
                  } else if(this.sprites[i].getBlockType() == 1) {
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
    * Returns the first live sprite in the list whose box meets bounds, or null.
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

   /**
    * Returns the first live effect of the given type whose box meets bounds, or null.
    */
   final Effect2 findEffectAt(int[] bounds, int type) {
      for(int i = 0; i < this.effects.length; ++i) {
         if(this.effects[i] != null && this.effects[i].alive && this.effects[i].type == type && Sprite.intersects(bounds, this.effects[i].getBox())) {
            return this.effects[i];
         }
      }

      return null;
   }

   /**
    * Returns the first live platform whose box overlaps bounds, or null.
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
    * tipParams on entry, so tipParams needs at least nine slots; tipParams[5] is left as it
    * was. A zone with its tipShown entry set cannot be entered.
    */
   final boolean enterZone(int[] bounds) {
      for(int idx = 0; idx < DataTables.zones.length; ++idx) {
         if(currentPage == DataTables.zones[idx][5]) {
            // The zone box is copied into tipParams 0-3 so the same array serves as the intersect
            // rectangle.
            tipParams[0] = DataTables.zones[idx][0];
            tipParams[1] = DataTables.zones[idx][1];
            tipParams[2] = DataTables.zones[idx][2];
            tipParams[3] = DataTables.zones[idx][3];
            if(Sprite.intersects(bounds, tipParams) && tipShown[idx] == 0) {
               tipParams[4] = DataTables.zones[idx][4];
               tipParams[6] = DataTables.zones[idx][6];
               tipParams[7] = DataTables.zones[idx][7];
               tipParams[8] = DataTables.zones[idx][8];
               // While tipTicks runs, entering a zone marks the previously entered zone as used.
               if(this.tipTicks != 0) {
                  tipShown[tipZone] = 1;
               }

               tipZone = idx;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Fires a shot from the pool at a position with a hit id. No shot is fired during the intro
    * (state 16), for hit id -1, or when every slot is busy.
    */
   final void spawnShot(int screenX, int screenY, byte hitID) {
      if(this.dialogState == 16) {
         return;
      }

      GameData shot;
      if(hitID != -1 && (shot = (GameData)findIdle(this.hitBoxPool)) != null) {
         shot.start(screenX, screenY, hitID, 1);
      }

   }

   /**
    * Runs an automatic action on a switch or platform: toggle a trigger, clear a platform's
    * reached flag, reverse a building, activate, set a param, move a range of switches down, or
    * step a platform's dir along its path. targetIndex -1 does nothing.
    */
   public final void applyAutoState(int type, int targetIndex) {
      try {
         if(targetIndex == -1) {
            return;
         }

         switch(type) {
         case 0:
            this.sprites[targetIndex].setTriggered(!this.sprites[targetIndex].isTriggered());
            this.sprites[targetIndex].getBox();
            break;
         case 1:
            if(this.passiveSkills[targetIndex].reached) {
               this.passiveSkills[targetIndex].reached = !this.passiveSkills[targetIndex].reached;
            }

            this.passiveSkills[targetIndex].getBox();
            break;
         case 2: {
            Platform platform = this.buildings[targetIndex];
            platform.direction = (byte)(platform.direction == 0 ? 1 : 0);
            break;
         }
         // default sits before cases 3 to 11, but Java matches labels regardless of position, so
         // only unlisted types return here.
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

            for(int i = startIndex; i <= endIndex; ++i) {
               // Each switch's target y is its y plus its index x 100: with 0x25, switches 2 to 5
               // move down by 200 to 500.
               this.sprites[i].setTargetY(this.sprites[i].getY() + i * 100);
            }
            break;
         case 10:
            // Steps dir through path[0] to path[1] and wraps back to the start.
            if(this.passiveSkills[targetIndex].dir >= this.passiveSkills[targetIndex].path[1]) {
               this.passiveSkills[targetIndex].dir = this.passiveSkills[targetIndex].path[0];
            } else {
               ++this.passiveSkills[targetIndex].dir;
            }
            break;
         case 11:
            // Target 5 on page 1 is also locked before it activates.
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
    * Ends every secondary effect, for example when their area goes away.
    */
   final void clearEffects2() {
      for(int i = 0; i < this.effects2.length; ++i) {
         this.effects2[i].alive = false;
      }

   }


    /**
     * Game loop. Each pass handles input for the current screen, runs updateState, repaints and
     * waits until the paint has finished, then sleeps to about 50 ms per frame. It ends when
     * paused2 is set, then destroys the MIDlet.
     */
    public final void run() {
        try {
            while (!paused2) {
                long currentTime = System.currentTimeMillis();
                // A frame is handled only while active, or once after a key press; blinking turns
                // active off for most passes.
                if (keyPending || active) {
                    frameTimes2[0] = System.currentTimeMillis();
                    // 以 break input 離開時不呼叫 keyReleased(0)
                    input: {
                        switch (hintC) {
                            // Codes 4096 and 8192 set musicOn to true or false. Only the true
                            // choice calls saveMusic, so a false choice is not written by this
                            // branch. Both reset logoTick and switch to menu 19.
                            case 2:
                                switch (pressedKey) {
                                    case 4096:
                                        DataTables.musicOn = true;
                                        DataTables.saveMusic();
                                        logoTick = 0;
                                        switchMenu((byte) 19, (byte) 19);
                                        break;
                                    case 8192:
                                        DataTables.musicOn = false;
                                        logoTick = 0;
                                        switchMenu((byte) 19, (byte) 19);
                                        break;
                                }
                                break;
                            case 3:
                                // In the overwrite confirmation, confirm starts a new game and
                                // back closes the question; the menu keys are ignored.
                                if (confirmPending) {
                                    switch (pressedKey) {
                                        case 4096:
                                            hasSave2 = false;
                                            loadData();
                                            resetGameState();
                                            switchMenu((byte) 18, (byte) 16);
                                            break;
                                        case 8192:
                                            confirmPending = false;
                                            break;
                                    }
                                    break input;
                                }
                                switch (pressedKey) {
                                    case 4:
                                    case 8:
                                        moveCursor(0, 6, pressedKey);
                                        break;
                                    case 16:
                                    case 4096:
                                        // Main-menu entries open screens through the grid
                                        // transition: new game (intro 16), continue (4), 20,
                                        // settings (5), help (6), about (7) and exit (8).
                                        switch (cursorX2) {
                                            case 0:
                                                // When loadSavedScene() is true, entry 0 first opens the
                                                // confirmation (confirmPending), and the start
                                                // happens on a later 4096. Otherwise it starts at
                                                // once, using the same steps as the confirmed path.
                                                if (DataTables.loadSavedScene()) {
                                                    confirmPending = true;
                                                } else {
                                                    hasSave2 = false;
                                                    loadData();
                                                    resetGameState();
                                                    switchMenu((byte) 18, (byte) 16);
                                                }
                                                break;
                                            case 1:
                                                // hasSave2 becomes true only when loadSavedScene() holds,
                                                // but menu 4 opens either way.
                                                if (DataTables.loadSavedScene()) {
                                                    clearImageCache();
                                                    hasSave2 = true;
                                                }
                                                switchMenu((byte) 18, (byte) 4);
                                                break;
                                            case 2:
                                                switchMenu((byte) 18, (byte) 20);
                                                break;
                                            case 3:
                                                switchMenu((byte) 18, (byte) 5);
                                                break;
                                            case 4:
                                                switchMenu((byte) 18, (byte) 6);
                                                break;
                                            case 5:
                                                switchMenu((byte) 18, (byte) 7);
                                                break;
                                            case 6:
                                                switchMenu((byte) 18, (byte) 8);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 4:
                            case 17:
                                switch (pressedKey) {
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 5:
                                switch (pressedKey) {
                                    case 1:
                                    case 2:
                                        // cursorIndex is read right after moveCursor in the same
                                        // press. Position 0 calls startMusic only while paused is
                                        // false, and position 1 calls stopMusic only while paused
                                        // is true.
                                        moveCursor(0, 1, pressedKey);
                                        switch (cursorIndex) {
                                            case 0:
                                                if (!canEscape) {
                                                    DataTables.startMusic();
                                                }
                                                break;
                                            case 1:
                                                if (canEscape) {
                                                    DataTables.stopMusic(true);
                                                }
                                                break;
                                        }
                                        break;
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 6:
                            case 7:
                                switch (pressedKey) {
                                    case 4:
                                    case 8:
                                        // Only the help screen (hintC 6) pages with left and
                                        // right, over pages 0 to 2.
                                        if (hintC != 7) {
                                            moveCursor(0, 2, pressedKey);
                                        }
                                        break;
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 8:
                                switch (pressedKey) {
                                    // Confirm in the exit question opens screen 21; back returns
                                    // to the main menu.
                                    case 4096:
                                        switchMenu((byte) 18, (byte) 21);
                                        break;
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 9: {
                                // The key code is copied once here. Some branches below read this
                                // copy, others read pressedKey live, and those live reads see
                                // changes made earlier in the frame, such as pressedKey = 0 in
                                // the game menu.
                                int savedKey = pressedKey;
                                switch (dialogState) {
                                    case 0:
                                        // 4096 opens state 7. 8192 opens state 22 only once
                                        // assetLoader.loaded is set; otherwise it raises petLockedNotice,
                                        // and only the first time.
                                        switch (savedKey) {
                                            case 4096:
                                                setState((byte) 7);
                                                keyReleased(0);
                                                break;
                                            case 8192:
                                                System.out.println(new StringBuffer().append("perObj.hitFlag   ").append(player.hitFlag).toString());
                                                if (assetLoader.active) {
                                                    setState((byte) 22);
                                                    keyReleased(0);
                                                } else if (!petLockedNotice) {
                                                    petLockedNotice = true;
                                                }
                                                break;
                                        }
                                        // In subState 18 the controller reads the keys itself;
                                        // otherwise it gets the current key bit.
                                        if (player.subState == 18) {
                                            controller.handleInput();
                                        } else {
                                            controller.handleKeyAction(pressedKey);
                                        }
                                        // On page 0 this skips keyReleased(0) at the end of the
                                        // frame, so the key bit is still set on the next frame.
                                        if (currentPage == 0) {
                                            break input;
                                        }
                                        break;
                                    case 1:
                                        // Back during the credits goes straight to the main menu.
                                        if (savedKey == 8192) {
                                            openMainMenu();
                                        }
                                        break;
                                    case 2:
                                        switch (savedKey) {
                                            case 1:
                                            case 2:
                                                moveCursor(0, 1, savedKey);
                                                break;
                                            case 16:
                                            case 4096:
                                                // Retry reloads the current page with full HP and
                                                // every zone armed; the other option returns to the
                                                // main menu.
                                                switch (cursorIndex) {
                                                    case 0:
                                                        resetSlots();
                                                        player.stats[0].value = player.stats[0].max;
                                                        loadScene((byte) 0, (byte) 15);
                                                        break;
                                                    case 1:
                                                        openMainMenu();
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                    case 19:
                                        switch (savedKey) {
                                            case 1:
                                            case 2:
                                            case 16:
                                                try {
                                                    // Pages on while firstLine + 1 < lastLine. With
                                                    // lastLine 3, two presses move firstLine from 0
                                                    // to 1 and from 1 to 2. The third press finds 3 < 3
                                                    // false and takes the finish branch.
                                                    if (firstLine + 2 - 1 < lastLine) {
                                                        firstLine++;
                                                        scrollOffset++;
                                                        textDone = false;
                                                    } else {
                                                        textDone = true;
                                                        // A finished page in state 5 ends the dialog and
                                                        // returns to the demo (state 4).
                                                        if (dialogState == 5 && charIndex == currentText.length() && textDone) {
                                                            dialogBusy = false;
                                                            dialogState = 4;
                                                        }
                                                        if (dialogState == 3 && charIndex == currentText.length() && textDone) {
                                                            // Runs only for dialogMode 6, stage above 2, and a
                                                            // stage different from extraTextStage. When
                                                            // dialogIndex is one below stageTable[stage][1], it
                                                            // builds the stage's extra text from entry 125 +
                                                            // stage (stage 3 gives 128). Storing the stage in
                                                            // extraTextStage keeps this to once per stage.
                                                            if (extraTextStage != Inventory.getCurrentMission() && dialogMode == 6) {
                                                                if (Inventory.getCurrentMission() > 2 && dialogIndex == Inventory.missionTable[Inventory.getCurrentMission()][1] - 1) {
                                                                    System.out.println("\u53ef\u770b\u770b\u770b\u770bkkkkkkkkkkkk");
                                                                    dialog = new Dialog(Dialog.wrap(loadText(125 + Inventory.getCurrentMission()), Font.getFont(0, 0, 8), Dialog.displayWidth), this);
                                                                    extraTextStage = Inventory.getCurrentMission();
                                                                }
                                                            }
                                                            if (dialogMode == 6 && dialogIndex != 7 && dialogIndex != 2 && dialogIndex != 4 && dialogIndex != 5) {
                                                                dialogIndex++;
                                                                if (missions.isFinished(Inventory.getCurrentMission())) {
                                                                    if (dialogIndex >= Inventory.missionTable[Inventory.getCurrentMission()][3]) {
                                                                        missions.setCurrentMission(Inventory.getCurrentMission() + 1);
                                                                        dialogBusy = false;
                                                                        dialogState = 0;
                                                                    } else {
                                                                        runScript(dialogIndex);
                                                                    }
                                                                } else if (missions.isStarted(Inventory.getCurrentMission())) {
                                                                    if (dialogIndex >= Inventory.missionTable[Inventory.getCurrentMission()][1]) {
                                                                        dialogBusy = false;
                                                                        dialogState = 0;
                                                                        dialogResult[0] = 2;
                                                                    } else {
                                                                        runScript(dialogIndex);
                                                                    }
                                                                }
                                                            } else {
                                                                dialogBusy = false;
                                                            }
                                                        }
                                                        // A finished page in state 19 returns to the intro
                                                        // (state 16).
                                                        if (dialogState == 19 && charIndex == currentText.length() && textDone) {
                                                            dialogBusy = false;
                                                            dialogState = 16;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println(new StringBuffer().append("updateDialog error = ").append(e).toString());
                                                }
                                                break;
                                        }
                                        break;
                                    case 4:
                                        // 此狀態不處理按鍵
                                        break;
                                    case 7:
                                        try {
                                            if (charIndex >= frameImages[0].getWidth() - 8) {
                                                // Top-level keys count only while no flag is set and
                                                // frameDelay is neither 1 nor 2. Codes 8 and 4 set
                                                // slidingPrev or slidingNext, and each resets
                                                // cursorIndex to 0. Code 8192 plays sound 7, clears
                                                // the selection to 5 and returns to state 0.
                                                if (!slidingNext && !slidingPrev) {
                                                    if (frameDelay != 1 && frameDelay != 2) {
                                                        if (savedKey == 8) {
                                                            cursorIndex = 0;
                                                            slidingPrev = true;
                                                            moveCursor(0, 3, 4);
                                                        } else if (savedKey == 4) {
                                                            cursorIndex = 0;
                                                            slidingNext = true;
                                                            moveCursor(0, 3, 8);
                                                        } else if (savedKey == 8192) {
                                                            DataTables.playSound(7, false);
                                                            cursorIndex = 0;
                                                            frameDelay = 5;
                                                            setState((byte) 0);
                                                        }
                                                    }
                                                    // The carousel entry sets the page: 0 system, 1
                                                    // quests, 2 and 4 armament, 3 stats.
                                                    switch (cursorX2) {
                                                        case 0:
                                                            actionPhase = 0;
                                                            break;
                                                        case 1:
                                                            actionPhase = 3;
                                                            break;
                                                        case 2:
                                                            actionPhase = 7;
                                                            break;
                                                        case 3:
                                                            actionPhase = 5;
                                                            break;
                                                        case 4:
                                                            actionPhase = 7;
                                                            break;
                                                    }
                                                }
                                                switch (actionPhase) {
                                                    case 0:
                                                        if (frameDelay == 5 && frameDelay != 2 && frameDelay != 6) {
                                                            switch (pressedKey) {
                                                                case 1:
                                                                    moveCursor(0, 4, 1);
                                                                    break;
                                                                case 2:
                                                                    moveCursor(0, 4, 2);
                                                                    break;
                                                                case 16:
                                                                case 4096:
                                                                    // Confirming copies cursorIndex into frameDelay.
                                                                    // Clearing pressedKey matters because the switch
                                                                    // below runs in the same frame and would otherwise
                                                                    // take this key as the opened entry's first input.
                                                                    frameDelay = (byte) cursorIndex;
                                                                    pressedKey = 0;
                                                                    break;
                                                            }
                                                        }
                                                        switch (frameDelay) {
                                                            case 0:
                                                                DataTables.playSound(7, false);
                                                                frameDelay = 5;
                                                                setState((byte) 0);
                                                                break;
                                                            case 1:
                                                                frameDelay = 1;
                                                                // Music setting: up and down pick on or off and
                                                                // start or stop music at once; back returns to the
                                                                // menu list.
                                                                switch (pressedKey) {
                                                                    case 1:
                                                                    case 2:
                                                                        moveCursor(0, 1, pressedKey);
                                                                        switch (cursorIndex) {
                                                                            case 0:
                                                                                if (!canEscape) {
                                                                                    DataTables.startMusic();
                                                                                }
                                                                                break;
                                                                            case 1:
                                                                                if (canEscape) {
                                                                                    DataTables.stopMusic(true);
                                                                                }
                                                                                break;
                                                                        }
                                                                        break;
                                                                    case 8192:
                                                                        resetCursor(0, 1);
                                                                        frameDelay = 5;
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                frameDelay = 2;
                                                                // Help pages: left and right move through pages 0 to
                                                                // 2 with wrap; back returns.
                                                                switch (pressedKey) {
                                                                    case 4:
                                                                    case 8:
                                                                        switch (pressedKey) {
                                                                            case 1:
                                                                                cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 0;
                                                                                break;
                                                                            case 2:
                                                                                cursorIndex = cursorIndex < 2 ? cursorIndex + 1 : 2;
                                                                                break;
                                                                            case 4:
                                                                                actionTimer2 = actionTimer2 > 0 ? actionTimer2 - 1 : 2;
                                                                                break;
                                                                            case 8:
                                                                                actionTimer2 = actionTimer2 < 2 ? actionTimer2 + 1 : 0;
                                                                                break;
                                                                        }
                                                                        break;
                                                                    case 8192:
                                                                        resetCursor(0, 1);
                                                                        frameDelay = 5;
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                // Returns to town (page 0) through the loading
                                                                // screen.
                                                                currentPage = 0;
                                                                loadScene((byte) 0, (byte) 15);
                                                                frameDelay = 5;
                                                                break;
                                                            case 4:
                                                                frameDelay = 6;
                                                                break;
                                                            case 6:
                                                                switch (pressedKey) {
                                                                    case 16:
                                                                    case 4096:
                                                                        // Confirmed return to the main menu: the store is
                                                                        // reset, menu images and map resources are loaded,
                                                                        // and the main menu opens.
                                                                        tables.reset();
                                                                        tables.loadImageSet(6, true);
                                                                        tables.loadImageSet(3, true);
                                                                        frameDelay = 5;
                                                                        tables.loadMapResources(4);
                                                                        switchMenu((byte) 18, (byte) 3);
                                                                        break;
                                                                    case 8192:
                                                                        resetCursor(0, 1);
                                                                        frameDelay = 5;
                                                                        break;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    case 3:
                                                        switch (pressedKey) {
                                                            case 1:
                                                            case 2:
                                                                moveCursor(0, 5, savedKey);
                                                                break;
                                                        }
                                                        break;
                                                    case 7:
                                                        // While code 16 is held, each frame spends 10 of
                                                        // slot 5 and adds 10 to stageProgress for the cursor
                                                        // row. This happens only while slot 5's count is
                                                        // positive, progress is below the threshold
                                                        // damageTable[row][level], and the level is under 4.
                                                        if (isKeyDown(16)) {
                                                            if (player.stats[5].value > 0 && stageProgress[cursorIndex] < damageTable[cursorIndex][levelStars[cursorIndex]] && levelStars[cursorIndex] < 4) {
                                                                player.stats[5].add(-10);
                                                                stageProgress[cursorIndex] += 10;
                                                            }
                                                            // A level rises when progress equals the threshold
                                                            // exactly. That works because progress moves in
                                                            // steps of 10 and the thresholds are multiples of
                                                            // 10. Progress then restarts at 0.
                                                            if (stageProgress[cursorIndex] == damageTable[cursorIndex][levelStars[cursorIndex]]) {
                                                                if (levelStars[cursorIndex] < 4) {
                                                                    levelStars[cursorIndex]++;
                                                                } else {
                                                                    levelStars[cursorIndex] = 4;
                                                                }
                                                                stageProgress[cursorIndex] = 0;
                                                            }
                                                        }
                                                        switch (pressedKey) {
                                                            case 1:
                                                            case 2:
                                                                moveCursor(0, 2, savedKey);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("inputGameMenu = ex = ").append(e).toString());
                                        }
                                        break;
                                    case 12:
                                        // The state-12 screen ends on any key once blinkFrame
                                        // reaches 5.
                                        checkTrigger();
                                        break;
                                    case 14:
                                        // The HUD gets the live pressedKey, not the copy.
                                        hud.handleKey(pressedKey);
                                        break;
                                    case 16:
                                        // Back in the intro skips it: page 0 loads and the pet is
                                        // turned off.
                                        if (savedKey == 8192) {
                                            currentPage = 0;
                                            DataTables.playSound(16, false);
                                            if (assetLoader != null && assetLoader.enabled) {
                                                assetLoader.enabled = false;
                                            }
                                            assetLoader.active = false;
                                            loadScene((byte) 0, (byte) 15);
                                        }
                                        // The key is cleared every frame in the intro, so each
                                        // press acts once.
                                        keyReleased(0);
                                        break;
                                    case 18:
                                        // step marks how far the handler got, so the exception log
                                        // shows the step that threw.
                                        int step = 0;
                                        try {
                                            step = 1;
                                            switch (dialogKind) {
                                                case 0:
                                                    switch (savedKey) {
                                                        case 1:
                                                            step = 2;
                                                            fadeStep = 0;
                                                            pathColumn = 0;
                                                            // Keys 1, 2, 4 and 8 follow pathTable columns 0 to 3
                                                            // from the last node. The move resets the fade and
                                                            // sets the page from cageData.
                                                            lastNode = cageIndex = pathTable[lastNode][pathColumn];
                                                            if (cageIndex != -1) {
                                                                if (isSpecialScene()) {
                                                                    currentPage = cageData[cageIndex][1];
                                                                    subSceneIndex = cageData[cageIndex][0];
                                                                } else {
                                                                    currentPage = cageData[cageIndex][0];
                                                                }
                                                                // Until scene 1 has been visited (dirty still set),
                                                                // page 1 can be chosen; afterwards the node leads to
                                                                // page 2.
                                                                if (!dirty && currentPage == 1) {
                                                                    currentPage = 2;
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            try {
                                                                fadeStep = 0;
                                                                pathColumn = 1;
                                                                lastNode = cageIndex = pathTable[lastNode][pathColumn];
                                                                if (cageIndex != -1) {
                                                                    if (isSpecialScene()) {
                                                                        currentPage = cageData[cageIndex][1];
                                                                        subSceneIndex = cageData[cageIndex][0];
                                                                    } else {
                                                                        currentPage = cageData[cageIndex][0];
                                                                    }
                                                                    if (!dirty && currentPage == 1) {
                                                                        currentPage = 2;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                System.out.println("input ex  " + e);
                                                            }
                                                            break;
                                                        case 4:
                                                            fadeStep = 0;
                                                            pathColumn = 2;
                                                            step = 3;
                                                            lastNode = cageIndex = pathTable[lastNode][pathColumn];
                                                            if (cageIndex != -1) {
                                                                if (isSpecialScene()) {
                                                                    currentPage = cageData[cageIndex][1];
                                                                    subSceneIndex = cageData[cageIndex][0];
                                                                } else {
                                                                    currentPage = cageData[cageIndex][0];
                                                                }
                                                                System.out.println(new StringBuffer().append("    worldMapSceneIndex  = ").append(cageIndex).append(",sceneIndex ").append(currentPage).toString());
                                                                if (!dirty && currentPage == 1) {
                                                                    currentPage = 2;
                                                                }
                                                            }
                                                            break;
                                                        case 8:
                                                            fadeStep = 0;
                                                            pathColumn = 3;
                                                            step = 4;
                                                            lastNode = cageIndex = pathTable[lastNode][pathColumn];
                                                            step = 5;
                                                            if (cageIndex != -1) {
                                                                if (isSpecialScene()) {
                                                                    currentPage = cageData[cageIndex][1];
                                                                    subSceneIndex = cageData[cageIndex][0];
                                                                } else {
                                                                    currentPage = cageData[cageIndex][0];
                                                                }
                                                                if (!dirty && currentPage == 1) {
                                                                    currentPage = 2;
                                                                }
                                                            }
                                                            break;
                                                        case 16:
                                                        case 4096:
                                                            fadeStep = 0;

                                                            System.out.println(new StringBuffer().append("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa ").append(findGroup(currentPage)).toString());
                                                            // Page 0 can be entered at once. Other pages need
                                                            // their node unlocked; a locked node raises the
                                                            // locked notice (drawNotice 8) once.
                                                            switch (currentPage) {
                                                                case 0:
                                                                    clearImageCache();
                                                                    spawnIndex = 0;
                                                                    tables.loadImageSet(18, false);
                                                                    loadScene((byte) 0, (byte) 15);
                                                                    break;
                                                                default:
                                                                    if (isSpecialScene()) {
                                                                        if (isUnlocked(findGroup(subSceneIndex))) {
                                                                            if (currentPage == 1) {
                                                                                currentPage = 2;
                                                                            }
                                                                            resetSlots();
                                                                            clearImageCache();
                                                                            spawnIndex = 0;
                                                                            tables.loadImageSet(18, false);
                                                                            loadScene((byte) 0, (byte) 15);

                                                                        } else if (!bossReady) {
                                                                            bossReady = true;
                                                                        }

                                                                    } else if (isUnlocked(findGroup(currentPage))) {
                                                                        if (currentPage == 1) {
                                                                            currentPage = 2;
                                                                        }
                                                                        resetSlots();
                                                                        clearImageCache();
                                                                        spawnIndex = 0;
                                                                        tables.loadImageSet(18, false);
                                                                        loadScene((byte) 0, (byte) 15);

                                                                    } else if (!bossReady) {
                                                                        bossReady = true;
                                                                    }
                                                                    break;
                                                            }
                                                            break;
                                                        case 8192:
                                                            // Back opens the return-to-main-menu question over
                                                            // the map.
                                                            dialogKind = 1;
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (savedKey) {
                                                        case 16:
                                                        case 4096:
                                                            // Confirming the question loads the menu resources
                                                            // and opens the main menu; back returns to the map.
                                                            tables.loadMapResources(4);
                                                            tables.loadImageSet(3, true);
                                                            switchMenu((byte) 18, (byte) 3);
                                                            break;
                                                        case 8192:
                                                            dialogKind = 0;
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    switch (savedKey) {
                                                        case 16:
                                                        case 4096:
                                                            // Tutorial question: confirm enters page 1, back
                                                            // enters page 2. Both arm every zone and load
                                                            // through the loading screen.
                                                            currentPage = 1;
                                                            resetSlots();
                                                            clearImageCache();
                                                            spawnIndex = 0;
                                                            tables.loadImageSet(18, false);
                                                            loadScene((byte) 0, (byte) 15);
                                                            break;
                                                        case 8192:
                                                            currentPage = 2;
                                                            resetSlots(); // 清空背包
                                                            clearImageCache();
                                                            spawnIndex = 0;
                                                            tables.loadImageSet(18, false);
                                                            loadScene((byte) 0, (byte) 15);

                                                            break;
                                                    }
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("ex1  ").append(e).append(",debug = ").append(step).toString());
                                        }
                                        break;
                                    case 20:
                                        switch (armPhase) {
                                            case 0:
                                                // Holding fire moves bossAttack souls (stat 6) into
                                                // the weapon bar each frame while souls remain and
                                                // the level is below 6.
                                                if (isKeyDown(16) && player.stats[6].value > 0 && PlayerActor.bonusCounts[0] < 6) {
                                                    itemCounts[0] += bossAttack;
                                                    player.stats[6].add(-bossAttack);
                                                }
                                                switch (savedKey) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        if (armFlags[0]) {
                                                            armPhase = 2;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (savedKey) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        // Confirming the level-up notice starts the next
                                                        // level with an empty bar; at level 6 the weapon is
                                                        // marked maxed.
                                                        if (PlayerActor.bonusCounts[0] < 6) {
                                                            itemCounts[0] = 0;
                                                            armBarWidth = 0;
                                                            armPhase = 0;
                                                        } else {
                                                            armFlags[0] = true;
                                                            armPhase = 2;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (savedKey) {
                                                    case 16:
                                                        armPhase = 0;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 21:
                                        switch (armPhase) {
                                            case 0:
                                                // Armour version of the bar fill, capped at level
                                                // 10.
                                                if (isKeyDown(16) && player.stats[6].value > 0 && PlayerActor.comboHits[0] < 10) {
                                                    itemCounts[3] += bossAttack;
                                                    player.stats[6].add(-bossAttack);
                                                }
                                                switch (savedKey) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        if (armFlags[3]) {
                                                            armPhase = 2;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (savedKey) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        if (PlayerActor.comboHits[0] < 10) {
                                                            itemCounts[3] = 0;
                                                            armValue = 0;
                                                            armPhase = 0;
                                                        } else {
                                                            armFlags[3] = true;
                                                            armPhase = 2;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (savedKey) {
                                                    case 16:
                                                        armPhase = 0;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 22:
                                        handlePetKey(pressedKey);
                                        break;
                                }
                                break;
                            }
                            case 16:
                                // Any nonzero key ends the pause and restores both saved states.
                                // startMusic is called only while paused is true.
                                if (pressedKey != 0) {
                                    if (canEscape) {
                                        DataTables.startMusic();
                                    }
                                    dialogState = saveSlot;
                                    hintC = difficulty;
                                }
                                break;
                            case 20:
                                switch (pressedKey) {
                                    case 4096:
                                        try {
                                            // Confirm ends the loop, stops music and asks the
                                            // platform, through MIDlet.platformRequest, to open an
                                            // external page.
                                            paused2 = true;
                                            if (canEscape) {
                                                DataTables.stopMusic(true);
                                            }
                                            MIDlet midlet = Twin.instance;
                                            midlet.platformRequest("\n\nhttp://wap.portal.example/?from=game");
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("MENU_MANY_GAME-input-e").append(e).toString());
                                        }
                                        break;
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 21:
                                switch (pressedKey) {
                                    case 4096:
                                        try {
                                            paused2 = true;
                                            if (canEscape) {
                                                DataTables.stopMusic(true);
                                            }
                                            MIDlet midlet = Twin.instance;
                                            midlet.platformRequest("\n\nhttp://wap.portal.example/?from=game");
                                            paused2 = true;
                                            if (canEscape) {
                                                DataTables.stopMusic(true);
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("MENU_MANY_GAME-input-e").append(e).toString());
                                        }
                                        break;
                                    case 8192:
                                        // Back also ends the loop, so the game closes after the
                                        // loop exits.
                                        paused2 = true;
                                        if (canEscape) {
                                            DataTables.stopMusic(true);
                                        }
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Clearing the key at the end of the pass makes each press act for one
                        // frame; the page-0 play branch skips this through break input.
                        keyReleased(0);
                    }
                    frameTimes2[1] = System.currentTimeMillis();
                    updateState();
                    frameTimes2[2] = System.currentTimeMillis();
                    // serviceRepaints blocks until paint has run, so the next pass's update never
                    // overlaps a paint.
                    repaint();
                    serviceRepaints();
                    frameTimes2[3] = System.currentTimeMillis();
                    Thread.yield();
                    // keyPending is cleared only after the frame, so a press during the frame
                    // still forces the next pass.
                    keyPending = false;
                    frameTimes2[4] = System.currentTimeMillis();
                }
                if (blinking) {
                    if (blinkCounter >= 15) {
                        blinkCounter = 0;
                    } else {
                        blinkCounter++;
                    }
                    // While blinking, active is true when blinkCounter is 0, 3, 6, 9, 12 or 15, so
                    // 6 of every 16 passes are handled.
                    if (blinkCounter % 3 == 0) {
                        active = true;
                    } else {
                        active = false;
                    }
                }
                // Frame pacing: a pass that took 30 ms sleeps 20 ms; one that took 50 ms or more
                // sleeps 1 ms.
                long sleepTime = System.currentTimeMillis() - currentTime;
                if (sleepTime < 50L) {
                    Thread.sleep(50L - sleepTime);
                } else {
                    Thread.sleep(1L);
                }
            }
        } catch (InterruptedException e) {
            System.out.println(new StringBuffer().append("run error = ").append(e).toString());
        }

        // Runs after the loop ends, whether through paused2 or an interrupted sleep, and closes
        // the MIDlet.
        Twin.instance.destroyApp(true);
    }
}
