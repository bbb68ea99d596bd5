package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Pooled effect: a spawn takes an instance from GameState and clearing active frees it.
 */
public final class Effect extends Sprite{

    private int bobOffset;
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
     * Does nothing when the pool is empty. next position equals x/y because update copies next
     * into x/y.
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
     * Fades for a fixed 30 updates. Fading effects are never drawn, and bobOffset climbs to 9 then
     * drains, so the effect stays active for 39 updates.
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

    public final int[] getBounds(){
        switch(pose){
            case 2:
                return Sprite.game.getHeroBounds();
            default:
                return super.getBounds();
        }
    }

    public final void draw(Graphics g){
        // Only pose 21 checks active here.
        if(   pose ==21 && !active ) return;
        if (!fading) {
            super.draw( g);
        }
    }

    public final void update() {
        step();
        Effect obj;

        obj = this;

        if (!fading) {
            // Life counts down once per update after the animation passes its last frame. Negative
            // life never counts down, and pose 5 holds its last frame instead of ending.
            if (obj.lifeVar >= 0 && obj.frameIndex > SceneLoader.drawShortList[obj.pose][obj.state].length - 1) {
                obj.lifeVar--;
                if (obj.lifeVar <= 0 && obj.pose != 5) {
                    obj.active = false;
                    if (obj.pose == 13) {
                        bossDefeated = true;
                    }
                }
            }
        } else {
            obj.lifeVar--;
            if (obj.lifeVar <= 0) {
                if (obj.bobOffset <= 0) {
                    obj.bobOffset = 0;
                    obj.active = false;
                    obj.fading = false;
                } else {
                    obj.bobOffset--;
                }
            } else if (obj.bobOffset < 9) {
                obj.bobOffset++;
            } else {
                obj.bobOffset = 9;
            }
        }

        // A snap puts it on the ground and stops its fall. Otherwise it is marked as off every
        // platform.
        if (obj.findPlatform() == 0) {
            obj.nextY = obj.groundY;
            obj.velY = 0;
        } else {
            obj.platformIndex = -1;
            obj.onPlatform = false;
        }

        // The position is committed before the per-id handling below overrides it.
        obj.x = obj.nextX;
        obj.y = obj.nextY;

        obj = this;
        try {
            // These effects follow the hero
            if (obj.effectId == 2 || obj.effectId == 27 || obj.effectId == 38 || obj.effectId == 0) {
                obj.x = Sprite.game.hero.nextX;
                obj.y = Sprite.game.hero.nextY;
                return;
            }
            if (obj.effectId == 17) {
                // Effects 17 to 19 raise eventDone once, at an exact frameIndex.
                if (obj.frameIndex == 1 && Sprite.game.eventDone != true) {
                    Sprite.game.eventDone = true;
                    return;
                }
            } else if (obj.effectId == 18) {
                if (obj.frameIndex == 10 && Sprite.game.eventDone != true) {
                    Sprite.game.eventDone = true;
                    return;
                }
            } else if (obj.effectId == 19) {
                if (obj.frameIndex == 10) {
                    if (Sprite.game.eventDone != true) {
                        Sprite.game.eventDone = true;
                        return;
                    }
                    return;
                }
            } else if (obj.effectId == 31) {
                // The drop grows with frameIndex, so it accelerates: frame 3 moves 24 px.
                obj.speed = 8;
                obj.y += obj.frameIndex * obj.speed;
                return;
            } else if (obj.effectId == 32) {
                // Pinned relative to the camera every update.
                obj.x = 120 + Sprite.game.cameraX;
                obj.y = 320 + Sprite.game.cameraY;
                // frameIndex counts updates through step, and this check runs before draw's
                // advanceFrame wraps it. The end of the animation clears flags[2].
                if (obj.frameIndex >= SceneLoader.drawShortList[obj.pose][obj.state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }

                if (obj.frameIndex == 3) {
                    Monster.spawnSlider(0, 0, -20, 0, 156 + Sprite.game.cameraX, 650 + Sprite.game.cameraY, 1, 16, Sprite.game.monsters, 1);

                } else if (obj.frameIndex == 25) {
                    Monster.spawnHoming(35, 20, 0, 50 + Sprite.game.cameraX - 50, 160 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 6 + Sprite.game.cameraX - 50, 195 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 16 + Sprite.game.cameraX - 50, 235 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 26 + Sprite.game.cameraX - 50, 275 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                    Monster.spawnHoming(35, 20, 0, 6 + Sprite.game.cameraX - 50, 325 + Sprite.game.cameraY - 100, 1, 17, Sprite.game.monsters, 3);
                }
                return;
            } else if (obj.effectId == 33) {
                // A pair of sliders spawns every fifth frame from 10 to 35.
                if (obj.frameIndex == 10 || obj.frameIndex == 15 || obj.frameIndex == 20 || obj.frameIndex == 25 || obj.frameIndex == 30 || obj.frameIndex == 35) {
                    Monster.spawnSlider(0, 0, -20, 0, 50 + Sprite.game.cameraX, 276 + Sprite.game.cameraY, 1, 18, Sprite.game.monsters, 1);
                    Monster.spawnSlider(0, 0, -20, 0, 182 + Sprite.game.cameraX, 276 + Sprite.game.cameraY, 1, 18, Sprite.game.monsters, 1);
                    return;
                }
                if (obj.frameIndex >= SceneLoader.drawShortList[obj.pose][obj.state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (obj.effectId == 36) {
                if (obj.frameIndex == 5) {
                    spawnEffect(120 + Sprite.game.cameraX, 300 + Sprite.game.cameraY, 1, 26, 0, 0, 0, 10);
                    return;
                }
                if (obj.frameIndex >= SceneLoader.drawShortList[obj.pose][obj.state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (obj.effectId == 34) {
                if (obj.frameIndex >= SceneLoader.drawShortList[obj.pose][obj.state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (obj.effectId == 35) {
                if (obj.frameIndex >= SceneLoader.drawShortList[obj.pose][obj.state].length) {
                    Sprite.game.flags[2] = 0;
                    return;
                }
            } else if (obj.effectId == 37) {
                // Exact frame matches make each action fire once per pass: frame 3 hides the
                // target, and frame 14 moves it 11 px right and 107 px up and shows it again.
                switch (obj.frameIndex) {
                    default:
                        return;
                    case 3:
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
            // Failures are logged so one effect cannot stop the update loop.
            System.out.println("    updateEffectPoint er = " + ex);
        }
    }
}
