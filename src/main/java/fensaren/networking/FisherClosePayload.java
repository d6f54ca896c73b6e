/*
 * Server-to-client notice that the fisher screen should close, carrying a single message key.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FisherClosePayload(String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "fisher_close");
    public static final Type<FisherClosePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, FisherClosePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.messageKey()),
            buf -> new FisherClosePayload(buf.readUtf(128))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
