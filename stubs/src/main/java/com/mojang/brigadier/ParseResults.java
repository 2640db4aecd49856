// Stand-in for Brigadier's ParseResults: the outcome of CommandDispatcher.parse, a runnable context or the error.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandSyntaxException exception) {
        this.context = context;
        this.exception = exception;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public CommandSyntaxException getException() {
        return exception;
    }
}
