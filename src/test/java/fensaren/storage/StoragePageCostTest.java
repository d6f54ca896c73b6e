/*
 * Checks storage page prices: purchase n costs 40 + 35 × (n − 1), so the third costs 110. Capacity
 * 72 is priced as the second purchase, 75, and a capacity past the cap gives 0.
 */
package fensaren.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import fensaren.playerdata.PlayerProfile;

class StoragePageCostTest {
    @Test
    void eachPagePurchaseCosts35MoreThanTheLastUntilTheCap() {
        assertEquals(40, StorageService.expansionCostForPurchase(1));
        assertEquals(110, StorageService.expansionCostForPurchase(3));
        assertThrows(IllegalArgumentException.class, () -> StorageService.expansionCostForPurchase(0));
        PlayerProfile profile = PlayerProfile.createDefault();
        assertEquals(40, StorageService.nextExpansionCost(profile));
        profile.setStorageCapacity(72);
        assertEquals(75, StorageService.nextExpansionCost(profile));
        profile.setStorageCapacity(1_000_000);
        assertEquals(0, StorageService.nextExpansionCost(profile));
    }
}
