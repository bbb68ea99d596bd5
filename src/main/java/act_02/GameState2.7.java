package act_02;

import app.organ.SwitchInfo;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. Every clip and most screen positions here assume a 240x320 screen.
 */
public final class GameState2 extends Canvas implements Runnable {
   public static int globalCounter;
   private int sceneFade;
   private int charIndex;
   private int blinkFrame;
   public int cameraX2;
   public int cameraY2;
   public int animTick3;
   private int cursorIndex;
   private short dialogIndex;
   private short shakeOffset;
   static short lastSceneId = -1;
   short[] coords;
   short[] mapData;
   byte[] tileData;
   byte[] collisionData;
   short mapHeight2;
   short mapWidth2;
   private String introText = null;
   byte[] colData;
   byte[] byteBuffer;
   byte[] counters = new byte[4];
   byte savedAttackAnim = -1;
   byte currentAttackAnim = -1;
   public static byte currentPage = -1;
   byte currentStage;
   public boolean active = true;
   boolean fadingOut;
   public Actor player;
   Actor partner;
   Walker assetLoader = new Walker();
   Walker helper = new Walker();
   public Monster[] npcs;
   Dialog dialog;
   Inventory background = null;
   Effect2[] effects = new Effect2[20];
   Effect[] bullets = new Effect[60];
   Effect[] effects2 = new Effect[40];
   private Hotspot[] animList;
   Platform[] buildings;
   Platform[] passiveSkills;
   public SwitchInfo[] sprites;
   private GameData[] hitBoxPool = new GameData[20];
   GameData[] hitBoxes;
   Image[] backgrounds = new Image[1];
   Image[] buttonImages = new Image[8];
   Image[] tileImages = new Image[123];
   Image[] frameImages = new Image[9];
   Image[] images = new Image[22];
   Image[] imgStage = new Image[7];
   private static int carouselIndex = 0;
   private boolean scrollForward;
   private boolean scrollBackward;
   private byte introPage;
   private boolean showIntro;
   private boolean introComplete;
   static int[] armamentCounts;
   private static int reserveCount;
   private boolean showSecondAlert;
   private int[] viewRect;
   private int markerFrame;
   private static int bounceIndex;
   private static byte[] bounceOffsets;
   private static byte[] markerFrames;
   private static String[] popupTexts;
   private static String[] noticeTexts;
   private static int popupRise;
   private static int blinkTimer;
   static boolean showFixedPopup;
   static boolean showItemPopup;
   static boolean showNotice;
   private static boolean showAlert;
   static byte[] hintShown;
   static int hintTimer;
   private int lastComboCount;
   private int shownComboCount;
   private int comboShake;
   private int comboIdle;
   int comboCount;
   private static int carouselOffset;
   private static String[] menuItems;
   private int arrowOffset;
   private static String[] statLabels;
   private int menuReveal;
   private int demoFade;
   private boolean showMarker;
   private static int[] tipParams;
   static byte[] tipShown;
   boolean showTip;
   private int tipTimer;
   private static int tipIndex;

   /**
    * Layers are painted back to front. debugStep records the last layer reached, so the log in the
    * catch names where a frame failed. A failure skips only the remaining layers of that frame.
    */
   private void drawGaming(Graphics graphics) {
      int debugStep = 0;

      try {
         debugStep = 2000;
         this.viewRect = this.getViewRect();
         debugStep = 2001;
         this.drawMapBack(graphics);
         debugStep = 1;
         this.drawHotspots(graphics, this.animList);
         debugStep = 2;
         this.drawHitBoxes(graphics, this.hitBoxes);
         debugStep = 3;
         this.drawPlatforms(graphics, this.buildings);
         debugStep = 3334;
         this.drawPlatforms(graphics, this.passiveSkills);
         debugStep = 4;
         this.drawMonsters(graphics, this.npcs);
         debugStep = 61;
         if (this.sprites != null) {
            // Sprites have their own catch, so one failing sprite does not skip the layers painted
            // after them.
            try {
               for (int index = 0; index < this.sprites.length; ++index) {
                  if (this.sprites[index].isVisible() && intersects(this.sprites[index].getBounds(), this.getViewRect())) {
                     this.sprites[index].paint(graphics);
                  }
               }
            } catch (Exception e) {
               System.out.println(" ex = " + e + "  harmCut.length = " + this.sprites.length);
            }
         }

         debugStep = 62;
         this.drawHotspotEffects(graphics, this.animList);
         debugStep = 63;
         this.drawCharacters(graphics);
         this.drawCharacterEffects(graphics);
         this.drawCarousel(graphics, this.counters[0], 25);
         this.drawEffectTrails(graphics, this.effects);
         this.drawEffectBodies(graphics, this.effects);
         debugStep = 11;
         drawEffectShadows(graphics, this.effects);
         this.drawMapMiddle(graphics);
         debugStep = 12;
         this.drawMapFront(graphics);
         debugStep = 120;
         this.drawWalkerLayer(graphics);
         debugStep = 121;
         if (this.helper != null && this.helper.visible) {
            this.helper.paint(graphics);
         }

         debugStep = 123;
         this.drawNotice(graphics, 7);
         this.drawNotice(graphics, 0);
         this.drawNotice(graphics, 6);
         this.drawNotice(graphics, 1);
         this.drawNotice(graphics, 5);
         debugStep = 13;
         this.drawEffects(graphics, this.effects2);
         debugStep = 14;
         this.drawBullets(graphics, this.bullets);
         debugStep = 15;
         this.drawHitBoxes(graphics, this.hitBoxPool);
         debugStep = 9;
         this.drawEffectSparks(graphics, this.effects);
         this.drawHotspotMarkers(graphics, this.animList);
         this.drawTopLayer(graphics);
         debugStep = 17;
         // scene fade for stages 8 and 9
         if (this.currentStage == 8 || this.currentStage == 9) {
            if (this.fadingOut) {
               // Falling by 8 lands on exactly 0 only from a multiple of 8. From 32 that takes
               // four frames, and the transition ends on the fifth. Rising by 4 stops exactly on
               // 32.
               if (this.sceneFade == 0) {
                  this.endTransition((byte)0);
               } else {
                  this.sceneFade -= 8;
               }
            } else if (this.sceneFade != 32) {
               this.sceneFade += 4;
            }
         }

         debugStep = 21;
         if (this.showTip && Inventory.getCurrentQuest() != 10 && Inventory.getCurrentQuest() != 16) {
            // A -1 in tipParams[6] anchors the tip 60 px above the player. Otherwise tipParams[7]
            // and [8] give its position.
            if (tipParams[6] == -1) {
               this.drawTip(graphics, this.player.posX, this.player.posY - 60, tipParams[4]);
            } else {
               this.drawTip(graphics, tipParams[7], tipParams[8], tipParams[4]);
            }

            // The post-increment keeps the tip up for 51 frames, after which tipShown records this
            // tip as seen.
            if (this.tipTimer++ >= 50) {
               tipShown[tipIndex] = 1;
               this.showTip = false;
               this.tipTimer = 0;
            }
         }

         debugStep = 20;
         int demoStep = 0;

         try {
            // Page 1 has no demo fade. Page 3 fades only on stage 4; other pages fade on stages 4
            // and 5, with white and a full-screen clip.
            if (currentPage != 1) {
               if (currentPage == 3) {
                  demoStep = 1;
                  if (this.currentStage == 4) {
                     demoStep = 2;
                     if (this.fadingOut) {
                        demoStep = 3;
                        // The same rule applies with steps of 10: the fade must be a multiple of
                        // 10 when fading starts (30, 20, 10, 0), or it steps past 0 and
                        // endTransition is not reached. Rising by 6 hits 30 exactly in five
                        // frames.
                        if (this.demoFade == 0) {
                           demoStep = 4;
                           this.endTransition((byte)0);
                        } else {
                           demoStep = 5;
                           this.demoFade -= 10;
                        }
                     } else if (this.demoFade != 30) {
                        demoStep = 6;
                        this.demoFade += 6;
                     }
                  }
               } else if (this.currentStage == 4 || this.currentStage == 5) {
                  graphics.setColor(16777215);
                  graphics.setClip(0, 0, 240, 320);
                  if (this.fadingOut) {
                     if (this.demoFade == 0) {
                        demoStep = 7;
                        this.endTransition((byte)0);
                     } else {
                        this.demoFade -= 10;
                     }
                  } else if (this.demoFade != 30) {
                     this.demoFade += 6;
                  }
               }
            }
         } catch (Exception e) {
            System.out.println("drawDemoEffect error =  " + e + "debug = " + demoStep);
         }

         this.drawIntroduce(graphics);
         Draw.drawOverlay(graphics);
         debugStep = 24;
         this.drawCarousel(graphics, this.counters[3], 25);
         debugStep = 27;
         // Script code 104 or 105 in the partner's first slot shows the flag; the boolean tells
         // which of the two it is.
         if (this.partner.scriptCodes != null && (this.partner.scriptCodes[0] == 104 || this.partner.scriptCodes[0] == 105)) {
            Draw.drawFlag(graphics, this.partner.scriptCodes[0] == 104, 25);
         }

         this.drawCombo(graphics);
         this.drawNotice(graphics, 2);
         this.drawNotice(graphics, 4);
         if (this.dialog != null) {
            this.dialog.paint(graphics);
            // The dialog is painted once more on the frame it turns invisible, then dropped.
            if (!this.dialog.visible) {
               this.dialog = null;
            }
         }
      } catch (Exception e) {
         System.out.println("drawGaming error = " + e + " debug =  " + debugStep);
      }
   }

   private void drawNotice(Graphics graphics, int type) {
      switch (type) {
      case 0:
         if (this.showMarker) {
            Draw.begin(graphics);
            // This wraps after the last entry, so every index from 0 to length - 1 is used once
            // per cycle.
            if (bounceIndex++ >= bounceOffsets.length - 1) {
               bounceIndex = 0;
            }

            graphics.drawRegion(this.tileImages[66], markerFrames[this.markerFrame] * 29, 0, 29, 29, 0, this.player.posX - this.cameraX2 - 15, this.player.posY - this.cameraY2 - 85 + bounceOffsets[bounceIndex], 20);
            // markerFrame cycles 0 to 3, so markerFrames needs at least four entries. Each frame
            // is a 29 px cell, and the -15 centres it on the player.
            this.markerFrame = this.markerFrame > 2 ? 0 : this.markerFrame + 1;
            return;
         }
         break;
      case 1:
         if (showItemPopup) {
            this.drawPopup(graphics, popupTexts[Equipment.popupIndex], this.player.posX - 30, this.player.posY - 70 - popupRise, 1);
            return;
         }
         break;
      case 2:
         // Shown only while the demo fade is above 0 and the current quest is locked.
         if (currentPage == 0 && this.currentStage == 0 && this.demoFade != 0) {
            if (!this.background.isQuestUnlocked(Inventory.getCurrentQuest())) {
               Draw.begin(graphics);
               graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
               graphics.setColor(16777215);
               graphics.drawString(noticeTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
            }
            return;
         }
         break;
      case 4:
         if (currentPage == 0 && this.currentStage == 0) {
            // hintTimer is shared by all three hints and only advances while the conditions before
            // it hold. Hints 3 and 4 are marked shown after about 50 frames without drawing
            // anything.
            if (Inventory.getQuestState(0) == 0 && hintShown[3] == 0 && hintTimer++ >= 50) {
               hintShown[3] = 1;
               hintTimer = 0;
            }

            if (Inventory.getQuestState(1) == 0 && hintShown[4] == 0 && hintTimer++ >= 50) {
               hintTimer = 0;
               hintShown[4] = 1;
            }

            if (Inventory.getQuestState(3) == 0 && hintShown[2] == 0 && hintTimer++ >= 80) {
               graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
               graphics.setColor(16777215);
               graphics.drawString(noticeTexts[2], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
               // Clamping back to 80 keeps hint 2 drawn every frame while quest 3 stays at state
               // 0. hintShown[2] is never set here.
               if (hintTimer >= 100) {
                  hintTimer = 80;
               }
            }

            // From quest 4 on, a current quest in state -1 shows noticeTexts[3].
            if (Inventory.getCurrentQuest() >= 4) {
               Draw.begin(graphics);
               if (Inventory.getQuestState(Inventory.getCurrentQuest()) == -1) {
                  graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88, 17);
                  graphics.setColor(16777215);
                  graphics.drawString(noticeTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88, 17);
                  return;
               }
            }
         }
         break;
      case 5:
         if (showFixedPopup) {
            this.drawPopup(graphics, popupTexts[3], this.player.posX - 30, this.player.posY - 70 - popupRise, 5);
            return;
         }
         break;
      case 6:
         if (showNotice) {
            Draw.begin(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
            graphics.setColor(16777215);
            graphics.drawString(noticeTexts[4], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
            // blinkTimer is shared with the popups and notices 7 and 8, so notices showing
            // together advance it faster and end sooner. Alone, this notice lasts 21 frames.
            if (blinkTimer++ >= 20) {
               blinkTimer = 0;
               showNotice = false;
            }
            return;
         }
         break;
      case 7:
         if (showAlert) {
            Draw.begin(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
            graphics.setColor(16711680);
            graphics.drawString(noticeTexts[5], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
            if (blinkTimer++ >= 20) {
               showAlert = false;
               blinkTimer = 0;
               return;
            }
         }
         break;
      case 8:
         if (this.showSecondAlert) {
            Draw.begin(graphics);
            graphics.drawImage(this.backgrounds[0], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
            graphics.setColor(16711680);
            graphics.drawString(noticeTexts[6], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
            if (blinkTimer++ >= 20) {
               this.showSecondAlert = false;
               blinkTimer = 0;
            }
         }
         break;
      default:
         break;
      }
   }

   // rising, blinking text; type selects which popup flag is cleared when done
   private void drawPopup(Graphics graphics, String text, int x, int y, int type) {
      Draw.begin(graphics);
      // The colour flips each frame by the parity of the shared blinkTimer.
      if (blinkTimer++ % 2 == 0) {
         graphics.setColor(16711680);
      } else {
         graphics.setColor(16777215);
      }

      // x and y are world coordinates; subtracting the camera turns them into screen positions.
      graphics.drawString(text, x - this.cameraX2, y - this.cameraY2, 20);
      // Rising 2 px a frame, a popup lasts 25 frames before its flag is cleared and both counters
      // restart.
      if (popupRise >= 50) {
         switch (type) {
         case 1:
            showItemPopup = false;
            break;
         case 5:
            showFixedPopup = false;
            break;
         default:
            break;
         }

         blinkTimer = 0;
         popupRise = 0;
         return;
      }

      popupRise += 2;
   }

   /**
    * Restarts the rise and the shared blink counter, so a new popup starts at its base position.
    */
   static void resetPopup() {
      popupRise = 0;
      blinkTimer = 0;
   }

   private void drawWalkerLayer(Graphics graphics) {
      if (this.assetLoader.visible) {
         this.assetLoader.paint(graphics);
      }
   }

   private void drawCombo(Graphics graphics) {
      Draw.begin(graphics);
      if (this.comboCount != 0) {
         // A changed count is drawn once with the small 18x25 digits and restarts the shake.
         // Steady counts use the large 33x42 digits.
         if (this.shownComboCount != this.comboCount) {
            this.shownComboCount = this.comboCount;
            graphics.drawImage(this.images[20], 140, 90, 20);
            Draw.drawNumber(graphics, this.images[21], 200, 80, 18, 25, this.comboCount, 1);
            this.comboShake = 0;
         } else if (this.comboCount < 100) {
            graphics.drawImage(this.images[18], 90, 40, 20);
            Draw.drawNumber(graphics, this.images[19], 215, 35, 33, 42, this.comboCount, 1);
         } else {
            graphics.drawImage(this.images[18], 60, 40, 20);
            Draw.drawNumber(graphics, this.images[19], 185, 25, 33, 42, this.comboCount, 1);
         }

         // The shake runs for comboCount + 1 frames after each change, so higher combos shake
         // longer.
         if (this.comboShake <= this.comboCount) {
            Draw.shake(-10, 10);
            Draw.shake(-10, 10);
            ++this.comboShake;
         }
      }

      // clear the counter after it has stayed unchanged for 15 frames
      if (this.comboCount != 0) {
         if (this.lastComboCount == this.comboCount) {
            ++this.comboIdle;
            if (this.comboIdle >= 15) {
               this.comboIdle = 0;
               this.comboCount = 0;
               this.shownComboCount = 0;
               this.comboShake = 0;
            }
         } else {
            this.comboIdle = 0;
         }
      }

      // This value is compared on the next frame, so any change in between restarts the idle
      // count.
      this.lastComboCount = this.comboCount;
   }

   private void drawCarousel(Graphics graphics, int count) {
      // The offset moves 20 px a frame and a slot is 60 px wide. A scroll therefore takes three
      // frames (-20, -40, -60) before the index steps and the offset snaps back to 0.
      if (this.scrollForward && (carouselOffset -= 20) % 60 == 0) {
         this.scrollForward = false;
         carouselOffset = 0;
         carouselIndex = carouselIndex != count - 1 ? carouselIndex + 1 : 0;
      }

      if (this.scrollBackward && (carouselOffset += 20) % 60 == 0) {
         this.scrollBackward = false;
         carouselOffset = 0;
         carouselIndex = carouselIndex != 0 ? carouselIndex - 1 : count - 1;
      }

      int shift = count - 2;

      for (int slot = 0; slot < count; ++slot) {
         graphics.setColor(6316341);
         // Slot 2 always shows carouselIndex at x 104. With count 5 and index 0, the slots show
         // labels 3, 4, 0, 1, 2 at x -16, 44, 104, 164, 224.
         graphics.drawString(Draw.labels[(slot + shift + carouselIndex) % count], 104 + (slot - 2) * 60 + carouselOffset, 64, 20);
      }

      graphics.setColor(15725445);
      graphics.drawString(Draw.labels[carouselIndex], 104 + carouselOffset, 64, 20);
      if (carouselOffset == 0) {
         int frame;
         if (this.blinkFrame <= 2) {
            frame = this.blinkFrame;
            this.blinkFrame = frame + 1;
         } else {
            frame = 0;
            this.blinkFrame = 0;
         }

         // At rest the arrows bob over four frames, as blinkFrame runs 0 to 3.
         Draw.drawArrow(graphics, frame + 104 - 10, 74, 2, 15725445);
         Draw.drawArrow(graphics, 148 - frame, 74, 3, 15725445);
      }
   }

   private void drawMainMenu(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      // Nothing is drawn until menuReveal reaches the frame width.
      if (this.menuReveal >= this.frameImages[0].getWidth()) {
         if (this.arrowOffset <= 2) {
            ++this.arrowOffset;
         } else {
            this.arrowOffset = 0;
         }

         graphics.drawImage(this.imgStage[1], 33, 111 + this.cursorIndex * 24, 20);
         Draw.drawImageRegion(graphics, 0, 0, this.imgStage[1].getWidth(), this.imgStage[1].getHeight(), 120, 111 + this.cursorIndex * 24, 1, this.imgStage[1]);
         Draw.drawImageRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 37 - this.arrowOffset, 120 + this.cursorIndex * 24, 1, this.buttonImages[0]);
         Draw.drawImageRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 194 + this.arrowOffset, 120 + this.cursorIndex * 24, 0, this.buttonImages[0]);
         graphics.setClip(0, 0, 240, 320);

         for (int item = 0; item < menuItems.length; ++item) {
            int color = item == this.cursorIndex ? 15725445 : 6316341;
            // Rows are 24 px apart, starting 61 px below the top of the vertically centred frame.
            this.drawOutlinedString(graphics, menuItems[item], this.getWidth() / 2, (320 - this.frameImages[0].getHeight() >> 1) + 61 + item * 24, 17, 0, color);
         }
      }
   }

   private void drawQuestList(Graphics graphics) {
      Draw.begin(graphics);

      for (int row = 0; row < 6; ++row) {
         graphics.drawImage(this.frameImages[3], 35, 118 + row * 24, 20);
      }

      graphics.setColor(15589446);
      graphics.fillRect(110, 92, 1, 170);
      graphics.setColor(4325377);
      graphics.fillRect(111, 92, 95, 168);
      graphics.drawImage(this.frameImages[2], 198, 253, 20);
      graphics.setColor(15720008);
      int first = 0;
      // The list starts at quest 0, 7 or 14 depending on progress. Rows are placed relative to
      // first, so the shown block starts at the top.
      if (Inventory.getCurrentQuest() >= 7 && (Inventory.getQuestState(6) != 1 || Inventory.getQuestState(7) != -1)) {
         if (Inventory.getCurrentQuest() >= 7 && Inventory.getCurrentQuest() < 14 || Inventory.getQuestState(13) == 1 && Inventory.getQuestState(14) == -1) {
            first = 7;
         } else if (Inventory.getCurrentQuest() >= 14) {
            first = 14;
         }
      } else {
         first = 0;
      }

      for (int quest = first; quest < Inventory.questStates.length; ++quest) {
         graphics.setColor(15720008);
         // Only states 0 and 1 are listed. State 1 is drawn grey and struck through; any other
         // state leaves its row empty.
         if (Inventory.questStates[quest] == 0) {
            graphics.drawString(DataTables.texts[quest], 37, 95 + (quest - first) * 24, 20);
         }

         if (Inventory.questStates[quest] == 1) {
            graphics.setColor(8550184);
            graphics.drawString(DataTables.texts[quest], 37, 97 + (quest - first) * 24, 20);
            graphics.drawLine(35, 104 + (quest - first) * 24, 98, 104 + (quest - first) * 24);
         }
      }

      // Quest descriptions sit 17 entries after the titles in DataTables.texts. Entry 34 replaces
      // them while the current quest is locked.
      String[] lines = this.splitLines(DataTables.texts[Inventory.getCurrentQuest() + 17]);
      graphics.setColor(13103107);
      if (this.background.isQuestUnlocked(Inventory.getCurrentQuest())) {
         for (int line = 0; line < lines.length; ++line) {
            graphics.drawString(lines[line], 113, 97 + line * 20, 20);
         }
         return;
      }

      String[] lockedLines = this.splitLines(DataTables.texts[34]);
      graphics.setColor(16711680);

      for (int line = 0; line < lockedLines.length; ++line) {
         graphics.drawString(lockedLines[line], 113, 97 + line * 20, 20);
      }
   }

   private void drawGameArmament(Graphics graphics) {
      int debugStep = 0;

      try {
         Draw.begin(graphics);
         debugStep = 8;
         graphics.drawImage(this.frameImages[4], 20, 20, 20);
         graphics.drawImage(this.frameImages[6], 93, 94, 20);
         graphics.drawImage(this.frameImages[5], 34, 149, 20);
         debugStep = 1;
         // The label strip holds eight rows stacked vertically, and the digit strip holds eleven
         // cells side by side. Cell 10 is drawn between the count and the reserve.
         int labelHeight = this.frameImages[7].getHeight() / 8;
         int labelWidth = this.frameImages[7].getWidth();
         int digitWidth = this.frameImages[8].getWidth() / 11;
         int digitHeight = this.frameImages[8].getHeight();
         debugStep = 2;
         graphics.drawRegion(this.frameImages[7], 0, 0, labelWidth, labelHeight, 0, 110, 110, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 160, 113, digitWidth, digitHeight, Equipment.weaponLevels[0], 2);
         debugStep = 3;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight << 2, labelWidth, labelHeight, 0, 110, 130, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 160, 133, digitWidth, digitHeight, Equipment.attackBonus[0], 2);
         debugStep = 4;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight * 7, labelWidth, labelHeight, 0, 50, 170, 20);
         Draw.drawNumber(graphics, this.frameImages[8], 100, 173, digitWidth, digitHeight, armamentCounts[0], 2);
         debugStep = 5;
         graphics.drawRegion(this.frameImages[8], digitWidth * 10, 0, digitWidth, digitHeight, 0, 140, 173, 20);
         debugStep = 6;
         Draw.drawNumber(graphics, this.frameImages[8], 160, 173, digitWidth, digitHeight, reserveCount, 2);
         debugStep = 7;
         graphics.drawRegion(this.frameImages[7], 0, labelHeight * 7, labelWidth, labelHeight, 0, 110, 210, 20);
         debugStep = 8;
         Draw.drawNumber(graphics, this.frameImages[8], 160, 213, digitWidth, digitHeight, this.player.stats[6].value, 2);
      } catch (Exception e) {
         System.out.println("drawGameArmament error  " + e + ",debug " + debugStep);
      }
   }

   private void drawStats(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(15654726);
      // The attack row adds the equipment attack bonus and extraStats[3] to the base stat. The
      // order must match statLabels.
      int[] values = new int[]{this.player.stats[7].value, this.player.stats[5].value, this.player.stats[0].value, this.player.stats[1].value, this.player.stats[3].value + Equipment.attackBonus[0] + Equipment.extraStats[3], this.player.stats[4].value};

      for (int row = 0; row < 6; ++row) {
         graphics.drawString(statLabels[row] + "\uff1a" + values[row], 42, 106 + row * 24, 20);
      }

      // Five dividers for six rows: one under each row but the last.
      for (int row = 0; row < 5; ++row) {
         graphics.drawImage(this.frameImages[1], 35, 126 + row * 24, 20);
      }
   }

   // types the intro text out a character per frame, one page at a time
   private void drawIntroduce(Graphics graphics) {
      // A dialogIndex of -1 keeps the intro from drawing.
      if (this.showIntro && this.dialogIndex != -1) {
         String text = this.introText;
         int debugStep = 0;

         try {
            if (this.introComplete) {
               // Once a page is complete, charIndex is pinned to end + 1, so the whole page
               // through index end stays shown. shakeOffset carries that end between frames.
               this.charIndex = this.shakeOffset + 1;
            } else {
               int end;
               // Each page ends 13 characters further on: page 0 ends at index 26, page 1 at 39.
               // The end is clamped to the last index so substring never runs past the text. An
               // empty text gives end -1, and the substring below throws into the catch.
               if ((end = 26 + this.introPage * 13) >= text.length()) {
                  end = text.length() - 1;
               }

               if (this.charIndex <= end) {
                  ++this.charIndex;
               } else {
                  this.introComplete = true;
               }

               this.shakeOffset = (short)end;
            }

            debugStep = 1;
            String shown = text.substring(0, this.charIndex);
            debugStep = 2;
            this.drawTextBox(graphics, 2, 268, shown, 2, 21);
         } catch (Exception e) {
            System.out.println("drawIntroduce error = " + e + " debug = " + debugStep + " count = " + this.charIndex + " legth = " + text.length() + "beginKey = " + this.introComplete + "temp_key " + this.introPage + "saveFontNum = " + this.shakeOffset);
         }
      }
   }
}
