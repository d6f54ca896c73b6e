// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A ray from one point to another, for Level.clip. The stand-in has only the modes the mod uses
 * (solid blocks stop the ray, fluids never do), so the ray is all it keeps.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which blocks stop the ray: COLLIDER is every solid block. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids stop the ray: NONE lets it pass through every fluid. */
    public enum Fluid {
        NONE
    }
}
