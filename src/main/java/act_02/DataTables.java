/*
 * Loads what the game reads from its resources and keeps it in static fields. That covers binary
 * tables parsed from packed data files, PNG images placed into the shared GameState2 arrays, MIDI
 * players, and small save records in the record store. Each table loader reads a whole file into
 * the data buffer and reads a header of section offsets. It then parses each section through
 * checkSection and the readX helpers, which all advance the shared readPos. Scene loads run on a
 * worker thread: loadMode records a load id and starts a thread on the single instance, and run
 * performs that load and then sets GameState2.fastLoading. loadOtherData must have run in both
 * modes before a scene's images load, since the image code indexes mapImageIds, sceneAreaIds and
 * enemySceneTable.
 */
package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Loads scene tiles, sprites, audio streams and bundled scene data for the game.
public final class DataTables implements Runnable {
/**
 * Filled by loadObjectData, like the other tables read there, from the current scene's entry in
 * /res/SpData. A table comes back null when that scene has no entry in its section, so code
 * reading these tables must allow null.
 */
static int[] entryPoints;
/**
 * Rows of packed RGB values read from /res/CgInfor. loadEnemyImages and loadMapResources use the
 * rows in pairs, a from-palette followed by a to-palette. It stays null until loadCgInfo succeeds,
 * and that also turns recoloring on.
 */
private static int[][] cgInfo;
/**
 * Read from /res/PersonData by loadPersonData. Each of the four nesting levels carries its own
 * unsigned-byte length, so no level holds more than 255 entries.
 */
static short[][][][] routes = null;
/**
 * Per-scene, read by loadTrackData from section 2 of /res/trackInfor. It is null when the scene
 * has no entry there.
 */
static short[][][] bossMoveScripts = null;
static short[][][] otherLayerA;
static short[][][] frames;
static short[][][] personLayerB;
static short[][][] personLayerA;
static short[][][] enemyWaves;
static short[][][] drawActorA;
static short[][][] partsC;
static short[][][] drawActorB;
static short[][][] partsA;
static short[][][] partsB;
static short[][][] drawLayerB;
static short[][][] drawLayerC;
static short[][][] drawLayerD;
static short[][][] drawLayerE;
public static short[][] objectDrawTiles;
static short[][] otherShortA;
static short[][] otherShortB;
static short[][] objectTilesA;
static short[][] objectTilesF;
static short[][] objectTilesB;
static short[][] triggerTable;
static short[][] effectTable;
static short[][] objectTable;
static short[][] skillTable;
static short[][] bossStats;
static short[][] objectTilesC;
static short[][] stageStatsA;
static short[][] stageStatsB;
static short[][] scripts;
static short[][] otherTilesD;
static short[][] objectTilesH;
static short[][] otherTilesE;
static short[][] otherTilesF;
public static short[][] drawTiles;
public static short[][][] frameSeq;
static byte[][][] frameMap;
static short[][][] frameRects;
static byte[][] otherBytesA;
static byte[][] actionTable;
private static byte[][] sceneAreaIds;
static byte[][] hitOffset;
public static short[][] drawTilesB;
static byte[][] animTable;
static byte[][] hitSize;
static short[][] slopeTable;
private static byte[][] enemySceneTable;
private static byte[][] mapImageIds;
static byte[][] personBytesB;
static byte[] sinTable;
public static short[][] switchTable;
public static short[][] positions;
static short[][] pickupTable;
static short[][] npcTable;
static short[][] routeTable;
static short[][] passPoints;
static short[][] zones;
static short[][] geneTable;
static short[][] platforms;
static short[][][] scriptTable;
static short[][][] demoScripts;
/**
 * Music setting that saveMusic writes as one byte, 1 for on and 0 for off.
 */
static boolean musicOn;
static boolean needsReload;

/**
 * Filled from logo/0 to logo/3 by loadStateImages(0). loadStateImages(3) clears indices 0 to 2 and
 * keeps the last one.
 */
static Image[] logoImages = new Image[4];
/**
 * Filled from logonew/logo0 to logonew/logo7 by state 0 and cleared in full by state 3.
 */
static Image[] logoParts = new Image[8];

static String[] stringTableC;
static String[] aboutPages;
static String[] helpPages;
static String[] loadingTexts;
static String[] texts;
static String[] stringTableF;
/**
 * Loaded and cleared through loadImageSet(1).
 */
static Image[] winImages = new Image[1];
/**
 * Loaded from project/0 to project/3 and cleared through loadImageSet(2).
 */
static Image[] projectImages = new Image[4];
/**
 * Loaded at most once by loadSceneImages, and only while WaveBackground is enabled; it is then
 * handed to WaveBackground.initWave.
 */
static Image waterImage;
static String[] creditLines;

/**
 * Tile image indices that releaseUnusedImages checks first when it scans tileImages.
 */
private static final byte[] keptTileIds = {
     0,  1,  2,  3,  4,  5,  6, 10, 17, 18, 19, 20,
    21, 24, 25, 26, 29, 30, 31, 34, 35, 36, 37, 40,
    41, 42, 55, 56, 58, 59, 60, 61, 62, 63, 68, 70,
    71, 72, 75, 76, 77, 80, 81,111,112,113,114,115,
   116,117,118,119,120,121, 82, 83, 84
};
/**
 * Tile image indices for each group. gameScreen.assetLoader.pose picks the row, so it must stay
 * in 0..4.
 */
private static final byte[][] groupTileIds = {
    {111,112,113,114},
    {115,116},
    {118,119,120},
    { 83, 84,121},
    { 82}
};
/**
 * Sprite indices that the default case of loadSceneTiles loads and that releaseUnusedImages
 * always keeps.
 */
private static final byte[] defaultSpriteIds = {
    0, 1, 2, 3, 4, 23, 25, 29, 32
};
/**
 * Byte positions in /res/StringData where each string table's count begins. loadStringData passes
 * entries 0 to 5 to decodeStrings.
 */
private static final short[] stringOffsets = {
    0, 1043, 1226, 1547, 2137, 2698, 2863
};
/**
 * Index 0 is the root prefix that resolvePath adds. Entries starting with /res/ (10 to 15, 18 and
 * 20) are whole data-file paths that are opened directly. The rest are folder prefixes placed
 * after the root: resourcePaths[1] with id 5 gives /res/act/5, and createImage then adds .png.
 */
private static final String[] resourcePaths = {
    "/res/", "act/", "back/", "data/", "gm/", "menu/",
    "project/", "role/", "select/", "tell/",
    "/res/SpData", "/res/DrawActorData",
    "/res/DrawOtherData", "/res/OtherData",
    "/res/StringData", "/res/PersonData",
    "smallgame/", "tip/", "/res/trackInfor", "house/",
    "/res/CgInfor", "cg/", "treasure/", "armament/",
    "map/", "worldmap/", "statusBar/", "head/", "music/",
    "armLevel/", "pet/", "air/", "air/c", "magicBack/",
    "logo/", "logonew/"
};
/**
 * Tells run which load to perform. It is set by loadMode just before the worker thread starts.
 */
private static int pendingLoadId = -1;
/**
 * GameState2 singleton whose image arrays, map arrays and flags the loaders fill and clear. The
 * constructor sets it, so no loader works before a DataTables exists.
 */
private static GameState2 gameScreen;
/**
 * Background music player, created by loadStateImages(2) and driven by startMusic and stopMusic.
 */
private static Player musicPlayer;
/**
 * The object that run executes on. loadMode and the instance loaders all share its data and
 * readPos.
 */
private static DataTables instance;
/**
 * Whole contents of the data file being parsed. Each table loader fills it, parses it and sets it
 * back to null, so it holds bytes only during a load.
 */
private byte[] data;
/**
 * Cursor into data. checkSection sets it to a section start, and every readX call moves it forward
 * by the bytes it consumes, so two parses cannot run at once on one instance.
 */
private int readPos;
/**
 * MIDI player for playSound. It is created once and kept until stopSound sets it back to null.
 */
private static Player midiPlayer = null;
/**
 * Gate for stopSound: while it is false, stopSound leaves the player running.
 */
static boolean midiStopFlag;

	/**
	 * Stores the GameState2 singleton and makes this object the one that loadMode hands to new
	 * threads. A later construction replaces it.
	 */
	public DataTables() {
		gameScreen = GameState2.getInstance();
		instance = this;
	}
	
	/**
	 * The id goes into a static field that run reads only once the new thread starts. A second
	 * call made before that read makes both threads see the second id. Only ids 0, 16 and 18 do
	 * work; any other id only toggles GameState2.fastLoading.
	 */
	static void loadMode(int loadId) {
		pendingLoadId = loadId;
		new Thread(instance).start();
	}
	
	/**
	 * Loads the tile images of the current group when the asset loader is active, or for scene 21.
	 * Slots that already hold an image are not reloaded. Example: pose 2 picks the row {118, 119,
	 * 120} and loads /res/t118.png to /res/t120.png into tileImages at those indices.
	 */
	static void loadGroupTiles(int sceneId) {
		if(gameScreen.assetLoader.active||sceneId==21) {
			// Before the first pet (pose -1) the group index is 0, as it starts.
			byte[] group = groupTileIds[Math.max(gameScreen.assetLoader.pose, 0)];
			for (int i = 0; i < group.length; i++) {
				if (gameScreen.tileImages[group[i]] == null) {
					gameScreen.tileImages[group[i]] = createImage(resolvePath(new StringBuffer().append("t").append(group[i]).toString()));
				}
			}
		}
	}
	
	/**
	 * Drops the tile images of every group except the row for the current pose. With pose -1 no
	 * row index matches, so all five rows are cleared.
	 */
	static void clearOtherGroups() {
		for (int i = 0; i < groupTileIds.length; i++) {
			if(gameScreen.assetLoader.pose !=i) {
				for (int j = 0; j < groupTileIds[i].length; j++) {
					gameScreen.tileImages[groupTileIds[i][j]] = null;
				}
			}
		}
	}

	/**
	 * mapImageIds must be loaded first. That is done by loadOtherData(true). Row layout: [0] is
	 * the tile sheet name, and [1..] are background image names, or -1 in [1] when the scene has
	 * none.
	 */
	final void loadMapResources(int sceneId) {
		// Any failure, such as a missing image or a scene index outside mapImageIds, is only
		// logged, and the fields set so far stay in place.
		try {
			System.out.println(new StringBuffer().append("=======================sp ").append(sceneId).toString());
			// Scene 23 always gets its tile sheet with the thirteen colors of fromColors replaced
			// by the matching toColors entries, whatever the mission.
			if(sceneId==23) {
				int[] fromColors=new int[]{3154008, 4728920, 62455, 13664376, 9459808, 8927320, 8403016, 5779552, 12087392, 15249528, 7354464, 16306368, 9984056};
				int[] toColors=new int[]{3158048, 4737088, 65535, 11581640, 11055296, 9474208, 7897200, 6316128, 9478288, 12644592, 7895168, 16312568, 6842448};
				gameScreen.tileSheet = this.colorImage(resolvePath(String.valueOf(mapImageIds[sceneId][0])),fromColors,toColors,false);
			}
			else if(Inventory.getCurrentMission() ==11) {
				// The palettes come from cgInfo rows 8 and 9, so loadCgInfo() must have run
				// before mission 11.
				if(mapImageIds[sceneId][0] ==1) {
					gameScreen.tileSheet=this.colorImage(resolvePath(String.valueOf(mapImageIds[sceneId][0])),cgInfo[8],cgInfo[9],false);
				}else {
					gameScreen.tileSheet =createImage(resolvePath(String.valueOf(mapImageIds[sceneId][0])));
				}
			}
			else {
				gameScreen.tileSheet =createImage(resolvePath(String.valueOf(mapImageIds[sceneId][0])));
			}
			// Tiles are 16 pixels wide, so a 256-pixel sheet gives 16 tiles per row. The byte cast
			// wraps quotients above 127: a 2048-pixel sheet gives -128.
			gameScreen.tilesPerRow = (byte)(gameScreen.tileSheet.getWidth() / 16);
			// A -1 in slot 1 means the scene has no background layers, and the layer arrays keep
			// their old contents. Otherwise each name after slot 0 becomes one layer, and every
			// per-layer array is sized to that count. Example: a row {5, 7, 8} gives two layers,
			// loaded from /res/back/7.png and /res/back/8.png.
			switch(mapImageIds[sceneId][1]) {
			case -1:
				return;
			default:{
				gameScreen.bgImages2 = new Image[mapImageIds[sceneId].length - 1];
				gameScreen.layerY = new short[mapImageIds[sceneId].length - 1];
				gameScreen.layerX = new short[mapImageIds[sceneId].length - 1];
				gameScreen.layerFixed = new short[mapImageIds[sceneId].length - 1];
				gameScreen.layerWidths = new short[mapImageIds[sceneId].length - 1];
				gameScreen.layerScroll = new short[mapImageIds[sceneId].length - 1];
				gameScreen.layerSpeeds = new byte[mapImageIds[sceneId].length - 1];
				gameScreen.layerAutoScroll = new byte[mapImageIds[sceneId].length - 1];

				for(int n = 1; n < mapImageIds[sceneId].length; ++n) {
					gameScreen.bgImages2[n - 1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[2]).append(mapImageIds[sceneId][n]).toString()));
				}
				// Scene 2 sets up the rolling map with 0 instead of its tile sheet id; every other
				// scene passes slot 0 of its row.
				if (sceneId ==2) {
					gameScreen.initRollMap(0);
				} else {
					gameScreen.initRollMap(mapImageIds[sceneId][0]);
				}
				
				return;
			}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("    loadMapRes er  = ").append(e).toString());
		}
	}

	/**
	 * Enemy palettes are swapped only once the CgInfor palettes are loaded.
	 */
	static boolean isRecolorEnabled() {
		return cgInfo != null;
	}

	/**
	 * Prepends only the root prefix and adds no extension: resolvePath("t35") gives /res/t35.
	 */
	static String resolvePath(String name) {
		return new StringBuffer().append(resourcePaths[0]).append(name).toString();
	}

	/**
	 * Adds .png, and returns null instead of throwing when the image cannot be created, so any
	 * caller may store null into an image slot.
	 */
	private static Image createImage(String path) {
		try {
			return Image.createImage(new StringBuffer().append(path).append(".png").toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("create image fail ex = ").append(e).append(" path = ").append(path).toString());
			return null;
		}
	}

	/**
	 * Reads /res/SpData, which starts with 20 big-endian ints giving each section's start offset,
	 * and fills the per-scene object tables from the entry for sceneId. Each section read seeks to
	 * its own offset through checkSection, so the order of the reads does not change the result;
	 * section 8 is read after section 11 with no effect. step only records how far the load got,
	 * for the error log.
	 */
	private void loadObjectData(int sceneId) {
		System.out.println(" <loadObjectData>");
		int step = 0;

		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[10]));
			// The buffer is sized from available() and readFully fills exactly that many bytes;
			// every loader in this class reads its file this way.
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			step = 1;
			int[] offsets = new int[20];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			step = 2;
			objectTilesA = this.readShortMatrix(sceneId, offsets[0]);
			step = 3;
			entryPoints = this.readIntArray(sceneId, offsets[1]);
			switchTable = this.readShortMatrix(sceneId, offsets[2]);
			pickupTable = this.readShortMatrix(sceneId, offsets[3]);
			npcTable = this.readShortMatrix(sceneId, offsets[4]);
			routeTable = this.readShortMatrix(sceneId, offsets[5]);
			objectTilesB = this.readShortMatrix(sceneId, offsets[6]);
			step = 4;
			objectTilesC = this.readShortMatrix(sceneId, offsets[7]);
			step = 5;
			objectTable = this.readShortMatrix(sceneId, offsets[9]);
			zones = this.readShortMatrix(sceneId, offsets[10]);
			step = 7;
			objectDrawTiles = this.readShortMatrix(sceneId, offsets[11]);
			passPoints = this.readShortMatrix(sceneId, offsets[8]);
			geneTable = this.readShortMatrix(sceneId, offsets[12]);
			step = 8;
			triggerTable = this.readShortMatrix(sceneId, offsets[13]);
			step = 9;
			skillTable = this.readShortMatrix(sceneId, offsets[14]);
			step = 10;
			objectTilesF = this.readShortMatrix(sceneId, offsets[15]);
			platforms = this.readShortMatrix(sceneId, offsets[16]);
			step = 12;
			objectTilesH = this.readShortMatrix(sceneId, offsets[17]);
			step = 13;
			effectTable = this.readShortMatrix(sceneId, offsets[18]);
			positions = this.readShortMatrix(sceneId, offsets[19]);
			step = 15;
			// Dropping the buffer once all sections are parsed lets the file bytes be freed
			// between loads.
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadObjectData error ex = ").append(e).append(" debug = ").append(step).toString());
		}
	}

	/**
	 * Reads /res/trackInfor: three section offsets, then the per-scene bossStats, enemyWaves and
	 * bossMoveScripts for sceneId. A scene missing from a section leaves that table null.
	 */
	private void loadTrackData(int sceneId) {
		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[18]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[3];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			bossStats = this.readShortMatrix(sceneId, offsets[0]);
			enemyWaves = this.readShort3D(sceneId, offsets[1]);
			bossMoveScripts = this.readShort3D(sceneId, offsets[2]);
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadTrackData error ex = ").append(e).append(" debug = ").append(0).toString());
		}
	}

	/**
	 * Reads the single int matrix in /res/CgInfor into cgInfo. The section is global, so every row
	 * is loaded. Once cgInfo is non-null, isRecolorEnabled returns true and enemy sprites get
	 * recolored.
	 */
	final void loadCgInfo() {
		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[20]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[1];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			cgInfo = this.readIntMatrix(-1, offsets[0]);
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadTrackData error ex = ").append(e).toString());
		}
	}

	/**
	 * Reads /res/DrawActorData, whose header holds eight section offsets, into global tables; no
	 * section here is per scene. The sections read with readShort3DVar allow innermost rows longer
	 * than 255 entries.
	 */
	final void loadDrawActorData() {
		System.out.println(" <loadDrawActorData> ");

		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[11]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[8];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			drawActorA = this.readShort3D(-1, offsets[0]);
			drawActorB = this.readShort3D(-1, offsets[1]);
			partsA = this.readShort3D(-1, offsets[2]);
			partsC = this.readShort3DVar(-1, offsets[3]);
			scriptTable = this.readShort3DVar(-1, offsets[4]);
			demoScripts = this.readShort3DVar(-1, offsets[5]);
			partsB = this.readShort3DVar(-1, offsets[7]);
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadDrawData error ex = ").append(e).toString());
		}
	}

	/**
	 * Reads /res/DrawOtherData, whose header holds thirteen offsets, into the global drawing
	 * tables. frames uses readShort3DVarRows, so its middle level may exceed 255 entries.
	 * drawLayerC to drawLayerE use readShort3DVar, which allows long innermost rows.
	 */
	final void loadDrawOtherData() {
		System.out.println(" <loadDrawData> ");

		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[12]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[13];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			frames = this.readShort3DVarRows(-1, offsets[0]);
			drawLayerB = this.readShort3D(-1, offsets[1]);
			frameSeq = this.readShort3D(-1, offsets[2]);
			drawTiles = this.readShortMatrix(-1, offsets[3]);
			drawTilesB = this.readShortMatrix(-1, offsets[4]);
			hitOffset = this.readByteMatrix(-1, offsets[5]);
			animTable = this.readByteMatrix(-1, offsets[6]);
			frameMap = this.readByte3D(-1, offsets[7]);
			frameRects = this.readShort3D(-1, offsets[8]);
			hitSize = this.readByteMatrix(-1, offsets[9]);
			drawLayerC = this.readShort3DVar(-1, offsets[10]);
			drawLayerD = this.readShort3DVar(-1, offsets[11]);
			drawLayerE = this.readShort3DVar(-1, offsets[12]);
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadDrawData error ex = ").append(e).toString());
		}
	}

	/**
	 * With tablesOnly set, only mapImageIds and sceneAreaIds are read. Otherwise every other
	 * table is read. Both passes are needed before a scene loads.
	 */
	final void loadOtherData(boolean tablesOnly) {
		System.out.println(" <loadOtherData> ");

		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[13]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[15];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			if(!tablesOnly) {
				this.readByteMatrix(-1, offsets[0]);
			}

			if(tablesOnly) {
				mapImageIds = this.readByteMatrix(-1, offsets[1]);
			} else {
				sinTable = this.readByteArray(-1, offsets[2]);
				enemySceneTable = this.readByteMatrix(-1, offsets[3]);
				// otherShortA and otherShortB are read with readShortJagged, whose row lengths are
				// shorts, so their rows may hold more than 255 values.
				otherShortA = this.readShortJagged(-1, offsets[4]);
				otherLayerA = this.readShort3D(-1, offsets[5]);
				slopeTable = this.readShortMatrix(-1, offsets[6]);
				scripts = this.readShortMatrix(-1, offsets[7]);
				otherBytesA = this.readByteMatrix(-1, offsets[8]);
				actionTable = this.readByteMatrix(-1, offsets[9]);
			}

			if(tablesOnly) {
				sceneAreaIds = this.readByteMatrix(-1, offsets[10]);
			}

			if(!tablesOnly) {
				otherTilesD = this.readShortMatrix(-1, offsets[11]);
			}

			if(!tablesOnly) {
				otherShortB = this.readShortJagged(-1, offsets[12]);
			}

			if(!tablesOnly) {
				otherTilesE = this.readShortMatrix(-1, offsets[13]);
				otherTilesF = this.readShortMatrix(-1, offsets[14]);
			}

			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadOtherData error ex = ").append(e).toString());
		}
	}

	/**
	 * Reads /res/PersonData, whose header holds six section offsets, into global tables. routes is
	 * four levels deep, and personBytesB uses short row lengths.
	 */
	final void loadPersonData() {
		System.out.println(" <loadPersonData> ");

		try {
			this.readPos = 0;
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(resourcePaths[15]));
			this.data = new byte[stream.available()];
			stream.readFully(this.data);
			int[] offsets = new int[6];

			for(int n = 0; n < offsets.length; ++n) {
				offsets[n] = this.readInt();
			}

			personLayerA = this.readShort3D(-1, offsets[0]);
			personLayerB = this.readShort3D(-1, offsets[1]);
			routes = this.readShort4D(-1, offsets[2]);
			stageStatsA = this.readShortMatrix(-1, offsets[3]);
			stageStatsB = this.readShortMatrix(-1, offsets[4]);
			personBytesB = this.readByteJagged(-1, offsets[5]);
			this.data = null;
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadPersonData error ex = ").append(e).toString());
		}
	}

	/**
	 * Reads a whole resource into memory: a "/res/..." name as it is, any other name as "/res/" +
	 * name. A missing file gives null.
	 */
	static byte[] readResource(String name) {
		try {
			// A leading slash marks an absolute resource path such as resourcePaths[14]; any other
			// name is resolved under /res/.
			DataInputStream stream = new DataInputStream(DataTables.class.getResourceAsStream(name.startsWith("/") ? name : resolvePath(name)));
			byte[] bytes = new byte[stream.available()];
			stream.readFully(bytes);
			stream.close();
			return bytes;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("readResource error ex = ").append(e).append(" name = ").append(name).toString());
			return null;
		}
	}

	/**
	 * Decodes one string table that starts offset bytes into bytes. The table is a signed 16-bit
	 * count followed by that many readUTF strings, each with its own 2-byte length prefix.
	 * Example: offset 1043 skips the first table and reads the help pages. Any failure, including
	 * null bytes or a bad offset, is logged and returns null rather than a partial table.
	 */
	static String[] decodeStrings(byte[] bytes, int offset) {
		try {
			DataInputStream stream;
			(stream = new DataInputStream(new ByteArrayInputStream(bytes))).skip(offset);
			String[] table = new String[stream.readShort()];

			for(int n = 0; n < table.length; ++n) {
				table[n] = stream.readUTF();
			}

			stream.close();
			return table;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Read Dialog Error: ").append(e).
					append(" offset = ").append(offset).toString());
			return null;
		}
	}

	/**
	 * All six tables come from one copy of /res/StringData, read once. If the file cannot be read,
	 * bytes is null and each decodeStrings call fails and returns null on its own. Every table
	 * then ends up null without reaching the outer catch.
	 */
	static void loadStringData() {
		try {
			byte[] bytes;
			texts = decodeStrings(bytes = readResource(resourcePaths[14]), stringOffsets[0]);
			helpPages = decodeStrings(bytes, stringOffsets[1]);
			stringTableC = decodeStrings(bytes, stringOffsets[2]);
			loadingTexts = decodeStrings(bytes, stringOffsets[3]);
			creditLines = decodeStrings(bytes, stringOffsets[4]);
			stringTableF = decodeStrings(bytes, stringOffsets[5]);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadStringData error ex = ").append(e).toString());
		}
	}

	/**
	 * Starts the music. musicPlayer must have been created by loadStateImages(2). Only
	 * MediaException is caught, so a null player throws out of here.
	 */
	static void startMusic() {
		try {
			System.out.println("游戏音乐开启........... ");
			// A loop count of -1 makes the player repeat without end.
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
			// canEscape doubles as the flag that music is playing; playSound and saveMusic check
			// it.
			gameScreen.canEscape = true;
			System.out.println(new StringBuffer().append("player   ").append(gameScreen.canEscape).toString());
		} catch (MediaException e) {
			System.out.println(new StringBuffer().append("playeMusic = ").append(e).toString());
		}
	}

	/**
	 * Stops the music. With turnOff false, playback stops but canEscape stays true.
	 */
	static void stopMusic(boolean turnOff) {
		try {
			System.out.println(" 游戏音乐关闭..............");
			// A null musicPlayer throws here, and the Exception handler catches it, so a call made
			// before loadStateImages(2) only logs.
			musicPlayer.stop();
			if(turnOff) {
				gameScreen.canEscape = false;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("stopMusic = ").append(e).toString());
		}
	}

	/**
	 * The player is created only once, from "/res/sound<id>.mid". Later calls replay it until
	 * stopSound clears it. It plays only while the music is on.
	 */
	static void playSound(int id, boolean loop) {
		System.out.println("老虎机音乐加载..............");

		try {
			// The player is realized and prefetched only on this path, and its stream is closed
			// after prefetch. The id is used nowhere else.
			if(midiPlayer ==null) {
				DataInputStream stream;
		    	(midiPlayer = Manager.createPlayer(stream = new DataInputStream(DataTables.class.
		    			getResourceAsStream(resolvePath(new StringBuffer().append("sound").append(id).append(".mid").toString()))), "audio/midi")).realize();
		    	midiPlayer.prefetch();
		    	if(midiPlayer!=null ) {
		    		stream.close();
		    		System.gc();
		    	}
			}
			// With music off (canEscape false), the player is still created and prefetched but not
			// started.
			if(gameScreen.canEscape) {
				playMidi(loop);
			}
		}  catch (Exception e) {
			System.out.println(new StringBuffer().append("loadMusicG er: ").append(e).toString());
		}
	}

	/**
	 * Starts the MIDI player unless it is already in the STARTED state, so repeated calls do not
	 * restart it. loop true sets an endless loop count of -1, and false plays once. Only
	 * MediaException is caught, so a direct call with a null midiPlayer throws out of here.
	 */
	static void playMidi(boolean loop) {
		try {
			if(midiPlayer.getState()!=Player.STARTED) {
				System.out.println("老虎机音乐开启.............");
				midiPlayer.setLoopCount(loop ? -1 : 1);
				midiPlayer.start();
			}
		} catch (MediaException e) {
			   e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when midiStopFlag is set. Clearing the player makes the next playSound build a
	 * new one.
	 */
	static void stopSound() {
		try {
			if(midiStopFlag) {
				System.out.println("老虎机音乐关闭.............");
				midiPlayer.stop();
				midiPlayer=null;
			}
		} catch (MediaException e) {
			   e.printStackTrace();
		}
	}

	/**
	 * Reads an unsigned-byte count, then that many big-endian ints. It honours sceneId, so a scene
	 * with no entry returns null.
	 */
	private int[] readIntArray(int sceneId, int offset) {
		if(!this.checkSection(sceneId, offset)) {
			return null;
		} else {
			int[] values = new int[this.readUnsignedByte()];

			for(int n = 0; n < values.length; ++n) {
				values[n] = this.readInt();
			}

			return values;
		}
	}

	/**
	 * Reads rows of ints, each row with an unsigned-byte length. The sceneId argument is not used;
	 * the section is always read as global.
	 */
	private int[][] readIntMatrix(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			int[][] values = new int[this.readUnsignedByte()][];

			for(int row = 0; row < values.length; ++row) {
				values[row] = new int[this.readUnsignedByte()];

				for(int col = 0; col < values[row].length; ++col) {
					values[row][col] = this.readInt();
				}
			}

			return values;
		}
	}

	/**
	 * Reads an unsigned-byte count followed by raw signed bytes, always as a global section.
	 */
	private byte[] readByteArray(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			byte[] values = new byte[this.readUnsignedByte()];

			for(int n = 0; n < values.length; ++n) {
				values[n] = this.readByte();
			}

			return values;
		}
	}

	/**
	 * Reads four nested levels, each prefixed by an unsigned-byte length, ending in big-endian
	 * shorts. Example: 01 01 01 02 00 05 FF FF reads as [[[[5, -1]]]].
	 */
	private short[][][][] readShort4D(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			short[][][][] values = new short[this.readUnsignedByte()][][][];

			for(int a = 0; a < values.length; ++a) {
				values[a] = new short[this.readUnsignedByte()][][];

				for(int b = 0; b < values[a].length; ++b) {
					values[a][b] = new short[this.readUnsignedByte()][];

					for(int c = 0; c < values[a][b].length; ++c) {
						values[a][b][c] = new short[this.readUnsignedByte()];

						for(int d = 0; d < values[a][b][c].length; ++d) {
							values[a][b][c][d] = this.readShort();
						}
					}
				}
			}

			return values;
		}
	}

	/**
	 * Format: an unsigned-byte row count, then for each row an unsigned-byte length and that many
	 * big-endian shorts. Example: 02 03 00 01 00 02 00 03 00 gives [[1, 2, 3], []]. It honours
	 * sceneId, so per-scene sections return null for scenes without an entry.
	 */
	private short[][] readShortMatrix(int sceneId, int offset) {
		if(!this.checkSection(sceneId, offset)) {
			return null;
		} else {
			short[][] values = new short[this.readUnsignedByte()][];

			for(int row = 0; row < values.length; ++row) {
				values[row] = new short[this.readUnsignedByte()];

				for(int col = 0; col < values[row].length; ++col) {
					values[row][col] = this.readShort();
				}
			}

			return values;
		}
	}

	/**
	 * Same layout as readShortMatrix but with single signed bytes, always read as a global section
	 * whatever sceneId is passed.
	 */
	private byte[][] readByteMatrix(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			byte[][] values = new byte[this.readUnsignedByte()][];

			for(int row = 0; row < values.length; ++row) {
				values[row] = new byte[this.readUnsignedByte()];

				for(int col = 0; col < values[row].length; ++col) {
					values[row][col] = this.readByte();
				}
			}

			return values;
		}
	}

	/**
	 * Row lengths are stored as signed shorts, so a row may hold up to 32767 bytes. A negative
	 * stored length throws NegativeArraySizeException, which the calling loader's catch logs.
	 */
	private byte[][] readByteJagged(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			byte[][] values = new byte[this.readUnsignedByte()][];

			for(int row = 0; row < values.length; ++row) {
				values[row] = new byte[this.readShort()];

				for(int col = 0; col < values[row].length; ++col) {
					values[row][col] = this.readByte();
				}
			}

			return values;
		}
	}

	/**
	 * Like readByteJagged but with short values: each row's length is a signed short, and each
	 * value is a big-endian short.
	 */
	private short[][] readShortJagged(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			short[][] values = new short[this.readUnsignedByte()][];

			for(int row = 0; row < values.length; ++row) {
				values[row] = new short[this.readShort()];

				for(int col = 0; col < values[row].length; ++col) {
					values[row][col] = this.readShort();
				}
			}

			return values;
		}
	}

	/**
	 * Reads three levels, each with an unsigned-byte length, ending in big-endian shorts. It
	 * honours sceneId, which loadTrackData uses for its per-scene sections.
	 */
	private short[][][] readShort3D(int sceneId, int offset) {
		if(!this.checkSection(sceneId, offset)) {
			return null;
		} else {
			short[][][] values = new short[this.readUnsignedByte()][][];

			for(int a = 0; a < values.length; ++a) {
				values[a] = new short[this.readUnsignedByte()][];

				for(int b = 0; b < values[a].length; ++b) {
					values[a][b] = new short[this.readUnsignedByte()];

					for(int c = 0; c < values[a][b].length; ++c) {
						values[a][b][c] = this.readShort();
					}
				}
			}

			return values;
		}
	}

	// Like readShort3D, but the middle dimension's length is stored as a short.
	private short[][][] readShort3DVarRows(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			short[][][] values = new short[this.readUnsignedByte()][][];

			for(int a = 0; a < values.length; ++a) {
				values[a] = new short[this.readShort()][];

				for(int b = 0; b < values[a].length; ++b) {
					values[a][b] = new short[this.readUnsignedByte()];

					for(int c = 0; c < values[a][b].length; ++c) {
						values[a][b][c] = this.readShort();
					}
				}
			}

			return values;
		}
	}

	// Like readShort3D, but the innermost dimension's length is stored as a short.
	private short[][][] readShort3DVar(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			short[][][] values = new short[this.readUnsignedByte()][][];

			for(int a = 0; a < values.length; ++a) {
				values[a] = new short[this.readUnsignedByte()][];

				for(int b = 0; b < values[a].length; ++b) {
					values[a][b] = new short[this.readShort()];

					for(int c = 0; c < values[a][b].length; ++c) {
						values[a][b][c] = this.readShort();
					}
				}
			}

			return values;
		}
	}

	/**
	 * Reads three levels with unsigned-byte lengths, ending in signed bytes, always as a global
	 * section.
	 */
	private byte[][][] readByte3D(int sceneId, int offset) {
		if(!this.checkSection(-1, offset)) {
			return null;
		} else {
			byte[][][] values = new byte[this.readUnsignedByte()][][];

			for(int a = 0; a < values.length; ++a) {
				values[a] = new byte[this.readUnsignedByte()][];

				for(int b = 0; b < values[a].length; ++b) {
					values[a][b] = new byte[this.readUnsignedByte()];

					for(int c = 0; c < values[a][b].length; ++c) {
						values[a][b][c] = this.readByte();
					}
				}
			}

			return values;
		}
	}

	// Seeks to a section; for a per-scene section, reads its presence flags and
	// offsets and moves to the entry of the given scene.
	private boolean checkSection(int sceneId, int start) {
		int step = 0;

		try {
			step = 0;
			this.readPos = start;
			// A global section starts right at start, so only the position is set.
			if(sceneId == -1) {
				return true;
			}
			step = 1;
			// A per-scene header holds a count, then count presence bytes, then count big-endian
			// offsets measured from the end of that header. Example: count 3 makes the header 1 +
			// 3 + 12 = 16 bytes, and an offset of 40 for scene 2 puts readPos at start + 56.
			int count = this.readUnsignedByte();
			step = 2;
			byte[] present = new byte[count];

			for(int n = 0; n < present.length; ++n) {
				present[n] = this.readByte();
			}

			step = 3;
			// A zero presence byte means the scene has no data here, and the caller returns null.
			// A sceneId at or beyond count throws ArrayIndexOutOfBoundsException, which is logged
			// and also yields false.
			if(present[sceneId] == 0) {
				return false;
			}
			step = 4;
			int[] sceneOffsets = new int[count];
			step = 5;

			for(int n = 0; n < sceneOffsets.length; ++n) {
				sceneOffsets[n] = this.readInt();
			}

			step = 6;
			this.readPos += sceneOffsets[sceneId];
			return true;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Error in beforeReadProcess =  start = ").append(start).append("bug = ").append(step).append(" sp = ").append(sceneId).append("ex=  ").append(e).toString());
			return false;
		}
	}

	/**
	 * Big-endian 32-bit read. Masking each byte with 255 stops sign extension, so 00 00 01 2C
	 * gives 300 and FF FF FF FE gives -2. Reading past the end of data throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int readInt() {
		return (this.data[this.readPos++] & 255) << 24 | (this.data[this.readPos++] & 255) << 16 | (this.data[this.readPos++] & 255) << 8 | this.data[
				this.readPos++] & 255;
	}

	/**
	 * Big-endian 16-bit read cast to short, so FF FE gives -2 and 01 00 gives 256.
	 */
	private short readShort() {
		return (short)((this.data[this.readPos++] & 255) << 8 | this.data[this.readPos++] & 255);
	}

	private byte readByte() {
		return this.data[this.readPos++];
	}

	/**
	 * Masks to 0..255, so 0xFF means 255, not -1. Every count read with it allows at most 255
	 * entries.
	 */
	private int readUnsignedByte() {
		return this.data[this.readPos++] & 255;
	}

	/**
	 * Loads or releases the images for one game state. Several slots ignore load, such as the
	 * logos in state 0 and the dialog and tip images in state 3. States 4 to 7 and unlisted states
	 * do nothing.
	 */
	final void loadStateImages(int state, boolean load) {
		switch(state) {
		case 0:
			for(int n = 0; n < logoImages.length; ++n) {
				logoImages[n] = createImage(resolvePath(new StringBuffer().append(resourcePaths[34]).append(n).toString()));
			}
			
			for(int n = 0; n < logoParts.length; ++n) {
				logoParts[n] = createImage(resolvePath(new StringBuffer().append(resourcePaths[35]).append("logo").append(n).toString()));
			}
			break;
		case 2:
			// State 2 frees tile slot 0 and creates the background music player from
			// /res/music/music.mid. A failure while creating it is only logged.
			gameScreen.tileImages[0] = null;
			System.out.println("游戏音乐加载............");
			InputStream musicStream = getClass().getResourceAsStream(resolvePath(new StringBuffer().append(resourcePaths[28]).append("music.mid").toString()));

			try {
				(musicPlayer = Manager.createPlayer(musicStream, "audio/midi")).realize();
				musicPlayer.prefetch();
				musicStream.close();
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("loadMusic = ").append(e).toString());
			}

			gameScreen.imgStage[0] = load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(0).toString())) : null;
			break;
		case 3:
			for(int n = 0; n < logoImages.length - 1; ++n) {
				logoImages[n] = null;
			}
			
			for(int n = 0; n < logoParts.length; n++) {
				logoParts[n] = null;
			}

			// Each slot is loaded only when empty, so coming back to this state reuses images
			// already in memory.
			if(gameScreen.frameImages[0] == null) {
				gameScreen.frameImages[0] = createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(0).toString()));
			}

			if(gameScreen.imgStage[0] == null) {
				gameScreen.imgStage[0] = load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(0).toString())) : null;
			}
			
			if(gameScreen.tileImages[35] == null) {
				gameScreen.tileImages[35] = createImage(resolvePath("t35"));
			}

			for(int n = 0; n < gameScreen.gemImages.length; ++n) {
				if(gameScreen.gemImages[n] == null) {
					gameScreen.gemImages[n] = createImage(resolvePath(new StringBuffer().append("dialog").
							append(n).toString()));
				}
			}

			if(gameScreen.backgrounds[0] == null) {
				gameScreen.backgrounds[0] = createImage(resolvePath(new StringBuffer().append(resourcePaths[17]).append(0).toString()));
			}

			for(int n = 0; n < gameScreen.buttonImages.length; ++n) {
				if(gameScreen.buttonImages[n] == null) {
					gameScreen.buttonImages[n] = load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).append(n).toString())) : null;
				}
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			break;
		case 15:
			for(int n = 0; n < gameScreen.imgStage.length; ++n) {
				// Music images 1 and 3 are left as they are in this state.
				if(n != 1 && n != 3) {
					gameScreen.imgStage[n] = load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(n).toString())) : null;
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Loads (load true) or frees (load false) one numbered set of images; unlisted set ids do
	 * nothing. Set 0 ignores load and always clears the tile sheet and the tile, status-bar, tip,
	 * head, air-C, air, dialog and magic-back image arrays. The other sets write load ? image :
	 * null into each slot, some only when the slot is empty.
	 */
	static void loadImageSet(int set, boolean load) {
		switch(set){
		case 0:
			gameScreen.tileSheet=null;
			for(int n=0;n<gameScreen.tileImages.length;n++) {
				gameScreen.tileImages[n]=null;
			}
			
			for(int n=0;n<gameScreen.images.length;n++) {
				gameScreen.images[n]=null;
			}
			
			for(int n=0;n<gameScreen.backgrounds.length;n++) {
				gameScreen.backgrounds[n]=null;
			}

			for(int n=0;n<gameScreen.headImages.length;n++) {
				gameScreen.headImages[n]=null;
			}
			for(int n=0;n<gameScreen.airCImages.length;n++) {
				gameScreen.airCImages[n]=null;
			}
			
			for(int n=0;n<gameScreen.bgImages.length;n++) {
				gameScreen.bgImages[n]=null;
			}
			
			for(int n=0;n<gameScreen.gemImages.length;n++) {
				gameScreen.gemImages[n]=null;
			}
			
			for(int n=0;n<gameScreen.borderImages.length;n++) {
				gameScreen.borderImages[n]=null;
			}
			
			break;
		case 1:
			winImages[0] = load ? createImage(resolvePath("win")) : null;
			break;
		case 2:
			for(int n=0;n<projectImages.length;n++) {
				projectImages[n]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[6]).append(n).toString())):null;
			}
			break;
		case 7:
			// Set 7 covers the gm/ frame images, menu buttons 0, 4 and 6, music image 1 and
			// armLevel/5.
			for(int n=0;n<gameScreen.frameImages.length;n++) {
				if(gameScreen.frameImages[n]==null) {
					gameScreen.frameImages[n]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).
							append(n).toString())):null;
				}
			}
			if(gameScreen.buttonImages[4]==null) {
				gameScreen.buttonImages[4]=load?	createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).
						append(4).toString())):null;
			}
			if(gameScreen.buttonImages[6]==null) {
				gameScreen.buttonImages[6]=load?	createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).
						append(6).toString())):null;
			}
			
			if(gameScreen.imgStage[1]==null){
				gameScreen.imgStage[1] = load ? createImage(resolvePath(new StringBuffer().
						append(resourcePaths[28]).append(1).toString())) : null;
			}
			
			gameScreen.effectImages[5]= load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[29]).
					append(5).toString())) : null;

			if(gameScreen.buttonImages[6]==null) {
				gameScreen.buttonImages[6]=load?	createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).
						append(6).toString())):null;
			}
			
			if(gameScreen.buttonImages[0]==null) {
				gameScreen.buttonImages[0]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).
						append(0).toString())):null;
			}
			break;
		case 14:
			// Set 14 covers TicketGame's images from smallgame/ and tile 75.
			for(int n=0;n<TicketGame.images.length;n++) {
				if(TicketGame.images[n]==null) {
					TicketGame.images[n] =load? createImage(resolvePath(new StringBuffer().append(resourcePaths[16]).append(n).toString())):null;
				}
			}
			if(gameScreen.tileImages[75]==null) {
				gameScreen.tileImages[75]=load?createImage(resolvePath("t75")):null;
			}
			break;
		case 18:
			// Set 18 always overwrites the worldmap/ buff images and the worldmap/w slot images,
			// with no check for empty slots.
			for(int n=0;n<gameScreen.buffImages.length;n++) {
				gameScreen.buffImages[n]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[25]).append(n).toString())):null;
			}
			
			for(int n=0;n<gameScreen.imgSlot.length;n++) {
				gameScreen.imgSlot[n]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[25]).append("w").append(n).toString())):null;
			}
			break;
		case 20:
		case 21:
			// Sets 20 and 21 share one body: gm/0 plus the armLevel/ effect images outside the
			// listed indices.
			gameScreen.frameImages[0]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(0).toString())):null;
			for(int n=0;n<gameScreen.effectImages.length;n++) {
				// These effectImages indices are left out of this set.
				if(gameScreen.effectImages[n]==null&&n!=1&&n!=2&&n!=3&&n!=7&&n!=13&&n!=15) {
					gameScreen.effectImages[n]=load?createImage(resolvePath(new StringBuffer().append(resourcePaths[29]).append(n).toString())):null;
				}
			}
			break;
		case 22:
			// Set 22 loads the pet/ button images and music image 0 into empty slots.
			for(int n=0;n<gameScreen.imgButton.length;n++) {
				if (gameScreen.imgButton[n]==null) {
					gameScreen.imgButton[n]=load?	createImage(resolvePath(new StringBuffer().append(resourcePaths[30]).
							append(n).toString())):null;
				}
			}
			if(gameScreen.imgStage[0]==null){
				gameScreen.imgStage[0] = load ? createImage(resolvePath(new StringBuffer().
						append(resourcePaths[28]).append(0).toString())) : null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the map arrays, the background layers and the parse buffer. It then runs image sets
	 * 18, 21, 0, 7, 1, 2, 22 and 14 with load false before asking for garbage collection. Set 0 in
	 * the middle clears the shared scene images whatever the flag.
	 */
	final void reset() {
		gameScreen.tileFrames = null;
		gameScreen.layeredTiles = null;
		gameScreen.mapCells = null;
		gameScreen.cellDefs = null;
		gameScreen.bgImages2 = null;
		this.data = null;
		loadImageSet(18, false);
		loadImageSet(21, false);
		loadImageSet(0, false);
		loadImageSet(7, false);
		loadImageSet(1, false);
		loadImageSet(2, false);
		loadImageSet(22, false);
		loadImageSet(14, false);
		System.gc();
	}
	
	/**
	 * tileImages slots listed in defaultSpriteIds survive, and every other slot is cleared. Head
	 * images and air-C images are always cleared.
	 */
	final void releaseUnusedImages(int sceneId) {
		for(int n = 0; n < gameScreen.tileImages.length; ++n) {
			boolean keep = false;

			for(int k = 0; k < defaultSpriteIds.length; ++k) {
				if(defaultSpriteIds[k] == n) {
					keep = true;
					break;
				}
			}

			if(!keep) {
				gameScreen.tileImages[n] = null;
			}
		}

		// The second pass takes each slot outside keptTileIds and compares it with every group
		// member and every area id of sceneId. sceneAreaIds must therefore be loaded by
		// loadOtherData(true), and sceneId must be a valid row of it.
		for(int n = 0; n < gameScreen.tileImages.length; ++n) {
			boolean keep = false;

			for(int k = 0; k < keptTileIds.length; ++k) {
				if(keptTileIds[k] == n) {
					keep = true;
					break;
				}
			}

			if(!keep) {
				for(int group = 0; group < groupTileIds.length; ++group) {
					for(int member = 0; member < groupTileIds[group].length; ++member) {
						if(n != groupTileIds[group][member]) {
							for(int area = 0; area < sceneAreaIds[sceneId].length; ++area) {
								if(n != sceneAreaIds[sceneId][area]) {
									gameScreen.tileImages[n] = null;
								}
							}
						}
					}
				}
			}
		}

		for(int n = 0; n < gameScreen.headImages.length; ++n) {
			gameScreen.headImages[n] = null;
		}

		for(int n = 0; n < gameScreen.airCImages.length; ++n) {
			gameScreen.airCImages[n] = null;
		}

		// Buff, frame, win and project images go through loadImageSet with load false. The tile
		// sheet and background layers are dropped so that loadMapResources rebuilds them.
		loadImageSet(18, false);
		loadImageSet(7, false);
		loadImageSet(1, false);
		loadImageSet(2, false);
		gameScreen.tileSheet = null;
		gameScreen.bgImages2 = null;
	}

	/**
	 * Order matters here. loadMapResources needs mapImageIds, loadEnemyImages needs
	 * enemySceneTable and cgInfo, and loadAreaImages needs sceneAreaIds, so loadOtherData with
	 * both flags and loadCgInfo() must run beforehand.
	 */
	private void loadSceneImages(int sceneId) {
		int step = 0;

		try {
			// Scene 2 fills the air/ background images and scene 0 the air/c images, only where
			// empty. In run, releaseUnusedImages runs first and clears the air/c slots.
			if(sceneId == 2) {
				for(int n = 0; n < gameScreen.bgImages.length; ++n) {
					if(gameScreen.bgImages[n] == null) {
						gameScreen.bgImages[n] = createImage(resolvePath(new StringBuffer().append(resourcePaths[31]).append(n).toString()));
					}
				}
			} else if(sceneId == 0) {
				for(int n = 0; n < gameScreen.airCImages.length; ++n) {
					if(gameScreen.airCImages[n] == null) {
						gameScreen.airCImages[n] = createImage(resolvePath(new StringBuffer().append(resourcePaths[32]).append(n).toString()));
					}
				}
			}
			// step marks progress for the error log. An exception at any point skips the rest of
			// the scene's images.
			loadSharedImages();
			loadMapResources(sceneId);
			step = 1;
			loadSceneTiles(sceneId);
			step = 2;
			// Head images from head/ are loaded per scene, only into empty slots: scene 0 uses 0,
			// 1, 2, 3, 6 and 11; scene 2 uses 1 and 4; scenes 8 and 20 use 1 and 7; scene 12 uses
			// 1, 5 and 10; scene 22 uses only 1; scene 25 uses 1, 5 and 6.
			switch(sceneId) {
			case 0:
				if(gameScreen.headImages[0] == null) {
					gameScreen.headImages[0] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(0).toString()));
				}
				
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}
				
				if(gameScreen.headImages[2] == null) {
					gameScreen.headImages[2] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(2).toString()));
				}
				
				if(gameScreen.headImages[3] == null) {
					gameScreen.headImages[3] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(3).toString()));
				}
				
				if(gameScreen.headImages[6] == null) {
					gameScreen.headImages[6] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(6).toString()));
				}
				
				if(gameScreen.headImages[11] == null) {
					gameScreen.headImages[11] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(11).toString()));
				}
				break;
			case 2:
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}

				if(gameScreen.headImages[4] == null) {
					gameScreen.headImages[4] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(4).toString()));
				}
				break;
			case 8:
			case 20:
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}

				if(gameScreen.headImages[7] == null) {
					gameScreen.headImages[7] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(7).toString()));
				}
				break;
			case 12:
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}

				if(gameScreen.headImages[5] == null) {
					gameScreen.headImages[5] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(5).toString()));
				}

				if(gameScreen.headImages[10] == null) {
					gameScreen.headImages[10] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(10).toString()));
				}
				break;
			case 22:
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}
				break;
			case 25:
				if(gameScreen.headImages[1] == null) {
					gameScreen.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
				}
				
				if(gameScreen.headImages[5] == null) {
					gameScreen.headImages[5] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(5).toString()));
				}
				
				if(gameScreen.headImages[6] == null) {
					gameScreen.headImages[6] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(6).toString()));
				}
				break;
			default:
				break;
			}
			
			// The water image is created once and reused; later scenes skip this block because
			// waterImage stays set.
			if(WaveBackground.isEnabled() && waterImage == null) {
				waterImage = createImage(resolvePath("back/water"));
				WaveBackground.initWave(waterImage);
			}
			
			step = 4;
			initializeAssets();
			step = 5;
			loadStatusBarImages();
			step = 6;
			// Scene 0 also loads image sets 20 and 14, and worldmap/8 into buff slot 8.
			if(sceneId == 0) {
				loadImageSet(20, true);
				loadImageSet(14, true);
				gameScreen.buffImages[8] = createImage(resolvePath(new StringBuffer().append(resourcePaths[25]).append(8).toString()));
			}

			step = 7;
			// Area, enemy and group tiles come after loadSceneTiles. Enemy sprites overwrite
			// whatever loadSceneTiles put in the same slot, while area and group tiles fill only
			// empty slots.
			loadAreaImages(sceneId);
			step = 8;
			loadEnemyImages(sceneId);
			step = 9;
			loadGroupTiles(sceneId);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("loadgame = ").append(e).append(" sp =  ").append(sceneId).append("debug =  ").append(
					step).toString());
		}

	}
	
	/**
	 * Fills armLevel/10, the dialog images and the tip/ images, each only when its slot is empty,
	 * so calling it again costs nothing once they are loaded.
	 */
	static void initializeAssets() {
		if(gameScreen.effectImages[10]==null) {
			gameScreen.effectImages[10]=createImage(resolvePath(new StringBuffer().append(resourcePaths[29]).append(10).toString()));
		}
		
		for(int n=0;n<gameScreen.gemImages.length;n++) {
			if(gameScreen.gemImages[n]==null) {
				gameScreen.gemImages[n]=createImage(resolvePath(new StringBuffer().append("dialog").append(n).toString()));
			}
		}
		
		for(int n=0;n<gameScreen.backgrounds.length;n++) {
			if(gameScreen.backgrounds[n]==null) {
				gameScreen.backgrounds[n]=createImage(resolvePath(new StringBuffer().append(resourcePaths[17]).append(n).toString()));
			}
		}
	}

	/**
	 * Each enemySceneTable row holds an enemy sprite id in column 0 and the scenes it appears in
	 * after that. Every row naming sceneId loads act/<id> into tileImages[id], overwriting any
	 * image there. A scene listed twice in one row loads the sprite twice.
	 */
	private void loadEnemyImages(int sceneId) {
		int step = 0;

		try {
			for(int row = 0; row < enemySceneTable.length; ++row) {
				for(int col = 1; col < enemySceneTable[row].length; ++col) {
					if(enemySceneTable[row][col] == sceneId) {
						step = 1;
						if(isRecolorEnabled()) {
							step = 2;
							byte enemyId = enemySceneTable[row][0];
							// Only sprite ids 8 and 15 take a palette from cgInfo.
							byte[] recolored = new byte[]{8, 15};
							// Picks the palette pair in cgInfo for this enemy and mission, or -1.
							int paletteIndex = -1;

							// Worked cases: id 8 with mission 6 gives index 0, and id 8 otherwise
							// gives 2. Id 15 with mission 8 gives 4, with mission 4 stays -1 and
							// loads the plain sprite, and otherwise gives 6. The pair used is
							// cgInfo[index] as from-colors and cgInfo[index + 1] as to-colors, so
							// cgInfo needs at least 8 rows.
							for(int n = 0; n < recolored.length; ++n) {
								if(enemyId == recolored[n]) {
									if(n == 0) {
										if(Inventory.getCurrentMission() ==6) {
											paletteIndex = n << 1;
											break;
										}

										paletteIndex = (n << 1) + 2;
										break;
									}

									if(Inventory.getCurrentMission() ==8) {
										paletteIndex = (n << 1) + 2;
										break;
									}

									if(Inventory.getCurrentMission() !=4) {
										paletteIndex = (n << 1) + 4;
										break;
									}
								}
							}

							step = 3;
							System.out.println(new StringBuffer().append("------------------>index ").append(paletteIndex).toString());
							if(paletteIndex != -1) {
								System.out.println(new StringBuffer().append("---------------------------------->ENEMY_SCENE[i][0] ").append(enemySceneTable[row][0]).toString());
								step = 4;
								gameScreen.tileImages[enemySceneTable[row][0]] = this.colorImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(enemySceneTable[row][0]).toString()), cgInfo[paletteIndex], cgInfo[paletteIndex + 1], false);
								continue;
							}

							step = 5;
							gameScreen.tileImages[enemySceneTable[row][0]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(enemySceneTable[row][0]).toString()));
							continue;
						}

						// Without cgInfo, every matching sprite is loaded with its own colors.
						System.out.println(new StringBuffer().append("ENEMY_SCENE[i][0] ").append(enemySceneTable[row][0]).append(", i ").append(row).toString());
						step = 6;
						gameScreen.tileImages[enemySceneTable[row][0]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(enemySceneTable[row][0]).toString()));
					}
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("  laodEnemey er= ").append(e).append("     ,  debug  =   ").append(step).toString());
		}

	}

	/**
	 * Loads t<id> into the matching tileImages slot, when that slot is empty, for each id in the
	 * scene's sceneAreaIds row. The ids are signed bytes used as indices, so the row must hold
	 * only non-negative ids that fit tileImages.
	 */
	private static void loadAreaImages(int sceneId) {
		for(int n = 0; n < sceneAreaIds[sceneId].length; ++n) {
			if(gameScreen.tileImages[sceneAreaIds[sceneId][n]] == null) {
				gameScreen.tileImages[sceneAreaIds[sceneId][n]] = createImage(resolvePath(new StringBuffer().append("t").
						append(sceneAreaIds[sceneId][n]).toString()));
			}
		}
	}
	
	/**
	 * Fills empty border slots from magicBack/<n>.
	 */
	private static void loadSharedImages() {
		for(int n = 0; n < gameScreen.borderImages.length; ++n) {
			if(gameScreen.borderImages[n] == null) {
				gameScreen.borderImages[n] = createImage(resolvePath(new StringBuffer().append(resourcePaths[33]).append(n).toString()));
			}
		}
	}
	
	
	/**
	 * Loads statusBar/<n> into every empty slot of images except slot 1, which is never filled
	 * here.
	 */
	private static void loadStatusBarImages() {
		int count;
		if(isRecolorEnabled()) {
			count =gameScreen.images.length;
		}else {
			count =gameScreen.images.length;
		}

		for(int n = 0; n < count; ++n) {
		    if(gameScreen.images[n]==null&&n!=1) {
		        gameScreen.images[n] =createImage(resolvePath(new StringBuffer().append(resourcePaths[0x1A]).append(n).toString()));
		    }
		}
	}
	
	/**
	 * The id lists below pick which sprite slots are loaded for each scene. Any other scene loads
	 * the defaultSpriteIds set.
	 */
	private static void loadSceneTiles(int sceneId) {
		System.out.println(new StringBuffer().append("GameScreen.sceneIndex ").append(GameState2.currentPage).toString());
		// Scene 0 loads act/0, 1, 2, 23 and 25, and scene 3 loads act/0, 2, 23 and 26. All cases
		// overwrite their slots even when already loaded.
		switch(sceneId) {
		case 0: {
			byte[] ids = new byte[]{0, 1, 2, 23, 25};

			for(int n = 0; n < ids.length; ++n) {
				gameScreen.tileImages[ids[n]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(ids[n]).toString()));
			}
			break;
		}
		case 3: {
			byte[] ids = new byte[]{0, 2, 23, 26};

			for(int n = 0; n < ids.length; ++n) {
				gameScreen.tileImages[ids[n]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(ids[n]).toString()));
			}
			break;
		}
		default:
			for(int n = 0; n < defaultSpriteIds.length; ++n) {
				gameScreen.tileImages[defaultSpriteIds[n]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(defaultSpriteIds[n]).toString()));
			}
			break;
		}

		// shadowImages is built only once. Whichever scene first reaches this point decides the
		// contents, so when scene 0 comes first, person 3's faded frames stay null.
		if(Actor.shadowImages == null) {
			Actor.shadowImages = new Image[4][5];

			// Levels 1 to 5 fill columns 4 down to 0, each made by fadeImage with 255 - 42 *
			// level: level 1 gives 213 in column 4, and level 5 gives 45 in column 0. The first
			// index is the skipIds value itself, so those values must be 0 to 3. It reads
			// tileImages at that index as the switch above left it.
			for(int level = 1; level <= 5; ++level) {
				for(int n = 0; n < Actor.skipIds.length; ++n) {
					System.out.println(new StringBuffer().append("i  ").append(level).append(", j  ").append(n).append(" Person.alphaImageName[j],  ").append(Actor.skipIds[n]).toString());
					if(sceneId != 0 || Actor.skipIds[n] != 3) {
						Actor.shadowImages[Actor.skipIds[n]][5 - level] = Draw.fadeImage(gameScreen.tileImages[Actor.skipIds[n]], 255 - level * 42);
					}
				}
			}
		}

	}

	/**
	 * Reads the PNG bytes itself, adding .png to path, so that the palette can be rewritten before
	 * decoding. It returns null on any failure, like createImage.
	 */
	private Image colorImage(String path, int[] fromColors, int[] toColors, boolean fillAll) {
		try {
			InputStream stream;
			byte[] png = new byte[(stream = this.getClass().
					getResourceAsStream(new StringBuffer().append(path).append(".png").toString())).available()];
			new DataInputStream(stream).readFully(png);
			stream.close();
			this.convertImage(png, fromColors, toColors, false);
			return Image.createImage(png, 0, png.length);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("getColoredImage error ").append(e).toString());
			return null;
		}
	}

	// Rewrites colors in the PNG's PLTE chunk and recomputes that chunk's CRC.
	private void convertImage(byte[] png, int[] fromColors, int[] toColors, boolean fillAll) {
		int step = 0;

		try {
			int paletteStart = 0;
			int crc = -1;
			step = 2;

			// Finds the first PLTE chunk type by its four ASCII bytes. The chunk length is the
			// big-endian int in the 4 bytes before it, and the colors start 4 bytes after it. If
			// no PLTE is found, paletteStart stays 0 and reading png[-4] throws; the error is
			// logged and the bytes stay unchanged, so colorImage decodes the original colors.
			for(int n = 0; n < png.length; ++n) {
				if(png[n] == 80 && png[n + 1] == 76 && png[n + 2] == 84 && png[n + 3] == 69) {
					paletteStart = n;
					break;
				}
			}

			step = 3;
			int paletteLength = (png[paletteStart - 4] & 255) << 24 | (png[paletteStart - 3] & 255) << 16 | (png[paletteStart - 2] & 255) << 8 | png[paletteStart - 1] & 255;
			step = 30;
			if(!fillAll) {
				step = 4;

				// Each palette entry is 3 bytes, so a 48-byte chunk has 16 entries. Colors are
				// applied in array order over the whole palette, so if toColors[i] equals a later
				// fromColors[j], the entries changed by i are changed again by j. A fromColors
				// value such as 0x112233 matches red 0x11, green 0x22 and blue 0x33.
				for(int color = 0; color < fromColors.length; ++color) {
					for(int entry = 0; entry < paletteLength / 3; ++entry) {
						int pos = paletteStart + 4 + entry * 3;
						int red = png[pos] & 255;
						int green = png[pos + 1] & 255;
						int blue = png[pos + 2] & 255;
						if(red == (fromColors[color] >> 16 & 255) && green == (fromColors[color] >> 8 & 255) && blue == (fromColors[color] & 255)) {
							png[pos] = (byte)(toColors[color] >> 16);
							png[pos + 1] = (byte)(toColors[color] >> 8);
							png[pos + 2] = (byte)toColors[color];
						}
					}
				}
			} else {
				step = 5;

				// Fill mode paints every palette entry with toColors[0].
				for(int entry = 0; entry < paletteLength / 3; ++entry) {
					int pos = paletteStart + 4 + entry * 3;
					png[pos] = (byte)(toColors[0] >> 16);
					png[pos + 1] = (byte)(toColors[0] >> 8);
					png[pos + 2] = (byte)toColors[0];
				}
			}

			step = 6;

			// CRC-32 as PNG defines it, over the 4 type bytes plus the chunk data: start from all
			// ones, shift right with the reflected polynomial 0xEDB88320 for each bit, then
			// invert. For a 48-byte palette that covers 52 bytes, and the result is written
			// big-endian at paletteStart + 52, the chunk's CRC field, so the edited chunk still
			// passes a decoder's CRC check.
			for(int n = paletteStart; n < paletteStart + paletteLength + 4; ++n) {
				int value = crc ^ png[n] & 0xFF;

				for(int bit = 0; bit < 8; ++bit) {
					if((value & 1) != 0) {
						value = value >>> 1 ^ 0xedb88320;
					} else {
						value >>>= 1;
					}
				}

				crc = value;
			}

			int checksum = ~crc;
			step = 7;
			png[paletteStart + 4 + paletteLength] = (byte)(checksum >> 24);
			png[paletteStart + 4 + paletteLength + 1] = (byte)(checksum >> 16);
			png[paletteStart + 4 + paletteLength + 2] = (byte)(checksum >> 8);
			png[paletteStart + 4 + paletteLength + 3] = (byte)checksum;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("imgConvert error ").append(e).append(" debug= ").append(step).toString());
		}

	}

	/**
	 * Reads /res/data/newbig<sceneId>.bin: width and height as shorts, then four blocks, each
	 * preceded by a big-endian int byte count, that go into tileFrames, layeredTiles, mapCells and
	 * cellDefs. Scene 3 reads no file; it gets a 20 by 200 map, and the arrays stay as they were.
	 */
	private void loadMapData(int sceneId) {
		System.out.println(" <readMapData>");
		if(sceneId == 3) {
			gameScreen.mapWidth2 = 20;
			gameScreen.mapHeight2 = 200;
			return;
		}
		int step = 0;

		try {
			DataInputStream stream = new DataInputStream(this.getClass().
					getResourceAsStream(resolvePath(new StringBuffer().append(resourcePaths[3]).append("newbig").append(sceneId).append(".bin").toString())));
			step = 1;
			gameScreen.mapWidth2 = stream.readShort();
			gameScreen.mapHeight2 = stream.readShort();
			step = 2;
			int layerSize = stream.readInt();
			gameScreen.tileFrames = new byte[layerSize];
			step = 3;
			stream.readFully(gameScreen.tileFrames);
			step = 6;
			// This block's count is in bytes, and the bytes are read as pairs: a count of 10 gives
			// 5 rows of 2.
			int pairBytes = stream.readInt();
			gameScreen.layeredTiles = new byte[pairBytes / 2][2];
			step = 7;

			for(int n = 0; n < pairBytes / 2; ++n) {
				stream.readFully(gameScreen.layeredTiles[n]);
			}

			step = 8;
			int layerBSize = stream.readInt();
			gameScreen.mapCells = new byte[layerBSize];
			stream.readFully(gameScreen.mapCells);
			step = 9;
			int layerCSize = stream.readInt();
			gameScreen.cellDefs = new byte[layerCSize];
			step = 10;
			stream.readFully(gameScreen.cellDefs);
			step = 11;
			stream.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("readMapData error ex = ").
					append(e).append("   debug  = ").append(step).toString());
		}
	}

	/**
	 * Stores currentPage as one byte in the single record of the store saveScene. The first save
	 * adds the record, which RMS numbers 1, and later saves overwrite record 1. writeByte keeps
	 * only the low 8 bits, and loadSavedScene reads the byte back signed, so ids above 127 come
	 * back negative.
	 */
	static void saveScene() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(bytes)).writeByte(GameState2.currentPage);
			byte[] record = bytes.toByteArray();
			RecordStore store;
			if((store = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}

			store.closeRecordStore();
			bytes.close();
			out.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("saveSceneInfor error = ").append(e).toString());
		}

	}

	/**
	 * Opening with create true makes an empty store on the first run, which reports false.
	 * Otherwise the saved byte becomes both lastSceneId and currentPage.
	 */
	static boolean loadSavedScene() {
		try {
			RecordStore store;
			if((store = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			} else {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();
				ByteArrayInputStream bytes = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(bytes);
				GameState2.lastSceneId = GameState2.currentPage = in.readByte();
				return true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("getSceneId error ").append(e).toString());
			return false;
		}
	}

	/**
	 * Store "saveMusic" holds the music setting as one byte. Turning it on also starts the music.
	 */
	static void saveMusic() {
		try {
			byte[] record = new byte[]{(byte)(musicOn ? 1 : 0)};
			RecordStore store;
			if((store = RecordStore.openRecordStore("saveMusic", true)).getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("saveMusic error = ").append(e).toString());
		}

		// canEscape false here means the music is not playing, so it is started; turning music off
		// does not stop it here.
		if(musicOn && !gameScreen.canEscape) {
			startMusic();
		}
	}

	/**
	 * Record layout: short x, short y, byte facing, 5 bytes in total. loadSavePoint must read the
	 * fields in the same order.
	 */
	static void savePoint(Actor person) {
		try {
			// writeShort keeps only the low 16 bits of x and y.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(bytes)).writeShort(person.x);
			out.writeShort(person.y);
			out.writeByte(person.facing);
			byte[] record = bytes.toByteArray();
			RecordStore store;
			if((store = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}

			store.closeRecordStore();
			bytes.close();
			out.close();
		} catch (RecordStoreException e) {
			// the save point is silently skipped when the record store fails
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("savePointInfor error = ").append(e).toString());
		}

	}

	/**
	 * Restores the three savePoint fields in the order they were written. It returns false when
	 * nothing was saved or the record cannot be read; fields already read by then stay changed.
	 */
	static boolean loadSavePoint(PlayerActor actor) {
		try {
			RecordStore store;
			if((store = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			} else {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();
				ByteArrayInputStream bytes = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(bytes);
				actor.x = in.readShort();
				actor.y = in.readShort();
				actor.facing = in.readByte();
				return true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("getSavePointInfor error = ").append(e).toString());
			return false;
		}
	}

	/**
	 * Serializes the player and the global progress into the single record of the store savePer
	 * and returns the bytes, or null on failure. No array length is stored, so loadPerson relies
	 * on every array having the same length as when it was saved. Changing the size of any of them
	 * makes older records decode wrongly or run short.
	 */
	static byte[] savePerson(Actor person) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(bytes)).writeShort(person.x);
			out.writeShort(person.y);
			out.writeByte(person.facing);
			out.writeByte(person.mode);
			out.writeShort(PlayerActor.fallLimit);
			out.writeByte(Inventory.currentMission);

			for(int n = 0; n < person.stats.length; ++n) {
				out.writeShort(person.stats[n].value);
			}

			for(int n = 0; n < GameState2.scores.length; ++n) {
				out.writeInt(GameState2.scores[n]);
			}

			for(int n = 0; n < GameState2.armFlags.length; ++n) {
				out.writeBoolean(GameState2.armFlags[n]);
			}

			for(int n = 0; n < PlayerActor.armAmmo.length; ++n) {
				out.writeByte(PlayerActor.armAmmo[n]);
			}

			for(int n = 0; n < GameState2.doorOpen.length; ++n) {
				out.writeByte(GameState2.doorOpen[n]);
			}

			for(int n = 0; n < Draw.flags.length; ++n) {
				out.writeByte(Draw.flags[n]);
			}

			for(int n = 0; n < GameState2.dialogResult.length; ++n) {
				out.writeByte(GameState2.dialogResult[n]);
			}

			for(int n = 0; n < Inventory.missionStates.length; ++n) {
				out.writeByte(Inventory.missionStates[n]);
			}

			for(int n = 0; n < PlayerActor.bonusCounts.length; ++n) {
				out.writeByte(PlayerActor.bonusCounts[n]);
			}

			for(int n = 0; n < PlayerActor.comboHits.length; ++n) {
				out.writeByte(PlayerActor.comboHits[n]);
			}

			for(int n = 0; n < GameState2.cooldowns.length; ++n) {
				out.writeShort(GameState2.cooldowns[n]);
			}

			for(int n = 0; n < GameState2.itemCounts.length; ++n) {
				out.writeInt(GameState2.itemCounts[n]);
			}

			for(int n = 0; n < GameState2.tipShown.length; ++n) {
				out.writeByte(GameState2.tipShown[n]);
			}

			out.writeByte(person.subState);
			out.writeByte(PlayerActor.currentArm);

			// cooldowns is written a second time here, and loadPerson reads it twice at the same
			// point, so both methods must keep this step in step.
			for(int n = 0; n < GameState2.cooldowns.length; ++n) {
				out.writeShort(GameState2.cooldowns[n]);
			}

			for(int n = 0; n < gameScreen.levels.length; ++n) {
				out.writeByte(gameScreen.levels[n]);
			}

			for(int n = 0; n < GameState2.slotIds.length; ++n) {
				out.writeInt(GameState2.slotIds[n]);
			}

			out.writeShort(gameScreen.cameraX2);
			out.writeShort(gameScreen.cameraY2);
			out.writeBoolean(person.alive);
			out.writeBoolean(gameScreen.assetLoader.active);
			out.writeByte(gameScreen.assetLoader.pose);
			out.writeByte(PlayerActor.lastArm);
			byte[] record = bytes.toByteArray();
			RecordStore store;
			if((store = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}

			store.closeRecordStore();
			bytes.close();
			out.close();
			return record;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("savePersonInfo error ").append(e).append(" debug = ").append(0).toString());
			return null;
		}
	}

	/**
	 * Reads the savePer record field by field in exactly the order that savePerson writes. A
	 * record that runs short throws EOFException, which returns false after the fields before it
	 * have already been overwritten.
	 */
	static boolean loadPerson(Actor person) {
		try {
			RecordStore store;
			if((store = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			} else {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();
				ByteArrayInputStream bytes = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(bytes);
				person.x = in.readShort();
				person.y = in.readShort();
				person.facing = in.readByte();
				person.mode = in.readByte();
				PlayerActor.fallLimit = in.readShort();
				Inventory.currentMission = in.readByte();

				for(int n = 0; n < person.stats.length; ++n) {
					person.stats[n].value = in.readShort();
				}

				for(int n = 0; n < GameState2.scores.length; ++n) {
					GameState2.scores[n] = in.readInt();
				}

				for(int n = 0; n < GameState2.armFlags.length; ++n) {
					GameState2.armFlags[n] = in.readBoolean();
				}

				for(int n = 0; n < PlayerActor.armAmmo.length; ++n) {
					PlayerActor.armAmmo[n] = in.readByte();
				}

				for(int n = 0; n < GameState2.doorOpen.length; ++n) {
					GameState2.doorOpen[n] = in.readByte();
				}

				for(int n = 0; n < Draw.flags.length; ++n) {
					Draw.flags[n] = in.readByte();
				}

				for(int n = 0; n < GameState2.dialogResult.length; ++n) {
					GameState2.dialogResult[n] = in.readByte();
				}

				for(int n = 0; n < Inventory.missionStates.length; ++n) {
					Inventory.missionStates[n] = in.readByte();
				}

				for(int n = 0; n < PlayerActor.bonusCounts.length; ++n) {
					PlayerActor.bonusCounts[n] = in.readByte();
				}

				for(int n = 0; n < PlayerActor.comboHits.length; ++n) {
					PlayerActor.comboHits[n] = in.readByte();
				}

				for(int n = 0; n < GameState2.cooldowns.length; ++n) {
					GameState2.cooldowns[n] = in.readShort();
				}

				for(int n = 0; n < GameState2.itemCounts.length; ++n) {
					GameState2.itemCounts[n] = in.readInt();
				}

				for(int n = 0; n < GameState2.tipShown.length; ++n) {
					GameState2.tipShown[n] = in.readByte();
				}

				person.subState = in.readByte();
				PlayerActor.currentArm = in.readByte();

				for(int n = 0; n < GameState2.cooldowns.length; ++n) {
					GameState2.cooldowns[n] = in.readShort();
				}

				for(int n = 0; n < gameScreen.levels.length; ++n) {
					gameScreen.levels[n] = in.readByte();
				}

				for(int n = 0; n < GameState2.slotIds.length; ++n) {
					GameState2.slotIds[n] = in.readInt();
				}

				gameScreen.cameraX2 = in.readShort();
				gameScreen.cameraY2 = in.readShort();
				person.alive = in.readBoolean();
				gameScreen.assetLoader.active = in.readBoolean();
				gameScreen.assetLoader.pose = in.readByte();
				PlayerActor.lastArm = in.readByte();
				return true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("getPersonInfo error = ").append(e).append(" debug = ").append(0).toString());
			return false;
		}
	}

	/**
	 * GameState2.fastLoading is false for the whole load and is set to true even when parts of the
	 * load failed; the loading screen waits for it.
	 */
	public final void run() {
		GameState2.fastLoading = false;
		switch(pendingLoadId) {
		// Load 0 rebuilds the current scene in order: release images, read the map, load the
		// images, then read the per-scene object and track tables. releaseUnusedImages runs first
		// so that the old scene's images are dropped before the new ones load.
		case 0:
			this.releaseUnusedImages(GameState2.currentPage);
			this.loadMapData(GameState2.currentPage);
			this.loadSceneImages(GameState2.currentPage);
			this.loadObjectData(GameState2.currentPage);
			this.loadTrackData(GameState2.currentPage);
			break;
		// Load 16 always builds scene 21: map data, tiles, statusBar images 18 to 21, act/27, then
		// the scene 21 tables, and last it tells the screen that loading is finished. Image
		// failures inside the try are logged, and the tables still load.
		case 16:
			this.loadMapData(21);

			try {
				this.loadMapResources(21);
				gameScreen.images[0x12] = createImage(resolvePath(new StringBuffer().append(resourcePaths[0x1A]).append(0x12).toString()));
				gameScreen.images[0x13] = createImage(resolvePath(new StringBuffer().append(resourcePaths[0x1A]).append(0x13).toString()));
				gameScreen.images[0x14] = createImage(resolvePath(new StringBuffer().append(resourcePaths[0x1A]).append(0x14).toString()));
				gameScreen.images[0x15] = createImage(resolvePath(new StringBuffer().append(resourcePaths[0x1A]).append(0x15).toString()));
				gameScreen.tileImages[27] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(27).toString()));
				
				loadSceneTiles(21);
				this.loadEnemyImages(21);
				loadSharedImages();
				loadAreaImages(21);
				loadGroupTiles(21);
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("ex=  ").append(e).toString());
			}

			this.loadObjectData(21);
			this.loadTrackData(21);
			gameScreen.finishLoading();
			break;
		// Load 18 releases the scene's images and then loads the buff images.
		case 18:
			this.releaseUnusedImages(GameState2.currentPage);
			loadImageSet(18, true);
			break;
		default:
			break;
		}

		GameState2.fastLoading = true;
		System.gc();
	}

}
