/*
 * Clientbound message that starts a reveal. It names the session, the catch rarity, the game tick
 * the reveal began at, how many ticks it lasts and a seed for its visuals. The codec writes these
 * fields in declaration order.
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

public record RevealStartPayload(UUID sessionId, CatchRarity rarity, long startGameTick, int durationTicks, long visualSeed)
        implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "reveal_start");
    public static final Type<RevealStartPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, RevealStartPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RevealStartPayload::sessionId,
            ByteBufCodecs.idMapper(index -> CatchRarity.values()[index], CatchRarity::ordinal), RevealStartPayload::rarity,
            ByteBufCodecs.LONG, RevealStartPayload::startGameTick,
            ByteBufCodecs.VAR_INT, RevealStartPayload::durationTicks,
            ByteBufCodecs.LONG, RevealStartPayload::visualSeed,
            RevealStartPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
