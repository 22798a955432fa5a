package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

/**
 * Draws cutscene frames, menus and prompts straight into the graphics field. Every draw method
 * uses that field and the screen size fields without checks, so they must be set before any of
 * these methods runs.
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

	private int[]    gradientC = { 1690565, 16777215 };

	/* Main stuff */
	private int[] animFrames;
	private Image[][] frameImages;
	private Image[] images;
	private byte frameSprite = 71;
	private byte arrowSprite = 74;

	/* Text stuff */
	private Font plainFont = Font.getFont(0, 0, 8);
	/**
	 * Face 0, style 2 (italic), size 8 (small). The plain font above shares the face and size, so
	 * only the slant differs between the two text passes.
	 */
	private Font italicFont = Font.getFont(0, 2, 8);

	/* Controls stuff */
	private int leftSoftKey = 4;
	private int rightSoftKey = 3;

	private Image backgroundImageA;

	/**
	 * Paints one cutscene frame chosen by b1. Values 0 to 23 draw one shared background, then
	 * cover it with the black masks in the switch below. Values 24 to 38 each stack their own
	 * layers and match no mask case. Layers are painted in call order, so moving a call changes
	 * what ends up on top.
	 */
	public final void drawScene(byte b1) {
		if (backgroundImageA == null)
	         try {
	            // Loaded on first use only. If the load throws, the field stays null and the load
	            // is tried again on the next call.
	            this.backgroundImageA = Image.createImage("/pic2/240.png");
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }

		if (b1 < 24) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);
			
			// Two-row stripes at y = 0, 2, 4, ... up to 2 * centerY - 2. They cover rows 0 to 2 *
			// centerY - 1. For example, centerY 160 gives 160 stripes over rows 0 to 319.
			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x92E00A02);
			}

			// Drawn after the stripes here, so sprite 1 sits above them. In scenes 27 to 37 the
			// stripes come after sprite 1 and paint over it.
			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
		}

		if (b1 == 24) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x92FFFFFF);
			}

			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][1], 0xFFFFFFFF), centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (b1 == 25) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x40FFFFFF);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][1], 0x80FFFFFF), centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (b1 == 26) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
		} else if (b1 == 27) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x40000000);
			}

			drawRegionSprite(graphics, 0, 3, centerX, screenHeight + 7,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			
			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][11], 0xA0FFFFFF), 40, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT);
		} else if (b1 == 28) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x45000000);
			}

			drawRegionSprite(graphics, 0, 2, centerX - 1, screenHeight + 13,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][11], 0xFFFFFFFF), 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT);
		} else if (b1 == 29) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x50000000);
			}

			drawRegionSprite(graphics, 0, 3, centerX, screenHeight + 7,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);

			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][6], 0xFFFFFFFF), 49, 127,
					Graphics.TOP | Graphics.LEFT);

		} else if (b1 == 30) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);
			
			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x50000000);
			}
			
			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (b1 == 31) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x55000000);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (b1 == 32) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x55000000);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (b1 == 33) {
		    /* background pic */
		    drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
		          0);

		    for (int i = 0; i < centerY; i++) {
		       ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
		                2, 0x60000000);
		    }

		    drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
		           Graphics.BOTTOM | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 6, 49, 127,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 7, 100, 131,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 8, 125, 145, 
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 9, 166, 126, 
		           Graphics.TOP | Graphics.LEFT, 0);
		} else if (b1 == 34) {
		    /* background pic */
		    drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
		          0);

		    for (int i = 0; i < centerY; i++) {
		       ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
		                2, 0xA0000000);
		    }

		    drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(graphics, 0, 2, centerX - 1, screenHeight + 13,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
		           Graphics.BOTTOM | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 6, 49, 127,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 7, 100, 131,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 8, 125, 145, 
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(graphics, 0, 9, 166, 126, 
		           Graphics.TOP | Graphics.LEFT, 0); 
		    
		    drawRegionSprite(graphics, 0, 12, centerX - 7, screenHeight - 70, Graphics.BOTTOM | Graphics.HCENTER, 0);
		    graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (b1 == 35) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x90000000);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 2, centerX - 1, screenHeight + 13,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 121,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 125,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 139, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 9, 166, 120, 
					Graphics.TOP | Graphics.LEFT, 0);

			// With a RIGHT anchor the image's right edge lands 41 pixels inside the screen. A
			// 240-wide screen puts it at x = 199.
			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][10], 0xFFFFFFFF), screenWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT);
			
			graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (b1 == 36) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x40000000);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 19,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 135,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 149, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 9, 166, 130, 
					Graphics.TOP | Graphics.LEFT, 0);

			graphics.drawImage(ResourceLoader.tintImage(
					frameImages[0][10], 0xFFFFFFFF), screenWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT);
	
			graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (b1 == 37) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x30000000);
			}

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight - 4,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 10,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 123,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 141, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 9, 166, 122, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 10, screenWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
			
			graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (b1 == 38) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x20000000);
			}

			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 15,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 9, 166, 126, 
					Graphics.TOP | Graphics.LEFT, 0); 
			drawRegionSprite(graphics, 0, 10, screenWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
		
			graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (b1 == 38) {
			/* background pic */
			drawRegionSprite(graphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(graphics, 0, 1, centerX, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < centerY; i++) {
				ResourceLoader.fillColorRect(graphics, 0, i << 1, screenWidth,
						2, 0x10000000);
			}

			drawRegionSprite(graphics, 0, 11, 44, screenHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 9, 166, 126, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(graphics, 0, 10, screenWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
		
			graphics.drawImage(backgroundImageA, 230, 188, Graphics.TOP | Graphics.LEFT);
		}

		// Every mask case except 22 and 23 relies on black being set here, because they never set
		// a colour themselves.
		graphics.setColor(0);

		// Runs after the scene layers so the masks cover them. Each two-rectangle case leaves one
		// strip uncovered. In case 1 the fills are rows 0 to 235 and rows from 244 down, leaving
		// an 8-row band at 236 to 243. Case 5 leaves columns 36 to 40 open.
		switch (b1) {
		case 0:
		case 4:
		case 9:
		case 14:
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			break;

		case 1:
			graphics.fillRect(0, 0, screenWidth, 236);
			graphics.fillRect(0, 236 + 8, screenWidth, screenHeight - (236 + 8));
			break;

		case 2:
			graphics.fillRect(0, 0, screenWidth, 224);
			graphics.fillRect(0, 224 + 31, screenWidth, screenHeight - (224 + 31));
			break;

		case 3:
			graphics.fillRect(0, 0, screenWidth, 235);
			graphics.fillRect(0, 235 + 9, screenWidth, screenHeight - (235 + 9));
			break;

		case 5:
			graphics.fillRect(0, 0, 36, screenHeight);
			graphics.fillRect(36 + 5, 0, screenWidth - (36 + 5), screenHeight);
			break;

		case 6:
			graphics.fillRect(0, 0, 21, screenHeight);
			graphics.fillRect(21 + 58, 0, screenWidth - (21 + 58), screenHeight);
			break;

		case 7:
			graphics.fillRect(0, 0, 26, screenHeight);
			graphics.fillRect(26 + 58, 0, screenWidth - (26 + 58), screenHeight);
			break;

		case 8:
			graphics.fillRect(0, 0, 53, screenHeight);
			graphics.fillRect(53 + 5, 0, screenWidth - (53 + 5), screenHeight);
			break;

		case 10:
			graphics.fillRect(0, 0, screenWidth, 157);
			graphics.fillRect(0, 157 + 8, screenWidth, screenHeight - (157 + 8));
			break;

		case 11:
			graphics.fillRect(0, 0, screenWidth, 124);
			graphics.fillRect(0, 124 + 73, screenWidth, screenHeight - (124 + 73));
			break;

		case 12:
			graphics.fillRect(0, 0, screenWidth, 120);
			graphics.fillRect(0, 120 + 73, screenWidth, screenHeight - (120 + 73));
			break;

		case 13:
			graphics.fillRect(0, 0, screenWidth, 153);
			graphics.fillRect(0, 153 + 9, screenWidth, screenHeight - (153 + 9));
			break;

		case 15:
			graphics.fillRect(0, 0, screenWidth, 91);
			graphics.fillRect(0, 91 + 35, screenWidth, screenHeight - (91 + 35));
			break;

		// The raw 33 sits where other calls pass an anchor, and equals Graphics.BOTTOM |
		// Graphics.HCENTER (32 + 1). Case 17 uses 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT).
		case 16:
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			drawRegionSprite(graphics, 0, 4, 0, 42 + 32, 33, 0);
			drawRegionSprite(graphics, 0, 5, screenWidth, (42 + 31), 33, 0);
			break;

		case 17:
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			drawRegionSprite(graphics, 0, 4, 0, 42 + 32, 36, 0);
			drawRegionSprite(graphics, 0, 5, screenWidth, (42 + 31), 40, 0);
			break;

		case 18:
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			drawRegionSprite(graphics, 0, 4, centerX - 25, 42 + 32, 33,
					0);
			drawRegionSprite(graphics, 0, 5, centerX + 25, (42 + 31),
					33, 0);
			break;

		case 19:
		case 21:
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			drawRegionSprite(graphics, 0, 4, centerX, 42 + 32, 33, 0);
			drawRegionSprite(graphics, 0, 5, centerX, (42 + 31), 33, 0);
			break;

		case 20:
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			break;

		// White first, then two black fills, leaving the white band at rows 42 to 73 as the only
		// visible area.
		case 22:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, 42);
			graphics.fillRect(0, 42 + 32, screenWidth, screenHeight - (42 + 32));
			break;

		case 23:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			break;

		}

		// Drawn last so no layer or mask can cover it. It is anchored to the bottom-right corner,
		// so it follows the screen size.
		graphics.setColor(0xFF0000);
		graphics.drawString("按5键跳过", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	public final void drawWarning() {
		clearScreen(0x000000);
		drawBackground();
		
		/* Warning */
		drawItemRow(centerX, 40, 0, false);
		
		// Each line is bottom-anchored 25 pixels below the previous one, at y = 80, 105, 130, 155
		// and 180.
		String[] warnBuff = new String[] { "注意", "是否重新开始游戏", "(需要清除存档)", "按左软键清除存档", "按右软键返回" };
		graphics.setColor(0xFFFFFF);
		for (int i = 0; i < warnBuff.length; i++)
			graphics.drawString(warnBuff[i], centerX, 80 + (25 * i), Graphics.HCENTER | Graphics.BOTTOM);
		
		drawFooterButtons(true, 0, true, 6);
	}
	
	/* Shows a location name, animated by the frame counter animFrames[27]. */
	private void drawHintText(int loc) {
		// A negative location draws nothing. Any other value must be a valid index into
		// GameData.locationNames.
		if (loc < 0) return;
		
		StringBuffer buff = new StringBuffer();
		// A space follows every character, including the last. "AB" becomes "A B ", and the
		// trailing space is part of the width used for centering.
		for (int i = 0; i < GameData.locationNames[loc].length(); i++) {
			buff.append(GameData.locationNames[loc].charAt(i));
			buff.append(" ");
		}	
		
		int width = plainFont.stringWidth(buff.toString()); 
		graphics.setColor(0x85A2A1); 
		
		final int xPos = centerX - (width >> 1); /* Center the X pos */
		// For example, a font height of 14 gives (14 >> 1) / 5 = 1. Frame 25 then opens a clip 22
		// rows tall. With a font shorter than 10 pixels speedY is 0, and the text stays hidden
		// until frame 26.
		final int speedY = (plainFont.getHeight() >> 1) / 5; /* Div height by half and div by 5 */
		// Chosen so the line reaches the text start at frame 10. For example, width 240 and xPos
		// 60 give speedX 18, and frame 10 draws at 240 - 180 = 60. Integer division can leave the
		// line a few pixels right of xPos.
		final int speedX = (screenWidth - xPos) / 10;
		
		// Any frame value not listed, including negative ones, falls to the default branch and
		// draws the full text.
		switch (animFrames[27]) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
			/* Line slides in from the right edge */
			graphics.fillRect(screenWidth - (animFrames[27] * speedX), 
					120 - (plainFont.getHeight() >> 1), width, 2);
			break;
		
		/* Line rests under the centered text */ 
		case 11: case 12: case 13:
			graphics.fillRect(centerX - (width >> 1), 
					120 - (plainFont.getHeight() >> 1), width, 2);
			break;
	
		// These frames draw nothing at all, so the text briefly vanishes.
		case 45: case 46:
		case 49: case 50:
			return; /* Nothing */
			
		// The clip grows by speedY above and below the line's y, so the text opens from the line
		// outward. The clip is reset to the full screen before returning, so later drawing is not
		// cut off.
		case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22:
		case 23: case 24: case 25:
		/* Reveal the text through a growing clip */
			graphics.setClip(centerX - (width >> 1) - 4, 
					120 - (plainFont.getHeight() >> 1) - ((animFrames[27] - 14) * speedY), 
						   width + (4 * 2), ((animFrames[27] - 14) * speedY) << 1);
			// The italic pass is painted first and sits under the outlined plain text. The font is
			// set back to plain so callers keep the plain font.
			graphics.setFont(italicFont);
			graphics.setColor(0x85A2A1);
			graphics.drawString(buff.toString(), centerX, 120, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setFont(plainFont);
			drawOutlinedText(gradientC, buff.toString(), centerX, 120, Graphics.HCENTER | Graphics.BOTTOM); 
					
			/* Reset the clip */
			graphics.setClip(0,0, screenWidth, screenHeight);
			return;
			
		default:
			/* Draw the hint text */
			graphics.setFont(italicFont);
			graphics.setColor(0x85A2A1);
			graphics.drawString(buff.toString(), centerX, 120, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setFont(plainFont);
			
			drawOutlinedText(gradientC, buff.toString(), centerX, 120, Graphics.HCENTER | Graphics.BOTTOM); 
			return;
		}
	}
	
	/**
	 * Draws the menu.
	 * @param selOption the current selected option.
 	*/
	public final void drawMenu(byte selOption) {
		clearScreen(0);
		drawBackground();
		
		final int menuBuff[] = new int[] { 33, 28, 2, 3, 29 };
		byte start = 0;
		
		// While paused, only the pause screen is drawn, and the method returns before the option
		// list.
		if (gameState.paused) {
			/* Draw pause */
			graphics.setColor(0xFFFFFF);
			drawSprite(graphics, 73, 92, centerX - 20, centerY - 40, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawSprite(graphics, 73, 93, centerX + 20, centerY - 40, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawItemRow(centerX + 5, centerY, menuBuff[4], true);
			drawFooterButtons(true, 0, true, 6);
			
			return;
		}
		
		// All five options are listed only when counters2[0] is 1. Otherwise entry 0 (item 33) is
		// skipped, and a selOption of 0 highlights nothing.
		if (gameState.counters2[0] == 1)
			start = 0;
		else
			start = 1;
		
		for (int i = start; i < menuBuff.length; i++) {
			// selOption is compared against the menuBuff index, not the row on screen. Rows are 35
			// pixels apart, so entry 4 is drawn at y = 42 + 140 = 182.
			drawStatBar(80, 48 + (i * 35), 5, i == selOption);
			drawItemRow(centerX, 42 + (i * 35), menuBuff[i], i == selOption);
		}
		
		/* Draw the arrows */
		drawArrowButton(3, centerX, 10);
		drawArrowButton(4, centerX, 210);
		
		/* Draw the softkeys */
		drawFooterButtons(true, 0, true, 6);
	}
	
	/**
	 * Reads "/face/<id>.png" into images[id]. If the load fails, the slot keeps its previous
	 * value. id must be within the images array.
	 */
	public final void loadFace(int id) {
		try {
			images[id] = Image.createImage("/face/" + id + ".png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
