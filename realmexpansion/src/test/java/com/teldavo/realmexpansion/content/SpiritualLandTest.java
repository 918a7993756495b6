/*
 * Tests spiritual land, flowers and sea flora: their listing in the water tab with wood-look
 * variants, conversion of nearby ground by a projecting pond and by a demonic spring, credit owed
 * to a pond's land for fed stones, and qi gained from eating. The tests share the PondKit level
 * and player and use fresh spots. The terraform test relies on a timed setting that is restored
 * when its try block closes. The credit test relies on beats falling every twenty game ticks. The
 * helpers count and anyHerb scan one horizontal square layer around a centre.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Spiritual land, flowers and sea flora: listed, eaten, and turned round a pond or a demonic spring. */
class SpiritualLandTest {

    @Test
    void theLandFlowersAndSeaFloraAreListedInTheTabWithTheirWoodLooks() {
        List<ItemStack> tab = PondKit.tab(SpiritualWater.TAB.getKey());
        List<Item> items = new ArrayList<>();
        for (ItemStack stack : tab) items.add(stack.m_41720_());
        // The expected list is five single items, four per grade, three per element, every flower
        // item and the block form of every coral.
        List<RegistryObject<Item>> wanted = new ArrayList<>(List.of(SpiritualLand.GRASS_BLOCK_ITEM, SpiritualSea.KELP_ITEM,
                SpiritualSea.SEAGRASS_ITEM, SpiritualSea.SEA_PICKLE_ITEM, SpiritualSea.LILY_PAD_ITEM));
        for (WaterGrade grade : WaterGrade.values()) {
            wanted.addAll(List.of(SpiritualLand.GRADED_GRASS_ITEMS.get(grade), SpiritualLand.FARMLAND_ITEMS.get(grade),
                    SpiritualLand.PATH_ITEMS.get(grade), SpiritualLand.DEMONIC_GRASS_ITEMS.get(grade)));
        }
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            wanted.addAll(List.of(SpiritualLand.HERB_ITEMS.get(element), SpiritualLand.LOG_ITEMS.get(element),
                    SpiritualLand.LEAF_ITEMS.get(element)));
        }
        wanted.addAll(SpiritualFlowers.FLOWER_ITEMS.values());
        for (SpiritualSea.Coral coral : SpiritualSea.Coral.values()) {
            wanted.add(SpiritualSea.CORAL_ITEMS.get(coral).get(SpiritualSea.Form.BLOCK));
        }
        // The registry id is the failure message, so a missing entry names itself.
        for (RegistryObject<Item> item : wanted) assertTrue(items.contains(item.get()), item.getId().toString());
        // Pins the flower count at nineteen.
        assertEquals(19, SpiritualFlowers.FLOWER_ITEMS.size());
        // a fire log in the look of birch is offered, and says so
        assertTrue(tab.stream().anyMatch(s -> s.m_41720_() == SpiritualLand.LOG_ITEMS.get(SpiritualLand.Element.FIRE).get()
                && "birch_log".equals(SpiritualLand.LookItem.lookOf(s, "wood"))));
        // A plain fire log stack is given the birch look under the "wood" key; the tooltip then
        // carries the vanilla birch-log name key.
        ItemStack birch = SpiritualLand.LookItem.with(SpiritualLand.LOG_ITEMS.get(SpiritualLand.Element.FIRE).get(), "wood", "birch_log");
        assertTrue(SpiritObsidianTest.tooltip(birch).contains("block.minecraft.birch_log"));
    }

    @Test
    void aProjectingPondTurnsGroundPlantsFlowersAndLilyPadsRoundItOnTheAuraBeat() throws Exception {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        // A reach of 15 makes a 31 × 31 area around the centre.
        int r = 15;
        // The ground layer one block below the surface covers the whole reach.
        PondKit.fill(level, at.m_7918_(-r, -1, -r), at.m_7918_(r, -1, r), Blocks.f_50440_.m_49966_());
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The 5 × 5 centre stays empty for the pond and the player.
                if (Math.abs(dx) < 3 && Math.abs(dz) < 3) continue;
                BlockPos top = at.m_7918_(dx, 0, dz);
                // Rows with dz above 5 get lily pads, rows with dz below −5 get a ground plant,
                // and the rows in between get dandelions.
                if (dz > 5) {
                    // lily pads on a shallow sheet of water
                    level.m_7731_(top.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
                    level.m_7731_(top, Blocks.f_50196_.m_49966_(), 2);
                } else if (dz < -5) {
                    level.m_7731_(top, Blocks.f_50034_.m_49966_(), 2);
                } else {
                    level.m_7731_(top, SpiritualFlowers.Flower.DANDELION.plain().m_49966_(), 2);
                }
            }
        }
        // The 3 × 3 pond starting at −1, −1 fits inside the empty centre.
        PondKit.pond(level, at.m_7918_(-1, 0, -1), 3, 3, WaterGrade.INFERIOR);
        stand(at, 0.0F, 0.0F);
        // at the fastest setting a beat tries two hundred places in the reach; a minute of beats tries most of them once
        try (AutoCloseable fast = PondKit.setting(RealmExpansionConfig.WATER_TERRAFORM_SPEED, 50.0)) {
            // The setting is restored when the try block closes, so later tests run at the normal
            // speed.
            Game.host().tick(1200);
        }
        // Grass is counted on the ground layer; the plants, flowers and pads are counted one block
        // up.
        assertTrue(count(level, at, r, -1, SpiritualLand.GRADED_GRASS.get(WaterGrade.INFERIOR).get()) > 0, "grass turns spiritual");
        assertTrue(anyHerb(level, at, r), "grass plants turn to herbs");
        assertTrue(count(level, at, r, 0, SpiritualFlowers.FLOWERS.get(SpiritualFlowers.Flower.DANDELION).get()) > 0, "flowers turn");
        assertTrue(count(level, at, r, 0, SpiritualSea.LILY_PAD.get()) > 0, "lily pads turn");
    }

    @Test
    void stonesFedToAPondAreOwedToItsLandAndSpentOnTheNextBeat() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.pond(level, at, 3, 3, WaterGrade.INFERIOR);
        ServerPlayer player = stand(at.m_7918_(1, 0, 1), 0.0F, 0.0F);
        // Credit is kept against the pond's core, so every later check reads from that position.
        BlockPos core = SpiritualWaterField.pondAt(level, at).core();
        // just past a beat, so the stone dissolves before the next one
        Game.host().tick((int) (20 - level.m_46467_() % 20) + 1);
        // The stone is dropped at the pond's centre, just above the water.
        ItemEntity stone = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5,
                new ItemStack(SpiritualWaterTest.lowStone()), 0.0, 0.0, 0.0);
        // The player is set as the thrower, so the stone counts as tossed by the player standing
        // there.
        stone.m_32052_(player.m_20148_());
        stone.m_32010_(40);
        // The TOSSED flag is what lets the dissolve step take this entity in.
        stone.getPersistentData().m_128379_(SpiritStoneDissolve.TOSSED, true);
        level.m_7967_(stone);
        Game.host().tick(2);
        // The stone entity is gone, dissolved into the pond.
        assertTrue(stone.m_213877_());
        // One stone owes its land exactly TRIES_PER_STONE tries.
        assertEquals(SpiritualLand.Pace.TRIES_PER_STONE, SpiritualLand.credit(level, core));
        // Twenty more ticks reach the next beat, which spends the credit.
        Game.host().tick(20);
        assertEquals(0, SpiritualLand.credit(level, core), "the beat spends what the pond is owed");
    }

    @Test
    void aDemonicSpringsRandomTickTurnsTheGroundRoundItDemonic() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 1, Blocks.f_50652_);
        level.m_7731_(at, DemonicLiquid.set(WaterGrade.INFERIOR).block().get().m_49966_(), 2);
        // the lowest rolls land the one try of the lowest grade two blocks out on every axis
        BlockPos ground = at.m_7918_(-2, -2, -2);
        level.m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
        // The random tick goes to the spring block itself, which then converts the ground round
        // it.
        level.m_8055_(at).m_222972_(level, at, PondKit.lowRolls());
        assertSame(SpiritualLand.DEMONIC_GRASS.get(WaterGrade.INFERIOR).get(), level.m_8055_(ground).m_60734_());
    }

    @Test
    void eatingHerbsKelpAndSpiritualFlowersGivesTheirQi() {
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        for (Item eaten : List.of(SpiritualLand.HERB_ITEMS.get(SpiritualLand.Element.FIRE).get(), SpiritualSea.KELP_ITEM.get(),
                SpiritualFlowers.FLOWER_ITEMS.get(SpiritualFlowers.Flower.POPPY).get())) {
            // Progress is reset each pass so each item's qi is measured alone.
            PondKit.cultivation().setCultivationProgress(0L);
            ItemStack left = PondKit.consume(player, new ItemStack(eaten, 2));
            assertEquals(1, left.m_41613_(), eaten.toString());
            // Kelp and the poppy are expected to give the same qi as the fire herb.
            assertEquals(SpiritualLand.Element.FIRE.herbQi(), PondKit.cultivation().getCultivationProgress(), eaten.toString());
        }
        PondKit.hold(player, ItemStack.f_41583_);
    }

    /**
     * Counts blocks of the given type in one layer of (2r + 1)² positions; for r = 15 that is 961
     * checks at height dy.
     */
    static int count(ServerLevel level, BlockPos at, int r, int dy, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-r, dy, -r), at.m_7918_(r, dy, r))) {
            if (level.m_8055_(p).m_60713_(block)) n++;
        }
        return n;
    }

    /**
     * True as soon as any element's herb appears on the surface layer; false only if every element
     * counts zero.
     */
    static boolean anyHerb(ServerLevel level, BlockPos at, int r) {
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            if (count(level, at, r, 0, SpiritualLand.HERBS.get(element).get()) > 0) return true;
        }
        return false;
    }
}
