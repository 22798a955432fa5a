/*
 * Holds the game's shared static tables: animation, frame and hitbox data, room and map layout,
 * dialog, weapon, shop, task, achievement and tournament records, plus the fixed text lists. Every
 * field is static, so every class reads and writes the same copy. Arrays without an initializer
 * stay null until something assigns them. Readers index them directly, as Monster.loadConfig does
 * with missileConfigs in six-byte records, so the tables must be loaded before those readers run.
 */
package unnamed;

public final class GameData {
   /**
    * These six animation tables start out null, so reading any of them before it is assigned
    * throws a NullPointerException.
    */
   public static short[][] animationSteps = null;
   public static short[][] actionStepStarts = null;
   public static short[][] frameParts = null;
   public static short[][] framePartStarts = null;
   public static byte[][] attackBoxes = null;
   public static byte[][] hurtBoxes = null;
   public static short[][] resourceLists;
   public static short[][][] spriteCells;
   public static short[][] roomBounds;
   public static short[][] roomDoors;
   public static short[] mapImagePairs;
   public static byte[][] dialogSpeakers;
   public static String[][][] npcDialogs;
   public static byte[][] enemyForms;
   public static short[] playerActionSegments;
   public static byte[] enemyActionSegments;
   public static byte[] npcActionSegments;
   public static byte[] enemyWalkSteps;
   public static byte[][] weaponCombos;
   public static byte[][] comboHitReactions;
   public static byte[] weaponInfo;
   public static short[] weaponStats;
   public static byte statsPerWeapon = 9;
   /**
    * Two parallel rows of seven entries each, so code that reads this table must use the same
    * column in both rows.
    */
   public static byte[][] weaponClassRanges = new byte[][]{{0, 4, 3, 3, 3, 3, 5}, {0, 1, 6, 10, 14, 18, 22}};
   /**
    * Each value is twice the formHitPauses entry at the same index: index 4 holds 4 against 2, and
    * the zero entries match.
    */
   public static byte[] formSlowdowns = new byte[]{0, 2, 0, 2, 4, 4, 0, 0};
   public static short[] shopItems;
   public static byte shopRecordSize = 7;
   public static int glyphWidth;
   public static int lineHeight;
   /**
    * Has four entries, the same number as areaDescriptions, and index i of one array matches index
    * i of the other.
    */
   public static String[] areaNames = new String[]{"废车场", "银座", "黄龙大街", "中华街"};
   public static String[] areaDescriptions = new String[]{"这里是狂热分子的集会场所。普通人请绕道而行！", "充满东洋气息的商业街区，繁华背后隐藏着巨大的阴影。", "这里是小商贩们的家，保护他们的是黄龙商会。", "武术高手的聚集地。忠义堂就坐落于此。"};
   /**
    * Has sixteen messages, one for each of the first fourteen items in itemDescriptions, then a
    * money message and one more.
    */
   public static String[] rewardMessages = new String[]{"获得:小回复药", "获得:中回复药", "获得:大回复药", "获得:小活力剂", "获得:大活力剂", "获得:全能药剂", "获得:巨无霸汉堡", "获得:精致寿司", "获得:超辣咖喱饭", "获得:秘制烤鸭", "获得:骷髅徽章", "获得:太刀断刃", "获得:黄龙缎带", "获得:真龙武诀", "获得:金钱10", "获得:元气"};
   public static short[] taskRecords;
   public static String[] taskNames;
   public static String[] taskTexts;
   /**
    * Names and descriptions alternate, so item i has its name at 2i and its text at 2i + 1. For
    * example, index 2 is the second item's name and index 3 is its text. There are 16 pairs, or 32
    * strings.
    */
   public static String[] itemDescriptions = new String[]{"小回复药", "祖传疗伤良药，生命回复20%", "中回复药", "秘制疗伤药，包治百病。生命回复40%", "大回复药", "除了死人没什么不能医的神药。生命回复60%", "小活力剂", "喝一瓶，精神百倍！体力回复30%", "大活力剂", "让人焕发无限动力！体力回复60%", "全能药剂", "传说中的万灵药药。生命、体力全恢复", "巨无霸汉堡", "巨大的汉堡，使用后体力上限增加10", "精致寿司", "制作精美的寿司，使用后防御力增加5", "超辣咖喱饭", "超辣，使用后不是一般人能承受的。攻击力增加5", "秘制烤鸭", "忠义堂的特产，使用后效果神奇。生命上限增加10", "骷髅徽章", "废车场一带不良分子身上掉落的徽章", "太刀断刃", "断裂的太刀，银座一带有人使用这种武器。", "黄龙缎带", "黄龙商会的人常用的腰带", "真龙武诀", "记载着忠义堂武功要诀的书页。", "钱", "机会没什么不能买的好东西", "强心针", "用于急救的针剂，死后原地满血复活"};
   /**
    * Holds 31 entries. The values are not in order (46 comes before 39), and the last four entries
    * all hold 5.
    */
   public static byte[] enemyCharacterIds = new byte[]{0, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 46, 39, 40, 41, 42, 43, 44, 45, 47, 1, 2, 3, 4, 5, 5, 5, 5};
   /**
    * Eight entries, the same length as formSlowdowns and dataBytes3.
    */
   public static byte[] formHitPauses = new byte[]{0, 1, 0, 1, 2, 2, 0, 0};
   public static String[] eventTips;
   public static String[] loadingHints;
   public static String[] characterNames;
   /**
    * Has fifteen names, the same count as mapRoomCounts, so the two arrays line up by index.
    */
   public static String[] locationNames = new String[]{"盘龙街", "街心公园", "斗罗街", "废车场", "废车厂深处", "商业街", "银座", "樱花馆", "集市", "黄龙大街", "黄龙商会", "中华街前街", "忠义堂", "中华街中街", "中华街后街"};
   public static String[] achievementTexts;
   public static short[] achievementRecords;
   public static short[] killGold;
   public static String[] weaponNameTable;
   public static String[] weaponDescriptions;
   public static String[] chapterTexts;
   /**
    * Holds only 0 and 1.
    */
   public static byte[] dataBytes3 = new byte[]{0, 1, 1, 0, 1, 0, 0, 0};
   public static byte[] actionHitReactions;
   public static byte[][] weaponSpecialMoves;
   public static short[][] backgroundLayers;
   public static short[][] farLayers;
   public static short[][] middleLayers;
   public static short[][] nearLayers;
   public static short[][] foregroundLayers;
   public static short[][] roomNpcs;
   public static byte[] missileConfigs;
   public static byte[][] mapEnemyKinds;
   public static String[] skillTexts;
   public static short[] expTable;
   public static short[][][] roomTriggers;
   public static short[][] sceneScripts;
   public static byte[] guideDoors;
   /**
    * Has fifteen counts whose sum is 70.
    */
   public static byte[] mapRoomCounts = new byte[]{4, 2, 6, 5, 1, 6, 7, 1, 8, 8, 1, 6, 1, 6, 8};
   public static short[][] tournamentEnemies;
   public static short[][] tournamentResourceLists;
   public static short[] tournamentRewards;
   public static short[] tournamentClearWeapons = new short[]{2, 24, 27, 16};
   public static byte[] tournamentInfo;
   public static String[] tournamentTexts;
   public static short mapViewWidth;
   public static short mapViewHeight;
   public static short[] mapRoomNodes;
   public static short[] mapPlaceNodes;
   public static short[] mapConnectors;
   /**
    * Seven ascending thresholds, one for each skill rank. 160 is first and the last
    * one, 2400.
    */
   public static short[] expThresholds = new short[]{160, 250, 400, 600, 960, 1500, 2400};
   public static short reputationCap = 3000;
   /**
    * Holds 45 values in five blocks of nine, each block made of three triples. The first block
    * fills two triples. The second, third and fourth blocks fill one triple each and pad the rest
    * with -1. The fifth block is all -1.
    */
   public static short[] motorcycleSpots = new short[]{2, 275, 275, 1, 305, 279, -1, -1, -1, 0, 258, 284, -1, -1, -1, -1, -1, -1, 0, 255, 273, -1, -1, -1, -1, -1, -1, 0, 343, 267, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
}
