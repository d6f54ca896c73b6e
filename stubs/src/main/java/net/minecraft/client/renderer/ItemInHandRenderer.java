// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ItemInHandRenderer {
    /** The pose each hand's item was placed with in the last frame (kept so it can be inspected). */
    private final Map<InteractionHand, Matrix4f> itemPoses = new EnumMap<>(InteractionHand.class);

    public void renderArmWithItem(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
            float swingProgress, ItemStack itemStack, float inverseArmHeight, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, int lightCoords) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.pushPose();
        // The first-person item sits beside its arm, below and in front of the eye, and drops
        // while the item is being equipped.
        poseStack.translate(side * 0.56F, -0.52F - inverseArmHeight * 0.6F, -0.72F);
        if (itemStack.isEmpty()) {
            itemPoses.remove(hand);
        } else {
            itemPoses.put(hand, new Matrix4f(poseStack.last().pose()));
        }
        poseStack.popPose();
    }

    /** The transform the item in this hand was drawn with in the last frame, or null if none. */
    public Matrix4f itemPose(InteractionHand hand) {
        Matrix4f pose = itemPoses.get(hand);
        return pose == null ? null : new Matrix4f(pose);
    }
}
