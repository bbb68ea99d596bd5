package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anchors 20 (0x14) are TOP|LEFT, and 17 (0x11) are TOP|HCENTER. Layout assumes a 240 by 320
 * screen.
 */
public final class GameState2 extends Canvas implements Runnable
{
  public static int globalState;
  public Actor player;                                               // 当前控制的主角
  public PlayerActor controller;                                     // 主角
  Actor focusActor;
  Walker[]     dialogs = new Walker[5];
  Actor[]      actors;
  
  private int charIndex;
  static int[]        scores       = {0, 0, 0, 0, 0};
  private int actionStep;
  private byte fadeStep;
  private int actionTimer;
  private int cursorX2;
  private int cursorIndex;
  private short canvasWidth = 320;
  private int frameTick;

  public int cameraX2;
  public int cameraY2;
  public int displayMode;

  static short     lastSceneId     = -1;                              // 上个场景id
  static short     pendingAction   = -1;                     
  Walker assetLoader = new Walker();
  private Walker backupInventory =new Walker();
  
  byte[][]          tileMap;
  private byte[][] cageData;
  
  public byte[]     levels;
  short[]          coords;
  short stage;
  byte[]     counters = new byte[4];
  
  private byte fontSize = 8;
  static boolean         flagJ;
  byte critCount;
  byte subState;
  byte                hintC;
  byte                currentAnim = -1;

  private static byte            cageIndex;
  private int[]        cageCoords;                      // 笼子位置

  private int                  animTick2;
  static byte[] doorOpen;
  private String[]    hintTexts;
  
  private byte      inputMode = -1;
  private String[][]    petNames;
  private short[]       monsterHp;
  private short[]      monsterAttack;
  private short[][]  iconRects;
  private int            barHeight;
  
  static boolean[] armFlags;
  
  /** ****************** 升级*************************** */
  private static int armBarWidth;
  private static int       armValue;
  private static int       armTarget;
  private static short     armThreshold;
  private static byte       armPhase;
  private static String[]   armTexts;
  static int[]    pixelBuffer;

  private Boss[] enemies;
  private boolean fightMode;

  /** ******************主菜单************************** */
  private static String[] musicNames;
  
  boolean      paused    = false;
  
  boolean canEscape = false;
 
  static Font           font;
  Image[] backgrounds = new Image[1];
  Image[] buttonImages = new Image[8];
  Image[] frameImages = new Image[9];
  Image[] images = new Image[22];
  Image[] imgStage = new Image[7];
  Image[] effectImages = new Image[15];
  Image[] imgButton = new Image[14];
  Image[] gemImages = new Image[3];
  Image[] buffImages = new Image[9];
  Image[] imgSlot = new Image[10];
  
  // 片尾提示闪烁表
  private static byte[] bonusTable;

  private void drawPetPanel(Graphics g, int x1, int y1) {
    Draw.resetClip(g);
    
    fillScreenBuffer(-1442840576);
    // With a scan length of 240 and a height of 50, pixelBuffer must hold at least 240 * 50 =
    // 12000 ints. processAlpha is true, so the fill value's alpha channel is used.
    g.drawRGB(pixelBuffer, 0, 240, 0, y1 + 8, 240, 50, true);

    for (int i = 0; i < 210 / this.gemImages[1].getWidth(); ++i) {
      g.drawImage(this.gemImages[1],  16 - 1 + i * this.gemImages[1].getWidth(), y1 + 12 - 9, 20);
    }

    g.drawImage(this.gemImages[1], 240 - 15 - this.gemImages[1].getWidth(), y1 + 12 - 9, 20);

    for (int i = 0; i < 240 / this.gemImages[1].getWidth(); ++i) {
      g.drawImage(this.gemImages[1],  0 + i * this.gemImages[1].getWidth(), y1 + 12 - 10 + 55, 20);
    }

    g.drawImage(this.gemImages[1], 240 - this.gemImages[1].getWidth(), y1 + 12 - 10 + 55, 20);
    g.drawImage(this.gemImages[0], 0, y1 - 10, 20);
    Draw.drawRegion(g, 0, 0, this.gemImages[0].getWidth(), this.gemImages[0].getHeight(), 240 - this.gemImages[0].getWidth(), y1 - 10, 1, this.gemImages[0]);
    Draw.resetClip(g);
    if(hintC != 3) {
      // 闪烁的提示箭头
      g.drawRegion(this.gemImages[2], this.gemImages[2].getWidth() / 2 * (this.animTick2++ / 5 % 2),
        0, this.gemImages[2].getWidth() / 2, this.gemImages[2].getHeight(),
        0,  ((240 - this.gemImages[2].getWidth() / 2 >> 1)), y1 - 8, 20);
      // The arrow frame switches every 5 calls (tick / 5 % 2). The reset past 100 keeps the
      // counter small without breaking that rhythm.
      if(this.animTick2 > 100) {
        this.animTick2 = 0;
      }
    }
  }

private void drawSelectPet(Graphics g) {
    byte debug = 0;

    // debug records the last step reached. An exception ends this frame's drawing at that point,
    // and the value is logged with it.
    try {

      Draw.resetClip(g);
      this.drawSceneBackground(g);
      
      g.drawImage(this.imgButton[12], 3, 224, 20);
      g.drawImage(this.imgButton[11], 158, 38, 20);
      g.drawImage(this.imgButton[10], 0, 0, 20);
      
      Draw.drawRegion(g, 0, 0, this.imgButton[10].getWidth(), this.imgButton[10].getHeight(),
        this.imgButton[10].getWidth(),
        0, 1, this.imgButton[10]);
      debug = 1;
      
      Draw.resetClip(g);
      g.setColor(15589444);
      g.drawString(this.hintTexts[0], 120, 10, 17);
      
      g.drawImage(this.imgButton[0], 14, 66, 20);

      debug = 2;
      
      byte offsets[] = {-2, -2, 2, 2};
      g.drawImage(this.imgButton[4], 120 + offsets[Draw.cycle(7, 10)], 55, 20);
      debug = 3;
      
      Draw.drawRegion(g, 0, 0, this.imgButton[4].getWidth(), this.imgButton[4].getHeight(),
        24 - offsets[Draw.cycle(8, 10)], 54, 1, this.imgButton[4]);
      
      // imgButton[1] holds 5 frames side by side, so cursorX2 must stay within 0..4.
      Draw.drawRegion(g, this.imgButton[1].getWidth() / 5 * this.cursorX2, 0,
        this.imgButton[1].getWidth() / 5, this.imgButton[1].getHeight(),
        this.monsterHp[this.cursorX2 + this.cursorIndex << 1], this.monsterHp[(this.cursorX2 + this.cursorIndex << 1) + 1],
        0, this.imgButton[1]);
        
      debug = 5;
      
      // doorOpen is also indexed by the dialogs loop below, so it needs at least 5 entries.
      // iconRects and monsterAttack must cover every doorOpen index.
      for(int i = 0; i < doorOpen.length; ++i) {
        if(doorOpen[i] == 1) {
          Draw.drawRegion(g, this.iconRects[i][0], this.iconRects[i][1], this.iconRects[i][2], this.iconRects[i][3],
            this.monsterAttack[i << 1],  this.monsterAttack[(i << 1) + 1], 0, this.imgButton[2]);
        }
      }
      
      this.cameraX2 = 0;
      this.cameraY2 = 0;
      
      for(int i = 0; i < this.dialogs.length; ++i) {
        if(doorOpen[i] == 1) {
          this.dialogs[i].paint(g);
        }
      }
      
      debug = 6;
      // Only the selected walker advances its animation; the others are painted but not stepped.
      this.dialogs[this.cursorX2].advanceFrame();
      
      debug = 7;
      Draw.resetClip(g);
     
      if(doorOpen[this.cursorX2] == 1) {
        g.drawString(this.petNames[this.cursorX2][0] + " :", 19, 230, 20);
        g.drawString(this.petNames[this.cursorX2][1], 80, 230, 20);
        debug = 8;
        
        g.drawString(this.hintTexts[2], 19, 250, 20);
        // Stored levels are shown 1-based out of 3, so levels holds 0..2.
        g.drawString("(" + (this.levels[this.cursorX2] + 1) + "/3)", 90, 250, 20);
        Draw.resetClip(g);
        debug = 9;
        g.drawString(this.hintTexts[1], 200, 44, 17);
        g.drawImage(this.imgButton[8], 182, 61, 20);
        
        if(this.fightMode) {
          g.drawImage(this.imgButton[5], 187, 157, 20);
          
          if(scores[this.cursorX2] % 2 == 0) {
            g.drawImage(this.imgButton[6], 195, 72, 20);
          }
        }
        
        // Reveals the gauge from the bottom: the clip top rises as barHeight grows. With barHeight
        // = 40, only rows 118..199 of the image show.
        g.setClip(190, 158 - this.barHeight, 20, 82);
        g.drawImage(this.imgButton[7], 195, 86, 20);
        Draw.resetClip(g);
        
        g.drawString(this.hintTexts[3], 169, 202, 20);
        g.drawString("" + this.player.attributes[20].value, 192, 203, 20);
      }
      debug = 10;
      Draw.resetClip(g);
      for(int i = 0; i < 2; i++) {
        Draw.drawRegion(g, 0, 0, this.imgButton[13].getWidth(), this.imgButton[13].getHeight(), i * 200, 320 - this.imgButton[13].getHeight() - 1, i, this.imgButton[13]);
      }
      
      for(int i = 0; i < 2; i++) {
        Draw.drawRegion(g, this.imgButton[9].getWidth() / 2 * i, 0, this.imgButton[9].getWidth() / 2, this.imgButton[9].getHeight(), i * 203 + 5, 320 - this.imgButton[9].getHeight() - 8, 0, this.imgButton[9]);
      }
      return;
    } catch (Exception e) {
      System.out.println("    drawSelectPet ex  = " + e + "  debug = " + debug);
    }
  }
  
static void fillScreenBuffer(int val) {
  // Only element 0 is checked. The whole buffer is rewritten only when its first entry differs
  // from the fill value, so code that writes into pixelBuffer must also change element 0 for the
  // next call to restore it.
  if (pixelBuffer[0] != -1442840576) {
    for (int i = 0; i < pixelBuffer.length; i++) {
      pixelBuffer[i]  = -1442840576;
    }
  }
}

private void drawPetNameBanner(Graphics g, String[] val) {
  
  // 背景
  int w = this.frameImages[0].getWidth();
  int h = this.frameImages[0].getHeight();
  // Centres two frame copies side by side: (240 - 2w) >> 1, since - binds tighter than >>. For w =
  // 60 this gives 60. y2 always works out to 56.
  int x2 = 240 - (w << 1) >> 1;
  int y2 = 56 / 4 * 4 * 5 / 5;
  // Reads a 2w by h block from pixelBuffer, so the buffer needs at least 2 * w * h entries.
  g.drawRGB(pixelBuffer, 0, w << 1, x2, y2, w << 1, h, true);

  g.drawImage(this.frameImages[0], x2, y2, 20);
  // Transform 2 is Sprite.TRANS_MIRROR, so the right half is the left frame flipped.
  g.drawRegion(this.frameImages[0], 0, 0, w, h, 2, x2 + w, y2, 20);
  g.drawImage(this.effectImages[0], x2 + 2, 96, 20);
  
  // Centred, then moved 6 px left. An image 40 wide lands at x = 94.
  int x3 = (240 - this.images[4].getWidth()  >> 1) - 1 - 1 - 4;
  int y3 = 60 + this.effectImages[0].getHeight() + 6 + 36;
  g.drawImage(this.images[4], x3, y3, 20);

  int debuff0 = 3;
  int hpVal = this.player.attributes[0x06 << 1 >> 1].value;
  Draw.drawNumber(g, this.images[2], x3 + this.images[4].getWidth() + 10, y3 + 2, this.images[2].getWidth() / 10, this.images[2].getHeight(), hpVal, debuff0 - 1);

  Draw.resetClip(g);
  String qwe = val[this.cursorX2];
  int x5 = 240 - font.stringWidth(qwe) >> 1;
  String zxc = val[this.cursorX2];
  font.stringWidth(zxc);

  g.setColor(16777215);
  g.drawString(val[this.cursorX2], x5, 63, 20);
}

    private void drawArmGauge(Graphics g) {
      int debug = 0;
    try {
        this.frameImages[0].getWidth();
        Draw.cycle(1, 0);
        debug = 1;
        g.drawImage(this.effectImages[9], 169, 139, 20);

        Draw.resetClip(g);

        debug = 6;
        int levelValue = PlayerActor.armLevels[0];
        int xpValue = PlayerActor.armPowers[0];
        int maxXp = armTarget;
        int nextXp = PlayerActor.armLevels[0] * 5;
        
        int[] args = new int[] {levelValue, xpValue, maxXp, nextXp};
        
        debug = 2;
        for(int i = 0; i < args.length; ++i) {
          // 等级达到上限时不显示第三项
          if(PlayerActor.armLevels[0]  >= 6) {
            if(i != 2) {
              // i / 3 is 0 for the first three values and 1 for the fourth, which shifts it 20
              // right and 5 up. i = 3 lands at (133, 211).
              Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
                  Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
            }
          } else {
            debug = 4;
            Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
                Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
          }
        } 
        
        debug = 5;
        Draw.resetClip(g);

        g.setColor(43705);
        g.fillRect(34, 226, armBarWidth, 6);

        // The phase moves from 0 to 1 once, when the bar reaches armThreshold, and only while
        // armFlags[0] is clear. drawArmStats uses armFlags[3], so armFlags needs at least 4
        // entries.
        if (armPhase == 0 && armBarWidth >= armThreshold && !armFlags[0]) {
          armPhase = 1;
        }
    } catch (Exception e) {
      System.out.println("draw arm ex " + e + " debug  " + debug);
    }
}

private void drawLevelMaxNotice(Graphics g) {
  g.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 + 36 - 15, 0x11);
  g.setColor(16777215);
  g.drawString("级别已升满", this.getWidth() / 2, this.getHeight() / 2 - 10 + 36, 0x11);
}

/**
 * 级别提升提示
 * 
 * @param g
 */
private void drawLevelUpNotice(Graphics g, String var2, byte var3) {
  g.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 + 36 - 15, 0x11);
  g.setColor(16777215);
  g.drawString(var2 + "已升至" + var3 + "级", this.getWidth() / 2, this.getHeight() / 2 - 10 + 60 * 3 / 5 + 3, 0x11);
}

private void drawArmStats(Graphics g) {
  this.drawPetNameBanner(g, armTexts);
  g.drawImage(this.effectImages[12], 33, 154, 0x14);
  g.drawImage(this.effectImages[11], 92, 208, 20);
  this.frameImages[0].getWidth();

    int hp = PlayerActor.statLevels[0];
    int atk = PlayerActor.statPowers[0];
    int maxXp = armTarget;
    int attrB = PlayerActor.statLevels[0] << 1;
    
    int[] args = new int[] {hp, atk, maxXp, attrB};
    for (int i = 0; i < args.length; ++i) {
      // The stats panel hides armTarget from level 10, not 6 as the gauge does.
      if(PlayerActor.statLevels[0]  >= 10) {
        if(i != 2) {
           Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
               Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
         }
      } else {
        Draw.drawNumber(g, this.effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36,
            Draw.imageWidth(this.effectImages[8]) / 10, Draw.imageHeight(this.effectImages[8]), args[i], 1);
      }
    }
    Draw.resetClip(g);
    
    g.setColor(43705);
    g.fillRect(34, 226, armValue, 3 << 1);
    
    if (armPhase == 0 && armValue >= armThreshold && !armFlags[3]) {
      armPhase = 1;
    }
}

/**
 * 初始化主角与场景中的角色
 */
private void initActors() {
  try {
    Vector vActors = new Vector();

    vActors.addElement(controller);

    try {
      // resetFocus must run before the player fields below are set, because it is what points
      // player at controller.
      this.resetFocus();

      // Packed spawn word: bits 21-31 hold x, bits 10-20 hold y (11 bits each, 0..2047), and bit 0
      // is the facing passed to setState. For example, (100 << 21) | (50 << 10) | 1 gives x = 100,
      // y = 50 and facing 1. The masks keep the sign bit out of x.
      this.player.x = this.player.startX = (GameData.spawnPoints[this.inputMode] >> 21 & 2047);
      this.player.y = this.player.startY = (GameData.spawnPoints[this.inputMode] >> 10 & 2047);
      this.player.setState((byte) 0, (byte) (GameData.spawnPoints[this.inputMode] & 1));
      this.player.setAction((byte) 0);
      this.currentAnim = 18;
      this.player.playAnimation(currentAnim);
      this.player.visible = true;
      this.player.stepCount = 0;
      this.actionStep = 1 - 1;
    } catch (Exception e) {
      System.out.println("initCgPlayer ex =" + e);
    }

    for (int i = 0; i < GameData.npcData.length; i++) {
      // Column 5 value 21 marks NPCs that become Boss actors.
      if (21 == GameData.npcData[i][5]) {
        vActors.addElement(new Boss(1, i, 1));
      }
    }

    if (GameData.triggerData != null) {
      for (int i = 0; i < GameData.triggerData.length; ++i) {
        vActors.addElement(new Boss(2, i, 0));
      }
    }

    if (GameData.enemyData != null) {
      // Sized by fontSize (8). Every slot is filled, so no entry stays null.
      this.enemies = new Boss[this.fontSize];

      for (int i = 0; i < this.enemies.length; ++i) {
        if (this.enemies[i] == null) {
          this.enemies[i] = new Boss();
        }
      }
    }

    for (int i = 0; i < this.dialogs.length; i++) {
      dialogs[i] = new Walker();
    }

    for (int i = 0; i < this.dialogs.length; i++) {
      // Walkers start 40 px apart at x = -160, -120, ..., 0, to the left of the screen.
      dialogs[i].spawnRight(-160 + i * 40, 80, 21, 12 + i, 1, 37);
    }

    this.actors = new Actor[vActors.size()];

    for (int i = 0; i < this.actors.length; ++i) {
      this.actors[i] = (Actor) vActors.elementAt(i);
    }
  } catch (Exception e) {
    System.out.println("initCgActor error =  " + e);
  }
}

// 重置焦点 主角
private void resetFocus() {
  focusActor = this.controller;
  this.player = controller;
}

private void updateSprites() {
  for (int i = 0; i < dialogs.length; i++) {
    dialogs[i].advanceFrame();
    dialogs[i].steerRight();
  }
}

private void drawSprites(Graphics graphics) {

  for (int i = 0; i < dialogs.length; i++) {
    if (dialogs[i].alive && dialogs[i].visible) {
      dialogs[i].paint(graphics);
    }
  }
}

private void drawGrid(Graphics graphics) {
  for (int r = 0; r <= 15; r++) {
    for (int c = 0; c <= 20; c++) {
      // r << 8 >> 4 is r * 16. Each square has side 2 * charIndex and is centred on a 16 px grid
      // that starts at 8. r runs along x and c along y. With r = 2 and charIndex = 3, the square
      // starts at x = 37 and is 6 wide. charIndex is also the blink index in drawScrollingCredits.
      graphics.fillRect(8 + (r << 8 >> 4) - this.charIndex,
        8 + (c << 8 >> 4) - this.charIndex, this.charIndex << 1, charIndex
          << 1);
    }
  }
}

private void drawSceneBackground(Graphics graphics) {
  
  Draw.resetClip(graphics);
  
  graphics.drawImage(this.imgStage[0], 0, 0, 20);
  Draw.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, this.imgStage[0]);
  
  Draw.resetClip(graphics);
}

private void drawSettings(Graphics graphics) {
   try {
     Draw.resetClip(graphics);

       // cursorIndex is overwritten from canEscape on every draw, so input cannot move this
       // cursor.
       if(canEscape) {
         cursorIndex = 0;  
       } else {
         cursorIndex = 1;  
       }
     
     for(int i = 0; i < musicNames.length; i++) {
       int color = 6316341;
       
       if(i == cursorIndex) {
         color = 15725445;
       }

       this.drawOutlinedString(graphics, musicNames[i], this.getWidth() / 2,
         (320 - frameImages[0].getHeight() >> 1) + 76 + i * 36, 17, 0, color);
     }
     // The row spacing of 36 matches the text rows, so the marker follows cursorIndex.
     graphics.drawImage(buttonImages[4], 60, 138 + 36 * cursorIndex, 20);
     drawCornerImage(graphics);
  } catch(Exception e) {
    System.out.println("drawSetting =  " + e);
  }
}

private void drawSettingList(Graphics graphics) {
  try {
    Draw.resetClip(graphics);
      
      for(int i = 0; i < musicNames.length; i++) {
        int color = 0;

        if(i == cursorIndex) {
            color = 15725445;
        } else {
            color = 6316341;
        }

        this.drawOutlinedString(graphics, musicNames[i], this.getWidth() / 2, (320 - this.frameImages[0].getHeight() >> 1) + 34 + 42 + 36 * i, 0x11, 0, color);
      }
      
      graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * cursorIndex, 0x14);
  } catch(Exception e) {
    System.out.println("drawSetting =  " + e);
  }
}

/**
 * 绘制主菜单
 * @param g
 */
private void drawMainMenu(Graphics g) {
    int calling = 0;
    try {
        calling = 1;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    
        drawSpecGate(g);
        
        calling = 3;
        Draw.resetClip(g);
        
        g.drawImage(this.buttonImages[2], (240 - this.buttonImages[2].getWidth()) / 2, 20, 20);
        g.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth(), 1 + this.buttonImages[2].getHeight(), 20);
        g.drawImage(this.buttonImages[7], 0, 320 - this.buttonImages[7].getHeight(), 20);
    
        Draw.resetClip(g);
        
        calling = 4;
        g.drawImage(this.buttonImages[5], 240 - this.buttonImages[5].getWidth(), 320 - this.buttonImages[5].getHeight() - 23 + 7, 20);
        
        // buttonImages[3] is 7 frames stacked, so cursorX2 must stay within 0..6 here.
        Draw.drawFrame(g, 240 - this.buttonImages[5].getWidth() + 5, 320 - this.buttonImages[5].getHeight() - 20 + 7,
            this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight() / 7, cursorX2, this.buttonImages[3]);
        
        // 闪烁的左右箭头
        if(Draw.cycle(0, 12) == 1) {
          Draw.drawRegion(g, 0, 0, 9, 13, 232, 320 - this.buttonImages[5].getHeight() - 18 + 7, 1, this.buttonImages[0]);
          Draw.drawRegion(g, 0, 0, 9, 13, 240 - this.buttonImages[5].getWidth() - 5, 320 - this.buttonImages[5].getHeight() - 18 + 7, 0, this.buttonImages[0]);
        }
        
        calling = 5;

      drawHint(g, this.counters[0], 25);
  } catch (Exception e) {
      System.out.println("draw main menu ex=  "  + e + ",debug " + (calling));
  }
}

/**
 * 绘制场景选择
 * 
 * @param graphics
 */
private void drawSelectScene(Graphics graphics) {

  int debug = 0;

  try {
    // fadeStep is raised before it is tested. Starting from 0, frame 1 draws black, frames 2-3
    // draw white, and from frame 4 the real content appears.
    if (this.fadeStep < 4) {
      ++this.fadeStep;
    }

    Draw.resetClip(graphics);

    graphics.drawImage(this.buffImages[0], 0, 0, 20);

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[2],
      buffImages[2].getWidth(), 0, 20);

    Draw.drawRegion(graphics, 0, 0, 120, 36, 0, 0, 1, this.buffImages[2]);

    Draw.resetClip(graphics);

    // 标题框：先黑后白，然后显示场景名
    if (this.fadeStep < 2) {
      graphics.setColor(0);
      graphics.fillRect(87, 9, 65, 19);
    } else if (this.fadeStep <= 3) {
      graphics.setColor(16777215);
      graphics.fillRect(87, 9, 65, 19);
    } else {
      // buffImages[8] holds 10 stacked rows, and imgSlot holds 10 images, so cageIndex must stay
      // within 0..9.
      Draw.drawRegion(graphics, 0, this.buffImages[8].getHeight() / 10 * cageIndex,
          this.buffImages[8].getWidth(), this.buffImages[8].getHeight() / 10,
          120 - this.buffImages[8].getWidth() / 2,
          11, 0, this.buffImages[8]);
    }

    byte offsets[] = {-2, -2, 2, 2};

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[1], 80 + 3 + 3, 101 + offsets[Draw.cycle(0, 0 + 1)], 20);
    graphics.drawImage(this.buffImages[7], 112, 115 + offsets[Draw.cycle(9, 1)], 20);
    Draw.resetClip(graphics);
    for (int i = 3; i < Inventory.cageStates.length; i++) {
      if (Inventory.cageStates[i] != -1 && i != 0) {
        graphics.drawImage(
            this.buffImages[7],
            cageCoords[Inventory.cagePositions[i] << 1], cageCoords[(Inventory.cagePositions[i] << 1) + 1],
            20);
      }

      if(Inventory.cageStates[i] == 0) {
        Draw.drawRegion(graphics, (this.buffImages[6].getWidth() / 4) * Draw.cycle(1, 8), 0,
            this.buffImages[6].getWidth() / 4, this.buffImages[6].getHeight(), this.cageCoords[Inventory.cagePositions[i] << 1] - 7,
            this.cageCoords[(Inventory.cagePositions[i] << 1) + 1] + offsets[Draw.cycle(2, 1)] - 8, 0, this.buffImages[6]);
      }

    }

    Draw.resetClip(graphics);

    this.cameraX2 = 0;
    this.cameraY2 = 0;

    this.backupInventory.advanceFrame();

    this.backupInventory.x  = this.cageCoords[cageIndex << 1];
    this.backupInventory.y = this.cageCoords[(cageIndex << 1) + 1];

    this.backupInventory.paint(graphics);

    Draw.resetClip(graphics);
    if (this.fadeStep < 2) {
      graphics.setColor(0);
      graphics.fillRect(71, 266, 98, 48);
    } else if (this.fadeStep <= 3) {
      graphics.setColor(0x00ffffff);
      graphics.fillRect(71, 266, 98, 48);
    } else {
      graphics.drawImage(this.imgSlot[cageIndex], 70, 266, 20);
    }

    Draw.resetClip(graphics);
    graphics.drawImage(this.buffImages[3], this.buffImages[3].getWidth(),
      320 - this.buffImages[3].getHeight() << 0, 0x14);

    Draw.drawRegion(graphics, 0, 0, this.buffImages[3].getWidth(),
      this.buffImages[3].getHeight(), 0,
      320 - this.buffImages[3].getHeight() << 0, 1, this.buffImages[3]);

    isSpecialScene();
    // 场景未解锁时显示锁
    if(!isUnlocked(this.findGroup(cageData[cageIndex][0]))) {
        Draw.resetClip(graphics);
        graphics.drawImage(this.buffImages[4], 85, 259, 20);
    }

    drawOverlay(graphics, 8);
    ++this.frameTick;
  } catch (Exception e) {
    System.out.println("drawSelectScene errror  " + e + ",debug " + debug);
  }
}

/**
 * &分解数组
 * 
 * @param str
 * @return
 */
private static String[] splitAmpersand(String str) {
  // Only text that ends in '&' becomes an element; anything after the last '&' is dropped. So
  // "a&b&c" gives {"a","b"}, "&&" gives {"",""} and "" gives an empty array. Returns null if
  // anything throws, for example on a null string.
  try {

    Vector temp = new Vector();

    int start = 0;

    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '&') {
        String strTemp = str.substring(start, i);
        temp.addElement(strTemp);

        start = i + 1;
      }
    }
    String[] strArr = new String[temp.size()];

    temp.copyInto(strArr);
    return strArr;
  } catch (Exception e) {
    System.out.println("retunStr error  = " + e);
    return null;
  }
}

/**
 * 绘制滚动的片尾字幕
 */
private void drawScrollingCredits(Graphics g) {

  if (this.canvasWidth <= 220) {
    // Once canvasWidth is 220 or less, actionTimer counts up and then stays at 56.
    if(this.actionTimer++ >= 56) {
      this.actionTimer = 56;
    }
  }

  g.setColor(0);
  g.fillRect(0, 0, 240, 320);

  Draw.resetClip(g);

  g.setColor(16777215);

  // 绘制显示的字符串
  for (int i = 0; i < GameData.creditLines.length; i++) {
    // canvasWidth is the y of the first credit line, and lines are 20 px apart.
    g.drawString(GameData.creditLines[i], getWidth() / 2, i * (20) + canvasWidth,
      17);
  }

  g.setColor(0);
  // The black bands cover y 0-80 and 240-320, so credits show only inside that window. The red
  // lines mark its edges.
  g.fillRect(0, 0, 240, 80);

  g.setColor(0);
  g.fillRect(0, 240, 240, 80);

  g.setColor(16711680);
  g.fillRect(0, 240 - 1, 240, 1);
  g.fillRect(0, 80, 240, 1);

  g.setColor(0x00ffffff);

  // charIndex cycles through bonusTable and wraps to 0 after the last entry. The prompt text shows
  // on frames whose entry is 1.
  if(this.charIndex < bonusTable.length - 1) {
    ++this.charIndex;
  } else {
    this.charIndex = 0;
  }
  
  if(GameState2.bonusTable[this.charIndex] == 1) {
    g.drawString(GameData.texts[25], 240 - GameState2.font.stringWidth(GameData.texts[25]) - 10, 320 - 23, 20);
  }
  
}

}
