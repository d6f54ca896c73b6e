/*
 * Carries a collection listing: a session id, a list of entries (icon, name key, category, rarity,
 * obtained flag, two biome-name lists and three price fields), two levels, a bonus percentage and
 * a message key. write and read handle the fields one by one, and read must consume them in
 * exactly the order write produced them. read also caps each count it gets from the buffer before
 * allocating lists. The record and its entries copy their lists and stacks when built, so a built
 * payload does not share mutable state with the caller.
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

public record CollectionOpenPayload(UUID sessionId, List<Entry> entries, int chanceLevel,
                                    int appraisalLevel, double appraisalBonusPercent,
                                    String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "collection_open");
    public static final CustomPacketPayload.Type<CollectionOpenPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionOpenPayload> CODEC = StreamCodec.of(
            CollectionOpenPayload::write, CollectionOpenPayload::read);

    /**
     * List.copyOf gives an unmodifiable snapshot, so later edits to the caller's list do not
     * change the payload. A null messageKey becomes the default screen key, so write always has a
     * string to encode.
     */
    public CollectionOpenPayload {
        entries = List.copyOf(entries);
        messageKey = messageKey == null ? "screen.reelbound-glf253ba.collection_ready" : messageKey;
    }
    /**
     * Every string is written with a 128-character limit, so a longer name key, biome or message
     * key fails to encode. Each biome list is written as a VarInt count followed by that many
     * strings.
     */
    private static void write(RegistryFriendlyByteBuf buf, CollectionOpenPayload p) {
        UUIDUtil.STREAM_CODEC.encode(buf, p.sessionId);
        buf.writeVarInt(p.entries.size());
        for (Entry e : p.entries) {
            buf.writeVarInt(e.index);
            ItemStack.STREAM_CODEC.encode(buf, e.icon);
            buf.writeUtf(e.nameKey, 128);
            buf.writeVarInt(e.category);
            buf.writeVarInt(e.rarity);
            buf.writeBoolean(e.obtained);
            buf.writeVarInt(e.biomes.size());
            for (String biome : e.biomes) {
                buf.writeUtf(biome, 128);
            }
            buf.writeVarInt(e.comparisonBiomes.size());
            for (String biome : e.comparisonBiomes) {
                buf.writeUtf(biome, 128);
            }
            buf.writeLong(e.basePrice);
            buf.writeBoolean(e.sellable);
            buf.writeLong(e.sellPrice);
        }
        buf.writeVarInt(p.chanceLevel);
        buf.writeVarInt(p.appraisalLevel);
        buf.writeDouble(p.appraisalBonusPercent);
        buf.writeUtf(p.messageKey, 128);
    }
    private static CollectionOpenPayload read(RegistryFriendlyByteBuf buf) {
        UUID session = UUIDUtil.STREAM_CODEC.decode(buf);
        // Negative counts become 0 and counts above 46 become 46. For example, -3 reads as 0 and
        // 100 reads as 46. This bounds the list allocation however large a count the buffer
        // claims.
        int count = Math.min(46, Math.max(0, buf.readVarInt()));
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int index = buf.readVarInt();
            ItemStack icon = ItemStack.STREAM_CODEC.decode(buf);
            String key = buf.readUtf(128);
            int category = buf.readVarInt();
            int rarity = buf.readVarInt();
            boolean obtained = buf.readBoolean();
            // Each biome list count is clamped to 0..64 in the same way, so a claimed 500
            // allocates room for 64.
            int biomeCount = Math.min(64, Math.max(0, buf.readVarInt()));
            List<String> biomes = new ArrayList<>(biomeCount);
            for (int b = 0; b < biomeCount; b++) {
                biomes.add(buf.readUtf(128));
            }
            int comparisonCount = Math.min(64, Math.max(0, buf.readVarInt()));
            List<String> comparisonBiomes = new ArrayList<>(comparisonCount);
            for (int c = 0; c < comparisonCount; c++) {
                comparisonBiomes.add(buf.readUtf(128));
            }
            // Java evaluates arguments left to right, so the last three reads run in the order
            // write used: basePrice, sellable, sellPrice.
            entries.add(new Entry(index, icon, key, category, rarity, obtained, biomes,
                    comparisonBiomes, buf.readLong(), buf.readBoolean(), buf.readLong()));
        }
        // Negative levels are raised to 0. The bonus double and the message key are read last,
        // which matches write's trailing order.
        return new CollectionOpenPayload(session, entries, Math.max(0, buf.readVarInt()),
                Math.max(0, buf.readVarInt()), buf.readDouble(), buf.readUtf(128));
    }
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    /**
     * The compact constructor copies the icon stack and both biome lists, so a built entry does
     * not alias a stack or list the caller may later change.
     */
    public record Entry(int index, ItemStack icon, String nameKey, int category, int rarity,
                        boolean obtained, List<String> biomes, List<String> comparisonBiomes,
                        long basePrice, boolean sellable, long sellPrice) {
        public Entry {
            icon = icon.copy();
            biomes = List.copyOf(biomes);
            comparisonBiomes = List.copyOf(comparisonBiomes);
        }
    }
}
