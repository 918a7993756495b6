/* Stand-in for Minecraft's BirchTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class BirchTreeGrower extends AbstractTreeGrower {
    public BirchTreeGrower() {
        super("birch_log", "birch_leaves");
    }
}
