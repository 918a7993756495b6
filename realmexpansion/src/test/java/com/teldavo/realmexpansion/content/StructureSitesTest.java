/*
 * Exercises the sited structure type without generating a world. A flat generator supplies the
 * column and a one-element pool supplies a 5 by 4 by 5 piece. The start is sought at chunk 0,0
 * with seed 5. On three stone layers topped by one other block, a land site starts at y -61 and
 * its piece's floor is at y -61. The same layers give no sea site, while two water layers on two
 * stone layers do. The codec check ties the registered type to the Sited codec.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.api.Test;

/**
 * The "sited" structure type, as far as it runs here: no structure or template pool ships and no world is generated,
 * so its start is sought in a flat column with a one-element pool made here.
 */
class StructureSitesTest {

    /** A five by four by five piece. */
    static final StructurePoolElement HUT = new StructurePoolElement() {
        @Override
        public BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
            // Bounds are inclusive, so adding 4, 3 and 4 gives spans of 5, 4 and 5 blocks.
            return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 4, pos.m_123342_() + 3,
                    pos.m_123343_() + 4);
        }
    };

    static Optional<Structure.GenerationStub> start(StructureSites.Ground ground, List<BlockState> layers) {
        // The pool is wrapped in a direct holder, so no registry lookup is needed for it.
        StructureSites.Sited sited = new StructureSites.Sited(new Structure.StructureSettings(),
                Holder.m_205709_(new StructureTemplatePool(List.of(HUT))), ground, -64, 0, 3, 2, 0, 2, 0, 100);
        // The random and the seed are both 5, so each call runs the same search over the same
        // column.
        return sited.m_214086_(new Structure.GenerationContext(null, new FlatLevelSource(new FlatLevelGeneratorSettings(layers), null),
                null, new RandomState(), new StructureTemplateManager(), new WorldgenRandom(RandomSource.m_216335_(5L)), 5L,
                new ChunkPos(0, 0), PondKit.level()));
    }

    @Test
    void aSitedStructureStartsOnTheLandSurfaceItProbesAndNotOnLandWhenItWantsTheSea() {
        Game.host();
        assertSame(StructureSites.Sited.CODEC, StructureSites.SITED.get().m_226559_());
        BlockState stone = Blocks.f_50652_.m_49966_();
        List<BlockState> land = List.of(stone, stone, stone, Blocks.f_50440_.m_49966_());
        Optional<Structure.GenerationStub> found = start(StructureSites.Ground.LAND, land);
        assertTrue(found.isPresent());
        // the overworld's bottom is -64, so the fourth layer's top block is at -61
        assertEquals(-61, found.get().f_226675_().m_123342_());
        List<StructurePiece> pieces = new ArrayList<>();
        // Collects the generated pieces into a list instead of placing them, so their bounds can
        // be checked.
        found.get().generator().accept(new StructurePiecesBuilder() {
            @Override
            public void m_142679_(StructurePiece piece) {
                pieces.add(piece);
            }
        });
        assertEquals(1, pieces.size());
        // The piece's lowest y must equal the start's y of -61.
        assertEquals(-61, pieces.get(0).m_73547_().m_162396_(), "the piece stands on the surface");

        assertTrue(start(StructureSites.Ground.SEA, land).isEmpty(), "dry land is no sea site");
        // Two water layers on two stone layers give a water surface for the sea site to find.
        List<BlockState> sea = List.of(stone, stone, Blocks.f_49990_.m_49966_(), Blocks.f_49990_.m_49966_());
        assertTrue(start(StructureSites.Ground.SEA, sea).isPresent());
    }
}
