package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import unnamed.Boss;
import unnamed.Counter;
import unnamed.Pacman;

/** Jobs 17-19: the NPCs of the hub (map 0) and of the tournament hall (map 1). */
public class NpcTest {
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static int[] scene(GameHarness h) {
        return (int[]) GameHarness.get(h.game, "stats2");
    }

    /** Start, sound on, main menu, new game, the prologue (map 14) played through to the hub: map 0, room 0, free to move. */
    static void newGameToHub(GameHarness h) {
        h.start();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
        h.press(GameHarness.FIRE);
        assertTrue("the prologue", play(h, () -> h.state() == 5 && scene(h)[2] == 0 && scene(h)[0] == 0 && scene(h)[1] == 0, 3000));
    }

    /**
     * Plays as a player does until the condition holds: reads dialogs (5) and diary pages (0), fights the
     * nearest enemy (field or arena), else walks with walkKey. Returns whether the condition holds.
     */
    static boolean play(GameHarness h, BooleanSupplier until, int maxFrames, int walkKey) {
        for (int f = 0; f < maxFrames && !until.getAsBoolean(); f++) {
            int[] s = scene(h);
            if (h.state() == 25) h.press(GameHarness.K0);
            else if (h.state() == 5 && s[0] == 3) h.press(GameHarness.FIRE);
            else if ((h.state() != 5 && h.state() != 34) || s[0] != 0 || s[1] > 0) h.step();
            else {
                Boss target = null;
                for (Object o : h.game.enemies) {
                    Boss b = (Boss) o;
                    if (!b.dead && (target == null || Math.abs(b.x - h.game.player.x) < Math.abs(target.x - h.game.player.x))) target = b;
                }
                if (target == null) h.press(walkKey);
                else if (Math.abs(target.y - h.game.player.y) > 6) h.press(target.y < h.game.player.y ? GameHarness.UP : GameHarness.DOWN);
                else if (Math.abs(target.x - h.game.player.x) > 35) h.press(target.x < h.game.player.x ? GameHarness.LEFT : GameHarness.RIGHT);
                else h.hold(GameHarness.FIRE, 3);
            }
        }
        return until.getAsBoolean();
    }

    static boolean play(GameHarness h, BooleanSupplier until, int maxFrames) {
        return play(h, until, maxFrames, GameHarness.RIGHT);
    }

    /** Walks (fighting on the way) to the NPC standing at x in this room and talks to it (5). */
    static void talkTo(GameHarness h, int x) {
        assertTrue("walk to the NPC at " + x, play(h, () -> Math.abs(h.game.player.x - x) < 10, 300, h.game.player.x < x ? GameHarness.RIGHT : GameHarness.LEFT));
        while (h.game.player.y > 230) h.press(GameHarness.UP);
        h.press(GameHarness.FIRE);
    }

    static void keys(GameHarness h, int... codes) {
        for (int c : codes) h.press(c);
    }

    /** The cheat sequence (job 23) unless it is on, then * in the character menu: 1000 money a press. */
    static void cheatMoney(GameHarness h, int thousands) {
        if (!h.game.actionPending) keys(h, GameHarness.POUND, GameHarness.K7, GameHarness.K9, GameHarness.K1, GameHarness.FIRE, GameHarness.K9, GameHarness.STAR, GameHarness.POUND);
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("character menu", 12, h.state());
        for (int i = 0; i < thousands; i++) h.press(GameHarness.STAR);
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals(5, h.state());
    }

    static Counter quest(GameHarness h) {
        return (Counter) GameHarness.get(h.game, "scene");
    }

    /** Closes achievement popups (key 0). */
    static void closePopups(GameHarness h) {
        for (int i = 0; i < 10 && (Byte) GameHarness.get(h.game, "delayTicks") >= 0; i++) h.press(GameHarness.K0);
    }

    /** Job 17: the quest giver (slot 3 of the hub) offers quests 0 (bring a potion) and 1 (go to map 1). */
    @Test
    public void questAcceptCompleteAbandon() {
        newGameToHub(h);
        talkTo(h, 420);
        assertEquals("the quest list", 26, h.state());
        assertEquals("two quests offered", 2, h.game.enemies2[3].queueLength);
        h.press(GameHarness.FIRE);
        assertEquals("quest detail", 21, h.state());
        h.press(GameHarness.FIRE);
        assertEquals("accepted: back to the list", 26, h.state());
        assertEquals(0, quest(h).typeIndex);
        keys(h, GameHarness.SOFT_RIGHT, GameHarness.SOFT_RIGHT, GameHarness.UP, GameHarness.FIRE);
        assertEquals("character menu -> quest panel", 22, h.state());
        h.press(GameHarness.SOFT_LEFT);
        assertNull("abandoned", quest(h));
        keys(h, GameHarness.SOFT_RIGHT, GameHarness.SOFT_RIGHT);
        assertEquals(5, h.state());

        talkTo(h, 420);
        keys(h, GameHarness.DOWN, GameHarness.FIRE, GameHarness.FIRE, GameHarness.SOFT_RIGHT);
        assertEquals(1, quest(h).typeIndex);
        assertTrue("to map 1", play(h, () -> h.state() == 5 && scene(h)[2] == 1 && scene(h)[1] == 0, 2000, GameHarness.LEFT));
        h.step(2);
        assertEquals("target reached", 2, quest(h).state);
        assertTrue("back to the hub", play(h, () -> h.state() == 5 && scene(h)[2] == 0 && scene(h)[3] == 0 && scene(h)[1] == 0, 2000));
        int money = h.game.stats[13];
        talkTo(h, 420);
        Pacman giver = h.game.enemies2[3];
        assertEquals("the quest in hand comes first", 1, giver.inputQueue[0]);
        h.press(GameHarness.FIRE);
        assertNull("completed", quest(h));
        assertEquals(1, h.game.counters[15]);
        assertTrue("quest 1 is done for good", h.game.isSeen(1));
        assertEquals("only quest 0 is left", 1, giver.queueLength);
        assertEquals("reward: weapon 3", 1, h.game.eventScripts[3 * 4]);
        assertEquals("200 money, and 100 of the achievement 'own a weapon'", money + 300, h.game.stats[13]);

        closePopups(h);
        h.press(GameHarness.SOFT_RIGHT);
        talkTo(h, 320); // the shop: a potion (item 0) for 20
        keys(h, GameHarness.FIRE, GameHarness.FIRE);
        assertTrue("'购买成功' holds the shop's keys", h.stepUntil(() -> ((byte[]) GameHarness.get(h.game, "animState"))[0] != 8, 30));
        h.press(GameHarness.SOFT_RIGHT);
        talkTo(h, 420);
        keys(h, GameHarness.FIRE, GameHarness.FIRE);
        assertEquals("the giver's last quest taken: its empty list is left", 5, h.state());
        h.step(2);
        assertEquals("a potion in the bag", 2, quest(h).state);
        closePopups(h);
        money = h.game.stats[13];
        int qi = h.game.stats[4];
        talkTo(h, 420);
        h.press(GameHarness.FIRE);
        assertNull(quest(h));
        assertEquals("no quest left: back to the field", 5, h.state());
        assertEquals(money + 100, h.game.stats[13]);
        assertEquals("50 元气, and stats[28] percent more", qi + 50 + 50 * h.game.stats[28] / 100, h.game.stats[4]);
        assertEquals("10 reputation of area 0", 10, h.game.stats[29]);
    }

    /** Job 18: the reputation dealer (slot 4 of the hub): 500 reputation for 5000 money, up to the cap. */
    @Test
    public void reputationShop() {
        newGameToHub(h);
        cheatMoney(h, 4);
        talkTo(h, 520);
        assertEquals("reputation shop", 27, h.state());
        h.press(GameHarness.FIRE);
        assertEquals("4000 is short of 5000: the purchase page", 35, h.state());
        assertEquals(2, GameHarness.get(h.game, "returnMode"));
        assertEquals("nothing charged", 4000, h.game.stats[13]);
        assertEquals(0, h.game.stats[29]);
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("back to the shop", 27, h.state());
        h.press(GameHarness.SOFT_RIGHT);

        cheatMoney(h, 30);
        talkTo(h, 520);
        h.press(GameHarness.FIRE);
        assertEquals(29000, h.game.stats[13]);
        assertEquals(500, h.game.stats[29]);
        keys(h, GameHarness.FIRE, GameHarness.FIRE, GameHarness.FIRE, GameHarness.FIRE, GameHarness.FIRE);
        assertEquals("the cap", 3000, h.game.stats[29]);
        assertEquals(4000, h.game.stats[13]);
        h.press(GameHarness.FIRE);
        assertEquals("at the cap nothing is charged", 4000, h.game.stats[13]);
        assertEquals(27, h.state());
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals(5, h.state());
    }

    static int arena(GameHarness h) {
        return (Integer) GameHarness.get(h.game, "scrollIndex");
    }

    /** At the host of map 1: sign-up steps 0 -> 1 -> 2 (level 0, fee 100) -> 5 (opponent), and the fight starts. */
    static void signUp(GameHarness h, int opponent) {
        talkTo(h, 320);
        assertEquals("sign-up", 31, h.state());
        keys(h, GameHarness.FIRE, GameHarness.FIRE, GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT, GameHarness.FIRE);
        keys(h, GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT);
        for (int i = 0; i < opponent; i++) h.press(GameHarness.RIGHT);
        h.press(GameHarness.FIRE);
        assertEquals("arena loading", 32, h.state());
    }

    /** Job 19: level 0's five opponents, five waves each; rewards 100 money (weapon 3 for the last), then the level bonus, weapon 2. */
    @Test
    public void tournament() {
        newGameToHub(h);
        cheatMoney(h, 1);
        h.press(GameHarness.K1); // cheat off: real fights
        assertTrue("to map 1", play(h, () -> h.state() == 5 && scene(h)[2] == 1 && scene(h)[1] == 0, 2000, GameHarness.LEFT));
        int before = h.game.stats[13];
        talkTo(h, 320);
        keys(h, GameHarness.FIRE, GameHarness.FIRE, GameHarness.RIGHT, GameHarness.FIRE);
        assertEquals("level 1 is locked until level 0 is cleared: no fee", before, h.game.stats[13]);
        assertEquals("still choosing the level", (byte) 2, GameHarness.get(h.game, "idleTicks"));
        keys(h, GameHarness.SOFT_RIGHT, GameHarness.SOFT_RIGHT, GameHarness.SOFT_RIGHT);
        assertEquals(5, h.state());

        for (int opp = 0; opp < 5; opp++) {
            int money = h.game.stats[13];
            signUp(h, opp);
            assertEquals("fee", money - 100, h.game.stats[13]);
            assertTrue(h.stepUntil(() -> h.state() == 34, 100));
            assertEquals("the opponent's weapon", opp, h.game.player.money);
            assertTrue("five waves", play(h, () -> h.state() == 34 && arena(h) >= 3 || h.state() != 34 && h.state() != 32, 5000));
            assertEquals("won", 3, arena(h));
            assertEquals("wave 5", 4, h.game.currentOrder);
            assertEquals("opponents beaten", (1 << opp + 1) - 1, h.game.counters[20]);
            money = h.game.stats[13];
            h.press(GameHarness.K0);
            if (opp < 4) {
                assertEquals("reward", money + 100, h.game.stats[13]);
            } else {
                assertEquals("reward: weapon 3", 1, h.game.eventScripts[3 * 4]);
                assertEquals("level cleared: the bonus page", 4, arena(h));
                h.press(GameHarness.K0);
                assertEquals("bonus: weapon 2", 1, h.game.eventScripts[2 * 4]);
            }
            assertEquals("level change", 3, h.state());
            assertTrue("back to the field", play(h, () -> h.state() == 5 && scene(h)[1] == 0, 500));
            assertEquals("the hall", 1, scene(h)[2]);
            assertEquals("own weapon back", 0, h.game.player.money);
        }
    }
}
