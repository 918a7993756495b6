/*
 * Forces the XUAN_TING lineage for beasts whose profile has no nature, before TmBeastState.lineage
 * does any work of its own.
 */
package com.teldavo.realmexpansion.mixin.sects;

import com.teldavo.cultivation.cultivation.beast.BeastLineage;
import com.teldavo.realmexpansion.content.SectsBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Родословная зверя в {@code TmBeastState}, когда у профиля нет природы.
 *
 * <p>Класс — {@code @Pseudo}: без сект-аддона патч не применяется.</p>
 */
@Pseudo
@Mixin(targets = "com.teldavo.sectaddon.compat.tm.TmBeastState", remap = false)
public abstract class SectsBeastStateMixin {

    /** Если {@link SectsBridge#natureMissing} говорит, что природы нет, отдаём {@code XUAN_TING};
     *  иначе решает их код. */
    @Inject(method = "lineage", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void realmexp$lineageWithoutNature(@Coerce Object profile, CallbackInfoReturnable<BeastLineage> answer) {
        // The profile arrives as Object through @Coerce, so SectsBridge does the type check; when
        // it returns false nothing is set and their lineage method runs unchanged.
        if (SectsBridge.natureMissing(profile)) {
            // Setting a return value on the cancellable HEAD callback ends lineage here.
            answer.setReturnValue(BeastLineage.XUAN_TING);
        }
    }
}
