/*
 * Cancels a wandering cultivator's setTarget call at its start when NpcPeace.forbids rules out the
 * target on the server. Null targets and client-side calls pass through untouched, and any
 * exception lets the host set the target as usual.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.content.NpcPeace;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在散修设定攻击目标前拦一道：{@link NpcPeace#forbids} 判定禁止时取消 setTarget。
 */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorPeaceMixin {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true, require = 0)
    private void realmexp$keepThePeace(LivingEntity target, CallbackInfo ci) {
        WanderingCultivatorEntity self = (WanderingCultivatorEntity) (Object) this;
        // Clearing the target with null is never blocked, so the cultivator can always drop a
        // target.
        if (target == null || !(self.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        try {
            if (NpcPeace.forbids(level, self, target)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // 出错时不拦，照宿主原样设目标
        }
    }
}
