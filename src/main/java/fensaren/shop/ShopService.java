/*
 * Runs a server-side shop in which a player opens a screen, sends purchase requests and gets back
 * a fresh snapshot of the entries and their pearl balance after each one. One ShopService per
 * server is kept in a weak map and reached through service, and each service holds one Session per
 * player UUID. initialize must run first: it hooks tick, disconnect, death and stopping events,
 * which drop sessions whose player is gone, dead or in another level. A purchase passes session,
 * request-id, quantity and price checks, and the item is deposited before pearls are taken.
 */
package fensaren.shop;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import fensaren.Reelbound;
import fensaren.dashboard.DashboardService;
import fensaren.networking.ShopNetworking;
import fensaren.networking.ShopOpenPayload;
import fensaren.networking.ShopRequestPayload;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.storage.StorageService;

public final class ShopService {
	/**
	 * Caps the entries in one snapshot payload; entries past the 512th are cut off by limit.
	 */
	private static final int MAX_ENTRIES_ON_WIRE = 512;
	private static final Map<MinecraftServer, ShopService> SERVICES = new WeakHashMap<>();
	/**
	 * Read and set under the class lock, so the handlers are registered once even if initialize
	 * runs again; ShopRegistry.initialize still runs on every call.
	 */
	private static boolean eventsRegistered;

	/**
	 * Held weakly because a strong reference from a map value would keep its WeakHashMap key
	 * reachable, and the entry would never be collected.
	 */
	private final WeakReference<MinecraftServer> server;
	/**
	 * One session per player; opening the shop again replaces it, so requests still carrying the
	 * old session id are closed.
	 */
	private final Map<UUID, Session> sessions = new HashMap<>();

	private ShopService(MinecraftServer server) {
		this.server = new WeakReference<>(server);
	}

	public static synchronized void initialize() {
		ShopRegistry.initialize();
		if (eventsRegistered) {
			return;
		}
		eventsRegistered = true;
		ServerTickEvents.END_SERVER_TICK.register(server -> service(server).tick());
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> service(server).close(handler.getPlayer()));
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof ServerPlayer player) {
				service(player.level().getServer()).close(player);
			}
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(ShopService::stop);
	}

	private static synchronized ShopService service(MinecraftServer server) {
		return SERVICES.computeIfAbsent(server, ShopService::new);
	}

	public static void openShop(ServerPlayer player) {
		requireServerThread(player);
		ShopService service = service(player.level().getServer());
		// Each open gets a fresh random session id, which the client must echo back in every
		// request.
		Session session = new Session(UUID.randomUUID(), player.getUUID(), player.level());
		service.sessions.put(player.getUUID(), session);
		service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_ready");
	}

	public static void handleRequest(ServerPlayer player, ShopRequestPayload request) {
		requireServerThread(player);
		ShopService service = service(player.level().getServer());
		Session session = service.sessions.get(player.getUUID());
		// Any mismatch, such as an old session id or a change of level, closes the session and
		// tells the client if one existed.
		if (session == null
				|| !session.id().equals(request.sessionId())
				|| session.level() != player.level()
				|| !player.isAlive()
				|| player.isRemoved()) {
			service.close(player);
			return;
		}
		// A replayed or out-of-order request leaves the session open but answers with a stale
		// snapshot.
		if (!session.acceptRequest(request.requestId())) {
			service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_stale");
			return;
		}
		// A client-initiated close removes the session without sending a close message back.
		if (request.close()) {
			service.sessions.remove(player.getUUID());
			if (request.backToMenu()) {
				DashboardService.openMenu(player);
			}
			return;
		}
		ShopRegistry.Entry entry = ShopRegistry.find(request.entryId(), player.registryAccess()).orElse(null);
		if (entry == null
				|| request.quantity() <= 0
				|| request.quantity() > entry.maxQuantity()) {
			service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_invalid");
			return;
		}
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		long total;
		try {
			// multiplyExact throws on long overflow, for example a unit price near Long.MAX_VALUE
			// bought twice, and that request is reported as invalid.
			total = Math.multiplyExact(entry.unitPrice(), request.quantity());
		} catch (ArithmeticException exception) {
			service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_invalid");
			return;
		}
		// Rejects zero or negative totals and does a first balance check before the lock is taken.
		if (total <= 0 || profile.getPearls() < total) {
			service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_insufficient");
			return;
		}
		synchronized (profile) {
			// Balance may have changed since the unlocked check above
			if (profile.getPearls() < total) {
				service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_balance_changed");
				return;
			}
			ItemStack product = entry.createProduct();
			if (product.isEmpty()) {
				service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_invalid");
				return;
			}
			try {
				ItemStack purchased = product.copyWithCount(request.quantity());
				// The item is deposited first and pearls are charged only if the deposit
				// succeeded, so a full storage costs nothing.
				if (!StorageService.depositShopPurchase(player, profile, purchased)) {
					service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_no_room");
					return;
				}
				profile.adjustPearls(-total);
			} catch (RuntimeException exception) {
				Reelbound.LOGGER.error(
					"Shop purchase failed after validation for {}",
					player.getGameProfile().name(),
					exception
				);
				service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_invalid");
				return;
			}
		}
		service.sendSnapshot(player, session, "screen.reelbound-glf253ba.shop_purchase_complete");
	}

	private void sendSnapshot(ServerPlayer player, Session session, String messageKey) {
		// Every reply rebuilds the full entry list and reads the current balance, and the message
		// key tells the client the outcome.
		List<ShopOpenPayload.Entry> entries = ShopRegistry.entries(player.registryAccess())
			.stream()
			.limit(MAX_ENTRIES_ON_WIRE)
			.map(entry -> new ShopOpenPayload.Entry(
				entry.id(),
				entry.category().ordinal(),
				entry.unitPrice(),
				entry.maxQuantity(),
				entry.nameKey(),
				entry.descriptionKey(),
				entry.createProduct()
			))
			.toList();
		PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);
		ShopNetworking.sendOpen(player, new ShopOpenPayload(session.id(), entries, profile.getPearls(), messageKey));
	}

	private void tick() {
		// Iterates a copy because sessions are removed inside the loop, which would break
		// iteration over the live values view.
		for (Session session : List.copyOf(sessions.values())) {
			ServerPlayer player = server.get().getPlayerList().getPlayer(session.playerId());
			if (player == null || !player.isAlive() || player.isRemoved() || player.level() != session.level()) {
				if (player != null) {
					ShopNetworking.sendClose(player, "screen.reelbound-glf253ba.shop_closed");
				}
				sessions.remove(session.playerId());
			}
		}
	}

	private void close(ServerPlayer player) {
		// A close message is sent only when a session existed and the player still has a
		// connection.
		if (sessions.remove(player.getUUID()) != null && player.connection != null) {
			ShopNetworking.sendClose(player, "screen.reelbound-glf253ba.shop_closed");
		}
	}

	/**
	 * Drops the service and its sessions so a later server on this JVM starts with a new one.
	 */
	private static synchronized void stop(MinecraftServer server) {
		ShopService value = SERVICES.remove(server);
		if (value != null) {
			value.sessions.clear();
		}
	}

	private static void requireServerThread(ServerPlayer player) {
		ServerLevel level = player.level();
		// Throws IllegalStateException when the level has no server or the caller is not on its
		// thread.
		if (level.getServer() == null || !level.getServer().isSameThread()) {
			throw new IllegalStateException("shop operations must run on the server thread");
		}
	}

	private static final class Session {
		private final UUID id;
		private final UUID playerId;
		private final ServerLevel level;
		/**
		 * Starting at -1 means the first accepted request id must be 0 or greater.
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

		// Request ids must strictly increase; older or repeated ones are rejected
		private boolean acceptRequest(long requestId) {
			if (requestId <= lastRequestId) {
				return false;
			}
			lastRequestId = requestId;
			return true;
		}
	}
}
