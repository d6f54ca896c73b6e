/*
 * Static drawing helpers for a dark, rounded GUI look. They provide ARGB color constants, a
 * keyword check that maps feedback text to a status color, and drawing primitives. Panel, card,
 * button, progress and the pearls panel are all built on `rounded`. Panel, card and button look up
 * the current screen and ask ReelboundUiMotion for animation factors (open progress, hover, press
 * scale). Nothing is stored here, yet the output still animates. Colors are packed as 0xAARRGGBB,
 * and `lerp` and `withAlpha` work on each byte of that layout.
 */
package fensaren.ui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ReelboundUiStyle {
	public static final int TEXT = 0xFFF1EFE8;
	public static final int MUTED = 0xFFAAA89F;
	public static final int ACCENT = 0xFFC5AD7C;
	public static final int SUCCESS = 0xFF83C98D;
	public static final int ERROR = 0xFFE47770;
	public static final int PANEL = 0xC9111210;
	public static final int CARD = 0xE61C1D1A;
	public static final int CARD_HOVER = 0xEC2C2D29;
	public static final int BORDER = 0xFF4A4941;

	/**
	 * Joins key and message (nulls become empty) and lowercases them with Locale.ROOT before
	 * substring matching. The success words are checked first, so a text such as "sold_failed"
	 * counts as SUCCESS. Any text that matches neither list gets MUTED.
	 */
	public static int feedbackColor(String key, String message) {
		String text = ((key == null ? "" : key) + " " + (message == null ? "" : message)).toLowerCase(Locale.ROOT);
		if (containsAny(text,
				"complete", "success", "purchased", "upgraded", "transferred", "withdrawn", "moved", "expanded",
				"sorted", "sold", "bought", "equipped", "stored", "review_ready", "purchase_complete")) {
			return SUCCESS;
		}
		if (containsAny(text,
				"cannot", "failed", "failure", "insufficient", "stale", "invalid", "ineligible", "changed",
				"locked", "unable", "nothing was", "no space", "no_room", "unavailable", "blocked",
				"limit reached", "full", "_max")) {
			return ERROR;
		}
		return MUTED;
	}

	/**
	 * Draws a card anchored at `right` and returns its left edge so callers can place the next
	 * element beside it. Both arguments of the min are at least 78, so the width never drops below
	 * 78. Example: a text 30 px wide gives a preferred width of max(78, 64) = 78.
	 */
	public static int drawPearlsPanel(
			GuiGraphicsExtractor graphics,
			Font font,
			int right,
			int top,
			int maxWidth,
			long pearls) {
		Component value = Component.literal(Long.toString(pearls));
		int preferredWidth = Math.max(78, font.width(value) + 34);
		int width = Math.min(Math.max(78, maxWidth), preferredWidth);
		int left = right - width;
		int bottom = top + 24;
		// Passing selected = true fixes the hover factor at 1, so this card never animates on
		// hover.
		card(graphics, left, top, right, bottom, false, true);
		Identifier icon = Identifier.fromNamespaceAndPath(
				"reelbound-glf253ba",
				"textures/item/pearls.png");
		// Draws the whole 128×128 texture scaled down into a 14×14 square, inset 5 px from the
		// card corner.
		graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				icon,
				left + 5,
				top + 5,
				0.0F,
				0.0F,
				14,
				14,
				128,
				128,
				128,
				128,
				0xFFFFFFFF);
		// Width - 28 keeps the number clear of the icon; the text is then right-aligned 7 px from
		// the edge.
		Component fitted = ellipsize(font, value, width - 28);
		graphics.text(font, fitted, right - 7 - font.width(fitted), top + 8, TEXT);
		return left;
	}

	private ReelboundUiStyle() {
	}

	private static boolean containsAny(String text, String... needles) {
		for (String needle : needles) {
			if (text.contains(needle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The shadow and border are static, while the body slides and fades in with the screen's open
	 * progress. At progress 0 the body sits 5 px lower at alpha round(255 × 0.78) = 199. At
	 * progress 1 it has no offset and full alpha.
	 */
	public static void panel(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
		float progress = ReelboundUiMotion.screenProgress(Minecraft.getInstance().screen);
		int animatedTop = top + Math.round((1.0F - progress) * 5.0F);
		int contentAlpha = Math.round(255.0F * (0.78F + progress * 0.22F));
		rounded(graphics, left - 5, top - 3, right + 5, bottom + 5, 0x72000000);
		rounded(graphics, left - 1, top - 1, right + 1, bottom + 1, 0xFF55544C);
		rounded(graphics, left, animatedTop, right, bottom + Math.round((1.0F - progress) * 5.0F), withAlpha(PANEL, contentAlpha));
		graphics.fill(left + 10, animatedTop, right - 10, animatedTop + 1, withAlpha(0xC4C5AD7C, contentAlpha));
		graphics.fill(left + 10, bottom - 1, right - 10, bottom, 0x3044F4C3);
	}

	/**
	 * Layers are drawn in this order: offset shadow, border, inner fill, top highlight, then a
	 * faint left edge line. Selected forces hover to 1, so a selected card stays lifted and uses
	 * its own fixed colors. Example: hover 0.4 gives round(0.5) = 1 px of lift.
	 */
	public static void card(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, boolean hovered, boolean selected) {
		Screen screen = Minecraft.getInstance().screen;
		float hover = selected ? 1.0F : ReelboundUiMotion.hover(screen, left, top, right, bottom, hovered);
		int lift = Math.round(hover * 1.25F);
		int fill = lerp(CARD, CARD_HOVER, hover);
		rounded(graphics, left + 1, top + 2 - lift, right + 1, bottom + 2 - lift, 0x42000000);
		rounded(graphics, left, top - lift, right, bottom - lift, selected ? 0xFF6A5D43 : lerp(0xFF45443D, 0xFF69685F, hover));
		rounded(graphics, left + 1, top + 1 - lift, right - 1, bottom - 1 - lift, selected ? 0xFF36342C : fill);
		graphics.fill(left + 4, top + 1 - lift, right - 4, top + 2 - lift, selected ? 0xD3C5AD7C : lerp(0x665B5A52, 0x9E89877B, hover));
		graphics.fill(left + 1, top + 4 - lift, left + 2, bottom - 4 - lift, 0x284F4D45);
	}

	public static void divider(GuiGraphicsExtractor graphics, int left, int top, int right) {
		// Skips ranges with zero or negative width.
		if (right > left) {
			graphics.fill(left, top + 1, right, top + 2, 0x554F4C43);
		}
	}

	public static void verticalDivider(GuiGraphicsExtractor graphics, int x, int top, int bottom) {
		// Needs more than 8 px of height because the second, shaded line is inset 4 px at each
		// end.
		if (bottom - top > 8) {
			graphics.fill(x, top, x + 1, bottom, 0x554E4C43);
			graphics.fill(x + 1, top + 4, x + 2, bottom - 4, 0x2234322C);
		}
	}

	/**
	 * Scales the whole button around its center by the press factor. Disabled buttons stay at
	 * scale 1. The push and pop must stay paired, or the matrix stack is left unbalanced for later
	 * drawing.
	 */
	public static void button(
			GuiGraphicsExtractor graphics,
			int left,
			int top,
			int right,
			int bottom,
			Component label,
			boolean hovered,
			boolean enabled) {
		Screen screen = Minecraft.getInstance().screen;
		float press = enabled ? ReelboundUiMotion.pressScale(screen, left, top, right, bottom) : 1.0F;
		float centerX = (left + right) / 2.0F;
		float centerY = (top + bottom) / 2.0F;
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX, centerY);
		graphics.pose().scale(press, press);
		graphics.pose().translate(-centerX, -centerY);
		int fill = !enabled ? 0x88302F2A : hovered ? 0xEC2C2D29 : 0xFF252222;
		card(graphics, left, top, right, bottom, hovered && enabled, false);
		// Paints over the card's inner fill with a flat color, so the button's state color wins
		// over the card's hover blend.
		rounded(graphics, left + 1, top + 1, right - 1, bottom - 1, fill);
		int color = enabled ? TEXT : 0xFF77766F;
		Component ellipsized = ellipsize(Minecraft.getInstance().font, label, Math.max(1, right - left - 12));
		int x = (left + right - Minecraft.getInstance().font.width(ellipsized)) / 2;
		// Vertical centering assumes a 9 px text line height.
		graphics.text(Minecraft.getInstance().font, ellipsized, x, top + (bottom - top - 9) / 2, color);
		graphics.pose().popMatrix();
	}

	/**
	 * The value is clamped to 0..1 before sizing the bar. Example: a width of 100 and a value of
	 * 0.456 fill 46 px. The fill is skipped when it would have no width.
	 */
	public static void progress(
			GuiGraphicsExtractor graphics,
			int left,
			int top,
			int right,
			int bottom,
			float value,
			int color) {
		rounded(graphics, left, top, right, bottom, 0xFF252222);
		int filled = left + Math.round((right - left) * Math.max(0.0F, Math.min(1.0F, value)));
		if (filled > left) {
			rounded(graphics, left, top, filled, bottom, color);
		}
	}

	/**
	 * Two overlapping rectangles, one inset 2 px horizontally and one inset 2 px vertically, leave
	 * 2×2 notches at the corners.
	 */
	public static void rounded(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int color) {
		graphics.fill(left + 2, top, right - 2, bottom, color);
		graphics.fill(left, top + 2, right, bottom - 2, color);
	}

	/**
	 * The test is inclusive on all four edges.
	 */
	public static boolean inside(double mouseX, double mouseY, int left, int top, int right, int bottom) {
		return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
	}

	/**
	 * Returns the original component, with its styling, when it already fits. Otherwise it drops
	 * one character at a time until text plus "…" fits and returns plain literal text. If even the
	 * suffix alone does not fit, only "…" is returned.
	 */
	public static Component ellipsize(Font font, Component component, int maxWidth) {
		String text = component.getString();
		if (font.width(text) <= maxWidth) {
			return component;
		}
		String suffix = "…";
		while (!text.isEmpty() && font.width(text + suffix) > maxWidth) {
			text = text.substring(0, text.length() - 1);
		}
		return Component.literal(text + suffix);
	}

	/**
	 * Example: a screen width of 300, a preferred width of 320 and a margin of 20 give 260. The
	 * result is never below 1.
	 */
	public static int compactPanelWidth(int screenWidth, int preferredWidth, int margin) {
		return Math.max(1, Math.min(preferredWidth, screenWidth - margin * 2));
	}

	/**
	 * Interpolates alpha, red, green and blue separately, after clamping progress through
	 * ReelboundUiMotion. Example: blending 0xFF000000 and 0xFF646464 at 0.5 gives 0xFF323232.
	 */
	private static int lerp(int first, int second, float progress) {
		float amount = ReelboundUiMotion.clamp(progress);
		int alpha = Math.round((first >>> 24 & 255) + ((second >>> 24 & 255) - (first >>> 24 & 255)) * amount);
		int red = Math.round((first >>> 16 & 255) + ((second >>> 16 & 255) - (first >>> 16 & 255)) * amount);
		int green = Math.round((first >>> 8 & 255) + ((second >>> 8 & 255) - (first >>> 8 & 255)) * amount);
		int blue = Math.round((first & 255) + ((second & 255) - (first & 255)) * amount);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Replaces the top byte with the alpha clamped to 0..255. Example: an alpha of 199 gives the
	 * top byte 0xC7.
	 */
	private static int withAlpha(int color, int alpha) {
		return color & 0x00FFFFFF | Math.min(255, Math.max(0, alpha)) << 24;
	}
}
