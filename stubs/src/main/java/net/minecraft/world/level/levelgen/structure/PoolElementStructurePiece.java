/* Stand-in for Minecraft's PoolElementStructurePiece (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A piece that places one element of a template pool at a position, turned. */
public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement f_72598_;
    protected BlockPos f_72599_;
    private final int groundLevelDelta;
    protected final Rotation f_72601_;

    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos position,
            int groundLevelDelta, Rotation rotation, BoundingBox box) {
        super(box);
        this.f_72598_ = element;
        this.f_72599_ = position;
        this.groundLevelDelta = groundLevelDelta;
        this.f_72601_ = rotation;
    }
}
