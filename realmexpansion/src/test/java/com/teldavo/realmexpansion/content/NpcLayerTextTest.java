package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The name panel over a wandering cultivator names the layer he stands on. */
class NpcLayerTextTest {

    @Test
    void thePanelNamesTheLayer() throws Exception {
        ServerLevel level = Game.overworld();
        WanderingCultivatorEntity npc = NpcLayersTest.onFirstLayer(level);
        try {
            npc.getMaxCultivation(); // the layer is settled when the bar is read
            String panel = PlayerActs.panel(npc).getString();
            assertTrue(panel.contains(Game.text("hud.teldavo_realm_expansion.npc_layer", 1, 13)), panel);
        } finally {
            npc.m_146870_();
        }
    }
}
