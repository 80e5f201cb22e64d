// Stand-in for Brigadier: the checked error of a command that failed to parse or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }

    /** An error at a place in the input: getMessage() then shows the input up to it, ending "<--[HERE]". */
    public CommandSyntaxException(Message message, String input, int cursor) {
        // No stack trace is filled in here; Brigadier records one unless
        // ENABLE_COMMAND_STACK_TRACES is false.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int cut = Math.min(input.length(), cursor);
        String before = (cut > 10 ? "..." : "") + input.substring(Math.max(0, cut - 10), cut);
        return text + " at position " + cursor + ": " + before + "<--[HERE]";
    }
}
