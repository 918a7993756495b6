/*
 * Checks the mod's sounds against the registry and the shipped sounds.json, then tests the range
 * of WorldSounds.play. Each registered entry must be known to the Forge sound registry and have a
 * key in sounds.json equal to its id's path. The count is fixed at 44, so adding or removing a
 * sound means changing that number here. Two sounds are then played, one 4 blocks away and one 400
 * away, and only the near one may reach the player.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** The mod's sounds: each registered under its id and shipped in sounds.json, and played to whoever is in hearing. */
class WorldSoundsTest {

    @Test
    void eachSoundIsRegisteredShippedAndHeardNearby() throws Exception {
        ServerPlayer player = MortalActs.freshPlayer();
        JsonObject shipped;
        // Read from the classpath as UTF-8 and closed by the try-with-resources before the checks.
        try (Reader reader = new InputStreamReader(WorldSoundsTest.class.getClassLoader()
                .getResourceAsStream("assets/teldavo_realm_expansion/sounds.json"), StandardCharsets.UTF_8)) {
            shipped = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<RegistryObject<SoundEvent>> sounds = WorldSounds.SOUNDS.getEntries().stream().toList();
        assertEquals(44, sounds.size());
        for (RegistryObject<SoundEvent> sound : sounds) {
            assertTrue(ForgeRegistries.SOUND_EVENTS.getKeys().contains(sound.getId()), sound.getId().toString());
            // sounds.json keys are the id's path without its namespace.
            assertTrue(shipped.has(sound.getId().m_135815_()), "sounds.json lacks " + sound.getId());
        }

        // The mark is taken before both plays so soundsSince sees only these two.
        var mark = MortalActs.mark(player);
        WorldSounds.play(player.m_284548_(), player.m_20185_() + 4, player.m_20186_(), player.m_20189_(),
                WorldSounds.DOOR_ARRIVE, SoundSource.PLAYERS, 1.0F, 1.0F);
        WorldSounds.play(player.m_284548_(), player.m_20185_() + 400, player.m_20186_(), player.m_20189_(),
                WorldSounds.DOOR_LEAVE, SoundSource.PLAYERS, 1.0F, 1.0F);
        List<ClientboundSoundPacket> heard = MortalActs.soundsSince(player, mark);
        assertEquals(1, heard.size(), "only the sound in hearing reaches him");
        // The single packet heard must be DOOR_ARRIVE, the sound played 4 blocks away.
        assertEquals(WorldSounds.DOOR_ARRIVE.get(), heard.get(0).sound().m_203334_());
    }
}
