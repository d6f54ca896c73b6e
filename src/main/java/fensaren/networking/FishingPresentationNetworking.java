/*
 * Registers the fishing presentation payloads: start and stop go to the client, and cancel comes
 * back to the server. A cancel is handed to FishingSessionService on the server with the player
 * and the session id. The send helpers forward prepared payloads to one player once initialize has
 * registered their types.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.fishing.FishingSessionService;

public final class FishingPresentationNetworking {
    /**
     * Set under the class lock, so repeated initialize calls register nothing twice.
     */
    private static boolean initialized;

    private FishingPresentationNetworking() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(
                FishingPresentationStartPayload.TYPE,
                FishingPresentationStartPayload.CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                FishingPresentationStopPayload.TYPE,
                FishingPresentationStopPayload.CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                FishingPresentationCancelPayload.TYPE,
                FishingPresentationCancelPayload.CODEC
        );
        // The reason string tells the session service that the owner closed the presentation;
        // cancel receives whatever session id the client sent.
        ServerPlayNetworking.registerGlobalReceiver(
                FishingPresentationCancelPayload.TYPE,
                (payload, context) -> context.server().execute(() -> FishingSessionService.cancel(
                        context.player(),
                        payload.sessionId(),
                        "owner closed fishing presentation"
                ))
        );
    }

    public static void sendStart(ServerPlayer player, FishingPresentationStartPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendStop(ServerPlayer player, FishingPresentationStopPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
