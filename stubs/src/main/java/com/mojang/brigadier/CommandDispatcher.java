// Stand-in for Brigadier's CommandDispatcher: only what npcplus and the host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Brigadier's execute checks for unread input and a missing command and follows redirects; in
     * this stub both errors come from parse and nothing redirects.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        try {
            return new ParseResults<>(walk(root, new StringReader(input), source, new LinkedHashMap<>()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(null, e);
        }
    }

    // The reader stands just after `node`; returns the context of the first branch that consumes the whole
    // input and ends on a command, or throws the error that got furthest into the input.
    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean isRoot = node == root;
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new CommandContext<>(source, reader.getString(), args, node.getCommand());
            throw new CommandSyntaxException("Unknown or incomplete command", start);
        }
        int from = isRoot ? start : start + 1;
        CommandSyntaxException best = null;
        // Literals go before arguments, but an argument is still tried when a literal's branch
        // fails; Brigadier keeps only the literal that matches the next word.
        if (isRoot || reader.canRead(2)) {
            Iterable<CommandNode<S>> children = node.getChildren().stream()
                    .sorted(Comparator.comparing(c -> !(c instanceof LiteralCommandNode))).toList();
            for (CommandNode<S> child : children) {
                if (!child.canUse(source)) continue;
                reader.setCursor(from);
                Map<String, Object> next = new LinkedHashMap<>(args);
                try {
                    if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        next.put(argument.getName(), argument.getType().parse(reader));
                    } else if (reader.getRemaining().startsWith(child.getName())) {
                        reader.setCursor(from + child.getName().length());
                    } else {
                        continue;
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        if (!(child instanceof ArgumentCommandNode)) continue;
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getCursor());
                    }
                    return walk(child, reader, source, next);
                } catch (CommandSyntaxException e) {
                    if (best == null || at(e, from) > at(best, from)) best = e;
                }
            }
        }
        reader.setCursor(start);
        if (best != null) throw best;
        throw new CommandSyntaxException(isRoot ? "Unknown or incomplete command" : "Incorrect argument for command", from);
    }

    private static int at(CommandSyntaxException e, int fallback) {
        return e.getCursor() < 0 ? fallback : e.getCursor();
    }
}
