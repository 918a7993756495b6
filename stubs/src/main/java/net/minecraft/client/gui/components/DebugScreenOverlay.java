/* Stand-in for Minecraft's DebugScreenOverlay (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.components;

/** The F3 screen; never shown in the stand-in client. */
public class DebugScreenOverlay {
    public boolean m_93715_() {
        return false;
    }
}
