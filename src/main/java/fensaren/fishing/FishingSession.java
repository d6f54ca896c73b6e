/*
 * Tracks one player's fishing attempt on the server and gates every state change through a small
 * state machine: CAST, then ROULETTE, then COMBAT, then SUCCESS or FAILURE. SUCCESS must pass
 * through REVEAL before RESOLVING and RESOLVED, while FAILURE goes straight to RESOLVING, and
 * CANCELLED is reachable from any non-terminal state. Each mutator checks its own preconditions
 * and then calls transition, which logs and rejects moves not listed in allowedTransitions. The
 * boolean result tells the caller whether anything changed, so a repeated or out-of-order call
 * returns false and changes nothing. recordSelection must run before beginReveal, which must run
 * before beginCombat.
 */
package fensaren.fishing;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensaren.Reelbound;

public final class FishingSession {
	private final UUID playerId;
	private final UUID sessionId;
	private final long startedAtEpochMillis;
	private final long startedAtGameTick;
	private final ResourceKey<Level> dimension;
	private final Vec3 castTarget;
	private final Identifier castBiome;
	private BlockPos bobberPosition;
	private String bobberReference;
	private FishingHook nativeBobber;
	private Identifier selectedBiome;
	/**
	 * Starts in CAST; only transition assigns this field afterwards.
	 */
	private FishingSessionState state = FishingSessionState.CAST;
	private boolean meaningfulParticipation;
	private boolean terminalOutcomeRecorded;
	private FishingSessionState terminalOutcome;
	private boolean resolutionStarted;
	private boolean resolutionCompleted;
	private boolean resolutionEffectsApplied;
	private String futureResultSlot;
	private Identifier chosenCatchId;
	private CatchRarity chosenRarity;
	/**
	 * Stays -1 until beginReveal succeeds, and beginReveal uses the negative value as its
	 * once-only guard.
	 */
	private long revealStartGameTick = -1L;
	private long revealFinishGameTick = -1L;
	/**
	 * Negative until beginCatchReveal succeeds; that method refuses to run again once this is set.
	 */
	private long catchRevealFinishGameTick = -1L;
	private boolean catchRevealAcknowledged;
	private long revealVisualSeed;
	private boolean revealAcknowledged;
	private UUID combatTargetId;
	private int combatTargetMaxHp;
	private int combatTargetHp;
	private long combatTargetDeadlineTick = -1L;
	private int combatGaugePercent;
	/**
	 * Starts at -1 so the first accepted input may carry sequence 0, since applyCombatInput
	 * requires each sequence to be strictly greater than the last.
	 */
	private int combatInputSequence = -1;
	/**
	 * Long.MIN_VALUE lets any first tick pass the strict greater-than checks in applyCombatInput
	 * and markCombatSnapshot.
	 */
	private long lastCombatInputTick = Long.MIN_VALUE;
	private long combatLastSnapshotTick = Long.MIN_VALUE;
	private boolean combatStarted;
	private int combatTargetOrdinal;
	private FishingCombatPattern combatPattern;
	private int combatPatternRound;
	private int combatPatternStep;
	private int combatPatternTargetCount;
	private long combatPatternDeadlineTick = -1L;
	private int combatPatternRewardGain;
	private int combatPatternExpiryPenalty;
	private boolean combatPatternRewardApplied;
	private boolean combatPatternPenaltyApplied;
	/**
	 * Stays -1 until beginCombat stores a value that it has checked to lie within 0..100.
	 */
	private int combatDifficultyScore = -1;
	private int combatExpertiseLevel;
	private UUID combatSecondaryTargetId;
	private int combatSecondaryTargetMaxHp;
	private int combatSecondaryTargetHp;
	private int combatTargetXPercent;
	private int combatTargetYPercent;
	private int combatSecondaryTargetXPercent;
	private int combatSecondaryTargetYPercent;
	private boolean landingSplashSent;
	private boolean presentationStarted;

	/**
	 * Every argument except selectedBiome must be non-null. If selectedBiome is passed in
	 * non-null, a later recordSelection always fails, because it needs all three selection fields
	 * empty. The position is stored as an immutable BlockPos, so later changes to a mutable
	 * argument do not move it.
	 */
	FishingSession(UUID playerId, UUID sessionId, long startedAtEpochMillis, long startedAtGameTick, ResourceKey<Level> dimension, BlockPos bobberPosition, Vec3 castTarget, Identifier castBiome, String bobberReference, Identifier selectedBiome) {
		this.playerId = Objects.requireNonNull(playerId, "playerId");
		this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
		this.startedAtEpochMillis = startedAtEpochMillis;
		this.startedAtGameTick = startedAtGameTick;
		this.dimension = Objects.requireNonNull(dimension, "dimension");
		this.bobberPosition = Objects.requireNonNull(bobberPosition, "bobberPosition").immutable();
		this.castTarget = Objects.requireNonNull(castTarget, "castTarget");
		this.castBiome = Objects.requireNonNull(castBiome, "castBiome");
		this.bobberReference = Objects.requireNonNull(bobberReference, "bobberReference");
		this.selectedBiome = selectedBiome;
	}

	public UUID playerId() {
		return this.playerId;
	}

	public UUID sessionId() {
		return this.sessionId;
	}

	public long startedAtEpochMillis() {
		return this.startedAtEpochMillis;
	}

	public long startedAtGameTick() {
		return this.startedAtGameTick;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public Vec3 castTarget() {
		return this.castTarget;
	}

	public Identifier castBiome() {
		return this.castBiome;
	}

	FishingHook nativeBobber() {
		return this.nativeBobber;
	}

	/**
	 * Binds at most one live hook and only while in CAST. On success, the bobber reference is
	 * replaced by a string built from the hook's UUID. After clearNativeBobber, a new hook can be
	 * bound, but only if the session is still in CAST.
	 */
	boolean bindNativeBobber(FishingHook bobber) {
		if (this.state == FishingSessionState.CAST && this.nativeBobber == null && bobber != null && bobber.isAlive()) {
			this.nativeBobber = bobber;
			this.bobberReference = "vanilla-fishing-hook:" + bobber.getUUID();
			return true;
		}
		return false;
	}

	/**
	 * One-shot latch: returns true on the first call and false on every later call.
	 */
	boolean markLandingSplashSent() {
		if (this.landingSplashSent) {
			return false;
		}
		this.landingSplashSent = true;
		return true;
	}

	/**
	 * Latches only once a hook is bound and the session is still in CAST. A call made before
	 * bindNativeBobber returns false without setting the latch, so a later call can still succeed.
	 */
	boolean markPresentationStarted() {
		if (!this.presentationStarted && this.state == FishingSessionState.CAST && this.nativeBobber != null) {
			this.presentationStarted = true;
			return true;
		}
		return false;
	}

	void updateBobberPosition(BlockPos position) {
		this.bobberPosition = Objects.requireNonNull(position, "position").immutable();
	}

	/**
	 * Drops only the hook; bobberReference keeps the hook-based string set by bindNativeBobber.
	 */
	void clearNativeBobber() {
		this.nativeBobber = null;
	}

	public String bobberReference() {
		return this.bobberReference;
	}

	public BlockPos bobberPosition() {
		return this.bobberPosition;
	}

	public Optional<Identifier> selectedBiome() {
		return Optional.ofNullable(this.selectedBiome);
	}

	public FishingSessionState state() {
		return this.state;
	}

	public boolean meaningfulParticipation() {
		return this.meaningfulParticipation;
	}

	public boolean terminalOutcomeRecorded() {
		return this.terminalOutcomeRecorded;
	}

	/**
	 * Returns false both before any outcome is recorded and after a FAILURE outcome.
	 */
	public boolean terminalOutcomeWasSuccess() {
		return this.terminalOutcome == FishingSessionState.SUCCESS;
	}

	public boolean resolutionStarted() {
		return this.resolutionStarted;
	}

	public boolean resolutionCompleted() {
		return this.resolutionCompleted;
	}

	public boolean resolutionEffectsApplied() {
		return this.resolutionEffectsApplied;
	}

	public Optional<String> futureResultSlot() {
		return Optional.ofNullable(this.futureResultSlot);
	}

	public Optional<Identifier> chosenCatchId() {
		return Optional.ofNullable(this.chosenCatchId);
	}

	public Optional<CatchRarity> chosenRarity() {
		return Optional.ofNullable(this.chosenRarity);
	}

	public long revealStartGameTick() {
		return this.revealStartGameTick;
	}

	public long revealFinishGameTick() {
		return this.revealFinishGameTick;
	}

	public long catchRevealFinishGameTick() {
		return this.catchRevealFinishGameTick;
	}

	/**
	 * Succeeds once, and only while the session is in REVEAL.
	 */
	boolean markCatchRevealAcknowledged() {
		if (this.state == FishingSessionState.REVEAL && !this.catchRevealAcknowledged) {
			this.catchRevealAcknowledged = true;
			return true;
		}
		return false;
	}

	boolean catchRevealAcknowledged() {
		return this.catchRevealAcknowledged;
	}

	/**
	 * The transition is the last condition, so the state changes only after every other check
	 * passes. A finish tick of 0 or less, a missing catch or rarity, or an earlier call all leave
	 * the session in SUCCESS.
	 */
	boolean beginCatchReveal(long finishGameTick) {
		if (this.state == FishingSessionState.SUCCESS
			&& this.terminalOutcomeRecorded
			&& this.terminalOutcomeWasSuccess()
			&& this.chosenCatchId != null
			&& this.chosenRarity != null
			&& finishGameTick > 0L
			&& this.catchRevealFinishGameTick < 0L
			&& this.transition(FishingSessionState.REVEAL, "success catch reveal")) {
			this.catchRevealFinishGameTick = finishGameTick;
			return true;
		}
		return false;
	}

	public long revealVisualSeed() {
		return this.revealVisualSeed;
	}

	/**
	 * Succeeds once, and only while the rarity roulette is running.
	 */
	boolean markRevealAcknowledged() {
		if (this.state == FishingSessionState.ROULETTE && !this.revealAcknowledged) {
			this.revealAcknowledged = true;
			return true;
		}
		return false;
	}

	boolean revealAcknowledged() {
		return this.revealAcknowledged;
	}

	public Optional<UUID> combatTargetId() {
		return Optional.ofNullable(this.combatTargetId);
	}

	public int combatTargetMaxHp() {
		return this.combatTargetMaxHp;
	}

	public int combatTargetHp() {
		return this.combatTargetHp;
	}

	public long combatTargetDeadlineTick() {
		return this.combatTargetDeadlineTick;
	}

	public int combatGaugePercent() {
		return this.combatGaugePercent;
	}

	public int combatInputSequence() {
		return this.combatInputSequence;
	}

	public long lastCombatInputTick() {
		return this.lastCombatInputTick;
	}

	public long combatLastSnapshotTick() {
		return this.combatLastSnapshotTick;
	}

	public boolean combatStarted() {
		return this.combatStarted;
	}

	public int combatTargetOrdinal() {
		return this.combatTargetOrdinal;
	}

	public Optional<FishingCombatPattern> combatPattern() {
		return Optional.ofNullable(this.combatPattern);
	}

	public int combatPatternRound() {
		return this.combatPatternRound;
	}

	public int combatPatternStep() {
		return this.combatPatternStep;
	}

	public int combatPatternTargetCount() {
		return this.combatPatternTargetCount;
	}

	public long combatPatternDeadlineTick() {
		return this.combatPatternDeadlineTick;
	}

	public int combatPatternRewardGain() {
		return this.combatPatternRewardGain;
	}

	public int combatPatternExpiryPenalty() {
		return this.combatPatternExpiryPenalty;
	}

	public boolean combatPatternRewardApplied() {
		return this.combatPatternRewardApplied;
	}

	public boolean combatPatternPenaltyApplied() {
		return this.combatPatternPenaltyApplied;
	}

	public int combatDifficultyScore() {
		return this.combatDifficultyScore;
	}

	public int combatExpertiseLevel() {
		return this.combatExpertiseLevel;
	}

	public Optional<UUID> combatSecondaryTargetId() {
		return Optional.ofNullable(this.combatSecondaryTargetId);
	}

	public int combatSecondaryTargetMaxHp() {
		return this.combatSecondaryTargetMaxHp;
	}

	public int combatSecondaryTargetHp() {
		return this.combatSecondaryTargetHp;
	}

	public int combatTargetXPercent() {
		return this.combatTargetXPercent;
	}

	public int combatTargetYPercent() {
		return this.combatTargetYPercent;
	}

	public int combatSecondaryTargetXPercent() {
		return this.combatSecondaryTargetXPercent;
	}

	public int combatSecondaryTargetYPercent() {
		return this.combatSecondaryTargetYPercent;
	}

	/**
	 * The ticks must form a non-empty window: start 100 with finish 160 is accepted, but finish
	 * 100 is rejected. The state moves to ROULETTE before the ticks are written, so a rejected
	 * transition leaves them at -1 and a retry stays possible.
	 */
	boolean beginReveal(long startGameTick, long finishGameTick, long visualSeed) {
		if (startGameTick >= 0L && finishGameTick > startGameTick && this.revealStartGameTick < 0L && this.chosenCatchId != null && this.chosenRarity != null) {
			if (!this.transition(FishingSessionState.ROULETTE, "server rarity roulette start")) {
				return false;
			}
			this.revealStartGameTick = startGameTick;
			this.revealFinishGameTick = finishGameTick;
			this.revealVisualSeed = visualSeed;
			return true;
		}
		return false;
	}

	/**
	 * Changes nothing; it only reports whether the session is still in ROULETTE, which is the
	 * state beginCombat requires.
	 */
	boolean finishReveal() {
		return this.state == FishingSessionState.ROULETTE;
	}

	/**
	 * The two null checks throw before any state check. The remaining checks reject the call and
	 * leave the state unchanged: for example, deadline 200 with pattern deadline 180 fails,
	 * because the pattern must last at least as long as the first target. Success resets the input
	 * sequence, input tick, snapshot tick, target ordinal and pattern step, so combat starts from
	 * a clean counter set.
	 */
	boolean beginCombat(
		UUID targetId,
		int maxHp,
		long deadlineTick,
		int initialGauge,
		int difficultyScore,
		int expertiseLevel,
		FishingCombatPattern pattern,
		int patternRound,
		int patternTargetCount,
		UUID secondaryTargetId,
		int secondaryMaxHp,
		long patternDeadlineTick,
		int patternRewardGain,
		int patternExpiryPenalty,
		int targetXPercent,
		int targetYPercent,
		int secondaryTargetXPercent,
		int secondaryTargetYPercent
	) {
		Objects.requireNonNull(targetId, "targetId");
		Objects.requireNonNull(pattern, "pattern");
		if (maxHp > 0
			&& deadlineTick > 0L
			&& patternDeadlineTick >= deadlineTick
			&& initialGauge >= 0
			&& initialGauge <= 100
			&& patternRound >= 0
			&& patternTargetCount > 0
			&& secondaryMaxHp >= 0
			&& patternRewardGain > 0
			&& patternExpiryPenalty > 0
			&& difficultyScore >= 0
			&& difficultyScore <= 100
			&& expertiseLevel >= 0
			&& expertiseLevel <= 50
			&& !this.combatStarted
			&& this.state == FishingSessionState.ROULETTE
			&& this.transition(FishingSessionState.COMBAT, "combat started")) {
			this.combatTargetId = targetId;
			this.combatTargetMaxHp = maxHp;
			this.combatTargetHp = maxHp;
			this.combatTargetDeadlineTick = deadlineTick;
			this.combatGaugePercent = initialGauge;
			this.combatInputSequence = -1;
			this.lastCombatInputTick = Long.MIN_VALUE;
			this.combatLastSnapshotTick = Long.MIN_VALUE;
			this.combatStarted = true;
			this.combatTargetOrdinal = 0;
			this.combatPattern = pattern;
			this.combatPatternRound = patternRound;
			this.combatPatternStep = 0;
			this.combatPatternTargetCount = patternTargetCount;
			this.combatPatternDeadlineTick = patternDeadlineTick;
			this.combatPatternRewardGain = patternRewardGain;
			this.combatPatternExpiryPenalty = patternExpiryPenalty;
			this.combatPatternRewardApplied = false;
			this.combatPatternPenaltyApplied = false;
			this.combatDifficultyScore = difficultyScore;
			this.combatExpertiseLevel = expertiseLevel;
			this.combatSecondaryTargetId = secondaryTargetId;
			// Without a secondary id, the secondary target gets 0 HP whatever secondaryMaxHp says,
			// which makes combatPatternComplete ignore it.
			this.combatSecondaryTargetMaxHp = secondaryTargetId == null ? 0 : secondaryMaxHp;
			this.combatSecondaryTargetHp = this.combatSecondaryTargetMaxHp;
			// Positions are clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
			this.combatTargetXPercent = clampPercent(targetXPercent);
			this.combatTargetYPercent = clampPercent(targetYPercent);
			this.combatSecondaryTargetXPercent = clampPercent(secondaryTargetXPercent);
			this.combatSecondaryTargetYPercent = clampPercent(secondaryTargetYPercent);
			return true;
		}
		return false;
	}

	/**
	 * Swaps in a fresh primary target at full HP and drops any secondary target, while keeping the
	 * current pattern, step and gauge. The new id must differ from the current one, otherwise
	 * nothing changes.
	 */
	boolean replaceCombatTarget(UUID targetId, int maxHp, long deadlineTick, int targetXPercent, int targetYPercent) {
		Objects.requireNonNull(targetId, "targetId");
		if (this.state == FishingSessionState.COMBAT && maxHp > 0 && deadlineTick > 0L && !targetId.equals(this.combatTargetId)) {
			this.combatTargetId = targetId;
			this.combatTargetMaxHp = maxHp;
			this.combatTargetHp = maxHp;
			this.combatTargetDeadlineTick = deadlineTick;
			this.combatTargetOrdinal++;
			this.combatSecondaryTargetId = null;
			this.combatSecondaryTargetMaxHp = 0;
			this.combatSecondaryTargetHp = 0;
			this.combatTargetXPercent = clampPercent(targetXPercent);
			this.combatTargetYPercent = clampPercent(targetYPercent);
			return true;
		}
		return false;
	}

	/**
	 * Works like beginCombat but is only allowed mid-combat. It keeps the gauge, input sequence,
	 * input tick, difficulty and expertise, and resets only the target, the pattern fields and the
	 * reward and penalty latches. It does not touch the snapshot tick.
	 */
	boolean beginNextCombatPattern(
		UUID targetId,
		int maxHp,
		long deadlineTick,
		FishingCombatPattern pattern,
		int patternRound,
		int patternTargetCount,
		UUID secondaryTargetId,
		int secondaryMaxHp,
		long patternDeadlineTick,
		int patternRewardGain,
		int patternExpiryPenalty,
		int targetXPercent,
		int targetYPercent,
		int secondaryTargetXPercent,
		int secondaryTargetYPercent
	) {
		Objects.requireNonNull(targetId, "targetId");
		Objects.requireNonNull(pattern, "pattern");
		if (this.state == FishingSessionState.COMBAT
			&& maxHp > 0
			&& deadlineTick > 0L
			&& patternDeadlineTick >= deadlineTick
			&& patternRound >= 0
			&& patternTargetCount > 0
			&& secondaryMaxHp >= 0
			&& patternRewardGain > 0
			&& patternExpiryPenalty > 0
			&& !targetId.equals(this.combatTargetId)) {
			this.combatTargetId = targetId;
			this.combatTargetMaxHp = maxHp;
			this.combatTargetHp = maxHp;
			this.combatTargetDeadlineTick = deadlineTick;
			this.combatTargetOrdinal++;
			this.combatPattern = pattern;
			this.combatPatternRound = patternRound;
			this.combatPatternStep = 0;
			this.combatPatternTargetCount = patternTargetCount;
			this.combatPatternDeadlineTick = patternDeadlineTick;
			this.combatPatternRewardGain = patternRewardGain;
			this.combatPatternExpiryPenalty = patternExpiryPenalty;
			this.combatPatternRewardApplied = false;
			this.combatPatternPenaltyApplied = false;
			this.combatSecondaryTargetId = secondaryTargetId;
			this.combatSecondaryTargetMaxHp = secondaryTargetId == null ? 0 : secondaryMaxHp;
			this.combatSecondaryTargetHp = this.combatSecondaryTargetMaxHp;
			this.combatTargetXPercent = clampPercent(targetXPercent);
			this.combatTargetYPercent = clampPercent(targetYPercent);
			this.combatSecondaryTargetXPercent = clampPercent(secondaryTargetXPercent);
			this.combatSecondaryTargetYPercent = clampPercent(secondaryTargetYPercent);
			return true;
		}
		return false;
	}

	/**
	 * Moves a CHAIN pattern to its next target, which gets the pattern's own deadline. With a
	 * target count of 3, the step goes 0 to 1 to 2; at step 2 the check 2+1<3 fails, so no fourth
	 * target is accepted.
	 */
	boolean advanceChainTarget(UUID targetId, int maxHp, int targetXPercent, int targetYPercent) {
		Objects.requireNonNull(targetId, "targetId");
		if (this.state == FishingSessionState.COMBAT
			&& this.combatPattern == FishingCombatPattern.CHAIN
			&& this.combatPatternStep + 1 < this.combatPatternTargetCount
			&& maxHp > 0) {
			this.combatTargetId = targetId;
			this.combatTargetMaxHp = maxHp;
			this.combatTargetHp = maxHp;
			this.combatTargetDeadlineTick = this.combatPatternDeadlineTick;
			this.combatTargetOrdinal++;
			this.combatPatternStep++;
			this.combatTargetXPercent = clampPercent(targetXPercent);
			this.combatTargetYPercent = clampPercent(targetYPercent);
			return true;
		}
		return false;
	}

	/**
	 * A null targetId throws NullPointerException. The target must match the primary or the
	 * secondary id, and both the sequence and the game tick must strictly increase: sequence 5 at
	 * tick 40 is accepted, but a second input at tick 40 is rejected. The sequence and tick are
	 * recorded before the HP checks, so a hit on a target already at 0 HP still uses them up and
	 * returns false.
	 */
	boolean applyCombatInput(UUID targetId, int inputSequence, long gameTick) {
		if (this.state != FishingSessionState.COMBAT
			|| !targetId.equals(this.combatTargetId)
				&& (this.combatSecondaryTargetId == null || !targetId.equals(this.combatSecondaryTargetId))
			|| inputSequence <= this.combatInputSequence
			|| inputSequence < 0
			|| gameTick <= this.lastCombatInputTick) {
			return false;
		}
		this.combatInputSequence = inputSequence;
		this.lastCombatInputTick = gameTick;
		// The primary target is checked first, and each accepted hit removes exactly one HP.
		if (this.combatTargetId.equals(targetId) && this.combatTargetHp > 0) {
			this.combatTargetHp--;
			return true;
		}
		if (this.combatSecondaryTargetId != null && this.combatSecondaryTargetId.equals(targetId) && this.combatSecondaryTargetHp > 0) {
			this.combatSecondaryTargetHp--;
			return true;
		}
		return false;
	}

	/**
	 * True only when both targets are out of HP and the step is the last one in the pattern. For
	 * example, a count of 1 at step 0 is complete as soon as the HP reaches 0.
	 */
	boolean combatPatternComplete() {
		return this.state == FishingSessionState.COMBAT
			&& this.combatTargetHp <= 0
			&& (this.combatSecondaryTargetId == null || this.combatSecondaryTargetHp <= 0)
			&& this.combatPatternStep + 1 >= this.combatPatternTargetCount;
	}

	/**
	 * One-shot per pattern (beginCombat and beginNextCombatPattern clear it). It also marks the
	 * session as one with meaningful participation.
	 */
	boolean markCombatPatternRewardApplied() {
		if (this.state == FishingSessionState.COMBAT && !this.combatPatternRewardApplied) {
			this.combatPatternRewardApplied = true;
			this.meaningfulParticipation = true;
			return true;
		}
		return false;
	}

	/**
	 * One-shot per pattern, like the reward latch; it does not mark meaningful participation.
	 */
	boolean markCombatPatternPenaltyApplied() {
		if (this.state == FishingSessionState.COMBAT && !this.combatPatternPenaltyApplied) {
			this.combatPatternPenaltyApplied = true;
			return true;
		}
		return false;
	}

	/**
	 * Only the MOVING pattern accepts position updates during combat.
	 */
	boolean setCombatTargetPosition(int xPercent, int yPercent) {
		if (this.state != FishingSessionState.COMBAT || this.combatPattern != FishingCombatPattern.MOVING) {
			return false;
		}
		this.combatTargetXPercent = clampPercent(xPercent);
		this.combatTargetYPercent = clampPercent(yPercent);
		return true;
	}

	/**
	 * Clamps the value to 0..100, so a request of 130 stores 100.
	 */
	boolean setCombatGauge(int gaugePercent) {
		if (this.state != FishingSessionState.COMBAT) return false;
		this.combatGaugePercent = Math.max(0, Math.min(100, gaugePercent));
		return true;
	}

	/**
	 * A negative gain counts as 0; with the gauge at 90 and a gain of 25, the result is 100.
	 */
	boolean applyTargetCompletionGain(int gain) {
		return this.setCombatGauge(this.combatGaugePercent + Math.max(0, gain));
	}

	/**
	 * A negative penalty counts as 0; with the gauge at 10 and a penalty of 30, the gauge drops to
	 * 0.
	 */
	boolean applyTargetExpiryPenalty(int penalty) {
		return this.setCombatGauge(this.combatGaugePercent - Math.max(0, penalty));
	}

	/**
	 * Lets at most one snapshot through per strictly later tick, so a repeat request on the same
	 * tick is refused.
	 */
	boolean markCombatSnapshot(long gameTick) {
		if (this.state == FishingSessionState.COMBAT && gameTick > this.combatLastSnapshotTick) {
			this.combatLastSnapshotTick = gameTick;
			return true;
		} else return false;
	}

	/**
	 * Null arguments throw first. The selection can be written only once, and only while the
	 * catch, rarity and biome are all still unset.
	 */
	boolean recordSelection(Identifier biome, CatchRarity rarity, Identifier catchId) {
		Objects.requireNonNull(biome, "biome");
		Objects.requireNonNull(rarity, "rarity");
		Objects.requireNonNull(catchId, "catchId");
		if (this.chosenCatchId == null && this.chosenRarity == null && this.selectedBiome == null) {
			this.selectedBiome = biome;
			this.chosenRarity = rarity;
			this.chosenCatchId = catchId;
			return true;
		} else return false;
	}

	boolean markMeaningfulParticipation() {
		if (this.meaningfulParticipation) return false;
		this.meaningfulParticipation = true;
		return true;
	}

	/**
	 * Only SUCCESS or FAILURE are accepted, and the transition table allows either one only from
	 * COMBAT.
	 */
	boolean recordOutcome(FishingSessionState outcome) {
		if (!this.terminalOutcomeRecorded && (outcome == FishingSessionState.SUCCESS || outcome == FishingSessionState.FAILURE)) {
			if (!this.transition(outcome, "outcome")) {
				return false;
			}
			this.terminalOutcomeRecorded = true;
			this.terminalOutcome = outcome;
			return true;
		} else return false;
	}

	/**
	 * SUCCESS has no direct move to RESOLVING, so after a successful catch this fails until
	 * beginCatchReveal has moved the session to REVEAL.
	 */
	boolean beginResolution() {
		if (this.terminalOutcomeRecorded && !this.resolutionStarted) {
			if (!this.transition(FishingSessionState.RESOLVING, "begin resolution")) {
				return false;
			}
			this.resolutionStarted = true;
			return true;
		} else return false;
	}

	/**
	 * One-shot latch; it checks only that resolution has started, not the current state.
	 */
	boolean markResolutionEffectsApplied() {
		if (this.resolutionStarted && !this.resolutionEffectsApplied) {
			this.resolutionEffectsApplied = true;
			return true;
		} else return false;
	}

	/**
	 * The slot may be null; futureResultSlot then returns an empty Optional.
	 */
	boolean completeResolution(String futureResultSlot) {
		if (this.resolutionStarted && !this.resolutionCompleted) {
			if (!this.transition(FishingSessionState.RESOLVED, "complete resolution")) {
				return false;
			}
			this.futureResultSlot = futureResultSlot;
			this.resolutionCompleted = true;
			return true;
		} else return false;
	}

	/**
	 * The early return keeps terminal sessions from reaching transition, which would log a
	 * rejected-transition warning. Only a real cancellation is traced.
	 */
	boolean cancel(String reason) {
		if (this.state == FishingSessionState.CANCELLED || this.state == FishingSessionState.RESOLVED) return false;
		boolean cancelled = this.transition(FishingSessionState.CANCELLED, reason);
		if (cancelled) FishingTrace.ui("SESSION_INVALIDATED session={} reason={}", this.sessionId, reason);
		return cancelled;
	}

	/**
	 * A move not in the table is logged as a warning and leaves the state unchanged.
	 */
	boolean transition(FishingSessionState next, String event) {
		Objects.requireNonNull(next, "next");
		Objects.requireNonNull(event, "event");
		if (!allowedTransitions(this.state).contains(next)) {
			Reelbound.LOGGER.warn("Rejected invalid Reelbound session transition {} -> {} for {} ({})", this.state, next, this.sessionId, event);
			return false;
		} else {
			this.state = next;
			return true;
		}
	}

	// States reachable in one step from the given state; terminal states allow none.
	private static EnumSet<FishingSessionState> allowedTransitions(FishingSessionState current) {
		return switch (current) {
			case CAST -> EnumSet.of(FishingSessionState.ROULETTE, FishingSessionState.CANCELLED);
			case ROULETTE -> EnumSet.of(FishingSessionState.COMBAT, FishingSessionState.CANCELLED);
			case COMBAT -> EnumSet.of(FishingSessionState.SUCCESS, FishingSessionState.FAILURE, FishingSessionState.CANCELLED);
			case SUCCESS -> EnumSet.of(FishingSessionState.REVEAL, FishingSessionState.CANCELLED);
			case FAILURE -> EnumSet.of(FishingSessionState.RESOLVING, FishingSessionState.CANCELLED);
			case REVEAL -> EnumSet.of(FishingSessionState.RESOLVING, FishingSessionState.CANCELLED);
			case RESOLVING -> EnumSet.of(FishingSessionState.RESOLVED, FishingSessionState.CANCELLED);
			case RESOLVED, CANCELLED -> EnumSet.noneOf(FishingSessionState.class);
		};
	}

	/**
	 * Shared clamp for the target position percentages.
	 */
	private static int clampPercent(int value) {
		return Math.max(0, Math.min(100, value));
	}
}
