/*
 * Lets SpaceBlinks.reach change the 30-block range of Shadow Step inside
 * CastSpellPacket.executeActiveSpell.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.spell.Spell;
import com.teldavo.cultivation.network.CastSpellPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** 影步的 30 格射程交由 SpaceBlinks 调整。 */
@Mixin(CastSpellPacket.class)
public abstract class ShadowStepSpaceMixin {

    /**
     * Every double literal 30.0 in the method passes through here. Only Shadow Step gets
     * SpaceBlinks.reach(player, 30.0), and other spells keep 30.0 as found.
     */
    @ModifyConstant(method = "executeActiveSpell", constant = @Constant(doubleValue = 30.0),
                    remap = false, require = 0)
    private static double realmexp$fartherInSpace(double thirty, net.minecraft.server.level.ServerPlayer player,
                                                   Spell spell, int level) {
        return spell == Spell.SHADOW_STEP
                ? com.teldavo.realmexpansion.content.SpaceBlinks.reach(player, thirty) : thirty;
    }
}
