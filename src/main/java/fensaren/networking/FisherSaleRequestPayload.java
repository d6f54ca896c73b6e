/*
 * Client-to-server sale request for a fisher session. It says which fisher and session it belongs
 * to, whether the player confirms or goes back to the menu, and which lines to sell. Each line
 * carries an entry index, a quantity and an item stack as its identity. write and read share one
 * field order, and read caps the line count. FisherNetworking passes decoded requests to
 * FisherSalesService.
 */
package fensaren.networking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record FisherSaleRequestPayload(
        UUID fisherId,
        UUID sessionId,
        boolean confirm,
        boolean backToMenu,
        List<Line> lines
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "fisher_sale_request");
    public static final Type<FisherSaleRequestPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, FisherSaleRequestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            FisherSaleRequestPayload::read
    );

    /**
     * Makes an immutable copy of lines; a null list or a null line fails here.
     */
    public FisherSaleRequestPayload {
        lines = List.copyOf(lines);
    }

    private static void write(RegistryFriendlyByteBuf buf, FisherSaleRequestPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.fisherId());
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        buf.writeBoolean(payload.confirm());
        buf.writeBoolean(payload.backToMenu());
        // A var-int line count comes before the lines so read knows how many to decode.
        buf.writeVarInt(payload.lines().size());
        for (Line line : payload.lines()) {
            buf.writeVarInt(line.entryIndex());
            buf.writeVarInt(line.quantity());
            ItemStack.STREAM_CODEC.encode(buf, line.identity());
        }
    }

    private static FisherSaleRequestPayload read(RegistryFriendlyByteBuf buf) {
        UUID fisherId = UUIDUtil.STREAM_CODEC.decode(buf);
        UUID sessionId = UUIDUtil.STREAM_CODEC.decode(buf);
        boolean confirm = buf.readBoolean();
        boolean backToMenu = buf.readBoolean();
        // Clamped to 0..8192, so a negative count gives an empty list.
        int size = Math.min(8192, Math.max(0, buf.readVarInt()));
        List<Line> lines = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Arguments evaluate left to right (index, quantity, then stack), matching write.
            // Index and quantity are taken as sent, with no range checks.
            lines.add(new Line(buf.readVarInt(), buf.readVarInt(), ItemStack.STREAM_CODEC.decode(buf)));
        }
        return new FisherSaleRequestPayload(fisherId, sessionId, confirm, backToMenu, lines);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Line(int entryIndex, int quantity, ItemStack identity) {
    }
}
