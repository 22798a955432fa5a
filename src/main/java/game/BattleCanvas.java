package game;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Entity;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Navigator;
import unnamed.ResourceLoader;

public final class BattleCanvas extends Canvas implements Runnable {
    private GameMIDlet midlet;
    private GameScreen 对话内容x;
    /**
     * Set again at the start of every frame in run.
     */
    private int 主选择编辑框;        // 每帧间隔(毫秒)
    private int 画布宽度;
    private int 画布高度;
    private int currentCameraX;
    private int currentCameraY;
    private Graphics x极快文字;
    private boolean stopRun = false;
    private short[][] anchorTable = {{0, 20, -1}, {2, 24, 1}};
    private int[][] drawOrders = {{0, 5, 3, 6, 2, 4, 1, 7}, {2, 4, 1, 7, 0, 5, 3, 6}};
    private final int[] paletteColors = {16646122, 6674541, 4044011, 11689977, 16359727, 15348043};
    private int[] blackWhiteColors = {0, 16777215};
    private int[] whiteBlackColors = {16777215, 0};
    private int[] tealWhiteColors = {1690565, 16777215};
    private int[] ticks;
    private Image[] 小图片;
    private Image[][] gameScreen;
    private Image[] cellImages;
    // 图片资源编号
    private byte baseImageId = 0;
    private byte imageGroupCount = 6;
    private byte groupImageId = 19;
    private byte tileImageId = 24;
    private byte 面板 = 70;
    private byte iconImageId = 72;
    private byte menuImageId = 71;
    private byte fangkong = 73;
    private byte fontImageId = 74;
    private byte effectImageId = 75;
    private byte markImageId = 76;
    private byte imageCount = 77;
    private int inputFlagA;
    private int inputFlagB;
    private int inputFlagC;
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size. The italic font differs
     * only in style 2.
     */
    private Font x极快字 = Font.getFont(0, 0, 8);
    private Font italicFont = Font.getFont(0, 2, 8);
    private ResourceLoader 圆角矩形宽;
    private Image 圆角矩形 = null;
    private int iconIndex = 0;
    private int cursorA = 0;
    private int cursorB = 5;
    private int rowCount = 4;
    private int columnCount = 3;
    private int stepCounter = 0;
    public int displayMode = 0;
    private int pageIndex = 0;
    private Image bannerImage;
    private byte blinkState = 0;
    private int[] directionOrder = {0, 2, 3, 1};
    private int offsetX = 0;
    private int offsetY = 0;
    private short timer = 0;
    private Image backImage;
    private Image overlayImage = null;
    private byte[][] frameSequences = {{10, 11, 12, 13}, {14, 15, 16, 17}, {18, 19}, {20, 21}, {22, 23}, {24, 25}, {0, 1}, {2, 3},
            {4, 5}, {6, 7}, {8, 9}, {27, 28}, {27, 30}, {27, 29}, {27, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39},
            {38, 41}, {38, 40}, {38, 42}, {43, 44}, {45, 46}, {47, 48}, {49, 50, 51}, {55, 56, 51}, {52, 53, 54},
            {62, 63, 16, 17}, {62, 63, 64, 65, 66}, {57, 58}, {59, 51}, {60, 61}, {88, 89, 90, 91}};
    private int sequenceIndex = 0;
    private Image[] firstImageSet = null;
    private Image[] secondImageSet = null;
    private Image[] thirdImageSet = null;
    private Image 闪屏图片通道 = null;
    private Image pushImage = null;
    private String[][] promoTexts = {
        {"反恐特警3", "看尽警匪恩怨！", "激享火爆枪战！", "免费下载(不含通信费)"},
        {"天庭与龙宫的旷世赌局，", "凡人与神仙的爆笑体验,", "尘世间的恩恩怨怨！", "小人物的悲喜人生！", "免费下载(不含通信费)"},
        {"特别推荐", "斩妖伏魔录4", "最强动作手游！", "爽到爆的快感！", "免费下载(不含通信费)"},
        {"温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！"}
    };

    public BattleCanvas(GameMIDlet midlet) {
        String[][] tips = {
            {"反恐特警3", "看尽警匪恩怨!", "激享火爆枪战！", "免费下载(不含通信费)"},
            {"尘世间的恩恩怨怨！", "小人物的悲喜人生！", "免费下载(不含通信费)"},
            {"特别推荐", "斩妖伏魔录4", "最强动作手游！", "爽到爆的快感！", "免费下载(不含通信费)"},
            {"温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！"}
        };
        this.midlet = midlet;
        this.圆角矩形宽 = new ResourceLoader();
        setFullScreenMode(true);
        this.对话内容x = new GameScreen(this, this.圆角矩形宽, midlet);
        this.cellImages = new Image[15];
        // imageCount sizes both this array and GameData.地图格子内容, so every image id above must be
        // below 77.
        this.小图片 = new Image[this.imageCount];
        this.gameScreen = new Image[this.imageGroupCount][];
        GameData.地图格子内容 = new short[this.imageCount][][];
        // Canvas size and camera centre come from the GameScreen built just above, so that object
        // must exist before these reads.
        this.画布宽度 = this.对话内容x.bombs;
        this.画布高度 = this.对话内容x.ammo;
        this.currentCameraX = this.对话内容x.cursorX2;
        this.currentCameraY = this.对话内容x.cursorY;
        // Text width is measured from one CJK character in the small plain system font.
        GameData.textLabelWidth = this.x极快字.charWidth('\u56fd');
        GameData.lineHeight = 18;
        // The thread is started last, after every field it reads has been set.
        new Thread(this).start();
    }
    protected final void paint(Graphics graphics) {
        // The Graphics object is kept in a field so the draw methods called from runStateAction
        // draw into this paint pass. It stays null until the first paint.
        this.x极快文字 = graphics;
        this.x极快文字.setFont(this.x极快字);
        this.对话内容x.runStateAction();
    }
    public final void run() {
        long currentTime;
        try {
            long sleepTimes = 0L;
            while (!this.stopRun) {
                this.主选择编辑框 = 80;
                // While ticks[12] is positive, the frame interval grows from 80 ms to 140 ms.
                if (this.ticks[12] > 0) this.主选择编辑框 = 140;
                currentTime = System.currentTimeMillis();
                this.对话内容x.resetAll();
                // serviceRepaints blocks until paint has run, so the time measured above covers
                // both the update and the drawing of this frame.
                this.repaint();
                this.serviceRepaints();
                // Sleep only for the rest of the frame interval. A frame that took 30 ms at 80 ms
                // sleeps 50 ms, and a frame that ran past the interval does not sleep at all.
                if (this.主选择编辑框 > (sleepTimes = System.currentTimeMillis() - currentTime)) Thread.sleep(this.主选择编辑框 - sleepTimes);
                // Input flags are cleared only after the frame that could read them has been
                // drawn, so each flag is seen by exactly one frame.
                this.inputFlagA = 0;
                this.inputFlagB = 0;
                this.inputFlagC = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Menu states are saved only when statsAttack[0] is 1, and quitApp is called on every exit
        // from the loop.
        if (this.对话内容x.statsAttack[0] == 1) {
            this.对话内容x.saveMenuStates();
        }
        GameMIDlet.quitApp();
    }
    // 键盘事件
    public final void keyPressed(int keyCode) {
        this.对话内容x.onKeyPressed(this.mapKey(keyCode));
    }

    public final void keyReleased(int keyCode) {
        this.对话内容x.onKeyReleased(this.mapKey(keyCode));
    }

    // 把手机键码转换成游戏按键编号，未知键返回 -1
    private int mapKey(int keyCode) {
        int mappedKey = -1;
        // Negative codes are device key codes. Each keypad digit and its letter key map to the
        // same game key as the matching negative code.
        switch (keyCode) {
            case -10:
                mappedKey = 7;
                break;
            case -7:
                mappedKey = 6;
                break;
            case -6:
                mappedKey = 5;
                break;
            case -5:
            case '5':
            case 'g':
                mappedKey = 4;
                break;
            case -4:
            case '6':
            case 'h':
                mappedKey = 3;
                break;
            case -3:
            case '4':
            case 'f':
                mappedKey = 2;
                break;
            case -2:
            case '8':
            case 'b':
                mappedKey = 1;
                break;
            case -1:
            case '2':
            case 't':
                // When coinCount is 38, the up key reports 15 instead of 0.
                if (this.对话内容x.coinCount == 38) {
                    mappedKey = 15;
                    break;
                }
                mappedKey = 0;
                break;
            case '#':
            case 'j':
                mappedKey = 14;
                break;
            case '*':
            case 'u':
                mappedKey = 13;
                break;
            case '0':
            case 'm':
                mappedKey = 12;
                break;
            case '1':
            case 'r':
                mappedKey = 8;
                break;
            case '3':
            case 'y':
                mappedKey = 9;
                break;
            case '7':
            case 'v':
                mappedKey = 10;
                break;
            case '9':
            case 'n':
                mappedKey = 11;
                break;
            default:
                break;
        }
        return mappedKey;
    }

    public final void drawSplash() {
        // Before the first paint there is no Graphics object, so the splash is skipped.
        if (this.x极快文字 == null)
            return; //防止这里没加载提前造成闪退，所以不显示闪屏


        // Both splash images are loaded only once. A failed load is ignored and leaves the image
        // null.
        if (this.闪屏图片通道 == null)
            try {
                this.闪屏图片通道 = Image.createImage("/push/qq.png");
                this.圆角矩形 = Image.createImage("/pic/logo.png");
            } catch (Exception _ex) {
            }
        this.clearScreen(0);
        // While idleCounter is below 30, the first image is shown on orange. From 30 to 60 the
        // logo is shown on black. After 60 only the cleared screen remains. Anchor 3 centres each
        // image on the camera point.
        if (this.对话内容x.idleCounter < 30) {
            this.x极快文字.setColor(0xFF9000);
            this.x极快文字.fillRect(0, 0, this.画布宽度, this.画布高度);
            this.x极快文字.drawImage(this.闪屏图片通道, this.currentCameraX, this.currentCameraY, 3);
        } else if(this.对话内容x.idleCounter <= 60){
            this.x极快文字.setColor(0x000000);
            this.x极快文字.fillRect(0, 0, this.画布宽度, this.画布高度);
            this.x极快文字.drawImage(this.圆角矩形, this.currentCameraX, this.currentCameraY, 3);
        }
    }

    public final void drawStatusPanel(byte bybA, byte bybB, byte bybC) {
        this.clearScreen(0);
        this.drawSprite(this.x极快文字, this.面板, 6, 0, 230, 36, 0);
        this.drawSprite(this.x极快文字, this.面板, 6, 0, 210, 36, 0);
        this.drawSprite(this.x极快文字, this.面板, 6, 0, 202, 36, 0);

        int[] bybMo = {7, 8, 9, 13, 13, 13, 13};
        int[][] bybChang = {
                {248, 194},
                {264, 194},
                {272, 209},
                {264, 223},
                {248, 223},
                {240, 209}
        };
        int index = 0;
        byte bybB2 = bybB;
        // The icon highlight moves only when ticks[17] is even, which is half as often as the
        // cursors.
        if ((this.ticks[17] % 2) == 0) {
            this.iconIndex = this.iconIndex == bybMo.length - 1 ? 0 : this.iconIndex + 1;
        }
        // 各光标在六个位置之间循环
        this.cursorA = this.cursorA == bybChang.length - 1 ? 0 : this.cursorA + 1;
        this.cursorB = this.cursorB == bybChang.length - 1 ? 0 : this.cursorB + 1;
        this.rowCount = this.rowCount == bybChang.length - 1 ? 0 : this.rowCount + 1;
        this.columnCount = this.columnCount == bybChang.length - 1 ? 0 : this.columnCount + 1;
        int index7 = 0;
        while (index7 < bybChang.length) {
            this.drawSprite(this.x极快文字, this.面板, 10, bybChang[index7][0], bybChang[index7][1], 3, 0);
            if (index7 == this.cursorA) {
                this.drawSprite(this.x极快文字, this.面板, 12, bybChang[index7][0], bybChang[index7][1], 3, 0);
            } else if (index7 == this.cursorB || index7 == this.rowCount || index7 == this.columnCount) {
                this.drawSprite(this.x极快文字, this.面板, 11, bybChang[index7][0], bybChang[index7][1], 3, 0);
            }
            index7++;
        }
        // Shows a whole percentage, for example bybB 3 of bybC 4 gives 75. bybC must not be zero.
        this.drawNumber(bybB2 * 100 / bybC, 252, 214, 36, 0);
        index7 = 0;
        while (index7 < bybMo.length) {
            int index2g = 0;
            if (index7 == this.iconIndex) index2g = 5;
                // The highlighted icon is drawn 5 px higher. Icon 3 sits at x 55, y 225, while the
                // others sit at y 230.
                this.drawSprite(this.x极快文字, this.面板, bybMo[index7], 10 + (index7 * 15), 310 - index2g - 80, 33, 0);
            index7++;
        }
        ResourceLoader.drawTextRows(this.x极快文字, GameData.dataStrings4[bybA], 0, 55, this.画布宽度, 0x9AA4FF);

    }

    // 绘制世界和世界的状态
    public final void drawWorld(Vector vector, Navigator dy) {
        this.clearScreen(0);
        // While ticks[1] is positive, each frame only counts down and leaves the screen cleared.
        if (this.ticks[1] > 0) {
            this.ticks[1]--;
            return;
        }
        // 绘制地图背景
        this.drawSpriteList(GameData.dataShortGrid1[this.ticks[3]], 0, 0, this.x极快文字, this.画布宽度);
        // Parallax: this layer scrolls at a third of the horizontal offset and the next at half,
        // so an offset of 90 gives 30, 45 and 90. Vertical offset is not scaled.
        this.drawSpriteList(GameData.dataShortGrid2[this.ticks[3]], dy.getOffsetX() / 3, dy.getOffsetY(), this.x极快文字, this.画布宽度);
        this.drawSpriteList(GameData.dataShortGrid3[this.ticks[3]], dy.getOffsetX() / 2, dy.getOffsetY(), this.x极快文字, this.画布宽度);
        this.drawSpriteList(GameData.dataShortGrid4[this.ticks[3]], dy.getOffsetX(), dy.getOffsetY(), this.x极快文字, this.画布宽度);
        int n = 0;
        // Entities are drawn after the background layers and before the foreground layer, so the
        // foreground covers them.
        while (n < vector.size()) {
            this.drawUnit((Entity) vector.elementAt(n), dy.getOffsetX(), dy.getOffsetY(), this.x极快文字);
            ++n;
        }
        // 前景
        this.drawSpriteList(GameData.dataShortGrid5[this.ticks[3]], dy.getOffsetX(), dy.getOffsetY(), this.x极快文字, this.画布宽度);
        this.drawOverlay(this.x极快文字);
        this.drawHealthBars();
        // 绘制UI
        this.drawSprite(this.x极快文字, this.面板, 0, 0, 0, 20, 0);
        this.drawSprite(this.x极快文字, this.面板, 1, 0, 36, 36, 0);
        this.drawSprite(this.x极快文字, this.面板, 3, 46, 13, 36, 0);
        this.drawSprite(this.x极快文字, this.面板, 4, 46, 32, 36, 0);

        this.drawProgressBar(46, 13, 114, 0xADF1A0, this.对话内容x.player.hp, this.对话内容x.player.maxHp);
        this.drawProgressBar(46, 32, 114, 0xF8D048, this.对话内容x.player.mp, this.对话内容x.player.maxMp);

        // Money is shown only when the banner image exists and money is above zero.
        if (this.bannerImage != null) {
            this.drawBadge(197,15);
            if (this.对话内容x.player.money > 0){
                this.drawOutlinedText(this.对话内容x.player.money, 205, 45, 33);
            }
        }
        // hp is clamped to 0 so the number drawn below never shows a negative value.
        if (this.对话内容x.player.hp < 0) {
            this.对话内容x.player.hp = 0;
        }
        this.drawNumber(this.对话内容x.player.hp, 161, 13, 40, 0);
        this.drawNumber(this.对话内容x.player.mp, 161, 32, 40, 0);

        // Steps 0 and 19 to 24 draw nothing here. Steps 10 to 12 put the mark on the right sprite,
        // 13 to 15 on the centre sprite and 16 to 18 on the left. Within each group the mark
        // frames are 5, 1 and 8. The last step of each group draws a 4 px band with a 2 px white
        // line inside it.
        switch (this.对话内容x.fightStep) {
            case 0:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                break;
            }
            case 10: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 120, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.fangkong, 82, this.currentCameraX + 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 5, this.currentCameraX + 40, 120, 3, 0);
                break;
            }
            case 11: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 82, this.currentCameraX + 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 1, this.currentCameraX + 40, 120, 3, 0);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                break;
            }
            case 12: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 118, this.画布宽度, 4);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.markImageId, 8, this.currentCameraX + 40, 120, 3, 0);
                break;
            }
            case 13: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 120, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 5, this.currentCameraX, 120, 3, 0);
                break;
            }
            case 14: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 1, this.currentCameraX, 120, 3, 0);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                break;
            }
            case 15: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 118, this.画布宽度, 4);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.markImageId, 8, this.currentCameraX, 120, 3, 0);
                break;
            }
            case 16: {
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 120, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 5, this.currentCameraX - 40, 120, 3, 0);
                break;
            }
            case 17: {
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.markImageId, 1, this.currentCameraX - 40, 120, 3, 0);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                break;
            }
            case 18: {
                this.x极快文字.setColor(0x92DDF7);
                this.x极快文字.fillRect(0, 118, this.画布宽度, 4);
                this.x极快文字.setColor(0xFEFFFF);
                this.x极快文字.fillRect(0, 119, this.画布宽度, 2);
                this.drawSprite(this.x极快文字, this.markImageId, 8, this.currentCameraX - 40, 120, 3, 0);
                break;
            }
            default:
                this.drawSprite(this.x极快文字, this.fangkong, 81, this.currentCameraX - 40, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 83 + this.对话内容x.currentFrame2, this.currentCameraX, 120, 3, 0);
                this.drawSprite(this.x极快文字, this.fangkong, 82, this.currentCameraX + 40, 120, 3, 0);
        }

        if (this.对话内容x.battleState == 3) {
            this.drawBorder(25, 95, this.画布宽度 - 50, 80);
            this.drawPointer(0, 280, 170);
            this.x极快文字.setColor(0xFFFFFF);
            // Anchor 1 | 0x20 is HCENTER | BOTTOM, so each line is centred on the camera x and
            // rests on the given y.
            this.x极快文字.drawString("挑战成功", this.currentCameraX, 120, 1 | 0x20);
            this.x极快文字.drawString("恭喜获得", this.currentCameraX, 145, 1 | 0x20);
            // Each reward takes two shorts, and there are five rewards per gridCol. For example,
            // gridCol 2 and cameraX2 3 read entries 26 and 27.
            int ds = (this.对话内容x.gridCol * 5 + this.对话内容x.cameraX2) << 1;
            short dr = GameData.dataShort9[ds + 1];
            // When the first short is from 100 to 199, its value minus 100 is drawn as outlined
            // text. Otherwise the second short is shown as money.
            if (GameData.dataShort9[ds] / 100 == 1){
                this.drawOutlinedText(GameData.dataShort9[ds] - 100, this.currentCameraX, 170, 1 | 0x20);
            } else {
                this.x极快文字.setColor(0xFFFFFF);
                this.x极快文字.drawString("金钱:" + dr, this.currentCameraX, 170, 1 | 0x20);
            }
        } else if (this.对话内容x.battleState == 4) {
            this.drawBorder(25, 95, this.画布宽度 - 50, 80);
            this.drawPointer(0, 280, 170);
            this.x极快文字.setColor(0xFFFFFF);
            this.x极快文字.drawString("完成所有当前级别赛事", this.currentCameraX, 120, 1 | 0x20);
            this.x极快文字.drawString("恭喜获得", this.currentCameraX, 145, 1 | 0x20);
            // The reward for clearing a level is read from dataShort10 by gridCol alone.
            this.drawOutlinedText(GameData.dataShort10[this.对话内容x.gridCol], this.currentCameraX, 170, 1 | 0x20);
        }
    }

}
