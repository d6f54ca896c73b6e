/*
 * Registers the combat payloads with Fabric: start, snapshot and end go to the client, and input
 * comes from the client. The send helpers push a payload to one player. initialize must run before
 * any send method or incoming input, because Fabric only encodes and dispatches payload types that
 * have been registered.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.fishing.FishingSessionService;

public final class CombatNetworking {
    /**
     * This flag makes initialize a one-time operation. Because the method is synchronized, two
     * threads calling it together cannot both pass the check and register the types twice.
     */
    private static boolean initialized;
    private CombatNetworking() {
    }
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        PayloadTypeRegistry.clientboundPlay().register(CombatStartPayload.TYPE, CombatStartPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CombatSnapshotPayload.TYPE, CombatSnapshotPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CombatEndPayload.TYPE, CombatEndPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CombatInputPayload.TYPE, CombatInputPayload.CODEC);
        // The receiver is invoked off the main server thread, so execute schedules the
        // session-service call onto the server thread before it touches game state.
        ServerPlayNetworking.registerGlobalReceiver(CombatInputPayload.TYPE,
                (payload, context) -> context.server().execute(() ->
                        FishingSessionService.onCombatInput(context.player(), payload)));
    }
    /**
     * These helpers only forward to Fabric. They rely on initialize having registered the payload
     * type first.
     */
    public static void sendStart(ServerPlayer player, CombatStartPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
    public static void sendSnapshot(ServerPlayer player, CombatSnapshotPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
    public static void sendEnd(ServerPlayer player, CombatEndPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
