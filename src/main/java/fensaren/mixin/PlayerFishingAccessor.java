/*
 * Gives read and write access to the player's private fishing field, the hook entity currently
 * tied to that player.
 */
package fensaren.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Player.class)
public interface PlayerFishingAccessor {
    @Accessor("fishing")
    FishingHook reelbound$getFishingHook();

    @Accessor("fishing")
    void reelbound$setFishingHook(FishingHook fishingHook);
}
