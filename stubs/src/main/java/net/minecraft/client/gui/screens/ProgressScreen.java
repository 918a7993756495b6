/* Stand-in for Minecraft's ProgressScreen (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The "joining/loading" screen shown while the client changes world. */
public class ProgressScreen extends Screen {
    private final boolean clearScreenAfterStop;

    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.m_237119_());
        this.clearScreenAfterStop = clearScreenAfterStop;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
