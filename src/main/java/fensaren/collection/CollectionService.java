/*
 * Keeps one collection-screen service per running server and, for each player, at most one session
 * that ties an open screen to the player and the level it was opened in. Opening sends a full
 * snapshot of every registered catch. Client requests are checked against the session and answered
 * with a snapshot or a per-biome detail, or they end the session. Each server tick re-checks every
 * session. It closes those whose player left, died or changed level, and resends the snapshot when
 * the player's profile signature differs from the one last sent. Opening and request handling must
 * run on the server thread.
 */
package fensaren.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import fensaren.dashboard.DashboardService;
import fensaren.fishing.BiomeCatchEconomy;
import fensaren.fishing.CatchDefinition;
import fensaren.fishing.CatchRegistry;
import fensaren.fishing.CatchSelectionService;
import fensaren.fishing.RarityRollTable;
import fensaren.networking.CollectionDetailPayload;
import fensaren.networking.CollectionNetworking;
import fensaren.networking.CollectionOpenPayload;
import fensaren.networking.CollectionRequestPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.progression.UpgradeService;
import fensaren.registry.ModItems;

public final class CollectionService {
    /**
     * Weak keys let a stopped server be collected. The service holds its server only through a
     * WeakReference, because a map value that strongly referenced its own key would keep the entry
     * alive.
     */
    private static final Map<MinecraftServer, CollectionService> SERVICES = new WeakHashMap<>();
    /**
     * Guarded by the class lock in initialize, so repeated calls register the Fabric callbacks
     * only once. It is never reset, so the callbacks stay registered and look up the service for
     * whichever server fires them.
     */
    private static boolean eventsRegistered;

    private final WeakReference<MinecraftServer> server;
    /**
     * Keyed by player UUID, so opening again replaces the player's previous session and its id,
     * which makes requests from the older screen stale.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    private CollectionService(MinecraftServer server) {
        this.server = new WeakReference<>(server);
    }

    public static synchronized void initialize() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        // Each callback goes through service(), which creates the service for that server on first
        // use, so no separate per-server setup step is needed.
        ServerTickEvents.END_SERVER_TICK.register(server -> service(server).tick());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                service(server).close(handler.getPlayer()));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                service(player.level().getServer()).close(player);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(CollectionService::stop);
    }

    /**
     * Synchronized because SERVICES is a plain WeakHashMap reached from static entry points;
     * computeIfAbsent builds the service with the private constructor on the first lookup for a
     * server.
     */
    private static synchronized CollectionService service(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, CollectionService::new);
    }

    public static void openCollection(ServerPlayer player) {
        requireServerThread(player);
        CollectionService service = service(player.level().getServer());
        // A fresh random session id is made on every open, and the client must echo it in each
        // request. Because lastRequest starts at -1, the first accepted request id may be 0.
        Session session = new Session(UUID.randomUUID(), player.getUUID(), player.level());
        service.sessions.put(player.getUUID(), session);
        service.sendSnapshot(player, session, "screen.reelbound-glf253ba.collection_ready");
    }

    public static void handleRequest(ServerPlayer player, CollectionRequestPayload request) {
        requireServerThread(player);
        CollectionService service = service(player.level().getServer());
        Session session = service.sessions.get(player.getUUID());
        // The checks run left to right and stop at the first failure, so accept is reached, and
        // the request id consumed, only when the session id, level and player state all match.
        // Example: with lastRequest 4, a request id of 4 fails accept, while 5 passes and becomes
        // the new floor.
        if (session == null || !session.id.equals(request.sessionId())
                || session.level != player.level() || !player.isAlive() || player.isRemoved()
                || !session.accept(request.requestId())) {
            // A rejected request resends the current snapshot so the client can resync, but the
            // session stays open; with no session at all nothing is sent.
            if (session != null) {
                service.sendSnapshot(player, session, "screen.reelbound-glf253ba.collection_stale");
            }
            return;
        }
        // Action 3: close the collection screen
        if (request.action() == CollectionRequestPayload.CLOSE) {
            service.sessions.remove(player.getUUID());
            return;
        }
        // Action 4: leave the collection and return to the dashboard
        if (request.action() == CollectionRequestPayload.BACK_TO_MENU) {
            service.sessions.remove(player.getUUID());
            // The session is removed before the dashboard opens, so tick no longer watches this
            // screen.
            DashboardService.openMenu(player);
            return;
        }
        // Entry indices are positions in this list, which is the same order sendSnapshot uses when
        // it numbers entries.
        List<CatchDefinition> catches = CatchRegistry.all();
        // Action 0: resend the full snapshot
        if (request.action() == CollectionRequestPayload.REFRESH) {
            service.sendSnapshot(player, session, "screen.reelbound-glf253ba.collection_ready");
            return;
        }
        // An entry index outside the list, for example after the registry changed size, is
        // answered with a stale snapshot rather than a detail.
        if (request.entryIndex() < 0 || request.entryIndex() >= catches.size()) {
            service.sendSnapshot(player, session, "screen.reelbound-glf253ba.collection_stale");
            return;
        }
        CatchDefinition definition = catches.get(request.entryIndex());
        List<Identifier> biomes = concreteBiomes(definition);
        // An out-of-range biome still gets a detail, reported with biome index 0 and a null biome,
        // so the biome-specific fields stay zero and unavailable.
        if (request.biomeIndex() < 0 || request.biomeIndex() >= biomes.size()) {
            service.sendDetail(player, session, request.entryIndex(), 0, definition, null);
            return;
        }
        service.sendDetail(player, session, request.entryIndex(), request.biomeIndex(),
                definition, biomes.get(request.biomeIndex()));
    }

    private void sendSnapshot(ServerPlayer player, Session session, String messageKey) {
        // Builds one entry per registered catch in registry order and prices each at its best
        // location; unsellable catches carry 0 for both the base and the appraised value.
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        List<CatchDefinition> catches = CatchRegistry.all();
        List<CollectionOpenPayload.Entry> entries = new ArrayList<>(catches.size());
        for (int index = 0; index < catches.size(); index++) {
            CatchDefinition definition = catches.get(index);
            ItemStack icon = new ItemStack(ModItems.catchItem(definition.itemReference().getPath()));
            Identifier best = BiomeCatchEconomy.bestLocation(definition);
            long value = definition.sellable() ? BiomeCatchEconomy.sellValue(definition, best) : 0L;
            long appraised = definition.sellable()
                    ? UpgradeService.appraisalAdjustedSellPrice(value, profile)
                    : 0L;
            List<String> biomeIds = concreteBiomes(definition).stream()
                    .map(Identifier::toString)
                    .toList();
            List<String> comparisonBiomeIds = concreteBiomes(definition).stream()
                    .map(Identifier::toString)
                    .toList();
            entries.add(new CollectionOpenPayload.Entry(index, icon, definition.translationKey(),
                    definition.category().ordinal(), definition.rarity().ordinal(),
                    profile.getObtainedCatchIds().contains(definition.id().toString()),
                    biomeIds, comparisonBiomeIds, value, definition.sellable(), appraised));
        }
        // Recording the signature of the profile this snapshot was built from lets tick detect
        // later changes and resend once per change.
        session.signature = signature(profile);
        CollectionNetworking.sendOpen(player, new CollectionOpenPayload(session.id, entries,
                profile.getChanceLevel(), profile.getAppraisalLevel(),
                UpgradeService.appraisalBonusPercent(profile.getAppraisalLevel()), messageKey));
    }

    /**
     * Computes, for the player's chance level, the rarity tier's share of the roll table, the
     * catch's share within that tier in the biome, and its overall table probability. With a null
     * biome all three stay 0, available stays false and selectedValue stays 0, while the appraised
     * minimum, maximum and best location are still sent.
     */
    private void sendDetail(ServerPlayer player, Session session, int entryIndex,
                            int biomeIndex, CatchDefinition definition, Identifier biome) {
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        double tierProbability = 0.0D;
        double conditionalProbability = 0.0D;
        double tableProbability = 0.0D;
        long selectedValue = 0L;
        boolean available = biome != null && definition.isEligible(biome, CatchRegistry.groupsFor(biome));
        if (biome != null) {
            int tierWeight = CatchSelectionService.rarityTable()
                    .weightsByRarity(profile.getChanceLevel())
                    .get(definition.rarity());
            // The double cast keeps the division fractional; with integer division any weight
            // below the total would give 0. If the weight were 250 of a 1000 total, this would
            // yield 0.25.
            tierProbability = tierWeight / (double) RarityRollTable.TOTAL_WEIGHT;
            conditionalProbability = BiomeCatchEconomy.withinTierProbabilities(
                    biome, definition.rarity()).getOrDefault(definition.id(), 0.0D);
            tableProbability = CatchSelectionService.overallProbabilities(biome,
                    profile.getChanceLevel()).getOrDefault(definition.id(), 0.0D);
            // In a concrete biome, availability means both probabilities are positive, and only
            // then is the biome's appraised sell price filled in.
            available = conditionalProbability > 0.0D && tableProbability > 0.0D;
            if (available && definition.sellable()) {
                selectedValue = UpgradeService.appraisalAdjustedSellPrice(
                        BiomeCatchEconomy.sellValue(definition, biome), profile);
            }
        }
        // The price range uses the catch's lowest and highest base values, each passed through the
        // player's appraisal adjustment; unsellable catches report 0 for both.
        long minimum = definition.sellable()
                ? UpgradeService.appraisalAdjustedSellPrice(
                        BiomeCatchEconomy.minSellValue(definition), profile)
                : 0L;
        long maximum = definition.sellable()
                ? UpgradeService.appraisalAdjustedSellPrice(
                        BiomeCatchEconomy.maxSellValue(definition), profile)
                : 0L;
        String bestLocation = BiomeCatchEconomy.bestLocation(definition).toString();
        CollectionNetworking.sendDetail(player, new CollectionDetailPayload(session.id,
                entryIndex, biomeIndex, available, tierProbability, conditionalProbability,
                tableProbability, selectedValue, minimum, maximum, bestLocation,
                "screen.reelbound-glf253ba.collection_ready"));
    }

    /**
     * Sorting by the identifier's string form gives a stable order, so a biome index sent in a
     * snapshot picks the same biome when it comes back in a request.
     */
    private static List<Identifier> concreteBiomes(CatchDefinition definition) {
        return CatchRegistry.eligibleBiomeIds(definition).stream()
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }

    private void tick() {
        // Iterates over a copy because sessions are removed inside the loop, which would otherwise
        // break iteration over the live map's values.
        for (Session session : List.copyOf(sessions.values())) {
            ServerPlayer player = server.get().getPlayerList().getPlayer(session.playerId);
            // The session ends if the player is offline, dead or removed, or is now in a level
            // other than the one the screen opened in. A close message is sent only if the player
            // is still online.
            if (player == null || !player.isAlive() || player.isRemoved()
                    || player.level() != session.level) {
                if (player != null) {
                    CollectionNetworking.sendClose(player, "screen.reelbound-glf253ba.collection_closed");
                }
                sessions.remove(session.playerId);
                continue;
            }
            PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
            long current = signature(profile);
            // sendSnapshot stores the new signature, so an unchanged profile causes no traffic on
            // later ticks.
            if (current != session.signature) {
                sendSnapshot(player, session, "screen.reelbound-glf253ba.collection_refreshed");
            }
        }
    }

    /**
     * Used on disconnect and death; it drops the session without sending anything to the client.
     */
    private void close(ServerPlayer player) {
        sessions.remove(player.getUUID());
    }

    /**
     * Folds the chance level, the appraisal level and each obtained id's hash into one long with a
     * multiplier of 31, wrapping on overflow. Example: chance 2 and appraisal 1 give 31 * 2 + 1 =
     * 63, and one obtained id with hash h then gives 63 * 31 + h = 1953 + h. The result depends on
     * the order in which the obtained ids are iterated.
     */
    private static long signature(PlayerProfile profile) {
        long value = 31L * profile.getChanceLevel() + profile.getAppraisalLevel();
        for (String id : profile.getObtainedCatchIds()) {
            value = 31L * value + id.hashCode();
        }
        return value;
    }

    /**
     * Dropping the service on shutdown means a later server start gets a fresh service with no
     * sessions.
     */
    private static void stop(MinecraftServer server) {
        CollectionService service = SERVICES.remove(server);
        if (service != null) {
            service.sessions.clear();
        }
    }

    private static void requireServerThread(ServerPlayer player) {
        ServerLevel level = player.level();
        // Fails fast when the level has no server or the caller is on another thread, since
        // sessions is a plain HashMap with no locking of its own.
        if (level.getServer() == null || !level.getServer().isSameThread()) {
            throw new IllegalStateException("collection operations must run on the server thread");
        }
    }

    /**
     * Per-player state for one open collection screen: its id, its owner, the level it was opened
     * in, the highest accepted request id and the profile signature last sent.
     */
    private static final class Session {
        private final UUID id;
        private final UUID playerId;
        private final ServerLevel level;
        private long lastRequest = -1L;
        private long signature;

        private Session(UUID id, UUID playerId, ServerLevel level) {
            this.id = id;
            this.playerId = playerId;
            this.level = level;
        }

        /**
         * Accepts only request ids strictly greater than the last accepted one, so duplicates and
         * out-of-order replays are rejected and the floor only moves up.
         */
        private boolean accept(long request) {
            if (request <= lastRequest) {
                return false;
            }
            lastRequest = request;
            return true;
        }
    }
}
