/*
 * Base for everything drawn on the map. A sprite keeps a current and a next position, an animation
 * picked by stage and dir from DataTables, and a draw mode. Subclasses implement update to move
 * nextX and nextY, may call findPlatform to snap the next position onto a floor, and then commit
 * it to x and y. paint turns the current frame into a list of image parts and draws each part
 * relative to the camera in game, calling prepare before each part. The static game reference is
 * read in paint, so it must be set before any sprite is drawn.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

	/**
	 * Screen position of the part being drawn, set just before prepare so a subclass hook can read
	 * it.
	 */
	public int drawX = 0;
	public int drawY = 0;
    public int x;
    public int y;
    /**
     * Proposed position for this tick. findPlatform tests and adjusts it before a subclass copies
     * it to x and y.
     */
    public int nextX;
    public int nextY;
    public int prevX;
    public int prevY;
    /**
     * First index into the DataTables frame, hit-box and parts tables.
     */
    public int stage;
    public int animSet;
    public int velX;
    public int velY;
    /**
     * Floor height under nextX found by findPlatform. It is reset to 0 at the start of each search
     * that has a platform table.
     */
    public int floorY;
    public short[] sequence;
    /**
     * Frame id read from frameSeq. It indexes the parts table in paint.
     */
    public short currentFrame;
    /**
     * Selects the sequence within the stage and the pair of hit-box entries.
     */
    public short dir;
    public short frameIndex;
    public short width;
    public short height;
    /**
     * Platform the sprite last landed on. Together with onPlatform it lets findPlatform carry the
     * sprite off that platform's end.
     */
    public byte platformIndex;
    public boolean onPlatform = false;
    public boolean alive;
    public boolean visible = true;
    public static GameState2 game;
    public static Draw draw;
    public static DataTables tables;
    /**
     * Draw mode in paint. 0 is plain, 1 uses Draw.drawMirrored with the x offset reversed, and 2
     * uses Draw.drawFlipped with the y offset reversed. Any other value draws nothing.
     */
    public int mode = 0;

    /**
     * Optional extra data for Draw.drawFrame. null selects the plain overload.
     */
    public short[] getShape() {
        return null;
    }

    /**
     * Hit box as {left, top, width, height}. Each dir has an x,y pair at entries dir*2 and
     * dir*2+1, so dir 1 reads entries 2 and 3.
     */
    public int[] getBox() {
        return new int[] { this.x + DataTables.hitOffset[this.stage][this.dir << 1], this.y + DataTables.hitOffset[this.stage][(this.dir << 1) + 1], DataTables.hitSize[this.stage][this.dir << 1], DataTables.hitSize[this.stage][(this.dir << 1) + 1] };
    }

    // Tests the rectangle against a 240x320 screen-sized area at (areaX, areaY)
    static boolean intersectsRect(final int left, final int top, final int width, final int height, final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        return intersects(new int[] { left, top, width, height }, new int[] { areaX, areaY, 240, 320 });
    }

    /**
     * Comparisons are strict, so boxes that only share an edge do not intersect: {0,0,10,10} and
     * {10,0,5,5} give false. Either array being null also gives false.
     */
    public static boolean intersects(final int[] a, final int[] b) {
        return a != null && b != null && a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1];
    }

    /**
     * Same strict edge test as intersects, with the first box given as four values. A null box
     * gives false.
     */
    static boolean overlaps(final int left, final int top, final int width, final int height, final int[] box) {
        if (box == null) {
            return false;
        }
        if (left < box[0] + box[2] && left + width > box[0] && top < box[1] + box[3] && top + height > box[1]) {
            return true;
        }
        return false;
    }

    /**
     * Only advances the index. Wrapping or holding at the end is left to updateFrame, which runs
     * during paint.
     */
    public void nextFrame() {
    	try{
            this.frameIndex += 1;
    	}catch(Exception exception){System.out.println("   aaaaaaa er  = " + exception);}
    }

    /**
     * Restarts at frame 0 of sequence dir. The frame is read with the new dir before dir is
     * stored.
     */
    public final void setAnimation(final int dir) {
        this.frameIndex = 0;
        this.currentFrame = DataTables.frameSeq[this.stage][dir][this.frameIndex];
        this.dir = (byte)dir;
    }

    /**
     * Called from paint. Once frameIndex is past the end, most stages wrap to 0. The stage-5
     * branch returns before the read below, so currentFrame keeps the id set on an earlier call.
     */
    public final void updateFrame() {
        if (this.frameIndex > DataTables.frameSeq[this.stage][this.dir].length - 1) {
            if (this.stage != 5) {
                this.frameIndex = 0;
            }
            else {
                // Stage 5 holds on its last frame
                this.frameIndex = (short)(DataTables.frameSeq[this.stage][this.dir].length - 1);
                return;
            }
        }
        this.currentFrame = DataTables.frameSeq[this.stage][this.dir][this.frameIndex];
    }

    public abstract void update();

    /**
     * Hook run after drawX and drawY are set for each part and before that part is drawn. Empty by
     * default.
     */
    void prepare() {
    }

    public void paint(final Graphics graphics) {
        this.updateFrame();
        short[] parts;
        // Stages 14 to 16 use partsA, stages 17 to 22 and stage 5 use partsB, and all others use
        // partsC.
        if (this.stage >= 14 && this.stage < 17 && this.stage != 5) {
            parts = DataTables.partsA[this.stage][this.currentFrame];
        }
        else if ((this.stage >= 17 && this.stage < 23) || this.stage == 5) {
            parts = DataTables.partsB[this.stage][this.currentFrame];
        }
        else {
            parts = DataTables.partsC[this.stage][this.currentFrame];
        }
        // Each part is four shorts: an image index and a frame number, whose signs give the
        // quadrant value, then x and y offsets.
        for (int i = 0; i < parts.length / 4; ++i) {
            final int part = i << 2;
            // abs() drops the sign used by quadrant. Frame numbers are 1-based, so a stored 3 or
            // -3 selects entry 2.
            final short[] frame = DataTables.frames[this.stage][Math.abs(parts[part + 1]) - 1];
            final int imageIndex = Math.abs(parts[part]);
            // Indices 123-127 refer to images outside the main image table
            Image image;
            switch (imageIndex) {
                case 123:
                    image = game.headImages[8];
                    break;
                case 124:
                    image = game.headImages[9];
                    break;
                case 125:
                    image = game.headImages[10];
                    break;
                case 126:
                    image = game.headImages[11];
                    break;
                case 127:
                    image = game.headImages[4];
                    break;
                default:
                    image = game.tileImages[imageIndex];
                    break;
            }
            // Parts whose image slot is null are skipped.
            if (image != null) {
                switch (this.mode) {
                    case 0: {
                        this.drawX = this.x + parts[part + 2] - game.cameraX2;
                        this.drawY = this.y + parts[part + 3] - game.cameraY2;
                        this.prepare();
                        if (this.getShape() == null) {
                            Draw.drawFrame(graphics, frame, this.drawX, this.drawY, quadrant(parts[part], parts[part + 1]), image);
                            break;
                        }
                        Draw.drawFrame(graphics, frame, this.drawX, this.drawY, quadrant(parts[part], parts[part + 1]), image, this.getShape());
                        break;
                    }
                    case 1: {
                        // Reflects the x offset about x and also subtracts the part width
                        // frame[2]. With x 100, offset 5 and width 20 the left edge is 75 before
                        // the camera shift.
                        this.drawX = this.x - parts[part + 2] - frame[2] - game.cameraX2;
                        this.drawY = this.y + parts[part + 3] - game.cameraY2;
                        this.prepare();
                        Draw.drawMirrored(graphics, frame, this.drawX, this.drawY, quadrant(parts[part], parts[part + 1]), image);
                        break;
                    }
                    case 2: {
                        this.drawX = this.x + parts[part + 2] - game.cameraX2;
                        // Same reversal vertically, using the part height frame[3].
                        this.drawY = this.y - parts[part + 3] - frame[3] - game.cameraY2;
                        this.prepare();
                        Draw.drawFlipped(graphics, frame, this.drawX, this.drawY, quadrant(parts[part], parts[part + 1]), image);
                        break;
                    }
                }
            }
        }
    }

    // Maps the signs of the two values to a value 0-3
    static byte quadrant(final int first, final int second) {
        // Zero counts as non-negative: (0,0) gives 0, (4,-1) gives 1, (-4,1) gives 2 and (-4,-1)
        // gives 3.
        if (first >= 0 && second >= 0) {
            return 0;
        }
        if (first >= 0 && second < 0) {
            return 1;
        }
        if (first < 0 && second >= 0) {
            return 2;
        }
        return 3;
    }

    /**
     * Finds the platform containing nextX, nextY. Returns 0 when the sprite lands on it and -1
     * otherwise, including when there is no platform table. Rows are left, top, width, height,
     * orientation and slope row, and the bounds are inclusive.
     */
    int findPlatform() {
        if (DataTables.platforms == null) {
            return -1;
        }
        int landed = -1;
        this.floorY = 0;
        for (int i = 0; i < DataTables.platforms.length; ++i) {
            final short left = DataTables.platforms[i][0];
            final short top = DataTables.platforms[i][1];
            final short width = DataTables.platforms[i][2];
            final short height = DataTables.platforms[i][3];
            final short orientation = DataTables.platforms[i][4];
            final short slopeRow = DataTables.platforms[i][5];
            // Outside this platform: if the sprite is still standing on it and not rising, walking
            // past an end snaps nextY to that end's height. Orientation 1 puts the right end at
            // top+height and the left end at top; any other orientation swaps them.
            if (this.nextX < left || this.nextX > left + width || this.nextY < top || this.nextY > top + height) {
                if (this.velY >= 0 && this.onPlatform && this.platformIndex == i) {
                    if (this.nextX > left + width) {
                        if (orientation != 1) {
                            this.nextY = top;
                        }
                        else {
                            this.nextY = top + height;
                        }
                    }
                    else if (this.nextX < left) {
                        if (orientation == 1) {
                            this.nextY = top;
                        }
                        else {
                            this.nextY = top + height;
                        }
                    }
                }
            }
            else {
                int rise;
                // A square platform is a 45-degree slope, so the rise equals the distance from
                // left. Otherwise the offset, floored at 0, is looked up in slopeTable. Example:
                // left 100, top 200, size 40x40 and nextX 110 give rise 10, so floorY is 230 for
                // orientation 0 and 210 otherwise.
                if (width == height) {
                    rise = this.nextX - left;
                }
                else {
                    if (this.nextX - left <= 0) {
                        rise = 0;
                    }
                    else {
                        rise = this.nextX - left;
                    }
                    rise = DataTables.slopeTable[slopeRow][rise];
                }
                this.floorY = ((orientation == 0) ? (top + height - rise) : (top + rise));
                boolean onFloor = false;
                // Landing tolerance is 5 pixels above the floor when falling or standing still,
                // and 13 when moving sideways without falling. Any point below the floor also
                // lands.
                if (this.velY > 0) {
                    if (this.nextY >= this.floorY - 5) {
                        onFloor = true;
                    }
                }
                else if (this.velX != 0) {
                    if (this.nextY >= this.floorY - 13) {
                        onFloor = true;
                    }
                }
                else if (this.nextY >= this.floorY - 5) {
                    onFloor = true;
                }
                if (onFloor) {
                    landed = i;
                    this.platformIndex = (byte)i;
                    this.onPlatform = true;
                }
                // The search stops at the first platform containing the point, whether or not the
                // sprite landed, so earlier rows win where platforms overlap.
                break;
            }
        }
        // A miss does not clear onPlatform here; callers such as Effect2.update do that.
        if (landed != -1) {
            return 0;
        }
        return -1;
    }
}
