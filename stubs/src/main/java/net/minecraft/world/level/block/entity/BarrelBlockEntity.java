/* Stand-in for Minecraft's BarrelBlockEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends RandomizableContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58921_, pos, state, 27);
    }
}
