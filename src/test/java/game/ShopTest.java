/*
 * Checks the hub's shop (state 17), the buy prompt for the weapon lying in the hub, and the weapon
 * rack (state 15). Money is stats[13]. weaponRecords keeps four shorts per weapon, the owned flag
 * at id << 2 and a value that buying again or upgrading raises at (id << 2) + 1. select finds an
 * item's row in shopItemIds and presses DOWN onto it, and price reads that row's fields from
 * GameData.shopItems. Each purchase is then checked by working out the expected money.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Rule;
import org.junit.Test;
import unnamed.Cell;
import unnamed.GameData;

/** Jobs 15 and 16: the hub's NPC weapon rack (st 15) with the weapon-buy prompt, and its shop (st 17). */
public class ShopTest {
    /** Hub NPCs (x) and the weapon for sale that the hub's entry script lays down. */
    static final int RACK = 220, SHOP = 320, SALE_X = 580, SALE_Y = 260, SALE_WEAPON = 2;

    /**
     * Each test gets a fresh harness through the rule.
     */
    @Rule
    public final GameHarness h = new GameHarness();

    /** The shop's row of the item with that id (BuyInfo: 7 shorts an item, the id first), the cursor moved onto it. */
    private void select(int id) {
        // Searches by id: with ids {0, 3, 15, 103, 6}, select(103) finds row 3 and presses DOWN
        // three times from row 0. An id missing from the list runs past its end and throws
        // ArrayIndexOutOfBoundsException, and since only DOWN is pressed the cursor must start at
        // or above the row.
        byte[] ids = (byte[]) get(h.game, "shopItemIds");
        int row = 0;
        while (ids[row] != id) row++;
        while (h.num("buyIndex") < row) h.press(DOWN);
        assertEquals(row, h.num("buyIndex"));
    }

    private int price(int field) {
        // The current row's record starts at row times shopRecordSize; the tests read field 4 as
        // the price and field 5 as the food's growth factor.
        return GameData.shopItems[h.num("buyIndex") * GameData.shopRecordSize + field];
    }

    @Test
    public void shopSellsItemsAndWeaponsForMoney() {
        h.toHub(false);
        // cheatMoney(1) leaves 1000 money, as the next line asserts.
        h.cheatMoney(1);
        int[] stats = h.game.stats;
        assertEquals(1000, stats[13]);
        h.talkTo(SHOP, 4);
        assertEquals("shop", 17, h.state());
        assertArrayEquals("BuyInfo14's ids", new byte[] {0, 3, 15, 103, 6}, (byte[]) get(h.game, "shopItemIds"));

        int potion = price(4); // a potion sold by quantity
        h.press(FIRE);
        assertEquals("quantity mode", 1, h.num("quantityMode"));
        // Integer division: a price of 300, for example, allows at most 3.
        assertEquals("at most what the money buys", 1000 / potion, h.num("maxQuantity"));
        h.press(LEFT);
        assertEquals("1 - 1 wraps to the most", 1000 / potion, h.num("buyQuantity"));
        // From the maximum, the first RIGHT wraps to 1, so three presses end on 3.
        h.press(RIGHT);
        h.press(RIGHT);
        h.press(RIGHT);
        assertEquals(3, h.num("buyQuantity"));
        h.press(FIRE);
        assertEquals("3 potions paid", 1000 - 3 * potion, stats[13]);
        // The bag starts with 10 in its first cell.
        assertEquals("10 + 3 in the bag", 13, ((Cell) h.bag().elementAt(0)).itemCount);
        assertTrue("购买成功", h.shows(8, 30));

        select(103); // weapon 3
        int money = stats[13], weapon = price(4);
        h.press(FIRE);
        // Index 3 << 2 is 12, weapon 3's owned flag.
        assertEquals("weapon 3 owned", 1, h.game.weaponRecords[3 << 2]);
        assertEquals("and in hand", 3, h.game.player.heldWeapon);
        assertEquals("achievement 0 (own a weapon) pays 100", money - weapon + 100, stats[13]);
        h.press(K0);
        // K0 is ignored while the message shows; the wait ends once message slot 0 goes below 0.
        assertTrue("the shop takes no key while 购买成功 waits", h.stepUntil(() -> h.messages()[0] < 0, 50));
        short value = h.game.weaponRecords[(3 << 2) + 1];
        h.press(FIRE);
        // Buying an owned weapon raises its value rather than its flag.
        assertTrue("bought again, weapon 3 grows", h.game.weaponRecords[(3 << 2) + 1] > value);
        assertEquals(money - 2 * weapon + 100, stats[13]);

        select(6); // food: it needs reputation (stats[29] >= 100) and each one bought makes the next dearer
        money = stats[13];
        h.press(FIRE);
        assertTrue("声望不足", h.shows(6, 30));
        assertEquals(money, stats[13]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        // Two SOFT_RIGHT presses leave the shop and the message, then open(1) opens the page where
        // POUND gives the reputation.
        h.open(1);
        h.press(POUND); // the cheat: +100 reputation in the first area
        assertEquals(100, stats[29]);
        h.press(SOFT_RIGHT);
        h.press(SOFT_RIGHT);
        h.talkTo(SHOP, 4);
        select(6);
        int base = price(4), factor = price(5);
        h.press(FIRE);
        h.awaitShopKeys(); // 声望不足 still shows: 购买成功 waits behind it
        h.press(FIRE);
        assertEquals("stats[33] counts food 6", 2, stats[33]);
        // Food costs base * (1 + factor * bought) / 10: with base 100 and factor 1, for example,
        // the first costs 10 and the second 20.
        assertEquals(money - base / 10 - base * (1 + factor) / 10, stats[13]);
        assertEquals("2 in the bag", 2, ((Cell) h.bag().lastElement()).itemCount);
        assertEquals(6, ((Cell) h.bag().lastElement()).row);
        h.awaitShopKeys();
        h.press(SOFT_RIGHT);
        assertEquals("back in the field", 5, h.state());

        h.press(SOFT_RIGHT);
        h.open(0);
        assertEquals("bag", 18, h.state());
        h.press(RIGHT);
        h.press(RIGHT);
        h.press(FIRE); // the third cell: food 6, max stamina + 10
        // Food 6 adds 10 to max stamina, from 50 to 60, and uses one of the two.
        assertEquals(60, stats[3]);
        assertEquals(1, ((Cell) h.bag().elementAt(2)).itemCount);
    }

    /** Too poor: the shop and the weapon-buy prompt both open the purchase page (st 35 page 2, the money offer) and take nothing. */
    @Test
    public void tooPoorOpensThePurchasePage() {
        h.toHub(false);
        int[] stats = h.game.stats;
        assertEquals(0, stats[13]);
        h.talkTo(SHOP, 4);
        // FIRE on row 0, the potion, with no money opens purchase page 2 instead of quantity mode.
        h.press(FIRE);
        assertEquals("purchase page", 35, h.state());
        assertEquals("the money offer", 2, h.num("purchasePage"));
        // The bag is untouched: two cells, the first still holding 10.
        assertEquals(2, h.bag().size());
        assertEquals(10, ((Cell) h.bag().elementAt(0)).itemCount);
        h.press(SOFT_RIGHT);
        assertEquals("back to the shop", 17, h.state());
        h.press(SOFT_RIGHT);

        h.walkTo(SALE_X, SALE_Y, 4);
        h.press(K9); // pick up
        h.step(2);
        assertTrue("buy prompt", h.game.weaponPrompt);
        // The prompt's price for weapon 2 is 8000.
        assertEquals("the price of weapon 2", 8000, h.game.buyCost);
        h.press(SOFT_LEFT);
        assertTrue("金钱不足", h.shows(7, 30));
        assertEquals(35, h.state());
        assertEquals(2, h.num("purchasePage"));
        assertEquals("nothing bought", 0, h.game.player.heldWeapon);
        assertEquals(0, h.game.weaponRecords[SALE_WEAPON << 2]);
    }

    @Test
    public void weaponRackChangesAndUpgradesWeaponsBoughtAtTheShopAndThePrompt() throws Exception {
        h.toHub(false);
        h.cheatMoney(9);
        int[] stats = h.game.stats;
        h.talkTo(SHOP, 4);
        select(103);
        h.press(FIRE); // weapon 3 (+100 for the achievement)
        h.press(K0);
        h.press(SOFT_RIGHT);
        assertEquals(3, h.game.player.heldWeapon);
        int money = stats[13];

        h.walkTo(SALE_X, SALE_Y, 4);
        h.press(K9);
        h.step(2);
        assertTrue("buy prompt", h.game.weaponPrompt);
        h.press(SOFT_LEFT);
        assertFalse(h.game.weaponPrompt);
        // Accepting the prompt takes the 8000 at once.
        assertEquals("paid", money - 8000, stats[13]);
        assertEquals("weapon 2 in hand", SALE_WEAPON, h.game.player.heldWeapon);
        assertEquals("and owned", 1, h.game.weaponRecords[SALE_WEAPON << 2]);
        byte[] slots = h.records("Master_1")[1];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slots));
        // Skips eight shorts of record 2 (weapon slots 0 and 1) to reach weapon 2's owned flag,
        // which is already saved.
        for (int i = 0; i < SALE_WEAPON << 2; i++) in.readShort();
        assertEquals("record 2 holds the weapon slots", 1, in.readShort());
        boolean dropped = false;
        // The weapon that was in hand, 3, is dropped to the ground as a PathMover with pickupId 3.
        for (Object o : (java.util.Vector<?>) get(h.game, "groundItems")) dropped |= ((unnamed.PathMover) o).pickupId == 3;
        assertTrue("weapon 3 lies on the ground", dropped);

        h.talkTo(RACK, 4);
        assertEquals("weapon rack", 15, h.state());
        assertEquals("page 1 (weapons 1-5)", 1, h.num("weaponPage"));
        // The rack opens on the held weapon's page with the cursor on it: index 1 is weapon 2.
        assertEquals("the cursor on weapon 2", 1, h.num("weaponCursor"));
        h.press(UP);
        h.press(FIRE);
        assertTrue("尚未拥有该武器: weapon 1", h.shows(1, 30));
        assertEquals(SALE_WEAPON, h.game.player.heldWeapon);
        // Two DOWN presses go from weapon 1 to weapon 3.
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);
        assertTrue("更换武器成功", h.shows(0, 30));
        assertEquals("weapon 3 in hand", 3, h.game.player.heldWeapon);

        short value = h.game.weaponRecords[(3 << 2) + 1];
        // Field 5 of weapon 3's stats caps its value; at the cap the upgrade leaves it unchanged.
        int cap = GameData.weaponStats[3 * GameData.statsPerWeapon + 5];
        h.press(POUND); // the cheat's upgrade
        assertTrue("upgraded", h.game.weaponRecords[(3 << 2) + 1] > value || value == cap);
        assertTrue(h.game.weaponRecords[(3 << 2) + 1] <= cap);
        h.press(SOFT_RIGHT);
        assertEquals(5, h.state());
    }
}
