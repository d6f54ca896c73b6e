/*
 * Client-side storage screen that shows the player's 36 inventory slots beside one 36-slot page of
 * storage, and turns clicks into storage requests. All state is copied in from a
 * StorageOpenPayload by apply, either at construction or when open receives another payload for
 * the same session. Each user action sends a StorageRequestPayload carrying the session id, a
 * fresh request id and the current page, and sets waiting. While waiting, clicks are swallowed and
 * action buttons are drawn inactive until the next payload is applied. Render and click handling
 * each compute the same layout from the screen size, so the two must change together.
 */
package fensaren.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import fensaren.networking.StorageOpenPayload;
import fensaren.networking.StorageRequestPayload;

public final class StorageScreen extends Screen {
    /**
     * The most recently created storage screen, cleared again in removed when that same instance
     * goes away.
     */
    private static StorageScreen current;

    private UUID sessionId;
    private List<ItemStack> storage = List.of();
    private List<ItemStack> inventory = List.of();
    private int page;
    private int pages = 1;
    private int capacity;
    private int totalStacks;
    private long pearls;
    private long pageCost;
    /**
     * Keys ending in storage_ready are treated as the idle state, and no feedback line is drawn
     * for them.
     */
    private String feedbackKey = "screen.reelbound-glf253ba.storage_ready";
    /**
     * Set by send and cleared only by apply, so it stays true until the server answers with a new
     * open payload.
     */
    private boolean waiting;
    /**
     * Marks a close the server already knows about, so removed does not send a second CLOSE
     * request.
     */
    private boolean closing;
    /**
     * True means clicks pick individual slots, and false means transfer buttons move everything
     * with an empty selection list.
     */
    private boolean selectionMode = true;
    /**
     * Slot indexes are local to the visible 36-slot grid, and the linked set keeps them in click
     * order for the request.
     */
    private final Set<Integer> selectedStorage = new LinkedHashSet<>();
    private final Set<Integer> selectedInventory = new LinkedHashSet<>();
    private long requestId;

    private StorageScreen(StorageOpenPayload payload) {
        super(Component.translatable("screen.reelbound-glf253ba.storage_title"));
        apply(payload);
    }

    /**
     * A payload for the session already on screen refreshes it in place and keeps the current
     * instance, while any other session gets a new screen.
     */
    public static void open(StorageOpenPayload payload) {
        var client = Minecraft.getInstance();
        if (client.screen instanceof StorageScreen storage && storage.sessionId.equals(payload.sessionId())) {
            storage.apply(payload);
            return;
        }
        current = new StorageScreen(payload);
        client.setScreen(current);
    }

    /**
     * Does nothing unless a storage screen is showing, and the message key is stored before the
     * screen is dismissed.
     */
    public static void close(String messageKey) {
        if (Minecraft.getInstance().screen instanceof StorageScreen screen) {
            screen.feedbackKey = messageKey;
            screen.closing = true;
            Minecraft.getInstance().setScreen(null);
        }
    }

    /**
     * Overwrites every field from the server, including page, so a page change made locally before
     * a refresh is confirmed or corrected here. Selections are cleared because the slot contents
     * they pointed at may have changed.
     */
    private void apply(StorageOpenPayload payload) {
        sessionId = payload.sessionId();
        page = payload.storagePage();
        // A page count of zero or less is shown as a single page, so the label never reads "of 0".
        pages = Math.max(1, payload.pageCount());
        storage = payload.storage();
        inventory = payload.playerInventory();
        capacity = payload.capacity();
        totalStacks = payload.storageStackCount();
        pearls = payload.pearlBalance();
        pageCost = payload.nextPageCost();
        feedbackKey = payload.messageKey();
        waiting = false;
        selectedStorage.clear();
        selectedInventory.clear();
    }

    private int panelWidth() {
        return ReelboundUiStyle.compactPanelWidth(width, 960, 12);
    }

    private int panelHeight() {
        // Caps the panel at 370 pixels and leaves 8 pixels above and below on short screens, e.g.
        // height 300 gives 284.
        return Math.min(370, Math.max(1, height - 16));
    }

    private int panelLeft() {
        return (width - panelWidth()) / 2;
    }

    private int panelTop() {
        // Centres vertically but keeps an 8-pixel top margin, e.g. height 300 with panel 284 gives
        // (300-284)/2 = 8.
        return Math.max(8, (height - panelHeight()) / 2);
    }

    private int sectionWidth() {
        // Two equal sections share the panel width minus 54 pixels of margins and gutter, e.g.
        // panel 960 gives (960-54)/2 = 453 each.
        return (panelWidth() - 54) / 2;
    }

    private int gridTop() {
        return panelTop() + 71;
    }

    private int gridBottom() {
        // The grid area ends 108 pixels above the panel bottom, which leaves room for the page
        // controls and the footer buttons.
        return panelTop() + panelHeight() - 108;
    }

    /**
     * Picks the largest square slot that fits 9 columns across and 4 rows down, clamped to 18..44.
     * For example, sectionWidth 400 and panelHeight 370 give byWidth 375/9 = 41 and byHeight 176/4
     * = 44, so slots are 41 pixels.
     */
    private int slotSize() {
        int byWidth = (sectionWidth() - 25) / 9;
        int byHeight = Math.max(18, (panelHeight() - 194) / 4);
        return Math.max(18, Math.min(44, Math.min(byWidth, byHeight)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        var left = panelLeft();
        var top = panelTop();
        var right = left + panelWidth();
        var bottom = top + panelHeight();
        ReelboundUiStyle.panel(graphics, left, top, right, bottom);
        graphics.text(font, Component.translatable("screen.reelbound-glf253ba.storage_title"),
                left + 18, top + 12, ReelboundUiStyle.TEXT);
        ReelboundUiStyle.drawPearlsPanel(graphics, font, right - 130, top + 7, 176, pearls);
        var summary = Component.translatable("screen.reelbound-glf253ba.storage_summary",
                totalStacks, capacity / 36);
        // The summary may use the width left after the title and pearls panel, with a floor of 32
        // pixels.
        var compactSummary = ReelboundUiStyle.ellipsize(font, summary, Math.max(32, panelWidth() - 342));
        graphics.text(font, compactSummary, left + 18, top + 28, ReelboundUiStyle.ACCENT);

        var sectionWidth = sectionWidth();
        var playerX = left + 14;
        var storageX = left + panelWidth() / 2 + 13;
        // Both sections pass offset 0 because the storage list holds only the current page.
        // Absolute storage positions are added later in transfer.
        drawSection(graphics, playerX, top + 42, sectionWidth,
                Component.translatable("screen.reelbound-glf253ba.storage_player"), inventory, 0, selectedInventory, mouseX, mouseY);
        drawSection(graphics, storageX, top + 42, sectionWidth,
                Component.translatable("screen.reelbound-glf253ba.storage_section"), storage, 0, selectedStorage, mouseX, mouseY);

        var footer = bottom - 62;
        var center = width / 2;
        drawPageControls(graphics, center, gridBottom() + 4, mouseX, mouseY);
        var mode = Component.translatable(selectionMode
                ? "screen.reelbound-glf253ba.storage_mode_selection"
                : "screen.reelbound-glf253ba.storage_mode_all");
        var actionLeft = left + 14;
        var actionRight = right - 14;
        var actionWidth = actionRight - actionLeft;
        // The footer splits 54% of its width into three transfer buttons and the rest into sort
        // and buy, with 8-pixel gaps. For example, width 932 gives transferWidth 503, moveWidth
        // 487/3 = 162 and a mode button of 163 that absorbs the rounding. The utility area is 421,
        // sort gets 413*34/100 = 140 and buy gets 273.
        var transferWidth = actionWidth * 54 / 100;
        var moveWidth = (transferWidth - 16) / 3;
        var inventoryMoveX = actionLeft;
        var storageMoveX = inventoryMoveX + moveWidth + 8;
        var modeX = storageMoveX + moveWidth + 8;
        var modeWidth = transferWidth - moveWidth * 2 - 16;
        var utilityX = actionLeft + transferWidth + 8;
        var utilityWidth = actionRight - utilityX;
        var sortWidth = (utilityWidth - 8) * 34 / 100;
        var sortX = utilityX;
        var buyX = sortX + sortWidth + 8;
        var buyWidth = actionRight - buyX;
        drawAction(graphics, inventoryMoveX, footer + 8, inventoryMoveX + moveWidth,
                Component.translatable("screen.reelbound-glf253ba.storage_move_to_inventory"), mouseX, mouseY);
        drawAction(graphics, storageMoveX, footer + 8, storageMoveX + moveWidth,
                Component.translatable("screen.reelbound-glf253ba.storage_move_to_storage"), mouseX, mouseY);
        drawAction(graphics, modeX, footer + 8, modeX + modeWidth, mode, mouseX, mouseY);
        drawAction(graphics, sortX, footer + 8, sortX + sortWidth,
                Component.translatable("screen.reelbound-glf253ba.storage_sort"), mouseX, mouseY);
        // When no further page can be bought, the label switches to the maximum-pages text.
        drawAction(graphics, buyX, footer + 8, buyX + buyWidth,
                Component.translatable(pageCost > 0
                        ? "screen.reelbound-glf253ba.storage_buy_page"
                        : "screen.reelbound-glf253ba.storage_pages_max", pageCost), mouseX, mouseY);
        var backLeft = right - 112;
        drawAction(graphics, backLeft, top + 8, right - 14,
                Component.translatable("screen.reelbound-glf253ba.back_to_menu"), mouseX, mouseY);

        if (!feedbackKey.endsWith("storage_ready")) {
            var feedback = Component.translatable(feedbackKey);
            graphics.text(font, ReelboundUiStyle.ellipsize(font, feedback, right - left - 30),
                    left + 16, bottom - 15, ReelboundUiStyle.feedbackColor(feedbackKey, null));
        }
    }

    private void drawSection(GuiGraphicsExtractor graphics, int x, int top, int sectionWidth, Component title,
            List<ItemStack> stacks, int itemOffset, Set<Integer> selected, int mouseX, int mouseY) {
        var bottom = gridBottom();
        ReelboundUiStyle.card(graphics, x, top, x + sectionWidth, bottom, false, false);
        graphics.text(font, title, x + 10, top + 9, ReelboundUiStyle.MUTED);
        var size = slotSize();
        // Spreads the spare width evenly across the 8 gaps between 9 slots, with a minimum of 1
        // pixel. When slots are clamped to 18 pixels on narrow screens, the grid can overflow the
        // section.
        var gap = Math.max(1, (sectionWidth - 18 - size * 9) / 8);
        var originY = gridTop();
        // Clips drawing to the card interior so an overflowing grid cannot paint over the other
        // section or the footer.
        graphics.enableScissor(x + 8, originY, x + sectionWidth - 8, bottom);
        for (var index = 0; index < 36; index++) {
            var column = index % 9;
            var row = index / 9;
            var slotX = x + 9 + column * (size + gap);
            var slotY = originY + row * (size + 5);
            var hovered = ReelboundUiStyle.inside(mouseX, mouseY, slotX, slotY, slotX + size, slotY + size);
            var active = selected.contains(index);
            ReelboundUiStyle.card(graphics, slotX, slotY, slotX + size, slotY + size, hovered, active);
            // Slots past the end of the list, or holding empty stacks, keep their frame but draw
            // no item.
            var stackIndex = index + itemOffset;
            if (stackIndex < stacks.size() && !stacks.get(stackIndex).isEmpty()) {
                var stack = stacks.get(stackIndex);
                var center = (size - 16) / 2;
                graphics.item(stack, slotX + center, slotY + center - 2);
                // The count is drawn right-aligned in the slot's lower corner and only for stacks
                // larger than one.
                if (stack.getCount() > 1) {
                    var count = Component.literal(Integer.toString(stack.getCount()));
                    graphics.text(font, count, slotX + size - font.width(count) - 2, slotY + size - 10, ReelboundUiStyle.TEXT);
                }
            }
        }
        graphics.disableScissor();
    }

    private void drawPageControls(GuiGraphicsExtractor graphics, int center, int y, int mouseX, int mouseY) {
        // Page numbers are zero-based internally and shown one-based.
        var label = Component.translatable("screen.reelbound-glf253ba.storage_page", page + 1, pages);
        ReelboundUiStyle.button(graphics, center - 92, y, center - 64, y + 22,
                Component.literal("‹"), ReelboundUiStyle.inside(mouseX, mouseY, center - 92, y, center - 64, y + 22), page > 0);
        ReelboundUiStyle.card(graphics, center - 59, y, center + 59, y + 22, false, false);
        graphics.text(font, label, center - font.width(label) / 2, y + 6, ReelboundUiStyle.TEXT);
        ReelboundUiStyle.button(graphics, center + 64, y, center + 92, y + 22,
                Component.literal("›"), ReelboundUiStyle.inside(mouseX, mouseY, center + 64, y, center + 92, y + 22), page + 1 < pages);
    }

    private void drawAction(GuiGraphicsExtractor graphics, int left, int top, int right, Component label, int mouseX, int mouseY) {
        // Every action button is 24 pixels tall and inactive while a request is pending. The click
        // tests use the same footer+8 to footer+32 band.
        ReelboundUiStyle.button(graphics, left, top, right, top + 24, label,
                ReelboundUiStyle.inside(mouseX, mouseY, left, top, right, top + 24), !waiting);
    }

    /**
     * Hit tests run in a fixed order: back, mode toggle, page arrows, sort, buy, the two transfer
     * buttons, then the inventory grid and the storage grid. Every path returns true, so clicks
     * never fall through to anything behind the screen.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks are consumed without effect until the server answers the last request.
        if (waiting) {
            return true;
        }
        ReelboundUiMotion.press(this, event.x(), event.y());
        var left = panelLeft();
        var top = panelTop();
        var right = left + panelWidth();
        var bottom = top + panelHeight();
        var center = width / 2;
        // Must repeat the footer layout arithmetic from extractRenderState exactly, or clicks will
        // land on the wrong button.
        var actionLeft = left + 14;
        var actionRight = right - 14;
        var actionWidth = actionRight - actionLeft;
        var transferWidth = actionWidth * 54 / 100;
        var moveWidth = (transferWidth - 16) / 3;
        var inventoryMoveX = actionLeft;
        var storageMoveX = inventoryMoveX + moveWidth + 8;
        var modeX = storageMoveX + moveWidth + 8;
        var modeWidth = transferWidth - moveWidth * 2 - 16;
        var utilityX = actionLeft + transferWidth + 8;
        var utilityWidth = actionRight - utilityX;
        var sortWidth = (utilityWidth - 8) * 34 / 100;
        var sortX = utilityX;
        var buyX = sortX + sortWidth + 8;
        var buyWidth = actionRight - buyX;
        var footer = bottom - 62;
        var backLeft = right - 112;
        var isBackAction = inside(event, backLeft, top + 8, right - 14, top + 30);
        var isPageAction = inside(event, center - 92, gridBottom() + 4, center - 64, gridBottom() + 26)
                || inside(event, center + 64, gridBottom() + 4, center + 92, gridBottom() + 26);
        if (isBackAction) {
            backToMenu();
            return true;
        }
        if (inside(event, modeX, footer + 8, modeX + modeWidth, footer + 32)) {
            // Switching modes drops any selections, so a selection made in one mode is never sent
            // in the other.
            selectionMode = !selectionMode;
            selectedStorage.clear();
            selectedInventory.clear();
            return true;
        }
        var pageY = gridBottom() + 4;
        if (inside(event, center - 92, pageY, center - 64, pageY + 22) && page > 0) {
            // The page is changed before refresh because send includes the page number in the
            // request.
            page--;
            refresh();
            return true;
        }
        if (inside(event, center + 64, pageY, center + 92, pageY + 22) && page + 1 < pages) {
            page++;
            refresh();
            return true;
        }
        if (inside(event, sortX, footer + 8, sortX + sortWidth, footer + 32)) {
            send(StorageRequestPayload.SORT, List.of());
            return true;
        }
        // Clicks on the buy button do nothing when nextPageCost is zero or less.
        if (inside(event, buyX, footer + 8, buyX + buyWidth, footer + 32) && pageCost > 0) {
            send(StorageRequestPayload.BUY_PAGE, List.of());
            return true;
        }
        if (inside(event, inventoryMoveX, footer + 8, inventoryMoveX + moveWidth, footer + 32)) {
            // The storage offset is page*36, so local slot 5 on page 2 is sent as storage position
            // 77.
            transfer(StorageRequestPayload.SECTION_STORAGE, selectedStorage, storage, page * 36, StorageRequestPayload.MOVE_TO_INVENTORY);
            return true;
        }
        if (inside(event, storageMoveX, footer + 8, storageMoveX + moveWidth, footer + 32)) {
            transfer(StorageRequestPayload.SECTION_PLAYER_INVENTORY, selectedInventory, inventory, 0, StorageRequestPayload.MOVE_TO_STORAGE);
            return true;
        }

        var sectionWidth = sectionWidth();
        var playerX = left + 14;
        var storageX = left + panelWidth() / 2 + 13;
        var inventorySlot = slotAt(event.x(), event.y(), playerX, sectionWidth);
        // Only slots that exist in the received list can be selected.
        if (inventorySlot >= 0 && inventorySlot < inventory.size()) {
            select(inventorySlot, false, event.button());
            return true;
        }
        var storageSlot = slotAt(event.x(), event.y(), storageX, sectionWidth);
        if (storageSlot >= 0 && storageSlot < storage.size()) {
            select(storageSlot, true, event.button());
            return true;
        }
        return true;
    }

    private void select(int index, boolean inStorage, int mouseButton) {
        // In move-all mode slot clicks have no effect.
        if (!selectionMode) {
            return;
        }
        var selected = inStorage ? selectedStorage : selectedInventory;
        if (selected.contains(index)) {
            selected.remove(index);
        } else {
            selected.add(index);
        }
    }

    /**
     * In move-all mode the request carries no selections. Otherwise each selected, still non-empty
     * slot is sent with its absolute position and a copy of the stack it showed, full count
     * included. If nothing valid is selected, no request is sent and waiting stays false.
     */
    private void transfer(int section, Set<Integer> selected, List<ItemStack> stacks, int offset, int operation) {
        if (!selectionMode) {
            send(operation, List.of());
            return;
        }
        List<StorageRequestPayload.Selection> selections = new ArrayList<>();
        for (var index : selected) {
            if (index >= 0 && index < stacks.size() && !stacks.get(index).isEmpty()) {
                var identity = stacks.get(index).copy();
                selections.add(new StorageRequestPayload.Selection(section, offset + index, identity.getCount(), identity));
            }
        }
        if (!selections.isEmpty()) {
            send(operation == StorageRequestPayload.MOVE_TO_INVENTORY ? StorageRequestPayload.MOVE_TO_INVENTORY : StorageRequestPayload.MOVE_TO_STORAGE, selections);
        }
    }

    /**
     * Returns the grid index row*9+column under the point, or -1 outside the 4-row grid or between
     * slots.
     */
    private int slotAt(double mouseX, double mouseY, int x, int sectionWidth) {
        var size = slotSize();
        var gap = Math.max(1, (sectionWidth - 18 - size * 9) / 8);
        var y0 = gridTop();
        if (mouseY < y0 || mouseY >= y0 + 4 * (size + 5)) {
            return -1;
        }
        // A point just left of the grid truncates to column 0. The bounds check below
        // rejects it, along with points in the gaps between slots.
        int column = (int) ((mouseX - x - 9) / (size + gap));
        int row = (int) ((mouseY - y0) / (size + 5));
        if (column < 0 || column >= 9 || row < 0 || row >= 4) {
            return -1;
        }
        var slotX = x + 9 + column * (size + gap);
        var slotY = y0 + row * (size + 5);
        return inside(mouseX, mouseY, slotX, slotY, slotX + size, slotY + size) ? row * 9 + column : -1;
    }

    private void refresh() {
        send(StorageRequestPayload.REFRESH, List.of());
    }

    private void send(int operation, List<StorageRequestPayload.Selection> selections) {
        // Waiting is set before sending so a second click cannot slip in before the reply arrives.
        waiting = true;
        // Pre-increment makes the first request id 1, and each later request gets the next number.
        ClientPlayNetworking.send(new StorageRequestPayload(sessionId, ++requestId, operation, page, selections));
    }

    private void backToMenu() {
        // Closing is set before setScreen(null), which triggers removed, so the server gets
        // BACK_TO_MENU instead of CLOSE.
        closing = true;
        ClientPlayNetworking.send(new StorageRequestPayload(
                sessionId, ++requestId, StorageRequestPayload.BACK_TO_MENU, page, List.of()));
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public void removed() {
        if (!closing && sessionId != null) {
            ClientPlayNetworking.send(new StorageRequestPayload(
                    sessionId, ++requestId, StorageRequestPayload.CLOSE, page, List.of()));
        }
        // Clears the static reference only if a newer screen has not already replaced it.
        if (current == this) {
            current = null;
        }
    }

    private static boolean inside(MouseButtonEvent event, int left, int top, int right, int bottom) {
        return inside(event.x(), event.y(), left, top, right, bottom);
    }

    /**
     * Both edges are inclusive, so a point exactly on the right or bottom border counts as inside.
     */
    private static boolean inside(double x, double y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
