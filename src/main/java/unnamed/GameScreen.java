package unnamed;

import game.BattleCanvas;
import game.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
    public boolean paused = false;

    private int frameCount = 0;

    public int score = 0;
    private int loadedState = 0;
    public int coins = 0;

    private Camera camera2;
    private String[] dialogLines = {"", "", "", "", "", ""};
    private String[] dialogLines2 = {"", ""};
    private String[] messages = {"", ""};

    private String caption = "096";
    private SmsSender dialog3;
    private Player player2;

    private int timer = -1;
    private int cancelIndex = -1;
    public boolean paused2 = true;
    public int volumeLevel = 2;
    private VolumeControl volumeControl;
    private int pendingAction = 0;
    private ResourceLoader rng;
    private int dataIndex = 0;
    private int actionIndex = 0;
    public int coinCount = 0;
    private int[] actionTable = new int[40];
    public int bombs;
    public int ammo;
    public int cursorX2;
    public int cursorY;

    private boolean active = false;
    private boolean dying = true;
    public Hero player;
    public int cameraX = 0;

    private int menuState = 0;
    private int newEffects = 0;
    private int effectKind = 0;
    private int effectIndex = 0;
    private boolean alive = false;
    public Vector enemies;
    private Vector events;
    private Vector missiles;
    private Entity entity;
    public Pacman[] enemies2;
    private int pacmanCount = 6;
    public int stageIndex;
    private Animation animation;
    private Vector effects;
    private Vector effects2;
    private Panel panel;
    private Panel panel2;
    public Scene scene;
    private int[] stats2;
    private Navigator camera;

    private short areaX = 0;
    private short areaY = 0;
    private short floorTop = 0;
    private short floorLeft = 0;
    private short floorRight = 0;
    private short bottomY = 0;

    public int[] stats;
    public byte[] flagBytes;
    private int[] seenBits;
    private int battleCounter;
    public short[] counters;
    public short[] eventScripts;

    private byte eventTimeout = 9;
    private byte[] eventIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private byte[] eventTimers = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private short[] eventData =   {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte currentEvent = -1;
    private byte ammoType = 0;
    private byte eventStep = 0;
    private byte eventDuration = 20;

    private byte[] animState = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private boolean dirtyFlag = true;

    private InputStream inputStream = null;
    private ByteArrayInputStream byteIn = null;
    private DataInputStream dataIn = null;
    private ByteArrayOutputStream byteOut = null;
    private DataOutputStream dataOut = null;

    public int level;
    public int targetIndex;
    private BattleCanvas gameCanvas;
    public byte hintState = 0;
    public byte[] counters2 = null;
    private int returnMode = -1;
    private int returnState = -1;
    public int boxingState = -1;
    private boolean actionPending2 = false;

    private byte[] thresholds = {1, 1, 1, 1, 1};
    private byte[] limits = {2, 2, 2, 2, 2};

    private String[] codeA =   {"01", "03", "06", "15", "02"};
    private String[] codeB =   {"01", "02", "03", "04", "05"};
    private int menuMode = -1;
    private String[][] menuText;
    private String[] poInfo = new String[5];
    private String[] longLabels = new String[5];

    private boolean menuDirty = true;

    public int hitCount = 0;
    private byte idleTimer = 0;
    private byte idleTicks = 0;
    private byte[] slotFlags = {0, 0, 0, 0, 0, 0};

    public int gridCol = 0;
    public int subIndex = 0;
    public int currentOrder = 0;
    public int currentRow = 0;
    public int lastTick = 0;

    private int paramIndex = 0;
    private int returnHp = 0;
    private int returnY = 0;
    private int cursorX = 0;
    private int scrollOffset;
    private int nextState;

    private byte returnX = 0;
    private byte effectData;
    private byte optionA;
    private byte optionB;
    private byte busy;
    private byte animFrameMax;
    private byte direction;
    private byte lootZ;
    private byte listLength;
    private byte buyIndex;
    private byte buyCount;
    private byte buyTotal;
    private byte animStep;
    private byte animFrame2;
    private byte[] buyStack;
    private int buyPrice = 0;
    private byte hitTimer = 1;
    private byte pageIndex = 0;
    private byte pageCount = 0;

    private byte visibleRows = 4;
    private byte branchIndex = 0;
    private byte skillTarget = 0;
    private byte skillSlots = 15;
    private short[] skillData;
    private byte skillPhase = 0;

    public byte mode = 0;
    public boolean finished = false;
    public int returnPoint = 0;
    private byte bagStep = 0;
    private byte delayTicks = -1;
    private int dropFlag = 0;
    private int dropFlagAlt = 0;

    public boolean actionPending = false;
    private int cooldown = 0;
    private byte konamiIndex = 0;
    private int holdTime = 0;
    private boolean finished2;
    private int[][] slotStates;
    private byte[] aiActors;
    private byte[] aiCounts;
    private short[][] actRange;
    private byte[] actFlags;
    public int scrollIndex = 0;
    private int battleResult = 0;
    private boolean fled = false;
    private byte[][] attackFrames;
    private byte attackSide;
    private byte randomOffset;
    private Vector drawList;
    private int drawCount = 0;
    private int spawnCount = 0;
    private boolean pendingStop = false;
    private int attackTimer;

    public boolean fireHeld = false;
    public boolean bossFlag = false;
    private int[] fireCost =   {4000, 8000, 10000, 12000, 15000, 20000};
    private int[] fireFrames = {23, 2, 19, 25, 15, 27};
    public int buyCost = 0;
    public int cooldown2 = 0;

    private boolean confirmed = true;
    private boolean hitSound = false;
    private byte sheetIndex = 0;
    private byte cutsceneStep = 0;
    private byte cutsceneLength = 100;
    private short[] currentSheet;
    private byte cutsceneSpeed;
    public short sheetValue = 0;
    private byte rageTimer = 0;
    private byte[] cutsceneData = new byte[6];
    private boolean cutsceneRunning = false;
    private int idleTarget;
    private PathMover currentEnemy;
    private int enemyId = 0;
    public int bonus = 0;
    private byte[][] eventValues;
    private byte[][] levelData = null;
    private RecordStore recordStore;
    private byte[] attackQueue = {-1, -1, -1};
    private byte[] pendingKeysAlt = {-1, -1};

    public int selectionIndex = 0;
    private int toggleState = 0;

    public GameScreen(BattleCanvas battleCanvas, ResourceLoader resourceLoader, GameMIDlet gameMIDlet) {
        String[] emptyPair = {"", ""};
        boolean[] flags = {false, false, false};
        attackFrames = new byte[][]{{0, 0, 3}, {1, 2, 3}};
        drawList = new Vector();
        byte[] stepX = {0, 0, 4, -4};
        byte[] stepY = {4, -4, 0, 0};

        this.rng = resourceLoader;
        this.gameCanvas = battleCanvas;

        GameData.tileLayerA = new short[34][];
        GameData.tileLayerB = new short[34][];
        GameData.collisionA = new byte[34][];
        GameData.collisionB = new byte[34][];
        GameData.tileLayerC = new short[34][];
        GameData.tileLayerD = new short[34][];

        this.stats2 = new int[32];
        this.gameCanvas.setPalette(this.stats2);

        this.stats = new int[37];
        this.counters = new short[24];
        this.seenBits = new int[2];
        this.flagBytes = new byte[62];
        this.eventScripts = new short[112];
        this.slotStates = new int[10][2];
        this.rng.loadXml(0);

        this.enemies = new Vector();
        this.events = new Vector();
        this.missiles = new Vector();
        this.effects = new Vector();
        this.enemies2 = new Pacman[this.pacmanCount];
        this.effects2 = new Vector();

        // screen size and its centre
        this.bombs = 320;
        this.ammo = 240;
        // Halving by shift gives the centre: 320 >> 1 = 160 and 240 >> 1 = 120.
        this.cursorX2 = this.bombs >> 1;
        this.cursorY = this.ammo >> 1;

        // skipped when the SMS classes are missing
        smsSetup: {
            try {
                this.dialog3 = new SmsSender(this);
                this.dialog3.setPrefix("sms://");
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
        this.camera2 = new Camera(gameMIDlet);
        // initStrings has to run before initLabels, because initLabels reads menuMode and
        // menuText, which are set there.
        initStrings();
        initLabels();
    }

    private void initStrings() {
        dialogLines[0] = Camera.getTitle();
        dialogLines[1] = Camera.getSubtitle();
        dialogLines[2] = Camera.getFooter();
        dialogLines[3] = Camera.getLabel();
        dialogLines[4] = Camera.getHint();

        dialogLines2 = Camera.getLabels(1);
        messages = Camera.getLabels(2);
        menuMode = Camera.getMode();
        // Mode 0 never fills menuText, so initLabels must not use the mode-1 path in this case.
        if (menuMode == 0) {
            Camera.loadDefaults();
            return;
        }
        if (menuMode == 1) {
            Camera.loadDefaults();
            this.menuText = new String[Camera.getCount()][];
            for (int i = 0; i < Camera.getCount(); ++i) {
                this.menuText[i] = this.camera2.getRow(i + 1, 58);
            }
        }
    }

    private void initLabels() {
        if (menuMode == 0) {
            for (int i = 0; i < 5; i++) {
                if (i == 5) {
                    poInfo[i] = dialogLines2[1];
                    longLabels[i] = dialogLines2[0] + " 58 " + caption + " Z600 " + dialogLines[0] + " " + dialogLines[1] + " " + dialogLines[2] + " " + dialogLines[3] + " " + dialogLines[4] + " " + codeA[i] + " " + codeB[i] + " Z600";
                } else {
                    poInfo[i] = messages[1];
                    longLabels[i] = messages[0] + " 58 " + caption + " Z600 " + dialogLines[0] + " " + dialogLines[1] + " " + dialogLines[2] + " " + dialogLines[3] + " " + dialogLines[4] + " " + codeA[i] + " " + codeB[i] + " Z600";
                }
            }
            return;
        }
        if (menuMode == 1) {
            for (int i = 0; i < 5; i++) {
                // Rows are taken in the order 0, 2, 3, 4, 1, so menuText needs at least five rows,
                // each with two entries.
                String[] namesA = new String[] { this.menuText[0][0], this.menuText[2][0], this.menuText[3][0], this.menuText[4][0], this.menuText[1][0] };
                String[] namesB = new String[] { this.menuText[0][1], this.menuText[2][1], this.menuText[3][1], this.menuText[4][1], this.menuText[1][1] };

                poInfo[i] = namesB[i];
                longLabels[i] = namesA[i];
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
        this.stats2[2] = 14;
        this.stats2[5] = 14;
        this.stats2[3] = 1;
        this.counters[2] = 5;
        this.counters[8] = 0;
        this.counters[1] = 7;
        this.counters[9] = 0;

        // counters[1] was just set to 7, so files skill0 to skill6 are read.
        for (int i = 0; i < this.counters[1]; ++i) {
            this.skillData = this.rng.loadShortArray("/data/skill" + i + ".data");
            // Each record is skillSlots (15) shorts long. Slot 0 is a flagBytes index, slot 6 is a
            // stats index and slot 7 is the amount added to that stat.
            for (int j = 0; j < this.skillData.length; j += this.skillSlots) {
                this.flagBytes[this.skillData[j]] = 1;
                this.stats[this.skillData[j + 6]] += this.skillData[j + 7];
            }
        }

        // This must come after the stats are built, because the player reads them here.
        this.player.loadPosition(this.stats, this.eventScripts);
        this.player.restart();
        this.battleCounter = 0;
    }

    private void resetLevel() {
        for (int i = 0; i < slotStates.length; ++i) {
            slotStates[i][0] = -1;
        }
        level = -1;
        targetIndex = -1;
        effects.removeAllElements();

        // stats2[3] selects the current area. Entries 2 to 7 of its row give the area size and the
        // floor edges.
        areaX = GameData.eventLayer[stats2[3]][2];
        areaY = GameData.eventLayer[stats2[3]][3];
        floorLeft = GameData.eventLayer[stats2[3]][4];
        floorRight = GameData.eventLayer[stats2[3]][5];
        floorTop = GameData.eventLayer[stats2[3]][6];
        bottomY = GameData.eventLayer[stats2[3]][7];

        stats2[1] = 3;
        stats2[18] = 1;
        // The view is the 320 x 240 screen, and areaX and areaY bound the scrolling.
        camera.setBounds(0, 0, bombs, ammo, areaX, areaY);
        camera.setTarget(player);
        camera.resetPosition();
        enemies.removeAllElements();
        effects.removeAllElements();
        // All slots are replaced before the spawn list is read, so nothing left over from the
        // previous area takes a slot.
        for (int i = 0; i < enemies2.length; ++i) {
            enemies2[i] = new Pacman();
        }

        counters[12] = 1;

        for (int i = 0; i < animState.length; ++i) {
            animState[i] = -1;
        }
        currentEvent = -1;

        for (int i = 0; i < eventIds.length; ++i) {
            eventIds[i] = -1;
        }

        // spawn entries of the current area, 7 values each
        for (int i = 0; i < GameData.dataShortGrid6[stats2[3]].length; i += 7) {
            // Only the first five of the seven values in an entry are used.
            spawnEnemy(GameData.dataShortGrid6[stats2[3]][i],
                    GameData.dataShortGrid6[stats2[3]][i + 1],
                    GameData.dataShortGrid6[stats2[3]][i + 2],
                    GameData.dataShortGrid6[stats2[3]][i + 3], GameData.dataShortGrid6[stats2[3]][i + 4]);
            // On the first reset menuDirty is still true, so no save happens. Every later reset
            // saves for each entry whose fourth value is 1.
            if (GameData.dataShortGrid6[stats2[3]][i + 3] == 1 && !menuDirty) {
                saveGame();
            }
        }
        menuDirty = false;
        allocTimer(0, 0);
        player.redraw = true;

        // This respawns the remembered entity only when the player is back in the stored area
        // (counters[16], counters[17]) and at the stored position (counters[18], counters[19]).
        if (counters2[1] == 1 && counters[2] > 0 && player.hp != 7 && stats2[2] == counters[16] && stats2[3] == counters[17]) {
            spawnEnemy(0, counters[18], counters[19], 2, 0);
        }
        if (player != null) {
            player.lockedOn = false;
            player.followingPath = false;
            player.dying = false;
        }
    }

    // places the entity in the first free slot
    private void spawnEnemy(int kind, int x, int y, int dir, int timer) {
        // When all slots are active the spawn is dropped without notice.
        for (int j = 0; j < enemies2.length; j++) {
            if (!enemies2[j].active) {
                enemies2[j].placeAt(kind, x, y, dir);
                enemies2[j].timer = timer;
                return;
            }
        }
    }

    public final void onKeyPressed(int key) {
        // Held keys are tracked as one bit per key, and only when coinCount is 5 or 34 and
        // stats2[0] is 0. In any other state the mask is cleared. A key code must stay below 31 to
        // get its own bit.
        if ((coinCount == 5 || coinCount == 34) && stats2[0] == 0) {
            hitCount += 1 << key;
        } else {
            hitCount = 0;
        }

        pendingAction = key;
        active = true;
        dying = true;

        // key sequence that switches actionPending on
        int[] sequence = {
                14, 10, 11, 8, 4, 11, 13, 14
        };

        // While actionPending is set, key 8 only clears it, and the sequence position does not
        // change.
        if (actionPending && key == 8) {
            actionPending = false;
            return;
        }

        // A matching key advances the position and returns. Finishing the sequence sets
        // actionPending, then falls through to restart at the first key.
        if (key == sequence[konamiIndex]) {
            konamiIndex++;
            if (konamiIndex >= sequence.length) {
                actionPending = true;
            } else {
                return;
            }
        }
        // A mismatch restarts from the first key without testing the wrong key against it, so a
        // repeated first key (14, 14) does not count as a start.
        konamiIndex = 0;
    }

    public final void onKeyReleased(int key) {
        active = false;
        dying = false;
        // This mirrors the condition in onKeyPressed. Outside the tracked state the mask is
        // cleared.
        if (!(coinCount == 5 || coinCount == 34) || stats2[0] != 0) {
            hitCount = 0;
        } else if ((hitCount & 1 << key) == 1 << key) {
            hitCount -= 1 << key;
        }

        // pendingAction is cleared only when the released key is the latest key pressed. An
        // earlier key released later leaves it as it is.
        if (pendingAction == key) {
            pendingAction = -1;
        }
    }

    private boolean isKeyHeld(int key) {
        // This is true only while the key's bit is in the mask, which happens only in the tracked
        // state described in onKeyPressed.
        if ((hitCount & 1 << key) == 1 << key) {
            return true;
        }
        return false;
    }
}
