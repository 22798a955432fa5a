/*
 * Runs the game's frame loop on its own thread, paints every screen of the game onto a full-screen
 * MIDP Canvas, and forwards translated key events to the GameScreen logic object. Each loop pass
 * calls gameLogic.updateFrame, then repaint and serviceRepaints; paint saves that pass's Graphics
 * in screenGraphics and calls gameLogic.drawCurrentScreen, and every draw method here paints
 * through the saved Graphics. Sprite sheets with their cell rectangles in GameData.spriteCells,
 * image groups and face images are loaded and released on request, and drawSprite cuts one cell
 * out of a sheet by id. Much of the drawing reads the shared sceneState array as frame counters
 * and scene indexes, and the loop reads it from its first pass, so setSceneState must supply it
 * before then. The loop ends when stopRun is set or an exception escapes; run then saves when
 * counters2[0] is 1 and quits the MIDlet.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Boss;
import unnamed.Cell;
import unnamed.Counter;
import unnamed.Enemy;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Navigator;
import unnamed.Pacman;
import unnamed.PathActor;
import unnamed.PathMover;
import unnamed.ResourceLoader;
import unnamed.Sprite;

/**
 * Implements Runnable so the constructor can start the frame thread on this object; the Canvas
 * callbacks paint, keyPressed, keyReleased and hideNotify all hand their work to gameLogic.
 */
public final class BattleCanvas extends Canvas implements Runnable {
    /**
     * Owning MIDlet; only the URL-opening methods use it, through its platformRequest and the URL
     * fields it holds.
     */
    private GameMIDlet midlet;
    /**
     * Logic object built in the constructor around this canvas. It supplies the display size,
     * advances the game each frame, receives mapped keys, and holds the player, quest, counter and
     * stats data that nearly every draw method reads.
     */
    private GameScreen gameLogic;
    /**
     * Rewritten at the start of every loop pass, so a value set from elsewhere has no lasting
     * effect.
     */
    private int frameInterval;        // 每帧间隔(毫秒)
    /**
     * Copied once from gameLogic in the constructor and not updated afterwards; every layout
     * calculation in this class uses these copies.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int canvasCenterX;
    private int canvasCenterY;
    /**
     * Graphics of the current paint pass, saved by paint. It is null before the first paint, which
     * is why drawSplash returns early; the other draw methods assume it is already set.
     */
    private Graphics screenGraphics;
    /**
     * Loop flag for run. exitGame sets it, and openGameUrl sets it in screenState 39; the loop
     * only checks it between frames, so the frame in progress always finishes.
     */
    private boolean stopRun = false;
    /**
     * One row per facing, used by drawUnit: entry 1 is the drawing anchor (20 is TOP|LEFT, 24 is
     * TOP|RIGHT) and entry 2 is the sign applied to each part's x offset. Row 0 adds the offset to
     * the actor's x and row 1 subtracts it.
     */
    private short[][] anchorTable = {{0, 20, -1}, {2, 24, 1}};
    /**
     * Row 0 turns a part's stored transform index into a MIDP Sprite transform constant, for
     * example 1 becomes 5 (TRANS_ROT90). Row 1 gives the horizontally mirrored counterpart of the
     * same transform, so 1 becomes 4 (TRANS_MIRROR_ROT270) and 0 becomes 2 (TRANS_MIRROR).
     */
    private int[][] facingTransforms = {{0, 5, 3, 6, 2, 4, 1, 7}, {2, 4, 1, 7, 0, 5, 3, 6}};
    /**
     * Fill colours for weapon names. drawWeaponName picks one by the byte at offset 8 of the
     * weapon's stats record, so that byte must be 0 to 5.
     */
    private final int[] paletteColors = {16646122, 6674541, 4044011, 11689977, 16359727, 15348043};
    /**
     * Two-colour pairs for the outlined-text helpers: element 0 paints the four offset copies that
     * form the outline, and element 1 paints the centre copy drawn last.
     */
    private int[] blackWhiteColors = {0, 16777215};
    private int[] whiteBlackColors = {16777215, 0};
    private int[] tealWhiteColors = {1690565, 16777215};
    /**
     * Shared counter array set by setSceneState. The reference is kept, so the decrement of slot 1
     * made here is seen by its owner. Slots used here: 0 is a mode compared with 0, 3 and 36; 1 is
     * a blank-frame countdown; 2 is a location index; 3 is the room index into the layer tables;
     * 12, 13, 17, 21 and 31 are flags or steps; 16 and 27 are animation ticks; 19 and 20 are map
     * scroll; 22 to 24 are the dialogue position; 29 and 30 are the letterbox mode and target.
     */
    private int[] sceneState;
    /**
     * Sheet images indexed by image id. A cell's source rectangle is
     * GameData.spriteCells[id][cell] as x, y, width and height, and the load methods fill both
     * tables together.
     */
    private Image[] spriteSheets;
    /**
     * Image groups from loadImageSet, one whole image per entry. Group 0 is drawn by drawPushPage
     * and drawScene, and drawSpriteList reads whichever groups its layer entries name.
     */
    private Image[][] imageGroups;
    /**
     * Fifteen portrait slots. loadFace fills them, releaseImages type 2 clears them, and the
     * dialogue panel, shop and tournament screens draw from them.
     */
    private Image[] faceImages;
    // 图片资源编号
    private byte baseImageId = 0;
    /**
     * Length of imageGroups, so loadImageSet and releaseImages type 1 accept indexes 0 to 5.
     */
    private byte imageGroupCount = 6;
    /**
     * Sheet ids handed to drawSprite. Some calls pass 73 or 23 as literal sheet ids instead of
     * these fields, so renumbering a field does not move those calls.
     */
    private byte itemImageId = 19;
    private byte weaponImageId = 24;
    private byte panelImageId = 70;
    private byte iconImageId = 72;
    private byte menuImageId = 71;
    private byte labelImageId = 73;
    private byte talentImageId = 74;
    private byte effectImageId = 75;
    private byte markImageId = 76;
    private byte imageCount = 77;
    /**
     * Per-frame draw tallies. The drawing helpers raise them and run clears them after each frame.
     */
    private int spriteDrawCount;
    private int sceneryDrawCount;
    private int partDrawCount;
    /**
     * System face, plain style, small size (FACE_SYSTEM 0, STYLE_PLAIN 0, SIZE_SMALL 8). paint
     * sets it on every pass, and the constructor derives GameData.glyphWidth from it.
     */
    private Font plainFont = Font.getFont(0, 0, 8);
    /**
     * Italic small system font. Only drawLocationTitle uses it, for the shadow copy, and it
     * restores plainFont right after.
     */
    private Font italicFont = Font.getFont(0, 2, 8);
    /**
     * One text helper shared with gameLogic. This class uses its instance methods for wrapped and
     * typed text, and its static methods for filled rectangles, text rows and tinted images.
     */
    private ResourceLoader textRenderer;
    /**
     * Loaded together with splashImage on the first splash frame, and set to null again by
     * drawPushPage.
     */
    private Image logoImage = null;
    /**
     * Animation state of drawLoadingProgress. iconIndex runs over the seven bottom icons, and the
     * four cursors run over the six ring slots. All four cursors advance together, so their
     * starting values 0, 5, 4 and 3 fix their spacing for good.
     */
    private int iconIndex = 0;
    private int cursorA = 0;
    private int cursorB = 5;
    private int cursorC = 4;
    private int cursorD = 3;
    /**
     * Scroll state of drawSkillHint's moving message. hintPassCount is public, so other code can
     * read or reset how many passes have been shown.
     */
    private int hintScrollOffset = 0;
    public int hintPassCount = 0;
    /**
     * Current bar height, kept between frames so drawTransition can move it 5 px at a time toward
     * its target.
     */
    private int letterboxHeight = 0;
    private Image badgeImage;
    /**
     * Step 0 to 5 into drawEquipPanel's strip heights, kept between frames so the strip slides in
     * and out instead of jumping.
     */
    private byte infoStripStep = 0;
    private int[] layerTransforms = {0, 2, 3, 1};
    /**
     * Loop state of drawUnit kept in fields. After a call they still hold the last part's index
     * and transform.
     */
    private int partTransform = 0;
    private int partIndex = 0;
    /**
     * Scroll offset of drawBackground. It is a short, advanced one pixel per call and wrapped to 0
     * at canvasWidth.
     */
    private short backgroundScrollX = 0;
    /**
     * Loaded on the first drawScene call. drawPushPage also draws it but does not load it, so it
     * depends on drawScene having run first.
     */
    private Image backImage;
    /**
     * Loaded by drawAboutScreen when first needed, and dropped by drawPushPage.
     */
    private Image aboutImage = null;
    /**
     * Groups of cell ids in the labelImageId sheet. drawLabelRow and several menus draw a group's
     * cells side by side, so one group index stands for one multi-cell label; for example, group 2
     * is cells 18 and 19.
     */
    private byte[][] frameSequences = {{10, 11, 12, 13}, {14, 15, 16, 17}, {18, 19}, {20, 21}, {22, 23}, {24, 25}, {0, 1}, {2, 3},
            {4, 5}, {6, 7}, {8, 9}, {27, 28}, {27, 30}, {27, 29}, {27, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39},
            {38, 41}, {38, 40}, {38, 42}, {43, 44}, {45, 46}, {47, 48}, {49, 50, 51}, {55, 56, 51}, {52, 53, 54},
            {62, 63, 16, 17}, {62, 63, 64, 65, 66}, {57, 58}, {59, 51}, {60, 61}, {88, 89, 90, 91}};
    /**
     * Tick of animateAchievement's box animation; passing -1 to that method resets it.
     */
    private int achievementTick = 0;
    /**
     * Promotion and push images. Each is loaded on first use, set back to null by drawPushPage or
     * releasePushImages, and reloaded the next time it is needed.
     */
    private Image[] promoTabImages = null;
    private Image[] promoGameImages = null;
    private Image[] pushBlinkImages = null;
    private Image splashImage = null;
    private Image pushImage = null;
    /**
     * Rows 0 to 2 are the text lines of the three promoted entries, picked by gameIndex. Row 3 is
     * the single notice line drawn at gameLogic.promoTextX.
     */
    private String[][] promoTexts = {
        {"反恐特警3", "看尽警匪恩怨！", "激享火爆枪战！", "免费下载(不含通信费)"},
        {"天庭与龙宫的旷世赌局，", "凡人与神仙的爆笑体验,", "尘世间的恩恩怨怨！", "小人物的悲喜人生！", "免费下载(不含通信费)"},
        {"特别推荐", "斩妖伏魔录4", "最强动作手游！", "爽到爆的快感！", "免费下载(不含通信费)"},
        {"温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！"}
    };

    /**
     * Builds the logic object and the image tables, then starts the frame thread. The thread can
     * run as soon as it starts, so everything it touches is set up before that.
     */
    public BattleCanvas(GameMIDlet midlet) {
        String[][] tips = {
            {"反恐特警3", "看尽警匪恩怨!", "激享火爆枪战！", "免费下载(不含通信费)"},
            {"尘世间的恩恩怨怨！", "小人物的悲喜人生！", "免费下载(不含通信费)"},
            {"特别推荐", "斩妖伏魔录4", "最强动作手游！", "爽到爆的快感！", "免费下载(不含通信费)"},
            {"温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！"}
        };
        this.midlet = midlet;
        // Created first because the same loader instance is handed to GameScreen.
        this.textRenderer = new ResourceLoader();
        // Full-screen mode is requested before the logic object is created and before any layout
        // value is read.
        setFullScreenMode(true);
        this.gameLogic = new GameScreen(this, this.textRenderer, midlet);
        // Fifteen slots, so loadFace ids must be 0 to 14.
        this.faceImages = new Image[15];
        // imageCount sizes both this array and GameData.spriteCells, so every image id above must be
        // below 77.
        this.spriteSheets = new Image[this.imageCount];
        // Only the outer array is created here; loadImageSet allocates each group when it reads
        // that group.
        this.imageGroups = new Image[this.imageGroupCount][];
        GameData.spriteCells = new short[this.imageCount][][];
        // Canvas size and canvas centre come from the GameScreen built just above, so that object
        // must exist before these reads.
        this.canvasWidth = this.gameLogic.displayWidth;
        this.canvasHeight = this.gameLogic.displayHeight;
        this.canvasCenterX = this.gameLogic.displayCenterX;
        this.canvasCenterY = this.gameLogic.displayCenterY;
        // Width of one full-width character in plainFont. drawSkillHint and drawEquipPanel
        // multiply it by a string's length to estimate text width, which assumes every character
        // is equally wide.
        GameData.glyphWidth = this.plainFont.charWidth('\u56fd');
        // Fixed row height stored for the text helpers.
        GameData.lineHeight = 18;
        // The thread starts last, once every field that the loop and paint read from this class
        // has been assigned.
        new Thread(this).start();
    }
    protected final void paint(Graphics graphics) {
        // The Graphics object is kept in a field so the draw methods called from drawCurrentScreen
        // draw into this paint pass. It stays null until the first paint.
        this.screenGraphics = graphics;
        // The font is reset on every pass because drawLocationTitle switches to italicFont partway
        // through a frame.
        this.screenGraphics.setFont(this.plainFont);
        // All drawing happens inside this call, so every draw method runs during a paint pass with
        // screenGraphics pointing at that pass's Graphics.
        this.gameLogic.drawCurrentScreen();
    }
    public final void run() {
        long frameStart;
        try {
            // Holds the previous frame's duration; it is recomputed before each use.
            long elapsedTime = 0L;
            while (!this.stopRun) {
                // Reset on each pass, so the slower 140 ms applies only to frames where the flag
                // is set.
                this.frameInterval = 80;
                // While sceneState[12] is positive, the frame interval grows from 80 ms to 140 ms.
                if (this.sceneState[12] > 0) this.frameInterval = 140;
                // Timing starts before the update, so the interval covers logic and drawing
                // together.
                frameStart = System.currentTimeMillis();
                // Logic advances before the repaint, so each painted frame shows the state that
                // was just updated.
                this.gameLogic.updateFrame();
                // repaint only queues a paint; serviceRepaints then blocks until paint has run, so
                // the frame is fully drawn before the sleep is computed.
                this.repaint();
                this.serviceRepaints();
                // Sleeps only for the rest of the interval. An update and paint taking 30 ms at 80
                // ms sleeps 50 ms, while one taking 100 ms starts the next pass at once with no
                // catch-up.
                if (this.frameInterval > (elapsedTime = System.currentTimeMillis() - frameStart)) Thread.sleep(this.frameInterval - elapsedTime);
                // Draw counters are cleared only after the frame that could raise them has been
                // drawn, so each count covers draws of exactly one frame.
                this.spriteDrawCount = 0;
                this.sceneryDrawCount = 0;
                this.partDrawCount = 0;
            }
        } catch (Exception exception) {
            // Any exception, including an interrupted sleep, ends the loop and continues to the
            // save check and quit below.
            exception.printStackTrace();
        }
        // The game is saved only when counters2[0] is 1, and quitApp is called on every exit
        // from the loop.
        if (this.gameLogic.counters2[0] == 1) {
            // The save runs on this thread after the loop has ended and before the MIDlet quits.
            this.gameLogic.saveGame();
        }
        GameMIDlet.quitApp();
    }
    // 键盘事件
    public final void keyPressed(int keyCode) {
        // Unknown keys reach GameScreen as -1. The up key is mapped at press time, so its number
        // depends on screenState at that moment.
        this.gameLogic.onKeyPressed(this.mapKey(keyCode));
    }

    public final void keyReleased(int keyCode) {
        // Releases go through the same mapping. If screenState changes between press and release,
        // the up key can be released under a different number than the one it was pressed with.
        this.gameLogic.onKeyReleased(this.mapKey(keyCode));
    }

    // 把手机键码转换成游戏按键编号，未知键返回 -1
    private int mapKey(int keyCode) {
        // Starts at -1, which every unmatched code keeps.
        int mappedKey = -1;
        // Codes are compared as ints, so the digit and letter cases match character codes such as
        // '5' (53), which are the standard MIDP numeric key codes. Most game keys accept a
        // negative code, a digit and a letter; for example, -4, '6' and 'h' all give 3.
        switch (keyCode) {
            // These three negative codes have no digit or letter alternative.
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
            // Game key 4 is reached by -5, the 5 digit or g.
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
                // When screenState is 38, the up key reports 15 instead of 0.
                if (this.gameLogic.screenState == 38) {
                    mappedKey = 15;
                    break;
                }
                mappedKey = 0;
                break;
            // Pound, star and 0 give 14, 13 and 12 and have no negative code.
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
            // Corner digits 1, 3, 7 and 9 give 8 to 11, each with a letter alternative.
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

    /**
     * Splash sequence chosen by gameLogic.splashTicks; the tick count belongs to the logic object,
     * and this method only reads it.
     */
    public final void drawSplash() {
        if (this.screenGraphics == null)
            return; //防止这里没加载提前造成闪退，所以不显示闪屏


        // A failed load is swallowed. It is retried on later calls only while splashImage is still
        // null.
        if (this.splashImage == null)
            try {
                this.splashImage = Image.createImage("/push/qq.png");
                this.logoImage = Image.createImage("/pic/logo.png");
            } catch (Exception _ex) {
            }
        this.clearScreen(0);
        // While splashTicks is below 30, the first image is shown on orange. From 30 to 60 the
        // logo is shown on black. After 60 only the cleared screen remains. Anchor 3 centres each
        // image on the canvas centre.
        if (this.gameLogic.splashTicks < 30) {
            this.screenGraphics.setColor(0xFF9000);
            this.screenGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            this.screenGraphics.drawImage(this.splashImage, this.canvasCenterX, this.canvasCenterY, 3);
        } else if(this.gameLogic.splashTicks <= 60){
            this.screenGraphics.setColor(0x000000);
            this.screenGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            this.screenGraphics.drawImage(this.logoImage, this.canvasCenterX, this.canvasCenterY, 3);
        }
    }

    /**
     * Loading screen with an animated ring, a percentage from loadedCount and totalCount, a row of
     * bouncing icons and a hint text. Each call advances the animations by one step, so it is
     * meant to be drawn once per frame.
     */
    public final void drawLoadingProgress(byte tipIndex, byte loadedCount, byte totalCount) {
        this.clearScreen(0);
        // Three copies of panel cell 6, anchored BOTTOM|LEFT (36) at x 0, with bottoms at 202, 210
        // and 230.
        this.drawSprite(this.screenGraphics, this.panelImageId, 6, 0, 230, 36, 0);
        this.drawSprite(this.screenGraphics, this.panelImageId, 6, 0, 210, 36, 0);
        this.drawSprite(this.screenGraphics, this.panelImageId, 6, 0, 202, 36, 0);

        // Cells of the seven bottom icons. The last four share cell 13, so only the moving
        // highlight tells them apart.
        int[] iconFrames = {7, 8, 9, 13, 13, 13, 13};
        // Six ring slots around roughly (256, 209), listed in order so that stepping an index
        // moves a cursor to the next slot around the ring.
        int[][] ringPositions = {
                {248, 194},
                {264, 194},
                {272, 209},
                {264, 223},
                {248, 223},
                {240, 209}
        };
        int index = 0;
        // Kept as a byte, but the percentage below is computed in int, so 127 * 100 cannot
        // overflow.
        byte loaded = loadedCount;
        // The icon highlight moves only when sceneState[17] is even, which is half as often as the
        // cursors.
        if ((this.sceneState[17] % 2) == 0) {
            this.iconIndex = this.iconIndex == iconFrames.length - 1 ? 0 : this.iconIndex + 1;
        }
        // 各光标在六个位置之间循环
        this.cursorA = this.cursorA == ringPositions.length - 1 ? 0 : this.cursorA + 1;
        this.cursorB = this.cursorB == ringPositions.length - 1 ? 0 : this.cursorB + 1;
        this.cursorC = this.cursorC == ringPositions.length - 1 ? 0 : this.cursorC + 1;
        this.cursorD = this.cursorD == ringPositions.length - 1 ? 0 : this.cursorD + 1;
        // Every slot gets base cell 10. cursorA's slot gets cell 12 and the slots of the other
        // three cursors get cell 11. Since cursorB, C and D sit just behind cursorA, a bright head
        // leads a trail of three, with two empty slots ahead of it.
        int i = 0;
        while (i < ringPositions.length) {
            this.drawSprite(this.screenGraphics, this.panelImageId, 10, ringPositions[i][0], ringPositions[i][1], 3, 0);
            if (i == this.cursorA) {
                this.drawSprite(this.screenGraphics, this.panelImageId, 12, ringPositions[i][0], ringPositions[i][1], 3, 0);
            } else if (i == this.cursorB || i == this.cursorC || i == this.cursorD) {
                this.drawSprite(this.screenGraphics, this.panelImageId, 11, ringPositions[i][0], ringPositions[i][1], 3, 0);
            }
            i++;
        }
        // Shows a whole percentage, for example loadedCount 3 of totalCount 4 gives 75. totalCount must not be zero.
        this.drawNumber(loaded * 100 / totalCount, 252, 214, 36, 0);
        i = 0;
        while (i < iconFrames.length) {
            // The highlighted icon is lifted 5 px. The others sit with their bottom at y 230 (310
            // - 80), anchored BOTTOM|HCENTER, 15 px apart from x 10.
            int iconLift = 0;
            if (i == this.iconIndex) iconLift = 5;
                this.drawSprite(this.screenGraphics, this.panelImageId, iconFrames[i], 10 + (i * 15), 310 - iconLift - 80, 33, 0);
            i++;
        }
        // tipIndex picks the hint; its rows start at y 55 and span the full width.
        ResourceLoader.drawTextRows(this.screenGraphics, GameData.loadingHints[tipIndex], 0, 55, this.canvasWidth, 0x9AA4FF);

    }

    // 绘制世界和世界的状态
    public final void drawWorld(Vector actors, Navigator camera) {
        // Clears first so that the countdown frames below show black.
        this.clearScreen(0);
        // While sceneState[1] is positive, each frame only counts down and leaves the screen cleared.
        if (this.sceneState[1] > 0) {
            this.sceneState[1]--;
            return;
        }
        // 绘制地图背景
        this.drawSpriteList(GameData.backgroundLayers[this.sceneState[3]], 0, 0, this.screenGraphics, this.canvasWidth);
        // Parallax: the far layer scrolls at a third of the camera x and the middle layer at half,
        // while every layer follows the camera y in full. Camera x -300 shifts them by -100, -150
        // and -300; the background layer ignores the camera.
        this.drawSpriteList(GameData.farLayers[this.sceneState[3]], camera.getX() / 3, camera.getY(), this.screenGraphics, this.canvasWidth);
        this.drawSpriteList(GameData.middleLayers[this.sceneState[3]], camera.getX() / 2, camera.getY(), this.screenGraphics, this.canvasWidth);
        this.drawSpriteList(GameData.nearLayers[this.sceneState[3]], camera.getX(), camera.getY(), this.screenGraphics, this.canvasWidth);
        int n = 0;
        // Actors are drawn in Vector order, so later elements overlap earlier ones. Any depth
        // sorting has to be done on the Vector before this call.
        while (n < actors.size()) {
            this.drawUnit((PathActor) actors.elementAt(n), camera.getX(), camera.getY(), this.screenGraphics);
            ++n;
        }
        // 前景
        this.drawSpriteList(GameData.foregroundLayers[this.sceneState[3]], camera.getX(), camera.getY(), this.screenGraphics, this.canvasWidth);
        // The overlay and enemy bars are drawn before the player panel, so the panel lies on top
        // of them.
        this.drawOverlay(this.screenGraphics);
        // drawHealthBars checks sceneState[0] itself, so calling it unconditionally here is
        // harmless.
        this.drawHealthBars();
        // 绘制UI
        this.drawSprite(this.screenGraphics, this.panelImageId, 0, 0, 0, 20, 0);
        // Player panel: frame cell 0 at the corner, then cells 1, 3 and 4 with bottoms at y 36, 13
        // and 32. The bars and numbers below use the same rows.
        this.drawSprite(this.screenGraphics, this.panelImageId, 1, 0, 36, 36, 0);
        this.drawSprite(this.screenGraphics, this.panelImageId, 3, 46, 13, 36, 0);
        this.drawSprite(this.screenGraphics, this.panelImageId, 4, 46, 32, 36, 0);

        // HP and stamina bars sit on the rows of cells 3 and 4. drawProgressBar divides by the
        // maximum, so maxHitPoints and maxStamina must not be zero.
        this.drawProgressBar(46, 13, 114, 0xADF1A0, this.gameLogic.player.hitPoints, this.gameLogic.player.maxHitPoints);
        this.drawProgressBar(46, 32, 114, 0xF8D048, this.gameLogic.player.currentStamina, this.gameLogic.player.maxStamina);

        // Weapon name is shown only when the badge image exists and heldWeapon is positive.
        if (this.badgeImage != null) {
            // The badge is centred at (197, 15), and the weapon name is centred with its bottom at
            // y 45.
            this.drawBadge(197,15);
            if (this.gameLogic.player.heldWeapon > 0){
                this.drawWeaponName(this.gameLogic.player.heldWeapon, 205, 45, 33);
            }
        }
        // hitPoints is clamped to 0 so the number drawn below never shows a negative value.
        if (this.gameLogic.player.hitPoints < 0) {
            this.gameLogic.player.hitPoints = 0;
        }
        // Numbers are right-aligned (anchor 40) at x 161, just past the 114 px bars that start at
        // x 46.
        this.drawNumber(this.gameLogic.player.hitPoints, 161, 13, 40, 0);
        this.drawNumber(this.gameLogic.player.currentStamina, 161, 32, 40, 0);

        // fightCountdown picks the round banner: label 81 at centre - 40, the wave label at
        // centre, and label 82 at centre + 40. Values 10 to 18 run in threes over the right,
        // middle and left labels, showing marks 5, 1 and 8 with a growing line, and the third step
        // of each group leaves its label out. 0 and 19 to 24 draw nothing; any other value shows
        // all three labels.
        switch (this.gameLogic.fightCountdown) {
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
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                // arenaWave offsets the middle label's cell, so wave 2 draws cell 85.
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.screenGraphics.setColor(0x92DDF7);
                // A line across the screen at y 120 under the banner; steps 11 and 12 replace it
                // with a white line or a thicker band.
                this.screenGraphics.fillRect(0, 120, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.labelImageId, 82, this.canvasCenterX + 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 5, this.canvasCenterX + 40, 120, 3, 0);
                break;
            }
            case 11: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 82, this.canvasCenterX + 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 1, this.canvasCenterX + 40, 120, 3, 0);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                break;
            }
            case 12: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.screenGraphics.setColor(0x92DDF7);
                this.screenGraphics.fillRect(0, 118, this.canvasWidth, 4);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.markImageId, 8, this.canvasCenterX + 40, 120, 3, 0);
                break;
            }
            case 13: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.screenGraphics.setColor(0x92DDF7);
                this.screenGraphics.fillRect(0, 120, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 5, this.canvasCenterX, 120, 3, 0);
                break;
            }
            case 14: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 1, this.canvasCenterX, 120, 3, 0);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                break;
            }
            case 15: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.screenGraphics.setColor(0x92DDF7);
                this.screenGraphics.fillRect(0, 118, this.canvasWidth, 4);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.markImageId, 8, this.canvasCenterX, 120, 3, 0);
                break;
            }
            case 16: {
                this.screenGraphics.setColor(0x92DDF7);
                this.screenGraphics.fillRect(0, 120, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 5, this.canvasCenterX - 40, 120, 3, 0);
                break;
            }
            case 17: {
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.markImageId, 1, this.canvasCenterX - 40, 120, 3, 0);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                break;
            }
            case 18: {
                this.screenGraphics.setColor(0x92DDF7);
                this.screenGraphics.fillRect(0, 118, this.canvasWidth, 4);
                this.screenGraphics.setColor(0xFEFFFF);
                this.screenGraphics.fillRect(0, 119, this.canvasWidth, 2);
                this.drawSprite(this.screenGraphics, this.markImageId, 8, this.canvasCenterX - 40, 120, 3, 0);
                break;
            }
            default:
                this.drawSprite(this.screenGraphics, this.labelImageId, 81, this.canvasCenterX - 40, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 83 + this.gameLogic.arenaWave, this.canvasCenterX, 120, 3, 0);
                this.drawSprite(this.screenGraphics, this.labelImageId, 82, this.canvasCenterX + 40, 120, 3, 0);
        }

        // arenaState 3 reports one event's prize and 4 reports the prize for clearing the level;
        // other states add no box.
        if (this.gameLogic.arenaState == 3) {
            // The box is 50 px narrower than the canvas and starts at y 95, with the pointer at
            // its lower right.
            this.drawBorder(25, 95, this.canvasWidth - 50, 80);
            this.drawPointer(0, 280, 170);
            this.screenGraphics.setColor(0xFFFFFF);
            // Anchor 1 | 0x20 is HCENTER | BOTTOM, so each line is centred on the canvas centre and
            // rests on the given y.
            this.screenGraphics.drawString("挑战成功", this.canvasCenterX, 120, 1 | 0x20);
            this.screenGraphics.drawString("恭喜获得", this.canvasCenterX, 145, 1 | 0x20);
            // Each reward takes two shorts, and there are five rewards per arenaLevel. For example,
            // arenaLevel 2 and arenaOpponent 3 read entries 26 and 27.
            int rewardOffset = (this.gameLogic.arenaLevel * 5 + this.gameLogic.arenaOpponent) << 1;
            // rewardMoney is read before the weapon test, but only the money branch shows it.
            short rewardMoney = GameData.tournamentRewards[rewardOffset + 1];
            // A first short from 100 to 199 is a weapon prize, named as value - 100; otherwise the
            // money in the second short is shown.
            if (GameData.tournamentRewards[rewardOffset] / 100 == 1){
                this.drawWeaponName(GameData.tournamentRewards[rewardOffset] - 100, this.canvasCenterX, 170, 1 | 0x20);
            } else {
                this.screenGraphics.setColor(0xFFFFFF);
                this.screenGraphics.drawString("金钱:" + rewardMoney, this.canvasCenterX, 170, 1 | 0x20);
            }
        } else if (this.gameLogic.arenaState == 4) {
            this.drawBorder(25, 95, this.canvasWidth - 50, 80);
            this.drawPointer(0, 280, 170);
            this.screenGraphics.setColor(0xFFFFFF);
            this.screenGraphics.drawString("完成所有当前级别赛事", this.canvasCenterX, 120, 1 | 0x20);
            this.screenGraphics.drawString("恭喜获得", this.canvasCenterX, 145, 1 | 0x20);
            // The reward for clearing a level is read from tournamentClearWeapons by arenaLevel alone.
            this.drawWeaponName(GameData.tournamentClearWeapons[this.gameLogic.arenaLevel], this.canvasCenterX, 170, 1 | 0x20);
        }
    }


    public final void drawBattle(Vector actors, Navigator camera, PathMover weaponPickup) {
        // Uses the same layer order as drawWorld, with the exit guide, quest text, map or overlay,
        // panels, prompts and fade added on top.
        clearScreen(0);

        // Wait out the delay counter before drawing
        if (sceneState[1] > 0) {
            sceneState[1]--;
            return;
        }

        // === Background layers ===
        drawSpriteList(GameData.backgroundLayers[sceneState[3]], 0, 0, screenGraphics, canvasWidth);
        // Parallax layers as in drawWorld: a third, a half and the full camera x.
        drawSpriteList(GameData.farLayers[sceneState[3]], camera.getX() / 3, camera.getY(), screenGraphics, canvasWidth);
        drawSpriteList(GameData.middleLayers[sceneState[3]], camera.getX() / 2, camera.getY(), screenGraphics, canvasWidth);
        drawSpriteList(GameData.nearLayers[sceneState[3]], camera.getX(), camera.getY(), screenGraphics, canvasWidth);

        // === Guide arrow ===
        if (sceneState[0] == 0) {
            // Guide arrows are drawn after the near layer and before the actors, so units cover
            // them.
            drawExitGuide(camera);
        }

        // === Draw battle units ===
        for (int i = 0; i < actors.size(); i++) {
            drawUnit((PathActor) actors.elementAt(i), camera.getX(), camera.getY(), screenGraphics);
        }

        // === Foreground layer ===
        drawSpriteList(GameData.foregroundLayers[sceneState[3]], camera.getX(), camera.getY(), screenGraphics, canvasWidth);

        // === Quest progress ===
        if (gameLogic.currentQuest != null) {
            // Quest lines are right-aligned at canvasWidth (anchor 40, BOTTOM|RIGHT) at y 130, 150
            // and 170; timers are centred at y 100.
            Counter quest = gameLogic.currentQuest;
            screenGraphics.setColor(0);

            // Local name table indexed by quest.initialValue, eight entries numbered 0 to 7.
            String[] weaponNames = {
                "空手",
                "太刀",
                "匕首",
                "球棍",
                "巨斧",
                "巨锤",
                "双截棍",
                "摩托车"
            };

            // Mode 0 shows an item goal, mode 1 a defeat goal with an optional weapon and timer,
            // and mode 3 a destination and recipient with a countdown. Other modes show no quest
            // lines.
            if (quest.mode == 0) {
                // targetId << 1 reads the name half of the item name/description pairs; item 4
                // reads entry 8.
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(GameData.itemDescriptions[quest.targetId << 1]).toString(), canvasWidth, 150, 40);
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(quest.progressCount).append("/").append(quest.threshold).toString(), canvasWidth, 170, 40);
            } else if (quest.mode == 1) {
                // Index 0 is never shown because of this check. initialValue must stay below the eight
                // names.
                if (quest.initialValue > 0) {
                    drawOutlinedText(blackWhiteColors, new StringBuffer().append("使用").append(weaponNames[quest.initialValue]).toString(), canvasWidth, 130, 40);
                }
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("击败").append(GameData.characterNames[quest.targetId]).toString(), canvasWidth, 150, 40);
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(quest.progressCount).append("/").append(quest.threshold).toString(), canvasWidth, 170, 40);
                // The timer needs the quest to be active, in state 0 and with time left. It is
                // drawn in red (0xFF0000), centred at y 100.
                if (quest.active && quest.state == 0 && quest.timeLeft > 0) {
                    screenGraphics.setColor(16711680);
                    screenGraphics.drawString(new StringBuffer().append("剩余时间:").append(quest.timeLeft).append("秒").toString(), canvasCenterX, 100, 33);
                }
            } else if (quest.mode == 3) {
                if (quest.active && quest.state == 0 && quest.countdown > 0) {
                    screenGraphics.setColor(16711680);
                    screenGraphics.drawString(new StringBuffer().append("剩余时间:").append(quest.countdown).append("秒").toString(), canvasCenterX, 100, 33);
                }
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("前往").append(GameData.locationNames[quest.targetId]).toString(), canvasWidth, 150, 40);
                // maxValue is read as a character index for the recipient's name.
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("交予:").append(GameData.characterNames[quest.maxValue]).toString(), canvasWidth, 170, 40);
            }
        }

        // === UI overlays ===
        if (sceneState[0] == 36) {
            // A sceneState[0] of 36 swaps the bottom overlay for the map view.
            drawMapNodes();
        } else {
            drawOverlay(screenGraphics);
        }

        // Drawing order sets the stacking: enemy bars, player panel, scrolling hint, location
        // title, then the letterbox bars on top of them all.
        drawHealthBars();
        drawEquipPanel(0, 0, weaponPickup, camera);
        drawSkillHint();
        drawLocationTitle(sceneState[2]);
        drawTransition(sceneState[29]);

        if (sceneState[0] == 3) {
            // The dialogue panel is drawn only while sceneState[0] is 3.
            drawBottomPanel();
        }

        // The fade covers the HUD because it comes after it. The purchase prompts and the
        // invincibility text are drawn later and stay visible.
        drawDarkness();

        // === Motorcycle purchase prompt ===
        if (gameLogic.motorcyclePrompt) {
            // The box sits a third of the way down and is 60 px tall. The two answers sit in its
            // bottom corners, 56 px below its top.
            drawFrameBox(0, canvasHeight / 3, canvasWidth, 60);
            screenGraphics.setColor(16762049);
            // The question is centred 5 px below the top of the box (anchor 17, TOP|HCENTER).
            screenGraphics.drawString("是否购买摩托车", canvasCenterX, canvasHeight / 3 + 5, 17);
            screenGraphics.drawString("是", 4, canvasHeight / 3 + 56, 36);
            screenGraphics.drawString("否", canvasWidth - 4, canvasHeight / 3 + 56, 40);
        }

        // === Weapon purchase prompt ===
        // 玩家选择是否购买武器
        if (gameLogic.weaponPrompt) {
            // buyCost is inserted in decimal into the prompt sentence.
            String msg = new StringBuffer().append("只需金钱").append(gameLogic.buyCost).append("即可拥有这把武器，享受人挡杀人，佛挡杀佛的战斗快感。是否购买？").toString();
            int boxY = canvasHeight / 4 + 5;
            // The frame starts a quarter of the way down plus 5 px and is 160 px tall. The icon,
            // stats and text use fixed y values rather than boxY.
            drawFrameBox(0, boxY, canvasWidth, 160);
            // touchedWeapon serves both as the cell in the weapon sheet and as the weapon index
            // for the name and stats.
            drawSprite(screenGraphics, weaponImageId, gameLogic.touchedWeapon, 60, 110, 33, 0);
            drawWeaponName(gameLogic.touchedWeapon, 60, 140, 33);
            screenGraphics.setColor(16777215);
            String[] labels = {"攻击力:", "防御力:", "暴击率:"};
            // These are column offsets within each weapon's block of statsPerWeapon values,
            // matched in order to the three labels.
            int[] statOffsets = {5, 1, 2};

            for (int i = 0; i < labels.length; i++) {
                screenGraphics.drawString(labels[i], canvasCenterX + 40, 95 + i * 25, 40);
                // The value is weaponStats[touchedWeapon * statsPerWeapon + offset]; if
                // statsPerWeapon were 10, weapon 3 with offset 5 would read index 35.
                screenGraphics.drawString(new StringBuffer().append("").append(GameData.weaponStats[gameLogic.touchedWeapon * GameData.statsPerWeapon + statOffsets[i]]).toString(), canvasCenterX + 60, 95 + i * 25, 36);
            }

            // The purchase sentence is wrapped across the box from (5, 150).
            ResourceLoader.drawTextRows(screenGraphics, msg, 5, 150, canvasWidth - 10, 16777215);
            // Label cells 92 and 93 sit in the two bottom corners, one right-anchored and one
            // left-anchored.
            drawSprite(screenGraphics, labelImageId, 92, 27, 224, 40, 0);
            drawSprite(screenGraphics, labelImageId, 93, canvasWidth - 27, 224, 36, 0);
        }

        // === Invincibility notice ===
        if (gameLogic.invincibleTicks % 2 != 0) {
            // Shown on odd values only, so the label appears on every other step of
            // invincibleTicks.
            drawOutlinedText(new int[]{16711680, 16777215}, "无敌", canvasCenterX, 100);
        }
    }

    public final void drawBattleCompact(Vector actors, Navigator camera, PathMover weaponPickup) {
        // Variant of drawBattle without the purchase prompts and the invincibility label. The map
        // nodes are always drawn, and the quest text matches drawBattle's.
        clearScreen(0);

        // Wait out the delay counter before drawing
        if (sceneState[1] > 0) {
            sceneState[1]--;
            return;
        }

        // === Background layers ===
        drawSpriteList(GameData.backgroundLayers[sceneState[3]], 0, 0, screenGraphics, canvasWidth);
        drawSpriteList(GameData.farLayers[sceneState[3]], camera.getX() / 3, camera.getY(), screenGraphics, canvasWidth);
        drawSpriteList(GameData.middleLayers[sceneState[3]], camera.getX() / 2, camera.getY(), screenGraphics, canvasWidth);
        drawSpriteList(GameData.nearLayers[sceneState[3]], camera.getX(), camera.getY(), screenGraphics, canvasWidth);

        // === Guide arrow ===
        if (sceneState[0] == 0) {
            drawExitGuide(camera);
        }

        // === Draw battle units ===
        for (int i = 0; i < actors.size(); i++) {
            drawUnit((PathActor) actors.elementAt(i), camera.getX(), camera.getY(), screenGraphics);
        }

        // === Foreground layer ===
        drawSpriteList(GameData.foregroundLayers[sceneState[3]], camera.getX(), camera.getY(), screenGraphics, canvasWidth);

        // === Quest progress ===
        if (gameLogic.currentQuest != null) {
            Counter quest = gameLogic.currentQuest;
            screenGraphics.setColor(0);

            String[] weaponNames = {
                "空手",
                "太刀",
                "匕首",
                "球棍",
                "巨斧",
                "巨锤",
                "双截棍",
                "摩托车"
            };

            if (quest.mode == 0) {
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(GameData.itemDescriptions[quest.targetId << 1]).toString(), canvasWidth, 150, 40);
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(quest.progressCount).append("/").append(quest.threshold).toString(), canvasWidth, 170, 40);
            } else if (quest.mode == 1) {
                if (quest.initialValue > 0) {
                    drawOutlinedText(blackWhiteColors, new StringBuffer().append("使用").append(weaponNames[quest.initialValue]).toString(), canvasWidth, 130, 40);
                }
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("击败").append(GameData.characterNames[quest.targetId]).toString(), canvasWidth, 150, 40);
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("").append(quest.progressCount).append("/").append(quest.threshold).toString(), canvasWidth, 170, 40);
                if (quest.active && quest.state == 0 && quest.timeLeft > 0) {
                    screenGraphics.setColor(16711680);
                    screenGraphics.drawString(new StringBuffer().append("剩余时间:").append(quest.timeLeft).append("秒").toString(), canvasCenterX, 100, 33);
                }
            } else if (quest.mode == 3) {
                if (quest.active && quest.state == 0 && quest.countdown > 0) {
                    screenGraphics.setColor(16711680);
                    screenGraphics.drawString(new StringBuffer().append("剩余时间:").append(quest.countdown).append("秒").toString(), canvasCenterX, 100, 33);
                }
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("前往").append(GameData.locationNames[quest.targetId]).toString(), canvasWidth, 150, 40);
                drawOutlinedText(blackWhiteColors, new StringBuffer().append("交予:").append(GameData.characterNames[quest.maxValue]).toString(), canvasWidth, 170, 40);
            }
        }


        // Unlike drawBattle, this always draws the map nodes and never the overlay.
        drawMapNodes();

        // === UI overlays ===
        if (gameLogic.screenState != 36) {
            // Here gameLogic.screenState, not sceneState[0], decides whether the bars, the player
            // panel and the location title are hidden.
            drawHealthBars();
            drawEquipPanel(0, 0, weaponPickup, camera);
        }
        drawSkillHint();
        if (gameLogic.screenState != 36) {
            drawLocationTitle(sceneState[2]);
        }
        // The letterbox still updates and draws even when the HUD is hidden.
        drawTransition(sceneState[29]);

        if (sceneState[0] == 3) {
            drawBottomPanel();
        }

        drawDarkness();
    }

    private void drawDarkness() {
        // Negative values skip the fade as well.
        if (sceneState[31] <= 0) {
            return;
        }

        // Indexed by sceneState[31], which must stay within 0..15. Alpha climbs to opaque at 7..9
        // and falls back, so stepping the counter from 1 to 15 fades the screen to black and out
        // again. A value of 0 never reaches here because of the early return.
        int[] argbTable = {
            0x00000000,
            0x22000000,
            0x44000000,
            0x66000000,
            0x88000000,
            0xaa000000,
            0xcc000000,
            0xff000000,
            0xff000000,
            0xff000000,
            0xcc000000,
            0xaa000000,
            0x88000000,
            0x66000000,
            0x44000000,
            0x22000000
        };

        // Strip height. One fill is issued per 2-pixel band, so a 240 px height takes 120 fills.
        int stripH = 2;
        // Covers the full height in 2-pixel strips. With an odd canvasHeight the last strip
        // reaches one pixel past the bottom edge.
        for (int i = 0; i < canvasHeight; i += stripH) {
            // Every strip uses the same table value for the current step, so the whole screen gets
            // one uniform fill.
            ResourceLoader.fillColorRect(screenGraphics, 0, i, canvasWidth, stripH, argbTable[sceneState[31]]);
        }
    }

    private void drawSkillHint() {
        // With nothing unlockable, the scroll and pass count reset, so the next unlock starts the
        // message from the right edge with two fresh passes.
        if (!gameLogic.slotUnlockable) {
            hintScrollOffset = 0;
            hintPassCount = 0;
            return;
        }
        if (hintPassCount == 2) {
            return;
        }
        // Set on every frame the hint shows; drawOverlay then swaps its right corner label.
        gameLogic.slotHintShown = 1;
        String hint = "可以开启新的气孔了，请在技能界面开启";
        // The width estimate assumes every character is glyphWidth wide.
        int msgWidth = hint.length() * GameData.glyphWidth;
        // A row bar of ten 32 px segments from x 10 behind the message, without the animated cap.
        drawRowBar(10, 75, 10, false);
        // The row bar is drawn first, so the text colour set here paints the message on top of it.
        screenGraphics.setColor(16762049);
        // Scroll the hint from the right edge
        screenGraphics.drawString(hint, canvasWidth - hintScrollOffset, 70, 36);

        // Anchor 36 is BOTTOM|LEFT, so the text's left edge sits hintScrollOffset pixels in from the
        // right edge and moves left 3 px per frame. One pass runs until the offset reaches twice
        // the text width. For example, 18 characters at a charWidth of 12 give a width of 216, a
        // limit of 432, and 144 frames per pass.
        int maxOffset = msgWidth << 1;
        if (hintScrollOffset < maxOffset) {
            hintScrollOffset += 3;
        } else {
            hintScrollOffset = 0;
            // Each finished pass advances hintPassCount. At 2 the hint stops drawing, so it scrolls
            // twice per unlock.
            hintPassCount = hintPassCount + 1;
        }
    }

    private void drawTransition(int type) {
        // letterboxHeight is the height of the black bars at the top and bottom, changed 5 px per frame.
        // Type 0 retracts them, type 1 moves them toward sceneState[30] from either side, and type
        // 2 only grows them toward it. Settling exactly on the target relies on the distance being
        // a multiple of 5.
        if (type == 0) {
            // Type 0 shrinks by 5 and then snaps to 0, so a height of 12 goes 7, 2, -3 and then 0.
            // The negative step paints nothing, because fillRect with a negative height draws
            // nothing.
            if (letterboxHeight > 0) {
                letterboxHeight -= 5;
            } else {
                letterboxHeight = 0;
            }
        } else if (type == 1) {
            // Type 1 shrinks while above the target, grows while below it, and holds when equal.
            if (letterboxHeight > sceneState[30]) {
                letterboxHeight -= 5;
            } else if (letterboxHeight != sceneState[30]) {
                letterboxHeight += 5;
            } else {
                letterboxHeight = sceneState[30];
            }
        } else if (type == 2) {
            if (letterboxHeight != sceneState[30]) {
                letterboxHeight += 5;
            } else {
                letterboxHeight = sceneState[30];
            }
        }
        // Drawn on every frame; at height 0 the top fill is empty.
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, canvasWidth, letterboxHeight);
        // The bottom bar starts letterboxHeight above the bottom edge. Its height argument is
        // canvasHeight, and the part beyond the canvas is clipped away.
        screenGraphics.fillRect(0, canvasHeight - letterboxHeight, canvasWidth, canvasHeight);
    }

    private void drawExitGuide(Navigator nav) {
        // counters[9] is read as the current map number; drawCharacterMenu uses the same slot to
        // pick the chapter text.
        short[] mapData = gameLogic.counters;
        byte curMap = (byte) mapData[9];

        byte sceneIndex = (byte) sceneState[3];
        int location = sceneState[2];
        // The guide table holds mapRoomCounts[location] entries per map, one per scene. A negative
        // entry means this scene has no guided exit.
        byte exitIndex = GameData.guideDoors[curMap * GameData.mapRoomCounts[location] + sceneIndex];

        if (exitIndex < 0) {
            return;
        }

        // Each exit entry holds its direction followed by its position
        int exitDirection = GameData.roomDoors[sceneIndex][exitIndex << 3];

        // === Exit on the upper bound ===
        if (exitDirection == 0) {
            // Upper exit: if the door point on the top bound is inside the view, the arrow sits on
            // it. Otherwise, if the door's x is visible at the player's height, the arrow sits on
            // the player. Otherwise a side arrow at the screen edge points toward the door.
            int exitX = GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1];
            // roomBounds[sceneIndex][6] and [7] are used as the scene's upper and lower y limits.
            int topY = GameData.roomBounds[sceneIndex][6];

            if (nav.contains(exitX, topY)) {
                drawIndicator(exitDirection, GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1] + nav.getX(), GameData.roomBounds[sceneIndex][6] + nav.getY());
                return;
            }

            if (nav.contains(GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1], gameLogic.player.y)) {
                drawIndicator(exitDirection, gameLogic.player.x + nav.getX(), gameLogic.player.y + nav.getY());
                return;
            }

            // If the player is right of the door, a left arrow (index 2) is drawn at x 0;
            // otherwise a right arrow (3) at canvasWidth. Both sit at mid-room height, top +
            // (bottom - top) / 2: bounds 100 and 180 give 140, which is then shifted by the camera
            // y.
            if (gameLogic.player.x > GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1]) {
                drawIndicator(2, 0, GameData.roomBounds[sceneIndex][6] + ((GameData.roomBounds[sceneIndex][7] - GameData.roomBounds[sceneIndex][6]) >> 1) + nav.getY());
            } else {
                drawIndicator(3, canvasWidth, GameData.roomBounds[sceneIndex][6] + ((GameData.roomBounds[sceneIndex][7] - GameData.roomBounds[sceneIndex][6]) >> 1) + nav.getY());
            }

        } // === Exit on the lower bound ===
        else if (exitDirection == 1) {
            int exitX = GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1];
            int bottomY = GameData.roomBounds[sceneIndex][7];

            if (nav.contains(exitX, bottomY)) {
                // The arrow for a lower exit is drawn 20 px above the bound.
                drawIndicator(exitDirection, GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1] + nav.getX(), GameData.roomBounds[sceneIndex][7] + nav.getY() - 20);
                return;
            }

            if (nav.contains(GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1], gameLogic.player.y)) {
                drawIndicator(exitDirection, gameLogic.player.x + nav.getX(), gameLogic.player.y + nav.getY());
                return;
            }

            if (gameLogic.player.x > GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1]) {
                drawIndicator(2, 0, GameData.roomBounds[sceneIndex][6] + ((GameData.roomBounds[sceneIndex][7] - GameData.roomBounds[sceneIndex][6]) >> 1) + nav.getY());
            } else {
                drawIndicator(3, canvasWidth, GameData.roomBounds[sceneIndex][6] + ((GameData.roomBounds[sceneIndex][7] - GameData.roomBounds[sceneIndex][6]) >> 1) + nav.getY());
            }

        } // === Exit on the left edge ===
        else if (exitDirection == 2) {
            // Side exits always draw at the screen edge, at the door's stored y shifted by the
            // camera y.
            drawIndicator(exitDirection, 0, GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1] + nav.getY());
        } // === Exit on the right edge ===
        else if (exitDirection == 3) {
            drawIndicator(exitDirection, canvasWidth, GameData.roomDoors[sceneIndex][(exitIndex << 3) + 1] + nav.getY());
        }
    }

    private void drawIndicator(int index, int x, int y) {
        // One row per direction 0 to 3: anchor, Sprite transform, then the x and y unit steps
        // applied to the three arrow offsets. Left (2) uses VCENTER|LEFT with no transform and
        // steps right from x 0. Right (3) uses VCENTER|RIGHT with TRANS_MIRROR and steps left. Up
        // (0) uses BOTTOM|HCENTER with TRANS_ROT90 and steps down; down (1) uses TOP|HCENTER with
        // TRANS_ROT270 and steps up.
        final byte[][] indicatorTable = {
            {33, 5, 0, 1},
            {17, 6, 0, -1},
            {6, 0, 1, 0},
            {10, 2, -1, 0}
        };

        // Three arrow sprites whose spacing pulses with the frame counter
        int phase = sceneState[16] % 8;

        // Offsets pair up by phase: 0-1 place the cells 25, 16 and 5 px from the point, 2-3 and
        // 6-7 use 15, 10 and 3, and 4-5 use 8, 5 and 1. The chevrons therefore close in and spread
        // out over eight ticks.
        switch (phase) {
            case 0:
            case 1: {
                // Cell 15 is always farthest out, then 14, then 13 nearest the point.
                drawSprite(screenGraphics, effectImageId, 15, x + indicatorTable[index][2] * 25, y + indicatorTable[index][3] * 25, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 14, x + (indicatorTable[index][2] << 4), y + (indicatorTable[index][3] << 4), indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 13, x + indicatorTable[index][2] * 5, y + indicatorTable[index][3] * 5, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 2:
            case 3: {
                drawSprite(screenGraphics, effectImageId, 15, x + indicatorTable[index][2] * 15, y + indicatorTable[index][3] * 15, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 14, x + indicatorTable[index][2] * 10, y + indicatorTable[index][3] * 10, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 13, x + indicatorTable[index][2] * 3, y + indicatorTable[index][3] * 3, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 4:
            case 5: {
                drawSprite(screenGraphics, effectImageId, 15, x + (indicatorTable[index][2] << 3), y + (indicatorTable[index][3] << 3), indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 14, x + indicatorTable[index][2] * 5, y + indicatorTable[index][3] * 5, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 13, x + indicatorTable[index][2], y + indicatorTable[index][3], indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 6:
            case 7: {
                drawSprite(screenGraphics, effectImageId, 15, x + indicatorTable[index][2] * 15, y + indicatorTable[index][3] * 15, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 14, x + indicatorTable[index][2] * 10, y + indicatorTable[index][3] * 10, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(screenGraphics, effectImageId, 13, x + indicatorTable[index][2] * 3, y + indicatorTable[index][3] * 3, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
        }
    }

    private void drawPointer(int offset, int x, int y) {
        // Alternates every two ticks of sceneState[16]: icon cell 50 with cell offset + 30 drawn 8
        // px above it, or cell 51 with cell offset + 40 drawn 6 px above it. offset picks the icon
        // pair; callers pass 0, 3, 5 and 9.
        if (sceneState[16] % 4 < 2) {
            drawSprite(screenGraphics, iconImageId, 35 + 15, x, y, 33, 0);
            drawSprite(screenGraphics, iconImageId, offset + 30, x, y - 8, 33, 0);
        } else {
            drawSprite(screenGraphics, iconImageId, 35 + 16, x, y, 33, 0);
            drawSprite(screenGraphics, iconImageId, offset + 40, x, y - 6, 33, 0);
        }
    }

    private void drawHealthBars() {
        // Enemy bars show only while sceneState[0] is 0.
        if (sceneState[0] != 0) {
            return;
        }

        // Both values are indexes into gameLogic.enemies; a negative or out-of-range value hides
        // that bar.
        int hitEnemyIndex  = gameLogic.lastHitEnemy;
        int targetEnemyIndex = gameLogic.targetIndex;
        int dstX;
        int hpWidth;

        // === Small hitEnemy health bar ===
        if (hitEnemyIndex >= 0 && hitEnemyIndex < gameLogic.enemies.size()) {
            // Frame
            screenGraphics.setColor(0);
            // A black 57x11 frame with a 55x9 inner track.
            screenGraphics.fillRect(180, 60, 57, 11);
            screenGraphics.setColor(9466995);
            screenGraphics.fillRect(181, 61, 55, 9);

            // HP bar
            Boss hitEnemy = (Boss) gameLogic.enemies.elementAt(hitEnemyIndex);
            // Multiplying before dividing keeps integer precision. Width is right-aligned in the
            // 55 px interior: hitPoints 30 of 60 gives 27 px starting at x 209 and ending at 236, the
            // interior's right edge. maxHitPoints must be non-zero, and hitPoints above maxHitPoints is not clamped.
            hpWidth = hitEnemy.hitPoints * 55 / hitEnemy.maxHitPoints;
            // Negative HP is clamped to an empty bar.
            if (hpWidth < 0) hpWidth = 0;
            dstX = 180 + (56 - hpWidth);
            screenGraphics.setColor(16711680);
            // A red fill right-aligned in the track. The enemy's name is right-aligned at x 178, y
            // 78, below the bar. Elements of enemies are cast to Boss without a check.
            screenGraphics.fillRect(dstX, 61, hpWidth, 9);

            // Name
            drawOutlinedText(whiteBlackColors, GameData.characterNames[hitEnemy.characterId], 178, 78, 40);
        }

        // === Wide health bar at the bottom ===
        if (targetEnemyIndex >= 0 && targetEnemyIndex < gameLogic.enemies.size()) {
            // Frame
            screenGraphics.setColor(0);
            // The same frame and track, 225x11 and 223x9, along the bottom.
            screenGraphics.fillRect(8, 197, 225, 11);
            screenGraphics.setColor(9466995);
            screenGraphics.fillRect(9, 198, 223, 9);

            // HP bar
            Boss targetEnemy = (Boss) gameLogic.enemies.elementAt(targetEnemyIndex);
            hpWidth = targetEnemy.hitPoints * 223 / targetEnemy.maxHitPoints;
            if (hpWidth < 0) hpWidth = 0;
            dstX = 8 + (224 - hpWidth);
            screenGraphics.setColor(16711680);
            screenGraphics.fillRect(dstX, 198, hpWidth, 9);

            // Name
            drawOutlinedText(whiteBlackColors, GameData.characterNames[targetEnemy.characterId], 8, 198, 36);
        }
    }

    private void drawBottomPanel() {
        for (int i = 0; i < 31; i++)
            drawSprite(screenGraphics, menuImageId, 29, 12 + i * 10, canvasHeight - 62, 20, 0);
        screenGraphics.setColor(10183780);
        screenGraphics.drawRect(12, canvasHeight - 62, 310, 60);
        for (int i = 0; i < 31; i++)
            drawSprite(screenGraphics, menuImageId, 29, 7 + i * 10, canvasHeight - 65, 20, 0);
        screenGraphics.setColor(13409693);
        screenGraphics.drawRect(7, canvasHeight - 65, 310, 60);

        int dialogIndex = sceneState[22];
        int lineIndex = sceneState[23];
        int charCount;
        // sceneState[24] is the count of characters typed so far. Once it reaches the line length,
        // only the panel frame is drawn. Speaker records are 3 per line: offset 0 is the name
        // index and offset 1 is the portrait image index.
        if ((charCount = sceneState[24]) < GameData.npcDialogs[dialogIndex][lineIndex].length) {
            screenGraphics.drawImage(faceImages[GameData.dialogSpeakers[dialogIndex][lineIndex * 3 + 1]], 0, canvasHeight - 8, 36);
            drawOutlinedText(blackWhiteColors, new StringBuffer().append(GameData.characterNames[GameData.dialogSpeakers[dialogIndex][lineIndex * 3]]).append(":").toString(), 10 + 60, 200, 36);
            textRenderer.drawTextLines(screenGraphics, GameData.npcDialogs[dialogIndex][lineIndex], 10 + 65, 200, charCount, 1, 16777215);
            drawPointer(5, canvasWidth - 10, canvasHeight);
        }
    }



   private void drawEquipPanel(int originX, int originY, PathMover item, Navigator view) {
      this.drawSprite(this.screenGraphics, this.panelImageId, 0, 0, 0, 20, 0);
      this.drawSprite(this.screenGraphics, this.panelImageId, 1, 0, 36, 36, 0);
      this.drawSprite(this.screenGraphics, this.panelImageId, 3, 46, 13, 36, 0);
      this.drawSprite(this.screenGraphics, this.panelImageId, 4, 46, 32, 36, 0);
      this.drawProgressBar(46, 13, 114, 11399584, this.gameLogic.player.hitPoints, this.gameLogic.player.maxHitPoints);
      this.drawProgressBar(46, 32, 114, 16306248, this.gameLogic.player.currentStamina, this.gameLogic.player.maxStamina);
      if(this.badgeImage != null) {
         this.drawBadge(197, 15);
         // Weapon name shows only when heldWeapon is positive.
         if(this.gameLogic.player.heldWeapon > 0) {
            this.drawWeaponName(this.gameLogic.player.heldWeapon, 205, 45, 33);
         }
      }

      if(this.gameLogic.player.hitPoints < 0) {
         this.gameLogic.player.hitPoints = 0;
      }

      this.drawNumber(this.gameLogic.player.hitPoints, 161, 13, 40, 0);
      this.drawNumber(this.gameLogic.player.currentStamina, 161, 32, 40, 0);
      // Pointers appear only while sceneState[0] is zero and an NPC is near.
      if(this.sceneState[0] == 0 && this.gameLogic.nearNpc >= 0) {
         if(this.gameLogic.nearNpc == 1) {
            this.drawPointer(3, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
         } else {
            this.drawPointer(5, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
         }
      }

      if(this.sceneState[0] == 0 && this.gameLogic.player.formId != 7) {
         // heights of the info strip as it slides in and out
         int[] heights = new int[]{0, 10, 20, 30, 40, 50};
         int weaponId;
         // The strip grows one step per frame while touchedWeapon is positive and shrinks otherwise,
         // clamped to 0..5, so it slides from 0 to 50 pixels over five frames.
         if((weaponId = this.gameLogic.touchedWeapon) > 0) {
            ++this.infoStripStep;
            if(this.infoStripStep > heights.length - 1) {
               this.infoStripStep = ( byte )(heights.length - 1);
            }
         } else {
            --this.infoStripStep;
            if(this.infoStripStep < 0) {
               this.infoStripStep = 0;
            }
         }

         if(this.gameLogic.nearNpc >= 0 && this.gameLogic.npcs[this.gameLogic.nearNpc].roleId == 2) {
            if(this.gameLogic.npcs[this.gameLogic.nearNpc].roleId == 2) {
               this.drawPointer(3, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
            } else {
               this.drawPointer(9, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
            }
         } else if(this.gameLogic.nearNpc >= 0) {
            this.drawPointer(5, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
         } else if(weaponId > 0) {
            this.drawPointer(9, this.gameLogic.player.x + view.getX(), this.gameLogic.player.y + view.getY() - 70);
         }

         this.drawBorder(0, this.canvasHeight - heights[this.infoStripStep] - 1, this.canvasWidth - 1, heights[this.infoStripStep]);
         this.screenGraphics.setClip(0, this.canvasHeight - heights[this.infoStripStep] - 1, this.canvasWidth - 1, heights[this.infoStripStep]);
         this.screenGraphics.setColor(16777215);
         StringBuffer info = new StringBuffer();
         if(item != null && item.weaponValues != null) {
            // weaponRecords holds four ints per weapon; the gain is the item's attack minus entry
            // 1, so 30 against 22 shows "(+8)".
            int attackGain = item.weaponValues[0] - this.gameLogic.weaponRecords[(item.pickupId << 2) + 1];
            // A zero first entry marks the slot as having no weapon yet, so the new-weapon tag
            // is shown instead of a gain.
            if(this.gameLogic.weaponRecords[item.pickupId << 2] == 0) {
               this.drawWeaponName(weaponId, 5, this.canvasHeight - 25, 36);
               this.screenGraphics.setColor(16777215);
               // The tag's x grows by GameData.glyphWidth for each character of the name.
               this.screenGraphics.drawString("(新武器)", 10 + GameData.weaponNameTable[weaponId].length() * GameData.glyphWidth, this.canvasHeight - 25, 36);
            } else if(attackGain > 0 && this.gameLogic.weaponRecords[(item.pickupId << 2) + 1] > 0) {
               this.screenGraphics.setColor(16777215);
               String label = "(更好的)";
               this.screenGraphics.drawString(label, 5, this.canvasHeight - 25, 36);
               this.drawWeaponName(weaponId, 10 + label.length() * GameData.glyphWidth, this.canvasHeight - 25, 36);
            } else {
               this.drawWeaponName(weaponId, 5, this.canvasHeight - 25, 36);
            }

            this.screenGraphics.setColor(16777215);
            info.append("攻击:");
            info.append(item.weaponValues[0]);
            if(attackGain > 0 && this.gameLogic.weaponRecords[(item.pickupId << 2) + 1] > 0) {
               info.append("(+" + attackGain + ")");
            }

            info.append("  防御:");
            info.append(item.weaponValues[1]);
            info.append("  暴击:");
            info.append(item.weaponValues[2] + "%");
         }

         this.screenGraphics.drawString(info.toString(), 5, this.canvasHeight - 5, 36);
         this.screenGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      }

   }

   private void drawBadge(int x, int y) {
      this.drawSprite(this.screenGraphics, this.weaponImageId, this.gameLogic.player.heldWeapon, x, y, 3, 0);
   }

   public final void createFrameImage(int cell) {
      int index = cell;
      byte sheet = this.weaponImageId;
      // Copies one cell out of the weaponImageId sheet; a non-null badgeImage is what enables the
      // badge and weapon in the panel.
      this.badgeImage = Image.createImage(this.spriteSheets[sheet], GameData.spriteCells[sheet][index][0], GameData.spriteCells[sheet][index][1], GameData.spriteCells[sheet][index][2], GameData.spriteCells[sheet][index][3], 0);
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
            width += this.drawSprite(this.screenGraphics, this.iconImageId, digits.charAt(k) + charOffsets[style], x + width, y, anchor, 0);
         }

         return;
      case 24:
      case 40:
         for(int k = last; k >= 0; --k) {
            width += this.drawSprite(this.screenGraphics, this.iconImageId, digits.charAt(k) + charOffsets[style], x - width, y, anchor, 0);
         }

         return;
      case 33:
         int half = last >> 1;
         for(int k = 0; k <= last; ++k) {
            this.drawSprite(this.screenGraphics, this.iconImageId, digits.charAt(k - half) + charOffsets[style], x - (k + 1), y, anchor, 0);
         }

      default:
      }
   }

   private void drawProgressBar(int x, int y, int width, int color, int value, int max) {
      this.screenGraphics.setColor(0);
      this.screenGraphics.drawRect(x, y, 114, 4);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.fillRect(x + 1, y + 1, 113, 3);
      this.screenGraphics.setColor(color);
      this.screenGraphics.fillRect(x + 1, y + 1, value * 113 / max, 3);
   }

   // each entry takes seven shorts: set, frame, x, y, transform index, unused, width
   private void drawSpriteList(short[] entries, int dx, int dy, Graphics g, int clipRight) {
      // While sceneState[13] is positive the whole list is skipped.
      if(this.sceneState[13] <= 0) {
         for(int k = 0; k < entries.length; k += 7) {
            int left = entries[k + 2] + dx;
            int right = left + entries[k + 6];
            if(right >= 0 && left <= clipRight) {
               // layerTransforms turns the stored index 0 to 3 into the Sprite transforms none,
               // mirror, rot180 and mirror-rot180.
               this.drawRegionSprite(g, entries[k], entries[k + 1], left, entries[k + 3] + dy, 20, this.layerTransforms[entries[k + 4]]);
               ++this.sceneryDrawCount;
            }
         }

      }
   }

   private void drawUnit(PathActor actor, int dx, int dy, Graphics g) {
      int[] path = actor.getPathInfo(dx, dy);
      // With cheatMode set, the attack and hurt bounds are outlined in red and green.
      if(this.gameLogic.cheatMode) {
         int[] box = actor.getAttackBounds();
         int[] hit = actor.getHurtBounds();
         this.screenGraphics.setColor(16711680);
         this.screenGraphics.drawRect(box[0] + dx, box[1] + dy, box[2] - box[0], box[3] - box[1]);
         this.screenGraphics.setColor(1489920);
         this.screenGraphics.drawRect(hit[0] + dx, hit[1] + dy, hit[2] - hit[0], hit[3] - hit[1]);
         this.screenGraphics.setColor(16711680);
      }

      for(this.partIndex = path[1]; this.partIndex < path[2]; this.partIndex += 5) {
         this.partTransform = this.facingTransforms[path[5]][GameData.frameParts[path[0]][this.partIndex + 4]];
         this.drawSprite(g, GameData.frameParts[path[0]][this.partIndex],
               GameData.frameParts[path[0]][this.partIndex + 1],
               path[3] - GameData.frameParts[path[0]][this.partIndex + 2] * this.anchorTable[path[5]][2],
               path[4] + GameData.frameParts[path[0]][this.partIndex + 3],
               this.anchorTable[path[5]][1], this.partTransform);
         ++this.partDrawCount;
      }

      // The actorType value decides the actor's class: 7 is cast to Boss and Sprite, 6 to Pacman.
      if(actor.actorType == 7 && this.gameLogic.cheatMode) {
         this.screenGraphics.setColor(16711680);
         this.screenGraphics.drawString("" + ((Boss)actor).statsRow + "--" + ((Boss)actor).hitPoints + "/" + ((Boss)actor).maxHitPoints + "(" + ((Boss)actor).power + ":" + ((Boss)actor).defense + ")", ((Boss)actor).x + dx, ((Boss)actor).y + dy, 33);
      }

      if(actor.actorType == 7 && (((Sprite)actor).currentAction == 9 || ((Sprite)actor).currentAction == 8)) {
         this.drawPointer(5, ((Sprite)actor).x + dx, ((Sprite)actor).y + dy - 30);
      } else if(actor.actorType == 6) {
         byte role = ((Pacman)actor).roleId;
         int labelX = ((Pacman)actor).x;
         int labelY = ((Pacman)actor).y;
         int nameIndex = ((Pacman)actor).labelIndex;
         this.screenGraphics.setColor(0);
         String[] titles = new String[]{"<师父>", "<更换武器>", "", "", "<商店>", "<任务>", "<声望>", "", "<格斗大赛>", ""};
         if(role == 0 && this.gameLogic.counters[2] == 0) {
            return;
         }
         // Labels need screenState at 5, and role must index titles, so it stays within 0..9.
         if(role != 2 && this.gameLogic.screenState == 5) {
            this.drawOutlinedText(new int[]{31614, 12451838}, GameData.characterNames[nameIndex] + titles[role], labelX + dx, labelY + dy - 55, 33);
         }
      }

   }

   private void drawRegionSprite(Graphics g, int set, int frame, int x, int y, int anchor, int transform) {
      g.drawRegion(this.imageGroups[set][frame], 0, 0,
            this.imageGroups[set][frame].getWidth(),
            this.imageGroups[set][frame].getHeight(), transform, x, y, anchor);
      ++this.spriteDrawCount;
   }

   // returns the width of the drawn cell
   private int drawSprite(Graphics g, int sheet, int cell, int x, int y, int anchor, int transform) {
      try {
         g.drawRegion(this.spriteSheets[sheet], GameData.spriteCells[sheet][cell][0], GameData.spriteCells[sheet][cell][1], GameData.spriteCells[sheet][cell][2], GameData.spriteCells[sheet][cell][3], transform, x, y, anchor);
         ++this.spriteDrawCount;
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("g_id = " + sheet);
         System.out.println("s_id = " + cell);
      }

      return GameData.spriteCells[sheet][cell][2];
   }

   public final void drawBackground() {
      this.clearScreen(0);

      for(int column = 0; column < 32; ++column) {
         this.drawSprite(this.screenGraphics, this.menuImageId, 1, 0 + column * 10, -15, 20, 0);
         this.drawSprite(this.screenGraphics, this.menuImageId, 0, 0 + column * 10, this.canvasCenterY - 15, 20, 0);
      }

      if(++this.backgroundScrollX >= this.canvasWidth) {
         this.backgroundScrollX = 0;
      }

      this.drawSprite(this.screenGraphics, this.menuImageId, 23, 0 - this.backgroundScrollX, 16, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 24, this.canvasCenterX - this.backgroundScrollX, 15, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 23, this.canvasWidth - this.backgroundScrollX, 16, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 24, this.canvasWidth + this.canvasCenterX - this.backgroundScrollX, 15, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 25, 0 + this.backgroundScrollX, this.canvasCenterY + 1, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 26, this.canvasCenterX + this.backgroundScrollX, this.canvasCenterY, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 25, -this.canvasWidth + this.backgroundScrollX, this.canvasCenterY + 1, 20, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 26, -this.canvasWidth + this.canvasCenterX + this.backgroundScrollX, this.canvasCenterY, 20, 0);
   }

   public final void drawFooterButtons(boolean showLeft, int leftIcon, boolean rightEnabled, int rightIcon) {

      for(int column = 0; column < 6; ++column) {
         this.drawSprite(this.screenGraphics, this.menuImageId, 2, 0 + column * 60, this.canvasHeight, 36, 0);
      }

      // two cells per soft-key caption
      byte[][] captions = new byte[][]{{20, 21}, {22, 23}, {24, 25}, {26, 27}, {28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 23}, {42, 43}};
      // During quitPrompt only the two fixed captions are drawn and the frames are left out.
      if(this.gameLogic.quitPrompt) {
         this.drawSprite(this.screenGraphics, 73, 92, 27, this.canvasHeight - 7, 40, 0);
         this.drawSprite(this.screenGraphics, 73, 93, this.canvasWidth - 27, this.canvasHeight - 7, 36, 0);
         return;
      }

      if(showLeft) {
         this.drawSprite(this.screenGraphics, this.menuImageId, 3, 2, this.canvasHeight - 4, 36, 0);
         if(leftIcon >= 0) {
            this.drawSprite(this.screenGraphics, this.effectImageId, captions[leftIcon][0], 27, this.canvasHeight - 7, 40, 0);
            this.drawSprite(this.screenGraphics, this.effectImageId, captions[leftIcon][1], 32, this.canvasHeight - 7, 36, 0);
         }
      }

      this.drawSprite(this.screenGraphics, this.menuImageId, 3, this.canvasWidth - 2, this.canvasHeight - 4, 40, 0);
      if(rightIcon >= 0) {
         this.drawSprite(this.screenGraphics, this.effectImageId, captions[rightIcon][0], this.canvasWidth - 32, this.canvasHeight - 7, 40, 0);
         this.drawSprite(this.screenGraphics, this.effectImageId, captions[rightIcon][1], this.canvasWidth - 27, this.canvasHeight - 7, 36, 0);
      }
   }

   private void clearScreen(int mode) {
      this.screenGraphics.setColor(0);
      this.screenGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
   }

   // .znn layout: cell count, four shorts per cell (x, y, width, height), then image size and image bytes
   public final void loadSpriteData(int id, int palette) {
      if(id <= 0) {
         return;
      }
      try {
         InputStream in = this.getClass().getResourceAsStream("/pic/" + id + ".znn");
         byte[] header = new byte[4];
         in.read(header);
         int cellCount = new DataInputStream(new ByteArrayInputStream(header)).readInt();
         byte[] cellBytes = new byte[cellCount * 2 << 2];
         in.read(cellBytes);
         DataInputStream cells = new DataInputStream(new ByteArrayInputStream(cellBytes));
         GameData.spriteCells[id] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spriteCells[id][row].length; ++col) {
               GameData.spriteCells[id][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         if(palette > 0) {
            this.spriteSheets[id] = this.createColoredImage(id, palette, imageBytes);
            return;
         }
         this.spriteSheets[id] = Image.createImage(imageBytes, 0, imageSize);
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("切图部分");
      }
   }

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
         GameData.spriteCells[slot] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spriteCells[slot][row].length; ++col) {
               GameData.spriteCells[slot][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         this.spriteSheets[slot] = Image.createImage(imageBytes, 0, imageSize);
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
         GameData.spriteCells[id] = new short[cellCount][4];
         for(int row = 0; row < cellCount; ++row) {
            for(int col = 0; col < GameData.spriteCells[id][row].length; ++col) {
               GameData.spriteCells[id][row][col] = cells.readShort();
            }
         }

         byte[] sizeBytes = new byte[4];
         in.read(sizeBytes);
         int imageSize = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         byte[] imageBytes = new byte[imageSize];
         in.read(imageBytes);
         this.spriteSheets[id] = Image.createImage(imageBytes, 0, imageSize);
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("切图部分");
      }
   }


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
            imageGroups[index] = new Image[count];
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
            for (int i = 0; i < sizes.length; i++) {
                imageGroups[index][i] = Image.createImage(data, offset, sizes[i]);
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

    public static void collectGarbage() {
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    /**
     * Type 0 clears both the cell table entry and the image slot, type 1 an image set, and type 2
     * a face image. Any other type only collects garbage. A negative index does nothing.
     */
    public final void releaseImages(int index, int type) {
        if (index < 0) {
            return;
        }
        if (type == 0) {
            GameData.spriteCells[index] = null;
            spriteSheets[index] = null;
        } else if (type == 1) {
            imageGroups[index] = null;
        } else if (type == 2) {
            faceImages[index] = null;
        }
        collectGarbage();
    }

    public final void setSceneState(int[] animFrames) {
        this.sceneState = animFrames;
    }

    public final void drawSoundPrompt() {
        clearScreen(0);
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString("是否开启声音?", canvasCenterX, 110, 33);
        screenGraphics.drawString("是", 0, canvasHeight, 36);
        screenGraphics.drawString("否", canvasWidth, canvasHeight, 40);
    }

    public final void exitGame() {
        stopRun = true;
    }

    public final void drawVolumeSettings() {
        drawBackground();
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawString("声音:", 90, 120, 40);
        for (int level = 1; level <= 5; level++) {
            screenGraphics.setColor(0x47543b);
            screenGraphics.drawRect(90 + (level * 15), 134 - (level << 2) - 30, 8, 11 + (level << 2));
            if (level <= gameLogic.volumeLevel) {
                screenGraphics.setColor(0xffffff);
                screenGraphics.fillRect(91 + (level * 15), 135 - (level << 2) - 30, 7, 10 + (level << 2));
            }
        }
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawString("按左右键可以调整声音大小", canvasCenterX, 195, 33);
        drawFooterButtons(false, 0, true, 6);
    }

    public final void drawAboutScreen() {
        drawBackground();
        if (aboutImage == null) {
            try {
                aboutImage = Image.createImage("/pic/100.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        screenGraphics.drawImage(aboutImage, canvasCenterX, 12, 17);
        String[] lines = new String[]{
                "拳霸天下2-功夫之王",
                "发行商：远山互娱",
                "开发商：星辰游戏",
                "客服电话：",
                "010-00000000",
                "客服EMAIL:",
                "service@mail.example"
        };
        screenGraphics.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(new int[]{0, 0xffffff}, lines[i], canvasCenterX, 30 + (i * 25));
        }
        drawFooterButtons(false, -1, true, 6);
    }

    private void drawOutlinedText(int[] colors, String text, int x, int y) {
        screenGraphics.setColor(colors[0]);
        screenGraphics.drawString(text, x - 1, y, 17);
        screenGraphics.drawString(text, x + 1, y, 17);
        screenGraphics.drawString(text, x, y - 1, 17);
        screenGraphics.drawString(text, x, y + 1, 17);
        screenGraphics.setColor(colors[1]);
        screenGraphics.drawString(text, x, y, 17);
    }


    public final void drawHelpPage(int page) {
        String[] titles = new String[]{"游戏介绍 (1/2)", "游戏控制 (2/2)"};
        String[] texts = new String[]{"    游戏讲述的是一个英雄的成长历程。巧遇宗师习神技，除暴安良护忠义。二十多种武器及其风格各异的爽快必杀，华丽强大的武术绝技，酷炫的摩托，成就与黑拳奖励，令您游戏乐趣无穷，挑战无限。", " 2 4 6 8键：移动 | 5键：攻击，终结技 | 7键：武器必杀技 | 3键：上/下车 | 9键：拾取/放置 | *键：使用生命恢复道具 | #键：使用体力恢复道具 | 0键：地图"};
        drawBackground();
        drawDoubleColorText(new int[]{0xffffff, 0xffffff}, titles[page], this.canvasCenterX, 15, 17);
        ResourceLoader.drawTextRows(screenGraphics, texts[page], 10, 60, this.canvasWidth - 20, 0xffffff);
        this.drawArrowButton(2, this.canvasCenterX - 70, 25);
        this.drawArrowButton(1, this.canvasCenterX + 70, 25);
        this.drawFooterButtons(false, -1, true, 6);
    }

    public final void drawPushPage(int page) {
        if (this.splashImage != null || this.logoImage != null) {
            this.splashImage = null;
            this.logoImage = null;
        }

        if (this.pushImage == null) {
            try {
                this.pushImage = Image.createImage("/push/qqm.png");
            } catch (Exception e) {
            }
        }

        if (this.aboutImage != null) {
            this.aboutImage = null;
        }
        clearScreen(0);
        this.drawRegionSprite(this.screenGraphics, 0, 0, 0, 0, 20, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 1, this.canvasCenterX, this.canvasHeight, 33, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 11, 44, this.canvasHeight - 13, 36, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 6, 49, 127, 20, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 7, 100, 131, 20, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 8, 125, 145, 20, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 9, 166, 126, 20, 0);
        this.drawRegionSprite(this.screenGraphics, 0, 10, this.canvasWidth - 41, 132, 24, 0);
        this.drawArrowButton(2, this.canvasCenterX - 70, 211);
        this.screenGraphics.drawImage(this.backImage, 230, 188, 20);
        // Page 2 shows an image instead of a label row. Pages after it use group page - 1, so page
        // 3 draws group 2 and pages 0 and 1 draw groups 0 and 1.
        if (page == 2) {
            this.screenGraphics.drawImage(this.pushImage, this.canvasCenterX, 220, 33);
        } else {
            if (page > 2) {
                this.drawLabelRow(this.canvasCenterX + 3, 220, page - 1, false);
            } else {
                this.drawLabelRow(this.canvasCenterX + 3, 220, page, false);
            }

        }
        this.drawArrowButton(1, this.canvasCenterX + 70, 211);
        this.promoTabImages = null;
        this.promoGameImages = null;
        if (this.pushBlinkImages == null) {
            this.pushBlinkImages = new Image[2];

            try {
                this.pushBlinkImages[0] = Image.createImage("/push/this1.png");
                this.pushBlinkImages[1] = Image.createImage("/push/this2.png");
            } catch (Exception e) {
                System.out.println("pic is error");
            }
        }

        if (this.gameLogic.tickCount / 2 % 2 == 0) {
            this.screenGraphics.drawImage(this.pushBlinkImages[0], this.canvasWidth, this.canvasHeight - 2, 40);
        } else {
            this.screenGraphics.drawImage(this.pushBlinkImages[1], this.canvasWidth, this.canvasHeight - 2, 40);
        }

    }

    private void drawLabelRow(int x, int y, int group, boolean highlight) {
        int totalWidth = 0;
        for (int i = 0; i < frameSequences[group].length; i++) {
            byte sprite = frameSequences[group][i];
            totalWidth += GameData.spriteCells[this.labelImageId][sprite][2] + 7;
        }

        int drawX = x - (totalWidth >> 1) + 12;
        if (highlight) {
            for (int i = 0; i < frameSequences[group].length; i++) {
                drawSprite(this.screenGraphics, this.labelImageId, frameSequences[group][i], drawX, y, 33, 0);
                drawX += GameData.spriteCells[this.labelImageId][frameSequences[group][i]][2] + 7;
            }
        } else {
            for (int i = 0; i < frameSequences[group].length; i++) {
                drawSprite(this.screenGraphics, this.labelImageId, frameSequences[group][i], drawX, y, 33, 0);
                drawX += GameData.spriteCells[this.labelImageId][frameSequences[group][i]][2] + 7;
            }
        }
    }

    private void drawArrowButton(int type, int x, int y) {
        int index = 0;
        // Counter 16 cycles through 8 steps: steps 0-3 shift the arrow 2 px and steps 4-7 don't,
        // which makes it bob. sceneState must have at least 17 entries.
        if (this.sceneState[16] % 8 > 3) {
            index = 1;
        }

        int[] offsets = new int[]{2, 0};
        switch (type) {
            case 1:
                drawSprite(this.screenGraphics, this.menuImageId, 18, x - offsets[index], y, 10, 5);
                break;
            case 2:
                drawSprite(this.screenGraphics, this.menuImageId, 19, x + offsets[index], y, 6, 7);
                break;
            case 3:
                drawSprite(this.screenGraphics, this.menuImageId, 18, x, y + offsets[index], 33, 0);
                break;
            case 4:
                drawSprite(this.screenGraphics, this.menuImageId, 19, x, y - offsets[index], 33, 0);
                break;
        }
    }

    private void drawPanel(int x, int y, int width, int height, int type) {
        int paddedHeight;
        int row;
        int offset;
        if (type == 0) {
            ResourceLoader.fillColorRect(this.screenGraphics, x, y, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.screenGraphics, x, y + height, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + height - 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.screenGraphics, x, y + 1, 1, height - 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + 2, 1, height - 3, 1436787619);
            ResourceLoader.fillColorRect(this.screenGraphics, x + width - 1, y + 1, 1, height - 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + width - 2, y + 2, 1, height - 3, 1436787619);
            paddedHeight = height - 4;

            for (row = 0; row < paddedHeight; ++row) {
                ResourceLoader.fillColorRect(this.screenGraphics, x + 2, y + 2 + row, width - 4, 1, 1426063360);
            }

        } else {
            ResourceLoader.fillColorRect(this.screenGraphics, x, y, width, 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + 1, width - 2, 1, 1436787619);
            ResourceLoader.fillColorRect(this.screenGraphics, x, y + height - 1, width - 96, 1, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + height - 2, width - 96 - 1, 1, 1436787619);
            drawSprite(this.screenGraphics, this.markImageId, 0, x + width, y + height, 40, 0);
            ResourceLoader.fillColorRect(this.screenGraphics, x, y + 1, 1, height - 2, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + 1, y + 2, 1, height - 4, 1436787619);
            ResourceLoader.fillColorRect(this.screenGraphics, x + width - 1, y + 1, 1, height - 1 - 47, 1426063360);
            ResourceLoader.fillColorRect(this.screenGraphics, x + width - 2, y + 2, 1, height - 2 - 47, 1436787619);
            paddedHeight = height - 47 - 2;

            for (row = 0; row < paddedHeight; ++row) {
                ResourceLoader.fillColorRect(this.screenGraphics, x + 2, y + 2 + row, width - 4, 1, 1509949440);
            }

            for (row = 0; row < 45; ++row) {
                offset = paddedHeight + row;
                ResourceLoader.fillColorRect(this.screenGraphics, x + 2, y + 2 + offset, width - 2 - 96, 1, 1509949440);
            }

        }
    }

    private void drawRowBar(int x, int y, int count, boolean withCap) {
        int[] frames;
        int i;
        if (withCap) {
            frames = new int[]{3, 3, 7, 7, 11, 11, 7, 7};
            this.drawSprite(this.screenGraphics, this.markImageId, frames[this.sceneState[16] % frames.length], x + (count << 5), y + 3, 36, 0);
            this.drawSprite(this.screenGraphics, this.markImageId, frames[this.sceneState[16] % frames.length], x, y + 3, 40, 2);

            for (i = 0; i < count; ++i) {
                this.drawSprite(this.screenGraphics, this.markImageId, 6, x + (i << 5), y + 3, 36, 0);
            }
        }

        this.drawSprite(this.screenGraphics, this.markImageId, 4, x + (count << 5), y, 36, 0);

        for (i = 0; i < count; ++i) {
            this.drawSprite(this.screenGraphics, this.menuImageId, 17, x + (i << 5), y, 36, 0);
        }

        this.drawSprite(this.screenGraphics, this.markImageId, 4, x, y, 40, 2);
    }

    private void drawFrameBox(int x, int y, int width, int height) {
        this.screenGraphics.setColor(8652800);
        this.screenGraphics.fillRect(x, y, width, height);
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        this.screenGraphics.setColor(16580648);
        this.screenGraphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        this.screenGraphics.setColor(5985359);
        this.screenGraphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    }

    private void drawBorder(int x, int y, int width, int height) {
        for (int row = 0; row < height; ++row) {
            ResourceLoader.fillColorRect(this.screenGraphics, x, y + row, width, 1, -1438827203);
        }

        this.screenGraphics.setColor(0);
        this.screenGraphics.drawRect(x, y, width, height);
        this.screenGraphics.setColor(12031895);
        this.screenGraphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        this.screenGraphics.setColor(16721189);
        this.screenGraphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    public final void drawCharacterMenu(int selected, Enemy player) {
        this.drawBackground();
        this.drawArrowButton(3, 50, 13);
        this.drawArrowButton(4, 50, 210);

        // Rows are 35 px apart. Every row is drawn plain first, then the selected row is drawn
        // again with caps and its labels shifted 6 px right.
        for (int row = 0; row < 5; ++row) {
            this.drawRowBar(22, 51 + row * 35, 2, false);
            this.drawLabelRow(57, 48 + row * 35, row + 6, false);
            if (selected == row) {
                this.drawRowBar(22, 51 + row * 35, 2, true);
                this.drawLabelRow(63, 48 + row * 35, row + 6, true);
            } else {
                for (int line = 0; line < 25; line++) {
                    ResourceLoader.fillColorRect(this.screenGraphics, 13, line + 23 + row * 35, 72, 1, 0x65000000);
                }
            }
        }

        this.drawPanel(108, 10, 210, 80, 0);
        this.drawSprite(this.screenGraphics, this.labelImageId, 26, this.canvasCenterX + 58, 30, 40, 0);
        this.drawSprite(this.screenGraphics, this.labelImageId, 67, this.canvasCenterX + 58, 30, 36, 0);
        int baseY = 50;
        int[] labelGroups = new int[]{30, 31, 32, 25, 26, 27};
        int[] values = new int[]{player.maxHitPoints, player.maxStamina, this.gameLogic.stats[4], player.power, player.defense, player.critChance};
        int labelX = 120;
        int valueX = 155;

        for (int i = 0; i < labelGroups.length; ++i) {
            int line = i;
            if (i > 2) {
                labelX = 220;
                valueX = 270;
                line = i - 3;
            }

            for (int j = 0; j < frameSequences[labelGroups[i]].length; ++j) {
                this.drawSprite(this.screenGraphics, this.labelImageId, frameSequences[labelGroups[i]][j], labelX + j * 18, baseY + line * 17, 33, 0);
            }

            this.drawNumber(values[i], valueX, baseY + line * 17, 36, 1);
        }

        this.drawSprite(this.screenGraphics, this.menuImageId, 22, 110, 120, 36, 0);
        this.screenGraphics.setColor(2560006);
        this.screenGraphics.fillRect(128, 116, 190, 4);
        this.screenGraphics.setColor(14872492);
        this.screenGraphics.fillRect(128, 117, 188, 1);
        this.screenGraphics.setColor(13147724);
        this.screenGraphics.fillRect(128, 118, 188, 1);
        this.drawNumber(this.gameLogic.stats[13], 135, 115, 36, 2);
        this.drawPanel(108, 122, 210, 80, 1);
        this.textRenderer.drawTextLines(this.screenGraphics, this.textRenderer.splitText(GameData.chapterTexts[this.gameLogic.counters[9]], 200), 112, 130, 0, 4, 0xffffff);
        this.drawFooterButtons(true, 7, true, 6);
    }

    /**
     * y is used as the bottom edge of the bar, not its top, and type is never read.
     */
    private void drawMoneyBar(int type, int y) {
        this.drawSprite(this.screenGraphics, this.menuImageId, 22, 96, y, 36, 0);
        this.screenGraphics.setColor(2560006);
        this.screenGraphics.fillRect(114, y - 4, 110, 4);
        this.screenGraphics.setColor(14872492);
        this.screenGraphics.fillRect(114, y - 3, 109, 1);
        this.screenGraphics.setColor(13147724);
        this.screenGraphics.fillRect(114, y - 2, 109, 1);
        this.drawNumber(this.gameLogic.stats[13], 121, y - 5, 36, 2);
    }


    /**
     * Draws a chain of seven nodes. selected indexes descriptions and points, so it must be 0 to
     * 6. Nodes below unlocked count as open. Each points row holds node x,y; two frameSequences
     * indices for labels; and the label x,y.
     */
    public final void drawSkillMap(byte selected, short unlocked) {
        // 绘制背景、面板和连线
        drawBackground();
        drawPanel(240, 0, 75, 200, 0);
        String[] descriptions = {
            "\u6b66\u529f\u6709\u5c0f\u6210\u8005\u53ef\u6253\u901a\u5929\u67a2\u7a74\u3002",
            "\u6253\u901a\u5929\u7487\u7a74\u9700\u8981\u5f00\u542f5\u4e2a\u5929\u67a2\u7a74\u6c14\u5b54\u3002",
            "\u6253\u901a\u5929\u7391\u7a74\u9700\u8981\u5f00\u542f5\u4e2a\u5929\u7487\u7a74\u6c14\u5b54\u3002",
            "\u6253\u901a\u5929\u6743\u7a74\u9700\u8981\u5f00\u542f6\u4e2a\u5929\u7391\u7a74\u6c14\u5b54\u3002",
            "\u6253\u901a\u7389\u8861\u7a74\u9700\u8981\u5f00\u542f6\u4e2a\u5929\u6743\u7a74\u6c14\u5b54\u3002",
            "\u6253\u901a\u5f00\u9633\u7a74\u9700\u8981\u5f00\u542f8\u4e2a\u7389\u8861\u7a74\u6c14\u5b54\u3002",
            "\u6253\u901a\u6447\u5149\u7a74\u9700\u8981\u5f00\u542f9\u4e2a\u5f00\u9633\u7a74\u6c14\u5b54\u3002"
        };
        short[][] points = {
            {76, 20, 11, 18, 36, 25},
            {130, 20, 12, 19, 175, 25},
            {154, 60, 13, 20, 200, 66},
            {110, 80, 14, 21, 62, 85},
            {100, 115, 15, 22, 60, 125},
            {95, 160, 16, 23, 50, 170},
            {115, 190, 17, 24, 163, 200}
        };

        int i;
        for (i = 1; i < points.length; ++i) {
            if (i < unlocked) {
                screenGraphics.setColor(6337571);
            } else {
                screenGraphics.setColor(4802889);
            }
            screenGraphics.drawLine(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]);
        }

        byte[] iconIds = {16, 17, 19, 18};
        for (i = 0; i < points.length; ++i) {
            if (i == selected && unlocked > 0) {
                drawCursorMarker(points[i][0] + 1, points[i][1], 0);
                drawSprite(screenGraphics, labelImageId, frameSequences[points[i][3]][0], points[i][4], points[i][5], 40, 0);
                drawSprite(screenGraphics, labelImageId, frameSequences[points[i][3]][1], points[i][4], points[i][5], 36, 0);
            }
            if (i < unlocked) {
                drawSprite(screenGraphics, menuImageId, 13, points[i][0], points[i][1], 3, 0);
            } else {
                drawSprite(screenGraphics, menuImageId, 14, points[i][0], points[i][1], 3, 0);
            }
            drawSprite(screenGraphics, labelImageId, frameSequences[points[i][2]][0], points[i][4], points[i][5], 40, 0);
            drawSprite(screenGraphics, labelImageId, frameSequences[points[i][2]][1], points[i][4], points[i][5], 36, 0);
        }

        // 绘制详情和气孔数
        if (selected < gameLogic.counters[1]) {
            ResourceLoader.drawTextRows(screenGraphics, "\u7a74\u9053\u5df2\u5f00\u542f", 243, 10, 70, 0xffffff);
        } else {
            ResourceLoader.drawTextRows(screenGraphics, descriptions[selected], 243, 10, 70, 0xffffff);
        }

        drawFooterButtons(true, 7, true, 6);
        for (i = 0; i < frameSequences[32].length; ++i) {
            drawSprite(screenGraphics, labelImageId, frameSequences[32][i], 140 + i * 18, 230, 40, 0);
        }
        drawNumber(gameLogic.stats[4], 160, 230, 36, 1);
    }

    /**
     * type picks a row of frames (0 or 1). Each frame id appears twice, so the image changes every
     * second tick of sceneState[16]. That counter must be non-negative, or % gives a negative
     * index.
     */
    private void drawCursorMarker(int x, int y, int type) {
        byte[][] frames = {{9, 9, 8, 8, 10, 10}, {1, 1, 2, 2, 5, 5}};
        drawSprite(screenGraphics, markImageId, frames[type][sceneState[16] % frames[type].length], x, y, 3, 0);
    }

    /**
     * nodes is a flat array of 15 shorts per node. Slot 0 is the flags index, 1 and 2 are
     * skillTexts indices, 3 is a branchSprites column (0 to 4), 4 and 5 are x,y, 8 is the cost
     * shown in dialog 1, and 9 and 10 are linked node numbers, negative for none. level must be 0
     * to 6.
     */
    public final void drawTalentTree(byte selectedIndex, byte level, byte[] flags, short[] nodes, byte dialogType) {
        drawBackground();
        drawPanel(240, 0, 75, 200, 0);

        // 绘制等级图标
        short[] iconPairs = {11, 18, 12, 19, 13, 20, 14, 21, 15, 22, 16, 23, 17, 24};
        drawSprite(screenGraphics, labelImageId, frameSequences[iconPairs[level << 1]][0], 30, 25, 40, 0);
        drawSprite(screenGraphics, labelImageId, frameSequences[iconPairs[level << 1]][1], 30, 25, 36, 0);
        drawSprite(screenGraphics, labelImageId, frameSequences[iconPairs[(level << 1) + 1]][0], 30, 25, 40, 0);
        drawSprite(screenGraphics, labelImageId, frameSequences[iconPairs[(level << 1) + 1]][1], 30, 25, 36, 0);

        // 绘制连线
        byte[][] branchSprites = {{11, 10, 8, 1, 0}, {9, 7, 3, 6, 2}};
        int i;
        int j;
        for (i = 0; i < nodes.length; i += 15) {
            for (j = 9; j <= 10; ++j) {
                if (nodes[i + j] >= 0) {
                    byte linked = (byte) nodes[i + j];
                    if (flags[nodes[linked * 15]] == 0) {
                        screenGraphics.setColor(3815994);
                        screenGraphics.drawLine(nodes[i + 4], nodes[i + 5], nodes[linked * 15 + 4], nodes[linked * 15 + 5]);
                        screenGraphics.drawLine(nodes[i + 4] - 1, nodes[i + 5], nodes[linked * 15 + 4] - 1, nodes[linked * 15 + 5]);
                        screenGraphics.drawLine(nodes[i + 4] - 2, nodes[i + 5], nodes[linked * 15 + 4] - 2, nodes[linked * 15 + 5]);
                    } else {
                        screenGraphics.setColor(8587532);
                        screenGraphics.drawLine(nodes[i + 4], nodes[i + 5], nodes[linked * 15 + 4], nodes[linked * 15 + 5]);
                        screenGraphics.drawLine(nodes[i + 4] - 1, nodes[i + 5], nodes[linked * 15 + 4] - 1, nodes[linked * 15 + 5]);
                        screenGraphics.drawLine(nodes[i + 4] - 2, nodes[i + 5], nodes[linked * 15 + 4] - 2, nodes[linked * 15 + 5]);
                    }
                }
            }
        }

        // 绘制节点和光标
        for (i = 0; i < nodes.length; i += 15) {
            int nodeIndex = i / 15;
            int unlockedFlag = 1;
            for (j = 9; j <= 10; ++j) {
                if (nodes[i + j] >= 0 && flags[nodes[nodes[i + j] * 15]] == 0) {
                    unlockedFlag = 0;
                }
            }

            if (unlockedFlag != 0) {
                drawSprite(screenGraphics, talentImageId, 4, nodes[i + 4] - 1, nodes[i + 5], 3, 0);
            } else {
                drawSprite(screenGraphics, talentImageId, 5, nodes[i + 4] - 1, nodes[i + 5], 3, 0);
            }

            // The animated cursor shows only at learnTimer 0. Steps 1 to 3 mark the selected node with
            // the full-width lines below instead.
            if (nodeIndex == selectedIndex && gameLogic.learnTimer == 0) {
                drawCursorMarker(nodes[i + 4], nodes[i + 5], 1);
            }

            if (flags[nodes[i]] == 0) {
                drawSprite(screenGraphics, talentImageId, branchSprites[1][nodes[i + 3]], nodes[i + 4], nodes[i + 5], 3, 0);
            } else {
                drawSprite(screenGraphics, talentImageId, branchSprites[0][nodes[i + 3]], nodes[i + 4], nodes[i + 5], 3, 0);
            }

            // The row is at the node's y. Step 2 draws a 1 px line, step 3 a 4 px band with a 2 px
            // core, and step 1 a 1 px grey line. Any other step adds nothing.
            if (nodeIndex == selectedIndex) {
                switch (gameLogic.learnTimer) {
                    case 2:
                        drawSprite(screenGraphics, markImageId, 1, nodes[i + 4], nodes[i + 5], 3, 0);
                        screenGraphics.setColor(16711679);
                        screenGraphics.fillRect(0, nodes[i + 5], canvasWidth, 1);
                        break;
                    case 3:
                        screenGraphics.setColor(9625079);
                        screenGraphics.fillRect(0, nodes[i + 5] - 2, canvasWidth, 4);
                        screenGraphics.setColor(16711679);
                        screenGraphics.fillRect(0, nodes[i + 5] - 1, canvasWidth, 2);
                        drawSprite(screenGraphics, markImageId, 8, nodes[i + 4], nodes[i + 5], 3, 0);
                        break;
                    case 1:
                        screenGraphics.setColor(81, 93, 97);
                        screenGraphics.fillRect(0, nodes[i + 5], canvasWidth, 1);
                        drawSprite(screenGraphics, markImageId, 5, nodes[i + 4], nodes[i + 5], 3, 0);
                        break;
                }
            }
        }

        // 绘制技能名称
        ResourceLoader.drawTextRows(screenGraphics,
            new StringBuffer().append(GameData.skillTexts[nodes[selectedIndex * 15 + 1]]).append("|").append(GameData.skillTexts[nodes[selectedIndex * 15 + 2]]).toString(),
            245, 10, 70, 0xffffff);

        // 绘制模态框
        if (dialogType == 1) {
            // 确认弹窗
            drawBorder(22, 75, canvasWidth - 44, 105);
            screenGraphics.setColor(0xffffff);
            // Anchor 33 is BOTTOM|HCENTER, so these lines centre on canvasCenterX.
            screenGraphics.drawString("\u6c14\u5b54", canvasCenterX, 100, 33);
            screenGraphics.drawString(new StringBuffer().append("\u9700\u8981").append(nodes[selectedIndex * 15 + 8]).append("\u5143\u6c14\u503c").toString(), canvasCenterX, 125, 33);
            screenGraphics.drawString("\u662f\u5426\u6253\u901a?", canvasCenterX, 150, 33);
            screenGraphics.drawString("\u662f", 26, 175, 36);
            screenGraphics.drawString("\u5426", 293, 175, 40);
        } else if (dialogType == 2) {
            // 提升氣孔
            drawBorder(22, 100, canvasWidth - 44, 40);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("\u6253\u901a\u6210\u529f\u80fd\u529b\u63d0\u5347", canvasCenterX, 130, 33);
        } else if (dialogType == 3) {
            // 元气不足
            drawBorder(22, 100, canvasWidth - 44, 40);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("\u5143\u6c14\u4e0d\u8db3\u65e0\u6cd5\u5f00\u542f", canvasCenterX, 130, 33);
        } else if (dialogType == 4) {
            // 开啟条件不足
            drawBorder(22, 100, canvasWidth - 44, 40);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("\u5f00\u542f\u6761\u4ef6\u4e0d\u8db3", canvasCenterX, 130, 33);
        } else if (dialogType == 5) {
            // 已開啟
            drawBorder(22, 100, canvasWidth - 44, 40);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("\u6280\u80fd\u5df2\u5f00\u542f", canvasCenterX, 130, 33);
        }

        // Resets the colour, because the learnTimer and dialog branches may leave another colour set
        // before the footer is drawn.
        screenGraphics.setColor(0xffffff);
        drawFooterButtons(true, 5, true, 6);
        for (i = 0; i < frameSequences[32].length; ++i) {
            drawSprite(screenGraphics, labelImageId, frameSequences[32][i], 140 + i * 18, 230, 40, 0);
        }
        drawNumber(gameLogic.stats[4], 160, 230, 36, 1);
    }

    /**
     * tier indexes spriteIds (0 to 6) and the weaponClassRanges columns. weaponClassRanges[0][tier] is the last
     * list index (the loop is inclusive) and weaponClassRanges[1][tier] is the tier's first global weapon.
     * scroll shifts the list by 38 px per row.
     */
    public final void drawWeaponRack(byte tier, byte selected, byte scroll) {
        // 绘制背景和面板
        drawBackground();
        drawPanel(130, 10, 180, 95, 0);
        drawPanel(130, 110, 180, 100, 1);
        drawArrowButton(2, 5, 17);
        drawArrowButton(1, 120, 17);
        drawRowBar(30, 35, 2, false);

        byte[][] spriteIds = {{0}, {70, 71}, {72, 73}, {74, 75}, {76, 77}, {76, 78}, {79, 80, 74}};
        byte[] tierSprites = spriteIds[tier];
        int i;
        if (tierSprites.length == 2) {
            drawSprite(screenGraphics, labelImageId, tierSprites[0], 57, 32, 40, 0);
            drawSprite(screenGraphics, labelImageId, tierSprites[1], 67, 32, 36, 0);
        } else if (tierSprites.length == 3) {
            drawSprite(screenGraphics, labelImageId, tierSprites[0], 47, 32, 40, 0);
            drawSprite(screenGraphics, labelImageId, tierSprites[1], 62, 32, 33, 0);
            drawSprite(screenGraphics, labelImageId, tierSprites[2], 77, 32, 36, 0);
        } else {
            drawSprite(screenGraphics, labelImageId, tierSprites[0], 60, 27, 33, 0);
        }

        // 绘制物品列表
        screenGraphics.setClip(1, 49, 117, 150);
        for (i = 0; i <= GameData.weaponClassRanges[0][tier]; ++i) {
            int relativeIndex = i - scroll;
            drawSprite(screenGraphics, menuImageId, 6, 65, 55 + (relativeIndex * 38) - 8, 24, 0);
            drawSprite(screenGraphics, menuImageId, 7, 65, 55 + (relativeIndex * 38) - 8, 20, 0);
            if (selected == i) {
                drawSprite(screenGraphics, menuImageId, 9, 65, 55 + (relativeIndex * 38) - 8, 24, 0);
                drawSprite(screenGraphics, menuImageId, 8, 65, 55 + (relativeIndex * 38) - 8, 20, 0);
            }
            int itemIndex = i + GameData.weaponClassRanges[1][tier];
            // weaponRecords stores four ints per weapon (index << 2). Slot 0 equal to zero adds an
            // overlay sprite and hides the three stats. This line uses sheet 71 directly, so it
            // does not follow menuImageId.
            if (gameLogic.weaponRecords[itemIndex << 2] == 0) {
                drawSprite(screenGraphics, weaponImageId, itemIndex, 60, 75 + (relativeIndex * 38) - 8, 3, 0);
                drawSprite(screenGraphics, menuImageId, 15, 107, 57 + (relativeIndex * 38) - 8, 24, 0);
            } else {
                drawSprite(screenGraphics, weaponImageId, itemIndex, 60, 75 + (relativeIndex * 38) - 8, 3, 0);
            }
        }
        screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);

        if (selected != 0) {
            drawArrowButton(3, 60, 45);
        }
        if (selected != GameData.weaponClassRanges[0][tier]) {
            drawArrowButton(4, 60, 212);
        }

        // 绘制属性加成
        int[] statLabelGroups = {25, 26, 27};
        for (i = 0; i < statLabelGroups.length; ++i) {
            for (int j = 0; j < frameSequences[statLabelGroups[i]].length; ++j) {
                drawSprite(screenGraphics, labelImageId, frameSequences[statLabelGroups[i]][j], 150 + j * 18, 60 + i * 20, 33, 0);
            }
        }
        int selectedItem = GameData.weaponClassRanges[1][tier] + selected;
        // weaponStats holds statsPerWeapon values per weapon. The label appears when stat slot 1 equals
        // field 5 of that weapon.
        if (gameLogic.weaponRecords[(selectedItem << 2) + 1] == GameData.weaponStats[selectedItem * GameData.statsPerWeapon + 5]) {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("\u7a76\u6781", 143, 40, 36);
        }
        drawWeaponName(GameData.weaponClassRanges[1][tier] + selected, 256, 40, 40);

        if (gameLogic.weaponRecords[selectedItem << 2] == 0) {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("???", 230, 67, 33);
            screenGraphics.drawString("???", 230, 87, 33);
            screenGraphics.drawString("???", 230, 107, 33);
            textRenderer.drawTextLines(screenGraphics, textRenderer.splitText(GameData.weaponDescriptions[selectedItem], 175), 135, 115, 0, 12, 0xffffff);
        } else {
            textRenderer.drawTextLines(screenGraphics, textRenderer.splitText(GameData.weaponDescriptions[selectedItem], 175), 135, 115, 0, 12, 0xffffff);
            drawNumber(gameLogic.weaponRecords[(selectedItem << 2) + 1], 210, 60, 36, 1);
            drawNumber(gameLogic.weaponRecords[(selectedItem << 2) + 2], 210, 80, 36, 1);
            drawNumber(gameLogic.weaponRecords[(selectedItem << 2) + 3], 210, 100, 36, 1);
        }

        drawFooterButtons(true, 1, true, 6);
    }


    private void drawDoubleColorText(int[] colors, String text, int x, int y, int anchor) {
        screenGraphics.setColor(colors[0]);
        screenGraphics.drawString(text, x, y, anchor);
        screenGraphics.setColor(colors[1]);
        screenGraphics.drawString(text, x + 1, y, anchor);
    }

    private void drawOutlinedText(int[] colors, String text, int x, int y, int anchor) {
        screenGraphics.setColor(colors[0]);
        screenGraphics.drawString(text, x - 1, y, anchor);
        screenGraphics.drawString(text, x + 1, y, anchor);
        screenGraphics.drawString(text, x, y - 1, anchor);
        screenGraphics.drawString(text, x, y + 1, anchor);
        screenGraphics.setColor(colors[1]);
        screenGraphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws nothing when code is negative or screenState is 1, 2, 3, 4 or 32. panelStep 20 also draws
     * nothing. Only the final branch draws the single text line.
     */
    public final void drawEventPanel(int code, int panelStep) {
        if (code >= 0) {
            if (gameLogic.screenState != 32) {
                if (gameLogic.screenState != 4) {
                    if (gameLogic.screenState != 1) {
                        if (gameLogic.screenState != 2) {
                            if (gameLogic.screenState != 3) {
                                if (code != 23 && (code < 41 || code > 48)) {
                                    if ((code >= 55 && code <= 62) || code == 64) {
                                        drawFrameBox(30, 85, canvasWidth - 60, 120);
                                        textRenderer.drawTextLines(screenGraphics, textRenderer.splitText(GameData.eventTips[code], 240), 38, 90, 0, 5, 15186053);
                                        drawPointer(0, 275, 200);
                                    } else if (panelStep < 1) {
                                        drawFrameBox(30, 80, canvasWidth - 60, 4);
                                    } else if (panelStep == 1) {
                                        drawFrameBox(10, 72, canvasWidth - 20, 20);
                                    } else if (panelStep == 18) {
                                        drawFrameBox(10, 72, canvasWidth - 20, 20);
                                    } else if (panelStep == 19) {
                                        drawFrameBox(30, 80, canvasWidth - 60, 4);
                                    } else if (panelStep != 20) {
                                        drawFrameBox(-5, 62, canvasWidth + 10, 40);
                                        drawDoubleColorText(new int[]{0, 15186053}, GameData.eventTips[code], canvasCenterX, 90, 33);
                                    }
                                } else {
                                    gameLogic.player.setState(0);
                                    gameLogic.heldKeys = 0;
                                    drawFrameBox(30, 85, canvasWidth - 60, 120);
                                    textRenderer.drawTextLines(screenGraphics, textRenderer.splitText(GameData.eventTips[code], 240), 38, 90, 0, 5, 15186053);
                                    drawPointer(0, 275, 200);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


	public final void drawMapNodes() {
		int i;
		// Each mapPlaceNodes record is 6 shorts: x, y, a locationNames index and three icon ids. An
		// icon id of 0 or less is skipped, and each drawn icon moves the next one 20 px right.
		// sceneState[19] and [20] shift every node by the map scroll offset.
		for (i = 0; i < GameData.mapPlaceNodes.length; i += 6) {
			this.drawNodeBox(0, GameData.mapPlaceNodes[i] + this.sceneState[19], GameData.mapPlaceNodes[i + 1] + this.sceneState[20], false);
			this.screenGraphics.setColor(16777215);
			this.screenGraphics.drawString(GameData.locationNames[GameData.mapPlaceNodes[i + 2]], GameData.mapPlaceNodes[i] + this.sceneState[19] + 47, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 36, 33);
			int iconOffset = 10;
			if (GameData.mapPlaceNodes[i + 3] > 0) {
				this.drawNodeIcon(GameData.mapPlaceNodes[i + 3], GameData.mapPlaceNodes[i] + this.sceneState[19] + iconOffset, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 10, false);
				iconOffset += 20;
			}

			if (GameData.mapPlaceNodes[i + 4] > 0) {
				this.drawNodeIcon(GameData.mapPlaceNodes[i + 4], GameData.mapPlaceNodes[i] + this.sceneState[19] + iconOffset, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 10, false);
				iconOffset += 20;
			}

			if (GameData.mapPlaceNodes[i + 5] > 0) {
				this.drawNodeIcon(GameData.mapPlaceNodes[i + 5], GameData.mapPlaceNodes[i] + this.sceneState[19] + iconOffset, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 10, false);
				iconOffset += 20;
			}

			// State 2 quests mark the node matching record entry 3 of their 21-short taskRecords
			// record with icon 7. Every other state marks the node matching entry 17 with icon 6.
			if (this.gameLogic.currentQuest != null) {
				if (this.gameLogic.currentQuest.state == 2) {
					if (GameData.mapPlaceNodes[i + 2] == GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + 3]) {
						this.drawNodeIcon(7, GameData.mapPlaceNodes[i] + this.sceneState[19] + iconOffset, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 10, false);
					}
				} else if (GameData.mapPlaceNodes[i + 2] == GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + 17]) {
					this.drawNodeIcon(6, GameData.mapPlaceNodes[i] + this.sceneState[19] + iconOffset, GameData.mapPlaceNodes[i + 1] + this.sceneState[20] + 10, false);
				}
			}
		}

		// Each mapRoomNodes record is 5 shorts: x, y and three icon ids. i / 5 is the record
		// number, compared with sceneState[3] to pick the highlighted box, which gets icon 0 first
		// and shifts the rest 15 px.
		for (i = 0; i < GameData.mapRoomNodes.length; i += 5) {
			int iconOffset = 10;
			if (this.sceneState[3] == i / 5) {
				this.drawNodeBox(1, GameData.mapRoomNodes[i] + this.sceneState[19], GameData.mapRoomNodes[i + 1] + this.sceneState[20], true);
				this.drawNodeIcon(0, GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
				iconOffset += 15;
			} else {
				this.drawNodeBox(1, GameData.mapRoomNodes[i] + this.sceneState[19], GameData.mapRoomNodes[i + 1] + this.sceneState[20], false);
			}

			if (GameData.mapRoomNodes[i + 2] > 0) {
				this.drawNodeIcon(GameData.mapRoomNodes[i + 2], GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
				iconOffset += 15;
			}

			if (GameData.mapRoomNodes[i + 3] > 0) {
				this.drawNodeIcon(GameData.mapRoomNodes[i + 3], GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
				iconOffset += 15;
			}

			if (GameData.mapRoomNodes[i + 4] > 0) {
				this.drawNodeIcon(GameData.mapRoomNodes[i + 4], GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
				iconOffset += 15;
			}

			if (this.gameLogic.currentQuest != null) {
				if (this.gameLogic.currentQuest.state == 2) {
					// A state 2 match needs both sceneState[2] equal to entry 3 and this record
					// number equal to entry 4.
					if (this.sceneState[2] == GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + 3] && i / 5 == GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + 4]) {
						this.drawNodeIcon(7, GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
					}
				} else if (this.sceneState[2] == GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + 17]) {
					for(int k = 18; k < 21; ++k) {
						if (GameData.taskRecords[this.gameLogic.currentQuest.questIndex * 21 + k] == i / 5) {
							this.drawNodeIcon(6, GameData.mapRoomNodes[i] + this.sceneState[19] + iconOffset, GameData.mapRoomNodes[i + 1] + this.sceneState[20] + 15, true);
						}
					}
				}
			}
		}

		// mapConnectors records are 3 shorts: a drawNodeBox type, then x and y. Types 2 and 3 draw
		// the horizontal and vertical connector bars.
		for (i = 0; i < GameData.mapConnectors.length; i += 3) {
			this.drawNodeBox(GameData.mapConnectors[i], GameData.mapConnectors[i + 1] + this.sceneState[19], GameData.mapConnectors[i + 2] + this.sceneState[20], false);
		}

		for (i = 0; i < 16; ++i) {
			this.drawSprite(this.screenGraphics, this.effectImageId, 1, 0 + i * 21, this.canvasHeight, 36, 0);
		}

		this.screenGraphics.setColor(16777215);
		this.screenGraphics.drawString("\u6309\u4f4f5\u952e\u67e5\u770b\u56fe\u793a", this.canvasCenterX, this.canvasHeight - 2, 33);
		this.drawSprite(this.screenGraphics, this.effectImageId, 0, this.canvasWidth, this.canvasHeight, 40, 0);
		this.drawSprite(this.screenGraphics, this.effectImageId, 32, this.canvasWidth - 23, this.canvasHeight - 6, 40, 0);
		this.drawSprite(this.screenGraphics, this.effectImageId, 33, this.canvasWidth - 21, this.canvasHeight - 6, 36, 0);
		// icon legend overlay
		if (this.sceneState[21] == 1) {
			String[] labels = new String[]{"\u4ee3\u8868\u4e3b\u89d2\u4f4d\u7f6e", "\u4ee3\u8868\u6b66\u5668\u67b6\u4f4d\u7f6e", "\u4ee3\u8868\u5546\u4eba\u4f4d\u7f6e", "\u4ee3\u8868\u6469\u6258\u8f66\u4f4d\u7f6e", "\u4ee3\u8868\u52bf\u529b\u9996\u9886\u4f4d\u7f6e", "\u4ee3\u8868\u683c\u6597\u5927\u8d5b\u4f4d\u7f6e", "\u4ee3\u8868\u505a\u4efb\u52a1\u7684\u4f4d\u7f6e", "\u4ee3\u8868\u4ea4\u4efb\u52a1\u7684\u4f4d\u7f6e"};
			this.drawFrameBox(20, 40, this.canvasWidth - 40, 180);
			for(i = 0; i < 7; ++i) {
				this.drawNodeIcon(i, 50, 50 + i * 22, false);
				this.screenGraphics.setColor(1490175);
				this.screenGraphics.drawString(labels[i], 70, 65 + i * 22, 36);
			}
		}
	}

	private void drawNodeIcon(int icon, int x, int y, boolean highlight) {
	    byte[] iconFrames = new byte[]{9, 6, 3, 0, 12, 18, 15, 21};
	    byte[][] highlightOffsets = new byte[][]{{1, 0, 0, 0}, {1, 2, 1}};
	    this.drawSprite(this.screenGraphics, 23, iconFrames[icon], x, y, 3, 0);
	    if (highlight) {
	        this.drawSprite(this.screenGraphics, 23, iconFrames[icon] + highlightOffsets[1][this.sceneState[16] % highlightOffsets[1].length], x, y, 3, 0);
	    }
	}

	private void drawNodeBox(int type, int x, int y, boolean highlight) {
	    switch (type) {
	        case 0:
	            ResourceLoader.fillColorRect(this.screenGraphics, x, y, 95, 36, -1358954496);
	            this.screenGraphics.setColor(0);
	            this.screenGraphics.drawRect(x, y, 95, 36);
	            this.screenGraphics.setColor(12007237);
	            this.screenGraphics.drawRect(x + 1, y + 1, 93, 34);
	            break;
	        case 1:
	            if (highlight) {
	                if (this.sceneState[16] % 6 > 4) {
	                    ResourceLoader.fillColorRect(this.screenGraphics, x, y, 65, 30, -1358729332);
	                } else if (this.sceneState[16] % 6 > 2) {
	                    ResourceLoader.fillColorRect(this.screenGraphics, x, y, 65, 30, -1357596461);
	                } else {
	                    ResourceLoader.fillColorRect(this.screenGraphics, x, y, 65, 30, -1358954496);
	                }
	            } else {
	                ResourceLoader.fillColorRect(this.screenGraphics, x, y, 65, 30, -1358954496);
	            }
	            this.screenGraphics.setColor(0);
	            this.screenGraphics.drawRect(x, y, 65, 30);
	            this.screenGraphics.setColor(12007237);
	            this.screenGraphics.drawRect(x + 1, y + 1, 63, 28);
	            break;
	        case 2:
	            this.screenGraphics.setColor(12007237);
	            this.screenGraphics.fillRect(x, y, 30, 5);
	            break;
	        case 3:
	            this.screenGraphics.setColor(12007237);
	            this.screenGraphics.fillRect(x, y, 5, 20);
	    }
	}

	public final void drawPurchaseDialog(byte selected, byte scroll, int price, byte mode, byte count, byte[] shopItems) {
		this.drawBackground();
		this.drawPanel(10, 18, this.canvasWidth - 100, 190, 0);
		this.drawSprite(this.screenGraphics, this.labelImageId, 68, 170, 33, 40, 0);
		this.drawSprite(this.screenGraphics, this.labelImageId, 69, 170, 33, 36, 0);
		this.screenGraphics.setColor(16711680);
		this.screenGraphics.drawLine(65, 70, 215, 70);
		if (this.faceImages[2] != null) {
			this.screenGraphics.drawImage(this.faceImages[2], 18, 80, 36);
		}

		this.screenGraphics.setColor(16777215);
		this.screenGraphics.drawString("\u60a8\u9700\u8981\u4ec0\u4e48\u5417?", 90, 68, 36);
		if (this.sceneState[16] % 2 == 0) {
			this.drawSprite(this.screenGraphics, this.markImageId, 3, 205, 121 + (selected + scroll) * 42, 36, 0);
			this.drawSprite(this.screenGraphics, this.markImageId, 3, 45, 121 + (selected + scroll) * 42, 40, 2);
		} else {
			this.drawSprite(this.screenGraphics, this.markImageId, 7, 205, 121 + (selected + scroll) * 42, 36, 0);
			this.drawSprite(this.screenGraphics, this.markImageId, 7, 45, 121 + (selected + scroll) * 42, 40, 2);
		}

		for(int i = 0; i < 5; ++i) {
			this.drawSprite(this.screenGraphics, this.markImageId, 6, 45 + (i << 5), 121 + (selected + scroll) * 42, 36, 0);
		}

		this.drawSprite(this.screenGraphics, this.menuImageId, 4, 220, 88, 33, 3);

		int i;
		for(i = 0; i < 4; ++i) {
			this.drawSprite(this.screenGraphics, this.menuImageId, 5, 220, 88 + i * 29, 17, 0);
		}

		this.drawSprite(this.screenGraphics, this.menuImageId, 4, 220, 204, 17, 0);

		for(i = 0; i < 3; ++i) {
			this.screenGraphics.setColor(16711680);
			this.screenGraphics.drawLine(75, 112 + i * 42, 208, 112 + i * 42);
			// Shop rows are GameData.shopRecordSize shorts wide and column 0 is the item id. Ids below
			// 100 are items; 100 and up draw from the weapon sheet as id - 100. Row i shows entry i
			// - scroll while the cursor sits at selected + scroll, so scroll is the negated index
			// of the top visible entry and is zero or negative.
			short rowItem = GameData.shopItems[(i - scroll) * GameData.shopRecordSize];
			this.screenGraphics.setColor(16777215);
			if (rowItem < 100) {
				this.drawSprite(this.screenGraphics, this.itemImageId, rowItem, 40, 100 + i * 45, 3, 0);
				this.screenGraphics.drawString(GameData.itemDescriptions[rowItem << 1], this.canvasCenterX, 110 + i * 42, 33);
			} else {
				this.drawSprite(this.screenGraphics, this.weaponImageId, rowItem - 100, 40, 100 + i * 45, 3, 0);
				this.drawWeaponName(rowItem - 100, this.canvasCenterX, 110 + i * 42, 33);
			}
		}

		// scroll thumb step
		i = 118000 / (shopItems.length - 1) / 1000;
		// Integer thumb step, e.g. 5 shopItems gives 118000 / 4 / 1000 = 29 px per entry. shopItems
		// needs at least two entries, or the division throws.
		this.drawSprite(this.screenGraphics, this.menuImageId, 18, 220, 88 + selected * i, 33, 0);
		this.drawSprite(this.screenGraphics, this.menuImageId, 19, 220, 88 + selected * i, 17, 0);
		this.drawPanel(230, 5, 90, 200, 0);
		short item = GameData.shopItems[selected * GameData.shopRecordSize];
		String hint;
		// an entry may require a minimum reputation before its price is shown
		if (GameData.shopItems[selected * GameData.shopRecordSize + 2] != -1) {
			if (this.gameLogic.stats[GameData.shopItems[selected * GameData.shopRecordSize + 2]] >= GameData.shopItems[selected * GameData.shopRecordSize + 3]) {
				this.screenGraphics.setColor(16777215);
				this.screenGraphics.drawString("\u4ef7\u683c:", 278, 40, 33);
				this.screenGraphics.drawString(new StringBuffer().append("").append(price).toString(), 278, 60, 33);
			} else {
				hint = new StringBuffer().append("\u9700").append(GameData.areaNames[GameData.shopItems[selected * GameData.shopRecordSize + 2] - 29]).append("\u58f0\u671b\u8fbe\u5230").append(GameData.shopItems[selected * GameData.shopRecordSize + 3]).toString();
				ResourceLoader.drawTextRows(this.screenGraphics, hint, 230, 5, 85, 16711680);
			}
		} else {
			this.screenGraphics.setColor(16777215);
			this.screenGraphics.drawString("\u4ef7\u683c:", 278, 40, 33);
			this.screenGraphics.drawString(new StringBuffer().append("").append(price).toString(), 278, 60, 33);
		}

		if (item < 100) {
			ResourceLoader.drawTextRows(this.screenGraphics, GameData.itemDescriptions[(item << 1) + 1], 235, 80, 85, 16777215);
		} else {
			hint = new StringBuffer().append("提升").append(GameData.weaponNameTable[item - 100]).append("性能,如果没有该武器，可获一把。").toString();
			ResourceLoader.drawTextRows(this.screenGraphics, hint, 235, 80, 85, 16777215);
		}

		if (mode == 1) {
			this.screenGraphics.setColor(8652800);
			this.screenGraphics.fillRect(20, 73, this.canvasWidth - 40, 109);
			this.screenGraphics.setColor(0);
			this.screenGraphics.fillRect(22, 75, this.canvasWidth - 44, 105);
			this.screenGraphics.setColor(16777215);
			this.screenGraphics.drawString(GameData.itemDescriptions[item << 1], this.canvasCenterX, 100, 33);
			this.screenGraphics.drawString("\u8bf7\u9009\u62e9\u8d2d\u4e70\u6570\u91cf", this.canvasCenterX, 125, 33);
			this.drawArrowButton(2, this.canvasCenterX - 40, 140);
			this.drawArrowButton(1, this.canvasCenterX + 40, 140);
			this.screenGraphics.drawString(new StringBuffer().append("").append(count).toString(), this.canvasCenterX, 150, 33);
			this.screenGraphics.drawString("\u662f", 26, 175, 36);
			this.screenGraphics.drawString("\u5426", 293, 175, 40);
		}

		this.drawFooterButtons(true, 2, true, 6);
		this.drawMoneyBar(96, this.canvasHeight - 2);
	}

	public final void drawItemGrid(byte cursorColumn, byte cursorRow, byte scroll, byte lastRow, Vector items) {
		this.drawBackground();
		this.drawSprite(this.screenGraphics, this.menuImageId, 4, 210, 20, 17, 3);

		int i;
		for(i = 0; i < 6; ++i) {
			this.drawSprite(this.screenGraphics, this.menuImageId, 5, 210, 23 + i * 29, 17, 0);
		}

		this.drawSprite(this.screenGraphics, this.menuImageId, 4, 210, 197, 33, 0);
		this.drawPanel(10, 20, 190, 180, 0);
		this.drawSprite(this.screenGraphics, this.labelImageId, 0, 35, 35, 33, 0);
		this.drawSprite(this.screenGraphics, this.labelImageId, 1, 65, 35, 33, 0);
		this.screenGraphics.setClip(16, 52, 200, 120);

		for(i = 0; i < 3; ++i) {
			for(int j = 0; j <= lastRow; ++j) {
				// Items are laid out row by row, three to a row. cell.row selects the sprite and
				// description, and cell.itemCount is shown as the quantity.
				int index = j * 3 + i;
				if (cursorColumn == i && cursorRow == j) {
					this.drawSprite(this.screenGraphics, this.menuImageId, 9, 19 + i * 55, 55 + (j + scroll) * 40, 20, 0);
					this.drawSprite(this.screenGraphics, this.menuImageId, 8, 19 + i * 55 + 10, 55 + (j + scroll) * 40, 20, 0);
				} else {
					this.drawSprite(this.screenGraphics, this.menuImageId, 6, 19 + i * 55, 55 + (j + scroll) * 40, 20, 0);
					this.drawSprite(this.screenGraphics, this.menuImageId, 7, 19 + i * 55 + 10, 55 + (j + scroll) * 40, 20, 0);
				}

				if (index < items.size()) {
					Cell cell = (Cell) items.elementAt(index);
					this.drawSprite(this.screenGraphics, this.itemImageId, cell.row, 44 + i * 55, 85 + (j + scroll) * 40, 33, 0);
					this.drawNumber(cell.itemCount, 64 + i * 55, 87 + (j + scroll) * 40, 40, 1);
				}
			}
		}

		this.screenGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
		if (lastRow == 0) {
			i = 0;
		} else {
			// Same thumb step idea over 173 px, e.g. lastRow = 3 gives 57 px per row. The lastRow == 0
			// branch above keeps this division from being reached with zero.
			i = 173000 / lastRow / 1000;
		}

		this.drawSprite(this.screenGraphics, this.menuImageId, 18, 210, 22 + cursorRow * i, 33, 0);
		this.drawSprite(this.screenGraphics, this.menuImageId, 19, 210, 22 + cursorRow * i, 17, 0);
		this.drawPanel(220, 8, 100, 200, 0);
		int itemIndex = cursorRow * 3 + cursorColumn;
		if (items.size() > itemIndex) {
			Cell cell = (Cell) items.elementAt(itemIndex);
			this.screenGraphics.setColor(16777215);
			String quantityText = new StringBuffer().append("数量:").append(cell.itemCount).toString();
			this.screenGraphics.drawString(quantityText, 222, 60, 36);
			this.screenGraphics.drawString(GameData.itemDescriptions[cell.row << 1], 222, 40, 36);
			ResourceLoader.drawTextRows(this.screenGraphics, GameData.itemDescriptions[(cell.row << 1) + 1], 222, 60, 100, 16777215);
		}

		this.drawFooterButtons(true, 11, true, 6);
	}

	public final void drawProgressList(byte area) {
		this.drawBackground();
		this.drawPanel(10, 13, 220, 190, 0);
		this.drawPanel(0, 232, this.canvasWidth, 56, 1);
		this.drawSprite(this.screenGraphics, this.labelImageId, 2, 35, 30, 33, 0);
		this.drawSprite(this.screenGraphics, this.labelImageId, 3, 65, 30, 33, 0);

		for(int i = 0; i < GameData.areaNames.length; ++i) {
			if (area == i) {
				if (this.sceneState[16] % 2 == 0) {
					this.drawSprite(this.screenGraphics, this.markImageId, 3, 200, 75 + i * 40 + 3, 36, 0);
					this.drawSprite(this.screenGraphics, this.markImageId, 3, 40, 75 + i * 40 + 3, 40, 2);
				} else {
					this.drawSprite(this.screenGraphics, this.markImageId, 7, 200, 75 + i * 40 + 3, 36, 0);
					this.drawSprite(this.screenGraphics, this.markImageId, 7, 40, 75 + i * 40 + 3, 40, 2);
				}

				for(int j = 0; j < 5; ++j) {
					this.drawSprite(this.screenGraphics, this.markImageId, 6, 40 + (j << 5), 75 + i * 40 + 3, 36, 0);
				}
			}

			// value bar for this entry
			int index = i;
			int barHeight = 23;
			int barWidth = 189;
			int barY = 49 + i * 40;
			int barX = 27;
			this.screenGraphics.setColor(8684162);
			this.screenGraphics.fillRect(barX, barY, barWidth, barHeight);
			this.screenGraphics.setColor(327937);
			this.screenGraphics.fillRect(28, barY + 1, 187, 21);
			this.screenGraphics.setColor(1381653);
			this.screenGraphics.fillRect(29, barY + 2, 185, 19);
			short maxValue = GameData.reputationCap;
			int value;
			int width;
			if ((width = (value = this.gameLogic.stats[index + 29]) * 185 / maxValue) < 0) {
				width = 0;
			}

			this.screenGraphics.setColor(16338433);
			this.screenGraphics.fillRect(29, barY + 2, width, 19);
			this.screenGraphics.setColor(16292915);
			this.screenGraphics.fillRect(30, barY + 2 + 2, width - 2, 5);
			this.screenGraphics.setColor(16338433);
			this.screenGraphics.fillRect(30, barY + 2 + 7, width - 2, 5);
			this.screenGraphics.setColor(15084565);
			this.screenGraphics.fillRect(30, barY + 2 + 12, width - 2, 5);
			this.screenGraphics.setColor(16777215);
			this.screenGraphics.drawString(new StringBuffer().append("").append(value).append("/").append(maxValue).toString(), 121, barY + 22, 33);
			this.drawOutlinedText(new int[]{16777215, 0}, GameData.areaNames[i], 20, 55 + i * 40, 36);
		}

		ResourceLoader.drawTextRows(this.screenGraphics, GameData.areaDescriptions[area], 235, 7, 80, 16777215);
		this.drawFooterButtons(false, -1, true, 6);
	}

	public final void drawTaskDetail(int index) {
		this.drawBackground();
		this.drawPanel(0, 0, this.canvasWidth, 145, 0);
		this.drawPanel(0, 144, this.canvasWidth, 65, 1);
		this.drawOutlinedText(this.whiteBlackColors, "\u4efb\u52a1\u540d\u79f0:", 5, 30, 36);
		this.screenGraphics.setColor(16777215);
		this.screenGraphics.drawString(GameData.taskNames[index], this.canvasCenterX + 40, 30, 33);
		this.drawOutlinedText(this.whiteBlackColors, "\u4efb\u52a1\u8bf4\u660e:", 5, 50, 36);
		this.screenGraphics.setColor(16777215);
		this.textRenderer.drawTextLines(this.screenGraphics, this.textRenderer.splitText(GameData.taskTexts[index], this.canvasWidth - 30), 15, 50, 0, 6, 16777215);
		this.drawOutlinedText(this.whiteBlackColors, "\u4efb\u52a1\u76ee\u6807:", 5, 173, 36);
		this.screenGraphics.setColor(16777215);
		// task records are 21 entries long; goal texts follow all description texts
		int taskCount = GameData.taskRecords.length / 21;
		// For example, a taskRecords of 210 shorts holds 10 tasks, so the goal text for task 3 is
		// at taskTexts[13].
		this.textRenderer.drawTextLines(this.screenGraphics, this.textRenderer.splitText(GameData.taskTexts[index + taskCount], this.canvasWidth - 30), 15, 175, 0, 2, 16777215);
		this.drawFooterButtons(true, 9, true, 6);
	}



//任务详情界面的绘制
    public final void drawActiveTaskDetail(Counter task)
    {
        drawBackground();
        if (task == null)
        {
            drawOutlinedText(blackWhiteColors, "未接受支线任务", canvasCenterX, canvasCenterY, Graphics.HCENTER| Graphics.BOTTOM);
            drawFooterButtons(false,4, true,6);
            return;
        }

        drawPanel(0,0,canvasWidth,145,0);//背景
        drawPanel(0,144,canvasWidth,65,1);
        //任务名称
        drawOutlinedText(whiteBlackColors, "任务名称:", 5,30,Graphics.LEFT|Graphics.BOTTOM);
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawString(GameData.taskNames[task.questIndex], canvasCenterX+40, 30, Graphics.HCENTER| Graphics.BOTTOM);
        //任务说明
        drawOutlinedText(whiteBlackColors, "任务说明:", 5, 50,Graphics.LEFT|Graphics.BOTTOM);
        screenGraphics.setColor(0xffffff);
        String[] descriptionLines = textRenderer.splitText(GameData.taskTexts[task.questIndex], canvasWidth-30);
        textRenderer.drawTextLines(screenGraphics, descriptionLines, 15, 50, 0, 6, 0xffffff);
        //任务奖励
        drawOutlinedText(whiteBlackColors, "任务奖励:", 5, 173,Graphics.LEFT|Graphics.BOTTOM);
        // Each task owns a row of 21 shorts in taskRecords; columns 11, 12, 14 and 15 are the
        // rewards, and -1 marks one as absent. Column 13 is not a reward but the area for the
        // reputation text, so it is left out of the count.
        int taskId = task.questIndex;//计算出奖励的数量
        int rewardCount =0;
        for (int i=11;i<16;i++)
        {
            if (i!=13)
            {
                if (GameData.taskRecords[taskId*21+i] >-1)
                {
                    rewardCount =rewardCount +1;
                }
            }
        }
        screenGraphics.setColor(0xffffff);
        // Experience-type bonus: base plus stats[28] percent, truncated by integer division, e.g. base
        // 50 with stats[28] = 20 gives 50 + 1000/100 = 60.
        int experienceReward = (GameData.taskRecords[taskId*21+12]+(GameData.taskRecords[taskId*21+12]*gameLogic.stats[28])/100);
        int reputationReward = (GameData.taskRecords[taskId*21+14]+(GameData.taskRecords[taskId*21+14]*gameLogic.stats[8])/100);
        int rowY =0;
        short moneyReward = GameData.taskRecords[taskId*21+11];
        short weaponReward = GameData.taskRecords[taskId*21+15];
        if (rewardCount ==2)
        {
            rowY =175;
            if (moneyReward >0)
            {
                screenGraphics.drawString("金钱+"+moneyReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (experienceReward >0)
            {
                screenGraphics.drawString("元气+"+experienceReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (reputationReward>0)
            {
                screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId*21+13]-29]+"声望+"+reputationReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (weaponReward >0)
            {
                drawWeaponName(weaponReward, canvasCenterX-45, rowY,Graphics.HCENTER| Graphics.BOTTOM);
                drawSprite(screenGraphics,weaponImageId,weaponReward,canvasCenterX+45, rowY,Graphics.HCENTER| Graphics.BOTTOM,0);
            }
        }
        else if (rewardCount ==3)
        {
            rowY =170;
            if (moneyReward >0)
            {
                screenGraphics.drawString("金钱+"+moneyReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (experienceReward >0)
            {
                screenGraphics.drawString("元气+"+experienceReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (reputationReward>0)
            {
                screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId*21+13]-29]+"声望+"+reputationReward, canvasCenterX, rowY, Graphics.HCENTER| Graphics.BOTTOM);
                rowY += 20;
            }
            if (weaponReward >0)
            {
                drawWeaponName(weaponReward, canvasCenterX-45, rowY,Graphics.HCENTER| Graphics.BOTTOM);
                drawSprite(screenGraphics,weaponImageId,weaponReward,canvasCenterX+45, rowY-3,Graphics.HCENTER| Graphics.BOTTOM,0);
            }
        }
        else if (rewardCount ==4)
        {
            screenGraphics.drawString("金钱+"+GameData.taskRecords[taskId*21+11], canvasCenterX,170, Graphics.HCENTER| Graphics.BOTTOM);
            screenGraphics.drawString("元气+"+experienceReward, canvasCenterX+100,170, Graphics.HCENTER| Graphics.BOTTOM);
            screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId*21+13]-29]+"声望+"+reputationReward, canvasCenterX,190, Graphics.HCENTER| Graphics.BOTTOM);
            drawWeaponName(GameData.taskRecords[taskId*21+15], canvasCenterX-45, 210,Graphics.HCENTER| Graphics.BOTTOM);
            drawSprite(screenGraphics,weaponImageId,GameData.taskRecords[taskId*21+15],canvasCenterX+45, 200,Graphics.HCENTER| Graphics.BOTTOM,0);
        }
        drawFooterButtons(true,4, true,6);
    }



/**
 * 在小人身上绘制商品名字
 * 如果商品没有数量则只绘制商品名字,
 * 如果商品有数量则绘制商品名字+数量
 */
    public final void drawRewardPopups(Navigator camera, byte messageIds[] ,byte labelAges[] , short amounts[] )
{
    // Each label rises 8 pixels per step in labelAges[i]. It also drifts 3 pixels per step against
    // the player's facing, e.g. step 2 sits 16 up and 6 to the side. messageIds, labelAges and amounts must
    // be at least as long as messageIds.
    int playerX =  gameLogic.player.x;//获取玩家位置
    int playerY =  gameLogic.player.y;
    for (int i=0;i<messageIds.length ;i++ )
    {
        // A negative entry in messageIds is an empty slot and is skipped.
        if (messageIds[i]>=0)
        {
            if (amounts[i] == 0)
            {
                drawOutlinedText(blackWhiteColors, GameData.rewardMessages[messageIds[i]], camera.getX()+playerX-PathActor.DIRECTION_SIGN[gameLogic.player.facing]*labelAges[i]*3, camera.getY()+playerY-8*labelAges[i], Graphics.HCENTER| Graphics.BOTTOM);
            }
            else
            {
                drawOutlinedText(blackWhiteColors, GameData.rewardMessages[messageIds[i]]+amounts[i], camera.getX()+playerX-PathActor.DIRECTION_SIGN[gameLogic.player.facing]*labelAges[i]*3, camera.getY()+playerY-8*labelAges[i], Graphics.HCENTER| Graphics.BOTTOM);
            }
        }
    }
}



	public final void drawDiaryPage(PathActor storyActor,int storyIndex)
	{
        drawBackground();//背景
        //讲述故事内容
        String storyTexts[] = new String[]
        {
                "每次获取新的武器时,武器架里的武器图标就会自动开放,以后就可以在武器架上自由更换此武器.",
                "老头突然来到龙飞的身边,一把抓住了龙飞的右手,迅速的在手臂上点了几下,然后在他的周围也迅速点了几次!",
                "",
                "今天我救了一个很神秘的老头，不对，是师父。师父说只要我好好练武，一定能比现在更强。是不是有一天我会成为自由城最强的人呢？|      ——龙飞|      7月6日记",
                "师父说自由城有六件神兵，还说能够拿到神兵的人就有掌控自由城的力量，不过话说回来这神兵是什么样呢？真有这么厉害嘛?|       ——龙飞|    7月31日记",
                "我输了，输得好惨，师父的神兵真龙斗气也被拿走了，霍天豪，这就是仇人的名字。总有一天我要打败这个人！|      ——龙飞|      8月22日记",
                "|总有一天我要找霍天豪报仇了，不过在此之前我还需要积蓄实力，如果阿虎、比利和花子都能帮我的话我就有机会再向霍天豪挑战，这一次我不会输的。|       ——龙飞|     10月17日记",
                "天地冰封、天业云剑、战神之刃、真龙斗气、龙啸九天、天破地碎，传说中的6把神器，集齐6把便能号令整个自由城，我龙飞无论付出任何代价也不能让他们落入坏人的手里。|         ——龙飞|     10月27日记",
                "在弱肉强食的自由城有六件神兵，获得六件神兵中的任何一件都足以称霸一方，集齐六把更是足以号令整个自由城。多少阴谋与背叛都是围绕着这六把神兵而展开。",
                "我今天打赢了格斗大赛，还赢了一辆摩托车。都说这自由城高手很多，谁会是我的下一个对手呢？|       ——龙飞|     7月30日记",
                        "我们的故事要从三个月前说起……"
        };
        // The text is drawn fully revealed only once storyRevealed has been set to 1 on an earlier frame.
        boolean fullyRevealed= false;
        if (gameLogic.storyRevealed == 1)
        {
            fullyRevealed = true;
        }
        if (storyIndex > storyTexts.length)
        {
            screenGraphics.setColor(0xff0000);
            screenGraphics.drawString("淡定", canvasCenterX, 80, Graphics.HCENTER| Graphics.BOTTOM);
            return ;
        }
        if (storyIndex ==0)
        {
            drawUnit(storyActor, canvasCenterX,100,screenGraphics);//人物
            textRenderer.drawWrappedText(screenGraphics, storyTexts[storyIndex],0, 120, canvasWidth, 0xffffff , fullyRevealed,sceneState[16]);
        }
        else	if (storyIndex ==2)
        {
            screenGraphics.setColor(0xffffff);
            drawSprite(screenGraphics,talentImageId,11, 30, 77,Graphics.HCENTER| Graphics.BOTTOM,0);
            screenGraphics.drawString("气孔代表攻击力提升", 60, 70, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(screenGraphics,talentImageId,10, 30, 117,Graphics.HCENTER| Graphics.BOTTOM,0);
            screenGraphics.drawString("气孔代表防御力提升", 60, 110, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(screenGraphics,talentImageId,8, 30, 157,Graphics.HCENTER| Graphics.BOTTOM,0);
            screenGraphics.drawString("气孔代表生命上限提升", 60, 150, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(screenGraphics,talentImageId,0, 30, 197,Graphics.HCENTER| Graphics.BOTTOM,0);
            screenGraphics.drawString("气孔代表体力上限提升", 60, 190, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(screenGraphics,talentImageId,1, 30, 237,Graphics.HCENTER| Graphics.BOTTOM,0);
            screenGraphics.drawString("气孔代表武器技能", 60, 230, Graphics.LEFT| Graphics.BOTTOM);

        }
        else
        {
            textRenderer.drawWrappedText(screenGraphics,storyTexts[storyIndex],0, 20, canvasWidth, 0xffffff , fullyRevealed,sceneState[16]);
        }
        // sceneState[16] counts how far the text has been revealed. Reaching the entry's length
        // marks it complete. Entry 2 is empty, so the icon legend completes on its first frame.
        if (sceneState[16] >= storyTexts[storyIndex].length())
        {
            gameLogic.storyRevealed = 1;
        }
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawString("按0键继续", canvasWidth, canvasHeight, Graphics.RIGHT| Graphics.BOTTOM);

	}



	/**
	 * 绘制任务选择界面
	 *
	 * @param taskGiver 任务发布者
	 * @param cursor 当前光标位置
	 * @param offset 滚动偏移量
	 */
	public final void drawTaskList(Pacman taskGiver, int cursor, int offset)
	{
		drawBackground();

		// 绘制滚动箭头指示列表可滚动
		drawSprite(screenGraphics, menuImageId, 4, 230, 25, Graphics.HCENTER | Graphics.TOP, 3);
		drawSprite(screenGraphics, menuImageId, 5, 230, 28, Graphics.HCENTER | Graphics.TOP, 0);
		drawSprite(screenGraphics, menuImageId, 5, 230, 57, Graphics.HCENTER | Graphics.TOP, 0);
		drawSprite(screenGraphics, menuImageId, 4, 230, 89, Graphics.HCENTER | Graphics.BOTTOM, 0);

		drawPanel(0, 94, canvasWidth, 114, 1);
		screenGraphics.setClip(14, 15, 206, 72);
		for (int c = 0; c < 2; c++)
		{
			drawRowBar(40, 50 + c * 35, 5, (cursor + offset) == c);
			screenGraphics.setColor(0xe7b885);//取名字的字符色
			if ((c - offset < taskGiver.queueLength) && (taskGiver.questQueue[c - offset] >= 0))
			{
				byte rowTaskId = taskGiver.questQueue[c - offset];
				int state = gameLogic.getQuestState(rowTaskId);
				// Quest states 0, 1 and 2 choose an icon; any other state draws the name with no
				// icon.
				if (state == 0)
				{
					drawSprite(screenGraphics, menuImageId, 12, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				else if (state == 1)
				{
					drawSprite(screenGraphics, menuImageId, 10, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				else if (state == 2)
				{
					drawSprite(screenGraphics, menuImageId, 11, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				screenGraphics.drawString(GameData.taskNames[rowTaskId], 60, 47 + c * 35, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
		// 滚动条
		if (taskGiver.queueLength > 1)
		{
			// The thumb travels 58 pixels, scaled by 100 to keep the fraction in integers. For
			// example, with 5 tasks thumbStep is 1450 and cursor 2 puts the thumb at 29 + 2900/100 = 58.
			// A single task would divide by zero, hence the guard.
			int thumbStep = 5800 / (taskGiver.queueLength - 1);
			drawSprite(screenGraphics, menuImageId, 18, 230, 29 + thumbStep * cursor / 100, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawSprite(screenGraphics, menuImageId, 19, 230, 29 + thumbStep * cursor / 100, Graphics.HCENTER | Graphics.TOP, 0);

		}


		screenGraphics.setColor(0xffffff);
		screenGraphics.drawString("任务奖励:", 5, 125, Graphics.LEFT | Graphics.BOTTOM);
		byte taskId = taskGiver.questQueue[cursor];
		int firstRewardColumn = 11;
		int rewardCount = 0;
		for (int rewardColumn = firstRewardColumn; rewardColumn < 16; rewardColumn++)
		{
			if (rewardColumn != 13)
			{
				if (GameData.taskRecords[taskId * 21 + rewardColumn] > -1)
				{
					rewardCount = rewardCount + 1;
				}

			}
		}
		int experienceReward = (GameData.taskRecords[taskId * 21 + 12] + (GameData.taskRecords[taskId * 21 + 12] * gameLogic.stats[28]) / 100);
		int reputationReward = (GameData.taskRecords[taskId * 21 + 14] + (GameData.taskRecords[taskId * 21 + 14] * gameLogic.stats[8]) / 100);
		int rowY = 0;
		short moneyReward = GameData.taskRecords[taskId * 21 + 11];
		short weaponReward = GameData.taskRecords[taskId * 21 + 15];
		if (rewardCount == 2)
		{
			rowY = 155;
			if (moneyReward > 0)
			{
				screenGraphics.drawString("金钱+" + moneyReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 30;
			}
			if (experienceReward > 0)
			{
				screenGraphics.drawString("元气+" + experienceReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 30;
			}
			if (reputationReward > 0)
			{
				screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId * 21 + 13] - 29] + "声望+" + reputationReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 30;
			}
			if (weaponReward > 0)
			{
				drawWeaponName(weaponReward, canvasCenterX - 45, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				drawSprite(screenGraphics, weaponImageId, weaponReward, canvasCenterX + 45, rowY, Graphics.HCENTER | Graphics.BOTTOM, 0);
			}

		}
		else if (rewardCount == 3)
		{
			rowY = 147;
			if (moneyReward > 0)
			{
				screenGraphics.drawString("金钱+" + moneyReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 25;
			}
			if (experienceReward > 0)
			{
				screenGraphics.drawString("元气+" + experienceReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 25;
			}
			if (reputationReward > 0)
			{
				screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId * 21 + 13] - 29] + "声望+" + reputationReward, canvasCenterX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				rowY += 25;
			}
			if (weaponReward > 0)
			{
				drawWeaponName(weaponReward, canvasCenterX - 45, rowY, Graphics.HCENTER | Graphics.BOTTOM);
				drawSprite(screenGraphics, weaponImageId, weaponReward, canvasCenterX + 45, rowY, Graphics.HCENTER | Graphics.BOTTOM, 0);
			}
		}
		else if (rewardCount == 4)
		{
			screenGraphics.drawString("金钱+" + GameData.taskRecords[taskId * 21 + 11], canvasCenterX - 50, 147, Graphics.HCENTER | Graphics.BOTTOM);
			screenGraphics.drawString("元气+" + experienceReward, canvasCenterX + 50, 147, Graphics.HCENTER | Graphics.BOTTOM);
			screenGraphics.drawString(GameData.areaNames[GameData.taskRecords[taskId * 21 + 13] - 29] + "声望+" + reputationReward, canvasCenterX, 172, Graphics.HCENTER | Graphics.BOTTOM);
			drawWeaponName(GameData.taskRecords[taskId * 21 + 15], canvasCenterX - 45, 197, Graphics.HCENTER | Graphics.BOTTOM);
			drawSprite(screenGraphics, weaponImageId, GameData.taskRecords[taskId * 21 + 15], canvasCenterX + 45, 197, Graphics.HCENTER | Graphics.BOTTOM, 0);
		}
		drawFooterButtons(true,7, true,6);
	}


   public final void drawReputationShop(int areaIndex) {
      this.drawBackground();
      this.drawPanel(0, 0, this.canvasWidth, 128, 0);
      this.drawPanel(0, 127, this.canvasWidth, 85, 1);
      StringBuffer text;
      (text = new StringBuffer()).append("欢迎来到");
      text.append(GameData.areaNames[areaIndex]);
      text.append("，你想在这片区域畅行无阻的话就一定要提升你的声望。如果你愿意花一些钱，我们会派人为你四处宣传，让你在这一带的声望迅速提升，你只需要花费5000元就可以提升500点声望，怎么样，很划算吧。");
      ResourceLoader.drawTextRows(
         this.screenGraphics, text.toString(), 5, 5, this.canvasWidth - 10, 16777215
      );
      this.screenGraphics.drawString("花费：5000", this.canvasCenterX, 153, 33);
      this.screenGraphics.drawString("兑换", this.canvasCenterX, 173, 33);
      this.screenGraphics.drawString(GameData.areaNames[areaIndex] + "声望：500", this.canvasCenterX, 193, 33);
      // Reputation bar of the area
      int barY = 190;
      int barHeight = 20;
      int barX = 15;
      int barWidth = this.canvasWidth - 30;
      int innerWidth = barWidth;
      innerWidth -= 4;
      int innerHeight = barHeight - 4;
      this.screenGraphics.setColor(8684162);
      this.screenGraphics.fillRect(barX, barY, barWidth, barHeight);
      this.screenGraphics.setColor(327937);
      this.screenGraphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
      this.screenGraphics.setColor(1381653);
      this.screenGraphics.fillRect(barX + 2, barY + 2, innerWidth, innerHeight);
      short maxReputation = GameData.reputationCap;
      int reputation;
      int fillWidth;
      if ((fillWidth = (reputation = this.gameLogic.stats[29 + areaIndex]) * innerWidth / maxReputation) < 0) {
         fillWidth = 0;
      }

      this.screenGraphics.setColor(16338433);
      this.screenGraphics.fillRect(barX + 2, barY + 2, fillWidth, innerHeight);
      this.screenGraphics.setColor(16292915);
      this.screenGraphics.fillRect(barX + 3, barY + 4, fillWidth - 2, 5);
      this.screenGraphics.setColor(16338433);
      this.screenGraphics.fillRect(barX + 3, barY + 9, fillWidth - 2, 5);
      this.screenGraphics.setColor(15084565);
      this.screenGraphics.fillRect(barX + 3, barY + 14, fillWidth - 2, 5);

      this.screenGraphics.setColor(16777215);
      this.screenGraphics.drawString("" + reputation + "/" + maxReputation, this.canvasCenterX, 212, 33);
      this.drawFooterButtons(true, 10, true, 6);
      this.drawMoneyBar(96, this.canvasHeight - 2);
   }

   public final void drawAchievement(byte selected, byte offset) {
      this.drawBackground();
      this.drawSprite(this.screenGraphics, this.menuImageId, 4, 310, 8, 17, 3);

      for (int row = 0; row < 4; row++) {
         this.drawSprite(this.screenGraphics, this.menuImageId, 5, 310, 23 + row * 29 - 12, 17, 0);
      }

      this.drawSprite(this.screenGraphics, this.menuImageId, 4, 310, 127, 33, 0);
      this.drawPanel(10, 8, 290, 110, 0);
      this.drawSprite(this.screenGraphics, this.labelImageId, 4, 35, 23, 33, 0);
      this.drawSprite(this.screenGraphics, this.labelImageId, 5, 65, 23, 33, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 18, 310, 24 + selected * 12 - 12, 33, 0);
      this.drawSprite(this.screenGraphics, this.menuImageId, 19, 310, 24 + selected * 12 - 12, 17, 0);

      for (int row = 0; row < 2; row++) {
         this.drawRowBar(75, 80 + row * 35 - 12, 5, selected + offset == row);
         int index = row - offset;
         this.screenGraphics.setColor(16777215);
         if (this.gameLogic.isUnlocked(index)) {
            this.screenGraphics
               .drawString(
                  GameData.achievementTexts[index] + "(完成)",
                  this.canvasCenterX - 10,
                  76 + row * 35 - 12,
                  33
               );
         } else {
            this.screenGraphics.drawString(GameData.achievementTexts[index], this.canvasCenterX - 10, 76 + row * 35 - 12, 33);
         }
      }

      this.drawPanel(0, 125, this.canvasWidth, 83, 1);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.drawString("达成条件:", 5, 150, 36);
      StringBuffer text;
      // Condition texts follow the achievement names
      (text = new StringBuffer())
         .append(GameData.achievementTexts[selected + GameData.achievementRecords.length / 5]);
      text.append("(");
      int total = 0;
      // Each achievement has five entries: condition type, two parameters, money reward, item reward
      switch (GameData.achievementRecords[selected * 5]) {
         case 0:
            if (this.gameLogic.counters[14] < GameData.achievementRecords[selected * 5 + 1]) {
               text.append("" + this.gameLogic.counters[14]);
            } else {
               text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            }

            text.append("/");
            text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            break;
         case 1:
            if (this.gameLogic.counters[15] < GameData.achievementRecords[selected * 5 + 1]) {
               text.append("" + this.gameLogic.counters[15]);
            } else {
               text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            }

            text.append("/");
            text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            break;
         case 2:
            int done = 0;

            for (int id = GameData.achievementRecords[selected * 5 + 1];
               id <= GameData.achievementRecords[selected * 5 + 2];
               id++
            ) {
               if (this.gameLogic.isQuestDone(id)) {
                  done++;
               }

               total++;
            }

            text.append("" + done);
            text.append("/");
            text.append("" + total);
            break;
         case 3:
            text.append("" + this.gameLogic.stats[13]);
            text.append("/");
            text.append("" + GameData.achievementRecords[selected * 5 + 1] * GameData.achievementRecords[selected * 5 + 2]);
            break;
         case 4:
            int count = 0;

            // Weapons are stored as four-entry records, and only the first entry of each record is
            // tested.
            for (int j = 0; j < this.gameLogic.weaponRecords.length; j += 4) {
               if (this.gameLogic.weaponRecords[j] == 1) {
                  count++;
               }
            }

            text.append("" + count);
            text.append("/");
            text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            break;
         case 5:
            count = 0;

            for (int j = 0; j < this.gameLogic.learnedSkills.length; j++) {
               if (this.gameLogic.learnedSkills[j] == 1) {
                  count++;
               }
            }

            text.append("" + count);
            text.append("/");
            text.append("" + GameData.achievementRecords[selected * 5 + 1]);
            break;
         case 6:
            int reached = 0;

            for (int areaStat = 29; areaStat <= 32; areaStat++) {
               if (this.gameLogic.stats[areaStat] >= GameData.achievementRecords[selected * 5 + 2]) {
                  reached++;
               }
            }

            if (GameData.achievementRecords[selected * 5 + 1] == -2) {
               if (reached >= 1) {
                  text.append("1");
               } else {
                  text.append("" + reached);
               }

               text.append("/");
               text.append("1");
            } else if (GameData.achievementRecords[selected * 5 + 1] == -1) {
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
      this.screenGraphics.drawString(text.toString(), this.canvasCenterX, 168, 33);
      this.screenGraphics.drawString("成就奖励:", 5, 186, 36);
      if (GameData.achievementRecords[selected * 5 + 3] >= 0) {
         this.screenGraphics.drawString("金钱:" + GameData.achievementRecords[selected * 5 + 3], this.canvasCenterX, 204, 33);
      } else if (GameData.achievementRecords[selected * 5 + 4] / 100 == 1) {
         this.drawSprite(
            this.screenGraphics, this.weaponImageId, GameData.achievementRecords[selected * 5 + 4] - 100, this.canvasCenterX - 40, 193, 10, 0
         );
         this.drawWeaponName(
            GameData.achievementRecords[selected * 5 + 4] - 100, this.canvasCenterX - 30, 204, 36
         );
      } else {
         this.screenGraphics
            .drawString(
               "道具:" + GameData.itemDescriptions[GameData.achievementRecords[selected * 5 + 4] << 1],
               this.canvasCenterX,
               204,
               33
            );
      }

      this.drawFooterButtons(false, -1, true, 6);
   }

   public final void animateAchievement(byte achievement) {
      // Passing -1 restarts the animation for the next achievement. Each other call draws one
      // frame and advances achievementTick.
      if (achievement == -1) {
         this.achievementTick = 0;
      } else {
         String[] lines;
         (lines = new String[4])[0] = "成就名称:";
         lines[1] = GameData.achievementTexts[achievement];
         lines[2] = "成就奖励:";
         // The reward tests here are looser than in drawAchievement: any code of 100 or more is treated
         // as a weapon. When both reward fields are negative, lines[3] stays null.
         if (GameData.achievementRecords[achievement * 5 + 3] > -1) {
            lines[3] = "金钱:" + GameData.achievementRecords[achievement * 5 + 3];
         } else if (GameData.achievementRecords[achievement * 5 + 4] > -1) {
            if (GameData.achievementRecords[achievement * 5 + 4] >= 100) {
               lines[3] = "武器:"
                  + GameData.weaponNameTable[GameData.achievementRecords[achievement * 5 + 4] - 100];
            } else {
               lines[3] = "道具:" + GameData.itemDescriptions[GameData.achievementRecords[achievement * 5 + 4] << 1];
            }
         }

         // The box opens over three ticks, then one more line appears per tick
         switch (this.achievementTick) {
            case 0:
               this.drawFrameBox(30, 140, this.canvasWidth - 60, 10);
               break;
            case 1:
               this.drawFrameBox(30, 125, this.canvasWidth - 60, 40);
               break;
            case 2:
               this.drawFrameBox(30, 100, this.canvasWidth - 60, 90);
               break;
            case 3:
               this.drawFrameBox(30, 100, this.canvasWidth - 60, 90);
               this.drawOutlinedText(this.blackWhiteColors, lines[0], 35, 125, 36);
               break;
            case 4:
               this.drawFrameBox(30, 100, this.canvasWidth - 60, 90);
               this.drawOutlinedText(this.blackWhiteColors, lines[0], 35, 125, 36);
               this.drawOutlinedText(this.blackWhiteColors, lines[1], this.canvasCenterX, 147, 33);
               break;
            case 5:
               this.drawFrameBox(30, 100, this.canvasWidth - 60, 90);
               this.drawOutlinedText(this.blackWhiteColors, lines[0], 35, 125, 36);
               this.drawOutlinedText(this.blackWhiteColors, lines[1], this.canvasCenterX, 147, 33);
               this.drawOutlinedText(this.blackWhiteColors, lines[2], 35, 169, 36);
               break;
            default:
               this.drawFrameBox(30, 100, this.canvasWidth - 60, 90);
               this.drawOutlinedText(this.blackWhiteColors, lines[0], 35, 123, 36);
               this.drawOutlinedText(this.blackWhiteColors, lines[1], this.canvasCenterX, 145, 33);
               this.drawOutlinedText(this.blackWhiteColors, lines[2], 35, 167, 36);
               this.drawOutlinedText(this.blackWhiteColors, lines[3], this.canvasCenterX, 188, 33);
               this.drawPointer(0, this.canvasCenterX + 120, 190);
         }

         this.achievementTick++;
      }
   }

   private void drawOverlay(Graphics target) {
      for (int column = 0; column < 6; column++) {
         this.drawSprite(this.screenGraphics, this.menuImageId, 2, 0 + column * 60, this.canvasHeight + 3, 36, 0);
      }

      this.drawSprite(target, this.effectImageId, 0, 0, this.canvasHeight, 36, 0);
      this.drawSprite(target, this.effectImageId, 0, this.canvasWidth, this.canvasHeight, 40, 0);

      for (int slot = 0; slot < 5; slot++) {
         if (slot == 4) {
            this.drawSprite(target, this.effectImageId, 3, 41 + slot * 50, this.canvasHeight, 36, 0);
            this.drawSprite(target, this.effectImageId, 44, 59 + slot * 50, this.canvasHeight - 3, 33, 0);
            this.drawSprite(target, this.effectImageId, 45, 48 + slot * 50, this.canvasHeight - 23, 33, 0);
         } else {
            this.drawSprite(target, this.effectImageId, 3, 47 + slot * 50, this.canvasHeight, 36, 0);
            this.drawSprite(target, this.effectImageId, slot + 9, 64 + slot * 50, this.canvasHeight - 3, 33, 0);
            this.drawSprite(target, this.effectImageId, slot + 4, 53 + slot * 50, this.canvasHeight - 23, 33, 0);
         }
      }

      this.drawSprite(target, this.effectImageId, 18, 21, this.canvasHeight - 6, 40, 0);
      this.drawSprite(target, this.effectImageId, 19, 23, this.canvasHeight - 6, 36, 0);
      // When slotHintShown is 1, the right corner label comes from the label sprite set instead of the
      // effect set.
      if (this.gameLogic.slotHintShown == 1) {
         this.drawSprite(target, this.labelImageId, 94, this.canvasWidth - 23, this.canvasHeight - 6, 40, 0);
         this.drawSprite(target, this.labelImageId, 95, this.canvasWidth - 21, this.canvasHeight - 6, 36, 0);
      } else {
         this.drawSprite(target, this.effectImageId, 16, this.canvasWidth - 23, this.canvasHeight - 6, 40, 0);
         this.drawSprite(target, this.effectImageId, 17, this.canvasWidth - 21, this.canvasHeight - 6, 36, 0);
      }
   }


	/**
	 * Paints one cutscene frame chosen by sceneFrame. Values 0 to 23 draw one shared background, then
	 * cover it with the black masks in the switch below. Values 24 to 38 each stack their own
	 * layers and match no mask case. Layers are painted in call order, so moving a call changes
	 * what ends up on top.
	 */
	public final void drawScene(byte sceneFrame) {
		if (backImage == null)
	         try {
	            this.backImage = Image.createImage("/pic2/240.png");
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }

		if (sceneFrame < 24) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);
			
			// Two-row stripes at y = 0, 2, 4, ... up to 2 * canvasCenterY - 2. They cover rows 0 to 2 *
			// canvasCenterY - 1. For example, canvasCenterY 160 gives 160 stripes over rows 0 to 319.
			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x92E00A02);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
		}

		if (sceneFrame == 24) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x92FFFFFF);
			}

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][1], 0xFFFFFFFF), canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (sceneFrame == 25) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x40FFFFFF);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][1], 0x80FFFFFF), canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (sceneFrame == 26) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
		} else if (sceneFrame == 27) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x40000000);
			}

			drawRegionSprite(screenGraphics, 0, 3, canvasCenterX, canvasHeight + 7,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			
			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][11], 0xA0FFFFFF), 40, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT);
		} else if (sceneFrame == 28) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x45000000);
			}

			drawRegionSprite(screenGraphics, 0, 2, canvasCenterX - 1, canvasHeight + 13,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][11], 0xFFFFFFFF), 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT);
		} else if (sceneFrame == 29) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x50000000);
			}

			drawRegionSprite(screenGraphics, 0, 3, canvasCenterX, canvasHeight + 7,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][6], 0xFFFFFFFF), 49, 127,
					Graphics.TOP | Graphics.LEFT);

		} else if (sceneFrame == 30) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);
			
			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x50000000);
			}
			
			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (sceneFrame == 31) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x55000000);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (sceneFrame == 32) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x55000000);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
		} else if (sceneFrame == 33) {
		    /* background pic */
		    drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
		          0);

		    for (int i = 0; i < canvasCenterY; i++) {
		       ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
		                2, 0x60000000);
		    }

		    drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
		           Graphics.BOTTOM | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 6, 49, 127,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 7, 100, 131,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 8, 125, 145, 
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 9, 166, 126, 
		           Graphics.TOP | Graphics.LEFT, 0);
		} else if (sceneFrame == 34) {
		    /* background pic */
		    drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
		          0);

		    for (int i = 0; i < canvasCenterY; i++) {
		       ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
		                2, 0xA0000000);
		    }

		    drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(screenGraphics, 0, 2, canvasCenterX - 1, canvasHeight + 13,
		           Graphics.BOTTOM | Graphics.HCENTER, 0);
		    drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
		           Graphics.BOTTOM | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 6, 49, 127,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 7, 100, 131,
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 8, 125, 145, 
		           Graphics.TOP | Graphics.LEFT, 0);
		    drawRegionSprite(screenGraphics, 0, 9, 166, 126, 
		           Graphics.TOP | Graphics.LEFT, 0); 
		    
		    drawRegionSprite(screenGraphics, 0, 12, canvasCenterX - 7, canvasHeight - 70, Graphics.BOTTOM | Graphics.HCENTER, 0);
		    screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (sceneFrame == 35) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x90000000);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 2, canvasCenterX - 1, canvasHeight + 13,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 121,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 125,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 139, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 9, 166, 120, 
					Graphics.TOP | Graphics.LEFT, 0);

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][10], 0xFFFFFFFF), canvasWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT);
			
			screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (sceneFrame == 36) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x40000000);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 19,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 135,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 149, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 9, 166, 130, 
					Graphics.TOP | Graphics.LEFT, 0);

			screenGraphics.drawImage(ResourceLoader.tintImage(
					imageGroups[0][10], 0xFFFFFFFF), canvasWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT);
	
			screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (sceneFrame == 37) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x30000000);
			}

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight - 4,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 10,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 123,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 141, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 9, 166, 122, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 10, canvasWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
			
			screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (sceneFrame == 38) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x20000000);
			}

			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 15,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 9, 166, 126, 
					Graphics.TOP | Graphics.LEFT, 0); 
			drawRegionSprite(screenGraphics, 0, 10, canvasWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
		
			screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		} else if (sceneFrame == 39) {
			/* background pic */
			drawRegionSprite(screenGraphics, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT,
					0);

			drawRegionSprite(screenGraphics, 0, 1, canvasCenterX, canvasHeight,
					Graphics.BOTTOM | Graphics.HCENTER, 0);

			for (int i = 0; i < canvasCenterY; i++) {
				ResourceLoader.fillColorRect(screenGraphics, 0, i << 1, canvasWidth,
						2, 0x10000000);
			}

			drawRegionSprite(screenGraphics, 0, 11, 44, canvasHeight - 13,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 6, 49, 127,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 7, 100, 131,
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 8, 125, 145, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 9, 166, 126, 
					Graphics.TOP | Graphics.LEFT, 0);
			drawRegionSprite(screenGraphics, 0, 10, canvasWidth - 1 - 40, 132,
					Graphics.TOP | Graphics.RIGHT, 0);
		
			screenGraphics.drawImage(backImage, 230, 188, Graphics.TOP | Graphics.LEFT);
		}

		screenGraphics.setColor(0);

		switch (sceneFrame) {
		case 0:
		case 4:
		case 9:
		case 14:
			screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
			break;

		case 1:
			screenGraphics.fillRect(0, 0, canvasWidth, 236);
			screenGraphics.fillRect(0, 236 + 8, canvasWidth, canvasHeight - (236 + 8));
			break;

		case 2:
			screenGraphics.fillRect(0, 0, canvasWidth, 224);
			screenGraphics.fillRect(0, 224 + 31, canvasWidth, canvasHeight - (224 + 31));
			break;

		case 3:
			screenGraphics.fillRect(0, 0, canvasWidth, 235);
			screenGraphics.fillRect(0, 235 + 9, canvasWidth, canvasHeight - (235 + 9));
			break;

		case 5:
			screenGraphics.fillRect(0, 0, 36, canvasHeight);
			screenGraphics.fillRect(36 + 5, 0, canvasWidth - (36 + 5), canvasHeight);
			break;

		case 6:
			screenGraphics.fillRect(0, 0, 21, canvasHeight);
			screenGraphics.fillRect(21 + 58, 0, canvasWidth - (21 + 58), canvasHeight);
			break;

		case 7:
			screenGraphics.fillRect(0, 0, 26, canvasHeight);
			screenGraphics.fillRect(26 + 58, 0, canvasWidth - (26 + 58), canvasHeight);
			break;

		case 8:
			screenGraphics.fillRect(0, 0, 53, canvasHeight);
			screenGraphics.fillRect(53 + 5, 0, canvasWidth - (53 + 5), canvasHeight);
			break;

		case 10:
			screenGraphics.fillRect(0, 0, canvasWidth, 157);
			screenGraphics.fillRect(0, 157 + 8, canvasWidth, canvasHeight - (157 + 8));
			break;

		case 11:
			screenGraphics.fillRect(0, 0, canvasWidth, 124);
			screenGraphics.fillRect(0, 124 + 73, canvasWidth, canvasHeight - (124 + 73));
			break;

		case 12:
			screenGraphics.fillRect(0, 0, canvasWidth, 120);
			screenGraphics.fillRect(0, 120 + 73, canvasWidth, canvasHeight - (120 + 73));
			break;

		case 13:
			screenGraphics.fillRect(0, 0, canvasWidth, 153);
			screenGraphics.fillRect(0, 153 + 9, canvasWidth, canvasHeight - (153 + 9));
			break;

		case 15:
			screenGraphics.fillRect(0, 0, canvasWidth, 91);
			screenGraphics.fillRect(0, 91 + 35, canvasWidth, canvasHeight - (91 + 35));
			break;

		case 16:
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			drawRegionSprite(screenGraphics, 0, 4, 0, 42 + 32, 33, 0);
			drawRegionSprite(screenGraphics, 0, 5, canvasWidth, (42 + 31), 33, 0);
			break;

		case 17:
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			drawRegionSprite(screenGraphics, 0, 4, 0, 42 + 32, 36, 0);
			drawRegionSprite(screenGraphics, 0, 5, canvasWidth, (42 + 31), 40, 0);
			break;

		case 18:
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			drawRegionSprite(screenGraphics, 0, 4, canvasCenterX - 25, 42 + 32, 33,
					0);
			drawRegionSprite(screenGraphics, 0, 5, canvasCenterX + 25, (42 + 31),
					33, 0);
			break;

		case 19:
		case 21:
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			drawRegionSprite(screenGraphics, 0, 4, canvasCenterX, 42 + 32, 33, 0);
			drawRegionSprite(screenGraphics, 0, 5, canvasCenterX, (42 + 31), 33, 0);
			break;

		case 20:
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			break;

		case 22:
			screenGraphics.setColor(0xFFFFFF);
			screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, canvasWidth, 42);
			screenGraphics.fillRect(0, 42 + 32, canvasWidth, canvasHeight - (42 + 32));
			break;

		case 23:
			screenGraphics.setColor(0xFFFFFF);
			screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
			break;

		}

		screenGraphics.setColor(0xFF0000);
		screenGraphics.drawString("按5键跳过", canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	public final void drawWarning() {
		clearScreen(0x000000);
		drawBackground();
		
		/* Warning */
		drawLabelRow(canvasCenterX, 40, 0, false);
		
		String[] warningLines = new String[] { "注意", "是否重新开始游戏", "(需要清除存档)", "按左软键清除存档", "按右软键返回" };
		screenGraphics.setColor(0xFFFFFF);
		for (int i = 0; i < warningLines.length; i++)
			screenGraphics.drawString(warningLines[i], canvasCenterX, 80 + (25 * i), Graphics.HCENTER | Graphics.BOTTOM);
		
		drawFooterButtons(true, 0, true, 6);
	}
	
	/* Shows a location name, animated by the frame counter sceneState[27]. */
	private void drawLocationTitle(int loc) {
		if (loc < 0) return;
		
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < GameData.locationNames[loc].length(); i++) {
			buff.append(GameData.locationNames[loc].charAt(i));
			buff.append(" ");
		}	
		
		int width = plainFont.stringWidth(buff.toString()); 
		screenGraphics.setColor(0x85A2A1); 
		
		final int xPos = canvasCenterX - (width >> 1); /* Center the X pos */
		final int speedY = (plainFont.getHeight() >> 1) / 5; /* Div height by half and div by 5 */
		final int speedX = (canvasWidth - xPos) / 10;
		
		switch (sceneState[27]) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
			/* Line slides in from the right edge */
			screenGraphics.fillRect(canvasWidth - (sceneState[27] * speedX), 
					120 - (plainFont.getHeight() >> 1), width, 2);
			break;
		
		/* Line rests under the centered text */ 
		case 11: case 12: case 13:
			screenGraphics.fillRect(canvasCenterX - (width >> 1), 
					120 - (plainFont.getHeight() >> 1), width, 2);
			break;
	
		case 45: case 46:
		case 49: case 50:
			return; /* Nothing */
			
		case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22:
		case 23: case 24: case 25:
		/* Reveal the text through a growing clip */
			screenGraphics.setClip(canvasCenterX - (width >> 1) - 4, 
					120 - (plainFont.getHeight() >> 1) - ((sceneState[27] - 14) * speedY), 
						   width + (4 * 2), ((sceneState[27] - 14) * speedY) << 1);
			screenGraphics.setFont(italicFont);
			screenGraphics.setColor(0x85A2A1);
			screenGraphics.drawString(buff.toString(), canvasCenterX, 120, Graphics.HCENTER | Graphics.BOTTOM);
			screenGraphics.setFont(plainFont);
			drawOutlinedText(tealWhiteColors, buff.toString(), canvasCenterX, 120, Graphics.HCENTER | Graphics.BOTTOM); 
					
			/* Reset the clip */
			screenGraphics.setClip(0,0, canvasWidth, canvasHeight);
			return;
			
		default:
			/* Draw the location text */
			screenGraphics.setFont(italicFont);
			screenGraphics.setColor(0x85A2A1);
			screenGraphics.drawString(buff.toString(), canvasCenterX, 120, Graphics.HCENTER | Graphics.BOTTOM);
			screenGraphics.setFont(plainFont);
			
			drawOutlinedText(tealWhiteColors, buff.toString(), canvasCenterX, 120, Graphics.HCENTER | Graphics.BOTTOM); 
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
		
		final int menuLabels[] = new int[] { 33, 28, 2, 3, 29 };
		byte start = 0;
		
		// During quitPrompt, only the quit screen is drawn, and the method returns before the option
		// list.
		if (gameLogic.quitPrompt) {
			/* Draw prompt */
			screenGraphics.setColor(0xFFFFFF);
			drawSprite(screenGraphics, labelImageId, 92, canvasCenterX - 20, canvasCenterY - 40, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawSprite(screenGraphics, labelImageId, 93, canvasCenterX + 20, canvasCenterY - 40, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawLabelRow(canvasCenterX + 5, canvasCenterY, menuLabels[4], true);
			drawFooterButtons(true, 0, true, 6);
			
			return;
		}
		
		// All five options are listed only when counters2[0] is 1. Otherwise entry 0 (label 33) is
		// skipped, and a selOption of 0 highlights nothing.
		if (gameLogic.counters2[0] == 1)
			start = 0;
		else
			start = 1;
		
		for (int i = start; i < menuLabels.length; i++) {
			// selOption is compared against the menuLabels index, not the row on screen. Rows are 35
			// pixels apart, so entry 4 is drawn at y = 42 + 140 = 182.
			drawRowBar(80, 48 + (i * 35), 5, i == selOption);
			drawLabelRow(canvasCenterX, 42 + (i * 35), menuLabels[i], i == selOption);
		}
		
		/* Draw the arrows */
		drawArrowButton(3, canvasCenterX, 10);
		drawArrowButton(4, canvasCenterX, 210);
		
		/* Draw the softkeys */
		drawFooterButtons(true, 0, true, 6);
	}
	
	/**
	 * Reads "/face/<id>.png" into faceImages[id]. If the load fails, the slot keeps its previous
	 * value. id must be within the faceImages array.
	 */
	public final void loadFace(int id) {
		try {
			faceImages[id] = Image.createImage("/face/" + id + ".png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


    public final void drawTournamentScreen(byte state, byte selection) {
        // Page states and arrow directions, kept local since no other method uses them.
        final byte STATE_START_MENU = 0;
        final byte STATE_MODE_SELECT = 1;
        final byte STATE_LEVEL_SELECT = 2;
        final byte STATE_RULES = 3;
        final byte STATE_LEVEL_INFO = 4;
        final byte STATE_EVENT_SELECT = 5;
        final byte ARROW_LEFT = 2;
        final byte ARROW_RIGHT = 1;
        drawBackground();

        drawPanel(10, 15, canvasWidth - 20, 60, 0);

        screenGraphics.drawRegion(faceImages[6], 0, 0, faceImages[6].getWidth(), faceImages[6].getHeight(), 0, 20, 70, 36);

        spriteDrawCount++;
        screenGraphics.setColor(0x00ffffff);
        if (state == STATE_START_MENU) {
            drawPanel(10, 85, canvasWidth - 20, 125, 1);
            screenGraphics.setColor(0x00ffffff);
            screenGraphics.drawString("欢迎来到地下世界!", 80, 60, 36);
            ResourceLoader.drawTextRows(screenGraphics, "地下拳介绍:|  这里是自由城中立区域这里的人都没有身份,只有胜利者和失败者.你想尝试下吗?如果活下来会有很不错的报酬的!", 17, 92, 285, 0x00ffffff);
        } else if (state == STATE_MODE_SELECT) {
            screenGraphics.setColor(0x00ffffff);
            ResourceLoader.drawTextRows(screenGraphics, "要参赛吗?还是先看看规则比较好!", 92, 20, 200, 0x00ffffff);
            String[] options = {"参加比赛", "规则介绍", "级别介绍"};
            for (int i = 0; i < 3; i++) {
                byte isSelected = (byte) (selection == i ? 1 : 0);
                drawRowBar(95, 120 + i * 42, 4, isSelected == 1);
                screenGraphics.drawString(options[i], canvasCenterX, 118 + i * 42, 33);
            }
            drawFooterButtons(true, 0, true, 6);
            return;
        } else if (state == STATE_LEVEL_SELECT) {
            screenGraphics.setColor(0x00ffffff);
            screenGraphics.drawString("请选择参赛模式", 80, 60, 36);
            // show three of the four levels, scrolled so the selected one is visible
            int base = 0;
            // With selection at 2 or 3 the window shows levels 1 to 3, so index base + 2 never goes past
            // 3.
            if (selection > 1)
                base = 1;
            String[] levels = {"新人级", "专家级", "噩梦级", "地狱级"};
            for (int i = base; i < base + 3; i++) {
                byte isSelected = (byte) (selection == i ? 1 : 0);
                drawRowBar(35, 120 + (i - base << 5), 4, isSelected == 1);

                if (gameLogic.isFlagSet(i, -1)) {
                    screenGraphics.drawString(levels[i] + "(完成)", canvasCenterX - 60, 116 + (i - base << 5), 33);
                } else if (i == 0 || gameLogic.isFlagSet(i - 1, -1)) {
                    screenGraphics.drawString(levels[i], canvasCenterX - 60, 116 + (i - base << 5), 33);
                } else {
                    screenGraphics.drawString(levels[i] + "(未开启)", canvasCenterX - 60, 116 + (i - base << 5), 33);
                }
            }

            drawPanel(200, 80, 115, 130, 1);
            String msg = GameData.tournamentTexts[GameData.tournamentInfo[selection]] + "|参赛需要金钱:" + GameData.tournamentInfo[selection + 4] * 100;
            textRenderer.drawTextLines(screenGraphics, textRenderer.splitText(msg, 115), 202, 80, 0, 10, 0x00ffffff);
            drawFooterButtons(true, 0, true, 6);

            drawMoneyBar(96, canvasHeight - 2);
            return;
        } else if (state == STATE_RULES) {
            drawPanel(2, 80, canvasWidth - 4, 135, 1);
            screenGraphics.drawString("规则介绍：", 80, 60, 36);
            String rules = "1 每场比赛你所使用的武器由我们指定，比赛途中不能丢弃、更换武器。|" +
                    "2 每场比赛分为五轮，比赛一旦开始就不能中途停止，除非有一方倒下。|" +
                    "3 完成一个级别的所有比赛才能开启下一级比赛并获得额外奖励。";
            ResourceLoader.drawTextRows(screenGraphics, rules,
                    5, 82, canvasWidth - 10, 0x00ffffff);
            drawFooterButtons(false, 0, true, 6);
            return;
        } else if (state == STATE_LEVEL_INFO) {
            screenGraphics.setColor(0x00ffffff);
            screenGraphics.drawString("级别说明:", 80, 60, 36);
            String[] titles = {"新人级", "专家级", "噩梦级", "地狱级"};
            String[] descs = {
                    "有空手、匕首、巨锤、双截棍、太刀五场比赛，不要以为是新人级就没有难度了，不全力以赴的话可是会吃大亏的。",
                    "有匕首、太刀、棍棒、巨斧、双截棍五场比赛，出战的都是搏击的专家，做好充足准备再去挑战吧。希望你能够撑到最后。祝你好运！",
                    "有匕首、棍棒、双截棍、巨斧、太刀五场比赛，已经没什么可以告诉你的了，能够通过这个级别比赛的人在整个自由城都是寥寥无几。",
                    "有棍棒、巨锤、双截棍、太刀、匕首五场比赛，你的对手都是曾经在噩梦级比赛中胜出的选手，我想不用我多说什么了。"
            };
            screenGraphics.setClip(3, 82, 300, 48);

            int cardOffsetX = 0;
            if (selection > 1) {
                cardOffsetX = -100;
            }
            for (int i = 0; i < titles.length; i++) {
                if (selection == i) {
                    drawSprite(screenGraphics, menuImageId, 9, cardOffsetX + 63 + i * 100, 116, 40, 0);
                    drawSprite(screenGraphics, menuImageId, 8, cardOffsetX + 34 + i * 100, 115, 36, 0);
                    drawOutlinedText(blackWhiteColors, titles[i], cardOffsetX + 45 + i * 100, 108, 33);

                    drawArrowButton(ARROW_LEFT, cardOffsetX + 45 + i * 100 - 40, 95);
                    drawArrowButton(ARROW_RIGHT, cardOffsetX + 45 + i * 100 + 40, 95);
                } else {
                    drawSprite(screenGraphics, menuImageId, 6, cardOffsetX + 63 + i * 100, 115, 40, 0);
                    drawSprite(screenGraphics, menuImageId, 7, cardOffsetX + 34 + i * 100, 116, 36, 0);
                    drawOutlinedText(new int[]{5964297, 10066072}, titles[i], cardOffsetX + 45 + i * 100, 108, 33);
                }
            }
            screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);

            drawPanel(10, 115, canvasWidth - 20, 95, 1);
            ResourceLoader.drawTextRows(screenGraphics, descs[selection], 15, 120, canvasWidth - 30, 0x00ffffff);
            drawFooterButtons(false, 0, true, 6);
            return;
        } else if (state == STATE_EVENT_SELECT) {
            screenGraphics.setColor(0x00ffffff);
            screenGraphics.drawString("请选择赛事!", 80, 60, 36);
            for (int i = 0; i < 3; i++) {
                // The row whose roundIdx equals selection is highlighted, so selection is compared on the same
                // shifted scale as roundIdx.
                int roundIdx = i - gameLogic.opponentScroll;
                byte isSelected = (byte) (selection == roundIdx ? 1 : 0);
                drawRowBar(25, 120 + (i << 5), 5, isSelected == 1);

                String[] arms = {"空手", "太刀", "匕首", "棍棒", "巨斧", "巨锤", "双截棍"};
                // The shift binds after the addition, so this is arenaLevel + (roundIdx + 2) * 4.
                // Rows of four hold one byte per level, and event weapons start at row 2; arenaLevel
                // 1 and roundIdx 0 read index 9. A value of -1 means any weapon is allowed.
                byte requiredWeapon = GameData.tournamentInfo[gameLogic.arenaLevel + (roundIdx + 2 << 2)];
                byte weaponKind;
                if (requiredWeapon == -1) {
                    if (gameLogic.isFlagSet(gameLogic.arenaLevel, roundIdx)) {
                        screenGraphics.drawString("自由武器赛(完成)", canvasCenterX - 50, 116 + (i << 5), 33);
                    } else {
                        screenGraphics.drawString("自由武器赛(未完成)", canvasCenterX - 50, 116 + (i << 5), 33);
                    }
                } else {
                    // weaponInfo has a stride of 7 per weapon, and its first byte must stay within
                    // the seven names in arms.
                    weaponKind = GameData.weaponInfo[requiredWeapon * 7];
                    if (gameLogic.isFlagSet(gameLogic.arenaLevel, roundIdx)) {
                        screenGraphics.drawString(arms[weaponKind] + "武器赛(完成)", canvasCenterX - 50, 116 + (i << 5), 33);
                    } else {
                        screenGraphics.drawString(arms[weaponKind] + "武器赛(未完成)", canvasCenterX - 50, 116 + (i << 5), 33);
                    }
                }
            }
            drawPanel(210, 80, 105, 130, 1);
            if (GameData.tournamentInfo[gameLogic.arenaLevel + (selection + 2 << 2)] == -1) {
                screenGraphics.setColor(0x00ffffff);
                screenGraphics.drawString("可自由使用", 212, 110, 36);
                screenGraphics.drawString("武器", 212, 130, 36);
            } else {
                screenGraphics.setColor(0x00ffffff);
                screenGraphics.drawString("限制使用武", 212, 110, 36);
                screenGraphics.drawString("器:", 212, 130, 36);
                drawWeaponName(GameData.tournamentInfo[gameLogic.arenaLevel + (selection + 2 << 2)], 265, 150, 33);
                screenGraphics.setColor(0x00ffffff);
                screenGraphics.drawString("比赛奖励:", 212, 170, 36);
                // Two shorts per event and five events per level, so (arenaLevel * 5 + selection) << 1 finds
                // the event's pair; arenaLevel 1 and selection 2 give 14 and 15. A first short from 100 to
                // 199 is a prize weapon, and subtracting 100 gives its index. Any other value means
                // the money in the second short is shown.
                if (GameData.tournamentRewards[(gameLogic.arenaLevel * 5 + selection << 1)] / 100 == 1) {
                    drawWeaponName(GameData.tournamentRewards[(gameLogic.arenaLevel * 5 + selection << 1)] - 100, 265, 190, 33);
                } else {
                    screenGraphics.setColor(0x00ffffff);
                    screenGraphics.drawString("金钱:" + GameData.tournamentRewards[(gameLogic.arenaLevel * 5 + selection << 1) + 1], 265, 190, 33);
                }
            }
        } else {
            return;
        }
        drawFooterButtons(true, 7, true, 6);
    }

    // weapon name with a black one-pixel outline, filled with the weapon's palette color
    private void drawWeaponName(int weaponId, int x, int y, int anchor) {
        screenGraphics.setColor(0);
        screenGraphics.drawString(GameData.weaponNameTable[weaponId], x - 1, y, anchor);
        screenGraphics.drawString(GameData.weaponNameTable[weaponId], x + 1, y, anchor);
        screenGraphics.drawString(GameData.weaponNameTable[weaponId], x, y - 1, anchor);
        screenGraphics.drawString(GameData.weaponNameTable[weaponId], x, y + 1, anchor);

        // The byte at offset 8 of the weapon's statsPerWeapon-wide record picks the fill color and must
        // lie from 0 to 5.
        int paletteIndex = GameData.weaponStats[weaponId * GameData.statsPerWeapon + 8];
        screenGraphics.setColor(paletteColors[paletteIndex]);
        screenGraphics.drawString(GameData.weaponNameTable[weaponId], x, y, anchor);
    }


    /**
     * 绘制购买对话框背景和文本
     * @param dialogIndex 对话框索引，0-7之间
     */
    public final void drawMessageBox(int dialogIndex)
    {
        // 绘制背景
        drawBackground();

        // 对话框提示文本数组
        String[] offerTexts = {
            "  忠义堂究竟发生了什么巨变？只需2元开启后续全部剧情，更多华丽的武器等你来收集，更多爽快的战斗等你来体验！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  是男人就该有一辆拉风的摩托车不是吗？2元即可拥有不但行动提速，还能碾压敌人！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  天生我材必有用，千金散尽还复来。出人头地怎能受困于区区钱财！只需2元即可获得金钱20000。|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  想要变得更强大？购买10000元气，开启更多气孔，全面提升各项属性！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  注定要站在自由城顶点的男人怎么在此轻易认输！只需2元即可原地复活，并获得30秒无敌、体力无限。|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？"};

        // 选择绘制颜色为白色
        screenGraphics.setColor(0xffffff);

        // 根据对话框索引绘制不同内容
        switch (dialogIndex) {
            // Indices 0 to 4 share one layout and select their text by index, so dialogIndex must
            // stay within offerTexts.
            case 0:     // 提示一
            case 1:     // 提示二
            case 2:     // 提示三
            case 3:     // 提示四
            case 4:     // 提示五
                // 绘制对话框文本
                ResourceLoader.drawTextRows(screenGraphics, offerTexts[dialogIndex], 10, 50, canvasWidth - 20, 0xffffff);

                // 绘制下方装饰图片
                for (int i = 0; i < 6; i++) {
                    drawSprite(screenGraphics, menuImageId, 2, 0 + i * 60, canvasHeight, 36, 0);
                }

                // 绘制左右两侧装饰图片
                drawSprite(screenGraphics, labelImageId, 92, 27, canvasHeight - 7, 40, 0);
                drawSprite(screenGraphics, labelImageId, 93, canvasWidth - 27, canvasHeight - 7, 36, 0);
                break;
            case 6:     // 发送结果
                // 设置字体颜色
                screenGraphics.setColor(0xffffff);

                // 根据发送状态绘制不同提示内容
                if (gameLogic.smsStatus == 1) {    // 发送中
                    screenGraphics.drawString("发送中", canvasCenterX, canvasCenterY, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                if (gameLogic.smsStatus == 2) {    // 发送失败
                    screenGraphics.drawString("发送失败", canvasCenterX, canvasCenterY, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (gameLogic.smsStatus == 3) {    // 发送成功
                    // For offerIndex 0 or 1, three lines are spaced 30 px apart around the
                    // centre. Otherwise two lines sit 15 px above and below it.
                    if (gameLogic.offerIndex == 0 || gameLogic.offerIndex == 1) {
                        screenGraphics.drawString("发送成功", canvasCenterX, canvasCenterY - 30, Graphics.BOTTOM | Graphics.HCENTER);
                        screenGraphics.drawString("重新开始游戏", canvasCenterX, canvasCenterY, Graphics.BOTTOM | Graphics.HCENTER);
                        screenGraphics.drawString("此功能不再要求付费", canvasCenterX, canvasCenterY + 30, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        screenGraphics.drawString("发送成功", canvasCenterX, canvasCenterY - 15, Graphics.BOTTOM | Graphics.HCENTER);
                        screenGraphics.drawString("游戏已保存", canvasCenterX, canvasCenterY + 15, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                } else {
                    // Any smsStatus other than 1, 2 or 3 draws no result text and no footer
                    // buttons.
                    break;
                }
                drawFooterButtons(false, 0, true, 6);
                break;
            case 7:     // 商店
                // 商品名称数组
                String[] goodsNames = {"两万金钱", "一万元气", "特殊道具"};
                // 提示文本
                String promptText = "请问你要购买什么?";

                // 设置字体颜色为白色
                screenGraphics.setColor(0xffffff);
                // 绘制提示文本
                screenGraphics.drawString(promptText, canvasCenterX, 20, Graphics.BOTTOM | Graphics.HCENTER);

                // 绘制商品列表
                for (int i = 0; i < goodsNames.length; i++) {
                    // 绘制背景方框
                    drawRowBar(95, 90 + i * 50, 4, gameLogic.selectionIndex == i);
                    // 检查特殊道具是否已购买
                    if (i == 2 && gameLogic.counters2[1] == 1) {
                        // 绘制商品名称及已购买标识
                        screenGraphics.drawString(goodsNames[i] + "(已购买)", canvasCenterX, 88 + i * 50, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        // 绘制商品名称
                        screenGraphics.drawString(goodsNames[i], canvasCenterX, 88 + i * 50, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // 绘制下方按钮
                drawFooterButtons(true, 0, true, 6);
                break;
        }
    }

    /**
     * 绘制推广界面
     * @param gameIndex 推广游戏索引，0-2之间
     */
    public final void drawPromoScreen(int gameIndex)
    {
        // 清空屏幕
        clearScreen(0x000000);
        // 如果图片尚未加载
        if (promoTabImages == null || promoGameImages == null) {
            promoTabImages = new Image[9];
            promoGameImages = new Image[3];
            // 尝试加载图片
            try {
                promoTabImages[0] = Image.createImage( "/push/loading.png");
                promoTabImages[1] = Image.createImage( "/push/11.png");
                promoTabImages[2] = Image.createImage( "/push/21.png");
                promoTabImages[3] = Image.createImage( "/push/31.png");
                promoTabImages[4] = Image.createImage( "/push/12.png");
                promoTabImages[5] = Image.createImage( "/push/22.png");
                promoTabImages[6] = Image.createImage( "/push/32.png");
                promoTabImages[7] = Image.createImage( "/push/left.png");     // 左指示箭头
                promoTabImages[8] = Image.createImage(  "/push/right.png");   // 右指示箭头
                promoGameImages[0] = Image.createImage( "/push/game1.png");   // 游戏1
                promoGameImages[1] = Image.createImage( "/push/game2.png");   // 游戏2
                promoGameImages[2] = Image.createImage( "/push/game3.png");   // 游戏3

            } catch (Exception e) {
                System.out.println("pic is error");
            }
        }

        // 根据索引绘制选中的标签和游戏图片
        switch (gameIndex) {
            // The tab at position gameIndex uses its second-set image (indices 4 to 6), and the
            // other tabs use the first set (1 to 3). For example, index 1 draws [1], [5], [3].
            case 0:
                screenGraphics.drawImage(promoTabImages[4], canvasCenterX - 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[2], canvasCenterX, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[3], canvasCenterX + 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoGameImages[0], canvasCenterX, 28, Graphics.TOP | Graphics.HCENTER);
                break;

            case 1:
                screenGraphics.drawImage(promoTabImages[1], canvasCenterX - 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[5], canvasCenterX, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[3], canvasCenterX + 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoGameImages[1], canvasCenterX, 28, Graphics.TOP | Graphics.HCENTER);
                break;

            case 2:
                screenGraphics.drawImage(promoTabImages[1], canvasCenterX - 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[2], canvasCenterX, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoTabImages[6], canvasCenterX + 44, canvasHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawImage(promoGameImages[2], canvasCenterX, 28, Graphics.TOP | Graphics.HCENTER);
                break;
        }

        // 左右箭头来回晃动
        if (gameLogic.tickCount / 5 % 2 == 0) {
            // 绘制左侧箭头
            screenGraphics.drawImage(promoTabImages[7], 5, canvasHeight - 38 - 15, Graphics.BOTTOM | Graphics.LEFT);
            // 绘制右侧箭头
            screenGraphics.drawImage(promoTabImages[8], canvasWidth - 5, canvasHeight - 38 - 15, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            // 绘制左侧箭头
            screenGraphics.drawImage(promoTabImages[7], 10, canvasHeight - 38 - 15, Graphics.BOTTOM | Graphics.LEFT);
            // 绘制右侧箭头
            screenGraphics.drawImage(promoTabImages[8], canvasWidth - 10, canvasHeight - 38 - 15, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // 绘制底部加载条图片
        screenGraphics.drawImage(promoTabImages[0], canvasCenterX, canvasHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);

        // 设置颜色为红色
        screenGraphics.setColor(255, 0, 0);
        // 绘制进度条
        screenGraphics.fillRect(106, canvasHeight - 15, gameLogic.tickCount << 1, 6);

        // 绘制标签
        screenGraphics.drawString( promoTexts[3][0], gameLogic.promoTextX, 8, 20);

        // 设置字体颜色为白色
        screenGraphics.setColor(0xffffff);
        // 遍历消息表
        for (int i = 0; i < promoTexts[gameIndex].length; i++) {
            // 绘制提示文本
            screenGraphics.drawString( promoTexts[gameIndex][i], canvasCenterX, 109 + i * 17, Graphics.TOP | Graphics.HCENTER);
        }
        // 绘制文本
        screenGraphics.drawString( "免费下载", 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        screenGraphics.drawString( "返回", canvasWidth - 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

    }

    /**
     * 打开游戏链接
     * @param gameIndex 游戏链接索引
     */
    public final void openGameUrl(int gameIndex)
    {
        try {
            // 尝试打开游戏链接
            midlet.platformRequest( midlet.gameurl[gameIndex]);
        } catch (Exception e) {
            // 捕获异常，不进行处理
        }
        // 如果游戏状态为39，则设置停止标志
        if (gameLogic.screenState == 39) {
            // The stop flag is set in state 39 whether or not the request succeeded.
            stopRun = true;
        }
    }

    /**
     * 打开QQ链接
     */
    public final void openQqUrl()
    {
        try {
            // 尝试打开QQ链接
            midlet.platformRequest( midlet.qqurl);
        } catch (Exception e) {
            // 捕获异常，不进行处理
        }
    }

    /**
     * 绘制下载界面
     * @param gameIndex 推广游戏索引
     */
    public final void drawDownloadScreen(int gameIndex)
    {
        // 清空屏幕
        clearScreen(0x000000);
        // 设置字体颜色为白色
        screenGraphics.setColor(0xffffff);
        // 如果游戏图片为空
        if (promoGameImages == null) {
            // Only promoGameImages is loaded here. The promotion tab images are left to the promotion
            // screen.
            try {
                // 初始化游戏图片数组
                promoGameImages = new Image[3];
                // 加载游戏1图片
                promoGameImages[0] = Image.createImage( "/push/game1.png");
                // 加载游戏2图片
                promoGameImages[1] = Image.createImage( "/push/game2.png");
                // 加载游戏3图片
                promoGameImages[2] = Image.createImage( "/push/game3.png");
            } catch (IOException e) {
                // 打印异常信息
                e.printStackTrace();
            }
        }
        // 绘制游戏图片
        screenGraphics.drawImage(promoGameImages[gameIndex], canvasCenterX, 19, Graphics.TOP | Graphics.HCENTER);

        // 遍历绘制标签数组中的标签
        for (int i = 0; i < promoTexts[gameIndex].length; i++) {
            screenGraphics.drawString( promoTexts[gameIndex][i], canvasCenterX, 146 + i * 20 - 25, Graphics.TOP | Graphics.HCENTER);
        }
        // 绘制文本
        screenGraphics.drawString( "下载", 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        screenGraphics.drawString( "退出", canvasWidth - 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * 释放图片内存
     */
    public final void releasePushImages()
    {
        // 如果闪烁图片不为空
        if (pushBlinkImages[0] != null) {
            // pushBlinkImages[0] is read before the null assignment, so pushBlinkImages must already be allocated
            // when this is called.
            pushBlinkImages = null;     // 清空闪烁图片
        }
        // 如果背景图片不为空
        if (pushImage != null) {
            pushImage = null;       // 清空背景图片
        }
    }

    /**
     * 隐藏通知方法
     */
    protected final void hideNotify() {
        // 如果游戏状态不为0、1、37、6、39且不在发送中
        if (gameLogic.screenState != 0 && gameLogic.screenState != 1 && gameLogic.screenState != 37 && gameLogic.screenState != 6 && gameLogic.smsStatus != 1 && gameLogic.screenState != 39) {
            // 停止音效
            gameLogic.stopMusic();
            // musicOn is cleared before entering state 37, so the pause state starts from a known
            // value. States 0, 1, 6, 37 and 39, and an SMS still being sent, are excluded from
            // this.
            gameLogic.musicOn = false;
            // 进入暂停状态
            gameLogic.enterState( 37,  1);
        }
    }
    /**
     * 绘制返回提示
     */
    public final void drawReturnHint()
    {
        // 设置背景色为黑色
        screenGraphics.setColor(0x000000);
        // 填充屏幕区域
        screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // 设置字体颜色为白色
        screenGraphics.setColor(0xffffff);
        // 绘制文本
        screenGraphics.drawString( "按5键返回", canvasCenterX, canvasCenterY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
