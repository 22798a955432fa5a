package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import org.junit.rules.ExternalResource;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;
import unnamed.Boss;
import unnamed.Counter;
import unnamed.Enemy;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

/**
 * Runs the real game.GameMIDlet in-process, as MicroEmulator's headless launcher does, on a 320x240
 * device with brawler.jad's attributes and an in-memory record store. The canvas's own frame thread
 * is held in serviceRepaints (its paint never completes) and the test steps the frames: one
 * {@link #step()} is one pass of BattleCanvas.run()'s loop, without its sleep. Every start leaves the game in
 * the same state, its random numbers seeded, so that a test plays the same game every run. A test class holds
 * one as a JUnit rule ({@code @Rule public final GameHarness h = new GameHarness();}), which quits it after each
 * test; below the basics are the ways to play that the job tests share.
 */
public class GameHarness extends ExternalResource {
    /** Phone key codes, as BattleCanvas.mapKey reads them. */
    public static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', SOFT_LEFT = -6, SOFT_RIGHT = -7,
            K0 = '0', K1 = '1', K3 = '3', K7 = '7', K9 = '9', STAR = '*', POUND = '#';

    /** The seed of the game's random numbers (ResourceLoader.random), set at every start. */
    public static final long SEED = 7;

    /** The record stores: they live as long as this harness, across restarts. */
    public final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
    /** Every address the MIDlet passed to platformRequest. */
    public final List<String> requests = new ArrayList<>();
    public GameMIDlet midlet;
    public BattleCanvas canvas;
    public GameScreen game;
    private Image screen;
    private Thread frameThread;
    private volatile boolean holdPaints;
    /** Frames stepped by the test. */
    private long steps;
    private volatile Set<Thread> oldThreads;
    /** Holds the new display's event thread until start() has put its paint in the queue. */
    private volatile CountDownLatch showing;
    /** The last event thread held in a paint. */
    private volatile Thread heldEvents;
    private final Common emulator;

    /** Paints asked for by an event thread wait while {@link #holdPaints} is set. */
    private final NoUiDisplayComponent display = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int w, int h) {
            synchronized (this) {
                if (holdPaints && Thread.currentThread().getName().equals("event-thread")) heldEvents = Thread.currentThread();
                while (holdPaints && Thread.currentThread().getName().equals("event-thread")) try { wait(); } catch (InterruptedException e) { return; }
            }
            super.repaintRequest(x, y, w, h);
        }
    };

    public GameHarness() {
        System.setProperty("java.awt.headless", "true");
        emulator = new Common(new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final InputMethod input = new J2SEInputMethod();
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { requests.add(url); return false; }
            public DeviceDisplay getDeviceDisplay() {
                // A new display's event thread first asks for it when it shows the canvas: that waits
                // until start() has let the canvas thread run its first frame.
                Set<Thread> old = oldThreads;
                CountDownLatch shown = showing;
                if (old != null && shown != null && Thread.currentThread().getName().equals("event-thread") && !old.contains(Thread.currentThread())) {
                    try { shown.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                }
                return deviceDisplay;
            }
        });
        emulator.setRecordStoreManager(store);
        emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "320", "240",
                "--propertiesjad", "brawler.jad", "game.GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** As a JUnit rule (a public field of the test class marked @Rule): quits after each test, if running. */
    @Override
    protected void after() {
        if (midlet != null && running()) finish();
    }

    /**
     * Starts the MIDlet as the emulator does; on return the game has run exactly two frames (state 0) and
     * its random numbers are seeded with {@link #SEED}, so that every run plays the same game.
     * The canvas thread runs its first frame while the canvas is not shown yet (its repaint and
     * serviceRepaints do nothing). While it sleeps after that frame, a paint is put in the new display's
     * queue ahead of its own, and the event thread, held until then, goes on: the second frame's
     * serviceRepaints waits for that paint, which never completes.
     */
    public GameHarness start() {
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        CountDownLatch shown = new CountDownLatch(1);
        oldThreads = old;
        showing = shown;
        holdPaints = true;
        try {
            emulator.initMIDlet(true);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (BattleCanvas) get(midlet, "canvas");
            game = (GameScreen) get(canvas, "gameLogic");
            frameThread = frameThread(old);
            await(() -> frames() == 1 && frameThread.getState() == Thread.State.TIMED_WAITING, "sleep after its first frame");
            Display display = Display.getDisplay(midlet);
            EventDispatcher events = (EventDispatcher) get(display, "eventDispatcher");
            set(canvas, "currentDisplay", display); // as showNotify sets it
            events.put(events.new PaintEvent(0, 0, 320, 240));
            if (frames() != 1) throw new IllegalStateException("the canvas thread ran on before its paint was held");
        } finally {
            shown.countDown();
            showing = null;
        }
        await(() -> frameThread.getState() != Thread.State.RUNNABLE && frameThread.getState() != Thread.State.TIMED_WAITING
                && calls(frameThread).contains("org.microemu.device.ui.EventDispatcher.serviceRepaints"), "wait in its second serviceRepaints");
        await(() -> heldEvents != null && !old.contains(heldEvents), "have its paint held");
        if (frames() != 2) throw new IllegalStateException("the canvas thread ran " + frames() + " frames");
        if (Display.getDisplay(midlet).getCurrent() != canvas) throw new IllegalStateException("the canvas is not shown");
        ((ResourceLoader) get(game, "rng")).random = new Random(SEED);
        screen = Image.createImage(320, 240);
        return this;
    }

    /** How many times GameScreen.updateFrame() has run (it counts them in sceneState[16]). */
    private int frames() {
        return sceneState()[16];
    }

    /** One frame, as the canvas loop does it: GameScreen.updateFrame(), paint, draw counters cleared. Ends the MIDlet if the game set stopRun. */
    public void step() {
        if (!running()) throw new IllegalStateException("the MIDlet has quit");
        steps++;
        game.updateFrame();
        canvas.paint(graphics()); // protected, and this class is in its package
        for (String flag : new String[] {"spriteDrawCount", "sceneryDrawCount", "partDrawCount"}) set(canvas, flag, 0);
        if ((Boolean) get(canvas, "stopRun")) finish();
    }

    public void step(int frames) {
        for (int i = 0; i < frames; i++) step();
    }

    /** Steps until the condition holds, at most maxFrames frames; returns whether it holds. */
    public boolean stepUntil(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) step();
        return condition.getAsBoolean();
    }

    /** Presses a phone key, holds it for the given frames (1 for a tap) and releases it. */
    public void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        step(frames);
        canvas.keyReleased(keyCode);
    }

    /** Taps the keys one after another, a frame each. */
    public void press(int... keyCodes) {
        for (int keyCode : keyCodes) hold(keyCode, 1);
    }

    /** Holds a key until the condition holds, at most maxFrames frames; returns whether it holds. */
    public boolean holdUntil(int keyCode, BooleanSupplier condition, int maxFrames) {
        canvas.keyPressed(keyCode);
        try { return stepUntil(condition, maxFrames); } finally { canvas.keyReleased(keyCode); }
    }

    public int state() {
        return game.screenState;
    }

    /** GameScreen.sceneState: [0] the running script (3 a dialog), [1] a room change, [2] the area, [3] the room... */
    public int[] sceneState() {
        return (int[]) get(game, "sceneState");
    }

    public boolean running() {
        return frameThread.isAlive();
    }

    /** Quits as the game quits: stopRun set, and the canvas loop itself ends (saveGame when due, quitApp). */
    public void finish() {
        set(canvas, "stopRun", true);
        holdPaints = false;
        synchronized (display) { display.notifyAll(); }
        try { frameThread.join(5000); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        if (frameThread.isAlive()) throw new IllegalStateException("the canvas loop did not end");
    }

    /** Quits (if still running) and starts the MIDlet again on the same record stores. */
    public GameHarness restart() {
        if (running()) finish();
        return start();
    }

    /** A record store's records (index 0 = record id 1; null where deleted), or null if there is no such store. */
    public byte[][] records(String name) throws Exception {
        RecordStoreImpl rs = (RecordStoreImpl) ((Hashtable<?, ?>) get(store, "recordStores")).get(name);
        if (rs == null) return null;
        boolean open = rs.isOpen();
        rs.setOpen(true); // read it without closing a handle the game may hold
        try {
            byte[][] out = new byte[rs.getNextRecordID() - 1][];
            for (int id = 1; id <= out.length; id++) try { out[id - 1] = rs.getRecord(id); } catch (InvalidRecordIDException deleted) { }
            return out;
        } finally { rs.setOpen(open); }
    }

    // ---- What the job tests share: the ways a player goes, and what they look at ----

    /** Start -> "sound on?" answered yes (left soft key) or no (right soft key) -> boot -> the intro, skipped with 5 -> the main menu. */
    public void toMainMenu(boolean sound) {
        start();
        assertTrue(stepUntil(() -> state() == 6, 100));
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        assertTrue(stepUntil(() -> state() == 7, 100));
        press(FIRE); // skip the intro
        assertTrue("the main menu", stepUntil(() -> state() == 8, 10));
    }

    /** Main menu entry (0-6) from the first one, chosen with 5. */
    public void choose(int entry) {
        for (int i = 0; i < entry; i++) press(DOWN);
        press(FIRE);
    }

    /** To the main menu, new game (no save yet: the cursor is on it) -> the prologue's first room, its opening dialog read: free play. */
    public void toField(boolean sound) {
        toMainMenu(sound);
        choose(0);
        assertTrue("loads the prologue", stepUntil(() -> state() == 5, 200));
        playScript();
    }

    /** Plays a script that starts within 30 frames to its end: dialogs go on with 5, the diary page (st 25) with 0. */
    public void playScript() {
        assertTrue("a script runs", stepUntil(() -> sceneState()[0] != 0 || state() != 5, 30));
        assertTrue("free play", play(() -> state() == 5 && sceneState()[0] == 0, 200));
    }

    /** Walks right out of the prologue's start room into the locked fight room, where the room-entry script spawns the enemies. */
    public void toFightRoom() {
        holdUntil(RIGHT, () -> sceneState()[3] == 0, 200);
        assertEquals("the fight room", 0, sceneState()[3]);
        assertTrue("enemies come in", stepUntil(() -> !game.enemies.isEmpty() && sceneState()[0] == 0, 40));
    }

    /** A new game played through the prologue to the hub: see {@link #leavePrologue(int)}. */
    public void toHub(boolean sound) {
        toField(sound);
        leavePrologue(600);
    }

    /** From the hub: plays west through the city's fight room into the tournament hall (map 1), in free play. */
    public void toHall() {
        assertTrue("to the hall", play(() -> state() == 5 && sceneState()[2] == 1 && sceneState()[1] == 0, 2000, LEFT));
    }

    /**
     * Plays through the rest of the prologue (its fight, the diary page) and out to the city (map 0, room 0, NPCs
     * at x 120 .. 520) within maxFrames frames, then its welcome.
     */
    public void leavePrologue(int maxFrames) {
        assertTrue("to the city", play(() -> state() == 5 && sceneState()[2] == 0 && sceneState()[1] == 0, maxFrames));
        playScript();
    }

    /** {@link #play(BooleanSupplier, int, int)}, walking right. */
    public boolean play(BooleanSupplier until, int maxFrames) {
        return play(until, maxFrames, RIGHT);
    }

    /**
     * Plays as a player does until the condition holds (it is tested before every frame), at most maxFrames
     * frames: reads dialogs (5) and diary pages (0), fights the nearest live enemy (field or arena: to its
     * row, then to its side facing it, then 5 held), else walks with walkKey. Returns whether the condition holds.
     */
    public boolean play(BooleanSupplier until, int maxFrames, int walkKey) {
        long end = steps + maxFrames;
        BooleanSupplier stop = () -> until.getAsBoolean() || steps >= end;
        while (!stop.getAsBoolean()) {
            Enemy p = game.player;
            int[] s = sceneState();
            Boss b = nearestEnemy();
            int[] frames = {0};
            BooleanSupplier move = () -> stop.getAsBoolean() || frames[0]++ == 8;
            if (state() == 25) press(K0);
            else if (state() == 5 && s[0] == 3) press(FIRE);
            else if ((state() != 5 && state() != 34) || s[0] != 0 || s[1] > 0) step();
            else if (b == null) holdUntil(walkKey, move, 20);
            else if (Math.abs(b.y - p.y) > 6) holdUntil(b.y < p.y ? UP : DOWN, () -> move.getAsBoolean() || Math.abs(b.y - p.y) <= 6, 20);
            else if (Math.abs(b.x - p.x) > 40 || (b.x < p.x) != (p.facing == 1)) {
                holdUntil(b.x < p.x ? LEFT : RIGHT, () -> move.getAsBoolean() || Math.abs(b.x - p.x) <= 30 && (b.x < p.x) == (p.facing == 1), 20);
            } else holdUntil(FIRE, move, 20);
        }
        return until.getAsBoolean();
    }

    /** The live enemy nearest the player (by |dx| + |dy|), or null. */
    public Boss nearestEnemy() {
        Boss best = null;
        Enemy p = game.player;
        for (Object o : game.enemies) {
            Boss b = (Boss) o;
            if (!b.dead && (best == null || Math.abs(b.x - p.x) + Math.abs(b.y - p.y) < Math.abs(best.x - p.x) + Math.abs(best.y - p.y))) best = b;
        }
        return best;
    }

    /** Walks until the player stands within the given px of (x, y), first up or down, then across. */
    public void walkTo(int x, int y, int within) {
        walk(() -> game.player.y, y, within, DOWN, UP);
        walk(() -> game.player.x, x, within, RIGHT, LEFT);
    }

    /** Holds the key towards the place (at most 300 frames) until the player is there or past it, then turns if past. */
    private void walk(IntSupplier at, int to, int within, int towardsMore, int towardsLess) {
        long end = steps + 300;
        while (Math.abs(at.getAsInt() - to) > within && steps < end) {
            boolean more = at.getAsInt() < to;
            holdUntil(more ? towardsMore : towardsLess, () -> more ? at.getAsInt() >= to - within : at.getAsInt() <= to + within, (int) (end - steps));
        }
        assertEquals(to, at.getAsInt(), within);
    }

    /** The y the NPCs of the hub and the hall stand on. */
    public static final int FLOOR = 230;

    /** Walks to within the given px of the NPC standing at x in this room (the player walks 10 px a frame), up onto its line, and talks to it (5). */
    public void talkTo(int x, int within) {
        walkTo(x, FLOOR, within);
        for (int i = 0; i < 10 && game.player.y > FLOOR; i++) press(UP);
        press(FIRE);
    }

    /** In the character menu: the cursor to the entry (0 bag, 1 reputation, 2 achievements, 3 skill map, 4 quest), then 5. */
    public void open(int entry) {
        while (num("characterMenuIndex") != entry) press(DOWN);
        press(FIRE);
    }

    /**
     * From the field: the character menu; the cheat sequence (job 23) unless it is on, keyed on the achievements
     * page (which ignores those keys); then * for 1000 money a press; back to the field, the cheat still on.
     */
    public void cheatMoney(int thousands) {
        press(SOFT_RIGHT);
        assertEquals("character menu", 12, state());
        if (!game.cheatMode) {
            open(2);
            press(POUND, K7, K9, K1, FIRE, K9, STAR, POUND);
            assertTrue("cheat mode", game.cheatMode);
            press(SOFT_RIGHT);
        }
        for (int i = 0; i < thousands; i++) press(STAR);
        press(SOFT_RIGHT);
        assertEquals(5, state());
    }

    /** Left soft key on an offer page (st 35): the SMS goes out on SmsSender's thread; waits until that is done, then a frame: 发送失败. */
    public void send() throws InterruptedException {
        press(SOFT_LEFT);
        assertEquals("the result page", 6, get(game, "purchasePage"));
        Object sender = get(game, "smsSender");
        for (int i = 0; ; i++) {
            synchronized (sender) { // SmsSender holds it while it sends
                if (!(Boolean) get(sender, "pending")) break;
            }
            if (i == 500) throw new IllegalStateException("the SMS is not answered");
            Thread.sleep(10);
        }
        step();
        assertEquals("发送失败", 2, game.smsStatus);
    }

    /** Whether the message (a line of tips.utf) is showing, or shows within maxFrames frames. */
    public boolean shows(int message, int maxFrames) {
        return stepUntil(() -> num("currentEvent") == message, maxFrames);
    }

    /** The messages queued behind the one showing (GameScreen.eventQueue): their ids, then -1. */
    public byte[] messages() {
        return (byte[]) get(game, "eventQueue");
    }

    /** Steps (30 frames at most) until 购买成功 (message 8) no longer waits in the queue: while it waits there, the shop takes no key. */
    public void awaitShopKeys() {
        assertTrue("'购买成功' holds the shop's keys", stepUntil(() -> messages()[0] != 8, 30));
    }

    /** A GameScreen number field, private ones too. */
    public int num(String field) {
        return ((Number) get(game, field)).intValue();
    }

    /** The bag: Cells of item id (row) and count (itemCount). */
    public Vector<?> bag() {
        return (Vector<?>) get(game, "bagItems");
    }

    /** The quest in hand, or null. */
    public Counter quest() {
        return (Counter) get(game, "currentQuest");
    }

    /** How many pixels of the last frame's top rows have a colour (without alpha) that passes. */
    public int pixels(int rows, IntPredicate rgb) {
        int n = 0;
        for (int y = 0; y < rows; y++) for (int x = 0; x < 320; x++) if (rgb.test(rgb(x, y))) n++;
        return n;
    }

    /** A pixel of the last frame, without alpha. */
    public int rgb(int x, int y) {
        return screen().getRGB(x, y) & 0xffffff;
    }

    /** Record 7 of Master_1 (the saved place): map, room, form, weapon, x, y, life, stamina. */
    public static int[] place(byte[] record7) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record7));
        return new int[] {in.readShort(), in.readShort(), in.readInt(), in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    /**
     * A Graphics on the screen image. MicroEmulator's drawRGB copies the pixels straight into the image,
     * without clip, translation or alpha blending, and throws where they fall outside it (the reputation
     * page draws a panel at y 232 .. 288); MIDP's clips and blends, as this one does.
     */
    private Graphics graphics() {
        J2SEMutableImage image = (J2SEMutableImage) screen;
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        return new J2SEDisplayGraphics(g, image) {
            public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean alpha) {
                if (width <= 0 || height <= 0) return;
                BufferedImage pixels = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                pixels.setRGB(0, 0, width, height, rgb, offset, scanlength);
                getGraphics().drawImage(pixels, x, y, null);
            }
        };
    }

    /** The screen as the last step painted it. */
    public BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) screen).getImage();
    }

    /** The new canvas thread: not among the old threads, in BattleCanvas.run. */
    private static Thread frameThread(Set<Thread> old) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.yield()) {
            for (Thread t : Thread.getAllStackTraces().keySet()) if (!old.contains(t) && calls(t).contains("game.BattleCanvas.run")) return t;
        }
        throw new IllegalStateException("no canvas thread");
    }

    private static List<String> calls(Thread t) {
        return Arrays.stream(t.getStackTrace()).map(c -> c.getClassName() + "." + c.getMethodName()).collect(Collectors.toList());
    }

    /** Waits (5 s at most) until the condition holds. */
    private static void await(BooleanSupplier condition, String where) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.yield()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the game does not " + where);
        }
    }

    /** A field of any object, private ones and inherited ones too. */
    public static Object get(Object o, String name) {
        try { return field(o, name).get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    public static void set(Object o, String name, Object value) {
        try { field(o, name).set(o, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    private static Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { }
        }
        throw new IllegalArgumentException(name);
    }
}
