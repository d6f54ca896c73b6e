// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    /**
     * Places the camera at the entity's eyes, or 4 blocks behind them when detached (third person),
     * as each frame does before drawing the world.
     */
    public void setup(Entity entity, boolean detached, float partialTick) {
        Vec3 eyes = entity.getEyePosition(partialTick);
        position = detached ? eyes.subtract(entity.getViewVector(partialTick).scale(4.0)) : eyes;
    }

    public Vec3 position() {
        return position;
    }
}
