/*
 * Gives SteepedFlight control over the float 100 limit in the server's player movement check. It
 * receives the listener's player and the original limit, and returns the limit to apply.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.SteepedFlight;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * 服务端移动检查里的 100 容差交给 {@link SteepedFlight} 决定。
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MoveCheckFlightMixin {

    /**
     * Each float constant 100.0f in handleMovePlayer goes through this method.
     */
    @ModifyConstant(
            method = "handleMovePlayer", constant = @Constant(floatValue = 100.0f), require = 0)
    private float realmexp$roomForTheRider(float allowance) {
        return SteepedFlight
                .allowance(((ServerGamePacketListenerImpl) (Object) this).f_9743_, allowance);
    }
}
