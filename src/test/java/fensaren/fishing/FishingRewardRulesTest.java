/*
 * Runs catch selection and reward payout against a started game, with a player standing in a
 * chosen biome. Each test calls start first, which keeps the Launcher in a field that stopGame
 * shuts down after the test. resolving builds a session and drives it through selection, reveal,
 * combat, outcome, catch reveal on success, and resolution, so that
 * FishingEncounterResolutionService.resolve accepts it. riverCatch supplies the catch.
 */
package fensaren.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;

/** The rules of catch selection and reward that need a world and a player. */
class FishingRewardRulesTest {
    private static final Identifier RIVER = Identifier.parse("minecraft:river");
    private static final Identifier WARM_OCEAN = Identifier.parse("minecraft:warm_ocean");

    @TempDir
    Path worldDir;
    /**
     * This field is set only by start, so a test that never calls start would make stopGame throw
     * NullPointerException.
     */
    private Launcher game;

    @AfterEach
    void stopGame() {
        game.stop();
    }

    private ServerPlayer start(String biome) {
        game = Launcher.start(worldDir, biome);
        return game.player();
    }

    /** A session of the player that has reached resolution with the given catch and outcome. */
    private static FishingSession resolving(ServerPlayer player, CatchDefinition caught, boolean success) {
        // The session's biome is always RIVER, whatever biome start was given.
        FishingSession session = new FishingSession(player.getUUID(), UUID.randomUUID(), 0L, 0L,
                player.level().dimension(), new BlockPos(0, 0, 0), Vec3.ZERO, RIVER, "test", null);
        session.recordSelection(RIVER, caught.rarity(), caught.id());
        session.beginReveal(1L, 61L, 0L);
        // Using the band minimum keeps the difficulty score inside the catch rarity's band for
        // every rarity.
        session.beginCombat(UUID.randomUUID(), 3, 100L, 50, CombatDifficultyService.band(caught.rarity()).minimum(),
                0, FishingCombatPattern.BURST, 0, 1, null, 0, 100L, 20, 10, 50, 50, 0, 0);
        session.recordOutcome(success ? FishingSessionState.SUCCESS : FishingSessionState.FAILURE);
        // A success must pass through the catch reveal before beginResolution accepts it; a
        // failure goes straight to resolution.
        if (success) {
            session.beginCatchReveal(100L);
        }
        session.beginResolution();
        return session;
    }

    private static CatchDefinition riverCatch(CatchRarity rarity) {
        // Takes the first eligible river catch; a rarity with no river candidates would throw
        // IndexOutOfBoundsException.
        return CatchRegistry.eligibleCandidates(RIVER, rarity).get(0);
    }

    @Test
    void catchesComeFromTheBiomeAtTheBobber() {
        ServerPlayer player = start("minecraft:river");
        for (Identifier biome : List.of(RIVER, WARM_OCEAN)) {
            for (int roll = 0; roll < 200; roll++) {
                CatchSelectionService.SelectionResult result = CatchSelectionService.select(player.level(), biome, 50);
                assertTrue(result.selected());
                assertTrue(CatchRegistry.eligibleCandidates(biome, result.rarity()).contains(result.definition()));
                // Tropical fish live in warm oceans only, salmon in rivers only.
                String path = result.definition().id().getPath();
                // biome == RIVER compares references, which works because the loop hands back the
                // same constant objects. A river catch must not be tropical fish, and a warm-ocean
                // catch must not be salmon.
                assertFalse(path.equals(biome == RIVER ? "reelbound_tropical_fish" : "reelbound_salmon"), path);
            }
        }
        // A biome with no catches gives a result that is not selected.
        assertFalse(CatchSelectionService.select(player.level(), Identifier.parse("minecraft:the_void"), 0).selected());
        // Deep-sea fish live in deep oceans only, not in a shallow cold one.
        assertFalse(CatchRegistry.eligibleCandidates(Identifier.parse("minecraft:cold_ocean"), CatchRarity.PEARL).stream()
                .anyMatch(definition -> definition.id().getPath().equals("deep_sea_anglerfish")));
    }

    @Test
    void aCastIntoABiomeWithoutCatchesIsCancelled() {
        start("minecraft:the_void");
        // Equips the rod, uses the off hand and lets two ticks pass; the cast must then leave no
        // active session and no screen on the client.
        game.run("/rb menu equip");
        game.run("use offhand");
        game.tick(2);
        assertFalse(FishingSessionService.isActive(game.player()));
        assertNull(game.client().screen);
    }

    @Test
    void theCatchGoesToTheInventoryElseStorageElseOverflow() {
        ServerPlayer player = start("minecraft:river");
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        CatchDefinition cod = riverCatch(CatchRarity.SEAFOAM);

        // With room in the inventory the catch lands there and is recorded among the obtained
        // catch ids.
        var delivered = FishingEncounterResolutionService.resolve(player, resolving(player, cod, true)).delivery();
        assertEquals(1, delivered.inventory());
        assertTrue(profile.getObtainedCatchIds().contains(cod.id().toString()));

        // Filling all 36 main inventory slots with full stacks of sticks leaves no room, so the
        // next catch goes to storage.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STICK, 64));
        }
        delivered = FishingEncounterResolutionService.resolve(player, resolving(player, cod, true)).delivery();
        assertEquals(1, delivered.storage());
        assertEquals(1, profile.getStorageContents().size());

        // Storage filled to its capacity with full stacks sends the next catch to overflow.
        List<ItemStack> full = new ArrayList<>();
        for (int slot = 0; slot < profile.getStorageCapacity(); slot++) {
            full.add(new ItemStack(Items.STICK, 64));
        }
        profile.setStorageContents(full);
        delivered = FishingEncounterResolutionService.resolve(player, resolving(player, cod, true)).delivery();
        assertEquals(1, delivered.overflow());
        assertEquals(1, profile.getOverflowContents().size());
        // A resolved session pays once.
        FishingSession session = resolving(player, cod, true);
        FishingEncounterResolutionService.resolve(player, session);
        // The second resolve of the same session is refused.
        assertFalse(FishingEncounterResolutionService.resolve(player, session).accepted());
    }

    @Test
    void onlyHighRaritiesRollAConsolationTwoTiersLower() {
        ServerPlayer player = start("minecraft:river");
        for (CatchRarity rarity : CatchRarity.values()) {
            int consolations = 0;
            // Forty lost resolutions are run per rarity, and a non-null delivered id means a
            // consolation was given.
            for (int loss = 0; loss < 40; loss++) {
                Identifier consolation = FishingEncounterResolutionService.resolve(player,
                        resolving(player, riverCatch(rarity), false)).deliveredCatchId();
                if (consolation != null) {
                    consolations++;
                    CatchDefinition given = CatchRegistry.all().stream()
                            .filter(definition -> definition.id().equals(consolation)).findFirst().orElseThrow();
                    // A consolation is at least two tiers below the lost catch; for example, a
                    // loss at ordinal 5 gives at most ordinal 3.
                    assertTrue(given.rarity().ordinal() <= rarity.ordinal() - 2, given.id().toString());
                }
            }
            // ABYSSAL and every rarity after it must give at least one consolation in 40 losses,
            // and every rarity before it must give none.
            boolean rolls = rarity.ordinal() >= CatchRarity.ABYSSAL.ordinal();
            assertEquals(rolls, consolations > 0, rarity + " gave " + consolations);
        }
    }
}
