/* Stand-in for brigadier's ParsedArgument (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
    public T getResult() { return result; }
}
