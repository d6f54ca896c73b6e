// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The play connection between the client and the integrated server's player, as the host keeps
 * it: the launcher opens it when the player joins and closes it when the player leaves. A payload
 * crosses it as bytes: it is encoded with its registered codec and decoded from the same buffer,
 * then the receiver runs on the receiving side's task queue.
 */
public final class PlayConnection {
    public static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();

    private static MinecraftServer server;
    private static UUID playerId;

    private PlayConnection() {
    }

    public static synchronized void open(MinecraftServer connectedServer, UUID connectedPlayer) {
        server = connectedServer;
        playerId = connectedPlayer;
    }

    public static synchronized void close() {
        server = null;
        playerId = null;
    }

    /** Matches by UUID: a player object replaced on respawn keeps the connection, as in the game. */
    @SuppressWarnings("unchecked")
    public static synchronized void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (server == null || !player.getUUID().equals(playerId)) {
            return;
        }
        CustomPacketPayload received = transmit(PayloadTypeRegistry.clientboundPlay(), payload);
        Minecraft client = Minecraft.getInstance();
        ClientPlayNetworking.Context context = () -> client;
        client.execute(() -> {
            ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                    (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) CLIENT_RECEIVERS.get(received.type());
            if (handler != null) {
                handler.receive(received, context);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static synchronized void sendToServer(CustomPacketPayload payload) {
        if (server == null) {
            return;
        }
        CustomPacketPayload received = transmit(PayloadTypeRegistry.serverboundPlay(), payload);
        MinecraftServer target = server;
        UUID sender = playerId;
        target.execute(() -> {
            ServerPlayer player = target.getPlayerList().getPlayer(sender);
            ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                    (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER_RECEIVERS.get(received.type());
            if (player != null && handler != null) {
                handler.receive(received, new ServerContext(target, player));
            }
        });
    }

    public static synchronized boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        return server != null && SERVER_RECEIVERS.containsKey(type);
    }

    /** Writes the payload with its codec and reads it back, as sending and receiving it would. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transmit(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codec(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered in this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected, found "
                    + buffer.readableBytes() + " bytes extra");
        }
        return received;
    }

    private record ServerContext(MinecraftServer server, ServerPlayer player) implements ServerPlayNetworking.Context {
    }
}
