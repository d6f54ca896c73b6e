/*
 * Keeps the client-side presentation state for a single fishing session at a time, identified by a
 * UUID. Server payloads start the session (begin), update the tension gauge (combatStart,
 * snapshot) and mark the outcome (successfulReveal, end). end and stop start a 180 ms fade. tick
 * runs the lifecycle: it invalidates the session on disconnect, dimension change or death, and
 * sends a cancel once the overlay screens have been closed. It also clears all state when the fade
 * ends. Renderers read the interpolated values from bobber, alpha, tension and castFactor.
 */
package fensaren.rendering;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensaren.fishing.FishingTrace;
import fensaren.networking.CombatEndPayload;
import fensaren.networking.CombatSnapshotPayload;
import fensaren.networking.FishingPresentationCancelPayload;
import fensaren.networking.FishingPresentationStartPayload;
import fensaren.ui.CatchRevealScreen;
import fensaren.ui.FishingCombatScreen;
import fensaren.ui.RevealRouletteScreen;

/** Smooths server combat data and animates the player-visible line into and out of water. */
public final class FishingPresentationController {
    /**
     * Fade length. alpha goes from 1 to 0 over this span, and tick then clears the session.
     */
    private static final int STOP_FADE_MILLIS = 180;
    /** Height above the reported bobber block at which the bobber is drawn. */
    private static final double BOBBER_SURFACE_OFFSET = 0.84;

    /**
     * Null means there is no session; every session-scoped update compares its payload id with
     * this one.
     */
    private static UUID sessionId;
    private static ResourceKey<Level> dimension;
    private static Vec3 bobber;
    private static Vec3 castOrigin;
    /**
     * -1 means there is no hook entity to follow, so bobber() falls back to the animated cast arc.
     */
    private static int bobberEntityId = -1;
    private static long startedAtNanos;
    /**
     * 0 means the session has not been stopped; the fade and the terminal reaction count from this
     * time.
     */
    private static long stoppedAtNanos;
    /**
     * Kept within 0 to 100, and reset to the neutral 50 for each session.
     */
    private static int gauge = 50;
    private static boolean combat;
    private static boolean presentationWasVisible;
    private static boolean successfulReveal;
    /**
     * Counts consecutive ticks with no Reelbound overlay open once one has been shown; two such
     * ticks trigger the cancel.
     */
    private static int closedScreenTicks;
    private static boolean cancelSent;
    /**
     * 1 after a successful end, -1 after a failed one, and 0 otherwise.
     */
    private static int terminalReaction;

    private FishingPresentationController() {
    }

    public static void begin(FishingPresentationStartPayload payload) {
        // A repeated start for the current session is ignored so the cast animation does not
        // restart. A new id replaces the current session in place.
        if (payload.sessionId() == null || payload.sessionId().equals(sessionId)) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return;
        }
		sessionId = payload.sessionId();
        dimension = client.level.dimension();
		// The bobber is centred on the reported block horizontally and lifted by the surface
		// offset.
		bobber = new Vec3(payload.bobberX() + 0.5, payload.bobberY() + BOBBER_SURFACE_OFFSET,
			payload.bobberZ() + 0.5);
		Vec3 view = client.player.getViewVector(1.0F);
		Vec3 horizontal = new Vec3(view.x, 0.0, view.z);
		// When the player looks almost straight up or down, the horizontal view is nearly zero, so
		// +Z is used instead of normalizing it.
		if (horizontal.lengthSqr() < 0.0001) {
			horizontal = new Vec3(0.0, 0.0, 1.0);
		} else {
			horizontal = horizontal.normalize();
		}
		// A horizontal perpendicular: a view of (0,0,1) gives (-1,0,0). The origin moves +0.30
		// along it for a right main arm and -0.30 for a left one, mirroring the cast by
		// handedness.
		Vec3 left = new Vec3(-horizontal.z, 0.0, horizontal.x);
		double offhandSide = client.player.getMainArm() == HumanoidArm.RIGHT ? 0.30 : -0.30;

		if (client.options.getCameraType().isFirstPerson()) {
			castOrigin = client.player.getEyePosition(1.0F)
				.add(left.scale(offhandSide))
				.add(horizontal.scale(0.38))
				.add(0.0, -0.30, 0.0);
		} else {
			// In third person the cast starts at 70% of the hitbox height plus 0.24; a 1.8-block
			// player gives 1.5 above the feet, then 0.32 forward.
			castOrigin = client.player.getPosition(1.0F)
				.add(0.0, client.player.getBbHeight() * 0.70 + 0.24, 0.0)
				.add(left.scale(offhandSide))
				.add(horizontal.scale(0.32));
		}
        bobberEntityId = payload.bobberEntityId();
		// Every per-session field is reset here, because a replaced session does not go through
		// clear().
		startedAtNanos = System.nanoTime();
		stoppedAtNanos = 0L;
		gauge = 50;
		combat = false;
		terminalReaction = 0;
		presentationWasVisible = false;
		successfulReveal = false;
		closedScreenTicks = 0;
		cancelSent = false;
    }

    /**
     * Applies to whichever session is current; unlike snapshot, this method takes no session id to
     * check.
     */
    public static void combatStart(int gaugePercent) {
        if (sessionId != null) {
            combat = true;
            gauge = clampGauge(gaugePercent);
        }
    }

    public static void snapshot(CombatSnapshotPayload payload) {
        if (sessionId != null && sessionId.equals(payload.sessionId())) {
            combat = true;
            gauge = clampGauge(payload.gaugePercent());
        }
    }

    public static void successfulReveal(UUID successfulSessionId) {
        if (sessionId != null && sessionId.equals(successfulSessionId)) {
            successfulReveal = true;
        }
    }

    public static void end(CombatEndPayload payload) {
        if (sessionId != null && sessionId.equals(payload.sessionId())) {
            gauge = clampGauge(payload.gaugePercent());
			terminalReaction = payload.success() ? 1 : -1;
            // Goes through stop so that a server end and a local stop share the same fade timing.
            stop(payload.sessionId());
        }
    }

    public static void stop(UUID stoppedSessionId) {
        if (stoppedSessionId == null || !stoppedSessionId.equals(sessionId)) {
            return;
        }
        // Only the first stop records a time, so repeated stops do not extend the fade.
        if (stoppedAtNanos == 0L) {
            stoppedAtNanos = System.nanoTime();
        }
    }

    public static void tick() {
        if (sessionId == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || client.level == null || dimension == null
                || !dimension.equals(client.level.dimension()) || player.isDeadOrDying()) {
            String reason = player == null || client.level == null
                    ? "client_disconnect_or_unload"
                    : !dimension.equals(client.level.dimension())
                            ? "dimension_changed"
                            : "player_died";
            FishingTrace.ui("SESSION_INVALIDATED session={} reason={}", sessionId, reason);
            clear();
            return;
        }

        boolean overlayOpen = client.screen instanceof RevealRouletteScreen
                || client.screen instanceof FishingCombatScreen
                || client.screen instanceof CatchRevealScreen;
        if (overlayOpen) {
            presentationWasVisible = true;
            closedScreenTicks = 0;
        } else if (presentationWasVisible && !successfulReveal && stoppedAtNanos == 0L) {
            closedScreenTicks++;
            // Two closed ticks in a row are needed, so a brief gap while switching screens does
            // not cancel. cancelSent limits each session to one cancel. If the channel cannot
            // send, the check runs again on every tick.
            if (closedScreenTicks >= 2 && !cancelSent
                    && ClientPlayNetworking.canSend(FishingPresentationCancelPayload.TYPE)) {
                cancelSent = true;
                FishingTrace.ui("SESSION_INVALIDATED session={} reason=reelbound_screen_closed",
                        sessionId);
                ClientPlayNetworking.send(new FishingPresentationCancelPayload(sessionId));
				stop(sessionId);
            }
        }

        // Clearing happens on the first tick after the 180 ms fade, so alpha can reach 0 before
        // the state is cleared.
        if (stoppedAtNanos != 0L && System.nanoTime() - stoppedAtNanos >= STOP_FADE_MILLIS * 1_000_000L) {
            clear();
        }
    }

    public static boolean active() {
        // Returns false once the fade has finished, even before tick has cleared the session.
        return sessionId != null && bobber != null && alpha() > 0.0F;
    }

    public static UUID sessionId() {
        return sessionId;
    }

    public static Vec3 bobber(float partialTick) {
        if (bobber == null) {
            // Returns null when there is no session.
            return bobber;
        }
        Minecraft client = Minecraft.getInstance();
        if (bobberEntityId >= 0 && client.level != null) {
            Entity entity = client.level.getEntity(bobberEntityId);
            // A live hook entity takes priority, and its position is interpolated by partialTick.
            if (entity instanceof FishingHook hook) {
                return hook.getPosition(partialTick);
            }
        }
		if (castOrigin != null && startedAtNanos != 0L) {
			// The bobber travels from the origin to the target over 0.56 s, eased, on an arc of
			// height sin(travel·π)·0.72. At 0.28 s, travel is 0.5 and the arc sits 0.72 above the
			// line.
			float travel = smoothStep(Math.min(1.0F, Math.max(0.0F, timeSeconds() / 0.56F)));
			Vec3 point = castOrigin.lerp(bobber, travel);
			return point.add(0.0, Math.sin(travel * Math.PI) * 0.72, 0.0);
		}
		return bobber;
	}

	public static float alpha() {
		if (stoppedAtNanos == 0L) {
			return 1.0F;
		}
        // For example, 90 ms after stop gives 1 - 90/180 = 0.5.
        return Math.max(0.0F, 1.0F - (System.nanoTime() - stoppedAtNanos) / (STOP_FADE_MILLIS * 1_000_000.0F));
	}

	public static float timeSeconds() {
		return (System.nanoTime() - startedAtNanos) / 1_000_000_000.0F;
	}

	public static boolean combat() {
		return combat;
	}

	public static float tension() {
		float normalized = gauge / 100.0F;
		// In combat a full gauge of 100 gives a base of 0.28 and an empty gauge gives 0.76;
		// outside combat the base is a flat 0.18.
		float base = combat ? 0.28F + (1.0F - normalized) * 0.48F : 0.18F;
		// After the end, ±0.34 is added and fades to 0 over the stop fade, raising tension on
		// success and lowering it on failure.
		float reaction = terminalReaction == 0 || stoppedAtNanos == 0L ? 0.0F
            : terminalReaction * Math.max(0.0F, 1.0F
            - (System.nanoTime() - stoppedAtNanos) / (STOP_FADE_MILLIS * 1_000_000.0F)) * 0.34F;
        // A sine wobble at 4.7 rad/s, with amplitude 0.06 in combat and 0.025 outside it, is added
        // and the result is clamped at 0.
        return Math.max(0.0F, base + reaction + (float) Math.sin(timeSeconds() * 4.7F)
            * (combat ? 0.06F : 0.025F));
	}

	public static int terminalReaction() {
		return terminalReaction;
	}

	/**
	 * Rises from 0 to 1 over the first 0.20 s, then eases back to 0 over the next 0.68 s, so it is
	 * 0 from 0.88 s on.
	 */
	public static float castFactor() {
		float age = timeSeconds();
		float attack = smoothStep(Math.min(1.0F, Math.max(0.0F, age / 0.20F)));
		float recovery = 1.0F - smoothStep(Math.min(1.0F, Math.max(0.0F, (age - 0.20F) / 0.68F)));
		return attack * recovery;
	}

	private static int clampGauge(int value) {
		return Math.max(0, Math.min(100, value));
	}

    /**
     * Cubic ease 3x² - 2x³: it maps 0, 0.5 and 1 to themselves with zero slope at both ends.
     * Callers clamp the input to 0..1 first.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Resets every field to the value begin uses, plus nulls and the -1 sentinel, so later calls
     * act as if no session exists.
     */
    private static void clear() {
		sessionId = null;
        dimension = null;
		bobber = null;
		castOrigin = null;
        bobberEntityId = -1;
		startedAtNanos = 0L;
		stoppedAtNanos = 0L;
		gauge = 50;
		combat = false;
		terminalReaction = 0;
        presentationWasVisible = false;
        successfulReveal = false;
        closedScreenTicks = 0;
        cancelSent = false;
    }
}
