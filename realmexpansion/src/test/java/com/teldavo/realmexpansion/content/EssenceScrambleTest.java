/*
 * Kills a wandering cultivator who was handed an item. Exactly one RisenEssence must appear within
 * four blocks of where he stood. Then a qi-refining shulker placed six blocks along positive x
 * must move toward it within 60 ticks. Cultivators.clear runs after each test to remove what the
 * spawns left behind.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A slain cultivator's essence rises over his corpse, and the beasts about are drawn to it. */
class EssenceScrambleTest {

    @AfterEach
    void clear() {
        Cultivators.clear();
    }

    @Test
    void theEssenceRisesAndABeastMakesForIt() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        WanderingCultivatorEntity npc = Cultivators.spawn(ModEntities.WANDERING_CULTIVATOR.get(), level,
                spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        npc.acceptInventoryGift(new ItemStack(Items.f_42590_));
        Shulker beast = BeastBloodHungerTest.beast(level, spot.m_7918_(6, 0, 0), Realm.QI_REFINING);
        // The beast's starting x is kept. The corpse lies six blocks toward negative x of it, so
        // an approach shows as a falling x, and the test asks for a drop of more than half a
        // block.
        double from = beast.m_20185_();

        // A single hit of 100000 must kill him outright; the next line checks he is no longer
        // alive before any essence is looked for.
        npc.m_6469_(level.m_269111_().m_269425_(), 100000.0F);
        assertFalse(npc.m_6084_());
        // The search box is the spawn block grown by four, and it must hold exactly one essence,
        // not zero or two.
        List<RisenEssence> risen = level.m_45976_(RisenEssence.class, new AABB(spot).m_82400_(4));
        assertEquals(1, risen.size(), "one essence rises");
        Game.host().tick(60);
        assertTrue(beast.m_20185_() < from - 0.5, "the beast goes for it: " + from + " -> " + beast.m_20185_());
    }
}
