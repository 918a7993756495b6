package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Carries beings through sky doors, across the edges of space worlds and down
 * onto spheres hung in them, and sends the mobs hunting them after them.
 *
 * <p>Two kinds of opening:
 * <ul>
 *   <li>the <b>sky door</b>: cross its height and you are put in its target level;</li>
 *   <li>the <b>sphere</b>: a planet hung in a space world, you drop onto it.</li>
 * </ul>
 *
 * <p>Every crossing stamps a cooldown on the one who crossed.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniverseDoors {
    public static final String TAG_DOOR_TICK = "teldavo_realm_expansion.universe.door_tick";
    public static final String TAG_LEFT = "teldavo_realm_expansion.universe.left";
    public static final String TAG_INSIDE = "teldavo_realm_expansion.universe.inside";
    public static final String TAG_ABOVE = "teldavo_realm_expansion.universe.above";

    private UniverseDoors() {}

    /** Pure decisions of the doors, free of the world. */
    public static final class Rules {
        private Rules() {}

        public enum Way { NONE, UP, DOWN }

        /** Distance beyond the sphere margin that a rising keeps clear of the sphere. */
        public static final double CLEAR_OF_THE_DOOR = 10.0;

        /** The first door crossed at this height, or null. */
        public static Universe.Door crossed(List<Universe.Door> doors, double y) {
            for (Universe.Door door : doors) if (door.crossed(y)) return door;
            return null;
        }

        /** The sphere holding the point, by {@code margin}, nearest its boundary. */
        public static Universe.Sphere entered(List<Universe.Sphere> spheres,
                                              double x, double y, double z, double margin) {
            Universe.Sphere best = null;
            double bestDepth = Double.MAX_VALUE;
            for (Universe.Sphere sphere : spheres) {
                if (!sphere.holds(x, y, z, margin)) continue;
                double depth = sphere.distance(x, y, z) - sphere.radius();
                if (depth < bestDepth) {
                    bestDepth = depth;
                    best = sphere;
                }
            }
            return best;
        }

        /** UP through a door above, DOWN through a door below or into a sphere, else NONE. */
        public static Way way(List<Universe.Door> doors, List<Universe.Sphere> spheres,
                              double x, double y, double z, double margin) {
            Universe.Door door = crossed(doors, y);
            if (door != null) return door.above() ? Way.UP : Way.DOWN;
            return entered(spheres, x, y, z, margin) != null ? Way.DOWN : Way.NONE;
        }

        /**
         * Whether {@code y} lies over a door above. A level with no such door
         * has no above.
         */
        public static boolean cameInAbove(Universe.Door up, double y) {
            return up != null && up.above() && y > up.height();
        }

        /**
         * Whether a door may be crossed: a door above stays shut to anybody who
         * came in from above.
         */
        public static boolean opens(Universe.Door door, boolean cameInAbove) {
            return door != null && (!door.above() || !cameInAbove);
        }

        /**
         * Whether somebody marked as having come in from above this level is
         * still over its door.
         */
        public static boolean stillAbove(boolean marked, Universe.Door here, double y) {
            return marked && cameInAbove(here, y);
        }

        /** Whether a being that was inside is now beyond the edge. */
        public static boolean outAcross(boolean insideBefore, boolean insideNow) {
            return insideBefore && insideNow;
        }

        /** Whether enough ticks have passed since the last crossing to cross again. */
        public static boolean cooled(long now, long lastCrossed, int cooldown) {
            return lastCrossed > now || now - lastCrossed >= cooldown;
        }

        /**
         * Whether a being uses the doors: players unless spectating and the
         * doors are closed to them; mobs when everything travels, cultivators
         * and demonic creatures when their setting allows.
         */
        public static boolean travels(boolean player, boolean spectator, boolean cultivator,
                                      boolean demonic, boolean playersObey, boolean tierObeys,
                                      boolean beastsObey, boolean everyThingObeys) {
            if (player) return playersObey && !spectator;
            if (everyThingObeys) return true;
            if (cultivator && tierObeys) return true;
            return demonic && beastsObey;
        }

        /**
         * The height of arrival: a flyer below the destination's sky door but at
         * least two over the surface, or eight over it with no sky door; a walker
         * just over the surface.
         */
        public static double arrivalY(Universe.Door sky, double surface, boolean shielded,
                                      int belowSky) {
            return shielded && sky != null ? Math.max(surface + 2, sky.height() - belowSky)
                    : shielded ? surface + 8 : surface + 1;
        }

        /** Whether a follow order is still alive at {@code now}. */
        public static boolean follows(long now, long ordered, int followSeconds) {
            return now - ordered <= followSeconds * 20L;
        }

        /**
         * The tick a hunter may act: a second after the order, plus a tick for
         * every four blocks it was away.
         */
        public static long goAt(long ordered, double hunterDistance) {
            return ordered + 20 + (long) (hunterDistance / 4.0);
        }

        /** A point scattered up to {@code spread} blocks each way on x and z. */
        public static double[] scatter(DoubleSupplier unit, double x, double z, int spread) {
            if (spread <= 0) return new double[] {x, z};
            return new double[] {x + (unit.getAsDouble() * 2 - 1) * spread,
                    z + (unit.getAsDouble() * 2 - 1) * spread};
        }

        /**
         * Where a being comes out rising off a sphere: {@code clearance} beyond
         * its surface, tilted from straight up towards the column it left.
         *
         * @param yaw the look direction kept when the rising is straight up
         * @param span the column distance at which the tilt reaches 45 degrees;
         *        zero or less rises straight up
         */
        public static Rising rising(Universe.Sphere sphere, double columnX, double columnZ,
                                    float yaw, double clearance, double span) {
            double rise = sphere.radius() + Math.max(0, clearance);
            double drift = Math.sqrt(columnX * columnX + columnZ * columnZ);
            double ux = 0, uy = 1, uz = 0;
            if (span > 0 && drift > 1e-6 && !Double.isNaN(drift) && !Double.isInfinite(drift)) {
                double angle = Math.atan(drift / span);
                ux = Math.sin(angle) * columnX / drift;
                uy = Math.cos(angle);
                uz = Math.sin(angle) * columnZ / drift;
            }
            float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, uy))));
            // Look back down towards the sphere the being rose from.
            float look = Math.abs(ux) + Math.abs(uz) < 1e-6 ? yaw
                    : (float) Math.toDegrees(Math.atan2(ux, -uz));
            return new Rising(sphere.x() + ux * rise, sphere.y() + uy * rise,
                    sphere.z() + uz * rise, look, pitch);
        }

        /** Where a being lands rising through a door above, or null where nothing can be said. */
        public static Rising outOf(List<Universe.Sphere> spheres, String here,
                                   Universe.Door sky, double columnX, double columnZ,
                                   float yaw, double clearance, double span, double margin) {
            if (sky == null || !sky.above()) return null;
            Universe.Sphere home = risenFrom(spheres, here, sky.originX(), sky.originY(), sky.originZ());
            if (home == null) return null;
            // Rise over the matching column if that is outside every sphere,
            // else straight up, else nowhere.
            double departure = Math.max(clearance, Math.max(0, margin) + Rules.CLEAR_OF_THE_DOOR);
            Rising out = rising(home, columnX, columnZ, yaw, departure, span);
            if (entered(spheres, out.x(), out.y(), out.z(), margin) == null) return out;
            out = rising(home, 0, 0, yaw, departure, 0);
            return entered(spheres, out.x(), out.y(), out.z(), margin) == null ? out : null;
        }

        public record Rising(double x, double y, double z, float yaw, float pitch) {}

        /** The sphere a being rises out of, seen from the given point. */
        public static Universe.Sphere risenFrom(List<Universe.Sphere> spheres, String here,
                                                double x, double y, double z) {
            if (spheres == null) return null;
            Universe.Sphere sky = null;
            Universe.Sphere below = null;
            double skyDepth = Double.MAX_VALUE;
            double belowDepth = Double.MAX_VALUE;
            for (Universe.Sphere sphere : spheres) {
                // Spheres with their own arrival point, or no size, are not risen from.
                if (sphere.arrival() != null || sphere.radius() <= 0) continue;
                double distance = sphere.distance(x, y, z);
                if (here != null && here.equals(sphere.target())) {
                    if (distance < skyDepth) { skyDepth = distance; sky = sphere; }
                    continue;
                }
                double surface = distance - sphere.radius();
                if (surface <= sphere.radius() && surface < belowDepth) {
                    belowDepth = surface;
                    below = sphere;
                }
            }
            // The sphere leading to the level left wins; otherwise the nearest
            // whose surface lies within a radius of the point.
            return sky != null ? sky : below;
        }
    }

    /**
     * A hunter's order to follow its quarry into another level. Kept in memory
     * only and cleared when the server stops.
     */
    record Order(UUID quarry, String destination, long doorTick, long goAt) {}

    /** Hunter and order, one to one. */
    private static final Map<UUID, Order> ORDERS = new ConcurrentHashMap<>();

    /** The quarry a hunter is under order to follow, or null. */
    static UUID quarryOf(Entity hunter) {
        Order order = hunter == null ? null : ORDERS.get(hunter.getUUID());
        return order == null ? null : order.quarry();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ORDERS.clear();
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity who = event.getEntity();
        if (!(who.level() instanceof ServerLevel level)) return;
        if (!UniverseNumbers.doors || !Universe.charted()) return;
        MinecraftServer server = level.getServer();
        long now = server.getTickCount();
        // A hunter under order only follows.
        Order order = ORDERS.get(who.getUUID());
        if (order != null) { follow(who, level, order, now); return; }
        if (who.isPassenger() || !travels(who)) return;
        if (!Rules.cooled(now, who.getPersistentData().getLong(TAG_DOOR_TICK),
                UniverseNumbers.doorCooldownTicks)) return;
        ResourceKey<Level> here = level.dimension();
        boolean shielded = cameInAbove(who, level);
        Universe.Door door = Rules.crossed(Universe.doorsOf(here), who.getY());
        // A door above does not open to one who came in from above.
        if (door != null && Rules.opens(door, shielded)) {
            if (!QiShield.mayEnter(who, door.target())) return;
            cross(who, level, door, now);
            return;
        }
        Universe.Edge edge = Universe.edgeOf(here);
        if (edge != null && overEdge(who, level, edge, now)) return;
        // Players drop onto spheres only with seamless landing on.
        if (who instanceof Player && !UniverseNumbers.seamlessLanding) return;
        Universe.Sphere sphere = Rules.entered(Universe.spheresIn(here),
                who.getX(), who.getY(), who.getZ(), UniverseNumbers.sphereMargin);
        if (sphere == null || !QiShield.mayEnter(who, sphere.target())) return;
        descend(who, level, sphere, now);
    }

    /**
     * Marks a being that joins a level above its sky door, and clears the mark
     * of one that does not.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LivingEntity who)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Universe.charted()) return;
        String here = Universe.idOf(level.dimension());
        CompoundTag tag = who.getPersistentData();
        if (Rules.cameInAbove(Universe.skyOf(here), who.getY())) {
            tag.putString(TAG_ABOVE, here);
        } else if (tag.contains(TAG_ABOVE)) {
            tag.remove(TAG_ABOVE);
        }
    }

    /** Whether a being came in from above, clearing a mark that no longer holds. */
    static boolean cameInAbove(LivingEntity who, ServerLevel level) {
        CompoundTag tag = who.getPersistentData();
        if (!tag.contains(TAG_ABOVE)) return false;
        String here = Universe.idOf(level.dimension());
        boolean marked = here.equals(tag.getString(TAG_ABOVE));
        if (Rules.stillAbove(marked, Universe.skyOf(here), who.getY())) return true;
        tag.remove(TAG_ABOVE);
        return false;
    }

    /** Whether this being uses the doors, by the settings. */
    static boolean travels(LivingEntity who) {
        return Rules.travels(who instanceof Player,
                who.isSpectator(),
                who instanceof WanderingCultivatorEntity,
                DemonicCreatures.isDemonic(who), UniverseNumbers.playersUseDoors,
                UniverseNumbers.cultivatorsTravel, UniverseNumbers.demonicTravel,
                UniverseNumbers.everythingTravels);
    }

    /**
     * Whether the being flies: flying mobs and animals, beings without gravity,
     * and players flying, gliding or on sword flight.
     */
    static boolean flyer(LivingEntity who) {
        return who instanceof FlyingMob || who instanceof FlyingAnimal
                || who.isNoGravity()
                || (who instanceof ServerPlayer player && (player.getAbilities().flying
                        || player.isFallFlying()
                        || CultivationCapability.get(player).map(CultivationData::isSwordFlightActive).orElse(false)));
    }

    /** Cross a sky door. */
    static void cross(LivingEntity who, ServerLevel from, Universe.Door door, long now) {
        ServerLevel to = levelOf(from.getServer(), door.target());
        if (to == null) return;
        if (door.above()) remember(who, Universe.idOf(from.dimension()), who.getX(), who.getZ());
        List<Hunter> after = huntersOf(who, from);
        boolean shielded = flyer(who);
        double x, y, z;
        boolean soft = false;
        if (door.keepColumn()) {
            x = who.getX();
            z = who.getZ();
            double surface = surfaceAt(to, x, z);
            if (door.above()) {
                // Clear air at or above the door's origin, never under the surface.
                y = clearAbove(to, x, Math.max(door.originY(), surface + 1), z);
            } else {
                y = Rules.arrivalY(Universe.skyOf(to.dimension()), surface, shielded,
                        UniverseNumbers.arrivalBelowSky);
                soft = !shielded && y > surface + 3;
            }
        } else {
            // Into a space world, rise off the sphere that leads back to the level left.
            Rules.Rising out = Universe.isSpace(door.target()) ? Rules.outOf(Universe.spheresIn(door.target()),
                    Universe.idOf(from.dimension()), door, who.getX(), who.getZ(), who.getYRot(),
                    UniverseNumbers.riseClearance, UniverseNumbers.riseSpan,
                    UniverseNumbers.sphereMargin) : null;
            if (out != null) {
                x = out.x();
                y = out.y();
                z = out.z();
                face(who, out.yaw(), out.pitch());
            } else {
                double[] at = Rules.scatter(from.getRandom()::nextDouble, door.originX(), door.originZ(),
                        UniverseNumbers.arrivalSpread);
                x = at[0]; y = door.originY(); z = at[1];
            }
        }
        Entity moved = move(who, to, x, y, z, now);
        if (moved == null) return;
        if (soft) softLanding(moved);
        order(after, moved, to, now);
    }

    /**
     * Leave a space world over its edge. A being is marked inside while within
     * the edge, and only a marked being that goes beyond it crosses.
     */
    static boolean overEdge(LivingEntity who, ServerLevel from, Universe.Edge edge, long now) {
        String here = Universe.idOf(from.dimension());
        CompoundTag tag = who.getPersistentData();
        boolean inside = here.equals(tag.getString(TAG_INSIDE));
        boolean over = edge.beyond(who.getX(), who.getZ());
        if (!over) {
            if (!inside) tag.putString(TAG_INSIDE, here);
            return false;
        }
        if (!Rules.outAcross(inside, over)) return false;
        tag.remove(TAG_INSIDE);
        if (!QiShield.mayEnter(who, edge.target())) return false;
        ServerLevel to = levelOf(from.getServer(), edge.target());
        if (to == null) return false;
        List<Hunter> after = huntersOf(who, from);
        double[] at = Rules.scatter(from.getRandom()::nextDouble, edge.arrival().x(), edge.arrival().z(),
                UniverseNumbers.arrivalSpread);
        Entity moved = move(who, to, at[0], edge.arrival().y(), at[1], now);
        if (moved == null) return false;
        order(after, moved, to, now);
        return true;
    }

    /**
     * The lowest height from {@code fallback} upwards, within 64 blocks, with two
     * blocks of air to stand in, or {@code fallback} when there is none.
     */
    static double clearAbove(ServerLevel level, double x, double fallback, double z) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        int top = Math.min(level.getMaxBuildHeight() - 2, (int) Math.floor(fallback) + 64);
        for (int y = (int) Math.floor(fallback); y <= top; y++) {
            BlockPos at = new BlockPos(ix, y, iz);
            if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()) return y;
        }
        return fallback;
    }

    /** Drop a being into a sphere's level. */
    static void descend(LivingEntity who, ServerLevel from, Universe.Sphere sphere, long now) {
        ServerLevel to = levelOf(from.getServer(), sphere.target());
        if (to == null) return;
        if (Universe.isSpace(sphere.target())) {
            Universe.Point at = sphere.arrival() != null ? sphere.arrival()
                    : new Universe.Point(sphere.x(), sphere.y() + sphere.radius() + 100, sphere.z());
            double[] spread = Rules.scatter(from.getRandom()::nextDouble, at.x(), at.z(), UniverseNumbers.arrivalSpread);
            List<Hunter> after = huntersOf(who, from);
            Entity moved = move(who, to, spread[0], at.y(), spread[1], now);
            if (moved != null) order(after, moved, to, now);
            return;
        }
        // Land in the column last left from that level, else over its spawn.
        Vec3 column = landingColumn(who, to);
        double[] at = Rules.scatter(from.getRandom()::nextDouble, column.x, column.z,
                UniverseNumbers.landingSpread);
        boolean shielded = flyer(who);
        // Walkers are put over solid ground where it can be found.
        if (!shielded) at = groundNear(to, at[0], at[1], UniverseNumbers.landingSpread);
        double surface = surfaceAt(to, at[0], at[1]);
        double y = Rules.arrivalY(Universe.skyOf(to.dimension()), surface, shielded,
                UniverseNumbers.arrivalBelowSky);
        List<Hunter> after = huntersOf(who, from);
        Entity moved = move(who, to, at[0], y, at[1], now);
        if (moved == null) return;
        // Only walkers put down from height get slow falling.
        if (!shielded && y > surface + 3) softLanding(moved);
        order(after, moved, to, now);
    }

    /**
     * The column a being lands in arriving at {@code to}: the one it left from,
     * or over the level's spawn.
     */
    static Vec3 landingColumn(LivingEntity who, ServerLevel to) {
        Vec3 where = remembered(who, Universe.idOf(to.dimension()));
        return where != null ? where : Vec3.atBottomCenterOf(to.getSharedSpawnPos());
    }

    /**
     * The point itself when it has ground, else the first of eight scattered
     * tries that has, else the point.
     */
    static double[] groundNear(ServerLevel level, double x, double z, int spread) {
        if (surfaceAt(level, x, z) > level.getMinBuildHeight()) return new double[] {x, z};
        for (int i = 0; i < 8; i++) {
            double[] at = Rules.scatter(level.getRandom()::nextDouble, x, z, Math.max(16, spread));
            if (surfaceAt(level, at[0], at[1]) > level.getMinBuildHeight()) return at;
        }
        return new double[] {x, z};
    }

    /** The surface as the world knows it, loading the chunk first. */
    static double surfaceAt(ServerLevel level, double x, double z) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        level.getChunk(ix >> 4, iz >> 4);
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ix, iz);
    }

    /** Slow falling for a moment after being put down from height. */
    static void softLanding(Entity moved) {
        if (moved instanceof LivingEntity living && UniverseNumbers.slowFallSeconds > 0) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                    UniverseNumbers.slowFallSeconds * 20, 0, false, false, true));
        }
    }

    /** A mob hunting the quarry, and how far from it. */
    record Hunter(Mob mob, double distance) {}

    /**
     * The mobs within reach that target the quarry and would follow it through
     * a door.
     */
    static List<Hunter> huntersOf(LivingEntity quarry, ServerLevel from) {
        if (!UniverseNumbers.huntersFollow) return List.of();
        int reach = UniverseNumbers.followReach;
        AABB box = quarry.getBoundingBox().inflate(reach);
        List<Hunter> found = new ArrayList<>();
        for (Mob mob : from.getEntitiesOfClass(Mob.class, box,
                m -> m.getTarget() == quarry && m != quarry)) {
            if (!travels(mob) || mob.isPassenger() || Raids.fleeing(mob)) continue;
            double distance = mob.distanceTo(quarry);
            if (distance <= reach) found.add(new Hunter(mob, distance));
        }
        return found;
    }

    /** Order each hunter after the moved quarry. */
    static void order(List<Hunter> hunters, Entity to, ServerLevel destination, long now) {
        for (Hunter hunter : hunters) {
            ORDERS.put(hunter.mob().getUUID(), new Order(to.getUUID(),
                    Universe.idOf(destination.dimension()), now, Rules.goAt(now, hunter.distance())));
        }
    }

    /** Send a hunter after its quarry. */
    static void follow(LivingEntity hunter, ServerLevel from, Order order, long now) {
        if (!Rules.follows(now, order.doorTick(), UniverseNumbers.followSeconds) || !hunter.isAlive()) {
            ORDERS.remove(hunter.getUUID());
            return;
        }
        // Wait until the hunter's moment comes.
        if (now < order.goAt()) return;
        ORDERS.remove(hunter.getUUID());
        ServerLevel destination = levelOf(from.getServer(), order.destination());
        if (destination == null) return;
        Entity quarry = destination.getEntity(order.quarry());
        if (!(quarry instanceof LivingEntity living) || !living.isAlive()) return;
        double[] at = Rules.scatter(from.getRandom()::nextDouble, quarry.getX(), quarry.getZ(),
                UniverseNumbers.arrivalSpread);
        double y = quarry.getY();
        // A walker outside space is put on the surface rather than high above it.
        if (!flyer(hunter) && !Universe.isSpace(destination.dimension())) {
            double surface = surfaceAt(destination, at[0], at[1]);
            if (y > surface + 3) y = surface + 1;
        }
        Entity moved = move(hunter, destination, at[0], y, at[1], now);
        if (moved instanceof Mob mob) mob.setTarget(living);
    }

    // Move a being with everything riding it. Riders are dismounted, moved one
    // by one and remounted at the destination.
    //
    // Returns the entity as it is now: a player is moved in place, another
    // being moved across levels is a new entity.
    static Entity move(Entity root, ServerLevel to, double x, double y, double z, long now) {
        Level from = root.level();
        double fx = root.getX(), fy = root.getY(), fz = root.getZ();
        List<Entity[]> riders = new ArrayList<>();
        for (Entity passenger : root.getIndirectPassengers()) {
            Entity vehicle = passenger.getVehicle();
            if (vehicle != null) riders.add(new Entity[] {passenger, vehicle});
        }
        for (Entity[] pair : riders) pair[0].stopRiding();
        to.getChunk((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        Map<UUID, Entity> moved = new HashMap<>();
        Entity movedRoot = moveOne(root, to, x, y, z, now);
        if (movedRoot == null) return null;
        moved.put(root.getUUID(), movedRoot);
        for (Entity[] pair : riders) {
            Entity survivor = moveOne(pair[0], to, x, y, z, now);
            if (survivor != null) moved.put(pair[0].getUUID(), survivor);
        }
        for (Entity[] pair : riders) {
            Entity passenger = moved.get(pair[0].getUUID());
            Entity vehicle = moved.get(pair[1].getUUID());
            if (passenger != null && vehicle != null) passenger.startRiding(vehicle, true);
        }
        Arrivals.arrived(movedRoot);
        passed(from, fx, fy, fz, movedRoot);
        return movedRoot;
    }

    /** Turn a being and everything riding it to the given look. */
    static void face(Entity root, float yaw, float pitch) {
        List<Entity> all = new ArrayList<>();
        all.add(root);
        for (Entity p : root.getIndirectPassengers()) all.add(p);
        for (Entity e : all) {
            e.setYRot(yaw);
            e.setXRot(pitch);
            e.setYHeadRot(yaw);
            if (e instanceof LivingEntity le) le.yBodyRot = yaw;
        }
    }

    /** Sounds of leaving where the being was, and of arriving where it is. */
    static void passed(Level from, double x, double y, double z, Entity arrived) {
        SoundSource source = arrived instanceof Player
                ? SoundSource.PLAYERS : SoundSource.NEUTRAL;
        WorldSounds.play(from, x, y, z,
                WorldSounds.DOOR_LEAVE, source, 1F, 1F);
        WorldSounds.play(arrived,
                WorldSounds.DOOR_ARRIVE, source, 1F, 1F);
    }

    /**
     * Send a being home, scattered around the given column, walkers over
     * ground and with slow falling when put down from height.
     */
    static Entity homeward(LivingEntity who, ServerLevel home, Vec3 column, long now) {
        double[] at = Rules.scatter(home.getRandom()::nextDouble, column.x, column.z,
                UniverseNumbers.arrivalSpread);
        boolean shielded = flyer(who);
        if (!shielded) at = groundNear(home, at[0], at[1], UniverseNumbers.arrivalSpread);
        double surface = surfaceAt(home, at[0], at[1]);
        double y = Rules.arrivalY(Universe.skyOf(home.dimension()), surface, shielded,
                UniverseNumbers.arrivalBelowSky);
        Entity moved = move(who, home, at[0], y, at[1], now);
        if (moved != null && !shielded && y > surface + 3) softLanding(moved);
        return moved;
    }

    /**
     * The mechanical move of one entity, stamping its door tick. This runs once
     * per rider as well.
     */
    static Entity moveOne(Entity who, ServerLevel to, double x, double y, double z, long now) {
        who.getPersistentData().putLong(TAG_DOOR_TICK, now);
        if (who instanceof ServerPlayer player) {
            player.teleportTo(to, x, y, z, player.getYRot(), player.getXRot());
            return player;
        }
        if (who.level() == to) {
            who.teleportTo(x, y, z);
            return who;
        }
        Entity copy = who.getType().create(to);
        if (copy == null) return null;
        copy.restoreFrom(who);
        copy.moveTo(x, y, z, who.getYRot(), who.getXRot());
        copy.setYHeadRot(who.getYHeadRot());
        who.setRemoved(Entity.RemovalReason.CHANGED_DIMENSION);
        to.addDuplicatedEntity(copy);
        return copy;
    }

    static ServerLevel levelOf(MinecraftServer server, String id) {
        if (server == null || id == null) return null;
        ResourceLocation loc = ResourceLocation.tryParse(id);
        return loc == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, loc));
    }

    // The column a being left a level from, kept per level in its own data.
    static void remember(Entity who, String from, double x, double z) {
        if (from == null) return;
        CompoundTag all = who.getPersistentData().getCompound(TAG_LEFT);
        CompoundTag at = new CompoundTag();
        at.putDouble("x", x);
        at.putDouble("z", z);
        all.put(from, at);
        who.getPersistentData().put(TAG_LEFT, all);
    }

    static Vec3 remembered(Entity who, String world) {
        if (world == null) return null;
        CompoundTag all = who.getPersistentData().getCompound(TAG_LEFT);
        if (!all.contains(world)) return null;
        CompoundTag at = all.getCompound(world);
        return new Vec3(at.getDouble("x"), 0, at.getDouble("z"));
    }
}
