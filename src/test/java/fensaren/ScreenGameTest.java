package fensaren;

import java.lang.reflect.Field;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;


/** A game with the mod's screens driven through console lines, as a player at the launcher would. */
abstract class ScreenGameTest extends GameTest {
    /** Runs each line with a few ticks after it (for the round trip to the server), then prints the screen. */
    String act(String... lines) {
        for (String line : lines) {
            game.run(line);
            game.tick(3);
        }
        return game.run("screen");
    }

    Screen screen() {
        return game.client().screen;
    }

    ItemStack slot(int slot) {
        return game.player().getInventory().getItem(slot);
    }

    /** The session the open screen belongs to, as its requests carry it. */
    UUID session() {
        return (UUID) field(screen(), "sessionId");
    }

    /** Sends a request from the client as a screen would, and lets it go round. */
    String send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
        game.tick(3);
        return game.run("screen");
    }

    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
