// Stand-in for Brigadier's CommandSyntaxException: a plain message, and the input position when known (-1 if not).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, -1);
    }

    public CommandSyntaxException(String message, int cursor) {
        super(message);
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }
}
