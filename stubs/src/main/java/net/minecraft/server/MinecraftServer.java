// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The integrated server: one overworld, its players, and a task queue. The thread that creates
 * it is the server thread. The launcher drives it and fires the Fabric events around it.
 */
public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registryAccess;
    private final ServerLevel overworld;
    private final PlayerList playerList;

    /** worldDir holds the world's files (saved data goes to worldDir/data); biome is the overworld's one biome. */
    public MinecraftServer(Path worldDir, Identifier biome, RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, biome, new DimensionDataStorage(worldDir.resolve("data")));
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues a task for the start of the next server tick. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * One server tick: the queued tasks run (including any they queue), then the overworld ticks,
     * and every 6000 ticks (five minutes) the dirty saved data is written, as the game autosaves.
     * The launcher fires Fabric's END_SERVER_TICK after this call.
     */
    public void tickServer() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
        overworld.tick();
        if (overworld.getGameTime() % 6000 == 0) {
            saveEverything();
        }
    }

    /** Writes all dirty saved data. */
    public void saveEverything() {
        overworld.getDataStorage().save();
    }

    /** Removes every player and saves; the launcher fires SERVER_STOPPING before and SERVER_STOPPED after. */
    public void stopServer() {
        playerList.removeAll();
        saveEverything();
    }
}
