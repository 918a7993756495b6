/* Stand-in for Minecraft's ReceivingLevelScreen (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The "loading terrain" screen shown while a level arrives. */
public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.m_237119_());
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
