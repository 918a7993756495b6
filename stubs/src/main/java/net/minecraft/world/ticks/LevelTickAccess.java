/* Stand-in for Minecraft's LevelTickAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

/** The ticks a level has scheduled for one kind of thing (blocks or fluids). */
public interface LevelTickAccess<T> {
    boolean m_183582_(BlockPos pos, T type);
}
