package game;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Enemy;
import unnamed.PathMover;
import unnamed.GameState;
import unnamed.Actor;
import unnamed.Quest;
import unnamed.Painter;
import unnamed.PathView;
import unnamed.GameData;

public final class BattleCanvas extends Canvas implements Runnable {

    private GameMIDlet midlet;
    private GameState gameState;
    private int offsetX;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;
    private Graphics graphics;
    private boolean paused = false;

    // Color palette
    private final int[] palette = {
        16646122,
        6674541,
        4044011,
        11689977,
        16359727,
        15348043
    };

    // Black and white pair used for outlined text
    private int[] colorsDarkLight = {0, 16777215};
    // White and black pair
    private int[] colorPair = {16777215, 0};
    private int[] animFrames;
    private Image[] images;
    private byte heroData = 0;
    private byte coinIcon = 24;

    private byte numberSprite = 72;
    private byte frameSprite = 71;
    private byte barSprite = 73;
    private byte arrowSprite = 74;
    private byte bladeSprite = 75;
    private byte arrowIconId = 76;
    private Painter textRenderer;
    private int iconIndex = 0;
    private int cursorA = 0;
    private int cursorB = 5;
    private int rowCount = 4;
    private int columnCount = 3;
    private int levelIndex = 0;
    public int selection = 0;
    private int subIndex = 0;
    private int[] cornerOrder = {0, 2, 3, 1};

    private Image backgroundImage;

    private int lastTick = 0;

    public final void drawBattle(Vector vector, PathView pathView, PathMover pathMover) {
        clearScreen(0);

        // Wait out the delay counter before drawing
        if (animFrames[1] > 0) {
            animFrames[1]--;
            return;
        }

        // === Background layers ===
        drawSpriteList(GameData.backLayers[animFrames[3]], 0, 0, graphics, screenWidth);
        drawSpriteList(GameData.farLayers[animFrames[3]], pathView.getOffsetX() / 3, pathView.getOffsetY(), graphics, screenWidth);
        drawSpriteList(GameData.midLayers[animFrames[3]], pathView.getOffsetX() / 2, pathView.getOffsetY(), graphics, screenWidth);
        drawSpriteList(GameData.nearLayers[animFrames[3]], pathView.getOffsetX(), pathView.getOffsetY(), graphics, screenWidth);

        // === Guide arrow ===
        if (animFrames[0] == 0) {
            drawEntityAt(pathView);
        }

        // === Draw battle units ===
        for (int i = 0; i < vector.size(); i++) {
            drawUnit((Actor) vector.elementAt(i), pathView.getOffsetX(), pathView.getOffsetY(), graphics);
        }

        // === Foreground layer ===
        drawSpriteList(GameData.frontLayers[animFrames[3]], pathView.getOffsetX(), pathView.getOffsetY(), graphics, screenWidth);

        // === Quest progress ===
        if (gameState.dialog != null) {
            Quest dialog = gameState.dialog;
            graphics.setColor(0);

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

            if (dialog.type == 0) {
                // Item entries are two per item, with the shown text at the even index.
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(GameData.itemEntries[dialog.targetId << 1]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(dialog.count).append("/").append(dialog.goal).toString(), screenWidth, 170, 40);
            } else if (dialog.type == 1) {
                // Index 0 is never shown because of this check. weaponId must stay below the eight
                // names.
                if (dialog.weaponId > 0) {
                    drawOutlinedText(colorsDarkLight, new StringBuffer().append("使用").append(weaponNames[dialog.weaponId]).toString(), screenWidth, 130, 40);
                }
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("击败").append(GameData.characterNames[dialog.targetId]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(dialog.count).append("/").append(dialog.goal).toString(), screenWidth, 170, 40);
                if (dialog.timed && dialog.state == 0 && dialog.killTime > 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer().append("剩余时间:").append(dialog.killTime).append("秒").toString(), centerX, 100, 33);
                }
            } else if (dialog.type == 3) {
                if (dialog.timed && dialog.state == 0 && dialog.deliveryTime > 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer().append("剩余时间:").append(dialog.deliveryTime).append("秒").toString(), centerX, 100, 33);
                }
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("前往").append(GameData.placeNames[dialog.targetId]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("交予:").append(GameData.characterNames[dialog.recipientId]).toString(), screenWidth, 170, 40);
            }
        }

        // === UI overlays ===
        if (animFrames[0] == 36) {
            drawMapNodes();
        } else {
            drawBorder(graphics);
        }

        drawHealthBars();
        drawEquipPanel(0, 0, pathMover, pathView);
        drawSkillHint();
        drawHintText(animFrames[2]);
        drawTransition(animFrames[29]);

        if (animFrames[0] == 3) {
            drawBottomPanel();
        }

        drawDarkness();

        // === Motorcycle purchase prompt ===
        if (gameState.motorcyclePrompt) {
            drawFrameBox(0, screenHeight / 3, screenWidth, 60);
            graphics.setColor(16762049);
            graphics.drawString("是否购买摩托车", centerX, screenHeight / 3 + 5, 17);
            graphics.drawString("是", 4, screenHeight / 3 + 56, 36);
            graphics.drawString("否", screenWidth - 4, screenHeight / 3 + 56, 40);
        }

        // === Weapon purchase prompt ===
        // 玩家选择是否购买武器
        if (gameState.weaponPrompt) {
            String msg = new StringBuffer().append("只需金钱").append(gameState.weaponPrice).append("即可拥有这把武器，享受人挡杀人，佛挡杀佛的战斗快感。是否购买？").toString();
            int boxY = screenHeight / 4 + 5;
            drawFrameBox(0, boxY, screenWidth, 160);
            drawSprite(graphics, coinIcon, gameState.weaponIndex, 60, 110, 33, 0);
            drawOutlinedText(gameState.weaponIndex, 60, 140, 33);
            graphics.setColor(16777215);
            String[] labels = {"攻击力:", "防御力:", "暴击率:"};
            // These are column offsets within each weapon's block of weaponStatCount values,
            // matched in order to the three labels.
            int[] statOffsets = {5, 1, 2};

            for (int i = 0; i < labels.length; i++) {
                graphics.drawString(labels[i], centerX + 40, 95 + i * 25, 40);
                graphics.drawString(new StringBuffer().append("").append(GameData.weaponStats[gameState.weaponIndex * GameData.weaponStatCount + statOffsets[i]]).toString(), centerX + 60, 95 + i * 25, 36);
            }

            Painter.drawWrappedText(graphics, msg, 5, 150, screenWidth - 10, 16777215);
            drawSprite(graphics, 73, 92, 27, 224, 40, 0);
            drawSprite(graphics, 73, 93, screenWidth - 27, 224, 36, 0);
        }

        // === Invincibility notice ===
        if (gameState.invincibleTimer % 2 != 0) {
            drawOutlinedText(new int[]{16711680, 16777215}, "无敌", centerX, 100);
        }
    }

    public final void drawBattleCompact(Vector vector, PathView pathView, PathMover pathMover) {
        clearScreen(0);

        // Wait out the delay counter before drawing
        if (animFrames[1] > 0) {
            animFrames[1]--;
            return;
        }

        // === Background layers ===
        drawSpriteList(GameData.backLayers[animFrames[3]], 0, 0, graphics, screenWidth);
        drawSpriteList(GameData.farLayers[animFrames[3]], pathView.getOffsetX() / 3, pathView.getOffsetY(), graphics, screenWidth);
        drawSpriteList(GameData.midLayers[animFrames[3]], pathView.getOffsetX() / 2, pathView.getOffsetY(), graphics, screenWidth);
        drawSpriteList(GameData.nearLayers[animFrames[3]], pathView.getOffsetX(), pathView.getOffsetY(), graphics, screenWidth);

        // === Guide arrow ===
        if (animFrames[0] == 0) {
            drawEntityAt(pathView);
        }

        // === Draw battle units ===
        for (int i = 0; i < vector.size(); i++) {
            drawUnit((Actor) vector.elementAt(i), pathView.getOffsetX(), pathView.getOffsetY(), graphics);
        }

        // === Foreground layer ===
        drawSpriteList(GameData.frontLayers[animFrames[3]], pathView.getOffsetX(), pathView.getOffsetY(), graphics, screenWidth);

        // === Quest progress ===
        if (gameState.dialog != null) {
            Quest dialog = gameState.dialog;
            graphics.setColor(0);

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

            if (dialog.type == 0) {
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(GameData.itemEntries[dialog.targetId << 1]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(dialog.count).append("/").append(dialog.goal).toString(), screenWidth, 170, 40);
            } else if (dialog.type == 1) {
                if (dialog.weaponId > 0) {
                    drawOutlinedText(colorsDarkLight, new StringBuffer().append("使用").append(weaponNames[dialog.weaponId]).toString(), screenWidth, 130, 40);
                }
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("击败").append(GameData.characterNames[dialog.targetId]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("").append(dialog.count).append("/").append(dialog.goal).toString(), screenWidth, 170, 40);
                if (dialog.timed && dialog.state == 0 && dialog.killTime > 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer().append("剩余时间:").append(dialog.killTime).append("秒").toString(), centerX, 100, 33);
                }
            } else if (dialog.type == 3) {
                if (dialog.timed && dialog.state == 0 && dialog.deliveryTime > 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer().append("剩余时间:").append(dialog.deliveryTime).append("秒").toString(), centerX, 100, 33);
                }
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("前往").append(GameData.placeNames[dialog.targetId]).toString(), screenWidth, 150, 40);
                drawOutlinedText(colorsDarkLight, new StringBuffer().append("交予:").append(GameData.characterNames[dialog.recipientId]).toString(), screenWidth, 170, 40);
            }
        }


        // Unlike drawBattle, this always draws the map nodes and never the border.
        drawMapNodes();

        // === UI overlays ===
        if (gameState.mode != 36) {
            drawHealthBars();
            drawEquipPanel(0, 0, pathMover, pathView);
        }
        drawSkillHint();
        if (gameState.mode != 36) {
            drawHintText(animFrames[2]);
        }
        drawTransition(animFrames[29]);

        if (animFrames[0] == 3) {
            drawBottomPanel();
        }

        drawDarkness();
    }

    private void drawDarkness() {
        if (animFrames[31] <= 0) {
            return;
        }

        // Indexed by animFrames[31], which must stay within 0..15. Alpha climbs to opaque at 7..9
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

        int stripH = 2;
        // Covers the full height in 2-pixel strips. With an odd screenHeight the last strip
        // reaches one pixel past the bottom edge.
        for (int i = 0; i < screenHeight; i += stripH) {
            Painter.fillAlphaRect(graphics, 0, i, screenWidth, stripH, argbTable[animFrames[31]]);
        }
    }

    private void drawSkillHint() {
        if (!gameState.slotUnlockable) {
            // Clearing the scroll state here makes the next unlock start a fresh pair of passes
            // from the right edge.
            levelIndex = 0;
            selection = 0;
            return;
        }
        if (selection == 2) {
            return;
        }
        // This is set on every frame the hint is shown, not just once.
        gameState.slotNotice = 1;
        String hint = "可以开启新的气孔了，请在技能界面开启";
        int msgWidth = hint.length() * GameData.charWidth;
        drawStatBar(10, 75, 10, false);
        graphics.setColor(16762049);
        // Scroll the hint from the right edge
        graphics.drawString(hint, screenWidth - levelIndex, 70, 36);

        // Anchor 36 is BOTTOM|LEFT, so the text's left edge sits levelIndex pixels in from the
        // right edge and moves left 3 px per frame. One pass runs until the offset reaches twice
        // the text width. For example, 18 characters at a charWidth of 12 give a width of 216, a
        // limit of 432, and 144 frames per pass.
        int maxOffset = msgWidth << 1;
        if (levelIndex < maxOffset) {
            levelIndex += 3;
        } else {
            levelIndex = 0;
            // Each finished pass advances selection. At 2 the hint stops drawing, so it scrolls
            // twice per unlock.
            selection = selection + 1;
        }
    }

    private void drawTransition(int type) {
        // subIndex is the height of the black bars at the top and bottom, changed 5 px per frame.
        // Type 0 retracts them, type 1 moves them toward animFrames[30] from either side, and type
        // 2 only grows them toward it. Settling exactly on the target relies on the distance being
        // a multiple of 5.
        if (type == 0) {
            if (subIndex > 0) {
                subIndex -= 5;
            } else {
                subIndex = 0;
            }
        } else if (type == 1) {
            if (subIndex > animFrames[30]) {
                subIndex -= 5;
            } else if (subIndex != animFrames[30]) {
                subIndex += 5;
            } else {
                subIndex = animFrames[30];
            }
        } else if (type == 2) {
            if (subIndex != animFrames[30]) {
                subIndex += 5;
            } else {
                subIndex = animFrames[30];
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, subIndex);
        graphics.fillRect(0, screenHeight - subIndex, screenWidth, screenHeight);
    }

    private void drawEntityAt(PathView nav) {
        short[] mapData = gameState.progress;
        // Slot 9 of the progress data holds the current map and is narrowed to a byte before
        // indexing.
        byte curMap = (byte) mapData[9];

        byte si = (byte) animFrames[3];
        int weaponIdx = animFrames[2];
        // The guide table holds guideStride[weaponIdx] entries per map, one per scene. A negative
        // entry means this scene has no guided exit.
        byte index = GameData.guideTargets[curMap * GameData.guideStride[weaponIdx] + si];

        if (index < 0) {
            return;
        }

        // Each exit entry holds its direction followed by its position
        int triggerCode = GameData.sceneExits[si][index << 3];

        // === Exit on the upper bound ===
        if (triggerCode == 0) {
            int threshold = GameData.sceneExits[si][(index << 3) + 1];
            // sceneBounds[si][6] and [7] are used as the scene's upper and lower y limits.
            int camX = GameData.sceneBounds[si][6];

            if (nav.isVisible(threshold, camX)) {
                drawIndicator(triggerCode, GameData.sceneExits[si][(index << 3) + 1] + nav.getOffsetX(), GameData.sceneBounds[si][6] + nav.getOffsetY());
                return;
            }

            // When the exit point is off screen but its x is visible at the player's height, the
            // arrow is drawn on the player instead.
            if (nav.isVisible(GameData.sceneExits[si][(index << 3) + 1], gameState.player.y)) {
                drawIndicator(triggerCode, gameState.player.x + nav.getOffsetX(), gameState.player.y + nav.getOffsetY());
                return;
            }

            // Otherwise the arrow points left or right from the screen edge at the midpoint of the
            // bounds. Bounds of 100 and 200 give y = 150 plus the view offset.
            if (gameState.player.x > GameData.sceneExits[si][(index << 3) + 1]) {
                drawIndicator(2, 0, GameData.sceneBounds[si][6] + ((GameData.sceneBounds[si][7] - GameData.sceneBounds[si][6]) >> 1) + nav.getOffsetY());
            } else {
                drawIndicator(3, screenWidth, GameData.sceneBounds[si][6] + ((GameData.sceneBounds[si][7] - GameData.sceneBounds[si][6]) >> 1) + nav.getOffsetY());
            }

        } // === Exit on the lower bound ===
        else if (triggerCode == 1) {
            int threshold = GameData.sceneExits[si][(index << 3) + 1];
            int camBottom = GameData.sceneBounds[si][7];

            if (nav.isVisible(threshold, camBottom)) {
                drawIndicator(triggerCode, GameData.sceneExits[si][(index << 3) + 1] + nav.getOffsetX(), GameData.sceneBounds[si][7] + nav.getOffsetY() - 20);
                return;
            }

            if (nav.isVisible(GameData.sceneExits[si][(index << 3) + 1], gameState.player.y)) {
                drawIndicator(triggerCode, gameState.player.x + nav.getOffsetX(), gameState.player.y + nav.getOffsetY());
                return;
            }

            if (gameState.player.x > GameData.sceneExits[si][(index << 3) + 1]) {
                drawIndicator(2, 0, GameData.sceneBounds[si][6] + ((GameData.sceneBounds[si][7] - GameData.sceneBounds[si][6]) >> 1) + nav.getOffsetY());
            } else {
                drawIndicator(3, screenWidth, GameData.sceneBounds[si][6] + ((GameData.sceneBounds[si][7] - GameData.sceneBounds[si][6]) >> 1) + nav.getOffsetY());
            }

        } // === Exit on the left edge ===
        else if (triggerCode == 2) {
            drawIndicator(triggerCode, 0, GameData.sceneExits[si][(index << 3) + 1] + nav.getOffsetY());
        } // === Exit on the right edge ===
        else if (triggerCode == 3) {
            drawIndicator(triggerCode, screenWidth, GameData.sceneExits[si][(index << 3) + 1] + nav.getOffsetY());
        }
    }

    private void drawIndicator(int index, int x, int y) {
        // There is one row per direction code: anchor, transform, then the unit x and y steps
        // along which the three arrows are spread.
        final byte[][] indicatorTable = {
            {33, 5, 0, 1},
            {17, 6, 0, -1},
            {6, 0, 1, 0},
            {10, 2, -1, 0}
        };

        // Three arrow sprites whose spacing pulses with the frame counter
        int phase = animFrames[16] % 8;

        switch (phase) {
            case 0:
            case 1: {
                drawSprite(graphics, bladeSprite, 15, x + indicatorTable[index][2] * 25, y + indicatorTable[index][3] * 25, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 14, x + (indicatorTable[index][2] << 4), y + (indicatorTable[index][3] << 4), indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 13, x + indicatorTable[index][2] * 5, y + indicatorTable[index][3] * 5, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 2:
            case 3: {
                drawSprite(graphics, bladeSprite, 15, x + indicatorTable[index][2] * 15, y + indicatorTable[index][3] * 15, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 14, x + indicatorTable[index][2] * 10, y + indicatorTable[index][3] * 10, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 13, x + indicatorTable[index][2] * 3, y + indicatorTable[index][3] * 3, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 4:
            case 5: {
                drawSprite(graphics, bladeSprite, 15, x + (indicatorTable[index][2] << 3), y + (indicatorTable[index][3] << 3), indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 14, x + indicatorTable[index][2] * 5, y + indicatorTable[index][3] * 5, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 13, x + indicatorTable[index][2], y + indicatorTable[index][3], indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
            case 6:
            case 7: {
                drawSprite(graphics, bladeSprite, 15, x + indicatorTable[index][2] * 15, y + indicatorTable[index][3] * 15, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 14, x + indicatorTable[index][2] * 10, y + indicatorTable[index][3] * 10, indicatorTable[index][0], indicatorTable[index][1]);
                drawSprite(graphics, bladeSprite, 13, x + indicatorTable[index][2] * 3, y + indicatorTable[index][3] * 3, indicatorTable[index][0], indicatorTable[index][1]);
                break;
            }
        }
    }

    private void drawPointer(int offset, int x, int y) {
        // Alternates every two frames between two pointer frames, each with its own offset into
        // the number sprite.
        if (animFrames[16] % 4 < 2) {
            drawSprite(graphics, numberSprite, 35 + 15, x, y, 33, 0);
            drawSprite(graphics, numberSprite, offset + 30, x, y - 8, 33, 0);
        } else {
            drawSprite(graphics, numberSprite, 35 + 16, x, y, 33, 0);
            drawSprite(graphics, numberSprite, offset + 40, x, y - 6, 33, 0);
        }
    }

    private void drawHealthBars() {
        if (animFrames[0] != 0) {
            return;
        }

        int leftIndex  = gameState.targetIndex;
        int rightIndex = gameState.bossIndex;
        int dstX;
        int hpWidth;

        // === Small target health bar ===
        if (leftIndex >= 0 && leftIndex < gameState.enemies.size()) {
            // Frame
            graphics.setColor(0);
            graphics.fillRect(180, 60, 57, 11);
            graphics.setColor(9466995);
            graphics.fillRect(181, 61, 55, 9);

            // HP bar
            Enemy enemyLeft = (Enemy) gameState.enemies.elementAt(leftIndex);
            // Multiplying before dividing keeps integer precision. Width is right-aligned in the
            // 55 px interior: hp 30 of 60 gives 27 px starting at x 209 and ending at 236, the
            // interior's right edge. maxHp must be non-zero, and hp above maxHp is not clamped.
            hpWidth = enemyLeft.hp * 55 / enemyLeft.maxHp;
            if (hpWidth < 0) hpWidth = 0;
            dstX = 180 + (56 - hpWidth);
            graphics.setColor(16711680);
            graphics.fillRect(dstX, 61, hpWidth, 9);

            // Name
            drawOutlinedText(colorPair, GameData.characterNames[enemyLeft.nameIndex], 178, 78, 40);
        }

        // === Wide health bar at the bottom ===
        if (rightIndex >= 0 && rightIndex < gameState.enemies.size()) {
            // Frame
            graphics.setColor(0);
            graphics.fillRect(8, 197, 225, 11);
            graphics.setColor(9466995);
            graphics.fillRect(9, 198, 223, 9);

            // HP bar
            Enemy enemyRight = (Enemy) gameState.enemies.elementAt(rightIndex);
            // Same right alignment over 223 px. The bar always ends at x 232, where the frame's
            // interior ends.
            hpWidth = enemyRight.hp * 223 / enemyRight.maxHp;
            if (hpWidth < 0) hpWidth = 0;
            dstX = 8 + (224 - hpWidth);
            graphics.setColor(16711680);
            graphics.fillRect(dstX, 198, hpWidth, 9);

            // Name
            drawOutlinedText(colorPair, GameData.characterNames[enemyRight.nameIndex], 8, 198, 36);
        }
    }

    private void drawBottomPanel() {
        // Two rows of 31 tiles at 10 px span the 310 px rectangles. The second layer sits 5 px
        // left and 3 px up from the first.
        for (int i = 0; i < 31; i++)
            drawSprite(graphics, frameSprite, 29, 12 + i * 10, screenHeight - 62, 20, 0);
        graphics.setColor(10183780);
        graphics.drawRect(12, screenHeight - 62, 310, 60);
        for (int i = 0; i < 31; i++)
            drawSprite(graphics, frameSprite, 29, 7 + i * 10, screenHeight - 65, 20, 0);
        graphics.setColor(13409693);
        graphics.drawRect(7, screenHeight - 65, 310, 60);

        int dialogIndex = animFrames[22];
        int lineIndex = animFrames[23];
        int charCount;
        // animFrames[24] is the count of characters typed so far. Once it reaches the line length,
        // only the panel frame is drawn. Speaker records are 3 per line: offset 0 is the name
        // index and offset 1 is the portrait image index.
        if ((charCount = animFrames[24]) < GameData.dialogueTexts[dialogIndex][lineIndex].length) {
            graphics.drawImage(images[GameData.dialogueSpeakers[dialogIndex][lineIndex * 3 + 1]], 0, screenHeight - 8, 36);
            drawOutlinedText(colorsDarkLight, new StringBuffer().append(GameData.characterNames[GameData.dialogueSpeakers[dialogIndex][lineIndex * 3]]).append(":").toString(), 10 + 60, 200, 36);
            textRenderer.drawTypedText(graphics, GameData.dialogueTexts[dialogIndex][lineIndex], 10 + 65, 200, charCount, 1, 16777215);
            drawPointer(5, screenWidth - 10, screenHeight);
        }
    }
}
