/*
 * Keeps a hook alive and diverts its retrieval while its owner fishes with their own reelbound rod
 * in the offhand. The stop-fishing check is overridden only after vanilla has produced its answer.
 * The retrieve hook runs first and replaces vanilla retrieval whenever the session service cancels
 * for this bobber.
 */
package fensaren.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensaren.fishing.FishingSessionService;
import fensaren.items.ReelboundRodLifecycle;

@Mixin(FishingHook.class)
public abstract class FishingHookSessionMixin {
    @Inject(method = "shouldStopFishing", at = @At("RETURN"), cancellable = true)
    private void reelbound$keepBoundRodHook(Player owner, CallbackInfoReturnable<Boolean> callback) {
        if (owner.isDeadOrDying() || owner.isRemoved()) {
            return;
        }

        FishingHook self = (FishingHook) (Object) this;
        // 1024.0 is a squared distance, so hooks farther than 32 blocks from the owner keep
        // vanilla behaviour.
        if (self.getPlayerOwner() != owner || self.distanceToSqr(owner) > 1024.0) {
            return;
        }

        if (!ReelboundRodLifecycle.isOwnedRod(owner.getItemBySlot(EquipmentSlot.OFFHAND), owner)) {
            return;
        }

        // On the client the session check is skipped. On the server the hook must be the player's
        // native bobber according to the session service.
        if (!self.level().isClientSide()
                && (!(owner instanceof ServerPlayer player) || !FishingSessionService.ownsNativeBobber(player, self))) {
            return;
        }
        callback.setReturnValue(false);
    }

    @Inject(method = "retrieve", at = @At("HEAD"), cancellable = true)
    private void reelbound$cancelInsteadOfVanillaLoot(ItemStack rod, CallbackInfoReturnable<Integer> callback) {
        FishingHook self = (FishingHook) (Object) this;
        Player owner = self.getPlayerOwner();
        if (!(owner instanceof ServerPlayer player)
                || !FishingSessionService.cancelForNativeBobber(player, self)) {
            return;
        }

        // After clearing the lifecycle's record of this hook, it is discarded if still alive.
        // Returning 0 at HEAD skips all of vanilla retrieve.
        ReelboundRodLifecycle.clearFishingHook(owner, self);
        if (self.isAlive()) {
            self.discard();
        }
        callback.setReturnValue(0);
    }
}
