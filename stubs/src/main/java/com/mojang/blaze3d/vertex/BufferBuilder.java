// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.blaze3d.vertex;

/** Has no GPU behind it: it only counts the vertices written, which is what the stand-in reports. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    public int vertexCount() {
        return vertices;
    }
}
