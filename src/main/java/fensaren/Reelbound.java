/*
 * Runs once at mod load through Fabric's common entrypoint, on both client and dedicated server.
 * It calls each subsystem's static initializer in a fixed order: action bar, registries,
 * networking, gameplay services. It then defers command registration to Fabric's command callback
 * and logs one line when setup is done.
 */
package fensaren;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fensaren.collection.CollectionService;
import fensaren.commands.ReelboundCommands;
import fensaren.dashboard.DashboardService;
import fensaren.economy.FisherSalesService;
import fensaren.fishing.CatchRegistry;
import fensaren.fishing.FishingSessionService;
import fensaren.fishing.RarityCelebrationService;
import fensaren.networking.CollectionNetworking;
import fensaren.networking.CombatNetworking;
import fensaren.networking.DashboardNetworking;
import fensaren.networking.FisherNetworking;
import fensaren.networking.FishingPresentationNetworking;
import fensaren.networking.ReelboundUiNetworking;
import fensaren.networking.RevealNetworking;
import fensaren.networking.ShopNetworking;
import fensaren.networking.StorageNetworking;
import fensaren.registry.ModCreativeTabs;
import fensaren.registry.ModEntities;
import fensaren.registry.ModItems;
import fensaren.shop.ShopService;
import fensaren.storage.StorageService;
import fensaren.ui.GameplayActionBar;

public class Reelbound implements ModInitializer {
    /**
     * Also serves as the logger name and, in ReelboundKeybinds, as the namespace of the
     * key-mapping category.
     */
    public static final String MOD_ID = "reelbound-glf253ba";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        GameplayActionBar.initialize();
        ModItems.initialize();
        ModEntities.initialize();
        CatchRegistry.initialize();
        ModCreativeTabs.initialize();
        RevealNetworking.initialize();
        CombatNetworking.initialize();
        FishingPresentationNetworking.initialize();
        FisherNetworking.initialize();
        StorageNetworking.initialize();
        DashboardNetworking.initialize();
        ShopNetworking.initialize();
        CollectionNetworking.initialize();
        ReelboundUiNetworking.initialize();
        RarityCelebrationService.initialize();
        FishingSessionService.initialize();
        FisherSalesService.initialize();
        StorageService.initialize();
        DashboardService.initialize();
        ShopService.initialize();
        CollectionService.initialize();
        // The callback fires each time the game builds its command tree, not now. The lambda
        // ignores registryAccess and environment, so the same commands are added in every
        // environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ReelboundCommands.register(dispatcher)
        );

        LOGGER.info("Initialized {} common systems", MOD_ID);
    }
}
