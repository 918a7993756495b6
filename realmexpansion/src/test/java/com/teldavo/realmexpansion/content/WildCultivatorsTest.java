/*
 * Checks how wandering cultivators react to spiritual water. When a player holds a MID bucket they
 * covet it, grow hostile, and knock it loose with a strike. Standing in a pond heals them and
 * raises their cultivation, and water they carry drops when they die. The helpers cultivatorBeside
 * and water give each test a cultivator 3 blocks along x from the player and a new bucket stack.
 * Finally blocks restore the shared WaterNumbers.snatchChance and remove spawned cultivators where
 * a test changes them.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Wandering cultivators and spiritual water: they covet it in a hand, knock it loose when they strike, cultivate in a pond, and drop theirs when they die. */
class WildCultivatorsTest {

    /**
     * MortalActs.ground prepares the area around the player's position before the cultivator is
     * placed 3 blocks along x and added to the level.
     */
    private static WanderingCultivatorEntity cultivatorBeside(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        MortalActs.ground(level, player.m_20183_(), 4);
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        npc.m_6027_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        level.m_7967_(npc);
        return npc;
    }

    /**
     * A new stack on each call, so callers compare by its item rather than by stack identity.
     */
    private static ItemStack water() {
        return new ItemStack(SpiritualWater.set(WaterGrade.MID).bucket().get());
    }

    @Test
    void waterShownInHandIsCovetedAndAStrikeKnocksItLoose() {
        ServerPlayer player = MortalActs.freshPlayer();
        WanderingCultivatorEntity npc = cultivatorBeside(player);
        // Saved so the finally block can restore the shared chance after any failure.
        int chance = WaterNumbers.snatchChance;
        try {
            player.m_21008_(InteractionHand.MAIN_HAND, water());
            int before = player.receivedMessages().size();
            // After 40 ticks of seeing the water in hand, his regard should already be negative.
            Game.host().tick(40);
            assertTrue(npc.getFavorabilityToward(player) < 0, "his regard sinks while he sees it");
            // Polls in 20-tick steps, at most 60 times or 1200 ticks, and stops as soon as he
            // turns hostile. The covets message check then runs on whatever was said in that time.
            for (int i = 0; i < 60 && !npc.isPersonallyHostileTo(player); i++) Game.host().tick(20);
            assertTrue(MortalActs.toldSince(player, before).stream()
                    .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.cultivator.covets")));

            // A chance of 100 removes luck, so this single hit must knock the water free.
            WaterNumbers.snatchChance = 100;
            player.m_6469_(player.m_269291_().m_269333_(npc), 1.0F);
            assertTrue(player.m_21205_().m_41619_(), "the water is knocked from his hand");
            // Finds loose items of the same bucket item within 3 blocks. Exactly one means the
            // water fell rather than vanishing or doubling.
            List<ItemEntity> loose = player.m_284548_().m_6443_(ItemEntity.class, new AABB(player.m_20183_()).m_82400_(3),
                    item -> item.m_32055_().m_41720_() == water().m_41720_());
            assertEquals(1, loose.size());
            loose.forEach(ItemEntity::m_146870_);
        } finally {
            WaterNumbers.snatchChance = chance;
            npc.m_146870_();
            MortalActs.freshPlayer();
        }
    }

    @Test
    void aWoundedCultivatorInAPondIsHealedAndGainsItsQi() {
        ServerLevel level = PondKit.level();
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 5, 5, WaterGrade.MID);
        ServerPlayer player = PondKit.stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        npc.m_6027_(pond.m_123341_() + 2.5, pond.m_123342_(), pond.m_123343_() + 2.5);
        npc.m_20242_(true);
        level.m_7967_(npc);
        try {
            // Half health leaves room for the heal to show.
            npc.m_21153_(npc.m_21233_() / 2);
            float wounded = npc.m_21223_();
            long qi = npc.getCultivationProgress();
            // 21 ticks, one more than 20, gives the pond time to heal him and feed his qi at least
            // once before both values are compared.
            Game.host().tick(21);
            assertTrue(npc.m_21223_() > wounded, "the water heals him");
            assertTrue(npc.getCultivationProgress() > qi, "and he draws its qi");
        } finally {
            npc.m_146870_();
            MortalActs.freshPlayer();
        }
    }

    @Test
    void aFallenCultivatorDropsTheWaterHeCarried() {
        ServerPlayer player = MortalActs.freshPlayer();
        WanderingCultivatorEntity npc = cultivatorBeside(player);
        Item bucket = water().m_41720_();
        // The bucket goes into his inventory rather than his hands, so any drop must come from
        // what he carries.
        npc.m_35311_().m_19173_(water());
        AABB there = new AABB(npc.m_20183_()).m_82400_(3);
        // Damage of 10000 is meant to kill outright, so the drops happen in this same call.
        npc.m_6469_(player.m_269291_().m_269075_(player), 10_000.0F);
        List<ItemEntity> dropped = player.m_284548_().m_6443_(ItemEntity.class, there,
                item -> item.m_32055_().m_41720_() == bucket);
        assertEquals(1, dropped.size());
        dropped.forEach(ItemEntity::m_146870_);
        // None is left in his inventory either, so the water was moved out rather than copied.
        assertEquals(0, MortalActs.count(npc.m_35311_(), bucket));
    }
}
