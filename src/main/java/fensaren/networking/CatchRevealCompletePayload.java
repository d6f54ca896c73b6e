/*
 * Network message that names a finished catch reveal by its session UUID. The codec writes only
 * that UUID. type() returns the TYPE registered under the catch_reveal_complete identifier.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CatchRevealCompletePayload(UUID sessionId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba",
            "catch_reveal_complete");
    public static final Type<CatchRevealCompletePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, CatchRevealCompletePayload> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,
                    CatchRevealCompletePayload::sessionId,
                    CatchRevealCompletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
