/*
 * Redirects every displayClientMessage call inside the breakthrough request lambda of
 * RequestBreakthroughPacket to the hook below. WorldCeiling.toldInstead is given the player and
 * the original line. A non-null answer replaces the line, and null lets the original line through
 * with its original overlay flag.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.content.WorldCeiling;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets WorldCeiling replace the message a breakthrough request sends the player.
 */
@Mixin(RequestBreakthroughPacket.class)
public abstract class BreakthroughFullBarMixin {

    @Redirect(method = "lambda$processServerRequest$1(Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;)V",
            require = 0, remap = false,
            at = @At(value = "INVOKE", remap = true,
                     target = "Lnet/minecraft/server/level/ServerPlayer;displayClientMessage(Lnet/minecraft/network/chat/Component;Z)V"))
    private static void realmexp$fullBarToldTrue(ServerPlayer player, Component line, boolean overlay) {
        // Unlike the other hooks, this one does not catch a throw from toldInstead, so it reaches
        // the packet's handling code.
        Component instead = WorldCeiling.toldInstead(player, line);
        if (instead != null) {
            // A replacement always goes to chat.
            player.m_5661_(instead, false);
        } else {
            player.m_5661_(line, overlay);
        }
    }
}
