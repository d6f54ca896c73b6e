/*
 * Turns a fishing session that has reached its resolving state into rewards, feedback and a result
 * record, and it must run on the server thread. resolve checks the session owner, the session
 * state and that the player is still online, then claims a one-shot effects flag on the session
 * before any reward work starts. resolveTerminal checks the selected catch against the registry.
 * On a success it delivers a lore-stamped item, then records discovery and rod XP only after the
 * item is fully delivered. On a failure it may roll a cheaper consolation item and grants small
 * participation XP. Each path that does not throw returns a ResolutionResult built by one of that
 * record's private factories.
 */
package fensaren.fishing;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import fensaren.Reelbound;
import fensaren.items.ReelboundItemProtection;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.progression.RodProgressionService;
import fensaren.registry.ModItems;
import fensaren.storage.StorageService;
import fensaren.ui.GameplayActionBar;

/** Authoritative encounter resolver with stale, duplicate, invalid-selection, delivery-failure, and replay guards. */
public final class FishingEncounterResolutionService {
    /**
     * Compared against a uniform float in [0, 1), so 0.35 grants a consolation on about 35% of
     * lost abyssal encounters. Rarities not listed in consolationChance get 0 and never roll.
     */
    private static final float ABYSSAL_CONSOLATION_CHANCE = 0.35F;
    private static final float MYTHIC_CONSOLATION_CHANCE = 0.60F;
    private static final float LEVIATHAN_CONSOLATION_CHANCE = 0.85F;

    private FishingEncounterResolutionService() { }

    /**
     * Entry point. A null argument or a call off the server thread throws; every other outcome
     * comes back as a ResolutionResult.
     */
    public static ResolutionResult resolve(ServerPlayer player, FishingSession session) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(session, "session");
        requireServerThread(player);
        // Rejects the call unless the session belongs to this player, is in RESOLVING with
        // resolution started, and this exact player object is still in the server's player list.
        if (!session.playerId().equals(player.getUUID()) || session.state() != FishingSessionState.RESOLVING
                || !session.resolutionStarted() || !isOnlineIdentity(player)) {
            Reelbound.LOGGER.warn("Rejected Reelbound terminal resolution for player {} session {}: stale, disconnected, or already applied", player.getUUID(), session.sessionId());
            return ResolutionResult.rejected(session.sessionId());
        }
        // The flag is claimed before any reward work, and nothing below releases it. An invalid
        // selection or a failed delivery therefore cannot be retried through this method for the
        // same session.
        if (!session.markResolutionEffectsApplied()) {
            Reelbound.LOGGER.warn("Rejected duplicate Reelbound terminal resolution for session {}", session.sessionId());
            return ResolutionResult.rejected(session.sessionId());
        }
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        return resolveTerminal(player, session, profile);
    }

    private static ResolutionResult resolveTerminal(ServerPlayer player, FishingSession session, PlayerProfile profile) {
        // A null result covers a missing id or rarity and any registry or item mismatch. No item,
        // discovery or XP is granted in that case.
        CatchDefinition selected = selectedDefinition(session);
        if (selected == null) {
            Reelbound.LOGGER.error("Reelbound session {} reached terminal resolution with a missing or invalid selected catch; no item, discovery, or catch XP was granted", session.sessionId());
            GameplayActionBar.error(player, Component.translatable("message.reelbound-glf253ba.resolution_invalid"));
            return ResolutionResult.invalid(session.sessionId());
        }
        // orElseThrow cannot fail here, because selectedDefinition returned non-null only when
        // chosenRarity was present.
        if (session.terminalOutcomeRecorded() && !session.chosenRarity().orElseThrow().equals(selected.rarity())) {
            Reelbound.LOGGER.error("Reelbound session {} selected rarity changed before resolution", session.sessionId());
            GameplayActionBar.error(player, Component.translatable("message.reelbound-glf253ba.resolution_invalid"));
            return ResolutionResult.invalid(session.sessionId());
        }

        if (sessionWasSuccessful(session)) {
            // selectedBiome must be present at this point. If it is empty, orElseThrow throws
            // NoSuchElementException after the effects flag has already been claimed.
            ItemStack mainPrize = createRegisteredStack(selected, session.selectedBiome().orElseThrow());
            if (mainPrize.isEmpty()) {
                Reelbound.LOGGER.error("Reelbound session {} could not create selected item {}", session.sessionId(), selected.id());
                GameplayActionBar.error(player, Component.translatable("message.reelbound-glf253ba.resolution_invalid"));
                return ResolutionResult.invalid(session.sessionId());
            }
            // Discovery and XP depend on full delivery. A partial or unconfirmed deposit returns a
            // result marked as presented success, with no catch id and zero XP.
            DeliveryResult delivery = deliver(player, profile, mainPrize);
            if (!delivery.fullyDelivered()) {
                Reelbound.LOGGER.error("Reelbound selected catch {} was not fully delivered for session {}; discovery and success XP withheld", selected.id(), session.sessionId());
                GameplayActionBar.error(player, Component.translatable("message.reelbound-glf253ba.delivery_unconfirmed"));
                return ResolutionResult.deliveryUnconfirmed(session.sessionId(), delivery);
            }
            FishingTrace.server("REWARD_DELIVERED id={} catch={} inventory={} storage={} overflow={}", session.sessionId(), selected.id(), delivery.inventory(), delivery.storage(), delivery.overflow());
            // Discovery is recorded only after the item has been delivered in full.
            profile.addObtainedCatchId(selected.id().toString());
            // Looks up the reward enum constant that has the same name as the rarity. valueOf
            // throws IllegalArgumentException if no constant matches.
            RodProgressionService.RodXpAward xp = RodProgressionService.awardRodXp(
                    player,
                    RodProgressionService.FishingReward.valueOf(selected.rarity().name()).xp(),
                    "fishing success " + session.sessionId()
            );
            Component prize = Component.translatable(selected.translationKey())
                    .withStyle(Style.EMPTY.withColor(rarityColor(selected.rarity())).withBold(true).withItalic(false));
            // Shows the requested XP amount, which is the figure also returned in the result.
            Component xpLabel = Component.literal(Long.toString(xp.amountRequested()))
                    .withStyle(Style.EMPTY.withColor(0xFF70D58A).withBold(true).withItalic(false));
            // Any count placed in the inventory shows "Inventory". Otherwise the label is
            // "Storage", even when the single item went to overflow.
            String destinationName = delivery.inventory() > 0 ? "Inventory" : "Storage";
            Component destination = Component.literal(destinationName)
                    .withStyle(Style.EMPTY.withColor(0xFF80CBE0).withBold(true).withItalic(false));
            Component message = Component.translatable("message.reelbound-glf253ba.success", prize, xpLabel, destination);
            GameplayActionBar.success(player, message, 100);
            return ResolutionResult.success(session.sessionId(), selected.id(), delivery, xp.amountRequested());
        }

        // Failure branch. A consolation is optional, and participation XP is awarded whether or
        // not a consolation is delivered.
        Optional<Consolation> consolation = chooseConsolation(session, selected, player.level().getRandom());
        DeliveryResult delivery = DeliveryResult.empty();
        // Set only after a consolation is fully delivered, so the message and the returned catch
        // id mention a consolation only in that case.
        IdentifierAndName consolationState = null;
        if (consolation.isPresent()) {
            CatchDefinition definition = consolation.get().definition();
            ItemStack stack = createRegisteredStack(definition, session.selectedBiome().orElseThrow());
            // An empty stack skips delivery, which leaves delivery at its empty value with
            // requested 0.
            if (!stack.isEmpty()) {
                delivery = deliver(player, profile, stack);
                if (delivery.fullyDelivered()) {
                    FishingTrace.server("CONSOLATION_DELIVERED id={} catch={}", session.sessionId(), definition.id());
                    profile.addObtainedCatchId(definition.id().toString());
                    consolationState = new IdentifierAndName(definition.id(), definition.translationKey(), definition.rarity());
                } else {
                    Reelbound.LOGGER.error("Reelbound consolation {} was not fully delivered for session {}; discovery withheld", definition.id(), session.sessionId());
                    GameplayActionBar.error(player, Component.translatable("message.reelbound-glf253ba.delivery_unconfirmed"));
                }
            } else {
                Reelbound.LOGGER.error("No valid registered item for Reelbound consolation {} in session {}", definition.id(), session.sessionId());
            }
        }
        // Two XP for meaningful participation, otherwise zero. The award call is still made with
        // 0, and its return value is not used.
        long failureXp = session.meaningfulParticipation() ? 2L : 0L;
        RodProgressionService.awardRodXp(player, failureXp, "fishing defeat " + session.sessionId());
        if (consolationState != null) {
            Component failure = Component.literal("Encounter lost \u00b7 recovered ")
                    .append(Component.translatable(consolationState.translationKey())
                            .withStyle(Style.EMPTY.withColor(rarityColor(consolationState.rarity())).withBold(true).withItalic(false)))
                    .append(Component.literal(" \u00b7 +" + failureXp + " XP"));
            GameplayActionBar.error(player, failure);
        } else {
            GameplayActionBar.error(player, Component.literal("Encounter lost \u00b7 +" + failureXp + " XP"));
        }
        return ResolutionResult.failure(session.sessionId(), consolationState == null ? null : consolationState.id(), delivery, failureXp);
    }

    private static boolean sessionWasSuccessful(FishingSession session) {
        return session.terminalOutcomeWasSuccess();
    }

    /**
     * Both id and rarity must be present. The first registry entry with a matching id must also
     * carry the same rarity, use the reelbound-glf253ba namespace, and have its path registered in
     * ModItems.catchItems; otherwise the result is null.
     */
    private static CatchDefinition selectedDefinition(FishingSession session) {
        Identifier id = session.chosenCatchId().orElse(null);
        CatchRarity rarity = session.chosenRarity().orElse(null);
        if (id == null || rarity == null) {
            return null;
        }
        CatchDefinition definition = CatchRegistry.all().stream()
                .filter(candidate -> candidate.id().equals(id))
                .findFirst().orElse(null);
        return definition == null || definition.rarity() != rarity || !definition.itemReference().getNamespace().equals("reelbound-glf253ba")
                || !ModItems.catchItems().containsKey(definition.itemReference().getPath()) ? null : definition;
    }

    /**
     * Builds a one-item stack, marks it caught for the biome, and sets two lore lines, rarity and
     * biome, which replace any lore already on the stack. The stack is returned only if
     * ReelboundItemProtection recognises it as a protected catch. A missing registered item
     * surfaces as IllegalArgumentException, which is logged and turned into EMPTY.
     */
    private static ItemStack createRegisteredStack(CatchDefinition definition, Identifier caughtBiome) {
        try {
            ItemStack stack = new ItemStack(ModItems.catchItem(definition.itemReference().getPath()), 1);
            BiomeCatchEconomy.markCaught(stack, definition, caughtBiome);
            Style key = Style.EMPTY.withColor(0xFFFFFF).withBold(true).withItalic(false);
            Component rarity = Component.translatable("screen.reelbound-glf253ba.rarity." + definition.rarity().path())
                    .withStyle(Style.EMPTY.withColor(rarityColor(definition.rarity())).withBold(true).withItalic(false));
            Component biome = Component.literal(prettyBiome(caughtBiome.getPath()))
                    .withStyle(Style.EMPTY.withColor(biomeColor(caughtBiome.getPath())).withBold(true).withItalic(false));
            ItemLore lore = ItemLore.EMPTY
                    .withLineAdded(Component.translatable("item.reelbound-glf253ba.lore_rarity", rarity).withStyle(key))
                    .withLineAdded(Component.translatable("item.reelbound-glf253ba.lore_biome", biome).withStyle(key));
            stack.set(DataComponents.LORE, lore);
            return ReelboundItemProtection.isProtectedCatch(stack) ? stack : ItemStack.EMPTY;
        } catch (IllegalArgumentException exception) {
            Reelbound.LOGGER.error("Reelbound catch definition {} points at a missing registered item", definition.id(), exception);
            return ItemStack.EMPTY;
        }
    }

    /**
     * Title-cases underscore-separated words, so "frozen_river" becomes "Frozen River". Empty
     * segments are skipped, so "a__b" becomes "A B". Characters after the first letter of each
     * word are left as they are.
     */
    private static String prettyBiome(String path) {
        StringBuilder builder = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                if (!builder.isEmpty()) {
                    builder.append(' ');
                }
                builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * The switch covers every constant and has no default. Values are RGB without an alpha byte.
     */
    private static int rarityColor(CatchRarity rarity) {
        return switch (rarity) {
            case SEAFOAM -> 0xB2C9AA;
            case CORAL -> 0xDA9A83;
            case PEARL -> 0xE1D1AA;
            case ABYSSAL -> 0xA796C8;
            case MYTHIC -> 0xC79AA6;
            case LEVIATHAN -> 0xD1A34F;
        };
    }

    /**
     * Checks run in order and the first match wins. For example, "frozen_ocean" gets the icy
     * colour because "frozen" is tested before "ocean". Paths that match nothing get the final
     * teal colour.
     */
    private static int biomeColor(String path) {
        String value = path.toLowerCase(Locale.ROOT);
        if (value.contains("frozen") || value.contains("snow") || value.contains("ice")) return 0x9AD8F3;
        if (value.contains("ocean") || value.contains("river") || value.contains("beach")) return 0x65D4C0;
        if (value.contains("desert") || value.contains("badlands")) return 0xE8BC6C;
        if (value.contains("nether") || value.contains("crimson") || value.contains("warped")) return 0xED785F;
        if (value.contains("end")) return 0xC6A0E8;
        if (value.contains("forest") || value.contains("mangrove") || value.contains("swamp") || value.contains("jungle") || value.contains("taiga") || value.contains("grove")) return 0x9BCB83;
        return 0x8BC9B7;
    }

    /**
     * Rarities with zero chance return empty before any random draw. Otherwise a draw of 0.5
     * against the 0.35 abyssal chance gives no consolation, while a draw of 0.2 goes on to
     * candidate selection.
     */
    private static Optional<Consolation> chooseConsolation(FishingSession session, CatchDefinition lost, RandomSource random) {
        float chance = consolationChance(lost.rarity());
        if (chance <= 0.0F || random.nextFloat() >= chance) {
            return Optional.empty();
        }
        // A consolation must sit at least two rarity tiers below the lost catch.
        int allowedOrdinal = lost.rarity().ordinal() - 2;
        Identifier biome = session.selectedBiome().orElse(null);
        // Prefers candidates that are eligible in the session biome, and falls back to any biome
        // only when that local list is empty.
        List<CatchDefinition> local = consolationCandidates(session, lost, allowedOrdinal, true);
        List<CatchDefinition> candidates = local.isEmpty() ? consolationCandidates(session, lost, allowedOrdinal, false) : local;
        if (candidates.isEmpty()) {
            Reelbound.LOGGER.warn("No eligible cheaper two-tier Reelbound consolation exists for lost {} in session {}; no consolation granted", lost.id(), session.sessionId());
            return Optional.empty();
        }
        return Optional.of(new Consolation(weighted(candidates, biome, random)));
    }

    /**
     * Keeps fish and treasure entries other than the lost catch that are within the ordinal bound,
     * have positive weight and sell for strictly less than the lost catch. Sell values are taken
     * in the session biome, or at each catch's own best location when there is no biome. With
     * localOnly and no biome, nothing passes.
     */
    private static List<CatchDefinition> consolationCandidates(FishingSession session, CatchDefinition lost, int allowedOrdinal, boolean localOnly) {
        Identifier biome = session.selectedBiome().orElse(null);
        return CatchRegistry.all().stream()
                .filter(candidate -> !candidate.id().equals(lost.id()))
                .filter(candidate -> candidate.category() == CatchCategory.FISH || candidate.category() == CatchCategory.TREASURE)
                .filter(candidate -> candidate.rarity().ordinal() <= allowedOrdinal)
                .filter(candidate -> candidate.selectionWeight() > 0)
                .filter(candidate -> BiomeCatchEconomy.sellValue(candidate, biome == null ? BiomeCatchEconomy.bestLocation(candidate) : biome)
                        < BiomeCatchEconomy.sellValue(lost, biome == null ? BiomeCatchEconomy.bestLocation(lost) : biome))
                .filter(candidate -> !localOnly || biome != null && candidate.isEligible(biome, CatchRegistry.groupsFor(biome)))
                .toList();
    }

    /**
     * Both passes must compute the same weight for each candidate. Biome-eligible candidates use
     * the biome weight, and the others use their base selection weight. For example, weights 3 and
     * 1 give a total of 4: rolls 0 to 2 pick the first candidate and roll 3 picks the second. An
     * overflowing sum throws ArithmeticException, and so does a total of zero, through floorMod.
     */
    private static CatchDefinition weighted(List<CatchDefinition> candidates, Identifier biome, RandomSource random) {
        long total = 0L;
        for (CatchDefinition candidate : candidates) {
            long weight = biome == null || !BiomeCatchEconomy.eligible(candidate, biome) ? candidate.selectionWeight() : BiomeCatchEconomy.weight(candidate, biome);
            total = Math.addExact(total, weight);
        }
        long roll = Math.floorMod(random.nextLong(), total);
        for (CatchDefinition candidate : candidates) {
            long weight = biome == null || !BiomeCatchEconomy.eligible(candidate, biome) ? candidate.selectionWeight() : BiomeCatchEconomy.weight(candidate, biome);
            roll -= weight;
            if (roll < 0) {
                return candidate;
            }
        }
        // Reached only if the weights were negative or differed between the two passes.
        throw new IllegalStateException("Reelbound consolation weights did not cover their range");
    }

    private static float consolationChance(CatchRarity rarity) {
        return switch (rarity) {
            case ABYSSAL -> ABYSSAL_CONSOLATION_CHANCE;
            case MYTHIC -> MYTHIC_CONSOLATION_CHANCE;
            case LEVIATHAN -> LEVIATHAN_CONSOLATION_CHANCE;
            default -> 0.0F;
        };
    }

    /**
     * Combines StorageService's per-destination counts with the requested count, which is read
     * from the reward stack after the deposit.
     */
    private static DeliveryResult deliver(ServerPlayer player, PlayerProfile profile, ItemStack reward) {
        StorageService.DeliveryResult delivery = StorageService.deposit(player, profile, reward);
        return new DeliveryResult(reward.getCount(), delivery.inventory(), delivery.storage(), delivery.overflow());
    }

    /**
     * Uses reference equality, so a stale ServerPlayer object left over from an earlier login
     * fails the check even when the UUID matches.
     */
    private static boolean isOnlineIdentity(ServerPlayer player) {
        return player.level().getServer().getPlayerList().getPlayers().stream().anyMatch(candidate -> candidate == player && candidate.getUUID().equals(player.getUUID()));
    }

    /**
     * Throws instead of returning a rejected result, so callers off the server thread see an
     * exception.
     */
    private static void requireServerThread(ServerPlayer player) {
        if (player.level().getServer() == null || !player.level().getServer().isSameThread()) {
            throw new IllegalStateException("Reelbound encounter resolution must run on the server thread");
        }
    }

    private record Consolation(CatchDefinition definition) { }

    /**
     * Holds the delivered consolation's id, name key and rarity for the failure message and the
     * returned catch id.
     */
    private record IdentifierAndName(Identifier id, String translationKey, CatchRarity rarity) { }

    /**
     * Item counts per destination for one deposit. The parts are inventory, storage and overflow.
     */
    public record DeliveryResult(int requested, int inventory, int storage, int overflow) {
        /**
         * True only when something was requested, no part is negative, and the parts sum exactly
         * to the request. For example, requested 1 with overflow 1 counts as delivered. The long
         * cast keeps the sum from overflowing int, and empty() with requested 0 is never fully
         * delivered.
         */
        public boolean fullyDelivered() {
            return requested > 0 && inventory >= 0 && storage >= 0 && overflow >= 0
                    && (long) inventory + storage + overflow == requested;
        }

        private static DeliveryResult empty() { return new DeliveryResult(0, 0, 0, 0); }
    }

    /**
     * accepted is false only for rejected calls. invalidSelection marks registry or item
     * mismatches. deliveredCatchId is non-null only for a delivered main catch or a delivered
     * consolation.
     */
    public record ResolutionResult(UUID sessionId, boolean accepted, boolean presentedSuccess, boolean invalidSelection,
                                   Identifier deliveredCatchId, DeliveryResult delivery, long rodXp) {
        private static ResolutionResult success(UUID id, Identifier catchId, DeliveryResult delivery, long xp) {
            return new ResolutionResult(id, true, true, false, catchId, delivery, xp);
        }
        private static ResolutionResult failure(UUID id, Identifier catchId, DeliveryResult delivery, long xp) {
            return new ResolutionResult(id, true, false, false, catchId, delivery, xp);
        }
        private static ResolutionResult invalid(UUID id) {
            return new ResolutionResult(id, true, false, true, null, DeliveryResult.empty(), 0L);
        }
        private static ResolutionResult deliveryUnconfirmed(UUID id, DeliveryResult delivery) {
            return new ResolutionResult(id, true, true, false, null, delivery, 0L);
        }
        private static ResolutionResult rejected(UUID id) {
            return new ResolutionResult(id, false, false, false, null, DeliveryResult.empty(), 0L);
        }
    }
}
