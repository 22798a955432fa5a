package unnamed;

/**
 * Shared static tables. Fields without an initializer stay null until assigned.
 */
public final class GameData {
   public static short[][] tileLayerA = null;
   public static short[][] tileLayerB = null;
   public static short[][] tileLayerC = null;
   public static short[][] tileLayerD = null;
   public static byte[][] collisionA = null;
   public static byte[][] collisionB = null;
   public static short[][] objectLayer;
   public static short[][][] spawnTable;
   public static short[][] eventLayer;
   public static short[][] itemLayer;
   public static short[] monsterHp;
   public static byte[][] monsterAttack;
   public static String[][][] npcDialogs;
   public static byte[][] monsterDefense;
   public static short[] monsterExp;
   public static byte[] monsterSpeed;
   public static byte[] npcTypes;
   public static byte[] itemTypes;
   public static byte[][] shopTypes;
   public static byte[][] skillTypes;
   public static byte[] itemCategory;
   public static short[] itemValues;
   public static byte mapCount = 9;
   /**
    * Two parallel rows of seven entries each.
    */
   public static byte[][] stepTable = new byte[][]{{0, 4, 3, 3, 3, 3, 5}, {0, 1, 6, 10, 14, 18, 22}};
   public static byte[] dirTable = new byte[]{0, 2, 0, 2, 4, 4, 0, 0};
   public static short[] dataShort5;
   public static byte levelCount = 7;
   public static int currentMap;
   public static int currentState;
   /**
    * Parallel to areaDescriptions, so index i names the area described at index i.
    */
   public static String[] areaNames = new String[]{"废车场", "银座", "黄龙大街", "中华街"};
   public static String[] areaDescriptions = new String[]{"这里是狂热分子的集会场所。普通人请绕道而行！", "充满东洋气息的商业街区，繁华背后隐藏着巨大的阴影。", "这里是小商贩们的家，保护他们的是黄龙商会。", "武术高手的聚集地。忠义堂就坐落于此。"};
   public static String[] rewardMessages = new String[]{"获得:小回复药", "获得:中回复药", "获得:大回复药", "获得:小活力剂", "获得:大活力剂", "获得:全能药剂", "获得:巨无霸汉堡", "获得:精致寿司", "获得:超辣咖喱饭", "获得:秘制烤鸭", "获得:骷髅徽章", "获得:太刀断刃", "获得:黄龙缎带", "获得:真龙武诀", "获得:金钱10", "获得:元气"};
   public static short[] dataShort6;
   public static String[] dataStrings1;
   public static String[] dataStrings2;
   /**
    * Name and description alternate, so item i's name is at 2i and its text at 2i+1. The array
    * holds 18 pairs.
    */
   public static String[] itemDescriptions = new String[]{"小回复药", "祖传疗伤良药，生命回复20%", "中回复药", "秘制疗伤药，包治百病。生命回复40%", "大回复药", "除了死人没什么不能医的神药。生命回复60%", "小活力剂", "喝一瓶，精神百倍！体力回复30%", "大活力剂", "让人焕发无限动力！体力回复60%", "全能药剂", "传说中的万灵药药。生命、体力全恢复", "巨无霸汉堡", "巨大的汉堡，使用后体力上限增加10", "精致寿司", "制作精美的寿司，使用后防御力增加5", "超辣咖喱饭", "超辣，使用后不是一般人能承受的。攻击力增加5", "秘制烤鸭", "忠义堂的特产，使用后效果神奇。生命上限增加10", "骷髅徽章", "废车场一带不良分子身上掉落的徽章", "太刀断刃", "断裂的太刀，银座一带有人使用这种武器。", "黄龙缎带", "黄龙商会的人常用的腰带", "真龙武诀", "记载着忠义堂武功要诀的书页。", "钱", "机会没什么不能买的好东西", "强心针", "用于急救的针剂，死后原地满血复活"};
   /**
    * 31 entries, read by position.
    */
   public static byte[] dataBytes1 = new byte[]{0, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 46, 39, 40, 41, 42, 43, 44, 45, 47, 1, 2, 3, 4, 5, 5, 5, 5};
   /**
    * Eight entries, the same length as dirTable and dataBytes3.
    */
   public static byte[] dataBytes2 = new byte[]{0, 1, 0, 1, 2, 2, 0, 0};
   public static String[] dataStrings3;
   public static String[] dataStrings4;
   public static String[] dataStrings5;
   public static String[] locationNames = new String[]{"盘龙街", "街心公园", "斗罗街", "废车场", "废车厂深处", "商业街", "银座", "樱花馆", "集市", "黄龙大街", "黄龙商会", "中华街前街", "忠义堂", "中华街中街", "中华街后街"};
   public static String[] dataStrings6;
   public static short[] dataShort7;
   public static short[] dataShort8;
   public static String[] dataStrings7;
   public static String[] dataStrings8;
   public static String[] dataStrings9;
   public static byte[] dataBytes3 = new byte[]{0, 1, 1, 0, 1, 0, 0, 0};
   public static byte[] dataBytes4;
   public static byte[][] dataByteGrid1;
   public static short[][] dataShortGrid1;
   public static short[][] dataShortGrid2;
   public static short[][] dataShortGrid3;
   public static short[][] dataShortGrid4;
   public static short[][] dataShortGrid5;
   public static short[][] dataShortGrid6;
   public static byte[] monsterData;
   public static byte[][] dataByteGrid2;
   public static String[] dataStrings10;
   public static short[] expTable;
   public static short[][][] dataShortCube;
   public static short[][] dataShortGrid7;
   public static byte[] dataBytes5;
   public static byte[] dataBytes6 = new byte[]{4, 2, 6, 5, 1, 6, 7, 1, 8, 8, 1, 6, 1, 6, 8};
   public static short[][] dataShortGrid8;
   public static short[][] dataShortGrid9;
   public static short[] dataShort9;
   public static short[] dataShort10 = new short[]{2, 24, 27, 16};
   public static byte[] dataBytes7;
   public static String[] dataStrings11;
   public static short baseValue1;
   public static short baseValue2;
   public static short[] dataShort11;
   public static short[] dataShort12;
   public static short[] dataShort13;
   /**
    * Seven ascending thresholds, the same count as levelCount. maxValue 3000 lies above the last
    * one, 2400.
    */
   public static short[] expThresholds = new short[]{160, 250, 400, 600, 960, 1500, 2400};
   public static short maxValue = 3000;
   /**
    * 45 entries, where -1 fills the unused slots.
    */
   public static short[] dataShort14 = new short[]{2, 275, 275, 1, 305, 279, -1, -1, -1, 0, 258, 284, -1, -1, -1, -1, -1, -1, 0, 255, 273, -1, -1, -1, -1, -1, -1, 0, 343, 267, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
}
