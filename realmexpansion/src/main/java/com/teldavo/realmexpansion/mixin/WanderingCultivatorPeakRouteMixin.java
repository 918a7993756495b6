/*
 * When the host builds an NPC breakthrough plan, two ModifyVariable hooks catch the values stored
 * into local slots 2 and 3 and may raise the foundation or golden-core dao. Each hook builds an
 * allowed mask from config (NONE is never allowed), then asks NpcPeakRoute.choose using the
 * carried ordinal, the peak progress fraction, the segment config and the combined switch. It
 * keeps the larger ordinal, clamped to the last constant. The fraction comes from the shadowed
 * progress only at PEAK; every other stage passes 0.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.NpcPeakRoute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 峰境路由：散修制定破境计划时，按峰阶修为进度与配置放开的道，把筑基 / 金丹之道只升不降地重选。
 */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorPeakRouteMixin {

    /**
     * Read only here, as the numerator of the peak fraction.
     */
    @Shadow(remap = false) private long cultivationProgress;

    /** 峰阶时的修为进度比例；非峰阶为 0。 */
    @Unique
    private double realmexp$peakFraction() {
        WanderingCultivatorEntity self = (WanderingCultivatorEntity) (Object) this;
        if (self.getSubStage() != SubStage.PEAK) {
            return 0.0;
        }
        return PeakSegments.fraction(cultivationProgress, self.getMaxCultivation());
    }

    @Unique
    private static boolean realmexp$routeOn() {
        /* NPC 峰境路由与筑基路由两个开关都开才生效。 */
        return RealmExpansionConfig.npcPeakRoute() && RealmExpansionConfig.peakFoundationRouteEnabled();
    }

    /**
     * 筑基之道重选：NONE 与空值原样放过，否则取原道与路由结果中较高者。
     */
    @ModifyVariable(method = "createNpcBreakthroughPlan", remap = false, require = 0,
            at = @At(value = "STORE", remap = false), index = 2)
    private FoundationDao realmexp$peakOpensFoundation(FoundationDao carried) {
        // Null and NONE are returned untouched, so a plan without this dao never gains one.
        if (carried == null || carried == FoundationDao.NONE) {
            return carried;
        }
        FoundationDao[] all = FoundationDao.values();
        boolean[] allowed = new boolean[all.length];
        for (int i = 0; i < all.length; i++) {
            allowed[i] = all[i] != FoundationDao.NONE && RealmExpansionConfig.peakRouteOpens(all[i].id());
        }
        // Taking the larger ordinal and clamping it means the dao can only move up. With four
        // constants, carried 2 and choice 4 gives min(3, max(2,4)) = 3, while choice 1 keeps 2.
        NpcPeakRoute.Choice choice = NpcPeakRoute.choose(carried.ordinal(), allowed,
                realmexp$peakFraction(), RealmExpansionConfig.peakRouteSegments(), realmexp$routeOn());
        /* 只升不降，且不越过最后一道。 */
        return all[Math.min(all.length - 1, Math.max(carried.ordinal(), choice.tier()))];
    }

    /**
     * 金丹之道重选：与 {@link #realmexp$peakOpensFoundation} 同一规则。
     */
    @ModifyVariable(method = "createNpcBreakthroughPlan", remap = false, require = 0,
            at = @At(value = "STORE", remap = false), index = 3)
    private GoldenCoreDao realmexp$peakOpensGoldenCore(GoldenCoreDao carried) {
        if (carried == null || carried == GoldenCoreDao.NONE) {
            return carried;
        }
        GoldenCoreDao[] all = GoldenCoreDao.values();
        boolean[] allowed = new boolean[all.length];
        for (int i = 0; i < all.length; i++) {
            allowed[i] = all[i] != GoldenCoreDao.NONE && RealmExpansionConfig.peakRouteOpens(all[i].id());
        }
        NpcPeakRoute.Choice choice = NpcPeakRoute.choose(carried.ordinal(), allowed,
                realmexp$peakFraction(), RealmExpansionConfig.peakRouteSegments(), realmexp$routeOn());
        /* 只升不降，且不越过最后一道。 */
        return all[Math.min(all.length - 1, Math.max(carried.ordinal(), choice.tier()))];
    }
}
