/*
 * Carries the storage-screen snapshot from server to client: the session id, which page is shown
 * and how many pages exist, the storage page and player inventory stacks, stack count, capacity,
 * pearl balance, next page price and a message key. CODEC pairs write and read, which must handle
 * the fields in the same order. The reader clamps counts and balances so negative values arrive as
 * zero, and a page count below one arrives as one.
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

public record StorageOpenPayload(
        UUID sessionId,
        int storagePage,
        int pageCount,
        List<ItemStack> storage,
        List<ItemStack> playerInventory,
        int storageStackCount,
        int capacity,
        long pearlBalance,
        long nextPageCost,
        String messageKey
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("reelbound-glf253ba", "storage_open");
    public static final CustomPacketPayload.Type<StorageOpenPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageOpenPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload),
            StorageOpenPayload::read
    );

    /**
     * Both lists become unmodifiable copies. List.copyOf throws on null elements, so every slot
     * must hold a stack, with ItemStack.EMPTY for an empty slot.
     */
    public StorageOpenPayload {
        storage = List.copyOf(storage);
        playerInventory = List.copyOf(playerInventory);
    }

    private static void write(RegistryFriendlyByteBuf buffer, StorageOpenPayload payload) {
        UUIDUtil.STREAM_CODEC.encode(buffer, payload.sessionId);
        buffer.writeVarInt(payload.storagePage);
        buffer.writeVarInt(payload.pageCount);
        writeStacks(buffer, payload.storage);
        writeStacks(buffer, payload.playerInventory);
        // Capacity is written before storageStackCount, which is the reverse of the record order,
        // and read mirrors that order.
        buffer.writeVarInt(payload.capacity);
        buffer.writeVarInt(payload.storageStackCount);
        buffer.writeLong(payload.pearlBalance);
        buffer.writeLong(payload.nextPageCost);
        // The 128-character limit here must match readUtf(128) in read.
        buffer.writeUtf(payload.messageKey, 128);
    }

    private static StorageOpenPayload read(RegistryFriendlyByteBuf buffer) {
        UUID sessionId = UUIDUtil.STREAM_CODEC.decode(buffer);
        // A negative page decodes as 0 and a page count below 1 decodes as 1, so a count of 0 sent
        // by the server reaches the client as 1.
        int storagePage = Math.max(0, buffer.readVarInt());
        int pageCount = Math.max(1, buffer.readVarInt());
        List<ItemStack> storage = readStacks(buffer);
        List<ItemStack> playerInventory = readStacks(buffer);
        int capacity = Math.max(0, buffer.readVarInt());
        int storageStackCount = Math.max(0, buffer.readVarInt());
        long pearlBalance = Math.max(0L, buffer.readLong());
        long nextPageCost = Math.max(0L, buffer.readLong());
        String messageKey = buffer.readUtf(128);
        return new StorageOpenPayload(sessionId, storagePage, pageCount, storage, playerInventory, storageStackCount,
                capacity, pearlBalance, nextPageCost, messageKey);
    }

    /**
     * Each slot is written as a presence flag followed by the stack only when it is present. Null
     * and empty stacks both become false, so neither is encoded as a stack.
     */
    private static void writeStacks(RegistryFriendlyByteBuf buffer, List<ItemStack> stacks) {
        buffer.writeVarInt(stacks.size());
        for (ItemStack stack : stacks) {
            boolean present = stack != null && !stack.isEmpty();
            buffer.writeBoolean(present);
            if (present) {
                ItemStack.STREAM_CODEC.encode(buffer, stack);
            }
        }
    }

    private static List<ItemStack> readStacks(RegistryFriendlyByteBuf buffer) {
        // Negative sizes become 0 and the list is capped at 36 entries. For example, a sent size
        // of 40 reads only the first 36 slots.
        int size = Math.min(36, Math.max(0, buffer.readVarInt()));
        List<ItemStack> stacks = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // A false flag decodes as ItemStack.EMPTY, so the slot position is kept even when it
            // holds nothing.
            stacks.add(buffer.readBoolean() ? ItemStack.STREAM_CODEC.decode(buffer) : ItemStack.EMPTY);
        }
        return stacks;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
