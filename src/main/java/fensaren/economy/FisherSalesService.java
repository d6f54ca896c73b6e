/*
 * Runs a per-server shop where players sell sellable catches for pearls, either to a summoned
 * fisher entity or through a screen with no entity. Summoning reuses a leased fisher nearby or
 * places one on solid ground beside water, and each lease records when it was last used. Opening a
 * screen stores one pending sale per player with a random session id and sends a snapshot of
 * catches, grouped across the 36 main slots and profile storage. A request must echo the fisher
 * and session ids; it is reviewed first, then confirmed, with removals applied to copied slots
 * before they are committed. A sweep at the end of each server tick closes sales whose player or
 * fisher has become invalid and discards fishers left idle.
 */
package fensaren.economy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import fensaren.Reelbound;
import fensaren.dashboard.DashboardService;
import fensaren.entity.FisherEntity;
import fensaren.fishing.BiomeCatchEconomy;
import fensaren.fishing.CatchDefinition;
import fensaren.fishing.CatchRegistry;
import fensaren.networking.FisherNetworking;
import fensaren.networking.FisherOpenPayload;
import fensaren.networking.FisherSaleRequestPayload;
import fensaren.networking.FisherSaleResultPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.progression.UpgradeService;
import fensaren.registry.ModEntities;
import fensaren.ui.GameplayActionBar;

public final class FisherSalesService {
    /**
     * Caps the number of grouped entries sent in a snapshot and also the number of lines a request
     * may carry.
     */
    private static final int MAX_SNAPSHOT_ENTRIES = 8_192;
    /**
     * At the standard 20 ticks per second, 6000 ticks of inactivity is five minutes before an
     * unprotected fisher is discarded.
     */
    private static final long INACTIVITY_TICKS = 6_000L;
    /**
     * Squared distances are compared against distanceToSqr to avoid square roots: 49 allows
     * interaction within 7 blocks.
     */
    private static final double INTERACTION_RANGE_SQR = 49D;
    /**
     * 144 is 12 squared, so a summon reuses any leased fisher within 12 blocks instead of spawning
     * another.
     */
    private static final double REUSE_RANGE_SQR = 144D;
    /**
     * Sentinel fisher id for sales opened through openDirect; handleRequest, reject, sendSnapshot
     * and tick compare against it to skip entity checks.
     */
    private static final UUID VIRTUAL_FISHER_ID = new UUID(0L, 0L);
    /**
     * Keyed weakly by server; each service holds its server only through a WeakReference so the
     * value does not keep its own key reachable, and stop removes the entry explicitly.
     */
    private static final Map<MinecraftServer, FisherSalesService> SERVICES = new WeakHashMap<>();
    /**
     * Guards against registering the event handlers more than once; read and written only under
     * the class lock in initialize.
     */
    private static boolean eventsRegistered;

    private final WeakReference<MinecraftServer> server;
    /**
     * Fishers spawned by summonFisher, keyed by entity UUID; only these can be found by find, so a
     * sale with an unleased fisher is rejected as stale.
     */
    private final Map<UUID, Lease> leases = new HashMap<>();
    /**
     * At most one open sale per player, keyed by player UUID; opening again replaces the old
     * session, so requests from the previous screen stop matching.
     */
    private final Map<UUID, PendingSale> pending = new HashMap<>();

    private FisherSalesService(MinecraftServer server) {
        this.server = new WeakReference<>(Objects.requireNonNull(server, "server"));
    }

    /**
     * Every event is forwarded to the service for the server that raised it, which is created on
     * demand.
     */
    public static synchronized void initialize() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> service(server).tick());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                service(server).close(handler.getPlayer())
        );
        // A player's death ends their open sale the same way a disconnect does.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                service(player.level().getServer()).close(player);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(FisherSalesService::stop);
    }

    /**
     * Lazily creates one service per server on first use.
     */
    private static synchronized FisherSalesService service(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, FisherSalesService::new);
    }

    /**
     * A leased fisher within 12 blocks in the same level is refreshed and returned with success
     * true, so repeated summons do not stack. Otherwise a spawn spot is searched; the result is a
     * failure if none is found or the level refuses the entity, and a lease is recorded only after
     * a successful add.
     */
    public static SummonResult summonFisher(ServerPlayer player) {
        requireServerThread(player);
        FisherSalesService service = service(player.level().getServer());
        FisherEntity existing = service.nearest(player, REUSE_RANGE_SQR);
        if (existing != null) {
            service.touch(existing);
            return new SummonResult(existing, true);
        }

        ServerLevel level = player.level();
        BlockPos standing = findSafeStandingPosition(level, player.blockPosition());
        if (standing == null) {
            return new SummonResult(null, false);
        }
        FisherEntity fisher = new FisherEntity(ModEntities.FISHER, level);
        // Centers the fisher on the chosen block; adding 180 degrees to the player's yaw turns it
        // to face the player.
        fisher.setPos(standing.getX() + 0.5D, standing.getY(), standing.getZ() + 0.5D);
        fisher.setYRot(player.getYRot() + 180.0F);
        if (!level.addFreshEntity(fisher)) {
            return new SummonResult(null, false);
        }
        service.leases.put(fisher.getUUID(), new Lease(fisher, player.getUUID(), standing, level.getGameTime()));
        return new SummonResult(fisher, true);
    }

    /**
     * Returns false without opening anything for a non-server player, a removed fisher, a fisher
     * in another level, or one more than 7 blocks away.
     */
    public static boolean open(Player initiator, FisherEntity fisher) {
        if (!(initiator instanceof ServerPlayer player) || fisher.isRemoved()
                || fisher.level() != player.level() || fisher.distanceToSqr(player) > INTERACTION_RANGE_SQR) {
            return false;
        }
        requireServerThread(player);
        FisherSalesService service = service(player.level().getServer());
        service.touch(fisher);
        service.pending.put(player.getUUID(), new PendingSale(fisher.getUUID(), UUID.randomUUID(), false));
        service.sendSnapshot(player, fisher);
        return true;
    }

    /**
     * Unlike open, no entity or range check is made here; later steps only require the player to
     * be alive and not removed.
     */
    public static void openDirect(ServerPlayer player) {
        requireServerThread(player);
        FisherSalesService service = service(player.level().getServer());
        service.pending.put(player.getUUID(), new PendingSale(VIRTUAL_FISHER_ID, UUID.randomUUID(), false));
        service.sendSnapshot(player, null);
    }

    /**
     * Guards run in order: a missing sale, one already processing, a leased fisher that is gone,
     * mismatched ids, or a player who is no longer in a live interaction all produce a stale
     * rejection.
     */
    public static void handleRequest(ServerPlayer player, FisherSaleRequestPayload request) {
        requireServerThread(player);
        FisherSalesService service = service(player.level().getServer());
        PendingSale sale = service.pending.get(player.getUUID());
        boolean virtual = sale != null && VIRTUAL_FISHER_ID.equals(sale.fisherId());
        FisherEntity fisher = sale == null || virtual ? null : service.find(sale.fisherId());
        if (sale == null || sale.processing() || (fisher == null && !virtual)
                || !sale.matches(request.fisherId(), request.sessionId())
                || !(virtual ? player.isAlive() && !player.isRemoved() : service.liveInteraction(player, fisher))) {
            service.reject(player, fisher, "screen.reelbound-glf253ba.fisher_stale");
            return;
        }

        // An empty, unconfirmed request closes the screen; the two-argument remove drops only this
        // exact sale, and the dashboard menu is reopened if requested.
        if (request.lines().isEmpty() && !request.confirm()) {
            service.pending.remove(player.getUUID(), sale);
            if (request.backToMenu()) {
                DashboardService.openMenu(player);
            }
            return;
        }

        // Oversized requests are refused before any validation work is done.
        if (request.lines().size() > MAX_SNAPSHOT_ENTRIES) {
            service.reject(player, fisher, "screen.reelbound-glf253ba.fisher_stale");
            return;
        }

        // The flag makes any request handled while it is set fail the first guard; every early
        // return below resets it, and a completed sale removes the pending entry instead.
        sale.setProcessing(true);
        Validation validation = service.validate(player, request.lines());
        if (!validation.valid()) {
            sale.setProcessing(false);
            service.reject(player, fisher, validation.messageKey());
            return;
        }

        // Review step: lines are validated and the total plus the current balance are reported,
        // but nothing in the inventory, storage or profile changes.
        if (!request.confirm()) {
            sale.setProcessing(false);
            if (!virtual) {
                service.touch(fisher);
            }
            FisherNetworking.sendResult(player, new FisherSaleResultPayload(
                    sale.sessionId(), true, validation.total(), validation.pearlBalance(),
                    "screen.reelbound-glf253ba.fisher_review_ready"
            ));
            return;
        }

        // Confirm step: removals are rechecked against fresh copies of the slots, so if one slot
        // no longer matches, nothing is committed. For example, if validate planned taking 5 from
        // inventory slot 3 and that slot now holds only 3, the sale is rejected as changed.
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        List<ItemStack> inventory = snapshotInventory(player);
        List<ItemStack> storage = new ArrayList<>(profile.getStorageContents());
        for (SourceRemoval removal : validation.removals()) {
            List<ItemStack> source = removal.storage() ? storage : inventory;
            ItemStack live = source.get(removal.slot());
            if (live.isEmpty() || !ItemStack.isSameItemSameComponents(live, removal.identity())
                    || live.getCount() < removal.quantity()) {
                sale.setProcessing(false);
                service.reject(player, fisher, "screen.reelbound-glf253ba.fisher_changed");
                return;
            }
            live.shrink(removal.quantity());
            // Emptied slots become EMPTY rather than being removed, so the list keeps its length
            // and later removals' slot indices still point at the right stacks.
            source.set(removal.slot(), live.isEmpty() ? ItemStack.EMPTY : live);
        }
        // Storage is written back only if it changed; dropping empty entries compacts it, shifting
        // later indices, which the next snapshot re-reads.
        commitInventory(player, inventory);
        if (!storage.equals(profile.getStorageContents())) {
            storage.removeIf(ItemStack::isEmpty);
            profile.setStorageContents(storage);
        }
        // validate already checked with addExact that adding this total to the balance does not
        // overflow a long.
        profile.adjustPearls(validation.total());
        // The session ends here, so any later request from the same screen is rejected as stale.
        service.pending.remove(player.getUUID());
        if (!virtual) {
            service.touch(fisher);
        }

        GameplayActionBar.success(player, Component.translatable(
                "message.reelbound-glf253ba.sale_complete", validation.total()
        ).withStyle(Style.EMPTY.withColor(0xFF83C98D).withBold(true)), 60);
        FisherNetworking.sendResult(player, new FisherSaleResultPayload(
                sale.sessionId(), true, validation.total(), profile.getPearls(),
                "screen.reelbound-glf253ba.fisher_sale_complete"
        ));
    }

    /**
     * Rebuilds the grouped catch list in the same order as sendSnapshot, so entryIndex refers to
     * the same group unless the inventory has changed; the identity comparison catches a shifted
     * list. Each index may appear once with a positive quantity no larger than the group holds.
     * Removals are planned greedily over sources in order: a group of 26 from inventory slot 4
     * (16) and storage slot 0 (10), asked for 20, plans 16 from slot 4 and 4 from storage slot 0.
     */
    private Validation validate(ServerPlayer player, List<FisherSaleRequestPayload.Line> lines) {
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        List<AggregateCatch> available = aggregateCatches(player, profile);
        Set<Integer> entries = new HashSet<>();
        List<SourceRemoval> removals = new ArrayList<>();
        long total = 0L;

        for (FisherSaleRequestPayload.Line line : lines) {
            if (line.entryIndex() < 0 || line.entryIndex() >= available.size() || line.quantity() <= 0
                    || line.identity() == null || line.identity().isEmpty()
                    || !entries.add(line.entryIndex())) {
                return Validation.invalid("screen.reelbound-glf253ba.fisher_stale", profile.getPearls());
            }
            AggregateCatch catchEntry = available.get(line.entryIndex());
            if (line.quantity() > catchEntry.quantity()
                    || !ItemStack.isSameItemSameComponents(catchEntry.identity(), line.identity())) {
                return Validation.invalid("screen.reelbound-glf253ba.fisher_changed", profile.getPearls());
            }
            CatchDefinition definition = CatchRegistry.definitionForItem(catchEntry.identity().getItem()).orElse(null);
            if (definition == null || !definition.sellable()) {
                return Validation.invalid("screen.reelbound-glf253ba.fisher_ineligible", profile.getPearls());
            }
            try {
                // The price uses the biome recorded on the caught stack, or the definition's best
                // location when none is recorded, and is then adjusted by the player's upgrades.
                Identifier biome = BiomeCatchEconomy.caughtBiome(catchEntry.identity(), definition)
                        .orElseGet(() -> BiomeCatchEconomy.bestLocation(definition));
                long unitPrice = UpgradeService.appraisalAdjustedSellPrice(
                        BiomeCatchEconomy.sellValue(definition, biome), profile
                );
                // Exact arithmetic makes overflow throw rather than wrap; for example a unit price
                // of 12 for 5 items adds 60, while an overflow is caught below and rejected as
                // stale.
                total = Math.addExact(total, Math.multiplyExact(unitPrice, line.quantity()));
            } catch (ArithmeticException | IllegalArgumentException exception) {
                Reelbound.LOGGER.error("Rejected Fisher sale due to checked price arithmetic", exception);
                return Validation.invalid("screen.reelbound-glf253ba.fisher_stale", profile.getPearls());
            }
            int remaining = line.quantity();
            for (SourceStack source : catchEntry.sources()) {
                if (remaining <= 0) {
                    break;
                }
                int removed = Math.min(remaining, source.stack().getCount());
                removals.add(new SourceRemoval(source.storage(), source.slot(), removed, source.stack().copy()));
                remaining -= removed;
            }
            if (remaining != 0) {
                return Validation.invalid("screen.reelbound-glf253ba.fisher_changed", profile.getPearls());
            }
        }

        // The sum is discarded; this only checks that crediting the total cannot overflow the
        // balance.
        try {
            Math.addExact(profile.getPearls(), total);
        } catch (ArithmeticException exception) {
            return Validation.invalid("screen.reelbound-glf253ba.fisher_stale", profile.getPearls());
        }
        // The reported balance is the balance before the sale, and the removals are returned as an
        // immutable copy.
        return new Validation(true, total, profile.getPearls(), "", List.copyOf(removals));
    }

    /**
     * Sends a failed result with zero total and the current balance, tagged with the session id
     * when a sale exists. A virtual sale with a living player gets a fresh snapshot. An entity
     * sale whose fisher is missing or out of range is dropped and its screen closed. Otherwise the
     * snapshot is resent so the screen shows the current slots.
     */
    private void reject(ServerPlayer player, FisherEntity fisher, String key) {
        PendingSale current = pending.get(player.getUUID());
        UUID transactionId = current == null ? new UUID(0L, 0L) : current.sessionId();
        FisherNetworking.sendResult(player, new FisherSaleResultPayload(
                transactionId, false, 0L,
                PlayerProfileManager.get(player.level()).getOrCreate(player).getPearls(), key
        ));
        if (current != null && VIRTUAL_FISHER_ID.equals(current.fisherId())
                && player.isAlive() && !player.isRemoved()) {
            sendSnapshot(player, null);
        } else if (fisher == null || !liveInteraction(player, fisher)) {
            pending.remove(player.getUUID());
            FisherNetworking.sendClose(player, key);
        } else {
            sendSnapshot(player, fisher);
        }
    }

    /**
     * Sends nothing unless the player's pending sale belongs to this fisher, where null stands for
     * the virtual fisher.
     */
    private void sendSnapshot(ServerPlayer player, FisherEntity fisher) {
        PendingSale sale = pending.get(player.getUUID());
        UUID expectedFisherId = fisher == null ? VIRTUAL_FISHER_ID : fisher.getUUID();
        if (sale == null || !sale.fisherId().equals(expectedFisherId)) {
            return;
        }
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        List<AggregateCatch> catches = aggregateCatches(player, profile);
        int visibleEntries = Math.min(catches.size(), MAX_SNAPSHOT_ENTRIES);
        List<FisherOpenPayload.Entry> entries = new ArrayList<>(visibleEntries);
        for (int index = 0; index < visibleEntries; index++) {
            AggregateCatch catchEntry = catches.get(index);
            ItemStack stack = catchEntry.identity();
            // orElseThrow holds because aggregateCatches keeps only items that have a sellable
            // definition.
            CatchDefinition definition = CatchRegistry.definitionForItem(stack.getItem()).orElseThrow();
            Identifier biome = BiomeCatchEconomy.caughtBiome(stack, definition)
                    .orElseGet(() -> BiomeCatchEconomy.bestLocation(definition));
            long baseUnit = BiomeCatchEconomy.sellValue(definition, biome);
            long unit = UpgradeService.appraisalAdjustedSellPrice(baseUnit, profile);
            // Each entry carries its index into the full grouped list, which requests echo back,
            // along with the adjusted unit price, the base price and the biome name.
            entries.add(new FisherOpenPayload.Entry(
                    index, stack, catchEntry.quantity(), unit, baseUnit, biome.toString()
            ));
        }
        FisherNetworking.sendOpen(player, new FisherOpenPayload(
                sale.fisherId(), sale.sessionId(), entries, profile.getPearls()
        ));
    }

    /**
     * Groups stacks by item and components in insertion order: inventory slots first, then
     * storage. The order matters because entry indices are positions in this list.
     */
    private static List<AggregateCatch> aggregateCatches(ServerPlayer player, PlayerProfile profile) {
        Map<CatchIdentity, AggregateCatchBuilder> grouped = new LinkedHashMap<>();
        // Main inventory and hotbar slots only
        for (int slot = 0; slot < 36; slot++) {
            addSource(grouped, player.getInventory().getItem(slot), false, slot);
        }
        List<ItemStack> storage = profile.getStorageContents();
        for (int slot = 0; slot < storage.size(); slot++) {
            addSource(grouped, storage.get(slot), true, slot);
        }
        List<AggregateCatch> result = new ArrayList<>(grouped.size());
        for (AggregateCatchBuilder builder : grouped.values()) {
            result.add(builder.build());
        }
        return result;
    }

    private static void addSource(
            Map<CatchIdentity, AggregateCatchBuilder> grouped,
            ItemStack stack,
            boolean storage,
            int slot
    ) {
        if (stack.isEmpty()) {
            return;
        }
        CatchDefinition definition = CatchRegistry.definitionForItem(stack.getItem()).orElse(null);
        if (definition == null || !definition.sellable()) {
            return;
        }
        // Normalising the count to 1 means stacks of the same catch with different sizes fall into
        // one group. Copying the source stack detaches the recorded stack from the live slot.
        ItemStack identity = stack.copyWithCount(1);
        CatchIdentity key = new CatchIdentity(identity);
        AggregateCatchBuilder builder = grouped.computeIfAbsent(key, ignored -> new AggregateCatchBuilder(identity));
        builder.add(new SourceStack(storage, slot, stack.copy()));
    }

    /**
     * Detached copies let the confirm step shrink stacks without touching the player until
     * commitInventory runs.
     */
    private static List<ItemStack> snapshotInventory(ServerPlayer player) {
        List<ItemStack> snapshot = new ArrayList<>(36);
        for (int slot = 0; slot < 36; slot++) {
            snapshot.add(player.getInventory().getItem(slot).copy());
        }
        return snapshot;
    }

    /**
     * Writes a copy back into every one of the 36 slots, changed or not, then marks the inventory
     * dirty.
     */
    private static void commitInventory(ServerPlayer player, List<ItemStack> snapshot) {
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, snapshot.get(slot).copy());
        }
        player.getInventory().setChanged();
    }

    /**
     * Map key for grouping: equality is same item and same components, and the hash is computed
     * once at construction.
     */
    private static final class CatchIdentity {
        private final ItemStack stack;
        private final int hash;

        private CatchIdentity(ItemStack stack) {
            this.stack = stack.copyWithCount(1);
            this.hash = 31 * System.identityHashCode(stack.getItem()) + stack.getComponents().hashCode();
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object other) {
            return other instanceof CatchIdentity identity
                    && ItemStack.isSameItemSameComponents(stack, identity.stack);
        }
    }

    /**
     * Collects every source of one catch; the running total uses addExact, so an overflowing sum
     * throws rather than wrapping.
     */
    private static final class AggregateCatchBuilder {
        private final ItemStack identity;
        private final List<SourceStack> sources = new ArrayList<>();
        private int quantity;

        private AggregateCatchBuilder(ItemStack identity) {
            this.identity = identity.copyWithCount(1);
        }

        private void add(SourceStack source) {
            sources.add(source);
            quantity = Math.addExact(quantity, source.stack().getCount());
        }

        private AggregateCatch build() {
            return new AggregateCatch(identity.copy(), quantity, List.copyOf(sources));
        }
    }

    private record SourceStack(boolean storage, int slot, ItemStack stack) { }
    /**
     * The identity is a copy kept so the confirm step can verify the slot still holds the same
     * catch.
     */
    private record SourceRemoval(boolean storage, int slot, int quantity, ItemStack identity) { }
    private record AggregateCatch(ItemStack identity, int quantity, List<SourceStack> sources) { }

    /**
     * Both entities must be alive and present, in the same level, and within 7 blocks of each
     * other.
     */
    private boolean liveInteraction(ServerPlayer player, FisherEntity fisher) {
        return fisher != null && player.isAlive() && !player.isRemoved()
                && fisher.isAlive() && !fisher.isRemoved()
                && fisher.level() == player.level()
                && fisher.distanceToSqr(player) <= INTERACTION_RANGE_SQR;
    }

    /**
     * Returns the first match in HashMap iteration order, which is not necessarily the closest
     * fisher.
     */
    private FisherEntity nearest(ServerPlayer player, double rangeSqr) {
        for (Lease lease : leases.values()) {
            FisherEntity fisher = lease.fisher();
            if (!fisher.isRemoved() && fisher.level() == player.level()
                    && fisher.distanceToSqr(player) <= rangeSqr) {
                return fisher;
            }
        }
        return null;
    }

    private FisherEntity find(UUID id) {
        Lease lease = leases.get(id);
        return lease != null && !lease.fisher().isRemoved() ? lease.fisher() : null;
    }

    /**
     * Unleased fishers are ignored, so only summoned fishers have an idle timer.
     */
    private void touch(FisherEntity fisher) {
        Lease lease = leases.get(fisher.getUUID());
        if (lease != null) {
            lease.lastActivity = fisher.level().getGameTime();
        }
    }

    /**
     * Invalid sales are collected first and removed afterwards, so the map is never modified while
     * it is being iterated. Pruning sales before checking leases means a closed sale no longer
     * protects its fisher. An open sale shields its fisher indefinitely; otherwise, with
     * lastActivity at 1000 and game time at 7000, the idle gap of 6000 reaches the limit and the
     * fisher is discarded.
     */
    private void tick() {
        List<UUID> closed = new ArrayList<>();
        for (Map.Entry<UUID, PendingSale> entry : pending.entrySet()) {
            ServerPlayer player = server.get().getPlayerList().getPlayer(entry.getKey());
            boolean virtual = VIRTUAL_FISHER_ID.equals(entry.getValue().fisherId());
            FisherEntity fisher = virtual ? null : find(entry.getValue().fisherId());
            boolean valid = player != null && (virtual
                    ? player.isAlive() && !player.isRemoved()
                    : liveInteraction(player, fisher));
            if (!valid) {
                if (player != null) {
                    FisherNetworking.sendClose(player, "screen.reelbound-glf253ba.fisher_closed");
                }
                closed.add(entry.getKey());
            }
        }
        closed.forEach(pending::remove);

        List<UUID> expired = new ArrayList<>();
        for (Map.Entry<UUID, Lease> entry : leases.entrySet()) {
            FisherEntity fisher = entry.getValue().fisher();
            if (fisher.isRemoved()) {
                expired.add(entry.getKey());
                continue;
            }
            boolean protectedByOpenScreen = pending.values().stream()
                    .anyMatch(sale -> sale.fisherId().equals(entry.getKey()));
            if (!protectedByOpenScreen
                    && fisher.level().getGameTime() - entry.getValue().lastActivity >= INACTIVITY_TICKS) {
                fisher.discard();
                expired.add(entry.getKey());
            }
        }
        expired.forEach(leases::remove);
    }

    /**
     * Only the sale is dropped; no close packet is sent, because this runs on disconnect or death.
     */
    private void close(ServerPlayer player) {
        pending.remove(player.getUUID());
    }

    /**
     * Discards every leased fisher so none outlive the server's service, then clears both maps.
     */
    private static void stop(MinecraftServer server) {
        FisherSalesService service = SERVICES.remove(server);
        if (service == null) {
            return;
        }
        service.leases.values().forEach(lease -> lease.fisher().discard());
        service.leases.clear();
        service.pending.clear();
    }

    /**
     * Searches square rings outward from radius 0 to 12; the Chebyshev check visits only each
     * ring's border, so radius 1 tries 8 columns, each at five heights from -2 to 2. The first
     * spot that has solid, non-lava support with water adjacent or below it, two air blocks free
     * of fluid, and a collision-free 0.8 by 1.95 box wins.
     */
    private static BlockPos findSafeStandingPosition(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy = -2; dy <= 2; dy++) {
                        BlockPos standing = origin.offset(dx, dy, dz);
                        if (level.getBlockState(standing.below()).isSolid()
                                && level.getBlockState(standing).isAir()
                                && level.getBlockState(standing.above()).isAir()
                                && level.getFluidState(standing).isEmpty()
                                && level.getFluidState(standing.above()).isEmpty()
                                && !level.getFluidState(standing.below()).is(FluidTags.LAVA)
                                && hasNearbyWater(level, standing.below())) {
                            AABB box = new AABB(
                                    standing.getX() + 0.1D, standing.getY(), standing.getZ() + 0.1D,
                                    standing.getX() + 0.9D, standing.getY() + 1.95D, standing.getZ() + 0.9D
                            );
                            if (level.noCollision(box)) {
                                return standing;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Water directly below or on one of the four horizontal sides of the given block (the one
     * the fisher stands on) counts.
     */
    private static boolean hasNearbyWater(ServerLevel level, BlockPos standing) {
        return level.getFluidState(standing.north()).is(FluidTags.WATER)
                || level.getFluidState(standing.south()).is(FluidTags.WATER)
                || level.getFluidState(standing.east()).is(FluidTags.WATER)
                || level.getFluidState(standing.west()).is(FluidTags.WATER)
                || level.getFluidState(standing.below()).is(FluidTags.WATER);
    }

    /**
     * Throws when the level has no server or the caller is off the server thread; the lease and
     * sale maps are plain HashMaps with no locking.
     */
    private static void requireServerThread(ServerPlayer player) {
        if (player.level().getServer() == null || !player.level().getServer().isSameThread()) {
            throw new IllegalStateException("Fisher operations must run on the server thread");
        }
    }

    /**
     * On failure the fisher is null; on reuse it is the existing fisher, still with success true.
     */
    public record SummonResult(FisherEntity fisher, boolean success) { }

    /**
     * lastActivity is the only mutable field, written by touch and read by tick against the
     * fisher's game time.
     */
    private static final class Lease {
        private final FisherEntity fisher;
        private final UUID ownerId;
        private final BlockPos summonPosition;
        private long lastActivity;

        private Lease(FisherEntity fisher, UUID ownerId, BlockPos summonPosition, long lastActivity) {
            this.fisher = fisher;
            this.ownerId = ownerId;
            this.summonPosition = summonPosition.immutable();
            this.lastActivity = lastActivity;
        }

        private FisherEntity fisher() {
            return fisher;
        }
    }

    /**
     * The session id is random for each open; processing is set while a request is validated and
     * committed.
     */
    static final class PendingSale {
        private final UUID fisherId;
        private final UUID sessionId;
        private boolean processing;

        PendingSale(UUID fisherId, UUID sessionId, boolean processing) {
            this.fisherId = fisherId;
            this.sessionId = sessionId;
            this.processing = processing;
        }

        private UUID fisherId() {
            return fisherId;
        }

        private UUID sessionId() {
            return sessionId;
        }

        /**
         * Both ids must match, so a request from a previous screen, or one aimed at a different
         * fisher, fails.
         */
        boolean matches(UUID requestedFisherId, UUID requestedSessionId) {
            return fisherId.equals(requestedFisherId) && sessionId.equals(requestedSessionId);
        }

        private boolean processing() {
            return processing;
        }

        private void setProcessing(boolean processing) {
            this.processing = processing;
        }
    }

    /**
     * An invalid result always has a zero total, no removals and a message key; a valid one has an
     * empty key.
     */
    private record Validation(
            boolean valid, long total, long pearlBalance, String messageKey,
            List<SourceRemoval> removals
    ) {
        private static Validation invalid(String key, long balance) {
            return new Validation(false, 0L, balance, key, List.of());
        }
    }
}
