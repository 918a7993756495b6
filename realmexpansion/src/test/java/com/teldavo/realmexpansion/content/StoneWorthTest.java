package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What a spirit stone is worth in the grades below it, and what the sects' reservoir trades it at, as its tooltip shows while shift is held. */
class StoneWorthTest {
    static final String KEY = "tooltip.teldavo_realm_expansion.stone_worth.";

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /** The stone's tooltip lines as the client shows them (shift held or not, as the key is now). */
    static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.m_91087_().f_91074_, lines, () -> false));
        return lines;
    }

    @Test
    void aSteepedStoneShowsItsWorthInEachLowerGradeWhileShiftIsHeld() {
        ItemStack high3 = new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 3));
        assertEquals(List.of(KEY + "hint"), tooltip(high3).stream().map(SteepingKit::key).toList());

        Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(true);
        try {
            List<Component> lines = tooltip(high3);
            assertEquals(List.of(KEY + "head", KEY + "qi", KEY + "reservoir", KEY + "qi", KEY + "reservoir", KEY + "steeped"),
                    lines.stream().map(SteepingKit::key).toList(), "with the sects mod, the reservoir's trade under each grade");
            // 3,000 qi is 30 mid stones or 300 low ones; two levels were steeped on
            assertEquals("30", ((TranslatableContents) lines.get(1).getContents()).getArgs()[1]);
            assertEquals("300", ((TranslatableContents) lines.get(3).getContents()).getArgs()[1]);
            assertEquals(2, ((TranslatableContents) lines.get(5).getContents()).getArgs()[0]);
            List<Component> low = tooltip(new ItemStack(SpiritStoneBlocks.looseStone(WaterGrade.Stone.LOW)));
            assertEquals(List.of(KEY + "lowest"), low.stream().map(SteepingKit::key).toList());
        } finally {
            Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(false);
        }
        // the figures the reservoir trades at
        assertEquals(17_920L, StoneSteps.Rules.down(4, 0, 36));
        assertEquals(1_296L, StoneSteps.Rules.up(0, 2, 36));
        assertEquals(243L, StoneSteps.Rules.units(2, 3, 36));
        assertEquals(8L, StoneSteps.Rules.downEach(2, 5), "a step cost below 9 is held at 9");
    }
}
