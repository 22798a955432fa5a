/*
 * Exercises the quest giver and reputation dealer of the hub and the tournament host of the hall
 * by walking to fixed spots with talkTo and pressing keys through their menus. The tests read
 * stats straight from the game: per the assertions, index 13 is money, 4 is 元气 and 29 is area-0
 * reputation. Quest state comes from the harness's quest(), and tournament progress comes from
 * arenaState, arenaWave and the counters[20] bitmask. Achievement popups are closed with key 0
 * before later menus, so they don't take the key presses.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import unnamed.Pacman;

/** Jobs 17-19: the NPCs of the hub (map 0) and of the tournament hall (map 1). */
public class NpcTest {
    @Rule
    public final GameHarness h = new GameHarness();

    /** Closes achievement popups (key 0). */
    private void closePopups() {
        // At most ten presses, so a popup that never closes can't hang the test; a negative value
        // means no popup.
        for (int i = 0; i < 10 && (Byte) get(h.game, "achievementPopup") >= 0; i++) h.press(K0);
    }

    /** Job 17: the quest giver (slot 3 of the hub) offers quests 0 (bring a potion) and 1 (go to map 1). */
    @Test
    public void questAcceptCompleteAbandon() {
        h.toHub(true);
        h.talkTo(420, 9);
        assertEquals("the quest list", 26, h.state());
        assertEquals("two quests offered", 2, h.game.npcs[3].queueLength);
        h.press(FIRE);
        assertEquals("quest detail", 21, h.state());
        h.press(FIRE);
        assertEquals("accepted: back to the list", 26, h.state());
        assertEquals(0, h.quest().questIndex);
        // The key presses leave the list, open the character menu and its quest panel, where the
        // left soft key abandons the quest.
        h.press(SOFT_RIGHT, SOFT_RIGHT, UP, FIRE);
        assertEquals("character menu -> quest panel", 22, h.state());
        h.press(SOFT_LEFT);
        assertNull("abandoned", h.quest());
        h.press(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(5, h.state());

        h.talkTo(420, 9);
        // DOWN selects quest 1, FIRE opens it, FIRE accepts it and SOFT_RIGHT leaves the list.
        h.press(DOWN, FIRE, FIRE, SOFT_RIGHT);
        assertEquals(1, h.quest().questIndex);
        h.toHall();
        h.step(2);
        assertEquals("target reached", 2, h.quest().state);
        // Entering map 1 completes the target, so play runs until the scene is back on map 0 with
        // its transition fields cleared.
        assertTrue("back to the hub", h.play(() -> h.state() == 5 && h.sceneState()[2] == 0 && h.sceneState()[3] == 0 && h.sceneState()[1] == 0, 2000));
        int money = h.game.stats[13];
        h.talkTo(420, 9);
        Pacman giver = h.game.npcs[3];
        // The quest being carried is moved to the front of the queue, so one FIRE turns it in.
        assertEquals("the quest in hand comes first", 1, giver.questQueue[0]);
        h.press(FIRE);
        assertNull("completed", h.quest());
        assertEquals(1, h.game.counters[15]);
        assertTrue("quest 1 is done for good", h.game.isQuestDone(1));
        assertEquals("only quest 0 is left", 1, giver.queueLength);
        assertEquals("reward: weapon 3", 1, h.game.weaponRecords[3 * 4]);
        // The 300 is the 200 quest reward plus the 100 from the weapon achievement that weapon 3
        // triggers.
        assertEquals("200 money, and 100 of the achievement 'own a weapon'", money + 300, h.game.stats[13]);

        closePopups();
        h.press(SOFT_RIGHT);
        h.talkTo(320, 9); // the shop: a potion (item 0) for 20
        h.press(FIRE, FIRE);
        h.awaitShopKeys();
        h.press(SOFT_RIGHT);
        h.talkTo(420, 9);
        h.press(FIRE, FIRE);
        // Quest 0 is the giver's last one, so accepting it leaves no list to return to.
        assertEquals("the giver's last quest taken: its empty list is left", 5, h.state());
        h.step(2);
        // The potion already in the bag meets quest 0 at once.
        assertEquals("a potion in the bag", 2, h.quest().state);
        closePopups();
        money = h.game.stats[13];
        int qi = h.game.stats[4];
        h.talkTo(420, 9);
        h.press(FIRE);
        assertNull(h.quest());
        assertEquals("no quest left: back to the field", 5, h.state());
        assertEquals(money + 100, h.game.stats[13]);
        // The 元气 reward is 50 plus stats[28] percent of it, with integer division; for example,
        // stats[28] = 10 gives 50 + 5 = 55.
        assertEquals("50 元气, and stats[28] percent more", qi + 50 + 50 * h.game.stats[28] / 100, h.game.stats[4]);
        assertEquals("10 reputation of area 0", 10, h.game.stats[29]);
    }

    /** Job 18: the reputation dealer (slot 4 of the hub): 500 reputation for 5000 money, up to the cap. */
    @Test
    public void reputationShop() {
        // With 4000, the 5000 price fails before any charge and opens purchase page 2, whose back
        // key returns to the shop.
        h.toHub(true);
        h.cheatMoney(4);
        h.talkTo(520, 9);
        assertEquals("reputation shop", 27, h.state());
        h.press(FIRE);
        assertEquals("4000 is short of 5000: the purchase page", 35, h.state());
        assertEquals(2, get(h.game, "purchasePage"));
        assertEquals("nothing charged", 4000, h.game.stats[13]);
        assertEquals(0, h.game.stats[29]);
        h.press(SOFT_RIGHT);
        assertEquals("back to the shop", 27, h.state());
        h.press(SOFT_RIGHT);

        h.cheatMoney(30);
        h.talkTo(520, 9);
        h.press(FIRE);
        // After the first buy, money is 29000; five more at 5000 each give 6 × 500 = 3000
        // reputation and 29000 − 25000 = 4000 money.
        assertEquals(29000, h.game.stats[13]);
        assertEquals(500, h.game.stats[29]);
        h.press(FIRE, FIRE, FIRE, FIRE, FIRE);
        assertEquals("the cap", 3000, h.game.stats[29]);
        assertEquals(4000, h.game.stats[13]);
        h.press(FIRE);
        assertEquals("at the cap nothing is charged", 4000, h.game.stats[13]);
        assertEquals(27, h.state());
        h.press(SOFT_RIGHT);
        assertEquals(5, h.state());
    }

    /**
     * Per the tournament assertions, 3 means the fight is won and 4 means the level-clear bonus
     * page.
     */
    private int arena() {
        return (Integer) get(h.game, "arenaState");
    }

    /** At the host of map 1: sign-up steps 0 -> 1 -> 2 (level 0, fee 100) -> 5 (opponent), and the fight starts. */
    private void signUp(int opponent) {
        h.talkTo(320, 9);
        assertEquals("sign-up", 31, h.state());
        h.press(FIRE, FIRE, LEFT, LEFT, LEFT, FIRE);
        h.press(LEFT, LEFT, LEFT, LEFT);
        // The opponent index equals the number of RIGHT presses after the LEFTs.
        for (int i = 0; i < opponent; i++) h.press(RIGHT);
        h.press(FIRE);
        assertEquals("arena loading", 32, h.state());
    }

    /** Job 19: level 0's five opponents, five waves each; rewards 100 money (weapon 3 for the last), then the level bonus, weapon 2. */
    @Test
    public void tournament() {
        h.toHub(true);
        h.cheatMoney(1);
        h.press(K1); // cheat off: real fights
        h.toHall();
        int before = h.game.stats[13];
        h.talkTo(320, 9);
        // Picking level 1 before level 0 is cleared charges nothing and keeps sign-up on step 2.
        h.press(FIRE, FIRE, RIGHT, FIRE);
        assertEquals("level 1 is locked until level 0 is cleared: no fee", before, h.game.stats[13]);
        assertEquals("still choosing the level", (byte) 2, get(h.game, "signupStep"));
        h.press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(5, h.state());

        for (int opp = 0; opp < 5; opp++) {
            int money = h.game.stats[13];
            signUp(opp);
            assertEquals("fee", money - 100, h.game.stats[13]);
            assertTrue(h.stepUntil(() -> h.state() == 34, 100));
            assertEquals("the opponent's weapon", opp, h.game.player.heldWeapon);
            // The loop stops on a win (arenaState at least 3) or on leaving the arena states 32
            // and 34, so a loss ends early and fails the next assertion.
            assertTrue("five waves", h.play(() -> h.state() == 34 && arena() >= 3 || h.state() != 34 && h.state() != 32, 5000));
            assertEquals("won", 3, arena());
            assertEquals("wave 5", 4, h.game.arenaWave);
            // Each beaten opponent sets its bit, so after opponent 2 the value is (1 << 3) − 1 =
            // 7.
            assertEquals("opponents beaten", (1 << opp + 1) - 1, h.game.counters[20]);
            money = h.game.stats[13];
            // Key 0 collects the reward. For the last opponent it gives weapon 3 instead of money
            // and then shows the bonus page, and a second key 0 collects weapon 2.
            h.press(K0);
            if (opp < 4) {
                assertEquals("reward", money + 100, h.game.stats[13]);
            } else {
                assertEquals("reward: weapon 3", 1, h.game.weaponRecords[3 * 4]);
                assertEquals("level cleared: the bonus page", 4, arena());
                h.press(K0);
                assertEquals("bonus: weapon 2", 1, h.game.weaponRecords[2 * 4]);
            }
            assertEquals("level change", 3, h.state());
            assertTrue("back to the field", h.play(() -> h.state() == 5 && h.sceneState()[1] == 0, 500));
            assertEquals("the hall", 1, h.sceneState()[2]);
            assertEquals("own weapon back", 0, h.game.player.heldWeapon);
        }
    }
}
