// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

/** One literal word of the command tree (the root has the empty name). */
public class CommandNode<S> {
    private final String literal;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public String getLiteral() {
        return literal;
    }

    /** Null when the word alone is not a complete command. */
    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String literal) {
        return children.get(literal);
    }

    /**
     * A child with the same word is merged, as Brigadier does: the new command (if any) replaces
     * the old one and the new grandchildren are merged in turn.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.literal);
        if (existing == null) {
            children.put(node.literal, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.children.values()) {
            existing.addChild(grandChild);
        }
    }
}
