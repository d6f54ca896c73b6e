/*
 * Holds two six-entry rarity weight tables, one for chance level 0 and one for level 50, each
 * totalling exactly 10,000, and builds every level in between by linear interpolation. weightsAt
 * produces the integer table for a level, the map methods reshape it, and roll draws a rarity from
 * it. Array positions follow CatchRarity.values() order.
 */
package fensaren.fishing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.util.RandomSource;

public final class RarityRollTable {
    public static final int TOTAL_WEIGHT = 10_000;
    public static final int MAX_CHANCE_LEVEL = 50;

    private static final int[] DEFAULT_CHANCE_ZERO_WEIGHTS = {7_200, 2_100, 500, 150, 49, 1};
    private static final int[] DEFAULT_CHANCE_FIFTY_WEIGHTS = {1_700, 2_200, 2_500, 2_000, 1_100, 500};

    private final int[] chanceZeroWeights;
    private final int[] chanceFiftyWeights;

    private RarityRollTable(int[] chanceZeroWeights, int[] chanceFiftyWeights) {
        // Endpoints are copied after validation, so the caller changing its arrays later has no
        // effect, and weightsAt hands out clones for the same reason.
        this.chanceZeroWeights = validateEndpoint(chanceZeroWeights, "Chance 0");
        this.chanceFiftyWeights = validateEndpoint(chanceFiftyWeights, "Chance 50");
    }

    public static RarityRollTable configurable(int[] chanceZeroWeights, int[] chanceFiftyWeights) {
        return new RarityRollTable(chanceZeroWeights, chanceFiftyWeights);
    }

    public static RarityRollTable defaults() {
        return configurable(DEFAULT_CHANCE_ZERO_WEIGHTS, DEFAULT_CHANCE_FIFTY_WEIGHTS);
    }

    public static int[] defaultChanceZeroWeights() {
        return DEFAULT_CHANCE_ZERO_WEIGHTS.clone();
    }

    public static int[] defaultChanceFiftyWeights() {
        return DEFAULT_CHANCE_FIFTY_WEIGHTS.clone();
    }

    public int[] weightsAt(int chanceLevel) {
        validateChance(chanceLevel);
        if (chanceLevel == 0) {
            return chanceZeroWeights.clone();
        }
        if (chanceLevel == MAX_CHANCE_LEVEL) {
            return chanceFiftyWeights.clone();
        }

        int[] weights = new int[CatchRarity.values().length];
        int[] remainders = new int[weights.length];
        int floorTotal = 0;
        for (int i = 0; i < weights.length; i++) {
            // Numerator is level-weighted: zero-weight * (50 - level) + fifty-weight * level, held
            // as long so it cannot overflow before dividing by 50.
            long numerator = (long) chanceZeroWeights[i] * (MAX_CHANCE_LEVEL - chanceLevel)
                + (long) chanceFiftyWeights[i] * chanceLevel;
            weights[i] = Math.toIntExact(numerator / MAX_CHANCE_LEVEL);
            remainders[i] = Math.toIntExact(numerator % MAX_CHANCE_LEVEL);
            floorTotal += weights[i];
        }

        // Units lost to flooring go to the largest remainders first, ties by lower index.
        int unitsToDistribute = TOTAL_WEIGHT - floorTotal;
        List<Integer> order = new ArrayList<>(weights.length);
        for (int i = 0; i < weights.length; i++) {
            order.add(i);
        }
        order.sort(
            Comparator.comparingInt((Integer index) -> remainders[index]).reversed()
                .thenComparingInt(Integer::intValue)
        );

        for (int i = 0; i < unitsToDistribute; i++) {
            weights[order.get(i)]++;
        }
        return weights;
    }

    public Map<CatchRarity, Integer> weightsByRarity(int chanceLevel) {
        int[] weights = weightsAt(chanceLevel);
        EnumMap<CatchRarity, Integer> result = new EnumMap<>(CatchRarity.class);
        CatchRarity[] rarities = CatchRarity.values();
        for (int i = 0; i < rarities.length; i++) {
            result.put(rarities[i], weights[i]);
        }
        return Map.copyOf(result);
    }

    public Map<Integer, Map<CatchRarity, Integer>> allChanceWeights() {
        Map<Integer, Map<CatchRarity, Integer>> result = new LinkedHashMap<>();
        for (int chance = 0; chance <= MAX_CHANCE_LEVEL; chance++) {
            result.put(chance, weightsByRarity(chance));
        }
        return Map.copyOf(result);
    }

    public CatchRarity roll(int chanceLevel, RandomSource random) {
        Objects.requireNonNull(random, "random");
        int[] weights = weightsAt(chanceLevel);
        // floorMod keeps the draw in 0..9,999 even when nextLong is negative.
        long roll = Math.floorMod(random.nextLong(), (long) TOTAL_WEIGHT);
        long cumulative = 0L;
        CatchRarity[] rarities = CatchRarity.values();
        // Walks the cumulative sum; since weights total 10,000, every draw lands in some bucket,
        // and zero-weight rarities are never chosen.
        for (int i = 0; i < weights.length; i++) {
            cumulative += weights[i];
            if (roll < cumulative) {
                return rarities[i];
            }
        }
        throw new IllegalStateException("rarity roll table did not cover all 10,000 outcomes");
    }

    private static int[] validateEndpoint(int[] weights, String name) {
        Objects.requireNonNull(weights, name + " weights");
        if (weights.length != CatchRarity.values().length) {
            throw new IllegalArgumentException(name + " must define all six rarities");
        }
        int total = 0;
        int[] copy = weights.clone();
        for (int weight : copy) {
            if (weight < 0) {
                throw new IllegalArgumentException(name + " weights cannot be negative");
            }
            // addExact throws ArithmeticException instead of letting a huge total wrap around.
            total = Math.addExact(total, weight);
        }
        if (total != TOTAL_WEIGHT) {
            throw new IllegalArgumentException(name + " weights must total exactly 10,000");
        }
        return copy;
    }

    private static void validateChance(int chanceLevel) {
        if (chanceLevel < 0 || chanceLevel > MAX_CHANCE_LEVEL) {
            throw new IllegalArgumentException("Chance level must be between 0 and 50");
        }
    }
}
