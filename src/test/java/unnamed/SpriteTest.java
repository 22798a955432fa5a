package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The Sprite family on the shipped animation sets and action tables: Enemy = player, Boss = enemies, Pacman = NPCs. */
public class SpriteTest {
    @Before
    public void load() {
        ResourceLoaderTest.loadActors();
    }

    /** An action runs its steps tick by tick (6 for attack A) and, once they run out, the queued action takes over. */
    @Test
    public void actionRunsItsStepsThenTheQueuedOneStarts() {
        Enemy player = new Enemy();
        player.setState(10);
        player.nextAction = 0;
        for (int tick = 1; tick < 6; tick++) {
            player.advance(0);
            assertEquals("attack A still running", 10, player.currentAction);
            assertEquals("ticks since it started", tick, ((Sprite) player).actionTicks);
            assertFalse(player.actionFinished);
        }
        player.advance(0);
        assertEquals("ended: the queued idle", 0, player.currentAction);
        assertEquals(0, ((Sprite) player).actionTicks);
        assertEquals("life 10 of 10", 100, player.hpPercent);
    }

    /** Every fourth hit in a row becomes action 9, which plays its own steps (here lying, frame 6), not those of the hit. */
    @Test
    public void fourthHitPlaysActionNine() {
        GameData.playerActionSegments = GameData.playerActionSegments.clone();
        GameData.playerActionSegments[9] = 15;
        Enemy player = new Enemy();
        for (int hit = 0; hit < 3; hit++) {
            player.setState(5);
            assertEquals(5, player.currentAction);
            assertEquals("the hit's frame", 5, player.frameIndex);
        }
        player.setState(5);
        assertEquals(9, player.currentAction);
        assertEquals("lying", 6, player.frameIndex);
    }

    /** An enemy's running action gives way only to a queued action of strictly higher priority. */
    @Test
    public void queuedActionInterruptsOnlyWithHigherPriority() {
        Boss enemy = new Boss(1, 0, 300, 200);
        enemy.setState(12); // attack, priority 10, 10 ticks
        enemy.setInput(4, 0); // walk left: priority 0
        enemy.update(0);
        assertEquals("walking does not cut an attack", 12, enemy.currentAction);
        assertEquals("nor does it move", 300, enemy.x);
        enemy.nextAction = 13;
        enemy.update(0);
        assertEquals("the same priority waits", 12, enemy.currentAction);
        enemy.nextAction = 16;
        enemy.update(0);
        assertEquals("20 beats 10", 16, enemy.currentAction);
    }

    /** Holding fire runs the weapon's combo (we_act: 10, 11, 12): each finished step queues the next, the last returns to idle. */
    @Test
    public void comboStepsAdvanceOnFinishedActions() {
        Enemy player = new Enemy();
        StringBuilder seen = new StringBuilder();
        for (int tick = 0; tick < 30; tick++) {
            player.comboActive = true; // handleKeys, while 5 is held
            player.advance(0);
            if (((Sprite) player).actionTicks == 0) seen.append(player.currentAction).append(' ');
        }
        assertEquals("10 11 12 0 10 11 ", seen.toString());
    }

    /** An NPC walks by its held direction bits, 6 x 4 px a tick, while the walk stays queued; idle cuts it at once. */
    @Test
    public void npcSteersByHeldDirections() {
        Pacman npc = new Pacman();
        npc.placeAt(2, 200, 200, 0);
        npc.heldDirections = 4 | 16; // left and down, as script command 29 sets them
        npc.nextAction = 1;
        npc.steer(0);
        assertEquals("from idle the walk starts at once", 1, npc.currentAction);
        assertEquals(200, npc.x);
        npc.steer(1);
        assertEquals("a positive tick count skips the update", 200, npc.x);
        for (int i = 0; i < 6; i++) npc.steer(0);
        assertEquals("5 steps, then the walk (6 ticks) starts over", 170, npc.x);
        assertEquals(220, npc.y);
        assertEquals("down was the last direction", 4, npc.lastFacing);
        npc.nextAction = 0;
        npc.steer(0);
        assertEquals("idle outranks walking", 0, npc.currentAction);
        assertEquals(170, npc.x);
    }
}
