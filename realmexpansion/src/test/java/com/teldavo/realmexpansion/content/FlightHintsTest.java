/*
 * Posts three main-hand equipment changes to a player whose told flag was just cleared: first one
 * item, then two stacks of another, the same one twice. Among the new messages, exactly one
 * technique line must appear, and one new message in all.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import org.junit.jupiter.api.Test;

/** The first sword taken in hand gets the flight line once; a plain block or the same sword again gets none. */
class FlightHintsTest {

    @Test
    void theFirstSwordInHandIsExplainedOnce() {
        ServerPlayer player = Game.player();
        // Removing the flag from the PlayerPersisted compound resets the once-only record, so the
        // line can be sent even if an earlier test already told this player.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(FlightHints.TOLD);
        int before = player.receivedMessages().size();
        for (ItemStack held : new ItemStack[] {new ItemStack(Items.f_42018_), new ItemStack(Items.f_42383_), new ItemStack(Items.f_42383_)}) {
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(player, EquipmentSlot.MAINHAND, ItemStack.f_41583_, held));
        }
        assertEquals(1, player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                .filter(m -> Game.says(m.getString(), FlightHints.Rules.TECHNIQUE_LINE)).count());
        // The total check shows that neither the first item nor the repeated one sends any other
        // message besides the single technique line.
        assertEquals(before + 1, player.receivedMessages().size());
    }
}
