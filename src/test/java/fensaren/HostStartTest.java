package fensaren;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fensaren.mixin.PlayerFishingAccessor;

class HostStartTest extends GameTest {
    @Test
    void rbPrintsTheHelpText() {
        assertTrue(game.run("/rb").contains("[chat] Reelbound commands:"));
    }

    @Test
    void mixinsAreAppliedToTheHostClasses() {
        assertInstanceOf(PlayerFishingAccessor.class, game.player());
    }
}
