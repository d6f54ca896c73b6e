/*
 * Registers the collection payload types and the server-side request receiver once, then offers
 * thin send helpers. Three payloads go to the client (open, detail, close) and one request comes
 * from it. The send methods depend on initialize having registered their types.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.collection.CollectionService;

public final class CollectionNetworking {
    /**
     * Guarded by the class lock through the synchronized initialize.
     */
    private static boolean initialized;

    private CollectionNetworking() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set before registering, so a repeated call returns early instead of
        // registering the types a second time.
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(CollectionOpenPayload.TYPE, CollectionOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CollectionDetailPayload.TYPE, CollectionDetailPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CollectionClosePayload.TYPE, CollectionClosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CollectionRequestPayload.TYPE, CollectionRequestPayload.CODEC);
        // Handling is moved onto the server thread with execute, so CollectionService runs there
        // rather than on the thread that received the packet.
        ServerPlayNetworking.registerGlobalReceiver(CollectionRequestPayload.TYPE, (payload, context) ->
                context.server().execute(() -> CollectionService.handleRequest(context.player(), payload)));
    }

    public static void sendOpen(ServerPlayer player, CollectionOpenPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendDetail(ServerPlayer player, CollectionDetailPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendClose(ServerPlayer player, String messageKey) {
        ServerPlayNetworking.send(player, new CollectionClosePayload(messageKey));
    }
}
