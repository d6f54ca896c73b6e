/*
 * Lifecycle states of a fishing session; FishingSession.allowedTransitions decides which moves are
 * legal.
 */
package fensaren.fishing;

public enum FishingSessionState {
	CAST,
	ROULETTE,
	COMBAT,
	SUCCESS,
	FAILURE,
	REVEAL,
	RESOLVING,
	RESOLVED,
	CANCELLED
}
