/*
 * Carries the server's getMaxCultivation value through both saved and client-synced NBT and keeps
 * it in realmexp$servedMax after deserializing. On every later getMaxCultivation call,
 * OneNumber.Rules.serves, given that value and whether this is the client side, decides whether
 * the stored number replaces the computed one. Writing happens only on the logical server; reading
 * runs on either side, and OneNumber.Rules.kept filters the value.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.OneNumber;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.util.thread.EffectiveSide;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Carries the server's maximum cultivation in the saved and synced data, and lets
 * {@code getMaxCultivation} answer with that served value whenever
 * {@link OneNumber.Rules#serves} says so.
 */
@Mixin(value = CultivationData.class, priority = 500)
public class CultivationDataOneNumberMixin {

    /**
     * Zero until a tag is read; it is set only by the deserialize hook.
     */
    @Unique private long realmexp$servedMax;

    // ------------------------------ persistence ------------------------------

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                      "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeServedMax(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) return;
        // Only the server writes the served maximum.
        if (EffectiveSide.get() == LogicalSide.SERVER) {
            CultivationData self = (CultivationData) (Object) this;
            tag.m_128356_("teldavo_realm_expansion.served_max", self.getMaxCultivation());
            return;
        }
    }

    /**
     * Runs after the original deserialize, so the value is set from the same tag the rest of the
     * data was just loaded from.
     */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("TAIL"), remap = false)
    private void realmexp$readServedMax(CompoundTag tag, CallbackInfo ci) {
        // A missing key reads as 0; OneNumber.Rules.kept decides what is kept on each side.
        realmexp$servedMax = OneNumber.Rules.kept(
                tag != null && tag.m_128441_("teldavo_realm_expansion.served_max")
                        ? tag.m_128454_("teldavo_realm_expansion.served_max") : 0L,
                EffectiveSide.get() == LogicalSide.CLIENT);
    }

    // ----------------------------- the overlay -------------------------------

    /** Report the served maximum when the rule allows it for this side. */
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$oneNumber(CallbackInfoReturnable<Long> cir) {
        // Read on every call, so a new deserialize takes effect at once.
        long served = realmexp$servedMax;
        if (OneNumber.Rules.serves(served, EffectiveSide.get() == LogicalSide.CLIENT)) {
            cir.setReturnValue(served);
        }
    }

}
