/*
 * Checks that the base's launcher starts the host with the mod: the help command answers, the
 * player class carries the mixin accessor, and a stopped world's server can be collected once a
 * new world runs.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fensaren.mixin.PlayerFishingAccessor;

class HostStartTest extends GameTest {
    @Test
    void rbPrintsTheHelpText() {
        assertTrue(game.run("/rb").contains("[chat] Reelbound commands:"));
    }

    @Test
    void mixinsAreAppliedToTheHostClasses() {
        // Passing this instanceof check shows the mixin made the host's player class implement the
        // accessor interface.
        assertInstanceOf(PlayerFishingAccessor.class, game.player());
    }

    /** The mod's per-server services must not keep a closed world's server alive. */
    @Test
    void aClosedWorldIsReleasedOnceTheNextOneRuns(@TempDir Path nextWorld) throws InterruptedException {
        game.run("/rb menu equip");
        game.run("use offhand");
        game.tick(5);
        WeakReference<MinecraftServer> closed = new WeakReference<>(game.server());
        game.stop();
        game = Launcher.start(nextWorld, "minecraft:river");
        game.tick(5);
        // System.gc is only a hint, so the loop retries up to 20 times, 50 ms apart, and stops
        // early once the reference is cleared.
        for (int attempt = 0; attempt < 20 && closed.get() != null; attempt++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
