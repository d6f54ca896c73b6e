/*
 * Registers the storage exchange: open and close payloads go to the client, and request payloads
 * come back. initialize() registers everything once and routes each request to
 * StorageService.handleRequest on the server thread. After that, sendOpen and sendClose deliver
 * payloads to one player.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.storage.StorageService;

public final class StorageNetworking {
    private static boolean initialized;
    private StorageNetworking() {}

    public static synchronized void initialize() {
        // The synchronized guard stops a second call from registering the types and the receiver
        // again.
        if (initialized) return;
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(StorageOpenPayload.TYPE, StorageOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StorageClosePayload.TYPE, StorageClosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StorageRequestPayload.TYPE, StorageRequestPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(StorageRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> StorageService.handleRequest(context.player(), payload)));
    }

    public static void sendOpen(ServerPlayer player, StorageOpenPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendClose(ServerPlayer player, String messageKey) {
        ServerPlayNetworking.send(player, new StorageClosePayload(messageKey));
    }
}
