// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.brigadier.exceptions;

/**
 * A command that cannot run as typed. With an input and cursor, getMessage() adds Brigadier's
 * context line, e.g. "... at position 6: rb foo<--[HERE]".
 */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position and context. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The typed line, or null when the error is not about a position in it. */
    public String getInput() {
        return input;
    }

    /** Where in the input the error is; -1 without an input. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int cut = Math.min(input.length(), cursor);
        String context = (cut > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, cut - CONTEXT_AMOUNT), cut) + "<--[HERE]";
        return rawMessage + " at position " + cursor + ": " + context;
    }
}
