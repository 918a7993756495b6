/* Stand-in for Minecraft's SpruceTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class SpruceTreeGrower extends AbstractTreeGrower {
    public SpruceTreeGrower() {
        super("spruce_log", "spruce_leaves");
    }
}
