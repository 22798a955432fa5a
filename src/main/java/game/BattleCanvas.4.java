package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Player2;
import unnamed.ResourceLoader;

public final class BattleCanvas extends Canvas implements Runnable {
    private GameMIDlet midlet;
    private GameScreen gameState;
    private Graphics graphics;
    private int[] animFrames;
    private Image[][] imageSets;
    private Image[] auxImages;
    private byte frameSprite = 71;
    private byte arrowIconId = 76;
    private ResourceLoader textRenderer;
    private Image backgroundImage;
    private int columnCount = 4;
    private int rowCount = 3;

    // Resource layout: image count, then one size per image, then the PNG data of all images in a row.
    public final void loadImageSet(int index) {
        if (index < 0) {
            return;
        }
        String path = "/pic2/" + index + ".png";
        int totalSize = 0;
        int offset = 0;
        System.out.println("创建图片:" + index);
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] header = new byte[4];
            in.read(header);
            DataInputStream headerStream = new DataInputStream(new ByteArrayInputStream(header));
            int count = headerStream.readInt();
            // The slot gets a new array before any image is decoded, so an IOException partway
            // leaves it only partly filled.
            imageSets[index] = new Image[count];
            int[] sizes = new int[count];
            byte[] sizeBytes = new byte[count * 4];
            in.read(sizeBytes);
            DataInputStream sizeStream = new DataInputStream(new ByteArrayInputStream(sizeBytes));
            for (int i = 0; i < count; i++) {
                sizes[i] = sizeStream.readInt();
                totalSize += sizes[i];
            }
            byte[] data = new byte[totalSize];
            in.read(data);
            // The offset must advance by exactly the size just used, or each later image starts
            // inside the previous one.
            for (int i = 0; i < sizes.length; i++) {
                imageSets[index][i] = Image.createImage(data, offset, sizes[i]);
                offset += sizes[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Overwrites the PNG palette data, which starts at byte 41, with the stored colors.
    private Image createColoredImage(int sheet, int palette, byte[] pngData) {
        byte[] colorData = readColorData(sheet, palette);
        for (int i = 0; i < colorData.length; i++) {
            pngData[i + 41] = colorData[i];
        }
        return Image.createImage(pngData, 0, pngData.length);
    }

    private byte[] readColorData(int sheet, int palette) {
        byte[] data = null;
        try {
            DataInputStream stream = new DataInputStream(this.getClass()
                    .getResourceAsStream("/pic/colordata/" + sheet + "_" + palette + ".date"));
            byte[] lengthBytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                lengthBytes[i] = stream.readByte();
            }
            // the stored length includes the 4 length bytes
            int length = (lengthBytes[0] & 0xff) << 24 | (lengthBytes[1] & 0xff) << 16
                    | (lengthBytes[2] & 0xff) << 8 | lengthBytes[3] & 0xff;
            data = new byte[length - 4];
            stream.read(data);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getColor ERROR!");
        }
        return data;
    }

    /**
     * Runs the collector and then yields to other threads. Every release goes through here, so
     * dropped images are reclaimed right away.
     */
    public static void collectGarbage() {
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    /**
     * Type 0 clears both the spawn table entry and the image slot, type 1 an image set, and type 2
     * an aux image. Any other type only collects garbage. A negative index does nothing.
     */
    public final void releaseImages(int index, int type) {
        if (index < 0) {
            return;
        }
        if (type == 0) {
            GameData.spawnTable[index] = null;
            images[index] = null;
        } else if (type == 1) {
            imageSets[index] = null;
        } else if (type == 2) {
            auxImages[index] = null;
        }
        collectGarbage();
    }

    public final void setAnimFrames(int[] animFrames) {
        this.animFrames = animFrames;
    }

    private Image[] images;
    private int centerX;
    private int centerY;
    private int screenHeight;

    public final void drawSoundPrompt() {
        clearScreen(0);
        graphics.setColor(0xff0000);
        // Anchor 33 is HCENTER|BOTTOM. The two answers below sit in the bottom-left (36) and
        // bottom-right (40) corners.
        graphics.drawString("是否开启声音?", centerX, 110, 33);
        graphics.drawString("是", 0, screenHeight, 36);
        graphics.drawString("否", screenWidth, screenHeight, 40);
    }

    private int screenWidth;

    public final void pause() {
        paused = true;
    }

    public final void drawVolumeSettings() {
        drawBackground();
        graphics.setColor(0xffffff);
        graphics.drawString("声音:", 90, 120, 40);
        // Bar n sits at x = 90 + 15n with height 11 + 4n and top 104 - 4n, so every bar ends at y
        // = 115. Level 1 is 15 px tall and level 5 is 31 px.
        for (int level = 1; level <= 5; level++) {
            graphics.setColor(0x47543b);
            graphics.drawRect(90 + (level * 15), 134 - (level << 2) - 30, 8, 11 + (level << 2));
            // Only bars up to the current level are filled, so level 0 shows five empty outlines.
            // The fill is inset 1 px inside the outline.
            if (level <= gameState.volumeLevel) {
                graphics.setColor(0xffffff);
                graphics.fillRect(91 + (level * 15), 135 - (level << 2) - 30, 7, 10 + (level << 2));
            }
        }
        graphics.setColor(0xffffff);
        graphics.drawString("按左右键可以调整声音大小", centerX, 195, 33);
        drawFooterButtons(false, 0, true, 6);
    }

    public final void drawAboutScreen() {
        drawBackground();
        // The image is loaded on the first call only and then kept until drawPushPage drops it.
        if (aboutImage == null) {
            try {
                aboutImage = Image.createImage("/pic/100.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        graphics.drawImage(aboutImage, centerX, 12, 17);
        String[] lines = new String[]{
                "拳霸天下2-功夫之王",
                "发行商：远山互娱",
                "开发商：星辰游戏",
                "客服电话：",
                "010-00000000",
                "客服EMAIL:",
                "service@mail.example"
        };
        graphics.setColor(0xffffff);
        // Lines are 25 px apart from y = 30, so the seventh line sits at y = 180.
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(new int[]{0, 0xffffff}, lines[i], centerX, 30 + (i * 25));
        }
        drawFooterButtons(false, -1, true, 6);
    }

    /**
     * The four 1-px offset copies in colors[0] form the outline. The center copy in colors[1] must
     * be drawn last to stay on top.
     */
    private void drawOutlinedText(int[] colors, String text, int x, int y) {
        graphics.setColor(colors[0]);
        graphics.drawString(text, x - 1, y, 17);
        graphics.drawString(text, x + 1, y, 17);
        graphics.drawString(text, x, y - 1, 17);
        graphics.drawString(text, x, y + 1, 17);
        graphics.setColor(colors[1]);
        graphics.drawString(text, x, y, 17);
    }


    /**
     * page must be 0 or 1. Any other value is outside both arrays.
     */
    public final void drawHelpPage(int page) {
        String[] titles = new String[]{"游戏介绍 (1/2)", "游戏控制 (2/2)"};
        String[] texts = new String[]{"    游戏讲述的是一个英雄的成长历程。巧遇宗师习神技，除暴安良护忠义。二十多种武器及其风格各异的爽快必杀，华丽强大的武术绝技，酷炫的摩托，成就与黑拳奖励，令您游戏乐趣无穷，挑战无限。", " 2 4 6 8键：移动 | 5键：攻击，终结技 | 7键：武器必杀技 | 3键：上/下车 | 9键：拾取/放置 | *键：使用生命恢复道具 | #键：使用体力恢复道具 | 0键：地图"};
        drawBackground();
        drawDoubleColorText(new int[]{0xffffff, 0xffffff}, titles[page], this.centerX, 15, 17);
        ResourceLoader.drawTextRows(graphics, texts[page], 10, 60, this.screenWidth - 20, 0xffffff);
        this.drawArrowButton(2, this.centerX - 70, 25);
        this.drawArrowButton(1, this.centerX + 70, 25);
        this.drawFooterButtons(false, -1, true, 6);
    }

    private Image[] buttonImages = null;
    private Image[] buttonImages2 = null;
    private Image[] blinkImages = null;
    private Image backgroundImage2 = null;
    private Image backgroundImage3 = null;
    private Image aboutImage = null;
    private Image logoImage = null;

    public final void drawPushPage(int page) {
        // These references are dropped so the collector can reclaim those images while the push
        // page is shown.
        if (this.backgroundImage2 != null || this.logoImage != null) {
            this.backgroundImage2 = null;
            this.logoImage = null;
        }

        if (this.backgroundImage3 == null) {
            try {
                this.backgroundImage3 = Image.createImage("/push/qqm.png");
            } catch (Exception e) {
            }
        }

        if (this.aboutImage != null) {
            this.aboutImage = null;
        }
        clearScreen(0);
        this.drawPushSprite(this.graphics, 0, 0, 0, 0, 20, 0);
        this.drawPushSprite(this.graphics, 0, 1, this.centerX, this.screenHeight, 33, 0);
        this.drawPushSprite(this.graphics, 0, 11, 44, this.screenHeight - 13, 36, 0);
        this.drawPushSprite(this.graphics, 0, 6, 49, 127, 20, 0);
        this.drawPushSprite(this.graphics, 0, 7, 100, 131, 20, 0);
        this.drawPushSprite(this.graphics, 0, 8, 125, 145, 20, 0);
        this.drawPushSprite(this.graphics, 0, 9, 166, 126, 20, 0);
        this.drawPushSprite(this.graphics, 0, 10, this.screenWidth - 41, 132, 24, 0);
        this.drawArrowButton(2, this.centerX - 70, 211);
        this.graphics.drawImage(this.backgroundImage, 230, 188, 20);
        // Page 2 shows an image instead of an item row. Pages after it use group page - 1, so page
        // 3 draws group 2 and pages 0 and 1 draw groups 0 and 1.
        if (page == 2) {
            this.graphics.drawImage(this.backgroundImage3, this.centerX, 220, 33);
        } else {
            if (page > 2) {
                this.drawItemRow(this.centerX + 3, 220, page - 1, false);
            } else {
                this.drawItemRow(this.centerX + 3, 220, page, false);
            }

        }
        this.drawArrowButton(1, this.centerX + 70, 211);
        this.buttonImages = null;
        this.buttonImages2 = null;
        if (this.blinkImages == null) {
            // The array is created before loading, so if loading fails its entries stay null and
            // it is not retried.
            this.blinkImages = new Image[2];

            try {
                this.blinkImages[0] = Image.createImage("/push/this1.png");
                this.blinkImages[1] = Image.createImage("/push/this2.png");
            } catch (Exception e) {
                System.out.println("pic is error");
            }
        }

        // Switches image every 2 frames: frames 0-1 use image 0 and frames 2-3 use image 1.
        if (this.gameState.frameCount / 2 % 2 == 0) {
            this.graphics.drawImage(this.blinkImages[0], this.screenWidth, this.screenHeight - 2, 40);
        } else {
            this.graphics.drawImage(this.blinkImages[1], this.screenWidth, this.screenHeight - 2, 40);
        }

    }

    private int offsetX;
    private boolean paused = false;

    private void drawItemRow(int x, int y, int group, boolean highlight) {
        int totalWidth = 0;
        // Each sprite takes its width (entry 2) plus a 7-px gap. Example: widths 10 and 20 give
        // 44, so drawing starts at x - 22 + 12 = x - 10.
        for (int i = 0; i < spriteGroups[group].length; i++) {
            byte sprite = spriteGroups[group][i];
            totalWidth += GameData.spawnTable[this.barSprite][sprite][2] + 7;
        }

        int drawX = x - (totalWidth >> 1) + 12;
        if (highlight) {
            for (int i = 0; i < spriteGroups[group].length; i++) {
                drawSprite(this.graphics, this.barSprite, spriteGroups[group][i], drawX, y, 33, 0);
                // The advance must match the width sum above, or the row is no longer centered on
                // x.
                drawX += GameData.spawnTable[this.barSprite][spriteGroups[group][i]][2] + 7;
            }
        } else {
            for (int i = 0; i < spriteGroups[group].length; i++) {
                drawSprite(this.graphics, this.barSprite, spriteGroups[group][i], drawX, y, 33, 0);
                drawX += GameData.spawnTable[this.barSprite][spriteGroups[group][i]][2] + 7;
            }
        }
    }

    private void drawArrowButton(int type, int x, int y) {
        int index = 0;
        // Counter 16 cycles through 8 steps: steps 0-3 shift the arrow 2 px and steps 4-7 don't,
        // which makes it bob. animFrames must have at least 17 entries.
        if (this.animFrames[16] % 8 > 3) {
            index = 1;
        }

        int[] offsets = new int[]{2, 0};
        // Type 1 moves left, 2 right, 3 down, 4 up. Any other type draws nothing.
        switch (type) {
            case 1:
                drawSprite(this.graphics, this.frameSprite, 18, x - offsets[index], y, 10, 5);
                break;
            case 2:
                drawSprite(this.graphics, this.frameSprite, 19, x + offsets[index], y, 6, 7);
                break;
            case 3:
                drawSprite(this.graphics, this.frameSprite, 18, x, y + offsets[index], 33, 0);
                break;
            case 4:
                drawSprite(this.graphics, this.frameSprite, 19, x, y - offsets[index], 33, 0);
                break;
        }
    }

    private void drawPanel(int x, int y, int width, int height, int type) {
        int paddedHeight;
        int row;
        int offset;
        if (type == 0) {
            ResourceLoader.fillColorRect(this.graphics, x, y, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.graphics, x, y + height, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + height - 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.graphics, x, y + 1, 1, height - 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + 2, 1, height - 3, 1436787619);
            ResourceLoader.fillColorRect(this.graphics, x + width - 1, y + 1, 1, height - 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + width - 2, y + 2, 1, height - 3, 1436787619);
            paddedHeight = height - 4;

            for (row = 0; row < paddedHeight; ++row) {
                ResourceLoader.fillColorRect(this.graphics, x + 2, y + 2 + row, width - 4, 1, 1426063360);
            }

        } else {
            ResourceLoader.fillColorRect(this.graphics, x, y, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.graphics, x, y + height - 1, width - 96, 1, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + height - 2, width - 96 - 1, 1, 1436787619);
            drawSprite(this.graphics, this.arrowIconId, 0, x + width, y + height, 40, 0);
            ResourceLoader.fillColorRect(this.graphics, x, y + 1, 1, height - 2, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + 1, y + 2, 1, height - 4, 1436787619);
            ResourceLoader.fillColorRect(this.graphics, x + width - 1, y + 1, 1, height - 1 - 47, 1426063360);
            ResourceLoader.fillColorRect(this.graphics, x + width - 2, y + 2, 1, height - 2 - 47, 1436787619);
            // height - 49 full-width rows plus 45 narrower rows make height - 4 rows, the same as
            // type 0. With height 80 that is 31 + 45 rows.
            paddedHeight = height - 47 - 2;

            for (row = 0; row < paddedHeight; ++row) {
                ResourceLoader.fillColorRect(this.graphics, x + 2, y + 2 + row, width - 4, 1, 1509949440);
            }

            for (row = 0; row < 45; ++row) {
                offset = paddedHeight + row;
                ResourceLoader.fillColorRect(this.graphics, x + 2, y + 2 + offset, width - 2 - 96, 1, 1509949440);
            }

        }
    }

    private void drawStatBar(int x, int y, int count, boolean withCap) {
        int[] frames;
        int i;
        if (withCap) {
            frames = new int[]{3, 3, 7, 7, 11, 11, 7, 7};
            // Segments are 32 px wide, so count 2 puts the right cap at x + 64. The animated caps
            // are drawn first so the bar below covers them.
            this.drawSprite(this.graphics, this.arrowIconId, frames[this.animFrames[16] % frames.length], x + (count << 5), y + 3, 36, 0);
            this.drawSprite(this.graphics, this.arrowIconId, frames[this.animFrames[16] % frames.length], x, y + 3, 40, 2);

            for (i = 0; i < count; ++i) {
                this.drawSprite(this.graphics, this.arrowIconId, 6, x + (i << 5), y + 3, 36, 0);
            }
        }

        this.drawSprite(this.graphics, this.arrowIconId, 4, x + (count << 5), y, 36, 0);

        for (i = 0; i < count; ++i) {
            this.drawSprite(this.graphics, this.frameSprite, 17, x + (i << 5), y, 36, 0);
        }

        this.drawSprite(this.graphics, this.arrowIconId, 4, x, y, 40, 2);
    }

    /**
     * Each fill is 1 px smaller per side than the last. This order leaves three 1-px rings around
     * the innermost color.
     */
    private void drawFrameBox(int x, int y, int width, int height) {
        this.graphics.setColor(8652800);
        this.graphics.fillRect(x, y, width, height);
        this.graphics.setColor(0);
        this.graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        this.graphics.setColor(16580648);
        this.graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        this.graphics.setColor(5985359);
        this.graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    }

    private int[] colorPair = new int[]{0xffffff, 0};

    private void drawBorder(int x, int y, int width, int height) {
        for (int row = 0; row < height; ++row) {
            ResourceLoader.fillColorRect(this.graphics, x, y + row, width, 1, -1438827203);
        }

        this.graphics.setColor(0);
        this.graphics.drawRect(x, y, width, height);
        this.graphics.setColor(12031895);
        this.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        this.graphics.setColor(16721189);
        this.graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    public final void drawRoleSelect(int selected, Player2 player) {
        this.drawBackground();
        this.drawArrowButton(3, 50, 13);
        this.drawArrowButton(4, 50, 210);

        // Rows are 35 px apart. Every row is drawn plain first, then the selected row is drawn
        // again with caps and its items shifted 6 px right.
        for (int row = 0; row < 5; ++row) {
            this.drawStatBar(22, 51 + row * 35, 2, false);
            this.drawItemRow(57, 48 + row * 35, row + 6, false);
            if (selected == row) {
                this.drawStatBar(22, 51 + row * 35, 2, true);
                this.drawItemRow(63, 48 + row * 35, row + 6, true);
            } else {
                // Unselected rows get a 25-line overlay drawn over them.
                for (int line = 0; line < 25; line++) {
                    ResourceLoader.fillColorRect(this.graphics, 13, line + 23 + row * 35, 72, 1, 0x65000000);
                }
            }
        }

        this.drawPanel(108, 10, 210, 80, 0);
        this.drawSprite(this.graphics, this.barSprite, 26, this.centerX + 58, 30, 40, 0);
        this.drawSprite(this.graphics, this.barSprite, 67, this.centerX + 58, 30, 36, 0);
        int baseY = 50;
        int[] labelGroups = new int[]{30, 31, 32, 25, 26, 27};
        // This order must match labelGroups. The first three stats go in the left column and the
        // last three in the right one at x = 220.
        int[] values = new int[]{player.strength, player.defense, this.gameState.stats[4], player.magic, player.luck, player.speed};
        int labelX = 120;
        int valueX = 155;

        for (int i = 0; i < labelGroups.length; ++i) {
            int line = i;
            if (i > 2) {
                labelX = 220;
                valueX = 270;
                line = i - 3;
            }

            // Label sprites are spaced 18 px apart and lines are 17 px apart from y = 50.
            for (int j = 0; j < spriteGroups[labelGroups[i]].length; ++j) {
                this.drawSprite(this.graphics, this.barSprite, spriteGroups[labelGroups[i]][j], labelX + j * 18, baseY + line * 17, 33, 0);
            }

            this.drawNumber(values[i], valueX, baseY + line * 17, 36, 1);
        }

        this.drawSprite(this.graphics, this.frameSprite, 22, 110, 120, 36, 0);
        this.graphics.setColor(2560006);
        this.graphics.fillRect(128, 116, 190, 4);
        this.graphics.setColor(14872492);
        this.graphics.fillRect(128, 117, 188, 1);
        this.graphics.setColor(13147724);
        this.graphics.fillRect(128, 118, 188, 1);
        this.drawNumber(this.gameState.stats[13], 135, 115, 36, 2);
        this.drawPanel(108, 122, 210, 80, 1);
        this.textRenderer.drawScrollBar(this.graphics, this.textRenderer.splitText(GameData.dataStrings9[this.gameState.counters[9]], 200), 112, 130, 0, 4, 0xffffff);
        this.drawFooterButtons(true, 7, true, 6);
    }

    /**
     * height is used as the vertical position of the bar, not its size, and type is never read.
     */
    private void drawSliderBar(int type, int height) {
        this.drawSprite(this.graphics, this.frameSprite, 22, 96, height, 36, 0);
        this.graphics.setColor(2560006);
        this.graphics.fillRect(114, height - 4, 110, 4);
        this.graphics.setColor(14872492);
        this.graphics.fillRect(114, height - 3, 109, 1);
        this.graphics.setColor(13147724);
        this.graphics.fillRect(114, height - 2, 109, 1);
        this.drawNumber(this.gameState.stats[13], 121, height - 5, 36, 2);
    }

    private byte barSprite = 73;

}
