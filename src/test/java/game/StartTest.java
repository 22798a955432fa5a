/*
 * Steps the boot sequence frame by frame on a 320 x 240 canvas, checking each state in turn and
 * roughly how many frames each one holds. It then restarts the game to check that the purchase
 * store written at start survives.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Job 1: splash and logo (0) -> "sound on?" (6) -> boot loading with tips (1) -> intro (7) -> main menu (8). */
public class StartTest {
    @Rule
    public final GameHarness h = new GameHarness();

    @Test
    public void startsToTheMainMenu() throws Exception {
        h.start();
        assertEquals("splash", 0, h.state());
        assertEquals(320, h.canvas.getWidth());
        assertEquals(240, h.canvas.getHeight());
        assertEquals("the jad's Qq-Url", "http://localhost/qq", h.midlet.qqurl);
        h.step(58);
        // After 58 steps the splash still shows, and the next step leaves it.
        assertEquals("the splash holds 61 frames", 0, h.state());
        h.step();
        assertEquals("sound prompt", 6, h.state());
        h.press(GameHarness.SOFT_LEFT); // yes
        // SOFT_LEFT answers yes, which sets volume level 2 before boot loading begins.
        assertEquals("sound on, at level 2", 2, GameHarness.get(h.game, "volumeLevel"));
        assertEquals("boot loading", 1, h.state());
        assertTrue("27 boot resources, one a frame", h.stepUntil(() -> h.state() != 1, 40));
        assertEquals("intro", 7, h.state());
        assertTrue("the intro counts to 41 on even frames", h.stepUntil(() -> h.state() != 7, 90));
        assertEquals("main menu", 8, h.state());
        h.step(5);
        assertEquals(8, h.state());

        byte[][] sms = h.records("Master_1_Sms");
        assertNotNull("the purchase record is made at start", sms);
        // restart keeps the record stores, so the store made on the first run must come back byte
        // for byte.
        h.restart();
        assertEquals("a new start shows the splash", 0, h.state());
        assertArrayEquals("the record stores live on", sms, h.records("Master_1_Sms"));
    }
}
