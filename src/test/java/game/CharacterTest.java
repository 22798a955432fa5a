/*
 * Plays a new game through the prologue to the hub with GameHarness, then opens the character menu
 * (state 12) and its pages. Keys are pressed and frames are stepped, and the test checks screen
 * states, cursors, bag counts, messages, and the 元气 and stats spent or gained by learning skills.
 * The first test visits every page and learns the first skill. The second shows the talent tree
 * refusing a skill whose prerequisite is missing, a skill learned twice, and a closed branch. The
 * harness reseeds the game on every start, so the fixed numbers repeat from run to run.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import unnamed.Cell;

/** Job 14: the character menu (right soft key, st 12) and its pages: bag, reputation, achievements, skill map and talent tree, quest. */
public class CharacterTest {
    /**
     * A fresh harness for each test, quit after it.
     */
    @Rule
    public final GameHarness h = new GameHarness();

    @Test
    public void characterMenuShowsItsPagesAndLearnsASkillWithYuanqi() {
        h.toHub(false);
        // This is the game's own array, not a copy, so the later asserts see the learning change
        // it.
        int[] stats = h.game.stats;
        assertEquals("元气 after the prologue", 160, stats[4]);
        assertEquals("the hub opens the first skill tree", 1, h.game.counters[1]);
        h.press(SOFT_RIGHT);
        assertEquals("character menu", 12, h.state());

        h.open(0);
        assertEquals("bag", 18, h.state());
        h.press(FIRE); // the HP potion in the first cell, at full life: refused, not used up
        assertTrue("生命已满", h.shows(66, 30));
        assertEquals(10, ((Cell) h.bag().elementAt(0)).itemCount);
        h.press(SOFT_RIGHT);
        assertEquals(12, h.state());

        h.open(1);
        assertEquals("reputation", 19, h.state());
        h.press(UP);
        // From cursor 0, UP wraps to the last of the 4 areas, index 3.
        assertEquals("the cursor wraps over the 4 areas", 3, h.num("reputationCursor"));
        h.press(SOFT_RIGHT);
        h.open(2);
        assertEquals("achievements", 20, h.state());
        h.press(SOFT_RIGHT);
        h.open(4);
        assertEquals("quest panel", 22, h.state());
        h.press(SOFT_LEFT); // abandon: no quest taken, nothing happens
        assertEquals(22, h.state());
        h.press(SOFT_RIGHT);

        h.open(3);
        assertEquals("skill map", 13, h.state());
        h.press(FIRE);
        assertEquals("talent tree of the first branch", 14, h.state());
        h.press(FIRE);
        assertEquals("learn? yes / no", 1, h.num("skillPhase"));
        h.press(SOFT_LEFT);
        // The frames let the learning and its achievement popup take effect before the checks.
        h.step(6);
        assertEquals("learned", 1, h.game.learnedSkills[0]);
        assertEquals("costs its 50 元气", 110, stats[4]);
        assertEquals("adds 2 to stat 1", 32, stats[1]);
        assertEquals("achievement 1 (learn a skill) pops up", 1, h.num("achievementPopup"));
        // Achievement 1's bit is 1 << 1 = 2; the mask ignores the other bits.
        assertEquals("its bit", 2, h.num("achievementBits") & 2);
        assertEquals("its reward: a potion of row 1", 1, ((Cell) h.bag().lastElement()).row);
        h.press(K0);
        assertEquals(-1, h.num("achievementPopup"));
        // Two soft-right presses go back through the talent tree and the skill map to the menu; a
        // third returns to the field.
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        assertEquals(12, h.state());
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());
    }

    /** The talent tree's rules: prerequisites first, a skill once, only the open branches of the skill map. */
    @Test
    public void talentTreeKeepsItsRules() {
        h.toHub(false);
        int[] stats = h.game.stats;
        h.press(SOFT_RIGHT);
        h.open(3);
        h.press(FIRE);
        h.press(RIGHT);
        assertEquals("the link to the second skill", 1, h.num("skillTarget"));
        // Choosing the second skill before the first shows the refusal message instead of the
        // yes/no prompt.
        h.press(FIRE);
        assertTrue("开启条件不足: it needs the first", h.shows(4, 30));
        assertEquals("no yes / no", 0, h.num("skillPhase"));
        h.press(LEFT);
        h.press(FIRE);
        // The first 5 opens yes/no and the second confirms, which learns the first skill.
        h.press(FIRE);
        h.step(6);
        h.press(K0); // the achievement popup
        h.press(FIRE);
        assertTrue("已经开启", h.shows(5, 30));
        assertEquals(0, h.num("skillPhase"));
        h.press(RIGHT);
        h.press(FIRE);
        h.press(FIRE);
        h.step(6);
        assertEquals("the second, after the first", 1, h.game.learnedSkills[1]);
        // The second skill costs 100: 110 - 100 = 10.
        assertEquals("160 - 50 - 100", 10, stats[4]);
        assertEquals("stat 2 + 2", 22, stats[2]);
        h.press(SOFT_RIGHT);
        assertEquals(13, h.state());
        // DOWN moves to the second branch, which is still closed, so the map stays on state 13.
        h.press(DOWN);
        h.press(FIRE);
        assertTrue("尚未开启: one branch is open", h.shows(39, 30));
        assertEquals(13, h.state());
    }
}
