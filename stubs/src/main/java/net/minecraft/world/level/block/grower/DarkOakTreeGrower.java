/* Stand-in for Minecraft's DarkOakTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class DarkOakTreeGrower extends AbstractTreeGrower {
    public DarkOakTreeGrower() {
        super("dark_oak_log", "dark_oak_leaves");
    }
}
