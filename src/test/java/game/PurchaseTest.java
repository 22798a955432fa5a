/*
 * Tests the motorcycle form toggle on key 3, the SMS offer pages, the room past the tournament
 * hall, and the cheat key sequence. Sends through h.send() always fail here, so each test checks
 * that nothing is granted and that the Master_1_Sms record keeps its bytes. Where a paid full game
 * is needed, counters2[0] is set directly. Pixel counts of the grey bike colour and the hit-box
 * green show whether the bike and hit boxes are drawn.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import unnamed.Boss;

/**
 * Job 20: the motorcycle (key 3) and its buy prompt; job 21: the five SMS offers (st 35), which all
 * answer "send failed" here; job 23: the cheat sequence # 7 9 1 5 9 * #.
 * Where a test sets counters2[0] (the full game bought), it does so by code, as a paid purchase.
 */
public class PurchaseTest {
    /** The placeholder motorcycle cell (tools/gen_resources.py actor_cells) and BattleCanvas.drawUnit's hit-box green. */
    private static final int GREY_BIKE = 0x808080, HIT_BOX_GREEN = 1489920;
    @Rule
    public final GameHarness h = new GameHarness();

    @Test
    public void key3RidesTheMotorcycleAndAsksToBuyItWhenNotBought() throws Exception {
        // The walking distance over three held frames is measured first, so the ride can be
        // compared with it.
        h.toField(true);
        assertEquals(0, h.pixels(240, c -> c == GREY_BIKE));
        int x = h.game.player.x;
        h.hold(RIGHT, 3);
        int walk = h.game.player.x - x;
        // Each key-3 press waits first for the idle action 0.
        assertTrue(h.stepUntil(() -> h.game.player.currentAction == 0, 20));

        h.press(K3); // in the prologue (full game not bought) the motorcycle is free
        assertEquals("form 7, the motorcycle", 7, h.game.player.formId);
        // counters[13] holds the form to restore on dismount, here 0 for on foot.
        assertEquals("the form to go back to", 0, h.game.counters[13]);
        h.step(3);
        assertTrue("the bike is drawn", h.pixels(240, c -> c == GREY_BIKE) > 0);
        x = h.game.player.x;
        h.hold(RIGHT, 3);
        assertEquals("it goes twice as fast", 2 * walk, h.game.player.x - x);
        assertTrue(h.stepUntil(() -> h.game.player.currentAction == 0, 20));
        h.press(K3);
        assertEquals("dismounted", 0, h.game.player.formId);
        h.step(10); // the bike's idle loop ends first
        assertEquals(0, h.pixels(240, c -> c == GREY_BIKE));

        h.game.counters2[0] = 1; // full game bought (by code): now the motorcycle is a purchase
        h.press(K3);
        assertTrue("是否购买摩托车", h.game.motorcyclePrompt);
        assertEquals("not mounted", 0, h.game.player.formId);
        h.press(SOFT_RIGHT); // no
        assertFalse(h.game.motorcyclePrompt);
        assertEquals(5, h.state());
        h.press(K3);
        h.press(SOFT_LEFT); // yes: the offer list
        assertEquals(35, h.state());
        assertEquals(7, get(h.game, "purchasePage"));
        // Two DOWNs and FIRE pick the third row of list 7, which is offer page 1, the motorcycle.
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);
        assertEquals("the motorcycle offer", 1, get(h.game, "purchasePage"));
        h.send();
        assertEquals("not bought", 0, h.game.counters2[1]);
        // Byte 1 of the stored purchase record stays 0, matching counters2[1].
        assertEquals(0, h.records("Master_1_Sms")[0][1]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());
        h.press(K3);
        assertTrue("asked again", h.game.motorcyclePrompt);
        assertEquals(0, h.game.player.formId);
    }

    @Test
    public void offersAnswerSendFailedAndGrantNothing() throws Exception {
        h.toField(true);
        h.game.counters2[0] = 1; // full game bought (by code): the pause menu lists the shop, enemies hurt
        h.press(SOFT_LEFT);
        assertEquals("pause menu on the shop entry", (byte) 0, get(h.game, "pauseMenuIndex"));
        h.press(FIRE);
        int[] pages = {2, 3, 1}; // 20000 money, 10000 元气, the motorcycle
        for (int row = 0; row < 3; row++) {
            assertEquals("the offer list", 7, get(h.game, "purchasePage"));
            for (int i = 0; i < row; i++) h.press(DOWN);
            h.press(FIRE);
            assertEquals(pages[row], get(h.game, "purchasePage"));
            h.send();
            assertEquals(pages[row], h.game.offerIndex);
            h.press(SOFT_RIGHT);
            assertEquals("back to the offer", pages[row], get(h.game, "purchasePage"));
            h.press(SOFT_RIGHT);
        }
        assertEquals(0, h.game.stats[13]);
        assertEquals(0, h.game.stats[4]);
        h.press(SOFT_RIGHT);
        assertEquals("pause menu", 23, h.state());
        h.press(SOFT_RIGHT); // resume
        assertEquals(5, h.state());
        assertEquals("still on foot", 0, h.game.player.formId);

        // Without cheats the enemies eventually kill the player, which opens revive page 4; its
        // failed send grants no invincibility.
        h.toFightRoom(); // and let the enemies win
        assertTrue(h.stepUntil(() -> h.state() != 5, 1500));
        assertEquals("the revive offer", 35, h.state());
        assertEquals(4, get(h.game, "purchasePage"));
        h.send();
        assertEquals("no revive", 0, h.game.invincibleTicks);
        assertTrue(h.game.player.hitPoints <= 0);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT); // decline
        assertTrue("game over, back to the menu", h.stepUntil(() -> h.state() == 8, 100));

        // The stored record is 17 bytes with only byte 0 set, by the test. After a restart it
        // reads back into counters2 unchanged.
        byte[] sms = h.records("Master_1_Sms")[0];
        byte[] unpaid = new byte[17];
        unpaid[0] = 1; // the test's own
        assertArrayEquals("no motorcycle, no sends counted, nothing spent", unpaid, sms);
        h.restart();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        assertArrayEquals("the purchase record is read back as it was", unpaid, h.game.counters2);
    }

    /** A new game to the room past the tournament hall (map 1, room 1), whose entry trigger runs script command 41. */
    private void toOfferRoom(boolean bought) {
        // counters2[0] is set after reaching the hall and before walking into room 1, so the
        // room's entry trigger already sees the bought state. The extra step lets that trigger
        // run.
        h.toHub(true);
        h.toHall();
        if (bought) h.game.counters2[0] = 1; // the full game bought (by code)
        assertTrue(h.holdUntil(LEFT, () -> h.sceneState()[3] == 1, 200));
        h.step();
    }

    @Test
    public void fullGameOfferFailsToSendAndDecliningLeadsBackToTheHall() throws Exception {
        toOfferRoom(false);
        assertEquals(35, h.state());
        assertEquals("offer 0, the full game", 0, get(h.game, "purchasePage"));
        h.send();
        assertEquals("not bought", 0, h.game.counters2[0]);
        h.press(SOFT_RIGHT);
        assertEquals("back to the offer", 0, get(h.game, "purchasePage"));
        h.press(SOFT_RIGHT); // decline: script 24
        assertTrue("free play in the hall", h.play(() -> h.state() == 5 && h.sceneState()[0] == 0, 100));
        assertEquals(1, h.sceneState()[2]);
        assertEquals(0, h.sceneState()[3]);
        assertEquals(0, h.records("Master_1_Sms")[0][0]);
        assertTrue("the way back to the city", h.play(() -> h.sceneState()[2] == 0, 300));
    }

    @Test
    public void boughtTheRoomStartsALockedFightThatEndsWhenItIsWon() {
        toOfferRoom(true);
        assertEquals("script 10", 10, h.sceneState()[14]);
        assertTrue("its enemies", h.stepUntil(() -> h.game.enemies.size() == 2 && h.sceneState()[0] == 0, 10));
        assertEquals("the doors locked", 1, h.game.counters[11]);
        assertTrue("won", h.play(() -> h.game.enemies.isEmpty(), 1500));
        assertTrue("出口已打开", h.shows(50, 100));
        assertEquals("the doors open", 0, h.game.counters[11]);
        assertEquals(3, h.game.counters[8]);
        assertTrue("back to the hall", h.holdUntil(RIGHT, () -> h.sceneState()[3] == 0, 200));
        assertTrue(h.holdUntil(LEFT, () -> h.sceneState()[3] == 1, 200));
        h.step(5);
        assertEquals("no second fight", 5, h.state());
        assertTrue(h.game.enemies.isEmpty());
    }

    @Test
    public void cheatSequenceDrawsHitBoxesKillsInOneHitTakesNoDamageAndGivesMoney() throws Exception {
        h.toField(true);
        h.game.counters2[0] = 1; // full game bought (by code), so that enemy hits would hurt
        // A wrong key after # 7 restarts the sequence, so the next run must begin with # again.
        h.press(POUND, K7, K1); // a wrong key starts the sequence over
        // FIRE is the sequence's 5. This run stops one key short of the final #, so cheat mode is
        // still off.
        h.press(POUND, K7, K9, K1, FIRE, K9, STAR);
        assertFalse(h.game.cheatMode);
        assertEquals(0, h.pixels(240, c -> c == HIT_BOX_GREEN));
        h.press(POUND);
        assertTrue(h.game.cheatMode);
        h.step();
        assertTrue("hit boxes drawn", h.pixels(240, c -> c == HIT_BOX_GREEN) > 0);

        h.toFightRoom();
        boolean hurt = false;
        for (int i = 0; i < 400; i++) {
            h.step();
            // Actions 5 and 6 show the player being hit. With cheats, hits still land but hit
            // points stay at the maximum.
            hurt |= h.game.player.currentAction == 5 || h.game.player.currentAction == 6;
        }
        assertTrue("the enemies hit", hurt);
        assertEquals("no damage taken", h.game.player.maxHitPoints, h.game.player.hitPoints);

        Boss[] hit = {null};
        assertTrue("an enemy was hit", h.play(() -> {
            for (Object o : h.game.enemies) if (((Boss) o).hitPoints < ((Boss) o).maxHitPoints) hit[0] = (Boss) o;
            return hit[0] != null;
        }, 600));
        assertTrue("1000 damage: one hit kills", hit[0].hitPoints <= 0);

        assertTrue(h.stepUntil(() -> h.game.player.currentAction == 0, 50));
        h.press(SOFT_RIGHT);
        assertEquals("character menu", 12, h.state());
        h.press(POUND);
        h.press(STAR);
        assertEquals("+1000 元气", 1000, h.game.stats[4]);
        assertEquals("+1000 money", 1000, h.game.stats[13]);
        // Key 1 turns the cheat off, after which # * in the character menu grants nothing.
        h.press(K1); // off again
        assertFalse(h.game.cheatMode);
        h.press(POUND);
        h.press(STAR);
        assertEquals(1000, h.game.stats[4]);
        assertEquals(1000, h.game.stats[13]);
    }
}
