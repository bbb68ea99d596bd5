/*
 * Pooled visual and scripted effects taken from the game's effect pool. spawnEffect sets a pose,
 * state, lifetime and effect id, and spawnBurst sets up a fading effect with a fixed lifetime.
 * Each update advances the animation, counts down life once the frame list for pose and state is
 * used up, settles on a platform, and then runs the action tied to effectId. These actions follow
 * the hero, set game.eventDone once, spawn monsters on chosen frames, or clear game.flags[2] when
 * the animation ends. The static bossDefeated is set when a pose 13 effect expires.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Sprite{

    /**
     * Rises by one per tick up to 9 while a fade lasts, then falls back to 0 once the life runs
     * out.
     */
    private int bobOffset;
    /**
     * Ticks left after the animation ends for normal effects, or the fade length for fading ones.
     */
    private short lifeVar;
    byte variant = 0;

    private byte speed = 0;
    private boolean fading = false;
    byte effectId;
    static boolean bossDefeated = false;

    Effect() {
        active = false;
    }
    /**
     * Returns without effect when the pool has no free slot. With life 1 the effect ends on the
     * first tick after its last frame.
     */
    public static void spawnEffect(int x, int y, int life, int pose, int state, int variant, int facing, int effectId) {
        Effect effect;

        if ((effect = (Effect) GameState.acquire(Sprite.game.effectPoolId)) == null) {
            return;
        }
        effect.x = x;
        effect.y = y;
        effect.nextX = effect.x;
        effect.nextY = effect.y;
        effect.pose = pose;
        effect.state = (byte) state;
        effect.lifeVar = (short) life;
        effect.variant = (byte) variant;
        effect.active = true;
        effect.frameIndex = 0;
        effect.effectId = (byte) effectId;
        effect.facing = (byte) facing;
    }

    /**
     * duration and isNegative are not read; every burst lasts 30 ticks before winding down.
     */
    static void spawnBurst(int px, int py, int duration, boolean isNegative) {
        Effect effect;
            if ((effect = (Effect) GameState.acquire(Sprite.game.effectPoolId)) == null) {
                return;
            }
        effect.x = px;
        effect.y = py;
        effect.nextX = effect.x;
        effect.nextY = effect.y;
        effect.lifeVar = 30;
        effect.fading = true;
        effect.active = true;
        effect.bobOffset = 0;
        // An id that update does not act on, so a reused slot's old id is dropped.
        effect.effectId = -1;
    }

    /**
     * A pose 2 effect uses the hero's bounds for hit testing.
     */
    public final int[] getBounds(){
        switch(pose){
            case 2:
                return Sprite.game.getHeroBounds();
            default:
                return super.getBounds();
        }
    }

    /**
     * Fading effects draw nothing here, and an inactive pose 21 effect is skipped.
     */
    public final void draw(Graphics g){
        if(   pose ==21 && !active ) return;
        if (!fading) {
            super.draw( g);
        }
    }

    public final void update() {
        step();

        if (!fading) {
            // Pose 5 never ends here: its life counts down to -1 and then stays there, because the
            // count needs lifeVar of 0 or more.
            if (lifeVar >= 0 && frameIndex > SceneLoader.drawShortList[pose][state].length - 1) {
                lifeVar--;
                if (lifeVar <= 0 && pose != 5) {
                    active = false;
                    if (pose == 13) {
                        bossDefeated = true;
                    }
                }
            }
        } else {
            // Traced from 30: bobOffset climbs to 9 over the first nine ticks and holds there.
            // When life hits 0 on tick 30 it drops one per tick, reaching 0 on tick 38, and the
            // effect ends on tick 39.
            lifeVar--;
            if (lifeVar <= 0) {
                if (bobOffset <= 0) {
                    bobOffset = 0;
                    active = false;
                    fading = false;
                } else {
                    bobOffset--;
                }
            } else if (bobOffset < 9) {
                bobOffset++;
            } else {
                bobOffset = 9;
            }
        }

        if (findPlatform() == 0) {
            nextY = groundY;
            velY = 0;
        } else {
            platformIndex = -1;
            onPlatform = false;
        }

        // Position is committed from next position after the platform snap, so any action below
        // works on the settled coordinates.
        x = nextX;
        y = nextY;

        try {
            // These effects follow the hero
            if (effectId == 2 || effectId == 27 || effectId == 38 || effectId == 0) {
                x = Sprite.game.hero.nextX;
                y = Sprite.game.hero.nextY;
                return;
            }
            if (effectId == 17) {
                // Ids 17, 18 and 19 set eventDone only when it is still false, at frame 1 for 17
                // and frame 10 for the other two.
                if (frameIndex == 1 && Sprite.game.eventDone != true) {
                    Sprite.game.eventDone = true;
                    return;
                }
            } else if (effectId == 18) {
                if (frameIndex == 10 && Sprite.game.eventDone != true) {
                    Sprite.game.eventDone = true;
                    return;
                }
            } else if (effectId == 19) {
                if (frameIndex == 10) {
                    if (Sprite.game.eventDone != true) {
                        Sprite.game.eventDone = true;
                        return;
                    }
                    return;
                }
            } else if (effectId == 31) {
                speed = 8;
                // Adds frameIndex times 8 to the y just copied from nextY.
                y += frameIndex * speed;
                return;
            } else if (effectId == 32) {
                // Pinned to a point fixed relative to the camera. Frame 3 spawns one slider and
                // frame 25 spawns five homing monsters; after the last frame flags[2] is cleared.
                x = 120 + Sprite.game.cameraX;
                y = 320 + Sprite.game.cameraY;
                if (frameIndex >= SceneLoader.drawShortList[pose][state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }

                if (frameIndex == 3) {
                    Monster.spawnSlider(0, 0, -20, 0, 156 + Sprite.game.cameraX, 650 + Sprite.game.cameraY, 1, 16, Sprite.game.monsters, 1);

                } else if (frameIndex == 25) {
                    Monster.spawnHoming(35, 20, 0, 50 + Sprite.game.cameraX - 50, 160 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 6 + Sprite.game.cameraX - 50, 195 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 16 + Sprite.game.cameraX - 50, 235 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 26 + Sprite.game.cameraX - 50, 275 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 6 + Sprite.game.cameraX - 50, 325 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                }
                return;
            } else if (effectId == 33) {
                // Every fifth frame from 10 to 35 spawns a pair of sliders at camera x 50 and 182,
                // six pairs in all.
                if (frameIndex == 10 || frameIndex == 15 || frameIndex == 20 || frameIndex == 25 || frameIndex == 30 || frameIndex == 35) {
                    Monster.spawnSlider(0, 0, -20, 0, 50 + Sprite.game.cameraX, 276 + Sprite.game.cameraY, 1, 18, Sprite.game.monsters, 1);
                    Monster.spawnSlider(0, 0, -20, 0, 182 + Sprite.game.cameraX, 276 + Sprite.game.cameraY, 1, 18, Sprite.game.monsters, 1);
                    return;
                }
                if (frameIndex >= SceneLoader.drawShortList[pose][state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (effectId == 36) {
                if (frameIndex == 5) {
                    // Chains a new effect with id 10 at a camera-relative point.
                    spawnEffect(120 + Sprite.game.cameraX, 300 + Sprite.game.cameraY, 1, 26, 0, 0, 0, 10);
                    return;
                }
                if (frameIndex >= SceneLoader.drawShortList[pose][state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (effectId == 34) {
                if (frameIndex >= SceneLoader.drawShortList[pose][state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (effectId == 35) {
                if (frameIndex >= SceneLoader.drawShortList[pose][state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (effectId == 37) {
                switch (frameIndex) {
                    default:
                        return;
                    case 3:
                        // Frame 3 hides the target sprite. Frame 14 moves it by 11 right and 107
                        // up, shows it and the player, draws the arm indicator and sets flags[2]
                        // to 1.
                        Sprite.game.targetSprite.visible = false;
                        return;
                    case 14:
                        Sprite.game.targetSprite.x += 11;
                        Sprite.game.targetSprite.y -= 107;
                        Sprite.game.targetSprite.visible = true;

                        Sprite.game.player.visible2 = true;
                        PlayerActor.drawArmIndicator();

                        Sprite.game.flags[2] = 1;
                        break;

                }
            }
        } catch (Exception ex) {
            System.out.println("    updateEffectPoint er = " + ex);
        }
    }
}
