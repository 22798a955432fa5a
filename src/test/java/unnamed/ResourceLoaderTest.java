package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** ResourceLoader: each loader format of the shipped data lands in the GameData fields its readers use; text splitting. */
public class ResourceLoaderTest {
    private final ResourceLoader loader = new ResourceLoader();

    /** The animation sets (player 0, enemy kind 1, NPCs 28) and the action tables, as load codes 100+ and 200-202 fill them. */
    static void loadActors() {
        ResourceLoader rl = new ResourceLoader();
        GameData.attackBoxes = new byte[34][];
        GameData.hurtBoxes = new byte[34][];
        GameData.animationSteps = new short[34][];
        GameData.actionStepStarts = new short[34][];
        GameData.frameParts = new short[34][];
        GameData.framePartStarts = new short[34][];
        for (int id : new int[] {0, 1, 28}) rl.loadXml(id);
        GameData.playerActionSegments = rl.loadShortArray("/data/oneal_act.data");
        GameData.enemyActionSegments = rl.loadByteArray("/data/enemy_act.data");
        GameData.enemyWalkSteps = rl.loadByteArray("/data/enemy_ned.data");
        GameData.enemyForms = rl.loadByteMatrix("/data/enemy_syl.data");
        GameData.npcActionSegments = rl.loadByteArray("/data/npc_act.data");
        GameData.weaponCombos = rl.loadByteMatrix("/data/we_act.data");
        GameData.weaponSpecialMoves = rl.loadByteMatrix("/data/we_band.data");
    }

    @Test
    public void eachFormatLandsWhereItsReadersLook() {
        loadActors();
        // arrays and matrices: int total (counting itself), int count, then the values
        assertEquals("29 player actions x 8 forms", 232, GameData.playerActionSegments.length);
        assertEquals("player action 10 plays segment 7", 7, GameData.playerActionSegments[10]);
        assertEquals("the motorcycle form's idle", 12, GameData.playerActionSegments[7 * 29]);
        assertEquals("NPC form 2 walks with segment 5", 5, GameData.npcActionSegments[2 * 4 + 1]);
        assertArrayEquals("a weapon's combo", new byte[] {10, 11, 12}, GameData.weaponCombos[27]);
        short[][] res = loader.loadShortMatrix("/data/res.data");
        assertEquals("18 load lists", 18, res.length);
        assertArrayEquals("the map (204) loads before its image pairs (205)", new short[] {204, 205}, java.util.Arrays.copyOf(res[0], 2));
        assertNull("an absent array", loader.loadShortArray("/data/none.data"));
        // xml: negated counts; attack boxes, hurt boxes, parts, frame -> parts, steps, action -> steps
        assertEquals("action 7 (attack A) starts at step 12", 12, GameData.actionStepStarts[0][7]);
        assertEquals("and ends before step 15", 15, GameData.actionStepStarts[0][8]);
        assertArrayEquals("step 13: frame 2 for 2 ticks, 2 px forward", new short[] {2, 2, 2, 0},
                java.util.Arrays.copyOfRange(GameData.animationSteps[0], 13 * 4, 14 * 4));
        assertEquals("frame 2 draws the parts at shorts 10 to 20", 10, GameData.framePartStarts[0][2]);
        assertEquals(20, GameData.framePartStarts[0][3]);
        assertEquals("its second part is the fist, cell 1", 1, GameData.frameParts[0][15 + 1]);
        assertEquals("frame 2's attack box starts 4 px ahead", 4, GameData.attackBoxes[0][2 * 4]);
        assertEquals("the hurt box 10 px behind", -10, GameData.hurtBoxes[0][2 * 4]);
        assertEquals("32 NPC actions", 33, GameData.actionStepStarts[28].length);

        // map 0 and its view: every section read in order, up to the last (the pointer file)
        GameData.glyphWidth = 12;
        loader.loadMap(0);
        assertArrayEquals("room 1 bounds", new short[] {0, 0, 640, 300, 20, 620, 180, 280}, GameData.roomBounds[1]);
        assertEquals("room 1's second door leads to map 1", 1, GameData.roomDoors[1][8 + 3]);
        assertEquals("five NPC records of 7 in the hub", 35, GameData.roomNpcs[0].length);
        assertEquals("the quest NPC stands at x 420", 420, GameData.roomNpcs[0][3 * 7 + 1]);
        assertEquals("dialog 0 line 1 by speaker 0", 0, GameData.dialogSpeakers[0][3]);
        assertEquals("都是些什么人？", GameData.npcDialogs[0][1][0]);
        assertEquals("师父", GameData.characterNames[1]);
        assertEquals("空手", GameData.weaponNameTable[0]);
        assertEquals("guide: 4 rooms x 8 chapters", 32, GameData.guideDoors.length);
        loader.loadMapInfo(0);
        assertEquals(320, GameData.mapViewWidth);
        assertArrayEquals("room origins, 5 shorts a room", new short[] {195, 100, 1, 2, 6, 100, 100, 0, 0, 0}, GameData.mapRoomNodes);
        assertArrayEquals(new short[] {2, 165, 112}, GameData.mapConnectors);
    }

    /** CRLF lines lose their CR, not a character; the last line needs no newline; an absent file is one empty line. */
    @Test
    public void textLinesSplitAtCrlf() {
        assertArrayEquals(new String[] {"提示：5键攻击", "提示：0键打开地图", "提示：右软键打开菜单"},
                loader.loadTextLines("/data/clew.utf"));
        assertArrayEquals(new String[] {""}, loader.loadTextLines("/data/none.utf"));
    }

    /** Lines break at the width (characters of GameData.glyphWidth px), at '|' (dropped), and a wrapped line keeps its colour code. */
    @Test
    public void splitTextBreaksAtWidthAndBars() {
        GameData.glyphWidth = 12;
        String twenty = "一二三四五六七八九十一二三四五六七八九十";
        assertArrayEquals("20 x 12 px fit 245", new String[] {twenty}, loader.splitText(twenty, 245));
        assertArrayEquals(new String[] {"#2" + twenty, "#2完"}, loader.splitText("#2" + twenty + "完", 245));
        assertArrayEquals("'|' breaks and ends the colour", new String[] {"#2甲", "乙"}, loader.splitText("#2甲|乙", 245));
        String nineteen = twenty.substring(1);
        assertArrayEquals("'^' and the character it escapes take one width and stay together",
                new String[] {nineteen + "^甲", "乙"}, loader.splitText(nineteen + "^甲乙", 245));
    }
}
