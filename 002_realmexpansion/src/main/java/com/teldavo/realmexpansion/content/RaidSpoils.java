package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>Extra drops from a slain raiding wandering cultivator.</p>
 *
 * <p>Two loot tables are rolled:</p>
 * <ul>
 *   <li>{@code raid_spoils/stones/<grade>} &mdash; picked by the raid's realm grade.</li>
 *   <li>{@code raid_spoils/worlds/<home>} &mdash; picked by the cultivator's home world.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RaidSpoils {

    private RaidSpoils() {}

    // ─────────────────────────────────────────────────────────  pure rules

    /** The tables' shape, separate from Forge so nothing here needs a running mod. */
    public static final class Rules {

        public static final int OWN_STOCK_LEAST = 15;

        private Rules() {}

        /** The grades, weakest first. */
        public static final String[] GRADES = {"low", "mid", "high", "supreme"};

        /** Realm ordinal to grade index into {@link #GRADES}. */
        public static final int[] GRADE_OF_REALM = {0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3};

        /** Grade index for a realm ordinal, clamped to the known realms. */
        public static int stoneGrade(int realm) {
            int[] grades = GRADE_OF_REALM;
            return grades[Math.max(0, Math.min(grades.length - 1, realm))];
        }

        /** The stones table for a realm. */
        public static String stonesTable(int ordinal) {
            return RaidSpoils.Rules.STONES + GRADES[stoneGrade(ordinal)];
        }

        /** The table a home world belongs to, or {@code null} if it has none. */
        public static String worldTable(String worldId) {
            if (!HomeWorlds.Rules.ours(worldId)) return null;
            String path = HomeWorlds.Rules.pathOf(worldId);
            return path.isEmpty() ? null : RaidSpoils.Rules.WORLDS + path;
        }

        /**
         * Should a dying caster drop his spoils?
         *
         * <p>Only a raider, and only when killed by a player or by a follower.</p>
         */
        public static boolean earns(boolean thieving, boolean killedByPlayer, boolean killedByFollower) {
            return thieving && (killedByPlayer || killedByFollower);
        }

        /** Prefix of the stones tables. */
        public static final String STONES = "raid_spoils/stones/";
        /** Prefix of the home-world tables, as {@link #STONES} for {@link HomeWorlds}. */
        public static final String WORLDS = "raid_spoils/worlds/";
    }

    // ─────────────────────────────────────────────────────────────  roll

    /** Death drops. Both tables are attempted. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;

        Entity killer = e.getSource().m_7639_();
        boolean player   = killer instanceof Player;
        boolean follower = killer != null && !player && Followers.ownerOf(killer) != null;
        if (!Rules.earns(Raids.raiding(npc), player, follower)) return;

        if (!level.m_46469_().m_46207_(GameRules.f_46135_)) return;

        // Grade the stones by the realm stored for the raid, falling back to the caster's own.
        CompoundTag tag = npc.getPersistentData();
        int band = tag.m_128441_("teldavo_realm_expansion:raid_realm")
                ? tag.m_128451_("teldavo_realm_expansion:raid_realm") : realmOf(npc);

        roll(level, npc, e, Rules.stonesTable(band));

        String world = Rules.worldTable(HomeWorlds.homeOf(npc));
        if (world != null) roll(level, npc, e, world);
    }

    /** Ordinal of a caster's realm; 0 if it has none or cannot be read. */
    static int realmOf(WanderingCultivatorEntity npc) {
        try {
            return npc.getRealm() == null ? 0 : npc.getRealm().ordinal();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Roll one table and hand the result out like any other drop. */
    static void roll(ServerLevel level, WanderingCultivatorEntity npc,
                     LivingDropsEvent e, String table) {
        LootTable lt = level.m_7654_().m_278653_().m_278676_(new ResourceLocation("teldavo_realm_expansion", table));
        if (lt == LootTable.f_79105_) return;   // missing or empty table

        DamageSource source = e.getSource();
        LootParams.Builder b = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, npc)
                .m_287286_(LootContextParams.f_81460_, npc.m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287289_(LootContextParams.f_81458_, source.m_7639_())
                .m_287289_(LootContextParams.f_81459_, source.m_7640_());
        if (source.m_7639_() instanceof Player p) {
            b.m_287286_(LootContextParams.f_81456_, p).m_287239_(p.m_36336_());
        }

        for (ItemStack stack : lt.m_287195_(b.m_287235_(LootContextParamSets.f_81415_))) {
            if (stack.m_41619_()) continue;
            ItemEntity drop = new ItemEntity(level, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), stack);
            drop.m_32060_();   // default pickup delay
            e.getDrops().add(drop);
        }
    }
}
