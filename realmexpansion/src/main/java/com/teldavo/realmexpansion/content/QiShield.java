/*
 * Each server tick, for players and wandering cultivators while the qiShield option is on,
 * onLivingTick decides whether the being has air and reads its stored breaths from its persistent
 * data. It then either spends one breath per BREATH_TICKS, hurting the being once the store is
 * empty, or refills the store, and it writes the result back only when it changed. Capacity comes
 * from the realm through realmsAboveMortal and capacityOf, which feed the pure arithmetic in
 * Rules; Rules touches no Minecraft types, so its outcomes depend only on its arguments. Players
 * also get action-bar counts and HUD sync packets as the store moves. mayEnter and keepsWarm let
 * travel and cold rules consult the same capacity and store.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.ShieldSyncPacket;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The qi-shield — a cultivator stores breaths while breathing, and spends
 * them where there is no air.
 *
 * <p>A cultivator without air draws on the breaths <b>stored</b> in them, one
 * a second. When that runs out, they take the bare airless damage. The
 * capacity scales with realm, and at true immortality it can become unending.
 * In breathable air the store refills slowly up to a free-air ceiling; under
 * qi absorption it refills faster, up to the full capacity.
 *
 * <p>Scope: {@link Player}s and {@link WanderingCultivatorEntity}s — their
 * realm from the cultivation they carry — behind {@link UniverseNumbers#qiShield}.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QiShield {

    private QiShield() {}

    /** The damage type of the vacuum. */
    static ResourceKey<DamageType> airless() {
        // Built on each call from the mod id and AIRLESS_PATH; hurt resolves this key against the
        // level's damage-type registry every time it deals damage.
        return ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("teldavo_realm_expansion", AIRLESS_PATH));
    }

    public static final String AIRLESS_PATH = "airless";

    /** Breaths accrue in this tag, on the entity. */
    static final String TAG_BREATHS = "teldavo_realm_expansion:shield_breaths";

    /** One breath ticks off every this-many server ticks. */
    public static final int BREATH_TICKS = 20;

    /** Realms above mortal at which the store may become unending: True Immortal. */
    public static final int IMMORTAL_REALM
            = Realm.TRUE_IMMORTAL.ordinal() - Realm.MORTAL.ordinal();

    /** An unending store — a capacity at or above this never runs out. */
    public static final long UNENDING = Long.MAX_VALUE / 4;

    // ════════════════════════════════════════════════════════════════════
    // Headless kernel — plain longs, booleans and ints, no Minecraft types.
    // ════════════════════════════════════════════════════════════════════

    public static final class Rules {

        private Rules() {}

        /**
         * Stored breaths at a realm. Geometric from a base of {@code breaths}
         * (clamped to at least one), multiplied by {@code growth} (at least
         * one) per realm above {@code shieldRealm}; at and above
         * {@code immortalRealm}, when {@code foreverAtImmortal}, the store is
         * unending.
         *
         * @return breaths; {@code 0} below {@code shieldRealm}; {@link #UNENDING}
         *         at and above {@code immortalRealm} when {@code foreverAtImmortal}
         */
        public static long capacity(int realmsAboveMortal, int shieldRealm, int breaths,
                double growth, boolean foreverAtImmortal, int immortalRealm) {
            // Below the shield realm there is no store at all; a negative shieldRealm counts as
            // zero, so every realm then qualifies.
            if (realmsAboveMortal < Math.max(0, shieldRealm)) return 0;
            // The unending check comes before the geometric sum, so an immortal store never
            // depends on breaths or growth.
            if (foreverAtImmortal && realmsAboveMortal >= immortalRealm) return UNENDING;
            int above = realmsAboveMortal - Math.max(0, shieldRealm);
            // Worked example: realm 5, shieldRealm 2, breaths 30 and growth 1.5 give above = 3 and
            // held = 30 × 1.5³ = 101.25, rounded to 101. A growth below 1 is treated as 1, so the
            // store never shrinks as the realm rises.
            double held = Math.max(1, breaths) * Math.pow(Math.max(1.0, growth), above);
            // Capping at UNENDING - 1 keeps a huge finite store from being read as unending by
            // unending(), which would stop it from ever draining.
            return Math.min(UNENDING - 1, Math.round(held));
        }

        /** Whether a capacity is the immortal, unending store. */
        public static boolean unending(long capacity) {
            // Every rule below tests this first, so UNENDING and any larger value behave alike.
            return capacity >= UNENDING;
        }

        /**
         * The ceiling a shield refills to in free air: {@code percent} of the
         * capacity, the percentage clamped to 0..100. An unending capacity is
         * returned as-is.
         */
        public static long freeCap(long capacity, int percent) {
            if (unending(capacity)) return capacity;
            // Example: capacity 101 at 50 percent gives 5050 / 100 = 50 by integer division; a
            // percent of 150 is clamped to 100 and gives the full 101, and a negative one gives 0.
            return Math.max(0, Math.min(capacity,
                    capacity * Math.max(0, Math.min(100, percent)) / 100));
        }

        /**
         * Whether the body spends its store: no air and no suit, or
         * underwater.
         */
        public static boolean breathing(boolean hasAir, boolean underWater, boolean suited) {
            // True means the store is being spent; water overrides both air and a suit, so a
            // suited being underwater still spends breaths.
            return (!hasAir && !suited) || underWater;
        }

        /** Whether a worn item counts as a breathing suit: in the tag, with air left. */
        public static boolean airSuit(boolean inTag, int airSeconds) {
            return inTag && airSeconds > 0;
        }

        /** Whether a worn suit is in use right now: no air around, or underwater. */
        public static boolean suitKeeps(boolean hasAir, boolean underWater) {
            return !hasAir || underWater;
        }

        /**
         * The store after one spent breath. An unending store stays unending;
         * a finite one ticks down to zero.
         */
        public static long spent(long store, long capacity) {
            // Never goes below zero, so spending from an empty store leaves it at 0.
            return unending(capacity) ? capacity : Math.max(0, store - 1);
        }

        /**
         * The store after one refill step. An unending store is full by
         * definition; under qi absorption it gains {@code pondFill} breaths,
         * up to the capacity; otherwise it gains one breath, up to the
         * {@link #freeCap free-air ceiling}.
         */
        public static long refilled(long store, long capacity, int freePercent,
                boolean inPond, int pondFill) {
            if (unending(capacity)) return capacity;
            // A stored value above capacity, or a negative one, is first brought into 0..capacity.
            long held = Math.max(0, Math.min(store, capacity));
            // The pond fill ignores the free-air ceiling: a store of 60 out of 101 with pondFill
            // 10 becomes 70, and a store of 95 becomes 101.
            if (inPond && pondFill > 0) return Math.min(capacity, held + pondFill);
            long free = freeCap(capacity, freePercent);
            // Free air adds only one breath per step and never drains: a store of 40 under a
            // ceiling of 50 becomes 41, while a store of 60, above that ceiling, stays 60.
            return held < free ? Math.min(free, held + 1) : held;
        }

        /**
         * Whether the airless damage lands this tick: no air, no suit, an
         * empty store, and a tick on the damage interval.
         */
        public static boolean hurts(boolean hasAir, boolean suited, long store, long capacity,
                int tick, int every) {
            // Air or a suit always prevents the damage, whatever the store holds.
            if (hasAir || suited) return false;
            // An unending store can never run dry.
            if (unending(capacity) && store > 0) return false;
            // An every of zero or less is treated as 1, so the damage then lands on every tick;
            // with every = 40 it lands on ticks 40, 80 and so on while the store is at 0.
            return store <= 0 && Math.max(1, every) > 0 && tick % Math.max(1, every) == 0;
        }

        /**
         * Whether entering a world whose air is {@code targetHasAir} is
         * allowed: a breathable world takes anyone, an airless one only a
         * being with any shield capacity.
         */
        public static boolean mayEnterAirless(boolean targetHasAir, long capacity) {
            // Any positive capacity is enough; the current store is not consulted.
            return targetHasAir || capacity > 0;
        }

        /**
         * Whether the shield rule lets a being head toward a world at all:
         * false only for an airless world that counts as {@code theirs}.
         */
        public static boolean shieldCounts(boolean targetHasAir, boolean theirs) {
            return targetHasAir || !theirs;
        }

        /**
         * The displayed share of a store, 0..1 — 1 for an unending store.
         */
        public static double share(long store, long capacity) {
            if (capacity <= 0) return 0;
            if (unending(capacity)) return 1;
            // Example: a store of 25 with capacity 100 gives 0.25; a store above capacity still
            // shows 1.
            return Math.max(0, Math.min(1, (double) store / (double) capacity));
        }
    }

    // ════════════════════════════════════════════════════════════════════
    // Impure seams
    // ════════════════════════════════════════════════════════════════════

    /** Realms above mortal a cultivated being stands at, or 0 for anyone else. */
    public static int realmsAboveMortal(LivingEntity who) {
        Realm realm = null;
        if (who instanceof Player player) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            realm = data == null ? null : data.getRealm();
        } else if (who instanceof WanderingCultivatorEntity npc) {
            realm = npc.getRealm();
        }
        // Realm ordinals are measured from MORTAL and floored at zero, on the same scale as
        // IMMORTAL_REALM. A player with no cultivation data, or a being of any other type, reads
        // as 0.
        return realm == null ? 0 : Math.max(0, realm.ordinal() - Realm.MORTAL.ordinal());
    }

    /** The stored-breath capacity of a being; {@code 0} unless {@link UniverseNumbers#qiShield} and we track them. */
    public static long capacityOf(LivingEntity who) {
        if (!UniverseNumbers.qiShield) return 0;
        // Only the same two kinds that onLivingTick handles get a capacity; the config values go
        // into Rules.capacity unchanged.
        if (!(who instanceof Player) && !(who instanceof WanderingCultivatorEntity)) return 0;
        return Rules.capacity(realmsAboveMortal(who), UniverseNumbers.shieldRealm,
                UniverseNumbers.shieldBreaths, UniverseNumbers.shieldGrowth,
                UniverseNumbers.shieldForeverAtImmortal, IMMORTAL_REALM);
    }

    /**
     * The stored breaths, read off the entity, clamped at zero. An
     * unwritten store reads as {@code -1}.
     */
    public static long breathsOf(LivingEntity who) {
        CompoundTag tag = who.getPersistentData();
        // -1 marks a store that was never written, and onLivingTick replaces it with the free-air
        // ceiling; a written negative value reads back as 0.
        return tag.m_128441_(TAG_BREATHS) ? Math.max(0, tag.m_128454_(TAG_BREATHS)) : -1;
    }

    static void setBreaths(LivingEntity who, long breaths) {
        // Writes are floored at zero, so -1 is never stored and stays reserved for an unwritten
        // tag.
        who.getPersistentData().m_128356_(TAG_BREATHS, Math.max(0, breaths));
    }

    /**
     * Whether a wandering cultivator may travel to a world; anyone else
     * always may.
     */
    public static boolean mayEnter(LivingEntity who, String targetWorld) {
        if (!UniverseNumbers.qiShield) return true;
        if (!(who instanceof WanderingCultivatorEntity)) return true;
        // Its own home world counts as breathable, as in the tick. Any other airless world that
        // counts as theirs is refused outright, before capacity is looked at.
        boolean breathes = HomeWorlds.Rules.breathesHere(HomeWorlds.homeOf(who), targetWorld,
                Universe.hasAir(targetWorld));
        if (!Rules.shieldCounts(breathes, Universe.theirs(targetWorld))) return false;
        // Otherwise a breathable world is always open and an airless one needs a positive
        // capacity; for example, capacity 0 with an airless target returns false.
        return Rules.mayEnterAirless(breathes, capacityOf(who));
    }

    /**
     * The shield tick: where there is no air (or underwater), spend the
     * store a breath a second and hurt anyone left with nothing; where
     * there is air, refill it.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity who = event.getEntity();
        // Runs only where the level is a ServerLevel, so the store and the damage are handled on
        // the server alone.
        if (!(who.m_9236_() instanceof ServerLevel level)) return;
        if (!UniverseNumbers.qiShield) return;
        if (!(who instanceof Player) && !(who instanceof WanderingCultivatorEntity)) return;
        // Creative and spectator players are left alone.
        if (who instanceof Player player && (player.m_7500_()
                || player.m_5833_())) return;

        // Any one of these sources counts as air; a world for which Universe.theirs is true always
        // counts as breathable here.
        boolean hasAir = SkyLayers.breathable(level, who.m_20188_())
                || HomeWorlds.breathesHere(who, level)
                || AirRooms.breathes(who, level)
                || Universe.theirs(level.m_46472_());
        boolean underWater = who.m_204029_(FluidTags.f_13131_);
        boolean suited = suited(who);
        // Suit upkeep runs before the store is read.
        AirSuits.tick(who, hasAir, underWater);

        // Capacity is recomputed every tick from the current realm and config, so a change to
        // either applies at once.
        long capacity = capacityOf(who);
        if (capacity <= 0) {
            // No store: only the bare airless damage applies.
            if (Rules.hurts(hasAir, suited, 0, 0, who.f_19797_,
                    UniverseNumbers.airlessDamageEvery)) {
                hurt(who, level);
            }
            return;
        }

        // An unwritten store starts at the free-air ceiling; a written one is clamped to capacity.
        long known = breathsOf(who);
        // On a first pass, capacity 101 with a free fill of 50 percent starts at 50; a stored 120
        // read against a capacity of 101 is used as 101.
        long store = known < 0 ? Math.min(capacity,
                Rules.freeCap(capacity, UniverseNumbers.shieldFreeFill)) : Math.min(known, capacity);

        if (Rules.breathing(hasAir, underWater, suited)) {
            if (store > 0 && underWater) who.m_20301_(who.m_6062_());
            // Breaths tick off only when the tick count is a multiple of BREATH_TICKS, one each 20
            // ticks.
            if (who.f_19797_ % BREATH_TICKS == 0) {
                long before = store;
                store = Rules.spent(store, capacity);
                if (who instanceof ServerPlayer sp) {
                    // justEmptied is true only on the step that takes the store from above zero to
                    // zero, so the empty message goes out once and not every second afterwards.
                    tell(sp, store, capacity, before > 0 && store <= 0);
                    show(sp, store, capacity, true);
                }
            }
            // Checked after the spend, so the tick that empties the store can already deal damage
            // if it falls on the interval.
            if (Rules.hurts(hasAir, suited, store, capacity, who.f_19797_,
                    UniverseNumbers.airlessDamageEvery)) {
                hurt(who, level);
            }
        } else if (who.f_19797_ % BREATH_TICKS == 0) {
            // Refill once a second; qi absorption pours in the pond fill instead.
            boolean inPond = who.m_21023_(QiAbsorption.QI_ABSORPTION.get());
            // This branch runs only with air present and no water, and only once per BREATH_TICKS;
            // no damage is considered here.
            store = Rules.refilled(store, capacity, UniverseNumbers.shieldFreeFill, inPond,
                    UniverseNumbers.shieldPondFill);
            // store != known is always true when the tag was unwritten, because known is then -1
            // and store is at least 0.
            if (store != known && who instanceof ServerPlayer sp) show(sp, store, capacity, false);
        }
        // Saving only on change avoids rewriting the tag every tick; an unwritten tag is saved on
        // its first pass, even when nothing was spent or refilled.
        if (store != known) setBreaths(who, store);
    }

    /** Whether the being wears a breathing suit. */
    static boolean suited(LivingEntity who) {
        return AirSuits.worn(who);
    }

    /** Whether a suit or a shield with breaths left keeps the being warm. */
    public static boolean keepsWarm(LivingEntity who) {
        if (suited(who)) return true;
        if (!UniverseNumbers.qiShield) return false;
        long capacity = capacityOf(who);
        // An unending capacity keeps warm whatever the store holds. Otherwise only a store of
        // exactly 0 fails, so an unwritten store, read as -1, also counts as keeping warm.
        return capacity > 0 && (Rules.unending(capacity) || breathsOf(who) != 0);
    }

    /** Deals the configured airless damage. */
    static void hurt(LivingEntity who, ServerLevel level) {
        // A configured damage of zero or less turns the damage off, while the store still drains.
        if (UniverseNumbers.airlessDamage <= 0) return;
        who.m_6469_(new DamageSource(level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(airless())),
                (float) UniverseNumbers.airlessDamage);
    }

    /** Sync the store to the player's HUD. */
    static void show(ServerPlayer player, long breaths, long capacity, boolean breathing) {
        RealmExpansionNetwork.sendTo(player, new ShieldSyncPacket(breaths, capacity, breathing));
    }

    /** Tell them how many breaths they carry, on the action bar. */
    static void tell(ServerPlayer player, long breaths, long capacity, boolean justEmptied) {
        // Immortal stores never show a count, though show still syncs them to the HUD.
        if (Rules.unending(capacity)) return; // an immortal store needs no counting
        // Example: going from 1 to 0 sends the empty key; each later second at 0 sends none; any
        // positive store sends breaths, with the count and the capacity as arguments.
        String key = justEmptied ? "empty" : breaths > 0 ? "breaths" : "none";
        player.m_5661_(Component.m_237110_(
                "message.teldavo_realm_expansion.shield." + key, breaths, capacity), true);
    }
}
