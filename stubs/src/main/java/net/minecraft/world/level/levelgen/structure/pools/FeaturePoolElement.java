/* Stand-in for Minecraft's FeaturePoolElement (plain stand-in written from the data the mod ships). */
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** The choice of a placed feature, placed where the piece starts; it takes one block of room. */
public class FeaturePoolElement extends StructurePoolElement {
    private final ResourceLocation feature;

    public FeaturePoolElement(ResourceLocation feature) {
        this.feature = feature;
    }

    public ResourceLocation feature() {
        return feature;
    }

    @Override
    public BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_(), pos.m_123342_(),
                pos.m_123343_());
    }
}
