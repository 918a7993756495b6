/*
 * Checks that four foundation-building cultivators at Peak all break through to golden core on the
 * Heaven dao. Each stands on bedrock on the last Peak layer with a full bar. One wait covers both
 * the cultivation step and the breakthrough. The dao is read from each one's saved tag, and
 * `finally` discards every cultivator added to the list.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A wandering cultivator who fills his whole Peak breaks through onto the highest dao the Peak opens. */
class NpcPeakRouteTest {

    @Test
    void aFullPeakFormsTheHeavenCore() {
        ServerLevel level = Game.overworld();
        List<WanderingCultivatorEntity> npcs = new ArrayList<>();
        try {
            // Left to chance, a core's dao is one of four; four cultivators all on Heaven is the route's doing.
            for (int i = 0; i < 4; i++) {
                // Each cultivator gets his own fresh spot with bedrock beneath it.
                BlockPos at = Game.freshSpot();
                level.m_7731_(at.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
                WanderingCultivatorEntity npc = PlayerActs.cultivator(level, at);
                npc.applySectCultivationSnapshot(Realm.FOUNDATION_BUILDING, SubStage.PEAK, 0);
                // The last Peak layer, so the full bar has no further layer inside the stage to
                // climb.
                npc.getPersistentData().m_128405_("teldavo_realm_expansion.layer", NpcLayers.Layout.last(SubStage.PEAK));
                npc.getPersistentData().m_128359_("teldavo_realm_expansion.layer_realm", Realm.FOUNDATION_BUILDING.name());
                level.m_7967_(npc);
                // Fills the bar to its maximum.
                npc.absorbCultivationQi(npc.getMaxCultivation());
                npcs.add(npc);
            }
            // A single wait spans a cultivation interval, the breakthrough time and one more tick.
            Game.host().tick(WanderingCultivatorEntity.CULTIVATION_EVERY + WanderingCultivatorEntity.BREAKTHROUGH_TICKS + 1);
            for (WanderingCultivatorEntity npc : npcs) {
                assertEquals(Realm.GOLDEN_CORE, npc.getRealm());
                // The dao is checked as the string saved under "GoldenCoreDao".
                assertEquals("HEAVEN", npc.m_20240_(new CompoundTag()).m_128461_("GoldenCoreDao"));
            }
        } finally {
            npcs.forEach(WanderingCultivatorEntity::m_146870_);
        }
    }
}
