package game;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import unnamed.Cell;

/**
 * Jobs 2 (new game), 3 (continue), 22 (interruption) and 24 (saving across a restart). The first save
 * is the autosave on entering the first area after the prologue (saves are off while counters[2] is 5).
 */
public class SaveTest {
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static void toMenu(GameHarness h) {
        h.start();
        assertTrue(h.stepUntil(() -> h.state() == 6, 80));
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
    }

    static int[] s2(GameHarness h) {
        return (int[]) GameHarness.get(h.game, "stats2");
    }

    /** From the menu with no save: new game, then the prologue's field with its opening dialog read. */
    static void newGame(GameHarness h) {
        h.press(GameHarness.FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        readDialog(h);
    }

    /** Waits for the room's opening dialog and reads it to the end. */
    static void readDialog(GameHarness h) {
        assertTrue("the opening dialog", h.stepUntil(() -> s2(h)[0] == 3, 40));
        for (int i = 0; i < 60 && s2(h)[0] != 0; i++) {
            if (s2(h)[0] == 3) h.press(GameHarness.FIRE); else h.step();
        }
        assertEquals("free play", 0, s2(h)[0]);
    }

    /** From the prologue's field: talks, fights and walks on until the first area (map 0) is loaded. */
    static void playPrologue(GameHarness h) {
        for (int k = 0; k < 200 && !(h.state() == 5 && s2(h)[2] == 0); k++) {
            if (h.state() == 25) h.press(GameHarness.K0); // the diary page
            else if (h.state() != 5 || s2(h)[0] == 1) h.step(5);
            else if (s2(h)[0] == 3) h.press(GameHarness.FIRE); // a dialog line
            else if (h.game.enemies.isEmpty()) h.hold(GameHarness.RIGHT, 20);
            else {
                h.hold(GameHarness.FIRE, 3);
                h.step(2);
                if (!h.game.enemies.isEmpty()) h.hold(((unnamed.Sprite) h.game.enemies.elementAt(0)).x > h.game.player.x ? GameHarness.RIGHT : GameHarness.LEFT, 3);
            }
        }
        assertEquals("the prologue leads to the first area", 0, s2(h)[2]);
    }

    /** Pause menu -> quit -> yes: back to the main menu. */
    static void quitToMenu(GameHarness h) {
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("pause menu", 23, h.state());
        h.press(GameHarness.UP); // from "resume" round to "quit"
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_LEFT); // yes
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
    }

    /** Record 7 of Master_1: map, room, form, weapon, x, y, life, stamina. */
    static int[] place(byte[] record7) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record7));
        return new int[] {in.readShort(), in.readShort(), in.readInt(), in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    static String bag(GameHarness h) {
        StringBuilder b = new StringBuilder();
        for (Object o : (java.util.Vector<?>) GameHarness.get(h.game, "effects2")) b.append(((Cell) o).row).append('x').append(((Cell) o).column).append(' ');
        return b.toString();
    }

    /** The leftmost screen column showing the player's body colour (pic/0.znn in tools/gen_resources.py), or -1. */
    static int playerColumn(GameHarness h) {
        BufferedImage im = h.screen();
        for (int x = 0; x < im.getWidth(); x++) for (int y = 0; y < im.getHeight(); y++) if ((im.getRGB(x, y) & 0xffffff) == 0x285ae6) return x;
        return -1;
    }

    void shot(String n) throws Exception { ImageIO.write(h.screen(), "png", new File("/tmp/save/" + n + ".png")); }

    // ---- job 2 ----

    @Test
    public void newGameStartsThePrologueWithThePlayerInControl() throws Exception {
        toMenu(h);
        assertEquals("no save yet: the cursor is on new game", 0, GameHarness.get(h.game, "dataIndex"));
        h.press(GameHarness.FIRE);
        assertEquals("loading", 2, h.state());
        assertEquals("the prologue", 5, h.game.counters[2]);
        assertEquals("its map", 14, s2(h)[2]);
        assertEquals(200, h.game.stats[0]);
        short[] tree = (short[]) GameHarness.get(h.game, "skillData");
        for (int j = 0; j < tree.length; j += 15) assertEquals("every skill of the trees is learned", 1, h.game.flagBytes[tree[j]]);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("start room", 1, s2(h)[3]);
        assertTrue("full life", h.game.player.attackTimer > 0 && h.game.player.attackTimer == h.game.player.attackDuration);
        readDialog(h);
        int x = h.game.player.x, seen = playerColumn(h);
        assertTrue("the player is drawn", seen >= 0);
        h.hold(GameHarness.RIGHT, 8);
        assertTrue("walks right", h.game.player.x > x);
        x = h.game.player.x;
        h.hold(GameHarness.LEFT, 4);
        assertTrue("walks left", h.game.player.x < x);
        assertNull("nothing is saved in the prologue", h.records("Master_1"));
    }

    // ---- job 3 ----

    @Test
    public void continueResumesTheSavedGame() throws Exception {
        toMenu(h);
        newGame(h);
        playPrologue(h);
        byte[][] saved = h.records("Master_1");
        assertEquals("the autosave on entering the first area", 7, saved.length);
        int[] at = place(saved[6]);
        assertArrayEquals("map 0, room 0, on foot, bare hands", new int[] {0, 0, 0, 0}, Arrays.copyOf(at, 4));
        int[] stats = h.game.stats.clone();
        String bag = bag(h);
        readDialog(h);
        h.hold(GameHarness.RIGHT, 10);
        assertNotEquals("walked on after the save", at[4], h.game.player.x);
        quitToMenu(h);
        assertEquals("a save exists: the cursor is on continue", 1, GameHarness.get(h.game, "dataIndex"));
        h.press(GameHarness.FIRE);
        assertEquals("loading", 2, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("the saved map", 0, s2(h)[2]);
        assertEquals("the saved room", 0, s2(h)[3]);
        assertEquals("not the prologue", 0, h.game.counters[2]);
        assertEquals("the saved x", at[4], h.game.player.x);
        assertEquals("the saved y", at[5], h.game.player.y);
        assertEquals("the saved life", at[6], h.game.player.attackTimer);
        assertEquals("the saved stamina", at[7], h.game.player.health);
        assertArrayEquals("the saved stats", stats, h.game.stats);
        assertEquals("the saved bag", bag, bag(h));
        assertArrayEquals("continuing writes nothing", saved, h.records("Master_1"));
    }

    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        toMenu(h);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.step(2);
        assertEquals("stays in the menu", 8, h.state());
        assertEquals("没有存档", 38, GameHarness.get(h.game, "currentEvent"));
        shot("nosave");
    }

    // ---- job 2: a new game over a save ----

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        toMenu(h);
        newGame(h);
        playPrologue(h);
        byte[][] saved = h.records("Master_1");
        quitToMenu(h);
        h.press(GameHarness.UP);
        h.press(GameHarness.FIRE);
        assertEquals("the overwrite warning", 24, h.state());
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("back: the menu", 8, h.state());
        assertArrayEquals("has-save flag kept", new byte[] {0}, h.records("Master_1_Mod")[0]);
        h.press(GameHarness.FIRE);
        assertEquals(24, h.state());
        h.press(GameHarness.FIRE);
        assertEquals("yes: a new game loads", 2, h.state());
        assertEquals("the prologue again", 5, h.game.counters[2]);
        assertArrayEquals("the has-save flag is cleared", new byte[] {1}, h.records("Master_1_Mod")[0]);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals(14, s2(h)[2]);
        quitToMenu(h);
        assertEquals("the cursor is on new game", 0, GameHarness.get(h.game, "dataIndex"));
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.step(2);
        assertEquals("the old save no longer continues", 38, GameHarness.get(h.game, "currentEvent"));
        assertArrayEquals("though its records are left", saved, h.records("Master_1"));
    }
}
