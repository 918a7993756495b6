/*
 * Tests spiritual essence content through the PondKit helpers on a shared level: the order of
 * essence items in the water tab, crystal growth on spirit obsidian next to a pond, essence bone
 * meal used by hand and by dispenser, and steeping jade and meal mix. The helper stoneBesidePond
 * builds a one-block pond at a fresh spot and frees the space under the block west of its water,
 * so each growth test gets its own stone. Whether a crystal grows depends on the pond ledger: a
 * source marked as fed at the current game time does not count as resting.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Essence: its items, crystals growing on spirit obsidian beside a resting pond, the bone meal that quickens them, and the steeping that awakens jade. */
class SpiritualEssenceTest {

    /** A spirit obsidian block hanging beside a lined source of the grade, nothing under it; returns the stone. */
    static BlockPos stoneBesidePond(WaterGrade grade) {
        // The pond helper returns the water source position; the stone position is derived from
        // it.
        BlockPos water = PondKit.pond(level(), Game.freshSpot(), 1, 1, grade);
        // The stone sits one block west of the source, so the source is one block east of the
        // stone.
        BlockPos stone = water.m_7918_(-1, 0, 0);
        // The space under the stone is cleared so a crystal has room to hang there.
        level().m_7731_(stone.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
        return stone;
    }

    @Test
    void theSevenEssenceItemsFollowTheCrystalInTheTab() {
        List<Item> tab = new ArrayList<>();
        for (ItemStack stack : PondKit.tab(SpiritualWater.TAB.getKey())) tab.add(stack.m_41720_());
        // Essences are expected straight after the crystal; if the crystal is missing, indexOf
        // gives -1 and the comparison starts at the tab's first entry.
        int at = tab.indexOf(SpiritObsidian.ESSENCE_CRYSTAL.get());
        List<RegistryObject<Item>> essences = List.of(SpiritualEssence.ESSENCE_POWDER, SpiritualEssence.ESSENCE_PASTE,
                SpiritualEssence.ESSENCE_JADE, SpiritualEssence.AWAKENED_JADE, SpiritualEssence.ESSENCE_CORE,
                SpiritualEssence.MEAL_MIX, SpiritualEssence.ESSENCE_BONE_MEAL);
        // Each essence must be at its fixed offset after the crystal, so the seven stay contiguous
        // and in this order.
        for (int i = 0; i < essences.size(); i++) assertSame(essences.get(i).get(), tab.get(at + 1 + i));
        assertTrue(SpiritObsidianTest.tooltip(new ItemStack(SpiritualEssence.ESSENCE_CORE.get()))
                .contains(Game.text("tooltip.teldavo_realm_expansion.essence_core")));
    }

    @Test
    void aCrystalGrowsOnSpiritObsidianBesideARestingPondButNotBesideAFedOne() {
        ServerLevel level = level();
        BlockPos stone = stoneBesidePond(WaterGrade.IMMORTAL);
        level.m_7731_(stone, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), 3);
        // A random tick with the lowest rolls, so the growth chance does not depend on luck.
        level.m_8055_(stone).m_222972_(level, stone, PondKit.lowRolls());
        BlockState crystal = level.m_8055_(stone.m_7495_());
        assertTrue(crystal.m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get()));
        // The new crystal points down from the stone above it and starts at stage 0.
        assertEquals(Direction.DOWN, crystal.m_61143_(SpiritualEssenceCluster.FACING));
        assertEquals(0, crystal.m_61143_(SpiritualEssenceCluster.STAGE));

        // a pond fed a moment ago is not at rest: nothing grows
        BlockPos fed = stoneBesidePond(WaterGrade.IMMORTAL);
        level.m_7731_(fed, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), 3);
        // The ledger is keyed by the packed position of the water source, one block east of the
        // stone, and records the current game time as its feeding time.
        PondLedger.of(level).setFedAt(fed.m_7918_(1, 0, 0).m_121878_(), level.m_46467_());
        level.m_8055_(fed).m_222972_(level, fed, PondKit.lowRolls());
        // The space under the fed pond's stone is still air.
        assertTrue(level.m_8055_(fed.m_7495_()).m_60795_());
    }

    @Test
    void essenceBoneMealQuickensACrystalByHandAndFromADispenser() {
        ServerLevel level = level();
        BlockPos stone = stoneBesidePond(WaterGrade.LOW);
        level.m_7731_(stone, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), 3);
        // only the face under the stone is open
        level.m_7731_(stone.m_7494_(), Blocks.f_50652_.m_49966_(), 3);
        level.m_7731_(stone.m_7918_(-1, 0, 0), Blocks.f_50652_.m_49966_(), 3);
        // The player stands two blocks north of the stone and one block up, so the stone and the
        // grown crystal are within reach.
        ServerPlayer player = stand(stone.m_7918_(0, 1, -2), 0.0F, 0.0F);
        hold(player, new ItemStack(SpiritualEssence.ESSENCE_BONE_MEAL.get(), 3));
        // The first use on the bare stone starts a crystal below it rather than raising a stage.
        PondKit.useOn(player, stone, Direction.NORTH);
        BlockPos grown = stone.m_7495_();
        assertEquals(0, level.m_8055_(grown).m_61143_(SpiritualEssenceCluster.STAGE), "fed stone starts a crystal");
        // The second use targets the crystal itself and raises its stage by one.
        PondKit.useOn(player, grown, Direction.NORTH);
        assertEquals(1, level.m_8055_(grown).m_61143_(SpiritualEssenceCluster.STAGE), "fed crystal climbs a stage");
        // Each successful use spends one meal: 3 − 2 = 1.
        assertEquals(1, player.m_21205_().m_41613_());

        ItemStack meal = new ItemStack(SpiritualEssence.ESSENCE_BONE_MEAL.get(), 2);
        // a dispenser north of the stone, facing it
        PondKit.dispense(level, stone.m_7918_(0, 0, -1), Direction.SOUTH, meal);
        // The dispenser starts with 2 and ends with 1, so one dispense spent one meal.
        assertEquals(1, meal.m_41613_(), "a dispense that grew something uses one");
        // The dispensed meal reaches the crystal through the stone and raises it from stage 1 to
        // 2.
        assertEquals(2, level.m_8055_(grown).m_61143_(SpiritualEssenceCluster.STAGE));
        // The hand is emptied so no meal stays held after the test.
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void essenceJadeAndMealMixAwakenOnlyInImmortalWater() {
        ServerLevel level = level();
        // A two-wide immortal pond lets jade and mix steep side by side in separate sources.
        BlockPos immortal = PondKit.pond(level, Game.freshSpot(), 2, 1, WaterGrade.IMMORTAL);
        stand(immortal.m_7918_(0, 0, 3), 0.0F, 0.0F);
        ItemEntity jade = SpiritualWaterTest.steep(level, immortal, new ItemStack(SpiritualEssence.ESSENCE_JADE.get()));
        ItemEntity mix = SpiritualWaterTest.steep(level, immortal.m_7918_(1, 0, 0), new ItemStack(SpiritualEssence.MEAL_MIX.get()));
        assertSame(SpiritualEssence.AWAKENED_JADE.get(), jade.m_32055_().m_41720_());
        assertSame(SpiritualEssence.ESSENCE_BONE_MEAL.get(), mix.m_32055_().m_41720_());
        // The steeped entities are ended so they do not stay in the level.
        jade.m_146870_();
        mix.m_146870_();

        BlockPos supreme = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.SUPREME);
        stand(supreme.m_7918_(0, 0, 3), 0.0F, 0.0F);
        // In supreme water the jade stays unchanged, so only the immortal grade awakens it.
        ItemEntity still = SpiritualWaterTest.steep(level, supreme, new ItemStack(SpiritualEssence.ESSENCE_JADE.get()));
        assertSame(SpiritualEssence.ESSENCE_JADE.get(), still.m_32055_().m_41720_());
        still.m_146870_();
    }
}
