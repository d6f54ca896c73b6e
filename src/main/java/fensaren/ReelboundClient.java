/*
 * Client entrypoint that wires server packets to screens and to the in-world fishing presentation.
 * Each receiver hands its work to client.execute, so screen and controller changes run on the
 * client's main thread. Fishing packets often go to several places in a fixed order: the
 * presentation controller first, then the matching screen. A tick handler closes fishing screens
 * once no world is loaded and then advances the presentation controller on every client tick.
 */
package fensaren;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.renderer.entity.EntityRenderers;

import fensaren.fishing.FishingTrace;
import fensaren.networking.CatchRevealStartPayload;
import fensaren.networking.CollectionClosePayload;
import fensaren.networking.CollectionDetailPayload;
import fensaren.networking.CollectionOpenPayload;
import fensaren.networking.CombatEndPayload;
import fensaren.networking.CombatSnapshotPayload;
import fensaren.networking.CombatStartPayload;
import fensaren.networking.DashboardClosePayload;
import fensaren.networking.DashboardOpenPayload;
import fensaren.networking.FisherClosePayload;
import fensaren.networking.FisherOpenPayload;
import fensaren.networking.FisherSaleResultPayload;
import fensaren.networking.FishingPresentationStartPayload;
import fensaren.networking.FishingPresentationStopPayload;
import fensaren.networking.RevealCancelPayload;
import fensaren.networking.RevealStartPayload;
import fensaren.networking.ShopClosePayload;
import fensaren.networking.ShopNetworking;
import fensaren.networking.ShopOpenPayload;
import fensaren.networking.StorageClosePayload;
import fensaren.networking.StorageOpenPayload;
import fensaren.registry.ModEntities;
import fensaren.rendering.FisherRenderer;
import fensaren.rendering.FishingPresentationController;
import fensaren.rendering.FishingPresentationRenderer;
import fensaren.ui.CatchRevealScreen;
import fensaren.ui.CollectionScreen;
import fensaren.ui.DashboardScreen;
import fensaren.ui.FisherSaleScreen;
import fensaren.ui.FishingCombatScreen;
import fensaren.ui.FishingUiSessionGuard;
import fensaren.ui.ReelboundUiLifecycle;
import fensaren.ui.RevealRouletteScreen;
import fensaren.ui.ShopScreen;
import fensaren.ui.StorageScreen;

public class ReelboundClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // A client runs both entrypoints, so this call comes in addition to the one in
        // Reelbound.onInitialize.
        ShopNetworking.initialize();
        ReelboundKeybinds.initialize();
        EntityRenderers.register(ModEntities.FISHER, FisherRenderer::new);
        // Fires every frame after entities are drawn. The render context is not passed on, so the
        // renderer draws from whatever state FishingPresentationController holds.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> FishingPresentationRenderer.render());
        // The fisher, storage, dashboard, shop and collection screens each get an open receiver
        // and a close receiver. Most close handlers pass only the payload's messageKey, while the
        // collection close handler passes the whole payload. Fisher and collection also take a
        // mid-session update: a sale result or a detail view.
        ClientPlayNetworking.registerGlobalReceiver(FisherOpenPayload.TYPE, (payload, context) -> context.client().execute(() -> FisherSaleScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(FisherSaleResultPayload.TYPE, (payload, context) -> context.client().execute(() -> FisherSaleScreen.result(payload)));
        ClientPlayNetworking.registerGlobalReceiver(FisherClosePayload.TYPE, (payload, context) -> context.client().execute(() -> FisherSaleScreen.close(payload.messageKey())));
        ClientPlayNetworking.registerGlobalReceiver(StorageOpenPayload.TYPE, (payload, context) -> context.client().execute(() -> StorageScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(StorageClosePayload.TYPE, (payload, context) -> context.client().execute(() -> StorageScreen.close(payload.messageKey())));
        ClientPlayNetworking.registerGlobalReceiver(DashboardOpenPayload.TYPE, (payload, context) -> context.client().execute(() -> DashboardScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(DashboardClosePayload.TYPE, (payload, context) -> context.client().execute(() -> DashboardScreen.close(payload.messageKey())));
        ClientPlayNetworking.registerGlobalReceiver(ShopOpenPayload.TYPE, (payload, context) -> context.client().execute(() -> ShopScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ShopClosePayload.TYPE, (payload, context) -> context.client().execute(() -> ShopScreen.close(payload.messageKey())));
        ClientPlayNetworking.registerGlobalReceiver(CollectionOpenPayload.TYPE, (payload, context) -> context.client().execute(() -> CollectionScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CollectionDetailPayload.TYPE, (payload, context) -> context.client().execute(() -> CollectionScreen.detail(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CollectionClosePayload.TYPE, (payload, context) -> context.client().execute(() -> CollectionScreen.close(payload)));
        // The roulette opening is traced with its session id so it can be matched against later
        // cancel or reveal traces.
        ClientPlayNetworking.registerGlobalReceiver(RevealStartPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingTrace.ui("RECEIVE_OPEN_ROULETTE id={}", payload.sessionId());
            RevealRouletteScreen.open(payload);
        }));
        // The controller is told the reveal succeeded before the reveal screen opens, so both see
        // the same session as successful.
        ClientPlayNetworking.registerGlobalReceiver(CatchRevealStartPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingTrace.client("FINAL_REVEAL_PACKET_RECEIVED id={}", payload.sessionId());
            FishingPresentationController.successfulReveal(payload.sessionId());
            CatchRevealScreen.open(payload);
        }));
        ClientPlayNetworking.registerGlobalReceiver(FishingPresentationStartPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingPresentationController.begin(payload);
        }));
        ClientPlayNetworking.registerGlobalReceiver(FishingPresentationStopPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingPresentationController.stop(payload.sessionId());
        }));
        // The cancel goes to the controller and to all three fishing screens, whichever one is
        // open, and each receives the same session id and reason.
        ClientPlayNetworking.registerGlobalReceiver(RevealCancelPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingTrace.ui("SESSION_INVALIDATED session={} reason={}", payload.sessionId(), payload.reason());
            FishingPresentationController.stop(payload.sessionId());
            RevealRouletteScreen.cancel(payload.sessionId(), payload.reason());
            CatchRevealScreen.cancel(payload.sessionId(), payload.reason());
            FishingCombatScreen.cancel(payload.sessionId(), payload.reason());
        }));
        // The gauge percent seeds the world presentation before the combat screen opens with the
        // full payload.
        ClientPlayNetworking.registerGlobalReceiver(CombatStartPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingTrace.client("COMBAT_START_PACKET_RECEIVED id={}", payload.sessionId());
            FishingPresentationController.combatStart(payload.gaugePercent());
            FishingCombatScreen.open(payload);
        }));
        // Each combat snapshot updates the world presentation and the combat screen in the same
        // main-thread task, so the two never show different ticks.
        ClientPlayNetworking.registerGlobalReceiver(CombatSnapshotPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingPresentationController.snapshot(payload);
            FishingCombatScreen.snapshot(payload);
        }));
        // The end packet closes out the presentation and combat screen, then tells the reveal
        // screen whether the reward was delivered for that session.
        ClientPlayNetworking.registerGlobalReceiver(CombatEndPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            FishingTrace.client("RESOLUTION_PACKET_RECEIVED id={}", payload.sessionId());
            FishingPresentationController.end(payload);
            FishingCombatScreen.finish(payload);
            CatchRevealScreen.resolutionArrived(payload.sessionId(), payload.rewardDelivered());
        }));
        // Runs at the end of every client tick, including while no world is loaded.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A null level means no world is present. While it stays null, the guards are cleared
            // again on every tick.
            if (client.level == null) {
                // The session id is read before the UI guards are cleared, so the trace and the
                // close call still receive it.
                UUID sessionId = FishingPresentationController.sessionId();
                FishingUiSessionGuard.clearAll();
                // Only the three fishing screens are closed here. Any other open screen, such as a
                // menu, is left as it is.
                if (client.screen instanceof RevealRouletteScreen
                        || client.screen instanceof FishingCombatScreen
                        || client.screen instanceof CatchRevealScreen) {
                    FishingTrace.ui("SESSION_INVALIDATED session={} reason=client_level_unavailable", sessionId);
                    ReelboundUiLifecycle.closeCurrent(client.screen, sessionId, "client_level_unavailable");
                }
            }
            // The controller ticks whether or not a world exists, after any teardown above.
            FishingPresentationController.tick();
        });

        Reelbound.LOGGER.info("Initialized {} client systems", Reelbound.MOD_ID);
    }
}
