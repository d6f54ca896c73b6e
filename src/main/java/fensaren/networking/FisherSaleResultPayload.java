/*
 * Server-to-client answer to a sale request, giving the session, whether it was accepted, the sale
 * total, the new pearl balance and a message key.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FisherSaleResultPayload(
        UUID sessionId,
        boolean accepted,
        long total,
        long pearlBalance,
        String messageKey
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "fisher_sale_result");
    public static final Type<FisherSaleResultPayload> TYPE = new Type<>(ID);
    /**
     * composite encodes the fields in the listed order and rebuilds the record through its
     * canonical constructor, so these pairs must stay in the same order as the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FisherSaleResultPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, FisherSaleResultPayload::sessionId,
            ByteBufCodecs.BOOL, FisherSaleResultPayload::accepted,
            ByteBufCodecs.LONG, FisherSaleResultPayload::total,
            ByteBufCodecs.LONG, FisherSaleResultPayload::pearlBalance,
            ByteBufCodecs.STRING_UTF8, FisherSaleResultPayload::messageKey,
            FisherSaleResultPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
