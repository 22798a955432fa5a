package game;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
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
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;
import unnamed.GameScreen;

/**
 * Runs the real game.GameMIDlet in-process, as MicroEmulator's headless launcher does, on a 320x240
 * device with brawler.jad's attributes and an in-memory record store. The canvas's own frame thread
 * is held in serviceRepaints (its paint never completes) and the test steps the frames: one
 * {@link #step()} is one pass of BattleCanvas.run()'s loop, without its sleep.
 */
public class GameHarness {
    /** Phone key codes, as BattleCanvas.mapKey reads them. */
    public static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', SOFT_LEFT = -6, SOFT_RIGHT = -7,
            K0 = '0', K1 = '1', K3 = '3', K7 = '7', K9 = '9', STAR = '*', POUND = '#';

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
    private volatile Set<Thread> oldThreads;
    private final Common emulator;

    /** Paints asked for by an event thread wait while {@link #holdPaints} is set. */
    private final NoUiDisplayComponent display = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int w, int h) {
            synchronized (this) {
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
                // until the canvas thread sleeps after its first frame, whose paint is so always skipped.
                Set<Thread> old = oldThreads;
                if (old != null && Thread.currentThread().getName().equals("event-thread") && !old.contains(Thread.currentThread())) {
                    oldThreads = null;
                    frameThread("sleep", old);
                }
                return deviceDisplay;
            }
        });
        emulator.setRecordStoreManager(store);
        emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "320", "240",
                "--propertiesjad", "brawler.jad", "game.GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Starts the MIDlet as the emulator does; on return the game has run exactly two frames (state 0). */
    public GameHarness start() {
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        oldThreads = old;
        holdPaints = true;
        emulator.initMIDlet(true);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        frameThread = frameThread("serviceRepaints", old);
        canvas = (BattleCanvas) Display.getDisplay(midlet).getCurrent();
        game = (GameScreen) get(canvas, "对话内容x");
        screen = Image.createImage(320, 240);
        return this;
    }

    /** One frame, as the canvas loop does it: GameScreen.run(), paint, input flags cleared. Ends the MIDlet if the game set stopRun. */
    public void step() {
        if (!running()) throw new IllegalStateException("the MIDlet has quit");
        game.run();
        canvas.paint(graphics()); // protected, and this class is in its package
        for (String flag : new String[] {"inputFlagA", "inputFlagB", "inputFlagC"}) set(canvas, flag, 0);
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

    public void press(int keyCode) {
        hold(keyCode, 1);
    }

    public int state() {
        return game.coinCount;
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

    /** The new canvas thread (in BattleCanvas.run, not among the old threads) once it is in the given method. */
    private static Thread frameThread(String method, Set<Thread> old) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.yield()) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                List<String> calls = Arrays.stream(e.getValue()).map(c -> c.getClassName() + "." + c.getMethodName()).collect(Collectors.toList());
                if (!old.contains(e.getKey()) && calls.contains("game.BattleCanvas.run") && calls.stream().anyMatch(c -> c.endsWith("." + method))) return e.getKey();
            }
        }
        throw new IllegalStateException("the canvas thread does not reach " + method);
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
