// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server console. */
public class CommandSourceStack {
    private static final int FAILURE_RED = 0xFF5555;

    private final ServerPlayer player;

    private CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    // The launcher builds these: one for each player command, one for console commands.
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player);
    }

    public static CommandSourceStack forConsole() {
        return new CommandSourceStack(null);
    }

    /** Null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** broadcastToAdmins would also tell other operators; the single-player world has none. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    /** Sent in red, as in the game. */
    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(Style.EMPTY.withColor(FAILURE_RED)));
    }

    /** A player gets a chat (system) message; the console prints the text on stdout. */
    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message, false);
        } else {
            System.out.println(message.getString());
        }
    }
}
