/*
 * Runs a three-reel ticket slot minigame. init cuts six symbol frames and derives the play count
 * from ticket stat 16, at two plays per ticket. handleKey starts a spin, then stops the reels one
 * press at a time, and update scrolls each reel through full-speed, slower and decelerating phases
 * until it rests. For each stop press, handleKey picks the reel's target symbol and startReel
 * splits the distance to it into the step counters that update consumes; when no reel has steps
 * left, update ends the spin and pays the winKind prize once. The reel arrays are created in init,
 * so init must run before paint, handleKey or update.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏ticket类
 */
public final class TicketGame {
    // ==================== 对外暴露的静态字段 ====================
    static short smallGameNum;
    /**
     * Plays used so far. smallGameNum = stat16 * 2 - useSmallGameNum and showGameTicket = stat16 -
     * useSmallGameNum / 2, so a stat of 3 with 3 plays used gives 3 plays left and 2 tickets
     * shown.
     */
    static short useSmallGameNum;
    /**
     * Read here but not filled by this class: index 0 is the symbol strip, 1 the half frame that
     * paint mirrors, 2 and 3 animated sheets, 5 the result panel and 7 the ticket icon.
     */
    static Image[] images = new Image[8];

    // ==================== 私有常量 ====================
    private static final int[] reelSymbols = {0, 1, 2, 3, 4, 5};
    /**
     * Six symbols; every index into the reel strip is taken modulo this count.
     */
    private static final int symbolCount = reelSymbols.length;
    /**
     * Pixels per update tick at full speed for reels 0, 1 and 2; startReel derives each reel's
     * deceleration length from this value, so changing it changes the stop distance.
     */
    private static final int[] reelSpeeds = {8, 9, 7};  // 每个轮盘的滚动速度

    // 奖励类型常量
    private static final int WIN_COINS_7 = 0;
    /**
     * Values 0 to 5 double as symbol indices: three of symbol k set winKind to k, which selects
     * prizeTable row k in update.
     */
    private static final int WIN_COINS_8 = 1;
    private static final int WIN_COINS_9 = 2;
    private static final int WIN_COINS_10 = 3;
    private static final int WIN_EXTRA_TICKET = 4;  // 额外门票
    private static final int WIN_WRONG_10 = 5;
    /**
     * Set when the symbols differ; no case in update matches it, and paint's highlight band for it
     * sits at y = 6 * 25 + 34 = 184.
     */
    private static final int WIN_NONE = 6;          // 无奖励

    // ==================== 私有字段 ====================
    // 门票卡片相关
    private Image[] ticketCardFrames = new Image[7];
    /**
     * Taken from the first cut frame, 28 by 32 pixels as cut in init.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * One full trip round the strip, symbolCount * imageHeight, 192 with 32-pixel frames; reel
     * offsets wrap at this value.
     */
    private int reelHeightPx;  // 轮盘高度（像素）

    // 轮盘状态
    private boolean[] reelStopped;           // 每个轮盘是否已停止
    /**
     * Scroll position in pixels, kept in 0 to reelHeightPx - 1 by advanceReel; symbol k comes to
     * rest at offset k * imageHeight.
     */
    private int[] reelOffset;          // 当前滚动偏移量
    /**
     * Ticks left at full speed before the slow phase.
     */
    private int[] reelPendingSteps;   // 待处理步数
    /**
     * Ticks at speed - 1 that startReel uses to make the travelled distance come out exact.
     */
    private int[] reelSlowSteps;      // 慢速步数
    /**
     * Countdown for the decelerating tail, whose speed is ceil(remaining / 4).
     */
    private int[] reelFinalSteps;     // 最终步数

    // 轮盘控制标记
    private static boolean[] reelHasStarted;         // 每个轮盘是否已开始
    /**
     * True from the start of a spin until the press that stops this reel; while true the reel
     * spins at full speed with no limit.
     */
    private boolean[] reelStartPending;      // 每个轮盘是否未开始
    /**
     * Recomputed on each update tick while spinning; false as soon as any reel still moved.
     */
    private boolean allReelsStopped;             // 是否所有轮盘都停止了

    // 游戏结果
    private static int[] resultSymbols;  // 每个轮盘的结果
    /**
     * 0 to 5 for three of that symbol, otherwise WIN_NONE.
     */
    private static int winKind;                     // 最终结果

    // 游戏状态
    private volatile boolean spinning = false;  // 是否正在滚动
    /**
     * Set by the third stop press, before the reels rest; paint shows the result only once
     * allReelsStopped is also true, and the next fire press clears it.
     */
    private boolean resultReady;            // 结果是否准备好
    /**
     * Once set, fire presses no longer start spins; only init clears it.
     */
    private boolean ticketUsed;              // 入场门票是否已经用完

    /**
     * Which reel the next fire press stops, 0 to 2; from 3 on presses are ignored.
     */
    private int spinStep;                        // 当前滚动step
    private GameState2 screen;                    // 屏幕引用

    // 奖励配置：[属性索引, 奖励值]
    private static byte[][] prizeTable = {
            {7, 1},
            {0, 5},
            {3, 2},
            {4, 2},
            {16, 5},     // WIN_EXTRA_TICKET: 门票+5
            {18, 1}
    };

    /**
     * 构造函数
     */
    public TicketGame(GameState2 screen) {
        // Only the screen is kept; arrays and images are set up in init.
        boolean[] beStop = {false, false, false};
        this.screen = screen;
    }

    /**
     * 初始化游戏
     */
    public final void init() {
        // 初始化数组
        reelStopped = new boolean[3];
        // New arrays on each init drop any spin in progress; reelHasStarted and resultSymbols are
        // static, so all instances share them.
        reelOffset = new int[3];
        reelPendingSteps = new int[3];
        reelSlowSteps = new int[3];
        reelFinalSteps = new int[3];
        reelHasStarted = new boolean[3];
        reelStartPending = new boolean[3];
        resultSymbols = new int[3];

        // 重置状态
        resultReady = false;
        spinning = false;
        spinStep = 0;

        // 加载图片
        ticketCardFrames[0] = Image.createImage(images[0], 0, 0, 28, 32, 0);
        // Frame k is the 28 by 32 slice at x = 28 * k of images[0].
        ticketCardFrames[1] = Image.createImage(images[0], 28, 0, 28, 32, 0);
        ticketCardFrames[2] = Image.createImage(images[0], 56, 0, 28, 32, 0);
        ticketCardFrames[3] = Image.createImage(images[0], 84, 0, 28, 32, 0);
        ticketCardFrames[4] = Image.createImage(images[0], 112, 0, 28, 32, 0);
        ticketCardFrames[5] = Image.createImage(images[0], 140, 0, 28, 32, 0);

        imageWidth = ticketCardFrames[0].getWidth();
        imageHeight = ticketCardFrames[0].getHeight();
        reelHeightPx = reelSymbols.length * imageHeight;

        // 初始化票券
        ticketUsed = false;
        // Each ticket in stat 16 counts as two plays, less those already used.
        smallGameNum = (short) ((screen.player.stats[16].value << 1) - useSmallGameNum);
        showGameTicket = (short) (screen.player.stats[16].value - useSmallGameNum / 2);
        System.out.println("---------------->smallGameNum=  " + smallGameNum + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + screen.player.stats[16].value + ",useSmallGameNum =" + useSmallGameNum + ".showGameTicket= " + showGameTicket);
    }

    // 显示的剩余游戏票数
    private static short showGameTicket;

    /**
     * 绘制游戏画面
     */
    public final void paint(Graphics g) {
        // 计算绘制位置
        int startX = (240 - (images[1].getWidth() << 1)) / 2;
        // startX centres images[1] plus its mirrored copy, together twice its width, on the
        // 240-pixel screen.
        int startY = 40;
        g.setClip(0, 0, 240, 320);
        // 绘制游戏窗口
        int windowWidth = imageWidth * 3 + 32;
        // With 28 by 32 frames: windowWidth 116, windowHeight 132 (under the 202 cap), totalWidth
        // 184, totalHeight 200, so frameX 28, frameY 36, windowX 62, windowY 70 and middleRowY
        // 104.
        int maxHeight = 236 - imageHeight - 2;
        int windowHeight = imageHeight * 3 + 32 + 4;
        if (windowHeight > maxHeight) {
            windowHeight = maxHeight;
        }
        int outerWidth = windowWidth + 36;
        int totalWidth = outerWidth + 32;
        int totalHeight = windowHeight + 36 + 32;
        int frameX = (240 - totalWidth) / 2;
        int frameY = (320 - totalHeight - 16 - imageHeight) / 2;
        int buttonY = frameY + totalHeight + 16;
        int windowX = frameX + 16 + 18;
        int windowY = frameY +16 + 18;
        int middleRowY = windowY - (imageHeight - windowHeight / 2);
        // 滚动裁剪区域
        g.setClip(windowX, windowY , windowWidth, windowHeight);
        g.setColor(0, 0, 0);
        g.fillRect(windowX, windowY , windowWidth, windowHeight);
        // 绘制三个轮盘
        for (int reelIndex = 0; reelIndex < 3; reelIndex++) {
            // Adding half a frame makes the symbol switch at mid-frame: offset 0 gives actualY 16,
            // so symbol 0 is drawn at y = 104 + 16 = 120, and from offset 16 symbol 1 takes over
            // at y = 104.
            int actualY = reelOffset[reelIndex] + imageHeight / 2;
            // Reels sit imageWidth + 16 apart, matching the two 16-pixel gaps counted in
            // windowWidth.
            int x = windowX + reelIndex * (imageWidth + 16);
            int symbolIndex = (actualY / imageHeight) % symbolCount;
            int y = middleRowY + (actualY % imageHeight);

            // 绘制中间图片
            g.drawImage(ticketCardFrames[reelSymbols[symbolIndex]], x, y, 20);

            // 绘制前一张
            int preIndex = (symbolIndex + 1) % reelSymbols.length;
            // The next index is drawn above with an 18-pixel gap, so as the offset grows frames
            // move down and the one above slides into the middle.
            int preImgY = y - imageHeight - 18;
            g.drawImage(ticketCardFrames[reelSymbols[preIndex]], x, preImgY, 20);

            // 绘制后一张
            int postIndex = (symbolIndex + reelSymbols.length - 1) % reelSymbols.length;
            // Adding the length before the modulo keeps the previous index non-negative; that
            // symbol goes below.
            int postImgY = y + imageHeight + 18;
            g.drawImage(ticketCardFrames[reelSymbols[postIndex]], x, postImgY, 20);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(images[1], startX, startY, 20);
        // Anchor 20 is TOP|LEFT in MIDP Graphics and transform 2 is TRANS_MIRROR, so the right
        // half is images[1] flipped.
        g.drawRegion(images[1], 0, 0, images[1].getWidth(), images[1].getHeight(), 2, startX + images[1].getWidth(), startY, 20);
        // 绘制游戏按钮
        Draw.drawFrame(g, 102, buttonY, Draw.imageWidth(images[3]) / 6, Draw.imageHeight(images[3]), Draw.cycle(1, 0), images[3]);

        // 绘制轮盘数字
        for (int i = 0; i < 3; i++) {
            // Three animated frames from images[2], 44 pixels apart.
            Draw.drawFrame(g, 58 + i * 44, 117, Draw.imageWidth(images[2]) / 5, Draw.imageHeight(images[2]), Draw.cycle(0, 3), images[2]);
        }
        // 绘制游戏票数
        Draw.drawNumber(g, screen.images[2], 120, 215, screen.images[2].getWidth() / 10, screen.images[2].getHeight(), smallGameNum, 1);

        //显示持有/剩余的门票
        g.drawImage(screen.tileImages[75], 85, 40, 20);
        // showGameTicket is drawn beside the ticket icon; smallGameNum, the plays left, was drawn
        // at x 120, y 215.
        g.drawImage(images[7], 123, 47, 20);
        Draw.drawNumber(g, screen.images[2], 141, 46, screen.images[2].getWidth() / 10, screen.images[2].getHeight(), showGameTicket, 2);
        // 绘制结果
        if (resultReady && allReelsStopped) {
            // The result overlay blacks out y 27 to 216, marks the prize row with a 26-pixel band
            // at winKind * 25 + 34, and centres images[5] (anchor 3, HCENTER|VCENTER) 40 pixels
            // above screen centre.
            Draw.resetClip(g);
            g.setColor(0);
            g.fillRect(0, 27, 240, 190);
            Draw.resetClip(g);
            g.setColor(38399);
            g.fillRect(0, winKind * 25 + 34, 240, 26);
            Draw.resetClip(g);
            g.drawImage(images[5], screen.getWidth() / 2, screen.getHeight() / 2 - 40, 3);
        }
        // 绘制门票用完画面
        if (ticketUsed) {
            Draw.resetClip(g);
            // Anchor 17 is TOP|HCENTER.
            g.drawImage(screen.backgrounds[0], screen.getWidth() / 2, screen.getHeight() / 2, 17);
            g.setColor(0xFFFFFF);
            g.drawString("你的游戏票已经用光！", screen.getWidth() / 2, screen.getHeight() / 2 + 8, 17);
        }
    }

    /**
     * 处理按键事件
     */
    public final void handleKey(int key) {
        // Key 16 has three roles: stop the next reel while spinning, dismiss a shown result, or
        // start a spin; 8192 leaves the minigame.
        switch (key) {
            case 16:  // 确定键
                if (spinning) {
                    // 滚动中，按键停止轮盘
                    if (spinStep > 2) {
                        // All three reels already have targets; presses do nothing until update
                        // ends the spin.
                        return;
                    }
                    // Keeps a repeated press from choosing a new target for a reel already
                    // stopping.
                    if (!reelHasStarted[spinStep]) {
                        reelHasStarted[spinStep] = true;
                        int symbol = 0;

                        switch (spinStep) {
                            case 0:
                                // 第一个轮盘：随机停止位置
                                symbol = Draw.randomIndex(6);
                                // The target offset is symbol * imageHeight; startReel adds whole
                                // trips round the strip until the deceleration fits.
                                resultSymbols[0] = symbol;
                                startReel(0, symbol * imageHeight);
                                reelStartPending[0] = false;
                                break;

                            case 1:
                                // 第二个轮盘：基于第一个轮盘结果
                                symbol = Draw.randomNear(resultSymbols[0], 5);
                                // Reels 1 and 2 take their symbol from Draw.randomNear applied to
                                // the previous reel's symbol, so each outcome depends on the one
                                // before.
                                resultSymbols[1] = symbol;
                                startReel(1, symbol * imageHeight);
                                reelStartPending[1] = false;
                                break;

                            case 2:
                                // 第三个轮盘：基于第二个轮盘结果
                                symbol = Draw.randomNear(resultSymbols[1], 5);
                                resultSymbols[2] = symbol;
                                startReel(2, symbol * imageHeight);
                                reelStartPending[2] = false;
                                break;

                            default:
                                break;
                        }

                        // 检查是否所有轮盘都已开始
                        if (reelHasStarted[2]) {
                            // 判断是否中奖
                            if (resultSymbols[0] == resultSymbols[1] &&
                                    resultSymbols[1] == resultSymbols[2]) {
                                // The result is fixed on the third press while reels still move;
                                // update pays it only once all reels rest.
                                winKind = resultSymbols[0];
                                resultReady = true;
                            } else {
                                winKind = WIN_NONE;
                                resultReady = true;
                            }
                        }
                        // Reaching 3 blocks further stop presses for this spin.
                        spinStep++;
                    }
                } else if (resultReady) {
                    // 结果已显示，点击继续
                    resultReady = false;
                } else {
                    // With no plays left, stat 16 ends at 0, the used count resets, and ticketUsed
                    // blocks spins and shows the out-of-tickets message.
                    if (smallGameNum <= 0) {
                        if (screen.player.stats[16].value > 0) {
                            screen.player.stats[16].value--;
                        }
                        screen.player.stats[16].value = 0;
                        ticketUsed = true;
                        useSmallGameNum = 0;
                    }
                    // 开始游戏
                    if (!ticketUsed) {
                        // A spin costs one play; showGameTicket drops only every second play
                        // because useSmallGameNum / 2 is integer division.
                        smallGameNum--;
                        useSmallGameNum++;
                        showGameTicket = (short) (screen.player.stats[16].value - useSmallGameNum / 2);
                        spinStep = 0;
                        spinning = true;
                        // Every reel becomes pending, so update spins all three at full speed
                        // until each is stopped by a press.
                        for (int i = 0; i < reelHasStarted.length; i++) {
                            reelHasStarted[i] = false;
                            reelStartPending[i] = true;
                        }
                        for (int i = 0; i < resultSymbols.length; i++) {
                            resultSymbols[i] = 0;
                        }
                    }

                }
                break;

            case 8192:  // 返回键
                // Clears the reel stop flags, loads image set 14 and puts the screen back in state
                // 0.
                reelStopped[0] = false;
                reelStopped[1] = false;
                reelStopped[2] = false;
                DataTables.loadImageSet(14, false);
                screen.setState((byte) 0);

                break;
        }
    }

    /**
     * 更新滚动状态
     */
    public final void update() {
        // Runs once per game tick and does nothing between spins.
        if (spinning) {
            // Assumed true and cleared by any reel that still moves this tick.
            allReelsStopped = true;

            // 更新每个轮盘
            for (int i = 0; i < 3; i++) {
                if (reelStopped[i]) {
                    continue;
                }
                if (reelStartPending[i]) {
                    allReelsStopped = false;
                    advanceReel(i, reelSpeeds[i]);
                } else if (reelPendingSteps[i] > 0) {
                    // Each phase advances and then counts down: pendingSteps ticks at speed, then
                    // slowSteps at speed - 1, then finalSteps decelerating.
                    allReelsStopped = false;
                    advanceReel(i, reelSpeeds[i]);
                    reelPendingSteps[i]--;
                } else if (reelSlowSteps[i] > 0) {
                    allReelsStopped = false;
                    advanceReel(i, reelSpeeds[i] - 1);
                    reelSlowSteps[i]--;
                } else if (reelFinalSteps[i] > 0) {
                    allReelsStopped = false;
                    int remaining = reelFinalSteps[i];
                    // Ceiling of remaining / 4: for speed 8 finalSteps starts at 28 and speeds run
                    // 7,7,7,7,6 and on down to 1, four ticks each, covering 4 * (7 + ... + 1) =
                    // 112 pixels.
                    int currentSpeed = (remaining + 4 - 1) / 4;  // 4分之一速度递减
                    advanceReel(i, currentSpeed);
                    reelFinalSteps[i]--;
                }
            }

            if (allReelsStopped) {
                // Clearing spinning here means this block runs on one tick only, so the prize is
                // paid once per spin.
                spinning = false;
                if (resultReady) {
                    // 处理奖励
                    switch (winKind) {
                        // Row k of prizeTable gives stat index and amount: 0 adds 1 to stat 7, 1
                        // adds 5 to stat 0, 2 adds 2 to stat 3, 3 adds 2 to stat 4, 4 adds 5 to
                        // stat 16, 5 adds 1 to stat 18.
                        case WIN_COINS_7 -> screen.player.stats[prizeTable[WIN_COINS_7][0]].value += prizeTable[WIN_COINS_7][1];
                        case WIN_COINS_8 -> screen.player.stats[prizeTable[WIN_COINS_8][0]].value += prizeTable[WIN_COINS_8][1];
                        case WIN_COINS_9 -> screen.player.stats[prizeTable[WIN_COINS_9][0]].value += prizeTable[WIN_COINS_9][1];
                        case WIN_COINS_10 -> screen.player.stats[prizeTable[WIN_COINS_10][0]].value += prizeTable[WIN_COINS_10][1];
                        case WIN_EXTRA_TICKET -> {
                            screen.player.stats[prizeTable[WIN_EXTRA_TICKET][0]].value += prizeTable[WIN_EXTRA_TICKET][1];
                            showGameTicket = (short) (screen.player.stats[16].value - useSmallGameNum / 2);
                            // The prize went into stat 16, so both counters are recomputed from
                            // it; 5 tickets add 10 plays.
                            smallGameNum = (short) ((screen.player.stats[16].value << 1) - useSmallGameNum);
                        }
                        case WIN_WRONG_10 -> screen.player.stats[prizeTable[WIN_WRONG_10][0]].value += prizeTable[WIN_WRONG_10][1];
                    }
                    // 非全中的情况下奖励
                    if (resultSymbols[0] != resultSymbols[1] || resultSymbols[1] != resultSymbols[2]) {
                        // A mismatched result still adds 30 to stat 6.
                        screen.player.stats[6].value += 30;
                    }
                }
            }
        }
    }

    /**
     * 让指定轮盘前进一定步数
     * @param reelID 轮盘ID（0-2）
     * @param delta 前进的步数
     */
    private void advanceReel(int reelID, int delta) {
        // Wrapping at reelHeightPx means a target one or more trips ahead lands on the same
        // symbol.
        reelOffset[reelID] = (reelOffset[reelID] + delta) % reelHeightPx;
    }

    /**
     * 启动轮盘
     * @param reelID 轮盘ID（0-2）
     * @param targetOffset 目标停止位置（像素）
     */
    private void startReel(int reelID, int targetOffset) {
        // 计算减速阶段的总步数
        int decelerationSteps = 0;
        // decelerationSteps is the tail's distance, 4 ticks at each speed from speed - 1 down to
        // 1: (speed - 1) * 4 * speed / 2, which is 112 for speed 8, 144 for 9 and 84 for 7.
        int speed = reelSpeeds[reelID];
        if (speed - 1 > 0) {
            decelerationSteps = (speed - 1) * 4 * speed / 2;
        }
        reelFinalSteps[reelID] = (speed - 1) << 2;

        while (true) {
            int remainingSteps = targetOffset - reelOffset[reelID] - decelerationSteps;

            if (remainingSteps >= 0) {
                // 计算需要完整的循环次数
                int totalSlowSteps = (remainingSteps + speed - 1) / speed;
                // With R pixels before the tail and n = ceil(R / speed) ticks, n - slow ticks at
                // speed plus slow at speed - 1 cover exactly R: R = 170 at speed 8 gives n 22,
                // slow 6, pending 16, and 16 * 8 + 6 * 7 = 170.
                reelSlowSteps[reelID] = totalSlowSteps * speed - remainingSteps;
                reelPendingSteps[reelID] = totalSlowSteps - reelSlowSteps[reelID];

                // A negative pending means R is too short for the split, so the loop tries one
                // more trip.
                if (reelPendingSteps[reelID] >= 0) {
                    break;  // 找到合适的初始步数，停止循环
                }
            }
            // Target 96 from offset 0 at speed 8 gives R = -16, so the target becomes 288: R =
            // 176, pending 22, slow 0, and 176 + 112 = 288 wraps back to 96.
            targetOffset += reelHeightPx;
        }
    }
}
