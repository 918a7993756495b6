/* Stand-in for Minecraft's GameRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Owns the main camera and the stock shaders; the far plane follows the view distance. */
public class GameRenderer {
    private static final ShaderInstance POSITION = new ShaderInstance("position");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    /** Four times the view distance drawn, in blocks. */
    public float m_172790_() {
        return Minecraft.m_91087_().f_91066_.m_193772_() * 16 * 4.0F;
    }

    public static ShaderInstance m_172808_() {
        return POSITION;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }
}
