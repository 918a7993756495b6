/*
 * Pins the maximum-cultivation number across save and load. The server stores the value
 * getMaxCultivation returns into each outgoing tag. After a tag is read, OneNumber.Rules picks the
 * number to keep, and getMaxCultivation returns it whenever the rules say it serves on this side.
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
 * On the server the current max cultivation is written into the saved tag; when a tag is read back,
 * {@code OneNumber.Rules} decides which number is kept, and getMaxCultivation serves that kept number
 * wherever the rules allow it.
 */
@Mixin(value = CultivationData.class, priority = 2000)
public class CultivationDataOneNumberMixin {

    /**
     * Kept value from the last read tag; 0 until any tag is read.
     */
    @Unique private long realmexp$servedMax;

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
            "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeServedMax(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        // Only the logical server writes the number; client-side serialization adds nothing here.
        if (tag != null && EffectiveSide.get() == LogicalSide.SERVER) {
            CultivationData self = (CultivationData) (Object) this;
            // getMaxCultivation passes through the other return injectors on this class, including
            // the one below, so the stored number is the value callers receive.
            tag.m_128356_("teldavo_realm_expansion.served_max", self.getMaxCultivation());
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("TAIL"), remap = false)
    private void realmexp$readServedMax(CompoundTag nbt, CallbackInfo ci) {
        // A missing key or null tag passes 0 to the rules, together with whether this is the
        // client side.
        realmexp$servedMax = OneNumber.Rules.kept(
                nbt != null && nbt.m_128441_("teldavo_realm_expansion.served_max")
                        ? nbt.m_128454_("teldavo_realm_expansion.served_max") : 0L,
                EffectiveSide.get() == LogicalSide.CLIENT);
    }

    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$oneNumber(CallbackInfoReturnable<Long> cir) {
        long max = realmexp$servedMax;
        // When the rules decline, the value from the host and the other injectors is left as it
        // is.
        if (OneNumber.Rules.serves(max, EffectiveSide.get() == LogicalSide.CLIENT)) {
            cir.setReturnValue(max);
        }
    }
}
