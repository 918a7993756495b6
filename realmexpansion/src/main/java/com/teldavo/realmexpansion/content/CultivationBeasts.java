/*
 * Every 20 ticks, on the tick where tickCount mod 20 is 10, recomputes a layer for each
 * cultivating beast this mod manages and stores it with the realm name in the entity's persistent
 * data. When the stored pair changes, look sends the layer to nearby players and may play a
 * breakthrough burst. onStartTracking sends the stored layer to a player who starts tracking a
 * mob, so late viewers see it without waiting for a change. ours decides which mobs qualify on
 * both paths.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.BeastCombatant;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.network.BeastLayerPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 修炼妖兽的层数：定期按境界与灵气计算层数，变化时同步给客户端并播放突破效果。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivationBeasts {
    private CultivationBeasts() {}

    public static final String NAMESPACE = "teldavo_cultivation";
    /** 每 20 tick 检查一次，在第 10 tick。 */
    static final int LOOK_EVERY = 20;
    static final int LOOK_AT = 10;

    public static final class Rules {
        private Rules() {}

        /**
         * 本模组管理的妖兽：属于修仙模组命名空间、是妖兽战斗者、非召唤物、非玄龟。
         */
        public static boolean ours(String namespace, boolean isBeastCombatant,
                                   boolean summoned, boolean xuanGui) {
            // Example: a BeastCombatant in the teldavo_cultivation namespace counts unless it is
            // a manufactured summon or an XuanGuiEntity; any other namespace never counts.
            return NAMESPACE.equals(namespace) && isBeastCombatant && !summoned && !xuanGui;
        }

        public static boolean lookNow(int tickCount) {
            // floorMod keeps negative tick counts in 0..19, so ticks 10, 30 and -10 all match.
            return Math.floorMod(tickCount, LOOK_EVERY) == LOOK_AT;
        }
    }

    public static boolean ours(Entity entity) {
        // Entities that are not both Mob and BeastCombatant exit before the registry lookup, and
        // any error in the lookup counts as not ours.
        if (!(entity instanceof Mob) || !(entity instanceof BeastCombatant beast)) return false;
        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            return id != null
                    && Rules.ours(id.m_135827_(), true, beast.isManufacturedSummon(),
                    entity instanceof XuanGuiEntity);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** 实体当前层数；非本模组管理的妖兽为 0。 */
    public static int layerOf(Entity entity) {
        // Reads the stored layer without recomputing it; a missing key reads as 0.
        return ours(entity) ? entity.getPersistentData().m_128451_("teldavo_realm_expansion.beast_layer") : 0;
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // The tick check runs first, so most ticks do no further work.
        if (!Rules.lookNow(living.f_19797_)) return;
        if (!(living instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        if (!ours(mob)) return;
        BeastCultivationData data = BeastCapability.get(mob).orElse(null);
        if (data == null) return;
        try {
            look(level, mob, mob.getPersistentData(), data);
        } catch (Throwable ignored) {
        }
    }

    static void look(ServerLevel level, Mob mob, CompoundTag tag, BeastCultivationData data) {
        Realm realm = data.getRealm();
        // With beastLayers off the layer is 0, and it still goes through the same change check.
        int layer = RealmExpansionConfig.beastLayers()
                ? BeastLayers.forRealm(realm, data.getQiAccumulated()) : 0;
        int hadLayer = tag.m_128451_("teldavo_realm_expansion.beast_layer");
        String hadRealm = tag.m_128461_("teldavo_realm_expansion.beast_layer_realm");
        String realmName = realm == null ? "" : realm.name();
        // Nothing is written or sent unless SectsBeasts.Rules.changed reports a difference between
        // the stored and new layer or realm name.
        if (!SectsBeasts.Rules.changed(hadLayer, hadRealm, layer, realmName)) return;

        tag.m_128405_("teldavo_realm_expansion.beast_layer", layer);
        tag.m_128359_("teldavo_realm_expansion.beast_layer_realm", realmName);
        // 只在层数或境界变化时发包。
        BeastLayerPacket.sendAround(mob, layer, realm == null ? 0 : realm.ordinal());
        // The burst tier comes from the realm's ordinal measured against MORTAL. A layer for which
        // startsStage holds shows STAGE; any other layer shows LAYER.
        if (realm != null && RealmExpansionConfig.npcShowBreakthroughs()
                && SectsBeasts.Rules.bursts(hadRealm.equals(realmName), hadLayer, layer)) {
            BreakthroughBursts.burst(level, mob, BreakthroughShow.tier(realm.ordinal(), Realm.MORTAL.ordinal()),
                    BeastLayers.startsStage(layer) ? BreakthroughShow.Kind.STAGE : BreakthroughShow.Kind.LAYER);
        }
    }

    /** 玩家开始追踪妖兽时立即发送其层数。 */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Mob mob)) return;
        int layer = layerOf(mob);
        // Layer 0 sends nothing, so unmanaged mobs and beasts without a layer cost no packet.
        if (layer > 0) {
            BeastLayerPacket.sendTo(player, mob.m_19879_(), layer,
                    SectsBeasts.realmPlaceOf(mob.getPersistentData()
                            .m_128461_("teldavo_realm_expansion.beast_layer_realm")));
        }
    }
}
