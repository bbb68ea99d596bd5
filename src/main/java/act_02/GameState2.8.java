package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: drawing routines for the scene, tile map, sprites, effects and loading screens.
public final class GameState2
        extends Canvas
        implements Runnable {

    public static int sceneCounter;
    private int actionStep;
    private int actionTimer;
    public int cameraX2;
    public int cameraY2;
    public int animTick3;
    private int actionState;
    static short lastSceneId = -1;
    short[] itemLevels;
    short[] coords;
    short[] mapData;
    private int scrollX = 0;
    private int bgOffsetA;
    /**
     * Starts one screen width to the right of bgOffsetA so the two scrolling copies sit side by
     * side.
     */
    private int bgOffsetB = 240;
    private int frameIndex = 0;
    short[] cooldowns2;
    short[] enemyLevels;
    byte[] byteBuffer;
    byte[] collisionData;
    /**
     * 地图行数
     */
    short mapHeight2;
    /**
     * 地图列数
     */
    short mapWidth2;
    private byte colorIndex;
    private byte subCursor;
    static byte flagByte;
    byte[][] tileMap;
    byte[] collisionMap;
    byte[] colData;
    byte[] stateBytes;
    byte[] counters = new byte[4];
    byte currentAnim = -1;
    byte attackerIndex = -1;
    public static byte currentPage = -1;
    byte dialogState;
    byte critCount;
    byte menuState;
    public boolean active = true;
    static boolean fastLoading = false;
    boolean hintVisible = false;
    static Font font;
    Actor[] actors;
    Walker helper = new Walker();
    private Boss[] enemies;
    Inventory background = null;
    private Hotspot[] animList;
    Image[] buttonImages = new Image[8];
    Image[] bgImages = new Image[1];
    Image[] imgStage = new Image[7];
    Image[] bgImages2;
    /**
     * Indexed by colorIndex for the speaker name colour in drawWrappedText.
     */
    private static int[] colorPalette = {10079487, 16737792, 8421376, 13434828, 16751052, 16751052, 16711680, 14588035, 3368703,
            8388608, 16777011, 14060376, 14060376, 14060376};
    public static boolean debugView = false;
    private byte shakeTimer;
    private byte questStage;
    private int[] hitTimers;
    private int energy;
    private byte facing;
    private int columnsPerPage;
    private final byte[] jumpTable;
    private final short[][] mapAnimations;
    private final short[][] hitBoxes2;
    private int idleTicks;
    private static final String[] menuTitles;
    private static final byte[] bonusTable;
    private static short[][] bgFrames;

    private void drawWrappedText(Graphics graphics, int startX, int startY, String text, int lines, int lineHeight) {
        // 多行文本显示，第一行前面带名字
        int debug = 0;
        try {
            graphics.setClip(0, 0, 240, 320);
            String[] arrayString = new String[30];
            int show_line_flag = 1;
            debug = 3;
            graphics.setClip(0, 0, 240, 320);
            drawPetPanel(graphics, 0, 258);
            debug = 4;
            Draw.resetClip(graphics);
            // 多少行
            shakeTimer = 0;
            // 每行字数
            int num2 = 0;
            // 当前行在句子中的起始位置
            int start = 0;
            debug = 5;
            for (int text_i = 0; text_i < text.length(); text_i++) {
                // 第一行前面有名字
                if (shakeTimer == 0) {
                    // A line holds 13 characters, but the first line shares its row with the
                    // speaker's name. It loses as many characters as the name is wide in units of
                    // one full-width glyph, so a name 36 pixels wide in a 12-pixel font leaves 10.
                    if (num2 == 13 - font.stringWidth(roleNames[subCursor]) / font.stringWidth("任")) {
                        if (show_line_flag != 0) {
                            shakeTimer = (byte) (shakeTimer + show_line_flag);
                        }
                        start = text_i;
                        num2 = 0;
                    }
                } else if (num2 == 13) {
                    if (show_line_flag != 0) {
                        shakeTimer = (byte) (shakeTimer + show_line_flag);
                    }
                    start = text_i;
                    num2 = 0;
                }
                // The current line is rewritten with a longer substring on each character, so the
                // last write holds the whole line. At most 30 lines fit in arrayString.
                arrayString[shakeTimer] = text.substring(start, text_i + 1);
                num2++;
            }
            debug = 7;
            int name_len_pixels = font.stringWidth(roleNames[subCursor]);
            for (int posY_index = 0; posY_index < lines; posY_index++) {
                if (arrayString[questStage + posY_index] != null) {
                    if ((questStage + posY_index) == 0) {
                        // name
                        graphics.setColor(0);
                        // Each string is drawn in black one pixel down and right first, then in
                        // colour on top, giving a drop shadow.
                        graphics.drawString(roleNames[subCursor], startX + 1, startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(colorPalette[colorIndex]);
                        graphics.drawString(roleNames[subCursor], startX, startY + (posY_index * lineHeight), 20);
                        graphics.setColor(0);
                        graphics.drawString(arrayString[questStage + posY_index], startX + 1 + name_len_pixels,
                                startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(arrayString[questStage + posY_index], startX + name_len_pixels, startY + (posY_index * lineHeight), 20);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(arrayString[questStage + posY_index], startX + 1, startY + (posY_index * lineHeight) + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(arrayString[questStage + posY_index], startX, startY + (posY_index * lineHeight), 20);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("draw leni " + ex + ",debug = " + debug);
        }
    }

    private void drawLoading(Graphics graphics) {
        int debug = 0;
        try {
            debug = 1;
            drawSceneBackground(graphics);
            debug = 3;
            Draw.resetClip(graphics);
            graphics.setColor(16777215);
            // Once the bar fill reaches the full bar width it is clamped and actionStep becomes
            // 10; later frames keep it full.
            if (actionTimer >= imgStage[2].getWidth()) {
                actionTimer = imgStage[2].getWidth();
                actionStep = 10;

            } else if (!fastLoading) {
                // In normal loading the last 80 pixels fill slowly, 2 pixels on every tenth frame
                // counted by energy, instead of 2 every frame. Fast loading adds 10 per frame.
                if (actionTimer >= imgStage[2].getWidth() - 80) {
                    if (energy++ % 10 == 0) {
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
            // facing selects which loading text is shown; each piece returned by splitAmpersand is
            // drawn on its own row, 20 pixels apart.
            String[] textLines = splitAmpersand(DataTables.loadingTexts[facing]);
            for (int row = 0; row < textLines.length; row++) {
                graphics.drawString(textLines[row], getWidth() / 2, 40 + (row * 20), 17);
            }
            // The top 12 rows of imgStage[2] are the empty bar. Rows 12 to 17 are the fill, cut to
            // actionTimer + 18 pixels wide.
            Draw.drawImageRegion(graphics, 0, 0, imgStage[2].getWidth(), 12, (240 - imgStage[2].getWidth()) / 2, 290, 0, imgStage[2]);
            Draw.drawImageRegion(graphics, 0, 12, actionTimer + 18, 6, (240 - imgStage[2].getWidth()) / 2, 293, 0, imgStage[2]);
            Draw.resetClip(graphics);
            // imgStage[6] holds three frames side by side; the frame cycles with the progress
            // value and rides at the fill's leading edge.
            graphics.drawRegion(imgStage[6], imgStage[6].getWidth() / 3 * (actionTimer % 3), 0, imgStage[6].getWidth() / 3, imgStage[6].getHeight(), 0,
                    actionTimer + 17 + 3, 292, 20);
        } catch (Exception ex) {
            System.out.println("drawLoading  error =  " + ex + ",debug " + debug);
        }
    }

    private void drawCornerImage(Graphics graphics) {
        if (buttonImages[6] != null) {
            // Bottom-right corner with a 4-pixel right margin and a 5-pixel bottom margin.
            graphics.drawImage(buttonImages[6], 240 - buttonImages[6].getWidth() - 4, 320 - buttonImages[6].getHeight() - 5, 20);
        }
    }

    private void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(DataTables.titleImages[0], 120, 60, 17);
        graphics.drawImage(DataTables.logoParts[3], 120, 80 + DataTables.titleImages[0].getHeight(), 17);
    }

    private void drawRollLogo(Graphics graphics) {
        try {
            this.idleTicks++;
            // idleTicks loops over jumpTable, one entry per frame.
            if (this.idleTicks > this.jumpTable.length - 1) {
                this.idleTicks = 0;
            }

            byte frame;
            // A negative jumpTable entry draws nothing that frame.
            if ((frame = this.jumpTable[this.idleTicks]) >= 0) {
                short[] parts = this.mapAnimations[frame];
                // 每个部件4个值：图片号、区域号、x偏移、y偏移
                for (int part = 0; part < parts.length / 4; ++part) {
                    short boxId = parts[(part << 2) + 1];
                    // Both ids in a part are 1-based; the sign of the box id is ignored.
                    short[] box = this.hitBoxes2[Math.abs(boxId) - 1];
                    short offsetX = parts[(part << 2) + 2];
                    short offsetY = parts[(part << 2) + 3];
                    int imageId = parts[part << 2] - 1;
                    if (DataTables.logoParts[imageId] != null) {
                        Draw.drawImageRegion(graphics, box[0], box[1], box[2], box[3], offsetX + 32, offsetY + 39, 0,
                                DataTables.logoParts[imageId]);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawRollLogo er: " + ex);
        }
    }

    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int width, int height, int outlineColor) {
        // Eight (dx, dy) pairs, one per neighbouring pixel, draw the outline before the black text
        // goes on top.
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
        // Each page shows columnsPerPage rows, 30 pixels apart, with the last page cut at the
        // array end. With 5 per page and 12 texts, page 2 shows rows 10 and 11.
        int end = (page + 1) * this.columnsPerPage > texts.length ? texts.length : (page + 1) * this.columnsPerPage;

        for (int row = page * this.columnsPerPage; row < end; ++row) {
            graphics.setColor(0);
            graphics.drawString(texts[row], getWidth() / 2 + 1, 41 + (row - page * this.columnsPerPage) * 30, 17);
            graphics.setColor(16777215);
            graphics.drawString(texts[row], getWidth() / 2, 40 + (row - page * this.columnsPerPage) * 30, 17);
        }

        // 高亮文字中的关键词
        for (int row = page * this.columnsPerPage; row < end; ++row) {
            for (int title = 0; title < menuTitles.length; ++title) {
                // Every occurrence of every menu title is redrawn in the highlight colour. The
                // base line is centred, so the left edge of a match is found from the centred line
                // start plus the width of the text before it, then drawn left-anchored.
                for (int pos = 0; pos <= texts[row].length() - menuTitles[title].length(); ++pos) {
                    String prefix = texts[row].substring(0, pos);
                    if (texts[row].substring(pos, pos + menuTitles[title].length()).equals(menuTitles[title])) {
                        graphics.setColor(0);
                        graphics.drawString(texts[row].substring(pos, pos + menuTitles[title].length()),
                                (240 - font.stringWidth(texts[row])) / 2 + font.stringWidth(prefix) + 1, 41 + (row - page * this.columnsPerPage) * 30,
                                20);
                        graphics.setColor(5350142);
                        graphics.drawString(texts[row].substring(pos, pos + menuTitles[title].length()),
                                (240 - font.stringWidth(texts[row])) / 2 + font.stringWidth(prefix), 40 + (row - page * this.columnsPerPage) * 30, 20);
                    }
                }
            }
        }
    }

    private void drawScene(Graphics graphics) {
        switch (currentPage) {
            // Unlisted pages draw like page 1.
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
                String text11 = "跳过";
                Draw.resetClip(graphics);
                // 闪烁显示
                if (actionTimer < bonusTable.length - 1) {
                    actionTimer++;
                } else {
                    actionTimer = 0;
                }
                if (bonusTable[actionTimer] == 1) {
                    graphics.setColor(16777215);
                    graphics.drawString(text11, 200, 300, 20);
                }
                return;
        }
    }

    private void drawSprites(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && intersects(sprites[idx].getBox(), hitTimers)) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                // Types 27, 8 and 32 are left to drawBottomObjects, drawTopObjects and
                // drawEffects, so each effect is painted in its own pass.
                if (effects[idx].alive && effects[idx].type != 27 && effects[idx].type != 8 && effects[idx].type != 32
                        && intersects(effects[idx].getBox(), hitTimers)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private void drawTopObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].alive && effects[idx].type == 8 && intersects(effects[idx].getBox(), hitTimers)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private static void drawEffects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                // Unlike the other passes this one checks neither alive nor the view box.
                if (effects[idx].type == 32) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private void drawBottomObjects(Graphics graphics, Effect2[] effects) {
        if (effects != null) {
            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx].alive && effects[idx].type == 27 && intersects(effects[idx].getBox(), hitTimers)) {
                    effects[idx].paint(graphics);
                }
            }
        }

    }

    private void drawActors(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                // This list leaves out the dir values that drawDoors and drawItems paint, so those
                // sprites are not drawn twice in one frame.
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), hitTimers)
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
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), hitTimers)
                        && (sprites[idx].dir == 26 || sprites[idx].dir == 27 || sprites[idx].dir == 46 || sprites[idx].dir == 55)
                        && (background.hasItem(3) || sprites[idx].dir != 55)) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawItems(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int idx = 0; idx < sprites.length; ++idx) {
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), hitTimers)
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
                if (sprites[idx].alive && sprites[idx].visible && intersects(sprites[idx].getBox(), hitTimers)
                        && sprites[idx].dir == 15) {
                    sprites[idx].paint(graphics);
                }
            }
        }

    }

    private void drawReverse(Graphics graphics, Monster[] monsters) {
        if (monsters != null) {
            // Going from the end means lower-index monsters paint last and show on top.
            for (int idx = monsters.length - 1; idx >= 0; --idx) {
                if (monsters[idx].alive && intersects(monsters[idx].getBox(false), hitTimers)) {
                    monsters[idx].paint(graphics);
                }
            }
        }

    }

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
            if (this.actors[idx] != null && this.actors[idx].enabled && this.actors[idx].visible) {
                if (this.actors[idx] instanceof Boss) {
                    if (intersects(this.actors[idx].getBox(false), hitTimers)
                            || intersects(((Boss) this.actors[idx]).getExtraBox(), hitTimers)) {
                        this.actors[idx].paint(graphics);
                    }
                } else if (intersects(this.actors[idx].getBox(false), hitTimers)) {
                    this.actors[idx].paint(graphics);
                }
            }
        }

    }

    private void drawPlatforms(Graphics graphics) {
        if (this.enemies != null) {
            for (int idx = 0; idx < this.enemies.length; ++idx) {
                if (this.enemies[idx] != null && this.enemies[idx].enabled && this.enemies[idx].visible
                        && intersects(this.enemies[idx].getBox(true), hitTimers)) {
                    this.enemies[idx].paint(graphics);
                }
            }
        }

    }

    private void drawBackdrop(Graphics graphics) {
        if (this.counters[1] == 1 || this.counters[1] == 2) {
            graphics.setClip(0, 0, 240, 320);
            if (this.counters[1] == 1) {
                // Mode 1 steps through Draw.fadeColors one per frame; after the last colour, one
                // frame draws nothing and the fade starts again.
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

    private void drawScrollingBackground(Graphics graphics) {
        if (this.counters[2] == 1) {
            Draw.resetClip(graphics);
            // Two copies scroll left 10 pixels a frame, starting one screen apart (0 and 240).
            // Each jumps back to 240 on reaching -240, so one always covers the screen.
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

    private void drawHint(Graphics graphics, int mode, int value) {
        if (mode == 1) {
            Draw.drawPrompt(graphics, this.hintVisible, 25);
        }

    }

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
                    // repeat by that step until x passes 240. With cooldowns2 = 500 and itemLevels
                    // = 240 the copies land at -20 and 220. itemLevels must be nonzero.
                    this.coords[layer] = (short) (-(this.cooldowns2[layer] % this.itemLevels[layer]));
                    while (this.coords[layer] < 240) {
                        // enemyLevels of -1 pins the layer at x = 0, so the loop only repeats it
                        // in place.
                        if (this.enemyLevels[layer] == -1) {
                            graphics.drawImage(this.bgImages2[layer], 0, this.mapData[layer], 20);
                        } else {
                            graphics.drawImage(this.bgImages2[layer], this.coords[layer], this.mapData[layer], 20);
                        }
                        this.coords[layer] += this.itemLevels[layer];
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
                for (int col = 0; col < 4; ++col) {
                    // bgFrames cycles one entry per frame. The region it picks from bgImages2[2]
                    // is tiled four times, 62 pixels apart, at y 150.
                    Draw.drawImageRegion(graphics, bgFrames[frameIndex][0], bgFrames[frameIndex][1], bgFrames[frameIndex][2],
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
                    this.coords[layer] = (short) (-(this.cooldowns2[layer] % this.itemLevels[layer]));
                    while (this.coords[layer] < 240) {
                        if (this.enemyLevels[layer] == -1) {
                            graphics.drawImage(this.bgImages2[layer], 0, this.mapData[layer], 20);
                        } else {
                            graphics.drawImage(this.bgImages2[layer], this.coords[layer], this.mapData[layer], 20);
                        }
                        this.coords[layer] += this.itemLevels[layer];
                    }
                }
                return;
        }
    }

    private void drawSpecGate(Graphics graphics) {
        int debug = 0;

        try {
            debug = 1;
            // The gate background moves at 1/18 of the camera speed; cameraX2 = 360 shifts it 20
            // pixels. A second copy drawn with transform 1 sits directly to its right.
            int offset = this.cameraX2 / 18;
            debug = 2;
            Draw.resetClip(graphics);
            debug = 3;
            graphics.drawImage(this.bgImages2[0], 0 - offset, 0, 20);
            debug = 4;
            Draw.drawImageRegion(graphics, 0, 0, this.bgImages2[0].getWidth(), this.bgImages2[0].getHeight(),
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

    private void drawMap(Graphics graphics) {
        // Only the 16-pixel tiles under the 240x320 view are visited, clamped to the map. With
        // cameraX2 = 100 this gives columns 6 up to but not including 22, one extra column to
        // cover a partly shown tile.
        int startCol = this.cameraX2 / 16 < 0 ? 0 : this.cameraX2 / 16;
        int startRow = this.cameraY2 / 16 < 0 ? 0 : this.cameraY2 / 16;
        int endCol = (this.cameraX2 + 240) / 16 + 1 > this.mapWidth2 ? (int) this.mapWidth2
                : (this.cameraX2 + 240) / 16 + 1;
        int endRow = (this.cameraY2 + 320) / 16 + 1 > this.mapHeight2 ? (int) this.mapHeight2
                : (this.cameraY2 + 320) / 16 + 1;
        if (startCol >= 0 && endCol <= this.mapWidth2 && startRow >= 0 && endRow <= this.mapHeight2) {
            for (int row = startRow; row < endRow; row++) {
                int tileY = (row << 4) - this.cameraY2;
                for (int col = startCol; col < endCol; col++) {
                    int tileX = (col << 4) - this.cameraX2;
                    byte cell;
                    int tile;
                    // Cells in collisionData are 1-based indexes into colData pairs; the shift
                    // binds after the subtraction, so cell 3 reads colData[4]. A negative cell
                    // reads the same pair through its absolute value and negates the tile, and
                    // that sign is what reaches the layered branch below.
                    if ((cell = this.collisionData[row * this.mapWidth2 + col]) >= 0) {
                        tile = this.colData[cell - 1 << 1];
                    } else {
                        tile = -this.colData[Math.abs(cell) - 1 << 1];
                    }

                    // Tile 0 is empty and draws nothing. A positive tile at or above
                    // collisionMap.length matches neither branch and is skipped.
                    if (Math.abs(tile) < this.collisionMap.length & tile != 0) {
                        this.drawTile(graphics, tile, tileX, tileY);
                    } else if (tile <= -this.collisionMap.length) {
                        // 两层叠加的图块
                        int layered = 127 - Math.abs(tile);
                        this.drawTile(graphics, this.tileMap[layered][0], tileX, tileY);
                        this.drawTile(graphics, this.tileMap[layered][1], tileX, tileY);
                    }

                    // Debug overlay: the second value of each colData pair picks a fill colour for
                    // the cell; values without a case leave the tile as drawn.
                    if (debugView) {
                        byte debugCell = this.collisionData[row * this.mapWidth2 + col];
                        switch (this.colData[(Math.abs(debugCell) - 1 << 1) + 1]) {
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

}
