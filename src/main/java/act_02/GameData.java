/*
 * Runs one collectible pickup through a frame-by-frame state machine. start() places it and picks
 * its movement mode; update() moves it each frame and applies its effect on contact; consume()
 * either starts its flight or removes it. Type 1 pickups bob, pause one frame, then fly along
 * aimAngle, and kinds 2, 3 and 13 keep steering toward the player until they touch. Type 2 pickups
 * wait until flyState becomes 3, then fly to a fixed point offset by the camera and vanish on
 * arrival. All instances share the static target actor.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class GameData extends Sprite {

    static int[] rewardCounts = new int[3];
    private int waveStep;
    private byte moveState;
    int flyState;
    short kind;
    /**
     * Static, so every instance shares it; each type 1 start() overwrites it. It is read only to
     * place the effect when a kind 2 pickup is collected.
     */
    private static Actor target;

    static final short[][] itemData = {{0, 50, 1, 10, 11, 12, 2}, {6, 1, 11, 11, 1}, {5, 10, 15, 0, 0}, {8, 1, 12, 0, 16},
            {9, 100, 12, 0, 16}, {10, 100, 12, 0, 16}, {11, 100, 12, 0, 16}, new short[0], new short[0],
            {14, 1, 12, 0, 16}, new short[0], new short[0], new short[0], new short[0], {15, 1, 12, 0, 16},
            {16, 1, 11, 12, 0, 16}};

    private int aimAngle = 0;
    private int speed = 10;

    static {
        String[] name = {"\u4e00\u4e2a\u5c0f\u8840\u7684\u74f6\u5b50", "\u4e00\u4e2a\u5927\u8840\u7684\u74f6\u5b50",
                "\u4e00\u4e2a\u52a0\u7ecf\u9a8c\u7684\u74f6\u5b50",
                "\u4e00\u4e2a\u52a0\u653b\u51fb\u529b\u7684\u74f6\u5b50",
                "\u4e00\u4e2a\u52a0\u653b\u51fb\u529b\u7684\u74f6\u5b50"};
    }

    public GameData() {
        alive = false;
    }

    /**
     * state and kind both take itemKind cut to a byte. Type 1 targets the companion while it is
     * active, else the player.
     */
    final void start(int posX, int posY, int itemKind, int type) {
        x = posX;
        nextX = posX;
        y = posY;
        nextY = posY;
        dir = kind = (byte) itemKind;
        stage = 11;
        moveState = (byte) type;
        // flyState 1 is the bobbing phase for type 1; a type 2 pickup does nothing until consume()
        // or other code moves it to 3.
        flyState = 1;
        switch (type) {
            case 1:
                waveStep = 0;
                velY = 0;
                target = Sprite.game.assetLoader.active ? Sprite.game.assetLoader : Sprite.game.player;
                break;

            case 2:
                // hitSize stores width and height side by side per kind, so kind 2 reads entries 4
                // and 5 of row 11.
                width = DataTables.hitSize[stage][dir << 1];
                height = DataTables.hitSize[stage][(dir << 1) + 1];
                velX = 3;
                velY = 5;
                break;

            default:
                break;
        }
        alive = true;
    }

    public final void update() {
        nextFrame();
        switch (moveState) {
            case 1: {
                byte[] waveOffsets = {-1, -2, -3, -2, -1, 1, 2, 3, 2, 1, -1, -2, -3, -2, -1, -2, -3, -2, -1};
                if (flyState == 1) {
                    // bob up and down once before flying off
                    if (waveStep < waveOffsets.length - 1) {
                        waveStep++;
                    } else {
                        waveStep = 0;
                        flyState = 2;
                    }
                    // waveStep is raised before it is read, so the offsets are applied from index
                    // 1 to 18 and then index 0. That is 19 frames in all, for a net upward shift
                    // of 17 px.
                    y += waveOffsets[waveStep];
                    return;
                }
                // State 2 holds the pickup still for exactly one frame before it starts to fly.
                if (flyState == 2) {
                    flyState = 3;
                    return;
                }
                if (flyState == 3) {
                    // Speed 10 times the table entry over 64. aimAngle starts at 0, and only
                    // states 2, 3 and 13 re-aim, at a point 20 px above the player.
                    velX = speed * DataTables.sinTable[aimAngle] >> 6;
                    velY = speed * DataTables.sinTable[(aimAngle + 10) % 40] >> 6;
                    x += velX;
                    y += velY;
                    // Other kinds keep flying along their current angle, and update() never clears
                    // alive for them.
                    switch (dir) {
                        case 2:
                        case 3:
                        case 13:
                            aimAngle = Draw.angleTo(Sprite.game.player.x - x, Sprite.game.player.y - 20 - y);
                            // Contact uses the pickup's own box against the player's hit box, so
                            // only the three homing kinds can be collected here.
                            if (Sprite.intersects(super.getBox(), Sprite.game.player.getHitBox(true))) {
                                switch (dir) {
                                    case 2:
                                        Sprite.game.player.stats[20].value++;
                                        Effect2.spawnEffect(target.x, target.y, 1, 11, 10, 0, 0, 0);
                                        // The parsed form is (500 * stats[7]) << 1, i.e. 1000 per
                                        // point of stats[7]. If stats[7] is 3, the result of
                                        // applyEffect must reach 3000. applyEffect is skipped
                                        // entirely once stats[7] reaches 10, because && stops
                                        // evaluating early.
                                        if (Sprite.game.player.stats[7].value < 10 && Sprite.game.player.applyEffect(5, Sprite.game.player.stats[19].value) >= 500 * Sprite.game.player.stats[7].value << 1) {
                                            GameState2.levelUpPending = true;
                                            System.out.println("level!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                        }
                                        break;

                                    case 3:
                                        Effect2.spawnEffect(Sprite.game.player.x, Sprite.game.player.y, 1, 15, 4, 0, 0, 0);
                                        Sprite.game.player.applyEffect(1, 1);
                                        break;

                                    case 13:
                                        Effect2.spawnEffect(Sprite.game.player.x, Sprite.game.player.y, 1, 15, 5, 0, 0, 0);
                                        Sprite.game.player.applyEffect(0, 10);
                                        break;

                                    default:
                                        break;
                                }

                                // Removal happens after any collected kind, and also for a hit by
                                // a dir the inner switch ignores.
                                alive = false;
                            }
                            break;

                        default:
                            break;
                    }
                    return;
                }
                break;
            }

            case 2:
                if (flyState == 3) {
                    // The goal is given in screen terms and turned into world coordinates by
                    // adding the camera offsets, so it follows the view as it scrolls.
                    int targetX = 185 + Sprite.game.cameraX2;
                    int targetY = 4 + Sprite.game.cameraY2 + 20;
                    int idx = Draw.angleTo(targetX - x, targetY - y);
                    // The speed is fixed at 12, above the type 1 speed of 10, and the pickup is
                    // re-aimed every frame.
                    velX = 12 * DataTables.sinTable[idx] >> 6;
                    velY = 12 * DataTables.sinTable[(idx + 10) % 40] >> 6;
                    x += velX;
                    y += velY;
                    // The hit test uses a fixed 15x15 box at the pickup's position against a 60x14
                    // strip, rather than the sprite's own box.
                    if (Sprite.intersects(new int[]{x, y, 15, 15}, new int[]{180 + Sprite.game.cameraX2, GameState2.iconY + Sprite.game.cameraY2, 60, 14})) {
                        alive = false;
                    }
                }
                break;

            default:
                break;
        }
    }

    public final int[] getBox() {
        return super.getBox();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Kind 1 is never removed here; it only switches to the flying state. Every other kind
     * disappears at once.
     */
    final void consume() {
        switch (kind) {
            case 1:
                flyState = 3;
                return;

            default:
                alive = false;
                return;
        }
    }
}
