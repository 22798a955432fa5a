package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** PathActor stepping through an animation set, and Navigator, the view window that follows it. */
public class PathActorTest {
    /** Attack A of the player's set: frame, ticks and dx per step, mirrored by facing; boxes from the frame; the end reports true without moving. */
    @Test
    public void stepsItsSegmentMirroredAndEnds() {
        ResourceLoaderTest.loadActors();
        PathActor actor = new PathActor();
        actor.pathId = 0;
        actor.facing = 1;
        actor.active = true;
        actor.x = 100;
        actor.y = 200;
        actor.setSegment(7);
        assertEquals("first step: frame 0, no move", 0, actor.frameIndex);
        assertFalse(actor.stepPath());
        assertEquals("second step: frame 2 (the fist)", 2, actor.frameIndex);
        assertEquals("2 px forward, facing left", 98, actor.x);
        assertArrayEquals("its parts: shorts 10 to 20", new int[] {0, 10, 20, 98, 200, 1}, actor.getPathInfo(0, 0));
        assertTrue(actor.updateBox());
        assertArrayEquals("attack box 4..34 ahead, mirrored", new int[] {64, 184, 94, 208}, actor.getAttackBounds());
        assertArrayEquals(new int[] {88, 188, 108, 204}, actor.getHurtBounds());
        assertTrue(actor.hasAttackBox && actor.hasHurtBox);
        while (!actor.stepPath()) {
        }
        assertEquals("each of the step's 2 ticks moves, the end does not", 96, actor.x);
        actor.updateBox();
        assertFalse("frame 0 has no attack box", actor.hasAttackBox);
    }

    /** A mover faces left from its first step on: the hurt segment's -3 px steps all go right. */
    @Test
    public void moverStartsMirrored() {
        ResourceLoaderTest.loadActors();
        PathMover mover = new PathMover();
        mover.start(0, 5, 100, 200);
        assertEquals(1, mover.facing);
        assertEquals("the first step", 103, mover.x);
        mover.update(0);
        mover.update(0);
        assertEquals(109, mover.x);
    }

    /** The view origin is clamped to the room (640 x 300, as roomBounds gives it), contains() is strict, and a target walking left is kept 90 px from the right edge. */
    @Test
    public void viewFollowsTheTargetClampedToTheRoom() {
        Navigator view = new Navigator();
        view.setBounds(0, 0, 320, 240, 640, 300);
        Sprite target = new Sprite();
        target.x = 600;
        target.y = 150;
        view.attachTo(target);
        assertEquals("the right end of the room", -320, view.getX());
        assertEquals(0, view.getY());
        assertTrue(view.contains(321, 1));
        assertFalse("edges are outside", view.contains(320, 1));
        assertFalse(view.contains(640, 100));
        target.heldDirections = 4; // walking left
        for (int i = 0; i < 30; i++) {
            target.x -= 10;
            view.update();
        }
        assertEquals("x 300 sits at 230", -70, view.getX());
        assertEquals("centred vertically", -30, view.getY());
        target.x = 100;
        target.y = 290;
        view.update();
        assertEquals("the left end of the room", 0, view.getX());
        assertEquals("30 px of slack past the bottom", -90, view.getY());
    }
}
