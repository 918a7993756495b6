/*
 * Checks that the goggles are listed in the spiritual water tab and that wornBy follows the head
 * slot as it goes from empty to goggles. It also checks that their tooltip carries the asleep
 * line. The head item is saved first and put back in finally, so the shared player leaves the test
 * wearing what he came in with.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sky goggles: a head item that counts as altimeter headgear while worn, listed beside the ponds. */
class SkyGogglesTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void gogglesWornOnTheHeadReadTheSky() {
        List<Object> listed = new ArrayList<>();
        for (ItemStack stack : SpiritualWater.TAB.get().m_261235_()) listed.add(stack.m_41720_());
        assertTrue(listed.contains(SkyGoggles.SKY_GOGGLES.get()));

        ServerPlayer player = Game.player();
        ItemStack was = player.m_6844_(EquipmentSlot.HEAD);
        try {
            player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            assertFalse(SkyGoggles.wornBy(player));
            player.m_8061_(EquipmentSlot.HEAD, new ItemStack(SkyGoggles.SKY_GOGGLES.get()));
            assertTrue(SkyGoggles.wornBy(player));
        } finally {
            player.m_8061_(EquipmentSlot.HEAD, was);
        }
        List<Component> lines = new ArrayList<>();
        // The level argument is null and the tooltip flag lambda answers false; the line list is
        // then reduced to keys and searched for the asleep line.
        SkyGoggles.SKY_GOGGLES.get().m_7373_(new ItemStack(SkyGoggles.SKY_GOGGLES.get()), null, lines, () -> false);
        assertTrue(lines.stream().map(SteepingKit::key).toList().contains(SkyGoggles.ASLEEP_LINE), "asleep, the goggles say so");
    }
}
