// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Identifier biome,
            DimensionDataStorage dataStorage) {
        super(dimension, false, biome);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        players.remove(player);
    }

    /** Where players join and respawn, and the yaw they face. */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    /** One game tick: time advances, every entity ticks, every furnace ticks. */
    public void tick() {
        gameTime++;
        tickEntities();
        // Only furnaces tick here, while in the game every ticking block entity does.
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity instanceof AbstractFurnaceBlockEntity furnace) {
                AbstractFurnaceBlockEntity.serverTick(this, furnace.getBlockPos(), furnace.getBlockState(), furnace);
            }
        }
    }

    /** Shows particles to every player here; returns how many players they were sent to. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Unlike the game, which counts only players near enough, this counts every player here
        // and ignores the spread and speed arguments.
        printParticles(type, x, y, z, count);
        return players.size();
    }

    /** Shows particles to one player. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xDist, double yDist, double zDist,
            double speed) {
        // Always true here, while the game returns false when the player is in another level or
        // too far away.
        printParticles(type, x, y, z, count);
        return true;
    }

    private static void printParticles(ParticleOptions type, double x, double y, double z, int count) {
        System.out.println(String.format(Locale.ROOT, "[particles] %s %d at %.2f %.2f %.2f", type, count, x, y, z));
    }
}
