/* Stand-in for Forge's LogicalSide (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
