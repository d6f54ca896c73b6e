/*
 * Carries a request tied to a session: a request id, an action code and two indices, an entry
 * index and a biome index. The action codes are defined as constants on the record. The codec
 * writes the five fields in order and reads them back unchanged, with no range check on the action
 * or either index.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CollectionRequestPayload(UUID sessionId, long requestId, int action,
                                       int entryIndex, int biomeIndex) implements CustomPacketPayload {
    /**
     * These are the action codes. read accepts any int, so a handler has to tolerate unknown codes
     * and out-of-range entry or biome indices itself.
     */
    public static final int REFRESH = 0;
    public static final int DETAIL = 1;
    public static final int BIOME = 2;
    public static final int CLOSE = 3;
    public static final int BACK_TO_MENU = 4;
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "collection_request");
    public static final CustomPacketPayload.Type<CollectionRequestPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionRequestPayload> CODEC = StreamCodec.of(
            CollectionRequestPayload::write, CollectionRequestPayload::read);

    /**
     * The order is sessionId, requestId, action, entryIndex, biomeIndex, and read must follow the
     * same order. A negative index still encodes, but as a five-byte VarInt.
     */
    private static void write(RegistryFriendlyByteBuf buf, CollectionRequestPayload p) {
        UUIDUtil.STREAM_CODEC.encode(buf, p.sessionId);
        buf.writeLong(p.requestId);
        buf.writeVarInt(p.action);
        buf.writeVarInt(p.entryIndex);
        buf.writeVarInt(p.biomeIndex);
    }
    private static CollectionRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new CollectionRequestPayload(UUIDUtil.STREAM_CODEC.decode(buf), buf.readLong(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
