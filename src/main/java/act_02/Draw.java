package act_02;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers over MIDP's Graphics and the screen state the game shares (fade, battle zone
 * flags, shake steps, small tables). Parts are cut from an image through a clip that is left set,
 * so callers put it back with resetClip. Transforms are game.Sprite's TRANS_ values: 2 mirrors,
 * 1 turns upside down, 3 does both.
 */
public class Draw {

  private static final Random random = new Random();

  /** Per battle zone (geneTable row): -1 armed, 0 running, 2 cleared. Saved with the game. */
  public static byte[] flags = new byte[32];
  /** Per story animation: 1 once it has been shown. */
  public static byte[] storyShown = new byte[32];
  /** Fade over the screen, 0 clear to 255 black; drawFade moves it. */
  public static int fadeLevel;
  /** A hit taken this frame; drawOverlay shows it once. */
  public static boolean hurtFlash;
  public static boolean shakeOn;
  public static int shakeAmount;
  /**
   * Shake steps, row by row, used from the last step down (GameState2.setScrollSteps). Callers
   * start at fixed steps too: scrollStepsY row 0 at 7, row 1 at 5, row 4 at 11.
   */
  public static short[][] scrollStepsX = {{0}, {3, -3, 3, -3, 3, -3}};
  public static short[][] scrollStepsY = {{2, -2, 2, -2, 2, -2, 2, -2}, {3, -3, 3, -3, 3, -3}, {0}, {0},
      {4, -4, 4, -4, 4, -4, 4, -4, 4, -4, 4, -4}, {6, -6, 6, -6}};
  /** Story animation by quest level and by scene; -1 is none. */
  public static byte[] storyByMission = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  public static byte[] storyByScene = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  /** Key hint: frameParts rows per key 0-9; four shorts per part; clip rectangles in tileImages[28]. */
  public static short[][] keyFrames = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
  public static short[][] frameParts = {{1, 1, 0, 0}};
  public static short[][] clipData = {{0, 0, 16, 16}};
  public static String[] labels = {"label 0", "label 1", "label 2", "label 3"};
  public static int[] fadeColors = {0xFFFFFF};
  /** Call counters of cycle. */
  public static byte[] counterTable = new byte[16];
  /** Item kinds a Boss drops after the first four. */
  public static byte[] dropTypes = {2, 3, 13};
  /** Velocity per bullet angle step, 128 = 2 px a tick (Effect). */
  public static short[] dxTable = {128, 128, 127, 126, 125, 124, 122, 119, 117, 114, 111, 107, 104, 99, 95,
      91, 86, 81, 75, 70, 64, 58, 52, 46, 40, 33, 27, 20, 13, 7};
  public static short[] dyTable = {0, 7, 13, 20, 27, 33, 40, 46, 52, 58, 64, 70, 75, 81, 86,
      91, 95, 99, 104, 107, 111, 114, 117, 119, 122, 124, 125, 126, 127, 128};
  // Attack reach boxes (x, y, width, height), indexed by Boss.hitboxIndex
  public static short[][] hitBoxTable = {
    {10, -40, 40, 31}, {-130, -43, 260, 60}, {15, -36, 80, 30},
    {-30, -20, 60, 150}, {-50, -20, 130, 160}, {10, -50, 20, 31},
    {-2, -32, 50, 32}, {0, -30, 48, 31}, {-10, -30, 50, 30},
    {10, -40, 90, 31}, null
  };
  // Per enemy type: seven stat values read through Boss.lookupStat
  public static short[][] statTable = {
    {22, 0, 1, 8, 3, 2, 3}, {22, 0, 2, 20, 4, 3, 3},
    {26, 0, 3, 8, 5, 2, 3}, {26, 0, 4, 5, 6, 3, 5},
    {28, 0, 7, 5, 7, 2, 5}, {24, 0, 5, 5, 8, 3, 5},
    {28, 0, 5, 1, 9, 2, 5}, {22, 0, 1, 8, 10, 5, 3},
    {22, 0, 1, 8, 11, 2, 3}, {22, 0, 1, 8, 12, 2, 3},
    {25, 0, 6, 8, 13, 2, 6}, {22, 0, 1, 8, 14, 2, 6},
    {22, 0, 7, 8, 15, 2, 5}, {30, 0, 7, 8, 16, 2, 5},
    {22, 0, 3, 8, 17, 2, 3}, {22, 0, 3, 8, 18, 2, 3},
    {22, 0, 3, 8, 19, 2, 3}, {22, 0, 8, 8, 20, 2, 3},
    {22, 0, 8, 8, 21, 2, 5}, {50, 0, 5, -1, 22, -1, 10},
    {26, 0, 6, 8, 23, 2, 3}, {22, 0, 5, 8, 24, 2, 3},
    {50, 0, 9, -1, 25, -1, 10}, {36, 0, 2, -1, 26, -1, 10},
    {40, 0, 10, -1, 27, -1, 10}, {35, 0, 8, -1, 38, -1, 10},
    {55, 0, 5, -1, 39, -1, 10}
  };
  // Reward drops: three values (x offset, y offset, item type) per drop
  public static byte[][] dropPatterns = {
    {-40, 0, 2, -29, -29, 2, 29, 29, 2, -29, 29, 2, 29, -29, 2, 40, 0, 2, 0, -40, 2, 0,
      40, 2, -13, -14, 13, 13, 14, 13, -13, 14, 13, 13, -14, 13},
    {-40, -10, 2, 40, -10, 2, -40, 45, 2, 40, 45, 2, 0, -40, 2, -15, -10, 2, 15, -10, 2, 20, 15, 2,
      -20, 15, 2, 0, 30, 2},
    {0, -19, 2, -17, -32, 2, 17, -32, 2, -30, -19, 2, 30, -19, 2, -32, -3, 2, 32, -3, 2, -17, 9, 2,
      17, 9, 2, 0, 24, 2},
    {0, -31, 2, -10, -18, 2, 10, -18, 2, -30, -18, 2, 30, -18, 2, -23, 0, 2, 23, 0, 2, -30, 18, 2,
      30, 18, 2, -10, 18, 2, 10, 18, 2, 0, 31, 2},
    {0, -36, 2, -7, -21, 2, -11, -13, 2, -30, -6, 2, -45, 0, 2, -30, 6, 2, -11, 13, 2, -7, 21, 2,
      0, 36, 2, 7, 21, 2, 11, 13, 2, 30, 6, 2, 45, 0, 2, 30, -6, 2, 11, -13, 2, 7, -21, 2},
    {-9, -37, 2, -9, -24, 2, -32, -24, 2, -32, -12, 2, -9, 12, 2, -9, 29, 2, -9, 49, 2, 9, 49, 2,
      9, 29, 2, 9, 12, 2, 32, -12, 2, 32, -24, 2, 9, -24, 2, 9, -37, 2},
    {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2,
      24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2},
    {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2,
      24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2}
  };

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, 240, 320);
  }

  // The w x h part at (sx, sy) of img lands at (x, y): the clip is set to it and the whole image
  // is drawn turned by transform, placed so that the part falls in the clip.
  private static void cut(Graphics g, int sx, int sy, int w, int h, int x, int y, int transform, Image img) {
    g.setClip(x, y, w, h);
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
        x - ((transform & 2) != 0 ? img.getWidth() - sx - w : sx),
        y - ((transform & 1) != 0 ? img.getHeight() - sy - h : sy), Graphics.TOP | Graphics.LEFT);
  }

  /** flip 0 draws the part as it is, 1 mirrored. */
  public static void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int flip, Image img) {
    cut(g, sx, sy, w, h, x, y, flip << 1, img);
  }

  /** rect is {sx, sy, w, h}; quadrant (Sprite.quadrant) is the transform, as the signs give it. */
  public static void drawFrame(Graphics g, short[] rect, int x, int y, int quadrant, Image img) {
    cut(g, rect[0], rect[1], rect[2], rect[3], x, y, quadrant, img);
  }

  // No Sprite gives a shape (getShape is null), so this draws the plain frame.
  public static void drawFrame(Graphics g, short[] rect, int x, int y, int quadrant, Image img, short[] shape) {
    drawFrame(g, rect, x, y, quadrant, img);
  }

  public static void drawMirrored(Graphics g, short[] rect, int x, int y, int quadrant, Image img) {
    cut(g, rect[0], rect[1], rect[2], rect[3], x, y, quadrant ^ 2, img);
  }

  public static void drawFlipped(Graphics g, short[] rect, int x, int y, int quadrant, Image img) {
    cut(g, rect[0], rect[1], rect[2], rect[3], x, y, quadrant ^ 1, img);
  }

  /** Cell frame of an image of w x h cells, counted along the rows. */
  public static void drawFrame(Graphics g, int x, int y, int w, int h, int frame, Image img) {
    int cols = img.getWidth() / w;
    cut(g, frame % cols * w, frame / cols * h, w, h, x, y, 0, img);
  }

  /** digits holds 0-9 side by side, w x h each; anchor is Graphics' (HCENTER, VCENTER, TOP). */
  public static void drawNumber(Graphics g, Image digits, int x, int y, int w, int h, int value, int anchor) {
    String text = String.valueOf(value);
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= text.length() * w >> 1;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= h >> 1;
    }
    for (int i = 0; i < text.length(); i++) {
      cut(g, (text.charAt(i) - '0') * w, 0, w, h, x + i * w, y, 0, digits);
    }
  }

  public static int imageWidth(Image img) {
    return img.getWidth();
  }

  public static int imageHeight(Image img) {
    return img.getHeight();
  }

  /** img scaled to w x h, pixel by nearest pixel; alpha 0 makes it opaque (Actor's snapshot). */
  public static Image resize(Image img, int alpha, int w, int h) {
    int iw = img.getWidth();
    int ih = img.getHeight();
    int[] from = new int[iw * ih];
    int[] to = new int[w * h];
    img.getRGB(from, 0, iw, 0, 0, iw, ih);
    for (int i = 0; i < to.length; i++) {
      to[i] = from[i / w * ih / h * iw + i % w * iw / w];
    }
    return Image.createRGBImage(to, w, h, alpha != 0);
  }

  /** img with alpha a (0-255) on every pixel that is not clear (DataTables' shadow images). */
  public static Image fadeImage(Image img, int a) {
    int[] rgb = new int[img.getWidth() * img.getHeight()];
    img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    for (int i = 0; i < rgb.length; i++) {
      if (rgb[i] >>> 24 != 0) {
        rgb[i] = a << 24 | rgb[i] & 0xFFFFFF;
      }
    }
    return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
  }

  /** 0 .. n - 1 */
  public static int randomIndex(int n) {
    return random.nextInt(n);
  }

  /** min .. max */
  public static int randomRange(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }

  /** center or a neighbour of it on a reel of last + 1 symbols. */
  public static int randomNear(int center, int last) {
    return (center + random.nextInt(3) + last) % (last + 1);
  }

  /**
   * Step 0-39 of the direction (dx, dy), as DataTables.sinTable is read: a speed goes
   * sinTable[step] across and sinTable[(step + 10) % 40] down. The step whose direction lies
   * nearest is taken.
   */
  public static int angleTo(int dx, int dy) {
    int best = 0;
    for (int i = 1; i < 40; i++) {
      if (dx * DataTables.sinTable[i] + dy * DataTables.sinTable[(i + 10) % 40]
          > dx * DataTables.sinTable[best] + dy * DataTables.sinTable[(best + 10) % 40]) {
        best = i;
      }
    }
    return best;
  }

  /** Frame 0-3 of counter id, each frame held for delay + 1 calls. */
  public static int cycle(int id, int delay) {
    if (++counterTable[id] >= (delay + 1) << 2) {
      counterTable[id] = 0;
    }
    return counterTable[id] / (delay + 1);
  }

  /** The cycle counters start again. */
  public static void resetCycles() {
    for (int i = 0; i < counterTable.length; i++) {
      counterTable[i] = 0;
    }
  }

  // Fills the screen with argb, alpha included, row by row.
  private static void fill(Graphics g, int argb) {
    int[] row = new int[240];
    for (int i = 0; i < row.length; i++) {
      row[i] = argb;
    }
    resetClip(g);
    for (int y = 0; y < 320; y++) {
      g.drawRGB(row, 0, 240, 0, y, 240, 1, true);
    }
  }

  /** Moves the fade by step, towards black when darken, else towards clear, and draws it. */
  public static void drawFade(Graphics g, boolean darken, int step) {
    fadeLevel = darken ? Math.min(255, fadeLevel + step) : Math.max(0, fadeLevel - step);
    if (fadeLevel > 0) {
      fill(g, fadeLevel << 24);
    }
  }

  /** A red tint on the frame a hit was taken. */
  public static void drawOverlay(Graphics g) {
    if (hurtFlash) {
      fill(g, 0x60FF0000);
      hurtFlash = false;
    }
  }

  /** dir 2 points left, any other right; (x, y) is the tip. */
  public static void drawArrow(Graphics g, int x, int y, int dir, int rgb) {
    int back = dir == 2 ? x + 5 : x - 5;
    g.setColor(rgb);
    g.fillTriangle(x, y, back, y - 5, back, y + 5);
  }
}
