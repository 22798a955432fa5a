/*
 * Drives the game through the harness to check saving: a new game starts the prologue and writes
 * no records, continuing restores the place, stats and bag from the autosave, starting over a save
 * asks first and then clears the has-save flag, records outlive a restart, and an interruption
 * holds play until FIRE. Each test reaches a start point with a harness helper (main menu, hub or
 * field). It then feeds key presses and frame steps and reads game fields directly or by
 * reflection through get. The records are compared with what the game shows after it loads them.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import unnamed.Cell;

/**
 * Jobs 2 (new game), 3 (continue), 22 (interruption) and 24 (saving across a restart). The first save
 * is the autosave on entering the city (map 0) after the prologue (saves are off while counters[2] is 5).
 */
public class SaveTest {
    /**
     * JUnit builds a new instance of the class for each test, so every test gets its own harness,
     * with the rule's setup and teardown around it.
     */
    @Rule
    public final GameHarness h = new GameHarness();

    /** Pause menu -> quit -> yes: back to the main menu. */
    private void quitToMenu() {
        h.press(SOFT_LEFT);
        assertEquals("pause menu", 23, h.state());
        h.press(UP); // from "resume" round to "quit"
        h.press(FIRE);
        h.press(SOFT_LEFT); // yes
        // Allows at most 200 frames to reach state 8, the main menu, and fails the test otherwise.
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
    }

    /** The bag as text: item x count, each. */
    private String bagText() {
        StringBuilder b = new StringBuilder();
        // Writes row, 'x' and count for each cell in bag order, so two bags match only with the
        // same items in the same order; row 0 with 10 and row 3 with 1 gives "0x10 3x1 ".
        for (Object o : h.bag()) b.append(((Cell) o).row).append('x').append(((Cell) o).itemCount).append(' ');
        return b.toString();
    }

    /** The leftmost screen column showing the player's body colour (pic/0.znn in tools/gen_resources.py), or -1. */
    private int playerColumn() {
        // Scans whole columns from the left over the 320 x 240 screen, so the first exact colour
        // match gives the smallest x.
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) if (h.rgb(x, y) == 0x285ae6) return x;
        return -1;
    }

    // ---- job 2 ----

    @Test
    public void newGameStartsThePrologueWithThePlayerInControl() throws Exception {
        h.toMainMenu(true);
        // The cursor index is read by reflection; with no save it starts on 0.
        assertEquals("no save yet: the cursor is on new game", 0, get(h.game, "mainMenuIndex"));
        h.press(FIRE);
        assertEquals("loading", 2, h.state());
        assertEquals("the prologue", 5, h.game.counters[2]);
        assertEquals("its map", 14, h.sceneState()[2]);
        assertEquals(200, h.game.stats[0]);
        short[] tree = (short[]) get(h.game, "skillData");
        // Treats the first short of each 15-short record of skillData as a skill id and needs that
        // id marked learned.
        for (int j = 0; j < tree.length; j += 15) assertEquals("every skill of the trees is learned", 1, h.game.learnedSkills[tree[j]]);
        // Loading ends in state 5, the field, within 100 frames.
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("start room", 1, h.sceneState()[3]);
        assertTrue("full life", h.game.player.hitPoints > 0 && h.game.player.hitPoints == h.game.player.maxHitPoints);
        h.playScript();
        int x = h.game.player.x;
        assertTrue("the player is drawn", playerColumn() >= 0);
        h.hold(RIGHT, 8);
        assertTrue("walks right", h.game.player.x > x);
        x = h.game.player.x;
        h.hold(LEFT, 4);
        assertTrue("walks left", h.game.player.x < x);
        assertNull("nothing is saved in the prologue", h.records("Master_1"));
    }

    // ---- job 3 ----

    @Test
    public void continueResumesTheSavedGame() throws Exception {
        h.toHub(true);
        byte[][] saved = h.records("Master_1");
        assertEquals("the autosave on entering the first area", 7, saved.length);
        // place decodes the seventh record: the four fields checked here come first, then x, y,
        // life and stamina at indices 4 to 7, as the asserts below use them.
        int[] at = place(saved[6]);
        assertArrayEquals("map 0, room 0, on foot, bare hands", new int[] {0, 0, 0, 0}, Arrays.copyOf(at, 4));
        // The first record holds 37 ints for the stats, read big-endian by DataInputStream so they
        // can be compared with the loaded array.
        int[] stats = new int[37];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved[0]));
        for (int i = 0; i < stats.length; i++) stats[i] = in.readInt();
        String bag = bagText();
        // Walking off moves the player away from the saved x, so the match after continuing shows
        // that the save was loaded.
        h.hold(RIGHT, 10);
        assertNotEquals("walked on after the save", at[4], h.game.player.x);
        quitToMenu();
        assertEquals("a save exists: the cursor is on continue", 1, get(h.game, "mainMenuIndex"));
        h.press(FIRE);
        assertEquals("loading", 2, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("the saved map", 0, h.sceneState()[2]);
        assertEquals("the saved room", 0, h.sceneState()[3]);
        assertEquals("not the prologue", 0, h.game.counters[2]);
        assertEquals("the saved x", at[4], h.game.player.x);
        assertEquals("the saved y", at[5], h.game.player.y);
        assertEquals("the saved life", at[6], h.game.player.hitPoints);
        assertEquals("the saved stamina", at[7], h.game.player.currentStamina);
        assertArrayEquals("the saved stats", stats, h.game.stats);
        assertEquals("the saved bag", bag, bagText());
        // A deep compare of every record proves that loading does not rewrite the store.
        assertArrayEquals("continuing writes nothing", saved, h.records("Master_1"));
    }

    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        h.toMainMenu(true);
        // DOWN moves the cursor from new game to continue.
        h.press(DOWN);
        h.press(FIRE);
        h.step(2);
        assertEquals("stays in the menu", 8, h.state());
        // The menu sets event 38 instead of loading.
        assertEquals("没有存档", (byte) 38, get(h.game, "currentEvent"));
    }

    // ---- job 2: a new game over a save ----

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        h.toHub(true);
        byte[][] saved = h.records("Master_1");
        quitToMenu();
        // UP moves the cursor from continue back to new game.
        h.press(UP);
        h.press(FIRE);
        assertEquals("the overwrite warning", 24, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("back: the menu", 8, h.state());
        // The first record of Master_1_Mod is a single byte: 0 while a save exists, 1 once a new
        // game clears it.
        assertArrayEquals("has-save flag kept", new byte[] {0}, h.records("Master_1_Mod")[0]);
        h.press(FIRE);
        assertEquals(24, h.state());
        h.press(FIRE);
        assertEquals("yes: a new game loads", 2, h.state());
        assertEquals("the prologue again", 5, h.game.counters[2]);
        assertArrayEquals("the has-save flag is cleared", new byte[] {1}, h.records("Master_1_Mod")[0]);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals(14, h.sceneState()[2]);
        h.playScript();
        quitToMenu();
        assertEquals("the cursor is on new game", 0, get(h.game, "mainMenuIndex"));
        h.press(DOWN);
        h.press(FIRE);
        h.step(2);
        // Continue goes by the flag alone: the records still exist but no longer load.
        assertEquals("the old save no longer continues", (byte) 38, get(h.game, "currentEvent"));
        assertArrayEquals("though its records are left", saved, h.records("Master_1"));
    }

    // ---- job 24 ----

    @Test
    public void savesSurviveARestart() throws Exception {
        h.toHub(true);
        int[] at = place(h.records("Master_1")[6]);
        h.hold(RIGHT, 10);
        h.finish();
        // Compares the x field of the autosave record from before and after quitting.
        assertEquals("no save on quitting while the full game is locked", at[4], place(h.records("Master_1")[6])[4]);
        String[] names = {"Master_1", "Master_1_Mod", "Master_1_Sms"};
        byte[][][] before = new byte[3][][];
        // Snapshots all three stores so each can be checked byte for byte after the new start.
        for (int i = 0; i < 3; i++) before[i] = h.records(names[i]);
        h.toMainMenu(true);
        for (int i = 0; i < 3; i++) assertArrayEquals(names[i] + " survives", before[i], h.records(names[i]));
        assertEquals("the has-save flag is read: the cursor is on continue", 1, get(h.game, "mainMenuIndex"));
        h.press(FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("back where it was saved", at[4], h.game.player.x);
        h.playScript();

        h.game.offerIndex = 0; // the full-game offer, answered paid by code: here no SMS can be sent
        // With offer 0 answered as paid, counters2[0] becomes 1 after the restart, and quitting
        // now writes the save.
        h.game.onSmsResult(true);
        h.hold(RIGHT, 10);
        int x = h.game.player.x;
        assertNotEquals(at[4], x);
        h.finish();
        assertEquals("with the full game, quitting saves", x, place(h.records("Master_1")[6])[4]);
        h.toMainMenu(true);
        assertEquals("the purchase is read back", 1, h.game.counters2[0]);
        h.press(FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals(x, h.game.player.x);
    }

    // ---- job 22 ----

    @Test
    public void anInterruptionHoldsTheGameUntilKey5() throws Exception {
        h.toField(true);
        assertNotNull("music plays", get(h.game, "musicPlayer"));
        int x = h.game.player.x;
        h.canvas.hideNotify(); // what the phone calls when something else takes the screen
        assertEquals(37, h.state());
        // The music player is dropped on the interruption and is made again only after play
        // resumes.
        assertNull("the music stops", get(h.game, "musicPlayer"));
        h.hold(RIGHT, 10);
        h.press(SOFT_LEFT);
        assertEquals("only key 5 resumes", 37, h.state());
        assertEquals("the game stands still", x, h.game.player.x);
        // Play stands still: neither held arrows nor SOFT_LEFT move the player or leave state 37.
        assertEquals("a black screen", 0, h.rgb(10, 10));
        // Counts pixels whose red, green and blue are each at least 128.
        assertTrue("with the light hint 按5键返回", h.pixels(240, c -> (c & 0x808080) == 0x808080) > 20);
        h.press(FIRE);
        assertEquals("back in the field", 5, h.state());
        // The music comes back one frame after the key, not on the press itself.
        h.step();
        assertNotNull("the music plays again", get(h.game, "musicPlayer"));
        h.hold(RIGHT, 10);
        assertTrue("in control again", h.game.player.x > x);
    }

    @Test
    public void interruptionsAtStartAreIgnoredAndOneKeyResumes() throws Exception {
        h.start();
        h.canvas.hideNotify();
        // States 0, 6 and 1 ignore hideNotify; the menu in state 8 is the first to honour it.
        assertEquals("not during the splash", 0, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 6, 80));
        h.canvas.hideNotify();
        assertEquals("nor at the sound prompt", 6, h.state());
        h.press(SOFT_LEFT);
        h.canvas.hideNotify();
        assertEquals("nor while booting", 1, h.state());
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
        h.canvas.hideNotify();
        h.step(3);
        // A second interruption while state 37 shows leaves it as it is, so one FIRE goes back to
        // the menu rather than to another hold screen.
        h.canvas.hideNotify(); // a second one while the first is still shown
        assertEquals(37, h.state());
        h.press(FIRE);
        assertEquals("back to the menu", 8, h.state());
    }
}
