/* Stand-in for Forge's ForgeGui (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/** The HUD that draws the overlays; leftHeight/rightHeight are how high the side rows have grown. */
public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    private final Minecraft minecraft;

    public ForgeGui(Minecraft mc) {
        super(mc, mc.m_91291_());
        this.minecraft = mc;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /** The health and food rows show for a player who can be hurt (not creative or spectator). */
    public boolean shouldDrawSurvivalElements() {
        return minecraft.f_91074_ != null && !minecraft.f_91074_.m_7500_() && !minecraft.f_91074_.m_5833_();
    }

    /** Render state is the renderer's business; there is no renderer here. */
    public void setupOverlayRenderState(boolean blend, boolean depthTest) {
    }
}
