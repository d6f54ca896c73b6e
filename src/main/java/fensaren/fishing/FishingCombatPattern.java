/*
 * Lists the five target layouts that CombatDifficultyService.challenge sizes and times.
 */
package fensaren.fishing;

public enum FishingCombatPattern {
	BURST,
	CHAIN,
	DOUBLE,
	MOVING,
	BREAKTHROUGH
}
