/*
 * Tests the small worlds' goods. It checks the size of tabOrder and that each id there has an
 * item. A hanging cloud must be placed REACH blocks ahead of the eye, and a cloud cushion must
 * spare a falling mob while bedrock does not. The cloud stone ore must drop cloud stone, ember
 * cinder must burn three times COAL_BURN, and the sea heart pill must give cultivation once per
 * wait. An ember wanderer must carry cinder and sell it. Each test removes the entities and
 * persisted tags it created.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The goods of the small worlds: registered, each doing its own thing, and carried and sold by wanderers from there. */
class WorldMaterialsTest {

    @Test
    void everyMaterialOreBlockPieceOfGearAndThePillIsAnItem() {
        // Called only to have the game running before the registry lists are read.
        Game.host();
        // Expected size is 8 + 8 fixed entries plus Rules.MADE and Rules.GEAR plus 1 for the pill.
        // For example, 5 made and 4 gear items give 26.
        assertEquals(8 + 8 + WorldMaterials.Rules.MADE.size() + WorldMaterials.Rules.GEAR.size() + 1, WorldMaterials.tabOrder().size());
        for (String id : WorldMaterials.tabOrder()) assertNotNull(WorldMaterials.itemOf(id), id);
    }

    @Test
    void aHangingCloudHangsInTheAirAndACushionBreaksAFall() {
        ServerPlayer player = MortalActs.freshPlayer();
        ServerLevel level = player.m_284548_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(WorldMaterials.HANGING_CLOUD_ITEM.get(), 2));
        Vec3 eye = player.m_146892_();
        // The expected spot lies REACH blocks along +z from the eye position, floored to a block.
        BlockPos at = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_ + WorldMaterials.Rules.REACH);
        WorldMaterials.HANGING_CLOUD_ITEM.get().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertSame(WorldMaterials.HANGING_CLOUD.get(), level.m_8055_(at).m_60734_());
        // Placing the cloud uses one of the two in the stack.
        assertEquals(1, player.m_21205_().m_41613_());

        // The cushion sits 5 aside from the cloud and 10 below it. The bedrock block is 3 further
        // along x. Both mobs start 12 above their block so that they land within 60 ticks.
        BlockPos cushion = at.m_7918_(5, -10, 0);
        level.m_7731_(cushion, WorldMaterials.CLOUD_CUSHION.get().m_49966_(), 3);
        level.m_7731_(cushion.m_7918_(3, 0, 0), Blocks.f_50752_.m_49966_(), 3);
        Shulker soft = MortalActs.mobAt(level, cushion.m_123341_() + 0.5, cushion.m_123342_() + 12, cushion.m_123343_() + 0.5);
        Shulker hard = MortalActs.mobAt(level, cushion.m_123341_() + 3.5, cushion.m_123342_() + 12, cushion.m_123343_() + 0.5);
        try {
            Game.host().tick(60);
            // The message prints both positions and the cushion so a failed landing can be
            // located.
            assertTrue(soft.m_20096_() && hard.m_20096_(), soft.m_20182_() + " " + hard.m_20182_() + " " + cushion);
            assertEquals(soft.m_21233_(), soft.m_21223_(), "the cushion takes the fall");
            assertTrue(hard.m_21223_() < hard.m_21233_(), "bedrock does not");
        } finally {
            soft.m_146870_();
            hard.m_146870_();
        }
    }

    @Test
    void anOreBrokenByThePlayerDropsByItsTable() {
        ServerPlayer player = MortalActs.freshPlayer();
        ServerLevel level = player.m_284548_();
        BlockPos ore = player.m_20183_().m_7918_(2, 0, 0);
        level.m_7731_(ore, WorldMaterials.CLOUD_STONE_ORE.get().m_49966_(), 3);
        level.m_46953_(ore, true, player);
        // Drops are gathered within 1.5 blocks and removed before the assertion, so a failure
        // leaves no items in the world.
        List<ItemEntity> dropped = level.m_45976_(ItemEntity.class, new AABB(ore).m_82400_(1.5));
        dropped.forEach(ItemEntity::m_146870_);
        // List equality needs exactly one drop of cloud stone; extra or other items fail.
        assertEquals(List.of(WorldMaterials.CLOUD_STONE.get()), dropped.stream().map(drop -> drop.m_32055_().m_41720_()).toList());
    }

    @Test
    void emberCinderBurnsThriceAsLongAsCoal() {
        ItemStack cinder = new ItemStack(WorldMaterials.EMBER_CINDER.get());
        // The second argument is the recipe type, passed as null so burn time is asked in general.
        assertEquals(3 * WorldMaterials.Rules.COAL_BURN, cinder.m_41720_().getBurnTime(cinder, null));
    }

    @Test
    void theSeaHeartPillGivesQiOncePerWait() {
        ServerPlayer player = MortalActs.freshPlayer();
        // The SWALLOWED tag is removed before and after, so the wait starts clear and does not
        // carry into other tests.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(WorldMaterials.SWALLOWED);
        CultivationData data = MortalActs.freshData(player);
        ItemStack pills = new ItemStack(WorldMaterials.SEA_HEART_PILL.get(), 2);
        pills.m_41671_(player.m_284548_(), player);
        long first = data.getCultivationProgress();
        assertTrue(first > 0);
        assertTrue(player.m_36335_().m_41519_(WorldMaterials.SEA_HEART_PILL.get()), "the wait shows as its cooldown");
        // The second pill comes from the same stack within the wait, so progress must stay at
        // first.
        pills.m_41671_(player.m_284548_(), player);
        assertEquals(first, data.getCultivationProgress(), "a second pill within the wait gives nothing");
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(WorldMaterials.SWALLOWED);
        MortalActs.freshData(player);
    }

    @Test
    void aWandererFromEmberCarriesCinderAndSellsItForSpiritStones() {
        ServerPlayer player = MortalActs.freshPlayer();
        ServerLevel level = player.m_284548_();
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        // The home world tag is written before the cultivator joins the level, and the next lines
        // expect him already stocked from it.
        npc.getPersistentData().m_128359_("teldavo_realm_expansion:home_world", "teldavo_realm_expansion:ember");
        npc.m_6027_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        level.m_7967_(npc);
        try {
            int carried = MortalActs.count(npc.m_35311_(), WorldMaterials.EMBER_CINDER.get());
            assertTrue(carried > 0, "stocked from his home world");
            MerchantOffer sold = npc.m_6616_().stream()
                    .filter(offer -> offer.m_45368_().m_41720_() == WorldMaterials.EMBER_CINDER.get()).findFirst().orElseThrow();
            // Any item whose registry path ends in spirit_stone counts as the price, so no
            // particular stone is fixed.
            assertTrue(ForgeRegistries.ITEMS.getKey(sold.m_45358_().m_41720_()).m_135815_().endsWith("spirit_stone"));
        } finally {
            npc.m_146870_();
        }
    }
}
