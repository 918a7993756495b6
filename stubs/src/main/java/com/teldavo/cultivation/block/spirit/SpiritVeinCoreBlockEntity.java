/* Stand-in for the base mod teldavo_cultivation's SpiritVeinCoreBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block.spirit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The heart of a spirit vein. */
public class SpiritVeinCoreBlockEntity extends BlockEntity {
    public SpiritVeinCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
