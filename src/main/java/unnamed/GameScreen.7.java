package unnamed;

import game.BattleCanvas;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Screen state is spread over fixed slots of stats2; for example slot 10 holds the mode, slot 11
 * the sub-state and slot 0 the state saved by pushState.
 */
public final class GameScreen {
    public int score = 0;
    private int loadedState = 0;
    public int bombs = 0;
    private SmsSender smsSender;
    private String[] dialogLines = {"", "", "", "", "", ""};
    private String[] dialogLines2 = {"", ""};
    private String[] messages = {"", ""};
    private String caption;
    private Camera camera2;
    private Player activeSound;
    private int lastImageId;
    public boolean paused2;
    public int ammo;
    private ResourceLoader rng;
    private int dataIndex;
    public int level;
    private int[] damageTable;
    public int screenWidth;
    public int boxingState;
    public int buyCost;
    public int cameraX;
    public Enemy player;
    public int selectedStage;
    private int selectMode;
    private int pendingStage;
    private int previousStage;
    private boolean holding;
    public Vector enemies;
    private Vector events;
    private Vector missiles;
    private Monster activeProjectile;
    public Pacman[] enemies2;
    private Boss currentEnemy;
    private Vector effects;
    private Vector effects2;
    private int[] stats2;
    private Navigator camera;
    private short floorTop;
    private short floorRight;
    private short bottomY;
    public int[] stats;
    public short[] counters;
    private byte[] buyStack;
    private byte buyCount;
    private byte buyTotal;
    private byte[] animState;
    private boolean dirtyFlag;
    private DataInputStream dataIn;
    public int coins;
    private BattleCanvas gameCanvas;
    public int coinCount;
    private byte[] actionTable;
    private String[] poInfo;
    public int hitCount;
    private byte idleTimer;
    public int cameraX2;
    public int cameraY;
    public int fightStep;
    private byte countdown;
    private byte direction;
    private byte animStep;
    private byte eventDuration;
    private byte effectData;
    private byte[] eventTimers;
    private byte phase;
    private boolean alive;
    private int[][] slotStates;
    private byte[] aiActors;
    private byte[] aiCounts;
    private short[][] actRange;
    private byte[] actionDurations;
    public int battleState;
    private Vector drawList;
    private int drawCount;
    public boolean selectionDone;
    private int[] stageValues;
    private int[] stageKeys;
    public int chosenValue;
    private boolean hitSound;
    private byte rageTimer;
    private byte cutsceneStep;
    private byte cutsceneLength;
    private short[] currentSheet;
    private byte[] cutsceneData;
    private boolean cutsceneRunning;
    private int idleTarget;
    private byte[][] levelData;
    private byte[][] eValues;
    private RecordStore recordStore;

    private void onEvent(Sprite sprite) {
        switch (sprite.kind) {
            case 0: {
                if (sprite.facing2 == 24) {
                    stats2[12] = 2;
                } else if (sprite.facing2 == 23) {
                    stats2[13] = 2;
                } else if (sprite.facing2 == 2 && sprite.hitCount == 0) {
                    // This branch runs only on the first count of facing 2, so stage change or
                    // selection fires once per entry into that facing.
                    if (selectMode == 1) {
                        // The loop does not stop at a match, so with duplicate keys the last one
                        // wins; with no match chosenValue keeps its old value.
                        for (int i = 0; i < stageKeys.length; i++) {
                            if (stageKeys[i] == selectedStage) {
                                chosenValue = stageValues[i];
                            }
                        }
                        sprite.elapsed = 0;
                        selectionDone = true;
                    } else {
                        previousStage = player.stageIndex;
                        pendingStage = selectedStage;
                        changeStage(selectedStage, false);
                        sprite.elapsed = 0;
                    }
                } else if (sprite.facing2 != 2) {
                    if (sprite.facing2 == 0) {
                        if (isEncounterTurn()) {
                            player.health += stats[12];
                            if (player.health > player.maxHealth) {
                                player.health = player.maxHealth;
                            }
                        }
                    } else if (sprite.facing2 == 1) {
                        holding = false;
                    }
                }
                // Kind 0 sprites are cast to Enemy here, so every sprite of kind 0 must be an
                // Enemy.
                int type = ((Enemy) sprite).characterType;
                if (type == 1) {
                    if (sprite.facing2 == 21 && sprite.hitCount == 2) {
                        byte index = findTargetIndex(false);
                        // A negative index means no target was found; the return also skips the
                        // rest of this callback.
                        if (index < 0) {
                            return;
                        }
                        // jump behind the chosen enemy, facing it
                        sprite.x = ((Boss) enemies.elementAt(index)).x;
                        // Placing the sprite 30 pixels along the target's facing sign and then
                        // flipping its dir puts it on the target's far side, facing the target.
                        sprite.x += PathActor.DIRECTION_SIGN[((Boss) enemies.elementAt(index)).dir] * 30;
                        // Turning to face the target assumes dir is 0 or 1; (dir + 1) % 2 swaps
                        // them.
                        sprite.dir = (byte) ((((Boss) enemies.elementAt(index)).dir + 1) % 2);
                        sprite.y = ((Boss) enemies.elementAt(index)).y;
                    }
                } else if (type == 2) {
                    if (sprite.facing2 == 19 && sprite.hitCount == 1) {
                        activeProjectile = new Monster();
                        activeProjectile.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                        missiles.addElement(activeProjectile);
                    } else if (sprite.facing2 == 20 && sprite.hitCount == 1) {
                        // Stage 8 fires the same five configs 3 and 6 to 9 as other stages, each
                        // with speedLevel set to 7.
                        if (sprite.stageIndex == 8) {
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            activeProjectile.speedLevel = 7;
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(6, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            activeProjectile.speedLevel = 7;
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(7, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            activeProjectile.speedLevel = 7;
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(8, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            activeProjectile.speedLevel = 7;
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(9, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            activeProjectile.speedLevel = 7;
                            missiles.addElement(activeProjectile);
                        } else {
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(6, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(7, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(8, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            missiles.addElement(activeProjectile);
                            activeProjectile = new Monster();
                            activeProjectile.loadConfig(9, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 25,
                                    sprite.y - 3, sprite.dir, sprite.power, (byte) 0);
                            missiles.addElement(activeProjectile);
                        }
                    }
                } else if (type == 4) {
                    // hitSound latches so event 65 is queued once per run of facing 19 and is
                    // cleared as soon as the facing changes.
                    if (sprite.facing2 != 19) {
                        hitSound = false;
                    }
                    if (sprite.facing2 == 15 && sprite.hitCount == 1) {
                        activeProjectile = new Monster();
                        activeProjectile.loadConfig(2, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 50,
                                sprite.y, sprite.dir, sprite.power, (byte) 0);
                        missiles.addElement(activeProjectile);
                    } else if (sprite.facing2 == 19 && sprite.hitCount % 3 == 0) {
                        healPlayer(1);
                        if (!hitSound) {
                            queueEvent(65);
                            hitSound = true;
                        }
                    } else if (sprite.facing2 == 17 || sprite.facing2 == 18 || sprite.facing2 == 20) {
                        // steer with the held direction keys
                        if (isKeyHeld(0)) {
                            sprite.move(0, -4);
                        } else if (isKeyHeld(1)) {
                            sprite.move(0, 4);
                        }
                        // Up and down exclude each other, as do left and right, but one vertical
                        // and one horizontal key can move the sprite in the same call.
                        if (isKeyHeld(2)) {
                            sprite.move(-6, 0);
                        } else if (isKeyHeld(3)) {
                            sprite.move(6, 0);
                        }
                    }
                    // Mana is added only when stats2[16] is a multiple of 16, and it is clamped to
                    // maxMana.
                    if (stats2[16] % 16 == 0) {
                        player.mana += stats[22];
                        if (player.mana > player.maxMana) {
                            player.mana = player.maxMana;
                        }
                    }
                } else if (type == 5) {
                    if (sprite.facing2 == 14 && sprite.hitCount == 2) {
                        activeProjectile = new Monster();
                        activeProjectile.loadConfig(0, sprite.x, sprite.y, sprite.dir,
                                sprite.power, (byte) 0);
                        missiles.addElement(activeProjectile);
                    } else if (sprite.facing2 == 17 && sprite.hitCount == 24) {
                        setMode(4);
                        for (int i = 0; i < enemies.size(); i++) {
                            currentEnemy = (Boss) enemies.elementAt(i);
                            if (currentEnemy.active) {
                                currentEnemy.isStunned = true;
                                // Only active enemies are stunned, each with attackTimer 17 and
                                // spawnTime 60.
                                currentEnemy.attackTimer = 17;
                                currentEnemy.spawnTime = 60;
                            }
                        }
                    } else if (sprite.facing2 == 18 && sprite.hitCount == 2) {
                        for (int i = 0; i < enemies.size(); i++) {
                            currentEnemy = (Boss) enemies.elementAt(i);
                            if (currentEnemy.active) {
                                activeProjectile = new Monster();
                                // Config 1 spawns at each active enemy's position with power 0.
                                activeProjectile.loadConfig(1, currentEnemy.x,
                                        currentEnemy.y, currentEnemy.dir, 0, (byte) 0);
                                missiles.addElement(activeProjectile);
                            }
                        }
                    }
                } else if (type == 6) {
                    if (sprite.facing2 == 20) {
                        if (sprite.hitCount == 9) {
                            setMode(4);
                        }
                    } else if (sprite.facing2 == 22 && sprite.hitCount == 2) {
                        byte index = findTargetIndex(true);
                        if (index < 0) {
                            return;
                        }
                        sprite.x = ((Boss) enemies.elementAt(index)).x;
                        sprite.x += PathActor.DIRECTION_SIGN[((Boss) enemies.elementAt(index)).dir] * 30;
                        sprite.dir = (byte) ((((Boss) enemies.elementAt(index)).dir + 1) % 2);
                        sprite.y = ((Boss) enemies.elementAt(index)).y;
                    }
                }
                break;
            }
            case 9:
                if (sprite.facing2 == 12 && sprite.hitCount == 8) {
                    activeProjectile = new Monster();
                    activeProjectile.loadConfig(4, sprite.x + PathActor.DIRECTION_SIGN[sprite.dir] * 50,
                            sprite.y - 3, sprite.dir, sprite.power, (byte) 1);
                    missiles.addElement(activeProjectile);
                }
                break;
            case 23:
            case 24:
                if (sprite.facing2 == 14 && sprite.hitCount == 15) {
                    setMode(4);
                }
                break;
            case 25:
                if (sprite.facing2 == 14 && sprite.hitCount == 1) {
                    sprite.x = player.x;
                    sprite.y = player.y;
                }
                break;
            case 26:
                // rageTimer is set to 20 below, so each trigger spawns 20 projectiles, one on each
                // call where stats2[16] is a multiple of 3.
                if (rageTimer > 0 && stats2[16] % 3 == 0) {
                    activeProjectile = new Monster();
                    activeProjectile.loadConfig(5, rng.randomInRange(-camera.getX(), screenWidth),
                            rng.randomInRange(floorTop, bottomY - floorTop), sprite.dir,
                            sprite.power, (byte) 1);
                    missiles.addElement(activeProjectile);
                    rageTimer--;
                }
                if (sprite.facing2 == 13 && sprite.hitCount == 14) {
                    rageTimer = 20;
                }
                break;
            case 27:
                if (sprite.facing2 == 14 && sprite.frame == 75) {
                    sprite.x = player.x;
                    sprite.y = player.y;
                }
                break;
            default:
                break;
        }
    }

    // keeps the draw list sorted by y
    private void addDrawItem(PathActor actor) {
        drawCount = drawList.size();
        if (drawCount == 0) {
            drawList.addElement(actor);
            return;
        }
        // The fast path appends when the last item's y is not above the new one, so the loop below
        // always finds a slot before the end.
        if (((PathActor) drawList.elementAt(drawCount - 1)).y <= actor.y) {
            drawList.addElement(actor);
            return;
        }
        for (int i = 0; i < drawCount; i++) {
            // Inserting before the first item with an equal or larger y puts the new actor in
            // front of existing ones of the same y, unlike the append path: ys 10, 20, 30 plus a
            // new 20 gives it index 1.
            if (((PathActor) drawList.elementAt(i)).y >= actor.y) {
                drawList.insertElementAt(actor, i);
                break;
            }
        }
    }

    // releases the resource group selected by the code range
    private void dispatchCode(int code) {
        // Codes 200 to 204 fall through every branch and release nothing; only 205 walks the
        // monster list.
        if (code < 100) {
            gameCanvas.releaseImages(code, 0);
        } else if (code >= 100 && code < 200) {
            // The six tables are cleared at the same index before collecting garbage, so all of
            // them must be reloaded together for that index.
            int index = code - 100;
            GameData.collisionA[index] = null;
            GameData.collisionB[index] = null;
            GameData.tileLayerC[index] = null;
            GameData.tileLayerD[index] = null;
            GameData.tileLayerA[index] = null;
            GameData.tileLayerB[index] = null;
            BattleCanvas.collectGarbage();
        } else if (code >= 300 && code < 400) {
            gameCanvas.releaseImages(code - 300, 1);
        } else if (code >= 400 && code < 500) {
            gameCanvas.releaseImages(code - 400, 2);
        } else if (code == 205) {
            // GameData.monsterHp is read as pairs of id and image kind: kind 0 and 1 are released,
            // any other kind is skipped.
            for (int i = 0; i < GameData.monsterHp.length; i += 2) {
                if (GameData.monsterHp[i + 1] == 0) {
                    gameCanvas.releaseImages(GameData.monsterHp[i], 0);
                } else if (GameData.monsterHp[i + 1] == 1) {
                    gameCanvas.releaseImages(GameData.monsterHp[i], 1);
                }
            }
        }
    }

    // loads the resource group selected by the code range
    private void loadResource(int code) {
        if (code < 100) {
            gameCanvas.loadImageData(code, 0, 0);
        } else if (code >= 100 && code < 200) {
            rng.loadXml(code - 100);
        } else if (code >= 300 && code < 400) {
            gameCanvas.loadImages(code - 300);
        } else if (code >= 400 && code < 500) {
            gameCanvas.loadFace(code - 400);
        } else if (code == 200) {
            GameData.monsterExp = rng.loadShortArray("/data/oneal_act.data");
            GameData.monsterSpeed = rng.loadByteArray("/data/enemy_act.data");
            GameData.itemTypes = rng.loadByteArray("/data/enemy_ned.data");
            GameData.monsterData = rng.loadByteArray("/data/eff_act.data");
            GameData.objectLayer = rng.load("/data/res.data");
            GameData.monsterDefense = rng.loadByteMatrix("/data/enemy_syl.data");
            aiActors = rng.loadByteArray("/data/ai_actor.data");
            aiCounts = rng.loadByteArray("/data/ai_count.data");
            actRange = rng.load("/data/act_range.data");
            actionDurations = rng.loadByteArray("/data/be_act.data");
            GameData.dataStrings8 = rng.loadTextLines("/data/WeaponStr.utf");
        } else if (code == 201) {
            GameData.itemValues = rng.loadShortArray("/data/we_value.data");
            GameData.dataStrings3 = rng.loadTextLines("/data/tips.utf");
            GameData.dataByteGrid2 = rng.loadByteMatrix("/data/EnemyList.data");
            eValues = rng.loadByteMatrix("/data/eValue.data");
            GameData.npcTypes = rng.loadByteArray("/data/npc_act.data");
            GameData.dataStrings2 = rng.loadTextLines("/data/MissStr.utf");
            GameData.dataStrings1 = rng.loadTextLines("/data/MissName.utf");
            GameData.dataShort8 = rng.loadShortArray("/data/TollInfo.data");
            GameData.dataStrings9 = rng.loadTextLines("/data/EventStr.utf");
        } else if (code == 202) {
            GameData.itemCategory = rng.loadByteArray("/data/we_info.data");
            GameData.shopTypes = rng.loadByteMatrix("/data/we_act.data");
            GameData.skillTypes = rng.loadByteMatrix("/data/we_resp.data");
            GameData.dataBytes4 = rng.loadByteArray("/data/oneal_resp.data");
            GameData.dataByteGrid1 = rng.loadByteMatrix("/data/we_band.data");
            GameData.dataShort6 = rng.loadShortArray("/data/MissInfo.data");
            GameData.dataStrings10 = rng.loadTextLines("/data/SkillContent.utf");
            GameData.dataShort7 = rng.loadShortArray("/data/PoInfo.data");
            GameData.dataStrings6 = rng.loadTextLines("/data/PoStr.utf");
            GameData.dataBytes7 = rng.loadByteArray("/data/boxingInfo.data");
            GameData.dataStrings11 = rng.loadTextLines("/data/boxingStr.utf");
            GameData.dataShort9 = rng.loadShortArray("/data/boxingAward.data");
        } else if (code == 203) {
            try {
                recordStore = RecordStore.openRecordStore("Master_1_Mod", true);
                // An empty store sets dirtyFlag and index 0. Otherwise record 1 (record ids start
                // at 1) is read, and dataIndex becomes 1 only when the stored flag is false; when
                // it is true dataIndex keeps its value.
                if (recordStore.getNumRecords() <= 0) {
                    dataIndex = 0;
                    dirtyFlag = true;
                } else {
                    openReader(recordStore.getRecord(1));
                    dirtyFlag = dataIn.readBoolean();
                    if (!dirtyFlag) {
                        dataIndex = 1;
                    }
                    closeReader();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 204) {
            // The level file name uses counters[2], so counters[2] = 3 loads /data/lv3.data.
            levelData = rng.loadByteMatrix("/data/lv" + counters[2] + ".data");
            rng.loadMap(stats2[5]);
            rng.loadMapInfo(stats2[5]);
        } else if (code == 205) {
            // Same pairs as the release side: kind 0 loads raw image data, kind 1 loads images,
            // anything else loads nothing but can still set lastImageId.
            for (int i = 0; i < GameData.monsterHp.length; i += 2) {
                if (GameData.monsterHp[i + 1] == 0) {
                    gameCanvas.loadImageData(GameData.monsterHp[i], 0, 0);
                } else if (GameData.monsterHp[i + 1] == 1) {
                    gameCanvas.loadImages(GameData.monsterHp[i]);
                }
                // lastImageId ends as the id of the last pair with a positive id; ids of zero or
                // below leave it unchanged.
                if (GameData.monsterHp[i] > 0) {
                    lastImageId = GameData.monsterHp[i];
                }
            }
        }
    }

    // runs one release/load step per call; sets up the stage once all steps are done
    private void advanceLoad() {
        stats2[17]++;
        // Each load plan row is picked by cameraX2 * 5 + cameraY, so cameraY must stay in 0..4;
        // for example cameraX2 = 2, cameraY = 3 reads row 13.
        short[] steps = GameData.dataShortGrid9[cameraX2 * 5 + cameraY];
        // The total step count is release steps (currentSheet) plus load steps, kept in a byte, so
        // the two lengths together must stay under 128 or the count wraps.
        cutsceneLength = (byte) currentSheet.length;
        cutsceneLength += steps.length;
        if (cutsceneStep < cutsceneLength) {
            // The first currentSheet.length calls release the previous stage's resources and only
            // the later ones load the new row, so memory is freed before the new data comes in.
            if (cutsceneStep < currentSheet.length) {
                dispatchCode(currentSheet[cutsceneStep]);
            } else {
                loadResource(steps[cutsceneStep - currentSheet.length]);
            }
            cutsceneStep++;
        } else {
            resetLevel();
            stats2[0] = 0;
            currentSheet = null;
            // The row just loaded becomes the release list for the next transition, so each
            // stage's resources are released exactly by the codes that loaded them.
            currentSheet = steps;
            cutsceneStep = 0;
            stats2[27] = 1;
            for (int i = 0; i < enemies2.length; i++) {
                enemies2[i] = new Pacman();
            }
            // Spawn entries are 4 shorts each; a row length that is not a multiple of 4 would read
            // past its end at i + 3.
            for (int i = 0; i < GameData.dataShortGrid8[cameraX2 * 5 + cameraY].length; i += 4) {
                addSprite(GameData.dataShortGrid8[cameraX2 * 5 + cameraY][i],
                        GameData.dataShortGrid8[cameraX2 * 5 + cameraY][i + 1],
                        GameData.dataShortGrid8[cameraX2 * 5 + cameraY][i + 2], 1,
                        GameData.dataShortGrid8[cameraX2 * 5 + cameraY][i + 3]);
            }
            fightStep = 24;
            player.x = 230;
            player.y = 270;
            player.dir = 0;
            player.lastFacing = 0;
            camera.resetPosition();
            player.elapsed = 0;
            hitCount = 0;
            battleState = 0;
            enterState(34, 0);
        }
    }

    private void changeStage(int stage, boolean immediate) {
        events.removeAllElements();
        // Removing shifts later missiles down, so i is stepped back to check the element that
        // moved into slot i.
        for (int i = 0; i < missiles.size(); i++) {
            Monster monster = (Monster) missiles.elementAt(i);
            if (monster.direction == 0) {
                missiles.removeElementAt(i);
                i--;
            }
        }
        cutsceneData = new byte[7];
        // GameData.itemCategory holds 7 bytes per stage; bytes 1, 3 and 5 name image groups that
        // are used only when above zero.
        System.arraycopy(GameData.itemCategory, player.stageIndex * 7, cutsceneData, 0, cutsceneData.length);
        if (cutsceneData[1] > 0) {
            // The old stage's groups are released while player.stageIndex still points at it,
            // before the new stage index is written.
            gameCanvas.releaseImages(cutsceneData[1], 0);
        }
        if (cutsceneData[3] > 0) {
            gameCanvas.releaseImages(cutsceneData[3], 0);
        }
        if (cutsceneData[5] > 0) {
            gameCanvas.releaseImages(cutsceneData[5], 0);
        }
        player.stageIndex = stage;
        gameCanvas.createFrameImage(player.stageIndex);
        cutsceneData = new byte[7];
        System.arraycopy(GameData.itemCategory, stage * 7, cutsceneData, 0, cutsceneData.length);
        // Without immediate, nothing is loaded here; the stage is marked as a running 4-step
        // cutscene for later steps to finish.
        if (immediate) {
            if (cutsceneData[1] > 0) {
                gameCanvas.loadSpriteDataInto(cutsceneData[2], cutsceneData[1]);
            }
            if (cutsceneData[3] > 0) {
                gameCanvas.loadSpriteData(cutsceneData[3], cutsceneData[4]);
            }
            if (cutsceneData[5] > 0) {
                gameCanvas.loadSpriteDataInto(cutsceneData[5], cutsceneData[5]);
            }
            player.setSegment(cutsceneData[0]);
            player.setState(0);
            player.setLevel(0);
        } else {
            cutsceneRunning = true;
            cutsceneStep = 0;
            cutsceneLength = 4;
        }
    }

    private void setSubState(int state) {
        stats2[11] = state;
    }

    private void setMode(int mode) {
        stats2[10] = mode;
    }

    // takes the first free slot
    private void allocTimer(int tickType, int durationTicks) {
        for (int i = 0; i < slotStates.length; i++) {
            // A slot whose first entry is -1 is free; when no slot is free the request is dropped
            // without notice.
            if (slotStates[i][0] == -1) {
                slotStates[i][0] = tickType;
                slotStates[i][1] = 0;
                return;
            }
        }
    }

    private void freeTimer(int i) {
        // Marking the slot -1 makes it available again to allocTimer.
        slotStates[i][0] = -1;
    }

    private void pushState(int state) {
        // Only one previous state is kept in idleTarget, so a second push loses the first.
        idleTarget = stats2[0];
        stats2[0] = state;
    }
}
