package unnamed;

import game.BattleCanvas;
import java.util.Vector;
import javax.microedition.media.Player;

/**
 * Holds the running game's state and advances it one frame at a time through a numbered state
 * machine.
 */
public final class GameScreen {
    public int frameCount = 0;
    private int titleFrame = 0;
    public int scrollOffset = 0;
    private MainApp app;
    private String[] textLines = {"", "", "", "", "", ""};
    private String[] titleLines = {"", ""};
    private String message;
    private Player musicPlayer;
    private int requestedTrack;
    private int currentTrack;
    public boolean musicEnabled;
    public int soundVolume;
    private int keyAction;
    private ResourceLoader rng;
    public int state;
    private int[] returnStates;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public Enemy player;
    public int cursor;
    public Vector enemies;
    private Boss currentEnemy;
    private Vector effects;
    private Vector inventory;
    private Effect currentEffect;
    public Quest quest;
    private int[] sceneState;
    private Navigator camera;
    private short roomTop;
    private short roomLeft;
    private short roomRight;
    private short roomBottom;
    public int[] stats;
    public byte[] flagBytes;
    private int[] progress;
    private int elapsedTime;
    public short[] counters;
    public short[] equipment;
    private byte currentSound;
    private byte countdown;
    public int targetIndex;
    public int focusIndex;
    private BattleCanvas gameCanvas;
    public byte[] saveData;
    private int nextState;
    public int mode;
    private boolean gameOver;
    private byte[] stageBuffer;
    public int menuIndex;
    private byte idleTimer;
    public int worldIndex;
    public int stageIndex;
    public int waveIndex;
    public int startDelay;
    public int subState;
    private int savedSlot;
    private int savedHealth;
    private int savedMana;
    private byte listCursor;
    private byte listTop;
    private byte listCount;
    private byte pageMode;
    private byte page;
    private int pageCount;
    private byte shopCursor;
    private byte shopStride;
    private short[] shopItems;
    public byte purchaseTimer;
    public boolean paused;
    private byte delayTicks;
    private int hintShown;
    private int hintPending;
    public boolean canExit;
    private int scriptStep;
    private boolean conditionMet;
    private int[][] triggerQueue;
    private byte[] tileFlags;
    public int arenaState;
    private int bonusFlag;
    private boolean loaded;
    public int restoreTicks;
    private boolean continueUsed;
    private byte loadStep;
    private byte loadTotal;
    private short[] pendingResources;
    public short splashTicks;
    private Minigame minigame;
    private byte[][] dropTables;

    /**
     * Advances one frame: the update for the current state, then shared timers, sounds, overlays,
     * music and palette.
     */
    private void tick() {
        // The whole tick is skipped while countdown is above 0 or delayTicks is 0 or more.
        if (countdown <= 0 && delayTicks < 0) {
            // While restoreTicks runs, the timer and mana are refilled every tick.
            if (restoreTicks != 0) {
                restoreTicks--;
                player.stateTimer = player.maxTimer;
                player.mana = player.maxMana;
            }
            frameCount++;
            // Wraps the frame counter so it stays within 0–99999.
            if (frameCount > 99999) {
                frameCount = 0;
            }
            switch (state) {
                case 0:
                    splashTicks++;
                    // The splash holds for 61 ticks.
                    if (splashTicks > 60) {
                        changeState(6, 1);
                    }
                    break;
                case 1: {
                    sceneState[17]++;
                    short[] resources = {300, 0, 1, 13, 19, 20, 22, 21, 23, 24, 25, 71, 73, 74, 75, 76, 400, 402, 128,
                            130, 131, 132, 133, 200, 201, 202, 203};
                    loadTotal = (byte) resources.length;
                    // One resource is loaded per tick, so the loading screen can redraw between
                    // loads.
                    if (loadStep < loadTotal) {
                        loadResource(resources[loadStep]);
                        loadStep++;
                        break;
                    }
                    sceneState[17] = 0;
                    loadStep = 0;
                    loadTotal = 100;
                    changeState(7, 1);
                    break;
                }
                case 2:
                    sceneState[17]++;
                    // loadTotal is not set in this state; it must be set before entering and must
                    // not exceed pendingResources.length.
                    if (loadStep < loadTotal) {
                        if (loadStep == 0) {
                            gameCanvas.showLoading(0, 1);
                        }
                        loadResource(pendingResources[loadStep]);
                        loadStep++;
                        break;
                    }
                    resetRoom();
                    loadStep = 0;
                    loadTotal = 100;
                    changeState(5, 1);
                    break;
                case 3: {
                    sceneState[17]++;
                    short[] nextResources = GameData.loadLists[sceneState[5]];
                    // For room set 0, counters[2] picks a replacement list: 16 when it is 2, 17
                    // when it is 0.
                    if (counters[2] == 2) {
                        if (sceneState[5] == 0) {
                            nextResources = GameData.loadLists[16];
                        }
                    } else if (counters[2] == 0 && sceneState[5] == 0) {
                        nextResources = GameData.loadLists[17];
                    }
                    // unload the old room's resources first, then load the new ones
                    int oldCount = pendingResources.length;
                    // loadTotal is a byte, so the old and new resource counts together must stay
                    // within 127.
                    loadTotal = (byte) oldCount;
                    loadTotal += nextResources.length;
                    if (loadStep < loadTotal) {
                        if (loadStep < oldCount) {
                            unloadResource(pendingResources[loadStep]);
                        } else {
                            loadResource(nextResources[loadStep - oldCount]);
                        }
                        loadStep++;
                        break;
                    }
                    sceneState[2] = sceneState[5];
                    sceneState[3] = sceneState[6];
                    sceneState[4] = sceneState[7];
                    // sceneState[25] at 1 sends the player to room set 1, room 0, door 0, and
                    // overrides the door position with a fixed spot below.
                    if (sceneState[25] == 1) {
                        sceneState[2] = 1;
                        sceneState[3] = 0;
                        sceneState[4] = 0;
                    }
                    // place the player at the entry door of the new room
                    switch (GameData.doors[sceneState[3]][sceneState[4] << 3]) {
                        case 0:
                            player.x = GameData.doors[sceneState[3]][(sceneState[4] << 3) + 1];
                            player.y = roomTop;
                            break;
                        case 1:
                            player.x = GameData.doors[sceneState[3]][(sceneState[4] << 3) + 1];
                            player.y = roomBottom;
                            break;
                        case 2:
                            player.x = roomLeft;
                            player.y = GameData.doors[sceneState[3]][(sceneState[4] << 3) + 1];
                            break;
                        case 3:
                            player.x = roomRight;
                            player.y = GameData.doors[sceneState[3]][(sceneState[4] << 3) + 1];
                            break;
                        default:
                            break;
                    }
                    // A return point is recorded only from counters[4] 9 on, not for player type
                    // 7, and only where the three-entry returnPoints record starts at 0 or above.
                    if (counters[4] >= 9 && player.playerType != 7 && GameData.returnPoints[sceneState[2] * 3] >= 0) {
                        counters[16] = (short) sceneState[2];
                        counters[17] = GameData.returnPoints[sceneState[2] * 3];
                        counters[18] = GameData.returnPoints[sceneState[2] * 3 + 1];
                        counters[19] = GameData.returnPoints[sceneState[2] * 3 + 2];
                    }
                    if (sceneState[25] == 1) {
                        player.x = 205;
                        player.y = 266;
                        player.facing = 1;
                    }
                    resetRoom();
                    sceneState[0] = 0;
                    pendingResources = null;
                    // Keeping the new list here lets the next room change or state 4 unload
                    // exactly what was loaded.
                    pendingResources = nextResources;
                    loadStep = 0;
                    sceneState[27] = 1;
                    changeState(5, 0);
                    break;
                }
                case 4:
                    sceneState[17]++;
                    // One extra step beyond the unloads drives advanceLoading once before leaving.
                    loadTotal = (byte) (pendingResources.length + 1);
                    if (loadStep < pendingResources.length) {
                        unloadResource(pendingResources[loadStep]);
                        loadStep++;
                        break;
                    }
                    if (loadStep < loadTotal) {
                        gameCanvas.advanceLoading(0);
                        loadStep++;
                        break;
                    }
                    loadStep = 0;
                    changeState(8, 0);
                    break;
                case 5: {
                    script: {
                        if (sceneState[0] == 0) {
                            if (!paused) {
                                handleInput();
                                updatePlayer();
                            }
                        } else if (sceneState[0] == 1) {
                            int scriptId = sceneState[14];
                            if (scriptId >= 0) {
                                if (scriptStep * 6 == GameData.eventScripts[scriptId].length) {
                                    if (scriptId == 25) {
                                        changeState(4, 0);
                                    } else if (scriptId == 1 && sceneState[15] == 59) {
                                        changeState(15, 0);
                                    } else if (scriptId == 11 && sceneState[15] == 26) {
                                        if (state == 5) {
                                            sceneState[19] = -GameData.roomOrigins[sceneState[3] * 5] + centerX - 32;
                                            sceneState[20] = -GameData.roomOrigins[sceneState[3] * 5 + 1] + centerY - 15;
                                            changeState(36, 0);
                                            keyAction = -1;
                                            sceneState[21] = 0;
                                            player.moveState = 0;
                                            for (int index = 0; index < enemies.size(); index++) {
                                                currentEnemy = (Boss) enemies.elementAt(index);
                                                currentEnemy.moveState = 0;
                                            }
                                        }
                                        endScript(0);
                                        break script;
                                    }
                                    sceneState[0] = 0;
                                    endScript(0);
                                } else if (camera.state == 1) {
                                    break script;
                                }
                                // run every command of the current script line
                                while (scriptStep * 6 < GameData.eventScripts[scriptId].length
                                        && GameData.eventScripts[scriptId][scriptStep * 6] == sceneState[15]) {
                                    // Command 7 first arms sceneState[31] at 15 and stops for this
                                    // tick. While sceneState[31] is 1–6 or above 8, every command
                                    // waits, so the script resumes only at 7, 8, or at 0 and
                                    // below.
                                    if (sceneState[1] == 0) {
                                        if (GameData.eventScripts[scriptId][scriptStep * 6 + 1] == 7 && sceneState[31] == 0) {
                                            sceneState[31] = 15;
                                            break script;
                                        }
                                        if (sceneState[31] < 7 && sceneState[31] > 0 || sceneState[31] > 8) {
                                            break script;
                                        }
                                    }
                                    runCommand(GameData.eventScripts[scriptId][scriptStep * 6 + 1],
                                            GameData.eventScripts[scriptId][scriptStep * 6 + 2],
                                            GameData.eventScripts[scriptId][scriptStep * 6 + 3],
                                            GameData.eventScripts[scriptId][scriptStep * 6 + 4],
                                            GameData.eventScripts[scriptId][scriptStep * 6 + 5]);
                                    scriptStep++;
                                }
                                if (scriptStep * 6 < GameData.eventScripts[scriptId].length
                                        && GameData.eventScripts[scriptId][scriptStep * 6] != sceneState[15]) {
                                    sceneState[15]++;
                                }
                            }
                        } else if (sceneState[0] == 3) {
                            player.moveState = 0;
                        }
                    }
                    updateEnemies();
                    updateEffects();
                    updateItems();
                    playerCheck: {
                        // A row-15 inventory cell revives the player. Its column is the count, and
                        // the cell is removed when the count reaches 0.
                        if (player.stateTimer <= 0 && !player.dead) {
                            // a revive item in the inventory saves the player
                            for (int index = 0; index < inventory.size(); index++) {
                                Cell cell = (Cell) inventory.elementAt(index);
                                if (cell.row == 15) {
                                    playSound(55);
                                    player.restart();
                                    cell.column--;
                                    if (cell.column == 0) {
                                        inventory.removeElementAt(index);
                                    }
                                    // Leaving playerCheck here also skips the enemy loop below, so
                                    // defeated enemies are handled on the next tick.
                                    break playerCheck;
                                }
                            }
                            player.dead = true;
                            player.setState(4);
                        } else if (player.dead && player.animDone) {
                            // The first finished death sends the game to state 4 and uses the
                            // continue; the second ends the game through state 35, then state 4.
                            if (continueUsed) {
                                gameOver = true;
                                changeState(35, 0);
                                nextState = 4;
                                break playerCheck;
                            }
                            changeState(4, 0);
                            continueUsed = true;
                        }
                        // Removing at index shifts the next enemy into this slot, so that one is
                        // checked on the following tick.
                        for (int index = 0; index < enemies.size(); index++) {
                            currentEnemy = (Boss) enemies.elementAt(index);
                            if (currentEnemy.dead && currentEnemy.animDone) {
                                // drop items around the defeated enemy, kept inside the room
                                int dropType = currentEnemy.monsterType;
                                int dropX = currentEnemy.x;
                                int dropY = currentEnemy.y;
                                int usedSpots = 0;
                                // Keeps the whole 3×3 drop grid inside the room: with roomRight
                                // 400 and an enemy at x 390, dropX becomes 370, so drops land
                                // between 345 and 395.
                                if (dropX + 25 > roomRight) {
                                    dropX = roomRight - 30;
                                } else if (dropX - 25 < roomLeft) {
                                    dropX = roomLeft + 30;
                                }
                                if (dropY + 15 > roomBottom) {
                                    dropY = roomBottom - 15;
                                } else if (dropY - 15 < roomTop) {
                                    dropY = roomTop + 15;
                                }
                                // After the first three bytes, a drop table is (chance, id) pairs.
                                // A negative id marks an empty pair.
                                for (int slot = 3; slot < dropTables[dropType].length; slot += 2) {
                                    byte dropId = dropTables[dropType][slot + 1];
                                    if (dropId >= 0) {
                                        int roll = rng.randomInRange(0, 100);
                                        byte chance = dropTables[dropType][slot];
                                        // stats[26] raises the chance by that percent: a chance of
                                        // 20 with stats[26] at 50 becomes 20 + 10 = 30.
                                        if (chance + chance * stats[26] / 100 > roll) {
                                            byte spot;
                                            // usedSpots marks the nine cells of a 3×3 grid. The
                                            // first drop takes the centre (4); later drops re-roll
                                            // until a free cell comes up. Column is spot % 3 and
                                            // row is spot / 3, spaced 25 by 15.
                                            for (spot = 4; (usedSpots & 1 << spot) > 0; spot = (byte) rng.randomInRange(0, 9)) {
                                            }
                                            short x = (short) (dropX + (spot % 3 - 1) * 25);
                                            short y = (short) (dropY + (spot / 3 - 1) * 15);
                                            // Ids 100–199 spawn item id - 100; since dropId is a
                                            // byte, only items 0–27 are reachable. Other ids start
                                            // effect 32.
                                            if (dropId / 100 == 1) {
                                                spawnItem(dropId - 100, x, y, (byte) 0);
                                            } else {
                                                currentEffect = new Effect();
                                                currentEffect.start(32, dropId, x, y);
                                                effects.addElement(currentEffect);
                                            }
                                            usedSpots |= 1 << spot;
                                        }
                                    }
                                }
                                int gold;
                                short rewardLevel = counters[1];
                                if (rewardLevel == 0) {
                                    gold = 0;
                                } else {
                                    // killRewards holds seven entries per room set, chosen by
                                    // counters[1] from 1 to 7; level 0 pays nothing.
                                    gold = GameData.killRewards[sceneState[2] * 7 + (rewardLevel - 1)];
                                }
                                if (currentEnemy.rank > 22) {
                                    gold *= 3;
                                }
                                int bonus = stats[28];
                                if (player.playerType == 1) {
                                    bonus += stats[20];
                                }
                                // The bonus is a percent with truncation: 40 gold with a bonus of
                                // 25 gives 40 + 10 = 50.
                                int total = gold + gold * bonus / 100;
                                if (total != 0) {
                                    showPopup(15, total);
                                }
                                stats[4] += total;
                                if (index == targetIndex) {
                                    targetIndex = -1;
                                }
                                if (index == focusIndex) {
                                    focusIndex = -1;
                                }
                                // Player type 3 regains stats[23] per kill, capped at maxTimer.
                                if (player.playerType == 3) {
                                    player.stateTimer += stats[23];
                                    if (player.stateTimer > player.maxTimer) {
                                        player.stateTimer = player.maxTimer;
                                    }
                                }
                                fireEvent(5000 + currentEnemy.species, 0);
                                // A kill quest counts only matching species, and only for the
                                // quest's player type unless initialValue is -1.
                                if (quest != null && quest.active && quest.mode == 1
                                        && (quest.initialValue == -1 || quest.initialValue == player.playerType)
                                        && quest.startValue == currentEnemy.species) {
                                    quest.elapsed++;
                                }
                                enemies.removeElementAt(index);
                                if (enemies.isEmpty()) {
                                    focusIndex = -1;
                                    currentSound = -1;
                                    fireEvent(3000, 0);
                                }
                            } else if (currentEnemy.stateTimer < 0 && !currentEnemy.dead && currentEnemy.direction != 4) {
                                currentEnemy.dead = true;
                                currentEnemy.setState(11);
                                currentEnemy.animDone = false;
                            }
                        }
                    }
                    // look for a door the player is walking through
                    int room = sceneState[3];
                    int pos = 0;
                    short nextRoom;
                    doorCheck: while (true) {
                        if (pos >= GameData.doors[room].length) {
                            nextRoom = -1;
                            break;
                        }
                        // This is set before the match test, so on a match it holds that door's
                        // index for the 6000 + index event.
                        sceneState[4] = pos / 8;
                        // Each door is eight shorts: [side, centre, half-width, target room,
                        // target door, three values for sceneState[5..7]]. Side 0 is top, 1
                        // bottom, 2 left, 3 right, and the matching direction key must be held.
                        switch (GameData.doors[room][pos]) {
                            case 0:
                                if (isKeyHeld(0) && player.x > GameData.doors[room][pos + 1] - GameData.doors[room][pos + 2]
                                        && player.x < GameData.doors[room][pos + 1] + GameData.doors[room][pos + 2]
                                        && player.y <= roomTop) {
                                    // A door leading back into its own room marks a full reload
                                    // (-2) through state 3, using the destination in
                                    // sceneState[5..7].
                                    if (sceneState[3] == GameData.doors[room][pos + 3]) {
                                        sceneState[5] = GameData.doors[room][pos + 5];
                                        sceneState[6] = GameData.doors[room][pos + 6];
                                        sceneState[7] = GameData.doors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    // Otherwise the switch is immediate with no loading. The
                                    // player appears on the opposite edge, at the target door's
                                    // centre along it.
                                    short targetRoom = GameData.doors[room][pos + 3];
                                    short targetDoor = GameData.doors[room][pos + 4];
                                    sceneState[8] = GameData.doors[targetRoom][(targetDoor << 3) + 1];
                                    sceneState[9] = roomBottom;
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 1:
                                if (isKeyHeld(1) && player.x > GameData.doors[room][pos + 1] - GameData.doors[room][pos + 2]
                                        && player.x < GameData.doors[room][pos + 1] + GameData.doors[room][pos + 2]
                                        && player.y >= roomBottom) {
                                    if (sceneState[3] == GameData.doors[room][pos + 3]) {
                                        sceneState[5] = GameData.doors[room][pos + 5];
                                        sceneState[6] = GameData.doors[room][pos + 6];
                                        sceneState[7] = GameData.doors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.doors[room][pos + 3];
                                    short targetDoor = GameData.doors[room][pos + 4];
                                    sceneState[8] = GameData.doors[targetRoom][(targetDoor << 3) + 1];
                                    sceneState[9] = roomTop;
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 2:
                                if (isKeyHeld(2) && player.x <= roomLeft
                                        && player.y > GameData.doors[room][pos + 1] - GameData.doors[room][pos + 2]
                                        && player.y < GameData.doors[room][pos + 1] + GameData.doors[room][pos + 2]) {
                                    if (sceneState[3] == GameData.doors[room][pos + 3]) {
                                        sceneState[5] = GameData.doors[room][pos + 5];
                                        sceneState[6] = GameData.doors[room][pos + 6];
                                        sceneState[7] = GameData.doors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.doors[room][pos + 3];
                                    short targetDoor = GameData.doors[room][pos + 4];
                                    sceneState[8] = roomRight;
                                    sceneState[9] = GameData.doors[targetRoom][(targetDoor << 3) + 1];
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 3:
                                if (isKeyHeld(3) && player.x >= roomRight
                                        && player.y > GameData.doors[room][pos + 1] - GameData.doors[room][pos + 2]
                                        && player.y < GameData.doors[room][pos + 1] + GameData.doors[room][pos + 2]) {
                                    if (sceneState[3] == GameData.doors[room][pos + 3]) {
                                        sceneState[5] = GameData.doors[room][pos + 5];
                                        sceneState[6] = GameData.doors[room][pos + 6];
                                        sceneState[7] = GameData.doors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.doors[room][pos + 3];
                                    short targetDoor = GameData.doors[room][pos + 4];
                                    sceneState[8] = roomLeft;
                                    sceneState[9] = GameData.doors[targetRoom][(targetDoor << 3) + 1];
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            default:
                                break;
                        }
                        pos += 8;
                    }
                    // Only -2, or a room index of 0 or above, counts as a transition. counters[11]
                    // blocks every door.
                    if (nextRoom < 0 && nextRoom != -2) {
                        counters[0] = -1;
                    } else {
                        counters[0] = nextRoom;
                        fireEvent(6000 + sceneState[4], 0);
                    }
                    if (counters[11] != 0) {
                        counters[0] = -1;
                    }
                    conditionMet = false;
                    // run the room triggers whose delay has run out
                    for (int slot = 0; slot < triggerQueue.length; slot++) {
                        if (triggerQueue[slot][0] >= 0) {
                            if (triggerQueue[slot][1] == 0) {
                                for (int trigger = 0; trigger < GameData.triggers[sceneState[3]].length; trigger++) {
                                    if (triggerQueue[slot][0] == GameData.triggers[sceneState[3]][trigger][0]) {
                                        int step = 1;
                                        while (step < GameData.triggers[sceneState[3]][trigger].length / 6) {
                                            conditionMet = false;
                                            runCommand(GameData.triggers[sceneState[3]][trigger][step * 6],
                                                    GameData.triggers[sceneState[3]][trigger][step * 6 + 1],
                                                    GameData.triggers[sceneState[3]][trigger][step * 6 + 2],
                                                    GameData.triggers[sceneState[3]][trigger][step * 6 + 3],
                                                    GameData.triggers[sceneState[3]][trigger][step * 6 + 4]);
                                            if (conditionMet) {
                                                step++;
                                                continue;
                                            }
                                            // Trigger commands are six shorts [cmd, a, b, c, d,
                                            // jump] starting at step 1, since step 0 holds the
                                            // trigger id. A command that sets conditionMet moves
                                            // on to the next step; otherwise control jumps to the
                                            // step in slot 5, and any jump at or past length / 6
                                            // ends the trigger.
                                            step = GameData.triggers[sceneState[3]][trigger][step * 6 + 5];
                                        }
                                        clearTrigger(slot);
                                    }
                                }
                                clearTrigger(slot);
                            } else if (triggerQueue[slot][1] > 0) {
                                triggerQueue[slot][1]--;
                            }
                        }
                    }
                    if (counters[0] >= 0) {
                        sceneState[3] = counters[0];
                        player.x = sceneState[8];
                        player.y = sceneState[9];
                        resetRoom();
                    } else {
                        if (counters[0] == -2) {
                            if (counters[2] == 5 && counters[8] == 2) {
                                // start a new game from the default values
                                stats = new int[37];
                                stats[0] = 200;
                                stats[1] = 30;
                                stats[3] = 50;
                                stats[5] = 10;
                                stats[2] = 20;
                                stats[4] = 160;
                                sceneState = new int[32];
                                // The canvas is handed the new array at once; it is passed again
                                // at the end of every tick.
                                gameCanvas.setPalette(sceneState);
                                counters = new short[24];
                                progress = new int[2];
                                flagBytes = new byte[62];
                                equipment = new short[112];
                                triggerQueue = new int[10][2];
                                rng.loadXml(0);
                                effects = new Vector();
                                inventory = new Vector();
                                player.loadPosition(stats, equipment);
                                player.restart();
                                Cell firstItem = new Cell(10, 0);
                                Cell secondItem = new Cell(10, 3);
                                inventory.addElement(firstItem);
                                inventory.addElement(secondItem);
                                elapsedTime = 0;
                            }
                            sceneState[25] = 0;
                            changeState(3, 0);
                        }
                        if (counters[12] == 1 && sceneState[18] == 1) {
                            showDialog(0, 6);
                        }
                    }
                    updateCamera();
                    sortSprites();
                    break;
                }
                case 7:
                    if (sceneState[16] % 2 == 0) {
                        // The idle timer counts only on ticks when sceneState[16] is even.
                        idleTimer++;
                    }
                    if (idleTimer > 40) {
                        changeState(8, 0);
                    }
                    break;
                case 14:
                    if (purchaseTimer > 0) {
                        purchaseTimer--;
                    }
                    // The decrement comes first, so the purchase applies exactly once, on the tick
                    // the timer reaches 1; a timer started at 1 or less never applies it.
                    if (purchaseTimer == 1) {
                        // Each shop row is shopStride shorts: [0] flag to set, [6] stat index, [7]
                        // amount added, [8] price taken from stats[4].
                        flagBytes[shopItems[shopCursor * shopStride]] = 1;
                        stats[shopItems[shopCursor * shopStride + 6]] += shopItems[shopCursor * shopStride + 7];
                        stats[4] -= shopItems[shopCursor * shopStride + 8];
                        player.loadPosition(stats, equipment);
                    }
                    break;
                case 17:
                    switch (keyAction) {
                        case 2:
                            if (pageMode == 1) {
                                // Pages wrap within 1..pageCount in both directions.
                                if (page == 1) {
                                    page = (byte) pageCount;
                                } else {
                                    page--;
                                }
                                if (page < 0) {
                                    page = 127;
                                }
                            }
                            break;
                        case 3:
                            if (pageMode == 1) {
                                if (page == pageCount) {
                                    page = 1;
                                } else {
                                    page++;
                                }
                                if (page < 0) {
                                    page = 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 25:
                    // minigame must be a MinigameBoard here, or the cast throws
                    // ClassCastException.
                    if (minigame != null) {
                        ((MinigameBoard) minigame).step(0);
                    }
                    break;
                case 32:
                    updateStageSelect();
                    break;
                case 34: {
                    if (arenaState < 3) {
                        if (startDelay == 0) {
                            handleInput();
                            updatePlayer();
                        } else {
                            startDelay--;
                        }
                        updateEnemies();
                        updateEffects();
                        updateItems();
                    } else if (arenaState == 3) {
                        // keyAction is reset to -1 after use, so one press is acted on only once.
                        if (keyAction == 12) {
                            // Shift binds looser than +, so this is (worldIndex * 5 + stageIndex)
                            // * 2: each stage owns a pair in arenaRewards, e.g. world 1, stage 2
                            // gives index 14 (code or item) and 15 (amount).
                            int reward = worldIndex * 5 + stageIndex << 1;
                            if (GameData.arenaRewards[reward] / 100 == 1) {
                                giveItem(GameData.arenaRewards[reward] - 100, 0);
                            } else {
                                stats[13] += GameData.arenaRewards[reward + 1];
                            }
                            if (isStageComplete(worldIndex, -1) && bonusFlag == 1) {
                                arenaState = 4;
                            } else {
                                restoreSnapshot(savedSlot, true);
                                player.loadPosition(stats, equipment);
                                sceneState[25] = 1;
                                save();
                                changeState(3, 0);
                            }
                            keyAction = -1;
                        }
                    } else if (arenaState == 4 && keyAction == 12) {
                        giveItem(GameData.bonusItems[worldIndex], 0);
                        restoreSnapshot(savedSlot, true);
                        player.loadPosition(stats, equipment);
                        sceneState[25] = 1;
                        save();
                        changeState(3, 0);
                        keyAction = -1;
                    }
                    // In the arena there is no revive item and no continue; death goes straight to
                    // arenaState 1.
                    if (player.stateTimer <= 0 && !player.dead) {
                        player.dead = true;
                        player.setState(4);
                    } else if (player.dead && player.animDone) {
                        arenaState = 1;
                    }
                    for (int index = 0; index < enemies.size(); index++) {
                        currentEnemy = (Boss) enemies.elementAt(index);
                        if (currentEnemy.dead && currentEnemy.animDone) {
                            enemies.removeElementAt(index);
                            if (enemies.isEmpty()) {
                                arenaState = 2;
                            }
                        } else if (currentEnemy.stateTimer < 0 && !currentEnemy.dead && currentEnemy.direction != 4) {
                            currentEnemy.dead = true;
                            currentEnemy.setState(11);
                            currentEnemy.animDone = false;
                        }
                    }
                    if (arenaState == 1) {
                        // lost: go back with the health and mana saved before the fight
                        player.restart();
                        restoreSnapshot(savedSlot, true);
                        player.loadPosition(stats, equipment);
                        player.stateTimer = savedHealth;
                        player.mana = savedMana;
                        sceneState[25] = 1;
                        changeState(3, 0);
                    } else if (arenaState == 2) {
                        if (waveIndex == 4) {
                            bonusFlag = 0;
                            // bonusFlag is set only when isStageComplete was false before this
                            // stage's bit is set; arenaState 4 then pays the bonus only if the
                            // check turns true afterwards.
                            if (!isStageComplete(worldIndex, -1)) {
                                bonusFlag = 1;
                            }
                            // counters has 24 entries, so worldIndex must stay within 0–3 for this
                            // bit set.
                            counters[worldIndex + 20] |= 1 << stageIndex;
                            arenaState = 3;
                        } else {
                            waveIndex++;
                            changeState(32, 0);
                        }
                    }
                    updateCamera();
                    sortSprites();
                    break;
                }
                case 36:
                    // sceneState[21] is 1 only on the tick keyAction is 4.
                    sceneState[21] = 0;
                    switch (keyAction) {
                        case 0:
                            // The bound is checked before stepping, so an offset can pass it by up
                            // to one step (20 vertical, 30 horizontal).
                            if (sceneState[20] < 0) {
                                sceneState[20] += 20;
                            }
                            break;
                        case 1:
                            if (sceneState[20] > -(GameData.mapHeight - screenHeight)) {
                                sceneState[20] -= 20;
                            }
                            break;
                        case 2:
                            if (sceneState[19] < 0) {
                                sceneState[19] += 30;
                            }
                            break;
                        case 3:
                            if (sceneState[19] > -(GameData.mapWidth - screenWidth)) {
                                sceneState[19] -= 30;
                            }
                            break;
                        case 4:
                            sceneState[21] = 1;
                            break;
                        case 6:
                        case 7:
                        case 12:
                            sceneState[0] = 0;
                            // returnStates is read with state still 36, before changeState runs.
                            changeState(returnStates[state], 0);
                            if (hintPending != 0) {
                                hintShown = 1;
                                playSound(61);
                            }
                            break;
                        case 14:
                            if (canExit) {
                                save();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    scrollOffset -= 2;
                    // Text scrolls 2 pixels per tick and re-enters from the right edge once past
                    // -528.
                    if (scrollOffset < -528) {
                        scrollOffset = screenWidth;
                    }
                    // This reuses the shared frameCount as the title timer: titleFrame cycles 0–2,
                    // one step every 56 ticks.
                    if (frameCount > 55) {
                        titleFrame++;
                        frameCount = 0;
                        if (titleFrame > 2) {
                            titleFrame = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            updateTimers();
            updateAnimations();
            // Each of counters[10] 1–4 selects sound 24–27, started only when it is not already
            // the current sound.
            if (counters[10] == 1 && currentSound != 24) {
                playSound(24);
            } else if (counters[10] == 2 && currentSound != 25) {
                playSound(25);
            } else if (counters[10] == 3 && currentSound != 26) {
                playSound(26);
            } else if (counters[10] == 4 && currentSound != 27) {
                // Sound 27 also pins stats[4] to 160, the same value a new game starts with.
                if (stats[4] != 160) {
                    stats[4] = 160;
                }
                playSound(27);
            }
            updateOverlays();
            if (state == 37 || state == 38 || state == 39) {
                // With no track marked as current, the comparison below treats any requested track
                // 0 or above as new.
                currentTrack = -1;
            }
            // Any Player state other than REALIZED or STARTED (UNREALIZED, PREFETCHED or CLOSED in
            // MMAPI) calls startMusic before the track checks.
            if (musicPlayer != null && musicPlayer.getState() != Player.REALIZED
                    && musicPlayer.getState() != Player.STARTED) {
                startMusic();
            } else if (musicEnabled) {
                if (currentTrack != requestedTrack) {
                    loadMusic(requestedTrack);
                    startMusic();
                } else if (currentTrack < 0) {
                    stopMusic();
                }
            } else if (!musicEnabled) {
                stopMusic();
            }
            // Passes the current sceneState each tick, so the canvas follows any reallocation.
            gameCanvas.setPalette(sceneState);
        }
    }
}
