/* Stand-in for Minecraft's PrimaryLevelData (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage;

public class PrimaryLevelData {
    /** A special world shape the world was made with. */
    public enum SpecialWorldProperty {
        NONE,
        FLAT,
        DEBUG
    }
}
