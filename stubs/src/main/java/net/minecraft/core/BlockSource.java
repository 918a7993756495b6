/* Stand-in for Minecraft's BlockSource (plain stand-in written from the mod's callers). */
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** A block that acts, e.g. a dispenser: its level, position and state. */
public interface BlockSource {
    /** getLevel */
    ServerLevel m_7727_();

    /** getPos */
    BlockPos m_7961_();

    /** getBlockState */
    BlockState m_6414_();
}
