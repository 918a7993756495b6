/* Stand-in for Forge's NetworkHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class NetworkHooks {
    /**
     * Opens the provider's menu for the player on the server side; on a client in the same process the
     * screen registered for the menu's type then opens on that menu (its slots and data already in step).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        OptionalInt id = player.m_5893_(containerSupplier);
        if (id.isEmpty() || FMLEnvironment.dist != Dist.CLIENT) return;
        AbstractContainerMenu menu = player.f_36096_;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) return;
        MenuScreens.getScreenFactory((net.minecraft.world.inventory.MenuType) menu.m_6772_(), client, id.getAsInt(),
                        containerSupplier.m_5446_())
                .ifPresent(factory -> client.m_91152_(((MenuScreens.ScreenConstructor) factory)
                        .m_96214_(menu, client.f_91074_.m_150109_(), containerSupplier.m_5446_())));
    }
}
