/*
 * Checks that a spirit stone cultivates for a player only when it is of a charm grade and worn in
 * a Curios slot. A High stone in slot 0 adds nothing over twenty ticks. An Immortal stone's
 * tooltip carries the worn line, and once it is in slot 1 it adds one second's worth of progress.
 * The expected gain comes from the mod's own rule functions, scaled by the configured per-mille
 * charm rate and capped at the player's maximum cultivation. The finally block empties both slots
 * so later tests start with nothing worn.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.StoneConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Spirit stones worn as Curios charms: a Supreme or Immortal stone says so in its tooltip, and in a charm slot it
 * cultivates for its wearer each second.
 */
class StoneCharmsTest {

    @Test
    void aStoneWornInACharmSlotCultivatesForItsWearerEachSecond() {
        ServerLevel level = SteepingKit.level();
        ServerPlayer player = SteepingKit.stand(level, SteepingKit.ground(level, Blocks.f_50652_), ItemStack.f_41583_);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // Progress starts at zero so the later equality checks measure only what the charms add.
        data.setCultivationProgress(0L);
        CuriosApi.Inventory slots = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
        int grade = SpiritStoneLevels.Rules.IMMORTAL;
        try {
            slots.setStackInSlot(0, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 9)));
            // Twenty ticks is one second, the charm's cadence; the High stone must leave progress
            // at zero across it.
            Game.host().tick(20);
            assertEquals(0L, data.getCultivationProgress(), "a High stone is no charm");

            ItemStack charm = new ItemStack(SpiritStoneLevels.item(grade, 1));
            List<Component> lines = new ArrayList<>();
            // The tooltip flag lambda returns false, so these are the lines shown without advanced
            // tooltips.
            charm.m_41720_().m_7373_(charm, level, lines, (TooltipFlag) () -> false);
            assertTrue(lines.stream().anyMatch(line -> Game.says(line.getString(), SpiritStoneLevels.WORN_KEY)), "its tooltip tells of it");

            slots.setStackInSlot(1, charm);
            // The High stone is still in slot 0, so a count of one proves it is not taken as a
            // charm.
            assertEquals(1, StoneCharms.worn(player).size());
            Game.host().tick(20);
            long second = SpiritStoneLevels.Rules.intTens(SpiritStoneLevels.Rules.wornPerSecond(grade, 1, StoneConfig.charmPerMille()));
            assertTrue(second > 0);
            // The expected value is clamped at the maximum, so the check holds even if one
            // second's worth would overshoot it.
            assertEquals(Math.min(second, data.getMaxCultivation()), data.getCultivationProgress());
        } finally {
            slots.setStackInSlot(0, ItemStack.f_41583_);
            slots.setStackInSlot(1, ItemStack.f_41583_);
        }
    }
}
