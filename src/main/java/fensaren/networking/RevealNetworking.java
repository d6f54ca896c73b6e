/*
 * Sets up the reveal exchange between server and client. Three clientbound payloads start or
 * cancel a reveal, and two serverbound payloads report completion. initialize() registers the
 * codecs and receivers once. The send helpers then push payloads to a single player, and each
 * completion receiver forwards the session id to FishingSessionService on the server thread.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.fishing.FishingSessionService;

public final class RevealNetworking {
    private static boolean initialized;
    private RevealNetworking() {}

    public static synchronized void initialize() {
        // The guard makes later calls return early, so neither the types nor the receivers are
        // registered twice.
        if (initialized) return;
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(RevealStartPayload.TYPE, RevealStartPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CatchRevealStartPayload.TYPE, CatchRevealStartPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RevealCancelPayload.TYPE, RevealCancelPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RevealCompletePayload.TYPE, RevealCompletePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CatchRevealCompletePayload.TYPE, CatchRevealCompletePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RevealCompletePayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // This receiver reaches the server through the player's level, while the catch-reveal
            // receiver below uses context.server(). Both run their handler on the server thread.
            player.level().getServer().execute(() -> FishingSessionService.onRevealComplete(player, payload.sessionId()));
        });
        ServerPlayNetworking.registerGlobalReceiver(CatchRevealCompletePayload.TYPE,
                (payload, context) -> context.server().execute(() -> FishingSessionService.onCatchRevealComplete(context.player(), payload.sessionId())));
    }

    /**
     * Sends only to this player. The payload type must already be registered as clientbound by
     * initialize().
     */
    public static void sendStart(ServerPlayer player, RevealStartPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendCatchReveal(ServerPlayer player, CatchRevealStartPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendCancel(ServerPlayer player, RevealCancelPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
