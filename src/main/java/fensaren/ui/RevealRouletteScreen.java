/*
 * Client screen that animates a vertical roulette of rarity cards and lands on the rarity the
 * server sent. `open` checks the session with FishingUiSessionGuard and builds a card list that is
 * fixed by the payload's visual seed. It forces the landing slot to the server's rarity and shows
 * the screen through ReelboundUiLifecycle. Each frame turns elapsed wall-clock time into eased
 * progress against the payload duration, then scrolls and scales the cards around a fixed marker.
 * On the first completed frame it sends a RevealCompletePayload exactly once. `cancel` and
 * `removed` report closure to the lifecycle, and the screen neither pauses the game nor closes on
 * Escape.
 */
package fensaren.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import fensaren.Reelbound;
import fensaren.fishing.CatchRarity;
import fensaren.fishing.FishingTrace;
import fensaren.networking.RevealCompletePayload;
import fensaren.networking.RevealStartPayload;

public final class RevealRouletteScreen extends Screen {
	private final RevealStartPayload payload;
	private final CatchRarity selected;
	/**
	 * Immutable list; the entry at landedIndex always holds `selected`.
	 */
	private final List<CatchRarity> cards;
	/**
	 * The scroll starts here, at an index from 0 to 2.
	 */
	private final int firstFocusIndex;
	private final int landedIndex;
	/**
	 * Set in the constructor, so the animation clock starts when the screen is built rather than
	 * on its first render.
	 */
	private final long animationStartedNanos;
	/**
	 * Ensures the landing sound and the completion packet happen only once per screen.
	 */
	private boolean completionSent;

	private RevealRouletteScreen(
			RevealStartPayload payload,
			CatchRarity selected,
			List<CatchRarity> cards,
			int firstFocusIndex,
			int landedIndex) {
		super(Component.translatable("screen.reelbound-glf253ba.reveal_title"));
		this.payload = payload;
		this.selected = selected;
		this.cards = cards;
		this.firstFocusIndex = firstFocusIndex;
		this.landedIndex = landedIndex;
		this.animationStartedNanos = System.nanoTime();
	}

	/**
	 * Stale packets are rejected by the session guard first. A packet for the session already on
	 * screen then returns early, so the running animation does not restart.
	 */
	public static void open(RevealStartPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (!FishingUiSessionGuard.advance(payload.sessionId(), FishingUiSessionGuard.Phase.ROULETTE)) {
			Reelbound.LOGGER.debug("Ignoring stale Reelbound roulette packet for session {}", payload.sessionId());
			return;
		}
		if (minecraft.screen instanceof RevealRouletteScreen screen
				&& screen.payload.sessionId().equals(payload.sessionId())) {
			return;
		}
		ReelboundFishingUiSounds.roulette();
		// The same seed always yields the same layout. targetIndex falls between 17 and 22, and 9
		// extra cards follow so rows still fill the area below the marker. Example: nextInt(6) = 3
		// gives a target of 20 and 29 cards.
		Random random = new Random(payload.visualSeed());
		int firstFocus = random.nextInt(3);
		int targetIndex = 17 + random.nextInt(6);
		List<CatchRarity> visible = new ArrayList<>(targetIndex + 9);
		for (int index = 0; index < targetIndex + 9; index++) {
			visible.add(CatchRarity.values()[random.nextInt(CatchRarity.values().length)]);
		}
		// The random fill may pick any rarity; overwriting this slot guarantees that the card it
		// lands on matches the server's rarity.
		visible.set(targetIndex, payload.rarity());
		ReelboundUiLifecycle.show(new RevealRouletteScreen(
				payload, payload.rarity(), List.copyOf(visible), firstFocus, targetIndex),
				"ROULETTE", payload.sessionId(), "authoritative_roulette_packet");
		FishingTrace.client("ROULETTE_OPENED_CLIENT id={} rarity={}",
				payload.sessionId(), payload.rarity().path());
	}

	/**
	 * Clears the guard for the session even when no roulette is showing. The screen is closed only
	 * if it is the roulette for that same session.
	 */
	public static void cancel(UUID sessionId, String reason) {
		Minecraft minecraft = Minecraft.getInstance();
		FishingUiSessionGuard.clear(sessionId);
		if (minecraft.screen instanceof RevealRouletteScreen screen
				&& screen.payload.sessionId().equals(sessionId)) {
			ReelboundUiLifecycle.close(screen, "ROULETTE", sessionId, reason);
		}
	}

	@Override
	public void removed() {
		super.removed();
		ReelboundUiLifecycle.removed("ROULETTE", payload.sessionId());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		// Uses 50,000,000 ns (50 ms) per tick. durationTicks is raised to at least 1 to avoid
		// dividing by zero.
		float elapsedTicks = Math.max(0.0F, (System.nanoTime() - animationStartedNanos) / 50_000_000.0F);
		float rawProgress = Math.min(1.0F,
				elapsedTicks / Math.max(1, payload.durationTicks()));
		// Accelerate through the first half, then ease out onto the landed card.
		float progress;
		// Both halves meet at 0.72 when rawProgress is 0.5: (0.15 + 0.85) × 0.72 = 0.72. Example
		// in the second half: rawProgress 0.75 gives deceleration 0.5 and progress 0.72 + 0.28 ×
		// 0.875 = 0.965.
		if (rawProgress < 0.5F) {
			float acceleration = rawProgress * 2.0F;
			progress = 0.15F * acceleration + 0.85F * acceleration * acceleration;
			progress *= 0.72F;
		} else {
			float deceleration = (rawProgress - 0.5F) * 2.0F;
			progress = 0.72F + 0.28F * (1.0F - (float) Math.pow(1.0F - deceleration, 3));
		}
		// Pins the final frame to exactly 1 so focusPosition equals landedIndex.
		if (rawProgress >= 1.0F) progress = 1.0F;
		// A fractional card index that sits at the vertical center of the panel.
		float focusPosition = firstFocusIndex + (landedIndex - firstFocusIndex) * progress;
		// The panel is clamped to 220..304 wide and 184..308 tall; on small screens the minimum
		// wins.
		int panelWidth = Math.min(304, Math.max(220, this.width - 24));
		int panelHeight = Math.min(308, Math.max(184, this.height - 20));
		int left = (this.width - panelWidth) / 2;
		int top = (this.height - panelHeight) / 2;
		int right = left + panelWidth;
		int bottom = top + panelHeight;
		int center = top + panelHeight / 2;
		ReelboundUiStyle.panel(graphics, left - 2, top - 2, right + 2, bottom + 2);
		Font font = Minecraft.getInstance().font;
		drawCentered(graphics, font, ReelboundUiStyle.ellipsize(font,
				Component.translatable("screen.reelbound-glf253ba.reveal_title"), panelWidth - 24),
				this.width / 2, top + 18,
				0xFFF1F4F1);
		drawCentered(graphics, font, ReelboundUiStyle.ellipsize(font,
				Component.translatable("screen.reelbound-glf253ba.reveal_subtitle"), panelWidth - 24),
				this.width / 2, top + 34,
				ReelboundUiStyle.MUTED);
		int listTop = top + 51;
		int listBottom = bottom - 34;
		// Clips the cards to the band between the subtitle and the status line; it must be
		// disabled after the loop.
		graphics.enableScissor(left, listTop, right, listBottom);
		// Example: a panel height of 308 gives rowHeight 38, a gap of max(5, 6.84) = 6.84 and a
		// spacing of 44.84.
		int rowHeight = Math.max(16, Math.min(38, (panelHeight - 114) / 5));
		float rowGap = Math.max(5.0F, rowHeight * 0.18F);
		float spacing = rowHeight + rowGap;
		for (int index = 0; index < cards.size(); index++) {
			// A card's signed distance from the focus sets its offset from the center, its shrink
			// and its emphasis. Emphasis is 1 at the focus and fades to 0 one slot away.
			float distance = index - focusPosition;
			float absoluteDistance = Math.abs(distance);
			float scale = carouselScale(absoluteDistance);
			int height = Math.max(12, Math.round(rowHeight * scale));
			int cardWidth = Math.max(100, Math.round((panelWidth - 24) * scale));
			int x = (this.width - cardWidth) / 2;
			int y = Math.round(center + distance * spacing - height / 2.0F);
			float emphasis = Math.max(0.0F, 1.0F - absoluteDistance);
			drawCard(graphics, cards.get(index), x, y, cardWidth, height, emphasis, scale);
		}
		graphics.disableScissor();
		// The frame is sized from the unscaled rowHeight around the center row, so it stays fixed
		// while cards move through it.
		int markerY = center - rowHeight / 2 - 4;
		// While rolling, the accent follows the nearest card, clamped to a valid index; at the end
		// it uses the server's rarity.
		CatchRarity displayed = rawProgress >= 1.0F ? selected
				: cards.get(Math.max(0, Math.min(cards.size() - 1, Math.round(focusPosition))));
		int accent = rarityColor(displayed);
		if (rawProgress > 0.9F && rawProgress < 1.0F) {
			// Over the last 10% of the roll, the sine rises from 0 to 1 and back, so the aura
			// alpha peaks at 28.
			int pulse = Math.round((float) Math.sin((rawProgress - 0.9F) / 0.1F * Math.PI) * 28.0F);
			int aura = pulse << 24 | accent & 0x00FFFFFF;
			graphics.fill(left - 4, markerY - 3, right + 4, markerY - 1, aura);
			graphics.fill(left - 4, markerY + rowHeight + 8, right + 4, markerY + rowHeight + 10, aura);
		}
		graphics.fill(left - 1, markerY, right + 1, markerY + 2, accent);
		graphics.fill(left - 1, markerY + rowHeight + 6, right + 1, markerY + rowHeight + 8, accent);
		graphics.fill(left - 1, markerY, left + 1, markerY + rowHeight + 8, accent);
		graphics.fill(right - 1, markerY, right + 1, markerY + rowHeight + 8, accent);
		if (rawProgress >= 1.0F) {
			Component landed = Component.translatable("screen.reelbound-glf253ba.roulette_landed",
					Component.translatable("screen.reelbound-glf253ba.rarity." + selected.path()));
			drawCentered(graphics, font, ReelboundUiStyle.ellipsize(font, landed, panelWidth - 24),
					this.width / 2,
					bottom - 31, accent);
			// Later frames still draw the landed text but skip the sound and the packet.
			if (!completionSent) {
				completionSent = true;
				ReelboundFishingUiSounds.landing(selected);
				ClientPlayNetworking.send(new RevealCompletePayload(payload.sessionId()));
				FishingTrace.client("ROULETTE_FINISHED id={}", payload.sessionId());
			}
		} else {
			Component rolling = Component.translatable("screen.reelbound-glf253ba.roulette_rolling");
			drawCentered(graphics, font, rolling, this.width / 2, bottom - 31,
					ReelboundUiStyle.MUTED);
		}
	}

	/**
	 * Smoothstep between the scales 1.0, 0.85, 0.80 and 0.75 at distances 0, 1, 2 and 3; from 3
	 * onward the scale stays at 0.75. Example: a distance of 0.5 gives smooth 0.5 and a scale of
	 * 0.925.
	 */
	private static float carouselScale(float distance) {
		float clamped = Math.max(0.0F, distance);
		if (clamped >= 3.0F) return 0.75F;
		int lower = (int) Math.floor(clamped);
		float amount = clamped - lower;
		float smooth = amount * amount * (3.0F - 2.0F * amount);
		float start = lower == 0 ? 1.0F : lower == 1 ? 0.85F : 0.80F;
		float end = lower == 0 ? 0.85F : lower == 1 ? 0.80F : 0.75F;
		return start + (end - start) * smooth;
	}

	private void drawCard(
			GuiGraphicsExtractor graphics,
			CatchRarity rarity,
			int left,
			int top,
			int width,
			int height,
			float emphasis,
			float scale) {
		ReelboundUiStyle.card(graphics, left, top, left + width, top + height, false, false);
		int accent = rarityColor(rarity);
		// The focused card (scale 1, emphasis 1) gets alpha 255; a far card (scale 0.75, emphasis
		// 0) gets round(161.925) = 162.
		int alpha = Math.round(255.0F * (0.38F + scale * 0.34F + emphasis * 0.28F));
		int glow = Math.round(38.0F * emphasis);
		if (glow > 0) graphics.fill(left + 2, top + 2, left + width - 2,
				top + height - 2, glow << 24 | accent & 0x00FFFFFF);
		int stripe = 3 + Math.round(2.0F * emphasis);
		ReelboundUiStyle.rounded(graphics, left + 9, top + 5, left + 9 + stripe,
				top + height - 5, alpha << 24 | accent & 0x00FFFFFF);
		if (emphasis > 0.01F) {
			int lineAlpha = Math.round(185.0F * emphasis);
			int line = lineAlpha << 24 | accent & 0x00FFFFFF;
			graphics.fill(left + 7, top + 1, left + width - 7, top + 2, line);
			graphics.fill(left + 7, top + height - 2, left + width - 7,
					top + height - 1, line);
		}
		Font font = Minecraft.getInstance().font;
		Component label = Component.translatable("screen.reelbound-glf253ba.rarity." + rarity.path());
		// The label starts at 19 px to clear the stripe, and the width - 34 leaves margin on both
		// sides.
		graphics.text(font, ReelboundUiStyle.ellipsize(font, label, width - 34),
				left + 19, top + (height - 9) / 2, alpha << 24 | 0x00F1EFE8);
	}

	private static void drawCentered(
			GuiGraphicsExtractor graphics,
			Font font,
			Component text,
			int centerX,
			int y,
			int color) {
		// Integer halving can shift odd widths by one pixel.
		graphics.text(font, text, centerX - font.width(text) / 2, y, color);
	}

	private static int rarityColor(CatchRarity rarity) {
		// A switch expression with no default must cover every CatchRarity, so adding a constant
		// fails compilation until it gets a color here.
		return switch (rarity) {
			case SEAFOAM -> 0xFFB2C9AA;
			case CORAL -> 0xFFDA9A83;
			case PEARL -> 0xFFE1D1AA;
			case ABYSSAL -> 0xFFA796C8;
			case MYTHIC -> 0xFFC79AA6;
			case LEVIATHAN -> 0xFFD1A34F;
		};
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the roulette plays.
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		// Escape does not close the screen; it closes through `cancel` or the lifecycle.
		return false;
	}
}
