/* Stand-in for Forge's NetworkHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public class NetworkHooks {
    /** Opens the provider's menu for the player on the server side. */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        player.m_5893_(containerSupplier);
    }
}
