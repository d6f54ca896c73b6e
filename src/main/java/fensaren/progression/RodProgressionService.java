/*
 * Tracks each player's rod level (1 to 50) and the XP earned within the current level. Award entry
 * points check the server thread and their arguments. Session rewards also consume a one-shot
 * token. Each entry point then fetches the profile through PlayerProfileManager, normalizes it,
 * and passes it to applyAward, which carries XP across level thresholds and reports a RodXpAward.
 * getProgress builds a RodProgress snapshot after the same normalization. Thresholds come from a
 * quadratic in the level.
 */
package fensaren.progression;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;

/** Owns all Rod Level and Rod XP transitions for the prestige model. */
public final class RodProgressionService {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 50;
    /**
     * xpNeededForNextLevel combines these three constants as base + linear*(level-1) +
     * quadratic*(level-1)^2.
     */
    public static final int PROVISIONAL_BASE_XP = 25;
    public static final int PROVISIONAL_LINEAR_XP = 15;
    public static final int PROVISIONAL_QUADRATIC_XP = 5;
    /** Provisional Rod XP award for each catch tier, from SEAFOAM up to LEVIATHAN. */
    public enum FishingReward {
        /**
         * These are ints and are widened to long when passed to awardRodXp.
         */
        SEAFOAM(10), CORAL(14), PEARL(20), ABYSSAL(30), MYTHIC(45), LEVIATHAN(70);

        private final int xp;

        FishingReward(int xp) {
            this.xp = xp;
        }

        public int xp() {
            return xp;
        }
    }

    public static final int MEANINGFUL_DEFEAT_XP = 2;
    public static final int NON_REWARD_XP = 0;

    /**
     * Worked values: level 1 needs 25; level 2 needs 25+15+5 = 45; level 49 needs 25+720+11520 =
     * 12265. Level 50 throws because it has no next level. The step is a long, so the products
     * cannot overflow int before toIntExact.
     */
    public static int xpNeededForNextLevel(int level) {
        if (level < MIN_LEVEL || level >= MAX_LEVEL) {
            throw new IllegalArgumentException("XP threshold is defined only for levels 1 through 49");
        }
        final var step = level - 1L;
        return Math.toIntExact(PROVISIONAL_BASE_XP
                + PROVISIONAL_LINEAR_XP * step
                + PROVISIONAL_QUADRATIC_XP * step * step);
    }

    /** Presentation-ready snapshot of one player's prestige progression. */
    public record RodProgress(
            int level,
            int xpIntoLevel,
            OptionalInt nextLevelThreshold,
            float progressFraction,
            boolean maxLevel) {
        /**
         * Enforces that progressFraction stays in [0,1] and that maxLevel is true exactly when
         * level is 50. Snapshots built below pass only because XP was normalized below the
         * threshold first.
         */
        public RodProgress {
            if (level < MIN_LEVEL || level > MAX_LEVEL || xpIntoLevel < 0
                    || progressFraction < 0.0F || progressFraction > 1.0F) {
                throw new IllegalArgumentException("Invalid rod progress snapshot");
            }
            Objects.requireNonNull(nextLevelThreshold, "nextLevelThreshold");
            if (maxLevel != (level == MAX_LEVEL)) {
                throw new IllegalArgumentException("Max-level flag does not match level");
            }
        }
    }

    /**
     * Uses getOrCreate, so querying a player with no profile creates one.
     */
    public static RodProgress getProgress(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);

        final var profile = profileFor(player);
        normalizeProgress(profile);
        return getProgress(profile);
    }

    public static RodProgress getProgress(PlayerProfile profile) {
        Objects.requireNonNull(profile, "profile");
        normalizeProgress(profile);

        final var level = profile.getRodLevel();
        // At the cap the snapshot has zero XP, no threshold and a full bar.
        if (level == MAX_LEVEL) {
            return new RodProgress(level, 0, OptionalInt.empty(), 1.0F, true);
        }

        final var threshold = xpNeededForNextLevel(level);
        final var xpIntoLevel = profile.getRodXp();
        // Example: level 2 with 9 XP gives threshold 45 and fraction 0.2.
        return new RodProgress(
                level,
                xpIntoLevel,
                OptionalInt.of(threshold),
                (float) xpIntoLevel / threshold,
                false);
    }

    /**
     * Each of these accessors builds a fresh snapshot, with the same thread check and
     * normalization as getProgress.
     */
    public static int getRodLevel(ServerPlayer player) {
        return getProgress(player).level();
    }

    public static int getCurrentRodXp(ServerPlayer player) {
        return getProgress(player).xpIntoLevel();
    }

    public static OptionalInt getXpNeededForNextLevel(ServerPlayer player) {
        return getProgress(player).nextLevelThreshold();
    }

    /**
     * Accepted awards carry real before and after values. Rejected ones use -1 for every level and
     * XP field and set accepted to false.
     */
    public record RodXpAward(
            int previousLevel,
            int level,
            int previousXp,
            int xpIntoLevel,
            int levelsGained,
            long amountRequested,
            String reason,
            boolean accepted) {
        /**
         * The stored reason has the player's UUID appended.
         */
        private static RodXpAward rejected(UUID playerId, long amountRequested, String reason) {
            return new RodXpAward(-1, -1, -1, -1, 0, amountRequested, reason + " for " + playerId, false);
        }
    }

    /** Canonical durable entry point for server-owned progression rewards. */
    public static RodXpAward awardRodXp(ServerPlayer player, long amount, String reason) {
        // The thread check runs before argument validation. A negative amount throws. A zero
        // amount is accepted by applyAward as a no-op that still returns a record.
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        if (amount < 0) {
            throw new IllegalArgumentException("Rod XP award cannot be negative");
        }

        final var checkedReason = Objects.requireNonNull(reason, "reason").trim();
        if (checkedReason.isEmpty()) {
            throw new IllegalArgumentException("Rod XP award reason cannot be blank");
        }

        final var profile = profileFor(player);
        normalizeProgress(profile);
        return applyAward(profile, amount, checkedReason);
    }

    /** Applies the canonical progression rules to a detached profile in development tests. */
    static RodXpAward awardRodXpForDevelopmentCheck(PlayerProfile profile, long amount, String reason) {
        // Same validation and award path as awardRodXp, but without a player or thread check,
        // acting directly on the given profile.
        Objects.requireNonNull(profile, "profile");
        if (amount < 0) {
            throw new IllegalArgumentException("Rod XP award cannot be negative");
        }

        final var checkedReason = Objects.requireNonNull(reason, "reason").trim();
        if (checkedReason.isEmpty()) {
            throw new IllegalArgumentException("Rod XP award reason cannot be blank");
        }

        normalizeProgress(profile);
        return applyAward(profile, amount, checkedReason);
    }

    /** Rewards a successful catch at most once per resolved session. */
    public static RodXpAward awardFishingSuccessXp(ServerPlayer player, FishingReward reward,
            ResolvedSession resolvedSession) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        Objects.requireNonNull(reward, "reward");
        Objects.requireNonNull(resolvedSession, "resolvedSession");

        // The first consume flips the token. Any later call with the same token returns a rejected
        // award and leaves the profile untouched. The guard is per token object, so two tokens
        // made from the same id each pay out once.
        if (!resolvedSession.consume()) {
            return RodXpAward.rejected(player.getUUID(), reward.xp(),
                    "duplicate session: " + resolvedSession.id());
        }

        return awardRodXp(player, reward.xp(), "fishing success " + resolvedSession.id());
    }

    /** Rewards a meaningful fishing defeat at most once per resolved session. */
    public static RodXpAward awardMeaningfulDefeatXp(ServerPlayer player, ResolvedSession resolvedSession) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        Objects.requireNonNull(resolvedSession, "resolvedSession");

        if (!resolvedSession.consume()) {
            return RodXpAward.rejected(player.getUUID(), MEANINGFUL_DEFEAT_XP,
                    "duplicate session: " + resolvedSession.id());
        }

        return awardRodXp(player, MEANINGFUL_DEFEAT_XP, "meaningful fishing defeat " + resolvedSession.id());
    }

    /** Creates an in-memory open-once token from a resolved fishing session ID. */
    public static ResolvedSession resolvedSession(String sessionId) {
        // The id is trimmed before the blank check, and the trimmed form is the one stored.
        final var checkedId = Objects.requireNonNull(sessionId, "sessionId").trim();
        if (checkedId.isEmpty()) {
            throw new IllegalArgumentException("Fishing session id cannot be blank");
        }
        return new ResolvedSession(checkedId);
    }

    /** Opens a resolved fishing session exactly once in the current server process. */
    public static final class ResolvedSession {
        private final String id;
        /**
         * A plain field with no locking; the award methods check the server thread before calling
         * consume.
         */
        private boolean consumed;

        private ResolvedSession(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        private boolean consume() {
            if (consumed) {
                return false;
            }
            consumed = true;
            return true;
        }
    }

    /** Carries surplus XP over into levels and clears XP at the maximum level. */
    public static void normalizeProgress(PlayerProfile profile) {
        // Repairs stored values so XP is below the current threshold. Example: level 1 with 80 XP
        // subtracts 25 (level 2, 55), then 45 (level 3, 10), and stops because 10 < 75. Setters
        // are called only for values that changed.
        Objects.requireNonNull(profile, "profile");

        var level = profile.getRodLevel();
        var xp = profile.getRodXp();

        if (level >= MAX_LEVEL) {
            if (xp != 0) {
                profile.setRodXp(0);
            }
            return;
        }

        while (level < MAX_LEVEL && xp >= xpNeededForNextLevel(level)) {
            xp -= xpNeededForNextLevel(level);
            level++;
        }
        // XP left over on reaching level 50 is dropped, as in applyAward.
        if (level == MAX_LEVEL) {
            xp = 0;
        }

        if (level != profile.getRodLevel()) {
            profile.setRodLevel(level);
        }
        if (xp != profile.getRodXp()) {
            profile.setRodXp(xp);
        }
    }

    private static RodXpAward applyAward(PlayerProfile profile, long amount, String reason) {
        final var previousLevel = profile.getRodLevel();
        final var previousXp = profile.getRodXp();

        // An amount of zero, or a player already at 50, returns an accepted record with no change.
        if (amount == 0 || previousLevel == MAX_LEVEL) {
            return new RodXpAward(previousLevel, previousLevel, previousXp, previousXp, 0, amount, reason, true);
        }

        // If previousXp + amount would overflow a long, the player jumps straight to level 50 with
        // zero XP.
        if (amount > Long.MAX_VALUE - previousXp) {
            profile.setRodLevel(MAX_LEVEL);
            profile.setRodXp(0);
            return new RodXpAward(previousLevel, MAX_LEVEL, previousXp, 0, MAX_LEVEL - previousLevel,
                    amount, reason, true);
        }

        var remainingXp = previousXp + amount;
        var level = previousLevel;
        // The level rises by one on each pass, so the loop runs at most 49 times however large the
        // amount. Example: level 1 with 20 XP plus 30 gives 50, which becomes level 2 with 25 and
        // one level gained.
        while (level < MAX_LEVEL && remainingXp >= xpNeededForNextLevel(level)) {
            remainingXp -= xpNeededForNextLevel(level);
            level++;
        }

        if (level == MAX_LEVEL) {
            remainingXp = 0;
        }
        if (level != previousLevel) {
            profile.setRodLevel(level);
        }
        if (remainingXp != previousXp) {
            // This cannot overflow. Below level 50 the loop leaves remainingXp under an int
            // threshold, and at level 50 it is zero.
            profile.setRodXp(Math.toIntExact(remainingXp));
        }

        return new RodXpAward(previousLevel, level, previousXp, Math.toIntExact(remainingXp),
                level - previousLevel, amount, reason, true);
    }

    private static PlayerProfile profileFor(ServerPlayer player) {
        // getOrCreate, so rewards for a player with no profile create one.
        return PlayerProfileManager.get(player.level()).getOrCreate(player);
    }

    private static void requireServerThread(ServerPlayer player) {
        final var level = player.level();
        // Throws when there is no server or when called from another thread.
        if (level.getServer() == null || !level.getServer().isSameThread()) {
            throw new IllegalStateException("Rod progression must run on the server thread");
        }
    }

    private RodProgressionService() {
    }
}
