/*
 * Client screen that shows a fishing-rod dashboard whose state comes from the server: rod level
 * and XP, pearl balance, three upgrades and rarity odds, with pages for rod details and for buying
 * upgrades. The server pushes state through open and close, apply copies each payload into fields,
 * and every render pass reads those fields to draw the active page in a wide or compact layout
 * chosen from the panel size. Clicks and keys send numbered DashboardRequestPayload actions tagged
 * with the session id and set waiting, which blocks further input until the next payload arrives.
 * mouseClicked recomputes the same geometry as the draw methods, so any layout number must change
 * in both places together.
 */
package fensaren.ui;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

import fensaren.networking.DashboardOpenPayload;
import fensaren.networking.DashboardRequestPayload;
import fensaren.networking.ReelboundUiOpenPayload;

/**
 * A single screen instance serves every page: switching pages only changes the page field, and
 * server updates for the same session are applied in place rather than replacing the screen.
 */
public final class DashboardScreen extends Screen {
    /**
     * Screen most recently created by open; removed clears it only while it still points at this
     * instance, so a closing older screen cannot wipe a newer one.
     */
    private static DashboardScreen current;
    /**
     * Session id from the server; open reuses this screen only when an incoming payload carries an
     * equal id, and every outgoing request echoes it.
     */
    private UUID sessionId;
    /**
     * Active page; DASHBOARD gets a panel at most 250 pixels tall and every other page one at most
     * 390, and UNAVAILABLE falls through to drawUnavailable.
     */
    private enum Page { DASHBOARD, ROD_INFO, UPGRADES, UNAVAILABLE }
    private ItemStack rod = ItemStack.EMPTY;
    private boolean rodEquipped;
    private int rodLevel;
    private int rodXp;
    private int rodThreshold;
    private boolean maxRodLevel;
    /**
     * Target fill from the server; the bar draws animatedRodProgress instead, which chases this
     * value a little on every render call.
     */
    private float rodProgress;
    private float animatedRodProgress;
    private long pearls;
    private List<DashboardOpenPayload.UpgradeEntry> upgrades = List.of();
    private List<DashboardOpenPayload.RarityEntry> rarityProbabilities = List.of();
    /**
     * Passed with feedbackText to pick the feedback colour; each payload and each call to close
     * overwrite it.
     */
    private String feedbackKey = "screen.reelbound-glf253ba.dashboard_ready";
    private String feedbackText = "";
    private Page page = Page.DASHBOARD;
    /**
     * True from send until the next apply; while set, clicks and Enter are swallowed and buttons
     * are drawn disabled.
     */
    private boolean waiting;
    /**
     * When true, removed sends no CLOSE request, because the server already ended the session or a
     * CLOSE was already sent.
     */
    private boolean closedByServer;
    /**
     * Pre-incremented before each send, so the first request of a screen carries 1 and every later
     * one a larger number.
     */
    private long requestCounter;
    /**
     * Highlighted upgrade index; Tab cycles it through 0 to 5 on the dashboard, so it can exceed
     * the upgrade count and every reader bounds-checks it against upgrades.size().
     */
    private int focus;
    private int animationTick;
    /**
     * Smoothed cursor used to turn the player preview; previewMouseInitialized makes the first
     * frame snap to the real cursor instead of easing in from 0,0.
     */
    private float previewMouseX;
    private float previewMouseY;
    private boolean previewMouseInitialized;

    /**
     * Applies the payload at once so the first frame already has rod, pearl and upgrade data.
     */
    private DashboardScreen(DashboardOpenPayload payload) { super(Component.translatable("screen.reelbound-glf253ba.dashboard_title")); apply(payload); }
    /**
     * Entry point for a server open payload: updates the visible dashboard when the session
     * matches, otherwise builds a new screen and makes it current.
     */
    public static void open(DashboardOpenPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // Reusing the screen keeps the current page, focus and animation state, and apply sees the
        // old waiting flag so it can tell whether this payload answers a request.
        if (client.screen instanceof DashboardScreen screen && screen.sessionId.equals(payload.sessionId())) { screen.apply(payload); return; }
        current = new DashboardScreen(payload);
        client.setScreen(current);
    }
    /**
     * Server-initiated close: marks closedByServer before setScreen(null) so removed does not send
     * a CLOSE back; does nothing if another screen is showing.
     */
    public static void close(String messageKey) { if (Minecraft.getInstance().screen instanceof DashboardScreen screen) { screen.feedbackKey = messageKey; screen.closedByServer = true; Minecraft.getInstance().setScreen(null); } }
    /**
     * Copies every payload field into the screen and clears waiting; when a request was
     * outstanding on the upgrades page it compares the focused upgrade's level before and after to
     * choose a success or an error sound.
     */
    private void apply(DashboardOpenPayload payload) {
        // Must be read before waiting is cleared below; a true value means this payload is the
        // reply to our last request.
        boolean acknowledgedRequest = waiting;
        // -1 when focus points past the list, so any real level in the new payload counts as an
        // increase.
        int previousFocusedUpgradeLevel = focus >= 0 && focus < upgrades.size() ? upgrades.get(focus).currentLevel() : -1;
        sessionId = payload.sessionId();
        rod = payload.rod();
        rodEquipped = payload.rodEquipped();
        rodLevel = payload.rodLevel();
        rodXp = payload.rodXp();
        rodThreshold = payload.rodThreshold();
        maxRodLevel = payload.maxRodLevel();
        rodProgress = payload.rodProgress();
        pearls = payload.pearlBalance();
        upgrades = payload.upgrades();
        rarityProbabilities = payload.rarityProbabilities();
        feedbackKey = payload.feedbackKey();
        feedbackText = payload.feedbackText();
        // Re-enables input; nothing else clears waiting apart from a new screen.
        waiting = false;
        // Example: focus 1 was at level 2; a reply with level 3 plays upgradeSuccess, a reply
        // still at 2 plays invalidAction. If focus is now out of range the old level is reused,
        // which compares equal and also gives invalidAction.
        if (acknowledgedRequest && this.page == Page.UPGRADES) {
            int updatedFocusedLevel = focus >= 0 && focus < upgrades.size() ? upgrades.get(focus).currentLevel() : previousFocusedUpgradeLevel;
            if (updatedFocusedLevel > previousFocusedUpgradeLevel) ReelboundFishingUiSounds.upgradeSuccess();
            else ReelboundFishingUiSounds.invalidAction();
        }
    }
    /**
     * Per-frame draw: lays out the centred panel, draws the header and the active page, then the
     * feedback line, all shifted by the page-transition slide.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        float transition = ReelboundUiMotion.transitionProgress(this);
        graphics.pose().pushMatrix();
        // Slides content from 11 pixels right toward its resting place as transition rises from 0
        // to 1; the pop at the end undoes it.
        graphics.pose().translate((1.0F - transition) * 11.0F, 0.0F);
        animationTick++;
        // Exponential easing per render call: from 0 toward 1 the bar shows 0.18, then about 0.33,
        // then about 0.45.
        animatedRodProgress += (rodProgress - animatedRodProgress) * 0.18F;
        // Snaps the last tiny gap so the value settles exactly instead of approaching the target
        // forever.
        if (Math.abs(rodProgress - animatedRodProgress) < 0.001F) animatedRodProgress = rodProgress;
        int panelWidth = ReelboundUiStyle.compactPanelWidth(width, 680, 14);
        // Example: window height 240 on the dashboard gives min(250, 224) = 224, which is under
        // 250 and so triggers the compact dashboard.
        int panelHeight = Math.min(page == Page.DASHBOARD ? 250 : 390, Math.max(1, height - 16));
        int left = (width - panelWidth) / 2;
        // Keeps at least an 8-pixel margin above the panel even when it fills the height.
        int top = Math.max(8, (height - panelHeight) / 2);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        ReelboundUiStyle.panel(graphics, left, top, right, bottom);
        drawHeader(graphics, left, top, right);
        if (page == Page.DASHBOARD) drawDashboard(graphics, left, top, right, bottom, mouseX, mouseY);
        else if (page == Page.ROD_INFO) drawRodInfo(graphics, left, top, right, bottom, mouseX, mouseY);
        else if (page == Page.UPGRADES) drawUpgrades(graphics, left, top, right, bottom, mouseX, mouseY);
        else drawUnavailable(graphics, left, top, right, bottom, mouseX, mouseY);
        // Feedback is drawn only from the literal text; the key alone shows nothing and only tints
        // the text.
        if (!feedbackText.isEmpty()) { Component feedback = Component.literal(feedbackText); graphics.text(font, feedback, left + 18, bottom - 17, ReelboundUiStyle.feedbackColor(feedbackKey, feedbackText)); }
        graphics.pose().popMatrix();
    }
    /**
     * Title and subtitle on the left, rod-level badge at the right edge and the pearls panel just
     * left of it; the subtitle is shortened to end before the pearls panel.
     */
    private void drawHeader(GuiGraphicsExtractor graphics, int left, int top, int right) {
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.dashboard_title"), left + 18, top + 12, ReelboundUiStyle.TEXT);
        Component rodLabel = Component.translatable("screen.reelbound-glf253ba.rod_level_panel", rodLevel);
        // Badge width is the label plus 14, clamped to 88..132; a 100-pixel label gives 114.
        int rodPanelWidth = Math.max(88, Math.min(132, font.width(rodLabel) + 14));
        int rodPanelRight = right - 18;
        int rodPanelLeft = rodPanelRight - rodPanelWidth;
        ReelboundUiStyle.card(graphics, rodPanelLeft, top + 7, rodPanelRight, top + 31, false, true);
        Component shownRodLevel = ReelboundUiStyle.ellipsize(font, rodLabel, rodPanelWidth - 12);
        graphics.text(font, shownRodLevel, rodPanelLeft + (rodPanelWidth - font.width(shownRodLevel)) / 2, top + 15, ReelboundUiStyle.TEXT);
        // Pearls panel ends 6 pixels left of the badge; its returned left edge bounds the subtitle
        // width below.
        int pearlLeft = ReelboundUiStyle.drawPearlsPanel(graphics, font, rodPanelLeft - 6, top + 7, 174, pearls);
        // Subtitle keeps at least 24 pixels even if the pearls panel reaches far left.
        Component subtitle = ReelboundUiStyle.ellipsize(font, Component.translatable("screen.reelbound-glf253ba.dashboard_subtitle"), Math.max(24, pearlLeft - left - 34));
        graphics.text(font, subtitle, left + 18, top + 27, ReelboundUiStyle.MUTED);
    }
    /**
     * Wide dashboard: rod card on the left three fifths with stats and the equip/store button,
     * navigation column on the right.
     */
    private void drawDashboard(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        // Same thresholds as in mouseClicked; the two checks must agree or clicks land on the
        // other layout's targets.
        if (bottom - top < 250 || right - left < 580) { drawCompactDashboard(graphics, left, top, right, bottom, mouseX, mouseY); return; }
        int cardTop = top + 50;
        // Example: panel 680 wide starting at 0 puts the card edge at 408 and the navigation
        // column from 416.
        int cardRight = left + (right - left) * 3 / 5;
        ReelboundUiStyle.card(graphics, left + 14, cardTop, cardRight, cardTop + 180, ReelboundUiStyle.inside(mouseX, mouseY, left + 14, cardTop, cardRight, cardTop + 180), false);
        graphics.item(rod, left + 35, cardTop + 30);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_card"), left + 76, cardTop + 16, ReelboundUiStyle.TEXT);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_status", rodEquipped ? Component.translatable("screen.reelbound-glf253ba.equipped") : Component.translatable("screen.reelbound-glf253ba.stored")), left + 76, cardTop + 31, ReelboundUiStyle.MUTED);
        Component xp = maxRodLevel ? Component.translatable("screen.reelbound-glf253ba.rod_max_level") : Component.translatable("screen.reelbound-glf253ba.rod_xp", rodXp, rodThreshold);
        graphics.text(font, xp, left + 76, cardTop + 47, ReelboundUiStyle.MUTED);
        ReelboundUiStyle.progress(graphics, left + 76, cardTop + 63, cardRight - 14, cardTop + 70, animatedRodProgress, ReelboundUiStyle.ACCENT);
        // Stat rows stop 187 pixels before the card edge, clear of the action button that starts
        // at cardRight - 178.
        int statRight = cardRight - 187;
        // upgradeLevel returns 0 for a missing entry, so a short upgrade list still draws three
        // rows.
        drawStat(graphics, left + 26, statRight, cardTop + 94, "screen.reelbound-glf253ba.upgrade_chance", upgradeLevel(0));
        drawStat(graphics, left + 26, statRight, cardTop + 116, "screen.reelbound-glf253ba.upgrade_expertise", upgradeLevel(1));
        drawStat(graphics, left + 26, statRight, cardTop + 138, "screen.reelbound-glf253ba.upgrade_appraisal", upgradeLevel(2));
        int actionLeft = cardRight - 178;
        int actionTop = cardTop + 91;
        // This rectangle equals the one mouseClicked tests, top + 141 to top + 204, since cardTop
        // is top + 50.
        boolean hovered = ReelboundUiStyle.inside(mouseX, mouseY, actionLeft, actionTop, cardRight - 14, actionTop + 63);
        ReelboundUiStyle.button(graphics, actionLeft, actionTop, cardRight - 14, actionTop + 63, Component.translatable(rodEquipped ? "screen.reelbound-glf253ba.store_rod" : "screen.reelbound-glf253ba.equip_rod"), hovered, !waiting);
        int navLeft = cardRight + 8;
        int navWidth = right - navLeft - 14;
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.navigation"), navLeft, cardTop + 5, ReelboundUiStyle.MUTED);
        // Rows sit 27 pixels apart from cardTop + 18; mouseClicked tests the same origin, and the
        // index order here must match its dispatch order.
        navButton(graphics, navLeft, cardTop + 18, navWidth, 0, "screen.reelbound-glf253ba.nav_rod_info", mouseX, mouseY);
        navButton(graphics, navLeft, cardTop + 45, navWidth, 1, "screen.reelbound-glf253ba.nav_upgrades", mouseX, mouseY);
        navButton(graphics, navLeft, cardTop + 72, navWidth, 2, "screen.reelbound-glf253ba.nav_shop", mouseX, mouseY);
        navButton(graphics, navLeft, cardTop + 99, navWidth, 3, "screen.reelbound-glf253ba.nav_storage", mouseX, mouseY);
        navButton(graphics, navLeft, cardTop + 126, navWidth, 4, "screen.reelbound-glf253ba.nav_collection", mouseX, mouseY);
        navButton(graphics, navLeft, cardTop + 153, navWidth, 5, "screen.reelbound-glf253ba.nav_fisher", mouseX, mouseY);
    }
    /**
     * Narrow or short layout: one wide rod card with a small equip button, then a three-by-two
     * grid of navigation tiles.
     */
    private void drawCompactDashboard(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        int cardTop = top + 44;
        ReelboundUiStyle.card(graphics, left + 14, cardTop, right - 14, cardTop + 66, false, false);
        graphics.item(rod, left + 25, cardTop + 10);
        int infoLeft = left + 54;
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_card"), infoLeft, cardTop + 8, ReelboundUiStyle.TEXT);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_status", rodEquipped ? Component.translatable("screen.reelbound-glf253ba.equipped") : Component.translatable("screen.reelbound-glf253ba.stored")), infoLeft, cardTop + 21, ReelboundUiStyle.MUTED);
        Component xp = maxRodLevel ? Component.translatable("screen.reelbound-glf253ba.rod_max_level") : Component.translatable("screen.reelbound-glf253ba.rod_xp", rodXp, rodThreshold);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, xp, right - infoLeft - 22), infoLeft, cardTop + 34, ReelboundUiStyle.MUTED);
        // Bar ends 174 pixels before the right edge so it stays clear of the equip button starting
        // at right - 166.
        ReelboundUiStyle.progress(graphics, infoLeft, cardTop + 51, right - 174, cardTop + 57, animatedRodProgress, ReelboundUiStyle.ACCENT);
        int equipLeft = right - 166;
        int equipTop = cardTop + 45;
        ReelboundUiStyle.button(graphics, equipLeft, equipTop, right - 22, equipTop + 20, Component.translatable(rodEquipped ? "screen.reelbound-glf253ba.store_rod" : "screen.reelbound-glf253ba.equip_rod"), ReelboundUiStyle.inside(mouseX, mouseY, equipLeft, equipTop, right - 22, equipTop + 20), !waiting);
        int columns = 3;
        int gap = 5;
        // Example: panel 500 wide gives (500 - 28 - 10) / 3 = 154 per tile; mouseClicked uses
        // (width - 38) / 3, the same figure.
        int tileWidth = Math.max(36, (right - left - 28 - gap * (columns - 1)) / columns);
        int navTop = top + 114;
        // Index i lands at column i % 3, row i / 3, 22 pixels per row; mouseClicked walks the same
        // grid.
        for (int index = 0; index < 6; index++) {
            int x = left + 14 + index % columns * (tileWidth + gap);
            int y = navTop + index / columns * 22;
            compactNavButton(graphics, x, y, tileWidth, index, navKey(index), mouseX, mouseY);
        }
    }
    /**
     * Small navigation tile with an item icon and a shortened label, greyed while a request is
     * pending.
     */
    private void compactNavButton(GuiGraphicsExtractor graphics, int left, int top, int width, int index, String labelKey, int mouseX, int mouseY) {
        boolean hovered = ReelboundUiStyle.inside(mouseX, mouseY, left, top, left + width, top + 20);
        ReelboundUiStyle.card(graphics, left, top, left + width, top + 20, hovered, false);
        // Icon per index mirrors navButton, so both dashboard layouts show the same icon for each
        // destination.
        Item item = switch (index) { case 0 -> Items.FISHING_ROD; case 1 -> Items.ENCHANTED_BOOK; case 2 -> Items.EMERALD; case 3 -> Items.CHEST; case 4 -> Items.BOOK; default -> Items.PLAYER_HEAD; };
        ItemStack icon = new ItemStack(item);
        graphics.item(icon, left + 3, top + 2);
        Component label = ReelboundUiStyle.ellipsize(font, Component.translatable(labelKey), width - 24);
        graphics.text(font, label, left + 22, top + 6, waiting ? 0xFF77766F : ReelboundUiStyle.TEXT);
    }
    /**
     * Label keys in navigation order; index 5 and above get the fisher entry.
     */
    private String navKey(int index) { return switch (index) { case 0 -> "screen.reelbound-glf253ba.nav_rod_info"; case 1 -> "screen.reelbound-glf253ba.nav_upgrades"; case 2 -> "screen.reelbound-glf253ba.nav_shop"; case 3 -> "screen.reelbound-glf253ba.nav_storage"; case 4 -> "screen.reelbound-glf253ba.nav_collection"; default -> "screen.reelbound-glf253ba.nav_fisher"; }; }
    /**
     * Rod details page: player preview card on the left, level and XP card top right, then current
     * upgrade effects and rarity odds side by side.
     */
    private void drawRodInfo(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        int x = left + 18;
        int y = top + 54;
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_info_title"), x, y, ReelboundUiStyle.TEXT);

        int previewRight = x + 138;
        // Ends 72 pixels above the panel bottom, leaving room for the back button at bottom - 53.
        int previewBottom = bottom - 72;
        ReelboundUiStyle.card(graphics, x, y + 39, previewRight, previewBottom, ReelboundUiStyle.inside(mouseX, mouseY, x, y + 39, previewRight, previewBottom), false);
        Minecraft client = Minecraft.getInstance();
        // Without a local player the preview is skipped, but the card and the equipped/stored text
        // below are still drawn.
        if (client.player != null) {
            if (!previewMouseInitialized) {
                previewMouseX = mouseX;
                previewMouseY = mouseY;
                previewMouseInitialized = true;
            } else {
                // Ease the tracked cursor toward the real one so the preview turns smoothly.
                previewMouseX += (mouseX - previewMouseX) * 0.16F;
                previewMouseY += (mouseY - previewMouseY) * 0.16F;
            }
            int previewLeft = x + 5;
            int previewTop = y + 40;
            int previewClipRight = previewRight - 5;
            // Clip stops 23 pixels above the card bottom so the model never covers the status text
            // drawn at previewBottom - 19.
            int previewClipBottom = previewBottom - 23;
            // Clip the entity preview to the card area.
            graphics.enableScissor(previewLeft, previewTop, previewClipRight, previewClipBottom);
            // Draws the local player inside the clipped box, turning toward the smoothed cursor
            // rather than the raw one.
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, previewLeft, previewTop, previewClipRight, previewClipBottom, 100, 0.0625F, previewMouseX, previewMouseY, client.player);
            graphics.disableScissor();
        }
        graphics.text(font, Component.translatable(rodEquipped ? "screen.reelbound-glf253ba.equipped" : "screen.reelbound-glf253ba.stored"), x + 12, previewBottom - 19, ReelboundUiStyle.MUTED);

        int statsLeft = previewRight + 10;
        int statsRight = right - 18;
        int rodStatsBottom = y + 101;
        ReelboundUiStyle.card(graphics, statsLeft, y + 39, statsRight, rodStatsBottom, false, false);
        Component xp = maxRodLevel ? Component.translatable("screen.reelbound-glf253ba.rod_max_level") : Component.translatable("screen.reelbound-glf253ba.rod_xp_exact", rodXp, rodThreshold);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.rod_level", rodLevel), statsLeft + 12, y + 51, ReelboundUiStyle.TEXT);
        graphics.text(font, xp, statsLeft + 12, y + 66, ReelboundUiStyle.MUTED);
        ReelboundUiStyle.progress(graphics, statsLeft + 12, y + 82, statsRight - 12, y + 89, animatedRodProgress, ReelboundUiStyle.ACCENT);

        int detailsTop = rodStatsBottom + 10;
        int detailsBottom = bottom - 72;
        int panelGap = 8;
        // Splits the area under the stats card into two equal halves with an 8-pixel gap; 300
        // pixels of width gives 146 each.
        int panelWidth = Math.max(1, (statsRight - statsLeft - panelGap) / 2);
        int upgradesRight = statsLeft + panelWidth;
        int rarityLeft = upgradesRight + panelGap;
        ReelboundUiStyle.card(graphics, statsLeft, detailsTop, upgradesRight, detailsBottom, false, false);
        ReelboundUiStyle.card(graphics, rarityLeft, detailsTop, statsRight, detailsBottom, false, false);
        drawRodUpgradePanel(graphics, statsLeft, upgradesRight, detailsTop, detailsBottom);
        drawRarityPanel(graphics, rarityLeft, statsRight, detailsTop, detailsBottom);
        backButton(graphics, left, bottom, mouseX, mouseY);
    }

    /**
     * Lists the three upgrades with icon, level and a short effect line, sizing rows to fit the
     * card.
     */
    private void drawRodUpgradePanel(GuiGraphicsExtractor graphics, int left, int right, int top, int bottom) {
        Component heading = Component.translatable("screen.reelbound-glf253ba.current_effects").copy().withStyle(ChatFormatting.BOLD);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, heading, right - left - 16), left + 8, top + 7, ReelboundUiStyle.MUTED);
        String[] names = {
            "screen.reelbound-glf253ba.upgrade_chance",
            "screen.reelbound-glf253ba.upgrade_expertise",
            "screen.reelbound-glf253ba.upgrade_appraisal"
        };
        ItemStack[] icons = {
            new ItemStack(Items.HEART_OF_THE_SEA),
            new ItemStack(Items.EXPERIENCE_BOTTLE),
            new ItemStack(Items.EMERALD)
        };
        int innerTop = top + 22;
        int usableHeight = Math.max(1, bottom - innerTop - 7);
        // Example: top 200, bottom 330 gives innerTop 222, usable 101 and row height (101 - 8) / 3
        // = 31, within the 24..42 clamp.
        int rowHeight = Math.max(24, Math.min(42, (usableHeight - 8) / 3));
        for (int index = 0; index < names.length; index++) {
            int rowY = innerTop + index * (rowHeight + 4);
            int rowBottom = Math.min(bottom - 5, rowY + rowHeight);
            // When the clamp makes rows taller than the space, a row cut to nothing is skipped
            // rather than drawn inverted.
            if (rowBottom <= rowY) continue;
            ReelboundUiStyle.card(graphics, left + 6, rowY, right - 6, rowBottom, false, true);
            graphics.item(icons[index], left + 10, rowY + Math.max(2, (rowHeight - 16) / 2));
            Component name = Component.translatable(names[index]).copy().withStyle(ChatFormatting.BOLD);
            Component level = Component.literal("Lv " + upgradeLevel(index));
            int textLeft = left + 31;
            graphics.text(font, ReelboundUiStyle.ellipsize(font, name, Math.max(10, right - textLeft - 38)), textLeft, rowY + 4, ReelboundUiStyle.TEXT);
            graphics.text(font, level, right - font.width(level) - 10, rowY + 4, ReelboundUiStyle.ACCENT);
            Component effect = switch (index) {
                case 0 -> Component.literal("Improves rarity odds");
                case 1 -> Component.literal("Easier reeling");
                // Appraisal shows half a percent per level: level 3 gives "+1.5% sell value".
                default -> Component.literal("+" + String.format(Locale.ROOT, "%.1f", upgradeLevel(2) * 0.5D) + "% sell value");
            };
            graphics.text(font, ReelboundUiStyle.ellipsize(font, effect, right - textLeft - 12), textLeft, rowY + Math.min(rowHeight - 9, 19), ReelboundUiStyle.MUTED);
        }
    }

    /**
     * Shows one line per rarity tier with its chance, matching entries to names by position.
     */
    private void drawRarityPanel(GuiGraphicsExtractor graphics, int left, int right, int top, int bottom) {
        Component heading = Component.translatable("screen.reelbound-glf253ba.rarity_probabilities").copy().withStyle(ChatFormatting.BOLD);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, heading, right - left - 16), left + 8, top + 7, ReelboundUiStyle.MUTED);
        String[] names = {
            "screen.reelbound-glf253ba.rarity.seafoam",
            "screen.reelbound-glf253ba.rarity.coral",
            "screen.reelbound-glf253ba.rarity.pearl",
            "screen.reelbound-glf253ba.rarity.abyssal",
            "screen.reelbound-glf253ba.rarity.mythic",
            "screen.reelbound-glf253ba.rarity.leviathan"
        };
        int rowHeight = Math.max(13, Math.min(22, (bottom - top - 28) / 6));
        // Draws no more than six rows and no more rows than the server sent, so a longer list is
        // cut and a shorter one leaves gaps.
        for (int index = 0; index < Math.min(names.length, rarityProbabilities.size()); index++) {
            DashboardOpenPayload.RarityEntry entry = rarityProbabilities.get(index);
            int rowY = top + 22 + index * rowHeight;
            // Weight is in hundredths of a percent: 1250 shows as "12.50%".
            Component value = Component.literal(String.format(Locale.ROOT, "%.2f%%", entry.weight() / 100.0D));
            Component rarity = Component.translatable(names[index]).copy().withStyle(ChatFormatting.BOLD);
            int color = rarityColor(index);
            graphics.text(font, ReelboundUiStyle.ellipsize(font, rarity, Math.max(12, right - left - 68)), left + 9, rowY + Math.max(0, (rowHeight - 9) / 2), color);
            graphics.text(font, value, right - font.width(value) - 9, rowY + Math.max(0, (rowHeight - 9) / 2), ReelboundUiStyle.TEXT);
        }
    }

    /**
     * Tier colour by position, same order as the names in drawRarityPanel; index 5 and above use
     * the last colour.
     */
    private static int rarityColor(int index) {
        return switch (index) {
            case 0 -> 0xFFB2C9AA;
            case 1 -> 0xFFDA9A83;
            case 2 -> 0xFFE1D1AA;
            case 3 -> 0xFFA796C8;
            case 4 -> 0xFFC79AA6;
            default -> 0xFFD1A34F;
        };
    }

    /**
     * Effect text for an upgrade index; appraisal formats the given level at half a percent each,
     * so level 4 gives "2.00".
     */
    private Component infoEffect(int index, int level) {
        return switch (index) {
            case 0 -> Component.translatable("screen.reelbound-glf253ba.chance_effect");
            case 1 -> Component.literal(upgradeEffect(1));
            case 2 -> Component.translatable("screen.reelbound-glf253ba.appraisal_effect", String.format(Locale.ROOT, "%.2f", level * 0.5D));
            default -> Component.translatable("screen.reelbound-glf253ba.current_effect");
        };
    }
    /**
     * Wide upgrade page: three equal cards, each with level, current and next effect, cost, lock
     * reason and a buy button.
     */
    private void drawUpgrades(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        // Same thresholds as mouseClicked's upgrade branch.
        if (bottom - top < 310 || right - left < 580) { drawCompactUpgrades(graphics, left, top, right, bottom, mouseX, mouseY); return; }
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.upgrades_title"), left + 18, top + 53, ReelboundUiStyle.TEXT);
        // Example: panel 680 wide gives cards of 204, total 632 with gaps, centred 24 pixels in
        // from the left.
        int cardWidth = Math.max(1, (right - left - 68) / 3);
        int cardGap = 10;
        int cardsWidth = cardWidth * 3 + cardGap * 2;
        int cardsLeft = left + (right - left - cardsWidth) / 2;
        // At most three cards are drawn even if the server sends more upgrades.
        for (int index = 0; index < Math.min(3, upgrades.size()); index++) {
            DashboardOpenPayload.UpgradeEntry upgrade = upgrades.get(index);
            int x = cardsLeft + index * (cardWidth + cardGap);
            int y = top + 88;
            int cardBottom = bottom - 72;
            boolean hovered = ReelboundUiStyle.inside(mouseX, mouseY, x, y, x + cardWidth, cardBottom);
            ReelboundUiStyle.card(graphics, x, y, x + cardWidth, cardBottom, hovered, focus == index);
            Item item = switch (index) { case 0 -> Items.HEART_OF_THE_SEA; case 1 -> Items.EXPERIENCE_BOTTLE; default -> Items.EMERALD; };
            ItemStack statIcon = new ItemStack(item);
            graphics.item(statIcon, x + 10, y + 10);
            Component heading = Component.translatable(nameFor(index)).copy().withStyle(ChatFormatting.BOLD);
            graphics.text(font, ReelboundUiStyle.ellipsize(font, heading, cardWidth - 50), x + 32, y + 12, ReelboundUiStyle.TEXT);
            Component level = Component.translatable("screen.reelbound-glf253ba.upgrade_level", upgrade.currentLevel());
            ReelboundUiStyle.card(graphics, x + 10, y + 34, x + cardWidth - 10, y + 55, false, true);
            graphics.text(font, level, x + 17, y + 40, ReelboundUiStyle.ACCENT);
            int currentTop = y + 63;
            ReelboundUiStyle.card(graphics, x + 8, currentTop, x + cardWidth - 8, currentTop + 48, false, false);
            graphics.text(font, Component.translatable("screen.reelbound-glf253ba.current_effect").copy().withStyle(ChatFormatting.BOLD), x + 14, currentTop + 6, 0xFF9FC5B7);
            drawWrapped(graphics, upgradeEffect(index), x + 14, currentTop + 20, cardWidth - 28, ReelboundUiStyle.MUTED, 2);
            int nextTop = currentTop + 54;
            ReelboundUiStyle.card(graphics, x + 8, nextTop, x + cardWidth - 8, nextTop + 52, false, false);
            graphics.text(font, Component.translatable("screen.reelbound-glf253ba.next_effect").copy().withStyle(ChatFormatting.BOLD), x + 14, nextTop + 6, 0xFF9FC5B7);
            drawWrapped(graphics, nextUpgradeEffect(index), x + 14, nextTop + 20, cardWidth - 28, ReelboundUiStyle.MUTED, 2);
            // A next cost of 0 marks a maxed upgrade, both here and in the button label.
            Component next = upgrade.nextCost() == 0
                    ? Component.translatable("screen.reelbound-glf253ba.upgrade_max")
                    : Component.translatable("screen.reelbound-glf253ba.upgrade_cost", upgrade.nextCost());
            graphics.text(font, ReelboundUiStyle.ellipsize(font, next, cardWidth - 24), x + 12, cardBottom - 51, 0xFFB8D3CE);
            Component lock = lockComponent(upgrade);
            if (lock != null) {
                graphics.text(font, ReelboundUiStyle.ellipsize(font, lock, cardWidth - 24), x + 12, cardBottom - 38, 0xFFE0B6A7);
            }
            // Buy is enabled only for the exact key "available" and while no request is pending.
            boolean enabled = "available".equals(upgrade.blockedReasonKey()) && !waiting;
            int buttonTop = cardBottom - 27;
            // Label precedence: maxed, then buy, then locked. The button shows hover only when the
            // card is hovered too, and its rectangle is the one mouseClicked tests.
            ReelboundUiStyle.button(graphics, x + 10, buttonTop, x + cardWidth - 10, cardBottom - 7, Component.translatable(upgrade.nextCost() == 0 ? "screen.reelbound-glf253ba.upgrade_max" : enabled ? "screen.reelbound-glf253ba.upgrade_buy" : "screen.reelbound-glf253ba.upgrade_locked"), hovered && ReelboundUiStyle.inside(mouseX, mouseY, x + 10, buttonTop, x + cardWidth - 10, cardBottom - 7), enabled);
        }
        backButton(graphics, left, bottom, mouseX, mouseY);
    }

    /**
     * Compact upgrade list: one row per upgrade with a summary and cost; the whole row is the
     * click target.
     */
    private void drawCompactUpgrades(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.upgrades_title"), left + 18, top + 53, ReelboundUiStyle.TEXT);
        int rowTop = top + 72;
        // Example: panel height 300 gives (300 - 142) / 3 = 52, clamped to 30.
        int rowHeight = Math.max(14, Math.min(30, (bottom - top - 142) / 3));
        for (int index = 0; index < upgrades.size(); index++) {
            DashboardOpenPayload.UpgradeEntry upgrade = upgrades.get(index);
            int y = rowTop + index * rowHeight;
            // Card is at least 13 pixels tall even when rows shrink to 14.
            int cardBottom = y + Math.max(13, rowHeight - 2);
            boolean enabled = "available".equals(upgrade.blockedReasonKey()) && !waiting;
            ReelboundUiStyle.card(graphics, left + 18, y, right - 18, cardBottom, ReelboundUiStyle.inside(mouseX, mouseY, left + 18, y, right - 18, cardBottom), focus == index);
            int actionLeft = right - 102;
            Component summary = Component.literal(compactUpgradeEffect(index));
            graphics.text(font, ReelboundUiStyle.ellipsize(font, summary, actionLeft - left - 38), left + 28, y + Math.max(2, (rowHeight - 9) / 2), enabled ? ReelboundUiStyle.TEXT : ReelboundUiStyle.MUTED);
            Component cost = upgrade.nextCost() == 0 ? Component.translatable("screen.reelbound-glf253ba.upgrade_max") : Component.translatable("screen.reelbound-glf253ba.upgrade_cost", upgrade.nextCost());
            graphics.text(font, ReelboundUiStyle.ellipsize(font, cost, 74), actionLeft, y + Math.max(2, (rowHeight - 9) / 2), enabled ? ReelboundUiStyle.ACCENT : ReelboundUiStyle.MUTED);
        }
        backButton(graphics, left, bottom, mouseX, mouseY);
    }

    /**
     * Maps a blocked-reason key to a lock message; the rod-level case names the level from
     * nextLevel.
     */
    private Component lockComponent(DashboardOpenPayload.UpgradeEntry upgrade) {
        return switch (upgrade.blockedReasonKey()) {
            case "rod_level_locked" -> Component.translatable("screen.reelbound-glf253ba.lock_rod_level", upgrade.nextLevel());
            case "insufficient_pearls" -> Component.translatable("screen.reelbound-glf253ba.lock_pearls");
            case "max_level" -> Component.translatable("screen.reelbound-glf253ba.lock_max");
            // Null means no lock line, which covers "available" and any unknown key.
            default -> null;
        };
    }

    /**
     * Greedy word wrap on single spaces at 10 pixels per line; when more than maxLines lines would
     * be needed, drawing stops after maxLines - 1 full lines and the rest is dropped.
     */
    private void drawWrapped(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color, int maxLines) {
        String[] words = text.split(" ");
        String line = "";
        int lineY = y;
        int lines = 0;
        for (String word : words) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The first word of a line is always taken even if it alone is too wide; the last line
            // is ellipsized instead.
            if (!line.isEmpty() && font.width(candidate) > maxWidth) {
                // With maxLines 2, this returns once a third line would start, so the pending
                // second line is never drawn.
                if (lines >= maxLines - 1) return;
                graphics.text(font, Component.literal(line), x, lineY, color);
                line = word; lineY += 10; lines++;
            } else line = candidate;
        }
        if (!line.isEmpty()) graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.literal(line), maxWidth), x, lineY, color);
    }
    /**
     * Placeholder page with a title, fixed copy text and the back button.
     */
    private void drawUnavailable(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY) {
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.coming_soon_title"), left + 22, top + 74, ReelboundUiStyle.TEXT);
        graphics.text(font, Component.translatable(page == Page.UNAVAILABLE ? (feedbackText.isEmpty() ? "screen.reelbound-glf253ba.coming_soon_copy" : "screen.reelbound-glf253ba.coming_soon_copy") : "screen.reelbound-glf253ba.coming_soon_copy"), left + 22, top + 101, ReelboundUiStyle.MUTED);
        backButton(graphics, left, bottom, mouseX, mouseY);
    }
    /**
     * Full-width navigation row, 26 pixels tall, with icon and shortened label, greyed while
     * waiting.
     */
    private void navButton(GuiGraphicsExtractor graphics, int left, int top, int width, int index, String labelKey, int mouseX, int mouseY) {
        boolean hovered = ReelboundUiStyle.inside(mouseX, mouseY, left, top, left + width, top + 26);
        ReelboundUiStyle.card(graphics, left, top, left + width, top + 26, hovered, false);
        Item item = switch (index) { case 0 -> Items.FISHING_ROD; case 1 -> Items.ENCHANTED_BOOK; case 2 -> Items.EMERALD; case 3 -> Items.CHEST; case 4 -> Items.BOOK; default -> Items.PLAYER_HEAD; };
        ItemStack icon = new ItemStack(item);
        graphics.item(icon, left + 5, top + 5);
        Component label = ReelboundUiStyle.ellipsize(font, Component.translatable(labelKey), width - 34);
        graphics.text(font, label, left + 28, top + 8, waiting ? 0xFF77766F : ReelboundUiStyle.TEXT);
    }
    /**
     * Framed stat row with a shortened label on the left and "Lv n" right-aligned.
     */
    private void drawStat(GuiGraphicsExtractor graphics, int x, int right, int y, String labelKey, int value) {
        ReelboundUiStyle.card(graphics, x - 5, y - 3, right, y + 16, false, false);
        // Label keeps at least 20 pixels; the 62 subtracted leaves space for the level text.
        Component label = ReelboundUiStyle.ellipsize(font, Component.translatable(labelKey), Math.max(20, right - x - 62));
        Component level = Component.literal("Lv " + value);
        graphics.text(font, label, x + 3, y + 2, ReelboundUiStyle.MUTED);
        graphics.text(font, level, right - font.width(level) - 8, y + 2, ReelboundUiStyle.TEXT);
    }
    /**
     * Back button under every non-dashboard page; backHit recomputes the same label and width, so
     * both must change together.
     */
    private void backButton(GuiGraphicsExtractor graphics, int left, int bottom, int mouseX, int mouseY) {
        int x = left + 18;
        int y = bottom - 53;
        Component label = Component.translatable(page == Page.UPGRADES ? "screen.reelbound-glf253ba.back_to_main_menu" : "screen.reelbound-glf253ba.back");
        // At least 104 pixels wide, otherwise the label plus 24.
        int buttonWidth = Math.max(104, font.width(label) + 24);
        ReelboundUiStyle.button(graphics, x, y, x + buttonWidth, y + 28, label, ReelboundUiStyle.inside(mouseX, mouseY, x, y, x + buttonWidth, y + 28), !waiting);
    }
    /**
     * Hit-tests the click against the active page's layout and either changes page locally or
     * sends a request; every click is consumed.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While waiting, clicks are swallowed entirely, including the press animation.
        if (waiting) return true;
        ReelboundUiMotion.press(this, event.x(), event.y());
        // Must reproduce extractRenderState's geometry exactly so hit boxes line up with what was
        // drawn.
        int panelWidth = ReelboundUiStyle.compactPanelWidth(width, 680, 14);
        int panelHeight = Math.min(page == Page.DASHBOARD ? 250 : 390, Math.max(1, height - 16));
        int left = (width - panelWidth) / 2;
        int top = Math.max(8, (height - panelHeight) / 2);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        if (page == Page.DASHBOARD) {
            if (bottom - top < 250 || right - left < 580) {
                int cardTop = top + 44;
                // Compact equip/store button: same rectangle as drawCompactDashboard, cardTop + 45
                // to cardTop + 65.
                if (ReelboundUiStyle.inside(event.x(), event.y(), right - 166, cardTop + 45, right - 22, cardTop + 65)) { send(rodEquipped ? DashboardRequestPayload.STORE : DashboardRequestPayload.EQUIP, 0); return true; }
                int columns = 3;
                int tileWidth = Math.max(36, (right - left - 38) / columns);
                int navTop = top + 114;
                for (int index = 0; index < 6; index++) {
                    int x = left + 14 + index % columns * (tileWidth + 5);
                    int y = navTop + index / columns * 22;
                    if (ReelboundUiStyle.inside(event.x(), event.y(), x, y, x + tileWidth, y + 20)) {
                        // Rod info and upgrades change page locally with a transition; shop,
                        // storage and collection ask the server; the last tile hands off to the
                        // fisher screen.
                        if (index == 0) { ReelboundFishingUiSounds.navigation(); page = Page.ROD_INFO; ReelboundUiMotion.beginPageTransition(this); }
                        else if (index == 1) { ReelboundFishingUiSounds.navigation(); page = Page.UPGRADES; ReelboundUiMotion.beginPageTransition(this); }
                        else if (index == 2) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.SHOP, 0); }
                        else if (index == 3) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.STORAGE, 0); }
                        else if (index == 4) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.COLLECTION, 0); }
                        else { ReelboundFishingUiSounds.navigation(); openFisherFromDashboard(); }
                        return true;
                    }
                }
                // Any other click on the compact dashboard is consumed without action.
                return true;
            }
            int cardRight = left + (right - left) * 3 / 5;
            int actionLeft = cardRight - 178;
            // Wide action button: top + 141 equals cardTop + 91 from drawDashboard.
            if (ReelboundUiStyle.inside(event.x(), event.y(), actionLeft, top + 141, cardRight - 14, top + 204)) { send(rodEquipped ? DashboardRequestPayload.STORE : DashboardRequestPayload.EQUIP, 0); return true; }
            int navLeft = cardRight + 8;
            for (int index = 0; index < 6; index++) {
                // Row i spans top + 68 + 27i, which is cardTop + 18 + 27i as drawn.
                if (ReelboundUiStyle.inside(event.x(), event.y(), navLeft, top + 68 + index * 27, right - 14, top + 92 + index * 27)) {
                    if (index == 0) { ReelboundFishingUiSounds.navigation(); page = Page.ROD_INFO; }
                    else if (index == 1) { ReelboundFishingUiSounds.navigation(); page = Page.UPGRADES; }
                    else if (index == 2) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.SHOP, 0); }
                    else if (index == 3) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.STORAGE, 0); }
                    else if (index == 4) { ReelboundFishingUiSounds.navigation(); send(DashboardRequestPayload.COLLECTION, 0); }
                    else { ReelboundFishingUiSounds.navigation(); openFisherFromDashboard(); }
                    return true;
                }
            }
        } else if (page == Page.UPGRADES) {
            // Compact upgrade rows use the same row formula as drawCompactUpgrades.
            if (bottom - top < 310 || right - left < 580) {
                int rowTop = top + 72;
                int rowHeight = Math.max(14, Math.min(30, (bottom - top - 142) / 3));
                for (int index = 0; index < upgrades.size(); index++) {
                    int y = rowTop + index * rowHeight;
                    int cardBottom = y + Math.max(13, rowHeight - 2);
                    if (ReelboundUiStyle.inside(event.x(), event.y(), left + 18, y, right - 18, cardBottom)) {
                        focus = index;
                        // Focus moves even for a locked row, so apply's sound check later refers
                        // to this row.
                        if ("available".equals(upgrades.get(index).blockedReasonKey())) send(DashboardRequestPayload.UPGRADE, index);
                        return true;
                    }
                }
                if (backHit(event, left, bottom)) { ReelboundFishingUiSounds.navigation(); page = Page.DASHBOARD; }
                return true;
            }
            // Same card geometry as drawUpgrades, hit-testing only each card's buy button.
            int cardWidth = Math.max(1, (right - left - 68) / 3);
            int cardGap = 10;
            int cardsWidth = cardWidth * 3 + cardGap * 2;
            int cardsLeft = left + (right - left - cardsWidth) / 2;
            int cardBottom = bottom - 72;
            // Loops over every upgrade entry, not just the three cards drawn.
            for (int index = 0; index < upgrades.size(); index++) {
                int x = cardsLeft + index * (cardWidth + cardGap);
                if (ReelboundUiStyle.inside(event.x(), event.y(), x + 10, cardBottom - 27, x + cardWidth - 10, cardBottom - 7)) {
                    focus = index;
                    // Like the compact list, a locked or maxed upgrade's button sends nothing.
                    if ("available".equals(upgrades.get(index).blockedReasonKey())) send(DashboardRequestPayload.UPGRADE, index);
                    return true;
                }
            }
            if (backHit(event, left, bottom)) { ReelboundFishingUiSounds.navigation(); page = Page.DASHBOARD; }
        } else if (backHit(event, left, bottom)) { ReelboundFishingUiSounds.navigation(); page = Page.DASHBOARD; }
        return true;
    }
    /**
     * Back button rectangle, bottom - 53 to bottom - 25, matching backButton.
     */
    private boolean backHit(MouseButtonEvent event, int left, int bottom) {
        Component label = Component.translatable(page == Page.UPGRADES ? "screen.reelbound-glf253ba.back_to_main_menu" : "screen.reelbound-glf253ba.back");
        int buttonWidth = Math.max(104, font.width(label) + 24);
        return ReelboundUiStyle.inside(event.x(), event.y(), left + 18, bottom - 53, left + 18 + buttonWidth, bottom - 25);
    }
    /**
     * Sets waiting before sending so input stays blocked until the reply's apply; upgradeType is
     * the upgrade index, or 0 for other actions.
     */
    private void send(int action, int upgradeType) { waiting = true; ClientPlayNetworking.send(new DashboardRequestPayload(sessionId, ++requestCounter, action, upgradeType)); }

    /**
     * Leaves the dashboard for the fisher UI; does nothing without a session, while waiting, or
     * without a connection.
     */
    private void openFisherFromDashboard() {
        if (sessionId == null || waiting || Minecraft.getInstance().getConnection() == null) return;
        // CLOSE goes out first, and closedByServer then stops removed from sending a second CLOSE
        // when the screen is cleared.
        ClientPlayNetworking.send(new DashboardRequestPayload(sessionId, ++requestCounter, DashboardRequestPayload.CLOSE, 0));
        closedByServer = true;
        Minecraft.getInstance().setScreen(null);
        // The fisher request is sent only after this screen is gone.
        ClientPlayNetworking.send(new ReelboundUiOpenPayload(ReelboundUiOpenPayload.FISHER));
    }
    /**
     * Escape closes and reports CLOSE; Tab, Up and Down cycle focus; Enter buys the focused
     * upgrade or goes back; other keys go to the base screen.
     */
    @Override public boolean keyPressed(KeyEvent event) {
        // Clearing closedByServer makes removed send CLOSE for this user-initiated close.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { closedByServer = false; Minecraft.getInstance().setScreen(null); return true; }
        // Wraps at 3 on the upgrades page and at 6 elsewhere: focus 2 on upgrades becomes 0, focus
        // 5 on the dashboard becomes 0.
        if (event.key() == GLFW.GLFW_KEY_TAB || event.key() == GLFW.GLFW_KEY_UP || event.key() == GLFW.GLFW_KEY_DOWN) { focus = (focus + 1) % (page == Page.UPGRADES ? 3 : 6); return true; }
        // Enter sends UPGRADE without checking the blocked reason; if the level does not rise,
        // apply plays the error sound. Focus past the list, or any page other than the dashboard,
        // returns to the dashboard.
        if (event.key() == GLFW.GLFW_KEY_ENTER) { if (waiting) return true; if (page == Page.UPGRADES && focus < upgrades.size()) send(DashboardRequestPayload.UPGRADE, focus); else if (page == Page.UPGRADES) { ReelboundFishingUiSounds.navigation(); page = Page.DASHBOARD; } else if (page != Page.DASHBOARD) { ReelboundFishingUiSounds.navigation(); page = Page.DASHBOARD; } return true; }
        return super.keyPressed(event);
    }
    /**
     * Runs whenever the screen is replaced or closed; sends CLOSE unless the server ended the
     * session or a CLOSE already went out.
     */
    @Override public void removed() { if (!closedByServer && sessionId != null) ClientPlayNetworking.send(new DashboardRequestPayload(sessionId, ++requestCounter, DashboardRequestPayload.CLOSE, 0)); if (current == this) current = null; }
    /**
     * Returns 0 for an index outside the list, so callers can ask for all three upgrades
     * unconditionally.
     */
    private int upgradeLevel(int index) { return index >= 0 && index < upgrades.size() ? upgrades.get(index).currentLevel() : 0; }
    private String upgradeEffect(int index) { return switch (index) { case 0 -> "Improves odds of rare catches"; case 1 -> "Makes catches easier to reel in"; case 2 -> "Raises Pearl sale values"; default -> "Fishing benefit"; }; }
    private String nextUpgradeEffect(int index) { return switch (index) { case 0 -> "Further improves rare-catch odds"; case 1 -> "Further eases reeling"; case 2 -> "Further raises sale values"; default -> "Improves fishing benefits"; }; }
    private String compactUpgradeEffect(int index) { return switch (index) { case 0 -> "Chance +"; case 1 -> "Expertise"; case 2 -> "Appraisal +"; default -> "Fishing"; }; }
    /**
     * Any index other than 0 or 1 maps to the appraisal name.
     */
    private static String nameFor(int index) { return switch (index) { case 0 -> "screen.reelbound-glf253ba.upgrade_chance"; case 1 -> "screen.reelbound-glf253ba.upgrade_expertise"; default -> "screen.reelbound-glf253ba.upgrade_appraisal"; }; }
}
