// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Holds the literal command tree and runs typed lines (without the leading '/') against it. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null);

    /** Registering the same literal again merges into the existing node. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getLiteral());
    }

    /**
     * Walks the tree one word (separated by single spaces) at a time and runs the command of the
     * last node. An unknown first word or a line ending at a node without a command gives
     * UNKNOWN_COMMAND; an unknown later word gives INCORRECT_ARGUMENT.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor <= input.length()) {
            int end = input.indexOf(' ', cursor);
            if (end < 0) {
                end = input.length();
            }
            CommandNode<S> child = node.getChild(input.substring(cursor, end));
            if (child == null) {
                // As Brigadier: the error points at the start of the word that matched nothing.
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT, input, cursor);
            }
            node = child;
            cursor = end + 1;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        }
        return command.run(new CommandContext<>(source));
    }
}
