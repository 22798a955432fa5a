package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import unnamed.Boss;
import unnamed.Cell;
import unnamed.Enemy;
import unnamed.PathMover;

/** Jobs 7 (field fight), 8 (player death) and 9 (items), in the prologue's two rooms (map 14). */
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

    static void shot(GameHarness h, String name) throws Exception {
        ImageIO.write(h.screen(), "png", new File("/tmp/ft/" + name + ".png"));
    }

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
        shot(h, "fight");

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
        shot(h, "special");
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
        System.out.println(playerActions + " " + enemyActions + " hits " + maxHits[0]);
        assertTrue("combo: the three attack steps", playerActions.containsAll(java.util.Arrays.asList(10, 11, 12)));
        assertTrue("hits", maxHits[0] > 0 && seen[2]);
        assertTrue("a critical", seen[0]);
        assertTrue("the special move on a knocked-down enemy", playerActions.contains(23));
        assertTrue("enemies attack", enemyActions.stream().anyMatch(a -> a >= 12 && a <= 17));
        assertTrue("the player is hit", seen[1]);
        assertEquals("the trial takes no life", p.attackDuration, p.attackTimer);
        assertEquals("gold: 10 a kill", gold + 10 * count, stats(h)[4]);
    }

    @Test
    public void playerDeath() throws Exception {
        newGameToField(h);
        h.game.counters2[0] = 1; // the full game, paid by the test: only then do enemy hits take life
        toFightRoom(h);
        Enemy p = h.game.player;
        p.attackTimer = 8; // near death
        int[] low = {p.attackTimer};
        assertTrue("enemies beat the idle player", h.stepUntil(() -> { low[0] = Math.min(low[0], p.attackTimer); return h.state() != 5; }, 3000));
        assertTrue(p.dead);
        assertEquals("the revive offer", 35, h.state());
        assertEquals("its page", 4, get(h.game, "returnMode"));
        shot(h, "revive");
        h.press(SOFT_LEFT); // buy it: the SMS goes out
        for (int i = 0; i < 100 && h.game.hintState != 2; i++) { Thread.sleep(20); h.step(); }
        assertEquals("send failed", 2, h.game.hintState);
        shot(h, "failed");
        assertEquals("no purchase counted", 0, h.game.counters2[9]);
        assertEquals("no revive", 0, h.game.cooldown2);
        h.press(SOFT_RIGHT);
        assertEquals("back to the offer", 4, get(h.game, "returnMode"));
        h.press(SOFT_RIGHT); // no thanks
        assertEquals("back in the field, still dead", 5, h.state());
        assertTrue("game over once the death animation ends again", h.stepUntil(() -> h.state() != 5, 60));
        assertEquals(4, h.state());
        assertTrue("-> the main menu", h.stepUntil(() -> h.state() == 8, 100));
    }

    @Test
    public void items() throws Exception {
        newGameToField(h);
        toFightRoom(h);
        Vector<?> floor = (Vector<?>) get(h.game, "effects"), bag = (Vector<?>) get(h.game, "effects2");
        int money = stats(h)[13];
        int[] taken = new int[15]; // pickups taken, by item id (14 = money)
        java.util.List<PathMover> lying = new java.util.ArrayList<>();
        watch = () -> {
            for (PathMover m : lying) if (!floor.contains(m)) taken[m.segment]++;
            lying.clear();
            for (Object o : floor) if (((PathMover) o).pathId == 32) lying.add((PathMover) o);
        };
        assertTrue(fight(h.game.enemies::isEmpty, 300));
        for (int i = 0; i < 10 && !lying.isEmpty(); i++) { // walk over what is left
            PathMover m = lying.get(0);
            Enemy p = h.game.player;
            holdUntil(h, m.y < p.y ? UP : DOWN, () -> { watch.run(); return Math.abs(m.y - p.y) < 4 || !floor.contains(m); }, 30);
            holdUntil(h, m.x < p.x ? LEFT : RIGHT, () -> { watch.run(); return !floor.contains(m); }, 60);
        }
        System.out.println(java.util.Arrays.toString(taken));
        assertTrue("all picked up", lying.isEmpty());
        assertTrue("something dropped", java.util.Arrays.stream(taken).sum() > 0);
        assertEquals("money: 10 a bag of coins", money + 10 * taken[14], stats(h)[13]);
        for (int id = 0; id < 14; id++) assertEquals("in the bag: item " + id, taken[id], count(bag, id));
        assertTrue("the drops (seed 7) hold an HP potion, two stamina potions and item 10",
                taken[0] == 1 && taken[3] == 2 && taken[10] == 1);

        Enemy p = h.game.player;
        h.press(STAR);
        assertTrue("* at full life: refused", shows(h, 66));
        assertEquals("kept", 1, count(bag, 0));
        p.attackTimer = 100; // hurt and tired (the trial's enemies take no life)
        p.health = 5;
        h.press(STAR);
        assertEquals("*: the HP potion, +20% life", 140, p.attackTimer);
        assertEquals("used up", 0, count(bag, 0));
        h.press(POUND);
        assertEquals("#: a stamina potion, +30% stamina", 20, p.health);
        assertEquals(1, count(bag, 3));

        h.press(SOFT_RIGHT);
        assertEquals("the character menu", 12, h.state());
        h.press(FIRE);
        assertEquals("the bag", 18, h.state());
        for (int i = 0; i < bag.size() && ((Cell) bag.get(i)).row != 10; i++) h.press(RIGHT);
        h.press(FIRE);
        assertTrue("item 10 cannot be used", shows(h, 40));
        assertEquals(1, count(bag, 10));
        h.press(LEFT);
        for (int i = 0; i < bag.size() && ((Cell) bag.get(i)).row != 3; i++) h.press(LEFT);
        h.press(FIRE);
        assertEquals("the bag's stamina potion", 35, p.health);
        assertEquals(0, count(bag, 3));
        shot(h, "bag");
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals("back to the field", 5, h.state());
    }

    /** Whether the message (tips.utf line) shows within 30 frames. */
    static boolean shows(GameHarness h, int message) {
        return h.stepUntil(() -> ((Number) get(h.game, "currentEvent")).intValue() == message, 30);
    }

    static int count(Vector<?> bag, int row) {
        for (Object o : bag) if (((Cell) o).row == row) return ((Cell) o).column;
        return 0;
    }

    @Test
    public void explore() throws Exception {
        newGameToField(h);
        toFightRoom(h);
        assertTrue(fight(h.game.enemies::isEmpty, 300));
        Vector<?> fx = (Vector<?>) get(h.game, "effects");
        for (Object o : fx) { unnamed.PathMover m = (unnamed.PathMover) o; System.out.println("drop " + m.pathId + " seg " + m.segment + " st " + m.state + " at " + m.x + "," + m.y); }
        for (int i = 0; i < 300; i++) {
            int[] s2 = stats2(h);
            if (i % 5 == 0) System.out.println(i + " st" + h.state() + " s0=" + s2[0] + " loc" + s2[2] + " room" + s2[3] + " p" + h.game.player.x + " bag" + ((Vector<?>) get(h.game, "effects2")).size() + " c2=" + h.game.counters[2]);
            if (h.state() == 25 || h.state() == 5 && s2[0] == 3) h.press(i % 2 == 0 ? K0 : FIRE);
            else if (h.state() == 5 && s2[0] == 0) h.hold(RIGHT, 5);
            else h.step();
        }
    }
}
