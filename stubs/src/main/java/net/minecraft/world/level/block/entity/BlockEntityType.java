/* Stand-in for Minecraft's BlockEntityType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.entity;

public class BlockEntityType<A> {
    public static class Builder {
    }
}
