/*
 * Prices and applies three rod upgrades, each levelled from 0 to 50 and gated by the player's rod
 * level and Pearl balance. costFor gives a linear price per level. getUpgradeInfo and purchase
 * read the current level from the profile and apply the same checks in the same order: level cap,
 * rod-level lock, then Pearls. getUpgradeInfo reports the outcome for display, and purchase
 * commits it through applyUpgradePurchase. Appraisal level also raises sell prices, and expertise
 * level maps to a combat effect via CombatDifficultyService.
 */
package fensaren.progression;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

import fensaren.fishing.CombatDifficultyService;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;

/** Owns Rod Upgrade purchase decisions and upgrade-specific appraisal values. */
public final class UpgradeService {
    public static final int MAX_UPGRADE_LEVEL = 50;
    /**
     * Price of level n is base + (n-1)*increment. Chance costs 50 at level 1 and 50+49*20 = 1030
     * at 50. Expertise runs from 20 to 510, and appraisal from 25 to 613.
     */
    public static final long CHANCE_BASE_COST = 50;
    public static final long CHANCE_COST_INCREMENT = 20;
    public static final long EXPERTISE_BASE_COST = 20;
    public static final long EXPERTISE_COST_INCREMENT = 10;
    public static final long APPRAISAL_BASE_COST = 25;
    public static final long APPRAISAL_COST_INCREMENT = 12;

    public enum UpgradeType {
        CHANCE("chance"),
        EXPERTISE("expertise"),
        APPRAISAL("appraisal");

        private final String path;

        UpgradeType(String path) {
            this.path = path;
        }

        public String path() {
            return path;
        }
    }

    public static long costFor(UpgradeType type, int purchasedLevel) {
        Objects.requireNonNull(type, "type");
        // Only levels 1 to 50 have prices, so level 0, the starting state, is never priced.
        if (purchasedLevel < 1 || purchasedLevel > MAX_UPGRADE_LEVEL) {
            throw new IllegalArgumentException("upgrade price level must be between 1 and 50");
        }

        final var base = switch (type) {
            case CHANCE -> CHANCE_BASE_COST;
            case EXPERTISE -> EXPERTISE_BASE_COST;
            case APPRAISAL -> APPRAISAL_BASE_COST;
        };
        final var increment = switch (type) {
            case CHANCE -> CHANCE_COST_INCREMENT;
            case EXPERTISE -> EXPERTISE_COST_INCREMENT;
            case APPRAISAL -> APPRAISAL_COST_INCREMENT;
        };
        // Requires a positive base and increment, so every price is at least the base and rises
        // with level.
        if (base <= 0 || increment <= 0) {
            throw new IllegalStateException("upgrade prices must remain positive");
        }
        try {
            // Exact arithmetic turns any overflow into an IllegalStateException. Example:
            // appraisal level 3 costs 25 + 2*12 = 49.
            return Math.addExact(base, Math.multiplyExact(purchasedLevel - 1L, increment));
        } catch (ArithmeticException exception) {
            throw new IllegalStateException("upgrade price overflow", exception);
        }
    }

    /**
     * blockedReasonKey is one of "max_level", "rod_level_locked", "insufficient_pearls" or
     * "available", as produced by blockReason.
     */
    public record UpgradeInfo(
            UpgradeType type,
            int currentLevel,
            int nextLevel,
            long nextCost,
            String currentEffect,
            String nextEffect,
            String blockedReasonKey,
            String blockedReasonDetail) {
        public UpgradeInfo {
            Objects.requireNonNull(type, "type");
            Objects.requireNonNull(currentEffect, "currentEffect");
            Objects.requireNonNull(nextEffect, "nextEffect");
            Objects.requireNonNull(blockedReasonKey, "blockedReasonKey");
            Objects.requireNonNull(blockedReasonDetail, "blockedReasonDetail");
        }
    }

    public static UpgradeInfo getUpgradeInfo(ServerPlayer player, UpgradeType type) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);

        // getOrCreate, so viewing upgrades creates a missing profile.
        final var profile = profileFor(player);
        return getUpgradeInfo(profile, type);
    }

    public static UpgradeInfo getUpgradeInfo(PlayerProfile profile, UpgradeType type) {
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(type, "type");

        final var currentLevel = currentLevel(profile, type);
        // At the cap, nextLevel equals currentLevel and nextCost is 0. The next effect then
        // repeats the current one.
        final var nextLevel = currentLevel < MAX_UPGRADE_LEVEL ? currentLevel + 1 : currentLevel;
        final var nextCost = currentLevel < MAX_UPGRADE_LEVEL ? costFor(type, nextLevel) : 0L;
        final var blocked = blockReason(profile, type, currentLevel, nextLevel);
        return new UpgradeInfo(
                type,
                currentLevel,
                nextLevel,
                nextCost,
                effect(type, currentLevel),
                currentLevel < MAX_UPGRADE_LEVEL ? effect(type, nextLevel) : effect(type, currentLevel),
                blocked.key(),
                blocked.detail());
    }

    public static CombatDifficultyService.ExpertiseEffect getExpertiseEffect(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        return getExpertiseEffect(profileFor(player));
    }

    public static CombatDifficultyService.ExpertiseEffect getExpertiseEffect(
            PlayerProfile profile) {
        Objects.requireNonNull(profile, "profile");
        // The effect depends only on the stored expertise level.
        return CombatDifficultyService.expertiseEffect(profile.getExpertiseLevel());
    }

    public enum PurchaseFailure {
        INSUFFICIENT_PEARLS,
        ROD_LEVEL_LOCKED,
        MAX_LEVEL
    }

    /**
     * On success failure is null and detail is empty. On failure previousLevel and level are both
     * the unchanged current level.
     */
    public record PurchaseResult(
            UpgradeType type,
            boolean purchased,
            PurchaseFailure failure,
            long cost,
            int previousLevel,
            int level,
            String detail) {
        private static PurchaseResult success(
                UpgradeType type, long cost, int previousLevel, int level) {
            return new PurchaseResult(type, true, null, cost, previousLevel, level, "");
        }

        private static PurchaseResult failure(
                UpgradeType type, PurchaseFailure failure, long cost, int level, String detail) {
            return new PurchaseResult(type, false, failure, cost, level, level, detail);
        }
    }

    public static PurchaseResult purchase(ServerPlayer player, UpgradeType type) {
        Objects.requireNonNull(player, "player");
        requireServerThread(player);
        Objects.requireNonNull(type, "type");

        final var profile = profileFor(player);
        // The profile's monitor is held across the checks and the applyUpgradePurchase call. The
        // checks and the write are therefore one step for any other code that synchronizes on the
        // same profile.
        synchronized (profile) {
            final var currentLevel = currentLevel(profile, type);
            if (currentLevel >= MAX_UPGRADE_LEVEL) {
                return PurchaseResult.failure(type, PurchaseFailure.MAX_LEVEL, 0, currentLevel,
                        "upgrade level is already 50");
            }

            final var nextLevel = currentLevel + 1;
            // An upgrade level may not exceed the rod level. Example: at rod level 5 with chance
            // at 5, chance 6 is locked.
            if (nextLevel > profile.getRodLevel()) {
                // Reports the price the blocked level would have cost.
                return PurchaseResult.failure(type, PurchaseFailure.ROD_LEVEL_LOCKED,
                        costFor(type, nextLevel), currentLevel,
                        "rod level is " + profile.getRodLevel() + "; next upgrade level is " + nextLevel);
            }

            final var cost = costFor(type, nextLevel);
            if (profile.getPearls() < cost) {
                return PurchaseResult.failure(type, PurchaseFailure.INSUFFICIENT_PEARLS, cost,
                        currentLevel, "you need " + cost + " Pearls but have " + profile.getPearls());
            }

            // All three levels are read and only the purchased one is replaced, because
            // applyUpgradePurchase takes the cost together with the full set of levels.
            var chance = profile.getChanceLevel();
            var expertise = profile.getExpertiseLevel();
            var appraisal = profile.getAppraisalLevel();
            switch (type) {
                case CHANCE -> chance = nextLevel;
                case EXPERTISE -> expertise = nextLevel;
                case APPRAISAL -> appraisal = nextLevel;
            }
            profile.applyUpgradePurchase(cost, chance, expertise, appraisal);
            return PurchaseResult.success(type, cost, currentLevel, nextLevel);
        }
    }

    /** Adds half a percent of the base price per appraisal level, rounded down. */
    public static long appraisalAdjustedSellPrice(long basePrice, int appraisalLevel) {
        if (basePrice < 0) {
            throw new IllegalArgumentException("base sell price cannot be negative");
        }
        if (appraisalLevel < 0 || appraisalLevel > MAX_UPGRADE_LEVEL) {
            throw new IllegalArgumentException("appraisal level must be between 0 and 50");
        }

        // The bonus is floor(basePrice*level/200), computed as quotient and remainder parts so the
        // full price is never multiplied by the level. remainder*level is at most 199*50. Example:
        // 450 at level 3 gives 2*3 + 150/200 = 6, so the result is 456.
        final var wholeHundreds = basePrice / 200;
        final var remainder = basePrice % 200;
        try {
            final var percentBonus = Math.addExact(
                    Math.multiplyExact(wholeHundreds, (long) appraisalLevel),
                    remainder * appraisalLevel / 200);
            return Math.addExact(basePrice, percentBonus);
        } catch (ArithmeticException exception) {
            // An overflow surfaces as IllegalArgumentException, not ArithmeticException.
            throw new IllegalArgumentException("appraisal-adjusted sell price overflow", exception);
        }
    }

    public static long appraisalAdjustedSellPrice(long basePrice, PlayerProfile profile) {
        Objects.requireNonNull(profile, "profile");
        return appraisalAdjustedSellPrice(basePrice, profile.getAppraisalLevel());
    }

    public static double appraisalBonusPercent(int appraisalLevel) {
        if (appraisalLevel < 0 || appraisalLevel > MAX_UPGRADE_LEVEL) {
            throw new IllegalArgumentException("appraisal level must be between 0 and 50");
        }
        // Level 50 gives 25.0 percent, matching the half-percent-per-level sell price rule.
        return appraisalLevel * 0.5;
    }

    private static PurchaseBlock blockReason(PlayerProfile profile, UpgradeType type,
            int currentLevel, int nextLevel) {
        // Mirrors the order of checks in purchase. The detail strings are shorter than the ones
        // purchase returns.
        if (currentLevel >= MAX_UPGRADE_LEVEL) {
            return new PurchaseBlock("max_level", "upgrade level is already 50");
        }
        if (nextLevel > profile.getRodLevel()) {
            return new PurchaseBlock("rod_level_locked",
                    "rod level is " + profile.getRodLevel());
        }
        final var cost = costFor(type, nextLevel);
        if (profile.getPearls() < cost) {
            return new PurchaseBlock("insufficient_pearls",
                    "need " + cost + ", have " + profile.getPearls());
        }
        return new PurchaseBlock("available", "");
    }

    private static String effect(UpgradeType type, int level) {
        return switch (type) {
            // Chance and expertise text only distinguishes level 0 from any higher level.
            // Appraisal uses Locale.ROOT with one decimal, so level 3 reads "+1.5% sell price".
            case CHANCE -> level == 0 ? "Standard rarity odds" : "Improves odds of rare catches";
            case EXPERTISE -> level == 0 ? "Standard reeling difficulty" : "Makes catches easier to reel in";
            case APPRAISAL -> String.format(
                    Locale.ROOT, "+%.1f%% sell price", appraisalBonusPercent(level));
        };
    }

    private static int currentLevel(PlayerProfile profile, UpgradeType type) {
        return switch (type) {
            case CHANCE -> profile.getChanceLevel();
            case EXPERTISE -> profile.getExpertiseLevel();
            case APPRAISAL -> profile.getAppraisalLevel();
        };
    }

    private static PlayerProfile profileFor(ServerPlayer player) {
        // getOrCreate, as in RodProgressionService.
        return PlayerProfileManager.get(player.level()).getOrCreate(player);
    }

    private static void requireServerThread(ServerPlayer player) {
        final var level = player.level();
        // Throws when there is no server or when called from another thread.
        if (level.getServer() == null || !level.getServer().isSameThread()) {
            throw new IllegalStateException("upgrade purchases must run on the server thread");
        }
    }

    /**
     * Key and detail pair that getUpgradeInfo copies into UpgradeInfo.
     */
    private record PurchaseBlock(String key, String detail) {}
    private UpgradeService() {}
}
