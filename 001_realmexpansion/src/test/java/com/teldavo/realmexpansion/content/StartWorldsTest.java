package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.IdentityDrawHandler;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldPacket;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new player is asked once which world to start in, and is then set down on ground he can stand on there. */
class StartWorldsTest {
    private static final String SKY = "teldavo_realm_expansion:sky_realm";

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void aNewPlayerPicksTheSkyRealmAndIsSetDownThere() {
        ServerLevel home = SbKit.level();
        BlockPos at = SbKit.ground(home, Blocks.f_50652_);
        ServerPlayer player = SbKit.stand(home, at, ItemStack.f_41583_);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.resetForNewLifePreservingPreferences();
        StartWorlds.keep(player, new CompoundTag());
        int mark = SbKit.mark();
        try {
            // the base mod's origin draw: the mod offers the start worlds as the identity is set
            IdentityDrawHandler.handleChooseOriginV2(player, false, "wanderer", "", "", false, "human", "", "", false, null);
            assertTrue(StartWorlds.kept(player).m_128471_(StartWorlds.OPEN));
            assertTrue(StartWorlds.offered(player).contains(SKY));

            RealmExpansionNetwork.sendToServer(new StartWorldPacket("minecraft:the_moon"));
            Game.host().tick(1);
            assertTrue(SbKit.toldSince(mark).contains(StartWorlds.KEY + "refused"), "a world not offered is refused");
            RealmExpansionNetwork.sendToServer(new StartWorldPacket(SKY));
            Game.host().tick(1);
            assertEquals(SKY, StartWorlds.kept(player).m_128461_(StartWorlds.CHOICE));

            Game.host().tick(400);

            ServerLevel sky = SbKit.level(SKY);
            assertSame(sky, player.m_9236_());
            assertSame(SpiritObsidian.SPIRIT_OBSIDIAN.get(), sky.m_8055_(player.m_20183_().m_7495_()).m_60734_(),
                    "an empty sky gets a platform laid");
            assertEquals(sky.m_46472_(), player.m_8963_());
            assertTrue(StartWorlds.kept(player).m_128471_(StartWorlds.DONE));
            List<String> told = SbKit.toldSince(mark);
            assertTrue(told.contains(StartWorlds.KEY + "arrived"), told.toString());

            IdentityDrawHandler.handleChooseOriginV2(player, false, "wanderer", "", "", true, "human", "", "", false, null);
            assertFalse(StartWorlds.kept(player).m_128471_(StartWorlds.OPEN), "asked once only");
        } finally {
            Minecraft.m_91087_().m_91152_(null);
            player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
            SbKit.stand(home, at, ItemStack.f_41583_);
            data.resetForNewLifePreservingPreferences();
        }
    }
}
