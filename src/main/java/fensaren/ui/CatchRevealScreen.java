/*
 * Shows the final catch reveal for a fishing session when the server's start packet arrives,
 * animating the caught item and fading in its category, rarity, biome, odds and sell value. open
 * checks the session guard, matches the payload to a CatchRegistry definition and only then shows
 * the screen. resolutionArrived records the server's delivery result on the open screen. tick
 * sends a completion packet once the reveal duration has passed and a frame has been drawn, and it
 * closes the screen once the resolution has also arrived. cancel clears the guard and closes a
 * matching screen, and four boolean flags carry this progress between the static entry points,
 * tick and rendering.
 */
package fensaren.ui;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import fensaren.Reelbound;
import fensaren.fishing.CatchCategory;
import fensaren.fishing.CatchDefinition;
import fensaren.fishing.CatchRarity;
import fensaren.fishing.CatchRegistry;
import fensaren.fishing.FishingTrace;
import fensaren.networking.CatchRevealCompletePayload;
import fensaren.networking.CatchRevealStartPayload;

public final class CatchRevealScreen extends Screen {
	/**
	 * Set by open to the screen being shown; resolutionArrived and cancel find their screen
	 * through minecraft.screen instead.
	 */
	private static CatchRevealScreen current;
	private final CatchRevealStartPayload payload;
	private final CatchDefinition definition;
	/**
	 * Set from the server's resolution; it switches the status line and the close reason.
	 */
	private boolean deliveryConfirmed;
	/**
	 * tick refuses to complete or close until at least one frame has been extracted, so the reveal
	 * is seen at least once.
	 */
	private boolean renderedOnce;
	private boolean completionSent;
	private boolean resolutionReceived;
	/**
	 * Wall-clock start for the render animation, separate from the game-tick timing that tick uses
	 * to decide completion.
	 */
	private final long animationStartedNanos = System.nanoTime();

	private CatchRevealScreen(CatchRevealStartPayload payload, CatchDefinition definition) {
		super(Component.translatable("screen.reelbound-glf253ba.catch_reveal_title"));
		this.payload = payload;
		this.definition = definition;
		this.deliveryConfirmed = false;
	}

	public static void open(CatchRevealStartPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// A packet the guard will not advance to FINAL_REVEAL is dropped with only a debug log.
		if (!FishingUiSessionGuard.advance(
			payload.sessionId(),
			FishingUiSessionGuard.Phase.FINAL_REVEAL
		)) {
			Reelbound.LOGGER.debug("Ignoring stale Reelbound catch reveal for session {}", payload.sessionId());
			return;
		}
		// A repeated packet for the session already on screen is ignored, so the animation does
		// not restart.
		if (minecraft.screen instanceof CatchRevealScreen screen && screen.payload.sessionId().equals(payload.sessionId())) {
			return;
		}
		// Both id and rarity must match, and the first match wins.
		CatchDefinition definition = CatchRegistry.all().stream()
			.filter(candidate -> candidate.id().equals(payload.catchId()) && candidate.rarity() == payload.rarity())
			.findFirst()
			.orElse(null);
		// Also refuses definitions whose item lies outside the mod's own namespace.
		if (definition == null
			|| !definition.itemReference().getNamespace().equals(
				"reelbound-glf253ba"
			)) {
			Reelbound.LOGGER.error("Refusing invalid post-success catch reveal {}", payload.catchId());
			return;
		}
		current = new CatchRevealScreen(payload, definition);
		ReelboundFishingUiSounds.catchReveal(payload.rarity());
		ReelboundUiLifecycle.show(
			current,
			"FINAL_REVEAL",
			payload.sessionId(),
			"authoritative_success_reveal_packet"
		);
		FishingTrace.client(
			"FINAL_REVEAL id={} catch={}",
			payload.sessionId(),
			payload.catchId()
		);
	}

	/**
	 * Has an effect only while a reveal for this same session is displayed; otherwise the result
	 * is dropped.
	 */
	public static void resolutionArrived(UUID sessionId, boolean delivered) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.screen instanceof CatchRevealScreen screen && screen.payload.sessionId().equals(sessionId)) {
			screen.deliveryConfirmed = delivered;
			screen.resolutionReceived = true;
		}
	}

	public static void cancel(UUID sessionId, String reason) {
		Minecraft minecraft = Minecraft.getInstance();
		// The guard is cleared even when no matching screen is open.
		FishingUiSessionGuard.clear(sessionId);
		if (minecraft.screen instanceof CatchRevealScreen screen
			&& screen.payload.sessionId().equals(sessionId)) {
			ReelboundUiLifecycle.close(screen, "FINAL_REVEAL", sessionId, reason);
		}
	}

	@Override
	public void removed() {
		super.removed();
		ReelboundUiLifecycle.removed("FINAL_REVEAL", payload.sessionId());
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	public void tick() {
		// Age is game time since the payload's start tick, clamped at zero. With no level it
		// counts as the full duration so the screen can still finish. Example: start 1000, now
		// 1040, duration 40 gives age 40, which completes.
		long ageTicks = Minecraft.getInstance().level == null
			? payload.durationTicks()
			: Math.max(0L, Minecraft.getInstance().level.getGameTime() - payload.startGameTick());
		if (ageTicks >= payload.durationTicks()
			&& renderedOnce
			&& !completionSent) {
			// Set before sending so the completion packet goes out only once.
			completionSent = true;
			ClientPlayNetworking.send(new CatchRevealCompletePayload(payload.sessionId()));
			FishingTrace.client("FINAL_REVEAL_FINISHED id={}", payload.sessionId());
		}
		// Closing also needs the resolution, so after completion is sent the screen stays open
		// until resolutionArrived fires.
		if (ageTicks >= payload.durationTicks()
			&& renderedOnce
			&& resolutionReceived) {
			FishingTrace.client("CLEANUP id={}", payload.sessionId());
			FishingUiSessionGuard.clear(payload.sessionId());
			ReelboundUiLifecycle.close(
				this,
				"FINAL_REVEAL",
				payload.sessionId(),
				deliveryConfirmed
					? "reward_resolution_confirmed"
					: "resolution_complete"
			);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		renderedOnce = true;
		// Width is clamped to 210..330. A 300-wide screen gives 276, and a 200-wide screen still
		// gets 210.
		int panelWidth = Math.min(330, Math.max(210, this.width - 24));
		int panelHeight = Math.min(250, Math.max(205, this.height - 16));
		int left = (this.width - panelWidth) / 2;
		int top = (this.height - panelHeight) / 2;
		// Compact once the screen is under 252 pixels tall. It hides the odds card and moves the
		// other rows up.
		boolean compact = panelHeight < 236;
		ReelboundUiStyle.panel(graphics, left, top, left + panelWidth, top + panelHeight);
		Component kicker = Component.translatable("screen.reelbound-glf253ba.catch_reveal_kicker");
		graphics.text(this.font, kicker, left + 18, top + 14, ReelboundUiStyle.ACCENT);
		Component title = Component.translatable(definition.translationKey());
		Component clippedTitle = ReelboundUiStyle.ellipsize(this.font, title, panelWidth - 32);
		graphics.text(
			this.font,
			clippedTitle,
			(this.width - this.font.width(clippedTitle)) / 2,
			top + 33,
			ReelboundUiStyle.TEXT
		);
		Item item = BuiltInRegistries.ITEM.getValue(definition.itemReference());
		// An unknown or air item falls back to a fishing rod icon so something is always drawn.
		if (item == null || item == Items.AIR) {
			item = Items.FISHING_ROD;
		}
		ItemStack stack = new ItemStack(item);
		// Keyframed reveal: the icon zooms in with an overshoot, then settles.
		long elapsed = Math.max(0L, System.nanoTime() - animationStartedNanos);
		float animation = Math.max(0f, Math.min(1f, elapsed / (float) ReelboundUiMotion.REVEAL_NANOS));
		float eased = backOut(animation);
		// Scale runs from 0.58 to 1, briefly overshooting past 1 through backOut.
		float scale = 0.58f + 0.42f * eased;
		// Starts tilted by -0.22 radians and unwinds by about 74% progress. A small sine wobble
		// peaks mid-animation.
		float rotation = -0.22f * (1f - Math.min(1f, animation * 1.35f))
			+ (float) Math.sin(animation * Math.PI) * 0.018f;
		int iconX = this.width / 2 - 8;
		int iconY = top + (compact ? 37 : 52);
		graphics.pose().pushMatrix();
		// The 16×16 item is moved to its centre before rotating and scaling, so the transform
		// pivots on the icon centre rather than its corner.
		graphics.pose().translate(iconX + 8f, iconY + 8f);
		graphics.pose().rotate(rotation);
		graphics.pose().scale(scale, scale);
		graphics.pose().translate(-iconX - 8f, -iconY - 8f);
		graphics.item(stack, iconX, iconY);
		graphics.pose().popMatrix();
		Component rarity = Component.translatable(
			"screen.reelbound-glf253ba.rarity." + payload.rarity().path()
		);
		// Staggered fades: category begins at 70 ms over 170 ms, then rarity, value, biome and
		// odds follow at later delays.
		int categoryAlpha = fadeAfter(elapsed, 70_000_000L, 170_000_000L);
		int rarityAlpha = fadeAfter(elapsed, 155_000_000L, 180_000_000L);
		int valueAlpha = fadeAfter(elapsed, 250_000_000L, 190_000_000L);
		int biomeAlpha = fadeAfter(elapsed, 345_000_000L, 170_000_000L);
		int oddsAlpha = fadeAfter(elapsed, 420_000_000L, 170_000_000L);
		int categoryY = top + (compact ? 66 : 82);
		int rarityY = top + (compact ? 80 : 97);
		int detailsTop = top + (compact ? 99 : 121);
		graphics.text(this.font, categoryComponent(),
			(this.width - this.font.width(categoryComponent())) / 2, categoryY, withAlpha(ReelboundUiStyle.MUTED, categoryAlpha));
		graphics.text(this.font, rarity, (this.width - this.font.width(rarity)) / 2, rarityY,
			withAlpha(rarityColor(payload.rarity()), rarityAlpha));
		int rowLeft = left + 16;
		int rowRight = left + panelWidth - 16;
		ReelboundUiStyle.card(graphics, rowLeft, detailsTop, rowRight, detailsTop + 27, false, false);
		Component biomeLabel = Component.translatable("screen.reelbound-glf253ba.catch_reveal_biome");
		Component biomeValue = Component.literal(prettyId(payload.biomeId().getPath()));
		graphics.text(this.font, biomeLabel, rowLeft + 10, detailsTop + 5, withAlpha(ReelboundUiStyle.MUTED, biomeAlpha));
		Component clippedBiome = ReelboundUiStyle.ellipsize(
			this.font,
			biomeValue,
			rowRight - rowLeft - 96
		);
		graphics.text(this.font, clippedBiome,
			rowRight - 10 - this.font.width(clippedBiome), detailsTop + 5,
			withAlpha(ReelboundUiStyle.TEXT, biomeAlpha));
		int oddsTop = detailsTop + 32;
		// In compact mode the value card takes the odds card's slot.
		int valueTop = compact ? detailsTop + 32 : detailsTop + 64;
		if (!compact) {
			ReelboundUiStyle.card(graphics, rowLeft, oddsTop, rowRight, oddsTop + 27, false, false);
		}
		Component oddsLabel = Component.translatable("screen.reelbound-glf253ba.catch_reveal_tier_chance");
		// Basis points become a percentage; 1234 shows as "12.34%".
		String odds = String.format(
			Locale.ROOT,
			"%.2f%%",
			payload.tierChanceBasisPoints() / 100.0
		);
		Component oddsValue = Component.literal(odds);
		if (!compact) {
			graphics.text(this.font, oddsLabel, rowLeft + 10, oddsTop + 5, withAlpha(ReelboundUiStyle.MUTED, oddsAlpha));
		}
		if (!compact) {
			graphics.text(this.font, oddsValue,
				rowRight - 10 - this.font.width(oddsValue), oddsTop + 5,
				withAlpha(ReelboundUiStyle.TEXT, oddsAlpha));
		}
		ReelboundUiStyle.card(graphics, rowLeft, valueTop, rowRight, valueTop + 27, false, false);
		graphics.text(this.font, Component.literal("Value"), rowLeft + 10, valueTop + 5, withAlpha(ReelboundUiStyle.MUTED, valueAlpha));
		Component value = Component.literal(payload.sellValue() + " Pearls");
		graphics.text(this.font, ReelboundUiStyle.ellipsize(this.font, value, rowRight - rowLeft - 96),
			rowRight - 10 - this.font.width(ReelboundUiStyle.ellipsize(this.font, value, rowRight - rowLeft - 96)), valueTop + 5,
			withAlpha(ReelboundUiStyle.TEXT, valueAlpha));
		// Brief rarity-colored pulse line above the value card.
		if (elapsed >= 360_000_000L && elapsed < 1_050_000_000L) {
			// A half sine from 360 ms to 1050 ms, reaching its peak alpha of 34 near 705 ms.
			float pulse = (float) Math.sin(((elapsed - 360_000_000L) / 690_000_000.0) * Math.PI);
			int pulseAlpha = Math.round(34f * pulse);
			// The pulse alpha replaces the rarity colour's own alpha byte.
			int accent = (pulseAlpha << 24) | (rarityColor(payload.rarity()) & 0x00FFFFFF);
			graphics.fill(rowLeft + 4, valueTop - 1, rowRight - 4, valueTop + 1, accent);
		}
		String statusKey = deliveryConfirmed
			? "screen.reelbound-glf253ba.catch_reveal_delivered"
			: "screen.reelbound-glf253ba.catch_reveal_success";
		Component status = Component.translatable(statusKey);
		graphics.text(this.font, ReelboundUiStyle.ellipsize(this.font, status, panelWidth - 30),
			(this.width - Math.min(this.font.width(status), panelWidth - 30)) / 2,
			top + panelHeight - 31, ReelboundUiStyle.MUTED);
	}

	private Component categoryComponent() {
		String key = definition.category() == CatchCategory.TREASURE
			? "screen.reelbound-glf253ba.catch_reveal_treasure"
			: "screen.reelbound-glf253ba.catch_reveal_fish";
		return Component.translatable(key);
	}

	/**
	 * Turns "warm_ocean" into "Warm Ocean". Empty segments are skipped, so "a__b" becomes "A B".
	 */
	private static String prettyId(String path) {
		String[] words = path.split("_");
		StringBuilder result = new StringBuilder();
		for (String word : words) {
			if (word.isEmpty()) {
				continue;
			}
			if (!result.isEmpty()) {
				result.append(' ');
			}
			result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return result.toString();
	}

	/**
	 * The switch has no default, so every CatchRarity constant needs a colour here.
	 */
	private static int rarityColor(CatchRarity rarity) {
		return switch (rarity) {
			case SEAFOAM -> 0xFFB2C9AA;
			case CORAL -> 0xFFDA9A83;
			case PEARL -> 0xFFE1D1AA;
			case ABYSSAL -> 0xFFA796C8;
			case MYTHIC -> 0xFFC79AA6;
			case LEVIATHAN -> 0xFFD1A34F;
		};
	}

	/**
	 * Back-out easing: 0 maps to 0 and 1 maps to 1, overshooting in between. At t=0.7, x=-0.3
	 * gives about 1.08, which makes the scale about 1.03.
	 */
	private static float backOut(float t) {
		float x = t - 1f;
		return 1f + 2.70158f * x * x * x + 1.70158f * x * x;
	}

	private static int fadeAfter(long elapsed, long delay, long duration) {
		// Progress stays at 0 before the delay and at 1 after delay plus duration. Example:
		// elapsed 155 ms with delay 70 ms and duration 170 ms gives t=0.5 before easing.
		float t = Math.max(0f, Math.min(1f, (float) (elapsed - delay) / duration));
		float eased = ReelboundUiMotion.smooth(t);
		return Math.round(eased * 255f);
	}

	private static int withAlpha(int color, int alpha) {
		// Keeps the RGB bits and replaces the top byte with the alpha clamped to 0..255.
		return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
	}
}
