/*
 * Pooled moving objects: each factory takes an idle Effect from a group via GameState2.findIdle
 * and fills in position, origin, speed, kind and direction. update moves the object by a rule
 * chosen by kind, then checks the platform and the tile below, and on landing removes it and
 * spawns an Effect2 effect. Finally it removes objects that leave the camera or view rectangle.
 * paint draws the part list chosen by stage and current frame. The static fields hitStreak,
 * baseSpeed, bounceCount and timerLimit are shared by every instance, so one object's spawn or
 * movement changes how the others behave.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Sprite {

    /**
     * hitStreak and baseSpeed are shared by every Effect, and each spawn(newAngle, ...) or spawnAt
     * call resets hitStreak and overwrites baseSpeed for all of them.
     */
    private static int hitStreak;
    private static int baseSpeed;
    /**
     * Distance from originX, in either direction, at which a kind 4 object stops or turns back.
     */
    private int trackRange = 80;
    private int layer;
    private int originX;
    /**
     * Distance from the origin in the default (polar) motion; it starts at 5 on spawn and grows by
     * spin every update.
     */
    private short accumSpeed;
    /**
     * Fixed origin for the polar motion; position is recomputed from it each update rather than
     * accumulated.
     */
    private short originXShort, originY;
    private byte spin;
    /**
     * Index into DataTables.sinTable for polar motion, or a signed code for kind 7 that selects a
     * Draw table entry and the signs to apply.
     */
    private byte angle;
    private byte phase;
    private int variant;
    int cooldown = 4;
    short spawnDelay;
    byte kind;
    /**
     * Shared by all kind 5 objects: it counts update ticks spent at least 100 pixels from the
     * origin, and a non-zero value stops every kind 5 object from moving.
     */
    private static int bounceCount = 0;
    private int timer;
    /**
     * Shared limit for kind 6: spawn(tag, ...) sets it to 5 and spawn(newAngle, ...) to 20, so
     * the latest spawn decides it for every monster.
     */
    private static byte timerLimit;

    /**
     * Only kind 7 uses this table, indexed by newState in spawn, so newState must lie in 0..24.
     */
    private static byte[] angleTable = {-59, 26, 21, 17, 11, 6, 0, 59, -26, -21, -17, -11, -6, 53, 48, 43, 38, 33, 30, -53, -48, -43, -38, -33, 30};

    static final byte[][] offsets = { {19, 0, 1}, {20, 2}, {21, 3}, {22, 4}, {23, 5},
        {24, 6}, {17, 12}, {16, 11}, {15, 10}, {14, 9}, {13, 8}, {7}, {7, 8, 14},
        {9, 15}, {10, 16}, {11, 17}, {12, 18}, {24, 6}, {23, 5}, {22, 4}, {21, 3},
        {20, 2}, {19, 1}, {0}
    };

    private boolean paused;
    private int spriteId;

    /**
     * A new instance starts inactive and becomes live only through one of the spawn methods.
     */
    Effect() {
        alive = false;
    }

    public final void update() {
        // Counts down once per update and stops at zero; the else branch also lifts a negative
        // value back to zero.
        if ( cooldown > 0 ) {
            --cooldown;
        } else {
            cooldown = 0;
        }
        nextFrame();
        switch ( kind ) {
        case 0:
            x += velX;
            break;
        case 1:
            y += velY;
            break;
        case 2:
            x += velX;
            y += velY;
            if ( kind == 2 ) {
                velY += 2;
            }
            // The direction follows the vertical speed after gravity is added. Spawned with velY
            // -6, the ticks give -4 (dir 2), -2 (3), 0 (4), 2 (4) and then 4 or more (5). Odd
            // speeds match only the final case.
            if ( stage != 1 && dir != 6 ) {
                if ( velY == -4 ) {
                    dir = 2;
                } else if ( velY == -2 ) {
                    dir = 3;
                } else if ( velY == 0 || velY == 2 ) {
                    dir = 4;
                } else if ( velY >= 4 ) {
                    dir = 5;
                }
            }
            break;
        case 4:
            x += velX;
            y += velY;
            {
                // once far enough from the start, either turn back or stop
                if ( Math.abs( x - originX ) >= trackRange ) {
                    // hitStreak is shared and counts every time any object passes the range check.
                    // A stopped object stays out of range, so it adds one each tick. The first
                    // five checks stop it (phase 4), and on the sixth it reverses with -baseSpeed.
                    if ( hitStreak++ >= 5 ) {
                        velX = -baseSpeed;
                        phase = 3;
                    } else {
                        velX = 0;
                        phase = 4;
                    }
                }
                // In phase 3 the speed grows by 1 each tick in the direction it already has, so
                // the return trip speeds up.
                if ( phase == 3 ) {
                    if ( velX <= 0 ) {
                        --velX;
                    } else {
                        ++velX;
                    }
                }
            }
            break;
        case 5:
            // Only a Boss of kind 21 matters. If it is inactive, this monster is removed only
            // once off screen; touching it clears Boss.shotInFlight and removes this one.
            for ( int i = 0; i < Sprite.game.actors.length; ++i ) {
                if ( Sprite.game.actors[i] instanceof Boss && ( ( Boss )Sprite.game.actors[i] ).getKind() == 21 ) {
                    if ( !Sprite.game.actors[i].alive ) {
                        if ( !Sprite.intersects( super.getBox(), Sprite.game.getViewRect() ) ) {
                            alive = false;
                        }
                        break;
                    }
                    if ( Sprite.intersects( super.getBox(), Sprite.game.actors[i].getHitBox( true ) ) ) {
                        Boss.shotInFlight = false;
                        alive = false;
                        System.out.println( " here is ............ " );
                        break;
                    }
                }
            }
            // Traced with velX -22, which spawn gives for a leftward shot: steps of 22, 20, 18,
            // 16, 14 and 12 reach 102 pixels, so on the seventh tick the count starts. Movement
            // halts while bounceCount is positive. The speed flips when the count reaches 5, and
            // movement resumes that same tick.
            if ( Math.abs( x - originX ) >= 100 ) {
                ++bounceCount;
                if ( bounceCount >= 5 ) {
                    velX = -velX;
                    bounceCount = 0;
                }
            }
            if ( bounceCount <= 0 ) {
                x += velX;
                velX += 2;
            }
            break;
        case 6:
            x += velX;
            // timer is compared before it increments. With timerLimit 5 the speed starts changing
            // on the sixth update, by +1 per tick when variant is 1 and by -1 otherwise.
            if ( timer++ >= timerLimit ) {
                velX += ( variant == 1 ? 1 : -1 );
            }
            break;
        case 7:
            // Four ranges pick the index and signs: angle -30 or below uses index -(angle+30)
            // unsigned, -29..-1 uses -angle with both components negated, 30 or above uses
            // angle-30 with x negated, and 0..29 uses angle with y negated.
            if ( angle < 0 ) {
                if ( angle <= -30 ) {
                    velX = Draw.dxTable[-( angle + 30 )] << 3;
                    velY = Draw.dyTable[-( angle + 30 )] << 3;
                } else {
                    velX = -Draw.dxTable[-angle] << 3;
                    velY = -Draw.dyTable[-angle] << 3;
                }
            } else if ( angle >= 30 ) {
                velX = -Draw.dxTable[angle - 30] << 3;
                velY = Draw.dyTable[angle - 30] << 3;
            } else {
                velX = Draw.dxTable[angle] << 3;
                velY = -Draw.dyTable[angle] << 3;
            }
            // The shift left by 3 and right by 9 give a net division by 64 using arithmetic
            // shifts. Because it is derived only from angle, the speed is the same every tick.
            velX >>= 9;
            velY >>= 9;
            // The horizontal step is mirrored by the player's facing on every tick, not only at
            // spawn.
            x += Sprite.game.player.facing == 1 ? velX : -velX;
            y += velY;
            break;
        default:
            // velX and velY hold offsets from the origin here, not per-tick steps. For example,
            // with spin 2 the radius goes 7, 9, 11 along a fixed angle; the second lookup reads
            // the table 10 steps of 40 ahead.
            accumSpeed += spin;
            velX = ( accumSpeed * DataTables.sinTable[angle] ) >> 6;
            velY = ( accumSpeed * DataTables.sinTable[( angle + 10 ) % 40] ) >> 6;
            x = originXShort + velX;
            y = originY + velY;
            break;
        }
        // check collision
        nextX = x;
        nextY = y;
        // Landing on a platform ends the object immediately; otherwise any platform link from an
        // earlier tick is cleared.
        if ( findPlatform() == 0 ) {
            nextY = floorY;
            velY = 0;
            alive = false;
        } else {
            platformIndex = -1;
            onPlatform = false;
        }
        {
            Effect r = this;
            int tx0, tx1, ty;
            int col, landed;
            // Only a falling stage 1 object with dir 14, 5 or 8 that is not on a platform is
            // tested against a single tile column (tx0 equals tx1).
            if ( !r.onPlatform && r.velY > 0 && r.stage == 1 && ( r.dir == 14 || r.dir == 5 || r.dir == 8 ) ) {
                tx0 = GameState2.toTileX( r.x );
                tx1 = GameState2.toTileX( r.x );
                ty = GameState2.toTileY( r.y );
                landed = 0;
                for ( col = tx0; col <= tx1; ++col ) {
                    if ( Actor.blocksVertically( Sprite.game.tileAt( col, ty ), r.velY ) ) {
                        r.velY = 0;
                        landed = 1;
                        // ty << 4 sets y to ty times 16, the top of the tile row found by toTileY.
                        r.y = ty << 4;
                        break;
                    }
                }
                if ( landed != 0 ) {
                    r.y = ty << 4;
                    r.velY = 0;
                    r.spin = 0;
                    r.alive = false;
                    switch ( r.dir ) {
                    case 5:
                        Effect2.spawnEffect( r.x, r.y, 10, 12, 2, 6, 0, 24 );
                        break;
                    case 6:
                        Effect2.spawnEffect( r.x, r.y, 1, 12, 3, 6, 0, 15 );
                        break;
                    case 8:
                        Effect2.spawnEffect( r.x, r.y + 32, 1, 13, 4, 0, 0, 15 );
                        break;
                    case 14:
                        Effect2.spawnEffect( r.x, r.y, 1, 20, 1, 0, 0, 15 );
                        // Landing with dir 14 also starts a scroll sequence, passing the last
                        // index of Draw.scrollStepsY[5].
                        Sprite.game.setScrollSteps( -1, 5, -1, Draw.scrollStepsY[5].length - 1 );
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // Kind 5 skips the off-screen culling below, so only the Boss check in its case can remove
        // it.
        if ( kind == 5 ) {
            return;
        }
        // In the special state, every kind except 7 is culled against the camera rectangle; kind
        // 7, and all kinds otherwise, use the view rectangle. dir 16 is never culled here.
        if ( GameState2.isSpecialState() ) {
            if ( kind != 7 ) {
                if ( !Sprite.intersects( super.getBox(), Sprite.game.getCameraRect() ) && dir != 16 ) {
                    alive = false;
                }
            } else {
                if ( !Sprite.intersects( super.getBox(), Sprite.game.getViewRect() ) && dir != 16 ) {
                    alive = false;
                }
            }
        } else {
            if ( !Sprite.intersects( super.getBox(), Sprite.game.getViewRect() ) && dir != 16 ) {
                alive = false;
            }
        }
        if ( dir == 18 && y <= 50 ) {
            alive = false;
        }
    }

    public final void paint( Graphics g ) {
        int i, j, sy, id;
        short[] p;
        short[] part;
        byte transform;
        Image img;
        updateFrame();
        p = DataTables.drawLayerB[stage][currentFrame];
        // each part takes four entries: image, piece, x offset, y offset
        for ( i = 0; i < p.length / 4; ++i ) {
            j = i << 2;
            // The piece entry is signed and 1-based, so its absolute value minus one indexes
            // frames for this stage.
            part = DataTables.frames[stage][Math.abs( p[j + 1] ) - 1];
            sy = y + p[j + 3] - Sprite.game.cameraY2;
            // The transform comes from the signs of the image and piece entries, and the image
            // index uses the absolute value.
            transform = Sprite.quadrant( p[j], p[j + 1] );
            id = Math.abs( p[j] );
            spriteId = id;
            // Image id 75 comes from headImages[18] instead of tileImages.
            if ( spriteId == 75 ) {
                img = Sprite.game.headImages[18];
            } else {
                img = Sprite.game.tileImages[id];
            }
            // With mode 1 the x offset is added. Otherwise the part is mirrored: the offset and
            // entry 2 of the part data are subtracted from x.
            if ( mode == 1 ) {
                Draw.drawFrame( g, part, x + p[j + 2] - Sprite.game.cameraX2, sy, transform, img );
            } else {
                Draw.drawMirrored( g, part, x - p[j + 2] -
                DataTables.frames[stage][Math.abs( p[j + 1] ) - 1][2] - Sprite.game.cameraX2, sy, transform, img );
            }
        }
    }

    public final int[] getBox() {
        return super.getBox();
    }

    /**
     * The tag and extra arguments are unused. This variant always sets stage 1 and variant 0, and
     * it sets the shared timerLimit to 5 for every kind 6 object.
     */
    static Effect spawn( int tag, int speedX, int speedY, int delay, int posX, int posY,
                                 int extra, int newState, Effect[] group, int newKind ) {
        Effect m;
        m = ( Effect )GameState2.findIdle( group );
        if ( m == null ) {
            return null;
        }
        m.x = posX;
        m.y = posY;
        m.originX = m.x;
        m.originXShort = ( short )posX;
        m.originY = ( short )posY;
        m.kind = ( byte )newKind;
        m.angle = 0;
        if ( newKind == 5 ) {
            // speed that carries the sprite just over 100 pixels
            int sign = speedX > 0 ? 1 : -1;
            int count = 0;
            int score = 0;
            // Adds 0, 2, 4 and so on until the sum passes 100. The sum stops at 110, leaving count
            // at 22, so velX becomes +22 or -22.
            while ( score <= 100 ) {
                score += count;
                count += 2;
            }
            m.velX = ( sign > 0 ? count : -count );
        } else {
            // Speeds and delay are cast to byte, so only values from -128 to 127 keep their value.
            m.velX = ( byte )speedX;
        }
        m.velY = ( byte )speedY;
        m.stage = 1;
        m.variant = 0;
        m.cooldown = 0;
        m.timer = 0;
        timerLimit = 5;
        m.spawnDelay = ( byte )delay;
        m.dir = ( byte )newState;
        m.paused = false;
        m.alive = true;
        m.frameIndex = 0;
        // A non-negative horizontal speed selects mode 1, the unmirrored draw in paint.
        m.mode = speedX >= 0 ? ( byte )1 : ( byte )0;
        return m;
    }

    /**
     * This variant starts phase 1 and radius 5 and sets layer from the pose. It also rewrites the
     * shared baseSpeed, hitStreak and timerLimit, which changes the turn-back count and
     * speed-change delay for objects already in flight.
     */
    static Effect spawn( int newAngle, int step, int delay, int posX, int posY, int newPose,
                                  int newState, Effect[] group, int newKind, int newVariant ) {
        Effect m;
        m = ( Effect )GameState2.findIdle( group );
        if ( m == null ) {
            return null;
        }
        m.x = posX;
        m.y = posY;
        m.originX = m.x;
        m.originXShort = ( short )posX;
        m.originY = ( short )posY;
        m.kind = ( byte )newKind;
        m.angle = ( byte )newAngle;
        m.spin = ( byte )step;
        m.velX = m.spin;
        m.velY = 0;
        m.spawnDelay = ( byte )delay;
        m.phase = 1;
        m.accumSpeed = 5;
        m.variant = newVariant;
        baseSpeed = m.spin;
        m.stage = newPose;
        m.dir = ( byte )newState;
        m.cooldown = 0;
        m.layer = m.stage == 3 ? 0 : 2;
        m.alive = true;
        m.paused = false;
        hitStreak = 0;
        m.timer = 0;
        timerLimit = 20;
        m.frameIndex = 0;
        m.mode = ( byte )newVariant;
        // For kind 7, newState picks the angle from angleTable and overrides newAngle.
        if ( m.kind == 7 ) {
            m.angle = angleTable[newState];
        }
        return m;
    }

    /**
     * Always creates a kind 3 object, which moves by the default polar rule in update, starting at
     * radius 5 along newAngle.
     */
    static Effect spawnAt( int newAngle, int step, int delay, int posX, int posY, int extra,
                                 int newState, Effect[] group, int tag ) {
        Effect m;
        try {
            m = ( Effect )GameState2.findIdle( group );
            if ( m == null ) {
                return null;
            }
            m.x = posX;
            m.y = posY;
            m.originX = m.x;
            m.originXShort = ( short )posX;
            m.originY = ( short )posY;
            m.kind = 3;
            m.angle = ( byte )newAngle;
            m.spin = ( byte )step;
            m.velX = m.spin;
            m.spawnDelay = ( byte )delay;
            m.phase = 1;
            m.accumSpeed = 5;
            // The first step is precomputed exactly as update's default branch would compute it,
            // before the first update.
            m.velX = ( m.accumSpeed * DataTables.sinTable[m.angle] ) >> 6;
            m.velY = ( m.accumSpeed * DataTables.sinTable[( m.angle + 10 ) % 40] ) >> 6;
            baseSpeed = m.spin;
            m.stage = 1;
            m.dir = ( byte )newState;
            m.paused = false;
            m.cooldown = 0;
            m.alive = true;
            hitStreak = 0;
            m.frameIndex = 0;
            m.mode = step >= 0 ? ( byte )1 : ( byte )0;
            return m;
        } catch ( Exception e ) {
            System.out.println( "genge erorr=  " + e );
            return null;
        }
    }
}
