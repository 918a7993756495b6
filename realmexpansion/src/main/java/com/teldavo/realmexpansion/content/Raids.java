/*
 * Schedules and runs raids on a player's base. Once a second each server player standing near
 * their respawn point on a raidable world is checked, and a roll against the configured mean
 * interval may announce a raid from a charted planet whose floor the player's realm can draw. The
 * announcement stores a Pending record and a BUSY deadline keyed by the player's UUID, and later
 * player ticks hand it to landIfDue to land, turn back or drop it. Once landed, raiders carry
 * party data in persistent tags, and onLivingTick drives them until they flee and goHome strips
 * those tags.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.mixin.WanderingCultivatorEscapeInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Raiders come from other worlds to rob the base a player built.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Raids {
    private Raids() {}

    // Marks on wandering cultivators
    static final String TAG_RAID = "teldavo_realm_expansion:raid";
    /**
     * Holds the target player's UUID as a string; targetOf parses it back on every raider pass.
     */
    static final String TAG_TARGET = "teldavo_realm_expansion:raid_target";
    static final String TAG_SIZE = "teldavo_realm_expansion:raid_size";
    /**
     * Tick the party landed; overstayed measures STAY_TICKS from this value.
     */
    static final String TAG_SINCE = "teldavo_realm_expansion:raid_since";
    /**
     * The key's presence alone marks a fleeing raider; its value is the tick the flight began,
     * which homeward counts FLEE_TICKS from.
     */
    static final String TAG_FLEEING = "teldavo_realm_expansion:raid_fleeing";
    static final String TAG_REALM = "teldavo_realm_expansion:raid_realm";
    /**
     * The respawn position packed into a long, written only when the player had one at landing.
     */
    static final String TAG_BED = "teldavo_realm_expansion:raid_bed";
    /**
     * Added through m_20049_ rather than persistent data, so the tag loop in goHome does not
     * remove it.
     */
    public static final String RAIDER_TAG = "teldavo_realm_expansion.raider";

    // Translation keys of the raid messages
    static final String LANDED = "message.teldavo_realm_expansion.raid.landed";
    /**
     * Sent at most once per party, guarded by TOLD.
     */
    static final String FLED = "message.teldavo_realm_expansion.raid.fled";
    static final String WARNED = "message.teldavo_realm_expansion.raid.warning";
    /**
     * Shown only when warnings are on at the moment the raid turns back.
     */
    static final String TURNED_BACK = "message.teldavo_realm_expansion.raid.turned_back";

    /** The raid decision, without a voice. */
    public static final class Rules {
        /**
         * Ticks between raid rolls, and also the numerator of the chance in raidNow, which ties
         * the odds to how often rolls happen.
         */
        public static final int CHECK_EVERY = 200;
        public static final int WATCH_EVERY = 20;
        /**
         * Ticks in one game day; raidNow converts the configured mean interval in days with it.
         */
        public static final int DAY = 24000;
        /**
         * NEAR and FAR bound the ring, in blocks from the player, where setDown looks for a
         * landing pad.
         */
        public static final double NEAR = 24.0;
        public static final double FAR = 48.0;

        private Rules() {}

        /**
         * Evaluates to 5.0F, so by the heard formula the arrival carries 16 * 5 = 80 blocks.
         */
        public static final float ARRIVAL_VOLUME = (float) Math.ceil(3.0) + 1.0F;
        public static final double HORN_DISTANCE = 40.0;
        public static final float HORN_VOLUME = 4.0F;
        /**
         * A landing more than this many ticks overdue is dropped without landing or a message.
         */
        public static final long LAPSE = 600L;
        /**
         * Hard cap that partyOf applies after extras are added.
         */
        public static final int MOST_IN_A_PARTY = 12;
        /**
         * Blocks from the respawn point within which a player counts as at home.
         */
        public static final double BASE_REACH = 64.0;
        /**
         * Favorability set toward the target before each raider joins the level.
         */
        public static final int REGARD = -100;
        /** How long a party will hunt for its target before it gives the raid up. */
        public static final long STAY_TICKS = 6000L;
        /** How long fleeing raiders are let run before they are sent home. */
        public static final long FLEE_TICKS = 300L;
        /** How far to look for the rest of a party. */
        public static final double PARTY_REACH = 128.0;
        public static final int SCATTER = 3;
        /**
         * A fleeing raider within this many blocks below the sky door's height is sent home.
         */
        public static final double DOOR_MARGIN = 8.0;

        /**
         * All three must hold; callers pass Double.MAX_VALUE as the distance when there is no
         * respawn point.
         */
        public static boolean atBase(boolean hasRespawn, boolean sameDimension, double dist) {
            return hasRespawn && sameDimension && dist <= BASE_REACH;
        }

        /**
         * Each roll succeeds with probability CHECK_EVERY / (meanDays * DAY). For meanDays 3 that
         * is 200 / 72000, about 0.0028, so one success is expected per 360 rolls, which at one
         * roll per 200 ticks is 72000 ticks, three days. Zero or negative days disables raids.
         */
        public static boolean raidNow(int meanDays, double roll) {
            if (meanDays <= 0) return false;
            return roll * meanDays * Rules.DAY < CHECK_EVERY;
        }

        /**
         * Swapped bounds are reordered and a minimum below 1 is raised to 1. Example: min 5, max
         * 2, roll 7 gives lo 2, hi 5, and 2 + floorMod(7, 4) = 5; floorMod keeps a negative roll
         * in range.
         */
        public static int partySize(int min, int max, int roll) {
            int lo = Math.max(1, Math.min(min, max));
            int hi = Math.max(lo, Math.max(min, max));
            return lo + Math.floorMod(roll, hi - lo + 1);
        }

        /**
         * A world sends raiders only when its floor is positive and at most one realm above the
         * holder. Holder realm 2: floor 3 sends, floor 4 does not.
         */
        public static boolean sends(int floor, int holderRealm) {
            return floor > 0 && floor <= holderRealm + 1;
        }

        /**
         * Keeps the order of the given list, skipping null ids and the holder's own world.
         */
        public static List<String> candidates(List<String> worlds,
                                              ToIntFunction<String> floorOf,
                                              String holderWorld, int holderRealm) {
            List<String> out = new ArrayList<>();
            for (String id : worlds) {
                if (id == null || id.equals(holderWorld)) continue;
                if (sends(floorOf.applyAsInt(id), holderRealm)) out.add(id);
            }
            return out;
        }

        /** A point {@code distance} away from the target, on the bearing of {@code angle}. */
        public static double[] landing(double x, double y, double angle, double distance) {
            // The first coordinate is offset by the cosine and the second by the sine; the angle
            // is in radians, as callers draw it from 0 to 2π.
            return new double[] {x + Math.cos(angle) * distance, y + Math.sin(angle) * distance};
        }

        public static boolean inRing(double distance) {
            return distance >= NEAR && distance <= FAR;
        }

        /**
         * shamePercent is clamped to 0..100. With maxHealth 40 and 25 percent, the raider is
         * beaten below 10 health. The party is broken when at most half remains: of 5, two left
         * gives 4 <= 5 and flees, three left gives 6 and stays. partyLeft counts the raider
         * itself.
         */
        public static boolean flees(float health, float maxHealth, int shamePercent, int partySize, int partyLeft) {
            boolean beaten = maxHealth > 0
                    && health * 100.0F < maxHealth * Math.max(0, Math.min(100, shamePercent));
            boolean broken = partySize > 0 && partyLeft * 2 <= partySize;
            return beaten || broken;
        }

        public static boolean overstayed(long now, long since) {
            return now - since >= Rules.STAY_TICKS;
        }

        /**
         * A NaN doorY means no sky door, so only the flight time can send the raider home.
         * Otherwise a raider at or above doorY - 8 goes home early.
         */
        public static boolean homeward(long now, long fleeSince, double droppedY, double doorY) {
            if (now - fleeSince >= FLEE_TICKS) return true;
            return !Double.isNaN(doorY) && droppedY >= doorY - DOOR_MARGIN;
        }

        /** When the party lands; with a warning it lands after the warning time. */
        public static long landsAt(long now, boolean warning, int warnSeconds) {
            // Seconds become ticks at 20 per second, and a negative setting counts as zero. A 30
            // second warning lands at now + 600.
            return warning ? now + 20L * Math.max(0, warnSeconds) : now;
        }

        /** What a scheduled landing has come to. The party lands only on someone still here. */
        public enum Due {
            WAIT, LAND, TURN_BACK, LAPSED
        }

        /**
         * Checks run in order: early is WAIT, more than LAPSE late is LAPSED even if the player is
         * still home, and otherwise LAND needs all three flags. With landsAt 1000: tick 999 waits,
         * tick 1600 can still land, tick 1601 lapses.
         */
        public static Due due(long now, long landsAt, boolean stillOnThePlanet, boolean stillHome,
                              boolean stillInTheWorld) {
            if (now < landsAt) return Due.WAIT;
            if (now - landsAt > LAPSE) return Due.LAPSED;
            return stillOnThePlanet && stillHome && stillInTheWorld ? Due.LAND : Due.TURN_BACK;
        }

        /** How much of a {@code volume} sound reaches a listener {@code distance} blocks away. */
        public static double heard(double distance, float volume) {
            // Volumes above 1 only lengthen the carry; the loudness factor is clamped to 1. Volume
            // 4 at 40 blocks: carry 64, giving (1 - 0.625) * 1 = 0.375.
            double carry = 16.0 * Math.max(1.0F, volume);
            return Math.max(0.0, 1.0 - distance / carry) * Math.min(1.0F, Math.max(0.0F, volume));
        }

        /** Raiders beyond the base party, from the worth laid out. */
        public static int extraRaiders(int worth, int perRaider, int most) {
            // Integer division, capped at most. Worth 250 at 50 per raider with most 3: 250 / 50 =
            // 5, capped to 3.
            if (worth <= 0 || perRaider <= 0) return 0;
            return Math.max(0, Math.min(Math.max(0, most), worth / perRaider));
        }

        /** Worth buys quality as well as numbers: past the cap, parties field better blood. */
        public static boolean rich(int worth, int perRaider, int most) {
            // The threshold is worth enough for one raider past the cap, computed in long so a
            // large perRaider cannot overflow. With 50 and 3 the threshold is 200, so worth 250 is
            // rich.
            if (perRaider <= 0) return false;
            long cap = (long) perRaider * (Math.max(0, most) + 1);
            return worth >= cap;
        }

        /** The party as it rides: enough room for the worth, never more than ever rides. */
        public static int partyOf(int size, int extras) {
            // Size 5 with 3 extras rides as 8; size 10 with 5 extras is cut to 12. The result is
            // never below 1.
            return Math.max(1, Math.min(MOST_IN_A_PARTY, size + Math.max(0, extras)));
        }

        /** The realm a raider fights at: its own floor, raised by the lift, capped one above the player. */
        public static int raidersRealm(int floor, int holderRealm, int lift, boolean rich) {
            // The lift passes only as far as the player's realm exceeds the floor, plus one step
            // when rich. The result stays within holder + 1 and TOP, and never falls below the
            // floor. Floor 2, holder 5, lift 1, rich: through min(1, 4) = 1, giving realm 3. Floor
            // 3, holder 2, lift 2, rich: through 1, raised 4, capped to 3.
            int overbid = Math.max(0, holderRealm - floor);
            int through = Math.min(Math.max(0, lift), overbid + (rich ? 1 : 0));
            int raised = floor + through;
            int enticeCeiling = holderRealm + 1;
            int capped = Math.min(raised, Math.min(enticeCeiling, HomeWorlds.Rules.TOP));
            return Math.max(floor, capped);
        }
    }

    /**
     * Maps a player UUID to the tick their raid is over. announce sets it to landsAt + STAY_TICKS
     * and setDown resets it from the real landing. Entries are only cleared when the server stops.
     */
    private static final Map<UUID, Long> BUSY = new ConcurrentHashMap<>();
    /** When the raid sent at this player is over, in game ticks; -1 when none was sent. */
    public static long busyUntil(UUID player) {
        // A null player or one with no entry both give -1.
        Long until = player == null ? null : BUSY.get(player);
        return until == null ? -1L : until;
    }

    /** Raids whose flight has already been told, so the message comes once. */
    private static final Set<String> TOLD = ConcurrentHashMap.newKeySet();
    /** Who a raid is scheduled for, in which world, and when it lands. */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * world is the raided world id, home the sending world, size the planned party, realm the
     * forced realm, angle the bearing in radians, and landsAt the landing tick.
     */
    record Pending(String world, String home, int size, int realm, double angle, long landsAt) {}

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        BUSY.clear();
        TOLD.clear();
        PENDING.clear();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the schedule is dropped; BUSY keeps its deadline, so a returning player is not
        // rolled again before it passes.
        PENDING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only at the end phase and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!UniverseNumbers.raids) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Adding the entity id spreads players over different ticks instead of checking them all
        // on the same one.
        long stagger = now + player.m_19879_();
        if (stagger % 20L != 0L) return; // once per second keeps the check cheap
        // A due landing is handled before the player-state and map checks, and a landing ends this
        // pass.
        if (landIfDue(player, level, now)) return;
        if (player.m_7500_() || player.m_5833_() || !Universe.charted()) return;

        String worldId = Universe.idOf(level.m_46472_());
        if (!raidable(worldId)) return;

        BlockPos base = player.m_8961_();
        boolean here = level.m_46472_().equals(player.m_8963_());
        // With no respawn point the distance is Double.MAX_VALUE, and the base != null flag fails
        // atBase anyway.
        double near = base == null ? Double.MAX_VALUE : Math.sqrt(player.m_20238_(Vec3.m_82512_(base)));
        if (!Rules.atBase(base != null, here, near)) return;
        // Worth is looked at every passing second while at base, before the slower roll gate
        // below.
        BaseWorth.look(player, level, base, now);
        // stagger is already a multiple of 20 here, so this passes one time in ten, every 200
        // ticks.
        if (stagger % Rules.CHECK_EVERY != 0L) return;
        Long until = BUSY.get(player.m_20148_());
        if (until != null && until > now) return;
        // The roll happens only after the BUSY deadline has passed.
        if (!Rules.raidNow(UniverseNumbers.raidIntervalDays, player.m_217043_().m_188500_())) return;
        if (TideTruce.raidHeld(player, level, now)) return;
        announce(player, level, worldId, base, now);
    }

    /** Planet bases get raided; the overworld does too, as a base of its own. */
    static boolean raidable(String worldId) {
        if ("minecraft:overworld".equals(worldId)) return true;
        Universe.World world = Universe.worldOf(worldId);
        return world != null && world.kind() == Universe.Kind.PLANET;
    }

    /** The worlds a party can ride in from — charted planets only. */
    static List<String> worldsOnTheMap() {
        List<String> out = new ArrayList<>();
        for (Universe.World world : Universe.map().worlds().values()) {
            if (world.kind() != Universe.Kind.PLANET) continue;
            if (!HomeWorlds.Rules.worldsNamed().contains(world.id())
                    && !HomeWorlds.theirPlanet(world.id(), world)) continue;
            out.add(world.id());
        }
        return out;
    }

    static int floorOf(String worldId) {
        return HomeWorlds.Rules.floor(worldId, 64, HomeWorlds.theirPlanet(worldId,
                Universe.worldOf(worldId)));
    }

    static void announce(ServerPlayer player, ServerLevel level, String worldId, BlockPos base, long now) {
        // The player's realm both picks which worlds can send raiders and sets the raiders' realm.
        int realm = QiShield.realmsAboveMortal(player);
        List<String> candidates = Rules.candidates(worldsOnTheMap(), Raids::floorOf, worldId, realm);
        // Worlds whose level the server cannot resolve are dropped so setDown has somewhere to
        // send from.
        candidates.removeIf(id -> UniverseDoors.levelOf(level.m_7654_(), id) == null);
        if (candidates.isEmpty()) return;
        RandomSource r = player.m_217043_();
        // Each remaining candidate is equally likely.
        String home = candidates.get(r.m_188503_(candidates.size()));
        // Worth buys numbers, then quality once the numbers run out.
        int worth = BaseWorth.counted(player, level, base);
        int per = UniverseNumbers.raidWorthPerRaider;
        int cap = UniverseNumbers.raidMostExtra;
        // Example: partySize 4 and worth buying 3 extras gives partyOf(4, 3) = 7 riders.
        int size = Rules.partyOf(Rules.partySize(UniverseNumbers.raidPartyMin,
                UniverseNumbers.raidPartyMax, r.m_188503_(1000)), Rules.extraRaiders(worth, per, cap));
        int outsiderRealm = Rules.raidersRealm(floorOf(home), realm, UniverseNumbers.raidRealmLift,
                Rules.rich(worth, per, cap));
        // This bearing is stored in Pending and reused for the horn and for setDown's first
        // landing attempt, so the horn sounds from where the party first tries to land.
        double angle = r.m_188500_() * Math.PI * 2;
        // With warning on, the party lands on a set schedule and the player
        // hears it coming instead of being ambushed.
        boolean warned = UniverseNumbers.raidWarning;
        long landsAt = Rules.landsAt(now, warned, UniverseNumbers.raidWarningSeconds);
        PENDING.put(player.m_20148_(), new Pending(worldId, home, size, outsiderRealm, angle, landsAt));
        // The busy window covers the warning time plus the stay.
        BUSY.put(player.m_20148_(), landsAt + Rules.STAY_TICKS);
        if (!warned) return;
        // The horn is placed HORN_DISTANCE blocks out on the party's bearing, four blocks above
        // the player's m_20188_ height.
        double[] launch = Rules.landing(player.m_20185_(), player.m_20189_(), angle, Rules.HORN_DISTANCE);
        WorldSounds.playTo(player, launch[0], player.m_20188_() + 4.0, launch[1],
                WorldSounds.RAID_WARNING, SoundSource.HOSTILE,
                Rules.HORN_VOLUME, 0.95F + r.m_188501_() * 0.1F);
        player.m_5661_(Component.m_237110_(WARNED,
                new Object[] {HomeWorlds.fromWords(home)}), false);
    }

    /** The party puts down once its warning has run out. Either way the schedule clears. */
    static boolean landIfDue(ServerPlayer player, ServerLevel level, long now) {
        Pending pending = PENDING.get(player.m_20148_());
        if (pending == null) return false;
        BlockPos base = player.m_8961_();
        // The player must still be in the raided world and that world must be their respawn
        // dimension.
        boolean there = pending.world().equals(Universe.idOf(level.m_46472_()))
                && level.m_46472_().equals(player.m_8963_());
        double near = base == null ? Double.MAX_VALUE : Math.sqrt(player.m_20238_(Vec3.m_82512_(base)));
        // A player failing the m_5833_ check counts as away even at the base.
        boolean home = !player.m_5833_() && Rules.atBase(base != null, there, near);
        // The raids switch is read now, so turning raids off during a warning turns the party
        // back.
        return switch (Rules.due(now, pending.landsAt(), UniverseNumbers.raids, home, there)) {
            case WAIT -> false;
            // A landing missed by more than LAPSE is dropped without a message.
            case LAPSED -> {
                PENDING.remove(player.m_20148_());
                yield false;
            }
            case TURN_BACK -> {
                // Raids were turned off, or the player left the base or the world.
                PENDING.remove(player.m_20148_());
                // The setting is read at this moment, not when the raid was announced.
                if (UniverseNumbers.raidWarning) {
                    player.m_5661_(Component.m_237110_(TURNED_BACK,
                            new Object[] {HomeWorlds.fromWords(pending.home())}), true);
                }
                yield false;
            }
            case LAND -> {
                // The schedule is removed before setDown, so a landing that places nobody is not
                // retried; true is returned either way.
                PENDING.remove(player.m_20148_());
                setDown(player, level, pending, now);
                yield true;
            }
        };
    }

    /**
     * Returns quietly when the home level is gone, leaving BUSY at the deadline set by announce.
     */
    static void setDown(ServerPlayer player, ServerLevel level, Pending pending, long now) {
        String homeworld = pending.home();
        if (UniverseDoors.levelOf(level.m_7654_(), homeworld) == null) return;
        RandomSource r = player.m_217043_();
        // Up to eight bearings are tried for a landing spot that no spirit pond covers.
        BlockPos pad = null;
        List<SpiritualWaterField.Pond> mine = List.of();
        // The first attempt uses the announced bearing and later ones pick fresh bearings; each
        // distance is uniform between 24 and 48 blocks.
        for (int attempt = 0; attempt < 8 && pad == null; attempt++) {
            double centre = attempt == 0 ? pending.angle() : r.m_188500_() * Math.PI * 2;
            double rr = Rules.NEAR + r.m_188500_() * (Rules.FAR - Rules.NEAR);
            double[] spot = Rules.landing(player.m_20185_(), player.m_20189_(), centre, rr);
            BlockPos ground = ground(level, spot[0], spot[1]);
            if (ground == null) continue;
            List<SpiritualWaterField.Pond> ponds =
                    SpiritualWaterField.projectingNear(level, ground, SpiritualWaterField.searchRadius());
            if (inPondReach(ponds, ground)) continue;
            pad = ground;
            // The ponds near the pad are kept so each scattered column is checked against the same
            // ponds.
            mine = ponds;
        }
        // With no pad after eight tries the raid is lost with no message.
        if (pad == null) return;
        int size = pending.size();
        List<BlockPos> columns = new ArrayList<>();
        columns.add(pad);
        // Offsets run from -3 to 3 on each axis, with up to four tries per raider. Failed tries
        // are skipped, so fewer columns than the planned size can be found.
        for (int attempt = 0; columns.size() < size && attempt < size * 4; attempt++) {
            BlockPos cut = ground(level, pad.m_123341_() + 0.5 + r.m_188503_(7) - 3,
                    pad.m_123343_() + 0.5 + r.m_188503_(7) - 3);
            if (cut == null || inPondReach(mine, cut)) continue;
            columns.add(cut);
        }
        // One random id shared by the whole party ties its members together for partyLeft, TOLD
        // and RaidBar.
        UUID id = UUID.randomUUID();
        BlockPos base = player.m_8961_();
        List<WanderingCultivatorEntity> dropped = new ArrayList<>();
        for (BlockPos column : columns) {
            WanderingCultivatorEntity raider = raider(level, column, homeworld,
                    pending.realm(), player, id, columns.size(), base, now);
            if (raider != null) dropped.add(raider);
        }
        // If no raider was spawned there is no sound, message or new BUSY deadline.
        if (dropped.isEmpty()) return;
        WorldSounds.play(level, pad.m_123341_() + 0.5, pad.m_123342_() + 1.0, pad.m_123343_() + 0.5,
                WorldSounds.RAID_ARRIVE, SoundSource.HOSTILE, Rules.ARRIVAL_VOLUME, 1.0F);
        // The busy window restarts from the real landing tick.
        BUSY.put(player.m_20148_(), now + Rules.STAY_TICKS);
        player.m_5661_(Component.m_237110_(LANDED,
                new Object[] {HomeWorlds.fromWords(homeworld)}), true);
        RaidBar.landed(level, id.toString(), homeworld, pad, dropped, now);
        RaidThieves.choose(dropped, UniverseNumbers.raidTheftStacks, r);
    }

    /** A spot a party can stand on: solid ground, no fluid, and two blocks of air. */
    static BlockPos ground(ServerLevel level, double x, double z) {
        // Coordinates are floored to block positions, so negative values round down.
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        if (!level.m_46805_(new BlockPos(bx, level.m_141937_(), bz))) return null;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // A heightmap value at or one above the lowest height means nothing stands in the column.
        if (surface <= level.m_141937_() + 1) return null;
        BlockPos feet = new BlockPos(bx, surface, bz);
        if (!level.m_8055_(feet.m_7495_()).m_280296_()) return null;
        if (!level.m_6425_(feet).m_76178_() || !level.m_6425_(feet.m_7495_()).m_76178_()) return null;
        if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(feet.m_7494_()).m_60795_()) return null;
        return feet;
    }

    /** True when any pond's projection covers {@code spot}. */
    static boolean inPondReach(List<SpiritualWaterField.Pond> ponds, BlockPos spot) {
        for (var pond : ponds) {
            // Each pond is tested at the block's horizontal centre, at feet height.
            if (pond.covers(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5)) return true;
        }
        return false;
    }

    static WanderingCultivatorEntity raider(ServerLevel level, BlockPos feet, String home, int realm,
                                            ServerPlayer player, UUID party, int partySize,
                                            BlockPos base, long now) {
        // Creating the entity can give null, and then no raider is returned.
        WanderingCultivatorEntity raider = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        if (raider == null) return null;
        // Placed at the block centre with a random yaw and level pitch.
        raider.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360.0F, 0.0F);

        CompoundTag data = raider.getPersistentData();
        // This key is not in goHome's strip list, so it stays on the raider after the raid.
        data.m_128359_("teldavo_realm_expansion:home_world", home);
        data.m_128359_(TAG_RAID, party.toString());
        data.m_128359_(TAG_TARGET, player.m_20148_().toString());
        data.m_128405_(TAG_SIZE, partySize);
        data.m_128356_(TAG_SINCE, now);
        // The realm is clamped to 0..TOP before being stored and used to index Realm.values().
        int forcedRealm = Math.max(0, Math.min(realm, HomeWorlds.Rules.TOP));
        data.m_128405_(TAG_REALM, forcedRealm);
        if (base != null) data.m_128356_(TAG_BED, base.m_121878_());
        raider.m_20049_(RAIDER_TAG);

        // The spawn is finalized with the forced realm before the raider joins the level.
        CompoundTag finalizeTag = new CompoundTag();
        finalizeTag.m_128359_("forcedRealmId", Realm.values()
                [Math.max(0, Math.min(forcedRealm, HomeWorlds.Rules.TOP))].id());
        // The spawn is finalized before the raider joins the level; a null result abandons it, and
        // it is never added.
        var finalized = ForgeEventFactory.onFinalizeSpawn(raider, level,
                level.m_6436_(feet), MobSpawnType.STRUCTURE, null, finalizeTag);
        if (finalized == null) return null;

        raider.setFavorabilityToward(player, Rules.REGARD);
        level.m_47205_(raider);
        // The target is set only when the combat policy allows it, after the raider is in the
        // level.
        if (raider.canTargetUnderCombatPolicy(player)) raider.m_6710_(player);
        return raider;
    }

    /** True once a raider has turned to flee. */
    public static boolean fleeing(Entity e) {
        return e != null && e.getPersistentData().m_128441_(TAG_FLEEING);
    }

    public static boolean raiding(Entity e) {
        return e != null && e.getPersistentData().m_128441_(TAG_RAID);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only raiders carrying TAG_RAID are handled, on the server, every 10 ticks offset by
        // entity id.
        if (!(event.getEntity() instanceof WanderingCultivatorEntity raider)) return;
        if (!(raider.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = raider.getPersistentData();
        if (!data.m_128441_(TAG_RAID)) return;
        long now = level.m_46467_();
        if ((now + raider.m_19879_()) % 10 != 0) return; // twice a second is plenty for this

        // Null when the target tag does not parse or the player is not found.
        ServerPlayer prey = targetOf(level, data);
        if (!data.m_128441_(TAG_FLEEING)) {
            // The count includes this raider if it is alive and not fleeing.
            int here = partyLeft(level, raider, data.m_128461_(TAG_RAID));
            // Any one of these starts the flight: raids switched off, the target gone, the stay
            // overrun, or the flees rule.
            if (!UniverseNumbers.raids || prey == null || Rules.overstayed(now, data.m_128454_(TAG_SINCE))
                    || Rules.flees(raider.m_21223_(), raider.m_21233_(), UniverseNumbers.raidFleeShare,
                    data.m_128451_(TAG_SIZE), here)) {
                // Marking the flight with the current tick makes every later pass take the fleeing
                // branch.
                data.m_128356_(TAG_FLEEING, now);
                raider.m_6710_(null);
                WorldSounds.play(raider, WorldSounds.RAID_FLEE, SoundSource.HOSTILE,
                        1.5F, 0.9F + raider.m_217043_().m_188501_() * 0.2F);
                // The prey is told only for the first raider of a party to flee.
                tell(prey, data, HomeWorlds.homeOf(raider));
                RaidBar.seen(level, raider, false, now);
                return;
            }
            RaidBar.seen(level, raider, true, now);
            // Let the base's defenders answer the raid.
            RaidDefense.call(level, raider, prey);
            // A raider busy stealing does not retarget this pass.
            if (RaidThieves.busy(raider, level, data, prey, now)) return;
            // A raider is retargeted only when it has no target, shares the prey's level, is
            // within 96 blocks, and the combat policy allows it.
            if (raider.m_5448_() == null && prey.m_9236_() == level && raider.m_20270_(prey) <= 96.0
                    && raider.canTargetUnderCombatPolicy(prey)) raider.m_6710_(prey);
            return;
        }

        // Fleeing raiders drop any target they pick up on every pass.
        if (raider.m_5448_() != null) raider.m_6710_(null);
        // Home once the flight has lasted long enough or the raider is near the sky door.
        Universe.Door door = Universe.skyOf(level.m_46472_());
        // NaN when the level has no sky door, leaving only the flight time to send the raider
        // home.
        double rift = door == null ? Double.NaN : door.height();
        if (Rules.homeward(now, data.m_128454_(TAG_FLEEING), raider.m_20186_(), rift)) {
            goHome(raider, level, prey, now);
        } else {
            run(raider, prey);
        }
    }

    static ServerPlayer targetOf(ServerLevel level, CompoundTag data) {
        // A value that UUID.fromString rejects gives null instead of an exception.
        try {
            return level.m_7654_().m_6846_()
                    .m_11259_(UUID.fromString(data.m_128461_(TAG_TARGET)));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    static int partyLeft(ServerLevel level, WanderingCultivatorEntity raider, String party) {
        // The search box is the raider's box grown by 128 blocks on every side.
        AABB around = raider.m_20191_().m_82400_(Rules.PARTY_REACH);
        return level.m_6443_(WanderingCultivatorEntity.class, around,
                e -> e.m_6084_() && party.equals(e.getPersistentData().m_128461_(TAG_RAID))
                        && !fleeing(e)).size();
    }

    static void tell(ServerPlayer prey, CompoundTag data, String home) {
        if (prey == null || home == null) return;
        // TOLD.add is false for a party already told, which keeps the message to one per party.
        if (!TOLD.add(data.m_128461_(TAG_RAID))) return;
        prey.m_5661_(Component.m_237110_(FLED,
                new Object[] {HomeWorlds.fromWords(home)}), true);
    }

    static void run(WanderingCultivatorEntity raider, ServerPlayer prey) {
        // The prey counts as a threat only on the raider's level; otherwise empty arrays are
        // passed.
        boolean sameLevel = prey != null && prey.m_9236_() == raider.m_9236_();
        double[] threats = sameLevel ? new double[] {prey.m_20185_()} : new double[0];
        double[] others = sameLevel ? new double[] {prey.m_20189_()} : new double[0];
        // awayFrom gets 16.0 as its distance argument, and the raider then paths to the returned
        // point at speed 1.4.
        double[] away = TreasureRun.Rules.awayFrom(raider.m_20185_(), raider.m_20189_(),
                threats, others, 16.0);
        raider.m_21573_().m_26519_(away[0], raider.m_20186_(), away[1], 1.4);
        // One time in five, a raider near its target also tries the void escape.
        if (sameLevel && raider.m_217043_().m_188503_(5) == 0) {
            try {
                ((WanderingCultivatorEscapeInvoker) (Object) raider)
                        .realmexp$tryNpcVoidEscape(prey);
            } catch (Throwable ignored) {
                // The escape is optional; running goes on.
            }
        }
    }

    /**
     * RaidThieves.keep runs before the tags are stripped, while the thief tags are still present.
     * Stripping TAG_RAID makes onLivingTick ignore the raider from then on.
     */
    static void goHome(WanderingCultivatorEntity raider, ServerLevel level, ServerPlayer prey, long now) {
        String home = HomeWorlds.homeOf(raider);
        CompoundTag data = raider.getPersistentData();
        RaidThieves.keep(raider);
        for (String tag : new String[] {TAG_RAID, TAG_TARGET, TAG_SIZE, TAG_SINCE,
                TAG_FLEEING, TAG_REALM, TAG_BED, "teldavo_realm_expansion:raid_thief",
                "teldavo_realm_expansion:raid_carry", "teldavo_realm_expansion:raid_thief_at"}) {
            data.m_128473_(tag);
        }
        ServerLevel to = UniverseDoors.levelOf(level.m_7654_(), home);
        // With no home level, or home being this level, the raider stays where it is without its
        // raid tags.
        if (to == null || to == level) return;

        // The landing column is placed in relation to the prey when one is known, and otherwise at
        // the m_220360_ position of the home level.
        Vec3 landing = prey != null ? UniverseDoors.landingColumn(prey, to) :
                Vec3.m_82512_(to.m_220360_());
        UniverseDoors.homeward(raider, to, landing, now);
    }

}
