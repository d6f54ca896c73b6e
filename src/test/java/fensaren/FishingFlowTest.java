/*
 * Plays a Reelbound fishing session through console lines: casting the bound rod from the
 * off-hand, the roulette, the click combat, the reveal and delivery of the catch, losing, refused
 * casts, the ways a session ends, and what the client draws. cast() equips the rod and uses it, so
 * a test starts with a hook out and the roulette open. toCombat() then ticks past the roulette
 * into the combat screen. Combat is played by reading the target's position from the `screen`
 * output and clicking there. A test that needs a new cast first ends the running session, for
 * example with `die`.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import fensaren.fishing.CatchRarity;
import fensaren.fishing.CatchRegistry;
import fensaren.fishing.FishingSession;
import fensaren.fishing.FishingSessionService;
import fensaren.items.ReelboundRodLifecycle;
import fensaren.rendering.FishingPresentationController;
import fensaren.ui.CatchRevealScreen;
import fensaren.ui.FishingCombatScreen;
import fensaren.ui.RevealRouletteScreen;

/** The fishing session end to end, driven by console lines as a player would. */
class FishingFlowTest extends GameTest {
    /**
     * Matches the "shape x,y" part of the `screen` output; the two groups are the target's click
     * coordinates.
     */
    private static final Pattern SHAPE = Pattern.compile("shape (\\d+),(\\d+)");

    private FishingHook cast() {
        game.run("/rb menu equip");
        assertTrue(game.run("use offhand").contains("use off_hand: SUCCESS"));
        // Two ticks let the hook spawn; the returned hook can be null if none is out, which the
        // callers check.
        game.tick(2);
        return ReelboundRodLifecycle.currentFishingHook(game.player());
    }

    /** Roulette (60 ticks) plus the server's grace for a missing acknowledgment (40 ticks). */
    private void toCombat() {
        // 101 is one tick past 60 + 40, so the switch to combat has happened by the check.
        game.tick(101);
        assertTrue(game.client().screen instanceof FishingCombatScreen);
    }

    private boolean active() {
        return FishingSessionService.isActive(game.player());
    }

    private String screenText() {
        // Joins the texts drawn in the last frame, one per line, so checks can find labels the
        // screen drew.
        StringBuilder text = new StringBuilder();
        for (GuiGraphicsExtractor.DrawnText drawn : game.client().lastFrame().drawnTexts()) {
            text.append(drawn.text()).append('\n');
        }
        return text.toString();
    }

    /** Clicks the target that `screen` shows, once; false when no target is shown. */
    private boolean clickTarget() {
        Matcher target = SHAPE.matcher(game.run("screen"));
        // A shape alone is not enough: once the combat screen has been replaced, no more clicks
        // are sent.
        if (!target.find() || !(game.client().screen instanceof FishingCombatScreen)) {
            return false;
        }
        game.run("click " + target.group(1) + " " + target.group(2));
        // One tick lets the click reach the session.
        game.tick(1);
        return true;
    }

    @Test
    void castFromTheOffhandStartsTheSessionAndOpensTheRoulette() {
        FishingHook hook = cast();
        assertNotNull(hook);
        assertSame(game.player(), hook.getPlayerOwner());
        assertTrue(game.client().screen instanceof RevealRouletteScreen);
        // The cast spot's biome is the river.
        assertEquals("minecraft:river", FishingSessionService.active(game.player()).orElseThrow()
                .selectedBiome().orElseThrow().toString());
        // The rarity's path is lower case, so the screen text is lowercased before the search.
        String rarity = FishingSessionService.active(game.player()).orElseThrow().chosenRarity().orElseThrow().path();
        toCombat();
        // The combat screen names the rarity the roulette was sent to land on.
        assertTrue(screenText().toLowerCase().contains(rarity), screenText());
    }

    @Test
    void clickingTargetsSendsInputAndExpiryDrainsTheGauge() {
        cast();
        toCombat();
        FishingSession session = FishingSessionService.active(game.player()).orElseThrow();
        int hp = session.combatTargetHp();
        assertTrue(clickTarget());
        // One click on the target takes exactly one hit point.
        assertEquals(hp - 1, session.combatTargetHp());
        // Clicking beside the target sends nothing.
        game.run("click 1 1");
        game.tick(1);
        assertEquals(hp - 1, session.combatTargetHp());
        int gauge = session.combatGaugePercent();
        boolean penalised = false;
        // Up to 300 ticks are spent waiting for a target to expire; an expiry shows "Gauge down!"
        // and drains the gauge by at least 10 percent.
        for (int tick = 0; tick < 300 && !penalised; tick++) {
            game.tick(1);
            penalised = screenText().contains("Gauge down!");
        }
        assertTrue(penalised);
        assertTrue(session.combatGaugePercent() <= gauge - 10);
    }

    @Test
    void winningRevealsTheCatchAndDeliversIt() {
        cast();
        toCombat();
        // Up to 300 clicks, stopping once no combat target is shown.
        for (int click = 0; click < 300 && clickTarget(); click++) {
            // Keep clicking the shown target until the fight is won.
        }
        assertTrue(game.client().screen instanceof CatchRevealScreen);
        String caught = game.run("screen");
        // Forty ticks take the reveal to its end: the session closes and the catch is delivered.
        String after = game.tick(40);
        assertFalse(active());
        assertNull(game.client().screen);
        assertTrue(after.contains("[action bar] Caught"), after);
        assertTrue(after.contains("[particles] minecraft:dust"), after);
        // The rod sits in the off-hand, so the delivered catch lands in slot 0.
        ItemStack fish = game.player().getInventory().getItem(0);
        assertTrue(caught.contains(fish.getHoverName().getString()), caught);
        assertTrue(game.run("inv").contains("| Caught in: River"));
        assertTrue(profile().getObtainedCatchIds().contains(
                CatchRegistry.definitionForItem(fish.getItem()).orElseThrow().id().toString()));
        // The win gives rod XP, or enough to raise the rod level.
        assertTrue(profile().getRodXp() > 0 || profile().getRodLevel() > 1);
    }

    @Test
    void lettingTheGaugeRunOutLosesTheFight() {
        cast();
        toCombat();
        CatchRarity rarity = FishingSessionService.active(game.player()).orElseThrow().chosenRarity().orElseThrow();
        StringBuilder printed = new StringBuilder();
        // Ticks five at a time, at most 1000 ticks, until the session ends, keeping all the
        // output.
        for (int step = 0; step < 200 && active(); step++) {
            printed.append(game.tick(5));
        }
        assertFalse(active());
        assertTrue(printed.toString().contains("[action bar] Encounter lost"), printed.toString());
        assertTrue(screenText().contains("It got away..."), screenText());
        // From abyssal up, a lost fight may still give a consolation catch.
        if (rarity.compareTo(CatchRarity.ABYSSAL) < 0) assertTrue(game.player().getInventory().getItem(0).isEmpty());
    }

    @Test
    void refusedCastsSayWhy() {
        game.run("/rb menu equip");
        // A second Reelbound rod in the main hand: using it passes and starts nothing.
        game.run("give reelbound-glf253ba:reelbound_signature_fishing_rod");
        assertTrue(game.run("use mainhand").contains("use main_hand: PASS"));
        assertFalse(active());
        // The extra rod is cleared so that later slot checks start from empty.
        game.player().getInventory().setItem(0, ItemStack.EMPTY);

        // Turned to yaw 180, the cast finds no water; yaw 0 faces the pool again.
        game.run("look 180 35");
        String dry = game.run("use offhand");
        assertTrue(dry.contains("[action bar] There is no suitable water here to cast into."), dry);
        assertFalse(active());
        game.run("look 0 35");

        // The first use starts a session, so a second use is refused; dying then ends the session.
        game.run("use offhand");
        assertTrue(game.run("use offhand").contains("[action bar] You already have a Reelbound fishing session in progress."));
        game.run("die");
        game.tick(2);

        game.run("give minecraft:fishing_rod");
        // A vanilla rod's bobber is out, and it blocks a Reelbound cast; using the main hand again
        // reels it in.
        game.run("use mainhand");
        String bobber = game.run("use offhand");
        assertTrue(bobber.contains("[action bar] Reel in or wait for your current fishing bobber"), bobber);
        assertFalse(active());
        game.run("use mainhand");

        // Another player's rod in the off-hand is refused without a session.
        game.player().setItemSlot(EquipmentSlot.OFFHAND, ReelboundRodLifecycle.createOwnedRod(UUID.randomUUID()));
        assertTrue(game.run("use offhand").contains("use off_hand: FAIL"));
        assertFalse(active());
    }

    @Test
    void sessionsEndOnReelingDeathLostLevelClosedScreenAndLeaving() {
        FishingHook hook = cast();
        game.run("give minecraft:fishing_rod");
        // Using a vanilla rod during a session ends it and removes the hook; slot 0 holds only
        // that one rod and slot 1 is empty, so no catch was delivered.
        game.run("use mainhand");
        game.tick(2);
        assertFalse(active());
        assertTrue(hook.isRemoved());
        assertNull(game.client().screen);
        assertEquals(1, game.player().getInventory().getItem(0).getCount());
        assertTrue(game.player().getInventory().getItem(1).isEmpty());
        game.player().getInventory().setItem(0, ItemStack.EMPTY);

        hook = cast();
        game.run("die");
        game.tick(2);
        assertFalse(active());
        assertTrue(hook.isRemoved());
        assertNull(game.client().screen);

        cast();
        var level = game.client().level;
        // With no client level for a tick, the screen closes; the level is put back and `die`
        // clears the session before the next cast.
        game.client().level = null;
        game.tick(1);
        assertNull(game.client().screen);
        game.client().level = level;
        game.run("die");
        game.tick(2);

        cast();
        // Any other screen replacing the session's screen ends the session within four ticks.
        game.client().setScreen(new Screen(Component.literal("Other")) {
        });
        game.tick(4);
        assertFalse(active());

        hook = cast();
        // Stopping the game removes the hook and leaves no screen.
        game.stop();
        assertTrue(hook.isRemoved());
        assertNull(game.client().screen);
    }

    @Test
    void theBoundRodHookStaysOutWithNoRodInTheMainHand() {
        FishingHook hook = cast();
        ServerPlayer player = game.player();
        assertTrue(player.getMainHandItem().isEmpty());
        // Sixty ticks with an empty main hand, yet the hook stays and is still the player's
        // current hook.
        String printed = game.tick(60);
        assertFalse(hook.isRemoved());
        assertSame(hook, ReelboundRodLifecycle.currentFishingHook(player));
        // It landed in the pool: the session's landing splash.
        assertTrue(printed.contains("[particles] minecraft:splash"), printed);
    }

    @Test
    void theClientPresentsTheCastLineAndPose() {
        cast();
        game.tick(1);
        // The cast line is drawn as 32 vertices in the lines render type.
        assertEquals(32, game.client().renderBuffers().bufferSource().lastDrawnVertices(RenderTypes.lines()));
        // The rod arm (the left, opposite the right main arm) is raised by the fishing pose.
        assertTrue(game.client().getPlayerModel().leftArm.xRot < -0.5F);
        // The combat flag is off during the roulette and on once combat begins.
        assertFalse(FishingPresentationController.combat());
        toCombat();
        assertTrue(FishingPresentationController.combat());
        game.run("die");
        game.tick(2);
        // After death, the presentation's alpha has dropped below 1.
        assertTrue(FishingPresentationController.alpha() < 1.0F);
    }
}
