/*
 * Carries only a message key, as a single string limited to 128 characters. The payload is sent
 * when the dashboard closes.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DashboardClosePayload(String messageKey) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "dashboard_close");
    public static final CustomPacketPayload.Type<DashboardClosePayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, DashboardClosePayload> CODEC = StreamCodec.of(
            DashboardClosePayload::write, DashboardClosePayload::read);

    /**
     * No default is substituted for a missing key here, unlike CollectionOpenPayload, so callers
     * must pass a real key of at most 128 characters.
     */
    private static void write(RegistryFriendlyByteBuf buf, DashboardClosePayload p) {
        buf.writeUtf(p.messageKey, 128);
    }
    /**
     * Reading allows up to 128 characters, the same limit used for writing, so any key that
     * encodes also decodes.
     */
    private static DashboardClosePayload read(RegistryFriendlyByteBuf buf) {
        return new DashboardClosePayload(buf.readUtf(128));
    }
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
