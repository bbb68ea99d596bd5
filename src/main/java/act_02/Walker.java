/*
 * Drives a follower actor that floats near the player. The spawn methods place it, set stage 21,
 * animation set 37 and a pose of level minus 12, and set the player's hitFlag. update applies the
 * velocity from the previous tick and, when dir is non-zero, steers toward a point beside and 50
 * pixels above the player, bobbing in place once there. getHitBox supplies the box used both for
 * that target test and for the debug outline in paint.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Follower that hovers beside the player. The pose selects the hit box row and the pair of
 * horizontal offsets in followOffsets.
 */
public final class Walker extends Actor {

    /**
     * -1 until spawned. The spawn methods set it to level - 12, so level 12 gives pose 0. It picks
     * the hit-box block and the followOffsets pair.
     */
    byte pose;

    boolean active;
    /**
     * Six pairs, one per pose 0 to 5. Entry pose*2 is used when the player faces 1, and entry
     * pose*2+1 otherwise.
     */
    private static byte[] followOffsets = { 10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15 };

    public Walker() {
    	pose = -1;
        visible = false;
        alive = false;
        active = false;
    }

    /**
     * flag true measures from nextX and nextY, false from x and y. The tables hold four dir
     * entries of width,height per pose at pose*8 + dir*2, so pose 1 with dir 2 reads entries 12
     * and 13, and y is the bottom edge. Facing 1 places the box offset to the right of x; other
     * facings mirror it to the left, so x 100, offset 4 and width 20 give a left edge of 104 or
     * 76.
     */
    public final int[] getHitBox(boolean flag) {
        final int baseX = flag ? this.nextX : this.x;
        final int bottom = flag ? this.nextY : this.y;
        final int offset = (this.facing == 1) ? DataTables.hitOffset[this.animSet][(this.pose << 3) + (this.dir << 1)] : (-(DataTables.hitSize[this.animSet][(this.pose << 3) + (this.dir << 1)] + DataTables.hitOffset[this.animSet][(this.pose << 3) + (this.dir << 1)]));
        final int[] box = new int[4];
        box[0] = baseX + offset;
        box[1] = bottom - DataTables.hitSize[this.animSet][(this.pose << 3) + (this.dir << 1) + 1];
        box[2] = DataTables.hitSize[this.animSet][(this.pose << 3) + (this.dir << 1)];
        box[3] = DataTables.hitSize[this.animSet][(this.pose << 3) + (this.dir << 1) + 1];
        return box;
    }

    /**
     * Wraps before reading, so frameIndex is left pointing at the frame to show next.
     */
    public final void advanceFrame() {
        if (this.frameIndex >= this.sequence.length) {
            this.frameIndex = 0;
        }
        this.currentFrame = this.sequence[this.frameIndex];
        ++this.frameIndex;
    }

    /**
     * Starts pose 0 with action 0 at the given point, facing 1.
     */
    final void spawn(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.stage = 21;
        this.subState = 12;
        this.pose = 0;
        this.facing = 1;
        this.visible = true;
        this.animSet = 37;
        this.alive = true;
        this.active = true;
        Sprite.game.player.hitFlag = true;
        this.setAction((byte)0);
    }

    /**
     * Matches spawnLeft except that it starts action 2.
     */
    final void spawnRight(final int x, final int y, final int stage, final int level, final int facing, final int animSet) {
        this.x = x;
        this.y = y;
        this.stage = 21;
        this.subState = (byte)level;
        this.pose = (byte)(this.subState - 12);
        this.facing = 1;
        this.visible = true;
        this.animSet = 37;
        this.alive = true;
        this.active = true;
        Sprite.game.player.hitFlag = true;
        this.setAction((byte)2);
    }

    final void spawnLeft(final int x, final int y, final int stage, final int level, final int facing, final int animSet) {
        this.x = x;
        this.y = y;
        this.stage = 21;
        this.subState = (byte)level;
        this.pose = (byte)(this.subState - 12);
        this.facing = 1;
        this.visible = true;
        this.animSet = 37;
        this.alive = true;
        this.active = true;
        Sprite.game.player.hitFlag = true;
        this.setAction((byte)0);
    }

    final void steerRight() {
        // Runs only while GameState2.allowSkip is set. Moves 6 pixels right per call and stops at
        // x 176.
        if (GameState2.allowSkip) {
            this.x += 6;
            if (this.x >= 176) {
                this.x = 176;
            }
        }
    }

    final void setAction(final byte b) {
        this.setFrame(b, DataTables.actionTable[this.subState]);
    }

    /**
     * Places the walker 30 pixels above the player. It goes 20 pixels to the player's left when
     * the player draws in mode 1 and to the right otherwise, so player x 100 in mode 1 gives 80.
     */
    final void respawnAt(final int level, final byte dir) {
        this.subState = (byte)level;
        this.pose = (byte)(this.subState - 12);
        this.setAction((byte)2);
        this.spawnRight(Sprite.game.player.x - ((Sprite.game.player.mode == 1) ? 20 : -20), Sprite.game.player.y - 30, 21, this.subState, 1, 37);
    }

    final void onActionEvent(final int event) {
    }

    /**
     * Always reports the animation as not done.
     */
    final boolean isAnimationDone() {
        return false;
    }

    final void advanceScript() {
    }

    public final void update() {
    	// step records the last step reached and is printed if an exception is caught.
    	int step=0;
    	try{
            Walker walker = this;
            step=1;
            // Wrap before reading the frame id. nextFrame at the end advances it after the read,
            // so each tick shows one frame.
            if (walker.frameIndex >= walker.sequence.length) {
                walker.frameIndex = 0;
            }
            walker.currentFrame = walker.sequence[walker.frameIndex];
            step=2;
            // Velocity set by the steering below takes effect at the start of the next tick, and
            // there is no findPlatform call.
            walker.nextX = walker.x + walker.velX;
            walker.nextY = walker.y + walker.velY;
            walker.prevX = walker.x;
            walker.prevY = walker.y;
            step=3;
            walker.x = walker.nextX;
            walker.y = walker.nextY;
            step=4;
            // Follow the player, hovering above and beside them
            if (walker.dir != 0) {
                // dir 1 keeps its own facing and always uses the slow speed. Other non-zero dirs
                // copy the player's facing.
                if (walker.dir != 1) {
                    walker.facing = Sprite.game.player.facing;
                }
                // When the player faces 1 the target sits the first offset of the pair to the
                // player's left, otherwise the second offset to the right. The target is a 10x10
                // box 50 pixels above the player.
                final int targetX = Sprite.game.player.x - ((Sprite.game.player.facing == 1) ? Walker.followOffsets[walker.pose << 1] : (-Walker.followOffsets[(walker.pose << 1) + 1]));
                final int targetY = Sprite.game.player.y - 50;
                walker.height = 10;
                // Steering runs only while the walker's box misses the target and the walker is
                // not level with targetY. Being level takes the bobbing branch even when far to
                // the side.
                if (!Sprite.intersects(GameState2.makeRect(targetX, targetY, 10, walker.height), walker.getHitBox(true)) && targetY != walker.y) {
                    final int angle = Draw.angleTo(targetX - walker.x, targetY - walker.y);
                    int speed;
                    // Far means 54 or more pixels across, or 30 or more vertically.
                    if (walker.dir != 1 && (Math.abs(targetX - walker.x) >= 54 || Math.abs(targetY - walker.y) >= 30)) {
                        speed = 10;
                    }
                    else {
                        speed = 3;
                    }
                    // The vertical part reads the same table modulo 40, with 10 as a quarter of
                    // that cycle. >> 6 divides by 64, so speed 10 and a table value of 32 give 5.
                    walker.velX = speed * DataTables.sinTable[angle] >> 6;
                    walker.velY = speed * DataTables.sinTable[(angle + 10) % 40] >> 6;
                }
                else {
                    // Inside the target the walker bobs one pixel per tick between targetY and
                    // targetY+height. It turns down at the top edge and up at the bottom.
                    if (walker.velY <= 0 && walker.y <= targetY) {
                        walker.velY = 1;
                        walker.velX = 0;
                    }
                    if (walker.velY >= 0) {
                        if (walker.y >= targetY + walker.height) {
                            walker.velY = -1;
                            walker.velX = 0;
                        }
                        else {
                            walker.velY = 1;
                            walker.velX = 0;
                        }
                    }
                }
            }
            step=5;
            walker.nextFrame();
		}catch(Exception e){System.out.println("11111111111"+ "ex=  " +e + " debug  =" + step );}
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        // Debug only: outlines the next-position hit box, shifted by the camera, which is the same
        // box update tests against its target.
        if (GameState2.debugView) {
            final int[] hitBox = this.getHitBox(true);
            graphics.setColor(16776960);
            Draw.resetClip(graphics);
            graphics.drawRect(hitBox[0] - Sprite.game.cameraX2, hitBox[1] - Sprite.game.cameraY2, hitBox[2], hitBox[3]);
        }
    }
}
