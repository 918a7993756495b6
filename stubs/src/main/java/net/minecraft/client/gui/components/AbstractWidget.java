/* Stand-in for Minecraft's AbstractWidget (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A box on a screen with a message; takes left clicks while active and visible. */
public abstract class AbstractWidget {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Tooltip m_278622_() {
        return tooltip;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike the game's widget, this stub plays no click sound before calling the click
        // handler.
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * This always returns false in the stub, while the game's widget runs its drag handler and
     * returns true for a left-button drag.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }
}
