/*
 * Network payload that carries only a session UUID, under the namespaced id
 * fishing_presentation_stop. type() returns the shared TYPE so the networking layer can match the
 * payload to its codec.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FishingPresentationStopPayload(UUID sessionId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "fishing_presentation_stop");
    public static final Type<FishingPresentationStopPayload> TYPE = new Type<>(ID);
    /**
     * The composite codec writes and reads the single UUID with the vanilla UUID stream codec,
     * then rebuilds the record through its constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishingPresentationStopPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, FishingPresentationStopPayload::sessionId, FishingPresentationStopPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
