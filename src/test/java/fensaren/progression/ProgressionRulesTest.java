/*
 * Checks upgrade cost bounds and how rod XP turns into levels, capped at level 50.
 */
package fensaren.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import fensaren.playerdata.PlayerProfile;
import fensaren.progression.UpgradeService.UpgradeType;

class ProgressionRulesTest {
    @Test
    void upgradeCostRisesByItsIncrementUpToLevelFifty() {
        assertEquals(1030, UpgradeService.costFor(UpgradeType.CHANCE, 50));
        assertEquals(30, UpgradeService.costFor(UpgradeType.EXPERTISE, 2));
        assertEquals(613, UpgradeService.costFor(UpgradeType.APPRAISAL, 50));
        // Costs exist for levels 1 through 50 only; the checks at 51 and 0 hold both ends of that
        // range.
        assertThrows(IllegalArgumentException.class, () -> UpgradeService.costFor(UpgradeType.CHANCE, 51));
        assertThrows(IllegalArgumentException.class, () -> UpgradeService.costFor(UpgradeType.CHANCE, 0));
    }

    @Test
    void rodXpCarriesOverIntoLevelsAndStopsAtTheCap() {
        PlayerProfile profile = PlayerProfile.createDefault();
        var award = RodProgressionService.awardRodXpForDevelopmentCheck(profile, 80, "catch");
        // 25 to reach level 2, 45 to reach level 3, 10 left under the 75 of level 3.
        assertEquals(3, profile.getRodLevel());
        assertEquals(10, profile.getRodXp());
        assertEquals(2, award.levelsGained());
        assertEquals(75, RodProgressionService.xpNeededForNextLevel(3));
        assertEquals(12265, RodProgressionService.xpNeededForNextLevel(49));

        // A huge award stops at level 50 and discards the surplus, leaving XP at 0, and later
        // awards at the cap gain nothing.
        RodProgressionService.awardRodXpForDevelopmentCheck(profile, 1_000_000, "catch");
        assertEquals(50, profile.getRodLevel());
        assertEquals(0, profile.getRodXp());
        var atCap = RodProgressionService.awardRodXpForDevelopmentCheck(profile, 500, "catch");
        assertEquals(0, atCap.levelsGained());
        assertEquals(0, profile.getRodXp());
        assertEquals(true, RodProgressionService.getProgress(profile).maxLevel());
        // Level 50 has no next level, so asking for its requirement throws.
        assertThrows(IllegalArgumentException.class, () -> RodProgressionService.xpNeededForNextLevel(50));

        // Surplus XP stored on a profile is folded into levels when it is normalized.
        PlayerProfile stored = PlayerProfile.createDefault();
        // setRodXp alone does not level up; normalizeProgress folds the 80 XP exactly as an award
        // would, into level 3 with 10 left.
        stored.setRodXp(80);
        RodProgressionService.normalizeProgress(stored);
        assertEquals(3, stored.getRodLevel());
        assertEquals(10, stored.getRodXp());
    }
}
