/*
 * Drives the /rb command tree through the launcher console and checks its chat replies, the
 * screens it opens and the profile fields it changes. Most tests send a line with game.run and
 * search the returned text for [chat] lines. Screen tests tick a few times before checking, so the
 * client has opened the screen. One test sends the command from a console source and captures
 * standard output to read the refusal. Upgrade tests set rod level and pearls on profile() first,
 * because cost and eligibility depend on both.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Inventory;

import fensaren.items.ReelboundRodLifecycle;
import fensaren.ui.CollectionScreen;
import fensaren.ui.DashboardScreen;
import fensaren.ui.ShopScreen;
import fensaren.ui.StorageScreen;

/** The /rb command tree as the player types it in the launcher's console. */
class CommandsTest extends GameTest {
    @Test
    void incompleteOrUnknownSubCommandsAreReported() {
        // "upgrade" has no command of its own: a type must follow it.
        String incomplete = game.run("/rb menu upgrade");
        // An incomplete command gets the generic command error, followed by the input echoed up to
        // the cursor; the echo keeps only the last characters, hence the leading dots.
        assertTrue(incomplete.contains("[chat] Unknown or incomplete command, see below for error"), incomplete);
        assertTrue(incomplete.contains("[chat] ...nu upgrade<--[HERE]"), incomplete);
        // An unknown upgrade type counts as a wrong argument rather than an incomplete command, so
        // the message differs and the marker sits after the bad word.
        String unknown = game.run("/rb menu upgrade gold");
        assertTrue(unknown.contains("[chat] Incorrect argument for command"), unknown);
        assertTrue(unknown.contains("[chat] ...u upgrade gold<--[HERE]"), unknown);
    }

    @Test
    void menuOpensTheDashboard() {
        game.run("/rb menu");
        // Three ticks give the client time to open the screen; checking straight after run could
        // still find no screen.
        game.tick(3);
        assertInstanceOf(DashboardScreen.class, game.client().screen);
    }

    @Test
    void menuFromTheConsoleIsForPlayersOnly() {
        // A console source has no chat, so its reply goes to standard output; System.out is
        // swapped for a buffer and put back in finally, so a throwing command cannot leave later
        // tests writing into the buffer.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            game.commands().performPrefixedCommand(CommandSourceStack.forConsole(), "/rb menu");
        } finally {
            System.setOut(original);
        }
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Only a player can open the Reelbound menu."));
        // After the same three ticks that open the dashboard for a player, no screen has opened.
        game.tick(3);
        assertEquals(null, game.client().screen);
    }

    @Test
    void equipPutsTheOwnRodInTheOffHandAndStoreRemovesIt() {
        assertTrue(game.run("/rb menu equip").contains("[chat] Your Reelbound rod is now equipped in your off-hand."));
        // isOwnedRod checks the off-hand stack against this player, so the rod must be this
        // player's own rod.
        assertTrue(ReelboundRodLifecycle.isOwnedRod(game.player().getInventory().getItem(Inventory.SLOT_OFFHAND), game.player()));
        assertTrue(profile().isRodEquipped());
        // The inventory dump must list the rod in the off-hand, one of it.
        assertTrue(game.run("inv").contains("offhand: reelbound-glf253ba:reelbound_signature_fishing_rod x1"));

        assertTrue(game.run("/rb menu store").contains("[chat] Your Reelbound rod has been stored."));
        assertTrue(game.run("inv").contains("offhand: empty"));
        assertFalse(profile().isRodEquipped());
        // Reconcile keeps it stored.
        game.tick(2);
        assertTrue(game.player().getInventory().getItem(Inventory.SLOT_OFFHAND).isEmpty());
    }

    @Test
    void upgradesListsAllThreeWithTheExpertiseEffect() {
        String out = game.run("/rb menu upgrades");
        // The listing starts with rod level and pearls, then each upgrade's level and next cost in
        // the order chance, expertise, appraisal, with the expertise effect line right after
        // expertise.
        assertTrue(out.contains("[chat] Reelbound rod upgrades:\n[chat] Rod level 1, 0 Pearls\n"
                + "[chat] chance: level 0, next level 1 costs 50 Pearls\n"
                + "[chat] expertise: level 0, next level 1 costs 20 Pearls\n"
                + "[chat] Expertise effect: Standard reeling difficulty\n"
                + "[chat] appraisal: level 0, next level 1 costs 25 Pearls\n"), out);
    }

    @Test
    void upgradeBuysOneLevelAndChargesItsCost() {
        // Rod level 2 allows upgrade level 2, and 130 Pearls pay for both levels: 130 - 50 - 70
        // leaves the 10 checked below.
        profile().setRodLevel(2);
        profile().setPearls(130);
        assertTrue(game.run("/rb menu upgrade chance").contains("[chat] Upgraded chance to level 1 for 50 Pearls."));
        // The cost grows by 20 per level here: 50 for level 1, 70 for level 2, and 90 is listed
        // for level 3.
        assertTrue(game.run("/rb menu upgrade chance").contains("[chat] Upgraded chance to level 2 for 70 Pearls."));
        assertEquals(10, profile().getPearls());
        assertEquals(2, profile().getChanceLevel());
        // Buying chance leaves expertise untouched.
        assertEquals(0, profile().getExpertiseLevel());
        String list = game.run("/rb menu upgrades");
        assertTrue(list.contains("[chat] chance: level 2, next level 3 costs 90 Pearls"), list);
        assertTrue(list.contains("[chat] Expertise effect: Standard reeling difficulty"), list);
    }

    @Test
    void upgradeFailuresComeInOrderMaxThenRodLevelThenPearls() {
        // At level 0 with 0 Pearls, the only check that fails is the 20-Pearl cost.
        assertTrue(game.run("/rb menu upgrade expertise")
                .contains("[chat] Cannot upgrade expertise: you need 20 Pearls but have 0."));
        profile().setPearls(1000);
        // Level 1 is bought with plenty of pearls, then pearls are zeroed so that both the
        // rod-level and the pearl checks fail on the next attempt.
        game.run("/rb menu upgrade expertise");
        profile().setPearls(0);
        // Level 1 with rod level 1: the rod level is named even though pearls are missing too.
        assertTrue(game.run("/rb menu upgrade expertise")
                .contains("[chat] Cannot upgrade expertise yet: rod level is 1; next upgrade level is 2."));
        // With rod level and expertise both at 50, the maximum check is the one reported.
        profile().setRodLevel(50);
        profile().setExpertiseLevel(50);
        assertTrue(game.run("/rb menu upgrade expertise")
                .contains("[chat] Cannot upgrade expertise any further: upgrade level is already 50."));
        // A refused upgrade changes neither the level nor the pearls.
        assertEquals(50, profile().getExpertiseLevel());
        assertEquals(0, profile().getPearls());
    }

    @Test
    void shopStorageAndCollectionOpenTheirScreens() {
        // Each command replaces the open screen, so each check sees only the screen its own
        // command opened.
        game.run("/rb shop");
        game.tick(3);
        assertInstanceOf(ShopScreen.class, game.client().screen);
        game.run("/rb storage");
        game.tick(3);
        assertInstanceOf(StorageScreen.class, game.client().screen);
        game.run("/rb collection");
        game.tick(3);
        assertInstanceOf(CollectionScreen.class, game.client().screen);
    }
}
