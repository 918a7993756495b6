package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A Xuan Gui shows the layer its gathered qi stands at within its realm: thirteen, the last four the peak. */
class BeastLayersTest {

    @AfterEach
    void clear() {
        Cultivators.clear();
    }

    static XuanGuiEntity xuanGui(ServerLevel level, BlockPos at, Realm realm) {
        XuanGuiEntity beast = Cultivators.spawn(ModEntities.XUAN_GUI.get(), level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        BeastCapability.get(beast).orElseThrow().setRealm(realm);
        return beast;
    }

    /** Gathers qi up to the first of the layer. */
    static void raise(XuanGuiEntity beast, int layer) {
        BeastCultivationData record = BeastCapability.get(beast).orElseThrow();
        long[] costs = BeastLayers.costs(record.getRealm());
        record.addQi(BeastLayers.qiAt(costs[0], costs[1], layer) - record.getQiAccumulated());
    }

    static int shown(XuanGuiEntity beast) {
        return ((NpcLayerHolder) beast).realmexp$shownLayer();
    }

    @Test
    void theShownLayerFollowsTheQiUpToThePeakSteps() {
        ServerLevel level = Game.overworld();
        XuanGuiEntity beast = xuanGui(level, AirWorlds.ground(level), Realm.QI_REFINING);
        Game.host().tick(20);
        assertEquals(1, shown(beast), "no qi above the realm's own");

        raise(beast, 5);
        Game.host().tick(20);
        assertEquals(5, shown(beast));

        raise(beast, 13);
        Game.host().tick(20);
        assertEquals(13, shown(beast), "the last peak step");

        XuanGuiEntity mortal = xuanGui(level, AirWorlds.ground(level), Realm.MORTAL);
        Game.host().tick(20);
        assertEquals(0, shown(mortal), "a mortal beast has no layers");
    }
}
