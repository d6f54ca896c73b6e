/*
 * Registers the fisher trade payloads with Fabric and gives the server thin send helpers.
 * initialize registers three server-to-client types and the client's sale request, then hands each
 * incoming request to FisherSalesService on the server. The send methods depend on that
 * registration having run first.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.economy.FisherSalesService;

public final class FisherNetworking {
    /**
     * Read and set under the class lock in initialize, so a second call returns before registering
     * the types again.
     */
    private static boolean initialized;

    private FisherNetworking() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(FisherOpenPayload.TYPE, FisherOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FisherSaleResultPayload.TYPE, FisherSaleResultPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FisherClosePayload.TYPE, FisherClosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FisherSaleRequestPayload.TYPE, FisherSaleRequestPayload.CODEC);
        // The handler queues the work with server().execute, so handleRequest runs as a server
        // task with the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(
                FisherSaleRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> FisherSalesService.handleRequest(context.player(), payload))
        );
    }

    public static void sendOpen(ServerPlayer player, FisherOpenPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendResult(ServerPlayer player, FisherSaleResultPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Wraps the key in a close payload so callers need not build one.
     */
    public static void sendClose(ServerPlayer player, String messageKey) {
        ServerPlayNetworking.send(player, new FisherClosePayload(messageKey));
    }
}
