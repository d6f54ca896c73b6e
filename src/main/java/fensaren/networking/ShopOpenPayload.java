/*
 * Clientbound snapshot of the shop: the session id, the offered entries, the player's pearl
 * balance and a status message key. write and read hand-code the wire layout, so their field order
 * must match exactly. The compact constructor copies the list and fills in a default message key,
 * and Entry copies its icon stack.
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

public record ShopOpenPayload(UUID sessionId, List<ShopOpenPayload.Entry> entries, long pearlBalance, String messageKey)
        implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "shop_open");
    public static final Type<ShopOpenPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopOpenPayload> CODEC = StreamCodec.of(
            ShopOpenPayload::write, buf -> read(buf)
    );

    public ShopOpenPayload {
        // List.copyOf makes the entries immutable and rejects a null list or a null entry.
        entries = List.copyOf(entries);
        // A null key becomes the shop-ready message, so write never has to encode null here.
        messageKey = messageKey == null ? "screen.reelbound-glf253ba.shop_ready" : messageKey;
    }

    private static void write(RegistryFriendlyByteBuf buf, ShopOpenPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        // The count is written first so that read knows how many entries follow.
        buf.writeVarInt(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buf.writeUtf(entry.id(), 64);
            buf.writeVarInt(entry.category());
            buf.writeLong(entry.unitPrice());
            buf.writeVarInt(entry.maxQuantity());
            buf.writeUtf(entry.nameKey(), 128);
            buf.writeUtf(entry.descriptionKey(), 128);
            // The icon is encoded last in each entry, after the two text keys, and read takes the
            // fields in that same order.
            ItemStack.STREAM_CODEC.encode(buf, entry.icon());
        }
        buf.writeLong(payload.pearlBalance());
        buf.writeUtf(payload.messageKey(), 128);
    }

    private static ShopOpenPayload read(RegistryFriendlyByteBuf buf) {
        UUID session = UUIDUtil.STREAM_CODEC.decode(buf);
        // Clamp the announced entry count so a bad packet cannot force a huge allocation
        int size = Math.min(512, Math.max(0, buf.readVarInt()));
        // For example, an announced count of -3 becomes 0 and one of 10000 becomes 512, and only
        // that many entries are decoded.
        List<Entry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(new Entry(
                    buf.readUtf(64), buf.readVarInt(), buf.readLong(), buf.readVarInt(),
                    buf.readUtf(128), buf.readUtf(128), ItemStack.STREAM_CODEC.decode(buf)
            ));
        }
        // A negative balance from the wire is raised to 0. The message key is read last, which
        // matches write.
        return new ShopOpenPayload(session, entries, Math.max(0L, buf.readLong()), buf.readUtf(128));
    }

    public record Entry(String id, int category, long unitPrice, int maxQuantity,
                        String nameKey, String descriptionKey, ItemStack icon) {
        public Entry {
            // Copying the stack keeps later changes to the caller's ItemStack out of the payload.
            icon = icon.copy();
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
