/* Stand-in for Minecraft's ComponentContents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

/** What a text says by itself, before its siblings: a literal, a translation, or nothing. */
public interface ComponentContents {
    ComponentContents EMPTY = () -> "";

    /** The readable text of this part alone. */
    String text();
}
