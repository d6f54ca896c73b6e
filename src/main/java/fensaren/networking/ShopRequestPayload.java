/*
 * Serverbound shop action from the client. It carries the session, a request number, the target
 * entry and quantity, and three flags for confirming, closing or returning to the menu.
 * ShopNetworking passes each decoded request to ShopService.handleRequest. write and read must
 * list the fields in the same order.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShopRequestPayload(UUID sessionId, long requestId, String entryId, int quantity,
                                 boolean confirm, boolean close, boolean backToMenu)
        implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "shop_request");
    public static final Type<ShopRequestPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopRequestPayload> CODEC = StreamCodec.of(
            ShopRequestPayload::write, buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, ShopRequestPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        buf.writeLong(payload.requestId());
        // A null entry id is written as an empty string, so the server reads an empty id rather
        // than null when no entry is chosen.
        buf.writeUtf(payload.entryId() == null ? "" : payload.entryId(), 64);
        buf.writeVarInt(payload.quantity());
        buf.writeBoolean(payload.confirm());
        buf.writeBoolean(payload.close());
        buf.writeBoolean(payload.backToMenu());
    }

    private static ShopRequestPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, which matches the order write used. Quantity
        // and requestId pass through as sent, including zero or negative values, while readUtf(64)
        // rejects longer ids.
        return new ShopRequestPayload(UUIDUtil.STREAM_CODEC.decode(buf), buf.readLong(), buf.readUtf(64),
                buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
