/*
 * Keeps one dashboard service per running server. Each service holds at most one open session per
 * player and answers client requests with fresh snapshots of rod, upgrade and rarity data.
 * openMenu must run first: it creates a session with a random id and sends the first snapshot.
 * handleRequest then checks each request against that session before acting. Tick, disconnect,
 * death and stopping listeners, registered once by initialize, drop sessions whose player has
 * left, died or changed level. Four actions hand off to other screens and end the session instead
 * of replying.
 */
package fensaren.dashboard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import fensaren.collection.CollectionService;
import fensaren.economy.FisherSalesService;
import fensaren.fishing.CatchRarity;
import fensaren.fishing.CatchSelectionService;
import fensaren.items.ReelboundRodLifecycle;
import fensaren.networking.DashboardNetworking;
import fensaren.networking.DashboardOpenPayload;
import fensaren.networking.DashboardRequestPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.progression.RodProgressionService;
import fensaren.progression.UpgradeService;
import fensaren.shop.ShopService;
import fensaren.storage.StorageService;

public final class DashboardService {
    /**
     * Weak keys let a server's service be dropped once nothing else refers to that server, and
     * stop also removes it explicitly.
     */
    private static final Map<MinecraftServer, DashboardService> SERVICES = new WeakHashMap<>();
    /**
     * Prevents the listeners from being registered more than once per JVM, however often
     * initialize is called.
     */
    private static boolean eventsRegistered;

    private final WeakReference<MinecraftServer> server;
    /**
     * Keyed by player UUID, so each player has at most one session, and calling openMenu again
     * replaces the earlier one.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    private DashboardService(MinecraftServer server) {
        this.server = new WeakReference<>(server);
    }

    public static synchronized void initialize() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        // Each listener looks up or creates the service for the server that fired the event, so
        // one registration serves every server instance.
        ServerTickEvents.END_SERVER_TICK.register(server -> service(server).tick());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> service(server).close(handler.getPlayer()));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                service(player.level().getServer()).close(player);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(DashboardService::stop);
    }

    /**
     * Synchronized like initialize and stop, so the shared map is only touched under the class
     * lock.
     */
    private static synchronized DashboardService service(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, DashboardService::new);
    }

    public static void openMenu(ServerPlayer player) {
        requireServerThread(player);
        DashboardService service = service(player.level().getServer());
        // A fresh random session id lets handleRequest reject requests built against an earlier
        // opening of the menu.
        Session session = new Session(UUID.randomUUID(), player.getUUID(), player.level());
        service.sessions.put(player.getUUID(), session);
        service.sendSnapshot(player, session, "screen.reelbound-glf253ba.dashboard_ready", "");
    }

    public static void handleRequest(ServerPlayer player, DashboardRequestPayload request) {
        requireServerThread(player);
        DashboardService service = service(player.level().getServer());
        Session session = service.sessions.get(player.getUUID());
        // A missing session, a different session id, a level change since opening, or a dead or
        // removed player ends any session and tells the client to close.
        if (session == null
                || !session.id().equals(request.sessionId())
                || session.level() != player.level()
                || !player.isAlive() || player.isRemoved()) {
            service.close(player);
            return;
        }
        // Request ids must rise strictly, and a repeated or older id gets a stale snapshot with no
        // action. For example, after id 5, ids 5 and 3 are refused but 6 is accepted.
        if (!session.acceptRequest(request.requestId())) {
            service.sendSnapshot(player, session, "screen.reelbound-glf253ba.dashboard_stale", "");
            return;
        }

        // Only actions 0 to 8 are known. Action 0 matches no case and just resends the current
        // snapshot with the ready key.
        if (request.action() < 0 || request.action() > 8) {
            service.sendSnapshot(player, session, "screen.reelbound-glf253ba.dashboard_stale", "");
            return;
        }

        // Action 8 closes the dashboard without a reply
        if (request.action() == 8) {
            service.sessions.remove(player.getUUID());
            return;
        }

        String feedbackKey = "screen.reelbound-glf253ba.dashboard_ready";
        String feedbackText = "";
        switch (request.action()) {
            case 1 -> {
                ReelboundRodLifecycle.RodActionResult result = ReelboundRodLifecycle.equipWithResult(player);
                feedbackText = result.message().getString();
            }
            case 2 -> {
                ReelboundRodLifecycle.RodActionResult result = ReelboundRodLifecycle.storeWithResult(player);
                feedbackText = result.message().getString();
            }
            case 3 -> {
                // The client sends the upgrade as an enum ordinal. An out-of-range ordinal marks
                // the reply stale and buys nothing.
                UpgradeService.UpgradeType type = upgradeType(request.upgradeType());
                if (type == null) {
                    feedbackKey = "screen.reelbound-glf253ba.dashboard_stale";
                    break;
                }
                UpgradeService.PurchaseResult result = UpgradeService.purchase(player, type);
                feedbackText = result.purchased()
                        ? type.path() + " upgraded to level " + result.level() + "."
                        : "Cannot purchase " + type.path() + ": " + result.detail() + ".";
            }
            case 4 -> {
                // Actions that switch screens drop the session first and return without a
                // snapshot, so a later dashboard request needs openMenu again.
                service.sessions.remove(player.getUUID());
                FisherSalesService.openDirect(player);
                return;
            }
            case 5 -> {
                service.sessions.remove(player.getUUID());
                StorageService.openStorage(player);
                return;
            }
            case 6 -> {
                service.sessions.remove(player.getUUID());
                ShopService.openShop(player);
                return;
            }
            case 7 -> {
                service.sessions.remove(player.getUUID());
                CollectionService.openCollection(player);
                return;
            }
            default -> {
            }
        }
        // Every remaining path, failed purchases included, replies with a full snapshot so the
        // client redraws from server state.
        service.sendSnapshot(player, session, feedbackKey, feedbackText);
    }

    private void sendSnapshot(
            ServerPlayer player,
            Session session,
            String feedbackKey,
            String feedbackText) {
        // Rebuilds everything from the stored profile on each call, creating the profile if it is
        // missing.
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        RodProgressionService.RodProgress progress = RodProgressionService.getProgress(profile);
        List<DashboardOpenPayload.UpgradeEntry> upgrades = new ArrayList<>();
        // Adds one entry per upgrade type, tagged by ordinal so the client can map it back the
        // same way upgradeType does.
        for (UpgradeService.UpgradeType type : UpgradeService.UpgradeType.values()) {
            UpgradeService.UpgradeInfo info = UpgradeService.getUpgradeInfo(profile, type);
            upgrades.add(new DashboardOpenPayload.UpgradeEntry(
                    type.ordinal(),
                    info.currentLevel(),
                    info.nextLevel(),
                    info.nextCost(),
                    info.currentEffect(),
                    info.nextEffect(),
                    info.blockedReasonKey(),
                    info.blockedReasonDetail()));
        }
        // Sends raw weights, not percentages, for the player's chance level. The loop below reads
        // one weight per rarity, in rarity order.
        int[] weights = CatchSelectionService.rarityTable().weightsAt(profile.getChanceLevel());
        List<DashboardOpenPayload.RarityEntry> rarityProbabilities = new ArrayList<>(CatchRarity.values().length);
        for (int index = 0; index < CatchRarity.values().length; index++) {
            rarityProbabilities.add(new DashboardOpenPayload.RarityEntry(index, weights[index]));
        }
        DashboardNetworking.sendOpen(
                player,
                new DashboardOpenPayload(
                        session.id(),
                        ReelboundRodLifecycle.createOwnedRod(player.getUUID()),
                        profile.isRodEquipped(),
                        progress.level(),
                        progress.xpIntoLevel(),
                        progress.nextLevelThreshold().orElse(0),
                        progress.maxLevel(),
                        progress.progressFraction(),
                        profile.getPearls(),
                        upgrades,
                        rarityProbabilities,
                        feedbackKey,
                        feedbackText));
    }

    /**
     * Returns null rather than throwing for out-of-range ordinals, such as -1 or values().length.
     */
    private static UpgradeService.UpgradeType upgradeType(int ordinal) {
        return ordinal >= 0 && ordinal < UpgradeService.UpgradeType.values().length
                ? UpgradeService.UpgradeType.values()[ordinal]
                : null;
    }

    private void tick() {
        // Iterates over a copy because sessions are removed inside the loop.
        for (Session session : List.copyOf(sessions.values())) {
            ServerPlayer player = server.get().getPlayerList().getPlayer(session.playerId());
            // A session ends when its player is offline, dead, removed or in a different level
            // than at opening. Only a player who is still online gets the close packet.
            if (player == null
                    || !player.isAlive()
                    || player.isRemoved()
                    || player.level() != session.level()) {
                if (player != null) {
                    DashboardNetworking.sendClose(player, "screen.reelbound-glf253ba.dashboard_closed");
                }
                sessions.remove(session.playerId());
            }
        }
    }

    /**
     * Sends a close packet only when a session existed and the player still has a connection, so
     * repeated closes send nothing extra.
     */
    private void close(ServerPlayer player) {
        Session session = sessions.remove(player.getUUID());
        if (session != null) {
            if (player.connection != null) {
                DashboardNetworking.sendClose(player, "screen.reelbound-glf253ba.dashboard_closed");
            }
        }
    }

    /**
     * Drops the server's service and its sessions without sending close packets.
     */
    private static synchronized void stop(MinecraftServer server) {
        DashboardService service = SERVICES.remove(server);
        if (service != null) {
            service.sessions.clear();
        }
    }

    /**
     * Throws when called off the server thread, because the session map is a plain HashMap read
     * and written without locks.
     */
    private static void requireServerThread(ServerPlayer player) {
        ServerLevel level = player.level();
        if (level.getServer() == null || !level.getServer().isSameThread()) {
            throw new IllegalStateException("dashboard operations must run on the server thread");
        }
    }

    /**
     * Ties one dashboard opening to a player, the level they were in and the highest request id
     * seen so far.
     */
    private static final class Session {
        private final UUID id;
        private final UUID playerId;
        private final ServerLevel level;
        /**
         * Starting at -1 lets the first request through when its id is 0 or more.
         */
        private long lastRequestId = -1L;

        private Session(UUID id, UUID playerId, ServerLevel level) {
            this.id = id;
            this.playerId = playerId;
            this.level = level;
        }

        private UUID id() {
            return id;
        }

        private UUID playerId() {
            return playerId;
        }

        private ServerLevel level() {
            return level;
        }

        private boolean acceptRequest(long requestId) {
            if (requestId <= lastRequestId) {
                return false;
            }
            lastRequestId = requestId;
            return true;
        }
    }
}
