package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

/**
 * Canvas that draws the reputation shop, the achievement list with its progress and reward, the
 * achievement pop-up and the bottom border strip. All drawing goes through the graphics field or
 * the Graphics passed in.
 */
public final class BattleCanvas extends Canvas implements Runnable {
   private GameMIDlet midlet;
   private GameScreen gameState;
   private int offsetX;
   private int screenWidth;
   private int screenHeight;
   private int centerX;
   private int centerY;
   private Graphics graphics;
   private boolean paused = false;
   // Outline and fill colors for outlined labels
   private int[] colorsDarkLight = new int[]{0, 16777215};
   private Image[][] frameImages;
   private Image[] images;
   private byte coinIcon = 24;
   private byte frameSprite = 71;
   private byte barSprite = 73;
   private byte bladeSprite = 75;
   private byte arrowIconId = 76;
   private int[] cornerOrder = new int[]{0, 2, 3, 1};
   private int lastTick = 0;

   public final void drawReputationShop(int areaIndex) {
      this.drawBackground();
      this.drawPanel(0, 0, this.screenWidth, 128, 0);
      this.drawPanel(0, 127, this.screenWidth, 85, 1);
      StringBuffer text;
      (text = new StringBuffer()).append("欢迎来到");
      text.append(GameData.areaNames[areaIndex]);
      text.append("，你想在这片区域畅行无阻的话就一定要提升你的声望。如果你愿意花一些钱，我们会派人为你四处宣传，让你在这一带的声望迅速提升，你只需要花费5000元就可以提升500点声望，怎么样，很划算吧。");
      ResourceLoader.drawTextRows(
         this.graphics, text.toString(), 5, 5, this.screenWidth - 10, 16777215
      );
      // Anchor 33 is HCENTER|BOTTOM, so the y value is the text baseline row. The 5000 cost and
      // 500 gain are fixed text, and nothing in this method charges or grants them.
      this.graphics.drawString("花费：5000", this.centerX, 153, 33);
      this.graphics.drawString("兑换", this.centerX, 173, 33);
      this.graphics.drawString(GameData.areaNames[areaIndex] + "声望：500", this.centerX, 193, 33);
      // Reputation bar of the area
      int barY = 190;
      int barHeight = 20;
      int barX = 15;
      int barWidth = this.screenWidth - 30;
      BattleCanvas canvas = this;
      int innerWidth = barWidth;
      innerWidth -= 4;
      int innerHeight = barHeight - 4;
      canvas.graphics.setColor(8684162);
      canvas.graphics.fillRect(barX, barY, barWidth, barHeight);
      canvas.graphics.setColor(327937);
      canvas.graphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
      canvas.graphics.setColor(1381653);
      canvas.graphics.fillRect(barX + 2, barY + 2, innerWidth, innerHeight);
      short maxReputation = GameData.maxValue;
      int reputation;
      int fillWidth;
      // Multiplying before dividing keeps precision. For example, with innerWidth 286 and
      // reputation at half of maxReputation, the fill is 143. Negative reputation is clamped to an
      // empty fill.
      if ((fillWidth = (reputation = canvas.gameState.stats[29 + areaIndex]) * innerWidth / maxReputation) < 0) {
         fillWidth = 0;
      }

      canvas.graphics.setColor(16338433);
      canvas.graphics.fillRect(barX + 2, barY + 2, fillWidth, innerHeight);
      canvas.graphics.setColor(16292915);
      // When fillWidth is below 2 these widths are negative, and MIDP fillRect then draws nothing,
      // so an empty bar needs no extra check.
      canvas.graphics.fillRect(barX + 3, barY + 4, fillWidth - 2, 5);
      canvas.graphics.setColor(16338433);
      canvas.graphics.fillRect(barX + 3, barY + 9, fillWidth - 2, 5);
      canvas.graphics.setColor(15084565);
      canvas.graphics.fillRect(barX + 3, barY + 14, fillWidth - 2, 5);

      canvas.graphics.setColor(16777215);
      canvas.graphics.drawString("" + reputation + "/" + maxReputation, canvas.centerX, 212, 33);
      this.drawFooterButtons(true, 10, true, 6);
      this.drawMarker(96, this.screenHeight - 2);
   }

   public final void drawScreen(byte selected, byte offset) {
      this.drawBackground();
      this.drawSprite(this.graphics, this.frameSprite, 4, 310, 8, 17, 3);

      for (int row = 0; row < 4; row++) {
         this.drawSprite(this.graphics, this.frameSprite, 5, 310, 23 + row * 29 - 12, 17, 0);
      }

      this.drawSprite(this.graphics, this.frameSprite, 4, 310, 127, 33, 0);
      this.drawPanel(10, 8, 290, 110, 0);
      this.drawSprite(this.graphics, this.barSprite, 4, 35, 23, 33, 0);
      this.drawSprite(this.graphics, this.barSprite, 5, 65, 23, 33, 0);
      this.drawSprite(this.graphics, this.frameSprite, 18, 310, 24 + selected * 12 - 12, 33, 0);
      this.drawSprite(this.graphics, this.frameSprite, 19, 310, 24 + selected * 12 - 12, 17, 0);

      for (int row = 0; row < 2; row++) {
         this.drawStatBar(75, 80 + row * 35 - 12, 5, selected + offset == row);
         int index = row - offset;
         this.graphics.setColor(16777215);
         if (this.gameState.isUnlocked(index)) {
            this.graphics
               .drawString(
                  GameData.achievementTexts[index] + "(完成)",
                  this.centerX - 10,
                  76 + row * 35 - 12,
                  33
               );
         } else {
            this.graphics.drawString(GameData.achievementTexts[index], this.centerX - 10, 76 + row * 35 - 12, 33);
         }
      }

      this.drawPanel(0, 125, this.screenWidth, 83, 1);
      this.graphics.setColor(16777215);
      this.graphics.drawString("达成条件:", 5, 150, 36);
      StringBuffer text;
      // Condition texts follow the achievement names
      (text = new StringBuffer())
         .append(GameData.achievementTexts[selected + GameData.achievementData.length / 5]);
      text.append("(");
      int total = 0;
      // Each achievement has five entries: condition type, two parameters, money reward, item reward
      switch (GameData.achievementData[selected * 5]) {
         case 0:
            // Progress is capped at the target, so a counter of 12 against a target of 10 shows
            // 10/10.
            if (this.gameState.counters[14] < GameData.achievementData[selected * 5 + 1]) {
               text.append("" + this.gameState.counters[14]);
            } else {
               text.append("" + GameData.achievementData[selected * 5 + 1]);
            }

            text.append("/");
            text.append("" + GameData.achievementData[selected * 5 + 1]);
            break;
         case 1:
            if (this.gameState.counters[15] < GameData.achievementData[selected * 5 + 1]) {
               text.append("" + this.gameState.counters[15]);
            } else {
               text.append("" + GameData.achievementData[selected * 5 + 1]);
            }

            text.append("/");
            text.append("" + GameData.achievementData[selected * 5 + 1]);
            break;
         case 2:
            int done = 0;

            // The id range is inclusive. A range of 5 to 9 counts five ids, and a reversed range
            // shows 0/0.
            for (int id = GameData.achievementData[selected * 5 + 1];
               id <= GameData.achievementData[selected * 5 + 2];
               id++
            ) {
               if (this.gameState.isSeen(id)) {
                  done++;
               }

               total++;
            }

            text.append("" + done);
            text.append("/");
            text.append("" + total);
            break;
         case 3:
            text.append("" + this.gameState.stats[13]);
            text.append("/");
            // The target is the product of the two parameters.
            text.append("" + GameData.achievementData[selected * 5 + 1] * GameData.achievementData[selected * 5 + 2]);
            break;
         case 4:
            int count = 0;

            // Scripts are stored as four-entry records, and only the first entry of each record is
            // tested.
            for (int j = 0; j < this.gameState.eventScripts.length; j += 4) {
               if (this.gameState.eventScripts[j] == 1) {
                  count++;
               }
            }

            text.append("" + count);
            text.append("/");
            text.append("" + GameData.achievementData[selected * 5 + 1]);
            break;
         case 5:
            count = 0;

            for (int j = 0; j < this.gameState.flagBytes.length; j++) {
               if (this.gameState.flagBytes[j] == 1) {
                  count++;
               }
            }

            text.append("" + count);
            text.append("/");
            text.append("" + GameData.achievementData[selected * 5 + 1]);
            break;
         case 6:
            int reached = 0;

            for (int areaStat = 29; areaStat <= 32; areaStat++) {
               // Stats 29 to 32 are the four area reputations, and parameter two is the threshold
               // each one must reach.
               if (this.gameState.stats[areaStat] >= GameData.achievementData[selected * 5 + 2]) {
                  reached++;
               }
            }

            // A parameter of -2 means any one area is enough, and -1 means all four are needed.
            // Any other value adds no count, which leaves "()".
            if (GameData.achievementData[selected * 5 + 1] == -2) {
               if (reached >= 1) {
                  text.append("1");
               } else {
                  text.append("" + reached);
               }

               text.append("/");
               text.append("1");
            } else if (GameData.achievementData[selected * 5 + 1] == -1) {
               if (reached >= 4) {
                  text.append("4");
               } else {
                  text.append("" + reached);
               }

               text.append("/");
               text.append("4");
            }
      }

      text.append(")");
      this.graphics.drawString(text.toString(), this.centerX, 168, 33);
      this.graphics.drawString("成就奖励:", 5, 186, 36);
      // A money reward of 0 or more takes precedence. Otherwise a reward code from 100 to 199 is
      // weapon code minus 100, and anything else is an item. Item descriptions hold two entries
      // per item, hence the shift.
      if (GameData.achievementData[selected * 5 + 3] >= 0) {
         this.graphics.drawString("金钱:" + GameData.achievementData[selected * 5 + 3], this.centerX, 204, 33);
      } else if (GameData.achievementData[selected * 5 + 4] / 100 == 1) {
         this.drawSprite(
            this.graphics, this.coinIcon, GameData.achievementData[selected * 5 + 4] - 100, this.centerX - 40, 193, 10, 0
         );
         this.drawWeaponLabel(
            GameData.achievementData[selected * 5 + 4] - 100, this.centerX - 30, 204, 36
         );
      } else {
         this.graphics
            .drawString(
               "道具:" + GameData.itemDescriptions[GameData.achievementData[selected * 5 + 4] << 1],
               this.centerX,
               204,
               33
            );
      }

      this.drawFooterButtons(false, -1, true, 6);
   }

   public final void animateAchievement(byte achievement) {
      // Passing -1 restarts the animation for the next achievement. Each other call draws one
      // frame and advances lastTick.
      if (achievement == -1) {
         this.lastTick = 0;
      } else {
         String[] lines;
         (lines = new String[4])[0] = "成就名称:";
         lines[1] = GameData.achievementTexts[achievement];
         lines[2] = "成就奖励:";
         // The reward tests here are looser than in drawScreen: any code of 100 or more is treated
         // as a weapon. When both reward fields are negative, lines[3] stays null.
         if (GameData.achievementData[achievement * 5 + 3] > -1) {
            lines[3] = "金钱:" + GameData.achievementData[achievement * 5 + 3];
         } else if (GameData.achievementData[achievement * 5 + 4] > -1) {
            if (GameData.achievementData[achievement * 5 + 4] >= 100) {
               lines[3] = "武器:"
                  + GameData.weaponNames[GameData.achievementData[achievement * 5 + 4] - 100];
            } else {
               lines[3] = "道具:" + GameData.itemDescriptions[GameData.achievementData[achievement * 5 + 4] << 1];
            }
         }

         // The box opens over three ticks, then one more line appears per tick
         switch (this.lastTick) {
            case 0:
               this.drawFrameBox(30, 140, this.screenWidth - 60, 10);
               break;
            case 1:
               this.drawFrameBox(30, 125, this.screenWidth - 60, 40);
               break;
            case 2:
               this.drawFrameBox(30, 100, this.screenWidth - 60, 90);
               break;
            case 3:
               this.drawFrameBox(30, 100, this.screenWidth - 60, 90);
               this.drawOutlinedText(this.colorsDarkLight, lines[0], 35, 125, 36);
               break;
            case 4:
               this.drawFrameBox(30, 100, this.screenWidth - 60, 90);
               this.drawOutlinedText(this.colorsDarkLight, lines[0], 35, 125, 36);
               this.drawOutlinedText(this.colorsDarkLight, lines[1], this.centerX, 147, 33);
               break;
            case 5:
               this.drawFrameBox(30, 100, this.screenWidth - 60, 90);
               this.drawOutlinedText(this.colorsDarkLight, lines[0], 35, 125, 36);
               this.drawOutlinedText(this.colorsDarkLight, lines[1], this.centerX, 147, 33);
               this.drawOutlinedText(this.colorsDarkLight, lines[2], 35, 169, 36);
               break;
            // From tick 6 on, every call redraws the full box with all four lines and the pointer.
            // The tick keeps growing until the next reset.
            default:
               this.drawFrameBox(30, 100, this.screenWidth - 60, 90);
               this.drawOutlinedText(this.colorsDarkLight, lines[0], 35, 123, 36);
               this.drawOutlinedText(this.colorsDarkLight, lines[1], this.centerX, 145, 33);
               this.drawOutlinedText(this.colorsDarkLight, lines[2], 35, 167, 36);
               this.drawOutlinedText(this.colorsDarkLight, lines[3], this.centerX, 188, 33);
               this.drawPointer(0, this.centerX + 120, 190);
         }

         this.lastTick++;
      }
   }

   private void drawBorder(Graphics target) {
      for (int column = 0; column < 6; column++) {
         this.drawSprite(this.graphics, this.frameSprite, 2, 0 + column * 60, this.screenHeight + 3, 36, 0);
      }

      this.drawSprite(target, this.bladeSprite, 0, 0, this.screenHeight, 36, 0);
      this.drawSprite(target, this.bladeSprite, 0, this.screenWidth, this.screenHeight, 40, 0);

      for (int slot = 0; slot < 5; slot++) {
         // The last slot uses different sprite frames and is shifted 6 pixels left. Slots 0 to 3
         // use frames 9+slot and 4+slot.
         if (slot == 4) {
            this.drawSprite(target, this.bladeSprite, 3, 41 + slot * 50, this.screenHeight, 36, 0);
            this.drawSprite(target, this.bladeSprite, 44, 59 + slot * 50, this.screenHeight - 3, 33, 0);
            this.drawSprite(target, this.bladeSprite, 45, 48 + slot * 50, this.screenHeight - 23, 33, 0);
         } else {
            this.drawSprite(target, this.bladeSprite, 3, 47 + slot * 50, this.screenHeight, 36, 0);
            this.drawSprite(target, this.bladeSprite, slot + 9, 64 + slot * 50, this.screenHeight - 3, 33, 0);
            this.drawSprite(target, this.bladeSprite, slot + 4, 53 + slot * 50, this.screenHeight - 23, 33, 0);
         }
      }

      this.drawSprite(target, this.bladeSprite, 18, 21, this.screenHeight - 6, 40, 0);
      this.drawSprite(target, this.bladeSprite, 19, 23, this.screenHeight - 6, 36, 0);
      // When returnPoint is 1, the right corner label comes from the bar sprite set instead of the
      // blade set.
      if (this.gameState.returnPoint == 1) {
         this.drawSprite(target, this.barSprite, 94, this.screenWidth - 23, this.screenHeight - 6, 40, 0);
         this.drawSprite(target, this.barSprite, 95, this.screenWidth - 21, this.screenHeight - 6, 36, 0);
      } else {
         this.drawSprite(target, this.bladeSprite, 16, this.screenWidth - 23, this.screenHeight - 6, 40, 0);
         this.drawSprite(target, this.bladeSprite, 17, this.screenWidth - 21, this.screenHeight - 6, 36, 0);
      }
   }

}
