/*
 * Draws the fishing line while FishingPresentationController reports an active presentation. It
 * runs a sagging line of 16 straight pieces from an estimated rod tip to the bobber. Each frame it
 * reads the bobber position, tension, alpha, cast factor and terminal reaction from the
 * controller. rodTip places the line's start differently in first and third person. addLineVertex
 * turns each world-space point into camera-relative line vertices. The batch is flushed at the end
 * of render, so the line is drawn within that call.
 */
package fensaren.rendering;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

public final class FishingPresentationRenderer {
    private FishingPresentationRenderer() {}

    public static void render() {
        if (!FishingPresentationController.active()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Both the player and the level must exist, because rodTip reads the player's position,
        // view and arm without null checks.
        if (client.player == null || client.level == null) {
            return;
        }
        float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Camera camera = client.gameRenderer.getMainCamera();
        camera.position();
        Vec3 bobber = FishingPresentationController.bobber(partialTick);
        Vec3 rodTip = rodTip(client, partialTick);
        float tension = FishingPresentationController.tension();
        float alpha = FishingPresentationController.alpha();
        VertexConsumer vertices =
                client.renderBuffers().bufferSource().getBuffer(RenderTypes.lines());
        Vec3 previous = rodTip;
        int segments = 16;
        for (int index = 1; index <= segments; index++) {
            float progress = (float) index / segments;
            Vec3 point = rodTip.lerp(bobber, progress);
            // The sag follows a half sine wave, zero at both ends and largest at the midpoint, and
            // its amplitude shrinks as tension grows. With tension 0 the middle hangs 0.10 below
            // the straight line; with tension 1 it hangs 0.045.
            double sag = Math.sin(progress * Math.PI) * (0.10 - tension * 0.055);
            point = point.add(0.0, -sag, 0.0);
            // Lines are drawn as vertex pairs, so each piece repeats the previous end point as its
            // start. The line shader widens each piece across its normal, so both ends carry the
            // piece's own direction.
            Vec3 direction = point.subtract(previous).normalize();
            addLineVertex(vertices, previous, direction,
                    194, 188, 171, alpha * 0.92F);
            addLineVertex(vertices, point, direction,
                    194, 188, 171, alpha * 0.92F);
            previous = point;
        }
        // Ending only the lines batch here draws the line immediately rather than leaving it for a
        // later flush of the shared buffer source.
        client.renderBuffers().bufferSource().endBatch(RenderTypes.lines());
    }

    /**
     * Builds the tip as an anchor plus offsets. The anchor is the eye in first person and 70% of
     * the bounding-box height in third person. The offsets go sideways, forward and vertically,
     * and they are shifted by cast, tension and terminal reaction.
     */
    private static Vec3 rodTip(Minecraft client, float partialTick) {
        Vec3 playerPosition = client.player.getPosition(partialTick);
        Vec3 look = client.player.getViewVector(partialTick);
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // When the player looks almost straight up or down, the flattened look vector is near zero
        // and normalizing it would be unstable, so a fixed +z heading is used instead.
        if (horizontal.lengthSqr() < 1.0E-4D) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontal = horizontal.normalize();
        }
        // This is the horizontal heading turned a quarter turn in the ground plane; a heading of
        // (0,0,1) gives (-1,0,0).
        Vec3 left = new Vec3(-horizontal.z, 0.0, horizontal.x);
        // The sign flips with the main arm, so a right-armed and a left-armed player get the tip
        // 0.30 blocks to opposite sides.
        double offhandSide =
                client.player.getMainArm() == HumanoidArm.RIGHT ? 0.30D : -0.30D;
        Vec3 heldSide = left.scale(offhandSide);
        float cast = FishingPresentationController.castFactor();
        float tension = FishingPresentationController.tension();
        int reaction = FishingPresentationController.terminalReaction();
        // Worked case, first person with cast, tension and reaction all 0: eye position, 0.30
        // sideways, 0.38 forward and 0.30 down. Raising tension to 1 moves it a further 0.06 down
        // and 0.08 back.
        if (client.options.getCameraType().isFirstPerson()) {
            return client.player.getEyePosition(partialTick)
                    .add(heldSide)
                    .add(horizontal.scale(0.38))
                    .add(0.0, -0.30 + cast * 0.08 - tension * 0.06, 0.0)
                    .add(horizontal.scale(-tension * 0.08 + reaction * 0.08));
        }
        return playerPosition.add(0.0, client.player.getBbHeight() * 0.70, 0.0)
                .add(heldSide)
                .add(horizontal.scale(0.32 + cast * 0.12))
                .add(0.0, 0.24 - tension * 0.10, 0.0)
                .add(horizontal.scale(-tension * 0.10 + reaction * 0.10))
                .add(0.0, reaction * 0.06, 0.0);
    }

    private static void addLineVertex(
            VertexConsumer vertices,
            Vec3 point,
            Vec3 direction,
            int red,
            int green,
            int blue,
            float alpha) {
        // Line vertices are submitted relative to the camera position, so each world point is
        // shifted by the current camera position before it is written.
        Vec3 cameraRelative = point.subtract(
                Minecraft.getInstance().gameRenderer.getMainCamera().position());
        vertices.addVertex((float) cameraRelative.x, (float) cameraRelative.y, (float) cameraRelative.z)
                .setColor(red, green, blue, Math.max(0, Math.min(255, Math.round(alpha * 255F))))
                .setNormal((float) direction.x, (float) direction.y, (float) direction.z)
                .setLineWidth(1.35F);
    }
}
