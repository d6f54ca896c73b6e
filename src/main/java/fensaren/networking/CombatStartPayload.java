/*
 * Carries the opening combat state in the same shape as the snapshot, plus the catch rarity.
 * remainingHp is not sent; the receiver sets it to maxHp. The rarity's enum ordinal is packed into
 * bits 16..23 of the pattern value, next to the pattern id and step. The packing helpers and
 * fromPacked must share this bit layout.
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

public record CombatStartPayload(UUID sessionId, UUID targetId, int maxHp, int remainingHp,
                                 int gaugePercent, long targetDeadlineTick, long serverGameTick,
                                 int patternId, int patternStep, UUID secondaryTargetId,
                                 int secondaryMaxHp, int secondaryRemainingHp,
                                 int targetXPercent, int targetYPercent,
                                 int secondaryTargetXPercent, int secondaryTargetYPercent,
                                 CatchRarity rarity) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "combat_start");
    public static final CustomPacketPayload.Type<CombatStartPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);
    /**
     * This list has no remainingHp entry. A start built with partial HP therefore arrives on the
     * receiver with full HP, because fromPacked passes maxHp for both fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatStartPayload> CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, CombatStartPayload::sessionId,
                    UUIDUtil.STREAM_CODEC, CombatStartPayload::targetId,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::maxHp,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::gaugePercent,
                    ByteBufCodecs.LONG, CombatStartPayload::targetDeadlineTick,
                    ByteBufCodecs.LONG, CombatStartPayload::serverGameTick,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::packedPatternState,
                    UUIDUtil.STREAM_CODEC, CombatStartPayload::secondaryTargetId,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::packedSecondaryHp,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::packedPrimaryPosition,
                    ByteBufCodecs.VAR_INT, CombatStartPayload::packedSecondaryPosition,
                    CombatStartPayload::fromPacked);
    /**
     * Bits 0..7 hold the pattern id, bits 8..15 the step and bits 16..23 the rarity ordinal. For
     * example, id 3, step 2 and ordinal 1 give 3 | 512 | 65536 = 66051. Both sides must list
     * CatchRarity's constants in the same order, because only the ordinal is sent.
     */
    private static int packedPatternState(CombatStartPayload p) {
        return p.patternId | (p.patternStep << 8) | (p.rarity.ordinal() << 16);
    }
    /**
     * This uses the same 16/16 split as the snapshot. For example, 40 and 25 pack to 2621465, and
     * remaining HP is kept to its low 16 bits.
     */
    private static int packedSecondaryHp(CombatStartPayload p) {
        return (p.secondaryMaxHp << 16) | (p.secondaryRemainingHp & 0xffff);
    }
    /**
     * X takes the low byte and Y the bits above it. For example, 50 and 75 pack to 19250.
     */
    private static int packedPrimaryPosition(CombatStartPayload p) {
        return p.targetXPercent | (p.targetYPercent << 8);
    }
    private static int packedSecondaryPosition(CombatStartPayload p) {
        return p.secondaryTargetXPercent | (p.secondaryTargetYPercent << 8);
    }
    /**
     * Unlike the snapshot, the step is masked to 8 bits here so the rarity bits do not leak into
     * it. An ordinal byte past the end of CatchRarity.values() throws
     * ArrayIndexOutOfBoundsException during decoding.
     */
    private static CombatStartPayload fromPacked(UUID sessionId, UUID targetId, int maxHp, int gauge,
                                                 long deadline, long tick, int packedPattern,
                                                 UUID secondaryTarget, int packedSecondaryHp,
                                                 int primaryPosition, int secondaryPosition) {
        return new CombatStartPayload(sessionId, targetId, maxHp, maxHp, gauge, deadline, tick,
                packedPattern & 0xff, (packedPattern >>> 8) & 0xff, secondaryTarget,
                packedSecondaryHp >>> 16, packedSecondaryHp & 0xffff,
                primaryPosition & 0xff, primaryPosition >>> 8,
                secondaryPosition & 0xff, secondaryPosition >>> 8,
                CatchRarity.values()[(packedPattern >>> 16) & 0xff]);
    }
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
