/*
 * Tilts the first-person offhand rod while a cast is being presented. The HEAD hook pushes a pose
 * and applies a translation and rotation scaled by the cast factor. The RETURN hook pops that
 * pose, so the PoseStack stays balanced for the rest of hand rendering.
 */
package fensaren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensaren.items.ReelboundRodLifecycle;
import fensaren.rendering.FishingPresentationController;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /**
     * Records whether the HEAD hook pushed a pose, so the RETURN hook pops exactly once and only
     * when needed. A single flag assumes calls for the two hands never nest.
     */
    @Unique
    private boolean reelbound$castPosePushed;

    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void reelbound$beginFirstPersonCast(
            AbstractClientPlayer player,
            float frameTime,
            float xRot,
            InteractionHand hand,
            float swingProgress,
            ItemStack item,
            float equipProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int packedLight,
            CallbackInfo callbackInfo) {
        Minecraft client = Minecraft.getInstance();
        // The hook applies only to the local player's offhand in first person, during an active
        // presentation, with a rod that player owns.
        if (player != client.player
                || hand != InteractionHand.OFF_HAND
                || !client.options.getCameraType().isFirstPerson()
                || !FishingPresentationController.active()
                || !ReelboundRodLifecycle.isOwnedRod(item, player)) {
            return;
        }

        float cast = FishingPresentationController.castFactor();
        // Near-zero cast factors skip the push, so an idle frame adds no pose and no pop.
        if (cast <= 0.001F) {
            return;
        }

        // The flag must be set right after pushPose. The RETURN hook relies on it, and without it
        // the pushed pose would leak into later rendering.
        poseStack.pushPose();
        reelbound$castPosePushed = true;
        // Example: at cast 1 the item shifts by (-0.025, -0.075, -0.035), pitches by -0.42 rad and
        // rolls by 0.3 rad. At cast 0.5 each value halves.
        poseStack.translate(-0.025F * cast, -0.075F * cast, -0.035F * cast);
        poseStack.mulPose(new Quaternionf().rotationXYZ(-0.42F * cast, 0.0F, 0.3F * cast));
    }

    @Inject(method = "renderArmWithItem", at = @At("RETURN"))
    private void reelbound$endFirstPersonCast(
            AbstractClientPlayer player,
            float frameTime,
            float xRot,
            InteractionHand hand,
            float swingProgress,
            ItemStack item,
            float equipProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int packedLight,
            CallbackInfo callbackInfo) {
        // The flag is cleared after popping, so the next call starts unpushed.
        if (!reelbound$castPosePushed) {
            return;
        }
        poseStack.popPose();
        reelbound$castPosePushed = false;
    }
}
