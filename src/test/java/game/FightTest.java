package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import unnamed.Boss;
import unnamed.Cell;
import unnamed.Counter;
import unnamed.Enemy;
import unnamed.PathMover;

/**
 * Jobs 7 (field fight), 8 (player death) and 9 (items), mostly in the prologue (map 14): its start room, then the
 * locked fight room with six enemies. The trial (full game not bought, counters2[0] == 0) takes the player no life
 * and makes key 7 free: the tests that need those set the purchase by code.
 */
public class FightTest {
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static int[] stats2(GameHarness h) {
        return (int[]) get(h.game, "stats2");
    }

    static int[] stats(GameHarness h) {
        return h.game.stats;
    }

    /** Main menu -> new game (no save yet) -> the prologue's first room, its opening dialog clicked through, free play. */
    static void newGameToField(GameHarness h) {
        h.start();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        h.press(SOFT_RIGHT); // no sound
        assertTrue(h.stepUntil(() -> h.state() == 7, 100));
        h.press(FIRE); // skip the intro
        assertTrue(h.stepUntil(() -> h.state() == 8, 10));
        set(get(h.game, "rng"), "random", new Random(7)); // the same fight every run
        h.press(FIRE); // menu 0: new game
        assertTrue("loads the prologue", h.stepUntil(() -> h.state() == 5 && stats2(h)[0] != 0, 200));
        for (int i = 0; i < 400 && stats2(h)[0] != 0; i++) {
            if (stats2(h)[0] == 3) h.press(FIRE); else h.step(); // the master's opening dialog
        }
        assertEquals("the field", 5, h.state());
        assertEquals("free play", 0, stats2(h)[0]);
    }

    /** Walks right out of the start room into the locked fight room, where the room-entry script spawns the enemies. */
    static void toFightRoom(GameHarness h) {
        holdUntil(h, RIGHT, () -> stats2(h)[3] == 0, 200);
        assertEquals("the fight room", 0, stats2(h)[3]);
        assertTrue("enemies come in", h.stepUntil(() -> !h.game.enemies.isEmpty() && stats2(h)[0] == 0, 40));
    }

    /** Holds a key until the condition holds (at most maxFrames frames); returns whether it holds. */
    static boolean holdUntil(GameHarness h, int key, BooleanSupplier until, int maxFrames) {
        h.canvas.keyPressed(key);
        try { return h.stepUntil(until, maxFrames); } finally { h.canvas.keyReleased(key); }
    }

    /** Called after every frame of {@link #fight}. */
    private Runnable watch = () -> { };

    static Boss nearest(GameHarness h) {
        Boss best = null;
        for (Object o : h.game.enemies) {
            Boss b = (Boss) o;
            if (!b.dead && (best == null || Math.abs(b.x - h.game.player.x) + Math.abs(b.y - h.game.player.y)
                    < Math.abs(best.x - h.game.player.x) + Math.abs(best.y - h.game.player.y))) best = b;
        }
        return best;
    }

    /** Plays until the condition holds (at most maxMoves moves): walks to the nearest live enemy's row and side, faces it and attacks. */
    boolean fight(BooleanSupplier until, int maxMoves) {
        Enemy p = h.game.player;
        for (int i = 0; i < maxMoves && !until.getAsBoolean(); i++) {
            Boss b = nearest(h);
            int[] n = {0};
            BooleanSupplier frame = () -> { watch.run(); return n[0]++ == 8 || until.getAsBoolean(); };
            if (b == null) h.stepUntil(frame, 8);
            else if (Math.abs(b.y - p.y) > 6) holdUntil(h, b.y < p.y ? UP : DOWN, () -> frame.getAsBoolean() || Math.abs(b.y - p.y) <= 6, 20);
            else if (Math.abs(b.x - p.x) > 40 || (b.x < p.x) != (p.facing == 1)) holdUntil(h, b.x < p.x ? LEFT : RIGHT, () -> frame.getAsBoolean() || Math.abs(b.x - p.x) <= 30 && (b.x < p.x) == (p.facing == 1), 20);
            else holdUntil(h, FIRE, frame, 20);
        }
        return until.getAsBoolean();
    }

    static int rgb(GameHarness h, int x, int y) {
        return h.screen().getRGB(x, y) & 0xFFFFFF;
    }

    /** Job 7: walk, enemies that walk and attack, combos, hits and criticals, the special move, key 7, life bars, kills paid in 元气. */
    @Test
    public void fieldFight() throws Exception {
        newGameToField(h);
        Enemy p = h.game.player;
        assertEquals("the prologue, room 1", 14, stats2(h)[2]);
        int x = p.x;
        h.hold(RIGHT, 14);
        assertTrue("walks right", p.x > x);
        assertEquals("faces right", 0, p.facing);

        toFightRoom(h);
        Vector<?> enemies = h.game.enemies;
        int count = enemies.size();
        assertTrue(count > 1);
        for (Object o : enemies) assertEquals("full life", ((Boss) o).attackDuration, ((Boss) o).attackTimer);
        int[] xs = new int[count];
        for (int i = 0; i < count; i++) xs[i] = ((Boss) enemies.get(i)).x;
        h.step(30);
        boolean moved = false;
        for (int i = 0; i < count; i++) moved |= ((Boss) enemies.get(i)).x != xs[i];
        assertTrue("enemies walk", moved);

        TreeSet<Integer> playerActions = new TreeSet<>(), enemyActions = new TreeSet<>();
        boolean[] seen = new boolean[3]; // a critical, the player hit, a tough enemy's life taken
        int[] maxHits = {0};
        int gold = stats(h)[4];
        short[] counters = h.game.counters;
        Boss tough = nearest(h);
        tough.attackDuration = tough.attackTimer = 5000; // one tough enemy, to be knocked down and countered
        watch = () -> {
            playerActions.add((int) p.facing2);
            for (Object o : enemies) enemyActions.add((int) ((Boss) o).facing2);
            seen[0] |= p.critical;
            seen[1] |= p.facing2 >= 5 && p.facing2 <= 9;
            seen[2] |= tough.attackTimer < tough.attackDuration;
            maxHits[0] = Math.max(maxHits[0], p.comboIndex);
        };
        assertTrue("the special move", fight(() -> counters[14] > 0, 300));
        assertEquals("the player's life bar, full (the trial takes no life)", 0xADF1A0, rgb(h, 158, 14));
        assertEquals("the tough enemy's life bar: red on the right", 0xFF0000, rgb(h, 235, 65));
        assertNotEquals("... and short of full", 0xFF0000, rgb(h, 182, 65));
        int stamina = p.health;
        assertTrue("the special move ends", h.stepUntil(() -> !p.followingPath, 60));
        assertTrue("key 7: the weapon skill", holdUntil(h, K7, () -> p.facing2 == 24, 12));
        assertTrue("its second action", h.stepUntil(() -> p.facing2 == 25, 30));
        assertEquals("free in the trial", stamina, p.health);
        tough.attackTimer = 1;
        assertTrue("all enemies beaten", fight(enemies::isEmpty, 300));
        assertTrue("combo: the three attack steps", playerActions.containsAll(java.util.Arrays.asList(10, 11, 12)));
        assertTrue("hits", maxHits[0] > 0 && seen[2]);
        assertTrue("a critical", seen[0]);
        assertTrue("the special move on a knocked-down enemy", playerActions.contains(23));
        assertTrue("enemies attack", enemyActions.stream().anyMatch(a -> a >= 12 && a <= 17));
        assertTrue("the player is hit", seen[1]);
        assertEquals("the trial takes no life", p.attackDuration, p.attackTimer);
        assertEquals("元气: 10 a kill (TollInfo)", gold + 10 * count, stats(h)[4]);
    }

    /** Job 8: life runs out -> the revive offer (an SMS purchase: it fails here) -> declined -> game over -> main menu. */
    @Test
    public void playerDeath() throws Exception {
        newGameToField(h);
        h.game.counters2[0] = 1; // the full game, paid by the test: only then do enemy hits take life
        toFightRoom(h);
        Enemy p = h.game.player;
        h.step(2); // past the room's first frame
        p.attackTimer = 8; // near death
        h.step();
        assertEquals("the life bar: 8 of 200, 4 px", 0xADF1A0, rgb(h, 50, 14));
        assertEquals(0xFFFFFF, rgb(h, 51, 14));
        assertTrue("enemies beat the idle player", h.stepUntil(() -> h.state() != 5, 3000));
        assertTrue(p.dead);
        assertEquals("the revive offer", 35, h.state());
        assertEquals("its page", 4, get(h.game, "returnMode"));
        h.press(SOFT_LEFT); // buy it: the SMS goes out
        for (int i = 0; i < 100 && h.game.hintState != 2; i++) { Thread.sleep(20); h.step(); }
        assertEquals("send failed", 2, h.game.hintState);
        assertEquals("no purchase counted", 0, h.game.counters2[9]);
        assertEquals("no revive", 0, h.game.cooldown2);
        h.press(SOFT_RIGHT);
        assertEquals("back to the offer", 4, get(h.game, "returnMode"));
        h.press(SOFT_RIGHT); // no thanks: back to the field, dead, and so
        assertTrue("game over", h.stepUntil(() -> h.state() == 4, 60));
        assertTrue("-> the main menu", h.stepUntil(() -> h.state() == 8, 100));
    }

    /** Job 9: drops picked up (money, the bag), the prologue's parting potions, * and #, key 7's auto-potion, the bag. */
    @Test
    public void items() throws Exception {
        newGameToField(h);
        toFightRoom(h);
        Vector<?> floor = (Vector<?>) get(h.game, "effects"), bag = (Vector<?>) get(h.game, "effects2"); // the bag
        int money = stats(h)[13];
        int[] taken = new int[15]; // pickups taken, by item id (14 = money)
        java.util.List<PathMover> lying = new java.util.ArrayList<>();
        watch = () -> {
            for (PathMover m : lying) if (!floor.contains(m)) taken[m.segment]++;
            lying.clear();
            for (Object o : floor) if (((PathMover) o).pathId == 32) lying.add((PathMover) o);
        };
        assertTrue(fight(h.game.enemies::isEmpty, 300));
        playScript(h); // the room is cleared
        for (int i = 0; i < 10 && !lying.isEmpty(); i++) { // walk over what is left
            PathMover m = lying.get(0);
            Enemy p = h.game.player;
            holdUntil(h, m.y < p.y ? UP : DOWN, () -> { watch.run(); return Math.abs(m.y - p.y) <= 8 || !floor.contains(m); }, 30);
            holdUntil(h, m.x < p.x ? LEFT : RIGHT, () -> { watch.run(); return Math.abs(m.x - p.x) <= 10 || !floor.contains(m); }, 60);
            h.stepUntil(() -> { watch.run(); return !floor.contains(m); }, 2);
        }
        assertTrue("all picked up", lying.isEmpty());
        assertTrue("something dropped", java.util.Arrays.stream(taken).sum() > 0);
        assertEquals("money: 10 a bag of coins", money + 10 * taken[14], stats(h)[13]);
        for (int id = 0; id < 14; id++) assertEquals("in the bag: item " + id, taken[id], count(bag, id));
        leavePrologue(h);
        bag = (Vector<?>) get(h.game, "effects2"); // a new one
        assertEquals("the prologue's parting gift: 10 HP and 10 stamina potions, nothing else", 2, bag.size());
        assertEquals(10, count(bag, 0));
        assertEquals(10, count(bag, 3));

        Enemy p = h.game.player;
        h.press(STAR);
        assertTrue("* at full life: refused", shows(h, 66));
        assertEquals("kept", 10, count(bag, 0));
        p.attackTimer = 100; // hurt and tired (the trial's enemies take no life)
        p.health = 5;
        h.press(STAR);
        assertEquals("*: an HP potion, +20% life", 140, p.attackTimer);
        assertEquals(9, count(bag, 0));
        h.press(POUND);
        assertEquals("#: a stamina potion, +30% stamina", 20, p.health);
        assertEquals(9, count(bag, 3));

        p.attackTimer = 50;
        h.step();
        h.press(K7);
        assertEquals("7 below 30% life: an HP potion first", 90, p.attackTimer);
        assertEquals(8, count(bag, 0));

        h.press(SOFT_RIGHT);
        assertEquals("the character menu", 12, h.state());
        h.press(FIRE);
        assertEquals("the bag", 18, h.state());
        h.press(FIRE);
        assertEquals("the bag's first item: an HP potion", 130, p.attackTimer);
        assertEquals(7, count(bag, 0));
        h.press(RIGHT);
        h.press(FIRE);
        assertEquals("the next: a stamina potion", 35, p.health);
        assertEquals(8, count(bag, 3));
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals("back to the field", 5, h.state());
    }

    /** Plays a running script to its end: dialogs go on with 5, the diary page (st 25) with 0. */
    static void playScript(GameHarness h) {
        assertTrue("a script runs", h.stepUntil(() -> stats2(h)[0] != 0 || h.state() != 5, 30));
        for (int i = 0; i < 400 && !(h.state() == 5 && stats2(h)[0] == 0); i++) {
            if (h.state() == 25) h.press(K0);
            else if (h.state() == 5 && stats2(h)[0] == 3) h.press(FIRE);
            else h.step();
        }
        assertEquals("free play", 0, stats2(h)[0]);
    }

    /** From the cleared fight room out through the exit to the city (map 0), its welcome played. */
    static void leavePrologue(GameHarness h) {
        assertTrue(holdUntil(h, RIGHT, () -> h.state() != 5, 200));
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        assertEquals("the city", 0, stats2(h)[2]);
        playScript(h);
    }

    /** Whether the message (tips.utf line) shows within 30 frames. */
    static boolean shows(GameHarness h, int message) {
        return h.stepUntil(() -> ((Number) get(h.game, "currentEvent")).intValue() == message, 30);
    }

    static int count(Vector<?> bag, int row) {
        for (Object o : bag) if (((Cell) o).row == row) return ((Cell) o).column;
        return 0;
    }

    /** Job 7: key 7's weapon skill costs stamina (weapon field 7) once the game is bought; too little -> 体力不足. */
    @Test
    public void weaponSkillCostsStaminaInTheFullGame() {
        newGameToField(h);
        h.game.counters2[0] = 1; // the full game, paid by the test
        Enemy p = h.game.player;
        int stamina = p.health;
        assertTrue("7: the weapon skill", holdUntil(h, K7, () -> p.facing2 == 24, 12));
        assertEquals("its cost (weapon field 7)", stamina - 10, p.health);
        assertTrue(h.stepUntil(() -> !p.dying && p.facing2 == 0, 60));
        p.health = 9;
        assertFalse("too tired", holdUntil(h, K7, () -> p.facing2 == 24, 12));
        assertTrue("体力不足", shows(h, 19));
        assertEquals(9, p.health);
    }

    /** Job 7's kill counts: the hall's quest giver wants two 敌人甲 (species 26); only that kind's kills count. */
    @Test
    public void killQuestCounts() {
        NpcTest.newGameToHub(h);
        assertTrue("to the hall", NpcTest.play(h, () -> h.state() == 5 && stats2(h)[2] == 1 && stats2(h)[1] == 0, 2000, LEFT));
        NpcTest.talkTo(h, 100);
        assertEquals("the quest list", 26, h.state());
        h.press(FIRE);
        h.press(FIRE); // accepted
        Counter q = NpcTest.quest(h);
        assertEquals("a kill quest", 1, q.mode);
        assertFalse("asleep until its kind comes", q.active);
        h.press(SOFT_RIGHT);
        set(get(h.game, "rng"), "random", new Random(7));
        assertTrue("east into the city's fight room", NpcTest.play(h, () -> stats2(h)[2] == 0 && !h.game.enemies.isEmpty(), 2000, RIGHT));
        assertTrue("awake", q.active);
        Vector<?> enemies = h.game.enemies;
        java.util.List<Boss> alive = new java.util.ArrayList<>();
        int[] kills = new int[3]; // species 26, others, the count expected
        watch = () -> {
            for (Boss b : alive) if (!enemies.contains(b)) {
                kills[b.kindValue == 26 ? 0 : 1]++;
                if (b.kindValue == 26 && kills[2] < 2) kills[2]++;
            }
            alive.clear();
            for (Object o : enemies) alive.add((Boss) o);
            assertEquals("kills of the kind, up to the goal", kills[2], q.elapsed);
        };
        assertTrue(fight(enemies::isEmpty, 400));
        assertTrue("six beaten, of both kinds, two or more 敌人甲 (seed 7)", kills[0] >= 2 && kills[1] > 0 && kills[0] + kills[1] == 6);
        assertEquals("the goal reached", 2, q.state);
        assertFalse(q.active);
    }
}
