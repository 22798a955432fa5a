package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Counter, the quest in progress, on the shipped MissInfo.data (21 shorts a quest). */
public class CounterTest {
    private final Counter quest = new Counter();

    @Before
    public void load() {
        GameData.taskRecords = new ResourceLoader().loadShortArray("/data/MissInfo.data");
    }

    /** Deliver (quest 0, one potion): GameScreen copies the bag count into progressCount; the threshold completes it. */
    @Test
    public void deliverCompletesAtTheCountCarried() {
        quest.load(0);
        assertTrue(quest.active);
        assertEquals("item row 0", 0, quest.targetId);
        quest.tick();
        assertEquals(0, quest.state);
        quest.progressCount = 1;
        quest.tick();
        assertEquals("done", 2, quest.state);
    }

    /** Kill (quest 2, two of species 26): inactive until that kind spawns, then each kill counts; no time limit. */
    @Test
    public void killCountsFromTheFirstSpawn() {
        quest.load(2);
        assertFalse(quest.active);
        assertEquals(26, quest.targetId);
        quest.active = true;
        quest.progressCount = 1;
        for (int i = 0; i < 100; i++) quest.tick();
        assertEquals("one kill, and the -1 timer never runs out", 0, quest.state);
        quest.progressCount = 2;
        quest.tick();
        assertEquals(2, quest.state);
    }

    /** Reach (quest 1, map 1 room 0): ticks alone never end it (GameScreen checks the room); a countdown (as a save restores it) fails it. */
    @Test
    public void timersRunDownEvery17TicksAndFail() {
        quest.load(1);
        assertEquals("map 1", 1, quest.targetId);
        assertEquals("room 0", 0, quest.threshold);
        for (int i = 0; i < 100; i++) quest.tick();
        assertEquals("no countdown", 0, quest.state);
        quest.countdown = 2;
        for (int i = 0; i < 34; i++) quest.tick();
        assertEquals(0, quest.countdown);
        assertEquals(0, quest.state);
        quest.tick();
        assertEquals("failed", 1, quest.state);
        quest.load(2); // a timed kill quest: timeLeft counts down the same way
        quest.state = 0;
        quest.timeLeft = 1;
        for (int i = 0; i < 18; i++) quest.tick();
        assertEquals(1, quest.state);
    }
}
