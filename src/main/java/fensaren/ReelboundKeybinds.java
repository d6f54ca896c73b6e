/*
 * Registers five key mappings in one mod category when the class is first loaded, which happens
 * when initialize is called. A per-tick handler polls them and, for the first pressed key, sends
 * the server a UI-open request carrying that destination's code. The server's reply decides which
 * screen, if any, opens.
 */
package fensaren;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

import fensaren.networking.ReelboundUiOpenPayload;

public final class ReelboundKeybinds {
    /**
     * The category id lives in the mod's namespace, so all five keys appear together in the
     * controls menu.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(Reelbound.MOD_ID, "reelbound"));
    /**
     * M, K, J, N and B are only defaults. Players can rebind them, and the polling reads the
     * mapping, not the raw key.
     */
    private static final KeyMapping MENU = key("key.reelbound-glf253ba.menu", GLFW.GLFW_KEY_M);
    private static final KeyMapping STORAGE = key("key.reelbound-glf253ba.storage", GLFW.GLFW_KEY_K);
    private static final KeyMapping FISHER = key("key.reelbound-glf253ba.fisher", GLFW.GLFW_KEY_J);
    private static final KeyMapping COLLECTION = key("key.reelbound-glf253ba.collection", GLFW.GLFW_KEY_N);
    private static final KeyMapping SHOP = key("key.reelbound-glf253ba.shop", GLFW.GLFW_KEY_B);

    private ReelboundKeybinds() {
    }

    private static KeyMapping key(String name, int keyCode) {
        // KEYSYM marks the default as a keyboard key, not a mouse button or scancode.
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, CATEGORY));
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No key is polled while a screen is open or no world is loaded, so typing in a text
            // field never triggers a request.
            if (client.level == null || client.screen != null) return;
            // The else-if chain sends at most one request per tick. If M and K both register in
            // one tick, only MENU is consumed. STORAGE keeps its click and fires on the next tick,
            // unless a screen has opened by then.
            if (MENU.consumeClick()) {
                open(client, ReelboundUiOpenPayload.MENU);
            } else if (STORAGE.consumeClick()) {
                open(client, ReelboundUiOpenPayload.STORAGE);
            } else if (FISHER.consumeClick()) {
                open(client, ReelboundUiOpenPayload.FISHER);
            } else if (COLLECTION.consumeClick()) {
                open(client, ReelboundUiOpenPayload.COLLECTION);
            } else if (SHOP.consumeClick()) {
                open(client, ReelboundUiOpenPayload.SHOP);
            }
        });
    }

    private static void open(Minecraft client, int destination) {
        // The click has already been consumed, so without a connection the press is simply
        // dropped.
        if (client.getConnection() != null) ClientPlayNetworking.send(new ReelboundUiOpenPayload(destination));
    }
}
