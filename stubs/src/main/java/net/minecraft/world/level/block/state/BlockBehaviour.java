/* Stand-in for Minecraft's BlockBehaviour (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class OffsetType {
    }
    public static class Properties {
    }
}
