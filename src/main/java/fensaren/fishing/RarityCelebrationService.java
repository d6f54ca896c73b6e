/*
 * Plays a short particle celebration around a player who has just caught something of a given
 * rarity, shown to every living player within 24 blocks. trigger accepts at most one celebration
 * per session id, plays wave 0 at once and queues the rest. tick runs after each server tick and
 * plays later waves once enough game time has passed. Each server gets its own service holding the
 * queued celebrations and the session ids already celebrated, and both trigger and the tick
 * callback touch that state only on the server thread.
 */
package fensaren.fishing;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RarityCelebrationService {
    private static final int MAX_VIEW_DISTANCE = 24;
    /**
     * Squared once so withinRange can compare against distanceToSqr without a square root (24 * 24
     * = 576).
     */
    private static final double MAX_VIEW_DISTANCE_SQUARED = MAX_VIEW_DISTANCE * (double) MAX_VIEW_DISTANCE;
    private static final int MAX_REMEMBERED_SESSIONS = 4_096;
    /**
     * Game-tick delay of each wave after the catch; the index into this array is the wave number.
     */
    private static final long[] WAVE_OFFSETS = {0L, 7L, 14L};
    /**
     * Weak keys let a stopped server's service be collected; the service holds the server only
     * weakly, so it does not keep its own key alive.
     */
    private static final Map<MinecraftServer, RarityCelebrationService> SERVICES = new WeakHashMap<>();

    private static boolean eventsRegistered;

    private final WeakReference<MinecraftServer> server;
    private final Map<UUID, Celebration> activeCelebrations = new HashMap<>();
    private final Set<UUID> emittedSessionIds = new LinkedHashSet<>();

    private RarityCelebrationService(MinecraftServer server) {
        this.server = new WeakReference<>(server);
    }

    /**
     * Guarded so repeated calls register the tick listener only once.
     */
    public static synchronized void initialize() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        ServerTickEvents.END_SERVER_TICK.register(RarityCelebrationService::tickAllServers);
    }

    static void trigger(ServerPlayer owner, UUID sessionId, CatchRarity rarity) {
        if (owner == null || sessionId == null || rarity == null || owner.isRemoved() || !owner.isAlive()) {
            return;
        }

        ServerLevel level = owner.level();
        MinecraftServer server = level.getServer();
        // isCurrentPlayer rejects a player object that is no longer in the server's player list,
        // even if one with the same UUID is.
        if (server == null || !server.isSameThread() || !isCurrentPlayer(server, owner)) {
            return;
        }

        RarityCelebrationService service = service(server);
        // Ids are remembered after their celebration ends, so a repeated trigger for the same
        // session does nothing until the id is trimmed away.
        if (!service.emittedSessionIds.add(sessionId)) {
            return;
        }
        service.trimRememberedSessions();

        // Starts at wave 1 because wave 0 is emitted right below.
        Celebration celebration = new Celebration(
            owner.getUUID(), level.dimension(), rarity, level.getGameTime(), 1
        );
        service.activeCelebrations.put(sessionId, celebration);
        service.emit(level, owner, rarity, 0);
    }

    private static synchronized RarityCelebrationService service(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, RarityCelebrationService::new);
    }

    private static void tickAllServers(MinecraftServer server) {
        service(server).tick();
    }

    private void tick() {
        Iterator<Map.Entry<UUID, Celebration>> iterator = activeCelebrations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Celebration> entry = iterator.next();
            Celebration celebration = entry.getValue();
            ServerPlayer owner = findPlayer(celebration.ownerId());
            // A celebration is dropped as soon as its owner has left, died or changed dimension,
            // which also keeps the age below measured against the same level's clock.
            if (owner == null || owner.isRemoved() || !owner.isAlive()
                || !owner.level().dimension().equals(celebration.dimension())) {
                iterator.remove();
                continue;
            }

            ServerLevel level = owner.level();
            long age = level.getGameTime() - celebration.startGameTick();
            // Loops rather than emitting once, so delayed waves catch up in one pass; e.g. started
            // at game time 100, wave 1 fires at 107 and wave 2 at 114, after which the entry is
            // removed.
            while (celebration.nextWave() < WAVE_OFFSETS.length
                && age >= WAVE_OFFSETS[celebration.nextWave()]) {
                emit(level, owner, celebration.rarity(), celebration.nextWave());
                celebration.advanceWave();
            }

            if (celebration.nextWave() >= WAVE_OFFSETS.length) {
                iterator.remove();
            }
        }
    }

    private void emit(ServerLevel level, ServerPlayer owner, CatchRarity rarity, int wave) {
        Vec3 center = owner.position();
        Palette palette = Palette.forRarity(rarity);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.isRemoved() || !viewer.isAlive() || !withinRange(viewer.position(), center)) {
                continue;
            }
            emitToViewer(level, viewer, center, palette, wave);
        }
    }

    private static void emitToViewer(
        ServerLevel level,
        ServerPlayer viewer,
        Vec3 center,
        Palette palette,
        int wave
    ) {
        // Each wave is drawn higher than the last: wave 0 is 7 points on a 0.48 ring at 0.55 above
        // the feet, wave 1 is 6 points at 0.62 and 0.98, wave 2 is 5 points at 0.42 and 1.30.
        int ringCount = wave == 0 ? 7 : wave == 1 ? 6 : 5;
        double radius = wave == 0 ? 0.48D : wave == 1 ? 0.62D : 0.42D;
        double height = wave == 0 ? 0.55D : wave == 1 ? 0.98D : 1.30D;
        float primaryScale = wave == 0 ? 0.62F : 0.48F;
        DustParticleOptions primary = new DustParticleOptions(palette.primaryColor(), primaryScale);
        DustParticleOptions accent = new DustParticleOptions(palette.accentColor(), 0.40F);

        for (int i = 0; i < ringCount; i++) {
            // The wave * 0.32 radian turn keeps successive rings from lining up, and wave 2 also
            // gets a small vertical wobble.
            double angle = Math.PI * 2.0D * i / ringCount + wave * 0.32D;
            send(level, viewer, primary,
                center.x() + Math.cos(angle) * radius,
                center.y() + height + (wave == 2 ? Math.sin(angle) * 0.08D : 0.0D),
                center.z() + Math.sin(angle) * radius
            );
        }

        int arcCount = wave == 0 ? 3 : 2;
        for (int i = 0; i < arcCount; i++) {
            // Spreads accent points from -0.5 to 0.5, e.g. -0.5, 0, 0.5 for three; the height term
            // 0.18 - arc² * 0.55 peaks at 0.18 in the middle and drops to 0.0425 at the ends.
            double arc = arcCount == 1 ? 0.0D : (double) i / (arcCount - 1) - 0.5D;
            send(level, viewer, accent,
                center.x() + arc * 0.86D,
                center.y() + 1.05D + wave * 0.10D + (0.18D - arc * arc * 0.55D),
                center.z() + 0.16D * Math.cos(arc * Math.PI)
            );
        }
    }

    private static void send(
        ServerLevel level,
        ServerPlayer viewer,
        DustParticleOptions particle,
        double x,
        double y,
        double z
    ) {
        // Sends one particle with a small random spread to this viewer alone, so each viewer in
        // range gets their own copy.
        level.sendParticles(viewer, particle, false, false, x, y, z, 1, 0.025D, 0.035D, 0.025D, 0.012D);
    }

    private ServerPlayer findPlayer(UUID playerId) {
        for (ServerPlayer player : server.get().getPlayerList().getPlayers()) {
            if (player.getUUID().equals(playerId)) {
                return player;
            }
        }
        return null;
    }

    private static boolean isCurrentPlayer(MinecraftServer server, ServerPlayer candidate) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == candidate && player.getUUID().equals(candidate.getUUID())) {
                return true;
            }
        }
        return false;
    }

    private static boolean withinRange(Vec3 viewer, Vec3 center) {
        return viewer.distanceToSqr(center) <= MAX_VIEW_DISTANCE_SQUARED;
    }

    /**
     * LinkedHashSet keeps insertion order, so the oldest ids are evicted first; after each add the
     * set holds at most 4,096.
     */
    private void trimRememberedSessions() {
        while (emittedSessionIds.size() > MAX_REMEMBERED_SESSIONS) {
            emittedSessionIds.remove(emittedSessionIds.iterator().next());
        }
    }

    private static final class Celebration {
        private final UUID ownerId;
        private final ResourceKey<Level> dimension;
        private final CatchRarity rarity;
        private final long startGameTick;
        private int nextWave;

        private Celebration(
            UUID ownerId,
            ResourceKey<Level> dimension,
            CatchRarity rarity,
            long startGameTick,
            int nextWave
        ) {
            if (nextWave < 0 || nextWave > WAVE_OFFSETS.length) {
                throw new IllegalArgumentException("Invalid rarity celebration wave");
            }
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.rarity = rarity;
            this.startGameTick = startGameTick;
            this.nextWave = nextWave;
        }

        private UUID ownerId() { return ownerId; }
        private ResourceKey<Level> dimension() { return dimension; }
        private CatchRarity rarity() { return rarity; }
        private long startGameTick() { return startGameTick; }
        private int nextWave() { return nextWave; }
        private void advanceWave() { nextWave++; }
    }

    private record Palette(int primaryColor, int accentColor) {
        private static Palette forRarity(CatchRarity rarity) {
            return switch (rarity) {
                case SEAFOAM -> new Palette(0x74D6C4, 0xC1F4E8);
                case CORAL -> new Palette(0xEF836F, 0xFFC0A8);
                case PEARL -> new Palette(0xF2F5F3, 0xDDE5ED);
                case ABYSSAL -> new Palette(0x403D9B, 0x7456C7);
                case MYTHIC -> new Palette(0x9E58D0, 0xE7B95B);
                case LEVIATHAN -> new Palette(0x43D8E7, 0xFFD36A);
            };
        }
    }
}
