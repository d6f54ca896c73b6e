package fensaren;

import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;

/**
 * Starts the host in-process the way the launcher does, in a fresh world for every test, and
 * leaves it afterwards.
 */
abstract class GameTest {
    @TempDir
    Path worldDir;
    Launcher game;

    @BeforeEach
    void startGame() {
        game = Launcher.start(worldDir, "minecraft:river");
    }

    @AfterEach
    void stopGame() {
        game.stop();
    }

    /** The player's profile, as the mod's services get it. */
    PlayerProfile profile() {
        return PlayerProfileManager.get(game.player().level()).getOrCreate(game.player());
    }
}
