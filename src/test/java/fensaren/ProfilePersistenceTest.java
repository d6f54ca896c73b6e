/*
 * Fills a profile with rod progress, bought upgrades, an obtained catch, a larger storage, storage
 * contents and overflow. It then quits, starts a new game on the same world folder and checks that
 * every value came back. It also compares the text of the upgrades menu and of the inventory
 * report before and after. Anything the player sees must match as well.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import fensaren.items.ReelboundRodLifecycle;
import fensaren.playerdata.PlayerProfile;
import fensaren.progression.RodProgressionService;

/** The player's profile survives quitting and starting again on the same world folder. */
class ProfilePersistenceTest extends GameTest {
    @Test
    void profileIsBackUnchangedAfterQuitAndRestart() {
        ItemStack cod = new ItemStack(BuiltInRegistries.ITEM.getValue(
                Identifier.parse("reelbound-glf253ba:reelbound_cod")), 3);
        // Components (here the owner in CUSTOM_DATA) are kept too.
        ItemStack otherRod = ReelboundRodLifecycle.createOwnedRod(UUID.randomUUID());
        game.run("/rb menu equip");
        PlayerProfile before = profile();
        // 25 + 45 + 75 + 115 = 260 XP reaches level 5; 7 are left over.
        RodProgressionService.awardRodXp(game.player(), 267, "test");
        before.setPearls(500);
        // Each bought upgrade spends Pearls; the check after the restart expects 50 for Chance and
        // 25 for Appraisal out of the 500 set above.
        game.run("/rb menu upgrade chance");
        game.run("/rb menu upgrade appraisal");
        before.addObtainedCatchId("reelbound-glf253ba:reelbound_cod");
        before.setStorageCapacity(72);
        before.applyStorageAndOverflow(List.of(cod, new ItemStack(Items.STRING, 64)), List.of(otherRod));
        String upgrades = game.run("/rb menu upgrades");
        String inventory = game.run("inv");

        // The new game reuses worldDir, so the profile can only come back from what the first game
        // left there. The single tick runs the new game once before profile() is read.
        game.run("quit");
        game = Launcher.start(worldDir, "minecraft:river");
        game.tick(1);

        PlayerProfile after = profile();
        assertEquals(5, after.getRodLevel());
        assertEquals(7, after.getRodXp());
        assertEquals(500 - 50 - 25, after.getPearls());
        // Chance 1, Expertise 0 and Appraisal 1 match the two upgrades bought from the menu.
        assertEquals(List.of(1, 0, 1), List.of(after.getChanceLevel(), after.getExpertiseLevel(), after.getAppraisalLevel()));
        assertTrue(after.isRodEquipped());
        assertEquals(Set.of("reelbound-glf253ba:reelbound_cod"), after.getObtainedCatchIds());
        assertEquals(72, after.getStorageCapacity());
        List<ItemStack> storage = after.getStorageContents();
        assertEquals(2, storage.size());
        // isSameItemSameComponents compares item and components but not count, so each count is
        // checked on its own.
        assertTrue(ItemStack.isSameItemSameComponents(cod, storage.get(0)) && storage.get(0).getCount() == 3);
        assertTrue(storage.get(1).is(Items.STRING) && storage.get(1).getCount() == 64);
        assertTrue(ItemStack.isSameItemSameComponents(otherRod, after.getOverflowContents().get(0)));
        assertEquals(upgrades, game.run("/rb menu upgrades"));
        assertEquals(inventory, game.run("inv"));
    }
}
