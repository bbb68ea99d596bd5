package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas that paints every screen of the game from its state fields; it also implements Runnable.
 */
public final class GameState2 extends Canvas implements Runnable {

    /**
     * Starts at 5, which in the dialogState 7 panel with actionPhase 0 selects drawConfirm.
     */
    private byte frameDelay = 5;
    public static int globalCounter;
    private int charIndex;
    private int blinkFrame;
    public int animTick3;
    private int cursorX2;
    private int cursorIndex;
    private int actionTimer2;
    static int[] slotValues = {0, 0, 0, 0, 0};
    static short pendingIndex = -1;
    static short pendingValue = -1;
    short[] mapIds;
    short[] mapXs;
    short[] mapYs;
    byte mapCount;
    byte[] stageFlags;
    byte[] stageStates;
    short mapWidth;
    short mapHeight;
    private byte actionPhase;
    static byte mode;
    byte[][] tileMap;
    byte[] keyStates;
    byte[] keyPressed;
    byte[] keyReleased;
    /**
     * paint reads entries 0 and 3, drawn below and above the main scene layers.
     */
    byte[] counters = new byte[4];
    byte selection = -1;
    byte lastSelection = -1;
    public static byte pendingEvent = -1;
    byte dialogState;
    byte hintC;
    boolean paused = false;
    static Font font;
    public Player player;
    GameMap gameMap = new GameMap();
    public Monster[] monsters;
    Draw painter;
    GameState gameState;
    Stage stage = null;
    /**
     * Fixed capacities: 20 actors, 60 effects and 40 in effects2.
     */
    Actor[] actors = new Actor[20];
    Effect[] effects = new Effect[60];
    Effect[] effects2 = new Effect[40];
    private Decoration[] decorations;
    Image[] retryImages = new Image[2];
    Image[] dialogImages = new Image[1];
    Image[] buttonImages = new Image[8];
    Image[] frameImages = new Image[9];
    private Hud hud;
    private boolean confirmPending;
    private static byte pauseMenuState;
    private static int tipTimer;
    private static byte subState;
    private static String[] itemNames;
    private static String[] extraNames;
    static int[] pixelBuffer;
    private long[] frameTimes;
    private int[] viewRect;
    private int lastFrameTick;
    private int columnsPerPage;
    private static int eventTimer;
    /**
     * Its length sets how many logo frames hintC 19 plays before moving on.
     */
    private final byte[] jumpTable;

    /**
     * Dispatches on hintC for the top-level screen, then on dialogState inside hintC 9, with
     * further sub-states below that. Several branches advance counters as they draw (eventTimer,
     * blinkFrame, charIndex, tipTimer), so animation speed follows the repaint rate. Any exception
     * is caught at the bottom and printed with both state values, which leaves that frame partly
     * drawn. Coordinates assume a 240 x 320 canvas throughout.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            switch (hintC) {
                case 0:
                    try {
                        // The frame is counted before drawSplash runs, so it counts even if
                        // drawing throws. The same static counter drives the logo sequence in
                        // hintC 19.
                        eventTimer++;
                        drawSplash(g);
                    } catch (Exception e) {
                        System.out.println("draw logo ex=  " + e);
                    }
                    return;
                case 2:
                    drawSplash(g);
                    g.drawImage(GameState.images[1], 120,
                            320 - GameState.images[1].getHeight(), Graphics.HCENTER
                                    | Graphics.TOP);

                    break;
                case 3:
                    if (!confirmPending) {
                        drawMainMenu(g);
                    } else {
                        drawMainMenu(g);
                        Draw.resetClip(g);
                        drawPetPanel(g, 0, 105);
                        Draw.resetClip(g);

                        g.drawImage(dialogImages[0], 0, 320
                                - dialogImages[0].getHeight(), Graphics.LEFT
                                | Graphics.TOP);
                        g.setColor(15067600);
                        g.drawString("重新开始游戏会覆盖原有记录", getWidth() / 2, 125,
                                Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0xffffff);
                        // Drawn as the left of two soft-key labels along the bottom, one font
                        // height plus 5 pixels above the 320 edge.
                        g.drawString("确定", 5, 320 - font.getHeight() - 5,
                                Graphics.LEFT | Graphics.TOP);
                        // The x position subtracts two widths of one sample glyph, so it fits a
                        // two-character label only when all glyphs share one width.
                        g.drawString("取消", 240 - (font.stringWidth("刘") << 1)
                                - 5, 320 - font.getHeight() - 5, Graphics.LEFT
                                | Graphics.TOP);
                    }
                    break;
                case 4:
                    drawSceneBackground(g);
                    g.setColor(0x7a7a7a);
                    g.drawString(GameState.texts[30], (this.getWidth() / 2), this.getHeight()
                            / 2, Graphics.HCENTER | Graphics.TOP);
                    drawCornerImage(g);
                    break;
                case 5:
                    drawSceneBackground(g);
                    drawSettings(g);
                    break;
                case 6:
                    String[] strTemp = GameState.helpPages;
                    switch (hintC) {
                        case 6: {
                            drawSceneBackground(g);
                            drawPagedText(g, strTemp, cursorX2);
                            g.setColor(0xffffff);
                            // The page label reads "current / total". Current is the zero-based
                            // cursorX2 plus one; total is strTemp.length divided by
                            // columnsPerPage, rounded up, so 7 entries at 3 per page give 3.
                            // columnsPerPage must be nonzero, or the division throws and the outer
                            // catch ends the frame.
                            g.drawString(String.valueOf(this.cursorX2 + 1), 108,
                                    287, Graphics.LEFT | Graphics.TOP);
                            g.drawString("/", 120, 287, Graphics.LEFT
                                    | Graphics.TOP);

                            // total page count
                            g.drawString(
                                    strTemp.length % this.columnsPerPage != 0 ? String
                                            .valueOf((strTemp.length / this.columnsPerPage) + 1)
                                            : String
                                            .valueOf((strTemp.length / this.columnsPerPage)),
                                    130, 287, Graphics.LEFT | Graphics.TOP);

                            // the arrows are drawn with the offset before the increment
                            int blinkOffset;
                            // blinkFrame runs 0, 1, 2, 3 and back to 0, giving arrow offsets 0, 1,
                            // 2, 0 over a four-frame cycle. The left arrow moves left and the
                            // right arrow moves right by the offset, so the pair pulses apart and
                            // back together.
                            if (blinkFrame <= 2) {
                                blinkOffset = blinkFrame++;
                            } else {
                                blinkOffset = 0;
                                blinkFrame = 0;
                            }

                            Draw.drawClipped(g, 0, 0, 9, 13, (66 - blinkOffset), 287,
                                    0, buttonImages[0]);
                            // The clip is set back to the full 240 x 320 screen between the two
                            // arrows. The second arrow is then drawn against the whole screen
                            // rather than any clip in force after the first.
                            g.setClip(0, 0, 240, 320);
                            Draw.drawClipped(g, 0, 0, 9, 13, blinkOffset + 156,
                                    287, 1, buttonImages[0]);
                            drawCornerImage(g);
                            break;
                        }
                        case 9: {
                            Draw.resetClip(g);
                            drawSceneBackground(g);
                            drawPagedText(g, strTemp, 0);
                            g.setColor(0xffffff);
                            g.drawString(String.valueOf(1), 108, 287,
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawString("/", 120, 287, Graphics.LEFT
                                    | Graphics.TOP);

                            // total page count
                            g.drawString(
                                    strTemp.length % this.columnsPerPage != 0 ? String
                                            .valueOf((strTemp.length / this.columnsPerPage) + 1)
                                            : String
                                            .valueOf((strTemp.length / this.columnsPerPage)),
                                    130, 287, Graphics.LEFT | Graphics.TOP);

                            int blinkOffset;
                            // Same four-frame arrow cycle as hintC 6.
                            if (blinkFrame <= 2) {
                                blinkOffset = blinkFrame++;
                            } else {
                                blinkOffset = 0;
                                blinkFrame = 0;
                            }

                            Draw.drawClipped(g, 0, 0, 9, 13, (66 - blinkOffset), 287,
                                    0, buttonImages[0]);
                            g.setClip(0, 0, 240, 320);
                            Draw.drawClipped(g, 0, 0, 9, 13, blinkOffset + 156,
                                    287, 1, buttonImages[0]);
                            drawCornerImage(g);
                            break;
                        }
                    }
                    break;
                case 7:
                    // strTemp was declared under case 6. All cases of a switch share one scope, so
                    // case 7 can assign it without declaring it.
                    strTemp = GameState.aboutPages;
                    drawSceneBackground(g);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x3a28ec);
                    g.setColor(0xffffff);
                    drawPagedText(g, strTemp, cursorX2);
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
                    // Same right-edge placement, here for a one-character label, using a single
                    // glyph width.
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
                            drawBase(g);
                            // The hint appears only when demoScript holds 108 in slot 0 and a
                            // nonzero value in slot 1. Slots 2 and 3 are passed along with slot 1,
                            // so the array needs at least four entries.
                            if (PlayerActor.demoScript != null
                                    && PlayerActor.demoScript[0] == 108
                                    && PlayerActor.demoScript[1] != 0) {
                                drawHint(g, PlayerActor.demoScript[2],
                                        PlayerActor.demoScript[3],
                                        PlayerActor.demoScript[1]);
                            }
                            break;
                        case 1:
                            drawScrollingCredits(g);
                            break;
                        case 2:
                            drawBase(g);
                            Draw.resetClip(g);

                            g.drawImage(retryImages[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.VCENTER | Graphics.HCENTER);
                            g.setColor(0xffffff);
                            g.drawString("再次挑战",
                                    getWidth() / 2, getHeight() / 2 - 15, Graphics.HCENTER
                                            | Graphics.TOP);
                            g.drawString("退出游戏",
                                    getWidth() / 2, getHeight() / 2 + 15, Graphics.HCENTER
                                            | Graphics.TOP);
                            // The marker steps 30 pixels per option. On a 320-high canvas the
                            // labels sit at y 145 and 175, so cursorIndex 0 and 1 line up with
                            // them.
                            g.drawImage(retryImages[1], 57, 145 + cursorIndex
                                    * 30, Graphics.LEFT | Graphics.TOP);
                            return;
                        case 7:
                            // -1442840576 is 0xAA000000, a translucent black
                            fillOverlay(-1442840576);
                            drawBase(g);

                            g.setClip(0, 0, 240, 320);

                            // the panel opens a little wider each frame
                            lastFrameTick = charIndex >= frameImages[0]
                                    .getWidth() - 8 ? frameImages[0].getWidth()
                                    : (charIndex += 8);

                            // The clip is centred on x = 120 and is twice the half-width wide, so
                            // the panel is revealed from the middle outwards. In "320 - h >> 1"
                            // the subtraction binds first, so a frame height of 200 gives a top of
                            // 60.
                            g.setClip(120 - lastFrameTick,
                                    320 - this.frameImages[0].getHeight() >> 1,
                                    lastFrameTick << 1,
                                    this.frameImages[0].getHeight());
                            // pixelBuffer is read as rows twice the frame width long, so it needs
                            // at least 2 * width * height entries. A shorter array throws, and the
                            // outer catch drops the rest of this frame.
                            g.drawRGB(pixelBuffer, 0, frameImages[0]
                                    .getWidth() << 1, (240 - (frameImages[0]
                                    .getWidth() << 1)) / 2, (320 - frameImages[0]
                                    .getHeight()) / 2, frameImages[0].getWidth() << 1, frameImages[0]
                                    .getHeight(), true);
                            // The panel is two copies of frameImages[0]: the plain one on the left
                            // half and, at 283, a mirrored one offset by one image width. With a
                            // width of 100, the left copy starts at x = 20 and the mirror at x =
                            // 120.
                            g
                                    .drawImage(frameImages[0], (240 - (frameImages[0]
                                            .getWidth() << 1)) / 2, (320 - frameImages[0]
                                            .getHeight()) / 2, Graphics.LEFT
                                            | Graphics.TOP);
                            g.drawRegion(frameImages[0], 0, 0, frameImages[0]
                                    .getWidth(), frameImages[0].getHeight(),
                                    Sprite.TRANS_MIRROR, (240 - (frameImages[0]
                                            .getWidth() << 1)) / 2
                                            + frameImages[0].getWidth(), (320 - frameImages[0]
                                            .getHeight()) / 2, Graphics.LEFT
                                            | Graphics.TOP);
                            drawPetIcons(g, Draw.icons.length);
                            // Border strips 9 pixels wide follow the current opening edges. The
                            // left one starts at 120 - lastFrameTick and the right one ends at 120
                            // + lastFrameTick.
                            Draw.drawClipped(g, 0, 0,

                                    9,

                                    frameImages[0].getHeight(),

                                    120 - lastFrameTick,
                                    320 - this.frameImages[0].getHeight() >> 1,

                                    0, this.frameImages[0]);

                            Draw.drawClipped(g, 0, 0,

                                    9,
                                    this.frameImages[0].getHeight(),
                                    120 + lastFrameTick - 9,
                                    320 - this.frameImages[0].getHeight() >> 1,

                                    1, this.frameImages[0]);

                            switch (actionPhase) {
                                case 3:
                                    drawOptions(g);
                                    break;
                                case 5:
                                    drawHelp(g);
                                    break;
                                case 0:
                                    switch (frameDelay) {
                                        case 5:
                                            drawConfirm(g);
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
                                            String[] strText = GameState.helpPages;
                                            drawSceneBackground(g);
                                            drawPagedText(g, strText,
                                                    actionTimer2);
                                            g.setColor(0xffffff);
                                            // Same "current / total" label as hintC 6, driven by
                                            // actionTimer2 and centred on fixed x positions
                                            // instead.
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
                                                            strText.length % columnsPerPage != 0 ? String
                                                                    .valueOf((strText.length / columnsPerPage) + 1)
                                                                    : String
                                                                    .valueOf((strText.length / columnsPerPage)),
                                                            133, 287,
                                                            Graphics.HCENTER
                                                                    | Graphics.TOP);

                                            int blinkOffset;
                                            // Same four-frame arrow cycle as hintC 6.
                                            if (blinkFrame <= 2) {
                                                blinkOffset = blinkFrame++;
                                            } else {
                                                blinkOffset = 0;
                                                blinkFrame = 0;
                                            }

                                            Draw
                                                    .drawClipped(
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
                                                    .drawClipped(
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
                                    drawAbout(g);
                                    break;
                            }
                            // The corner button image is skipped for frameDelay 2 and 6, the two
                            // sub-screens here that paint a full scene background of their own.
                            if (this.frameDelay != 2 && this.frameDelay != 6) {
                                Draw.resetClip(g);
                                g.drawImage(this.buttonImages[6], 178,
                                        248, Graphics.LEFT | Graphics.TOP);
                            }
                            break;
                        case 13:
                            break;
                        case 14:
                            drawBase(g);
                            hud.paint(g);
                            break;
                        case 15:
                            drawBase(g);
                            break;
                        case 16:
                        case 19:
                            try {
                                // Each frameTimes slot records the clock after a stage, slots 0 to
                                // 9, so the differences between consecutive slots give per-stage
                                // times. frameTimes needs at least 10 entries. viewRect is
                                // refreshed before any layer is drawn, and the layers are painted
                                // in the order listed, so each call covers what came before it.
                                frameTimes[0] = System.currentTimeMillis();
                                viewRect = getViewRect();
                                drawScene(g);
                                frameTimes[1] = System.currentTimeMillis();
                                drawDecorations(g, decorations);
                                frameTimes[2] = System.currentTimeMillis();
                                drawBackdrop(g);
                                drawCounter(g, this.counters[0], 0x19);
                                drawScrollingBackground(g);
                                frameTimes[3] = System.currentTimeMillis();
                                drawTopObjects(g, actors);
                                drawEffects(g, actors);
                                drawEntities(g);
                                frameTimes[4] = System.currentTimeMillis();
                                drawPlatforms(g);
                                drawSprites(g);
                                drawSlots(g);
                                frameTimes[5] = System.currentTimeMillis();
                                drawNearby(g, effects2);
                                frameTimes[6] = System.currentTimeMillis();
                                drawReverse(g, effects);
                                drawMonsters(g, monsters);
                                frameTimes[7] = System.currentTimeMillis();
                                drawObjects(g, actors);
                                drawOverlay(g);
                                Draw.restore(g);
                                // Drawn after Draw.restore, unlike counters[0] earlier, so this
                                // counter sits above the whole scene.
                                drawCounter(g, this.counters[3], 0x19);
                                frameTimes[8] = System.currentTimeMillis();
                                drawInfo(g);
                                frameTimes[9] = System.currentTimeMillis();
                                // On success the method returns here. An exception in any layer is
                                // printed, and the remaining layers are skipped for this frame.
                                return;
                            } catch (Exception e) {
                                System.out.println("draw  " + e);
                            }
                            break;
                        case 18:
                            switch (pauseMenuState) {
                                case 0: {
                                    drawPauseBackground(g);
                                    Draw.resetClip(g);
                                    String leftLabel = GameState.texts[9];
                                    String rightLabel = GameState.texts[11];
                                    g.setColor(0);
                                    // Each label is drawn twice, black first and the coloured copy
                                    // one pixel away, so the text gets a dark edge.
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
                                    drawPauseBackground(g);
                                    Draw.resetClip(g);
                                    drawPetPanel(g, 0, 30);
                                    Draw.resetClip(g);
                                    g.drawImage(dialogImages[0], 0, 320 - dialogImages[0].getHeight(),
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
                                    drawPauseBackground(g);
                                    Draw.resetClip(g);
                                    drawPetPanel(g, 0, 30);
                                    Draw.resetClip(g);
                                    g.drawImage(dialogImages[0], 0, 320 - dialogImages[0].getHeight(),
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
                            // Same translucent black value as dialogState 7.
                            fillOverlay(-1442840576);
                            drawBase(g);
                            Draw.resetClip(g);
                            switch (subState) {
                                case 0:
                                    drawList(g, itemNames);
                                    drawListCursor(g);
                                    return;
                                case 1:
                                    drawList(g, itemNames);
                                    drawListCursor(g);
                                    drawItemDetail(g, itemNames[0], PlayerActor.itemValues[0]);
                                    return;
                                case 2:
                                    drawList(g, itemNames);
                                    drawListCursor(g);
                                    drawConfirmBox(g);
                                    break;
                            }
                            break;
                        case 21:
                            // Same translucent black value as dialogState 7.
                            fillOverlay(-1442840576);
                            drawBase(g);
                            Draw.resetClip(g);
                            switch (subState) {
                                case 0:
                                    drawExtraList(g);
                                    return;
                                case 1:
                                    drawExtraList(g);
                                    drawItemDetail(g, extraNames[0], PlayerActor.extraValues[0]);
                                    return;
                                case 2:
                                    drawExtraList(g);
                                    drawConfirmBox(g);
                                    break;
                            }
                            break;
                        case 22:
                            drawBase(g);
                            Draw.resetClip(g);
                            switch (subState) {
                                case 0:
                                    drawPetSelect(g);
                                    return;
                                case 1:
                                    drawPetSelect(g);
                                    Draw.resetClip(g);
                                    g.drawImage(dialogImages[0], getWidth() / 2,
                                            getHeight() / 2 + 36 - 15, Graphics.HCENTER | Graphics.TOP);
                                    g.setColor(0xffffff);
                                    g.drawString("选择了该宠物", getWidth() / 2,
                                            getHeight() / 2 - 7 + 36, Graphics.HCENTER | Graphics.TOP);
                                    // close the notice after about 20 frames
                                    if (tipTimer++ >= 20) {
                                        // Reached on the 21st paint in this sub-state, because
                                        // tipTimer is compared before it increments (0 through
                                        // 20). The reset lets the next notice run the full count.
                                        tipTimer = 0;
                                        setGameState((byte) 0);
                                    }
                                    break;
                            }
                            break;
                        case 23:
                            drawBase(g);
                            Draw.resetClip(g);
                            g.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.TOP);
                            g.setColor(0xffffff);
                            // Shows player.attributes[7].value as the new level, so player must be
                            // set before this state is painted.
                            g.drawString("人物等级提升至" + player.attributes[7].value + "级",
                                    getWidth() / 2, getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
                            break;
                        case 24:
                            drawBase(g);
                            Draw.resetClip(g);
                            g.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.TOP);
                            g.setColor(0xffffff);
                            g.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8,
                                    Graphics.HCENTER | Graphics.TOP);
                            break;
                        case 25:
                            drawBase(g);
                            Draw.resetClip(g);
                            g.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2,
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
                    drawGrid(g);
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
                    drawTransition(g);
                    break;
                case 19:
                    // play the logo sequence until every frame is shown
                    if (++eventTimer <= jumpTable.length - 1) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(GameState.images[2], 120, 40,
                                Graphics.HCENTER | Graphics.TOP);
                        drawRollLogo(g);
                        return;
                    }

                    onStateChange((byte) 3, (byte) 3);
                    // needsReload is cleared only after initializeAssets and resetData both
                    // return. If either throws, control jumps to the outer catch, the flag stays
                    // set and eventTimer is not reset.
                    if (GameState.needsReload) {
                        GameState.initializeAssets();
                        GameState.resetData();
                        GameState.needsReload = false;
                    }

                    // Cleared so the shared counter starts from zero the next time either screen
                    // uses it.
                    eventTimer = 0;
                    break;
                case 20:
                    g.drawImage(GameState.images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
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
                    g.drawImage(GameState.images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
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

}
