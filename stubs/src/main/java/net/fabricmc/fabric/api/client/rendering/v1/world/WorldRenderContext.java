// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/** What a world render listener draws with: the world's pose stack and the frame's buffers. */
public interface WorldRenderContext {
    PoseStack matrices();

    MultiBufferSource consumers();
}
