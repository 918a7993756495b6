/* Stand-in for brigadier's LongArgumentType (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    /**
     * Lower bound only; brigadier's LongArgumentType also has longArg() and longArg(min, max),
     * which sets an upper bound.
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(() -> "Long must not be less than " + minimum + ", found " + result)
                    .createWithContext(reader);
        }
        return result;
    }
}
