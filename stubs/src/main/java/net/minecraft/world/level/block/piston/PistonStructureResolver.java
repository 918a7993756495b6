/* Stand-in for Minecraft's PistonStructureResolver (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Works out what a piston moves: the line of blocks in front of it, up to twelve, stopping at air or a block
 * that breaks when pushed; a block that will not move stops the piston.
 */
public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final BlockPos startPos;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? facing : facing.m_122424_();
        this.startPos = extending ? pistonPos.m_121945_(facing) : pistonPos.m_5484_(facing, 2);
    }

    public boolean m_60422_() {
        toPush.clear();
        toDestroy.clear();
        BlockPos at = startPos;
        for (int i = 0; i <= MAX_PUSH; i++) {
            BlockState state = level.m_8055_(at);
            if (state.m_60795_() || at.equals(pistonPos)) return true;
            PushReaction reaction = state.m_60811_();
            if (reaction == PushReaction.DESTROY) {
                toDestroy.add(at);
                return true;
            }
            if (reaction == PushReaction.BLOCK || state.m_60800_(level, at) < 0 || i == MAX_PUSH) return false;
            toPush.add(at);
            at = at.m_121945_(pushDirection);
        }
        return false;
    }

    public List<BlockPos> m_60436_() {
        return toPush;
    }

    public List<BlockPos> m_60437_() {
        return toDestroy;
    }
}
