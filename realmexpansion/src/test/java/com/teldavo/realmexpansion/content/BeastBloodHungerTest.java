/*
 * Spawns shulkers as cultivating beasts with a set realm and checks three things. A beast eats
 * human blood essence lying by it, and a beast that kills a cultivator eats his essence unless the
 * essence rises. A beast from Foundation Building up turns from its prey to a nearby cultivator.
 * Gained qi is read as a layer through the realm's layer costs, and reset empties the player's
 * inventory, makes him fresh and sends him home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Cultivating beasts climb layers on human blood essence, and go for cultivators over other prey. */
class BeastBloodHungerTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_150109_().m_6211_();
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    /**
     * Centres the shulker on the block and sets its realm in the beast capability, which must be
     * present.
     */
    static Shulker beast(ServerLevel level, BlockPos at, Realm realm) {
        Shulker beast = Cultivators.spawn(EntityType.f_20521_, level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        BeastCapability.get(beast).orElseThrow().setRealm(realm);
        return beast;
    }

    @Test
    void aBeastEatsTheEssencesLyingBesideItThreeLayersEach() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        Shulker beast = beast(level, spot, Realm.QI_REFINING);
        BeastCultivationData record = BeastCapability.get(beast).orElseThrow();
        // A stack of two essences, dropped about a block east of the beast.
        ItemStack essence = new ItemStack(ModItems.HUMAN_BLOOD_ESSENCE.get(1).get(), 2);
        ItemEntity lying = new ItemEntity(level, spot.m_123341_() + 1.0, spot.m_123342_(), spot.m_123343_() + 0.5, essence);
        level.m_7967_(lying);

        Game.host().tick(60);
        long[] costs = BeastLayers.costs(Realm.QI_REFINING);
        // Starting at layer one, each essence adds three layers: 1 + 2 × 3 = 7.
        assertEquals(7, BeastLayers.layer(costs[0], costs[1], record.getQiAccumulated(), true), "from layer one, three up for each");
        assertFalse(lying.m_6084_(), "both eaten, one a sniff");
    }

    @Test
    void aBeastThatKillsAManEatsHisEssenceUnlessItRises() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot.m_7918_(2, 0, 0));
        Cultivators.at(player, Realm.GOLDEN_CORE, SubStage.EARLY);
        Shulker beast = beast(level, spot, Realm.QI_REFINING);
        BeastCultivationData record = BeastCapability.get(beast).orElseThrow();

        // The player dies to the beast's mob attack; with essence rising on, the beast gains
        // nothing.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, level.m_269111_().m_269333_(beast)));
        assertEquals(0, record.getQiAccumulated(), "the essence rose from the body instead");

        // Turning rising off lets the same kill feed the beast; the finally turns it back on even
        // if posting the event fails.
        RealmExpansionConfig.ESSENCE_RISES.set(false);
        try {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, level.m_269111_().m_269333_(beast)));
        } finally {
            RealmExpansionConfig.ESSENCE_RISES.set(true);
        }
        long[] costs = BeastLayers.costs(Realm.QI_REFINING);
        // One cultivator's essence: layer 1 + 3 = 4.
        assertEquals(4, BeastLayers.layer(costs[0], costs[1], record.getQiAccumulated(), true), "a cultivator's essence: three layers up");

        Shulker mortal = beast(level, spot.m_7918_(4, 0, 0), Realm.MORTAL);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, level.m_269111_().m_269333_(mortal)));
        assertEquals(0, BeastCapability.get(mortal).orElseThrow().getQiAccumulated(), "a beast that does not cultivate eats nothing");
    }

    @Test
    void aStrongBeastTurnsFromItsPreyToTheNearestCultivator() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot.m_7918_(3, 0, 0));
        Shulker beast = beast(level, spot, Realm.FOUNDATION_BUILDING);
        Shulker prey = beast(level, spot.m_7918_(-2, 0, 0), Realm.MORTAL);

        // A Foundation Building beast given the mortal prey as target switches to the player three
        // blocks east.
        beast.m_6710_(prey);
        assertEquals(player, beast.m_5448_());

        Shulker weak = beast(level, spot.m_7918_(0, 0, 2), Realm.QI_REFINING);
        // A Qi Refining beast two blocks south keeps the target it is given.
        weak.m_6710_(prey);
        assertEquals(prey, weak.m_5448_(), "below Foundation Building a beast keeps its prey");
        assertFalse(player.m_7500_());
    }
}
