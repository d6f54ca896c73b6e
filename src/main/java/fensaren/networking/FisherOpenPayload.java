/*
 * Sends the fisher's trade list to the client: the fisher and session ids, one entry per sellable
 * stack with its quantity and prices, and the player's pearl balance. write emits the ids, a
 * var-int entry count, each entry's fields, then the balance. read mirrors that order and caps how
 * many entries it will read.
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

public record FisherOpenPayload(
        UUID fisherId,
        UUID sessionId,
        List<Entry> entries,
        long pearlBalance
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "fisher_open");
    public static final Type<FisherOpenPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, FisherOpenPayload> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            FisherOpenPayload::read
    );

    /**
     * Copies entries into an immutable list so later changes to the caller's list do not alter the
     * payload; a null list or a null entry is rejected.
     */
    public FisherOpenPayload {
        entries = List.copyOf(entries);
    }

    private static void write(RegistryFriendlyByteBuf buf, FisherOpenPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.fisherId());
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        buf.writeVarInt(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buf.writeVarInt(entry.entryIndex());
            // The stack uses the registry-aware item codec, which is why the buffer type is
            // RegistryFriendlyByteBuf.
            ItemStack.STREAM_CODEC.encode(buf, entry.stack());
            buf.writeVarInt(entry.quantity());
            buf.writeLong(entry.unitPrice());
            buf.writeLong(entry.baseUnitPrice());
            buf.writeUtf(entry.biomeId(), 256);
        }
        // The balance comes after the entry list, so read takes it only once all entries are
        // consumed.
        buf.writeLong(payload.pearlBalance());
    }

    private static FisherOpenPayload read(RegistryFriendlyByteBuf buf) {
        UUID fisherId = UUIDUtil.STREAM_CODEC.decode(buf);
        UUID sessionId = UUIDUtil.STREAM_CODEC.decode(buf);
        // The count is clamped to 0..8192, so a negative value reads no entries.
        int size = Math.min(8192, Math.max(0, buf.readVarInt()));
        List<Entry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // The fields go into locals first, so the reads follow write's order before the entry
            // is built.
            int entryIndex = buf.readVarInt();
            ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
            int quantity = buf.readVarInt();
            long unitPrice = buf.readLong();
            long baseUnitPrice = buf.readLong();
            entries.add(new Entry(entryIndex, stack, quantity, unitPrice, baseUnitPrice, buf.readUtf(256)));
        }
        return new FisherOpenPayload(fisherId, sessionId, entries, buf.readLong());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * unitPrice and baseUnitPrice travel as separate longs; entryIndex is kept as received, with
     * no range check here.
     */
    public record Entry(int entryIndex, ItemStack stack, int quantity, long unitPrice, long baseUnitPrice, String biomeId) {
    }
}
