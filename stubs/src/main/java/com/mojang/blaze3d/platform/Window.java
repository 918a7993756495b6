/* Stand-in for Minecraft's Window (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale that gives the GUI-sized width and height. */
public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    /** GUI width: window width over the GUI scale, rounded up. */
    public int m_85445_() {
        return (width + guiScale - 1) / guiScale;
    }

    public int m_85446_() {
        return (height + guiScale - 1) / guiScale;
    }
}
