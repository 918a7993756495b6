/*
 * Runs at the head of CorpseDeathHandler.appendPlayerEssenceLoot and asks
 * EssenceScramble.risesFromPlayer about the player and corpse. When the answer is true, the hook
 * cancels the method with a result of 0, so the original loot code never runs. When the answer is
 * false, or the call throws, the original method runs unchanged. The random source is received but
 * not used.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.CorpseEntity;
import com.teldavo.cultivation.event.CorpseDeathHandler;
import com.teldavo.realmexpansion.content.EssenceScramble;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets EssenceScramble take over the essence loot of a player's corpse. Any failure
 * here leaves the original loot rule in place.
 */
@Mixin(CorpseDeathHandler.class)
public abstract class CorpseEssenceRiseMixin {

    /**
     * cancellable = true is what lets setReturnValue end the target method early. Without it the
     * hook could not stop the original loot from being added.
     */
    @Inject(method = "appendPlayerEssenceLoot(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/entity/npc/CorpseEntity;Lnet/minecraft/util/RandomSource;)I",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void realmexp$essenceRises(ServerPlayer player, CorpseEntity corpse, RandomSource random,
                                              CallbackInfoReturnable<Integer> cir) {
        try {
            if (EssenceScramble.risesFromPlayer(player, corpse)) {
                // The essence rose instead, so the corpse adds none.
                cir.setReturnValue(0);
            }
        } catch (Throwable ignored) {
        }
    }
}
