package game;

import static game.GameHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import unnamed.GameData;

/** Jobs 10 (doors and areas, load lists, autosave), 11 (room scripts, dialogs, pans, letterbox, diary) and 12 (map view). */
public class WorldTest {
    @Rule
    public final GameHarness h = new GameHarness();

    private short[] loadedResources() {
        return (short[]) get(h.game, "loadedResources");
    }

    /** Walks by the key (fighting and reading on the way) until the room changes; returns the new room. */
    private int walkOut(int key) {
        int room = h.sceneState()[3], area = h.sceneState()[2];
        assertTrue("a door", h.play(() -> h.state() != 5 || h.sceneState()[3] != room || h.sceneState()[2] != area, 3000, key));
        return h.sceneState()[3];
    }

    @Test
    public void doorsLeadToTheNextRoomAndArea() throws Exception {
        h.toField(false);
        assertEquals("the prologue, area 14", 14, h.sceneState()[2]);
        assertEquals("its start room", 1, h.sceneState()[3]);
        assertSame("the prologue's load list", GameData.resourceLists[15], loadedResources());

        // a door to another room of the same area: no loading, the player comes in at the far side
        assertEquals(0, walkOut(RIGHT));
        assertEquals("no loading", 5, h.state());
        assertEquals("door 0 of room 1", 0, h.sceneState()[4]);
        assertEquals("at the left edge", 20, h.game.player.x);
        assertEquals("at the target door's centre", 230, h.game.player.y);
        assertTrue("the room's enemies", h.stepUntil(() -> !h.game.enemies.isEmpty(), 5));
        assertEquals("the entry script locks the doors", 1, h.game.counters[11]);
        h.hold(LEFT, 10);
        assertEquals("a locked door holds", 0, h.sceneState()[3]);

        // the exit door leads back into its own room: a reload through state 3 into area 0
        assertTrue(h.play(() -> h.state() == 3, 3000, RIGHT));
        assertEquals("the area to load", 0, h.sceneState()[5]);
        assertEquals("the prologue is over: a fresh game", 160, h.game.stats[4]);
        short[] old = loadedResources();
        h.step();
        assertEquals("unloads the old list, then loads the new one", 1, (byte) get(h.game, "loadStep"));
        assertEquals(old.length + GameData.resourceLists[17].length, (byte) get(h.game, "loadStepCount"));
        assertTrue(h.stepUntil(() -> h.state() != 3, 40));
        assertEquals(5, h.state());
        assertSame("area 0's load list, chapter 0", GameData.resourceLists[17], loadedResources());
        assertEquals("area 0", 0, h.sceneState()[2]);
        assertEquals("room 0", 0, h.sceneState()[3]);
        assertEquals("area 0's rooms are loaded", 2, GameData.roomBounds.length);
        assertEquals("at door 0, on the left side", 20, h.game.player.x);

        // autosave: the hub's weapon rack room saves on entry (record 7: area, room, form, weapon, x, y)
        assertEquals(7, h.records("Master_1").length);
        assertArrayEquals("has a save", new byte[] {0}, h.records("Master_1_Mod")[0]);
        int[] place = place(h.records("Master_1")[6]);
        assertEquals(0, place[0]);
        assertEquals(0, place[1]);
        assertEquals(20, place[4]);
        assertEquals(230, place[5]);

        // west through room 1 to the door that reloads into area 1 (the tournament hall), with its own list
        assertEquals(1, walkOut(LEFT));
        assertEquals("right edge", 620, h.game.player.x);
        assertTrue(h.play(() -> h.state() == 3, 3000, LEFT));
        assertTrue(h.stepUntil(() -> h.state() != 3, 40));
        assertEquals(1, h.sceneState()[2]);
        assertEquals(0, h.sceneState()[3]);
        assertSame(GameData.resourceLists[1], loadedResources());
        assertEquals("at door 0, a right-side door", 620, h.game.player.x);
    }

    private static int face(int id) throws Exception {
        return ImageIO.read(WorldTest.class.getResourceAsStream("/face/" + id + ".png")).getRGB(0, 0) & 0xffffff;
    }

    /** Text pixels (near white) above the page's foot line. */
    private int whitePixels() {
        return h.pixels(200, c -> (c & 0xc0c0c0) == 0xc0c0c0);
    }

    @Test
    public void roomScriptsPlayDialogsPansAndTheDiary() throws Exception {
        h.toMainMenu(false);
        h.choose(0);
        assertTrue(h.stepUntil(() -> h.state() == 5, 100));
        Object camera = get(h.game, "camera");

        // the start room's entry trigger runs script 0: letterbox, the player placed, a pan to the master
        h.step(2);
        assertEquals("script", 1, h.sceneState()[0]);
        assertEquals(0, h.sceneState()[14]);
        assertEquals("letterbox on", 1, h.sceneState()[29]);
        assertEquals(55, h.sceneState()[30]);
        assertEquals(100, h.game.player.x);
        assertEquals(230, h.game.player.y);
        assertTrue("panning", h.stepUntil(() -> (short) get(camera, "state") == 1, 3));
        h.hold(RIGHT, 3);
        h.press(K0);
        assertEquals("no control in a script", 100, h.game.player.x);
        assertEquals("no map in a script", 5, h.state());
        assertTrue(h.stepUntil(() -> h.sceneState()[0] == 3, 60));
        assertEquals("the pan ends on x 400, centred", -240, ((unnamed.Navigator) camera).getX());

        // dialog 0: each line with its speaker's portrait and name, 5 reads on
        h.step();
        assertEquals(0, h.sceneState()[22]);
        assertEquals("师父", GameData.characterNames[GameData.dialogSpeakers[0][0]]);
        assertEquals("portrait of speaker 1", face(1), h.rgb(20, 200));
        h.press(FIRE);
        assertEquals("line 1", 1, h.sceneState()[23]);
        assertEquals("龙飞", GameData.characterNames[GameData.dialogSpeakers[0][3]]);
        assertEquals("portrait of speaker 0", face(0), h.rgb(20, 200));
        h.press(FIRE);
        h.press(FIRE);
        assertTrue(h.stepUntil(() -> h.sceneState()[0] == 0, 10));
        assertEquals("the script's last line sets the prologue step", 1, h.game.counters[8]);
        assertEquals("letterbox off", 0, h.sceneState()[29]);
        assertEquals("the camera follows the player again", (short) 0, get(camera, "state"));

        // the fight room's entry trigger locks it and says so; clearing it runs script 1 and the diary page
        assertEquals(0, walkOut(RIGHT));
        h.step();
        assertEquals(1, h.game.counters[11]);
        assertTrue("消灭所有敌人", h.shows(49, 3));
        assertTrue(h.play(() -> h.state() == 25, 3000, RIGHT));
        assertTrue(h.game.enemies.isEmpty());
        assertEquals(1, h.sceneState()[14]);
        assertEquals(2, h.game.counters[8]);
        assertEquals("doors open", 0, h.game.counters[11]);
        assertEquals("chapter 3", 3, get(h.game, "storyPage"));
        h.step();
        int typed = whitePixels();
        h.press(K0);
        h.step();
        assertTrue("0 shows the whole page", whitePixels() > typed + 300);
        assertEquals(25, h.state());
        h.press(K0);
        assertEquals("0 again: back to the field", 5, h.state());
        assertTrue(h.stepUntil(() -> h.sceneState()[0] == 0, 10));
    }

    @Test
    public void mapViewScrollsAndCloses() throws Exception {
        h.toField(false);
        int x = h.game.player.x, y = h.game.player.y;
        h.press(K0);
        assertEquals("map view", 36, h.state());
        // the current room's box (mapRoomNodes: x, y per room) is centred: 65 x 30 at (128, 105)
        int room = h.sceneState()[3];
        assertEquals(128, GameData.mapRoomNodes[room * 5] + h.sceneState()[19]);
        assertEquals(105, GameData.mapRoomNodes[room * 5 + 1] + h.sceneState()[20]);
        h.step();
        assertEquals("its frame", 0xb73745, h.rgb(129, 115));

        // arrows scroll by 30 / 20 within the map's size (320 x 240 here: one step past the edge at most)
        h.press(RIGHT);
        assertEquals(-2, h.sceneState()[19]);
        h.press(RIGHT);
        assertEquals("no further right", -2, h.sceneState()[19]);
        h.press(DOWN);
        assertEquals(-15, h.sceneState()[20]);
        h.press(UP);
        assertEquals(5, h.sceneState()[20]);
        h.press(UP);
        assertEquals("no further up", 5, h.sceneState()[20]);
        h.step();
        assertEquals("scrolled", 0xb73745, h.rgb(99, 115));
        assertEquals("the field waits", x, h.game.player.x);
        assertEquals(y, h.game.player.y);

        // 5 held shows the legend; 0 goes back to the field
        h.hold(FIRE, 2);
        assertEquals(1, h.sceneState()[21]);
        h.step();
        assertEquals(0, h.sceneState()[21]);
        h.press(K0);
        assertEquals(5, h.state());
        assertEquals(0, h.sceneState()[0]);
        h.hold(RIGHT, 3);
        assertNotEquals("control is back", x, h.game.player.x);
    }
}
