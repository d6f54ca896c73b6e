/*
 * Carries a snapshot to the client when the dashboard opens: the rod, the pearl balance, up to
 * three upgrade rows, up to six rarity weights and a feedback message. The compact constructor
 * normalizes every input first. write lays the fields down in a fixed order, and read consumes
 * them in that same order while clamping numbers into valid ranges. Any new field must sit at the
 * same position in both write and read.
 */
package fensaren.networking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record DashboardOpenPayload(
        UUID sessionId,
        ItemStack rod,
        boolean rodEquipped,
        int rodLevel,
        int rodXp,
        int rodThreshold,
        boolean maxRodLevel,
        float rodProgress,
        long pearlBalance,
        List<UpgradeEntry> upgrades,
        List<RarityEntry> rarityProbabilities,
        String feedbackKey,
        String feedbackText
) implements CustomPacketPayload {
    /**
     * The client must register the same namespace and path for this payload to be matched to its
     * channel.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "dashboard_open");
    public static final Type<DashboardOpenPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, DashboardOpenPayload> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            DashboardOpenPayload::read
    );

    /**
     * Runs both for payloads built locally and for ones rebuilt by read, so the payload holds its
     * own copies of the rod and the lists, and later edits to the caller's stack or lists do not
     * reach it. List.copyOf rejects a null list or a null element. A null feedbackKey falls back
     * to the ready-message key and a null feedbackText to an empty string, so write never meets a
     * null string.
     */
    public DashboardOpenPayload {
        rod = rod.copy();
        upgrades = List.copyOf(upgrades);
        rarityProbabilities = List.copyOf(rarityProbabilities);
        feedbackKey = feedbackKey == null ? "screen.reelbound-glf253ba.dashboard_ready" : feedbackKey;
        feedbackText = feedbackText == null ? "" : feedbackText;
    }

    private static void write(RegistryFriendlyByteBuf buf, DashboardOpenPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buf, payload.sessionId());
        ItemStack.STREAM_CODEC.encode(buf, payload.rod());
        buf.writeBoolean(payload.rodEquipped());
        buf.writeVarInt(payload.rodLevel());
        buf.writeVarInt(payload.rodXp());
        buf.writeVarInt(payload.rodThreshold());
        buf.writeBoolean(payload.maxRodLevel());
        buf.writeFloat(payload.rodProgress());
        buf.writeLong(payload.pearlBalance());
        // Each list is prefixed with its size as a var int so read knows how many entries follow.
        buf.writeVarInt(payload.upgrades().size());
        for (UpgradeEntry upgrade : payload.upgrades()) {
            buf.writeVarInt(upgrade.type());
            buf.writeVarInt(upgrade.currentLevel());
            buf.writeVarInt(upgrade.nextLevel());
            buf.writeLong(upgrade.nextCost());
            // These string limits match the readUtf limits in read; a longer string fails to
            // encode.
            buf.writeUtf(upgrade.currentEffect(), 256);
            buf.writeUtf(upgrade.nextEffect(), 256);
            buf.writeUtf(upgrade.blockedReasonKey(), 64);
            buf.writeUtf(upgrade.blockedReasonDetail(), 256);
        }
        buf.writeVarInt(payload.rarityProbabilities().size());
        for (RarityEntry rarity : payload.rarityProbabilities()) {
            buf.writeVarInt(rarity.rarity());
            buf.writeVarInt(rarity.weight());
        }
        buf.writeUtf(payload.feedbackKey(), 128);
        buf.writeUtf(payload.feedbackText(), 256);
    }

    private static DashboardOpenPayload read(RegistryFriendlyByteBuf buf) {
        UUID session = UUIDUtil.STREAM_CODEC.decode(buf);
        ItemStack rod = ItemStack.STREAM_CODEC.decode(buf);
        boolean rodEquipped = buf.readBoolean();
        // Level is floored at 1 and the counters at 0, so a received level of 0 becomes 1 and an
        // xp of -5 becomes 0.
        int rodLevel = Math.max(1, buf.readVarInt());
        int rodXp = Math.max(0, buf.readVarInt());
        int rodThreshold = Math.max(0, buf.readVarInt());
        boolean maxRodLevel = buf.readBoolean();
        // Progress is clamped into 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
        float rodProgress = Math.max(0.0f, Math.min(1.0f, buf.readFloat()));
        long pearlBalance = Math.max(0L, buf.readLong());
        // The upgrade count is clamped to 0..3, so a negative count reads no entries.
        int size = Math.min(3, Math.max(0, buf.readVarInt()));
        List<UpgradeEntry> upgrades = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Java evaluates constructor arguments left to right, so these reads run in the exact
            // order write emitted the fields.
            upgrades.add(new UpgradeEntry(
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readLong(),
                    buf.readUtf(256),
                    buf.readUtf(256),
                    buf.readUtf(64),
                    buf.readUtf(256)
            ));
        }
        // The rarity count is clamped to 0..6, and each weight is floored at 0.
        int raritySize = Math.min(6, Math.max(0, buf.readVarInt()));
        List<RarityEntry> rarityProbabilities = new ArrayList<>(raritySize);
        for (int index = 0; index < raritySize; index++) {
            rarityProbabilities.add(new RarityEntry(buf.readVarInt(), Math.max(0, buf.readVarInt())));
        }
        // The two feedback strings are read last, matching their position after the rarity list in
        // write.
        return new DashboardOpenPayload(
                session,
                rod,
                rodEquipped,
                rodLevel,
                rodXp,
                rodThreshold,
                maxRodLevel,
                rodProgress,
                pearlBalance,
                upgrades,
                rarityProbabilities,
                buf.readUtf(128),
                buf.readUtf(256)
        );
    }

    /**
     * Wire fields of one upgrade row; blockedReasonKey has a 64-character limit, shorter than the
     * other strings.
     */
    public record UpgradeEntry(int type, int currentLevel, int nextLevel, long nextCost, String currentEffect, String nextEffect, String blockedReasonKey, String blockedReasonDetail) {}

    public record RarityEntry(int rarity, int weight) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
