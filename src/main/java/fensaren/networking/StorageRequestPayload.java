/*
 * Carries one storage action from the client to the server: the session id, a request id, an
 * operation code from the constants below, the current page and up to 54 slot selections. Each
 * Selection names a section, a slot, a quantity and a copy of the stack it refers to. write and
 * read put the fields on the wire in the same order, and both cap the selection count at 54.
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

public record StorageRequestPayload(
        UUID sessionId,
        long requestId,
        int operation,
        int storagePage,
        List<StorageRequestPayload.Selection> selections
) implements CustomPacketPayload {
    /**
     * These are the operation codes carried in the operation field. read does not check them, so
     * the handler must reject unknown values itself.
     */
    public static final int REFRESH = 0;
    public static final int MOVE_TO_INVENTORY = 1;
    public static final int MOVE_TO_STORAGE = 2;
    public static final int MOVE_SELECTION = 3;
    public static final int BUY_PAGE = 4;
    public static final int SORT = 5;
    public static final int CLOSE = 6;
    public static final int BACK_TO_MENU = 7;
    /**
     * These are the section codes for Selection.section. The value 2 has no constant here.
     */
    public static final int SECTION_NONE = 0;
    public static final int SECTION_STORAGE = 1;
    public static final int SECTION_PLAYER_INVENTORY = 3;
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "storage_request");
    public static final CustomPacketPayload.Type<StorageRequestPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageRequestPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload),
            StorageRequestPayload::read
    );

    public StorageRequestPayload {
        // Stores an unmodifiable copy of the selections. A null element makes List.copyOf throw.
        selections = List.copyOf(selections);
    }

    private static void write(RegistryFriendlyByteBuf buffer, StorageRequestPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buffer, payload.sessionId);
        buffer.writeLong(payload.requestId);
        buffer.writeVarInt(payload.operation);
        buffer.writeVarInt(payload.storagePage);
        // Only the first 54 selections are sent. With 60 selections, the count written is 54 and
        // the last 6 are dropped.
        buffer.writeVarInt(Math.min(54, payload.selections.size()));
        for (int index = 0; index < Math.min(54, payload.selections.size()); index++) {
            Selection selection = payload.selections.get(index);
            buffer.writeVarInt(selection.section);
            buffer.writeVarInt(selection.slot);
            buffer.writeVarInt(selection.quantity);
            // The identity stack is encoded with ItemStack.STREAM_CODEC, not with the presence
            // flag used in StorageOpenPayload.
            ItemStack.STREAM_CODEC.encode(buffer, selection.identity);
        }
    }

    private static StorageRequestPayload read(RegistryFriendlyByteBuf buffer) {
        UUID sessionId = UUIDUtil.STREAM_CODEC.decode(buffer);
        long requestId = buffer.readLong();
        int operation = buffer.readVarInt();
        int storagePage = buffer.readVarInt();
        // A negative count reads as 0 and a larger count is capped at 54. This mirrors the cap in
        // write.
        int size = Math.min(54, Math.max(0, buffer.readVarInt()));
        List<Selection> selections = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // The arguments are evaluated left to right, which matches the section, slot, quantity
            // and identity order that write uses.
            selections.add(new Selection(
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    ItemStack.STREAM_CODEC.decode(buffer)
            ));
        }
        return new StorageRequestPayload(sessionId, requestId, operation, storagePage, selections);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Points at one slot in a section and says how many items to act on there. identity records
     * which stack the client believed was in that slot.
     */
    public record Selection(int section, int slot, int quantity, ItemStack identity) {
        public Selection {
            // The stack is copied, so later changes to the caller's stack do not reach the
            // selection. A null identity throws here.
            identity = identity.copy();
        }
    }
}
