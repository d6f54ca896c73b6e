/*
 * Reports how a combat ended for one session and target: a success flag, whether the reward was
 * delivered and the final gauge percentage. The codec is composed directly from the five
 * components.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatEndPayload(UUID sessionId, UUID targetId, boolean success,
                               boolean rewardDelivered, int gaugePercent) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "combat_end");
    public static final CustomPacketPayload.Type<CombatEndPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);
    /**
     * The fields are encoded in the listed order and rebuilt through the canonical constructor.
     * gaugePercent goes out as a VarInt with no clamping, so any int value round-trips.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatEndPayload> CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, CombatEndPayload::sessionId,
                    UUIDUtil.STREAM_CODEC, CombatEndPayload::targetId,
                    ByteBufCodecs.BOOL, CombatEndPayload::success,
                    ByteBufCodecs.BOOL, CombatEndPayload::rewardDelivered,
                    ByteBufCodecs.VAR_INT, CombatEndPayload::gaugePercent,
                    CombatEndPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
