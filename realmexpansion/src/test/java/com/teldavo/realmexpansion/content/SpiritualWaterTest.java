/*
 * Checks spiritual water from registry to behaviour: each grade's fluids, block, bucket and
 * creative-tab entry, how far each grade runs with settling off and on, random ticks on ice and
 * pond growth, its effect on a mob inside, buckets that evaporate, promotion of a whole pond by
 * thrown stones or by command, and steeping. Tests that change a config value scope the change to
 * a try-with-resources block through PondKit.setting. Every test builds at Game.freshSpot, so
 * water left in the shared level by earlier tests cannot reach it. The helpers steep and lowStone
 * drop an item into the water and wait out one steep, and look up the low stone from the
 * cultivation mod's namespace.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.floor;
import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.pond;
import static com.teldavo.realmexpansion.content.PondKit.source;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Spiritual water: its seven families, how it runs, what its sources do, its buckets, and how a pond changes grade. */
class SpiritualWaterTest {

    /**
     * Ids in the mod's own namespace, used to look up each grade's entries in the Forge
     * registries.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("teldavo_realm_expansion", path);
    }

    @Test
    void everyGradeIsAFluidBlockAndBucketThatPoursItsOwnWater() {
        // For every grade, the set's four suppliers must return the very objects the registries
        // hold under the grade's names. Its flowing fluid must also map back to its grade.
        for (WaterGrade grade : WaterGrade.values()) {
            SpiritualWater.Set set = SpiritualWater.set(grade);
            assertSame(set.source().get(), ForgeRegistries.FLUIDS.getValue(id(grade.registryName())));
            assertSame(set.flowing().get(), ForgeRegistries.FLUIDS.getValue(id(grade.flowingName())));
            assertSame(set.block().get(), ForgeRegistries.BLOCKS.getValue(id(grade.registryName())));
            assertSame(set.bucket().get(), ForgeRegistries.ITEMS.getValue(id(grade.bucketName())));
            assertEquals(grade, SpiritualWater.tierOf(set.flowing().get()));
        }
        // The tab's contents are built with fresh display parameters before they are read. Index i
        // of shown is compared with the bucket of ordinal i, so the buckets must come first, in
        // grade order.
        CreativeModeTab tab = SpiritualWater.TAB.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        List<Item> shown = new ArrayList<>();
        for (ItemStack stack : tab.m_261235_()) shown.add(stack.m_41720_());
        for (WaterGrade grade : WaterGrade.values()) {
            assertSame(SpiritualWater.set(grade).bucket().get(), shown.get(grade.ordinal()));
        }
        assertTrue(shown.contains(SpiritMoon.MOON_JADE_ITEM.get()));
        for (RegistryObject<Item> stone : XiaoWorlds.stoneItems()) assertTrue(shown.contains(stone.get()));

        // the player pours a high-grade bucket onto the ground: a source of that grade, with its full run
        BlockPos at = Game.freshSpot();
        floor(level(), at, 2, Blocks.f_50652_);
        // Pitch 90 has the player looking straight down, so using the bucket pours onto at.
        ServerPlayer player = stand(at, 0.0F, 90.0F);
        hold(player, new ItemStack(SpiritualWater.set(WaterGrade.HIGH).bucket().get()));
        PondKit.use(player);
        FluidState poured = level().m_6425_(at);
        assertTrue(poured.m_76170_());
        assertEquals(WaterGrade.HIGH, SpiritualWater.tierOf(poured.m_76152_()));
        // A SPREAD of 15 on the poured block is the full run. The hand must then hold
        // Items.f_42446_ in place of the spent bucket.
        assertEquals(15, level().m_8055_(at).m_61143_(SpiritualWater.SPREAD));
        assertSame(Items.f_42446_, player.m_21205_().m_41720_());
    }

    /** A source of each grade poured at a fresh spot, on a stone floor of the given radius. */
    private static Map<WaterGrade, BlockPos> pourEachGrade(int radius) {
        // An EnumMap keeps the grades in ordinal order, so later loops over values() walk them the
        // same way.
        Map<WaterGrade, BlockPos> spots = new EnumMap<>(WaterGrade.class);
        for (WaterGrade grade : WaterGrade.values()) {
            BlockPos at = Game.freshSpot();
            floor(level(), at, radius, Blocks.f_50652_);
            // Each source is set directly with no tick in between. All spreading happens in the
            // ticks the caller runs afterwards.
            level().m_7731_(at, source(grade), 3);
            spots.put(grade, at);
        }
        return spots;
    }

    @Test
    void waterRunsOnlyAsFarAsItsGradeReachesAndDrainsWithoutItsSource() {
        ServerLevel level = level();
        Map<WaterGrade, BlockPos> spots = pourEachGrade(8);
        // 200 ticks give every grade time to run out fully.
        Game.host().tick(200);

        // immortal water reaches one block from its source; inferior water runs on as plain water would
        BlockPos at = spots.get(WaterGrade.IMMORTAL);
        // Immortal water must be at -1 and nothing at -2. Inferior water must still be present six
        // blocks out.
        assertEquals(WaterGrade.IMMORTAL, SpiritualWater.tierOf(level.m_8055_(at.m_7918_(-1, 0, 0))));
        assertTrue(level.m_8055_(at.m_7918_(-2, 0, 0)).m_60795_());
        assertEquals(WaterGrade.INFERIOR, SpiritualWater.tierOf(level.m_8055_(spots.get(WaterGrade.INFERIOR).m_7918_(-6, 0, 0))));

        // settling off, as shipped: every grade's spill drains once its source is gone
        for (BlockPos source : spots.values()) level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
        Game.host().tick(200);
        for (WaterGrade grade : WaterGrade.values()) {
            BlockPos from = spots.get(grade);
            // The scan covers the 17 by 17 square that matches the floor radius of 8, and every
            // cell must be empty.
            for (BlockPos cell : BlockPos.m_121940_(from.m_7918_(-8, 0, -8), from.m_7918_(8, 0, 8))) {
                assertTrue(level.m_8055_(cell).m_60795_(), "the " + grade + " spill drains once its source is gone");
            }
        }
    }

    @Test
    void withSettlingOnEachGradeRunsItsWholeReachAndTheSettledSpillOutlivesTheFirstSource() throws Exception {
        ServerLevel level = level();
        // the config's ladder at its defaults: Inferior 13 down to Immortal 1
        int[] reach = {13, 11, 9, 7, 5, 3, 1};
        try (AutoCloseable on = PondKit.setting(RealmExpansionConfig.WATER_SPREAD_SETTLES, true)) {
            // A floor radius of 15 reaches past the longest run of 13, so the stop one block after
            // each run comes from the grade, not from the floor's edge.
            Map<WaterGrade, BlockPos> spots = pourEachGrade(15);
            Game.host().tick(300);
            for (WaterGrade grade : WaterGrade.values()) {
                int far = reach[grade.ordinal()];
                BlockPos at = spots.get(grade);
                assertEquals(grade, SpiritualWater.tierOf(level.m_8055_(at.m_7918_(-far, 0, 0))), grade + " runs " + far);
                assertTrue(level.m_8055_(at.m_7918_(-far - 1, 0, 0)).m_60795_(), grade + " stops after " + far);
            }
            BlockPos settled = spots.get(WaterGrade.MID);
            // Only MID's first source is removed. After 100 ticks the cell next to it must still
            // be a MID source.
            level.m_7731_(settled, Blocks.f_50016_.m_49966_(), 3);
            Game.host().tick(100);
            FluidState spill = level.m_6425_(settled.m_7918_(1, 0, 0));
            assertTrue(spill.m_76170_(), "resting spilt water has settled into a source and outlives its first one");
            assertEquals(WaterGrade.MID, SpiritualWater.tierOf(spill.m_76152_()));
        }
    }

    @Test
    void aRandomTickThawsIceAndGrowsASourceFedBySpiritObsidianWhenGrowthIsOn() throws Exception {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        // a lined basin two blocks long, water in one half; ice over the water
        pond(level, at, 2, 1, WaterGrade.IMMORTAL);
        BlockPos empty = at.m_7918_(1, 0, 0);
        level.m_7731_(empty, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(at.m_7494_(), Blocks.f_50126_.m_49966_(), 3);
        try (AutoCloseable off = PondKit.setting(RealmExpansionConfig.WATER_POND_GROWS_ON_ITS_OWN, false)) {
            // The random tick is called directly with PondKit.lowRolls, so chance-based outcomes
            // are expected to fire at once, with no waiting for the server's own random ticks.
            level.m_8055_(at).m_222972_(level, at, PondKit.lowRolls());
            assertSame(Blocks.f_49990_, level.m_8055_(at.m_7494_()).m_60734_(), "warm water thaws the ice over it");
            assertTrue(level.m_8055_(empty).m_60795_(), "growth switched off: the pond stays as it is");
        }
        // The same call with growth on must fill the empty lined neighbour with an immortal
        // source.
        try (AutoCloseable on = PondKit.setting(RealmExpansionConfig.WATER_POND_GROWS_ON_ITS_OWN, true)) {
            level.m_8055_(at).m_222972_(level, at, PondKit.lowRolls());
            assertEquals(WaterGrade.IMMORTAL, SpiritualWater.tierOf(level.m_8055_(empty)));
            assertTrue(level.m_6425_(empty).m_76170_());
        }
    }

    @Test
    void aMobInAGradedPondBreathesAndHealsOnceASecond() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        pond(level, at, 3, 3, WaterGrade.MID);
        Cow cow = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level);
        cow.m_6034_(at.m_123341_() + 1.5, at.m_123342_(), at.m_123343_() + 1.5);
        level.m_7967_(cow);
        // 21 ticks cover one whole second of 20 with a tick to spare, so one once-a-second pass
        // has run.
        Game.host().tick(21);
        assertTrue(cow.m_21023_(MobEffects.f_19608_));
        assertTrue(cow.m_21023_(MobEffects.f_19605_));
        cow.m_146870_();
    }

    @Test
    void aBucketDrawnFromAPondEvaporatesAfterTheSetTime() throws Exception {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        pond(level, at, 1, 1, WaterGrade.LOW);
        // The player stands on the block above the 1 by 1 pond, looking down, so using the empty
        // bucket draws from it.
        ServerPlayer player = stand(at.m_7494_(), 0.0F, 90.0F);
        hold(player, new ItemStack(Items.f_42446_));
        // Evaporation is set to one second. The 25 ticks below pass more than the 20 ticks of one
        // second, so by then the bucket must have turned back and the message been sent.
        try (AutoCloseable second = PondKit.setting(RealmExpansionConfig.WATER_BUCKET_EVAPORATE_SECONDS, 1)) {
            PondKit.use(player);
            ItemStack drawn = player.m_21205_();
            assertSame(SpiritualWater.set(WaterGrade.LOW).bucket().get(), drawn.m_41720_());
            // The drawn stack records the level's game time of the tick it was filled on.
            assertEquals(level.m_46467_(), SpiritualWater.Bucket.filledAt(drawn));
            int mark = PondKit.mark();
            Game.host().tick(25);
            assertSame(Items.f_42446_, player.m_21205_().m_41720_());
            assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.spiritual_water_bucket.evaporated")));
        } finally {
            // The hand is cleared even on failure, so the held stack does not carry into later
            // tests.
            hold(player, ItemStack.f_41583_);
        }
    }

    @Test
    void stonesThrownInPromoteTheWholePondAndTheCommandRepaintsWater() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        pond(level, at, 2, 1, WaterGrade.INFERIOR);
        // The source's steeps are set to 4 before promotion, to show that the count survives the
        // change of grade.
        BlockState spent = level.m_8055_(at).m_61124_(SpiritualWater.STEEPS, 4);
        level.m_7731_(at, spent, 2);
        ServerPlayer player = stand(at.m_7918_(0, 0, 3), 0.0F, 0.0F);
        // the price of the next grade for two sources, in low stones
        long need = StonePrice.rungPrice(WaterGrade.LOW, 2) / WaterGrade.Stone.LOW.worth();
        ItemEntity thrown = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5,
                new ItemStack(lowStone(), (int) need), 0.0, 0.0, 0.0);
        // Before it spawns, the stack is tied to the player's UUID and tagged TOSSED in its
        // persistent data.
        thrown.m_32052_(player.m_20148_());
        thrown.getPersistentData().m_128379_(SpiritStoneDissolve.TOSSED, true);
        level.m_7967_(thrown);
        // Three ticks are enough for the stones to be taken and both sources promoted.
        Game.host().tick(3);
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(at)));
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(at.m_7918_(1, 0, 0))));
        assertEquals(4, level.m_8055_(at).m_61143_(SpiritualWater.STEEPS), "the steeps left are carried up");
        assertTrue(thrown.m_213877_(), "the stones are used up");

        // an operator turns the plain water round him to a grade
        BlockPos pool = Game.freshSpot();
        floor(level, pool, 3, Blocks.f_50652_);
        // A 3 by 3 of plain water is laid around pool for the command to repaint.
        PondKit.fill(level, pool.m_7918_(-1, 0, -1), pool.m_7918_(1, 0, 1), Blocks.f_49990_.m_49966_());
        stand(pool.m_7494_(), 0.0F, 0.0F);
        // The command runs for a player standing above the pool, with grade mid and 2 as its last
        // argument. Both the corner (1,0,1) and the centre must come out MID.
        Game.host().command("/realmexpansion pond mid 2");
        assertEquals(WaterGrade.MID, SpiritualWater.tierOf(level.m_8055_(pool.m_7918_(1, 0, 1))));
        assertEquals(WaterGrade.MID, SpiritualWater.tierOf(level.m_8055_(pool)));
    }

    @Test
    void aFinishedSteepSpendsOneSteepOfItsSourceAndTheLastOneUsesTheSourceUp() throws Exception {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        pond(level, at, 1, 1, WaterGrade.LOW);
        stand(at.m_7918_(0, 0, 2), 0.0F, 0.0F);
        // The bottle comes out of a LOW pond as LOW's bottle, and the source is expected to be
        // left with 9 steeps.
        ItemEntity bottle = steep(level, at, new ItemStack(Items.f_42590_));
        assertSame(SpiritBottle.BOTTLES.get(WaterGrade.LOW).get(), bottle.m_32055_().m_41720_());
        assertEquals(9, level.m_8055_(at).m_61143_(SpiritualWater.STEEPS));
        bottle.m_146870_();
        // With one steep per source, the next finished steep uses the source up.
        try (AutoCloseable one = PondKit.setting(RealmExpansionConfig.WATER_STEEPS_PER_SOURCE_BLOCK, 1)) {
            steep(level, at, new ItemStack(Items.f_42590_)).m_146870_();
            assertFalse(level.m_6425_(at).m_76170_(), "a source with no steeps left is gone");
        }
    }

    /** Drops the stack into the water and waits out one steep. */
    static ItemEntity steep(ServerLevel level, BlockPos at, ItemStack stack) {
        // The item is placed 0.1 above the water block's base at its centre, with no velocity, so
        // it stays in that cell.
        ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.1, at.m_123343_() + 0.5, stack, 0.0, 0.0, 0.0);
        item.m_20242_(true);
        level.m_7967_(item);
        // Two ticks past STEEP_TICKS give the finished steep time to apply before the caller
        // checks.
        Game.host().tick(Infusion.STEEP_TICKS + 2);
        return item;
    }

    static Item lowStone() {
        // The low stone is looked up in the teldavo_cultivation namespace, not this mod's.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_cultivation", "low_spirit_stone"));
    }
}
