/*
 * Client-to-server request from the dashboard. It names the session, a request id, one action code
 * and, for upgrades, the upgrade type. write and read share one order: the session UUID, the
 * request id as a long, then the action and upgrade type as var ints.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DashboardRequestPayload(UUID sessionId, long requestId, int action, int upgradeType) implements CustomPacketPayload {
    /**
     * Codes for the action field; read accepts any int, so the receiver has to check the value
     * against these.
     */
    public static final int REFRESH = 0;
    public static final int EQUIP = 1;
    public static final int STORE = 2;
    public static final int UPGRADE = 3;
    public static final int FISHER = 4;
    public static final int STORAGE = 5;
    public static final int SHOP = 6;
    public static final int COLLECTION = 7;
    public static final int CLOSE = 8;
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "dashboard_request");
    public static final Type<DashboardRequestPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, DashboardRequestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            DashboardRequestPayload::read
    );

    private static void write(RegistryFriendlyByteBuf buf, DashboardRequestPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        buf.writeLong(payload.requestId());
        buf.writeVarInt(payload.action());
        buf.writeVarInt(payload.upgradeType());
    }

    private static DashboardRequestPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments evaluate left to right, which keeps the decode order the same as in write.
        return new DashboardRequestPayload(UUIDUtil.STREAM_CODEC.decode(buf), buf.readLong(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
