package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

public final class BattleCanvas extends Canvas implements Runnable {
    private static final byte STATE_START_MENU = 0;
    private static final byte STATE_MODE_SELECT = 1;
    private static final byte STATE_LEVEL_SELECT = 2;
    private static final byte STATE_RULES = 3;
    private static final byte STATE_LEVEL_INFO = 4;
    private static final byte STATE_EVENT_SELECT = 5;
    private static final byte ARROW_LEFT = 2;
    private static final byte ARROW_RIGHT = 1;

    private final int[] palette = {16646122, 6674541, 4044011, 11689977, 16359727, 15348043};
    private int[] colorsDarkLight = {0, 16777215}; // dark and light outline colors

    private Graphics g;
    private int viewMode;
    private int scrWidth, scrHeight, midX, midY;
    private GameMIDlet midlet;
    private GameScreen gameState;
    private ResourceLoader textRenderer;

    private Image[] images;
    private byte frameSprite = 71;
    private int frameCounter;
    private byte coinIcon = 24;
    private short[][] laneSpeeds = {{0, 20, -1}, {2, 24, 1}};

    private int levelIndex = 0;
    private int lastTick = 0;

    public final void drawScreen(byte state, byte pp) {
        drawBackground();

        drawPanel(10, 15, scrWidth - 20, 60, 0);

        g.drawRegion(images[6], 0, 0, images[6].getWidth(), images[6].getHeight(), 0, 20, 70, 36);

        frameCounter++;
        g.setColor(0x00ffffff);
        if (state == STATE_START_MENU) {
            drawPanel(10, 85, scrWidth - 20, 125, 1);
            g.setColor(0x00ffffff);
            g.drawString("欢迎来到地下世界!", 80, 60, 36);
            ResourceLoader.drawTextRows(g, "地下拳介绍:|  这里是自由城中立区域这里的人都没有身份,只有胜利者和失败者.你想尝试下吗?如果活下来会有很不错的报酬的!", 17, 92, 285, 0x00ffffff);
        } else if (state == STATE_MODE_SELECT) {
            g.setColor(0x00ffffff);
            ResourceLoader.drawTextRows(g, "要参赛吗?还是先看看规则比较好!", 92, 20, 200, 0x00ffffff);
            String[] options = {"参加比赛", "规则介绍", "级别介绍"};
            for (int i = 0; i < 3; i++) {
                byte isSelected = (byte) (pp == i ? 1 : 0);
                drawStatBar(95, 120 + i * 42, 4, isSelected == 1);
                g.drawString(options[i], midX, 118 + i * 42, 33);
            }
            drawFooterButtons(true, 0, true, 6);
            return;
        } else if (state == STATE_LEVEL_SELECT) {
            g.setColor(0x00ffffff);
            g.drawString("请选择参赛模式", 80, 60, 36);
            // show three of the four levels, scrolled so the selected one is visible
            int base = 0;
            // With pp at 2 or 3 the window shows levels 1 to 3, so index base + 2 never goes past
            // 3.
            if (pp > 1)
                base = 1;
            String[] levels = {"新人级", "专家级", "噩梦级", "地狱级"};
            for (int i = base; i < base + 3; i++) {
                byte isSelected = (byte) (pp == i ? 1 : 0);
                // The shift binds after the subtraction, so rows are (i - base) * 32 pixels apart.
                drawStatBar(35, 120 + (i - base << 5), 4, isSelected == 1);

                if (gameState.isFlagSet(i, -1)) {
                    g.drawString(levels[i] + "(完成)", midX - 60, 116 + (i - base << 5), 33);
                } else if (i == 0 || gameState.isFlagSet(i - 1, -1)) {
                    g.drawString(levels[i], midX - 60, 116 + (i - base << 5), 33);
                } else {
                    g.drawString(levels[i] + "(未开启)", midX - 60, 116 + (i - base << 5), 33);
                }
            }

            drawPanel(200, 80, 115, 130, 1);
            // Row 0 holds each level's description index and row 1 its entry fee in hundreds, so a
            // stored 3 shows 300.
            String msg = GameData.dataStrings11[GameData.dataBytes7[pp]] + "|参赛需要金钱:" + GameData.dataBytes7[pp + 4] * 100;
            textRenderer.drawTextLines(g, textRenderer.splitText(msg, 115), 202, 80, 0, 10, 0x00ffffff);
            drawFooterButtons(true, 0, true, 6);

            drawSliderBar(96, scrHeight - 2);
            return;
        } else if (state == STATE_RULES) {
            drawPanel(2, 80, scrWidth - 4, 135, 1);
            g.drawString("规则介绍：", 80, 60, 36);
            String rules = "1 每场比赛你所使用的武器由我们指定，比赛途中不能丢弃、更换武器。|" +
                    "2 每场比赛分为五轮，比赛一旦开始就不能中途停止，除非有一方倒下。|" +
                    "3 完成一个级别的所有比赛才能开启下一级比赛并获得额外奖励。";
            ResourceLoader.drawTextRows(g, rules,
                    5, 82, scrWidth - 10, 0x00ffffff);
            drawFooterButtons(false, 0, true, 6);
            return;
        } else if (state == STATE_LEVEL_INFO) {
            g.setColor(0x00ffffff);
            g.drawString("级别说明:", 80, 60, 36);
            String[] titles = {"新人级", "专家级", "噩梦级", "地狱级"};
            String[] descs = {
                    "有空手、匕首、巨锤、双截棍、太刀五场比赛，不要以为是新人级就没有难度了，不全力以赴的话可是会吃大亏的。",
                    "有匕首、太刀、棍棒、巨斧、双截棍五场比赛，出战的都是搏击的专家，做好充足准备再去挑战吧。希望你能够撑到最后。祝你好运！",
                    "有匕首、棍棒、双截棍、巨斧、太刀五场比赛，已经没什么可以告诉你的了，能够通过这个级别比赛的人在整个自由城都是寥寥无几。",
                    "有棍棒、巨锤、双截棍、太刀、匕首五场比赛，你的对手都是曾经在噩梦级比赛中胜出的选手，我想不用我多说什么了。"
            };
            // The clip keeps the sliding title cards inside a 300 by 48 strip, and it must be
            // reset before the panel below is drawn.
            g.setClip(3, 82, 300, 48);

            int initCursorX = 0;
            // Cards are 100 pixels apart, so shifting by one card brings titles 2 and 3 into the
            // clipped strip.
            if (pp > 1) {
                initCursorX = -100;
            }
            for (int i = 0; i < titles.length; i++) {
                if (pp == i) {
                    drawSprite(g, frameSprite, 9, initCursorX + 63 + i * 100, 116, 40, 0);
                    drawSprite(g, frameSprite, 8, initCursorX + 34 + i * 100, 115, 36, 0);
                    drawOutlinedStringByData(colorsDarkLight, titles[i], initCursorX + 45 + i * 100, 108, 33);

                    drawArrowButton(ARROW_LEFT, initCursorX + 45 + i * 100 - 40, 95);
                    drawArrowButton(ARROW_RIGHT, initCursorX + 45 + i * 100 + 40, 95);
                } else {
                    drawSprite(g, frameSprite, 6, initCursorX + 63 + i * 100, 115, 40, 0);
                    drawSprite(g, frameSprite, 7, initCursorX + 34 + i * 100, 116, 36, 0);
                    drawOutlinedStringByData(new int[]{5964297, 10066072}, titles[i], initCursorX + 45 + i * 100, 108, 33);
                }
            }
            g.setClip(0, 0, scrWidth, scrHeight);

            drawPanel(10, 115, scrWidth - 20, 95, 1);
            ResourceLoader.drawTextRows(g, descs[pp], 15, 120, scrWidth - 30, 0x00ffffff);
            drawFooterButtons(false, 0, true, 6);
            return;
        } else if (state == STATE_EVENT_SELECT) {
            g.setColor(0x00ffffff);
            g.drawString("请选择赛事!", 80, 60, 36);
            for (int i = 0; i < 3; i++) {
                // The row whose roundIdx equals pp is highlighted, so pp is compared on the same
                // shifted scale as roundIdx.
                int roundIdx = i - gameState.agility;
                byte offSet = (byte) (pp == roundIdx ? 1 : 0);
                drawStatBar(25, 120 + (i << 5), 5, offSet == 1);

                String[] arms = {"空手", "太刀", "匕首", "棍棒", "巨斧", "巨锤", "双截棍"};
                // The shift binds after the addition, so this is gridCol + (roundIdx + 2) * 4.
                // Rows of four hold one byte per level, and event weapons start at row 2; gridCol
                // 1 and roundIdx 0 read index 9. A value of -1 means any weapon is allowed.
                byte arm = GameData.dataBytes7[gameState.gridCol + (roundIdx + 2 << 2)];
                byte item;
                if (arm == -1) {
                    if (gameState.isFlagSet(gameState.gridCol, roundIdx)) {
                        g.drawString("自由武器赛(完成)", midX - 50, 116 + (i << 5), 33);
                    } else {
                        g.drawString("自由武器赛(未完成)", midX - 50, 116 + (i << 5), 33);
                    }
                } else {
                    // itemCategory has a stride of 7 per item, and its first byte must stay within
                    // the seven names in arms.
                    item = GameData.itemCategory[arm * 7];
                    if (gameState.isFlagSet(gameState.gridCol, roundIdx)) {
                        g.drawString(arms[item] + "武器赛(完成)", midX - 50, 116 + (i << 5), 33);
                    } else {
                        g.drawString(arms[item] + "武器赛(未完成)", midX - 50, 116 + (i << 5), 33);
                    }
                }
            }
            drawPanel(210, 80, 105, 130, 1);
            if (GameData.dataBytes7[gameState.gridCol + (pp + 2 << 2)] == -1) {
                g.setColor(0x00ffffff);
                g.drawString("可自由使用", 212, 110, 36);
                g.drawString("武器", 212, 130, 36);
            } else {
                g.setColor(0x00ffffff);
                g.drawString("限制使用武", 212, 110, 36);
                g.drawString("器:", 212, 130, 36);
                drawOutlinedText(GameData.dataBytes7[gameState.gridCol + (pp + 2 << 2)], 265, 150, 33);
                g.setColor(0x00ffffff);
                g.drawString("比赛奖励:", 212, 170, 36);
                // Two shorts per event and five events per level, so (gridCol * 5 + pp) << 1 finds
                // the event's pair; gridCol 1 and pp 2 give 14 and 15. A first short from 100 to
                // 199 is a prize item, and subtracting 100 gives its index. Any other value means
                // the money in the second short is shown.
                if (GameData.dataShort9[(gameState.gridCol * 5 + pp << 1)] / 100 == 1) {
                    drawOutlinedText(GameData.dataShort9[(gameState.gridCol * 5 + pp << 1)] - 100, 265, 190, 33);
                } else {
                    g.setColor(0x00ffffff);
                    g.drawString("金钱:" + GameData.dataShort9[(gameState.gridCol * 5 + pp << 1) + 1], 265, 190, 33);
                }
            }
        } else {
            // An unknown state still gets the background and header, but no footer.
            return;
        }
        // Only the start menu and event selection reach this footer. The other states return after
        // drawing their own.
        drawFooterButtons(true, 7, true, 6);
    }

    // item name with a black one-pixel outline, filled with the item's palette color
    private void drawOutlinedText(int colorIndex, int x, int y, int font) {
        // The four black copies shifted by one pixel are drawn first, so the fill drawn last sits
        // on top of them.
        g.setColor(0);
        g.drawString(GameData.dataStrings7[colorIndex], x - 1, y, font);
        g.drawString(GameData.dataStrings7[colorIndex], x + 1, y, font);
        g.drawString(GameData.dataStrings7[colorIndex], x, y - 1, font);
        g.drawString(GameData.dataStrings7[colorIndex], x, y + 1, font);

        // The byte at offset 8 of the item's mapCount-wide record picks the fill color and must
        // lie from 0 to 5.
        int low = GameData.itemValues[colorIndex * GameData.mapCount + 8];
        g.setColor(palette[low]);
        g.drawString(GameData.dataStrings7[colorIndex], x, y, font);
    }
}
