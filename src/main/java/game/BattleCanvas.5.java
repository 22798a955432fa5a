package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

/**
 * Canvas that draws the game's menu and map screens. Every draw method paints through the graphics
 * field, so they may only run while that field holds the current Graphics.
 */
public final class BattleCanvas extends Canvas implements Runnable {

    private GameMIDlet midlet;
    private GameScreen gameState;
    private int offsetX;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private Graphics graphics;
    private final int[] palette = {16646122, 6674541, 4044011, 11689977, 16359727, 15348043};
    private int[] animFrames;
    private byte heroData = 0;
    private byte coinIcon = 24;
    private byte frameSprite = 71;
    private byte barSprite = 73;
    private byte arrowSprite = 74;
    private byte arrowIconId = 76;
    private int frameCounter;

    private ResourceLoader textRenderer;
    private int rowCount = 4;
    private int columnCount = 3;
    private Image backgroundImage;

    /**
     * Draws a chain of seven nodes. selected indexes descriptions and points, so it must be 0 to
     * 6. Nodes below unlocked count as open. Each points row holds node x,y; two spriteGroups
     * indices for labels; and the label x,y.
     */
    public final void drawTunnelMap(byte selected, short unlocked) {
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
        // Segment i joins node i-1 to node i, so seven nodes give six segments. With unlocked = 3,
        // segments 1 and 2 take the first colour.
        for (i = 1; i < points.length; ++i) {
            if (i < unlocked) {
                graphics.setColor(6337571);
            } else {
                graphics.setColor(4802889);
            }
            graphics.drawLine(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]);
        }

        byte[] iconIds = {16, 17, 19, 18};
        for (i = 0; i < points.length; ++i) {
            // No cursor is drawn while unlocked is 0, even when selected is in range. The cursor
            // and extra label are drawn before the node frame, so the frame paints over them.
            if (i == selected && unlocked > 0) {
                drawCursorMarker(points[i][0] + 1, points[i][1], 0);
                drawSprite(graphics, barSprite, spriteGroups[points[i][3]][0], points[i][4], points[i][5], 40, 0);
                drawSprite(graphics, barSprite, spriteGroups[points[i][3]][1], points[i][4], points[i][5], 36, 0);
            }
            if (i < unlocked) {
                drawSprite(graphics, frameSprite, 13, points[i][0], points[i][1], 3, 0);
            } else {
                drawSprite(graphics, frameSprite, 14, points[i][0], points[i][1], 3, 0);
            }
            drawSprite(graphics, barSprite, spriteGroups[points[i][2]][0], points[i][4], points[i][5], 40, 0);
            drawSprite(graphics, barSprite, spriteGroups[points[i][2]][1], points[i][4], points[i][5], 36, 0);
        }

        // 绘制详情和气孔数
        if (selected < gameState.counters[1]) {
            ResourceLoader.drawTextRows(graphics, "\u7a74\u9053\u5df2\u5f00\u542f", 243, 10, 70, 0xffffff);
        } else {
            ResourceLoader.drawTextRows(graphics, descriptions[selected], 243, 10, 70, 0xffffff);
        }

        drawFooterButtons(true, 7, true, 6);
        // Group 32's sprites step 18 px right from x=140, so the third one lands at x=176.
        for (i = 0; i < spriteGroups[32].length; ++i) {
            drawSprite(graphics, barSprite, spriteGroups[32][i], 140 + i * 18, 230, 40, 0);
        }
        drawNumber(gameState.stats[4], 160, 230, 36, 1);
    }

    /**
     * type picks a row of frames (0 or 1). Each frame id appears twice, so the image changes every
     * second tick of animFrames[16]. That counter must be non-negative, or % gives a negative
     * index.
     */
    private void drawCursorMarker(int x, int y, int type) {
        byte[][] frames = {{9, 9, 8, 8, 10, 10}, {1, 1, 2, 2, 5, 5}};
        drawSprite(graphics, arrowIconId, frames[type][animFrames[16] % frames[type].length], x, y, 3, 0);
    }

    /**
     * nodes is a flat array of 15 shorts per node. Slot 0 is the flags index, 1 and 2 are
     * dataStrings10 indices, 3 is a branchSprites column (0 to 4), 4 and 5 are x,y, 8 is the cost
     * shown in dialog 1, and 9 and 10 are linked node numbers, negative for none. level must be 0
     * to 6.
     */
    public final void drawTalentTree(byte selectedIndex, byte level, byte[] flags, short[] nodes, byte dialogType) {
        drawBackground();
        drawPanel(240, 0, 75, 200, 0);

        // 绘制等级图标
        short[] iconPairs = {11, 18, 12, 19, 13, 20, 14, 21, 15, 22, 16, 23, 17, 24};
        // level << 1 picks a pair in iconPairs. level 2 reads entries 4 and 5, which are groups 13
        // and 20.
        drawSprite(graphics, barSprite, spriteGroups[iconPairs[level << 1]][0], 30, 25, 40, 0);
        drawSprite(graphics, barSprite, spriteGroups[iconPairs[level << 1]][1], 30, 25, 36, 0);
        drawSprite(graphics, barSprite, spriteGroups[iconPairs[(level << 1) + 1]][0], 30, 25, 40, 0);
        drawSprite(graphics, barSprite, spriteGroups[iconPairs[(level << 1) + 1]][1], 30, 25, 36, 0);

        // 绘制连线
        byte[][] branchSprites = {{11, 10, 8, 1, 0}, {9, 7, 3, 6, 2}};
        int i;
        int j;
        // Links are drawn before any node so the node sprites cover the line ends. Each link is
        // three lines shifted 0, 1 and 2 px left, giving a 3 px wide stroke.
        for (i = 0; i < nodes.length; i += 15) {
            for (j = 9; j <= 10; ++j) {
                if (nodes[i + j] >= 0) {
                    // The byte cast keeps only the low 8 bits, so link numbers must stay below
                    // 128.
                    byte linked = (byte) nodes[i + j];
                    if (flags[nodes[linked * 15]] == 0) {
                        graphics.setColor(3815994);
                        graphics.drawLine(nodes[i + 4], nodes[i + 5], nodes[linked * 15 + 4], nodes[linked * 15 + 5]);
                        graphics.drawLine(nodes[i + 4] - 1, nodes[i + 5], nodes[linked * 15 + 4] - 1, nodes[linked * 15 + 5]);
                        graphics.drawLine(nodes[i + 4] - 2, nodes[i + 5], nodes[linked * 15 + 4] - 2, nodes[linked * 15 + 5]);
                    } else {
                        graphics.setColor(8587532);
                        graphics.drawLine(nodes[i + 4], nodes[i + 5], nodes[linked * 15 + 4], nodes[linked * 15 + 5]);
                        graphics.drawLine(nodes[i + 4] - 1, nodes[i + 5], nodes[linked * 15 + 4] - 1, nodes[linked * 15 + 5]);
                        graphics.drawLine(nodes[i + 4] - 2, nodes[i + 5], nodes[linked * 15 + 4] - 2, nodes[linked * 15 + 5]);
                    }
                }
            }
        }

        // 绘制节点和光标
        for (i = 0; i < nodes.length; i += 15) {
            int nodeIndex = i / 15;
            // Sprite 4 is used only when no linked node has a zero flag. A node with both links
            // negative also gets sprite 4.
            int unlockedFlag = 1;
            for (j = 9; j <= 10; ++j) {
                if (nodes[i + j] >= 0 && flags[nodes[nodes[i + j] * 15]] == 0) {
                    unlockedFlag = 0;
                }
            }

            if (unlockedFlag != 0) {
                drawSprite(graphics, arrowSprite, 4, nodes[i + 4] - 1, nodes[i + 5], 3, 0);
            } else {
                drawSprite(graphics, arrowSprite, 5, nodes[i + 4] - 1, nodes[i + 5], 3, 0);
            }

            // The animated cursor shows only in mode 0. Modes 1 to 3 mark the selected node with
            // the full-width lines below instead.
            if (nodeIndex == selectedIndex && gameState.mode == 0) {
                drawCursorMarker(nodes[i + 4], nodes[i + 5], 1);
            }

            // A zero flag uses row 1 of branchSprites and any other value uses row 0.
            if (flags[nodes[i]] == 0) {
                drawSprite(graphics, arrowSprite, branchSprites[1][nodes[i + 3]], nodes[i + 4], nodes[i + 5], 3, 0);
            } else {
                drawSprite(graphics, arrowSprite, branchSprites[0][nodes[i + 3]], nodes[i + 4], nodes[i + 5], 3, 0);
            }

            // The row is at the node's y. Mode 2 draws a 1 px line, mode 3 a 4 px band with a 2 px
            // core, and mode 1 a 1 px grey line. Any other mode adds nothing.
            if (nodeIndex == selectedIndex) {
                switch (gameState.mode) {
                    case 2:
                        drawSprite(graphics, arrowIconId, 1, nodes[i + 4], nodes[i + 5], 3, 0);
                        graphics.setColor(16711679);
                        graphics.fillRect(0, nodes[i + 5], screenWidth, 1);
                        break;
                    case 3:
                        graphics.setColor(9625079);
                        graphics.fillRect(0, nodes[i + 5] - 2, screenWidth, 4);
                        graphics.setColor(16711679);
                        graphics.fillRect(0, nodes[i + 5] - 1, screenWidth, 2);
                        drawSprite(graphics, arrowIconId, 8, nodes[i + 4], nodes[i + 5], 3, 0);
                        break;
                    case 1:
                        graphics.setColor(81, 93, 97);
                        graphics.fillRect(0, nodes[i + 5], screenWidth, 1);
                        drawSprite(graphics, arrowIconId, 5, nodes[i + 4], nodes[i + 5], 3, 0);
                        break;
                }
            }
        }

        // 绘制技能名称
        ResourceLoader.drawTextRows(graphics,
            new StringBuffer().append(GameData.dataStrings10[nodes[selectedIndex * 15 + 1]]).append("|").append(GameData.dataStrings10[nodes[selectedIndex * 15 + 2]]).toString(),
            245, 10, 70, 0xffffff);

        // 绘制模态框
        if (dialogType == 1) {
            // 确认弹窗
            drawBorder(22, 75, screenWidth - 44, 105);
            graphics.setColor(0xffffff);
            // Anchor 33 is BOTTOM|HCENTER, so these lines centre on centerX.
            graphics.drawString("\u6c14\u5b54", centerX, 100, 33);
            graphics.drawString(new StringBuffer().append("\u9700\u8981").append(nodes[selectedIndex * 15 + 8]).append("\u5143\u6c14\u503c").toString(), centerX, 125, 33);
            graphics.drawString("\u662f\u5426\u6253\u901a?", centerX, 150, 33);
            // Anchor 36 (BOTTOM|LEFT) and anchor 40 (BOTTOM|RIGHT) pin the two choices to opposite
            // sides of the box.
            graphics.drawString("\u662f", 26, 175, 36);
            graphics.drawString("\u5426", 293, 175, 40);
        } else if (dialogType == 2) {
            // 提升氣孔
            drawBorder(22, 100, screenWidth - 44, 40);
            graphics.setColor(0xffffff);
            graphics.drawString("\u6253\u901a\u6210\u529f\u80fd\u529b\u63d0\u5347", centerX, 130, 33);
        } else if (dialogType == 3) {
            // 元气不足
            drawBorder(22, 100, screenWidth - 44, 40);
            graphics.setColor(0xffffff);
            graphics.drawString("\u5143\u6c14\u4e0d\u8db3\u65e0\u6cd5\u5f00\u542f", centerX, 130, 33);
        } else if (dialogType == 4) {
            // 开啟条件不足
            drawBorder(22, 100, screenWidth - 44, 40);
            graphics.setColor(0xffffff);
            graphics.drawString("\u5f00\u542f\u6761\u4ef6\u4e0d\u8db3", centerX, 130, 33);
        } else if (dialogType == 5) {
            // 已開啟
            drawBorder(22, 100, screenWidth - 44, 40);
            graphics.setColor(0xffffff);
            graphics.drawString("\u6280\u80fd\u5df2\u5f00\u542f", centerX, 130, 33);
        }

        // Resets the colour, because the mode and dialog branches may leave another colour set
        // before the footer is drawn.
        graphics.setColor(0xffffff);
        drawFooterButtons(true, 5, true, 6);
        for (i = 0; i < spriteGroups[32].length; ++i) {
            drawSprite(graphics, barSprite, spriteGroups[32][i], 140 + i * 18, 230, 40, 0);
        }
        drawNumber(gameState.stats[4], 160, 230, 36, 1);
    }

    /**
     * tier indexes spriteIds (0 to 6) and the stepTable columns. stepTable[0][tier] is the last
     * list index (the loop is inclusive) and stepTable[1][tier] is the tier's first global item.
     * scroll shifts the list by 38 px per row.
     */
    public final void drawTierDetail(byte tier, byte selected, byte scroll) {
        // 绘制背景和面板
        drawBackground();
        drawPanel(130, 10, 180, 95, 0);
        drawPanel(130, 110, 180, 100, 1);
        drawArrowButton(2, 5, 17);
        drawArrowButton(1, 120, 17);
        drawStatBar(30, 35, 2, false);

        byte[][] spriteIds = {{0}, {70, 71}, {72, 73}, {74, 75}, {76, 77}, {76, 78}, {79, 80, 74}};
        byte[] spriteIds1 = spriteIds[tier];
        int i;
        // Tier 0 has a single sprite, which is centred. Two sprites meet at x 57 to 67. Three are
        // spread across x 47 to 77.
        if (spriteIds1.length == 2) {
            drawSprite(graphics, barSprite, spriteIds1[0], 57, 32, 40, 0);
            drawSprite(graphics, barSprite, spriteIds1[1], 67, 32, 36, 0);
        } else if (spriteIds1.length == 3) {
            drawSprite(graphics, barSprite, spriteIds1[0], 47, 32, 40, 0);
            drawSprite(graphics, barSprite, spriteIds1[1], 62, 32, 33, 0);
            drawSprite(graphics, barSprite, spriteIds1[2], 77, 32, 36, 0);
        } else {
            drawSprite(graphics, barSprite, spriteIds1[0], 60, 27, 33, 0);
        }

        // 绘制物品列表
        graphics.setClip(1, 49, 117, 150);
        for (i = 0; i <= GameData.stepTable[0][tier]; ++i) {
            int relativeIndex = i - scroll;
            // Row top = 55 + (i - scroll) * 38 - 8. For example, scroll 1 and i = 3 give y = 123.
            drawSprite(graphics, frameSprite, 6, 65, 55 + (relativeIndex * 38) - 8, 24, 0);
            drawSprite(graphics, frameSprite, 7, 65, 55 + (relativeIndex * 38) - 8, 20, 0);
            if (selected == i) {
                drawSprite(graphics, frameSprite, 9, 65, 55 + (relativeIndex * 38) - 8, 24, 0);
                drawSprite(graphics, frameSprite, 8, 65, 55 + (relativeIndex * 38) - 8, 20, 0);
            }
            int itemIndex = i + GameData.stepTable[1][tier];
            // eventScripts stores four ints per item (index << 2). Slot 0 equal to zero adds an
            // overlay sprite and hides the three stats. This line uses sheet 71 directly, so it
            // does not follow frameSprite.
            if (gameState.eventScripts[itemIndex << 2] == 0) {
                drawSprite(graphics, coinIcon, itemIndex, 60, 75 + (relativeIndex * 38) - 8, 3, 0);
                drawSprite(graphics, 71, 15, 107, 57 + (relativeIndex * 38) - 8, 24, 0);
            } else {
                drawSprite(graphics, coinIcon, itemIndex, 60, 75 + (relativeIndex * 38) - 8, 3, 0);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // The up arrow is hidden on the first row and the down arrow on the last.
        if (selected != 0) {
            drawArrowButton(3, 60, 45);
        }
        if (selected != GameData.stepTable[0][tier]) {
            drawArrowButton(4, 60, 212);
        }

        // 绘制属性加成
        int[] columns = {25, 26, 27};
        for (i = 0; i < columns.length; ++i) {
            for (int j = 0; j < spriteGroups[columns[i]].length; ++j) {
                drawSprite(graphics, barSprite, spriteGroups[columns[i]][j], 150 + j * 18, 60 + i * 20, 33, 0);
            }
        }
        int itemBase = GameData.stepTable[1][tier] + selected;
        // itemValues holds mapCount values per item. The label appears when stat slot 1 equals
        // field 5 of that item.
        if (gameState.eventScripts[(itemBase << 2) + 1] == GameData.itemValues[itemBase * GameData.mapCount + 5]) {
            graphics.setColor(0xffffff);
            graphics.drawString("\u7a76\u6781", 143, 40, 36);
        }
        drawItemName(GameData.stepTable[1][tier] + selected, 256, 40, 40);

        // The description is drawn in both branches. Only the three numbers become "???".
        if (gameState.eventScripts[itemBase << 2] == 0) {
            graphics.setColor(0xffffff);
            graphics.drawString("???", 230, 67, 33);
            graphics.drawString("???", 230, 87, 33);
            graphics.drawString("???", 230, 107, 33);
            textRenderer.drawTextLines(graphics, textRenderer.splitText(GameData.dataStrings8[itemBase], 175), 135, 115, 0, 12, 0xffffff);
        } else {
            textRenderer.drawTextLines(graphics, textRenderer.splitText(GameData.dataStrings8[itemBase], 175), 135, 115, 0, 12, 0xffffff);
            drawNumber(gameState.eventScripts[(itemBase << 2) + 1], 210, 60, 36, 1);
            drawNumber(gameState.eventScripts[(itemBase << 2) + 2], 210, 80, 36, 1);
            drawNumber(gameState.eventScripts[(itemBase << 2) + 3], 210, 100, 36, 1);
        }

        drawFooterButtons(true, 1, true, 6);
    }


    /**
     * Draws the text twice, the second copy 1 px to the right. colors needs two entries.
     */
    private void drawDoubleColorText(int[] colors, String text, int x, int y, int anchor) {
        graphics.setColor(colors[0]);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(colors[1]);
        graphics.drawString(text, x + 1, y, anchor);
    }

    /**
     * Four copies offset by 1 px in colors[0] form an outline, then the centre copy goes on top in
     * colors[1].
     */
    private void drawOutlinedText(int[] colors, String text, int x, int y, int anchor) {
        graphics.setColor(colors[0]);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(colors[1]);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws nothing when code is negative or coinCount is 1, 2, 3, 4 or 32. state 20 also draws
     * nothing. Only the final branch draws the single text line.
     */
    public final void drawEventPanel(int code, int state) {
        if (code >= 0) {
            if (gameState.coinCount != 32) {
                if (gameState.coinCount != 4) {
                    if (gameState.coinCount != 1) {
                        if (gameState.coinCount != 2) {
                            if (gameState.coinCount != 3) {
                                if (code != 23 && (code < 41 || code > 48)) {
                                    if ((code >= 55 && code <= 62) || code == 64) {
                                        drawFrameBox(30, 85, screenWidth - 60, 120);
                                        textRenderer.drawTextLines(graphics, textRenderer.splitText(GameData.dataStrings3[code], 240), 38, 90, 0, 5, 15186053);
                                        drawPointer(0, 275, 200);
                                    } else if (state < 1) {
                                        drawFrameBox(30, 80, screenWidth - 60, 4);
                                    } else if (state == 1) {
                                        drawFrameBox(10, 72, screenWidth - 20, 20);
                                    } else if (state == 18) {
                                        drawFrameBox(10, 72, screenWidth - 20, 20);
                                    } else if (state == 19) {
                                        drawFrameBox(30, 80, screenWidth - 60, 4);
                                    } else if (state != 20) {
                                        drawFrameBox(-5, 62, screenWidth + 10, 40);
                                        drawDoubleColorText(new int[]{0, 15186053}, GameData.dataStrings3[code], centerX, 90, 33);
                                    }
                                } else {
                                    // These state changes run on every call with code 23 or 41 to
                                    // 48, not just the first, before the box is drawn.
                                    gameState.heroData.applyDirection(0);
                                    gameState.hitCount = 0;
                                    drawFrameBox(30, 85, screenWidth - 60, 120);
                                    textRenderer.drawTextLines(graphics, textRenderer.splitText(GameData.dataStrings3[code], 240), 38, 90, 0, 5, 15186053);
                                    drawPointer(0, 275, 200);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
