/*
 * Runs two scenarios on beasts from the beasts mod, with the sects add-on and this mod loaded,
 * sharing one player. The first spawns a wolf, checks the add-on's setup and raises it five
 * layers. It then follows that layer into max health, the client's layer table, the name tag event
 * and the caption after a render. The second marks a wolf as tamed by writing the owner id, checks
 * it drops a follower as a target, then moves the player to the nether and looks for the pet
 * there.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.beast.BeastLineage;
import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.BeastLayerTags;
import com.teldavo.sectaddon.client.TmBeastNameTags;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import threateningly_mobs.Beast;
import threateningly_mobs.ThreateninglyMobs;

/**
 * The beasts mod's beasts, set up by the sects add-on: they climb this mod's layers within their realm, which
 * their strength and the add-on's captions show; a tamed one spares its master's followers and comes along with him.
 */
class SectsBeastsTest {
    /**
     * One player serves both tests, so clear() has to undo what each test leaves on him.
     */
    private final ServerPlayer player = Game.player();

    @AfterEach
    void clear() {
        Cultivators.clear();
        // Each follower of the player is unbound and then removed, and the player is sent home, so
        // neither test sees the other's followers or position.
        for (WanderingCultivatorEntity npc : Followers.followersOf(player.f_8924_, player.m_20148_())) {
            Followers.unbind(npc);
            npc.m_146870_();
        }
        AirWorlds.home(player);
    }

    /** A beast of the beasts mod, come into the world at the place. */
    private static Beast wolf(ServerLevel level, BlockPos at) {
        // Spawned at the centre of the given block column, x and z plus 0.5, through Cultivators.
        return Cultivators.spawn(ThreateninglyMobs.DIRE_WOLF.get(), level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
    }

    @Test
    void aBeastClimbsLayersThatItsStrengthAndItsCaptionsShow() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot.m_7918_(3, 0, 0));
        Beast wolf = wolf(level, spot);
        BeastCultivationData data = BeastCapability.get(wolf).orElseThrow();
        assertTrue(wolf.getPersistentData().m_128471_(SectsBeasts.THEIR_INIT));
        assertEquals(Realm.QI_REFINING, data.getRealm(), "set up by the add-on as it joined");
        assertEquals(BeastLineage.XUAN_TING, data.getLineage(), "a beast without a nature is of the Xuan line");
        // Max health before any layer is raised, kept for the comparison once the wolf reaches
        // layer 5.
        float health = wolf.m_21233_();

        BeastLayersTest.raise(wolf, 5);
        // Twenty ticks let the server take up the layer and send it to the client before either
        // side is asked.
        Game.host().tick(20);
        assertEquals(5, SectsBeasts.layerOf(wolf));
        assertEquals(5, BeastLayerTags.layerOf(wolf.m_19879_()), "the client was told");
        assertTrue(wolf.m_21233_() > health, "the layer's strength: " + health + " -> " + wolf.m_21233_());

        Component realm = BeastProgressionRules.beastDisplayName(Realm.QI_REFINING);
        RenderNameTagEvent tag = new RenderNameTagEvent(wolf, Component.m_237113_("Wolf"));
        MinecraftForge.EVENT_BUS.post(tag);
        // The expected text is built from the same realm name; it must differ from the bare realm
        // name, or the tag check below would pass without any layer in it.
        Component layered = BeastLayerTags.withLayer(realm, null, realm, wolf.m_19879_());
        assertNotEquals(realm.getString(), layered.getString());
        assertEquals(Component.m_237110_("tag.teldavo_sects.beast", Component.m_237113_("Wolf"), layered).getString(),
                tag.getContent().getString(), "the add-on's name tag shows the layer");
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(wolf, 0f, null, null, 0));
        assertNotEquals(PublicCultivationProfile.realmStage(realm, Component.m_237119_()).getString(),
                TmBeastNameTags.captionOf(wolf.m_19879_()).getString(), "so does the caption over it");

        // a client that knew nothing is told the layer when its player starts tracking the beast
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.m_91087_().f_91074_));
        // Only this tracking event is posted between the logout and the check, so the layer 5 seen
        // afterwards is credited to it.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, wolf));
        assertEquals(5, BeastLayerTags.layerOf(wolf.m_19879_()));
    }

    @Test
    void aTamedBeastSparesItsMastersFollowerAndComesAlongToTheNether() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        Beast pet = wolf(level, spot.m_7918_(2, 0, 0));
        pet.getPersistentData().m_128362_(SectsPets.THEIR_OWNER, player.m_20148_()); // tamed, as the add-on marks it
        WanderingCultivatorEntity friend = FollowersTest.npc(level, spot.m_7918_(-2, 0, 0), player, 100);
        FollowersTest.ask(player, friend);
        // The pet is handed the follower as a target directly; the null check below expects that
        // target to be refused.
        pet.m_6710_(friend);
        assertNull(pet.m_5448_(), "the pet leaves its master's follower alone");

        Game.host().tick(10);
        ServerLevel nether = Game.host().server.m_129880_(Level.f_46429_);
        BlockPos there = Game.freshSpot();
        // A 9 by 9 floor one block below the arrival point, -4 to 4 on x and z, so the player
        // arrives on solid ground.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) nether.m_46597_(there.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_());
        }
        AirWorlds.put(player, nether, there);
        // Searches eight blocks around the player and keeps only a beast that SectsPets counts as
        // his, so another wolf nearby would not pass.
        Beast came = nether.m_45976_(Beast.class, player.m_20191_().m_82400_(8)).stream()
                .filter(beast -> SectsPets.isBeastOf(beast, player.m_20148_())).findFirst().orElse(null);
        assertTrue(came != null, "came along");
        // Removed here, since clear() only deals with followers and the player.
        came.m_146870_();
    }
}
