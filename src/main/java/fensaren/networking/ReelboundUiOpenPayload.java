/*
 * Serverbound request naming which screen to open, sent as a single VarInt. The constants 0 to 4
 * are the codes that ReelboundUiNetworking switches on. The codec does not check the range, so any
 * int the client sends is decoded unchanged.
 */
package fensaren.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ReelboundUiOpenPayload(int destination) implements CustomPacketPayload {
    public static final int MENU = 0;
    public static final int STORAGE = 1;
    public static final int FISHER = 2;
    public static final int COLLECTION = 3;
    public static final int SHOP = 4;

    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "ui_open");
    public static final Type<ReelboundUiOpenPayload> TYPE = new Type<>(ID);
    /**
     * A VarInt keeps each of these small codes to one byte on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReelboundUiOpenPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.destination()),
            buf -> new ReelboundUiOpenPayload(buf.readVarInt())
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
