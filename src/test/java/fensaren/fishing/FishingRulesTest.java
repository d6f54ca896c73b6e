/*
 * Tests the rules behind a fishing session that need no world: rarity weights and rolls, combat
 * difficulty, and the order a session's steps must follow. fixed builds a RandomSource with set
 * answers, so each roll and sample lands on a known value. The session test walks one
 * FishingSession from creation to RESOLVED, trying each step both out of order and in order.
 */
package fensaren.fishing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the fishing session rests on that need no world: rolls, difficulty, states. */
class FishingRulesTest {
    private static final Identifier RIVER = Identifier.parse("minecraft:river");

    /** A random source that always gives the same values. */
    private static RandomSource fixed(long nextLong, int nextIntFromTop) {
        // nextInt(bound) returns bound − 1 − nextIntFromTop, floored at 0. So 0 gives the top
        // value, and Integer.MAX_VALUE gives 0 for any positive bound without overflow.
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return Math.max(0, bound - 1 - nextIntFromTop);
            }

            @Override
            public long nextLong() {
                return nextLong;
            }

            @Override
            public float nextFloat() {
                return 0.0F;
            }
        };
    }

    @Test
    void rarityWeightsFollowTheChanceLevel() {
        RarityRollTable table = RarityRollTable.defaults();
        assertArrayEquals(new int[] {7_200, 2_100, 500, 150, 49, 1}, table.weightsAt(0));
        // The chance-1 row below matches a step of one fiftieth from the chance-0 row toward this
        // one: Seafoam 7,200 − 5,500/50 = 7,090, and Leviathan 1 + 499/50 = 10.98, floored to 10.
        assertArrayEquals(new int[] {1_700, 2_200, 2_500, 2_000, 1_100, 500}, table.weightsAt(50));
        // Chance 1 floors to 9,999; the lost unit goes to the largest remainder (Leviathan's 49/50).
        assertArrayEquals(new int[] {7_090, 2_102, 540, 187, 70, 11}, table.weightsAt(1));
        for (int chance = 0; chance <= 50; chance++) {
            assertEquals(10_000, java.util.Arrays.stream(table.weightsAt(chance)).sum());
        }
        assertThrows(IllegalArgumentException.class, () -> table.weightsAt(51));
        assertThrows(IllegalArgumentException.class, () -> table.weightsAt(-1));
        // A configured row that sums to 9,999 instead of 10,000 is refused.
        assertThrows(IllegalArgumentException.class,
                () -> RarityRollTable.configurable(new int[] {9_999, 0, 0, 0, 0, 0}, table.weightsAt(50)));
    }

    @Test
    void aRollLandsInTheRarityWhoseSliceHoldsIt() {
        RarityRollTable table = RarityRollTable.defaults();
        // The draw picks a slice of the cumulative weights. At chance 0, Seafoam holds 0–7,199 and
        // Coral holds 7,200–9,299, while 9,999 is Leviathan's single unit.
        assertEquals(CatchRarity.SEAFOAM, table.roll(0, fixed(7_199, 0)));
        assertEquals(CatchRarity.CORAL, table.roll(0, fixed(7_200, 0)));
        assertEquals(CatchRarity.LEVIATHAN, table.roll(0, fixed(9_999, 0)));
        // A negative draw wraps into 0..9,999: -1 is 9,999.
        assertEquals(CatchRarity.LEVIATHAN, table.roll(0, fixed(-1, 0)));
        // At chance 50 the same draw of 9,000 is Mythic instead of Coral.
        assertEquals(CatchRarity.CORAL, table.roll(0, fixed(9_000, 0)));
        // At chance 50 the cumulative bounds are 1,700, 3,900, 6,400, 8,400, 9,500 and 10,000, so
        // 9,000 falls in the fifth slice, Mythic.
        assertEquals(CatchRarity.MYTHIC, table.roll(50, fixed(9_000, 0)));
    }

    @Test
    void combatDifficultySetsHpDeadlinesAndDrain() {
        for (CatchRarity rarity : CatchRarity.values()) {
            CombatDifficultyService.DifficultyBand band = CombatDifficultyService.band(rarity);
            // The top draw samples the band maximum, and the draw floored to zero samples the band
            // minimum.
            assertEquals(band.maximum(), CombatDifficultyService.sampleScore(rarity, fixed(0, 0)));
            assertEquals(band.minimum(), CombatDifficultyService.sampleScore(rarity, fixed(0, Integer.MAX_VALUE)));
        }
        CombatDifficultyService.ChallengePlan burst = CombatDifficultyService.challenge(
                CatchRarity.PEARL, 50, 0, FishingCombatPattern.BURST, 0, 0);
        assertEquals(6, burst.primaryHp());
        // Expertise 50 below scales this 111 by 1.15 to 127.65, which rounds up to 128.
        assertEquals(111, burst.targetDeadlineTicks());
        assertEquals(111, burst.patternDeadlineTicks());
        assertEquals(22, burst.successGaugeGain());
        assertEquals(13, burst.expiryGaugePenalty());
        // Expertise 50 lengthens the deadline by 15%, rounded up.
        assertEquals(128, CombatDifficultyService.challenge(
                CatchRarity.PEARL, 50, 50, FishingCombatPattern.BURST, 0, 0).targetDeadlineTicks());
        CombatDifficultyService.ChallengePlan chain = CombatDifficultyService.challenge(
                CatchRarity.PEARL, 50, 0, FishingCombatPattern.CHAIN, 0, 0);
        // A chain's pattern deadline spans three target deadlines, whereas a burst's equals one.
        assertEquals(3 * chain.targetDeadlineTicks(), chain.patternDeadlineTicks());
        // A score outside the rarity's band is refused.
        assertThrows(IllegalArgumentException.class, () -> CombatDifficultyService.challenge(
                CatchRarity.SEAFOAM, 50, 0, FishingCombatPattern.BURST, 0, 0));
        assertEquals(6, CombatDifficultyService.gaugeDecayIntervalTicks(0));
        assertEquals(5, CombatDifficultyService.gaugeDecayIntervalTicks(100));
    }

    @Test
    void theSessionRefusesOutOfOrderSteps() {
        FishingSession session = new FishingSession(UUID.randomUUID(), UUID.randomUUID(), 0L, 10L,
                Level.OVERWORLD, new BlockPos(0, 0, 0), Vec3.ZERO, RIVER, "test", null);
        // Jumping straight to COMBAT from a new session is refused.
        assertFalse(session.transition(FishingSessionState.COMBAT, "skip the roulette"));
        // No roulette before a catch is chosen, and no combat before the roulette.
        assertFalse(session.beginReveal(10L, 70L, 0L));
        assertFalse(session.beginCombat(UUID.randomUUID(), 3, 100L, 50, 40, 0, FishingCombatPattern.BURST,
                0, 1, null, 0, 100L, 20, 10, 50, 50, 0, 0));
        assertTrue(session.recordSelection(RIVER, CatchRarity.PEARL, Identifier.parse("reelbound-glf253ba:arapaima")));
        // A catch is selected only once, so the second selection is refused.
        assertFalse(session.recordSelection(RIVER, CatchRarity.SEAFOAM, Identifier.parse("reelbound-glf253ba:roach")));
        assertTrue(session.beginReveal(10L, 70L, 0L));
        // The reveal can start only once.
        assertFalse(session.beginReveal(10L, 70L, 0L));
        UUID target = UUID.randomUUID();
        assertTrue(session.beginCombat(target, 3, 100L, 50, 40, 0, FishingCombatPattern.BURST,
                0, 1, null, 0, 100L, 20, 10, 50, 50, 0, 0));
        // An input counts once: its sequence and its tick must both be newer.
        assertTrue(session.applyCombatInput(target, 0, 80L));
        // The same sequence at a newer tick, a newer sequence at the same tick, and a different
        // target are all refused, so HP falls from 3 to 2 through the first input alone.
        assertFalse(session.applyCombatInput(target, 0, 81L));
        assertFalse(session.applyCombatInput(target, 1, 80L));
        assertFalse(session.applyCombatInput(UUID.randomUUID(), 2, 82L));
        assertEquals(2, session.combatTargetHp());
        // CANCELLED is not taken as a combat outcome, and once SUCCESS is recorded no other
        // outcome replaces it.
        assertFalse(session.recordOutcome(FishingSessionState.CANCELLED));
        assertTrue(session.recordOutcome(FishingSessionState.SUCCESS));
        assertFalse(session.recordOutcome(FishingSessionState.FAILURE));
        // A success is revealed before it resolves.
        assertFalse(session.beginResolution());
        assertTrue(session.beginCatchReveal(130L));
        assertTrue(session.beginResolution());
        assertTrue(session.markResolutionEffectsApplied());
        assertTrue(session.completeResolution("slot"));
        assertEquals(FishingSessionState.RESOLVED, session.state());
        // A resolved session can no longer be cancelled.
        assertFalse(session.cancel("too late"));
    }
}
