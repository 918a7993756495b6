/*
 * Gives each wandering cultivator two synced string fields, a home-world id and an errand line,
 * and exposes them through NpcHomeHolder. The keys are created once for the entity class and
 * registered with empty defaults when the entity defines its synced data. They are then read and
 * written through the entity's synced data store. When spawn finalization returns, HomeWorlds.born
 * is handed the new cultivator.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.NpcHomeHolder;

import net.minecraft.world.entity.SpawnGroupData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 给散修记住家乡与差事，作为 SynchedEntityData 字段同步。
 */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorHomeMixin implements NpcHomeHolder {

    /**
     * Static keys are created in the order their fields are declared, HOME before ERRAND, and both
     * are tied to WanderingCultivatorEntity.
     */
    @Unique
    private static final net.minecraft.network.syncher.EntityDataAccessor<String> realmexp$HOME =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(WanderingCultivatorEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135030_);

    @Unique
    private WanderingCultivatorEntity realmexp$homeSelf() {
        return (WanderingCultivatorEntity) (Object) this;
    }

    // 功能：defineSynchedData(同步字段注册)。
    @Inject(method = "defineSynchedData", at = @At("TAIL"), require = 0)
    private void realmexp$defineHome(CallbackInfo ci) {
        // Both keys are defined here so that every getter and setter below finds them. An empty
        // string is the default and means no home or no errand has been set.
        realmexp$homeSelf().m_20088_().m_135372_(realmexp$HOME, "");
        realmexp$homeSelf().m_20088_().m_135372_(realmexp$ERRAND, "");
    }

    // 功能：homeWorld/setHomeWorld(访问器)。
    @Override public String realmexp$homeWorld() {
        return realmexp$homeSelf().m_20088_().m_135370_(realmexp$HOME);
    }
    @Override public void realmexp$setHomeWorld(String id) {
        // Null is stored as empty, so the getter never hands back null, and a cleared home reads
        // the same as an unset one.
        realmexp$homeSelf().m_20088_().m_135381_(realmexp$HOME, id == null ? "" : id);
    }

    /** 功能：散修的差事原文（默认为空）。 */
    @Unique
    private static final net.minecraft.network.syncher.EntityDataAccessor<String> realmexp$ERRAND =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(WanderingCultivatorEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135030_);

    // 功能：errand/setErrand(访问器)。
    @Override public String realmexp$errand() {
        return realmexp$homeSelf().m_20088_().m_135370_(realmexp$ERRAND);
    }
    @Override public void realmexp$setErrand(String line) {
        // Uses the same null-to-empty rule as the home setter.
        realmexp$homeSelf().m_20088_().m_135381_(realmexp$ERRAND, line == null ? "" : line);
    }

    @Inject(method = "finalizeSpawn", at = @At("RETURN"), require = 0)
    private void realmexp$bornSomewhere(net.minecraft.world.level.ServerLevelAccessor level,
                                        net.minecraft.world.DifficultyInstance difficulty,
                                        net.minecraft.world.entity.MobSpawnType reason,
                                        net.minecraft.world.entity.SpawnGroupData data,
                                        net.minecraft.nbt.CompoundTag tag,
                                        CallbackInfoReturnable<SpawnGroupData> cir) {
        WanderingCultivatorEntity self = realmexp$homeSelf();
        try {
            // Returns early when the flag read from the entity's level is set; otherwise
            // HomeWorlds.born receives the cultivator and the spawn accessor.
            if (self.m_9236_().f_46443_) return;
            HomeWorlds.born(self, level);
        } catch (Throwable ignored) {
            // 出错时安静放过，不影响生成
        }
    }
}
