/*
 * Plays a chime on the client when a carried spirit stone is stacked onto a slot's stack.
 * StoneChimes.Rules decides whether the stone joins and picks the voice, pitch and volume from the
 * stone's grade. Everything runs inside a catch-all, so a failure only loses the sound.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneChimes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of the stone chimes: when a carried spirit stone joins a
 * stack in a slot, a chime plays, its voice and pitch chosen by the
 * stone's grade.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StoneChimesClient {
    private StoneChimesClient() {
    }

    /** A stone stacked onto another rings its chime. */
    @SubscribeEvent
    public static void onStoneStacked(ItemStackedOnOtherEvent event) {
        // A failing chime must never break the stacking itself.
        try {
            // Needs a player, and goes on only when the player's level passes the m_5776_ check.
            if (event.getPlayer() == null || !event.getPlayer().m_9236_().m_5776_()) {
                return;
            }
            ItemStack held = event.getCarriedItem();
            ItemStack on = event.getStackedOnItem();
            // Carried stacks that SpiritStoneLevels has no rung for make no sound.
            SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(held);
            if (rung == null) {
                return;
            }
            boolean same = ItemStack.m_150942_(held, on);
            // joins decides from whether the two stacks match, the slot stack's count and limit,
            // and whether the slot accepts the carried stack.
            if (!StoneChimes.Rules.joins(same, on.m_41613_(), on.m_41741_(),
                    event.getSlot().m_5857_(held))) {
                return;
            }
            // The grade picks both the voice and the pitch, while the volume comes from the rules
            // alone.
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    StoneChimes.sound(StoneChimes.Rules.voice(rung.grade())),
                    StoneChimes.Rules.pitch(rung.grade()), StoneChimes.Rules.volume()));
        } catch (Throwable ignore) {
            // Ignored: the chime is only decoration.
        }
    }
}
