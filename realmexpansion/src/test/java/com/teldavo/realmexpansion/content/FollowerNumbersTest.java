/*
 * Writes followers.followAtFavorability into the common config file and has Forge reload the
 * common configs. FollowerNumbers must then show the new value 40, and a cultivator with regard 50
 * must agree to follow. Reset writes 100 back, unbinds and removes every follower of the player,
 * and sends him home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The follower settings in the config file are what the followers go by, once the file is read again. */
class FollowerNumbersTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        setting("followers.followAtFavorability", 100);
        // Each follower is unbound before he is removed, so the bond does not outlive the test.
        for (WanderingCultivatorEntity npc : Followers.followersOf(player.f_8924_, player.m_20148_())) {
            Followers.unbind(npc);
            npc.m_146870_();
        }
        AirWorlds.home(player);
    }

    /** The setting written into the common config file, which is then read again as when it changed on disk. */
    private static void setting(String path, Object value) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        // The file is loaded before the key is set, so the save keeps its other keys; insertion
        // order is preserved, so they stay where they were in the file.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            config.set(path, value);
            config.save();
        }
        // Saving alone changes only the file. The reload makes the config tracker read the
        // directory again, and this is what the next assertion relies on to see FollowerNumbers
        // change.
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
    }

    @Test
    void aLowerRegardInTheFileLetsAColderCultivatorFollow() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        setting("followers.followAtFavorability", 40);
        // The field is checked on its own first, so a failure here points at the reload rather
        // than at the following logic.
        assertEquals(40, FollowerNumbers.followAtFavorability);
        // FollowersTest shows regard 50 being refused at the default setting, so acceptance here
        // depends on the lowered threshold of 40.
        WanderingCultivatorEntity npc = FollowersTest.npc(level, spot.m_7918_(2, 0, 0), player, 50);
        assertTrue(Game.says(FollowersTest.ask(player, npc), "message.teldavo_realm_expansion.followers.follow"));
    }
}
