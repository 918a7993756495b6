/*
 * Keeps a layer count for the XuanGui beast on the server and syncs it to clients through entity
 * data. After each syncCultivationMirror, the layer is recomputed from the beast's realm and
 * accumulated qi. Clients read only the synced value, through realmexp$shownLayer. A rise within
 * one realm may trigger a breakthrough burst in the server level.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.realmexpansion.HeavenLadder;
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
 * 玄鳌的层数：服务端按修为算出层数，经同步数据交给客户端显示。
 */
@Mixin(XuanGuiEntity.class)
public abstract class XuanGuiLayerMixin implements NpcLayerHolder {

    /**
     * 同步给客户端显示的层数。
     */
    @Unique
    private static final EntityDataAccessor<Integer> realmexp$BEAST_LAYER =
            SynchedEntityData.m_135353_(XuanGuiEntity.class, EntityDataSerializers.f_135028_);

    /**
     * 上次更新层数时的境界。
     */
    @Unique
    private Realm realmexp$layerRealm;

    /**
     * The cast goes through Object because the compiler sees this as the mixin type, not as
     * XuanGuiEntity.
     */
    @Unique
    private XuanGuiEntity realmexp$self() {
        return (XuanGuiEntity) (Object) this;
    }

    /**
     * Registers the layer slot with a default of 0 when the entity defines its synced data, so
     * reads before the first sync return 0.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"), require = 0)
    private void realmexp$defineBeastLayer(CallbackInfo ci) {
        this.realmexp$self().m_20088_().m_135372_(realmexp$BEAST_LAYER, 0);
    }

    /**
     * Works on both sides because it reads the synced slot, not the server-side computation.
     */
    @Override
    public int realmexp$shownLayer() {
        return realmexp$self().m_20088_().m_135370_(realmexp$BEAST_LAYER);
    }

    /**
     * 修为同步时重算层数；同一境界内层数上升时放突破特效。
     */
    @Inject(method = "syncCultivationMirror", at = @At("TAIL"), require = 0, remap = false)
    private void realmexp$mirrorLayer(CallbackInfo ci) {
        XuanGuiEntity self = realmexp$self();
        // Only the server computes layers; clients get them through the synced slot.
        if (!(self.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BeastCapability.get(self).ifPresent(data -> {
            Realm realm = data.getRealm();
            int layer = 0;
            // 关闭兽层数时层数归零
            if (RealmExpansionConfig.beastLayers() && realm != null) {
                // Realms strictly between MORTAL and TRUE_IMMORTAL count as staged.
                boolean staged = realm != Realm.MORTAL
                        && realm.ordinal() < Realm.TRUE_IMMORTAL.ordinal();
                boolean immortal = HeavenLadder.Rules.layered(realm.name());
                long here = BeastProgressionRules.advanceCost(realm);
                // For realms that HeavenLadder marks as layered, the upper bound is
                // BeastLayers.beyond of the current cost, not the next beast realm's advance cost.
                long next = immortal
                        ? BeastLayers.beyond(here)
                        : BeastProgressionRules.advanceCost(BeastProgressionRules.nextBeastRealm(realm));
                layer = BeastLayers.layer(here, next, data.getQiAccumulated(), staged || immortal);
            }
            int had = self.m_20088_().m_135370_(realmexp$BEAST_LAYER);
            // An unchanged layer skips both the write and any burst, so repeated syncs at the same
            // layer do nothing.
            if (had == layer) {
                return;
            }
            self.m_20088_().m_135381_(realmexp$BEAST_LAYER, layer);
            // Compares against the realm saved at the last layer change. That field starts null,
            // so the first change ever seen, and the first change after a realm change, never
            // burst.
            boolean sameRealm = realm != null && realm == realmexp$layerRealm;
            realmexp$layerRealm = realm;
            // A burst needs a rise from a positive layer within the same realm, with notices
            // enabled.
            if (!sameRealm || had <= 0 || layer <= had || !RealmExpansionConfig.npcShowBreakthroughs()) {
                return;
            }
            // Layers 4, 7 and 10 show as STAGE and the others as LAYER: for 5, (5 - 1) % 3 is 1,
            // giving LAYER; for 7 it is 0, giving STAGE.
            BreakthroughBursts.burst(level, self,
                    BreakthroughShow.tier(realm.ordinal(), Realm.MORTAL.ordinal()),
                    layer != 10 && (layer - 1) % 3 != 0 ? BreakthroughShow.Kind.LAYER
                            : BreakthroughShow.Kind.STAGE);
        });
    }
}
