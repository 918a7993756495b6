/* Stand-in for Minecraft's JungleTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class JungleTreeGrower extends AbstractTreeGrower {
    public JungleTreeGrower() {
        super("jungle_log", "jungle_leaves");
    }
}
