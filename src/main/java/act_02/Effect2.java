/*
 * Pooled short-lived effect sprites. spawnEffect and spawnFixed claim an idle slot from
 * game.effects and fill it, update advances each one per tick, and paint draws it through
 * Sprite.paint. Animated effects expire once their sequence has run past its end and life reaches
 * zero. Fixed ones run a separate fade countdown and are never drawn. Per-type branches in update
 * pin an effect to the player, raise game.activateWave, spawn bullets or drive the assetLoader at
 * chosen frames.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Effect2 extends Sprite {
    /**
     * Fade counter, used only while fading. It climbs one per tick up to 9 while life is positive,
     * then falls one per tick, and the effect dies when it is back at 0.
     */
    private int bounce;
    /**
     * Counts down in update and ends the effect at 0 or below, except on stage 5.
     */
    private short life;
    byte subtype;
    /**
     * Written only by type 31, which fixes it at 8 pixels per frame.
     */
    private byte speed;
    private boolean fading;
    /**
     * Selects the per-type branch in update. Values without a case only move and expire.
     */
    byte type;
    /**
     * Set true when a stage-13 effect expires.
     */
    static boolean stageCleared;

    /**
     * A new slot starts not alive and not fading until a spawn method fills it.
     */
    Effect2() {
        this.subtype = 0;
        this.speed = 0;
        this.fading = false;
        this.alive = false;
    }

    /**
     * Stage 2 uses the player's hit box instead of its own.
     */
    public final int[] getBox() {
        switch (this.stage) {
            case 2: {
                return Sprite.game.player.getHitBox(false);
            }
            default: {
                return super.getBox();
            }
        }
    }

    @Override
    public final void update() {
        // Advance first, so the end-of-sequence test below sees the new index.
        this.nextFrame();
        final Effect2 effect2 = this;
        // Fade example with life 30: life stays positive for 29 ticks while bounce climbs to 9.
        // Over the next nine ticks bounce drops to 0, and the effect dies on the 39th update.
        if (effect2.fading) {
            --effect2.life;
            if (effect2.life <= 0) {
                if (effect2.bounce <= 0) {
                    effect2.bounce = 0;
                    effect2.alive = false;
                    effect2.fading = false;
                }
                else {
                    --effect2.bounce;
                }
            }
            else if (effect2.bounce < 9) {
                ++effect2.bounce;
            }
            else {
                effect2.bounce = 9;
            }
        }
        else if (effect2.life >= 0 && effect2.frameIndex > DataTables.frameSeq[effect2.stage][effect2.dir].length - 1) {
            --effect2.life;
            if (effect2.life <= 0 && effect2.stage != 5) {
                effect2.alive = false;
                if (effect2.stage == 13) {
                    Effect2.stageCleared = true;
                }
            }
        }
        // Snap onto the floor found by findPlatform. On a miss, drop the platform link so the next
        // search does not carry the effect off a platform's end.
        if (this.findPlatform() == 0) {
            effect2.nextY = effect2.floorY;
            effect2.velY = 0;
        }
        else {
            effect2.platformIndex = -1;
            effect2.onPlatform = false;
        }
        // Commit the checked position. The type cases below may still override it for this tick.
        effect2.x = effect2.nextX;
        effect2.y = effect2.nextY;
        switch (effect2.type) {
            case 0:
            case 2:
            case 27:
            case 38: {
                // These types sit on the player's next position rather than their own.
                effect2.x = Sprite.game.player.nextX;
                effect2.y = Sprite.game.player.nextY;
                return;
            }
            case 17: {
                // Raise activateWave at frame 1, and only if it is not already raised.
                if (effect2.frameIndex == 1 && !Sprite.game.activateWave) {
                    Sprite.game.activateWave = true;
                    return;
                }
                break;
            }
            case 18:
            case 19: {
                if (effect2.frameIndex == 10 && !Sprite.game.activateWave) {
                    Sprite.game.activateWave = true;
                    return;
                }
                break;
            }
            case 31: {
                effect2.speed = 8;
                // y was just reset from nextY, so the drop does not build up across ticks: frame 3
                // places it 24 pixels below nextY.
                effect2.y += effect2.frameIndex * effect2.speed;
                return;
            }
            case 33: {
                // Every fifth frame from 10 to 35 fires a pair of bullets at fixed screen offsets
                // from the camera. After the sequence ends, counters[2] is cleared.
                if (effect2.frameIndex != 10 && effect2.frameIndex != 15 && effect2.frameIndex != 20 && effect2.frameIndex != 25 && effect2.frameIndex != 30 && effect2.frameIndex != 35) {
                    if (effect2.frameIndex >= DataTables.frameSeq[effect2.stage][effect2.dir].length) {
                        Sprite.game.counters[2] = 0;
                        return;
                    }
                    break;
                }
                Effect.spawn(0, 0, -20, 0, 50 + Sprite.game.cameraX2, 276 + Sprite.game.cameraY2, 1, 18, Sprite.game.bullets, 1);
                Effect.spawn(0, 0, -20, 0, 182 + Sprite.game.cameraX2, 276 + Sprite.game.cameraY2, 1, 18, Sprite.game.bullets, 1);
                return;
            }
            case 37: {
                // Frame 3 hides the assetLoader sprite. Frame 14 shifts it 11 right and 107 up,
                // shows it again and starts the intro.
                switch (effect2.frameIndex) {
                    case 3: {
                        Sprite.game.assetLoader.visible = false;
                        return;
                    }
                    case 14: {
                        Sprite.game.assetLoader.x += 11;
                        Sprite.game.assetLoader.y -= 107;
                        Sprite.game.assetLoader.visible = true;
                        Sprite.game.controller.specialActive = true;
                        PlayerActor.spawnIntro();
                        Sprite.game.counters[2] = 1;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        // A dead stage-21 effect is not drawn. Fading effects are never drawn, so spawnFixed
        // effects stay invisible for their whole countdown.
        if (this.stage == 21 && !this.alive) {
            return;
        }
        if (!this.fading) {
            super.paint(graphics);
        }
    }

    /**
     * Claims an idle effect slot and starts its animation at frame 0. If findIdle returns null the
     * request is dropped. dir, subtype and type are narrowed to byte and life to short, so larger
     * values wrap.
     */
    public static void spawnEffect(final int x, final int y, final int life, final int stage, final int dir, final int subtype, final int mode, final int type) {
        final Effect2 effect2;
        if ((effect2 = (Effect2)GameState2.findIdle(Sprite.game.effects)) == null) {
            return;
        }
        effect2.x = x;
        effect2.y = y;
        effect2.nextX = effect2.x;
        effect2.nextY = effect2.y;
        effect2.stage = stage;
        effect2.life = (short)life;
        effect2.dir = (byte)dir;
        effect2.subtype = (byte)subtype;
        effect2.alive = true;
        effect2.frameIndex = 0;
        effect2.type = (byte)type;
        effect2.mode = mode;
    }

    /**
     * Claims an idle slot for a fading effect at a fixed point, with life 30 and bounce reset to
     * 0, so update runs the full fade countdown. If no slot is found nothing happens.
     */
    static void spawnFixed(final int x, final int y, final int life, final boolean fading) {
        final Effect2 effect2;
        if ((effect2 = (Effect2)GameState2.findIdle(Sprite.game.effects)) == null) {
            return;
        }
        effect2.x = x;
        effect2.y = y;
        effect2.nextX = effect2.x;
        effect2.nextY = effect2.y;
        effect2.life = 30;
        effect2.fading = true;
        effect2.alive = true;
        effect2.bounce = 0;
        // A type that update and findEffectAt do not act on, so a reused slot's old type is dropped.
        effect2.type = -1;
    }

    static {
        Effect2.stageCleared = false;
    }
}
