/*
 * Registers a serverbound payload that asks the server to open one of the mod's screens, and sends
 * each request to the matching service. initialize() must run before clients send the payload.
 * open() then picks the screen from the integer destination code.
 */
package fensaren.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import fensaren.collection.CollectionService;
import fensaren.dashboard.DashboardService;
import fensaren.economy.FisherSalesService;
import fensaren.shop.ShopService;
import fensaren.storage.StorageService;

public final class ReelboundUiNetworking {
    private static boolean initialized;
    private ReelboundUiNetworking() {}

    public static synchronized void initialize() {
        // The flag together with synchronized turns repeat calls into no-ops, so the payload type
        // and receiver are registered only once.
        if (initialized) return;
        initialized = true;
        PayloadTypeRegistry.serverboundPlay().register(ReelboundUiOpenPayload.TYPE, ReelboundUiOpenPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ReelboundUiOpenPayload.TYPE,
                (payload, context) -> context.server().execute(() -> open(context.player(), payload.destination())));
    }

    private static void open(ServerPlayer player, int destination) {
        // Dead or removed players are ignored, so a packet that arrives after death or disconnect
        // opens nothing.
        if (!player.isAlive() || player.isRemoved()) return;
        switch (destination) {
            case ReelboundUiOpenPayload.MENU -> DashboardService.openMenu(player);
            case ReelboundUiOpenPayload.STORAGE -> StorageService.openStorage(player);
            case ReelboundUiOpenPayload.FISHER -> FisherSalesService.openDirect(player);
            case ReelboundUiOpenPayload.COLLECTION -> CollectionService.openCollection(player);
            case ReelboundUiOpenPayload.SHOP -> ShopService.openShop(player);
            // Unknown codes, such as -1 or 5, are dropped without any reply.
            default -> {}
        }
    }
}
