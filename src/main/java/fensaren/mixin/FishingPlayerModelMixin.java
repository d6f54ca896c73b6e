/*
 * Poses the local player's model in a fishing stance while the presentation controller is active.
 * Running at the tail of setupAnim, it overwrites the rod arm and support arm rotations from the
 * cast factor, tension and a sine idle sway. It also adds a small body yaw on top of vanilla's.
 */
package fensaren.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensaren.rendering.FishingPresentationController;

@Mixin(PlayerModel.class)
public abstract class FishingPlayerModelMixin {
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void reelbound$applyFishingPose(AvatarRenderState state, CallbackInfo callbackInfo) {
        Minecraft client = Minecraft.getInstance();
        // Other players' render states are left untouched, because the pose data describes only
        // the local player.
        if (!FishingPresentationController.active()
                || client.player == null
                || state.id != client.player.getId()) {
            return;
        }

        float t = FishingPresentationController.timeSeconds();
        float stance = FishingPresentationController.castFactor();
        float tension = FishingPresentationController.tension();
        // Idle sway has amplitude 0.035 rad and angular speed 2.15 rad/s, which gives a period of
        // about 2π/2.15 ≈ 2.92 s.
        float idle = (float) Math.sin(t * 2.15F) * 0.035F;
        // The rod sits in the arm opposite the main arm, that is, the offhand.
        HumanoidArm rodArm = client.player.getMainArm().getOpposite();
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        ModelPart leftArm = model.leftArm;
        ModelPart rightArm = model.rightArm;
        ModelPart rod = rodArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart support = rodArm == HumanoidArm.LEFT ? rightArm : leftArm;

        // Example: with stance 1, tension 0 and idle 0 the rod arm pitches to -1.02 - 0.22 = -1.24
        // rad. Full tension moves it back by 0.25. The support arm sways in the opposite direction
        // at half amplitude.
        rod.xRot = -1.02F - stance * 0.22F + tension * 0.25F + idle;
        rod.yRot = rodArm == HumanoidArm.LEFT ? -0.24F : 0.24F;
        rod.zRot = rodArm == HumanoidArm.LEFT ? 0.08F : -0.08F;
        support.xRot = -0.84F - stance * 0.12F + tension * 0.15F - idle * 0.5F;
        support.yRot = rodArm == HumanoidArm.LEFT ? 0.18F : -0.18F;
        // The body adds to vanilla's yaw rather than replacing it, unlike the arm rotations.
        model.body.yRot += idle * 0.35F + tension * 0.025F;
    }
}
