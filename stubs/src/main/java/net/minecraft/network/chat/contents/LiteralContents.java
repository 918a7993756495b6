/* Stand-in for Minecraft's LiteralContents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String toString() { return "literal{" + text + "}"; }
}
