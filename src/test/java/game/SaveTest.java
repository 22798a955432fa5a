package game;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import unnamed.Cell;

/**
 * Jobs 2 (new game), 3 (continue), 22 (interruption) and 24 (saving across a restart). The first save
 * is the autosave on entering the city (map 0) after the prologue (saves are off while counters[2] is 5).
 */
public class SaveTest {
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static int[] s2(GameHarness h) {
        return (int[]) GameHarness.get(h.game, "stats2");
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

    // ---- job 2 ----

    @Test
    public void newGameStartsThePrologueWithThePlayerInControl() throws Exception {
        MenuTest.toMainMenu(h, true);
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
        FightTest.playScript(h);
        int x = h.game.player.x;
        assertTrue("the player is drawn", playerColumn(h) >= 0);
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
        NpcTest.newGameToHub(h);
        byte[][] saved = h.records("Master_1");
        assertEquals("the autosave on entering the first area", 7, saved.length);
        int[] at = place(saved[6]);
        assertArrayEquals("map 0, room 0, on foot, bare hands", new int[] {0, 0, 0, 0}, Arrays.copyOf(at, 4));
        int[] stats = new int[37];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved[0]));
        for (int i = 0; i < stats.length; i++) stats[i] = in.readInt();
        String bag = bag(h);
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
        MenuTest.toMainMenu(h, true);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.step(2);
        assertEquals("stays in the menu", 8, h.state());
        assertEquals("没有存档", (byte) 38, GameHarness.get(h.game, "currentEvent"));
    }

    // ---- job 2: a new game over a save ----

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        NpcTest.newGameToHub(h);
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
        FightTest.playScript(h);
        quitToMenu(h);
        assertEquals("the cursor is on new game", 0, GameHarness.get(h.game, "dataIndex"));
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.step(2);
        assertEquals("the old save no longer continues", (byte) 38, GameHarness.get(h.game, "currentEvent"));
        assertArrayEquals("though its records are left", saved, h.records("Master_1"));
    }

    // ---- job 24 ----

    @Test
    public void savesSurviveARestart() throws Exception {
        NpcTest.newGameToHub(h);
        int[] at = place(h.records("Master_1")[6]);
        h.hold(GameHarness.RIGHT, 10);
        h.finish();
        assertEquals("no save on quitting while the full game is locked", at[4], place(h.records("Master_1")[6])[4]);
        String[] names = {"Master_1", "Master_1_Mod", "Master_1_Sms"};
        byte[][][] before = new byte[3][][];
        for (int i = 0; i < 3; i++) before[i] = h.records(names[i]);
        MenuTest.toMainMenu(h, true);
        for (int i = 0; i < 3; i++) assertArrayEquals(names[i] + " survives", before[i], h.records(names[i]));
        assertEquals("the has-save flag is read: the cursor is on continue", 1, GameHarness.get(h.game, "dataIndex"));
        h.press(GameHarness.FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("back where it was saved", at[4], h.game.player.x);
        FightTest.playScript(h);

        h.game.boxingState = 0; // the full-game offer, answered paid by code: here no SMS can be sent
        h.game.handleMenuChoice(true);
        h.hold(GameHarness.RIGHT, 10);
        int x = h.game.player.x;
        assertNotEquals(at[4], x);
        h.finish();
        assertEquals("with the full game, quitting saves", x, place(h.records("Master_1")[6])[4]);
        MenuTest.toMainMenu(h, true);
        assertEquals("the purchase is read back", 1, h.game.counters2[0]);
        h.press(GameHarness.FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals(x, h.game.player.x);
    }

    // ---- job 22 ----

    @Test
    public void anInterruptionHoldsTheGameUntilKey5() throws Exception {
        MenuTest.toMainMenu(h, true);
        MenuTest.toField(h);
        assertNotNull("music plays", GameHarness.get(h.game, "player2"));
        int x = h.game.player.x;
        h.canvas.hideNotify(); // what the phone calls when something else takes the screen
        assertEquals(37, h.state());
        assertNull("the music stops", GameHarness.get(h.game, "player2"));
        h.hold(GameHarness.RIGHT, 10);
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("only key 5 resumes", 37, h.state());
        assertEquals("the game stands still", x, h.game.player.x);
        BufferedImage im = h.screen();
        int white = 0;
        for (int y = 0; y < 240; y++) for (int i = 0; i < 320; i++) if ((im.getRGB(i, y) & 0x808080) == 0x808080) white++;
        assertEquals("a black screen", 0, im.getRGB(10, 10) & 0xffffff);
        assertTrue("with the light hint 按5键返回", white > 20);
        h.press(GameHarness.FIRE);
        assertEquals("back in the field", 5, h.state());
        h.step();
        assertNotNull("the music plays again", GameHarness.get(h.game, "player2"));
        h.hold(GameHarness.RIGHT, 10);
        assertTrue("in control again", h.game.player.x > x);
    }

    @Test
    public void interruptionsAtStartAreIgnoredAndOneKeyResumes() throws Exception {
        h.start();
        h.canvas.hideNotify();
        assertEquals("not during the splash", 0, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 6, 80));
        h.canvas.hideNotify();
        assertEquals("nor at the sound prompt", 6, h.state());
        h.press(GameHarness.SOFT_LEFT);
        h.canvas.hideNotify();
        assertEquals("nor while booting", 1, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
        h.canvas.hideNotify();
        h.step(3);
        h.canvas.hideNotify(); // a second one while the first is still shown
        assertEquals(37, h.state());
        h.press(GameHarness.FIRE);
        assertEquals("back to the menu", 8, h.state());
    }
}
