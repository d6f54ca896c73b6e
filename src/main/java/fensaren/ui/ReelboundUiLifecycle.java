/*
 * Sends every fishing screen change on the client through one place, so each open, replacement and
 * close is traced, and marks programmatic changes so a screen's removal hook can tell them apart
 * from another screen taking over. show and close raise expectedReplacement only while setScreen
 * runs, and removed reads that flag to pick its reason. The flag is plain static state with no
 * locking, so it only means something when setScreen and removed run on the same thread. Phase
 * strings here are ROULETTE, MINIGAME and FINAL_REVEAL.
 */
package fensaren.ui;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import fensaren.fishing.FishingTrace;

/** Central UI transition gateway for fishing screens. */
public final class ReelboundUiLifecycle {
    private static boolean expectedReplacement;

    private ReelboundUiLifecycle() {
    }

    public static void show(Screen next, String phase, UUID sessionId, String reason) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen previous = minecraft.screen;
        String oldName = screenName(previous);
        // Only an outgoing fishing screen gets a close trace; any other screen appears just in the
        // replace trace.
        if (isFishingScreen(previous)) FishingTrace.ui("CLOSE_{} session={} reason={}", phaseName(previous), sessionId, reason);
        FishingTrace.ui("REPLACE_SCREEN old={} new={}", oldName, screenName(next));
        // Any removed() call made while setScreen runs is reported as an expected transition;
        // finally lowers the flag even if setScreen throws.
        expectedReplacement = true;
        try {
            minecraft.setScreen(next);
        } finally {
            expectedReplacement = false;
        }
        FishingTrace.ui("SET_SCREEN {} id={}", screenName(next), sessionId);
        // The phase is checked only after the screen has changed, so an unknown phase string still
        // switches screens before the exception is thrown.
        switch (phase) {
            case "ROULETTE" -> FishingTrace.ui("OPEN_ROULETTE session={}", sessionId);
            case "MINIGAME" -> FishingTrace.ui("START_MINIGAME session={}", sessionId);
            case "FINAL_REVEAL" -> FishingTrace.ui("OPEN_FINAL_REVEAL session={}", sessionId);
            default -> throw new IllegalArgumentException("Unknown Reelbound UI phase: " + phase);
        }
    }

    public static void close(Screen expected, String phase, UUID sessionId, String reason) {
        Minecraft minecraft = Minecraft.getInstance();
        // Identity check: if another screen has already taken over, a late close leaves it alone.
        if (minecraft.screen != expected) return;
        FishingTrace.ui("CLOSE_{} session={} reason={}", phase, sessionId, reason);
        FishingTrace.ui("REPLACE_SCREEN old={} new=none", screenName(expected));
        expectedReplacement = true;
        try { minecraft.setScreen(null); } finally { expectedReplacement = false; }
    }

    public static void closeCurrent(Screen expected, UUID sessionId, String reason) {
        // The phase label comes from the screen's type; a non-fishing screen is logged as SCREEN.
        close(expected, phaseName(expected), sessionId, reason);
    }

    public static void removed(String phase, UUID sessionId) {
        FishingTrace.ui("SCREEN_REMOVED session={} phase={} reason={}", sessionId, phase,
                expectedReplacement ? "expected_phase_transition" : "external_screen_replacement:" + screenName(Minecraft.getInstance().screen));
        // Without the flag, the removal came from outside this class, so a matching close trace
        // names the screen Minecraft now holds.
        if (!expectedReplacement) {
            FishingTrace.ui("CLOSE_{} session={} reason=external_screen_replacement:{}", phase, sessionId,
                    screenName(Minecraft.getInstance().screen));
        }
    }

    private static boolean isFishingScreen(Screen screen) {
        return screen instanceof RevealRouletteScreen || screen instanceof FishingCombatScreen || screen instanceof CatchRevealScreen;
    }

    private static String phaseName(Screen screen) {
        if (screen instanceof RevealRouletteScreen) return "ROULETTE";
        if (screen instanceof FishingCombatScreen) return "MINIGAME";
        if (screen instanceof CatchRevealScreen) return "FINAL_REVEAL";
        return "SCREEN";
    }

    private static String screenName(Screen screen) {
        if (screen == null) return "none";
        // The roulette screen is logged as RouletteScreen, other screens by their simple class
        // name and no screen as none.
        if (screen instanceof RevealRouletteScreen) return "RouletteScreen";
        return screen.getClass().getSimpleName();
    }
}
