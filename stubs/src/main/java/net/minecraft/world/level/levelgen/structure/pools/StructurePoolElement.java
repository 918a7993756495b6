/* Stand-in for Minecraft's StructurePoolElement (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** One choice of a template pool. */
public abstract class StructurePoolElement {
    public abstract BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation);

    public int m_210540_() {
        return 1;
    }
}
