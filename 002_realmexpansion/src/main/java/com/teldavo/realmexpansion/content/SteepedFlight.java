package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.cultivation.event.FlightAbilityLeaseHandler;
import com.teldavo.cultivation.event.SwordFlightHandler;
import com.teldavo.cultivation.event.SwordFlightSyncHandler;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Flight on steeped gear and spiritual vessels: which stacks may ride, how fast they fly, how
 * high a vessel hovers, taking off on a held vessel and stepping off it again.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SteepedFlight {

    /** Persistent key holding the flying speed the player had before the first ride. */
    static final String SPEED_BEFORE = "teldavo_realm_expansion.flight_speed_before";
    /** Upward speed given on take-off: the game's jump. */
    static final double TAKEOFF = 0.42D;

    private SteepedFlight() {
    }

    /** The grade a stack rides at, {@code null} for nothing that may ride at all. */
    public static WaterGrade gradeOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;

        Item item = stack.m_41720_();

        // A vessel rides at the grade stored on its own stack.
        if (item instanceof SpiritualVesselItem) {
            return SpiritualVessel.grade(stack);
        }

        // Armor never rides, whatever its grade.
        if (item instanceof ArmorItem) return null;

        // Other gear rides at the grade of its spirit root.
        SpiritualGear.Root root = SpiritualGear.rootOf(item);
        return root == null ? null : root.grade();
    }

    // --- Vessels are swords to the sword path -------------------------------------------------

    /**
     * Whether the sword path should treat this stack as a sword: rooted gear that is neither a
     * sword already nor armor.
     */
    public static boolean standsInForSword(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        if (item instanceof SwordItem || item instanceof ArmorItem) return false;
        return SpiritualGear.rootOf(item) != null;
    }

    /** The item the sword path sees for this stack: a sword when the stack stands in for one. */
    public static Item asSeenByTheTechnique(ItemStack stack) {
        return standsInForSword(stack) ? Items.f_42383_ : stack.m_41720_();
    }

    // --- The speed ----------------------------------------------------------------------------

    /** The top flying speed of this grade, in blocks per second, as display text. */
    public static String speedText(WaterGrade grade) {
        return Rules.perSecondLabel(grade == null
                ? Rules.ordinary()
                : Rules.topSpeed(grade.ordinal(), WaterNumbers.flightTopSpeed));
    }

    /** The hover height this stack gives, or -1 where it gives none. */
    public static double hoverHeightOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return -1.0D;
        boolean vessel = stack.m_41720_() instanceof SpiritualVesselItem;
        if (!vessel && SpiritualGear.rootOf(stack.m_41720_()) == null) return -1.0D;
        return Rules.hoverHeight(gradeOf(stack), vessel, WaterNumbers.hoverHeight);
    }

    /** Whether the active sword flight rides a spiritual vessel. */
    public static boolean isVesselFlight(CultivationData data) {
        if (data == null || !data.isSwordFlightActive()) return false;
        ItemStack riding = data.getSwordFlightStack();
        return riding != null && riding.m_41720_() instanceof SpiritualVesselItem;
    }

    /** The top speed a player last rode at, or 0 if the last ride is older than the grace period. */
    public static double topSpeedOf(ServerPlayer player) {
        if (player == null) return 0.0D;
        Seen seen = SEEN.get(player.m_20148_());
        if (seen == null || player.f_8924_.m_129921_() - seen.tick() > Rules.GRACE_TICKS) return 0.0D;
        return seen.top();
    }

    /**
     * The movement allowance for a rider's top speed, never below the given one. Outside a ride
     * (or once the grace period ran out) the given allowance is returned unchanged.
     */
    public static float allowance(ServerPlayer player, float horizontal) {
        if (player == null) return horizontal;
        Seen seen = SEEN.get(player.m_20148_());
        if (seen == null) return horizontal;
        if (player.f_8924_.m_129921_() - seen.tick() > Rules.GRACE_TICKS) {
            SEEN.remove(player.m_20148_());
            return horizontal;
        }
        return Rules.allowance(seen.top(), horizontal);
    }

    // --- Take off ------------------------------------------------------------------------------

    /**
     * Takes off on the vessel held in the selected slot: the vessel moves from the slot into the
     * sword flight and the player is lifted off the ground.
     *
     * @return whether the vessel took off
     */
    public static boolean takeOff(ServerPlayer player) {
        if (!WaterNumbers.vesselFlight) return false;
        if (player == null || player.m_5833_()) return false;

        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return false;
        if (data.isSwordFlightActive()) {
            player.m_5661_(Component.m_237115_(
                    "message.teldavo_realm_expansion.vessel.already_aloft"), true);
            return false;
        }

        Inventory inventory = player.m_150109_();
        int slot = inventory.f_35977_;
        ItemStack held = inventory.m_8020_(slot);
        if (!(held.m_41720_() instanceof SpiritualVesselItem)) return false;

        // The stack rides as it is; the slot is emptied until the ride ends.
        ItemStack riding = held.m_41777_();
        inventory.m_6836_(slot, ItemStack.f_41583_);
        data.startSwordFlight(riding, slot);
        FlightAbilityLeaseHandler.reconcile(player, data, false, false);

        // Lift off with at least a jump's upward speed.
        Vec3 motion = player.m_20184_();
        if (motion.f_82480_ < TAKEOFF) {
            player.m_20334_(motion.f_82479_, TAKEOFF, motion.f_82481_);
            player.f_19864_ = true;
        }
        player.f_19789_ = 0.0F;
        player.f_36096_.m_38946_();

        CapabilityEvents.syncToClient(player);
        SwordFlightSyncHandler.stateChanged(player);
        player.m_5661_(Component.m_237115_(
                "message.teldavo_realm_expansion.vessel.takes_flight"), true);
        return true;
    }

    // --- Step off a vessel --------------------------------------------------------------------

    /** Ticks each player has been crouching on the ground while riding a vessel. */
    private static final Map<UUID, Integer> CROUCHED = new ConcurrentHashMap<>();

    /**
     * Ends a vessel ride once the player has crouched on the ground for
     * {@link Rules#STEP_OFF_TICKS} ticks in a row.
     */
    static void stepOff(ServerPlayer player, CultivationData data) {
        UUID id = player.m_20148_();
        if (player.m_6144_() && atTheGround(player)) {
            int held = CROUCHED.merge(id, 1, Integer::sum);
            if (held < Rules.STEP_OFF_TICKS) return;
            CROUCHED.remove(id);
            SwordFlightHandler.stopIfActive(player, data, false);
            player.m_5661_(Component.m_237115_(
                    "message.teldavo_realm_expansion.vessel.landed"), true);
        } else {
            CROUCHED.remove(id);
        }
    }

    private static boolean atTheGround(ServerPlayer player) {
        if (player.m_20096_()) return true;
        // Also counts as grounded when there is something solid within a block below.
        return !player.m_9236_().m_45756_(player, player.m_20191_().m_82363_(0.0D, -1.0D, 0.0D));
    }

    // --- The pace ------------------------------------------------------------------------------

    /** Keeps the flying speed at the ridden grade's and handles stepping off a vessel. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CultivationData data = CultivationCapability.get(player).orElse(null);
        ItemStack riding = data != null && data.isSwordFlightActive() ? data.getSwordFlightStack() : null;
        pace(player, player.m_5833_() ? null : gradeOf(riding));

        // Only a vessel ride can be ended by crouching on the ground.
        if (riding == null || !(riding.m_41720_() instanceof SpiritualVesselItem)) {
            CROUCHED.remove(player.m_20148_());
        } else {
            stepOff(player, data);
        }
    }

    /** Forgets a player's tracked state on logout. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        CROUCHED.remove(id);
        SEEN.remove(id);
    }

    /** Sets the flying speed for {@code grade}, or restores the speed kept from before the ride. */
    static void pace(ServerPlayer player, WaterGrade grade) {
        CompoundTag data = player.getPersistentData();
        CompoundTag kept = data.m_128469_(
                net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
        Abilities abilities = player.m_150110_();

        if (grade != null) {
            // Space slows flight by its configured factor, never below a tenth.
            double top = Rules.topSpeed(grade.ordinal(), WaterNumbers.flightTopSpeed);
            if (Universe.isSpace(player.m_9236_().m_46472_())) {
                top *= Math.max(0.1D, UniverseNumbers.spaceSpeedFactor);
            }
            float want = Rules.flyingSpeedFor(top);

            // The flying speed from before the first ride is kept so it can be given back.
            if (!kept.m_128441_(SPEED_BEFORE)) {
                kept.m_128350_(SPEED_BEFORE, abilities.m_35942_());
                data.m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, kept);
            }
            if (abilities.m_35942_() != want) {
                abilities.m_35943_(want);
                player.m_6885_();
            }
            SEEN.put(player.m_20148_(), new Seen(top, player.f_8924_.m_129921_()));
        } else if (kept.m_128441_(SPEED_BEFORE)) {
            abilities.m_35943_(kept.m_128457_(SPEED_BEFORE));
            kept.m_128473_(SPEED_BEFORE);
            data.m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, kept);
            player.m_6885_();
        }
    }

    /** Each rider's last top speed and the server tick it was recorded at. */
    private static final Map<UUID, Seen> SEEN = new ConcurrentHashMap<>();

    private record Seen(double top, int tick) {
    }

    /**
     * The flight rules, free of events and game state so they can be tested on their own.
     */
    public static final class Rules {

        private Rules() {
        }

        /** The game's own flying speed. */
        public static final float GAME_FLYING_SPEED = 0.05F;
        /** Share of speed the air keeps each tick. */
        static final double AIR_KEEPS = 0.91D;
        /** The factor the game applies to a held movement key. */
        static final double KEY_PUSH = 0.98D;
        /** Sprinting doubles the flying speed. */
        static final double SPRINT = 2.0D;
        /** The steps a grade's speed climbs in, from the ordinary speed to the top speed. */
        static final int STEPS = 7;

        /** Ticks crouched on the ground before stepping off a vessel. */
        public static final int STEP_OFF_TICKS = 10;
        /** Ticks a rider's recorded top speed stays valid after the last ride tick. */
        public static final int GRACE_TICKS = 60;
        /** At or above this (looking up) the eye counts as raised to the sky. */
        public static final float RAISED_PITCH = -30.0F;
        /** Most lift a hover applies in one tick, either way. */
        public static final double MOST_LIFT = 1.5D;

        /** Steering share, in percent. */
        public static final int STEER = 30;
        public static final int TICKS_A_SECOND = 20;
        /** Share of vertical speed kept each tick in flight. */
        public static final double FLIGHT_KEEPS_UP = 0.6D;
        /** The horizontal air drag at the game's float precision. */
        public static final double AIR_KEEPS_ACROSS = 0.9100000262260437D;

        /** A speed in blocks per tick as a per-second label: whole numbers from 10 up. */
        public static String perSecondLabel(double top) {
            double ps = top * TICKS_A_SECOND;
            if (ps >= 10.0D) return String.format(Locale.ROOT, "%.0f", ps);
            return speedLabel(ps);
        }

        public static String speedLabel(double perSecond) {
            String text = String.format(Locale.ROOT, "%.1f", perSecond);
            return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
        }

        /**
         * Whether the flight is steered: switched on, in sword flight, flying, not a passenger and
         * not hovering.
         */
        public static boolean steers(boolean on, boolean swordFlight, boolean flying, boolean passenger,
                                     boolean hovering) {
            if (!on || !swordFlight) return false;
            if (!flying || passenger) return false;
            return !hovering;
        }

        /** The pace a flying speed reaches: its top speed when sprinting, half of it otherwise. */
        public static double paceOf(float flyingSpeed, boolean sprinting) {
            double top = blocksPerTick(flyingSpeed);
            return sprinting ? top : top / 2.0D;
        }

        /**
         * The movement allowance for a top speed: the square of one and a half times the top speed
         * plus a block, never below the given allowance.
         */
        public static float allowance(double top, float ground) {
            double line = top * 1.5D + 1.0D;
            return (float) Math.max(ground, line * line);
        }

        /** Whether the eye looks up at or beyond {@link #RAISED_PITCH}. */
        public static boolean raisedToTheSky(float pitch) {
            return pitch <= RAISED_PITCH;
        }

        /**
         * The hover height for a grade: the inferior height for inferior, twice it for low, and
         * none (-1) from middle up. Without a grade only a vessel hovers, at the inferior height.
         */
        public static double hoverHeight(WaterGrade grade, boolean fromCombination, double tameHeight) {
            if (!(tameHeight > 0.0D)) return -1.0D;
            if (grade == null) return fromCombination ? tameHeight : -1.0D;
            switch (grade) {
                case INFERIOR:
                    return tameHeight;
                case LOW:
                    return tameHeight * 2.0D;
                default:
                    return -1.0D;
            }
        }

        /**
         * The lift toward the hover height: half the distance to it, capped at {@link #MOST_LIFT}
         * either way. With no ground below, the gap is taken as two blocks beyond the height.
         * Crouching gives up any upward lift.
         */
        public static double hoverLift(double sought, double skyMost, boolean paddling) {
            double gap = Double.isNaN(skyMost) ? sought + 2.0D : skyMost;
            double slide = Math.max(-MOST_LIFT, Math.min(MOST_LIFT, (sought - gap) * 0.5D));
            return paddling && slide > 0.0D ? 0.0D : slide;
        }

        /**
         * The gap to the ground for hovering: the smaller of the gap below and the gap ahead,
         * whichever is known.
         */
        public static double hoverGap(double here, double ahead) {
            if (Double.isNaN(here)) return ahead;
            if (Double.isNaN(ahead)) return here;
            return Math.min(here, ahead);
        }

        /** The speed in blocks per tick a flying speed settles at while sprinting. */
        public static double blocksPerTick(double flyingSpeed) {
            return SPRINT * KEY_PUSH * flyingSpeed / (1.0D - AIR_KEEPS);
        }

        /** The flying speed that settles at this many blocks per tick while sprinting. */
        public static float flyingSpeedFor(double blocksPerTick) {
            return (float) (blocksPerTick * (1.0D - AIR_KEEPS) / (SPRINT * KEY_PUSH));
        }

        /** The speed at the game's own flying speed. */
        public static double ordinary() {
            return blocksPerTick(GAME_FLYING_SPEED);
        }

        /**
         * The top speed of a grade: climbs geometrically from the ordinary speed to the immortal
         * one in {@link #STEPS} steps, never below the ordinary speed.
         */
        public static double topSpeed(int grade, double table) {
            double ordinary = ordinary();
            if (!(table > ordinary)) return ordinary;
            int step = Math.max(0, Math.min(STEPS - 1, grade)) + 1;
            return ordinary * Math.pow(table / ordinary, (double) step / STEPS);
        }

        /**
         * The motion the held keys aim at along the look direction, scaled to {@code top} by how
         * far the keys are held; zero when nothing is held or there is no speed.
         */
        public static double[] aimed(double lookX, double lookY, double lookZ, float ahead, float across, double top) {
            // The sideways direction, left of the look; any fixed one when looking straight up or down.
            double side = Math.sqrt(lookX * lookX + lookZ * lookZ);
            double sx = side < 1.0E-6D ? 1.0D : lookZ / side;
            double sz = side < 1.0E-6D ? 0.0D : -lookX / side;

            double x = lookX * ahead + sx * across;
            double y = lookY * ahead;
            double z = lookZ * ahead + sz * across;
            double length = Math.sqrt(x * x + y * y + z * z);
            if (length < 1.0E-6D || !(top > 0.0D)) return new double[]{0.0D, 0.0D, 0.0D};

            // Diagonal keys reach the same top speed as a single key.
            double hold = Math.min(1.0D, Math.sqrt(ahead * ahead + across * across));
            double scale = top * hold / length;

            return new double[]{x * scale, y * scale, z * scale};
        }

        /** The motion before this tick's drag: the inverse of the game's flight drag. */
        public static double[] undrag(double dx, double dy, double dz) {
            return new double[]{dx / AIR_KEEPS_ACROSS, dy / FLIGHT_KEEPS_UP, dz / AIR_KEEPS_ACROSS};
        }

        /** Turns the motion toward the aimed one by {@code bias} percent. */
        public static double[] steer(double dx, double dy, double dz, double[] aimed, int bias) {
            double share = Math.max(0, Math.min(100, bias)) / 100.0D;
            return new double[]{dx + (aimed[0] - dx) * share, dy + (aimed[1] - dy) * share,
                    dz + (aimed[2] - dz) * share};
        }
    }
}
