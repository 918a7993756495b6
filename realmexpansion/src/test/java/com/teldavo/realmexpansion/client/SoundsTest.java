/*
 * Checks the sounds the client adds, mutes or swaps by reading back sound locations through
 * ClientTests.sounds(). Each test first calls sounds() to drop earlier sounds. The later
 * empty-list checks rely on each call returning only what played since the previous one. Inventory
 * slots and settings changed for a check are restored in finally or try-with-resources blocks.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.sounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.SkyRealmSpawns;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneChimes;
import com.teldavo.realmexpansion.content.WorldSounds;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import org.junit.jupiter.api.Test;

/** Sounds the client adds, drops or swaps. */
class SoundsTest {

    static List<String> heard() {
        // Maps each sound reported by sounds() to its location string, in the order reported.
        return sounds().stream().map(s -> s.m_7904_().toString()).toList();
    }

    static void stack(ItemStack carried, ItemStack on) {
        // Inventory slot 23 holds the stack being stacked on for the event. The finally puts the
        // old stack back whatever the listeners do.
        var items = me().m_150109_().f_35974_;
        ItemStack was = items.get(23);
        items.set(23, on);
        try {
            MinecraftForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(carried, on, new Slot(me().m_150109_(), 23, 0, 0), me()));
        } finally {
            items.set(23, was);
        }
    }

    @Test
    void aSpiritStoneStackedOnItsLikeRingsItsGradesChime() {
        Game.host();
        ItemStack stone = new ItemStack(SpiritStoneLevels.item(2, 1));
        // The expected chime is read from StoneChimes' own rules for grade 2, so the test follows
        // them rather than a fixed name.
        String chime = StoneChimes.sound(StoneChimes.Rules.voice(2)).m_11660_().toString();
        sounds();
        // Separate copies for carried and target, so neither the original stone nor each other is
        // changed by a listener.
        stack(stone.m_41777_(), stone.m_41777_());
        assertEquals(List.of(chime), heard());
        // onto another stone, onto a full stack, or anything but a stone: silence
        stack(stone.m_41777_(), new ItemStack(SpiritStoneLevels.item(0, 1)));
        ItemStack full = stone.m_41777_();
        // Sets the count to the item's maximum stack size, so nothing more fits.
        full.m_41764_(full.m_41741_());
        stack(stone.m_41777_(), full);
        stack(new ItemStack(Items.f_42416_), new ItemStack(Items.f_42416_));
        // None of the three silent cases played anything: the list holds only sounds after the
        // previous heard() call.
        assertEquals(List.of(), heard());
    }

    @Test
    void worldMusicCanBeSwitchedOffAndTheSkyThemeFollowsTheHeight() throws Exception {
        SoundInstance ember = PlanesTest.music("teldavo_realm_expansion:music.ember");
        sounds();
        try (AutoCloseable off = ClientTests.setting("universe.worldMusic", false)) {
            mc().m_91106_().m_120367_(ember);
            mc().m_91106_().m_120367_(PlanesTest.music("minecraft:music.game"));
            assertEquals(List.of("minecraft:music.game"), heard(), "the mod's world music is muted, the game's is not");
        }
        mc().m_91106_().m_120367_(ember);
        // Once the setting is closed, the same ember music plays again.
        assertEquals(List.of("teldavo_realm_expansion:music.ember"), heard());

        // the sky realm's theme is swapped, on the next tick, for the version of the player's height band
        mc().m_91106_().m_120367_(PlanesTest.music("teldavo_realm_expansion:music.sky_realm"));
        // Nothing is heard right after the request; the test ticks before looking again.
        assertEquals(List.of(), heard());
        PlanesTest.clientTicks(1);
        // The band comes from the floor of the player's height. For example, y=64.7 gives
        // band(64), and its sky version name is what must be playing.
        String band = WorldSounds.Rules.skyVersion(SkyRealmSpawns.Rules.band((int) Math.floor(me().m_20186_())));
        assertEquals("teldavo_realm_expansion:" + band, PlanesTest.playing());
    }
}
