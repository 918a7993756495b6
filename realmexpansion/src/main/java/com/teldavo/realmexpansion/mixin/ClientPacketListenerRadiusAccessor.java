/*
 * A Mixin accessor that exposes ClientPacketListener's serverChunkRadius field as an int getter.
 * Callers cast a ClientPacketListener to this interface to use it.
 */
package com.teldavo.realmexpansion.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the chunk radius the server last sent to this client.
 */
@Mixin(ClientPacketListener.class)
public interface ClientPacketListenerRadiusAccessor {

    @Accessor("serverChunkRadius")
    int realmexp$serverChunkRadius();
}
