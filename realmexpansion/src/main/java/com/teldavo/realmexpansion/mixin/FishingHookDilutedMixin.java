/*
 * Lets a fishing hook fish in diluted spiritual water: where the hook asks whether it lies in
 * water, DilutedCatch.fishesAs counts diluted water too, and the catch is rolled from the table
 * DilutedCatch.tableFor names for the grade at or under the hook.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.DilutedCatch;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Fishing in diluted water, and its catch. */
@Mixin(FishingHook.class)
public abstract class FishingHookDilutedMixin {

    @Redirect(method = "m_8119_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/material/FluidState;m_205070_(Lnet/minecraft/tags/TagKey;)Z"))
    private boolean realmexp$dilutedIsWater(FluidState state, TagKey<Fluid> tag) {
        return state.m_205070_(tag) || DilutedCatch.fishesAs(state, tag);
    }

    @ModifyArg(method = "m_37156_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/storage/loot/LootDataManager;m_278676_(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/world/level/storage/loot/LootTable;"))
    private ResourceLocation realmexp$dilutedTable(ResourceLocation table) {
        return DilutedCatch.tableFor((FishingHook) (Object) this, table);
    }
}
