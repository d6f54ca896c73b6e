/*
 * Keeps each player's bound rod in step with the rod-equipped flag in their PlayerProfile. A rod
 * counts as owned when it is a single SIGNATURE_FISHING_ROD whose custom data holds the player's
 * UUID string under OWNER_COMPONENT_KEY, the form createOwnedRod writes. Once initialize has run,
 * reconcile runs for every online player at the end of each server tick. With the flag set it
 * moves or recreates the rod into the off-hand; with the flag clear it deletes every owned copy.
 * equipWithResult and storeWithResult change the flag and inventory directly, and the tick pass
 * then keeps that state.
 */
package fensaren.items;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import fensaren.fishing.FishingSessionService;
import fensaren.mixin.PlayerFishingAccessor;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.registry.ModItems;
import fensaren.ui.GameplayActionBar;

public final class ReelboundRodLifecycle {
	/**
	 * Custom-data key whose string value is the owner's UUID; isOwnedRod compares it with the
	 * player's UUID.
	 */
	public static final String OWNER_COMPONENT_KEY = "reelbound_owner";

	public static final Component INVALID_ROD_MESSAGE =
			Component.literal("This is not your bound Reelbound rod.");
	public static final Component INELIGIBLE_MESSAGE =
			Component.literal("You cannot fish in your current state.");
	public static final Component NO_VALID_WATER_MESSAGE =
			Component.translatable("message.reelbound-glf253ba.cast_no_water");
	public static final Component INVALID_SESSION_MESSAGE =
			Component.literal("Your Reelbound fishing session could not be started.");
	public static final Component OCCUPIED_OFFHAND_MESSAGE =
			Component.literal("Your off-hand slot must be empty.");
	public static final Component ALREADY_EQUIPPED_MESSAGE =
			Component.literal("Your Reelbound rod is already equipped in your off-hand.");
	public static final Component STORED_MESSAGE =
			Component.literal("Your Reelbound rod is already stored.");
	private static final Component STORE_SUCCESS_MESSAGE =
			Component.literal("Your Reelbound rod has been stored.");
	public static final Component ACTIVE_SESSION_MESSAGE =
			Component.literal("You cannot store your Reelbound rod during an active fishing session.");
	public static final Component ACTIVE_CAST_SESSION_MESSAGE =
			Component.translatable("message.reelbound-glf253ba.cast_active");
	public static final Component UNREELED_BOBBER_MESSAGE =
			Component.literal("Reel in or wait for your current fishing bobber before casting the Reelbound rod.");
	public static final Component BLOCKED_RECONCILIATION_MESSAGE =
			Component.literal("Your Reelbound rod is waiting to re-equip because your off-hand is occupied.");

	// Player inventory index that backs the off-hand equipment slot.
	private static final int OFFHAND_INVENTORY_INDEX = 40;
	private static final int WARNING_INTERVAL_TICKS = 40;

	private ReelboundRodLifecycle() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(ReelboundRodLifecycle::reconcileOnlinePlayers);
	}

	private static void reconcileOnlinePlayers(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// The warning flag uses the player's own tickCount, so the blocked message repeats
			// once per 40 of that player's ticks, about two seconds at 20 ticks per second.
			reconcile(player, player.tickCount % WARNING_INTERVAL_TICKS == 0);
		}
	}

	public static void reconcile(ServerPlayer player, boolean reportBlocked) {
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
		// An owned rod already in the off-hand wins: the flag is forced true and copies elsewhere
		// are deleted, so only the off-hand rod remains.
		boolean ownedOffhand = isOwnedRod(offhand, player);
		if (ownedOffhand) {
			setRodEquippedIfNeeded(profile, true);
			removeOwnedRodsOutsideOffhand(player);
			return;
		}

		if (profile.isRodEquipped()) {
			int looseRodSlot = findOwnedRodOutsideOffhand(player);
			if (offhand.isEmpty()) {
				// A loose rod is preferred over a new one; e.g. with a rod in slot 5 and an empty
				// off-hand, a copy of slot 5 goes to the off-hand, slot 5 is emptied and any
				// further copies are removed.
				ItemStack rod = looseRodSlot >= 0
						? player.getInventory().getItem(looseRodSlot).copy()
						: createOwnedRod(player.getUUID());
				if (looseRodSlot >= 0) {
					player.getInventory().setItem(looseRodSlot, ItemStack.EMPTY);
				}
				player.setItemSlot(EquipmentSlot.OFFHAND, rod);
				removeOwnedRodsOutsideOffhand(player);
			} else {
				// With the off-hand taken, the lowest-index loose rod stays where it is and only
				// later copies are removed.
				removeDuplicateOwnedRods(player, looseRodSlot);
				if (reportBlocked) {
					GameplayActionBar.error(player, BLOCKED_RECONCILIATION_MESSAGE);
				}
			}
		} else {
			// A clear flag means stored, so an owned rod in any slot, off-hand included, is
			// deleted.
			removeAllOwnedRods(player);
		}
	}

	public static boolean equip(ServerPlayer player) {
		return equipWithResult(player).success();
	}

	public static RodActionResult equipWithResult(ServerPlayer player) {
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
		if (!offhand.isEmpty() && !isOwnedRod(offhand, player)) {
			GameplayActionBar.error(player, OCCUPIED_OFFHAND_MESSAGE);
			return new RodActionResult(false, OCCUPIED_OFFHAND_MESSAGE);
		}
		if (isOwnedRod(offhand, player)) {
			setRodEquippedIfNeeded(profile, true);
			removeOwnedRodsOutsideOffhand(player);
			// Already equipped still repairs the flag and strips loose copies, but reports success
			// false and, unlike the occupied case, shows no action-bar error.
			return new RodActionResult(false, ALREADY_EQUIPPED_MESSAGE);
		}

		int looseRodSlot = findOwnedRodOutsideOffhand(player);
		ItemStack rod = looseRodSlot >= 0
				? player.getInventory().getItem(looseRodSlot).copy()
				: createOwnedRod(player.getUUID());
		if (looseRodSlot >= 0) {
			player.getInventory().setItem(looseRodSlot, ItemStack.EMPTY);
		}
		player.setItemSlot(EquipmentSlot.OFFHAND, rod);
		setRodEquippedIfNeeded(profile, true);
		removeOwnedRodsOutsideOffhand(player);
		return new RodActionResult(true, Component.literal("Your Reelbound rod is now equipped in your off-hand."));
	}

	public static boolean store(ServerPlayer player) {
		return storeWithResult(player).success();
	}

	public static RodActionResult storeWithResult(ServerPlayer player) {
		if (isFishingSessionActive(player)) {
			GameplayActionBar.error(player, ACTIVE_SESSION_MESSAGE);
			return new RodActionResult(false, ACTIVE_SESSION_MESSAGE);
		}
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
		boolean ownedOffhand = isOwnedRod(offhand, player);
		// An equipped rod waiting in the inventory behind an occupied off-hand is stored too.
		if (!ownedOffhand && !profile.isRodEquipped()) {
			GameplayActionBar.error(player, STORED_MESSAGE);
			return new RodActionResult(false, STORED_MESSAGE);
		}
		if (ownedOffhand) {
			player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
		}
		setRodEquippedIfNeeded(profile, false);
		// Also sweeps the off-hand index, so every owned rod left anywhere in the inventory is
		// removed once the flag is clear.
		removeAllOwnedRods(player);
		return new RodActionResult(true, STORE_SUCCESS_MESSAGE);
	}

	public record RodActionResult(boolean success, Component message) {
	}

	public static boolean isFishingSessionActive(ServerPlayer player) {
		return FishingSessionService.isActive(player);
	}

	public static boolean isOwnedRod(ItemStack stack, Player player) {
		// A stack of more than one rod never counts as owned, and neither does custom data that
		// lacks the owner key.
		if (stack.isEmpty()
				|| stack.getItem() != ModItems.SIGNATURE_FISHING_ROD
				|| stack.getCount() != 1) {
			return false;
		}
		CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		if (customData == null) {
			return false;
		}
		String owner = customData.copyTag().getString(OWNER_COMPONENT_KEY).orElse("");
		return owner.equals(player.getUUID().toString());
	}

	/**
	 * Checks only the item type, so other players' rods and unbound rods also match.
	 */
	public static boolean isReelboundItem(ItemStack stack) {
		return !stack.isEmpty() && stack.getItem() == ModItems.SIGNATURE_FISHING_ROD;
	}

	public static ItemStack createOwnedRod(UUID owner) {
		// Builds exactly the shape isOwnedRod accepts: count 1, with the owner's UUID string under
		// OWNER_COMPONENT_KEY.
		ItemStack stack = new ItemStack(ModItems.SIGNATURE_FISHING_ROD, 1);
		CompoundTag tag = new CompoundTag();
		tag.putString(OWNER_COMPONENT_KEY, owner.toString());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	public static FishingHook currentFishingHook(Player player) {
		// The cast depends on PlayerFishingAccessor being mixed into Player; the result is the
		// hook stored by vanilla casting.
		return ((PlayerFishingAccessor) player).reelbound$getFishingHook();
	}

	public static void clearFishingHook(Player player, FishingHook expected) {
		PlayerFishingAccessor accessor = (PlayerFishingAccessor) player;
		// The comparison is by identity, so a newer hook that replaced the expected one stays
		// linked.
		if (accessor.reelbound$getFishingHook() == expected) {
			accessor.reelbound$setFishingHook(null);
		}
	}

	private static void setRodEquippedIfNeeded(PlayerProfile profile, boolean value) {
		// reconcile calls this on every tick, so the setter runs only when the value actually
		// changes.
		if (profile.isRodEquipped() != value) {
			profile.setRodEquipped(value);
		}
	}

	private static int findOwnedRodOutsideOffhand(ServerPlayer player) {
		// Skips only the off-hand index and returns the lowest matching slot, or -1 when none
		// matches.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (slot != OFFHAND_INVENTORY_INDEX
					&& isOwnedRod(player.getInventory().getItem(slot), player)) {
				return slot;
			}
		}
		return -1;
	}

	private static void removeOwnedRodsOutsideOffhand(ServerPlayer player) {
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (slot != OFFHAND_INVENTORY_INDEX
					&& isOwnedRod(player.getInventory().getItem(slot), player)) {
				player.getInventory().setItem(slot, ItemStack.EMPTY);
			}
		}
	}

	private static void removeDuplicateOwnedRods(ServerPlayer player, int keepSlot) {
		boolean kept = false;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (slot == OFFHAND_INVENTORY_INDEX
					|| !isOwnedRod(player.getInventory().getItem(slot), player)) {
				continue;
			}
			// A keepSlot of -1 matches no slot, so in that case every owned rod outside the
			// off-hand is removed.
			if (slot == keepSlot && !kept) {
				kept = true;
				continue;
			}
			player.getInventory().setItem(slot, ItemStack.EMPTY);
		}
	}

	private static void removeAllOwnedRods(ServerPlayer player) {
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (isOwnedRod(player.getInventory().getItem(slot), player)) {
				player.getInventory().setItem(slot, ItemStack.EMPTY);
			}
		}
	}
}
