/*
 * Sends each player the spheres of the space world they stand in, or of the space their world's
 * sky leads into. tell builds the packet with Rules.packet, falls back to above when the world is
 * not a space, and adds marks through marked. It sends only when the result differs from the copy
 * kept in TOLD, while tellAhead always sends and records. The triggers are login, world change,
 * respawn and every LOOK_EVERY server ticks, and all are skipped while
 * UniverseGravity.standsDown() holds. marked relies on packet entries being in the same order as
 * Universe.spheresIn gives for that space.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tells each player the spheres hung in the space world they stand in, or in the space above
 * their world, on login, world change, respawn and at a steady interval, sending a packet only
 * when it differs from the one last told.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpaceSpheres {
    /** Ticks between telling every player again. */
    public static final int LOOK_EVERY = 20;

    private SpaceSpheres() {
    }

    /** The pure rules beneath {@link SpaceSpheres}: what a player is told and where a sphere's
     *  mark is drawn. */
    public static final class Rules {
        /** The glow of a sphere that has no picture of its own. */
        public static final int DOOR_GLOW = 0xA07BA4FF;

        private Rules() {
        }

        /** The packet for a world: its spheres, at most 256, when it is a space, otherwise none. */
        public static SpaceSpheresPacket packet(String world, boolean space, List<Universe.Sphere> hung, double margin) {
            if (space && hung != null) {
                // Only the first 256 spheres in list order are sent; later ones are never told.
                int most = Math.min(hung.size(), 256);
                List<SpaceSpheresPacket.Sphere> told = new java.util.ArrayList<>(most);
                for (Universe.Sphere sphere : hung.subList(0, most)) {
                    told.add(sphere(sphere));
                }
                return new SpaceSpheresPacket(world, true, told, margin);
            }
            // A non-space world still gets a packet with no spheres, so a player who leaves a
            // space is told that there are none.
            return new SpaceSpheresPacket(world, false, List.of(), margin);
        }

        /** The packet for a world beneath a space: the space's spheres, at most 256, with the
         *  height of the sky and the name of the sphere the world rose from. */
        public static SpaceSpheresPacket above(String world, List<Universe.Sphere> hung, double margin, double sky, String own) {
            if (hung == null || hung.isEmpty()) {
                return new SpaceSpheresPacket(world, false, List.of(), margin);
            }
            int most = Math.min(hung.size(), 256);
            List<SpaceSpheresPacket.Sphere> told = new java.util.ArrayList<>(most);
            for (Universe.Sphere sphere : hung.subList(0, most)) {
                told.add(sphere(sphere));
            }
            // Unlike packet, this one carries spheres with the space flag off, along with the sky
            // height and the home sphere's name; a null name is sent as empty.
            return new SpaceSpheresPacket(world, false, told, margin, sky, own == null ? "" : own);
        }

        /** The direction on a sphere over which a mark for the given column is drawn. */
        public static double[] mark(Universe.Sphere sphere, double atX, double atZ) {
            // Only the column's x and z are used; the height of the position plays no part.
            UniverseDoors.Rules.Spot spot = UniverseDoors.Rules.spotOver(sphere.radius(), atX, atZ);
            return new double[] {spot.ux(), spot.uy(), spot.uz()};
        }

        /** A sphere as one packet entry, with its picture or, lacking one, the plain glow. */
        public static SpaceSpheresPacket.Sphere sphere(Universe.Sphere sphere) {
            Universe.Picture look = sphere.picture();
            if (look == null) {
                // Lacking a picture, the entry gets an empty texture, zero rotations and
                // DOOR_GLOW. The air is attached in both branches.
                return new SpaceSpheresPacket.Sphere(sphere.name(), sphere.x(), sphere.y(), sphere.z(),
                    sphere.radius(), "", 0.0F, 0.0F, 0.0F, DOOR_GLOW)
                    .withAir(sphere.air());
            }
            return new SpaceSpheresPacket.Sphere(sphere.name(), sphere.x(), sphere.y(), sphere.z(),
                sphere.radius(), look.texture(), look.yaw(), look.pitch(), look.roll(), look.glow())
                .withAir(sphere.air());
        }
    }

    /** Each player's last told packet. */
    private static final Map<ServerPlayer, SpaceSpheresPacket> TOLD = new WeakHashMap<>();

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Each trigger does nothing while UniverseGravity.standsDown() holds.
        if (UniverseGravity.standsDown()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            tell(player);
        }
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            tell(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            tell(player);
        }
    }

    /** Tells every player again every {@link #LOOK_EVERY} ticks. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        // Runs only at the end of a tick whose counter is a multiple of LOOK_EVERY, so with 20
        // that is ticks 0, 20, 40 and so on.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % LOOK_EVERY != 0) {
            return;
        }
        // Because tell sends only on change, this pass sends nothing to players whose packet is
        // unchanged.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            tell(player);
        }
    }

    /** Tells a player the spheres of a space world before they arrive in it. */
    static void tellAhead(ServerPlayer player, String world) {
        if (UniverseGravity.standsDown() || !Universe.isSpace(world)) {
            return;
        }
        // Marks are added here as well, so the packet stored in TOLD matches what tell would build
        // once the player stands in that space, and the arrival sends nothing new.
        SpaceSpheresPacket packet = marked(player, Rules.packet(world, true, Universe.spheresIn(world), UniverseNumbers.sphereMargin));
        TOLD.put(player, packet);
        RealmExpansionNetwork.sendTo(player, packet);
    }

    /** Tells a player the spheres of the world they stand in, or of the space above it, when
     *  that differs from what they were last told. */
    static void tell(ServerPlayer player) {
        String world = Universe.idOf(player.m_9236_().m_46472_());
        SpaceSpheresPacket packet = Rules.packet(world, Universe.isSpace(world), Universe.spheresIn(world), UniverseNumbers.sphereMargin);
        // When the world is not a space, its empty packet is replaced by the packet for the space
        // its sky leads into, if there is one.
        if (!packet.space()) {
            packet = above(world);
        }
        packet = marked(player, packet);
        // SkyLayers is told on every call, before the change test, so that test never holds it
        // back.
        SkyLayers.tell(player);
        // The whole packet, marks included, is compared; a player with nothing stored yet is
        // always sent.
        if (packet.equals(TOLD.get(player))) {
            return;
        }
        // TOLD is weakly keyed, so entries for players no longer referenced elsewhere drop out
        // without being removed here.
        TOLD.put(player, packet);
        RealmExpansionNetwork.sendTo(player, packet);
    }

    /** The packet for a world whose sky leads into a space, or an empty one otherwise. */
    static SpaceSpheresPacket above(String world) {
        Universe.Door door = Universe.skyOf(world);
        // A sky whose target is not a space gives the same empty packet as having no sky at all.
        if (door != null && Universe.isSpace(door.target())) {
            List<Universe.Sphere> hung = Universe.spheresIn(door.target());
            // The sphere picked from the door's origin becomes the packet's own name, or empty
            // when none is found.
            Universe.Sphere own = UniverseDoors.Rules.risenFrom(hung, world, door.originX(), door.originY(), door.originZ());
            return Rules.above(world, hung, UniverseNumbers.sphereMargin, door.height(), own == null ? "" : own.name());
        }
        return Rules.packet(world, false, List.of(), UniverseNumbers.sphereMargin);
    }

    /** The packet with a mark on every sphere without an arrival whose target the player has a
     *  remembered position in; the packet itself when nothing is marked. */
    static SpaceSpheresPacket marked(ServerPlayer player, SpaceSpheresPacket packet) {
        if (packet.spheres().isEmpty()) {
            return packet;
        }
        String space = packet.space() ? packet.world() : skyTarget(packet.world());
        List<Universe.Sphere> hung = Universe.spheresIn(space);
        List<SpaceSpheresPacket.Sphere> out = new java.util.ArrayList<>(packet.spheres().size());
        boolean any = false;
        for (int i = 0; i < packet.spheres().size(); i++) {
            SpaceSpheresPacket.Sphere told = packet.spheres().get(i);
            // Entries are matched to spheres by index, which holds while the packet and this list
            // come from the same Universe.spheresIn call order. An entry beyond the list is left
            // unmarked.
            Universe.Sphere sphere = i < hung.size() ? hung.get(i) : null;
            // Only spheres without an arrival are marked, and only when UniverseDoors.remembered
            // has a position for this player in that sphere's target.
            Vec3 left = sphere != null && sphere.arrival() == null
                ? UniverseDoors.remembered(player, sphere.target()) : null;
            if (left == null) {
                out.add(told);
                continue;
            }
            double[] at = Rules.mark(sphere, left.f_82479_, left.f_82481_);
            out.add(told.marked(at[0], at[1], at[2]));
            any = true;
        }
        // A new packet is built only when something was marked; otherwise the same object is
        // returned, keeping the equality test in tell cheap and exact.
        return any ? new SpaceSpheresPacket(packet.world(), packet.space(), out, packet.margin(), packet.sky(), packet.own()) : packet;
    }

    /** The world a world's sky leads into, or {@code null} when it leads nowhere. */
    static String skyTarget(String world) {
        Universe.Door door = Universe.skyOf(world);
        return door == null ? null : door.target();
    }
}
