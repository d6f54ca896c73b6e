/*
 * Casts the owner's bound rod from the off-hand and ties the vanilla bobber it spawns to a session
 * in FishingSessionService. The client only traces and reports success. The server checks
 * ownership and refuses while a session or an earlier bobber exists. It then starts a session
 * before the vanilla cast, and uses that session id to attach the new hook, begin the cast
 * presentation and start the encounter, in that order. If attaching or presenting fails, the hook
 * is unlinked and discarded and the session is cancelled with a reason.
 */
package fensaren.items;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import fensaren.Reelbound;
import fensaren.fishing.FishingSessionService;
import fensaren.fishing.FishingTrace;
import fensaren.ui.GameplayActionBar;

public final class BoundRodItem extends FishingRodItem {
	public BoundRodItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public boolean canFitInsideContainerItems() {
		return false;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// A main-hand use returns PASS, so the interaction is not consumed here and other handling
		// can still run.
		if (hand != InteractionHand.OFF_HAND) {
			return InteractionResult.PASS;
		}

		if (level.isClientSide()) {
			// Tracing happens only when the held stack really is this item; the client returns
			// SUCCESS without checking ownership, which the server decides.
			if (player.getItemInHand(hand).getItem() == this) {
				FishingTrace.client("ROD_USE hand={}", hand);
				FishingTrace.ui("ROD_USE hand={} side=client", hand);
			}
			return InteractionResult.SUCCESS;
		}

		if (!(player instanceof ServerPlayer serverPlayer)
				|| !ReelboundRodLifecycle.isOwnedRod(player.getItemInHand(hand), serverPlayer)) {
			return InteractionResult.FAIL;
		}

		FishingTrace.server("ROD_USE player={} hand={}", player.getUUID(), hand);
		FishingTrace.ui("ROD_USE player={} hand={} side=server", player.getUUID(), hand);
		if (FishingSessionService.isActive(serverPlayer)) {
			GameplayActionBar.error(serverPlayer, ReelboundRodLifecycle.ACTIVE_CAST_SESSION_MESSAGE);
			return InteractionResult.FAIL;
		}
		// Vanilla rod use reels in an existing hook instead of casting, so a leftover bobber is
		// refused here rather than letting the cast below retrieve it.
		if (ReelboundRodLifecycle.currentFishingHook(player) != null) {
			GameplayActionBar.error(serverPlayer, ReelboundRodLifecycle.UNREELED_BOBBER_MESSAGE);
			return InteractionResult.FAIL;
		}

		FishingSessionService.StartResult result = FishingSessionService.start(serverPlayer);
		if (!result.started()) {
			Reelbound.LOGGER.debug(
					"Reelbound rod use rejected for player {}: {}",
					player.getUUID(),
					result.failure());
			Component message = switch (result.failure()) {
				case ALREADY_ACTIVE -> ReelboundRodLifecycle.ACTIVE_CAST_SESSION_MESSAGE;
				case INVALID_ROD_CONTEXT -> ReelboundRodLifecycle.INVALID_ROD_MESSAGE;
				case INELIGIBLE -> ReelboundRodLifecycle.INELIGIBLE_MESSAGE;
				case NO_VALID_WATER -> ReelboundRodLifecycle.NO_VALID_WATER_MESSAGE;
				case EXISTING_BOBBER -> ReelboundRodLifecycle.UNREELED_BOBBER_MESSAGE;
				case INTERNAL_TRANSITION -> ReelboundRodLifecycle.INVALID_SESSION_MESSAGE;
			};
			GameplayActionBar.error(serverPlayer, message);
			return InteractionResult.SUCCESS;
		}

		// The vanilla cast spawns the hook and stores it on the player, which is why the hook is
		// read only after this call.
		InteractionResult castResult = super.use(level, player, hand);
		FishingHook bobber = ReelboundRodLifecycle.currentFishingHook(player);
		if (bobber == null || !bobber.isAlive()
				|| !FishingSessionService.attachNativeBobber(
						serverPlayer,
						result.session().sessionId(),
						bobber)) {
			if (bobber != null) {
				// Unlinks the player only if it still points at this bobber, then removes the
				// entity so no hook is left outside a session.
				ReelboundRodLifecycle.clearFishingHook(player, bobber);
				if (bobber.isAlive()) {
					bobber.discard();
				}
			}
			FishingSessionService.cancel(
					serverPlayer,
					result.session().sessionId(),
					"native bobber cast failed");
			GameplayActionBar.error(serverPlayer, ReelboundRodLifecycle.INVALID_SESSION_MESSAGE);
			return InteractionResult.FAIL;
		}

		serverPlayer.swing(hand, true);
		if (!FishingSessionService.beginCastPresentation(
				serverPlayer,
				result.session().sessionId(),
				bobber)) {
			ReelboundRodLifecycle.clearFishingHook(player, bobber);
			if (bobber.isAlive()) {
				bobber.discard();
			}
			FishingSessionService.cancel(
					serverPlayer,
					result.session().sessionId(),
					"cast presentation could not start");
			GameplayActionBar.error(serverPlayer, ReelboundRodLifecycle.INVALID_SESSION_MESSAGE);
			return InteractionResult.FAIL;
		}
		if (!FishingSessionService.startEncounterAfterCast(
				serverPlayer,
				result.session().sessionId(),
				bobber)) {
			return InteractionResult.FAIL;
		}

		return castResult;
	}
}
