package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.StoneConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Spirit stones worn as Curios charms. Once a second they feed the wearer's
 * cultivation and, within the configured reach, the qi of nearby wandering
 * cultivators and owned beasts. Curios is a soft dependency reached through
 * reflection; without it nothing is worn.
 */
public final class StoneCharms {

    private StoneCharms() {}

    /** The Curios mod id. */
    public static final String CURIOS = "curios";

    /** The Curios inventory lookup, resolved once on first use. */
    private static Method inventoryLookup;
    private static boolean looked;

    // ─────────────────────────── reading the curios ───────────────────────────

    /**
     * Every wearable spirit stone in the entity's Curios slots. Empty when the
     * entity is null, Curios is not loaded, or the reflective lookup fails.
     */
    public static List<SpiritStoneLevels.Rung> worn(LivingEntity soul) {
        List<SpiritStoneLevels.Rung> out = new ArrayList<>();
        if (soul == null || !ModList.get().isLoaded(CURIOS)) return out;
        try {
            if (!looked) {
                looked = true;
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                inventoryLookup = api.getMethod("getCuriosInventory", LivingEntity.class);
            }
            if (inventoryLookup == null) return out;
            Object cap = inventoryLookup.invoke(null, soul);
            if (!(cap instanceof LazyOptional<?> optional)) return out;
            Optional<?> resolved = optional.resolve();
            if (resolved.isEmpty()) return out;
            Object inventory = resolved.get();
            Predicate<ItemStack> wearable =
                    candidate -> {
                        SpiritStoneLevels.Rung candidateRung = SpiritStoneLevels.rungOf(candidate);
                        return candidateRung != null
                                && SpiritStoneLevels.Rules.wearable(candidateRung.grade(), candidateRung.level());
                    };
            Object found = inventory.getClass()
                    .getMethod("findCurios", Predicate.class)
                    .invoke(inventory, wearable);
            if (!(found instanceof List<?> results)) return out;
            for (Object result : results) {
                Object raw = result.getClass().getMethod("stack").invoke(result);
                if (!(raw instanceof ItemStack stack)) continue;
                SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(stack);
                if (rung != null && SpiritStoneLevels.Rules.wearable(rung.grade(), rung.level())) {
                    out.add(rung);
                }
            }
        } catch (Throwable failed) {
            inventoryLookup = null; // stop asking after a failure
            out.clear();
        }
        return out;
    }

    /**
     * The per-second yield of all worn stones, summed and capped at
     * {@code Long.MAX_VALUE / 2}.
     */
    public static long perSecond(List<SpiritStoneLevels.Rung> worn, int cadencePerMille) {
        long total = 0;
        for (SpiritStoneLevels.Rung rung : worn) {
            total = Math.min(Long.MAX_VALUE / 2,
                    total + SpiritStoneLevels.Rules.wornPerSecond(rung.grade(), rung.level(), cadencePerMille));
        }
        return total;
    }

    // ─────────────────────────────── the tick ───────────────────────────────

    /** Once a second per server player, staggered by entity id, while charms
     *  are enabled and the player is not a spectator. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!StoneConfig.charms()) return;
        if (player.m_5833_()) return;
        long now = player.m_9236_().m_46467_();
        if (((now + player.m_19879_()) % 20L) != 0L) return;

        List<SpiritStoneLevels.Rung> worn = worn(player);
        if (worn.isEmpty()) return;
        long eachSecond = perSecond(worn, StoneConfig.charmPerMille());
        if (eachSecond <= 0) return;
        int thirds = SpiritStoneLevels.Rules.intTens(eachSecond);

        CultivationBridge.absorb(player, thirds);

        // Feed living wandering cultivators and owned beasts within reach;
        // a reach of zero or less turns this off.
        ServerLevel level = player.m_284548_();
        int reach = StoneConfig.charmReach();
        if (reach > 0) {
            AABB sight = player.m_20191_().m_82400_(reach);
            for (WanderingCultivatorEntity npc
                    : level.m_6443_(WanderingCultivatorEntity.class,
                    sight, LivingEntity::m_6084_)) {
                if (npc.m_20270_(player) > reach) continue; // skip the box's corners
                WildCultivators.feedQi(npc, thirds);
                raiseRegard(npc, player);
            }
            for (LivingEntity owned : level.m_6443_(LivingEntity.class, sight,
                    who -> who.m_6084_() && who instanceof OwnableEntity own
                            && own.m_21805_() != null)) {
                if (owned.m_20270_(player) > reach) continue;
                BeastCapability.get(owned)
                        .ifPresent(beast -> beast.addQi(thirds));
            }
        }

        if (level.m_213780_().m_188503_(4) == 0) {
            level.m_8767_(ParticleTypes.f_123809_,
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    4, 0.4, 0.5, 0.4, 0.3);
        }
    }

    /** Persistent-data key holding, per wearer UUID, the seconds of help a
     *  cultivator has received. */
    static final String HELPED_KEY = "teldavo_realm_expansion:stone_help";

    /** Counts one more second of help from the wearer and raises the
     *  cultivator's regard for them by one when the regard rule allows. */
    static void raiseRegard(WanderingCultivatorEntity npc,
                            ServerPlayer player) {
        int every = StoneConfig.charmRegardSeconds();
        if (every <= 0) return;
        CompoundTag data = npc.getPersistentData();
        CompoundTag acc = data.m_128469_(HELPED_KEY);
        String key = player.m_20149_();
        long seconds = acc.m_128454_(key) + 1;
        acc.m_128356_(key, seconds);
        data.m_128365_(HELPED_KEY, acc);
        int current = npc.getFavorabilityToward(player);
        if (SpiritStoneLevels.Rules.regardRises(seconds, every, current, StoneConfig.charmRegardMost())) {
            npc.addFavorabilityToward(player, 1);
        }
    }
}
