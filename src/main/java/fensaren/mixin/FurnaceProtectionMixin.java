/*
 * Stops a furnace's whole server tick whenever its first slot holds a protected catch.
 */
package fensaren.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensaren.items.ReelboundItemProtection;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnaceProtectionMixin {
    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private static void reelbound$rejectProtectedFurnaceInput(ServerLevel level, BlockPos pos, BlockState state,
            AbstractFurnaceBlockEntity blockEntity, CallbackInfo callbackInfo) {
        // Slot 0 is the furnace input. Cancelling at HEAD skips the tick entirely, so burn time
        // and cooking progress also stay frozen until the catch is removed.
        if (ReelboundItemProtection.isProtectedCatch(blockEntity.getItem(0))) {
            callbackInfo.cancel();
        }
    }
}
