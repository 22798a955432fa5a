package game;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.ResourceLoader;
import unnamed.Cell;
import unnamed.GameData;

public final class BattleCanvas extends Canvas implements Runnable {
    private GameMIDlet midlet;
    private GameScreen gameState;
    private int offsetX;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;
    private Graphics graphics;
    private int[] colorPair = new int[]{16777215, 0};
    private int[] animFrames;
    private Image[][] frameImages;
    private Image[] images;
    private byte itemSprite = 19;
    private byte coinIcon = 24;
    private byte frameSprite = 71;
    private byte barSprite = 73;
    private byte bladeSprite = 75;
    private byte arrowIconId = 76;
    private Font boldFont = Font.getFont(0, 2, 8);
    private ResourceLoader textRenderer;
    private int rowCount = 4;
    private int[] cornerOrder = new int[]{0, 2, 3, 1};
    private Image aboutImage = null;
    private int lastTick = 0;
    private Image[] buttonImages2 = null;
    private Image[] blinkImages = null;
    private Image backgroundImage2 = null;

	public final void drawMapNodes() {
		int i;
		// Each dataShort12 record is 6 shorts: x, y, a locationNames index and three icon ids. An
		// icon id of 0 or less is skipped, and each drawn icon moves the next one 20 px right.
		// animFrames[19] and [20] shift every node by the map scroll offset.
		for (i = 0; i < GameData.dataShort12.length; i += 6) {
			this.drawNodeBox(0, GameData.dataShort12[i] + this.animFrames[19], GameData.dataShort12[i + 1] + this.animFrames[20], false);
			this.graphics.setColor(16777215);
			this.graphics.drawString(GameData.locationNames[GameData.dataShort12[i + 2]], GameData.dataShort12[i] + this.animFrames[19] + 47, GameData.dataShort12[i + 1] + this.animFrames[20] + 36, 33);
			int j = 10;
			if (GameData.dataShort12[i + 3] > 0) {
				this.drawNodeIcon(GameData.dataShort12[i + 3], GameData.dataShort12[i] + this.animFrames[19] + 10, GameData.dataShort12[i + 1] + this.animFrames[20] + 10, false);
				j += 20;
			}

			if (GameData.dataShort12[i + 4] > 0) {
				this.drawNodeIcon(GameData.dataShort12[i + 4], GameData.dataShort12[i] + this.animFrames[19] + j, GameData.dataShort12[i + 1] + this.animFrames[20] + 10, false);
				j += 20;
			}

			if (GameData.dataShort12[i + 5] > 0) {
				this.drawNodeIcon(GameData.dataShort12[i + 5], GameData.dataShort12[i] + this.animFrames[19] + j, GameData.dataShort12[i + 1] + this.animFrames[20] + 10, false);
				j += 20;
			}

			// Kind 2 dialogs mark the node matching record entry 3 of their 21-short dataShort6
			// record with icon 7. Every other kind marks the node matching entry 17 with icon 6.
			if (this.gameState.dialog != null) {
				if (this.gameState.dialog.kind == 2) {
					if (GameData.dataShort12[i + 2] == GameData.dataShort6[this.gameState.dialog.index * 21 + 3]) {
						this.drawNodeIcon(7, GameData.dataShort12[i] + this.animFrames[19] + j, GameData.dataShort12[i + 1] + this.animFrames[20] + 10, false);
					}
				} else if (GameData.dataShort12[i + 2] == GameData.dataShort6[this.gameState.dialog.index * 21 + 17]) {
					this.drawNodeIcon(6, GameData.dataShort12[i] + this.animFrames[19] + j, GameData.dataShort12[i + 1] + this.animFrames[20] + 10, false);
				}
			}
		}

		// Each dataShort11 record is 5 shorts: x, y and three icon ids. i / 5 is the record
		// number, compared with animFrames[3] to pick the highlighted box, which gets icon 0 first
		// and shifts the rest 15 px.
		for (i = 0; i < GameData.dataShort11.length; i += 5) {
			int j = 10;
			if (this.animFrames[3] == i / 5) {
				this.drawNodeBox(1, GameData.dataShort11[i] + this.animFrames[19], GameData.dataShort11[i + 1] + this.animFrames[20], true);
				this.drawNodeIcon(0, GameData.dataShort11[i] + this.animFrames[19] + 10, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
				j += 15;
			} else {
				this.drawNodeBox(1, GameData.dataShort11[i] + this.animFrames[19], GameData.dataShort11[i + 1] + this.animFrames[20], false);
			}

			if (GameData.dataShort11[i + 2] > 0) {
				this.drawNodeIcon(GameData.dataShort11[i + 2], GameData.dataShort11[i] + this.animFrames[19] + j, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
				j += 15;
			}

			if (GameData.dataShort11[i + 3] > 0) {
				this.drawNodeIcon(GameData.dataShort11[i + 3], GameData.dataShort11[i] + this.animFrames[19] + j, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
				j += 15;
			}

			if (GameData.dataShort11[i + 4] > 0) {
				this.drawNodeIcon(GameData.dataShort11[i + 4], GameData.dataShort11[i] + this.animFrames[19] + j, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
				j += 15;
			}

			if (this.gameState.dialog != null) {
				if (this.gameState.dialog.kind == 2) {
					// A kind 2 match needs both animFrames[2] equal to entry 3 and this record
					// number equal to entry 4.
					if (this.animFrames[2] == GameData.dataShort6[this.gameState.dialog.index * 21 + 3] && i / 5 == GameData.dataShort6[this.gameState.dialog.index * 21 + 4]) {
						this.drawNodeIcon(7, GameData.dataShort11[i] + this.animFrames[19] + j, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
					}
				} else if (this.animFrames[2] == GameData.dataShort6[this.gameState.dialog.index * 21 + 17]) {
					// Entries 18 to 20 list up to three record numbers that get icon 6. A match on
					// several entries draws the icon again at the same spot.
					for(int k = 18; k < 21; ++k) {
						if (GameData.dataShort6[this.gameState.dialog.index * 21 + k] == i / 5) {
							this.drawNodeIcon(6, GameData.dataShort11[i] + this.animFrames[19] + j, GameData.dataShort11[i + 1] + this.animFrames[20] + 15, true);
						}
					}
				}
			}
		}

		// dataShort13 records are 3 shorts: a drawNodeBox type, then x and y. Types 2 and 3 draw
		// the horizontal and vertical connector bars.
		for (i = 0; i < GameData.dataShort13.length; i += 3) {
			this.drawNodeBox(GameData.dataShort13[i], GameData.dataShort13[i + 1] + this.animFrames[19], GameData.dataShort13[i + 2] + this.animFrames[20], false);
		}

		// 16 tiles 21 px apart cover 336 px along the bottom edge.
		for (i = 0; i < 16; ++i) {
			this.drawSprite(this.graphics, this.bladeSprite, 1, 0 + i * 21, this.screenHeight, 36, 0);
		}

		this.graphics.setColor(16777215);
		this.graphics.drawString("\u6309\u4f4f5\u952e\u67e5\u770b\u56fe\u793a", this.centerX, this.screenHeight - 2, 33);
		this.drawSprite(this.graphics, this.bladeSprite, 0, this.screenWidth, this.screenHeight, 40, 0);
		this.drawSprite(this.graphics, this.bladeSprite, 32, this.screenWidth - 23, this.screenHeight - 6, 40, 0);
		this.drawSprite(this.graphics, this.bladeSprite, 33, this.screenWidth - 21, this.screenHeight - 6, 36, 0);
		// icon legend overlay
		if (this.animFrames[21] == 1) {
			String[] labels = new String[]{"\u4ee3\u8868\u4e3b\u89d2\u4f4d\u7f6e", "\u4ee3\u8868\u6b66\u5668\u67b6\u4f4d\u7f6e", "\u4ee3\u8868\u5546\u4eba\u4f4d\u7f6e", "\u4ee3\u8868\u6469\u6258\u8f66\u4f4d\u7f6e", "\u4ee3\u8868\u52bf\u529b\u9996\u9886\u4f4d\u7f6e", "\u4ee3\u8868\u683c\u6597\u5927\u8d5b\u4f4d\u7f6e", "\u4ee3\u8868\u505a\u4efb\u52a1\u7684\u4f4d\u7f6e", "\u4ee3\u8868\u4ea4\u4efb\u52a1\u7684\u4f4d\u7f6e"};
			this.drawFrameBox(20, 40, this.screenWidth - 40, 180);
			// Draws icons 0 to 6 with their labels, 22 px per row.
			for(i = 0; i < 7; ++i) {
				this.drawNodeIcon(i, 50, 50 + i * 22, false);
				this.graphics.setColor(1490175);
				this.graphics.drawString(labels[i], 70, 65 + i * 22, 36);
			}
		}
	}

	private void drawNodeIcon(int icon, int x, int y, boolean highlight) {
	    // Maps icon ids 0 to 7 to frames of sprite sheet 23, so icon must be within 0..7.
	    byte[] offsets = new byte[]{9, 6, 3, 0, 12, 18, 15, 21};
	    byte[][] frames = new byte[][]{{1, 0, 0, 0}, {1, 2, 1}};
	    this.drawSprite(this.graphics, 23, offsets[icon], x, y, 3, 0);
	    if (highlight) {
	        // The highlight overlay cycles frame offsets +1, +2, +1 with the tick, e.g. base 9 at
	        // tick 4 gives 4 % 3 = 1 and frame 11.
	        this.drawSprite(this.graphics, 23, offsets[icon] + frames[1][this.animFrames[16] % frames[1].length], x, y, 3, 0);
	    }
	}

	/**
	 * Type 0 is a 95x36 box and type 1 a 65x30 box. Any type other than 0 to 3 draws nothing.
	 */
	private void drawNodeBox(int type, int x, int y, boolean highlight) {
	    switch (type) {
	        case 0:
	            ResourceLoader.fillColorRect(this.graphics, x, y, 95, 36, -1358954496);
	            this.graphics.setColor(0);
	            this.graphics.drawRect(x, y, 95, 36);
	            this.graphics.setColor(12007237);
	            this.graphics.drawRect(x + 1, y + 1, 93, 34);
	            break;
	        case 1:
	            if (highlight) {
	                // A highlighted box cycles over 6 ticks: tick 5 uses one fill, 3 and 4
	                // another, and 0 to 2 the normal fill.
	                if (this.animFrames[16] % 6 > 4) {
	                    ResourceLoader.fillColorRect(this.graphics, x, y, 65, 30, -1358729332);
	                } else if (this.animFrames[16] % 6 > 2) {
	                    ResourceLoader.fillColorRect(this.graphics, x, y, 65, 30, -1357596461);
	                } else {
	                    ResourceLoader.fillColorRect(this.graphics, x, y, 65, 30, -1358954496);
	                }
	            } else {
	                ResourceLoader.fillColorRect(this.graphics, x, y, 65, 30, -1358954496);
	            }
	            this.graphics.setColor(0);
	            this.graphics.drawRect(x, y, 65, 30);
	            this.graphics.setColor(12007237);
	            this.graphics.drawRect(x + 1, y + 1, 63, 28);
	            break;
	        case 2:
	            this.graphics.setColor(12007237);
	            this.graphics.fillRect(x, y, 30, 5);
	            break;
	        case 3:
	            this.graphics.setColor(12007237);
	            this.graphics.fillRect(x, y, 5, 20);
	    }
	}

	public final void drawPurchaseDialog(byte selected, byte scroll, int price, byte mode, byte count, byte[] prices) {
		this.drawBackground();
		this.drawPanel(10, 18, this.screenWidth - 100, 190, 0);
		this.drawSprite(this.graphics, this.barSprite, 68, 170, 33, 40, 0);
		this.drawSprite(this.graphics, this.barSprite, 69, 170, 33, 36, 0);
		this.graphics.setColor(16711680);
		this.graphics.drawLine(65, 70, 215, 70);
		if (this.images[2] != null) {
			this.graphics.drawImage(this.images[2], 18, 80, 36);
		}

		this.graphics.setColor(16777215);
		this.graphics.drawString("\u60a8\u9700\u8981\u4ec0\u4e48\u5417?", 90, 68, 36);
		// The arrow frame switches between 3 and 7 on every tick, which makes the cursor blink.
		if (this.animFrames[16] % 2 == 0) {
			this.drawSprite(this.graphics, this.arrowIconId, 3, 205, 121 + (selected + scroll) * 42, 36, 0);
			this.drawSprite(this.graphics, this.arrowIconId, 3, 45, 121 + (selected + scroll) * 42, 40, 2);
		} else {
			this.drawSprite(this.graphics, this.arrowIconId, 7, 205, 121 + (selected + scroll) * 42, 36, 0);
			this.drawSprite(this.graphics, this.arrowIconId, 7, 45, 121 + (selected + scroll) * 42, 40, 2);
		}

		// Five segments 32 px apart fill the span between the two arrows.
		for(int i = 0; i < 5; ++i) {
			this.drawSprite(this.graphics, this.arrowIconId, 6, 45 + (i << 5), 121 + (selected + scroll) * 42, 36, 0);
		}

		this.drawSprite(this.graphics, this.frameSprite, 4, 220, 88, 33, 3);

		int i;
		for(i = 0; i < 4; ++i) {
			this.drawSprite(this.graphics, this.frameSprite, 5, 220, 88 + i * 29, 17, 0);
		}

		this.drawSprite(this.graphics, this.frameSprite, 4, 220, 204, 17, 0);

		for(i = 0; i < 3; ++i) {
			this.graphics.setColor(16711680);
			this.graphics.drawLine(75, 112 + i * 42, 208, 112 + i * 42);
			// Shop rows are GameData.levelCount shorts wide and column 0 is the item id. Ids below
			// 100 are items; 100 and up draw from the coin sheet as id - 100. Row i shows entry i
			// - scroll while the cursor sits at selected + scroll, so scroll is the negated index
			// of the top visible entry and is zero or negative.
			short slot = GameData.dataShort5[(i - scroll) * GameData.levelCount];
			this.graphics.setColor(16777215);
			if (slot < 100) {
				this.drawSprite(this.graphics, this.itemSprite, slot, 40, 100 + i * 45, 3, 0);
				// itemDescriptions holds two strings per item, the name at id * 2 and the
				// description at id * 2 + 1.
				this.graphics.drawString(GameData.itemDescriptions[slot << 1], this.centerX, 110 + i * 42, 33);
			} else {
				this.drawSprite(this.graphics, this.coinIcon, slot - 100, 40, 100 + i * 45, 3, 0);
				this.drawWeaponName(slot - 100, this.centerX, 110 + i * 42, 33);
			}
		}

		// scroll thumb step
		i = 118000 / (prices.length - 1) / 1000;
		// Integer thumb step, e.g. 5 prices gives 118000 / 4 / 1000 = 29 px per entry. prices
		// needs at least two entries, or the division throws.
		this.drawSprite(this.graphics, this.frameSprite, 18, 220, 88 + selected * i, 33, 0);
		this.drawSprite(this.graphics, this.frameSprite, 19, 220, 88 + selected * i, 17, 0);
		this.drawPanel(230, 5, 90, 200, 0);
		short item = GameData.dataShort5[selected * GameData.levelCount];
		String hint;
		// an entry may require a minimum reputation before its price is shown
		if (GameData.dataShort5[selected * GameData.levelCount + 2] != -1) {
			// Column 2 of a shop row holds a stats index, or -1 for no requirement, and column 3
			// the value that stat must reach before the price is shown. areaNames is indexed from
			// stat 29, matching stats[index + 29] in drawProgressList.
			if (this.gameState.stats[GameData.dataShort5[selected * GameData.levelCount + 2]] >= GameData.dataShort5[selected * GameData.levelCount + 3]) {
				this.graphics.setColor(16777215);
				this.graphics.drawString("\u4ef7\u683c:", 278, 40, 33);
				this.graphics.drawString(new StringBuffer().append("").append(price).toString(), 278, 60, 33);
			} else {
				hint = new StringBuffer().append("\u9700").append(GameData.areaNames[GameData.dataShort5[selected * GameData.levelCount + 2] - 29]).append("\u58f0\u671b\u8fbe\u5230").append(GameData.dataShort5[selected * GameData.levelCount + 3]).toString();
				ResourceLoader.drawTextRows(this.graphics, hint, 230, 5, 85, 16711680);
			}
		} else {
			this.graphics.setColor(16777215);
			this.graphics.drawString("\u4ef7\u683c:", 278, 40, 33);
			this.graphics.drawString(new StringBuffer().append("").append(price).toString(), 278, 60, 33);
		}

		if (item < 100) {
			ResourceLoader.drawTextRows(this.graphics, GameData.itemDescriptions[(item << 1) + 1], 235, 80, 85, 16777215);
		} else {
			hint = new StringBuffer().append("提升").append(GameData.dataStrings7[item - 100]).append("性能,如果没有该武器，可获一把。").toString();
			ResourceLoader.drawTextRows(this.graphics, hint, 235, 80, 85, 16777215);
		}

		// The quantity overlay is drawn after the list and panels so that it covers them.
		if (mode == 1) {
			this.graphics.setColor(8652800);
			this.graphics.fillRect(20, 73, this.screenWidth - 40, 109);
			this.graphics.setColor(0);
			this.graphics.fillRect(22, 75, this.screenWidth - 44, 105);
			this.graphics.setColor(16777215);
			this.graphics.drawString(GameData.itemDescriptions[item << 1], this.centerX, 100, 33);
			this.graphics.drawString("\u8bf7\u9009\u62e9\u8d2d\u4e70\u6570\u91cf", this.centerX, 125, 33);
			this.drawArrowButton(2, this.centerX - 40, 140);
			this.drawArrowButton(1, this.centerX + 40, 140);
			this.graphics.drawString(new StringBuffer().append("").append(count).toString(), this.centerX, 150, 33);
			this.graphics.drawString("\u662f", 26, 175, 36);
			this.graphics.drawString("\u5426", 293, 175, 40);
		}

		this.drawFooterButtons(true, 2, true, 6);
		this.drawSliderBar(96, this.screenHeight - 2);
	}

	public final void drawItemGrid(byte row0, byte position, byte scroll, byte row1, Vector items) {
		this.drawBackground();
		this.drawSprite(this.graphics, this.frameSprite, 4, 210, 20, 17, 3);

		int i;
		for(i = 0; i < 6; ++i) {
			this.drawSprite(this.graphics, this.frameSprite, 5, 210, 23 + i * 29, 17, 0);
		}

		this.drawSprite(this.graphics, this.frameSprite, 4, 210, 197, 33, 0);
		this.drawPanel(10, 20, 190, 180, 0);
		this.drawSprite(this.graphics, this.barSprite, 0, 35, 35, 33, 0);
		this.drawSprite(this.graphics, this.barSprite, 1, 65, 35, 33, 0);
		// The clip keeps scrolled grid rows inside the 120 px window. The full-screen clip must be
		// restored before the thumb and the side panel are drawn.
		this.graphics.setClip(16, 52, 200, 120);

		for(i = 0; i < 3; ++i) {
			for(int j = 0; j <= row1; ++j) {
				// Items are laid out row by row, three to a row. cell.row selects the sprite and
				// description, and cell.column is shown as the quantity.
				int index = j * 3 + i;
				if (row0 == i && position == j) {
					this.drawSprite(this.graphics, this.frameSprite, 9, 19 + i * 55, 55 + (j + scroll) * 40, 20, 0);
					this.drawSprite(this.graphics, this.frameSprite, 8, 19 + i * 55 + 10, 55 + (j + scroll) * 40, 20, 0);
				} else {
					this.drawSprite(this.graphics, this.frameSprite, 6, 19 + i * 55, 55 + (j + scroll) * 40, 20, 0);
					this.drawSprite(this.graphics, this.frameSprite, 7, 19 + i * 55 + 10, 55 + (j + scroll) * 40, 20, 0);
				}

				if (index < items.size()) {
					Cell cell = (Cell) items.elementAt(index);
					this.drawSprite(this.graphics, this.itemSprite, cell.row, 44 + i * 55, 85 + (j + scroll) * 40, 33, 0);
					this.drawNumber(cell.column, 64 + i * 55, 87 + (j + scroll) * 40, 40, 1);
				}
			}
		}

		this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (row1 == 0) {
			i = 0;
		} else {
			// Same thumb step idea over 173 px, e.g. row1 = 3 gives 57 px per row. The row1 == 0
			// branch above keeps this division from being reached with zero.
			i = 173000 / row1 / 1000;
		}

		this.drawSprite(this.graphics, this.frameSprite, 18, 210, 22 + position * i, 33, 0);
		this.drawSprite(this.graphics, this.frameSprite, 19, 210, 22 + position * i, 17, 0);
		this.drawPanel(220, 8, 100, 200, 0);
		int itemIndex = position * 3 + row0;
		// An empty slot under the cursor leaves the detail panel blank.
		if (items.size() > itemIndex) {
			Cell cell = (Cell) items.elementAt(itemIndex);
			this.graphics.setColor(16777215);
			String quantityText = new StringBuffer().append("数量:").append(cell.column).toString();
			this.graphics.drawString(quantityText, 222, 60, 36);
			this.graphics.drawString(GameData.itemDescriptions[cell.row << 1], 222, 40, 36);
			ResourceLoader.drawTextRows(this.graphics, GameData.itemDescriptions[(cell.row << 1) + 1], 222, 60, 100, 16777215);
		}

		this.drawFooterButtons(true, 11, true, 6);
	}

	public final void drawProgressList(byte area) {
		this.drawBackground();
		this.drawPanel(10, 13, 220, 190, 0);
		this.drawPanel(0, 232, this.screenWidth, 56, 1);
		this.drawSprite(this.graphics, this.barSprite, 2, 35, 30, 33, 0);
		this.drawSprite(this.graphics, this.barSprite, 3, 65, 30, 33, 0);

		for(int i = 0; i < GameData.areaNames.length; ++i) {
			if (area == i) {
				if (this.animFrames[16] % 2 == 0) {
					this.drawSprite(this.graphics, this.arrowIconId, 3, 200, 75 + i * 40 + 3, 36, 0);
					this.drawSprite(this.graphics, this.arrowIconId, 3, 40, 75 + i * 40 + 3, 40, 2);
				} else {
					this.drawSprite(this.graphics, this.arrowIconId, 7, 200, 75 + i * 40 + 3, 36, 0);
					this.drawSprite(this.graphics, this.arrowIconId, 7, 40, 75 + i * 40 + 3, 40, 2);
				}

				for(int j = 0; j < 5; ++j) {
					this.drawSprite(this.graphics, this.arrowIconId, 6, 40 + (j << 5), 75 + i * 40 + 3, 36, 0);
				}
			}

			// value bar for this entry
			int index = i;
			int barHeight = 23;
			int barWidth = 189;
			int barY = 49 + i * 40;
			int barX = 27;
			// canvas is only an alias of this.
			BattleCanvas canvas = this;
			this.graphics.setColor(8684162);
			canvas.graphics.fillRect(27, barY, 189, 23);
			canvas.graphics.setColor(327937);
			canvas.graphics.fillRect(28, barY + 1, 187, 21);
			canvas.graphics.setColor(1381653);
			canvas.graphics.fillRect(29, barY + 2, 185, 19);
			short maxValue = GameData.maxValue;
			int value;
			int width;
			// Bar fill is value scaled to the 185 px inner width, e.g. 50 of 100 gives 92 px. Only
			// negative results are clamped, to 0. maxValue must be non-zero.
			if ((width = (value = canvas.gameState.stats[index + 29]) * 185 / maxValue) < 0) {
				width = 0;
			}

			canvas.graphics.setColor(16338433);
			canvas.graphics.fillRect(29, barY + 2, width, 19);
			canvas.graphics.setColor(16292915);
			// The three stripes are 2 px narrower than the fill. A width of 0 or 1 gives a
			// non-positive stripe width, which draws nothing.
			canvas.graphics.fillRect(30, barY + 2 + 2, width - 2, 5);
			canvas.graphics.setColor(16338433);
			canvas.graphics.fillRect(30, barY + 2 + 7, width - 2, 5);
			canvas.graphics.setColor(15084565);
			canvas.graphics.fillRect(30, barY + 2 + 12, width - 2, 5);
			canvas.graphics.setColor(16777215);
			canvas.graphics.drawString(new StringBuffer().append("").append(value).append("/").append(maxValue).toString(), 121, barY + 22, 33);
			this.drawOutlinedText(new int[]{16777215, 0}, GameData.areaNames[i], 20, 55 + i * 40, 36);
		}

		ResourceLoader.drawTextRows(this.graphics, GameData.areaDescriptions[area], 235, 7, 80, 16777215);
		this.drawFooterButtons(false, -1, true, 6);
	}

	public final void drawTaskDetail(int index) {
		this.drawBackground();
		this.drawPanel(0, 0, this.screenWidth, 145, 0);
		this.drawPanel(0, 144, this.screenWidth, 65, 1);
		this.drawOutlinedText(this.colorPair, "\u4efb\u52a1\u540d\u79f0:", 5, 30, 36);
		this.graphics.setColor(16777215);
		this.graphics.drawString(GameData.dataStrings1[index], this.centerX + 40, 30, 33);
		this.drawOutlinedText(this.colorPair, "\u4efb\u52a1\u8bf4\u660e:", 5, 50, 36);
		this.graphics.setColor(16777215);
		this.textRenderer.drawTextLines(this.graphics, this.textRenderer.splitText(GameData.dataStrings2[index], this.screenWidth - 30), 15, 50, 0, 6, 16777215);
		this.drawOutlinedText(this.colorPair, "\u4efb\u52a1\u76ee\u6807:", 5, 173, 36);
		this.graphics.setColor(16777215);
		// task records are 21 entries long; goal texts follow all description texts
		int half = GameData.dataShort6.length / 21;
		// For example, a dataShort6 of 210 shorts holds 10 tasks, so the goal text for task 3 is
		// at dataStrings2[13].
		this.textRenderer.drawTextLines(this.graphics, this.textRenderer.splitText(GameData.dataStrings2[index + half], this.screenWidth - 30), 15, 175, 0, 2, 16777215);
		this.drawFooterButtons(true, 9, true, 6);
	}
}
