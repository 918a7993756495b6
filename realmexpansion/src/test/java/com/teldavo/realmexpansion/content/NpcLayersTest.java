/*
 * Checks that a full bar moves a golden-core early cultivator up one layer. After one cultivation
 * interval, his shown layer must go from 1 to 2 while his sub-stage stays early and his progress
 * restarts. `onFirstLayer` also sets up the cultivator for the name-panel test.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A wandering cultivator climbs his realm layer by layer; a full bar inside a stage takes him one layer up. */
class NpcLayersTest {

    /** A golden-core cultivator on the first layer of his early stage, standing on bedrock in the overworld. */
    static WanderingCultivatorEntity onFirstLayer(ServerLevel level) {
        BlockPos at = Game.freshSpot();
        // Bedrock goes under the spawn spot so he has ground to stand on.
        level.m_7731_(at.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, at);
        npc.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        // Both the layer number and the realm it belongs to are written, the realm under its enum
        // name.
        npc.getPersistentData().m_128405_("teldavo_realm_expansion.layer", 1);
        npc.getPersistentData().m_128359_("teldavo_realm_expansion.layer_realm", Realm.GOLDEN_CORE.name());
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void aFullBarClimbsOneLayerAndTheNextBarIsItsOwn() {
        ServerLevel level = Game.overworld();
        WanderingCultivatorEntity npc = onFirstLayer(level);
        // The first bar's size is read before the climb so the later checks can compare against
        // it.
        long first = npc.getMaxCultivation();
        assertEquals(1, NpcLayerText.shownLayer(npc));
        npc.absorbCultivationQi(first);
        // One tick past `CULTIVATION_EVERY`, so that a cultivation step falls within the wait.
        Game.host().tick(WanderingCultivatorEntity.CULTIVATION_EVERY + 1);
        try {
            assertEquals(2, NpcLayerText.shownLayer(npc));
            assertEquals(SubStage.EARLY, npc.getSubStage(), "a layer inside the stage, not a breakthrough");
            assertTrue(npc.getCultivationProgress() < first, "the bar starts again");
            // The new layer's bar is no smaller than the first.
            assertTrue(npc.getMaxCultivation() >= first);
        } finally {
            npc.m_146870_();
        }
    }
}
