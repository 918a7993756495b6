/* Stand-in for Minecraft's PoweredBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block giving full redstone power (the redstone block). */
public class PoweredBlock extends Block {
    public PoweredBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
