/*
 * Accepts or rejects fishing UI packets so that only one session UUID drives the client UI at a
 * time and its phase only moves forward. advance claims the free slot for the first session it
 * sees, then requires each later call for that session to carry a strictly higher phase ordinal.
 * clear and clearAll retire the active UUID, so late packets for a finished session are refused
 * even though the slot is free again. All state is static and every public method locks the class
 * monitor.
 */
package fensaren.ui;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;

import fensaren.fishing.FishingTrace;

/**
 * Client-side monotonic UI authority for one fishing UUID at a time.
 */
public final class FishingUiSessionGuard {
    /**
     * Once more than this many UUIDs are retired the oldest are forgotten, so a very old session
     * could be claimed again.
     */
    private static final int MAX_RETIRED_SESSIONS = 256;

    public enum Phase {
        NONE,
        ROULETTE,
        COMBAT,
        FINAL_REVEAL
    }

    private static UUID activeSession;
    private static Phase activePhase = Phase.NONE;
    private static final LinkedHashSet<UUID> retiredSessions = new LinkedHashSet<>();

    private FishingUiSessionGuard() {
    }

    public static synchronized boolean advance(UUID sessionId, Phase phase) {
        if (sessionId == null) {
            FishingTrace.ui("SESSION_PACKET_REJECT reason=missing_session phase={}", phase);
            return false;
        }
        if (retiredSessions.contains(sessionId)) {
            FishingTrace.ui("SESSION_PACKET_REJECT id={} reason=retired phase={}", sessionId, phase);
            return false;
        }
        // A newly claimed session starts at NONE, so NONE itself is refused (0 <= 0) and the first
        // accepted phase is ROULETTE or later.
        if (activeSession == null) {
            activeSession = sessionId;
            activePhase = Phase.NONE;
        }
        // A different session never displaces the active one here; only clear or clearAll free the
        // slot. Example: after ROULETTE (ordinal 1), COMBAT (2) is accepted, while a repeated
        // ROULETTE or a jump back is refused.
        if (!activeSession.equals(sessionId) || phase.ordinal() <= activePhase.ordinal()) {
            FishingTrace.ui("SESSION_PACKET_REJECT id={} reason={} active={} active_phase={} incoming_phase={}",
                    sessionId, !activeSession.equals(sessionId) ? "session_mismatch" : "duplicate_or_backward_phase",
                    activeSession, activePhase, phase);
            return false;
        }
        activePhase = phase;
        return true;
    }

    public static synchronized void clear(UUID sessionId) {
        // Clearing a UUID that is not active does nothing and does not retire it.
        if (sessionId == null || !sessionId.equals(activeSession)) return;
        activeSession = null;
        activePhase = Phase.NONE;
        retiredSessions.add(sessionId);
        trimRetired();
    }

    public static synchronized void clearAll() {
        if (activeSession != null) {
            retiredSessions.add(activeSession);
            trimRetired();
        }
        activeSession = null;
        activePhase = Phase.NONE;
    }

    private static void trimRetired() {
        Iterator<UUID> iterator = retiredSessions.iterator();
        // LinkedHashSet iterates in insertion order, so this removes the oldest retirements first;
        // at 257 entries exactly one is dropped.
        while (retiredSessions.size() > MAX_RETIRED_SESSIONS && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
