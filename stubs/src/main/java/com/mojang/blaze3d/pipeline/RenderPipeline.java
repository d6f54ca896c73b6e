// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
