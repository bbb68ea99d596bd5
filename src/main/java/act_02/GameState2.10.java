package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas whose run() is the main loop. Each frame it handles the current key code by
 * menuState (and by dialogState inside menuState 9), then runs updateState(), repaints, and paces
 * itself to about 50 ms per pass.
 */
public final class GameState2 extends Canvas implements Runnable {

    /**
     * Values 0 to 6 are used as the open game-menu entry. 5 means nothing is chosen, and 6 is the
     * confirm step reached through 4.
     */
    private byte frameDelay = 5; // 遊戲選單子狀態 (5=尚未選擇)

    /**
     * Static, so every instance shares it. Handlers below compare it with codes 1, 2, 4, 8, 16,
     * 4096 and 8192.
     */
    public static int sceneCounter; // 目前按下的按鍵代碼

    private int charIndex; // 文字/畫面展開進度

    public int act;

    private int cursorX2; // 主選單游標

    private int cursorIndex; // 游標索引位置

    private int cursorColumn; // 游標橫向位置

    static int[] scores = new int[]{
        0, 0, 0, 0, 0
    };

    private short dialogIndex; // 對話項目索引

    static short lastSceneId = -1;

    static short pendingAction = -1;

    short[] values;

    short[] coords;

    short mapWidth;

    private String currentText = null; // 當前對話文字內容

    /**
     * Restored into dialogState when any nonzero key arrives in menuState 16.
     */
    private byte saveSlot = 0; // 暫停前的 dialogState

    /**
     * Restored into menuState together with saveSlot when menuState 16 is left.
     */
    private byte difficulty = 0; // 暫停前的 menuState

    private byte actionPhase;

    static byte flagByte;

    byte[][] mapData;

    byte[] collisionMap;

    byte[] colData;

    byte[] speedBonus = new byte[4];

    public static byte currentPage = -1;

    private byte inputMode = -1; // 輸入模式

    byte dialogState;
    byte menuState;
    private boolean paused2 = false; // 設為 true 時結束主迴圈
    private boolean keyPending = true; // 需要處理一幀
    public boolean active = true; // 活動狀態 (用於閃爍)

    private boolean dirty;

    static boolean dataLoaded = false;

    boolean canEscape = false;

    boolean paused = false;

    private boolean hasSave2 = false;

    public Actor player; // 玩家實體
    public PlayerActor controller;
    Walker assetLoader = new Walker();
    Dialog dialog; // 對話框系統
    DataTables recordStore;
    Inventory background = null;
    /**
     * Fixed at 20 slots and never grown here.
     */
    Effect2[] effects = new Effect2[20];
    Image[] backgrounds = new Image[1]; // 背景圖片
    /**
     * The width of index 0 gates game-menu input in dialogState 7, so that image must be loaded
     * before the menu opens.
     */
    Image[] frameImages = new Image[9];
    private boolean isPlayingBgm;
    private boolean isFighting;
    private TicketGame hud;
    
    private int commandIndex;
    
    private byte shakeTimer;
    private byte scrollOffset;
    private byte questStage;
    private boolean dialogBusy;
    private boolean textDone;
    byte dialogMode; // 對話框模式
    private boolean confirmPending; // 確認等待狀態
    private byte fadeStep;
    private static byte cageIndex;
    private int elapsedTicks;
    private byte[][] pathTable;
    private byte[][] cageData;
    private static byte dialogKind;
    private static byte lastNode = 0;
    private static int subSceneIndex;
    private int[] levelStars;
    
    private byte blinkCounter;
    boolean blinking;
    static int[] itemCounts;
    static boolean[] armFlags;
    private static int armBarWidth;
    private static int armValue;
    private static int bossAttack;
    private static byte armPhase;
    private boolean bossReady;
    private static boolean dropFlag;
    static byte[] dialogResult;
    private int[][] damageTable;
    private int[] stageProgress;
    private int idleTicks;
    
    /**
     * Needs at least five elements: run() stamps indices 0 to 4 on every handled frame.
     */
    private long[] frameTimes2;

    /**
     * Loops until paused2 is set, then always calls destroyApp(true). Setting paused2 therefore
     * closes the application, not just the canvas. An InterruptedException from sleep also ends
     * the loop and reaches the same destroyApp call.
     */
    public final void run() {
        try {
            // paused2 is set only by the handlers for menuState 20 and 21, so those are the only
            // ordinary exits.
            while (!paused2) {
                long currentTime = System.currentTimeMillis();
                // Input and painting run only on a pending key or while active is true. While
                // blinking, active is false on most ticks, so those ticks only count and sleep.
                if (keyPending || active) {
                    // Timestamps are taken at the start, after input, after update, after paint,
                    // and at the end of the frame.
                    frameTimes2[0] = System.currentTimeMillis();
                    // 以 break input 離開時不呼叫 keyReleased(0)
                    input: {
                        // Each menuState reacts to its own key codes. Any other state, or an
                        // unlisted code, falls through to keyReleased(0) and the key is used up.
                        switch (menuState) {
                            // Codes 4096 and 8192 set musicOn to true or false. Only the true
                            // choice calls saveRecord, so a false choice is not written by this
                            // branch. Both reset idleTicks and switch to menu 19.
                            case 2:
                                switch (sceneCounter) {
                                    case 4096:
                                        DataTables.musicOn = true;
                                        DataTables.saveRecord();
                                        idleTicks = 0;
                                        switchMenu((byte) 19, (byte) 19);
                                        break;
                                    case 8192:
                                        DataTables.musicOn = false;
                                        idleTicks = 0;
                                        switchMenu((byte) 19, (byte) 19);
                                        break;
                                }
                                break;
                            case 3:
                                // While a confirmation is open, only 4096 (accept) and 8192
                                // (cancel) count. break input skips keyReleased(0) for this frame,
                                // whatever key arrived.
                                if (confirmPending) {
                                    switch (sceneCounter) {
                                        case 4096:
                                            hasSave2 = false;
                                            // hasSave2 is cleared before loadData and
                                            // resetGameState run, and the menu switches only after
                                            // both finish.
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
                                switch (sceneCounter) {
                                    case 4:
                                    case 8:
                                        // The bounds 0 and 6 match the seven entries handled under
                                        // codes 16 and 4096.
                                        moveCursor(0, 6, sceneCounter);
                                        break;
                                    case 16:
                                    case 4096:
                                        switch (cursorX2) {
                                            case 0:
                                                // When isReady() is true, entry 0 first opens the
                                                // confirmation (confirmPending), and the start
                                                // happens on a later 4096. Otherwise it starts at
                                                // once, using the same steps as the confirmed path.
                                                if (DataTables.isReady()) {
                                                    confirmPending = true;
                                                } else {
                                                    hasSave2 = false;
                                                    loadData();
                                                    resetGameState();
                                                    switchMenu((byte) 18, (byte) 16);
                                                }
                                                break;
                                            case 1:
                                                // hasSave2 becomes true only when isReady() holds,
                                                // but menu 4 opens either way.
                                                if (DataTables.isReady()) {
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
                            // Menus 4 and 17 only react to 8192, which returns to menu 3.
                            case 4:
                            case 17:
                                switch (sceneCounter) {
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 5:
                                switch (sceneCounter) {
                                    case 1:
                                    case 2:
                                        // cursorIndex is read right after moveCursor in the same
                                        // press. Position 0 calls stopMusic only while paused is
                                        // false, and position 1 calls playMusic only while paused
                                        // is true.
                                        moveCursor(0, 1, sceneCounter);
                                        switch (cursorIndex) {
                                            case 0:
                                                if (!paused) {
                                                    DataTables.stopMusic();
                                                }
                                                break;
                                            case 1:
                                                if (paused) {
                                                    DataTables.playMusic(true);
                                                }
                                                break;
                                        }
                                        break;
                                    case 8192:
                                        // 8192 leaves the sound menu without undoing a music
                                        // change made here.
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 6:
                            case 7:
                                // Menus 6 and 7 share the back key, but only menu 6 moves its
                                // cursor, within 0 to 2.
                                switch (sceneCounter) {
                                    case 4:
                                    case 8:
                                        if (menuState != 7) {
                                            moveCursor(0, 2, sceneCounter);
                                        }
                                        break;
                                    case 8192:
                                        switchMenu((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 8:
                                // 4096 goes to menu 21 and 8192 back to menu 3.
                                switch (sceneCounter) {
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
                                // copy, others read sceneCounter live, and those live reads see
                                // changes made earlier in the frame, such as sceneCounter = 0 in
                                // the game menu.
                                int savedSceneCounter = sceneCounter;
                                switch (dialogState) {
                                    case 0:
                                        // 4096 opens state 7. 8192 opens state 22 only once
                                        // assetLoader.loaded is set; otherwise it raises dropFlag,
                                        // and only the first time.
                                        switch (savedSceneCounter) {
                                            case 4096:
                                                setState((byte) 7);
                                                keyReleased(0);
                                                break;
                                            case 8192:
                                                System.out.println(new StringBuffer().append("perObj.havePet   ").append(player.havePet).toString());
                                                if (assetLoader.loaded) {
                                                    setState((byte) 22);
                                                    keyReleased(0);
                                                } else if (!dropFlag) {
                                                    dropFlag = true;
                                                }
                                                break;
                                        }
                                        // Player input is forwarded on every frame in dialogState
                                        // 0, after the checks above. Player state 18 uses
                                        // handleInput, and every other state passes the key code
                                        // to handleKeyAction.
                                        if (player.state == 18) {
                                            controller.handleInput();
                                        } else {
                                            controller.handleKeyAction(sceneCounter);
                                        }
                                        // When the controller has left currentPage at 0, break
                                        // input skips keyReleased(0) for this frame.
                                        if (currentPage == 0) {
                                            break input;
                                        }
                                        break;
                                    case 1:
                                        // In dialogState 1 only 8192 does anything: it opens the
                                        // main menu.
                                        if (savedSceneCounter == 8192) {
                                            openMainMenu();
                                        }
                                        break;
                                    case 2:
                                        switch (savedSceneCounter) {
                                            case 1:
                                            case 2:
                                                // Two entries, 0 and 1. Entry 0 resets the slots,
                                                // then sets slot 0's count to its maxCount, then
                                                // reloads scene (0, 15).
                                                moveCursor(0, 1, savedSceneCounter);
                                                break;
                                            case 16:
                                            case 4096:
                                                switch (cursorIndex) {
                                                    case 0:
                                                        resetSlots();
                                                        player.slots[0].count = player.slots[0].maxCount;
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
                                        // Paging is shared by dialogStates 3, 5 and 19. Codes 1, 2
                                        // and 16 all page forward.
                                        switch (savedSceneCounter) {
                                            case 1:
                                            case 2:
                                            case 16:
                                                try {
                                                    // Pages on while questStage + 1 < shakeTimer. With
                                                    // shakeTimer 3, two presses move questStage from 0
                                                    // to 1 and from 1 to 2. The third press finds 3 < 3
                                                    // false and takes the finish branch.
                                                    if (questStage + 2 - 1 < shakeTimer) {
                                                        questStage++;
                                                        scrollOffset++;
                                                        textDone = false;
                                                    } else {
                                                        textDone = true;
                                                        // Finishing also needs the whole text shown:
                                                        // charIndex must equal currentText.length(). A press
                                                        // before that only sets textDone. State 5 ends in
                                                        // state 4.
                                                        if (dialogState == 5 && charIndex == currentText.length() && textDone) {
                                                            dialogBusy = false;
                                                            dialogState = 4;
                                                        }
                                                        if (dialogState == 3 && charIndex == currentText.length() && textDone) {
                                                            // Runs only for dialogMode 6, stage above 2, and a
                                                            // stage different from commandIndex. When
                                                            // dialogIndex is one below stageTable[stage][1], it
                                                            // builds the stage's extra text from entry 125 +
                                                            // stage (stage 3 gives 128). Storing the stage in
                                                            // commandIndex keeps this to once per stage.
                                                            if (commandIndex != Inventory.currentStage() && dialogMode == 6) {
                                                                if (Inventory.currentStage() > 2 && dialogIndex == Inventory.stageTable[Inventory.currentStage()][1] - 1) {
                                                                    System.out.println("\u53ef\u770b\u770b\u770b\u770bkkkkkkkkkkkk");
                                                                    dialog = new Dialog(Dialog.wrap(loadText(125 + Inventory.currentStage()), Font.getFont(0, 0, 8), Dialog.CENTER), this);
                                                                    commandIndex = Inventory.currentStage();
                                                                }
                                                            }
                                                            // At dialogIndex 2, 4, 5 or 7, or in any other
                                                            // dialogMode, the dialog only stops being busy.
                                                            // dialogState and dialogIndex are left unchanged.
                                                            if (dialogMode == 6 && dialogIndex != 7 && dialogIndex != 2 && dialogIndex != 4 && dialogIndex != 5) {
                                                                dialogIndex++;
                                                                // For a complete stage, entries run up to
                                                                // stageTable[stage][3]. At that limit the next stage
                                                                // is set and play returns to dialogState 0.
                                                                if (background.isComplete(Inventory.currentStage())) {
                                                                    if (dialogIndex >= Inventory.stageTable[Inventory.currentStage()][3]) {
                                                                        background.setStage(Inventory.currentStage() + 1);
                                                                        dialogBusy = false;
                                                                        dialogState = 0;
                                                                    } else {
                                                                        showDialog(dialogIndex);
                                                                    }
                                                                } else if (background.isPartial(Inventory.currentStage())) {
                                                                    if (dialogIndex >= Inventory.stageTable[Inventory.currentStage()][1]) {
                                                                        dialogBusy = false;
                                                                        dialogState = 0;
                                                                        dialogResult[0] = 2;
                                                                    } else {
                                                                        showDialog(dialogIndex);
                                                                    }
                                                                }
                                                            } else {
                                                                dialogBusy = false;
                                                            }
                                                        }
                                                        // State 19 ends in state 16 under the same full-text
                                                        // condition.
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
                                            // The game menu takes keys only once charIndex reaches
                                            // the width of frameImages[0] minus 8. With a width of
                                            // 176 that is 168.
                                            if (charIndex >= frameImages[0].getWidth() - 8) {
                                                // Top-level keys count only while no flag is set and
                                                // frameDelay is neither 1 nor 2. Codes 8 and 4 set
                                                // isFighting or isPlayingBgm, and each resets
                                                // cursorIndex to 0. Code 8192 plays sound 7, clears
                                                // the selection to 5 and returns to state 0.
                                                if (!isPlayingBgm && !isFighting) {
                                                    if (frameDelay != 1 && frameDelay != 2) {
                                                        if (savedSceneCounter == 8) {
                                                            cursorIndex = 0;
                                                            isFighting = true;
                                                            moveCursor(0, 3, 4);
                                                        } else if (savedSceneCounter == 4) {
                                                            cursorIndex = 0;
                                                            isPlayingBgm = true;
                                                            moveCursor(0, 3, 8);
                                                        } else if (savedSceneCounter == 8192) {
                                                            DataTables.playSound(7, false);
                                                            cursorIndex = 0;
                                                            frameDelay = 5;
                                                            setState((byte) 0);
                                                        }
                                                    }
                                                    // Maps cursorX2 to the handler: 0→0, 1→3, 2 and 4→7,
                                                    // 3→5. Other values keep the previous actionPhase.
                                                    // Phase 5 has no case below, so that entry takes no
                                                    // keys here.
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
                                                        // Only with no entry chosen (5) do codes 1 and 2
                                                        // move the cursor, within 0 to 4.
                                                        if (frameDelay == 5 && frameDelay != 2 && frameDelay != 6) {
                                                            switch (sceneCounter) {
                                                                case 1:
                                                                    moveCursor(0, 4, 1);
                                                                    break;
                                                                case 2:
                                                                    moveCursor(0, 4, 2);
                                                                    break;
                                                                case 16:
                                                                case 4096:
                                                                    // Confirming copies cursorIndex into frameDelay.
                                                                    // Clearing sceneCounter matters because the switch
                                                                    // below runs in the same frame and would otherwise
                                                                    // take this key as the opened entry's first input.
                                                                    frameDelay = (byte) cursorIndex;
                                                                    sceneCounter = 0;
                                                                    break;
                                                            }
                                                        }
                                                        switch (frameDelay) {
                                                            // Entry 0 acts on the frame it is chosen: it plays
                                                            // sound 7, clears the choice and returns to state 0.
                                                            case 0:
                                                                DataTables.playSound(7, false);
                                                                frameDelay = 5;
                                                                setState((byte) 0);
                                                                break;
                                                            case 1:
                                                                frameDelay = 1;
                                                                // Entry 1 is the same music toggle as menu 5. 8192
                                                                // resets the cursor and clears the choice to 5.
                                                                switch (sceneCounter) {
                                                                    case 1:
                                                                    case 2:
                                                                        moveCursor(0, 1, sceneCounter);
                                                                        switch (cursorIndex) {
                                                                            case 0:
                                                                                if (!paused) {
                                                                                    DataTables.stopMusic();
                                                                                }
                                                                                break;
                                                                            case 1:
                                                                                if (paused) {
                                                                                    DataTables.playMusic(true);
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
                                                                switch (sceneCounter) {
                                                                    case 4:
                                                                    case 8:
                                                                        switch (sceneCounter) {
                                                                            case 1:
                                                                                cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 0;
                                                                                break;
                                                                            case 2:
                                                                                cursorIndex = cursorIndex < 2 ? cursorIndex + 1 : 2;
                                                                                break;
                                                                            case 4:
                                                                                cursorColumn = cursorColumn > 0 ? cursorColumn - 1 : 2;
                                                                                break;
                                                                            case 8:
                                                                                cursorColumn = cursorColumn < 2 ? cursorColumn + 1 : 0;
                                                                                break;
                                                                        }
                                                                        break;
                                                                    case 8192:
                                                                        // 8192 closes entry 2 the same way.
                                                                        resetCursor(0, 1);
                                                                        frameDelay = 5;
                                                                        break;
                                                                }
                                                                break;
                                                            // Entry 3 also acts at once: it sets page 0 and
                                                            // reloads scene (0, 15).
                                                            case 3:
                                                                currentPage = 0;
                                                                loadScene((byte) 0, (byte) 15);
                                                                frameDelay = 5;
                                                                break;
                                                            case 4:
                                                                // Entry 4 does nothing by itself. It moves to 6,
                                                                // which waits for a later key.
                                                                frameDelay = 6;
                                                                break;
                                                            case 6:
                                                                // 16 or 4096 clears the pet, sets flags 6 and 3 and
                                                                // level 4, and returns to menu 3. frameDelay is
                                                                // cleared before the switch so the next visit opens
                                                                // with nothing chosen. 8192 only closes.
                                                                switch (sceneCounter) {
                                                                    case 16:
                                                                    case 4096:
                                                                        recordStore.clearPet();
                                                                        recordStore.setFlag(6, true);
                                                                        recordStore.setFlag(3, true);
                                                                        frameDelay = 5;
                                                                        recordStore.setLevel(4);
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
                                                        switch (sceneCounter) {
                                                            case 1:
                                                            case 2:
                                                                // Phase 3 moves the cursor within 0 to 5.
                                                                moveCursor(0, 5, savedSceneCounter);
                                                                break;
                                                        }
                                                        break;
                                                    case 7:
                                                        // While code 16 is held, each frame calls add(10) on
                                                        // slot 5 and adds 10 to stageProgress for the cursor
                                                        // row. This happens only while slot 5's count is
                                                        // positive, progress is below the threshold
                                                        // damageTable[row][level], and the level is under 4.
                                                        if (isKeyHeld(16)) {
                                                            if (player.slots[5].count > 0 && stageProgress[cursorIndex] < damageTable[cursorIndex][levelStars[cursorIndex]] && levelStars[cursorIndex] < 4) {
                                                                player.slots[5].add(10);
                                                                stageProgress[cursorIndex] += 10;
                                                            }
                                                            // The level rises only on an exact match. With a
                                                            // threshold of 30, three held frames reach 30, the
                                                            // level goes up by one (capped at 4), and progress
                                                            // returns to 0. damageTable rows need at least five
                                                            // columns, because the level indexes them up to 4.
                                                            if (stageProgress[cursorIndex] == damageTable[cursorIndex][levelStars[cursorIndex]]) {
                                                                if (levelStars[cursorIndex] < 4) {
                                                                    levelStars[cursorIndex]++;
                                                                } else {
                                                                    levelStars[cursorIndex] = 4;
                                                                }
                                                                stageProgress[cursorIndex] = 0;
                                                            }
                                                        }
                                                        switch (sceneCounter) {
                                                            case 1:
                                                            case 2:
                                                                // Phase 7 moves the cursor within 0 to 2.
                                                                moveCursor(0, 2, savedSceneCounter);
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
                                        checkTrigger();
                                        break;
                                    case 14:
                                        // The HUD gets the live sceneCounter, not the copy.
                                        hud.handleKey(sceneCounter);
                                        break;
                                    case 16:
                                        // 8192 returns to page 0 and plays sound 16. It turns
                                        // assetLoader off and clears loaded before reloading scene
                                        // (0, 15). Any other key is simply released.
                                        if (savedSceneCounter == 8192) {
                                            currentPage = 0;
                                            DataTables.playSound(16, false);
                                            if (assetLoader != null && assetLoader.enabled) {
                                                assetLoader.enabled = false;
                                            }
                                            assetLoader.loaded = false;
                                            loadScene((byte) 0, (byte) 15);
                                        }
                                        keyReleased(0);
                                        break;
                                    case 18:
                                        // i marks how far the handler got, so the exception log
                                        // shows the step that threw.
                                        int i = 0;
                                        try {
                                            i = 1;
                                            switch (dialogKind) {
                                                case 0:
                                                    switch (savedSceneCounter) {
                                                        case 1:
                                                            i = 2;
                                                            fadeStep = 0;
                                                            elapsedTicks = 0;
                                                            // Codes 1, 2, 4 and 8 read columns 0, 1, 2 and 3 of
                                                            // pathTable's row for lastNode. The result is stored
                                                            // in both lastNode and cageIndex before the -1
                                                            // check, so -1 is kept in lastNode as well.
                                                            lastNode = cageIndex = pathTable[lastNode][elapsedTicks];
                                                            if (cageIndex != -1) {
                                                                // In a special scene, currentPage comes from
                                                                // cageData column 1 and subSceneIndex from column 0.
                                                                // Otherwise currentPage comes from column 0.
                                                                if (isSpecialScene()) {
                                                                    currentPage = cageData[cageIndex][1];
                                                                    subSceneIndex = cageData[cageIndex][0];
                                                                } else {
                                                                    currentPage = cageData[cageIndex][0];
                                                                }
                                                                // While dirty is false, page 1 is always shown as
                                                                // page 2.
                                                                if (!dirty && currentPage == 1) {
                                                                    currentPage = 2;
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            try {
                                                                fadeStep = 0;
                                                                elapsedTicks = 1;
                                                                lastNode = cageIndex = pathTable[lastNode][elapsedTicks];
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
                                                            elapsedTicks = 2;
                                                            i = 3;
                                                            lastNode = cageIndex = pathTable[lastNode][elapsedTicks];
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
                                                            elapsedTicks = 3;
                                                            i = 4;
                                                            lastNode = cageIndex = pathTable[lastNode][elapsedTicks];
                                                            i = 5;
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
                                                            // Page 0 is always entered. Any other page is
                                                            // entered only when its group is unlocked; special
                                                            // scenes test the group of subSceneIndex. A locked
                                                            // choice only raises bossReady, and only the first
                                                            // time.
                                                            switch (currentPage) {
                                                                case 0:
                                                                    clearImageCache();
                                                                    inputMode = 0;
                                                                    recordStore.setFlag(18, false);
                                                                    loadScene((byte) 0, (byte) 15);
                                                                    break;
                                                                default:
                                                                    if (isSpecialScene()) {
                                                                        if (isUnlocked(findGroup(subSceneIndex))) {
                                                                            // On entry, page 1 becomes 2 whatever dirty is.
                                                                            // Slots and the image cache are cleared and flag 18
                                                                            // is reset, and loadScene runs last.
                                                                            if (currentPage == 1) {
                                                                                currentPage = 2;
                                                                            }
                                                                            resetSlots();
                                                                            clearImageCache();
                                                                            inputMode = 0;
                                                                            recordStore.setFlag(18, false);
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
                                                                        inputMode = 0;
                                                                        recordStore.setFlag(18, false);
                                                                        loadScene((byte) 0, (byte) 15);

                                                                    } else if (!bossReady) {
                                                                        bossReady = true;
                                                                    }
                                                                    break;
                                                            }
                                                            break;
                                                        case 8192:
                                                            // 8192 on the map opens dialogKind 1. There, 16 or
                                                            // 4096 sets level 4 and flag 3 and goes to menu 3,
                                                            // and 8192 returns to the map.
                                                            dialogKind = 1;
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (savedSceneCounter) {
                                                        case 16:
                                                        case 4096:
                                                            recordStore.setLevel(4);
                                                            recordStore.setFlag(3, true);
                                                            switchMenu((byte) 18, (byte) 3);
                                                            break;
                                                        case 8192:
                                                            dialogKind = 0;
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    // Both answers enter a scene: 16 or 4096 picks page
                                                    // 1, and 8192 picks page 2.
                                                    switch (savedSceneCounter) {
                                                        case 16:
                                                        case 4096:
                                                            currentPage = 1;
                                                            resetSlots();
                                                            clearImageCache();
                                                            inputMode = 0;
                                                            recordStore.setFlag(18, false);
                                                            loadScene((byte) 0, (byte) 15);
                                                            break;
                                                        case 8192:
                                                            currentPage = 2;
                                                            resetSlots(); // 清空背包
                                                            clearImageCache();
                                                            inputMode = 0;
                                                            recordStore.setFlag(18, false);
                                                            loadScene((byte) 0, (byte) 15);

                                                            break;
                                                    }
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("ex1  ").append(e).append(",debug = ").append(i).toString());
                                        }
                                        break;
                                    case 20:
                                        // armPhase 0: while 16 is held, each frame moves
                                        // bossAttack from slot 6 into itemCounts[0]. This needs
                                        // slot 6's count above 0 and bonusCounts[0] under 6. With
                                        // bossAttack 5 and a count of 20, four frames empty it.
                                        switch (armPhase) {
                                            case 0:
                                                if (isKeyHeld(16) && player.slots[6].count > 0 && PlayerActor.bonusCounts[0] < 6) {
                                                    itemCounts[0] += bossAttack;
                                                    player.slots[6].add(-bossAttack);
                                                }
                                                switch (savedSceneCounter) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        // A second 16 goes to phase 2 only once armFlags[0]
                                                        // is set.
                                                        if (armFlags[0]) {
                                                            armPhase = 2;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (savedSceneCounter) {
                                                    case 8192:
                                                        setState((byte) 0);
                                                        break;
                                                    case 16:
                                                        // Phase 1: 16 resets the amount and the bar and goes
                                                        // back to phase 0 while bonusCounts[0] is still
                                                        // below 6. Otherwise it marks armFlags[0] and goes
                                                        // to phase 2. 8192 leaves to state 0 in phases 0 and
                                                        // 1, but not in phase 2.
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
                                                switch (savedSceneCounter) {
                                                    case 16:
                                                        armPhase = 0;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 21:
                                        // Same flow as state 20, using itemCounts[3], armFlags[3]
                                        // and armValue, with comboHits[0] under 10 as the limit.
                                        switch (armPhase) {
                                            case 0:
                                                if (isKeyHeld(16) && player.slots[6].count > 0 && PlayerActor.comboHits[0] < 10) {
                                                    itemCounts[3] += bossAttack;
                                                    player.slots[6].add(-bossAttack);
                                                }
                                                switch (savedSceneCounter) {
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
                                                switch (savedSceneCounter) {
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
                                                switch (savedSceneCounter) {
                                                    case 16:
                                                        armPhase = 0;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 22:
                                        handleCombatKey(sceneCounter);
                                        break;
                                }
                                break;
                            }
                            case 16:
                                // Any nonzero key ends the pause and restores both saved states.
                                // stopMusic is called only while paused is true.
                                if (sceneCounter != 0) {
                                    if (paused) {
                                        DataTables.stopMusic();
                                    }
                                    dialogState = saveSlot;
                                    menuState = difficulty;
                                }
                                break;
                            case 20:
                                switch (sceneCounter) {
                                    case 4096:
                                        try {
                                            // paused2 is set before platformRequest, so the loop
                                            // ends after this frame even if the request throws.
                                            paused2 = true;
                                            if (paused) {
                                                DataTables.playMusic(true);
                                            }
                                            MIDlet midlet = Twin.midlet;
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
                                // Both 4096 and 8192 end the loop. Only 4096 also calls
                                // platformRequest.
                                switch (sceneCounter) {
                                    case 4096:
                                        try {
                                            paused2 = true;
                                            if (paused) {
                                                DataTables.playMusic(true);
                                            }
                                            MIDlet midlet = Twin.midlet;
                                            midlet.platformRequest("\n\nhttp://wap.portal.example/?from=game");
                                            paused2 = true;
                                            if (paused) {
                                                DataTables.playMusic(true);
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("MENU_MANY_GAME-input-e").append(e).toString());
                                        }
                                        break;
                                    case 8192:
                                        paused2 = true;
                                        if (paused) {
                                            DataTables.playMusic(true);
                                        }
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Reached by every branch except those leaving through break input.
                        keyReleased(0);
                    }
                    frameTimes2[1] = System.currentTimeMillis();
                    updateState();
                    frameTimes2[2] = System.currentTimeMillis();
                    repaint();
                    serviceRepaints();
                    frameTimes2[3] = System.currentTimeMillis();
                    Thread.yield();
                    // Cleared only after painting. Later frames then run only while active is
                    // true, until a new key arrives.
                    keyPending = false;
                    frameTimes2[4] = System.currentTimeMillis();
                }
                if (blinking) {
                    // blinkCounter cycles through 0 to 15. active is true at 0, 3, 6, 9, 12 and
                    // 15, so 6 of every 16 ticks, with 15 and 0 back to back.
                    if (blinkCounter >= 15) {
                        blinkCounter = 0;
                    } else {
                        blinkCounter++;
                    }
                    if (blinkCounter % 3 == 0) {
                        active = true;
                    } else {
                        active = false;
                    }
                }
                // This is the time already spent in this pass. A 30 ms pass sleeps 20 ms, which
                // holds about 20 passes a second. A pass of 50 ms or more still sleeps 1 ms so
                // other threads can run.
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

        // Runs whenever the loop ends, whether paused2 was set or the thread was interrupted.
        Twin.midlet.destroyApp(true);
    }

}
