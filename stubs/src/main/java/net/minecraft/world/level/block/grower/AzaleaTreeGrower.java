/* Stand-in for Minecraft's AzaleaTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class AzaleaTreeGrower extends AbstractTreeGrower {
    public AzaleaTreeGrower() {
        super("oak_log", "azalea_leaves");
    }
}
