/*
 * Forwards the player data read at login to SpaceSwitch once PlayerList.load finishes, so
 * SpaceSwitch sees both the player and the tag that was loaded for them.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.SpaceSwitch;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the loaded player data to {@link SpaceSwitch} once {@code load} returns.
 *
 * <p>The injection is {@code require = 0}, so a drifted target costs only this
 * injection.
 */
@Mixin(PlayerList.class)
public abstract class PlayerListSpaceHomeMixin {

    @Inject(method = "load", at = @At("RETURN"), require = 0)
    private void realmexp$homeFromSleepingSpace(ServerPlayer player, CallbackInfoReturnable<CompoundTag> cir) {
        // The returned tag is passed as it stands, with no null check and no try here, so anything
        // SpaceSwitch throws reaches load's caller.
        SpaceSwitch.whenLoaded(player, cir.getReturnValue());
    }
}
