/*
 * Cancels server-side inventory clicks that would move a reelbound item, before the menu's own
 * click handling runs. There are three cases: the cursor already carries such an item, a swap with
 * button 40 is made while the offhand holds one, or the clicked slot holds one. Client-side clicks
 * are left alone.
 */
package fensaren.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensaren.items.ReelboundRodLifecycle;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
    @Shadow
    public NonNullList<Slot> slots;

    @Shadow
    public abstract ItemStack getCarried();

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void reelbound$protectBoundRod(int slotIndex, int button, ContainerInput input, Player player,
            CallbackInfo callbackInfo) {
        // Only the server's copy of the click is vetoed.
        if (!(player instanceof ServerPlayer)) {
            return;
        }

        // Cancelling here means nothing carried on the cursor can be placed, dropped or swapped
        // while it is a reelbound item.
        if (ReelboundRodLifecycle.isReelboundItem(getCarried())) {
            callbackInfo.cancel();
            return;
        }

        if (input == ContainerInput.SWAP && button == 40
                && ReelboundRodLifecycle.isReelboundItem(player.getItemBySlot(EquipmentSlot.OFFHAND))) {
            callbackInfo.cancel();
            return;
        }

        // An index outside the slot list, such as a negative one, has no slot to inspect, so the
        // click goes on unchanged.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }

        Slot slot = slots.get(slotIndex);
        if (ReelboundRodLifecycle.isReelboundItem(slot.getItem())) {
            callbackInfo.cancel();
        }
    }
}
