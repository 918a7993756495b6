/* Stand-in for Minecraft's Connection (plain stand-in written from the mod's callers). */
package net.minecraft.network;

/** A player's link to the server; in-process here, so it only carries the player's name for messages. */
public class Connection {
    private final String name;

    public Connection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Connection[" + name + "]";
    }
}
