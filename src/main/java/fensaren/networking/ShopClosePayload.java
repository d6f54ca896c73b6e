/*
 * Clientbound message that closes the shop screen and carries a message key, limited to 128
 * characters on both write and read. ShopNetworking.sendClose builds and sends it.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShopClosePayload(String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "shop_close");
    public static final Type<ShopClosePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopClosePayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeUtf(value.messageKey(), 128),
            buf -> new ShopClosePayload(buf.readUtf(128))
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
