/*
 * Carries one combat input: the session, the target and an input sequence number. It is the only
 * serverbound combat payload that CombatNetworking registers, and its receiver passes it to
 * FishingSessionService.onCombatInput on the server thread.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatInputPayload(UUID sessionId, UUID targetId, int inputSequence) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "combat_input");
    public static final CustomPacketPayload.Type<CombatInputPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);
    /**
     * The sequence is sent as a VarInt. The codec does not check ordering or duplicates; that is
     * left to the handler.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatInputPayload> CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, CombatInputPayload::sessionId,
                    UUIDUtil.STREAM_CODEC, CombatInputPayload::targetId,
                    ByteBufCodecs.VAR_INT, CombatInputPayload::inputSequence,
                    CombatInputPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
