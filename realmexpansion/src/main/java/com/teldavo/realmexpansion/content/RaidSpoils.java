/*
 * When a wandering cultivator dies, onDrops checks that it was raiding, that a player or a
 * player's follower killed it and that mob loot is enabled. It then picks a realm and rolls up to
 * two loot tables into the event's drop list. The realm comes from a raid_realm tag on the entity
 * when present, or else from realmOf. Rules turns that realm into a stones table path through
 * GRADE_OF_REALM, and the home world into a worlds table path. roll builds the loot parameters
 * from the damage source and turns each non-empty stack into an item entity at the body.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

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
 * What a raider carries. When a raiding wandering cultivator is killed by a
 * player or by a player's follower, and mob loot is on, this rolls the mod's
 * own two tables in fixed order, beside the vanilla drops:
 *
 * <ol>
 *   <li>{@code loot_tables/raid_spoils/stones/&lt;grade&gt;} — the cultivation
 *       stones a raider carries, by the grade of their realm.</li>
 *   <li>{@code loot_tables/raid_spoils/worlds/&lt;path&gt;} — the material of
 *       the raider's home world, from {@link HomeWorlds}. A raider with no
 *       home of ours rolls no world table.</li>
 * </ol>
 *
 * <p>A table that isn't registered drops nothing.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RaidSpoils {

    private RaidSpoils() {}

    /** Pure rules for which tables a raider rolls. */
    public static final class Rules {

        public static final int OWN_STOCK_LEAST = 15;

        private Rules() {}

        /** The four stone grades, in rising order. */
        public static final String[] GRADES = {"low", "mid", "high", "supreme"};

        /** A realm's stone grade, indexed by realm ordinal. */
        public static final int[] GRADE_OF_REALM = {0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 3};

        /** The stones table root. */
        public static final String STONES = "raid_spoils/stones/";

        /** The world table root. */
        public static final String WORLDS = "raid_spoils/worlds/";

        /** A realm's grade, clamped to the table (past the end: the last grade). */
        public static int stoneGrade(int realmId) {
            // The index is clamped to the table: a realm id of -3 reads entry 0, and 40 reads the
            // last entry, so any realm past the end gets the last grade.
            return GRADE_OF_REALM[Math.max(0, Math.min(GRADE_OF_REALM.length - 1, realmId))];
        }

        /** The stones table a realm's carriers roll. */
        public static String stonesTable(int realmId) {
            // The grade index picks a name from GRADES, giving the STONES root followed by that
            // grade name.
            return STONES + GRADES[stoneGrade(realmId)];
        }

        /**
         * The world table a raider rolls, named by the path of their home.
         * Null where no table rolls: a home that isn't ours, or one with an
         * empty path.
         */
        public static String worldTable(String home) {
            // A home that HomeWorlds does not count as ours yields no world table, so only the
            // stones roll happens.
            if (!HomeWorlds.Rules.ours(home)) return null;
            String body = HomeWorlds.Rules.pathOf(home);
            // An empty path would name the bare WORLDS root, so it also yields null.
            return body.isEmpty() ? null : WORLDS + body;
        }

        /**
         * Earned or not: only a raider killed by a player or by one of a
         * player's followers earns spoils.
         */
        public static boolean earns(boolean raiding, boolean byPlayer, boolean byFollower) {
            // A cultivator that is not raiding, or one killed by anything other than a player or a
            // follower, earns nothing beyond the vanilla drops.
            return raiding && (byPlayer || byFollower);
        }
    }

    /** Vanilla drops stay; the mod's own tables are rolled in beside them. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;
        Entity slayer = event.getSource().m_7639_();
        boolean byPlayer = slayer instanceof Player;
        // A kill by a mob a player owns counts too.
        boolean byFollower = slayer != null && !byPlayer
                && Followers.ownerOf(slayer) != null;
        if (!Rules.earns(Raids.raiding(npc), byPlayer, byFollower)) return;
        // The mod's spoils follow the same gamerule as vanilla mob loot.
        if (!level.m_46469_().m_46207_(GameRules.f_46135_)) return;

        // The raid_realm tag, when set, overrides the entity's own realm; both are realm ordinals
        // that go straight into the grade table.
        int realm = npc.getPersistentData().m_128441_("teldavo_realm_expansion:raid_realm")
                ? npc.getPersistentData().m_128451_("teldavo_realm_expansion:raid_realm") : realmOf(npc);
        // Stones roll first and the world table second, so their drops join the list in that
        // order.
        roll(level, npc, event, Rules.stonesTable(realm));
        String world = Rules.worldTable(HomeWorlds.homeOf(npc));
        if (world != null) roll(level, npc, event, world);
    }

    static int realmOf(WanderingCultivatorEntity npc) {
        try {
            // A null realm counts as ordinal 0, the same as a failed read.
            return npc.getRealm() == null ? 0 : npc.getRealm().ordinal();
        } catch (Throwable t) {
            // Any failure reading the realm falls back to the lowest grade.
            return 0;
        }
    }

    static void roll(ServerLevel level, WanderingCultivatorEntity npc, LivingDropsEvent event,
                     String table) {
        LootTable lootTable = level.m_7654_().m_278653_()
                .m_278676_(new ResourceLocation("teldavo_realm_expansion", table));
        if (lootTable == LootTable.f_79105_) return; // an unregistered table drops nothing
        DamageSource source = event.getSource();
        // Loot conditions and functions in the tables can read the raider, its position and the
        // kill's damage source from these params.
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, npc)
                .m_287286_(LootContextParams.f_81460_, npc.m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287289_(LootContextParams.f_81458_, source.m_7639_())
                .m_287289_(LootContextParams.f_81459_, source.m_7640_());
        // Only a player killer is added as the player parameter; a follower's kill rolls without
        // one.
        if (source.m_7639_() instanceof Player player) {
            params.m_287286_(LootContextParams.f_81456_, player)
                    .m_287239_(player.m_36336_());
        }
        for (ItemStack stack : lootTable.m_287195_(params.m_287235_(LootContextParamSets.f_81415_))) {
            if (stack.m_41619_()) continue;
            // Each drop appears at the raider's position, raised half a block, and joins the
            // event's list so it lands beside the vanilla drops.
            ItemEntity drop = new ItemEntity(level, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), stack);
            drop.m_32060_();
            event.getDrops().add(drop);
        }
    }
}
