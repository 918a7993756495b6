/*
 * Changes which essence items a dying WanderingCultivatorEntity moves into its corpse, then
 * reports the outcome. Inside moveDeathLootToCorpse, the call to currentDeathEssenceLootSnapshot
 * is redirected through EssenceScramble.heldFromCorpse. At that method's return,
 * EssenceScramble.corpseMade receives the entity and the method's boolean result.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.CorpseEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.content.EssenceScramble;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets EssenceScramble choose the essences moved into the corpse and react once the corpse is made. */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorEssenceMixin {

    /**
     * The redirect replaces only that one call, and the list returned here is what
     * moveDeathLootToCorpse uses as the essence loot.
     */
    @Redirect(
        method = "moveDeathLootToCorpse(Lcom/teldavo/cultivation/entity/npc/CorpseEntity;)Z",
        at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/entity/npc/WanderingCultivatorEntity;currentDeathEssenceLootSnapshot()Ljava/util/List;"),
        remap = false,
        require = 0)
    private List<ItemStack> realmexp$essenceRoseInstead(WanderingCultivatorEntity self) {
        // The real snapshot is taken first so it can be returned unchanged if EssenceScramble
        // fails.
        List<ItemStack> essences = self.currentDeathEssenceLootSnapshot();
        try {
            return EssenceScramble.heldFromCorpse(self, essences);
        } catch (Throwable unread) {
            return essences;
        }
    }

    @Inject(
        method = "moveDeathLootToCorpse(Lcom/teldavo/cultivation/entity/npc/CorpseEntity;)Z",
        at = @At("RETURN"),
        remap = false,
        require = 0)
    private void realmexp$essenceRisesOverCorpse(CorpseEntity corpse, CallbackInfoReturnable<Boolean> cir) {
        try {
            // The boolean is whatever moveDeathLootToCorpse returned, passed on as it is.
            EssenceScramble.corpseMade((WanderingCultivatorEntity) (Object) this, cir.getReturnValueZ());
        } catch (Throwable ignored) {
        }
    }
}
