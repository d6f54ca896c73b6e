// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: blocks in a sparse map (everything unset is air), block entities, entities by id, one
 * biome for every position, and the game time.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
            Identifier.withDefaultNamespace("overworld"));
    private static final ResourceKey<Registry<Biome>> BIOME_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private Holder<Biome> biome;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Identifier biome) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        setBiome(biome);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a block; a block entity at that position goes away with the old block. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        blockEntities.remove(key);
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    /** Sets the one biome of the whole level, e.g. minecraft:river. */
    public void setBiome(Identifier id) {
        biome = new BiomeHolder(ResourceKey.create(BIOME_REGISTRY, id));
    }

    /**
     * Casts the ray through the blocks it crosses, in order, and stops at the first solid one.
     * Fluids never stop it (the only fluid mode is NONE).
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        BlockPos pos = new BlockPos(x, y, z);
        if (getBlockState(pos).isSolid()) {
            return new BlockHitResult(from);
        }
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        // Ray parameter (0 at from, 1 at to) where the ray crosses the next block face on each axis.
        double nextX = boundary(from.x, x, delta.x);
        double nextY = boundary(from.y, y, delta.y);
        double nextZ = boundary(from.z, z, delta.z);
        double stepTX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.x);
        double stepTY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.y);
        double stepTZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.z);
        while (true) {
            double t;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += stepTX;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += stepTY;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += stepTZ;
            }
            if (t > 1.0) {
                return BlockHitResult.miss(to);
            }
            pos = new BlockPos(x, y, z);
            if (getBlockState(pos).isSolid()) {
                return new BlockHitResult(from.add(delta.scale(t)));
            }
        }
    }

    private static double boundary(double start, int block, double delta) {
        if (delta > 0.0) {
            return (block + 1 - start) / delta;
        }
        if (delta < 0.0) {
            return (start - block) / -delta;
        }
        return Double.POSITIVE_INFINITY;
    }

    /** Whether no solid block overlaps the box. */
    public boolean noCollision(AABB box) {
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX - 1.0E-7); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY - 1.0E-7); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ - 1.0E-7); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Adds a new entity; refused when an entity with the same UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        for (Entity existing : entities.values()) {
            if (!existing.isRemoved() && existing.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    /** The live entity with this id, or null. */
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every live entity, players included, in the order they were added. */
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved()) {
                live.add(entity);
            }
        }
        return live;
    }

    /** Ticks every live entity once, then forgets the removed ones. */
    protected void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    /** The level's biome, by key; the stand-in's biomes have no properties of their own. */
    private record BiomeHolder(ResourceKey<Biome> key) implements Holder<Biome> {
        @Override
        public Optional<ResourceKey<Biome>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
