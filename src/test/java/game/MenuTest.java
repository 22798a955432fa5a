/*
 * Drives the game through a fresh GameHarness per test to check the options, help, about,
 * more-games, exit and pause screens. Each test reaches the main menu or the field with sound on
 * or off, presses keys, and asserts the state number, private fields read by reflection, drawn
 * pixels, and the address requests the MIDlet makes. Music checks go through assertMusicPlays,
 * which matches the player against the requested track and parses the shipped MIDI file. Volume
 * checks swap in a recording VolumeControl proxy, so levels holds the last MMAPI level the game
 * set.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import org.junit.Rule;
import org.junit.Test;

/**
 * Jobs 4 (options: volume, music), 5 (help, about), 6 (more games, exit page) and 13 (pause menu).
 */
public class MenuTest {
    /**
     * JUnit builds a new test instance and harness for every test method, so the game, its
     * requests and the levels array never carry over between tests.
     */
    @Rule
    public final GameHarness h = new GameHarness();
    /** The levels the game gave the VolumeControl put in by {@link #recordVolume()}. */
    private final int[] levels = {-1};

    /**
     * Read by reflection; null means the game has closed its player, which the tests treat as
     * music off.
     */
    private Player music() {
        return (Player) get(h.game, "musicPlayer");
    }

    /** Puts a VolumeControl that records its level in place of the current player's own. */
    private void recordVolume() {
        set(h.game, "volumeControl", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VolumeControl.class},
                (proxy, method, args) -> {
                    // Only setLevel is recorded, and each call overwrites the last value; the
                    // lambda writes through the one-element array because it can't assign a
                    // captured local. The tests show 20 per step: level 1 records 20, 3 records 60
                    // and 4 records 80.
                    if (method.getName().equals("setLevel")) levels[0] = (Integer) args[0];
                    // Every other call returns a default of its return type, because a null
                    // returned for a primitive int or boolean would fail when the proxy unboxes
                    // it.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? (Object) false : null;
                }));
    }

    /** The track playing is a started MIDI player of a shipped Standard MIDI File. */
    private void assertMusicPlays() throws Exception {
        // requestedTrack is the track the game wants; comparing it with currentTrack below shows
        // the live player was built for that track rather than left over from an earlier one.
        int track = (Integer) get(h.game, "requestedTrack");
        assertNotNull("a music player", music());
        assertEquals("audio/midi", music().getContentType());
        assertEquals("started", Player.STARTED, music().getState());
        assertEquals("the player is of the current track", track, get(h.game, "currentTrack"));
        // The same /mid/<track>.mid resource is loaded from the classpath and parsed with
        // javax.sound.midi, so a missing or malformed file fails even when the player reports
        // STARTED.
        InputStream file = getClass().getResourceAsStream("/mid/" + track + ".mid");
        assertNotNull("/mid/" + track + ".mid is shipped", file);
        assertNotNull("a Standard MIDI File", MidiSystem.getSequence(file));
    }

    /** The volume screen's five bars: filled (white) up to the level. */
    private void assertBars(int volume) {
        // Bar n is sampled at x = 94 + 15n, y = 112, so bar 1 is at 109 and bar 5 at 169; at
        // volume 2, bars 1 and 2 must be white and bars 3 to 5 must not.
        for (int bar = 1; bar <= 5; bar++) {
            assertEquals("bar " + bar + " at volume " + volume, bar <= volume, h.rgb(94 + bar * 15, 112) == 0xffffff);
        }
    }

    /**
     * The volume goes from its default of 2 down to 0 and up to 5. The test checks that 0 closes
     * the player and clears musicOn, that one RIGHT from 0 restarts playback, and that the level
     * survives leaving the screen.
     */
    @Test
    public void optionsSetTheVolumeAndTurnTheMusicOffAndOn() throws Exception {
        h.toMainMenu(true);
        assertMusicPlays();
        h.choose(3);
        assertEquals("options", 9, h.state());
        assertBars(2);
        recordVolume();
        h.press(LEFT);
        assertEquals(1, h.game.volumeLevel);
        assertEquals("MMAPI level = 20 a step", 20, levels[0]);
        assertBars(1);
        h.press(LEFT);
        assertEquals("0 is music off", 0, h.game.volumeLevel);
        assertFalse(h.game.musicOn);
        assertNull("the player is closed", music());
        assertBars(0);
        // LEFT at 0 stays at 0, and the three idle frames show that nothing reopens the player on
        // its own.
        h.press(LEFT);
        h.step(3);
        assertEquals(0, h.game.volumeLevel);
        assertNull("no music comes back by itself", music());
        h.press(RIGHT);
        assertEquals(1, h.game.volumeLevel);
        assertTrue("music on again", h.game.musicOn);
        assertMusicPlays();
        for (int i = 0; i < 5; i++) h.press(RIGHT);
        assertEquals("5 at most", 5, h.game.volumeLevel);
        assertBars(5);
        // The proxy is installed again after playback restarted, so the step from 5 down to 4 is
        // recorded as 80.
        recordVolume();
        h.press(LEFT);
        assertEquals(80, levels[0]);
        h.press(SOFT_RIGHT);
        assertEquals("back to the menu", 8, h.state());
        h.step(3);
        assertEquals("the volume stays", 4, h.game.volumeLevel);
        assertMusicPlays();
    }

    /**
     * With sound refused at start, the level is 0 and there is no player. The first RIGHT raises
     * the level to 1 and starts the track, and the second only raises it.
     */
    @Test
    public void soundRefusedAtStartIsTurnedOnInTheOptions() throws Exception {
        h.toMainMenu(false);
        assertEquals(0, h.game.volumeLevel);
        assertNull("no music", music());
        h.choose(3);
        h.press(RIGHT); // sound off: this only turns the music on, with no player yet to set
        assertEquals(1, h.game.volumeLevel);
        assertMusicPlays();
        h.press(RIGHT);
        assertEquals(2, h.game.volumeLevel);
        h.press(SOFT_RIGHT);
        assertEquals(8, h.state());
    }

    /**
     * Help pages are clamped at both ends: LEFT on page 0 and RIGHT on page 1 change nothing. A
     * whole-screen pixel compare proves that page 1 draws differently. The main-menu cursor keeps
     * its entry, so DOWN from help reaches about, and help always reopens on page 0.
     */
    @Test
    public void helpHasTwoPagesAndAboutOne() {
        h.toMainMenu(true);
        h.choose(4);
        assertEquals("help", 10, h.state());
        int[] page0 = h.screen().getRGB(0, 0, 320, 240, null, 0, 320);
        h.press(LEFT);
        assertEquals("page 1 is the first", 0, get(h.game, "helpPage"));
        h.press(RIGHT);
        assertEquals(1, get(h.game, "helpPage"));
        assertFalse("page 2 shows other text", Arrays.equals(page0, h.screen().getRGB(0, 0, 320, 240, null, 0, 320)));
        h.press(RIGHT);
        assertEquals("2 pages", 1, get(h.game, "helpPage"));
        h.press(SOFT_RIGHT);
        assertEquals("back to the menu", 8, h.state());
        h.press(DOWN); // the cursor stayed on help
        h.press(FIRE);
        assertEquals("about", 11, h.state());
        h.press(FIRE);
        assertEquals("5 does nothing there", 11, h.state());
        h.press(SOFT_RIGHT);
        assertEquals(8, h.state());
        h.press(UP);
        h.press(FIRE);
        assertEquals("help opens on page 1 again", 0, get(h.game, "helpPage"));
    }

    /**
     * Menu entry 2 requests the MIDlet's first address and stays in the menu, and the right soft
     * key then opens the more-games page. On that page, the key presses yield two game requests,
     * for indices 0 and 2 in that order.
     */
    @Test
    public void moreGamesAndTheExitPageOpenTheAddressesAndExitQuits() throws Exception {
        h.toMainMenu(true);
        h.choose(2);
        assertEquals("menu 2 opens the QQ address", Arrays.asList(h.midlet.qqurl), h.requests);
        assertEquals("and stays in the menu", 8, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("more games", 38, h.state());
        assertNull("the music stops", music());
        assertEquals(0, get(h.game, "promoIndex"));
        h.press(FIRE);
        h.press(UP); // '2' is game key 15 here: the second game
        assertEquals(1, get(h.game, "promoIndex"));
        h.press(K3);
        h.press(SOFT_LEFT);
        h.press(K1);
        assertEquals(0, get(h.game, "promoIndex"));
        h.press(LEFT);
        assertEquals("left wraps from the first to the third", 2, get(h.game, "promoIndex"));
        assertEquals(Arrays.asList(h.midlet.qqurl, h.midlet.gameurl[0], h.midlet.gameurl[2]), h.requests);
        // Left alone, promoIndex moves on by itself and wraps from 2 back to 0 within 60 frames.
        assertTrue("the games take turns", h.stepUntil(() -> (Integer) get(h.game, "promoIndex") == 0, 60));
        assertEquals(38, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("back to the menu", 8, h.state());
        assertMusicPlays();

        h.choose(4); // from entry 2: the exit page
        assertEquals("exit page", 39, h.state());
        // The exit page stops the music only after a frame has run.
        h.step();
        assertNull("the music stops", music());
        // The exit page shows one of the three games; the left soft key requests its address as
        // the fourth request and ends the MIDlet.
        int game = (Integer) get(h.game, "promoIndex");
        assertTrue("one of the three games", game >= 0 && game <= 2);
        h.press(FIRE);
        assertTrue("5 does nothing", h.running());
        h.press(SOFT_LEFT);
        assertFalse("the MIDlet quits", h.running());
        assertEquals(h.midlet.gameurl[game], h.requests.get(3));

        // A second run, without sound, opens the exit page again; its right soft key quits without
        // adding a fifth request.
        h.toMainMenu(false);
        h.choose(6);
        h.press(SOFT_RIGHT);
        assertFalse("the right soft key quits at once", h.running());
        assertEquals("with no new request", 4, h.requests.size());
    }

    /**
     * Before a purchase, the shop entry 0 is hidden, so the pause cursor opens on resume (1) and
     * UP wraps to 4, skipping 0; DOWN then wraps back to resume. Options and help both return to
     * the pause menu, and either FIRE on resume or the right soft key returns to the field.
     */
    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndQuitsToTheMenu() throws Exception {
        h.toField(true);
        assertMusicPlays();
        h.press(SOFT_LEFT);
        assertEquals("pause menu", 23, h.state());
        assertEquals("on resume (no shop entry before a purchase)", (byte) 1, get(h.game, "pauseMenuIndex"));
        h.press(UP);
        assertEquals("up wraps past the shop entry", (byte) 4, get(h.game, "pauseMenuIndex"));
        h.press(DOWN);
        h.press(FIRE);
        assertEquals("resumed", 5, h.state());

        h.press(SOFT_LEFT);
        h.press(DOWN);
        h.press(FIRE);
        assertEquals("options", 9, h.state());
        recordVolume();
        h.press(RIGHT);
        assertEquals(3, h.game.volumeLevel);
        // From volume 2, RIGHT gives 3, recorded as 60.
        assertEquals(60, levels[0]);
        h.press(SOFT_RIGHT);
        assertEquals("back to the pause menu", 23, h.state());
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);
        assertEquals("help", 10, h.state());
        h.press(SOFT_RIGHT);
        assertEquals(23, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("right soft resumes too", 5, h.state());
        assertMusicPlays();

        h.game.counters2[0] = 1; // the full game bought (set by the test: purchases answer unpaid here)
        h.press(SOFT_LEFT);
        // Once counters2[0] is set, the shop entry is listed and the cursor opens on it; FIRE
        // leads to purchase page 7.
        assertEquals("on the shop entry", (byte) 0, get(h.game, "pauseMenuIndex"));
        h.press(FIRE);
        assertEquals("the purchase list", 35, h.state());
        assertEquals(7, get(h.game, "purchasePage"));
        h.press(SOFT_RIGHT);
        assertEquals(23, h.state());
        h.press(UP);
        h.press(FIRE);
        // From the shop entry, UP reaches quit, whose FIRE raises the prompt.
        assertTrue("quit asks first", (Boolean) get(h.game, "quitPrompt"));
        h.press(SOFT_RIGHT);
        assertFalse("no", (Boolean) get(h.game, "quitPrompt"));
        assertEquals(23, h.state());
        // After the no, the first FIRE raises the prompt again and the second is ignored by it, so
        // the left soft key still answers an open prompt.
        h.press(FIRE);
        h.press(FIRE);
        assertEquals("5 does not answer", 23, h.state());
        h.press(SOFT_LEFT);
        assertEquals("yes: unloading", 4, h.state());
        assertTrue("the main menu", h.stepUntil(() -> h.state() == 8, 200));
    }
}
