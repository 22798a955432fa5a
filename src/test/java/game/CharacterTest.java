package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import unnamed.Boss;
import unnamed.Cell;

/** Job 14: the character menu (right soft key, st 12) and its pages: bag, reputation, achievements, skill map and talent tree, quest. */
public class CharacterTest {
    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    static int[] stats2(GameHarness h) {
        return (int[]) get(h.game, "stats2");
    }

    /** Start, sound off, new game, through the master's first words: free play in the prologue's start room. */
    static void newGame(GameHarness h) {
        h.start();
        assertTrue(h.stepUntil(() -> h.state() == 6, 100));
        h.press(SOFT_RIGHT);
        assertTrue(h.stepUntil(() -> h.state() == 8, 200));
        h.press(FIRE);
        assertTrue(h.stepUntil(() -> h.state() == 5, 200));
        play(h, () -> true, 200);
    }

    /** Plays until the condition holds in free play: reads dialogs, closes diary pages, fights what is alive, else walks right. */
    static void play(GameHarness h, BooleanSupplier done, int turns) {
        for (int i = 0; i < turns; i++) {
            int[] s2 = stats2(h);
            if (h.state() == 5 && s2[0] == 3) h.press(FIRE);
            else if (h.state() == 25) h.press(K0);
            else if (h.state() != 5 || s2[0] != 0 || s2[1] > 0) h.step();
            else if (done.getAsBoolean()) return;
            else fight(h);
        }
        fail("still playing after " + turns + " turns, state " + h.state());
    }

    private static void fight(GameHarness h) {
        Boss target = null;
        for (Object o : h.game.enemies) if (((Boss) o).active && ((Boss) o).attackTimer > 0) target = (Boss) o;
        if (target == null) { h.hold(RIGHT, 3); return; }
        int dx = target.x - h.game.player.x, dy = target.y - h.game.player.y;
        if (Math.abs(dy) > 6) h.hold(dy > 0 ? DOWN : UP, 2);
        else if (Math.abs(dx) > 40) h.hold(dx > 0 ? RIGHT : LEFT, 2);
        else if (Math.abs(dx) < 20) h.hold(dx > 0 ? LEFT : RIGHT, 2);
        else h.hold(FIRE, 3);
    }

    /** A new game played through the prologue (its fight, the diary page) to the hub of map 0: NPCs at x 120 .. 520. */
    static void toHub(GameHarness h) {
        newGame(h);
        play(h, () -> stats2(h)[2] == 0, 600);
    }

    /** Walks until the player stands within 4 px of (x, y). */
    static void walkTo(GameHarness h, int x, int y) {
        for (int i = 0; i < 300 && Math.abs(h.game.player.y - y) > 4; i++) h.hold(h.game.player.y < y ? DOWN : UP, 1);
        for (int i = 0; i < 300 && Math.abs(h.game.player.x - x) > 4; i++) h.hold(h.game.player.x < x ? RIGHT : LEFT, 1);
        assertEquals(x, h.game.player.x, 4);
        assertEquals(y, h.game.player.y, 4);
    }

    /** Whether the message is showing or queued. */
    static boolean message(GameHarness h, int id) {
        if (num(h, "currentEvent") == id) return true;
        for (byte queued : (byte[]) get(h.game, "animState")) if (queued == id) return true;
        return false;
    }

    /** A GameScreen number field, private ones too. */
    static int num(GameHarness h, String field) {
        return ((Number) get(h.game, field)).intValue();
    }

    static java.util.Vector<?> bag(GameHarness h) {
        return (java.util.Vector<?>) get(h.game, "effects2");
    }

    /** In the character menu: the cursor to the entry (0 bag, 1 reputation, 2 achievements, 3 skill map, 4 quest), then 5. */
    static void open(GameHarness h, int entry) {
        while (num(h, "actionIndex") != entry) h.press(DOWN);
        h.press(FIRE);
    }

    @Test
    public void characterMenuShowsItsPagesAndLearnsASkillWithYuanqi() {
        toHub(h);
        int[] stats = h.game.stats;
        assertEquals("元气 after the prologue", 160, stats[4]);
        assertEquals("the hub opens the first skill tree", 1, h.game.counters[1]);
        h.press(SOFT_RIGHT);
        assertEquals("character menu", 12, h.state());

        open(h, 0);
        assertEquals("bag", 18, h.state());
        h.press(FIRE); // the HP potion in the first cell, at full life: refused, not used up
        assertTrue("生命已满", message(h, 66));
        assertEquals(10, ((Cell) bag(h).elementAt(0)).column);
        h.press(SOFT_RIGHT);
        assertEquals(12, h.state());

        open(h, 1);
        assertEquals("reputation", 19, h.state());
        h.press(UP);
        assertEquals("the cursor wraps over the 4 areas", 3, num(h, "busy"));
        h.press(SOFT_RIGHT);
        open(h, 2);
        assertEquals("achievements", 20, h.state());
        h.press(SOFT_RIGHT);
        open(h, 4);
        assertEquals("quest panel", 22, h.state());
        h.press(SOFT_LEFT); // abandon: no quest taken, nothing happens
        assertEquals(22, h.state());
        h.press(SOFT_RIGHT);

        open(h, 3);
        assertEquals("skill map", 13, h.state());
        h.press(FIRE);
        assertEquals("talent tree of the first branch", 14, h.state());
        h.press(FIRE);
        assertEquals("learn? yes / no", 1, num(h, "skillPhase"));
        h.press(SOFT_LEFT);
        h.step(6);
        assertEquals("learned", 1, h.game.flagBytes[0]);
        assertEquals("costs its 50 元气", 110, stats[4]);
        assertEquals("adds 2 to stat 1", 32, stats[1]);
        assertEquals("achievement 1 (learn a skill) pops up", 1, num(h, "delayTicks"));
        assertEquals("its bit", 2, num(h, "battleCounter") & 2);
        assertEquals("its reward: a potion of row 1", 1, ((Cell) bag(h).lastElement()).row);
        h.press(K0);
        assertEquals(-1, num(h, "delayTicks"));
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals(12, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());
    }

    /** The talent tree's rules: prerequisites first, a skill once, only the open branches of the skill map. */
    @Test
    public void talentTreeKeepsItsRules() {
        toHub(h);
        int[] stats = h.game.stats;
        h.press(SOFT_RIGHT);
        open(h, 3);
        h.press(FIRE);
        h.press(RIGHT);
        assertEquals("the link to the second skill", 1, num(h, "skillTarget"));
        h.press(FIRE);
        assertTrue("开启条件不足: it needs the first", message(h, 4));
        assertEquals("no yes / no", 0, num(h, "skillPhase"));
        h.press(LEFT);
        h.press(FIRE);
        h.press(FIRE);
        h.step(6);
        h.press(K0); // the achievement popup
        h.press(FIRE);
        assertTrue("已经开启", message(h, 5));
        assertEquals(0, num(h, "skillPhase"));
        h.press(RIGHT);
        h.press(FIRE);
        h.press(FIRE);
        h.step(6);
        assertEquals("the second, after the first", 1, h.game.flagBytes[1]);
        assertEquals("160 - 50 - 100", 10, stats[4]);
        assertEquals("stat 2 + 2", 22, stats[2]);
        h.press(SOFT_RIGHT);
        assertEquals(13, h.state());
        h.press(DOWN);
        h.press(FIRE);
        assertTrue("尚未开启: one branch is open", message(h, 39));
        assertEquals(13, h.state());
    }
}
