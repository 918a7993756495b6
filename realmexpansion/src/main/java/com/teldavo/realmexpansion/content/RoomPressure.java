/*
 * Works out a room's oxygen, carbon dioxide and pressure readings, writes them to gauges and
 * players, and slows players standing in a pressurized room. The server's player tick asks
 * AirRooms whether the player is in a pressurized room. It then adds, refreshes or removes a
 * MULTIPLY_TOTAL speed modifier under PACE_ID, sized by pace, walking and the pure Rules
 * arithmetic. The jump handler never looks at the room: it caps upward velocity only while paced
 * finds that modifier, so the tick's state decides both limits. The tell methods only store values
 * under the ROOM_ keys, and fresh judges a stored ROOM_AT against the current time.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Room pressure: the readings a room writes to its gauges and players, and the pace and jump limits a pressurized
 * room puts on the players in it. The server sets the pace in the player tick; the jump is capped while the pace is on.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RoomPressure {

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private RoomPressure() {
    }

    // -------------------------------------------------------------------------
    // The pace modifier and the persistent-data keys of the readings
    // -------------------------------------------------------------------------

    /** The speed modifier that holds a player to the room's pace, and its name. */
    public static final UUID PACE_ID = UUID.fromString("3300961b-267e-4ddf-bc5d-22395f318258");
    /**
     * Becomes the modifier's name when pace builds it; pace's reuse check compares amount and
     * operation, never this name.
     */
    static final String PACE_NAME = "Ordinary pace under pressure";
    /** The sprinting speed modifier, left out of the walking speed. */
    static final UUID SPRINTING_ID = UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");

    /** The ordinary walking speed (0.1f as a double). */
    public static final double ORDINARY_WALK = 0.10000000149011612;

    /** The room's readings: oxygen, carbon dioxide, sealed, pressurized, volume, and the game time they were
     *  written at. */
    public static final String ROOM_OXYGEN = "RealmExpansionRoomOxygen";
    public static final String ROOM_CO2 = "RealmExpansionRoomCo2";
    public static final String ROOM_SEALED = "RealmExpansionRoomSealed";
    public static final String ROOM_PRESSURIZED = "RealmExpansionRoomPressurized";
    public static final String ROOM_VOLUME = "RealmExpansionRoomVolume";
    /**
     * ROOM_AT holds the game time passed to tell or tellPlayer; fresh compares it against the
     * current time.
     */
    public static final String ROOM_AT = "RealmExpansionRoomAt";
    /** The room's gases, written with the readings. */
    public static final String ROOM_GASES = "RealmExpansionRoomGases";
    /** The room's limits: its pressure, capacity and outside pressure, and the inside and outside temperatures
     *  (Kelvin). */
    public static final String ROOM_PRESSURE = "RealmExpansionRoomPressure";
    /**
     * ROOM_PRESSURE is written both by limits and by tellPlayer, so a player keeps whichever value
     * was written last.
     */
    public static final String ROOM_CAPACITY = "RealmExpansionRoomCapacity";
    public static final String ROOM_TEMPERATURE = "RealmExpansionRoomTemperature";
    public static final String ROOM_OUTSIDE = "RealmExpansionRoomOutside";
    public static final String ROOM_OUTSIDE_TEMPERATURE = "RealmExpansionRoomOutsideTemperature";

    /** The reading keys a gauge carries. */
    public static final List<String> GAUGE_KEYS = List.of(ROOM_OXYGEN, ROOM_CO2, ROOM_SEALED, ROOM_PRESSURIZED, ROOM_VOLUME, ROOM_AT);

    /** A reading older than this many ticks is stale. */
    public static final int GAUGE_STALE_TICKS = 40;

    // -------------------------------------------------------------------------
    // Rules — no level, no player, no clock
    // -------------------------------------------------------------------------

    public static final class Rules {

        /** Tolerance against rounding at the pressure threshold and in the gauge readings. */
        static final double HAIR = 1.0E-9;

        /** The bounds a speed or jump percentage is clamped to. */
        public static final double LEAST_SHARE = 10.0;
        /**
         * With LEAST_SHARE, a configured 5 becomes 10 and 2000 becomes 1000, so the pace cap is
         * never below a tenth of the ordinary pace.
         */
        public static final double MOST_SHARE = 1000.0;

        /** The upper bound of the summed walking speed. */
        static final double MOST_PACE = 1024.0;

        private Rules() {
        }

        /** The oxygen as a percentage of the room's full amount; an empty room or a NaN reading gives 0. */
        public static double ofFull(double oxygen, int volume, double fullPercent) {
            // Example: full 200 and oxygen 150 give 75; negative oxygen counts as 0, and oxygen
            // above full gives more than 100, which only the gauge clamps.
            double full = AirRooms.Rules.full(volume, fullPercent);
            return full > 0.0 && !Double.isNaN(oxygen)
                    ? Math.max(0.0, oxygen) * 100.0 / full : 0.0;
        }

        /** Whether an unbreached room holds at least the pressurized percentage of its full amount. */
        public static boolean pressurized(boolean breached, double ofFull, double pressurizedPercent) {
            // The hair lets 79.9999999999 meet an 80 threshold; a setting above 100 is clamped, so
            // only a full room passes, and a NaN share never passes.
            return !breached && !Double.isNaN(ofFull)
                    && ofFull + HAIR >= AirRooms.Rules.clamp(pressurizedPercent, 0.0, 100.0);
        }

        /** A percentage clamped to {@link #LEAST_SHARE} and {@link #MOST_SHARE}. */
        static double shareOf(double percent) {
            return AirRooms.Rules.clamp(percent, LEAST_SHARE, MOST_SHARE);
        }

        /**
         * The walking speed the attributes sum to: every addition on the base, every base share on the summed base,
         * every total factor on the product. Kept between 0 and {@link #MOST_PACE}; NaN gives 0.
         */
        public static double total(double base, double added, double baseShares, double totalMultiplier) {
            // Example: base 0.1, added 0.02, base shares 0.5 and multiplier 0.8 give 0.12 × 1.5 ×
            // 0.8 = 0.144.
            double total = (base + added) * (1.0 + baseShares) * totalMultiplier;
            return Double.isNaN(total) ? 0.0 : Math.max(0.0, Math.min(MOST_PACE, total));
        }

        /** The room's speed cap: the ordinary pace scaled by the percentage. */
        public static double paceCap(double ordinary, double percent) {
            // Example: ordinary 0.1 at 50 percent gives 0.05; a negative ordinary pace gives 0,
            // which paceFactor treats as no cap.
            return Math.max(0.0, ordinary) * shareOf(percent) / 100.0;
        }

        /** The factor that holds the walking speed to the cap; 1 when the speed is within the cap or the cap is not
         *  positive. */
        public static double paceFactor(double total, double cap) {
            // Example: total 0.13 and cap 0.05 give about 0.385; a total of 0.04 gives 1, so a
            // slower player is never sped up.
            return total > cap && cap > 0.0 ? cap / total : 1.0;
        }

        /** The factor as the modifier wants it: a MULTIPLY_TOTAL's operand is the amount added to 1. */
        public static double paceAmount(double total, double cap) {
            // Continuing the example, the amount is about −0.615, and the total times 1 + amount
            // lands on the cap; within the cap the amount is 0.
            return paceFactor(total, cap) - 1.0;
        }

        /** The jump push that reaches the percentage of the vanilla jump height; below the vanilla height it is
         *  found by bisection over {@code JumpHeights.heightFor}. */
        public static double jumpPush(double percent) {
            // At 100 percent or above the height is not below vanilla, so pushFor answers
            // directly; below it, bisection searches between 0 and 0.42.
            double height = JumpHeights.VANILLA_HEIGHT * shareOf(percent) / 100.0;
            if (!(height < JumpHeights.VANILLA_HEIGHT)) return JumpHeights.pushFor(height);
            double low = 0.0;
            double high = 0.42;
            for (int index = 0; index < 60; index++) {
                double middle = (low + high) / 2.0;
                // low stays where heightFor falls short of the target and high where it does not;
                // sixty halvings shrink the interval to 0.42 / 2^60.
                if (JumpHeights.heightFor(middle) < height) low = middle;
                else high = middle;
            }
            return high;
        }

        /** The upward velocity a jumping player keeps: never more than the push. */
        public static double cappedRise(double rise, double push) {
            // Only ever lowers the rise; a rise already below the push is kept as it is.
            return Math.min(rise, push);
        }

        /** The gauge readings: whole percentages, floored, with the hair so an exact value is not rounded down. */
        public static int gaugeOxygen(double ofFull) {
            // Example: 74.99999999995 plus the hair floors to 75, not 74; anything over 100 reads
            // 100.
            return (int) Math.floor(AirRooms.Rules.clamp(ofFull + HAIR, 0.0, 100.0));
        }

        public static int gaugeCo2(double co2, int volume) {
            // Same hair, clamp and floor as the oxygen reading, applied to AirRooms' share scaled
            // to a percentage.
            return (int) Math.floor(AirRooms.Rules.clamp(AirRooms.Rules.share(co2, volume) * 100.0 + HAIR, 0.0, 100.0));
        }

        /** Whether a reading stamped {@code writtenAt} is a reading of the room still — not ever from the future, not
         *  older than {@link #GAUGE_STALE_TICKS}. */
        public static boolean fresh(long writtenAt, long now) {
            // Example at now 1000: written at 960 is fresh, at 959 stale, and at 1001 rejected as
            // from the future.
            return writtenAt <= now && now - writtenAt <= GAUGE_STALE_TICKS;
        }
    }

    // -------------------------------------------------------------------------
    // Writing the readings to gauges and players
    // -------------------------------------------------------------------------

    /** Writes the room's gases and readings to a gauge's persistent data and marks it changed. */
    static void tell(BlockEntity gauge, int oxygen, int co2, boolean sealed, boolean pressurized, int volume, long now,
                     CompoundTag gases) {
        // A gauge gets no ROOM_PRESSURE here; that comes only through tellLimits.
        CompoundTag data = gauge.getPersistentData();
        data.m_128365_(ROOM_GASES, gases.m_6426_());
        data.m_128405_(ROOM_OXYGEN, oxygen);
        data.m_128405_(ROOM_CO2, co2);
        data.m_128344_(ROOM_SEALED, (byte) (sealed ? 1 : 0));
        data.m_128344_(ROOM_PRESSURIZED, (byte) (pressurized ? 1 : 0));
        data.m_128405_(ROOM_VOLUME, volume);
        data.m_128356_(ROOM_AT, now);
        gauge.m_6596_();
    }

    /** The same readings, and the room pressure, on a player's persistent data. */
    static void tellPlayer(Player player, int oxygen, int co2, boolean sealed, boolean pressurized, int volume, long now,
                           CompoundTag gases, int pressure) {
        // Unlike tell, nothing here marks the holder changed, and the pressure is stored alongside
        // the readings.
        CompoundTag data = player.getPersistentData();
        data.m_128365_(ROOM_GASES, gases.m_6426_());
        data.m_128405_(ROOM_OXYGEN, oxygen);
        data.m_128405_(ROOM_CO2, co2);
        data.m_128344_(ROOM_SEALED, (byte) (sealed ? 1 : 0));
        data.m_128344_(ROOM_PRESSURIZED, (byte) (pressurized ? 1 : 0));
        data.m_128405_(ROOM_VOLUME, volume);
        data.m_128405_(ROOM_PRESSURE, pressure);
        data.m_128356_(ROOM_AT, now);
    }

    /** Writes the room's limits to a gauge's persistent data and marks it changed. */
    static void tellLimits(BlockEntity gauge, int pressure, int capacity, int outside, int kelvin, int outsideKelvin) {
        // Shares limits with the player overload and then marks the gauge changed.
        limits(gauge.getPersistentData(), pressure, capacity, outside, kelvin, outsideKelvin);
        gauge.m_6596_();
    }

    /** The same limits on a player's persistent data. */
    static void tellLimits(Player player, int pressure, int capacity, int outside, int kelvin, int outsideKelvin) {
        // Marks nothing changed, like tellPlayer.
        limits(player.getPersistentData(), pressure, capacity, outside, kelvin, outsideKelvin);
    }

    /**
     * Only stores the five values; each caller decides whether to mark its holder changed.
     */
    private static void limits(CompoundTag data, int pressure, int capacity, int outside, int kelvin, int outsideKelvin) {
        data.m_128405_(ROOM_PRESSURE, pressure);
        data.m_128405_(ROOM_CAPACITY, capacity);
        data.m_128405_(ROOM_OUTSIDE, outside);
        data.m_128405_(ROOM_TEMPERATURE, kelvin);
        data.m_128405_(ROOM_OUTSIDE_TEMPERATURE, outsideKelvin);
    }

    /** Whether the player's speed still carries the room's pace — the jump reads it, the tick writes it. */
    public static boolean paced(Player player) {
        // The only link between the two handlers: onJump acts only while the tick has left the
        // modifier in place.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        return speed != null && speed.m_22111_(PACE_ID) != null;
    }

    // -------------------------------------------------------------------------
    // The pace
    // -------------------------------------------------------------------------

    /**
     * On the server, at the end of each player tick: removes the pace as soon as the player is no longer in a
     * pressurized room (or is in creative or spectator), and sets it once a second, or at once when it is missing.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // While dormant neither limit is set, but a pace already on is not removed here.
        if (SpaceSwitch.dormant()) return;
        // Only the server's end-of-tick pass manages the pace, so it runs once per player tick.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        // AirRooms.pressurizedAt needs a ServerLevel, so other players or levels are skipped.
        if (!(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;

        // Without a pace on, the room is only checked once a second.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        boolean paced = speed.m_22111_(PACE_ID) != null;
        // A second is a tick on which f_19797_ is a multiple of 20.
        boolean second = player.f_19797_ % 20 == 0;
        // A paced player is checked every tick, so leaving the room drops the pace at once; an
        // unpaced one is checked once a second.
        if (!paced && !second) return;

        // Either of the two player checks failing counts as not pressurized, which also removes
        // the pace.
        boolean pressurized = !player.m_7500_() && !player.m_5833_() && AirRooms.pressurizedAt(player, level);
        if (!pressurized) {
            if (paced) speed.m_22120_(PACE_ID);
            return;
        }
        // Between seconds an existing pace keeps its amount, so other speed changes are picked up
        // within 20 ticks.
        if (!second && paced) return;

        pace(speed);
    }

    /** Sets the pace modifier to the amount the cap asks for, replacing one that differs. */
    static void pace(AttributeInstance speed) {
        double cap = Rules.paceCap(ORDINARY_WALK, UniverseNumbers.pressurizedSpeedPercent);
        // walking leaves the pace out; measured with it, the speed would sit at the cap, giving
        // amount 0, and the next second would lift the cap again.
        double want = Rules.paceAmount(walking(speed), cap);
        AttributeModifier had = speed.m_22111_(PACE_ID);
        // Exact equality works because the same inputs give the same amount, so an unchanged
        // modifier is not churned.
        if (had != null && had.m_22218_() == want && had.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) return;
        // Removed first so the speed holds only one modifier under PACE_ID.
        if (had != null) speed.m_22120_(PACE_ID);
        speed.m_22118_(new AttributeModifier(PACE_ID, PACE_NAME, want, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** The walking speed the modifiers sum to, leaving out the pace and the sprinting modifiers. */
    static double walking(AttributeInstance speed) {
        double added = 0.0;
        double baseShares = 0.0;
        double multiplier = 1.0;
        for (AttributeModifier modifier : speed.m_22122_()) {
            // Sprinting is left out, so the cap is sized on walking speed while the pace factor
            // still scales the whole total.
            if (PACE_ID.equals(modifier.m_22209_()) || SPRINTING_ID.equals(modifier.m_22209_())) continue;
            // Example: base 0.1 with one ADDITION of 0.02 sums to 0.12; with a 0.05 cap pace sets
            // about −0.583.
            switch (modifier.m_22217_()) {
                case ADDITION -> added += modifier.m_22218_();
                case MULTIPLY_BASE -> baseShares += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplier *= 1.0 + modifier.m_22218_();
            }
        }
        // The base comes from m_22115_; Rules.total clamps the sum to between 0 and MOST_PACE.
        return Rules.total(speed.m_22115_(), added, baseShares, multiplier);
    }

    // -------------------------------------------------------------------------
    // The jump
    // -------------------------------------------------------------------------

    /**
     * Caps the upward velocity of a paced player's jump to the room's jump percentage. Runs at the lowest priority,
     * after other handlers have changed the jump.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (SpaceSwitch.dormant()) return;
        // Non-players and the two exempt modes jump freely.
        if (!(event.getEntity() instanceof Player player) || player.m_7500_() || player.m_5833_()) return;
        if (!paced(player)) return;

        // Worked out on every jump from the current percentage, so a changed setting applies at
        // the next jump.
        double push = Rules.jumpPush(UniverseNumbers.pressurizedJumpPercent);
        Vec3 motion = player.m_20184_();
        double rise = Rules.cappedRise(motion.f_82480_, push);
        // Velocity is written only when the rise is lowered; horizontal motion is kept as it was.
        if (rise < motion.f_82480_) {
            player.m_20334_(motion.f_82479_, rise, motion.f_82481_);
        }
    }

}
