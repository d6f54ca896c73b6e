// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    /** Poses the model for one frame; the stand-in's players stand still, so this is the rest pose. */
    public void setupAnim(AvatarRenderState state) {
        body.resetPose();
        rightArm.resetPose();
        leftArm.resetPose();
    }
}
