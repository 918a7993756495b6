/*
 * Hooks the origin-choice handler just before each call that syncs the player's capability to the
 * client. It passes StartWorlds whether this was a reconfigure, whether an arrival destination was
 * given and whether the draw was random. Because the INVOKE target has no ordinal, the hook runs
 * before every such sync call in that method. Anything StartWorlds changes is therefore done
 * before that sync rather than after it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.event.IdentityDrawHandler;
import com.teldavo.cultivation.worldgen.qingqiu.QingqiuOriginArrival;
import com.teldavo.realmexpansion.content.StartWorlds;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A finished draw may become a first world.
 *
 * <p>Runs just before the chosen origin is synced to the client, and hands
 * the choice on to {@link StartWorlds}.
 */
@Mixin(IdentityDrawHandler.class)
public abstract class IdentityDrawStartWorldMixin {

    @Inject(
        method = "handleChooseOriginV2(Lnet/minecraft/server/level/ServerPlayer;ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;ZLcom/teldavo/cultivation/worldgen/qingqiu/QingqiuOriginArrival$Destination;)V",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/event/CapabilityEvents;syncToClient(Lnet/minecraft/server/level/ServerPlayer;)V"),
        remap = false,
        require = 0
    )
    private static void realmexp$offerStartWorld(ServerPlayer player, boolean random, String identityId,
                                                  String spiritRootId, String physiqueId, boolean reconfigure,
                                                  String raceId, String bloodlineId, String originId,
                                                  boolean randomizeRace,
                                                  QingqiuOriginArrival.Destination destination,
                                                  CallbackInfo ci) {
        try {
            // The destination is reduced to a present or absent flag, so StartWorlds never sees
            // the destination itself.
            StartWorlds.originSet(player, reconfigure, destination != null, random);
        } catch (Throwable t) {
            // a failed offer must not disturb the draw
        }
    }
}
