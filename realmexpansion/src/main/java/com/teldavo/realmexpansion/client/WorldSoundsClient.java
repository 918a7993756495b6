package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SkyRealmSpawns;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.content.WorldSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WorldSoundsClient {

    private WorldSoundsClient() {}

    // The sky theme version left by the sound handler, handed to the music manager on the next tick.
    private static net.minecraft.sounds.SoundEvent pending;

    // Whether the toggle was on the previous tick, so a stopping happens once, not every
    // tick it stays off.
    private static boolean musicWas = true;
    private static boolean ambienceWas = true;

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) {
            return;
        }
        ResourceLocation id = sound.m_7904_();

        // Sounds switched off by the world music and ambience toggles are dropped.
        if (WorldSounds.Rules.muted(id.m_135827_(), id.m_135815_(),
                UniverseNumbers.worldMusic,
                UniverseNumbers.worldAmbience)) {
            event.setSound(null);
            return;
        }

        // Only the sky realm theme is swapped, for the version matching the player's height band;
        // if no such version is registered, the track plays as it stands.
        if (!WorldSounds.Rules.skyTheme(id.m_135827_(), id.m_135815_())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        String want = WorldSounds.Rules.skyVersion(SkyRealmSpawns.Rules.band(Mth.m_14107_(mc.f_91074_.m_20186_())));
        for (RegistryObject<SoundEvent> version : WorldSounds.skyVersions()) {
            if (version.isPresent() && version.getId().m_135815_().equals(want)) {
                event.setSound(null);
                pending = version.get();
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();

        SoundEvent version = pending;
        pending = null;
        if (version != null && mc.f_91073_ != null) {
            mc.m_91397_().m_120184_(new Music(Holder.m_205709_(version), WorldSounds.MUSIC_MIN_DELAY, WorldSounds.MUSIC_MAX_DELAY, false));
        }

        // Stop what is already playing once, when a toggle is switched off.
        boolean music = UniverseNumbers.worldMusic;
        boolean ambience = UniverseNumbers.worldAmbience;
        if (musicWas && !music) {
            stop(mc, WorldSounds.Rules.Family.MUSIC, SoundSource.MUSIC);
        }
        if (ambienceWas && !ambience) {
            stop(mc, WorldSounds.Rules.Family.AMBIENT, SoundSource.AMBIENT);
        }
        musicWas = music;
        ambienceWas = ambience;
    }

    private static void stop(Minecraft mc, WorldSounds.Rules.Family family, net.minecraft.sounds.SoundSource source) {
        for (var sound : WorldSounds.SOUNDS.getEntries()) {
            ResourceLocation id = sound.getId();
            if (WorldSounds.Rules.family(id.m_135827_(), id.m_135815_()) == family) {
                mc.m_91106_().m_120386_(id, source);
            }
        }
    }
}
