/* Stand-in for brigadier's ParseResults (plain stand-in written from the mod's callers). */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** How far a line was read, the context built on the way, the deepest node and the last error met. */
public record ParseResults<S>(CommandContext<S> context, StringReader reader, CommandNode<S> node,
                              CommandSyntaxException error) {
    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
}
