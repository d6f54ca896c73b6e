/*
 * Turns a catch rarity and a difficulty score into the numbers for one fishing combat encounter.
 * sampleScore draws a score inside the rarity's band. challenge then derives target HP, deadlines,
 * positions and gauge changes from that score, the pattern, the round and step, and the player's
 * expertise level. Gauge and ring helpers give per-score speeds, and selectPattern returns BURST
 * for every valid input. The records check their invariants in their constructors, so a plan with
 * out-of-range values throws rather than being built.
 */
package fensaren.fishing;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.util.RandomSource;

public final class CombatDifficultyService {
	public static final int MIN_SCORE = 0;
	public static final int MAX_SCORE = 100;
	public static final int EXPERTISE_MAX_HP_REDUCTION_PERCENT = 16;
	public static final int EXPERTISE_MAX_DEADLINE_BONUS_PERCENT = 15;

	/**
	 * Neighbouring bands overlap, e.g. SEAFOAM 4–18 and CORAL 16–34 share scores 16–18.
	 */
	private static final Map<CatchRarity, DifficultyBand> BANDS = Map.of(
			CatchRarity.SEAFOAM, new DifficultyBand(4, 18),
			CatchRarity.CORAL, new DifficultyBand(16, 34),
			CatchRarity.PEARL, new DifficultyBand(31, 50),
			CatchRarity.ABYSSAL, new DifficultyBand(46, 66),
			CatchRarity.MYTHIC, new DifficultyBand(62, 83),
			CatchRarity.LEVIATHAN, new DifficultyBand(79, 100));

	private CombatDifficultyService() {}

	public static DifficultyBand band(final CatchRarity rarity) {
		return BANDS.get(Objects.requireNonNull(rarity, "rarity"));
	}

	public static int sampleScore(final CatchRarity rarity, final RandomSource random) {
		final DifficultyBand band = band(rarity);
		Objects.requireNonNull(random, "random");
		// Bound is the inclusive width, e.g. CORAL gives nextInt(19), so results run 16..34.
		return band.minimum() + random.nextInt(band.maximum() - band.minimum() + 1);
	}

	public static ChallengePlan challenge(final CatchRarity rarity, final int difficultyScore,
			final int expertiseLevel, final FishingCombatPattern pattern, final int round, final int step) {
		Objects.requireNonNull(rarity, "rarity");
		Objects.requireNonNull(pattern, "pattern");
		// The score must lie inside this rarity's band, not merely within 0..100.
		validateScoreForRarity(rarity, difficultyScore);
		validateExpertise(expertiseLevel);
		if (round < 0 || step < 0) {
			throw new IllegalArgumentException("combat round and step must be non-negative");
		}
		final ExpertiseEffect expertise = expertiseEffect(expertiseLevel);
		final int primaryBaseHp;
		final int secondaryBaseHp;
		final int targetCount;
		final int baseTargetTicks;
		// Each pattern sets an HP range scaled by score, a target count and base ticks. Example,
		// BURST at score 50: hp = 3 + 7×50/100 = 6, and ticks = ceil((135 + 108 − 50) / 1.75) =
		// 111.
		switch (pattern) {
			case BURST -> {
				primaryBaseHp = hp(3, 10, difficultyScore);
				secondaryBaseHp = 0;
				targetCount = 1;
				baseTargetTicks = ticks(135, 18, primaryBaseHp, difficultyScore);
			}
			case CHAIN -> {
				primaryBaseHp = hp(3, 8, difficultyScore);
				secondaryBaseHp = 0;
				targetCount = 3;
				baseTargetTicks = ticks(105, 14, primaryBaseHp, difficultyScore);
			}
			case DOUBLE -> {
				primaryBaseHp = hp(3, 7, difficultyScore);
				secondaryBaseHp = primaryBaseHp;
				targetCount = 1;
				baseTargetTicks = ticks(155, 14, primaryBaseHp, difficultyScore);
			}
			case MOVING -> {
				primaryBaseHp = hp(3, 8, difficultyScore);
				secondaryBaseHp = 0;
				targetCount = 1;
				baseTargetTicks = ticks(175, 16, primaryBaseHp, difficultyScore);
			}
			case BREAKTHROUGH -> {
				primaryBaseHp = hp(7, 14, difficultyScore);
				secondaryBaseHp = 0;
				targetCount = 1;
				baseTargetTicks = ticks(205, 15, primaryBaseHp, difficultyScore);
			}
			// Covers constants added to the enum later. The five current ones are all handled
			// above.
			default -> throw new IllegalStateException("Unhandled combat pattern " + pattern);
		}
		final int primaryHp = expertise.adjustHp(primaryBaseHp);
		// Copies the expertise-adjusted primary HP, so both DOUBLE targets shrink together. Other
		// patterns keep 0.
		final int secondaryHp = secondaryBaseHp == 0 ? 0 : primaryHp;
		final int targetDeadlineTicks = expertise.extendDeadline(baseTargetTicks);
		// The whole pattern gets one target deadline per target, so CHAIN gets three times the
		// per-target time.
		final int patternDeadlineTicks = safeMultiply(targetDeadlineTicks, targetCount);
		// Positions depend only on score, round and step. Different salts keep X and Y from moving
		// in step.
		final int primaryX = position(24, 68, difficultyScore, round, step, 17);
		final int primaryY = position(24, 68, difficultyScore, round, step, 29);
		// The second target sits in a fixed corner range: X 68..76 and Y 61..72, chosen by the
		// score.
		final int secondaryX = secondaryHp <= 0 ? 0 : 76 - difficultyScore % 9;
		final int secondaryY = secondaryHp <= 0 ? 0 : 61 + difficultyScore % 12;
		return new ChallengePlan(primaryHp, secondaryHp, targetCount, targetDeadlineTicks, patternDeadlineTicks,
				primaryX, primaryY, secondaryX, secondaryY, successGain(difficultyScore),
				expiryPenalty(difficultyScore));
	}

	public static FishingCombatPattern selectPattern(final UUID sessionId, final int round, final int difficultyScore) {
		Objects.requireNonNull(sessionId, "sessionId");
		if (round < 0) {
			throw new IllegalArgumentException("combat round must be non-negative");
		}
		validateScore(difficultyScore);

		return FishingCombatPattern.BURST;
	}

	public static double gaugeDrainMultiplier(final int difficultyScore) {
		validateScore(difficultyScore);

		// Ranges from 1.0 at score 0 to 1.2 at score 100.
		return 1.0 + 0.20 * difficultyScore / 100.0;
	}

	public static int gaugeDecayPercent(final int difficultyScore) {
		validateScore(difficultyScore);

		return 1;
	}

	public static int gaugeDecayIntervalTicks(final int difficultyScore) {
		validateScore(difficultyScore);

		// Yields 6 ticks for scores up to 45 (6/1.09 ≈ 5.50 rounds up) and 5 from 46 on. The max
		// keeps the interval from dropping below 5.
		return Math.max(5, (int) Math.round(6.0 / gaugeDrainMultiplier(difficultyScore)));
	}

	public static double ringClosingMultiplier(final int difficultyScore) {
		validateScore(difficultyScore);
		// Ranges from 1.0 at score 0 to 2.5 at score 100, and shortens every deadline that ticks()
		// computes.
		return 1.0 + 1.50 * difficultyScore / 100.0;
	}

	public static ExpertiseEffect expertiseEffect(final int expertiseLevel) {
		validateExpertise(expertiseLevel);
		return new ExpertiseEffect(expertiseLevel, EXPERTISE_MAX_HP_REDUCTION_PERCENT,
				EXPERTISE_MAX_DEADLINE_BONUS_PERCENT);
	}

	private static int hp(final int minimum, final int maximum, final int score) {
		// Integer division floors, so hp(3, 10, 99) = 9 and only score 100 reaches the maximum.
		return minimum + (maximum - minimum) * score / 100;
	}

	private static int ticks(final int base, final int perHp, final int hp, final int score) {
		// Adds ticks per HP, then subtracts the score itself before dividing by the ring speed.
		final int weighted = safeAdd(base, safeAdd(perHp * hp, -score));
		// The floor of 9 ticks per base HP stays above the 4 per HP across both targets that
		// ChallengePlan demands. Expertise only lowers HP and lengthens the deadline, and DOUBLE
		// needs 8 per adjusted primary HP.
		return Math.max(hp * 9, (int) Math.ceil(weighted / ringClosingMultiplier(score)));
	}

	private static int successGain(final int score) {
		// Falls from 24 at score 0 to 19 at score 100.
		return 24 - score / 20;
	}

	private static int expiryPenalty(final int score) {
		// Rises from 10 at score 0 to 16 at score 100.
		return 10 + score / 16;
	}

	private static int position(final int minimum, final int maximum, final int score, final int round,
			final int step, final int salt) {
		final int span = maximum - minimum;
		final long mixed = (long) score * salt + round * 31L + step * 17L;
		// Taking the modulus by span + 1 lets the maximum itself be hit. Example: score 50, salt
		// 17, round 0, step 0 gives 850 mod 45 = 40, so the position is 64.
		return minimum + (int) Math.floorMod(mixed, span + 1L);
	}

	private static int safeAdd(final int first, final int second) {
		try {
			// Overflow surfaces as IllegalArgumentException, matching the other validation
			// failures here.
			return Math.addExact(first, second);
		} catch (ArithmeticException exception) {
			throw new IllegalArgumentException("combat difficulty overflow", exception);
		}
	}

	private static int safeMultiply(final int first, final int second) {
		try {
			return Math.multiplyExact(first, second);
		} catch (ArithmeticException exception) {
			throw new IllegalArgumentException("combat difficulty overflow", exception);
		}
	}

	private static void validateScore(final int score) {
		if (score < MIN_SCORE || score > MAX_SCORE) {
			throw new IllegalArgumentException("difficulty score must be between 0 and 100");
		}
	}

	private static void validateScoreForRarity(final CatchRarity rarity, final int score) {
		validateScore(score);
		final DifficultyBand band = band(rarity);
		if (score < band.minimum() || score > band.maximum()) {
			throw new IllegalArgumentException("difficulty score is outside the selected rarity band");
		}
	}

	private static void validateExpertise(final int level) {
		// Same 0..50 range that ExpertiseEffect enforces.
		if (level < 0 || level > 50) {
			throw new IllegalArgumentException("Expertise must be between 0 and 50");
		}
	}

	public record DifficultyBand(int minimum, int maximum) {
		public DifficultyBand {
			if (minimum < MIN_SCORE || maximum > MAX_SCORE || minimum > maximum) {
				throw new IllegalArgumentException("invalid difficulty band");
			}
		}
	}

	public record ExpertiseEffect(int level, int maxHpReductionPercent, int maxDeadlineBonusPercent) {
		public ExpertiseEffect {
			if (level < 0 || level > 50
					|| maxHpReductionPercent < 0 || maxDeadlineBonusPercent < 0) {
				throw new IllegalArgumentException("invalid Expertise effect");
			}
		}

		public int adjustHp(final int baseHp) {
			if (baseHp <= 0) {
				throw new IllegalArgumentException("base HP must be positive");
			}
			// At level 50 this is 16% of base HP, floored. Base 10 loses 1 (to 9), while base 6
			// loses 0. The max keeps HP at least 1.
			final long reduction = (long) baseHp * level * maxHpReductionPercent / 5_000L;
			return Math.max(1, baseHp - Math.toIntExact(reduction));
		}

		public int extendDeadline(final int baseTicks) {
			if (baseTicks <= 0) {
				throw new IllegalArgumentException("base deadline must be positive");
			}
			// Ceiling division, so any nonzero level adds at least one tick. Example: 111 ticks at
			// level 50 gives ceil(16.65) = 17, for 128 ticks.
			final long bonus = ((long) baseTicks * level * maxDeadlineBonusPercent + 5_000L - 1L) / 5_000L;
			return Math.toIntExact(Math.addExact(baseTicks, bonus));
		}

		/**
		 * Restates the adjustHp and extendDeadline formulas for display.
		 */
		public String summary() {
			return "HP floor: base HP × " + level + " × 16/5000; deadline ceil: base ticks × " + level
					+ " × 15/5000; patterns unchanged";
		}
	}

	public record ChallengePlan(int primaryHp, int secondaryHp, int targetCount, int targetDeadlineTicks,
			int patternDeadlineTicks, int primaryXPercent, int primaryYPercent, int secondaryXPercent,
			int secondaryYPercent, int successGaugeGain, int expiryGaugePenalty) {
		public ChallengePlan {
			// The pattern deadline may not be shorter than one target's deadline, and gauge gain
			// and penalty must each lie within 1..100.
			if (primaryHp <= 0 || secondaryHp < 0 || targetCount <= 0 || targetDeadlineTicks <= 0
					|| patternDeadlineTicks < targetDeadlineTicks || successGaugeGain <= 0 || successGaugeGain > 100
					|| expiryGaugePenalty <= 0 || expiryGaugePenalty > 100) {
				throw new IllegalArgumentException("combat challenge values must be positive and bounded");
			}
			// The deadline must allow at least four ticks per HP point across both targets.
			final long minimumHumanTicks = ((long) primaryHp + secondaryHp) * 4L;
			if (targetDeadlineTicks < minimumHumanTicks) {
				throw new IllegalArgumentException("combat challenge deadline is not human-achievable");
			}
			if (primaryXPercent < 0 || primaryXPercent > 100 || primaryYPercent < 0 || primaryYPercent > 100
					|| secondaryXPercent < 0 || secondaryXPercent > 100 || secondaryYPercent < 0
					|| secondaryYPercent > 100) {
				throw new IllegalArgumentException("combat challenge position outside 0..100");
			}
		}
	}
}
