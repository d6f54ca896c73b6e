/*
 * Wires up the shop exchange: the server sends open and close payloads, and the client sends
 * requests back. initialize() registers all three types and a receiver once. The receiver hands
 * each request to ShopService.handleRequest on the server thread. sendOpen and sendClose each
 * target a single player.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.shop.ShopService;

public final class ShopNetworking {
    private static boolean initialized;

    private ShopNetworking() {}

    public static synchronized void initialize() {
        // Repeat calls exit here, so registration happens only once.
        if (initialized) return;
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(ShopOpenPayload.TYPE, ShopOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShopClosePayload.TYPE, ShopClosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShopRequestPayload.TYPE, ShopRequestPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ShopRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> ShopService.handleRequest(context.player(), payload)));
    }

    public static void sendOpen(ServerPlayer player, ShopOpenPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendClose(ServerPlayer player, String messageKey) {
        // Wraps the bare key in a ShopClosePayload, so callers do not need to build the payload
        // themselves.
        ServerPlayNetworking.send(player, new ShopClosePayload(messageKey));
    }
}
