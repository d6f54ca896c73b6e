/*
 * Network message that starts a catch reveal. It carries the session, the caught entry and biome
 * identifiers, the rarity, the sell value, a tier chance, a starting game tick and a duration. The
 * codec encodes the fields in record order, and the compact constructor validates the values both
 * when the record is built locally and when it is decoded.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import fensaren.fishing.CatchRarity;

public record CatchRevealStartPayload(
        UUID sessionId,
        Identifier catchId,
        CatchRarity rarity,
        Identifier biomeId,
        long sellValue,
        int tierChanceBasisPoints,
        long startGameTick,
        int durationTicks) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba",
            "catch_reveal_start");
    public static final Type<CatchRevealStartPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, CatchRevealStartPayload> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,
                    CatchRevealStartPayload::sessionId,
                    Identifier.STREAM_CODEC,
                    CatchRevealStartPayload::catchId,
                    ByteBufCodecs.idMapper(index -> CatchRarity.values()[index], CatchRarity::ordinal),
                    CatchRevealStartPayload::rarity,
                    Identifier.STREAM_CODEC,
                    CatchRevealStartPayload::biomeId,
                    ByteBufCodecs.LONG,
                    CatchRevealStartPayload::sellValue,
                    ByteBufCodecs.VAR_INT,
                    CatchRevealStartPayload::tierChanceBasisPoints,
                    ByteBufCodecs.LONG,
                    CatchRevealStartPayload::startGameTick,
                    ByteBufCodecs.VAR_INT,
                    CatchRevealStartPayload::durationTicks,
                    CatchRevealStartPayload::new);

    /**
     * Tier chance is in basis points, 0 to 10,000, where 250 means 2.5%. Because decoding goes
     * through this constructor, an out-of-range packet throws instead of producing a payload.
     */
    public CatchRevealStartPayload {
        if (sellValue < 0 || tierChanceBasisPoints < 0 || tierChanceBasisPoints > 10_000 || durationTicks < 1) {
            throw new IllegalArgumentException("Invalid catch reveal presentation values");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
