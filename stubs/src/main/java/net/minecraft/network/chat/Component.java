/* Stand-in for Minecraft's Component (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

public class Component {
    public static class Serializer {
    }
}
