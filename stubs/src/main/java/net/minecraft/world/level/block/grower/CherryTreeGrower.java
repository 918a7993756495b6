/* Stand-in for Minecraft's CherryTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class CherryTreeGrower extends AbstractTreeGrower {
    public CherryTreeGrower() {
        super("cherry_log", "cherry_leaves");
    }
}
