/*
 * Gives callers a pattern for a combat round by deferring to
 * CombatDifficultyService.selectPattern. The two-argument form passes a fixed difficulty score of
 * 50.
 */
package fensaren.fishing;

import java.util.UUID;

public final class FishingCombatPatternSelector {
	private FishingCombatPatternSelector() {}

	public static FishingCombatPattern select(final UUID sessionId, final int round) {
		return select(sessionId, round, 50);
	}

	public static FishingCombatPattern select(final UUID sessionId, final int round, final int difficultyScore) {
		return CombatDifficultyService.selectPattern(sessionId, round, difficultyScore);
	}
}
