package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Unless a space mod is loaded, each player is told which spheres hang in the space
 * world they are in: on login, world change and respawn, and again every
 * {@link #LOOK_EVERY} ticks. A packet is only sent when it differs from the last one
 * that player was sent.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpaceSpheres {

    private SpaceSpheres() {}

    /** PURE packet building. */
    public static final class Rules {

        /** Glow of a sphere without a picture. */
        public static final int DOOR_GLOW = 0xA07BA4FF;

        private Rules() {}

        /**
         * The whole answer: a world that is not space, or has no sphere list, gets an
         * EMPTY packet; otherwise the packet carries the spheres in the given order,
         * capped at 256.
         */
        public static SpaceSpheresPacket packet(String world, boolean space,
                                                List<Universe.Sphere> hung) {
            if (!space || hung == null) return new SpaceSpheresPacket(world, false, List.of());
            int most = Math.min(hung.size(), 256);
            List<SpaceSpheresPacket.Sphere> told =
                    new ArrayList<>(most);
            for (Universe.Sphere sphere : hung.subList(0, most)) {
                told.add(sphere(sphere));
            }
            return new SpaceSpheresPacket(world, true, told);
        }

        /** One sphere — without a picture: no texture, no rotation and {@link #DOOR_GLOW}. */
        public static SpaceSpheresPacket.Sphere sphere(Universe.Sphere sphere) {
            Universe.Picture look = sphere.picture();
            if (look == null) {
                return new SpaceSpheresPacket.Sphere(sphere.name(), sphere.x(), sphere.y(),
                        sphere.z(), sphere.radius(), "", 0F, 0F, 0F, DOOR_GLOW);
            }
            return new SpaceSpheresPacket.Sphere(sphere.name(), sphere.x(), sphere.y(),
                    sphere.z(), sphere.radius(), look.texture(),
                    look.yaw(), look.pitch(), look.roll(), look.glow());
        }
    }

    /** The last truth each player was SENT — re-tell only when it has moved. */
    private static final Map<ServerPlayer, SpaceSpheresPacket> TOLD =
            new WeakHashMap<>();

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.getEntity() instanceof ServerPlayer player) tell(player);
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.getEntity() instanceof ServerPlayer player) tell(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.getEntity() instanceof ServerPlayer player) tell(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (event.getServer().m_129921_() % LOOK_EVERY != 0) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            tell(player);
        }
    }

    /** Tell one player, if his truth has moved since the last telling. */
    static void tell(ServerPlayer player) {
        String world = Universe.idOf(player.m_9236_().m_46472_());
        SpaceSpheresPacket packet = Rules.packet(
                world, Universe.isSpace(world), Universe.spheresIn(world));
        if (packet.equals(TOLD.get(player))) return;
        TOLD.put(player, packet);
        RealmExpansionNetwork.sendTo(player, packet);
    }

    /** How often, in server ticks, every player is told again. */
    public static final int LOOK_EVERY = 20;
}
