package game;

import static game.CharacterTest.*;
import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.After;
import org.junit.Test;
import unnamed.Cell;
import unnamed.GameData;

/** Jobs 15 and 16: the hub's NPC weapon rack (st 15) with the weapon-buy prompt, and its shop (st 17). */
public class ShopTest {
    /** Hub NPCs (x) and the weapon for sale that the hub's entry script lays down. */
    static final int RACK = 220, SHOP = 320, FLOOR = 230, SALE_X = 580, SALE_Y = 260, SALE_WEAPON = 2;

    private final GameHarness h = new GameHarness();

    @After
    public void quit() {
        if (h.midlet != null && h.running()) h.finish();
    }

    /** From the field: the cheat sequence keyed on the achievements page (which ignores those keys), then * for 1000 money per press; back to the field, cheat still on. */
    static void cheatMoney(GameHarness h, int thousands) {
        h.press(SOFT_RIGHT);
        open(h, 2);
        for (int key : new int[] {POUND, K7, K9, K1, FIRE, K9, STAR, POUND}) h.press(key);
        assertTrue("cheat mode", (Boolean) get(h.game, "actionPending"));
        h.press(SOFT_RIGHT);
        for (int i = 0; i < thousands; i++) h.press(STAR);
        h.press(SOFT_RIGHT);
        assertEquals(5, h.state());
    }

    /** Talks to the hub NPC standing at x. */
    static void visit(GameHarness h, int x) {
        walkTo(h, x, FLOOR);
        h.press(FIRE);
    }

    /** The shop's row of the item with that id (BuyInfo: 7 shorts an item, the id first), the cursor moved onto it. */
    static void select(GameHarness h, int id) {
        byte[] ids = (byte[]) get(h.game, "buyStack");
        int row = 0;
        while (ids[row] != id) row++;
        while (num(h, "buyIndex") < row) h.press(DOWN);
        assertEquals(row, num(h, "buyIndex"));
    }

    static int price(GameHarness h, int field) {
        return GameData.dataShort5[num(h, "buyIndex") * GameData.levelCount + field];
    }

    @Test
    public void shopSellsItemsAndWeaponsForMoney() {
        toHub(h);
        cheatMoney(h, 1);
        int[] stats = h.game.stats;
        assertEquals(1000, stats[13]);
        visit(h, SHOP);
        assertEquals("shop", 17, h.state());
        assertArrayEquals("BuyInfo14's ids", new byte[] {0, 3, 15, 103, 6}, (byte[]) get(h.game, "buyStack"));

        int potion = price(h, 4); // a potion sold by quantity
        h.press(FIRE);
        assertEquals("quantity mode", 1, num(h, "animStep"));
        assertEquals("at most what the money buys", 1000 / potion, num(h, "buyPrice"));
        h.press(LEFT);
        assertEquals("1 - 1 wraps to the most", 1000 / potion, num(h, "animFrame2"));
        h.press(RIGHT);
        h.press(RIGHT);
        h.press(RIGHT);
        assertEquals(3, num(h, "animFrame2"));
        h.press(FIRE);
        assertEquals("3 potions paid", 1000 - 3 * potion, stats[13]);
        assertEquals("10 + 3 in the bag", 13, ((Cell) bag(h).elementAt(0)).column);
        assertTrue("购买成功", message(h, 8));

        select(h, 103); // weapon 3
        int money = stats[13], weapon = price(h, 4);
        h.press(FIRE);
        assertEquals("weapon 3 owned", 1, h.game.eventScripts[3 << 2]);
        assertEquals("and in hand", 3, h.game.player.money);
        assertEquals("achievement 0 (own a weapon) pays 100", money - weapon + 100, stats[13]);
        h.press(K0);
        assertTrue("the shop takes no key while 购买成功 waits", h.stepUntil(() -> ((byte[]) get(h.game, "animState"))[0] < 0, 50));
        short value = h.game.eventScripts[(3 << 2) + 1];
        h.press(FIRE);
        assertTrue("bought again, weapon 3 grows", h.game.eventScripts[(3 << 2) + 1] > value);
        assertEquals(money - 2 * weapon + 100, stats[13]);

        select(h, 6); // food: it needs reputation (stats[29] >= 100) and each one bought makes the next dearer
        money = stats[13];
        h.press(FIRE);
        assertTrue("声望不足", message(h, 6));
        assertEquals(money, stats[13]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        open(h, 1);
        h.press(POUND); // the cheat: +100 reputation in the first area
        assertEquals(100, stats[29]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        visit(h, SHOP);
        select(h, 6);
        int base = price(h, 4), factor = price(h, 5);
        h.press(FIRE);
        h.press(FIRE);
        assertEquals("stats[33] counts food 6", 2, stats[33]);
        assertEquals(money - base / 10 - base * (1 + factor) / 10, stats[13]);
        assertEquals("2 in the bag", 2, ((Cell) bag(h).lastElement()).column);
        assertEquals(6, ((Cell) bag(h).lastElement()).row);
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());

        h.press(SOFT_RIGHT);
        open(h, 0);
        assertEquals("bag", 18, h.state());
        h.press(RIGHT);
        h.press(RIGHT);
        h.press(FIRE); // the third cell: food 6, max stamina + 10
        assertEquals(60, stats[3]);
        assertEquals(1, ((Cell) bag(h).elementAt(2)).column);
    }

    /** Too poor: the shop and the weapon-buy prompt both open the purchase page (st 35 page 2, the money offer) and take nothing. */
    @Test
    public void tooPoorOpensThePurchasePage() {
        toHub(h);
        int[] stats = h.game.stats;
        assertEquals(0, stats[13]);
        visit(h, SHOP);
        h.press(FIRE);
        assertEquals("purchase page", 35, h.state());
        assertEquals("the money offer", 2, num(h, "returnMode"));
        assertEquals(2, bag(h).size());
        assertEquals(10, ((Cell) bag(h).elementAt(0)).column);
        h.press(SOFT_RIGHT);
        assertEquals("back to the shop", 17, h.state());
        h.press(SOFT_RIGHT);

        walkTo(h, SALE_X, SALE_Y);
        h.press(K9); // pick up
        h.step(2);
        assertTrue("buy prompt", h.game.bossFlag);
        assertEquals("the price of weapon 2", 8000, h.game.buyCost);
        h.press(SOFT_LEFT);
        assertTrue("金钱不足", message(h, 7));
        assertEquals(35, h.state());
        assertEquals(2, num(h, "returnMode"));
        assertEquals("nothing bought", 0, h.game.player.money);
        assertEquals(0, h.game.eventScripts[SALE_WEAPON << 2]);
    }

    @Test
    public void weaponRackChangesAndUpgradesWeaponsBoughtAtTheShopAndThePrompt() throws Exception {
        toHub(h);
        cheatMoney(h, 9);
        int[] stats = h.game.stats;
        visit(h, SHOP);
        select(h, 103);
        h.press(FIRE); // weapon 3 (+100 for the achievement)
        h.press(K0);
        h.press(SOFT_RIGHT);
        assertEquals(3, h.game.player.money);
        int money = stats[13];

        walkTo(h, SALE_X, SALE_Y);
        h.press(K9);
        h.step(2);
        assertTrue("buy prompt", h.game.bossFlag);
        h.press(SOFT_LEFT);
        assertFalse(h.game.bossFlag);
        assertEquals("paid", money - 8000, stats[13]);
        assertEquals("weapon 2 in hand", SALE_WEAPON, h.game.player.money);
        assertEquals("and owned", 1, h.game.eventScripts[SALE_WEAPON << 2]);
        byte[] slots = h.records("Master_1")[1];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slots));
        for (int i = 0; i < SALE_WEAPON << 2; i++) in.readShort();
        assertEquals("record 2 holds the weapon slots", 1, in.readShort());
        boolean dropped = false;
        for (Object o : (java.util.Vector<?>) get(h.game, "effects")) dropped |= ((unnamed.PathMover) o).segment == 3;
        assertTrue("weapon 3 lies on the ground", dropped);

        visit(h, RACK);
        assertEquals("weapon rack", 15, h.state());
        assertEquals("page 1 (weapons 1-5)", 1, num(h, "hitTimer"));
        assertEquals("the cursor on weapon 2", 1, num(h, "pageIndex"));
        h.press(UP);
        h.press(FIRE);
        assertTrue("尚未拥有该武器: weapon 1", message(h, 1));
        assertEquals(SALE_WEAPON, h.game.player.money);
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);
        assertTrue("更换武器成功", message(h, 0));
        assertEquals("weapon 3 in hand", 3, h.game.player.money);

        short value = h.game.eventScripts[(3 << 2) + 1];
        int cap = GameData.itemValues[3 * GameData.mapCount + 5];
        h.press(POUND); // the cheat's upgrade
        assertTrue("upgraded", h.game.eventScripts[(3 << 2) + 1] > value || value == cap);
        assertTrue(h.game.eventScripts[(3 << 2) + 1] <= cap);
        h.press(SOFT_RIGHT);
        assertEquals(5, h.state());
    }
}
