/*
 * Registers the dashboard payloads with Fabric: open and close go to the client, and requests come
 * from the client. It forwards each request to DashboardService on the server thread. initialize
 * must run before sendOpen or sendClose is used.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.dashboard.DashboardService;

public final class DashboardNetworking {
    private static boolean initialized;
    private DashboardNetworking() {
    }
    /**
     * The synchronized one-time guard keeps repeated or concurrent calls from registering the same
     * payload types again.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(DashboardOpenPayload.TYPE, DashboardOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(DashboardClosePayload.TYPE, DashboardClosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DashboardRequestPayload.TYPE, DashboardRequestPayload.CODEC);
        // Requests arrive off the main thread, so execute moves handleRequest onto the server
        // thread, where player and world state can be used.
        ServerPlayNetworking.registerGlobalReceiver(DashboardRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> DashboardService.handleRequest(context.player(), payload)));
    }
    public static void sendOpen(ServerPlayer player, DashboardOpenPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
    /**
     * This wraps the key in a DashboardClosePayload. The key is subject to that payload's
     * 128-character limit when it is encoded.
     */
    public static void sendClose(ServerPlayer player, String messageKey) {
        ServerPlayNetworking.send(player, new DashboardClosePayload(messageKey));
    }
}
