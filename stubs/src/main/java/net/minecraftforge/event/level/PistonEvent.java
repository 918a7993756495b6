/* Stand-in for Forge's PistonEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    private final PistonStructureResolver structureHelper;

    public PistonEvent(Level level, BlockPos pos, PistonStructureResolver structureHelper) {
        super(level, pos, level.m_8055_(pos));
        this.structureHelper = structureHelper;
    }

    /** What the piston would move or break, or null when nothing resolves. */
    public PistonStructureResolver getStructureHelper() {
        return structureHelper;
    }

    /** Before the piston moves; cancelling stops the move. */
    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, PistonStructureResolver structureHelper) {
            super(level, pos, structureHelper);
        }
    }
}
