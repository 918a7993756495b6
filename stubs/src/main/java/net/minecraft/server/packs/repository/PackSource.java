/* Stand-in for Minecraft's PackSource (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.repository;

/** Where a pack comes from. */
public final class PackSource {
    /** BUILT_IN */
    public static final PackSource f_10528_ = new PackSource("built-in");

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
