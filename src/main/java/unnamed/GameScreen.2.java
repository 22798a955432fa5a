package unnamed;

import game.BattleCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen {
    public boolean paused3 = false;
    private int frameCount = 0;
    public int score = 0;
    private int loadedState = 0;
    public int coins = 0;
    private Camera camera2;
    private String[] dialogLines = {"", "", "", "", "", ""};
    private String[] dialogLines2 = {"", ""};
    private String[] messages = {"", ""};
    private String caption;
    private StageInfo dialog2;
    private Player player2;
    private int timer;
    private int cancelIndex;
    public boolean paused2;
    public int volumeLevel;
    private VolumeControl volumeControl;
    private int pendingAction;
    private ResourceLoader rng;
    private int dataIndex;
    private int actionIndex;
    public int coinCount;
    private int[] actionTable;
    public int bombs;
    public int ammo;
    public int cameraX;
    public int cameraXaim;
    private boolean active;
    private boolean dying;
    public Enemy player;
    public int level;
    private Vector events;
    public ItemList[] enemies2;
    public int itemIndex;
    public Counter dialog;
    private int[] stats2;
    public int[] stats;
    private int[] seenBits;
    public short[] counters;
    public short[] eventScripts;
    private byte stateFlag;
    private byte eventTimeout;
    private byte ammoType;
    private byte eventDuration;
    private byte[] animState;
    private boolean dirtyFlag;
    public int hitCount;
    private BattleCanvas gameCanvas;
    public byte offerState;
    public byte[] counters2;
    private int nextState;
    private int returnMode;
    public int offerIndex;
    private boolean actionPending2;
    private String[] offerTitles;
    private String[] offerTexts;
    private boolean menuDirty;
    public int battleState;
    private byte idleTimer;
    private byte idleTicks;
    private byte[] fightSettings;
    public int boxingLevel;
    public int cameraX2;
    public int cameraY;
    public int fightStep;
    public int agility;
    private int returnX;
    private int returnHp;
    private int returnHealth;
    private int paramIndex;
    private int itemCursor;
    private int scrollOffset;
    private byte effectData;
    private byte optionA;
    private byte optionB;
    private byte busy;
    private byte countA;
    private byte guardState;
    private byte boxingStrings;
    private byte rowC;
    private byte listLength;
    private byte buyIndex;
    private byte buyCount;
    private byte buyTotal;
    private byte animStep;
    private byte animFrame2;
    private byte[] bulkItems;
    private int animFrameMax;
    private byte hitTimer;
    private byte lootIndex;
    private byte lootZ;
    private byte visibleRows;
    private byte branchIndex;
    private byte playerFrame;
    private byte delayTicks;
    public boolean actionPending;
    private boolean paused;
    public int battlePhase;
    private boolean offerPending;
    private int alignTarget;
    private int chapterIndex;
    public int bonus;
    public int offerCursor;
    private int hintToggle;

    // Handles the pending key press for the current screen state, then advances the frame.
    public final void run() {
        if (active) {
            // dying marks a key waiting to be handled. It is cleared before dispatch, so each
            // press is acted on at most once per call.
            if (dying) {
                dying = false;
                // While eventTimeout is positive, every key is swallowed except 12, which ends the
                // timeout at once and sets ammoType to eventDuration.
                if (eventTimeout > 0) {
                    if (pendingAction == 12) {
                        eventTimeout = 0;
                        ammoType = eventDuration;
                    }
                } else if (delayTicks >= 0) {
                    if (pendingAction == 12) {
                        delayTicks = -1;
                    }
                } else {
                    // The key is copied so state 17 can turn it into -1 without touching
                    // pendingAction; state 14 still receives pendingAction itself.
                    int key = pendingAction;
                    // coinCount is the current screen state. Back keys in most states go to
                    // actionTable[coinCount] with mode -1.
                    switch (coinCount) {
                        case 5:
                            if (stats2[0] == 0) {
                                updateTurn();
                                break;
                            }
                            if (stats2[0] == 3 && key == 4) {
                                // stats2[22] selects the script, stats2[23] is the current line
                                // and stats2[24] is the position within it. Key 4 advances the
                                // position; reaching the line's length moves to the next line, and
                                // after the last line both reset and stats2[0] returns to
                                // alignTarget.
                                int lineCount = GameData.monsterAttack[stats2[22]].length / 3;
                                if (stats2[23] < lineCount) {
                                    int length = GameData.npcDialogs[stats2[22]][stats2[23]].length;
                                    if (stats2[24] < length) {
                                        stats2[24]++;
                                    }
                                    // Clamp keeps the position from passing the line length if it
                                    // was already past it.
                                    if (stats2[24] > length) {
                                        stats2[24] = length;
                                    }
                                    if (stats2[24] == length) {
                                        stats2[24] = 0;
                                        stats2[23]++;
                                    }
                                    if (stats2[23] == lineCount) {
                                        stats2[23] = 0;
                                        stats2[0] = alignTarget;
                                    }
                                }
                            }
                            break;
                        case 6:
                            // Key 5 turns sound on at level 2 of 0 to 5, and key 6 turns it off;
                            // both continue to state 1.
                            if (key == 5) {
                                paused2 = true;
                                volumeLevel = 2;
                                timer = 0;
                                enterState(1, 0);
                                break;
                            }
                            if (key == 6) {
                                paused2 = false;
                                volumeLevel = 0;
                                timer = 0;
                                enterState(1, 0);
                            }
                            break;
                        case 7:
                            if (key == 4) {
                                idleTimer = 40;
                            }
                            break;
                        case 8:
                            switch (key) {
                                case 0: // UP
                                case 2: // LEFT
                                    // Seven menu entries, 0 to 6, with wrap-around in both
                                    // directions.
                                    dataIndex = dataIndex == 0 ? 6 : dataIndex - 1;
                                    break;
                                case 1: // DOWN
                                case 3: // RIGHT
                                    dataIndex = dataIndex == 6 ? 0 : dataIndex + 1;
                                    break;
                                case 4:
                                case 5:
                                    // Key state is cleared before any menu entry is acted on.
                                    gameCanvas.resetKeys();
                                    if (dataIndex == 2) {
                                        gameCanvas.openExtra();
                                        break;
                                    }
                                    if (dataIndex == 0) {
                                        player = new Enemy();
                                        // Without dirtyFlag, a new game goes through confirmation
                                        // state 24, which sets the flag and saves it.
                                        if (!dirtyFlag) {
                                            enterState(24, 0);
                                            break;
                                        }
                                        initSkills();
                                        enterState(2, 0);
                                        break;
                                    }
                                    if (dataIndex == 1) {
                                        player = new Enemy();
                                        if (!dirtyFlag) {
                                            loadGame();
                                            enterState(2, 0);
                                            break;
                                        }
                                        queueEvent(38);
                                        break;
                                    }
                                    if (dataIndex == 3) {
                                        enterState(9, 0);
                                        break;
                                    }
                                    if (dataIndex == 5) {
                                        enterState(11, 0);
                                        break;
                                    }
                                    if (dataIndex == 4) {
                                        enterState(10, 0);
                                        break;
                                    }
                                    if (dataIndex == 6) {
                                        stopMusic();
                                        paused2 = false;
                                        // Java's % keeps the sign of nextInt(), so the remainder
                                        // is -1, 0 or 1 and this yields 0, 1 or 2, the same range
                                        // that state 38 cycles loadedState through.
                                        loadedState = new Random().nextInt() % 2 + 1;
                                        enterState(39, 1);
                                    }
                                    break;
                                case 6:
                                    // Back from the menu opens state 38 at entry 0 with score
                                    // reset and coins set from bombs.
                                    stopMusic();
                                    paused2 = false;
                                    enterState(38, 1);
                                    coins = bombs;
                                    loadedState = 0;
                                    score = 0;
                                    break;
                                default:
                                    break;
                            }
                            menuDirty = true;
                            break;
                        case 9:
                            switch (key) {
                                case 2: // LEFT
                                    // Volume stays within 0 to 5 and the control gets level times
                                    // 20, so 5 gives 100. Dropping to 0 turns sound off and stops
                                    // the music.
                                    volumeLevel = volumeLevel == 0 ? 0 : volumeLevel - 1;
                                    paused2 = volumeLevel != 0;
                                    if (!paused2) {
                                        cancelIndex = -1;
                                        stopMusic();
                                        break;
                                    }
                                    volumeControl.setLevel(volumeLevel * 20);
                                    break;
                                case 3: // RIGHT
                                    volumeLevel = volumeLevel == 5 ? 5 : volumeLevel + 1;
                                    // When sound is off, RIGHT only turns it back on; the control
                                    // level is set from the next press.
                                    if (!paused2) {
                                        paused2 = true;
                                        break;
                                    }
                                    volumeControl.setLevel(volumeLevel * 20);
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            if (key == 2) {
                                // frameCount is clamped to 0 and 1 and reset to 0 on leaving.
                                frameCount = frameCount == 0 ? 0 : frameCount - 1;
                                break;
                            }
                            if (key == 3) {
                                frameCount = frameCount == 1 ? 1 : frameCount + 1;
                                break;
                            }
                            if (key != 6 && key != 7) {
                                break;
                            }
                            frameCount = 0;
                            enterState(actionTable[coinCount], -1);
                            break;
                        case 11:
                            if (key != 6 && key != 7) {
                                break;
                            }
                            enterState(actionTable[coinCount], -1);
                            break;
                        case 12:
                            if (key == 0) {
                                // Five actions, 0 to 4, with wrap-around.
                                actionIndex = actionIndex == 0 ? 4 : actionIndex - 1;
                                break;
                            }
                            if (key == 1) {
                                actionIndex = actionIndex == 4 ? 0 : actionIndex + 1;
                                break;
                            }
                            if (key != 4 && key != 5) {
                                if (key != 6 && key != 7) {
                                    // Keys 14 and 13 act only when actionPending is set.
                                    if (key == 14) {
                                        if (actionPending) {
                                            stats[4] += 1000;
                                        }
                                        break;
                                    }
                                    if (key == 13 && actionPending) {
                                        stats[13] += 1000;
                                    }
                                    break;
                                }
                                enterState(actionTable[coinCount], -1);
                                // counters[10] only advances from its expected previous value (2
                                // to 3, 3 to 4, 5 to 6), so each step and its applyAction fires
                                // once. Choosing entry 4 in state 23 resets it to 0.
                                if (counters[10] == 5) {
                                    counters[10] = 6;
                                    applyAction(7);
                                }
                                break;
                            }
                            if (actionIndex == 3) {
                                enterState(13, 0);
                                if (counters[10] == 2) {
                                    counters[10] = 3;
                                }
                                break;
                            }
                            if (actionIndex == 0) {
                                enterState(18, 0);
                                break;
                            }
                            if (actionIndex == 1) {
                                enterState(19, 0);
                                break;
                            }
                            if (actionIndex == 2) {
                                enterState(20, 0);
                                break;
                            }
                            if (actionIndex == 4) {
                                enterState(22, 0);
                            }
                            break;
                        case 13: {
                            // Cursor moves between the seven entries: row = entry, column = key direction.
                            byte[][] moves = {{-1, 1, -1, 1}, {0, 2, 0, -1}, {1, 3, 3, -1}, {2, 4, -1, 2},
                                    {3, 5, -1, -1}, {4, 6, -1, -1}, {5, -1, -1, -1}};
                            switch (key) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    // A -1 cell means the cursor does not move in that direction.
                                    // No cell holds a value of 7 or more.
                                    if (moves[branchIndex][key] != -1) {
                                        branchIndex = moves[branchIndex][key];
                                        if (branchIndex >= 7) {
                                            branchIndex--;
                                        }
                                    }
                                    break;
                                case 4:
                                case 5:
                                    // Entries below counters[1] are open; e.g. counters[1] = 3
                                    // allows entries 0 to 2, and any other entry queues event 39.
                                    if (counters[1] > branchIndex) {
                                        enterState(14, 0);
                                    } else {
                                        queueEvent(39);
                                    }
                                    if (branchIndex == 0 && counters[10] == 3) {
                                        counters[10] = 4;
                                    }
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 14:
                            // pendingAction equals key here, because only state 17 changes the
                            // key.
                            handleInput(pendingAction);
                            break;
                        case 15:
                            switch (key) {
                                case 0: // UP
                                    lootIndex = lootIndex == 0 ? 0 : (byte) (lootIndex - 1);
                                    // The cursor ranges from 0 up to and including
                                    // stepTable[0][hitTimer]. Moving up past the top of the window
                                    // scrolls it back one row, and reaching 0 resets the scroll.
                                    if (lootIndex <= GameData.stepTable[0][hitTimer] - visibleRows) {
                                        lootZ--;
                                    }
                                    if (lootIndex == 0) {
                                        lootZ = 0;
                                    }
                                    break;
                                case 1: // DOWN
                                    lootIndex = lootIndex == GameData.stepTable[0][hitTimer]
                                            ? GameData.stepTable[0][hitTimer] : (byte) (lootIndex + 1);
                                    // DOWN keeps the cursor inside a window of visibleRows rows;
                                    // e.g. visibleRows 5 and lootIndex 7 give lootZ 3, showing
                                    // rows 3 to 7.
                                    if (lootIndex >= visibleRows) {
                                        lootZ = (byte) (lootIndex - visibleRows + 1);
                                    }
                                    break;
                                case 2: // LEFT
                                    // Pages cycle through 1 to 6. Changing page resets both the
                                    // cursor and the scroll, because the entry count differs per
                                    // page.
                                    hitTimer = hitTimer == 1 ? 6 : (byte) (hitTimer - 1);
                                    lootIndex = 0;
                                    lootZ = 0;
                                    break;
                                case 3: // RIGHT
                                    hitTimer = hitTimer == 6 ? 1 : (byte) (hitTimer + 1);
                                    lootIndex = 0;
                                    lootZ = 0;
                                    break;
                                case 4:
                                case 5: {
                                    // stepTable[1][hitTimer] is the page's first entry.
                                    // eventScripts holds four shorts per entry, so entry 3 starts
                                    // at eventScripts[12], and only a first short of 1 lets the
                                    // stage switch.
                                    int stepIndex = GameData.stepTable[1][hitTimer] + lootIndex;
                                    if (eventScripts[stepIndex << 2] == 1) {
                                        // Kind 7 has playerFrame reset before the stage changes.
                                        if (player.kindId == 7) {
                                            playerFrame = 0;
                                        }
                                        // The stage is switched first, and the position is then
                                        // loaded from stats and eventScripts.
                                        changeStage(stepIndex, true);
                                        player.loadPosition(stats, eventScripts);
                                        queueEvent(0);
                                        break;
                                    }
                                    queueEvent(1);
                                    break;
                                }
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                case 14:
                                    if (actionPending) {
                                        initSlot(GameData.stepTable[1][hitTimer] + lootIndex, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 17:
                            // While animState[0] is 8, every key becomes -1, so the shop ignores
                            // input.
                            if (animState[0] == 8) {
                                key = -1;
                            }
                            switch (key) {
                                case 0: // UP
                                    if (animStep == 0) {
                                        buyIndex = buyIndex == 0 ? 0 : (byte) (buyIndex - 1);
                                        // buyCount is a scroll offset that is never positive, over
                                        // a three-row window. E.g. with buyTotal 8, moving down to
                                        // buyIndex 5 brings buyCount to -3, showing rows 3 to 5.
                                        if (buyIndex < buyTotal - 3 && buyCount < 0 && buyIndex + buyCount < 0) {
                                            buyCount++;
                                        }
                                    }
                                    break;
                                case 1: // DOWN
                                    if (animStep == 0) {
                                        buyIndex = buyIndex == buyTotal - 1 ? (byte) (buyTotal - 1) : (byte) (buyIndex + 1);
                                        if (buyIndex > 2 && -buyCount < buyTotal - 3 && buyIndex + buyCount > 2) {
                                            buyCount--;
                                        }
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (animStep == 0) {
                                        // dataShort5 holds levelCount shorts per item. Field 2
                                        // names a stats slot that must reach the minimum in field
                                        // 3, and -1 means there is no requirement. Otherwise event
                                        // 6 is queued.
                                        if (GameData.dataShort5[buyIndex * GameData.levelCount + 2] != -1
                                                && stats[GameData.dataShort5[buyIndex * GameData.levelCount + 2]]
                                                < GameData.dataShort5[buyIndex * GameData.levelCount + 3]) {
                                            queueEvent(6);
                                            break;
                                        }
                                        // Too little money opens state 35 at page 2.
                                        // actionPending2 makes closing that page leave state 35,
                                        // so it does not fall back to returnMode.
                                        if (stats[13] < getItemPrice(buyIndex)) {
                                            enterState(35, 0);
                                            nextState = 2;
                                            actionPending2 = true;
                                            break;
                                        }
                                        // A field 6 of 1 switches to quantity mode. animFrameMax
                                        // is the largest affordable count by integer division;
                                        // e.g. 1000 money at price 300 gives 3.
                                        if (GameData.dataShort5[buyIndex * GameData.levelCount + 6] == 1) {
                                            animStep = 1;
                                            animFrameMax = stats[13] / getItemPrice(buyIndex);
                                            animFrame2 = 1;
                                            break;
                                        }
                                        // An id divided by 100 equal to 1 means 100 to 199. Those
                                        // items are slot entries numbered id - 100 and are handled
                                        // separately from effects.
                                        if (GameData.dataShort5[buyIndex * GameData.levelCount] / 100 == 1) {
                                            // Shift binds looser than minus, so this reads (id -
                                            // 100) << 2; e.g. id 103 checks eventScripts[13],
                                            // entry 3 at four shorts per entry plus one, against
                                            // itemValues[3 * mapCount + 5]. The purchase goes
                                            // through only while that count is below the cap;
                                            // otherwise event 68 is queued and nothing is charged.
                                            if (eventScripts[(GameData.dataShort5[buyIndex * GameData.levelCount] - 100 << 2) + 1]
                                                    < GameData.itemValues[(GameData.dataShort5[buyIndex * GameData.levelCount] - 100)
                                                    * GameData.mapCount + 5]) {
                                                stats[13] -= getItemPrice(buyIndex);
                                                initSlot(GameData.dataShort5[buyIndex * GameData.levelCount] - 100, 0);
                                                markOwned(GameData.dataShort5[buyIndex * GameData.levelCount] - 100);
                                                queueEvent(8);
                                                break;
                                            }
                                            queueEvent(68);
                                            break;
                                        }
                                        stats[13] -= getItemPrice(buyIndex);
                                        addEffect(1, GameData.dataShort5[buyIndex * GameData.levelCount]);
                                        // Ids 6 to 9 also count up stats[33] to stats[36].
                                        if (GameData.dataShort5[buyIndex * GameData.levelCount] >= 6
                                                && GameData.dataShort5[buyIndex * GameData.levelCount] <= 9) {
                                            stats[GameData.dataShort5[buyIndex * GameData.levelCount] + 27]++;
                                        }
                                        queueEvent(8);
                                        break;
                                    }
                                    if (animStep == 1) {
                                        // In quantity mode, the whole amount is charged at once as
                                        // price times the chosen count.
                                        stats[13] -= getItemPrice(buyIndex) * animFrame2;
                                        if (bulkItems[buyIndex] / 100 != 1) {
                                            addEffect(animFrame2, bulkItems[buyIndex]);
                                            queueEvent(8);
                                        }
                                        animStep = 0;
                                    }
                                    break;
                                case 6:
                                case 7:
                                    // Back in quantity mode only leaves quantity mode. It takes a
                                    // second back to leave the shop.
                                    if (animStep == 0) {
                                        enterState(actionTable[coinCount], -1);
                                        break;
                                    }
                                    animStep = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 18:
                            switch (key) {
                                case 0: // UP
                                    boxingStrings = (byte) (boxingStrings != 0 ? boxingStrings - 1 : 0);
                                    if (boxingStrings < listLength - 2 && rowC < 0) {
                                        rowC++;
                                    }
                                    break;
                                case 1: // DOWN
                                    // The cursor may equal listLength, so rows run from 0 to
                                    // listLength inclusive.
                                    boxingStrings = (byte) (boxingStrings != listLength ? boxingStrings + 1 : (int) listLength);
                                    if (boxingStrings > 2 && -rowC < listLength - 2) {
                                        rowC--;
                                    }
                                    break;
                                case 2: // LEFT
                                    // guardState is the column, 0 to 2. LEFT from column 0 wraps
                                    // to column 2 of the previous row, and RIGHT from column 2
                                    // wraps to column 0 of the next row, moving the scroll with
                                    // the row.
                                    if (guardState == 0) {
                                        if (boxingStrings > 0) {
                                            guardState = 2;
                                        }
                                        if (boxingStrings > 1 && boxingStrings < listLength) {
                                            rowC++;
                                        }
                                        boxingStrings = (byte) (boxingStrings != 0 ? boxingStrings - 1 : 0);
                                        break;
                                    }
                                    guardState--;
                                    break;
                                case 3: // RIGHT
                                    if (guardState == 2) {
                                        if (boxingStrings < listLength) {
                                            guardState = 0;
                                        }
                                        boxingStrings = (byte) (boxingStrings != listLength ? boxingStrings + 1 : (int) listLength);
                                        if (boxingStrings > 1 && boxingStrings < listLength) {
                                            rowC--;
                                        }
                                        break;
                                    }
                                    guardState++;
                                    break;
                                case 4:
                                case 5:
                                    // Each row holds three effects; e.g. row 2, column 1 applies
                                    // effect 7.
                                    applyEffect(boxingStrings * 3 + guardState);
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 19:
                            switch (key) {
                                case 0: // UP
                                    // Four entries, 0 to 3, with wrap-around.
                                    countA = countA == 0 ? 3 : (byte) (countA - 1);
                                    break;
                                case 1: // DOWN
                                    countA = countA == 3 ? 0 : (byte) (countA + 1);
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                case 14:
                                    if (actionPending) {
                                        // countA 0 to 3 maps to entries 29 to 32.
                                        raiseStat(29 + countA, 100);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20: {
                            byte rowCount;
                            // The cast to byte wraps above 127 rows, and a negative result is
                            // treated as zero rows. dataShort7 holds five shorts per row.
                            if ((rowCount = (byte) (GameData.dataShort7.length / 5)) < 0) {
                                rowCount = 0;
                            }
                            switch (key) {
                                case 0: // UP
                                    if (busy == 0) {
                                        optionA = optionA == 0 ? 0 : (byte) (optionA - 1);
                                        if (optionA < rowCount - 2 && optionB < 0) {
                                            optionB++;
                                        }
                                    }
                                    break;
                                case 1: // DOWN
                                    if (busy == 0) {
                                        optionA = optionA == rowCount - 1 ? (byte) (rowCount - 1) : (byte) (optionA + 1);
                                        if (optionA > 1 && -optionB < rowCount - 2) {
                                            optionB--;
                                        }
                                    }
                                    break;
                                case 6:
                                case 7:
                                    if (busy == 0) {
                                        enterState(actionTable[coinCount], -1);
                                        break;
                                    }
                                    busy = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 21:
                            if (key == 4 || key == 5) {
                                // Only one Counter can be active. Accepting an item creates it,
                                // removes the item from the block's queue and resets the cursor;
                                // while one exists, event 30 is queued instead.
                                byte itemId = enemies2[itemIndex].items[itemCursor];
                                if (dialog == null) {
                                    dialog = new Counter();
                                    dialog.load(itemId);
                                    queueEvent(29);
                                    enemies2[itemIndex].dequeue((byte) itemCursor);
                                    itemCursor = 0;
                                    scrollOffset = 0;
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                }
                                queueEvent(30);
                                break;
                            }
                            if (key == 6 || key == 7) {
                                enterState(actionTable[coinCount], -1);
                            }
                            break;
                        case 22:
                            switch (key) {
                                case 5:
                                    // Key 5 discards the active Counter and queues event 32; with
                                    // none active it does nothing.
                                    if (dialog != null) {
                                        dialog = null;
                                        queueEvent(32);
                                    }
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 23:
                            // paused3 is a yes/no prompt raised by entry 4 below. Key 5 confirms
                            // into state 4, key 6 cancels, and all other keys are ignored.
                            if (paused3) {
                                if (key == 5) {
                                    enterState(4, 0);
                                    paused3 = false;
                                    break;
                                }
                                if (key == 6) {
                                    paused3 = false;
                                }
                                break;
                            }
                            switch (key) {
                                case 0:
                                case 2:
                                    // Entry 0 can be reached only when counters2[0] is 1;
                                    // otherwise the cursor wraps over entries 1 to 4.
                                    if (counters2[0] == 1) {
                                        effectData = effectData == 0 ? 4 : (byte) (effectData - 1);
                                        break;
                                    }
                                    effectData = effectData == 1 ? 4 : (byte) (effectData - 1);
                                    break;
                                case 1:
                                case 3:
                                    if (counters2[0] == 1) {
                                        effectData = effectData == 4 ? 0 : (byte) (effectData + 1);
                                        break;
                                    }
                                    effectData = effectData == 4 ? 1 : (byte) (effectData + 1);
                                    break;
                                case 4:
                                case 5:
                                    if (effectData == 0) {
                                        enterState(35, 0);
                                        // Entry 0 opens state 35 on page 7, the choice list.
                                        nextState = 7;
                                        break;
                                    }
                                    if (effectData == 1) {
                                        enterState(actionTable[coinCount], -1);
                                        break;
                                    }
                                    if (effectData == 3) {
                                        enterState(10, 0);
                                        break;
                                    }
                                    if (effectData == 2) {
                                        enterState(9, 0);
                                        break;
                                    }
                                    if (effectData == 4) {
                                        paused3 = true;
                                        counters[10] = 0;
                                    }
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 24:
                            switch (key) {
                                case 4:
                                case 5:
                                    initSkills();
                                    enterState(2, 0);
                                    dirtyFlag = true;
                                    saveFlags();
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 25:
                            // Key 12 must be pressed twice. The first press sets bonus to 1; the
                            // second sets stats2[1] and starts timer 7000 + chapterIndex (e.g.
                            // 7003 for chapter 3) before leaving.
                            if (key == 12) {
                                if (bonus == 0) {
                                    bonus = 1;
                                    break;
                                }
                                if (bonus == 1) {
                                    stats2[1] = 2;
                                    allocTimer(7000 + chapterIndex, 0);
                                    enterState(actionTable[coinCount], -1);
                                }
                            }
                            break;
                        case 26:
                            switch (key) {
                                case 0: // UP
                                    itemCursor = itemCursor == 0 ? 0 : itemCursor - 1;
                                    if (itemCursor < enemies2[itemIndex].queueLength - 2 && scrollOffset < 0) {
                                        scrollOffset++;
                                    }
                                    break;
                                case 1: // DOWN
                                    itemCursor = itemCursor == enemies2[itemIndex].queueLength - 1
                                            ? enemies2[itemIndex].queueLength - 1 : itemCursor + 1;
                                    if (itemCursor > 1 && -scrollOffset < enemies2[itemIndex].queueLength - 2) {
                                        scrollOffset--;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    // With a Counter active, an item whose state is 1 is refused
                                    // with event 31.
                                    if (dialog != null && getItemState(enemies2[itemIndex].items[itemCursor]) == 1) {
                                        queueEvent(31);
                                        break;
                                    }
                                    // The active Counter completes only when its typeIndex matches
                                    // the selected item and its state is 2.
                                    if (dialog != null && dialog.typeIndex == enemies2[itemIndex].items[itemCursor]
                                            && dialog.state == 2) {
                                        int typeIndex = dialog.typeIndex;
                                        int word = 0;
                                        int bit;
                                        if (typeIndex >= 32) {
                                            bit = typeIndex;
                                        } else {
                                            bit = typeIndex - 32;
                                            word = 1;
                                        }
                                        seenBits[word] |= 1 << bit;
                                        if (dialog.mode == 0) {
                                            addCooldown(dialog.threshold, dialog.startValue);
                                        }
                                        // dataShort6 holds 21 shorts per type. Field 11 is added
                                        // to stats[13], and field 12 to stats[4] raised by
                                        // stats[28] percent with integer division; e.g. base 50
                                        // with 20 percent gives 50 + 1000 / 100 = 60.
                                        short reward = GameData.dataShort6[dialog.typeIndex * 21 + 11];
                                        stats[13] += reward;
                                        int experience = GameData.dataShort6[dialog.typeIndex * 21 + 12]
                                                + GameData.dataShort6[dialog.typeIndex * 21 + 12] * stats[28] / 100;
                                        stats[4] += experience;
                                        // Fields 13 and 14 give a stat and an amount, skipped when
                                        // field 14 is -1; field 15 gives a slot, skipped when -1.
                                        if (GameData.dataShort6[dialog.typeIndex * 21 + 14] != -1) {
                                            raiseStat(GameData.dataShort6[dialog.typeIndex * 21 + 13],
                                                    GameData.dataShort6[dialog.typeIndex * 21 + 14]);
                                        }
                                        if (GameData.dataShort6[dialog.typeIndex * 21 + 15] != -1) {
                                            initSlot(GameData.dataShort6[dialog.typeIndex * 21 + 15], 0);
                                        }
                                        queueEvent(37);
                                        // The Counter is cleared before the block is refreshed. If
                                        // the block has no items left, the screen is left.
                                        dialog = null;
                                        refreshBlock(itemIndex);
                                        if (enemies2[itemIndex].queueLength == 0) {
                                            enterState(actionTable[coinCount], -1);
                                        }
                                        itemCursor = 0;
                                        scrollOffset = 0;
                                        // counters[15] counts completed Counters.
                                        counters[15]++;
                                        break;
                                    }
                                    enterState(21, 1);
                                    break;
                                case 6:
                                case 7:
                                    itemCursor = 0;
                                    scrollOffset = 0;
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 27:
                            switch (key) {
                                case 4:
                                case 5:
                                    // The increase is clamped to upgradeCap; e.g. with a cap of
                                    // 2000, a value of 1800 stops at 2000. At the cap, event 36 is
                                    // queued and nothing is charged.
                                    if (stats[29 + paramIndex] < GameData.upgradeCap) {
                                        if (stats[13] < 3000) {
                                            enterState(35, 0);
                                            nextState = 2;
                                            actionPending2 = true;
                                            break;
                                        }
                                        stats[13] -= 5000;
                                        stats[29 + paramIndex] += 500;
                                        if (stats[29 + paramIndex] > GameData.upgradeCap) {
                                            stats[29 + paramIndex] = GameData.upgradeCap;
                                        }
                                        queueEvent(35);
                                        break;
                                    }
                                    queueEvent(36);
                                    break;
                                case 6:
                                case 7:
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 31: {
                            // Highest selectable value for each step of the boxing setup.
                            byte[] limits = {0, 2, 3, 0, 3, 4};
                            switch (key) {
                                case 0:
                                case 2:
                                    fightSettings[idleTicks] = fightSettings[idleTicks] == 0
                                            ? 0 : (byte) (fightSettings[idleTicks] - 1);
                                    // agility scrolls step 5's list (values 0 to 4) and stays
                                    // between -2 and 0.
                                    if (idleTicks == 5 && fightSettings[idleTicks] + agility < 1 && agility < 0) {
                                        agility++;
                                    }
                                    break;
                                case 1:
                                case 3:
                                    fightSettings[idleTicks] = fightSettings[idleTicks] == limits[idleTicks]
                                            ? limits[idleTicks] : (byte) (fightSettings[idleTicks] + 1);
                                    if (idleTicks == 5 && fightSettings[idleTicks] + agility > 1 && -agility < 2) {
                                        agility--;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (idleTicks == 0) {
                                        idleTicks = 1;
                                        break;
                                    }
                                    // At step 1, choice 0, 1 or 2 jumps to step 2, 3 or 4; back
                                    // returns from steps 2 to 4 to step 1, and from step 5 to step
                                    // 2.
                                    if (idleTicks == 1) {
                                        if (fightSettings[idleTicks] == 0) {
                                            idleTicks = 2;
                                            break;
                                        }
                                        if (fightSettings[idleTicks] == 1) {
                                            idleTicks = 3;
                                            break;
                                        }
                                        if (fightSettings[idleTicks] == 2) {
                                            idleTicks = 4;
                                        }
                                        break;
                                    }
                                    if (idleTicks == 2) {
                                        // Cost is a byte from dataBytes7 times 100; e.g. a byte of
                                        // 5 costs 500.
                                        int cost = GameData.dataBytes7[4 + fightSettings[idleTicks]] * 100;
                                        if (stats[13] >= cost) {
                                            // Any level above 0 needs the level below it unlocked;
                                            // otherwise event 54 is queued and nothing is charged.
                                            if (fightSettings[idleTicks] != 0 && !isUnlocked(fightSettings[idleTicks] - 1, -1)) {
                                                queueEvent(54);
                                                break;
                                            }
                                            stats[13] -= cost;
                                            boxingLevel = fightSettings[idleTicks];
                                            // Both tables are loaded per level; e.g. level 2 reads
                                            // "/data/boxingBingLv2.data" and
                                            // "/data/boxingResLv2.data".
                                            GameData.dataShortGrid8 = rng.loadShortMatrix("/data/boxingBingLv" + boxingLevel + ".data");
                                            GameData.dataShortGrid9 = rng.loadShortMatrix("/data/boxingResLv" + boxingLevel + ".data");
                                            idleTicks = 5;
                                            break;
                                        }
                                        enterState(35, 0);
                                        nextState = 2;
                                        actionPending2 = true;
                                        break;
                                    }
                                    if (idleTicks == 5) {
                                        cameraX2 = fightSettings[idleTicks];
                                        cameraY = 0;
                                        // Hp, health and x are read before player.restart() runs
                                        // and before the stage changes, so the values kept are the
                                        // ones from before the fight.
                                        returnHp = player.savedHp;
                                        returnHealth = player.health;
                                        returnX = player.savedX;
                                        player.restart();
                                        // dataBytes7 is read as rows of four bytes: row 2 + chosen
                                        // opponent, column boxingLevel. E.g. choice 1 at level 2
                                        // gives index (3 << 2) + 2 = 14.
                                        changeStage(GameData.dataBytes7[(2 + cameraX2 << 2) + boxingLevel], true);
                                        player.loadPosition(stats, eventScripts);
                                        enterState(32, 0);
                                    }
                                    break;
                                case 6:
                                case 7:
                                    if (idleTicks == 0) {
                                        enterState(actionTable[coinCount], -1);
                                        break;
                                    }
                                    if (idleTicks == 1) {
                                        idleTicks = 0;
                                        break;
                                    }
                                    if (idleTicks >= 2 && idleTicks <= 4) {
                                        idleTicks = 1;
                                        break;
                                    }
                                    if (idleTicks == 5) {
                                        idleTicks = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 34:
                            // Any key runs a turn unless battlePhase is 3.
                            if (battlePhase != 3) {
                                updateTurn();
                            }
                            break;
                        case 35:
                            // In state 35, nextState picks the page: 0 to 4 are offers, 6 is the
                            // opened offer dialog and 7 is the choice list.
                            switch (nextState) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    if (key == 5) {
                                        // The offer number is kept in offerIndex, because
                                        // nextState is overwritten with page 6.
                                        int offer = nextState;
                                        offerState = 1;
                                        nextState = 6;
                                        offerIndex = offer;
                                        dialog2.showDialog2(offerTitles[offer], offerTexts[offer], null);
                                        break;
                                    }
                                    if (key != 6 && key != 7) {
                                        break;
                                    }
                                    if (nextState == 4) {
                                        offerPending = false;
                                    }
                                    // With actionPending2 set, back leaves state 35. Page 0
                                    // alternates applyAction 24 and 25 on successive exits through
                                    // hintToggle; without actionPending2, back returns to
                                    // returnMode.
                                    if (actionPending2) {
                                        if (nextState == 0 && hintToggle == 0) {
                                            applyAction(24);
                                            hintToggle = 1;
                                        } else if (nextState == 0 && hintToggle == 1) {
                                            applyAction(25);
                                            hintToggle = 0;
                                        }
                                        enterState(actionTable[coinCount], -1);
                                        break;
                                    }
                                    nextState = returnMode;
                                    break;
                                case 6:
                                    // offerState 3 is the only state where back leaves the dialog;
                                    // closing offer 0 that way also applies action 10. offerState
                                    // 2 only returns to the offer page.
                                    if (offerState == 3) {
                                        if (key == 6) {
                                            if (actionPending2) {
                                                enterState(actionTable[coinCount], -1);
                                                if (offerIndex == 0) {
                                                    applyAction(10);
                                                }
                                            } else {
                                                nextState = returnMode;
                                            }
                                            offerState = 0;
                                        }
                                        break;
                                    }
                                    if (offerState == 2 && key == 6) {
                                        nextState = offerIndex;
                                    }
                                    break;
                                case 7: {
                                    // Cursor rows 0 to 2 open pages 2, 3 and 1. Page 1 is refused
                                    // while counters2[1] is 1.
                                    int[] choices = {2, 3, 1};
                                    if (key == 0) {
                                        offerCursor = offerCursor == 0 ? choices.length - 1 : offerCursor - 1;
                                        break;
                                    }
                                    if (key == 1) {
                                        offerCursor = offerCursor == choices.length - 1 ? 0 : offerCursor + 1;
                                        break;
                                    }
                                    if (key != 5 && key != 4) {
                                        if (key == 6) {
                                            enterState(actionTable[coinCount], -1);
                                            offerCursor = 0;
                                        }
                                        break;
                                    }
                                    if (choices[offerCursor] == 1 && counters2[1] == 1) {
                                        break;
                                    }
                                    // Clearing actionPending2 and setting returnMode to 7 makes
                                    // back from the opened page return to this list instead of
                                    // leaving the screen.
                                    actionPending2 = false;
                                    nextState = choices[offerCursor];
                                    returnMode = 7;
                                    offerCursor = 0;
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 37:
                            if (key == 4) {
                                // Leaving to any state but 38 restarts the music when volume is
                                // nonzero.
                                if (actionTable[coinCount] != 38) {
                                    dying = false;
                                    if (volumeLevel != 0) {
                                        paused2 = true;
                                        startMusic();
                                    }
                                    enterState(actionTable[coinCount], -1);
                                    break;
                                }
                                enterState(actionTable[coinCount], -1);
                            }
                            break;
                        case 38:
                            // loadedState wraps over 0 to 2. Keys 8, 15 and 9 jump directly to an
                            // entry, and any change resets score to 0.
                            if (key == 8) {
                                score = 0;
                                loadedState = 0;
                            }
                            if (key == 15) {
                                score = 0;
                                loadedState = 1;
                            }
                            if (key == 9) {
                                score = 0;
                                loadedState = 2;
                            }
                            if (key == 2 || key == 0 || key == 16) {
                                score = 0;
                                loadedState--;
                                if (loadedState < 0) {
                                    loadedState = 2;
                                }
                            }
                            if (key == 3 || key == 1 || key == 17 || key == 10 || key == 18 || key == 11 || key == 12
                                    || key == 14 || key == 13) {
                                score = 0;
                                loadedState++;
                                if (loadedState > 2) {
                                    loadedState = 0;
                                }
                            }
                            // Back returns to the menu in state 8 and restarts the music if the
                            // volume is nonzero. Keys 4 and 5 open the entry selected by
                            // loadedState.
                            if (key == 6) {
                                if (volumeLevel != 0) {
                                    paused2 = true;
                                    startMusic();
                                }
                                enterState(8, 1);
                            }
                            if (key != 5 && key != 4) {
                                break;
                            }
                            gameCanvas.openGameUrl(loadedState);
                            break;
                        case 39:
                            if (key == 5) {
                                gameCanvas.openGameUrl(loadedState);
                            }
                            if (key == 6) {
                                gameCanvas.setStarted();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // tick() runs on every call, even when inactive or when input was swallowed above.
        tick();
        stats2[16]++;
        // The counter stays within 0 to 10000 and wraps to 0 instead of growing without bound.
        if (stats2[16] > 10000) {
            stats2[16] = 0;
        }
    }
}
