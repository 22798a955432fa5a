package game;

import static game.GameHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;
import unnamed.Boss;

/**
 * Job 20: the motorcycle (key 3) and its buy prompt; job 21: the five SMS offers (st 35), which all
 * answer "send failed" here; job 23: the cheat sequence # 7 9 1 5 9 * #.
 * Where a test sets counters2[0] (the full game bought), it does so by code, as a paid purchase.
 * Offer 0 (the full game) opens only from script command 41, which the placeholder maps do not use yet.
 */
public class PurchaseTest {
    /** The placeholder motorcycle cell (tools/gen_resources.py actor_cells) and BattleCanvas.drawUnit's hit-box green. */
    private static final int GREY_BIKE = 0x808080, HIT_BOX_GREEN = 1489920;
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static int[] scene(GameHarness h) {
        return (int[]) get(h.game, "stats2");
    }

    /** Start, sound on, main menu. */
    static void toMenu(GameHarness h) {
        h.start();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        h.press(SOFT_LEFT);
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
    }

    /** New game to the prologue's first room, its opening dialog read: free play (stats2[0] 0). */
    static void newGameToField(GameHarness h) {
        toMenu(h);
        h.press(FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5 && scene(h)[0] == 3, 400));
        for (int i = 0; i < 200 && scene(h)[0] != 0; i++) if (scene(h)[0] == 3) h.press(FIRE); else h.step();
        assertEquals("free play", 0, scene(h)[0]);
    }

    /** Walks right through the door into the prologue's fight room (room 0), where the enemies come. */
    static void walkToFightRoom(GameHarness h) {
        for (int i = 0; i < 40 && (scene(h)[3] != 0 || h.game.enemies.isEmpty()); i++) h.hold(RIGHT, 5);
        assertEquals(0, scene(h)[3]);
        assertFalse(h.game.enemies.isEmpty());
    }

    /** Left soft key on an offer page: the SMS goes out on SmsSender's thread; waits for its answer. */
    static void send(GameHarness h) throws InterruptedException {
        h.press(SOFT_LEFT);
        assertEquals("the result page", 6, get(h.game, "returnMode"));
        for (int i = 0; i < 500 && h.game.hintState == 1; i++) Thread.sleep(10);
        h.step();
        assertEquals("发送失败", 2, h.game.hintState);
    }

    static int pixels(GameHarness h, int rgb) {
        BufferedImage s = h.screen();
        int n = 0;
        for (int y = 0; y < s.getHeight(); y++) for (int x = 0; x < s.getWidth(); x++) if ((s.getRGB(x, y) & 0xffffff) == rgb) n++;
        return n;
    }

    @Test
    public void key3RidesTheMotorcycleAndAsksToBuyItWhenNotBought() throws Exception {
        newGameToField(h);
        assertEquals(0, pixels(h, GREY_BIKE));
        int x = h.game.player.x;
        h.hold(RIGHT, 3);
        int walk = h.game.player.x - x;
        assertTrue(h.stepUntil(() -> h.game.player.facing2 == 0, 20));

        h.press(K3); // in the prologue (full game not bought) the motorcycle is free
        assertEquals("form 7, the motorcycle", 7, h.game.player.hp);
        assertEquals("the form to go back to", 0, h.game.counters[13]);
        h.step(3);
        assertTrue("the bike is drawn", pixels(h, GREY_BIKE) > 0);
        x = h.game.player.x;
        h.hold(RIGHT, 3);
        assertEquals("it goes twice as fast", 2 * walk, h.game.player.x - x);
        assertTrue(h.stepUntil(() -> h.game.player.facing2 == 0, 20));
        h.press(K3);
        assertEquals("dismounted", 0, h.game.player.hp);
        h.step(10); // the bike's idle loop ends first
        assertEquals(0, pixels(h, GREY_BIKE));

        h.game.counters2[0] = 1; // full game bought (by code): now the motorcycle is a purchase
        h.press(K3);
        assertTrue("是否购买摩托车", h.game.finished);
        assertEquals("not mounted", 0, h.game.player.hp);
        h.press(SOFT_RIGHT); // no
        assertFalse(h.game.finished);
        assertEquals(5, h.state());
        h.press(K3);
        h.press(SOFT_LEFT); // yes: the offer list
        assertEquals(35, h.state());
        assertEquals(7, get(h.game, "returnMode"));
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);
        assertEquals("the motorcycle offer", 1, get(h.game, "returnMode"));
        send(h);
        assertEquals("not bought", 0, h.game.counters2[1]);
        assertEquals(0, h.records("Master_1_Sms")[0][1]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());
        h.press(K3);
        assertTrue("asked again", h.game.finished);
        assertEquals(0, h.game.player.hp);
    }

    @Test
    public void offersAnswerSendFailedAndGrantNothing() throws Exception {
        newGameToField(h);
        h.game.counters2[0] = 1; // full game bought (by code): the pause menu lists the shop, enemies hurt
        h.press(SOFT_LEFT);
        assertEquals("pause menu on the shop entry", (byte) 0, get(h.game, "returnX"));
        h.press(FIRE);
        int[] pages = {2, 3, 1}; // 20000 money, 10000 元气, the motorcycle
        for (int row = 0; row < 3; row++) {
            assertEquals("the offer list", 7, get(h.game, "returnMode"));
            for (int i = 0; i < row; i++) h.press(DOWN);
            h.press(FIRE);
            assertEquals(pages[row], get(h.game, "returnMode"));
            send(h);
            assertEquals(pages[row], h.game.boxingState);
            h.press(SOFT_RIGHT);
            assertEquals("back to the offer", pages[row], get(h.game, "returnMode"));
            h.press(SOFT_RIGHT);
        }
        assertEquals(0, h.game.stats[13]);
        assertEquals(0, h.game.stats[4]);
        h.press(SOFT_RIGHT);
        assertEquals("pause menu", 23, h.state());
        h.press(SOFT_RIGHT); // resume
        assertEquals(5, h.state());
        assertEquals("still on foot", 0, h.game.player.hp);

        walkToFightRoom(h); // and let the enemies win
        assertTrue(h.stepUntil(() -> h.state() != 5, 1500));
        assertEquals("the revive offer", 35, h.state());
        assertEquals(4, get(h.game, "returnMode"));
        send(h);
        assertEquals("no revive", 0, h.game.cooldown2);
        assertTrue(h.game.player.attackTimer <= 0);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT); // decline
        assertTrue("game over, back to the menu", h.stepUntil(() -> h.state() == 8, 100));

        byte[] sms = h.records("Master_1_Sms")[0];
        byte[] unpaid = new byte[17];
        unpaid[0] = 1; // the test's own
        assertArrayEquals("no motorcycle, no sends counted, nothing spent", unpaid, sms);
        h.restart();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        assertArrayEquals("the purchase record is read back as it was", unpaid, h.game.counters2);
    }

    @Test
    public void cheatSequenceDrawsHitBoxesKillsInOneHitTakesNoDamageAndGivesMoney() throws Exception {
        newGameToField(h);
        h.game.counters2[0] = 1; // full game bought (by code), so that enemy hits would hurt
        for (int key : new int[] {POUND, K7, K1}) h.press(key); // a wrong key starts the sequence over
        for (int key : new int[] {POUND, K7, K9, K1, FIRE, K9, STAR}) h.press(key);
        assertFalse(h.game.actionPending);
        assertEquals(0, pixels(h, HIT_BOX_GREEN));
        h.press(POUND);
        assertTrue(h.game.actionPending);
        h.step();
        assertTrue("hit boxes drawn", pixels(h, HIT_BOX_GREEN) > 0);

        walkToFightRoom(h);
        boolean hurt = false;
        for (int i = 0; i < 400; i++) {
            h.step();
            hurt |= h.game.player.facing2 == 5 || h.game.player.facing2 == 6;
        }
        assertTrue("the enemies hit", hurt);
        assertEquals("no damage taken", h.game.player.attackDuration, h.game.player.attackTimer);

        Boss hit = null;
        for (int f = 0; f < 600 && hit == null; f++) {
            Boss target = null;
            for (Object o : h.game.enemies) {
                Boss b = (Boss) o;
                if (b.attackTimer < b.attackDuration) hit = b;
                if (!b.dead && (target == null || Math.abs(b.x - h.game.player.x) < Math.abs(target.x - h.game.player.x))) target = b;
            }
            if (hit != null || target == null) break;
            if (Math.abs(target.y - h.game.player.y) > 6) h.press(target.y < h.game.player.y ? UP : DOWN);
            else if (Math.abs(target.x - h.game.player.x) > 35) h.press(target.x < h.game.player.x ? LEFT : RIGHT);
            else h.press(FIRE);
        }
        assertTrue("an enemy was hit", hit != null);
        assertTrue("1000 damage: one hit kills", hit.attackTimer <= 0);

        assertTrue(h.stepUntil(() -> h.game.player.facing2 == 0, 50));
        h.press(SOFT_RIGHT);
        assertEquals("character menu", 12, h.state());
        h.press(POUND);
        h.press(STAR);
        assertEquals("+1000 元气", 1000, h.game.stats[4]);
        assertEquals("+1000 money", 1000, h.game.stats[13]);
        h.press(K1); // off again
        assertFalse(h.game.actionPending);
        h.press(POUND);
        h.press(STAR);
        assertEquals(1000, h.game.stats[4]);
        assertEquals(1000, h.game.stats[13]);
    }
}
