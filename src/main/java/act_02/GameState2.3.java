package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState2 extends Canvas implements Runnable {
    public static int sceneCounter;
    private static int heldKeys;
    public static int lastKey;
    private int menuIconPadding;
    private int actionStep;
    private int actionTimer;
    private int charIndex;
    private int blinkFrame;
    public int cameraX;
    public int cameraY;
    public int viewOffset;
    private int cursorX2;
    private int cursorIndex;
    static int[] scores = {0, 0, 0, 0, 0};
    private short dialogId;
    private short nextMapCode = -1;
    private short canvasWidth = 320;
    private short screenW = 2;
    static short primaryIndex = -1;
    static short secondaryIndex = -1;
    short[] mapPath;
    short[] positionStack;
    byte curRow;
    byte[] sceneDataSize;
    byte[] sceneWindowActive;
    short mapHeight;
    short mapWidth;
    private byte fadeLevel;
    private byte saveSlot = 0;
    private byte difficulty = 0;
    private byte actionPhase;
    private byte nextPhase;
    static byte sceneMode;
    byte[][] sceneDefs;
    byte[] primaryBytes;
    byte[] secondaryBytes;
    byte[] extraBytes;
    byte[] menuState = new byte[4];
    byte currentAnim = -1;
    byte targetPage = -1;
    public static byte currentPage = -1;
    private byte commandRow = -1;
    byte state;
    byte stateFlag;
    byte sceneId;
    private boolean inputChanged = true;
    public boolean active = true;
    private boolean needsRedraw;
    static boolean dataLoaded = false;
    static boolean fastLoading = false;
    static boolean globalFlag;
    boolean canvasVisible = false;
    boolean saving = false;
    boolean frameReady;
    private boolean hasSave2 = false;
    static Font font;
    Actor[] actors;
    public Actor player;
    Actor focus;
    public PlayerActor playerActor;
    Walker assetLoader = new Walker();
    private Walker tempLoader = new Walker();
    private Boss[] bosses;
    public Npc[] npcs;
    Dialog dialog;
    private Dialog pendingDialog;
    DataTables recordStore;
    Inventory inventory = null;
    Effect[] effects = new Effect[20];
    Bullet[] bullets = new Bullet[60];
    Bullet[] effects2 = new Bullet[40];
    Hotspot[] hotspots;
    private Hotspot[] animList;
    Building[] structures;
    Building[] buildings;
    private GameData[] hitBoxPool = new GameData[20];
    Image[] logoImages = new Image[1];
    Image[] buttonImages = new Image[8];
    private boolean initialized;
    private TicketGame hud;
    static String[] texts;
    private int keyHoldCount;
    public static boolean altMode = false;
    private int commandIndex;
    private boolean dialogBusy;
    byte dialogState;
    static byte[][] buttonLayout = {{0, 4, 5}, {1, 3, 5}, {2, 1, 80}, {3, 0, 30}, {4, 19, 1}};
    public byte[] levels;
    private boolean keyPending;
    static short[] cooldowns = new short[6];
    private static byte cageIndex;
    private byte[][] cageData;
    private byte animTick;
    private int fallTick;
    private int fadeTick;
    static int[] slotIds = new int[5];
    static byte[] doorOpen;
    private static int attackTimer;
    private int barHeight;
    static int[] itemCounts;
    static boolean[] armFlags;
    private static int rowHeight;
    private static int armValue;
    private static int bossAttack;
    private static int progressMax;
    private static short armThreshold;
    private static byte armPhase;
    static boolean allowSkip;
    static byte[] dialogResult;
    private static int eventTimer;
    static byte[] cooldownFlags;

    /**
     * The current state and scene are stored before switching to scene 16, and all key state is
     * dropped so no key stays held across the switch.
     */
    final void resetInput() {
        if (this.saving) {
            DataTables.setBusy(false);
        }

        // This guard stops a second call made inside scene 16 from overwriting the stored state
        // and scene with scene 16's own values.
        if (this.sceneId != 16) {
            saveSlot = state;
            difficulty = sceneId;
            heldKeys = 0;
            lastKey = 0;
            sceneCounter = 0;
            this.onStateChange((byte) 16, (byte) 16);
        }
    }

    static boolean isKeyHeld(int key) {
        return (heldKeys & key) != 0;
    }

    public final void keyPressed(int key) {
        // 35 and 42 are the MIDP '#' and '*' key codes. '#' flips altMode on every press, and '*'
        // jumps to the page and row held in configTable row 0.
        if (key == 35) {
            altMode = !altMode;
        }

        if (key == 42) {
            currentPage = this.targetPage = (byte) DataTables.configTable[0][4];
            this.commandRow = (byte) DataTables.configTable[0][5];
        }

        lastKey = key;
        // heldKeys gathers the bit of every key still down, while sceneCounter keeps only the bit
        // of the latest press.
        heldKeys |= sceneCounter = this.getKeyCode(key);
        this.keyHoldCount = 1;
        this.inputChanged = true;
    }

    public final void keyReleased(int key) {
        int kc = this.getKeyCode(key);
        heldKeys &= ~kc;
        sceneCounter = 0;
        // A press sets keyHoldCount to 1 rather than adding to it. After one press, the first
        // release leaves 0 and the second leaves -1. Only a third release, with no press in
        // between, clears lastKey, so lastKey outlasts a normal release.
        if (this.keyHoldCount < 0) {
            lastKey = 0;
        }

        --this.keyHoldCount;
    }

    // Maps device key codes to the internal key bit flags.
    public final int getKeyCode(int key) {
        switch (key) {
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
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
     * These tables are static, so they survive a new game unless they are cleared here.
     */
    private void resetGameState() {
        Inventory.selectedItemIndex = 0;
        this.commandIndex = -1;
        this.curRow = 0;
        this.needsRedraw = true;
        this.assetLoader = new Walker();
        this.tempLoader = new Walker();
        this.assetLoader.isValid = false;

        int i;
        for (i = 0; i < dialogResult.length; ++i) {
            dialogResult[i] = 0;
        }

        for (i = 0; i < slotIds.length; ++i) {
            slotIds[i] = 0;
        }

        for (i = 0; i < cooldownFlags.length; ++i) {
            cooldownFlags[i] = 0;
        }

        for (i = 0; i < cooldowns.length; ++i) {
            cooldowns[i] = 0;
        }

        for (i = 0; i < Inventory.itemSlots.length; ++i) {
            Inventory.itemSlots[i] = -1;
        }

        for (i = 0; i < PlayerActor.armAmmo.length; ++i) {
            // Every arm starts with ammoPerPickup[2] rounds.
            PlayerActor.armAmmo[i] = PlayerActor.ammoPerPickup[2];
        }

        for (i = 0; i < armFlags.length; ++i) {
            armFlags[i] = false;
        }

        // Only the first door starts open.
        doorOpen = new byte[]{1, 0, 0, 0, 0};

        for (i = 0; i < Draw.drawFlags.length; ++i) {
            Draw.drawFlags[i] = 0;
        }

        for (i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
        }
    }

    private void handleCombatKey(int key) {
        switch (armPhase) {
            case 0:
                // While bit 16 is held, each call moves 2 points from props[20] into the selected
                // score, or 1 when only 1 is left, so the value never goes below zero. For
                // example, 3 points go as +2 and then +1. Nothing moves once the level reaches 2.
                if (isKeyHeld(16)) {
                    if (this.player.props[20].value > 0 && this.levels[this.cursorX2] < 2) {
                        this.keyPending = true;
                        if (this.player.props[20].value - 2 >= 0) {
                            scores[this.cursorX2] += 2;
                            this.player.props[20].value -= 2;
                        } else {
                            scores[this.cursorX2]++;
                            this.player.props[20].value--;
                        }
                    }
                } else {
                    this.keyPending = false;
                }

                // The key is a single bit from getKeyCode. Left and right wrap cursorX2 within 0
                // to 4. 4096 applies the slot, and 8192 clears flag 22 and leaves to play.
                switch (key) {
                    case 4:
                    case 8:
                        this.moveCursor(0, 4, key);
                        return;
                    case 4096:
                        try {
                            int slot = this.cursorX2 + this.cursorIndex;
                            // Only slots whose doorOpen entry is 1 can be chosen. resetGameState
                            // opens only slot 0. An out-of-range slot throws, and the catch below
                            // only prints it.
                            if (doorOpen[slot] == 1) {
                                attackTimer = 0;
                                armPhase = 1;
                                dialogResult[1] = 2;
                                int triggerIdx = -1;
                                // Choosing the slot already in assetLoader.pose still enters phase
                                // 1, but it reapplies no bonus.
                                if (this.assetLoader.pose != slot) {
                                    // apply the bonus of the chosen slot
                                    int c = 0;
                                    // This takes the first buttonLayout row whose column 0 equals
                                    // the slot. Column 1 is the prop index and column 2 is the
                                    // amount. Row 2 replaces the limit, row 3 adds to the limit,
                                    // and the others add to the value. For example, slot 2 sets
                                    // props[1].limit to 80, and slot 0 adds 5 to props[4].value.
                                    while (c < buttonLayout.length) {
                                        if (buttonLayout[c][0] != slot) {
                                            ++c;
                                            continue;
                                        }
                                        cooldowns[c] = (short) buttonLayout[c][2];
                                        triggerIdx = c;
                                        switch (c) {
                                            case 2:
                                                this.player.props[buttonLayout[c][1]].limit = cooldowns[c];
                                                break;
                                            case 3:
                                                this.player.props[buttonLayout[c][1]].limit += cooldowns[c];
                                                break;
                                            default:
                                                this.player.props[buttonLayout[c][1]].value += cooldowns[c];
                                                break;
                                        }
                                        break;
                                    }

                                    // revert the bonuses of the other slots
                                    for (c = 0; c < buttonLayout.length; ++c) {
                                        if (buttonLayout[c][0] != triggerIdx) {
                                            switch (c) {
                                                case 2:
                                                    this.player.props[buttonLayout[c][1]].limit = 100;
                                                    cooldowns[c] = 0;
                                                    break;
                                                case 3:
                                                    this.player.props[buttonLayout[c][1]].limit -= cooldowns[c];
                                                    cooldowns[c] = 0;
                                                    break;
                                                default:
                                                    this.player.props[buttonLayout[c][1]].value -= cooldowns[c];
                                                    cooldowns[c] = 0;
                                                    break;
                                            }
                                        }
                                    }

                                    // curRow keeps the chosen slot.
                                    this.curRow = (byte) slot;
                                    // The slot is mapped to respawn point slot + 12, so slots 0 to
                                    // 4 become 12 to 16.
                                    this.assetLoader.respawnAt(slot + 12, (byte) 2);
                                    return;
                                }
                            }
                            return;
                        } catch (Exception var7) {
                            System.out.println("ex = " + var7);
                            return;
                        }
                    case 8192:
                        DataTables.setFlag(22, false);
                        this.setState((byte) 0);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void resetSlots() {
        for (int i = 0; i < Draw.drawOrder.length; ++i) {
            // -1 marks an unused draw order entry.
            Draw.drawOrder[i] = -1;
        }
    }

    private boolean isUnlocked(int id) {
        for (int i = 0; i < Inventory.ownedIds.length; ++i) {
            // An id counts only when its inventory index is owned.
            if (this.inventory.isOwned(i) && Inventory.ownedIds[i] == id) {
                return true;
            }
        }

        return false;
    }

    private int findGroup(int id) {
        for (int i = 0; i < cageData.length; ++i) {
            // In scenes with cageIndex 5 to 8, only the first entry of each group matches.
            // Elsewhere, any entry matches. The result is -1 when no group holds the id.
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

    private static boolean isSpecialScene() {
        return cageIndex == 5 || cageIndex == 6 || cageIndex == 7 || cageIndex == 8;
    }

    /**
     * Dropping the references lets the images be reclaimed. System.gc is only a request.
     */
    private void clearImageCache() {
        for (int i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = null;
        }

        System.gc();
    }

    private void openMainMenu() {
        // The store is reset before slot 4 is selected and slot 3 is marked, then the scene goes
        // to 18 with phase 3.
        this.recordStore.reset();
        this.recordStore.selectSlot(4);
        this.recordStore.setSlot(3, true);
        this.onStateChange((byte) 18, (byte) 3);
    }

    private void enterGameMode(byte mode) {
        // This takes effect only from states 4, 5, 8 and 9. A pending dialog is promoted once and
        // then cleared.
        switch (this.state) {
            case 4:
            case 5:
            case 8:
            case 9:
                this.frameReady = false;
                this.setState((byte) 0);
                this.player.pendingHits = 0;
                this.menuIconPadding = 0;
                this.dialogBusy = false;
                this.frameReady = false;
                dataLoaded = false;
                if (currentPage == 22) {
                    Boss var5 = Boss.findBoss(20);
                    var5.resetToDefault();
                }

                this.focus = this.player;
                this.currentAnim = -1;

                for (int var2 = 0; var2 < this.actors.length; ++var2) {
                    // Bosses with hitboxIndex 3 are switched off when play resumes.
                    if (this.actors[var2] instanceof Boss && ((Boss) this.actors[var2]).hitboxIndex == 3) {
                        this.actors[var2].enabled = false;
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

    private void resetCursor(int key, int offset) {
        actionPhase = 0;
        cursorIndex = 1;
        cursorX2 = 0;
        blinkFrame = 0;
    }

    /**
     * Up and down clamp cursorIndex to 0 through maxOffset, while left and right wrap. For
     * example, left at 0 with maxOffset 4 gives 4.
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

    public final void loadData() {
        try {
            // With a save, the new PlayerActor is also registered with DataTables.
            if (!this.hasSave2) {
                this.playerActor = new PlayerActor();
            } else {
                this.playerActor = new PlayerActor();
                DataTables.setActor(this.playerActor);
            }

            resetSlots();
            // Strings are decoded only once, because initialized is cleared afterwards. A failure
            // is only printed and leaves texts as it was.
            if (this.initialized) {
                this.recordStore.open();
                this.recordStore.begin();
                this.recordStore.setWritable(false);
                this.recordStore.commit();
                texts = DataTables.decodeStrings(DataTables.readResource("string"), 0);
                this.recordStore.close();
                this.initialized = false;
            }
        } catch (Exception var2) {
            System.out.println("createData error = " + var2);
        }
    }

    private void updateAll() {
        tickAll(this.buildings);
        tickAll(this.structures);
        tickAll(this.actors);
        tickAll(this.effects);
        this.updateTriggers();
        // actionTimer alternates 0 and 1, so frameReady is set on every second call.
        if (this.actionTimer++ > 0) {
            this.frameReady = true;
            this.actionTimer = 0;
        }
    }

    private void updateState() {
        try {
            switch (this.sceneId) {
                case 0:
                    if (eventTimer > 10) {
                        currentPage = 0;
                        this.recordStore.selectSlot(4);
                        this.commandRow = 0;
                        this.onStateChange((byte) 2, (byte) 2);
                    }
                    break;
                case 9:
                    switch (this.state) {
                        case 0:
                            this.updateGaming();
                            break;
                        case 1:
                            // canvasWidth falls by screenW, which is 2, per tick from 320. It
                            // passes -50 after 186 ticks, and the next tick opens the main menu.
                            if (this.canvasWidth < -50) {
                                this.openMainMenu();
                            } else {
                                this.canvasWidth -= this.screenW;
                            }
                            break;
                        case 3:
                            // The dialog result is acted on only on the call where actionTimer was
                            // already 10 or more before the increment, which is the 11th call from
                            // zero.
                            if (!this.dialogBusy && this.actionTimer++ >= 10) {
                                switch (this.dialogState) {
                                    case 6:
                                        System.out.println("dialogIndex  " + this.dialogId);
                                        switch (this.dialogId) {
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
                                        System.out.println("perObj.pro[PRO_TICKET_GOODS].proBaseValue=  " + this.player.props[16].value);
                                        // The small game in state 14 starts only while props[16]
                                        // is above zero. Otherwise play resumes in state 0.
                                        if (this.player.props[16].value > 0) {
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
                            tickAll(this.npcs);
                            tickAll(this.actors);
                            tickAll(this.animList);
                            break;
                        case 4: {
                            // debugStep records the last stage reached, so the printed exception
                            // shows where the tick failed. The remaining updates of that tick are
                            // skipped.
                            int debugStep = 0;
                            try {
                                debugStep = 1;
                                tickAll(this.actors);
                                debugStep = 3;
                                this.updateScreen();
                                debugStep = 5;
                                this.updateLayer();
                                tickAll(this.bullets);
                                tickAll(this.effects);
                                debugStep = 6;
                                this.advanceTick();
                                tickAll(this.npcs);
                                tickAll(this.hitBoxPool);
                                this.updateTriggers();
                                this.updateDelayed();
                                tickAll(this.animList);
                                if (currentPage == 2 && this.playerActor.action == 14) {
                                    this.updateGaming();
                                }
                            } catch (Exception var4) {
                                System.out.println("updatedemoex " + var4 + " debug " + debugStep);
                            }
                            break;
                        }
                        case 5:
                            tickAll(this.npcs);
                            tickAll(this.actors);
                            this.updateLayer();
                            tickAll(this.animList);
                            break;
                        case 7:
                            switch (this.actionPhase) {
                                case 7:
                                    // With actionPhase 7, six calls only count, and the seventh
                                    // resets the counter and goes on.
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
                            tickAll(this.effects);
                            break;
                        case 9:
                            this.updateAll();
                            tickAll(this.effects);
                            tickAll(this.hitBoxPool);
                            break;
                        case 12:
                            this.player.updatePlayerByInput();
                            tickAll(this.effects);
                            break;
                        case 14:
                            this.hud.update();
                            break;
                        case 16:
                            this.updateGene();
                            tickAll(this.actors);
                            tickAll(this.bosses);
                            this.updateSprites();
                            this.updateScreen();
                            tickAll(this.bullets);
                            tickAll(this.effects2);
                            tickAll(this.npcs);
                            tickAll(this.buildings);
                            tickAll(this.effects);
                            this.updateLayer();
                            break;
                        case 18:
                            // fadeTick cycles 0, 10, 20, 30, 40, 50 and then back to 0.
                            this.fadeTick += 10;
                            if (this.fadeTick >= 60) {
                                this.fadeTick = 0;
                            }
                            break;
                        case 20:
                            if (armPhase == 0) {
                                // progressMax is the divisor on the next line, so bonusCounts[0]
                                // and stepSpeeds[0] must both be non-zero. When the fill reaches
                                // armThreshold, the level goes up by one, to a cap of 6. At the
                                // cap, itemCounts[0] is held full.
                                bossAttack = (progressMax = PlayerActor.bonusCounts[0] * PlayerActor.stepSpeeds[0]) / 50;
                                if (PlayerActor.bonusCounts[0] >= 6) {
                                    itemCounts[0] = progressMax;
                                }

                                if ((rowHeight = armThreshold * itemCounts[0] / progressMax) >= armThreshold) {
                                    if (PlayerActor.bonusCounts[0] >= 6) {
                                        PlayerActor.bonusCounts[0] = 6;
                                        return;
                                    }

                                    PlayerActor.bonusCounts[0]++;
                                    // The offset grows by the new level times 5. For example,
                                    // reaching level 3 adds 15.
                                    PlayerActor.anchorOffsets[0] += PlayerActor.bonusCounts[0] * 5;
                                }
                            }
                            break;
                        case 21:
                            if (armPhase == 0) {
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
                                    // tempDefence is (hits - 1) * 2 and is added to props[4] again
                                    // at every level. For example, reaching 3 hits adds 4, on top
                                    // of the 2 added at 2 hits. The hit count is capped at 10.
                                    PlayerActor.tempDefence = (short) ((PlayerActor.comboHits[0] - 1) << 1);
                                    PlayerActor.bonusCharge[0] += (PlayerActor.comboHits[0] - 1) << 1;
                                    this.player.props[4].value += PlayerActor.tempDefence;
                                    System.out.println("Actor.tempDefence=  " + PlayerActor.tempDefence + ",perObj.pro[PRO_DEFENCE].proBaseValue" + this.player.props[4].value);
                                }
                            }
                            break;
                        case 22:
                            // A level needs its score to exceed (level + 1) * 70, so level 0 needs
                            // 71. The bar is score / (level + 1), which keeps it within 0 to 70.
                            // For example, level 1 with score 100 gives 50.
                            if (scores[this.cursorX2] > (this.levels[this.cursorX2] + 1) * 70) {
                                this.levels[this.cursorX2]++;
                                scores[this.cursorX2] = 0;
                            }

                            this.barHeight = scores[this.cursorX2] / (this.levels[this.cursorX2] + 1);
                            break;
                        case 23:
                        case 24:
                        case 25:
                            // These states last until the 19th call, then return to play.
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
                        tickAll(this.effects);
                        debugStep = 2;
                        if (fastLoading) {
                            debugStep = 3;
                            // Loading waits until actionStep reaches 10, and actionStep is reset
                            // to 0 once the chosen phase is set up.
                            if (this.actionStep == 10) {
                                fastLoading = false;
                                this.onStateChange((byte) 9, (byte) 9);
                                switch (this.nextPhase) {
                                    case 0:
                                        this.setSceneText(currentPage);
                                        this.setState((byte) 0);
                                        this.targetPage = -1;
                                        break;
                                    case 16:
                                        this.initActors();
                                        this.initObjects();
                                        this.initFrames();
                                        if (DataTables.npcDefs != null) {
                                            this.animList = new Hotspot[DataTables.npcDefs.length];

                                            for (int k = 0; k < this.animList.length; ++k) {
                                                this.animList[k] = new Hotspot(k, 3);
                                            }
                                        } else {
                                            this.animList = null;
                                        }

                                        dataLoaded = true;
                                        this.cameraX = 288;
                                        this.cameraY = 32;

                                        // Actors 4 to 7 are cast to Boss, so those indices must
                                        // hold Boss instances after initActors. They start hidden,
                                        // together with the player.
                                        for (int var4 = 4; var4 < 8; ++var4) {
                                            ((Boss) this.actors[var4]).visible = false;
                                        }

                                        this.player.visible = false;
                                        allowSkip = false;
                                        this.curRow = 0;
                                        this.menuState[3] = 1;
                                        Draw.alpha = 255;
                                        currentPage = (byte) 21;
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
                    } catch (Exception var8) {
                        System.out.println("updateLoading ex=  " + var8 + ", debug  " + debugStep);
                        break;
                    }
                }
                case 18: {
                    // The transition is delayed for 8 ticks before the next phase is chosen.
                    if (this.charIndex < 8) {
                        this.charIndex++;
                        return;
                    }

                    int debugStep = 0;
                    try {
                        debugStep = 1;
                        // Phase 4 with a save reloads objects and data before loading into scene
                        // 15. Without a save it switches straight to phase 4.
                        if (this.nextPhase == 4) {
                            if (this.hasSave2) {
                                debugStep = 2;
                                this.initObjects();
                                this.loadData();
                                debugStep = 4;
                                this.commandRow = 0;
                                debugStep = 5;
                                this.beginLoading((byte) 0, (byte) 15);
                                debugStep = 6;
                                break;
                            }
                            this.onStateChange(this.nextPhase, this.nextPhase);
                            break;
                        }
                        if (this.nextPhase == 16) {
                            this.beginLoading((byte) 16, (byte) 15);
                            break;
                        }
                        this.onStateChange(this.nextPhase, this.nextPhase);
                        return;
                    } catch (Exception var9) {
                        System.out.println("updateEffect error =  " + var9 + " debug = " + debugStep);
                        break;
                    }
                }
                default:
                    return;
            }
        } catch (Exception var10) {
            System.out.println("update error = " + var10 + "state " + this.sceneId + "gameState= " + this.state);
        }
    }

    private void advanceTick() {
        // animTick cycles 0 to 10. On the call where it is 10 it goes back to 0.
        if (this.animTick++ >= 10) {
            this.animTick = 0;
        }
    }

    // Follows the focus vertically, then applies the remaining screen shake offset.
    public final boolean updateCamera() {
        // The view keeps the focus 120 pixels below its top edge and never starts above 0.
        this.cameraY = this.focus.posY - 120;
        if (this.cameraY < 0) {
            this.cameraY = 0;
        }

        // mapHeight << 4 is the map height in pixels at 16 per tile, and the view is 320 pixels
        // tall. For example, mapHeight 40 gives 640, so cameraY stops at 320. Because this clamp
        // runs after the zero clamp, a map shorter than 320 pixels leaves cameraY negative.
        if (this.cameraY > (this.mapHeight << 4) - 320) {
            this.cameraY = (this.mapHeight << 4) - 320;
        }

        // While nextMapCode is 0 or more, each call takes one scrollTable entry of row fadeLevel
        // off both cameraY and player.scrollX, counting the index down to -1. The offset is
        // applied after the clamps, so it can push the view past the map edge. The method returns
        // false until the countdown ends.
        if (this.nextMapCode >= 0) {
            this.cameraY -= Draw.scrollTable[this.fadeLevel][this.nextMapCode];
            this.player.scrollX -= Draw.scrollTable[this.fadeLevel][this.nextMapCode];
            --this.nextMapCode;
            return false;
        } else {
            return true;
        }
    }
}
