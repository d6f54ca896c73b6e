/*
 * Clientbound message that tells the client to cancel the reveal for a session and gives a text
 * reason. RevealNetworking registers it and sends it through sendCancel.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RevealCancelPayload(UUID sessionId, String reason) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "reveal_cancel");
    public static final Type<RevealCancelPayload> TYPE = new Type<>(ID);
    /**
     * Writes the UUID first and then the reason as a UTF-8 string. Decoding reads them back in the
     * same order and passes them to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevealCancelPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RevealCancelPayload::sessionId,
            ByteBufCodecs.STRING_UTF8, RevealCancelPayload::reason,
            RevealCancelPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
