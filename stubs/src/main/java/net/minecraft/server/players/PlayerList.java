// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/** The players online. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Joins a player: gives it a connection and puts it at the world spawn of its level. */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(player);
        moveToSpawn(player);
        players.add(player);
        player.level().addNewPlayer(player);
    }

    /** A player leaving. */
    public void remove(ServerPlayer player) {
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            remove(player);
        }
    }

    /**
     * As the game: the dead player's entity is replaced by a new one with the same profile, id and
     * connection, at the world spawn, with full health and an empty inventory.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel level = player.level();
        players.remove(player);
        level.removePlayerImmediately(player, Entity.RemovalReason.KILLED);
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.setId(player.getId());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        moveToSpawn(fresh);
        players.add(fresh);
        level.addNewPlayer(fresh);
        return fresh;
    }

    private static void moveToSpawn(ServerPlayer player) {
        BlockPos spawn = player.level().getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.xo = player.getX();
        player.yo = player.getY();
        player.zo = player.getZ();
        player.setYRot(player.level().getSharedSpawnAngle());
        player.setXRot(0.0F);
    }
}
