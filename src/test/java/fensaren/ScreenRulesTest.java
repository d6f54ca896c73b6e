/*
 * Sends the screens' request payloads straight from the client, with chosen session and request
 * ids. It checks the server's rules through the printed screen text and the profile. Storage moves
 * respect capacity and free inventory room. Shop purchases are checked and delivered to the
 * inventory and then storage, or not at all. A request whose id is not above the last handled one
 * is refused. The collection detail, read from the open screen's fields, is checked against the
 * rarity odds and the per-biome values.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import fensaren.networking.CollectionDetailPayload;
import fensaren.networking.CollectionOpenPayload;
import fensaren.networking.DashboardRequestPayload;
import fensaren.networking.ShopRequestPayload;
import fensaren.networking.StorageRequestPayload;

/** The rules the storage, shop, dashboard and collection services apply to the screens' requests. */
class ScreenRulesTest extends ScreenGameTest {
    private static final String STALE_STORAGE = "\"Storage changed; showing the latest contents.\"";

    @Test
    void storageTransfersKeepToCapacityAndRoomAndRefuseStaleRequests() {
        // 36 stacks fill the default capacity; the last is a part stack of sticks.
        List<ItemStack> stored = stacks(Items.DIRT, 64, 35);
        stored.add(new ItemStack(Items.STICK, 10));
        profile().setStorageContents(stored);
        game.run("give minecraft:stick 60");
        game.run("give minecraft:sand 5");
        act("key K");
        // All to storage: sticks top up the stored stack (capacity counts stacks), the sand has no room.
        assertTrue(act("click 200 190", "click 120 190").contains("\"Items moved.\""));
        // The 10 stored sticks take 54 more to reach 64, leaving 60 - 54 = 6 in slot 0. The 5 sand
        // in slot 1 stay, since a 37th stack would exceed the 36-stack capacity.
        assertEquals(64, profile().getStorageContents().get(35).getCount());
        assertEquals(6, slot(0).getCount());
        assertEquals(5, slot(1).getCount());
        // Moving again finds no part stack with room, so it reports full and slot 0 keeps its 6.
        assertTrue(act("click 120 190").contains("\"Storage is full.\""));
        assertEquals(6, slot(0).getCount());
        // A full inventory takes nothing back.
        for (int i = 0; i < 36; i++) {
            game.player().getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        }
        // With every main slot holding a full dirt stack, no stored stack fits back and storage
        // keeps its 36.
        assertTrue(act("click 50 190").contains("\"Not enough room in your inventory.\""));
        assertEquals(36, profile().getStorageContents().size());

        // Requests must carry rising ids, and a selection must match its slot exactly.
        game.player().getInventory().setItem(0, new ItemStack(Items.STICK, 10));
        profile().setStorageContents(List.of());
        UUID id = session();
        // Id 50 sets the last handled id; the same id again and then 49 both get the stale reply.
        send(new StorageRequestPayload(id, 50, 0, 0, List.of()));
        assertTrue(send(new StorageRequestPayload(id, 50, 2, 0, List.of())).contains(STALE_STORAGE));
        assertTrue(send(new StorageRequestPayload(id, 49, 2, 0, List.of())).contains(STALE_STORAGE));
        // This selection names 5 sticks while 10 are held, so it fails the exact match and storage
        // stays empty. The one naming all 10, with id 52, moves them.
        var half = new StorageRequestPayload.Selection(3, 0, 5, new ItemStack(Items.STICK, 5));
        assertTrue(send(new StorageRequestPayload(id, 51, 2, 0, List.of(half))).contains(STALE_STORAGE));
        assertTrue(profile().getStorageContents().isEmpty());
        var whole = new StorageRequestPayload.Selection(3, 0, 10, new ItemStack(Items.STICK, 10));
        assertTrue(send(new StorageRequestPayload(id, 52, 2, 0, List.of(whole))).contains("\"Items moved.\""));
        assertEquals(Items.STICK, profile().getStorageContents().get(0).getItem());
    }

    @Test
    void shopChecksEachPurchaseAndDeliversAllOrNothing() {
        profile().setPearls(1000);
        act("key B");
        UUID id = session();
        String invalid = "\"That purchase is not valid.\"";
        // An unknown goods id, 9 water buckets and 0 sticks are each refused, and the Pearls stay
        // at 1000.
        assertTrue(send(new ShopRequestPayload(id, 10, "no_such_goods", 1, true, false, false)).contains(invalid));
        assertTrue(send(new ShopRequestPayload(id, 11, "water_bucket", 9, true, false, false)).contains(invalid));
        assertTrue(send(new ShopRequestPayload(id, 12, "stick", 0, true, false, false)).contains(invalid));
        assertEquals(1000, profile().getPearls());

        // Water buckets do not stack: 8 need 8 free slots. Three in the inventory and none in storage are too few.
        for (int i = 0; i < 33; i++) {
            game.player().getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        }
        profile().setStorageContents(stacks(Items.DIRT, 64, 36));
        assertTrue(send(new ShopRequestPayload(id, 13, "water_bucket", 8, true, false, false)).contains("\"Not enough room in your inventory.\""));
        // Slots 33 and 35 still empty, with the Pearls unchanged, show that nothing was delivered
        // in part.
        assertTrue(slot(33).isEmpty() && slot(35).isEmpty());
        assertEquals(1000, profile().getPearls());
        // With five storage slots free, the rest goes to storage.
        profile().setStorageContents(stacks(Items.DIRT, 64, 31));
        // Three buckets land in inventory slots 33 to 35, and five take storage from 31 stacks to
        // its 36-stack limit.
        assertTrue(send(new ShopRequestPayload(id, 14, "water_bucket", 8, true, false, false)).contains("\"Purchase complete.\""));
        assertEquals(Items.WATER_BUCKET, slot(35).getItem());
        assertEquals(36, profile().getStorageContents().size());
        assertEquals(Items.WATER_BUCKET, profile().getStorageContents().get(35).getItem());
        // Eight buckets at 28 Pearls each cost 224, leaving 776.
        assertEquals(1000 - 8 * 28, profile().getPearls());
        // A repeated or older id buys nothing.
        assertTrue(send(new ShopRequestPayload(id, 14, "stick", 1, true, false, false)).contains("\"The shop changed; showing the latest state.\""));
        assertTrue(send(new ShopRequestPayload(id, 2, "stick", 1, true, false, false)).contains("\"The shop changed; showing the latest state.\""));
        assertEquals(1000 - 8 * 28, profile().getPearls());
    }

    @Test
    void dashboardActsOnlyOnRisingRequestIds() {
        act("key M");
        UUID id = session();
        // REFRESH with id 50 sets the last handled id, so EQUIP with 50 and then 49 is ignored;
        // only 51 equips.
        send(new DashboardRequestPayload(id, 50, DashboardRequestPayload.REFRESH, 0));
        send(new DashboardRequestPayload(id, 50, DashboardRequestPayload.EQUIP, 0));
        send(new DashboardRequestPayload(id, 49, DashboardRequestPayload.EQUIP, 0));
        assertTrue(game.player().getOffhandItem().isEmpty());
        assertFalse(profile().isRodEquipped());
        send(new DashboardRequestPayload(id, 51, DashboardRequestPayload.EQUIP, 0));
        assertTrue(profile().isRodEquipped());
    }

    @Test
    void collectionDetailGivesTheOddsAndValuesOfEachBiome() {
        // Searches for perch, opens a card's detail scrolled down to the biome selector, then
        // reads the selected entry from the screen's private fields.
        act("key N", "click 100 55", "type perch", "click 100 150", "scroll 200 150 -1", "scroll 200 150 -1",
                "scroll 200 150 -1", "click 200 175");
        CollectionOpenPayload.Entry entry = selectedEntry();
        List<Long> values = new ArrayList<>();
        // Each pass expects the detail for biome i, then the down line moves the selection to the
        // next biome.
        for (int i = 0; i < entry.comparisonBiomes().size(); i++) {
            CollectionDetailPayload detail = detail();
            assertEquals(i, detail.biomeIndex());
            assertTrue(detail.available());
            // A Seafoam catch at Chance level 0: 72% for the rarity, then its share within it.
            assertEquals(0.72, detail.rarityProbability(), 1e-9);
            // The overall odds are the product of the two, so a 0.72 rarity chance with a 0.5
            // share within it would give 0.36.
            assertEquals(detail.rarityProbability() * detail.conditionalProbability(), detail.overallProbability(), 1e-9);
            values.add(detail.selectedBiomeValue());
            if (detail.selectedBiomeValue() == detail.maximumBiomeValue()) {
                assertEquals(detail.bestLocation(), entry.comparisonBiomes().get(i));
            }
            act("down");
        }
        // The detail now shown must report a minimum and maximum equal to the extremes of the
        // values collected over all biomes.
        CollectionDetailPayload first = detail();
        assertEquals(first.minimumBiomeValue(), (long) Collections.min(values));
        assertEquals(first.maximumBiomeValue(), (long) Collections.max(values));

        // Chance lowers the odds of the commonest rarity; Appraisal raises every value.
        profile().setRodLevel(10);
        profile().setChanceLevel(10);
        profile().setAppraisalLevel(10);
        // No request is sent after the profile changes, so the open screen must get the new odds
        // and values within these five ticks.
        game.tick(5);
        assertTrue(detail().rarityProbability() < 0.72);
        assertTrue(detail().maximumBiomeValue() > first.maximumBiomeValue());
        assertTrue(detail().selectedBiomeValue() > first.selectedBiomeValue());
    }

    /**
     * Reads the screen's detail field through field, which turns a missing field into an
     * AssertionError.
     */
    private CollectionDetailPayload detail() {
        return (CollectionDetailPayload) field(screen(), "detail");
    }

    @SuppressWarnings("unchecked")
    private CollectionOpenPayload.Entry selectedEntry() {
        int index = (int) field(screen(), "selectedIndex");
        return ((List<CollectionOpenPayload.Entry>) field(screen(), "entries")).stream()
                .filter(entry -> entry.index() == index).findFirst().orElseThrow();
    }

    /**
     * Returns a mutable ArrayList, so the storage test can add a part stack after the 35 full
     * ones.
     */
    private static List<ItemStack> stacks(Item item, int count, int stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < stacks; i++) {
            list.add(new ItemStack(item, count));
        }
        return list;
    }
}
