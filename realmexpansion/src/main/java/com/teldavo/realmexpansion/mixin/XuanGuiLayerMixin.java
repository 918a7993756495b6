/*
 * Gives the XuanGui entity a synced layer number that the server computes from the realm and
 * accumulated qi in its BeastCapability. Either side can read that number through
 * realmexp$shownLayer. The layer is recomputed each time the core mirrors cultivation and is
 * written only when it changes. A breakthrough burst plays when the layer rises within one realm.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.BeastLayers;
import com.teldavo.realmexpansion.content.BreakthroughBursts;
import com.teldavo.realmexpansion.content.BreakthroughShow;
import com.teldavo.realmexpansion.content.NpcLayerHolder;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 玄龟的层数:由 {@link BeastCapability} 里的修为算出,同步到客户端显示
 *
 * @see NpcLayerText
 */
@Mixin(XuanGuiEntity.class)
public abstract class XuanGuiLayerMixin implements NpcLayerHolder {

    /** 同步的层数;0 为不显示 */
    @Unique
    private static final EntityDataAccessor<Integer> realmexp$BEAST_LAYER =
            SynchedEntityData.m_135353_(XuanGuiEntity.class, EntityDataSerializers.f_135028_);

    /** 上次记下的境界,用来判断是否在同一境界内涨层 */
    @Unique
    private Realm realmexp$layerRealm;

    @Unique
    private XuanGuiEntity realmexp$self() {
        return (XuanGuiEntity) (Object) this;
    }

    @Inject(method = "defineSynchedData", at = @At("TAIL"), require = 0)
    private void realmexp$defineBeastLayer(CallbackInfo ci) {
        // Registered at the tail with a default of 0, so a new entity shows no layer until the
        // server computes one.
        realmexp$self().m_20088_().m_135372_(realmexp$BEAST_LAYER, 0);
    }

    @Override
    public int realmexp$shownLayer() {
        // Reads synced data, so the client sees the value the server set last.
        return realmexp$self().m_20088_().m_135370_(realmexp$BEAST_LAYER);
    }

    /** 修为镜像同步之后,在服务端刷新层数 */
    @Inject(method = "syncCultivationMirror", at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$mirrorLayer(CallbackInfo ci) {
        XuanGuiEntity self = realmexp$self();
        // Only the server computes layers; clients receive the synced value.
        if (!(self.m_9236_() instanceof ServerLevel level)) return;
        BeastCapability.get(self).ifPresent(data -> {
            Realm realm = data.getRealm();
            // With beast layers off in the config, the layer is forced to 0, which hides it.
            int layer = RealmExpansionConfig.beastLayers()
                    ? BeastLayers.forRealm(realm, data.getQiAccumulated()) : 0;

            int had = self.m_20088_().m_135370_(realmexp$BEAST_LAYER);
            // An unchanged layer returns here, before realmexp$layerRealm is updated.
            if (had == layer) return;
            self.m_20088_().m_135381_(realmexp$BEAST_LAYER, layer);

            // realmexp$layerRealm starts null, so the first change after the entity is created
            // never counts as the same realm; e.g. had 3 and layer 4 in an unchanged realm plays a
            // burst, while a realm change only records the new realm.
            boolean sameRealm = realm != null && realm == realmexp$layerRealm;
            realmexp$layerRealm = realm;
            // 只在同一境界内涨层时播放突破效果
            if (sameRealm && had > 0 && layer > had && RealmExpansionConfig.npcShowBreakthroughs()) {
                // The tier comes from the realm's ordinal measured against MORTAL; a layer that
                // starts a stage plays the STAGE kind, and any other layer plays LAYER.
                BreakthroughBursts.burst(level, self,
                        BreakthroughShow.tier(realm.ordinal(), Realm.MORTAL.ordinal()),
                        BeastLayers.startsStage(layer) ? BreakthroughShow.Kind.STAGE : BreakthroughShow.Kind.LAYER);
            }
        });
    }
}
