/* Stand-in for Forge's Tags (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class Tags {
    public static class Biomes {
    }
    public static class Blocks {
    }
    public static class EntityTypes {
    }
}
