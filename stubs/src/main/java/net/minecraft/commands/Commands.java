// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The server's command dispatcher; the server owns one, the launcher runs typed lines through it. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a line such as "/rb menu" as the source. As in the game, a syntax error is sent to the
     * source as two failure lines (the message, then the input up to the error and "<--[HERE]"),
     * and an exception thrown by the command is logged and reported as a failure.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getRawMessage()));
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                int cut = Math.min(exception.getInput().length(), exception.getCursor());
                MutableComponent context = Component.literal(cut > CONTEXT_AMOUNT ? "..." : "");
                context.append(Component.literal(exception.getInput().substring(Math.max(0, cut - CONTEXT_AMOUNT))));
                context.append(Component.literal("<--[HERE]"));
                source.sendFailure(context);
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Command exception: /{}", input, exception);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Which kind of server the commands are registered for; the launcher runs an integrated one. */
    public enum CommandSelection {
        INTEGRATED
    }
}
