/*
 * Accessor interface mixed into WanderingCultivatorEntity. Casting a cultivator to it calls the
 * entity's own tryNpcVoidEscape with the given attacker and returns its boolean result.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * 开放散修 tryNpcVoidEscape 的访问，供 RealmExpansion 复用，不改其行为。
 */
@Mixin(WanderingCultivatorEntity.class)
public interface WanderingCultivatorEscapeInvoker {

    @Invoker(value = "tryNpcVoidEscape", remap = false)
    boolean realmexp$tryNpcVoidEscape(net.minecraft.world.entity.LivingEntity attacker);
}
