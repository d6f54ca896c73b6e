/*
 * Serverbound message in which the client reports that the reveal for a session has finished.
 * RevealNetworking registers it and passes the session UUID to
 * FishingSessionService.onRevealComplete on the server thread. The codec carries only that UUID.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RevealCompletePayload(UUID sessionId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "reveal_complete");
    public static final Type<RevealCompletePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, RevealCompletePayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RevealCompletePayload::sessionId, RevealCompletePayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
