/*
 * Clientbound message that closes the storage screen and carries a message key for the client. The
 * key is written and read with a 128-character limit. StorageNetworking.sendClose creates it.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StorageClosePayload(String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "storage_close");
    public static final Type<StorageClosePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageClosePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.messageKey(), 128), buf -> new StorageClosePayload(buf.readUtf(128))
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
