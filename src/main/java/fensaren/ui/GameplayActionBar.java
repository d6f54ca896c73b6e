/*
 * Shows actionbar text to players from the server and keeps it up for a chosen number of ticks.
 * show sends the text at once and stores one pending entry per player UUID, so a newer message
 * replaces an older one and restarts its countdown. initialize hooks tick to the end of each
 * server tick, where every entry counts down, is resent every 40 ticks and is finally replaced by
 * empty text. Entries for players no longer online are dropped, and the whole map is emptied when
 * the server stops.
 */
package fensaren.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server-owned actionbar feedback for recoverable player interaction states. */
public final class GameplayActionBar {
    private static boolean initialized;
    private static final Map<UUID, PendingMessage> PENDING = new HashMap<>();
    private static final int REFRESH_TICKS = 40;

    private GameplayActionBar() {
    }

    public static synchronized void initialize() {
        // Repeat calls return early so the tick and stop callbacks are registered at most once.
        if (initialized) return;
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(GameplayActionBar::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PENDING.clear());
    }

    public static void error(ServerPlayer player, Component message) {
        // Styles a copy so the caller's component keeps its own style; errors always last 60 ticks
        // and are bold in ReelboundColors.ERROR.
        show(player, message.copy().withStyle(Style.EMPTY.withColor(ReelboundColors.ERROR).withBold(true)), 60);
    }

    public static void success(ServerPlayer player, Component message, int durationTicks) {
        show(player, message, durationTicks);
    }

    public static void show(ServerPlayer player, Component message, int durationTicks) {
        // A null player or message, or a duration of zero or less, sends nothing and stores
        // nothing.
        if (player == null || message == null || durationTicks <= 0) return;
        PendingMessage pending = new PendingMessage(message, durationTicks);
        PENDING.put(player.getUUID(), pending);
        player.sendSystemMessage(message, true);
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingMessage>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            PendingMessage pending = entry.getValue();
            // A player who left is removed without a clearing message, since there is no one to
            // send it to.
            if (player == null) {
                iterator.remove();
                continue;
            }
            // Example for 60 ticks: the count reaches 40 on the 20th tick and the text is resent,
            // then on the 60th tick it hits 0 and the bar is blanked. A 100-tick message is resent
            // at 80 and 40.
            pending.remainingTicks--;
            if (pending.remainingTicks <= 0) {
                player.sendSystemMessage(Component.empty(), true);
                iterator.remove();
            } else if (pending.remainingTicks % REFRESH_TICKS == 0) {
                player.sendSystemMessage(pending.message, true);
            }
        }
    }

    private static final class PendingMessage {
        private final Component message;
        private int remainingTicks;

        private PendingMessage(Component message, int remainingTicks) {
            this.message = message;
            this.remainingTicks = remainingTicks;
        }
    }

    private static final class ReelboundColors {
        private static final int ERROR = -43691;
    }
}
