/* Stand-in for Minecraft's OakTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class OakTreeGrower extends AbstractTreeGrower {
    public OakTreeGrower() {
        super("oak_log", "oak_leaves");
    }
}
