/*
 * Server-to-client start signal for a fishing presentation: the session id, the bobber's block
 * coordinates and entity id, and the game tick of the cast.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FishingPresentationStartPayload(
        UUID sessionId,
        int bobberX,
        int bobberY,
        int bobberZ,
        int bobberEntityId,
        long castGameTick
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(
            "reelbound-glf253ba",
            "fishing_presentation_start"
    );
    public static final Type<FishingPresentationStartPayload> TYPE = new Type<>(ID);
    /**
     * Fields are encoded in the listed order and decoded into the canonical constructor. A VAR_INT
     * takes up to five bytes, and a negative value such as a Y of -20 always uses all five; the
     * cast tick is sent as a fixed eight-byte long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishingPresentationStartPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            FishingPresentationStartPayload::sessionId,
            ByteBufCodecs.VAR_INT,
            FishingPresentationStartPayload::bobberX,
            ByteBufCodecs.VAR_INT,
            FishingPresentationStartPayload::bobberY,
            ByteBufCodecs.VAR_INT,
            FishingPresentationStartPayload::bobberZ,
            ByteBufCodecs.VAR_INT,
            FishingPresentationStartPayload::bobberEntityId,
            ByteBufCodecs.LONG,
            FishingPresentationStartPayload::castGameTick,
            FishingPresentationStartPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
