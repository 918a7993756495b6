/* Stand-in for Minecraft's EmptyPoolElement (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** The choice of nothing. */
public class EmptyPoolElement extends StructurePoolElement {
    public static final EmptyPoolElement f_210175_ = new EmptyPoolElement();

    private EmptyPoolElement() {
    }

    @Override
    public BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        // Gives a one-block box at the position, where Minecraft's EmptyPoolElement throws on this
        // call.
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_(), pos.m_123342_(),
                pos.m_123343_());
    }
}
