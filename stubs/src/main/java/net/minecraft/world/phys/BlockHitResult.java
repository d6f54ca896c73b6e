// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    private BlockHitResult(boolean miss, Vec3 location) {
        super(location);
        this.miss = miss;
    }

    public BlockHitResult(Vec3 location) {
        this(false, location);
    }

    /** The result of a ray that reached its end: location is the end. */
    public static BlockHitResult miss(Vec3 location) {
        return new BlockHitResult(true, location);
    }

    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
