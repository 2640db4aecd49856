// Stand-in for Brigadier's LongArgumentType: only what npcplus calls (no bounds: npcplus uses longArg()).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return new LongArgumentType();
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        return reader.readLong();
    }
}
