/*
 * Client-to-server request to cancel a fishing presentation, identified only by its session UUID;
 * FishingPresentationNetworking routes it to FishingSessionService.cancel.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FishingPresentationCancelPayload(UUID sessionId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(
            "reelbound-glf253ba",
            "fishing_presentation_cancel"
    );
    public static final Type<FishingPresentationCancelPayload> TYPE = new Type<>(ID);
    /**
     * Single-field composite codec: the UUID is the whole wire form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishingPresentationCancelPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            FishingPresentationCancelPayload::sessionId,
            FishingPresentationCancelPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
