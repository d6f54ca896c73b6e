/*
 * Plays the mod's fishing interface sounds on the client as non-positional UI sounds. Each sound
 * event is built once, when the class loads, from a fixed namespace and a path, and reused for
 * every play. The package-level methods each pick one event with its own pitch and a low volume
 * between 0.09 and 0.22. Landing and catch reveal raise the pitch slightly by rarity.
 */
package fensaren.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import fensaren.fishing.CatchRarity;

/** Custom UI sounds for every Reelbound-controlled fishing interaction. */
final class ReelboundFishingUiSounds {
    private static final String NAMESPACE = "reelbound-glf253ba";
    private static final SoundEvent HIT = event("fishing_target_hit");
    private static final SoundEvent ROULETTE = event("roulette");
    private static final SoundEvent LANDING = event("landing");
    private static final SoundEvent CATCH_REVEAL = event("catch_reveal");
    private static final SoundEvent MINIGAME_FAILURE = event("minigame_failure");
    private static final SoundEvent PURCHASE_SUCCESS = event("purchase_success");
    private static final SoundEvent FISHER_SALE = event("fisher_sale");
    private static final SoundEvent UPGRADE_SUCCESS = event("upgrade_success");
    private static final SoundEvent INVALID_ACTION = event("invalid_action");
    private static final SoundEvent NAVIGATION = event("navigation");

    private ReelboundFishingUiSounds() {
    }

    static void targetClick() { play(HIT, 0.96F, 0.15F); }
    static void roulette() { play(ROULETTE, 1.0F, 0.22F); }
    static void landing(CatchRarity rarity) { play(LANDING, rarityPitch(rarity), 0.20F); }
    static void catchReveal(CatchRarity rarity) { play(CATCH_REVEAL, rarityPitch(rarity), 0.18F); }
    static void minigameFailure() { play(MINIGAME_FAILURE, 1.0F, 0.15F); }
    static void purchaseSuccess() { play(PURCHASE_SUCCESS, 1.0F, 0.13F); }
    static void fisherSale() { play(FISHER_SALE, 1.0F, 0.15F); }
    static void upgradeSuccess() { play(UPGRADE_SUCCESS, 1.0F, 0.15F); }
    static void invalidAction() { play(INVALID_ACTION, 1.0F, 0.11F); }
    static void navigation() { play(NAVIGATION, 1.0F, 0.09F); }

    /**
     * The rarity ordinal is clamped to 0..5 and adds 0.012 per step: ordinal 0 gives 1.0, ordinal
     * 3 gives 1.036, and any ordinal above 5 stops at 1.06. The rarity must not be null.
     */
    private static float rarityPitch(CatchRarity rarity) {
        return 1.0F + Math.max(0, Math.min(5, rarity.ordinal())) * 0.012F;
    }

    private static void play(SoundEvent event, float pitch, float volume) {
        Minecraft minecraft = Minecraft.getInstance();
        // When no sound manager is available the call plays nothing instead of failing.
        if (minecraft.getSoundManager() != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
        }
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(NAMESPACE, path));
    }
}
