/*
 * Runs a server-side storage screen backed by each player's profile. It keeps one session per
 * player, checks numbered client requests, and applies transfers between the 36 main inventory
 * slots and the profile's storage list, page purchases and sorting. Each handled request is
 * answered with a fresh snapshot. initialize registers tick, disconnect, death and server-stopping
 * hooks that drop sessions, and each of these hooks notifies the player if they are still
 * reachable. Transfers and shop purchases edit working copies and write them back only when they
 * succeed. deposit fills the live inventory, then storage up to capacity, then an overflow list
 * with no size limit.
 */
package fensaren.storage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import fensaren.dashboard.DashboardService;
import fensaren.fishing.CatchRegistry;
import fensaren.items.ReelboundItemProtection;
import fensaren.networking.StorageNetworking;
import fensaren.networking.StorageOpenPayload;
import fensaren.networking.StorageRequestPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;

public final class StorageService {
	/**
	 * Storage slots shown per page; the page count is capacity divided by this, so capacity 108
	 * gives 3 pages.
	 */
	public static final int PAGE_SIZE = 36;
	public static final int EXPANSION_STEP = 36;
	/**
	 * The nth page purchase costs BASE + (n - 1) * INCREMENT, so the third purchase costs 40 + 2 *
	 * 35 = 110 pearls.
	 */
	public static final long EXPANSION_BASE_COST = 40;
	public static final long EXPANSION_COST_INCREMENT = 35;
	/**
	 * One service per server, held weakly; it is created lazily and removed on server stop, always
	 * through synchronized static methods.
	 */
	private static final Map<MinecraftServer, StorageService> SERVICES = new WeakHashMap<>();
	/**
	 * Set once so that repeated initialize calls do not register the listeners a second time.
	 */
	private static boolean eventsRegistered;

	private final WeakReference<MinecraftServer> server;
	/**
	 * At most one session per player UUID. Opening again replaces the old session, so requests
	 * carrying the old session id are ignored.
	 */
	private final Map<UUID, Session> sessions = new HashMap<>();

	private StorageService(MinecraftServer server) {
		this.server = new WeakReference<>(Objects.requireNonNull(server, "server"));
	}

	/**
	 * Must run before storage is used, or tick, disconnect and death cleanup never happen.
	 */
	public static synchronized void initialize() {
		if (eventsRegistered) return;
		eventsRegistered = true;
		ServerTickEvents.END_SERVER_TICK.register(server -> service(server).tick());
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> service(server).close(handler.getPlayer()));
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof ServerPlayer player) service(player.level().getServer()).close(player);
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(StorageService::stop);
	}

	private static synchronized StorageService service(MinecraftServer server) {
		return SERVICES.computeIfAbsent(server, StorageService::new);
	}

	public static void openStorage(ServerPlayer player) {
		requireServerThread(player);
		StorageService service = service(player.level().getServer());
		// A fresh random session id makes any earlier screen's requests fail the id check in
		// handleRequest.
		Session session = new Session(UUID.randomUUID(), player.getUUID(), player.level());
		service.sessions.put(player.getUUID(), session);
		service.sendSnapshot(player, session, 0, "screen.reelbound-glf253ba.storage_ready");
	}

	public static void handleRequest(ServerPlayer player, StorageRequestPayload request) {
		requireServerThread(player);
		StorageService service = service(player.level().getServer());
		Session session = service.sessions.get(player.getUUID());
		// Unknown or mismatched sessions get no reply at all, so a stale client cannot trigger
		// snapshots.
		if (session == null || request.sessionId() == null || !session.id().equals(request.sessionId())) return;
		// A session is bound to the level it was opened in. A dimension change, death or removal
		// drops it without a reply, and the two-argument remove deletes only this exact session.
		if (session.level() != player.level()
				|| !player.isAlive() || player.isRemoved()) {
			service.sessions.remove(player.getUUID(), session);
			return;
		}
		// Request ids must strictly increase. A replayed or reordered request gets a stale
		// snapshot of page 0. The id is recorded before the later checks, so a request rejected
		// below still uses up its id.
		if (!session.acceptRequest(request.requestId())) {
			service.sendSnapshot(player, session, 0, "screen.reelbound-glf253ba.storage_stale");
			return;
		}
		if (request.operation() < 0
				|| request.operation() > 7) {
			service.sendSnapshot(player, session, 0, "screen.reelbound-glf253ba.storage_stale");
			return;
		}
		if (!service.validRequest(request)) {
			service.sendSnapshot(player, session, 0, "screen.reelbound-glf253ba.storage_stale");
			return;
		}
		// Close the storage screen.
		if (request.operation() == StorageRequestPayload.CLOSE) {
			service.sessions.remove(player.getUUID());
			return;
		}
		// Return to the dashboard menu.
		if (request.operation() == StorageRequestPayload.BACK_TO_MENU) {
			service.sessions.remove(player.getUUID());
			DashboardService.openMenu(player);
			return;
		}
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		// The highest valid page index. Capacity 108 gives 108 / 36 - 1 = 2, and a capacity under
		// 36 clamps to 0.
		int maxPage = Math.max(0, profile.getStorageCapacity() / PAGE_SIZE - 1);
		if (request.storagePage() > maxPage) {
			// A page past the purchased capacity is answered with the last real page rather than
			// the requested one.
			service.sendSnapshot(player, session, maxPage, "screen.reelbound-glf253ba.storage_stale");
			return;
		}
		int currentStoragePage = request.storagePage();
		// Operation codes inside 0..7 that have no case here fall through to the stale message.
		String message = switch (request.operation()) {
			case StorageRequestPayload.REFRESH -> "screen.reelbound-glf253ba.storage_ready";
			case StorageRequestPayload.MOVE_TO_INVENTORY -> service.transfer(player, profile, request, false);
			case StorageRequestPayload.MOVE_TO_STORAGE -> service.transfer(player, profile, request, true);
			case StorageRequestPayload.BUY_PAGE -> service.buyPage(profile);
			case StorageRequestPayload.SORT -> service.sort(profile);
			default -> "screen.reelbound-glf253ba.storage_stale";
		};
		service.sendSnapshot(player, session, currentStoragePage, message);
	}

	private boolean validRequest(StorageRequestPayload request) {
		// The long cast keeps page * 36 from overflowing int before it is compared. Each request
		// may carry at most 54 selections.
		if (request.storagePage() < 0 || (long) request.storagePage() * PAGE_SIZE > PlayerProfileManager.MAX_STORAGE_CAPACITY
				|| request.selections().size() > 54) return false;
		// Operations other than the two moves must carry no selections at all.
		if (request.operation() != StorageRequestPayload.MOVE_TO_INVENTORY
				&& request.operation() != StorageRequestPayload.MOVE_TO_STORAGE) return request.selections().isEmpty();
		Set<String> keys = new HashSet<>();
		// The absolute storage index of the page's first slot, so page 2 accepts slots 72 through
		// 107.
		int pageStart = request.storagePage() * PAGE_SIZE;
		for (StorageRequestPayload.Selection selection : request.selections()) {
			if (selection == null || selection.identity() == null || selection.identity().isEmpty()) return false;
			// A claimed stack cannot represent a request for more items than one stack.
			if (selection.quantity() <= 0 || selection.quantity() > selection.identity().getMaxStackSize()) return false;
			boolean storageSection = selection.section() == StorageRequestPayload.SECTION_STORAGE;
			boolean playerSection = selection.section() == StorageRequestPayload.SECTION_PLAYER_INVENTORY;
			if (request.operation() == StorageRequestPayload.MOVE_TO_STORAGE) {
				// Stores must name one of the player's 36 main inventory slots.
				if (!playerSection || selection.slot() < 0 || selection.slot() >= 36) return false;
			} else if (request.operation() == StorageRequestPayload.MOVE_TO_INVENTORY) {
				// Withdrawals must reference a slot on the requested storage page.
				if (!storageSection || selection.slot() < pageStart || selection.slot() >= pageStart + PAGE_SIZE) return false;
			} else {
				return false;
			}
			// The key combines section and slot, so naming the same slot twice rejects the whole
			// request.
			if (!keys.add(selection.section() + ":" + selection.slot())) return false;
		}
		return true;
	}

	private String transfer(ServerPlayer player, PlayerProfile profile, StorageRequestPayload request, boolean store) {
		synchronized (profile) {
			// Work happens on a new storage list and a copied inventory. Nothing is written back
			// until the final commit lines, so every early return leaves the player inventory and
			// the profile list unassigned.
			List<ItemStack> storage = new ArrayList<>(profile.getStorageContents());
			List<ItemStack> inventory = snapshotInventory(player.getInventory());
			List<StorageRequestPayload.Selection> selections = request.selections();
			// An empty selection means "move everything". This uses every non-empty slot of the
			// whole source, meaning all 36 inventory slots or all of storage, not just the current
			// page.
			if (selections.isEmpty()) {
				int start = 0;
				int end = store ? inventory.size() : storage.size();
				List<StorageRequestPayload.Selection> all = new ArrayList<>();
				List<ItemStack> source = store ? inventory : storage;
				for (int index = start; index < end; index++) {
					ItemStack stack = source.get(index);
					if (!stack.isEmpty()) {
						all.add(new StorageRequestPayload.Selection(store ? StorageRequestPayload.SECTION_PLAYER_INVENTORY : StorageRequestPayload.SECTION_STORAGE,
								index, stack.getCount(), stack));
					}
				}
				selections = all;
			}
			Set<Integer> sourceSlots = new HashSet<>();
			int movedTotal = 0;
			for (StorageRequestPayload.Selection selection : selections) {
				List<ItemStack> source = store ? inventory : storage;
				int slot = selection.slot();
				// Each source slot is handled once. An out-of-range or repeated slot aborts the
				// whole transfer.
				if (slot < 0 || slot >= source.size() || !sourceSlots.add(slot)) return "screen.reelbound-glf253ba.storage_stale";
				ItemStack live = source.get(slot);
				ItemStack identity = selection.identity();
				// A precise action is only valid while the complete source stack is still
				// exactly what the player selected; the client's quantity is identity
				// evidence, not permission to move an arbitrary subsection of the slot.
				if (live.isEmpty() || live.getCount() != identity.getCount() || selection.quantity() != live.getCount()
						|| !ItemStack.isSameItemSameComponents(live, identity)) return "screen.reelbound-glf253ba.storage_stale";
				// A copy is offered to the destination so the amount that actually fits is known
				// before the live source stack is reduced.
				ItemStack probe = live.copy();
				if (store) {
					int before = probe.getCount();
					// Storing merges into existing storage stacks first. It then appends new
					// stacks only while the list is below the profile capacity.
					moveIntoStorage(storage, profile.getStorageCapacity(), probe);
					int moved = before - probe.getCount();
					movedTotal += moved;
					if (moved > 0) {
						live.shrink(moved);
						source.set(slot, live.isEmpty() ? ItemStack.EMPTY : live);
					}
				} else {
					insertIntoList(inventory, probe);
					// Moved is what the probe lost. For example, a live stack of 20 that leaves 5
					// in the probe moves 15, and the source slot keeps 5.
					int moved = live.getCount() - probe.getCount();
					movedTotal += moved;
					if (moved > 0) { live.shrink(moved); source.set(slot, live.isEmpty() ? ItemStack.EMPTY : live); }
				}
			}
			// If not a single item moved, nothing is committed and a direction-specific message is
			// returned.
			if (movedTotal <= 0) {
				return store ? "screen.reelbound-glf253ba.storage_full" : "screen.reelbound-glf253ba.storage_no_room";
			}
			// Emptied storage entries are removed so the storage list stays compact. Emptied
			// inventory slots are set to EMPTY instead, because inventory positions are fixed.
			if (!store) storage.removeIf(ItemStack::isEmpty);
			commitInventory(player.getInventory(), inventory);
			profile.setStorageContents(storage);
			return "screen.reelbound-glf253ba.storage_moved";
		}
	}

	private String sort(PlayerProfile profile) {
		synchronized (profile) {
			List<ItemStack> sorted = new ArrayList<>(profile.getStorageContents());
			sorted.removeIf(ItemStack::isEmpty);
			// Sorts by catch rarity ordinal, highest first. Items unknown to the catch registry
			// rank -1 and end up last. List.sort is stable, so equal ranks keep their previous
			// order.
			sorted.sort(Comparator.comparingInt(StorageService::rarityRank).reversed());
			profile.setStorageContents(sorted);
		}
		return "screen.reelbound-glf253ba.storage_sorted";
	}

	private static int rarityRank(ItemStack stack) {
		return CatchRegistry.definitionForItem(stack.getItem())
				.map(definition -> definition.rarity().ordinal())
				.orElse(-1);
	}

	// Transfers work on a copy of the 36 main inventory slots and write it back
	// only once the whole operation has succeeded.
	private static List<ItemStack> snapshotInventory(Inventory inventory) {
		// Each slot is copied so that edits to the snapshot do not reach the live inventory before
		// commitInventory.
		List<ItemStack> snapshot = new ArrayList<>(36);
		for (int slot = 0; slot < 36; slot++) snapshot.add(inventory.getItem(slot).copy());
		return snapshot;
	}

	private static void commitInventory(Inventory inventory, List<ItemStack> snapshot) {
		// Copies again on the way back so the snapshot list and the inventory never share stack
		// objects.
		for (int slot = 0; slot < 36; slot++) inventory.setItem(slot, snapshot.get(slot).copy());
		inventory.setChanged();
	}

	// Merges into matching stacks first, then fills empty slots; returns what did not fit.
	private static ItemStack insertIntoList(List<ItemStack> slots, ItemStack incoming) {
		// The loop is bounded by PAGE_SIZE, which covers all 36 entries of an inventory snapshot.
		// ReelboundItemProtection.mergeableCount decides how many items each existing stack can
		// take.
		for (int slot = 0; slot < Math.min(PAGE_SIZE, slots.size()) && !incoming.isEmpty(); slot++) {
			ItemStack existing = slots.get(slot);
			int moved = ReelboundItemProtection.mergeableCount(existing, incoming);
			if (moved > 0) {
				existing.grow(moved);
				incoming.shrink(moved);
				slots.set(slot, existing);
			}
		}
		for (int slot = 0; slot < Math.min(PAGE_SIZE, slots.size()) && !incoming.isEmpty(); slot++) {
			if (!slots.get(slot).isEmpty()) continue;
			// Each new stack is capped at the item's max stack size, so a large remainder spreads
			// over several empty slots.
			int moved = Math.min(incoming.getCount(), incoming.getMaxStackSize());
			slots.set(slot, incoming.copyWithCount(moved));
			incoming.shrink(moved);
		}
		return incoming;
	}

	/**
	 * The reward is copied and never changed. The live inventory is filled directly, then storage
	 * up to capacity, then overflow. For example, a reward of 64 where the inventory takes 10 and
	 * storage takes 30 reports 10, 30 and 24.
	 */
	public static DeliveryResult deposit(
			ServerPlayer player, PlayerProfile profile, ItemStack reward) {
		requireServerThread(player);
		// A null or empty reward reports zero everywhere and touches nothing.
		if (reward == null || reward.isEmpty()) {
			return new DeliveryResult(0, 0, 0);
		}
		ItemStack remainder = insertIntoPlayerInventory(player.getInventory(), reward.copy());
		int inventoryCount = reward.getCount() - remainder.getCount();
		List<ItemStack> storage = new ArrayList<>(profile.getStorageContents());
		List<ItemStack> overflow = new ArrayList<>(profile.getOverflowContents());
		int beforeStorage = remainder.getCount();
		moveIntoStorage(storage, profile.getStorageCapacity(), remainder);
		int storageCount = beforeStorage - remainder.getCount();
		int beforeOverflow = remainder.getCount();
		mergeIntoList(overflow, remainder);
		// Overflow has no capacity limit, so whatever is still left is split into stacks of at
		// most the max stack size and appended.
		while (!remainder.isEmpty()) {
			int stackCount = Math.min(remainder.getCount(), remainder.getMaxStackSize());
			overflow.add(remainder.copyWithCount(stackCount));
			remainder.shrink(stackCount);
		}
		// The profile is written only when storage or overflow actually changed.
		boolean changed = storageCount > 0 || beforeOverflow != remainder.getCount()
				|| !storage.equals(profile.getStorageContents()) || !overflow.equals(profile.getOverflowContents());
		if (changed) profile.applyStorageAndOverflow(storage, overflow);
		// The overflow count is derived from the reward total, because every item not placed in
		// inventory or storage went into overflow.
		int overflowCount = reward.getCount() - inventoryCount - storageCount;
		return new DeliveryResult(inventoryCount, storageCount, overflowCount);
	}

	/**
	 * All or nothing. The purchase must fit entirely into the inventory snapshot plus storage,
	 * otherwise false is returned and neither is written back.
	 */
	public static boolean depositShopPurchase(
			ServerPlayer player, PlayerProfile profile, ItemStack purchase) {
		requireServerThread(player);
		if (purchase == null || purchase.isEmpty()) return false;
		synchronized (profile) {
			List<ItemStack> inventory = snapshotInventory(player.getInventory());
			List<ItemStack> storage = new ArrayList<>(profile.getStorageContents());
			ItemStack remainder = insertIntoList(inventory, purchase.copy());
			moveIntoStorage(storage, profile.getStorageCapacity(), remainder);
			if (!remainder.isEmpty()) return false;
			commitInventory(player.getInventory(), inventory);
			profile.setStorageContents(storage);
			return true;
		}
	}

	private String buyPage(PlayerProfile profile) {
		synchronized (profile) {
			// The purchase number is derived from the current capacity.
			int current = profile.getStorageCapacity();
			if (current > 999964) return "screen.reelbound-glf253ba.storage_max";
			// For example, capacity 36 gives purchase 1 at 40 pearls, and capacity 108 gives (108
			// - 36) / 36 + 1 = 3 at 110. A capacity under 36 is treated as purchase 1.
			int purchaseNumber = Math.max(0, (current - PAGE_SIZE) / EXPANSION_STEP) + 1;
			long cost = expansionCostForPurchase(purchaseNumber);
			if (profile.getPearls() < cost) return "screen.reelbound-glf253ba.storage_insufficient_pearls";
			// Deducts the cost and grows capacity by one page in a single profile call.
			profile.applyStorageExpansion(cost, current + EXPANSION_STEP);
			return "screen.reelbound-glf253ba.storage_expanded";
		}
	}

	public static long expansionCostForPurchase(int purchaseNumber) {
		// Purchase numbers start at 1. Exact arithmetic turns a long overflow into an
		// IllegalStateException instead of a wrapped price.
		if (purchaseNumber < 1) throw new IllegalArgumentException("storage purchase number must be positive");
		try {
			long cost = Math.addExact(EXPANSION_BASE_COST, Math.multiplyExact((long) purchaseNumber - 1L, EXPANSION_COST_INCREMENT));
			if (cost <= 0L) throw new IllegalStateException("storage expansion price must remain positive");
			return cost;
		} catch (ArithmeticException exception) {
			throw new IllegalStateException("storage expansion price overflow", exception);
		}
	}

	/**
	 * Uses the same purchase-number formula as buyPage so the displayed price matches what buyPage
	 * would charge. It returns 0 at the capacity ceiling, where buyPage refuses.
	 */
	public static long nextExpansionCost(PlayerProfile profile) {
		int purchaseNumber = Math.max(1, (profile.getStorageCapacity() - PAGE_SIZE) / EXPANSION_STEP + 1);
		return profile.getStorageCapacity() > 999964
				? 0L : expansionCostForPurchase(purchaseNumber);
	}

	private void sendSnapshot(ServerPlayer player, Session session, int storagePage, String messageKey) {
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		List<ItemStack> storage = profile.getStorageContents();
		// There is always at least one page. The requested page is clamped into range, so page 5
		// with capacity 72 is sent as page 1.
		int pageCount = Math.max(1, profile.getStorageCapacity() / PAGE_SIZE);
		int safeStoragePage = Math.min(Math.max(0, storagePage), pageCount - 1);
		// Sends the storage size alongside the capacity, the pearl balance and the next price, so
		// the client can show how full storage is and what the next page costs.
		StorageOpenPayload payload = new StorageOpenPayload(session.id(), safeStoragePage, pageCount,
				slice(storage, safeStoragePage), snapshotInventory(player.getInventory()), storage.size(), profile.getStorageCapacity(),
				profile.getPearls(), nextExpansionCost(profile), messageKey);
		StorageNetworking.sendOpen(player, payload);
	}

	private static List<ItemStack> slice(List<ItemStack> contents, int page) {
		// Start is clamped to the list size, so a purchased page beyond the stored items yields an
		// empty list. Returned stacks are copies.
		int start = Math.min(contents.size(), page * PAGE_SIZE);
		int end = Math.min(contents.size(), start + PAGE_SIZE);
		List<ItemStack> result = new ArrayList<>(end - start);
		for (int index = start; index < end; index++) result.add(contents.get(index).copy());
		return result;
	}

	private static int page(int size, int requested) {
		return requested;
	}

	/**
	 * Merging into existing stacks ignores capacity; only newly appended stacks are limited by it.
	 * The return value is the number of items taken from the incoming stack.
	 */
	private static int moveIntoStorage(List<ItemStack> storage, int capacity, ItemStack incoming) {
		int before = incoming.getCount();
		mergeIntoList(storage, incoming);
		while (!incoming.isEmpty() && storage.size() < capacity) {
			int stackCount = Math.min(incoming.getCount(), incoming.getMaxStackSize());
			storage.add(incoming.copyWithCount(stackCount));
			incoming.shrink(stackCount);
		}
		return before - incoming.getCount();
	}

	private static void mergeIntoList(List<ItemStack> stacks, ItemStack incoming) {
		for (int index = 0; index < stacks.size() && !incoming.isEmpty(); index++) {
			ItemStack existing = stacks.get(index);
			int moved = ReelboundItemProtection.mergeableCount(existing, incoming);
			if (moved <= 0) continue;
			existing.grow(moved);
			incoming.shrink(moved);
			stacks.set(index, existing);
		}
	}

	/**
	 * Writes to the live inventory, first merging into matching stacks and then filling empty
	 * slots. Mutates the incoming stack and returns it as the remainder.
	 */
	private static ItemStack insertIntoPlayerInventory(Inventory inventory, ItemStack incoming) {
		int original = incoming.getCount();
		for (int slot = 0; slot < 36 && !incoming.isEmpty(); slot++) {
			ItemStack existing = inventory.getItem(slot);
			int moved = ReelboundItemProtection.mergeableCount(existing, incoming);
			if (moved <= 0) continue;
			existing.grow(moved);
			incoming.shrink(moved);
			inventory.setItem(slot, existing);
		}
		for (int slot = 0; slot < 36 && !incoming.isEmpty(); slot++) {
			if (!inventory.getItem(slot).isEmpty()) continue;
			int moved = Math.min(incoming.getCount(), incoming.getMaxStackSize());
			inventory.setItem(slot, incoming.copyWithCount(moved));
			incoming.shrink(moved);
		}
		// The inventory is only marked changed when at least one item was placed.
		if (original != incoming.getCount()) inventory.setChanged();
		return incoming;
	}

	private void tick() {
		// Iterates a copy of the sessions so entries can be removed inside the loop.
		for (Session session : List.copyOf(sessions.values())) {
			ServerPlayer player = server.get().getPlayerList().getPlayer(session.playerId());
			if (player == null || !player.isAlive() || player.isRemoved()
					|| player.level() != session.level()) {
				// Players still online are told to close their screen, while players no longer
				// online are simply dropped.
				if (player != null) StorageNetworking.sendClose(player, "screen.reelbound-glf253ba.storage_closed");
				sessions.remove(session.playerId());
			}
		}
	}

	private void close(ServerPlayer player) {
		// A close packet is sent only when a session actually existed.
		if (sessions.remove(player.getUUID()) != null) {
			StorageNetworking.sendClose(player, "screen.reelbound-glf253ba.storage_closed");
		}
	}

	private static synchronized void stop(MinecraftServer server) {
		// Removing the service drops its sessions, and the next call to service for this server
		// would build a new one.
		StorageService value = SERVICES.remove(server);
		if (value != null) value.sessions.clear();
	}

	private record TransferResult(int moved, String messageKey) {
		private static TransferResult none(String key) {
			return new TransferResult(0, key);
		}
	}

	private static void requireServerThread(ServerPlayer player) {
		ServerLevel level = player.level();
		// Throws when the level has no server or the call comes from another thread. All storage
		// state here is unsynchronized apart from the profile locks.
		if (level.getServer() == null || !level.getServer().isSameThread()) {
			throw new IllegalStateException("storage operations must run on the server thread");
		}
	}

	private static final class Session {
		private final UUID id;
		private final UUID playerId;
		private final ServerLevel level;
		/**
		 * Starts at -1 so the first request id of 0 is accepted.
		 */
		private long lastRequestId = -1L;

		private Session(UUID id, UUID playerId, ServerLevel level) {
			this.id = id;
			this.playerId = playerId;
			this.level = level;
		}

		private UUID id() {
			return id;
		}

		private UUID playerId() {
			return playerId;
		}

		private ServerLevel level() {
			return level;
		}

		private boolean acceptRequest(long requestId) {
			// Rejects equal or lower ids, so each id is accepted at most once per session.
			if (requestId <= lastRequestId) return false;
			lastRequestId = requestId;
			return true;
		}
	}

	/**
	 * Counts placed in the player inventory, storage and overflow; for a non-empty reward they add
	 * up to the reward's count.
	 */
	public record DeliveryResult(int inventory, int storage, int overflow) {
	}
}
