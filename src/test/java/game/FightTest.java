package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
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
    @Rule
    public final GameHarness h = new GameHarness();

    /** Called before every frame of {@link #fight}. */
    private Runnable watch = () -> { };

    /** Plays (GameHarness.play) until the condition holds, at most maxFrames frames, with {@link #watch} on every frame. */
    boolean fight(BooleanSupplier until, int maxFrames) {
        return h.play(() -> { watch.run(); return until.getAsBoolean(); }, maxFrames);
    }

    /** Job 7: walk, enemies that walk and attack, combos, hits and criticals, the special move, key 7, life bars, kills paid in 元气. */
    @Test
    public void fieldFight() throws Exception {
        h.toField(false);
        Enemy p = h.game.player;
        assertEquals("the prologue, room 1", 14, h.sceneState()[2]);
        int x = p.x;
        h.hold(RIGHT, 14);
        assertTrue("walks right", p.x > x);
        assertEquals("faces right", 0, p.facing);

        h.toFightRoom();
        Vector<?> enemies = h.game.enemies;
        int count = enemies.size();
        assertTrue(count > 1);
        for (Object o : enemies) assertEquals("full life", ((Boss) o).maxHitPoints, ((Boss) o).hitPoints);
        int[] xs = new int[count];
        for (int i = 0; i < count; i++) xs[i] = ((Boss) enemies.get(i)).x;
        h.step(30);
        boolean moved = false;
        for (int i = 0; i < count; i++) moved |= ((Boss) enemies.get(i)).x != xs[i];
        assertTrue("enemies walk", moved);

        TreeSet<Integer> playerActions = new TreeSet<>(), enemyActions = new TreeSet<>();
        boolean[] seen = new boolean[3]; // a critical, the player hit, a tough enemy's life taken
        int[] maxHits = {0};
        int gold = h.game.stats[4];
        short[] counters = h.game.counters;
        Boss tough = h.nearestEnemy();
        tough.maxHitPoints = tough.hitPoints = 5000; // one tough enemy, to be knocked down and countered
        watch = () -> {
            playerActions.add((int) p.currentAction);
            for (Object o : enemies) enemyActions.add((int) ((Boss) o).currentAction);
            seen[0] |= p.critical;
            seen[1] |= p.currentAction >= 5 && p.currentAction <= 9;
            seen[2] |= tough.hitPoints < tough.maxHitPoints;
            maxHits[0] = Math.max(maxHits[0], p.hitsLanded);
        };
        assertTrue("the special move", fight(() -> counters[14] > 0, 2400));
        assertEquals("the player's life bar, full (the trial takes no life)", 0xADF1A0, h.rgb(158, 14));
        assertEquals("the tough enemy's life bar: red on the right", 0xFF0000, h.rgb(235, 65));
        assertNotEquals("... and short of full", 0xFF0000, h.rgb(182, 65));
        int stamina = p.currentStamina;
        assertTrue("the special move ends", h.stepUntil(() -> !p.specialMoveActive, 60));
        assertTrue("key 7: the weapon skill", h.holdUntil(K7, () -> p.currentAction == 24, 12));
        assertTrue("its second action", h.stepUntil(() -> p.currentAction == 25, 30));
        assertEquals("free in the trial", stamina, p.currentStamina);
        tough.hitPoints = 1;
        assertTrue("all enemies beaten", fight(enemies::isEmpty, 2400));
        assertTrue("combo: the three attack steps", playerActions.containsAll(java.util.Arrays.asList(10, 11, 12)));
        assertTrue("hits", maxHits[0] > 0 && seen[2]);
        assertTrue("a critical", seen[0]);
        assertTrue("the special move on a knocked-down enemy", playerActions.contains(23));
        assertTrue("enemies attack", enemyActions.stream().anyMatch(a -> a >= 12 && a <= 17));
        assertTrue("the player is hit", seen[1]);
        assertEquals("the trial takes no life", p.maxHitPoints, p.hitPoints);
        assertEquals("元气: 10 a kill (TollInfo)", gold + 10 * count, h.game.stats[4]);
    }

    /** Job 8: life runs out -> the revive offer (an SMS purchase: it fails here) -> declined -> game over -> main menu. */
    @Test
    public void playerDeath() throws Exception {
        h.toField(false);
        h.game.counters2[0] = 1; // the full game, paid by the test: only then do enemy hits take life
        h.toFightRoom();
        Enemy p = h.game.player;
        h.step(2); // past the room's first frame
        p.hitPoints = 8; // near death
        h.step();
        assertEquals("the life bar: 8 of 200, 4 px", 0xADF1A0, h.rgb(50, 14));
        assertEquals(0xFFFFFF, h.rgb(51, 14));
        assertTrue("enemies beat the idle player", h.stepUntil(() -> h.state() != 5, 3000));
        assertTrue(p.dead);
        assertEquals("the revive offer", 35, h.state());
        assertEquals("its page", 4, get(h.game, "purchasePage"));
        h.send(); // buy it: the SMS goes out and fails
        assertEquals("no purchase counted", 0, h.game.counters2[9]);
        assertEquals("no revive", 0, h.game.invincibleTicks);
        h.press(SOFT_RIGHT);
        assertEquals("back to the offer", 4, get(h.game, "purchasePage"));
        h.press(SOFT_RIGHT); // no thanks: back to the field, dead, and so
        assertTrue("game over", h.stepUntil(() -> h.state() == 4, 60));
        assertTrue("-> the main menu", h.stepUntil(() -> h.state() == 8, 100));
    }

    /** Job 9: drops picked up (money, the bag), the prologue's parting potions, * and #, key 7's auto-potion, the bag. */
    @Test
    public void items() throws Exception {
        h.toField(false);
        h.toFightRoom();
        Vector<?> floor = (Vector<?>) get(h.game, "groundItems"), bag = h.bag();
        int money = h.game.stats[13];
        int[] taken = new int[15]; // pickups taken, by item id (14 = money)
        java.util.List<PathMover> lying = new java.util.ArrayList<>();
        watch = () -> {
            for (PathMover m : lying) if (!floor.contains(m)) taken[m.pickupId]++;
            lying.clear();
            for (Object o : floor) if (((PathMover) o).pathId == 32) lying.add((PathMover) o);
        };
        assertTrue(fight(h.game.enemies::isEmpty, 2400));
        h.playScript(); // the room is cleared
        for (int i = 0; i < 10 && !lying.isEmpty(); i++) { // walk over what is left
            PathMover m = lying.get(0);
            Enemy p = h.game.player;
            h.holdUntil(m.y < p.y ? UP : DOWN, () -> { watch.run(); return Math.abs(m.y - p.y) <= 8 || !floor.contains(m); }, 30);
            h.holdUntil(m.x < p.x ? LEFT : RIGHT, () -> { watch.run(); return Math.abs(m.x - p.x) <= 10 || !floor.contains(m); }, 60);
            h.stepUntil(() -> { watch.run(); return !floor.contains(m); }, 2);
        }
        assertTrue("all picked up", lying.isEmpty());
        assertTrue("something dropped", java.util.Arrays.stream(taken).sum() > 0);
        assertEquals("money: 10 a bag of coins", money + 10 * taken[14], h.game.stats[13]);
        for (int id = 0; id < 14; id++) assertEquals("in the bag: item " + id, taken[id], count(bag, id));
        h.leavePrologue(300);
        bag = h.bag(); // a new one
        assertEquals("the prologue's parting gift: 10 HP and 10 stamina potions, nothing else", 2, bag.size());
        assertEquals(10, count(bag, 0));
        assertEquals(10, count(bag, 3));

        Enemy p = h.game.player;
        h.press(STAR);
        assertTrue("* at full life: refused", h.shows(66, 30));
        assertEquals("kept", 10, count(bag, 0));
        p.hitPoints = 100; // hurt and tired (the trial's enemies take no life)
        p.currentStamina = 5;
        h.press(STAR);
        assertEquals("*: an HP potion, +20% life", 140, p.hitPoints);
        assertEquals(9, count(bag, 0));
        h.press(POUND);
        assertEquals("#: a stamina potion, +30% stamina", 20, p.currentStamina);
        assertEquals(9, count(bag, 3));

        p.hitPoints = 50;
        h.step();
        h.press(K7);
        assertEquals("7 below 30% life: an HP potion first", 90, p.hitPoints);
        assertEquals(8, count(bag, 0));

        h.press(SOFT_RIGHT);
        assertEquals("the character menu", 12, h.state());
        h.press(FIRE);
        assertEquals("the bag", 18, h.state());
        h.press(FIRE);
        assertEquals("the bag's first item: an HP potion", 130, p.hitPoints);
        assertEquals(7, count(bag, 0));
        h.press(RIGHT);
        h.press(FIRE);
        assertEquals("the next: a stamina potion", 35, p.currentStamina);
        assertEquals(8, count(bag, 3));
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals("back to the field", 5, h.state());
    }

    static int count(Vector<?> bag, int row) {
        for (Object o : bag) if (((Cell) o).row == row) return ((Cell) o).itemCount;
        return 0;
    }

    /** Job 7: key 7's weapon skill costs stamina (weapon field 7) once the game is bought; too little -> 体力不足. */
    @Test
    public void weaponSkillCostsStaminaInTheFullGame() {
        h.toField(false);
        h.game.counters2[0] = 1; // the full game, paid by the test
        Enemy p = h.game.player;
        int stamina = p.currentStamina;
        assertTrue("7: the weapon skill", h.holdUntil(K7, () -> p.currentAction == 24, 12));
        assertEquals("its cost (weapon field 7)", stamina - 10, p.currentStamina);
        assertTrue(h.stepUntil(() -> !p.weaponSkillActive && p.currentAction == 0, 60));
        p.currentStamina = 9;
        assertFalse("too tired", h.holdUntil(K7, () -> p.currentAction == 24, 12));
        assertTrue("体力不足", h.shows(19, 30));
        assertEquals(9, p.currentStamina);
    }

    /** Job 7's kill counts: the hall's quest giver wants two 敌人甲 (species 26); only that kind's kills count. */
    @Test
    public void killQuestCounts() {
        h.toHub(true);
        h.toHall();
        h.talkTo(100, 9);
        assertEquals("the quest list", 26, h.state());
        h.press(FIRE);
        h.press(FIRE); // accepted
        Counter q = h.quest();
        assertEquals("a kill quest", 1, q.mode);
        assertFalse("asleep until its kind comes", q.active);
        h.press(SOFT_RIGHT);
        assertTrue("east into the city's fight room", h.play(() -> h.sceneState()[2] == 0 && !h.game.enemies.isEmpty(), 2000, RIGHT));
        assertTrue("awake", q.active);
        Vector<?> enemies = h.game.enemies;
        java.util.List<Boss> alive = new java.util.ArrayList<>();
        int[] kills = new int[3]; // species 26, others, the count expected
        watch = () -> {
            for (Boss b : alive) if (!enemies.contains(b)) {
                kills[b.characterId == 26 ? 0 : 1]++;
                if (b.characterId == 26 && kills[2] < 2) kills[2]++;
            }
            alive.clear();
            for (Object o : enemies) alive.add((Boss) o);
            assertEquals("kills of the kind, up to the goal", kills[2], q.progressCount);
        };
        assertTrue(fight(enemies::isEmpty, 3200));
        assertTrue("six beaten, of both kinds, two or more 敌人甲 (GameHarness.SEED)", kills[0] >= 2 && kills[1] > 0 && kills[0] + kills[1] == 6);
        assertEquals("the goal reached", 2, q.state);
        assertFalse(q.active);
    }
}
