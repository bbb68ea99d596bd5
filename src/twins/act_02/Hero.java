/*
 * A companion actor that, once placed, flies to a point beside the hero and bobs there. The launch
 * methods and spawnAt place it at pose 21 with type 37, set game.hero.dead to true, and choose
 * starting state 2 or 0 through setState. Each update moves it by its velocity; in any state other
 * than 0 it re-aims at the point beside the hero, fast when far and slow when near. stepIndex,
 * from kind minus 12, picks its horizontal offset and its box entries in the SceneLoader tables.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Hero extends GameActor {

    byte stepIndex;
    boolean moving;
    // Horizontal offsets from the hero, stored in pairs per step: facing right, facing left
    private static byte[] offsets = {
        10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15
    };

    public Hero() {
        stepIndex = -1;
        visible = false;
        active = false;
        moving = false;
    }

    final void launchHigh(int startX, int startY, int poseId, int newKind, int dir, int typeId) {
        x = startX;
        y = startY;
        pose = 21;
        kind = (byte) newKind;
        // Kind 12 gives step 0. The offsets table holds six pairs, so kind must lie in 12..17.
        stepIndex = (byte)(kind - 12);
        facing2 = 1;
        visible = true;
        type = 37;
        active = true;
        moving = true;

        Sprite.game.hero.dead = true;
        setState((byte)2);
    }

    final void launchLow(int startX, int startY, int poseId, int newKind, int dir, int typeId) {
        x = startX;
        y = startY;
        pose = 21;
        kind = (byte) newKind;
        stepIndex = (byte)(kind - 12);
        facing2 = 1;
        visible = true;
        type = 37;
        active = true;
        moving = true;

        Sprite.game.hero.dead = true;
        setState((byte)0);
    }

    final void spawnAt(int startX, int startY) {
        x = startX;
        y = startY;
        pose = 21;
        kind = 12;
        stepIndex = 0;
        facing2 = 1;
        visible = true;
        type = 37;
        active = true;
        moving = true;

        Sprite.game.hero.dead = true;
        setState((byte)0);
    }

    final void setState(byte newState) {
        setFacing(newState, SceneLoader.otherBytesA[kind]);
    }

    final void restartPose(int newKind, byte i) {
        kind = (byte) newKind;
        stepIndex = (byte)(kind - 12);
        setState((byte)2);

        // Relaunches 20 pixels behind the hero by facing and 30 pixels above.
        launchHigh(Sprite.game.hero.x - ((Sprite.game.hero.facing == 1) ? 20 : -20), Sprite.game.hero.y - 30, 21, kind, 1, 37);
    }

    final boolean isAnimationDone() {
        return false;
    }

    final void updateAI() {}

    public final void update() {
        int debug = 0;
        try {
            debug = 1;
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
            frame = frames[frameIndex];

            debug = 2;
            nextX = x + velX;
            nextY = y + velY;
            prevX = x;
            prevY = y;

            debug = 3;
            x = nextX;
            y = nextY;

            debug = 4;

            // State 0 does no steering and keeps its current velocity. State 1 keeps its own
            // facing, and every other state copies the hero's.
            if (state != 0) {
                if (state != 1) {
                    facing2 = Sprite.game.hero.facing2;
                }

                int dx = Sprite.game.hero.x - ((Sprite.game.hero.facing2 == 1) ? offsets[stepIndex << 1] : -offsets[(stepIndex << 1) + 1]);
                int dy = Sprite.game.hero.y - 50;

                height = 10;
                int[] target = GameState.makeBox(dx, dy, 10, height);

                // Inside the 10-by-10 target box, velY flips between 1 and -1 so the actor bobs
                // between dy and dy+10.
                if (intersects(target, getBox(true)) || dy == y) {
                    if (velY <= 0 && y <= dy) {
                        velY = 1;
                        velX = 0;
                    }
                    if (velY >= 0) {
                        if (y >= dy + height) {
                            velY = -1;
                            velX = 0;
                        } else {
                            velY = 1;
                            velX = 0;
                        }
                    }
                } else {
                    // Fly towards the point beside the hero, fast when far away
                    int theta = Renderer.angleOf(dx - x, dy - y);
                    // For example, in state 2, 60 pixels off horizontally gives speed 10, while 40
                    // across and 20 down gives speed 3. State 1 always uses 3.
                    int speed = (state != 1 && !(Math.abs(dx - x) < 54 && Math.abs(dy - y) < 30)) ? 10 : 3;
                    velX = (speed * SceneLoader.otherByteArray[theta]) >> 6;
                    velY = (speed * SceneLoader.otherByteArray[(theta + 10) % 40]) >> 6;

                }
            }

            debug = 5;
            step();
        } catch (Exception ex) {
            System.out.println("11111111111ex=  " + ex + " debug  =" + debug);
        }
    }

    public final void cycleFrame(){
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
        frame = frames[frameIndex];
        frameIndex++;
    }

    final void moveRight() {
        if (GameState.scrollRight) {
            x += 6;
            // Moves only while GameState.scrollRight is set, and stops at x 176.
            if (x >= 80 * 2 + 16) {
                x = 80 * 2 + 16;
            }

        }
    }

    public final int[] getBox(boolean useNext) {
        int boxX = useNext ? nextX : x;
        int boxY = useNext ? nextY : y;
        // Each step has eight entries, two per state, so state must lie in 0..3. Facing left
        // mirrors the box to the other side of x, and its top is y minus the table height.
        int offsetX = getFacing((byte) 0) == 1 ? (int) SceneLoader.boxOffsets[type][(stepIndex << 3) + (state << 1)]
                : -(SceneLoader.boxSizes[type][(stepIndex << 3) + (state << 1)] + SceneLoader.boxOffsets[type][(stepIndex << 3) + (state << 1)]);
        return new int[]{boxX + offsetX, boxY - SceneLoader.boxSizes[type][(stepIndex << 3) + (state << 1) + 1],
                SceneLoader.boxSizes[type][(stepIndex << 3) + (state << 1)],
                SceneLoader.boxSizes[type][(stepIndex << 3) + (state << 1) + 1]};
    }

    public final void draw(Graphics g) {
        super.draw(g);
    }

    final void takeDamage(int damage) {}
}
