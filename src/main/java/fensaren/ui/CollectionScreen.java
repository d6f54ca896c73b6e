/*
 * Runs the client-side collection screen for one server session: a list of catch entries that can
 * be searched, filtered by three dropdowns, shown as a card grid, and opened in a detail panel
 * with per-biome figures. Incoming payloads reach the static methods open, detail and close, which
 * act only on a screen whose session id matches. Choosing an entry or a comparison biome clears
 * the current detail and sends a numbered request, and only a reply for the same entry and biome
 * is stored. Layout is rebuilt from the screen size on every render, click and scroll, and the
 * click and scroll handlers repeat the drawing geometry, so the two must change together.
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
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

import fensaren.networking.CollectionClosePayload;
import fensaren.networking.CollectionDetailPayload;
import fensaren.networking.CollectionOpenPayload;
import fensaren.networking.CollectionRequestPayload;

/**
 * Holds the server data for one session (entries, levels, current detail) next to purely local
 * view state (filters, selection, scroll offsets, open menus, animation counters).
 */
public final class CollectionScreen extends Screen {
    /**
     * The instance made by open; removed() clears it only when it still points at this screen.
     */
    private static CollectionScreen current;

    /**
     * Ties every request to the server session; detail replies and refreshes carrying another
     * session id are ignored or open a new screen.
     */
    private UUID sessionId;
    /**
     * Starts empty so the first apply finds no previous entry for any index and cannot start a
     * discovery pulse.
     */
    private List<CollectionOpenPayload.Entry> entries = List.of();
    /**
     * Null while a request is pending or when the entry has no comparison biomes; the probability
     * and price tiles then show loading text.
     */
    private CollectionDetailPayload detail;
    /**
     * Copied from each open payload; chanceLevel is shown in the header.
     */
    private int chanceLevel;
    private int appraisalLevel;
    private double appraisalBonus;
    /**
     * Translation key replaced by every open payload and by the close payload's message key.
     */
    private String feedbackKey = "screen.reelbound-glf253ba.collection_ready";

    private String search = "";
    private boolean searchFocused;
    /**
     * 0 means all, 1 fish, 2 treasure; visibleEntries compares entry.category() with category - 1.
     */
    private int category;
    /**
     * -1 means all rarities, otherwise a rarity ordinal; the dropdown row for a value is rarity +
     * 1 because row 0 is "all".
     */
    private int rarity = -1;
    /**
     * 0 means all, 1 obtained only, 2 not obtained only.
     */
    private int status;
    /**
     * Holds an entry's own index() value, not its position in the filtered list; -1 means nothing
     * selected.
     */
    private int selectedIndex = -1;
    /**
     * Position in the selected entry's comparisonBiomes list, sent with each detail request.
     */
    private int selectedBiome;
    /**
     * Grid offset in whole rows; drawGrid clamps it to the current row count.
     */
    private int scroll;
    /**
     * Detail panel offset in pixels, moved 18 at a time by the wheel.
     */
    private int detailScroll;
    /**
     * -1 when no filter list is open, else 0 (category), 1 (rarity) or 2 (status).
     */
    private int openFilter = -1;
    private boolean biomeDropdownOpen;
    private int biomeMenuScroll;
    /**
     * Only read in the narrow layout, where it swaps the grid for the detail panel.
     */
    private boolean mobileDetails;
    /**
     * Pre-incremented on each send, so the first request carries 1 and each later one a higher
     * number.
     */
    private long requestId;
    /**
     * When true, removed() does not send a CLOSE request.
     */
    private boolean closedByServer;

    /**
     * Index of the entry that just became obtained; its card stays highlighted while
     * discoveryPulse counts down from 16, one per render.
     */
    private int discoveryIndex = -1;
    private int discoveryPulse;
    /**
     * Frames left of the accent bar fade at the top of the detail panel, set to 7 on each request.
     */
    private int detailTransition;

    /**
     * With entries empty and no selection, apply falls through to selectFirstAndRequest, so a
     * first entry is chosen and a detail request is sent during construction.
     */
    private CollectionScreen(CollectionOpenPayload payload) {
        super(Component.translatable("screen.reelbound-glf253ba.collection_title"));
        apply(payload);
    }

    /**
     * A refresh for the session already on screen merges into it and re-requests detail for the
     * kept selection; any other payload builds a new screen, and setScreen runs removed() on
     * whatever screen it replaces.
     */
    public static void open(CollectionOpenPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof CollectionScreen screen && screen.sessionId.equals(payload.sessionId())) {
            screen.apply(payload);
            screen.requestDetail();
            return;
        }
        current = new CollectionScreen(payload);
        client.setScreen(current);
        current.selectFirstAndRequest();
    }

    /**
     * Stores a reply only if it still matches the current selection: after switching from biome 2
     * to 3, a late reply for biome 2 has biomeIndex 2 and is dropped. Resetting detailTransition
     * ends the loading fade at once.
     */
    public static void detail(CollectionDetailPayload payload) {
        if (Minecraft.getInstance().screen instanceof CollectionScreen screen
                && screen.sessionId.equals(payload.sessionId())
                && screen.selectedIndex == payload.entryIndex()
                && screen.selectedBiome == payload.biomeIndex()) {
            screen.detail = payload;
            screen.detailTransition = 0;
        }
    }

    /**
     * closedByServer is set before setScreen(null) so the removed() call it triggers does not send
     * a CLOSE back to the server.
     */
    public static void close(CollectionClosePayload payload) {
        if (Minecraft.getInstance().screen instanceof CollectionScreen screen) {
            screen.feedbackKey = payload.messageKey();
            screen.closedByServer = true;
            Minecraft.getInstance().setScreen(null);
        }
    }

    /**
     * Compares the incoming list with the old one by entry index, then replaces all session fields
     * with the payload's values. Selection survives a refresh when an entry with the same index
     * still exists; otherwise the first visible entry is picked.
     */
    private void apply(CollectionOpenPayload payload) {
        for (CollectionOpenPayload.Entry incoming : payload.entries()) {
            CollectionOpenPayload.Entry previous = entries.stream()
                    .filter(entry -> entry.index() == incoming.index()).findFirst().orElse(null);
            // Only a change from not obtained to obtained counts, and the loop stops at the first
            // such entry, so one refresh pulses at most one card.
            if (previous != null && !previous.obtained() && incoming.obtained()) {
                discoveryIndex = incoming.index();
                discoveryPulse = 16;
                break;
            }
        }
        sessionId = payload.sessionId();
        entries = payload.entries();
        chanceLevel = payload.chanceLevel();
        appraisalLevel = payload.appraisalLevel();
        appraisalBonus = payload.appraisalBonusPercent();
        feedbackKey = payload.messageKey();
        // Runs after entries is replaced, so the lookup uses the new list.
        if (selectedEntry() == null) {
            selectFirstAndRequest();
        } else if (selectedBiome >= selectedEntry().comparisonBiomes().size()) {
            selectedBiome = preferredBiomeIndex(selectedEntry());
        }
    }

    /**
     * Picks the first entry passing the current search and filters (or -1 when none pass), gives
     * it its preferred biome, and asks for its detail.
     */
    private void selectFirstAndRequest() {
        List<CollectionOpenPayload.Entry> visible = visibleEntries();
        selectedIndex = visible.isEmpty() ? -1 : visible.get(0).index();
        CollectionOpenPayload.Entry first = selectedEntry();
        selectedBiome = first == null ? 0 : preferredBiomeIndex(first);
        requestDetail();
    }

    /**
     * Returns the first comparison biome the entry actually lives in: with comparison [ocean,
     * warm_ocean, river] and habitats [river, warm_ocean], warm_ocean matches first and 1 is
     * returned. Returns 0 for a null entry, an empty list, or no match.
     */
    private static int preferredBiomeIndex(CollectionOpenPayload.Entry entry) {
        if (entry == null || entry.comparisonBiomes().isEmpty()) return 0;
        for (int index = 0; index < entry.comparisonBiomes().size(); index++) {
            if (entry.biomes().contains(entry.comparisonBiomes().get(index))) return index;
        }
        return 0;
    }

    /**
     * Clamps the biome position into range, clears the old detail, restarts the fade and sends a
     * DETAIL request with a fresh request id for the selected entry and biome.
     */
    private void requestDetail() {
        CollectionOpenPayload.Entry entry = selectedEntry();
        // With nothing selected or nothing to compare, no request is sent and the panels stay
        // without detail.
        if (entry == null || entry.comparisonBiomes().isEmpty()) {
            detail = null;
            return;
        }
        // Keeps the position inside the list: 5 with three biomes becomes 2, and -1 becomes 0.
        selectedBiome = Math.max(0, Math.min(selectedBiome, entry.comparisonBiomes().size() - 1));
        detail = null;
        detailTransition = 7;
        ClientPlayNetworking.send(new CollectionRequestPayload(sessionId, ++requestId, CollectionRequestPayload.DETAIL,
                entry.index(), selectedBiome));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTime) {
        super.extractRenderState(graphics, mouseX, mouseY, deltaTime);
        if (discoveryPulse > 0) discoveryPulse--;
        if (detailTransition > 0) detailTransition--;
        CollectionLayout layout = layout();
        int left = layout.left(), top = layout.top(), right = layout.right(), bottom = layout.bottom();
        ReelboundUiStyle.panel(graphics, left, top, right, bottom);
        // On panels at least 560 wide the title leaves 310 pixels for the chance and progress
        // cards, otherwise 160, and never gets less than 48.
        Component title = ReelboundUiStyle.ellipsize(font,
                Component.translatable("screen.reelbound-glf253ba.collection_title"),
                Math.max(48, right - left - (right - left >= 560 ? 310 : 160)));
        graphics.text(font, title, left + 18, top + 12, ReelboundUiStyle.TEXT);
        // Counts obtained entries across the whole list, ignoring the filters.
        int discovered = (int) entries.stream().filter(CollectionOpenPayload.Entry::obtained).count();
        Component chance = Component.translatable("screen.reelbound-glf253ba.collection_chance", chanceLevel);
        Component progress = Component.literal(discovered + " / " + entries.size());
        Identifier unlockedIcon = Identifier.fromNamespaceAndPath(
                "reelbound-glf253ba", "textures/gui/open_padlock.png");
        // The progress card is sized around its text: text width plus 26, with the icon at its
        // left edge and the text right-aligned 7 pixels from the right; a 40-pixel text gives a
        // 66-pixel card.
        int progressRight = right - 14;
        int progressTextWidth = font.width(progress);
        int progressPanelWidth = progressTextWidth + 26;
        int progressLeft = progressRight - progressPanelWidth;
        ReelboundUiStyle.card(graphics, progressLeft, top + 7, progressRight, top + 31, false, true);
        int progressTextX = progressRight - 7 - progressTextWidth;
        graphics.blit(RenderPipelines.GUI_TEXTURED, unlockedIcon,
                progressLeft + 5, top + 13, 0.0F, 0.0F, 12, 12, 64, 64, 64, 64, 0xFFFFFFFF);
        graphics.text(font, progress, progressTextX, top + 12, ReelboundUiStyle.ACCENT);
        // Wide panels put the chance text centred in its own card spanning right-270 to right-143;
        // narrower ones print it under the title, cut to the space left of the progress card.
        if (right - left >= 560) {
            ReelboundUiStyle.card(graphics, right - 270, top + 7, right - 143, top + 31, false, false);
            Component compactChance = ReelboundUiStyle.ellipsize(font, chance, 111);
            graphics.text(font, compactChance, right - 206 - font.width(compactChance) / 2, top + 12, ReelboundUiStyle.MUTED);
        } else {
            graphics.text(font, ReelboundUiStyle.ellipsize(font, chance, Math.max(10, progressLeft - left - 24)),
                    left + 18, top + 25, ReelboundUiStyle.MUTED);
        }
        ReelboundUiStyle.divider(graphics, left + 14, top + 38, right - 14);
        drawFilters(graphics, left, top, right, mouseX, mouseY);
        // The narrow layout shows either the grid or the detail panel at full width; the wide
        // layout splits them at splitX.
        if (layout.narrow()) {
            if (mobileDetails) drawDetail(graphics, left + 12, layout.contentTop(), right - 12, layout.contentBottom(), mouseX, mouseY, layout);
            else drawGrid(graphics, left + 12, layout.contentTop(), right - left - 24, layout.contentBottom(), mouseX, mouseY, layout);
        } else {
            int gridRight = layout.splitX() - 5;
            drawGrid(graphics, left + 12, layout.contentTop(), gridRight - left - 12, layout.contentBottom(), mouseX, mouseY, layout);
            ReelboundUiStyle.verticalDivider(graphics, layout.splitX() + 3, layout.contentTop() + 4, layout.contentBottom() - 4);
            drawDetail(graphics, layout.splitX() + 12, layout.contentTop(), right - 12, layout.contentBottom(), mouseX, mouseY, layout);
        }
        // The detail-scroll hint is shown exactly when mouseScrolled scrolls the detail panel:
        // narrow with details open, or a wide panel shorter than 255.
        Component hint = Component.translatable(layout.narrow() && mobileDetails || !layout.narrow() && bottom - top < 255
                ? "screen.reelbound-glf253ba.collection_detail_scroll"
                : "screen.reelbound-glf253ba.collection_scroll");
        graphics.text(font, ReelboundUiStyle.ellipsize(font, hint, right - left - 154), left + 16, bottom - 22, ReelboundUiStyle.MUTED);
        // mouseClicked tests the same rectangle to trigger backToMenu.
        ReelboundUiStyle.button(graphics, right - 132, bottom - 29, right - 16, bottom - 9,
                Component.translatable("screen.reelbound-glf253ba.back_to_menu"), ReelboundUiStyle.inside(mouseX, mouseY, right - 132, bottom - 29, right - 16, bottom - 9), true);
        // Drawn last so an open filter list covers the grid and detail panel beneath it.
        if (openFilter >= 0) drawFilterMenu(graphics, layout);
    }

    /**
     * Draws the search box, the reset button and the three filter dropdowns. On compact layouts
     * the search box spans the full width and reset moves to the second row beside the status
     * dropdown.
     */
    private void drawFilters(GuiGraphicsExtractor graphics, int left, int top, int right, int mouseX, int mouseY) {
        CollectionLayout layout = layout();
        int searchLeft = left + 12, searchTop = top + 40;
        int resetLeft = right - (layout.compactFilters() ? 92 : 112);
        int searchRight = layout.compactFilters() ? right - 12 : resetLeft - 6;
        ReelboundUiStyle.card(graphics, searchLeft, searchTop, searchRight, searchTop + 22, searchFocused, searchFocused);
        // An empty search shows the translated placeholder in the muted colour; otherwise the
        // typed text.
        Component shown = search.isEmpty() ? Component.translatable("screen.reelbound-glf253ba.collection_search") : Component.literal(search);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, shown, searchRight - searchLeft - 16),
                searchLeft + 8, searchTop + 7, search.isEmpty() ? ReelboundUiStyle.MUTED : ReelboundUiStyle.TEXT);
        if (!layout.compactFilters()) {
            ReelboundUiStyle.button(graphics, resetLeft, searchTop, right - 12, searchTop + 22,
                    Component.translatable("screen.reelbound-glf253ba.collection_reset"),
                    ReelboundUiStyle.inside(mouseX, mouseY, resetLeft, searchTop, right - 12, searchTop + 22), true);
        }
        // Each value key is built from the stored filter, e.g. category 1 gives "filter.fish".
        drawDropdown(graphics, layout.filterX(0), layout.filterY(0), layout.filterWidth(), 0,
                Component.translatable("screen.reelbound-glf253ba.filter_category"),
                Component.translatable("screen.reelbound-glf253ba.filter." + categoryValue()), mouseX, mouseY);
        drawDropdown(graphics, layout.filterX(1), layout.filterY(1), layout.filterWidth(), 1,
                Component.translatable("screen.reelbound-glf253ba.filter_rarity"),
                Component.translatable("screen.reelbound-glf253ba.filter." + rarityValue()), mouseX, mouseY);
        drawDropdown(graphics, layout.filterX(2), layout.filterY(2), layout.filterWidth(), 2,
                Component.translatable("screen.reelbound-glf253ba.filter_status"),
                Component.translatable("screen.reelbound-glf253ba.filter." + statusValue()), mouseX, mouseY);
        if (layout.compactFilters()) {
            ReelboundUiStyle.button(graphics, right - 12 - layout.filterWidth(), layout.filterY(2),
                    right - 12, layout.filterY(2) + 24,
                    Component.translatable("screen.reelbound-glf253ba.collection_reset"),
                    ReelboundUiStyle.inside(mouseX, mouseY, right - 12 - layout.filterWidth(),
                            layout.filterY(2), right - 12, layout.filterY(2) + 24), true);
        }
    }

    /**
     * Draws one 24-pixel dropdown header with a label line and a value line; the value turns to
     * the accent colour and the arrow flips while its list is open.
     */
    private void drawDropdown(GuiGraphicsExtractor graphics, int x, int y, int w, int id, Component label, Component value, int mouseX, int mouseY) {
        ReelboundUiStyle.card(graphics, x, y, x + w, y + 24,
                ReelboundUiStyle.inside(mouseX, mouseY, x, y, x + w, y + 24), openFilter == id);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, label, w - 22), x + 7, y + 3, ReelboundUiStyle.MUTED);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, value, w - 22), x + 7, y + 13, openFilter == id ? ReelboundUiStyle.ACCENT : ReelboundUiStyle.TEXT);
        Component arrow = Component.literal(openFilter == id ? "▴" : "▾");
        graphics.text(font, arrow, x + w - font.width(arrow) - 6, y + 8, ReelboundUiStyle.ACCENT);
    }

    /**
     * Draws the open filter list with 15-pixel rows plus 4 pixels of padding, so the seven rarity
     * rows need 109 pixels. The height grows with the reveal animation (never below 1) and the
     * scissor hides rows not yet revealed.
     */
    private void drawFilterMenu(GuiGraphicsExtractor graphics, CollectionLayout layout) {
        String[] keys = filterKeys(openFilter);
        int x = layout.filterX(openFilter), menuWidth = layout.menuWidth(openFilter);
        int fullMenuHeight = keys.length * 15 + 4;
        float reveal = ReelboundUiMotion.dropdownProgress(this, openFilter, true);
        int menuHeight = Math.max(1, Math.round(fullMenuHeight * reveal));
        int preferredY = layout.filterY(openFilter) + 26;
        // Opens below the dropdown when it fits above bottom-34, otherwise at the top of the
        // filter area; mouseClicked repeats this choice using the full height.
        int y = preferredY + menuHeight <= layout.bottom() - 34 ? preferredY : layout.top() + 38;
        ReelboundUiStyle.card(graphics, x, y, x + menuWidth, y + menuHeight, false, true);
        graphics.enableScissor(x, y, x + menuWidth, y + menuHeight);
        for (int index = 0; index < keys.length; index++) {
            int rowY = y + 2 + index * 15;
            // Rarity rows are offset by one because row 0 stands for rarity -1.
            boolean selected = (openFilter == 0 && index == category) || (openFilter == 1 && index == rarity + 1) || (openFilter == 2 && index == status);
            if (selected) ReelboundUiStyle.rounded(graphics, x + 3, rowY, x + menuWidth - 3, rowY + 13, 0xFF3A382F);
            graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.translatable("screen.reelbound-glf253ba.filter." + keys[index]), menuWidth - 14), x + 7, rowY + 2,
                    selected ? ReelboundUiStyle.ACCENT : ReelboundUiStyle.TEXT);
        }
        graphics.disableScissor();
    }

    /**
     * Row order equals the stored values: mouseClicked assigns the clicked row to category and
     * status directly and row - 1 to rarity.
     */
    private String[] filterKeys(int id) { return switch (id) { case 0 -> new String[]{"all", "fish", "treasure"}; case 1 -> new String[]{"all", "seafoam", "coral", "pearl", "abyssal", "mythic", "leviathan"}; default -> new String[]{"all", "obtained", "not_obtained"}; }; }
    private String categoryValue() { return category == 0 ? "all" : category == 1 ? "fish" : "treasure"; }
    /**
     * Indexing with rarity + 1 maps -1 to "all" and ordinal 0 to "seafoam".
     */
    private String rarityValue() { return new String[]{"all", "seafoam", "coral", "pearl", "abyssal", "mythic", "leviathan"}[rarity + 1]; }
    private String statusValue() { return status == 0 ? "all" : status == 1 ? "obtained" : "not_obtained"; }

    /**
     * Derives all panel geometry from the screen size: height at most 490, top at least 6. Below
     * 640 wide the layout is narrow; below 460 the filters wrap onto a second row and content
     * starts 128 instead of 102 below the top.
     */
    private CollectionLayout layout() {
        int panelWidth = ReelboundUiStyle.compactPanelWidth(width, 940, 12);
        int panelHeight = Math.min(490, Math.max(1, height - 12));
        int left = (width - panelWidth) / 2;
        int top = Math.max(6, (height - panelHeight) / 2);
        int right = left + panelWidth, bottom = top + panelHeight;
        boolean narrow = panelWidth < 640;
        boolean compactFilters = panelWidth < 460;
        int contentTop = top + (compactFilters ? 128 : 102);
        int contentBottom = bottom - 38;
        int splitX = left + (right - left) * 46 / 100;
        int dropdownGap = 5;
        // Compact layouts fit two dropdowns per row, e.g. a 400-wide panel gives (400-24-5)/2 =
        // 185; otherwise three per row capped at 176, so a 940-wide panel gets 176 instead of 302.
        int dropdownWidth = compactFilters
                ? (right - left - 24 - dropdownGap) / 2
                : Math.min(176, (right - left - 24 - dropdownGap * 2) / 3);
        return new CollectionLayout(left, top, right, bottom, contentTop, contentBottom, splitX,
                narrow, compactFilters, left + 12, dropdownWidth, dropdownGap);
    }

    /**
     * Lays visible entries out in fixed 50-pixel rows with 46-pixel cards and 5-pixel gaps,
     * drawing only the rows that fit from the current scroll row. mouseClicked repeats this
     * geometry to find the clicked card.
     */
    private void drawGrid(GuiGraphicsExtractor graphics, int x, int y, int gridWidth, int gridBottom, int mouseX, int mouseY, CollectionLayout layout) {
        List<CollectionOpenPayload.Entry> visible = visibleEntries();
        if (visible.isEmpty()) { int emptyY = y + Math.max(4, (gridBottom - y) / 2 - 4); graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.translatable("screen.reelbound-glf253ba.collection_empty"), gridWidth - 16), x + 8, emptyY, ReelboundUiStyle.MUTED); return; }
        // Column count steps with width: a 420-pixel grid gets 3 columns of (420-10)/3 = 136
        // pixels.
        int columns = gridWidth < 190 ? 1 : gridWidth < 280 ? 2 : gridWidth < 500 ? 3 : 4;
        int cardWidth = (gridWidth - (columns - 1) * 5) / columns, rowHeight = 50;
        int rows = (visible.size() + columns - 1) / columns;
        int maxRows = Math.max(1, (gridBottom - y) / rowHeight);
        // Keeps scroll valid after the list shrinks: 25 entries in 3 columns make 9 rows, and with
        // 5 rows on screen scroll stays within 0 to 4.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows - maxRows)));
        graphics.enableScissor(x, y, x + gridWidth, gridBottom);
        for (int index = scroll * columns; (!layout.narrow() || !mobileDetails) && index < visible.size() && index < (scroll + maxRows) * columns; index++) {
            int local = index - scroll * columns, cardX = x + (local % columns) * (cardWidth + 5), cardY = y + (local / columns) * rowHeight;
            CollectionOpenPayload.Entry entry = visible.get(index);
            boolean hovered = ReelboundUiStyle.inside(mouseX, mouseY, cardX, cardY, cardX + cardWidth, cardY + 46);
            ReelboundUiStyle.card(graphics, cardX, cardY, cardX + cardWidth, cardY + 46, hovered,
                    entry.index() == selectedIndex || (entry.index() == discoveryIndex && discoveryPulse > 0));
            drawCatchIcon(graphics, entry, cardX + 4, cardY + 9);
            int textColor = entry.obtained() ? ReelboundUiStyle.TEXT : 0xFF7F8B8C;
            Component name = Component.translatable(entry.nameKey());
            int textLeft = cardX + 25, textWidth = cardWidth - 30;
            graphics.text(font, ReelboundUiStyle.ellipsize(font, name, textWidth),
                    textLeft, cardY + 3, textColor);
            Component rarityText = Component.translatable("screen.reelbound-glf253ba.rarity." + rarityKey(entry.rarity()));
            graphics.text(font, ReelboundUiStyle.ellipsize(font, rarityText.copy().withStyle(ChatFormatting.BOLD), textWidth),
                    textLeft, cardY + 15, rarityColor(entry.rarity()));
            Component statusText = Component.translatable(entry.obtained()
                    ? "screen.reelbound-glf253ba.obtained"
                    : "screen.reelbound-glf253ba.not_obtained");
            if (entry.obtained()) {
                graphics.text(font, ReelboundUiStyle.ellipsize(font, statusText, textWidth),
                        textLeft, cardY + 27, 0xFFB9C9B7);
            } else if (textWidth < 68) {
                ReelboundUiStyle.rounded(graphics, textLeft - 2, cardY + 26, Math.min(cardX + cardWidth - 3, textLeft + textWidth + 2), cardY + 41, 0xAA383731);
                graphics.text(font, Component.literal("Not"), textLeft + 2, cardY + 25, 0xFFBBB7AD);
                graphics.text(font, Component.literal("Obtained"), textLeft + 2, cardY + 33, 0xFFBBB7AD);
            } else {
                ReelboundUiStyle.rounded(graphics, textLeft - 2, cardY + 26, Math.min(cardX + cardWidth - 3, textLeft + Math.min(textWidth, 92) + 2), cardY + 40, 0xAA383731);
                graphics.text(font, ReelboundUiStyle.ellipsize(font, statusText, Math.min(textWidth, 88)), textLeft + 2, cardY + 28, 0xFFBBB7AD);
            }
        }
        graphics.disableScissor();
    }

    /**
     * Detail content is positioned from bodyTop, which moves up by detailScroll, and clipped to
     * the panel; the narrow layout reserves the top 27 pixels for the back button.
     */
    private void drawDetail(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int mouseX, int mouseY, CollectionLayout layout) {
        CollectionOpenPayload.Entry entry = selectedEntry();
        ReelboundUiStyle.card(graphics, left, top, right, bottom, false, false);
        if (detailTransition > 0) {
            // The fade bar's alpha is detailTransition * 15 capped at 110: 105 on the first frame
            // after a request, dropping by 15 each frame.
            int alpha = Math.min(110, detailTransition * 15);
            ReelboundUiStyle.rounded(graphics, left + 3, top + 2, right - 3, top + 4, (alpha << 24) | 0x8FC6BB);
        }
        if (layout.narrow()) ReelboundUiStyle.button(graphics, left + 8, top + 5, left + 82, top + 23, Component.translatable("screen.reelbound-glf253ba.collection_back_entries"), ReelboundUiStyle.inside(mouseX, mouseY, left + 8, top + 5, left + 82, top + 23), true);
        if (entry == null) { graphics.text(font, Component.translatable("screen.reelbound-glf253ba.collection_select"), left + 14, top + 36, ReelboundUiStyle.MUTED); return; }
        graphics.enableScissor(left + 4, top + (layout.narrow() ? 27 : 4), right - 4, bottom - 4);
        int bodyTop = top + (layout.narrow() ? 29 : 7) - detailScroll;

        // Header.
        int headerRight = right - 9;
        ReelboundUiStyle.card(graphics, left + 7, bodyTop, headerRight, bodyTop + 46, false, true);
        drawCatchIcon(graphics, entry, left + 14, bodyTop + 13);
        int titleX = left + 46, titleWidth = right - titleX - 20;
        graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.translatable(entry.nameKey()), titleWidth),
                titleX, bodyTop + 7, entry.obtained() ? ReelboundUiStyle.TEXT : 0xFF879193);
        Component category = Component.translatable("screen.reelbound-glf253ba.category." + categoryKey(entry.category()));
        graphics.text(font, ReelboundUiStyle.ellipsize(font, category, titleWidth), titleX, bodyTop + 20, ReelboundUiStyle.MUTED);
        Component obtained = Component.translatable(entry.obtained()
                ? "screen.reelbound-glf253ba.obtained"
                : "screen.reelbound-glf253ba.not_obtained");
        Component rarityText = Component.translatable("screen.reelbound-glf253ba.rarity." + rarityKey(entry.rarity()))
                .withStyle(ChatFormatting.BOLD);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, rarityText,
                        Math.max(36, titleWidth - font.width(obtained) - 12)), titleX, bodyTop + 33, rarityColor(entry.rarity()));
        graphics.text(font, obtained, headerRight - 10 - font.width(obtained),
                bodyTop + 33, entry.obtained() ? 0xFF9EB9A8 : 0xFF858782);

        // Shared comparison biome.
        int selectorY = bodyTop + 52;
        // An empty comparison list shows a dash, with a fixed id used only for the colour;
        // otherwise the id at selectedBiome, which apply, requestDetail and the keyboard keep
        // inside the list.
        String selectedBiomeId = entry.comparisonBiomes().isEmpty() ? "minecraft:ocean" : entry.comparisonBiomes().get(selectedBiome);
        String selectedBiomeName = entry.comparisonBiomes().isEmpty() ? "—" : biomeName(selectedBiomeId);
        int selectorLeft = left + 10, selectorRight = right - 10;
        ReelboundUiStyle.card(graphics, selectorLeft, selectorY, selectorRight, selectorY + 30,
                ReelboundUiStyle.inside(mouseX, mouseY, selectorLeft, selectorY, selectorRight, selectorY + 30),
                biomeDropdownOpen);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.collection_biome")
                        .copy().withStyle(ChatFormatting.BOLD),
                selectorLeft + 7, selectorY + 3, ReelboundUiStyle.MUTED);
        Component biomeValue = Component.literal(selectedBiomeName);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, biomeValue, selectorRight - selectorLeft - 24),
                selectorLeft + 7, selectorY + 16, biomeColor(selectedBiomeId));
        graphics.text(font, Component.literal(biomeDropdownOpen ? "▴" : "▾"),
                selectorRight - 15, selectorY + 12, ReelboundUiStyle.ACCENT);

        // Main analytical panels.
        int gridTop = selectorY + 37;
        int gap = 6;
        int innerLeft = left + 7;
        int innerRight = headerRight;
        // Splits the inner width into two tiles with a 6-pixel gap, laid out as a 2 by 2 grid of
        // 78-pixel tiles.
        int tileWidth = (innerRight - innerLeft - gap) / 2;
        int tileHeight = 78;
        int rowGap = 6;
        int secondRow = gridTop + tileHeight + rowGap;
        int rightTile = innerLeft + tileWidth + gap;

        // Environment card: up to two habitat names, otherwise a habitat count.
        ReelboundUiStyle.card(graphics, innerLeft, gridTop, innerLeft + tileWidth, gridTop + tileHeight, false, false);
        graphics.item(new ItemStack(Items.WATER_BUCKET), innerLeft + 7, gridTop + 3);
        panelHeading(graphics, innerLeft + 26, gridTop + 7, "screen.reelbound-glf253ba.collection_biomes", 0xFF8FC6BB);
        String habitatOne = entry.biomes().isEmpty() ? "—" : biomeName(entry.biomes().get(0));
        // The second habitat line shows the second name plus a count of the rest, so four habitats
        // give "Name  +2"; with one or none it shows the habitat count text instead.
        String habitatTwo = entry.biomes().size() > 1
                ? biomeName(entry.biomes().get(1)) + (entry.biomes().size() > 2 ? "  +" + (entry.biomes().size() - 2) : "")
                : Component.translatable("screen.reelbound-glf253ba.collection_habitat_count", entry.biomes().size()).getString();
        graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.literal(habitatOne), tileWidth - 16), innerLeft + 8, gridTop + 26, ReelboundUiStyle.TEXT);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.literal(habitatTwo), tileWidth - 16), innerLeft + 8, gridTop + 43, ReelboundUiStyle.MUTED);

        // Probability card.
        ReelboundUiStyle.card(graphics, rightTile, gridTop, rightTile + tileWidth, gridTop + tileHeight, false, false);
        graphics.item(new ItemStack(Items.COMPASS), rightTile + 7, gridTop + 3);
        panelHeading(graphics, rightTile + 26, gridTop + 7, "screen.reelbound-glf253ba.collection_probabilities", 0xFF8FC6BB);
        // Probabilities come only from the detail reply; the rarity probability is shown even when
        // the selected biome is unavailable, the other two become a dash.
        if (detail == null) {
            graphics.text(font, Component.translatable("screen.reelbound-glf253ba.collection_loading"), rightTile + 8, gridTop + 30, ReelboundUiStyle.MUTED);
        } else {
            drawMetric(graphics, rightTile + 8, rightTile + tileWidth - 8, gridTop + 25,
                    "screen.reelbound-glf253ba.collection_rarity_label", percent(detail.rarityProbability()), rarityColor(entry.rarity()));
            drawMetric(graphics, rightTile + 8, rightTile + tileWidth - 8, gridTop + 39,
                    "screen.reelbound-glf253ba.collection_item_label",
                    detail.available() ? percent(detail.conditionalProbability()) : "—", ReelboundUiStyle.TEXT);
            drawMetric(graphics, rightTile + 8, rightTile + tileWidth - 8, gridTop + 53,
                    "screen.reelbound-glf253ba.collection_roll_label",
                    detail.available() ? percent(detail.overallProbability()) : "—", 0xFF8FC6BB);
        }

        // Value and catch metadata.
        ReelboundUiStyle.card(graphics, innerLeft, secondRow, innerLeft + tileWidth, secondRow + tileHeight, false, true);
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                Identifier.fromNamespaceAndPath("reelbound-glf253ba", "textures/item/pearls.png"),
                innerLeft + 8, secondRow + 4, 0.0F, 0.0F, 14, 14, 128, 128, 128, 128, 0xFFFFFFFF);
        panelHeading(graphics, innerLeft + 26, secondRow + 7, "screen.reelbound-glf253ba.collection_prices", 0xFFD0B987);
        // Checked before detail so unsellable entries show their note without waiting for a reply.
        if (!entry.sellable()) {
            graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.translatable("screen.reelbound-glf253ba.not_sellable"), tileWidth - 16), innerLeft + 8, secondRow + 30, 0xFFB18D83);
        } else if (detail == null) {
            graphics.text(font, Component.translatable("screen.reelbound-glf253ba.collection_loading"), innerLeft + 8, secondRow + 30, ReelboundUiStyle.MUTED);
        } else {
            drawMetric(graphics, innerLeft + 8, innerLeft + tileWidth - 8, secondRow + 25,
                    "screen.reelbound-glf253ba.collection_selected_value",
                    detail.available() ? detail.selectedBiomeValue() + " Pearls" : "—", ReelboundUiStyle.TEXT);
            // The value range is shown regardless of detail.available(), unlike the selected-biome
            // value above it.
            drawMetric(graphics, innerLeft + 8, innerLeft + tileWidth - 8, secondRow + 39,
                    "screen.reelbound-glf253ba.collection_value_range",
                    detail.minimumBiomeValue() + "–" + detail.maximumBiomeValue(), ReelboundUiStyle.TEXT);
            drawMetric(graphics, innerLeft + 8, innerLeft + tileWidth - 8, secondRow + 53,
                    "screen.reelbound-glf253ba.collection_best_location",
                    biomeName(detail.bestLocation()), 0xFF8FC6BB);
        }

        ReelboundUiStyle.card(graphics, rightTile, secondRow, rightTile + tileWidth, secondRow + tileHeight, false, false);
        panelHeading(graphics, rightTile + 8, secondRow + 7, "screen.reelbound-glf253ba.collection_catch_details", 0xFF8FC6BB);
        drawCatchIcon(graphics, entry, rightTile + 8, secondRow + 28);
        Component catchType = Component.translatable("screen.reelbound-glf253ba.category." + categoryKey(entry.category()));
        graphics.text(font, ReelboundUiStyle.ellipsize(font, catchType, tileWidth - 42), rightTile + 30, secondRow + 29, ReelboundUiStyle.TEXT);
        Component discovery = Component.translatable(entry.obtained()
                ? "screen.reelbound-glf253ba.obtained"
                : "screen.reelbound-glf253ba.not_obtained");
        graphics.text(font, ReelboundUiStyle.ellipsize(font, discovery, tileWidth - 42), rightTile + 30, secondRow + 44,
                entry.obtained() ? 0xFF9EB9A8 : ReelboundUiStyle.MUTED);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.translatable("screen.reelbound-glf253ba.collection_odds_note"), tileWidth - 16),
                rightTile + 8, secondRow + 61, ReelboundUiStyle.MUTED);

        // The scissor ends first so the biome list can extend outside the clipped body.
        graphics.disableScissor();
        if (biomeDropdownOpen && !entry.comparisonBiomes().isEmpty()) {
            drawBiomeMenu(graphics, entry, selectorLeft, selectorY, selectorRight, bottom);
        }
    }

    /**
     * Draws a bold heading cut to 160 pixels.
     */
    private void panelHeading(GuiGraphicsExtractor graphics, int x, int y, String key, int color) {
        Component heading = Component.translatable(key).copy().withStyle(ChatFormatting.BOLD);
        graphics.text(font, ReelboundUiStyle.ellipsize(font, heading, 160), x, y, color);
    }

    /**
     * Gives label and value half the width each (at least 16 and 18 pixels) and right-aligns the
     * value at the right edge.
     */
    private void drawMetric(GuiGraphicsExtractor graphics, int left, int right, int y, String labelKey, String value, int valueColor) {
        Component label = Component.translatable(labelKey);
        Component shownLabel = ReelboundUiStyle.ellipsize(font, label, Math.max(16, (right - left) / 2 - 4));
        Component shownValue = ReelboundUiStyle.ellipsize(font, Component.literal(value), Math.max(18, (right - left) / 2 - 2));
        graphics.text(font, shownLabel, left, y, ReelboundUiStyle.MUTED);
        graphics.text(font, shownValue, right - font.width(shownValue), y, valueColor);
    }

    /**
     * Draws the comparison biome list with 18-pixel rows, starting at biomeMenuScroll. It opens
     * below the selector if it ends above panelBottom-8, otherwise above it but not higher than
     * topForDetail; mouseClicked and mouseScrolled repeat this placement.
     */
    private void drawBiomeMenu(GuiGraphicsExtractor graphics, CollectionOpenPayload.Entry entry, int left, int selectorY, int right, int panelBottom) {
        int visibleRows = visibleBiomeRows(entry, panelBottom);
        // With 10 biomes and 6 rows shown, the scroll is held between 0 and 4.
        biomeMenuScroll = Math.max(0, Math.min(biomeMenuScroll, entry.comparisonBiomes().size() - visibleRows));
        int menuHeight = visibleRows * 18 + 4;
        int y = selectorY + 32 + menuHeight <= panelBottom - 8
                ? selectorY + 32 : Math.max(topForDetail(), selectorY - menuHeight - 2);
        ReelboundUiStyle.card(graphics, left, y, right, y + menuHeight, false, true);
        graphics.enableScissor(left + 2, y + 2, right - 2, y + menuHeight - 2);
        for (int row = 0; row < visibleRows; row++) {
            int index = biomeMenuScroll + row;
            int rowY = y + 2 + row * 18;
            boolean selected = index == selectedBiome;
            if (selected) ReelboundUiStyle.rounded(graphics, left + 3, rowY, right - 3, rowY + 16, 0xFF3A382F);
            graphics.text(font, ReelboundUiStyle.ellipsize(font, Component.literal(biomeName(entry.comparisonBiomes().get(index))), right - left - 16), left + 7, rowY + 4, biomeColor(entry.comparisonBiomes().get(index)));
        }
        graphics.disableScissor();
    }

    /**
     * Top limit for a biome list opened upward, 3 pixels below the content area.
     */
    private int topForDetail() { return layout().contentTop() + 3; }

    /**
     * Rows that fit between topForDetail and the panel bottom less 12, at most 6 and at most the
     * number of biomes, never below 1: 130 pixels of height give (130-12)/18 = 6.
     */
    private int visibleBiomeRows(CollectionOpenPayload.Entry entry, int panelBottom) {
        int room = Math.max(1, (panelBottom - topForDetail() - 12) / 18);
        return Math.max(1, Math.min(entry.comparisonBiomes().size(), Math.min(6, room)));
    }

    /**
     * Greedy word wrap on single spaces: words are added while the line fits, otherwise the line
     * is drawn and the word starts the next one, lineHeight lower; a word wider than the space
     * still gets its own line.
     */
    private void drawWrapped(GuiGraphicsExtractor graphics, String text, int x, int y, int right, int color, int lineHeight) {
        StringBuilder line = new StringBuilder(); int lineY = y;
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (font.width(candidate) > right - x && !line.isEmpty()) { graphics.text(font, Component.literal(line.toString()), x, lineY, color); line.setLength(0); line.append(word); lineY += lineHeight; }
            else line = new StringBuilder(candidate);
        }
        if (!line.isEmpty()) graphics.text(font, Component.literal(line.toString()), x, lineY, color);
    }

    /**
     * Rebuilt on every call in list order. Search text is matched as a lowercase substring of the
     * translated name; all four conditions must hold.
     */
    private List<CollectionOpenPayload.Entry> visibleEntries() {
        String needle = search.toLowerCase(Locale.ROOT);
        return entries.stream().filter(entry -> {
            String name = Component.translatable(entry.nameKey()).getString().toLowerCase(Locale.ROOT);
            // category - 1 because stored category 0 means all.
            boolean categoryMatch = category == 0 || entry.category() == category - 1;
            boolean rarityMatch = rarity < 0 || entry.rarity() == rarity;
            boolean statusMatch = status == 0 || (status == 1 ? entry.obtained() : !entry.obtained());
            return (needle.isEmpty() || name.contains(needle)) && categoryMatch && rarityMatch && statusMatch;
        }).toList();
    }

    /**
     * Looks up the whole list, not just visible entries, so a selection kept by apply can be
     * hidden by the filters.
     */
    private CollectionOpenPayload.Entry selectedEntry() {
        return entries.stream().filter(entry -> entry.index() == selectedIndex).findFirst().orElse(null);
    }

    /**
     * Builds a biome translation key from the id, defaulting the namespace to minecraft:
     * "minecraft:warm_ocean" becomes "biome.minecraft.warm_ocean".
     */
    private String biomeName(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return Component.translatable("biome." + namespace + "." + path).getString();
    }

    /**
     * Picks a colour by the first keyword found in the lowercased id, tested in order: cold words
     * first, then warm, then swamp, else the default teal. "snowy_taiga" gets the cold colour.
     */
    private static int biomeColor(String id) {
        String biome = id.toLowerCase(Locale.ROOT);
        if (biome.contains("frozen") || biome.contains("cold") || biome.contains("snow") || biome.contains("taiga")) return 0xFF9EC9DE;
        if (biome.contains("warm") || biome.contains("jungle") || biome.contains("mangrove")) return 0xFFE3BC72;
        if (biome.contains("swamp")) return 0xFF9BC58F;
        return 0xFF8FC6BB;
    }

    /**
     * Ordinals 0 to 4 have their own colour; 5 and any other value share the default.
     */
    private static int rarityColor(int ordinal) { return switch (ordinal) {
        case 0 -> 0xFF79BFB0;
        case 1 -> 0xFFE88970;
        case 2 -> 0xFFD5D2C8;
        case 3 -> 0xFF9A8CC5;
        case 4 -> 0xFFD4A96B;
        default -> 0xFFEB7474;
    }; }

    /**
     * Obtained entries and items outside this mod's namespace draw as normal items. Unobtained mod
     * items draw their flat item texture from textures/item/<path>.png, tinted grey, as a locked
     * look.
     */
    private void drawCatchIcon(GuiGraphicsExtractor graphics, CollectionOpenPayload.Entry entry, int x, int y) {
        if (entry.obtained()) { graphics.item(entry.icon(), x, y); return; }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(entry.icon().getItem());
        if (!"reelbound-glf253ba".equals(itemId.getNamespace())) { graphics.item(entry.icon(), x, y); return; }
        Identifier texture = Identifier.fromNamespaceAndPath(itemId.getNamespace(), "textures/item/" + itemId.getPath() + ".png");
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, 16, 16, 128, 128, 128, 128, 0xFF858A88);
    }

    /**
     * Any ordinal other than 0 maps to treasure.
     */
    private static String categoryKey(int ordinal) { return ordinal == 0 ? "fish" : "treasure"; }
    private static String rarityKey(int ordinal) { return switch (ordinal) {
        case 0 -> "seafoam";
        case 1 -> "coral";
        case 2 -> "pearl";
        case 3 -> "abyssal";
        case 4 -> "mythic";
        default -> "leviathan";
    }; }
    /**
     * Takes a fraction, not a percentage: 0.1234 gives "12.34%", 0.00004 (0.004%) gives "<0.01%",
     * and zero or negative gives "0%".
     */
    private static String percent(double value) {
        if (value <= 0.0D) return "0%";
        double percent = value * 100.0D;
        if (percent < 0.005D) return "<0.01%";
        return String.format(Locale.ROOT, "%.2f%%", percent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        ReelboundUiMotion.press(this, event.x(), event.y());
        CollectionLayout layout = layout();
        int left = layout.left(), top = layout.top(), right = layout.right(), bottom = layout.bottom();
        int searchLeft = left + 12, searchTop = top + 40;
        // On compact layouts this is the left edge of the reset button beside the status dropdown.
        int resetLeft = right - (layout.compactFilters() ? 12 + layout.filterWidth() : 112);
        int searchRight = layout.compactFilters() ? right - 12 : resetLeft - 6;
        // Computed before the open list is handled so a click on a header keeps the list open here
        // and lets the toggle below close it (same header) or switch it; closing first would
        // reopen the same list.
        boolean filterToggleHit = false;
        for (int index = 0; index < 3; index++) {
            int filterX = layout.filterX(index), filterY = layout.filterY(index);
            filterToggleHit |= ReelboundUiStyle.inside(event.x(), event.y(), filterX, filterY, filterX + layout.filterWidth(), filterY + 24);
        }
        // An open filter list is tested first because it can lie over other controls. A click
        // outside it closes the list, unless it is on a filter header, whose toggle below decides,
        // and then carries on to the checks below.
        if (openFilter >= 0) {
            String[] keys = filterKeys(openFilter);
            int menuWidth = layout.menuWidth(openFilter), menuHeight = keys.length * 15 + 4;
            int preferredY = layout.filterY(openFilter) + 26;
            int menuY = preferredY + menuHeight <= bottom - 34 ? preferredY : top + 38;
            int menuX = layout.filterX(openFilter);
            if (ReelboundUiStyle.inside(event.x(), event.y(), menuX, menuY, menuX + menuWidth, menuY + menuHeight)) {
                // Row from the click offset: with menuY 150, a click at y 185 gives (185-152)/15 =
                // 2.2, row 2.
                int selected = (int) ((event.y() - menuY - 2.0D) / 15.0D);
                // Choosing a value closes the list, drops search focus and reselects the first
                // visible entry under the new filter.
                if (selected >= 0 && selected < keys.length) { if (openFilter == 0) category = selected; else if (openFilter == 1) rarity = selected - 1; else status = selected; openFilter = -1; searchFocused = false; resetSelection(); }
                return true;
            }
            if (!filterToggleHit) openFilter = -1;
        }
        // Focus is cleared by any click outside the box, which lets later typing go to the default
        // handler.
        if (ReelboundUiStyle.inside(event.x(), event.y(), searchLeft, searchTop, searchRight, searchTop + 22)) { searchFocused = true; return true; }
        searchFocused = false;
        // Clears every filter and menu, then reselects from the full list.
        if (!layout.compactFilters() && ReelboundUiStyle.inside(event.x(), event.y(), resetLeft, searchTop, right - 12, searchTop + 22)
                || layout.compactFilters() && ReelboundUiStyle.inside(event.x(), event.y(), resetLeft, layout.filterY(2), right - 12, layout.filterY(2) + 24)) { search = ""; category = 0; rarity = -1; status = 0; openFilter = -1; biomeDropdownOpen = false; biomeMenuScroll = 0; resetSelection(); return true; }
        for (int index = 0; index < 3; index++) {
            int filterX = layout.filterX(index), filterY = layout.filterY(index);
            if (ReelboundUiStyle.inside(event.x(), event.y(), filterX, filterY, filterX + layout.filterWidth(), filterY + 24)) {
                // Only one menu is open at a time: toggling a filter closes the biome list.
                openFilter = openFilter == index ? -1 : index; biomeDropdownOpen = false; return true;
            }
        }
        if (ReelboundUiStyle.inside(event.x(), event.y(), right - 132, bottom - 29, right - 16, bottom - 9)) { backToMenu(); return true; }
        // Leaves the narrow detail view and returns to the grid at the top of the detail scroll.
        if (layout.narrow() && mobileDetails && ReelboundUiStyle.inside(event.x(), event.y(), left + 20, layout.contentTop() + 5, left + 94, layout.contentTop() + 23)) {
            mobileDetails = false; detailScroll = 0; return true;
        }
        CollectionOpenPayload.Entry entry = selectedEntry();
        int detailX = layout.narrow() ? left + 12 : layout.splitX() + 12, detailRight = right - 12;
        // Detail controls only react where the panel is shown: always on wide layouts, only in
        // detail mode on narrow ones.
        if (entry != null && !layout.narrow() || entry != null && mobileDetails) {
            int panelTop = layout.contentTop();
            // Repeats drawDetail's bodyTop and selector position so clicks line up with what is
            // drawn after scrolling.
            int bodyTop = panelTop + (layout.narrow() ? 29 : 7) - detailScroll;
            int selectorY = bodyTop + 52, selectorLeft = detailX + 10, selectorRight = detailRight - 10;
            int visibleRows = visibleBiomeRows(entry, layout.contentBottom()), menuHeight = visibleRows * 18 + 4;
            int menuY = selectorY + 32 + menuHeight <= layout.contentBottom() - 8 ? selectorY + 32 : Math.max(topForDetail(), selectorY - menuHeight - 2);
            if (biomeDropdownOpen && visibleRows > 0 && ReelboundUiStyle.inside(event.x(), event.y(), selectorLeft, menuY, selectorRight, menuY + menuHeight)) {
                int row = (int) ((event.y() - menuY - 2.0D) / 18.0D);
                // The clicked row maps to scroll + row in the full biome list, then a new detail
                // is requested.
                if (row >= 0 && row < visibleRows) { selectedBiome = biomeMenuScroll + row; biomeDropdownOpen = false; requestDetail(); }
                return true;
            }
            if (!entry.comparisonBiomes().isEmpty() && ReelboundUiStyle.inside(event.x(), event.y(), selectorLeft, selectorY, selectorRight, selectorY + 30)) {
                biomeDropdownOpen = !biomeDropdownOpen; openFilter = -1;
                // Re-clamps the list scroll when the toggle runs, as the entry may have fewer
                // biomes than before.
                biomeMenuScroll = Math.max(0, Math.min(biomeMenuScroll, Math.max(0, entry.comparisonBiomes().size() - visibleRows)));
                return true;
            }
            // A click anywhere else closes the biome list and still goes on to the grid test.
            if (biomeDropdownOpen) biomeDropdownOpen = false;
        }
        // Repeats drawGrid's columns, card width and row height, using scroll as clamped by the
        // last draw.
        int gridX = left + 12, gridWidth = layout.narrow() ? right - left - 24 : layout.splitX() - 5 - gridX, gridTop = layout.contentTop();
        int columns = gridWidth < 190 ? 1 : gridWidth < 280 ? 2 : gridWidth < 500 ? 3 : 4, cardWidth = (gridWidth - (columns - 1) * 5) / columns, rowHeight = 50;
        List<CollectionOpenPayload.Entry> visible = visibleEntries();
        int maxRows = Math.max(1, (layout.contentBottom() - gridTop) / rowHeight), start = scroll * columns;
        for (int index = start; (!layout.narrow() || !mobileDetails) && index < visible.size() && index < start + maxRows * columns; index++) {
            int local = index - start, cardX = gridX + (local % columns) * (cardWidth + 5), cardY = gridTop + (local / columns) * rowHeight;
            if (ReelboundUiStyle.inside(event.x(), event.y(), cardX, cardY, cardX + cardWidth, cardY + 46)) {
                // A picked card gets its preferred biome and a reset detail view; on narrow
                // layouts it switches to the detail panel.
                selectedIndex = visible.get(index).index(); selectedBiome = preferredBiomeIndex(visible.get(index));
                biomeDropdownOpen = false; biomeMenuScroll = 0; detailScroll = 0; if (layout.narrow()) mobileDetails = true; requestDetail(); return true;
            }
        }
        return true;
    }

    /**
     * Called after any search or filter change: back to the top of the grid and detail, biome list
     * closed, first visible entry selected.
     */
    private void resetSelection() { scroll = 0; detailScroll = 0; biomeDropdownOpen = false; biomeMenuScroll = 0; selectFirstAndRequest(); }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (vertical == 0.0D) return false;
        CollectionLayout layout = layout(); CollectionOpenPayload.Entry selected = selectedEntry();
        if (biomeDropdownOpen && selected != null && !selected.comparisonBiomes().isEmpty()) {
            int visibleRows = visibleBiomeRows(selected, layout.contentBottom()), menuHeight = visibleRows * 18 + 4;
            int detailLeft = layout.narrow() ? layout.left() + 12 : layout.splitX() + 12, detailRight = layout.right() - 12;
            int selectorY = layout.contentTop() + (layout.narrow() ? 29 : 7) - detailScroll + 52;
            int menuY = selectorY + 32 + menuHeight <= layout.contentBottom() - 8 ? selectorY + 32 : Math.max(topForDetail(), selectorY - menuHeight - 2);
            if (ReelboundUiStyle.inside(x, y, detailLeft + 10, menuY, detailRight - 10, menuY + menuHeight)) {
                // One wheel step moves the biome list one row, within 0 and size - visibleRows.
                biomeMenuScroll = Math.max(0, Math.min(selected.comparisonBiomes().size() - visibleRows, biomeMenuScroll + (vertical < 0 ? 1 : -1))); return true;
            }
        }
        // Matches the render hint: the detail scrolls in narrow detail mode, or on wide panels
        // shorter than 255.
        boolean detailView = layout.narrow() ? mobileDetails : layout.bottom() - layout.top() < 255;
        boolean overDetail = layout.narrow() ? x >= layout.left() + 12 : x >= layout.splitX() + 12;
        if (detailView && overDetail && y >= layout.contentTop() && y <= layout.contentBottom()) {
            int topInset = layout.narrow() ? 34 : 8, visibleHeight = layout.contentBottom() - layout.contentTop() - topInset;
            // Detail content is treated as 250 pixels tall: with 180 visible the offset goes from
            // 0 to 70, about four 18-pixel steps.
            int maxScroll = Math.max(0, 250 - Math.max(0, visibleHeight)); detailScroll = Math.max(0, Math.min(maxScroll, detailScroll + (vertical < 0 ? 18 : -18))); return true;
        }
        // Returns false outside the grid area or while the narrow detail view hides the grid, so
        // the wheel is left unhandled there.
        if (layout.narrow() && mobileDetails || !(y >= layout.contentTop()) || !(y <= layout.contentBottom())) return false;
        int gridWidth = layout.narrow() ? layout.right() - layout.left() - 24 : layout.splitX() - 5 - (layout.left() + 12), columns = gridWidth < 190 ? 1 : gridWidth < 280 ? 2 : gridWidth < 500 ? 3 : 4;
        // Same row and column math as drawGrid, so grid scroll stops where drawing would clamp it.
        int rows = (visibleEntries().size() + columns - 1) / columns, visibleRows = Math.max(1, (layout.contentBottom() - layout.contentTop()) / 50);
        int maxScroll = Math.max(0, rows - visibleRows); scroll = Math.max(0, Math.min(maxScroll, scroll + (vertical < 0 ? 1 : -1))); return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Only printable ASCII (codes 32 to 126) is added while the search box has focus; each
        // character reselects from the newly filtered list.
        if (searchFocused && event.codepoint() >= 32 && event.codepoint() < 127) { search += Character.toString((char) event.codepoint()); resetSelection(); return true; }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (biomeDropdownOpen) {
            CollectionOpenPayload.Entry entry = selectedEntry();
            if (entry != null && !entry.comparisonBiomes().isEmpty()) {
                if (event.key() == GLFW.GLFW_KEY_DOWN || event.key() == GLFW.GLFW_KEY_UP) {
                    int step = event.key() == GLFW.GLFW_KEY_DOWN ? 1 : -1;
                    selectedBiome = Math.floorMod(selectedBiome + step, entry.comparisonBiomes().size());
                    requestDetail(); return true;
                }
                if (event.key() == GLFW.GLFW_KEY_ENTER) { biomeDropdownOpen = false; requestDetail(); return true; }
            }
        }
        // Escape closes one layer per press: filter list, biome list, narrow detail view, then the
        // screen, clearing closedByServer so removed() tells the server.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { if (openFilter >= 0) openFilter = -1; else if (biomeDropdownOpen) biomeDropdownOpen = false; else if (layout().narrow() && mobileDetails) mobileDetails = false; else { closedByServer = false; Minecraft.getInstance().setScreen(null); } return true; }
        // Backspace removes the last character only while the search has focus and text, then
        // reselects.
        if (searchFocused && event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) { search = search.substring(0, search.length() - 1); resetSelection(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        if (!closedByServer && sessionId != null) ClientPlayNetworking.send(new CollectionRequestPayload(sessionId, ++requestId, CollectionRequestPayload.CLOSE, -1, -1));
        if (current == this) current = null;
    }

    /**
     * Marks the screen as closed by the server so the removed() that follows setScreen(null) does
     * not also send CLOSE after BACK_TO_MENU.
     */
    private void backToMenu() {
        if (sessionId == null) return;
        closedByServer = true;
        ClientPlayNetworking.send(new CollectionRequestPayload(sessionId, ++requestId, CollectionRequestPayload.BACK_TO_MENU, -1, -1));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Screen geometry computed by layout(); filterStart is the left edge of the first dropdown and
     * filterGap the space between dropdowns.
     */
    private record CollectionLayout(int left, int top, int right, int bottom, int contentTop,
                                    int contentBottom, int splitX, boolean narrow,
                                    boolean compactFilters, int filterStart, int filterWidth,
                                    int filterGap) {
        /**
         * Dropdowns sit side by side, e.g. width 176 and gap 5 give offsets 0, 181 and 362; on
         * compact layouts the status dropdown wraps to the row start.
         */
        private int filterX(int index) {
            if (compactFilters && index == 2) return filterStart;
            return filterStart + index * (filterWidth + filterGap);
        }

        /**
         * Compact layouts put the status dropdown on a second row 25 pixels lower, which is why
         * content starts lower there.
         */
        private int filterY(int index) {
            return compactFilters && index == 2 ? top + 91 : top + 66;
        }

        /**
         * Each filter list is as wide as its dropdown.
         */
        private int menuWidth(int index) {
            return filterWidth;
        }
    }
}
