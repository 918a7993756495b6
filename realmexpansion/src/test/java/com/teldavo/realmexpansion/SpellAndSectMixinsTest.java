/*
 * Exercises two mixins on the base mod by calling its handlers directly on the shared game player.
 * The first test checks that the demotion check ends a flight on a non-vessel stack but keeps a
 * flight on a spiritual vessel. The second checks that a same-sect NPC may affect a player holding
 * a coveted spirit stone only while greed is set to Ruthless. Both tests leave state on the shared
 * player, so the class resets him to a fresh mortal once all its tests have run.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.cultivation.sect.SectSavedData;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.event.PassiveSpellHandler;
import com.teldavo.cultivation.event.SectCombatHandler;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.Greed;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualVessel;
import com.teldavo.realmexpansion.content.VesselClock;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The mixins on the base mod's realm-loss spell check and on its same-sect shelter. */
class SpellAndSectMixinsTest {

    @AfterAll
    static void mortalAgain() {
        // Runs once after the whole class, because these tests change the shared player's realm,
        // flight, sect and hand.
        LayerBreakthroughTest.freshMortal();
    }

    @Test
    void aDemotedBodyKeepsItsVesselButNotItsSword() {
        ServerPlayer player = Game.player();
        // At mortal, early, layer 1, the check ends the non-vessel flight, as the second half
        // asserts. So only the vessel's exemption can keep the first flight going.
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.MORTAL, SubStage.EARLY, 1);
        data.startSwordFlight(new ItemStack(SpiritualVessel.of(VesselClock.Kind.BUCKET).get()), -1);
        PassiveSpellHandler.endRealmSpellsLostByDemotion(player, data);
        assertTrue(data.isSwordFlightActive(), "a vessel owes nothing to the realm");
        // Stops the vessel flight so the second start begins from no flight at all.
        data.stopSwordFlight();

        data.startSwordFlight(new ItemStack(Items.f_42383_), -1);
        PassiveSpellHandler.endRealmSpellsLostByDemotion(player, data);
        assertFalse(data.isSwordFlightActive(), "a sword flight is lost with the realm");
        player.m_150109_().m_6211_();
    }

    @Test
    void aRuthlessWorldShieldsNoSectBrotherWhoShowsTreasure() {
        ServerPlayer player = Game.player();
        ServerLevel level = player.m_284548_();
        WanderingCultivatorEntity npc = CultivatorMixinsTest.spawned(level, Game.freshSpot(), "qi_refining", "early");
        // The greed setting is global. Its prior value is saved here so the finally block can put
        // it back for later tests.
        String greed = RealmExpansionConfig.NPC_GREED.get();
        SectSavedData sects = SectSavedData.get(level);
        try {
            sects.join(npc, "azure");
            sects.join(player, "azure");
            // Favourability is set to -100 toward the player as part of the setup under which the
            // Ruthless case is expected to lose the shelter.
            npc.setFavorabilityToward(player, -100);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritStoneLevels.item(2, 1)));
            RealmExpansionConfig.NPC_GREED.set("Ruthless");
            // Confirms the greed check sees the stone before the shelter checks depend on it.
            assertTrue(Greed.handShowing(player) != null, "the stone is coveted");
            // The third argument is true in every call, so between these checks only the held
            // stack and the greed setting change.
            assertTrue(SectCombatHandler.canAffectSameSect(npc, player, true), "treasure in hand loses the sect's shelter");
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            assertFalse(SectCombatHandler.canAffectSameSect(npc, player, true), "empty-handed, the sect shelters");
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritStoneLevels.item(2, 1)));
            RealmExpansionConfig.NPC_GREED.set("Riches");
            // With the stone back in hand, only the greed level differs from the first check. This
            // shows that Ruthless alone is what removes the shelter.
            assertFalse(SectCombatHandler.canAffectSameSect(npc, player, true), "below ruthless, sects keep their shelter");
        } finally {
            RealmExpansionConfig.NPC_GREED.set(greed);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            sects.join(player, "");
            // The spawned NPC is removed in the finally block so it does not linger into later
            // tests in the shared world.
            npc.m_146870_();
        }
    }
}
