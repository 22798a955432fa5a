package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import game.BattleCanvas;
import game.GameMIDlet;

public final class GameScreen {
    // Action ids and the far spark column, used by updateCombat.
    private static final int ACTION_ATTACK = 7;
    private static final byte ACTION_STATUS_ATTACK = 23;
    private static final byte ACTION_FLY_ATTACK = 24;
    private static final byte ACTION_FLY_DIVE = 25;
    private static final byte RANGE_ATTACK_FAR = 2;

    public boolean quitPrompt = false;

    private int helpPage = 0;

    public int tickCount = 0;
    private int promoIndex = 0;
    public int promoTextX = 0;

    private Camera smsSettings;
    private String[] smsTextParts = {"", "", "", "", "", ""};
    private String[] extraSmsLabels = {"", ""};
    private String[] smsLabels = {"", ""};

    private String smsCode = "096";
    private SmsSender smsSender;
    private Player musicPlayer;

    private int requestedTrack = -1;
    private int currentTrack = -1;
    public boolean musicOn = true;
    public int volumeLevel = 2;
    private VolumeControl volumeControl;
    private int lastKey = 0;
    private ResourceLoader rng;
    private int mainMenuIndex = 0;
    private int characterMenuIndex = 0;
    public int screenState = 0;
    private int[] returnStates = new int[40];
    public int displayWidth;
    public int displayHeight;
    public int displayCenterX;
    public int displayCenterY;

    private boolean keyDown = false;
    private boolean keyPending = true;
    public Enemy player;
    public int touchedWeapon = 0;

    private int touchedForSale = 0;
    private int pickedWeapon = 0;
    private int droppedWeapon = 0;
    private int touchedItemIndex = 0;
    private boolean counterWindow = false;
    public Vector enemies;
    private Vector sparks;
    private Vector missiles;
    private Monster entity;
    public Pacman[] npcs;
    private int pacmanCount = 6;
    public int nearNpc;
    private Boss scannedEnemy;
    private Vector groundItems;
    private Vector bagItems;
    private PathMover groundItem;
    private PathMover lastTouchedItem;
    public Counter currentQuest;
    private int[] sceneState;
    private Navigator camera;

    private short roomWidth = 0;
    private short roomHeight = 0;
    private short floorTop = 0;
    private short floorLeft = 0;
    private short floorRight = 0;
    private short bottomY = 0;

    public int[] stats;
    public byte[] learnedSkills;
    private int[] finishedQuestBits;
    private int achievementBits;
    public short[] counters;
    public short[] weaponRecords;

    private byte rewardLabelLifetime = 9;
    private byte[] rewardLabelIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private byte[] rewardLabelAges = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private short[] rewardLabelAmounts =   {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte currentEvent = -1;
    private byte eventHold = 0;
    private byte eventStep = 0;
    private byte eventDuration = 20;

    private byte[] eventQueue = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private boolean noSavedGame = true;

    private InputStream inputStream = null;
    private ByteArrayInputStream byteIn = null;
    private DataInputStream dataIn = null;
    private ByteArrayOutputStream byteOut = null;
    private DataOutputStream dataOut = null;

    public int lastHitEnemy;
    public int targetIndex;
    private BattleCanvas gameCanvas;
    public byte smsStatus = 0;
    public byte[] counters2 = null;
    private int purchasePage = -1;
    private int purchaseReturnPage = -1;
    public int offerIndex = -1;
    private boolean leaveOnBack = false;

    private byte[] thresholds = {1, 1, 1, 1, 1};
    private byte[] offerPrices = {2, 2, 2, 2, 2};

    private String[] codeA =   {"01", "03", "06", "15", "02"};
    private String[] codeB =   {"01", "02", "03", "04", "05"};
    private int smsMode = -1;
    private String[][] smsRows;
    private String[] offerNumbers = new String[5];
    private String[] offerTexts = new String[5];

    private boolean menuDirty = true;

    public int heldKeys = 0;
    private byte introTimer = 0;
    private byte signupStep = 0;
    private byte[] signupChoices = {0, 0, 0, 0, 0, 0};

    public int arenaLevel = 0;
    public int arenaOpponent = 0;
    public int arenaWave = 0;
    public int fightCountdown = 0;
    public int opponentScroll = 0;

    private int returnWeapon = 0;
    private int returnHp = 0;
    private int returnStamina = 0;
    private int reputationArea = 0;
    private int taskCursor;
    private int taskScroll;

    private byte pauseMenuIndex = 0;
    private byte achievementCursor;
    private byte achievementScroll;
    private byte optionB;
    private byte reputationCursor;
    private byte bagColumn;
    private byte bagRow;
    private byte bagScroll;
    private byte listLength;
    private byte buyIndex;
    private byte shopScroll;
    private byte buyTotal;
    private byte quantityMode;
    private byte buyQuantity;
    private byte[] shopItemIds;
    private int maxQuantity = 0;
    private byte weaponPage = 1;
    private byte weaponCursor = 0;
    private byte weaponScroll = 0;

    private byte visibleRows = 4;
    private byte branchIndex = 0;
    private byte skillTarget = 0;
    private byte skillRecordLength = 15;
    private short[] skillData;
    private byte skillPhase = 0;

    public byte learnTimer = 0;
    public boolean motorcyclePrompt = false;
    public int slotHintShown = 0;
    private byte bagStep = 0;
    private byte achievementPopup = -1;
    private int event61Allowed = 0;
    private int event61Deferred = 0;

    public boolean cheatMode = false;
    private int cooldown = 0;
    private byte cheatIndex = 0;
    private int commandIndex = 0;
    private boolean conditionMet;
    private int[][] triggerQueue;
    private byte[] aiActors;
    private byte[] aiCounts;
    private short[][] actRange;
    private byte[] hitReactions;
    public int arenaState = 0;
    private int levelBonusPending = 0;
    private boolean hitLanded = false;
    private byte[][] sparkIds;
    private byte attackSide;
    private byte randomOffset;
    private Vector drawList;
    private int drawCount = 0;
    private int spawnCount = 0;
    private boolean pendingStop = false;
    private int hitStopDelay;

    public boolean slotUnlockable = false;
    public boolean weaponPrompt = false;
    private int[] saleWeaponPrices =   {4000, 8000, 10000, 12000, 15000, 20000};
    private int[] saleWeaponIds = {23, 2, 19, 25, 15, 27};
    public int buyCost = 0;
    public int invincibleTicks = 0;

    private boolean reviveOffer = true;
    private boolean event65Queued = false;
    private byte rainCount = 0;
    private byte loadStep = 0;
    private byte loadStepCount = 100;
    private short[] loadedResources;
    private byte loadingTip;
    public short splashTicks = 0;
    private byte rageTimer = 0;
    private byte[] weaponImageGroups = new byte[6];
    private boolean weaponSwapRunning = false;
    private int savedSceneMode;
    private PathActor storyActor;
    private int storyPage = 0;
    public int storyRevealed = 0;
    private byte[][] spawnLevels;
    private byte[][] enemyValues = null;
    private RecordStore recordStore;
    private byte[] healPotionSlots = {-1, -1, -1};
    private byte[] manaPotionSlots = {-1, -1};

    public int selectionIndex = 0;
    private int toggleState = 0;

    public GameScreen(BattleCanvas battleCanvas, ResourceLoader resourceLoader, GameMIDlet gameMIDlet) {
        String[] emptyPair = {"", ""};
        boolean[] flags = {false, false, false};
        sparkIds = new byte[][]{{0, 0, 3}, {1, 2, 3}};
        drawList = new Vector();
        byte[] stepX = {0, 0, 4, -4};
        byte[] stepY = {4, -4, 0, 0};

        this.rng = resourceLoader;
        this.gameCanvas = battleCanvas;

        GameData.animationSteps = new short[34][];
        GameData.actionStepStarts = new short[34][];
        GameData.attackBoxes = new byte[34][];
        GameData.hurtBoxes = new byte[34][];
        GameData.frameParts = new short[34][];
        GameData.framePartStarts = new short[34][];

        this.sceneState = new int[32];
        this.gameCanvas.setSceneState(this.sceneState);

        this.stats = new int[37];
        this.counters = new short[24];
        this.finishedQuestBits = new int[2];
        this.learnedSkills = new byte[62];
        this.weaponRecords = new short[112];
        this.triggerQueue = new int[10][2];
        this.rng.loadXml(0);

        this.enemies = new Vector();
        this.sparks = new Vector();
        this.missiles = new Vector();
        this.groundItems = new Vector();
        this.npcs = new Pacman[this.pacmanCount];
        this.bagItems = new Vector();

        // screen size and its centre
        this.displayWidth = 320;
        this.displayHeight = 240;
        // Halving by shift gives the centre: 320 >> 1 = 160 and 240 >> 1 = 120.
        this.displayCenterX = this.displayWidth >> 1;
        this.displayCenterY = this.displayHeight >> 1;

        // skipped when the SMS classes are missing
        smsSetup: {
            try {
                this.smsSender = new SmsSender(this);
                this.smsSender.setPrefix("sms://");
            } catch (ClassNotFoundException e) {
                // Leaving the block here also skips the allocation below, so counters2 keeps its
                // null default when SmsSender cannot be created.
                break smsSetup;
            }
            // Seventeen zero bytes are the default that loadSms receives; its return value
            // replaces the array.
            this.counters2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            this.counters2 = this.loadSms(this.counters2);
        }

        this.camera = new Navigator();
        this.smsSettings = new Camera(gameMIDlet);
        // initStrings has to run before initLabels, because initLabels reads smsMode and
        // smsRows, which are set there.
        initStrings();
        initLabels();
    }

    private void initStrings() {
        smsTextParts[0] = Camera.getTitle();
        smsTextParts[1] = Camera.getSubtitle();
        smsTextParts[2] = Camera.getFooter();
        smsTextParts[3] = Camera.getLabel();
        smsTextParts[4] = Camera.getHint();

        extraSmsLabels = Camera.getLabels(1);
        smsLabels = Camera.getLabels(2);
        smsMode = Camera.getMode();
        // Mode 0 never fills smsRows, so initLabels must not use the mode-1 path in this case.
        if (smsMode == 0) {
            Camera.loadDefaults();
            return;
        }
        if (smsMode == 1) {
            Camera.loadDefaults();
            this.smsRows = new String[Camera.getCount()][];
            for (int i = 0; i < Camera.getCount(); ++i) {
                this.smsRows[i] = this.smsSettings.getRow(i + 1, 58);
            }
        }
    }

    private void initLabels() {
        if (smsMode == 0) {
            for (int i = 0; i < 5; i++) {
                if (i == 5) {
                    offerNumbers[i] = extraSmsLabels[1];
                    offerTexts[i] = extraSmsLabels[0] + " 58 " + smsCode + " Z600 " + smsTextParts[0] + " " + smsTextParts[1] + " " + smsTextParts[2] + " " + smsTextParts[3] + " " + smsTextParts[4] + " " + codeA[i] + " " + codeB[i] + " Z600";
                } else {
                    offerNumbers[i] = smsLabels[1];
                    offerTexts[i] = smsLabels[0] + " 58 " + smsCode + " Z600 " + smsTextParts[0] + " " + smsTextParts[1] + " " + smsTextParts[2] + " " + smsTextParts[3] + " " + smsTextParts[4] + " " + codeA[i] + " " + codeB[i] + " Z600";
                }
            }
            return;
        }
        if (smsMode == 1) {
            for (int i = 0; i < 5; i++) {
                // Rows are taken in the order 0, 2, 3, 4, 1, so smsRows needs at least five rows,
                // each with two entries.
                String[] smsTexts = new String[] { this.smsRows[0][0], this.smsRows[2][0], this.smsRows[3][0], this.smsRows[4][0], this.smsRows[1][0] };
                String[] smsNumbers = new String[] { this.smsRows[0][1], this.smsRows[2][1], this.smsRows[3][1], this.smsRows[4][1], this.smsRows[1][1] };

                offerNumbers[i] = smsNumbers[i];
                offerTexts[i] = smsTexts[i];
            }
        }
    }

    private void initSkills() {
        // A fresh array means the skill bonuses below are added to these base values only, not to
        // totals from an earlier run.
        this.stats = new int[37];

        this.stats[0] = 200;
        this.stats[1] = 30;
        this.stats[3] = 50;
        this.stats[5] = 10;
        this.stats[2] = 20;
        this.stats[4] = 0;
        this.sceneState[2] = 14;
        this.sceneState[5] = 14;
        this.sceneState[3] = 1;
        this.counters[2] = 5;
        this.counters[8] = 0;
        this.counters[1] = 7;
        this.counters[9] = 0;

        // counters[1] was just set to 7, so files skill0 to skill6 are read.
        for (int i = 0; i < this.counters[1]; ++i) {
            this.skillData = this.rng.loadShortArray("/data/skill" + i + ".data");
            // Each record is skillRecordLength (15) shorts long. Slot 0 is a learnedSkills index, slot 6 is a
            // stats index and slot 7 is the amount added to that stat.
            for (int j = 0; j < this.skillData.length; j += this.skillRecordLength) {
                this.learnedSkills[this.skillData[j]] = 1;
                this.stats[this.skillData[j + 6]] += this.skillData[j + 7];
            }
        }

        // This must come after the stats are built, because the player reads them here.
        this.player.loadStats(this.stats, this.weaponRecords);
        this.player.restart();
        this.achievementBits = 0;
    }

    private void resetLevel() {
        for (int i = 0; i < triggerQueue.length; ++i) {
            triggerQueue[i][0] = -1;
        }
        lastHitEnemy = -1;
        targetIndex = -1;
        groundItems.removeAllElements();

        // sceneState[3] selects the current room. Entries 2 to 7 of its row give the room size and the
        // floor edges.
        roomWidth = GameData.roomBounds[sceneState[3]][2];
        roomHeight = GameData.roomBounds[sceneState[3]][3];
        floorLeft = GameData.roomBounds[sceneState[3]][4];
        floorRight = GameData.roomBounds[sceneState[3]][5];
        floorTop = GameData.roomBounds[sceneState[3]][6];
        bottomY = GameData.roomBounds[sceneState[3]][7];

        sceneState[1] = 3;
        sceneState[18] = 1;
        // The view is the 320 x 240 screen, and roomWidth and roomHeight bound the scrolling.
        camera.setBounds(0, 0, displayWidth, displayHeight, roomWidth, roomHeight);
        camera.setTarget(player);
        camera.resetPosition();
        enemies.removeAllElements();
        groundItems.removeAllElements();
        // All slots are replaced before the spawn list is read, so nothing left over from the
        // previous room takes a slot.
        for (int i = 0; i < npcs.length; ++i) {
            npcs[i] = new Pacman();
        }

        counters[12] = 1;

        for (int i = 0; i < eventQueue.length; ++i) {
            eventQueue[i] = -1;
        }
        currentEvent = -1;

        for (int i = 0; i < rewardLabelIds.length; ++i) {
            rewardLabelIds[i] = -1;
        }

        // NPC entries of the current room, 7 values each
        for (int i = 0; i < GameData.roomNpcs[sceneState[3]].length; i += 7) {
            // Only the first five of the seven values in an entry are used.
            spawnNpc(GameData.roomNpcs[sceneState[3]][i],
                    GameData.roomNpcs[sceneState[3]][i + 1],
                    GameData.roomNpcs[sceneState[3]][i + 2],
                    GameData.roomNpcs[sceneState[3]][i + 3], GameData.roomNpcs[sceneState[3]][i + 4]);
            // On the first reset menuDirty is still true, so no save happens. Every later reset
            // saves for each entry whose fourth value is 1.
            if (GameData.roomNpcs[sceneState[3]][i + 3] == 1 && !menuDirty) {
                saveGame();
            }
        }
        menuDirty = false;
        queueTrigger(0, 0);
        player.onScreen = true;

        // This respawns the motorcycle only when the player is back in its map and room
        // (counters[16], counters[17]) and places it at position (counters[18], counters[19]).
        if (counters2[1] == 1 && counters[2] > 0 && player.formId != 7 && sceneState[2] == counters[16] && sceneState[3] == counters[17]) {
            spawnNpc(0, counters[18], counters[19], 2, 0);
        }
        if (player != null) {
            player.deathLocked = false;
            player.specialMoveActive = false;
            player.weaponSkillActive = false;
        }
    }

    // places the NPC in the first free slot
    private void spawnNpc(int kind, int x, int y, int npcRole, int npcNameIndex) {
        // When all slots are active the spawn is dropped without notice.
        for (int j = 0; j < npcs.length; j++) {
            if (!npcs[j].active) {
                npcs[j].placeAt(kind, x, y, npcRole);
                npcs[j].labelIndex = npcNameIndex;
                return;
            }
        }
    }

    public final void onKeyPressed(int key) {
        // Held keys are tracked as one bit per key, and only when screenState is 5 or 34 and
        // sceneState[0] is 0. In any other state the mask is cleared. A key code must stay below 31 to
        // get its own bit.
        if ((screenState == 5 || screenState == 34) && sceneState[0] == 0) {
            heldKeys += 1 << key;
        } else {
            heldKeys = 0;
        }

        lastKey = key;
        keyDown = true;
        keyPending = true;

        // key sequence that switches cheatMode on
        int[] sequence = {
                14, 10, 11, 8, 4, 11, 13, 14
        };

        // While cheatMode is set, key 8 only clears it, and the sequence position does not
        // change.
        if (cheatMode && key == 8) {
            cheatMode = false;
            return;
        }

        // A matching key advances the position and returns. Finishing the sequence sets
        // cheatMode, then falls through to restart at the first key.
        if (key == sequence[cheatIndex]) {
            cheatIndex++;
            if (cheatIndex >= sequence.length) {
                cheatMode = true;
            } else {
                return;
            }
        }
        // A mismatch restarts from the first key without testing the wrong key against it, so a
        // repeated first key (14, 14) does not count as a start.
        cheatIndex = 0;
    }

    public final void onKeyReleased(int key) {
        keyDown = false;
        keyPending = false;
        // This mirrors the condition in onKeyPressed. Outside the tracked state the mask is
        // cleared.
        if (!(screenState == 5 || screenState == 34) || sceneState[0] != 0) {
            heldKeys = 0;
        } else if ((heldKeys & 1 << key) == 1 << key) {
            heldKeys -= 1 << key;
        }

        // lastKey is cleared only when the released key is the latest key pressed. An
        // earlier key released later leaves it as it is.
        if (lastKey == key) {
            lastKey = -1;
        }
    }

    private boolean isKeyHeld(int key) {
        // This is true only while the key's bit is in the mask, which happens only in the tracked
        // state described in onKeyPressed.
        if ((heldKeys & 1 << key) == 1 << key) {
            return true;
        }
        return false;
    }


    // Handles the pending key press for the current screen state, then advances the frame.
    public final void updateFrame() {
        if (keyDown) {
            // keyPending marks a key waiting to be handled. It is cleared before dispatch, so each
            // press is acted on at most once per call.
            if (keyPending) {
                keyPending = false;
                // While eventHold is positive, every key is swallowed except 12, which ends the
                // timeout at once and sets eventStep to eventDuration.
                if (eventHold > 0) {
                    if (lastKey == 12) {
                        eventHold = 0;
                        eventStep = eventDuration;
                    }
                } else if (achievementPopup >= 0) {
                    if (lastKey == 12) {
                        achievementPopup = -1;
                    }
                } else {
                    // The key is copied so state 17 can turn it into -1 without touching
                    // lastKey; state 14 still receives lastKey itself.
                    int key = lastKey;
                    // screenState is the current screen state. Back keys in most states go to
                    // returnStates[screenState] with recordReturn -1.
                    switch (screenState) {
                        case 5:
                            if (sceneState[0] == 0) {
                                handleCommandKey();
                                break;
                            }
                            if (sceneState[0] == 3 && key == 4) {
                                // sceneState[22] selects the dialog, sceneState[23] is the current line
                                // and sceneState[24] is the position within it. Key 4 advances the
                                // position; reaching the line's length moves to the next line, and
                                // after the last line both reset and sceneState[0] returns to
                                // savedSceneMode.
                                int lineCount = GameData.dialogSpeakers[sceneState[22]].length / 3;
                                if (sceneState[23] < lineCount) {
                                    int length = GameData.npcDialogs[sceneState[22]][sceneState[23]].length;
                                    if (sceneState[24] < length) {
                                        sceneState[24]++;
                                    }
                                    // Clamp keeps the position from passing the line length if it
                                    // was already past it.
                                    if (sceneState[24] > length) {
                                        sceneState[24] = length;
                                    }
                                    if (sceneState[24] == length) {
                                        sceneState[24] = 0;
                                        sceneState[23]++;
                                    }
                                    if (sceneState[23] == lineCount) {
                                        sceneState[23] = 0;
                                        sceneState[0] = savedSceneMode;
                                    }
                                }
                            }
                            break;
                        case 6:
                            // Key 5 turns sound on at level 2 of 0 to 5, and key 6 turns it off;
                            // both continue to state 1.
                            if (key == 5) {
                                musicOn = true;
                                volumeLevel = 2;
                                requestedTrack = 0;
                                enterState(1, 0);
                                break;
                            }
                            if (key == 6) {
                                musicOn = false;
                                volumeLevel = 0;
                                requestedTrack = 0;
                                enterState(1, 0);
                            }
                            break;
                        case 7:
                            if (key == 4) {
                                introTimer = 40;
                            }
                            break;
                        case 8:
                            switch (key) {
                                case 0: // UP
                                case 2: // LEFT
                                    // Seven menu entries, 0 to 6, with wrap-around in both
                                    // directions.
                                    mainMenuIndex = mainMenuIndex == 0 ? 6 : mainMenuIndex - 1;
                                    break;
                                case 1: // DOWN
                                case 3: // RIGHT
                                    mainMenuIndex = mainMenuIndex == 6 ? 0 : mainMenuIndex + 1;
                                    break;
                                case 4:
                                case 5:
                                    // Push images are released before any menu entry is acted on.
                                    gameCanvas.releasePushImages();
                                    if (mainMenuIndex == 2) {
                                        gameCanvas.openQqUrl();
                                        break;
                                    }
                                    if (mainMenuIndex == 0) {
                                        player = new Enemy();
                                        // Without noSavedGame, a new game goes through confirmation
                                        // state 24, which sets the flag and saves it.
                                        if (!noSavedGame) {
                                            enterState(24, 0);
                                            break;
                                        }
                                        initSkills();
                                        enterState(2, 0);
                                        break;
                                    }
                                    if (mainMenuIndex == 1) {
                                        player = new Enemy();
                                        if (!noSavedGame) {
                                            loadGame();
                                            enterState(2, 0);
                                            break;
                                        }
                                        queueEvent(38);
                                        break;
                                    }
                                    if (mainMenuIndex == 3) {
                                        enterState(9, 0);
                                        break;
                                    }
                                    if (mainMenuIndex == 5) {
                                        enterState(11, 0);
                                        break;
                                    }
                                    if (mainMenuIndex == 4) {
                                        enterState(10, 0);
                                        break;
                                    }
                                    if (mainMenuIndex == 6) {
                                        stopMusic();
                                        musicOn = false;
                                        // Java's % keeps the sign of nextInt(), so the remainder
                                        // is -1, 0 or 1 and this yields 0, 1 or 2, the same range
                                        // that state 38 cycles promoIndex through.
                                        promoIndex = new Random().nextInt() % 2 + 1;
                                        enterState(39, 1);
                                    }
                                    break;
                                case 6:
                                    // Back from the menu opens state 38 at entry 0 with tickCount
                                    // reset and promoTextX set from displayWidth.
                                    stopMusic();
                                    musicOn = false;
                                    enterState(38, 1);
                                    promoTextX = displayWidth;
                                    promoIndex = 0;
                                    tickCount = 0;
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
                                    musicOn = volumeLevel != 0;
                                    if (!musicOn) {
                                        currentTrack = -1;
                                        stopMusic();
                                        break;
                                    }
                                    volumeControl.setLevel(volumeLevel * 20);
                                    break;
                                case 3: // RIGHT
                                    volumeLevel = volumeLevel == 5 ? 5 : volumeLevel + 1;
                                    // When sound is off, RIGHT only turns it back on; the control
                                    // level is set from the next press.
                                    if (!musicOn) {
                                        musicOn = true;
                                        break;
                                    }
                                    volumeControl.setLevel(volumeLevel * 20);
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            if (key == 2) {
                                // helpPage is clamped to 0 and 1 and reset to 0 on leaving.
                                helpPage = helpPage == 0 ? 0 : helpPage - 1;
                                break;
                            }
                            if (key == 3) {
                                helpPage = helpPage == 1 ? 1 : helpPage + 1;
                                break;
                            }
                            if (key != 6 && key != 7) {
                                break;
                            }
                            helpPage = 0;
                            enterState(returnStates[screenState], -1);
                            break;
                        case 11:
                            if (key != 6 && key != 7) {
                                break;
                            }
                            enterState(returnStates[screenState], -1);
                            break;
                        case 12:
                            if (key == 0) {
                                // Five actions, 0 to 4, with wrap-around.
                                characterMenuIndex = characterMenuIndex == 0 ? 4 : characterMenuIndex - 1;
                                break;
                            }
                            if (key == 1) {
                                characterMenuIndex = characterMenuIndex == 4 ? 0 : characterMenuIndex + 1;
                                break;
                            }
                            if (key != 4 && key != 5) {
                                if (key != 6 && key != 7) {
                                    // Keys 14 and 13 act only when cheatMode is set.
                                    if (key == 14) {
                                        if (cheatMode) {
                                            stats[4] += 1000;
                                        }
                                        break;
                                    }
                                    if (key == 13 && cheatMode) {
                                        stats[13] += 1000;
                                    }
                                    break;
                                }
                                enterState(returnStates[screenState], -1);
                                // counters[10] only advances from its expected previous value (2
                                // to 3, 3 to 4, 5 to 6), so each step and its startScript fires
                                // once. Choosing entry 4 in state 23 resets it to 0.
                                if (counters[10] == 5) {
                                    counters[10] = 6;
                                    startScript(7);
                                }
                                break;
                            }
                            if (characterMenuIndex == 3) {
                                enterState(13, 0);
                                if (counters[10] == 2) {
                                    counters[10] = 3;
                                }
                                break;
                            }
                            if (characterMenuIndex == 0) {
                                enterState(18, 0);
                                break;
                            }
                            if (characterMenuIndex == 1) {
                                enterState(19, 0);
                                break;
                            }
                            if (characterMenuIndex == 2) {
                                enterState(20, 0);
                                break;
                            }
                            if (characterMenuIndex == 4) {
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
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 14:
                            // lastKey equals key here, because only state 17 changes the
                            // key.
                            handleTalentTreeKey(lastKey);
                            break;
                        case 15:
                            switch (key) {
                                case 0: // UP
                                    weaponCursor = weaponCursor == 0 ? 0 : (byte) (weaponCursor - 1);
                                    // The cursor ranges from 0 up to and including
                                    // weaponClassRanges[0][weaponPage]. Moving up past the top of the window
                                    // scrolls it back one row, and reaching 0 resets the scroll.
                                    if (weaponCursor <= GameData.weaponClassRanges[0][weaponPage] - visibleRows) {
                                        weaponScroll--;
                                    }
                                    if (weaponCursor == 0) {
                                        weaponScroll = 0;
                                    }
                                    break;
                                case 1: // DOWN
                                    weaponCursor = weaponCursor == GameData.weaponClassRanges[0][weaponPage]
                                            ? GameData.weaponClassRanges[0][weaponPage] : (byte) (weaponCursor + 1);
                                    // DOWN keeps the cursor inside a window of visibleRows rows;
                                    // e.g. visibleRows 5 and weaponCursor 7 give weaponScroll 3, showing
                                    // rows 3 to 7.
                                    if (weaponCursor >= visibleRows) {
                                        weaponScroll = (byte) (weaponCursor - visibleRows + 1);
                                    }
                                    break;
                                case 2: // LEFT
                                    // Pages cycle through 1 to 6. Changing page resets both the
                                    // cursor and the scroll, because the entry count differs per
                                    // page.
                                    weaponPage = weaponPage == 1 ? 6 : (byte) (weaponPage - 1);
                                    weaponCursor = 0;
                                    weaponScroll = 0;
                                    break;
                                case 3: // RIGHT
                                    weaponPage = weaponPage == 6 ? 1 : (byte) (weaponPage + 1);
                                    weaponCursor = 0;
                                    weaponScroll = 0;
                                    break;
                                case 4:
                                case 5: {
                                    // weaponClassRanges[1][weaponPage] is the page's first entry.
                                    // weaponRecords holds four shorts per entry, so entry 3 starts
                                    // at weaponRecords[12], and only a first short of 1 lets the
                                    // weapon switch.
                                    int selectedWeapon = GameData.weaponClassRanges[1][weaponPage] + weaponCursor;
                                    if (weaponRecords[selectedWeapon << 2] == 1) {
                                        // Form 7 has bagStep reset before the weapon changes.
                                        if (player.formId == 7) {
                                            bagStep = 0;
                                        }
                                        // The weapon is switched first, and the values are then
                                        // loaded from stats and weaponRecords.
                                        changeWeapon(selectedWeapon, true);
                                        player.loadStats(stats, weaponRecords);
                                        queueEvent(0);
                                        break;
                                    }
                                    queueEvent(1);
                                    break;
                                }
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                case 14:
                                    if (cheatMode) {
                                        upgradeWeapon(GameData.weaponClassRanges[1][weaponPage] + weaponCursor, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 17:
                            // While eventQueue[0] is 8, every key becomes -1, so the shop ignores
                            // input.
                            if (eventQueue[0] == 8) {
                                key = -1;
                            }
                            switch (key) {
                                case 0: // UP
                                    if (quantityMode == 0) {
                                        buyIndex = buyIndex == 0 ? 0 : (byte) (buyIndex - 1);
                                        // shopScroll is a scroll offset that is never positive, over
                                        // a three-row window. E.g. with buyTotal 8, moving down to
                                        // buyIndex 5 brings shopScroll to -3, showing rows 3 to 5.
                                        if (buyIndex < buyTotal - 3 && shopScroll < 0 && buyIndex + shopScroll < 0) {
                                            shopScroll++;
                                        }
                                    }
                                    break;
                                case 1: // DOWN
                                    if (quantityMode == 0) {
                                        buyIndex = buyIndex == buyTotal - 1 ? (byte) (buyTotal - 1) : (byte) (buyIndex + 1);
                                        if (buyIndex > 2 && -shopScroll < buyTotal - 3 && buyIndex + shopScroll > 2) {
                                            shopScroll--;
                                        }
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (quantityMode == 0) {
                                        // shopItems holds shopRecordSize shorts per item. Field 2
                                        // names a stats slot that must reach the minimum in field
                                        // 3, and -1 means there is no requirement. Otherwise event
                                        // 6 is queued.
                                        if (GameData.shopItems[buyIndex * GameData.shopRecordSize + 2] != -1
                                                && stats[GameData.shopItems[buyIndex * GameData.shopRecordSize + 2]]
                                                < GameData.shopItems[buyIndex * GameData.shopRecordSize + 3]) {
                                            queueEvent(6);
                                            break;
                                        }
                                        // Too little money opens state 35 at page 2.
                                        // leaveOnBack makes closing that page leave state 35,
                                        // so it does not fall back to purchaseReturnPage.
                                        if (stats[13] < getItemPrice(buyIndex)) {
                                            enterState(35, 0);
                                            purchasePage = 2;
                                            leaveOnBack = true;
                                            break;
                                        }
                                        // A field 6 of 1 switches to quantity mode. maxQuantity
                                        // is the largest affordable count by integer division;
                                        // e.g. 1000 money at price 300 gives 3.
                                        if (GameData.shopItems[buyIndex * GameData.shopRecordSize + 6] == 1) {
                                            quantityMode = 1;
                                            maxQuantity = stats[13] / getItemPrice(buyIndex);
                                            buyQuantity = 1;
                                            break;
                                        }
                                        // An id divided by 100 equal to 1 means 100 to 199. Those
                                        // items are weapon entries numbered id - 100 and are handled
                                        // separately from bagItems.
                                        if (GameData.shopItems[buyIndex * GameData.shopRecordSize] / 100 == 1) {
                                            // Shift binds looser than minus, so this reads (id -
                                            // 100) << 2; e.g. id 103 checks weaponRecords[13],
                                            // entry 3 at four shorts per entry plus one, against
                                            // weaponStats[3 * statsPerWeapon + 5]. The purchase goes
                                            // through only while that count is below the cap;
                                            // otherwise event 68 is queued and nothing is charged.
                                            if (weaponRecords[(GameData.shopItems[buyIndex * GameData.shopRecordSize] - 100 << 2) + 1]
                                                    < GameData.weaponStats[(GameData.shopItems[buyIndex * GameData.shopRecordSize] - 100)
                                                    * GameData.statsPerWeapon + 5]) {
                                                stats[13] -= getItemPrice(buyIndex);
                                                upgradeWeapon(GameData.shopItems[buyIndex * GameData.shopRecordSize] - 100, 0);
                                                equipWeapon(GameData.shopItems[buyIndex * GameData.shopRecordSize] - 100);
                                                queueEvent(8);
                                                break;
                                            }
                                            queueEvent(68);
                                            break;
                                        }
                                        stats[13] -= getItemPrice(buyIndex);
                                        addToBag(1, GameData.shopItems[buyIndex * GameData.shopRecordSize]);
                                        // Ids 6 to 9 also count up stats[33] to stats[36].
                                        if (GameData.shopItems[buyIndex * GameData.shopRecordSize] >= 6
                                                && GameData.shopItems[buyIndex * GameData.shopRecordSize] <= 9) {
                                            stats[GameData.shopItems[buyIndex * GameData.shopRecordSize] + 27]++;
                                        }
                                        queueEvent(8);
                                        break;
                                    }
                                    if (quantityMode == 1) {
                                        // In quantity mode, the whole amount is charged at once as
                                        // price times the chosen count.
                                        stats[13] -= getItemPrice(buyIndex) * buyQuantity;
                                        if (shopItemIds[buyIndex] / 100 != 1) {
                                            addToBag(buyQuantity, shopItemIds[buyIndex]);
                                            queueEvent(8);
                                        }
                                        quantityMode = 0;
                                    }
                                    break;
                                case 6:
                                case 7:
                                    // Back in quantity mode only leaves quantity mode. It takes a
                                    // second back to leave the shop.
                                    if (quantityMode == 0) {
                                        enterState(returnStates[screenState], -1);
                                        break;
                                    }
                                    quantityMode = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 18:
                            switch (key) {
                                case 0: // UP
                                    bagRow = (byte) (bagRow != 0 ? bagRow - 1 : 0);
                                    if (bagRow < listLength - 2 && bagScroll < 0) {
                                        bagScroll++;
                                    }
                                    break;
                                case 1: // DOWN
                                    // The cursor may equal listLength, so rows run from 0 to
                                    // listLength inclusive.
                                    bagRow = (byte) (bagRow != listLength ? bagRow + 1 : (int) listLength);
                                    if (bagRow > 2 && -bagScroll < listLength - 2) {
                                        bagScroll--;
                                    }
                                    break;
                                case 2: // LEFT
                                    // bagColumn is the column, 0 to 2. LEFT from column 0 wraps
                                    // to column 2 of the previous row, and RIGHT from column 2
                                    // wraps to column 0 of the next row, moving the scroll with
                                    // the row.
                                    if (bagColumn == 0) {
                                        if (bagRow > 0) {
                                            bagColumn = 2;
                                        }
                                        if (bagRow > 1 && bagRow < listLength) {
                                            bagScroll++;
                                        }
                                        bagRow = (byte) (bagRow != 0 ? bagRow - 1 : 0);
                                        break;
                                    }
                                    bagColumn--;
                                    break;
                                case 3: // RIGHT
                                    if (bagColumn == 2) {
                                        if (bagRow < listLength) {
                                            bagColumn = 0;
                                        }
                                        bagRow = (byte) (bagRow != listLength ? bagRow + 1 : (int) listLength);
                                        if (bagRow > 1 && bagRow < listLength) {
                                            bagScroll--;
                                        }
                                        break;
                                    }
                                    bagColumn++;
                                    break;
                                case 4:
                                case 5:
                                    // Each row holds three items; e.g. row 2, column 1 uses
                                    // item 7.
                                    useBagItem(bagRow * 3 + bagColumn);
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 19:
                            switch (key) {
                                case 0: // UP
                                    // Four entries, 0 to 3, with wrap-around.
                                    reputationCursor = reputationCursor == 0 ? 3 : (byte) (reputationCursor - 1);
                                    break;
                                case 1: // DOWN
                                    reputationCursor = reputationCursor == 3 ? 0 : (byte) (reputationCursor + 1);
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                case 14:
                                    if (cheatMode) {
                                        // reputationCursor 0 to 3 maps to entries 29 to 32.
                                        raiseStat(29 + reputationCursor, 100);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20: {
                            byte rowCount;
                            // The cast to byte wraps above 127 rows, and a negative result is
                            // treated as zero rows. achievementRecords holds five shorts per row.
                            if ((rowCount = (byte) (GameData.achievementRecords.length / 5)) < 0) {
                                rowCount = 0;
                            }
                            switch (key) {
                                case 0: // UP
                                    if (optionB == 0) {
                                        achievementCursor = achievementCursor == 0 ? 0 : (byte) (achievementCursor - 1);
                                        if (achievementCursor < rowCount - 2 && achievementScroll < 0) {
                                            achievementScroll++;
                                        }
                                    }
                                    break;
                                case 1: // DOWN
                                    if (optionB == 0) {
                                        achievementCursor = achievementCursor == rowCount - 1 ? (byte) (rowCount - 1) : (byte) (achievementCursor + 1);
                                        if (achievementCursor > 1 && -achievementScroll < rowCount - 2) {
                                            achievementScroll--;
                                        }
                                    }
                                    break;
                                case 6:
                                case 7:
                                    if (optionB == 0) {
                                        enterState(returnStates[screenState], -1);
                                        break;
                                    }
                                    optionB = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 21:
                            if (key == 4 || key == 5) {
                                // Only one Counter can be active. Accepting a quest creates it,
                                // removes the quest from the NPC's queue and resets the cursor;
                                // while one exists, event 30 is queued instead.
                                byte questId = npcs[nearNpc].questQueue[taskCursor];
                                if (currentQuest == null) {
                                    currentQuest = new Counter();
                                    currentQuest.load(questId);
                                    queueEvent(29);
                                    npcs[nearNpc].dequeue((byte) taskCursor);
                                    taskCursor = 0;
                                    taskScroll = 0;
                                    enterState(returnStates[screenState], -1);
                                    // As on handing one in: a list left empty is left too.
                                    if (npcs[nearNpc].queueLength == 0) {
                                        enterState(returnStates[screenState], -1);
                                    }
                                    break;
                                }
                                queueEvent(30);
                                break;
                            }
                            if (key == 6 || key == 7) {
                                enterState(returnStates[screenState], -1);
                            }
                            break;
                        case 22:
                            switch (key) {
                                case 5:
                                    // Key 5 discards the active Counter and queues event 32; with
                                    // none active it does nothing.
                                    if (currentQuest != null) {
                                        currentQuest = null;
                                        queueEvent(32);
                                    }
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 23:
                            // quitPrompt is a yes/no prompt raised by entry 4 below. Key 5 confirms
                            // into state 4, key 6 cancels, and all other keys are ignored.
                            if (quitPrompt) {
                                if (key == 5) {
                                    enterState(4, 0);
                                    quitPrompt = false;
                                    break;
                                }
                                if (key == 6) {
                                    quitPrompt = false;
                                }
                                break;
                            }
                            switch (key) {
                                case 0:
                                case 2:
                                    // Entry 0 can be reached only when counters2[0] is 1;
                                    // otherwise the cursor wraps over entries 1 to 4.
                                    if (counters2[0] == 1) {
                                        pauseMenuIndex = pauseMenuIndex == 0 ? 4 : (byte) (pauseMenuIndex - 1);
                                        break;
                                    }
                                    pauseMenuIndex = pauseMenuIndex == 1 ? 4 : (byte) (pauseMenuIndex - 1);
                                    break;
                                case 1:
                                case 3:
                                    if (counters2[0] == 1) {
                                        pauseMenuIndex = pauseMenuIndex == 4 ? 0 : (byte) (pauseMenuIndex + 1);
                                        break;
                                    }
                                    pauseMenuIndex = pauseMenuIndex == 4 ? 1 : (byte) (pauseMenuIndex + 1);
                                    break;
                                case 4:
                                case 5:
                                    if (pauseMenuIndex == 0) {
                                        enterState(35, 0);
                                        // Entry 0 opens state 35 on page 7, the choice list.
                                        purchasePage = 7;
                                        break;
                                    }
                                    if (pauseMenuIndex == 1) {
                                        enterState(returnStates[screenState], -1);
                                        break;
                                    }
                                    if (pauseMenuIndex == 3) {
                                        enterState(10, 0);
                                        break;
                                    }
                                    if (pauseMenuIndex == 2) {
                                        enterState(9, 0);
                                        break;
                                    }
                                    if (pauseMenuIndex == 4) {
                                        quitPrompt = true;
                                        counters[10] = 0;
                                    }
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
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
                                    noSavedGame = true;
                                    saveFlags();
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 25:
                            // Key 12 must be pressed twice. The first press sets storyRevealed to 1; the
                            // second sets sceneState[1] and starts trigger 7000 + storyPage (e.g.
                            // 7003 for chapter 3) before leaving.
                            if (key == 12) {
                                if (storyRevealed == 0) {
                                    storyRevealed = 1;
                                    break;
                                }
                                if (storyRevealed == 1) {
                                    sceneState[1] = 2;
                                    queueTrigger(7000 + storyPage, 0);
                                    enterState(returnStates[screenState], -1);
                                }
                            }
                            break;
                        case 26:
                            switch (key) {
                                case 0: // UP
                                    taskCursor = taskCursor == 0 ? 0 : taskCursor - 1;
                                    if (taskCursor < npcs[nearNpc].queueLength - 2 && taskScroll < 0) {
                                        taskScroll++;
                                    }
                                    break;
                                case 1: // DOWN
                                    taskCursor = taskCursor == npcs[nearNpc].queueLength - 1
                                            ? npcs[nearNpc].queueLength - 1 : taskCursor + 1;
                                    if (taskCursor > 1 && -taskScroll < npcs[nearNpc].queueLength - 2) {
                                        taskScroll--;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    // With a Counter active, a quest whose state is 1 is refused
                                    // with event 31.
                                    if (currentQuest != null && getQuestState(npcs[nearNpc].questQueue[taskCursor]) == 1) {
                                        queueEvent(31);
                                        break;
                                    }
                                    // The active Counter completes only when its questIndex matches
                                    // the selected quest and its state is 2.
                                    if (currentQuest != null && currentQuest.questIndex == npcs[nearNpc].questQueue[taskCursor]
                                            && currentQuest.state == 2) {
                                        int typeIndex = currentQuest.questIndex;
                                        int word = 0;
                                        int bit;
                                        if (typeIndex >= 32) {
                                            bit = typeIndex;
                                        } else {
                                            bit = typeIndex - 32;
                                            word = 1;
                                        }
                                        finishedQuestBits[word] |= 1 << bit;
                                        if (currentQuest.mode == 0) {
                                            addFloatingLabel(currentQuest.threshold, currentQuest.targetId);
                                        }
                                        // taskRecords holds 21 shorts per quest. Field 11 is added
                                        // to stats[13], and field 12 to stats[4] raised by
                                        // stats[28] percent with integer division; e.g. base 50
                                        // with 20 percent gives 50 + 1000 / 100 = 60.
                                        short reward = GameData.taskRecords[currentQuest.questIndex * 21 + 11];
                                        stats[13] += reward;
                                        int experience = GameData.taskRecords[currentQuest.questIndex * 21 + 12]
                                                + GameData.taskRecords[currentQuest.questIndex * 21 + 12] * stats[28] / 100;
                                        stats[4] += experience;
                                        // Fields 13 and 14 give a stat and an amount, skipped when
                                        // field 14 is -1; field 15 gives a weapon, skipped when -1.
                                        if (GameData.taskRecords[currentQuest.questIndex * 21 + 14] != -1) {
                                            raiseStat(GameData.taskRecords[currentQuest.questIndex * 21 + 13],
                                                    GameData.taskRecords[currentQuest.questIndex * 21 + 14]);
                                        }
                                        if (GameData.taskRecords[currentQuest.questIndex * 21 + 15] != -1) {
                                            upgradeWeapon(GameData.taskRecords[currentQuest.questIndex * 21 + 15], 0);
                                        }
                                        queueEvent(37);
                                        // The Counter is cleared before the list is refreshed. If
                                        // the NPC has no quests left, the screen is left.
                                        currentQuest = null;
                                        refreshTaskList(nearNpc);
                                        if (npcs[nearNpc].queueLength == 0) {
                                            enterState(returnStates[screenState], -1);
                                        }
                                        taskCursor = 0;
                                        taskScroll = 0;
                                        // counters[15] counts completed quests.
                                        counters[15]++;
                                        break;
                                    }
                                    enterState(21, 1);
                                    break;
                                case 6:
                                case 7:
                                    taskCursor = 0;
                                    taskScroll = 0;
                                    enterState(returnStates[screenState], -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 27:
                            switch (key) {
                                case 4:
                                case 5:
                                    // The increase is clamped to reputationCap; e.g. with a cap of
                                    // 2000, a value of 1800 stops at 2000. At the cap, event 36 is
                                    // queued and nothing is charged.
                                    if (stats[29 + reputationArea] < GameData.reputationCap) {
                                        if (stats[13] < 5000) {
                                            enterState(35, 0);
                                            purchasePage = 2;
                                            leaveOnBack = true;
                                            break;
                                        }
                                        stats[13] -= 5000;
                                        stats[29 + reputationArea] += 500;
                                        if (stats[29 + reputationArea] > GameData.reputationCap) {
                                            stats[29 + reputationArea] = GameData.reputationCap;
                                        }
                                        queueEvent(35);
                                        break;
                                    }
                                    queueEvent(36);
                                    break;
                                case 6:
                                case 7:
                                    enterState(returnStates[screenState], -1);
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
                                    signupChoices[signupStep] = signupChoices[signupStep] == 0
                                            ? 0 : (byte) (signupChoices[signupStep] - 1);
                                    // opponentScroll scrolls step 5's list (values 0 to 4) and stays
                                    // between -2 and 0.
                                    if (signupStep == 5 && signupChoices[signupStep] + opponentScroll < 1 && opponentScroll < 0) {
                                        opponentScroll++;
                                    }
                                    break;
                                case 1:
                                case 3:
                                    signupChoices[signupStep] = signupChoices[signupStep] == limits[signupStep]
                                            ? limits[signupStep] : (byte) (signupChoices[signupStep] + 1);
                                    if (signupStep == 5 && signupChoices[signupStep] + opponentScroll > 1 && -opponentScroll < 2) {
                                        opponentScroll--;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (signupStep == 0) {
                                        signupStep = 1;
                                        break;
                                    }
                                    // At step 1, choice 0, 1 or 2 jumps to step 2, 3 or 4; back
                                    // returns from steps 2 to 4 to step 1, and from step 5 to step
                                    // 2.
                                    if (signupStep == 1) {
                                        if (signupChoices[signupStep] == 0) {
                                            signupStep = 2;
                                            break;
                                        }
                                        if (signupChoices[signupStep] == 1) {
                                            signupStep = 3;
                                            break;
                                        }
                                        if (signupChoices[signupStep] == 2) {
                                            signupStep = 4;
                                        }
                                        break;
                                    }
                                    if (signupStep == 2) {
                                        // Cost is a byte from tournamentInfo times 100; e.g. a byte of
                                        // 5 costs 500.
                                        int cost = GameData.tournamentInfo[4 + signupChoices[signupStep]] * 100;
                                        if (stats[13] >= cost) {
                                            // Any level above 0 needs the level below it unlocked;
                                            // otherwise event 54 is queued and nothing is charged.
                                            if (signupChoices[signupStep] != 0 && !isFlagSet(signupChoices[signupStep] - 1, -1)) {
                                                queueEvent(54);
                                                break;
                                            }
                                            stats[13] -= cost;
                                            arenaLevel = signupChoices[signupStep];
                                            // Both tables are loaded per level; e.g. level 2 reads
                                            // "/data/boxingBingLv2.data" and
                                            // "/data/boxingResLv2.data".
                                            GameData.tournamentEnemies = rng.loadShortMatrix("/data/boxingBingLv" + arenaLevel + ".data");
                                            GameData.tournamentResourceLists = rng.loadShortMatrix("/data/boxingResLv" + arenaLevel + ".data");
                                            signupStep = 5;
                                            break;
                                        }
                                        enterState(35, 0);
                                        purchasePage = 2;
                                        leaveOnBack = true;
                                        break;
                                    }
                                    if (signupStep == 5) {
                                        arenaOpponent = signupChoices[signupStep];
                                        arenaWave = 0;
                                        // Life, stamina and weapon are read before player.restart() runs
                                        // and before the weapon changes, so the values kept are the
                                        // ones from before the fight.
                                        returnHp = player.hitPoints;
                                        returnStamina = player.currentStamina;
                                        returnWeapon = player.heldWeapon;
                                        player.restart();
                                        // tournamentInfo is read as rows of four bytes: row 2 + chosen
                                        // opponent, column arenaLevel. E.g. choice 1 at level 2
                                        // gives index (3 << 2) + 2 = 14.
                                        changeWeapon(GameData.tournamentInfo[(2 + arenaOpponent << 2) + arenaLevel], true);
                                        player.loadStats(stats, weaponRecords);
                                        enterState(32, 0);
                                    }
                                    break;
                                case 6:
                                case 7:
                                    if (signupStep == 0) {
                                        enterState(returnStates[screenState], -1);
                                        break;
                                    }
                                    if (signupStep == 1) {
                                        signupStep = 0;
                                        break;
                                    }
                                    if (signupStep >= 2 && signupStep <= 4) {
                                        signupStep = 1;
                                        break;
                                    }
                                    if (signupStep == 5) {
                                        signupStep = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 34:
                            // Any key is a command unless arenaState is 3.
                            if (arenaState != 3) {
                                handleCommandKey();
                            }
                            break;
                        case 35:
                            // In state 35, purchasePage picks the page: 0 to 4 are offers, 6 is the
                            // SMS result page and 7 is the choice list.
                            switch (purchasePage) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    if (key == 5) {
                                        // The offer number is kept in offerIndex, because
                                        // purchasePage is overwritten with page 6.
                                        int offer = purchasePage;
                                        smsStatus = 1;
                                        purchasePage = 6;
                                        offerIndex = offer;
                                        smsSender.queue(offerNumbers[offer], offerTexts[offer], null);
                                        break;
                                    }
                                    if (key != 6 && key != 7) {
                                        break;
                                    }
                                    if (purchasePage == 4) {
                                        reviveOffer = false;
                                    }
                                    // With leaveOnBack set, back leaves state 35. Page 0
                                    // alternates startScript 24 and 25 on successive exits through
                                    // toggleState; without leaveOnBack, back returns to
                                    // purchaseReturnPage.
                                    if (leaveOnBack) {
                                        if (purchasePage == 0 && toggleState == 0) {
                                            startScript(24);
                                            toggleState = 1;
                                        } else if (purchasePage == 0 && toggleState == 1) {
                                            startScript(25);
                                            toggleState = 0;
                                        }
                                        enterState(returnStates[screenState], -1);
                                        break;
                                    }
                                    purchasePage = purchaseReturnPage;
                                    break;
                                case 6:
                                    // smsStatus 3 is the only state where back leaves the dialog;
                                    // closing offer 0 that way also starts script 10. smsStatus
                                    // 2 only returns to the offer page.
                                    if (smsStatus == 3) {
                                        if (key == 6) {
                                            if (leaveOnBack) {
                                                enterState(returnStates[screenState], -1);
                                                if (offerIndex == 0) {
                                                    startScript(10);
                                                }
                                            } else {
                                                purchasePage = purchaseReturnPage;
                                            }
                                            smsStatus = 0;
                                        }
                                        break;
                                    }
                                    if (smsStatus == 2 && key == 6) {
                                        purchasePage = offerIndex;
                                    }
                                    break;
                                case 7: {
                                    // Cursor rows 0 to 2 open pages 2, 3 and 1. Page 1 is refused
                                    // while counters2[1] is 1.
                                    int[] choices = {2, 3, 1};
                                    if (key == 0) {
                                        selectionIndex = selectionIndex == 0 ? choices.length - 1 : selectionIndex - 1;
                                        break;
                                    }
                                    if (key == 1) {
                                        selectionIndex = selectionIndex == choices.length - 1 ? 0 : selectionIndex + 1;
                                        break;
                                    }
                                    if (key != 5 && key != 4) {
                                        if (key == 6) {
                                            enterState(returnStates[screenState], -1);
                                            selectionIndex = 0;
                                        }
                                        break;
                                    }
                                    if (choices[selectionIndex] == 1 && counters2[1] == 1) {
                                        break;
                                    }
                                    // Clearing leaveOnBack and setting purchaseReturnPage to 7 makes
                                    // back from the opened page return to this list instead of
                                    // leaving the screen.
                                    leaveOnBack = false;
                                    purchasePage = choices[selectionIndex];
                                    purchaseReturnPage = 7;
                                    selectionIndex = 0;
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
                                if (returnStates[screenState] != 38) {
                                    keyPending = false;
                                    if (volumeLevel != 0) {
                                        musicOn = true;
                                        startMusic();
                                    }
                                    enterState(returnStates[screenState], -1);
                                    break;
                                }
                                enterState(returnStates[screenState], -1);
                            }
                            break;
                        case 38:
                            // promoIndex wraps over 0 to 2. Keys 8, 15 and 9 jump directly to an
                            // entry, and any change resets tickCount to 0.
                            if (key == 8) {
                                tickCount = 0;
                                promoIndex = 0;
                            }
                            if (key == 15) {
                                tickCount = 0;
                                promoIndex = 1;
                            }
                            if (key == 9) {
                                tickCount = 0;
                                promoIndex = 2;
                            }
                            if (key == 2 || key == 0 || key == 16) {
                                tickCount = 0;
                                promoIndex--;
                                if (promoIndex < 0) {
                                    promoIndex = 2;
                                }
                            }
                            if (key == 3 || key == 1 || key == 17 || key == 10 || key == 18 || key == 11 || key == 12
                                    || key == 14 || key == 13) {
                                tickCount = 0;
                                promoIndex++;
                                if (promoIndex > 2) {
                                    promoIndex = 0;
                                }
                            }
                            // Back returns to the menu in state 8 and restarts the music if the
                            // volume is nonzero. Keys 4 and 5 open the entry selected by
                            // promoIndex.
                            if (key == 6) {
                                if (volumeLevel != 0) {
                                    musicOn = true;
                                    startMusic();
                                }
                                enterState(8, 1);
                            }
                            if (key != 5 && key != 4) {
                                break;
                            }
                            gameCanvas.openGameUrl(promoIndex);
                            break;
                        case 39:
                            if (key == 5) {
                                gameCanvas.openGameUrl(promoIndex);
                            }
                            if (key == 6) {
                                gameCanvas.exitGame();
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
        sceneState[16]++;
        // The counter stays within 0 to 10000 and wraps to 0 instead of growing without bound.
        if (sceneState[16] > 10000) {
            sceneState[16] = 0;
        }
    }


    /**
     * Advances one frame: the update for the current state, then floating labels, unlocks, events,
     * music and sceneState.
     */
    private void tick() {
        // The whole tick is skipped while eventHold is above 0 or achievementPopup is 0 or more.
        if (eventHold <= 0 && achievementPopup < 0) {
            // While invincibleTicks runs, the life and stamina are refilled every tick.
            if (invincibleTicks != 0) {
                invincibleTicks--;
                player.hitPoints = player.maxHitPoints;
                player.currentStamina = player.maxStamina;
            }
            tickCount++;
            // Wraps the frame counter so it stays within 0–99999.
            if (tickCount > 99999) {
                tickCount = 0;
            }
            switch (screenState) {
                case 0:
                    splashTicks++;
                    // The splash holds for 61 ticks.
                    if (splashTicks > 60) {
                        enterState(6, 1);
                    }
                    break;
                case 1: {
                    sceneState[17]++;
                    short[] resources = {300, 0, 1, 13, 19, 20, 22, 21, 23, 24, 25, 71, 73, 74, 75, 76, 400, 402, 128,
                            130, 131, 132, 133, 200, 201, 202, 203};
                    loadStepCount = (byte) resources.length;
                    // One resource is loaded per tick, so the loading screen can redraw between
                    // loads.
                    if (loadStep < loadStepCount) {
                        loadResource(resources[loadStep]);
                        loadStep++;
                        break;
                    }
                    sceneState[17] = 0;
                    loadStep = 0;
                    loadStepCount = 100;
                    enterState(7, 1);
                    break;
                }
                case 2:
                    sceneState[17]++;
                    // loadStepCount is not set in this state; it must be set before entering and must
                    // not exceed loadedResources.length.
                    if (loadStep < loadStepCount) {
                        if (loadStep == 0) {
                            gameCanvas.releaseImages(0, 1);
                        }
                        loadResource(loadedResources[loadStep]);
                        loadStep++;
                        break;
                    }
                    resetLevel();
                    loadStep = 0;
                    loadStepCount = 100;
                    enterState(5, 1);
                    break;
                case 3: {
                    sceneState[17]++;
                    short[] nextResources = GameData.resourceLists[sceneState[5]];
                    // For room set 0, counters[2] picks a replacement list: 16 when it is 2, 17
                    // when it is 0.
                    if (counters[2] == 2) {
                        if (sceneState[5] == 0) {
                            nextResources = GameData.resourceLists[16];
                        }
                    } else if (counters[2] == 0 && sceneState[5] == 0) {
                        nextResources = GameData.resourceLists[17];
                    }
                    // unload the old room's resources first, then load the new ones
                    int oldCount = loadedResources.length;
                    // loadStepCount is a byte, so the old and new resource counts together must stay
                    // within 127.
                    loadStepCount = (byte) oldCount;
                    loadStepCount += nextResources.length;
                    if (loadStep < loadStepCount) {
                        if (loadStep < oldCount) {
                            releaseResource(loadedResources[loadStep]);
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
                    switch (GameData.roomDoors[sceneState[3]][sceneState[4] << 3]) {
                        case 0:
                            player.x = GameData.roomDoors[sceneState[3]][(sceneState[4] << 3) + 1];
                            player.y = floorTop;
                            break;
                        case 1:
                            player.x = GameData.roomDoors[sceneState[3]][(sceneState[4] << 3) + 1];
                            player.y = bottomY;
                            break;
                        case 2:
                            player.x = floorLeft;
                            player.y = GameData.roomDoors[sceneState[3]][(sceneState[4] << 3) + 1];
                            break;
                        case 3:
                            player.x = floorRight;
                            player.y = GameData.roomDoors[sceneState[3]][(sceneState[4] << 3) + 1];
                            break;
                        default:
                            break;
                    }
                    // A motorcycle spot is recorded only from counters[4] 9 on, not for player form
                    // 7, and only where the three-entry motorcycleSpots record starts at 0 or above.
                    if (counters[4] >= 9 && player.formId != 7 && GameData.motorcycleSpots[sceneState[2] * 3] >= 0) {
                        counters[16] = (short) sceneState[2];
                        counters[17] = GameData.motorcycleSpots[sceneState[2] * 3];
                        counters[18] = GameData.motorcycleSpots[sceneState[2] * 3 + 1];
                        counters[19] = GameData.motorcycleSpots[sceneState[2] * 3 + 2];
                    }
                    if (sceneState[25] == 1) {
                        player.x = 205;
                        player.y = 266;
                        player.facing = 1;
                    }
                    resetLevel();
                    sceneState[0] = 0;
                    loadedResources = null;
                    // Keeping the new list here lets the next room change or state 4 unload
                    // exactly what was loaded.
                    loadedResources = nextResources;
                    loadStep = 0;
                    sceneState[27] = 1;
                    enterState(5, 0);
                    break;
                }
                case 4:
                    sceneState[17]++;
                    // One extra step beyond the unloads drives loadImageSet once before leaving.
                    loadStepCount = (byte) (loadedResources.length + 1);
                    if (loadStep < loadedResources.length) {
                        releaseResource(loadedResources[loadStep]);
                        loadStep++;
                        break;
                    }
                    if (loadStep < loadStepCount) {
                        gameCanvas.loadImageSet(0);
                        loadStep++;
                        break;
                    }
                    loadStep = 0;
                    enterState(8, 0);
                    break;
                case 5: {
                    script: {
                        if (sceneState[0] == 0) {
                            if (!motorcyclePrompt) {
                                handleKeys();
                                updateEnemies();
                            }
                        } else if (sceneState[0] == 1) {
                            int scriptId = sceneState[14];
                            if (scriptId >= 0) {
                                if (commandIndex * 6 == GameData.sceneScripts[scriptId].length) {
                                    if (scriptId == 25) {
                                        enterState(4, 0);
                                    } else if (scriptId == 1 && sceneState[15] == 59) {
                                        enterState(15, 0);
                                    } else if (scriptId == 11 && sceneState[15] == 26) {
                                        if (screenState == 5) {
                                            sceneState[19] = -GameData.mapRoomNodes[sceneState[3] * 5] + displayCenterX - 32;
                                            sceneState[20] = -GameData.mapRoomNodes[sceneState[3] * 5 + 1] + displayCenterY - 15;
                                            enterState(36, 0);
                                            lastKey = -1;
                                            sceneState[21] = 0;
                                            player.nextAction = 0;
                                            for (int index = 0; index < enemies.size(); index++) {
                                                scannedEnemy = (Boss) enemies.elementAt(index);
                                                scannedEnemy.nextAction = 0;
                                            }
                                        }
                                        setLetterbox(0);
                                        break script;
                                    }
                                    sceneState[0] = 0;
                                    setLetterbox(0);
                                } else if (camera.state == 1) {
                                    break script;
                                }
                                // run every command of the current script line
                                while (commandIndex * 6 < GameData.sceneScripts[scriptId].length
                                        && GameData.sceneScripts[scriptId][commandIndex * 6] == sceneState[15]) {
                                    // Command 7 first arms sceneState[31] at 15 and stops for this
                                    // tick. While sceneState[31] is 1–6 or above 8, every command
                                    // waits, so the script resumes only at 7, 8, or at 0 and
                                    // below.
                                    if (sceneState[1] == 0) {
                                        if (GameData.sceneScripts[scriptId][commandIndex * 6 + 1] == 7 && sceneState[31] == 0) {
                                            sceneState[31] = 15;
                                            break script;
                                        }
                                        if (sceneState[31] < 7 && sceneState[31] > 0 || sceneState[31] > 8) {
                                            break script;
                                        }
                                    }
                                    runCommand(GameData.sceneScripts[scriptId][commandIndex * 6 + 1],
                                            GameData.sceneScripts[scriptId][commandIndex * 6 + 2],
                                            GameData.sceneScripts[scriptId][commandIndex * 6 + 3],
                                            GameData.sceneScripts[scriptId][commandIndex * 6 + 4],
                                            GameData.sceneScripts[scriptId][commandIndex * 6 + 5]);
                                    commandIndex++;
                                }
                                if (commandIndex * 6 < GameData.sceneScripts[scriptId].length
                                        && GameData.sceneScripts[scriptId][commandIndex * 6] != sceneState[15]) {
                                    sceneState[15]++;
                                }
                            }
                        } else if (sceneState[0] == 3) {
                            player.nextAction = 0;
                        }
                    }
                    updateEnemyStates();
                    tickTimers();
                    updateCombat();
                    playerCheck: {
                        // A row-15 inventory cell revives the player. Its itemCount is the count, and
                        // the cell is removed when the count reaches 0.
                        if (player.hitPoints <= 0 && !player.dead) {
                            // a revive item in the inventory saves the player
                            for (int index = 0; index < bagItems.size(); index++) {
                                Cell cell = (Cell) bagItems.elementAt(index);
                                if (cell.row == 15) {
                                    queueEvent(55);
                                    player.restart();
                                    cell.itemCount--;
                                    if (cell.itemCount == 0) {
                                        bagItems.removeElementAt(index);
                                    }
                                    // Leaving playerCheck here also skips the enemy loop below, so
                                    // defeated enemies are handled on the next tick.
                                    break playerCheck;
                                }
                            }
                            player.dead = true;
                            player.setState(4);
                        } else if (player.dead && player.actionFinished) {
                            // A finished death opens the revive offer in state 35 while reviveOffer is
                            // set; after refusal the next tick enters state 4, which rearms it.
                            if (reviveOffer) {
                                leaveOnBack = true;
                                enterState(35, 0);
                                purchasePage = 4;
                                break playerCheck;
                            }
                            enterState(4, 0);
                            reviveOffer = true;
                        }
                        // Removing at index shifts the next enemy into this slot, so that one is
                        // checked on the following tick.
                        for (int index = 0; index < enemies.size(); index++) {
                            scannedEnemy = (Boss) enemies.elementAt(index);
                            if (scannedEnemy.dead && ((Sprite) scannedEnemy).actionFinished) {
                                // drop items around the defeated enemy, kept inside the room
                                int dropType = scannedEnemy.statsRow;
                                int dropX = scannedEnemy.x;
                                int dropY = scannedEnemy.y;
                                int usedSpots = 0;
                                // Keeps the whole 3×3 drop grid inside the room: with floorRight
                                // 400 and an enemy at x 390, dropX becomes 370, so drops land
                                // between 345 and 395.
                                if (dropX + 25 > floorRight) {
                                    dropX = floorRight - 30;
                                } else if (dropX - 25 < floorLeft) {
                                    dropX = floorLeft + 30;
                                }
                                if (dropY + 15 > bottomY) {
                                    dropY = bottomY - 15;
                                } else if (dropY - 15 < floorTop) {
                                    dropY = floorTop + 15;
                                }
                                // After the first three bytes, a drop table is (chance, id) pairs.
                                // A negative id marks an empty pair.
                                for (int slot = 3; slot < enemyValues[dropType].length; slot += 2) {
                                    byte dropId = enemyValues[dropType][slot + 1];
                                    if (dropId >= 0) {
                                        int roll = rng.randomInRange(0, 100);
                                        byte chance = enemyValues[dropType][slot];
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
                                            // Ids 100–199 spawn weapon id - 100; since dropId is a
                                            // byte, only weapons 0–27 are reachable. Other ids start
                                            // path 32.
                                            if (dropId / 100 == 1) {
                                                spawnWeaponPickup(dropId - 100, x, y, (byte) 0);
                                            } else {
                                                groundItem = new PathMover();
                                                groundItem.start(32, dropId, x, y);
                                                groundItems.addElement(groundItem);
                                            }
                                            usedSpots |= 1 << spot;
                                        }
                                    }
                                }
                                int killExperience;
                                short rewardLevel = counters[1];
                                if (rewardLevel == 0) {
                                    killExperience = 0;
                                } else {
                                    // killGold holds seven entries per room set, chosen by
                                    // counters[1] from 1 to 7; level 0 pays nothing.
                                    killExperience = GameData.killGold[sceneState[2] * 7 + (rewardLevel - 1)];
                                }
                                if (scannedEnemy.pathId > 22) {
                                    killExperience *= 3;
                                }
                                int bonus = stats[28];
                                if (player.formId == 1) {
                                    bonus += stats[20];
                                }
                                // The bonus is a percent with truncation: 40 元气 with a bonus of
                                // 25 gives 40 + 10 = 50.
                                int total = killExperience + killExperience * bonus / 100;
                                if (total != 0) {
                                    addFloatingLabel(15, total);
                                }
                                stats[4] += total;
                                if (index == lastHitEnemy) {
                                    lastHitEnemy = -1;
                                }
                                if (index == targetIndex) {
                                    targetIndex = -1;
                                }
                                // Player form 3 regains stats[23] per kill, capped at maxHitPoints.
                                if (player.formId == 3) {
                                    player.hitPoints += stats[23];
                                    if (player.hitPoints > player.maxHitPoints) {
                                        player.hitPoints = player.maxHitPoints;
                                    }
                                }
                                queueTrigger(5000 + scannedEnemy.characterId, 0);
                                // A kill quest counts only matching species, and only for the
                                // quest's player form unless initialValue is -1.
                                if (currentQuest != null && currentQuest.active && currentQuest.mode == 1
                                        && (currentQuest.initialValue == -1 || currentQuest.initialValue == player.formId)
                                        && currentQuest.targetId == scannedEnemy.characterId) {
                                    currentQuest.progressCount++;
                                }
                                enemies.removeElementAt(index);
                                if (enemies.isEmpty()) {
                                    targetIndex = -1;
                                    currentEvent = -1;
                                    queueTrigger(3000, 0);
                                }
                            } else if (scannedEnemy.hitPoints < 0 && !scannedEnemy.dead && scannedEnemy.currentAction != 4) {
                                scannedEnemy.dead = true;
                                scannedEnemy.setState(11);
                                ((Sprite) scannedEnemy).actionFinished = false;
                            }
                        }
                    }
                    // look for a door the player is walking through
                    int room = sceneState[3];
                    int pos = 0;
                    short nextRoom;
                    doorCheck: while (true) {
                        if (pos >= GameData.roomDoors[room].length) {
                            nextRoom = -1;
                            break;
                        }
                        // This is set before the match test, so on a match it holds that door's
                        // index for the 6000 + index trigger.
                        sceneState[4] = pos / 8;
                        // Each door is eight shorts: [side, centre, half-width, target room,
                        // target door, three values for sceneState[5..7]]. Side 0 is top, 1
                        // bottom, 2 left, 3 right, and the matching direction key must be held.
                        switch (GameData.roomDoors[room][pos]) {
                            case 0:
                                if (isKeyHeld(0) && player.x > GameData.roomDoors[room][pos + 1] - GameData.roomDoors[room][pos + 2]
                                        && player.x < GameData.roomDoors[room][pos + 1] + GameData.roomDoors[room][pos + 2]
                                        && player.y <= floorTop) {
                                    // A door leading back into its own room marks a full reload
                                    // (-2) through state 3, using the destination in
                                    // sceneState[5..7].
                                    if (sceneState[3] == GameData.roomDoors[room][pos + 3]) {
                                        sceneState[5] = GameData.roomDoors[room][pos + 5];
                                        sceneState[6] = GameData.roomDoors[room][pos + 6];
                                        sceneState[7] = GameData.roomDoors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    // Otherwise the switch is immediate with no loading. The
                                    // player appears on the opposite edge, at the target door's
                                    // centre along it.
                                    short targetRoom = GameData.roomDoors[room][pos + 3];
                                    short targetDoor = GameData.roomDoors[room][pos + 4];
                                    sceneState[8] = GameData.roomDoors[targetRoom][(targetDoor << 3) + 1];
                                    sceneState[9] = bottomY;
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 1:
                                if (isKeyHeld(1) && player.x > GameData.roomDoors[room][pos + 1] - GameData.roomDoors[room][pos + 2]
                                        && player.x < GameData.roomDoors[room][pos + 1] + GameData.roomDoors[room][pos + 2]
                                        && player.y >= bottomY) {
                                    if (sceneState[3] == GameData.roomDoors[room][pos + 3]) {
                                        sceneState[5] = GameData.roomDoors[room][pos + 5];
                                        sceneState[6] = GameData.roomDoors[room][pos + 6];
                                        sceneState[7] = GameData.roomDoors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.roomDoors[room][pos + 3];
                                    short targetDoor = GameData.roomDoors[room][pos + 4];
                                    sceneState[8] = GameData.roomDoors[targetRoom][(targetDoor << 3) + 1];
                                    sceneState[9] = floorTop;
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 2:
                                if (isKeyHeld(2) && player.x <= floorLeft
                                        && player.y > GameData.roomDoors[room][pos + 1] - GameData.roomDoors[room][pos + 2]
                                        && player.y < GameData.roomDoors[room][pos + 1] + GameData.roomDoors[room][pos + 2]) {
                                    if (sceneState[3] == GameData.roomDoors[room][pos + 3]) {
                                        sceneState[5] = GameData.roomDoors[room][pos + 5];
                                        sceneState[6] = GameData.roomDoors[room][pos + 6];
                                        sceneState[7] = GameData.roomDoors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.roomDoors[room][pos + 3];
                                    short targetDoor = GameData.roomDoors[room][pos + 4];
                                    sceneState[8] = floorRight;
                                    sceneState[9] = GameData.roomDoors[targetRoom][(targetDoor << 3) + 1];
                                    nextRoom = targetRoom;
                                    break doorCheck;
                                }
                                break;
                            case 3:
                                if (isKeyHeld(3) && player.x >= floorRight
                                        && player.y > GameData.roomDoors[room][pos + 1] - GameData.roomDoors[room][pos + 2]
                                        && player.y < GameData.roomDoors[room][pos + 1] + GameData.roomDoors[room][pos + 2]) {
                                    if (sceneState[3] == GameData.roomDoors[room][pos + 3]) {
                                        sceneState[5] = GameData.roomDoors[room][pos + 5];
                                        sceneState[6] = GameData.roomDoors[room][pos + 6];
                                        sceneState[7] = GameData.roomDoors[room][pos + 7];
                                        nextRoom = -2;
                                        break doorCheck;
                                    }
                                    short targetRoom = GameData.roomDoors[room][pos + 3];
                                    short targetDoor = GameData.roomDoors[room][pos + 4];
                                    sceneState[8] = floorLeft;
                                    sceneState[9] = GameData.roomDoors[targetRoom][(targetDoor << 3) + 1];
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
                        queueTrigger(6000 + sceneState[4], 0);
                    }
                    if (counters[11] != 0) {
                        counters[0] = -1;
                    }
                    conditionMet = false;
                    // run the room triggers whose delay has run out
                    for (int slot = 0; slot < triggerQueue.length; slot++) {
                        if (triggerQueue[slot][0] >= 0) {
                            if (triggerQueue[slot][1] == 0) {
                                for (int trigger = 0; trigger < GameData.roomTriggers[sceneState[3]].length; trigger++) {
                                    if (triggerQueue[slot][0] == GameData.roomTriggers[sceneState[3]][trigger][0]) {
                                        int step = 1;
                                        while (step < GameData.roomTriggers[sceneState[3]][trigger].length / 6) {
                                            conditionMet = false;
                                            runCommand(GameData.roomTriggers[sceneState[3]][trigger][step * 6],
                                                    GameData.roomTriggers[sceneState[3]][trigger][step * 6 + 1],
                                                    GameData.roomTriggers[sceneState[3]][trigger][step * 6 + 2],
                                                    GameData.roomTriggers[sceneState[3]][trigger][step * 6 + 3],
                                                    GameData.roomTriggers[sceneState[3]][trigger][step * 6 + 4]);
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
                                            step = GameData.roomTriggers[sceneState[3]][trigger][step * 6 + 5];
                                        }
                                        freeTriggerSlot(slot);
                                    }
                                }
                                freeTriggerSlot(slot);
                            } else if (triggerQueue[slot][1] > 0) {
                                triggerQueue[slot][1]--;
                            }
                        }
                    }
                    if (counters[0] >= 0) {
                        sceneState[3] = counters[0];
                        player.x = sceneState[8];
                        player.y = sceneState[9];
                        resetLevel();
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
                                gameCanvas.setSceneState(sceneState);
                                counters = new short[24];
                                finishedQuestBits = new int[2];
                                learnedSkills = new byte[62];
                                weaponRecords = new short[112];
                                triggerQueue = new int[10][2];
                                rng.loadXml(0);
                                groundItems = new Vector();
                                bagItems = new Vector();
                                player.loadStats(stats, weaponRecords);
                                player.restart();
                                Cell firstItem = new Cell(10, 0);
                                Cell secondItem = new Cell(10, 3);
                                bagItems.addElement(firstItem);
                                bagItems.addElement(secondItem);
                                achievementBits = 0;
                            }
                            sceneState[25] = 0;
                            enterState(3, 0);
                        }
                        if (counters[12] == 1 && sceneState[18] == 1) {
                            spawnRandomEnemies(0, 6);
                        }
                    }
                    updateAll();
                    buildRenderList();
                    break;
                }
                case 7:
                    if (sceneState[16] % 2 == 0) {
                        // The intro timer counts only on ticks when sceneState[16] is even.
                        introTimer++;
                    }
                    if (introTimer > 40) {
                        enterState(8, 0);
                    }
                    break;
                case 14:
                    if (learnTimer > 0) {
                        learnTimer--;
                    }
                    // The decrement comes first, so the skill applies exactly once, on the tick
                    // the timer reaches 1; a timer started at 1 or less never applies it.
                    if (learnTimer == 1) {
                        // Each skill record is skillRecordLength shorts: [0] flag to set, [6] stat index, [7]
                        // amount added, [8] price taken from stats[4].
                        learnedSkills[skillData[skillTarget * skillRecordLength]] = 1;
                        stats[skillData[skillTarget * skillRecordLength + 6]] += skillData[skillTarget * skillRecordLength + 7];
                        stats[4] -= skillData[skillTarget * skillRecordLength + 8];
                        player.loadStats(stats, weaponRecords);
                    }
                    break;
                case 17:
                    switch (lastKey) {
                        case 2:
                            if (quantityMode == 1) {
                                // Quantities wrap within 1..maxQuantity in both directions.
                                if (buyQuantity == 1) {
                                    buyQuantity = (byte) maxQuantity;
                                } else {
                                    buyQuantity--;
                                }
                                if (buyQuantity < 0) {
                                    buyQuantity = 127;
                                }
                            }
                            break;
                        case 3:
                            if (quantityMode == 1) {
                                if (buyQuantity == maxQuantity) {
                                    buyQuantity = 1;
                                } else {
                                    buyQuantity++;
                                }
                                if (buyQuantity < 0) {
                                    buyQuantity = 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 25:
                    // storyActor must be a Pacman here, or the cast throws
                    // ClassCastException.
                    if (storyActor != null) {
                        ((Pacman) storyActor).steer(0);
                    }
                    break;
                case 32:
                    advanceLoad();
                    break;
                case 34: {
                    if (arenaState < 3) {
                        if (fightCountdown == 0) {
                            handleKeys();
                            updateEnemies();
                        } else {
                            fightCountdown--;
                        }
                        updateEnemyStates();
                        tickTimers();
                        updateCombat();
                    } else if (arenaState == 3) {
                        // lastKey is reset to -1 after use, so one press is acted on only once.
                        if (lastKey == 12) {
                            // Shift binds looser than +, so this is (arenaLevel * 5 + arenaOpponent)
                            // * 2: each opponent owns a pair in tournamentRewards, e.g. level 1, opponent 2
                            // gives index 14 (code or item) and 15 (amount).
                            int rewardIndex = arenaLevel * 5 + arenaOpponent << 1;
                            if (GameData.tournamentRewards[rewardIndex] / 100 == 1) {
                                upgradeWeapon(GameData.tournamentRewards[rewardIndex] - 100, 0);
                            } else {
                                stats[13] += GameData.tournamentRewards[rewardIndex + 1];
                            }
                            if (isFlagSet(arenaLevel, -1) && levelBonusPending == 1) {
                                arenaState = 4;
                            } else {
                                changeWeapon(returnWeapon, true);
                                player.loadStats(stats, weaponRecords);
                                sceneState[25] = 1;
                                saveGame();
                                enterState(3, 0);
                            }
                            lastKey = -1;
                        }
                    } else if (arenaState == 4 && lastKey == 12) {
                        upgradeWeapon(GameData.tournamentClearWeapons[arenaLevel], 0);
                        changeWeapon(returnWeapon, true);
                        player.loadStats(stats, weaponRecords);
                        sceneState[25] = 1;
                        saveGame();
                        enterState(3, 0);
                        lastKey = -1;
                    }
                    // In the arena there is no revive item and no continue; death goes straight to
                    // arenaState 1.
                    if (player.hitPoints <= 0 && !player.dead) {
                        player.dead = true;
                        player.setState(4);
                    } else if (player.dead && player.actionFinished) {
                        arenaState = 1;
                    }
                    for (int index = 0; index < enemies.size(); index++) {
                        scannedEnemy = (Boss) enemies.elementAt(index);
                        if (scannedEnemy.dead && ((Sprite) scannedEnemy).actionFinished) {
                            enemies.removeElementAt(index);
                            if (enemies.isEmpty()) {
                                arenaState = 2;
                            }
                        } else if (scannedEnemy.hitPoints < 0 && !scannedEnemy.dead && scannedEnemy.currentAction != 4) {
                            scannedEnemy.dead = true;
                            scannedEnemy.setState(11);
                            ((Sprite) scannedEnemy).actionFinished = false;
                        }
                    }
                    if (arenaState == 1) {
                        // lost: go back with the life and stamina saved before the fight
                        player.restart();
                        changeWeapon(returnWeapon, true);
                        player.loadStats(stats, weaponRecords);
                        player.hitPoints = returnHp;
                        player.currentStamina = returnStamina;
                        sceneState[25] = 1;
                        enterState(3, 0);
                    } else if (arenaState == 2) {
                        if (arenaWave == 4) {
                            levelBonusPending = 0;
                            // levelBonusPending is set only when isFlagSet was false before this
                            // opponent's bit is set; arenaState 4 then pays the bonus only if the
                            // check turns true afterwards.
                            if (!isFlagSet(arenaLevel, -1)) {
                                levelBonusPending = 1;
                            }
                            // counters has 24 entries, so arenaLevel must stay within 0–3 for this
                            // bit set.
                            counters[arenaLevel + 20] |= 1 << arenaOpponent;
                            arenaState = 3;
                        } else {
                            arenaWave++;
                            enterState(32, 0);
                        }
                    }
                    updateAll();
                    buildRenderList();
                    break;
                }
                case 36:
                    // sceneState[21] is 1 only on the tick lastKey is 4.
                    sceneState[21] = 0;
                    switch (lastKey) {
                        case 0:
                            // The bound is checked before stepping, so an offset can pass it by up
                            // to one step (20 vertical, 30 horizontal).
                            if (sceneState[20] < 0) {
                                sceneState[20] += 20;
                            }
                            break;
                        case 1:
                            if (sceneState[20] > -(GameData.mapViewHeight - displayHeight)) {
                                sceneState[20] -= 20;
                            }
                            break;
                        case 2:
                            if (sceneState[19] < 0) {
                                sceneState[19] += 30;
                            }
                            break;
                        case 3:
                            if (sceneState[19] > -(GameData.mapViewWidth - displayWidth)) {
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
                            // returnStates is read with screenState still 36, before enterState runs.
                            enterState(returnStates[screenState], 0);
                            if (event61Deferred != 0) {
                                event61Allowed = 1;
                                queueEvent(61);
                            }
                            break;
                        case 14:
                            if (cheatMode) {
                                saveGame();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    promoTextX -= 2;
                    // Text scrolls 2 pixels per tick and re-enters from the right edge once past
                    // -528.
                    if (promoTextX < -528) {
                        promoTextX = displayWidth;
                    }
                    // This reuses the shared tickCount as the title timer: promoIndex cycles 0–2,
                    // one step every 56 ticks.
                    if (tickCount > 55) {
                        promoIndex++;
                        tickCount = 0;
                        if (promoIndex > 2) {
                            promoIndex = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            tickFloatingLabels();
            checkUnlocks();
            // Each of counters[10] 1–4 selects event 24–27, started only when it is not already
            // the current event.
            if (counters[10] == 1 && currentEvent != 24) {
                queueEvent(24);
            } else if (counters[10] == 2 && currentEvent != 25) {
                queueEvent(25);
            } else if (counters[10] == 3 && currentEvent != 26) {
                queueEvent(26);
            } else if (counters[10] == 4 && currentEvent != 27) {
                // Event 27 also pins stats[4] to 160, the same value a new game starts with.
                if (stats[4] != 160) {
                    stats[4] = 160;
                }
                queueEvent(27);
            }
            advanceEvent();
            if (screenState == 37 || screenState == 38 || screenState == 39) {
                // With no track marked as current, the comparison below treats any requested track
                // 0 or above as new.
                currentTrack = -1;
            }
            // Any Player state other than REALIZED or STARTED (UNREALIZED, PREFETCHED or CLOSED in
            // MMAPI) calls startMusic before the track checks.
            if (musicPlayer != null && musicPlayer.getState() != Player.REALIZED
                    && musicPlayer.getState() != Player.STARTED) {
                startMusic();
            } else if (musicOn) {
                if (currentTrack != requestedTrack) {
                    loadMusic(requestedTrack);
                    startMusic();
                } else if (currentTrack < 0) {
                    stopMusic();
                }
            } else if (!musicOn) {
                stopMusic();
            }
            // Passes the current sceneState each tick, so the canvas follows any reallocation.
            gameCanvas.setSceneState(sceneState);
        }
    }


   /**
    * Draws the screen for the current state held in screenState. States 28 to 30 draw nothing in the
    * switch but still get the event panel below.
    */
   public final void drawCurrentScreen() {
      switch(this.screenState) {
      case 0:
         this.gameCanvas.drawSplash();
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 32:
         this.gameCanvas.drawLoadingProgress(this.loadingTip, this.loadStep, this.loadStepCount);
         break;
      case 5:
         this.gameCanvas.drawBattle(this.drawList, this.camera, this.lastTouchedItem);
         this.gameCanvas.drawRewardPopups(this.camera, this.rewardLabelIds, this.rewardLabelAges, this.rewardLabelAmounts);
         break;
      case 6:
         this.gameCanvas.drawSoundPrompt();
         break;
      case 7:
         this.gameCanvas.drawScene(this.introTimer);
         break;
      case 8:
         this.gameCanvas.drawPushPage(this.mainMenuIndex);
         break;
      case 9:
         this.gameCanvas.drawVolumeSettings();
         break;
      case 10:
         this.gameCanvas.drawHelpPage(this.helpPage);
         break;
      case 11:
         this.gameCanvas.drawAboutScreen();
         break;
      case 12:
         this.gameCanvas.drawCharacterMenu(this.characterMenuIndex, this.player);
         break;
      case 13:
         this.gameCanvas.drawSkillMap(this.branchIndex, this.counters[1]);
         break;
      case 14:
         this.gameCanvas.drawTalentTree(this.skillTarget, this.branchIndex, this.learnedSkills, this.skillData, this.skillPhase);
         break;
      case 15:
         this.gameCanvas.drawWeaponRack(this.weaponPage, this.weaponCursor, this.weaponScroll);
         break;
      case 16:
         this.gameCanvas.drawMapNodes();
         break;
      case 17:
         this.gameCanvas.drawPurchaseDialog(this.buyIndex, this.shopScroll, this.getItemPrice(this.buyIndex), this.quantityMode, this.buyQuantity, this.shopItemIds);
         break;
      case 18:
         this.gameCanvas.drawItemGrid(this.bagColumn, this.bagRow, this.bagScroll, this.listLength, this.bagItems);
         break;
      case 19:
         this.gameCanvas.drawProgressList(this.reputationCursor);
         break;
      case 20:
         this.gameCanvas.drawAchievement(this.achievementCursor, this.achievementScroll);
         break;
      case 21:
         this.gameCanvas.drawTaskDetail(this.npcs[this.nearNpc].questQueue[this.taskCursor]);
         break;
      case 22:
         this.gameCanvas.drawActiveTaskDetail(this.currentQuest);
         break;
      case 23:
         this.gameCanvas.drawMenu(this.pauseMenuIndex);
         break;
      case 24:
         this.gameCanvas.drawWarning();
         break;
      case 25:
         // Clearing currentEvent keeps any running event from being drawn over the diary page.
         this.currentEvent = -1;
         this.gameCanvas.drawDiaryPage(this.storyActor, this.storyPage);
         break;
      case 26:
         this.gameCanvas.drawTaskList(this.npcs[this.nearNpc], this.taskCursor, this.taskScroll);
         break;
      case 27:
         this.gameCanvas.drawReputationShop(this.reputationArea);
         break;
      case 31:
         this.gameCanvas.drawTournamentScreen(this.signupStep, this.signupChoices[this.signupStep]);
         break;
      case 33:
         this.gameCanvas.drawBackground();
         this.gameCanvas.drawFooterButtons(false, 0, true, 0);
         break;
      case 34:
         this.gameCanvas.drawWorld(this.drawList, this.camera);
         break;
      case 35:
         this.gameCanvas.drawMessageBox(this.purchasePage);
         break;
      case 36:
         this.gameCanvas.drawBattleCompact(this.drawList, this.camera, this.lastTouchedItem);
         break;
      case 37:
         this.gameCanvas.drawReturnHint();
         break;
      case 38:
         this.gameCanvas.drawPromoScreen(this.promoIndex);
         break;
      case 39:
         this.gameCanvas.drawDownloadScreen(this.promoIndex);
         break;
      default:
         break;
      }

      // States 2, 23, 25 and 37 skip both the event panel and the achievement popup.
      if (this.screenState != 25 && this.screenState != 37 && this.screenState != 2 && this.screenState != 23) {
         this.gameCanvas.drawEventPanel(this.currentEvent, this.eventStep);
         this.gameCanvas.animateAchievement(this.achievementPopup);
      } else {
         // these states draw no event panel, so a running event is finished at once
         if (this.eventHold > 0) {
            this.eventHold = 0;
            this.eventStep = this.eventDuration;
         } else if (this.achievementPopup >= 0) {
            this.achievementPopup = -1;
         }

      }
   }

  /**
   * A negative recordReturn keeps the stored return state. The back keys use -1, so leaving a state does
   * not overwrite where that state returns to.
   */
  public final void enterState(int targetState, int recordReturn) {
      // remember the state to return to
      if (recordReturn >= 0 && this.returnStates[targetState] != this.screenState) {
         this.returnStates[targetState] = this.screenState;
      }

      switch(targetState) {
      case 1:
         this.gameCanvas.loadImageData(70, 0, 0);
         this.gameCanvas.loadImageData(72, 0, 0);
         GameData.loadingHints = this.rng.loadTextLines("/data/clew.utf");
         // loadingHints is loaded only here. States 2, 3, 4 and 32 pick from it too, so it must
         // already hold at least one line when they are entered.
         this.loadingTip = (byte)(this.rng.nextRandom() % GameData.loadingHints.length);
         this.loadStep = 0;
         break;
      case 2:
         this.loadingTip = (byte)(this.rng.nextRandom() % GameData.loadingHints.length);
         this.player.loadStats(this.stats, this.weaponRecords);
         // counters[2] == 5 and the two cases with sceneState[5] or sceneState[2] at zero use fixed lists
         // 15 to 17. Otherwise sceneState[2] must be a valid resourceLists index.
         if (this.counters[2] == 5) {
            this.loadedResources = GameData.resourceLists[15];
         } else if (this.counters[2] == 2 && (this.sceneState[5] == 0 || this.sceneState[2] == 0)) {
            this.loadedResources = GameData.resourceLists[16];
         } else if (this.counters[2] == 0 && (this.sceneState[5] == 0 || this.sceneState[2] == 0)) {
            this.loadedResources = GameData.resourceLists[17];
         } else {
            this.loadedResources = GameData.resourceLists[this.sceneState[2]];
         }

         // The cast to byte means a list longer than 127 entries would wrap.
         this.loadStepCount = (byte)this.loadedResources.length;
         this.loadStep = 0;
         break;
      case 3:
      case 4:
      case 32:
         this.loadStep = 0;
         this.loadingTip = (byte)(this.rng.nextRandom() % GameData.loadingHints.length);
         break;
      case 7:
         this.introTimer = 0;
         break;
      case 13:
         // skills that must be learned in each tree to reach the next rank
         byte[] required = new byte[]{0, 5, 5, 6, 6, 8, 9, 0};

         // Trees run from 1 to 6 and load skill0 to skill5, so entries 0 and 7 of required are
         // never read. A later tree that qualifies overrides an earlier one. With 5 learned in
         // tree 1 and 3 in tree 2, counters[1] ends at 2. If no tree qualifies, counters[1] keeps
         // its old value.
         for(int tree = 1; tree < 7; ++tree) {
            this.skillData = this.rng.loadShortArray("/data/skill" + (tree - 1) + ".data");
            byte learned = 0;

            // Each skill record is skillRecordLength shorts long, and its first short is the index into
            // learnedSkills. skillRecordLength must be positive for this loop to end.
            for(int pos = 0; pos < this.skillData.length; pos += this.skillRecordLength) {
               if (this.learnedSkills[this.skillData[pos]] == 1) {
                  ++learned;
               }
            }

            if (learned >= required[tree]) {
               this.counters[1] = (short)(tree + 1);
            }
         }

         break;
      case 14:
         this.skillTarget = 0;
         this.skillData = this.rng.loadShortArray("/data/skill" + this.branchIndex + ".data");
         break;
      case 15:
         int equippedWeapon;
         // An equipped id of 0 leaves weaponPage and weaponCursor unchanged.
         if ((equippedWeapon = this.player.heldWeapon) != 0) {
            // weaponClassRanges[1] holds ascending thresholds. The tier is the one before the first
            // threshold above the id. With thresholds {0, 10, 25} and id 12, weaponPage is 1 and
            // weaponCursor is 2. An id at or past the last threshold lands in the last tier.
            for(int tier = 0; tier < GameData.weaponClassRanges[1].length; ++tier) {
               if (equippedWeapon < GameData.weaponClassRanges[1][tier]) {
                  this.weaponPage = (byte)(tier - 1);
                  this.weaponCursor = (byte)(equippedWeapon - GameData.weaponClassRanges[1][this.weaponPage]);
                  break;
               }

               if (tier == GameData.weaponClassRanges[1].length - 1) {
                  this.weaponPage = (byte)tier;
                  this.weaponCursor = (byte)(equippedWeapon - GameData.weaponClassRanges[1][tier]);
               }
            }
         }

         break;
      case 17:
         GameData.shopItems = this.rng.loadShortArray("/data/BuyInfo" + this.sceneState[2] + ".data");
         int total = 0;
         int index = 0;

         // Records are shopRecordSize shorts long, and a short tail still counts as a record. With 30
         // shorts and shopRecordSize 6 there are 5 items. shopItemIds keeps the first short of each
         // record.
         for(int pos = 0; pos < GameData.shopItems.length; pos += GameData.shopRecordSize) {
            ++total;
         }

         this.shopItemIds = new byte[total];

         for(int pos = 0; pos < GameData.shopItems.length; pos += GameData.shopRecordSize) {
            this.shopItemIds[index++] = (byte)GameData.shopItems[pos];
         }

         for(int pos = 0; pos < this.shopItemIds.length; ++pos) {
            System.out.println("buyStack[i] = " + this.shopItemIds[pos]);
         }

         this.buyTotal = (byte)total;
         this.buyIndex = 0;
         this.shopScroll = 0;
         break;
      case 18:
         // With fewer than 9 items there are always 4 rows. Otherwise rows are size / 3 + size % 3
         // - 1: 12 items give 3 rows, and 10 items also give 3.
         if (this.bagItems.size() < 9) {
            this.listLength = 4;
         } else {
            this.listLength = (byte)(this.bagItems.size() / 3 + this.bagItems.size() % 3 - 1);
         }
         break;
      case 23:
         if (this.counters2[0] == 1) {
            this.pauseMenuIndex = 0;
         } else {
            this.pauseMenuIndex = 1;
         }
         break;
      case 25:
         this.lastKey = -1;
         this.storyRevealed = 0;
         this.sceneState[16] = 0;
         if (this.storyPage == 0) {
            this.storyActor = new Pacman();
            ((Pacman)this.storyActor).placeAt(13, 0, 0, 0);
         }
         break;
      case 27:
         // Only sceneState[2] values 3, 6, 9 and 11 pick an area. Any other value keeps the previous
         // reputationArea.
         if (this.sceneState[2] == 3) {
            this.reputationArea = 0;
         } else if (this.sceneState[2] == 6) {
            this.reputationArea = 1;
         } else if (this.sceneState[2] == 9) {
            this.reputationArea = 2;
         } else if (this.sceneState[2] == 11) {
            this.reputationArea = 3;
         }
         break;
      default:
         break;
      }

      // screenState is set last, so the setup above and the return-state update still see the state
      // being left.
      this.screenState = targetState;
   }

   /**
    * A price record starts at shopEntry * shopRecordSize: offset 0 is the kind, 4 the base price, 5 the
    * factor. With base 100, factor 2, stats[kind + 27] = 3 and stats[11] = 10: 100 * 7 / 10 = 70,
    * then 70 - 7 = 63. Integer division truncates at each step.
    */
   private int getItemPrice(int shopEntry) {
      int price = GameData.shopItems[shopEntry * GameData.shopRecordSize + 4];
      short kind = GameData.shopItems[shopEntry * GameData.shopRecordSize];

      short factor;
      if ((factor = GameData.shopItems[shopEntry * GameData.shopRecordSize + 5]) > 0) {
         price = price * (1 + factor * this.stats[kind + 27]) / 10;
      }

      // discount in percent
      return price - price * this.stats[11] / 100;
   }

   /**
    * Only learnTimer 0 takes keys here. Keys 0 to 3 follow the neighbour links at offsets 11 to 14 of
    * the skill record, where -1 means no neighbour. Moving is blocked while a confirmation is
    * open.
    */
   private void handleTalentTreeKey(int keyCode) {
      if (this.learnTimer == 0) {
         switch(keyCode) {
         case 0:
         case 1:
         case 2:
         case 3:
            if (this.skillPhase == 0 && this.skillData[this.skillTarget * this.skillRecordLength + 11 + keyCode] != -1) {
               this.skillTarget = (byte)this.skillData[this.skillTarget * this.skillRecordLength + 11 + keyCode];
            }
            break;
         case 4:
         case 5:
            if (this.skillPhase == 0) {
               if (this.learnedSkills[this.skillData[this.skillTarget * this.skillRecordLength]] != 0) {
                  this.queueEvent(5);
                  return;
               }

               // both prerequisite skills must already be learned
               int canLearn = 1;

               // Offsets 9 and 10 hold prerequisite skill indices, and a negative value means
               // none. A prerequisite's flag is found through the first short of its own record.
               for(int pos = 9; pos <= 10; ++pos) {
                  if (this.skillData[this.skillTarget * this.skillRecordLength + pos] >= 0 && this.learnedSkills[this.skillData[this.skillData[this.skillTarget * this.skillRecordLength + pos] * this.skillRecordLength]] == 0) {
                     canLearn = 0;
                  }
               }

               if (canLearn != 0) {
                  this.skillPhase = 1;
               } else {
                  this.queueEvent(4);
               }
            } else if (this.skillPhase == 1) {
               // Offset 8 is the cost, compared against stats[4].
               if (this.skillData[this.skillTarget * this.skillRecordLength + 8] <= this.stats[4]) {
                  this.learnTimer = 6;
               } else if (this.counters2[0] != 0) {
                  this.enterState(35, 0);
                  // State 35 sets nothing up in enterState, so assigning purchasePage after the call
                  // is enough before the next draw.
                  this.purchasePage = 3;
                  this.leaveOnBack = true;
               } else {
                  this.queueEvent(3);
               }

               // The confirmation closes on every branch, whether or not the skill was affordable.
               this.skillPhase = 0;
               // counters[10] moves from 4 to 5 only.
               if (this.counters[10] == 4) {
                  this.counters[10] = 5;
               }
            }
            break;
         case 6:
         case 7:
            if (this.skillPhase == 0) {
               // recordReturn -1 returns to the stored state without overwriting that state's own return
               // target.
               this.enterState(this.returnStates[this.screenState], -1);
            } else {
               this.skillPhase = 0;
            }
            break;
         default:
            break;
         }

      }
   }

   /**
    * While motorcyclePrompt is set, only commands 5, 6 and 7 are handled, and each clears it. While
    * weaponPrompt is set, the same commands confirm or cancel a trade.
    */
   private void handleCommandKey() {
      if (this.motorcyclePrompt) {
         if (this.lastKey == 5) {
            this.enterState(35, 0);
            this.purchasePage = 7;
            this.leaveOnBack = true;
            this.player.nextAction = 0;
         } else if (this.lastKey != 6 && this.lastKey != 7) {
            return;
         }

         this.motorcyclePrompt = false;
         return;
      }

      if (this.weaponPrompt) {
         if (this.lastKey == 5) {
            this.weaponPrompt = false;
            // The comparison is strict, so having exactly buyCost is not enough.
            if (this.stats[13] > this.buyCost) {
               this.stats[13] -= this.buyCost;
               // The replaced item's id is saved before its slot is rewritten, so it can be put
               // back into the list below.
               this.droppedWeapon = this.player.heldWeapon;
               this.changeWeapon(this.touchedWeapon, true);
               PathMover item = (PathMover)this.groundItems.elementAt(this.touchedItemIndex);
               // Each slot in weaponRecords is 4 shorts: an in-use flag of 1 followed by three
               // values.
               this.weaponRecords[this.touchedWeapon << 2] = 1;
               this.weaponRecords[(this.touchedWeapon << 2) + 1] = (short)item.weaponValues[0];
               this.weaponRecords[(this.touchedWeapon << 2) + 2] = (short)item.weaponValues[1];
               this.weaponRecords[(this.touchedWeapon << 2) + 3] = (short)item.weaponValues[2];
               this.player.loadStats(this.stats, this.weaponRecords);

               // store the weapon records in record 2
               try {
                  this.recordStore = RecordStore.openRecordStore("Master_1", true);
                  // setRecord needs record 2 to exist, so a store with no records is left
                  // unwritten. Any failure is printed and the trade still completes.
                  if (this.recordStore.getNumRecords() > 0) {
                     this.openWriter();

                     for(int pos = 0; pos < this.weaponRecords.length; ++pos) {
                        this.dataOut.writeShort(this.weaponRecords[pos]);
                     }

                     byte[] data = this.byteOut.toByteArray();
                     this.recordStore.setRecord(2, data, 0, data.length);
                     this.closeWriter();
                  }

                  this.recordStore.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
                  try {
                     this.recordStore.closeRecordStore();
                  } catch (Exception ex) {
                  }
               }

               // The bought item is removed before the old one is appended. The dropped item
               // therefore ends up last, and touchedItemIndex now points at the following entry.
               this.groundItems.removeElementAt(this.touchedItemIndex);
               // the replaced item is put back into the list
               if (this.droppedWeapon > 0) {
                  this.groundItem = new PathMover();
                  this.groundItem.start(31, this.droppedWeapon, this.player.x, this.player.y);
                  this.groundItem.setWeaponValues(this.weaponRecords[(this.droppedWeapon << 2) + 1], this.weaponRecords[(this.droppedWeapon << 2) + 2], this.weaponRecords[(this.droppedWeapon << 2) + 3]);
                  this.groundItems.addElement(this.groundItem);
               }

               this.saveGame();
               return;
            }

            this.queueEvent(7);
            this.enterState(35, 0);
            this.purchasePage = 2;
            this.leaveOnBack = true;
            return;
         }

         if (this.lastKey == 6 || this.lastKey == 7) {
            this.weaponPrompt = false;
         }

         return;
      }

      switch(this.lastKey) {
      case 5:
         this.enterState(23, 1);
         return;
      case 6:
         if (this.slotHintShown == 1) {
            this.slotHintShown = 0;
            this.gameCanvas.hintPassCount = 2;
            this.enterState(13, 0);
            return;
         }

         this.enterState(12, 1);
         if (this.counters[10] == 1) {
            this.counters[10] = 2;
         }
         break;
      case 9:
         if (this.player.currentAction != 0) {
            return;
         }

         if (this.screenState == 34) {
            return;
         }

         // Under these counters, command 9 only sets motorcyclePrompt and changes nothing else.
         if (this.counters2[0] != 0 && this.counters[2] > 0 && this.counters2[1] == 0) {
            this.motorcyclePrompt = true;
            return;
         }

         // counters[13] keeps the form from before the switch to 7, and the branch below restores
         // it.
         if (this.player.formId != 7) {
            this.counters[13] = (short)this.player.formId;
            this.player.setForm(7);
            this.player.nextAction = 3;
            this.player.advance(0);
            if (this.nearNpc == -1) {
               return;
            }

            break;
         }

         this.player.setState(0);
         this.player.setForm(this.counters[13]);
         return;
      case 11:
         if (this.screenState == 5) {
            if (this.player.formId == 7) {
               return;
            }

            if (this.player.currentAction == 2) {
               return;
            }

            this.player.nextAction = 2;
            if (this.nearNpc != -1) {
               this.counters[13] = (short)this.player.formId;
               return;
            }
         }
         break;
      case 12:
         if (this.screenState == 5) {
            // Entries in mapRoomNodes are 5 shorts long, and sceneState[3] selects the entry.
            this.sceneState[19] = -GameData.mapRoomNodes[this.sceneState[3] * 5] + this.displayCenterX - 32;
            this.sceneState[20] = -GameData.mapRoomNodes[this.sceneState[3] * 5 + 1] + this.displayCenterY - 15;
            this.enterState(36, 0);
            // Clearing the command keeps it from being handled again on the next tick.
            this.lastKey = -1;
            this.sceneState[21] = 0;
            this.player.nextAction = 0;

            for(int pos = 0; pos < this.enemies.size(); ++pos) {
               this.scannedEnemy = (Boss)this.enemies.elementAt(pos);
               this.scannedEnemy.nextAction = 0;
            }

            return;
         }
         break;
      case 13:
         // Negative entries are empty. Only the first filled slot is used per command.
         for(int pos = 0; pos < this.healPotionSlots.length; ++pos) {
            if (this.healPotionSlots[pos] >= 0) {
               this.useBagItem(this.healPotionSlots[pos]);
               return;
            }
         }

         return;
      case 14:
         for(int pos = 0; pos < this.manaPotionSlots.length; ++pos) {
            if (this.manaPotionSlots[pos] >= 0) {
               this.useBagItem(this.manaPotionSlots[pos]);
               return;
            }
         }

         return;
      default:
         break;
      }
   }

   /**
    * A slot whose id is -1 is free. A used slot lasts rewardLabelLifetime + 1 ticks and is zeroed when it
    * is freed.
    */
   private void tickFloatingLabels() {
      for(int pos = 0; pos < this.rewardLabelIds.length; ++pos) {
         if (this.rewardLabelIds[pos] >= 0 && ++this.rewardLabelAges[pos] > this.rewardLabelLifetime) {
            this.rewardLabelAges[pos] = 0;
            this.rewardLabelAmounts[pos] = 0;
            this.rewardLabelIds[pos] = -1;
         }
      }

   }

   /**
    * Takes the first free slot, relying on its age having been zeroed when it was freed. When
    * every slot is taken, the label is dropped.
    */
   private void addFloatingLabel(int id, int data) {
      for(int pos = 0; pos < this.rewardLabelIds.length; ++pos) {
         if (this.rewardLabelIds[pos] < 0) {
            this.rewardLabelIds[pos] = (byte)id;
            this.rewardLabelAmounts[pos] = (short)data;
            return;
         }
      }

   }

 /**
  * Awards at most one entry per call, returning at the first one reached. Its index goes to
  * achievementPopup for drawing. With counters[2] == 5 nothing is checked and achievementPopup is left
  * as it is.
  */
 private void checkUnlocks() {
      if (this.counters[2] == 5) {
         return;
      }

      this.achievementPopup = -1;
      int reached = 0;
      if (GameData.achievementRecords == null) {
         return;
      }

      // each entry has 5 values: condition type, two parameters, money reward, item reward
      for(int pos = 0; pos < GameData.achievementRecords.length; pos += 5) {
         int index = pos / 5;
         if (!this.isUnlocked(index)) {
            switch(GameData.achievementRecords[pos]) {
            case 0:
               if (this.counters[14] >= GameData.achievementRecords[pos + 1]) {
                  reached = 1;
               }
               break;
            case 1:
               if (this.counters[15] >= GameData.achievementRecords[pos + 1]) {
                  reached = 1;
               }
               break;
            case 2:
               int allSeen = 1;

               for(int id = GameData.achievementRecords[pos + 1]; id <= GameData.achievementRecords[pos + 2]; ++id) {
                  if (!this.isQuestDone(id)) {
                     allSeen = 0;
                  }
               }

               if (allSeen != 0) {
                  reached = 1;
               }
               break;
            case 3:
               if (this.stats[13] >= GameData.achievementRecords[pos + 1] * GameData.achievementRecords[pos + 2]) {
                  reached = 1;
               }
               break;
            case 4:
               int slots = 0;

               for(int slot = 0; slot < this.weaponRecords.length; slot += 4) {
                  if (this.weaponRecords[slot] == 1) {
                     ++slots;
                  }
               }

               if (slots >= GameData.achievementRecords[pos + 1]) {
                  reached = 1;
               }
               break;
            case 5:
               int learned = 0;

               for(int skill = 0; skill < this.learnedSkills.length; ++skill) {
                  if (this.learnedSkills[skill] == 1) {
                     ++learned;
                  }
               }

               if (learned >= GameData.achievementRecords[pos + 1]) {
                  reached = 1;
               }
               break;
            case 6:
               int matching = 0;

               // Value -2 needs any of stats 29 to 32 at or above the threshold. Value -1 needs
               // all four.
               for(int stat = 29; stat <= 32; ++stat) {
                  if (this.stats[stat] >= GameData.achievementRecords[pos + 2]) {
                     ++matching;
                  }
               }

               if (GameData.achievementRecords[pos + 1] == -2) {
                  if (matching > 0) {
                     reached = 1;
                  }
               } else if (GameData.achievementRecords[pos + 1] == -1 && matching >= 4) {
                  reached = 1;
               }
               break;
            default:
               break;
            }

            if (reached != 0) {
               // An int mask holds bits for at most 32 entries.
               this.achievementBits |= 1 << index;
               if (GameData.achievementRecords[pos + 3] > -1) {
                  this.stats[13] += GameData.achievementRecords[pos + 3];
               }

               if (GameData.achievementRecords[pos + 4] > -1) {
                  // Item rewards of 100 and above go through upgradeWeapon: 103 upgrades weapon 3.
                  if (GameData.achievementRecords[pos + 4] >= 100) {
                     this.upgradeWeapon(GameData.achievementRecords[pos + 4] - 100, 0);
                  } else {
                     this.addToBag(1, GameData.achievementRecords[pos + 4]);
                  }
               }

               this.achievementPopup = (byte)index;
               return;
            }
         }
      }

   }

   /**
    * While eventHold is set and sceneState[1] is nonzero, the current event is frozen. An event
    * otherwise lasts eventDuration + 1 frames before the next one in the queue starts.
    */
   private void advanceEvent() {
      if (this.eventHold > 0 && this.sceneState[1] != 0) {
         return;
      }

      if (this.currentEvent >= 0) {
         if (++this.eventStep > this.eventDuration) {
            this.eventStep = 0;
            this.currentEvent = -1;
         }
      } else if (this.eventQueue[0] >= 0) {
         this.currentEvent = this.eventQueue[0];
         this.eventStep = 0;

         // The queue is kept packed from the front, so a free first slot means it is empty.
         for(int pos = 0; pos < this.eventQueue.length - 1; ++pos) {
            this.eventQueue[pos] = this.eventQueue[pos + 1];
         }

         this.eventQueue[this.eventQueue.length - 1] = -1;
      }

      // These events set a hold that only drawCurrentScreen releases, in the states that draw no
      // event panel.
      if (this.currentEvent == 23 || this.currentEvent >= 41 && this.currentEvent <= 48 || this.currentEvent >= 55 && this.currentEvent <= 62 || this.currentEvent == 64) {
         this.eventHold = 1;
      }

   }

   /**
    * Event 61 is queued only while event61Allowed is set. Otherwise it only marks event61Deferred. Any
    * other queued event clears both flags. When the queue is full, the event is dropped.
    */
   private void queueEvent(int eventId) {
      for(int pos = 0; pos < this.eventQueue.length; ++pos) {
         if (this.event61Allowed != 0 || eventId != 61) {
            this.event61Allowed = 0;
            this.event61Deferred = 0;
            if (this.eventQueue[pos] < 0) {
               if (pos == 0) {
                  this.eventQueue[pos] = (byte)eventId;
                  return;
               }

               // the same event is not queued twice in a row
               if (pos > 0 && this.eventQueue[pos - 1] != eventId) {
                  this.eventQueue[pos] = (byte)eventId;
               }
               break;
            }
         } else {
            this.event61Deferred = 1;
            break;
         }
      }

   }


    /**
     * Skipped entirely while sceneState[1] is positive. comboActive is cleared every tick and only set
     * again below, so it stays true just while the key is held.
     */
    private void handleKeys() {
        if (sceneState[1] > 0) return;
        int dirBits = 0;
        player.comboActive = false;
        if (lastKey == -1) {
            player.nextAction = 0;
        }
        if (isKeyHeld(4)) {
            if (nearNpc == -1) {
                // The special move uses up the counterWindow flag, so it fires once until that flag is set
                // true again. Form 7 never gets it and falls through to a plain attack.
                if (counterWindow && !player.specialMoveActive && player.formId != 7) {
                    counterWindow = false;
                    player.specialMoveActive = true;
                    counters[14]++;
                } else {
                    player.comboActive = true;
                }
            } else {
                if (npcs[nearNpc].roleId == 1) {
                    if (counters[2] == 5) {
                        // Guarded so that holding the key does not queue event 53 again on every
                        // tick.
                        if (currentEvent != 53) {
                            queueEvent(53);
                        }
                    } else {
                        enterState(15, 0);
                        heldKeys = 0;
                    }
                } else if (npcs[nearNpc].roleId == 0) {
                    // Kinds 1 and 4 are blocked by event 53 while counters[2] is 5. Any other kind
                    // not listed here gets the same special move or attack as having nothing in
                    // reach.
                    startDialog(rng.randomInRange(38, 6));
                } else if (npcs[nearNpc].roleId == 4) {
                    if (counters[2] == 5) {
                        if (currentEvent != 53) {
                            queueEvent(53);
                        }
                    } else {
                        enterState(17, 0);
                        heldKeys = 0;
                    }
                } else if (npcs[nearNpc].roleId == 5) {
                    // kind 5 has no action of its own
                } else if (npcs[nearNpc].roleId == 6) {
                    enterState(27, 0);
                    heldKeys = 0;
                } else if (npcs[nearNpc].roleId == 8) {
                    enterState(31, 0);
                    signupStep = 0;
                    heldKeys = 0;
                } else if (counterWindow && !player.specialMoveActive && player.formId != 7) {
                    counterWindow = false;
                    player.specialMoveActive = true;
                    counters[14]++;
                } else {
                    player.comboActive = true;
                }
                // Runs after the kind's own action, so an NPC with pending quests always ends in
                // state 26.
                if (npcs[nearNpc].queueLength > 0) {
                    enterState(26, 0);
                }
            }
        } else if (isKeyHeld(10)) {
            // Runs before the form 7 check, so form 7 still gets it.
            autoUsePotion();
            if (player.formId == 7) return;
            if (!player.weaponSkillActive && !player.specialMoveActive) {
                if (!cheatMode && counters2[0] != 0) {
                    // The cost is field 7 of the equipment's row of statsPerWeapon values. While
                    // invincibleTicks is nonzero the stamina check still applies but nothing is taken.
                    if (player.currentStamina >= GameData.weaponStats[player.heldWeapon * GameData.statsPerWeapon + 7]) {
                        if (invincibleTicks == 0) {
                            player.currentStamina -= GameData.weaponStats[player.heldWeapon * GameData.statsPerWeapon + 7];
                        }
                        player.weaponSkillActive = true;
                    } else if (currentEvent != 19) {
                        queueEvent(19);
                    }
                } else {
                    player.weaponSkillActive = true;
                }
            }
        } else if (isKeyHeld(11)) {
            lastKey = -1;
        }
        // direction bits: 4 left, 2 right, 8 up, 16 down
        if (isKeyHeld(2)) {
            dirBits += 4;
        } else if (isKeyHeld(3)) {
            dirBits += 2;
        }
        if (isKeyHeld(0)) {
            dirBits += 8;
        } else if (isKeyHeld(1)) {
            dirBits += 16;
        }
        if (dirBits != 0) {
            player.setInput(dirBits, 0);
        }
    }

    /**
     * Fires at most once per sprite, once hpPercent drops below 50. For example, eventId 3
     * queues trigger 4003.
     */
    private void checkHalfHpTrigger(Sprite sprite) {
        if (sprite.triggered || sprite.hpPercent >= 50) return;
        sprite.triggered = true;
        queueTrigger(4000 + sprite.eventId, 0);
    }

    /**
     * taskRecords holds 21 shorts per record. Fields 0 to 2 match sceneState[2], sceneState[3] and the
     * NPC index. Fields 3 to 5 do the same for the current quest. The record number is the
     * quest id, e.g. k = 42 gives quest 2.
     */
    private void refreshTaskList(int index) {
        npcs[index].queueLength = 0;
        if (currentQuest != null && sceneState[2] == GameData.taskRecords[currentQuest.questIndex * 21 + 3]
                && sceneState[3] == GameData.taskRecords[currentQuest.questIndex * 21 + 4]
                && index == GameData.taskRecords[currentQuest.questIndex * 21 + 5]) {
            // The active quest's id is added first and skipped in the loop so it is not added
            // twice.
            npcs[index].enqueue((byte) currentQuest.questIndex);
        }
        for (int k = 0; k < GameData.taskRecords.length; k += 21) {
            if (sceneState[2] == GameData.taskRecords[k] && sceneState[3] == GameData.taskRecords[k + 1]
                    && index == GameData.taskRecords[k + 2]) {
                int slot = k / 21;
                // Records with field 16 set to 1 are shown only until done.
                if (GameData.taskRecords[k + 16] == 1 && isQuestDone(slot)) continue;
                if (currentQuest != null && slot == currentQuest.questIndex) continue;
                npcs[index].enqueue((byte) slot);
            }
        }
    }

    private void updateEnemies() {
        if (sceneState[1] > 0) return;
        for (int idx = 0; idx < enemies.size(); idx++) {
            scannedEnemy = (Boss) enemies.elementAt(idx);
            if (scannedEnemy.dead) continue;
            // Facing follows the player only in actions 0 and 1 (currentAction).
            if (scannedEnemy.currentAction <= 1) {
                if (scannedEnemy.hurtLeft > player.x) {
                    scannedEnemy.facing = 1;
                } else if (scannedEnemy.hurtRight < player.x) {
                    scannedEnemy.facing = 0;
                }
            }
            if (isEvery16thTick() && scannedEnemy.damagePerPulse > 0 && scannedEnemy.damagePulsesLeft > 0) {
                scannedEnemy.hitPoints -= scannedEnemy.damagePerPulse;
                scannedEnemy.damagePulsesLeft--;
                spawnEffect(8, scannedEnemy.x, scannedEnemy.y, scannedEnemy.facing);
            }
            // The result is discarded, but the draw advances the generator; removing it changes
            // every later roll.
            rng.randomInRange(0, 100);
            Boss monster = scannedEnemy;
            if (monster.aiState == 0) {
                // Each type has 11 aiActors entries and draws from entries 1 to 10 (when
                // nextRandom() is not negative). The drawn state then indexes 5 aiCounts per type, so it must be 0
                // to 4.
                monster.aiState = aiActors[monster.pathId * 11 + rng.nextRandom() % 10 + 1];
                monster.aiTimer = aiCounts[monster.pathId * 5 + monster.aiState];
                monster.setGoal(player.x, player.y);
            }
            int dir;
            switch (monster.aiState) {
                case 1:
                    dir = 0;
                    if (monster.hurtLeft > player.x) {
                        dir += 4;
                    } else if (monster.hurtRight < player.x) {
                        dir += 2;
                    }
                    if (monster.hurtTop > player.y) {
                        dir += 8;
                    } else if (monster.hurtBottom < player.y) {
                        dir += 16;
                    }
                    if (dir != 0) {
                        monster.setInput(dir, 0);
                    }
                    // Touching the player rerolls the state instead of pushing further in.
                    if (boxesOverlap(monster.getHurtBounds(), player.getHurtBounds())) {
                        monster.aiState = aiActors[monster.pathId * 11 + rng.nextRandom() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.pathId * 5 + monster.aiState];
                    }
                    rollEnemyAttack(scannedEnemy, ResourceLoader.absolute(monster.x - player.x),
                            ResourceLoader.absolute(monster.y - player.y), actRange[scannedEnemy.pathId]);
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    break;
                case 2:
                    scannedEnemy.nextAction = 0;
                    if (scannedEnemy.aiTimer <= 0) {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                // States 3 and 4 alternate: close to within 8 px horizontally, then to within 3 px
                // vertically, then back.
                case 3:
                    monster.nextAction = 1;
                    if (monster.x - monster.goalX > 8) {
                        monster.heldDirections = 4;
                    } else if (monster.x - monster.goalX < -8) {
                        monster.heldDirections = 2;
                    } else {
                        monster.aiState = 4;
                    }
                    if (boxesOverlap(monster.getHurtBounds(), player.getHurtBounds())) {
                        monster.aiState = aiActors[monster.pathId * 11 + rng.nextRandom() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.pathId * 5 + monster.aiState];
                    }
                    rollEnemyAttack(scannedEnemy, ResourceLoader.absolute(monster.x - player.x),
                            ResourceLoader.absolute(monster.y - player.y), actRange[scannedEnemy.pathId]);
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    break;
                case 4:
                    monster.nextAction = 1;
                    if (monster.y - monster.goalY > 3) {
                        monster.heldDirections = 8;
                    } else if (monster.y - monster.goalY < -3) {
                        monster.heldDirections = 16;
                    } else {
                        monster.aiState = 3;
                    }
                    if (boxesOverlap(monster.getHurtBounds(), player.getHurtBounds())) {
                        monster.aiState = aiActors[monster.pathId * 11 + rng.nextRandom() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.pathId * 5 + monster.aiState];
                    }
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    rollEnemyAttack(scannedEnemy, ResourceLoader.absolute(monster.x - player.x),
                            ResourceLoader.absolute(monster.y - player.y), actRange[scannedEnemy.pathId]);
                    break;
                default:
                    break;
            }
            // Counts down in every state; states 1 to 4 and 16 and 17 end when it reaches zero.
            scannedEnemy.aiTimer--;
            // Set after the switch, so a special move idles every enemy whatever was chosen this
            // tick.
            if (player.specialMoveActive) {
                scannedEnemy.aiState = 2;
            }
        }
    }

    private void updateEnemyStates() {
        for (int idx = 0; idx < enemies.size(); idx++) {
            scannedEnemy = (Boss) enemies.elementAt(idx);
            if (scannedEnemy.dead) continue;
            switch (scannedEnemy.aiState) {
                case 0:
                    scannedEnemy.nextAction = 0;
                    break;
                case 7:
                    if (sceneState[0] == 0) {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 10:
                    scannedEnemy.nextAction = 2;
                    // In action 9, states 10, 11 and 14 go on to state 16 with animation 4 instead
                    // of back to 0.
                    if (scannedEnemy.currentAction == 9) {
                        scannedEnemy.nextAction = 4;
                        scannedEnemy.aiState = 16;
                    } else {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 11:
                    scannedEnemy.nextAction = 3;
                    if (scannedEnemy.pathId > 22 && sceneState[16] % 2 == 0) {
                        scannedEnemy.aiState = 0;
                    } else if (scannedEnemy.currentAction == 9) {
                        scannedEnemy.nextAction = 4;
                        scannedEnemy.aiState = 16;
                    } else {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 12:
                    scannedEnemy.nextAction = 4;
                    scannedEnemy.aiState = 0;
                    break;
                case 14:
                    scannedEnemy.nextAction = 5;
                    if (scannedEnemy.currentAction == 9) {
                        scannedEnemy.nextAction = 4;
                        scannedEnemy.aiState = 16;
                    } else {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 13:
                    scannedEnemy.nextAction = 6;
                    setScreenShake(4);
                    scannedEnemy.aiState = 0;
                    break;
                case 17:
                    scannedEnemy.nextAction = 7;
                    if (scannedEnemy.aiTimer <= 0) {
                        scannedEnemy.dazed = false;
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 15:
                    scannedEnemy.nextAction = 8;
                    scannedEnemy.aiState = 16;
                    // Gives state 16 a 60-tick hold (aiTimer), counted down in updateEnemies.
                    scannedEnemy.aiTimer = 60;
                    break;
                case 16:
                    scannedEnemy.nextAction = 9;
                    if (scannedEnemy.aiTimer <= 0) {
                        scannedEnemy.aiState = 0;
                    }
                    break;
                case 18:
                    scannedEnemy.nextAction = 10;
                    scannedEnemy.aiState = 0;
                    break;
                case 29:
                    scannedEnemy.nextAction = 11;
                    break;
                default:
                    break;
            }
            // Checked after the switch, so a dazed enemy (Boss.dazed) is held in state 17 until its
            // timer runs out and case 17 clears the flag.
            if (scannedEnemy.dazed) {
                scannedEnemy.aiState = 17;
            }
        }
    }

    // ranges holds groups of four: max distance x, max distance y, chance in percent, attack pattern
    private Boss rollEnemyAttack(Boss enemy, int distanceX, int distanceY, short[] ranges) {
        if (enemy.isStunned) return enemy;
        for (int slot = 0; slot < ranges.length; slot += 4) {
            if (distanceX < ranges[slot] && distanceY < ranges[slot + 1] && !enemy.comboActive && sceneState[16] % 3 == 0) {
                if (rng.randomInRange(0, 100) < ranges[slot + 2]) {
                    // Equal x leaves facing as it was.
                    if (enemy.x < player.x) {
                        enemy.facing = 0;
                    } else if (enemy.x > player.x) {
                        enemy.facing = 1;
                    }
                    enemy.patternIndex = (byte) ranges[slot + 3];
                    enemy.comboStep = 0;
                    enemy.comboActive = true;
                }
                break;
            }
        }
        return enemy;
    }

    private void updateAll() {
        // Slowdown is reset each tick, so the form 5 exemption lasts only while stats[21] stays
        // positive.
        player.setSlowdown(GameData.formSlowdowns[player.formId], GameData.formSlowdowns[player.formId]);
        if (player.formId == 5 && stats[21] > 0) {
            player.setSlowdown(0, 0);
        }
        player.advance(sceneState[11]);
        checkHalfHpTrigger(player);
        updateVisibility(player);
        applyActionEffects(player);

        for (int idx = 0; idx < enemies.size(); idx++) {
            scannedEnemy = (Boss) enemies.elementAt(idx);
            scannedEnemy.update(sceneState[11]);
            updateVisibility(scannedEnemy);
            clampToFloor(scannedEnemy);
            checkHalfHpTrigger((Sprite) scannedEnemy);
            applyActionEffects(scannedEnemy);
            // Only the first locked-on enemy is taken, and only while no target is set.
            if (scannedEnemy.isBoss && targetIndex == -1) {
                targetIndex = idx;
            }
        }

        for (int idx = 0; idx < missiles.size(); idx++) {
            entity = (Monster) missiles.elementAt(idx);
            entity.update(sceneState[11]);
            if (!entity.active) {
                missiles.removeElementAt(idx);
            } else {
                updateVisibility(entity);
            }
        }

        for (int idx = 0; idx < sparks.size(); idx++) {
            entity = (Monster) sparks.elementAt(idx);
            // Hit sparks advance with 0 rather than sceneState[11].
            entity.update(0);
            if (!entity.active) {
                sparks.removeElementAt(idx);
            }
        }

        // Reset each tick and left at the last NPC whose trigger area overlaps the player;
        // handleKeys reads it next.
        nearNpc = -1;
        for (int idx = 0; idx < npcs.length; idx++) {
            if (!npcs[idx].active) continue;
            refreshTaskList(idx);
            if (npcs[idx].roleId != 1 && npcs[idx].roleId != 2 && sceneState[0] == 0) {
                if (npcs[idx].x > player.x) {
                    npcs[idx].facing = 1;
                } else {
                    npcs[idx].facing = 0;
                }
            }
            npcs[idx].steer(sceneState[11]);
            updateVisibility(npcs[idx]);
            if (boxesOverlap(npcs[idx].getAttackBounds(), player.getHurtBounds())) {
                nearNpc = idx;
            }
        }

        for (int idx = 0; idx < groundItems.size(); idx++) {
            groundItem = (PathMover) groundItems.elementAt(idx);
            groundItem.update(sceneState[11]);
            updateVisibility(groundItem);
            if (!groundItem.active) {
                groundItems.removeElementAt(idx);
            }
        }

        // Steps 1 to 3 each load one weapon image group on their own tick; step 0 loads nothing. The
        // finishing branch runs on the first tick after the last step.
        if (weaponSwapRunning && loadStep < loadStepCount) {
            if (loadStep == 1) {
                if (weaponImageGroups[1] > 0) {
                    gameCanvas.loadSpriteDataInto(weaponImageGroups[2], weaponImageGroups[1]);
                }
            } else if (loadStep == 2) {
                if (weaponImageGroups[3] > 0) {
                    gameCanvas.loadSpriteData(weaponImageGroups[3], weaponImageGroups[4]);
                }
            } else if (loadStep == 3) {
                if (weaponImageGroups[5] > 0) {
                    gameCanvas.loadSpriteDataInto(weaponImageGroups[6], weaponImageGroups[5]);
                }
            }
            loadStep++;
        } else if (weaponSwapRunning) {
            if (droppedWeapon > 0) {
                groundItem = new PathMover();
                groundItem.start(31, droppedWeapon, player.x, player.y);
                groundItem.setWeaponValues(weaponRecords[(droppedWeapon << 2) + 1], weaponRecords[(droppedWeapon << 2) + 2], weaponRecords[(droppedWeapon << 2) + 3]);
                groundItems.addElement(groundItem);
            }
            if (pickedWeapon > 0) {
                groundItem = (PathMover) groundItems.elementAt(touchedItemIndex);
                // weaponRecords holds 4 shorts per weapon: an owned flag and three values, e.g. weapon 3
                // uses indices 12 to 15. A first record queues event 21; a higher first value
                // later queues event 22.
                if (weaponRecords[groundItem.pickupId << 2] == 0) {
                    weaponRecords[groundItem.pickupId << 2] = 1;
                    weaponRecords[(groundItem.pickupId << 2) + 1] = (short) groundItem.weaponValues[0];
                    weaponRecords[(groundItem.pickupId << 2) + 2] = (short) groundItem.weaponValues[1];
                    weaponRecords[(groundItem.pickupId << 2) + 3] = (short) groundItem.weaponValues[2];
                    queueEvent(21);
                } else if (groundItem.weaponValues[0] > weaponRecords[(groundItem.pickupId << 2) + 1]) {
                    weaponRecords[(groundItem.pickupId << 2) + 1] = (short) groundItem.weaponValues[0];
                    queueEvent(22);
                }
                groundItems.removeElementAt(touchedItemIndex);
            }
            weaponSwapRunning = false;
            player.setSegment(weaponImageGroups[0]);
            player.loadStats(stats, weaponRecords);
            gameCanvas.createFrameImage(player.heldWeapon);
            queueTrigger(1000 + player.heldWeapon, 0);
        }
        // Done after the weapon swap so the player is clamped to the floor edges before the
        // camera follows.
        clampToFloor(player);
        camera.update();
    }


    private void updateCombat() {
        // A positive sceneState[1] blocks all collision work for the frame.
        if (this.sceneState[1] > 0) {
            return;
        }
        // sceneState[11] is counted down in tickTimers, and collisions are skipped while it is above
        // 0.
        if (this.sceneState[11] == 0) {
            if (this.player.currentAction != 2) {
                this.hitLanded = false;
                // chance per enemy kind that a hit turns into reaction 18
                short[] reactionChance = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 20, 5, 5, 0, 0};
                int counterTargetFound = 0;
                int lastHitIndex = -1;
                for (int i = 0; i < this.enemies.size(); i++) {
                    this.scannedEnemy = (Boss) this.enemies.elementAt(i);
                    if (this.scannedEnemy.onScreen && !this.scannedEnemy.dead) {
                        if (this.hits(this.player, this.scannedEnemy)) {
                            this.hitLanded = true;
                            lastHitIndex = i;
                            this.player.hitsLanded++;
                            if (this.scannedEnemy.isBoss) {
                                this.targetIndex = i;
                            }
                            // reactionChance has 30 entries, so enemy kind must stay in 0..29.
                            if (reactionChance[this.scannedEnemy.pathId] > this.rng.randomInRange(0, 100)
                                    && this.scannedEnemy.currentAction != ACTION_ATTACK && this.scannedEnemy.isStunned) {
                                this.scannedEnemy.aiState = 18;
                                // This break ends the whole enemy scan for the frame. Later
                                // enemies are not checked, and the lastHitEnemy and hitStopDelay
                                // bookkeeping below is skipped for this hit.
                                break;
                            }
                            if (this.player.formId == 7) {
                                if (this.scannedEnemy.pathId <= 22 || this.scannedEnemy.currentAction < 12
                                        || this.scannedEnemy.currentAction > 17) {
                                    this.scannedEnemy.aiState = 13;
                                    this.scannedEnemy.canHit = false;
                                }
                                this.damageEnemy(this.player, this.scannedEnemy);
                                this.spawnEffect(this.sparkIds[this.attackSide][RANGE_ATTACK_FAR], this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                                // This continue also skips the bookkeeping after the hit branch. A
                                // form 7 player never sets lastHitEnemy or hitStopDelay here, and
                                // attackSide keeps its previous value.
                                continue;
                            }
                            // (facing + 1) % 2 swaps 0 and 1, so the enemy faces the opposite way
                            // to the player.
                            this.scannedEnemy.facing = (byte) ((this.player.facing + 1) % 2);
                            this.attackSide = (byte) this.player.side;
                            if (this.player.specialMoveActive) {
                                // actionHitReactions holds 16 entries per weapon, indexed by action minus
                                // 10, so action must be 10..25. For example, weapon 2 with action 12
                                // reads index 34.
                                this.scannedEnemy.aiState = GameData.actionHitReactions[(this.player.heldWeapon << 4) + this.player.currentAction - 10];
                                this.scannedEnemy.canHit = false;
                            } else if (this.player.weaponSkillActive) {
                                this.scannedEnemy.aiState = GameData.actionHitReactions[(this.player.heldWeapon << 4) + this.player.currentAction - 10];
                                this.scannedEnemy.canHit = false;
                                System.out.println("?????????????");
                                this.player.currentStamina++;
                                if (this.player.currentStamina > this.player.maxStamina) {
                                    this.player.currentStamina = this.player.maxStamina;
                                }
                            } else if (this.stats[10] > this.rng.randomInRange(0, 100)) {
                                this.scannedEnemy.aiState = 15;
                            } else {
                                Boss target = this.scannedEnemy;
                                switch (this.player.formId) {
                                    case 1:
                                        // Forms 1, 2 and 4 have a fixed chance of about 10 in 100,
                                        // and only when the matching stat is positive. Forms 3, 5
                                        // and 6 use the stat itself as the chance.
                                        if (this.stats[17] > 0 && 10 > this.rng.randomInRange(0, 100)) {
                                            target.damagePerPulse = this.stats[17];
                                            target.damagePulsesLeft = 30;
                                        }
                                        break;
                                    case 2:
                                        if (this.stats[14] > 0 && 10 > this.rng.randomInRange(0, 100)) {
                                            target.damagePerPulse = this.stats[14];
                                            target.damagePulsesLeft = 30;
                                        }
                                        break;
                                    case 3:
                                        if (this.stats[25] > this.rng.randomInRange(0, 100)) {
                                            target.aiState = 17;
                                            target.dazed = true;
                                            target.aiTimer = 45;
                                        }
                                        break;
                                    case 4:
                                        if (this.stats[15] > 0 && 10 > this.rng.randomInRange(0, 100)) {
                                            target.damagePerPulse = this.stats[15];
                                            target.damagePulsesLeft = 30;
                                        }
                                        break;
                                    case 5:
                                        if (this.stats[16] > this.rng.randomInRange(0, 100)) {
                                            target.aiState = 17;
                                            target.dazed = true;
                                            target.aiTimer = 50;
                                        }
                                        break;
                                    case 6:
                                        if (this.stats[18] > this.rng.randomInRange(0, 100)) {
                                            target.aiState = 17;
                                            target.dazed = true;
                                            target.aiTimer = 40;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                byte skillType = GameData.comboHitReactions[this.player.heldWeapon][this.player.comboStep];
                                // The enemy keeps its current aiState only when its kind is
                                // above 22, it is in an attack action, the skill type is 10, 11 or
                                // 14, and aiState is not 17. In every other case the skill type
                                // replaces it, including a 17 just set by the switch above. The
                                // dazed and aiTimer values set above stay either way.
                                if (this.scannedEnemy.pathId <= 22 || skillType != 10 && skillType != 11 && skillType != 14
                                        || !this.scannedEnemy.inAttackAction || this.scannedEnemy.aiState == 17) {
                                    this.scannedEnemy.aiState = skillType;
                                    this.scannedEnemy.canHit = false;
                                }
                            }
                            this.damageEnemy(this.player, this.scannedEnemy);
                            // Plain hits pick a random spark column. With weaponSkillUsed, or during
                            // the fly attack or dive actions, the far column is used.
                            if (!this.player.weaponSkillUsed && this.player.currentAction != ACTION_FLY_ATTACK && this.player.currentAction != ACTION_FLY_DIVE) {
                                this.spawnEffect(this.sparkIds[this.attackSide][this.rng.randomInRange(0, 2)], this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                            } else {
                                this.spawnEffect(this.sparkIds[this.attackSide][RANGE_ATTACK_FAR], this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                            }
                        } else if (this.hits(this.scannedEnemy, this.player) && this.player.currentAction != 2
                                && (this.stats[7] != 1 || !this.player.specialMoveActive)) {
                            this.scannedEnemy.hitsLanded++;
                            this.player.cancelMoves();
                            this.counterWindow = false;
                            this.player.facing = (byte) ((this.scannedEnemy.facing + 1) % 2);
                            if (this.player.formId == 7) {
                                this.player.setForm(this.counters[13]);
                                this.bagStep = (byte) 0;
                                this.player.nextAction = 9;
                            } else {
                                // Six entries per enemy type (form, formId), for actions 12..17. For
                                // example, form 3 with action 14 reads index 20.
                                this.player.nextAction = this.hitReactions[this.scannedEnemy.formId * 6 + this.scannedEnemy.currentAction - 12];
                                Boss attacker = this.scannedEnemy;
                                switch (attacker.pathId) {
                                    case 22:
                                    case 23:
                                        this.setScreenShake(4);
                                        break;
                                    default:
                                        break;
                                }
                                this.spawnEffect(8, this.player.x, this.player.y, this.player.facing);
                                this.damagePlayer(this.scannedEnemy, this.player);
                            }
                            // pushed back in front of the attacker
                            if (this.player.nextAction == 8) {
                                this.player.x = this.scannedEnemy.x - Sprite.DIRECTION_SIGN[this.scannedEnemy.facing] * 10;
                                this.player.y = this.scannedEnemy.y;
                            }
                        }
                        // Once any enemy was hit, hitLanded stays true for the rest of the scan, so
                        // this runs for every later enemy too. lastHitEnemy ends as the index of the last
                        // enemy the player hit. Setting hitStopDelay to 1 makes tickTimers run
                        // setHitStop on the next tick.
                        if (this.hitLanded) {
                            this.lastHitEnemy = lastHitIndex;
                            this.hitStopDelay = 1;
                        }
                        // The zone is 60 wide ahead of the player and 10 above and below. Facing 0
                        // covers x to x+60; any other facing covers x-60 to x.
                        if (inRect(this.scannedEnemy.x, this.scannedEnemy.y, this.player.x + (this.player.facing == 0 ? 0 : -60), this.player.y - 10,
                                this.player.x + (this.player.facing == 0 ? 60 : 0), this.player.y + 10)) {
                            if (this.scannedEnemy.aiState == 16) {
                                this.counterWindow = true;
                                // Latches for the rest of this scan, so a later enemy outside the
                                // zone does not clear counterWindow again in the else branch.
                                counterTargetFound = 1;
                                if (this.player.canHit) {
                                    this.player.weaponSkillActive = true;
                                    this.counterWindow = false;
                                    this.counters[14]++;
                                }
                            }
                        } else if (counterTargetFound == 0) {
                            this.counterWindow = false;
                        }
                    }
                }
            }
            if (this.player.currentAction != 2) {
                for (int missileIndex = 0; missileIndex < this.missiles.size(); missileIndex++) {
                    this.entity = (Monster) this.missiles.elementAt(missileIndex);
                    if (this.entity.onScreen) {
                        if (this.entity.shooterSide == 0) {
                            // There is no break, so one player missile can hit several enemies in
                            // the same frame, with handleHit() run once per hit.
                            for (int enemyIndex = 0; enemyIndex < this.enemies.size(); enemyIndex++) {
                                this.scannedEnemy = (Boss) this.enemies.elementAt(enemyIndex);
                                if (this.scannedEnemy.onScreen && this.hits(this.entity, this.scannedEnemy)) {
                                    if (this.player.weaponSkillUsed) {
                                        this.spawnEffect(this.sparkIds[this.entity.sparkRow][RANGE_ATTACK_FAR], this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                                    } else {
                                        this.spawnEffect(this.sparkIds[this.entity.sparkRow][this.rng.randomInRange(0, 2)], this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                                    }
                                    this.spawnEffect(8, this.scannedEnemy.x, this.scannedEnemy.y, this.scannedEnemy.facing);
                                    // hitReaction doubles as the enemy's reaction. A value of 7
                                    // also sets dazed with aiTimer at 30.
                                    this.scannedEnemy.aiState = this.entity.hitReaction;
                                    if (this.entity.hitReaction == 7) {
                                        this.scannedEnemy.dazed = true;
                                        this.scannedEnemy.aiTimer = 30;
                                    }
                                    this.entity.handleHit();
                                    this.damageEnemy(this.player, this.scannedEnemy);
                                }
                            }
                        } else if (this.hits(this.entity, this.player) && this.player.currentAction != 2
                                && (this.stats[7] != 1 || !this.player.specialMoveActive)) {
                            if (this.player.formId == 7) {
                                this.player.setForm(this.counters[13]);
                                this.bagStep = (byte) 0;
                                this.player.nextAction = 9;
                            } else {
                                this.player.specialMoveActive = false;
                                this.player.canHit = false;
                                this.spawnEffect(8, this.player.x, this.player.y, this.player.facing);
                                this.player.nextAction = this.entity.hitReaction;
                                // Only this branch deactivates the missile. Against a form 7
                                // player the missile stays active.
                                this.entity.active = false;
                            }
                            this.damagePlayer(this.scannedEnemy, this.player);
                        }
                    }
                }
            }
            // Cleared every frame, so touchedWeapon and touchedForSale hold an autoPickup-0 item's pickupId and
            // forSale only while the player still touches it. When several such items overlap,
            // the last one in the list wins.
            touchedWeapon = 0;
            this.touchedForSale = 0;
            for (int pickupIndex = 0; pickupIndex < this.groundItems.size(); pickupIndex++) {
                this.groundItem = (PathMover) this.groundItems.elementAt(pickupIndex);
                if (this.groundItem.onScreen && this.player.hasHurtBox
                        && boxesOverlap(this.player.getHurtBounds(), this.groundItem.getHurtBounds())) {
                    // Items with a nonzero autoPickup are taken at once. The return allows at most one
                    // per frame and ends updateCombat.
                    if (this.groundItem.autoPickup != 0) {
                        this.addFloatingLabel(this.groundItem.pickupId, 0);
                        if (this.groundItem.pickupId == 14) {
                            this.stats[13] += 10;
                        } else {
                            this.addToBag(1, this.groundItem.pickupId);
                            // Trigger ids are 2000 plus the pickupId, so pickupId 5 gives 2005.
                            this.queueTrigger(2000 + this.groundItem.pickupId, 0);
                        }
                        this.groundItem.active = false;
                        return;
                    }
                    this.touchedWeapon = this.groundItem.pickupId;
                    this.touchedForSale = this.groundItem.forSale;
                    this.touchedItemIndex = pickupIndex;
                    this.lastTouchedItem = this.groundItem;
                }
            }
        }
    }

    private void spawnEffect(int effectId, int x, int y, byte facing) {
        Monster spark = new Monster();
        // random offset in the range -13..13
        this.randomOffset = (byte) (this.rng.random.nextInt() % 14);
        // The same offset is applied to x and y, so effects scatter along a diagonal.
        spark.spawn(effectId, x + this.randomOffset, y + this.randomOffset, facing);
        this.sparks.addElement(spark);
    }

    private void buildRenderList() {
        this.drawList.removeAllElements();
        if (this.player.onScreen) {
            addDrawItem(this.player);
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            this.scannedEnemy = (Boss) this.enemies.elementAt(i);
            if (this.scannedEnemy.onScreen) {
                addDrawItem((Sprite) this.scannedEnemy);
            }
        }
        for (int pickupIndex = 0; pickupIndex < this.groundItems.size(); pickupIndex++) {
            this.groundItem = (PathMover) this.groundItems.elementAt(pickupIndex);
            if (this.groundItem.onScreen) {
                addDrawItem(this.groundItem);
            }
        }
        for (int missileIndex = 0; missileIndex < this.missiles.size(); missileIndex++) {
            this.entity = (Monster) this.missiles.elementAt(missileIndex);
            if (this.entity.onScreen) {
                addDrawItem(this.entity);
            }
        }
        for (int npcIndex = 0; npcIndex < this.npcs.length; npcIndex++) {
            if (this.npcs[npcIndex].active) {
                addDrawItem((Sprite) this.npcs[npcIndex]);
            }
        }
        // Sparks are added without an onScreen check, unlike the other lists, and they are added
        // last.
        for (int sparkIndex = 0; sparkIndex < this.sparks.size(); sparkIndex++) {
            this.entity = (Monster) this.sparks.elementAt(sparkIndex);
            addDrawItem(this.entity);
        }
    }

    private void tickTimers() {
        if (this.sceneState[11] > 0) {
            this.sceneState[11]--;
        }
        if (this.sceneState[10] >= 0) {
            // The shift uses the current value before the decrement. A start of 3 gives shifts of
            // 3, 2, 1 and 0 over four ticks, and the counter then rests at -1.
            this.camera.shift(this.sceneState[10]);
            this.sceneState[10]--;
        }
        if (this.sceneState[12] > 0) {
            this.sceneState[12]--;
        }
        if (this.sceneState[13] > 0) {
            this.sceneState[13]--;
        }
        if (this.sceneState[31] > 0) {
            this.sceneState[31]--;
        }
        if (this.hitStopDelay > 0) {
            this.hitStopDelay--;
            if (this.hitStopDelay == 0) {
                // Set to -1 rather than left at 0, so the setHitStop call runs once for each time
                // hitStopDelay is set to 1.
                this.hitStopDelay = -1;
                if (this.player.currentAction == ACTION_FLY_ATTACK) {
                    setHitStop(0);
                } else if (this.player.currentAction == ACTION_FLY_DIVE) {
                    setHitStop(0);
                } else if (this.player.currentAction != ACTION_STATUS_ATTACK && (this.player.formId != 4 || (this.player.currentAction != 17 && this.player.currentAction != 18))) {
                    setHitStop(GameData.formHitPauses[this.player.formId]);
                }
            }
        }
        // These slots are rebuilt every tick, with -1 marking an empty slot. When several cells
        // share a row, the last index wins. Indexes are stored as bytes, so list positions above
        // 127 wrap.
        this.healPotionSlots[0] = -1;
        this.healPotionSlots[1] = -1;
        this.healPotionSlots[2] = -1;
        this.manaPotionSlots[0] = -1;
        this.manaPotionSlots[1] = -1;
        for (int bagIndex = 0; bagIndex < this.bagItems.size(); bagIndex++) {
            Cell cell = (Cell) this.bagItems.elementAt(bagIndex);
            switch (cell.row) {
                case 0:
                case 1:
                case 2:
                    this.healPotionSlots[cell.row] = (byte) bagIndex;
                    break;
                case 3:
                case 4:
                    this.manaPotionSlots[cell.row - 3] = (byte) bagIndex;
                    break;
                default:
                    break;
            }
        }
        if (this.sceneState[27] > 0) {
            // Once started, this counts up and returns to 0 after passing 52. Starting from 1,
            // that takes 52 ticks.
            this.sceneState[27]++;
            if (this.sceneState[27] > 52) {
                this.sceneState[27] = 0;
            }
        }
        // Runs on ticks where sceneState[16] is a multiple of 16 and counters[11] is nonzero;
        // sceneState[16] itself is not changed here. The result is floored at 0.
        if (this.sceneState[16] % 16 == 0 && this.counters[11] != 0) {
            this.sceneState[26]--;
            if (this.sceneState[26] < 0) {
                this.sceneState[26] = 0;
            }
        }
        this.cooldown--;
        if (this.cooldown < 0) {
            this.cooldown = 0;
        }
        // Returning here skips quest handling and the slotUnlockable update, so slotUnlockable keeps its
        // previous value while sceneState[0] is nonzero.
        if (this.sceneState[0] != 0) {
            return;
        }
        if (this.currentQuest != null && this.currentQuest.active) {
            this.currentQuest.tick();
            if (this.currentQuest.mode == 0) {
                // Copies the itemCount of the first cell whose row matches targetId.
                for (int cellIndex = 0; cellIndex < this.bagItems.size(); cellIndex++) {
                    Cell bagCell = (Cell) this.bagItems.elementAt(cellIndex);
                    if (bagCell.row == this.currentQuest.targetId) {
                        this.currentQuest.progressCount = (short) bagCell.itemCount;
                        break;
                    }
                }
            } else if (this.currentQuest.state == 0 && this.currentQuest.mode == 3 && this.sceneState[2] == this.currentQuest.targetId
                    && this.sceneState[3] == this.currentQuest.threshold) {
                this.currentQuest.state = 2;
            }
            // State 2 queues event 52 and keeps the quest object but marks it inactive. State 1
            // queues event 51 and drops the reference.
            if (this.currentQuest.state == 2) {
                queueEvent(52);
                this.currentQuest.active = false;
            } else if (this.currentQuest.state == 1) {
                queueEvent(51);
                this.currentQuest = null;
            }
        }
        this.slotUnlockable = false;
        // counters[1] must be at least 1 here, because expThresholds is indexed by counters[1]
        // minus one.
        if (this.counters[2] > 0 && this.stats[4] > GameData.expThresholds[this.counters[1] - 1] && this.learnedSkills[60] == 0) {
            this.slotUnlockable = true;
        }
    }


    private void applyActionEffects(Sprite sprite) {
        switch (sprite.pathId) {
            case 0: {
                if (sprite.currentAction == ACTION_FLY_ATTACK) {
                    sceneState[12] = 2;
                } else if (sprite.currentAction == ACTION_STATUS_ATTACK) {
                    sceneState[13] = 2;
                } else if (sprite.currentAction == 2 && sprite.actionTicks == 0) {
                    // This branch runs only on the first tick of action 2, so weapon change or
                    // prompt fires once per entry into that action.
                    if (touchedForSale == 1) {
                        // The loop does not stop at a match, so with duplicate keys the last one
                        // wins; with no match buyCost keeps its old value.
                        for (int i = 0; i < saleWeaponIds.length; i++) {
                            if (saleWeaponIds[i] == touchedWeapon) {
                                buyCost = saleWeaponPrices[i];
                            }
                        }
                        sprite.elapsed = 0;
                        weaponPrompt = true;
                    } else {
                        droppedWeapon = player.heldWeapon;
                        pickedWeapon = touchedWeapon;
                        changeWeapon(touchedWeapon, false);
                        sprite.elapsed = 0;
                    }
                } else if (sprite.currentAction != 2) {
                    if (sprite.currentAction == 0) {
                        if (isEvery16thTick()) {
                            player.currentStamina += stats[12];
                            if (player.currentStamina > player.maxStamina) {
                                player.currentStamina = player.maxStamina;
                            }
                        }
                    } else if (sprite.currentAction == 1) {
                        counterWindow = false;
                    }
                }
                // Kind 0 sprites are cast to Enemy here, so every sprite of kind 0 must be an
                // Enemy.
                int type = ((Enemy) sprite).formId;
                if (type == 1) {
                    if (sprite.currentAction == 21 && sprite.actionTicks == 2) {
                        byte index = pickEnemyIndex(false);
                        // A negative index means no target was found; the return also skips the
                        // rest of this callback.
                        if (index < 0) {
                            return;
                        }
                        // jump behind the chosen enemy, facing it
                        sprite.x = ((Boss) enemies.elementAt(index)).x;
                        // Placing the sprite 30 pixels along the target's facing sign and then
                        // flipping its facing puts it on the target's far side, facing the target.
                        sprite.x += PathActor.DIRECTION_SIGN[((Boss) enemies.elementAt(index)).facing] * 30;
                        // Turning to face the target assumes facing is 0 or 1; (facing + 1) % 2 swaps
                        // them.
                        sprite.facing = (byte) ((((Boss) enemies.elementAt(index)).facing + 1) % 2);
                        sprite.y = ((Boss) enemies.elementAt(index)).y;
                    }
                } else if (type == 2) {
                    if (sprite.currentAction == 19 && sprite.actionTicks == 1) {
                        entity = new Monster();
                        entity.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                        missiles.addElement(entity);
                    } else if (sprite.currentAction == 20 && sprite.actionTicks == 1) {
                        // Weapon 8 fires the same five configs 3 and 6 to 9 as other weapons, each
                        // with hitReaction set to 7.
                        if (sprite.heldWeapon == 8) {
                            entity = new Monster();
                            entity.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            entity.hitReaction = 7;
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(6, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            entity.hitReaction = 7;
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(7, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            entity.hitReaction = 7;
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(8, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            entity.hitReaction = 7;
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(9, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            entity.hitReaction = 7;
                            missiles.addElement(entity);
                        } else {
                            entity = new Monster();
                            entity.loadConfig(3, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(6, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(7, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(8, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            missiles.addElement(entity);
                            entity = new Monster();
                            entity.loadConfig(9, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 25,
                                    sprite.y - 3, sprite.facing, sprite.power, (byte) 0);
                            missiles.addElement(entity);
                        }
                    }
                } else if (type == 4) {
                    // event65Queued latches so event 65 is queued once per run of action 19 and is
                    // cleared as soon as the action changes.
                    if (sprite.currentAction != 19) {
                        event65Queued = false;
                    }
                    if (sprite.currentAction == 15 && sprite.actionTicks == 1) {
                        entity = new Monster();
                        entity.loadConfig(2, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 50,
                                sprite.y, sprite.facing, sprite.power, (byte) 0);
                        missiles.addElement(entity);
                    } else if (sprite.currentAction == 19 && sprite.actionTicks % 3 == 0) {
                        healPlayer(1);
                        if (!event65Queued) {
                            queueEvent(65);
                            event65Queued = true;
                        }
                    } else if (sprite.currentAction == 17 || sprite.currentAction == 18 || sprite.currentAction == 20) {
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
                    // Life (hitPoints) is added only when sceneState[16] is a multiple of 16, and it is
                    // clamped to maxHitPoints.
                    if (sceneState[16] % 16 == 0) {
                        player.hitPoints += stats[22];
                        if (player.hitPoints > player.maxHitPoints) {
                            player.hitPoints = player.maxHitPoints;
                        }
                    }
                } else if (type == 5) {
                    if (sprite.currentAction == 14 && sprite.actionTicks == 2) {
                        entity = new Monster();
                        entity.loadConfig(0, sprite.x, sprite.y, sprite.facing,
                                sprite.power, (byte) 0);
                        missiles.addElement(entity);
                    } else if (sprite.currentAction == 17 && sprite.actionTicks == 24) {
                        setScreenShake(4);
                        for (int i = 0; i < enemies.size(); i++) {
                            scannedEnemy = (Boss) enemies.elementAt(i);
                            if (scannedEnemy.active) {
                                scannedEnemy.dazed = true;
                                // Only active enemies are dazed, each with aiState 17 and
                                // aiTimer 60.
                                scannedEnemy.aiState = 17;
                                scannedEnemy.aiTimer = 60;
                            }
                        }
                    } else if (sprite.currentAction == 18 && sprite.actionTicks == 2) {
                        for (int i = 0; i < enemies.size(); i++) {
                            scannedEnemy = (Boss) enemies.elementAt(i);
                            if (scannedEnemy.active) {
                                entity = new Monster();
                                // Config 1 spawns at each active enemy's position with power 0.
                                entity.loadConfig(1, scannedEnemy.x,
                                        scannedEnemy.y, scannedEnemy.facing, 0, (byte) 0);
                                missiles.addElement(entity);
                            }
                        }
                    }
                } else if (type == 6) {
                    if (sprite.currentAction == 20) {
                        if (sprite.actionTicks == 9) {
                            setScreenShake(4);
                        }
                    } else if (sprite.currentAction == 22 && sprite.actionTicks == 2) {
                        byte index = pickEnemyIndex(true);
                        if (index < 0) {
                            return;
                        }
                        sprite.x = ((Boss) enemies.elementAt(index)).x;
                        sprite.x += PathActor.DIRECTION_SIGN[((Boss) enemies.elementAt(index)).facing] * 30;
                        sprite.facing = (byte) ((((Boss) enemies.elementAt(index)).facing + 1) % 2);
                        sprite.y = ((Boss) enemies.elementAt(index)).y;
                    }
                }
                break;
            }
            case 9:
                if (sprite.currentAction == 12 && sprite.actionTicks == 8) {
                    entity = new Monster();
                    entity.loadConfig(4, sprite.x + PathActor.DIRECTION_SIGN[sprite.facing] * 50,
                            sprite.y - 3, sprite.facing, sprite.power, (byte) 1);
                    missiles.addElement(entity);
                }
                break;
            case 23:
            case 24:
                if (sprite.currentAction == 14 && sprite.actionTicks == 15) {
                    setScreenShake(4);
                }
                break;
            case 25:
                if (sprite.currentAction == 14 && sprite.actionTicks == 1) {
                    sprite.x = player.x;
                    sprite.y = player.y;
                }
                break;
            case 26:
                // rainCount is set to 20 below, so each trigger spawns 20 projectiles, one on each
                // call where sceneState[16] is a multiple of 3.
                if (rainCount > 0 && sceneState[16] % 3 == 0) {
                    entity = new Monster();
                    entity.loadConfig(5, rng.randomInRange(-camera.getX(), displayWidth),
                            rng.randomInRange(floorTop, bottomY - floorTop), sprite.facing,
                            sprite.power, (byte) 1);
                    missiles.addElement(entity);
                    rainCount--;
                }
                if (sprite.currentAction == 13 && sprite.actionTicks == 14) {
                    rainCount = 20;
                }
                break;
            case 27:
                if (sprite.currentAction == 14 && sprite.frameIndex == 75) {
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
    private void releaseResource(int code) {
        // Codes 200 to 204 fall through every branch and release nothing; only 205 walks the
        // mapImagePairs list.
        if (code < 100) {
            gameCanvas.releaseImages(code, 0);
        } else if (code >= 100 && code < 200) {
            // The six tables are cleared at the same index before collecting garbage, so all of
            // them must be reloaded together for that index.
            int index = code - 100;
            GameData.attackBoxes[index] = null;
            GameData.hurtBoxes[index] = null;
            GameData.frameParts[index] = null;
            GameData.framePartStarts[index] = null;
            GameData.animationSteps[index] = null;
            GameData.actionStepStarts[index] = null;
            BattleCanvas.collectGarbage();
        } else if (code >= 300 && code < 400) {
            gameCanvas.releaseImages(code - 300, 1);
        } else if (code >= 400 && code < 500) {
            gameCanvas.releaseImages(code - 400, 2);
        } else if (code == 205) {
            // GameData.mapImagePairs is read as pairs of id and image kind: kind 0 and 1 are released,
            // any other kind is skipped.
            for (int i = 0; i < GameData.mapImagePairs.length; i += 2) {
                if (GameData.mapImagePairs[i + 1] == 0) {
                    gameCanvas.releaseImages(GameData.mapImagePairs[i], 0);
                } else if (GameData.mapImagePairs[i + 1] == 1) {
                    gameCanvas.releaseImages(GameData.mapImagePairs[i], 1);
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
            gameCanvas.loadImageSet(code - 300);
        } else if (code >= 400 && code < 500) {
            gameCanvas.loadFace(code - 400);
        } else if (code == 200) {
            GameData.playerActionSegments = rng.loadShortArray("/data/oneal_act.data");
            GameData.enemyActionSegments = rng.loadByteArray("/data/enemy_act.data");
            GameData.enemyWalkSteps = rng.loadByteArray("/data/enemy_ned.data");
            GameData.missileConfigs = rng.loadByteArray("/data/eff_act.data");
            GameData.resourceLists = rng.loadShortMatrix("/data/res.data");
            GameData.enemyForms = rng.loadByteMatrix("/data/enemy_syl.data");
            aiActors = rng.loadByteArray("/data/ai_actor.data");
            aiCounts = rng.loadByteArray("/data/ai_count.data");
            actRange = rng.loadShortMatrix("/data/act_range.data");
            hitReactions = rng.loadByteArray("/data/be_act.data");
            GameData.weaponDescriptions = rng.loadTextLines("/data/WeaponStr.utf");
        } else if (code == 201) {
            GameData.weaponStats = rng.loadShortArray("/data/we_value.data");
            GameData.eventTips = rng.loadTextLines("/data/tips.utf");
            GameData.mapEnemyKinds = rng.loadByteMatrix("/data/EnemyList.data");
            enemyValues = rng.loadByteMatrix("/data/eValue.data");
            GameData.npcActionSegments = rng.loadByteArray("/data/npc_act.data");
            GameData.taskTexts = rng.loadTextLines("/data/MissStr.utf");
            GameData.taskNames = rng.loadTextLines("/data/MissName.utf");
            GameData.killGold = rng.loadShortArray("/data/TollInfo.data");
            GameData.chapterTexts = rng.loadTextLines("/data/EventStr.utf");
        } else if (code == 202) {
            GameData.weaponInfo = rng.loadByteArray("/data/we_info.data");
            GameData.weaponCombos = rng.loadByteMatrix("/data/we_act.data");
            GameData.comboHitReactions = rng.loadByteMatrix("/data/we_resp.data");
            GameData.actionHitReactions = rng.loadByteArray("/data/oneal_resp.data");
            GameData.weaponSpecialMoves = rng.loadByteMatrix("/data/we_band.data");
            GameData.taskRecords = rng.loadShortArray("/data/MissInfo.data");
            GameData.skillTexts = rng.loadTextLines("/data/SkillContent.utf");
            GameData.achievementRecords = rng.loadShortArray("/data/PoInfo.data");
            GameData.achievementTexts = rng.loadTextLines("/data/PoStr.utf");
            GameData.tournamentInfo = rng.loadByteArray("/data/boxingInfo.data");
            GameData.tournamentTexts = rng.loadTextLines("/data/boxingStr.utf");
            GameData.tournamentRewards = rng.loadShortArray("/data/boxingAward.data");
        } else if (code == 203) {
            try {
                recordStore = RecordStore.openRecordStore("Master_1_Mod", true);
                // An empty store sets noSavedGame and index 0. Otherwise record 1 (record ids start
                // at 1) is read, and mainMenuIndex becomes 1 only when the stored flag is false; when
                // it is true mainMenuIndex keeps its value.
                if (recordStore.getNumRecords() <= 0) {
                    mainMenuIndex = 0;
                    noSavedGame = true;
                } else {
                    openReader(recordStore.getRecord(1));
                    noSavedGame = dataIn.readBoolean();
                    if (!noSavedGame) {
                        mainMenuIndex = 1;
                    }
                    closeReader();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 204) {
            // The level file name uses counters[2], so counters[2] = 3 loads /data/lv3.data.
            spawnLevels = rng.loadByteMatrix("/data/lv" + counters[2] + ".data");
            rng.loadMap(sceneState[5]);
            rng.loadMapInfo(sceneState[5]);
        } else if (code == 205) {
            // Same pairs as the release side: kind 0 loads raw image data, kind 1 loads images,
            // anything else loads nothing but can still set requestedTrack.
            for (int i = 0; i < GameData.mapImagePairs.length; i += 2) {
                if (GameData.mapImagePairs[i + 1] == 0) {
                    gameCanvas.loadImageData(GameData.mapImagePairs[i], 0, 0);
                } else if (GameData.mapImagePairs[i + 1] == 1) {
                    gameCanvas.loadImageSet(GameData.mapImagePairs[i]);
                }
                // requestedTrack ends as the id of the last pair with a positive id; ids of zero or
                // below leave it unchanged.
                if (GameData.mapImagePairs[i] > 0) {
                    requestedTrack = GameData.mapImagePairs[i];
                }
            }
        }
    }

    // runs one release/load step per call; sets up the stage once all steps are done
    private void advanceLoad() {
        sceneState[17]++;
        // Each load plan row is picked by arenaOpponent * 5 + arenaWave, so arenaWave must stay in
        // 0..4; for example arenaOpponent = 2, arenaWave = 3 reads row 13.
        short[] steps = GameData.tournamentResourceLists[arenaOpponent * 5 + arenaWave];
        // The total step count is release steps (loadedResources) plus load steps, kept in a byte, so
        // the two lengths together must stay under 128 or the count wraps.
        loadStepCount = (byte) loadedResources.length;
        loadStepCount += steps.length;
        if (loadStep < loadStepCount) {
            // The first loadedResources.length calls release the previous stage's resources and only
            // the later ones load the new row, so memory is freed before the new data comes in.
            if (loadStep < loadedResources.length) {
                releaseResource(loadedResources[loadStep]);
            } else {
                loadResource(steps[loadStep - loadedResources.length]);
            }
            loadStep++;
        } else {
            resetLevel();
            sceneState[0] = 0;
            loadedResources = null;
            // The row just loaded becomes the release list for the next transition, so each
            // stage's resources are released exactly by the codes that loaded them.
            loadedResources = steps;
            loadStep = 0;
            sceneState[27] = 1;
            for (int i = 0; i < npcs.length; i++) {
                npcs[i] = new Pacman();
            }
            // Spawn entries are 4 shorts each; a row length that is not a multiple of 4 would read
            // past its end at i + 3.
            for (int i = 0; i < GameData.tournamentEnemies[arenaOpponent * 5 + arenaWave].length; i += 4) {
                addSprite(GameData.tournamentEnemies[arenaOpponent * 5 + arenaWave][i],
                        GameData.tournamentEnemies[arenaOpponent * 5 + arenaWave][i + 1],
                        GameData.tournamentEnemies[arenaOpponent * 5 + arenaWave][i + 2], 1,
                        GameData.tournamentEnemies[arenaOpponent * 5 + arenaWave][i + 3]);
            }
            fightCountdown = 24;
            player.x = 230;
            player.y = 270;
            player.facing = 0;
            player.lastFacing = 0;
            camera.resetPosition();
            player.elapsed = 0;
            heldKeys = 0;
            arenaState = 0;
            enterState(34, 0);
        }
    }

    private void changeWeapon(int weaponId, boolean immediate) {
        sparks.removeAllElements();
        // Removing shifts later missiles down, so i is stepped back to check the element that
        // moved into slot i.
        for (int i = 0; i < missiles.size(); i++) {
            Monster monster = (Monster) missiles.elementAt(i);
            if (monster.shooterSide == 0) {
                missiles.removeElementAt(i);
                i--;
            }
        }
        weaponImageGroups = new byte[7];
        // GameData.weaponInfo holds 7 bytes per weapon; bytes 1, 3 and 5 name image groups that
        // are used only when above zero.
        System.arraycopy(GameData.weaponInfo, player.heldWeapon * 7, weaponImageGroups, 0, weaponImageGroups.length);
        if (weaponImageGroups[1] > 0) {
            // The old weapon's groups are released while player.heldWeapon still points at it,
            // before the new weapon index is written.
            gameCanvas.releaseImages(weaponImageGroups[1], 0);
        }
        if (weaponImageGroups[3] > 0) {
            gameCanvas.releaseImages(weaponImageGroups[3], 0);
        }
        if (weaponImageGroups[5] > 0) {
            gameCanvas.releaseImages(weaponImageGroups[5], 0);
        }
        player.heldWeapon = weaponId;
        gameCanvas.createFrameImage(player.heldWeapon);
        weaponImageGroups = new byte[7];
        System.arraycopy(GameData.weaponInfo, weaponId * 7, weaponImageGroups, 0, weaponImageGroups.length);
        // Without immediate, nothing is loaded here; the weapon is marked as a running 4-step
        // swap for later steps to finish.
        if (immediate) {
            if (weaponImageGroups[1] > 0) {
                gameCanvas.loadSpriteDataInto(weaponImageGroups[2], weaponImageGroups[1]);
            }
            if (weaponImageGroups[3] > 0) {
                gameCanvas.loadSpriteData(weaponImageGroups[3], weaponImageGroups[4]);
            }
            if (weaponImageGroups[5] > 0) {
                gameCanvas.loadSpriteDataInto(weaponImageGroups[6], weaponImageGroups[5]);
            }
            player.setSegment(weaponImageGroups[0]);
            player.setState(0);
            player.setForm(0);
        } else {
            weaponSwapRunning = true;
            loadStep = 0;
            loadStepCount = 4;
        }
    }

    private void setHitStop(int hitStopTicks) {
        sceneState[11] = hitStopTicks;
    }

    private void setScreenShake(int shake) {
        sceneState[10] = shake;
    }

    // takes the first free slot
    private void queueTrigger(int triggerId, int durationTicks) {
        for (int i = 0; i < triggerQueue.length; i++) {
            // A slot whose first entry is -1 is free; when no slot is free the request is dropped
            // without notice.
            if (triggerQueue[i][0] == -1) {
                triggerQueue[i][0] = triggerId;
                triggerQueue[i][1] = 0;
                return;
            }
        }
    }

    private void freeTriggerSlot(int slot) {
        // Marking the slot -1 makes it available again to queueTrigger.
        triggerQueue[slot][0] = -1;
    }

    private void pushState(int state) {
        // Only one previous state is kept in savedSceneMode, so a second push loses the first.
        savedSceneMode = sceneState[0];
        sceneState[0] = state;
    }


   // Executes one script command; commands 1 and 2 return a condition result, all others return -1.
   private int runCommand(int command, int arg1, int arg2, int arg3, int arg4) {
      int result = -1;
      switch(command) {
      case 1:
         // The nested command shifts the arguments left with 0 last. Only commands 1 and 2 return
         // a positive value, so any other nested command clears conditionMet.
         result = this.runCommand(arg1, arg2, arg3, arg4, 0);
         if (result > 0) {
            this.conditionMet = true;
         } else {
            this.conditionMet = false;
         }
         break;
      case 2:
         result = 0;
         // arg2 selects the comparison of counters[arg1] with arg3: 0 is ==, 1 is >=, 2 is <=, 3
         // is >, 4 is <. Any other value yields 0.
         switch(arg2) {
         case 0:
            if (this.counters[arg1] == arg3) {
               result = 1;
            }
            break;
         case 1:
            if (this.counters[arg1] >= arg3) {
               result = 1;
            }
            break;
         case 2:
            if (this.counters[arg1] <= arg3) {
               result = 1;
            }
            break;
         case 3:
            if (this.counters[arg1] > arg3) {
               result = 1;
            }
            break;
         case 4:
            if (this.counters[arg1] < arg3) {
               result = 1;
            }
         }
         break;
      case 3:
         this.startDialog(arg1);
         break;
      case 4:
         this.startScript(arg1);
         break;
      case 5:
         if (arg1 == 0) {
            this.player.moveMode = 1;
         } else {
            int mask;
            // Java takes the shift count mod 32, so the mask is never zero and setInput always
            // runs. arg1 of 32 gives mask 1.
            if ((mask = 1 << arg1) != 0) {
               this.player.setInput(mask, 1);
            }
         }
         break;
      case 6: {
         Boss boss = (Boss)this.enemies.elementAt(arg1);
         int mask;
         if ((mask = 1 << arg2) != 0) {
            boss.setInput(mask, 1);
            boss.setState(1);
         }

         boss.lastFacing = (byte)arg3;
         boss.facing = (byte)arg3;
         boss.aiState = 7;
         break;
      }
      case 7:
         this.player.x = arg1;
         this.player.y = arg2;
         this.player.facing = (byte)arg3;
         this.player.lastFacing = (byte)arg3;
         this.camera.resetPosition();
         break;
      case 8: {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(arg1)).x = arg2;
         boss.y = arg3;
         boss.facing = (byte)arg4;
         break;
      }
      case 9:
         this.npcs[arg1].x = arg2;
         this.npcs[arg1].y = arg3;
         this.npcs[arg1].facing = (byte)arg4;
         break;
      case 10:
         this.camera.state = 1;
         // The goal is relative to displayCenterX, not an absolute position.
         this.camera.scrollGoalX = arg1 - this.displayCenterX;
         break;
      case 12:
         if (arg1 == 0) {
            this.camera.setTarget(this.player);
         } else if (arg1 == 1) {
            Boss boss = (Boss)this.enemies.elementAt(arg2);
            this.camera.setTarget(boss);
         } else if (arg1 == 2) {
            this.camera.setTarget(this.npcs[arg2]);
         }
         break;
      case 13:
         this.camera.state = 0;
         break;
      case 15:
         this.addSprite(arg1, arg3, arg4, 1, 0);
         break;
      case 16: {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(arg1)).characterId = arg2;
         boss.statsRow = arg3;
         boss.facing = (byte)arg4;
         this.initStats(boss);
         break;
      }
      case 17:
         ((Boss)this.enemies.elementAt(arg1)).setGoal(arg2, arg3);
         break;
      case 18:
         if (arg1 == 0) {
            this.player.moveMode = 0;
            this.player.setState(0);
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).moveMode = 0;
            boss.setState(0);
         } else if (arg1 == 2) {
            this.npcs[arg2].moveMode = 0;
            this.npcs[arg2].setAction(0);
         }
         break;
      case 19:
         if (arg2 == 5) {
            // The += below narrows back to short, so 32767 plus 1 wraps to -32768.
            this.counters[arg1] = (short)arg3;
         } else if (arg2 == 6) {
            this.counters[arg1] += arg3;
         }
         break;
      case 20:
         this.queueEvent(arg1);
         // Events 43 to 48 also reset the key state and return the player to action 0.
         if (arg1 >= 43 && arg1 <= 48) {
            this.heldKeys = 0;
            this.lastKey = 0;
            this.player.setState(0);
         }
         break;
      case 21:
         this.groundItem = new PathMover();
         this.groundItem.start(32, arg1, arg2, arg3);
         this.groundItems.addElement(this.groundItem);
         break;
      case 22:
         if (arg4 == 0) {
            this.spawnWeaponPickup(arg1, arg2, arg3, (byte)0);
         } else {
            // A nonzero arg4 spawns at the player's position and ignores arg2 and arg3.
            this.spawnWeaponPickup(arg1, this.player.x, this.player.y, (byte)0);
         }
         break;
      case 23:
         this.upgradeWeapon(arg1, arg2);
         break;
      case 24:
         this.equipWeapon(arg1);
         break;
      case 25:
         if (arg2 == 0) {
            this.npcs[arg1].active = false;
         } else {
            this.npcs[arg1].active = true;
         }
         break;
      case 26:
         if (arg1 == 0) {
            this.player.moveMode = (byte)arg3;
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).setState(arg3);
         } else if (arg1 == 2) {
            this.npcs[arg2].setAction(arg3);
         }
         break;
      case 27:
         this.storyPage = arg1;
         this.storyRevealed = 0;
         this.enterState(25, 0);
         break;
      case 28:
         this.setScreenShake(arg1);
         break;
      case 29:
         if (arg1 == 0) {
            this.player.lastFacing = (byte)arg3;
            this.player.facing = (byte)arg3;
            // This overwrites every flag bit with a single bit for the facing.
            this.player.heldDirections = 1 << arg3;
            this.camera.resetPosition();
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).facing = (byte)arg3;
            boss.lastFacing = (byte)arg3;
            boss.heldDirections = 1 << arg3;
         } else if (arg1 == 2) {
            this.npcs[arg2].facing = (byte)arg3;
            this.npcs[arg2].lastFacing = (byte)arg3;
            this.npcs[arg2].heldDirections = 1 << arg3;
         }
         break;
      case 31:
         this.enemies.removeAllElements();
         break;
      case 32:
         this.npcs[arg1].placeAt(arg2, arg3, arg4, 0);
         break;
      case 33:
         this.npcs[arg1].roleId = (byte)arg2;
         this.npcs[arg1].facing = (byte)arg3;
         // Role 2 (the parked motorcycle) snapshots sceneState[2], sceneState[3] and this actor's position
         // into counters 16 to 19, each cast to short.
         if (arg2 == 2) {
            this.counters[16] = (short)this.sceneState[2];
            this.counters[17] = (short)this.sceneState[3];
            this.counters[18] = (short)this.npcs[arg1].x;
            this.counters[19] = (short)this.npcs[arg1].y;
         }
         break;
      case 34:
         ((Boss)this.enemies.elementAt(arg1)).isBoss = true;
         break;
      case 35: {
         // Slot entries are 8 wide, so arg2 of 2 reads entries 16, 19 and 20 of room arg1. Types 0
         // and 1 take x from the target slot and y from room entry 6 or 7; types 2 and 3 take x
         // from room entry 4 or 5 and y from the target slot. Any other type leaves sceneState[8] and
         // [9] as they were, and the player is placed there.
         this.sceneState[3] = arg1;
         int slot = arg2 << 3;
         switch(GameData.roomDoors[arg1][slot]) {
         case 0: {
            int targetRoom = GameData.roomDoors[arg1][slot + 3];
            int targetSlot = GameData.roomDoors[arg1][slot + 4];
            this.sceneState[8] = GameData.roomDoors[targetRoom][(targetSlot << 3) + 1];
            this.sceneState[9] = GameData.roomBounds[arg1][6];
            break;
         }
         case 1: {
            int targetRoom = GameData.roomDoors[arg1][slot + 3];
            int targetSlot = GameData.roomDoors[arg1][slot + 4];
            this.sceneState[8] = GameData.roomDoors[targetRoom][(targetSlot << 3) + 1];
            this.sceneState[9] = GameData.roomBounds[arg1][7];
            break;
         }
         case 2: {
            int targetRoom = GameData.roomDoors[arg1][slot + 3];
            int targetSlot = GameData.roomDoors[arg1][slot + 4];
            this.sceneState[8] = GameData.roomBounds[arg1][4];
            this.sceneState[9] = GameData.roomDoors[targetRoom][(targetSlot << 3) + 1];
            break;
         }
         case 3: {
            int targetRoom = GameData.roomDoors[arg1][slot + 3];
            int targetSlot = GameData.roomDoors[arg1][slot + 4];
            this.sceneState[8] = GameData.roomBounds[arg1][5];
            this.sceneState[9] = GameData.roomDoors[targetRoom][(targetSlot << 3) + 1];
         }
         }

         this.player.x = this.sceneState[8];
         this.player.y = this.sceneState[9];
         this.resetLevel();
         break;
      }
      case 36:
         this.sceneState[5] = arg1;
         this.sceneState[6] = arg2;
         this.sceneState[7] = arg3;
         // sceneState[25] is cleared before entering state 3.
         this.sceneState[25] = 0;
         this.enterState(3, 0);
         break;
      case 37:
         if (arg1 == 0) {
            this.player.moveMode = (byte)arg3;
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).moveMode = (byte)arg3;
         } else if (arg1 == 2) {
            this.npcs[arg2].moveMode = (byte)arg3;
         }
         break;
      case 38:
         if (arg1 == 0) {
            this.player.specialMoveActive = true;
         } else {
            this.player.weaponSkillActive = true;
         }
         break;
      case 39:
         for(int i = 0; i < this.npcs.length; ++i) {
            this.npcs[i].active = false;
         }
         break;
      case 40:
         this.setLetterbox(arg1);
         break;
      case 41:
         // Script 10 is started only when counters2[0] is 1 and arg1 is 0. Otherwise state 35
         // is entered with purchasePage queued.
         if (this.counters2[0] != 1 || arg1 != 0) {
            this.enterState(35, 0);
            this.purchasePage = arg1;
            this.leaveOnBack = true;
            break;
         }

         this.startScript(10);
         break;
      case 42:
         this.groundItem = new PathMover();
         this.groundItem.start(31, arg1, arg2, arg3);
         int[] waypoints = new int[]{0, 0, 0};
         waypoints[1] = GameData.weaponStats[arg1 * GameData.statsPerWeapon + 1];
         waypoints[2] = GameData.weaponStats[arg1 * GameData.statsPerWeapon + 2];
         waypoints[0] = GameData.weaponStats[arg1 * GameData.statsPerWeapon + 5];
         this.groundItem.setWeaponValues(waypoints[0], waypoints[1], waypoints[2]);
         this.groundItem.forSale = 1;
         // The pickup is added only while the stored value is still below the record's cap (field
         // 5).
         if (this.weaponRecords[(arg1 << 2) + 1] < waypoints[0]) {
            this.groundItems.addElement(this.groundItem);
         }
      }

      return result;
   }

   private void setLetterbox(int phase) {
      this.sceneState[29] = phase;
      // Phases other than 1 and 2 leave sceneState[30] unchanged.
      if (phase == 1) {
         this.sceneState[30] = 55;
      } else if (phase == 2) {
         this.sceneState[30] = this.displayCenterY;
      }

   }

   private void equipWeapon(int index) {
      // The frame reset checks the outgoing character's form, so it must come before
      // changeWeapon.
      if (this.player.formId == 7) {
         this.bagStep = 0;
      }

      this.changeWeapon(index, true);
      this.gameCanvas.createFrameImage(this.player.heldWeapon);
      this.player.loadStats(this.stats, this.weaponRecords);
   }

   /**
    * Each index owns four weaponRecords shorts: a set flag, the value, and two copied record
    * fields. Index 3 uses entries 12 to 15.
    */
   private void upgradeWeapon(int index, int forceMax) {
      int[] values = new int[]{0, 0, 0};
      // On first use the record defaults are copied. After that the value grows by a random step
      // from fields 3 and 4 (none when field 4 is 0) and is capped at field 5. forceMax 1 jumps
      // straight to the cap.
      if (this.weaponRecords[index << 2] == 0) {
         values[0] = GameData.weaponStats[index * GameData.statsPerWeapon];
         values[1] = GameData.weaponStats[index * GameData.statsPerWeapon + 1];
         values[2] = GameData.weaponStats[index * GameData.statsPerWeapon + 2];
      } else {
         values[1] = GameData.weaponStats[index * GameData.statsPerWeapon + 1];
         values[2] = GameData.weaponStats[index * GameData.statsPerWeapon + 2];
         if (GameData.weaponStats[index * GameData.statsPerWeapon + 4] == 0) {
            values[0] = this.weaponRecords[(index << 2) + 1];
         } else {
            values[0] = this.weaponRecords[(index << 2) + 1] + this.rng.randomInRange(GameData.weaponStats[index * GameData.statsPerWeapon + 3], GameData.weaponStats[index * GameData.statsPerWeapon + 4]);
         }

         if (values[0] > GameData.weaponStats[index * GameData.statsPerWeapon + 5] || forceMax == 1) {
            values[0] = GameData.weaponStats[index * GameData.statsPerWeapon + 5];
         }
      }

      this.weaponRecords[index << 2] = 1;
      this.weaponRecords[(index << 2) + 1] = (short)values[0];
      this.weaponRecords[(index << 2) + 2] = (short)values[1];
      this.weaponRecords[(index << 2) + 3] = (short)values[2];
   }

   private void startScript(int scriptId) {
      this.pushState(1);
      this.lastKey = -1;
      this.heldKeys = 0;
      this.player.deathLocked = false;
      this.player.specialMoveActive = false;
      this.player.weaponSkillActive = false;
      this.player.moveMode = 0;
      this.player.setState(0);
      // Form 7 gets the form kept in counters[13] restored.
      if (this.player.formId == 7) {
         this.player.setForm(this.counters[13]);
         this.bagStep = 0;
      }

      this.sceneState[14] = scriptId;
      this.commandIndex = 0;
      this.sceneState[15] = 0;
      this.counters[12] = 0;

      // Every enemy is returned to mode 0 and action 0 before phase 1 begins.
      for(int i = 0; i < this.enemies.size(); ++i) {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(i)).moveMode = 0;
         boss.setState(0);
      }

      this.setLetterbox(1);
   }

   private void startDialog(int dialogId) {
      this.pushState(3);
      this.sceneState[22] = dialogId;
   }

   // Returns a random enemy index (any enemy, or only visible ones), or -1 if none qualifies.
   private byte pickEnemyIndex(boolean anyEnemy) {
      // Indices are bytes, so lists longer than 128 would wrap to negative values. scannedEnemy is
      // left pointing at the last enemy scanned.
      byte picked = -1;
      byte visibleCount = 0;
      if (anyEnemy) {
         if (this.enemies.size() > 0) {
            picked = (byte)this.rng.randomInRange(0, this.enemies.size());
         }

         return picked;
      }

      // The first pass counts visible enemies so the second pass can fill an exactly sized
      // candidate array.
      for(int i = 0; i < this.enemies.size(); ++i) {
         this.scannedEnemy = (Boss)this.enemies.elementAt(i);
         if (this.scannedEnemy.onScreen) {
            ++visibleCount;
         }
      }

      if (visibleCount > 0) {
         byte[] candidates = new byte[visibleCount];
         byte filled = 0;

         for(int i = 0; i < this.enemies.size(); ++i) {
            this.scannedEnemy = (Boss)this.enemies.elementAt(i);
            if (this.scannedEnemy.onScreen) {
               candidates[filled] = (byte)i;
               ++filled;
            }
         }

         picked = candidates[this.rng.randomInRange(0, visibleCount)];
      }

      return picked;
   }

   // True when (x, y) lies inside the rectangle from (left, top) to (right, bottom), edges included.
   private static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
      if (x >= left && x <= right && y >= top && y <= bottom) {
         return true;
      } else {
         return false;
      }
   }

   private void updateVisibility(PathActor actor) {
      // The view is 0 to displayWidth wide and 0 to displayHeight high, with a 32-pixel margin. Inactive actors
      // keep their previous onScreen flag.
      if (actor.updateBox()) {
         actor.onScreen = inRect(actor.x + this.camera.getX(), actor.y + this.camera.getY(), -32, -32, this.displayWidth + 32, this.displayHeight + 32);
      }

   }

   // Boxes are {left, top, right, bottom}; a second box with equal left and right never overlaps.
   private static boolean boxesOverlap(int[] first, int[] second) {
      if (second[0] == second[2]) {
         return false;
      } else if (first[0] < second[2] && first[2] > second[0] && first[1] < second[3] && first[3] > second[1]) {
         return true;
      } else {
         return false;
      }
   }

   private boolean hits(PathActor attacker, PathActor target) {
      if (attacker.hasAttackBox && target.hasHurtBox && boxesOverlap(attacker.getAttackBounds(), target.getHurtBounds())) {
         return true;
      } else {
         return false;
      }
   }

   private void clampToFloor(Sprite sprite) {
      // Clamping happens only while sceneState[0] is 0.
      if (this.sceneState[0] == 0) {
         if (sprite.x < this.floorLeft) {
            sprite.x = this.floorLeft;
         } else if (sprite.x > this.floorRight) {
            sprite.x = this.floorRight;
         }

         if (sprite.y < this.floorTop) {
            sprite.y = this.floorTop;
         } else if (sprite.y > this.bottomY) {
            sprite.y = this.bottomY;
         }

      }
   }

   private void damagePlayer(Boss attacker, Enemy target) {
      if (this.sceneState[0] != 1) {
         int damage;
         // A non-positive result becomes 1 before the counters2 check, so counters2[0] == 0 still
         // ends at 0 damage.
         if ((damage = (attacker.power - target.defense) * this.rng.randomInRange(85, 30) / 100) <= 0) {
            damage = 1;
         }

         if (this.counters2[0] == 0) {
            damage = 0;
         }

         // Life is left unchanged while cheatMode is set or invincibleTicks is not zero.
         if (!this.cheatMode && this.invincibleTicks == 0) {
            target.hitPoints -= damage;
         }
      }
   }

   private void damageEnemy(Enemy attacker, Boss target) {
      if (this.sceneState[0] != 1 && this.sceneState[0] != 3) {
         int threshold;
         // Modifiers apply in this order: critical, action, cheat mode, kind bonus,
         // minimum of 1, then the low-hp bonus. For example, power 60, defense 20 and a roll of
         // 100 give 40 damage, and action 24 cuts that to 4.
         int damage = (attacker.power - target.defense) * this.rng.randomInRange(85, 30) / 100;
         // The assignment inside the condition stores the critical flag on the attacker for this
         // hit. Record field 6 is a percentage, so 150 turns 40 damage into 60.
         if (attacker.critical = attacker.critChance > this.rng.randomInRange(0, 100)) {
            damage = damage * GameData.weaponStats[attacker.heldWeapon * GameData.statsPerWeapon + 6] / 100;
         }

         if (attacker.currentAction == ACTION_FLY_ATTACK) {
            damage /= 10;
         } else if (attacker.currentAction == ACTION_FLY_DIVE) {
            damage = attacker.power;
         }

         if (this.cheatMode) {
            damage = 1000;
         }

         threshold = (attacker.power - target.defense) * 3;
         // The target goes down once its life falls below three times the attack margin. A
         // margin of 10 triggers this below 30 life.
         if (target.currentAction != 8 && target.currentAction != 9 && target.hitPoints < threshold && !target.inHitReaction && this.stats[6] > 0 && attacker.formId != 7) {
            target.aiState = 15;
            target.inHitReaction = true;
         }

         if (target.pathId > 22 && attacker.formId == 6) {
            damage += damage * this.stats[19] / 100;
         }

         if (damage <= 0) {
            damage = 1;
         }

         // This bonus is added after the minimum of 1, so it can raise a clamped hit.
         if (attacker.formId == 2 && attacker.hpPercent <= 20) {
            damage += damage * this.stats[24] / 100;
         }

         target.hitPoints -= damage;
         this.player.currentStamina += this.stats[12];
         // currentStamina is capped at maxStamina.
         if (this.player.currentStamina > this.player.maxStamina) {
            this.player.currentStamina = this.player.maxStamina;
         }

      }
   }

   private void spawnRandomEnemies(int x, int y) {
      if (GameData.mapEnemyKinds[this.sceneState[2]].length != 0) {
         // Six enemies are always spawned, each from this map's kind table. spawnLevels is
         // indexed in parallel with that table.
         for(int i = 0; i < 6; ++i) {
            // randomInRange is passed a start and a width here, so positions stay within the floor
            // bounds.
            int spawnX = this.rng.randomInRange(this.floorLeft, this.floorRight - this.floorLeft);
            int spawnY = this.rng.randomInRange(this.floorTop, this.bottomY - this.floorTop);
            int pick = this.rng.randomInRange(0, GameData.mapEnemyKinds[this.sceneState[2]].length);
            this.addSprite(GameData.mapEnemyKinds[this.sceneState[2]][pick], spawnX, spawnY, 1, this.spawnLevels[this.sceneState[2]][pick]);
         }

         // sceneState[18] is reset only when the map has spawn kinds.
         this.sceneState[18] = 0;
      }
   }

   private void addSprite(int kind, int x, int y, int count, int spawnIndex) {
      Boss boss;
      (boss = new Boss(kind, 0, x, y)).statsRow = spawnIndex;
      boss.facing = 1;
      this.initStats(boss);
      this.enemies.addElement(boss);
      // The quest activates when the new enemy's characterId matches its targetId, and only while
      // sceneState[0] is 0.
      if (this.currentQuest != null && this.currentQuest.mode == 1 && boss.characterId == this.currentQuest.targetId && this.sceneState[0] == 0) {
         this.currentQuest.active = true;
      }

   }

	
	/**
	 * Each stat's multiplier rises by one for every 10 points of its enemyValues entry. For example,
	 * 15 in every column gives max life (150+200)*2=700, defense (30+5)*2=70 and power (15+30)*2=90.
	 * The boss always starts at full life.
	 */
	private void initStats(Boss boss)
	{
		boss.maxHitPoints = (enemyValues[boss.statsRow][2] * 10 + 200) * (1 + enemyValues[boss.statsRow][2] / 10);
		boss.defense = ((enemyValues[boss.statsRow][1] << 1) + 5) * (1 + enemyValues[boss.statsRow][1] / 10);
		boss.power = (enemyValues[boss.statsRow][0] + 30) * (1 + enemyValues[boss.statsRow][0] / 10);
		boss.hitPoints = boss.maxHitPoints;
		updateVisibility((PathActor)boss);
	}

	private void spawnWeaponPickup(int weaponId, int x, int y, int c) {
		this.groundItem = new PathMover();
		this.groundItem.start(31, weaponId, x, y);
		int[] values = {0, 0, 0};
		// weaponRecords holds four shorts per weapon and weaponStats holds statsPerWeapon entries per
		// weapon. When the weapon's first short is zero, the fixed table value is used.
		if (this.weaponRecords[weaponId << 2] == 0) {
			values[0] = GameData.weaponStats[GameData.statsPerWeapon * weaponId];
			values[1] = GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 1];
			values[2] = GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 2];
		} else {
			values[1] = GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 1];
			values[2] = GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 2];
			values[0] = this.weaponRecords[(weaponId << 2) + 1] + this.rng.randomInRange(GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 3], GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 4]);
			// A zero limit in slot 5 means the randomized value is not capped.
			if (GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 5] != 0 && values[0] > GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 5]) {
				values[0] = GameData.weaponStats[(GameData.statsPerWeapon * weaponId) + 5];
			}
		}
		this.groundItem.setWeaponValues(values[0], values[1], values[2]);
		this.groundItems.addElement(this.groundItem);
	}
	
	/**
	 * The percent is boosted by stats[8] percent before it is added. For example, 20 with
	 * stats[8]=50 adds 30. The result never exceeds GameData.reputationCap.
	 */
	private void raiseStat(int stat, int percent)
	{
		int finalAdd = percent + percent * this.stats[8] / 100;
		stats[stat] += finalAdd;
		if(stats[stat] > GameData.reputationCap)
		{
			stats[stat] = GameData.reputationCap;
		}	
	}
	
	/**
	 * stats[9] adds flat percentage points. For example, max life 500, percent 20 and stats[9]=5
	 * heal 500*25/100=125, capped at the maximum.
	 */
	private void healPlayer(int percent)
	{
		int totalPercent = percent + this.stats[9];
		this.player.hitPoints += this.player.maxHitPoints * totalPercent / 100;
		if(this.player.hitPoints > this.player.maxHitPoints)
		{
			this.player.hitPoints = this.player.maxHitPoints;
		}
	}
	
	private void restoreMana(int percent)
	{
		int totalPercent = percent + this.stats[9];
		this.player.currentStamina += this.player.maxStamina * totalPercent / 100;
		if(this.player.currentStamina > this.player.maxStamina)
		{
			this.player.currentStamina = this.player.maxStamina;
		}
	}

	 /**
	  * Uses the bagItems cell at index bagIndex, and an index past the end does nothing. Each refusal
	  * returns before the count drops, so the item is kept.
	  */
	 private void useBagItem(int bagIndex) {
        if (bagIndex < this.bagItems.size()) {
            Cell cell = (Cell) this.bagItems.elementAt(bagIndex);
            // Cells with a nonzero notUsable or row 15 only queue event 40 and are never consumed
            // here.
            if (cell.notUsable != 0 || cell.row == 15) {
                queueEvent(40);
                return;
            }
            else
            {
	            if (this.player.hitPoints >= this.player.maxHitPoints && this.player.currentStamina >= this.player.maxStamina && cell.row == 5) {
                    queueEvent(66);
                    queueEvent(67);
                    return;
	            }
            
                else if (this.player.hitPoints >= this.player.maxHitPoints && cell.row >= 0 && cell.row <= 2) 
                {
                    queueEvent(66);
                    return;
                }
                
                else if (this.player.currentStamina >= this.player.maxStamina && cell.row >= 3 && cell.row <= 4) 
                {
                    queueEvent(67);
                    return;
                }
            	
                switch (cell.row) {
                    case 0:
                        this.healPlayer(20);
                        this.queueEvent(9);
                        break;
                    case 1:
                        this.healPlayer(40);
                        this.queueEvent(10);
                        break;
                    case 2:
                        this.healPlayer(60);
                        this.queueEvent(11);
                        break;
                    case 3:
                        this.restoreMana(30);
                        this.queueEvent(12);
                        break;
                    case 4:
                        this.restoreMana(60);
                        this.queueEvent(13);
                        break;
                    case 5:
                        this.player.hitPoints = this.player.maxHitPoints;
                        this.player.currentStamina = this.player.maxStamina;
                        this.queueEvent(14);
                        break;
                    case 6:
                        this.stats[3] += 10;
                        this.queueEvent(15);
                        break;
                    case 7:
                        this.stats[2] += 5;
                        this.queueEvent(16);
                        break;
                    case 8:
                        this.stats[1] += 5;
                        this.queueEvent(17);
                        break;
                    case 9:
                        this.stats[0] += 10;
                        this.queueEvent(18);
                        break;
                    default:
                        break;
                }
                
                // Derived values are recomputed from the changed stats. Life and stamina are then
                // clamped again so they never exceed the maxima it leaves.
                this.player.loadStats(this.stats, this.weaponRecords);
                if (this.player.hitPoints > this.player.maxHitPoints) {
                    this.player.hitPoints = this.player.maxHitPoints;
                }
                if (this.player.currentStamina > this.player.maxStamina) {
                    this.player.currentStamina = this.player.maxStamina;
                }
                // itemCount is the stack count, and the cell is removed once it reaches zero.
                cell.itemCount--;
                if (cell.itemCount <= 0) {
                    this.bagItems.removeElementAt(bagIndex);
                }
            }
        }
	}

	/**
	 * Only the first cell with a matching row is reduced. It is removed when its count drops to
	 * zero or below.
	 */
	private void removeFromBag(int amount, int row) {
		for (int pos = 0; pos < this.bagItems.size(); pos++) {
			Cell cell = (Cell) this.bagItems.elementAt(pos);
			if (cell.row == row) {
				cell.itemCount -= amount;
				if (cell.itemCount <= 0) {
					this.bagItems.removeElementAt(pos);
					return;
				}
				return;
			}
		}
	}
	
	/**
	 * An existing cell of the same row absorbs the amount, capped at 99. Otherwise a new cell is
	 * appended.
	 */
	private void addToBag(int amount, int row) {
		for (int pos = 0; pos < this.bagItems.size(); pos++) {
			Cell cell = (Cell) this.bagItems.elementAt(pos);
			if (cell.row == row) {
				cell.itemCount += amount;
				if (cell.itemCount > 99) {
					cell.itemCount = 99;
				}
				return;
			}
		}
		Cell newCell = new Cell(amount, row);
		this.bagItems.addElement(newCell);
	}
	
	/**
	 * Only overwrites record 1. If the store is still empty, nothing is written, so stats persist
	 * this way only after saveGame has created the records.
	 */
	private void saveStats()
	{
		try
		{
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			if (this.recordStore.getNumRecords() > 0) {
				byte[] buf = null;
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(1, buf, 0, buf.length);
				closeWriter();
			}
			this.recordStore.closeRecordStore();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
	

	/**
	 * Skipped when there is no player, when maxHitPoints is 0, or when counters[2] is 5.
	 */
	public final void saveGame() 
	{
		if (this.player == null) {
			return;
		}
		if (this.player.maxHitPoints == 0) {
			return;
		}
		if (this.counters[2] == 5) {
			return;
		}
		// noSavedGame is cleared and written to its own store before the main save runs.
		this.noSavedGame = false;
		this.mainMenuIndex = 1;
		saveFlags();
		try 
		{
			byte[] buf = null;
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			// On the first save, addRecord in this order assigns IDs 1 to 7. The setRecord branch
			// and loadGame both depend on those IDs, so any change of order must be made in all
			// three places.
			if (this.recordStore.getNumRecords() <= 0) {
				// Each record gets a fresh buffer from openWriter. Without it, toByteArray would
				// also carry the bytes of the earlier records.
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.weaponRecords.length; i++) {
					this.dataOut.writeShort(this.weaponRecords[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.learnedSkills.length; i++) {
					this.dataOut.writeByte(this.learnedSkills[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.counters.length; i++) {
					this.dataOut.writeShort(this.counters[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 5 is a presence byte, then six quest bytes only when it is 1, then each
				// finishedQuestBits int, then achievementBits.
				if (this.currentQuest == null) {
					this.dataOut.writeByte(0);
				} else {
					this.dataOut.writeByte(1);
					this.dataOut.writeByte(this.currentQuest.questIndex);
					this.dataOut.writeByte(this.currentQuest.state);
					this.dataOut.writeByte(this.currentQuest.extra);
					this.dataOut.writeByte(this.currentQuest.progressCount);
					this.dataOut.writeByte(this.currentQuest.timeLeft);
					this.dataOut.writeByte(this.currentQuest.countdown);
				}
				for (int i = 0; i < this.finishedQuestBits.length; i++) {
					this.dataOut.writeInt(this.finishedQuestBits[i]);
				}
				this.dataOut.writeInt(this.achievementBits);
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 6 is a count byte followed by row, notUsable and itemCount, one byte each per
				// cell.
				this.dataOut.writeByte(this.bagItems.size());
				for (int i = 0; i < this.bagItems.size(); i++) {
					Cell cell = (Cell) this.bagItems.elementAt(i);
					this.dataOut.writeByte(cell.row);
					this.dataOut.writeByte(cell.notUsable);
					this.dataOut.writeByte(cell.itemCount);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 7 holds sceneState[2], sceneState[3], form (formId), weapon (heldWeapon), x, y, life
				// (hitPoints) and stamina, in that order.
				this.dataOut.writeShort(this.sceneState[2]);
				this.dataOut.writeShort(this.sceneState[3]);
				this.dataOut.writeInt(this.player.formId);
				this.dataOut.writeShort(this.player.heldWeapon);
				this.dataOut.writeInt(this.player.x);
				this.dataOut.writeInt(this.player.y);
				this.dataOut.writeInt(this.player.hitPoints);
				this.dataOut.writeInt(this.player.currentStamina);
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
			} else 
			{
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(1, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.weaponRecords.length; i++) {
					this.dataOut.writeShort(this.weaponRecords[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(2, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.learnedSkills.length; i++) {
					this.dataOut.writeByte(this.learnedSkills[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(3, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.counters.length; i++) {
					this.dataOut.writeShort(this.counters[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(4, buf, 0, buf.length);
				closeWriter();
				openWriter();
				if (this.currentQuest == null) {
					this.dataOut.writeByte(0);
				} else {
					this.dataOut.writeByte(1);
					this.dataOut.writeByte(this.currentQuest.questIndex);
					this.dataOut.writeByte(this.currentQuest.state);
					this.dataOut.writeByte(this.currentQuest.extra);
					this.dataOut.writeByte(this.currentQuest.progressCount);
					this.dataOut.writeByte(this.currentQuest.timeLeft);
					this.dataOut.writeByte(this.currentQuest.countdown);
				}
				for (int i = 0; i < this.finishedQuestBits.length; i++) {
					this.dataOut.writeInt(this.finishedQuestBits[i]);
				}
				this.dataOut.writeInt(this.achievementBits);
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(5, buf, 0, buf.length);
				closeWriter();
				openWriter();
				this.dataOut.writeByte(this.bagItems.size());
				for (int i = 0; i < this.bagItems.size(); i++) {
					Cell cell = (Cell) this.bagItems.elementAt(i);
					this.dataOut.writeByte(cell.row);
					this.dataOut.writeByte(cell.notUsable);
					this.dataOut.writeByte(cell.itemCount);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(6, buf, 0, buf.length);
				closeWriter();
				openWriter();
				this.dataOut.writeShort(this.sceneState[2]);
				this.dataOut.writeShort(this.sceneState[3]);
				this.dataOut.writeInt(this.player.formId);
				this.dataOut.writeShort(this.player.heldWeapon);
				this.dataOut.writeInt(this.player.x);
				this.dataOut.writeInt(this.player.y);
				this.dataOut.writeInt(this.player.hitPoints);
				this.dataOut.writeInt(this.player.currentStamina);
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(7, buf, 0, buf.length);
				closeWriter();
			}
			this.recordStore.closeRecordStore();
			// Event 20 is queued only after a save that threw nothing, and only when counters[2]
			// or counters[4] is nonzero.
			if (this.counters[2] != 0 || this.counters[4] != 0) {
				queueEvent(20);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed add or set leaves the store open.
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * An empty store returns at once and leaves the current state untouched.
	 */
	private void loadGame() {
		try {
			byte b;
			int i;
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			if (this.recordStore.getNumRecords() <= 0) {
				this.recordStore.closeRecordStore();
				return;
			}
			openReader(this.recordStore.getRecord(1));
			i = 0;
			while (i < this.stats.length) {
				this.stats[i] = this.dataIn.readInt();
				i++;
			}
			closeReader();
			openReader(this.recordStore.getRecord(2));
			for (i = 0; i < this.weaponRecords.length; i++) {
				this.weaponRecords[i] = this.dataIn.readShort();
			}
			closeReader();
			openReader(this.recordStore.getRecord(3));
			for (i = 0; i < this.learnedSkills.length; i++) {
				this.learnedSkills[i] = this.dataIn.readByte();
			}
			closeReader();
			openReader(this.recordStore.getRecord(4));
			for (i = 0; i < this.counters.length; i++) {
				this.counters[i] = this.dataIn.readShort();
			}
			closeReader();
			openReader(this.recordStore.getRecord(5));
			// With a presence byte other than 1, currentQuest keeps whatever value it already had.
			if ((b = this.dataIn.readByte()) == 1) {
				this.currentQuest = new Counter();
				this.currentQuest.load(this.dataIn.readByte());
				this.currentQuest.state = this.dataIn.readByte();
				this.currentQuest.extra = this.dataIn.readByte();
				this.currentQuest.progressCount = this.dataIn.readByte();
				this.currentQuest.timeLeft = this.dataIn.readByte();
				this.currentQuest.countdown = this.dataIn.readByte();
			}
			// The reader expects exactly two ints here.
			this.finishedQuestBits = new int[2];
			for (i = 0; i < this.finishedQuestBits.length; i++) {
				this.finishedQuestBits[i] = this.dataIn.readInt();
			}
			this.achievementBits = this.dataIn.readInt();
			closeReader();
			openReader(this.recordStore.getRecord(6));
			// Cleared first, so the loaded cells replace the current ones instead of adding to
			// them.
			this.bagItems.removeAllElements();
			b = this.dataIn.readByte();
			for (i = 0; i < b; i++) {
				Cell cell = new Cell();
				cell.row = this.dataIn.readByte();
				cell.notUsable = this.dataIn.readByte();
				cell.itemCount = this.dataIn.readByte();
				this.bagItems.addElement(cell);
			}
			closeReader();
			openReader(this.recordStore.getRecord(7));
			this.sceneState[2] = this.dataIn.readShort();
			// sceneState[5] starts equal to the loaded sceneState[2].
			this.sceneState[5] = this.sceneState[2];
			this.sceneState[3] = this.dataIn.readShort();
			this.player.setForm(this.dataIn.readInt());
			this.player.heldWeapon = this.dataIn.readShort();
			this.gameCanvas.createFrameImage(this.player.heldWeapon);
			this.player.setState(0);
			this.player.x = this.dataIn.readInt();
			this.player.y = this.dataIn.readInt();
			this.player.hitPoints = this.dataIn.readInt();
			this.player.currentStamina = this.dataIn.readInt();
			closeReader();
			// For form 7, form 7 and state 0 are applied again after changeWeapon.
			if (this.player.formId == 7) {
				changeWeapon(this.player.heldWeapon, true);
				this.player.setForm(7);
				this.player.setState(0);
			} else {
				changeWeapon(this.player.heldWeapon, true);
			}
			this.gameCanvas.createFrameImage(this.player.heldWeapon);
			// Runs last so that derived values come from the freshly loaded stats and
			// weaponRecords.
			this.player.loadStats(this.stats, this.weaponRecords);
			this.recordStore.closeRecordStore();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void openReader(byte[] buf)
	{
		try
		{
			this.byteIn = new ByteArrayInputStream(buf);
			this.dataIn = new DataInputStream(this.byteIn);
		}catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	private void openWriter()
	{
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.byteOut);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops both stream references and requests a collection. closeWriter keeps its references,
	 * and the next openWriter replaces them.
	 */
	private void closeReader()
	{
		try {
			this.byteIn.close();
			this.dataIn.close();
			this.byteIn = null;
			this.dataIn = null;
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void closeWriter()
	{
		try
		{
			this.byteOut.close();
			this.dataOut.close();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps a single boolean in record 1 of "Master_1_Mod", adding the record the first time.
	 */
	private void saveFlags() 
	{
		try {
			byte[] buf;
			this.recordStore = RecordStore.openRecordStore("Master_1_Mod", true);
			openWriter();
			this.dataOut.writeBoolean(this.noSavedGame);
			buf = this.byteOut.toByteArray();
			if (this.recordStore.getNumRecords() <= 0) {
				this.recordStore.addRecord(buf, 0, buf.length);
			}
			else
			{
				this.recordStore.setRecord(1, buf, 0, buf.length);
			}
			closeWriter();
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
			return;
		}
	}
	
	/**
	 * Below 30 hp percent it uses one entry from healPotionSlots. Otherwise, below 30 staminaPercent, it
	 * uses one entry from manaPotionSlots. At most one item is used per call.
	 */
	private void autoUsePotion()
	{
		if(this.player.hpPercent < 30)
		{
			for(int i = this.healPotionSlots.length - 1; i >= 0; i--)
			{
				// Negative entries are empty slots, and scanning from the end picks the last
				// filled one.
				if(this.healPotionSlots[i] >= 0)
				{
					this.useBagItem(healPotionSlots[i]);
					break;
				}
			}
		}
		else if(this.player.staminaPercent < 30)
		{
			for(int i = this.manaPotionSlots.length - 1; i >= 0; i--)
			{
				if(this.manaPotionSlots[i] >= 0)
				{
					this.useBagItem(manaPotionSlots[i]);
					break;
				}
			}
		}
	}

	/**
	 * Returns 0 when quest questId is not the current quest, 2 when its state is 2, and 1 otherwise.
	 */
	public final int getQuestState(int questId) {
		int state = 0;
		if (this.currentQuest != null && this.currentQuest.questIndex == questId) {
			if (this.currentQuest.state == 2) {
				state = 2;
			} else {
				state = 1;
			}
		}
		return state;
	}

	/**
	 * Tests bit achievementId of achievementBits, so it must be between 0 and 31.
	 */
	public final boolean isUnlocked(int achievementId) {
		if ((this.achievementBits & (1 << achievementId)) == 1 << achievementId) {
			return true;
		}
		return false;
	}

	/**
	 * Flags for level tournamentLevel live in counters[tournamentLevel + 20]. With round == -1 the test is whether the value
	 * equals 31, meaning bits 0 to 4 are set and no others.
	 */
	public final boolean isFlagSet(int tournamentLevel, int round) {
		boolean result = false;
		if (round == -1) {
			if (this.counters[tournamentLevel + 20] == 31) {
				result = true;
			}
		} else if ((this.counters[tournamentLevel + 20] & (1 << round)) == 1 << round) {
			result = true;
		}
		return result;
	}

	public final boolean isQuestDone(int questId) {
		int word = 0;
		int bit = 0;
		if (questId >= 32) {
			bit = questId;
		} else {
			bit = questId - 32;
			word = 1;
		}
		if ((this.finishedQuestBits[word] & (1 << bit)) == 1 << bit) {
			return true;
		}
		return false;
	}

	/**
	 * True once in every 16 values of sceneState[16], including 0.
	 */
	private boolean isEvery16thTick() {
		if (this.sceneState[16] % 16 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Loads "/mid/<track>.mid" and ignores negative track. The old player is closed before the new one is
	 * created. The new player is only realized, and startMusic plays it.
	 */
	private void loadMusic(int track) {
		if (track < 0) {
			return;
		}
		try {
			this.inputStream = null;
			this.inputStream = getClass().getResourceAsStream(new StringBuffer().append("/mid/").append(track).append(".mid").toString());
			if (this.musicPlayer != null) {
				this.musicPlayer.close();
				this.musicPlayer = null;
				BattleCanvas.collectGarbage();
			}
			this.musicPlayer = Manager.createPlayer(this.inputStream, "audio/midi");
			this.musicPlayer.realize();
			this.volumeControl = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
			// The MMAPI level runs from 0 to 100, so each volume step is worth 20. For example,
			// volumeLevel 3 gives 60.
			this.volumeControl.setLevel(this.volumeLevel * 20);
			this.currentTrack = track;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void startMusic() {
		try {
			if (this.musicOn && this.musicPlayer != null) {
				// A loop count of -1 repeats the track until it is stopped.
				this.musicPlayer.setLoopCount(-1);
				this.musicPlayer.start();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void stopMusic() {
		if (this.musicPlayer != null) {
			this.musicPlayer.close();
			this.musicPlayer = null;
			BattleCanvas.collectGarbage();
		}
	}

	/**
	 * Returns the stored record 1. It falls back to buf only when the store cannot be used.
	 */
	private byte[] loadSms(byte[] buf) {
		byte[] fallback = buf;
		try {
			this.recordStore = RecordStore.openRecordStore("Master_1_Sms", true);
			// A next ID of 1 means no record was ever added, so buf seeds record 1 with the
			// defaults.
			if (this.recordStore.getNextRecordID() == 1) {
				this.recordStore.addRecord(buf, 0, buf.length);
			}
			byte[] record = this.recordStore.getRecord(1);
			this.recordStore.closeRecordStore();
			return record;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fallback;
	}

	/**
	 * setRecord needs record 1 to exist already, which loadSms creates. Otherwise the exception is
	 * only printed.
	 */
	private void saveSms(byte[] buf) {
		try {
			this.recordStore = RecordStore.openRecordStore("Master_1_Sms", true);
			this.recordStore.setRecord(1, buf, 0, buf.length);
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When sent is true, the tally for offerIndex goes up by one. Reaching thresholds[offerIndex]
	 * grants that reward, resets the tally and adds offerPrices[offerIndex] to counters2[16]. When sent
	 * is false, smsStatus is set to 2.
	 */
	public final void onSmsResult(boolean sent) 
	{
		if (sent) {
			byte[] record = this.counters2;
			int tallyIndex = 5 + this.offerIndex;
			record[tallyIndex] = (byte) (record[tallyIndex] + 1);
			this.smsStatus = 3;
		}
		if(sent && this.counters2[5 + this.offerIndex] != this.thresholds[this.offerIndex])
		{
				// Below the threshold, only the next page is set.
				this.purchasePage = 5;
		}
		else if (sent && this.counters2[5 + this.offerIndex] == this.thresholds[this.offerIndex]) 
		{
			// Grant the reward of the chosen offer
			switch (this.offerIndex) {
				case 0:
					this.counters2[0] = 1;
					break;
				case 1:
					this.counters2[1] = 1;
					this.player.setForm(7);
					this.player.nextAction = 3;
					saveSms(this.counters2);
					this.player.advance(0);
					// This return skips the tally reset, the offerPrices addition and the final save.
					// counters2 was saved just above with the tally still at the threshold.
					if (this.nearNpc == -1) {
						return;
					}
					break;
				case 2:
					this.stats[13] += 20000;
					saveStats();
					break;
				case 3:
					this.stats[4] += 10000;
					saveStats();
					break;
				case 4:
					for (int i = 0; i < this.enemies.size(); i++) {
						this.scannedEnemy = (Boss) this.enemies.elementAt(i);
						this.scannedEnemy.nextAction = 6;
						this.scannedEnemy.setState(6);
					}
					this.player.cancelMoves();
					this.player.moving = false;
					this.player.nextAction = 0;
					this.player.setState(0);
					// Every enemy is put into state 6 and the player is halted before the 480
					// invincibility starts.
					this.invincibleTicks = 480;
					break;
				default:
					break;
			}
			this.counters2[5 + this.offerIndex] = 0;
			this.counters2[16] += this.offerPrices[this.offerIndex];
		} 
		else
			this.smsStatus = 2;
		saveSms(this.counters2);
	}
}
