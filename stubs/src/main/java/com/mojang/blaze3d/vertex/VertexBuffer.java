/* Stand-in for Minecraft's VertexBuffer (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** A stored mesh: keeps the last uploaded buffer; drawing counts its vertices as sent (no GPU). */
public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private final Usage usage;
    private BufferBuilder.RenderedBuffer uploaded;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    public void m_85921_() {
        bound = this;
    }

    public static void m_85931_() {
        bound = null;
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        this.uploaded = buffer;
    }

    public void m_253207_(Matrix4f model, Matrix4f projection, ShaderInstance shader) {
        BufferUploader.drawn(uploaded);
    }

    @Override
    public void close() {
        uploaded = null;
        if (bound == this) bound = null;
    }

    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
