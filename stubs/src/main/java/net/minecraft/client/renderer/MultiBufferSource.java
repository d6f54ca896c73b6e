// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    /**
     * One open buffer per render type until its batch is ended. Ending a batch "draws" it: the
     * stand-in keeps the vertex count of the last batch drawn for each type.
     */
    class BufferSource {
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();
        private final Map<RenderType, Integer> lastDrawn = new HashMap<>();

        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = building.remove(renderType);
            if (builder != null) {
                lastDrawn.put(renderType, builder.vertexCount());
            }
        }

        /** Vertices of the last batch of this type that was ended, 0 if none. */
        public int lastDrawnVertices(RenderType renderType) {
            return lastDrawn.getOrDefault(renderType, 0);
        }
    }
}
