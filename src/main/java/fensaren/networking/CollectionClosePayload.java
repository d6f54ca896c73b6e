/*
 * Network message carrying one message key, capped at 128 characters both when written and when
 * read.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CollectionClosePayload(String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba",
            "collection_close");
    public static final Type<CollectionClosePayload> TYPE = new Type<>(ID);
    /**
     * writeUtf fails on keys longer than 128 characters, and readUtf(128) rejects longer incoming
     * strings, so keys must stay within that limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionClosePayload> CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeUtf(payload.messageKey(), 128),
                    buffer -> new CollectionClosePayload(buffer.readUtf(128)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
