package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Pacman;
import unnamed.Boss;
import unnamed.EnemyGroup;
import unnamed.GameScreen;
import unnamed.PathActor;
import unnamed.Navigator;
import unnamed.GameData;
import unnamed.Sprite;

/**
 * Canvas that draws the battle HUD, sprites and menus; each sheet loaded from /pic/<id>.znn keeps
 * its cell rectangles in GameData.spawnTable and its image in cellImages under the same index.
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
   private short[][] laneSpeeds = new short[][]{new short[]{0, 20, -1}, new short[]{2, 24, 1}};
   private int[][] laneOrders = new int[][]{new int[]{0, 5, 3, 6, 2, 4, 1, 7}, new int[]{2, 4, 1, 7, 0, 5, 3, 6}};
   private int[] animFrames;
   private Image[] cellImages;
   private Image[][] frameImages;
   private Image[] images;
   private byte heroData = 0;
   private byte coinIcon = 24;
   private byte panelSprite = 70;
   private byte numberSprite = 72;
   private byte frameSprite = 71;
   private byte barSprite = 73;
   private byte arrowSprite = 74;
   private byte bladeSprite = 75;
   private int frameCounter;
   private int inputFlagB;
   private int inputFlagC;
   private Image logoImage = null;
   private int rowCount = 4;
   private int columnCount = 3;
   private Image bannerImage;
   private byte scrollIndex = 0;
   private int[] cornerOrder = new int[]{0, 2, 3, 1};
   private int currentOrder = 0;
   private int currentRow = 0;
   private short scrollOffset = 0;
   private int lastTick = 0;


   private void drawEquipPanel(int originX, int originY, EnemyGroup item, Navigator view) {
      this.drawSprite(this.graphics, this.panelSprite, 0, 0, 0, 20, 0);
      this.drawSprite(this.graphics, this.panelSprite, 1, 0, 36, 36, 0);
      this.drawSprite(this.graphics, this.panelSprite, 3, 46, 13, 36, 0);
      this.drawSprite(this.graphics, this.panelSprite, 4, 46, 32, 36, 0);
      this.drawProgressBar(46, 13, 114, 11399584, this.gameState.player.attackTimer, this.gameState.player.attackDuration);
      this.drawProgressBar(46, 32, 114, 16306248, this.gameState.player.mana, this.gameState.player.maxMana);
      if(this.bannerImage != null) {
         this.drawBadge(197, 15);
         // The money figure is drawn only when positive.
         if(this.gameState.player.money > 0) {
            this.drawOutlinedText(this.gameState.player.money, 205, 45, 33);
         }
      }

      // Clamp before drawNumber so only the digits 0 to 9 reach it; a minus sign would map to a
      // cell below 0.
      if(this.gameState.player.attackTimer < 0) {
         this.gameState.player.attackTimer = 0;
      }

      this.drawNumber(this.gameState.player.attackTimer, 161, 13, 40, 0);
      this.drawNumber(this.gameState.player.mana, 161, 32, 40, 0);
      // Pointers appear only while animFrames[0] is zero and an item is selected.
      if(this.animFrames[0] == 0 && this.gameState.itemIndex >= 0) {
         if(this.gameState.itemIndex == 1) {
            this.drawPointer(3, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
         } else {
            this.drawPointer(5, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
         }
      }

      if(this.animFrames[0] == 0 && this.gameState.player.hp != 7) {
         // heights of the info strip as it slides in and out
         int[] heights = new int[]{0, 10, 20, 30, 40, 50};
         int selected;
         // The strip grows one step per frame while cameraX is positive and shrinks otherwise,
         // clamped to 0..5, so it slides from 0 to 50 pixels over five frames.
         if((selected = this.gameState.cameraX) > 0) {
            ++this.scrollIndex;
            if(this.scrollIndex > heights.length - 1) {
               this.scrollIndex = ( byte )(heights.length - 1);
            }
         } else {
            --this.scrollIndex;
            if(this.scrollIndex < 0) {
               this.scrollIndex = 0;
            }
         }

         if(this.gameState.itemIndex >= 0 && this.gameState.enemies2[this.gameState.itemIndex].moveStates == 2) {
            if(this.gameState.enemies2[this.gameState.itemIndex].moveStates == 2) {
               this.drawPointer(3, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
            } else {
               this.drawPointer(9, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
            }
         } else if(this.gameState.itemIndex >= 0) {
            this.drawPointer(5, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
         } else if(selected > 0) {
            this.drawPointer(9, this.gameState.player.x + view.getX(), this.gameState.player.y + view.getY() - 70);
         }

         this.drawBorder(0, this.screenHeight - heights[this.scrollIndex] - 1, this.screenWidth - 1, heights[this.scrollIndex]);
         // Restrict drawing to the strip; the clip is reset to the full screen after the info
         // line, or everything drawn later would be cut off.
         this.graphics.setClip(0, this.screenHeight - heights[this.scrollIndex] - 1, this.screenWidth - 1, heights[this.scrollIndex]);
         this.graphics.setColor(16777215);
         StringBuffer info = new StringBuffer();
         if(item != null && item.waypoints != null) {
            // eventScripts holds four ints per segment; the gain is the item's attack minus entry
            // 1, so 30 against 22 shows "(+8)".
            int attackGain = item.waypoints[0] - this.gameState.eventScripts[(item.segment << 2) + 1];
            // A zero first entry marks the segment as having no weapon yet, so the new-weapon tag
            // is shown instead of a gain.
            if(this.gameState.eventScripts[item.segment << 2] == 0) {
               this.drawOutlinedText(selected, 5, this.screenHeight - 25, 36);
               this.graphics.setColor(16777215);
               // The tag's x grows by GameData.currentMap for each character of the name.
               this.graphics.drawString("(新武器)", 10 + GameData.dataStrings7[selected].length() * GameData.currentMap, this.screenHeight - 25, 36);
            } else if(attackGain > 0 && this.gameState.eventScripts[(item.segment << 2) + 1] > 0) {
               this.graphics.setColor(16777215);
               String label = "(更好的)";
               this.graphics.drawString(label, 5, this.screenHeight - 25, 36);
               this.drawOutlinedText(selected, 10 + label.length() * GameData.currentMap, this.screenHeight - 25, 36);
            } else {
               this.drawOutlinedText(selected, 5, this.screenHeight - 25, 36);
            }

            this.graphics.setColor(16777215);
            info.append("攻击:");
            info.append(item.waypoints[0]);
            if(attackGain > 0 && this.gameState.eventScripts[(item.segment << 2) + 1] > 0) {
               info.append("(+" + attackGain + ")");
            }

            info.append("  防御:");
            info.append(item.waypoints[1]);
            info.append("  暴击:");
            info.append(item.waypoints[2] + "%");
         }

         this.graphics.drawString(info.toString(), 5, this.screenHeight - 5, 36);
         this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }

   }

   private void drawBadge(int x, int y) {
      this.drawSprite(this.graphics, this.coinIcon, this.gameState.player.money, x, y, 3, 0);
   }

   public final void createFrameImage(int cell) {
      int index = cell;
      byte sheet = this.coinIcon;
      // Copies one cell out of the coinIcon sheet; a non-null bannerImage is what enables the
      // badge and money in the panel.
      this.bannerImage = Image.createImage(this.cellImages[sheet], GameData.spawnTable[sheet][index][0], GameData.spawnTable[sheet][index][1], GameData.spawnTable[sheet][index][2], GameData.spawnTable[sheet][index][3], 0);
   }

   // digit cells are picked by character code plus a per-style offset
   private void drawNumber(int value, int x, int y, int anchor, int style) {
      int width = 0;
      int[] charOffsets = new int[]{-48, -38, -28};
      String digits;
      int last = (digits = Integer.toString(value)).length() - 1;
      switch(anchor) {
      case 20:
      case 36:
         for(int k = 0; k <= last; ++k) {
            width += this.drawSprite(this.graphics, this.numberSprite, digits.charAt(k) + charOffsets[style], x + width, y, anchor, 0);
         }

         return;
      // Right anchors walk the digits from last to first, so the number ends at x.
      case 24:
      case 40:
         for(int k = last; k >= 0; --k) {
            width += this.drawSprite(this.graphics, this.numberSprite, digits.charAt(k) + charOffsets[style], x - width, y, anchor, 0);
         }

         return;
      case 33:
         int half = last >> 1;
         for(int k = 0; k <= last; ++k) {
            this.drawSprite(this.graphics, this.numberSprite, digits.charAt(k - half) + charOffsets[style], x - (k + 1), y, anchor, 0);
         }

      default:
      }
   }

   private void drawProgressBar(int x, int y, int width, int color, int value, int max) {
      this.graphics.setColor(0);
      this.graphics.drawRect(x, y, 114, 4);
      this.graphics.setColor(16777215);
      this.graphics.fillRect(x + 1, y + 1, 113, 3);
      this.graphics.setColor(color);
      // The fill is value * 113 / max pixels, so 50 of 100 gives 56; max must not be zero, and
      // value is expected to stay within 0..max.
      this.graphics.fillRect(x + 1, y + 1, value * 113 / max, 3);
   }

   // each entry takes seven shorts: set, frame, x, y, transform index, unused, width
   private void drawSpriteList(short[] entries, int dx, int dy, Graphics g, int clipRight) {
      // While animFrames[13] is positive the whole list is skipped.
      if(this.animFrames[13] <= 0) {
         for(int k = 0; k < entries.length; k += 7) {
            int left = entries[k + 2] + dx;
            int right = left + entries[k + 6];
            // An entry is drawn only if its span [left, left + width] touches 0..clipRight; an
            // entry at x 300 with width 40 is still drawn when clipRight is 320.
            if(right >= 0 && left <= clipRight) {
               // cornerOrder turns the stored index 0 to 3 into the Sprite transforms none,
               // mirror, rot180 and mirror-rot180.
               this.drawRegionSprite(g, entries[k], entries[k + 1], left, entries[k + 3] + dy, 20, this.cornerOrder[entries[k + 4]]);
               ++this.inputFlagB;
            }
         }

      }
   }

   private void drawUnit(PathActor actor, int dx, int dy, Graphics g) {
      int[] path = actor.getPathInfo(dx, dy);
      // With actionPending set, the box and hit bounds are outlined in red and green.
      if(this.gameState.actionPending) {
         int[] box = actor.getBoxBounds();
         int[] hit = actor.getHitBounds();
         this.graphics.setColor(16711680);
         this.graphics.drawRect(box[0] + dx, box[1] + dy, box[2] - box[0], box[3] - box[1]);
         this.graphics.setColor(1489920);
         this.graphics.drawRect(hit[0] + dx, hit[1] + dy, hit[2] - hit[0], hit[3] - hit[1]);
         this.graphics.setColor(16711680);
      }

      // The row cursor and transform are fields, so every call overwrites them.
      for(this.currentRow = path[1]; this.currentRow < path[2]; this.currentRow += 5) {
         // Each path row is five entries (sheet, cell, x offset, y offset, transform index); the
         // mirrored lane negates x offsets, anchors TOP|RIGHT instead of TOP|LEFT, and swaps each
         // transform for its mirrored counterpart.
         this.currentOrder = this.laneOrders[path[5]][GameData.tileLayerC[path[0]][this.currentRow + 4]];
         this.drawSprite(g, GameData.tileLayerC[path[0]][this.currentRow],
               GameData.tileLayerC[path[0]][this.currentRow + 1],
               path[3] - GameData.tileLayerC[path[0]][this.currentRow + 2] * this.laneSpeeds[path[5]][2],
               path[4] + GameData.tileLayerC[path[0]][this.currentRow + 3],
               this.laneSpeeds[path[5]][1], this.currentOrder);
         ++this.inputFlagC;
      }

      // The speed value decides the actor's class: 7 is cast to Boss and Sprite, 6 to Pacman.
      if(actor.speed == 7 && this.gameState.actionPending) {
         this.graphics.setColor(16711680);
         this.graphics.drawString("" + ((Boss)actor).spawnIndex + "--" + ((Boss)actor).currentHp + "/" + ((Boss)actor).maxHp + "(" + ((Boss)actor).attackPower + ":" + ((Boss)actor).defense + ")", ((Boss)actor).x + dx, ((Boss)actor).y + dy, 33);
      }

      if(actor.speed == 7 && (((Sprite)actor).facing2 == 9 || ((Sprite)actor).facing2 == 8)) {
         this.drawPointer(5, ((Sprite)actor).x + dx, ((Sprite)actor).y + dy - 30);
      } else if(actor.speed == 6) {
         byte role = ((Pacman)actor).initialDelay;
         int labelX = ((Pacman)actor).x;
         int labelY = ((Pacman)actor).y;
         int nameIndex = ((Pacman)actor).labelIndex;
         this.graphics.setColor(0);
         String[] titles = new String[]{"<师父>", "<更换武器>", "", "", "<商店>", "<任务>", "<声望>", "", "<格斗大赛>", ""};
         // Role 0 gets no label while counters[2] is zero.
         if(role == 0 && this.gameState.counters[2] == 0) {
            return;
         }
         // Labels need coinCount at 5, and role must index titles, so it stays within 0..9.
         if(role != 2 && this.gameState.coinCount == 5) {
            this.drawColoredText(new int[]{31614, 12451838}, GameData.dataStrings5[nameIndex] + titles[role], labelX + dx, labelY + dy - 55, 33);
         }
      }

   }

   private void drawRegionSprite(Graphics g, int set, int frame, int x, int y, int anchor, int transform) {
      g.drawRegion(this.frameImages[set][frame], 0, 0,
            this.frameImages[set][frame].getWidth(),
            this.frameImages[set][frame].getHeight(), transform, x, y, anchor);
      ++this.frameCounter;
   }

   // returns the width of the drawn cell
   private int drawSprite(Graphics g, int sheet, int cell, int x, int y, int anchor, int transform) {
      try {
         g.drawRegion(this.cellImages[sheet], GameData.spawnTable[sheet][cell][0], GameData.spawnTable[sheet][cell][1], GameData.spawnTable[sheet][cell][2], GameData.spawnTable[sheet][cell][3], transform, x, y, anchor);
         ++this.frameCounter;
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("g_id = " + sheet);
         System.out.println("s_id = " + cell);
      }

      // The width lookup runs outside the try, so a sheet or cell out of range is logged above and
      // then still throws here.
      return GameData.spawnTable[sheet][cell][2];
   }

   public final void drawBackground() {
      this.clearScreen(0);

      // 32 columns of 10 pixels tile 320 pixels.
      for(int column = 0; column < 32; ++column) {
         this.drawSprite(this.graphics, this.frameSprite, 1, 0 + column * 10, -15, 20, 0);
         this.drawSprite(this.graphics, this.frameSprite, 0, 0 + column * 10, this.centerY - 15, 20, 0);
      }

      // The offset wraps at one screen width, and each strip is drawn twice one width apart so the
      // wrap shows no seam.
      if(++this.scrollOffset >= this.screenWidth) {
         this.scrollOffset = 0;
      }

      // The top strips move left as the offset grows, while the lower ones below move right.
      this.drawSprite(this.graphics, this.frameSprite, 23, 0 - this.scrollOffset, 16, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 24, this.centerX - this.scrollOffset, 15, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 23, this.screenWidth - this.scrollOffset, 16, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 24, this.screenWidth + this.centerX - this.scrollOffset, 15, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 25, 0 + this.scrollOffset, this.centerY + 1, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 26, this.centerX + this.scrollOffset, this.centerY, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 25, -this.screenWidth + this.scrollOffset, this.centerY + 1, 20, 0);
      this.drawSprite(this.graphics, this.frameSprite, 26, -this.screenWidth + this.centerX + this.scrollOffset, this.centerY, 20, 0);
   }

   public final void drawFooterButtons(boolean showLeft, int leftIcon, boolean rightEnabled, int rightIcon) {

      for(int column = 0; column < 6; ++column) {
         this.drawSprite(this.graphics, this.frameSprite, 2, 0 + column * 60, this.screenHeight, 36, 0);
      }

      // two cells per soft-key caption
      byte[][] captions = new byte[][]{{20, 21}, {22, 23}, {24, 25}, {26, 27}, {28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 23}, {42, 43}};
      // When paused only the two fixed captions are drawn and the frames are left out.
      if(this.gameState.paused) {
         this.drawSprite(this.graphics, 73, 92, 27, this.screenHeight - 7, 40, 0);
         this.drawSprite(this.graphics, 73, 93, this.screenWidth - 27, this.screenHeight - 7, 36, 0);
         return;
      }

      if(showLeft) {
         this.drawSprite(this.graphics, this.frameSprite, 3, 2, this.screenHeight - 4, 36, 0);
         if(leftIcon >= 0) {
            // Each caption is two cells, the first right-anchored at 27 and the second
            // left-anchored at 32, so they meet around a 5-pixel gap; the index must be below 12,
            // and a negative one draws no caption.
            this.drawSprite(this.graphics, this.bladeSprite, captions[leftIcon][0], 27, this.screenHeight - 7, 40, 0);
            this.drawSprite(this.graphics, this.bladeSprite, captions[leftIcon][1], 32, this.screenHeight - 7, 36, 0);
         }
      }

      // The right frame is always drawn; the left one only when showLeft is set.
      this.drawSprite(this.graphics, this.frameSprite, 3, this.screenWidth - 2, this.screenHeight - 4, 40, 0);
      if(rightIcon >= 0) {
         this.drawSprite(this.graphics, this.bladeSprite, captions[rightIcon][0], this.screenWidth - 32, this.screenHeight - 7, 40, 0);
         this.drawSprite(this.graphics, this.bladeSprite, captions[rightIcon][1], this.screenWidth - 27, this.screenHeight - 7, 36, 0);
      }
   }

   private void clearScreen(int mode) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
   }

   // .znn layout: cell count, four shorts per cell (x, y, width, height), then image size and image bytes
   public final void loadSpriteData(int id, int palette) {
      // Only ids above 0 are loaded here, while the other loaders also accept 0.
      if(id <= 0) {
         return;
      }
      try {
         InputStream in = this.getClass().getResourceAsStream("/pic/" + id + ".znn");
         byte[] header = new byte[4];
         in.read(header);
         int cellCount = new DataInputStream(new ByteArrayInputStream(header)).readInt();
         // Four shorts of two bytes per cell, and * binds before <<, so this is cellCount * 8
         // bytes; 10 cells read 80 bytes.
         byte[] cellBytes = new byte[cellCount * 2 << 2];
         in.read(cellBytes);
         DataInputStream cells = new DataInputStream(new ByteArrayInputStream(cellBytes));
         // The sheet's previous cell table is replaced, not merged.
         GameData.spawnTable[id] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spawnTable[id][row].length; ++col) {
               GameData.spawnTable[id][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         // A positive palette builds a recolored image and returns, so the plain image below is
         // never created.
         if(palette > 0) {
            this.cellImages[id] = this.createRecoloredImage(id, palette, imageBytes);
            return;
         }
         this.cellImages[id] = Image.createImage(imageBytes, 0, imageSize);
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("切图部分");
      }
   }

   /**
    * The file is chosen by id, but its cells and image are stored under slot.
    */
   public final void loadSpriteDataInto(int id, int slot) {
      if(id < 0) {
         return;
      }
      System.out.println("创建图片:" + id);
      try {
         InputStream in = this.getClass().getResourceAsStream("/pic/" + id + ".znn");
         byte[] header = new byte[4];
         in.read(header);
         int cellCount = new DataInputStream(new ByteArrayInputStream(header)).readInt();
         byte[] cellBytes = new byte[cellCount * 2 << 2];
         in.read(cellBytes);
         DataInputStream cells = new DataInputStream(new ByteArrayInputStream(cellBytes));
         GameData.spawnTable[slot] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spawnTable[slot][row].length; ++col) {
               GameData.spawnTable[slot][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         this.cellImages[slot] = Image.createImage(imageBytes, 0, imageSize);
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("切图部分");
      }
   }

   public final void loadImageData(int id, int unusedA, int unusedB) {
      if(id < 0) {
         return;
      }
      System.out.println("创建图片:" + id);
      try {
         InputStream in = this.getClass().getResourceAsStream("/pic/" + id + ".znn");
         byte[] header = new byte[4];
         in.read(header);
         int cellCount = new DataInputStream(new ByteArrayInputStream(header)).readInt();
         byte[] cellBytes = new byte[cellCount * 2 << 2];
         in.read(cellBytes);
         DataInputStream cells = new DataInputStream(new ByteArrayInputStream(cellBytes));
         GameData.spawnTable[id] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spawnTable[id][row].length; ++col) {
               GameData.spawnTable[id][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         this.cellImages[id] = Image.createImage(imageBytes, 0, imageSize);
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("切图部分");
      }
   }

}
