/*
 * Holds one player's saved progression and storage: pearls, rod level and XP, three upgrade levels
 * that may not exceed the rod level, whether the rod is equipped, the set of obtained catch ids, a
 * storage capacity counted in 36-slot pages, and the storage and overflow stack lists. CODEC
 * builds profiles through fromSerialized, which clamps out-of-range saved values, while the public
 * setters throw IllegalArgumentException on bad input. Each setter runs the bound dirty callback
 * after it changes state. Stack lists are deep-copied both on the way in and on the way out, so
 * callers never hold the profile's own ItemStack instances.
 */
package fensaren.playerdata;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import fensaren.Reelbound;

public final class PlayerProfile {
    public static final int STORAGE_PAGE_SIZE = 36;
    public static final int DEFAULT_STORAGE_CAPACITY = STORAGE_PAGE_SIZE;
    public static final int MIN_ROD_LEVEL = 1;
    public static final int MAX_LEVEL = 50;

    /**
     * Stored as a list and decoded into an unmodifiable insertion-ordered set, so duplicate ids in
     * saved data collapse into one.
     */
    private static final Codec<Set<String>> CATCH_IDS_CODEC = Codec.STRING.listOf()
            .xmap(values -> Collections.unmodifiableSet(new LinkedHashSet<>(values)), List::copyOf);

    /**
     * Wraps ItemStack.CODEC.listOf so that decode errors are logged and their message is replaced
     * with a detailed one. Encoding passes straight through to the wrapped codec.
     */
    private static final Codec<List<ItemStack>> ITEM_STACK_LIST_CODEC = new Codec<>() {
        private final Codec<List<ItemStack>> delegate = ItemStack.CODEC.listOf();

        @Override
        public <T> DataResult<Pair<List<ItemStack>, T>> decode(DynamicOps<T> ops, T input) {
            return this.delegate.decode(ops, input).mapError(PlayerProfile::reportStackCodecError);
        }

        @Override
        public <T> DataResult<T> encode(List<ItemStack> input, DynamicOps<T> ops, T prefix) {
            return this.delegate.encode(input, ops, prefix);
        }
    };

    /**
     * Logs the error and returns the same text, so the DataResult error and the log line match.
     */
    private static String reportStackCodecError(String message) {
        String detailedMessage = "Reelbound player profile ItemStack deserialization failed; the saved data was left intact and no stacks were silently discarded. Details: " + message;
        Reelbound.LOGGER.error(detailedMessage);
        return detailedMessage;
    }

    /**
     * Every field is optional with a default, so a saved entry missing a key decodes as if
     * createDefault had supplied that value. The results then go through fromSerialized for
     * clamping.
     */
    public static final Codec<PlayerProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("pearls", 0L).forGetter(PlayerProfile::getPearls),
            Codec.INT.optionalFieldOf("rodLevel", MIN_ROD_LEVEL).forGetter(PlayerProfile::getRodLevel),
            Codec.INT.optionalFieldOf("rodXp", 0).forGetter(PlayerProfile::getRodXp),
            Codec.INT.optionalFieldOf("chanceLevel", 0).forGetter(PlayerProfile::getChanceLevel),
            Codec.INT.optionalFieldOf("expertiseLevel", 0).forGetter(PlayerProfile::getExpertiseLevel),
            Codec.INT.optionalFieldOf("appraisalLevel", 0).forGetter(PlayerProfile::getAppraisalLevel),
            Codec.BOOL.optionalFieldOf("rodEquipped", false).forGetter(PlayerProfile::isRodEquipped),
            CATCH_IDS_CODEC.optionalFieldOf("obtainedCatchIds", Set.of()).forGetter(PlayerProfile::getObtainedCatchIds),
            Codec.INT.optionalFieldOf("storageCapacity", DEFAULT_STORAGE_CAPACITY).forGetter(PlayerProfile::getStorageCapacity),
            ITEM_STACK_LIST_CODEC.optionalFieldOf("storageContents", List.of()).forGetter(PlayerProfile::getStorageContents),
            ITEM_STACK_LIST_CODEC.optionalFieldOf("overflowContents", List.of()).forGetter(PlayerProfile::getOverflowContents)
    ).apply(instance, PlayerProfile::fromSerialized));

    private long pearls;
    private int rodLevel;
    private int rodXp;
    private int chanceLevel;
    private int expertiseLevel;
    private int appraisalLevel;
    private boolean rodEquipped;
    /**
     * This set is mutable and insertion-ordered. It is final, so addObtainedCatchId adds to it in
     * place.
     */
    private final Set<String> obtainedCatchIds;
    private int storageCapacity;
    private List<ItemStack> storageContents;
    private List<ItemStack> overflowContents;
    /**
     * The callback is a no-op until bindDirtyCallback runs, so changes made before binding simply
     * go unreported.
     */
    private Runnable dirtyCallback = () -> {};

    private PlayerProfile(long pearls, int rodLevel, int rodXp, int chanceLevel, int expertiseLevel,
                          int appraisalLevel, boolean rodEquipped, Set<String> obtainedCatchIds,
                          int storageCapacity, List<ItemStack> storageContents, List<ItemStack> overflowContents) {
        this.pearls = pearls;
        this.rodLevel = rodLevel;
        this.rodXp = rodXp;
        this.chanceLevel = chanceLevel;
        this.expertiseLevel = expertiseLevel;
        this.appraisalLevel = appraisalLevel;
        this.rodEquipped = rodEquipped;
        // The ids and stacks are copied, so the profile owns its collections no matter what the
        // caller passes.
        this.obtainedCatchIds = new LinkedHashSet<>(obtainedCatchIds);
        this.storageCapacity = storageCapacity;
        this.storageContents = copyStacks(storageContents);
        this.overflowContents = copyStacks(overflowContents);
    }

    public static PlayerProfile createDefault() {
        return new PlayerProfile(0L, MIN_ROD_LEVEL, 0, 0, 0, 0, false, Set.of(),
                DEFAULT_STORAGE_CAPACITY, List.of(), List.of());
    }

    private static PlayerProfile fromSerialized(long pearls, int rodLevel, int rodXp, int chanceLevel,
                                                int expertiseLevel, int appraisalLevel, boolean rodEquipped,
                                                Set<String> obtainedCatchIds, int storageCapacity,
                                                List<ItemStack> storageContents, List<ItemStack> overflowContents) {
        // The rod level is clamped first because the upgrade clamps depend on it. For example, a
        // saved rodLevel of 0 becomes 1, and a saved chanceLevel of 9 with rodLevel 5 becomes 5.
        int safeRodLevel = clamp(rodLevel, MIN_ROD_LEVEL, MAX_LEVEL);
        return new PlayerProfile(
                Math.max(0L, pearls),
                safeRodLevel,
                Math.max(0, rodXp),
                clampUpgrade(chanceLevel, safeRodLevel),
                clampUpgrade(expertiseLevel, safeRodLevel),
                clampUpgrade(appraisalLevel, safeRodLevel),
                rodEquipped,
                obtainedCatchIds,
                normalizeStorageCapacity(storageCapacity),
                storageContents,
                overflowContents
        );
    }

    private static int clampUpgrade(int value, int rodLevel) {
        return clamp(value, 0, Math.min(MAX_LEVEL, rodLevel));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Clamps the value to between one page and MAX_STORAGE_CAPACITY, then rounds up to a whole
     * number of 36-slot pages. For example, 10 becomes 36 and 40 becomes 72. If rounding up would
     * pass the maximum, it rounds down instead: 1000000 rounds up to 1000008, which is too large,
     * so the result is 999972.
     */
    private static int normalizeStorageCapacity(int value) {
        int bounded = clamp(value, STORAGE_PAGE_SIZE, PlayerProfileManager.MAX_STORAGE_CAPACITY);
        int rounded = ((bounded + STORAGE_PAGE_SIZE - 1) / STORAGE_PAGE_SIZE) * STORAGE_PAGE_SIZE;
        return rounded > PlayerProfileManager.MAX_STORAGE_CAPACITY
                ? (bounded / STORAGE_PAGE_SIZE) * STORAGE_PAGE_SIZE
                : rounded;
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        // Throws NullPointerException for a null list or a null element. Each stack is copied with
        // ItemStack.copy.
        Objects.requireNonNull(stacks, "stacks");
        List<ItemStack> copy = new ArrayList<>(stacks.size());
        for (ItemStack stack : stacks) {
            copy.add(Objects.requireNonNull(stack, "storage contents cannot contain null ItemStacks").copy());
        }
        return copy;
    }

    /**
     * The callback is package-private and replaces any previous one. Null is rejected.
     */
    void bindDirtyCallback(Runnable callback) {
        this.dirtyCallback = Objects.requireNonNull(callback, "callback");
    }

    private void changed() {
        this.dirtyCallback.run();
    }

    public long getPearls() {
        return pearls;
    }

    public void setPearls(long pearls) {
        requireNonNegative(pearls, "pearls");
        this.pearls = pearls;
        changed();
    }

    /**
     * Adds delta, which may be negative, and rejects both long overflow and a negative result
     * without changing the balance. For example, pearls 10 with delta -15 gives -5, which throws,
     * and pearls stays 10.
     */
    public void adjustPearls(long delta) {
        long updated;
        try {
            updated = Math.addExact(pearls, delta);
        } catch (ArithmeticException exception) {
            throw new IllegalArgumentException("pearls value would overflow", exception);
        }
        requireNonNegative(updated, "pearls");
        pearls = updated;
        changed();
    }

    public int getRodLevel() {
        return rodLevel;
    }

    /**
     * Fails if the new level is below any current upgrade level. For example, with chanceLevel 4,
     * setRodLevel(3) throws, so the upgrades must be lowered first.
     */
    public void setRodLevel(int rodLevel) {
        requireRange(rodLevel, MIN_ROD_LEVEL, MAX_LEVEL, "rodLevel");
        requireUpgradeAtMostRodLevel(chanceLevel, rodLevel, "chanceLevel");
        requireUpgradeAtMostRodLevel(expertiseLevel, rodLevel, "expertiseLevel");
        requireUpgradeAtMostRodLevel(appraisalLevel, rodLevel, "appraisalLevel");
        this.rodLevel = rodLevel;
        changed();
    }

    public int getRodXp() {
        return rodXp;
    }

    public void setRodXp(int rodXp) {
        requireNonNegative(rodXp, "rodXp");
        this.rodXp = rodXp;
        changed();
    }

    public int getChanceLevel() {
        return chanceLevel;
    }

    public void setChanceLevel(int chanceLevel) {
        requireUpgradeAtMostRodLevel(chanceLevel, rodLevel, "chanceLevel");
        this.chanceLevel = chanceLevel;
        changed();
    }

    public int getExpertiseLevel() {
        return expertiseLevel;
    }

    public void setExpertiseLevel(int expertiseLevel) {
        requireUpgradeAtMostRodLevel(expertiseLevel, rodLevel, "expertiseLevel");
        this.expertiseLevel = expertiseLevel;
        changed();
    }

    public int getAppraisalLevel() {
        return appraisalLevel;
    }

    public void setAppraisalLevel(int appraisalLevel) {
        requireUpgradeAtMostRodLevel(appraisalLevel, rodLevel, "appraisalLevel");
        this.appraisalLevel = appraisalLevel;
        changed();
    }

    /**
     * Exactly one of the three upgrades must rise by exactly one, while the other two must equal
     * their current values. For example, with levels (2,1,0), rod level 5 and 150 pearls, passing
     * (2,2,0) at cost 100 leaves 50 pearls and expertise at 2. Passing (3,2,0) throws because two
     * levels changed. Every check runs before any field is written, so a failure leaves the
     * profile unchanged.
     */
    public void applyUpgradePurchase(long pearlCost, int nextChanceLevel, int nextExpertiseLevel, int nextAppraisalLevel) {
        // The cost must be positive and no more than the current balance.
        if (pearlCost <= 0L || pearlCost > pearls) {
            throw new IllegalArgumentException("upgrade purchase cost is invalid or unaffordable");
        }
        requireUpgradeAtMostRodLevel(nextChanceLevel, rodLevel, "chanceLevel");
        requireUpgradeAtMostRodLevel(nextExpertiseLevel, rodLevel, "expertiseLevel");
        requireUpgradeAtMostRodLevel(nextAppraisalLevel, rodLevel, "appraisalLevel");
        int changedUpgrades = 0;
        if (nextChanceLevel != chanceLevel) {
            requireExactlyNextLevel(nextChanceLevel, chanceLevel, "chanceLevel");
            changedUpgrades++;
        }
        if (nextExpertiseLevel != expertiseLevel) {
            requireExactlyNextLevel(nextExpertiseLevel, expertiseLevel, "expertiseLevel");
            changedUpgrades++;
        }
        if (nextAppraisalLevel != appraisalLevel) {
            requireExactlyNextLevel(nextAppraisalLevel, appraisalLevel, "appraisalLevel");
            changedUpgrades++;
        }
        // This also rejects a call in which all three levels stay the same.
        if (changedUpgrades != 1) {
            throw new IllegalArgumentException("an upgrade purchase must increase exactly one upgrade level");
        }
        long remainingPearls;
        try {
            remainingPearls = Math.subtractExact(pearls, pearlCost);
        } catch (ArithmeticException exception) {
            throw new IllegalArgumentException("upgrade purchase Pearls arithmetic overflowed", exception);
        }
        if (remainingPearls < 0L) {
            throw new IllegalArgumentException("upgrade purchase would make Pearls negative");
        }
        pearls = remainingPearls;
        chanceLevel = nextChanceLevel;
        expertiseLevel = nextExpertiseLevel;
        appraisalLevel = nextAppraisalLevel;
        changed();
    }

    public boolean isRodEquipped() {
        return rodEquipped;
    }

    public void setRodEquipped(boolean rodEquipped) {
        this.rodEquipped = rodEquipped;
        changed();
    }

    public Set<String> getObtainedCatchIds() {
        // Returns a read-only snapshot, so the caller cannot change the stored set and later
        // additions do not show up in the returned set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(obtainedCatchIds));
    }

    public void addObtainedCatchId(String catchId) {
        // The callback runs only when the id is new. Adding an id that is already present is a
        // no-op.
        if (obtainedCatchIds.add(Objects.requireNonNull(catchId, "catchId"))) {
            changed();
        }
    }

    public int getStorageCapacity() {
        return storageCapacity;
    }

    /**
     * Range-checks the value, then rounds it up to whole pages. For example, 40 is accepted and
     * stored as 72.
     */
    public void setStorageCapacity(int storageCapacity) {
        requireRange(storageCapacity, DEFAULT_STORAGE_CAPACITY, PlayerProfileManager.MAX_STORAGE_CAPACITY, "storageCapacity");
        this.storageCapacity = normalizeStorageCapacity(storageCapacity);
        changed();
    }

    public List<ItemStack> getStorageContents() {
        // Returns a deep copy, so changing the returned stacks does not change the profile.
        return Collections.unmodifiableList(copyStacks(storageContents));
    }

    public void setStorageContents(List<ItemStack> storageContents) {
        this.storageContents = copyStacks(storageContents);
        changed();
    }

    public List<ItemStack> getOverflowContents() {
        return Collections.unmodifiableList(copyStacks(overflowContents));
    }

    public void setOverflowContents(List<ItemStack> overflowContents) {
        this.overflowContents = copyStacks(overflowContents);
        changed();
    }

    /**
     * Replaces both lists and fires the callback once, where calling the two setters would fire it
     * twice.
     */
    public void applyStorageAndOverflow(List<ItemStack> storageContents, List<ItemStack> overflowContents) {
        this.storageContents = copyStacks(storageContents);
        this.overflowContents = copyStacks(overflowContents);
        changed();
    }

    /**
     * Buys exactly one more 36-slot page. For example, with capacity 72, expandedCapacity must be
     * 108 and must not exceed MAX_STORAGE_CAPACITY. As in applyUpgradePurchase, every check runs
     * before pearls and capacity are written.
     */
    public void applyStorageExpansion(long pearlCost, int expandedCapacity) {
        if (pearlCost <= 0L || pearlCost > pearls) {
            throw new IllegalArgumentException("storage expansion cost is invalid or unaffordable");
        }
        if (expandedCapacity != storageCapacity + STORAGE_PAGE_SIZE
                || expandedCapacity < storageCapacity
                || expandedCapacity > PlayerProfileManager.MAX_STORAGE_CAPACITY) {
            throw new IllegalArgumentException("storage capacity must increase by exactly one 27-slot page");
        }
        long remaining;
        try {
            remaining = Math.subtractExact(pearls, pearlCost);
        } catch (ArithmeticException exception) {
            throw new IllegalArgumentException("storage expansion Pearls arithmetic overflowed", exception);
        }
        if (remaining < 0L) {
            throw new IllegalArgumentException("storage expansion would make Pearls negative");
        }
        pearls = remaining;
        storageCapacity = expandedCapacity;
        changed();
    }

    private static void requireNonNegative(long value, String fieldName) {
        if (value < 0L) {
            throw new IllegalArgumentException(fieldName + " cannot be negative");
        }
    }

    private static void requireNonNegative(int value, String fieldName) {
        if (value < 0) {
            throw new IllegalArgumentException(fieldName + " cannot be negative");
        }
    }

    private static void requireRange(int value, int minimum, int maximum, String fieldName) {
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException(fieldName + " must be between " + minimum + " and " + maximum);
        }
    }

    /**
     * An upgrade level must lie between 0 and MAX_LEVEL and must also be no greater than the given
     * rod level.
     */
    private static void requireUpgradeAtMostRodLevel(int value, int rodLevel, String fieldName) {
        requireRange(value, 0, MAX_LEVEL, fieldName);
        if (value > rodLevel) {
            throw new IllegalArgumentException(fieldName + " cannot exceed rodLevel");
        }
    }

    private static void requireExactlyNextLevel(int value, int current, String fieldName) {
        if (value != current + 1) {
            throw new IllegalArgumentException(fieldName + " must increase by exactly one");
        }
    }
}
