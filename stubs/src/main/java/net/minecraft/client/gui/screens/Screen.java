/* Stand-in for Minecraft's Screen (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

import net.minecraft.network.chat.Component;

/**
 * A screen with widgets. Each member the mod names both ways is held under both names: the game
 * side always calls the SRG name, whose base body calls the plain one, so a screen may override
 * either. Fields named both ways (title, width, height, font) hold the same value.
 */
public abstract class Screen {
    protected final Component f_96539_;
    protected final Component title;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected Font font;
    public int f_96543_;
    public int f_96544_;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
        this.title = title;
    }

    /** Lays the screen out for a window of this GUI size: fields set, widgets rebuilt by init. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = this.font = minecraft.f_91062_;
        this.f_96543_ = this.width = width;
        this.f_96544_ = this.height = height;
        m_169413_();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169413_() {
        widgets.clear();
    }

    public void m_86600_() {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the widgets, then the hover text of the widget under the mouse. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : widgets) {
            if (widget.m_278622_() != null && widget.f_93624_ && widget.m_5953_(mouseX, mouseY)) {
                graphics.m_280245_(f_96547_, widget.m_278622_().m_257408_(f_96541_), mouseX, mouseY);
                break;
            }
        }
    }

    /** The dimmed backdrop behind a screen opened in game. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return mouseClicked(mouseX, mouseY, button);
    }

    /** The first widget that takes the click gets the focus; a left click starts a drag. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                focused = widget;
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return mouseScrolled(mouseX, mouseY, delta);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : widgets) {
            if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return keyPressed(key, scanCode, modifiers);
    }

    /** Escape (256) closes the screen when it allows it; other keys go to the focused widget. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_6913_() {
        return true;
    }

    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void m_7379_() {
        onClose();
    }

    public void onClose() {
        f_96541_.m_91152_(null);
    }

    /** Called when the screen is replaced or closed. */
    public void m_7861_() {
    }

    /** Whether Shift is held: the stand-in reads the sneak key, which is bound to left Shift. */
    public static boolean m_96638_() {
        return Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
    }
}
