/* Stand-in for Minecraft's KeyMapping (plain stand-in written from the mod's callers). */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding: held state plus a count of presses not yet consumed. */
public class KeyMapping {
    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() {
        return isDown;
    }

    /** Takes one waiting press; false once none are left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Holds or releases the key; going down counts one press, as a key stroke does. */
    public void m_7249_(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    /** The bound key as shown to the player: the printable character, else its key code. */
    public Component m_90863_() {
        boolean printable = key >= 32 && key <= 96;
        return Component.m_237113_(printable ? String.valueOf((char) key) : "key." + key);
    }
}
