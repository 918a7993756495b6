/* Stand-in for Minecraft's MangroveTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class MangroveTreeGrower extends AbstractTreeGrower {
    private final float tallProbability;

    public MangroveTreeGrower(float tallProbability) {
        super("mangrove_log", "mangrove_leaves");
        this.tallProbability = tallProbability;
    }
}
