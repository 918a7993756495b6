/* Stand-in for Minecraft's AcaciaTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class AcaciaTreeGrower extends AbstractTreeGrower {
    public AcaciaTreeGrower() {
        super("acacia_log", "acacia_leaves");
    }
}
