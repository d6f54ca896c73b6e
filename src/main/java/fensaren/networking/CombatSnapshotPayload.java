/*
 * Carries the current combat state: HP for the primary and secondary targets, the gauge, the
 * deadline and server ticks, the pattern state and the on-screen positions as percentages. Four
 * pairs of small ints are each packed into one VarInt, so the sixteen components travel as twelve
 * encoded values. The packing helpers and fromPacked must agree on the bit layout. Each packed
 * part has a range it must stay within, or it bleeds into its neighbour.
 */
package fensaren.networking;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatSnapshotPayload(UUID sessionId, UUID targetId, int maxHp, int remainingHp,
                                    int gaugePercent, long targetDeadlineTick, long serverGameTick,
                                    int patternId, int patternStep, UUID secondaryTargetId,
                                    int secondaryMaxHp, int secondaryRemainingHp,
                                    int targetXPercent, int targetYPercent,
                                    int secondaryTargetXPercent, int secondaryTargetYPercent)
        implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "combat_snapshot");
    public static final CustomPacketPayload.Type<CombatSnapshotPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);
    /**
     * The fields are encoded in the listed order, and fromPacked takes its parameters in that same
     * order. Reordering one list without the other swaps values on the receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatSnapshotPayload> CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, CombatSnapshotPayload::sessionId,
                    UUIDUtil.STREAM_CODEC, CombatSnapshotPayload::targetId,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::maxHp,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::remainingHp,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::gaugePercent,
                    ByteBufCodecs.LONG, CombatSnapshotPayload::targetDeadlineTick,
                    ByteBufCodecs.LONG, CombatSnapshotPayload::serverGameTick,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::packedPatternState,
                    UUIDUtil.STREAM_CODEC, CombatSnapshotPayload::secondaryTargetId,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::packedSecondaryHp,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::packedPrimaryPosition,
                    ByteBufCodecs.VAR_INT, CombatSnapshotPayload::packedSecondaryPosition,
                    CombatSnapshotPayload::fromPacked);
    /**
     * patternId sits in bits 0..7 and patternStep starts at bit 8. For example, id 3 and step 2
     * give 3 | 512 = 515, which decodes to 515 & 0xff = 3 and 515 >>> 8 = 2. An id above 255 would
     * spill into the step.
     */
    private static int packedPatternState(CombatSnapshotPayload p) {
        return p.patternId | (p.patternStep << 8);
    }
    /**
     * Max HP takes the high 16 bits and remaining HP the low 16. For example, 40 and 25 give
     * 2621440 | 25 = 2621465, which decodes to 40 and 25. Remaining HP is masked, so -1 arrives as
     * 65535.
     */
    private static int packedSecondaryHp(CombatSnapshotPayload p) {
        return (p.secondaryMaxHp << 16) | (p.secondaryRemainingHp & 0xffff);
    }
    /**
     * X sits in bits 0..7 and Y above it. For example, 50 and 75 give 50 | 19200 = 19250. An X
     * outside 0..255 would corrupt Y.
     */
    private static int packedPrimaryPosition(CombatSnapshotPayload p) {
        return p.targetXPercent | (p.targetYPercent << 8);
    }
    private static int packedSecondaryPosition(CombatSnapshotPayload p) {
        return p.secondaryTargetXPercent | (p.secondaryTargetYPercent << 8);
    }
    /**
     * This reverses each packing with the same masks and shifts. The step and Y values are taken
     * unmasked from bit 8 upward.
     */
    private static CombatSnapshotPayload fromPacked(UUID sessionId, UUID targetId, int maxHp, int remainingHp,
                                                    int gauge, long deadline, long tick, int packedPattern,
                                                    UUID secondaryTarget, int packedSecondaryHp,
                                                    int primaryPosition, int secondaryPosition) {
        return new CombatSnapshotPayload(sessionId, targetId, maxHp, remainingHp, gauge, deadline, tick,
                packedPattern & 0xff, packedPattern >>> 8, secondaryTarget,
                packedSecondaryHp >>> 16, packedSecondaryHp & 0xffff,
                primaryPosition & 0xff, primaryPosition >>> 8,
                secondaryPosition & 0xff, secondaryPosition >>> 8);
    }
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
