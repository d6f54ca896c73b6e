/*
 * Runs server-side fishing encounters, one at a time per player, and keeps them consistent with
 * ticks, client acknowledgments and player events. Each MinecraftServer gets one lazily created
 * service, held in a weak map, whose activeSessions map holds the current FishingSession for each
 * player UUID. Static entry points resolve the player's service and, through current(), reject
 * events whose session id is not the player's active session. A session goes from water validation
 * and bobber binding, through catch selection and a timed rarity reveal, into tick-driven combat.
 * It then ends in a final catch reveal plus reward resolution, or in a cancellation that removes
 * it, notifies the client and discards the bobber. The event hooks only take effect after
 * initialize has been called.
 */
package fensaren.fishing;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensaren.Reelbound;
import fensaren.items.ReelboundRodLifecycle;
import fensaren.networking.CatchRevealStartPayload;
import fensaren.networking.CombatEndPayload;
import fensaren.networking.CombatInputPayload;
import fensaren.networking.CombatNetworking;
import fensaren.networking.CombatSnapshotPayload;
import fensaren.networking.CombatStartPayload;
import fensaren.networking.FishingPresentationNetworking;
import fensaren.networking.FishingPresentationStartPayload;
import fensaren.networking.FishingPresentationStopPayload;
import fensaren.networking.RevealCancelPayload;
import fensaren.networking.RevealNetworking;
import fensaren.networking.RevealStartPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.ui.GameplayActionBar;

/**
 * Instances hold no state except the weakly referenced server and its session map, and they are
 * reached only through the static methods.
 */
public final class FishingSessionService {
    /**
     * Cast reach in blocks along the player's look ray, and also the cap on the straight-line
     * distance from the eye to the chosen water point.
     */
    private static final int MAX_CAST_DISTANCE = 8;
    /**
     * Largest allowed height difference, in blocks, between the eye and any sampled ray point or
     * water surface point.
     */
    private static final double MAX_CAST_VERTICAL_DELTA = 3.0;
    /**
     * Extra ticks after the rarity reveal ends that tick() waits for the client's acknowledgment
     * before it starts combat anyway.
     */
    private static final int REVEAL_ACK_GRACE_TICKS = 40;
    public static final int REVEAL_DURATION_TICKS = 60;
    /**
     * Length of the final catch reveal, written into the session as its finish tick and sent to
     * the client.
     */
    public static final int CATCH_REVEAL_DURATION_TICKS = 30;
    /**
     * Ticks after the catch reveal ends that a success may wait for acknowledgment; once they run
     * out, tick() cancels the session and no reward is delivered.
     */
    private static final int CATCH_REVEAL_ACK_GRACE_TICKS = 100;
    /**
     * Starting gauge for every combat; patterns add to it and decay and missed deadlines take from
     * it, with success at 100 or more and failure at 0 or less.
     */
    public static final int COMBAT_INITIAL_GAUGE_PERCENT = 50;
    /**
     * Minimum gap between unforced combat snapshots, used both for the even-tick check in
     * tickCombat and for throttling in sendCombatSnapshot.
     */
    public static final int COMBAT_SNAPSHOT_INTERVAL_TICKS = 2;
    /**
     * With a value of 1, a second input in the same game tick is rejected.
     */
    public static final int COMBAT_MIN_INPUT_INTERVAL_TICKS = 1;
    /**
     * Weak keys let a discarded server and its service be collected. The map is only touched
     * inside the synchronized get and stop methods.
     */
    private static final Map<MinecraftServer, FishingSessionService> SERVICES = new WeakHashMap<>();
    /**
     * Guards against registering the Fabric callbacks twice; it is read and written under the
     * class lock in initialize.
     */
    private static boolean eventsRegistered;

    /**
     * Weak so that the service does not keep a stopped server alive; tick() dereferences it each
     * time it runs.
     */
    private final WeakReference<MinecraftServer> server;
    /**
     * At most one session per player UUID. Removal uses remove(key, session) in most places so
     * that a stale session object cannot evict a newer one.
     */
    private final Map<UUID, FishingSession> activeSessions = new HashMap<>();

    /**
     * Created only by get() through computeIfAbsent, so each server gets exactly one instance.
     */
    private FishingSessionService(MinecraftServer server) {
        this.server = new WeakReference<>(Objects.requireNonNull(server, "server"));
    }

    /**
     * Idempotent: later calls return at once, so the tick, disconnect, death and stopping
     * callbacks are each registered only once.
     */
    public static synchronized void initialize() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        // Runs after every server tick, so reveal timers, combat deadlines and the offline sweep
        // all see game time after the world has updated.
        ServerTickEvents.END_SERVER_TICK.register(FishingSessionService::tickAllServers);
        // Immediate cancellation on disconnect; the offline sweep in tick() also catches players
        // who leave without this event.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                get(server).cancelByPlayer(handler.getPlayer(), "disconnect"));
        // Only player deaths matter; other living entities reaching this callback are ignored.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                get(serverOf(player)).cancelByPlayer(player, "death");
            }
        });
        // Drops the service when the server stops so that sessions do not outlive it.
        ServerLifecycleEvents.SERVER_STOPPING.register(FishingSessionService::stop);
    }

    /**
     * Creates the service for a server on first use, so any entry point works even before the
     * first tick. It is synchronized because WeakHashMap is not thread-safe.
     */
    private static synchronized FishingSessionService get(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, FishingSessionService::new);
    }

    /**
     * Method-reference target for END_SERVER_TICK, forwarding to the instance tick.
     */
    private static void tickAllServers(MinecraftServer server) {
        get(server).tick();
    }

    /**
     * Removes the service first, so a later get() for the same server starts with an empty map. No
     * packets are sent from here; sessions are only traced and their bobbers cleaned up.
     */
    private static synchronized void stop(MinecraftServer server) {
        FishingSessionService service = SERVICES.remove(server);
        if (service == null) {
            return;
        }
        for (FishingSession session : service.activeSessions.values()) {
            // Only sessions whose cancel call returns true are traced and cleaned, so a session
            // already refused by cancel is skipped.
            if (session.cancel("server stopping")) {
                FishingTrace.server("SESSION_INVALIDATED id={} reason=server_stopping",
                        session.sessionId());
                cleanupTemporaryEntities(session, "server stopping");
            }
        }
        // Clears every remaining entry, including sessions whose cancel was refused.
        service.activeSessions.clear();
    }

    /**
     * Checks run in a fixed order and the first failing one gives the returned StartFailure:
     * existing session, owned rod in the offhand, eligibility, existing hook, then a reachable
     * water target. Nothing is stored unless every check passes.
     */
    public static StartResult start(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // Throws IllegalStateException off the server thread before any map access.
        requireServerThread(player);
        FishingSessionService service = get(serverOf(player));
        if (service.activeSessions.containsKey(player.getUUID())) {
            return StartResult.rejected(StartFailure.ALREADY_ACTIVE);
        }
        // The rod must be in the offhand and bound to this player; tick() cancels the session
        // later if this stops being true.
        if (!ReelboundRodLifecycle.isOwnedRod(player.getItemBySlot(EquipmentSlot.OFFHAND), player)) {
            return StartResult.rejected(StartFailure.INVALID_ROD_CONTEXT);
        }
        if (!eligible(player)) {
            return StartResult.rejected(StartFailure.INELIGIBLE);
        }
        // A hook already in the world blocks a new cast, so attachNativeBobber can later require
        // the player's current hook to be the one bound.
        if (ReelboundRodLifecycle.currentFishingHook(player) != null) {
            return StartResult.rejected(StartFailure.EXISTING_BOBBER);
        }
        // Ray-marches the look direction and returns null when no water within reach and height
        // limits is visible.
        CastTarget target = findWaterTarget(player);
        if (target == null) {
            FishingTrace.server("WATER_INVALID player={}", player.getUUID());
            Reelbound.LOGGER.debug("Reelbound cast water target invalid for player {}", player.getUUID());
            return StartResult.rejected(StartFailure.NO_VALID_WATER);
        }
        FishingTrace.server("WATER_VALID player={} pos={} biome={}", player.getUUID(), target.position().toShortString(), target.biome());
        Reelbound.LOGGER.debug("Reelbound cast water target valid for player {} at {} in biome {}",
                player.getUUID(), target.position().toShortString(), target.biome());

        // Random id that every later packet and callback must carry; current() rejects any event
        // whose id does not match.
        UUID sessionId = UUID.randomUUID();
        // Records the creation wall-clock time, the creation game tick (later the reference for
        // combat timing), the dimension, the water block and surface point, the biome and a
        // description string; the last argument is null.
        FishingSession session = new FishingSession(player.getUUID(), sessionId,
                System.currentTimeMillis(), player.level().getGameTime(), player.level().dimension(),
                target.position(), target.hitPoint(), target.biome(),
                "safe-water-hit:" + target.position().toShortString(), null);
        // The session becomes active before any bobber exists, so a second start is refused with
        // ALREADY_ACTIVE.
        service.activeSessions.put(player.getUUID(), session);
        FishingTrace.server("SESSION_CREATED id={} player={}", sessionId, player.getUUID());
        FishingTrace.ui("SESSION_CREATED id={} player={}", sessionId, player.getUUID());
        Reelbound.LOGGER.debug("Reelbound CAST session {} created for player {}", sessionId, player.getUUID());
        return StartResult.accepted(session);
    }

    /**
     * Binds the freshly spawned hook to a CAST session only if it is alive, owned by this player,
     * in the player's level and is the player's current hook; bindNativeBobber decides whether a
     * bind is accepted.
     */
    public static boolean attachNativeBobber(ServerPlayer player, UUID sessionId, FishingHook bobber) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.CAST
                || bobber == null || !bobber.isAlive()
                || bobber.getPlayerOwner() != player
                || bobber.level() != player.level()
                || ReelboundRodLifecycle.currentFishingHook(player) != bobber
                || !session.bindNativeBobber(bobber)) {
            // On a failed bind the hook is detached again if the session already points at it, so
            // a half-bound hook does not stay attached.
            if (session != null && session.nativeBobber() == bobber) {
                session.clearNativeBobber();
            }
            invalidEvent("native bobber bind", player, sessionId);
            return false;
        }
        // Redirects the hook toward the chosen water point and keeps its speed, with a floor of
        // 0.1. An original speed of 0.05 becomes 0.1 and a speed of 0.6 stays 0.6. Nothing changes
        // when the hook is already within 0.001 blocks of the target (squared length 1e-6).
        Vec3 toTarget = session.castTarget().subtract(bobber.position());
        if (toTarget.lengthSqr() > 1.0E-6) {
            double originalSpeed = bobber.getDeltaMovement().length();
            double castSpeed = Math.max(0.1, originalSpeed);
            bobber.setDeltaMovement(toTarget.normalize().scale(castSpeed));
            // Marks the velocity change so the server pushes the new motion to clients.
            bobber.hurtMarked = true;
        }
        FishingTrace.server("HOOK_SPAWNED id={} hook={}", sessionId, bobber.getUUID());
        Reelbound.LOGGER.debug("Reelbound hook {} spawned for session {}", bobber.getUUID(), sessionId);
        return true;
    }

    /**
     * Only works for the hook bound by attachNativeBobber. markPresentationStarted refuses a
     * second call, so the start packet goes out at most once per session.
     */
    public static boolean beginCastPresentation(ServerPlayer player, UUID sessionId, FishingHook bobber) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.CAST
                || bobber == null || session.nativeBobber() != bobber
                || !bobber.isAlive()
                || bobber.getPlayerOwner() != player
                || bobber.level() != player.level()
                || !session.markPresentationStarted()) {
            invalidEvent("cast presentation start", player, sessionId);
            return false;
        }
        // The packet carries the bobber block position (the cast target block, later kept up to
        // date by tickNativeCastHook), the hook's entity id and the session's starting game tick.
        FishingPresentationNetworking.sendStart(player, new FishingPresentationStartPayload(
                session.sessionId(),
                session.bobberPosition().getX(),
                session.bobberPosition().getY(),
                session.bobberPosition().getZ(),
                bobber.getId(),
                session.startedAtGameTick()));
        FishingTrace.server("CAST_PRESENTATION_STARTED id={} hook={}", sessionId, bobber.getUUID());
        Reelbound.LOGGER.debug("Cast presentation started for Reelbound session {} after hook {} was cast", sessionId, bobber.getUUID());
        return true;
    }

    /**
     * Cancels only when the player's active session owns this exact hook; a hook from any other
     * source returns false and changes nothing.
     */
    public static boolean cancelForNativeBobber(ServerPlayer player, FishingHook bobber) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        FishingSessionService service = get(serverOf(player));
        FishingSession session = service.activeSessions.get(player.getUUID());
        if (session == null || session.nativeBobber() != bobber) {
            return false;
        }
        service.cancelInternal(player, session, "hook reeled with another rod");
        return true;
    }

    /**
     * Read-only lookup; the returned session is the live object from the map.
     */
    public static Optional<FishingSession> active(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        return Optional.ofNullable(get(serverOf(player)).activeSessions.get(player.getUUID()));
    }

    public static boolean isActive(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        return get(serverOf(player)).activeSessions.containsKey(player.getUUID());
    }

    /**
     * Identity comparison, so false for a hook of another session; a null bobber matches only a
     * session with no hook.
     */
    public static boolean ownsNativeBobber(ServerPlayer player, FishingHook bobber) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        FishingSession session = get(serverOf(player)).activeSessions.get(player.getUUID());
        return session != null && session.nativeBobber() == bobber;
    }

    /**
     * Unlike the earlier cast steps, any failed check here cancels the session instead of only
     * logging. The catch and rarity must not yet be chosen, and the hook and offhand rod must
     * still be valid.
     */
    public static boolean startEncounterAfterCast(ServerPlayer player, UUID sessionId, FishingHook bobber) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.CAST
                || session.chosenCatchId().isPresent() || session.chosenRarity().isPresent()
                || bobber == null || session.nativeBobber() != bobber || !bobber.isAlive()
                || bobber.getPlayerOwner() != player || bobber.level() != player.level()
                || ReelboundRodLifecycle.currentFishingHook(player) != bobber
                || !ReelboundRodLifecycle.isOwnedRod(player.getItemBySlot(EquipmentSlot.OFFHAND), player)) {
            invalidEvent("post-cast encounter start", player, sessionId);
            if (session != null) {
                get(serverOf(player)).cancelInternal(player, session, "post-cast hook validation failed");
            }
            return false;
        }
        // The water is checked again at the bobber's current block, which may have moved from the
        // original target during the cast.
        ServerLevel level = player.level();
        if (!level.getBlockState(session.bobberPosition()).getFluidState().is(FluidTags.WATER)) {
            get(serverOf(player)).cancelInternal(player, session, "cast target water became invalid");
            GameplayActionBar.error(player, ReelboundRodLifecycle.NO_VALID_WATER_MESSAGE);
            return false;
        }
        FishingTrace.server("CAST_GAMEPLAY_STARTED id={} biome={}", sessionId, session.castBiome());
        // The biome is read again at the bobber position, so it can differ from the castBiome
        // logged above; a biome with no registry key cancels the session.
        Identifier biome = level.getBiome(session.bobberPosition()).unwrapKey().map(key -> key.identifier()).orElse(null);
        if (biome == null) {
            get(serverOf(player)).cancelInternal(player, session, "cast target biome unavailable");
            return false;
        }
        // The player's chance level from the profile feeds the rarity and catch roll.
        PlayerProfile profile = PlayerProfileManager.get(level).getOrCreate(player);
        CatchSelectionService.SelectionResult selection = CatchSelectionService.select(level, biome, profile.getChanceLevel());
        // No catch is registered for the rolled rarity and biome; the session is cancelled and no
        // substitute is granted.
        if (!selection.selected()) {
            Reelbound.LOGGER.error("Cancelled Reelbound session {}: no registered {} catch for cast biome {}. "
                    + "Incomplete catch content table; no fallback reward was granted.", sessionId, selection.rarity().path(), biome);
            get(serverOf(player)).cancelInternal(player, session, "missing catch rarity/biome table");
            return false;
        }
        // Stores biome, rarity and catch id in the session. A refusal means a selection already
        // exists, and the session is cancelled.
        if (!session.recordSelection(biome, selection.rarity(), selection.definition().id())) {
            invalidEvent("duplicate post-cast selection", player, sessionId);
            get(serverOf(player)).cancelInternal(player, session, "post-cast selection transition failed");
            return false;
        }
        FishingTrace.server("RARITY_SELECTED id={} rarity={}", sessionId, selection.rarity().path());
        FishingTrace.ui("RARITY_SELECTED id={} rarity={}", sessionId, selection.rarity().path());
        FishingTrace.server("CATCH_SELECTED id={} catch={} (identity remains server-side)",
                sessionId, selection.definition().id());
        // Starts the rarity reveal at once; if that fails the session is cancelled, so a caller
        // never sees a selected but unrevealed session.
        if (!get(serverOf(player)).beginRevealInternal(player, session)) {
            get(serverOf(player)).cancelInternal(player, session, "reveal could not start");
            return false;
        }
        return true;
    }

    /**
     * Public entry for the reveal; beginRevealInternal does all state checks and current() checks
     * the session id.
     */
    public static boolean beginRevealing(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        return session != null && get(serverOf(player)).beginRevealInternal(player, session);
    }

    /**
     * Client acknowledgment of the rarity reveal. It is recorded once, and combat starts at once
     * only if the reveal time has passed. Example: reveal from tick 1000 to 1060; an
     * acknowledgment at 1030 is stored and tick() starts combat at 1060, while one at 1070 starts
     * combat here.
     */
    public static boolean onRevealComplete(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.ROULETTE) {
            invalidEvent("reveal completion", player, sessionId);
            return false;
        }
        FishingSessionService service = get(serverOf(player));
        // Death or a different dimension at acknowledgment time cancels instead of continuing.
        if (player.isDeadOrDying() || !session.dimension().equals(player.level().dimension())) {
            service.cancelInternal(player, session, "reveal completion context invalid");
            return false;
        }
        // A second acknowledgment is rejected without cancelling the session.
        if (!session.markRevealAcknowledged()) {
            invalidEvent("duplicate reveal completion", player, sessionId);
            return false;
        }
        FishingTrace.server("ROULETTE_FINISHED id={}", sessionId);
        // An early acknowledgment still returns true; the tick loop completes the transition once
        // the finish tick is reached.
        if (player.level().getGameTime() < session.revealFinishGameTick()) {
            return true;
        }
        if (!session.finishReveal()) {
            invalidEvent("duplicate reveal completion", player, sessionId);
            return false;
        }
        // A failed combat start cancels the session instead of leaving it half-revealed.
        if (!service.startCombatInternal(player, session)) {
            service.cancelInternal(player, session, "combat start failed");
            return false;
        }
        return true;
    }

    /**
     * Client acknowledgment of the final catch reveal, accepted only in REVEAL after a successful
     * outcome. As with the rarity reveal, an early acknowledgment is stored and tick() resolves
     * the catch when the finish tick arrives.
     */
    public static void onCatchRevealComplete(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.REVEAL
                || !session.terminalOutcomeWasSuccess()) {
            invalidEvent("catch reveal completion owner/session/state", player, sessionId);
            return;
        }
        // Game time is read before the checks so the finish comparison uses the tick when the
        // acknowledgment arrived.
        long gameTick = player.level().getGameTime();
        FishingSessionService service = get(serverOf(player));
        if (player.isDeadOrDying() || !session.dimension().equals(player.level().dimension())) {
            service.cancelInternal(player, session, "catch reveal context invalid");
            return;
        }
        if (!session.markCatchRevealAcknowledged()) {
            invalidEvent("duplicate catch reveal completion", player, sessionId);
            return;
        }
        FishingTrace.server("FINAL_REVEAL_ACK id={}", sessionId);
        if (gameTick < session.catchRevealFinishGameTick()) {
            return;
        }
        // beginResolution claims the terminal step once; if tick() or an earlier call already
        // claimed it, this call only logs.
        if (!session.beginResolution()) {
            invalidEvent("catch reveal resolution transition", player, sessionId);
            return;
        }
        service.resolveClaimed(player, session, "owner catch reveal completed");
    }

    /**
     * Public entry for starting combat; startCombatInternal does the state check.
     */
    public static boolean beginCombat(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        return session != null && get(serverOf(player)).startCombatInternal(player, session);
    }

    /**
     * Accepts a hit only if the session id matches, the state is COMBAT and the target id equals
     * the current primary or secondary target.
     */
    public static void onCombatInput(ServerPlayer player, CombatInputPayload payload) {
        FishingSession session = current(player, payload.sessionId());
        boolean primaryTarget = session != null && session.combatTargetId()
                .map(payload.targetId()::equals).orElse(false);
        boolean secondaryTarget = session != null && session.combatSecondaryTargetId()
                .map(payload.targetId()::equals).orElse(false);
        if (session == null || session.state() != FishingSessionState.COMBAT
                || (!primaryTarget && !secondaryTarget)) {
            invalidEvent("combat input owner/session/target", player, payload.sessionId());
            return;
        }
        // Inputs at or after either the target deadline or the pattern deadline are dropped;
        // tickCombat handles the expiry at that same tick.
        long gameTick = player.level().getGameTime();
        if (gameTick >= session.combatTargetDeadlineTick()
                || gameTick >= session.combatPatternDeadlineTick()) {
            invalidEvent("combat input after target deadline", player, payload.sessionId());
            return;
        }
        // Long.MIN_VALUE marks that no input has been taken yet; checking it first keeps the
        // subtraction from overflowing. With the one-tick minimum, inputs at ticks 500 and 500
        // fail while 500 and 501 pass.
        if (session.lastCombatInputTick() != Long.MIN_VALUE
                && gameTick - session.lastCombatInputTick() < COMBAT_MIN_INPUT_INTERVAL_TICKS) {
            invalidEvent("combat input rate", player, payload.sessionId());
            return;
        }
        // The session checks the input sequence and applies the hit; a refusal is logged and no
        // snapshot is sent.
        if (!session.applyCombatInput(payload.targetId(), payload.inputSequence(), gameTick)) {
            invalidEvent("combat input sequence", player, payload.sessionId());
            return;
        }
        get(serverOf(player)).sendCombatSnapshot(player, session, gameTick, true);
    }

    /**
     * Only valid during COMBAT; the session decides whether a repeat mark is accepted.
     */
    public static boolean markMeaningfulParticipation(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        if (session == null || session.state() != FishingSessionState.COMBAT) {
            invalidEvent("meaningful participation", player, sessionId);
            return false;
        }
        return session.markMeaningfulParticipation();
    }

    /**
     * No state check here; FishingSession.recordOutcome alone decides whether the outcome is
     * valid, and duplicates are logged as warnings.
     */
    public static boolean recordOutcome(ServerPlayer player, UUID sessionId, FishingSessionState outcome) {
        FishingSession session = current(player, sessionId);
        if (session == null) {
            invalidEvent("outcome", player, sessionId);
            return false;
        }
        if (!session.recordOutcome(outcome)) {
            Reelbound.LOGGER.warn("Rejected duplicate or invalid outcome {} for Reelbound session {}",
                    outcome, sessionId);
            return false;
        }
        return true;
    }

    /**
     * Claims the resolution step for the current session and logs when the claim is refused.
     */
    public static boolean beginResolution(ServerPlayer player, UUID sessionId) {
        FishingSession session = current(player, sessionId);
        if (session != null && session.beginResolution()) {
            return true;
        }
        invalidEvent("begin resolution", player, sessionId);
        return false;
    }

    /**
     * Always rejected and logged. Sessions are closed only through finishResolution, reached from
     * resolveClaimed after rewards are delivered.
     */
    public static boolean completeResolution(ServerPlayer player, UUID sessionId, String futureResultSlot) {
        invalidEvent("client or legacy complete resolution is not an award path", player, sessionId);
        return false;
    }

    /**
     * Cancel by session id. Here session.cancel runs before removal, and removeAfterCancel cleans
     * entities only if the map still held this exact session.
     */
    public static boolean cancel(ServerPlayer player, UUID sessionId, String reason) {
        Objects.requireNonNull(reason, "reason");
        FishingSession session = current(player, sessionId);
        if (session == null || !session.cancel(reason)) {
            invalidEvent("cancel (duplicate or stale)", player, sessionId);
            return false;
        }
        FishingTrace.server("SESSION_INVALIDATED id={} reason={}", session.sessionId(), reason);
        // Client screens are closed even if removal below finds the map already changed.
        sendRevealCancel(player, session, reason);
        get(serverOf(player)).removeAfterCancel(player.getUUID(), session, reason);
        return true;
    }

    /**
     * Per-tick pass over online players, then a sweep of sessions whose players are gone. Cancel
     * checks have a fixed priority (death, then world change, then lost rod), and only one cancel
     * reason applies per tick.
     */
    private void tick() {
        // Collects online UUIDs during the loop so the sweep below does not need a second pass
        // over the player list.
        Set<UUID> onlineNow = new HashSet<>();
        for (ServerPlayer player : server.get().getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            onlineNow.add(id);
            FishingSession session = activeSessions.get(id);
            if (session == null) {
                continue;
            }
            if (player.isDeadOrDying()) {
                cancelInternal(player, session, "death");
            } else if (!session.dimension().equals(player.level().dimension())) {
                cancelInternal(player, session, "world change");
            } else if (!ReelboundRodLifecycle.isOwnedRod(player.getItemBySlot(EquipmentSlot.OFFHAND), player)) {
                cancelInternal(player, session, "bound rod invalidated");
            } else if ((session.state() != FishingSessionState.ROULETTE
                    && session.state() != FishingSessionState.COMBAT)
                    || tickNativeCastHook(player, session)) {
                // Combat starts once the reveal time has passed and either the client acknowledged
                // or 40 more ticks went by. Example: finish at 1060 with no acknowledgment means
                // combat starts at 1100.
                if (session.state() == FishingSessionState.ROULETTE) {
                    long now = player.level().getGameTime();
                    if (now >= session.revealFinishGameTick()
                            && (session.revealAcknowledged()
                            || now >= session.revealFinishGameTick() + REVEAL_ACK_GRACE_TICKS)) {
                        // finishReveal refusing the transition cancels the session instead of
                        // retrying next tick.
                        if (session.finishReveal()) {
                            if (!startCombatInternal(player, session)) {
                                cancelInternal(player, session, "combat start failed");
                            }
                        } else {
                            cancelInternal(player, session, "rarity roulette transition failed");
                        }
                    }
                } else if (session.state() == FishingSessionState.REVEAL) {
                    // A successful catch resolves only with an acknowledgment after the finish
                    // tick. Without one, it is cancelled 100 ticks past finish; a finish at 2030
                    // times out at 2130.
                    long now = player.level().getGameTime();
                    if (now >= session.catchRevealFinishGameTick()
                            && session.catchRevealAcknowledged()) {
                        if (session.beginResolution()) {
                            resolveClaimed(player, session, "success catch reveal complete");
                        } else {
                            cancelInternal(player, session, "catch reveal resolution transition failed");
                        }
                    } else if (now >= session.catchRevealFinishGameTick()
                            + CATCH_REVEAL_ACK_GRACE_TICKS) {
                        cancelInternal(player, session, "catch reveal acknowledgment timed out");
                    }
                } else if (session.state() == FishingSessionState.COMBAT) {
                    // Combat deadlines, pattern rewards, target movement, gauge decay and
                    // snapshots all run here.
                    tickCombat(player, session, player.level().getGameTime());
                }
            }
        }
        // Iterates over a copy because entries are removed during the loop. Sessions of players no
        // longer online are cancelled without packets, since there is no one to send them to.
        for (UUID id : new HashSet<>(activeSessions.keySet())) {
            if (!onlineNow.contains(id)) {
                FishingSession session = activeSessions.remove(id);
                if (session != null && session.cancel("disconnect")) {
                    FishingTrace.server("SESSION_INVALIDATED id={} reason=disconnect",
                            session.sessionId());
                    cleanupTemporaryEntities(session, "disconnect");
                }
            }
        }
    }

    /**
     * Used by the disconnect and death callbacks. It removes whatever session the UUID maps to
     * before cancelling, so the entry is gone even if cancel is refused.
     */
    private void cancelByPlayer(ServerPlayer player, String reason) {
        FishingSession session = activeSessions.remove(player.getUUID());
        if (session != null && session.cancel(reason)) {
            FishingTrace.server("SESSION_INVALIDATED id={} reason={}", session.sessionId(), reason);
            sendRevealCancel(player, session, reason);
            cleanupTemporaryEntities(session, reason);
        }
    }

    /**
     * remove(key, value) fails when the map holds a different or no session, and then cancel is
     * skipped by short-circuit. This keeps a stale session object from touching a newer encounter.
     */
    private void cancelInternal(ServerPlayer player, FishingSession session, String reason) {
        if (activeSessions.remove(player.getUUID(), session) && session.cancel(reason)) {
            FishingTrace.server("SESSION_INVALIDATED id={} reason={}", session.sessionId(), reason);
            sendRevealCancel(player, session, reason);
            cleanupTemporaryEntities(session, reason);
        }
    }

    /**
     * Cleanup only for a session still mapped to this player; cancel() has already changed its
     * state.
     */
    private void removeAfterCancel(UUID playerId, FishingSession session, String reason) {
        if (activeSessions.remove(playerId, session)) {
            cleanupTemporaryEntities(session, reason);
        }
    }

    /**
     * Requires CAST with both rarity and catch chosen, which startEncounterAfterCast sets just
     * before calling here.
     */
    private boolean beginRevealInternal(ServerPlayer player, FishingSession session) {
        if (session.state() != FishingSessionState.CAST
                || session.chosenCatchId().isEmpty()
                || session.chosenRarity().isEmpty()) {
            invalidEvent("reveal start", player, session.sessionId());
            return false;
        }
        // Absolute start and finish ticks, e.g. start 1000 gives finish 1060. tick() and
        // onRevealComplete compare game time against the stored finish.
        long startTick = player.level().getGameTime();
        long finishTick = startTick + REVEAL_DURATION_TICKS;
        // XOR of the two halves of the session UUID gives the client a seed that is the same for
        // every packet of this session.
        long visualSeed = session.sessionId().getMostSignificantBits()
                ^ session.sessionId().getLeastSignificantBits();
        // The session refuses a second reveal start, and then no packet is sent.
        if (!session.beginReveal(startTick, finishTick, visualSeed)) {
            return false;
        }
        Reelbound.LOGGER.debug("Reelbound rarity roulette started for session {} ({})",
                session.sessionId(), session.chosenRarity().orElseThrow().path());
        RevealNetworking.sendStart(player, new RevealStartPayload(session.sessionId(),
                session.chosenRarity().orElseThrow(), startTick, REVEAL_DURATION_TICKS, visualSeed));
        FishingTrace.server("ROULETTE_PACKET_SENT id={} rarity={}",
                session.sessionId(), session.chosenRarity().orElseThrow().path());
        FishingTrace.ui("SEND_OPEN_ROULETTE id={} rarity={}",
                session.sessionId(), session.chosenRarity().orElseThrow().path());
        return true;
    }

    /**
     * Expects the state to still be ROULETTE; both callers run it right after finishReveal, and
     * beginCombat calls it directly.
     */
    private boolean startCombatInternal(ServerPlayer player, FishingSession session) {
        if (session.state() != FishingSessionState.ROULETTE) {
            invalidEvent("combat start", player, session.sessionId());
            return false;
        }
        long now = player.level().getGameTime();
        CatchRarity rarity = session.chosenRarity().orElse(null);
        if (rarity == null) {
            invalidEvent("combat start without selected rarity", player, session.sessionId());
            return false;
        }
        // The difficulty score is rolled from the chosen rarity with the level's random source,
        // and then fixed for the whole combat.
        int difficultyScore = CombatDifficultyService.sampleScore(rarity, player.level().getRandom());
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
        int expertiseLevel = profile.getExpertiseLevel();
        // Round 0 pattern chosen from session id and score; later rounds reuse the same pattern
        // type through startNextCombatPattern.
        FishingCombatPattern pattern = CombatDifficultyService.selectPattern(session.sessionId(), 0, difficultyScore);
        PatternSpec spec = patternSpec(session, pattern, 0, now, difficultyScore, expertiseLevel);
        // patternSpec returns null when deadline arithmetic overflows; that and a refused
        // beginCombat are both reported as a duplicate start and return false.
        if (spec == null || !session.beginCombat(spec.primaryId(), spec.primaryHp(), spec.targetDeadlineTick(),
                COMBAT_INITIAL_GAUGE_PERCENT, difficultyScore, expertiseLevel, pattern, 0, spec.targetCount(),
                spec.secondaryId(), spec.secondaryHp(), spec.patternDeadlineTick(), spec.successGaugeGain(),
                spec.expiryGaugePenalty(), spec.primaryXPercent(), spec.primaryYPercent(),
                spec.secondaryXPercent(), spec.secondaryYPercent())) {
            invalidEvent("duplicate combat start", player, session.sessionId());
            return false;
        }
        // The start payload uses the state just written by beginCombat, so the client's first
        // frame matches the server.
        CombatNetworking.sendStart(player, combatStartPayload(session, now));
        FishingTrace.server("COMBAT_STARTED id={} pattern={}", session.sessionId(), pattern);
        Reelbound.LOGGER.debug("Reelbound combat started: {} pattern for session {}", pattern, session.sessionId());
        return true;
    }

    /**
     * Keeps bobberPosition in line with where the hook actually floats. A hook that is missing,
     * dead, owned by someone else or no longer the player's current hook is left alone.
     */
    private boolean tickNativeCastHook(ServerPlayer player, FishingSession session) {
        FishingHook bobber = session.nativeBobber();
        ServerLevel level = player.level();
        if (bobber == null || !bobber.isAlive()
                || bobber.getPlayerOwner() != player
                || bobber.level() != level
                || ReelboundRodLifecycle.currentFishingHook(player) != bobber) {
            return true;
        }
        if (bobber.isInWater()) {
            // When the hook's own block is not water, for example when it sits just above the
            // surface, the block below is tried once.
            BlockPos waterPos = bobber.blockPosition();
            if (!level.getBlockState(waterPos).getFluidState().is(FluidTags.WATER)) {
                waterPos = waterPos.below();
            }
            if (level.getBlockState(waterPos).getFluidState().is(FluidTags.WATER)) {
                session.updateBobberPosition(waterPos);
                // markLandingSplashSent succeeds only once per session, so the splash particles
                // play on the first water contact only.
                if (session.markLandingSplashSent()) {
                    level.sendParticles(ParticleTypes.SPLASH, bobber.getX(), bobber.getY(), bobber.getZ(),
                            6, 0.12, 0.04, 0.12, 0.015);
                }
            }
        }
        return true;
    }

    /**
     * Handles one combat tick: either pattern expiry, pattern completion, chain advance or
     * movement, then gauge decay, depletion and a periodic snapshot. An early return in any branch
     * skips decay for that tick.
     */
    private void tickCombat(ServerPlayer player, FishingSession session, long gameTick) {
        // Ticks no later than the session's recorded start tick are ignored.
        if (gameTick <= session.startedAtGameTick()) {
            return;
        }
        // Deadline expiry. The penalty is applied once per pattern: the flag is set first, then
        // the penalty; if either is refused, processing stops for this tick.
        if (gameTick >= session.combatTargetDeadlineTick()
                || gameTick >= session.combatPatternDeadlineTick()) {
            if (!session.combatPatternPenaltyApplied()
                    && (!session.markCombatPatternPenaltyApplied()
                    || !session.applyTargetExpiryPenalty(session.combatPatternExpiryPenalty()))) {
                return;
            }
            // A gauge driven to 0 or below by the penalty ends combat as a failure.
            if (session.combatGaugePercent() <= 0) {
                resolveCombat(player, session, false, "pattern deadline depleted gauge");
                return;
            }
            // With no next pattern available, an expired pattern also ends as a failure.
            if (!startNextCombatPattern(session, gameTick)) {
                resolveCombat(player, session, false, "pattern deadline");
                return;
            }
            sendCombatSnapshot(player, session, gameTick, true);
        } else if (session.combatPatternComplete()) {
            if (!session.combatPatternRewardApplied()
                    && (!session.markCombatPatternRewardApplied()
                    || !session.applyTargetCompletionGain(session.combatPatternRewardGain()))) {
                return;
            }
            // A gauge of 100 or more after the gain ends combat as a success.
            if (session.combatGaugePercent() >= 100) {
                resolveCombat(player, session, true, "gauge reached 100 percent");
                return;
            }
            // If no further pattern can be scheduled after a completed one, the result is a
            // success, not a failure.
            if (!startNextCombatPattern(session, gameTick)) {
                resolveCombat(player, session, true, "pattern completed");
                return;
            }
            sendCombatSnapshot(player, session, gameTick, true);
        } else if (session.combatPattern().orElseThrow() == FishingCombatPattern.CHAIN
                && session.combatTargetHp() <= 0) {
            PatternSpec next = chainNextTarget(session, gameTick);
            if (next == null || !session.advanceChainTarget(next.primaryId(), next.primaryHp(),
                    next.primaryXPercent(), next.primaryYPercent())) {
                return;
            }
            sendCombatSnapshot(player, session, gameTick, true);
        } else if (session.combatPattern().orElseThrow() == FishingCombatPattern.MOVING) {
            // Target position derived from game time and the session id, no stored state needed. x
            // runs 20 to 80 and steps every 8 ticks; y runs 25 to 75 and steps every 11 ticks.
            // Example: tick 800 with low bits 0 gives floorMod(100, 61) = 39, so x = 59.
            int move = (int) Math.floorMod(gameTick / 8 + session.sessionId().getLeastSignificantBits(), 61L);
            int x = 20 + move;
            int y = 25 + (int) Math.floorMod(gameTick / 11 + session.sessionId().getMostSignificantBits(), 51L);
            // A snapshot is sent only when the position changes, and unforced, so the usual
            // throttle still applies.
            if (session.setCombatTargetPosition(x, y)) {
                sendCombatSnapshot(player, session, gameTick, false);
            }
        }

        // Age counts from startedAtGameTick. Example: interval 20 and amount 3 drop the gauge from
        // 50 to 47 when the age reaches 40.
        long combatAge = gameTick - session.startedAtGameTick();
        int decayInterval = CombatDifficultyService.gaugeDecayIntervalTicks(session.combatDifficultyScore());
        int decayAmount = CombatDifficultyService.gaugeDecayPercent(session.combatDifficultyScore());
        if (combatAge > 0L && combatAge % decayInterval == 0L) {
            // A refused gauge write stops this tick before the depletion check.
            if (!session.setCombatGauge(session.combatGaugePercent() - decayAmount)) {
                return;
            }
        }
        // Depletion by decay is a failure, checked after all branches above.
        if (session.combatGaugePercent() <= 0) {
            resolveCombat(player, session, false, "gauge depleted");
            return;
        }
        // Unforced periodic snapshot on even ticks; sendCombatSnapshot also throttles against the
        // last snapshot tick.
        if (gameTick % COMBAT_SNAPSHOT_INTERVAL_TICKS == 0L) {
            sendCombatSnapshot(player, session, gameTick, false);
        }
    }

    /**
     * Next round of the same pattern type, with deadlines counted from the current tick. False
     * when scheduling overflows or the session refuses the round.
     */
    private boolean startNextCombatPattern(FishingSession session, long gameTick) {
        int round = session.combatPatternRound() + 1;
        FishingCombatPattern pattern = session.combatPattern().orElseThrow();
        PatternSpec spec = patternSpec(session, pattern, round, gameTick);
        return spec != null && session.beginNextCombatPattern(spec.primaryId(), spec.primaryHp(),
                spec.targetDeadlineTick(), pattern, round, spec.targetCount(),
                spec.secondaryId(), spec.secondaryHp(), spec.patternDeadlineTick(),
                spec.successGaugeGain(), spec.expiryGaugePenalty(), spec.primaryXPercent(),
                spec.primaryYPercent(), spec.secondaryXPercent(), spec.secondaryYPercent());
    }

    /**
     * Plans the next CHAIN step in the same round. A new target deadline is counted from now while
     * the pattern deadline is kept. The target id comes from "chain:round:step", so it is the same
     * on every call for that step.
     */
    private PatternSpec chainNextTarget(FishingSession session, long now) {
        int next = session.combatPatternStep() + 1;
        CombatDifficultyService.ChallengePlan plan = CombatDifficultyService.challenge(
                session.chosenRarity().orElseThrow(), session.combatDifficultyScore(),
                session.combatExpertiseLevel(), FishingCombatPattern.CHAIN,
                session.combatPatternRound(), next);
        UUID id = targetId(session, "chain:" + session.combatPatternRound() + ":" + next);
        try {
            // Math.addExact throws instead of wrapping to a past tick; the overflow is logged and
            // null makes the caller skip the advance.
            long deadline = Math.addExact(now, plan.targetDeadlineTicks());
            return patternSpec(session, id, plan, deadline, session.combatPatternDeadlineTick());
        } catch (ArithmeticException exception) {
            Reelbound.LOGGER.error("Could not schedule next Reelbound Chain target {}",
                    session.sessionId(), exception);
            return null;
        }
    }

    /**
     * Later rounds reuse the difficulty score and expertise stored at combat start.
     */
    private PatternSpec patternSpec(FishingSession session, FishingCombatPattern pattern, int round, long now) {
        return patternSpec(session, pattern, round, now,
                session.combatDifficultyScore(), session.combatExpertiseLevel());
    }

    /**
     * Builds round data at step 0. The key is the lowercase pattern name plus the round, such as
     * "double:2", and it seeds the target ids. Only DOUBLE patterns get a secondary target.
     */
    private PatternSpec patternSpec(FishingSession session, FishingCombatPattern pattern, int round, long now,
            int difficultyScore, int expertiseLevel) {
        String key = pattern.name().toLowerCase(Locale.ROOT) + ":" + round;
        CombatDifficultyService.ChallengePlan plan = CombatDifficultyService.challenge(
                session.chosenRarity().orElseThrow(), difficultyScore,
                expertiseLevel, pattern, round, 0);
        UUID primaryId = targetId(session, key + ":primary");
        try {
            // Both deadlines are absolute ticks. Example: now 5000 with a 60-tick target window
            // and a 200-tick pattern window gives 5060 and 5200.
            long deadline = Math.addExact(now, plan.targetDeadlineTicks());
            long patternDeadline = Math.addExact(now, plan.patternDeadlineTicks());
            UUID secondary = pattern == FishingCombatPattern.DOUBLE
                    ? targetId(session, key + ":secondary") : null;
            return patternSpec(session, primaryId, plan, deadline, patternDeadline, secondary);
        } catch (ArithmeticException exception) {
            Reelbound.LOGGER.error("Could not schedule Reelbound {} pattern {}", pattern,
                    session.sessionId(), exception);
            return null;
        }
    }

    /**
     * Used for chain steps: a secondary id exists only when the plan gives secondary HP. Its key
     * "double:round:secondary" equals the one the other overload builds for a DOUBLE pattern in
     * the same round.
     */
    private static PatternSpec patternSpec(FishingSession session, UUID primaryId,
            CombatDifficultyService.ChallengePlan plan, long targetDeadline, long patternDeadline) {
        UUID secondary = plan.secondaryHp() > 0
                ? targetId(session, "double:" + session.combatPatternRound() + ":secondary") : null;
        return patternSpec(session, primaryId, plan, targetDeadline, patternDeadline, secondary);
    }

    /**
     * Secondary HP is forced to 0 when there is no secondary id, so the payloads never show HP for
     * a target that does not exist.
     */
    private static PatternSpec patternSpec(FishingSession session, UUID primaryId,
            CombatDifficultyService.ChallengePlan plan, long targetDeadline, long patternDeadline, UUID secondary) {
        return new PatternSpec(primaryId, plan.primaryHp(), targetDeadline, patternDeadline,
                plan.targetCount(), secondary, secondary == null ? 0 : plan.secondaryHp(),
                plan.successGaugeGain(), plan.expiryGaugePenalty(), plan.primaryXPercent(),
                plan.primaryYPercent(), plan.secondaryXPercent(), plan.secondaryYPercent());
    }

    /**
     * Name-based UUID of "sessionId:key", so the same session and key always give the same target
     * id; client inputs must echo it back.
     */
    private static UUID targetId(FishingSession session, String key) {
        return UUID.nameUUIDFromBytes((session.sessionId() + ":" + key).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only acts in COMBAT, so a second call after the outcome is recorded does nothing. A success
     * goes to the final catch reveal and waits for acknowledgment, while a failure resolves at
     * once.
     */
    private void resolveCombat(ServerPlayer player, FishingSession session, boolean success, String reason) {
        if (session.state() != FishingSessionState.COMBAT) {
            return;
        }
        FishingSessionState outcome = success ? FishingSessionState.SUCCESS : FishingSessionState.FAILURE;
        // recordOutcome must succeed exactly once; otherwise the session is cancelled and nothing
        // is granted.
        if (!session.recordOutcome(outcome)) {
            Reelbound.LOGGER.error("Could not resolve Reelbound combat session {} exactly once ({})",
                    session.sessionId(), reason);
            cancelInternal(player, session, "combat resolution failure");
            return;
        }
        FishingTrace.server("RESOLUTION id={} outcome={} reason={}",
                session.sessionId(), outcome, reason);
        // The hook and cast presentation end before either path, so the reveal or reward does not
        // play over a live bobber.
        endCastVisual(player, session);
        if (success) {
            long startTick = player.level().getGameTime();
            long finishTick = startTick + CATCH_REVEAL_DURATION_TICKS;
            // The finish tick is 30 ticks after now; tick() and onCatchRevealComplete compare
            // against it.
            if (!session.beginCatchReveal(finishTick)) {
                Reelbound.LOGGER.error("Could not begin final catch reveal for Reelbound session {} ({})",
                        session.sessionId(), reason);
                cancelInternal(player, session, "final catch reveal transition failed");
                return;
            }
            Identifier selectedCatch = session.chosenCatchId().orElseThrow();
            Identifier selectedBiome = session.selectedBiome().orElseThrow();
            // Sell value of the first sellable registered definition with the chosen id in the
            // chosen biome, or 0 when none is sellable.
            long revealValue = CatchRegistry.all().stream()
                    .filter(definition -> definition.id().equals(selectedCatch))
                    .filter(CatchDefinition::sellable)
                    .mapToLong(definition -> BiomeCatchEconomy.sellValue(definition, selectedBiome))
                    .findFirst().orElse(0);
            // The catch chance is sent in hundredths of a percent: a probability of 0.1234 becomes
            // 1234, and a catch missing from the table becomes 0.
            RevealNetworking.sendCatchReveal(player, new CatchRevealStartPayload(session.sessionId(),
                    selectedCatch, session.chosenRarity().orElseThrow(), selectedBiome, revealValue,
                    (int) Math.round(CatchSelectionService.conditionalItemProbabilities(
                            session.selectedBiome().orElseThrow(), session.chosenRarity().orElseThrow())
                            .getOrDefault(session.chosenCatchId().orElseThrow(), 0.0) * 10_000.0),
                    startTick, CATCH_REVEAL_DURATION_TICKS));
            FishingTrace.server("FINAL_REVEAL id={} catch={} reward=pending",
                    session.sessionId(), session.chosenCatchId().orElseThrow());
            return;
        }
        // Failure path: claim resolution directly, since there is no reveal to wait for.
        if (!session.beginResolution()) {
            Reelbound.LOGGER.error("Could not claim terminal Reelbound resolution {} ({})",
                    session.sessionId(), reason);
            cancelInternal(player, session, "terminal resolution claim failed");
            return;
        }
        resolveClaimed(player, session, reason);
    }

    /**
     * Delivers rewards through FishingEncounterResolutionService, then closes the session. The
     * session is already removed when the end packet is sent, so later events with this id are
     * rejected by current().
     */
    private void resolveClaimed(ServerPlayer player, FishingSession session, String reason) {
        FishingEncounterResolutionService.ResolutionResult result
                = FishingEncounterResolutionService.resolve(player, session);
        // A rejected claim cancels the session instead of closing it as resolved.
        if (!result.accepted()) {
            Reelbound.LOGGER.error("Terminal reward claim rejected for Reelbound session {} ({})",
                    session.sessionId(), reason);
            cancelInternal(player, session, "terminal reward claim rejected");
            return;
        }
        // The delivered catch id, or "none", is stored as the session's result slot.
        String resultSlot = result.deliveredCatchId() == null ? "none" : result.deliveredCatchId().toString();
        if (!finishResolution(player, session, resultSlot)) {
            Reelbound.LOGGER.error("Could not close resolved Reelbound session {} after reward delivery",
                    session.sessionId());
            cancelInternal(player, session, "terminal session close failed");
            return;
        }
        // Celebration only when success was shown and the delivery completed in full.
        if (result.presentedSuccess() && result.delivery().fullyDelivered()) {
            RarityCelebrationService.trigger(player, session.sessionId(),
                    session.chosenRarity().orElseThrow());
        }
        // Reports success to the client only when the delivered catch is exactly the chosen one,
        // after a successful outcome and full delivery.
        boolean exactCatchDelivered = session.terminalOutcomeWasSuccess()
                && result.presentedSuccess() && result.delivery().fullyDelivered()
                && result.deliveredCatchId() != null
                && result.deliveredCatchId().equals(session.chosenCatchId().orElse(null));
        CombatNetworking.sendEnd(player, new CombatEndPayload(session.sessionId(),
                session.combatTargetId().orElseThrow(), exactCatchDelivered,
                exactCatchDelivered, session.combatGaugePercent()));
        Reelbound.LOGGER.debug("Reelbound resolution complete for session {}: {} delivered={} XP={} ({})",
                session.sessionId(), result.presentedSuccess() ? "success" : "failure",
                result.deliveredCatchId(), result.rodXp(), reason);
    }

    /**
     * Discards the hook and stops the cast presentation for the given player; unlike
     * cleanupTemporaryEntities it always sends the stop packet.
     */
    private static void endCastVisual(ServerPlayer player, FishingSession session) {
        FishingHook bobber = session.nativeBobber();
        if (bobber != null) {
            ReelboundRodLifecycle.clearFishingHook(player, bobber);
            if (bobber.isAlive()) {
                bobber.discard();
            }
            session.clearNativeBobber();
        }
        FishingPresentationNetworking.sendStop(player,
                new FishingPresentationStopPayload(session.sessionId()));
    }

    /**
     * Closes a session only if it is still the player's current one, is RESOLVING, has its
     * resolution effects applied and accepts the result slot. Returns whether this call removed it
     * from the map.
     */
    static boolean finishResolution(ServerPlayer player, FishingSession session, String resultSlot) {
        FishingSession current = current(player, session.sessionId());
        if (current != session || session.state() != FishingSessionState.RESOLVING
                || !session.resolutionEffectsApplied()
                || !session.completeResolution(resultSlot)) {
            invalidEvent("finish resolution", player, session.sessionId());
            return false;
        }
        // Identity-based removal, so a newer session for the same player is never removed.
        boolean removed = get(serverOf(player)).activeSessions.remove(player.getUUID(), session);
        if (removed) {
            cleanupTemporaryEntities(session, "resolution completed");
        }
        return removed;
    }

    /**
     * Unforced snapshots are throttled: with the last one at tick 100, a call at 101 is skipped
     * and one at 102 is sent. Forced snapshots always go out and still reset the throttle.
     */
    private void sendCombatSnapshot(ServerPlayer player, FishingSession session,
            long gameTick, boolean force) {
        if (!force && session.combatLastSnapshotTick() != Long.MIN_VALUE
                && gameTick - session.combatLastSnapshotTick() < COMBAT_SNAPSHOT_INTERVAL_TICKS) {
            return;
        }
        // markCombatSnapshot refusing the tick also suppresses an unforced send.
        if (!force && !session.markCombatSnapshot(gameTick)) {
            return;
        }
        if (force) {
            // The forced path records the tick but sends whatever the result.
            session.markCombatSnapshot(gameTick);
        }
        CombatNetworking.sendSnapshot(player, combatSnapshotPayload(session, gameTick));
    }

    /**
     * The same fields as a snapshot plus the rarity. A missing rarity throws IllegalStateException
     * instead of sending an incomplete start.
     */
    private static CombatStartPayload combatStartPayload(FishingSession session, long gameTick) {
        CatchRarity rarity = session.chosenRarity()
                .orElseThrow(() -> new IllegalStateException("Selected Reelbound rarity is missing"));
        // The pattern is sent by ordinal, so the client's enum order must match
        // FishingCombatPattern.
        return new CombatStartPayload(session.sessionId(), session.combatTargetId().orElseThrow(),
                session.combatTargetMaxHp(), session.combatTargetHp(), session.combatGaugePercent(),
                session.combatTargetDeadlineTick(), gameTick, session.combatPattern().orElseThrow().ordinal(),
                session.combatPatternStep(), session.combatSecondaryTargetId().orElse(new UUID(0L, 0L)),
                session.combatSecondaryTargetMaxHp(), session.combatSecondaryTargetHp(),
                session.combatTargetXPercent(), session.combatTargetYPercent(),
                session.combatSecondaryTargetXPercent(), session.combatSecondaryTargetYPercent(),
                rarity);
    }

    /**
     * Per-tick state for the client; the same layout as the start payload without the rarity.
     */
    private static CombatSnapshotPayload combatSnapshotPayload(FishingSession session, long gameTick) {
        return new CombatSnapshotPayload(session.sessionId(), session.combatTargetId().orElseThrow(),
                session.combatTargetMaxHp(), session.combatTargetHp(), session.combatGaugePercent(),
                session.combatTargetDeadlineTick(), gameTick, session.combatPattern().orElseThrow().ordinal(),
                session.combatPatternStep(), session.combatSecondaryTargetId().orElse(new UUID(0L, 0L)),
                session.combatSecondaryTargetMaxHp(), session.combatSecondaryTargetHp(),
                session.combatTargetXPercent(), session.combatTargetYPercent(),
                session.combatSecondaryTargetXPercent(), session.combatSecondaryTargetYPercent());
    }

    /**
     * Spectators, dying players and riders cannot start a cast.
     */
    private static boolean eligible(ServerPlayer player) {
        return !player.isSpectator() && !player.isDeadOrDying() && !player.isPassenger();
    }

    /**
     * Marches along the look ray in 0.12-block steps up to the first solid block or 8 blocks.
     * About 66 samples, each probing up to seven blocks vertically, nearest offsets first and
     * below before above. The first water point passing distance, height, line-of-sight and biome
     * checks wins, so the nearest water along the ray is chosen.
     */
    private static CastTarget findWaterTarget(ServerPlayer player) {
        ServerLevel level = player.level();
        Vec3 from = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 rayEnd = from.add(direction.scale(MAX_CAST_DISTANCE));
        // Ignores fluids so water does not count as an obstruction, only solid colliders.
        BlockHitResult obstruction = level.clip(new ClipContext(from, rayEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double reachableDistance = obstruction.getType() == HitResult.Type.BLOCK
                ? Math.min(MAX_CAST_DISTANCE, from.distanceTo(obstruction.getLocation()))
                : MAX_CAST_DISTANCE;
        double step = 0.12;
        // The small epsilon keeps the last sample when floating-point steps land just past the
        // reachable distance.
        for (double distance = step; distance <= reachableDistance + 1.0E-6; distance += step) {
            Vec3 point = from.add(direction.scale(distance));
            // Sample points far above or below eye level are skipped without probing any block.
            if (Math.abs(point.y - from.y) > MAX_CAST_VERTICAL_DELTA) {
                continue;
            }
            for (int verticalOffset : new int[] {0, -1, 1, -2, 2, -3, 3}) {
                BlockPos position = BlockPos.containing(point.x, point.y + verticalOffset, point.z);
                FluidState fluid = level.getBlockState(position).getFluidState();
                if (!fluid.is(FluidTags.WATER)) {
                    continue;
                }
                // The target sits 0.06 below the fluid surface; a block at y 62 with fluid height
                // 0.9 gives 62.84.
                double surfaceY = position.getY() + fluid.getHeight(level, position);
                Vec3 waterPoint = new Vec3(point.x, surfaceY - 0.06, point.z);
                double targetDistance = from.distanceTo(waterPoint);
                if (Math.abs(waterPoint.y - from.y) > MAX_CAST_VERTICAL_DELTA
                        || targetDistance > MAX_CAST_DISTANCE) {
                    continue;
                }
                // A second ray to the water point itself. A block hit counts only if it is more
                // than 0.08 short of the target, so a hit right at the surface edge does not
                // reject it.
                BlockHitResult targetObstruction = level.clip(new ClipContext(from, waterPoint,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (targetObstruction.getType() == HitResult.Type.BLOCK
                        && from.distanceTo(targetObstruction.getLocation()) + 0.08 < targetDistance) {
                    continue;
                }
                Identifier biome = level.getBiome(position).unwrapKey()
                        .map(key -> key.identifier()).orElse(null);
                // Water in a biome without a registry key is skipped and the search continues.
                if (biome != null) {
                    return new CastTarget(position, waterPoint, biome);
                }
            }
        }
        return null;
    }

    /**
     * Removes the hook from its owner's fishing state and discards it. It sends no packets, so
     * callers that need the client told call sendRevealCancel themselves.
     */
    private static void cleanupTemporaryEntities(FishingSession session, String reason) {
        FishingTrace.server("CLEANUP id={} state={} reason={}", session.sessionId(), session.state(), reason);
        Reelbound.LOGGER.info("[ReelboundUI] CLEANUP session={} reason={}", session.sessionId(), reason);
        FishingHook bobber = session.nativeBobber();
        if (bobber != null) {
            // The owner is taken from the hook, so cleanup also works after the player has left.
            Player owner = bobber.getPlayerOwner();
            if (owner != null) {
                ReelboundRodLifecycle.clearFishingHook(owner, bobber);
            }
            if (bobber.isAlive()) {
                bobber.discard();
            }
            session.clearNativeBobber();
        }
        Reelbound.LOGGER.debug("Reelbound cleanup complete for session {} temporary state ({})",
                session.sessionId(), session.bobberReference());
    }

    /**
     * Applies a named state transition to the player's current session and logs a warning when the
     * session is stale or refuses it.
     */
    private static boolean transitionCurrent(ServerPlayer player, UUID sessionId,
            FishingSessionState next, String event) {
        FishingSession session = current(player, sessionId);
        if (session != null && session.transition(next, event)) {
            return true;
        }
        invalidEvent(event, player, sessionId);
        return false;
    }

    /**
     * Returns the player's active session only if its id equals the given one. A null id or an id
     * from an ended session gives null, which every caller treats as a stale event.
     */
    private static FishingSession current(ServerPlayer player, UUID sessionId) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        if (sessionId == null) {
            return null;
        }
        FishingSession session = get(serverOf(player)).activeSessions.get(player.getUUID());
        return session != null && session.sessionId().equals(sessionId) ? session : null;
    }

    /**
     * Logs only; no caller's state is changed by a rejected event.
     */
    private static void invalidEvent(String event, ServerPlayer player, UUID sessionId) {
        Reelbound.LOGGER.warn("Rejected stale or invalid Reelbound fishing event '{}' for player {} session {}", event, player.getUUID(), sessionId);
    }

    /**
     * Closes both the reveal screen and the cast presentation, whichever phase the session was in.
     */
    private static void sendRevealCancel(ServerPlayer player, FishingSession session, String reason) {
        RevealNetworking.sendCancel(player, new RevealCancelPayload(session.sessionId(), reason));
        FishingPresentationNetworking.sendStop(player, new FishingPresentationStopPayload(session.sessionId()));
    }

    /**
     * A player without a server counts as off-thread and also throws.
     */
    private static void requireServerThread(ServerPlayer player) {
        if (serverOf(player) == null || !serverOf(player).isSameThread()) {
            throw new IllegalStateException("Fishing session changes must run on the server thread");
        }
    }

    private static MinecraftServer serverOf(ServerPlayer player) {
        return player.level().getServer();
    }

    /**
     * Reasons start() can refuse a cast, returned inside StartResult.
     */
    public enum StartFailure { ALREADY_ACTIVE, EXISTING_BOBBER, INVALID_ROD_CONTEXT, INELIGIBLE, NO_VALID_WATER, INTERNAL_TRANSITION }
    /**
     * Accepted results carry the session and a null failure; rejected ones carry the failure and a
     * null session.
     */
    public record StartResult(boolean started, StartFailure failure, FishingSession session) {
        private static StartResult accepted(FishingSession session) { return new StartResult(true, null, session); }
        private static StartResult rejected(StartFailure failure) { return new StartResult(false, failure, null); }
    }
    /**
     * Water block, the aim point just under its surface, and the biome key found at that block.
     */
    private record CastTarget(BlockPos position, Vec3 hitPoint, Identifier biome) {}
    /**
     * One pattern round or chain step: target ids and HP, absolute target and pattern deadline
     * ticks, gauge gain and penalty, and target positions in percent.
     */
    private record PatternSpec(UUID primaryId, int primaryHp, long targetDeadlineTick,
            long patternDeadlineTick, int targetCount, UUID secondaryId, int secondaryHp,
            int successGaugeGain, int expiryGaugePenalty, int primaryXPercent, int primaryYPercent,
            int secondaryXPercent, int secondaryYPercent) {}
}
