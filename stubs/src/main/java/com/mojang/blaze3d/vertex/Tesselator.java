/* Stand-in for Minecraft's Tesselator (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

/** The shared immediate-mode builder; m_85914_ ends and "draws" (no renderer here). */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(0x200000);

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
