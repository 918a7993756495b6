/*
 * Runs vessel flight on the server. On each player tick it reads the stack held in sword flight
 * and picks a top speed, either from the stack's grade or, for an ungraded tiered stack, from
 * VesselShare. It then writes the matching game flying speed and counts the crouch ticks that end
 * a vessel ride. takeOff is the entry point: it moves the selected vessel into the sword-flight
 * state and syncs that state to clients. raise and restore share one persisted record of the speed
 * before flight, and raise also stamps SEEN, which topSpeedOf and allowance read back within a
 * grace window. Rules holds the pure arithmetic.
 */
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
 * Flight on a spiritual vessel.
 *
 * <p>The vessel rides the sword-flight path: taking off moves the held vessel
 * into the sword-flight state. While it flies, its grade sets the game's flying
 * speed (raised toward a configured ceiling, step by step along the grades) and
 * its hover height. Crouching on the ground for a short while steps the rider
 * off. The flying speed the game had before is remembered in the player's
 * persisted data and given back once no graded craft is flying.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SteepedFlight {

    private SteepedFlight() {
    }

    // Ticks each player has spent crouching on the ground while riding a vessel.
    private static final Map<UUID, Integer> CROUCHED = new ConcurrentHashMap<>();
    // The last top speed applied to each player, with the server tick it was applied at.
    private static final Map<UUID, Seen> SEEN = new ConcurrentHashMap<>();

    /** A top speed applied to a player, and the server tick of it. */
    private record Seen(double top, int tick) {}

    /**
     * The flight rules, as arithmetic.
     */
    public static final class Rules {

        private Rules() {
        }

        /** The game's default flying speed. */
        public static final float GAME_FLYING_SPEED = 0.05F;

        /** Horizontal air drag kept each tick. */
        static final double AIR_KEEPS = 0.91D;

        /** The share of the key's push that reaches the motion. */
        static final double KEY_PUSH = 0.98D;

        /** The sprint multiplier on horizontal flight. */
        static final double SPRINT = 2.0D;

        /** Number of grade steps from the ordinary speed to the ceiling. */
        public static final int STEPS = 7;

        /** Ticks of crouching on the ground before the rider steps off. */
        public static final int STEP_OFF_TICKS = 10;

        /** Ticks a sampled top speed stays valid. */
        public static final int GRACE_TICKS = 60;

        /** Pitch at or below which the look counts as raised to the sky. */
        public static final float RAISED_PITCH = -30.0F;

        /** The largest hover lift per tick, up or down (blocks/tick). */
        public static final double MOST_LIFT = 1.5D;

        /** Steering share, in percent. */
        public static final int STEER = 30;

        /** Ticks a second. */
        public static final int TICKS_A_SECOND = 20;

        /** Vertical drag kept each tick in flight. */
        public static final double FLIGHT_KEEPS_UP = 0.6D;

        /** Horizontal air drag kept each tick, as the game applies it (float 0.91). */
        public static final double AIR_KEEPS_ACROSS = 0.9100000262260437D;

        /** Top sprinting blocks per tick for a game flying speed. */
        public static double blocksPerTick(double flyingSpeed) {
            // Steady state of a push added each tick under drag: v = v * AIR_KEEPS + push gives v
            // = push / (1 - AIR_KEEPS). At 0.05 that is 2 * 0.98 * 0.05 / 0.09, about 1.089 blocks
            // per tick.
            return SPRINT * KEY_PUSH * flyingSpeed / (1.0D - AIR_KEEPS);
        }

        /** The game's flying speed for a top blocks/tick; the inverse of {@link #blocksPerTick}. */
        public static float flyingSpeedFor(double blocksPerTick) {
            // Exact algebraic inverse apart from the float cast, so 1.089 maps back to about 0.05;
            // a top of zero gives zero.
            return (float) (blocksPerTick * (1.0D - AIR_KEEPS) / (SPRINT * KEY_PUSH));
        }

        /** Top blocks per tick at the game's own flying speed. */
        public static double ordinary() {
            return blocksPerTick(GAME_FLYING_SPEED);
        }

        /**
         * The top the grade sets: the grade climbs geometrically from the
         * ordinary speed toward the ceiling, reaching it at the last step.
         */
        public static double topSpeed(int gradeOrdinal, double immortal) {
            // Worked case: if the ceiling is four times ordinary, grade 0 takes step 1 and gets
            // ordinary * 4^(1/7), about 1.22 times ordinary, while grade 6 takes step 7 and
            // reaches the ceiling exactly.
            double ordinary = ordinary();
            // Written as a negation so that a NaN ceiling, or one at or below ordinary, falls back
            // to ordinary and the power below never sees a ratio of one or less.
            if (!(immortal > ordinary)) return ordinary;
            // Ordinals below zero clamp to step 1, and ordinals from STEPS - 1 up clamp to step
            // STEPS, so every grade lands between ordinary and the ceiling.
            int step = Math.max(0, Math.min(STEPS - 1, gradeOrdinal)) + 1;
            return ordinary * Math.pow(immortal / ordinary, step / (double) STEPS);
        }

        /**
         * The squared movement allowance for a craft flying at its top: never
         * below the game's own.
         */
        public static float allowance(double top, float game) {
            // One tick of the largest lift on top of the top speed, plus a block of slack, then
            // squared. A top of 1.089 gives a reach of about 2.63 and an allowance of about 6.93.
            double reach = top * MOST_LIFT + 1.0D;
            // The larger of the two wins, so a slow craft never tightens the game's own limit.
            return (float) Math.max(game, reach * reach);
        }

        /** Whether the pitch looks up at or beyond {@link #RAISED_PITCH}. */
        public static boolean raisedToTheSky(float pitch) {
            return pitch <= RAISED_PITCH;
        }

        /**
         * The height a craft hovers at: the inferior grade holds the base
         * height, the low grade twice it, any other grade does not hover. A
         * vessel with no grade hovers at the base height. {@code -1} means no
         * hover.
         */
        public static double hoverHeight(WaterGrade grade, boolean vessel, double inferior) {
            // Also catches NaN, since the comparison is false for it.
            if (!(inferior > 0.0D)) return -1.0D;                // nonpositive disables the hover
            // Ungraded vessels hover at the base height; ungraded non-vessels never do.
            if (grade == null) return vessel ? inferior : -1.0D;
            return switch (grade) {
                case INFERIOR -> inferior;
                case LOW -> inferior * 2.0D;
                // Every grade above LOW, however high, gives -1 and so never hovers.
                default -> -1.0D;
            };
        }

        /**
         * The lift toward the hover height: half the height error per tick,
         * bounded by {@link #MOST_LIFT} either way. Nothing below counts as two
         * blocks under the hover height. Crouching cancels any upward lift.
         */
        public static double hoverLift(double height, double below, boolean crouching) {
            // With nothing below, the floor sits two blocks under the hover height, so the lift
            // comes out at -1.0 and the craft sinks gently.
            double floor = Double.isNaN(below) ? height + 2.0D : below;
            // Example: a height of 3 over a floor 1 below gives (3 - 1) * 0.5 = 1.0 up, and a
            // floor 10 below gives -3.5, clamped to -1.5.
            double lift = Math.max(-MOST_LIFT, Math.min(MOST_LIFT, (height - floor) * 0.5D));
            // Downward lift passes through while crouching, so a crouching rider can still
            // descend.
            return crouching && lift > 0.0D ? 0.0D : lift;
        }

        /**
         * The smaller of the gaps below here and ahead; a gap with nothing
         * under it ({@code NaN}) yields to the other.
         */
        public static double hoverGap(double here, double ahead) {
            // If both gaps are NaN the result stays NaN, which hoverLift treats as nothing below.
            return Double.isNaN(here) ? ahead : (Double.isNaN(ahead) ? here : Math.min(here, ahead));
        }

        /**
         * Blocks per second as text: whole numbers from ten up, otherwise one
         * decimal place with a trailing ".0" dropped.
         */
        public static String perSecondLabel(double blocksPerTick) {
            // From ten blocks per second up the label is a whole number, so the game speed's 21.78
            // shows as "22"; 0.33 per tick gives 6.6 and stays on the one-decimal path.
            double second = blocksPerTick * TICKS_A_SECOND;
            return second >= 10.0D ? String.format(Locale.ROOT, "%.0f", second) : speedLabel(second);
        }

        /** A rate to one decimal place, with a trailing ".0" dropped. */
        public static String speedLabel(double blocksPerTick) {
            // Despite its parameter name, this only formats the number it is given; perSecondLabel
            // passes blocks per second.
            String text = String.format(Locale.ROOT, "%.1f", blocksPerTick);
            // Only an exact ".0" ending is cut, so "5.0" becomes "5" while "5.5" is kept.
            return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
        }

        /**
         * Whether the flight is steered: enabled, in sword flight, flying, not
         * a passenger and not hovering.
         */
        public static boolean steers(
                boolean taught, boolean traversingBySwordSlot, boolean movingAtTop,
                boolean isPassenger, boolean floorTaken) {
            // Any single false flag stops steering; hovering takes precedence over steering.
            return taught && traversingBySwordSlot && movingAtTop && !isPassenger && !floorTaken;
        }

        /** The pace for a flying speed: the top while sprinting, half of it otherwise. */
        public static double paceOf(float flyingSpeed, boolean running) {
            double top = blocksPerTick(flyingSpeed);
            // Without sprinting the pace is half the top, matching the SPRINT factor of two inside
            // blocksPerTick.
            return running ? top : top / 2.0D;
        }

        /**
         * The velocity the steering aims at: forward along the look, strafe
         * along the horizontal side of it, scaled to the top by how far the
         * keys are held.
         */
        public static double[] aimed(double lookX, double lookY, double lookZ, float forward,
                                     float strafe, double top) {
            // The side direction is horizontal; looking straight up or down falls back to +X.
            double horizontal = Math.sqrt(lookX * lookX + lookZ * lookZ);
            // The side vector is the look's horizontal direction turned a quarter turn, with unit
            // length.
            double sideX = horizontal < 1.0e-6D ? 1.0D : lookZ / horizontal;
            double sideZ = horizontal < 1.0e-6D ? 0.0D : -lookX / horizontal;
            double dx = lookX * forward + sideX * strafe;
            double dy = lookY * forward;
            double dz = lookZ * forward + sideZ * strafe;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // With no keys held, or a top that is zero, negative or NaN, the aim is a standstill.
            if (length < 1.0e-6D || !(top > 0.0D)) return new double[] {0.0D, 0.0D, 0.0D};
            // Held strength is capped at one, so forward and strafe together move no faster than
            // forward alone. Looking along +Z with both keys at 1 gives (1, 0, 1), which scales to
            // top / sqrt(2) on each axis and a length equal to the top.
            double held = Math.min(1.0D, Math.sqrt(forward * forward + strafe * strafe));
            double scale = top * held / length;
            return new double[] {dx * scale, dy * scale, dz * scale};
        }

        /**
         * The velocity that ends up as the given one after the game's drag
         * ({@value #AIR_KEEPS_ACROSS} across, {@value #FLIGHT_KEEPS_UP} up).
         */
        public static double[] undrag(double x, double y, double z) {
            // Dividing by the drag the game applies afterwards means its multiplication lands back
            // on the given velocity. An upward 0.6 becomes 1.0 before drag.
            return new double[] {x / AIR_KEEPS_ACROSS, y / FLIGHT_KEEPS_UP, z / AIR_KEEPS_ACROSS};
        }

        /**
         * Moves the current velocity toward the aim by the share, in percent
         * (clamped to 0..100).
         */
        public static double[] steer(double currentX, double currentY, double currentZ,
                                     double[] aim, int sharePercent) {
            // Out-of-range percentages clamp to 0..100, so the blend never overshoots the aim or
            // moves away from it.
            double share = Math.max(0, Math.min(100, sharePercent)) / 100.0D;
            // A linear blend per axis: at the default 30, a current velocity of 0 toward an aim of
            // 1 becomes 0.3 this tick.
            return new double[] {currentX + (aim[0] - currentX) * share,
                    currentY + (aim[1] - currentY) * share, currentZ + (aim[2] - currentZ) * share};
        }
    }

    // =====================================================================
    // SHARED QUERIES
    // =====================================================================

    /**
     * The grade a stack flies at: a vessel's own grade, or the grade of a
     * spiritual gear's root. Armor and anything else have none.
     */
    public static WaterGrade gradeOf(ItemStack stack) {
        // Null and empty stacks have no grade.
        if (stack == null || stack.m_41619_()) return null;
        var item = stack.m_41720_();
        if (item instanceof SpiritualVesselItem) return SpiritualVessel.grade(stack);
        // Armor is excluded before the gear lookup, so armored spiritual gear never yields a
        // grade.
        if (item instanceof ArmorItem) return null;
        var root = SpiritualGear.rootOf(item);
        return root == null ? null : root.grade();
    }

    /**
     * Whether the stack stands in for a sword: spiritual gear that is neither
     * a sword nor armor.
     */
    public static boolean standsInForSword(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        var item = stack.m_41720_();
        if (item instanceof SwordItem || item instanceof ArmorItem) return false;
        return SpiritualGear.rootOf(item) != null;
    }

    /** The item the sword-flight technique sees: a sword for stand-ins, else the stack's own item. */
    public static Item asSeenByTheTechnique(ItemStack stack) {
        return standsInForSword(stack) ? Items.f_42383_ : stack.m_41720_();
    }

    /** The grade's top speed as text, in blocks per second. */
    public static String speedText(WaterGrade grade) {
        // Without a grade the label shows the game's ordinary top; otherwise it uses the
        // configured ceiling through the same grade curve that pace applies.
        return Rules.perSecondLabel(grade == null ? Rules.ordinary()
                : Rules.topSpeed(grade.ordinal(), WaterNumbers.flightTopSpeed));
    }

    /**
     * The hover height of the ridden stack, or {@code -1} where it does not
     * hover. Only vessels and spiritual gear can hover.
     */
    public static double hoverHeightOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return -1.0D;
        boolean vessel = stack.m_41720_() instanceof SpiritualVesselItem;
        // Any stack that is neither a vessel nor spiritual gear is rejected before grading.
        if (!vessel && SpiritualGear.rootOf(stack.m_41720_()) == null) {
            return -1.0D;
        }
        // Rules.hoverHeight decides the rest, including an ungraded vessel hovering at the base
        // height.
        return Rules.hoverHeight(gradeOf(stack), vessel, WaterNumbers.hoverHeight);
    }

    /** Whether the active sword flight rides a vessel. */
    public static boolean isVesselFlight(CultivationData data) {
        if (data == null || !data.isSwordFlightActive()) return false;
        var stack = data.getSwordFlightStack();
        // Only the stack recorded in the flight state counts, not what the player holds.
        return stack != null && stack.m_41720_() instanceof SpiritualVesselItem;
    }

    // =====================================================================
    // THE SAMPLED TOP SPEED
    // =====================================================================

    /**
     * The top speed last applied to the player, or {@code 0} where none was
     * applied within {@link Rules#GRACE_TICKS}.
     */
    public static double topSpeedOf(ServerPlayer player) {
        if (player == null) return 0.0D;
        // The sample is keyed by the player's UUID, and raise writes it on every paced tick.
        var seen = SEEN.get(player.m_20148_());
        // Ages are measured in server ticks. A sample stamped at tick 100 stays valid through tick
        // 160 and reads as 0 from tick 161.
        return seen != null
                && player.f_8924_.m_129921_() - seen.tick() <= Rules.GRACE_TICKS
                ? seen.top() : 0.0D;
    }

    /**
     * The movement allowance for the player: the game's own unless a top speed
     * was applied within {@link Rules#GRACE_TICKS}. Stale samples are dropped.
     */
    public static float allowance(ServerPlayer player, float game) {
        if (player == null) return game;
        var seen = SEEN.get(player.m_20148_());
        if (seen == null) return game;
        // The stale check matches topSpeedOf's, but here the entry is also removed, so the map
        // does not keep samples of players who stopped flying.
        if (player.f_8924_.m_129921_() - seen.tick() > Rules.GRACE_TICKS) {
            SEEN.remove(player.m_20148_());
            return game;
        }
        return Rules.allowance(seen.top(), game);
    }

    /** Take-off impulse, so the rider clears the floor. */
    static final double TAKEOFF = 0.42D;

    /**
     * Takes the held vessel out of the selected slot into the sword-flight
     * state and lifts the rider off. Returns whether the flight started.
     */
    public static boolean takeOff(ServerPlayer player) {
        // The feature switch and a null player are checked before the capability is read.
        if (!WaterNumbers.vesselFlight || player == null || player.m_5833_()) return false;
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return false;
        // An active flight is refused with a message rather than replaced, so a second vessel
        // cannot overwrite the stack already in flight.
        if (data.isSwordFlightActive()) {
            player.m_5661_(Component.m_237115_(
                    "message.teldavo_realm_expansion.vessel.already_aloft"), true);
            return false;
        }

        Inventory inventory = player.m_150109_();
        int slot = inventory.f_35977_;
        ItemStack held = inventory.m_8020_(slot);
        // Only a vessel in the currently selected slot can take off; anything else fails silently.
        if (!(held.m_41720_() instanceof SpiritualVesselItem)) return false;

        // The stack is captured before the slot is emptied, and the flight state records the slot
        // index with it.
        ItemStack fly = held.m_41777_();
        inventory.m_6836_(slot, ItemStack.f_41583_);
        data.startSwordFlight(fly, slot);
        // The flight state must already hold the stack when the flight ability is reconciled, so
        // this call comes after startSwordFlight.
        FlightAbilityLeaseHandler.reconcile(player, data, false, false);
        // A small leap up so the rider leaves the floor.
        Vec3 motion = player.m_20184_();
        // Only an upward speed below the impulse is raised, so an existing faster climb is kept,
        // and the horizontal components pass through unchanged.
        if (motion.f_82480_ < TAKEOFF) {
            player.m_20334_(motion.f_82479_, TAKEOFF, motion.f_82481_);
            player.f_19864_ = true;
        }
        player.f_19789_ = 0.0F;
        player.f_36096_.m_38946_();
        // Send the changed flight state to the clients.
        CapabilityEvents.syncToClient(player);
        SwordFlightSyncHandler.stateChanged(player);
        player.m_5661_(Component.m_237115_(
                "message.teldavo_realm_expansion.vessel.takes_flight"), true);
        return true;
    }

    // =====================================================================
    // STEPPING OFF
    // =====================================================================

    /**
     * Crouching at the ground for {@link Rules#STEP_OFF_TICKS} ticks ends the
     * vessel flight.
     */
    static void stepOff(ServerPlayer player, CultivationData data) {
        UUID id = player.m_20148_();
        // Only crouching near the ground counts, so crouching in mid-air keeps the ride going.
        if (player.m_6144_() && atTheGround(player)) {
            // merge starts a missing count at 1 and adds 1 on each later tick.
            int crouched = CROUCHED.merge(id, 1, Integer::sum);
            // The count needs consecutive ticks, because any tick that breaks the condition
            // removes it. The tenth crouched tick in a row stops the flight.
            if (crouched >= Rules.STEP_OFF_TICKS) {
                // The counter is cleared before stopping so that a later ride starts from zero.
                CROUCHED.remove(id);
                SwordFlightHandler.stopIfActive(player, data, false);
                player.m_5661_(Component.m_237115_(
                        "message.teldavo_realm_expansion.vessel.landed"), true);
            }
        } else {
            CROUCHED.remove(id);
        }
    }

    /** Whether the player stands on the ground or has something within a block below. */
    private static boolean atTheGround(ServerPlayer player) {
        // The test box is the player's bounds stretched one block downward. Any collision in it
        // counts, so a rider hovering within a block of a floor can step off.
        return player.m_20096_()
                || !player.m_9236_().m_45756_(player, player.m_20191_().m_82363_(0.0D, -1.0D, 0.0D));
    }

    // =====================================================================
    // EVENTS
    // =====================================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the end phase and on the server only.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;

        CultivationData data = CultivationCapability.get(player).orElse(null);
        // The stack flown in sword flight, if any.
        ItemStack slot = data != null && data.isSwordFlightActive() && !player.m_5833_()
                ? data.getSwordFlightStack() : null;
        WaterGrade grade = gradeOf(slot);
        // A tier is looked up only when the stack has no grade, so graded stacks always take the
        // pace path.
        WaterGrade tier = grade == null ? VesselShare.tierOf(slot) : null;
        int share = VesselShare.shareOf(player, slot);
        // An ungraded tiered stack with a share below 1000000 is paced from the ordinary speed
        // with a factor of 1. Everything else goes to pace, which restores the game speed when
        // there is no grade.
        if (tier != null && share < 1000000) {
            raise(player, VesselShare.Rules.pace(Rules.ordinary(), share, 1.0D));
        } else {
            pace(player, grade);
        }
        // tell runs every tick, including ticks with no flight, when the stack is null.
        VesselShare.tell(player, slot, share);

        // Step-off applies only to vessels; any other flight clears a stale crouch count.
        if (slot != null && slot.m_41720_() instanceof SpiritualVesselItem) {
            stepOff(player, data);
        } else {
            CROUCHED.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // All three per-player stores are cleared so that they do not hold players who have left.
        UUID id = event.getEntity().m_20148_();
        CROUCHED.remove(id);
        SEEN.remove(id);
        VesselShare.forget(id);
    }

    // =====================================================================
    // THE FLYING SPEED
    // =====================================================================

    /** Persisted key holding the flying speed the game had before it was raised. */
    static final String SPEED_BEFORE = "teldavo_realm_expansion.flight_speed_before";

    /**
     * Sets the flying speed for the grade, or gives the game its own back
     * where there is no grade.
     */
    static void pace(ServerPlayer player, WaterGrade grade) {
        // With no grade, the remembered speed is given back and nothing is sampled, so SEEN ages
        // out within the grace window.
        if (grade == null) { restore(player); return; }
        double top = Rules.topSpeed(grade.ordinal(), WaterNumbers.flightTopSpeed);
        // The configured space factor is floored at 0.1 before use, so a zero or negative setting
        // cannot stop the craft.
        double factor = VesselShare.Rules.spaceFactor(
                Universe.isSpace(player.m_9236_().m_46472_()),
                Math.max(0.1D, UniverseNumbers.spaceSpeedFactor),
                VesselShare.inOpenSpace(player), grade.ordinal());
        // The top is scaled by the player's share for this grade and by the space factor before it
        // is applied.
        raise(player, VesselShare.Rules.pace(top, VesselShare.shareOf(player, grade), factor));
    }

    /**
     * Sets the game's flying speed to the top, remembering the first value it
     * replaced so {@link #restore} can give it back.
     */
    static void raise(ServerPlayer player, double top) {
        CompoundTag persisted = player.getPersistentData();
        // The subcompound is stored back under its key after writing, so the record persists even
        // when the compound had been absent.
        CompoundTag data = persisted.m_128469_("PlayerPersisted");
        Abilities abilities = player.m_150110_();
        float want = Rules.flyingSpeedFor(top);
        // The before-speed is written only while no record exists. Repeated raises keep the first,
        // unraised value rather than the raised speed of the previous tick.
        if (!data.m_128441_(SPEED_BEFORE)) {
            data.m_128350_(SPEED_BEFORE, abilities.m_35942_());
            persisted.m_128365_("PlayerPersisted", data);
        }
        // The ability is set and the player updated only when the value changes, so a steady
        // flight does not resend it every tick.
        if (abilities.m_35942_() != want) {
            abilities.m_35943_(want);
            player.m_6885_();
        }
        // Remembered for topSpeedOf and allowance.
        SEEN.put(player.m_20148_(), new Seen(top, player.f_8924_.m_129921_()));
    }

    /** Gives the game its recorded figure back. */
    static void restore(ServerPlayer player) {
        // The same persisted compound and key that raise writes are used here.
        CompoundTag persisted = player.getPersistentData();
        CompoundTag data = persisted.m_128469_("PlayerPersisted");
        Abilities abilities = player.m_150110_();
        // Without a record this does nothing, so calling it on every tick outside flight costs no
        // update.
        if (data.m_128441_(SPEED_BEFORE)) {
            abilities.m_35943_(data.m_128457_(SPEED_BEFORE));
            // The record is removed after the speed is given back, so the next raise records
            // afresh.
            data.m_128473_(SPEED_BEFORE);
            persisted.m_128365_("PlayerPersisted", data);
            player.m_6885_();
        }
    }
}
