/* Stand-in for Minecraft's CommonComponents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

public class CommonComponents {
    private CommonComponents() {
    }

    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
}
