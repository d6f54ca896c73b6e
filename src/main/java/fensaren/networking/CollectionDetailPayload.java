/*
 * Network message describing one collection entry in one biome for a session. It carries the
 * indices, availability, three probabilities, the selected, minimum and maximum biome values, a
 * best-location text and a message key. Explicit write and read methods form the codec, and their
 * field order is the wire format.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CollectionDetailPayload(
        UUID sessionId,
        int entryIndex,
        int biomeIndex,
        boolean available,
        double rarityProbability,
        double conditionalProbability,
        double overallProbability,
        long selectedBiomeValue,
        long minimumBiomeValue,
        long maximumBiomeValue,
        String bestLocation,
        String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba",
            "collection_detail");
    public static final Type<CollectionDetailPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionDetailPayload> CODEC =
            StreamCodec.of(CollectionDetailPayload::write, CollectionDetailPayload::read);

    /**
     * Any field added or reordered here must be mirrored in read. Indices use VarInt; doubles and
     * longs use fixed eight-byte encodings.
     */
    private static void write(RegistryFriendlyByteBuf buffer, CollectionDetailPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buffer, payload.sessionId());
        buffer.writeVarInt(payload.entryIndex());
        buffer.writeVarInt(payload.biomeIndex());
        buffer.writeBoolean(payload.available());
        buffer.writeDouble(payload.rarityProbability());
        buffer.writeDouble(payload.conditionalProbability());
        buffer.writeDouble(payload.overallProbability());
        buffer.writeLong(payload.selectedBiomeValue());
        buffer.writeLong(payload.minimumBiomeValue());
        buffer.writeLong(payload.maximumBiomeValue());
        // Both strings are limited to 128 characters. Longer values make the write fail.
        buffer.writeUtf(payload.bestLocation(), 128);
        buffer.writeUtf(payload.messageKey(), 128);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads below consume the buffer in
     * exactly the order write produced it.
     */
    private static CollectionDetailPayload read(RegistryFriendlyByteBuf buffer) {
        return new CollectionDetailPayload(
                UUIDUtil.STREAM_CODEC.decode(buffer),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readUtf(128),
                buffer.readUtf(128));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
