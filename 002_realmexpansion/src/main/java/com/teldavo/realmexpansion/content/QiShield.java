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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A personal qi store that lets a cultivator survive where there is no air.
 *
 * <p>The store is counted in <b>breaths</b>, one per second without air. Its
 * size follows the being's own cultivation realm, and it can become
 * <b>unending</b> from the true-immortal realm on.
 *
 * <p>The server ticks the store, drains it while airless or under water,
 * refills it elsewhere, and damages anything caught out without breath.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QiShield {
    private QiShield() {}

    /** Remaining breaths, persisted on the entity. Unset means "not yet filled". */
    static final String TAG_BREATHS = "teldavo_realm_expansion:shield_breaths";

    public static final String AIRLESS_PATH = "airless";

    /** A breath is one second of life without air — the unit shown to the player. */
    public static final int BREATH_TICKS = 20;

    static ResourceKey<DamageType> airless() {
        return ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("teldavo_realm_expansion", AIRLESS_PATH));
    }

    /** Realms above mortal at which the shield may become unending. */
    public static final int IMMORTAL_REALM = Realm.TRUE_IMMORTAL.ordinal() - Realm.MORTAL.ordinal();

    /** A capacity at or above this counts as unending, so it cannot deplete. */
    public static final long UNENDING = Long.MAX_VALUE / 4;

    // --- pure rules --------------------------------------------------------

    public static final class Rules {
        private Rules() {}

        /**
         * How many breaths the shield can hold. Zero below the required realm;
         * unending from {@code immortalRealm} if {@code foreverAtImmortal}; else
         * the base grows by {@code growthPerRealm} for each realm above the required one.
         */
        public static long capacity(
                int realmsAboveMortal,
                int shieldRealm,
                int baseBreaths,
                double growthPerRealm,
                boolean foreverAtImmortal,
                int immortalRealm) {
            if (realmsAboveMortal < Math.max(0, shieldRealm)) return 0L;
            if (foreverAtImmortal && realmsAboveMortal >= immortalRealm) return UNENDING;

            int immortal = realmsAboveMortal - Math.max(0, shieldRealm);
            double breaths = Math.max(1, baseBreaths) * Math.pow(Math.max(1.0, growthPerRealm), immortal);
            // Strictly below unending, so the two regimes stay distinct.
            return Math.min(UNENDING - 1, Math.round(breaths));
        }

        public static boolean unending(long capacity) {
            return capacity >= UNENDING;
        }

        /**
         * The most the shield refills on its own when not filling at a pond: a
         * percentage of its capacity. Unending always refills fully.
         */
        public static long freeCap(long capacity, int percent) {
            if (unending(capacity)) return capacity;
            return Math.max(0, Math.min(
                    capacity, capacity * Math.max(0, Math.min(100, percent)) / 100L));
        }

        /**
         * Whether the shield is in use here: anywhere air is missing and no space
         * suit is worn, and under water.
         */
        public static boolean breathing(boolean worldBreathes, boolean immersed, boolean spaceSuited) {
            return !worldBreathes && !spaceSuited || immersed;
        }

        /**
         * Whether all four worn armour pieces are space-suit pieces from the
         * {@code cosmos} or {@code ad_astra} namespaces.
         */
        public static boolean suited(String... armourIds) {
            if (armourIds == null || armourIds.length < 4) return false;
            for (String id : armourIds) {
                if (id == null) return false;
                String ns = id.contains(":") ? id.substring(0, id.indexOf(':')) : "";
                boolean machine = ns.equals("cosmos") || ns.equals("ad_astra");
                if (!machine || !id.contains("suit")) return false;
            }
            return true;
        }

        /**
         * The store after one breath. Unending never moves; otherwise it spends
         * one unit per breath, floored at 0.
         */
        public static long spent(long store, long capacity) {
            if (unending(capacity)) return capacity;
            return Math.max(0L, store - 1L);
        }

        /**
         * The store after a refill step. Unending fills instantly. Otherwise a
         * pond adds {@code pondStep} up to capacity, while ordinary regeneration
         * adds one breath at a time up to {@link #freeCap}.
         */
        public static long refilled(long store, long capacity, int freeCapPercent,
                boolean inPond, int pondStep) {
            if (unending(capacity)) return capacity;
            long held = Math.max(0, Math.min(store, capacity));
            if (inPond && pondStep > 0) return Math.min(capacity, held + pondStep);
            long top = freeCap(capacity, freeCapPercent);
            return held < top ? Math.min(top, held + 1) : held;
        }

        /**
         * Whether to damage a being without air or suit. Drained shields bite;
         * a being still holding a breath is spared.
         */
        public static boolean hurts(boolean worldBreathes, boolean spaceSuited, long store, long capacity,
                int tick, int everyTicks) {
            if (worldBreathes || spaceSuited) return false;
            if (unending(capacity) && store > 0) return false;
            if (store > 0) return false;
            return Math.max(1, everyTicks) > 0 && tick % Math.max(1, everyTicks) == 0;
        }

        /**
         * A held shield opens any world for its bearer. An unshielded being may
         * enter only worlds that can sustain it.
         */
        public static boolean mayEnterAirless(boolean worldBreathes, long capacity) {
            return worldBreathes || capacity > 0;
        }

        /**
         * Whether a held shield counts for the target world: not on an airless
         * world that is theirs.
         */
        public static boolean shieldCounts(boolean worldBreathes, boolean worldIsTheirs) {
            return worldBreathes || !worldIsTheirs;
        }

        /** Fill fraction for the bar. */
        public static double share(long store, long capacity) {
            if (capacity <= 0) return 0.0;
            if (unending(capacity)) return 1.0;
            return Math.max(0.0, Math.min(1.0, (double) store / (double) capacity));
        }
    }

    // --- wiring ------------------------------------------------------------

    /**
     * The being's realms above mortal. A player's comes through the capability
     * (which may be empty); a wandering cultivator carries it directly. Zero for
     * anything else.
     */
    public static int realmsAboveMortal(LivingEntity entity) {
        Realm realm = null;
        if (entity instanceof Player player) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            realm = data == null ? null : data.getRealm();
        } else if (entity instanceof WanderingCultivatorEntity cultivator) {
            realm = cultivator.getRealm();
        }
        return realm == null ? 0 : Math.max(0, realm.ordinal() - Realm.MORTAL.ordinal());
    }

    /** The shield capacity for a being; zero when it cannot form. */
    public static long capacityOf(LivingEntity entity) {
        // Only players and wandering cultivators hold a shield.
        if (!UniverseNumbers.qiShield
                || !(entity instanceof Player
                        || entity instanceof WanderingCultivatorEntity)) {
            return 0L;
        }
        return Rules.capacity(realmsAboveMortal(entity), UniverseNumbers.shieldRealm,
                UniverseNumbers.shieldBreaths, UniverseNumbers.shieldGrowth,
                UniverseNumbers.shieldForeverAtImmortal, IMMORTAL_REALM);
    }

    /** A being's remaining breaths, or -1 if it has not yet filled up. */
    public static long breathsOf(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128441_(TAG_BREATHS) ? Math.max(0L, data.m_128454_(TAG_BREATHS)) : -1L;
    }

    static void setBreaths(LivingEntity entity, long breaths) {
        entity.getPersistentData().m_128356_(TAG_BREATHS, Math.max(0L, breaths));
    }

    /**
     * Whether a wandering cultivator may travel into the target world. A being
     * with no shield cannot enter an airless world, but it is never barred from
     * worlds it can breathe in. Anything else is never barred here.
     */
    public static boolean mayEnter(LivingEntity entity, String targetWorld) {
        if (!UniverseNumbers.qiShield || !(entity instanceof WanderingCultivatorEntity)) {
            return true;
        }
        // Its own home world counts as breathable, as in the tick.
        boolean breathes = HomeWorlds.Rules.breathesHere(HomeWorlds.homeOf(entity), targetWorld,
                Universe.hasAir(targetWorld));
        if (!Rules.shieldCounts(breathes, Universe.theirs(targetWorld))) {
            return false;
        }
        return Rules.mayEnterAirless(breathes, capacityOf(entity));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || !UniverseNumbers.qiShield) return;
        // Only players and wandering cultivators are concerned.
        if (!(entity instanceof Player)
                && !(entity instanceof WanderingCultivatorEntity)) return;
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return;

        boolean worldBreathes = Universe.hasAir(level.m_46472_())
                || HomeWorlds.breathesHere(entity, level)
                || AirRooms.breathes(entity, level)
                // A world that is theirs always counts as breathable.
                || Universe.theirs(level.m_46472_());
        // Under water the shield is spent just as where air is missing.
        boolean immersed = entity.m_204029_(FluidTags.f_13131_);
        boolean spaceSuited = suited(entity);
        long capacity = capacityOf(entity);

        if (capacity <= 0) {
            // No shield at all: a being without air or suit still takes damage.
            if (Rules.hurts(worldBreathes, spaceSuited, 0L, 0L, entity.f_19797_,
                    UniverseNumbers.airlessDamageEvery)) {
                hurt(entity, level);
            }
            return;
        }

        long breaths = breathsOf(entity);
        // An unset store starts at the free refill cap; a stored one is clamped to capacity.
        long held = breaths < 0
                ? Math.min(capacity, Rules.freeCap(capacity, UniverseNumbers.shieldFreeFill))
                : Math.min(breaths, capacity);
        boolean spending = Rules.breathing(worldBreathes, immersed, spaceSuited);

        if (spending) {
            // Under water the shield keeps the air supply full while it holds a breath.
            if (held > 0 && immersed) entity.m_20301_(entity.m_6062_());
            if (entity.f_19797_ % BREATH_TICKS == 0) {
                long before = held;
                held = Rules.spent(held, capacity);
                if (entity instanceof ServerPlayer sp) {
                    tell(sp, held, capacity, before > 0 && held <= 0);
                    show(sp, held, capacity, true);
                }
            }
            if (Rules.hurts(worldBreathes, spaceSuited, held, capacity, entity.f_19797_,
                    UniverseNumbers.airlessDamageEvery)) {
                hurt(entity, level);
            }
        } else if (entity.f_19797_ % BREATH_TICKS == 0) {
            boolean pond = entity.m_21023_(QiAbsorption.QI_ABSORPTION.get());
            held = Rules.refilled(held, capacity, UniverseNumbers.shieldFreeFill, pond,
                    UniverseNumbers.shieldPondFill);
            if (held != breaths && entity instanceof ServerPlayer sp) {
                show(sp, held, capacity, false);
            }
        }

        if (held != breaths) setBreaths(entity, held);
    }

    /** Collects the ids of the four worn armour pieces for {@link Rules#suited}. */
    static boolean suited(LivingEntity entity) {
        String[] ids = new String[4];
        int i = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET}) {
            ItemStack worn = entity.m_6844_(slot);
            ResourceLocation key = worn.m_41619_() ? null
                    : ForgeRegistries.ITEMS.getKey(worn.m_41720_());
            ids[i++] = key == null ? null : key.toString();
        }
        return Rules.suited(ids);
    }

    static void hurt(LivingEntity entity, ServerLevel level) {
        double amount = UniverseNumbers.airlessDamage;
        if (amount <= 0.0) return;
        var holder = level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(airless());
        entity.m_6469_(new DamageSource(holder), (float) amount);
    }

    /** Sends the shield state to the player's client. */
    static void show(ServerPlayer player, long held, long capacity,
            boolean extracting) {
        RealmExpansionNetwork.sendTo(player, new ShieldSyncPacket(held, capacity, extracting));
    }

    /** Puts the shield's state in plain words on the player's action bar. */
    static void tell(ServerPlayer player, long held, long capacity,
            boolean justEmptied) {
        if (Rules.unending(capacity)) return;
        String key = justEmptied ? "empty"
                : held > 0 ? "breaths" : "none";
        player.m_5661_(
                Component.m_237110_("message.teldavo_realm_expansion.shield." + key, held, capacity),
                true);
    }
}
